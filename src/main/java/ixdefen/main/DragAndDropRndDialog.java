/*
 * Shows a modal choice between two ways of opening a dropped .rnd file, labelled dem and shp, each
 * paired with its own help button. The constructor puts both radio buttons in one ButtonGroup and
 * wires OK, Cancel and three help buttons. OK or Cancel records the outcome in isOk and disposes
 * the dialog. After that the caller reads isOk() and one of the two selection getters.
 * updateIni(true) restores the radio button states through DialogInit, and updateIni(false) stores
 * them.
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
 * ドラッグ・アンド・ドロップの .rnd に対するダイアログ。
 * 
 */
public class DragAndDropRndDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .rnd";
    /**
     * Starts false and is changed only by processOk and processCancel. If the window is closed any
     * other way, it keeps its previous value, which is false for a fresh dialog.
     */
    private boolean isOk;
    /**
     * Both radio buttons join this group, so selecting one clears the other and at most one is
     * selected at a time.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton jRadioButton_RNDOpenToDem0Action;
    private JRadioButton jRadioButton_RNDOpenToShp0Action;

    public DragAndDropRndDialog() {
        setTitle(DIALOG_TITLE);
        // Modal, so showing the dialog blocks the caller until OK or Cancel disposes it; only then
        // are isOk() and the getters worth reading.
        setModal(true);

        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        JPanel buttonPanel = new JPanel();
        panel.add(buttonPanel, BorderLayout.CENTER);
        // Two rows of two cells, filled left to right in add order. Each radio button must be
        // added directly before its help button, or the pairs end up in the wrong cells.
        buttonPanel.setLayout(new GridLayout(2, 2, 0, 0));

        jRadioButton_RNDOpenToDem0Action = new JRadioButton("開く RND(.rnd)dem");
        // Preselected so the dialog opens with a choice already made; a later updateIni(true) may
        // replace it.
        jRadioButton_RNDOpenToDem0Action.setSelected(true);
        buttonGroup.add(jRadioButton_RNDOpenToDem0Action);
        buttonPanel.add(jRadioButton_RNDOpenToDem0Action);

        JButton panelHelpButton = new JButton("ヘルプ");
        panelHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Each row's help button passes its own topic key, while the help button beside OK
                // and Cancel uses the shared drag-and-drop key.
                DialogHelp.processHelp("RNDOpenToDem0Panel");
            }
        });
        buttonPanel.add(panelHelpButton);

        jRadioButton_RNDOpenToShp0Action = new JRadioButton("開く RND(.rnd)shp");
        buttonGroup.add(jRadioButton_RNDOpenToShp0Action);
        buttonPanel.add(jRadioButton_RNDOpenToShp0Action);

        JButton shapeHelpButton = new JButton("ヘルプ");
        shapeHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("RNDOpenToShp0Panel");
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
        // A fresh DialogInit is created from the dialog title on every call. When loading, the
        // file is read before the per-button transfers so that they can apply what it holds.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad) {
            dialogInit.readFile();
        }

        // Each button is paired with a fixed key string, and the same call loads or stores that
        // button depending on isLoad.
        dialogInit.updateIni(jRadioButton_RNDOpenToDem0Action, "jRadioButton_DEM1ReadAction", isLoad);
        dialogInit.updateIni(jRadioButton_RNDOpenToShp0Action, "jRadioButton_DEM0ReadAction", isLoad);

        // Saving runs only after both buttons have been transferred, so the file receives the
        // current selection. After a load, updateEnabled runs instead.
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
        // Logs the outcome through Chk.wrt, then disposes, which ends the modal wait.
        Chk.wrt("DragAndDropRndDialog::processOk isOk = " + isOk);

        dispose();
    }

    /**
     * キャンセルボタン押下時の処理。
     */
    private void processCancel() {
        // Forces false even if OK was pressed during an earlier showing of this same instance.
        isOk = false;

        dispose();
    }

    /**
     * @return 押されたボタンがOKの場合true
     */
    boolean isOk() {
        // Meaningful only once the dialog has closed; until then it holds false or the previous
        // outcome.
        return isOk;
    }

    /**
     * @return jRadioButton_RNDOpenToDem0Action が選択されている場合true
     */
    boolean is_RNDOpenToDem0Action() {
        // Reads the live selection state, which stays readable after dispose and does not depend
        // on isOk.
        return jRadioButton_RNDOpenToDem0Action.isSelected();
    }

    /**
     * @return jRadioButton_RNDOpenToShp0Action が選択されている場合true
     */
    boolean is_RNDOpenToShp0Action() {
        // Reports the selection even when the dialog was cancelled, so callers check isOk() first.
        return jRadioButton_RNDOpenToShp0Action.isSelected();
    }
}
