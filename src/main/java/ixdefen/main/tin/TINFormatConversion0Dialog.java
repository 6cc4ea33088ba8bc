/*
 * Modal Swing dialog that collects the input folder, input extension, output folder and output
 * extension for the folder conversion, and stores them through DialogInit. The constructor builds
 * the controls in jbInit and then loads the saved settings. OK validates the input folder, saves
 * the current values to the default settings, sets isOK and disposes the dialog, while Cancel
 * clears isOK. The action reads the choices through the getters after the dialog closes and reuses
 * the same instance, calling initialize before each showing to reset isOK.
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

/**
 * TINをフォーマット変換ダイアログ
 */
class TINFormatConversion0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;
  
  private String menuName;
  private String classNameAction;
  
  /** OKが押されたらtrue、キャンセルならfalse */
  private boolean isOK;
  
  /** アプリケーションメディエータ */
  private AppMediator appMediator;
  
  /**
   * The text fields hold paths exactly as typed or chosen; their existence is checked by the
   * action, not here.
   */
  private final JTextField jTextFieldOpenTin = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelSaveTin = new JPanel();
  private final JTextField jTextFieldSaveTin = new JTextField();
  private final JButton jButtonSaveTin = new JButton();
  private final JPanel jPanelOpenExtension = new JPanel();
  private final JRadioButton jRadioButtonOpenExtensionTxt = new JRadioButton(".txt");
  private final JPanel jPanelSaveExtension = new JPanel();
  private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton(".txt");
  private final JRadioButton jRadioButtonSaveExtensionObj = new JRadioButton(".obj");
  private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
  private final JRadioButton jRadioButtonOpenExtensionObj = new JRadioButton(".obj");
  private final ButtonGroup buttonGroupOpenExtension = new ButtonGroup();
  private final JRadioButton jRadioButtonSaveExtensionDxf = new JRadioButton(".dxf");
  private final JRadioButton jRadioButtonOpenExtensionDxf = new JRadioButton(".dxf");
  
  /**
   * コンストラクタ
   * @param menuName メニュー
   * @param classNameAction アクションのクラス名
   * @param iniFile iniファイル
   * @param appMediator アプリケーションメディエータ
   */
  TINFormatConversion0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
    super();
    
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    
    // An exception from jbInit is only printed; the constructor goes on and still loads the
    // settings.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // 設定読込み
    updateIni(true, iniFile);
  }
  
  /**
   * UI初期化
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Modality makes setVisible in the action block until dispose is called.
    setModal(true);
    
    // OKボタン
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOk();
      }
    });
    
    // キャンセルボタン
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processCancel();
      }
    });
    
    // 設定を保存
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });
    
    // 設定を開く
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });
    
    //========================================
    // 中央
    //========================================
    jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
    
    // 入力TINフォルダ(ラベル)
    JPanel jPanelOpenTin = new JPanel();
    // The centre grid has five rows, filled in this order: input folder, input extension, spacer,
    // output folder, output extension.
    jPanelOpenTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TINファイル（入力フォルダ）",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTin);
    jPanelOpenTin.setLayout(new BorderLayout());
    
    // 入力TINフォルダ(フォルダ選択)
    jTextFieldOpenTin.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
    JButton jButtonOpenTin = new JButton();
    jButtonOpenTin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser is given the same text field that getOpenTin reads.
        DialogOpen.selectOpenAny(false, jTextFieldOpenTin, appMediator.getLandFrame());
      }
    });
    jButtonOpenTin.setText("選択...");
    jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
    
    // 入力TINフォルダ(拡張子)
    jPanelOpenExtension.setBorder(new TitledBorder(null, "TINファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelOpenExtension);
    jPanelOpenExtension.setLayout(new GridLayout(0, 5, 0, 0));
    
    // 入力TINフォルダ(拡張子)(テキスト)
    buttonGroupOpenExtension.add(jRadioButtonOpenExtensionTxt);
    // TXT is preselected so the group starts with a choice; loading settings may change it.
    jRadioButtonOpenExtensionTxt.setSelected(true);
    jPanelOpenExtension.add(jRadioButtonOpenExtensionTxt);
    
    // 入力TINフォルダ(拡張子)(.obj)
    buttonGroupOpenExtension.add(jRadioButtonOpenExtensionObj);
    jPanelOpenExtension.add(jRadioButtonOpenExtensionObj);
    
    // 入力TINフォルダ(拡張子)(.dxf)
    buttonGroupOpenExtension.add(jRadioButtonOpenExtensionDxf);
    jPanelOpenExtension.add(jRadioButtonOpenExtensionDxf);
    
    // A blank label fills the third grid row as a spacer.
    jPanelCenter.add(jLabelSpace0);
    
    // 出力TINフォルダ(ラベル)
    jPanelSaveTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TINファイル（出力フォルダ）",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveTin);
    jPanelSaveTin.setLayout(new BorderLayout());
    
    // 出力TINフォルダ(フォルダ選択)
    jTextFieldSaveTin.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
    
    jButtonSaveTin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser is given the same text field that getSaveTin reads.
        DialogSave.selectSaveAny(false, jTextFieldSaveTin, appMediator.getLandFrame());
      }
    });
    jButtonSaveTin.setText("選択...");
    jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
    
    // 出力TINフォルダ(拡張子)
    jPanelSaveExtension.setBorder(new TitledBorder(null, "TINファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelSaveExtension);
    jPanelSaveExtension.setLayout(new GridLayout(0, 5, 0, 0));
    
    // 出力TINフォルダ(拡張子)(テキスト)
    buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
    // TXT is also the default output format until settings are loaded.
    jRadioButtonSaveExtensionTxt.setSelected(true);
    jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt);
    
    // 出力TINフォルダ(拡張子)(.obj)
    buttonGroupSaveExtension.add(jRadioButtonSaveExtensionObj);
    jPanelSaveExtension.add(jRadioButtonSaveExtensionObj);
    
    // 出力TINフォルダ(拡張子)(.dxf)
    buttonGroupSaveExtension.add(jRadioButtonSaveExtensionDxf);
    jPanelSaveExtension.add(jRadioButtonSaveExtensionDxf);
    
    //========================================
    // 南
    //========================================
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    
    //========================================
    // 全体
    //========================================
    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(jPanelCenter);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    
    // ヘルプ
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("TINFormatConversion0Dialog");
      }
    });
    
    // JPanel uses FlowLayout by default, so adding Help last places it after the other four
    // buttons.
    jPanelSouth.add(jButtonHelp);
  }
  
  /**
   * 設定の更新
   * @param isLoad 読込の場合はtrue
   * @param iniFile iniファイル
   */
  void updateIni(boolean isLoad, File iniFile) {
    // A new DialogInit is made on each call; isLoad sets the direction, from settings into
    // controls when true and from controls into settings when false.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    
    if(isLoad) {
      // With a null file the default settings are read; otherwise the given file is read and
      // problems are sent to the land report.
      if(iniFile == null) {
        dialogInit.readFile();
      }
      else {
        dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    
    // Each key matches the name of its field; renaming a key would lose any value saved under the
    // old name.
    dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isLoad);
    
    dialogInit.updateIni(jRadioButtonOpenExtensionTxt, "jRadioButtonOpenExtensionTxt", isLoad);
    dialogInit.updateIni(jRadioButtonOpenExtensionObj, "jRadioButtonOpenExtensionObj", isLoad);
    dialogInit.updateIni(jRadioButtonOpenExtensionDxf, "jRadioButtonOpenExtensionDxf", isLoad);
    
    dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isLoad);
    
    dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isLoad);
    dialogInit.updateIni(jRadioButtonSaveExtensionObj, "jRadioButtonSaveExtensionObj", isLoad);
    dialogInit.updateIni(jRadioButtonSaveExtensionDxf, "jRadioButtonSaveExtensionDxf", isLoad);
    
    // Saving writes either to the default settings or to the given file, after all eight controls
    // have been copied.
    if(!isLoad) {
      if(iniFile == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      updateEnabled();
    }
  }

  /**
   * 利用可否制御
   */
  private void updateEnabled() {
  }
  
  /**
   * 初期化
   */
  void initialize() {
    // Only the OK flag is reset; the field values are kept between showings.
    isOK = false;
  }
  
  /**
   * OKが押されたらtrue
   * @return trueならOK、falseならキャンセル
   */
  boolean isOK() {
    return isOK;
  }
  
  /**
   * @return 入力TINフォルダ
   */
  String getOpenTin() {
    // Returns the raw text, which may be empty; process02 rejects an empty value.
    return jTextFieldOpenTin.getText();
  }
  
  /**
   * @return 「入力TINファイル(.txt)」
   */
  boolean isOpenExtensionTxt() {
    // Because of the shared button group, at most one of the three input getters returns true.
    return jRadioButtonOpenExtensionTxt.isSelected();
  }

  /**
   * @return 「入力TINファイル(.obj)」
   */
  boolean isOpenExtensionObj() {
    return jRadioButtonOpenExtensionObj.isSelected();
  }

  /**
   * @return 「入力TINファイル(.dxf)」
   */
  boolean isOpenExtensionDxf() {
    return jRadioButtonOpenExtensionDxf.isSelected();
  }

  /**
   * @return 出力TINフォルダ
   */
  String getSaveTin() {
    return jTextFieldSaveTin.getText();
  }
  
  /**
   * @return 「出力TINファイル(.txt)」
   */
  boolean isSaveExtensionTxt() {
    // Because of the shared button group, at most one of the three output getters returns true.
    return jRadioButtonSaveExtensionTxt.isSelected();
  }
  
  /**
   * @return 「出力TINファイル(.obj)」
   */
  boolean isSaveExtensionObj() {
    return jRadioButtonSaveExtensionObj.isSelected();
  }

  /**
   * @return 「出力TINファイル(.dxf)」
   */
  boolean isSaveExtensionDxf() {
    return jRadioButtonSaveExtensionDxf.isSelected();
  }

  /**
   * 入力値チェック
   * @return OKならtrue
   */
  private boolean checkValid() {
    // 入力TINフォルダ
    if(! SwingUtil.checkString(menuName, "TIN(.txt)ファイル(入力フォルダ)", jTextFieldOpenTin)) {
      // Only the input folder field is validated here; an empty output folder is caught by
      // process02 when the run starts.
      return false;
    }
    
    return true;
  }
  
  /**
   * ダイアログを中心に表示する
   * @param frame フレーム
   */
  void setLocationToCenter(JFrame frame) {
    // Uses the packed size, so it must be called after pack. Example: frame at (100,50) with size
    // 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200), which is then clamped so the
    // dialog stays within the screen and never goes negative.
    Dimension dialogSize = getSize();
    Dimension frameSize = frame.getSize();
    Dimension toolSize = getToolkit().getScreenSize();
    
    Point point = frame.getLocation();
    point.translate((frameSize.width-dialogSize.width)/2, (frameSize.height-dialogSize.height)/2);
    point.x = Math.max(0,Math.min(point.x,(toolSize.width  - getSize().width)));
    point.y = Math.max(0,Math.min(point.y,(toolSize.height - getSize().height)));
    setLocation(point.x,point.y);
  }
  
  /**
   * 「OK」ボタン
   */
  private void processOk() {
    if(!checkValid()) {
      // On a validation failure the dialog stays open and isOK stays false.
      return;
    }
    
    // Settings are saved to the default location before isOK is set, so the next run starts from
    // these values.
    updateIni(false, null);

    isOK = true;
    
    // dispose closes the modal dialog, but the field values stay readable for the action's
    // getters.
    dispose();
  }
  
  /**
   * 「キャンセル」ボタン
   */
  private void processCancel() {
    // Cancel saves nothing, so the stored settings keep their earlier values.
    isOK = false;
    
    dispose();
  }
  
  /**
   * 設定ファイル保存
   */
  private void processInitSave() {
    File fileSave = DialogInit.getFileSave(menuName, this);
    // A null file means the chooser was cancelled, and nothing is written.
    if(fileSave == null) {
      return;
    }
    
    // Saves to the chosen file instead of the default settings.
    updateIni(false, fileSave);
  }
  
  /**
   * 設定ファイル読込
   */
  private void processInitOpen() {
    File fileOpen = DialogInit.getFileOpen(menuName, this);
    if(fileOpen == null) {
      return;
    }
    
    // Loads the chosen file into the controls; isOK is not touched.
    updateIni(true, fileOpen);
  }
}
