package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.swing.SwingUtil;

/**
 * JPGIS 地物リストアップ のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGISQueryValueDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 属性名(ローカル名 例 地番) */
	private final JTextField jTextFieldAttributeName = new JTextField("地番");
	private final JPanel jPanelAttributeName = new JPanel();
	/** 値 */
	private final JTextField jTextFieldValue = new JTextField("");
	private final JPanel jPanelValue = new JPanel();
	private final ButtonGroup buttonGroupMatch = new ButtonGroup();
	private final JPanel jPanelMatch = new JPanel();
	private final JRadioButton jRadioButtonMatchEqual = new JRadioButton("一致する");
	private final JRadioButton jRadioButtonMatchContain = new JRadioButton("含む");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGISQueryValueDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGISQueryValueDialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));

		jPanelAttributeName.setBorder(new TitledBorder(null, "属性名(ローカル名 例 地番)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAttributeName);
		jPanelAttributeName.setLayout(new BorderLayout(0, 0));
		jPanelAttributeName.add(jTextFieldAttributeName, BorderLayout.CENTER);
		jPanelValue.setBorder(new TitledBorder(null, "値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelValue);
		jPanelValue.setLayout(new BorderLayout(0, 0));
		jPanelValue.add(jTextFieldValue, BorderLayout.CENTER);
		jPanelMatch.setBorder(new TitledBorder(null, "値の比べ方", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMatch);
		jPanelMatch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMatch.add(jRadioButtonMatchEqual);
		jPanelMatch.add(jRadioButtonMatchEqual);
		jRadioButtonMatchEqual.setSelected(true);
		buttonGroupMatch.add(jRadioButtonMatchContain);
		jPanelMatch.add(jRadioButtonMatchContain);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldAttributeName, "jTextFieldAttributeName", isRead);
		dialogInit.updateIni(jTextFieldValue, "jTextFieldValue", isRead);
		dialogInit.updateIni(jRadioButtonMatchEqual, "jRadioButtonMatchEqual", isRead);
		dialogInit.updateIni(jRadioButtonMatchContain, "jRadioButtonMatchContain", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** 属性名(ローカル名 例 地番) */
	String getAttributeName() {
		return jTextFieldAttributeName.getText().trim();
	}

	/** 値 */
	String getValue() {
		return jTextFieldValue.getText().trim();
	}

	/** 一致する */
	boolean isMatchEqual() {
		return jRadioButtonMatchEqual.isSelected();
	}

	/** 含む */
	boolean isMatchContain() {
		return jRadioButtonMatchContain.isSelected();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 属性名(ローカル名 例 地番) = " + jTextFieldAttributeName.getText().trim());
		landReport.report(3, " 値 = " + jTextFieldValue.getText().trim());
		landReport.report(3, " 値の比べ方 = " + (isMatchEqual() ? "一致する" : "") + (isMatchContain() ? "含む" : ""));
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "属性名(ローカル名 例 地番)", jTextFieldAttributeName)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
