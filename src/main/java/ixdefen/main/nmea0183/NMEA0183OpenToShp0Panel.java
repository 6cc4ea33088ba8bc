/*
 * Shows the option panel that sits beside the NMEA file chooser: a memo, a switch for converting
 * to plane rectangular coordinates, a coordinate system list and a show-box check box, plus save,
 * open and help buttons. The constructor lays out the controls, fills the coordinate list and then
 * loads stored settings. updateIni moves the same set of values in either direction between the
 * controls and a settings file, through DialogInit keyed by title and class name. The action reads
 * the getters after the dialog closes.
 */
package ixdefen.main.nmea0183;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * NMEA0183を開くフォーム（パネル）
 */
public class NMEA0183OpenToShp0Panel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Together with classNameAction this forms the key DialogInit uses for the settings, so a
   * different menu name keeps separate settings.
   */
  private String title;
  /**
   * Its folder state is read or written by updateIniForOpen together with the other settings.
   */
  private JFileChooser jFileChooser;
  private String classNameAction;
  private Reportable reportable;
  private JFrame jFrame;

  // メニュー項目
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private final JCheckBox jCheckBoxShowBox = new JCheckBox();

  // コンポ―ネント
  private final JPanel jPanelCenter = new JPanel();
  private final JTextField jTextFieldMemoString = new JTextField();
  private final JPanel jPanelNorth = new JPanel();
  /**
   * Selected by default in jbInit; loaded settings may override this.
   */
  private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelMemoString = new JPanel();
  private final JLabel jLabelSpace = new JLabel("");

  /**
   * コンストラクタ
   * @param title タイトル
   * @param classNameAction アクションのクラス名
   * @param iniFile パラメータファイル
   * @param jFileChooser ファイルチューザ
   * @param reportable エラーレポート
   */
  public NMEA0183OpenToShp0Panel(String title, String classNameAction, File iniFile, JFileChooser jFileChooser,
      Reportable reportable) {
    this.title          = title;
    this.classNameAction = classNameAction;
    this.jFileChooser   = jFileChooser;
    this.reportable     = reportable;

    // A layout error is only printed, and construction goes on to fill the list and load the
    // settings.
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }

    // メニュー項目を設定する
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

    // 初期化ファイルから更新する
    updateIni(true, iniFile);
  }
  //Component initialization
  private void jbInit() throws Exception {

    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    // 子パネルの配置を行う
    JPanel jPanelMain = new JPanel();
    jPanelMain.setLayout(new BorderLayout());

    jPanelNorth.setLayout(new GridLayout(9, 1, 0, 0));

    JPanel jPanelSouth = new JPanel();
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });
    jButtonInitSave.setText("設定を保存");
    jPanelSouth.add(jButtonInitSave);

    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jPanelSouth.add(jButtonInitOpen);

    // ヘルプボタン
    JButton jButtonHelp = new JButton("ヘルプ");
    jPanelSouth.add(jButtonHelp);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("NMEA0183OpenToShp0Panel");
      }
    });

    jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
    jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
    add(jPanelMain);


    jCheckBoxShowBox.setText("データを囲む矩形を表示する");
    jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
    // Five rows: memo, spacer, transform check box, coordinate list, show-box check box, in this
    // order.
    jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

    jCheckBoxTransformToXy.setSelected(true);
    // Turning the switch on or off enables or disables the coordinate list at once.
    jCheckBoxTransformToXy.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateEnabled();
        }
    });
    jPanelCenter.add(jPanelMemoString);

    // jPanelMemoString
    jPanelMemoString.setBorder(new TitledBorder(null,"メモ",TitledBorder.LEADING,TitledBorder.TOP,null,null));
    jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelMemoString.add(jTextFieldMemoString);

    jPanelCenter.add(jLabelSpace);
    jPanelCenter.add(jCheckBoxTransformToXy);
    jPanelCenter.add(jComboBoxCoordSystemNumber);
    jPanelCenter.add(jCheckBoxShowBox);
  }

  /**
   * ファイルチューザを設定する
   * @param jFileChooser ファイルチューザ
   */
  public void setJFileChooser(JFileChooser jFileChooser) {
    this.jFileChooser = jFileChooser;
  }

  /**
   * フレームを設定する
   * @param jFrame フレーム
   */
  public void setJFrame(JFrame jFrame) {
    this.jFrame = jFrame;
  }

  /**
   * 初期化処理
   * @param flgUpdateFrom true iniファイルから読み込む場合、false iniファイルへ保存する場合
   * @param file iniファイル
   */
  public void updateIni(boolean flgUpdateFrom, File file) {
    // A new DialogInit is made on every call, so no settings state is kept between calls.
    DialogInit init = new DialogInit(title, classNameAction);
    // When reading, a null file loads the default settings file; otherwise the given path is read
    // and errors go to reportable.
    if (flgUpdateFrom) {
      if (file==null)
           init.readFile();
      else init.readFile(file.getAbsolutePath(), reportable);
    }
    // The same calls serve both directions, so each key must stay the same for reading and
    // writing; a new control needs only one more line here.
    init.updateIniForOpen(jFileChooser, flgUpdateFrom);
    init.updateIni(jTextFieldMemoString,      "jTextFieldMemoString", flgUpdateFrom);

    init.updateIni(jCheckBoxTransformToXy,    "jCheckBoxTransformToXy", flgUpdateFrom);
    init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, flgUpdateFrom);
    init.updateIni(jCheckBoxShowBox,    "jCheckBoxShowBox", flgUpdateFrom);

    // The file is saved only after every control has been written into the settings.
    if (flgUpdateFrom==false) {
      if (file==null)
           init.saveFile();
      else init.saveFile(file.getAbsolutePath(), reportable);
    } else {
      // Needed after loading because changing the check box from code does not fire its action
      // listener, so the list's enabled state would not match.
      updateEnabled();
    }
  }

  /**
   * 有効無効を設定する
   */
  private void updateEnabled() {
    boolean isTransform = jCheckBoxTransformToXy.isSelected();
    jComboBoxCoordSystemNumber.setEnabled(isTransform);
  }

  /**
   * プロパティーの設定を初期化する
   */
  public void initialize() {
  }

  /**
   * パラメータをチェックする
   * @return true 正常の場合
   */
  public boolean checkValid() {
    return true;
  }

  /**
   * 平面直角座標系への変換を行うか否かを返す
   * @return true 平面直角座標系への変換を行う場合
   */
  public boolean isTransformToXy() {
    return jCheckBoxTransformToXy.isSelected();
  }

  /**
   * 「平面直角座標系の原点座標」
   * @return 座標系番号
   */
  public int getCoordSystemNumber() {
    // Index 0 gives system 1; with nothing selected, index -1 gives 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
  }

  /**
   * 囲む矩形を表示するか否かを返す
   * @return true 囲む矩形を表示する場合
   */
  public boolean isShowBox() {
    return jCheckBoxShowBox.isSelected();
  }

  // 設定保存
  private void processInitSave() {
    // A null file means the user cancelled, and nothing is written.
    File file = DialogInit.getFileSave(title, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  // 設定を開く
  private void processInitOpen() {
    File file = DialogInit.getFileOpen(title, this);
    if (file != null) {
      // Loading updates the controls and the list's enabled state at once.
      updateIni(true, file);
    }
  }

}
