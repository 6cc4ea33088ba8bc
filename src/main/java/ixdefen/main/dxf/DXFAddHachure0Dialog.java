package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFの等高線にケバ のダイアログ
 */
class DXFAddHachure0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupFileOrFolderFile = new ButtonGroup();
	private final JPanel jPanelFileOrFolderFile = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ内のすべてのファイル");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldLayerName = new JTextField();
	private final JPanel jPanelLayerName = new JPanel();
	private final JPanel jPanelLayerNameBorder = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final ButtonGroup buttonGroupTotalTriangleFew = new ButtonGroup();
	private final JPanel jPanelTotalTriangleFew = new JPanel();
	private final JRadioButton jRadioButtonTotalTriangleFew = new JRadioButton("すべて読み込む（三角形が少ない）");
	private final JRadioButton jRadioButtonTotalTriangleMany = new JRadioButton("DXFごとにその範囲だけ読み込む（三角形が多い）");
	private final JPanel jPanelHachure = new JPanel();
	private final JTextField jTextFieldHachureInterval = new JTextField();
	private final JPanel jPanelHachureInterval = new JPanel();
	private final JTextField jTextFieldHachureLength = new JTextField();
	private final JPanel jPanelHachureLength = new JPanel();
	private final ButtonGroup buttonGroupHachureDirectionOrthogonal = new ButtonGroup();
	private final JPanel jPanelHachureDirectionOrthogonal = new JPanel();
	private final JRadioButton jRadioButtonHachureDirectionOrthogonal = new JRadioButton("線に直交");
	private final JRadioButton jRadioButtonHachureDirectionsSeepest = new JRadioButton("最急勾配の向き（TINから）");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFAddHachure0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFAddHachure0Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileOrFolderFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolderFile.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderFile.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolderFile.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolderFile.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolderFile.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		jPanelLayerName.setLayout(new BorderLayout(0, 0));
		jPanelLayerName.add(new JLabel("ケバを付けるポリラインのレイヤ名（カンマ区切り） "), BorderLayout.WEST);
		jPanelLayerName.add(jTextFieldLayerName, BorderLayout.CENTER);
		jTextFieldLayerName.setText("");
		jPanelLayerNameBorder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レイヤ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelLayerNameBorder.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLayerNameBorder.add(jPanelLayerName);
		jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)のフォルダ（最急勾配の向きに使う）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, appMediator.getLandFrame());
			}
		});
		jPanelTotalTriangleFew.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの読み込み", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelTotalTriangleFew.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupTotalTriangleFew.add(jRadioButtonTotalTriangleFew);
		jPanelTotalTriangleFew.add(jRadioButtonTotalTriangleFew);
		jRadioButtonTotalTriangleFew.setSelected(true);
		buttonGroupTotalTriangleFew.add(jRadioButtonTotalTriangleMany);
		jPanelTotalTriangleFew.add(jRadioButtonTotalTriangleMany);
		jPanelHachure.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ケバ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelHachure.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelHachureInterval.setLayout(new BorderLayout(0, 0));
		jPanelHachureInterval.add(new JLabel("ケバの間隔 "), BorderLayout.WEST);
		jPanelHachureInterval.add(jTextFieldHachureInterval, BorderLayout.CENTER);
		jTextFieldHachureInterval.setText("1.0");
		jPanelHachure.add(jPanelHachureInterval);
		jPanelHachureLength.setLayout(new BorderLayout(0, 0));
		jPanelHachureLength.add(new JLabel("ケバの長さ "), BorderLayout.WEST);
		jPanelHachureLength.add(jTextFieldHachureLength, BorderLayout.CENTER);
		jTextFieldHachureLength.setText("0.5");
		jPanelHachure.add(jPanelHachureLength);
		jPanelHachureDirectionOrthogonal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ケバの向き", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelHachureDirectionOrthogonal.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupHachureDirectionOrthogonal.add(jRadioButtonHachureDirectionOrthogonal);
		jPanelHachureDirectionOrthogonal.add(jRadioButtonHachureDirectionOrthogonal);
		jRadioButtonHachureDirectionOrthogonal.setSelected(true);
		buttonGroupHachureDirectionOrthogonal.add(jRadioButtonHachureDirectionsSeepest);
		jPanelHachureDirectionOrthogonal.add(jRadioButtonHachureDirectionsSeepest);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolderFile);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelLayerNameBorder);
		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelTotalTriangleFew);
		jPanelCenter.add(jPanelHachure);
		jPanelCenter.add(jPanelHachureDirectionOrthogonal);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerName, "jTextFieldLayerName", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jRadioButtonTotalTriangleFew, "jRadioButtonTotalTriangleFew", isRead);
		dialogInit.updateIni(jRadioButtonTotalTriangleMany, "jRadioButtonTotalTriangleMany", isRead);
		dialogInit.updateIni(jTextFieldHachureInterval, "jTextFieldHachureInterval", isRead);
		dialogInit.updateIni(jTextFieldHachureLength, "jTextFieldHachureLength", isRead);
		dialogInit.updateIni(jRadioButtonHachureDirectionOrthogonal, "jRadioButtonHachureDirectionOrthogonal", isRead);
		dialogInit.updateIni(jRadioButtonHachureDirectionsSeepest, "jRadioButtonHachureDirectionsSeepest", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);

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
	private void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return 1つのファイルを処理するか（false ならフォルダ内のすべてのファイル）
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return DXF(.dxf)入力ファイル、入力フォルダ
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * @return ケバを付けるポリラインのレイヤ名。空なら null
	 */
	String[] getLayerName() {
		// カンマで区切った名前。空なら null
		String text = jTextFieldLayerName.getText().trim();
		if (text.length() == 0) {
			return null;
		}
		String[] names = StringUtil.parseCommaToString(text);
		for (int ii = 0; ii < names.length; ii++) {
			names[ii] = names[ii].trim();
		}
		return names;
	}

	/**
	 * @return TIN(.txt)のフォルダ（最急勾配の向きに使う）
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * @return すべて読み込む（三角形が少ない）
	 */
	boolean isTotalTriangleFew() {
		return jRadioButtonTotalTriangleFew.isSelected();
	}

	/**
	 * @return ケバの間隔
	 */
	double getHachureInterval() {
		return StringUtil.parseDouble(jTextFieldHachureInterval.getText().trim());
	}

	/**
	 * @return ケバの長さ
	 */
	double getHachureLength() {
		return StringUtil.parseDouble(jTextFieldHachureLength.getText().trim());
	}

	/**
	 * @return 線に直交
	 */
	boolean isHachureDirectionOrthogonal() {
		return jRadioButtonHachureDirectionOrthogonal.isSelected();
	}

	/**
	 * @return 最急勾配の向き（TINから）
	 */
	boolean isHachureDirectionsSeepest() {
		return jRadioButtonHachureDirectionsSeepest.isSelected();
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)入力ファイル、入力フォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "ケバを付けるポリラインのレイヤ名", jTextFieldLayerName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ（最急勾配の向きに使う）", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ケバの間隔", jTextFieldHachureInterval)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ケバの長さ", jTextFieldHachureLength)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)出力ファイル、出力フォルダ", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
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
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
