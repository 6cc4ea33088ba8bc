package ixdefen.main.gsi.tile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * GSITileElevOpen0Dialog
 */
public class GSITileElevOpen0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("単色");
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（標高タイルのZ値の範囲で色分けする）");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final ButtonGroup buttonGroupCreate = new ButtonGroup();
	private final JRadioButton jRadioButtonCreatePoint = new JRadioButton("点");
	private final JRadioButton jRadioButtonCreateTin = new JRadioButton("TIN");
	private final JRadioButton jRadioButtonCreateContour = new JRadioButton("等高線");
	private final JCheckBox jCheckBoxTriPointSquareFour = new JCheckBox("格子の四角形を4つの三角形にする");
	private final ButtonGroup buttonGroupContourStep = new ButtonGroup();
	private final JRadioButton jRadioButtonContourStepMain001000 = new JRadioButton("5m（主曲線1m）");
	private final JRadioButton jRadioButtonContourStepMain002000 = new JRadioButton("10m（主曲線2m）");
	private final JRadioButton jRadioButtonContourStepMain005000 = new JRadioButton("25m（主曲線5m）");
	private final JRadioButton jRadioButtonContourStepMain010000 = new JRadioButton("50m（主曲線10m）");
	private final JTextField jTextFieldNodeName = new JTextField(10);
	private final JTextField jTextFieldPointColor = new JTextField(6);
	private final JButton jButtonPointColor = new JButton("色...");
	private final JTextField jTextFieldSiteNameFull = new JTextField(10);
	private final JTextField jTextFieldZoomLevel = new JTextField(10);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldRectSize = new JTextField(10);
	private final JTextField jTextFieldPointSize = new JTextField(10);
	private final JTextField jTextFieldHueMinZ = new JTextField(10);
	private final JTextField jTextFieldHueMaxZ = new JTextField(10);
	private final JTextField jTextFieldNnumberOfAltitudeTints = new JTextField(10);
	private final JTextField jTextFieldOffsetMeter = new JTextField(10);
	private final JTextField jTextFieldContourStepMain = new JTextField(10);
	private final JTextField jTextFieldReferencePointX = new JTextField("0.0", 8);
	private final JTextField jTextFieldReferencePointY = new JTextField("0.0", 8);
	private final JTextField jTextFieldReferencePointZ = new JTextField("0.0", 8);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public GSITileElevOpen0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelGroupPointColor = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupPointColor.setBorder(new TitledBorder(null, "点色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupPointColor.add(jRadioButtonPointColorSingle);
		jPanelGroupPointColor.add(jRadioButtonPointColorSingle);
		jRadioButtonPointColorSingle.setSelected(true);
		jRadioButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupPointColor.add(jRadioButtonPointColorHue0);
		jPanelGroupPointColor.add(jRadioButtonPointColorHue0);
		jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupPointColor.add(jRadioButtonPointColorHue1);
		jPanelGroupPointColor.add(jRadioButtonPointColorHue1);
		jRadioButtonPointColorHue1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupCreate = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupCreate.setBorder(new TitledBorder(null, "作成するデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupCreate.add(jRadioButtonCreatePoint);
		jPanelGroupCreate.add(jRadioButtonCreatePoint);
		jRadioButtonCreatePoint.setSelected(true);
		jRadioButtonCreatePoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCreate.add(jRadioButtonCreateTin);
		jPanelGroupCreate.add(jRadioButtonCreateTin);
		jRadioButtonCreateTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCreate.add(jRadioButtonCreateContour);
		jPanelGroupCreate.add(jRadioButtonCreateContour);
		jRadioButtonCreateContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTriPointSquareFour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupContourStep = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupContourStep.setBorder(new TitledBorder(null, "計曲線の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupContourStep.add(jRadioButtonContourStepMain001000);
		jPanelGroupContourStep.add(jRadioButtonContourStepMain001000);
		jRadioButtonContourStepMain001000.setSelected(true);
		jRadioButtonContourStepMain001000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupContourStep.add(jRadioButtonContourStepMain002000);
		jPanelGroupContourStep.add(jRadioButtonContourStepMain002000);
		jRadioButtonContourStepMain002000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupContourStep.add(jRadioButtonContourStepMain005000);
		jPanelGroupContourStep.add(jRadioButtonContourStepMain005000);
		jRadioButtonContourStepMain005000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupContourStep.add(jRadioButtonContourStepMain010000);
		jPanelGroupContourStep.add(jRadioButtonContourStepMain010000);
		jRadioButtonContourStepMain010000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelNodeName = new JPanel(new BorderLayout(0, 0));
		jPanelNodeName.setBorder(new TitledBorder(null, "データの名前", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNodeName.add(jTextFieldNodeName, BorderLayout.CENTER);
		JPanel jPanelColorPointColor = new JPanel(new BorderLayout(0, 0));
		jPanelColorPointColor.setBorder(new TitledBorder(null, "点色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jTextFieldPointColor.setEditable(false);
		jTextFieldPointColor.setBackground(Color.GRAY);
		jButtonPointColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(GSITileElevOpen0Dialog.this, "点色", jTextFieldPointColor.getBackground());
				if (color != null) {
					jTextFieldPointColor.setBackground(color);
				}
			}
		});
		jPanelColorPointColor.add(jTextFieldPointColor, BorderLayout.CENTER);
		jPanelColorPointColor.add(jButtonPointColor, BorderLayout.EAST);
		JPanel jPanelSiteNameFull = new JPanel(new BorderLayout(0, 0));
		jPanelSiteNameFull.setBorder(new TitledBorder(null, "標高タイルのURL（サイトのフォルダまで）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSiteNameFull.add(jTextFieldSiteNameFull, BorderLayout.CENTER);
		JPanel jPanelZoomLevel = new JPanel(new BorderLayout(0, 0));
		jPanelZoomLevel.setBorder(new TitledBorder(null, "ズームレベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelZoomLevel.add(jTextFieldZoomLevel, BorderLayout.CENTER);
		jTextFieldZoomLevel.setText("14");
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelRectSize = new JPanel(new BorderLayout(0, 0));
		jPanelRectSize.setBorder(new TitledBorder(null, "範囲の幅と高さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
		jTextFieldRectSize.setText("1.0");
		JPanel jPanelPointSize = new JPanel(new BorderLayout(0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点のサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jTextFieldPointSize, BorderLayout.CENTER);
		jTextFieldPointSize.setText("3");
		JPanel jPanelHueMinZ = new JPanel(new BorderLayout(0, 0));
		jPanelHueMinZ.setBorder(new TitledBorder(null, "色相最小Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHueMinZ.add(jTextFieldHueMinZ, BorderLayout.CENTER);
		JPanel jPanelHueMaxZ = new JPanel(new BorderLayout(0, 0));
		jPanelHueMaxZ.setBorder(new TitledBorder(null, "色相最大Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHueMaxZ.add(jTextFieldHueMaxZ, BorderLayout.CENTER);
		JPanel jPanelNnumberOfAltitudeTints = new JPanel(new BorderLayout(0, 0));
		jPanelNnumberOfAltitudeTints.setBorder(new TitledBorder(null, "段彩の回数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNnumberOfAltitudeTints.add(jTextFieldNnumberOfAltitudeTints, BorderLayout.CENTER);
		jTextFieldNnumberOfAltitudeTints.setText("10");
		JPanel jPanelOffsetMeter = new JPanel(new BorderLayout(0, 0));
		jPanelOffsetMeter.setBorder(new TitledBorder(null, "表示の標高のオフセット(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOffsetMeter.add(jTextFieldOffsetMeter, BorderLayout.CENTER);
		jTextFieldOffsetMeter.setText("-0.1");
		JPanel jPanelContourStepMain = new JPanel(new BorderLayout(0, 0));
		jPanelContourStepMain.setBorder(new TitledBorder(null, "等高線の主曲線の間隔(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelContourStepMain.add(jTextFieldContourStepMain, BorderLayout.CENTER);
		JPanel jPanelReferencePoint = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelReferencePoint.setBorder(new TitledBorder(null, "基準点(X, Y, Z)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel jPanelReferencePointX = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointX.setBorder(new TitledBorder(null, "X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointX.add(jTextFieldReferencePointX, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointX);
		JPanel jPanelReferencePointY = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointY.setBorder(new TitledBorder(null, "Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointY.add(jTextFieldReferencePointY, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointY);
		JPanel jPanelReferencePointZ = new JPanel(new BorderLayout(0, 0));
		jPanelReferencePointZ.setBorder(new TitledBorder(null, "Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePointZ.add(jTextFieldReferencePointZ, BorderLayout.CENTER);
		jPanelReferencePoint.add(jPanelReferencePointZ);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupPointColor);
		jPanelCenter.add(jPanelGroupCreate);
		jPanelCenter.add(jCheckBoxTriPointSquareFour);
		jPanelCenter.add(jPanelGroupContourStep);
		jPanelCenter.add(jPanelNodeName);
		jPanelCenter.add(jPanelColorPointColor);
		jPanelCenter.add(jPanelSiteNameFull);
		jPanelCenter.add(jPanelZoomLevel);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelRectSize);
		jPanelCenter.add(jPanelPointSize);
		jPanelCenter.add(jPanelHueMinZ);
		jPanelCenter.add(jPanelHueMaxZ);
		jPanelCenter.add(jPanelNnumberOfAltitudeTints);
		jPanelCenter.add(jPanelOffsetMeter);
		jPanelCenter.add(jPanelContourStepMain);
		jPanelCenter.add(jPanelReferencePoint);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("GSITileElevOpen0Dialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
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
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIni(jRadioButtonCreatePoint, "jRadioButtonCreatePoint", isRead);
		dialogInit.updateIni(jRadioButtonCreateTin, "jRadioButtonCreateTin", isRead);
		dialogInit.updateIni(jRadioButtonCreateContour, "jRadioButtonCreateContour", isRead);
		dialogInit.updateIni(jCheckBoxTriPointSquareFour, "jCheckBoxTriPointSquareFour", isRead);
		dialogInit.updateIni(jRadioButtonContourStepMain001000, "jRadioButtonContourStepMain001000", isRead);
		dialogInit.updateIni(jRadioButtonContourStepMain002000, "jRadioButtonContourStepMain002000", isRead);
		dialogInit.updateIni(jRadioButtonContourStepMain005000, "jRadioButtonContourStepMain005000", isRead);
		dialogInit.updateIni(jRadioButtonContourStepMain010000, "jRadioButtonContourStepMain010000", isRead);
		dialogInit.updateIni(jTextFieldNodeName, "jTextFieldNodeName", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", isRead);
		dialogInit.updateIni(jTextFieldSiteNameFull, "jTextFieldSiteNameFull", isRead);
		dialogInit.updateIni(jTextFieldZoomLevel, "jTextFieldZoomLevel", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldRectSize, "jTextFieldRectSize", isRead);
		dialogInit.updateIni(jTextFieldPointSize, "jTextFieldPointSize", isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jTextFieldNnumberOfAltitudeTints, "jTextFieldNnumberOfAltitudeTints", isRead);
		dialogInit.updateIni(jTextFieldOffsetMeter, "jTextFieldOffsetMeter", isRead);
		dialogInit.updateIni(jTextFieldContourStepMain, "jTextFieldContourStepMain", isRead);
		dialogInit.updateIni(jTextFieldReferencePointX, "jTextFieldReferencePointX", isRead);
		dialogInit.updateIni(jTextFieldReferencePointY, "jTextFieldReferencePointY", isRead);
		dialogInit.updateIni(jTextFieldReferencePointZ, "jTextFieldReferencePointZ", isRead);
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

	/**
	 * コンポーネントの有効無効を設定します
	 */
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 点色: 単色か
	 */
	public boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * 点色: 彩度（標高タイルのZ値の範囲で色分けする）か
	 */
	public boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	/**
	 * 点色: 彩度（標高値の範囲内）か
	 */
	public boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	/**
	 * 作成するデータ: 点か
	 */
	public boolean isCreatePoint() {
		return jRadioButtonCreatePoint.isSelected();
	}

	/**
	 * 作成するデータ: TINか
	 */
	public boolean isCreateTin() {
		return jRadioButtonCreateTin.isSelected();
	}

	/**
	 * 作成するデータ: 等高線か
	 */
	public boolean isCreateContour() {
		return jRadioButtonCreateContour.isSelected();
	}

	/**
	 * 格子の四角形を4つの三角形にするか
	 */
	public boolean isTriPointSquareFour() {
		return jCheckBoxTriPointSquareFour.isSelected();
	}

	/**
	 * 計曲線の間隔: 5m（主曲線1m）か
	 */
	public boolean isContourStepMain001000() {
		return jRadioButtonContourStepMain001000.isSelected();
	}

	/**
	 * 計曲線の間隔: 10m（主曲線2m）か
	 */
	public boolean isContourStepMain002000() {
		return jRadioButtonContourStepMain002000.isSelected();
	}

	/**
	 * 計曲線の間隔: 25m（主曲線5m）か
	 */
	public boolean isContourStepMain005000() {
		return jRadioButtonContourStepMain005000.isSelected();
	}

	/**
	 * 計曲線の間隔: 50m（主曲線10m）か
	 */
	public boolean isContourStepMain010000() {
		return jRadioButtonContourStepMain010000.isSelected();
	}

	/**
	 * データの名前を返します
	 */
	public String getNodeName() {
		return jTextFieldNodeName.getText();
	}

	/**
	 * 点色を返します
	 */
	public Color getPointColor() {
		return jTextFieldPointColor.getBackground();
	}

	/**
	 * 標高タイルのURL（サイトのフォルダまで）を返します
	 */
	public String getSiteNameFull() {
		return jTextFieldSiteNameFull.getText();
	}

	/**
	 * ズームレベルを返します
	 */
	public int getZoomLevel() {
		return StringUtil.parseInt(jTextFieldZoomLevel.getText());
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 範囲の幅と高さ(m)を返します
	 */
	public double getRectSize() {
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}

	/**
	 * 点のサイズを返します
	 */
	public int getPointSize() {
		return StringUtil.parseInt(jTextFieldPointSize.getText());
	}

	/**
	 * 色相最小Zを返します
	 */
	public double getHueMinZ() {
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	/**
	 * 色相最大Zを返します
	 */
	public double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * 段彩の回数を返します
	 */
	public int getNnumberOfAltitudeTints() {
		return StringUtil.parseInt(jTextFieldNnumberOfAltitudeTints.getText());
	}

	/**
	 * 表示の標高のオフセット(m)を返します
	 */
	public double getOffsetMeter() {
		return StringUtil.parseDouble(jTextFieldOffsetMeter.getText());
	}

	/**
	 * 等高線の主曲線の間隔(m)を返します
	 */
	public double getContourStepMain() {
		return StringUtil.parseDouble(jTextFieldContourStepMain.getText());
	}

	/**
	 * 基準点(X, Y, Z)を返します
	 */
	public Point3d getReferencePoint() {
		return new Point3d(StringUtil.parseDouble(jTextFieldReferencePointX.getText()), StringUtil.parseDouble(jTextFieldReferencePointY.getText()), StringUtil.parseDouble(jTextFieldReferencePointZ.getText()));
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldZoomLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldZoomLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "ズームレベルが数値ではありません");
			return false;
		}
		if (jTextFieldRectSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldRectSize.getText().trim())) {
			appMediator.showWarningDialog(title, "範囲の幅と高さ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldPointSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldPointSize.getText().trim())) {
			appMediator.showWarningDialog(title, "点のサイズが数値ではありません");
			return false;
		}
		if (jTextFieldHueMinZ.isEnabled() && !StringUtil.isNumberExponent(jTextFieldHueMinZ.getText().trim())) {
			appMediator.showWarningDialog(title, "色相最小Zが数値ではありません");
			return false;
		}
		if (jTextFieldHueMaxZ.isEnabled() && !StringUtil.isNumberExponent(jTextFieldHueMaxZ.getText().trim())) {
			appMediator.showWarningDialog(title, "色相最大Zが数値ではありません");
			return false;
		}
		if (jTextFieldNnumberOfAltitudeTints.isEnabled() && !StringUtil.isNumberExponent(jTextFieldNnumberOfAltitudeTints.getText().trim())) {
			appMediator.showWarningDialog(title, "段彩の回数が数値ではありません");
			return false;
		}
		if (jTextFieldOffsetMeter.isEnabled() && !StringUtil.isNumberExponent(jTextFieldOffsetMeter.getText().trim())) {
			appMediator.showWarningDialog(title, "表示の標高のオフセット(m)が数値ではありません");
			return false;
		}
		if (jTextFieldContourStepMain.isEnabled() && !StringUtil.isNumberExponent(jTextFieldContourStepMain.getText().trim())) {
			appMediator.showWarningDialog(title, "等高線の主曲線の間隔(m)が数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointX.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Xが数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointY.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Yが数値ではありません");
			return false;
		}
		if (!StringUtil.isNumberExponent(jTextFieldReferencePointZ.getText().trim())) {
			appMediator.showWarningDialog(title, "基準点(X, Y, Z) Zが数値ではありません");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
