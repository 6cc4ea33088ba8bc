/*
 * Modal dialog that asks which of four loaders should handle a dropped CSV file. Each choice is a
 * radio button with its own help button, and all four share one ButtonGroup with the first
 * preselected. The caller shows the dialog, then, after it closes, reads isOk and the is_
 * predicates to learn the chosen action. updateIni either restores the four button states from the
 * settings file or stores them back.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;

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
 * CSVドラッグ・アンド・ドロップ時の読み込み選択ダイアログ
 */
public class DragAndDropCsvDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .csv";
    /** OKキャンセル判定 */
    private boolean isOk;
    /**
     * Grouping makes choosing one action deselect the others.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton jRadioButton_DEM0ReadAction;
    private JRadioButton jRadioButton_DEM2ReadAction;
    private JRadioButton jRadioButton_CSVOpenVerticalLine0Action;
    private JRadioButton jRadioButton_CSVOpenVerifiedResult0Action;

    /** Create the dialog. */
    public DragAndDropCsvDialog() {
        setTitle(DIALOG_TITLE);
        setModal(true);
        JPanel contentPanel = new JPanel();
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));
        {
            JPanel typePanel = new JPanel();
            contentPanel.add(typePanel, BorderLayout.CENTER);
            // Four rows of two cells: each row holds an action's radio button and its help button,
            // in the order they are added.
            typePanel.setLayout(new GridLayout(4, 2, 0, 0));
            jRadioButton_DEM0ReadAction = new JRadioButton("開く DEM(中規模データ)");
            buttonGroup.add(jRadioButton_DEM0ReadAction);
            // DEM (medium-scale data) is the default when no saved setting is applied.
            jRadioButton_DEM0ReadAction.setSelected(true);
            typePanel.add(jRadioButton_DEM0ReadAction);
            JButton dem0ReadButton = new JButton("ヘルプ");
            dem0ReadButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    // Each help button opens the help topic named after that action's panel.
                    DialogHelp.processHelp("DEM0ReadPanel");
                }
            });
            typePanel.add(dem0ReadButton);
            jRadioButton_DEM2ReadAction = new JRadioButton("開く DEMファイル");
            buttonGroup.add(jRadioButton_DEM2ReadAction);
            typePanel.add(jRadioButton_DEM2ReadAction);
            JButton dem2ReadButton = new JButton("ヘルプ");
            dem2ReadButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    DialogHelp.processHelp("DEM2ReadPanel");
                }
            });
            typePanel.add(dem2ReadButton);
            jRadioButton_CSVOpenVerticalLine0Action = new JRadioButton("開く CSV(複数のZ");
            buttonGroup.add(jRadioButton_CSVOpenVerticalLine0Action);
            typePanel.add(jRadioButton_CSVOpenVerticalLine0Action);
            JButton verticalReadButton = new JButton("ヘルプ");
            verticalReadButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    DialogHelp.processHelp("CSVOpenVerticalLine0Panel");
                }
            });
            typePanel.add(verticalReadButton);
            jRadioButton_CSVOpenVerifiedResult0Action = new JRadioButton("開く CSV(検査結果)");
            buttonGroup.add(jRadioButton_CSVOpenVerifiedResult0Action);
            typePanel.add(jRadioButton_CSVOpenVerifiedResult0Action);
            JButton verifiedReadButton = new JButton("ヘルプ");
            verifiedReadButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    DialogHelp.processHelp("CSVOpenVerifiedResult0Panel");
                }
            });
            typePanel.add(verifiedReadButton);
        }
        {
            JPanel buttonPane = new JPanel();
            contentPanel.add(buttonPane, BorderLayout.SOUTH);
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    processOk();
                }
            });
            JButton cancelButton = new JButton("キャンセル");
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    processCancel();
                }
            });
            buttonPane.add(okButton);
            buttonPane.add(cancelButton);
            JButton helpButton = new JButton("ヘルプ");
            helpButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent arg0) {
                    DialogHelp.processHelp("DragAndDropProcess");
                }
            });
            buttonPane.add(helpButton);
            // Enter runs OK, which accepts the selected action.
            DialogUtil.setDefaultButton(this, okButton); // ENTERキーでこのボタンを実行
        }
    }

    private void updateEnabled() {
    }

    // 設定の読み込み/保存
    void updateIni(boolean useFile) {
        // A DialogInit is created with the dialog title.
        DialogInit dialogInit = new DialogInit(getTitle());
        // With useFile true, the file is read and its values applied to the four buttons; with
        // false, the current states are saved, so call with false after OK to keep the choice.
        if (useFile) {
            dialogInit.readFile();
        }
        dialogInit.updateIni(jRadioButton_DEM0ReadAction, "jRadioButton_DEM0ReadAction", useFile);
        dialogInit.updateIni(jRadioButton_DEM2ReadAction, "jRadioButton_DEM2ReadAction", useFile);
        dialogInit.updateIni(jRadioButton_CSVOpenVerticalLine0Action, "jRadioButton_CSVOpenVerticalLine0Action", useFile);
        dialogInit.updateIni(jRadioButton_CSVOpenVerifiedResult0Action, "jRadioButton_CSVOpenVerifiedResult0Action", useFile);
        if (!useFile) {
            dialogInit.saveFile();
        } else {
            updateEnabled();
        }
    }

    // OKボタン
    private void processOk() {
        // isOk starts false, so a new dialog closed any way other than OK reports cancel.
        isOk = true;
        Chk.wrt("DragAndDropCsvDialog::processOk isOk = " + isOk);
        // Disposing ends the modal wait, and the selection predicates stay readable afterwards.
        dispose();
    }

    // キャンセル
    private void processCancel() {
        isOk = false;
        dispose();
    }

    boolean isOk() {
        return isOk;
    }

    /**
     * Each predicate reads its radio button's selection directly, so exactly one returns true.
     */
    boolean is_DEM0ReadAction() {
        return jRadioButton_DEM0ReadAction.isSelected();
    }

    boolean is_DEM2ReadAction() {
        return jRadioButton_DEM2ReadAction.isSelected();
    }

    boolean is_CSVOpenVerticalLine0Action() {
        return jRadioButton_CSVOpenVerticalLine0Action.isSelected();
    }

    boolean is_CSVOpenVerifiedResult0Action() {
        return jRadioButton_CSVOpenVerifiedResult0Action.isSelected();
    }
}
