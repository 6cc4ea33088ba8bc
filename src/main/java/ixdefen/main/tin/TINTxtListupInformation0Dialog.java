/*
 * Modal Swing dialog that collects the input folder and the output CSV path for the TIN check
 * action and keeps them in a settings store via DialogInit. The constructor builds the components
 * with jbInit and then loads saved values; the action calls initialize before each showing and
 * reads getOpenTxt and getSaveCsv0 afterwards. OK validates the folder field, saves the settings
 * to the default location, sets the flag and disposes the dialog, while Cancel only clears the
 * flag. Two more buttons save the settings to, or load them from, a file the user picks.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN(.txt)の情報を調べるための入力ダイアログ。
 */
class TINTxtListupInformation0Dialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private String menuName;
    private String classNameAction;
    /**
     * Stays false unless OK passes validation; initialize clears it before each showing.
     */
    private boolean isOK;

    private AppMediator appMediator;

    /**
     * jbInit must run before updateIni, which writes saved values into the components; a null
     * fileIni loads from the default location.
     */
    TINTxtListupInformation0Dialog(String menuName, String classNameAction, File fileIni, AppMediator maediator)
    {
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        appMediator = maediator;
        try {
            jbInit();
        }
        catch (Exception ex) {
            // A layout failure is only printed, and construction continues.
            ex.printStackTrace();
        }
        updateIni(true, fileIni);
    }

    private final JTextField jTextFieldOpenTxt = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenTxt = new JButton();
    private final JPanel jPanelOpenTxt = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveCsv0 = new JPanel();
    private final JTextField jTextFieldSaveCsv0 = new JTextField();
    private final JButton jButtonSaveCsv0 = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JCheckBox jCheckBoxListupVerticalCount = new JCheckBox("垂直な三角形の数をカウントする");
    private final JPanel jPanelListupVerticalCount = new JPanel();
    private final JPanel jPanelListupVertical8999 = new JPanel();
    private final JCheckBox jCheckBoxListupVertical8999 = new JCheckBox("傾斜が89.99度以上の三角形をカウント");

    private void jbInit() throws Exception
    {
        // Six rows in one column, filled in the order components are added: input panel, spacer,
        // two checkbox panels, spacer, output panel.
        jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Being modal makes setVisible in the action block until the dialog is disposed.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Whatever the user picks is written into the input text field.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 2, appMediator.getLandFrame());
            }
        });
        jButtonOpenTxt.setText("選択...");
        jPanelCenter.add(jPanelOpenTxt);
        jPanelOpenTxt.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white, new Color(160, 160, 160)),
            "DMファイル（.dmと.kih）（入力フォルダ）",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
        jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);

        jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("TINTxtListupInformation0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);

        jPanelCenter.add(jLabelSpace0);

        jPanelSaveCsv0.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white, new Color(160, 160, 160)),
            "情報の一覧のCSVファイル（出力ファイル）",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
        jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Whatever the user picks is written into the output text field.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
            }
        });

        jPanelCenter.add(jPanelListupVerticalCount);
        jPanelListupVerticalCount.setLayout(new GridLayout(1, 0, 0, 0));
        // Fixed as selected and disabled, so both counts are always computed and the user cannot
        // turn them off.
        jCheckBoxListupVerticalCount.setSelected(true);
        jCheckBoxListupVerticalCount.setEnabled(false);
        // GridLayout places children by insertion order, so this name string has no effect on
        // placement.
        jPanelListupVerticalCount.add(jCheckBoxListupVerticalCount, "name_112020459442700");

        jPanelCenter.add(jPanelListupVertical8999);
        jPanelListupVertical8999.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxListupVertical8999.setSelected(true);
        jCheckBoxListupVertical8999.setEnabled(false);
        jPanelListupVertical8999.add(jCheckBoxListupVertical8999);

        jPanelCenter.add(jLabelSpace1);
        jButtonSaveCsv0.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv0);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * With isReading true, stored values go into the components; with false, the components are
     * read and then written out. Reading happens before the transfer and saving after it. Only
     * three components take part; the 89.99 checkbox is never stored.
     */
    void updateIni(boolean isReading, File fileIni)
    {
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (isReading) {
            if (fileIni == null) {
                dialogInit.readFile();
            }
            else {
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isReading);
        dialogInit.updateIni(jCheckBoxListupVerticalCount, "jCheckBoxListupVerticalCount", isReading);
        dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isReading);
        if (!isReading) {
            if (fileIni == null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // Runs only after reading; the method body is empty.
            updateEnabled();
        }

    }
    private void updateEnabled()
    {
    }

    /**
     * Only the flag is reset; the field contents carry over between showings.
     */
    void initialize()
    {
        isOK = false;
    }

    /**
     * ダイアログでOKボタンが押されたかどうか。
     * @return boolean trueの場合OKだった。falseの場合キャンセルだった。
     */
    boolean isOK()
    {
        return isOK;
    }

    String getOpenTxt()
    {
        return jTextFieldOpenTxt.getText();
    }

    String getSaveCsv0()
    {
        return jTextFieldSaveCsv0.getText();
    }

    /**
     * Only the input folder is checked; an empty CSV path is accepted, and the action then writes
     * no file.
     */
    private boolean checkValid()
    {
        if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
            return false;
        }
        return true;
    }

    /**
     * Centres on the parent frame, then clamps to the screen. A frame at (100,50) sized 800x600
     * with a 400x300 dialog gives (300,200); on a 1024-wide screen x is capped at 624, and
     * negative values become 0.
     */
    void setLocationToCenter(JFrame parentFrame)
    {
        Dimension dialogSize = this.getSize();
        Dimension frameSize = parentFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point loc = parentFrame.getLocation();
        loc.translate(
            (frameSize.width - dialogSize.width) / 2,
            (frameSize.height - dialogSize.height) / 2);
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
        this.setLocation(loc.x,loc.y);
    }

    // ================================
    // リスナーメソッド
    // ================================
    private void processButtonOK()
    {
        if(!checkValid()){
            return;
        }
        // Settings are saved before the flag is set, so the next showing starts with the same
        // values.
        updateIni(false, null);
        isOK = true;
        // Disposing ends the modal wait in the action, which then reads isOK.
        this.dispose();
    }
    private void processButtonCancel()
    {
        // Nothing is saved on cancel, so edits made in this showing are not written to the
        // settings store.
        isOK = false;
        this.dispose();
    }

    private void processButtonInitSave()
    {
       // Null when the user cancels the file chooser, in which case nothing is saved.
       File file = DialogInit.getFileSave(menuName, this);
       if (file != null) {
           updateIni(false, file);
       }
    }

    private void processButtonInitOpen()
    {
       File file = DialogInit.getFileOpen(menuName, this);
       if (file != null) {
           // Loaded values replace the field contents, and the dialog stays open.
           updateIni(true, file);
       }
    }

}
