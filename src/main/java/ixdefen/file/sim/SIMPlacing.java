/*
 * Runs text placement over every placeable field of a set of SIM and LF2 data objects, and reports
 * progress and takes cancellation through Measurable. processPlacing first adds up the placeable
 * counts from getCountCanPlacing. It then walks the SIM field lists and, for each LF2 object, its
 * normal, small and big lists, calling placingText with the same deltas on each field that passes
 * the filters. The four fields are shared between this worker and the progress methods, so
 * getProgress and getActivity can be polled during placement, and a stopTask call is seen after
 * the next placed field.
 */
package ixdefen.file.sim;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;

/**
 * SIMファイルの文字配置処理を分離したもの<br>
 */
public class SIMPlacing implements Measurable {

    /**
     * totalCount is the denominator fixed before placing begins, and currentCount rises by one per
     * field actually placed; together they give the percentage.
     */
    protected long totalCount, currentCount;
    /**
     * isDone is set only when processPlacing exits and forces getProgress to 100. isCanceled is
     * set by stopTask and is never cleared, so a later run on the same instance stops after its
     * first placed field.
     */
    protected boolean isCanceled, isDone;

    public SIMPlacing() {
        currentCount = totalCount = 0;
        isCanceled= isDone = false;
    }

    /**
     * 文字配置処理
     *
     * @param deltaX X方向移動量
     * @param deltaY Y方向移動量
     * @param simArray 文字配置対象データ
     * @return 実行し、キャンセルしなかったらtrue
     */
    public boolean processPlacing(double deltaX, double deltaY,
                                    SIMData[] simArray,
                                    LF2Data[] lf2Array,
                                    Reportable reportable) {
        // The try/finally marks the task done on every exit, including the no-target, canceled and
        // exception paths, so a progress poller reaches 100.
        try {
            return processMain(deltaX, deltaY, simArray, lf2Array, reportable);
        } finally {
            isDone = true;
        }
    }
    /**
     * 文字配置処理
     *
     * @param deltaX X方向移動量
     * @param deltaY Y方向移動量
     * @param simArray 文字配置対象データ
     * @return 実行し、キャンセルしなかったらtrue
     */
    private boolean processMain(double deltaX, double deltaY,
                                    SIMData[] simArray,
                                    LF2Data[] lf2Array,
                                    Reportable reportable) {
        //
        //全体個数設定
        totalCount = 0;
        //
        //SIM
        if(simArray != null) {
            // The total comes from each object's own getCountCanPlacing, while the loops below
            // test canPlacing (and isDeleted for LF2) per field, so currentCount ends equal to
            // totalCount only when the two agree.
            int simArrayLength = simArray.length;
            for(int ii=0; ii<simArrayLength; ii++) {
                SIMData simData = simArray[ii];
                int fieldCount = simData.getCountCanPlacing();
                totalCount += fieldCount;
            }
        }
        //LF2
        if(lf2Array != null) {
            int lf2ArrayLength = lf2Array.length;
            for(int ii=0; ii<lf2ArrayLength; ii++) {
                LF2Data lf2Data = lf2Array[ii];
                int fieldCount = lf2Data.getCountCanPlacing();
                totalCount += fieldCount;
            }
        }
        //対象が無い場合
        if(totalCount == 0) {
            // False here is the same value a canceled run gives, so callers cannot tell "nothing
            // to place" from a cancel by the result alone.
            return false;
        }
        //
        //現在個数設定
        currentCount = 0;
        //
        //SIM
        if(simArray != null) {
            for(SIMData data: simArray) {
                ArrayList<?> list = data.getFieldList();
                int size = list.size();
                if(size == 0) {
                    continue;
                }
                // The size is read first and the list copied to an array, so the loop runs over a
                // fixed snapshot of the fields present at that moment.
                Object[] array = list.toArray();
                for(int ii=0; ii<size; ii++) {
                    SIMField field = (SIMField)array[ii];
                    if(!field.canPlacing()) {
                        continue;
                    }
                    field.placingText(deltaX, deltaY);
                    currentCount++;
                    //キャンセルを許可
                    if(isCanceled) {
                        reportable.report(4, "キャンセルされました");
                        return false;
                    }
                }
            }
        }
        //LF2
        if(lf2Array != null) {
            int lf2ArrayLength = lf2Array.length;
            for(int ii=0; ii<lf2ArrayLength; ii++) {
                LF2Data lf2Data = lf2Array[ii];
                ArrayList<?> list;
                int size;
                Object[] array;
                //
                //normal
                list = lf2Data.getFieldList();
                size = list.size();
                array = list.toArray();
                for(int jj=0; jj<size; jj++) {
                    LF2Field field = (LF2Field)array[jj];
                    // LF2 fields marked deleted are skipped as well as those that cannot be
                    // placed; SIM fields have no deleted test.
                    if(field.isDeleted() ||
                        !field.canPlacing()) {
                        continue;
                    }
                    field.placingText(deltaX, deltaY);
                    currentCount++;
                    //キャンセルを許可
                    if(isCanceled) {
                        reportable.report(4, "キャンセルされました");
                        return false;
                    }
                }
                //
                //small
                list = lf2Data.getSmallList();
                size = list.size();              
                array = list.toArray();
                for(int jj=0; jj<size; jj++) {
                    LF2Field field = (LF2Field)array[jj];
                    if(field.isDeleted() ||
                        !field.canPlacing()) {
                        continue;
                    }
                    field.placingText(deltaX, deltaY);
                    currentCount++;
                    //キャンセルを許可
                    if(isCanceled) {
                        reportable.report(4, "キャンセルされました");
                        return false;
                    }
                }
                //
                //big
                list = lf2Data.getBigList();
                size = list.size();              
                // Continuing here skips only the rest of this LF2 object, since the big list is
                // its last section; empty normal and small lists just run zero passes.
                if(size == 0) {
                    continue;
                }
                array = list.toArray();
                for(int jj=0; jj<size; jj++) {
                    LF2Field field = (LF2Field)array[jj];
                    if(field.isDeleted() ||
                        !field.canPlacing()) {
                        continue;
                    }
                    field.placingText(deltaX, deltaY);
                    currentCount++;
                    //キャンセルを許可
                    if(isCanceled) {
                        reportable.report(4, "キャンセルされました");
                        return false;
                    }
                }
            }
        }
        //
        //正常終了
        return true;
    }
    /****************************
    Measurable
    ****************************/
    public int getProgress() {
        int intValue = 0;
        if(isDone) {
            intValue = 100; //完了
        } else if(totalCount != 0) {
            // Example: 3 of 7 fields placed gives 300 / 7 = 42 by long division, and the cap below
            // keeps the value at 99 or less so that only isDone can report 100.
            long percent = (currentCount * 100) / totalCount;
            //計算上100%に達したときは99%に設定
            //最後に100%を設定するため
            if(percent >= 100) {
                percent = 99;
            }
            intValue = (int)percent;
        } else {
            // A zero total outside the done state is logged and reported as 100.
            ErrorLog.println("SIMPlacing::getProgress 0 totalCount");
            intValue = 100; //完了
        }
        return intValue;
    }

    public String getActivity() {
        String description = null;
        //
        //分母が不明な場合の対応
        if(totalCount != 0) {
            long percent = (currentCount * 100) / totalCount;
            //計算上100%に達したときは99%に設定
            //最後に100%を設定するため
            if(percent >= 100) {
                percent = 99;
            }
            // With 3 of 7 placed this yields "42%   3 / 7", three spaces between percentage and
            // counts; with a zero total the result stays null.
            description = percent + "%" + " " + " " + " " +
                            currentCount + " / " + totalCount;
        } else {
            ErrorLog.println("SIMPlacing::getActivity 0 totalCount");
        }
        return description;
    }

    public void stopTask() {
        // Only raises the flag; the worker notices it after its next placed field, then reports
        // and returns false.
        isCanceled = true;
    }
}
