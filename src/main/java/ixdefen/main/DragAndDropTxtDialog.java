/*
 * Presents a modal choice among three ways of opening a dropped .txt file, each with its own help
 * button: DEM as medium-sized data, DEM file, or TIN. The constructor places the three grouped
 * radio buttons in a grid, with OK, Cancel and a general help button below. OK or Cancel records
 * the outcome in isOk and disposes the dialog. The caller then reads isOk() and the three
 * selection getters. updateIni loads or saves the radio button states through DialogInit, using
 * keys equal to the field names.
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

/**
 * ドラッグ・アンド・ドロップの.txtに対するダイアログ。
 * 
 */
public class DragAndDropTxtDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .txt";
    /**
     * Starts false; only processOk and processCancel change it, so closing the window by other
     * means keeps the previous value.
     */
    private boolean isOk;
    /**
     * All three radio buttons share this group, so at most one of them can be selected.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * The fields are declared in a different order from the display order, which is DEM0, DEM2,
     * then TIN as set by the add calls below.
     */
    private JRadioButton jRadioButton_DEM0ReadAction;
    private JRadioButton jRadioButton_TINReadAction;
    private JRadioButton jRadioButton_DEM2ReadAction;

    public DragAndDropTxtDialog() {
        setTitle(DIALOG_TITLE);
        // Modal: the caller blocks until dispose is called from OK or Cancel.
        setModal(true);

        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        JPanel buttonPanel = new JPanel();
        panel.add(buttonPanel, BorderLayout.CENTER);
        // Three rows of two cells, filled left to right in add order, so each radio button must be
        // added immediately before its help button.
        buttonPanel.setLayout(new GridLayout(3, 2, 0, 0));

        jRadioButton_DEM0ReadAction = new JRadioButton("開く DEM(中規模データ)");
        buttonGroup.add(jRadioButton_DEM0ReadAction);
        // DEM0 is the starting selection; updateIni(true) may later replace it with a stored
        // state.
        jRadioButton_DEM0ReadAction.setSelected(true);
        buttonPanel.add(jRadioButton_DEM0ReadAction);

        JButton dem0HelpButton = new JButton("ヘルプ");
        dem0HelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("DEM0ReadPanel");
            }
        });
        buttonPanel.add(dem0HelpButton);

        jRadioButton_DEM2ReadAction = new JRadioButton("開く DEMファイル");
        buttonGroup.add(jRadioButton_DEM2ReadAction);
        buttonPanel.add(jRadioButton_DEM2ReadAction);

        JButton demHelpButton = new JButton("ヘルプ");
        demHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("DEM2ReadPanel");
            }
        });
        buttonPanel.add(demHelpButton);

        jRadioButton_TINReadAction = new JRadioButton("開く TIN(.txt)");
        buttonGroup.add(jRadioButton_TINReadAction);
        buttonPanel.add(jRadioButton_TINReadAction);

        // Despite its generic name, this button opens the TIN help topic; the control row's
        // general help is panelHelpButton below.
        JButton helpButton = new JButton("ヘルプ");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("TINReadPanel");
            }
        });
        buttonPanel.add(helpButton);

        JPanel controlPanel = new JPanel();
        panel.add(controlPanel, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                processOk();
            }
        });

        JButton cancelButton = new JButton("キャンセル");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                processCancel();
            }
        });

        controlPanel.add(okButton);
        controlPanel.add(cancelButton);

        JButton panelHelpButton = new JButton("ヘルプ");
        panelHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Uses the shared drag-and-drop topic key, the same as the other drop dialogs.
                DialogHelp.processHelp("DragAndDropProcess");
            }
        });
        controlPanel.add(panelHelpButton);

        DialogUtil.setDefaultButton(this, okButton);
    }

    private void updateEnabled() {
    }

    /**
     * .iniとの間でダイアログの情報を読み書きする。
     * 
     * @param isLoad
     *            読み込みの場合true、保存の場合false
     */
    void updateIni(boolean isLoad) {
        // DialogInit is recreated from the title on each call. On load, the file is read before
        // the three transfers so that they apply its contents.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad) {
            dialogInit.readFile();
        }

        // Keys here match the field names, and each call loads or stores its button according to
        // isLoad.
        dialogInit.updateIni(jRadioButton_DEM0ReadAction, "jRadioButton_DEM0ReadAction", isLoad);
        dialogInit.updateIni(jRadioButton_DEM2ReadAction, "jRadioButton_DEM2ReadAction", isLoad);
        dialogInit.updateIni(jRadioButton_TINReadAction, "jRadioButton_TINReadAction", isLoad);

        // Writing happens only after all three buttons are transferred; a load finishes with
        // updateEnabled instead.
        if (!isLoad) {
            dialogInit.saveFile();
        } else {
            updateEnabled();
        }
    }

    /**
     * OKボタン押下時の処理。
     */
    private void processOk() {
        isOk = true;
        // Passes the outcome to Chk.wrt, then disposes to release the modal wait.
        Chk.wrt("DragAndDropTxtDialog::processOk isOk = " + isOk);

        dispose();
    }

    /**
     * キャンセルボタン押下時の処理。
     */
    private void processCancel() {
        // Forces false so an OK from an earlier showing of this instance is not carried over.
        isOk = false;

        dispose();
    }

    /**
     * @return 押されたボタンがOKの場合true
     */
    boolean isOk() {
        // Reflects the latest OK or Cancel; it is false if neither has been pressed.
        return isOk;
    }

    /**
     * @return jRadioButton_DEM0ReadAction が選択されている場合true
     */
    boolean is_DEM0ReadAction() {
        // Live selection of the DEM0 option, independent of isOk and still readable after dispose.
        return jRadioButton_DEM0ReadAction.isSelected();
    }

    /**
     * @return jRadioButton_DEM2ReadAction が選択されている場合true
     */
    boolean is_DEM2ReadAction() {
        // Because of the shared ButtonGroup, at most one of the three getters returns true at a
        // time.
        return jRadioButton_DEM2ReadAction.isSelected();
    }

    /**
     * @return jRadioButton_TINReadAction が選択されている場合true
     */
    boolean is_TINReadAction() {
        // Returns the TIN option's state even after a cancel, so callers check isOk() first.
        return jRadioButton_TINReadAction.isSelected();
    }
}
