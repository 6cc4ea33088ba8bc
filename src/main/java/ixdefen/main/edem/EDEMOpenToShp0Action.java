/*
 * Reads E-DEM (.edem) elevation files picked in a file dialog, turns each into shapefile data and
 * draws it through the shapefile reader. processDialog builds the chooser and its option panel,
 * may preselect dropped files, and after approval stores the folder and the panel settings.
 * process00 then walks the chooser's selected entries, recursing into folders, and sends each
 * .edem file through read, optional plane-rectangular transform, SHP creation and drawing. The
 * chooser and panel are created once in createFileChooser, so processDialog or
 * processDialogForBatch must run before process00.
 */
package ixdefen.main.edem;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.shp.SHPData;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
EDEM形式のファイルからShp形式を作る

EDEMOpenToShp0Action --- 「処理」ボタンを押すと、作成処理が始まる
EDEMOpenToShp0Panel --- ダイアログ内
*/

public class EDEMOpenToShp0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * The menu name given to the constructor picks which of 1070 to 1073 is used to load and store
   * the chooser's folder; a name outside these four uses none.
   */
  public static final String MENU_NAME_0 = "開く E-DEM(.edem)shp";//現在のメニュー名
  public static final String MENU_NAME_1 = "開く E-DEM(.edem)shp 1";//現在のメニュー名
  public static final String MENU_NAME_2 = "開く E-DEM(.edem)shp 2";//現在のメニュー名
  public static final String MENU_NAME_3 = "開く E-DEM(.edem)shp 3";//現在のメニュー名

  //標高として採用しない参照値
  private static final double ELEVATION_REF = -999.0;

  /**
   * Created on the first dialog call; process02 reads its selected files, so it must exist before
   * process00 runs.
   */
  private JFileChooser jFileChooser;
  private EDEMOpenToShp0Panel edemOpenToShp0Panel;

  //コンストラクタ
  public EDEMOpenToShp0Action(String menuName, AppMediator appMediator) {
    super(menuName, appMediator);
  }

  //ライセンスが空でないかチェック
  private void processCheckLicense() {
  }

  //ダイアログを表示して各種設定
  @Override
  public boolean processDialog() {
    //ダイアログで開くなら引数なし
    return processDialog(null);
  }

  //ダイアログを表示して各種設定
  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    //ライセンスが空でないかチェック
    processCheckLicense();
    //ファイル選択ダイアログ
    createFileChooser(null);
    // Runs on every call, even when the chooser and panel are reused, so the panel starts from its
    // current settings each time.
    edemOpenToShp0Panel.initialize();
    //ドラッグアンドドロップから開く
    if (dragAndDropInfo != null) {
      File[] dragAndDropFile = dragAndDropInfo.getSelectedFile();
      // Only the first dropped file's parent becomes the current folder; a null or empty drop
      // leaves the chooser as it was.
      if (dragAndDropFile != null && dragAndDropFile.length > 0) {
        //ダイアログのカレントディレクトリを「ドロップしたファイル」へ変更する
        jFileChooser.setCurrentDirectory(dragAndDropFile[0].getParentFile());
        //選択ファイルを「ドロップしたファイル」に変更する
        jFileChooser.setSelectedFiles(dragAndDropFile);
      }
    }
    //開く
    LandFrame landFrame = appMediator.getLandFrame();
    // Cancel, close or error all return false before any folder or setting is stored.
    int iRet = jFileChooser.showOpenDialog(landFrame);
    if (iRet != JFileChooser.APPROVE_OPTION) {
      return false;
    }
    // With multi-selection on, this single file only confirms that something was chosen and gives
    // the folder to store; process02 uses getSelectedFiles instead.
    File selectedFile = jFileChooser.getSelectedFile();
    if (selectedFile == null) {
      return false;
    }
    //各種設定を読み込む，または，各種設定を集計して設定する
    if (!edemOpenToShp0Panel.checkValid()) {
      // Invalid panel settings stop here, so neither the folder nor the settings are saved.
      return false;
    }
    //メインファイルのカレントディレクトリを、このフォルダーへ変更する
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      // Stores the folder under the same number that createFileChooser reads back for this menu
      // name.
      appMediator.setDirectory(selectedFile,
      1070, null);
    }
    else if (menuName.compareTo(MENU_NAME_1) == 0) {
      appMediator.setDirectory(selectedFile,
      1071, null);
    }
    else if (menuName.compareTo(MENU_NAME_2) == 0) {
      appMediator.setDirectory(selectedFile,
      1072, null);
    }
    else if (menuName.compareTo(MENU_NAME_3) == 0) {
      appMediator.setDirectory(selectedFile,
      1073, null);
    }
    //隠しファイルへ保存
    edemOpenToShp0Panel.updateIni(false, null);

    return true;
  }

  //ダイアログを表示しないオートモードの処理
  public void processDialogForBatch(File batchIniFile, Reportable parentLandReport) {
    //ライセンスが空でないかチェック
    processCheckLicense();
    //ファイル選択ダイアログ
    createFileChooser(batchIniFile);
    // Prepares the chooser and panel without showing a dialog; the ini file only reaches the panel
    // if this is the first creation, because createFileChooser does nothing once the chooser
    // exists.
    edemOpenToShp0Panel.initialize();
  }

  //ファイル選択ダイアログ
  private void createFileChooser(File batchIniFile) {
    // Everything below runs once per action instance; later calls, including batch calls with
    // another ini file, keep the first panel.
    if (jFileChooser == null) {
      //クラス名
      String className = Util.getClassName();

      //新しい選択ボックス
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      //複数選択可
      jFileChooser.setMultiSelectionEnabled(true);
      //ファイルとディレクトリの両方を選択可
      jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      //拡張子を選択可へ変更
      jFileChooser.setFileFilter(new EDEMFileFilter());

      //オプションパネル
      edemOpenToShp0Panel = new EDEMOpenToShp0Panel(menuName, className, batchIniFile, jFileChooser, landReport);

      //タブレットなら空白の右側にする
      if (RunEnvironment.isTablet()) {
        // On tablets the panel is wrapped in AccessoryPanelForTablet instead of being attached
        // directly.
        jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, edemOpenToShp0Panel));
      }
      else {
        //右側へパネルを追加
        jFileChooser.setAccessory(edemOpenToShp0Panel);
      }
      edemOpenToShp0Panel.setJFrame(appMediator.getLandFrame());//親フレーム
      edemOpenToShp0Panel.setJFileChooser(jFileChooser);//ファイル選択ダイアログ
      //ファイル選択ダイアログの高さを広くする
      SwingUtil.increaseFileChooserHeight(jFileChooser);

      //カレントディレクトリを更新する
      if (menuName.compareTo(MENU_NAME_0) == 0) {
        // Restores the chooser's folder from the number tied to this menu name, the same one
        // processDialog writes back.
        appMediator.updateCurrentDirectory(jFileChooser,
          1070);
      }
      else if (menuName.compareTo(MENU_NAME_1) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
          1071);
      }
      else if (menuName.compareTo(MENU_NAME_2) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
          1072);
      }
      else if (menuName.compareTo(MENU_NAME_3) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
          1073);
      }
    }
  }

  //実行
  @Override
  public boolean process00(CheckInfo iniCheckInfo, CheckInfo batchCheckInfo, Rect3d dataBox0) {
    //実行
    process01(iniCheckInfo, batchCheckInfo, dataBox0);
    // Always true; per-file failures show up only in the log and the report.
    return true;
  }

  //実行
  private void process01(CheckInfo iniCheckInfo, CheckInfo batchCheckInfo, Rect3d dataBox0) {
    //処理（複数ファイル対応）
    process02(iniCheckInfo);
  }

  //処理（複数ファイル対応）
  private void process02(CheckInfo iniCheckInfo) {
    //読み込み前のデータボックス総合
    Rect3d totalDataBox1 = appMediator.getTotalDataBox();
    //読み込めた数
    int iCount = 0;
    //選択ファイル
    File[] selectedFileArray = jFileChooser.getSelectedFiles();
    // Folders go to process03, plain files to process04, which checks the extension, and anything
    // else is logged. Once measureCanceled is set, the loop ends after the current entry.
    for (int i = 0; i < selectedFileArray.length; i++) {
      //ディレクトリ
      if (selectedFileArray[i].isDirectory()) {
        iCount += process03(selectedFileArray[i], iniCheckInfo);
      }
      //ファイル
      else if (selectedFileArray[i].isFile()) {
        if (process04(selectedFileArray[i], iniCheckInfo)) {
          iCount++;
        }
      }
      //存在しないファイル
      else {
        ErrorLog.println("EDEMOpenToShp0Action::process1 " +  "unknown file " + selectedFileArray[i].getAbsolutePath());
      }
      //測量を途中で中止したか
      if (measureCanceled) {
        break;
      }
    }
    //データボックス総合が変わったか
    if (!appMediator.update2DArea(totalDataBox1 == null)) {
      //変わっていないならここで2次元だけ再描画
      appMediator.draw2D();
    }
    // iCount counts files read across all folders; for example a folder with two good files plus
    // one selected file gives 3. With zero the level-4 report is sent instead.
    if (iCount > 0) {
      //shpファイル一覧表へファイルを追加する
      appMediator.updateShpFileTablePanel();
      //報告
      landReport.report(3, "" + iCount + "個のEDEMファイルをリードしました");
    }
    else {
      //報告
      landReport.report(4, "EDEMファイルをリードできませんでした");
    }
  }

  //ディレクトリの中のファイルを再帰的に呼び出す
  private int process03(File selectedDirectory, CheckInfo iniCheckInfo) {
    int iCount = 0;

    //ファイルリスト
    File[] fileArrayArray = selectedDirectory.listFiles();
    // listFiles gives null when the folder cannot be read, and that folder counts 0.
    if (fileArrayArray == null) {
      return 0;
    }
    int arrayNum = fileArrayArray.length;
    if (arrayNum == 0) {
      return 0;
    }
    //処理
    for (int i = 0; i < arrayNum; i++) {
      //ディレクトリ
      if (fileArrayArray[i].isDirectory()) {
        // Recursion has no depth limit; folder A holding x.edem and subfolder B holding y.edem
        // returns 1 + 1 = 2.
        iCount += process03(fileArrayArray[i], iniCheckInfo);
      }
      //ファイル
      else if (fileArrayArray[i].isFile()) {
        //拡張子が同じ
        if (Util.isSameExtension(fileArrayArray[i], "edem")) {
          // Files are filtered by extension here and checked again in process04.
          if (process04(fileArrayArray[i], iniCheckInfo)) {
            iCount++;
          }
        }
      }
      //測量を途中で中止したか
      if (measureCanceled) {
        // Cancel only ends this level's loop; each caller checks the same flag, so the whole walk
        // stops.
        break;
      }
    }

    return iCount;
  }

  //一つのファイル
  private boolean process04(File selectedFile, CheckInfo iniCheckInfo) {
    //拡張子が同じ
    if (StringUtil.isSameExtension(selectedFile.getName(), "edem")) {
      //実行
      return process05(selectedFile, iniCheckInfo);
    }
    // A selected file without the .edem extension returns false: not counted and not reported.
    return false;
  }

  //実行
  private boolean process05(File selectedFile, CheckInfo iniCheckInfo) {
    //ステータス表示
    measureString0 = "リード " + selectedFile.getAbsolutePath();
    //エデム
    EDEMData edemData = EDEMDataUtil.readEdemFile(selectedFile, landReport);
    if (edemData == null) {
      return false;
    }

    //err
    int err = 0;
    //平面直角座標系に変換
    if (edemOpenToShp0Panel.isTransformToXy()) {
      //平面直角座標系系の系番号
      int coordinateSystemNumber = edemOpenToShp0Panel.getCoordSystemNumber();
      // A failed transform logs the system number and skips the file, so it is not counted.
      if (!edemData.transformToXy(coordinateSystemNumber)) {
        ErrorLog.println("EDEMOpenToShp0Action::process05 " +
          "faile transform to " + coordinateSystemNumber);
        return false;
      }
    }
    //品質を入れる
    boolean isAddQuality = true;
    //EDEM to SHP
    SHPData edem2ShpData = EDEMDataUtil.createShpData(edemData,
      isAddQuality, landReport);
    if (edem2ShpData == null) {
      return false;
    }
    //報告を表示する
    appMediator.showReportLastRow();
    //お絵描き
    if (edem2ShpData.getRecordSize() > 0) {
      //点の四角の一辺長さ
      float pointSize = edemOpenToShp0Panel.getPointSize();
      //色
      Color color = null;
      // These are passed as null to SHPReadAction.process5.
      CheckInfo batchCheckInfo = null;
      SHPReadPanel shpReadPanel = null;

      boolean isShowBox = edemOpenToShp0Panel.isShowBox();//境界用の四角を描くか

      // Draws the created data under its own file name, using this action's menu name and the
      // panel's point size and box setting.
      SHPReadAction.process5(edem2ShpData, SHPReadAction.TOOL_MODE_CREATED, edem2ShpData.getFileName(),
	      menuName, pointSize, color, isShowBox, batchCheckInfo, shpReadPanel, appMediator, false);
      //shpファイル一覧表へファイルを追加する
      appMediator.updateShpFileTablePanel();
    }

    // True even when the SHP data has no records, so an empty file still counts as read.
    return true;
  }

}
