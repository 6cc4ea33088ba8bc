/*
 * Modal Swing dialog that collects the conversion settings: whether the input is a single file or
 * a folder, the input path, the processing mode and the output path. The owning action reads them
 * through the package-private getters once setVisible returns, and uses isOK to tell whether the
 * user confirmed. updateIni loads and saves every field through DialogInit, with the field's name
 * as its key. A null file uses DialogInit's no-argument readFile and saveFile, while a given file
 * is used in batch runs and by the buttons that save or open settings.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TXTToCsv00Dialog.java
 */
class TXTToCsv00Dialog extends JDialog {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * menuName and classNameAction identify these settings to DialogInit and to the validation
	 * messages, so changing either one moves where saved values are looked up.
	 */
	private String menuName;
	private String classNameAction;
	/** AppMediator */
	private AppMediator appMediator;

	/** OK・キャンセル(true:OK/false:キャンセル) */
	private boolean isOK;
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonOpenTxt = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelProcess00 = new JPanel();
	private final GridLayout gl_jPanelProcess00 = new GridLayout();

	/**
	 * The only button in buttonGroupFormat, so once it is selected it stays selected.
	 */
	private final JRadioButton jRadioButtonProcess00 = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * The file and folder buttons share buttonGroupFileOrFolder, so only one of them is selected
	 * at a time; file is selected by default, and the choice is passed to both chooser helpers and
	 * to the action.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile =
		new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder =
		new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	/**
	 * Empty labels that fill two of the six grid rows as spacers.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * TXTToCsv00Dialog
	 * @param menuName
	 * @param classNameAction
	 * @param fileIni
	 * @param appMediator
	 */
	TXTToCsv00Dialog(
		String menuName,
		String classNameAction,
		File fileIni,
		AppMediator appMediator) {
		//タイトル
		this.setTitle(
			menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction continues and updateIni still
		// runs on the controls as far as they were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads saved settings right after the controls exist, from fileIni in a batch run or from
		// the default source when it is null.
		updateIni(true, fileIni);
	}

	/**
	 * Java GUI 構築
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		//OK
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});

		//キャンセル
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		//ダイアログ
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.setBorder(
			new TitledBorder(
				new EtchedBorder(
					EtchedBorder.LOWERED,
					new Color(255, 255, 255),
					new Color(160, 160, 160)),
				"テキストファイル(.txt)入力",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jButtonOpenTxt.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is passed to the chooser, which writes the chosen path
				// into the input text field.
				DialogOpen.selectOpenTxt(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenTxt,
					0,
					TXTToCsv00Dialog.this.appMediator.getLandFrame());
			}
		});

		// Six rows from top to bottom: file/folder choice, input path, spacer, mode, spacer and
		// output path.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelFileOrFolder.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));

		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows with two columns lets the grid grow as needed while placing the two radio
		// buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenTxt.setText("選択...");
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jLabelSpace0);
		jPanelProcess00.setBorder(
			new TitledBorder(
				new EtchedBorder(
					EtchedBorder.LOWERED,
					new Color(255, 255, 255),
					new Color(160, 160, 160)),
				"処理",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelProcess00.setLayout(gl_jPanelProcess00);
		gl_jPanelProcess00.setColumns(1);
		gl_jPanelProcess00.setRows(0);

		jRadioButtonProcess00.setSelected(true);
		jRadioButtonProcess00.setText("テキストの３行を、CSVの１行３列にする");
		jRadioButtonProcess00.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonProcess00);
		jPanelProcess00.add(jRadioButtonProcess00, null);

		jPanelCenter.add(jPanelProcess00);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveCsv.setBorder(
			new TitledBorder(
				new EtchedBorder(
					EtchedBorder.LOWERED,
					new Color(255, 255, 255),
					new Color(160, 160, 160)),
				"CSVファイル(.csv)出力",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveCsv,
					0,
					TXTToCsv00Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed class-name key, not by classNameAction.
				String classNameHelp = "TXTToCsv00Dialog";
				DialogHelp.processHelp(classNameHelp);
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期化ファイルの更新
	 * @param fileIni
	 * @param isLoad
	 */
	void updateIni(boolean isLoad, File fileIni) {
		//Java初期化ファイル
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Order matters: on load the file is read into dialogInit before the per-field calls copy
		// values into the controls; on save the controls are copied into dialogInit first and the
		// file is written afterwards.
		if (isLoad) {
			//読み込み
			if (fileIni == null) {
				//バッチ時以外
				dialogInit.readFile();
			} else {
				//バッチ時
				dialogInit.readFile(
					fileIni.getAbsolutePath(),
					appMediator.getLandReport());
			}
		}
		// These key strings must stay the same for load and save; renaming one makes any
		// previously saved value for that field unreachable.
		dialogInit.updateIni(
			jRadioButtonFileOrFolderFile,
			"jRadioButtonFileOrFolderFile",
			isLoad);
		dialogInit.updateIni(
			jRadioButtonFileOrFolderFolder,
			"jRadioButtonFileOrFolderFolder",
			isLoad);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isLoad);
		dialogInit.updateIni(
			jRadioButtonProcess00,
			"jRadioButtonProcess00",
			isLoad);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isLoad);

		if (!isLoad) {
			//保存
			if (fileIni == null) {
				//バッチ時以外
				dialogInit.saveFile();
			} else {
				//バッチ時
				dialogInit.saveFile(
					fileIni.getAbsolutePath(),
					appMediator.getLandReport());
			}
		} else {
			//読み込み
			updateEnabled();
		}
	}

	/**
	 * Enabled更新
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resetting isOK here lets a reused dialog report Cancel unless OK is pressed again during
		// this showing.
		updateEnabled();
		//キャンセルとする
		this.isOK = false;
	}

	/**
	 * OK・キャンセル
	 * @return
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * ファイルが選択されたか（true:ファイル/false:フォルダ）
	 * @return
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力.txtファイルチューザの出力
	 * @return
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * ３行を１行（３列）にする処理
	 * @return
	 */
	boolean isProcess00() {
		return jRadioButtonProcess00.isSelected();
	}

	/**
	 * 出力.csvファイルチューザの出力
	 * @return
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力値チェック
	 * @return
	 */
	private boolean checkValid() {
		//各入力項目御チェック
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenTxt)) {
			// Only the input field is checked here; the output path is checked later by the action
			// in process03.
			return false;
		}
		return true;
	}

	/**
	 * 画面の中心に配置
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {
		//ウィンドウ移動

		Dimension dimDialog = this.getSize();
		// Worked example: with the frame at (100,100) and 800x600 in size and the dialog 400x300,
		// the dialog's top-left corner becomes (300,250), centred over the frame.
		Dimension dimFrame = frame.getSize();
		Dimension dimScr = this.getToolkit().getScreenSize();

		Point pt = frame.getLocation();

		pt.translate(
			(dimFrame.width - dimDialog.width) / 2, // x
			(dimFrame.height - dimDialog.height) / 2); // y
		// モニタの外にはみ出さないようにする。
		pt.x = Math.max(0, Math.min(pt.x, dimScr.width - this.getSize().width));
		// Each coordinate is clamped to the range from 0 to the screen size minus the dialog size;
		// for example x=1700 becomes 1520 on a 1920-wide screen with a 400-wide dialog, and a
		// dialog wider than the screen goes to 0.
		pt.y =
			Math.max(0, Math.min(pt.y, dimScr.height - this.getSize().height));
		this.setLocation(pt.x, pt.y);
	}

	/**
	 * ＯＫボタン
	 */
	private void processButtonOk() {
		if (!checkValid())
			return;
		// Saves the settings to the default source before closing, so the next opening reloads
		// them; dispose then ends the modal setVisible call in the action.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so the saved settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 初期化ファイル保存のボタン
	 */
	private void processButtonInitSave() {
		// A null file means the user chose nothing; otherwise the settings are written to the
		// chosen file and the dialog stays open.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	/**
	 * 初期化ファイルを開くボタン
	 */
	private void processButtonInitOpen() {
		// Opening a chosen settings file overwrites the values currently in the controls.
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if (fileIni != null) {
			updateIni(true, fileIni);
		}
	}
}
