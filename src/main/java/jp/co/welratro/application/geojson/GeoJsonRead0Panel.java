package jp.co.welratro.application.geojson;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 開く GeoJSON(.geojson) のファイル選択に付けるパネル。
 * 緯度経度から平面直角座標への変換、表示、多角形のTIN、属性のリストを指定する。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す(選んだファイルも)。
 */
class GeoJsonRead0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private LandFrame landFrame;
	private LandReport landReport;

	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("緯度経度(度)を平面直角座標に変換する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final ButtonGroup buttonGroupDatum = new ButtonGroup();
	private final JRadioButton jRadioButtonJGD20xx = new JRadioButton("世界測地系(JGD2000/JGD2011)");
	private final JRadioButton jRadioButtonTokyo = new JRadioButton("日本測地系(旧)");
	private final JCheckBox jCheckBoxShowData = new JCheckBox("3Dで表示する");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データを囲む矩形を表示する");
	private final JCheckBox jCheckBoxTinCreate = new JCheckBox("多角形をTINにして表示する");
	private final JTextField jTextFieldTinElevation = new JTextField("0.0");
	private final JCheckBox jCheckBoxTinColor = new JCheckBox("TINの色を指定する");
	private final JTextField jTextFieldTinColor = new JTextField();
	private final JButton jButtonTinColor = new JButton("選択...");
	private final JCheckBox jCheckBoxTinTransparency = new JCheckBox("TINの透明度を指定する(0.0～1.0)");
	private final JTextField jTextFieldTinTransparency = new JTextField("0.5");
	private final JCheckBox jCheckBoxListAttribute = new JCheckBox("属性を「地物リスト」にリストアップする");
	private final JTextField jTextFieldListCount = new JTextField("1000");

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file 設定ファイル. null ならば標準のファイル
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param landReport レポート
	 */
	GeoJsonRead0Panel(String menuName, String classNameAction, File file, JFileChooser jFileChooser, LandReport landReport) {
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.landReport = landReport;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, file);
	}

	private static JPanel titled(String title) {
		JPanel jPanel = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		return jPanel;
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		ActionListener enabler = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxTransformToXy.addActionListener(enabler);
		jCheckBoxTinCreate.addActionListener(enabler);
		jCheckBoxTinColor.addActionListener(enabler);
		jCheckBoxTinTransparency.addActionListener(enabler);
		jCheckBoxListAttribute.addActionListener(enabler);

		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxTransformToXy);
		JPanel jPanelCoordSystemNumber = titled("平面直角座標系番号");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jPanelCoordSystemNumber);
		buttonGroupDatum.add(jRadioButtonJGD20xx);
		buttonGroupDatum.add(jRadioButtonTokyo);
		jRadioButtonJGD20xx.setSelected(true);
		jPanelCenter.add(jRadioButtonJGD20xx);
		jPanelCenter.add(jRadioButtonTokyo);
		jCheckBoxShowData.setSelected(true);
		jPanelCenter.add(jCheckBoxShowData);
		jCheckBoxShowBox.setSelected(true);
		jPanelCenter.add(jCheckBoxShowBox);
		jPanelCenter.add(jCheckBoxTinCreate);
		JPanel jPanelTinElevation = titled("標高が無い多角形のTINの標高(メートル)");
		jPanelTinElevation.add(jTextFieldTinElevation);
		jPanelCenter.add(jPanelTinElevation);
		JPanel jPanelTinColor = new JPanel(new BorderLayout(0, 0));
		jTextFieldTinColor.setEditable(false);
		jTextFieldTinColor.setBackground(new Color(0, 160, 0));
		jButtonTinColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(GeoJsonRead0Panel.this, "TINの色", jTextFieldTinColor.getBackground());
				if (color != null) {
					jTextFieldTinColor.setBackground(color);
				}
			}
		});
		jPanelTinColor.add(jCheckBoxTinColor, BorderLayout.WEST);
		jPanelTinColor.add(jTextFieldTinColor, BorderLayout.CENTER);
		jPanelTinColor.add(jButtonTinColor, BorderLayout.EAST);
		jPanelCenter.add(jPanelTinColor);
		JPanel jPanelTinTransparency = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelTinTransparency.add(jCheckBoxTinTransparency);
		jPanelTinTransparency.add(jTextFieldTinTransparency);
		jPanelCenter.add(jPanelTinTransparency);
		JPanel jPanelListCount = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelListCount.add(jCheckBoxListAttribute);
		JPanel jPanelListCountValue = titled("最大レコード数");
		jPanelListCountValue.add(jTextFieldListCount);
		jPanelListCount.add(jPanelListCountValue);
		jPanelCenter.add(jPanelListCount);

		JPanel jPanelSouth = new JPanel();
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("GeoJsonRead0Panel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		add(jPanelCenter, BorderLayout.CENTER);
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する。file が null なら標準の設定ファイル */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), landReport);
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonJGD20xx, "jRadioButtonJGD20xx", isRead);
		dialogInit.updateIni(jRadioButtonTokyo, "jRadioButtonTokyo", isRead);
		dialogInit.updateIni(jCheckBoxShowData, "jCheckBoxShowData", isRead);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);
		dialogInit.updateIni(jCheckBoxTinCreate, "jCheckBoxTinCreate", isRead);
		dialogInit.updateIni(jTextFieldTinElevation, "jTextFieldTinElevation", isRead);
		dialogInit.updateIni(jCheckBoxTinColor, "jCheckBoxTinColor", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldTinColor, "jTextFieldTinColor", isRead);
		dialogInit.updateIni(jCheckBoxTinTransparency, "jCheckBoxTinTransparency", isRead);
		dialogInit.updateIni(jTextFieldTinTransparency, "jTextFieldTinTransparency", isRead);
		dialogInit.updateIni(jCheckBoxListAttribute, "jCheckBoxListAttribute", isRead);
		dialogInit.updateIni(jTextFieldListCount, "jTextFieldListCount", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), landReport);
			}
		} else {
			updateEnabled();
		}
	}

	/** 部品の有効無効 */
	void updateEnabled() {
		boolean transform = jCheckBoxTransformToXy.isSelected();
		jComboBoxCoordSystemNumber.setEnabled(transform);
		jRadioButtonJGD20xx.setEnabled(transform);
		jRadioButtonTokyo.setEnabled(transform);
		boolean tin = jCheckBoxTinCreate.isSelected();
		jTextFieldTinElevation.setEnabled(tin);
		jCheckBoxTinColor.setEnabled(tin);
		jButtonTinColor.setEnabled(tin && jCheckBoxTinColor.isSelected());
		jCheckBoxTinTransparency.setEnabled(tin);
		jTextFieldTinTransparency.setEnabled(tin && jCheckBoxTinTransparency.isSelected());
		jTextFieldListCount.setEnabled(jCheckBoxListAttribute.isSelected());
	}

	/** 初期化 */
	void initialize() {
		updateEnabled();
	}

	/** 警告の親にするフレーム */
	void setJFrame(LandFrame landFrame) {
		this.landFrame = landFrame;
	}

	/** この部品を付けたファイル選択 */
	void setJFileChooser(JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}

	/** 入力のチェック。使う数値だけ調べる */
	boolean checkValid() {
		if (isTinCreate()) {
			if (!StringUtil.isNumber(jTextFieldTinElevation.getText().trim())) {
				warn("標高が無い多角形のTINの標高(メートル)は数値にしてください");
				return false;
			}
			if (isTinTransparency()) {
				String text = jTextFieldTinTransparency.getText().trim();
				float value = getTinTransparency();
				if (!StringUtil.isNumber(text) || value < 0.0f || value > 1.0f) {
					warn("TINの透明度は 0.0 から 1.0 の数値にしてください");
					return false;
				}
			}
		}
		if (isListAttribute()) {
			String text = jTextFieldListCount.getText().trim();
			if (!StringUtil.isIntegerNumber(text) || getListCount() <= 0) {
				warn("最大レコード数は正の整数にしてください");
				return false;
			}
		}
		return true;
	}

	private void warn(String message) {
		JOptionPane.showMessageDialog(landFrame != null ? landFrame : this, message, title, JOptionPane.WARNING_MESSAGE);
	}

	/** 緯度経度(度)を平面直角座標に変換するか */
	boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 世界測地系か(false なら日本測地系) */
	boolean isJGD20xx() {
		return jRadioButtonJGD20xx.isSelected();
	}

	/** 3Dで表示するか */
	boolean isShowData() {
		return jCheckBoxShowData.isSelected();
	}

	/** データを囲む矩形を表示するか */
	boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/** 多角形をTINにして表示するか */
	boolean isTinCreate() {
		return jCheckBoxTinCreate.isSelected();
	}

	/** 標高が無い多角形のTINの標高(メートル) */
	double getTinElevation() {
		return StringUtil.parseDouble(jTextFieldTinElevation.getText().trim());
	}

	/** TINの色を指定するか */
	boolean isTinColor() {
		return jCheckBoxTinColor.isSelected();
	}

	/** TINの色 */
	Color getTinColor() {
		return jTextFieldTinColor.getBackground();
	}

	/** TINの透明度を指定するか */
	boolean isTinTransparency() {
		return jCheckBoxTinTransparency.isSelected();
	}

	/** TINの透明度(0.0～1.0) */
	float getTinTransparency() {
		return StringUtil.parseFloat(jTextFieldTinTransparency.getText().trim());
	}

	/** 属性を「地物リスト」にリストアップするか */
	boolean isListAttribute() {
		return jCheckBoxListAttribute.isSelected();
	}

	/** リストアップする最大レコード数。これより多ければリストアップしない */
	int getListCount() {
		return StringUtil.parseInt(jTextFieldListCount.getText().trim());
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
