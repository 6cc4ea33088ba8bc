/*
 * Collects the settings for one DM listing run: an input folder of .dm and .kih files, an output
 * CSV path, and two listing options that are fixed on. The constructor builds the Swing layout in
 * jbInit and then fills the fields from an ini file through updateIni, which reads or writes each
 * field through a DialogInit keyed by the field's name. The dialog is modal, so the caller's
 * setVisible call blocks until OK or Cancel disposes it; the caller then reads isOK and the
 * getters. initialize is meant to run before each showing so that closing the window without a
 * button counts as cancel.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DMの情報を調べるのダイアログ
 */
class DMListupInformation1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private String menuName;
	// メニュー名に対応したアクション
	private String classNameAction;
	/**
	 * true:OKボタンを押したことを表す。<br>
	 * false:キャンセルボタンを押したことを表す。
	 */
	private boolean isOK;

	// メイン
	private AppMediator appMediator;

	// メニュー別
	private final JTextField jTextFieldOpenDm = new JTextField();
	/**
	 * Holds the buttons in add order: OK, Cancel, save settings, open settings, and Help, which
	 * jbInit adds last.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	/**
	 * Six-row, single-column grid; the six components added in jbInit fill the rows in the order
	 * they are added.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton();

	/**
	 * Empty labels occupy grid rows to space out the bordered panels.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelListupClassCodeElementGroupHeaderRecord = new JPanel();
	private final JCheckBox jCheckBoxListupClassCodeElementGroupHeaderRecord = new JCheckBox(
			"要素グループヘッダレコードの数を分類コード別にリストアップする");
	private final JPanel jPanelListupClassLayerLevelError = new JPanel();
	private final JCheckBox jCheckBoxListupLayerLevelError = new JCheckBox(
			"階層レベルのエラー数をリストアップする");

	/**
	 * コンストラクタ
	 * 
	 * @param menuName
	 *            メニュー名
	 * @param classNameAction
	 *            メニュー名に対応したアクション
	 * @param file
	 *            iniファイル
	 * @param appMediator
	 *            メイン
	 */
	DMListupInformation1Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// The title suffix marks that this menu can also be driven by batch processing with
		// several menus.
		this.setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");

		// These fields are set before updateIni runs, because DialogInit and the batch read path
		// use menuName, classNameAction and appMediator.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, so construction continues and updateIni still
		// loads the ini values.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null file reads the default ini; a non-null file comes from batch processing and is
		// read with its path.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		// layout
		jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));

		// OKボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});

		// キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Modal, so the caller's setVisible(true) does not return until the dialog is disposed.
		this.setModal(true);

		// 設定を保存
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		// 設定を開く
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// 入力フォルダ
		jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);

		// 選択ボタン
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into jTextFieldOpenDm, which getOpenDm
				// later returns.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator
						.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");

		// Row 1 of the centre grid: the input folder field with its select button.
		jPanelCenter.add(jPanelOpenDm);

		jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "DMファイル（.dmと.kih）（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(bl_jPanelOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);

		// ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is the class name as a literal string, so renaming the class does
				// not change which help page opens.
				DialogHelp.processHelp("DMListupInformation1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		// Row 2: spacer.
		jPanelCenter.add(jLabelSpace0);

		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "情報の一覧のCSVファイル（出力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into jTextFieldSaveCsv0, which getSaveCsv0
				// returns.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0,
						appMediator.getLandFrame());
			}
		});

		jPanelListupClassLayerLevelError
				.setBorder(new TitledBorder(null, "リストアップ",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Row 3: the layer-level error option.
		jPanelCenter.add(jPanelListupClassLayerLevelError);
		jPanelListupClassLayerLevelError.setLayout(new CardLayout(0, 0));

		// Checked and disabled, so the user cannot turn it off; updateIni still stores its state
		// under its key.
		jCheckBoxListupLayerLevelError.setSelected(true);
		jCheckBoxListupLayerLevelError.setEnabled(false);
		jPanelListupClassLayerLevelError.add(jCheckBoxListupLayerLevelError,
				"name_112020459442700");

		jPanelListupClassCodeElementGroupHeaderRecord
				.setBorder(new TitledBorder(null, "リストアップ",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Row 4: the element group header record option.
		jPanelCenter.add(jPanelListupClassCodeElementGroupHeaderRecord);
		jPanelListupClassCodeElementGroupHeaderRecord
				.setLayout(new CardLayout(0, 0));

		jCheckBoxListupClassCodeElementGroupHeaderRecord.setEnabled(false);
		jCheckBoxListupClassCodeElementGroupHeaderRecord.setSelected(true);
		jPanelListupClassCodeElementGroupHeaderRecord.add(
				jCheckBoxListupClassCodeElementGroupHeaderRecord,
				"name_21638110707300");
		// Row 5: spacer; the CSV output panel added below becomes row 6.
		jPanelCenter.add(jLabelSpace1);

		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv0);

		// 画面配置
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	}

	/**
	 * iniファイル設定
	 * 
	 * @param read
	 *            true:GUIに読み込み、false:ファイルに保存
	 * @param file
	 *            外部から指定されたiniファイル
	 */
	void updateIni(boolean read, File file) {
		// iniファイル読み書き
		DialogInit initDialog = new DialogInit(menuName, classNameAction);

		// 初期値処理(start)
		if (read) {
			if (file == null) {
				// iniファイルから読み込み(コマンドメニューから実行の場合)
				initDialog.readFile();
			} else {
				// iniファイルから読み込み(バッチ処理(複数メニュー指定)から実行の場合)
				initDialog.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}

		// Each key string equals the field name; changing a key leaves values already saved under
		// the old key unread.
		initDialog.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", read);
		initDialog.updateIni(jCheckBoxListupClassCodeElementGroupHeaderRecord,
				"jCheckBoxListupClassCodeElementGroupHeaderRecord", read);
		initDialog.updateIni(jCheckBoxListupLayerLevelError,
				"jCheckBoxListupLayerLevelError", read);
		initDialog.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", read);
		// 初期値処理(end)

		if (!read) {
			// iniファイルに保存
			if (file == null) {
				// iniファイルに保存(コマンドメニューから実行の場合)
				initDialog.saveFile();
			} else {
				// iniファイルに保存(バッチ処理(複数メニュー指定)から実行の場合)
				initDialog.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			// Runs only after a read, so enabled states follow the newly loaded values.
			updateEnabled();
		}

	}

	private void updateEnabled() {

	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result so that closing the window by other means than the buttons leaves isOK
		// false.
		isOK = false;
	}

	/**
	 * OKボタン、キャンセルボタンの処理
	 * 
	 * @return true:OKボタンを押したことを表す。
	 */
	boolean isOK() {
		// Valid only after the modal dialog has closed.
		return isOK;
	}

	/**
	 * DMファイルを開く
	 * 
	 * @return DMファイルを開く(入力)
	 */
	String getOpenDm() {
		// Returns the raw text; the action checks for an empty value and for the folder's
		// existence itself.
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 情報の一覧のCSVファイル
	 * 
	 * @return 情報の一覧のCSVファイル
	 */
	String getSaveCsv0() {
		// May be empty, since checkValid does not check it; the action then writes no CSV.
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 入力チェック
	 * 
	 * @return true:正常(エラー無し)
	 */
	private boolean checkValid() {
		// Only the input folder is validated; a false result keeps the dialog open.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}

		return true;
	}

	/**
	 * GUIの位置をメイン画面の中央に設定
	 * 
	 * @param frame
	 *            メイン画面
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		// Centres over the frame, e.g. frame at (100,50) sized 800x600 with a 400x300 dialog gives
		// (100+200, 50+150) = (300,200).
		loc.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Clamps so the dialog stays on screen: x lies in 0..screenWidth-dialogWidth, e.g. 0..1520
		// on a 1920-wide screen; a dialog wider than the screen gets 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width
				- this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height
				- this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタン押下時処理
	 */
	private void processButtonOK() {
		// Invalid input returns without saving or closing, so the user can correct it.
		if (!checkValid()) {
			return;
		}

		// iniファイル保存
		updateIni(false, null);

		// The settings are saved to the default ini before closing, so the next opening starts
		// from these values.
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン押下処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing and leaves the current field values in place.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存
	 */
	private void processButtonInitSave() {
		// A null file skips the save.
		File file = DialogInit.getFileSave(menuName, this);

		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);

		if (file != null) {
			// Loads the chosen ini into the fields.
			updateIni(true, file);
		}
	}
}
