/*
 * Reads every DM file in an input folder, splits each file's contents into map sheets of the
 * chosen map information level, and writes one .dm file per sheet number into an output folder.
 * The dialog is created once and reused. It supplies the folders, the coordinate system number and
 * the level; processDialog or processDialogForBatch must prepare it before process00 runs.
 * process03 runs the steps in a fixed order: read and clip (process10/process11), join unclosed
 * building axis lines into closed outlines (process20/process21), move outer lines into the sheet
 * of the closed building that contains them (process30), group, record the eight neighbouring
 * sheets of each sheet (process40–process42), and save. The DMData objects collected in the
 * sheet-number map are shared and changed in place by every later step.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGrouping;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * <p>DMから CityGML(前処理) メニュー選択時の処理を実行します。
 * <p>DMを用紙範囲で分割し、図郭番号毎の .DM ファイルを出力します。軸線を用いて建物をつなぎます。
 *
 */
public class DMFromFolderToFolder26Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * メニューの名前です。
     */
    static private final String MENU_NAME = "DMからCityGML(前処理)";

    /**
     *  DMFromFolderToFolderDialogを指定します。
     */
    private DMFromFolderToFolder26Dialog dmFromFolderToFolder26Dialog;


    /**
     * コンストラクタです。
     * @param hasLicense2 ライセンスが設定されている場合はtrueが設定されます。
     * @param appMediator2 仲介を設定します。
     */
    public DMFromFolderToFolder26Action(final boolean hasLicense2, final AppMediator appMediator2) {
        // The menu name is fixed, so every instance shows the same menu label and dialog title.
        super(MENU_NAME, hasLicense2, appMediator2);
    }

    ////////////////////////////////////////////////////////////////////////
    // preprocess
    ////////////////////////////////////////////////////////////////////////

    /**
     * ライセンスを確認します。
     */
    private void processCheckLicense() {

        // The flag is only ever set to true here, never back to false, so a license found on one
        // call stays recorded for later runs of the same action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // dialog
    ////////////////////////////////////////////////////////////////////////
    /**
     * メニューからの呼び出し時の処理を実行します。
     * 前処理で実行可能かどうかを確認します。
     * 次に ダイアログを表示します。
     * ダイアログが「閉じる」ボタンを押された状態では、処理せずに終了します。
     * ダイアログが「実行」ボタンを押された状態では、処理を続けます。
     * @return ダイアログが正常に処理されていればtrue。キャンセルされたらfalseが返ります。
     */
    @Override
    public boolean processDialog() {

        // The license state must be known before the confirmation below. Without a license the
        // user may still continue, and hasLicense is later passed to DMWriteUtil.saveDmfile.
        processCheckLicense();

        // Declining the confirmation ends the menu action before any dialog is built or shown.
        if (!hasLicense) {
            final boolean result
                = appMediator.showConfirmDialog(MENU_NAME
                                              , "ライセンスが設定されていないので、一部のデータしか保存しません");
            if (!result) {
                return false;
            }
        }

        // entry:
        // entry00:
        final String className = Util.getClassName();

        // The main frame is only used to centre the dialog when it is first built.
        final LandFrame landFrame = appMediator.getLandFrame();

        //entry10:
        // first entry
        if (dmFromFolderToFolder26Dialog == null) {

            // entry11:
            dmFromFolderToFolder26Dialog = new DMFromFolderToFolder26Dialog(MENU_NAME
                                                            , className
                                                            , null
                                                            , appMediator);
            // On the first call the dialog is built once with no preset DM file, initialized,
            // packed and centred. Later calls reuse the same instance and only re-initialize it,
            // so values entered earlier can carry over.
            dmFromFolderToFolder26Dialog.initialize();
            dmFromFolderToFolder26Dialog.pack();
            dmFromFolderToFolder26Dialog.setLocationToCenter(landFrame);
        } else {
        //entry20:
            // second entry
            dmFromFolderToFolder26Dialog.initialize();
        }

        // show the dialog:
        // entry30:
        dmFromFolderToFolder26Dialog.setVisible(true);
        // exit35:


        if (!dmFromFolderToFolder26Dialog.isOK()) {
            // exit40: user have cancelled the dialog.
            return false;    // end of process
        }

        // exit50: user have selected ok and will start actual processing.
        return true;
    }

    /**
     * バッチから呼び出すためのメソッドです。
     * @param dmFile ダイアログで使うdmファイルを設定します。
     * @param reportable 表示するクラスです。
     */
    public void processDialogForBatch(final File dmFile, final Reportable reportable) {

        // The batch path never asks for confirmation and never makes the dialog visible. It only
        // prepares the dialog so that process00 can read its settings afterwards.
        processCheckLicense();

        // entry:
        // entry00:
        final String className = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();

        //entry10:
        // first entry
        if (dmFromFolderToFolder26Dialog == null) {

            // entry11:
            dmFromFolderToFolder26Dialog = new DMFromFolderToFolder26Dialog(MENU_NAME
                                                            , className
                                                            , dmFile
                                                            , appMediator);
            dmFromFolderToFolder26Dialog.initialize();
            dmFromFolderToFolder26Dialog.pack();
            dmFromFolderToFolder26Dialog.setLocationToCenter(landFrame);
        } else {
        //entry20:
            // second entry
            dmFromFolderToFolder26Dialog.updateIni(true, dmFile);
            dmFromFolderToFolder26Dialog.initialize();
        }
    }


    ////////////////////////////////////////////////////////////////////////
    // process
    ////////////////////////////////////////////////////////////////////////

    @Override
    public boolean process00(final CheckInfo unclosedInfo
           , final CheckInfo closedInfo
           , final Rect3d rect3d) {

        // entry:
        // entry00:
        process01(unclosedInfo, closedInfo, rect3d);

        // exit05:
        return true;  //  end of process
    }


    /**
     * 処理を分岐して実行します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param closedInfo 連結して閉じた瑕疵を保存します。
     * @param rect3d DM全体の矩形を保存します。 メニューごとの処理が矩形全体に対して二次元の処理の場合に使用します。
     */
    private void process01(final CheckInfo unclosedInfo
                         , final CheckInfo closedInfo
                         , final Rect3d rect3d) {

        // entry:
        // entry00:
        if (!hasLicense) {
            // error exit 01:
            landReport.report(4
                            , menuName + " - ライセンスが設定されていません");
            // not return here
        }

        // exit05:
        process02(unclosedInfo, closedInfo, rect3d);
    }


    /**
     * 処理を分岐して実行します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param closedInfo 連結して閉じた瑕疵を保存します。
     * @param rect3d DM全体の矩形を保存します。 メニューごとの処理が矩形全体に対して二次元の処理の場合に使用します。
     */
    private void process02(final CheckInfo unclosedInfo
                         , final CheckInfo closedInfo
                         , final Rect3d rect3d) {

        // entry:
        // entry00:
        final String openDm = dmFromFolderToFolder26Dialog.getOpenDm();

        // A missing input folder is shown as a warning dialog. Every later validation failure in
        // this method only writes to the report at level 4.
        if ((openDm == null) || (openDm.length() == 0)) {
            // error exit 01:
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            // Returning here skips process03, and it also skips showReportLastRow at the end of
            // this method.
            return;
        }
        // ここから openDm は 空白ではありません。
        final File inputFolder = new File(openDm);
        // Only existence is tested. A path that exists but is a plain file is still passed on to
        // DMFileUtil.listupDmFiles.
        if (!inputFolder.exists()) {
            // error exit 02:
            landReport.report(4
                            , openDm + " 入力フォルダがありません");
            return;
        }

        // entry10:
        final String saveDm = dmFromFolderToFolder26Dialog.getSaveDm();

        // The output folder is checked only after the input folder has passed, so at most one
        // missing-folder message is reported per run.
        if ((saveDm == null) || (saveDm.length() == 0)) {
            // error exit 11:
            landReport.report(4
                            , "出力フォルダが指定されていません");
            return;
        }

        // entry20:
        final File saveFolder = new File(saveDm);
        // The output folder is not created here. A path that does not exist stops the run before
        // any file is read.
        if (!saveFolder.exists()) {
            // error exit 12:
            landReport.report(4
                            , saveFolder + " 出力フォルダがありません");
            return;
        }

        // entry30:
        landReport.report(3
                , "入力フォルダ "
                  + inputFolder.getAbsolutePath());
        // The coordinate system number reported here is the same value process11 passes to
        // SheetUtil.calcSheetRect for every file.
        landReport.report(3
                , "平面直角座標系番号 = "
                  + Integer.toString(dmFromFolderToFolder26Dialog.getCoordSystemNumber()));

        // entry40:
        final boolean processTo002500 = dmFromFolderToFolder26Dialog.isProcessTo002500();
        // Both level flags are reported as they are. process11 decides which one wins: 2500 when
        // both are true.
        final boolean processTo001000 = dmFromFolderToFolder26Dialog.isProcessTo001000();

        // entry50:
        landReport.report(3
                , "地図情報レベル2500 = "
                  + Boolean.toString(processTo002500));
        landReport.report(3
                , "地図情報レベル1000 = "
                  + Boolean.toString(processTo001000));

        // entry60:
        landReport.report(3
                , "出力フォルダ "
                  + saveFolder.getAbsolutePath());

        // exit80:
        process03(inputFolder, saveFolder, unclosedInfo, closedInfo, rect3d);

        // exit85:
        appMediator.showReportLastRow();

        // exit:

    }

    /**
     * メインループです。
     * @param inputFolder 入力フォルダを指定します。
     * @param saveFolder 出力フォルダを指定します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param closedInfo 連結して閉じた瑕疵を保存します。
     * @param rect3d DM全体の矩形を保存します。 メニューごとの処理が矩形全体に対して二次元の処理の場合に使用します。
     */
    private void process03(final File inputFolder, final File saveFolder
                         , final CheckInfo unclosedInfo, final CheckInfo closedInfo
                         , final Rect3d rect3d) {

        // entry:
        // entry00:
        final File[] files = DMFileUtil.listupDmFiles(inputFolder, landReport);

        // A null file list is the only case that stops the run here. An empty array would go on,
        // produce an empty map and return at the hashMap.isEmpty check.
        if(files == null) {
            // 入力フォルダにファイルがないので処理を抜けます。
            // error exit 01:
            landReport.report(4
                             , inputFolder.getAbsolutePath()
                              + "に.dmあるいは.kihがありません");
            return;
        }

        // Keys are sheet numbers as returned by SheetUtil, without padding. Pieces of different
        // input files that fall on the same sheet are merged into one DMData under the same key.
        final HashMap<String, DMData> hashMap = new HashMap<String, DMData>();


        // rect3d is widened to cover every file read. A cancel during reading stops further files,
        // but the sheets collected so far are still processed and saved.
        process10(files, hashMap, unclosedInfo, rect3d);

        // entry20
        if (hashMap.isEmpty()) {
            // not need to save
            // error exit 02:
            // 保存するデータがないので終了します。
            return;

        }

        // entry30: リストアップした図郭すべてにデータを転送します。
        final Object[] object = hashMap.values().toArray();
        // values().toArray() returns Object[], so the entries are copied into a DMData[] for the
        // later steps. Their order follows HashMap iteration, not sheet number, and that order is
        // also the save order.
        final DMData[] list = new DMData[object.length];
        System.arraycopy(object, 0, list, 0, object.length);

        // entry40:
        // 始めに内部での処理を行います。
        process20(list, unclosedInfo, closedInfo);

        // entry45:
        // 図郭を超えた処理を行います。
        process30(list, unclosedInfo, closedInfo);

        // entry50:
        for (int i = 0; i < list.length; i++) {
            // Grouping runs per sheet after both joining steps, so it sees the joined outlines and
            // the outer lines moved by process30.
            DMGrouping.process00(list[i], unclosedInfo, closedInfo, landReport);
        }

        // entry80:
        // 接続図郭を調べて記憶します。
        process40(list);

        // entry90:
        for (int i = 0; i < list.length; i++) {
            // entry92:
            final String sheetNumber = list[i].getSheetNumber();
            // The stored sheet number was padded to 8 characters in process11. Removing spaces
            // gives the file name, for example a padded number with trailing blanks becomes
            // "<number>.dm".
            final String newSheetNumber = StringUtil.removeSpace(sheetNumber);
            // An existing file with the same name in the output folder is passed to
            // DMWriteUtil.saveDmfile unchanged. Any overwrite behaviour is decided there.
            final File savefile = new File(saveFolder, newSheetNumber + ".dm");
            // Saving happens only after process40, because the neighbouring-sheet numbers written
            // into each DMData are set there.
            DMWriteUtil.saveDmfile(list[i], savefile, hasLicense, landReport);
        }

        // exit loop03:
        // end of success
    }

    /**
     * DMを読み込み、DMに出力します。
     * @param files inputFolderにある .dm あるいは .kihを指定します。
     * @param hashMap 図郭符号と対応したDMを保存します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param rect3d DM全体の矩形を保存します。 メニューごとの処理が矩形全体に対して二次元の処理の場合に使用します。
     */
    private void process10(final File[] files
                         , final HashMap<String, DMData> hashMap
                         , final CheckInfo unclosedInfo
                         , final Rect3d rect3d) {

        // entry:
        // entry00:
        consecutiveChecked = 0;

        // entry10: save
        for (int i = 0; i < files.length; i++) {

            // entry11:
            measureString0 = (i + 1 )
                              + " / "
                              + files.length
                              + " " + " "
                              + files[i].getName();

            // entry12:
            landReport.report(2, null);

            // measureString0 is set before the progress report. For example, the third of ten
            // files named a.dm shows "3 / 10  a.dm".
            process11(files[i], hashMap, unclosedInfo, rect3d);
            // measureCanceled is checked only between files, so a cancel takes effect after the
            // current file has been split into sheets.
            if (measureCanceled) {
                // error exit 01:
                break;
            }
        }
        // exit10:
    }

    /**
     * DMを読み込み、図郭毎のDMデータに出力します。
     * @param file inputFolderにある .dm あるいは .kihを指定します。
     * @param hashMap 図郭符号と対応したDMを保存します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param rect3d DM全体の矩形を保存します。 メニューごとの処理が矩形全体に対して二次元の処理の場合に使用します。
     */
    private void process11(final File file
                         , final HashMap<String, DMData> hashMap
                         , final CheckInfo unclosedInfo
                         , final Rect3d rect3d) {

        // entry:
        // entry00:
        final DMData dmData = DMReadAction.createDmData(file, appMediator);
        // An unreadable file is reported and skipped. It does not widen rect3d and adds nothing to
        // the map.
        if(dmData == null) {
            // error exit 01:
            // ファイルが読み込めませんでした
            landReport.report(4
                             , file.getAbsolutePath()
                               + "がリードできません");
            return;
        }
        // The open report is written only after a successful read.
        landReport.reportOpen(file);

        // entry20:
        // 読み込むDMの範囲を求めて表示します。
        final Rect2d rect2d = dmData.getBounding2D();

        // entry30:
        final Rect3d rect3d2 = dmData.getBoundingBox();
        // The 3D bounding box is widened by the 2D bounds. The sheet calculation below uses this
        // combined box, so no element falls outside the listed sheets.
        rect3d2.expand(rect2d);

        // entry40:
        landReport.report(3
                   , dmData.getFileName()
                     + " 要素の範囲 "
                     + "東西 = "
                     + Fmt.fmt(rect2d.minX, 3)
                     + " , "
                     + Fmt.fmt(rect2d.maxX, 3)
                     + " 幅 "
                     + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));

        // entry45:
        landReport.report(3
                   , dmData.getFileName()
                     + " 要素の範囲 "
                     + "南北 = "
                     + Fmt.fmt(rect2d.minY, 3)
                     + " , "
                     + Fmt.fmt(rect2d.maxY, 3)
                     + " 高 "
                     + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));

        // entry50:
        rect3d.expand(rect3d2);

        // entry60:
        final boolean processTo002500 = dmFromFolderToFolder26Dialog.isProcessTo002500();
        // The dialog settings are read again for every file, so every file in one run uses the
        // same level and coordinate system.
        final boolean processTo001000 = dmFromFolderToFolder26Dialog.isProcessTo001000();
        // The coordinate system number chooses the plane rectangular coordinate system that
        // SheetUtil uses to lay out the sheet grid.
        final int coordSystemNumber = dmFromFolderToFolder26Dialog.getCoordSystemNumber();

        // entry62:
        int level = 0;

        // entry63:
        if (processTo002500) {
            // 2500 is tested first, so when both flags are set the sheets are cut at level 2500.
            // When neither is set the file is logged and skipped, although its bounds have already
            // been added to rect3d.
            level = 2500;
        } else if (processTo001000) {
            level = 1000;
        } else {
            // error exit10:
            ErrorLog.println("DMFromFolderToFolder26Action::process11 unknown process");
            return;
        }

        // entry65:
        final ArrayList<String> sheetNumberArray = new ArrayList<String>(10);
        // SheetUtil fills these two lists in parallel: entry i of the rectangle list is the extent
        // of the sheet numbered by entry i of the number list.
        final ArrayList<Rect2d> sheetRectArray = new ArrayList<Rect2d>(10);

        // entry70:

        final boolean isExtended = false;
        // Both flags are fixed to false for this action and are passed straight to
        // SheetUtil.calcSheetRect.
        final boolean isNewStyle = false;

        // The returned count is the number of entries filled into both lists, and the loop below
        // reads only that many.
        final int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber
                            , level
                            , isExtended
                            , isNewStyle
                            , rect3d2.minX
                            , rect3d2.minY
                            , rect3d2.maxX
                            , rect3d2.maxY
                            , sheetNumberArray
                            , sheetRectArray
                            , landReport);

        // entry80:
        int drawingSheet = 0;
        // The progress total is reset for each file to that file's sheet count.
        measureCountAll = sheetCount;

        // entry90:
        // 含まれる図郭ごとに処理します。

        for (int i = 0; i < sheetCount; i++) {

            // entry91:
            measureCountCurrent = i;

            // entry92
            final DMData dmData2 = (DMData)dmData.clone();

            // entry92:
            final Rect2d rect = sheetRectArray.get(i);
            // entry93:
            dmData2.setSheetRect((Rect2d)rect.clone());

            // entry94:
            DMClipAction.clipBySheetRect(dmData2, (Rect2d)rect.clone());

            // Every sheet gets its own clone of the whole file, clipped to the sheet rectangle, so
            // the source dmData stays unchanged for the next sheet. Clones left with no elements
            // are dropped and never reach the map.
            if (!dmData2.hasElement()) {
                // 地物が無い場合は保存しません。
                // not save in case no element in DMData.
                // exit loop20:
                continue;
            }

            // entry:
            // ここからは、 要素があるときの処理です。
            final int elementCount = dmData2.getElementCount();
            // drawingSheet counts only sheets that kept elements, so the numbers shown in the
            // report skip empty sheets.
            final String sheetNumber = sheetNumberArray.get(i);
            drawingSheet++;
            // Sheets with fewer than 10 elements are reported at level 6 instead of 3. For
            // example, 9 elements gives 6 and 10 elements gives 3.
            final int reportLevel = ((elementCount >= 10) ? 3
                                                         : 6);
            landReport.report(reportLevel
                      , "  "
                        + Fmt.fmt(drawingSheet, 2)
                        + " "
                        + sheetNumber
                        + " 要素数 = "
                        + Fmt.insertComma(elementCount));

            // entry110:
            // 同じ図郭符号のDMDataがHashMapにあるかどうか判定します。

            if (hashMap.containsKey(sheetNumber)) {
                // 同じ図郭符号のDMDataがHashMapにあります。

                // dmData2の要素を同じ図郭符号のDMDataに移動します。
                final DMData dmData3 = hashMap.get(sheetNumber);

                // When another file already produced this sheet, its elements are moved into the
                // stored DMData and the data extent is recomputed from the merged elements. The
                // clone itself is then discarded.
                dmData3.moveAllElement(dmData2);

                // dmData3の要素からデータ範囲を設定します。
                dmData3.setDataRect3d();

            } else {

                // entry:
                // ここからは、 HashMapに図郭符号と対応したDMDataに追加していく処理です。

                // entry120:
                dmData2.setSheetNumber(Fmt.pad(8, sheetNumber));

                // entry125:全角に変換して、10文字にそろえます。
                final String fullString = StringUtil.getFullString(sheetNumber, false);
                // The sheet name is fixed at 10 characters. An 8-character full-width number gets
                // two full-width spaces appended, and a 12-character one is cut to its first 10
                // characters.
                final int length = fullString.length();
                String sheetName = fullString;
                // The padding uses a full-width space, so the name stays entirely full-width.
                if (length < 10) {
                    // 10文字に満たないときは10文字まで増やします。
                    for (int j = length; j < 10; j++) {
                        sheetName = sheetName + "　";
                    }
                } else if (length > 10) {
                    // 10文字を超えたときは10文字までに減らします。
                    sheetName = sheetName.substring(0, 10);
                }

                // Only a newly added sheet gets its number, name and sheet rectangle set. A merged
                // sheet keeps the values of the first file that created it.
                dmData2.setSheetName(sheetName);

                // entry127:
                dmData2.changeSheetRect(rect);

                // entry130:
                dmData2.setDataRect3d();

                // entry135:
                // 作成したDMDataを図郭符号と対応してHashMapに追加します。
                hashMap.put(sheetNumber, dmData2);

            }
            // end of loop20
        }

        // end of process11:
    }

    ////////////////////////////////////////////////////////////////////////
    // network
    ////////////////////////////////////////////////////////////////////////

    /**
     * 建物の軸線をつないで閉じた建物をつくります。　
     * @param dmDataArray DMデータを設定します。　
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param closedInfo 連結して閉じた瑕疵を保存します。
     */
    private void process20(final DMData[] dmDataArray
                         , final CheckInfo unclosedInfo
                         , final CheckInfo closedInfo) {

        // entry:
        // entry00:

        // entry05:
        // DMデータから、閉じていない建物の軸線を集めます。
        final ArrayList<DMPolyline> arrayList = new ArrayList<DMPolyline>(10000);
        // Candidates are taken from every sheet together, so axis lines cut at a sheet edge by the
        // clipping can join across sheets in one network.
        for (int i = 0; i < dmDataArray.length; i++) {

            final DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();

            if (polylines == null) {
                continue;
            }

            for (int j = 0; j < polylines.length; j++) {

                // Lines that are not buildings and lines that are already closed are never changed
                // by this step.
                if (!DMInfo.isBuilding(polylines[j].getClassCode())) {
                    // 建物ではないので飛びます。
                    continue;
                }

                // Only polylines that report not closed can become candidates.
                if (polylines[j].isClosed()) {
                    // 閉じているのでつなぎません。
                    continue;
                }

                final int figureKind = polylines[j].getFigureKind();

                // Only figure kinds 0 and 31 are joined. Every other figure kind is skipped by the
                // continue, which applies to the for loop.
                switch(figureKind) {
                    case 0:
                        // allow to process
                        break;

                    // Figure kind 31 is accepted on the same terms as 0.
                    case 31:
                        // allow to process
                        break;

                    default:
                        continue;
                }

                // add:
                // 対象となる建物です。
                arrayList.add(polylines[j]);

            }

        }

        // With no candidates there is nothing to join, so closedInfo and unclosedInfo get no
        // entries from this step.
        if (arrayList.isEmpty()) {
            // error exit 01:
            Chk.wrt("DMFromFolderToFolder26Action::process20 arrayList is empty");
            return;
        }

        Chk.wrt("DMFromFolderToFolder26Action::process20 arrayList size = "
                + Fmt.insertComma(arrayList.size()));

        // entry:
        // ArrayListをDMPolyline配列に変換します。
        final DMPolyline[] dmPolylineArray0 = DMPolylineUtil.systemArraycopy(arrayList);

        // entry10:
        // DMPolylineから全てのポリゴンを生成します。
        final NetWork netWork = DMPolylineUtil.createNetWork(dmPolylineArray0);

        // entry20:

        netWork.createPolygon(false, null, "");
        // The polygons come from the network built from the candidate lines. Each one is a closed
        // ring formed by candidate line pieces.
        final NetPolygon[] netPolygonArray = netWork.getNetPolygon();

        // A null polygon array ends the step before any candidate is changed or reported.
        if (netPolygonArray == null) {
            // error exit 02:
            Chk.wrt("DMFromFolderToFolder26Action::process20 netPolygon is null");
            return;
        }

        Chk.wrt("DMTinFromBuilding0Action::process03 netPolygon.length = "
                + Fmt.insertComma(netPolygonArray.length));

        // entry30:
        // netPolygonが閉じているように軸線を修正します。
        for (int i = 0; i < netPolygonArray.length; i++) {
            // entry31:
            process21(dmPolylineArray0, netPolygonArray[i], unclosedInfo, closedInfo);
        }

        // entry40:
        int closedInfoIndex0 = 0;
        // Both counters start at 0 and are increased before each addInfo, so entries are numbered
        // from 1 separately in each CheckInfo.
        int unclosedInfoIndex0 = 0;

        for (int i = 0; i < dmPolylineArray0.length; i++) {
            // Lines deleted by process21 were merged into another line and are not reported.
            if (dmPolylineArray0[i].isDeleted()) {
                // なにもしません。
                continue;

            }

            // entry55:
            // 閉じたものは closedInfo に、 閉じれなかったものは unclosedInfo に保存します。
            final Polyline3d linePolyline3d = dmPolylineArray0[i].createPolyline3d();
            final Point3d point3D = dmPolylineArray0[i].getFirstPoint3d();

            // Each message starts with the sheet number of the line's own DMData, followed by the
            // class code and figure kind, so an entry can be traced to its output file.
            final String sheetNumber = dmPolylineArray0[i].getDmData().getSheetNumber();

            String errMsg0 = sheetNumber;

            errMsg0 += " 分類コード=" + dmPolylineArray0[i].getClassCode();
            final int figureKind = dmPolylineArray0[i].getFigureKind();
            errMsg0 += " 図形区分=" + figureKind;

            // The closed test is made after every polygon has been processed. A candidate that no
            // polygon changed stays open and is counted as not closed.
            if (dmPolylineArray0[i].isClosed()) {

                // 接続して閉じたとき
                String errMsg00 = errMsg0;
                errMsg00 += " 閉じました";

                //count
                closedInfoIndex0++;

                // add closedInfo:
                closedInfo.addInfo(closedInfoIndex0, errMsg00, linePolyline3d, point3D, linePolyline3d);

            } else {
                String errMsg01 = errMsg0;
                errMsg01 += " 閉じることができなかった";

                //count
                unclosedInfoIndex0++;

                // add unclosedInfo:
                unclosedInfo.addInfo(unclosedInfoIndex0, errMsg01, linePolyline3d, point3D, linePolyline3d);
            }
        }
        //end of loop00:

        if (closedInfoIndex0 > 0) {
            landReport.report(5
                    , "接続して閉じた建物の数 = "
                    + Fmt.insertComma(closedInfoIndex0));
        }

        // Counts are reported only when non-zero, closed ones at level 5 and unclosed ones at
        // level 6.
        if (unclosedInfoIndex0 > 0) {
            landReport.report(6
                    , "閉じれなかった建物の数 = "
                    + Fmt.insertComma(unclosedInfoIndex0));
        }

    }

    /**
     * 軸線を修正して閉じた建物を生成します。　
     * @param dmPolylineArray dmから読みこんだポリラインを設定します。　
     * @param netPolygon dmから読みこんだポリラインから生成します。　
     */
    private void process21(final DMPolyline[] dmPolylineArray
                         , final NetPolygon netPolygon
                         , final CheckInfo unclosedInfo
                         , final CheckInfo closedInfo) {

        // entry:
        // entry00:
        final Polyline3d polygon3d = netPolygon.createPolyline3d();

        // entry10:
        final ArrayList<DMPolyline> arrayList = new ArrayList<DMPolyline>(4);

        // Every polygon scans the whole candidate array again. Lines deleted or closed by an
        // earlier polygon are skipped, so a line is merged into at most one outline.
        for (int j = 0; j < dmPolylineArray.length; j++) {

            if (dmPolylineArray[j].isDeleted()) {
                continue;
            }

            // A closed line cannot be part of another outline, so only open lines are tested.
            if (dmPolylineArray[j].isClosed()) {
                continue;    // go to loop01:
            }

            // entry11:
            final int count = dmPolylineArray[j].getCount();
            final double[] x = dmPolylineArray[j].getX();
            final double[] y = dmPolylineArray[j].getY();

            // k and k1 walk consecutive vertex pairs. A line with fewer than 2 points has no
            // segment and is never selected.
            for (int k = 0, k1 = 1; k1 < count; k++, k1++) {

                // entry12:
                // ポリゴンの上にポリラインがあるときは含めます。
                final boolean isFirst = polygon3d.isOnPolyline(x[k], y[k], x[k1], y[k1], true);

                if (isFirst) {
                    // add:
                    // ポリゴンと重なったポリライン
                    arrayList.add(dmPolylineArray[j]);
                    // One segment lying on the polygon is enough. Breaking here adds each line
                    // only once even when several of its segments are on the polygon.
                    break;
                }

                // end of loop02:
            }
            // end of loop01:
        }

        // No open line lying on this polygon means the polygon cannot be rebuilt from candidates.
        // The event is logged and the remaining polygons continue.
        if (arrayList.isEmpty()) {
            // error exit05:

            ErrorLog.println("DMFromFolderToFolder26Action::process21 arrayList is empty");

            // 処理続行可能です。エラーログが残りました。
            return;
        }

        // ArrayListをDMPolyline配列に変換します。
        final DMPolyline[] dmPolyline1 = DMPolylineUtil.systemArraycopy(arrayList);
        // The selected lines are copied to an array so that the two selection loops and the
        // rewrite loop below use the same indices.
        Chk.wrt("DMFromFolderToFolder26Action::process21 dmPolyline1.length = "
                 + dmPolyline1.length);

        // entry30:
        // dmPolline1.length==1なら処理しません。
        if (dmPolyline1.length == 1) {
            // error exit06:
            // 処理できませんでしたが、エラーログではありません。
            Chk.wrt("DMFromFolderToFolder26Action::process21 dmPolyline1.length is one");
            return;
        }

        // entry40:
        int index0 = 0;
        // Starts at 0, so a line is chosen only if its sheet overlaps the polygon with positive
        // area. If no sheet overlaps at all, index0 stays 0 and the first line is kept.
        double maxArea0 = 0.;
        DMData dmData0 = null;

        // loop00:
        for (int i = 0; i < dmPolyline1.length; i++) {

            // entry42:
            final DMData dmData00 = dmPolyline1[i].getDmData();
            // The sheet rectangle of each line's own DMData is intersected with the polygon. The
            // line from the sheet holding the largest part of the building keeps the outline.
            final Rect2d rect2d = dmData00.getSheetRect();
            final Polyline2d polygon2d = rect2d.createPolyline2d();

            // entry44:
            final Polyline3d[] polyline30 = Area2Util.getIntersection(polygon3d.size(), polygon3d.getX(), polygon3d.getY()
                                             , polygon2d.size(), polygon2d.getX(), polygon2d.getY());

            // A null intersection means no overlap with this sheet, so this line cannot become
            // index0.
            if (polyline30 == null) {
                continue;
            }
            final double area0 = Polyline3dUtil.getArea2D(polyline30);
            // The comparison is strict, so on equal areas the earlier line keeps the choice.
            if (area0 > maxArea0) {
                index0 = i;
                maxArea0 = area0;
                dmData0 = dmData00;
            }
            // end of loop00:
        }

        // entry50:
        int index1 = 0;
        // The longest line is found only for comparison. It is written to the check log and never
        // changes which line is kept.
        double maxArea1 = 0.;
        DMData dmData1 = null;
        // loop01:
        for (int i = 0; i < dmPolyline1.length; i++) {
            // entry51:
            final double length = dmPolyline1[i].getLength2D();
            // maxArea1 holds a 2D length, not an area. A strict comparison keeps the first of
            // equally long lines.
            if (length > maxArea1) {
                // entry52:
                index1 = i;
                maxArea1 = length;
                dmData1 = dmPolyline1[i].getDmData();
            }
            // end of loop01:
        }

        // The log entry is written only when both the chosen indices and their sheets differ, that
        // is when the longest line lies in a different sheet from the one kept.
        if ((index0 != index1)
                && (dmData0 != dmData1)) {
            Chk.wrt("DMFromFolderToFolder26Action::process21 different index0 = "
                  + index0
                  + " index1 = "
                  + index1);
        }

        // entry55: 1本だけ残してポリゴンの座標を設定し、他は削除します。
        // loop20:
        for (int i = 0; i < dmPolyline1.length; i++) {
            // entry56:

            if (i == index0) {
                // entry57:

                // 図郭矩形で囲ったポリラインと同じようにします。

                final double area2D = polygon3d.getArea2D();
                // Only a positive signed area is reversed, so the stored ring always ends with a
                // non-positive signed area, the same orientation as rings framed by the sheet
                // rectangle.
                if (area2D > 0) {
                    // 向きが反対です。時計まわりになります。
                    polygon3d.reverse();
                }

                // The kept line takes the whole polygon outline and record type 1, and it remains
                // in its own DMData, so the joined building is saved in the sheet holding most of
                // it.
                dmPolyline1[i].setPolyline(polygon3d);

                // 種別を1にします。
                dmPolyline1[i].setRecordType(1);

            } else {
                // The other lines are only flagged as deleted. process20 skips them when reporting
                // and later scans here skip them too.
                dmPolyline1[i].setDeleted(true);
            }
        }


        return;

    }

    ////////////////////////////////////////////////////////////////////////
    // following is on-across procedure.
    ////////////////////////////////////////////////////////////////////////

    /**
     * 図郭外の建物処理を行います。
     * @param dmDataArray DMデータを設定します。
     * @param unclosedInfo 閉じれなかった瑕疵を保存します。
     * @param closedInfo 連結して閉じた瑕疵を保存します。
     */
    private void process30(final DMData[] dmDataArray
                           , final CheckInfo unclosedInfo
                           , final CheckInfo closedInfo) {

        // entry:
        // entry00: 全ての閉じた建物を集めます。

        final ArrayList<DMPolyline> arrayList00
         = new ArrayList<DMPolyline>();

        // entry05: 図形区分が0以外の建物を集めます。
        final ArrayList<DMPolyline> arrayListNN
         = new ArrayList<DMPolyline>();

        // Both lists are gathered from all sheets at once, because this step moves lines between
        // sheets.
        for (int i = 0; i < dmDataArray.length; i++) {

            final DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();

            if (polylines == null) {
                continue;
            }

            for (int j = 0; j < polylines.length; j++) {

                if (!DMInfo.isBuilding(polylines[j].getClassCode())) {
                    // 建物ではないので飛びます。
                    continue;
                }

                final int figureKind = polylines[j].getFigureKind();

                switch(figureKind) {
                    case 0:
                        // Only figure kind 0 buildings closed in 2D can act as containers. Open
                        // figure kind 0 buildings fall into neither list.
                        if (polylines[j].isClosed2D()) {
                            // 閉じた建物を集めます。
                            arrayList00.add(polylines[j]);
                        }
                        break;

                    // Every building with a figure kind other than 0 becomes a line to relocate,
                    // whether open or closed.
                    default:
                        // add:
                        arrayListNN.add(polylines[j]);
                        continue;
                }

            }

        }

        Chk.wrt("DMFromFolderToFolder26Action::process30 arrayList00.size = "
                 + arrayList00.size());

        Chk.wrt("DMFromFolderToFolder26Action::process30 arrayListNN.size = "
                 + arrayListNN.size());

        // Without any closed building there is nothing to test against, so nothing moves. This is
        // not treated as a failure.
        if (arrayList00.isEmpty()) {
            // process cannot be processed.
            // error exit 01:
            // this is allowed error

            return;
        }

        // Likewise, without any line of non-zero figure kind nothing can move.
        if (arrayListNN.isEmpty()) {
            // process cannot be processed.
            // error exit 02:
            // this is allowed error

            return;
        }

        // entry:
        // ArrayListをDMPolyline配列に変換します。
        final DMPolyline[] dmPolylineArray00 = DMPolylineUtil.systemArraycopy(arrayList00);

        // Both lists are copied to arrays before the nested loops, which only flag lines as
        // deleted and never remove them.
        final DMPolyline[] dmPolylineArrayNN = DMPolylineUtil.systemArraycopy(arrayListNN);

        // entry10:
        int count = 0;

        // loop00: for the outside line
        for (int i = 0; i < dmPolylineArrayNN.length; i++) {

            // entry12:
            if (dmPolylineArrayNN[i].getCount() < 2) {
                // error exit 15:
                // 2点未満は処理しません。
                continue;
            }

            // entry15:
            final double[] x = dmPolylineArrayNN[i].getX();
            final double[] y = dmPolylineArrayNN[i].getY();
            // Only the midpoint of the first edge is tested. For example, a first edge from (0,0)
            // to (10,4) is tested at (5,2), so the later vertices of a line do not affect where it
            // is moved.
            final double pointX = (x[0] + x[1]) / 2.;
            final double pointY = (y[0] + y[1]) / 2.;

            // loop01: for the inside line
            for (int j = 0; j < dmPolylineArray00.length; j++) {
                // entry17: 最初の辺の中点が閉じた建物の内部にあるかどうか判定します。

                final double[] inX = dmPolylineArray00[j].getX();
                final double[] inY = dmPolylineArray00[j].getY();
                final int size = dmPolylineArray00[j].getCount();

                // A closed building that does not hold the midpoint is passed over and the next
                // closed building is tested.
                final boolean isEdgeInside = Geom2d.isInsideAngle(pointX, pointY, size, inX, inY, true, true);

                if (!isEdgeInside) {
                    // 閉じた建物の内側またはポリゴン上にありません。飛びます。
                    continue;
                }

                // entry18:
                final DMData dmData0 = dmPolylineArrayNN[i].getDmData();
                final DMData dmData1 = dmPolylineArray00[j].getDmData();

                // A line that is already in the same sheet as its container stays where it is.
                // Only lines in another DMData are moved.
                if (dmData0 == dmData1) {
                    // 同じ図郭なので飛びます。
                    continue;
                }

                // entry20:
                dmData1.addElement((DMPolyline)dmPolylineArrayNN[i].clone(), dmPolylineArray00[j]);
                // The container's DMData gets a clone linked to the containing building, and the
                // original is only flagged as deleted, so the line ends up stored once in the
                // sheet of the building that contains it.
                dmPolylineArrayNN[i].setDeleted(true);

                count++;

                // The first containing building in another sheet wins, so each line is moved at
                // most once.
                break;

                // last: end of loop01:
            }

            // last: end of loop00:
        }

        // last:
        Chk.wrt("DMFromFolderToFolder26Action::process30 count = "
                 + count);

    }

    ////////////////////////////////////////////////////////////////////////
    // following process check of sheet rect
    ////////////////////////////////////////////////////////////////////////

    /**
     * 各図郭が接続する図郭符号を調べます。
     * @param dmDataArray 図郭を設定します。
     */
    private void process40(final DMData[] dmDataArray) {

        // entry:
        //entry00:
        // 最初に rectChecker を用意します。

        // entry01:
        // 全ての図郭を含む範囲を求めます。
        final Rect2d totalRect2d = new Rect2d();
        // The union of all sheet rectangles gives RectChecker its full extent. It is built before
        // any rectangle is added, sized by the number of sheets.
        for (int i = 0; i < dmDataArray.length; i++) {
            // entry02:
            final Rect2d rect = dmDataArray[i].getSheetRect();
            // Every sheet rectangle is added with its DMData as source, so a hit in process42
            // leads straight back to that sheet's data.
            totalRect2d.expand(rect);
        }

        // entry03:
        final RectChecker rectChecker = new RectChecker(totalRect2d, dmDataArray.length);

        // entry05:
        for (int i = 0; i < dmDataArray.length; i++) {

            // entry06:
            final Rect2d rect = dmDataArray[i].getSheetRect();

            // entry07:
            rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, dmDataArray[i]);

        }

        // entry10:
        for (int i = 0; i < dmDataArray.length; i++) {
            // entry11:

            // 指定された図郭が各番号の隣にあるかどうか判定します。

            process41(dmDataArray[i], rectChecker);
        }

    }

    /**
     * 指定された図郭が各番号の隣にあるかどうか判定します。
     * @param dmData 図郭を設定します。
     * @param rectChecker 図郭範囲を設定します。
     */
    private void process41(final DMData dmData, final RectChecker rectChecker) {

        //entry:
        // entry00:
        final Rect2d sheetRect = dmData.getSheetRect();

        // entry01:
        final double orgX = (sheetRect.minX + sheetRect.maxX) / 2.;
        // The centre of the sheet is the start point for all eight neighbour probes.
        final double orgY = (sheetRect.minY + sheetRect.maxY) / 2.;

        // These values are the full sheet width and height, so each probe lands on the centre of
        // the adjacent sheet. For example, a sheet from x=0 to 400 has its centre at 200 and its
        // east probe at 600, the centre of the sheet from 400 to 800.
        final double halfWidth = sheetRect.maxX - sheetRect.minX;
        final double halfHeight = sheetRect.maxY - sheetRect.minY;

        // entry02:
        process42(1, orgX - halfWidth, orgY + halfHeight, rectChecker, dmData);

        // entry03:
        process42(2, orgX + 0., orgY + halfHeight, rectChecker, dmData);

        // entry04:
        process42(3, orgX + halfWidth, orgY + halfHeight, rectChecker, dmData);

        // entry05:
        process42(4, orgX + halfWidth, orgY + 0., rectChecker, dmData);

        // entry06:
        process42(5, orgX + halfWidth, orgY - halfHeight, rectChecker, dmData);

        // entry07:
        process42(6, orgX + 0., orgY - halfHeight, rectChecker, dmData);

        // entry08:
        process42(7, orgX - halfWidth, orgY - halfHeight, rectChecker, dmData);

        // entry09:
        process42(8, orgX - halfWidth, orgY + 0., rectChecker, dmData);

    }

    /**
     * 指定された座標にある図郭を探し、隣接図郭として設定します。
     * @param direction 方向を設定します。
     * @param x ポリゴンのX軸の値を設定します。
     * @param y ポリゴンのY軸の値を設定します。
     * @param rectChecker 図郭範囲を設定します。
     * @param dmData 図郭を設定します。
     */
    private void process42(final int direction, final double x, final double y
                         , final RectChecker rectChecker, final DMData dmData) {

        // entry:

        // entry00: rectChecker.getRectByPoint(x, y, rectArrayList) は 見つかった数を返します。
        // 0 なら隣接図郭はありません。
        final ArrayList<Rect2s> rectArrayList = new ArrayList<Rect2s>();

        // Probes run clockwise from upper-left (1) through up, upper-right, right, lower-right,
        // down and lower-left to left (8), with y increasing upward. Each probe asks which added
        // rectangles contain the point.
        final int hit0 = rectChecker.getRectByPoint(x, y, rectArrayList);

        String sheetNumber = "";

        // With no sheet at the probe point, the neighbour for that direction is set to 8 spaces,
        // the same width as the padded sheet numbers.
        if (hit0 == 0) {
            // 空白を設定します。
            final int spaceLth = 8;
            for (int i = 0; i < spaceLth; i++) {
                // A char is appended one at a time, giving exactly spaceLth characters.
                sheetNumber += ' ';
            }
            // set "        "
            dmData.setNextSheet(direction, sheetNumber);

        } else {
            // 最初に見つかった要素を使います。
            final Rect2s rect2s = rectArrayList.get(0);
            // When several rectangles contain the point, for example on a shared sheet edge, the
            // first one returned is used. The stored sheet number is the padded 8-character form
            // set in process11.
            final DMData mate0 = (DMData)rect2s.getSource();
            sheetNumber = mate0.getSheetNumber();
            // set a found "NNNNNNNN"
            dmData.setNextSheet(direction, sheetNumber);
        }

    }

}
