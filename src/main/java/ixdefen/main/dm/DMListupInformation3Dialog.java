/*
 * A modal dialog that collects an input DM folder and up to two output CSV paths, each turned on
 * or off by its own checkbox. The constructor builds the components in jbInit and then fills them
 * from stored settings through updateIni(true, ...), which also syncs which fields are enabled. OK
 * checks the input folder, writes every value back to the default settings, sets isOK and disposes
 * the dialog. The caller then reads isOK and the getters. The settings buttons save or load the
 * same values to or from a file the user picks. initialize should run before each showing so isOK
 * starts false.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMListupInformation3Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    // メニュー名
    private String menuName;
    /**
     * Passed with menuName to every DialogInit created in updateIni, so together they pick which
     * stored settings this dialog reads and writes.
     */
    private String classNameAction;

    // メインフレーム
    private AppMediator appMediator;

    // ダイアログOKか
    private boolean isOK;

    // 入出力ファイル
    private final JTextField jTextFieldOpenDm = new JTextField();

    // 下ペイン
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();

    private final JButton jButtonOpenDm = new JButton();
    private final JPanel jPanelOpenDm = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenDm = new BorderLayout();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveCsv0 = new JPanel();
    private final JTextField jTextFieldSaveCsv0 = new JTextField();
    private final JButton jButtonSaveCsv0 = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");

    private final JLabel jLabelSpace1 = new JLabel("");

    /**
     * jbInit forces this box on and disables it, so the user cannot clear it, but its state still
     * goes through updateIni like every other control.
     */
    private final JCheckBox jCheckBoxListupCharacterCode = new JCheckBox("各行84バイトについて、文字コードを推測します");
    private final JPanel jPanelListupListupCharacterCode = new JPanel();
    /**
     * Starts unchecked, unlike jCheckBoxSaveCsv1, until stored settings say otherwise.
     */
    private final JCheckBox jCheckBoxSaveCsv0 = new JCheckBox("");
    private final JPanel jPanelSaveCsv1 = new JPanel();
    private final JTextField jTextFieldSaveCsv1 = new JTextField();
    private final JCheckBox jCheckBoxSaveCsv1 = new JCheckBox("");
    private final JButton jButtonSaveCsv1 = new JButton();

    /*
     * 初期化
     */
    DMListupInformation3Dialog(String menuName, String classNameAction, final File iniFile, AppMediator appMediator) {
        // The title is the caller's menu name plus a fixed suffix, so each menu that reuses this
        // dialog shows its own name.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

        // メインフレーム
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // An exception from jbInit is only printed; construction goes on and settings are still
        // loaded into whatever components were built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DM一覧ダイアログ　初期設定ファイル読み込み

        updateIni(true, iniFile);
    }

    /**
     * Places components in the six-row center grid by the order of the add calls, not by the order
     * they are configured. The rows are: input folder, spacer, character-code checkbox, spacer,
     * CSV0 panel, CSV1 panel. A seventh add would change the grid's shape.
     */
    private void jbInit() throws Exception {
        // Zero columns lets GridLayout work out the column count from the component count; with
        // six rows and six components, that gives one column.
        jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));

        // 下ペイン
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

        // Being modal, setVisible(true) blocks the caller until processButtonOK or
        // processButtonCancel disposes the dialog.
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
        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The folder the user picks is written into jTextFieldOpenDm, which getOpenDm and
                // checkValid read later.
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
        });

        jButtonOpenDm.setText("選択...");
        jPanelCenter.add(jPanelOpenDm);
        jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160,
                160)), "DMファイル（.dmと.kih）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenDm.setLayout(bl_jPanelOpenDm);
        jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
        jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("DMListupInformation3Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        jPanelCenter.add(jLabelSpace0);
        jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)),
                "情報の一覧のCSVファイル（出力ファイル）文字コードの一覧", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
        jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both CSV buttons call the same helper with identical flags and frame; only the
                // target text field differs.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
            }
        });

        jPanelCenter.add(jPanelListupListupCharacterCode);
        jPanelListupListupCharacterCode.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxListupCharacterCode.setSelected(true);
        jCheckBoxListupCharacterCode.setEnabled(false);
        // GridLayout ignores the string constraint, so the checkbox simply fills the panel's
        // single cell.
        jPanelListupListupCharacterCode.add(jCheckBoxListupCharacterCode, "name_112020459442700");
        jPanelCenter.add(jLabelSpace1);
        jButtonSaveCsv0.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv0);
        // Each CSV checkbox re-runs updateEnabled so its text field and button follow the box at
        // once.
        jCheckBoxSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveCsv0.add(jCheckBoxSaveCsv0, BorderLayout.WEST);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelSaveCsv1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)),
                "情報の一覧のCSVファイル（出力ファイル）ShiftJISとUTFの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv1);
        jPanelSaveCsv1.setLayout(new BorderLayout());
        jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
        jCheckBoxSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // CSV1 defaults to on; a loaded setting can still clear it.
        jCheckBoxSaveCsv1.setSelected(true);
        jPanelSaveCsv1.add(jCheckBoxSaveCsv1, BorderLayout.WEST);
        jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv1.setText("選択...");
        jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    }

    /**
     * With readFlag true, reads the default settings (null iniFile) or the given file, pushes the
     * values into the controls, then refreshes enabled states. With false, it collects the
     * controls' values and writes them out. One key list serves both directions, so a new control
     * needs one line here. Keys match the field names as strings; renaming a key leaves its old
     * stored value unread.
     */
    void updateIni(boolean readFlag, File iniFile) {
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (readFlag) {
            if (iniFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each updateIni call ties one control to its key; readFlag decides whether the control is
        // set from the settings or the settings from the control.
        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", readFlag);

        dialogInit.updateIni(jCheckBoxListupCharacterCode, "jCheckBoxListupCharacterCode", readFlag);
        dialogInit.updateIni(jCheckBoxSaveCsv0, "jCheckBoxSaveCsv0", readFlag);
        dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", readFlag);
        dialogInit.updateIni(jCheckBoxSaveCsv1, "jCheckBoxSaveCsv1", readFlag);
        dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", readFlag);

        if (!readFlag) {
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Enabled states are refreshed only after reading, because loaded checkbox values may
            // differ from what is shown; writing changes no control.
            updateEnabled();
        }
    }

    /**
     * Enables or disables each CSV text field and its "選択..." button to match its checkbox. The
     * getters test the checkbox directly, so this affects only what the user can edit.
     */
    private void updateEnabled() {
        {
            boolean selected = jCheckBoxSaveCsv0.isSelected();
            jTextFieldSaveCsv0.setEnabled(selected);
            jButtonSaveCsv0.setEnabled(selected);
        }
        {
            boolean selected = jCheckBoxSaveCsv1.isSelected();
            jTextFieldSaveCsv1.setEnabled(selected);
            jButtonSaveCsv1.setEnabled(selected);
        }
    }

    /**
     * Closing the window from its frame does not go through processButtonCancel, so without this
     * reset a true left from an earlier OK would still be returned by isOK.
     */
    void initialize() {
        // ダイアログOKか
        isOK = false;
    }

    /**
     * ダイアログがOKで出たかを取得する
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * 開くDM（入力フォルダ）を取得する
     */
    String getOpenDm() {
        // Returns the raw text, which may be empty; checkValid is the only check applied to it.
        return jTextFieldOpenDm.getText();
    }

    /**
     * 保存CSV0（出力ファイル）を取得する
     */
    String getSaveCsv0() {
        // Null means this output is switched off. A checked box with an empty field returns an
        // empty string, which checkValid does not look at.
        if (jCheckBoxSaveCsv0.isSelected()) {
            return jTextFieldSaveCsv0.getText();
        } else {
            return null;
        }
    }

    /**
     * 保存CSV1（出力ファイル）を取得する
     */
    String getSaveCsv1() {
        // Same rule as getSaveCsv0: null when unchecked, otherwise the field's text as typed.
        if (jCheckBoxSaveCsv1.isSelected()) {
            return jTextFieldSaveCsv1.getText();
        } else {
            return null;
        }
    }

    /**
     * 入力チェック
     */
    private boolean checkValid() {
        // 入力フォルダ
        if (!SwingUtil.checkString(menuName, "入力フォルダ", this.jTextFieldOpenDm)) {
            // Returning false makes processButtonOK return early, so the dialog stays open with
            // isOK unchanged.
            return false;
        }
        return true;
    }

    // フレームの中心に、ダイアログを移動する
    void setLocationToCenter(JFrame frame) {
        // ダイアログ大きさ
        Dimension dialogSize = this.getSize();
        // フレームの大きさ
        Dimension frameSize = frame.getSize();
        // 画面の大きさ
        Dimension screenSize = this.getToolkit().getScreenSize();

        // フレームの場所を取得して、ダイアログがフレーム中心に来るようにレイアウト
        Point point = frame.getLocation();

        // Offsets the frame's top-left corner by half the size difference. Example: frame at
        // (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200).
        point.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

        // x座標
        point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
        // y座標
        point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));

        // The lines above clamp the point to the screen: a dialog taller than the room left below
        // is moved up, and a dialog wider than the screen gets a negative bound that Math.max
        // raises to 0.
        this.setLocation(point.x, point.y);
    }

    /**
     * The order is validate, save, then mark OK. A failed check saves nothing. Values are written
     * to the default settings only on OK, so the next construction starts from them.
     */
    private void processButtonOK() {
        // 入力チェック
        if (!checkValid()) {
            return;
        }

        updateIni(false, null);

        // ダイアログOKで出る
        isOK = true;
        this.dispose();
    }

    private void processButtonCancel() {
        // ダイアログキャンセルで出る
        isOK = false;
        // Cancel writes no settings, so edits made in this session are lost.
        this.dispose();

    }

    private void processButtonInitSave() {
        // A null file means the user left the file chooser without choosing, and nothing is
        // written.
        File iniFile = DialogInit.getFileSave(menuName, this);
        if (iniFile != null) {
            updateIni(false, iniFile);
        }
    }

    private void processButtonInitOpen() {
        File iniFile = DialogInit.getFileOpen(menuName, this);
        if (iniFile != null) {
            // Loading replaces every control's value and, through updateIni, refreshes the enabled
            // states.
            updateIni(true, iniFile);
        }
    }

}
