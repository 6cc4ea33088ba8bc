package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//
//     ３次元の直方体　（minX..maxZ は直接読み書きする）
//
//     引数なしで作ると空（isValid() == false）で、expand で広げる。
//     標高 -999 以下は未定義の標高として扱う（引数で含めるか選べるものがある）。
//
//=======================================================================

public class Rect3d
implements Cloneable {

	/** 未定義の標高（これ以下） */
	private static final double UNDEF_ELEVATION = -999.0;

	public double minX;
	public double minY;
	public double minZ;
	public double maxX;
	public double maxY;
	public double maxZ;

	/** 空の直方体 */
	public Rect3d() {
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		minZ = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		maxZ = -Double.MAX_VALUE;
	}

	public Rect3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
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
		return "Rect3d[" + minX + ", " + minY + ", " + minZ + ", " + maxX + ", " + maxY + ", " + maxZ + "]";
	}

	//-----------------------------------------------------------------------
	// 状態
	//-----------------------------------------------------------------------

	/** ＸＹＺとも範囲があるか */
	public boolean isValid() {
		return isValidXY() && isValidZ();
	}

	/** ＸＹに範囲があるか */
	public boolean isValidXY() {
		return minX <= maxX && minY <= maxY;
	}

	/** Ｚに範囲があるか */
	public boolean isValidZ() {
		return minZ <= maxZ;
	}

	//-----------------------------------------------------------------------
	// 拡張
	//-----------------------------------------------------------------------

	/** 点を含むように広げる */
	public void expand(double x, double y, double z) {
		expand(x, y);
		if (z < minZ) minZ = z;
		if (z > maxZ) maxZ = z;
	}

	/** ＸＹだけ広げる（Ｚはそのまま） */
	public void expand(double x, double y) {
		if (x < minX) minX = x;
		if (x > maxX) maxX = x;
		if (y < minY) minY = y;
		if (y > maxY) maxY = y;
	}

	/** 点を含むように広げる */
	public void expand(Point3d point3d) {
		if (point3d == null) return;
		expand(point3d.x, point3d.y, point3d.z);
	}

	/** 点（LASPoint、Point3s なども）を含むように広げる。null は無視 */
	public void expand(Point3d[] point3d) {
		expand(point3d, true);
	}

	/**
	 * 点を含むように広げる。
	 * @param hasUndefElevation false なら標高 -999 以下はＺの範囲に入れない（ＸＹは入れる）
	 */
	public void expand(Point3d[] point3d, boolean hasUndefElevation) {
		if (point3d == null) return;
		for (int ii = 0; ii < point3d.length; ii++) {
			if (point3d[ii] == null) continue;
			expandCheckZ(point3d[ii].x, point3d[ii].y, point3d[ii].z, hasUndefElevation);
		}
	}

	private void expandCheckZ(double x, double y, double z, boolean hasUndefElevation) {
		if (hasUndefElevation || z > UNDEF_ELEVATION) {
			expand(x, y, z);
		} else {
			expand(x, y);
		}
	}

	/** 直方体を含むように広げる（空は無視） */
	public void expand(Rect3d rect3d) {
		if (rect3d == null) return;
		if (rect3d.isValidXY()) {
			expand(rect3d.minX, rect3d.minY);
			expand(rect3d.maxX, rect3d.maxY);
		}
		if (rect3d.isValidZ()) {
			if (rect3d.minZ < minZ) minZ = rect3d.minZ;
			if (rect3d.maxZ > maxZ) maxZ = rect3d.maxZ;
		}
	}

	/** 直方体を含むように広げる（expand(Rect3d) と同じ） */
	public void union(Rect3d rect3d) {
		expand(rect3d);
	}

	/** 矩形のＸＹを含むように広げる（Ｚはそのまま、空は無視） */
	public void expand(Rect2d rect2d) {
		if (rect2d == null || !rect2d.isValid()) return;
		expand(rect2d.minX, rect2d.minY);
		expand(rect2d.maxX, rect2d.maxY);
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
	public void expand(Segment3d segment3d) {
		if (segment3d == null) return;
		expand(segment3d.initX, segment3d.initY, segment3d.initZ);
		expand(segment3d.termX, segment3d.termY, segment3d.termZ);
	}

	/** ポリライン（Polyline3s も）を含むように広げる */
	public void expand(Polyline3d polyline3d) {
		expand(polyline3d, true);
	}

	/**
	 * ポリラインを含むように広げる。
	 * @param hasUndefElevation false なら標高 -999 以下はＺの範囲に入れない（ＸＹは入れる）
	 */
	public void expand(Polyline3d polyline3d, boolean hasUndefElevation) {
		if (polyline3d == null) return;
		for (int ii = 0; ii < polyline3d.npoints; ii++) {
			expandCheckZ(polyline3d.xpoints[ii], polyline3d.ypoints[ii], polyline3d.zpoints[ii], hasUndefElevation);
		}
	}

	/** ポリラインを含むように広げる */
	public void expand(Polyline3d[] polyline3d) {
		if (polyline3d == null) return;
		for (int ii = 0; ii < polyline3d.length; ii++) expand(polyline3d[ii]);
	}

	/** Ｚを単位の倍数に外側へ丸める */
	public void expandRoundZ(double unit) {
		if (!isValidZ() || unit <= 0.0) return;
		minZ = Math.floor(minZ / unit) * unit;
		maxZ = Math.ceil(maxZ / unit) * unit;
	}

	//-----------------------------------------------------------------------
	// 判定
	//-----------------------------------------------------------------------

	/** 内側または面上か */
	public boolean isInsideOn(double x, double y, double z) {
		return minX <= x && x <= maxX && minY <= y && y <= maxY && minZ <= z && z <= maxZ;
	}

	/** ＸＹで矩形と重なるか（辺で接するのも含む） */
	public boolean isIntersect2D(Rect2d rect2d) {
		if (rect2d == null || !isValidXY() || !rect2d.isValid()) return false;
		return minX <= rect2d.maxX && rect2d.minX <= maxX && minY <= rect2d.maxY && rect2d.minY <= maxY;
	}

	/** 重なる部分の直方体。ＸＹＺのどれかで重ならなければ null */
	public Rect3d getIntersection(Rect3d rect3d) {
		if (rect3d == null || !isValid() || !rect3d.isValid()) return null;
		Rect3d result = new Rect3d(Math.max(minX, rect3d.minX), Math.max(minY, rect3d.minY), Math.max(minZ, rect3d.minZ),
				Math.min(maxX, rect3d.maxX), Math.min(maxY, rect3d.maxY), Math.min(maxZ, rect3d.maxZ));
		if (!result.isValid()) return null;
		return result;
	}

	//-----------------------------------------------------------------------
	// 生成
	//-----------------------------------------------------------------------

	/** 中心点 */
	public Point3d createPoint3d() {
		return new Point3d((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
	}

	/**
	 * 直方体の１２本の辺を一筆でたどるポリライン（１６点）。
	 * 底面を左回り、上面を左回り、残りの縦の辺を（底面・上面の辺を一部戻りながら）たどる。
	 */
	public Polyline3d createPolyline3dBox1() {
		Polyline3d polyline3d = new Polyline3d(16);
		polyline3d.add(minX, minY, minZ);
		polyline3d.add(maxX, minY, minZ);
		polyline3d.add(maxX, maxY, minZ);
		polyline3d.add(minX, maxY, minZ);
		polyline3d.add(minX, minY, minZ);
		polyline3d.add(minX, minY, maxZ);
		polyline3d.add(maxX, minY, maxZ);
		polyline3d.add(maxX, maxY, maxZ);
		polyline3d.add(minX, maxY, maxZ);
		polyline3d.add(minX, minY, maxZ);
		polyline3d.add(maxX, minY, maxZ);
		polyline3d.add(maxX, minY, minZ);
		polyline3d.add(maxX, maxY, minZ);
		polyline3d.add(maxX, maxY, maxZ);
		polyline3d.add(minX, maxY, maxZ);
		polyline3d.add(minX, maxY, minZ);
		return polyline3d;
	}

	//-----------------------------------------------------------------------
	// 座標変換
	//-----------------------------------------------------------------------

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）の最小・最大の２隅を平面直角座標に変換し、その外接矩形にする。
	 * Ｚはそのまま。変換できなければ変更せず false。
	 */
	public boolean transformToXY(int zone) {
		return transformToXY(zone, new double[] { minX, maxX }, new double[] { minY, maxY });
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）の４隅を平面直角座標に変換し、その外接矩形にする。
	 * Ｚはそのまま。変換できなければ変更せず false。
	 */
	public boolean transformToXY4(int zone) {
		return transformToXY(zone, new double[] { minX, maxX, maxX, minX }, new double[] { minY, minY, maxY, maxY });
	}

	private boolean transformToXY(int zone, double[] xs, double[] ys) {
		if (!isValidXY()) return false;
		Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < xs.length; ii++) {
			if (!BL2XY.calcXYDegree(xs[ii], ys[ii], zone)) return false;
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		minX = rect2d.minX;
		minY = rect2d.minY;
		maxX = rect2d.maxX;
		maxY = rect2d.maxY;
		return true;
	}
}
