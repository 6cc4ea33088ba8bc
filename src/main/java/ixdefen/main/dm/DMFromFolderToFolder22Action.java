/*
 * For every DM file in an input folder, finds pairs of 3D building polylines that share the same
 * plan shape and adds a two-point vertical line wherever a shared vertex has two different
 * heights. The changed DM is saved under the same name in an output folder. processDialog collects
 * both folders and the class code for the new lines in a reused dialog, and it must run before
 * process00. Control then passes down a chain: process02 checks the folders, process03 loops over
 * the files, process04 handles one file, process05 pairs polylines per class code and process06
 * adds the lines. Inherited fields carry the license flag, the report, the progress counters and
 * the running numbers for the check and confirm lists across all files.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * フォルダ内の全てのDMに、建物の鉛直な線を追加する。
 */
public class DMFromFolderToFolder22Action extends WelraTroAction {

    /**
     * シリアルバージョンID
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニューの文字列
     */
    private static final String MENU_NAME = "DMに建物の鉛直な線を追加";

    /**
     * 建物の分類コード
     */
    private static final int[] CLASS_CODE_BUILDING = { 3001, 3002, 3003, 3004 };

    /**
     * このクラスで使うダイアログ。
     */
    private DMFromFolderToFolder22Dialog dmFromFolderToFolder22Dialog;

    /**
     * コンストラクタ。
     *
     * @param isDynamic
     *            親クラスに渡すメニューのフラグ
     * @param appMediator アプリケーションのメディエータ
     */
    public DMFromFolderToFolder22Action(boolean isDynamic,
            AppMediator appMediator) {
        // MENU_NAME is also used as the dialog title, as the license prompt title and in the
        // license warning.
        super(MENU_NAME, isDynamic, appMediator);
    }

    /* (非 Javadoc) 開くダイアログを指定 @see
     * ixdefen.main.WelraTroAction#processDialog() */
    @Override
    public boolean processDialog() {
        // ライセンス判定
        if (AppOpt.isLicenseOK()) {
            // Only the true case is assigned here; a failed check leaves the inherited flag
            // unchanged.
            hasLicense = true;
        }
        if (hasLicense) {
        } else {
            // Without a license the user can still continue; answering no returns false before the
            // dialog is opened, so nothing is processed.
            if (appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータしか保存しません")
                    == false) {
                return false;
            }
        }
        //
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later runs reuse the same instance
        // and only call initialize.
        if (this.dmFromFolderToFolder22Dialog == null) {
            // ダイアログが未だに生成されていない。 --> ダイアログを生成。
            this.dmFromFolderToFolder22Dialog = new DMFromFolderToFolder22Dialog(
                    MENU_NAME, appMediator);
            this.dmFromFolderToFolder22Dialog.initialize();
            this.dmFromFolderToFolder22Dialog.pack();
            this.dmFromFolderToFolder22Dialog.setLocationToCenter(landFrame);
        } else {
            // ダイアログを初期化する。
            this.dmFromFolderToFolder22Dialog.initialize();
        }
        // ダイアログを開く。
        this.dmFromFolderToFolder22Dialog.setVisible(true);
        // ダイアログでＯＫボタンが押されたか調べる。
        if (this.dmFromFolderToFolder22Dialog.isOK() == false) {
            // 押されていない。
            return false;
        }
        // process02 reads the folders and class code from this dialog, so a false return here
        // stops the run before that field is used.
        return true;
    }

    /* (非 Javadoc) このメソッドをオーバライドすることで「処理＆レポート＆データチェックダイアログ」が呼び出される。
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d) */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
            Rect3d regionRect3d) {
        // true is returned whatever happens below, including early returns that report errors.
        this.process01(checkInfo, confirmInfo, regionRect3d);
        //
        return true;
    }

    /**
     * このメソッドの中に「処理」を記述する。
     *
     * @param checkInfo
     *            チェック情報
     * @param confirmInfo
     *            確認情報
     * @param regionRect3d
     *            対象範囲の矩形
     */
    public void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
            Rect3d regionRect3d) {
        // A missing license is only reported; processing continues, and the flag later limits what
        // DMWriteUtil saves.
        if (this.hasLicense) {
        } else {
            // ライセンスに問題あり。 --> 警告。
            this.landReport.report(4,
                    this.menuName + " - ライセンスが設定されていません");
        }
        try {
            process02(checkInfo, confirmInfo, regionRect3d);
        } finally {
            // Geom2d's map tolerance is restored to the default in finally, so the reset happens
            // whether process02 finishes, returns early or throws.
            Geom2d.setMapToleranceDefault();
        }
    }

    /**
     * 大体の処理をこのメソッドに作ります。
     *
     * @param checkInfo
     *            照合情報
     * @param confirmInfo
     *            確認情報
     * @param regionRect3d
     *            対象範囲の矩形 --> この処理では使わない。
     */
    private void process02(CheckInfo checkInfo, CheckInfo confirmInfo,
            Rect3d regionRect3d) {
        // 入力フォルダを取得する。
        String openDm = this.dmFromFolderToFolder22Dialog.getOpenDm();
        // A null or empty path stops the run at level 4 before any file is read; the output path
        // below gets the same check.
        if (openDm == null || openDm.length() == 0) {
            // 入力フォルダが指定されていない。 --> エラーを報告。
            this.landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        // 入力フォルダオブジェクトを取得する。
        File openFolder = new File(openDm);
        // 入力フォルダファイルが存在するか調べる。
        if (openFolder.exists() == false) {
            // 入力フォルダがない。 --> エラーを報告。
            this.landReport.report(4,
                    openDm + " 入力ファイルがありません");
            return;
        }
        File saveFolder = null;
        // 出力フォルダを取得する。
        String saveDm = this.dmFromFolderToFolder22Dialog.getSaveDm();
        if (saveDm == null || saveDm.length() == 0) {
            // 出力フォルダが指定されていない。 --> 警告して終わる。
            this.landReport.report(4, "出力ファイルが指定されていません");
            return;
        }
        saveFolder = new File(saveDm);
        // 出力フォルダが存在するか調べる。
        if (saveFolder.exists() == false) {
            // 出力フォルダがない。 --> エラーを報告。
            this.landReport.report(4,
                    saveFolder + " 出力フォルダがありません");
            // Existence is the only test for either folder; once both pass, the resolved paths and
            // the added class code are written at level 3 as a header for the run.
            return;
        }
        //
        this.landReport.report(3,
                "入力フォルダ " + openFolder.getAbsolutePath());
        this.landReport.report(3,
                "追加する鉛直線(E2)の分類コード = "
                + this.dmFromFolderToFolder22Dialog.getClassCodeAdd());
        this.landReport.report(3,
                "出力フォルダ " + saveFolder.getAbsolutePath());
        this.appMediator.showReportLastRow();
        //
        // 指定したフォルダにある全ての"DMファイル"を処理
        process03(openFolder, saveFolder, checkInfo, confirmInfo);
    }

    /**
     * DMファイル群の処理
     *
     * @param openFolder
     *            入力フォルダ
     * @param saveFolder
     *            出力フォルダ
     * @param checkInfo
     *            チェックダイアログ用の情報保存用クラス
     * @param confirmInfo
     *            確認ダイアログ用の情報保存用クラス
     */
    private void process03(File openFolder, File saveFolder,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        // 入力フォルダにある.dmファイルまたは.kihファイルを列挙する。
        File[] dmFileArray = DMFileUtil.listupDmFiles(openFolder,
                this.landReport);
        if (dmFileArray == null) {
            // ＤＭファイルの無いフォルダだった。
            this.landReport.report(4,
                    openFolder.getAbsolutePath() + " に.dmあるいは.kihがありません");
            return;
        }
        // 処理対象が全部でいくつあるか全体カウンタに設定する。
        this.measureCountAll = dmFileArray.length;
        // measureCountCurrent is zero-based, while the status text shows ii + 1, so the first of 5
        // files appears as "1 / 5".
        for (int ii = 0; ii < dmFileArray.length; ii++) {
            // カレントに処理番号を設定する。
            this.measureCountCurrent = ii;
            // ステータスに表示する文字列をセットする。
            this.measureString0 = "" + (ii + 1) + " / " + dmFileArray.length
                    + " " + " " + dmFileArray[ii].getName();
            // A level-2 report with no text, issued after measureString0 has been set for the
            // current file.
            this.landReport.report(2, null);
            // 一つのＤＭに対して行なう処理。
            process04(dmFileArray[ii], saveFolder, checkInfo, confirmInfo);
            // キャンセルが押されたか調べる。
            if (this.measureCanceled) {
                // 押された。 --> このループを終わる。
                break;
            }
        }
    }

    /**
     * １つのDMを読み込み、建物の鉛直線を追加してファイルに保存します。
     *
     * @param dmFile
     *            処理対象DMファイル
     * @param saveFolder
     *            DM保存フォルダ
     * @param checkInfo
     *            チェックダイアログ用
     * @param confirmInfo
     *            確認ダイアログ
     */
    private void process04(File dmFile, File saveFolder,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        // フォルダ内の.DM or .kih をロードします。
        DMData dmData = DMReadAction.createDmData(dmFile, this.appMediator);
        // An unreadable file is reported and skipped; the loop in process03 moves on to the next
        // file.
        if (dmData == null) {
            this.landReport.report(4,
                    dmFile.getAbsolutePath() + " リードできません");
            return;
        }
        // 読み込んだＤＭファイル名を表示する。
        this.landReport.reportOpen(dmFile);
        // ２Ｄ点のチェック処理クラスを作る。
        PointChecker pointChecker = processCreatePointChecker(dmData,
                checkInfo);
        // 建物の分類コードごとに鉛直線を追加する。
        int addCountAll = 0;
        // Pairing happens only within one building class code (3001 to 3004), and every addition
        // goes into the same dmData, so one save covers all four codes.
        for (int ii = 0; ii < CLASS_CODE_BUILDING.length; ii++) {
            int addCount = process05(dmFile, dmData, CLASS_CODE_BUILDING[ii],
                    saveFolder, pointChecker, checkInfo, confirmInfo);
            addCountAll += addCount;
        }
        // 鉛直線を追加した場合はＤＭデータをセーブする。
        if (addCountAll > 0) {
            // Files that get no new line are not written, so the output folder only receives
            // changed files, each under its input name.
            File saveFile = new File(saveFolder, dmFile.getName());
            // hasLicense goes to the writer; the processDialog prompt says that without a license
            // only part of the data is saved.
            DMWriteUtil.saveDmfile(dmData, saveFile, this.hasLicense,
                    this.landReport);
        }
        // 処理メッセージを表示する。
        this.appMediator.showReportLastRow();
    }

    /**
     * 指定された分類コードに対して垂直な線の追加を行う。
     *
     * @param dmFile DMファイル
     * @param dmData DMデータ
     * @param classCode 対象の分類コード
     * @param saveFolder セーブフォルダ
     * @param pointChecker 点チェッカー
     * @param checkInfo チェック情報
     * @param confirmInfo 確認情報
     * @return 追加した垂直線(E2)の総数
     */
    private int process05(File dmFile, DMData dmData, int classCode,
            File saveFolder, PointChecker pointChecker, CheckInfo checkInfo,
            CheckInfo confirmInfo) {
        // 指定の分類コードの要素がない場合はreturn(0)。
        DMElem dmElemArray[] = dmData.getDmElemArray(classCode);
        // No elements of this class code means this code adds 0 lines and writes no report line.
        if (dmElemArray == null) {
            return 0;
        }
        // 3次元の折れ線リストを作成
        ArrayList<DMElem> arrayList = new ArrayList<DMElem>(
                dmElemArray.length);
        // Only DMPolyline elements with figure kind 0 and 3D coordinates are candidates for
        // pairing; all other elements of the class code are ignored.
        for (int ii = 0; ii < dmElemArray.length; ii++) {
            if (dmElemArray[ii] instanceof DMPolyline) {
                if (dmElemArray[ii].getFigureKind() == 0) {
                    if (dmElemArray[ii].is3D()) {
                        arrayList.add(dmElemArray[ii]);
                    }
                }
            }
        }
        Chk.wrt("DMFromFolderToFolder22Action::process05 classCode="
                + classCode + " arrayList=" + arrayList.size());
        // With no candidates there is nothing to pair, so the per-code report line below is
        // skipped.
        if (arrayList.isEmpty()) {
            return 0;
        }
        //
        DMPolyline[] dmPolylineArray = DMPolylineUtil
                .systemArraycopy(arrayList);
        // oksArray[i] becomes true once polyline i is used in a pair.
        boolean[] oksArray = new boolean[dmPolylineArray.length];
        for (int ii = 0; ii < oksArray.length; ii++) {
            oksArray[ii] = false;
        }
        int addCountAll = 0;
        // Pairs are matched greedily. Each polyline is paired with the first later unpaired
        // polyline of the same plan shape, and oksArray keeps every polyline in at most one pair.
        // The last index finds no later partner, so if still unpaired it is reported as unmatched.
        for (int ii = 0; ii < dmPolylineArray.length; ii++) {
            if (oksArray[ii]) {
                continue;
            }
            boolean matchFound = false;
            for (int jj = ii + 1; jj < dmPolylineArray.length; jj++) {
                if (oksArray[jj]) {
                    continue;
                }
                // The first later unused polyline with the same plan wins. For example, if A, B
                // and C share one outline, A pairs with B, and C ends up reported as unmatched.
                if (DMPolylineUtil.isSameXy(dmPolylineArray[ii],
                        dmPolylineArray[jj])) {
                    // 垂直線を追加する処理
                    int addCount = process06(dmFile, dmData, classCode,
                            dmPolylineArray[ii], dmPolylineArray[jj],
                            pointChecker, checkInfo, confirmInfo);
                    addCountAll += addCount;
                    // Marking the partner too stops the outer loop from pairing it again when it
                    // reaches index jj.
                    oksArray[ii] = true;
                    oksArray[jj] = true;
                    matchFound = true;
                    break;
                }
            }
            // consecutiveChecked is not reset in this class, so check entries are numbered
            // consecutively across class codes and files.
            if (matchFound == false) {
                // 合致する要素がなかった。
                Chk.wrt(
                        "DMFromFolderToFolder22Action::process05 not match classCode="
                                + classCode + " ii=" + ii);
                this.consecutiveChecked++;
                String str;
                str = "対応する要素なし";
                str += " 分類コード=" + classCode;
                str += " 頂点数=" + dmPolylineArray[ii].getCount();
                // The check entry is located at the polyline's first point and carries a 3D copy
                // of its shape for display.
                Point3d pos = dmPolylineArray[ii].createPoint3dFirst();
                Polyline3d cloneL = dmPolylineArray[ii].createPolyline3d();
                checkInfo.addInfo(this.consecutiveChecked, str,
                        dmPolylineArray[ii], pos, cloneL);
            }
        }
        //
        this.landReport.report(3,
                "分類コード=" + classCode + " 追加した鉛直線(E2)の数="
                        + Fmt.insertComma(addCountAll));
        // The per-code total goes back to process04, where the sum over the four codes decides
        // whether the file is saved.
        return addCountAll;
    }

    /**
     * 平面位置が同じ２つの折れ線の間に垂直な線を追加する。（実際の処理はここで行う。）
     *
     * @param dmFile DMファイル
     * @param dmData DMデータ
     * @param classCode 対象の分類コード
     * @param verticalLine 複製元になる折れ線
     * @param summit 平面位置が同じ折れ線
     * @param pointChecker 点チェッカー
     * @param checkInfo チエック情報
     * @param confirmInfo 確認情報
     * @return 追加した垂直な線(E2)の数
     */
    private int process06(File dmFile, DMData dmData, int classCode,
            DMPolyline verticalLine, DMPolyline summit,
            PointChecker pointChecker, CheckInfo checkInfo,
            CheckInfo confirmInfo) {
        // 一方の折れ線の点の数を得る。
        int verticalLineCount = verticalLine.getCount();
        double verticalLineX[] = verticalLine.getX();
        double verticalLineY[] = verticalLine.getY();
        double verticalLineZ[] = verticalLine.getZ();
        // もう一方の折れ線の点の数を得る。
        int summitCount = summit.getCount();
        double summitX[] = summit.getX();
        double summitY[] = summit.getY();
        double summitZ[] = summit.getZ();
        // For a plan-closed polyline the last vertex is left out of the scan, so the closing
        // vertex that lies on the first one is not visited twice; a square stored as 5 points is
        // scanned as 4.
        if (verticalLine.isClosed2D()) {
            verticalLineCount--;
        }
        if (summit.isClosed2D()) {
            summitCount--;
        }
        //
        int addClassCode = this.dmFromFolderToFolder22Dialog
                .getClassCodeAdd();
        // Vertices lying on this sheet rectangle are skipped below and get no vertical line.
        Rect2d sheetRect2d = dmData.getSheetRect();
        int addCount = 0;
        // Each vertex of verticalLine is compared with every vertex of summit, so the work grows
        // with the product of the two counts.
        for (int ii = 0; ii < verticalLineCount; ii++) {
            for (int jj = 0; jj < summitCount; jj++) {
                if (Geom2d.isSame(verticalLineX[ii], verticalLineY[ii],
                        summitX[jj], summitY[jj])) {
                    // Vertices that match in plan and in height have no height gap, so nothing is
                    // added for them.
                    if (Geom3d.isSameZ(verticalLineZ[ii],
                            summitZ[jj])) {
                    } else {
                        // 図郭の上か調べる。
                        if (sheetRect2d.isOn(verticalLineX[ii], verticalLineY[ii])) {
                            continue;
                        }
                        // チェッカーで同じ点の垂直線がないか調べる。
                        if (pointChecker != null) {
                            // A vertical line already in the file at this XY, found through the
                            // checker from processCreatePointChecker, blocks a new one; with a
                            // null checker this test is skipped.
                            if (pointChecker.searchPoint(
                                    verticalLineX[ii], verticalLineY[ii], null,
                                    false) != null) {
                                // 同じ位置の垂直線があった。 --> 垂直線を追加しない。
                                Chk.wrt(
                                        "DMFromFolderToFolder22Action::process06 already vertical line ii="
                                                + ii + " jj=" + jj);
                                continue;
                            }
                        }
                        // Zの大きいほうと小さいほうを保存。
                        double smallZ = verticalLineZ[ii] < summitZ[jj]
                                ? verticalLineZ[ii]
                                : summitZ[jj];
                        // Example: heights 12.5 and 3.0 give a line from (x, y, 12.5) down to (x,
                        // y, 3.0), with the top point stored first.
                        double bigZ = verticalLineZ[ii] > summitZ[jj]
                                ? verticalLineZ[ii]
                                : summitZ[jj];
                        // 垂直線を追加する。
                        Polyline3d aZ = new Polyline3d(2);
                        // The new element is a clone of verticalLine, so its other attributes are
                        // kept; class code, record type E2, geometry, figure kind and hidden kind
                        // are then overwritten.
                        aZ.add(verticalLineX[ii], verticalLineY[ii], bigZ);
                        aZ.add(verticalLineX[ii], verticalLineY[ii], smallZ);
                        // 元になるDM折れ線を複製
                        DMPolyline newDmLine = (DMPolyline) verticalLine.clone();
                        // 分類コードを換える。
                        newDmLine.setClassCode(addClassCode);
                        // レコードタイプを線(E2)にする。
                        newDmLine.setRecordType(2);
                        // 折れ線を設定する。
                        newDmLine.setPolyline(aZ);
                        // 図形区分を0にする。
                        newDmLine.setFigureKind(0);
                        // 隠線区分を0にする。
                        newDmLine.setHiddenKind(0);
                        // 数値地形図フラグを取得。
                        int digitalKind = dmData.getFirstDigitalKind();
                        // 垂直線を追加する。
                        dmData.addElement(newDmLine, verticalLine.getDateGet(),
                                digitalKind);
                        // カウントアップ
                        addCount++;
                        // Listing each new line in the confirm dialog is an option in the dialog;
                        // consecutiveConfirm keeps counting across files like consecutiveChecked.
                        if (this.dmFromFolderToFolder22Dialog
                                .isListupNewElement()) {
                            // 確認ダイアログに情報を追加する。
                            this.consecutiveConfirm++;
                            String str;
                            str = "垂直な線(E2)を追加";
                            str += "　対象の分類コード=" + classCode;
                            str += " 追加の分類コード=" + addClassCode;
                            // The confirm entry gets its own copy of aZ, and its position is the
                            // top point of that copy.
                            Polyline3d cloneL = (Polyline3d) aZ.clone();
                            Point3d pos = cloneL.getFirstPoint();
                            confirmInfo.addInfo(this.consecutiveConfirm, str,
                                    newDmLine, pos, cloneL);
                        }
                        // Leaving the summit loop after one addition limits each vertex of
                        // verticalLine to one new line, even if several summit vertices match it.
                        break;
                    }
                }
            }
        }
        // The count covers this one pair only; process05 adds it to the class code total.
        return addCount;
    }

    /**
     * ＤＭの中にある既存の垂直線から点チェッカーを作る。
     *
     * @param dmData
     *            対象データ
     * @param checkInfo
     *            情報保存用クラス。
     * @return 点チェッカー。
     */
    private PointChecker processCreatePointChecker(DMData dmData,
            CheckInfo checkInfo) {
        // Without any polylines there is no checker, and process06 then adds lines without a
        // duplicate test.
        DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
        if (dmPolylineArray == null) {
            // 対処する折れ線がない。
            return null;
        }
        ArrayList<DMPolyline> arrayList = new ArrayList<DMPolyline>();
        for (int ii = 0; ii < dmPolylineArray.length; ii++) {
            // An existing vertical line here means exactly two points with exactly equal X and Y
            // (plain ==, no tolerance) and different Z.
            if (dmPolylineArray[ii].getCount() == 2) {
                double[] x = dmPolylineArray[ii].getX();
                double[] y = dmPolylineArray[ii].getY();
                double[] z = dmPolylineArray[ii].getZ();
                if (x[0] == x[1]) {
                } else {
                    continue;
                }
                if (y[0] == y[1]) {
                } else {
                    continue;
                }
                if (z[0] != z[1]) {
                    Chk.wrt(
                            "DMFromFolderToFolder22Action::processCreatePointChecker find vertical line ii="
                                    + ii);
                    arrayList.add(dmPolylineArray[ii]);
                }
            }
        }
        Chk.wrt(
                "DMFromFolderToFolder22Action::processCreatePointChecker arrayList.size = "
                        + arrayList.size());
        //
        if (arrayList.isEmpty()) {
            // null instead of an empty checker, which process06 tests for before calling
            // searchPoint.
            return null;
        }
        DMPolyline[] dmPolylineArray2 = DMPolylineUtil
                .systemArraycopy(arrayList);
        // The checker is built from the collected vertical lines only and is queried by XY in
        // process06.
        PointChecker pointChecker = DMPolylineUtil
                .createPointCheckerTerminal(dmPolylineArray2, true);
        return pointChecker;
    }
}
