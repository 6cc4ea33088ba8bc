/*
 * Swing action that reads TIN text files for the map sheets around a reference point and adds them
 * to the 3D scene. actionPerformed takes a folder, scale, reference point and square size from a
 * reused dialog, asks SheetUtil for the sheet names that cross that square, and picks the .txt
 * files whose body name ends with one of those names. Files already open in the chosen TINMediator
 * list are skipped. After the user confirms, process1 starts a worker thread, and the static lock
 * makes batches run one at a time. process2, process3 and process4 then handle the cursor, the
 * reports and the per-file read and scene append.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * ユーザの操作に従って，参照点を中心とする矩形範囲に交差する図郭の
 * TINデータファイル（テキスト形式）を指定フォルダから読み込み，
 * 3次元シーンに追加します。
 */
public class TINReadSheetAction extends AbstractAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Each OPEN and non-OPEN pair maps to the same TINMediator list index (0, 1 or 2), because
    * actionPerformed compares menuName exactly against these strings.
    */
   public static final String MENU_NAME_0 = "参照 TXT(矩形範囲内の図郭)";
   public static final String MENU_NAME_1 = "参照 TXT(矩形範囲内の図郭) 1";
   public static final String MENU_NAME_2 = "参照 TXT(矩形範囲内の図郭) 2";
   public static final String MENU_NAME_OPEN_0 = "開く TIN(.txt) 矩形範囲内の図郭";
   public static final String MENU_NAME_OPEN_1 = "開く TIN(.txt) 矩形範囲内の図郭 1";
   public static final String MENU_NAME_OPEN_2 = "開く TIN(.txt) 矩形範囲内の図郭 2";

   /**
    * Selects the target TINMediator list and labels the status and report messages.
    */
   private String menuName;
   private AppMediator appMediator;
   /**
    * Created on the first action and reused after that; process4 also reads the offset from it on
    * the worker thread.
    */
   private TINReadSheetDialog tinReadSheetDialog;

   /** 読み込みスレッドを1つずつ実行するためのロック */
   private static final Object READ_LOCK = new Object();

   /**
    * アクションを構築します。
    *
    * @param menuName メニュー名
    * @param appMediator 親Mediator
    */
   public TINReadSheetAction(String menuName, AppMediator appMediator)
   {
      super(menuName + "...");
      this.menuName = menuName;
      this.appMediator = appMediator;
   }

   /**
    * 読み込み処理をします。
    *
    * @param e ActionEvent
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      String errorMsg;
      File  file, files[];
      LandReport landReport = appMediator.getLandReport();
      LandFrame lFrame = appMediator.getLandFrame();

      // ダイアログ
      if (tinReadSheetDialog == null)
      {
         // On the first use the dialog is built, packed and centred on the frame; later uses only
         // call initialize again before showing it.
         tinReadSheetDialog = new TINReadSheetDialog(menuName, appMediator);
         tinReadSheetDialog.initialize();
         tinReadSheetDialog.pack();
         tinReadSheetDialog.setLocationToCenter(lFrame);
      }
      else
      {
         tinReadSheetDialog.initialize();
      }
         tinReadSheetDialog.setVisible(true);
      // If the user cancels, the method returns with no report.
      if (!tinReadSheetDialog.isOK())
         return;

      // フォルダを得る
      String folderStr = tinReadSheetDialog.getFolder();
      if (folderStr == null || folderStr.length() == 0)
      {
         errorMsg = "TINファイルのフォルダが指定されていません";
         landReport.report(4, errorMsg);
         return;
      }
         file = new File(folderStr);
      if (file.exists() == false)
      {
         errorMsg = "フォルダ[" + folderStr + "]がありません";
         landReport.report(4, errorMsg);
         return;
      }
      if (file.isDirectory() == false)
      {
         errorMsg = "フォルダ[" + folderStr + "]はフォルダではありません";
         landReport.report(4, errorMsg);
         return;
      }
      // listFiles returns null on an I/O error, so both null and an empty folder lead to the same
      // report.
      files = (file.listFiles());
      if (files == null || files.length == 0)
      {
         errorMsg = "フォルダ[" + folderStr + "]にファイルがありません";
         landReport.report(4, errorMsg);
         return;
      }

      //-----------------------------------
      // 指定された範囲に交差する図郭名をshrtNameListに得る
      //-----------------------------------

      // 縮尺を得る
      boolean oneForFour = false;
      int mapLevel;
      // The 2500 "four" choice sets oneForFour, which is passed to SheetUtil. An unknown choice is
      // logged and falls back to 2500.
      if (tinReadSheetDialog.isScale500())
         mapLevel = 500;
      else if (tinReadSheetDialog.isScale1000())
         mapLevel = 1000;
      else if (tinReadSheetDialog.isScale2500Four())
      {
         mapLevel = 2500;
         oneForFour = true;
      }
      else if (tinReadSheetDialog.isScale2500Whole())
         mapLevel = 2500;
      else if (tinReadSheetDialog.isScale5000())
         mapLevel = 5000;
      else if (tinReadSheetDialog.isScale10000())
         mapLevel = 10000;
      else
      {
         ErrorLog.println("TINReadSheetAction::actionPerformed unknown map level");
         mapLevel = 2500;
      }

      // 指定された範囲を得る。
      Rect2d sheetRect;
      Point3d refPoint = tinReadSheetDialog.getReferencePoint();
      if (refPoint == null)
      {
         landReport.report(4, "参照点の座標が設定されていません");
         return;
      }
      // The square is centred on the reference point; for example, size 1000 at (200, 300) gives
      // half 500 and the rectangle (-300, -200)-(700, 800).
      double rectHLen = tinReadSheetDialog.getRectSize()/2.0;
      sheetRect = new Rect2d(refPoint.x-rectHLen, refPoint.y-rectHLen,
                             refPoint.x+rectHLen, refPoint.y+rectHLen);

      // 図郭名を得る
      ArrayList<String> shrtNameList = new ArrayList<String> (10);
      ArrayList<String> fullNameList = new ArrayList<String> (10);
      int count = 0;
      // Fills shrtNameList and fullNameList with the sheets that cross the rectangle and returns
      // how many there are.
      count = SheetUtil.calcSheetRect(0, mapLevel, oneForFour, false,
                                      sheetRect.minX, sheetRect.minY,
                                      sheetRect.maxX, sheetRect.maxY,
                                      shrtNameList, fullNameList,
                                      landReport);
      Chk.wrt("TINReadSheetAction::actionPerformed count=" + count);

      // When no sheet is found, this is only written to the error log; the report window gets
      // nothing.
      if (count == 0)
      { //範囲内に図がない場合
         ErrorLog.println("TINReadSheetAction::actionPerformed fail nameList "
                          + sheetRect);
         return;
      }

      // MENU_NAME別に読み込み先のTINMediatorリストを決める
      int menuType; //TINMediatorリストの添字
      // compareTo is exact and case sensitive, so a menu name that differs in any character falls
      // to the logged default of list 0.
      if (menuName.compareTo(MENU_NAME_0) == 0)
         menuType = 0;
      else if (menuName.compareTo(MENU_NAME_1) == 0)
         menuType = 1;
      else if (menuName.compareTo(MENU_NAME_2) == 0)
         menuType = 2;
      else if (menuName.compareTo(MENU_NAME_OPEN_0) == 0)
         menuType = 0;
      else if (menuName.compareTo(MENU_NAME_OPEN_1) == 0)
         menuType = 1;
      else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0)
         menuType = 2;
      else
      {
         ErrorLog.println("TINReadSheetAction::actionPerformed menuName=["
                          + menuName + "]");
         menuType = 0;
      }

      // 配列filesより指定された範囲に交差する図郭のみ抜き出す
      ArrayList<File> arrayList = new ArrayList<File> (shrtNameList.size());
      int hitCount = 0;
      Object shrtNames []= shrtNameList.toArray();
      // The length of the first short name is the suffix length cut from every file name below.
      int keyLen = ((String)shrtNames[0]).length();
      for (int i=0; i<files.length; i++)
      {
         if (files[i].isFile() == false)
            continue;
         String fileName = files[i].getName();
         if (StringUtil.isSameExtension(fileName, ".txt") == false)
            continue;
         String bodyName = StringUtil.getBodyName(fileName);
         int bodyLen = bodyName.length();
         if (bodyLen < keyLen)
            continue;
         // The last keyLen characters of the body name are compared with each sheet name, ignoring
         // case; for example, body "tin_XY12" with keyLen 4 gives "XY12".
         String fileKey = bodyName.substring(bodyLen-keyLen, bodyLen);
         for (int j=0; j<shrtNames.length; j++)
         {
            if (fileKey.compareToIgnoreCase((String)shrtNames[j]) == 0)
            {
               // hitCount counts every matching file, loaded or not. The break stops a file from
               // being counted or added twice.
               hitCount++;

               // すでに読み込んだものか
               if (isDoneRead(menuType, files[i]) == false)
                  arrayList.add(files[i]);

               break;
            }
         }
      }

      // 処理の指定があるかを確認する
      if (hitCount == 0)
      {
         errorMsg = "指定された範囲に該当するTINファイルはありません";
         landReport.report(4, errorMsg);
         return;
      }

      // すでにすべて読まれたものか
      int nFiles = arrayList.size();
      // hitCount and nFiles are kept apart so that "no matching file" and "all matching files
      // already loaded" give different messages.
      if (nFiles == 0)
      {
         errorMsg = "指定された範囲に" + hitCount;
         errorMsg += "個のTINファイルが該当しますが、既に読み込まれています";
         landReport.report(4, errorMsg);
         return;
      }
      File readFiles[] = new File[nFiles];
      for (int i=0; i<nFiles; i++)
         readFiles[i] = arrayList.get(i);

      //-----------------------------------
      // 確認ダイアログを出す
      //-----------------------------------

      String msg = "以下の" + nFiles + "個のTINファイルをリードします";
      for (int i=0; i<nFiles; i++)
      {
         // A line break comes before every fifth name; with 7 files, names 1 to 5 share the first
         // line and names 6 and 7 the second.
         if (i % 5 == 0)
            msg += "\n";
         msg += " " + readFiles[i].getName(); // テキスト形式ファイル名
      }
      // If the user answers no, the files are not read.
      boolean ret = appMediator.showConfirmDialog(menuName, msg);
      if (ret == false)
         return;

      //-----------------------------------
      // ファイルをリードする
      //-----------------------------------

      process1(menuType, readFiles);
   }


   /**
    * ファイルを読み込んだり、3Dシーングラフに追加します。
    *
    * @param tinMedIndex >=0からいくつか
    * @param files 読み込むファイルのFileインスタンスの配列
    */
   private void process1(final int tinMedIndex, final File[] files)
   {
      Runnable r = new Runnable()
       {
          public void run()
          {
             // The lock is held for the whole batch, so a second confirmed request waits until the
             // first has finished.
             synchronized (READ_LOCK)
             {
                process2(tinMedIndex, files);
             }
          }
       };

      // 別スレッドで実行
      Thread t = new Thread(r);
      t.start();
   }


   /**
    * Wraps process3 with a wait cursor, memory reports before and after, status messages, and
    * recovery from running out of memory.
    */
   private void process2(int tinMedIndex, File[] files)
   {
      Performance perform = new Performance();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(2,
                        perform.getMemoryInformation(false));
      LandStatusBar statusBar = appMediator.getLandStatusBar();
      statusBar.message(menuName + "開始...");
      LandFrame landFrame = appMediator.getLandFrame();
      Cursor cursor = landFrame.getCursor();
      // The saved cursor is restored in finally. If it is already a wait cursor, the default
      // cursor is saved instead, so the frame is not left waiting.
      if (cursor.getType() == Cursor.WAIT_CURSOR)
      {
         cursor = Cursor.getDefaultCursor();
      }
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try
      {
         process3(tinMedIndex, files);
      }
      catch(OutOfMemoryError ome)
      {
         // After running out of memory, the batch stops here. The return still runs the finally
         // block, so the cursor and the closing reports are still handled.
         System.gc(); // ガベージコレクションを起動
         landReport.report(4, "メモリ不足で処理を中断しました");
         landReport.report(2, null);
         landReport.report(4, "メモリ不足で処理を中断しました");
         return;
      }
      catch(Exception e)
      {
         // Other exceptions are printed and reported. The files read before the failure stay in the scene.
         e.printStackTrace();
         landReport.report(4, menuName + " エラーで処理を中断しました");
      }
      finally
      { // 例外処理後に後始末がくるようにする
         // This runs after success, after running out of memory and after any other exception
         // alike.
         landFrame.setCursor(cursor);
         perform.report(landReport);
         landReport.report(3, menuName + "終了");
         landReport.report(2,
                           perform.getMemoryInformation(true));
         statusBar.message(menuName + "終了");
         appMediator.showReportLastRow();
      }
   }


   /**
    * ファイルを読み込んだり、3Dシーングラフに追加します。
    * 実際の処理メソッドです。
    *
    * @param tinMedIndex >=0からいくつか
    * @param files 読み込むファイルのFileインスタンスの配列
    */
   private void process3(int tinMedIndex, File[] files)
   {

      //======================================
      // files の各ファイルについて処理する
      //======================================

      // 読み込んだ個数を出力するため、処理前の個数を数える
      int listCount = appMediator.getTinMediatorList(tinMedIndex).size();
      for (int i=0; i<files.length; i++)
         process4(tinMedIndex, files[i]);

      // 2D図面を更新する
      appMediator.draw2D();

      //==============================
      // レポートメッセージ
      //==============================

      int dTrCount =
       appMediator.getTinMediatorList(tinMedIndex).size() - listCount;

      appMediator.getLandReport().report
      (
       3,
       dTrCount +
          "個のTINフォーマットファイルをリードしました");
   }


   /**
    * 1ファイルを読み込んだり、3Dシーングラフに追加します。
    * 実際の処理メソッドです。
    *
    * @param tinMedIndex >=0からいくつか
    * @param file 読み込むファイルのFileインスタンス
    *
    * @return 読み込みに成功した場合 true
    */
   private boolean process4(int tinMedIndex, File file)
   {
      LandFrame lFrame= appMediator.getLandFrame();
      LandReport lReport = appMediator.getLandReport();

      // 先行の読み込みで既に読み込まれたものは飛ばす
      if (isDoneRead(tinMedIndex, file))
         return false;

      //-----------------------------------
      // 3Dウインドウに追加する
      //-----------------------------------

      TriPointTile triPointTile =
       TINTxtReader.createTriPointTile
       (file, lFrame, file.getName(), lReport);
      // If the reader returns no tile, nothing is appended and false is returned.
      if (triPointTile == null)
         return false;

      // 3Dウインドウにシーングラフを追加する
      TINOpenUtil.appendToSceneGraph
      (
       tinMedIndex,
       true,
       true,
       false,
       false,
       tinReadSheetDialog.getOffsetMeter(),
       true,
       file, triPointTile, appMediator);

      return true;
   }


   /**
    * 指定されたファイルが読み込み済みかどうかを絶対パスを比較して
    * チェックします。
    *
    * @param tinMedIndex TINMediatorリストの添字
    * @param file ファイル
    * @return 読み込み済みの場合 true
    */
   private boolean isDoneRead(int tinMedIndex, File file)
   {
      // Absolute path strings are compared exactly, so the same file reached through a different
      // path spelling counts as not loaded.
      String absPath = file.getAbsolutePath();
      ArrayList<TINMediator> tinMedList =
                           appMediator.getTinMediatorList(tinMedIndex);
      int size = tinMedList.size();
      for (int i=0; i<size; i++)
      {
         File file2 = (tinMedList.get(i)).getOpenFile();
         // Mediators that have no open file are skipped.
         if (file2 == null)
            continue;
         if ((file2.getAbsolutePath()).compareTo(absPath) == 0)
            return true;
      }
      return false;
   }
}
