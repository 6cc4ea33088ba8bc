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
 * TIFF(標高)とTIFF(標高)の標高差 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevAltitudeDifference0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolderBas = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileBas = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderBas = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderBas = new ButtonGroup();
	/** 基準のTIFF(標高)（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTifBas = new JTextField();
	private final JButton jButtonOpenTifBas = new JButton("選択...");
	private final JPanel jPanelOpenTifBas = new JPanel();
	private final JPanel jPanelFileOrFolderRef = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileRef = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderRef = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderRef = new ButtonGroup();
	/** 参照のTIFF(標高)（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTifRef = new JTextField();
	private final JButton jButtonOpenTifRef = new JButton("選択...");
	private final JPanel jPanelOpenTifRef = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** 範囲指定のファイル（TIN, DXF, SHPなど） */
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("範囲を指定する");
	private final JPanel jPanelFileOrFolderSave = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileSave = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderSave = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderSave = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割(1000mX750m)");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	/** 標高差のTIFF(標高)出力（空なら出力しない） */
	private final JTextField jTextFieldSaveTifDif = new JTextField("");
	private final JPanel jPanelSaveTifDif = new JPanel();
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
	/** 標高差のCSV出力（空なら出力しない） */
	private final JTextField jTextFieldSaveCsvDif = new JTextField("");
	private final JPanel jPanelSaveCsvDif = new JPanel();
	/** 標高差のシェープ(ポリゴン)出力（空なら出力しない） */
	private final JTextField jTextFieldSaveShpPolygon = new JTextField("");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	/** フィールド名 X */
	private final JTextField jTextFieldFieldNameX0 = new JTextField("X");
	private final JPanel jPanelFieldNameX0 = new JPanel();
	/** フィールド名 Y */
	private final JTextField jTextFieldFieldNameY0 = new JTextField("Y");
	private final JPanel jPanelFieldNameY0 = new JPanel();
	/** フィールド名 基準の標高 */
	private final JTextField jTextFieldFieldNameZ0 = new JTextField("Z_BAS");
	private final JPanel jPanelFieldNameZ0 = new JPanel();
	/** フィールド名 参照の標高 */
	private final JTextField jTextFieldFieldNameZ1 = new JTextField("Z_REF");
	private final JPanel jPanelFieldNameZ1 = new JPanel();
	/** フィールド名 標高差 */
	private final JTextField jTextFieldFieldNameZ2 = new JTextField("Z_DIF");
	private final JPanel jPanelFieldNameZ2 = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevAltitudeDifference0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevAltitudeDifference0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));

		jPanelFileOrFolderBas.setBorder(new TitledBorder(null, "基準のTIFF(標高)のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolderBas);
		jPanelFileOrFolderBas.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFileBas);
		jPanelFileOrFolderBas.add(jRadioButtonFileOrFolderFileBas);
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFolderBas);
		jPanelFileOrFolderBas.add(jRadioButtonFileOrFolderFolderBas);
		jRadioButtonFileOrFolderFolderBas.setSelected(true);
		jPanelOpenTifBas.setBorder(new TitledBorder(null, "基準のTIFF(標高)（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifBas);
		jPanelOpenTifBas.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifBas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileBas.isSelected(), jTextFieldOpenTifBas, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifBas.add(jTextFieldOpenTifBas, BorderLayout.CENTER);
		jPanelOpenTifBas.add(jButtonOpenTifBas, BorderLayout.EAST);
		jPanelFileOrFolderRef.setBorder(new TitledBorder(null, "参照のTIFF(標高)のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolderRef);
		jPanelFileOrFolderRef.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderRef.add(jRadioButtonFileOrFolderFileRef);
		jPanelFileOrFolderRef.add(jRadioButtonFileOrFolderFileRef);
		buttonGroupFileOrFolderRef.add(jRadioButtonFileOrFolderFolderRef);
		jPanelFileOrFolderRef.add(jRadioButtonFileOrFolderFolderRef);
		jRadioButtonFileOrFolderFolderRef.setSelected(true);
		jPanelOpenTifRef.setBorder(new TitledBorder(null, "参照のTIFF(標高)（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifRef);
		jPanelOpenTifRef.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifRef.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileRef.isSelected(), jTextFieldOpenTifRef, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifRef.add(jTextFieldOpenTifRef, BorderLayout.CENTER);
		jPanelOpenTifRef.add(jButtonOpenTifRef, BorderLayout.EAST);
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
		jPanelFileOrFolderSave.setBorder(new TitledBorder(null, "保存のファイル指定あるいはフォルダ（図郭別）指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolderSave);
		jPanelFileOrFolderSave.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		jPanelFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jPanelFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jRadioButtonFileOrFolderFileSave.setSelected(true);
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
		jPanelSaveTifDif.setBorder(new TitledBorder(null, "標高差のTIFF(標高)出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTifDif);
		jPanelSaveTifDif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifDif.add(jTextFieldSaveTifDif, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxSaveWorldFile);
		jPanelSaveCsvDif.setBorder(new TitledBorder(null, "標高差のCSV出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsvDif);
		jPanelSaveCsvDif.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvDif.add(jTextFieldSaveCsvDif, BorderLayout.CENTER);
		jPanelSaveShpPolygon.setBorder(new TitledBorder(null, "標高差のシェープ(ポリゴン)出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelFieldNameX0.setBorder(new TitledBorder(null, "フィールド名 X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameX0);
		jPanelFieldNameX0.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameX0.add(jTextFieldFieldNameX0, BorderLayout.CENTER);
		jPanelFieldNameY0.setBorder(new TitledBorder(null, "フィールド名 Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameY0);
		jPanelFieldNameY0.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameY0.add(jTextFieldFieldNameY0, BorderLayout.CENTER);
		jPanelFieldNameZ0.setBorder(new TitledBorder(null, "フィールド名 基準の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameZ0);
		jPanelFieldNameZ0.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameZ0.add(jTextFieldFieldNameZ0, BorderLayout.CENTER);
		jPanelFieldNameZ1.setBorder(new TitledBorder(null, "フィールド名 参照の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameZ1);
		jPanelFieldNameZ1.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameZ1.add(jTextFieldFieldNameZ1, BorderLayout.CENTER);
		jPanelFieldNameZ2.setBorder(new TitledBorder(null, "フィールド名 標高差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameZ2);
		jPanelFieldNameZ2.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameZ2.add(jTextFieldFieldNameZ2, BorderLayout.CENTER);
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
		dialogInit.updateIni(jRadioButtonFileOrFolderFileBas, "jRadioButtonFileOrFolderFileBas", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderBas, "jRadioButtonFileOrFolderFolderBas", isRead);
		dialogInit.updateIni(jTextFieldOpenTifBas, "jTextFieldOpenTifBas", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileRef, "jRadioButtonFileOrFolderFileRef", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderRef, "jRadioButtonFileOrFolderFolderRef", isRead);
		dialogInit.updateIni(jTextFieldOpenTifRef, "jTextFieldOpenTifRef", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileSave, "jRadioButtonFileOrFolderFileSave", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderSave, "jRadioButtonFileOrFolderFolderSave", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jTextFieldSaveTifDif, "jTextFieldSaveTifDif", isRead);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvDif, "jTextFieldSaveCsvDif", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldFieldNameX0, "jTextFieldFieldNameX0", isRead);
		dialogInit.updateIni(jTextFieldFieldNameY0, "jTextFieldFieldNameY0", isRead);
		dialogInit.updateIni(jTextFieldFieldNameZ0, "jTextFieldFieldNameZ0", isRead);
		dialogInit.updateIni(jTextFieldFieldNameZ1, "jTextFieldFieldNameZ1", isRead);
		dialogInit.updateIni(jTextFieldFieldNameZ2, "jTextFieldFieldNameZ2", isRead);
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
	boolean isFileOrFolderFileBas() {
		return jRadioButtonFileOrFolderFileBas.isSelected();
	}

	/** 基準のTIFF(標高)（ファイルまたはフォルダ） */
	String getOpenTifBas() {
		return jTextFieldOpenTifBas.getText();
	}

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFileRef() {
		return jRadioButtonFileOrFolderFileRef.isSelected();
	}

	/** 参照のTIFF(標高)（ファイルまたはフォルダ） */
	String getOpenTifRef() {
		return jTextFieldOpenTifRef.getText();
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

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFileSave() {
		return jRadioButtonFileOrFolderFileSave.isSelected();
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
		ErrorLog.println("TIFFElevAltitudeDifference0Dialog::getMapLevel unknown");
		return 2500;
	}

	/** 2500の4分割か */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/** 標高差のTIFF(標高)出力（空なら出力しない） */
	String getSaveTifDif() {
		return jTextFieldSaveTifDif.getText();
	}

	/** ワールドファイル(.tfw)も保存する */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/** 標高差のCSV出力（空なら出力しない） */
	String getSaveCsvDif() {
		return jTextFieldSaveCsvDif.getText();
	}

	/** 標高差のシェープ(ポリゴン)出力（空なら出力しない） */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/** フィールド名 X */
	String getFieldNameX0() {
		return jTextFieldFieldNameX0.getText();
	}

	/** フィールド名 Y */
	String getFieldNameY0() {
		return jTextFieldFieldNameY0.getText();
	}

	/** フィールド名 基準の標高 */
	String getFieldNameZ0() {
		return jTextFieldFieldNameZ0.getText();
	}

	/** フィールド名 参照の標高 */
	String getFieldNameZ1() {
		return jTextFieldFieldNameZ1.getText();
	}

	/** フィールド名 標高差 */
	String getFieldNameZ2() {
		return jTextFieldFieldNameZ2.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "基準のTIFF(標高)（ファイルまたはフォルダ）", jTextFieldOpenTifBas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照のTIFF(標高)（ファイルまたはフォルダ）", jTextFieldOpenTifRef)) {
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
