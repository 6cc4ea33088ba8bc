/*
 * A modal dialog that gathers the inputs for building a .dmi index file from a DM input folder:
 * the input folder, the plane rectangular coordinate system, the planning organization name, the
 * western year, the work rule name and the output .dmi path. The two-argument constructor builds
 * the layout, fills the coordinate combo box, then loads saved values into the fields through
 * DialogInit, keyed by the dialog title. OK saves the current values to that store, sets isOK and
 * disposes the dialog. The caller then reads isOK() and the getters, and the two settings buttons
 * save or load the same fields to a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMIFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;

/**
 * DMファイル（入力）から、.dmi（出力）を作成
 */
public class DMIndexFile2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the two-argument constructor; the input-folder select button and the settings
	 * save and load with a chosen file all call through it, so build the dialog that way before
	 * showing it.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only after OK passes validation and the settings are saved; Cancel and
	 * initialize() set it back to false, so the caller can trust it once the modal dialog returns.
	 */
	private boolean isOK;
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldPlanOrganization = new JTextField();
	private final JTextField jTextFieldWestYear = new JTextField();
	private final JTextField jTextFieldWorkRule = new JTextField();
	private final JTextField jTextFieldSaveDmi = new JTextField();
	/**
	 * Created on the first output-file selection and reused afterwards, so later openings keep the
	 * chooser's directory.
	 */
	private JFileChooser jFileChooserSaveDmi;

	/**
	 * Builds only the components and layout; title, modality, combo items and stored values are
	 * applied by the two-argument constructor after it calls this.
	 */
	public DMIndexFile2Dialog() {

		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		bottomPanel.add(okButton);

		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		bottomPanel.add(cancelButton);

		JButton initSaveButton = new JButton("設定を保存");
		initSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitSave();
			}
		});
		bottomPanel.add(initSaveButton);

		JButton initOpenButton = new JButton("設定を開く");
		initOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitOpen();
			}
		});
		bottomPanel.add(initOpenButton);

		JButton helpButton = new JButton("ヘルプ");
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DialogHelp.processHelp("DMIndexFile2Dialog");
			}
		});
		bottomPanel.add(helpButton);

		JPanel panel = new JPanel();
		panel
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);

		JButton openDmSelectButton = new JButton("選択");
		openDmSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panel.add(openDmSelectButton, BorderLayout.EAST);

		JPanel centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Eight rows with columns derived, filled in add order: input folder, spacer, coordinate
		// system, organization, year, work rule, spacer, output file; adding or removing a row
		// means changing the 8.
		centerPanel.setLayout(new GridLayout(8, 0, 0, 0));
		centerPanel.add(panel);
		centerPanel.add(new JLabel(""));

		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		centerPanel.add(panel_2);
		panel_2.setLayout(new GridLayout(1, 0, 0, 0));
		panel_2.add(jComboBoxCoordSystemNumber);

		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, "計画機関名", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		centerPanel.add(panel_3);
		panel_3.setLayout(new GridLayout(1, 0, 0, 0));
		panel_3.add(jTextFieldPlanOrganization);
		jTextFieldPlanOrganization.setColumns(10);

		JPanel panel_4 = new JPanel();
		panel_4
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
						new Color(255, 255, 255), new Color(160, 160, 160)),
						"西暦年号、　例「2008」", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		centerPanel.add(panel_4);
		panel_4.setLayout(new GridLayout(1, 0, 0, 0));

		// Shown by default; the settings load in the constructor runs later, so a stored year can
		// replace it.
		jTextFieldWestYear.setText("2008");
		jTextFieldWestYear.setColumns(10);
		panel_4.add(jTextFieldWestYear);

		JPanel panel_5 = new JPanel();
		panel_5.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new Color(255, 255, 255), new Color(160, 160, 160)), "作業規程名",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panel_5);
		panel_5.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldWorkRule.setColumns(10);
		panel_5.add(jTextFieldWorkRule);
		centerPanel.add(new JLabel(""));

		JPanel panel_6 = new JPanel();
		centerPanel.add(panel_6);
		panel_6.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new Color(255, 255, 255), new Color(160, 160, 160)),
				"インデックスファイル .dmi （出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_6.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDmi.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDmi.setColumns(10);
		panel_6.add(jTextFieldSaveDmi, BorderLayout.CENTER);

		JButton saveDmiSelectButton = new JButton("選択");
		saveDmiSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSaveDmi();
			}
		});
		panel_6.add(saveDmiSelectButton, BorderLayout.EAST);
	}

	/**
	 * コンストラクタ<br>
	 * @param title ダイアログのタイトル
	 * @param appMediator アプリケーション調停クラス
	 */
	public DMIndexFile2Dialog(String title, AppMediator appMediator) {
		this();
		// The title must be set before updateIni, because DialogInit is keyed by getTitle() and an
		// unset title would read a different settings entry.
		setTitle(title);
		this.appMediator = appMediator;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		// The combo box is filled before the settings load, because updateIni applies a stored
		// selection to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, null);
		Chk.wrt("DMIndexFile2Dialog::DMIndexFile2Dialog menuName=" + title);
	}

	/**
	 * 設定ファイル 読み込み/保存 共通処理<br>
	 * @param load 読み込み指定
	 * @param fileIni 初期化ファイル
	 */
	private void updateIni(boolean load, File fileIni) {

		// Loading and saving share these calls: on load the file is read first and values flow
		// into the components; on save the components are copied out first and the file is written
		// at the end.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (load) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());	// 入力設定
			}
		}
		// These key strings name the stored values in both directions; renaming one makes
		// previously saved values stop loading.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		dialogInit.updateIni(jTextFieldPlanOrganization, "jTextFieldPlanOrganization", load);
		dialogInit.updateIni(jTextFieldWestYear, "jTextFieldWestYear", load);
		dialogInit.updateIni(jTextFieldWorkRule, "jTextFieldWorkRule", load);
		dialogInit.updateIni(jTextFieldSaveDmi, "jTextFieldSaveDmi", load);
		if (!load) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());	// 入力設定
			}
		} else {
			// Enabled states are refreshed only after a load, since a save leaves the fields as
			// they were.
			this.updateEnabled();
		}
	}

	/**
	 * 有効／無効チェック
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化<br>
	 */
	void initialize() {
		// Clears a previous OK result so a reused dialog does not report an earlier confirmation.
		isOK = false;
	}

	/**
	 * 入力チェック
	 * @return true:正常
	 */
	private boolean checkValid() {

		// Only the input folder is checked; organization, year, work rule and output path are
		// accepted as entered.
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		return true;
	}

	/**
	 * OK ボタン押下確認<br>
	 * @return boolean true:押下
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMファイルフォルダ名<br>
	 * @return DMファイルフォルダ名
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 座標系番号<br>
	 * @return 座標系番号
	 */
	int getCoordSystemNumber() {
		// The selected index is zero-based, so the first item gives system 1 and the twelfth gives
		// 12; with nothing selected the index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 計画機関名
	 * @return 計画機関名
	 */
	String getPlanOrganization() {
		return jTextFieldPlanOrganization.getText();
	}

	/**
	 * 西暦年号
	 * @return 西暦年号
	 */
	String getWestYear() {
		return jTextFieldWestYear.getText();
	}

	/**
	 * 作業規程名
	 * @return 作業規程名
	 */
	String getWorkRule() {
		return jTextFieldWorkRule.getText();
	}

	/**
	 * DMIファイル名
	 * @return DMIファイル名
	 */
	String getSaveDmi() {
		return jTextFieldSaveDmi.getText();
	}
	
	/**
	 * ダイアログを親フレームの中央に移動させます
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Example: a frame at (100,50) sized 800x600 with a 400x300 dialog gives a top-left of
		// (100+200, 50+150) = (300,200).
		Dimension dialog = this.getSize();
		Dimension frame = parentFrame.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();

		// 左上点を移動
		loc.translate((frame.width - dialog.width) / 2,
				(frame.height - dialog.height) / 2);
		// 左上点が画面外に出ないように
		loc.x = Math.max(0, Math.min(loc.x, screen.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screen.height - getSize().height));
		this.setLocation(loc.x, loc.y);
	}

    /**
     * DMIファイル選択
     */
    private void selectSaveDmi() {

		//ファイル選択
		if (jFileChooserSaveDmi == null) {
			jFileChooserSaveDmi = new JFileChooser();
			jFileChooserSaveDmi.setFileFilter(new DMIFileFilter());
			SwingUtil.increaseFileChooserHeight(jFileChooserSaveDmi);
			// The same constant 261 is passed to LastFolder here and when the choice is recorded
			// below, so the two must stay equal for the last folder to carry over.
			LastFolder.updateCurrentDirectory(jFileChooserSaveDmi, 261);
		}
		// Cancelling or closing the chooser leaves the output field unchanged.
		if (jFileChooserSaveDmi.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserSaveDmi.getSelectedFile();
		if (file == null) {
			return;
		}
		// Remembers the chosen folder so the next chooser, here or in a later dialog using the
		// same slot, opens there.
		LastFolder.setFolderName(file, 261, "dmi");
		jTextFieldSaveDmi.setText(file.getAbsolutePath());
    }

	/**
	 * OK ボタン<br>
	 */
	private void processButtonOk() {
		// On failure the dialog stays open, isOK keeps its value and nothing is saved.
		if ( !checkValid() ) {	// 入力チェック
			return;
		}
		// The values are saved to the title-keyed store before disposing, so the next dialog with
		// this title starts with what the user just accepted.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセル ボタン<br>
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so edits made in this session are lost.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定保存<br>
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);	// ファイル名指定
		if (file != null) {
			// Writes all six field values to the chosen file; when the file dialog returns null,
			// nothing is written.
			updateIni(false, file);
		}
	}

	/**
	 * 設定呼び出し<br>
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);	// ファイル名指定
		if (file != null) {
			// Loading from the chosen file overwrites all six fields with its values.
			updateIni(true, file);
		}
	}
}
