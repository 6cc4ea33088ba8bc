/*
 * Shifts the number in one chosen column of CSV, TXT or DAT text files by a fixed amount, either
 * for one file or for every file with a chosen extension in a folder. Settings come from a
 * CSVCsvToCsv1Dialog that processDialog or processDialogForBatch builds once and reuses.
 * Processing runs down the chain process00, process01, process02, process03, then processFile,
 * convertFile and shiftLine, reading the dialog's values at each step. Progress and cancellation
 * go through the inherited measureCountAll, measureCountCurrent and measureCanceled fields, and
 * all messages go to landReport.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action whose chain of process methods must run only after one of the dialog methods has
 * created the dialog, since every later step reads settings from it.
 */
public class CSVCsvToCsv1Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "CSVからCSV(標高値をシフト)";

  /**
   * 数値の小数点以下の桁数
   */
  private static final int DECIMAL_PLACE = 3;

  /**
   * Created on the first dialog call and kept, so later calls only re-initialize it instead of
   * building, packing and centring it again.
   */
  private CSVCsvToCsv1Dialog dialog;

  /**
   * constructor
   * @param hasLicense true = ライセンスあり
   * @param appMediator AppMediator
   */
  public CSVCsvToCsv1Action(boolean hasLicense, AppMediator appMediator)
  {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * ライセンス入力をチェックする
   */
  private void processCheckLicense()
  {
    // Either option only ever turns the license flag on; it is never reset to false here.
    if (  OptOpt.optionAerotech() )
    {
      hasLicense = true;
    }
    if ( AppOpt.isLicenseOK() )
    {
      hasLicense = true;
    }
  }

  /**
   * 処理のためのダイアログを作成して表示する
   * @return true = OKボタン If cancel then return false.
   */
  @Override
  public boolean processDialog()
  {
    // The license is checked again on each call, so an option enabled after construction is still
    // picked up.
    processCheckLicense();
    String appName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (  dialog == null )
    {
      dialog = new CSVCsvToCsv1Dialog( MENU_NAME, appName, null, appMediator );
      dialog.initialize();
      dialog.pack();
      dialog.setLocationToCenter( landFrame );
    }
    else
    {
      dialog.initialize();
    }
    dialog.setVisible( true );
    if ( dialog.isOK() == false )
    {
      return false;
    }
    return true;
  }

  /**
   * バッチ処理のためのダイアログを作成して表示する
   * @param file CSVファイル
   * @param landReport Reportable
   */
  public void processDialogForBatch
  ( File file, Reportable landReport )
  {
    processCheckLicense();
    String appName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (  dialog == null )
    {
      dialog = new CSVCsvToCsv1Dialog( MENU_NAME, appName, file, appMediator );
      dialog.initialize();
      dialog.pack();
      dialog.setLocationToCenter( landFrame );
    }
    else
    {
      // In batch mode the reused dialog is given the new file before initialize, and it is never
      // shown, so the batch run uses its stored settings.
      dialog.updateIni( true, file );
      dialog.initialize();
    }
  }

  /**
   * アクションの実行と終了
   * @param checkInfo1 ファイル情報１
   * @param checkInfo2 ファイル情報２
   * @param rect3d 点群矩形
   * @return true=OK
   */
  @Override
  public boolean process00
  (CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
  {
    process01( checkInfo1, checkInfo2, rect3d );
    return true;
  }

  /**
   * アクションの実行
   * @param checkInfo1 ファイル情報１
   * @param checkInfo2 ファイル情報２
   * @param rect3d 点群矩形
   */
  public void process01
  (CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
  {
    if ( hasLicense == false )
    {
      landReport.report(4,
          menuName + " - ライセンスが設定されていません");
    }
    process02( checkInfo1, checkInfo2, rect3d );
  }

  /**
   * 各種設定を確かめる
   * @param checkInfo1 ファイル情報１
   * @param checkInfo2 ファイル情報２
   * @param rect3d 点群矩形
   */
  public void process02
  (CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
  {
    double value = dialog.getShiftValue();
    // A shift of exactly 0.0 would leave every value unchanged, so the run stops here and no
    // output file is written.
    if ( value == 0.0 )
    {
      landReport.report(4, "シフトする値が0.0です");
      return;
    }
    landReport.report(3, "シフト値 = " + value);
    process03( checkInfo1, checkInfo2, rect3d );
  }

  /**
   * アクションの実行
   * @param checkInfo1 ファイル情報１
   * @param checkInfo2 ファイル情報２
   * @param rect3d 点群矩形
   */
  public void process03
  (CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
  {
    // Folder mode: both paths are folder names, and each matching input file is written under the
    // same name into the output folder.
    if ( dialog.isFileOrFolderFile() == false )
    {
      String openFolderName = dialog.getOpenCsv();
      if ( openFolderName == null || openFolderName.length() == 0 )
      {
        String msg = "入力フォルダが指定されていません";
        landReport.report( 4, msg );
        return;
      }
      File inputFolder = new File( openFolderName );
      if ( inputFolder.exists() == false )
      {
        String msg = openFolderName + " フォルダがありません";
        landReport.report( 4, msg );
        return;
      }
      if ( inputFolder.isDirectory() == false )
      {
        String msg = openFolderName + " フォルダではありません";
        landReport.report( 4, msg );
        return;
      }
      File[] files = inputFolder.listFiles();
      if ( files == null || files.length == 0 )
      {
        String msg = openFolderName + " フォルダにファイルがありません";
        landReport.report( 4, msg );
        return;
      }
      // 出力フォルダを取得する。
      String saveFolderName = dialog.getSaveCsv();
      if ( saveFolderName == null || saveFolderName.length() == 0 )
      {
        String msg = "出力フォルダが指定されていません";
        landReport.report( 4, msg );
        return;
      }
      File outputFolder = new File( saveFolderName );
      if ( outputFolder.exists() == false )
      {
        String msg = saveFolderName + " フォルダがありません";
        landReport.report( 4, msg );
        return;
      }
      if ( outputFolder.isDirectory() == false )
      {
        String msg = saveFolderName + " フォルダではありません";
        landReport.report( 4, msg );
        return;
      }
      landReport.report( 3,
          "入力フォルダ " + inputFolder.getAbsolutePath() );
      landReport.report( 3,
          "出力フォルダ " + outputFolder.getAbsolutePath() );
      String extension = "csv";
      // These checks run in order, so the last true one wins; if the dialog reports both txt and
      // dat, "dat" is used, and if none is set the default stays "csv".
      if ( dialog.isExtensionCsv() ) extension = "csv";
      if ( dialog.isExtensionTxt() ) extension = "txt";
      if ( dialog.isExtensionDat() ) extension = "dat";
      ArrayList arrayList = new ArrayList( files.length );
      for ( int i=0; i<files.length; i++ )
      {
        String fileName = files[i].getName();
        if ( StringUtil.isSameExtension( fileName, extension ) )
        {
          arrayList.add( files[i] );
        }
      }
      if ( arrayList.isEmpty() )
      {
        String msg = openFolderName + " フォルダには拡張子" + extension
            + "のファイルがありません";
        landReport.report( 4, msg );
        return;
      }
      // Copies the raw list into a typed File array for the loop below.
      Object[] objects = arrayList.toArray();
      File[] oList = new File[ objects.length ];
      System.arraycopy( objects, 0, oList, 0, objects.length );
      for ( int i=0; i<oList.length; i++ )
      {
        // Cancellation is checked before each file, so a file already being converted finishes,
        // and the remaining ones are skipped.
        if ( measureCanceled )
        {
          break;
        }
        File outputFile = new File( outputFolder, oList[i].getName() );
        processFile( oList[i], outputFile, checkInfo1 );
      }
      return;
    }
    // 入力ファイルを取得する。
    String openFileName = dialog.getOpenCsv();
    if ( openFileName == null || openFileName.length() == 0 )
    {
      String msg = "入力ファイルが指定されていません";
      landReport.report( 4, msg );
      return;
    }
    File inputFile = new File( openFileName );
    // 入力ファイルのチェック。
    if ( inputFile.exists() == false )
    {
      String msg = openFileName + " ファイルがありません";
      landReport.report( 4, msg );
      return;
    }
    if ( inputFile.isFile() == false )
    {
      String msg = openFileName + " はファイルではありません";
      landReport.report( 4, msg );
      return;
    }
    // 出力ファイルを取得する。
    String saveFileName = dialog.getSaveCsv();
    if ( saveFileName == null || saveFileName.length() == 0 )
    {
      String msg = "出力ファイルが指定されていません";
      landReport.report( 4, msg );
      return;
    }
    // Unlike the folder path, the output file need not exist yet; FileOutputStream creates it or
    // replaces it.
    File outputFile = new File( saveFileName );
    processFile( inputFile, outputFile, checkInfo1 );
  }

  /**
   * ファイル単位の処理
   * @param inputFile 入力ファイル
   * @param outputFile 出力ファイル
   * @param checkInfo CheckInfo
   */
  private void processFile(File inputFile, File outputFile, CheckInfo checkInfo)
  {
    // 出力ファイルを準備する。
    try
    {
      FileOutputStream fileStream = new FileOutputStream( outputFile );
      PrintStream printStream = new PrintStream( fileStream );
      int count = convertFile( inputFile, printStream, checkInfo );
      printStream.close();
      // A zero count means the input had no lines or its reading failed (convertFile returns 0 on
      // IOException), so the empty or partial output file is deleted instead of reported as saved.
      if ( count == 0 )
      {
        outputFile.delete();
      }
      else
      {
        landReport.reportSave( outputFile, "点数=" + count );
      }
    }
    catch (FileNotFoundException e)
    {
      String msg = "ファイル" + outputFile.getAbsolutePath()
          + "を開くことができません";
      landReport.report(4, msg);
    }
    catch ( IOException e )
    {
      String msg = "ファイル" + outputFile.getAbsolutePath()
          + "の保存で何らかの問題が発生しました";
      landReport.report(4, msg);
    }
  }

  /**
   * ファイルを変換する。
   * @param inputFile 入力ファイル
   * @param printStream printStream 出力用PrintStream
   * @param checkInfo CheckInfo
   * @return 変換された行数
   */
  private int convertFile
  (File inputFile, PrintStream printStream, CheckInfo checkInfo )
  {
    // The output separator is a space unless comma is chosen, while input is always split on both
    // comma and space, so this step can also change a file's separator.
    String lineSeparator = " ";
    if ( dialog.isSeparatorCamma() )
    {
      lineSeparator = ",";
    }
    // Zero-based index of the column to shift, plus the shift amount and whether the first row is
    // a header, all read once per file.
    int x = dialog.getColumnIndex();
    double shift = dialog.getShiftValue();
    boolean useFirst = dialog.hasCommentRow();
    // Progress is measured in characters: the file length is the total and each line read adds its
    // length to the current count.
    measureCountAll = inputFile.length();
    measureCountCurrent = 0;
    int count = 0;
    try
    {
      FileReader fileReader = new FileReader( inputFile );
      BufferedReader bufReader = new BufferedReader( fileReader );
      try
      {
      String lineString = "";
      int lineCount = 0;
      while( true )
      {
        lineString = bufReader.readLine();
        if ( lineString == null )
        {
          break;
        }
        // Adds two for the line ending, which assumes a two-character terminator, so with
        // one-character endings the progress falls short of the total.
        measureCountCurrent += lineString.length() + 2; // +2 は改行文字


        // Only the first line (lineCount 0) can be exempt, and only when the dialog says the file
        // has a header row.
        String outBuffer = shiftLine( lineString, lineSeparator,
            x, shift, (lineCount == 0 && useFirst) );
        printStream.println( outBuffer );
        count++;
        // The line is written and counted before the cancel check, so a cancelled file keeps every
        // line read so far.
        if ( measureCanceled )
        {
          break;
        }
        lineCount++;
      }
      }
      finally
      {
        bufReader.close();
      }
    }
    catch (IOException e)
    {
      landReport.report(4, "ファイル" + inputFile.getAbsolutePath()
          + "の読み込みで何らかの問題が発生しました");
      // A read failure resets the count to 0, so processFile deletes the partly written output.
      count = 0;
    }
    return count;
  }

  /**
   * 一行を変換する
   * @param lineStr 行の文字列
   * @param lineSeparator 区切り文字
   * @param x 列の番号（0開始）
   * @param shift シフトする値
   * @param notShift true=先頭行のためシフトしない
   * @return 変換後の文字列
   */
  private String shiftLine
  ( String lineStr, String lineSeparator,
      int x, double shift, boolean notShift )
  {
    // The line is split on the characters comma and space; if StringUtil returns null, an empty
    // line is written in its place.
    String[] line = StringUtil.parseAnyToString( lineStr, ", " );
    if ( line == null )
    {
      return "";
    }
    // Rows with too few columns, the header row, empty cells and non-numeric cells all pass
    // through unchanged.
    if ( notShift == false && line.length > x )
    {
      String xStr = line[x];
      if ( xStr != null && xStr.length() > 0
          && StringUtil.isNumber( xStr ) )
      {
        // Example: with x = 2 and shift 1.5, the row "10,20,30.0" has its third cell parsed as
        // 30.0, shifted to 31.5 and formatted to 3 decimal places.
        xStr = Fmt.fmt( StringUtil.parseDouble( xStr ) + shift,
            DECIMAL_PLACE );
        line[x] = xStr;
      }
    }
    for ( int i=0; i<line.length; i++ )
    {
      // Null cells become empty strings so the join below never writes the text "null".
      if ( line[i] == null ) line[i] = "";
    }
    String outStr = "" + line[0];
    for ( int i=1; i<line.length; i++ )
    {
      outStr += lineSeparator + line[i];
    }
    return outStr;
  }

}
