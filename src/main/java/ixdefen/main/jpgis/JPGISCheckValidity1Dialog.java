package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * XML妥当性検査1 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGISCheckValidity1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** 入力のファイルあるいはフォルダ */
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final JCheckBox jCheckBoxChildFolder = new JCheckBox("子フォルダ、孫フォルダも");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionXml = new JRadioButton("xml");
	private final JRadioButton jRadioButtonExtensionGml = new JRadioButton("gml");
	private final ButtonGroup buttonGroupSchema = new ButtonGroup();
	private final JPanel jPanelSchema = new JPanel();
	private final JRadioButton jRadioButtonSchemaDtd = new JRadioButton("DTD .dtd");
	private final JRadioButton jRadioButtonSchemaXsd = new JRadioButton("XML Schema .xsd");
	/** エラー・警告のCSV(出力ファイルあるいはフォルダ、空なら出力しない) */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGISCheckValidity1Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("JPGISCheckValidity1Dialog");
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
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenXml.setBorder(new TitledBorder(null, "入力のファイルあるいはフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jButtonOpenXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(isFileOrFolderFile(), jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxChildFolder);
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelExtension);
		jPanelExtension.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupExtension.add(jRadioButtonExtensionXml);
		jPanelExtension.add(jRadioButtonExtensionXml);
		jRadioButtonExtensionXml.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionGml);
		jPanelExtension.add(jRadioButtonExtensionGml);
		jPanelSchema.setBorder(new TitledBorder(null, "スキーマ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSchema);
		jPanelSchema.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSchema.add(jRadioButtonSchemaDtd);
		jPanelSchema.add(jRadioButtonSchemaDtd);
		buttonGroupSchema.add(jRadioButtonSchemaXsd);
		jPanelSchema.add(jRadioButtonSchemaXsd);
		jRadioButtonSchemaXsd.setSelected(true);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "エラー・警告のCSV(出力ファイルあるいはフォルダ、空なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(isFileOrFolderFile(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jCheckBoxChildFolder, "jCheckBoxChildFolder", isRead);
		dialogInit.updateIni(jRadioButtonExtensionXml, "jRadioButtonExtensionXml", isRead);
		dialogInit.updateIni(jRadioButtonExtensionGml, "jRadioButtonExtensionGml", isRead);
		dialogInit.updateIni(jRadioButtonSchemaDtd, "jRadioButtonSchemaDtd", isRead);
		dialogInit.updateIni(jRadioButtonSchemaXsd, "jRadioButtonSchemaXsd", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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

	/** 入力のファイルあるいはフォルダ */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/** 子フォルダ、孫フォルダも */
	boolean isChildFolder() {
		return jCheckBoxChildFolder.isSelected();
	}

	/** xml */
	boolean isExtensionXml() {
		return jRadioButtonExtensionXml.isSelected();
	}

	/** gml */
	boolean isExtensionGml() {
		return jRadioButtonExtensionGml.isSelected();
	}

	/** DTD .dtd */
	boolean isSchemaDtd() {
		return jRadioButtonSchemaDtd.isSelected();
	}

	/** XML Schema .xsd */
	boolean isSchemaXsd() {
		return jRadioButtonSchemaXsd.isSelected();
	}

	/** エラー・警告のCSV(出力ファイルあるいはフォルダ、空なら出力しない) */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "入力のファイルあるいはフォルダ", jTextFieldOpenXml)) {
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
