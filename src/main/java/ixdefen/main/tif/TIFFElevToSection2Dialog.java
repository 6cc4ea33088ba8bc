package ixdefen.main.tif;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * TIFF(標高)から任意断面(shp指定) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToSection2Dialog extends JDialog {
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
	/** 断面取得線のシェープ(ポリライン)の入力フォルダ */
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	/** 断面取得線の名前のフィールド名 */
	private final JTextField jTextFieldFieldNameOpen = new JTextField("NAME");
	private final JPanel jPanelFieldNameOpen = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelGroupPolylineOrderDefault = new JPanel();
	private final ButtonGroup buttonGroupPolylineOrderDefault = new ButtonGroup();
	private final JRadioButton jRadioButtonPolylineOrderDefault = new JRadioButton("ファイルに記録されている順");
	private final JRadioButton jRadioButtonPolylineOrderUpward = new JRadioButton("低いほうから高い方の順");
	private final JRadioButton jRadioButtonPolylineOrderDownward = new JRadioButton("高いほうから低い方の順");
	/** 断面のCSV出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveCsv = new JTextField("");
	private final JPanel jPanelSaveCsv = new JPanel();
	/** 断面のDXF(2D)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveDxf2D = new JTextField("");
	private final JPanel jPanelSaveDxf2D = new JPanel();
	/** 断面のDXF(3D)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveDxf3D = new JTextField("");
	private final JPanel jPanelSaveDxf3D = new JPanel();
	/** 断面のSIM出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveSim = new JTextField("");
	private final JPanel jPanelSaveSim = new JPanel();
	/** 断面のKML出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveKml = new JTextField("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToSection2Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToSection2Dialog");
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
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));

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
		jPanelOpenShp.setBorder(new TitledBorder(null, "断面取得線のシェープ(ポリライン)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jButtonOpenShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelFieldNameOpen.setBorder(new TitledBorder(null, "断面取得線の名前のフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameOpen);
		jPanelFieldNameOpen.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameOpen.add(jTextFieldFieldNameOpen, BorderLayout.CENTER);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelGroupPolylineOrderDefault.setBorder(new TitledBorder(null, "ポリラインの向き", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupPolylineOrderDefault);
		jPanelGroupPolylineOrderDefault.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderDefault);
		jPanelGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderDefault);
		jRadioButtonPolylineOrderDefault.setSelected(true);
		buttonGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderUpward);
		jPanelGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderUpward);
		buttonGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderDownward);
		jPanelGroupPolylineOrderDefault.add(jRadioButtonPolylineOrderDownward);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "断面のCSV出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveDxf2D.setBorder(new TitledBorder(null, "断面のDXF(2D)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf2D);
		jPanelSaveDxf2D.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf2D.add(jTextFieldSaveDxf2D, BorderLayout.CENTER);
		jPanelSaveDxf3D.setBorder(new TitledBorder(null, "断面のDXF(3D)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf3D);
		jPanelSaveDxf3D.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf3D.add(jTextFieldSaveDxf3D, BorderLayout.CENTER);
		jPanelSaveSim.setBorder(new TitledBorder(null, "断面のSIM出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveSim);
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "断面のKML出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonPolylineOrderDefault, "jRadioButtonPolylineOrderDefault", isRead);
		dialogInit.updateIni(jRadioButtonPolylineOrderUpward, "jRadioButtonPolylineOrderUpward", isRead);
		dialogInit.updateIni(jRadioButtonPolylineOrderDownward, "jRadioButtonPolylineOrderDownward", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf2D, "jTextFieldSaveDxf2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf3D, "jTextFieldSaveDxf3D", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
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

	/** 断面取得線のシェープ(ポリライン)の入力フォルダ */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/** 断面取得線の名前のフィールド名 */
	String getFieldNameOpen() {
		return jTextFieldFieldNameOpen.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** ファイルに記録されている順 */
	boolean isPolylineOrderDefault() {
		return jRadioButtonPolylineOrderDefault.isSelected();
	}

	/** 低いほうから高い方の順 */
	boolean isPolylineOrderUpward() {
		return jRadioButtonPolylineOrderUpward.isSelected();
	}

	/** 高いほうから低い方の順 */
	boolean isPolylineOrderDownward() {
		return jRadioButtonPolylineOrderDownward.isSelected();
	}

	/** 断面のCSV出力フォルダ（空なら出力しない） */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** 断面のDXF(2D)出力フォルダ（空なら出力しない） */
	String getSaveDxf2D() {
		return jTextFieldSaveDxf2D.getText();
	}

	/** 断面のDXF(3D)出力フォルダ（空なら出力しない） */
	String getSaveDxf3D() {
		return jTextFieldSaveDxf3D.getText();
	}

	/** 断面のSIM出力フォルダ（空なら出力しない） */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/** 断面のKML出力フォルダ（空なら出力しない） */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "断面取得線のシェープ(ポリライン)の入力フォルダ", jTextFieldOpenShp)) {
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
