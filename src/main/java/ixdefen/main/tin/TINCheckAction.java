/*
 * Runs the TIN (triangulated irregular network) checks chosen in a dialog over the triangles held
 * by the application mediator. Each selected check appends numbered rows to CheckInfo result lists
 * and writes a summary line to the land report. processDialog must run first: it creates the
 * dialog that process02 later reads for every option. The outline check and the open-boundary path
 * check both feed triangle edges into a NetWork and read loops or paths back. Row geometry is
 * blanked according to isHide. The static showMostSlope draws a steepest-descent trace on the
 * scene.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.TriPointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointSort;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * TIN（不規則三角網）チェック処理包含クラス
 */
public class TINCheckAction extends WelraTroAction{
    private static final long serialVersionUID = 1L;
	/** メニューのコマンド文字列 */
	public static final String MENU_NAME = "TINチェック";
	/** チェック対象を含むタイルのX方向／Y方向の分割数 */
	private static final int SEGMENT_PER_TILE = 30;
	/** 最大急傾斜線の頂点の最大個数 */
	private static final int MOST_SLOPE_COUNT = 1000;
	/** 外周線の角度チェックで検出した角の通し番号 */
	private int consecutiveNumber;
	/** 外周線辺上に内周線頂点を挿入する処理フラグ */
	private static final boolean INSERT_POINT = false;
	/** 線分上の点とみなす判定距離 */
	private static final double DISTANCE = 0.01;
	/** 小数点以下の桁数 6 */
	private static final int DECIMAL_PLACE_6 = 6;
	/** TINチェックダイアログボックス */
	private TINCheckDialog tinCheckDialog;
	
	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション・メディエーター
	 */
	public TINCheckAction(AppMediator appMediator){
		// Passes the menu command string to the base action, which receives the mediator used by
		// every check below.
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * ダイアログ処理
	 * @return true=ＯＫ false=ＮＧ
	 */
	@Override
	public boolean processDialog(){
		// Shows a message and returns false when tile 0 has no triangles, without ever creating
		// the dialog. The dialog is built, packed and centred only on the first call. Later calls
		// only call initialize again with the current DM flag.
		LandFrame landFrame = appMediator.getLandFrame();
		// TINデータの有無のチェック
		if(appMediator.getTriPointTile(0) == null){
			OkHelpDialog.showDialog(
				MENU_NAME, "TINデータがありません", "TINCheckDialog", landFrame);
			return false;
		}
		appMediator.popReportPanel();
		// dm is true only when the mediator list exists and holds at least one entry. It is passed
		// to both the constructor and initialize.
		boolean dm = false;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if(dmMediatorList != null && dmMediatorList.size() > 0) dm = true;
		// ダイアログ表示
		if(tinCheckDialog == null){
			tinCheckDialog = new TINCheckDialog(MENU_NAME, dm, appMediator);
			tinCheckDialog.initialize(dm);
			tinCheckDialog.pack();
			tinCheckDialog.setLocationToCenter(landFrame);
		}
		else{
			tinCheckDialog.initialize(dm);
		}
		tinCheckDialog.setVisible(true);
		// Returning false here ends processing. The status bar is cleared only after the user
		// confirms.
		if(!tinCheckDialog.isOK()) return false;		// キャンセルボタン
		// ステータスバーのメッセージをクリア
		appMediator.messageToStatusbar(null);
		return true;
	}

	/**
	 * チェック処理
	 * @param checkInfo1 第１データー・チェック結果パーツ
	 * @param checkInfo2 第２データー・チェック結果パーツ
	 * @param rect 対象範囲 領域なし＝全て 領域あり＝対象範囲内のみ
	 * @return true=成功 false=処理中断
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect){
		// Always returns true, because nothing in the process01/process02 chain reports an
		// interruption.
		process01(checkInfo1, checkInfo2, rect);
		return true;
	}
	
	/**
	 * チェック処理
	 * @param checkInfo1 第１データー・チェック結果パーツ
	 * @param checkInfo2 第２データー・チェック結果パーツ
	 * @param rect 対象範囲 領域なし＝全て 領域あり＝対象範囲内のみ
	 */
	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect){
		process02(checkInfo1, checkInfo2, rect);
	}
	
	/**
	 * TIN包括チェック処理
	 * @param checkInfo1 第１データー・チェック結果パーツ
	 * @param checkInfo2 第２データー・チェック結果パーツ
	 * @param rect 対象範囲 領域なし＝全て 領域あり＝対象範囲内のみ
	 */
	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect){
		// Runs the checks in a fixed order, each gated by its own dialog flag. The report's last
		// row is shown only after the outline, same-two and flat checks. checkInfo2 is written
		// only by the overlap and path checks.
		if(tinCheckDialog.isListupOutline()){	// 外周線あるいは穴リストアップ
			processListupOutline0(checkInfo1);
			appMediator.showReportLastRow();
		}
		if(tinCheckDialog.isSameTwo()){	// ２点が同じ座標の三角ポリゴン
			processSameTwo(checkInfo1);
			appMediator.showReportLastRow();
		}
		if(tinCheckDialog.isSameTriangle()){	// ３点が同じ座標の三角ポリゴン（同じ形の三角ポリゴンの有無）
			processSameTriangle(checkInfo1);
		}
		if(tinCheckDialog.isListupOverlap()){	// 三角形と三角ポリゴンの重なり（ＸＹの２次元の重なり・交差）
			processListupOverlap(checkInfo1, checkInfo2);
		}
		if(tinCheckDialog.isListupFlat()){	// フラットな三角ポリゴン
			processListupFlat(checkInfo1);
			appMediator.showReportLastRow();
		}
		if(tinCheckDialog.isListupOutlinePolyline()){	// 三角形全体の輪郭のポリライン（ポリゴンではない）
			processListupPath(checkInfo1, checkInfo2);
		}
	}
	
	/**
	 * 外周線，内周線のリストアップ 処理1
	 */
	private void processListupOutline0(CheckInfo checkInfo){
		// Classifies every triangle of tile 0 by its slope type and orientation. It feeds the
		// remaining triangles into a NetWork and extracts the outline loops. It lists one row per
		// loop in checkInfo, then appends the per-category rows, then optionally checks corner
		// angles.
		LandReport report = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		ArrayList list = triPointTile.getTriPointList();
		int size = list.size();
		Chk.wrt("TINCheckAction::processListupOutline0 triangle size = " + Fmt.insertComma(size));
		if(size == 0){
			report.report(4, "ポリゴンデータがありません");
			return;
		}
		// Each problem category collects its rows in its own list. The lists are merged after the
		// loop rows so that the loops come first. The merge order at the end is 4, 3, 1, 2.
		CheckInfo checkInfo1 = new CheckInfo(10);
		CheckInfo checkInfo2 = new CheckInfo(10);
		CheckInfo checkInfo3 = new CheckInfo(10);
		CheckInfo checkInfo4 = new CheckInfo(10);	// 反転している三角ポリゴンのみ別扱い
		// A clone of the tile's whole extent is passed, so the network does not receive the tile's
		// own rectangle object.
		Rect2d rect = (Rect2d)(triPointTile.getWholeRect2d().clone());
		// The capacity argument is sized at three entries per triangle.
		NetWork netWork = new NetWork(rect, size * 3, SEGMENT_PER_TILE);
		Object[] triPoint = list.toArray();
		// With pointChecker null, every kept triangle takes the addTriangleUniqueZ branch below.
		PointChecker pointChecker = null;	// 正常系では実行されない
		int number = 0;
		int countV = 0;
		// measureString0, measureCountAll and measureCountCurrent are not declared in this class.
		// They are set here as a caption, a total and a per-triangle index.
		measureString0 = "外周線あるいは穴をリストアップ";
		measureCountAll = size;
		double area2D;
		for(int ii = 0; ii < size; ii++){
			measureCountCurrent = ii;
			TriPoint current = (TriPoint)triPoint[ii];
			// Vertical triangles are only counted and never reach the network. The two- and
			// three-coincident cases below also skip edge building via continue.
			if(current.getTypeSlope() == 34){	// 垂直な三角ポリゴン
				++countV;
				continue;
			}
			if(current.getTypeSlope() == 36){	// ２点が同じ座標の三角ポリゴン
				// The hide decision uses the category list's current size as its sequence number.
				// So the first such triangle is tested with 0 and stored as row 1.
				boolean hide = isHide(checkInfo2.size());
				Point3d point3d = current.getReferPoint();
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(current.apex0.x, current.apex0.y, current.apex0.z);
				polyline3d.add(current.apex1.x, current.apex1.y, current.apex1.z);
				polyline3d.add(current.apex2.x, current.apex2.y, current.apex2.z);
				String string = "２点が同一座標の三角ポリゴン ";
				string += Fmt.getCoord(current.apex0, hide) + " ";
				string += Fmt.getCoord(current.apex1, hide) + " ";
				string += Fmt.getCoord(current.apex2, hide); 
				checkInfo2.addInfo(checkInfo2.size() + 1, string,
					(hide) ? null : polyline3d, (hide) ? null : point3d);
				continue;
			}
			if(current.getTypeSlope() == 37){	// ３点が同一座標の三角ポリゴン
				boolean hide = isHide(checkInfo1.size());
				Point3d point3d = current.getReferPoint();
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(current.apex0.x, current.apex0.y, current.apex0.z);
				polyline3d.add(current.apex1.x, current.apex1.y, current.apex1.z);
				polyline3d.add(current.apex2.x, current.apex2.y, current.apex2.z);
				String string = "３点が同一座標の三角ポリゴン ";
				string += Fmt.getCoord(current.apex0, hide) + " ";
				string += Fmt.getCoord(current.apex1, hide) + " ";
				string += Fmt.getCoord(current.apex2, hide); 
				checkInfo1.addInfo(checkInfo1.size() + 1, string,
					(hide) ? null : polyline3d, (hide) ? null : point3d);
				continue;
			}
			// A zero signed area is only logged, and such a triangle still goes into the network.
			// A negative one is reported in checkInfo4 and, since there is no continue, is still
			// added to the network as well.
			area2D = current.getArea2D();		// 有向面積（2D）
			if(area2D == 0){
				Chk.wrt("TINCheckAction::processListupOutline area2D is zero for ii=" + ii);
			}
			if(area2D < 0){	// 上空から見て反転している三角ポリゴン
				boolean hide = isHide(checkInfo4.size());
				Point3d point3d = current.getReferPoint();
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(current.apex0.x, current.apex0.y, current.apex0.z);
				polyline3d.add(current.apex1.x, current.apex1.y, current.apex1.z);
				polyline3d.add(current.apex2.x, current.apex2.y, current.apex2.z);
				String string = "上空から見て反転している三角ポリゴン ";
				string += "面積=" + Fmt.fmt(area2D, DECIMAL_PLACE_6) + "平方メートル";
				string += " "; 
				string += Fmt.getCoord(current.apex0, hide) + " ";
				string += Fmt.getCoord(current.apex1, hide) + " ";
				string += Fmt.getCoord(current.apex2, hide); 
				checkInfo4.addInfo(checkInfo4.size() + 1, string,
					(hide) ? null : polyline3d, (hide) ? null : point3d);
			}
			if(pointChecker != null){
				processListupOutline1(current, pointChecker, netWork);	// 外周線上点のチェックの場合
			}
			else{
				netWork.addTriangleUniqueZ(
					current.apex0.x, current.apex0.y, current.apex0.z,
					current.apex1.x, current.apex1.y, current.apex1.z,
					current.apex2.x, current.apex2.y, current.apex2.z);
			}
			// Counts only the triangles that reached the network. The count is logged and then
			// reused as the loop counter below.
			++number;
		}
		
		Chk.wrt("TINCheckAction::processListupOutline0 count = " + Fmt.insertComma(number));
		// When no outline is produced, the method returns before the category lists are merged and
		// before the angle check. So their rows never reach checkInfo.
		ArrayList outline = netWork.createOutline();
		if(outline == null){
			report.report(4, "外周線が作成できませんでした");
			return;
		}
		// The sorted object array is used only by the angle check. The rows below are built from
		// an unsorted copy of the outline list.
		int outlineSize = outline.size();
		Object[] object = outline.toArray();
		Polyline3d.setSortType(0);
		Arrays.sort(object);
		Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(outline);
		Polyline3d[] polyline3d2 = new Polyline3d[polyline3d.length];
		// Each loop is cloned and reversed, so the sign tests below apply to the reversed
		// orientation. For example, a loop returned with area -5 becomes +5 here and is labelled
		// 外周.
		for(int ii = 0; ii < polyline3d.length; ii++){	// 反転コピー
			polyline3d2[ii] = (Polyline3d)(polyline3d[ii].clone());
			polyline3d2[ii].reverse();
		}
		Polyline3dUtil.sortFromNegativePolygon(polyline3d2);	// 負の有向面積から順にソート
		number = 0;
		for(int ii = 0; ii < polyline3d2.length; ii++){
			// Cloned again so the stored row polyline is a separate object from the array element.
			Polyline3d polyline3d3 = (Polyline3d)(polyline3d2[ii].clone());
			Point3d point3d = polyline3d3.getFirstPoint();	// 先頭点の座標
			area2D = polyline3d3.getArea2D();				// 有向面積
			// number is post-incremented, so the first loop is tested with isHide(0) and stored as
			// row 1.
			boolean hide = isHide(number++);
			String string = "";
			if(area2D > 0){
				string += "外周";
			}
			else if(area2D < 0){
				string += "内周";
			}
			else{
				string += "不明";
			}
			string += " 頂点数=" + ((hide) ? "###":(polyline3d3.size() + "")); 
			// Values below 1e-6 are printed unformatted, and this includes every negative area.
			// For example, -12.5 prints as "-12.5".
			if(area2D >= 1.e-6){
				string += " 面積(2D)=" + Fmt.fmt(area2D, DECIMAL_PLACE_6);
			}
			else{
				string += " 面積(2D)=" + area2D;
			}
			// A closed triangle loop has four points: three vertices plus the repeated first
			// point. Only that case gets a 3D area.
			if(polyline3d3.size() == 4){	// 頂点数4の三角ポリゴン
				double area3D = Geom3d.getTriangleArea(
					polyline3d3.getX(), polyline3d3.getY(), polyline3d3.getZ());
				if(area3D >= 1.e-6){
					string += " 面積(3D)=" + Fmt.fmt(area3D, DECIMAL_PLACE_6);
				}
				else{
					string += " 面積(3D)=" + area3D;
				}
			}
			checkInfo.addInfo(number, string,
				(hide) ? null : polyline3d3, (hide) ? null : point3d,
				(hide) ? null : polyline3d3);
		}
		// The vertical-triangle total is reported only when at least one was skipped.
		if(countV > 0){
			report.report(6, "垂直な三角ポリゴンの数 = " + Fmt.insertComma(countV));
		}
		checkInfo.merge(checkInfo4);
		checkInfo.merge(checkInfo3);
		checkInfo.merge(checkInfo1);
		checkInfo.merge(checkInfo2);

		// 外周線の角度チェック
		if(tinCheckDialog.isOutlineAngle()){
			double degree = tinCheckDialog.getOutlineAngle();
			// Converts the dialog's degree limit to radians for comparison with Geom2d.getAngle.
			// For example, 30° becomes about 0.5236.
			double radian = degree * Math.PI / 180.;
			consecutiveNumber = 0;
			for(int ii = 0; ii < outlineSize; ii++){
				checkOutlineAngle((Polyline3d)(object[ii]), radian, checkInfo);
			}
			if(consecutiveNumber == 0){
				report.report(3,
					"角度" + Fmt.fmt(degree, 1) + "以下の角はありません");
			}
			else{
				report.report(3,
					"角度" + Fmt.fmt(degree, 1) + "以下の角が" +
					consecutiveNumber + "個あります");
			}
		}
	}
	
	/** 外周線，内周線のリストアップ 処理2 */
	private void processListupOutline1(TriPoint triPoint, PointChecker pointChecker, NetWork netWork){
		// Passes the three edges in cyclic order 0-1, 1-2, 2-0, each as its own segment.
		processListupOutline2(
			triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
			triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
			pointChecker, netWork);
		processListupOutline2(
			triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
			triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
			pointChecker, netWork);
		processListupOutline2(
			triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
			triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
			pointChecker, netWork);
	}

	/** 外周線，内周線のリストアップ 処理3*/
	private void processListupOutline2(
		double x0, double y0, double z0, double x1, double y1, double z1,
		PointChecker pointChecker, NetWork netWork){
		// Collects the checker's points lying within DISTANCE (0.01) of the segment. With fewer
		// than two points nothing is added.
		Point3s[] point3s = pointChecker.listOnSegment(x0, y0, x1, y1, DISTANCE);
		if(point3s == null){
			Chk.wrt("TINCheckAction::processListupOutline2 null point3s");
			return;
		}
		else if(point3s.length < 2){
			Chk.wrt("TINCheckAction::processListupOutline2 few point3s length=" + point3s.length);
			return;
		}
		else if(point3s.length != 2){
			Chk.wrt("TINCheckAction::processListupOutline2 point3s length=" + point3s.length);
		}
		// Consecutive points become separate network edges. For example, four returned points give
		// edges 0-1, 1-2 and 2-3.
		for(int jj = 0, kk = 1; kk < point3s.length; jj++, kk++){
			netWork.addTriangleEdge(
				point3s[jj].x, point3s[jj].y, point3s[jj].z,
				point3s[kk].x, point3s[kk].y, point3s[kk].z);
		}
	}
	
	/** ポリゴン構成点の角度チェック */
	private void checkOutlineAngle(Polyline3d polyline3d, double limitAngle, CheckInfo checkInfo){
		int size;
		// Treats the polyline as closed, with the last point repeating the first. kk stops at
		// size-1, so jj visits vertices 0 to size-2 exactly once.
		if((size = polyline3d.size()) < 3) return;			// 頂点数３以上
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		int ii = -1;
		int jj = 0;
		for(int kk = 1; kk < size; ii++, jj++, kk++){	// 閉じたポリゴンなので先頭点の前の点は末尾の１つ前の点
			// For the first vertex the previous point is index size-2. With size 5 (four distinct
			// points plus the closure), jj=0 uses x[3] as its predecessor.
			double x0 = (ii == -1) ? x[size - 2] : x[ii];
			double y0 = (ii == -1) ? y[size - 2] : y[ii];
			double x1 = x[jj];
			double y1 = y[jj];
			double x2 = x[kk];
			double y2 = y[kk];
			double degree = Geom2d.getAngle(x0, y0, x1, y1, x2, y2);
			// Folds reflex angles. For example, an angle of 300° becomes 60° before the limit
			// test.
			if(degree > Math.PI) degree = 2 * Math.PI - degree;	// 外角を内角に補正
			if(degree > limitAngle) continue;			// 限界角度を超えたものは，チェックしない
			Point3d point3d = new Point3d(x[jj], y[jj], z[jj]);
			// Hide is decided on the value before the increment, and the row number is the value
			// after it. So the first sharp corner is tested with 0 and listed as row 1.
			boolean hide = isHide(consecutiveNumber++);
			checkInfo.addInfo(consecutiveNumber,
				"角度=" + Fmt.fmt(degree * 180. / Math.PI, 2) + "° " +
				Fmt.getCoord(point3d, hide),
				(hide) ? null : polyline3d, (hide) ? null : point3d, (hide) ? null : polyline3d);
		}
	}

	/**
	 * 傾斜図上における最大急勾配線を表示する
	 * @param flag 表示するか否か
	 * @param startX 最大急勾配線の始点
	 * @param startY 最大急勾配線の始点
	 * @param appMediator アプリケーション・メディエーター
	 */
	public static void showMostSlope(
		boolean flag, double startX, double startY, AppMediator appMediator){
		// Passing null clears the test polyline when flag is false.
		Color color = Color.gray;
		if(flag == false){
			TrunkScene.addTestPolyline(color, null);
			return;
		}
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if(triPointTile == null) return;
		
		// Triangles already crossed are collected in the set, which is passed to getMostSlopeOn on
		// every step. The trace stops when no triangle is returned or after MOST_SLOPE_COUNT
		// steps.
		HashSet set = new HashSet();
		Point3d start = new Point3d();
		Point3d next = new Point3d();
		start.x = startX;
		start.y = startY;
		Polyline3d polyline3d = null;
		for(int ii = 0; ii < MOST_SLOPE_COUNT; ii++){
			TriPoint triPoint = triPointTile.getMostSlopeOn(false, start, next, set);
			if(triPoint == null) break;
			// The polyline is created lazily, so when the start hits no triangle the method
			// returns without calling addTestPolyline.
			if(polyline3d == null){
				// Capacity is one start point plus at most one point per step.
				polyline3d = new Polyline3d(MOST_SLOPE_COUNT + 1);
				polyline3d.add(start.x, start.y, start.z);
			}
			polyline3d.add(next.x, next.y, next.z);
			// Coordinates are copied instead of swapping references because next is reused as the
			// output buffer on the next call.
			start.x = next.x; start.y = next.y; start.z = next.z;
			set.add(triPoint);
		}
		if(polyline3d == null) return;
		TrunkScene.addTestPolyline(color, polyline3d);
	}

	/** ３点が同じ座標の三角ポリゴン */
	private void processSameTriangle(CheckInfo checkInfo){
		// Lists every triangle of tile 0 for which the tile reports a triangle with the same three
		// points. Each is drawn as a closed four-point polyline.
		LandReport report = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		ArrayList list = triPointTile.getTriPointList();
		int size = list.size();
		if(size == 0){
			report.report(4, "ポリゴンデータがありません");
			return;
		}
		
		Object[] object = list.toArray();
		int count = 0;
		for(int ii = 0; ii < size; ii++){
			TriPoint triPoint = (TriPoint)(object[ii]);
			if(triPointTile.hasSameTriangle(triPoint) == false) continue;
			double area3D = triPoint.getArea3D();
			boolean hide = isHide(count++);
			Point3d point3d = triPoint.getReferPoint();
			Polyline3d polyline3d = new Polyline3d(4);	// 閉じてる
			polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
			polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
			polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
			polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
			checkInfo.addInfo(count,
				"3点が同じ座標の三角ポリゴン（同じ形の三角ポリゴンの有無） " +
				"面積(3D)=" + Fmt.fmt(area3D, DECIMAL_PLACE_6) + " " +
				Fmt.getCoord(point3d, hide),
				(hide) ? null : polyline3d, (hide) ? null : point3d,
				(hide) ? null : polyline3d);
		}
		if(count == 0){
			report.report(3, "3点が同じ座標の三角ポリゴンはありません");
			return;
		}
		report.report(3, "3点が同じ座標の三角ポリゴンが" + count + "個あります");
	}
	
	/**
	 * ２点が同じ座標の三角ポリゴンチェック処理
	 * @param checkInfo 第１データー・チェック結果パーツ
	 */
	private void processSameTwo(CheckInfo checkInfo){
		// Scans the triangles of layers 0, 1 and 2. Layers for which getTriPoint returns zero or
		// less are skipped. Each matching vertex pair adds one row.
		LandReport report = appMediator.getLandReport();
		// 2点以上が同じ座標は三角形にはならない
		TriPoint[] triPoint = null;
		Point3d[] apex = new Point3d[3];
		int number = 0;
		for(int ll = 0; ll < 3; ll++){
			ArrayList list = new ArrayList(1000000);
			if(appMediator.getTriPoint(ll, list) <= 0) continue;
			triPoint = TriPointUtil.systemArraycopy(list);
			for(int kk = 0; kk < triPoint.length; kk++){
				apex[0] = triPoint[kk].apex0;
				apex[1] = triPoint[kk].apex1;
				apex[2] = triPoint[kk].apex2;
				// Tests the pairs 1-2, 2-3 and 3-1 with exact equality. A triangle whose three
				// points all coincide yields three rows.
				for(int ii = 0, jj = 1; ii < 3; jj++, ii++){
					if(ii == 2) jj = 0;	// 最後は3点目と1点目の組
					if((apex[ii].x == apex[jj].x) &&
						(apex[ii].y == apex[jj].y) &&
						(apex[ii].z == apex[jj].z)){
						boolean hide = isHide(number++);
						// The marker point is cloned so the stored row does not share the
						// triangle's apex object.
						Point3d point3d = (Point3d)(apex[ii].clone());
						Polyline3d polyline3d = triPoint[kk].createPolyline3d();	// 閉じてる
						String string = "2点が同じ座標の三角ポリゴン（面積がゼロの三角ポリゴン） ";
						string += (ii + 1) + "-" + (jj + 1) + "点 ";
						string += Fmt.getCoord(apex[ii], hide);
						checkInfo.addInfo(number, string,
							(hide) ? null : polyline3d, (hide) ? null : point3d,
							(hide) ? null : polyline3d);
					}
				}
			}
		}
		if(number == 0){
			report.report(3, "2点が同じ座標の三角ポリゴンはありません");
			return;
		}
		report.report(3, "2点が同じ座標の三角ポリゴンが" + number + "個あります");
	}
	
	/**
	 * Caches each triangle's 2D area once, so sorting does not recompute it. compareTo orders by
	 * descending area: areas 5, 2, 9 sort to 9, 5, 2.
	 */
	private class DataSet implements Comparable{
		TriPoint triPoint;
		double area;
		
		DataSet(TriPoint triPoint){
			this.triPoint = triPoint;
			area = triPoint.getArea2D();
		}
		/** 面積の大きい順でソート */
		public int compareTo(Object object){
			DataSet dataSet = (DataSet)object;
			if(area > dataSet.area) return -1;
			if(area < dataSet.area) return 1;
			return 0;
		}
	}

	/** フラットな三角ポリゴンのリストアップ */
	private void processListupFlat(CheckInfo checkInfo){
		// Lists horizontal triangles of tile 0, largest 2D area first. It returns early when there
		// are no triangles or no contour segment tile.
		LandReport report = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		ArrayList list = triPointTile.getTriPointList();
		int size = list.size();
		if(size == 0){
			report.report(4, "ポリゴンデータがありません");
			return;
		}
		CheckSegmentTile checkSegmentTile = createCheckSegmentTile();
		if(checkSegmentTile == null){
			report.report(4,"等高線データがありません");
			return;
		}
		Object[] object = list.toArray();
		
		int contact = -1;
		String string = "";
		if(checkSegmentTile != null){
			// The first selected option in the order 3, 2, 1, 0 wins. If none is selected, contact
			// stays -1, every horizontal triangle is listed and the prefix string stays empty.
			if(tinCheckDialog.isFlat3()){	// ３点が等高線上の三角ポリゴン
				contact = 3;
				string = "３点が等高線上の";
			}
			else if(tinCheckDialog.isFlat2()){	// ２点が等高線上の三角ポリゴン
				contact = 2;
				string = "２点が等高線上の";
			}
			else if(tinCheckDialog.isFlat1()){	// １点が等高線上の三角ポリゴン
				contact = 1;
				string = "１点が等高線上の";
			}
			else if(tinCheckDialog.isFlat0()){	// ０点が等高線上の三角ポリゴン
				contact = 0;
				string = "０点が等高線上の";
			}
		}
		ArrayList listDataSet = new ArrayList(10000);	// 面積の大きい順にするために面積を予め求めてリスト構築

		for(int ii = 0; ii < size; ii++){
			TriPoint triPoint = (TriPoint)(object[ii]);
			if(triPoint.isHorizontalTriangle() == false) continue;
			if(contact >= 0){
				int onSegment = 0;
				if(checkSegmentTile.isOnSegment(triPoint.apex0.x, triPoint.apex0.y)) ++onSegment;
				if(checkSegmentTile.isOnSegment(triPoint.apex1.x, triPoint.apex1.y)) ++onSegment;
				if(checkSegmentTile.isOnSegment(triPoint.apex2.x, triPoint.apex2.y)) ++onSegment;
				// Requires an exact count. With contact 2, a triangle with all three vertices on
				// contours is excluded.
				if(onSegment != contact) continue;
			}
			listDataSet.add(new DataSet(triPoint));
		}
		int numberTriPoint = listDataSet.size();
		if(numberTriPoint == 0){
			report.report(3, string + "フラットな三角ポリゴンはありません");
			return;
		}
		report.report(3, string + "フラットな三角ポリゴンが" + numberTriPoint + "個あります");
		// Sorting before numbering makes row 1 the largest flat triangle.
		object = listDataSet.toArray();
		Arrays.sort(object);

		for(int ii = 0; ii < numberTriPoint; ii++){
			DataSet dataSet = (DataSet)(object[ii]);
			TriPoint triPoint = dataSet.triPoint;
			boolean hide = isHide(ii);
			Point3d point3d = triPoint.getReferPoint();
			Polyline3d polyline3d = new Polyline3d(4);
			polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
			polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
			polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
			polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
			checkInfo.addInfo(ii + 1,
				string + "フラットな面 面積=" + Fmt.fmtX(dataSet.area) + "㎡ " +
				Fmt.getCoord(point3d, hide),
				(hide) ? null : polyline3d, (hide) ? null : point3d,
				(hide) ? null : polyline3d);
		}
	}

	/** フラットな三角ポリゴンのリストアップ用座標値セグメント群作成 */
	private CheckSegmentTile createCheckSegmentTile(){
		// Works in two passes over the mediators. The first unions the bounding boxes and sums the
		// vertex counts to size the tile. The second adds only polylines whose isContour is true.
		// It returns null when there are no mediators or the vertex total is zero.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size0 = dmMediatorList.size();
		if(size0 == 0) return null;
		Rect3d rect3d = new Rect3d();
		int size1;
		int size2 = 0;
		DMMediator dmMediator;
		DMData dmData;
		Object[] object;
		// データの全体矩形と全頂点数を求める
		for(int ii = 0; ii < size0; ii++){
			dmMediator = (DMMediator)(dmMediatorList.get(ii));
			dmData = dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			size2 += dmData.getVertexCount(true);
		}
		if(size2 == 0) return null;
		
		// Only the XY extent of the 3D box is used for the tile.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(
			rect2d, size2, SEGMENT_PER_TILE);
		ArrayList polyline3dList;
		DMPolyline dmPolyline;
		for(int ii = 0; ii < size0; ii++){
			dmMediator = (DMMediator)(dmMediatorList.get(ii));
			dmData = dmMediator.getDmData();
			polyline3dList = dmData.getPolyline3dList();
			size1 = polyline3dList.size();
			if(size1 <= 0) continue;
			object = polyline3dList.toArray();
			for(int jj = 0; jj < size1; jj++){
				dmPolyline = (DMPolyline)(object[jj]);
				if(dmPolyline.isContour() == false) continue;
				checkSegmentTile.addPolyline(
					dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}
		return checkSegmentTile;
	}

	/**
	 * リスト上に表示するか否かの決定ロジック
	 * @param number 整理番号
	 * @return true=リストに表示しない， false=リストに表示する
	 */
	private boolean isHide(int number){
		// For option key types 44, 45, 51 and 52 rows are always shown. Otherwise AppOpt.hide
		// decides from the row's 0-based sequence number. When true, callers pass null geometry
		// and ask Fmt.getCoord for hidden coordinates.
		boolean hide = true;
		switch(AppOpt.getOptKeyType()){
			case 44:
			case 45:
			case 51:
			case 52:
				hide = false;				// 常に詳細表示する
				break;
			default:
				hide = AppOpt.hide(number);
				break;
		}
		return hide;
	}

	/** テスト処理 */
	private void processTest0(CheckInfo info){
	
		// Unions every triangle with positive 2D area into one Area2d and extracts its loops. Only
		// the progress and the loop count are logged.
		Chk.wrt("TINCheckAction::processTest0 called");
		appMediator.getLandReport();

		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if(triPointTile == null) return;
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		if(triPoint == null) return;
		Chk.wrt("TINCheckAction::processTest0 triPoint.length = " + triPoint.length);
		// 三角ポリゴンを一つの領域に結合する
		Polyline3d[] polyline3d;
		Area2d area2d = null;

		for(int ii = 0; ii < triPoint.length; ii++){
			Chk.wrt("TINCheckAction::processTest0 ii=" + ii + " / " + triPoint.length);
			if(triPoint[ii].getArea2D() <= 0.) continue;
			Polyline3d triangle = triPoint[ii].createPolyline3d();
			if(area2d == null){
				area2d = new Area2d(triangle.size(), triangle.getX(), triangle.getY());
			}
			else{
				area2d.add(triangle.size(), triangle.getX(), triangle.getY());
			}
		}
		if(area2d == null) return;
		Chk.wrt("TINCheckAction::processTest0 before getLoops");
		polyline3d = area2d.getLoops();
		if(polyline3d == null){
			Chk.wrt("TINCheckAction::processTest0 null polyline3d");
			return;
		}
		Chk.wrt("TINCheckAction::processTest0 polyline3d.length = " + polyline3d.length);
	}
	
	/**
	 * 三角形と三角ポリゴンの重なり・交差処理（ＸＹの重なりの２次元図形処理）
	 * @param checkInfo1 第１データー・チェック結果パーツ
	 * @param checkInfo2 第２データー・チェック結果パーツ
	 */
	private void processListupOverlap(CheckInfo checkInfo1, CheckInfo checkInfo2){
		// Loads layer 0 and sorts it by descending 3D area. Each triangle is then checked against
		// a TriPointChecker spanning all triangles. Offending triangles go to checkInfo1 and their
		// partners go to checkInfo2 under the same row number.
		ArrayList triPointList = new ArrayList(1000000);
		if(appMediator.getTriPoint(0, triPointList) <= 0) return;
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList);
		triPoint = TriPointSort.sortFromLargeArea3D(triPoint);	// 面積の大きい順にソート
		Rect2d rect = new Rect2d();
		rect.expand(triPoint);
		TriPointChecker triPointChecker = new TriPointChecker(rect, triPoint.length);
		TriPoint[] duplicate;
		String string;
		Point3d point3d;
		Polyline3d polyline3d;
		int count = 0;
		// Triangles are visited largest 3D area first. Only triangles with no overlapping
		// candidates are added to the checker, so each later triangle is compared only with the
		// kept set. A triangle whose candidates all have no positive intersection area is added
		// as well.
		for(int ii = 0; ii < triPoint.length; ii++){
			duplicate = triPointChecker.getOverlapTriangle(
				triPoint[ii].apex0.x, triPoint[ii].apex0.y,
				triPoint[ii].apex1.x, triPoint[ii].apex1.y,
				triPoint[ii].apex2.x, triPoint[ii].apex2.y);
			if(duplicate != null){
				Chk.wrt("TINCheckAction::processListupOverlap triPoint3.length = " + duplicate.length);
				// The number is computed before the partners are listed so that it matches the
				// ++count used for the offending row. For example, a second offender with two
				// partners gives two checkInfo2 rows numbered 2 and one checkInfo1 row 2.
				int number = count + 1;		// 重複元の三角形の番号
				double area2d = triPoint[ii].getArea2D();
				double area3d = triPoint[ii].getArea3D();
				int nn = 0;					// 重複・交差件数
				for(int jj = 0; jj < duplicate.length; jj++){
					double area2dD = duplicate[jj].getArea2D();
					double area3dD = duplicate[jj].getArea3D();
					double area2dI = TriPointUtil.getIntersectionArea2D(triPoint[ii], duplicate[jj]);
					Chk.wrt("TINCheckAction::processListupOverlap ii = " + ii + " jj = " + jj + " area2dI = " + area2dI);
					// The negated test also skips a NaN intersection area.
					if(!(area2dI > 0)) continue;		// XY重なり・交差がなければ次へ
					string = "三角形の重複";
					string += " " + (jj + 1) + "/" + duplicate.length;
					string += " 三角形の面積(2D)=" + Fmt.fmt(area2dD, DECIMAL_PLACE_6);
					string += " 三角形の面積(3D)=" + Fmt.fmt(area3dD, DECIMAL_PLACE_6);
					// Partners whose 3D area is within 1e-6 of the current triangle's are labelled
					// as the same area, and the overlap area is not printed.
					if(Math.abs(area3dD - area3d) < 1.e-6){
						string += " 同じ面積(3D)";
					}
					else{
						string += " 重なりの面積(2D)=" + Fmt.fmt(area2dI, DECIMAL_PLACE_6);
					}
					point3d = duplicate[jj].getReferPoint();
					polyline3d = duplicate[jj].createPolyline3d();
					checkInfo2.addInfo(number, string, polyline3d, point3d, polyline3d);
					++nn;
				}
				if(nn > 0){
					string = "三角形の重複";
					string += " 三角形の面積(2D)=" + Fmt.fmt(area2d, DECIMAL_PLACE_6);
					string += " 三角形の面積(3D)=" + Fmt.fmt(area3d, DECIMAL_PLACE_6);
					string += " 相手の数=" + nn;
					point3d = triPoint[ii].getReferPoint();
					polyline3d = triPoint[ii].createPolyline3d();
					checkInfo1.addInfo(++count, string, polyline3d, point3d, polyline3d);
				}
				else{
					// Candidates without positive overlap do not block the triangle. It joins the
					// kept set, just like a triangle with no candidates.
					triPointChecker.addTriPoint(triPoint[ii]);
				}
			}
			else{
				triPointChecker.addTriPoint(triPoint[ii]);
			}
		}
		// A zero total is reported at level 3 and any other total at level 4.
		if(count == 0){
			landReport.report(3,
				"三角形と三角形の重なり・交差（XYの２次元の重なり・交差） = " + count);
		}
		else{
			landReport.report(4,
				"三角形と三角形の重なり・交差（XYの２次元の重なり・交差） = " + count);
		}
	}

	/**
	 * 三角ポリゴンで構成される多角形の輪郭のポリライン（ポリゴンではない）処理
	 * @param checkInfo1 第１データー・チェック結果パーツ
	 * @param checkInfo2 第２データー・チェック結果パーツ
	 */
	private void processListupPath(CheckInfo checkInfo1, CheckInfo checkInfo2){
		// Builds a network from the layer 0 triangles with nonzero 3D area and keeps the links not
		// marked as done in both directions. It chains them into paths and lists each one longest
		// first: closed paths get one row, open paths get two rows (start and end).
		ArrayList triPointList = new ArrayList(1000000);
		if(appMediator.getTriPoint(0, triPointList) <= 0) return;
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList);
		if(triPoint == null) return;
		Chk.wrt("TINCheckAction::processListupPath triPoint0.length = "
			+ Fmt.insertComma(triPoint.length));
		Rect2d rect = new Rect2d();
		rect.expand(triPoint);
		
		NetNode netNode0;
		NetNode netNode1;
		NetWork netWork = new NetWork(rect, triPoint.length);
		for(int ii = 0; ii < triPoint.length; ii++){
			if(triPoint[ii].getArea3D() == 0){
				Chk.wrt("TINCheckAction::processListupPath skip area3D is zero ii = " + ii);
				continue;
			}
			netWork.addTriangle(
				triPoint[ii].apex0.x, triPoint[ii].apex0.y, triPoint[ii].apex0.z,
				triPoint[ii].apex1.x, triPoint[ii].apex1.y, triPoint[ii].apex1.z,
				triPoint[ii].apex2.x, triPoint[ii].apex2.y, triPoint[ii].apex2.z);
		}
		NetLink[] netLink1 = netWork.getLinkArray2();
		if(netLink1 == null){
			ErrorLog.println("TINCheckAction::processListupPath netLink is null");
			return;
		}
		NetWork netWork1 = new NetWork(rect, netLink1.length);
		// 両方向とも使われたリンク以外で輪郭のネットワークを構成する
		for(int ii = 0; ii < netLink1.length; ii++){
			if(netLink1[ii].isDoneBoth()){
				continue;
			}
			netNode0 = netLink1[ii].getInitNode();
			netNode1 = netLink1[ii].getTermNode();
			netWork1.addTriangleEdge(
				netNode0.x, netNode0.y, netNode0.z,
				netNode1.x, netNode1.y, netNode1.z);
		}
		NetPath[] netPath = netWork1.getNetPath();
		if(netPath == null){
			ErrorLog.println("TINCheckAction::processListupPath netPath1 is null");
			return;
		}
		Chk.wrt("TINCheckAction::processListupPath netPath1.length = "
			+ Fmt.insertComma(netPath.length));

		Polyline3d[] polyline3d = new Polyline3d[netPath.length];
		for(int ii = 0; ii < netPath.length; ii++){
			polyline3d[ii] = netPath[ii].createPolyline3d();
		}
		polyline3d = Polyline3dUtil.sortFromLonger2D(polyline3d);	// 長い順にソート
		String string;
		Point3d point3d;
		double length;
		for(int ii = 0; ii < polyline3d.length; ii++){		// リストアップ
			// Each path is cloned before it is stored, so the rows do not share the sorted array's
			// objects.
			polyline3d[ii] = (Polyline3d)(polyline3d[ii].clone());
			point3d = polyline3d[ii].getFirstPoint();
			Point3d lastPoint3d = polyline3d[ii].getLastPoint();
			length = polyline3d[ii].getLength2D();
			string = "輪郭のポリライン ";
			string += "長さ(2D)=" + Fmt.fmt(length, 3);
			// A path whose end point matches its start in XYZ is listed once at its first point.
			// Otherwise both ends are listed under the same row number.
			if(polyline3d[ii].isClosed3D()){
				checkInfo1.addInfo(ii + 1, string + " 始点と終点は同じXYZ座標",
					polyline3d[ii], point3d, polyline3d[ii]);	// 閉じてるもの
			}
			else{
				checkInfo1.addInfo(ii + 1, string + " 始点", polyline3d[ii], point3d, polyline3d[ii]);
				checkInfo1.addInfo(ii + 1, string + " 終点", polyline3d[ii], lastPoint3d, polyline3d[ii]);
			}
		}
		int count = polyline3d.length;
		// Exactly one path is reported at level 3, and any other count at level 4.
		if(count == 1){
			landReport.report(3,
				"三角形と三角形全体の輪郭のポリライン（ポリゴンではない） = " + count);
		}
		else{
			landReport.report(4,
				"三角形と三角形全体の輪郭のポリライン（ポリゴンではない） = " + count);
		}
	}
}
