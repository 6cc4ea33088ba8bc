/*
 * Modal Swing dialog that collects the settings for a batch TIN job: an input folder of TIN files,
 * an optional ortho image folder, an output folder for .wrl files and a choice between two
 * coordinate mappings. The constructor lays out the widgets in jbInit and then loads the stored
 * settings through updateIni(true, ...), which also syncs the enabled state of the image inputs.
 * OK validates the TIN field, writes the settings to the default file, sets isOK and disposes;
 * Cancel only clears isOK and disposes. Because the dialog is modal, callers read the getters
 * after it closes, and initialize clears isOK before the dialog is reused.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

//======================================================================
class TINFormatConversion2Dialog extends JDialog
//======================================================================
{
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set true only by processOk after validation and saving succeed; cleared by initialize and
	 * processCancel, and reported through isOK().
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Empty label used as a spacer row in the eight-row center grid.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveWrl = new JPanel();
	private final JTextField jTextFieldSaveWrl = new JTextField();
	private final JButton jButtonSaveWrl = new JButton();
	private final JPanel jPanelOpenTxtExtension = new JPanel();
	private final JRadioButton jRadioButtonOpenTxtExtensionTxt = new JRadioButton(".txt");
	/**
	 * Holds only the .txt radio button, so that button stays selected.
	 */
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
	private final JLabel jLabelSpace0_1 = new JLabel("");
	private final JPanel jPanelCoord = new JPanel();
	private final JRadioButton jRadioButtonCoordRotate = new JRadioButton();
	private final JRadioButton jRadioButtonCoordReverse = new JRadioButton();
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();
	private final ButtonGroup buttonGroupRotation = new ButtonGroup();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton();
	/**
	 * Controls whether the image folder field and its button are enabled, and whether getOpenJpg
	 * returns a path at all.
	 */
	private final JCheckBox jCheckBoxOpenJpg = new JCheckBox("");
	private final JPanel jPanelOpenJpgExtension = new JPanel();
	/**
	 * Not added to any ButtonGroup; selected by default, and its state is stored and loaded with
	 * the other settings.
	 */
	private final JRadioButton jRadioButtonOpenJpgExtensionJpg = new JRadioButton(".jpgと.jgw");

	//------------------------------------------------------------------
	TINFormatConversion2Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator)
	//------------------------------------------------------------------
	{
		super();
		this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is printed rather than rethrown, so construction and the
		// settings load still go ahead.
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// A null initFile makes updateIni read the default settings file; a non-null one reads
		// that specific file.
		updateIni(true, initFile);
	}

	//------------------------------------------------------------------
	private void jbInit() throws Exception
	//------------------------------------------------------------------
	{
		// Modal, so setVisible blocks the caller until processOk or processCancel calls dispose.
		this.setModal(true);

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
		// Eight rows, one column, matching the eight components added below in order: TIN panel,
		// TIN extension, spacer, image panel, image extension, spacer, output panel, coordinate
		// panel.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

		{
			JPanel jPanelOpenTxt = new JPanel();
			jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TINファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelOpenTxt);
			jPanelOpenTxt.setLayout(new BorderLayout());

			jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
			jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);

			JButton jButtonOpenTxt = new JButton();
			jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
				}
			});
			jButtonOpenTxt.setText("選択...");
			jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		}
		{
			jPanelOpenTxtExtension.setBorder(new TitledBorder(null, "TINファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCenter.add(jPanelOpenTxtExtension);
			// Zero rows means rows are added as needed across three columns; only one button is
			// placed here.
			jPanelOpenTxtExtension.setLayout(new GridLayout(0, 3, 0, 0));

			buttonGroupSaveExtension.add(jRadioButtonOpenTxtExtensionTxt);
			jRadioButtonOpenTxtExtensionTxt.setSelected(true);
			jPanelOpenTxtExtension.add(jRadioButtonOpenTxtExtensionTxt);
		}
		{
			jPanelCenter.add(jLabelSpace0);
		}
		{
			jPanelOpenJpg.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "オルソ画像ファイル（入力フォルダ）　ファイル名はTINと同じ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelOpenJpg);
			jPanelOpenJpg.setLayout(new BorderLayout());

			jTextFieldOpenJpg.setHorizontalAlignment(JTextField.LEFT);
			jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);

			jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenTif(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
				}
			});
			jButtonOpenJpg.setText("選択...");
			jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);

			// Clicking the checkbox re-evaluates the enabled state at once, so the image field and
			// button follow it.
			jCheckBoxOpenJpg.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
			jPanelOpenJpg.add(jCheckBoxOpenJpg, BorderLayout.WEST);
		}
		{
			jPanelOpenJpgExtension.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "オルソ画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelOpenJpgExtension);
			jPanelOpenJpgExtension.setLayout(new GridLayout(0, 3, 0, 0));

			// Because this radio button is not in a group, the user can click it off again.
			jRadioButtonOpenJpgExtensionJpg.setSelected(true);
			jPanelOpenJpgExtension.add(jRadioButtonOpenJpgExtensionJpg);
		}
		{
			jPanelCenter.add(jLabelSpace0_1);
		}
		{
			jPanelSaveWrl.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.wrl)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelSaveWrl);
			jPanelSaveWrl.setLayout(new BorderLayout());

			jTextFieldSaveWrl.setHorizontalAlignment(JTextField.LEFT);
			jPanelSaveWrl.add(jTextFieldSaveWrl, BorderLayout.CENTER);

			jButtonSaveWrl.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveAny(false, jTextFieldSaveWrl, appMediator.getLandFrame());
				}
			});
			jButtonSaveWrl.setText("選択...");
			jPanelSaveWrl.add(jButtonSaveWrl, BorderLayout.EAST);
		}
		{
			jPanelCoord.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCenter.add(jPanelCoord);
			jPanelCoord.setLayout(new GridLayout(0, 3, 0, 0));

			// Both coordinate options share buttonGroupCoord, so at most one is selected; rotation
			// is the default.
			buttonGroupCoord.add(jRadioButtonCoordRotate);
			jRadioButtonCoordRotate.setText("座標軸回転(X,Y,Z)⇒(x,z,y)");
			jRadioButtonCoordRotate.setSelected(true);
			jPanelCoord.add(jRadioButtonCoordRotate);

			buttonGroupCoord.add(jRadioButtonCoordReverse);
			jRadioButtonCoordReverse.setText("南北符号反転(X,Y,Z)⇒(-z,x,y)");
			jPanelCoord.add(jRadioButtonCoordReverse);
		}

		// Buttons appear left to right as OK, Cancel, save settings and open settings; Help is
		// appended after them at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jPanelCenter);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this class name string.
				DialogHelp.processHelp("TINFormatConversion2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	//------------------------------------------------------------------
	void updateIni(boolean isRead, File initFile)
	//------------------------------------------------------------------
	{
		// A new DialogInit is built on every call, keyed by menuName and classNameAction, so read
		// and save both address the same settings for this menu.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		//----------------------------------------------------------
		if (isRead) {  //Read
			// Reading must finish before the updateIni calls below, so that they copy the loaded
			// values into the widgets.
			if (initFile == null) dialogInit.readFile();
			else dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		}
		//----------------------------------------------------------
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// The same list handles both directions, file to widget when reading and widget to file
		// when saving, so a new persistent widget needs a line here. The key string pairs a widget
		// with its stored entry, so changing a key detaches it from values already saved under the
		// old one.
		dialogInit.updateIni(jRadioButtonOpenTxtExtensionTxt, "jRadioButtonOpenTxtExtensionTxt", isRead);
		dialogInit.updateIni(jCheckBoxOpenJpg, "jCheckBoxOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jRadioButtonOpenJpgExtensionJpg, "jRadioButtonOpenJpgExtensionJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveWrl, "jTextFieldSaveWrl", isRead);
		dialogInit.updateIni(jRadioButtonCoordRotate, "jRadioButtonCoordRotate", isRead);
		dialogInit.updateIni(jRadioButtonCoordReverse, "jRadioButtonCoordReverse", isRead);
		//----------------------------------------------------------
		if (!isRead) {  //Save
			// On save, the widget values gathered above are written to the default file or to the
			// chosen file.
			if (initFile == null) dialogInit.saveFile();
			else dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// After loading, the checkbox state may have changed, so the image field and button
			// are brought back in line with it.
			updateEnabled();
		}
	}

	//------------------------------------------------------------------
	private void updateEnabled()
	//------------------------------------------------------------------
	{
		// Text field and chooser button share one flag, taken from the checkbox.
		boolean isEnabled = jCheckBoxOpenJpg.isSelected();
		jTextFieldOpenJpg.setEnabled(isEnabled);
		jButtonOpenJpg.setEnabled(isEnabled);
	}
	
	//------------------------------------------------------------------
	void initialize()
	//------------------------------------------------------------------
	{
		// isOK keeps its last value across showings, so this should run before the dialog is shown
		// again.
		isOK = false;
	}

	//------------------------------------------------------------------
	boolean isOK()
	//------------------------------------------------------------------
	{
		return isOK;
	}

	//------------------------------------------------------------------
	String getOpenTxt()
	//------------------------------------------------------------------
	{
		// Returned exactly as typed; checkValid applies SwingUtil.checkString to this field before
		// OK succeeds.
		return jTextFieldOpenTxt.getText();
	}

	//------------------------------------------------------------------
	String getOpenJpg()
	//------------------------------------------------------------------
	{
		// Returns null when the checkbox is off or the field is empty. Example: checkbox on with
		// text "" gives null, and checkbox off with text filled in also gives null.
		if (jCheckBoxOpenJpg.isSelected()) {
			String openJpg = jTextFieldOpenJpg.getText(); 
			if (openJpg != null && openJpg.length() > 0) return openJpg;
		}
		return null;
	}

	//------------------------------------------------------------------
	String getSaveWrl()
	//------------------------------------------------------------------
	{
		// Not validated in checkValid, so this can be an empty string after OK.
		return jTextFieldSaveWrl.getText();
	}

	//------------------------------------------------------------------
	boolean isCoordRotate()
	//------------------------------------------------------------------
	{
		// Rotation is selected by default; this and isCoordReverse come from the same group.
		return jRadioButtonCoordRotate.isSelected();
	}

	//------------------------------------------------------------------
	boolean isCoordReverse()
	//------------------------------------------------------------------
	{
		return jRadioButtonCoordReverse.isSelected();
	}

	//------------------------------------------------------------------
	private boolean checkValid()
	//------------------------------------------------------------------
	{
		// Only the TIN input field goes through this check; the image and output fields are
		// accepted as they are.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル(入力フォルダ)", jTextFieldOpenTxt)) return false;
		return true;
	}
	
	//------------------------------------------------------------------
	void setLocationToCenter(JFrame rootFrame)
	//------------------------------------------------------------------
	{
		// Uses the current dialog size, so the dialog must already be sized, for example by pack,
		// before this is called.
		Dimension dialogSize = this.getSize();
		Dimension rootSize = rootFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();  //thisでもrootFrameでも同じ

		//位置の設定
		Point centerPoint = rootFrame.getLocation();
		// Example: a frame at (100,50) of size 800x600 with a 400x300 dialog gives (100+200,
		// 50+150) = (300,200).
		centerPoint.translate((rootSize.width - dialogSize.width) / 2, (rootSize.height - dialogSize.height) / 2);
		//原点Max値補正(ダイアログ位置が画面内になるように)
		centerPoint.x = Math.max(0, Math.min(centerPoint.x, screenSize.width - this.getSize().width));
		centerPoint.y = Math.max(0, Math.min(centerPoint.y, screenSize.height - this.getSize().height));

		this.setLocation(centerPoint.x, centerPoint.y);
	}

	//------------------------------------------------------------------
	private void processOk()
	//------------------------------------------------------------------
	{
		// When validation fails the dialog stays open and isOK is left unchanged.
		if (!checkValid()) return;
		// Writes the current values to the default settings file, so the next construction with a
		// null initFile restores them.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose, so a caller returning from the modal call sees the final
		// value.
		this.dispose();
	}

	//------------------------------------------------------------------
	private void processCancel()
	//------------------------------------------------------------------
	{
		// Discards nothing: the widget values stay as edited but are not saved to the settings
		// file.
		isOK = false;
		this.dispose();
	}

	//------------------------------------------------------------------
	private void processInitSave()
	//------------------------------------------------------------------
	{
		File initFile = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser skips saving; otherwise the settings go only to the chosen
		// file, not the default one.
		if (initFile != null) updateIni(false, initFile);
	}

	//------------------------------------------------------------------
	private void processInitOpen()
	//------------------------------------------------------------------
	{
		File initFile = DialogInit.getFileOpen(menuName, this);
		// Loading replaces every stored widget value and, through updateIni's read branch,
		// refreshes the image inputs' enabled state.
		if (initFile != null) updateIni(true, initFile);
	}

}
