package ixdefen.geometry;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

//=======================================================================
//
//
//     ２次元の矩形　（minX..maxY は直接読み書きする）
//
//     引数なしで作ると空（isValid() == false）で、expand で広げる。
//
//=======================================================================

public class Rect2d
implements Cloneable {

	/** 左 */
	public double minX;
	/** 下 */
	public double minY;
	/** 右 */
	public double maxX;
	/** 上 */
	public double maxY;

	/** 空の矩形 */
	public Rect2d() {
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
	}

	public Rect2d(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public String toString() {
		return "Rect2d[" + minX + ", " + minY + ", " + maxX + ", " + maxY + "]";
	}

	//-----------------------------------------------------------------------
	// 状態
	//-----------------------------------------------------------------------

	/** 範囲があるか（幅・高さゼロも可） */
	public boolean isValid() {
		return minX <= maxX && minY <= maxY;
	}

	/** 面積（空なら 0） */
	public double getArea() {
		if (!isValid()) return 0.0;
		return (maxX - minX) * (maxY - minY);
	}

	/**
	 * 同じ矩形か。
	 * @param isRound true なら地図座標の単位で丸めて比べる、false なら単位の半分未満の差を同じとする
	 */
	public boolean isSame(Rect2d rect2d, boolean isRound) {
		if (rect2d == null) return false;
		if (isRound) {
			return Geom2d.roundMapPlace(minX) == Geom2d.roundMapPlace(rect2d.minX)
					&& Geom2d.roundMapPlace(minY) == Geom2d.roundMapPlace(rect2d.minY)
					&& Geom2d.roundMapPlace(maxX) == Geom2d.roundMapPlace(rect2d.maxX)
					&& Geom2d.roundMapPlace(maxY) == Geom2d.roundMapPlace(rect2d.maxY);
		}
		return Geom2d.isSame(minX, minY, rect2d.minX, rect2d.minY)
				&& Geom2d.isSame(maxX, maxY, rect2d.maxX, rect2d.maxY);
	}

	//-----------------------------------------------------------------------
	// 拡張
	//-----------------------------------------------------------------------

	/** 点を含むように広げる */
	public void expand(double x, double y) {
		if (x < minX) minX = x;
		if (x > maxX) maxX = x;
		if (y < minY) minY = y;
		if (y > maxY) maxY = y;
	}

	/** 点を含むように広げる */
	public void expand(Point3d point3d) {
		if (point3d == null) return;
		expand(point3d.x, point3d.y);
	}

	/** 点（LASPoint、Point3s なども）を含むように広げる。null は無視 */
	public void expand(Point3d[] point3d) {
		if (point3d == null) return;
		for (int ii = 0; ii < point3d.length; ii++) {
			if (point3d[ii] != null) expand(point3d[ii].x, point3d[ii].y);
		}
	}

	/** 点列を含むように広げる */
	public void expand(int count, double[] x, double[] y) {
		for (int ii = 0; ii < count; ii++) expand(x[ii], y[ii]);
	}

	/** 矩形を含むように広げる（空の矩形は無視） */
	public void expand(Rect2d rect2d) {
		if (rect2d == null || !rect2d.isValid()) return;
		expand(rect2d.minX, rect2d.minY);
		expand(rect2d.maxX, rect2d.maxY);
	}

	/** 直方体のＸＹを含むように広げる（空は無視） */
	public void expand(Rect3d rect3d) {
		if (rect3d == null || !rect3d.isValidXY()) return;
		expand(rect3d.minX, rect3d.minY);
		expand(rect3d.maxX, rect3d.maxY);
	}

	/** 三角形を含むように広げる */
	public void expand(TriPoint triPoint) {
		if (triPoint == null) return;
		expand(triPoint.apex0);
		expand(triPoint.apex1);
		expand(triPoint.apex2);
	}

	/** 三角形を含むように広げる */
	public void expand(TriPoint[] triPoint) {
		if (triPoint == null) return;
		for (int ii = 0; ii < triPoint.length; ii++) expand(triPoint[ii]);
	}

	/** 線分を含むように広げる */
	public void expand(Segment3d[] segment3d) {
		if (segment3d == null) return;
		for (int ii = 0; ii < segment3d.length; ii++) {
			if (segment3d[ii] == null) continue;
			expand(segment3d[ii].initX, segment3d[ii].initY);
			expand(segment3d[ii].termX, segment3d[ii].termY);
		}
	}

	/** ポリラインを含むように広げる */
	public void expand(Polyline2d polyline2d) {
		if (polyline2d == null) return;
		expand(polyline2d.npoints, polyline2d.xpoints, polyline2d.ypoints);
	}

	/** ポリラインを含むように広げる */
	public void expand(Polyline3d polyline3d) {
		if (polyline3d == null) return;
		expand(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints);
	}

	/** ポリラインを含むように広げる */
	public void expand(Polyline3d[] polyline3d) {
		if (polyline3d == null) return;
		for (int ii = 0; ii < polyline3d.length; ii++) expand(polyline3d[ii]);
	}

	/** ポリゴンの外周を含むように広げる */
	public void expand(PolygonOutside[] polygonOutside) {
		if (polygonOutside == null) return;
		for (int ii = 0; ii < polygonOutside.length; ii++) {
			if (polygonOutside[ii] != null) expand(polygonOutside[ii].createPolyline3d());
		}
	}

	/**
	 * ピッチの倍数に外側へ丸める。例 ピッチ10で (3,14)-(21,20) は (0,10)-(30,20)。
	 */
	public void expandRoundXy(double pitchX, double pitchY) {
		if (!isValid() || pitchX <= 0.0 || pitchY <= 0.0) return;
		minX = Math.floor(minX / pitchX) * pitchX;
		minY = Math.floor(minY / pitchY) * pitchY;
		maxX = Math.ceil(maxX / pitchX) * pitchX;
		maxY = Math.ceil(maxY / pitchY) * pitchY;
	}

	/**
	 * ピッチ分広げてからピッチの倍数に外側へ丸める。例 ピッチ10で (3,14)-(21,20) は (-10,0)-(40,30)。
	 */
	public void expandRound(double pitchX, double pitchY) {
		if (!isValid() || pitchX <= 0.0 || pitchY <= 0.0) return;
		minX -= pitchX;
		minY -= pitchY;
		maxX += pitchX;
		maxY += pitchY;
		expandRoundXy(pitchX, pitchY);
	}

	/**
	 * 単位の倍数に外側へ丸めた新しい矩形。
	 */
	public Rect2d createCoverRect2d(double unitX, double unitY) {
		Rect2d rect2d = (Rect2d) clone();
		rect2d.expandRoundXy(unitX, unitY);
		return rect2d;
	}

	/** 移動する */
	public void translate(double dx, double dy) {
		minX += dx;
		maxX += dx;
		minY += dy;
		maxY += dy;
	}

	/** 座標に倍率を掛ける（原点中心） */
	public void scale(double ratio) {
		double x0 = minX * ratio;
		double x1 = maxX * ratio;
		double y0 = minY * ratio;
		double y1 = maxY * ratio;
		minX = Math.min(x0, x1);
		maxX = Math.max(x0, x1);
		minY = Math.min(y0, y1);
		maxY = Math.max(y0, y1);
	}

	//-----------------------------------------------------------------------
	// 判定
	//-----------------------------------------------------------------------

	/** 内側か（線上は含まない） */
	public boolean isInside(double x, double y) {
		return minX < x && x < maxX && minY < y && y < maxY;
	}

	/** 内側または線上か */
	public boolean isInsideOn(double x, double y) {
		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	/** 内側または線上か */
	public boolean isInsideOn(float x, float y) {
		return isInsideOn((double) x, (double) y);
	}

	/**
	 * 内側または線上か。
	 * @param useMapPlace true なら地図座標の単位の半分だけ外側も線上とする
	 */
	public boolean isInsideOn(double x, double y, boolean useMapPlace) {
		if (!useMapPlace) return isInsideOn(x, y);
		double tol = Geom2d.getMapPlaceXY() * 0.5;
		return minX - tol < x && x < maxX + tol && minY - tol < y && y < maxY + tol;
	}

	/**
	 * 左・下の辺を含み、右・上の辺を含まない内側か。隣り合う矩形で点が重複しない。
	 */
	public boolean isInsideOnSpecial(double x, double y) {
		return minX <= x && x < maxX && minY <= y && y < maxY;
	}

	/** 辺の上か */
	public boolean isOn(double x, double y) {
		if (!isInsideOn(x, y)) return false;
		return x == minX || x == maxX || y == minY || y == maxY;
	}

	/** 辺から tolerance 以内か */
	public boolean isOn(double x, double y, double tolerance) {
		if (x < minX - tolerance || x > maxX + tolerance || y < minY - tolerance || y > maxY + tolerance) return false;
		return Math.abs(x - minX) <= tolerance || Math.abs(x - maxX) <= tolerance
				|| Math.abs(y - minY) <= tolerance || Math.abs(y - maxY) <= tolerance;
	}

	/** 重なるか（辺で接するのも含む） */
	public boolean isIntersect(Rect2d rect2d) {
		if (rect2d == null || !isValid() || !rect2d.isValid()) return false;
		return minX <= rect2d.maxX && rect2d.minX <= maxX && minY <= rect2d.maxY && rect2d.minY <= maxY;
	}

	/** 矩形 (minX,minY)-(maxX,maxY) と重なるか（辺で接するのも含む） */
	public boolean isIntersect(double minX, double minY, double maxX, double maxY) {
		return isIntersect(new Rect2d(minX, minY, maxX, maxY));
	}

	/** 重なる部分の矩形。重ならなければ null */
	public Rect2d getIntersection(Rect2d rect2d) {
		if (!isIntersect(rect2d)) return null;
		return new Rect2d(Math.max(minX, rect2d.minX), Math.max(minY, rect2d.minY),
				Math.min(maxX, rect2d.maxX), Math.min(maxY, rect2d.maxY));
	}

	/** 重なる部分の矩形。重ならなければ null（getIntersection と同じ） */
	public Rect2d intersection(Rect2d rect2d) {
		return getIntersection(rect2d);
	}

	/**
	 * ポリラインが矩形と交わるか（矩形の中を通る場合を含む）。
	 * @param hasTouch true なら辺に接するだけでも交わるとする
	 */
	public boolean isIntersectPolyline(int count, double[] x, double[] y, boolean hasTouch) {
		if (count == 1) return hasTouch ? isInsideOn(x[0], y[0]) : isInside(x[0], y[0]);
		for (int ii = 1; ii < count; ii++) {
			if (Geom2d.isIntersectRectangle(x[ii - 1], y[ii - 1], x[ii], y[ii], minX, minY, maxX, maxY, hasTouch)) return true;
		}
		return false;
	}

	//-----------------------------------------------------------------------
	// 生成
	//-----------------------------------------------------------------------

	/** 中心点（Ｚ＝0） */
	public Point3d createPoint3d() {
		return new Point3d((minX + maxX) / 2.0, (minY + maxY) / 2.0, 0.0);
	}

	/** 中心点 */
	public Point2d createPoint2d() {
		return new Point2d((minX + maxX) / 2.0, (minY + maxY) / 2.0);
	}

	/** 左下から左回りの閉じた５点のポリライン（Ｚ＝0） */
	public Polyline3d createPolyline3d() {
		return createPolyline3d(0.0);
	}

	/** 左下から左回りの閉じた５点のポリライン（Ｚ＝z） */
	public Polyline3d createPolyline3d(double z) {
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(minX, minY, z);
		polyline3d.add(maxX, minY, z);
		polyline3d.add(maxX, maxY, z);
		polyline3d.add(minX, maxY, z);
		polyline3d.add(minX, minY, z);
		return polyline3d;
	}

	/** 左下から左回りの閉じた５点のポリライン */
	public Polyline2d createPolyline2d() {
		Polyline2d polyline2d = new Polyline2d(5);
		polyline2d.add(minX, minY);
		polyline2d.add(maxX, minY);
		polyline2d.add(maxX, maxY);
		polyline2d.add(minX, maxY);
		polyline2d.add(minX, minY);
		return polyline2d;
	}

	/** 左下の座標から作る、HashMap のキー */
	public String createHashMapKey() {
		return minX + "_" + minY;
	}

	//-----------------------------------------------------------------------
	// 座標変換
	//-----------------------------------------------------------------------

	/**
	 * 平面直角座標から経緯度（Ｘ＝経度、Ｙ＝緯度、度）に変換する。４隅の外接矩形にする。
	 * 変換できなければ変更せず false。
	 */
	public boolean transformToBL(int zone) {
		double[] xs = { minX, maxX, maxX, minX };
		double[] ys = { minY, minY, maxY, maxY };
		Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < 4; ii++) {
			if (!BL2XY.calcBL(xs[ii], ys[ii], zone)) return false;
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));
		}
		set(rect2d);
		return true;
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）から平面直角座標に変換する。４隅の外接矩形にする。
	 * 変換できなければ変更せず false。
	 */
	public boolean transformToXY(int zone) {
		double[] xs = { minX, maxX, maxX, minX };
		double[] ys = { minY, minY, maxY, maxY };
		Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < 4; ii++) {
			if (!BL2XY.calcXYDegree(xs[ii], ys[ii], zone)) return false;
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		set(rect2d);
		return true;
	}

	private void set(Rect2d rect2d) {
		minX = rect2d.minX;
		minY = rect2d.minY;
		maxX = rect2d.maxX;
		maxY = rect2d.maxY;
	}
}
