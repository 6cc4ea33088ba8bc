/*
 * Modal Swing dialog that collects the settings for the merge action: the input file type, the
 * input folder, the output file type and the output file path. Each control is stored under its
 * own field name in a DialogInit settings file, which is loaded on construction and on "設定を開く",
 * and written on OK and on "設定を保存". The action reads the choices back through the package-private
 * accessors once the dialog closes. Before each showing, initialize clears the isOK flag, and only
 * the OK path sets it after validation.
 */
package ixdefen.main.kml;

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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * KMLファイル→KMLファイル(1ファイルにする)
 * ダイアログ
 */
class KMLToKmlOneFile0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;

    /**
     * Components are built first and the settings are loaded after, so saved values override the
     * .kml defaults set in jbInit; an exception from jbInit is only printed and construction goes
     * on.
     */
    KMLToKmlOneFile0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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

        updateIni(true, fileIni);
    }

    private final JTextField jTextFieldOpenKml = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenKml = new JButton();
    private final JPanel jPanelOpenKml = new JPanel();
    private final BorderLayout bl_jPanelOpenKml = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelOpenKmlOrKmz = new JPanel();
    /**
     * Each radio pair shares a ButtonGroup, so only one extension per side can be selected at a
     * time.
     */
    private final JRadioButton jRadioButtonOpenKmlOrKmzKml = new JRadioButton(".kml");
    private final JRadioButton jRadioButtonOpenKmlOrKmzKmz = new JRadioButton(".kmz");
    private final ButtonGroup buttonGroupOpenKmlOrKmz = new ButtonGroup();
    private final JPanel jPanelSaveKml = new JPanel();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private final JButton jButtonSaveKml = new JButton();
    private final JPanel jPanelSaveKmlOrKmz = new JPanel();
    private final JRadioButton jRadioButtonSaveKmlOrKmzKml = new JRadioButton(".kml");
    private final JRadioButton jRadioButtonSaveKmlOrKmzKmz = new JRadioButton(".kmz");
    private final ButtonGroup buttonGroupSaveKmlOrKmz = new ButtonGroup();

    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    processButtonOk();
                }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    processButtonCancel();
                }
            }
        );
        // Closing the window disposes it without touching isOK, which initialize already set to
        // false, so closing acts like Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    processButtonInitSave();
                }
            }
        );
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    processButtonInitOpen();
                }
            }
        );


        // ------------------------------
        // Center
        // ------------------------------
        jTextFieldOpenKml.setHorizontalAlignment(JTextField.LEFT);

        // フォルダ選択ボタン
        jButtonOpenKml.setText("選択...");
        jButtonOpenKml.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// 入力フォルダ(KMLフォルダ)の選択
                	DialogOpen.selectOpenKml(jRadioButtonOpenKmlOrKmzKml.isSelected(), jTextFieldOpenKml, appMediator.getLandFrame());
                }
        });

        // 入力(KML)
        jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
        jPanelOpenKmlOrKmz.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"入力ファイルの拡張子",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenKmlOrKmz);

        jPanelOpenKmlOrKmz.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKml);
        // .kml is the default on both sides until a settings file supplies another choice.
        jRadioButtonOpenKmlOrKmzKml.setSelected(true);
        jPanelOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKml);
        buttonGroupOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKmz);
        jPanelOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKmz);

        // 入力(KML)フォルダ
        jPanelOpenKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"入力フォルダ",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
        jPanelOpenKml.setLayout(bl_jPanelOpenKml);
        jPanelOpenKml.add(jTextFieldOpenKml, BorderLayout.CENTER);
        jPanelOpenKml.add(jButtonOpenKml, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenKml);
        jPanelCenter.add(jLabelSpace0);

    	// 出力(KML,KMZ)の拡張子
    	jPanelSaveKmlOrKmz.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"出力ファイルの拡張子",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    	jPanelCenter.add(jPanelSaveKmlOrKmz);

    	jPanelSaveKmlOrKmz.setLayout(new GridLayout(0, 2, 0, 0));
    	buttonGroupSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKml);
    	jRadioButtonSaveKmlOrKmzKml.setSelected(true);
    	jPanelSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKml);
    	buttonGroupSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKmz);
    	jPanelSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKmz);

        // ボタン
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // ヘルプ
        jButtonHelp.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The help entry is looked up by the dialog's class name as a string.
                    DialogHelp.processHelp("KMLToKmlOneFile0Dialog");
                }
            }
        );
        jPanelSouth.add(jButtonHelp);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        // 出力ファイル(新規作成ファイルを指定する)
        jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"出力ファイル",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
        // This becomes the fifth grid row because it is the fifth panel added to jPanelCenter,
        // even though it is added after the south panel.
        jPanelCenter.add(jPanelSaveKml);
        jPanelSaveKml.setLayout(new BorderLayout());
        jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
        jButtonSaveKml.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// 出力(KML)ファイルの選択
                	DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
                }
        });
        jButtonSaveKml.setText("選択...");
         jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
   }

    /**
     * 設定ファイルの読み込み/書き込み
     * @param load    true :読み込み
     *                false:書き込み
     * @param fileIni 設定ファイル
     */
    void updateIni(boolean load, File fileIni) {

        // A new DialogInit is made on every call, keyed by the menu name and the action's class
        // name.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        // A null fileIni uses the store's default file, while a given file is read by its absolute
        // path and any problems are reported to the LandReport.
        if (load) {
            // 設定ファイルの読み込み
            if (fileIni == null) {
                dialogInit.readFile();
            }
            else {
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // The same key list serves both loading and saving, so a saved file reads back into the
        // same controls; a new control needs a line here to be kept.
        dialogInit.updateIni(jRadioButtonOpenKmlOrKmzKml, "jRadioButtonOpenKmlOrKmzKml", load);
        dialogInit.updateIni(jRadioButtonOpenKmlOrKmzKmz, "jRadioButtonOpenKmlOrKmzKmz", load);
        dialogInit.updateIni(jTextFieldOpenKml, "jTextFieldOpenKml", load);

        dialogInit.updateIni(jRadioButtonSaveKmlOrKmzKml, "jRadioButtonSaveKmlOrKmzKml", load);
        dialogInit.updateIni(jRadioButtonSaveKmlOrKmzKmz, "jRadioButtonSaveKmlOrKmzKmz", load);
        dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);

        // Saving runs only after every control value has been copied into the store above.
        if (load == false) {
            // 設定ファイルの保存
            if (fileIni == null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // コンポーネントの見場の更新はここが最後
        if (load) {
            updateEnabled();
        }
    }

    /**
     * コンポーネントの見場の更新
     * updateIni()からも呼ばれている
     */
    private void updateEnabled() {
    }

    /**
     * ダイアログの初期化(呼出元から呼ばれる)
     */
    void initialize() {
        // Called by the action before each showing, so an OK from an earlier run cannot carry
        // over.
        updateEnabled();

        isOK = false;
    }

    private boolean checkValid() {
        // フォルダ確認
        if (SwingUtil.checkString(menuName, "KMZファイル入力フォルダ", jTextFieldOpenKml) == false) return false;

        return true;
    }

    /**
     * Set true only in processButtonOk, and set false by initialize and by Cancel.
     */
    private boolean isOK;

    /**
     * @return ユーザーから「OK」ボタンが押されたらtrueを返す
     */
    boolean isOK() { return isOK; }

    // ------------------------------
    // アクセサ
    // ------------------------------
    /**
     * 入力のKMLの拡張子
     * @return  true:".kml"
     *         false:".kmz"
     */
    boolean isOpenKmlOrKmzKml() { return jRadioButtonOpenKmlOrKmzKml.isSelected(); }
    /**
     * With the group defaulting to .kml, this is true only when the user or a settings file chose
     * .kmz.
     */
    boolean isOpenKmlOrKmzKmz() { return jRadioButtonOpenKmlOrKmzKmz.isSelected(); }
    /**
     * Returns the raw field text, which may be empty; processOpenAndSave rejects an empty value.
     */
    String getOpenKml() { return jTextFieldOpenKml.getText(); }

    boolean isSaveKmlOrKmzKml() {return jRadioButtonSaveKmlOrKmzKml.isSelected(); }
    boolean isSaveKmlOrKmzKmz() {return jRadioButtonSaveKmlOrKmzKmz.isSelected(); }
    String getSaveKml() { return jTextFieldSaveKml.getText(); }


    /**
     * ウインドウ中央に移動
     * @param frameParent
     */
    void setLocationToCenter(JFrame frameParent) {
        // 親フレーム上に中央配置
        Dimension dimParent = frameParent.getSize();
        // For a parent at (100,50) sized 800x600 and a dialog sized 400x300, the translate adds
        // (200,150), giving (300,200).
        Dimension dimThis = getSize();
        Dimension dimToolkit = getToolkit().getScreenSize();
        Point locParent = frameParent.getLocation();
        locParent.translate((dimParent.width - dimThis.width) / 2, (dimParent.height - dimThis.height) / 2);

        // 画面外に出ないようにする
        locParent.x = Math.max(0, Math.min(locParent.x, dimToolkit.width - getSize().width));
        locParent.y = Math.max(0, Math.min(locParent.y, dimToolkit.height - getSize().height));
        setLocation(locParent.x, locParent.y);
    }

    /**
     * OKボタンを押したときの処理
     */
    private void processButtonOk() {
        // 入力チェック
        if (checkValid() == false) return;
 
        // 設定を保存
        updateIni(false, null);

        // The steps run in order: validate, save the settings to the default file, set the flag,
        // then dispose; a failed check keeps the dialog open.
        isOK = true;
        this.dispose();
    }

    /**
     * キャンセルボタンを押したときの処理
     */
    private void processButtonCancel() {
        // The flag is cleared, so the action's isOK check returns false and nothing is merged.
        isOK = false;
        this.dispose();
    }

    /**
     * 設定を保存ボタンを押したときの処理
     */
    private void processButtonInitSave() {

        // A null file means no file was chosen, and nothing is written.
        File fileIni = DialogInit.getFileSave(menuName, this);
        if (fileIni != null) {
            updateIni(false, fileIni);
        }
    }

    /**
     * 設定を開くボタンを押したときの処理
     */
    private void processButtonInitOpen() {

        File fileIni = DialogInit.getFileOpen(menuName, this);
        if (fileIni != null) {
            // Loading from the chosen file overwrites the current radio and text values.
            updateIni(true, fileIni);
        }
    }
}
