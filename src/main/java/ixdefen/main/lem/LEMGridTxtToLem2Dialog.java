package ixdefen.main.lem;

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
 * LEMGridTxtToLem2Dialog
 */
public class LEMGridTxtToLem2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupOpenTxtGridFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonOpenTxtGridFormat_id_x_y = new JRadioButton("id x y");
	private final JRadioButton jRadioButtonOpenTxtGridFormat_x_y = new JRadioButton("x y");
	private final JCheckBox jCheckBoxMapLevel2500Four = new JCheckBox("地図情報レベル2500は4分割");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldMapLevel = new JTextField(10);
	private final JTextField jTextFieldGridSizeOpenDouble = new JTextField(10);
	private final JTextField jTextFieldGridSizeSaveDouble = new JTextField(10);
	private final JTextField jTextFieldSurveyDate = new JTextField(10);
	private final JTextField jTextFieldModifyDate = new JTextField(10);
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JTextField jTextFieldSaveLem = new JTextField();
	private final JButton jButtonSaveLem = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyRegion = new JTextField();
	private final JButton jButtonOpenAnyRegion = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyWater9 = new JTextField();
	private final JButton jButtonOpenAnyWater9 = new JButton("選択...");
	private final JTextField jTextFieldOpenAnyWater8 = new JTextField();
	private final JButton jButtonOpenAnyWater8 = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public LEMGridTxtToLem2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelMapLevel = new JPanel(new BorderLayout(0, 0));
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMapLevel.add(jTextFieldMapLevel, BorderLayout.CENTER);
		jTextFieldMapLevel.setText("500");
		JPanel jPanelGridSizeOpenDouble = new JPanel(new BorderLayout(0, 0));
		jPanelGridSizeOpenDouble.setBorder(new TitledBorder(null, "グリッドの間隔(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSizeOpenDouble.add(jTextFieldGridSizeOpenDouble, BorderLayout.CENTER);
		jTextFieldGridSizeOpenDouble.setText("1.0");
		JPanel jPanelGridSizeSaveDouble = new JPanel(new BorderLayout(0, 0));
		jPanelGridSizeSaveDouble.setBorder(new TitledBorder(null, "グリッドの間隔(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSizeSaveDouble.add(jTextFieldGridSizeSaveDouble, BorderLayout.CENTER);
		jTextFieldGridSizeSaveDouble.setText("1.0");
		JPanel jPanelSurveyDate = new JPanel(new BorderLayout(0, 0));
		jPanelSurveyDate.setBorder(new TitledBorder(null, "測量年", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		JPanel jPanelModifyDate = new JPanel(new BorderLayout(0, 0));
		jPanelModifyDate.setBorder(new TitledBorder(null, "修正年", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelModifyDate.add(jTextFieldModifyDate, BorderLayout.CENTER);
		JPanel jPanelOpenTxt = new JPanel(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null, "入力 TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, LEMGridTxtToLem2Dialog.this);
			}
		});
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		JPanel jPanelSaveLem = new JPanel(new BorderLayout(0, 0));
		jPanelSaveLem.setBorder(new TitledBorder(null, "出力 LEMのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jButtonSaveLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveLem, LEMGridTxtToLem2Dialog.this);
			}
		});
		jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
		JPanel jPanelOpenAnyRegion = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyRegion.setBorder(new TitledBorder(null, "範囲指定のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyRegion.add(jTextFieldOpenAnyRegion, BorderLayout.CENTER);
		jButtonOpenAnyRegion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyRegion, LEMGridTxtToLem2Dialog.this);
			}
		});
		jPanelOpenAnyRegion.add(jButtonOpenAnyRegion, BorderLayout.EAST);
		JPanel jPanelOpenAnyWater9 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyWater9.setBorder(new TitledBorder(null, "水部のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyWater9.add(jTextFieldOpenAnyWater9, BorderLayout.CENTER);
		jButtonOpenAnyWater9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater9, LEMGridTxtToLem2Dialog.this);
			}
		});
		jPanelOpenAnyWater9.add(jButtonOpenAnyWater9, BorderLayout.EAST);
		JPanel jPanelOpenAnyWater8 = new JPanel(new BorderLayout(0, 0));
		jPanelOpenAnyWater8.setBorder(new TitledBorder(null, "湛水域、積雪箇所等のポリゴン（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenAnyWater8.add(jTextFieldOpenAnyWater8, BorderLayout.CENTER);
		jButtonOpenAnyWater8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater8, LEMGridTxtToLem2Dialog.this);
			}
		});
		jPanelOpenAnyWater8.add(jButtonOpenAnyWater8, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupOpenTxtGridFormat);
		jPanelCenter.add(jCheckBoxMapLevel2500Four);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelGridSizeOpenDouble);
		jPanelCenter.add(jPanelGridSizeSaveDouble);
		jPanelCenter.add(jPanelSurveyDate);
		jPanelCenter.add(jPanelModifyDate);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSaveLem);
		jPanelCenter.add(jPanelOpenAnyRegion);
		jPanelCenter.add(jPanelOpenAnyWater9);
		jPanelCenter.add(jPanelOpenAnyWater8);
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
				DialogHelp.processHelp("LEMGridTxtToLem2Dialog");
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
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jTextFieldGridSizeOpenDouble, "jTextFieldGridSizeOpenDouble", isRead);
		dialogInit.updateIni(jTextFieldGridSizeSaveDouble, "jTextFieldGridSizeSaveDouble", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyRegion, "jTextFieldOpenAnyRegion", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyWater9, "jTextFieldOpenAnyWater9", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyWater8, "jTextFieldOpenAnyWater8", isRead);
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
	 * グリッドの間隔(入力)を返します
	 */
	public double getGridSizeOpenDouble() {
		return StringUtil.parseDouble(jTextFieldGridSizeOpenDouble.getText());
	}

	/**
	 * グリッドの間隔(出力)を返します
	 */
	public double getGridSizeSaveDouble() {
		return StringUtil.parseDouble(jTextFieldGridSizeSaveDouble.getText());
	}

	/**
	 * 測量年を返します
	 */
	public String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	/**
	 * 修正年を返します
	 */
	public String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * 入力 TXTを返します
	 */
	public String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 出力 LEMのフォルダを返します
	 */
	public String getSaveLem() {
		return jTextFieldSaveLem.getText();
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
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldMapLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldMapLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "地図情報レベルが数値ではありません");
			return false;
		}
		if (jTextFieldGridSizeOpenDouble.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSizeOpenDouble.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドの間隔(入力)が数値ではありません");
			return false;
		}
		if (jTextFieldGridSizeSaveDouble.isEnabled() && !StringUtil.isNumberExponent(jTextFieldGridSizeSaveDouble.getText().trim())) {
			appMediator.showWarningDialog(title, "グリッドの間隔(出力)が数値ではありません");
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
