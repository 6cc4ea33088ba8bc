package ixdefen.main.gsi.tile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * GSITileElevToTinTxt0Dialog
 */
public class GSITileElevToTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxTriPointSquareFour = new JCheckBox("格子の四角形を4つの三角形にする");
	private final JCheckBox jCheckBoxMapLevel2500Four = new JCheckBox("地図情報レベル2500は4分割");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("TINを表示する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldMapLevel = new JTextField(10);
	private final JTextField jTextFieldSiteNameFull = new JTextField(10);
	private final JTextField jTextFieldZoomLevel = new JTextField(10);
	private final JTextField jTextFieldRectSize = new JTextField(10);
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JTextField jTextFieldOffsetMeter = new JTextField(10);
	private final JTextField jTextFieldNodeName = new JTextField(10);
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
	public GSITileElevToTinTxt0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		jCheckBoxTriPointSquareFour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxMapLevel2500Four.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxShowTin.addActionListener(new ActionListener() {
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
		JPanel jPanelSiteNameFull = new JPanel(new BorderLayout(0, 0));
		jPanelSiteNameFull.setBorder(new TitledBorder(null, "標高タイルのURL（サイトのフォルダまで）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSiteNameFull.add(jTextFieldSiteNameFull, BorderLayout.CENTER);
		JPanel jPanelZoomLevel = new JPanel(new BorderLayout(0, 0));
		jPanelZoomLevel.setBorder(new TitledBorder(null, "ズームレベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelZoomLevel.add(jTextFieldZoomLevel, BorderLayout.CENTER);
		jTextFieldZoomLevel.setText("14");
		JPanel jPanelRectSize = new JPanel(new BorderLayout(0, 0));
		jPanelRectSize.setBorder(new TitledBorder(null, "範囲の幅と高さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
		jTextFieldRectSize.setText("1.0");
		JPanel jPanelSaveTinTxt = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTinTxt.setBorder(new TitledBorder(null, "出力 TIN(.txt)のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jButtonSaveTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxt, GSITileElevToTinTxt0Dialog.this);
			}
		});
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		JPanel jPanelOffsetMeter = new JPanel(new BorderLayout(0, 0));
		jPanelOffsetMeter.setBorder(new TitledBorder(null, "表示の標高のオフセット(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOffsetMeter.add(jTextFieldOffsetMeter, BorderLayout.CENTER);
		jTextFieldOffsetMeter.setText("-0.1");
		JPanel jPanelNodeName = new JPanel(new BorderLayout(0, 0));
		jPanelNodeName.setBorder(new TitledBorder(null, "データの名前", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNodeName.add(jTextFieldNodeName, BorderLayout.CENTER);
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
		jPanelCenter.add(jCheckBoxTriPointSquareFour);
		jPanelCenter.add(jCheckBoxMapLevel2500Four);
		jPanelCenter.add(jCheckBoxShowTin);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSiteNameFull);
		jPanelCenter.add(jPanelZoomLevel);
		jPanelCenter.add(jPanelRectSize);
		jPanelCenter.add(jPanelSaveTinTxt);
		jPanelCenter.add(jPanelOffsetMeter);
		jPanelCenter.add(jPanelNodeName);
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
				DialogHelp.processHelp("GSITileElevToTinTxt0Dialog");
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
		dialogInit.updateIni(jCheckBoxTriPointSquareFour, "jCheckBoxTriPointSquareFour", isRead);
		dialogInit.updateIni(jCheckBoxMapLevel2500Four, "jCheckBoxMapLevel2500Four", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jTextFieldSiteNameFull, "jTextFieldSiteNameFull", isRead);
		dialogInit.updateIni(jTextFieldZoomLevel, "jTextFieldZoomLevel", isRead);
		dialogInit.updateIni(jTextFieldRectSize, "jTextFieldRectSize", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOffsetMeter, "jTextFieldOffsetMeter", isRead);
		dialogInit.updateIni(jTextFieldNodeName, "jTextFieldNodeName", isRead);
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
	 * 格子の四角形を4つの三角形にするか
	 */
	public boolean isTriPointSquareFour() {
		return jCheckBoxTriPointSquareFour.isSelected();
	}

	/**
	 * 地図情報レベル2500は4分割か
	 */
	public boolean isMapLevel2500Four() {
		return jCheckBoxMapLevel2500Four.isSelected();
	}

	/**
	 * TINを表示するか
	 */
	public boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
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
	 * 範囲の幅と高さ(m)を返します
	 */
	public double getRectSize() {
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}

	/**
	 * 出力 TIN(.txt)のフォルダを返します
	 */
	public String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * 表示の標高のオフセット(m)を返します
	 */
	public double getOffsetMeter() {
		return StringUtil.parseDouble(jTextFieldOffsetMeter.getText());
	}

	/**
	 * データの名前を返します
	 */
	public String getNodeName() {
		return jTextFieldNodeName.getText();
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
		if (jTextFieldMapLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldMapLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "地図情報レベルが数値ではありません");
			return false;
		}
		if (jTextFieldZoomLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldZoomLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "ズームレベルが数値ではありません");
			return false;
		}
		if (jTextFieldRectSize.isEnabled() && !StringUtil.isNumberExponent(jTextFieldRectSize.getText().trim())) {
			appMediator.showWarningDialog(title, "範囲の幅と高さ(m)が数値ではありません");
			return false;
		}
		if (jTextFieldOffsetMeter.isEnabled() && !StringUtil.isNumberExponent(jTextFieldOffsetMeter.getText().trim())) {
			appMediator.showWarningDialog(title, "表示の標高のオフセット(m)が数値ではありません");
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
