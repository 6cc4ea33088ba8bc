package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * DEM0ReadPanel
 */
public class DEM0ReadPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();
	private final JRadioButton jRadioButtonCoord_Y_X_Z_R_G_B = new JRadioButton("Y X Z R G B");
	private final JRadioButton jRadioButtonCoord_Y_X_Z_I_R_G_B = new JRadioButton("Y X Z I R G B");
	private final JRadioButton jRadioButtonCoord_X_Y_Z_R_G_B = new JRadioButton("X Y Z R G B");
	private final JRadioButton jRadioButtonCoord_X_Y_Z_I_R_G_B = new JRadioButton("X Y Z I R G B");
	private final JRadioButton jRadioButtonCoord_ID_X_Y_Z_A = new JRadioButton("ID X Y Z A");
	private final JRadioButton jRadioButtonCoord_ID_X_Y_Z_Plus = new JRadioButton("ID X Y Z +");
	private final JRadioButton jRadioButtonCoordSurvey = new JRadioButton("測量");
	private final JRadioButton jRadioButtonCoordMath = new JRadioButton("(算数座標)");
	private final JRadioButton jRadioButtonCoord_ID_Y_X_Z = new JRadioButton("ID Y X Z");
	private final JRadioButton jRadioButtonCoord_ID_X_Y_Z = new JRadioButton("ID X Y Z");
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("単色");
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くファイルのZ値の範囲で色分けする）");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final JRadioButton jRadioButtonPointColorOrder0 = new JRadioButton("記録されている順に青からシアン、緑、黄、赤へ色分けする");
	private final JCheckBox jCheckBoxShowBoundingBox = new JCheckBox("データを囲む直方体の線をチェックリストで表示");
	private final JCheckBox jCheckBoxSkipUndefinedElevation = new JCheckBox("標高が未定義（-999以下）の点を読まない");
	private final JCheckBox jCheckBoxSamplingCircle = new JCheckBox("参照点を中心とする円内のみ");
	private final JCheckBox jCheckBoxRgbValue_0_255x256 = new JCheckBox("RGB値を256で割る（0～65535を0～255に）");
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JTextField jTextFieldPointColor = new JTextField(6);
	private final JButton jButtonPointColor = new JButton("色...");
	private final JTextField jTextFieldHederRow = new JTextField(10);
	private final JTextField jTextFieldSamplingRadius = new JTextField(10);
	private final JTextField jTextFieldHueMinZ = new JTextField(10);
	private final JTextField jTextFieldHueMaxZ = new JTextField(10);
	private final JTextField jTextFieldNnumberOfAltitudeTints = new JTextField(10);
	private final JTextField jTextFieldPointSize = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	public DEM0ReadPanel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		super();
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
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
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		JPanel jPanelGroupCoord = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupCoord.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupCoord.add(jRadioButtonCoord_Y_X_Z_R_G_B);
		jPanelGroupCoord.add(jRadioButtonCoord_Y_X_Z_R_G_B);
		jRadioButtonCoord_Y_X_Z_R_G_B.setSelected(true);
		jRadioButtonCoord_Y_X_Z_R_G_B.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_Y_X_Z_I_R_G_B);
		jPanelGroupCoord.add(jRadioButtonCoord_Y_X_Z_I_R_G_B);
		jRadioButtonCoord_Y_X_Z_I_R_G_B.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_X_Y_Z_R_G_B);
		jPanelGroupCoord.add(jRadioButtonCoord_X_Y_Z_R_G_B);
		jRadioButtonCoord_X_Y_Z_R_G_B.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_X_Y_Z_I_R_G_B);
		jPanelGroupCoord.add(jRadioButtonCoord_X_Y_Z_I_R_G_B);
		jRadioButtonCoord_X_Y_Z_I_R_G_B.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_A);
		jPanelGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_A);
		jRadioButtonCoord_ID_X_Y_Z_A.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_Plus);
		jPanelGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_Plus);
		jRadioButtonCoord_ID_X_Y_Z_Plus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoordSurvey);
		jPanelGroupCoord.add(jRadioButtonCoordSurvey);
		jRadioButtonCoordSurvey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoordMath);
		jPanelGroupCoord.add(jRadioButtonCoordMath);
		jRadioButtonCoordMath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_Y_X_Z);
		jPanelGroupCoord.add(jRadioButtonCoord_ID_Y_X_Z);
		jRadioButtonCoord_ID_Y_X_Z.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z);
		jPanelGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z);
		jRadioButtonCoord_ID_X_Y_Z.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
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
		buttonGroupPointColor.add(jRadioButtonPointColorOrder0);
		jPanelGroupPointColor.add(jRadioButtonPointColorOrder0);
		jRadioButtonPointColorOrder0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxShowBoundingBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSkipUndefinedElevation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSamplingCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxRgbValue_0_255x256.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelSamplingPitch = new JPanel(new BorderLayout(0, 0));
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング（何点に1点）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1");
		JPanel jPanelColorPointColor = new JPanel(new BorderLayout(0, 0));
		jPanelColorPointColor.setBorder(new TitledBorder(null, "点色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jTextFieldPointColor.setEditable(false);
		jTextFieldPointColor.setBackground(Color.GRAY);
		jButtonPointColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(DEM0ReadPanel.this, "点色", jTextFieldPointColor.getBackground());
				if (color != null) {
					jTextFieldPointColor.setBackground(color);
				}
			}
		});
		jPanelColorPointColor.add(jTextFieldPointColor, BorderLayout.CENTER);
		jPanelColorPointColor.add(jButtonPointColor, BorderLayout.EAST);
		JPanel jPanelHederRow = new JPanel(new BorderLayout(0, 0));
		jPanelHederRow.setBorder(new TitledBorder(null, "読み飛ばす先頭の行数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelHederRow.add(jTextFieldHederRow, BorderLayout.CENTER);
		jTextFieldHederRow.setText("0");
		JPanel jPanelSamplingRadius = new JPanel(new BorderLayout(0, 0));
		jPanelSamplingRadius.setBorder(new TitledBorder(null, "サンプリング半径", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSamplingRadius.add(jTextFieldSamplingRadius, BorderLayout.CENTER);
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
		JPanel jPanelPointSize = new JPanel(new BorderLayout(0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点のサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jTextFieldPointSize, BorderLayout.CENTER);
		jTextFieldPointSize.setText("3");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupCoord);
		jPanelCenter.add(jPanelGroupPointColor);
		jPanelCenter.add(jCheckBoxShowBoundingBox);
		jPanelCenter.add(jCheckBoxSkipUndefinedElevation);
		jPanelCenter.add(jCheckBoxSamplingCircle);
		jPanelCenter.add(jCheckBoxRgbValue_0_255x256);
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelColorPointColor);
		jPanelCenter.add(jPanelHederRow);
		jPanelCenter.add(jPanelSamplingRadius);
		jPanelCenter.add(jPanelHueMinZ);
		jPanelCenter.add(jPanelHueMaxZ);
		jPanelCenter.add(jPanelNnumberOfAltitudeTints);
		jPanelCenter.add(jPanelPointSize);
		JPanel jPanelSouth = new JPanel();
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
				DialogHelp.processHelp("DEM0ReadPanel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.add(jPanelCenter, BorderLayout.CENTER);
		this.add(jPanelSouth, BorderLayout.SOUTH);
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
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jRadioButtonCoord_Y_X_Z_R_G_B, "jRadioButtonCoord_Y_X_Z_R_G_B", isRead);
		dialogInit.updateIni(jRadioButtonCoord_Y_X_Z_I_R_G_B, "jRadioButtonCoord_Y_X_Z_I_R_G_B", isRead);
		dialogInit.updateIni(jRadioButtonCoord_X_Y_Z_R_G_B, "jRadioButtonCoord_X_Y_Z_R_G_B", isRead);
		dialogInit.updateIni(jRadioButtonCoord_X_Y_Z_I_R_G_B, "jRadioButtonCoord_X_Y_Z_I_R_G_B", isRead);
		dialogInit.updateIni(jRadioButtonCoord_ID_X_Y_Z_A, "jRadioButtonCoord_ID_X_Y_Z_A", isRead);
		dialogInit.updateIni(jRadioButtonCoord_ID_X_Y_Z_Plus, "jRadioButtonCoord_ID_X_Y_Z_Plus", isRead);
		dialogInit.updateIni(jRadioButtonCoordSurvey, "jRadioButtonCoordSurvey", isRead);
		dialogInit.updateIni(jRadioButtonCoordMath, "jRadioButtonCoordMath", isRead);
		dialogInit.updateIni(jRadioButtonCoord_ID_Y_X_Z, "jRadioButtonCoord_ID_Y_X_Z", isRead);
		dialogInit.updateIni(jRadioButtonCoord_ID_X_Y_Z, "jRadioButtonCoord_ID_X_Y_Z", isRead);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIni(jRadioButtonPointColorOrder0, "jRadioButtonPointColorOrder0", isRead);
		dialogInit.updateIni(jCheckBoxShowBoundingBox, "jCheckBoxShowBoundingBox", isRead);
		dialogInit.updateIni(jCheckBoxSkipUndefinedElevation, "jCheckBoxSkipUndefinedElevation", isRead);
		dialogInit.updateIni(jCheckBoxSamplingCircle, "jCheckBoxSamplingCircle", isRead);
		dialogInit.updateIni(jCheckBoxRgbValue_0_255x256, "jCheckBoxRgbValue_0_255x256", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", isRead);
		dialogInit.updateIni(jTextFieldHederRow, "jTextFieldHederRow", isRead);
		dialogInit.updateIni(jTextFieldSamplingRadius, "jTextFieldSamplingRadius", isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jTextFieldNnumberOfAltitudeTints, "jTextFieldNnumberOfAltitudeTints", isRead);
		dialogInit.updateIni(jTextFieldPointSize, "jTextFieldPointSize", isRead);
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
	}

	/**
	 * 座標: Y X Z R G Bか
	 */
	public boolean isCoord_Y_X_Z_R_G_B() {
		return jRadioButtonCoord_Y_X_Z_R_G_B.isSelected();
	}

	/**
	 * 座標: Y X Z I R G Bか
	 */
	public boolean isCoord_Y_X_Z_I_R_G_B() {
		return jRadioButtonCoord_Y_X_Z_I_R_G_B.isSelected();
	}

	/**
	 * 座標: X Y Z R G Bか
	 */
	public boolean isCoord_X_Y_Z_R_G_B() {
		return jRadioButtonCoord_X_Y_Z_R_G_B.isSelected();
	}

	/**
	 * 座標: X Y Z I R G Bか
	 */
	public boolean isCoord_X_Y_Z_I_R_G_B() {
		return jRadioButtonCoord_X_Y_Z_I_R_G_B.isSelected();
	}

	/**
	 * 座標: ID X Y Z Aか
	 */
	public boolean isCoord_ID_X_Y_Z_A() {
		return jRadioButtonCoord_ID_X_Y_Z_A.isSelected();
	}

	/**
	 * 座標: ID X Y Z +か
	 */
	public boolean isCoord_ID_X_Y_Z_Plus() {
		return jRadioButtonCoord_ID_X_Y_Z_Plus.isSelected();
	}

	/**
	 * 座標: 測量か
	 */
	public boolean isCoordSurvey() {
		return jRadioButtonCoordSurvey.isSelected();
	}

	/**
	 * 座標: (算数座標)か
	 */
	public boolean isCoordMath() {
		return jRadioButtonCoordMath.isSelected();
	}

	/**
	 * 座標: ID Y X Zか
	 */
	public boolean isCoord_ID_Y_X_Z() {
		return jRadioButtonCoord_ID_Y_X_Z.isSelected();
	}

	/**
	 * 座標: ID X Y Zか
	 */
	public boolean isCoord_ID_X_Y_Z() {
		return jRadioButtonCoord_ID_X_Y_Z.isSelected();
	}

	/**
	 * 点色: 単色か
	 */
	public boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * 点色: 彩度（同時に開くファイルのZ値の範囲で色分けする）か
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
	 * 点色: 記録されている順に青からシアン、緑、黄、赤へ色分けするか
	 */
	public boolean isPointColorOrder0() {
		return jRadioButtonPointColorOrder0.isSelected();
	}

	/**
	 * データを囲む直方体の線をチェックリストで表示するか
	 */
	public boolean isShowBoundingBox() {
		return jCheckBoxShowBoundingBox.isSelected();
	}

	/**
	 * 標高が未定義（-999以下）の点を読まないか
	 */
	public boolean isSkipUndefinedElevation() {
		return jCheckBoxSkipUndefinedElevation.isSelected();
	}

	/**
	 * 参照点を中心とする円内のみか
	 */
	public boolean isSamplingCircle() {
		return jCheckBoxSamplingCircle.isSelected();
	}

	/**
	 * RGB値を256で割る（0～65535を0～255に）か
	 */
	public boolean isRgbValue_0_255x256() {
		return jCheckBoxRgbValue_0_255x256.isSelected();
	}

	/**
	 * サンプリング（何点に1点）を返します
	 */
	public int getSamplingPitch() {
		return StringUtil.parseInt(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 点色を返します
	 */
	public Color getPointColor() {
		return jTextFieldPointColor.getBackground();
	}

	/**
	 * 読み飛ばす先頭の行数を返します
	 */
	public int getHederRow() {
		return StringUtil.parseInt(jTextFieldHederRow.getText());
	}

	/**
	 * サンプリング半径を返します
	 */
	public double getSamplingRadius() {
		return StringUtil.parseDouble(jTextFieldSamplingRadius.getText());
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
	 * 点のサイズを返します
	 */
	public int getPointSize() {
		return StringUtil.parseInt(jTextFieldPointSize.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	public boolean checkValid() {
		return true;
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
