package ixdefen.main.jpg;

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
import javax.swing.JOptionPane;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 斜め写真から簡易オルソ作成 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGExifToJpg0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** JPEG(斜め写真)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	/** カメラの角度のCSVファイル（空ならEXIFの向き） */
	private final JTextField jTextFieldOpenCsvAngle = new JTextField("");
	private final JPanel jPanelOpenCsvAngle = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** カメラの位置から地物までの水平距離（メートル） */
	private final JTextField jTextFieldSearchDistance = new JTextField("1000");
	private final JPanel jPanelSearchDistance = new JPanel();
	/** サンプリング（ドット） */
	private final JTextField jTextFieldSamplingPitch = new JTextField("10");
	private final JPanel jPanelSamplingPitch = new JPanel();
	/** 俯角（小） */
	private final JTextField jTextFieldAngleOfDepressionMin = new JTextField("10");
	private final JPanel jPanelAngleOfDepressionMin = new JPanel();
	/** 俯角（大） */
	private final JTextField jTextFieldAngleOfDepressionMax = new JTextField("80");
	private final JPanel jPanelAngleOfDepressionMax = new JPanel();
	/** 平坦な地形の標高値（メートル） */
	private final JTextField jTextFieldTerrainElevation = new JTextField("0.0");
	private final JPanel jPanelTerrainElevation = new JPanel();
	/** 簡易オルソの1ドットの幅と高さ（メートル） */
	private final JTextField jTextFieldGridSize = new JTextField("1.0");
	private final JPanel jPanelGridSize = new JPanel();
	/** 簡易オルソ(PNG)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePng = new JTextField("");
	private final JPanel jPanelSavePng = new JPanel();
	/** KML出力フォルダ */
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("KMLを保存する");
	/** LAS出力フォルダ */
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JCheckBox jCheckBoxSaveLas = new JCheckBox("LASを保存する");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGExifToJpg0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("JPGExifToJpg0Dialog");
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

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "JPEGの入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenJpg.setBorder(new TitledBorder(null, "JPEG(斜め写真)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenJpg);
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jButtonOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenJpg, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelOpenCsvAngle.setBorder(new TitledBorder(null, "カメラの角度のCSVファイル（空ならEXIFの向き）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenCsvAngle);
		jPanelOpenCsvAngle.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvAngle.add(jTextFieldOpenCsvAngle, BorderLayout.CENTER);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSearchDistance.setBorder(new TitledBorder(null, "カメラの位置から地物までの水平距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSearchDistance);
		jPanelSearchDistance.setLayout(new BorderLayout(0, 0));
		jPanelSearchDistance.add(jTextFieldSearchDistance, BorderLayout.CENTER);
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング（ドット）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jPanelAngleOfDepressionMin.setBorder(new TitledBorder(null, "俯角（小）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAngleOfDepressionMin);
		jPanelAngleOfDepressionMin.setLayout(new BorderLayout(0, 0));
		jPanelAngleOfDepressionMin.add(jTextFieldAngleOfDepressionMin, BorderLayout.CENTER);
		jPanelAngleOfDepressionMax.setBorder(new TitledBorder(null, "俯角（大）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAngleOfDepressionMax);
		jPanelAngleOfDepressionMax.setLayout(new BorderLayout(0, 0));
		jPanelAngleOfDepressionMax.add(jTextFieldAngleOfDepressionMax, BorderLayout.CENTER);
		jPanelTerrainElevation.setBorder(new TitledBorder(null, "平坦な地形の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTerrainElevation);
		jPanelTerrainElevation.setLayout(new BorderLayout(0, 0));
		jPanelTerrainElevation.add(jTextFieldTerrainElevation, BorderLayout.CENTER);
		jPanelGridSize.setBorder(new TitledBorder(null, "簡易オルソの1ドットの幅と高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGridSize);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jPanelSavePng.setBorder(new TitledBorder(null, "簡易オルソ(PNG)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelSaveLas.setBorder(new TitledBorder(null, "LAS出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveLas);
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLas.add(jCheckBoxSaveLas, BorderLayout.WEST);
		jButtonSaveLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvAngle, "jTextFieldOpenCsvAngle", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSearchDistance, "jTextFieldSearchDistance", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldAngleOfDepressionMin, "jTextFieldAngleOfDepressionMin", isRead);
		dialogInit.updateIni(jTextFieldAngleOfDepressionMax, "jTextFieldAngleOfDepressionMax", isRead);
		dialogInit.updateIni(jTextFieldTerrainElevation, "jTextFieldTerrainElevation", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jCheckBoxSaveLas, "jCheckBoxSaveLas", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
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
		jTextFieldSaveKml.setEnabled(jCheckBoxSaveKml.isSelected());
		jButtonSaveKml.setEnabled(jCheckBoxSaveKml.isSelected());
		jTextFieldSaveLas.setEnabled(jCheckBoxSaveLas.isSelected());
		jButtonSaveLas.setEnabled(jCheckBoxSaveLas.isSelected());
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

	/** JPEG(斜め写真)の入力（ファイルまたはフォルダ） */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/** カメラの角度のCSVファイル（空ならEXIFの向き） */
	String getOpenCsvAngle() {
		return jTextFieldOpenCsvAngle.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** カメラの位置から地物までの水平距離（メートル） */
	double getSearchDistance() {
		return StringUtil.parseDouble(jTextFieldSearchDistance.getText().trim());
	}

	/** サンプリング（ドット） */
	int getSamplingPitch() {
		return StringUtil.parseInt(jTextFieldSamplingPitch.getText().trim());
	}

	/** 平坦な地形の標高値（メートル） */
	double getTerrainElevation() {
		return StringUtil.parseDouble(jTextFieldTerrainElevation.getText().trim());
	}

	/** 簡易オルソの1ドットの幅と高さ（メートル） */
	double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText().trim());
	}

	/** 簡易オルソ(PNG)出力フォルダ（空なら出力しない） */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/** KMLを保存するか */
	boolean isSaveKml() {
		return jCheckBoxSaveKml.isSelected();
	}

	/** KML出力フォルダ */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** LASを保存するか */
	boolean isSaveLas() {
		return jCheckBoxSaveLas.isSelected();
	}

	/** LAS出力フォルダ */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/** 俯角（小）。数値でない、または 0～90 度の外なら報告して -1 */
	double getAngleOfDepressionMin(Reportable reportable) {
		return parseAngle(jTextFieldAngleOfDepressionMin, "俯角（小）", reportable);
	}

	/** 俯角（大）。数値でない、または 0～90 度の外なら報告して -1 */
	double getAngleOfDepressionMax(Reportable reportable) {
		return parseAngle(jTextFieldAngleOfDepressionMax, "俯角（大）", reportable);
	}

	private static double parseAngle(JTextField jTextField, String itemName, Reportable reportable) {
		String text = jTextField.getText().trim();
		if (!StringUtil.isNumber(text)) {
			reportable.report(4, itemName + "「" + text + "」が数値ではありません");
			return -1.0;
		}
		double angle = StringUtil.parseDouble(text);
		if (angle < 0.0 || 90.0 < angle) {
			reportable.report(4, itemName + " " + angle + " は 0 から 90 度にして下さい");
			return -1.0;
		}
		return angle;
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "JPEG(斜め写真)の入力（ファイルまたはフォルダ）", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "カメラの位置から地物までの水平距離（メートル）", jTextFieldSearchDistance)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "サンプリング（ドット）", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!checkNumber("俯角（小）", jTextFieldAngleOfDepressionMin)) {
			return false;
		}
		if (!checkNumber("俯角（大）", jTextFieldAngleOfDepressionMax)) {
			return false;
		}
		if (!checkNumber("平坦な地形の標高値（メートル）", jTextFieldTerrainElevation)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "簡易オルソの1ドットの幅と高さ（メートル）", jTextFieldGridSize)) {
			return false;
		}
		if (jCheckBoxSaveKml.isSelected() && !SwingUtil.checkString(menuName, "KML出力フォルダ", jTextFieldSaveKml)) {
			return false;
		}
		if (jCheckBoxSaveLas.isSelected() && !SwingUtil.checkString(menuName, "LAS出力フォルダ", jTextFieldSaveLas)) {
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
