/*
 * Shows a modal Swing dialog that gathers the settings for converting a LEM input folder (.lem and
 * .csv) into .edem output: the input and output folders, optional sea-level and inland-water
 * polygon shapefiles with default elevations, an optional LAS folder, an area code, a file-name
 * date, optional laser survey start and end dates, and one of two grid pitches. The constructor
 * lays out the components with jbInit and then fills them from stored settings through updateIni,
 * which also refreshes which fields are enabled. While the dialog is open, each checkbox drives
 * updateEnabled, and the settings buttons write or read a user-chosen file through the same
 * updateIni. OK validates, saves to the default settings, sets isOK and disposes; because the
 * dialog is modal, the caller then reads isOK and the getters, while initialize resets isOK before
 * each showing.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LEMファイルからEDEM形式.edemファイルへのコンバートダイアログ。
 * */
class EDEMConvertFromLem0Dialog extends JDialog {

    /**
     * クラス識別のUID。
     * */
    private static final long serialVersionUID = 1L;

    /** メニュー名。 */
    private String menuName;
    /** アクションのクラス名、INIファイルに出力。 */
    private String classNameAction;
    /** アプリの中継役。 */
    private AppMediator appMediator;

    /** OK押下でtrue、キャンセル押下でfalseとする。 */
    private boolean isOK;

    /* ******************************************************
     * ダイアログの各コンポーネント
     * ****************************************************** */
    /** LEMファイル(.lemと.csv)入力フォルダ。 */
    private final JTextField jTextFieldOpenLem = new JTextField();
    /** 出力フォルダ。edemファイル出力先。 */
    private final JTextField jTextFieldSaveEdem = new JTextField();

    /** ボタンがあるパネル。 */
    private final JPanel jPanelSouth = new JPanel();
    /** OKボタン。 */
    private final JButton jButtonOk = new JButton();
    /** キャンセルボタン。 */
    private final JButton jButtonCancel = new JButton();

    /** 中央のパネル。 */
    private final JPanel jPanelCenter = new JPanel();
    /** コンテントペインのレイアウトマネジャ。 */
    private final BorderLayout borderLayout1 = new BorderLayout();
    /** LEMファイル入力フォルダ選択のボタン。 */
    private final JButton jButtonOpenLem = new JButton();
    /** LEMファイル入力フォルダのJTextFieldのパネル。 */
    private final JPanel jPanelOpenLem = new JPanel();
    /** {@link #jPanelOpenLem}のレイアウトマネジャ。 */
    private final BorderLayout borderLayout3 = new BorderLayout();
    /** 出力フォルダ選択のボタン。 */
    private final JButton jButtonSaveEdem = new JButton();
    /** 出力フォルダのJTextFieldのパネル。 */
    private final JPanel jPanelSaveEdem = new JPanel();
    /** BorderLayoutコントローラ。 */
    private final BorderLayout bl_jPanelSaveEdem = new BorderLayout();
    /** 設定を保存。ファイル名を決めて保存するボタン。 */
    private final JButton jButtonInitSave = new JButton();
    /** 設定を読み込み。ファイルを開いて読み込むボタン。 */
    private final JButton jButtonInitOpen = new JButton();
    /** ヘルプ。 */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /** 地区コード（メタデータＩＤ等）のパネル。 */
    private final JPanel jPanelMetaDataString = new JPanel();
    /** 地区コード（メタデータＩＤ等）のJTextField。 */
    private final JTextField jTextFieldMetaDataString = new JTextField();

    /** 空白のラベル。{@link #jPanelOpenLem}等の下。 */
    private final JLabel jLabelSpace0 = new JLabel("");
    /** 空白のラベル。{@link #jPanelOpenShpSeaLevel}等の下。 */
    private final JLabel jLabelSpace1 = new JLabel("");
    /** 空白のラベル。{@link #jPanelOpenLas}等の下、{@link #jPanelMetaDataString}の上。 */
    private final JLabel jLabelSpace3 = new JLabel("");

    /** 日付の設定用のパネル。 */
    private final JPanel jPanelDateString = new JPanel();
    /** 日付のJTextField。 */
    private final JTextField jTextFieldDateString = new JTextField();

    /** 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープのパネル。 */
    private final JPanel jPanelOpenShpInlandWaterSurface = new JPanel();
    /** 内水面のポリゴンのシェープファイル。 */
    private final JTextField jTextFieldOpenShpInlandWaterSurface = new JTextField();
    /** 内水面のポリゴンのシェープファイル選択のボタン。 */
    private final JButton jButtonOpenShpInlandWaterSurface = new JButton();
    /** 内水面のポリゴンのシェープファイルを選択したかどうか。 */
    private final JCheckBox jCheckBoxOpenShpInlandWaterSurface = new JCheckBox("");

    /** 内水面のデフォルトの標高値（メートル）シェープが二次元の場合のパネル。 */
    private final JPanel jPanelElevationInLandWaterSurface = new JPanel();
    /** 内水面のデフォルトの標高値（メートル）シェープが二次元の場合。 */
    private final JTextField jTextFieldElevationInLandWaterSurface = new JTextField();

    /** 空白のラベル。{@link #jPanelDateString}等の下、{@link #jPanelSamplingPitch}の上。 */
    private final JLabel jLabelSpace4 = new JLabel("");

    /** LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、パネル。 */
    private final JPanel jPanelOpenLas = new JPanel();
    /** LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS。 */
    private final JTextField jTextFieldOpenLas = new JTextField();
    /** LASファイル(.las)入力フォルダを選択したかどうか。 */
    private final JCheckBox jCheckBoxOpenLas = new JCheckBox("");
    /** LASファイル(.las)入力フォルダ選択のボタン。 */
    private final JButton jButtonOpenLas = new JButton();

    /** 空白のラベル。{@link #jPanelOpenShpInlandWaterSurface}等の下、{@link #jPanelOpenLas}等の上。 */
    private final JLabel jLabelSpace2 = new JLabel("");

    /** 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープのパネル。 */
    private final JPanel jPanelOpenShpSeaLevel = new JPanel();
    /** 海水面のポリゴンのシェープファイルを選択したかどうか。 */
    private final JCheckBox jCheckBoxOpenShpSeaLevel = new JCheckBox("");
    /** 海水面のポリゴンのシェープファイル。 */
    private final JTextField jTextFieldOpenShpSeaLevel = new JTextField();
    /** 海水面のポリゴンのシェープファイル選択のボタン。 */
    private final JButton jButtonOpenShpSeaLevel = new JButton();

    /** 海水面のデフォルトの標高値（メートル）シェープが二次元の場合のパネル。 */
    private final JPanel jPanelElevationInSeaLevel = new JPanel();
    /** 海水面のデフォルトの標高値（メートル）シェープが二次元の場合。 */
    private final JTextField jTextFieldElevationSeaLevel = new JTextField();

    /** 日付始端、日付終端のパネル。 */
    private final JPanel jPanelDateStartAndEnd = new JPanel();
    /** レーザ計測開始日、レーザ計測終了日　付加するかどうか。 */
    private final JCheckBox jCheckBoxDateStartAndEnd = new JCheckBox("付加する");
    /** レーザ計測開始日、始端日付。付加する場合のみ有効。 */
    private final JTextField jTextFieldDateStart = new JTextField();
    /** レーザ計測終了日、終端日付。付加する場合のみ有効。 */
    private final JTextField jTextFieldDateEnd = new JTextField();

    /** グリッドの取得間隔のパネル。 */
    private final JPanel jPanelSamplingPitch = new JPanel();
    /** グリッドの取得間隔 水平0.2秒間隔のラジオボタン。 */
    private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton("水平0.2秒間隔");
    /** グリッドの取得間隔 水平0.04秒間隔のラジオボタン。 */
    private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("水平0.04秒間隔");
    /** グリッドの取得間隔のラジオボタングループ。 */
    private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

    /****************************************************
     * コンストラクタ。
     * @param menuName メニュー名。
     * @param classNameAction アクションのクラス名、INIファイルに出力。
     * @param file ファイル。
     * @param appMediator 中継役。
     ******************************************************/
    EDEMConvertFromLem0Dialog(
            String menuName,
            String classNameAction,
            File file,
            AppMediator appMediator) {
        // ----- タイトルと実行名
        setTitle(menuName
                + " --- " + "「バッチ処理(複数メニュー指定)」対応");
        // menuName and classNameAction are kept because every updateIni call builds a fresh
        // DialogInit from them. checkValid and the settings-file choosers also pass menuName
        // along. Both must be assigned before the updateIni call at the end of the constructor.
        this.menuName = menuName;
        this.classNameAction = classNameAction;

        // appMediator is read later, not here. The chooser listeners use it for the parent frame,
        // and updateIni uses it for the report sink when given an explicit file. The constructor's
        // own updateIni call can use it, so it is set before that call.
        this.appMediator = appMediator;

        // An exception from jbInit is only printed, and construction continues. The updateIni call
        // that follows then still copies stored values into whatever components exist.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // INIファイルの更新
        updateIni(true, file);

    }

    /****************************************************
     * 初期化する。コンポーネントの設置。
     * @throws java.lang.Exception -
     ****************************************************/
    private void jbInit() throws Exception {
        // The content pane is split into a single-column grid of setting rows in the center and a
        // flow of action buttons in the south.
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        // OK goes through processButtonOk, so the dialog closes only after checkValid passes and
        // the settings have been saved.
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        // Cancel goes through processButtonCancel, which disposes without saving and leaves isOK
        // false.
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // ----- 終了処理
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Because the dialog is modal, showing it blocks the caller until dispose runs from OK,
        // Cancel or the window's close button. That is what lets the caller read isOK and the
        // getters right afterwards. Closing with the title bar button goes through
        // DISPOSE_ON_CLOSE and never touches isOK, so it keeps the false that initialize set.
        super.setModal(true);

        // -----
        jTextFieldSaveEdem.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveEdem.setText("選択...");
        jButtonSaveEdem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen output folder is written straight into jTextFieldSaveEdem, which
                // getSaveEdem later returns. The land frame from appMediator is the chooser's
                // parent.
                DialogSave.selectSaveEdem(
                        false,
                        jTextFieldSaveEdem,
                        appMediator.getLandFrame());
            }
        });
        jPanelSaveEdem.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "5mDEM、E-DEM(.edem)出力フォルダ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelSaveEdem.setLayout(bl_jPanelSaveEdem);
        jButtonInitSave.setText("設定を保存");
        // The "save settings" button lets the user write the current values to a file of their
        // choosing, separate from the default settings that OK writes.
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        // The "open settings" button reads a chosen file back into every field and then re-syncs
        // the enabled state.
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });

        // -------
        jPanelSaveEdem.add(jTextFieldSaveEdem, BorderLayout.CENTER);
        jPanelSaveEdem.add(jButtonSaveEdem, BorderLayout.EAST);
        // jPanelCenter receives exactly 16 children below, in this order: LEM row, spacer, sea
        // shapefile, sea elevation, spacer, inland shapefile, inland elevation, spacer, LAS,
        // spacer, area code, start/end dates, date, spacer, pitch, output folder. With the row
        // count fixed at 16, adding a seventeenth child makes GridLayout open a second column, so
        // this number has to change with any added or removed row.
        jPanelCenter.setLayout(new GridLayout(16, 1, 0, 0));
        jButtonOpenLem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen LEM input folder is written into jTextFieldOpenLem. getOpenLem
                // returns it, and checkValid requires it to be non-empty.
                DialogOpen.selectOpenLem(
                        false,
                        jTextFieldOpenLem,
                        appMediator.getLandFrame());
            }
        });
        jButtonOpenLem.setText("選択...");
        jTextFieldOpenLem.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLem.setBorder(
                new TitledBorder(
                        null,
                        "LEMファイル(.lemと.csv)入力フォルダ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, null));
        jPanelOpenLem.setLayout(borderLayout3);
        jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
        jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
        // The order of add calls on jPanelCenter is the on-screen order from top to bottom,
        // because the grid has a single column. The spacer labels give blank rows of the same
        // height as the setting rows.
        jPanelCenter.add(jPanelOpenLem, null);
        jPanelCenter.add(jLabelSpace0, null); // スペーサー

        //=== 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ SEA_SPOLY ===
        jPanelOpenShpSeaLevel.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenShpSeaLevel, null);

        //=== SEA_SPOLY
        jPanelOpenShpSeaLevel.setLayout(new BorderLayout());
        // Toggling the sea-level checkbox calls updateEnabled. That enables or disables this row's
        // path field and chooser button, plus the sea-level elevation field in the next row.
        jCheckBoxOpenShpSeaLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelOpenShpSeaLevel.add(jCheckBoxOpenShpSeaLevel, BorderLayout.WEST);
        jTextFieldOpenShpSeaLevel.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenShpSeaLevel.add(jTextFieldOpenShpSeaLevel, BorderLayout.CENTER);
        //-.................................................. jButtonOpenShpSeaLevel
        jButtonOpenShpSeaLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen shapefile path is written into jTextFieldOpenShpSeaLevel. The button
                // is usable only while the row's checkbox is selected, as set by updateEnabled.
                DialogOpen.selectOpenShp(
                        true,
                        jTextFieldOpenShpSeaLevel,
                        0,
                        appMediator.getLandFrame());
            }
        });
        jButtonOpenShpSeaLevel.setText("選択...");
        jPanelOpenShpSeaLevel.add(jButtonOpenShpSeaLevel, BorderLayout.EAST);

        //=========================================================
        // 海水面のデフォルトの標高値（メートル）シェープが二次元の場合。
        //=========================================================
        jPanelElevationInSeaLevel.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "海水面のデフォルトの標高値（メートル）シェープが二次元の場合",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        new Color(0, 0, 0)));
        // The elevation row sits directly under the sea-level shapefile row and is enabled or
        // disabled together with it.
        jPanelCenter.add(jPanelElevationInSeaLevel, null);

        //=== SEA_SPOLYが二次元
        jPanelElevationInSeaLevel.setLayout(new GridLayout(0, 3, 0, 0));
        // The text starts as 0.0, and the constructor's updateIni call may replace it with a
        // stored value. getElevationSeaLevel converts the text with StringUtil.parseDouble when
        // the caller asks for it, so the text is not checked while the dialog is open.
        jTextFieldElevationSeaLevel.setText("0.0");
        jTextFieldElevationSeaLevel.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldElevationSeaLevel.setColumns(10);
        jPanelElevationInSeaLevel.add(jTextFieldElevationSeaLevel, null);
        jPanelCenter.add(jLabelSpace1, null); // スペーサー

        //=== 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ INLAND_WATER_SURFACE ===
        jPanelOpenShpInlandWaterSurface.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        new Color(0, 0, 0)));
        // The inland-water row is added to the grid before its children are attached. Swing lays
        // out children whenever they are added, so this order does not matter.
        jPanelCenter.add(jPanelOpenShpInlandWaterSurface, null);

        //===.................................. INLAND_WATER_SURFACE
        jPanelOpenShpInlandWaterSurface.setLayout(new BorderLayout());
        jTextFieldOpenShpInlandWaterSurface.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenShpInlandWaterSurface.add(jTextFieldOpenShpInlandWaterSurface, BorderLayout.CENTER);
        //-.................................................. jButtonOpenShpInlandWaterSurface
        jButtonOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen inland-water shapefile path lands in
                // jTextFieldOpenShpInlandWaterSurface. It is called with the same arguments as the
                // sea-level chooser, apart from the target field.
                DialogOpen.selectOpenShp(
                        true,
                        jTextFieldOpenShpInlandWaterSurface,
                        0,
                        appMediator.getLandFrame());
            }
        });
        jButtonOpenShpInlandWaterSurface.setText("選択...");
        jPanelOpenShpInlandWaterSurface.add(jButtonOpenShpInlandWaterSurface, BorderLayout.EAST);
        // The checkbox's listener and its add call come after the field and button.
        // BorderLayout.WEST still places the checkbox to the left of the field, because position
        // depends on the constraint, not on add order.
        jCheckBoxOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelOpenShpInlandWaterSurface.add(jCheckBoxOpenShpInlandWaterSurface, BorderLayout.WEST);

        //=========================================================
        // 内水面のデフォルトの標高値（メートル）シェープが二次元の場合 jPanelElevationInLandWaterSurface
        //=========================================================
        jPanelElevationInLandWaterSurface.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "内水面のデフォルトの標高値（メートル）シェープが二次元の場合",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        new Color(0, 0, 0)));
        jPanelCenter.add(jPanelElevationInLandWaterSurface, null);

        //=== 内水面の標高 INLAND_WATER_SURFACEが二次元
        jPanelElevationInLandWaterSurface.setLayout(new GridLayout(0, 3, 0, 0));
        // As with the sea-level row, this default text is only parsed to a double in
        // getElevationInLandWaterSurface. The field is enabled only while the inland-water
        // checkbox is selected.
        jTextFieldElevationInLandWaterSurface.setText("0.0");
        jTextFieldElevationInLandWaterSurface.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldElevationInLandWaterSurface.setColumns(10);
        jPanelElevationInLandWaterSurface.add(jTextFieldElevationInLandWaterSurface, null);
        // --------
        jPanelCenter.add(jLabelSpace2, null); // スペーサー

        //=== LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用
        jPanelOpenLas.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        // The LAS row has a checkbox, a path field and a chooser button, but no elevation field.
        // Its checkbox therefore controls only the two components in this row.
        jPanelCenter.add(jPanelOpenLas, null);
        jPanelOpenLas.setLayout(new BorderLayout());
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jCheckBoxOpenLas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelOpenLas.add(jCheckBoxOpenLas, BorderLayout.WEST);

        //-.................................................. jButtonOpenLas
        jButtonOpenLas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen LAS input folder is written into jTextFieldOpenLas. getOpenLas
                // returns the text whether or not the checkbox is selected, so callers need
                // isOpenLas to know whether to use it.
                DialogOpen.selectOpenLas(
                        false,
                        jTextFieldOpenLas,
                        0,
                        appMediator.getLandFrame());
            }
        });
        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

        //  ---------------------------- 空白のラベル。{@link #jPanelOpenLas}等の下、{@link #jPanelMetaDataString}の上。
        jPanelCenter.add(jLabelSpace3, null); // スペーサー

        //====================================================== 地区コード（メタデータＩＤ等）
        jPanelMetaDataString.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "地区コード（メタデータＩＤ等）",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelMetaDataString, null);
        jPanelMetaDataString.setLayout(new GridLayout(0, 3, 0, 0));
        jTextFieldMetaDataString.setHorizontalAlignment(SwingConstants.LEFT);
        // This default text stays until a stored value or the user replaces it. getMetaDataString
        // returns it unchanged, and checkValid does not inspect it.
        jTextFieldMetaDataString.setText("123456");
        jTextFieldMetaDataString.setColumns(10);
        jPanelMetaDataString.add(jTextFieldMetaDataString, null);

        //====================================================== レーザ計測開始日始端と、終端日付
        jPanelDateStartAndEnd.setBorder(
                new TitledBorder(
                        new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
                        "レーザ計測開始日、レーザ計測終了日　yyyymmdd方式　例「20240508」 ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDateStartAndEnd, null);
        // The three-column grid puts the checkbox, the start date and the end date side by side in
        // one row.
        jPanelDateStartAndEnd.setLayout(new GridLayout(0, 3, 0, 0));
        jCheckBoxDateStartAndEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelDateStartAndEnd.add(jCheckBoxDateStartAndEnd, null);
        // Both date fields start with the same yyyymmdd text. They are enabled only while
        // jCheckBoxDateStartAndEnd is selected, and reportDialog logs them only in that case.
        jTextFieldDateStart.setText("20240508");
        jTextFieldDateStart.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldDateStart.setColumns(10);
        jPanelDateStartAndEnd.add(jTextFieldDateStart, null);

        //  ---------------------------- レーザ計測終了日、付加する場合のみ有効。
        jTextFieldDateEnd.setText("20240508");
        jTextFieldDateEnd.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldDateEnd.setColumns(10);
        jPanelDateStartAndEnd.add(jTextFieldDateEnd, null);

        //====================================================== 日付
        jPanelDateString.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "日付、例「20220531」 .edemのファイル名にセット",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDateString, null);
        jPanelDateString.setLayout(new GridLayout(0, 3, 0, 0));
        // The border text says this date goes into the .edem file name. It is returned as typed,
        // and the format is not checked.
        jTextFieldDateString.setText("20220531");
        jTextFieldDateString.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldDateString.setColumns(10);
        jPanelDateString.add(jTextFieldDateString, null);
        jPanelCenter.add(jLabelSpace4, null); // スペーサー

        //====================================================== グリッドの取得間隔
        jPanelSamplingPitch.setBorder(
                new TitledBorder(
                        null, "グリッドの取得間隔",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, null));
        jPanelCenter.add(jPanelSamplingPitch, null);
        jPanelSamplingPitch.setLayout(new GridLayout(0, 2, 0, 0));
        // Both pitch buttons join one ButtonGroup, so selecting one clears the other and at most
        // one is selected at a time. The 0.2-second button starts selected, so
        // isSamplingPitch002000 is true unless a stored value or the user changes it.
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002000);
        jRadioButtonSamplingPitch002000.setSelected(true);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch002000, null);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400, null);

        //======================================================
        jPanelCenter.add(jPanelSaveEdem, null);
        // --- ボタンのパネル
        jPanelSouth.add(jButtonOk, null);
        // JPanel's default FlowLayout lines the buttons up in add order: OK, Cancel, save
        // settings, open settings, and, added further below, Help.
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // The center grid and the south button bar are placed in the content pane's BorderLayout.
        // The grid takes whatever height the buttons leave.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // Help passes a fixed key string to DialogHelp.processHelp. Renaming the class would not
        // change which help entry is shown.
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ----- ヘルプのフレーム名をセット、ヘルプ処理
                DialogHelp.processHelp("EDEMConvertFromLem0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp, null);
    }

    /*******************************************************************
     * INIファイルの更新、読み込み、保存。
     * @param read INIファイルを読み込んでGUIを更新する場合true、GUIの内容を保存する場合false。
     * @param file 指定ファイル、もしくはnull。
     ******************************************************************/
    void updateIni(boolean read, File file) {
        // A new DialogInit is built on every call, so no settings object is kept between calls.
        // When reading, the file is loaded first — the default source when file is null, otherwise
        // the given path with errors reported to the land report — so that the per-component calls
        // below find the stored values. When writing, those calls first gather the component
        // values, and the save at the end writes them out.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (read) {
            if (file == null)
                dialogInit.readFile();
            else
                dialogInit.readFile(
                        file.getAbsolutePath(),
                        appMediator.getLandReport());
        }
        // Each call pairs a component with a key equal to its field name and moves the value in
        // the direction given by read. Files saved earlier are looked up by these keys, so
        // renaming a key string loses stored values. A new input control needs its own line here
        // to be loaded and saved.
        dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", read);//LEMファイル(.lemと.csv)入力フォルダ
        dialogInit.updateIni(jCheckBoxOpenShpSeaLevel, "jCheckBoxOpenShpSeaLevel", read);//海水面のポリゴンのシェープファイルを選択したかどうか
        dialogInit.updateIni(jTextFieldOpenShpSeaLevel, "jTextFieldOpenShpSeaLevel", read);//海水面のポリゴンのシェープファイル
        dialogInit.updateIni(jTextFieldElevationSeaLevel, "jTextFieldElevationSeaLevel", read);//海水面のデフォルトの標高値（メートル）シェープが二次元の場合
        dialogInit.updateIni(jCheckBoxOpenShpInlandWaterSurface, "jCheckBoxOpenShpInlandWaterSurface", read);//内水面のポリゴンのシェープファイルを選択したかどうか
        dialogInit.updateIni(jTextFieldOpenShpInlandWaterSurface, "jTextFieldOpenShpInlandWaterSurface", read);//内水面のポリゴンのシェープファイル
        dialogInit.updateIni(jTextFieldElevationInLandWaterSurface, "jTextFieldElevationInLandWaterSurface", read);//内水面のデフォルトの標高値（メートル）シェープが二次元の場合
        dialogInit.updateIni(jCheckBoxOpenLas, "jCheckBoxOpenLas", read);//LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用を選択したかどうか
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);//LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用
        dialogInit.updateIni(jTextFieldMetaDataString, "jTextFieldMetaDataString", read);//地区コード（メタデータＩＤ等）。
        dialogInit.updateIni(jCheckBoxDateStartAndEnd, "jCheckBoxDateStartAndEnd", read);//レーザ計測開始日、レーザ計測終了日　付加するかどうか
        dialogInit.updateIni(jTextFieldDateStart, "jTextFieldDateStart", read);//レーザ計測開始日、始端日付。付加する場合のみ有効。
        dialogInit.updateIni(jTextFieldDateEnd, "jTextFieldDateEnd", read);//レーザ計測終了日、終端日付。付加する場合のみ有効。
        dialogInit.updateIni(jTextFieldDateString, "jTextFieldDateString", read);//日付、例「20220531」 .edemのファイル名にセット
        // Both radio buttons are stored under separate keys. On reading, their ButtonGroup still
        // allows at most one of them to end up selected.
        dialogInit.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", read);//グリッドの取得間隔 水平0.2秒間隔のラジオボタン選択したかどうか
        dialogInit.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", read);//グリッドの取得間隔 水平0.04秒間隔のラジオボタン選択したかどうか
        dialogInit.updateIni(jTextFieldSaveEdem, "jTextFieldSaveEdem", read);//出力フォルダ。edemファイル出力先。
        // The save happens only after every component value has been gathered by the calls above.
        // A null file saves to the default location, otherwise to the path the user chose.
        if (!read) {
            if (file == null)
                dialogInit.saveFile();
            else
                dialogInit.saveFile(
                        file.getAbsolutePath(),
                        appMediator.getLandReport());
        } else {//true⇒ GUIを更新する 
            // After loading, updateEnabled is needed because setting a checkbox's selection from
            // code does not fire its ActionListener. Without it, the fields would keep the enabled
            // state they had before the load.
            updateEnabled();
        }
    }

    /*******************************************************************
     * コンポーネントの有効・無効を更新。
     * ****************************************************************/
    private void updateEnabled() {

        // 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
        boolean isOpenShpSeaLevel = jCheckBoxOpenShpSeaLevel.isSelected();
        // The sea-level checkbox controls three components: the shapefile path field, its chooser
        // button and the elevation field of the row below.
        jTextFieldOpenShpSeaLevel.setEnabled(isOpenShpSeaLevel);
        jButtonOpenShpSeaLevel.setEnabled(isOpenShpSeaLevel);
        // 海水面のデフォルトの標高値（メートル）シェープが二次元の場合
        jTextFieldElevationSeaLevel.setEnabled(isOpenShpSeaLevel);

        // 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
        boolean isOpenShpInlandWaterSurface = jCheckBoxOpenShpInlandWaterSurface.isSelected();
        // The inland-water checkbox controls its own path field, its chooser button and the inland
        // elevation field, in the same way as the sea-level row.
        jTextFieldOpenShpInlandWaterSurface.setEnabled(isOpenShpInlandWaterSurface);
        jButtonOpenShpInlandWaterSurface.setEnabled(isOpenShpInlandWaterSurface);
        // 内水面のデフォルトの標高値（メートル）シェープが二次元の場合
        jTextFieldElevationInLandWaterSurface.setEnabled(isOpenShpInlandWaterSurface);

        // LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用
        boolean isOpenLas = jCheckBoxOpenLas.isSelected();
        // Disabling these components does not clear their text, so the getters still return the
        // old path.
        jTextFieldOpenLas.setEnabled(isOpenLas);
        jButtonOpenLas.setEnabled(isOpenLas);

        // レーザ計測開始日、レーザ計測終了日　付加するかどうか。
        boolean isDateStartAndEnd = jCheckBoxDateStartAndEnd.isSelected();
        // Both date fields follow the single date checkbox.
        jTextFieldDateStart.setEnabled(isDateStartAndEnd);
        jTextFieldDateEnd.setEnabled(isDateStartAndEnd);
    }

    /****************************************************
     * コマンドログ出力。
     * @param report 出力先。
     ****************************************************/
    void reportDialog(Reportable report) {
        // LEMファイル入力フォルダ
        report.report(3,
                " LEMファイル(.lemと.csv)入力フォルダ = " + jTextFieldOpenLem.getText());

        //---------------------------------- 海水面の標高値 SEA_SPOLY
        if (jCheckBoxOpenShpSeaLevel.isSelected()) {
            // 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
            report.report(3,
                    " 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " +
                            jTextFieldOpenShpSeaLevel.getText());
            // 海水面のデフォルトの標高値（メートル）シェープが二次元の場合
            report.report(3,
                    " 海水面のデフォルトの標高値（メートル）シェープが二次元の場合 = " +
                            jTextFieldElevationSeaLevel.getText());
        }
        //---------------------------------- 内水面の標高値 INLAND_WATER_SURFACE
        if (jCheckBoxOpenShpInlandWaterSurface.isSelected()) {
            // 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
            report.report(3,
                    " 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " +
                            jTextFieldOpenShpInlandWaterSurface.getText());
            // 内水面のデフォルトの標高値（メートル）シェープが二次元の場合
            report.report(3,
                    " 内水面のデフォルトの標高値（メートル）シェープが二次元の場合 = " +
                            jTextFieldElevationInLandWaterSurface.getText());
        }

        // 地区コード（メタデータＩＤ等）
        report.report(3,
                " 地区コード（メタデータＩＤ等） = " + jTextFieldMetaDataString.getText());
        // 日付
        report.report(3,
                " 日付 = " + jTextFieldDateString.getText());

        // レーザ計測開始日、レーザ計測終了日　付加するかどうか
        boolean boolAdd = jCheckBoxDateStartAndEnd.isSelected();
        // The date flag is always logged, but the two dates only when it is true. The log
        // therefore shows dates only in the case where they are used.
        report.report(3,
                " レーザ計測開始日、レーザ計測終了日　付加する = " + boolAdd);
        if (boolAdd) {
            // レーザ計測開始日
            report.report(3,
                    " レーザ計測開始日 = " + jTextFieldDateStart.getText());
            // レーザ計測終了日
            report.report(3,
                    " レーザ計測終了日 = " + jTextFieldDateEnd.getText());
        }

        // グリッドの取得間隔
        report.report(3,
                " グリッドの取得間隔 水平0.2秒間隔 = " + jRadioButtonSamplingPitch002000.isSelected());
        // Both pitch flags are logged. Since the ButtonGroup allows at most one to be true, the
        // pair shows which pitch was chosen.
        report.report(3,
                " グリッドの取得間隔 水平0.04秒間隔 = " + jRadioButtonSamplingPitch000400.isSelected());

        // edem出力フォルダ
        report.report(3,
                " 5mDEM、E-DEM(.edem)出力フォルダ = " + jTextFieldSaveEdem.getText());
    }

    /** ダイアログを表示する直前の初期化。 */
    void initialize() {

        // The enabled state is re-synced with the current checkbox states before display. isOK is
        // reset so that an earlier OK cannot leak into the result of this showing.
        updateEnabled();

        isOK = false;
    }

    /** 入力チェック、正しければtrue。 */
    private boolean checkValid() {
        // Only the LEM input folder and the edem output folder are checked here, each with a label
        // naming the field. All other fields, including the elevation texts and dates, go through
        // as entered.
        if (!SwingUtil.checkString(menuName, "lem入力フォルダ", jTextFieldOpenLem)) // 必須チェック
            return false;
        if (!SwingUtil.checkString(menuName, "edem出力フォルダ", jTextFieldSaveEdem))
            return false;
        return true;
    }

    /** OK押下でtrue、キャンセル押下でfalseとする。 */
    boolean isOK() {
        // This is true only after OK passed checkValid and the settings were saved. It is false
        // after Cancel, after a title-bar close, and after initialize.
        return isOK;
    }

    /** LEMファイル(.lemと.csv)入力フォルダ。 */
    String getOpenLem() {
        return jTextFieldOpenLem.getText();
    }

    /** 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを選択したかどうか。 */
    boolean isOpenShpSeaLevel() {
        return jCheckBoxOpenShpSeaLevel.isSelected();
    }

    /** 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ。 */
    String getOpenShpSeaLevel() {
        // The path is returned even when the sea-level checkbox is off, because disabled fields
        // keep their text. Check isOpenShpSeaLevel first.
        return jTextFieldOpenShpSeaLevel.getText();
    }

    /** 海水面のデフォルトの標高値（メートル）シェープが二次元の場合。 */
    double getElevationSeaLevel() {
        // The number is parsed each time this is called, from the current text. Empty or
        // non-numeric text goes straight to StringUtil.parseDouble.
        return StringUtil.parseDouble(jTextFieldElevationSeaLevel.getText());
    }

    /** 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを選択したかどうか。 */
    boolean isOpenShpInlandWaterSurface() {
        return jCheckBoxOpenShpInlandWaterSurface.isSelected();
    }

    /** 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ。 */
    String getOpenShpInlandWaterSurface() {
        return jTextFieldOpenShpInlandWaterSurface.getText();
    }

    /** 内水面のデフォルトの標高値（メートル）シェープが二次元の場合。 */
    double getElevationInLandWaterSurface() {
        // Like getElevationSeaLevel, this parses the inland elevation text on each call, whether
        // or not the inland-water checkbox is selected.
        return StringUtil.parseDouble(jTextFieldElevationInLandWaterSurface.getText());
    }

    /** LASファイル(.las)入力フォルダを選択したかどうか。 */
    boolean isOpenLas() {
        return jCheckBoxOpenLas.isSelected();
    }

    /** LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用。 */
    String getOpenLas() {
        return jTextFieldOpenLas.getText();
    }

    /** 地区コード（メタデータＩＤ等）。 */
    String getMetaDataString() {
        return jTextFieldMetaDataString.getText();
    }

    /** 日付始端終端を付加するかどうかの確認。 */
    boolean isDateStartAndEnd() {
        return jCheckBoxDateStartAndEnd.isSelected();
    }

    /** 日付始端。 */
    String getDateStart() {
        // A null text becomes an empty string, so callers can concatenate or compare the start
        // date without a null check. The yyyymmdd format is not verified.
        String date = jTextFieldDateStart.getText();
        if (date == null)
            return "";
        return date;
    }

    /** 日付終端。 */
    String getDateEnd() {
        // The same null-to-empty rule applies to the end date. Nothing checks that the end date
        // falls on or after the start date.
        String date = jTextFieldDateEnd.getText();
        if (date == null)
            return "";
        return date;
    }

    /** 日付。 */
    String getDateString() {
        // The text is returned as typed. Per the row's border text, it goes into the .edem file
        // name.
        return jTextFieldDateString.getText();
    }

    /** グリッドの取得間隔 水平0.2秒間隔のラジオボタンを選択したかどうか。 */
    boolean isSamplingPitch002000() {
        // Because of the ButtonGroup, at most one of isSamplingPitch002000 and
        // isSamplingPitch000400 returns true.
        return jRadioButtonSamplingPitch002000.isSelected();
    }

    /** グリッドの取得間隔 水平0.04秒間隔のラジオボタンを選択したかどうか。 */
    boolean isSamplingPitch000400() {
        return jRadioButtonSamplingPitch000400.isSelected();
    }

    /** edem出力フォルダ。edemファイルの出力フォルダ。 */
    String getSaveEdem() {
        // checkValid has already required this to be non-empty when isOK is true.
        return jTextFieldSaveEdem.getText();
    }

    /****************************************************
     * 親フレームの中心に移動。
     * @param superdialog 親フレーム。
     ****************************************************/
    void setLocationToCenter(JFrame superdialog) {
        // --- ダイアログサイズ
        Dimension dialogDimension = this.getSize();
        // 親フレームサイズ
        Dimension superdialogDimension = superdialog.getSize();
        // --- スクリーンサイズ
        Dimension screenDimension = this.getToolkit().getScreenSize();
        // ----- 親フレームの中心に持ってくる
        Point parentPoint = superdialog.getLocation();
        // The parent's top-left corner is moved by half the size difference so the two centers
        // line up. For example, a parent at (100, 50) sized 800x600 with a 400x300 dialog moves by
        // (200, 150) to (300, 200). If the dialog is larger than the parent, the shift is
        // negative; a 300-wide parent at x=0 with a 400-wide dialog gives x=-50.
        parentPoint.translate((superdialogDimension.width - dialogDimension.width) / 2,
                (superdialogDimension.height - dialogDimension.height) / 2);
        // --- はみ出し補正
        parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenDimension.width - this.getSize().width));
        // Like x on the line above, y is clamped to the range 0 through screen height minus dialog
        // height, so the dialog stays on screen. In the earlier example x=-50 becomes 0. If the
        // dialog is taller than the screen, the upper bound is negative and max keeps y at 0, so
        // the top edge stays visible.
        parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenDimension.height - this.getSize().height));
        // --- ダイアログの位置設定
        this.setLocation(parentPoint.x, parentPoint.y);
    }

    // ====================================================== ボタン押下
    /** 【OK】ボタン押下。入力が正しければ設定を保存して閉じる。 */
    private void processButtonOk() {

        // Validation comes first, so bad input leaves the dialog open and the stored settings
        // untouched.
        if (!checkValid()) return;

        // Saving to the default settings (null file) means the next dialog built with a null file
        // starts from these values.
        updateIni(false, null);

        // isOK is set only after a successful save and just before dispose. A caller blocked on
        // the modal dialog therefore sees true only once everything is stored.
        isOK = true;

        dispose();
    }

    /** 【キャンセル】ボタン押下。 */
    private void processButtonCancel() {
        // Cancel does not save. Edits made in the dialog are dropped from the default settings,
        // but they stay in the components until the next read.
        isOK = false;
        dispose();
    }

    /** 【設定を保存】ボタン押下。 */
    private void processButtonInitSave() {
        // The chooser is given menuName and this dialog as its owner. A null result, meaning no
        // file was chosen, skips the save. Passing null on to updateIni would instead write the
        // default settings.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /** 【設定を開く】ボタン押下。 */
    private void processButtonInitOpen() {
        // A null result skips the load for the same reason, since updateIni with a null file would
        // read the default settings instead. A chosen file replaces every field and re-syncs the
        // enabled state.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }

}
