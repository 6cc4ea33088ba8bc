/*
 * Takes an input folder and an output folder chosen in a dialog, then rewrites each .txt
 * triangle-polygon file from the input folder into the output folder under the same name, after
 * filtering its triangles. processDialog runs first: it sets hasLicense, creates or reuses the
 * dialog, and validates both folders. process00 then chains process01, process02 and process03.
 * process03 loops over the files and sends each one to process10, which drops degenerate and steep
 * triangles, or to process20, which drops duplicate triangles. The dialog field, hasLicense and
 * the inherited progress and cancel fields are state shared across these calls.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointCorrect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)からTIN(.txt) 削除処理
 * 傾斜が急な三角ポリゴンを削除する
 * 重複した三角形を削除する
 */
public class TINTxtToTinTxt0Action extends WelraTroAction {
    /**
     * 直列化した際のバージョン
     */
    private static final long serialVersionUID = 1L;
    /**
     * メニュー文字列
     */
    private static final String MENU_NAME = "TIN(.txt)から" + "TIN(.txt)";
    /**
     * ダイアログ
     */
    private TINTxtToTinTxt0Dialog tinTxtToTinTxt0Dialog;

    /**
     * コンストラクタ
     * @param appMediator_ アプリケーション調停者
     */
    public TINTxtToTinTxt0Action(AppMediator appMediator_) {
        super(MENU_NAME, appMediator_);
    }

    /**
     * ダイアログ処理
     * @return true なら計測処理へ
     */
    @Override
    public boolean processDialog() {
        // 三角ポリゴン保存ライセンス確認
        if (AppOpt.isLicenseOK()) {
            // ライセンスＯＫ
            hasLicense = true;
        } else {
            // ライセンスNG
            appMediator.showWarningDialog(menuName,
                    "ライセンスがないので、一部の三角ポリゴンしか保存しません");
            // A missing license only triggers this warning and does not cancel anything; the flag
            // is read later by process01, and it controls view-only saving in process10 and
            // process20.
            hasLicense = false;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built once and kept in the field, so pack and centering on the frame
        // happen only the first time; later calls only re-initialize it.
        if (tinTxtToTinTxt0Dialog == null) {
            // ダイアログがnullの場合は初期化
            tinTxtToTinTxt0Dialog = new TINTxtToTinTxt0Dialog(
                    MENU_NAME, appMediator);
            tinTxtToTinTxt0Dialog.initialize();
            tinTxtToTinTxt0Dialog.pack();
            // ダイアログを、呼び出し元（ランドフレーム）の中央に設定
            tinTxtToTinTxt0Dialog.setLocationToCenter(landFrame);
        } else {
            // ダイアログの初期化
            tinTxtToTinTxt0Dialog.initialize();
        }

        // ダイアログ表示
        tinTxtToTinTxt0Dialog.setVisible(true);
        // Returning false from processDialog ends the action before the measurement step
        // (process00) runs.
        if (!tinTxtToTinTxt0Dialog.isOK()) {
            // ユーザーがダイアログのＯＫボタンを押さなかった場合は、
            // 処理取り消し
            return false;
        }

        // 読み込み用テキストフォルダ
        String openTxt = tinTxtToTinTxt0Dialog.getOpenTxt();
        // The input folder must exist, must be a directory and must list at least one entry;
        // listFiles returns null on an I/O error, so the null check also covers that case. Any
        // file counts here, not only .txt files.
        File openTxtFile = new File(openTxt);
        if (!openTxtFile.exists()) {
            appMediator.showWarningDialog(
                    "フォルダ[" + openTxt + "]がありません");
            return false;
        }
        if (!openTxtFile.isDirectory()) {
            appMediator.showWarningDialog(
                    "フォルダ[" + openTxt + "]はフォルダではありません");
            return false;
        }
        // テキストファイル一覧を取得する
        File[] openTxtList = openTxtFile.listFiles();
        if (openTxtList == null || openTxtList.length == 0) {
            appMediator.showWarningDialog(
                    "フォルダ[" + openTxt + "]にファイルがありません");
            return false;
        }
        // 保存用テキストフォルダ
        String saveTxt = tinTxtToTinTxt0Dialog.getSaveTxt();
        // The output folder is checked only for existence and for being a directory; it may be
        // empty.
        File saveTxtFile = new File(saveTxt);
        if (!saveTxtFile.exists()) {
            appMediator.showWarningDialog(
                    "フォルダ[" + saveTxt + "]がありません");
            return false;
        }
        if (!saveTxtFile.isDirectory()) {
            appMediator.showWarningDialog(
                    "フォルダ[" + saveTxt + "]はフォルダではありません");
            return false;
        }
        return true;
    }

    /**
     * 00:計測処理
     * @param landMesh_ 地形データ
     * @param border_ 境界データ
     * @param fgTriPoint_  不要
     * @return 常に true
     */
    @Override
    public boolean process00(CheckInfo landMesh_,
            CheckInfo border_, Rect3d fgTriPoint_) {
        // fgTriPoint_ is ignored and the result is always true, even when files fail or the user
        // cancels; outcomes are reported only through landReport.
        process01(landMesh_, border_);
        return true;
    }

    /**
     * 01:ライセンスの確認
     * @param landMesh_ 地形データ
     * @param border_ 境界データ
     */
    private void process01(CheckInfo landMesh_, CheckInfo border_) {
        // ライセンスの確認
        if (!hasLicense) {
            // ライセンスの設定がない場合は、警告する
            landReport.report(4, menuName
                            + " - ライセンスが設定されていません");
        }
        // A missing license is only noted in the report at level 4, and processing still goes on.
        process02(landMesh_, border_);
    }

    /**
     * 02:選択した処理の設定を帳票に設定する
     * @param landMesh_ 地形データ
     * @param border_ 境界データ
     */
    private void process02(CheckInfo landMesh_, CheckInfo border_) {
        // 傾斜が急なポリゴンを削除
        boolean isCheckSteepSlope =
                tinTxtToTinTxt0Dialog.isProcessRemoveSteepSlope();
        // The angle threshold is reported only when the steep-slope option is on. The duplicate
        // option is reported even when both options are on, although process03 then runs only the
        // steep-slope pass.
        landReport.report(3,
                "傾斜が急なポリゴンを削除 = " + isCheckSteepSlope);
        if (isCheckSteepSlope) {
            double checkSteepSlope =
                tinTxtToTinTxt0Dialog.getProcessRemoveSteepSlope();
            landReport.report(3,
                    " " + checkSteepSlope + " 度以上");
        }

        // 重複した三角形を削除
        boolean isCheckSameTriangle =
            tinTxtToTinTxt0Dialog.isProcessRemoveSameTriangle();
        landReport.report(3,
            "同じ三角形を削除 = " + isCheckSameTriangle);
        appMediator.showReportLastRow();

        // 計測処理
        process03(landMesh_, border_);
    }

    /**
     * 03:フォルダ内のテキストファイルを順に処理する
     * @param  landMesh_ 地形データ
     * @param  border_ 境界データ
     */
    private void process03(CheckInfo landMesh_, CheckInfo border_) {
        // 読み込み用テキストフォルダ
        String sOpenTxt = tinTxtToTinTxt0Dialog.getOpenTxt();
        File openTxtFolder = new File(sOpenTxt);
        // 保存用テキストフォルダ
        String sSaveTxt = tinTxtToTinTxt0Dialog.getSaveTxt();
        File saveTxtFolder = new File(sSaveTxt);

        // テキストファイル一覧を取得する
        File[] openTxtList = TXTFileUtil.listupTxtFiles(
                openTxtFolder, landReport);
        // If no text files can be listed, the method returns at once without a report line or a
        // cancel message.
        if (openTxtList == null) {
            return;
        }

        // 傾斜が急なポリゴンを削除
        boolean isCheckSteepSlope =
                tinTxtToTinTxt0Dialog.isProcessRemoveSteepSlope();
        // 重複した三角形を削除
        boolean isCheckSameTriangle =
            tinTxtToTinTxt0Dialog.isProcessRemoveSameTriangle();

        // ------------------------------------------------
        // 全ファイル数
        measureCountAll = openTxtList.length;
        // measureCountCurrent is zero-based, but the label is one-based: for index 2 of 10 files
        // it reads "3 / 10 name.txt".
        for (int index = 0; index < openTxtList.length; index++) {
            // 処理ファイル番号
            measureCountCurrent = index;

            // 処理ファイル名
            StringBuilder sb = new StringBuilder();
            sb.append(index + 1);
            sb.append(" / ");
            sb.append(openTxtList.length);
            sb.append(" ");
            sb.append(openTxtList[index].getName());
            measureString1 = sb.toString();

            // Files without a txt extension are skipped, but they still count toward
            // measureCountAll and the progress label.
            if (StringUtil.isSameExtension(openTxtList[index].getName(), "txt")) {
                // Steep-slope removal takes precedence, so with both options on, duplicates are
                // not removed. With neither option on, the first txt file logs an error and the
                // whole loop ends without the cancel report.
                if (isCheckSteepSlope) {
                    process10(openTxtList[index], saveTxtFolder);
                } else if (isCheckSameTriangle) {
                    process20(openTxtList[index],
                            landMesh_, border_, saveTxtFolder);
                } else {
                    ErrorLog.println("TINTxtToTinTxt0Action::process03 "
                            + "unknown process");
                    return;
                }
            }

            // Cancellation is checked only between files, so the file currently being processed
            // always finishes.
            if (measureCanceled) {
                break;
            }
        }

        if (measureCanceled) {
            landReport.report(3, "処理が途中でキャンセルされました");
        }
    }

    /**
     * 10:傾斜が急な三角ポリゴンを削除する
     * @param openTxtFile_ （テキスト）読み込みファイル
     * @param saveFolder_ 保存用テキストフォルダ
     */
    private void process10(File openTxtFile_, File saveFolder_) {
        // 三角ポリゴン一覧：テキストファイルから作成
        TriPoint[] triPoint = TINTxtReader.createTriPointArray(
                openTxtFile_, landReport, true);
        // A null array means the file could not be read. Only this file is skipped, and the loop
        // continues with the next one.
        if (triPoint == null) {
            return;
        }

        // 傾斜が急な三角ポリゴンの角度制限
        double limitAngle = tinTxtToTinTxt0Dialog.getProcessRemoveSteepSlope();

        // 面積が 0 の三角ポリゴンの数
        int zeroAreaCount = 0;
        // 傾斜が急な三角ポリゴンの数
        int steepSlopeCount = 0;
        // 保存した三角ポリゴンの数
        int saveCount = 0;

        // ------------------------------------------------------
        ArrayList<TriPoint> savePointList = new ArrayList<TriPoint>(
                triPoint.length);
        for (int index0 = 0; index0 < triPoint.length; index0++) {
            // The zero-area test comes first, so a degenerate triangle is never tested for slope.
            // Each triangle falls into exactly one counter, and saveCount always equals
            // savePointList.size().
            if (triPoint[index0].getArea3D() == 0) {
                // 3D面積が 0 の三角ポリゴンなので加算しない
                zeroAreaCount++;
            } else if (Math.toDegrees(triPoint[index0].getSlopeAngle())
                    >= limitAngle) {
                // 指定した角度よりも傾斜が急なので、加算しない
                steepSlopeCount++;
            } else {
                savePointList.add(triPoint[index0]);
                saveCount++;
            }
        }
        // When every triangle is filtered out, no output file is created for this input.
        if (saveCount == 0) {
            // 保存できる三角ポリゴンがない場合は、何もしない
            landReport.report(4,
                    openTxtFile_.getAbsolutePath()
                        + "については保存できる三角ポリゴンがありません");
            // 計測処理続行
            return;
        }

        // （テキスト）保存ファイル
        File saveTxtFile = new File(saveFolder_, openTxtFile_.getName());
        // 第１種認証コードである？
        boolean isFirstClassCode =
            TXTFileUtil.isTinTxtFile_10(openTxtFile_, landReport);
        // ライセンスがない場合は閲覧専用とする
        boolean hasViewOnly = !hasLicense;
        // テキストファイルを（TIN）保存
        TINTxtWriter writer = new TINTxtWriter(savePointList);
        // The summary is reported only when writeTxtFile returns true; a failed write adds no line
        // here.
        if (writer.writeTxtFile(
                saveTxtFile.getAbsolutePath(), true, false, isFirstClassCode,
                landReport, hasViewOnly)) {
            StringBuilder sb = new StringBuilder();
            sb.append("保存 ");
            sb.append(saveTxtFile.getAbsolutePath());
            sb.append(" 縮退したポリゴン数=");
            sb.append(zeroAreaCount);
            sb.append(" 傾斜角");
            sb.append(limitAngle);
            sb.append("度以上のポリゴン数=");
            sb.append(steepSlopeCount);
            sb.append(" 保存したポリゴン数=");
            sb.append(saveCount);
            landReport.report(5, sb.toString());
        }
    }

    /**
     * 20:重複した三角形を削除する
     * @param openTxtFile_ （テキスト）読み込みファイル
     * @param landMesh_ 地形データ
     * @param border_ 境界データ
     * @param saveFolder_ 保存用テキストフォルダ
     */
    private void process20(File openTxtFile_, CheckInfo landMesh_,
            CheckInfo border_, File saveFolder_) {
        // 三角ポリゴン一覧：テキストファイルから作成
        TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(
                openTxtFile_, landReport, true);
        // An unreadable file is skipped without writing any output.
        if (triPoint0 == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("TINTxtToTinTxt0Action::process20 triPoint0.length = ");
        sb.append(Fmt.insertComma(triPoint0.length));
        // These Chk.wrt lines only record diagnostic counts and do not affect the result.
        Chk.wrt(sb.toString());

        // ----------------------------------------------------
        // 同じ形の三角形を削除
        TriPoint[] triPoint1 = TriPointCorrect.processDeleteSameTriangle(
                triPoint0, landMesh_, border_);
        // When the duplicate removal returns null, the error is logged and no output file is
        // written for this input.
        if (triPoint1 == null) {
            ErrorLog.println("TINTxtToTinTxt0Action::process20 "
                    + "triPoint1 is null");
            return;
        }
        sb.setLength(0);
        sb.append("TINTxtToTinTxt0Action::process20 triPoint1.length = ");
        sb.append(Fmt.insertComma(triPoint1.length));
        Chk.wrt(sb.toString());
        // The deleted count is the difference in length: 1,200 triangles read and 1,150 returned
        // gives 50.
        int delCount = triPoint0.length - triPoint1.length;
        landReport.report(3,
                " 削除した三角形の数 = " + Fmt.insertComma(delCount));

        //------------------------------------------------------
        // （テキスト）保存ファイル
        File saveTxtFile = new File(saveFolder_, openTxtFile_.getName());
        // 第１種認証コードの（テキスト）保存ファイル？
        boolean isFirstClassCode =
            TXTFileUtil.isTinTxtFile_10(openTxtFile_, landReport);
        sb.setLength(0);
        sb.append("TINTxtToTinTxt0Action::process20 isFirstClassCode = ");
        sb.append(isFirstClassCode);
        Chk.wrt(sb.toString());
        // テキストファイルを（TIN）保存
        TINTxtWriterUtil.saveTinTxt(triPoint1, saveTxtFile, isFirstClassCode,
                hasLicense, landReport);
    }
}
