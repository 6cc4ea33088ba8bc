/*
 * Builds a merged terrain TIN from an old and a new TIN, each split into one text file per map
 * sheet. A range polygon is read and can be offset. Old triangles lying wholly outside the range
 * are kept, and so are new triangles lying wholly inside it. Outline polygons are built from both
 * kept sets, the gap between them is triangulated, and the gap triangles are clipped per sheet and
 * written as pad and merged files. Control runs process00 to process03, then process04, which
 * fills a shared DataSetSheet list through process10/11 (old) and process20/21 (new), then
 * process30/31. processDialog must run first, because every later step reads its options from the
 * dialog it creates.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointCorrect;
import ixdefen.geometry.TriPointSort;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * Menu action for the merge. hasLicense, landReport, appMediator, menuName, measureCanceled and
 * the measure* progress fields are not declared here, so they come from WelraTroAction or its
 * ancestors; every step reads or writes them.
 */
public class TINSubtract4Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * Passed to the superclass as the menu name and used as the dialog title when the dialog is
     * first created.
     */
    private static final String MENU_NAME = "TINの差分と合併4";

    /** これより面積の小さい輪郭ポリゴンは除く */
    private static final double SMALL_AREA_2D_00001 = 1.0;

    /** 面積表示の小数点以下の桁数 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** 旧 DXF レイヤ */
    private static final String DXF_LAYER_OLD = "OLD";

    /** 新 DXF レイヤ */
    private static final String DXF_LAYER_NEW = "NEW";

    /**
     * Created on the first processDialog call and reused after that. It stays null until then, so
     * every process method depends on processDialog having run before it.
     */
    private TINSubtract4Dialog tinSubtract4Dialog;

    /** Temporary Folder File. */
    private File folderTempFile = null;

    /** 何個ごとにレポート表示するか */
    public static final int REPORT_PER_10 = 10;

    /**
     * コンストラクタ
     * @param enabled 有効かどうか
     * @param appMediator AppMediator
     */
    public TINSubtract4Action(boolean enabled, AppMediator appMediator) {
        // Registers the action under MENU_NAME with the given enabled state and mediator.
        super(MENU_NAME, enabled, appMediator);
    }

    /**
     * ライセンスチェックを行い、メンバ変数の hasLicense に書き込む。
     */
    private void processCheckLicense() {
        // Only sets the flag to true. It is not cleared here, so a licence seen once stays
        // recorded for this instance.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログ表示。
     * @return ダイアログ内で OK された場合は true。キャンセルの場合は false を返す。
     */
    @Override
    public boolean processDialog() {
        // The licence is checked before the dialog opens, so the warning appears first. Processing
        // is still allowed without a licence.
        processCheckLicense();
        if (!hasLicense) {
            appMediator.showWarningDialog(menuName,
                    "ライセンスがないので、一部のデータを改変します");
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog on the main frame. Later calls only
        // re-run initialize, so the dialog keeps its window and position.
        if (tinSubtract4Dialog == null) {
            tinSubtract4Dialog = new TINSubtract4Dialog(MENU_NAME,
                    appMediator);
            tinSubtract4Dialog.initialize();
            tinSubtract4Dialog.pack();
            tinSubtract4Dialog.setLocationToCenter(landFrame);
        }
        else {
            tinSubtract4Dialog.initialize();
        }
        tinSubtract4Dialog.setVisible(true);
        // The result reflects only whether the user confirmed the dialog; cancelling makes the
        // caller skip process00.
        if (!tinSubtract4Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * 処理の開始。
     * @param checkInfoPolygon checkInfoPolygon 情報保存用。ポリゴン。
     * @param checkInfoOutline checkInfoOutline 外周線
     * @param rect3dAll 矩形範囲。
     */
    @Override
    public boolean process00(CheckInfo checkInfoPolygon,
            CheckInfo checkInfoOutline, Rect3d rect3dAll) {
        // Returns true whenever process01 returns normally. Every failure inside the pipeline is
        // reported through landReport or ErrorLog rather than through this return value.
        process01(checkInfoPolygon, checkInfoOutline, rect3dAll);
        return true;
    }

    /**
     * 実際の処理。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     * @param rect3d 矩形範囲。
     */
    private void process01(CheckInfo infoPolygon, CheckInfo infoOutline,
            Rect3d rect3d) {
        // A missing licence only adds a level-4 report line. The licence flag is passed on to the
        // writers further down.
        if (!hasLicense) {
            landReport.report(4,
                    menuName + " - ライセンスが設定されていません");
        }
        // Pure pass-through to the next stage; the parameters are forwarded unchanged.
        process02(infoPolygon, infoOutline, rect3d);
    }

    /**
     * インスタンス処理の補助。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     * @param rect3d 矩形範囲。
     */
    private void process02(CheckInfo infoPolygon, CheckInfo infoOutline,
            Rect3d rect3d) {
        process03(infoPolygon, infoOutline, rect3d);
    }

    /**
     * 範囲指定ポリゴンと分類コード用ポリゴンの読込み。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     * @param rect3d 矩形範囲。
     */
    private void process03(CheckInfo infoPolygon, CheckInfo infoOutline,
            Rect3d rect3d) {
        // Reads the range polygon. It is taken as a triangulated tile for inside tests and as
        // outline rings for on-boundary tests, and the optional classification-code polygons are
        // loaded before process04 runs.
        String stringPoly = tinSubtract4Dialog.getOpenAny();
        File openAny = new File(stringPoly);
        if (!openAny.exists()) {
            landReport.report(4, openAny.getAbsolutePath()
                    + " ファイルがありません");
            return;
        }
        int coordSystemNumber = tinSubtract4Dialog.getCoordSystemNumber();

        TriPointTile triPointTilePoly = null;
        Polyline3d[] polyline3dPolyAll = null;
        // Sign selects the offset side. Example: 3.0 gives leftSide true with offset 3.0, and -2.5
        // gives leftSide false with offset 2.5. A value of 0.0 skips the offset block entirely.
        double polyExpand = tinSubtract4Dialog.getExpandWidth();
        landReport.report(3, "範囲指定のポリゴンの拡大  幅 = "
                + polyExpand + " メートル");
        boolean isReduceMemoryUsage = tinSubtract4Dialog
                .isReduceMemoryUsage();
        landReport.report(3, "メモリー使用量を減らす = " + isReduceMemoryUsage);
        appMediator.showReportLastRow();
        // The offset path runs only for a non-zero width and a .shp file holding polygons. Any
        // other input falls through to the unexpanded reader below.
        if (polyExpand != 0.0) {
            if (StringUtil.isSameExtension(openAny.getName(), "shp")) {
                SHPData shpData = SHPReadUtil.readShapeFile(
                        openAny, landReport, null);
                if (shpData != null && shpData.isPolygon()) {
                    Polyline3d[] polyline3d = shpData.createPolyline3dAlive();

                    // Duplicate points, needles and self-loops are removed before offsetting, so
                    // each ring handed to createOffsetPolyline is already cleaned.
                    Polyline3dUtil.removeSamePoint(polyline3d, true);
                    Polyline3dUtil.removeNeedle(polyline3d);
                    Polyline3dUtil.removeSelfLoop(polyline3d, 0, true);

                    double offset;
                    boolean leftSide;
                    if (polyExpand > 0.0) {
                        leftSide = true;
                        offset = polyExpand;
                    }
                    else {
                        leftSide = false;
                        offset = -polyExpand;
                    }

                    ArrayList<Polyline3d> arrayListOffset = new ArrayList<>(
                            polyline3d.length);
                    // Each ring is offset on its own. Rings whose offset returns null are dropped,
                    // so the result can hold fewer rings than the input.
                    for (int ii = 0; ii < polyline3d.length; ii++) {
                        Polyline3d polyline3dOffset = Polyline3dUtil.createOffsetPolyline(
                                polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(),
                                polyline3d[ii].getZ(), leftSide, offset);
                        if (polyline3dOffset != null) {
                            polyline3dOffset.reverse();
                            arrayListOffset.add(polyline3dOffset);
                        }

                    }
                    Polyline3d[] polyline3dOffsetAll = Polyline3dUtil
                            .systemArraycopy(arrayListOffset);
                    // The same three clean-up steps are run again on the offset rings before they
                    // are triangulated.
                    Polyline3dUtil.removeSamePoint(polyline3dOffsetAll, true);
                    Polyline3dUtil.removeNeedle(polyline3dOffsetAll);
                    Polyline3dUtil.removeSelfLoop(polyline3dOffsetAll, 0, true);

                    // The offset rings are triangulated into the tile used for inside tests. If
                    // that fails, both variables stay null and the original file is used for the
                    // tile and the outline alike.
                    TriPointTile triPointTileTemp = TINUtil
                            .createPolygonTIN(polyline3dOffsetAll, null);
                    if (triPointTileTemp != null) {
                        // The tile and the rings are set together, so the inside test and the
                        // boundary test describe the same expanded shape.
                        triPointTilePoly = triPointTileTemp;
                        polyline3dPolyAll = polyline3dOffsetAll;
                        Chk.wrt("TINSubtract4Action::process03 offset = "
                                + offset);
                        Chk.wrt("TINSubtract4Action::process03 leftSide = "
                                + leftSide);
                    }
                }
            }
        }
        if (triPointTilePoly == null) {
            // Fallback, and also the normal path when no expansion is asked for: the range file is
            // triangulated directly through DifferentExtensions.
            triPointTilePoly = DifferentExtensions
                    .createTriPointTile(2, openAny.getAbsolutePath(),
                            coordSystemNumber, infoPolygon, appMediator);
        }
        if (triPointTilePoly == null) {
            landReport.report(4, openAny.getAbsolutePath()
                    + " 範囲指定ポリゴン内部にTINが発生できません");
            return;
        }

        // Rings are read from the file only when the offset path did not supply them. This keeps
        // them paired with the tile built from the same file.
        if (polyline3dPolyAll == null) {
            polyline3dPolyAll = DifferentExtensions.createPolyline3d(
                    openAny, coordSystemNumber, infoPolygon, landReport);
        }
        if (polyline3dPolyAll == null) {
            landReport.report(4, openAny.getAbsolutePath()
                    + " 範囲指定ポリゴンの外周線が取得できません");
            return;
        }

        // Segment index over the range rings. It backs the isOnSegment checks in process12 and
        // process22.
        CheckSegmentTile checkSegmentTilePoly = CheckSegmentTileUtil
                .createCheckSegmentTile(polyline3dPolyAll);
        if (measureCanceled) {
            return;
        }
        // A GC request after the range polygon is built, before the optional classification
        // polygons are loaded.
        System.gc();

        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        TriPointTile triPointTileClassCode2101 = null;
        TriPointTile triPointTileClassCode6114 = null;
        // Classification tiles are built only when the option is on and a path is given. Each tile
        // can stay null on its own; processSetClassCode does nothing only when both are null.
        if (tinSubtract4Dialog.isFirstClassCode()) {
            String string2101 = tinSubtract4Dialog
                    .getOpenShpClassCode2101();
            String string6114 = tinSubtract4Dialog
                    .getOpenShpClassCode6114();
            if (string2101 != null && string2101.length() > 0) {
                triPointTileClassCode2101 = DifferentExtensions
                        .createTriPointTile(2,
                                string2101, coordSystemNumber, infoPolygon,
                                appMediator);
            }
            if (string6114 != null && string6114.length() > 0) {
                triPointTileClassCode6114 = DifferentExtensions
                        .createTriPointTile(2,
                                string6114, coordSystemNumber, infoPolygon,
                                appMediator);
            }
        }
        System.gc();

        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        process04(triPointTilePoly, triPointTileClassCode2101,
                triPointTileClassCode6114, checkSegmentTilePoly, infoPolygon,
                infoOutline);
    }

    /**
     * 旧TIN、新TINを図郭ごとに読み込み、新旧の間の処理へ進む。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     */
    private void process04(TriPointTile triPointTilePoly,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114,
            CheckSegmentTile checkSegmentTilePoly, CheckInfo infoPolygon,
            CheckInfo infoOutline) {
        // Shared list of per-sheet state. process10 adds one entry per old file whose name maps to
        // a sheet. process20 reuses an entry with the same sheet rectangle or appends a new one.
        ArrayList<DataSetSheet> arrayListSheet = new ArrayList<>(1000);
        process10(triPointTilePoly, tileClassCode2101, tileClassCode6114,
                checkSegmentTilePoly, arrayListSheet, infoPolygon, infoOutline);
        // A cancel during the old pass stops the whole run before the new TIN folder is read.
        if (measureCanceled) {
            return;
        }
        super.measureResetStringAndCount();
        System.gc();

        process20(triPointTilePoly, tileClassCode2101, tileClassCode6114,
                checkSegmentTilePoly, arrayListSheet, infoPolygon, infoOutline);
        if (measureCanceled) {
            return;
        }
        super.measureResetStringAndCount();
        System.gc();

        // Empty when neither folder produced a file whose name maps to a sheet, including when
        // both folders are missing.
        if (arrayListSheet.isEmpty()) {
            landReport.report(4, "新旧TINの図郭情報等が特定できません");
            return;
        }
        // Copies the list into a typed array for process30 and process31.
        Object[] objectSheet = arrayListSheet.toArray();
        DataSetSheet[] sheets = new DataSetSheet[objectSheet.length];
        System.arraycopy(objectSheet, 0, sheets, 0, objectSheet.length);
        process30(triPointTilePoly, tileClassCode2101, tileClassCode6114,
                sheets, infoPolygon, infoOutline);
    }

    /**
     * 旧TINのフォルダ内のファイルを図郭ごとに読み込む。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     */
    private void process10(TriPointTile triPointTilePoly,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114,
            CheckSegmentTile checkSegmentTilePoly,
            ArrayList<DataSetSheet> arrayListSheet,
            CheckInfo infoPolygon, CheckInfo infoOutline) {
        // Old-TIN pass: each text file in the folder is mapped to a sheet rectangle from its base
        // name and then split by process11.
        String string = tinSubtract4Dialog.getOpenTinOld();
        File folderOld = new File(string);
        if (!folderOld.exists()) {
            landReport.report(4, folderOld.getAbsolutePath()
                    + "旧TINのフォルダがありません");
            return;
        }
        // A null listing ends the old pass quietly. The new pass still runs, because process04
        // checks only measureCanceled.
        File[] fileArrayOld = TXTFileUtil.listupTxtFiles(folderOld, landReport);
        if (fileArrayOld == null) {
            return;
        }
        // The save folder is optional. If it is given but missing, the pass stops before any old
        // file is read.
        File folderSave = null;
        String folderSaveString = tinSubtract4Dialog.getSaveTinOld();
        if (folderSaveString != null && folderSaveString.length() > 0) {
            folderSave = new File(folderSaveString);
            if (!folderSave.exists()) {
                landReport.report(4,
                        "TINを保存するフォルダ「" + folderSave.getAbsolutePath()
                                + "」がありません");
                return;
            }
        }

        measureString0 = "旧TIN";
        measureCountAll = fileArrayOld.length;
        for (int ii = 0; ii < fileArrayOld.length; ii++) {
            measureCountCurrent = ii;
            measureString1 = (ii + 1) + " / " + fileArrayOld.length
                    + " " + fileArrayOld[ii].getName();
            String body = StringUtil.getBodyName(fileArrayOld[ii].getName());
            // The sheet rectangle comes from the file's base name: getSheetRect2500Four is tried
            // first, then getSheetRectMultiple. Files matching neither are reported and skipped.
            Rect2d rect2dSheet = SheetUtil.getSheetRect2500Four(body, true);
            if (rect2dSheet == null) {
                rect2dSheet = SheetUtil.getSheetRectMultiple(body);
            }
            if (rect2dSheet == null) {
                landReport.report(4, fileArrayOld[ii]
                        .getAbsolutePath() + " ファイル名から図郭が特定できません");
                continue;
            }
            // The sheet is registered before its triangles are read. It stays in the list even
            // when the file cannot be read or has no triangles outside the range.
            DataSetSheet sheet = new DataSetSheet(body, rect2dSheet);
            sheet.setFileOpenTinOld(fileArrayOld[ii]);
            arrayListSheet.add(sheet);

            process11(fileArrayOld[ii], triPointTilePoly, tileClassCode2101,
                    tileClassCode6114, checkSegmentTilePoly, sheet, folderSave,
                    infoPolygon, infoOutline);

            if (measureCanceled) {
                return;
            }
            // Every tenth file (index 0, 10, 20, ...) triggers a GC request and refreshes the
            // report and memory display.
            if (ii % REPORT_PER_10 == 0) {
                System.gc();
                appMediator.showReportLastRow();
                appMediator.updateMemoryStatus();
            }

        }
    }

    /**
     * 旧TINの処理。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     */
    private void process11(File file,
            TriPointTile triPointTilePoly, TriPointTile tileClassCode2101,
            TriPointTile tileClassCode6114, CheckSegmentTile checkSegmentTilePoly,
            DataSetSheet sheet, File folderSave,
            CheckInfo infoPolygon, CheckInfo infoOutline) {
        // Reads one old sheet and stores three views of it: a tile of the whole TIN, the outside
        // triangles for saving, and a corrected outside set for outline building. The TIN reader
        // returns null on failure, and the sheet is then left empty.
        TriPoint[] triPointTileOldOpenOrg = TINTxtReaderUtil.createTriPointArray(
                file, landReport, true);
        if (triPointTileOldOpenOrg == null) {
            return;
        }
        // Zero-area triangles are removed and the rest are turned to positive 2D orientation
        // before any tile is built, so every later inside test sees consistently oriented
        // triangles.
        TriPoint[] triPointTileOldOpen1 = TriPointUtil
                .removeZeroArea2D(triPointTileOldOpenOrg);
        TriPointUtil.reverseToPositiveArea2D(triPointTileOldOpen1);
        boolean isReduceMemoryUsage = tinSubtract4Dialog
                .isReduceMemoryUsage();
        // With the memory option, shared vertices are merged first and the tile is built in the
        // shared form.
        if (isReduceMemoryUsage) {
            TriPointUtil.shareTriangleVertex(triPointTileOldOpen1);
        }
        TriPointTile triPointTileOldOpen2;
        if (isReduceMemoryUsage) {
            triPointTileOldOpen2 = TriPointTileUtil
                    .createTriPointTileShare(triPointTileOldOpen1);
        } else {
            triPointTileOldOpen2 = TriPointTileUtil
                    .createTriPointTile(triPointTileOldOpen1);
        }
        // This tile covers every remaining old triangle, inside and outside the range. process30
        // uses it to keep gap triangles that lie within the old TIN coverage.
        sheet.setTriPointTileOldOpen(triPointTileOldOpen2);
        ArrayList<TriPoint> arrayListOutside = new ArrayList<>(
                triPointTileOldOpen1.length);
        ArrayList<TriPoint> arrayListInside = new ArrayList<>(
                triPointTileOldOpen1.length);

        for (int ii = 0; ii < triPointTileOldOpen1.length; ii++) {
            // True means the triangle is wholly outside the range
            // polygon. Only these old triangles are kept.
            boolean isOutside = process12(triPointTileOldOpen1[ii],
                    triPointTilePoly, checkSegmentTilePoly);
            if (isOutside) {
                arrayListOutside.add(triPointTileOldOpen1[ii]);
            }
            else {
                arrayListInside.add(triPointTileOldOpen1[ii]);
            }
        }
        landReport.report(3,
                file.getName() + " 範囲外 = " + arrayListOutside.size());
        landReport.report(3,
                file.getName() + " 範囲内 = " + arrayListInside.size());
        // When no triangle is outside, the sheet keeps null for its old save array, old save tile
        // and old outline array. Later loops skip such sheets.
        if (arrayListOutside.isEmpty()) {
            return;
        }
        TriPoint[] triPoint0 = TriPointUtil.systemArraycopy(arrayListOutside);
        // The setter also builds the tile that process30 uses to exclude gap triangles already
        // covered by kept old triangles.
        sheet.setTriPointOldForSave(triPoint0);
        // Classification codes are assigned before saving, so the written file carries them. Only
        // triangles whose layer is still 0 are changed.
        processSetClassCode(triPoint0, tileClassCode2101, tileClassCode6114);

        if (folderSave != null) {
            // The kept triangles are written under the source file's own name inside the save
            // folder.
            File fileSave = new File(folderSave, file.getName());
            TINTxtWriterUtil.saveTinTxt(triPoint0, fileSave,
                    tinSubtract4Dialog.isFirstClassCode(),
                    hasLicense, landReport);
        }
        // The three correction passes run in this order on the kept set, and their result feeds
        // only the outline polygons. The array saved above and the one stored for the merge are
        // not affected by these passes.
        TriPoint[] triPointOldOutline1 = TriPointCorrect
                .processDeleteSameTriangle(triPoint0,
                        infoPolygon, infoOutline);

        TriPoint[] triPointOldOutline2 = TriPointCorrect
                .processDeleteZeroArea2D(triPointOldOutline1, infoPolygon,
                        infoOutline);

        TriPoint[] triPointOldOutline3 = TriPointCorrect
                .processDeleteOverlap(triPointOldOutline2, infoPolygon,
                        infoOutline);
        sheet.setTriPointOldForOutline(triPointOldOutline3);
    }

    /**
     * ローカル処理の補助。旧TINの処理。
     * @param triPoint 判定する三角形
     * @param triPointTilePoly 範囲指定ポリゴンの TIN
     * @param checkSegmentTilePoly 範囲指定ポリゴンの外周線
     * @return TriPoint のうち、外に出ている場合は true。
     */
    private boolean process12(TriPoint triPoint,
            TriPointTile triPointTilePoly,
            CheckSegmentTile checkSegmentTilePoly) {
        // Returns true only when the triangle passes every check. No vertex and not its centroid
        // may lie in the range TIN, no vertex may lie on a range ring, and no edge may meet the
        // range TIN's boundary. Example: a triangle whose three vertices lie outside but whose
        // edge cuts across a corner of the range is caught by the edge test and treated as not
        // outside.
        if (triPointTilePoly
                .isInTriangle(triPoint.apex0.x, triPoint.apex0.y)) {
            return false;
        }
        if (triPointTilePoly
                .isInTriangle(triPoint.apex1.x, triPoint.apex1.y)) {
            return false;
        }
        if (triPointTilePoly
                .isInTriangle(triPoint.apex2.x, triPoint.apex2.y)) {
            return false;
        }
        Point3d point3d = new Point3d();
        triPoint.getCenter(point3d);
        if (triPointTilePoly.isInTriangle(point3d.x, point3d.y)) {
            return false;
        }

        if (checkSegmentTilePoly.isOnSegment(triPoint.apex0.x, triPoint.apex0.y)) {
            return false;
        }
        if (checkSegmentTilePoly.isOnSegment(triPoint.apex1.x, triPoint.apex1.y)) {
            return false;
        }
        if (checkSegmentTilePoly.isOnSegment(triPoint.apex2.x, triPoint.apex2.y)) {
            return false;
        }

        // One buffer is reused for all three edge tests; only the boolean result is read.
        Point4d point4dIntersection = new Point4d();
        if (triPointTilePoly.getIntersectionNear2D(
                triPoint.apex0.x, triPoint.apex0.y, triPoint.apex1.x,
                triPoint.apex1.y, point4dIntersection)) {
            return false;
        }
        if (triPointTilePoly.getIntersectionNear2D(
                triPoint.apex1.x, triPoint.apex1.y, triPoint.apex2.x,
                triPoint.apex2.y, point4dIntersection)) {
            return false;
        }
        if (triPointTilePoly.getIntersectionNear2D(
                triPoint.apex2.x, triPoint.apex2.y, triPoint.apex0.x,
                triPoint.apex0.y, point4dIntersection)) {
            return false;
        }

        return true;
    }

    /**
     * 新TINのフォルダ内のファイルを図郭ごとに読み込む。
     * @param infoPolygon 情報保存用。ポリゴン。
     * @param infoOutline 外周線
     */
    private void process20(TriPointTile triPointTilePoly,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114,
            CheckSegmentTile checkSegmentTilePoly,
            ArrayList<DataSetSheet> arrayListSheet,
            CheckInfo infoPolygon, CheckInfo infoOutline) {
        // New-TIN pass. It mirrors process10 but attaches each file to the sheet with the same
        // rectangle, creating the sheet when no old file matched it.
        String string = tinSubtract4Dialog.getOpenTinNew();
        File folderNew = new File(string);
        if (!folderNew.exists()) {
            landReport.report(4, folderNew.getAbsolutePath()
                    + "新TINの入力フォルダがありません");
            return;
        }
        File[] fileArrayNew = TXTFileUtil.listupTxtFiles(folderNew, landReport);
        if (fileArrayNew == null) {
            return;
        }
        File folderSave = null;
        String folderSaveString = tinSubtract4Dialog.getSaveTinNew();
        if (folderSaveString != null && folderSaveString.length() > 0) {
            folderSave = new File(folderSaveString);
            // As in the old pass, a missing save folder stops the new pass before any file is
            // read.
            if (!folderSave.exists()) {
                landReport.report(4, folderSave.getAbsolutePath()
                        + " 新TINを保存するフォルダがありません");
                return;
            }
        }

        measureString0 = "新TIN";
        measureCountAll = fileArrayNew.length;
        for (int ii = 0; ii < fileArrayNew.length; ii++) {
            measureCountCurrent = ii + 1;
            measureString1 = (ii + 1) + " / " + fileArrayNew.length
                    + " " + fileArrayNew[ii].getName();
            String body = StringUtil.getBodyName(fileArrayNew[ii].getName());
            Rect2d rect2dSheet = SheetUtil.getSheetRect2500Four(body, true);
            if (rect2dSheet == null) {
                rect2dSheet = SheetUtil.getSheetRectMultiple(body);
            }
            if (rect2dSheet == null) {
                landReport.report(4, fileArrayNew[ii]
                        .getAbsolutePath() + " ファイル名から図郭が特定できません");
                continue;
            }

            // Linear search over the sheets registered so far, comparing rectangles with isSame;
            // the first match wins.
            DataSetSheet sheetTarget = null;
            for (int jj = 0; jj < arrayListSheet.size(); jj++) {
                DataSetSheet sheet = arrayListSheet.get(jj);

                if (rect2dSheet.isSame(sheet.getRect2dSheet(), true)) {
                    sheetTarget = sheet;
                    break;
                }
            }
            if (sheetTarget == null) {
                // 同じ図郭の旧TINがない
                sheetTarget = new DataSetSheet(body, rect2dSheet);
                arrayListSheet.add(sheetTarget);
            }

            sheetTarget.setFileOpenTinNew(fileArrayNew[ii]);

            // Unlike process11, the new pass gets no polygon check info, because new triangles go
            // through no correction step.
            process21(fileArrayNew[ii], triPointTilePoly, tileClassCode2101,
                    tileClassCode6114, checkSegmentTilePoly, sheetTarget,
                    folderSave, infoOutline);
            if (measureCanceled) {
                return;
            }
            if (ii % REPORT_PER_10 == 0) {
                System.gc();
                appMediator.showReportLastRow();
                appMediator.updateMemoryStatus();
            }
        }
    }

    /**
     * 新TINの処理。
     * @param infoOutline 外周線
     */
    private void process21(File file, TriPointTile triPointTilePoly,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114,
            CheckSegmentTile checkSegmentTilePoly, DataSetSheet sheet,
            File folderSave, CheckInfo infoOutline) {
        // Reads one new sheet and keeps the triangles lying wholly inside the range. Reading,
        // orientation and tile building follow process11.
        TriPoint[] triPointTileNewOpenOrg = TINTxtReaderUtil.createTriPointArray(
                file, landReport, true);
        if (triPointTileNewOpenOrg == null) {
            return;
        }
        TriPoint[] triPointTileNewOpen1 = TriPointUtil
                .removeZeroArea2D(triPointTileNewOpenOrg);
        TriPointUtil.reverseToPositiveArea2D(triPointTileNewOpen1);
        boolean isReduceMemoryUsage = tinSubtract4Dialog
                .isReduceMemoryUsage();
        if (isReduceMemoryUsage) {
            TriPointUtil.shareTriangleVertex(triPointTileNewOpen1);
        }
        TriPointTile triPointTileNewOpen2;
        if (isReduceMemoryUsage) {
            triPointTileNewOpen2 = TriPointTileUtil
                    .createTriPointTileShare(triPointTileNewOpen1);
        } else {
            triPointTileNewOpen2 = TriPointTileUtil
                    .createTriPointTile(triPointTileNewOpen1);
        }
        // Tile of every remaining new triangle. process30 uses it to keep gap triangles that lie
        // within the new TIN coverage, and processForRoad uses it to look up elevations.
        sheet.setTriPointTileNewOpen(triPointTileNewOpen2);
        ArrayList<TriPoint> arrayListInside = new ArrayList<>(
                triPointTileNewOpen1.length);
        ArrayList<TriPoint> arrayListOutside = new ArrayList<>(
                triPointTileNewOpen1.length);

        for (int ii = 0; ii < triPointTileNewOpen1.length; ii++) {
            boolean isInside = process22(triPointTileNewOpen1[ii],
                    triPointTilePoly, checkSegmentTilePoly);
            if (isInside) {
                arrayListInside.add(triPointTileNewOpen1[ii]);
            }
            else {
                arrayListOutside.add(triPointTileNewOpen1[ii]);
            }
        }
        landReport.report(3,
                file.getName() + " 範囲内 = " + arrayListInside.size());
        landReport.report(3,
                file.getName() + " 範囲外 = " + arrayListOutside.size());
        // With no inside triangles, the new save array and new save tile stay null for this sheet.
        if (arrayListInside.isEmpty()) {
            return;
        }
        // The kept new triangles are used as they are both for saving and for the new outline
        // polygon; there is no separate corrected copy.
        TriPoint[] triPoint0 = TriPointUtil.systemArraycopy(arrayListInside);
        sheet.setTriPointNewForSave(triPoint0);
        processSetClassCode(triPoint0, tileClassCode2101, tileClassCode6114);

        if (folderSave != null) {
            File fileSave = new File(folderSave, file.getName());
            TINTxtWriterUtil.saveTinTxt(triPoint0, fileSave,
                    tinSubtract4Dialog.isFirstClassCode(),
                    hasLicense, landReport);
        }
    }

    /**
     * ローカル処理の補助。新TIN
     * @param triPoint 判定する三角形
     * @param triPointTilePoly 範囲指定ポリゴンの TIN
     * @param checkSegmentTilePoly 範囲指定ポリゴンの外周線
     * @return TriPoint のうち、内にある場合は true。
     */
    private boolean process22(TriPoint triPoint,
            TriPointTile triPointTilePoly,
            CheckSegmentTile checkSegmentTilePoly) {
        // Stricter than a negation of process12. All three vertices and the centroid must lie in
        // the range TIN, and no vertex may lie on a range ring. A triangle touching the boundary
        // with one vertex is therefore kept by neither process12 nor this method, and process30
        // fills that strip.
        if (!triPointTilePoly
                .isInTriangle(triPoint.apex0.x, triPoint.apex0.y)) {
            return false;
        }
        if (!triPointTilePoly
                .isInTriangle(triPoint.apex1.x, triPoint.apex1.y)) {
            return false;
        }
        if (!triPointTilePoly
                .isInTriangle(triPoint.apex2.x, triPoint.apex2.y)) {
            return false;
        }
        Point3d point3d = new Point3d();
        triPoint.getCenter(point3d);
        if (!triPointTilePoly.isInTriangle(point3d.x, point3d.y)) {
            return false;
        }

        if (checkSegmentTilePoly.isOnSegment(triPoint.apex0.x, triPoint.apex0.y)) {
            return false;
        }
        if (checkSegmentTilePoly.isOnSegment(triPoint.apex1.x, triPoint.apex1.y)) {
            return false;
        }
        if (checkSegmentTilePoly.isOnSegment(triPoint.apex2.x, triPoint.apex2.y)) {
            return false;
        }

        return true;
    }


    /**
     * 新旧の輪郭ポリゴンを作成し、その間の TIN を作成する。
     * @param checkInfoPolygon checkInfoPolygon 情報保存用。ポリゴン。
     * @param checkInfoOutline checkInfoOutline 外周線
     */
    private void process30(TriPointTile triPointTilePoly,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114,
            DataSetSheet[] dataSetSheets, CheckInfo checkInfoPolygon,
            CheckInfo checkInfoOutline) {
        // Builds outline polygons around the kept old and new triangles, triangulates the gap
        // between them, filters the gap triangles and hands them to process31.
        boolean isReduceMemoryUsage = tinSubtract4Dialog
                .isReduceMemoryUsage();
        measureString0 = "旧輪郭ポリゴン作成...";
        PolygonOutside[] polygonOutsidePolyOld = null;
        {
            // 旧TIN Outline からのポリゴン作成
            ArrayList<TriPoint> arrayListTriPoint = new ArrayList<>(
                    1000000);
            for (int ii = 0; ii < dataSetSheets.length; ii++) {
                TriPoint[] triPointOldOutline = dataSetSheets[ii]
                        .getTriPointOldForOutline();
                if (triPointOldOutline != null) {
                    for (int jj = 0; jj < triPointOldOutline.length; jj++) {
                        arrayListTriPoint.add(triPointOldOutline[jj]);
                    }
                }
            }
            TriPoint[] triPointOldArray0 = TriPointUtil
                    .systemArraycopy(arrayListTriPoint);
            // Triangles are sorted by 3D area before overlap removal, which receives them in that
            // order along with this action.
            TriPoint[] triPointOldArray1 = TriPointSort
                    .sortFromSmallArea3D(triPointOldArray0);

            TriPoint[] triPointOldArray2 = TriPointUtil
                    .removeOverlapTriangleSimple(triPointOldArray1, this);

            TriPointTile triPointTileOld;
            if (isReduceMemoryUsage) {
                triPointTileOld = TriPointTileUtil
                        .createTriPointTileShare(triPointOldArray2);
            } else {
                triPointTileOld = TriPointTileUtil
                        .createTriPointTile(triPointOldArray2);
            }
            // Outer polygons of the old tile. Those below SMALL_AREA_2D_00001 are removed, and a
            // null result aborts the whole run with a log entry.
            PolygonOutside[] polygonOutsideOld0 = TriPointTileUtil
                    .createPolygonOutsie(triPointTileOld);

            polygonOutsidePolyOld = PolygonOutsideUtil.removeAreaSmall0(
                    polygonOutsideOld0, SMALL_AREA_2D_00001, true);

            if (polygonOutsidePolyOld == null) {
                ErrorLog.println(
                        "TINSubtract4Action::process30 old polygonOutside1 is null");
                return;
            }
            Chk.wrt("TINSubtract4Action::process30 old polygonOutside0.length = "
                            + polygonOutsideOld0.length);
            Chk.wrt("TINSubtract4Action::process30 old polygonOutside1.length = "
                            + polygonOutsidePolyOld.length);
        }
        // Another name for the old polygons. It is non-null here because a null result returned
        // above.
        PolygonOutside[] polygonOutsideSave = polygonOutsidePolyOld;

        if (polygonOutsideSave != null) {
            landReport.report(3, "旧輪郭ポリゴンの数 = "
                    + Fmt.insertComma(polygonOutsideSave.length));
            appMediator.showReportLastRow();
        }
        super.measureResetStringAndCount();
        if (measureCanceled) {
            return;
        }
        System.gc();

        measureString0 = "新輪郭ポリゴン作成...";
        PolygonOutside[] polygonOutsidePolyNew = null;
        {
            // 新TIN からのポリゴン作成
            ArrayList<TriPoint> arrayListTriPoint = new ArrayList<>(
                    1000000);
            // The new polygons are built from the kept new triangles directly, without the sort
            // and overlap removal used for the old set.
            for (int ii = 0; ii < dataSetSheets.length; ii++) {
                TriPoint[] triPointNewForSave = dataSetSheets[ii]
                        .getTriPointNewForSave();
                if (triPointNewForSave != null) {
                    for (int jj = 0; jj < triPointNewForSave.length; jj++) {
                        arrayListTriPoint.add(triPointNewForSave[jj]);
                    }
                }
            }
            TriPoint[] triPointNewArray = TriPointUtil
                    .systemArraycopy(arrayListTriPoint);
            TriPointTile triPointTileNew;
            if (isReduceMemoryUsage) {
                triPointTileNew = TriPointTileUtil
                        .createTriPointTileShare(triPointNewArray);
            } else {
                triPointTileNew = TriPointTileUtil
                        .createTriPointTile(triPointNewArray);
            }
            PolygonOutside[] polygonOutsideNew0 = TriPointTileUtil
                    .createPolygonOutsie(triPointTileNew);

            Chk.wrt("TINSubtract4Action::process30 new polygonOutside0.length = "
                    + polygonOutsideNew0.length);
            PolygonOutside[] polygonOutsideNew1 = PolygonOutsideUtil
                    .removeAreaSmall0(polygonOutsideNew0, SMALL_AREA_2D_00001,
                            true);
            if (polygonOutsideNew1 == null) {
                ErrorLog.println(
                        "TINSubtract4Action::process30 new polygonOutside1 is null");
                return;
            }
            Chk.wrt("TINSubtract4Action::process30 new polygonOutside1.length = "
                    + polygonOutsideNew1.length);
            polygonOutsidePolyNew = polygonOutsideNew1;
        }
        if (polygonOutsidePolyNew != null) {
            landReport.report(3, "新輪郭ポリゴンの数 = "
                    + Fmt.insertComma(polygonOutsidePolyNew.length));
            appMediator.showReportLastRow();
        }
        super.measureResetStringAndCount();
        if (measureCanceled) {
            return;
        }
        System.gc();
        // Each old ring is cloned and added to the polygon check info. Entries are numbered by
        // polygon (ii + 1), so all rings of one polygon share a number, and the label carries the
        // ring area to three decimals.
        for (int ii = 0; ii < polygonOutsidePolyOld.length; ii++) {
            Polyline3d[] polyline3dAll = polygonOutsidePolyOld[ii]
                    .getPolyline3dAll();
            for (int jj = 0; jj < polyline3dAll.length; jj++) {
                Polyline3d polyline3d = (Polyline3d) polyline3dAll[jj].clone();
                Point3d point3d = polyline3d.getFirstPoint();
                double area2D = polyline3d.getArea2D();
                checkInfoPolygon.addInfo(ii + 1,
                        "旧輪郭ポリゴン 面積=" + Fmt.fmt(area2D, DECIMAL_PLACE_3),
                        polyline3d, point3d, polyline3d);
            }
        }

        for (int ii = 0; ii < polygonOutsidePolyNew.length; ii++) {
            Polyline3d[] polyline3dAll = polygonOutsidePolyNew[ii]
                    .getPolyline3dAll();
            for (int jj = 0; jj < polyline3dAll.length; jj++) {
                Polyline3d polyline3d = (Polyline3d) polyline3dAll[jj]
                        .clone();
                Point3d point3d = polyline3d.getFirstPoint();
                double area2D = polyline3d.getArea2D();
                checkInfoPolygon.addInfo(ii + 1,
                        "新輪郭ポリゴン 面積=" + Fmt.fmt(area2D, DECIMAL_PLACE_3),
                        polyline3d, point3d, polyline3d);
            }
        }
        // The DXF of both outline sets is written before the gap TIN is built, so it exists even
        // if triangulation fails later.
        processSaveDxf(polygonOutsidePolyOld, polygonOutsidePolyNew);
        if (measureCanceled) {
            return;
        }

        measureString0 = "新旧の間のTIN作成...";
        // 新旧の間のTIN
        Rect2d rect2dAll = new Rect2d();
        rect2dAll.expand(polygonOutsidePolyOld);
        rect2dAll.expand(polygonOutsidePolyNew);

        int vertexCount = 0;
        vertexCount += PolygonOutsideUtil.getVertexAll(polygonOutsidePolyOld);
        vertexCount += PolygonOutsideUtil.getVertexAll(polygonOutsidePolyNew);
        // 1つのレイヤにする
        TINCreateInfo tinCreateInfo = new TINCreateInfo(1);
        TINCreator tinCreator = new TINCreator(rect2dAll, vertexCount,
                tinCreateInfo);

        // New rings go in first, then old rings, all as polylines on layer 1. processForRoad may
        // then add extra points in the gap.
        for (int ii = 0; ii < polygonOutsidePolyNew.length; ii++) {
            Polyline3d[] polyline3dAll = polygonOutsidePolyNew[ii]
                    .getPolyline3dAll();
            for (int jj = 0; jj < polyline3dAll.length; jj++) {
                tinCreator.addPolyline0(polyline3dAll[jj].size(),
                        polyline3dAll[jj].getX(), polyline3dAll[jj].getY(),
                        polyline3dAll[jj].getZ(), 1, null);
            }
        }

        for (int ii = 0; ii < polygonOutsidePolyOld.length; ii++) {
            Polyline3d[] polyline3dAll = polygonOutsidePolyOld[ii]
                    .getPolyline3dAll();
            for (int jj = 0; jj < polyline3dAll.length; jj++) {
                tinCreator.addPolyline0(polyline3dAll[jj].size(),
                        polyline3dAll[jj].getX(), polyline3dAll[jj].getY(),
                        polyline3dAll[jj].getZ(), 1, null);
            }
        }

        processForRoad(tinCreator, polygonOutsidePolyOld, polygonOutsidePolyNew,
                dataSetSheets, checkInfoPolygon, checkInfoOutline);
        TriPointTile triPointTileNewOld = new TriPointTile(rect2dAll,
                vertexCount);

        // A failed triangulation or an empty result is logged and stops the run, so no pad or
        // merge files are written.
        boolean result = tinCreator.createTIN(triPointTileNewOld);
        if (!result) {
            ErrorLog.println("TINSubtract4Action::process30　cannot create TIN");
            return;
        }
        int triangleSize = triPointTileNewOld.size();
        if (triangleSize == 0) {
            ErrorLog.println(
                    "TINSubtract4Action::process30　triangle size is zero");
            return;
        }
        Chk.wrt("TINSubtract4Action::process30 triangle size = "
                + Fmt.insertComma(triangleSize));
        if (measureCanceled) {
            return;
        }
        // The outlines of the gap TIN are recorded as "新旧の間" entries in the outline check info.
        Polyline3d[] polyline3dAll = triPointTileNewOld.createOutline();
        for (int ii = 0; ii < polyline3dAll.length; ii++) {
            checkInfoOutline.addInfo(ii + 1, "新旧の間",
                    polyline3dAll[ii], polyline3dAll[ii].getFirstPoint(),
                    polyline3dAll[ii]);
        }
        super.measureResetStringAndCount();
        System.gc();

        // 旧TIN と新TIN の内部で、保存される旧新の三角形に含まれないもの
        Point3d point3d = new Point3d();

        // A gap triangle is kept only if its centroid lies in some sheet's full old TIN and in
        // some sheet's full new TIN, but in no kept old triangle and no kept new triangle.
        // Example: a centroid covered by an old triangle that was inside the range and by a new
        // triangle that was outside it passes all four tests and becomes a pad triangle.
        TriPoint[] triPointNewOld = triPointTileNewOld.getTriPointArray();
        ArrayList<TriPoint> arrayListTriPoint = new ArrayList<>(
                triPointNewOld.length);
        measureString0 = "接合三角形の特定";
        measureCountAll = triPointNewOld.length;
        // The finally block resets progress on every exit from the filter, including the early
        // returns below.
        try {
            for (int ii = 0; ii < triPointNewOld.length; ii++) {
                measureCountCurrent = ii;
                triPointNewOld[ii].getCenter(point3d);

                boolean isInTriangle = false;

                for (int jj = 0; jj < dataSetSheets.length; jj++) {
                    TriPointTile triPointTileOldOpen = dataSetSheets[jj]
                            .getTriPointTileOldOpen();
                    if (triPointTileOldOpen != null) {
                        isInTriangle = triPointTileOldOpen
                                .isInTriangle(point3d.x, point3d.y);
                        if (isInTriangle) {
                            break;
                        }
                    }
                }
                if (!isInTriangle) {
                    continue;
                }
                isInTriangle = false;
                for (int jj = 0; jj < dataSetSheets.length; jj++) {
                    TriPointTile triPointTileNewOpen = dataSetSheets[jj]
                            .getTriPointTileNewOpen();
                    if (triPointTileNewOpen != null) {
                        isInTriangle = triPointTileNewOpen
                                .isInTriangle(point3d.x, point3d.y);
                        if (isInTriangle) {
                            break;
                        }
                    }
                }
                if (!isInTriangle) {
                    continue;
                }

                isInTriangle = false;
                for (int jj = 0; jj < dataSetSheets.length; jj++) {
                    TriPointTile triPointTileOldForSave = dataSetSheets[jj]
                            .getTriPointTileOldForSave();
                    if (triPointTileOldForSave != null) {
                        isInTriangle = triPointTileOldForSave
                                .isInTriangle(point3d.x, point3d.y);
                        if (isInTriangle) {
                            break;
                        }
                    }
                }
                if (isInTriangle) {
                    continue;
                }

                // isInTriangle is false on entry here, because the check before it continues on
                // true.
                for (int jj = 0; jj < dataSetSheets.length; jj++) {
                    TriPointTile triPointTileNewForSave = dataSetSheets[jj]
                            .getTriPointTileNewForSave();
                    if (triPointTileNewForSave != null) {
                        isInTriangle = triPointTileNewForSave
                                .isInTriangle(point3d.x, point3d.y);
                        if (isInTriangle) {
                            break;
                        }
                    }
                }
                if (isInTriangle) {
                    continue;
                }
                arrayListTriPoint.add(triPointNewOld[ii]);
            }

            super.measureResetStringAndCount();
            // No joint triangles means no check file, pad files or merge files; the run ends after
            // a log entry.
            if (arrayListTriPoint.isEmpty()) {
                ErrorLog.println(
                        "TINSubtract4Action::process30　arrayListTriPoint is empty");
                return;
            }
            // Held only for the debug count of all gap triangles before filtering.
            TriPoint[] triPoint0 = triPointNewOld;
            TriPoint[] triPoint1 = TriPointUtil
                    .systemArraycopy(arrayListTriPoint);
            Chk.wrt("TINSubtract4Action::process30 triPoint0.length = "
                    + Fmt.insertComma(triPoint0.length));
            Chk.wrt("TINSubtract4Action::process30 triPoint1.length = "
                    + Fmt.insertComma(triPoint1.length));
            processSetClassCode(triPoint1, tileClassCode2101, tileClassCode6114);

            String fileSaveCheck = tinSubtract4Dialog
                    .getSaveTinChk();
            // The check file is optional. ".txt" is appended when the extension differs, so "gap"
            // becomes "gap.txt" and "gap.dat" becomes "gap.dat.txt".
            if (fileSaveCheck != null && fileSaveCheck.length() > 0) {
                if (!StringUtil.isSameExtension(fileSaveCheck, "txt")) {
                    fileSaveCheck += ".txt";
                }
                File fileText = new File(fileSaveCheck);
                TINTxtWriterUtil.saveTinTxt(triPoint1, fileText,
                        tinSubtract4Dialog.isFirstClassCode(),
                        hasLicense, landReport);
                appMediator.showReportLastRow();
            }

            if (measureCanceled) {
                return;
            }
            process31(tileClassCode2101, tileClassCode6114, triPoint1,
                    dataSetSheets,
                    checkInfoPolygon, checkInfoOutline);
        } finally {
            super.measureResetStringAndCount();
        }

    }

    /**
     * ローカル処理の補助。パッド処理。
     * @param checkInfoPolygon checkInfoPolygon 情報保存用。ポリゴン。
     * @param checkInfoOutline checkInfoOutline 外周線
     */
    private void process31(TriPointTile tileClassCode2101,
            TriPointTile tileClassCode6114, TriPoint[] triPoint0,
            DataSetSheet[] dataSetSheets, CheckInfo checkInfoPolygon,
            CheckInfo checkInfoOutline) {
        // Clips the joint triangles to each sheet rectangle and writes pad files and merged files
        // per sheet.
        Chk.wrt("TINSubtract4Action::process31 triPoint0.length = " + Fmt.insertComma(triPoint0.length));
        boolean isReduceMemoryUsage = tinSubtract4Dialog
                .isReduceMemoryUsage();
        // 切取
        for (int ii = 0; ii < dataSetSheets.length; ii++) {
            Rect2d rect2d = dataSetSheets[ii].getRect2dSheet();
            RoundNumber roundNumber = new RoundNumber(3, 3,
                    3);
            // Each sheet gets the joint triangles clipped to its rectangle. A null result leaves
            // that sheet's pad null, and such sheets are skipped when pad files are written.
            TriPoint[] triPoint1 = TINUtil.getClippedTriPoint(triPoint0,
                    rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
                    roundNumber);
            if (triPoint1 != null) {
                Chk.wrt("TINSubtract4Action::process31 ii = " + ii + " triPoint1.length = " + Fmt.insertComma(triPoint1.length));
                // With the memory option, vertices of the clipped triangles are shared before they
                // are stored on the sheet.
                if (isReduceMemoryUsage) {
                    TriPointUtil.shareTriangleVertex(triPoint1);
                }
                dataSetSheets[ii].setTriPointPad(triPoint1);
            }
            else {
                Chk.wrt("TINSubtract4Action::process31 ii = " + ii + " triPoint1.length is zero");
            }
        }
        if (measureCanceled) {
            return;
        }
        // The pad folder is optional. Each file is named after the sheet's base name plus ".txt".
        // A missing folder is reported, but the merge step still runs.
        String folderPadName = tinSubtract4Dialog.getSaveTinPad();
        if (folderPadName != null && folderPadName.length() > 0) {
            File folderPad = new File(folderPadName);
            if (folderPad.exists()) {
                for (int ii = 0; ii < dataSetSheets.length; ii++) {
                    TriPoint[] triPointPad = dataSetSheets[ii]
                            .getTriPointPad();
                    if (triPointPad != null) {
                        // Codes are assigned again because the clipped triangles may be new
                        // objects with layer 0. Triangles that already carry a code are left as
                        // they are.
                        processSetClassCode(triPointPad, tileClassCode2101,
                                tileClassCode6114);
                        String body = dataSetSheets[ii].getBodyName();
                        File saveFile = new File(folderPad,
                                new StringBuilder(body).append(".txt").toString());
                        TINTxtWriterUtil.saveTinTxt(triPointPad, saveFile,
                                tinSubtract4Dialog.isFirstClassCode(),
                                hasLicense, landReport);
                    }
                    if (ii % REPORT_PER_10 == 0) {
                        appMediator.showReportLastRow();
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            }
            else {
                landReport.report(4, folderPad.getAbsolutePath()
                        + " 出力フォルダがありません");
            }
        }
        if (measureCanceled) {
            return;
        }
        // The merge output per sheet joins kept old, kept new and pad triangles. Any of them may
        // be null, for example a sheet with only an old file, and sheets whose merge returns null
        // are skipped.
        String folderSaveMergeName = tinSubtract4Dialog.getSaveTinMerge();
        if (folderSaveMergeName != null && folderSaveMergeName.length() > 0) {
            File folderSaveMerge = new File(folderSaveMergeName);
            if (folderSaveMerge.exists()) {
                for (int ii = 0; ii < dataSetSheets.length; ii++) {
                    TriPoint[] triPointPad0 = dataSetSheets[ii]
                            .getTriPointOldForSave();
                    TriPoint[] triPointPad1 = dataSetSheets[ii]
                            .getTriPointNewForSave();
                    TriPoint[] triPointPad2 = dataSetSheets[ii]
                            .getTriPointPad();
                    TriPoint[] triPointMerge = TriPointUtil.mergeTriPoint(
                            triPointPad0, triPointPad1, triPointPad2);
                    if (triPointMerge != null) {
                        processSetClassCode(triPointMerge, tileClassCode2101,
                                tileClassCode6114);
                        String body = dataSetSheets[ii].getBodyName();

                        File saveFile = new File(folderSaveMerge,
                                new StringBuilder(body).append(".txt").toString());
                        TINTxtWriterUtil.saveTinTxt(triPointMerge, saveFile,
                                tinSubtract4Dialog.isFirstClassCode(),
                                hasLicense, landReport);
                    }
                    if (ii % REPORT_PER_10 == 0) {
                        appMediator.showReportLastRow();
                    }
                    if (measureCanceled) {
                        break;
                    }
                }
            }
            else {
                landReport.report(4, folderSaveMerge.getAbsolutePath()
                        + " 出力フォルダがありません");
            }
        }
    }


    /**
     * レイヤが 0 の三角形に、重心の位置から分類コード 6114、2101、7521 を設定する。
     */
    private void processSetClassCode(TriPoint[] triPoints,
            TriPointTile tileClassCode2101, TriPointTile tileClassCode6114) {
        // Nothing is assigned when both tiles are null, so layer-0 triangles stay 0 in that case.
        if (tileClassCode2101 == null && tileClassCode6114 == null) {
            return;
        }
        Point3d point3d = new Point3d();
        for (int ii = 0; ii < triPoints.length; ii++) {
            // Only layer 0 is touched, so repeated calls on the same triangles do nothing after
            // the first. The centroid decides the code: inside the 6114 tile gives 6114, otherwise
            // inside the 2101 tile gives 2101, otherwise 7521. Example: a centroid inside both
            // tiles gets 6114.
            if (triPoints[ii].getLayer() == 0) {
                boolean check = false;
                triPoints[ii].getCenter(point3d);
                if (!check && tileClassCode6114 != null) {
                    check = tileClassCode6114.isInTriangle(point3d.x, point3d.y);
                    if (check) {
                        triPoints[ii].setLayer(6114);
                    }
                }
                if (!check && tileClassCode2101 != null) {
                    check = tileClassCode2101.isInTriangle(point3d.x, point3d.y);
                    if (check) {
                        triPoints[ii].setLayer(2101);
                    }
                }
                if (!check) {
                    triPoints[ii].setLayer(7521);
                }
            }
        }
    }


    /**
     * 分類コード 2101 の線の各辺の中点のうち、新旧の輪郭ポリゴンの外にあるものを、
     * 新TIN の標高を付けて TIN 作成の点に加える。
     * @param checkInfoPolygon checkInfoPolygon 情報保存用。ポリゴン。
     * @param checkInfoOutline checkInfoOutline 外周線
     */
    private void processForRoad(TINCreator tinCreator,
            PolygonOutside[] outsideSaveOld, PolygonOutside[] outsideSaveNew,
            DataSetSheet[] dataSetSheets, CheckInfo checkInfoPolygon,
            CheckInfo checkInfoOutline) {
        // The classification-code-2101 shapefile is read again here as polylines, separately from
        // the tile built in process03. Any missing option, file or data ends this step quietly.
        if (!tinSubtract4Dialog.isFirstClassCode()) {
            return;
        }
        String roadPlyName = tinSubtract4Dialog.getOpenShpClassCode2101();
        if (roadPlyName == null || roadPlyName.length() == 0) {
            return;
        }
        File fileShp = new File(roadPlyName);
        if (!fileShp.exists()) {
            return;
        }
        SHPData shpData = SHPReadUtil.readShapeFile(fileShp, landReport, null);
        if (shpData == null) {
            return;
        }
        SHPPolyline[] shpPolyline = shpData.getPolylineArray();
        if (shpPolyline == null) {
            return;
        }
        // Both outline polygon sets are triangulated so that midpoints can be tested against them.
        TriPointTile triPointTileOld = PolygonOutsideUtil.createTriPointTile(outsideSaveOld);
        TriPointTile triPointTileNew = PolygonOutsideUtil.createTriPointTile(outsideSaveNew);

        Point3d point3d = new Point3d();
        int consecutive = 0;
        for (int ii = 0; ii < shpPolyline.length; ii++) {
            int num = shpPolyline[ii].getCount();
            double[] x = shpPolyline[ii].getX();
            double[] y = shpPolyline[ii].getY();
            int beforeIndex = 0;
            // beforeIndex trails jj, so each pass takes the midpoint of the segment from point
            // jj-1 to point jj. Example: (0,0) to (10,4) gives (5,2).
            for (int jj = 1; jj < num; jj++) {
                double x1 = (x[beforeIndex] + x[jj]) / 2.0;
                double y1 = (y[beforeIndex] + y[jj]) / 2.0;
                beforeIndex = jj;
                // Midpoints inside the new or the old outline polygons are skipped, so added
                // points fall only in the gap between them.
                boolean onNew = triPointTileNew.isInTriangle(x1, y1);
                if (onNew) {
                    continue;
                }
                boolean onOld = triPointTileOld.isInTriangle(x1, y1);
                if (onOld) {
                    continue;
                }
                // This starting z is never passed on, because midpoints without an elevation are
                // skipped below.
                double z = -999.0;
                boolean isEleation = false;
                point3d.x = x1;
                point3d.y = y1;
                // The elevation comes from the first sheet whose full new TIN covers the point. A
                // point covered by none is dropped.
                for (int kk = 0; kk < dataSetSheets.length; kk++) {
                    TriPointTile triPointTileNewOpen = dataSetSheets[kk].getTriPointTileNewOpen();
                    if (triPointTileNewOpen == null) {
                        continue;
                    }
                    isEleation = triPointTileNewOpen.getElevationOnTin(point3d);
                    if (isEleation) {
                        z = point3d.z;
                        break;
                    }
                }
                if (!isEleation) {
                    continue;
                }
                tinCreator.addPoint(x1, y1, z);
                consecutive++;
            }
        }
        Chk.wrt("TINSubtract4Action::processForRoad consecutive = "
                + Fmt.insertComma(consecutive));
    }

    /**
     * 輪郭ポリゴンの DXF 出力。
     * @param polygonOutsidePolyOld 輪郭ポリゴン。旧
     * @param polygonOutsidePolyNew 輪郭ポリゴン。新
     */
    private void processSaveDxf(PolygonOutside[] polygonOutsidePolyOld,
            PolygonOutside[] polygonOutsidePolyNew) {
        // The DXF output is optional. ".dxf" is appended when the name has another extension, and
        // the old and new polygons go to separate layers.
        String savePolygonName = tinSubtract4Dialog.getSaveDxfPolygon();
        if (savePolygonName == null || savePolygonName.length() == 0) {
            return;
        }
        if (!StringUtil.isSameExtension(savePolygonName, "dxf")) {
            savePolygonName += ".dxf";
        }

        File fileSavePolygon = new File(savePolygonName);
        DXFData dxfData = new DXFData(null, fileSavePolygon.getName(),
                fileSavePolygon.getAbsolutePath());
        dxfData.addLayer(DXF_LAYER_OLD, 6, 0);
        dxfData.addLayer(DXF_LAYER_NEW, 4, 0);

        String note = "";
        if (polygonOutsidePolyOld != null) {
            dxfData.addPolygon(polygonOutsidePolyOld, DXF_LAYER_OLD);
        }

        if (polygonOutsidePolyNew != null) {
            dxfData.addPolygon(polygonOutsidePolyNew, DXF_LAYER_NEW);
        }
        // Data extents are updated after both polygon sets are added, before writing.
        dxfData.updateDataRect();

        ArrayList[][] layerEntityList = null;
        // The licence state is passed to the writer as a no-licence flag.
        boolean isNoLicense = !hasLicense;
        boolean result = dxfData.writeToFile(
                fileSavePolygon.getAbsolutePath(), layerEntityList,
                isNoLicense, landReport);
        // The save is reported only when writing succeeds.
        if (result) {
            landReport.reportSave(fileSavePolygon, note);
            appMediator.showReportLastRow();
        }
    }

    /**
     * 図郭ごとの情報。
     */
    private class DataSetSheet {
        /**
         * Per-sheet state gathered by process10 and process20 and read by process30 and process31.
         * The class is non-static because its setters read the memory option from the outer
         * dialog.
         */
        final String bodyName;

        private final Rect2d rect2dSheet;

        /** 旧TIN */
        private File fileOpenTinOld;

        /** 新TIN */
        private File fileOpenTinNew;

        /** TriPointTile  旧TIN */
        private TriPointTile triPointTileOldOpen;

        /** TriPointTile  新TIN */
        private TriPointTile triPointTileNewOpen;

        /** TriPoint[] 範囲外だけのデータ。旧 */
        private TriPoint[] triPointOldForSave;
        /**
         * Built by setTriPointOldForSave from the kept old triangles. process30 uses it to exclude
         * gap triangles already covered by them.
         */
        private TriPointTile triPointTileOldForSave;

        /** TriPoint[] 輪郭線用 */
        private TriPoint[] triPointOldForOutline;

        /** TriPoint[] 範囲内だけのデータ。新 */
        private TriPoint[] triPointNewForSave;
        /**
         * Built by setTriPointNewForSave. Like the old one, it excludes gap triangles already
         * covered by kept new triangles.
         */
        private TriPointTile triPointTileNewForSave;

        /** TriPoint[] 新旧の間の接合三角形。パッド */
        private TriPoint[] triPointPad;

        /**
         * ローカルのコンストラクタ。
         * @param bodyName ファイル名Body部分
         * @param rect2dSheet 図郭の矩形範囲。
         */
        DataSetSheet(String bodyName, Rect2d rect2dSheet) {
            this.bodyName = bodyName;
            this.rect2dSheet = rect2dSheet;
        }

        String getBodyName() {
            return bodyName;
        }

        Rect2d getRect2dSheet() {
            return rect2dSheet;
        }

        void setFileOpenTinOld(File fileOpenTinOld) {
            this.fileOpenTinOld = fileOpenTinOld;
        }

        void setFileOpenTinNew(File fileOpenTinNew) {
            this.fileOpenTinNew = fileOpenTinNew;
        }

        /**
         *  旧 TIN Open
         * @param triPointTileOldOpen  旧 TIN のタイル
         */
        void setTriPointTileOldOpen(TriPointTile triPointTileOldOpen) {
            this.triPointTileOldOpen = triPointTileOldOpen;
        }

        TriPointTile getTriPointTileOldOpen() {
            return triPointTileOldOpen;
        }

        /**
         *  新 TIN Open
         * @param triPointTileNewOpen  新 TIN のタイル
         */
        void setTriPointTileNewOpen(TriPointTile triPointTileNewOpen) {
            this.triPointTileNewOpen = triPointTileNewOpen;
        }

        TriPointTile getTriPointTileNewOpen() {
            return triPointTileNewOpen;
        }

        /**
         *  保存される旧 TIN の三角形。範囲外になった三角形
         * @param triPointOld3dTileSaveClip　保存される旧 Triangle Save TriPoint[]
         */
        void setTriPointOldForSave(TriPoint[] triPointOld3dTileSaveClip) {
            // The tile is rebuilt only for a non-null array, in shared or plain form according to
            // the dialog's memory option at the time of the call. A null argument leaves any
            // earlier tile in place.
            this.triPointOldForSave = triPointOld3dTileSaveClip;
            if (triPointOld3dTileSaveClip != null) {
                boolean isReduceMemoryUsage = tinSubtract4Dialog
                        .isReduceMemoryUsage();
                if (isReduceMemoryUsage) {
                    triPointTileOldForSave = TriPointTileUtil
                            .createTriPointTileShare(triPointOld3dTileSaveClip);
                } else {
                    triPointTileOldForSave = TriPointTileUtil
                            .createTriPointTile(triPointOld3dTileSaveClip);
                }
            }
        }

        /**
         * 輪郭線処理に使用される旧 TIN の三角形。範囲外になった三角形
         * @param triPointOld3dTileSaveNotClip　輪郭線処理用の旧 Triangle TriPoint[]
         */
        void setTriPointOldForOutline(TriPoint[] triPointOld3dTileSaveNotClip) {
            // Stores the corrected old set used only for building outline polygons in process30.
            this.triPointOldForOutline = triPointOld3dTileSaveNotClip;
        }

        TriPoint[] getTriPointOldForSave() {
            return triPointOldForSave;
        }

        TriPointTile getTriPointTileOldForSave() {
            return triPointTileOldForSave;
        }

        TriPoint[] getTriPointOldForOutline() {
            return triPointOldForOutline;
        }

        // new

        /**
         *  保存される新 TIN の三角形。範囲内になった三角形
         * @param triPointNew3dTileSaveClip　保存される新 Triangle Save TriPoint[]
         */
        void setTriPointNewForSave(TriPoint[] triPointNew3dTileSaveClip) {
            // Same rule as the old setter: a non-null array also rebuilds the tile that process30
            // tests gap centroids against.
            this.triPointNewForSave = triPointNew3dTileSaveClip;
            if (triPointNew3dTileSaveClip != null) {
                boolean isReduceMemoryUsage = tinSubtract4Dialog
                        .isReduceMemoryUsage();
                if (isReduceMemoryUsage) {
                    triPointTileNewForSave = TriPointTileUtil
                            .createTriPointTileShare(triPointNew3dTileSaveClip);
                } else {
                    triPointTileNewForSave = TriPointTileUtil
                            .createTriPointTile(triPointNew3dTileSaveClip);
                }
            }
        }

        TriPoint[] getTriPointNewForSave() {
            return triPointNewForSave;
        }

        TriPointTile getTriPointTileNewForSave() {
            return triPointTileNewForSave;
        }

        /**
         * 新旧の間の接合三角形を図郭で切り取ったもの。
         * @param triPointPad　図郭で切り取った接合三角形
         */
        void setTriPointPad(TriPoint[] triPointPad) {
            // Holds the joint triangles clipped to this sheet. process31 writes them as pad files
            // and merges them with the kept old and new triangles.
            this.triPointPad = triPointPad;
        }

        TriPoint[] getTriPointPad() {
            return triPointPad;
        }
    }
}
