/*
 * Opens NMEA 0183 GGA files, or whole folders of them, chosen in a file dialog or dropped on the
 * window, turns each file into shape data and passes that data to the shared shape-display routine
 * in SHPReadAction. processDialog builds the chooser and its option panel on first use, shows the
 * dialog, remembers the folder and saves the panel settings. The file reading itself happens in
 * process00, which reads the selection still held by the chooser, so the chooser must exist before
 * process00 runs. Each file is read, parsed line by line into NMEA0183 objects and converted to
 * shape data. If the panel asks for it, the data is moved into the chosen plane rectangular
 * coordinate system before display.
 */
package ixdefen.main.nmea0183;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.comm.NMEA0183;
import ixdefen.file.nmea0183.NMEA0183ReadUtil;
import ixdefen.file.nmea0183.NMEAFileFilter;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * NMEA0183を開くメニューを選択したときの処理を行う
 */
public class NMEA0183OpenToShp0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /**
   * The name this action was built with is compared to these four names to pick one of four
   * numeric keys, under which the last used folder is stored and restored.
   */
  public static final String MENU_NAME_0 = "開く NMEA0183(GGA)";
  public static final String MENU_NAME_1 = "開く NMEA0183(GGA) 1";
  public static final String MENU_NAME_2 = "開く NMEA0183(GGA) 2";
  public static final String MENU_NAME_3 = "開く NMEA0183(GGA) 3";

  /**
   * Built on the first createFileChooser call and reused after that; its current selection is what
   * processSelectedFiles reads later.
   */
  private JFileChooser jFileChooser;                // ファイル選択ダイアログ
  /**
   * Built together with the chooser and shown as its accessory; readNmeaFile reads the transform,
   * coordinate system and show-box options from it.
   */
  private NMEA0183OpenToShp0Panel nmea0183OpenToShp0Panel;

  /**
   * コンストラクタ
   * @param name 名称
   * @param appMediator 親フレーム
   */
  public NMEA0183OpenToShp0Action(String name, AppMediator appMediator) {
    super(name, appMediator);
  }

  /**
   * ライセンスのチェックを行う
   */
  private void processCheckLicense() {
  }

  @Override
  public boolean processDialog() { return processDialog(null); }

  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

    processCheckLicense();
    // A null parameter file means the panel loads its settings from the default settings file, and
    // only when the chooser is being built for the first time.
    createFileChooser(null);
    nmea0183OpenToShp0Panel.initialize();

    // Dropped files are preselected, and the dialog opens in the parent folder of the first file.
    if (dragAndDropInfo!=null) {
      File[] files = dragAndDropInfo.getSelectedFile();
      if (files!=null && files.length>0) {
        jFileChooser.setCurrentDirectory(files[0].getParentFile());
        jFileChooser.setSelectedFiles(files);
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    int res = jFileChooser.showOpenDialog(landFrame);

    // Cancelling the dialog, or a dialog error, returns false without storing the folder or the
    // settings.
    if (res != JFileChooser.APPROVE_OPTION) return false;
    File file = jFileChooser.getSelectedFile();
    if (file == null) return false;

    // ダイアログ入力をチェックする
    boolean flg = nmea0183OpenToShp0Panel.checkValid();
    if (!flg) return false;

    // パラメータを設定しOK処理を行う
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      appMediator.setDirectory(file, 2060, null);
    } else if (menuName.compareTo(MENU_NAME_1) == 0) {
      appMediator.setDirectory(file, 2061, null);
    } else if (menuName.compareTo(MENU_NAME_2) == 0) {
      appMediator.setDirectory(file, 2062, null);
    } else if (menuName.compareTo(MENU_NAME_3) == 0) {
      appMediator.setDirectory(file, 2063, null);
    }

    // false means write: the current panel state is saved to the default settings file, so the
    // next dialog opens with the same options.
    nmea0183OpenToShp0Panel.updateIni(false, null);

    // Returning true only accepts the selection; no file has been read at this point.
    return true;
  }

  /**
   * バッチ処理
   * @param iniFile パラメータファイル
   * @param reportable エラーレポート
   */
  public void processDialogForBatch(File iniFile, Reportable reportable) {

    processCheckLicense();
    // Because the chooser is built only once, this parameter file is used only if no dialog has
    // built the chooser yet.
    createFileChooser(iniFile);
    nmea0183OpenToShp0Panel.initialize();
  }

  /**
   * ファイルチューザを作成する
   * @param iniFile パラメータファイル
   */
  private void createFileChooser(File iniFile) {
    if (jFileChooser == null) {

      String className = Util.getClassName();
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      jFileChooser.setMultiSelectionEnabled(true); // 複数選択可
      // Folders can be selected as well as files, so processSelectedFiles can hand them to
      // processDirectory.
      jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      jFileChooser.setFileFilter(new NMEAFileFilter());

      nmea0183OpenToShp0Panel = new NMEA0183OpenToShp0Panel(menuName, className, iniFile, jFileChooser, landReport);
      // On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being attached
      // directly.
      if (RunEnvironment.isTablet()) {
        jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser,nmea0183OpenToShp0Panel));
      } else {
        jFileChooser.setAccessory(nmea0183OpenToShp0Panel);
      }

      nmea0183OpenToShp0Panel.setJFrame(appMediator.getLandFrame());
      nmea0183OpenToShp0Panel.setJFileChooser(jFileChooser);

      // ファイルチューザを高さを大きくする
      SwingUtil.increaseFileChooserHeight(jFileChooser);

      // デフォルトディレクトリの設定
      if (menuName.compareTo(MENU_NAME_0) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser, 2060);
      } else if (menuName.compareTo(MENU_NAME_1) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser, 2061);
      } else if (menuName.compareTo(MENU_NAME_2) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser, 2062);
      } else if (menuName.compareTo(MENU_NAME_3) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser, 2063);
      }
    }
  }

  /**
   * 処理0
   * @param checkInfo チェックデータ
   * @param otherCheckInfo 他のチェックデータ
   * @param rect3dInView 表示矩形
   * @return 常にtrue
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rect3dInView) {
    processSelected(checkInfo, otherCheckInfo, rect3dInView);
    return true; // continue
  }

  /**
   * 選択されたオブジェクトにチェックを実施する
   * @param checkInfo チェックデータ
   * @param otherCheckInfo 他のチェックデータ
   * @param rect3dInView 表示矩形
   */
  private void processSelected(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rect3dInView) {

    processSelectedFiles(checkInfo);
  }

  /**
   * 選択されたファイルにチェックを実施する
   * @param checkInfo チェックデータ
   */
  private void processSelectedFiles(CheckInfo checkInfo) {

    // Taken before anything is read; whether it is null is passed to update2DArea.
    Rect3d rect3dInViewSave = appMediator.getTotalDataBox(); // 表示矩形

    int cnt = 0;

    // 選択されたファイルを処理する
    File[] files = jFileChooser.getSelectedFiles(); // 選択されたファイル配列
    // Entries are handled in selection order; the counter counts files that produced shape data,
    // including files with zero records.
    for (int ii=0; ii<files.length; ii++) {

      if (files[ii].isDirectory()) {
        cnt += processDirectory(files[ii], checkInfo); // ディレクトリ以下のファイルを処理する
      } else if (files[ii].isFile()) {
        // A plain file is counted only if its name ends in nmea and readNmeaFile returns true.
        if (processNmeaFile(files[ii], checkInfo)) cnt++;
      } else {
        ErrorLog.println("NMEA0183OpenToShp0Action::process1 unknown file " + files[ii].getAbsolutePath());
      }

      // Cancellation is checked after each entry, so the rest is skipped but files already loaded
      // stay loaded.
      if (measureCanceled) break;
    }

    // 画面の範囲を更新する
    boolean flg = appMediator.update2DArea(rect3dInViewSave == null);
    // If update2DArea reports that it did not redraw, an explicit redraw is done.
    if (!flg) appMediator.draw2D(); // 描画が行われていないので描画する

    // ログ出力を行う
    if (cnt > 0) {
      // shpファイルテーブルパネルの表示を更新する
      appMediator.updateShpFileTablePanel();

      // For example, 3 files read gives the message "3個のNMEAファイルをリードしました" at level 3; no files
      // gives the level 4 message.
      landReport.report(3, Integer.toString(cnt) + "個のNMEAファイルをリードしました");
    } else {
      landReport.report(4, "NMEAファイルをリードできませんでした");
    }
  }

  /**
   * ディレクトリ以下のファイルを処理する
   * @param dir ディレクトリ
   * @param checkInfo チェックデータ
   * @return 処理されたファイルの数
   */
  private int processDirectory(File dir, CheckInfo checkInfo) {
    int cnt = 0;

    File[] files = dir.listFiles();   // ディレクトリ以下のファイル配列
    // listFiles returns null if the path is not a readable folder.
    if (files == null) return 0;
    int length = files.length;
    if (length == 0) return 0;

    // ディレクトリ以下のファイルを処理する
    for (int ii=0; ii<length; ii++) {

      if (files[ii].isDirectory()) {
        cnt += processDirectory(files[ii], checkInfo);
      } else if (files[ii].isFile()) {
        // Subfolders are searched at every depth, and only files with the nmea extension are read.
        if (Util.isSameExtension(files[ii], "nmea") && processNmeaFile(files[ii], checkInfo)) cnt++;
      }

      if (measureCanceled) break;
    }
    return cnt;
  }

  /**
   * ファイルを処理する
   * @param file ファイル
   * @param checkInfo チェックデータ
   * @return true NMEAデータを処理した場合
   */
  private boolean processNmeaFile(File file, CheckInfo checkInfo) {

    // ファイル名のチェックを行う
    if (!StringUtil.isSameExtension(file.getName(), "nmea")) return false;

    // Names without the nmea extension return false before any reading, so such files are skipped
    // without a message.
    return readNmeaFile(file, checkInfo);
  }

  /**
   * NMEA0183ファイルをリードする
   * @param file ファイル
   * @param checkInfo チェックデータ
   * @return true SHPデータを作成できた場合
   */
  private boolean readNmeaFile(File file, CheckInfo checkInfo) {

    // Progress text held in a field of the parent class, updated for each file.
    measureString0 = "リード " + file.getAbsolutePath();

    // NMEAファイルをリードする
    String[] nmeaArray = NMEA0183ReadUtil.readNmea0183GgaFile(file, this, landReport);
    // A null result means the file gave no lines, and the file is not counted.
    if (nmeaArray == null) return false;

    // 変換する
    NMEA0183[] nmea0183Array = new NMEA0183[nmeaArray.length];
    for (int ii=0; ii<nmeaArray.length; ii++) {
      // Each line is parsed into its own object, so the array has the same length and order as the
      // lines read.
      nmea0183Array[ii] = new NMEA0183(0, null);
      nmea0183Array[ii].processString(nmeaArray[ii]);
    }

    // SHPファイルデータを直接的に作成する
    SHPData shpData = NMEA0183ReadUtil.createShpData(file, nmea0183Array, landReport);
    if (shpData == null) return false;


    // 「平面直角座標系の原点座標」
    int coordSystemNumber = 0;
    // The system number is the combo index plus one, so the first entry gives 1.
    if (nmea0183OpenToShp0Panel.isTransformToXy()) {
      coordSystemNumber = nmea0183OpenToShp0Panel.getCoordSystemNumber();
      shpData.transformBL2XY(false, coordSystemNumber);
    }

    Chk.wrt("NMEA0183OpenToShp0Action::process05 pass");

    int recordCnt = shpData.getRecordSize();
    // Shape data with zero records is not displayed or reported, but the method still returns
    // true, so the file is counted.
    if (recordCnt > 0) {
      Color color      = null;
      CheckInfo otherCheckInfo = null;
      SHPReadPanel shpReadPanelOfParent = null;
      boolean isShowBox = nmea0183OpenToShp0Panel.isShowBox();
      // Hands the data to the shared display routine in created mode, labelled with the file name
      // held in the shape data.
      SHPReadAction.process5(
          shpData,
          SHPReadAction.TOOL_MODE_CREATED,
          shpData.getFileName(),
          menuName,
          0.0f,
          color,
          isShowBox,
          otherCheckInfo,
          shpReadPanelOfParent,
          appMediator,
          false);

      // shpファイルテーブルパネルの表示を更新する
      appMediator.updateShpFileTablePanel();

      // For example, 120 parsed points give the text "GGDのポイント数=" followed by 120 formatted by
      // Fmt.
      landReport.reportOpen(file, "GGDのポイント数=" + Fmt.fmt(recordCnt));
    }

    return true;
  }

}
