package ixdefen.main.lod;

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

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 2つのLODの標高差を点(.pnt)に保存 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class LODConvertLod2DiffDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 前のLOD({名前}.0000.lod あるいは zip の .lod) */
	private final JTextField jTextFieldOpenLodBefore = new JTextField();
	private final JButton jButtonOpenLodBefore = new JButton("選択...");
	private final JPanel jPanelOpenLodBefore = new JPanel();
	/** 後のLOD({名前}.0000.lod あるいは zip の .lod) */
	private final JTextField jTextFieldOpenLodAfter = new JTextField();
	private final JButton jButtonOpenLodAfter = new JButton("選択...");
	private final JPanel jPanelOpenLodAfter = new JPanel();
	/** 格子の間隔(m) */
	private final JTextField jTextFieldPitch = new JTextField("1.0");
	private final JPanel jPanelPitch = new JPanel();
	/** 標高差(後－前)の点(.pnt) */
	private final JTextField jTextFieldSavePnt = new JTextField();
	private final JButton jButtonSavePnt = new JButton("選択...");
	private final JPanel jPanelSavePnt = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	LODConvertLod2DiffDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("LODConvertLod2DiffDialog");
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
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));

		jPanelOpenLodBefore.setBorder(new TitledBorder(null, "前のLOD({名前}.0000.lod あるいは zip の .lod)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenLodBefore);
		jPanelOpenLodBefore.setLayout(new BorderLayout(0, 0));
		jButtonOpenLodBefore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenLodBefore, appMediator.getLandFrame());
			}
		});
		jPanelOpenLodBefore.add(jTextFieldOpenLodBefore, BorderLayout.CENTER);
		jPanelOpenLodBefore.add(jButtonOpenLodBefore, BorderLayout.EAST);
		jPanelOpenLodAfter.setBorder(new TitledBorder(null, "後のLOD({名前}.0000.lod あるいは zip の .lod)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenLodAfter);
		jPanelOpenLodAfter.setLayout(new BorderLayout(0, 0));
		jButtonOpenLodAfter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenLodAfter, appMediator.getLandFrame());
			}
		});
		jPanelOpenLodAfter.add(jTextFieldOpenLodAfter, BorderLayout.CENTER);
		jPanelOpenLodAfter.add(jButtonOpenLodAfter, BorderLayout.EAST);
		jPanelPitch.setBorder(new TitledBorder(null, "格子の間隔(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPitch);
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		jPanelSavePnt.setBorder(new TitledBorder(null, "標高差(後－前)の点(.pnt)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePnt);
		jPanelSavePnt.setLayout(new BorderLayout(0, 0));
		jButtonSavePnt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSavePnt, appMediator.getLandFrame());
			}
		});
		jPanelSavePnt.add(jTextFieldSavePnt, BorderLayout.CENTER);
		jPanelSavePnt.add(jButtonSavePnt, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenLodBefore, "jTextFieldOpenLodBefore", isRead);
		dialogInit.updateIni(jTextFieldOpenLodAfter, "jTextFieldOpenLodAfter", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
		dialogInit.updateIni(jTextFieldSavePnt, "jTextFieldSavePnt", isRead);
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

	/** 前のLOD({名前}.0000.lod あるいは zip の .lod) */
	String getOpenLodBefore() {
		return jTextFieldOpenLodBefore.getText();
	}

	/** 後のLOD({名前}.0000.lod あるいは zip の .lod) */
	String getOpenLodAfter() {
		return jTextFieldOpenLodAfter.getText();
	}

	/** 格子の間隔(m) */
	double getPitch() {
		return StringUtil.parseDouble(jTextFieldPitch.getText().trim());
	}

	/** 標高差(後－前)の点(.pnt) */
	String getSavePnt() {
		return jTextFieldSavePnt.getText();
	}

	/** 設定を報告する */
	void processReport(LandReport landReport) {
		landReport.report(3, " 前のLOD({名前}.0000.lod あるいは zip の .lod) = " + getOpenLodBefore());
		landReport.report(3, " 後のLOD({名前}.0000.lod あるいは zip の .lod) = " + getOpenLodAfter());
		landReport.report(3, " 格子の間隔(m) = " + jTextFieldPitch.getText().trim());
		landReport.report(3, " 標高差(後－前)の点(.pnt) = " + getSavePnt());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "前のLOD({名前}.0000.lod あるいは zip の .lod)", jTextFieldOpenLodBefore)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "後のLOD({名前}.0000.lod あるいは zip の .lod)", jTextFieldOpenLodAfter)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "格子の間隔(m)", jTextFieldPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高差(後－前)の点(.pnt)", jTextFieldSavePnt)) {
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
