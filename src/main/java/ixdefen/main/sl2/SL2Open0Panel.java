package ixdefen.main.sl2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * SL2(.sl2) を開いて点群を表示するフォーム（ファイル選択の横のパネル）。
 * 水深の扱い、間引き、範囲、点の色（単色か標高による色分け）を指定する。
 */
public class SL2Open0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String classNameAction;
	private final JFileChooser jFileChooser;
	private final AppMediator appMediator;
	/** SL2 の項目（座標系の変換、水深）を出すか */
	private final boolean isSl2;

	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JCheckBox jCheckBoxIgnore000 = new JCheckBox("水深 0.0 の点を除く");
	private final JRadioButton jRadioButtonWaterDepthToElevaion = new JRadioButton("水深を負の標高にする", true);
	private final JRadioButton jRadioButtonWaterDepthIsDepth = new JRadioButton("水面の標高から水深を引く");
	private final JTextField jTextFieldElevationOfWaterSurface = new JTextField("0.0");
	private final JTextField jTextFieldSamplingPitch = new JTextField("1");
	private final JCheckBox jCheckBoxRectangleRegion = new JCheckBox("参照点を中心とする正方形の中だけ（一辺）");
	private final JTextField jTextFieldRectangleRegion = new JTextField("100.0");
	private final JTextField jTextFieldPointSize = new JTextField("2");
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("単色", true);
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("標高で色分け（全ての点の範囲）");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("標高で色分け（指定の範囲）");
	private final JTextField jTextFieldPointColor = new JTextField();
	private final JTextField jTextFieldHueMinZ = new JTextField("0.0");
	private final JTextField jTextFieldHueMaxZ = new JTextField("100.0");
	private final JTextField jTextFieldNnumberOfAltitudeTints = new JTextField("10");

	/**
	 * @param title タイトル（メニュー名）
	 * @param classNameAction アクションのクラス名
	 * @param iniFile パラメータファイル (null ならば標準のファイル)
	 * @param jFileChooser ファイルチューザ
	 * @param appMediator アプリケーションの仲介者
	 */
	public SL2Open0Panel(String title, String classNameAction, File iniFile, JFileChooser jFileChooser,
			AppMediator appMediator) {
		this(title, classNameAction, iniFile, jFileChooser, appMediator, true);
	}

	/**
	 * @param isSl2 SL2 の項目（座標系の変換、水深）を出すとき true
	 */
	protected SL2Open0Panel(String title, String classNameAction, File iniFile, JFileChooser jFileChooser,
			AppMediator appMediator, boolean isSl2) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		this.isSl2 = isSl2;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jTextFieldPointColor.setBackground(Color.WHITE);
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelMain = new JPanel(new BorderLayout());
		JPanel jPanelCenter = new JPanel(new GridLayout(isSl2 ? 7 : 4, 1, 0, 0));
		if (isSl2) {
			jPanelCenter.add(jCheckBoxTransformToXy);
			jPanelCenter.add(jComboBoxCoordSystemNumber);
			jPanelCenter.add(jCheckBoxIgnore000);
			JPanel panelDepth = new JPanel(new GridLayout(1, 3, 0, 0));
			ButtonGroup groupDepth = new ButtonGroup();
			groupDepth.add(jRadioButtonWaterDepthToElevaion);
			groupDepth.add(jRadioButtonWaterDepthIsDepth);
			panelDepth.add(jRadioButtonWaterDepthToElevaion);
			panelDepth.add(jRadioButtonWaterDepthIsDepth);
			panelDepth.add(jTextFieldElevationOfWaterSurface);
			jPanelCenter.add(panelDepth);
		}
		jPanelCenter.add(titled("サンプリング（1 / n）", jTextFieldSamplingPitch));
		JPanel panelRect = new JPanel(new GridLayout(1, 2, 0, 0));
		panelRect.add(jCheckBoxRectangleRegion);
		panelRect.add(jTextFieldRectangleRegion);
		jPanelCenter.add(panelRect);
		jPanelCenter.add(titled("点の大きさ", jTextFieldPointSize));
		JPanel panelColor = new JPanel(new GridLayout(3, 2, 0, 0));
		panelColor.setBorder(new TitledBorder(null, "点の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		ButtonGroup groupColor = new ButtonGroup();
		groupColor.add(jRadioButtonPointColorSingle);
		groupColor.add(jRadioButtonPointColorHue0);
		groupColor.add(jRadioButtonPointColorHue1);
		panelColor.add(jRadioButtonPointColorSingle);
		JButton jButtonColor = new JButton("色...");
		jButtonColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = javax.swing.JColorChooser.showDialog(SL2Open0Panel.this, title,
						jTextFieldPointColor.getBackground());
				if (color != null) {
					jTextFieldPointColor.setBackground(color);
				}
			}
		});
		JPanel panelSingle = new JPanel(new BorderLayout());
		panelSingle.add(jTextFieldPointColor, BorderLayout.CENTER);
		panelSingle.add(jButtonColor, BorderLayout.EAST);
		panelColor.add(panelSingle);
		panelColor.add(jRadioButtonPointColorHue0);
		panelColor.add(titled("色の数", jTextFieldNnumberOfAltitudeTints));
		panelColor.add(jRadioButtonPointColorHue1);
		JPanel panelHue = new JPanel(new GridLayout(1, 2, 0, 0));
		panelHue.add(titled("最低", jTextFieldHueMinZ));
		panelHue.add(titled("最高", jTextFieldHueMaxZ));
		panelColor.add(panelHue);
		jTextFieldPointColor.setEditable(false);

		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		for (javax.swing.AbstractButton button : new javax.swing.AbstractButton[] { jCheckBoxTransformToXy,
				jRadioButtonWaterDepthToElevaion, jRadioButtonWaterDepthIsDepth, jCheckBoxRectangleRegion,
				jRadioButtonPointColorSingle, jRadioButtonPointColorHue0, jRadioButtonPointColorHue1 }) {
			button.addActionListener(enabler);
		}

		JPanel jPanelSouth = new JPanel();
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileSave(title, SL2Open0Panel.this);
				if (file != null) {
					updateIni(false, file);
				}
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = DialogInit.getFileOpen(title, SL2Open0Panel.this);
				if (file != null) {
					updateIni(true, file);
				}
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(SL2Open0Panel.this.getClass().getSimpleName());
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(panelColor, BorderLayout.SOUTH);
		add(jPanelMain);
		add(jPanelSouth);
	}

	private static JPanel titled(String title, JTextField jTextField) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jTextField, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * ini ファイルとパネルの値を読み書きする（ファイルチューザの選択したファイルも）
	 * @param isRead 読み込みか
	 * @param file ini ファイル (null ならば標準のファイル)
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", isRead);
		dialogInit.updateIni(jRadioButtonWaterDepthToElevaion, "jRadioButtonWaterDepthToElevaion", isRead);
		dialogInit.updateIni(jRadioButtonWaterDepthIsDepth, "jRadioButtonWaterDepthIsDepth", isRead);
		dialogInit.updateIni(jTextFieldElevationOfWaterSurface, "jTextFieldElevationOfWaterSurface", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxRectangleRegion, "jCheckBoxRectangleRegion", isRead);
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleRegion", isRead);
		dialogInit.updateIni(jTextFieldPointSize, "jTextFieldPointSize", isRead);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jTextFieldNnumberOfAltitudeTints, "jTextFieldNnumberOfAltitudeTints", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/** 部品の有効無効を設定する */
	public void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformToXy.isSelected());
		jTextFieldElevationOfWaterSurface.setEnabled(jRadioButtonWaterDepthIsDepth.isSelected());
		jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangleRegion.isSelected());
		jTextFieldNnumberOfAltitudeTints.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
	}

	/** プロパティーの設定を初期化する */
	public void initialize() {
		updateEnabled();
	}

	/**
	 * 入力を確かめる
	 * @param menuName メニュー名 (警告の題)
	 * @param appMediator アプリケーションの仲介者
	 * @return 正しければ true
	 */
	public boolean checkValid(String menuName, AppMediator appMediator) {
		if (getSamplingPitch() < 1) {
			appMediator.showWarningDialog(menuName, "サンプリングは1以上の整数にしてください");
			return false;
		}
		if (getPointSize() < 1) {
			appMediator.showWarningDialog(menuName, "点の大きさは1以上の整数にしてください");
			return false;
		}
		if (isPointColorHue1() && (getHueMinZ() >= getHueMaxZ() || getNnumberOfAltitudeTints() < 1)) {
			appMediator.showWarningDialog(menuName, "色分けの標高の範囲か色の数が正しくありません");
			return false;
		}
		return true;
	}

	private static double toDouble(JTextField jTextField) {
		String text = jTextField.getText().trim();
		return StringUtil.isNumberExponent(text) ? StringUtil.parseDouble(text) : 0.0;
	}

	private static int toInt(JTextField jTextField) {
		String text = jTextField.getText().trim();
		return StringUtil.isIntegerNumber(text) ? StringUtil.parseInt(text) : 0;
	}

	public boolean isTransformToXy() {
		return isSl2 && jCheckBoxTransformToXy.isSelected();
	}

	/** 平面直角座標系の系番号 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	public boolean isIgnore000() {
		return jCheckBoxIgnore000.isSelected();
	}

	public boolean isWaterDepthToElevaion() {
		return jRadioButtonWaterDepthToElevaion.isSelected();
	}

	public boolean isWaterDepthIsDepth() {
		return jRadioButtonWaterDepthIsDepth.isSelected();
	}

	public double getElevationOfWaterSurface() {
		return toDouble(jTextFieldElevationOfWaterSurface);
	}

	/** サンプリング（n 点に1点） */
	public int getSamplingPitch() {
		return toInt(jTextFieldSamplingPitch);
	}

	public boolean isRectangleRegion() {
		return jCheckBoxRectangleRegion.isSelected();
	}

	/** 参照点を中心とする正方形の一辺 */
	public double getRectangleRegion() {
		return toDouble(jTextFieldRectangleRegion);
	}

	public int getPointSize() {
		return toInt(jTextFieldPointSize);
	}

	public boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	public boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	public boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	/** 単色の点の色 */
	public Color getPointColor() {
		return jTextFieldPointColor.getBackground();
	}

	public double getHueMinZ() {
		return toDouble(jTextFieldHueMinZ);
	}

	public double getHueMaxZ() {
		return toDouble(jTextFieldHueMaxZ);
	}

	/** 色分けの色の数 */
	public int getNnumberOfAltitudeTints() {
		return toInt(jTextFieldNnumberOfAltitudeTints);
	}
}
