package ixdefen.main.lod;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 点(.pnt)からLOD(.lod)を作成 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class LODConvertPnt2LodDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** 点(.pnt) */
	private final JTextField jTextFieldOpenPnt = new JTextField();
	private final JButton jButtonOpenPnt = new JButton("選択...");
	private final JPanel jPanelOpenPnt = new JPanel();
	/** LODの名前 */
	private final JTextField jTextFieldLodName = new JTextField("lod");
	private final JPanel jPanelLodName = new JPanel();
	/** 1つの節の点の数の上限 */
	private final JTextField jTextFieldMaxPoint = new JTextField("10000");
	private final JPanel jPanelMaxPoint = new JPanel();
	private final JCheckBox jCheckBoxZip = new JCheckBox("zip にまとめる({名前}.lod)");
	/** LODの出力フォルダ */
	private final JTextField jTextFieldSaveLod = new JTextField();
	private final JButton jButtonSaveLod = new JButton("選択...");
	private final JPanel jPanelSaveLod = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	LODConvertPnt2LodDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("LODConvertPnt2LodDialog");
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
		jPanelOpenPnt.setBorder(new TitledBorder(null, "点(.pnt)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenPnt);
		jPanelOpenPnt.setLayout(new BorderLayout(0, 0));
		jButtonOpenPnt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(isFileOrFolderFile(), jTextFieldOpenPnt, appMediator.getLandFrame());
			}
		});
		jPanelOpenPnt.add(jTextFieldOpenPnt, BorderLayout.CENTER);
		jPanelOpenPnt.add(jButtonOpenPnt, BorderLayout.EAST);
		jPanelLodName.setBorder(new TitledBorder(null, "LODの名前", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLodName);
		jPanelLodName.setLayout(new BorderLayout(0, 0));
		jPanelLodName.add(jTextFieldLodName, BorderLayout.CENTER);
		jPanelMaxPoint.setBorder(new TitledBorder(null, "1つの節の点の数の上限", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMaxPoint);
		jPanelMaxPoint.setLayout(new BorderLayout(0, 0));
		jPanelMaxPoint.add(jTextFieldMaxPoint, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxZip);
		jPanelSaveLod.setBorder(new TitledBorder(null, "LODの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveLod);
		jPanelSaveLod.setLayout(new BorderLayout(0, 0));
		jButtonSaveLod.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveLod, appMediator.getLandFrame());
			}
		});
		jPanelSaveLod.add(jTextFieldSaveLod, BorderLayout.CENTER);
		jPanelSaveLod.add(jButtonSaveLod, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenPnt, "jTextFieldOpenPnt", isRead);
		dialogInit.updateIni(jTextFieldLodName, "jTextFieldLodName", isRead);
		dialogInit.updateIni(jTextFieldMaxPoint, "jTextFieldMaxPoint", isRead);
		dialogInit.updateIni(jCheckBoxZip, "jCheckBoxZip", isRead);
		dialogInit.updateIni(jTextFieldSaveLod, "jTextFieldSaveLod", isRead);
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

	/** 点(.pnt) */
	String getOpenPnt() {
		return jTextFieldOpenPnt.getText();
	}

	/** LODの名前 */
	String getLodName() {
		return jTextFieldLodName.getText().trim();
	}

	/** 1つの節の点の数の上限 */
	int getMaxPoint() {
		return StringUtil.parseInt(jTextFieldMaxPoint.getText().trim());
	}

	/** zip にまとめる({名前}.lod) */
	boolean isZip() {
		return jCheckBoxZip.isSelected();
	}

	/** LODの出力フォルダ */
	String getSaveLod() {
		return jTextFieldSaveLod.getText();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 入力 = " + (isFileOrFolderFile() ? "ファイル" : "フォルダ"));
		landReport.report(3, " 点(.pnt) = " + getOpenPnt());
		landReport.report(3, " LODの名前 = " + jTextFieldLodName.getText().trim());
		landReport.report(3, " 1つの節の点の数の上限 = " + jTextFieldMaxPoint.getText().trim());
		landReport.report(3, " zip にまとめる({名前}.lod) = " + (isZip() ? "する" : "しない"));
		landReport.report(3, " LODの出力フォルダ = " + getSaveLod());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "点(.pnt)", jTextFieldOpenPnt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LODの名前", jTextFieldLodName)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "1つの節の点の数の上限", jTextFieldMaxPoint)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LODの出力フォルダ", jTextFieldSaveLod)) {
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
