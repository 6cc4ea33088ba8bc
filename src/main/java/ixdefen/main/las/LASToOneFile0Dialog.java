/*
 * Builds the modal settings window for joining LAS files: an input folder field, an output file
 * field, one process choice, a generation software choice and a checkbox for copying variable
 * length records. updateIni mirrors each control to a settings file, reading values into the
 * controls or writing them out depending on its flag. The constructor lays out the controls and
 * then loads settings; OK validates both paths, saves the settings and sets isOK before disposing,
 * while Cancel only clears the flag. The action reads the user's choices back through the
 * package-private getters after the window closes.
 */
package ixdefen.main.las;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

//------------------------------------------------------------
//
//                       複数のLASファイルを1ファイルに結合
//
//------------------------------------------------------------

// クライアント情報をコンストラクタで受け取る
class LASToOneFile0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String  menuName; 	// メニュー名
	private String  classNameAction; 	// アクションのクラス名
	private AppMediator appMediator; // クライアント
	/**
	 * Becomes true only in processOk after checkValid passes; initialize and processCancel set it
	 * to false, so any close other than an accepted OK reports false.
	 */
	private boolean isOK;

	// LASフォルダ
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();

	// LASグループ
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	/**
	 * Groups the two generation software buttons so selecting one deselects the other.
	 */
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel(""); // スペース
	private final JLabel jLabelSpace2 = new JLabel(""); // スペース
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	// 処理
	private final JPanel jPanelProcessCheckXyz = new JPanel();
	/**
	 * Selected by default in jbInit; updateIni may later load a different state from settings.
	 */
	private final JRadioButton jRadioButtonToOneFile = new JRadioButton();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();

	//------------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------------
	LASToOneFile0Dialog(String menuName, String classNameAction, File lasToOneFile0IniFile, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// jbInit must run before settings are read, because reading writes into the controls it
		// sets up; any exception during layout is printed and construction goes on to load
		// settings anyway.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 設定ファイルを読み込み
		updateIni(true, lasToOneFile0IniFile);
	}

	//------------------------------------------------------------
	// GUI初期化
	//------------------------------------------------------------
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Modality makes setVisible(true) in the action block until this window is disposed.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// LASフォルダ
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LASファイル(.las)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
	    jPanelOpenLas.setLayout(borderLayout6);
	    jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen input path into the field that getOpenLas returns.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// Eight rows in one column, filled in the order add is called: input folder, spacer,
		// process, spacer, generation software, VLRs, output file, leaving the last row empty.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
	    jButtonOpenLas.setText("選択...");

	    jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
	    jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

	    jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace1);

		// 処理
	    jPanelProcessCheckXyz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
	    // Zero rows means the row count follows the number of added buttons, one per row.
	    jPanelProcessCheckXyz.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcess.add(jRadioButtonToOneFile);
		jRadioButtonToOneFile.setText("LASを1ファイルに結合");
		jRadioButtonToOneFile.setSelected(true);
		jPanelProcessCheckXyz.add(jRadioButtonToOneFile);

	    jPanelCenter.add(jPanelProcessCheckXyz);

	    jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// LASファイル(.las)出力ファイル
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(true, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});

		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Zero rows with two columns puts the two radio buttons side by side, adding rows only if
		// more were added.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The original file's string is the default choice; updateIni may override it from
		// settings.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);

		// The original-file option is added first, so it sits in the left column.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);

		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));

		// Copying VLRs is the default until settings say otherwise.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

	    jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)ファイル出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
	    jPanelSaveLas.setLayout(bl_jPanelSaveLas);
	    jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
	    jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);

	    jPanelCenter.add(jPanelSaveLas);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASToOneFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	//-----------------------------------------------------------------
	// 設定ファイルの読み書き
	//-----------------------------------------------------------------
	void updateIni(boolean isRead, File lasToOneFile0IniFile) {
		// A new DialogInit is built on each call from the menu and action class names; a null file
		// uses the no-argument readFile and saveFile forms, while a given file uses its absolute
		// path and the frame's report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (isRead) {
			if (lasToOneFile0IniFile == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(lasToOneFile0IniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// LASグループ
		dialogInit.updateIni(jTextFieldOpenLas, 									"jTextFieldOpenLas",                        isRead);
		dialogInit.updateIni(jRadioButtonToOneFile, 								"jRadioButtonToOneFile", 		  			isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, 				"jRadioButtonGenerationSoftwareThis", 		  			isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, 				"jRadioButtonGenerationSoftwareOpen", 		  			isRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, 				"jCheckBoxVariableLengthRecords", 		  			isRead);
		dialogInit.updateIni(jTextFieldSaveLas, 									"jTextFieldSaveLas", 		                isRead);

		// Writing happens only after every control's value has been passed to dialogInit; on
		// reading, updateEnabled runs once the controls hold the loaded values.
		if (!isRead) {
			if (lasToOneFile0IniFile == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(lasToOneFile0IniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	//------------------------------------------------------------
	// 操作可不可を設定
	//------------------------------------------------------------
	private void updateEnabled() {
	}

	//------------------------------------------------------------
	// ダイアログ表示時の初期化
	//------------------------------------------------------------
	void initialize() {
		updateEnabled();

		// Runs before each showing so a result left from an earlier OK is not reused.
		isOK = false;
	}

	//------------------------------------------------------------
	// OKボタンを押したか
	//------------------------------------------------------------
	boolean isOK() {
		return isOK;
	}

	//------------------------------------------------------------
	// LAS(.las)入力フォルダ
	//------------------------------------------------------------
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	//------------------------------------------------------------
	// 処理
	//------------------------------------------------------------

	// LASを1ファイルに結合
	boolean isToOneFile() {
		return jRadioButtonToOneFile.isSelected();
	}

	//------------------------------------------------------------
	// Generation Software
	//------------------------------------------------------------

	// このアプリケーション
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	// 元のLASに記録されている文字列
	boolean isGenerationSoftwareOpen() {
		// process04 takes the first file's generation software bytes only when this returns true.
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	//------------------------------------------------------------
	// Variable Length Records (VLRs)
	//------------------------------------------------------------

	boolean isVariableLengthRecords() {
		// process04 copies the first file's VLR count and record bytes only when this returns
		// true.
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	//------------------------------------------------------------
	// LAS(.las)出力ファイル
	//------------------------------------------------------------
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	//------------------------------------------------------------
	// 有効性確認
	//------------------------------------------------------------
	private boolean checkValid() {

		// LASフォルダ
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			// The input field is checked before the output field, and the first failure returns
			// false, so processOk leaves the window open.
			return false;
		}

		// LASファイル(.las)出力ファイル
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}

		return true;
	}

	//------------------------------------------------------------
	// ダイアログを画面中央に表示
	//------------------------------------------------------------
	void setLocationToCenter(JFrame lf) {

		Dimension ds = getSize();
		Dimension fs = lf.getSize();
		Dimension scs = getToolkit().getScreenSize();
		Point point = lf.getLocation();

		// Centers over the frame, then clamps to the screen. Example: frame at (100,100) sized
		// 800x600 and a 400x300 dialog give (300,250); on a 1280x720 screen x is limited to 0..880
		// and y to 0..420, so (300,250) stays, while a dialog larger than the screen lands at 0.
		point.translate((fs.width - ds.width) / 2, (fs.height - ds.height) / 2);
		point.x = Math.max(0, Math.min(point.x, scs.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, scs.height - getSize().height));
		setLocation(point.x, point.y);
	}

	//------------------------------------------------------------
	// OKボタンを押す
	//------------------------------------------------------------
	private void processOk() {

		if (!checkValid()) {
			return;
		}

		// Settings are saved through the no-argument saveFile form, the counterpart of the
		// readFile form used when the action first builds the dialog with a null file.
		updateIni(false, null);

		isOK = true;
		// Disposing ends the modal wait in the action, which then reads isOK.
		dispose();
	}

	//------------------------------------------------------------
	// キャンセルボタンを押す
	//------------------------------------------------------------
	private void processCancel() {
		// Settings are not saved on Cancel, so edits made in this showing are kept only in the
		// controls.
		isOK = false;

		dispose();
	}

	//------------------------------------------------------------
	// 設定を保存
	//------------------------------------------------------------
	private void processInitSave() {
		File lasToOneFile0IniFile = DialogInit.getFileSave(menuName, this);
		// Nothing is saved when no file is returned from the chooser.
		if (lasToOneFile0IniFile != null) {
			updateIni(false, lasToOneFile0IniFile);
		}
	}

	//------------------------------------------------------------
	// 設定を開く
	//------------------------------------------------------------
	private void processInitOpen() {
		File lasToOneFile0IniFile = DialogInit.getFileOpen(menuName, this);
		if (lasToOneFile0IniFile != null) {
			// Loading replaces the current control values and runs updateEnabled, but leaves isOK
			// unchanged.
			updateIni(true, lasToOneFile0IniFile);
		}
	}
}
