/*
 * Merges DM data by file name. processDialog shows a reused dialog for a target folder, a
 * reference folder and a save folder, and returns whether the user pressed OK. process00 runs a
 * chain that stops at the first missing folder. For each DM file in the target folder, it finds a
 * reference file with the same name ignoring case, loads both, and copies every point and polyline
 * element from the reference into the target. The result is saved under the target's name in the
 * save folder. Progress counters are updated per file, and problems are reported to landReport
 * instead of thrown.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * 参照フォルダにある同じ名前のDMの要素を、対象DMにコピーして保存する
 */
public class DMOldNewMerge1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private final static String MENU_NAME = "同じ名前のDMの要素をコピー";

    private DMOldNewMerge1Dialog dmOldNewMerge1Dialog;

    // コンストラクタ
    public DMOldNewMerge1Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    // ダイアログ
    public boolean processDialog() {
        // 測定開始
        super.measureInitialize();

        // AppOpt can switch hasLicense on but nothing here switches it off; while it stays false,
        // the warning appears on every call and saves are made with the limited flag.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
        }

        // 親フレーム
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログ
        if (dmOldNewMerge1Dialog == null) {
            // The dialog is built, packed and centered only once. Later calls only reset its OK
            // flag, so earlier entries and position are kept.
            dmOldNewMerge1Dialog = new DMOldNewMerge1Dialog(MENU_NAME, appMediator);
            dmOldNewMerge1Dialog.initialize();
            dmOldNewMerge1Dialog.pack();

            dmOldNewMerge1Dialog.setLocationToCenter(landFrame);
        } else {
            dmOldNewMerge1Dialog.initialize();
        }
        dmOldNewMerge1Dialog.setVisible(true);

        if (!dmOldNewMerge1Dialog.isOK()) {
            return false;
        }

        return true;
    }

    // 処理
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d screenRect) {
        // Always returns true; a missing folder, file or load failure is only reported, never
        // signalled to the caller.
        process01(checkInfo, confirmInfo, screenRect);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d screenRect) {

        process02(checkInfo, confirmInfo, screenRect);
    }

    // フォルダの存在を確認する
    private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d screenRect) {
        // 更新対象（入力）
        String openDmTar = dmOldNewMerge1Dialog.getOpenDmTar();
        // Only existence is tested, not isDirectory, so a plain file path passes this check.
        File openFileTar = new File(openDmTar);
        if (!openFileTar.exists()) {
            landReport.report(4, openFileTar.getAbsolutePath() + " フォルダがありません");
            return;
        }

        // 参照（入力）
        String openDmRef = dmOldNewMerge1Dialog.getOpenDmRef();
        File openFileRef = new File(openDmRef);
        if (!openFileRef.exists()) {
            landReport.report(4, openFileRef.getAbsolutePath() + " フォルダがありません");
            return;
        }

        // 保存（出力）
        String saveDmTar = dmOldNewMerge1Dialog.getSaveDmTar();
        File saveFileTar = new File(saveDmTar);
        if (!saveFileTar.exists()) {
            // 保存先フォルダ
            landReport.report(4, "フォルダ[" + saveFileTar.getAbsolutePath() + "]がありません");
            return;
        }

        // All three folders exist at this point, so process05 always receives a non-null save
        // folder from this path.
        process03(openFileTar, openFileRef, saveFileTar, confirmInfo);
    }

    // 対象フォルダのDMファイルごとに処理する
    private void process03(File openFileTar, File openFileRef, File saveFolder, CheckInfo confirmInfo) {
        // 入力ファイル変更　対象に変更
        File[] dmFileListVector = DMFileUtil.listupDmFiles(openFileTar, landReport);
        // An empty target folder gets a warning dialog, unlike the later per-file problems, which
        // only go to landReport.
        if (dmFileListVector == null || dmFileListVector.length == 0) {
            // 警告の表示
            appMediator.showWarningDialog(MENU_NAME, openFileTar.getAbsolutePath() + " にはDMファイルがありません");
            return;
        }

        // measureCountAll is the file total and measureCountCurrent the zero-based index; both are
        // set before each file is processed.
        measureCountAll = dmFileListVector.length;

        for (int i = 0; i < dmFileListVector.length; i++) {
            measureCountCurrent = i;
            measureString0 = dmFileListVector[i].getName();
            // ファイル１つ処理
            process04(dmFileListVector[i], openFileRef, saveFolder, confirmInfo);
        }
    }

    // ファイル１つ処理
    private void process04(File openFile, File referFolder, File saveFolder, CheckInfo confirmInfo) {
        // The reference folder is listed again for every target file and can include non-DM files,
        // so an empty folder is reported once per target file.
        File[] dmFileListVector = referFolder.listFiles();
        if (dmFileListVector == null || dmFileListVector.length == 0) {
            landReport.report(4, referFolder.getAbsolutePath() + " にはファイルがありません");
            return;
        }

        // 同じ名前のファイルがあるか調べる
        String openFileName = openFile.getName();
        for (int i = 0; i < dmFileListVector.length; i++) {
            // Names compare without case, so target A01.DM matches reference a01.dm; the first
            // match wins and the search stops.
            if (dmFileListVector[i].getName().compareToIgnoreCase(openFileName) == 0) {
                process05(openFile, dmFileListVector[i], saveFolder, confirmInfo);
                return;
            }
        }
        landReport.report(4,
                referFolder.getAbsolutePath() + " には" + openFileName + "がありません");

    }

    // DM処理
    private void process05(File openDmFile, File referDmFile, File saveDmFolder, CheckInfo confirmInfo) {
        // A file that fails to load returns null and is skipped without a further message here.
        DMData dmDataTar = DMReadAction.createDmData(openDmFile, appMediator);
        if (dmDataTar == null) {
            return;
        }
        DMData dmDataRef = DMReadAction.createDmData(referDmFile, appMediator);
        if (dmDataRef == null) {
            return;
        }

        // Counts are taken before copying so the log can compare the original target, the
        // reference and the saved result.
        int countTar = dmDataTar.getElementCount();
        int countRef = dmDataRef.getElementCount();
        consecutiveConfirm = 0;
        // Points are copied first, then polylines; other element types in the reference are not
        // copied.
        processTuple(dmDataTar, dmDataRef, confirmInfo);
        processPolyline0(dmDataTar, dmDataRef, confirmInfo);

        landReport.report(3, "対象 " + openDmFile.getAbsolutePath());
        landReport.report(3, "参照 " + referDmFile.getAbsolutePath());

        // 保存
        if (saveDmFolder != null) {
            // The saved file keeps the target file's name. The element counts are logged only when
            // DMSaveAction.process3 reports success.
            File saveDmFile = new File(saveDmFolder, openDmFile.getName());
            if (DMSaveAction.process3(dmDataTar, saveDmFile, null, !hasLicense, appMediator)) {
                // 要素数をログに表示
                int countSave = dmDataTar.getElementCount();
                landReport.report(3,
                        "対象DMの要素数 = " + Fmt.insertComma(countTar));
                landReport.report(3,
                        "参照DMの要素数 = " + Fmt.insertComma(countRef));
                landReport.report(3,
                        "保存DMの要素数 = " + Fmt.insertComma(countSave));
            }
        }
    }

    // DM点
    private void processTuple(DMData dmDataTar, DMData dmDataRef, CheckInfo confirmInfo) {
        Object[] objectArray = dmDataRef.getElementArray();
        for (int i = 0; i < objectArray.length; i++) {
            if (objectArray[i] instanceof DMTuple) {
                // Each point is cloned into dmDataTar; a null clone is only logged through Chk.wrt
                // and the loop goes on.
                DMTuple dmTuple0 = DMUtilClone.cloneTuple((DMTuple) objectArray[i], dmDataTar, null, null, appMediator);
                if (dmTuple0 == null) {
                    Chk.wrt("DMOldNewMerge1Action::processTuple null dmTupleNew");
                }
            }
        }
    }

    // DM折線
    private void processPolyline0(DMData dmDataTar, DMData dmDataRef, CheckInfo confirmInfo) {
        Object[] objectArray = dmDataRef.getElementArray();
        for (int i = 0; i < objectArray.length; i++) {
            if (objectArray[i] instanceof DMPolyline) {
                // The clone's return value is not checked, so a failed polyline copy leaves no
                // trace here.
                DMUtilClone.clonePolyline((DMPolyline) objectArray[i], dmDataTar, null, null, appMediator);
            }
        }
    }

}
