package ixdefen.main.dem;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DEMGroundToGridTxt1Dialog
 */
public class DEMGroundToGridTxt1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupOpenTxtGridFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonOpenTxtGridFormat_id_x_y = new JRadioButton("id x y");
	private final JRadioButton jRadioButtonOpenTxtGridFormat_x_y = new JRadioButton("x y");
	private final JCheckBox jCheckBoxMapLevel2500Four = new JCheckBox("地図情報レベル2500は4分割");
	private final JCheckBox jCheckBoxElevationInWaterTo9999 = new JCheckBox("水部ポリゴン内のグリッドのZ値を-9999にする");
	private final JCheckBox jCheckBoxTxtElev1 = new JCheckBox("標高値は小数点以下1桁で保存する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldMapLevel = new JTextField(10);
	private final JTextField jTextFieldGridSizeDouble = new JTextField(10);
	private final JTextField jTextFieldOpenTxtGround = new JTextField();
	private final JButton jButtonOpenTxtGround = new JButton("選択...");
	private final JTextField jTextFieldOpenTxtGrid = new JTextField();
	private final JButton jButtonOpenTxtGrid = new JButton("選択...");
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyRegion = new JTextField();
	private final JButton jButtonOpenAnyRegion = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyWater9 = new JTextField();
	private final JButton jButtonOpenAnyWater9 = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyWater8 = new JTextField();
	private final JButton jButtonOpenAnyWater8 = new JButton("選択...");
	private final JTextField jTextFieldPostString = new JTextField(10);
	private final JTextField jTextFieldDecimalPlaceXy = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public DEMGroundToGridTxt1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupOpenTxtGridFormat = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupOpenTxtGridFormat.setBorder(new TitledBorder(null, "入力TXTグリッド形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
		jPanelGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
		jRadioButtonOpenTxtGridFormat_id_x_y.setSelected(true);
		jRadioButtonOpenTxtGridFormat_id_x_y.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
		jPanelGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
		jRadioButtonOpenTxtGridFormat_x_y.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxMapLevel2500Four.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxElevationInWaterTo9999.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTxtElev1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelMapLevel = new JPanel(new BorderLayout(0, 0));
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMapLevel.add(jTextFieldMapLevel, BorderLayout.CENTER);
		jTextFieldMapLevel.setText("500");
		JPanel jPanelGridSizeDouble = new JPanel(new BorderLayout(0, 0));
		jPanelGridSizeDouble.setBorder(new TitledBorder(null, "グリッドサイズ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSizeDouble.add(jTextFieldGridSizeDouble, BorderLayout.CENTER);
		jTextFieldGridSizeDouble.setText("1.0");
		JPanel jPanelOpenTxtGround = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxtGround.setBorder(new TitledBorder(null, "入力TXTグラウンド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxtGround.add(jTextFieldOpenTxtGround, BorderLayout.CENTER);
		jButtonOpenTxtGround.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGround, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelOpenTxtGround.add(jButtonOpenTxtGround, BorderLayout.EAST);
		JPanel jPanelOpenTxtGrid = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxtGrid.setBorder(new TitledBorder(null, "入力TXTグリッド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxtGrid.add(jTextFieldOpenTxtGrid, BorderLayout.CENTER);
		jButtonOpenTxtGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGrid, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelOpenTxtGrid.add(jButtonOpenTxtGrid, BorderLayout.EAST);
		JPanel jPanelSaveTxt = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTxt.setBorder(new TitledBorder(null, "出力TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTxt, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		JPanel jPanelOpenAnyRegion = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyRegion.setBorder(new TitledBorder(null, "範囲指定のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyRegion.add(jTextFieldOpenAnyRegion, BorderLayout.CENTER);
		jButtonOpenAnyRegion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyRegion, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelOpenAnyRegion.add(jButtonOpenAnyRegion, BorderLayout.EAST);
		JPanel jPanelOpenAnyWater9 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyWater9.setBorder(new TitledBorder(null, "水部のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyWater9.add(jTextFieldOpenAnyWater9, BorderLayout.CENTER);
		jButtonOpenAnyWater9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater9, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelOpenAnyWater9.add(jButtonOpenAnyWater9, BorderLayout.EAST);
		JPanel jPanelOpenAnyWater8 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyWater8.setBorder(new TitledBorder(null, "湛水域、積雪箇所等のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyWater8.add(jTextFieldOpenAnyWater8, BorderLayout.CENTER);
		jButtonOpenAnyWater8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater8, DEMGroundToGridTxt1Dialog.this);
			}
		});
		jPanelOpenAnyWater8.add(jButtonOpenAnyWater8, BorderLayout.EAST);
		JPanel jPanelPostString = new JPanel(new BorderLayout(0, 0));
		jPanelPostString.setBorder(new TitledBorder(null, "出力ファイル名で図郭名の後に付ける文字列（図郭名_文字列g.txt）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPostString.add(jTextFieldPostString, BorderLayout.CENTER);
		JPanel jPanelDecimalPlaceXy = new JPanel(new BorderLayout(0, 0));
		jPanelDecimalPlaceXy.setBorder(new TitledBorder(null, "座標値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDecimalPlaceXy.add(jTextFieldDecimalPlaceXy, BorderLayout.CENTER);
		jTextFieldDecimalPlaceXy.setText("3");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupOpenTxtGridFormat);
		jPanelCenter.add(jCheckBoxMapLevel2500Four);
		jPanelCenter.add(jCheckBoxElevationInWaterTo9999);
		jPanelCenter.add(jCheckBoxTxtElev1);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelGridSizeDouble);
		jPanelCenter.add(jPanelOpenTxtGround);
		jPanelCenter.add(jPanelOpenTxtGrid);
		jPanelCenter.add(jPanelSaveTxt);
		jPanelCenter.add(jPanelOpenAnyRegion);
		jPanelCenter.add(jPanelOpenAnyWater9);
		jPanelCenter.add(jPanelOpenAnyWater8);
		jPanelCenter.add(jPanelPostString);
		jPanelCenter.add(jPanelDecimalPlaceXy);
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
				DialogHelp.processHelp("DEMGroundToGridTxt1Dialog");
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
		dialogInit.updateIni(jRadioButtonOpenTxtGridFormat_id_x_y, "jRadioButtonOpenTxtGridFormat_id_x_y", isRead);
		dialogInit.updateIni(jRadioButtonOpenTxtGridFormat_x_y, "jRadioButtonOpenTxtGridFormat_x_y", isRead);
		dialogInit.updateIni(jCheckBoxMapLevel2500Four, "jCheckBoxMapLevel2500Four", isRead);
		dialogInit.updateIni(jCheckBoxElevationInWaterTo9999, "jCheckBoxElevationInWaterTo9999", isRead);
		dialogInit.updateIni(jCheckBoxTxtElev1, "jCheckBoxTxtElev1", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jTextFieldGridSizeDouble, "jTextFieldGridSizeDouble", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtGround, "jTextFieldOpenTxtGround", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtGrid, "jTextFieldOpenTxtGrid", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyRegion, "jTextFieldOpenAnyRegion", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyWater9, "jTextFieldOpenAnyWater9", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyWater8, "jTextFieldOpenAnyWater8", isRead);
		dialogInit.updateIni(jTextFieldPostString, "jTextFieldPostString", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceXy, "jTextFieldDecimalPlaceXy", isRead);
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
	 * 入力TXTグリッド形式: id x yか
	 */
	public boolean isOpenTxtGridFormat_id_x_y() {
		return jRadioButtonOpenTxtGridFormat_id_x_y.isSelected();
	}

	/**
	 * 入力TXTグリッド形式: x yか
	 */
	public boolean isOpenTxtGridFormat_x_y() {
		return jRadioButtonOpenTxtGridFormat_x_y.isSelected();
	}

	/**
	 * 地図情報レベル2500は4分割か
	 */
	public boolean getMapLevel2500Four() {
		return jCheckBoxMapLevel2500Four.isSelected();
	}

	/**
	 * 水部ポリゴン内のグリッドのZ値を-9999にするか
	 */
	public boolean isElevationInWaterTo9999() {
		return jCheckBoxElevationInWaterTo9999.isSelected();
	}

	/**
	 * 標高値は小数点以下1桁で保存するか
	 */
	public boolean isTxtElev1() {
		return jCheckBoxTxtElev1.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベルを返します
	 */
	public int getMapLevel() {
		return StringUtil.parseInt(jTextFieldMapLevel.getText());
	}

	/**
	 * グリッドサイズ(m)を返します
	 */
	public double getGridSizeDouble() {
		return StringUtil.parseDouble(jTextFieldGridSizeDouble.getText());
	}

	/**
	 * 入力TXTグラウンドを返します
	 */
	public String getOpenTxtGround() {
		return jTextFieldOpenTxtGround.getText();
	}

	/**
	 * 入力TXTグリッドを返します
	 */
	public String getOpenTxtGrid() {
		return jTextFieldOpenTxtGrid.getText();
	}

	/**
	 * 出力TXTを返します
	 */
	public String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 範囲指定のポリゴン（入力ファイル）を返します
	 */
	public String getOpenAnyRegion() {
		return jTextFieldOpenAnyRegion.getText();
	}

	/**
	 * 水部のポリゴン（入力ファイル）を返します
	 */
	public String getOpenAnyWater9() {
		return jTextFieldOpenAnyWater9.getText();
	}

	/**
	 * 湛水域、積雪箇所等のポリゴン（入力ファイル）を返します
	 */
	public String getOpenAnyWater8() {
		return jTextFieldOpenAnyWater8.getText();
	}

	/**
	 * 出力ファイル名で図郭名の後に付ける文字列（図郭名_文字列g.txt）を返します
	 */
	public String getPostString() {
		return jTextFieldPostString.getText();
	}

	/**
	 * 座標値の小数点以下桁数を返します
	 */
	public int getDecimalPlaceXy() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceXy.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldMapLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldMapLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "地図情報レベルが数値ではありません");
			return false;
		}
		if (jTextFieldGridSizeDouble.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSizeDouble.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドサイズ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldDecimalPlaceXy.isEnabled() && !StringUtil.isNumberExponent(jTextFieldDecimalPlaceXy.getText().trim())) {
			appMediator.showWarningDialog(title, "座標値の小数点以下桁数が数値ではありません");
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
