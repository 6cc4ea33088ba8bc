/*
 * Lists or deletes the parts of shapefile records that match conditions the user picks in a
 * CommonQueryDialog. actionPerformed gets file names, shows the dialog and resolves the target
 * SHPData. spawn then runs runProcess on a new thread, which calls processAll, processEach and
 * processData for each file in turn. processData filters records by the IFLAG, CD_KUBUN and
 * CD_HOJYO attributes, and filters parts by part count, outer-ring count, vertex count, signed
 * area and 2D length. Each match is either added to a checked list or has its prior state stored
 * in a GeoStateEdit before being marked deleted and added to a confirm list. The running flag is
 * set before the thread starts and cleared in finally, so a second run cannot begin while one is
 * active.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.vecmath.Vector3d;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;

public class CommonQueryAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME_0 = "パートリストアップ";
    public static final String MENU_NAME_1 = "SHP パートリストアップ";
    private String menuName;
    private AppMediator appMediator;
    private CommonQueryDialog commonQueryDialog;
    /**
     * Written by the worker thread and read on the thread that calls actionPerformed; volatile
     * makes the cleared value visible there.
     */
    private volatile boolean running;
    public CommonQueryAction(String menuName, AppMediator appMediator) {
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }
    public void actionPerformed(ActionEvent e) {
        // A click that arrives while a previous run is still working in the background is ignored.
        if (running)
            return;
        String[] fileNames = CommonUtil.getFileNames(false, true, true,
                menuName, "CommonQueryDialog", appMediator);
        if (fileNames == null)
            return;
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built only on the first call; later calls reuse the same instance and only
        // pass it the new file names.
        if (commonQueryDialog == null) {
            commonQueryDialog = new CommonQueryDialog(
                    menuName, fileNames, landFrame, appMediator);
            commonQueryDialog.initialize(fileNames);
            commonQueryDialog.pack();
            commonQueryDialog.setLocationToCenter(landFrame);
        } else
            commonQueryDialog.initialize(fileNames);
        commonQueryDialog.setVisible(true);
        // isOK is read right after setVisible, so the action relies on setVisible returning only
        // once the dialog has closed.
        if (! commonQueryDialog.isOK())
            return;
        SHPData[] shpDataTarget = CommonUtil.getSelectedShpData(
                commonQueryDialog.isFileAllTarget(),
                commonQueryDialog.getSelectedFileNamesTarget(), false, true, true, appMediator);
        if (shpDataTarget == null) {
            appMediator.showWarningDialog(menuName,
                    "対象となるシェープデータがありません");
            return;
        }
        appMediator.messageToStatusbar(null);
        spawn(shpDataTarget);
    }
    private void spawn(final SHPData[] shpDataTarget) {
        Runnable runnable = new Runnable() {
            public void run() {
                runProcess(shpDataTarget);
            }
        };
        // The flag is set on the calling thread before the worker starts, so a click made before
        // the worker begins is already rejected.
        running = true;
        (new Thread(runnable)).start();
    }
    // 処理メイン
    private void runProcess(SHPData[] shpDataTarget) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor saveCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            processAll(shpDataTarget);
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(4,
                    "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            // Runs on every exit path, including errors other than OutOfMemoryError, so the action
            // can always be started again.
            landFrame.setCursor(saveCursor);
            running = false;
        }
    }
    // 全体制御
    private void processAll(SHPData[] shpDataTarget) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(3, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");
        Vector3d offsetVector = appMediator.getOffsetVector();
        // The pre-states of deleted parts are collected in geoStateEdit, which is later registered
        // as one undoable edit for the whole run.
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

        // 対象レコード表示用
        CheckInfo confirmInfo = new CheckInfo(1000);
        // 全リスト表示用
        CheckInfo checkedInfo = new CheckInfo(1000);

        processEach(shpDataTarget, checkedInfo, confirmInfo, geoStateEdit);

        appMediator.updateDraw();
        // 後始末
        appMediator.draw2D();
        performance.report(landReport);
        landReport.report(3, menuName + "終了");
        landReport.report(2, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");

        appMediator.setCheckInfoChecked(checkedInfo, menuName);
        appMediator.setCheckInfoConfirm(confirmInfo);
        // The confirm list takes precedence, so a delete run shows the deleted parts; otherwise
        // the listed parts are shown.
        if (confirmInfo.size() > 0)
            appMediator.popCoordListPanelConfirm();
        else if (checkedInfo.size() > 0)
            appMediator.popCoordListPanelChecked();
        // The undo edit is ended and registered only when something was stored in it.
        if (! geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
        appMediator.showReportLastRow();
    }
    /**
     * 各 SHPData に対する処理
     * @param shpDataTarget SHPData の配列
     * @param checkedInfo 処理結果チェック情報
     * @param confirmInfo 処理結果確認情報
     * @param geoStateEdit GeoStateEdit
     */
    private void processEach(SHPData[] shpDataTarget,
            CheckInfo checkedInfo, CheckInfo confirmInfo,
            GeoStateEdit geoStateEdit) {
        // Files are processed in array order and share the same lists and edit, so results from
        // all files accumulate in one place.
        for(int i = 0; i < shpDataTarget.length; i++)
            processData(shpDataTarget[i], checkedInfo, confirmInfo, geoStateEdit);
    }
    /**
     * 各 SHPData に対する処理
     * @param shpDataTarget SHPData
     * @param checkedInfo 処理結果チェック情報
     * @param confirmInfo 処理結果確認情報
     */
    private void processData(SHPData shpDataTarget,
            CheckInfo checkedInfo, CheckInfo confirmInfo,
            GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();
        // Only alive records are examined; a null array skips the file without writing a report
        // line.
        SHPRecord[] shpRecordArray = shpDataTarget.getRecordArrayAlive();
        if (shpRecordArray == null)
            return;
        boolean isPoly = shpDataTarget.isPoly(); // ポリゴンかどうか
        DBFData dbfData = shpDataTarget.getDbfData();
        boolean isCheckHidden = false; // 現存のみを対象とするかどうか
        int iflagIndex = -1;
        // The hidden filter applies only when the table has an IFLAG field; otherwise it stays off
        // whatever the dialog says.
        if (dbfData.hasFieldName("IFLAG")) {
            isCheckHidden = commonQueryDialog.isIgnoreHidden();
            iflagIndex = dbfData.getColumnIndex("IFLAG");
        }
        boolean isCheckCD_KUBUN = false; // 区分を考慮するかどうか
        int check_CD_KUBUN = 0;  // 設定された表題部区分
        int cd_KUBUNIndex = -1;  // 表題部区分フィールドインデックス
        // The column index is looked up only when the dialog enables this filter; otherwise it
        // stays -1 and is never read.
        if (dbfData.hasFieldName("CD_KUBUN")) {
            isCheckCD_KUBUN = commonQueryDialog.isCD_KUBUN();
            if (isCheckCD_KUBUN) {
                check_CD_KUBUN = commonQueryDialog.getCD_KUBUN();
                cd_KUBUNIndex = dbfData.getColumnIndex("CD_KUBUN");
            }
        }
        boolean isCheckCD_HOJYO = false; // 補助を考慮するかどうか
        int check_CD_HOJYO = 0;  // 設定された補助区分
        int cd_HOJYOIndex = -1;  // 補助区分フィールドインデックス
        if (dbfData.hasFieldName("CD_HOJYO")) {
            isCheckCD_HOJYO = commonQueryDialog.isCD_HOJYO();
            if (isCheckCD_HOJYO) {
                check_CD_HOJYO = commonQueryDialog.getCD_HOJYO();
                cd_HOJYOIndex = dbfData.getColumnIndex("CD_HOJYO");
            }
        }
        boolean listMulti = commonQueryDialog.isPluralPart();
        // Listing multi-part records restricted to outer rings applies only to polygons, so other
        // files are skipped entirely, with no report line.
        if (listMulti && commonQueryDialog.isPluralOuter() && ! shpDataTarget.isPolygon())
            return;
        boolean pluralOuterOnly =
                (shpDataTarget.isPolygon()) ? commonQueryDialog.isPluralOuter() : false;
        boolean vertexCheck = commonQueryDialog.isVertexCheck();
        boolean vertex2Only = commonQueryDialog.isVertex2Only();
        boolean vertex3Over = commonQueryDialog.isVertex3Over();
        boolean vertex7Over = commonQueryDialog.isVertex7Over();
        boolean conditionInnerCircumference = commonQueryDialog.isConditionInnerCircumference();
        boolean lengthPolyMin = commonQueryDialog.isLengthPolyMin();
        // A threshold of 0 is a placeholder that is never read when the length filter is off.
        double lengthPolyMinValue = (lengthPolyMin) ? commonQueryDialog.getLengthPolyMin() : 0d;
        boolean processDelete = commonQueryDialog.isProcessDelete();
        // Both counters start at zero and rise together once per match; occurCount numbers the
        // list entries and count feeds the report.
        int occurCount = 0;
        int count = 0;
        for (int i = 0; i < shpRecordArray.length; i++) {
            // Records whose IFLAG equals 1 are skipped.
            if (isCheckHidden) {
                // 要件外は処理しない
                if (shpRecordArray[i].getAttributeInt(iflagIndex) == 1)
                    continue;
            }
            if (isCheckCD_KUBUN) {
                if (shpRecordArray[i].getAttributeInt(cd_KUBUNIndex) != check_CD_KUBUN)
                    continue;
            }
            if (isCheckCD_HOJYO) {
                if (shpRecordArray[i].getAttributeInt(cd_HOJYOIndex) != check_CD_HOJYO)
                    continue;
            }
            SHPElem[] shpElemArray = shpRecordArray[i].getShpElemsAlive();
            // 複数パート登録のみして調べる場合
            if (listMulti) {
                // Single-part records are skipped; a record with three parts goes on.
                if (shpElemArray.length == 1)
                    continue;
                // 外側のみのリングのみを対象とする場合
                if (pluralOuterOnly) {
                    // The array shrinks to its negative-area rings, so part numbers in the message
                    // refer to this reduced array; null means fewer than two such rings, and the
                    // record is skipped.
                    shpElemArray = selectOuterPolygon(shpElemArray);
                    if (shpElemArray == null)
                        continue;
                }
            }
            boolean cont = true;
            for (int j = 0; j < shpElemArray.length; j++) {
                String addMess = "";
                // 頂点数によって処理する場合
                if (vertexCheck && isPoly) {
                    int count2 = ((SHPPolyline) shpElemArray[j]).getCount();
                    if (vertex2Only) {
                        if (count2 != 2)
                            continue;
                    } else if (vertex3Over) {
                        if (count2 < 3)
                            continue;
                    } else if (vertex7Over) {
                        if (count2 < 7)
                            continue;
                    }
                }
                if (cont)
                    cont = false;
                // 内周を対象とする場合
                if (conditionInnerCircumference) {
                    if (shpDataTarget.isPolygon()) {
                        if (((SHPPolyline) shpElemArray[j]).getArea2D() <= 0d)
                            continue;
                    }
                }
                // 連続辺の長さを基準に処理する場合
                if (lengthPolyMin && isPoly) {
                    double len =
                            ((SHPPolyline) shpElemArray[j]).getLength2D();
                    if (len <= lengthPolyMinValue) {
                        addMess += " 長さ(2D)=" + Fmt.fmt(len, 3);
                    } else
                        continue;
                }
                count++;
                // Record and part numbers are 1-based positions within the alive record array and
                // the part array used above.
                String mess =
                        shpDataTarget.getFileName()
                        + " レコード=" + (i + 1)
                        + " パート=" + (j + 1) + "/" + shpElemArray.length;
                mess += " " + shpElemArray[j].getAttributeMessage();
                mess += addMess;
                occurCount++;
                // The prior state is stored before setDeleted, so undoing geoStateEdit can restore
                // the part.
                if (processDelete) {
                    confirmInfo.addInfo(occurCount, "削除 " + mess,
                            shpElemArray[j], shpElemArray[j].getReferPoint());
                    shpElemArray[j].storeState(geoStateEdit.getPreState());
                    shpElemArray[j].setDeleted(true);
                } else {
                    checkedInfo.addInfo(occurCount, mess,
                            shpElemArray[j], shpElemArray[j].getReferPoint());
                }
            }
        }
        // The count covers every match across all records of this file.
        if (processDelete) {
            landReport.report(3,
                shpDataTarget.getFileName() + " " + count
                + "個のパートを削除しました");
        } else {
            landReport.report(3,
                shpDataTarget.getFileName() + " " + count
                + "個のパートをリストアップしました");
        }
    }
    // 外部ポリゴンのみ選択
    private SHPElem[] selectOuterPolygon(SHPElem[] shpElemArray) {
        int count = 0;
        for (int i = 0; i < shpElemArray.length; i++) {
            if (((SHPPolyline) shpElemArray[i]).getArea2D() < 0d)
                count++;
        }
        // A single outer ring does not make the record multi-part under this option, so a count of
        // one is rejected just like zero.
        if (count <= 1)
            return null;
        SHPElem[] shpElemArrayOuterPolygon = new SHPElem[count];
        count = 0;
        for (int i = 0; i < shpElemArray.length; i++) {
            SHPPolyline polyline = (SHPPolyline) shpElemArray[i];
            if (polyline.getArea2D() < 0d)
                shpElemArrayOuterPolygon[count++] = polyline;
        }
        return shpElemArrayOuterPolygon;
    }
}
