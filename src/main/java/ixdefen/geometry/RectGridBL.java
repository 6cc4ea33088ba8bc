package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.net.NetWork;

//=======================================================================
//
//
//     経緯度の格子（グリッド）の標高
//
//     格子点は 緯度 minB + iB×pitchB、経度 minL + iL×pitchL（度）。番号は緯度が先 [iB][iL]。
//     矩形の四辺は最初と最後の格子点（格子点はセルの中心）。標高 -999 以下は未定義。
//     点・矩形は Ｘ＝経度、Ｙ＝緯度で表す。計算は経度をＸ、緯度をＹとした RectGridXY で行う。
//
//=======================================================================

public class RectGridBL {

	/** 経度をＸ、緯度をＹとした格子 */
	private RectGridXY grid;

	/** 緯度・経度が同じ間隔の格子 */
	public RectGridBL(double minB, double minL, double maxB, double maxL, double pitch) {
		this(minB, minL, maxB, maxL, pitch, pitch);
	}

	/** 緯度が先の引数の順（度） */
	public RectGridBL(double minB, double minL, double maxB, double maxL, double pitchB, double pitchL) {
		grid = new RectGridXY(minL, minB, maxL, maxB, pitchL, pitchB, false);
	}

	/** 格子の記憶を手放す（以後は使えない） */
	public void tearDown() {
		grid = null;
	}

	//-----------------------------------------------------------------------
	// 形
	//-----------------------------------------------------------------------

	public int getNumberB() {
		return grid.getNumberY();
	}

	public int getNumberL() {
		return grid.getNumberX();
	}

	public double getPitchB() {
		return grid.getPitchY();
	}

	public double getPitchL() {
		return grid.getPitchX();
	}

	/** 格子点の緯度（度） */
	public double getCoordB(int iB) {
		return grid.getCoordY(iB);
	}

	/** 格子点の経度（度） */
	public double getCoordL(int iL) {
		return grid.getCoordX(iL);
	}

	/** 緯度 b を含むセル（格子点はセルの中心）の格子点の番号（範囲外もそのまま返す） */
	public int getIndexB(double b) {
		return grid.getIndexY(b + getPitchB() / 2.0);
	}

	/** 経度 l を含むセル（格子点はセルの中心）の格子点の番号（範囲外もそのまま返す） */
	public int getIndexL(double l) {
		return grid.getIndexX(l + getPitchL() / 2.0);
	}

	/** 緯度 b に最も近い格子点の番号。格子の外なら -1 */
	public int getNearIndexB(double b) {
		return grid.getNearIndexY(b);
	}

	/** 経度 l に最も近い格子点の番号。格子の外なら -1 */
	public int getNearIndexL(double l) {
		return grid.getNearIndexX(l);
	}

	/** 格子点の範囲と標高の範囲（Ｘ＝経度、Ｙ＝緯度） */
	public Rect3d getRect3d() {
		return grid.getRect3d();
	}

	/** セルの外側の辺の矩形（格子点の範囲を半ピッチ広げたもの、Ｘ＝経度、Ｙ＝緯度） */
	public Rect2d getRect2dBlEnvelope() {
		Rect2d rect2d = grid.getRect2d();
		double halfL = getPitchL() / 2.0;
		double halfB = getPitchB() / 2.0;
		return new Rect2d(rect2d.minX - halfL, rect2d.minY - halfB, rect2d.maxX + halfL, rect2d.maxY + halfB);
	}

	/** 格子点の範囲の４隅を平面直角座標にした外接矩形。変換できなければ null */
	public Rect2d getRect2dXY(int zone) {
		Rect2d rect2d = grid.getRect2d();
		if (!rect2d.transformToXY(zone)) return null;
		return rect2d;
	}

	/** 格子の中央のセルの対角線の長さ（平面直角座標、m）。変換できなければ 0 */
	public double getDiagonalLength(int zone) {
		double b = getCoordB(getNumberB() / 2);
		double l = getCoordL(getNumberL() / 2);
		if (!BL2XY.calcXYDegree(l, b, zone)) return 0.0;
		double x0 = BL2XY.coordinateX, y0 = BL2XY.coordinateY;
		if (!BL2XY.calcXYDegree(l + getPitchL(), b + getPitchB(), zone)) return 0.0;
		return Math.hypot(BL2XY.coordinateX - x0, BL2XY.coordinateY - y0);
	}

	//-----------------------------------------------------------------------
	// 標高・属性
	//-----------------------------------------------------------------------

	/** 格子点の標高。範囲外は -999 */
	public double getAltitude(int iB, int iL) {
		return grid.getAltitude(iL, iB);
	}

	/** 格子点の標高を設定する（範囲外は無視） */
	public void setZ(int iB, int iL, double z) {
		grid.setAltitude(iL, iB, z);
	}

	/** 標高が定義された格子点があるか */
	public boolean hasValidElevation() {
		return grid.getPointCount() > 0;
	}

	/** 標高が定義された格子点の数 */
	public int getPointSize() {
		return grid.getPointCount();
	}

	/**
	 * (経度 x, 緯度 y) の標高を囲む４つの格子点から双一次補間で求めて point3d.z に入れる。
	 * @param info 長さ１以上なら info[0] に最も近い格子点の属性を入れる（null 可）
	 * @return 補間できなければ false
	 */
	public boolean getAltitude(Point3d point3d, String[] info) {
		if (!grid.getAltitude(point3d)) return false;
		if (info != null && info.length > 0) {
			int iL = grid.getNearIndexX(point3d.x);
			int iB = grid.getNearIndexY(point3d.y);
			info[0] = grid.getAttribute(iL, iB);
		}
		return true;
	}

	public String getAttribute(int iB, int iL) {
		return grid.getAttribute(iL, iB);
	}

	/** 緯度 b、経度 l に最も近い格子点に標高と属性を入れる。範囲外なら false */
	public boolean addPoint(double b, double l, double z, String attribute) {
		return grid.addPoint(l, b, z, attribute);
	}

	/** 緯度 b、経度 l に最も近い格子点に標高と一時的なオブジェクトを入れる。範囲外なら false */
	public boolean addPointWithObject(double b, double l, double z, Object object) {
		return grid.addPointWithObject(l, b, z, object);
	}

	/** 一時的なオブジェクトの配列を用意する（すべて null） */
	public void initializeTemporaryObject() {
		grid.initializeTemporaryObject();
	}

	public Object getTemporaryObject(int iB, int iL) {
		return grid.getTemporaryObject(iL, iB);
	}

	public void setTemporaryObject(int iB, int iL, Object object) {
		grid.setTemporaryObject(iL, iB, object);
	}

	//-----------------------------------------------------------------------
	// 点
	//-----------------------------------------------------------------------

	/** 標高が定義された格子点（Ｘ＝経度、Ｙ＝緯度、元データは属性）。なければ null */
	public Point3s[] getPoint3s() {
		return grid.getPoint3s();
	}

	/**
	 * 格子点を平面直角座標にした点（元データは属性）のうち、矩形 rect2dXY の中のもの。なければ null。
	 * @param includeOn true なら矩形の辺の上も入れる
	 * @param includeUndefined true なら標高が未定義の格子点も（Ｚ＝-999 で）入れる
	 */
	public Point3s[] getPoint3sXY(int zone, Rect2d rect2dXY, boolean includeOn, boolean includeUndefined) {
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int iB = 0; iB < getNumberB(); iB++) {
			for (int iL = 0; iL < getNumberL(); iL++) {
				double z = getAltitude(iB, iL);
				if (z <= RectGridXY.UNDEF && !includeUndefined) continue;
				if (!BL2XY.calcXYDegree(getCoordL(iL), getCoordB(iB), zone)) continue;
				double x = BL2XY.coordinateX, y = BL2XY.coordinateY;
				if (rect2dXY != null) {
					boolean inside = includeOn ? rect2dXY.isInsideOn(x, y) : rect2dXY.isInside(x, y);
					if (!inside) continue;
				}
				list.add(new Point3s(x, y, z, getAttribute(iB, iL)));
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * 周り８つの格子点がすべて未定義の、標高が定義された格子点（単独の点）を未定義にする。
	 * @return 未定義にした数
	 */
	public int processRemveAlone() {
		int nb = getNumberB(), nl = getNumberL();
		ArrayList<int[]> alone = new ArrayList<int[]>();
		for (int iB = 0; iB < nb; iB++) {
			for (int iL = 0; iL < nl; iL++) {
				if (getAltitude(iB, iL) <= RectGridXY.UNDEF) continue;
				boolean hasNeighbor = false;
				for (int db = -1; db <= 1 && !hasNeighbor; db++) {
					for (int dl = -1; dl <= 1; dl++) {
						if (db == 0 && dl == 0) continue;
						if (getAltitude(iB + db, iL + dl) > RectGridXY.UNDEF) {
							hasNeighbor = true;
							break;
						}
					}
				}
				if (!hasNeighbor) alone.add(new int[] { iB, iL });
			}
		}
		for (int[] index : alone) setZ(index[0], index[1], RectGridXY.UNDEF);
		return alone.size();
	}

	//-----------------------------------------------------------------------
	// 範囲
	//-----------------------------------------------------------------------

	/**
	 * 標高が定義された格子点のセルを合わせた範囲の多角形（Ｘ＝経度、Ｙ＝緯度、Ｚ＝z）。なければ null。
	 * @param appMediator 作成後にメモリの表示を更新する（null 可）
	 */
	public PolygonOutside[] createPolygonOutsideForPeriphery(double z, AppMediator appMediator) {
		PolygonOutside[] polygonOutside = grid.createPolygonOutsideForCheckRange();
		if (polygonOutside != null) {
			for (int ii = 0; ii < polygonOutside.length; ii++) polygonOutside[ii].setZ(z);
		}
		if (appMediator != null) appMediator.updateMemoryStatus();
		return polygonOutside;
	}

	/**
	 * 標高が定義された格子点のセルを、座標を scale 倍して２つずつの三角形にしたネットワーク
	 * （Ｘ＝経度、Ｙ＝緯度、Ｚ＝z）。輪郭（createOutline）がセルを合わせた範囲の外周と穴になる。範囲がなければ null。
	 */
	public NetWork createNetWorkForPeriphery(double scale, double z) {
		int nx = grid.getNumberX();
		int ny = grid.getNumberY();
		// セルの角（隣のセルと同じ値になるように、角の番号から求める）
		double[] cornerX = new double[nx + 1];
		double[] cornerY = new double[ny + 1];
		for (int ii = 0; ii <= nx; ii++) cornerX[ii] = (grid.getCoordX(0) + (ii - 0.5) * grid.getPitchX()) * scale;
		for (int jj = 0; jj <= ny; jj++) cornerY[jj] = (grid.getCoordY(0) + (jj - 0.5) * grid.getPitchY()) * scale;
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for (int ii = 0; ii < nx; ii++) {
			for (int jj = 0; jj < ny; jj++) {
				if (grid.getAltitude(ii, jj) <= RectGridXY.UNDEF) continue;
				rect2d.expand(cornerX[ii], cornerY[jj]);
				rect2d.expand(cornerX[ii + 1], cornerY[jj + 1]);
				count++;
			}
		}
		if (count == 0) return null;
		// セルごとに２つの三角形。セルどうしが共有する辺は両側が処理済みになり、輪郭に残らない
		NetWork netWork = new NetWork(rect2d, count * 4);
		for (int ii = 0; ii < nx; ii++) {
			for (int jj = 0; jj < ny; jj++) {
				if (grid.getAltitude(ii, jj) <= RectGridXY.UNDEF) continue;
				double x0 = cornerX[ii], x1 = cornerX[ii + 1], y0 = cornerY[jj], y1 = cornerY[jj + 1];
				netWork.addTriangle(x0, y0, z, x1, y0, z, x1, y1, z);
				netWork.addTriangle(x0, y0, z, x1, y1, z, x0, y1, z);
			}
		}
		return netWork;
	}

	/** 経度をＸ、緯度をＹとした格子（等高線などの計算用） */
	RectGridXY getRectGridXY() {
		return grid;
	}
}
