/*
 * Modal settings dialog for the DM listing: one text field for the input DM folder and one for the
 * output CSV path, each with a chooser button. Both field values are stored in and read back from
 * settings files through DialogInit, under fixed keys. The owning action reuses one instance,
 * calls initialize before each showing, and after the modal display reads isOK and the two paths.
 * OK checks the folder field and then saves the settings; Cancel only closes.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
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

class DMListupInformation0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * True only after a valid OK; initialize clears it before each showing.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout borderLayoutOpenDm = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");


	DMListupInformation0Dialog(String menu, String classNameAction, File fileIni, AppMediator appMediator) {
		super();
		this.setTitle(menu + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menu;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// Runs after jbInit, so the text fields exist before saved values are loaded into them. A
		// null fileIni reads the default settings.
		updateIni(true, fileIni);
	}
	/**
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Three rows, one component each: the folder panel, an empty spacer label and the CSV
		// panel.
		jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOK();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);
		// Modality makes setVisible in the action block until OK or Cancel calls dispose.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			}
		);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenDm.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean isFile = false;
					// Writes the choice straight into the folder text field, which getOpenDm
					// returns later.
					DialogOpen.selectOpenDm(isFile, jTextFieldOpenDm, appMediator.getLandFrame());
				}
			}
		);
		jButtonOpenDm.setText("選択...");
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white,new Color(160, 160, 160)),"DMファイル（.dmと.kih）（入力フォルダ）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(borderLayoutOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jButtonHelp.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("DMListupInformation0Dialog");
				}
			}
		);
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white,new Color(160, 160, 160)),"情報の一覧のCSVファイル（出力ファイル）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(
			// 匿名クラス
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final boolean isSave = true;
					DialogSave.selectSaveCsv(isSave, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	/**
	 * @param selectedFileIni
	 */
	void updateIni(boolean isLoad, File selectedFileIni) {
		// The same key names serve both loading and saving, so renaming a key breaks reading older
		// settings files.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isLoad) {
			// On load, the file is read first, then its values are copied into the fields; on
			// save, the fields are copied in first, then the file is written.
			if (selectedFileIni == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(selectedFileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isLoad);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isLoad);
		if (!isLoad) {
			if (selectedFileIni == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(selectedFileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}
	private void updateEnabled() {
	}
	void initialize() {
		// Called before each showing so a previous OK does not carry over.
		this.isOK = false;
	}
	boolean isOK() {
		return this.isOK;
	}
	String getOpenDm() {
		return this.jTextFieldOpenDm.getText();
	}
	String getSaveCsv() {
		return this.jTextFieldSaveCsv.getText();
	}
	/**
	 * 入力フォルダの指定を確認する
	 * @return
	 */
	private boolean checkValid() {
		// Only the input folder is checked here; an empty CSV path is allowed and makes the action
		// skip saving.
		if (SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenDm) == false) {
			return false;
		}
		return true;
	}
	/**
	 * @param parent
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so call it after pack; the action does so on first creation.
		Dimension dialog = this.getSize();
		Dimension frame = parent.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point location = parent.getLocation();
		// For example, a frame at (100,100) sized 800x600 and a dialog 400x200 give (300,300).
		location.translate((frame.width - dialog.width) / 2,
				(frame.height - dialog.height) / 2);
		// Clamps the dialog onto the screen, so a frame near an edge cannot push it partly
		// off-screen.
		location.x = Math.max(0, Math.min(location.x, screen.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		// Saves the current fields to the default settings so the next run starts with them.
		updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		// A cancelled chooser returns null and leaves the settings untouched.
		File selectedFileIni = DialogInit.getFileSave(menuName, this);
		if (selectedFileIni != null) {
			updateIni(false, selectedFileIni);
		}
	}
	private void processButtonInitOpen() {
		File selectedFileIni = DialogInit.getFileOpen(menuName, this);
		if (selectedFileIni != null) {
			updateIni(true, selectedFileIni);
		}
	}

}
