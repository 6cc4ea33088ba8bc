package ixdefen.main.las;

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
import javax.swing.JCheckBox;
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
 * LASGetAltitudeDifference2Dialog のダイアログ
 */
class LASGetAltitudeDifference2Dialog extends JDialog {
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
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ内のすべてのファイル");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final ButtonGroup buttonGroupSearchC = new ButtonGroup();
	private final JPanel jPanelSearchC = new JPanel();
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton("基準点を中心とする円");
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton("基準点を中心とする円柱");
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel jPanelCylinderHeight = new JPanel();
	private final JTextField jTextFieldLasPointCount = new JTextField();
	private final JPanel jPanelLasPointCount = new JPanel();
	private final JCheckBox jCheckBoxAppendPointCountRow = new JCheckBox("コース間検証精度管理表(.csv)にLASのポイント数の列を付加する");
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelRadius01 = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したCSVをExcelで開く");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("DXFに基準点の点を出力する");
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("DXFに基準点を中心とする円を出力する");
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("DXFに基準点の点名を文字で出力する");
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelDxfTextHeight = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JPanel jPanelSaveDxf1 = new JPanel();
	private final JTextField jTextFieldSaveDxf1 = new JTextField();
	private final JButton jButtonSaveDxf1 = new JButton("選択...");
	private final JPanel jPanelSaveCsv2 = new JPanel();
	private final JTextField jTextFieldSaveCsv2 = new JTextField();
	private final JButton jButtonSaveCsv2 = new JButton("選択...");
	private final JPanel jPanelSaveCsv3 = new JPanel();
	private final JTextField jTextFieldSaveCsv3 = new JTextField();
	private final JButton jButtonSaveCsv3 = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASGetAltitudeDifference2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASGetAltitudeDifference2Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, appMediator.getLandFrame());
			}
		});
		jPanelOpenSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SIMA(.sim)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		jPanelSearchC.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "検索範囲", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSearchC.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSearchC.add(jRadioButtonSearchCircle);
		jPanelSearchC.add(jRadioButtonSearchCircle);
		jRadioButtonSearchCircle.setSelected(true);
		buttonGroupSearchC.add(jRadioButtonSearchCylinder);
		jPanelSearchC.add(jRadioButtonSearchCylinder);
		jPanelCylinderHeight.setLayout(new BorderLayout(0, 0));
		jPanelCylinderHeight.add(new JLabel("基準点を中心とする円柱の高さ "), BorderLayout.WEST);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight, BorderLayout.CENTER);
		jTextFieldCylinderHeight.setText("1.0");
		jPanelLasPointCount.setLayout(new BorderLayout(0, 0));
		jPanelLasPointCount.add(new JLabel("コース間検証精度管理表に挙げるLASのポイント数(以上) "), BorderLayout.WEST);
		jPanelLasPointCount.add(jTextFieldLasPointCount, BorderLayout.CENTER);
		jTextFieldLasPointCount.setText("1");
		jPanelRadius01.setLayout(new BorderLayout(0, 0));
		jPanelRadius01.add(new JLabel("基準点を中心とする円、円柱の半径 "), BorderLayout.WEST);
		jPanelRadius01.add(jTextFieldRadius01, BorderLayout.CENTER);
		jTextFieldRadius01.setText("0.5");
		jPanelDxfTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelDxfTextHeight.add(new JLabel("DXFの文字の高さ（メートル） "), BorderLayout.WEST);
		jPanelDxfTextHeight.add(jTextFieldDxfTextHeight, BorderLayout.CENTER);
		jTextFieldDxfTextHeight.setText("1.0");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelCylinderHeight);
		jPanelOption.add(jPanelLasPointCount);
		jPanelOption.add(jCheckBoxAppendPointCountRow);
		jPanelOption.add(jPanelRadius01);
		jPanelOption.add(jCheckBoxOpenCsvByExcel);
		jPanelOption.add(jCheckBoxDxfEntityPoint);
		jPanelOption.add(jCheckBoxDxfEntityCircle);
		jPanelOption.add(jCheckBoxDxfEntityText);
		jPanelOption.add(jPanelDxfTextHeight);
		jPanelSaveCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv1, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf1.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf1.add(jTextFieldSaveDxf1, BorderLayout.CENTER);
		jPanelSaveDxf1.add(jButtonSaveDxf1, BorderLayout.EAST);
		jButtonSaveDxf1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf1, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv2.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv2.add(jTextFieldSaveCsv2, BorderLayout.CENTER);
		jPanelSaveCsv2.add(jButtonSaveCsv2, BorderLayout.EAST);
		jButtonSaveCsv2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv2, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv3.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv3.add(jTextFieldSaveCsv3, BorderLayout.CENTER);
		jPanelSaveCsv3.add(jButtonSaveCsv3, BorderLayout.EAST);
		jButtonSaveCsv3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv3, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelOpenSim);
		jPanelCenter.add(jPanelSearchC);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelCenter.add(jPanelSaveDxf1);
		jPanelCenter.add(jPanelSaveCsv2);
		jPanelCenter.add(jPanelSaveCsv3);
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
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", isRead);
		dialogInit.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", isRead);
		dialogInit.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", isRead);
		dialogInit.updateIni(jTextFieldLasPointCount, "jTextFieldLasPointCount", isRead);
		dialogInit.updateIni(jCheckBoxAppendPointCountRow, "jCheckBoxAppendPointCountRow", isRead);
		dialogInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", isRead);
		dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv2, "jTextFieldSaveCsv2", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv3, "jTextFieldSaveCsv3", isRead);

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
	 * @return 1つのファイルを処理するか (falseならフォルダ内のすべてのファイル)
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return SIMA(.sim)入力ファイル、入力フォルダ
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * @return 基準点を中心とする円
	 */
	boolean isSearchCircle() {
		return jRadioButtonSearchCircle.isSelected();
	}

	/**
	 * @return 基準点を中心とする円柱
	 */
	boolean isSearchCylinder() {
		return jRadioButtonSearchCylinder.isSelected();
	}

	/**
	 * @return 基準点を中心とする円柱の高さ
	 */
	double getCylinderHeight() {
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}

	/**
	 * @return コース間検証精度管理表に挙げるLASのポイント数(以上)
	 */
	int getLasPointCount() {
		return StringUtil.parseInt(jTextFieldLasPointCount.getText());
	}

	/**
	 * @return コース間検証精度管理表(.csv)にLASのポイント数の列を付加する
	 */
	boolean isAppendPointCountRow() {
		return jCheckBoxAppendPointCountRow.isSelected();
	}

	/**
	 * @return 基準点を中心とする円、円柱の半径
	 */
	double getRadius01() {
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}

	/**
	 * @return 保存したCSVをExcelで開く
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * @return DXFに基準点の点を出力する
	 */
	boolean isDxfEntityPoint() {
		return jCheckBoxDxfEntityPoint.isSelected();
	}

	/**
	 * @return DXFに基準点を中心とする円を出力する
	 */
	boolean isDxfEntityCircle() {
		return jCheckBoxDxfEntityCircle.isSelected();
	}

	/**
	 * @return DXFに基準点の点名を文字で出力する
	 */
	boolean isDxfEntityText() {
		return jCheckBoxDxfEntityText.isSelected();
	}

	/**
	 * @return DXFの文字の高さ（メートル）
	 */
	double getDxfTextHeight() {
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ
	 */
	String getSaveDxf1() {
		return jTextFieldSaveDxf1.getText();
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsv2() {
		return jTextFieldSaveCsv2.getText();
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsv3() {
		return jTextFieldSaveCsv3.getText();
	}

	/**
	 * 数値か
	 */
	private static boolean isNumber(JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 整数か
	 */
	private static boolean isInteger(JTextField jTextField) {
		try {
			Integer.parseInt(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!isNumber(jTextFieldCylinderHeight)) {
			appMediator.showWarningDialog(menuName, "基準点を中心とする円柱の高さの数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldLasPointCount)) {
			appMediator.showWarningDialog(menuName, "コース間検証精度管理表に挙げるLASのポイント数(以上)の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldRadius01)) {
			appMediator.showWarningDialog(menuName, "基準点を中心とする円、円柱の半径の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldDxfTextHeight)) {
			appMediator.showWarningDialog(menuName, "DXFの文字の高さ（メートル）の数値が正しくありません");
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
