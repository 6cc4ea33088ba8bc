/*
 * Offers a modal choice between two ways of opening a dropped .sl2 file, a plain open or a shp
 * variant, each with a help button beside it. The constructor builds the grouped radio buttons and
 * the OK, Cancel and help buttons. OK or Cancel sets isOk and disposes the dialog, and the caller
 * then reads isOk() and whichever selection getter it needs. updateIni moves the two radio button
 * states to or from the ini through DialogInit.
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
 * ドラッグ・アンド・ドロップの .sl2 に対するダイアログ。
 * 
 */
public class DragAndDropSl2Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .sl2";
    /**
     * Default false; only processOk and processCancel assign it, so closing the window by other
     * means leaves the earlier value in place.
     */
    private boolean isOk;
    /**
     * Grouping makes the two options mutually exclusive, with at most one selected.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton jRadioButton_SL2Open0Action;
    private JRadioButton jRadioButton_SL2OpenToShp0Action;

    public DragAndDropSl2Dialog() {
        setTitle(DIALOG_TITLE);
        // Modal: showing it waits until dispose is called by OK or Cancel.
        setModal(true);

        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        JPanel buttonPanel = new JPanel();
        panel.add(buttonPanel, BorderLayout.CENTER);
        // Cells fill row by row in add order, so each radio button and its help button must stay
        // added as a consecutive pair.
        buttonPanel.setLayout(new GridLayout(2, 2, 0, 0));

        jRadioButton_SL2Open0Action = new JRadioButton("開く SL2(.sl2)");
        // The plain open option is selected at construction, so a choice exists even if no ini
        // values are loaded.
        jRadioButton_SL2Open0Action.setSelected(true);
        buttonGroup.add(jRadioButton_SL2Open0Action);
        buttonPanel.add(jRadioButton_SL2Open0Action);

        JButton panelHelpButton = new JButton("ヘルプ");
        panelHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Row help buttons use per-option topic keys; the one next to OK uses the general
                // drag-and-drop key.
                DialogHelp.processHelp("SL2Open0Panel");
            }
        });
        buttonPanel.add(panelHelpButton);

        jRadioButton_SL2OpenToShp0Action = new JRadioButton("開く SL2(.sl2)shp");
        buttonGroup.add(jRadioButton_SL2OpenToShp0Action);
        buttonPanel.add(jRadioButton_SL2OpenToShp0Action);

        JButton shapeHelpButton = new JButton("ヘルプ");
        shapeHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("SL2OpenToShp0Panel");
            }
        });
        buttonPanel.add(shapeHelpButton);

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

        JButton helpButton = new JButton("ヘルプ");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("DragAndDropProcess");
            }
        });
        controlPanel.add(helpButton);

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
        // DialogInit is built anew from the title each time. On load the file is read first, so
        // the transfers below see its contents.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad) {
            dialogInit.readFile();
        }

        // Fixed key strings are passed as they stand; isLoad decides whether each button is loaded
        // or stored.
        dialogInit.updateIni(jRadioButton_SL2Open0Action, "jRadioButton_DEM1ReadAction", isLoad);
        dialogInit.updateIni(jRadioButton_SL2OpenToShp0Action, "jRadioButton_DEM0ReadAction", isLoad);

        // The file is written only after every button has been transferred; a load ends with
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
        // The outcome goes to Chk.wrt before dispose releases the modal wait.
        Chk.wrt("DragAndDropSl2Dialog::processOk isOk = " + isOk);

        dispose();
    }

    /**
     * キャンセルボタン押下時の処理。
     */
    private void processCancel() {
        // Resets to false so that an OK from a previous showing of this instance is not reported.
        isOk = false;

        dispose();
    }

    /**
     * @return 押されたボタンがOKの場合true
     */
    boolean isOk() {
        // Read after the dialog closes; beforehand it shows false or the last outcome.
        return isOk;
    }

    /**
     * @return jRadioButton_SL2Open0Action が選択されている場合true
     */
    boolean is_SL2Open0Action() {
        // Reflects the radio button's current state regardless of isOk, and still works after
        // dispose.
        return jRadioButton_SL2Open0Action.isSelected();
    }

    /**
     * @return jRadioButton_SL2OpenToShp0Action が選択されている場合true
     */
    boolean is_SL2OpenToShp0Action() {
        // Returns the shp option's state even after a cancel, so callers check isOk() first.
        return jRadioButton_SL2OpenToShp0Action.isSelected();
    }
}
