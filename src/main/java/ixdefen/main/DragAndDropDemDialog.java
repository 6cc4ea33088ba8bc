/*
 * Builds a modal dialog offering two read actions for a dropped .dem file and returns the choice
 * to its caller. The constructor lays out a radio button and a help button for each action, then
 * OK, Cancel and general help along the bottom. OK and Cancel set isOk and dispose the dialog,
 * which lets a caller's setVisible(true) return; isOk and the two is_ methods are then read.
 * updateIni transfers both radio states through DialogInit, reading the file first when mode is
 * true and saving it afterwards when mode is false.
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

public class DragAndDropDemDialog extends JDialog {

	private static final long serialVersionUID = 1L;

// title
	private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .dem";

// member
	private boolean isOk;
	/**
	 * Only one of the two radio buttons can be selected at a time, and clicking the selected one
	 * leaves it selected.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButton_DEM0ReadAction;
	private JRadioButton jRadioButton_DEM1ReadAction;

/**
 * コンストラクタ。
 */
	public DragAndDropDemDialog() {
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
		// Two rows by two columns filled row by row: the four components added as radio, help,
		// radio, help give one row per action with its help button on the right.
		panel_option.setLayout(new GridLayout(2, 2, 0, 0));
		jRadioButton_DEM0ReadAction = new JRadioButton("開く DEM(中規模データ)");
		buttonGroup.add(jRadioButton_DEM0ReadAction);
		// Selecting after the add makes DEM0 the group's selection from the start, so a choice
		// exists before any stored value is applied.
		jRadioButton_DEM0ReadAction.setSelected(true);
		panel_option.add(jRadioButton_DEM0ReadAction);
		JButton jButton_DEM0ReadHelp = new JButton("ヘルプ");
		jButton_DEM0ReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM0ReadPanel");
			}
		});
		panel_option.add(jButton_DEM0ReadHelp);
		jRadioButton_DEM1ReadAction = new JRadioButton("開く DEM（.dem)");
		buttonGroup.add(jRadioButton_DEM1ReadAction);
		panel_option.add(jRadioButton_DEM1ReadAction);
		JButton jButton_DEM1ReadHelp = new JButton("ヘルプ");
		jButton_DEM1ReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM1ReadPanel");
			}
		});
		panel_option.add(jButton_DEM1ReadHelp);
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

		// Runs after the OK button is built and placed, handing it and this dialog to DialogUtil.
		DialogUtil.setDefaultButton(this,jButtonOk);
	} // DragAndDropDemDialog

/**
 * updateEnabled
 */
	private void updateEnabled() {
	}

/**
 * updateIni
 */
	void updateIni(boolean mode) {
		// The title is what identifies this dialog to DialogInit, so it ties the values handled
		// here to DIALOG_TITLE.
		DialogInit init = new DialogInit(this.getTitle());
		// The read has to happen before the per-button calls and the save after them; mode true
		// also ends by calling updateEnabled.
		if (mode)
			init.readFile();
		// Keys equal the field names, and the same calls serve both directions.
		init.updateIni(jRadioButton_DEM0ReadAction,"jRadioButton_DEM0ReadAction",mode);
		init.updateIni(jRadioButton_DEM1ReadAction,"jRadioButton_DEM1ReadAction",mode);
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
		// Assigned before dispose so the caller sees true as soon as the modal wait ends.
		isOk = true;
		Chk.wrt("DragAndDropDemDialog::processOk isOk = " + isOk);
		this.dispose();
	}

/**
 * processCancel
 */
	private void processCancel() {
		// Closing through the window frame bypasses this, leaving isOk at its previous value,
		// false for a new dialog.
		isOk = false;
		this.dispose();
	}

/**
 * isOk
 */
	boolean isOk() {
		// Valid once the dialog has closed; read it before the is_ methods to decide whether the
		// selection applies.
		return isOk;
	}
/**
 * is_DEM0ReadAction
 */
	boolean is_DEM0ReadAction() {
		return jRadioButton_DEM0ReadAction.isSelected();
	}

/**
 * is_DEM1ReadAction()
 */
	boolean is_DEM1ReadAction(){

		// Still answers after dispose because the button object remains.
		return jRadioButton_DEM1ReadAction.isSelected();
	}
} // end of class DragAndDropDemDialog
