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
 * TIFF(標高)から落石 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevFallenRocks0Dialog extends JDialog {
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
	/** 計算範囲のファイル（TIN, DXF, SHPなど） */
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("範囲を指定する");
	private final JComboBox jComboBoxMexicanHatExpand = new JComboBox(new String[] { "7x7", "9x9", "11x11", "13x13", "15x15", "17x17", "19x19", "21x21", "23x23", "25x25" });
	private final JPanel jPanelMexicanHatExpand = new JPanel();
	/** 段彩するメキシカンハットの最低値 */
	private final JTextField jTextFieldPsiTintsMin = new JTextField("-1.0");
	private final JPanel jPanelPsiTintsMin = new JPanel();
	/** 段彩するメキシカンハットの最高値 */
	private final JTextField jTextFieldPsiTintsMax = new JTextField("1.0");
	private final JPanel jPanelPsiTintsMax = new JPanel();
	private final JPanel jPanelGroupTintsColorHue = new JPanel();
	private final ButtonGroup buttonGroupTintsColorHue = new ButtonGroup();
	private final JRadioButton jRadioButtonTintsColorHue = new JRadioButton("色相");
	private final JRadioButton jRadioButtonTintsColorWavelet = new JRadioButton("ウェーブレット");
	/** 等高線の間隔 */
	private final JTextField jTextFieldContourStep = new JTextField("0.1");
	private final JPanel jPanelContourStep = new JPanel();
	private final JComboBox jComboBoxImageFileExtension = new JComboBox(new String[] { "png", "jpg", "bmp", "gif", "tif" });
	private final JPanel jPanelImageFileExtension = new JPanel();
	/** メキシカンハットのTIFF(標高)出力（空なら出力しない） */
	private final JTextField jTextFieldSaveTifMexicanHat = new JTextField("");
	private final JPanel jPanelSaveTifMexicanHat = new JPanel();
	/** 最大傾斜角のTIFF(標高)出力（空なら出力しない） */
	private final JTextField jTextFieldSaveTifMaximumTiltAngle = new JTextField("");
	private final JPanel jPanelSaveTifMaximumTiltAngle = new JPanel();
	/** メキシカンハットの画像出力（空なら出力しない） */
	private final JTextField jTextFieldSavePngMexicanHat = new JTextField("");
	private final JPanel jPanelSavePngMexicanHat = new JPanel();
	/** メキシカンハットと傾斜角の画像出力（空なら出力しない） */
	private final JTextField jTextFieldSavePngHatAngle = new JTextField("");
	private final JPanel jPanelSavePngHatAngle = new JPanel();
	/** メキシカンハットと傾斜角の等高線の画像出力（空なら出力しない） */
	private final JTextField jTextFieldSavePngHatAngleContour = new JTextField("");
	private final JPanel jPanelSavePngHatAngleContour = new JPanel();
	/** メキシカンハットのLAS出力（空なら出力しない） */
	private final JTextField jTextFieldSaveLasMexicanHat = new JTextField("");
	private final JPanel jPanelSaveLasMexicanHat = new JPanel();
	/** メキシカンハットのCSV出力（空なら出力しない） */
	private final JTextField jTextFieldSaveCsvMexicanHat = new JTextField("");
	private final JPanel jPanelSaveCsvMexicanHat = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevFallenRocks0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevFallenRocks0Dialog");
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
		jPanelOpenFile.setBorder(new TitledBorder(null, "計算範囲のファイル（TIN, DXF, SHPなど）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		jPanelMexicanHatExpand.setBorder(new TitledBorder(null, "メキシカンハットの計算範囲（グリッドの範囲）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMexicanHatExpand);
		jComboBoxMexicanHatExpand.setSelectedIndex(2);
		jPanelMexicanHatExpand.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMexicanHatExpand.add(jComboBoxMexicanHatExpand);
		jPanelPsiTintsMin.setBorder(new TitledBorder(null, "段彩するメキシカンハットの最低値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPsiTintsMin);
		jPanelPsiTintsMin.setLayout(new BorderLayout(0, 0));
		jPanelPsiTintsMin.add(jTextFieldPsiTintsMin, BorderLayout.CENTER);
		jPanelPsiTintsMax.setBorder(new TitledBorder(null, "段彩するメキシカンハットの最高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPsiTintsMax);
		jPanelPsiTintsMax.setLayout(new BorderLayout(0, 0));
		jPanelPsiTintsMax.add(jTextFieldPsiTintsMax, BorderLayout.CENTER);
		jPanelGroupTintsColorHue.setBorder(new TitledBorder(null, "段彩の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupTintsColorHue);
		jPanelGroupTintsColorHue.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTintsColorHue.add(jRadioButtonTintsColorHue);
		jPanelGroupTintsColorHue.add(jRadioButtonTintsColorHue);
		jRadioButtonTintsColorHue.setSelected(true);
		buttonGroupTintsColorHue.add(jRadioButtonTintsColorWavelet);
		jPanelGroupTintsColorHue.add(jRadioButtonTintsColorWavelet);
		jPanelContourStep.setBorder(new TitledBorder(null, "等高線の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelContourStep);
		jPanelContourStep.setLayout(new BorderLayout(0, 0));
		jPanelContourStep.add(jTextFieldContourStep, BorderLayout.CENTER);
		jPanelImageFileExtension.setBorder(new TitledBorder(null, "画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelImageFileExtension);
		jComboBoxImageFileExtension.setSelectedIndex(0);
		jPanelImageFileExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelImageFileExtension.add(jComboBoxImageFileExtension);
		jPanelSaveTifMexicanHat.setBorder(new TitledBorder(null, "メキシカンハットのTIFF(標高)出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTifMexicanHat);
		jPanelSaveTifMexicanHat.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifMexicanHat.add(jTextFieldSaveTifMexicanHat, BorderLayout.CENTER);
		jPanelSaveTifMaximumTiltAngle.setBorder(new TitledBorder(null, "最大傾斜角のTIFF(標高)出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTifMaximumTiltAngle);
		jPanelSaveTifMaximumTiltAngle.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifMaximumTiltAngle.add(jTextFieldSaveTifMaximumTiltAngle, BorderLayout.CENTER);
		jPanelSavePngMexicanHat.setBorder(new TitledBorder(null, "メキシカンハットの画像出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngMexicanHat);
		jPanelSavePngMexicanHat.setLayout(new BorderLayout(0, 0));
		jPanelSavePngMexicanHat.add(jTextFieldSavePngMexicanHat, BorderLayout.CENTER);
		jPanelSavePngHatAngle.setBorder(new TitledBorder(null, "メキシカンハットと傾斜角の画像出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngHatAngle);
		jPanelSavePngHatAngle.setLayout(new BorderLayout(0, 0));
		jPanelSavePngHatAngle.add(jTextFieldSavePngHatAngle, BorderLayout.CENTER);
		jPanelSavePngHatAngleContour.setBorder(new TitledBorder(null, "メキシカンハットと傾斜角の等高線の画像出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngHatAngleContour);
		jPanelSavePngHatAngleContour.setLayout(new BorderLayout(0, 0));
		jPanelSavePngHatAngleContour.add(jTextFieldSavePngHatAngleContour, BorderLayout.CENTER);
		jPanelSaveLasMexicanHat.setBorder(new TitledBorder(null, "メキシカンハットのLAS出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveLasMexicanHat);
		jPanelSaveLasMexicanHat.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasMexicanHat.add(jTextFieldSaveLasMexicanHat, BorderLayout.CENTER);
		jPanelSaveCsvMexicanHat.setBorder(new TitledBorder(null, "メキシカンハットのCSV出力（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsvMexicanHat);
		jPanelSaveCsvMexicanHat.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvMexicanHat.add(jTextFieldSaveCsvMexicanHat, BorderLayout.CENTER);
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
		dialogInit.updateIni(jComboBoxMexicanHatExpand, "jComboBoxMexicanHatExpand", null, isRead);
		dialogInit.updateIni(jTextFieldPsiTintsMin, "jTextFieldPsiTintsMin", isRead);
		dialogInit.updateIni(jTextFieldPsiTintsMax, "jTextFieldPsiTintsMax", isRead);
		dialogInit.updateIni(jRadioButtonTintsColorHue, "jRadioButtonTintsColorHue", isRead);
		dialogInit.updateIni(jRadioButtonTintsColorWavelet, "jRadioButtonTintsColorWavelet", isRead);
		dialogInit.updateIni(jTextFieldContourStep, "jTextFieldContourStep", isRead);
		dialogInit.updateIni(jComboBoxImageFileExtension, "jComboBoxImageFileExtension", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTifMexicanHat, "jTextFieldSaveTifMexicanHat", isRead);
		dialogInit.updateIni(jTextFieldSaveTifMaximumTiltAngle, "jTextFieldSaveTifMaximumTiltAngle", isRead);
		dialogInit.updateIni(jTextFieldSavePngMexicanHat, "jTextFieldSavePngMexicanHat", isRead);
		dialogInit.updateIni(jTextFieldSavePngHatAngle, "jTextFieldSavePngHatAngle", isRead);
		dialogInit.updateIni(jTextFieldSavePngHatAngleContour, "jTextFieldSavePngHatAngleContour", isRead);
		dialogInit.updateIni(jTextFieldSaveLasMexicanHat, "jTextFieldSaveLasMexicanHat", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvMexicanHat, "jTextFieldSaveCsvMexicanHat", isRead);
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

	/** 計算範囲のファイル（TIN, DXF, SHPなど） */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/** 段彩するメキシカンハットの最低値 */
	double getPsiTintsMin() {
		return StringUtil.parseDouble(jTextFieldPsiTintsMin.getText().trim());
	}

	/** 段彩するメキシカンハットの最高値 */
	double getPsiTintsMax() {
		return StringUtil.parseDouble(jTextFieldPsiTintsMax.getText().trim());
	}

	/** 色相 */
	boolean isTintsColorHue() {
		return jRadioButtonTintsColorHue.isSelected();
	}

	/** ウェーブレット */
	boolean isTintsColorWavelet() {
		return jRadioButtonTintsColorWavelet.isSelected();
	}

	/** 等高線の間隔 */
	double getContourStep() {
		return StringUtil.parseDouble(jTextFieldContourStep.getText().trim());
	}

	/** 画像ファイルの拡張子 */
	String getImageFileExtension() {
		return (String) jComboBoxImageFileExtension.getSelectedItem();
	}

	/** メキシカンハットのTIFF(標高)出力（空なら出力しない） */
	String getSaveTifMexicanHat() {
		return jTextFieldSaveTifMexicanHat.getText();
	}

	/** 最大傾斜角のTIFF(標高)出力（空なら出力しない） */
	String getSaveTifMaximumTiltAngle() {
		return jTextFieldSaveTifMaximumTiltAngle.getText();
	}

	/** メキシカンハットの画像出力（空なら出力しない） */
	String getSavePngMexicanHat() {
		return jTextFieldSavePngMexicanHat.getText();
	}

	/** メキシカンハットと傾斜角の画像出力（空なら出力しない） */
	String getSavePngHatAngle() {
		return jTextFieldSavePngHatAngle.getText();
	}

	/** メキシカンハットと傾斜角の等高線の画像出力（空なら出力しない） */
	String getSavePngHatAngleContour() {
		return jTextFieldSavePngHatAngleContour.getText();
	}

	/** メキシカンハットのLAS出力（空なら出力しない） */
	String getSaveLasMexicanHat() {
		return jTextFieldSaveLasMexicanHat.getText();
	}

	/** メキシカンハットのCSV出力（空なら出力しない） */
	String getSaveCsvMexicanHat() {
		return jTextFieldSaveCsvMexicanHat.getText();
	}

	/** メキシカンハットの計算範囲。格子の一辺は 2 × 値 + 1（3 は 7x7、12 は 25x25） */
	int getMexicanHatExpand() {
		return jComboBoxMexicanHatExpand.getSelectedIndex() + 3;
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTif)) {
			return false;
		}
		if (jCheckBoxOpenFile.isSelected() && !SwingUtil.checkString(menuName, "計算範囲のファイル（TIN, DXF, SHPなど）", jTextFieldOpenFile)) {
			return false;
		}
		if (!checkNumber("段彩するメキシカンハットの最低値", jTextFieldPsiTintsMin)) {
			return false;
		}
		if (!checkNumber("段彩するメキシカンハットの最高値", jTextFieldPsiTintsMax)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "等高線の間隔", jTextFieldContourStep)) {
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
