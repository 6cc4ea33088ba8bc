package ixdefen.main.edem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * EDEMConvertToShp1Dialog
 */
public class EDEMConvertToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("出力 KML");
	private final JTextField jTextFieldString_CHIIKI = new JTextField(10);
	private final JTextField jTextFieldString_KEISOKU_F = new JTextField(10);
	private final JTextField jTextFieldString_KEISOKU_T = new JTextField(10);
	private final JTextField jTextFieldOpenEdem = new JTextField();
	private final JButton jButtonOpenEdem = new JButton("選択...");
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public EDEMConvertToShp1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelString_CHIIKI = new JPanel(new BorderLayout(0, 0));
		jPanelString_CHIIKI.setBorder(new TitledBorder(null, "属性 CHIIKI（地域）の値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_CHIIKI.add(jTextFieldString_CHIIKI, BorderLayout.CENTER);
		JPanel jPanelString_KEISOKU_F = new JPanel(new BorderLayout(0, 0));
		jPanelString_KEISOKU_F.setBorder(new TitledBorder(null, "属性 KEISOKU_F（レーザ計測開始日）の値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_KEISOKU_F.add(jTextFieldString_KEISOKU_F, BorderLayout.CENTER);
		JPanel jPanelString_KEISOKU_T = new JPanel(new BorderLayout(0, 0));
		jPanelString_KEISOKU_T.setBorder(new TitledBorder(null, "属性 KEISOKU_T（レーザ計測終了日）の値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_KEISOKU_T.add(jTextFieldString_KEISOKU_T, BorderLayout.CENTER);
		JPanel jPanelOpenEdem = new JPanel(new BorderLayout(0, 0));
		jPanelOpenEdem.setBorder(new TitledBorder(null, "入力E-DEM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
		jButtonOpenEdem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenEdem(false, jTextFieldOpenEdem, EDEMConvertToShp1Dialog.this);
			}
		});
		jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);
		JPanel jPanelSaveShp = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShp.setBorder(new TitledBorder(null, "出力 シェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, EDEMConvertToShp1Dialog.this);
			}
		});
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		JPanel jPanelSaveKml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveKml.setBorder(new TitledBorder(null, "出力 KML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, EDEMConvertToShp1Dialog.this);
			}
		});
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxSaveKml);
		jPanelCenter.add(jPanelString_CHIIKI);
		jPanelCenter.add(jPanelString_KEISOKU_F);
		jPanelCenter.add(jPanelString_KEISOKU_T);
		jPanelCenter.add(jPanelOpenEdem);
		jPanelCenter.add(jPanelSaveShp);
		jPanelCenter.add(jPanelSaveKml);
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
				DialogHelp.processHelp("EDEMConvertToShp1Dialog");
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
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isRead);
		dialogInit.updateIni(jTextFieldString_CHIIKI, "jTextFieldString_CHIIKI", isRead);
		dialogInit.updateIni(jTextFieldString_KEISOKU_F, "jTextFieldString_KEISOKU_F", isRead);
		dialogInit.updateIni(jTextFieldString_KEISOKU_T, "jTextFieldString_KEISOKU_T", isRead);
		dialogInit.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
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
	 * 出力 KMLか
	 */
	public boolean isSaveKml() {
		return jCheckBoxSaveKml.isSelected();
	}

	/**
	 * 属性 CHIIKI（地域）の値を返します
	 */
	public String getString_CHIIKI() {
		return jTextFieldString_CHIIKI.getText();
	}

	/**
	 * 属性 KEISOKU_F（レーザ計測開始日）の値を返します
	 */
	public String getString_KEISOKU_F() {
		return jTextFieldString_KEISOKU_F.getText();
	}

	/**
	 * 属性 KEISOKU_T（レーザ計測終了日）の値を返します
	 */
	public String getString_KEISOKU_T() {
		return jTextFieldString_KEISOKU_T.getText();
	}

	/**
	 * 入力E-DEMを返します
	 */
	public String getOpenEdem() {
		return jTextFieldOpenEdem.getText();
	}

	/**
	 * 出力 シェープを返します
	 */
	public String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 出力 KMLを返します
	 */
	public String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログの入力をレポートに書きます
	 */
	public void reportDialog(LandReport landReport) {
		landReport.report(3, "出力 KML = " + jCheckBoxSaveKml.isSelected());
		landReport.report(3, "属性 CHIIKI（地域）の値 = " + jTextFieldString_CHIIKI.getText());
		landReport.report(3, "属性 KEISOKU_F（レーザ計測開始日）の値 = " + jTextFieldString_KEISOKU_F.getText());
		landReport.report(3, "属性 KEISOKU_T（レーザ計測終了日）の値 = " + jTextFieldString_KEISOKU_T.getText());
		landReport.report(3, "入力E-DEM = " + jTextFieldOpenEdem.getText());
		landReport.report(3, "出力 シェープ = " + jTextFieldSaveShp.getText());
		landReport.report(3, "出力 KML = " + jTextFieldSaveKml.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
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
