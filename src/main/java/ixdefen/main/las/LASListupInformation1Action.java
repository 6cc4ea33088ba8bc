/*
 * Walks a chosen folder tree for .las files and writes one CSV row per file that summarizes its
 * point attributes. Either dialog method must run first, because the processing path reads the
 * folder and CSV paths from the dialog they create. process00 leads to process03, which walks the
 * tree twice with process04: the first pass only counts files, and the second reads each file
 * through process05. process05 fills a DataSet with the item methods and adds it to a list, which
 * processSaveCsv then writes. The file count, progress counters and cancel flag are fields shared
 * by these steps, and a run that hits an out-of-memory error still saves the rows gathered so far.
 */
package ixdefen.main.las;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASの情報を調べる(Point)
 */
public class LASListupInformation1Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;

  /**
   * Passed both to the superclass constructor and as the dialog title.
   */
  private static final String MENU_NAME = "LASの情報を調べる(Point)";
  /**
   * Joins a minimum and a maximum into one cell, e.g. 5 and 120 become "5~120".
   */
  private static final String SEPARATOR_TILDE = "~";
  /**
   * Joins distinct values into one cell, e.g. "1&2&3". Using this instead of a comma keeps the
   * list inside one CSV column.
   */
  private static final String SEPARATOR_AMPERSAND = "&";

  /**
   * Number of .las files found by the count-only pass. It is zeroed before counting and again in
   * process01's finally, so the next run starts from zero even after an error.
   */
  private int countLasFile;
  /**
   * Created lazily on the first dialog call and reused afterwards. process03 and processSaveCsv
   * read their paths from it.
   */
  private LASListupInformation1Dialog lasListupInformation1Dialog;

  /**
   * コンストラクタ。
   * 
   * @param menuIsVisible メニューを表示するならtrue。
   * @param appMediator 仲介者
   */
  public LASListupInformation1Action(
    final boolean menuIsVisible,
    final AppMediator appMediator)
  {
    super(MENU_NAME, menuIsVisible, appMediator);
  }

  /**
   * アプリのライセンスを調べる。
   */
  private void processCheckLicense()
  {
    // Only ever sets the flag to true, so once a check passes it stays set for this instance.
    if (AppOpt.isLicenseOK())
    {
      hasLicense = true;
    }
  }

  /**
   * ダイアログを出して、OKボタンが押されたかどうかを返す。
   */
  @Override
  public boolean processDialog()
  {
    // 1.ライセンスを調べる
    processCheckLicense();

    // 2.呼び出し元のクラスの名前を得る
    final String classNameCalledBy = Util.getClassName();

    // 3.ダイアログを用意する
    final LandFrame landFrame = appMediator.getLandFrame();
    // The first call builds, packs and centres the dialog. Later calls only re-initialize it, so
    // it keeps its current size and position.
    if (lasListupInformation1Dialog == null)
    {
      // Interactive mode passes no ini file.
      lasListupInformation1Dialog = new LASListupInformation1Dialog(MENU_NAME,
        classNameCalledBy, null, appMediator);
      lasListupInformation1Dialog.initialize();
      lasListupInformation1Dialog.pack();
      lasListupInformation1Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      lasListupInformation1Dialog.initialize();
    }

    // 4.ダイアログを出す
    lasListupInformation1Dialog.setVisible(true);

    // 5.OKボタンが押されたかどうかを調べる
    if (!lasListupInformation1Dialog.isOK())
    {
      // OKボタンが押されなかった場合は、処理を中止する
      return false;
    }

    // Reached only when OK was pressed. Closing or cancelling the dialog returns false above.
    return true;
  }

  /**
   * バッチ実行のときのダイアログ
   */
  public void processDialogForBatch(
    final File iniFile,
    final Reportable aLandReport)
  {
    // 1.ライセンスを調べる
    processCheckLicense();

    // 2.呼び出し元のクラスの名前を得る
    final String classNameCalledBy = Util.getClassName();

    // 3.ダイアログを同期化する
    final LandFrame landFrame = appMediator.getLandFrame();
    // Batch variant that never shows the dialog. Settings are taken from the given ini file
    // instead.
    if (lasListupInformation1Dialog == null)
    {
      lasListupInformation1Dialog = new LASListupInformation1Dialog(MENU_NAME,
        classNameCalledBy, iniFile, appMediator);
      lasListupInformation1Dialog.initialize();
      lasListupInformation1Dialog.pack();
      lasListupInformation1Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      // The new ini file is swapped in before initialize runs again, so a reused dialog reflects
      // this batch's settings.
      lasListupInformation1Dialog.updateIni(true, iniFile);
      lasListupInformation1Dialog.initialize();
    }
  }

  /**
   * LASの情報を調べる。
   */
  @Override
  public boolean process00(
    final CheckInfo checkInfo,
    final CheckInfo checkInfoExtract,
    final Rect3d interestingRect)
  {
    // Returns true whatever the outcome. An OutOfMemoryError rethrown by process03 still
    // propagates out of here.
    process01(checkInfo, checkInfoExtract, interestingRect);
    return true;
  }

  /**
   * LASの情報を調べる。
   */
  private void process01(
    final CheckInfo checkInfo,
    final CheckInfo checkInfoExtract,
    final Rect3d rectExtra)
  {
    // A missing license is only reported, and processing continues.
    if (!hasLicense)
    {
      landReport.report(4, menuName
        + " - ライセンスが設定されていません");
    }

    // 1.終了時にファイル数をリセットする
    try
    {
      // The finally block resets the counter even when an OutOfMemoryError escapes.
      process02(checkInfo, checkInfoExtract, rectExtra);
    }
    finally
    {
      countLasFile = 0;
    }
  }

  /**
   * LASの情報を調べる。
   */
  private void process02(
    final CheckInfo checkInfo,
    final CheckInfo checkInfoExtract,
    final Rect3d rectExtra)
  {
    // 1.LASのフォルダを処理する
    process03(checkInfo, checkInfoExtract, rectExtra);
  }

  /**
   * LASのフォルダを処理する
   */
  private void process03(
    final CheckInfo checkInfo,
    final CheckInfo checkInfoExtract,
    final Rect3d rectExtra)
  {
    // 1.Open用のファイルを特定する
    final String stringDirOpenLas = lasListupInformation1Dialog.getOpenLas();
    // A null or empty folder path is reported and ends the run without writing any CSV.
    if ((stringDirOpenLas == null) || (stringDirOpenLas.length() == 0))
    {
      landReport.report(4,
        "LASのフォルダが指定されていません");
      return;
    }

    final File dirOpenLas = new File(stringDirOpenLas);
    // Only existence is checked. If the path is a plain file, listFiles in process04 returns null
    // and the total stays 0.
    if (!dirOpenLas.exists())
    {
      landReport.report(4,
        dirOpenLas.getAbsolutePath() + " LASのフォルダありません");
      return;
    }

    landReport.report(3, "フォルダ... "
      + dirOpenLas.getAbsolutePath());

    // 2.Open用のファイル数を数える
    countLasFile = 0;

    // The first pass only counts, so the progress text can show "current / total".
    final boolean countOnly = true;
    // A null list is fine here, because the count-only branch never touches it.
    process04(dirOpenLas, countOnly, null);

    landReport.report(3, "LASファイルの総数 = "
      + Fmt.insertComma(countLasFile));
    appMediator.showReportLastRow();

    // 3.ファイルを処理する
    measureCountAll = countLasFile;
    // The progress counter starts at 0 and is advanced by process04 after each file is read.
    measureCountCurrent = 0;

    // OutOfMemoryなどで途中で中止する場合でも、すでに処理したデータは失なわないためにArrayListを用意する
    final ArrayList<DataSet> arrayList = new ArrayList<DataSet>(consecutiveChecked);

    // Only the reading pass is guarded. If memory runs out mid-walk, the rows already in the list
    // can still be saved.
    try
    {
      process04(dirOpenLas, !countOnly, arrayList);
    }
    catch (final OutOfMemoryError e)
    {
      Chk.wrt("LASListupInformation1Action::process03 OutOfMemoryError");

      // ArrayListにデータがある場合は、ここでCSVに書き出す
      if (!arrayList.isEmpty())
      {
        // 1.メモリをできるだけ解放する
        System.gc();

        // 2.ArrayListをArrayに変換する
        final Object[] arrayObject = arrayList.toArray();

        // toArray returns Object[], so the elements are copied into a typed DataSet array for
        // processSaveCsv.
        final DataSet[] dataSet = new DataSet[arrayObject.length];
        System.arraycopy(arrayObject, 0, dataSet, 0, arrayObject.length);

        // 3.CSVに書き出す
        processSaveCsv(dataSet, e);
      }

      // Rethrown after the partial CSV is written, so the caller still sees the failure.
      throw e; // 例外を再投げする
    }

    // ArrayListにデータがある場合は、ここでCSVに書き出す
    if (!arrayList.isEmpty())
    {
      // Also reached after a cancel, in which case the list holds only the files read before
      // cancelling.
      Chk.wrt("LASListupInformation1Action::process03 arrayList.size = "
        + arrayList.size());

      // ArrayListをArrayに変換する
      final Object[] arrayObject = arrayList.toArray();

      final DataSet[] dataSet = new DataSet[arrayObject.length];
      System.arraycopy(arrayObject, 0, dataSet, 0, arrayObject.length);

      // A null error means the out-of-memory note is not appended.
      processSaveCsv(dataSet, null);
    }
  }

  /**
   * Open用のファイルを処理する
   */
  private void process04(
    final File fileDir,
    final boolean countOnly,
    final ArrayList<DataSet> arrayList)
  {
    // listFiles returns null for a non-directory or on an I/O error. In that case the folder
    // contributes nothing.
    final File[] f = fileDir.listFiles();

    if (f == null)
    {
      return;
    }

    // Entries are handled in the order listFiles gives them, which is not sorted, so CSV row order
    // may differ between runs.
    for (int i = 0; i < f.length; i++)
    {
      if (f[i].isFile())
      {
        // Non-.las files are ignored in both passes, so the count and the reading pass see the
        // same set.
        if (!StringUtil.isSameExtension(f[i].getName(), "las"))
        {
          // 拡張子が.lasでない場合は、スキップする
          continue;
        }

        if (countOnly)
        {
          countLasFile++;
        }
        else
        {
          // Progress text such as "3 / 10 " followed by the absolute path. The number shown is
          // one-based.
          measureString0 = (measureCountCurrent + 1) + " / "
            + measureCountAll //
            + " " + f[i].getAbsolutePath();

          process05(f[i], arrayList);
          // Advanced even when process05 skipped the file because of empty or unreadable data, so
          // progress still reaches the total.
          measureCountCurrent++;

          // ガベージコレクション
          System.gc();

          // Refreshes the memory display after each file, following the explicit collection above.
          appMediator.updateMemoryStatus();
          appMediator.showReportLastRow();
        }
      }
      else if (f[i].isDirectory())
      {
        // Depth-first recursion. Both passes use the same traversal, so the total matches the
        // files read.
        process04(f[i], countOnly, arrayList);
      }

      // Checked after every entry, including after a subfolder's recursion returns, so a cancel
      // unwinds through all levels.
      if (measureCanceled)
      {
        break; // キャンセルボタンが押されたので中止する
      }
    }
  }

  /**
   * ファイルをOpenする
   */
  private void process05(
    final File fileOpenLas,
    final ArrayList<DataSet> arrayList)
  {
    // 1.LASファイルを読み出す
    Chk.wrt("LASListupInformation1Action::process05 fileOpenLas = "
      + fileOpenLas.getAbsolutePath());

    // Passes no tile and a false flag to the reader.
    final TriPointTile tpi = null;

    final LandFrame landFrame = appMediator.getLandFrame();
    final boolean b = false;
    final LASData lasData = LASReaderUtil.readLasFile(fileOpenLas, tpi,
      landReport, b, landFrame);

    // An unreadable file is logged and skipped, so it gets no CSV row.
    if (lasData == null)
    {
      ErrorLog.println("LASListupInformation1Action::process05 null lasData for "
        + fileOpenLas.getAbsolutePath());
      return;
    }

    final LASPoint[] lasPoint = lasData.getLasPoint();
    // A file with no points is also skipped. This guarantees that each item method gets a
    // non-empty array.
    if ((lasPoint == null) || (lasPoint.length == 0))
    {
      ErrorLog.println("LASListupInformation1Action::process05 null lasPoint for "
        + fileOpenLas.getAbsolutePath());
      return;
    }

    appMediator.updateMemoryStatus();

    // 2.データを抽出する
    final DataSet dataSet = new DataSet(fileOpenLas);

    // 2-1.Intensity
    item03Intensity(lasPoint, dataSet);

    // 2-2.Return Number
    item04ReturnNumber(lasPoint, dataSet);

    // 2-3.Classification
    item08Classification(lasPoint, dataSet);

    // 2-4.User Data
    item10UserData(lasPoint, dataSet);

    // 2-5.Point Source ID
    item11PointSourceID(lasPoint, dataSet);

    // 2-6.GPS Time
    item12GpsTime(lasPoint, dataSet);

    // 3.データをArrayListに追加する
    arrayList.add(dataSet);
  }

  /**
   * Intensityのデータを抽出する
   */
  private void item03Intensity(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // Because the array is non-empty, the first point replaces both extremes. For intensities 5,
    // 120 and 30, the cell is "5~120".
    int intensityMin = Integer.MAX_VALUE;
    int intensityMax = Integer.MIN_VALUE;

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final int intensity = lasPoint[pointA].getIntensity();
      if (intensity < intensityMin)
      {
        intensityMin = intensity;
      }
      if (intensity > intensityMax)
      {
        intensityMax = intensity;
      }
    }

    dataSet.setStringIntensity(intensityMin + SEPARATOR_TILDE + intensityMax);
  }

  /**
   * Return Numberのデータを抽出する
   */
  private void item04ReturnNumber(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // One slot per possible value. Values outside 0..255 are silently skipped.
    final int[] counterReturnNumber = new int[256];

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final int returnNumber = lasPoint[pointA].getReturnNumber();
      if ((returnNumber < 0) || (returnNumber >= counterReturnNumber.length))
      {
        continue;
      }
      counterReturnNumber[returnNumber]++;
    }

    String stringReturnNumber0 = null;

    // Scanning slots in ascending order gives distinct, sorted values. For return numbers 2, 1, 2
    // the cell is "1&2".
    for (int bit = 0; bit < counterReturnNumber.length; bit++)
    {
      if (counterReturnNumber[bit] > 0)
      {
        if (stringReturnNumber0 == null)
        {
          stringReturnNumber0 = Integer.toString(bit);
        }
        else
        {
          stringReturnNumber0 += SEPARATOR_AMPERSAND + Integer.toString(bit);
        }
      }
    }

    // If no value was counted, the field keeps its empty default and the CSV cell is blank.
    if (stringReturnNumber0 != null)
    {
      dataSet.setStringReturnNumber(stringReturnNumber0);
    }
  }

  /**
   * Classificationのデータを抽出する
   */
  private void item08Classification(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // Counts every value of the full unsigned byte, and this array alone feeds the output.
    final int[] counterClassification1 = new int[256];
    // 下位5ビットの値ごとの件数
    final int[] counterClassification2 = new int[32];

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final byte classificationByte = lasPoint[pointA].getClassification();
      final int classification1 = Util.getUnsignedInt(classificationByte);

      // An out-of-range value abandons the whole method. The classification cell then stays empty
      // even if earlier points were counted.
      if ((classification1 < 0)
        || (classification1 >= counterClassification1.length))
      {
        ErrorLog.println(
          "LASListupInformation1Action::item08Classification classificationByte = "
            + classificationByte + " classification0 = " + classification1);
        return;
      }
      counterClassification1[classification1]++;

      // Keeps the low five bits, e.g. 37 % 32 = 5.
      final int classification2 = classification1 % 32;

      if ((classification2 < 0)
        || (classification2 >= counterClassification2.length))
      {
        ErrorLog.println(
          "LASListupInformation1Action::item08Classification classificationByte = "
            + classificationByte + " classification1 = " + classification1);
        return;
      }
      counterClassification2[classification2]++;
    }

    String stringClassification0 = null;

    // The list is built from the full-byte counts, in ascending order.
    for (int bit = 0; bit < counterClassification1.length; bit++)
    {
      if (counterClassification1[bit] > 0)
      {
        if (stringClassification0 == null)
        {
          stringClassification0 = Integer.toString(bit);
        }
        else
        {
          stringClassification0 += SEPARATOR_AMPERSAND + Integer.toString(bit);
        }
      }
    }

    if (stringClassification0 != null)
    {
      dataSet.setStringClassification(stringClassification0);
    }
  }

  /**
   * User Dataのデータを抽出する
   */
  private void item10UserData(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // Same histogram approach as classification, one slot per unsigned byte value.
    final int[] counterUserData = new int[256];

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final byte userDataByte = lasPoint[pointA].getUserData();
      final int userDataInt = Util.getUnsignedInt(userDataByte);
      if ((userDataInt < 0) || (userDataInt >= counterUserData.length))
      {
        ErrorLog.println(
          "LASListupInformation1Action::item10UserData userDataByte = "
            + userDataByte + " userDataInt = " + userDataInt);
        // An out-of-range value ends the method, leaving the User Data cell empty.
        return;
      }
      counterUserData[userDataInt]++;
    }

    String stringUserData0 = null;

    for (int bit = 0; bit < counterUserData.length; bit++)
    {
      if (counterUserData[bit] > 0)
      {
        if (stringUserData0 == null)
        {
          stringUserData0 = Integer.toString(bit);
        }
        else
        {
          stringUserData0 += SEPARATOR_AMPERSAND + Integer.toString(bit);
        }
      }
    }

    if (stringUserData0 != null)
    {
      dataSet.setStringUserData(stringUserData0);
    }
  }

  /**
   * Point Source ID（Flight line）のデータを抽出する
   */
  private void item11PointSourceID(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // 65536 slots cover every 16-bit unsigned ID. Other values are skipped rather than aborting.
    final int[] counterPointSourceID = new int[65536];

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final int pointSourceID = lasPoint[pointA].getPointSourceID();

      if ((pointSourceID < 0)
        || (pointSourceID >= counterPointSourceID.length))
      {
        continue;
      }

      counterPointSourceID[pointSourceID]++;
    }

    String stringPointSourceID0 = null;

    // All 65536 slots are scanned once per file, whatever the point count.
    for (int bit = 0; bit < counterPointSourceID.length; bit++)
    {
      if (counterPointSourceID[bit] > 0)
      {
        if (stringPointSourceID0 == null)
        {
          stringPointSourceID0 = Integer.toString(bit);
        }
        else
        {
          stringPointSourceID0 += SEPARATOR_AMPERSAND + Integer.toString(bit);
        }
      }
    }

    // A file whose IDs were all out of range keeps an empty cell.
    if (stringPointSourceID0 != null)
    {
      dataSet.setStringPointSourceID(stringPointSourceID0);
    }
  }

  /**
   * GPS Timeのデータを抽出する
   */
  private void item12GpsTime(
    final LASPoint[] lasPoint,
    final DataSet dataSet)
  {
    // Comparisons with NaN are false, so NaN times never change either extreme.
    double gpsTimeMin = Double.POSITIVE_INFINITY;
    double gpsTimeMax = Double.NEGATIVE_INFINITY;

    for (int pointA = 0; pointA < lasPoint.length; pointA++)
    {
      final double gpsTime = lasPoint[pointA].getGPSTimes();

      if (gpsTime < gpsTimeMin)
      {
        gpsTimeMin = gpsTime;
      }

      if (gpsTime > gpsTimeMax)
      {
        gpsTimeMax = gpsTime;
      }
    }

    Chk.wrt("LASListupInformation1Action::item12GpsTime gpsTimeMin = "
      + gpsTimeMin);
    Chk.wrt("LASListupInformation1Action::item12GpsTime gpsTimeMax = "
      + gpsTimeMax);

    // Doubles are concatenated with Double.toString, e.g. "1000.5~2000.25".
    dataSet.SetGpsTime(gpsTimeMin + SEPARATOR_TILDE + gpsTimeMax);
  }

  /**
   * CSVに書き出す
   */
  private void processSaveCsv(
    final DataSet[] dataSet,
    final OutOfMemoryError outOfMemoryError)
  {
    // With no save path, nothing is written. This includes the partial rows after an out-of-memory
    // error.
    final String saveCsv = lasListupInformation1Dialog.getSaveCsv();
    if ((saveCsv == null) || (saveCsv.length() == 0))
    {
      return;
    }

    String saveCsvWithEx;
    // The extension is appended only when missing, e.g. "out" becomes "out.csv".
    if (StringUtil.isSameExtension(saveCsv, "csv"))
    {
      saveCsvWithEx = saveCsv;
    }
    else
    {
      saveCsvWithEx = saveCsv + ".csv";
    }

    final File fileSave = new File(saveCsvWithEx);

    PrintStream outSave = null;

    try
    {
      // Opening the stream replaces any existing file at this path.
      final FileOutputStream fosSave = new FileOutputStream(fileSave);
      outSave = new PrintStream(fosSave);

      // Seven columns, in the same order as the values appended to each row below.
      String strItemSummary = "File";
      strItemSummary += ",Intensity";
      strItemSummary += ",Return Number";
      strItemSummary += ",Classification";
      strItemSummary += ",User Data";
      strItemSummary += ",Point Source ID";
      strItemSummary += ",GPS Time";

      outSave.println(strItemSummary);

      for (int i = 0; i < dataSet.length; i++)
      {
        // Each row starts with the file's absolute path, followed by the six formatted cells in
        // header order.
        String strDataList = dataSet[i].fileOpenLas.getAbsolutePath();
        strDataList += "," + dataSet[i].getStringIntensity();
        strDataList += "," + dataSet[i].getStringReturnNumber();
        strDataList += "," + dataSet[i].getStringClassification();
        strDataList += "," + dataSet[i].getStringUserData();
        strDataList += "," + dataSet[i].getStringPointSourceID();
        strDataList += "," + dataSet[i].getGpsTime();

        outSave.println(strDataList);
      }

      // Trailing lines after the data mark output that stopped early.
      if (outOfMemoryError != null)
      {
        final String strAlert = "メモリ不足で、中断しました";
        outSave.println(strAlert);
      }

      // The cancel flag is the shared one that process04 checks, so a cancelled walk is labelled
      // here too.
      if (measureCanceled)
      {
        final String strAlert = "キャンセルボタンで、中断しました";
        outSave.println(strAlert);
      }

      // 保存したことを報告する
      landReport.reportSave(fileSave, "データの行数="
        + Fmt.insertComma(dataSet.length));
    }
    catch (final FileNotFoundException e)
    {
      // A failure to open is reported only. No exception leaves this method, so process03
      // continues after it.
      landReport.report(4, fileSave.getAbsolutePath()
        + " 保存のため開くことができません");
    }
    finally
    {
      // Closing the PrintStream also closes the underlying FileOutputStream.
      if (outSave != null)
      {
        outSave.close();
      }
    }
  }

  /**
   * データの要素
   */
  private class DataSet
  {
    // 元ファイル
    final File fileOpenLas;
    // Intensity 整形後のデータ
    private String stringIntensity = "";
    // Return Number 整形後のデータ
    private String stringReturnNumber = "";
    // Classification 整形後のデータ
    private String stringClassification = "";
    // User Data 整形後のデータ
    private String stringUserData = "";
    // Point Source ID 整形後のデータ
    private String stringPointSourceID = "";
    // GPS Time 整形後のデータ
    private String stringGpsTime = "";

    /**
     * @param fileOpenLas1 元ファイル
     */
    DataSet(final File fileOpenLas1)
    {
      // All six cells default to "", so any item method that stores nothing yields a blank CSV
      // cell.
      fileOpenLas = fileOpenLas1;
    }

    void setStringIntensity(final String aStringIntensity)
    {
      stringIntensity = aStringIntensity;
    }

    String getStringIntensity()
    {
      return stringIntensity;
    }

    /**
     * @return Return Number 整形後のデータ
     */
    String getStringReturnNumber()
    {
      return stringReturnNumber;
    }

    /**
     * @param aStringReturnNumber Return Number 整形後のデータ
     */
    void setStringReturnNumber(final String aStringReturnNumber)
    {
      stringReturnNumber = aStringReturnNumber;
    }

    /**
     * @param aStringClassification Classification 整形後のデータ
     */
    void setStringClassification(final String aStringClassification)
    {
      stringClassification = aStringClassification;
    }

    /**
     * @return Classification 整形後のデータ
     */
    String getStringClassification()
    {
      return stringClassification;
    }

    /**
     * @param aStringUserData User Data 整形後のデータ
     */
    void setStringUserData(final String aStringUserData)
    {
      stringUserData = aStringUserData;
    }

    /**
     * @return User Data 整形後のデータ
     */
    String getStringUserData()
    {
      return stringUserData;
    }

    /**
     * @param aStringPointSourceID Point Source ID 整形後のデータ
     */
    void setStringPointSourceID(final String aStringPointSourceID)
    {
      stringPointSourceID = aStringPointSourceID;
    }

    /**
     * @return Point Source ID 整形後のデータ
     */
    String getStringPointSourceID()
    {
      return stringPointSourceID;
    }

    /**
     * @param aStringGpsTime GPS Time 整形後のデータ
     */
    void SetGpsTime(final String aStringGpsTime)
    {
      stringGpsTime = aStringGpsTime;
    }

    /**
     * @return GPS Time 整形後のデータ
     */
    String getGpsTime()
    {
      // Returns the min~max text, or "" when item12GpsTime never ran for this entry.
      return stringGpsTime;
    }
  }
}
