/*
 * Modal dialog that collects an input folder of TIN text files, a CSV file for the list of
 * information, and an optional output folder for the overlapping TIN, and keeps these choices in a
 * settings file. The constructor builds the components in jbInit and then loads saved values
 * through updateIni(true, file), which also applies the enabled state of the optional output
 * controls. OK validates the input folder, saves the values to the default settings file, sets
 * isOK and disposes the dialog. After the modal dialog closes, the caller reads isOK() and the
 * getters.
 */
package ixdefen.main.tin;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「ファイル(テキストデータ)(.txt)の情報を入力したcsvにリストアップ」のダイアログ
 */
class TINTxtListupInformation2Dialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private String              menuName;
    private String              classNameAction;
    /**
     * Set to true only in processButtonOK after validation and saving. Cancel and initialize() set
     * it back to false.
     */
    private boolean             isOK;
    private AppMediator      appMediator;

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
    private final JCheckBox jCheckBoxListupArea2D_original = new JCheckBox("三角形全体のXY平面での面積の合計");
    private final JPanel jPanelListupArea2D_overlap = new JPanel();
    private final JPanel jPanelListupArea2D_original = new JPanel();
    private final JCheckBox jCheckBoxListupArea2D_overlap = new JCheckBox("三角形が重なっている部分の面積の合計");
    private final JPanel jPanelSaveTxt0 = new JPanel();
    private final JTextField jTextFieldSaveTxt0 = new JTextField();
    private final JButton jButtonSaveTxt0 = new JButton();
    private final JCheckBox jCheckBoxSaveTxt0 = new JCheckBox("");

    /**
     * コンストラクタ : 初期設定
     *         @param menuName                メニュー名
     *         @param classNameAction      Actionのクラス名
     *         @param file                       設定ファイル(nullならデフォルトの設定ファイルを検索)
     *         @param appMediator        ApplicationMediator
     */
    TINTxtListupInformation2Dialog( String menuName,
                                                     String classNameAction,
                                                     File   file,
                                                     AppMediator appMediator )
    {
        super();
        // The title is the menu name plus a suffix noting support for batch processing with
        // several menus.
        setTitle( menuName + " --- 「バッチ処理(複数メニュー指定)」対応" );
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // If building the components throws, the stack trace is printed and construction goes on,
        // so settings are still loaded into whatever was built.
        try {
            jbInit();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Loading must follow jbInit because updateIni writes the stored values into the
        // components built there.
        updateIni( true, file );
    }

    private void jbInit() throws Exception
    {
        // Seven rows and a computed column count. Rows fill in the order of the jPanelCenter.add
        // calls below: input folder, spacer, the two area checkboxes, spacer, CSV output, TIN
        // output.
        jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Modal, so the caller's setVisible blocks until OK or Cancel calls dispose(). After that
        // the getters return the final values.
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
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
        jButtonOpenTxt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The chooser writes the chosen path straight into jTextFieldOpenTxt, which
                // getOpenTxt and checkValid read.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 2, appMediator.getLandFrame());
            }
        });
        jButtonOpenTxt.setText("選択...");
        jPanelCenter.add(jPanelOpenTxt);
        jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（.dmと.kih）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
        jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
        jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DialogHelp.processHelp( "TINTxtListupInformation2Dialog" );
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        jPanelCenter.add(jLabelSpace0);
        jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jTextFieldSaveCsv0.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
        jButtonSaveCsv0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The chosen CSV path goes into jTextFieldSaveCsv0, which is read back by
                // getSaveCsv0.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
            }
        });
        jPanelCenter.add(jPanelListupArea2D_overlap);
        jPanelListupArea2D_overlap.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxListupArea2D_original.setSelected(true);
        // Both area checkboxes start selected and disabled, so the user cannot clear them in the
        // dialog.
        jCheckBoxListupArea2D_original.setEnabled(false);
        jPanelListupArea2D_overlap.add(jCheckBoxListupArea2D_original, "name_112020459442700");
        jPanelCenter.add(jPanelListupArea2D_original);
        jPanelListupArea2D_original.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxListupArea2D_overlap.setSelected(true);
        jCheckBoxListupArea2D_overlap.setEnabled(false);
        jPanelListupArea2D_original.add(jCheckBoxListupArea2D_overlap);
        jPanelCenter.add(jLabelSpace1);
        jButtonSaveCsv0.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv0);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelSaveTxt0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "重複部分のTIN(.txt)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveTxt0);
        jPanelSaveTxt0.setLayout(new BorderLayout());
        jTextFieldSaveTxt0.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
        jButtonSaveTxt0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DialogSave.selectSaveTxt(false, jTextFieldSaveTxt0, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveTxt0.setText("選択...");
        jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
        // Toggling the checkbox enables or disables the TIN output path field and its button at
        // once.
        jCheckBoxSaveTxt0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveTxt0.add(jCheckBoxSaveTxt0, BorderLayout.WEST);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * 初期値読み込み
     *        @param inFlag  初期値読み込み(false:書き込み)
     *        @param iniFile 設定ファイル(nullならデフォルトの設定ファイルを検索)
     */
    void updateIni( boolean inFlag,
                                 File    iniFile )
    {
        // Settings are keyed by menu name and action class name, so each menu keeps its own stored
        // values.
        DialogInit dialogInit = new DialogInit( menuName, classNameAction );
        // When loading, the file is read before the components are updated, so the values come
        // from the file. When saving, the component values are collected first and written at the
        // end.
        if( inFlag ){
            if( iniFile == null ){
                dialogInit.readFile();
            }
            else{
                dialogInit.readFile( iniFile.getAbsolutePath(), appMediator.getLandReport() );
            }
        }
        //--- ファイルごとのデータ

        // DMファイル（.dmと.kih）（入力フォルダ）
        dialogInit.updateIni( jTextFieldOpenTxt, "jTextFieldOpenTxt", inFlag );

        // 三角形全体のXY平面での面積の合計
        dialogInit.updateIni( jCheckBoxListupArea2D_original, "jCheckBoxListupArea2D_original", inFlag );

        // 三角形が重なっている部分の面積の合計
        dialogInit.updateIni( jCheckBoxListupArea2D_overlap, "jCheckBoxListupArea2D_overlap", inFlag );

        // 情報の一覧のCSVファイル（出力ファイル）
        dialogInit.updateIni( jTextFieldSaveCsv0, "jTextFieldSaveCsv0", inFlag );

        // チェックボックス「重複部分のTIN(.txt)（出力フォルダ）」(false=実行しない)
        dialogInit.updateIni( jCheckBoxSaveTxt0, "jCheckBoxSaveTxt0", inFlag );

        // 重複部分のTIN(.txt)（出力フォルダ）
        dialogInit.updateIni( jTextFieldSaveTxt0, "jTextFieldSaveTxt0", inFlag );

        // Writing happens only after every component has been passed to dialogInit, so the saved
        // file holds all six values.
        if( !inFlag ){
            if( iniFile == null ){
                dialogInit.saveFile();
            }
            else{
                dialogInit.saveFile( iniFile.getAbsolutePath(), appMediator.getLandReport() );
            }
        }
        else{
            // After a load the checkbox may have changed, so the enabled state of the TIN output
            // controls is recomputed to match it.
            updateEnabled();
        }
    }

    // チェックボックスの状態に従い、パネルのEnabled
    private void updateEnabled()
    {
        boolean isClip = jCheckBoxSaveTxt0.isSelected();
        jTextFieldSaveTxt0.setEnabled(isClip);
        jButtonSaveTxt0.setEnabled(isClip);
    }

    /**
     *  初期化
     */
    void initialize()
    {
        // Call before showing the dialog again. A previous OK leaves isOK true, and without this
        // reset a later Cancel-free close would still read as OK.
        isOK = false;
    }

    /**
     *  決定ボタンを押したときにtrue
     *             @return  処理の実行(true)
     */
    boolean isOK()
    {
        return( isOK );
    }

    /**
     *  ファイルを開くフォルダ名の取得
     *             @return ファイルを開くフォルダ名
     */
    String getOpenTxt()
    {
        return( jTextFieldOpenTxt.getText() );
    }

    /**
     *  情報の一覧を出力するCSVファイル名の取得
     *             @return 情報の一覧を出力するCSVファイル
     */
    String getSaveCsv0()
    {
        return( jTextFieldSaveCsv0.getText() );
    }

    /**
     *  重複部分のTINを書き込むファイル名の取得
     *             @return 重複部分のTINを書き込むフォルダ(null=出力しない)
     */
    String getSaveTxt0()
    {
        // Returns null whenever the checkbox is cleared, even if the text field still holds a
        // path. A null result means no overlapping TIN is written.
        if( jCheckBoxSaveTxt0.isSelected() ){
            return( jTextFieldSaveTxt0.getText() );
        }
        return( null );
    }

    // チェック
    private boolean checkValid()
    {
        // ファイルを開くフォルダ名
        if( !SwingUtil.checkString( menuName, "入力フォルダ", jTextFieldOpenTxt ) )
        {
            // Only the input folder field is checked here. A false result stops processButtonOK,
            // so the dialog stays open.
            return( false );
        }
        return( true );
    }

    /**
     * Centers the dialog over the frame, then clamps it to the screen. Example: a frame at (100,
     * 50) of size 800x600 and a dialog of size 400x300 give (100+200, 50+150) = (300, 200).
     */
    void setLocationToCenter( JFrame jFrame )
    {
        Dimension dlgSize = getSize();
        Dimension frmSize = jFrame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        Point loc = jFrame.getLocation();
        loc.translate( (frmSize.width - dlgSize.width)/2,
                                (frmSize.height - dlgSize.height)/2 );
        // Keeps the dialog's right and bottom edges on screen where possible. If the dialog is
        // larger than the screen, Math.max pins it to 0.
        loc.x = Math.max( 0, Math.min( loc.x, screenSize.width - getSize().width ) );
        loc.y = Math.max( 0, Math.min( loc.y, screenSize.height - getSize().height ) );
        setLocation( loc.x, loc.y );
    }

    private void processButtonOK()
    {
        //---- チェック
        if( !checkValid() ){
            // Invalid input returns without saving settings or closing, so the user can correct
            // the field.
            return;
        }
        //---- 初期値保存
        updateIni( false, null );
        // Settings were saved to the default settings file just before this, so the next dialog
        // for this menu starts with these values.
        isOK = true;
        dispose();
    }

    private void processButtonCancel()
    {
        isOK = false;
        // Cancel closes without saving, so edits made in this session are dropped.
        dispose();
    }

    private void processButtonInitSave()
    {
        // A null result means the user cancelled the file choice, and nothing is written.
        File iniFile = DialogInit.getFileSave( menuName, this );
        if( iniFile != null ){
            updateIni( false, iniFile );
        }
    }

    private void processButtonInitOpen()
    {
        // Loading from a chosen file overwrites every component value and reapplies the enabled
        // state via updateIni.
        File iniFile = DialogInit.getFileOpen( menuName, this );
        if( iniFile != null ){
            updateIni( true, iniFile );
        }
    }
}
