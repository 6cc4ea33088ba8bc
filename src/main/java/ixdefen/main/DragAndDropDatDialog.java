/*
 * Builds a modal dialog that asks which of three read actions to apply to a dropped .dat file and
 * hands the choice back to its caller. The constructor places one radio button per action, each
 * beside its own help button, with OK, Cancel and a general help button underneath. OK and Cancel
 * record isOk and dispose the dialog, so a caller's setVisible(true) returns only then, after
 * which isOk and the is_ methods report the outcome. updateIni moves the three radio states to or
 * from DialogInit, reading before the transfer or saving after it, depending on mode.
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

public class DragAndDropDatDialog extends JDialog {

	private static final long serialVersionUID = 1L;

// title
	private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .dat";

// member
	private boolean isOk;
	/**
	 * Grouping lets only one of the three radio buttons be selected at a time, and clicking the
	 * selected one does not clear it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButton_DEM0ReadAction;
	private JRadioButton jRadioButton_NIF2ReadAction;
	private JRadioButton jRadioButton_DEM2ReadAction;

/**
 * コンストラクタ。
 */
	public DragAndDropDatDialog() {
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
		// Three rows by two columns filled row by row, so the six components added as radio, help,
		// radio, help, radio, help land with each radio on the left and its help button on the
		// right; changing the add order would pair a radio with the wrong help button.
		panel_option.setLayout(new GridLayout(3, 2, 0, 0));
		jRadioButton_NIF2ReadAction = new JRadioButton("開く NIF2(.dat)");
		// NIF2 is the starting choice, so there is a selection even if updateIni(true) is never
		// called.
		jRadioButton_NIF2ReadAction.setSelected(true);
		buttonGroup.add(jRadioButton_NIF2ReadAction);
		panel_option.add(jRadioButton_NIF2ReadAction);
		JButton jButton_NIF2ReadHelp = new JButton("ヘルプ");
		jButton_NIF2ReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each help button passes its own topic key; the key names the panel, not this
				// dialog.
				DialogHelp.processHelp("NIFReadPanel");
			}
		});
		panel_option.add(jButton_NIF2ReadHelp);
		jRadioButton_DEM0ReadAction = new JRadioButton("開く DEM(中規模データ)");
		buttonGroup.add(jRadioButton_DEM0ReadAction);
		panel_option.add(jRadioButton_DEM0ReadAction);
		JButton jButton_DEM0ReadHelp = new JButton("ヘルプ");
		jButton_DEM0ReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM0ReadPanel");
			}
		});
		panel_option.add(jButton_DEM0ReadHelp);
		jRadioButton_DEM2ReadAction = new JRadioButton("開く DEMファイル");
		buttonGroup.add(jRadioButton_DEM2ReadAction);
		panel_option.add(jRadioButton_DEM2ReadAction);
		JButton jButton_DEM2ReadHelp = new JButton("ヘルプ");
		jButton_DEM2ReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM2ReadPanel");
			}
		});
		panel_option.add(jButton_DEM2ReadHelp);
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

		// Called last, once the OK button exists and has been added, passing this dialog and that
		// button.
		DialogUtil.setDefaultButton(this,jButtonOk);
	} // DragAndDropDatDialog

/**
 * updateEnabled
 */
	private void updateEnabled() {
	}

/**
 * updateIni
 */
	void updateIni(boolean mode) {
		// DialogInit is given the dialog title, so what it works with follows DIALOG_TITLE;
		// changing the title changes that.
		DialogInit init = new DialogInit(this.getTitle());
		// With mode true the file is read before the per-button calls and updateEnabled runs after
		// them; with mode false nothing is read and saveFile runs only after all three calls.
		if (mode)
			init.readFile();
		// Each button is passed with a key equal to its field name, and the same three calls serve
		// both modes.
		init.updateIni(jRadioButton_NIF2ReadAction,"jRadioButton_NIF2ReadAction",mode);
		init.updateIni(jRadioButton_DEM0ReadAction,"jRadioButton_DEM0ReadAction",mode);
		init.updateIni(jRadioButton_DEM2ReadAction,"jRadioButton_DEM2ReadAction",mode);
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
		// Set before dispose so the value is already in place when the modal setVisible call
		// returns to the caller.
		isOk = true;
		Chk.wrt("DragAndDropDatDialog::processOk isOk = " + isOk);
		this.dispose();
	}

/**
 * processCancel
 */
	private void processCancel() {
		// Closing through the window frame calls neither handler, so isOk then keeps its earlier
		// value, false for a new dialog.
		isOk = false;
		this.dispose();
	}

/**
 * isOk
 */
	boolean isOk() {
		// Only meaningful after the dialog has closed; check it before acting on the is_ results.
		return isOk;
	}
/**
 * is_DEM0ReadAction
 */
	boolean is_DEM0ReadAction() {
		// Reads the button directly, which still works after dispose because the component object
		// remains.
		return jRadioButton_DEM0ReadAction.isSelected();
	}

/**
 * is_DEM2ReadAction()
 */
	boolean is_DEM2ReadAction(){

		return jRadioButton_DEM2ReadAction.isSelected();
	}
/**
 * is_NIF2ReadAction
 */
	boolean is_NIF2ReadAction() {
		return jRadioButton_NIF2ReadAction.isSelected();
	}
} // end of class DragAndDropDatDialog
