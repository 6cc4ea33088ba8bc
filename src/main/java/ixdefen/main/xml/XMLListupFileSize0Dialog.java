/*
 * Modal Swing dialog that collects the input folder and the output CSV path for the file-size
 * listing, and keeps them in settings files through DialogInit. Values move between the form and
 * the settings only in updateIni: with true it reads a settings file (the default, or a given one)
 * into the fields; with false it writes the fields out. OK validates the folder field, saves to
 * the default settings, sets isOK and closes; Cancel only closes; two more buttons save to or load
 * from a settings file the user picks. The caller reads isOK, getOpenXml and getSaveCsv0 after
 * setVisible returns.
 */
package ixdefen.main.xml;

import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class XMLListupFileSize0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	/**
	 * False until OK passes validation and reset by initialize before each showing, so a window
	 * closed by any other means reads as cancelled.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenXml = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton();

	private final JLabel jLabelSpace0 = new JLabel(""); // 空白
	private final JLabel jLabelSpace1 = new JLabel(""); // 空白
	/**
	 * Always checked and disabled by jbInit; processSaveCsv marks rows over 50 MB without reading
	 * it, though updateIni still saves and restores its state.
	 */
	private final JCheckBox jCheckBoxCheckOver50MB = new JCheckBox("50MBを超える場合に注目");
	private final JPanel jPanelListupCheckOver50MB = new JPanel();

	/**************************************************************/
	/*                         コンストラクタ        	                  */
	/**************************************************************/

	XMLListupFileSize0Dialog(
			String menuName,
			String classNameAction,
			File fileOpen,
			AppMediator mediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = mediator;
		try {
			// jbInit must run before updateIni, since updateIni fills the components laid out
			// here; a layout failure is only printed, and construction goes on.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Loads settings into the fields: the default file when fileOpen is null, otherwise the
		// given batch file.
		updateIni(true, fileOpen);

	}

	/**************************************************************/
	/*                         部品コンポーネント     	                  */
	/**************************************************************/

	private void jbInit() throws Exception {

		// ブロック 1

		jPanelCenter.setLayout(new GridLayout(5, 0, 0, 0));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(
						false,
						jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jButtonOpenXml.setText("選択...");

		// The center grid has five rows, filled top to bottom in add order: folder, blank,
		// checkbox, blank, output CSV; moving an add call reorders the form.
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setBorder(
				new TitledBorder(
						new EtchedBorder(
								EtchedBorder.LOWERED,
								new Color(255, 255, 255), new Color(160, 160, 160)),
						"入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("XMLListupFileSize0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		// 空白
		jPanelCenter.add(jLabelSpace0);

		// ブロック 2

		jPanelSaveCsv0.setBorder(
				new TitledBorder(
						new EtchedBorder(
								EtchedBorder.LOWERED,
								new Color(255, 255, 255), new Color(160, 160, 160)),
						"情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);

		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(
						true, jTextFieldSaveCsv0,
						0,
						appMediator.getLandFrame());
			}
		});

		jPanelCenter.add(jPanelListupCheckOver50MB);

		// ブロック 3
		jPanelListupCheckOver50MB.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxCheckOver50MB.setSelected(true);
		jCheckBoxCheckOver50MB.setEnabled(false);
		// GridLayout ignores the constraint string, so the checkbox simply fills the panel's
		// single row.
		jPanelListupCheckOver50MB.add(jCheckBoxCheckOver50MB, "name_112020459442700");

		jPanelCenter.add(jLabelSpace1);

		// ブロック 4

		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveCsv0);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**************************************************************/
	/*                          ini ファイル   	                    */
	/**************************************************************/

	void updateIni(boolean isP1, File fileOpen) {
		// A new DialogInit on each call ties the stored settings to menuName and the action's
		// class name.
		DialogInit init = new DialogInit(menuName, classNameAction);

		// Reading happens before the three copy calls below and saving after them, so with true
		// the fields receive the file's values and with false the file receives the fields'
		// values.
		if (isP1) {
			if (fileOpen == null) {
				init.readFile(); // デフォルト
			} else {
				init.readFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Keys match the field names; renaming a key loses values saved under the old one.
		init.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isP1);
		init.updateIni(jCheckBoxCheckOver50MB, "jCheckBoxCheckOver50MB", isP1);
		init.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isP1);

		if (!isP1) {
			if (fileOpen == null) {
				init.saveFile(); // ini ファイルを保存
			} else {
				init.saveFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**************************************************************/
	/*                        コンポーネント                  */
	/**************************************************************/

	private void updateEnabled() {
	}

	void initialize() {
		isOK = false;

	}

	boolean isOK() {
		return isOK;
	}

	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**************************************************************/
	/*                   チェック 入力データ         	                  */
	/**************************************************************/

	private boolean checkValid() {

		// Only the input folder is checked; an empty CSV path passes, and the action then skips
		// saving.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenXml))
			return false;

		return true;
	}

	/**************************************************************/
	/*                        ウィンドウ                      */
	/**************************************************************/

	void setLocationToCenter(JFrame frame) {
		Dimension dlg = getSize();
		Dimension frm = frame.getSize();
		Dimension scr = this.getToolkit().getScreenSize();

		Point loc = frame.getLocation();
		// Example: a frame at (100,100) sized 800×600 with a 400×300 dialog gives (300,250); the
		// clamps then keep the dialog's top-left corner on screen and pull it back so it ends
		// inside the screen when it fits.
		loc.translate((frm.width - dlg.width) / 2,
				(frm.height - dlg.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, scr.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scr.height - this.getSize().height));

		this.setLocation(loc.x, loc.y);

	}

	/**************************************************************/
	/*                        ボタン                         */
	/**************************************************************/

	private void processButtonOK() {

		if (!checkValid()) {
			return;
		}

		// Saving to the default settings before closing lets a dialog built later load these
		// values.
		updateIni(false, null); // デフォルトに保存
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null from the chooser means nothing was picked, so nothing is saved.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			// Loads the chosen file into the fields; the dialog stays open.
			updateIni(true, fileOpen);
		}
	}
}
