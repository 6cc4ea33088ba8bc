/*
 * Lets the user pick SL2 files or folders in a multi-select file chooser whose accessory panel
 * holds display options, then reads each SL2 file into SHPData, optionally converts it to plane
 * rectangular XY, and hands non-empty results to SHPReadAction for display. processDialog or
 * processDialogForBatch must run first, because createFileChooser builds the chooser and panel
 * lazily and process00 later reads both the selection and the panel settings from them. Folders
 * are walked recursively, and the inherited measureCanceled flag is checked after each entry. The
 * number of files read successfully decides the final report message.
 */
package ixdefen.main.sl2;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.shp.SHPData;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2PointUtil;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 【機能】SL2ファイルを読み込みShpデータとして表示するアクションクラス
 */
public class SL2OpenToShp0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  
  /**
   * Each menu name maps to its own directory slot number in setDirectory and
   * updateCurrentDirectory; a menu name matching none of the four stores and restores no
   * directory.
   */
  public static final String MENU_NAME_0="開く SL2(.sl2)shp";
  public static final String MENU_NAME_1="開く SL2(.sl2)shp 1";
  public static final String MENU_NAME_2="開く SL2(.sl2)shp 2";
  public static final String MENU_NAME_3="開く SL2(.sl2)shp 3";
  
  private JFileChooser jFileChooser;    // ファイル選択ダイアログ
  private SL2OpenToShp0Panel sl2OpenToShp0Panel; // アクセサリパネル
  
  /**
   * 【機能】コンストラクタ
   */
  public SL2OpenToShp0Action(String menuName,AppMediator appMediator) {
    super(menuName,appMediator);
  }

  /**
   * 【機能】ライセンスキーチェク
   */
  private void processCheckLicense() {
  }
  
  /**
   * 【機能】メニュー選択がされたときの処理
   */
  public boolean processDialog() {
    // Passes null so that no drag-and-drop preselection is applied.
    return processDialog(null);
  }
  
  /**
   * 【機能】D&Dを想定して、SL2のファイルの読み込みボタンが選択されたとき
   */
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    // ライセンスキーチェク
    processCheckLicense();
    
    // メニューごとにファイルチューザ,アクセサリ作成
    createFileChooser(null);
    
    // アクセサリ初期化
    sl2OpenToShp0Panel.initialize();
    
    // D&Dの場合は念の為再選択
    if(dragAndDropInfo!=null) {
    	// When dropped files are present, the chooser opens in the first file's parent folder with
    	// all dropped files preselected; a null or empty array leaves the chooser as it was.
    	File[] files=dragAndDropInfo.getSelectedFile();
    	if(files!=null && files.length>0) {
     		jFileChooser.setCurrentDirectory(files[0].getParentFile());
      	jFileChooser.setSelectedFiles(files);
    	}//if
    }//if

    LandFrame landFrame=appMediator.getLandFrame();
    // ファイルチューザの表示,ファイル選択
    int response=jFileChooser.showOpenDialog(landFrame);
    // Cancelling or closing the dialog returns false, so the caller does not go on to read files.
    if(response!=JFileChooser.APPROVE_OPTION) return false;
    File file=jFileChooser.getSelectedFile();
    if(file==null) return false;
    
    // アクセサリで各種設定
    boolean valid=sl2OpenToShp0Panel.checkValid();
    if(!valid) return false;

    // ディレクトリ設定
    if(menuName.compareTo(MENU_NAME_0)==0) {
      // Stores the chosen file's folder under this menu's slot, the same slot createFileChooser
      // restores from, so each of the four menus keeps its own last folder.
      appMediator.setDirectory(file,2030,null);
    }
    else if(menuName.compareTo(MENU_NAME_1)==0) {
      appMediator.setDirectory(file,2031,null);
    }
    else if(menuName.compareTo(MENU_NAME_2)==0) {
      appMediator.setDirectory(file,2032,null);
    }
    else if(menuName.compareTo(MENU_NAME_3)==0) {
      appMediator.setDirectory(file,2033,null);
    }
    
    // 最終設定
    sl2OpenToShp0Panel.updateIni(false,null);
    
    // A true result means the selection is in place for process00 to read.
    return true;
  }
  
  /**
   * 【機能】バッチ処理用にファイルチューザ,アクセサリを作成して初期化する
   * @param file 設定ファイル
   * @param reportable メッセージ出力
   */
  public void processDialogForBatch(File file,Reportable reportable) {
    // ライセンスキーチェク
    processCheckLicense();
    
    // ファイルチューザ,アクセサリ作成
    createFileChooser(file);
    
    // アクセサリ初期化
    sl2OpenToShp0Panel.initialize();
  }

  /**
   * 【機能】メニューごとにファイルチューザ,アクセサリ作成
   */
  private void createFileChooser(File file) {
    // Built only once per action instance; later calls reuse the same chooser, panel and widget
    // state, so the file argument only matters on the first call.
    if(jFileChooser==null) {
      // メソッド名出力
      String className=Util.getClassName();
      
      // ファイルチューザ
      jFileChooser=new JFileChooser();  // ファイル選択ダイアログ
      
      // ファイルチューザのダイアログタイトルに メニュー名を表示
      jFileChooser.setDialogTitle(menuName+" --- 「開く バッチ処理(複数メニュー指定)」対応");
      jFileChooser.setMultiSelectionEnabled(true);   // 複数選択=true
      // Folders must be selectable because readSelectedFiles recurses into them.
      jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      jFileChooser.setFileFilter(new SL2FileFilter());  // SL2ファイルのみ表示するフィルタ設定
      
      // アクセサリ
      // アクセサリパネル作成
      sl2OpenToShp0Panel=new SL2OpenToShp0Panel(menuName,className,file,jFileChooser,landReport);
      // On tablets the panel is wrapped in AccessoryPanelForTablet instead of being set directly.
      if (RunEnvironment.isTablet())
          jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser,sl2OpenToShp0Panel));     // アクセサリパネル
      else
          jFileChooser.setAccessory(sl2OpenToShp0Panel);     // アクセサリパネル
      sl2OpenToShp0Panel.setJFrame(appMediator.getLandFrame());
      
      // ファイルチューザをセット
      sl2OpenToShp0Panel.setJFileChooser(jFileChooser);
      
      // ウィンドウの高さを少し大きくする
      SwingUtil.increaseFileChooserHeight(jFileChooser);
      
      // 現在おディレクトリの設定
      if(menuName.compareTo(MENU_NAME_0)==0) {
        // Restores the chooser's starting folder from the slot that processDialog writes after a
        // successful selection.
        appMediator.updateCurrentDirectory(jFileChooser,2030);
      }
      else if(menuName.compareTo(MENU_NAME_1)==0) {
        appMediator.updateCurrentDirectory(jFileChooser,2031);
      }
      else if(menuName.compareTo(MENU_NAME_2)==0) {
        appMediator.updateCurrentDirectory(jFileChooser,2032);
      }
      else if(menuName.compareTo(MENU_NAME_3)==0) {
        appMediator.updateCurrentDirectory(jFileChooser,2033);
      }
    }
  }
  
  /**
   * 【機能】処理01 メニュー選択がされたときの処理２
   * 【注意】選択された.sl2ファイルをリードしてデータ表示
   * 　　　　選択されたファイルが.sl2以外の場合はリードしない & データ表示なし
   */
  public boolean process00(CheckInfo log,CheckInfo log2,Rect3d bb2) {
	  // Returns true even when no file could be read; the outcome is reported through landReport
	  // instead.
	  openSelectedFiles(log,log2,bb2);
	  return true;
  }

  /**
   * 【機能】選択されたファイルを開いて表示する
   */
  private void openSelectedFiles(CheckInfo log,CheckInfo log2,Rect3d bb2) {
    // 選択されたファイルをリードする
    readSelectedFiles(log);
  }
  
  /**
   * 【機能】選択されたファイル、ディレクトリをリードして表示する
   */
  private void readSelectedFiles(CheckInfo log) {
    // アクセサリから各種情報取得
    boolean isWaterDepthToElevation=sl2OpenToShp0Panel.isWaterDepthToElevaion();
    boolean isWaterDepthIsDepth=sl2OpenToShp0Panel.isWaterDepthIsDepth();
    // The elevation stays 0.0 unless the water-surface option is selected; these values are only
    // logged here, and readSl2File fetches them again for each file.
    double elevationOfWaterSurface=0.0;
    if(isWaterDepthIsDepth) {
      elevationOfWaterSurface=sl2OpenToShp0Panel.getElevationOfWaterSurface();
    }

    // ログにパラメータ出力
    if(isWaterDepthToElevation) landReport.report(3,"水深を標高として表示 = true");
    if(isWaterDepthIsDepth) landReport.report(3,"水面の標高値を指定 = true 基準の標高値 = "+elevationOfWaterSurface);
    
    // メッセージダイアログ表示
    appMediator.showReportLastRow();
    
    // 全体データ範囲取得
    Rect3d totalBox=appMediator.getTotalDataBox();
    
    // 選択されたファイル数
    int targetCount=0;
    
    // 選択されたファイル、ディレクトリをループ処理
    File[] files=jFileChooser.getSelectedFiles();
    int n=files.length;
    for(int j=0;j<n;j++) {
      if(files[j].isDirectory()) {
        // ディレクトリの場合は再帰的に処理
        targetCount+=readDirectory(files[j],log);
      }
      else if(files[j].isFile()) {
        // ファイルの場合は直接処理
        if(readFileIfSl2(files[j],log)) targetCount++;
      }
      else {
        // Entries that are neither a folder nor a regular file, such as a path that no longer
        // exists, are logged and skipped.
        ErrorLog.println("SL2OpenToShp0Action::process1 unknown file "+files[j].getAbsolutePath());    
      }

      // 中止ボタンの監視
      if(measureCanceled) break;
    }
    
    // 全体データ設定 ウィンドウを表示に変更
    boolean changeActiveWindow=(totalBox==null)?true:false;
    // When update2DArea returns false, no 2D area was set, so the data is drawn explicitly.
    if(!appMediator.update2DArea(changeActiveWindow)) {
      // ２D領域設定なし→データ描画
      appMediator.draw2D();
    }
    
    // ファイルテーブルパネル更新
    if(targetCount>0) {
      // Example: one selected folder holding three readable .sl2 files and one .txt file gives
      // targetCount 3 and the report "3個のSL2ファイルをリードしました".
      appMediator.updateShpFileTablePanel();
      landReport.report(3,targetCount+"個のSL2ファイルをリードしました");
    }
    else {
      landReport.report(4,"SL2ファイルをリードできませんでした");
    }
  }
  
  /**
   * 【機能】選択されたディレクトリをリードして処理を行う
   */
  private int readDirectory(File dir,CheckInfo log) {
  	// Returns the number of SL2 files read successfully anywhere beneath dir, including its
  	// subfolders.
  	int count=0;
    // 選択されたディレクトリ直下のファイル一覧取得
    File[] files=dir.listFiles();
    // listFiles returns null when the folder cannot be listed, which is counted as zero files.
    if(files==null) return 0;
    
    // ファイル一覧の処理
    int n=files.length;
    if(n==0) return 0;

    // 選択されたディレクトリ直下のファイルをループでリードする
    for(int i=0;i<n;i++) {
      if(files[i].isDirectory()) {    // ディレクトリ？
        count+=readDirectory(files[i],log); // ディレクトリを再帰呼び出しして処理
      }
      else if(files[i].isFile()){      // ディレクトリではなくファイル?
        // Files found inside folders pass this extension check and then the one in readFileIfSl2;
        // directly selected files rely only on the second check.
        if(Util.isSameExtension(files[i],"sl2")) {
          if(readFileIfSl2(files[i],log))    // ファイルをリード処理
          	count++;
        }
      }
      
      // 中止ボタンの監視
      if(measureCanceled) break;
    }
    return count;
  }
  
  /**
   *  【機能】SL2ファイルのリードを試みる ファイル拡張子だけです判断
   */
  private boolean readFileIfSl2(File file,CheckInfo log) {
    String fileName=file.getName();
    // The decision rests on the name's extension alone, not on the file's contents.
    if(!StringUtil.isSameExtension(fileName,"sl2")) {
      return false;
    }

    return readSl2File(file,log);
  }  
  
  /**
   * 【機能】選択された SL2ファイルを１ファイルのみリードする。（処理本体）
   */
  private boolean readSl2File(File file,CheckInfo log) {
    SL2Point[] slwPoint=SL2ReadUtil.readSl2File0(file,this,landReport);
    // A null result from the reader counts as a failed read, so the file is not added to the
    // caller's count.
    if(slwPoint==null) {
      ErrorLog.println("SL2OpenToShp0Action::process05 slwPoint is null for "+file.getAbsolutePath());
      return false;
    }
    Chk.wrt("SL2OpenToShp0Action::process05 after read sl2");

    // メッセージダイアログ表示
    appMediator.showReportLastRow();

    // 水深関連設定
    boolean isWaterDepthToElevation=sl2OpenToShp0Panel.isWaterDepthToElevaion();
    boolean isWaterDepthIsDepth=sl2OpenToShp0Panel.isWaterDepthIsDepth();
    double elevationOfWaterSurface=0.0;
    if(isWaterDepthIsDepth) {
      elevationOfWaterSurface=sl2OpenToShp0Panel.getElevationOfWaterSurface();
    }

    // SHPData作成
    SHPData shpData=SL2PointUtil.createShpData(
        file,slwPoint,isWaterDepthToElevation ,isWaterDepthIsDepth,elevationOfWaterSurface,
        landReport);
    // Only a null SHPData fails here; a file that yields zero records still returns true and is
    // counted as read, even though nothing is displayed.
    if(shpData==null) return false;
    Chk.wrt("SL2OpenToShp0Action::process05 after create shpData");

    // データ種別
    int typeRecord=SHPReadAction.TOOL_MODE_CREATED;
    // 平面直角座標系に変換
    if(sl2OpenToShp0Panel.isTransformToXy()) {
      // getCoordSystemNumber is already one-based, matching coordinate system numbering.
      shpData.transformBL2XY(false,sl2OpenToShp0Panel.getCoordSystemNumber());
      Chk.wrt("SL2OpenToShp0Action::process05 after transfotm to xy");
    }
    
    // レコードがあれば表示
    int recordSize=shpData.getRecordSize();
    if(recordSize>0) {
      // Zero point size, null color, no second log and no read panel are passed to process5 as its
      // defaults.
      float pointSize=0.0F;
      Color color=null;
      CheckInfo log2=null;
      SHPReadPanel panel=null;
      boolean showBox=sl2OpenToShp0Panel.isShowBox();

      SHPReadAction.process5(
          shpData,typeRecord,shpData.getFileName(),menuName,pointSize,
          color,showBox,log2,panel,appMediator,false);
      appMediator.updateShpFileTablePanel();
      landReport.reportOpen(file,"ポイント数="+Fmt.fmt(recordSize));
    }
    
    return true;
  }
}
