/*
 * Lets the user pick how a dropped .tif file is opened: as an orthoimage shown in 2D, or as
 * elevation data. Each option sits next to its own help button. The constructor builds the grouped
 * radio buttons and the control row. OK or Cancel stores the outcome in isOk and disposes the
 * modal dialog, after which the caller reads isOk() and the selection getters. updateIni transfers
 * both radio button states between the dialog and the ini through DialogInit.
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
 * ドラッグ・アンド・ドロップの.tifに対するダイアログ。
 * 
 */
public class DragAndDropTifDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .tif";
    /**
     * False until processOk or processCancel sets it; closing the window another way leaves it
     * unchanged.
     */
    private boolean isOk;
    /**
     * Makes the image and elevation options exclusive; selecting one deselects the other.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton jRadioButton_ImageReadTiffAction;
    private JRadioButton jRadioButton_TIFOpenElevation0Action;

    public DragAndDropTifDialog() {
        setTitle(DIALOG_TITLE);
        // Modal, so the caller resumes only after OK or Cancel disposes the dialog.
        setModal(true);

        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));

        JPanel buttonPanel = new JPanel();
        panel.add(buttonPanel, BorderLayout.CENTER);
        // A two-by-two grid filled in add order. Each radio button is followed by its help button,
        // so the adds must stay in pairs.
        buttonPanel.setLayout(new GridLayout(2, 2, 0, 0));

        jRadioButton_ImageReadTiffAction = new JRadioButton("開く オルソ(2D表示)");
        buttonGroup.add(jRadioButton_ImageReadTiffAction);
        // Selecting after joining the group still leaves it as the single selected option; it is
        // the starting choice until an ini load changes it.
        jRadioButton_ImageReadTiffAction.setSelected(true);
        buttonPanel.add(jRadioButton_ImageReadTiffAction);

        JButton imageHelpButton = new JButton("ヘルプ");
        imageHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Option rows use their own help topic keys; the control row's help button uses
                // the shared drag-and-drop key.
                DialogHelp.processHelp("ImageReadTiffPanel");
            }
        });
        buttonPanel.add(imageHelpButton);

        jRadioButton_TIFOpenElevation0Action = new JRadioButton("開く TIFF(標高)");
        buttonGroup.add(jRadioButton_TIFOpenElevation0Action);
        buttonPanel.add(jRadioButton_TIFOpenElevation0Action);

        JButton tiffHelpButton = new JButton("ヘルプ");
        tiffHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogHelp.processHelp("TIFOpenElevation0Panel");
            }
        });
        buttonPanel.add(tiffHelpButton);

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
        // A new DialogInit is made from the title on every call. Loading reads the file before the
        // transfers so that they apply the stored values.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad) {
            dialogInit.readFile();
        }

        // Each button is tied to a fixed key string as written, and isLoad chooses the direction
        // of the transfer.
        dialogInit.updateIni(jRadioButton_ImageReadTiffAction, "jRadioButton_DEM0ReadAction", isLoad);
        dialogInit.updateIni(jRadioButton_TIFOpenElevation0Action, "jRadioButton_DEM1ReadAction", isLoad);

        // The save comes after all transfers so the current selection is what gets written;
        // loading instead finishes with updateEnabled.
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
        // Logged through Chk.wrt; dispose then ends the modal wait.
        Chk.wrt("DragAndDropTifDialog::processOk isOk = " + isOk);

        dispose();
    }

    /**
     * キャンセルボタン押下時の処理。
     */
    private void processCancel() {
        // Explicitly false, so a reused instance does not keep an earlier OK.
        isOk = false;

        dispose();
    }

    /**
     * @return 押されたボタンがOKの場合true
     */
    boolean isOk() {
        // Holds the result of the latest OK or Cancel; before any, it is false.
        return isOk;
    }

    /**
     * @return jRadioButton_ImageReadTiffAction が選択されている場合true
     */
    boolean is_ImageReadTiffAction() {
        // Live state of the orthoimage option, independent of isOk and readable after dispose.
        return jRadioButton_ImageReadTiffAction.isSelected();
    }

    /**
     * @return jRadioButton_TIFOpenElevation0Action が選択されている場合true
     */
    boolean is_TIFOpenElevation0Action() {
        // Reports the elevation option's selection even after a cancel; check isOk() before acting
        // on it.
        return jRadioButton_TIFOpenElevation0Action.isSelected();
    }
}
