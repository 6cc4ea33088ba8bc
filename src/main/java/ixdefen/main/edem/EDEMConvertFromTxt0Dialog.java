package ixdefen.main.edem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * EDEMConvertFromTxt0Dialog
 */
public class EDEMConvertFromTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupSampling = new ButtonGroup();
	private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton("水平0.2秒間隔");
	private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("水平0.04秒間隔");
	private final JCheckBox jCheckBoxOpenShpSeaLevel = new JCheckBox("海水面のポリゴンのシェープファイルを使う");
	private final JCheckBox jCheckBoxOpenShpInlandWaterSurface = new JCheckBox("内水面のポリゴンのシェープファイルを使う");
	private final JCheckBox jCheckBoxOpenLas = new JCheckBox("入力LAS");
	private final JCheckBox jCheckBoxSeaLevelMinus9999 = new JCheckBox("海水面の標高値を-9999とする");
	private final JCheckBox jCheckBoxSeaLevelAccuracyToZero = new JCheckBox("海水面の精度を0とする");
	private final JCheckBox jCheckBoxDateStartAndEnd = new JCheckBox("レーザ計測開始日、レーザ計測終了日を付加する");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldOpenShpSeaLevel = new JTextField();
	private final JButton jButtonOpenShpSeaLevel = new JButton("選択...");
	private final JTextField jTextFieldOpenShpInlandWaterSurface = new JTextField();
	private final JButton jButtonOpenShpInlandWaterSurface = new JButton("選択...");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JTextField jTextFieldSaveEdem = new JTextField();
	private final JButton jButtonSaveEdem = new JButton("選択...");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JTextField jTextFieldDateString = new JTextField(10);
	private final JTextField jTextFieldMetaDataString = new JTextField(10);
	private final JTextField jTextFieldDateStart = new JTextField(10);
	private final JTextField jTextFieldDateEnd = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public EDEMConvertFromTxt0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupSampling = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupSampling.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSampling.add(jRadioButtonSamplingPitch002000);
		jPanelGroupSampling.add(jRadioButtonSamplingPitch002000);
		jRadioButtonSamplingPitch002000.setSelected(true);
		jRadioButtonSamplingPitch002000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSampling.add(jRadioButtonSamplingPitch000400);
		jPanelGroupSampling.add(jRadioButtonSamplingPitch000400);
		jRadioButtonSamplingPitch000400.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxOpenShpSeaLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSeaLevelMinus9999.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSeaLevelAccuracyToZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxDateStartAndEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, EDEMConvertFromTxt0Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelOpenShpSeaLevel = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShpSeaLevel.setBorder(new TitledBorder(null, "海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShpSeaLevel.add(jTextFieldOpenShpSeaLevel, BorderLayout.CENTER);
		jButtonOpenShpSeaLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpSeaLevel, EDEMConvertFromTxt0Dialog.this);
			}
		});
		jPanelOpenShpSeaLevel.add(jButtonOpenShpSeaLevel, BorderLayout.EAST);
		JPanel jPanelOpenShpInlandWaterSurface = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShpInlandWaterSurface.setBorder(new TitledBorder(null, "内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShpInlandWaterSurface.add(jTextFieldOpenShpInlandWaterSurface, BorderLayout.CENTER);
		jButtonOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpInlandWaterSurface, EDEMConvertFromTxt0Dialog.this);
			}
		});
		jPanelOpenShpInlandWaterSurface.add(jButtonOpenShpInlandWaterSurface, BorderLayout.EAST);
		JPanel jPanelOpenLas = new JPanel(new BorderLayout(0, 0));
		jPanelOpenLas.setBorder(new TitledBorder(null, "入力LAS", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, EDEMConvertFromTxt0Dialog.this);
			}
		});
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		JPanel jPanelSaveEdem = new JPanel(new BorderLayout(0, 0));
		jPanelSaveEdem.setBorder(new TitledBorder(null, "出力E-DEM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveEdem.add(jTextFieldSaveEdem, BorderLayout.CENTER);
		jButtonSaveEdem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveEdem(true, jTextFieldSaveEdem, EDEMConvertFromTxt0Dialog.this);
			}
		});
		jPanelSaveEdem.add(jButtonSaveEdem, BorderLayout.EAST);
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelGridSize = new JPanel(new BorderLayout(0, 0));
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドサイズ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		JPanel jPanelDateString = new JPanel(new BorderLayout(0, 0));
		jPanelDateString.setBorder(new TitledBorder(null, "日付（.edemのファイル名にセット）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDateString.add(jTextFieldDateString, BorderLayout.CENTER);
		JPanel jPanelMetaDataString = new JPanel(new BorderLayout(0, 0));
		jPanelMetaDataString.setBorder(new TitledBorder(null, "地区コード（メタデータＩＤ等）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMetaDataString.add(jTextFieldMetaDataString, BorderLayout.CENTER);
		JPanel jPanelDateStart = new JPanel(new BorderLayout(0, 0));
		jPanelDateStart.setBorder(new TitledBorder(null, "レーザ計測開始日", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDateStart.add(jTextFieldDateStart, BorderLayout.CENTER);
		JPanel jPanelDateEnd = new JPanel(new BorderLayout(0, 0));
		jPanelDateEnd.setBorder(new TitledBorder(null, "レーザ計測終了日", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDateEnd.add(jTextFieldDateEnd, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupSampling);
		jPanelCenter.add(jCheckBoxOpenShpSeaLevel);
		jPanelCenter.add(jCheckBoxOpenShpInlandWaterSurface);
		jPanelCenter.add(jCheckBoxOpenLas);
		jPanelCenter.add(jCheckBoxSeaLevelMinus9999);
		jPanelCenter.add(jCheckBoxSeaLevelAccuracyToZero);
		jPanelCenter.add(jCheckBoxDateStartAndEnd);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelOpenShpSeaLevel);
		jPanelCenter.add(jPanelOpenShpInlandWaterSurface);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelSaveEdem);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelGridSize);
		jPanelCenter.add(jPanelDateString);
		jPanelCenter.add(jPanelMetaDataString);
		jPanelCenter.add(jPanelDateStart);
		jPanelCenter.add(jPanelDateEnd);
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
				DialogHelp.processHelp("EDEMConvertFromTxt0Dialog");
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
		dialogInit.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", isRead);
		dialogInit.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", isRead);
		dialogInit.updateIni(jCheckBoxOpenShpSeaLevel, "jCheckBoxOpenShpSeaLevel", isRead);
		dialogInit.updateIni(jCheckBoxOpenShpInlandWaterSurface, "jCheckBoxOpenShpInlandWaterSurface", isRead);
		dialogInit.updateIni(jCheckBoxOpenLas, "jCheckBoxOpenLas", isRead);
		dialogInit.updateIni(jCheckBoxSeaLevelMinus9999, "jCheckBoxSeaLevelMinus9999", isRead);
		dialogInit.updateIni(jCheckBoxSeaLevelAccuracyToZero, "jCheckBoxSeaLevelAccuracyToZero", isRead);
		dialogInit.updateIni(jCheckBoxDateStartAndEnd, "jCheckBoxDateStartAndEnd", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenShpSeaLevel, "jTextFieldOpenShpSeaLevel", isRead);
		dialogInit.updateIni(jTextFieldOpenShpInlandWaterSurface, "jTextFieldOpenShpInlandWaterSurface", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldSaveEdem, "jTextFieldSaveEdem", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldDateString, "jTextFieldDateString", isRead);
		dialogInit.updateIni(jTextFieldMetaDataString, "jTextFieldMetaDataString", isRead);
		dialogInit.updateIni(jTextFieldDateStart, "jTextFieldDateStart", isRead);
		dialogInit.updateIni(jTextFieldDateEnd, "jTextFieldDateEnd", isRead);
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
	 * サンプリング: 水平0.2秒間隔か
	 */
	public boolean isSamplingPitch002000() {
		return jRadioButtonSamplingPitch002000.isSelected();
	}

	/**
	 * サンプリング: 水平0.04秒間隔か
	 */
	public boolean isSamplingPitch000400() {
		return jRadioButtonSamplingPitch000400.isSelected();
	}

	/**
	 * 海水面のポリゴンのシェープファイルを使うか
	 */
	public boolean isOpenShpSeaLevel() {
		return jCheckBoxOpenShpSeaLevel.isSelected();
	}

	/**
	 * 内水面のポリゴンのシェープファイルを使うか
	 */
	public boolean isOpenShpInlandWaterSurface() {
		return jCheckBoxOpenShpInlandWaterSurface.isSelected();
	}

	/**
	 * 入力LASか
	 */
	public boolean isOpenLas() {
		return jCheckBoxOpenLas.isSelected();
	}

	/**
	 * 海水面の標高値を-9999とするか
	 */
	public boolean isSeaLevelMinus9999() {
		return jCheckBoxSeaLevelMinus9999.isSelected();
	}

	/**
	 * 海水面の精度を0とするか
	 */
	public boolean isSeaLevelAccuracyToZero() {
		return jCheckBoxSeaLevelAccuracyToZero.isSelected();
	}

	/**
	 * レーザ計測開始日、レーザ計測終了日を付加するか
	 */
	public boolean isDateStartAndEnd() {
		return jCheckBoxDateStartAndEnd.isSelected();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを返します
	 */
	public String getOpenShpSeaLevel() {
		return jTextFieldOpenShpSeaLevel.getText();
	}

	/**
	 * 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを返します
	 */
	public String getOpenShpInlandWaterSurface() {
		return jTextFieldOpenShpInlandWaterSurface.getText();
	}

	/**
	 * 入力LASを返します
	 */
	public String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 出力E-DEMを返します
	 */
	public String getSaveEdem() {
		return jTextFieldSaveEdem.getText();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * グリッドサイズ(m)を返します
	 */
	public double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 日付（.edemのファイル名にセット）を返します
	 */
	public String getDateString() {
		return jTextFieldDateString.getText();
	}

	/**
	 * 地区コード（メタデータＩＤ等）を返します
	 */
	public String getMetaDataString() {
		return jTextFieldMetaDataString.getText();
	}

	/**
	 * レーザ計測開始日を返します
	 */
	public String getDateStart() {
		return jTextFieldDateStart.getText();
	}

	/**
	 * レーザ計測終了日を返します
	 */
	public String getDateEnd() {
		return jTextFieldDateEnd.getText();
	}

	/**
	 * ダイアログの入力をレポートに書きます
	 */
	public void reportDialog(LandReport landReport) {
		if (jRadioButtonSamplingPitch002000.isSelected()) {
			landReport.report(3, "サンプリング = 水平0.2秒間隔");
		}
		if (jRadioButtonSamplingPitch000400.isSelected()) {
			landReport.report(3, "サンプリング = 水平0.04秒間隔");
		}
		landReport.report(3, "海水面のポリゴンのシェープファイルを使う = " + jCheckBoxOpenShpSeaLevel.isSelected());
		landReport.report(3, "内水面のポリゴンのシェープファイルを使う = " + jCheckBoxOpenShpInlandWaterSurface.isSelected());
		landReport.report(3, "入力LAS = " + jCheckBoxOpenLas.isSelected());
		landReport.report(3, "海水面の標高値を-9999とする = " + jCheckBoxSeaLevelMinus9999.isSelected());
		landReport.report(3, "海水面の精度を0とする = " + jCheckBoxSeaLevelAccuracyToZero.isSelected());
		landReport.report(3, "レーザ計測開始日、レーザ計測終了日を付加する = " + jCheckBoxDateStartAndEnd.isSelected());
		landReport.report(3, "入力 TXT = " + jTextFieldOpenTxt.getText());
		landReport.report(3, "海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " + jTextFieldOpenShpSeaLevel.getText());
		landReport.report(3, "内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " + jTextFieldOpenShpInlandWaterSurface.getText());
		landReport.report(3, "入力LAS = " + jTextFieldOpenLas.getText());
		landReport.report(3, "出力E-DEM = " + jTextFieldSaveEdem.getText());
		landReport.report(3, "平面直角座標系 = " + jComboBoxCoordSystemNumber.getSelectedItem());
		landReport.report(3, "グリッドサイズ(m) = " + jTextFieldGridSize.getText());
		landReport.report(3, "日付（.edemのファイル名にセット） = " + jTextFieldDateString.getText());
		landReport.report(3, "地区コード（メタデータＩＤ等） = " + jTextFieldMetaDataString.getText());
		landReport.report(3, "レーザ計測開始日 = " + jTextFieldDateStart.getText());
		landReport.report(3, "レーザ計測終了日 = " + jTextFieldDateEnd.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldGridSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSize.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドサイズ(m)が数値ではありません");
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
