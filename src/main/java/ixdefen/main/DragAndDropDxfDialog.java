/*
 * Builds a modal dialog asking how to open a dropped .dxf file: as plain DXF, as TIN, or as TIN
 * shown per layer. The constructor sets up one radio button per choice beside its own help button,
 * with OK, Cancel and a general help button below. OK and Cancel set isOk and dispose, ending the
 * modal setVisible(true) call; the caller then checks isOk and the three is_ methods. updateIni
 * sends the radio states to or from DialogInit, reading first when mode is true and saving
 * afterwards when mode is false.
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

public class DragAndDropDxfDialog extends JDialog {

	private static final long serialVersionUID = 1L;

// title
	private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .dxf";

// member
	private boolean isOk;
	/**
	 * Only one of the three radio buttons can be selected at a time, and clicking the selected one
	 * does not clear it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButton_DXFReadAction;
	private JRadioButton jRadioButton_TINOpenDxf0Action;
	private JRadioButton jRadioButton_TINOpenDxf1Action;
	/**
	 * Kept as a field here, unlike the sibling dialogs, where the OK button is a local variable in
	 * the constructor.
	 */
	private JButton jButtonOk;

/**
 * コンストラクタ。
 */
	public DragAndDropDxfDialog() {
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
		// Three rows by two columns filled row by row: the six components added in radio, help
		// pairs form three rows with each help button to the right of its radio.
		panel_option.setLayout(new GridLayout(3, 2, 0, 0));
		// 開く DXF
		jRadioButton_DXFReadAction = new JRadioButton("開く DXF");
		buttonGroup.add(jRadioButton_DXFReadAction);
		// Plain DXF is the starting selection, so a choice exists even if updateIni(true) is never
		// called.
		jRadioButton_DXFReadAction.setSelected(true);
		panel_option.add(jRadioButton_DXFReadAction);
		JButton jButton_DXFReadHelp = new JButton("ヘルプ");
		jButton_DXFReadHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFReadPanel");
			}
		});
		panel_option.add(jButton_DXFReadHelp);

		// 開く TIN(dxf)
		jRadioButton_TINOpenDxf0Action = new JRadioButton("開く TIN(.dxf)");
		buttonGroup.add(jRadioButton_TINOpenDxf0Action);
		panel_option.add(jRadioButton_TINOpenDxf0Action);
		JButton jButton_TINOpenDxf0Help = new JButton("ヘルプ");
		jButton_TINOpenDxf0Help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Topic keys name the help panels, so each help button opens the help for its own
				// action.
				DialogHelp.processHelp("TINOpenDxf0Panel");
			}
		});
		panel_option.add(jButton_TINOpenDxf0Help);

		// 開く TIN(dxf) レイヤ別表示
		jRadioButton_TINOpenDxf1Action = new JRadioButton("開く TIN(.dxf) レイヤ別表示");
		buttonGroup.add(jRadioButton_TINOpenDxf1Action);
		panel_option.add(jRadioButton_TINOpenDxf1Action);
		JButton jButton_TINOpenDxf1Help = new JButton("ヘルプ");
		jButton_TINOpenDxf1Help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINOpenDxf1Panel");
			}
		});
		panel_option.add(jButton_TINOpenDxf1Help);

		// panel(button)
		JPanel panel_button = new JPanel();
		panel.add(panel_button, BorderLayout.SOUTH);
	// ok
		jButtonOk = new JButton("OK");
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

		// Placed after the OK button has been created and added, passing that button and this
		// dialog to DialogUtil.
		DialogUtil.setDefaultButton(this,jButtonOk);
	} // DragAndDropDxfDialog

/**
 * updateEnabled
 */
	private void updateEnabled() {
	}

/**
 * updateIni
 */
	void updateIni(boolean mode) {
		// DialogInit receives the dialog title, so the values handled here follow DIALOG_TITLE.
		DialogInit init = new DialogInit(this.getTitle());
		// Order matters: the file is read before the button calls when mode is true, and saved
		// only after all three when mode is false; updateEnabled follows a read.
		if (mode)
			init.readFile();
		// Keys equal the field names and are the same in both modes.
		init.updateIni(jRadioButton_DXFReadAction,"jRadioButton_DXFReadAction",mode);
		init.updateIni(jRadioButton_TINOpenDxf0Action,"jRadioButton_TINOpenDxf0Action",mode);
		init.updateIni(jRadioButton_TINOpenDxf1Action,"jRadioButton_TINOpenDxf1Action",mode);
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
		// Set before dispose so the result is ready when the caller's modal wait ends.
		isOk = true;
		Chk.wrt("DragAndDropDxfDialog::processOk isOk = " + isOk);
		this.dispose();
	}

/**
 * processCancel
 */
	private void processCancel() {
		// Closing through the window frame skips both handlers, so isOk keeps its previous value,
		// false for a new dialog.
		isOk = false;
		this.dispose();
	}

/**
 * isOk
 */
	boolean isOk() {
		// Only meaningful after the dialog has closed.
		return isOk;
	}
/**
 * is_DXFReadAction
 */
	boolean is_DXFReadAction() {
		return jRadioButton_DXFReadAction.isSelected();
	}

/**
 * is_TINOpenDxf0Action()
 */
	boolean is_TINOpenDxf0Action(){
		return jRadioButton_TINOpenDxf0Action.isSelected();
	}

/**
 * is_TINOpenDxf1Action()
 */
	boolean is_TINOpenDxf1Action(){
		// The three is_ methods read the buttons directly; with the group, at most one of them
		// returns true.
		return jRadioButton_TINOpenDxf1Action.isSelected();
	}
} // end of class DragAndDropDxfDialog
