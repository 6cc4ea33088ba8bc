package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 等高線作成と保存(LOD) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ContourCreateSaveDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 等高線の間隔(m) */
	private final JTextField jTextFieldInterval = new JTextField("1.0");
	private final JPanel jPanelInterval = new JPanel();
	/** 計曲線にする本数(何本ごと) */
	private final JTextField jTextFieldMainEvery = new JTextField("5");
	private final JPanel jPanelMainEvery = new JPanel();
	/** 等高線のDXF(.dxf) */
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ContourCreateSaveDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ContourCreateSaveDialog");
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

		jPanelInterval.setBorder(new TitledBorder(null, "等高線の間隔(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelInterval);
		jPanelInterval.setLayout(new BorderLayout(0, 0));
		jPanelInterval.add(jTextFieldInterval, BorderLayout.CENTER);
		jPanelMainEvery.setBorder(new TitledBorder(null, "計曲線にする本数(何本ごと)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMainEvery);
		jPanelMainEvery.setLayout(new BorderLayout(0, 0));
		jPanelMainEvery.add(jTextFieldMainEvery, BorderLayout.CENTER);
		jPanelSaveDxf.setBorder(new TitledBorder(null, "等高線のDXF(.dxf)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jButtonSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldInterval, "jTextFieldInterval", isRead);
		dialogInit.updateIni(jTextFieldMainEvery, "jTextFieldMainEvery", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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

	/** 等高線の間隔(m) */
	double getInterval() {
		return StringUtil.parseDouble(jTextFieldInterval.getText().trim());
	}

	/** 計曲線にする本数(何本ごと) */
	int getMainEvery() {
		return StringUtil.parseInt(jTextFieldMainEvery.getText().trim());
	}

	/** 等高線のDXF(.dxf) */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 等高線の間隔(m) = " + jTextFieldInterval.getText().trim());
		landReport.report(3, " 計曲線にする本数(何本ごと) = " + jTextFieldMainEvery.getText().trim());
		landReport.report(3, " 等高線のDXF(.dxf) = " + getSaveDxf());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkPositiveDouble(menuName, "等高線の間隔(m)", jTextFieldInterval)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "計曲線にする本数(何本ごと)", jTextFieldMainEvery)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "等高線のDXF(.dxf)", jTextFieldSaveDxf)) {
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
