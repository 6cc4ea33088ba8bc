package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * LEMUpDownAltitudeDialog
 */
public class LEMUpDownAltitudeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JTextField jTextFieldUpDownValue = new JTextField(10);
	private final JTextField jTextFieldSurveyDate = new JTextField(10);
	private final JTextField jTextFieldModifyDate = new JTextField(10);
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JButton jButtonOpenLem = new JButton("選択...");
	private final JTextField jTextFieldSaveLem = new JTextField();
	private final JButton jButtonSaveLem = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public LEMUpDownAltitudeDialog(String menuName, AppMediator appMediator) {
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
		JPanel jPanelUpDownValue = new JPanel(new BorderLayout(0, 0));
		jPanelUpDownValue.setBorder(new TitledBorder(null, "標高値の上下量(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelUpDownValue.add(jTextFieldUpDownValue, BorderLayout.CENTER);
		JPanel jPanelSurveyDate = new JPanel(new BorderLayout(0, 0));
		jPanelSurveyDate.setBorder(new TitledBorder(null, "測量年", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		JPanel jPanelModifyDate = new JPanel(new BorderLayout(0, 0));
		jPanelModifyDate.setBorder(new TitledBorder(null, "修正年", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelModifyDate.add(jTextFieldModifyDate, BorderLayout.CENTER);
		JPanel jPanelOpenLem = new JPanel(new BorderLayout(0, 0));
		jPanelOpenLem.setBorder(new TitledBorder(null, "入力 LEMのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jButtonOpenLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, LEMUpDownAltitudeDialog.this);
			}
		});
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		JPanel jPanelSaveLem = new JPanel(new BorderLayout(0, 0));
		jPanelSaveLem.setBorder(new TitledBorder(null, "出力 LEMのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jButtonSaveLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveLem, LEMUpDownAltitudeDialog.this);
			}
		});
		jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelUpDownValue);
		jPanelCenter.add(jPanelSurveyDate);
		jPanelCenter.add(jPanelModifyDate);
		jPanelCenter.add(jPanelOpenLem);
		jPanelCenter.add(jPanelSaveLem);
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
				DialogHelp.processHelp("LEMUpDownAltitudeDialog");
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
		dialogInit.updateIni(jTextFieldUpDownValue, "jTextFieldUpDownValue", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", isRead);
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", isRead);
		dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", isRead);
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
	 * 標高値の上下量(m)を返します
	 */
	public double getUpDownValue() {
		return StringUtil.parseDouble(jTextFieldUpDownValue.getText());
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
	 * 入力 LEMのフォルダを返します
	 */
	public String getOpenLem() {
		return jTextFieldOpenLem.getText();
	}

	/**
	 * 出力 LEMのフォルダを返します
	 */
	public String getSaveLem() {
		return jTextFieldSaveLem.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldUpDownValue.isEnabled() && !StringUtil.isNumberExponent(jTextFieldUpDownValue.getText().trim())) {
			appMediator.showWarningDialog(title, "標高値の上下量(m)が数値ではありません");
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
