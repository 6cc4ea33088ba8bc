/*
 * Modal Swing dialog that collects three DM folder paths: a target input folder, a reference input
 * folder and a target output folder. The constructor builds the components, then fills the three
 * text fields from the default ini section named after the dialog title. OK checks that every path
 * is filled and that no two are equal, saves the fields to that default ini, sets isOK and
 * disposes; the caller then reads isOK() and the three getters. The save and open settings buttons
 * write or read the same three fields to or from a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

// 旧新DM照合 DM照合条件ダイアログ
class DMOldNewMerge1Dialog extends JDialog {

	// serialVersionUID
	private static final long serialVersionUID = 1L;

	// メンバ
	private boolean isOK = false;
	/**
	 * Supplies the land frame as parent for the folder choosers, the land report for ini file I/O
	 * on a chosen file, and warning dialogs.
	 */
	private AppMediator appMediator;

	// コンポーネント
	private final JTextField jTextFieldOpenDmRef = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDmRef = new JButton();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel jPanelOpenDmRef = new JPanel();
	private final BorderLayout openDmRefLayout = new BorderLayout();
	private final JTextField jTextFieldSaveDmTar = new JTextField();
	private final JPanel jPanelSaveDmTar = new JPanel();
	private final JButton jButtonSaveDmTar = new JButton();
	private final BorderLayout saveDmTarLayout = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonOpenDmTar = new JButton();
	private final JPanel jPanelOpenDmTar = new JPanel();
	private final BorderLayout openDmTarLayout = new BorderLayout();
	private final JTextField jTextFieldOpenDmTar = new JTextField();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");

	// コンストラクタ
	// title タイトル文字列
	// appMediator アプリ管理クラス
	DMOldNewMerge1Dialog(String title, AppMediator appMediator) {

		// ダイアログ作成
		setTitle(title);

		// メンバ設定
		this.appMediator = appMediator;

		// ダイアログ初期化
		try {
			// If jbInit fails, the stack trace is printed and construction goes on, so the ini
			// load still runs on whatever components were set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// iniセットアップ
		updateIni(true, null);

		// ダイアログの有効化設定
		updateEnabled();
	}

	private void jbInit() throws Exception {

		// ダイアログ初期化
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until dispose, so isOK() read afterwards
		// reflects how the dialog ended.
		setModal(true);

		// コンテンツ設定
		getContentPane().setLayout(contentLayout);

		// OKボタン生成
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			// アクション
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		// キャンセルボタン生成
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// 設定を保存
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		// 設定を開く
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 南パネル内にボタンを保管
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// コンテンツ内に南パネル追加
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプボタン
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMOldNewMerge1Dialog");
			}
		});

		// 南部パネルにヘルプボタン
		jPanelSouth.add(jButtonHelp);

		// コンテンツ内に中心パネル追加
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// One column with as many rows as added: two input panels, a spacer label and the output
		// panel, all the same height.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));

		// DM選択ボタン
		jButtonOpenDmTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
						false, jTextFieldOpenDmTar, appMediator.getLandFrame());
			}
		});

		jButtonOpenDmTar.setText("選択...");
		jPanelCenter.add(jPanelOpenDmTar);
		jPanelOpenDmTar.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "対象のDM（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelOpenDmTar.setLayout(openDmTarLayout);
		jPanelOpenDmTar.add(jTextFieldOpenDmTar, BorderLayout.CENTER);
		jPanelOpenDmTar.add(jButtonOpenDmTar, BorderLayout.EAST);

		// DM選択ボタン
		jButtonOpenDmRef.setText("選択...");
		jButtonOpenDmRef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
						false, jTextFieldOpenDmRef, appMediator.getLandFrame());
			}
		});

		jPanelCenter.add(jPanelOpenDmRef);
		jPanelOpenDmRef.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "参照のDM（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelOpenDmRef.setLayout(openDmRefLayout);
		jPanelOpenDmRef.add(jTextFieldOpenDmRef, BorderLayout.CENTER);
		jPanelOpenDmRef.add(jButtonOpenDmRef, BorderLayout.EAST);
		// The empty label fills one grid row, separating the two input folders from the output
		// folder.
		jPanelCenter.add(jLabelSpace0);

		// DM選択ボタン
		jPanelCenter.add(jPanelSaveDmTar);
		jPanelSaveDmTar.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "対象のDM（出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelSaveDmTar.setLayout(saveDmTarLayout);
		jButtonSaveDmTar.setText("選択...");
		jButtonSaveDmTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(
						false, jTextFieldSaveDmTar, appMediator.getLandFrame());
			}
		});
		jPanelSaveDmTar.add(jTextFieldSaveDmTar, BorderLayout.CENTER);
		jPanelSaveDmTar.add(jButtonSaveDmTar, BorderLayout.EAST);
	}

	// iniセットアップ
	private void updateIni(boolean load, File file) {

		// iniセットアップ
		DialogInit ini = new DialogInit(getTitle() + "North");
		// Loading reads either the default ini or the chosen file before the fields are touched;
		// saving runs only after all three fields have been copied into the ini.
		if (load) {
			if (file == null) {
				ini.readFile();
			} else {
				ini.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each field is stored under its own field name as key, so renaming a key leaves
		// previously saved values unread. Section names come from getTitle() plus "North", so a
		// different title uses a separate set of saved values.
		ini.updateIni(jTextFieldOpenDmTar, "jTextFieldOpenDmTar", load);
		ini.updateIni(jTextFieldOpenDmRef, "jTextFieldOpenDmRef", load);
		ini.updateIni(jTextFieldSaveDmTar, "jTextFieldSaveDmTar", load);

		if (!load) {
			if (file == null) {
				ini.saveFile();
			} else {
				ini.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Refreshes enabled states after new values are loaded; updateEnabled currently does
			// nothing.
			updateEnabled();
		}
	}

	// 有効化設定
	private void updateEnabled() {
		// Empty
	}

	// 入力チェック
	private boolean checkValid() {

		// 参照、対象、出力のDMフォルダ
		if (!SwingUtil.checkString(
				getTitle(), "新DMデータファイルの入力フォルダ", jTextFieldOpenDmTar)) {
			// Validation stops at the first failing check, so at most one problem is reported per
			// OK press.
			return false;
		}
		if (!SwingUtil.checkString(
				getTitle(), "旧DMデータファイルの入力フォルダ", jTextFieldOpenDmRef)) {
			return false;
		}
		if (!SwingUtil.checkString(
				getTitle(), "新DMデータファイルの出力フォルダ", jTextFieldSaveDmTar)) {
			return false;
		}

		// Equality checks use exact string comparison after the non-empty checks. Paths such as
		// "C:\dm" and "C:\dm\" differ by one character, so they count as different folders, and
		// letter case also counts.
		String ref = jTextFieldOpenDmRef.getText();
		String tar = jTextFieldOpenDmTar.getText();
		String save = jTextFieldSaveDmTar.getText();

		// 参照と対象を比較
		if (ref.compareTo(tar) == 0) {
			appMediator.showWarningDialog(
					getTitle(), "入力の対象と参照DMのフォルダが同じです");
			return false;
		}

		// 参照と出力を比較
		if (ref.compareTo(save) == 0) {
			// The reference/output and target/output clashes show the same message, so the user is
			// not told which input folder matches the output.
			appMediator.showWarningDialog(
					getTitle(), "入力と出力のフォルダが同じです");
			return false;
		}

		// 対象と出力を比較
		if (tar.compareTo(save) == 0) {
			appMediator.showWarningDialog(
					getTitle(), "入力と出力のフォルダが同じです");
			return false;
		}

		// OK
		return true;
	}

	// 初期化
	void initialize() {

		// メンバ設定
		isOK = false;

		// 有効化設定
		updateEnabled();
	}

	// getter
	boolean isOK() {
		// Only processOk sets this to true. Closing through the window frame leaves the previous
		// value unchanged, so initialize() should be called before showing a reused dialog.
		return isOK;
	}
	String getOpenDmTar() {
		// Returns the live field text. It has passed checkValid only when isOK() is true.
		return jTextFieldOpenDmTar.getText();
	}
	String getOpenDmRef() {
		return jTextFieldOpenDmRef.getText();
	}
	String getSaveDmTar() {
		return jTextFieldSaveDmTar.getText();
	}

	// 親フレームの中央に配置
	void setLocationToCenter(JFrame landFrame) {

		Dimension dialogSize = getSize();
		Dimension frameSize = landFrame.getSize();
		Dimension fullSize = getToolkit().getScreenSize();
		Point loc = landFrame.getLocation();
		// Centres the dialog over the frame. Example: frame at (100,50) sized 800x600 with a
		// 400x300 dialog gives (100+200, 50+150) = (300,200).
		loc.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Clamps to the screen so the dialog's right and bottom edges stay visible. When the
		// dialog is larger than the screen, max keeps the coordinate at 0.
		loc.x = Math.max(0, Math.min(loc.x, fullSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, fullSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	// OK処理
	private void processOk() {
		// checkValid has already shown its warning, and the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}

		// IniファイルにOK情報を保存
		updateIni(false, null);
		// Set only after the default ini has been written, just before dispose unblocks the modal
		// caller.
		isOK = true;
		dispose();
	}

	// キャンセル処理
	private void processCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// When no file is returned, nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// A loaded settings file replaces all three paths, including any the user had typed.
			updateIni(true, file);
		}
	}
}
