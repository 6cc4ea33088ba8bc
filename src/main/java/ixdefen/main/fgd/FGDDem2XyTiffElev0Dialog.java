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
 * FGDDem2XyTiffElev0Dialog
 */
public class FGDDem2XyTiffElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxMapLevel2500Four = new JCheckBox("地図情報レベル2500は4分割");
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("ファイルで範囲を指定する");
	private final ButtonGroup buttonGroupMesh = new ButtonGroup();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldMapLevel = new JTextField(10);
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public FGDDem2XyTiffElev0Dialog(String menuName, AppMediator appMediator) {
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
		jCheckBoxMapLevel2500Four.addActionListener(new ActionListener() {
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
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelMapLevel = new JPanel(new BorderLayout(0, 0));
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMapLevel.add(jTextFieldMapLevel, BorderLayout.CENTER);
		jTextFieldMapLevel.setText("500");
		JPanel jPanelSamplingPitch = new JPanel(new BorderLayout(0, 0));
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング（何点に1点）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1");
		JPanel jPanelOpenFile = new JPanel(new BorderLayout(0, 0));
		jPanelOpenFile.setBorder(new TitledBorder(null, "範囲指定のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, FGDDem2XyTiffElev0Dialog.this);
			}
		});
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		JPanel jPanelSaveTif = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTif.setBorder(new TitledBorder(null, "出力 TIFF(標高)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, FGDDem2XyTiffElev0Dialog.this);
			}
		});
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		JPanel jPanelOpenXml = new JPanel(new BorderLayout(0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "入力 数値標高モデルのXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldOpenXml, FGDDem2XyTiffElev0Dialog.this);
			}
		});
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxMapLevel2500Four);
		jPanelCenter.add(jCheckBoxOpenFile);
		jPanelCenter.add(jPanelGroupMesh);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelOpenFile);
		jPanelCenter.add(jPanelSaveTif);
		jPanelCenter.add(jPanelOpenXml);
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
				DialogHelp.processHelp("FGDDem2XyTiffElev0Dialog");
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
		dialogInit.updateIni(jCheckBoxMapLevel2500Four, "jCheckBoxMapLevel2500Four", isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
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
	 * 地図情報レベル2500は4分割か
	 */
	public boolean isMapLevel2500Four() {
		return jCheckBoxMapLevel2500Four.isSelected();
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
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベルを返します
	 */
	public int getMapLevel() {
		return StringUtil.parseInt(jTextFieldMapLevel.getText());
	}

	/**
	 * サンプリング（何点に1点）を返します
	 */
	public double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 範囲指定のファイルを返します
	 */
	public String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 出力 TIFF(標高)を返します
	 */
	public String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 入力 数値標高モデルのXMLを返します
	 */
	public String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldMapLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldMapLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "地図情報レベルが数値ではありません");
			return false;
		}
		if (jTextFieldSamplingPitch.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSamplingPitch.getText().trim())) {
			appMediator.showWarningDialog(title, "サンプリング（何点に1点）が数値ではありません");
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
