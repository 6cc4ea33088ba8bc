/*
 * A modal Swing dialog that collects the E-DEM input folder, a date, the shapefile output folder
 * and an optional KML output folder. The constructor builds the form in jbInit and then loads
 * saved settings through updateIni. OK validates two fields, saves the settings to the default
 * location, sets isOK and disposes the dialog. The owning action then reads the getters, and it
 * calls initialize before each display to clear the OK state and sync the KML enabling. updateIni
 * maps each field to a named settings key, in both directions.
 */
package ixdefen.main.edem;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * E-DEMをシェープファイルへ変換するダイアログ。
 */
class EDEMConvertToShp0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Set to true only by a valid OK. Cancel, the window close button and initialize all leave it
     * false.
     */
    private boolean isOK;
    private final JTextField jTextFieldOpenEdem = new JTextField();
    private final JTextField jTextFieldSaveShp = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JButton jButtonOpenEdem = new JButton();
    private final JPanel jPanelOpenEdem = new JPanel();
    private final BorderLayout openEdemLayout = new BorderLayout();
    private final JButton jButtonSaveShp = new JButton();
    private final JPanel jPanelSaveShp = new JPanel();
    private final BorderLayout borderLayoutSaveShp = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelSaveKml = new JPanel();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
    private final JButton jButtonSaveKml = new JButton();
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelStringDate = new JPanel();
    private final JTextField jTextFieldStringDate = new JTextField();

    /**
     * @param menuName メニュー名
     * @param classNameAction 設定の読み書きに使うクラス名
     */
    EDEMConvertToShp0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
        super();
        super.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // Build errors are only printed, so updateIni still runs on a form that may be partly
        // built.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // A null iniFile makes DialogInit read its default settings location.
        this.updateIni(true, iniFile);
    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(this.contentLayout);
        this.jButtonOk.setText("OK");
        this.jButtonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                processButtonOk();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        this.jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                processButtonCancel();
            }
        });
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Modal, so the caller's setVisible(true) does not return until the dialog is disposed.
        this.setModal(true);
        this.jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        this.jButtonSaveShp.setText("選択...");
        this.jButtonSaveShp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
            }
        });
        this.jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ポイントのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        this.jPanelSaveShp.setLayout(this.borderLayoutSaveShp);
        this.jButtonInitSave.setText("設定を保存");
        this.jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                processButtonInitOpen();
            }
        });
        this.jPanelSaveShp.add(this.jTextFieldSaveShp, BorderLayout.CENTER);
        this.jPanelSaveShp.add(this.jButtonSaveShp, BorderLayout.EAST);
        // Seven rows, filled in add order: input panel, spacer, date panel, spacer, shapefile
        // panel, spacer, KML panel. Adding a row means changing this count.
        this.jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
        jButtonOpenEdem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DialogOpen.selectOpenEdem(false, jTextFieldOpenEdem, appMediator.getLandFrame());
            }
        });
        jButtonOpenEdem.setText("選択...");
        jTextFieldOpenEdem.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenEdem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "5mDEM、E-DEM(.edem)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelOpenEdem.setLayout(this.openEdemLayout);
        jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
        jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenEdem);

        jPanelCenter.add(jLabelSpace0);

        jPanelStringDate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "年月日 例 「2016-10-01」", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelStringDate);
        // Three columns, so the date field takes about a third of the panel width.
        jPanelStringDate.setLayout(new GridLayout(0, 3, 0, 0));
        // Starting text only; the constructor's updateIni load that follows may replace it.
        jTextFieldStringDate.setText("2016-10-01");
        jTextFieldStringDate.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldStringDate.setColumns(10);
        jPanelStringDate.add(jTextFieldStringDate);

        jPanelCenter.add(jLabelSpace1);

        jPanelCenter.add(jPanelSaveShp);
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        jPanelCenter.add(jLabelSpace2);

        jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "KML(.kml)出力フォルダ、三次メッシュ単位別、確認用", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKml);
        jPanelSaveKml.setLayout(new BorderLayout());
        jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
        // Toggling the box enables or disables the KML path field and its chooser button together.
        jCheckBoxSaveKml.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
        jButtonSaveKml.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
            }
        });
        jButtonSaveKml.setText("選択...");
        jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);


        // ヘルプ
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DialogHelp.processHelp(EDEMConvertToShp0Dialog.class.getSimpleName());
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * When load is true, it first reads the settings and then copies them into the fields. When
     * load is false, it copies the fields out and then writes them. Both directions use the same
     * key list, so a new field needs a line here with a stable key, or its value is not kept
     * between runs.
     */
    void updateIni(boolean load, File iniFile) {
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (load) {
            if (iniFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        dialogInit.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", load);

        dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", load);

        dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);

        dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", load);
        dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);

        // Saving without a file goes to DialogInit's default location, which the next default load
        // reads back.
        if (!load) {
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(),
                        this.appMediator.getLandReport());
            }

        } else {
            // After a load, the enabling follows the restored checkbox state.
            this.updateEnabled();
        }
    }

    // ######## 以上は共通のフォーマット ########

    private void updateEnabled() {
        boolean isSaveKml = jCheckBoxSaveKml.isSelected();
        jTextFieldSaveKml.setEnabled(isSaveKml);
        jButtonSaveKml.setEnabled(isSaveKml);
    }

    void reportDialog(Reportable landReport) {
        landReport.report(3, " EDEM(.edem)入力フォルダ = " + jTextFieldOpenEdem.getText());

        landReport.report(3, " 年月日 = " + jTextFieldStringDate.getText());

        landReport.report(3, " シェープファイル出力フォルダ = " + jTextFieldSaveShp.getText());

        // The KML folder is reported only when it is in use, matching process03, which ignores the
        // field otherwise.
        if (jCheckBoxSaveKml.isSelected()) {
            landReport.report(3, " KML出力フォルダ = " + jTextFieldSaveKml.getText());
        }
    }

    /**
     * The action calls this before each display so that a reused dialog does not carry an earlier
     * OK.
     */
    void initialize() {
        this.updateEnabled();
        this.isOK = false;
    }

    /**
     * ダイアログの内容を検証する。
     *
     * @return true:OK
     */
    private boolean checkValid() {
        // 必須の場合はつける
        if (!SwingUtil.checkString(this.menuName,
                "E-DEM(.edem)入力フォルダ", this.jTextFieldOpenEdem)) {
            return false;
        }
        if (!SwingUtil.checkString(this.menuName,
                "XML出力フォルダ", this.jTextFieldSaveShp)) {
            return false;
        }
        return true;
    }

    // ######## 以下は、dialogの情報を取り出す ########

    boolean isOK() {
        return isOK;
    }

    String getOpenEdem() {
        return this.jTextFieldOpenEdem.getText();
    }

    String getStringDate() {
        return this.jTextFieldStringDate.getText();
    }

    String getSaveShp() {
        return this.jTextFieldSaveShp.getText();
    }

    boolean isSaveKml() {
        return this.jCheckBoxSaveKml.isSelected();
    }

    String getSaveKml() {
        return this.jTextFieldSaveKml.getText();
    }

    // ######## 以上は共通のフォーマット ########

    /**
     * ダイアログを親フレームの中心位置に持ってくる。
     */
    void setLocationToCenter(JFrame appFrame) {
        // The dialog is centred on the parent frame, then clamped to the screen. Example: an
        // 800x600 frame at (100,50) and a 400x300 dialog give (100+200, 50+150) = (300,200). A
        // dialog larger than the screen has its negative limit raised to 0 by the max.
        Dimension dimension = this.getSize();
        Dimension appDim = appFrame.getSize();
        Dimension screenDim = this.getToolkit().getScreenSize();
        Point appLocation = appFrame.getLocation();
        appLocation.translate((appDim.width - dimension.width) / 2,
                (appDim.height - dimension.height) / 2);
        appLocation.x = Math.max(0, Math.min(appLocation.x, screenDim.width
                - this.getSize().width));
        appLocation.y = Math.max(0, Math.min(appLocation.y, screenDim.height
                - this.getSize().height));
        this.setLocation(appLocation.x, appLocation.y);
    }

    /**
     * OKボタンを押されたときの処理
     */
    private void processButtonOk() {
        // On failure the dialog stays open so the user can correct the fields.
        if (!this.checkValid()) {
            return;
        }
        // Settings are saved to the default location before disposing, so the next dialog built
        // without a file starts from these values.
        this.updateIni(false, null);

        this.isOK = true;
        this.dispose();
    }

    private void processButtonCancel() {
        this.isOK = false;
        this.dispose();
    }

    private void processButtonInitSave() {
        // A null file leaves the settings unsaved.
        File iniFile = DialogInit.getFileSave(menuName, this);
        if (iniFile != null) {
            this.updateIni(false, iniFile);
        }
    }

    private void processButtonInitOpen() {
        // A chosen file overwrites the current field values and refreshes the KML enabling; null
        // leaves the form unchanged.
        File iniFile = DialogInit.getFileOpen(menuName, this);
        if (iniFile != null) {
            this.updateIni(true, iniFile);
        }
    }
}
