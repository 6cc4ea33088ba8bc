/*
 * Provides the file chooser accessory that collects SL2 display options: a memo, an XY-transform
 * switch with a coordinate system combo box, a pair of water-depth radio buttons with a
 * water-surface elevation field, and a bounding-box check box. updateIni moves every widget state,
 * plus chooser settings, between the widgets and a DialogInit INI file in either direction. The
 * constructor loads those states, the action saves them after the user approves, and the Save and
 * Open buttons do the same with a file the user picks. updateEnabled keeps the combo box and the
 * elevation field enabled only while the option controlling each is selected.
 */
package ixdefen.main.sl2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 【機能】ファイル選択ダイアログのアクセサリとして設定するJPanel
 */
public class SL2OpenToShp0Panel extends JPanel {
  private static final long serialVersionUID = 1L;
  
  /**
   * Holds the menu name; together with classNameAction it selects the INI settings in DialogInit
   * and titles the save and open dialogs.
   */
  private String title;                 // タイトルバー
  
  private JFileChooser jFileChooser;    // ファイル選択ダイアログ
  private String classNameAction;       // 初期設定ファイルに使用するアクション クラス名
  private Reportable reportable;        // メッセージ出力
  private JFrame jFrame;                // 確認ダイアログ表示用フレーム
  
  private final JComboBox jComboBoxCoordSystemNumber=new JComboBox();
  private final JCheckBox jCheckBoxShowBox=new JCheckBox();
  private final JPanel jPanelCenter=new JPanel();
  private final JTextField jTextFieldMemoString=new JTextField();     // 自分が判断する為のメモ
  private final JPanel jPanelNorth=new JPanel();
  private final JCheckBox jCheckBoxTransformToXy=new JCheckBox("平面直角座標系に変換して表示");
  private final JButton jButtonInitSave=new JButton();
  private final JButton jButtonInitOpen=new JButton();
  private final JPanel jPanelMemoString=new JPanel();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelWaterDepthTo = new JPanel();
  private final JRadioButton jRadioButtonWaterDepthToElevaion = new JRadioButton("水深を標高として表示");
  private final JLabel label = new JLabel("");
  private final JRadioButton jRadioButtonWaterDepthIsDepth = new JRadioButton("水面の標高値を指定");
  private final JTextField jTextFieldElevationOfWaterSurface = new JTextField();
  private final ButtonGroup buttonGroupWaterDepth=new ButtonGroup();

  /**
   * 【機能】コンストラクタ
   */
  public SL2OpenToShp0Panel(
      String menuName, String classNameAction, File file, 
      JFileChooser jFileChooser, Reportable reportable
      ) {
    // 各変数セット 
      this.title=menuName;
    this.classNameAction=classNameAction;
    this.jFileChooser=jFileChooser;
    this.reportable=reportable;
    
    // ＧＵＩ初期化
    try {
      // A failure in jbInit is printed and construction continues, so the combo box setup and
      // updateIni still run.
      jbInit();
    }
    catch (Exception e) { 
      e.printStackTrace();
    }

    // 座標番号設定
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    
    // 各入力ウィジェットの状態読み込み
    updateIni(true,file);
  }
  
  private void jbInit() throws Exception {
    // 枠線とレイアウト
    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

    //////////////////////////////////////////////////////
    final JPanel panel = new JPanel();
    
    panel.setLayout(new BorderLayout(0, 0));
    jPanelNorth.setLayout(new GridLayout(9,1,0,0));
    final JPanel panel_3 = new JPanel();
    //////////////////////////////////////////////////////

    // 設定ファイル保存
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });
    jButtonInitSave.setText("設定を保存");
    panel_3.add(jButtonInitSave);
    // 設定ファイルオープン
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    panel_3.add(jButtonInitOpen);

	final JButton button = new JButton("ヘルプ");
	panel_3.add(button);
	// ヘルプ画面を呼び出す
	button.addActionListener(new ActionListener() {
	  public void actionPerformed(final ActionEvent e) {
		DialogHelp.processHelp("SL2OpenToShp0Panel");
	  }
	});
    
    //////////////////////////////////////////////////////
    panel.add(jPanelNorth, BorderLayout.NORTH);
    panel.add(panel_3, BorderLayout.SOUTH);
    //////////////////////////////////////////////////////
    
    add(panel);
    
    // データを囲む矩形を表示する
    jCheckBoxShowBox.setText("データを囲む矩形を表示する");

    panel.add(jPanelCenter, BorderLayout.CENTER);
    
    // The eight rows match the eight components added below in order: memo, spacer, transform
    // check box, combo box, spacer, water-depth panel, spacer and box check box.
    jPanelCenter.setLayout(new GridLayout(8,1,0,0));

    // 座標系を指定して表示
    jCheckBoxTransformToXy.setSelected(true);
    jCheckBoxTransformToXy.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
    	updateEnabled();
      }
    });
    
    // メモ文字列
    jPanelCenter.add(jPanelMemoString);
    jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelMemoString.add(jTextFieldMemoString);
    jPanelCenter.add(jLabelSpace0);
    jPanelCenter.add(jCheckBoxTransformToXy);
    jPanelCenter.add(jComboBoxCoordSystemNumber);
    jPanelCenter.add(jLabelSpace1);
    
    jPanelWaterDepthTo.setBorder(new TitledBorder(null, "水深の三次元表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelWaterDepthTo);
    // Four columns put the first radio button, a blank label, the second radio button and the
    // elevation field on one row.
    jPanelWaterDepthTo.setLayout(new GridLayout(0, 4, 0, 0));
    
    // 水深を標高として表示する
    buttonGroupWaterDepth.add(jRadioButtonWaterDepthToElevaion);
    jRadioButtonWaterDepthToElevaion.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
      	updateEnabled();
      }
    });
    jRadioButtonWaterDepthToElevaion.setSelected(true);
    jPanelWaterDepthTo.add(jRadioButtonWaterDepthToElevaion);

    jPanelWaterDepthTo.add(label);
    
    // 水面の標高値を指定
    buttonGroupWaterDepth.add(jRadioButtonWaterDepthIsDepth);
    jRadioButtonWaterDepthIsDepth.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
      	updateEnabled();
      }
    });
    jPanelWaterDepthTo.add(jRadioButtonWaterDepthIsDepth);

    // The default elevation text, replaced by any stored value when the INI file is loaded.
    jTextFieldElevationOfWaterSurface.setText("0.0");
    jTextFieldElevationOfWaterSurface.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelWaterDepthTo.add(jTextFieldElevationOfWaterSurface);
    jPanelCenter.add(jLabelSpace2);
    
    jPanelCenter.add(jCheckBoxShowBox);
  }
  
  public void setJFileChooser(JFileChooser jFileChooser) {
    this.jFileChooser=jFileChooser;
  }
  
  /**
   * 【機能】確認ダイアログ表示用フレームを指定
   */
  public void setJFrame(JFrame jFrame) {
      this.jFrame=jFrame;
  }

  /**
   * 【機能】INIファイルの保存，or 読み込み
   * @param toHW true:ini to widget, false:wiget to ini
   * @param file 設定ファイル
   */
  public void updateIni(boolean toHW,File file) {
    // A fresh DialogInit keyed by title and action class name is created on each call, so each of
    // the four menus keeps separate settings.
    DialogInit dialogInit=new DialogInit(title,classNameAction);    // INIファイル
    
    // INIファイル読み込み
    if(toHW){
      // A null file means the default INI file; otherwise the user-chosen file is used, and read
      // messages go to reportable.
      if(file==null)
          dialogInit.readFile();  // NULLの場合デフォルトファイルを使用
      else
          dialogInit.readFile(file.getAbsolutePath(),reportable);
    }
    
    // ファイル選択ダイアログ設定
    dialogInit.updateIniForOpen(jFileChooser,toHW);
    
    // メモ文字列
    dialogInit.updateIni(jTextFieldMemoString,"jTextFieldMemoString",toHW);               
    
    // 座標系
    dialogInit.updateIni(jCheckBoxTransformToXy,"jCheckBoxTransformToXy",toHW);               
    dialogInit.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber",null,toHW);

    // 水面の標高値を指定
    dialogInit.updateIni(jRadioButtonWaterDepthIsDepth,"jRadioButtonWaterDepthIsDepth",toHW);
    dialogInit.updateIni(jTextFieldElevationOfWaterSurface,"jTextFieldElevationOfWaterSurface",toHW);
    
    // 水深を標高として表示する
    dialogInit.updateIni(jRadioButtonWaterDepthToElevaion,"jRadioButtonWaterDepthToElevaion",toHW);

    // 表示ボックス
    dialogInit.updateIni(jCheckBoxShowBox,"jCheckBoxShowBox",toHW);
    
    // INIファイル書き込み
    if(!toHW) {
      // With a null file the default INI file is written, which is how processDialog persists the
      // choices after each approved selection.
      if(file==null)
        dialogInit.saveFile();
      else
        dialogInit.saveFile(file.getAbsolutePath(),reportable);
    }
    else {
      // ラジオボタンの周り有効？無効？
      updateEnabled();
    }
  }
  
  /**
   * 【機能】座標系・水面標高の入力の有効無効制御
   */
  private void updateEnabled() {
      // 座標
      boolean selected=jCheckBoxTransformToXy.isSelected();
      // The combo box can be changed only while XY transformation is selected.
      jComboBoxCoordSystemNumber.setEnabled(selected);
      
      // 水面の標高
      jTextFieldElevationOfWaterSurface.setEnabled(jRadioButtonWaterDepthIsDepth.isSelected());
  }
  
  /**
   * 【機能】アクセサリ初期化で必要な処理を追加し時様に
   * 【注意】ファイル選択ダイアログ表示の直前に呼ぶ
   */
  public void initialize() { 
  }
  
  /**
   * 【機能】指定条件チェック
   */
  public boolean checkValid() {
    return true;
  }
  
  /**
   * 【機能】座標を平面直角座標に変換して表示するかしないか
   */
  public boolean  isTransformToXy() {
    return jCheckBoxTransformToXy.isSelected();
  }
  
  /**
   * 【機能】座標系番号を取得
   */
  public int getCoordSystemNumber() {
    // コンボブックス選択設定 選択番号は0:I系のように0から始まるが、座標系番号は1から始まる
    int selectIndex=jComboBoxCoordSystemNumber.getSelectedIndex();
    
    // Example: index 0 gives coordinate system 1; with no selection getSelectedIndex returns -1
    // and the result is 0.
    return (selectIndex+1);
  }

  /**
   * 【機能】水深を標高として表示
   */
  boolean isWaterDepthToElevaion() {
    return jRadioButtonWaterDepthToElevaion.isSelected();
  }
  
  /**
   * 【機能】水面の標高値を指定
   */
  boolean isWaterDepthIsDepth() {
    return jRadioButtonWaterDepthIsDepth.isSelected();
  }
  
  /**
   * 【機能】水面の標高値取得
   */
  double getElevationOfWaterSurface() {
    // Parsed from the field's current text on every call, so the value always reflects the latest
    // edit or INI load.
    return StringUtil.parseDouble(jTextFieldElevationOfWaterSurface.getText());
  }
  
  /**
   * 【機能】表示ボックス
   */
  public boolean isShowBox() {
    return jCheckBoxShowBox.isSelected();
  }
  
  /**
   * 【機能】ファイルを保存する
   */
  private void processInitSave() {

    // ファイルを保存 INIファイルを作成
    File file=DialogInit.getFileSave(title,this);
    // A null file means the user cancelled, so nothing is saved.
    if(file!=null) {
      updateIni(false,file);
    }
  }

  /**
   * 【機能】設定ファイルを開く
   */
  private void processInitOpen() {
    
    // ファイルを開く INIファイルを読み込む
    File file=DialogInit.getFileOpen(title,this);
    if(file!=null) {
      // Loading a chosen file overwrites the widgets and chooser settings, then refreshes the
      // enabled states through updateIni.
      updateIni(true,file);
    }
  }
}
