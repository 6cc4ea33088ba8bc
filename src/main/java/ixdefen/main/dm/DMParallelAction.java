/*
 * Runs the near-line check on the loaded DM data: for each segment of a target polyline it finds
 * reference segments within a set horizontal gap and records the nearest one. actionPerformed
 * shows the shared option dialog, then process0 builds the results through process1. process1
 * first loads every reference segment into a HoriChecker via createHoriChecker, then walks each
 * target segment and hands any hits to processCheck2. Class codes are counted into fixed
 * 10000-slot arrays, so every class code must lie in 0..9999. The dialog is created once and
 * reused, and consecutiveNumber is shared between process1 and processCheck2 as a per-file count
 * of findings.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * メインメニュー「近接線チェック」から呼ばれるクラス
 * <br>DMのポリラインの線分が近接して平行しているかチェック
 * <br>要素点の水平面での距離を計算する
 * <br>近傍に複数ある場合、最近傍だけを採用する
 */
public class DMParallelAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  /** MainMenuにこのメニュー名を送るために、この名前を使う */
  public static final String MENU_NAME = "近接線チェック";

  /**
   * Supplies the DM file list, report, status bar and frame that every step uses.
   */
  private AppMediator appMediator;
  /**
   * Created on first use by initializeDialog or actionPerformed and kept afterwards, so process1
   * reads its options from the same instance the user just closed.
   */
  private DMParallelDialog dmParallelDialog;
  /**
   * Count of findings for the current file: process1 resets it to zero for each file, and
   * processCheck2 passes the current value to AppOpt.hide before incrementing it.
   */
  private int consecutiveNumber;

  /**
   * コンストラクタ
   * 
   * @param appMediator アプリミディエータ
   */
  public DMParallelAction(AppMediator appMediator) {
    super("近接線チェック...");
    this.appMediator = appMediator;
  }

  /**
   * @return 本クラスが扱うメニュー名
   */
  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * 対話ダイアログを初期化する<br>
   * MainMenuから依頼され、ダイアログを開く前に初期化する
   * 
   * @param iniFileName INIファイル
   * @param reportable レポート出力先
   */
  void initializeDialog(File iniFileName, Reportable reportable) {
    // DMがある場合の処理
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // With no DM list nothing is counted or built, and an existing dialog keeps its previous
    // contents.
    if (dmMediatorList == null) {
      return;
    }

    // ＤＭデータのクラスコード数のカウント
    int[] codeCount = new int[10000];
    // Slots are indexed by class code; countClassCode fills both arrays from all DM files.
    int[] code2Count = new int[10000];
    countClassCode(codeCount, code2Count);
    // DM拡張オプションの有効化判断
    boolean ext = appMediator.isExtendDm();

    // ダイアログがない時に作成する
    if (dmParallelDialog == null) {
      LandFrame landFrame = appMediator.getLandFrame();
      dmParallelDialog = new DMParallelDialog(
          "近接線チェック",
          codeCount,
          code2Count,
          ext,
          iniFileName,
          landFrame,
          appMediator);
      // initialize is called after construction as in the reuse branch, so both paths load the
      // same counts.
      dmParallelDialog.initialize(codeCount, code2Count, ext);
      dmParallelDialog.pack();
      dmParallelDialog.setLocationToCenter(landFrame);
    } else {
      dmParallelDialog.initialize(codeCount, code2Count, ext);
      // Only the reuse branch reloads the INI settings; a new dialog gets the file through its
      // constructor.
      dmParallelDialog.updateIni(true, iniFileName);
    }
  }

  /**
   * このアクションが呼ばれたときの処理
   * <br>オプション指定ダイアログを作成して表示する
   * <br>okが呼ばれた場合、チェック処理を実行する
   * 
   * @param ev イベント
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    // An empty list falls through to the no-data message, whereas initializeDialog only checks for
    // null.
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();

    // DMがある場合の処理
    if (dmMediatorList != null && dmMediatorList.size() > 0) {
      int size = dmMediatorList.size();
      appMediator.popReportPanel();

      // ＤＭデータのクラスコード数のカウント
      int[] codeCount = new int[10000];
      int[] code2Count = new int[10000];
      countClassCode(codeCount, code2Count);
      // DM拡張オプションの有効化判断
      boolean ext = appMediator.isExtendDm();

      // ダイアログがない時に作成する
      LandFrame landFrame = appMediator.getLandFrame();
      // When this is the first use, the dialog is created without an INI file (null).
      if (dmParallelDialog == null) {
        dmParallelDialog = new DMParallelDialog(
            "近接線チェック",
            codeCount,
            code2Count,
            ext,
            null,
            landFrame,
            appMediator);
        dmParallelDialog.initialize(codeCount, code2Count, ext);
        dmParallelDialog.pack();
        dmParallelDialog.setLocationToCenter(landFrame);
      } else {
        dmParallelDialog.initialize(codeCount, code2Count, ext);
      }

      // The check runs only if the dialog reports OK after being shown.
      dmParallelDialog.setVisible(true);
      // 「ＯＫ」以外で閉じたとき、処理しない
      boolean ok = dmParallelDialog.isOK();
      if (!ok) {
        return;
      }

      // メインのチェック処理を呼ぶ
      appMediator.messageToStatusbar(null);
      Cursor cursor_org = landFrame.getCursor();
      // The original cursor is restored in finally, so it comes back whether process0 finishes or
      // runs out of memory.
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // OutOfMemoryErrorが発生する場合がある
      try {
        process0();
      } catch (OutOfMemoryError e) {
        // Memory exhaustion is turned into a report line and a warning dialog instead of escaping
        // the action.
        System.gc();
        LandReport report = appMediator.getLandReport();
        report.report(4,
            "メモリ不足のため近接線チェックが実行できませんでした");
        report.report(2, null);
        appMediator.showWarningDialog(
            "メモリ不足で処理を中断しました");
      } finally {
        // カーソル戻しを必ず実行する
        landFrame.setCursor(cursor_org);
      }
    }// DMがある場合の処理
    else {
      // Shown both when the list is null and when it is empty.
      OkHelpDialog.showDialog(
          "近接線チェック",
          "DMデータがありません",
          "DMParallelDialog",
          appMediator.getLandFrame());
    }
  }

  /**
   * メインのチェック処理
   * <br>近接線チェック処理を実行する
   */
  void process0() {
    LandReport report = appMediator.getLandReport();
    report.report(3, "近接線チェック開始...");
    appMediator.messageToStatusbar("近接線チェック開始...");

    // チェックインフォの作成
    CheckInfo checkInfo = new CheckInfo(1000);

    // チェック１
    process1(checkInfo);

    // ＣＳＶファイル出力のための座標リストの作成
    CheckInfo checkInfoCsv = new CheckInfo(1000);
    // checkInfoCsv is built from the filled checkInfo and the dialog's CSV OK list, so process1
    // must have run before this call.
    CheckedReadAction.appendStatusOK(
        checkInfo, dmParallelDialog.getOkListCsv(), checkInfoCsv, appMediator);

    // Writing the findings into the report is optional, but the map and coordinate list below
    // always receive them.
    if (dmParallelDialog.isReport()) {
      checkInfo.report(report);
    }
    report.report(3, "近接線チェック終了");
    report.report(2, null);
    appMediator.messageToStatusbar("近接線チェック終了");
    appMediator.setCheckInfoChecked2(checkInfoCsv);
    // 地図に投影表示のための座標リスト格納
    appMediator.setCheckInfoChecked1(checkInfo, "近接線チェック");
    // 座標リストパネルを表示する
    if (checkInfo.size() > 0) {
      // The coordinate list panel is brought forward only when at least one near line was found.
      appMediator.popCoordListPanelChecked1();
    }
    // レポートパネルの表示更新
    appMediator.showReportLastRow();
  }

  /**
   * チェックその１<br>
   * 対象線分と参考線分の間隔が指定間隔以下の場合、座標、線分情報を作成する
   *
   * @param checkInfo チェックインフォ
   */
  private void process1(CheckInfo checkInfo) {

    LandReport report = appMediator.getLandReport();

    // Counts are taken again so that an "all" selection covers only class codes that actually
    // occur in the loaded polylines.
    int[] CodeCount = new int[10000];
    int[] code2Count = new int[10000];
    countClassCode(CodeCount, code2Count);
    // 対象とする線コードを集める
    boolean[] target = new boolean[10000];
    // With "all" chosen, a code becomes a target when either count array has a nonzero slot for
    // it; otherwise the dialog marks the chosen codes.
    if (dmParallelDialog.isTargetAll()) {
      for (int i = 0; i < target.length; i++) {
        if (CodeCount[i] > 0 || code2Count[i] > 0) {
          target[i] = true;
        }
      }
    } else {
      dmParallelDialog.getTargetCode(target);
    }
    // 参考とする線コードを集める
    boolean[] refer = new boolean[10000];
    // Reference codes are chosen the same way as target codes, using the reference options.
    if (dmParallelDialog.isReferAll()) {
      for (int i = 0; i < refer.length; i++) {
        if (CodeCount[i] > 0 || code2Count[i] > 0) {
          refer[i] = true;
        }
      }
    } else {
      dmParallelDialog.getReferCode(refer);
    }
    // ＨｏｒｉＣｈｅｃｋｅｒの作成
    HoriChecker horiChecker = createHoriChecker(refer);
    // A null checker means there is no DM list or no vertices; createHoriChecker has already
    // reported the latter, so checkInfo stays empty.
    if (horiChecker == null) {
      return;
    }
    // ＨｏｒｉＣｈｅｃｋｅｒに渡すリスト
    ArrayList list = new ArrayList(10);

    // 対象の非表示要素の除外オプション
    boolean hide = dmParallelDialog.isHiddenTarget();
    // 対象の図形区分99の除外オプション
    boolean visible = dmParallelDialog.is99Target();
    // 間隔の最大値
    double spaceMax = dmParallelDialog.getSpaceMax();
    report.report(3, "線分と線分の隙間 = " + spaceMax);
    boolean both = dmParallelDialog.isSideBoth();
    boolean left = dmParallelDialog.isSideLeft();
    boolean right = dmParallelDialog.isSideRight();
    report.report(3, "対象の両側 = " + both);
    report.report(3, "対象の左側のみ = " + left);
    report.report(3, "対象の右側 のみ= " + right);
    // 対象の左右の指定
    int side = -1;
    // side stays -1 for both sides; left gives 1 and right gives 2, and if both flags are set
    // right wins because it is tested last.
    if (left) {
      side = 1;
    }
    if (right) {
      side = 2;
    }
    // 逆方向の線分を対象外とする指定
    boolean b = dmParallelDialog.isOppositeDirectionOk();
    report.report(
        3, "線分の方向が、ほぼ逆向きの場合は対象外 = " + b);
    // 重複する線分を対象外とする指定
    boolean isSkipSame = dmParallelDialog.isSkipSame();
    // The minimum gap applies only when duplicates are skipped; otherwise false and 0.0 are
    // passed.
    boolean isOverMin = isSkipSame ? dmParallelDialog.isOverMin() : false;
    double spaceMin = isOverMin ? dmParallelDialog.getSpaceMin() : 0.0;
    report.report(
        3, "重複する線分は対象外 = " + isSkipSame);
    if (isSkipSame) {
        // 重複の扱い
        report.report(
            3,
            "隙間の最小値を指定する = "
                + isOverMin);
        if (isOverMin) {
          report.report(3, "線分と線分の隙間 = " + spaceMin);
        }
    }

    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) {
      return;
    }
    int size = dmMediatorList.size();
    // 全ファイルの検出数の合計
    int totalCount = 0;
    // Findings from all files are pooled here so the optional sort and numbering run over the
    // whole set.
    ArrayList dataList = new ArrayList(1000);
    // ファイルごと
    for (int i = 0; i < size; i++) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
      DMData dmData = dmMediator.getDmData();
      ArrayList polylineList = dmData.getPolylineList();
      int polylineSize = polylineList.size();
      Object[] dmPolylines = polylineList.toArray();
      // 連番はファイルごとに数え直す
      consecutiveNumber = 0;
      // ポリライン
      for (int j = 0; j < polylineSize; j++) {
        DMPolyline dmPolyline = (DMPolyline) dmPolylines[j];
        // 削除線は処理しない
        if (dmPolyline.isDeleted()) {
          continue;
        }
        // classCode indexes the 10000-slot target array, so a code outside 0..9999 throws
        // ArrayIndexOutOfBoundsException.
        int classCode = dmPolyline.getClassCode();
        // 対象指定
        if (!target[classCode]) {
          continue;
        }
        // 非表示要素を除外する場合
        if (hide) {
          // With hidden elements excluded, only hidden kind 0 passes.
          if (!(dmPolyline.getHiddenKind() == 0)) {
            continue;
          }
        }
        // 図形区分99を除外する場合
        if (visible) {
          // With the 99 option on, polylines of figure kind 99 are skipped.
          if (!(dmPolyline.getFigureKind() != 99)) {
            continue;
          }
        }
        // ポリラインのノード数
        int nodeSize = dmPolyline.getCount();
        // 有効PLかどうか
        if (nodeSize < 2) {
          // A polyline with fewer than two nodes has no segment.
          continue;
        }
        // 線分
        double[] tx = dmPolyline.getX();
        double[] ty = dmPolyline.getY();
        double[] tz = dmPolyline.getZ();
        // 点と点
        int s = 0;
        // s always trails k by one, so each pass handles segment (k-1, k); a segment whose ends
        // coincide in XY is skipped without a search. Example: nodes (0,0),(0,0),(3,4) search only
        // the segment from the second to the third node.
        for (int k = 1; k < nodeSize; k++) {
          // 同じ点どうしの線分は処理しない
          if (tx[s] == tx[k] && ty[s] == ty[k]) {
            s += 1;
            continue;
          }
          // 間隔以下の線分を探す
          int cc =
              horiChecker.listupParallel(
                  tx[s],
                  ty[s],
                  tx[k],
                  ty[k],
                  spaceMax,
                  isSkipSame,
                  isOverMin,
                  spaceMin,
                  side,
                  b,
                  dmPolyline,
                  list);
          // A nonzero return means list holds candidate reference segments, and processCheck2
          // keeps only the nearest; the same list object is reused for every segment.
          if (cc != 0) {
            processCheck2(tx[s], ty[s], tz[s], tx[k], ty[k], tz[k],
                list, dmPolyline, dataList);
          }
          // 次の線分へ
          s += 1;
        }
      }
      // consecutiveNumber now holds this file's finding count.
      totalCount += consecutiveNumber;
    }

    // c counts findings across all files and picks the summary message below.
    int c = dataList.size();
    if (dataList.size() > 0) {
      // 配列に変換
      Object[] dataArray = dataList.toArray();
      // 距離の降順でソートする場合
      boolean sort = dmParallelDialog.isSort();
      if (sort) {
        // DataSet.compareTo orders by descending distance, so the widest gaps come first;
        // unsorted, findings stay in file and segment order.
        Arrays.sort(dataArray);
      }
      // 近接線の座標値の距離を表示
      for (int i = 0; i < dataArray.length; i++) {
        DataSet dataSet = (DataSet) dataArray[i];
        // チェックインフォに追加
        checkInfo.addInfo(
            (i + 1),
            dataSet.oneself.getFileName()
                + " "
                + "近接線"
                + " "
                + "水平距離="
                + Fmt.fmt(dataSet.distance, 4)
                + " "
                + DMInfo.getCodeName(dataSet.oneself)
                + " : "
                + DMInfo.getCodeName(dataSet.partner)
                + " "
                + Fmt.getCoord(dataSet.point3d, dataSet.hideOne),
            (dataSet.hideOne ? null : dataSet.oneself),
            (dataSet.hideOne ? null : dataSet.point3d),
            (dataSet.hideOne ? null : dataSet.polyline3d));
      }
    }

    if (c == 0) {
      report.report(
          5, "指定された要素間での近接線はありません");
    } else {
      report.report(
          4, "指定された要素間での近接線が" + c + "個あります");
    }

  }

  /**
   * チェックその１のサブ関数<br>
   * 近傍線分リストから対象線分の中点に最も近い参考線分上の点を求め、
   * 対象と参考の組をデータリストに追加する
   *
   * @param x2 対象線分の始点の東方向値
   * @param y2 対象線分の始点の北方向値
   * @param z2 対象線分の始点の標高値
   * @param x3 対象線分の終点の東方向値
   * @param y3 対象線分の終点の北方向値
   * @param z3 対象線分の終点の標高値
   * @param list HoriCheckerが選んだ参考線分リスト
   * @param dmPolyline 対象のＤＭポリライン
   * @param dataList DataSetオブジェクトを格納する
   */
  private void processCheck2(
      double x2,
      double y2,
      double z2,
      double x3,
      double y3,
      double z3,
      ArrayList list,
      DMPolyline dmPolyline,
      ArrayList dataList) {
    // 線分の中点：対象線分
    Point3d oneself = new Point3d((x2 + x3) / 2.0, (y2 + y3) / 2.0,
        (z2 + z3) / 2.0);
    // 交点
    Point3d p = new Point3d();
    // 最近傍距離
    double distanceMIN = Double.POSITIVE_INFINITY;
    // 最近傍を持つDMポリライン：参照線分
    DMPolyline partner = null;

    // 近傍の近接線分候補リストから最近傍の交点を探す
    int size = list.size();
    // Only the midpoint of the target segment is measured against each candidate. Example: target
    // (0,0,10)-(4,2,12) has midpoint (2,1,11).
    for (int i = 0; i < size; i++) {
      Segment3p segment3p = (Segment3p) list.get(i);
      Point3d startPoint = segment3p.getInit();
      Point3d endPoint = segment3p.getTerm();
      // 対象の１点の線分への垂線の足を求める
      boolean hasFoot =
          Geom2d.getFootSegment(
              oneself.x, oneself.y,
              startPoint.x, startPoint.y, endPoint.x, endPoint.y);
      // Candidates with no perpendicular foot on their segment are logged and skipped; Geom2d
      // keeps the foot in static fields, so parameterS and intersectionX/Y must be read right
      // after getFootSegment.
      if (!hasFoot) {
        ErrorLog.println("DMParalellAction::process1 no foot");
        continue;
      }
      // 足のパラメータ
      double ts = Geom2d.parameterS;
      // 足のｘ
      double fx = Geom2d.intersectionX;
      // 足のｙ
      double fy = Geom2d.intersectionY;
      // 足の標高
      double fz = Geom3d.calcElevation(startPoint.z, endPoint.z, ts);
      // 水平距離の＾２を求める
      double distance = (fx - oneself.x) * (fx - oneself.x)
          + (fy - oneself.y) * (fy - oneself.y);
      // Squared distances are compared and the root is taken once at the end; strict less-than
      // keeps the first of equally near candidates. Example: a squared value of 2.25 is stored as
      // 1.5.
      if (distance < distanceMIN) {
        distanceMIN = distance;
        p.x = fx;
        p.y = fy;
        p.z = fz;
        partner = (DMPolyline) segment3p.getSource();
      }
    }

    // partner stays null when list was empty or no candidate had a foot; then nothing is recorded
    // and consecutiveNumber does not advance.
    if (partner == null) {
      ErrorLog.println("DMParalellAction::process1 no partner");
      return;
    }

    // 近接線のポリラインを作成する
    Polyline3d polyline3d = new Polyline3d(2);
    // The drawn near line runs from the target midpoint to the foot, whose elevation is
    // interpolated along the reference segment by the foot parameter.
    polyline3d.add(oneself.x, oneself.y, oneself.z);
    polyline3d.add(p.x, p.y, p.z);
    // 連番でハイドするかどうか
    boolean hide = AppOpt.hide(consecutiveNumber++);
    // 対象線分、参考線分、近接線ポリライン、中点、距離を記録する
    DataSet dataSet = new DataSet(
        dmPolyline,
        partner,
        polyline3d,
        oneself,
        Math.sqrt(distanceMIN),
        hide);
    // AppOpt.hide receives the count before the increment, so the first finding of each file uses
    // 0.
    dataList.add(dataSet);
  }

  /**
   * 参考要素の線分を登録したHoriCheckerを作成する
   *
   * @param refer 参考とするクラスコードの指定
   * @return 作成したHoriChecker、作成できない場合null
   */
  private HoriChecker createHoriChecker(boolean[] refer) {
    // ファイルごと
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) {
      return null;
    }
    int size = dmMediatorList.size();
    // 全体範囲と総点数を作成する
    Rect3d rect3d = new Rect3d();
    // 要素の点数
    int count = 0;
    // Every DM file contributes its bounding box and vertex count, whatever the reference
    // selection, to size the checker's area.
    for (int i = 0; i < size; i++) {
      DMMediator m = (DMMediator) dmMediatorList.get(i);
      DMData dmData = m.getDmData();
      // 全ＤＭの全体矩形範囲を求める
      rect3d.union(dmData.getBoundingBox());
      // 頂点数を数える
      count += dmData.getVertexCount(false);
    }

    // With no vertices the checker cannot be built, so the message goes to the report and null is
    // returned.
    if (count < 1) {
      LandReport report = appMediator.getLandReport();
      report.report(
          4,
          "要素の点数が" + count + "なので、チェックすることができません");
      report.report(2, null);
      return null;
    }

    // HoriCheckerを作成する
    boolean hide = dmParallelDialog.isHiddenRefer();
    boolean visible = dmParallelDialog.is99Refer();
    // Only the horizontal extent is passed, since gaps are measured in the plane.
    Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

    boolean isUseNbOrder = true;
    HoriChecker horiChecker =
        new HoriChecker(rect2d, count, isUseNbOrder);

    for (int k = 0; k < size; k++) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(k);
      DMData dmData = dmMediator.getDmData();
      // 要素の特定
      ArrayList polylineList = dmData.getPolylineList();
      int listSize = polylineList.size();
      Object[] dmPolylines = polylineList.toArray();
      // ポリライン
      for (int i = 0; i < listSize; i++) {
        DMPolyline dmPolyline = (DMPolyline) dmPolylines[i];
        // 削除線は処理しない
        if (dmPolyline.isDeleted()) {
          continue;
        }
        // The same deleted, class, hidden and figure-kind filters as for targets apply here, but
        // with the dialog's reference options.
        int classCode = dmPolyline.getClassCode();
        // 参考指定
        if (!refer[classCode]) {
          continue;
        }
        // 非表示要素を除外する場合
        if (hide) {
          if (!(dmPolyline.getHiddenKind() == 0)) {
            continue;
          }
        }
        // 図形区分99を除外する場合
        if (visible) {
          if (!(dmPolyline.getFigureKind() != 99)) {
            continue;
          }
        }
        // ポリラインノードの記憶
        int nodeSize = dmPolyline.getCount();
        double[] tx = dmPolyline.getX();
        double[] ty = dmPolyline.getY();
        double[] tz = dmPolyline.getZ();
        // Each remaining reference polyline is registered with itself as source, which
        // processCheck2 reads back through Segment3p.getSource.
        horiChecker.addPolyline(nodeSize, tx, ty, tz, dmPolyline);
      }
    }
    return horiChecker;
  }

  /**
   * DMポリラインのクラスコードごとの数をカウントする
   *
   * @param codeCount クラスコードごとの数が入る配列
   * @param code2Count クラスコードごとの数が入る２つ目の配列
   */
  private void countClassCode(int[] codeCount, int[] code2Count) {
    // Without a DM list the arrays are left untouched.
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) {
      return;
    }
    int size = dmMediatorList.size();
    // 数をカウントする
    for (int i = 0; i < size; i++) {
      DMMediator m = (DMMediator) dmMediatorList.get(i);
      DMData dmData = m.getDmData();
      dmData.getClassCodeCountPolyline(codeCount, code2Count, true, true);
    }
  }

  /** データセット内部クラス */
  private class DataSet implements Comparable {
    /**
     * oneself is the target polyline and partner the nearest reference polyline; both give the
     * code names in the result text.
     */
    DMPolyline oneself;
    DMPolyline partner;
    Polyline3d polyline3d;
    /**
     * Midpoint of the target segment, used for the coordinate text and the map point.
     */
    Point3d point3d;
    /**
     * Horizontal distance after the square root.
     */
    double distance;
    /**
     * When true, checkInfo gets the text but no map data for this finding.
     */
    boolean hideOne;

    /** コンストラクタ */
    DataSet(
        DMPolyline oneself,
        DMPolyline partner,
        Polyline3d polyline3d,
        Point3d point3d,
        double distance,
        boolean hideOne) {
      this.oneself = oneself;
      this.partner = partner;
      this.polyline3d = polyline3d;
      this.point3d = point3d;
      this.distance = distance;
      this.hideOne = hideOne;
    }

    /** @return 距離の降順となる大小を返す */
    @Override
    public int compareTo(Object o) {
      DataSet d = (DataSet) o;
      // A larger distance sorts first: distances 0.3 and 1.2 come out as 1.2, 0.3.
      if (distance > d.distance) {
        return -1;
      } else if (distance < d.distance) {
        return 1;
      } else {
        return 0;
      }
    }

  }

}
