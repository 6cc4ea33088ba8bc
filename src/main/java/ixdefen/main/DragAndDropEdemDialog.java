/*
 * Builds a modal dialog asking whether a dropped .edem file is opened as shp or as dem and passes
 * that choice back. The constructor pairs each radio button with a help button and puts OK, Cancel
 * and general help below. OK and Cancel set isOk and dispose, which releases a caller's
 * setVisible(true); isOk and the two is_ methods then give the result. updateIni moves both radio
 * states through DialogInit under key strings that differ from the field names.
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

public class DragAndDropEdemDialog extends JDialog {

	private static final long serialVersionUID = 1L;

// title
	private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .edem";

// member
	private boolean isOk;
	/**
	 * Only one of the two radio buttons can be selected at a time, and clicking the selected one
	 * does not clear it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButton_EDEMOpenToShp0Action;
	private JRadioButton jRadioButton_EDEMOpenToDem0Action;

/**
 * コンストラクタ。
 */
	public DragAndDropEdemDialog() {
		super();

		// title
		this.setTitle(DIALOG_TITLE);

		// modal
		this.setModal(true);

		// panel
		JPanel panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
	// panel(option)
		JPanel panel_option = new JPanel();
		panel.add(panel_option, BorderLayout.CENTER);
		// Two rows by two columns: the radio, help, radio, help add order puts each action on its
		// own row with its help button to the right.
		panel_option.setLayout(new GridLayout(2, 2, 0, 0));
		jRadioButton_EDEMOpenToShp0Action = new JRadioButton("開く EDEM(.edem)shp");
		// Shp is the starting choice, so a selection exists before any stored state is applied.
		jRadioButton_EDEMOpenToShp0Action.setSelected(true);
		buttonGroup.add(jRadioButton_EDEMOpenToShp0Action);
		panel_option.add(jRadioButton_EDEMOpenToShp0Action);
		JButton jButton_EDEMOpenToShp0Help = new JButton("ヘルプ");
		jButton_EDEMOpenToShp0Help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("EDEMOpenToShp0Panel");
			}
		});
		panel_option.add(jButton_EDEMOpenToShp0Help);
		jRadioButton_EDEMOpenToDem0Action = new JRadioButton("開く EDEM(.edem)dem");
		buttonGroup.add(jRadioButton_EDEMOpenToDem0Action);
		panel_option.add(jRadioButton_EDEMOpenToDem0Action);
		JButton jButton_EDEMOpenToDem0Help = new JButton("ヘルプ");
		jButton_EDEMOpenToDem0Help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("EDEMOpenToDem0Panel");
			}
		});
		panel_option.add(jButton_EDEMOpenToDem0Help);
	// panel(button)
		JPanel panel_button = new JPanel();
		panel.add(panel_button, BorderLayout.SOUTH);
	// ok
		JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				processOk();
			}
		});
	// cancel
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				processCancel();
			}
		});
	// button
		panel_button.add(jButtonOk);
		panel_button.add(jButtonCancel);
	// help
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DragAndDropProcess");
			}
		});
		panel_button.add(jButtonHelp);

		// Runs once the OK button exists and has been placed, giving it and this dialog to
		// DialogUtil.
		DialogUtil.setDefaultButton(this,jButtonOk);
	} // DragAndDropEdemDialog

/**
 * updateEnabled
 */
	private void updateEnabled() {
	}

/**
 * updateIni
 */
	void updateIni(boolean mode) {
		// The title is passed to DialogInit, so the values handled here are tied to DIALOG_TITLE.
		DialogInit init = new DialogInit(this.getTitle());
		// Reading must come before the button calls and saving after them; mode true then calls
		// updateEnabled.
		if (mode)
			init.readFile();
		// The shp button uses the key "jRadioButton_DEM1ReadAction" and the dem button
		// "jRadioButton_DEM0ReadAction", not their field names; changing either key changes which
		// stored value a button is paired with on load and save.
		init.updateIni(jRadioButton_EDEMOpenToShp0Action,"jRadioButton_DEM1ReadAction",mode);
		init.updateIni(jRadioButton_EDEMOpenToDem0Action,"jRadioButton_DEM0ReadAction",mode);
	// 後処理
		if (!mode)
			init.saveFile();
		else
			this.updateEnabled();
	} // updateIni(boolean)

/**
 * processOk
 */
	private void processOk() {
		// Assigned before dispose so the caller sees it when the modal call returns.
		isOk = true;
		Chk.wrt("DragAndDropEdemDialog::processOk isOk = " + isOk);
		this.dispose();
	}

/**
 * processCancel
 */
	private void processCancel() {
		// Closing through the window frame bypasses this handler, so isOk stays at its previous
		// value, false for a new dialog.
		isOk = false;
		this.dispose();
	}

/**
 * isOk
 */
	boolean isOk() {
		// Read after the dialog closes; false means the is_ results should not be acted on.
		return isOk;
	}
/**
 * is_EDEMOpenToShp0Action
 */
	boolean is_EDEMOpenToShp0Action() {
		return jRadioButton_EDEMOpenToShp0Action.isSelected();
	}

/**
 * is_EDEMOpenToDem0Action()
 */
	boolean is_EDEMOpenToDem0Action(){

		// Reads the button directly, which still works after dispose.
		return jRadioButton_EDEMOpenToDem0Action.isSelected();
	}
} // end of class DragAndDropEdemDialog
