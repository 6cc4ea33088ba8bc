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
 * 様式10-2 調整点検証精度管理表(水平位置) のダイアログ
 */
class LASGetHorizontalDifference0Dialog extends JDialog {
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
	private final JTextField jTextFieldIntensityMin = new JTextField();
	private final JPanel jPanelIntensityMin = new JPanel();
	private final JCheckBox jCheckBoxIntensityMin = new JCheckBox("反射強度(intensity)の最低値");
	private final JTextField jTextFieldIntensityMax = new JTextField();
	private final JPanel jPanelIntensityMax = new JPanel();
	private final JCheckBox jCheckBoxIntensityMax = new JCheckBox("反射強度(intensity)の最高値");
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelRadius01 = new JPanel();
	private final JTextField jTextFieldRadiusPlus = new JTextField();
	private final JPanel jPanelRadiusPlus = new JPanel();
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel jPanelCylinderHeight = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したCSVをExcelで開く");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("DXFにLASのポイントを出力する");
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("DXFに基準点を中心とする円を出力する");
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("DXFに基準点の点名を文字で出力する");
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelDxfTextHeight = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveCsvHorizontal = new JPanel();
	private final JTextField jTextFieldSaveCsvHorizontal = new JTextField();
	private final JButton jButtonSaveCsvHorizontal = new JButton("選択...");
	private final JPanel jPanelSaveCsvEvidence = new JPanel();
	private final JTextField jTextFieldSaveCsvEvidence = new JTextField();
	private final JButton jButtonSaveCsvEvidence = new JButton("選択...");
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASGetHorizontalDifference0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASGetHorizontalDifference0Dialog");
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
		jPanelIntensityMin.setLayout(new BorderLayout(0, 0));
		jCheckBoxIntensityMin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityMin.add(jCheckBoxIntensityMin, BorderLayout.WEST);
		jPanelIntensityMin.add(jTextFieldIntensityMin, BorderLayout.CENTER);
		jTextFieldIntensityMin.setText("0");
		jPanelIntensityMax.setLayout(new BorderLayout(0, 0));
		jCheckBoxIntensityMax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityMax.add(jCheckBoxIntensityMax, BorderLayout.WEST);
		jPanelIntensityMax.add(jTextFieldIntensityMax, BorderLayout.CENTER);
		jTextFieldIntensityMax.setText("0");
		jPanelRadius01.setLayout(new BorderLayout(0, 0));
		jPanelRadius01.add(new JLabel("半径 "), BorderLayout.WEST);
		jPanelRadius01.add(jTextFieldRadius01, BorderLayout.CENTER);
		jTextFieldRadius01.setText("0.5");
		jPanelRadiusPlus.setLayout(new BorderLayout(0, 0));
		jPanelRadiusPlus.add(new JLabel("半径 を広げる距離 "), BorderLayout.WEST);
		jPanelRadiusPlus.add(jTextFieldRadiusPlus, BorderLayout.CENTER);
		jTextFieldRadiusPlus.setText("0.5");
		jPanelCylinderHeight.setLayout(new BorderLayout(0, 0));
		jPanelCylinderHeight.add(new JLabel("基準点を中心とする円柱の高さ "), BorderLayout.WEST);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight, BorderLayout.CENTER);
		jTextFieldCylinderHeight.setText("1.0");
		jPanelDxfTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelDxfTextHeight.add(new JLabel("DXFの文字の高さ（メートル） "), BorderLayout.WEST);
		jPanelDxfTextHeight.add(jTextFieldDxfTextHeight, BorderLayout.CENTER);
		jTextFieldDxfTextHeight.setText("1.0");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelIntensityMin);
		jPanelOption.add(jPanelIntensityMax);
		jPanelOption.add(jPanelRadius01);
		jPanelOption.add(jPanelRadiusPlus);
		jPanelOption.add(jPanelCylinderHeight);
		jPanelOption.add(jCheckBoxOpenCsvByExcel);
		jPanelOption.add(jCheckBoxDxfEntityPoint);
		jPanelOption.add(jCheckBoxDxfEntityCircle);
		jPanelOption.add(jCheckBoxDxfEntityText);
		jPanelOption.add(jPanelDxfTextHeight);
		jPanelSaveCsvHorizontal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsvHorizontal.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvHorizontal.add(jTextFieldSaveCsvHorizontal, BorderLayout.CENTER);
		jPanelSaveCsvHorizontal.add(jButtonSaveCsvHorizontal, BorderLayout.EAST);
		jButtonSaveCsvHorizontal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvHorizontal, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvEvidence.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsvEvidence.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvEvidence.add(jTextFieldSaveCsvEvidence, BorderLayout.CENTER);
		jPanelSaveCsvEvidence.add(jButtonSaveCsvEvidence, BorderLayout.EAST);
		jButtonSaveCsvEvidence.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvEvidence, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf0.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		jButtonSaveDxf0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf0, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelOpenSim);
		jPanelCenter.add(jPanelSearchC);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveCsvHorizontal);
		jPanelCenter.add(jPanelSaveCsvEvidence);
		jPanelCenter.add(jPanelSaveDxf0);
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
		dialogInit.updateIni(jCheckBoxIntensityMin, "jCheckBoxIntensityMin", isRead);
		dialogInit.updateIni(jTextFieldIntensityMin, "jTextFieldIntensityMin", isRead);
		dialogInit.updateIni(jCheckBoxIntensityMax, "jCheckBoxIntensityMax", isRead);
		dialogInit.updateIni(jTextFieldIntensityMax, "jTextFieldIntensityMax", isRead);
		dialogInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", isRead);
		dialogInit.updateIni(jTextFieldRadiusPlus, "jTextFieldRadiusPlus", isRead);
		dialogInit.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", isRead);
		dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvHorizontal, "jTextFieldSaveCsvHorizontal", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvEvidence, "jTextFieldSaveCsvEvidence", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);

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
		jTextFieldIntensityMin.setEnabled(jCheckBoxIntensityMin.isSelected());
		jTextFieldIntensityMax.setEnabled(jCheckBoxIntensityMax.isSelected());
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
	 * @return 反射強度(intensity)の最低値を使うか
	 */
	boolean isIntensityMin() {
		return jCheckBoxIntensityMin.isSelected();
	}

	/**
	 * @return 反射強度(intensity)の最低値
	 */
	int getIntensityMin() {
		return StringUtil.parseInt(jTextFieldIntensityMin.getText());
	}

	/**
	 * @return 反射強度(intensity)の最高値を使うか
	 */
	boolean isIntensityMax() {
		return jCheckBoxIntensityMax.isSelected();
	}

	/**
	 * @return 反射強度(intensity)の最高値
	 */
	int getIntensityMax() {
		return StringUtil.parseInt(jTextFieldIntensityMax.getText());
	}

	/**
	 * @return 半径
	 */
	double getRadius01() {
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}

	/**
	 * @return 半径 を広げる距離
	 */
	double getRadiusPlus() {
		return StringUtil.parseDouble(jTextFieldRadiusPlus.getText());
	}

	/**
	 * @return 基準点を中心とする円柱の高さ
	 */
	double getCylinderHeight() {
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}

	/**
	 * @return 保存したCSVをExcelで開く
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * @return DXFにLASのポイントを出力する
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
	String getSaveCsvHorizontal() {
		return jTextFieldSaveCsvHorizontal.getText();
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsvEvidence() {
		return jTextFieldSaveCsvEvidence.getText();
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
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
		if (jCheckBoxIntensityMin.isSelected() && !isInteger(jTextFieldIntensityMin)) {
			appMediator.showWarningDialog(menuName, "反射強度(intensity)の最低値の整数が正しくありません");
			return false;
		}
		if (jCheckBoxIntensityMax.isSelected() && !isInteger(jTextFieldIntensityMax)) {
			appMediator.showWarningDialog(menuName, "反射強度(intensity)の最高値の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldRadius01)) {
			appMediator.showWarningDialog(menuName, "半径の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldRadiusPlus)) {
			appMediator.showWarningDialog(menuName, "半径 を広げる距離の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldCylinderHeight)) {
			appMediator.showWarningDialog(menuName, "基準点を中心とする円柱の高さの数値が正しくありません");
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
