package ixdefen.main.edem;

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
 * EDEMOpenToDem0Panel
 */
public class EDEMOpenToDem0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JRadioButton jRadioButtonPointColorAttribute0 = new JRadioButton("属性ごとの固定色");
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("単色");
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くE-DEMのZ値の範囲で色分けする）");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");
	private final JCheckBox jCheckBoxShowBoxToCheckInfo = new JCheckBox("データを囲む直方体の線をチェックリストで表示");
	private final JCheckBox jCheckBoxRectangleRegion = new JCheckBox("参照点を中心とする正方形内のみ");
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JTextField jTextFieldPointColor = new JTextField(6);
	private final JButton jButtonPointColor = new JButton("色...");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldHueMinZ = new JTextField(10);
	private final JTextField jTextFieldHueMaxZ = new JTextField(10);
	private final JTextField jTextFieldNnumberOfAltitudeTints = new JTextField(10);
	private final JTextField jTextFieldPointSize = new JTextField(10);
	private final JTextField jTextFieldRectangleRegion = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	public EDEMOpenToDem0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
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
		JPanel jPanelGroupPointColor = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupPointColor.setBorder(new TitledBorder(null, "点色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupPointColor.add(jRadioButtonPointColorAttribute0);
		jPanelGroupPointColor.add(jRadioButtonPointColorAttribute0);
		jRadioButtonPointColorAttribute0.setSelected(true);
		jRadioButtonPointColorAttribute0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupPointColor.add(jRadioButtonPointColorSingle);
		jPanelGroupPointColor.add(jRadioButtonPointColorSingle);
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
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxShowBoxToCheckInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxRectangleRegion.addActionListener(new ActionListener() {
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
				Color color = JColorChooser.showDialog(EDEMOpenToDem0Panel.this, "点色", jTextFieldPointColor.getBackground());
				if (color != null) {
					jTextFieldPointColor.setBackground(color);
				}
			}
		});
		jPanelColorPointColor.add(jTextFieldPointColor, BorderLayout.CENTER);
		jPanelColorPointColor.add(jButtonPointColor, BorderLayout.EAST);
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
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
		JPanel jPanelRectangleRegion = new JPanel(new BorderLayout(0, 0));
		jPanelRectangleRegion.setBorder(new TitledBorder(null, "矩形範囲　1辺の長さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRectangleRegion.add(jTextFieldRectangleRegion, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupPointColor);
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jCheckBoxShowBoxToCheckInfo);
		jPanelCenter.add(jCheckBoxRectangleRegion);
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelColorPointColor);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelHueMinZ);
		jPanelCenter.add(jPanelHueMaxZ);
		jPanelCenter.add(jPanelNnumberOfAltitudeTints);
		jPanelCenter.add(jPanelPointSize);
		jPanelCenter.add(jPanelRectangleRegion);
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
				DialogHelp.processHelp("EDEMOpenToDem0Panel");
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
		dialogInit.updateIni(jRadioButtonPointColorAttribute0, "jRadioButtonPointColorAttribute0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);
		dialogInit.updateIni(jCheckBoxShowBoxToCheckInfo, "jCheckBoxShowBoxToCheckInfo", isRead);
		dialogInit.updateIni(jCheckBoxRectangleRegion, "jCheckBoxRectangleRegion", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jTextFieldNnumberOfAltitudeTints, "jTextFieldNnumberOfAltitudeTints", isRead);
		dialogInit.updateIni(jTextFieldPointSize, "jTextFieldPointSize", isRead);
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleRegion", isRead);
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
	 * 点色: 属性ごとの固定色か
	 */
	public boolean isPointColorAttribute0() {
		return jRadioButtonPointColorAttribute0.isSelected();
	}

	/**
	 * 点色: 単色か
	 */
	public boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * 点色: 彩度（同時に開くE-DEMのZ値の範囲で色分けする）か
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
	 * 平面直角座標系に変換して表示か
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * データを囲む直方体の線をチェックリストで表示か
	 */
	public boolean isShowBoxToCheckInfo() {
		return jCheckBoxShowBoxToCheckInfo.isSelected();
	}

	/**
	 * 参照点を中心とする正方形内のみか
	 */
	public boolean isRectangleRegion() {
		return jCheckBoxRectangleRegion.isSelected();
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
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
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
	 * 矩形範囲　1辺の長さ(m)を返します
	 */
	public double getRectangleRegion() {
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	public boolean checkValid(String menuName, AppMediator appMediator) {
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
