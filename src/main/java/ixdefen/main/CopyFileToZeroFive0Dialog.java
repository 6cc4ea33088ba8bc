/*
 * Modal Swing dialog that collects the settings for the folder copy: the input and output folders,
 * the rename direction and the copy method, either the command copy or reading and writing the
 * file. Its widget values go through DialogInit, keyed by the widget names. They are loaded at
 * construction, saved when OK is pressed, and also saved to or loaded from a user-chosen settings
 * file. The action reads the widgets through the package-private getters after the dialog closes.
 * OK validates the folders and sets isOK, while Cancel only clears it.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class CopyFileToZeroFive0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Set only by a valid OK. Cancel and initialize clear it, so a reused dialog starts out
     * unconfirmed.
     */
    private boolean isOK;
    private final JTextField jTextFieldOpenAny = new JTextField();
    private final JTextField jTextFieldSaveAny = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenAny = new JPanel();
    private final JButton jButtonOpenAny = new JButton();
    private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
    private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
    private final JButton jButtonSaveAny = new JButton();
    private final JPanel jPanelSaveAny = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    private final JRadioButton jRadioButtonProcessZeroDotFiveToZeroFive = new JRadioButton("_0.5g を _05g に変更");
    private final ButtonGroup buttonGroupMethod = new ButtonGroup();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JPanel jPanelCommand = new JPanel();
    private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
    private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
    private final ButtonGroup buttonGroupCommand = new ButtonGroup();
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JRadioButton jRadioButtonProcessZeroFiveToDotZeroFive = new JRadioButton("_05g を _0.5g に変更");

    CopyFileToZeroFive0Dialog(String menuName, String classNameAction,
                              File file, AppMediator appMediator) {
        super();
        // jbInit must create and group the widgets before updateIni(true, file) fills them, and a
        // null file reads the default settings. An exception from jbInit is printed and
        // construction still continues.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        updateIni(true, file);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Being modal is what makes setVisible(true) in the action block until dispose is called.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // Content pane layout: the folder fields sit in the north and south of the centre panel,
        // the option groups sit between them, and the buttons form the bottom row.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
        jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
        JPanel jPanelMethod;
        jPanelMethod = new JPanel();
        jPanelCenterCenter.add(jPanelMethod, BorderLayout.CENTER);
        jPanelMethod.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u51e6\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelMethod.setLayout(new GridLayout(2, 0, 0, 0));
        // Each pair of radio buttons shares a ButtonGroup, so at most one button of a pair is
        // selected. The first button of each pair is the default until the loaded settings
        // override it.
        buttonGroupMethod.add(jRadioButtonProcessZeroDotFiveToZeroFive);
        jPanelMethod.add(jRadioButtonProcessZeroDotFiveToZeroFive);
        jRadioButtonProcessZeroDotFiveToZeroFive.setSelected(true);
        buttonGroupMethod.add(jRadioButtonProcessZeroFiveToDotZeroFive);
        jPanelMethod.add(jRadioButtonProcessZeroFiveToDotZeroFive);
        jPanelCommand.setBorder(new TitledBorder(null, "\u65b9\u6cd5", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
        jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
        buttonGroupCommand.add(jRadioButtonCommandDos);
        jRadioButtonCommandDos.setSelected(true);
        jPanelCommand.add(jRadioButtonCommandDos);
        buttonGroupCommand.add(jRadioButtonCommandStream);
        jPanelCommand.add(jRadioButtonCommandStream);
        jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
        jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
        jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelCenterNorth.add(jPanelOpenAny);
        jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenAny.setLayout(bl_jPanelOpenAny);
        jButtonOpenAny.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The text field is handed to the folder chooser, and its text is what getOpenAny
                // later returns to the action.
                DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
            }
        });
        jButtonOpenAny.setText("選択...");
        jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
        jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveAny.setText("選択...");
        jButtonSaveAny.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
            }
        });
        // The empty label takes the first of the two grid rows, so the output folder panel sits in
        // the lower row.
        jPanelCenterSouth.add(jLabelSpace1);
        jPanelCenterSouth.add(jPanelSaveAny);
        jPanelSaveAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveAny.setLayout(bl_jPanelSaveAny);
        jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
        jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DialogHelp.processHelp("CopyFileToZeroFive0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * With isFromIni true, the store is read from the default location or from the given file, its
     * values are pushed into the widgets, and then updateEnabled runs. With false, the widget
     * values are copied into the store and written out. The same key strings are used in both
     * directions, so changing one loses any value saved under the old key.
     */
    void updateIni(boolean isFromIni, File file) {
        // A new DialogInit is made on every call, so nothing is carried over between a read and a
        // later save.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (isFromIni) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // All six widgets are listed. A widget missing here is neither restored nor saved.
        dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isFromIni);
        dialogInit.updateIni(jRadioButtonProcessZeroDotFiveToZeroFive,
                             "jRadioButtonProcessZeroDotFiveToZeroFive", isFromIni);
        dialogInit.updateIni(jRadioButtonProcessZeroFiveToDotZeroFive,
                             "jRadioButtonProcessZeroFiveToDotZeroFive", isFromIni);
        dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isFromIni);
        dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isFromIni);
        dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isFromIni);
        if (!isFromIni) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * Has no body, so the calls from updateIni and initialize leave the widgets as they are.
     */
    private void updateEnabled() {
    }

    /**
     * Called by the action before each showing or batch run. It resets isOK but keeps the entered
     * values.
     */
    void initialize() {
        updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenAny() {
        return jTextFieldOpenAny.getText();
    }

    boolean isProcessZeroDotFiveToZeroFive() {
        return jRadioButtonProcessZeroDotFiveToZeroFive.isSelected();
    }

    boolean isProcessZeroFiveToDotZeroFive() {
        return jRadioButtonProcessZeroFiveToDotZeroFive.isSelected();
    }

    boolean isCommandDos() {
        return jRadioButtonCommandDos.isSelected();
    }

    boolean isCommandStream() {
        return jRadioButtonCommandStream.isSelected();
    }

    String getSaveAny() {
        return jTextFieldSaveAny.getText();
    }

    /**
     * The checks run in order and stop at the first failure: input folder text, output folder
     * text, then that the two differ. The comparison is on text ignoring case, so "C:\Data" and
     * "c:\data" are rejected as the same folder.
     */
    private boolean checkValid() {
        boolean result;
        result = SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny); 
        if (!result) {  
            return false;
        }
        result = SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny);  
        if (!result) {  
            return false;
        }
        if (jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) == 0) {
            appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
            return false;
        }
        return true;
    }

    /**
     * Centres the dialog over its parent, then clamps it onto the screen. Example: a parent at
     * (100, 100) sized 800x600 and a dialog of 400x300 give (100 + 200, 100 + 150) = (300, 250).
     * On a 1024x768 screen the limits are 624 and 468, so the dialog stays at (300, 250). The
     * dialog's size must already be set, as pack() does in the action.
     */
    void setLocationToCenter(JFrame parent) {
        Dimension thisSize = this.getSize();
        Dimension mainSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point p = parent.getLocation();
        p.translate((mainSize.width - thisSize.width) / 2,
                    (mainSize.height - thisSize.height) / 2);
        p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
        this.setLocation(p.x, p.y);
    }

    /**
     * Invalid input leaves the dialog open. Valid input is first saved to the default settings,
     * which the constructor reads back next time, and then the dialog closes.
     */
    private void processButtonOk() {
        if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * Values typed before Cancel stay in the widgets of a reused dialog but are not saved.
     */
    private void processButtonCancel() {
        isOK = false;
        dispose();
    }

    /**
     * A null file means the chooser was cancelled, so nothing is written.
     */
    private void processButtonInitSave() {
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * Loading a chosen file replaces all six widget values at once but leaves isOK unchanged.
     */
    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
