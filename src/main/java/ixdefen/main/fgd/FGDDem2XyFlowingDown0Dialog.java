package ixdefen.main.fgd;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * FGDDem2XyFlowingDown0Dialog
 */
public class FGDDem2XyFlowingDown0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxMeshSize05 = new JCheckBox("5mメッシュ(標高)DEMを使う（外すと10mメッシュ(標高)DEM）");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JTextField jTextFieldFinalCoordX = new JTextField(10);
	private final JTextField jTextFieldFinalCoordY = new JTextField(10);
	private final JTextField jTextFieldFinalCoordZ = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public FGDDem2XyFlowingDown0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.title = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxMeshSize05.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelOpenXml = new JPanel(new BorderLayout(0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "入力 数値標高モデルのXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldOpenXml, FGDDem2XyFlowingDown0Dialog.this);
			}
		});
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		JPanel jPanelFinalCoordX = new JPanel(new BorderLayout(0, 0));
		jPanelFinalCoordX.setBorder(new TitledBorder(null, "流下の最終ポイントのX座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFinalCoordX.add(jTextFieldFinalCoordX, BorderLayout.CENTER);
		JPanel jPanelFinalCoordY = new JPanel(new BorderLayout(0, 0));
		jPanelFinalCoordY.setBorder(new TitledBorder(null, "流下の最終ポイントのY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFinalCoordY.add(jTextFieldFinalCoordY, BorderLayout.CENTER);
		JPanel jPanelFinalCoordZ = new JPanel(new BorderLayout(0, 0));
		jPanelFinalCoordZ.setBorder(new TitledBorder(null, "流下の最終ポイントのZ座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFinalCoordZ.add(jTextFieldFinalCoordZ, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxMeshSize05);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jPanelFinalCoordX);
		jPanelCenter.add(jPanelFinalCoordY);
		jPanelCenter.add(jPanelFinalCoordZ);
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
				DialogHelp.processHelp("FGDDem2XyFlowingDown0Dialog");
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
		dialogInit.updateIni(jCheckBoxMeshSize05, "jCheckBoxMeshSize05", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordX, "jTextFieldFinalCoordX", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordY, "jTextFieldFinalCoordY", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordZ, "jTextFieldFinalCoordZ", isRead);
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
	 * 5mメッシュ(標高)DEMを使う（外すと10mメッシュ(標高)DEM）か
	 */
	public boolean isMeshSize05() {
		return jCheckBoxMeshSize05.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力 数値標高モデルのXMLを返します
	 */
	public String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 流下の最終ポイントのX座標を返します
	 */
	public double getFinalCoordX() {
		return StringUtil.parseDouble(jTextFieldFinalCoordX.getText());
	}

	/**
	 * 流下の最終ポイントのY座標を返します
	 */
	public double getFinalCoordY() {
		return StringUtil.parseDouble(jTextFieldFinalCoordY.getText());
	}

	/**
	 * 流下の最終ポイントのZ座標を返します
	 */
	public double getFinalCoordZ() {
		return StringUtil.parseDouble(jTextFieldFinalCoordZ.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldFinalCoordX.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFinalCoordX.getText().trim())) {
			appMediator.showWarningDialog(title, "流下の最終ポイントのX座標が数値ではありません");
			return false;
		}
		if (jTextFieldFinalCoordY.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFinalCoordY.getText().trim())) {
			appMediator.showWarningDialog(title, "流下の最終ポイントのY座標が数値ではありません");
			return false;
		}
		if (jTextFieldFinalCoordZ.isEnabled() && !StringUtil.isNumberExponent(jTextFieldFinalCoordZ.getText().trim())) {
			appMediator.showWarningDialog(title, "流下の最終ポイントのZ座標が数値ではありません");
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
