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
import javax.swing.JComboBox;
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
 * LASToDensityShp2Dialog のダイアログ
 */
class LASToDensityShp2Dialog extends JDialog {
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
	private final JPanel jPanelFileOrFolder0 = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolder0File = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolder0Folder = new JRadioButton("フォルダ内のすべてのファイル");
	private final ButtonGroup buttonGroupFileOrFolder0 = new ButtonGroup();
	private final JPanel jPanelFileOrFolder1 = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolder1File = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolder1Folder = new JRadioButton("フォルダ内のすべてのファイル");
	private final ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenLas0 = new JPanel();
	private final JTextField jTextFieldOpenLas0 = new JTextField();
	private final JButton jButtonOpenLas0 = new JButton("選択...");
	private final JPanel jPanelOpenLas1 = new JPanel();
	private final JTextField jTextFieldOpenLas1 = new JTextField();
	private final JButton jButtonOpenLas1 = new JButton("選択...");
	private final ButtonGroup buttonGroupIntersection = new ButtonGroup();
	private final JPanel jPanelIntersection = new JPanel();
	private final JRadioButton jRadioButtonIntersectionSquare = new JRadioButton("格子の正方形がポリゴン内にある");
	private final JRadioButton jRadioButtonIntersectionCenter = new JRadioButton("格子の中心がポリゴン内にある");
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldThresholdCount = new JTextField();
	private final JPanel jPanelThresholdCount = new JPanel();
	private final JTextField jTextFieldThresholdDifference = new JTextField();
	private final JPanel jPanelThresholdDifference = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldDecimaPlace = new JTextField();
	private final JPanel jPanelDecimaPlace = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したCSVをExcelで開く");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField();
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp2 = new JPanel();
	private final JTextField jTextFieldSaveShp2 = new JTextField();
	private final JButton jButtonSaveShp2 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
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
	LASToDensityShp2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASToDensityShp2Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileOrFolder0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位 0", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolder0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolder0File);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolder0File);
		buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolder0Folder);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolder0Folder);
		jRadioButtonFileOrFolder0File.setSelected(true);
		jPanelFileOrFolder1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位 1", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolder1.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolder1File);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolder1File);
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolder1Folder);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolder1Folder);
		jRadioButtonFileOrFolder1File.setSelected(true);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas0.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
		jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
		jButtonOpenLas0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolder0File.isSelected(), jTextFieldOpenLas0, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas1.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
		jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
		jButtonOpenLas1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolder1File.isSelected(), jTextFieldOpenLas1, appMediator.getLandFrame());
			}
		});
		jPanelIntersection.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "判定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelIntersection.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupIntersection.add(jRadioButtonIntersectionSquare);
		jPanelIntersection.add(jRadioButtonIntersectionSquare);
		jRadioButtonIntersectionSquare.setSelected(true);
		buttonGroupIntersection.add(jRadioButtonIntersectionCenter);
		jPanelIntersection.add(jRadioButtonIntersectionCenter);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("格子の間隔（保存する正方形ポリゴンの辺長） "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelThresholdCount.setLayout(new BorderLayout(0, 0));
		jPanelThresholdCount.add(new JLabel("合否判定の点数（この値以上の場合、合否判定を行う） "), BorderLayout.WEST);
		jPanelThresholdCount.add(jTextFieldThresholdCount, BorderLayout.CENTER);
		jTextFieldThresholdCount.setText("10");
		jPanelThresholdDifference.setLayout(new BorderLayout(0, 0));
		jPanelThresholdDifference.add(new JLabel("合否判定の差分（標高差が、この値以下の場合、合格）（メートル） "), BorderLayout.WEST);
		jPanelThresholdDifference.add(jTextFieldThresholdDifference, BorderLayout.CENTER);
		jTextFieldThresholdDifference.setText("10.0");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelDecimaPlace.setLayout(new BorderLayout(0, 0));
		jPanelDecimaPlace.add(new JLabel("小数点以下の桁数 "), BorderLayout.WEST);
		jPanelDecimaPlace.add(jTextFieldDecimaPlace, BorderLayout.CENTER);
		jTextFieldDecimaPlace.setText("3");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelSamplingPitch);
		jPanelOption.add(jPanelThresholdCount);
		jPanelOption.add(jPanelThresholdDifference);
		jPanelOption.add(jPanelDecimaPlace);
		jPanelOption.add(jCheckBoxOpenCsvByExcel);
		jPanelSaveShp0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープ(.shp)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolder0File.isSelected(), jTextFieldSaveShp0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープ(.shp)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolder1File.isSelected(), jTextFieldSaveShp1, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープ(.shp)出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShp2.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp2.add(jTextFieldSaveShp2, BorderLayout.CENTER);
		jPanelSaveShp2.add(jButtonSaveShp2, BorderLayout.EAST);
		jButtonSaveShp2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp2, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolder0File.isSelected(), jTextFieldSaveCsv0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolder1File.isSelected(), jTextFieldSaveCsv1, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv2.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv2.add(jTextFieldSaveCsv2, BorderLayout.CENTER);
		jPanelSaveCsv2.add(jButtonSaveCsv2, BorderLayout.EAST);
		jButtonSaveCsv2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv2, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv3.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv3.add(jTextFieldSaveCsv3, BorderLayout.CENTER);
		jPanelSaveCsv3.add(jButtonSaveCsv3, BorderLayout.EAST);
		jButtonSaveCsv3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv3, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder0);
		jPanelCenter.add(jPanelFileOrFolder1);
		jPanelCenter.add(jPanelOpenFile);
		jPanelCenter.add(jPanelOpenLas0);
		jPanelCenter.add(jPanelOpenLas1);
		jPanelCenter.add(jPanelIntersection);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveShp0);
		jPanelCenter.add(jPanelSaveShp1);
		jPanelCenter.add(jPanelSaveShp2);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelCenter.add(jPanelSaveCsv1);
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
		dialogInit.updateIni(jRadioButtonFileOrFolder0File, "jRadioButtonFileOrFolder0File", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolder0Folder, "jRadioButtonFileOrFolder0Folder", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolder1File, "jRadioButtonFileOrFolder1File", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolder1Folder, "jRadioButtonFileOrFolder1Folder", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", isRead);
		dialogInit.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", isRead);
		dialogInit.updateIni(jRadioButtonIntersectionSquare, "jRadioButtonIntersectionSquare", isRead);
		dialogInit.updateIni(jRadioButtonIntersectionCenter, "jRadioButtonIntersectionCenter", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldThresholdCount, "jTextFieldThresholdCount", isRead);
		dialogInit.updateIni(jTextFieldThresholdDifference, "jTextFieldThresholdDifference", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldDecimaPlace, "jTextFieldDecimaPlace", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		dialogInit.updateIni(jTextFieldSaveShp2, "jTextFieldSaveShp2", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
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
	boolean isFileOrFolderFile0() {
		return jRadioButtonFileOrFolder0File.isSelected();
	}

	/**
	 * @return 1つのファイルを処理するか (falseならフォルダ内のすべてのファイル)
	 */
	boolean isFileOrFolderFile1() {
		return jRadioButtonFileOrFolder1File.isSelected();
	}

	/**
	 * @return 入力ファイル
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas0() {
		return jTextFieldOpenLas0.getText();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas1() {
		return jTextFieldOpenLas1.getText();
	}

	/**
	 * @return 格子の正方形がポリゴン内にある
	 */
	boolean isIntersectionSquare() {
		return jRadioButtonIntersectionSquare.isSelected();
	}

	/**
	 * @return 格子の中心がポリゴン内にある
	 */
	boolean isIntersectionCenter() {
		return jRadioButtonIntersectionCenter.isSelected();
	}

	/**
	 * @return 格子の間隔（保存する正方形ポリゴンの辺長）
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * @return 合否判定の点数（この値以上の場合、合否判定を行う）
	 */
	int getThresholdCount() {
		return StringUtil.parseInt(jTextFieldThresholdCount.getText());
	}

	/**
	 * @return 合否判定の差分（標高差が、この値以下の場合、合格）（メートル）
	 */
	double getThresholdDifference() {
		return StringUtil.parseDouble(jTextFieldThresholdDifference.getText());
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 小数点以下の桁数
	 */
	int getDecimaPlace() {
		return StringUtil.parseInt(jTextFieldDecimaPlace.getText());
	}

	/**
	 * @return 保存したCSVをExcelで開く
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * @return シェープ(.shp)出力ファイル、出力フォルダ
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * @return シェープ(.shp)出力ファイル、出力フォルダ
	 */
	String getSaveShp1() {
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * @return シェープ(.shp)出力ファイル
	 */
	String getSaveShp2() {
		return jTextFieldSaveShp2.getText();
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
	 * @return CSV(.csv)出力ファイル
	 */
	String getSaveCsv2() {
		return jTextFieldSaveCsv2.getText();
	}

	/**
	 * @return CSV(.csv)出力ファイル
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
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLas0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLas1)) {
			return false;
		}
		if (!isNumber(jTextFieldSamplingPitch)) {
			appMediator.showWarningDialog(menuName, "格子の間隔（保存する正方形ポリゴンの辺長）の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldThresholdCount)) {
			appMediator.showWarningDialog(menuName, "合否判定の点数（この値以上の場合、合否判定を行う）の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldThresholdDifference)) {
			appMediator.showWarningDialog(menuName, "合否判定の差分（標高差が、この値以下の場合、合格）（メートル）の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldDecimaPlace)) {
			appMediator.showWarningDialog(menuName, "小数点以下の桁数の整数が正しくありません");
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
