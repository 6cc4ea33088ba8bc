package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)から等高線作成 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToContour0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** TIFF(標高)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	/** 等高線(主曲線)の間隔（メートル） */
	private final JTextField jTextFieldContourStepMeter = new JTextField("1.0");
	private final JPanel jPanelContourStepMeter = new JPanel();
	/** 等高線のシェープ出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShp = new JTextField("");
	private final JPanel jPanelSaveShp = new JPanel();
	/** 等高線のDXF出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveDxf = new JTextField("");
	private final JPanel jPanelSaveDxf = new JPanel();
	/** DXFの主曲線のレイヤ名 */
	private final JTextField jTextFieldLayerName7101 = new JTextField("7101");
	private final JPanel jPanelLayerName7101 = new JPanel();
	/** DXFの計曲線のレイヤ名 */
	private final JTextField jTextFieldLayerName7102 = new JTextField("7102");
	private final JPanel jPanelLayerName7102 = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToContour0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToContour0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "TIFF(標高)の入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTif.setBorder(new TitledBorder(null, "TIFF(標高)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelContourStepMeter.setBorder(new TitledBorder(null, "等高線(主曲線)の間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelContourStepMeter);
		jPanelContourStepMeter.setLayout(new BorderLayout(0, 0));
		jPanelContourStepMeter.add(jTextFieldContourStepMeter, BorderLayout.CENTER);
		jPanelSaveShp.setBorder(new TitledBorder(null, "等高線のシェープ出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveDxf.setBorder(new TitledBorder(null, "等高線のDXF出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelLayerName7101.setBorder(new TitledBorder(null, "DXFの主曲線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLayerName7101);
		jPanelLayerName7101.setLayout(new BorderLayout(0, 0));
		jPanelLayerName7101.add(jTextFieldLayerName7101, BorderLayout.CENTER);
		jPanelLayerName7102.setBorder(new TitledBorder(null, "DXFの計曲線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLayerName7102);
		jPanelLayerName7102.setLayout(new BorderLayout(0, 0));
		jPanelLayerName7102.add(jTextFieldLayerName7102, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldContourStepMeter, "jTextFieldContourStepMeter", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerName7101, "jTextFieldLayerName7101", isRead);
		dialogInit.updateIni(jTextFieldLayerName7102, "jTextFieldLayerName7102", isRead);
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

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** TIFF(標高)の入力（ファイルまたはフォルダ） */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/** 等高線(主曲線)の間隔（メートル） */
	double getContourStepMeter() {
		return StringUtil.parseDouble(jTextFieldContourStepMeter.getText().trim());
	}

	/** 等高線のシェープ出力フォルダ（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 等高線のDXF出力フォルダ（空なら出力しない） */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/** DXFの主曲線のレイヤ名 */
	String getLayerName7101() {
		return jTextFieldLayerName7101.getText();
	}

	/** DXFの計曲線のレイヤ名 */
	String getLayerName7102() {
		return jTextFieldLayerName7102.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "等高線(主曲線)の間隔（メートル）", jTextFieldContourStepMeter)) {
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
