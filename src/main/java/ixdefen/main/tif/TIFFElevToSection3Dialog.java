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
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)から横断と比高5m範囲 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToSection3Dialog extends JDialog {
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
	/** 横断面の取得間隔（メートル） */
	private final JTextField jTextFieldCrossSectionPitch = new JTextField("20");
	private final JPanel jPanelCrossSectionPitch = new JPanel();
	/** 横断の取得幅（片側）（メートル） */
	private final JTextField jTextFieldCrossSectionWidth = new JTextField("100");
	private final JPanel jPanelCrossSectionWidth = new JPanel();
	/** 比高（メートル） */
	private final JTextField jTextFieldRelativeElevation = new JTextField("5");
	private final JPanel jPanelRelativeElevation = new JPanel();
	/** 比高の範囲のシェープ(ポリゴン)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShpPolygon = new JTextField("");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	/** 横断のDXF(3D)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveDxf3D = new JTextField("");
	private final JPanel jPanelSaveDxf3D = new JPanel();
	/** 横断のSIM(点)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveSimPoint = new JTextField("");
	private final JPanel jPanelSaveSimPoint = new JPanel();
	/** KML出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveKml = new JTextField("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToSection3Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToSection3Dialog");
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
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));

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
		jPanelCrossSectionPitch.setBorder(new TitledBorder(null, "横断面の取得間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCrossSectionPitch);
		jPanelCrossSectionPitch.setLayout(new BorderLayout(0, 0));
		jPanelCrossSectionPitch.add(jTextFieldCrossSectionPitch, BorderLayout.CENTER);
		jPanelCrossSectionWidth.setBorder(new TitledBorder(null, "横断の取得幅（片側）（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCrossSectionWidth);
		jPanelCrossSectionWidth.setLayout(new BorderLayout(0, 0));
		jPanelCrossSectionWidth.add(jTextFieldCrossSectionWidth, BorderLayout.CENTER);
		jPanelRelativeElevation.setBorder(new TitledBorder(null, "比高（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRelativeElevation);
		jPanelRelativeElevation.setLayout(new BorderLayout(0, 0));
		jPanelRelativeElevation.add(jTextFieldRelativeElevation, BorderLayout.CENTER);
		jPanelSaveShpPolygon.setBorder(new TitledBorder(null, "比高の範囲のシェープ(ポリゴン)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveDxf3D.setBorder(new TitledBorder(null, "横断のDXF(3D)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf3D);
		jPanelSaveDxf3D.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf3D.add(jTextFieldSaveDxf3D, BorderLayout.CENTER);
		jPanelSaveSimPoint.setBorder(new TitledBorder(null, "横断のSIM(点)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveSimPoint);
		jPanelSaveSimPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveSimPoint.add(jTextFieldSaveSimPoint, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		dialogInit.updateIni(jTextFieldCrossSectionPitch, "jTextFieldCrossSectionPitch", isRead);
		dialogInit.updateIni(jTextFieldCrossSectionWidth, "jTextFieldCrossSectionWidth", isRead);
		dialogInit.updateIni(jTextFieldRelativeElevation, "jTextFieldRelativeElevation", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf3D, "jTextFieldSaveDxf3D", isRead);
		dialogInit.updateIni(jTextFieldSaveSimPoint, "jTextFieldSaveSimPoint", isRead);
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

	/** 横断面の取得間隔（メートル） */
	double getCrossSectionPitch() {
		return StringUtil.parseDouble(jTextFieldCrossSectionPitch.getText().trim());
	}

	/** 横断の取得幅（片側）（メートル） */
	double getCrossSectionWidth() {
		return StringUtil.parseDouble(jTextFieldCrossSectionWidth.getText().trim());
	}

	/** 比高（メートル） */
	double getRelativeElevation() {
		return StringUtil.parseDouble(jTextFieldRelativeElevation.getText().trim());
	}

	/** 比高の範囲のシェープ(ポリゴン)出力フォルダ（空なら出力しない） */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/** 横断のDXF(3D)出力フォルダ（空なら出力しない） */
	String getSaveDxf3D() {
		return jTextFieldSaveDxf3D.getText();
	}

	/** 横断のSIM(点)出力フォルダ（空なら出力しない） */
	String getSaveSimPoint() {
		return jTextFieldSaveSimPoint.getText();
	}

	/** KML出力フォルダ（空なら出力しない） */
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
		if (!SwingUtil.checkPositiveDouble(menuName, "横断面の取得間隔（メートル）", jTextFieldCrossSectionPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の取得幅（片側）（メートル）", jTextFieldCrossSectionWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "比高（メートル）", jTextFieldRelativeElevation)) {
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
