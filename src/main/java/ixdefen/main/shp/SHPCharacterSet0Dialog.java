/*
 * Modal Swing dialog that collects the settings for the character-set listing: whether the input
 * is one shapefile or a folder, the input path and the output CSV path. The constructor builds the
 * widgets in jbInit and then loads saved values through updateIni. updateIni reads or writes the
 * same four widgets against an INI section named by menu name and action class, using either the
 * default file or a given file. OK checks both paths, saves the settings and sets the result flag
 * before disposing; Cancel clears it. The action reads the result and the paths through the
 * package-private getters after the modal call returns.
 */
package ixdefen.main.shp;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class SHPCharacterSet0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private String menuName;
    private String classNameAction;
    /**
     * Set to true only by processOk; initialize and processCancel clear it.
     */
    private boolean isOK;
    private AppMediator appMediator;
    /**
     * Grouping the two radio buttons makes exactly one of file or folder selectable.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
    private final JButton jButtonSaveCsv = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JTextField jTextFieldOpenShp = new JTextField();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton jButtonHelp = new JButton();
    private final JPanel panelCenter = new JPanel();

    /**
     * Empty filler that takes the third of the four grid rows, between the input and output
     * panels.
     */
    private final JLabel jLabelSpace0 = new JLabel("");

    /**
     * ダイアログを構築する。
     * @param menuName 機能名
     * @param classNameAction 機能に対応するActionクラスのパッケージ付フルネーム（設定iniの機能別のセクション名になる）
     * @param batIniFile バッチ処理用の設定iniファイル（バッチ処理でない場合null）
     * @param appMediator 本アプリ全体のファサードを果たすメディエータクラス
     */
    SHPCharacterSet0Dialog(String menuName, String classNameAction, File batIniFile, AppMediator appMediator) {
        /** タイトル */
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        // These fields must be set before jbInit and updateIni, which use them in listeners and as
        // INI section keys.
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // An exception from jbInit is only printed. Construction continues, so the settings are
        // still loaded into whatever widgets exist.
        try {
            jbInit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads from batIniFile when given, otherwise from the default settings file.
        updateIni(true, batIniFile);

    }

    /**
     * コンポーネントの属性設定を行う。
     * @throws Exception 例外発生時
     */
    private void jbInit() throws Exception {

        this.jButtonOK.setText("OK");
        this.jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Modality is what makes setVisible in the action block until OK or Cancel disposes the
        // dialog.
        this.setModal(true);

        this.jButtonInitSave.setText("設定を保存");
        this.jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        this.jButtonInitOpen.setText("設定を開く");
        this.jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        this.jPanelSouth.add(this.jButtonOK,null);
        this.jPanelSouth.add(this.jButtonCancel,null);
        this.jPanelSouth.add(this.jButtonInitSave,null);
        this.jPanelSouth.add(this.jButtonInitOpen,null);
        this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
        this.jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("SHPCharacterSet0Dialog");
            }
        });
        this.jButtonHelp.setText("ヘルプ");
        this.jPanelSouth.add(this.jButtonHelp);
        this.getContentPane().add(this.panelCenter,  BorderLayout.CENTER);
        // Four rows with the column count left to the layout. Children fill the rows in add order:
        // mode, input, spacer, output.
        this.panelCenter.setLayout(new GridLayout(4, 0, 0, 0));

        this.panelCenter.add(this.jPanelFileOrFolder);
        this.jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
        this.jRadioButtonFileOrFolderFile.setSelected(true);
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);

        final JPanel panel_shp = new JPanel();
        this.panelCenter.add(panel_shp);
        panel_shp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "シェープファイル入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel_shp.setLayout(new BorderLayout(0, 0));
        this.jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        panel_shp.add(this.jTextFieldOpenShp);

        final JButton button_vertex = new JButton();
        // The chooser receives the current radio state, so changing the mode before pressing this
        // button changes what it selects.
        button_vertex.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                /** ダイアログ用ヘルパー */
                DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
            }
        });
        button_vertex.setText("選択...");
        panel_shp.add(button_vertex, BorderLayout.EAST);

        this.panelCenter.add(this.jLabelSpace0);
        this.panelCenter.add(this.jPanelSaveCsv);
        this.jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "一覧のCSV（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelSaveCsv.setLayout(this.bl_jPanelSaveCsv);
        this.jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        this.jButtonSaveCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                /** ダイアログ用ヘルパー */
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0,
                        appMediator.getLandFrame());
            }
        });
        this.jButtonSaveCsv.setText("選択...");
        this.jPanelSaveCsv.add(this.jButtonSaveCsv, BorderLayout.EAST);
        this.jPanelSaveCsv.add(this.jTextFieldSaveCsv, BorderLayout.CENTER);
    }

    /**
     * INIデータを更新する（バッチ処理用の設定INIファイル対応）。<br>
     * INIファイルから設定を読み取る場合は、initialize();を呼び出す。
     * @param load 読込の場合、true
     * @param batIniFile バッチ処理用の設定INIファイルの場合のみファイル名指定（それ以外の場合null）
     */
    void updateIni(boolean load, File batIniFile) {
        /** 設定INIファイルを読み書きするユーティリティクラス */
        DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);

        // When loading, the file is read before the widgets are set from it. When saving, the
        // widgets are written first and the file is saved afterwards, so the order around the
        // updateIni calls matters.
        if (load) {
            if (batIniFile == null) {
                // バッチ処理でない場合
                dialogInit.readFile();
            } else {
                // バッチ処理用の場合
                dialogInit.readFile(batIniFile.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        // The same keys are used for reading and writing. Renaming one stops earlier saved values
        // from loading into that widget.
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        dialogInit.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", load);
        dialogInit.updateIni(this.jTextFieldSaveCsv, "jTextFieldSaveCsv", load);

        // A null batIniFile saves to the default file, which is what OK does; the other path
        // writes to a file the user picked.
        if (!load) {
            if (batIniFile == null) {
                // バッチ処理でない場合
                dialogInit.saveFile();
            } else {
                // バッチ処理用の場合
                dialogInit.saveFile(batIniFile.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * コンポーネントのenabledをupdateする。
     */
    private void updateEnabled() {

    }

    /**
     * ダイアログの戻り値を初期化する。
     */
    void initialize() {
        // Resets only the result flag. The radio choice and both paths keep their current values.
        this.isOK = false;
    }

    /**
     * 戻り値を返す。
     * @return true:OK
     */
    boolean isOK() {
        return this.isOK;
    }

    /**
     * 入力のファイル指定が「ファイル」の場合、true
     * @return 入力のファイル指定が「ファイル」の場合、true
     */
    boolean isFileOrFolderFile() {
        // The action uses this to choose between single-file and folder processing.
        return this.jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * 入力のシェープファイルを返す。<br>
     * ファイル指定あるいはフォルダ指定によってファイルあるいはフォルダを返す。
     * @return 入力のシェープファイル
     */
    String getOpenShp() {
        // The text is returned exactly as typed and may be empty; the action checks for that
        // itself.
        return this.jTextFieldOpenShp.getText();
    }

    /**
     * 出力一覧CSVファイルを返す。
     * @return 出力一覧CSVファイル
     */
    String getSaveCsv() {
        return this.jTextFieldSaveCsv.getText();
    }

    /**
     * 入力に基づいた有効性チェックを行う。
     * @return true ： 正常な場合 / false ： エラーの場合
     */
    private boolean checkValid() {
        // Stops at the first failing field, so the output path is not checked when the input check
        // fails.
        if (!SwingUtil.checkString(this.menuName, "入力シェープファイル", this.jTextFieldOpenShp)) {
            return false;
        }
        if (!SwingUtil.checkString(this.menuName, "出力CSV", this.jTextFieldSaveCsv)) {
            return false;
        }
        return true;
    }

    /**
     * ダイアログの表示位置を調整（ダイアログの中心が、親ウィンドウの中心にくるように）
     * @param parentFrame 親ウィンドウのフレーム
     */
    void setLocationToCenter(JFrame parentFrame) {
        // ダイアログの中心をWindowの中心に合わせるためのlocationを求める。
        Dimension dialogSize  = getSize();
        // The dialog's size must already be set, which is why the action packs it before centring.
        // For example, a 1000x800 parent at (100,50) and a 400x300 dialog give (100+300, 50+250) =
        // (400,300).
        Dimension windowSize  = parentFrame.getSize();
        Dimension screenSize  = getToolkit().getScreenSize();
        Point location = parentFrame.getLocation();
        location.translate((windowSize.width - dialogSize.width) / 2, (windowSize.height - dialogSize.height) / 2);
        //ウィンドウ外に移動できないようにする。
        location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
        location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
        setLocation(location.x, location.y);
    }

    /**
     * 「OK」ボタン押下時の処理を行う。
     */
    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Saving to the default file happens only after validation passes, so an invalid entry is
        // never stored as the next default.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * 「キャンセル」ボタン押下時の処理を行う。
     */
    private void processCancel() {
        isOK = false;
        dispose();
    }

    /**
     * 「設定を保存」ボタン押下時の処理を行う。
     */
    private void processInitSave() {
        // The settings are written only when a file was chosen. The dialog stays open and the
        // result flag is unchanged.
        File destFile = DialogInit.getFileSave(this.menuName, this);
        if (destFile != null) {
            updateIni(false, destFile);
        }
    }

    /**
     * 「設定を開く」ボタン押下時の処理を行う。
     */
    private void processInitOpen() {
        File destFile = DialogInit.getFileOpen(this.menuName, this);
        if (destFile != null) {
            // Reloads all four widgets from the chosen file, replacing whatever the user had
            // typed.
            updateIni(true, destFile);
        }
    }
}
