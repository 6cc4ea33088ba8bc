/*
 * Extracts the elements that lie inside closed DXF polylines from every DM file in an input
 * folder, and writes the result for each file to an output folder under the same name.
 * processDialog runs first: it records the license state and shows the dialog that supplies the
 * DXF file and the two folder paths, then checks the folders. Processing then runs as a chain:
 * process00 calls process01, which reads and prepares the polygons, and that leads to process02,
 * then process03, then process04 once per file. The dialog field, the hasLicense flag and the
 * inherited measure fields are shared across these steps and carry the paths, the license state,
 * progress and cancellation.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

public class DMFromFolderToFolder18Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "ポリゴン内の要素を取り出す";
    /**
     * Created on the first processDialog call and reused afterwards; process01 and process02 read
     * their paths from it, so processDialog must run before process00.
     */
    private DMFromFolderToFolder18Dialog dmFromFolderToFolder18Dialog;

    public DMFromFolderToFolder18Action(final boolean openReport,
                                        final AppMediator appMediator) {
        super(MENU_NAME, openReport, appMediator);
    }

    @Override
    public boolean processDialog() {
        // license
        if (AppOpt.isLicenseOK()) {
            // hasLicense is only ever set to true here; when it stays false, the user must accept
            // that some elements will not be saved, and process04 later passes this state to the
            // writer.
            hasLicense = true;
        }
        if (!hasLicense) {   // ライセンスが未設定
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の要素が保存されません")) {
                return (false);
            }
        }
        final LandFrame landFrame = appMediator.getLandFrame();
        // Only the first use packs the dialog and centres it on the frame; later uses just
        // re-initialize it, so it keeps its last position.
        if (this.dmFromFolderToFolder18Dialog == null) {
            this.dmFromFolderToFolder18Dialog =
                    new DMFromFolderToFolder18Dialog(MENU_NAME, appMediator);
            this.dmFromFolderToFolder18Dialog.initialize();
            this.dmFromFolderToFolder18Dialog.pack();
            this.dmFromFolderToFolder18Dialog.setLocationToCenter(landFrame);
        } else {
            this.dmFromFolderToFolder18Dialog.initialize();
        }
        this.dmFromFolderToFolder18Dialog.setVisible(true);
        // A cancelled dialog returns false, so no processing starts.
        if (!this.dmFromFolderToFolder18Dialog.isOK()) {
            return (false);
        }
        final String openDm = this.dmFromFolderToFolder18Dialog
                .getOpenDm();
        // The folders are checked here with warning dialogs and again in process02, which reports
        // the same problems through landReport instead.
        if (openDm == null || openDm.length() == 0) {
            this.appMediator.showWarningDialog("入力ファイルが指定されていません");
            return (false);
        }
        final File inputFolder = new File(openDm);
        if (!inputFolder.exists()) {
            this.appMediator.showWarningDialog("入力フォルダ[" + inputFolder + "]がありません");
            return (false);
        }
        final String saveDm = this.dmFromFolderToFolder18Dialog
                .getSaveDm();
        if (saveDm == null || saveDm.length() == 0) {
            this.appMediator.showWarningDialog("出力ファイルが指定されていません");
            return (false);
        }
        final File saveFolder = new File(saveDm);
        if (!saveFolder.exists()) {
            this.appMediator.showWarningDialog(
                    "出力フォルダ[" + saveFolder + "]がありません");
            return (false);
        }
        return (true);
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d zahyoGaiwaku) {
        // The extra CheckInfo and the rectangle are not used, and true is returned even when
        // process01 stops early; any failure shows only in the report.
        process01(checkInfo);
        return (true);
    }

    public void process01(final CheckInfo checkInfo) {
        // DXF処理
        // 入力範囲取得
        final String dxfFileName = this.dmFromFolderToFolder18Dialog.getOpenDxf();
        if (dxfFileName == null || dxfFileName.length() == 0) {
            this.landReport.report(4, "DXFファイルが指定されていません");
            return;
        }
        final File dxfFile = new File(dxfFileName);
        if (!dxfFile.exists()) {
            this.landReport.report(4, dxfFile.getAbsolutePath() + " がありません");
            return;
        }
        // 読み込み
        final DXFData dxfData =
                DXFReaderUtil.readDxfFile(dxfFile, this.landReport, appMediator.getLandFrame());
        if (dxfData == null) {
            this.landReport.report(4, dxfFile.getAbsolutePath() + " がリードできません");
            return;
        }
        // 閉じたポリライン選択
        DXFPolyline[] polylineClosed = DXFDataUtil.getPolylineClosed(dxfData, checkInfo);
        // A null result means the DXF has no closed polyline, and the whole run stops here.
        if (polylineClosed == null) {
            this.landReport.report(4,
                    dxfFile.getAbsolutePath() + " には閉じたポリラインがありません");
            return;
        }
        // リポート
        this.landReport.reportOpen(dxfFile, "閉じたポリラインの数=" + Fmt.insertComma(polylineClosed.length));
        // 処理するポリライン
        final Polyline3d[] polyline3d = new Polyline3d[polylineClosed.length];
        // Each polygon with a negative signed 2D area is reversed, so every polygon ends up
        // non-negative. For example, a 2x2 square with area -4.0 becomes +4.0, which gives all
        // polygons the same winding before clipping.
        for (int i = 0; i < polylineClosed.length; i++) {
            polyline3d[i] = polylineClosed[i].createPolyline3d();
            if (polyline3d[i].getArea2D() < 0.0) {
                polyline3d[i].reverse();
            }
        }
        final ArrayList<Point3d> pointArray = new ArrayList<Point3d>();
        int selfIntersectionNumber = 0;
        // Each self-intersection point gets a running number across all polylines and is added to
        // checkInfo with the point as both corners; these are only recorded, and processing
        // continues.
        for (int i = 0; i < polyline3d.length; i++) {
            if (polyline3d[i].hasSelfIntersectionPolygon(pointArray)) { // 自己交差あり
                final int pointsLength = pointArray.size();
                for (int j = 0; j < pointsLength; j++) {
                    final Point3d selfIntersectionPoint = pointArray.get(j);
                    ++selfIntersectionNumber;
                    checkInfo.addInfo(selfIntersectionNumber, "DXFの閉じたポリラインの自己交差",
                            selfIntersectionPoint, selfIntersectionPoint);
                }
            }
        }
        // This is only a warning: the polygons are still passed on to process02 even when they
        // self-intersect.
        if (selfIntersectionNumber > 0) {
            this.landReport.report(4, dxfFile.getAbsolutePath()
                    + " 閉じたポリラインに自己交差が" + selfIntersectionNumber + "箇所あります");
        }
        appMediator.showReportLastRow();
        // 処理ポリライン
        process02(polyline3d);
    }

    /**
     * Re-validates the input and output folders from the dialog, reports both absolute paths, then
     * hands the polygons to process03.
     */
    private void process02(final Polyline3d[] polyline3d) {
        // 入力範囲取得
        final String openDm = this.dmFromFolderToFolder18Dialog.getOpenDm();
        if (openDm == null || openDm.length() == 0) {
            this.landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        final File inputFolder = new File(openDm);
        if (!inputFolder.exists()) {
            this.landReport.report(4, openDm + " フォルダがありません");
            return;
        }
        // 出力範囲取得
        final String saveDm = this.dmFromFolderToFolder18Dialog.getSaveDm();
        // saveFolder stays null when the path is empty, and the check that follows reports that
        // case.
        File saveFolder = null;
        if (saveDm != null && saveDm.length() > 0) {
            saveFolder = new File(saveDm);
            if (!saveFolder.exists()) {
                this.landReport.report(4, saveFolder + " フォルダがありません");
                return;
            }
        }
        if (saveFolder == null) {
            this.landReport.report(4, "出力フォルダが指定されていません");
            return;
        }
        // リポート
        this.landReport.report(3,
                "入力フォルダ " + inputFolder.getAbsolutePath());
        this.landReport.report(3,
                "出力フォルダ " + saveFolder.getAbsolutePath());
        // 処理
        process03(inputFolder, polyline3d, saveFolder);
    }

    private void process03(final File inputFolder, final Polyline3d[] polyline3d,
                           final File saveFolder) {
        // 処理するファイルのリスト
        final File[] files = DMFileUtil.listupDmFiles(inputFolder, this.landReport);
        // A null list means the folder has no .dm or .kih file, so nothing is processed.
        if (files == null) {
            this.landReport.report(4,
                    inputFolder.getAbsolutePath() + " に.dmあるいは.kihがありません");
            return;
        }
        // Progress fields: the total, the zero-based index and a label. For example, i=2 of 10
        // files gives "3 / 10  a.dm".
        this.measureCountAll = files.length;
        for (int i = 0; i < files.length; i++) {
            this.measureCountCurrent = i;
            this.measureString0 = (i + 1) + " / " + files.length + " " + " " + files[i].getName();
            this.landReport.report(2, null);
            process04(files[i], polyline3d, saveFolder);
            appMediator.showReportLastRow();
            // Cancellation is checked only after a file finishes, so the current file always
            // completes; process04 also sets this flag when memory runs out.
            if (this.measureCanceled) {
                break;
            }
        }
    }

    private void process04(final File inputDmFile, final Polyline3d[] polyline3d,
                           final File saveFolder) {
        // 入力dmファイル
        final DMData inputDmData = DMReadAction.createDmData(inputDmFile, this.appMediator);
        // A file that cannot be read is skipped without a report line here, and the loop goes on
        // to the next file.
        if (inputDmData == null) {
            return;
        }
        // The count before clipping is kept for the open report, while elementNumber1 gives the
        // count after.
        final int elementNumber0 = inputDmData.getElementCount();
        this.landReport.reportOpen(inputDmFile, "要素数=" + Fmt.insertComma(elementNumber0));
        // 要素抽出
        DMClipAction.processClipOutside(inputDmData, polyline3d);
        if (!inputDmData.hasElement()) {
            this.landReport.report(6,
                    inputDmFile.getAbsolutePath() + " 範囲内の要素はありません");
            return;
        }
        // 出力dmライター
        final File saveFile = new File(saveFolder, inputDmFile.getName());
        // These four format flags are read from the input, so the writer reproduces the input's
        // record layout.
        final boolean forceContourRecord3D = inputDmData.getContourIs3DRecord();
        final boolean forcePointCoordRecord = inputDmData.getPointHasCoordRecord();
        final boolean forceTypicalPoint0 = inputDmData.getTypicalPointZero();
        final boolean forceAttributeValue0020 = inputDmData.getAttributeValueSpace();
        final DMWriter saveDmWriter = new DMWriter(inputDmData, forceContourRecord3D,
                forcePointCoordRecord,
                forceTypicalPoint0, forceAttributeValue0020);
        saveDmWriter.setUp();
        try {
            int modeM;
            // Mode 1 is used for data read from the extended format and 0 for the basic format.
            if (inputDmData.isFromExtendDm()) {
                modeM = 1;
            } else {  // 基本フォーマット
                modeM = 0;
            }
            // licenseEffect is true when there is no license, which the confirm message says
            // limits the elements that are saved.
            final boolean licenseEffect = !hasLicense;
            if (!saveDmWriter
                    .writeDmFile(saveFile.getAbsolutePath(), modeM, this.landReport, licenseEffect)) {
                // When the write fails, the save report line is skipped.
                return;
            }
            final int elementNumber1 = inputDmData.getElementCount();
            this.landReport.reportSave(saveFile, "要素数=" + Fmt.insertComma(elementNumber1));
        } catch (final IncorrectFormatException e) {
            e.printStackTrace();
        } catch (final ParsingErrorException e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            // On running out of memory, measureCanceled is set so the loop in process03 stops
            // after this file, and the user is told through both the report and a dialog.
            System.gc();
            this.measureCanceled = true;
            this.landReport.report(4, "メモリ不足で処理を中断しました");
            this.landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
    }

}
