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
import javax.swing.JOptionPane;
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
 * TIFF(標高)から土石流3Dモデル のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToDebrisFlow0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelGroupBaseTiffElev = new JPanel();
	private final ButtonGroup buttonGroupBaseTiffElev = new ButtonGroup();
	private final JRadioButton jRadioButtonBaseTiffElev = new JRadioButton("地形のTIFF(標高)");
	private final JRadioButton jRadioButtonBaseHorizontalPlance = new JRadioButton("水平な面");
	/** 地形のTIFF(標高)の入力ファイル */
	private final JTextField jTextFieldOpenTifBase = new JTextField();
	private final JButton jButtonOpenTifBase = new JButton("選択...");
	private final JPanel jPanelOpenTifBase = new JPanel();
	/** 水平な面の標高値（メートル） */
	private final JTextField jTextFieldElevationOfHorizontalPlane = new JTextField("0.0");
	private final JPanel jPanelElevationOfHorizontalPlane = new JPanel();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** 土石流のTIFF(標高)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTifFlow = new JTextField();
	private final JButton jButtonOpenTifFlow = new JButton("選択...");
	private final JPanel jPanelOpenTifFlow = new JPanel();
	/** DXF(3DFACE)出力（ファイルまたはフォルダ、空なら出力しない） */
	private final JTextField jTextFieldSaveDxf3DFace = new JTextField("");
	private final JPanel jPanelSaveDxf3DFace = new JPanel();
	private final JPanel jPanelGroupLayerTypeZero = new JPanel();
	private final ButtonGroup buttonGroupLayerTypeZero = new ButtonGroup();
	private final JRadioButton jRadioButtonLayerTypeZero = new JRadioButton("レイヤ 0");
	private final JRadioButton jRadioButtonLayerTypeThree = new JRadioButton("高さ別のレイヤ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToDebrisFlow0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToDebrisFlow0Dialog");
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

		jPanelGroupBaseTiffElev.setBorder(new TitledBorder(null, "基準の面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupBaseTiffElev);
		jPanelGroupBaseTiffElev.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupBaseTiffElev.add(jRadioButtonBaseTiffElev);
		jPanelGroupBaseTiffElev.add(jRadioButtonBaseTiffElev);
		jRadioButtonBaseTiffElev.setSelected(true);
		buttonGroupBaseTiffElev.add(jRadioButtonBaseHorizontalPlance);
		jPanelGroupBaseTiffElev.add(jRadioButtonBaseHorizontalPlance);
		jPanelOpenTifBase.setBorder(new TitledBorder(null, "地形のTIFF(標高)の入力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifBase);
		jPanelOpenTifBase.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifBase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(true, jTextFieldOpenTifBase, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifBase.add(jTextFieldOpenTifBase, BorderLayout.CENTER);
		jPanelOpenTifBase.add(jButtonOpenTifBase, BorderLayout.EAST);
		jPanelElevationOfHorizontalPlane.setBorder(new TitledBorder(null, "水平な面の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationOfHorizontalPlane);
		jPanelElevationOfHorizontalPlane.setLayout(new BorderLayout(0, 0));
		jPanelElevationOfHorizontalPlane.add(jTextFieldElevationOfHorizontalPlane, BorderLayout.CENTER);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "土石流のTIFF(標高)の入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTifFlow.setBorder(new TitledBorder(null, "土石流のTIFF(標高)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifFlow);
		jPanelOpenTifFlow.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifFlow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTifFlow, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifFlow.add(jTextFieldOpenTifFlow, BorderLayout.CENTER);
		jPanelOpenTifFlow.add(jButtonOpenTifFlow, BorderLayout.EAST);
		jPanelSaveDxf3DFace.setBorder(new TitledBorder(null, "DXF(3DFACE)出力（ファイルまたはフォルダ、空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf3DFace);
		jPanelSaveDxf3DFace.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf3DFace.add(jTextFieldSaveDxf3DFace, BorderLayout.CENTER);
		jPanelGroupLayerTypeZero.setBorder(new TitledBorder(null, "DXFのレイヤ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupLayerTypeZero);
		jPanelGroupLayerTypeZero.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupLayerTypeZero.add(jRadioButtonLayerTypeZero);
		jPanelGroupLayerTypeZero.add(jRadioButtonLayerTypeZero);
		jRadioButtonLayerTypeZero.setSelected(true);
		buttonGroupLayerTypeZero.add(jRadioButtonLayerTypeThree);
		jPanelGroupLayerTypeZero.add(jRadioButtonLayerTypeThree);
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
		dialogInit.updateIni(jRadioButtonBaseTiffElev, "jRadioButtonBaseTiffElev", isRead);
		dialogInit.updateIni(jRadioButtonBaseHorizontalPlance, "jRadioButtonBaseHorizontalPlance", isRead);
		dialogInit.updateIni(jTextFieldOpenTifBase, "jTextFieldOpenTifBase", isRead);
		dialogInit.updateIni(jTextFieldElevationOfHorizontalPlane, "jTextFieldElevationOfHorizontalPlane", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTifFlow, "jTextFieldOpenTifFlow", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf3DFace, "jTextFieldSaveDxf3DFace", isRead);
		dialogInit.updateIni(jRadioButtonLayerTypeZero, "jRadioButtonLayerTypeZero", isRead);
		dialogInit.updateIni(jRadioButtonLayerTypeThree, "jRadioButtonLayerTypeThree", isRead);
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

	/** 地形のTIFF(標高) */
	boolean isBaseTiffElev() {
		return jRadioButtonBaseTiffElev.isSelected();
	}

	/** 水平な面 */
	boolean isBaseHorizontalPlance() {
		return jRadioButtonBaseHorizontalPlance.isSelected();
	}

	/** 地形のTIFF(標高)の入力ファイル */
	String getOpenTifBase() {
		return jTextFieldOpenTifBase.getText();
	}

	/** 水平な面の標高値（メートル） */
	double getElevationOfHorizontalPlane() {
		return StringUtil.parseDouble(jTextFieldElevationOfHorizontalPlane.getText().trim());
	}

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 土石流のTIFF(標高)の入力（ファイルまたはフォルダ） */
	String getOpenTifFlow() {
		return jTextFieldOpenTifFlow.getText();
	}

	/** DXF(3DFACE)出力（ファイルまたはフォルダ、空なら出力しない） */
	String getSaveDxf3DFace() {
		return jTextFieldSaveDxf3DFace.getText();
	}

	/** レイヤ 0 */
	boolean isLayerTypeZero() {
		return jRadioButtonLayerTypeZero.isSelected();
	}

	/** 高さ別のレイヤ */
	boolean isLayerTypeThree() {
		return jRadioButtonLayerTypeThree.isSelected();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (jRadioButtonBaseTiffElev.isSelected() && !SwingUtil.checkString(menuName, "地形のTIFF(標高)の入力ファイル", jTextFieldOpenTifBase)) {
			return false;
		}
		if (!checkNumber("水平な面の標高値（メートル）", jTextFieldElevationOfHorizontalPlane)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "土石流のTIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTifFlow)) {
			return false;
		}
		return true;
	}

	/** 数値か */
	private boolean checkNumber(String itemName, JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, itemName + "が数値ではありません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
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
