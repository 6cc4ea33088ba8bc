package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * CityGMLのDEMをCSVに変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlToCsvDem0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** CityGML(.gml)の入力のファイルあるいはフォルダ */
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JButton jButtonOpenGml = new JButton("選択...");
	private final JPanel jPanelOpenGml = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** ファイルごとのCSVの出力フォルダ(空なら出力しない) */
	private final JTextField jTextFieldSaveCsvEach = new JTextField();
	private final JButton jButtonSaveCsvEach = new JButton("選択...");
	private final JPanel jPanelSaveCsvEach = new JPanel();
	/** 全体のCSV(出力ファイル、空なら出力しない) */
	private final JTextField jTextFieldSaveCsvWhole = new JTextField();
	private final JButton jButtonSaveCsvWhole = new JButton("選択...");
	private final JPanel jPanelSaveCsvWhole = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlToCsvDem0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlToCsvDem0Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenGml.setBorder(new TitledBorder(null, "CityGML(.gml)の入力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenGml);
		jPanelOpenGml.setLayout(new BorderLayout(0, 0));
		jButtonOpenGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(isFileOrFolderFile(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jPanelOpenGml.add(jTextFieldOpenGml, BorderLayout.CENTER);
		jPanelOpenGml.add(jButtonOpenGml, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveCsvEach.setBorder(new TitledBorder(null, "ファイルごとのCSVの出力フォルダ(空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsvEach);
		jPanelSaveCsvEach.setLayout(new BorderLayout(0, 0));
		jButtonSaveCsvEach.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvEach, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvEach.add(jTextFieldSaveCsvEach, BorderLayout.CENTER);
		jPanelSaveCsvEach.add(jButtonSaveCsvEach, BorderLayout.EAST);
		jPanelSaveCsvWhole.setBorder(new TitledBorder(null, "全体のCSV(出力ファイル、空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsvWhole);
		jPanelSaveCsvWhole.setLayout(new BorderLayout(0, 0));
		jButtonSaveCsvWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvWhole, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvWhole.add(jTextFieldSaveCsvWhole, BorderLayout.CENTER);
		jPanelSaveCsvWhole.add(jButtonSaveCsvWhole, BorderLayout.EAST);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveCsvEach, "jTextFieldSaveCsvEach", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvWhole, "jTextFieldSaveCsvWhole", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** 入力がファイルか */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 入力がフォルダか */
	boolean isFileOrFolderFolder() {
		return jRadioButtonFileOrFolderFolder.isSelected();
	}

	/** CityGML(.gml)の入力のファイルあるいはフォルダ */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** ファイルごとのCSVの出力フォルダ(空なら出力しない) */
	String getSaveCsvEach() {
		return jTextFieldSaveCsvEach.getText();
	}

	/** 全体のCSV(出力ファイル、空なら出力しない) */
	String getSaveCsvWhole() {
		return jTextFieldSaveCsvWhole.getText();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 入力 = " + (isFileOrFolderFile() ? "ファイル" : "フォルダ"));
		landReport.report(3, " CityGML(.gml)の入力のファイルあるいはフォルダ = " + getOpenGml());
		landReport.report(3, " 平面直角座標系番号 = " + getCoordSystemNumber());
		landReport.report(3, " ファイルごとのCSVの出力フォルダ(空なら出力しない) = " + getSaveCsvEach());
		landReport.report(3, " 全体のCSV(出力ファイル、空なら出力しない) = " + getSaveCsvWhole());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "CityGML(.gml)の入力のファイルあるいはフォルダ", jTextFieldOpenGml)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
