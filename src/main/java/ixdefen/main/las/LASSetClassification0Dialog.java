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
 * LASのClassificationをセット(.txt指定) のダイアログ
 */
class LASSetClassification0Dialog extends JDialog {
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
	private final JPanel jPanelOpenCsv0 = new JPanel();
	private final JTextField jTextFieldOpenCsv0 = new JTextField();
	private final JButton jButtonOpenCsv0 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv2 = new JPanel();
	private final JTextField jTextFieldOpenCsv2 = new JTextField();
	private final JButton jButtonOpenCsv2 = new JButton("選択...");
	private final JPanel jPanelOpenCsv3 = new JPanel();
	private final JTextField jTextFieldOpenCsv3 = new JTextField();
	private final JButton jButtonOpenCsv3 = new JButton("選択...");
	private final JPanel jPanelOpenCsv4 = new JPanel();
	private final JTextField jTextFieldOpenCsv4 = new JTextField();
	private final JButton jButtonOpenCsv4 = new JButton("選択...");
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JPanel jPanelProcessDelete = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを削除");
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを削除");
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JCheckBox jCheckBoxResetClassificationToOne = new JCheckBox("Classificationの値を一旦全て 1 Unclassified にする");
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final JPanel jPanelSphereRadius = new JPanel();
	private final JTextField jTextFieldOpenIndex0 = new JTextField();
	private final JPanel jPanelOpenIndex0 = new JPanel();
	private final JTextField jTextFieldOpenIndex1 = new JTextField();
	private final JPanel jPanelOpenIndex1 = new JPanel();
	private final JTextField jTextFieldOpenIndex2 = new JTextField();
	private final JPanel jPanelOpenIndex2 = new JPanel();
	private final JTextField jTextFieldOpenIndex3 = new JTextField();
	private final JPanel jPanelOpenIndex3 = new JPanel();
	private final JTextField jTextFieldOpenIndex4 = new JTextField();
	private final JPanel jPanelOpenIndex4 = new JPanel();
	private final JTextField jTextFieldColumnIndexXYY = new JTextField();
	private final JPanel jPanelColumnIndexXYY = new JPanel();
	private final JTextField jTextFieldColumnIndexXYX = new JTextField();
	private final JPanel jPanelColumnIndexXYX = new JPanel();
	private final JTextField jTextFieldColumnIndexXYZ = new JTextField();
	private final JPanel jPanelColumnIndexXYZ = new JPanel();
	private final JTextField jTextFieldHeaderRow = new JTextField();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASSetClassification0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASSetClassification0Dialog");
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
		jPanelOpenCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv0.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv0.add(jTextFieldOpenCsv0, BorderLayout.CENTER);
		jPanelOpenCsv0.add(jButtonOpenCsv0, BorderLayout.EAST);
		jButtonOpenCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv1, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv2.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv2.add(jTextFieldOpenCsv2, BorderLayout.CENTER);
		jPanelOpenCsv2.add(jButtonOpenCsv2, BorderLayout.EAST);
		jButtonOpenCsv2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv2, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv3.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv3.add(jTextFieldOpenCsv3, BorderLayout.CENTER);
		jPanelOpenCsv3.add(jButtonOpenCsv3, BorderLayout.EAST);
		jButtonOpenCsv3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv3, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv4.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv4.add(jTextFieldOpenCsv4, BorderLayout.CENTER);
		jPanelOpenCsv4.add(jButtonOpenCsv4, BorderLayout.EAST);
		jButtonOpenCsv4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv4, appMediator.getLandFrame());
			}
		});
		jPanelProcessDelete.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelProcessDelete.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		jPanelProcessDelete.add(jRadioButtonProcessDeleteSame);
		jRadioButtonProcessDeleteSame.setSelected(true);
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jPanelProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jPanelFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照ファイルの形式", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFormat.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		jPanelSphereRadius.setLayout(new BorderLayout(0, 0));
		jPanelSphereRadius.add(new JLabel("球の半径 "), BorderLayout.WEST);
		jPanelSphereRadius.add(jTextFieldSphereRadius, BorderLayout.CENTER);
		jTextFieldSphereRadius.setText("0.5");
		jPanelOpenIndex0.setLayout(new BorderLayout(0, 0));
		jPanelOpenIndex0.add(new JLabel("CSV 0 の点に付けるClassification "), BorderLayout.WEST);
		jPanelOpenIndex0.add(jTextFieldOpenIndex0, BorderLayout.CENTER);
		jTextFieldOpenIndex0.setText("1");
		jPanelOpenIndex1.setLayout(new BorderLayout(0, 0));
		jPanelOpenIndex1.add(new JLabel("CSV 1 の点に付けるClassification "), BorderLayout.WEST);
		jPanelOpenIndex1.add(jTextFieldOpenIndex1, BorderLayout.CENTER);
		jTextFieldOpenIndex1.setText("1");
		jPanelOpenIndex2.setLayout(new BorderLayout(0, 0));
		jPanelOpenIndex2.add(new JLabel("CSV 2 の点に付けるClassification "), BorderLayout.WEST);
		jPanelOpenIndex2.add(jTextFieldOpenIndex2, BorderLayout.CENTER);
		jTextFieldOpenIndex2.setText("1");
		jPanelOpenIndex3.setLayout(new BorderLayout(0, 0));
		jPanelOpenIndex3.add(new JLabel("CSV 3 の点に付けるClassification "), BorderLayout.WEST);
		jPanelOpenIndex3.add(jTextFieldOpenIndex3, BorderLayout.CENTER);
		jTextFieldOpenIndex3.setText("1");
		jPanelOpenIndex4.setLayout(new BorderLayout(0, 0));
		jPanelOpenIndex4.add(new JLabel("CSV 4 の点に付けるClassification "), BorderLayout.WEST);
		jPanelOpenIndex4.add(jTextFieldOpenIndex4, BorderLayout.CENTER);
		jTextFieldOpenIndex4.setText("1");
		jPanelColumnIndexXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYY.add(new JLabel("測量Y(東西)の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexXYY.add(jTextFieldColumnIndexXYY, BorderLayout.CENTER);
		jTextFieldColumnIndexXYY.setText("1");
		jPanelColumnIndexXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYX.add(new JLabel("測量X(南北)の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexXYX.add(jTextFieldColumnIndexXYX, BorderLayout.CENTER);
		jTextFieldColumnIndexXYX.setText("2");
		jPanelColumnIndexXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYZ.add(new JLabel("標高の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexXYZ.add(jTextFieldColumnIndexXYZ, BorderLayout.CENTER);
		jTextFieldColumnIndexXYZ.setText("3");
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("読み飛ばす先頭の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		jTextFieldHeaderRow.setText("0");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxResetClassificationToOne);
		jPanelOption.add(jPanelSphereRadius);
		jPanelOption.add(jPanelOpenIndex0);
		jPanelOption.add(jPanelOpenIndex1);
		jPanelOption.add(jPanelOpenIndex2);
		jPanelOption.add(jPanelOpenIndex3);
		jPanelOption.add(jPanelOpenIndex4);
		jPanelOption.add(jPanelColumnIndexXYY);
		jPanelOption.add(jPanelColumnIndexXYX);
		jPanelOption.add(jPanelColumnIndexXYZ);
		jPanelOption.add(jPanelHeaderRow);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelOpenCsv0);
		jPanelCenter.add(jPanelOpenCsv1);
		jPanelCenter.add(jPanelOpenCsv2);
		jPanelCenter.add(jPanelOpenCsv3);
		jPanelCenter.add(jPanelOpenCsv4);
		jPanelCenter.add(jPanelProcessDelete);
		jPanelCenter.add(jPanelFormat);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLas);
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
		dialogInit.updateIni(jTextFieldOpenCsv0, "jTextFieldOpenCsv0", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv2, "jTextFieldOpenCsv2", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv3, "jTextFieldOpenCsv3", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv4, "jTextFieldOpenCsv4", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxResetClassificationToOne, "jCheckBoxResetClassificationToOne", isRead);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isRead);
		dialogInit.updateIni(jTextFieldOpenIndex0, "jTextFieldOpenIndex0", isRead);
		dialogInit.updateIni(jTextFieldOpenIndex1, "jTextFieldOpenIndex1", isRead);
		dialogInit.updateIni(jTextFieldOpenIndex2, "jTextFieldOpenIndex2", isRead);
		dialogInit.updateIni(jTextFieldOpenIndex3, "jTextFieldOpenIndex3", isRead);
		dialogInit.updateIni(jTextFieldOpenIndex4, "jTextFieldOpenIndex4", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexXYY, "jTextFieldColumnIndexXYY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexXYX, "jTextFieldColumnIndexXYX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexXYZ, "jTextFieldColumnIndexXYZ", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);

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
	 * @return CSV(.csv)入力ファイル、入力フォルダ
	 */
	String getOpenCsv0() {
		return jTextFieldOpenCsv0.getText();
	}

	/**
	 * @return CSV(.csv)入力ファイル、入力フォルダ
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * @return CSV(.csv)入力ファイル、入力フォルダ
	 */
	String getOpenCsv2() {
		return jTextFieldOpenCsv2.getText();
	}

	/**
	 * @return CSV(.csv)入力ファイル、入力フォルダ
	 */
	String getOpenCsv3() {
		return jTextFieldOpenCsv3.getText();
	}

	/**
	 * @return CSV(.csv)入力ファイル、入力フォルダ
	 */
	String getOpenCsv4() {
		return jTextFieldOpenCsv4.getText();
	}

	/**
	 * @return 同一XYZ座標のポイントを削除
	 */
	boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}

	/**
	 * @return 球内のポイントを削除
	 */
	boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
	}

	/**
	 * @return 参照ファイルの形式 .csv
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * @return 参照ファイルの形式 .txt
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * @return 参照ファイルの形式 .dat
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * @return Classificationの値を一旦全て 1 Unclassified にする
	 */
	boolean isResetClassificationToOne() {
		return jCheckBoxResetClassificationToOne.isSelected();
	}

	/**
	 * @return 球の半径
	 */
	double getSphereRadius() {
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
	}

	/**
	 * @return CSV 0 の点に付けるClassification
	 */
	int getOpenIndex0() {
		return StringUtil.parseInt(jTextFieldOpenIndex0.getText());
	}

	/**
	 * @return CSV 1 の点に付けるClassification
	 */
	int getOpenIndex1() {
		return StringUtil.parseInt(jTextFieldOpenIndex1.getText());
	}

	/**
	 * @return CSV 2 の点に付けるClassification
	 */
	int getOpenIndex2() {
		return StringUtil.parseInt(jTextFieldOpenIndex2.getText());
	}

	/**
	 * @return CSV 3 の点に付けるClassification
	 */
	int getOpenIndex3() {
		return StringUtil.parseInt(jTextFieldOpenIndex3.getText());
	}

	/**
	 * @return CSV 4 の点に付けるClassification
	 */
	int getOpenIndex4() {
		return StringUtil.parseInt(jTextFieldOpenIndex4.getText());
	}

	/**
	 * @return 測量Y(東西)の列番号(0から)
	 */
	int getColumnIndexXYY() {
		return StringUtil.parseInt(jTextFieldColumnIndexXYY.getText());
	}

	/**
	 * @return 測量X(南北)の列番号(0から)
	 */
	int getColumnIndexXYX() {
		return StringUtil.parseInt(jTextFieldColumnIndexXYX.getText());
	}

	/**
	 * @return 標高の列番号(0から)
	 */
	int getColumnIndexXYZ() {
		return StringUtil.parseInt(jTextFieldColumnIndexXYZ.getText());
	}

	/**
	 * @return 読み飛ばす先頭の行数
	 */
	int getHeaderRow() {
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * @return Generation Software に元のLASに記録されている文字列を使うか
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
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
		if (!isNumber(jTextFieldSphereRadius)) {
			appMediator.showWarningDialog(menuName, "球の半径の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldOpenIndex0)) {
			appMediator.showWarningDialog(menuName, "CSV 0 の点に付けるClassificationの整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldOpenIndex1)) {
			appMediator.showWarningDialog(menuName, "CSV 1 の点に付けるClassificationの整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldOpenIndex2)) {
			appMediator.showWarningDialog(menuName, "CSV 2 の点に付けるClassificationの整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldOpenIndex3)) {
			appMediator.showWarningDialog(menuName, "CSV 3 の点に付けるClassificationの整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldOpenIndex4)) {
			appMediator.showWarningDialog(menuName, "CSV 4 の点に付けるClassificationの整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldColumnIndexXYY)) {
			appMediator.showWarningDialog(menuName, "測量Y(東西)の列番号(0から)の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldColumnIndexXYX)) {
			appMediator.showWarningDialog(menuName, "測量X(南北)の列番号(0から)の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldColumnIndexXYZ)) {
			appMediator.showWarningDialog(menuName, "標高の列番号(0から)の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldHeaderRow)) {
			appMediator.showWarningDialog(menuName, "読み飛ばす先頭の行数の整数が正しくありません");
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
