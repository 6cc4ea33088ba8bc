/*
 * Asks which reader should handle a dropped .xml file: LandXML opening, which is preselected, or
 * JPGIS-XML reading. The two radio buttons share one ButtonGroup, so picking one clears the other.
 * OK and Cancel both store the outcome in isOk and dispose the dialog, and the caller then reads
 * isOk and the is_ methods. updateIni loads the radio button states from, or saves them to, a
 * settings store created with the dialog title.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.util.Chk;

public class DragAndDropXmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The title is also what updateIni passes to DialogInit, so changing this text changes which
	 * stored settings the dialog uses.
	 */
	private final static String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .xml"; 
	/**
	 * Stays false unless OK is pressed, so closing the window without a button counts as a cancel.
	 */
	private boolean isOk;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButton_LandXmlOpenPart0Action;
	private JRadioButton jRadioButton_JPGISReadAction;

	public DragAndDropXmlDialog() {
		setTitle(DIALOG_TITLE);
		// Being modal, showing the dialog blocks the caller until processOk or processCancel
		// disposes it, so the caller can read the result right after.
		setModal(true);
		
		JButton okButton;
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.setLayout(new BorderLayout(0, 0));
			{
				JPanel panel_1 = new JPanel();
				panel.add(panel_1, BorderLayout.CENTER);
				// Two rows of two cells, filled in add order: each radio button is followed by its
				// own help button.
				panel_1.setLayout(new GridLayout(2, 2, 0, 0));
				{
					jRadioButton_LandXmlOpenPart0Action = new JRadioButton("開く LandXML(.xml)");
					buttonGroup.add(jRadioButton_LandXmlOpenPart0Action);
					// Preselecting LandXML means one choice is always set, even before any saved
					// settings are read.
					jRadioButton_LandXmlOpenPart0Action.setSelected(true);
					panel_1.add(jRadioButton_LandXmlOpenPart0Action);
				}
				{
					final JButton button = new JButton("ヘルプ");
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogHelp.processHelp("LandXmlOpenPart0Panel");
						}
					});
					panel_1.add(button);
				}
				{
					jRadioButton_JPGISReadAction = new JRadioButton("開く JPGIS-XML");
					buttonGroup.add(jRadioButton_JPGISReadAction);
					panel_1.add(jRadioButton_JPGISReadAction);
				}
				{
					final JButton button = new JButton("ヘルプ");
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogHelp.processHelp("JPGISReadPanel");
						}
					});
					panel_1.add(button);
				}
			}
			{
				JPanel panel_1 = new JPanel();
				panel.add(panel_1, BorderLayout.SOUTH);
				{
					final JButton button = new JButton("OK");
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							processOk();
						}
					});
					panel_1.add(button);
					// Kept outside the block so it can be registered as the default button once
					// the whole layout is built.
					okButton = button;
				}
				{
					final JButton button = new JButton("キャンセル");
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							processCancel();
						}
					});
					panel_1.add(button);
				}
				{
					final JButton button = new JButton("ヘルプ");
					button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogHelp.processHelp("DragAndDropProcess");
						}
					});
					panel_1.add(button);
				}
			}
		}
		
	    DialogUtil.setDefaultButton(this, okButton);
	}
	
	/**
	 * updateEnabled
	 */
	private void updateEnabled() {
	}
	
	/**
	 * updateIni
	 * @param read true to read the settings, false to save them
	 */
	void updateIni(boolean read) {
	    DialogInit dialogInit = new DialogInit(getTitle());
	    // The file must be read before the per-button updateIni calls so they have values to copy
	    // into the buttons.
	    if(read == true) {
	    	dialogInit.readFile();
	    }
	    dialogInit.updateIni(jRadioButton_LandXmlOpenPart0Action, "jRadioButton_LandXmlOpenPart0Action", read);
	    dialogInit.updateIni(jRadioButton_JPGISReadAction, "jRadioButton_JPGISReadAction", read);
	    // When saving, the button states are pushed first and written to the file only afterwards.
	    if(read == false) {
	    	dialogInit.saveFile();
	    }
	    else {
	    	updateEnabled();
	    }
	}

	/**
	 * processOk
	 */
	private void processOk() {
	    isOk = true;
	    Chk.wrt("DragAndDropXmlDialog::processOk isOk = " + isOk);
	    dispose();
	}
	
	/**
	 * processCancel
	 */
	private void processCancel() {
	    isOk = false;
	    dispose();
	}

	/**
	 * isOk
	 */
	boolean isOk() {
		return isOk;
	}
	
	/**
	 * is_LandXmlOpenPart0Action
	 */
	boolean is_LandXmlOpenPart0Action() {
		// Because both buttons share one group, at most one of this and is_JPGISReadAction returns
		// true.
		return jRadioButton_LandXmlOpenPart0Action.isSelected();
	}
	
	/**
	 * is_JPGISReadAction
	 */
	boolean is_JPGISReadAction() {
		return jRadioButton_JPGISReadAction.isSelected();
	}
	
}
