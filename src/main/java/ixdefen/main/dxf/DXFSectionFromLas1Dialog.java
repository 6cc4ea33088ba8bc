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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
 * LASから断面図 のダイアログ
 */
class DXFSectionFromLas1Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupAcquisitionLineFolderDxf = new ButtonGroup();
	private final JPanel jPanelAcquisitionLineFolderDxf = new JPanel();
	private final JRadioButton jRadioButtonAcquisitionLineFolderDxf = new JRadioButton("DXF(.dxf)のフォルダ（1レイヤ1本）");
	private final JRadioButton jRadioButtonAcquisitionLineDxf = new JRadioButton("DXF(.dxf)のファイル（1レイヤ1本）");
	private final JRadioButton jRadioButtonAcquisitionLineKml = new JRadioButton("KML(.kml, .kmz)のファイル");
	private final JRadioButton jRadioButtonAcquisitionLineTmp = new JRadioButton("選択しているポリライン（レイヤ名はDXFのファイル名）");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection = new JPanel();
	private final JTextField jTextFieldSamplingRadius = new JTextField();
	private final JPanel jPanelSamplingRadius = new JPanel();
	private final JTextField jTextFieldDistanceInit = new JTextField();
	private final JPanel jPanelDistanceInit = new JPanel();
	private final JTextField jTextFieldDistanceTerm = new JTextField();
	private final JPanel jPanelDistanceTerm = new JPanel();
	private final JCheckBox jCheckBoxOnlyLastPalse = new JCheckBox("ラストパルスのみ");
	private final ButtonGroup buttonGroupFileOrFolderFile0 = new ButtonGroup();
	private final JPanel jPanelFileOrFolderFile0 = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile0 = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder0 = new JRadioButton("フォルダ内のすべてのファイル");
	private final JTextField jTextFieldOpenLas0 = new JTextField();
	private final JButton jButtonOpenLas0 = new JButton("選択...");
	private final JPanel jPanelOpenLas0 = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolderFile1 = new ButtonGroup();
	private final JPanel jPanelFileOrFolderFile1 = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダ内のすべてのファイル");
	private final JTextField jTextFieldOpenLas1 = new JTextField();
	private final JButton jButtonOpenLas1 = new JButton("選択...");
	private final JPanel jPanelOpenLas1 = new JPanel();
	private final JPanel jPanelColor = new JPanel();
	private final JTextField jTextFieldColor0 = new JTextField();
	private final JButton jButtonColor0 = new JButton("色...");
	private final JPanel jPanelColor0 = new JPanel();
	private final JTextField jTextFieldColor1 = new JTextField();
	private final JButton jButtonColor1 = new JButton("色...");
	private final JPanel jPanelColor1 = new JPanel();
	private final JTextField jTextFieldFileNamePrefix = new JTextField();
	private final JPanel jPanelFileNamePrefix = new JPanel();
	private final JPanel jPanelFileNamePrefixBorder = new JPanel();
	private final JTextField jTextFieldSaveDxfJudan = new JTextField();
	private final JButton jButtonSaveDxfJudan = new JButton("選択...");
	private final JPanel jPanelSaveDxfJudan = new JPanel();
	private final JTextField jTextFieldSaveSimJudan = new JTextField();
	private final JButton jButtonSaveSimJudan = new JButton("選択...");
	private final JPanel jPanelSaveSimJudan = new JPanel();
	private final JTextField jTextFieldSaveDxfHeimen = new JTextField();
	private final JButton jButtonSaveDxfHeimen = new JButton("選択...");
	private final JPanel jPanelSaveDxfHeimen = new JPanel();
	private final JTextField jTextFieldSaveShpHeimen = new JTextField();
	private final JButton jButtonSaveShpHeimen = new JButton("選択...");
	private final JPanel jPanelSaveShpHeimen = new JPanel();
	private final JTextField jTextFieldSaveCsvHeimen = new JTextField();
	private final JButton jButtonSaveCsvHeimen = new JButton("選択...");
	private final JPanel jPanelSaveCsvHeimen = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFSectionFromLas1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("DXFSectionFromLas1Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelAcquisitionLineFolderDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "断面取得線", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelAcquisitionLineFolderDxf.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineFolderDxf);
		jPanelAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineFolderDxf);
		jRadioButtonAcquisitionLineFolderDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineDxf);
		jPanelAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineDxf);
		jRadioButtonAcquisitionLineDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonAcquisitionLineDxf.setSelected(true);
		buttonGroupAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineKml);
		jPanelAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineKml);
		jRadioButtonAcquisitionLineKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineTmp);
		jPanelAcquisitionLineFolderDxf.add(jRadioButtonAcquisitionLineTmp);
		jRadioButtonAcquisitionLineTmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "断面取得線の入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(!jRadioButtonAcquisitionLineFolderDxf.isSelected(), jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSection.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "断面", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSection.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelSamplingRadius.setLayout(new BorderLayout(0, 0));
		jPanelSamplingRadius.add(new JLabel("断面取得線からの距離 m（この範囲の点を断面に入れる） "), BorderLayout.WEST);
		jPanelSamplingRadius.add(jTextFieldSamplingRadius, BorderLayout.CENTER);
		jTextFieldSamplingRadius.setText("0.5");
		jPanelSection.add(jPanelSamplingRadius);
		jPanelDistanceInit.setLayout(new BorderLayout(0, 0));
		jPanelDistanceInit.add(new JLabel("始点側に延長する距離 m "), BorderLayout.WEST);
		jPanelDistanceInit.add(jTextFieldDistanceInit, BorderLayout.CENTER);
		jTextFieldDistanceInit.setText("0.0");
		jPanelSection.add(jPanelDistanceInit);
		jPanelDistanceTerm.setLayout(new BorderLayout(0, 0));
		jPanelDistanceTerm.add(new JLabel("終点側に延長する距離 m "), BorderLayout.WEST);
		jPanelDistanceTerm.add(jTextFieldDistanceTerm, BorderLayout.CENTER);
		jTextFieldDistanceTerm.setText("0.0");
		jPanelSection.add(jPanelDistanceTerm);
		jPanelSection.add(jCheckBoxOnlyLastPalse);
		jPanelFileOrFolderFile0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS 0 の入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolderFile0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderFile0.add(jRadioButtonFileOrFolderFile0);
		jPanelFileOrFolderFile0.add(jRadioButtonFileOrFolderFile0);
		jRadioButtonFileOrFolderFile0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile0.setSelected(true);
		buttonGroupFileOrFolderFile0.add(jRadioButtonFileOrFolderFolder0);
		jPanelFileOrFolderFile0.add(jRadioButtonFileOrFolderFolder0);
		jRadioButtonFileOrFolderFolder0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenLas0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS 0 (.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas0.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
		jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
		jButtonOpenLas0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile0.isSelected(), jTextFieldOpenLas0, appMediator.getLandFrame());
			}
		});
		jPanelFileOrFolderFile1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS 1 の入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolderFile1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderFile1.add(jRadioButtonFileOrFolderFile1);
		jPanelFileOrFolderFile1.add(jRadioButtonFileOrFolderFile1);
		jRadioButtonFileOrFolderFile1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile1.setSelected(true);
		buttonGroupFileOrFolderFile1.add(jRadioButtonFileOrFolderFolder1);
		jPanelFileOrFolderFile1.add(jRadioButtonFileOrFolderFolder1);
		jRadioButtonFileOrFolderFolder1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenLas1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS 1 (.las)入力ファイル、入力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas1.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
		jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
		jButtonOpenLas1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile1.isSelected(), jTextFieldOpenLas1, appMediator.getLandFrame());
			}
		});
		jPanelColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "断面の点の色", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelColor.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelColor0.setLayout(new BorderLayout(0, 0));
		jPanelColor0.add(new JLabel("LAS 0 "), BorderLayout.WEST);
		jPanelColor0.add(jTextFieldColor0, BorderLayout.CENTER);
		jPanelColor0.add(jButtonColor0, BorderLayout.EAST);
		jTextFieldColor0.setEditable(false);
		jTextFieldColor0.setBackground(new Color(0xff0000));
		jButtonColor0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(DXFSectionFromLas1Dialog.this, "LAS 0", jTextFieldColor0.getBackground());
				if (color != null) {
					jTextFieldColor0.setBackground(color);
				}
			}
		});
		jPanelColor.add(jPanelColor0);
		jPanelColor1.setLayout(new BorderLayout(0, 0));
		jPanelColor1.add(new JLabel("LAS 1 "), BorderLayout.WEST);
		jPanelColor1.add(jTextFieldColor1, BorderLayout.CENTER);
		jPanelColor1.add(jButtonColor1, BorderLayout.EAST);
		jTextFieldColor1.setEditable(false);
		jTextFieldColor1.setBackground(new Color(0x0000ff));
		jButtonColor1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(DXFSectionFromLas1Dialog.this, "LAS 1", jTextFieldColor1.getBackground());
				if (color != null) {
					jTextFieldColor1.setBackground(color);
				}
			}
		});
		jPanelColor.add(jPanelColor1);
		jPanelFileNamePrefix.setLayout(new BorderLayout(0, 0));
		jPanelFileNamePrefix.add(new JLabel("出力ファイル名の頭に付ける文字列（任意） "), BorderLayout.WEST);
		jPanelFileNamePrefix.add(jTextFieldFileNamePrefix, BorderLayout.CENTER);
		jTextFieldFileNamePrefix.setText("");
		jPanelFileNamePrefixBorder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル名", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileNamePrefixBorder.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileNamePrefixBorder.add(jPanelFileNamePrefix);
		jPanelSaveDxfJudan.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "縦断図のDXF(.dxf)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfJudan.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfJudan.add(jTextFieldSaveDxfJudan, BorderLayout.CENTER);
		jPanelSaveDxfJudan.add(jButtonSaveDxfJudan, BorderLayout.EAST);
		jButtonSaveDxfJudan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfJudan, appMediator.getLandFrame());
			}
		});
		jPanelSaveSimJudan.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "縦断のSIM出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveSimJudan.setLayout(new BorderLayout(0, 0));
		jPanelSaveSimJudan.add(jTextFieldSaveSimJudan, BorderLayout.CENTER);
		jPanelSaveSimJudan.add(jButtonSaveSimJudan, BorderLayout.EAST);
		jButtonSaveSimJudan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, jTextFieldSaveSimJudan, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面図のDXF(.dxf)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfHeimen.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfHeimen.add(jTextFieldSaveDxfHeimen, BorderLayout.CENTER);
		jPanelSaveDxfHeimen.add(jButtonSaveDxfHeimen, BorderLayout.EAST);
		jButtonSaveDxfHeimen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfHeimen, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面のシェープファイル(.shp)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveShpHeimen.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpHeimen.add(jTextFieldSaveShpHeimen, BorderLayout.CENTER);
		jPanelSaveShpHeimen.add(jButtonSaveShpHeimen, BorderLayout.EAST);
		jButtonSaveShpHeimen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpHeimen, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面のCSV(.csv)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsvHeimen.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvHeimen.add(jTextFieldSaveCsvHeimen, BorderLayout.CENTER);
		jPanelSaveCsvHeimen.add(jButtonSaveCsvHeimen, BorderLayout.EAST);
		jButtonSaveCsvHeimen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvHeimen, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelAcquisitionLineFolderDxf);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection);
		jPanelCenter.add(jPanelFileOrFolderFile0);
		jPanelCenter.add(jPanelOpenLas0);
		jPanelCenter.add(jPanelFileOrFolderFile1);
		jPanelCenter.add(jPanelOpenLas1);
		jPanelCenter.add(jPanelColor);
		jPanelCenter.add(jPanelFileNamePrefixBorder);
		jPanelCenter.add(jPanelSaveDxfJudan);
		jPanelCenter.add(jPanelSaveSimJudan);
		jPanelCenter.add(jPanelSaveDxfHeimen);
		jPanelCenter.add(jPanelSaveShpHeimen);
		jPanelCenter.add(jPanelSaveCsvHeimen);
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
		dialogInit.updateIni(jRadioButtonAcquisitionLineFolderDxf, "jRadioButtonAcquisitionLineFolderDxf", isRead);
		dialogInit.updateIni(jRadioButtonAcquisitionLineDxf, "jRadioButtonAcquisitionLineDxf", isRead);
		dialogInit.updateIni(jRadioButtonAcquisitionLineKml, "jRadioButtonAcquisitionLineKml", isRead);
		dialogInit.updateIni(jRadioButtonAcquisitionLineTmp, "jRadioButtonAcquisitionLineTmp", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingRadius, "jTextFieldSamplingRadius", isRead);
		dialogInit.updateIni(jTextFieldDistanceInit, "jTextFieldDistanceInit", isRead);
		dialogInit.updateIni(jTextFieldDistanceTerm, "jTextFieldDistanceTerm", isRead);
		dialogInit.updateIni(jCheckBoxOnlyLastPalse, "jCheckBoxOnlyLastPalse", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile0, "jRadioButtonFileOrFolderFile0", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder0, "jRadioButtonFileOrFolderFolder0", isRead);
		dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile1, "jRadioButtonFileOrFolderFile1", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder1, "jRadioButtonFileOrFolderFolder1", isRead);
		dialogInit.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColor0, "jTextFieldColor0", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColor1, "jTextFieldColor1", isRead);
		dialogInit.updateIni(jTextFieldFileNamePrefix, "jTextFieldFileNamePrefix", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfJudan, "jTextFieldSaveDxfJudan", isRead);
		dialogInit.updateIni(jTextFieldSaveSimJudan, "jTextFieldSaveSimJudan", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfHeimen, "jTextFieldSaveDxfHeimen", isRead);
		dialogInit.updateIni(jTextFieldSaveShpHeimen, "jTextFieldSaveShpHeimen", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvHeimen, "jTextFieldSaveCsvHeimen", isRead);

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
	 * @return DXF(.dxf)のフォルダ（1レイヤ1本）
	 */
	boolean isAcquisitionLineFolderDxf() {
		return jRadioButtonAcquisitionLineFolderDxf.isSelected();
	}

	/**
	 * @return DXF(.dxf)のファイル（1レイヤ1本）
	 */
	boolean isAcquisitionLineDxf() {
		return jRadioButtonAcquisitionLineDxf.isSelected();
	}

	/**
	 * @return KML(.kml, .kmz)のファイル
	 */
	boolean isAcquisitionLineKml() {
		return jRadioButtonAcquisitionLineKml.isSelected();
	}

	/**
	 * @return 選択しているポリライン（レイヤ名はDXFのファイル名）
	 */
	boolean isAcquisitionLineTmp() {
		return jRadioButtonAcquisitionLineTmp.isSelected();
	}

	/**
	 * @return 断面取得線の入力ファイル、入力フォルダ
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * @return 平面直角座標系の系番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 断面取得線からの距離 m（この範囲の点を断面に入れる）
	 */
	double getSamplingRadius() {
		return StringUtil.parseDouble(jTextFieldSamplingRadius.getText().trim());
	}

	/**
	 * @return 始点側に延長する距離 m
	 */
	double getDistanceInit() {
		return StringUtil.parseDouble(jTextFieldDistanceInit.getText().trim());
	}

	/**
	 * @return 終点側に延長する距離 m
	 */
	double getDistanceTerm() {
		return StringUtil.parseDouble(jTextFieldDistanceTerm.getText().trim());
	}

	/**
	 * @return ラストパルスのみ
	 */
	boolean isOnlyLastPalse() {
		return jCheckBoxOnlyLastPalse.isSelected();
	}

	/**
	 * @return 1つのファイルを処理するか（false ならフォルダ内のすべてのファイル）
	 */
	boolean isFileOrFolderFile0() {
		return jRadioButtonFileOrFolderFile0.isSelected();
	}

	/**
	 * @return LAS 0 (.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas0() {
		return jTextFieldOpenLas0.getText();
	}

	/**
	 * @return 1つのファイルを処理するか（false ならフォルダ内のすべてのファイル）
	 */
	boolean isFileOrFolderFile1() {
		return jRadioButtonFileOrFolderFile1.isSelected();
	}

	/**
	 * @return LAS 1 (.las)入力ファイル、入力フォルダ（任意）
	 */
	String getOpenLas1() {
		return jTextFieldOpenLas1.getText();
	}

	/**
	 * @return LAS 0
	 */
	Color getColor0() {
		return jTextFieldColor0.getBackground();
	}

	/**
	 * @return LAS 1
	 */
	Color getColor1() {
		return jTextFieldColor1.getBackground();
	}

	/**
	 * @return 出力ファイル名の頭に付ける文字列（任意）
	 */
	String getFileNamePrefix() {
		return jTextFieldFileNamePrefix.getText();
	}

	/**
	 * @return 縦断図のDXF(.dxf)出力フォルダ（任意）
	 */
	String getSaveDxfJudan() {
		return jTextFieldSaveDxfJudan.getText();
	}

	/**
	 * @return 縦断のSIM出力フォルダ（任意）
	 */
	String getSaveSimJudan() {
		return jTextFieldSaveSimJudan.getText();
	}

	/**
	 * @return 平面図のDXF(.dxf)出力フォルダ（任意）
	 */
	String getSaveDxfHeimen() {
		return jTextFieldSaveDxfHeimen.getText();
	}

	/**
	 * @return 平面のシェープファイル(.shp)出力フォルダ（任意）
	 */
	String getSaveShpHeimen() {
		return jTextFieldSaveShpHeimen.getText();
	}

	/**
	 * @return 平面のCSV(.csv)出力フォルダ（任意）
	 */
	String getSaveCsvHeimen() {
		return jTextFieldSaveCsvHeimen.getText();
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
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "断面取得線の入力ファイル、入力フォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "断面取得線からの距離 m（この範囲の点を断面に入れる）", jTextFieldSamplingRadius)) {
			return false;
		}
		if (!isNumber(jTextFieldDistanceInit)) {
			appMediator.showWarningDialog(menuName, "始点側に延長する距離 mの数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldDistanceTerm)) {
			appMediator.showWarningDialog(menuName, "終点側に延長する距離 mの数値が正しくありません");
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LAS 0 (.las)入力ファイル、入力フォルダ", jTextFieldOpenLas0)) {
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
