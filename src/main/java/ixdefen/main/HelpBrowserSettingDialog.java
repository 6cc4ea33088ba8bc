/*
 * Modal dialog for choosing the browser executable used to show help. It offers nine radio
 * buttons, each paired row by row with a path field: seven fixed read-only paths and two the user
 * types in. jbInit builds the layout and wires every button, and the constructor then loads the
 * last saved choice through DialogInit. The caller resets the result with initialize, shows the
 * dialog, and afterwards reads isOK and getBrowserPath. OK checks that the chosen file exists,
 * saves the radio states and both custom paths, and closes; the save and open buttons write or
 * read the same entries against a file the user picks.
 */
package ixdefen.main;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

class HelpBrowserSettingDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Result flag read by the caller once the modal dialog returns; only processOk sets it to
	 * true.
	 */
	private boolean isOK;
	/**
	 * Supplies the warning dialog and the land report that DialogInit receives when reading or
	 * writing a user-chosen file.
	 */
	private AppMediator appMediator;

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JRadioButton jRadioButtonInternetExplore = new JRadioButton();
	private final JRadioButton jRadioButtonGoogleChrome64 = new JRadioButton();
	private final JRadioButton jRadioButtonMicrosoftEdge = new JRadioButton();
	private final JRadioButton jRadioButtonPass1 = new JRadioButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JTextField jTextFieldInternetExplore = new JTextField();
	private final JTextField jTextFieldGoogleChrome64 = new JTextField();
	private final JTextField jTextFieldMicrosoftEdge = new JTextField();
	private final JTextField jTextFieldPass1 = new JTextField();
	private final JRadioButton jRadioButtonGoogleChrome32 = new JRadioButton();
	private final JTextField jTextFieldGoogleChrome32 = new JTextField();
	private final JTextField jTextFieldPass2 = new JTextField();
	private final JRadioButton jRadioButtonPass2 = new JRadioButton();
	private final JRadioButton jRadioButtonMozillaFirefox64 = new JRadioButton();
	private final JTextField jTextFieldMozillaFirefox64 = new JTextField();
	/**
	 * Makes the nine browser radio buttons mutually exclusive; each of them is added to it
	 * somewhere in jbInit.
	 */
	private final ButtonGroup buttonGroupApplication = new ButtonGroup();
	private final JRadioButton jRadioButtonMozillaFirefox32 = new JRadioButton();
	private final JTextField jTextFieldMozillaFirefox32 = new JTextField();
	private final JRadioButton jRadioButtonMicrosoftEdge2 = new JRadioButton();
	private final JTextField jTextFieldMicrosoftEdge2 = new JTextField();

	HelpBrowserSettingDialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		// Loading runs only after jbInit because it applies stored values onto widgets that must
		// already exist; if the layout fails, the exception is printed and loading still runs.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		JPanel panelPath = new JPanel();
		panelPath.setBorder(new TitledBorder(null, "パス", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows, matching the nine rows of the browser panel, so each path field sits beside
		// its radio button; the fields are added in the same order as the buttons.
		panelPath.setLayout(new GridLayout(9, 0, 0, 0));
		panelPath.add(jTextFieldInternetExplore);
		// The fixed paths are read-only and are never passed to updateIni, so they are not saved;
		// only the two custom fields below stay editable and are saved.
		jTextFieldInternetExplore.setEditable(false);
		jTextFieldInternetExplore.setText("C:\\\\Program Files\\\\Internet Explorer\\\\iexplore.exe");
		jTextFieldInternetExplore.setColumns(10);
		panelPath.add(jTextFieldGoogleChrome64);
		jTextFieldGoogleChrome64.setEditable(false);
		jTextFieldGoogleChrome64.setText("C:\\\\Program Files (x86)\\\\Google\\\\Chrome\\\\Application\\\\chrome.exe");
		jTextFieldGoogleChrome64.setColumns(10);
		jTextFieldGoogleChrome32.setText("C:\\\\Program Files\\\\Google\\\\Chrome\\\\Application\\\\chrome.exe");
		jTextFieldGoogleChrome32.setEditable(false);
		jTextFieldGoogleChrome32.setColumns(10);
		panelPath.add(jTextFieldGoogleChrome32);
		jTextFieldMozillaFirefox64.setText("C:\\\\Program Files (x86)\\\\Mozilla Firefox\\\\firefox.exe");
		jTextFieldMozillaFirefox64.setEditable(false);
		jTextFieldMozillaFirefox64.setColumns(10);
		panelPath.add(jTextFieldMozillaFirefox64);
		jTextFieldMozillaFirefox32.setText("C:\\\\Program Files\\\\Mozilla Firefox\\\\firefox.exe");
		jTextFieldMozillaFirefox32.setEditable(false);
		jTextFieldMozillaFirefox32.setColumns(10);
		panelPath.add(jTextFieldMozillaFirefox32);
		panelPath.add(jTextFieldMicrosoftEdge);
		jTextFieldMicrosoftEdge.setText("C:\\\\Windows\\\\SystemApps\\\\Microsoft.MicrosoftEdge_8wekyb3d8bbwe\\\\MicrosoftEdge.exe");
		jTextFieldMicrosoftEdge.setEditable(false);
		jTextFieldMicrosoftEdge.setColumns(10);
		jTextFieldMicrosoftEdge2.setText("C:\\\\Program Files (x86)\\\\Microsoft\\Edge\\\\Application\\\\msedge.exe");
		jTextFieldMicrosoftEdge2.setEditable(false);
		jTextFieldMicrosoftEdge2.setColumns(10);
		panelPath.add(jTextFieldMicrosoftEdge2);
		panelPath.add(jTextFieldPass1);
		jTextFieldPass1.setColumns(10);

		jTextFieldPass2.setColumns(10);
		panelPath.add(jTextFieldPass2);

		// Modal, so showing the dialog blocks the caller until processOk or processCancel disposes
		// it; only after that is isOK meaningful.
		setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processInitOpen();
			}
		});
		getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panelBrowser = new JPanel();
		panelBrowser.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ブラウザ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(9);
		panelBrowser.setLayout(gridLayout);
		// Every browser button calls updateEnabled on click, so a custom path field is editable
		// only while its own button is chosen.
		jRadioButtonInternetExplore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonInternetExplore.setSelected(true);
		jRadioButtonInternetExplore.setText("Internet Explore");
		panelBrowser.add(jRadioButtonInternetExplore);
		jRadioButtonGoogleChrome64.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGoogleChrome64.setText("Google Chrome 64bit");
		panelBrowser.add(jRadioButtonGoogleChrome64);
		jRadioButtonMicrosoftEdge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGoogleChrome32.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGoogleChrome32.setText("Google Chrome 32bit  64bit");
		panelBrowser.add(jRadioButtonGoogleChrome32);
		buttonGroupApplication.add(jRadioButtonMozillaFirefox64);
		jRadioButtonMozillaFirefox64.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonMozillaFirefox64.setText("Mozilla Firefox 64bit");
		panelBrowser.add(jRadioButtonMozillaFirefox64);

		buttonGroupApplication.add(jRadioButtonMozillaFirefox32);
		jRadioButtonMozillaFirefox32.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonMozillaFirefox32.setText("Mozilla Firefox 32bit");
		panelBrowser.add(jRadioButtonMozillaFirefox32);
		jRadioButtonMicrosoftEdge.setText("Microsoft Edge");
		jRadioButtonMicrosoftEdge.setSelected(true);
		panelBrowser.add(jRadioButtonMicrosoftEdge);
		jRadioButtonPass1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupApplication.add(jRadioButtonMicrosoftEdge2);
		jRadioButtonMicrosoftEdge2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonMicrosoftEdge2.setText("Microsoft Edge");
		panelBrowser.add(jRadioButtonMicrosoftEdge2);

		jRadioButtonPass1.setText("パス指定 1");
		panelBrowser.add(jRadioButtonPass1);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("HelpBrowserSettingDialog");
			}
		});
		// A ButtonGroup keeps at most one selection, and adding a button that is already selected
		// while the group holds a selection clears that button; the order of these add calls
		// therefore decides which preselected button starts out chosen.
		buttonGroupApplication.add(jRadioButtonInternetExplore);
		buttonGroupApplication.add(jRadioButtonGoogleChrome64);
		buttonGroupApplication.add(jRadioButtonGoogleChrome32);
		buttonGroupApplication.add(jRadioButtonMicrosoftEdge);
		buttonGroupApplication.add(jRadioButtonPass1);
		buttonGroupApplication.add(jRadioButtonPass2);
		jRadioButtonPass2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonPass2.setText("パス指定 2");
		panelBrowser.add(jRadioButtonPass2);
		jPanelCenter.add(panelBrowser, BorderLayout.WEST);
		jPanelCenter.add(panelPath, BorderLayout.CENTER);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * One routine serves both directions. In read mode it loads the store first and then pushes
	 * stored values into the widgets; otherwise it pulls widget values into the store and then
	 * saves. A null file means the default store opened by the title-based DialogInit; otherwise
	 * the file's absolute path is used together with the land report.
	 */
	private void updateIni(boolean isReadMode, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isReadMode) {
			if (file == null) {
				dialogInit.readFile();

			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string passed with each widget identifies its entry, so reading and writing must use
		// the same string for the same widget.
		dialogInit.updateIni(jRadioButtonInternetExplore, "jRadioButtonInternetExplore", isReadMode);
		dialogInit.updateIni(jRadioButtonGoogleChrome64, "jRadioButtonGoogleChrome64", isReadMode);

		dialogInit.updateIni(jRadioButtonGoogleChrome32, "jRadioButtonGoogleChrome32", isReadMode);
		dialogInit.updateIni(jRadioButtonMozillaFirefox64, "jRadioButtonMozillaFirefox64", isReadMode);
		dialogInit.updateIni(jRadioButtonMozillaFirefox32, "jRadioButtonMozillaFirefox32", isReadMode);

		dialogInit.updateIni(jRadioButtonMicrosoftEdge, "jRadioButtonMicrosoftEdge", isReadMode);
		dialogInit.updateIni(jRadioButtonMicrosoftEdge2, "jRadioButtonMicrosoftEdge2", isReadMode);
		dialogInit.updateIni(jRadioButtonPass1, "jRadioButtonPass1", isReadMode);
		dialogInit.updateIni(jRadioButtonPass2, "jRadioButtonPass2", isReadMode);

		dialogInit.updateIni(jTextFieldPass1, "jTextFieldPass1", isReadMode);
		dialogInit.updateIni(jTextFieldPass2, "jTextFieldPass2", isReadMode);
		// Saving happens only after every widget has been copied in, so the written store holds
		// all nine button states and both custom paths.
		if (!isReadMode) {
			if (file == null) {
				dialogInit.saveFile();

			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Setting a selection from stored data runs no click listener, so the enabled state of
			// the custom fields is brought in line with the loaded selection here.
			updateEnabled();
		}
	}

	/**
	 * Enables each custom path field only while its own radio button is selected; all other
	 * buttons leave both fields disabled.
	 */
	private void updateEnabled() {
		jTextFieldPass1.setEnabled(jRadioButtonPass1.isSelected());
		jTextFieldPass2.setEnabled(jRadioButtonPass2.isSelected());
	}

	/**
	 * Clears the result before the dialog is shown again. Closing with the window's own close
	 * control does not go through processCancel, so without this reset an earlier OK would still
	 * be reported.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * Returns the text of the path field paired with the first selected button, checked in row
	 * order; the group allows at most one selected button. If none is selected, it logs the case
	 * and falls back to the Internet Explore path.
	 */
	String getBrowserPath() {
		if (jRadioButtonInternetExplore.isSelected()) {
			return jTextFieldInternetExplore.getText();
		}
		else if (jRadioButtonGoogleChrome64.isSelected()) {
			return jTextFieldGoogleChrome64.getText();

		}
		else if (jRadioButtonGoogleChrome32.isSelected()) {
			return jTextFieldGoogleChrome32.getText();
		}
		else if (jRadioButtonMozillaFirefox64.isSelected()) {
			return jTextFieldMozillaFirefox64.getText();
		}
		else if (jRadioButtonMozillaFirefox32.isSelected()) {
			return jTextFieldMozillaFirefox32.getText();
		}
		else if (jRadioButtonMicrosoftEdge.isSelected()) {
			return jTextFieldMicrosoftEdge.getText();
		}
		else if (jRadioButtonMicrosoftEdge2.isSelected()) {
			return jTextFieldMicrosoftEdge2.getText();
		}
		else if (jRadioButtonPass1.isSelected()) {
			return jTextFieldPass1.getText();
		}
		else if (jRadioButtonPass2.isSelected()) {
			return jTextFieldPass2.getText();
		}
		// Reached only when no browser button is selected.
		ErrorLog.println("HelpBrowserSettingDialog::getBroserPath");
		return jTextFieldInternetExplore.getText();
	}

	/**
	 * Checks only that the chosen path exists on disk. A missing file shows a warning naming the
	 * path and returns false, which keeps the dialog open.
	 */
	private boolean checkValid() {
		String browserPath = getBrowserPath();
		if (!new File(browserPath).exists()) {
			appMediator.showWarningDialog("ブラウザ「" + browserPath + "」がありません");
			return false;
		}
		return true;
	}

	/**
	 * Centers the dialog over the frame, then clamps it so it stays on the screen. Example: a
	 * frame at (100, 50) sized 800x600 with a 400x300 dialog translates by (200, 150) to (300,
	 * 200); on a 1920x1080 screen the limits are 1520 and 780, so the point is kept. Call this
	 * once the dialog has its final size, since a zero size would center its corner instead.
	 */
	void setLocationToCenter(JFrame jFrameMain) {
		Dimension dimDialog = getSize();
		Dimension dimRef = jFrameMain.getSize();
		Dimension dimScrn = getToolkit().getScreenSize();
		Point pointLocationRef = jFrameMain.getLocation();
		pointLocationRef.translate((dimRef.width - dimDialog.width) / 2, (dimRef.height - dimDialog.height) / 2);
		pointLocationRef.x = Math.max(0, Math.min(pointLocationRef.x, dimScrn.width - getSize().width));
		pointLocationRef.y = Math.max(0, Math.min(pointLocationRef.y, dimScrn.height - getSize().height));
		setLocation(pointLocationRef.x, pointLocationRef.y);
	}

	/**
	 * Validation comes first, so an invalid choice neither saves nor closes. The default store is
	 * written before isOK is set and the dialog is disposed.
	 */
	private void processOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Leaves both the store and the widgets untouched; the caller sees isOK false.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Writes the current choices to a file the user picks, without closing the dialog; nothing
	 * happens if no file is returned.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Reads choices from a file the user picks and applies them through the read path of
	 * updateIni, which also refreshes the enabled state of the custom fields.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
