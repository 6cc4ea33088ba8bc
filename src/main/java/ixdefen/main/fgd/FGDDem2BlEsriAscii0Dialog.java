package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * FGDDem2BlEsriAscii0Dialog
 */
public class FGDDem2BlEsriAscii0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxKindSeaLevel = new JCheckBox("海水面を指定の標高にする");
	private final JCheckBox jCheckBoxKindInsideWater = new JCheckBox("内水面を指定の標高にする");
	private final JCheckBox jCheckBoxKindNoData = new JCheckBox("データなしを指定の標高にする");
	private final JCheckBox jCheckBoxGeoidHeight = new JCheckBox("ジオイド高を加える");
	private final ButtonGroup buttonGroupSaveType = new ButtonGroup();
	private final JRadioButton jRadioButtonSaveTypeCorner = new JRadioButton("左下セルの左下角");
	private final JRadioButton jRadioButtonSaveTypeCenter = new JRadioButton("左下セルの中心");
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("ファイルで範囲を指定する");
	private final ButtonGroup buttonGroupMesh = new ButtonGroup();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ(標高)");
	private final JTextField jTextFieldKindSeaLevel = new JTextField(10);
	private final JTextField jTextFieldKindInsideWater = new JTextField(10);
	private final JTextField jTextFieldKindNoData = new JTextField(10);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldGeoidHeight = new JTextField(10);
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JTextField jTextFieldSaveAny = new JTextField();
	private final JButton jButtonSaveAny = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public FGDDem2BlEsriAscii0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.title = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxKindSeaLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxKindInsideWater.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxKindNoData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxGeoidHeight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupSaveType = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupSaveType.setBorder(new TitledBorder(null, "出力する左下の座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSaveType.add(jRadioButtonSaveTypeCorner);
		jPanelGroupSaveType.add(jRadioButtonSaveTypeCorner);
		jRadioButtonSaveTypeCorner.setSelected(true);
		jRadioButtonSaveTypeCorner.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSaveType.add(jRadioButtonSaveTypeCenter);
		jPanelGroupSaveType.add(jRadioButtonSaveTypeCenter);
		jRadioButtonSaveTypeCenter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupMesh = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupMesh.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupMesh.add(jRadioButtonMeshType001);
		jPanelGroupMesh.add(jRadioButtonMeshType001);
		jRadioButtonMeshType001.setSelected(true);
		jRadioButtonMeshType001.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupMesh.add(jRadioButtonMeshType005);
		jPanelGroupMesh.add(jRadioButtonMeshType005);
		jRadioButtonMeshType005.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelKindSeaLevel = new JPanel(new BorderLayout(0, 0));
		jPanelKindSeaLevel.setBorder(new TitledBorder(null, "海水面の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelKindSeaLevel.add(jTextFieldKindSeaLevel, BorderLayout.CENTER);
		JPanel jPanelKindInsideWater = new JPanel(new BorderLayout(0, 0));
		jPanelKindInsideWater.setBorder(new TitledBorder(null, "内水面の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelKindInsideWater.add(jTextFieldKindInsideWater, BorderLayout.CENTER);
		JPanel jPanelKindNoData = new JPanel(new BorderLayout(0, 0));
		jPanelKindNoData.setBorder(new TitledBorder(null, "データなしの標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelKindNoData.add(jTextFieldKindNoData, BorderLayout.CENTER);
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelGeoidHeight = new JPanel(new BorderLayout(0, 0));
		jPanelGeoidHeight.setBorder(new TitledBorder(null, "ジオイド高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGeoidHeight.add(jTextFieldGeoidHeight, BorderLayout.CENTER);
		JPanel jPanelOpenFile = new JPanel(new BorderLayout(0, 0));
		jPanelOpenFile.setBorder(new TitledBorder(null, "範囲指定のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, FGDDem2BlEsriAscii0Dialog.this);
			}
		});
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		JPanel jPanelOpenXml = new JPanel(new BorderLayout(0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "入力 数値標高モデルのXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldOpenXml, FGDDem2BlEsriAscii0Dialog.this);
			}
		});
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		JPanel jPanelSaveAny = new JPanel(new BorderLayout(0, 0));
		jPanelSaveAny.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jButtonSaveAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveAny, FGDDem2BlEsriAscii0Dialog.this);
			}
		});
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxKindSeaLevel);
		jPanelCenter.add(jCheckBoxKindInsideWater);
		jPanelCenter.add(jCheckBoxKindNoData);
		jPanelCenter.add(jCheckBoxGeoidHeight);
		jPanelCenter.add(jPanelGroupSaveType);
		jPanelCenter.add(jCheckBoxOpenFile);
		jPanelCenter.add(jPanelGroupMesh);
		jPanelCenter.add(jPanelKindSeaLevel);
		jPanelCenter.add(jPanelKindInsideWater);
		jPanelCenter.add(jPanelKindNoData);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelGeoidHeight);
		jPanelCenter.add(jPanelOpenFile);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jPanelSaveAny);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("FGDDem2BlEsriAscii0Dialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxKindSeaLevel, "jCheckBoxKindSeaLevel", isRead);
		dialogInit.updateIni(jCheckBoxKindInsideWater, "jCheckBoxKindInsideWater", isRead);
		dialogInit.updateIni(jCheckBoxKindNoData, "jCheckBoxKindNoData", isRead);
		dialogInit.updateIni(jCheckBoxGeoidHeight, "jCheckBoxGeoidHeight", isRead);
		dialogInit.updateIni(jRadioButtonSaveTypeCorner, "jRadioButtonSaveTypeCorner", isRead);
		dialogInit.updateIni(jRadioButtonSaveTypeCenter, "jRadioButtonSaveTypeCenter", isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jTextFieldKindSeaLevel, "jTextFieldKindSeaLevel", isRead);
		dialogInit.updateIni(jTextFieldKindInsideWater, "jTextFieldKindInsideWater", isRead);
		dialogInit.updateIni(jTextFieldKindNoData, "jTextFieldKindNoData", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldGeoidHeight, "jTextFieldGeoidHeight", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を設定します
	 */
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 海水面を指定の標高にするか
	 */
	public boolean isKindSeaLevel() {
		return jCheckBoxKindSeaLevel.isSelected();
	}

	/**
	 * 内水面を指定の標高にするか
	 */
	public boolean isKindInsideWater() {
		return jCheckBoxKindInsideWater.isSelected();
	}

	/**
	 * データなしを指定の標高にするか
	 */
	public boolean isKindNoData() {
		return jCheckBoxKindNoData.isSelected();
	}

	/**
	 * ジオイド高を加えるか
	 */
	public boolean isGeoidHeight() {
		return jCheckBoxGeoidHeight.isSelected();
	}

	/**
	 * 出力する左下の座標: 左下セルの左下角か
	 */
	public boolean isSaveTypeCorner() {
		return jRadioButtonSaveTypeCorner.isSelected();
	}

	/**
	 * 出力する左下の座標: 左下セルの中心か
	 */
	public boolean isSaveTypeCenter() {
		return jRadioButtonSaveTypeCenter.isSelected();
	}

	/**
	 * ファイルで範囲を指定するか
	 */
	public boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}

	/**
	 * メッシュ: 1mメッシュ(標高)か
	 */
	public boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}

	/**
	 * メッシュ: 5mメッシュ(標高)か
	 */
	public boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 海水面の標高を返します
	 */
	public int getKindSeaLevel() {
		return StringUtil.parseInt(jTextFieldKindSeaLevel.getText());
	}

	/**
	 * 内水面の標高を返します
	 */
	public int getKindInsideWater() {
		return StringUtil.parseInt(jTextFieldKindInsideWater.getText());
	}

	/**
	 * データなしの標高を返します
	 */
	public int getKindNoData() {
		return StringUtil.parseInt(jTextFieldKindNoData.getText());
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ジオイド高を返します
	 */
	public double getGeoidHeight() {
		return StringUtil.parseDouble(jTextFieldGeoidHeight.getText());
	}

	/**
	 * 範囲指定のファイルを返します
	 */
	public String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 入力 数値標高モデルのXMLを返します
	 */
	public String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 出力を返します
	 */
	public String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldKindSeaLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldKindSeaLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "海水面の標高が数値ではありません");
			return false;
		}
		if (jTextFieldKindInsideWater.isEnabled() && !StringUtil.isNumberExponent(jTextFieldKindInsideWater.getText().trim())) {
			appMediator.showWarningDialog(title, "内水面の標高が数値ではありません");
			return false;
		}
		if (jTextFieldKindNoData.isEnabled() && !StringUtil.isNumberExponent(jTextFieldKindNoData.getText().trim())) {
			appMediator.showWarningDialog(title, "データなしの標高が数値ではありません");
			return false;
		}
		if (jTextFieldGeoidHeight.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGeoidHeight.getText().trim())) {
			appMediator.showWarningDialog(title, "ジオイド高が数値ではありません");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
