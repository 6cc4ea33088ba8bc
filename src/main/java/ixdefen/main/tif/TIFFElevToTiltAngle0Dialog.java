package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.util.ErrorLog;

/**
 * TIFF(標高)から傾斜角(図郭別) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToTiltAngle0Dialog extends JDialog {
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
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** 範囲指定のファイル（TIN, DXF, SHPなど） */
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("範囲を指定する");
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割(1000mX750m)");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	private final JPanel jPanelGroupAngleTypeMost = new JPanel();
	private final ButtonGroup buttonGroupAngleTypeMost = new ButtonGroup();
	private final JRadioButton jRadioButtonAngleTypeMost = new JRadioButton("最大傾斜角");
	private final JRadioButton jRadioButtonAngleType1 = new JRadioButton("傾斜角(隣接4点)");
	private final JRadioButton jRadioButtonAngleType2 = new JRadioButton("傾斜角(隣接8点)");
	/** 傾斜角のTIFF(標高)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveTifMaximumTiltAngle = new JTextField("");
	private final JPanel jPanelSaveTifMaximumTiltAngle = new JPanel();
	private final JComboBox jComboBoxImageFileExtension = new JComboBox(new String[] { "png", "jpg", "bmp", "gif", "tif" });
	private final JPanel jPanelImageFileExtension = new JPanel();
	/** 傾斜角の画像出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePngMaximumTiltAngle = new JTextField("");
	private final JPanel jPanelSavePngMaximumTiltAngle = new JPanel();
	/** 傾斜角のシェープ(ポリゴン)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShpPolygon = new JTextField("");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToTiltAngle0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToTiltAngle0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));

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
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOpenFile.setBorder(new TitledBorder(null, "範囲指定のファイル（TIN, DXF, SHPなど）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル（図郭）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMapLevel);
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelGroupAngleTypeMost.setBorder(new TitledBorder(null, "傾斜角", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupAngleTypeMost);
		jPanelGroupAngleTypeMost.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupAngleTypeMost.add(jRadioButtonAngleTypeMost);
		jPanelGroupAngleTypeMost.add(jRadioButtonAngleTypeMost);
		jRadioButtonAngleTypeMost.setSelected(true);
		buttonGroupAngleTypeMost.add(jRadioButtonAngleType1);
		jPanelGroupAngleTypeMost.add(jRadioButtonAngleType1);
		buttonGroupAngleTypeMost.add(jRadioButtonAngleType2);
		jPanelGroupAngleTypeMost.add(jRadioButtonAngleType2);
		jPanelSaveTifMaximumTiltAngle.setBorder(new TitledBorder(null, "傾斜角のTIFF(標高)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTifMaximumTiltAngle);
		jPanelSaveTifMaximumTiltAngle.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifMaximumTiltAngle.add(jTextFieldSaveTifMaximumTiltAngle, BorderLayout.CENTER);
		jPanelImageFileExtension.setBorder(new TitledBorder(null, "画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelImageFileExtension);
		jComboBoxImageFileExtension.setSelectedIndex(0);
		jPanelImageFileExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelImageFileExtension.add(jComboBoxImageFileExtension);
		jPanelSavePngMaximumTiltAngle.setBorder(new TitledBorder(null, "傾斜角の画像出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngMaximumTiltAngle);
		jPanelSavePngMaximumTiltAngle.setLayout(new BorderLayout(0, 0));
		jPanelSavePngMaximumTiltAngle.add(jTextFieldSavePngMaximumTiltAngle, BorderLayout.CENTER);
		jPanelSaveShpPolygon.setBorder(new TitledBorder(null, "傾斜角のシェープ(ポリゴン)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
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
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jRadioButtonAngleTypeMost, "jRadioButtonAngleTypeMost", isRead);
		dialogInit.updateIni(jRadioButtonAngleType1, "jRadioButtonAngleType1", isRead);
		dialogInit.updateIni(jRadioButtonAngleType2, "jRadioButtonAngleType2", isRead);
		dialogInit.updateIni(jTextFieldSaveTifMaximumTiltAngle, "jTextFieldSaveTifMaximumTiltAngle", isRead);
		dialogInit.updateIni(jComboBoxImageFileExtension, "jComboBoxImageFileExtension", null, isRead);
		dialogInit.updateIni(jTextFieldSavePngMaximumTiltAngle, "jTextFieldSavePngMaximumTiltAngle", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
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
		jTextFieldOpenFile.setEnabled(jCheckBoxOpenFile.isSelected());
		jButtonOpenFile.setEnabled(jCheckBoxOpenFile.isSelected());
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

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 範囲を指定するか */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}

	/** 範囲指定のファイル（TIN, DXF, SHPなど） */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/** 地図情報レベル。2500の4分割も2500 */
	int getMapLevel() {
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected() || jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else if (jRadioButtonMapLevel10000.isSelected()) {
			return 10000;
		}
		ErrorLog.println("TIFFElevToTiltAngle0Dialog::getMapLevel unknown");
		return 2500;
	}

	/** 2500の4分割か */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/** 最大傾斜角 */
	boolean isAngleTypeMost() {
		return jRadioButtonAngleTypeMost.isSelected();
	}

	/** 傾斜角(隣接4点) */
	boolean isAngleType1() {
		return jRadioButtonAngleType1.isSelected();
	}

	/** 傾斜角(隣接8点) */
	boolean isAngleType2() {
		return jRadioButtonAngleType2.isSelected();
	}

	/** 傾斜角のTIFF(標高)出力フォルダ（空なら出力しない） */
	String getSaveTifMaximumTiltAngle() {
		return jTextFieldSaveTifMaximumTiltAngle.getText();
	}

	/** 画像ファイルの拡張子 */
	String getImageFileExtension() {
		return (String) jComboBoxImageFileExtension.getSelectedItem();
	}

	/** 傾斜角の画像出力フォルダ（空なら出力しない） */
	String getSavePngMaximumTiltAngle() {
		return jTextFieldSavePngMaximumTiltAngle.getText();
	}

	/** 傾斜角のシェープ(ポリゴン)出力フォルダ（空なら出力しない） */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTif)) {
			return false;
		}
		if (jCheckBoxOpenFile.isSelected() && !SwingUtil.checkString(menuName, "範囲指定のファイル（TIN, DXF, SHPなど）", jTextFieldOpenFile)) {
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
