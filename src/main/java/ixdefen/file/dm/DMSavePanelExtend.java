/*
 * Swing panel with a backup checkbox and a help button, used as an extra option panel when saving
 * DM files. The checkbox state is stored in an ini file through DialogInit keyed by title. The
 * constructor builds the widgets and then loads the saved state. Callers read isBackup and call
 * updateIni(false) to save the state.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * DMファイルを保存する際のオプションを追加するJPanel。
 */
public class DMSavePanelExtend extends JPanel
{

    private static final long serialVersionUID = 1L;

    private String title = null;

    public DMSavePanelExtend(String title) {
    	// title must be set before updateIni, because DialogInit is created from it.
    	this.title = title;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Loading after jbInit replaces the default checked state with the stored one.
		updateIni(true);
    }

    /**
     * Field initializers run before the constructor body, so these components already exist when
     * jbInit is called from the constructor.
     */
    private final JPanel jPanelMail = new JPanel();
    private final JPanel jPanelBackup = new JPanel();
    private final JCheckBox jCheckBoxBackup = new JCheckBox();
    private final GridBagLayout gbl_jPanelBackup = new GridBagLayout();

    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    private void jbInit() throws Exception {

        jPanelBackup.setBorder(new TitledBorder(null, "バックアップ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelBackup.setLayout(gbl_jPanelBackup);

        // Checked is only the default until updateIni(true) loads the saved value.
        jCheckBoxBackup.setSelected(true);
        jCheckBoxBackup.setText("既存のファイルを.bakにする");

        this.setBorder(BorderFactory.createEtchedBorder());
        jPanelMail.setLayout(new BorderLayout(0, 0));

        // The negative ipady of -8 shrinks the checkbox's padded height by 8 pixels inside the
        // titled border.
        jPanelBackup.add(jCheckBoxBackup, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), -1, -8));

        jPanelMail.add(jPanelBackup);
        this.add(jPanelMail, null);

        jPanelMail.add(jPanelSouth, BorderLayout.SOUTH);

    	jButtonHelp.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
                // The help key is the class name as a string.
                DialogHelp.processHelp("DMSavePanelExtend");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 呼び出される度に実行する。
     */
	public void initialize() {
    }
    
    /**
     * iniファイルを title を元にして読み込み、または保存する。
     * @param load trueの場合読み込み、falseの場合保存する。
     */
    public void updateIni(boolean load) {
        // A new DialogInit is created on every call, so loading and saving each read or write the
        // file themselves.
        DialogInit dialogInit = new DialogInit(title);
		if (load) {
            // The file must be read before updateIni copies its value into the checkbox.
            dialogInit.readFile();
			dialogInit.updateIni(jCheckBoxBackup, load);
        } else {
			// The checkbox value is copied into the ini data first so that saveFile writes the
			// current state.
			dialogInit.updateIni(jCheckBoxBackup, load);
            dialogInit.saveFile();
        }
    }

	public boolean isBackup() {
		// Reflects the checkbox at the moment of the call, including any change the user has made
		// since loading.
		return jCheckBoxBackup.isSelected();
	}
    
}
