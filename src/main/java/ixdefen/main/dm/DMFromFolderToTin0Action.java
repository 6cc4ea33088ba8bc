/*
 * Builds reference TIN text files in batch from a folder of DM files, writing one file (or four
 * quarter files) for each sheet that yields triangles. After the dialog settings are checked,
 * process02 lists the DM files and process10 reads each one once to record its sheet rectangle and
 * its 9999/9 flag in a DataSet. process20 then handles the sheets one at a time. For each sheet,
 * process21 feeds the data of every sheet whose rectangle meets this sheet, widened by the offset,
 * into a TINCreator and clips the result back to the sheet. process22 and process23 split and
 * write that result. The dialog must be prepared by processDialog or processDialogForBatch before
 * process00, because every later step reads its settings from that dialog.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMTinPriorityCsv;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMフォルダから参照TIN(一括)を作成する
 */
public class DMFromFolderToTin0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "TIN作成(一括)";
    /**
     * Created on first use and kept, so a later run reuses its settings and window position.
     */
    private DMFromFolderToTin0Dialog dmFromFolderToTin0Dialog;
    /**
     * Classification code switched off in the enableClass table that process21 builds.
     */
    private static final int CLASS_CODE_8173 = 8173;
    private static final int DECIMAL_PLACE_3 = 3;
    /**
     * Per-tile capacity handed to the TriPointTile that collects the triangles.
     */
    private static final int POLYGON_PER_TILE = 1000;
    /**
     * Per-tile capacity handed to the CheckSegmentTile used to examine segments.
     */
    private static final int SEGMENT_PER_TILE = 10;
    /**
     * Passed to sendNotOutskirtsPolylineToProcessor as its contour-direction flag.
     */
    private static final boolean IS_CONTOUR_CLOCKWISE = true;
    private static final boolean IS_ROTATE_ALL = false;
    /**
     * コンストラクタ
     */
    public DMFromFolderToTin0Action(boolean alive, AppMediator mediator) {
        super(MENU_NAME, alive, mediator);
    }
    /**
     * processCheckLicense
     */
    private void processCheckLicense() {
        // hasLicense is only ever set to true here, so once it is set it stays true for the
        // lifetime of this action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
    /**
     * processDialog
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (!hasLicense) {
            // Without a license the user may still go on, but process23 then writes only valid
            // data.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        // 現在のクラス名を取得
        final String CALL_CLASS_NAME = Util.getClassName();
        LandFrame ff = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog. Later calls only reinitialize it,
        // so the window keeps where the user left it.
        if (dmFromFolderToTin0Dialog == null) {
            dmFromFolderToTin0Dialog = new DMFromFolderToTin0Dialog(MENU_NAME, CALL_CLASS_NAME, null, appMediator);
            dmFromFolderToTin0Dialog.initialize();
            dmFromFolderToTin0Dialog.pack();
            dmFromFolderToTin0Dialog.setLocationToCenter(ff);
        } else {
            dmFromFolderToTin0Dialog.initialize();
        }
        dmFromFolderToTin0Dialog.setVisible(true);
        if (!dmFromFolderToTin0Dialog.isOK()) {
            return false;
        }
        String openDm = dmFromFolderToTin0Dialog.getOpenDm();
        // A null or empty path is rejected before any File is built.
        if ((openDm == null) || (openDm.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        File fileOpenDm = new File(openDm);
        if (!fileOpenDm.exists()) {
            appMediator.showWarningDialog("入力フォルダ[" + fileOpenDm + "]がありません");
            return false;
        }
        String saveTin = dmFromFolderToTin0Dialog.getSaveTin();
        if ((saveTin == null) || (saveTin.length() == 0)) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File fileSaveTin = new File(saveTin);
        // The output folder must already exist, because process22 uses it as the parent of every
        // written file and nothing here creates it.
        if (!fileSaveTin.exists()) {
            appMediator.showWarningDialog("出力フォルダ[" + fileSaveTin + "]がありません");
            return false;
        }
        return true;
    }
    /**
     * processDialogForBatch
     */
    public void processDialogForBatch(File currentFolder, Reportable reporter) {
        // Unlike processDialog, this version asks for no license confirmation and never shows the
        // dialog. It only prepares the dialog so that process00 can read its settings.
        processCheckLicense();
        // 現在のクラス名を取得
        final String CALL_CLASS_NAME = Util.getClassName();
        LandFrame ff = appMediator.getLandFrame();
        if (dmFromFolderToTin0Dialog == null) {
            dmFromFolderToTin0Dialog = new DMFromFolderToTin0Dialog(MENU_NAME, CALL_CLASS_NAME, currentFolder, appMediator);
            dmFromFolderToTin0Dialog.initialize();
            dmFromFolderToTin0Dialog.pack();
            dmFromFolderToTin0Dialog.setLocationToCenter(ff);
        } else {
            dmFromFolderToTin0Dialog.updateIni(true, currentFolder);
            dmFromFolderToTin0Dialog.initialize();
        }
    }
    /**
     * process00
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmCheckInfo, GeoStateEdit aEdit) {
        // Always returns true, even when process02 stops early; problems are shown through warning
        // dialogs or the report instead.
        this.process01(checkInfo, confirmCheckInfo);
        return true;
    }
    /**
     * process01
     */
    private void process01(CheckInfo checkInfo, CheckInfo confirmCheckInfo) {
        // 内部ライセンス
        if (!hasLicense) {
            // A missing license is only reported, and processing carries on.
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }
        this.process02(checkInfo, confirmCheckInfo);
    }
    /**
     * process02
     */
    private void process02(CheckInfo checkInfo, CheckInfo confirmCheckInfo) {
        // The paths are checked again here because the batch path never runs the checks in
        // processDialog.
        String openDm = dmFromFolderToTin0Dialog.getOpenDm();
        if ((openDm == null) || (openDm.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        File fileOpenDm = new File(openDm);
        if (!fileOpenDm.exists()) {
            appMediator.showWarningDialog("ファイル[" + openDm + "]がありません");
            return;
        }
        // DMファイル群
        final File[] DM_FILES = DMFileUtil.listupDmFiles(fileOpenDm, landReport);
        // A null result means no .dm or .kih files were found, so the run ends after reporting it.
        if (DM_FILES == null) {
            landReport.report(4, fileOpenDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }
        double offsetDistance = dmFromFolderToTin0Dialog.getOffsetDistance();
        String saveTin = dmFromFolderToTin0Dialog.getSaveTin();
        if ((saveTin == null) || (saveTin.length() == 0)) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return;
        }
        File fileSaveTin = new File(saveTin);
        if (!fileSaveTin.exists()) {
            appMediator.showWarningDialog("出力フォルダ[" + fileSaveTin + "]がありません");
            return;
        }
        landReport.report(3, "DM入力フォルダ = " + fileOpenDm.getAbsolutePath());
        // DMグリッド
        final boolean IS_DM_GRID = dmFromFolderToTin0Dialog.isUseGridPoint();
        landReport.report(3, "グリッドもTIN作成に使う = " + IS_DM_GRID);
        landReport.report(3, "図郭からのオフセット = " + offsetDistance);
        // 小数点以下２桁
        boolean is2 = dmFromFolderToTin0Dialog.isDecimalPlaceDefault();
        // 小数点以下３桁
        boolean is3 = dmFromFolderToTin0Dialog.isDecimalPlaceThree();
        // is2 is only reported; process21 uses only is3 for rounding.
        landReport.report(3, "小数点以下2桁目(3桁目が0) = " + is2);
        landReport.report(3, "小数点以下3桁まで = " + is3);
        landReport.report(3, "TIN出力フォルダ = " + fileSaveTin.getAbsolutePath());
        // DMファイルごとの図郭を収集
        final DataSet[] DATA_SETS = this.process10(DM_FILES, checkInfo);
        // Null means no file could be read, or the scan was cancelled.
        if (DATA_SETS == null) {
            return;
        }
        if (super.measureCanceled) {
            return;
        }
        // TIN作成
        this.process20(DATA_SETS, offsetDistance, fileSaveTin, confirmCheckInfo);
        appMediator.showReportLastRow();
    }
    /**
     * DataSet
     */
    private class DataSet {
        final File fileOpenDm;
        final Rect2d rect2dSheet;
        final boolean is_9999_9;
        DMData dmData = null;
        DataSet(File fileOpenDm, Rect2d rect2dSheet, boolean is_9999_9) {
            this.fileOpenDm = fileOpenDm;
            this.rect2dSheet = rect2dSheet;
            this.is_9999_9 = is_9999_9;
        }
        /**
         * Loads the file once and caches it. If createDmData returns null, the field stays null
         * and the next call tries the load again.
         */
        DMData getDmData() {
            if (dmData == null) {
                dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
            }
            return dmData;
        }
        /**
         * Can be called repeatedly; once the data is cleared it does nothing.
         */
        void deleteDmData() {
            if (dmData != null) {
                dmData.delete();
                dmData = null;
            }
        }
    }
    /**
     * process10
     */
    private DataSet[] process10(File[] dmFiles, CheckInfo checkInfo) {
        // Each file is read once and its DMData is not stored, so process21 reads it again later.
        // Files that cannot be read are skipped, and with option key type 11, files flagged
        // isFromExtendDm are skipped too.
        ArrayList<DataSet> list = new ArrayList<DataSet>(dmFiles.length);
        // 表示
        consecutiveChecked = 0;
        measureString0 = "図郭の配置を確認";
        measureCountAll = dmFiles.length;
        for (int i = 0; i < dmFiles.length; i++) {
            measureCountCurrent = i;
            measureString1 = (i + 1) + " / " + dmFiles.length + " " + dmFiles[i].getName();
            DMData dmData = DMReadAction.createDmData(dmFiles[i], appMediator);
            if (dmData == null) {
                continue;
            }
            switch (AppOpt.getOptKeyType()) {
                case 11:
                    if (dmData.isFromExtendDm()) {
                        landReport.report(4, dmData.getFileName() + "は作業規程の準則のDMで、対象外です");
                        continue;
                    }
                    break;
                default:
                    break;
            }
            final boolean IS_9999_9 = dmData.is_9999_9();
            Chk.wrt("DMFromFolderToTin0Action::process10 is_9999_9 = " + IS_9999_9 + " for " + dmFiles[i].getName());
            // A clone is kept so that the DataSet does not refer to the rectangle owned by the
            // discarded DMData.
            Rect2d rect2dSheet = (Rect2d) dmData.getSheetRect().clone();
            list.add(new DataSet(dmFiles[i], rect2dSheet, IS_9999_9));
            if (checkInfo != null) {
                // 境界ボックス
                Rect3d boundingBox = dmData.getBoundingBox();
                // The data's box is widened to include the sheet, so the drawn box covers both the
                // data and the sheet frame.
                boundingBox.expand(rect2dSheet);
                Polyline3d box1 = boundingBox.createPolyline3dBox1();
                // 注釈(X=左,Y=下)
                Point3d annotationLowerLeft = boundingBox.createPoint3d();
                // Numbers the check entries 1, 2, 3 and so on, in the order the files are
                // accepted.
                ++consecutiveChecked;
                checkInfo.addInfo(consecutiveChecked, dmFiles[i].getName(), box1, annotationLowerLeft, box1);
            }
            if (super.measureCanceled) {
                // On cancel, null is returned, and process02 stops just as it would when no files
                // are found.
                return null;
            }
            appMediator.updateMemoryStatus();
        }
        if (list.isEmpty()) {
            return null;
        }
        // Turns the list into a typed DataSet array.
        Object[] obj = list.toArray();
        DataSet[] dataSets = new DataSet[obj.length];
        System.arraycopy(obj, 0, dataSets, 0, obj.length);
        return dataSets;
    }
    /**
     * process20
     */
    private void process20(DataSet[] dataSets, double offsetDistance, File fileSaveTin, CheckInfo confirmCheckInfo) {
        // DMTinPriorityCsv
        DMTinPriorityCsv tinPriorityCsv = null;
        // A CSV chosen by the user is read with readCsvFileAny. A missing or unreadable file, or
        // an empty path, leaves tinPriorityCsv null. Otherwise the default CSV is read with
        // readCsvFile.
        if (dmFromFolderToTin0Dialog.isOpenCsvTinPriority()) {
            String openCsvTinPriority = dmFromFolderToTin0Dialog.getOpenCsvTinPriority();
            if ((openCsvTinPriority != null) && (openCsvTinPriority.length() > 0)) {
                File fileOpenCsv = new File(openCsvTinPriority);
                if (fileOpenCsv.exists()) {
                    tinPriorityCsv = new DMTinPriorityCsv();
                    if (!tinPriorityCsv.readCsvFileAny(fileOpenCsv, landReport)) {
                        tinPriorityCsv = null;
                    }
                } else {
                    landReport.report(4, fileOpenCsv.getAbsolutePath() + " ファイルがありません");
                }
            }
        } else {
            tinPriorityCsv = new DMTinPriorityCsv();
            if (!tinPriorityCsv.readCsvFile(landReport)) {
                tinPriorityCsv = null;
            }
        }
        // 表示
        consecutiveConfirm = 0;
        measureString0 = "TIN作成と保存";
        measureCountAll = dataSets.length;
        for (int i = 0; i < dataSets.length; i++) {
            measureCountCurrent = i;
            measureString1 = (i + 1) + " / " + dataSets.length + " " + dataSets[i].fileOpenDm.getName();
            // Sheets holding only 9999/9 elements get no TIN of their own, but they still act as
            // neighbours when other sheets are processed.
            if (!dataSets[i].is_9999_9) {
                // process21 returns false on cancel or on a failed TIN build, and that ends the
                // whole loop.
                if (!this.process21(i, dataSets, offsetDistance, tinPriorityCsv, fileSaveTin, confirmCheckInfo)) {
                    break;
                }
                appMediator.updateMemoryStatus();
                // After each sheet, every cached DMData is dropped, so the next sheet reloads only
                // its own neighbours. Shared neighbours are therefore read again for each sheet.
                for (int j = 0; j < dataSets.length; j++) {
                    dataSets[j].deleteDmData();
                }
                System.gc();
                if (super.measureCanceled) {
                    break;
                }
            } else {
                landReport.report(6, dataSets[i].fileOpenDm.getAbsolutePath() + " 分類コード=9999、間断区分=9の要素のみ");
            }
        }
        // Final clean-up that also covers the break paths.
        for (int i = 0; i < dataSets.length; i++) {
            dataSets[i].deleteDmData();
        }
    }
    /**
     * process21
     * @return TIN作成（続行成否）
     */
    private boolean process21(int i, DataSet[] dataSets, double offsetDistance, DMTinPriorityCsv tinPriorityCsv, File fileSaveTin, CheckInfo confirmCheckInfo) {
        // 指定クラスのみ
        boolean[] enableClass = new boolean[10000];
        for (int j = 0; j < enableClass.length; j++) {
            enableClass[j] = true;
        }
        enableClass[CLASS_CODE_8173] = false; // 分類コード8173は除く
        // The sheet widened by the offset on every side. For example, a sheet from (0,0) to
        // (2000,1500) with an offset of 100 gives (-100,-100) to (2100,1600), so any sheet coming
        // within 100 of it counts as a neighbour.
        Rect2d restrictRect = (Rect2d) dataSets[i].rect2dSheet.clone();
        restrictRect.minX -= offsetDistance;
        restrictRect.minY -= offsetDistance;
        restrictRect.maxX += offsetDistance;
        restrictRect.maxY += offsetDistance;
        // 図郭周辺のDMポリライン
        final boolean IS_DM_GRID = dmFromFolderToTin0Dialog.isUseGridPoint();
        Rect3d bndry3d = new Rect3d(); // 図郭周辺内の点のバウンダリ
        int totalNeighborPointCount = 0;
        for (int j = 0; j < dataSets.length; j++) {
            // 図郭
            if (dataSets[j].rect2dSheet.getIntersection(restrictRect) == null) {
                continue;
            }
            DMData neighborDmData = dataSets[j].getDmData();
            if (neighborDmData == null) {
                continue;
            }
            // バウンダリ
            bndry3d.union(neighborDmData.getBoundingBox());
            // 点数推定
            totalNeighborPointCount += neighborDmData.getVertexCount(true);
            if (IS_DM_GRID) {
                // Passing a null creator only counts the grid points inside restrictRect, without
                // sending them anywhere.
                totalNeighborPointCount += neighborDmData.sendGridToTinCreator(enableClass, restrictRect, null);
            }
            if (super.measureCanceled) {
                return false;
            }
        }
        Chk.wrt("DMFromFolderToTin0Action::process21 index=" + i + " totalPointCount=" + totalNeighborPointCount);
        Rect2d boundary2d = new Rect2d(bndry3d.minX, bndry3d.minY, bndry3d.maxX, bndry3d.maxY);
        // セグメント調査
        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(boundary2d, totalNeighborPointCount, SEGMENT_PER_TILE);
        // The segment pass must finish before the send pass below, because
        // sendPolylineToTinCreator receives the filled checkSegmentTile.
        for (int j = 0; j < dataSets.length; j++) {
            // 図郭
            if (dataSets[j].rect2dSheet.getIntersection(restrictRect) == null) {
                continue;
            }
            DMData neighborDmData = dataSets[j].getDmData();
            if (neighborDmData == null) {
                continue;
            }
            neighborDmData.sendNotOutskirtsPolylineToProcessor(checkSegmentTile, IS_CONTOUR_CLOCKWISE, dmFromFolderToTin0Dialog.isCoastlineOutskirts());
            if (super.measureCanceled) {
                return false;
            }
        }
        TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
        dmFromFolderToTin0Dialog.getOptions(tinCreateInfo);
        TINCreator tinCreator = new TINCreator(boundary2d, totalNeighborPointCount, tinCreateInfo);
        tinCreator.setRestrictRectangle(restrictRect);
        dmFromFolderToTin0Dialog.isDecimalPlaceDefault();
        boolean is3 = dmFromFolderToTin0Dialog.isDecimalPlaceThree();
        RoundNumber roundNumber = null;
        if (is3) {
            Chk.wrt("DMFromFolderToTin0Action::process21 set round number three");
            // Explicit three-decimal rounding. Without it, the first neighbour's createRoundNumber
            // supplies the rounding at the roundNumber == null check further down.
            roundNumber = new RoundNumber(DECIMAL_PLACE_3, 3, 3);
        }
        boolean isBuild08 = true;
        int totalDmGridCount = 0; // 全DM中のDMグリッド個数
        for (int j = 0; j < dataSets.length; j++) {
            // 図郭
            if (dataSets[j].rect2dSheet.getIntersection(restrictRect) == null) {
                continue;
            }
            DMData neighborDmData = dataSets[j].getDmData();
            if (neighborDmData == null) {
                continue;
            }
            neighborDmData.sendPolylineToTinCreator(enableClass, dmFromFolderToTin0Dialog.isIgnoreHiddenContour(), dmFromFolderToTin0Dialog.isCoastlineOutskirts(),
                    tinPriorityCsv, 0.0d, checkSegmentTile, tinCreator);
            neighborDmData.sendPointToTinCreator(enableClass, tinCreator);
            if (enableClass[CLASS_CODE_8173]) {
                neighborDmData.sendAnnotationToProcessor(tinCreator);
            }
            // DMグリッド
            if (IS_DM_GRID) {
                // 周辺のグリッドを追加
                totalDmGridCount += neighborDmData.sendGridToTinCreator(enableClass, restrictRect, tinCreator);
            }
            // The main contour step is taken from the first neighbour reached in dataSets order,
            // and only once.
            if (isBuild08) {
                tinCreateInfo.setContourStep(neighborDmData.getContourStepMain());
                isBuild08 = false;
            }
            if (roundNumber == null) {
                roundNumber = neighborDmData.createRoundNumber();
            }
            if (super.measureCanceled) {
                return false;
            }
        }
        if (IS_DM_GRID) {
            landReport.report(3, "TIN作成で参照するグリッドのポイント数=" + Fmt.insertComma(totalDmGridCount));
            appMediator.showReportLastRow();
        }
        dmFromFolderToTin0Dialog.isConcave();
        tinCreator.setUp();
        // TIN作成（thread）
        LandFrame ff = appMediator.getLandFrame();
        new Monitor(tinCreator, menuName + " : 参照TIN作成中").spawn(ff);
        // Capacity is set to twice the point estimate because a triangulation of n points has
        // fewer than 2n triangles.
        TriPointTile triPointTile = new TriPointTile(restrictRect, totalNeighborPointCount * 2, POLYGON_PER_TILE);
        // tin作成
        boolean isFinished = tinCreator.createTIN(triPointTile);
        if (!isFinished) {
            if (tinCreator.isCanceled()) {
                landReport.report(4, "TIN作成がキャンセルされました");
            } else {
                landReport.report(4, "TIN作成に失敗しました");
            }
            return false;
        }
        // 作成された三角形
        final int TIN_COUNT_0 = triPointTile.size();
        Chk.wrt("DMFromFolderToTin0Action::process21 " + dataSets[i].fileOpenDm.getName() + " count=" + TIN_COUNT_0);
        // An empty triangulation skips this sheet, but the run continues with the next one.
        if (TIN_COUNT_0 <= 0) {
            return true;
        }
        // Triangles are clipped to the sheet itself rather than to restrictRect, so the offset
        // band only gives context at the sheet edges. roundNumber is applied to the coordinates.
        TriPointClipRect clipRect = new TriPointClipRect(dataSets[i].rect2dSheet.minX, dataSets[i].rect2dSheet.minY, dataSets[i].rect2dSheet.maxX, dataSets[i].rect2dSheet.maxY,
                TIN_COUNT_0, roundNumber);
        triPointTile.sendTriPointToProcessable(clipRect);
        ArrayList clippedTriPoint = clipRect.getTriPointList();
        if (clippedTriPoint == null || clippedTriPoint.size() <= 0) {
            landReport.report(4, dataSets[i].fileOpenDm.getAbsolutePath() + "からのTINはありません");
            return true;
        }
        if (super.measureCanceled) {
            return false;
        }
        process22(dataSets[i], roundNumber, clippedTriPoint, fileSaveTin, confirmCheckInfo);
        return true;
    }
    /**
     * process22
     */
    private void process22(DataSet dataSet, RoundNumber roundNumber, ArrayList clippedTriPoint, File fileSaveTin, CheckInfo aCheckInfo) {
        String bodyName = StringUtil.getBodyName(dataSet.fileOpenDm.getName());
        // Splits the sheet at its midpoints. For (0,0) to (2000,1500) the midpoint is (1000,750),
        // so quarter 1 (north-west) covers x 0 to 1000 and y 750 to 1500.
        if (dmFromFolderToTin0Dialog.isDivideFour()) {
            double minX = dataSet.rect2dSheet.minX;
            double minY = dataSet.rect2dSheet.minY;
            double maxX = dataSet.rect2dSheet.maxX;
            double maxY = dataSet.rect2dSheet.maxY;
            double midX = (minX + maxX) / 2.0d;
            double midY = (minY + maxY) / 2.0d;
            for (int j = 1; j <= 4; j++) {
                double minX1 = minX;
                double minY1 = minY;
                double maxX1 = maxX;
                double maxY1 = maxY;
                switch (j) {
                    case 1:
                        // 北西
                        maxX1 = midX;
                        minY1 = midY;
                        break;
                    case 2:
                        // 北東
                        minX1 = midX;
                        minY1 = midY;
                        break;
                    case 3:
                        // 南西
                        maxX1 = midX;
                        maxY1 = midY;
                        break;
                    case 4:
                        // 南東
                        minX1 = midX;
                        maxY1 = midY;
                        break;
                }
                ArrayList clip2TriPoint = TINUtil.getClippedTriPoint(clippedTriPoint, minX1, minY1, maxX1, maxY1, roundNumber);
                // An empty quarter writes no file, so some of the numbers 1 to 4 may be missing
                // from the output.
                if (clip2TriPoint == null || clip2TriPoint.isEmpty()) {
                    continue;
                }
                // The quarter number is appended to the body name; for a body name of ABC, quarter
                // 2 becomes ABC2.txt.
                String saveQuarterFileName = bodyName + j + ".txt";
                process23(clip2TriPoint, new File(fileSaveTin, saveQuarterFileName), aCheckInfo);
            }
        } else {
            String saveFileName = bodyName + ".txt";
            process23(clippedTriPoint, new File(fileSaveTin, saveFileName), aCheckInfo);
        }
        appMediator.showReportLastRow();
    }
    /**
     * process23
     */
    private void process23(ArrayList clippedTriPoint, File fileTinSave, CheckInfo aCheckInfo) {
        if (dmFromFolderToTin0Dialog.isPrefixTin()) {
            String bodyName = StringUtil.getBodyName(fileTinSave.getName());
            // Names shorter than three characters are compared whole. Names starting with Tin in
            // any case are left unchanged. Map becomes Tin and MAP becomes TIN; for example,
            // Map0123 becomes Tin0123 and AB becomes TinAB.
            String header3 = bodyName.length() >= 3 ? bodyName.substring(0, 3) : bodyName;
            if (header3.compareToIgnoreCase("Tin") != 0) {
                if (header3.compareTo("Map") == 0) {
                    // Any other casing of map, such as mAp, becomes Tin.
                    bodyName = "Tin" + bodyName.substring(3, bodyName.length());
                } else if (header3.compareTo("MAP") == 0) {
                    bodyName = "TIN" + bodyName.substring(3, bodyName.length());
                } else if (header3.compareToIgnoreCase("map") == 0) {
                    bodyName = "Tin" + bodyName.substring(3, bodyName.length());
                } else {
                    bodyName = "Tin" + bodyName;
                }
            }
            fileTinSave = new File(fileTinSave.getParentFile(), bodyName + ".txt");
        }
        LandFrame ff = appMediator.getLandFrame();
        TINTxtWriter writer = null;
        try {
            // TXT書き出し（thread）
            writer = new TINTxtWriter(clippedTriPoint);
            if (ff != null) {
                // A progress monitor is attached only when a main frame exists.
                new Monitor(writer, fileTinSave.getName()).spawn(ff);
            }
            // 内部ライセンス
            boolean isOnlyValidData = !hasLicense;
            if (!writer.writeTxtFile(fileTinSave.getAbsolutePath(), true, false, landReport, isOnlyValidData)) {
                // A failed write returns early, so there is no save report, no check entry and no
                // memory update.
                return;
            }
            // 報告
            landReport.reportSave(fileTinSave, "三角ポリゴン数=" + Fmt.insertComma(clippedTriPoint.size()));
            if (aCheckInfo != null) {
                // The triangles are copied into a typed array so that Rect3d.expand can take them.
                Object[] obj = clippedTriPoint.toArray();
                TriPoint[] eachTriPointArray = new TriPoint[obj.length];
                System.arraycopy(obj, 0, eachTriPointArray, 0, obj.length);
                // 境界ボックス
                Rect3d boundingBox = new Rect3d();
                boundingBox.expand(eachTriPointArray);
                Polyline3d box1 = boundingBox.createPolyline3dBox1();
                // 注釈(X=左,Y=下)
                Point3d annotationLowerLeft = boundingBox.createPoint3d();
                // Numbers the confirm entries 1, 2, 3 and so on across all written files.
                // process20 resets the count at the start of each run.
                ++consecutiveConfirm;
                aCheckInfo.addInfo(consecutiveConfirm, fileTinSave.getName() + " 三角ポリゴン数=" + Fmt.insertComma(eachTriPointArray.length),
                        box1, annotationLowerLeft, box1);
            }
        } finally {
            writer = null;
        }
        appMediator.updateMemoryStatus();
    }
}
