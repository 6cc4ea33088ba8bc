/*
 * Modal Swing dialog that collects the settings for the KMZ to KML conversion: file or folder
 * input, the input path, the conversion method and the output folder. The settings are stored
 * through DialogInit under the menu name and the action class name. The constructor loads them, OK
 * saves them to the default store, and the two settings buttons save them to or load them from a
 * chosen file. The action reads the package-private getters after setVisible returns and relies on
 * isOK to tell OK from Cancel.
 */
package ixdefen.main.kml;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class KMLFromKmz0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;

	/**
	 * Set to true only by the OK button after validation and saving; initialize and Cancel clear
	 * it.
	 */
	private boolean isOK;

	/**
	 * menuName and classNameAction together name the DialogInit settings entry. menuName is also
	 * passed to the validation and file-chooser helpers.
	 */
	private String menuName;
	private String classNameAction;


	private final JTextField jTextFieldOpenKmz = new JTextField();

	private final JTextField jTextFieldSaveKml = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenKmz = new JButton();
	private final JPanel jPanelOpenKmz = new JPanel();
	private final BorderLayout bl_jPanelOpenKmz = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveKml = new JButton();

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodUnzip = new JRadioButton("ZIPファイルとして解凍する");
	private final JRadioButton jRadioButtonMethodMarshal = new JRadioButton("ライブラリを使う");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();

	/**
	 * Dialog初期生成時に呼ばれる
	 */
	KMLFromKmz0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// Layout errors are printed and swallowed, so the settings below are still loaded into
		// whatever controls were built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Loads from the given file, or from the default store when it is null; this is how batch
		// mode supplies its INI file.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing the window disposes it without touching isOK, which initialize has already set
		// to false.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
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
		
		jTextFieldOpenKmz.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenKmz.setText("選択...");
		jButtonOpenKmz.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode selection is read at click time, so switching the radio button
				// afterwards does not change a path already in the field.
				DialogOpen.selectOpenKml(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenKmz,
						appMediator.getLandFrame());
			}
		});
		// Six rows, filled in the order they are added below: mode, input path, spacer, method,
		// spacer, output folder.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode and, further down, the unzip method are the defaults until loaded settings
		// override them.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenKmz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMZファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenKmz.setLayout(bl_jPanelOpenKmz);
		jPanelOpenKmz.add(jTextFieldOpenKmz, BorderLayout.CENTER);
		jPanelOpenKmz.add(jButtonOpenKmz, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenKmz);
		jPanelCenter.add(jLabelSpace0);

		jPanelMethod.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMethod);
		jPanelMethod.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethodUnzip);
		jRadioButtonMethodUnzip.setSelected(true);
		jPanelMethod.add(jRadioButtonMethodUnzip);
		buttonGroupMethod.add(jRadioButtonMethodMarshal);
		jPanelMethod.add(jRadioButtonMethodMarshal);

		jPanelCenter.add(jLabelSpace1);
		JPanel jPanelSaveKml = new JPanel();
		jPanelSaveKml.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"KMLファイル（出力フォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(
						false,
						jTextFieldSaveKml,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("KMLFromKmz0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * Moves all six control values between the dialog and a DialogInit in the direction set by
	 * isSet. When true, the file is read before the per-control calls; when false, the file is
	 * saved after them, so this order must be kept. A null fileInit uses the default store. The
	 * key strings identify each value in the store and must stay in step with existing settings
	 * files.
	 */
	void updateIni(
			boolean isSet,
			File fileInit) {

		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (isSet) {
			if (fileInit == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same calls serve both load and save, so a new control needs one line here to take
		// part in both.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isSet);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isSet);
		dialogInit.updateIni(jTextFieldOpenKmz, "jTextFieldOpenKmz", isSet);
		dialogInit.updateIni(jRadioButtonMethodUnzip, "jRadioButtonMethodUnzip", isSet);
		dialogInit.updateIni(jRadioButtonMethodMarshal, "jRadioButtonMethodMarshal", isSet);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isSet);

		if (!isSet) {
			if (fileInit == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// enabledを設定
			updateEnabled();
		}
	}

	/**
	 * Empty, so loading settings enables or disables nothing.
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期設定
	 */
	void initialize() {

		// Called before each showing so that a stale OK from the previous run cannot be read as
		// confirmation.
		isOK = false;
	}

	private boolean checkValid() {

		// Only the input path is required here; an empty output folder passes and is handled later
		// by the action.
		if (!SwingUtil.checkString(
				menuName,
				"KMZファイル入力フォルダ",
				jTextFieldOpenKmz)) {
			return false;
		}

		return true;
	}

	// Getter
	boolean isOK() {
		
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * Holds a file path or a folder path, depending on isFileOrFolderFile.
	 */
	String getOpenKmz() {
		return jTextFieldOpenKmz.getText();
	}

	boolean isMethodUnzip() {
		return jRadioButtonMethodUnzip.isSelected();
	}
	boolean isMethodMarshal() {
		return jRadioButtonMethodMarshal.isSelected();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログの中央を、親frameの中央に設定する
	 */
	void setLocationToCenter(JFrame frame) {

		// Needs pack to have run first so that getSize returns the real size; the action calls
		// them in that order. For example, a frame at (100, 100) sized 800 x 600 and a dialog of
		// 400 x 300 give (300, 250). The clamps keep the dialog on screen, and a dialog wider than
		// the screen is pinned to x = 0.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension toolkitSize= this.getToolkit().getScreenSize();

		Point point = frame.getLocation();
		point.translate(
				(frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		point.x = Math.max(0, Math.min(point.x, toolkitSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, toolkitSize.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	private void processButtonOk() {

		// Invalid input keeps the dialog open for correction.
		if (!checkValid()) {
			return;
		}

		// update ini
		updateIni(false, null);

		isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {

		// Cancel saves nothing.
		isOK = false;
		this.dispose();
	}

    private void processButtonInitSave() {
    	// Nothing is saved when no file comes back.
    	File file = DialogInit.getFileSave(menuName, this);
    	if (file != null) {
          	updateIni(false, file);
    	}
    }
    
    private void processButtonInitOpen() {
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file != null) {
          	// Loading reapplies every control at once but leaves isOK unchanged.
          	updateIni(true, file);
    	}
    }
}
