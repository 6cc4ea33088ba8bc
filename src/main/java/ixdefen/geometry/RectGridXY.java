package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     平面直角座標の格子（グリッド）の標高
//
//     格子点は (minX + ii×pitchX, minY + jj×pitchY)、ii = 0..numberX-1、jj = 0..numberY-1。
//     矩形の四辺は最初と最後の格子点（格子点はセルの中心）。
//     標高 -999 以下は未定義。格子点ごとに属性の文字列・一時的なオブジェクト・
//     一時的な数値を持たせられる。
//
//=======================================================================

public class RectGridXY {

	/** 未定義の標高 */
	static final double UNDEF = -999.0;

	private final double minX;
	private final double minY;
	private final double pitchX;
	private final double pitchY;
	private final int numberX;
	private final int numberY;
	/** 標高 [ii][jj] */
	private final double[][] altitude;
	/** 属性 [ii][jj]（なければ null） */
	private String[][] attribute = null;
	/** 一時的なオブジェクト [ii][jj]（なければ null） */
	private Object[][] temporaryObject = null;
	/** 一時的な数値 [ii][jj]（なければ null） */
	private double[][] temporaryDouble = null;

	/** 正方形の格子 */
	public RectGridXY(double minX, double minY, double maxX, double maxY, double pitch, boolean isEdge) {
		this(minX, minY, maxX, maxY, pitch, pitch, isEdge);
	}

	/**
	 * @param isEdge false なら矩形の四辺が最初と最後の格子点、true なら矩形の四辺がセルの外側の辺
	 *   （格子点はそれより半ピッチ内側）
	 */
	public RectGridXY(double minX, double minY, double maxX, double maxY, double pitchX, double pitchY, boolean isEdge) {
		if (isEdge) {
			minX += pitchX / 2.0;
			minY += pitchY / 2.0;
			maxX -= pitchX / 2.0;
			maxY -= pitchY / 2.0;
		}
		this.minX = minX;
		this.minY = minY;
		this.pitchX = pitchX;
		this.pitchY = pitchY;
		int nx = (int) Math.floor((maxX - minX) / pitchX + 0.5) + 1;
		int ny = (int) Math.floor((maxY - minY) / pitchY + 0.5) + 1;
		if (nx < 1 || ny < 1 || pitchX <= 0.0 || pitchY <= 0.0) {
			ErrorLog.println("RectGridXY::RectGridXY nx=" + nx + " ny=" + ny + " pitch=" + pitchX + "," + pitchY);
			nx = Math.max(nx, 1);
			ny = Math.max(ny, 1);
		}
		numberX = nx;
		numberY = ny;
		altitude = new double[numberX][numberY];
		for (int ii = 0; ii < numberX; ii++) java.util.Arrays.fill(altitude[ii], UNDEF);
	}

	/**
	 * 点群から格子を作る。範囲は点の外接矩形、点は最も近い格子点に入れ、元データを属性の文字列にする。
	 * 点がなければ null。
	 */
	public static RectGridXY createRectGridXY(Point3d[] point3s, double pitch) {
		if (point3s == null || point3s.length == 0) return null;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3s);
		double half = pitch / 2.0;
		return createRectGridXY(point3s, new Rect2d(rect2d.minX - half, rect2d.minY - half, rect2d.maxX + half, rect2d.maxY + half), pitch);
	}

	/**
	 * 点群から、矩形（図郭のようなセルの外側の辺）の中のセルの中心を格子点とする格子を作る。範囲外の点は入れない。点がなければ null。
	 */
	public static RectGridXY createRectGridXY(Point3d[] point3s, Rect2d rect2d, double pitch) {
		if (point3s == null || point3s.length == 0 || rect2d == null || !rect2d.isValid()) return null;
		RectGridXY rectGridXY = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, pitch, true);
		for (int ii = 0; ii < point3s.length; ii++) {
			Object source = (point3s[ii] instanceof Point3s) ? ((Point3s) point3s[ii]).getSource() : null;
			rectGridXY.addPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, (source == null) ? null : source.toString());
		}
		return rectGridXY;
	}

	//-----------------------------------------------------------------------
	// 形
	//-----------------------------------------------------------------------

	public double getPitchX() {
		return pitchX;
	}

	public double getPitchY() {
		return pitchY;
	}

	public int getNumberX() {
		return numberX;
	}

	public int getNumberY() {
		return numberY;
	}

	/** 格子点のＸ */
	public double getCoordX(int ii) {
		return minX + pitchX * ii;
	}

	/** 格子点のＹ */
	public double getCoordY(int jj) {
		return minY + pitchY * jj;
	}

	/** 格子のセルの対角線の長さ */
	public double getDiagonalLength1() {
		return Math.sqrt(pitchX * pitchX + pitchY * pitchY);
	}

	/** 最初と最後の格子点の矩形 */
	public Rect2d getRect2d() {
		return new Rect2d(minX, minY, getCoordX(numberX - 1), getCoordY(numberY - 1));
	}

	/** 格子点の矩形と、定義された標高の範囲（なければＺは空） */
	public Rect3d getRect3d() {
		Rect3d rect3d = new Rect3d();
		Rect2d rect2d = getRect2d();
		rect3d.expand(rect2d);
		for (int ii = 0; ii < numberX; ii++) {
			for (int jj = 0; jj < numberY; jj++) {
				double z = altitude[ii][jj];
				if (z <= UNDEF) continue;
				if (z < rect3d.minZ) rect3d.minZ = z;
				if (z > rect3d.maxZ) rect3d.maxZ = z;
			}
		}
		return rect3d;
	}

	/** 標高が定義された格子点の数 */
	public int getPointCount() {
		int count = 0;
		for (int ii = 0; ii < numberX; ii++) {
			for (int jj = 0; jj < numberY; jj++) {
				if (altitude[ii][jj] > UNDEF) count++;
			}
		}
		return count;
	}

	/** ｘ以下で最も近い格子点の番号（範囲外もそのまま返す） */
	public int getIndexX(double x) {
		return (int) Math.floor((x - minX) / pitchX);
	}

	/** ｙ以下で最も近い格子点の番号（範囲外もそのまま返す） */
	public int getIndexY(double y) {
		return (int) Math.floor((y - minY) / pitchY);
	}

	/** ｘに最も近い格子点の番号。格子の外（半ピッチより外側）なら -1 */
	public int getNearIndexX(double x) {
		int ii = (int) Math.floor((x - minX) / pitchX + 0.5);
		return (0 <= ii && ii < numberX) ? ii : -1;
	}

	/** ｙに最も近い格子点の番号。格子の外（半ピッチより外側）なら -1 */
	public int getNearIndexY(double y) {
		int jj = (int) Math.floor((y - minY) / pitchY + 0.5);
		return (0 <= jj && jj < numberY) ? jj : -1;
	}

	private boolean isInside(int ii, int jj) {
		return 0 <= ii && ii < numberX && 0 <= jj && jj < numberY;
	}

	//-----------------------------------------------------------------------
	// 標高
	//-----------------------------------------------------------------------

	/** 格子点の標高。範囲外は -999 */
	public double getAltitude(int ii, int jj) {
		if (!isInside(ii, jj)) return UNDEF;
		return altitude[ii][jj];
	}

	/** 格子点の標高を設定する（範囲外は無視） */
	public void setAltitude(int ii, int jj, double z) {
		if (!isInside(ii, jj)) return;
		altitude[ii][jj] = z;
	}

	/**
	 * 点に最も近い格子点に標高と属性を入れる。範囲外なら false。
	 * @param attributeString null なら属性は変えない
	 */
	public boolean addPoint(double x, double y, double z, String attributeString) {
		int ii = getNearIndexX(x);
		int jj = getNearIndexY(y);
		if (!isInside(ii, jj)) return false;
		altitude[ii][jj] = z;
		if (attributeString != null) {
			if (attribute == null) attribute = new String[numberX][numberY];
			attribute[ii][jj] = attributeString;
		}
		return true;
	}

	/** 点に最も近い格子点に標高と一時的なオブジェクトを入れる。範囲外なら false */
	public boolean addPointWithObject(double x, double y, double z, Object object) {
		int ii = getNearIndexX(x);
		int jj = getNearIndexY(y);
		if (!isInside(ii, jj)) return false;
		altitude[ii][jj] = z;
		if (temporaryObject == null) temporaryObject = new Object[numberX][numberY];
		temporaryObject[ii][jj] = object;
		return true;
	}

	/**
	 * (x,y) の標高を、囲む４つの格子点から双一次補間で求めて point3d.z に入れる。
	 * ４点のどれかが未定義、または格子の外なら false（point3d は変えない）。
	 */
	public boolean getAltitude(Point3d point3d) {
		double fx = (point3d.x - minX) / pitchX;
		double fy = (point3d.y - minY) / pitchY;
		int ii = (int) Math.floor(fx);
		int jj = (int) Math.floor(fy);
		// 最後の格子点の上はその手前のセルで補間する
		if (ii == numberX - 1 && fx - ii < 1.0e-9) ii--;
		if (jj == numberY - 1 && fy - jj < 1.0e-9) jj--;
		if (numberX == 1 && ii == -1 && Math.abs(fx) < 1.0e-9) ii = 0;
		if (numberY == 1 && jj == -1 && Math.abs(fy) < 1.0e-9) jj = 0;
		int i1 = Math.min(ii + 1, numberX - 1);
		int j1 = Math.min(jj + 1, numberY - 1);
		if (!isInside(ii, jj) || !isInside(i1, j1)) return false;
		if (fx - (numberX - 1) >= 1.0e-9 || fy - (numberY - 1) >= 1.0e-9) return false;
		double z00 = altitude[ii][jj], z10 = altitude[i1][jj], z01 = altitude[ii][j1], z11 = altitude[i1][j1];
		if (z00 <= UNDEF || z10 <= UNDEF || z01 <= UNDEF || z11 <= UNDEF) return false;
		double tx = (i1 == ii) ? 0.0 : fx - ii;
		double ty = (j1 == jj) ? 0.0 : fy - jj;
		point3d.z = z00 * (1 - tx) * (1 - ty) + z10 * tx * (1 - ty) + z01 * (1 - tx) * ty + z11 * tx * ty;
		return true;
	}

	/**
	 * (x,y) の標高を求めて point3d.z に入れる。
	 * @param useNear true なら、補間できないとき最も近い格子点の標高を使う
	 * @param zz 長さ４以上なら、囲む４つの格子点の標高（左下、右下、右上、左上）を入れる
	 */
	public boolean getAltitude(Point3d point3d, boolean useNear, double[] zz) {
		int ii = getIndexX(point3d.x);
		int jj = getIndexY(point3d.y);
		if (zz != null && zz.length >= 4) {
			zz[0] = getAltitude(ii, jj);
			zz[1] = getAltitude(ii + 1, jj);
			zz[2] = getAltitude(ii + 1, jj + 1);
			zz[3] = getAltitude(ii, jj + 1);
		}
		if (getAltitude(point3d)) return true;
		if (useNear) return getAltitudeJust(point3d);
		return false;
	}

	/** (x,y) に最も近い格子点の標高を point3d.z に入れる。格子の外・未定義なら false */
	public boolean getAltitudeJust(Point3d point3d) {
		int ii = getNearIndexX(point3d.x);
		int jj = getNearIndexY(point3d.y);
		if (!isInside(ii, jj)) return false;
		if (altitude[ii][jj] <= UNDEF) return false;
		point3d.z = altitude[ii][jj];
		return true;
	}

	/**
	 * 水平距離 distance 以内で最も近い、標高が定義された格子点の標高を point3d.z に入れる。
	 * @param info 長さ１以上なら info[0] にその格子点の属性（なければ標高の文字列）を入れる
	 * @return 見つかった格子点の通し番号（ii×numberY＋jj）。なければ -1
	 */
	public int getAltitudeNear(Point3d point3d, double distance, String[] info) {
		int i0 = getIndexX(point3d.x - distance);
		int i1 = getIndexX(point3d.x + distance) + 1;
		int j0 = getIndexY(point3d.y - distance);
		int j1 = getIndexY(point3d.y + distance) + 1;
		double best = distance * distance;
		int bestI = -1, bestJ = -1;
		for (int ii = Math.max(0, i0); ii <= Math.min(numberX - 1, i1); ii++) {
			for (int jj = Math.max(0, j0); jj <= Math.min(numberY - 1, j1); jj++) {
				if (altitude[ii][jj] <= UNDEF) continue;
				double dx = getCoordX(ii) - point3d.x;
				double dy = getCoordY(jj) - point3d.y;
				double dd = dx * dx + dy * dy;
				if (dd <= best) {
					best = dd;
					bestI = ii;
					bestJ = jj;
				}
			}
		}
		if (bestI < 0) return -1;
		point3d.z = altitude[bestI][bestJ];
		if (info != null && info.length > 0) {
			String attr = (attribute == null) ? null : attribute[bestI][bestJ];
			info[0] = (attr != null) ? attr : Double.toString(point3d.z);
		}
		return bestI * numberY + bestJ;
	}

	/** 矩形の中（辺を含む）の、標高が定義された格子点の平均。なければ -999 */
	public double getAltitudeAverage(double x0, double y0, double x1, double y1) {
		int i0 = Math.max(0, (int) Math.ceil((Math.min(x0, x1) - minX) / pitchX - 1.0e-9));
		int i1 = Math.min(numberX - 1, (int) Math.floor((Math.max(x0, x1) - minX) / pitchX + 1.0e-9));
		int j0 = Math.max(0, (int) Math.ceil((Math.min(y0, y1) - minY) / pitchY - 1.0e-9));
		int j1 = Math.min(numberY - 1, (int) Math.floor((Math.max(y0, y1) - minY) / pitchY + 1.0e-9));
		double sum = 0.0;
		int count = 0;
		for (int ii = i0; ii <= i1; ii++) {
			for (int jj = j0; jj <= j1; jj++) {
				if (altitude[ii][jj] <= UNDEF) continue;
				sum += altitude[ii][jj];
				count++;
			}
		}
		if (count == 0) return UNDEF;
		return sum / count;
	}

	/**
	 * 円の外の格子点の標高を未定義にする。
	 * @return 円の中（周上を含む）に残った、標高が定義された格子点の数
	 */
	public int setAltitudeUndefinedOutOfCircle(Circle2d circle2d) {
		int count = 0;
		for (int ii = 0; ii < numberX; ii++) {
			for (int jj = 0; jj < numberY; jj++) {
				if (!circle2d.isInsideOn(getCoordX(ii), getCoordY(jj))) {
					altitude[ii][jj] = UNDEF;
				} else if (altitude[ii][jj] > UNDEF) {
					count++;
				}
			}
		}
		return count;
	}

	//-----------------------------------------------------------------------
	// 属性
	//-----------------------------------------------------------------------

	public boolean hasAttribute() {
		return attribute != null;
	}

	/** 属性をすべて消す */
	public void clearAttribute() {
		attribute = null;
	}

	/** 格子点の属性。なければ null */
	public String getAttribute(int ii, int jj) {
		if (attribute == null || !isInside(ii, jj)) return null;
		return attribute[ii][jj];
	}

	public void setAttribute(int ii, int jj, String string) {
		if (!isInside(ii, jj)) return;
		if (attribute == null) attribute = new String[numberX][numberY];
		attribute[ii][jj] = string;
	}

	//-----------------------------------------------------------------------
	// 一時的なオブジェクト・数値
	//-----------------------------------------------------------------------

	/** 一時的なオブジェクトの配列を用意する（すべて null） */
	public void initializeTemporaryObject() {
		temporaryObject = new Object[numberX][numberY];
	}

	public Object getTemporaryObject(int ii, int jj) {
		if (temporaryObject == null || !isInside(ii, jj)) return null;
		return temporaryObject[ii][jj];
	}

	/** 格子点の一時的なオブジェクトを設定する（配列がなければ用意する） */
	public void setTemporaryObject(int ii, int jj, Object object) {
		if (!isInside(ii, jj)) return;
		if (temporaryObject == null) temporaryObject = new Object[numberX][numberY];
		temporaryObject[ii][jj] = object;
	}

	/** (x,y) に最も近い格子点の一時的なオブジェクト */
	public Object getTemporaryObject(double x, double y) {
		return getTemporaryObject(getNearIndexX(x), getNearIndexY(y));
	}

	/** (x,y) に最も近い格子点の一時的なオブジェクトを設定する */
	public void setTemporaryObject(double x, double y, Object object) {
		setTemporaryObject(getNearIndexX(x), getNearIndexY(y), object);
	}

	/** 一時的な数値の配列を value で用意する */
	public void initializeTemporaryDouble(double value) {
		temporaryDouble = new double[numberX][numberY];
		for (int ii = 0; ii < numberX; ii++) java.util.Arrays.fill(temporaryDouble[ii], value);
	}

	/** (x,y) に最も近い格子点の一時的な数値を point3d.z に入れる。範囲外なら false */
	public boolean getTemporaryDouble(Point3d point3d) {
		int ii = getNearIndexX(point3d.x);
		int jj = getNearIndexY(point3d.y);
		if (temporaryDouble == null || !isInside(ii, jj)) return false;
		point3d.z = temporaryDouble[ii][jj];
		return true;
	}

	/** (x,y) に最も近い格子点の一時的な数値を設定する */
	public void setTemporaryDouble(double x, double y, double value) {
		int ii = getNearIndexX(x);
		int jj = getNearIndexY(y);
		if (temporaryDouble == null || !isInside(ii, jj)) return;
		temporaryDouble[ii][jj] = value;
	}

	//-----------------------------------------------------------------------
	// 点・三角形
	//-----------------------------------------------------------------------

	/** 標高が定義された格子点（元データは属性）。なければ null */
	public Point3s[] getPoint3s() {
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int jj = 0; jj < numberY; jj++) {
			for (int ii = 0; ii < numberX; ii++) {
				if (altitude[ii][jj] <= UNDEF) continue;
				list.add(new Point3s(getCoordX(ii), getCoordY(jj), altitude[ii][jj], getAttribute(ii, jj)));
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Point3s[list.size()]);
	}

	/** 一時的なオブジェクトを持つ格子点（元データはそのオブジェクト）。なければ null */
	public Point3s[] getPoint3sTemporaryObject() {
		if (temporaryObject == null) return null;
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int jj = 0; jj < numberY; jj++) {
			for (int ii = 0; ii < numberX; ii++) {
				if (temporaryObject[ii][jj] == null) continue;
				list.add(new Point3s(getCoordX(ii), getCoordY(jj), altitude[ii][jj], temporaryObject[ii][jj]));
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * 格子点を result に加える。
	 * @param noDataCreate true なら標高が未定義の格子点も（Ｚ＝-999 で）加える
	 * @return 加えた数
	 */
	public int getPoint3d(boolean noDataCreate, ArrayList result) {
		return getPoint3d(noDataCreate, null, result);
	}

	/**
	 * 矩形の中（辺を含む）の格子点を result に加える。
	 * @param rect2d null なら全体
	 * @return 加えた数
	 */
	public int getPoint3d(boolean noDataCreate, Rect2d rect2d, ArrayList result) {
		int count = 0;
		for (int jj = 0; jj < numberY; jj++) {
			for (int ii = 0; ii < numberX; ii++) {
				double x = getCoordX(ii);
				double y = getCoordY(jj);
				if (rect2d != null && !rect2d.isInsideOn(x, y)) continue;
				if (altitude[ii][jj] <= UNDEF && !noDataCreate) continue;
				result.add(new Point3d(x, y, altitude[ii][jj]));
				count++;
			}
		}
		return count;
	}

	/**
	 * step 個おきの格子点の四角形の格子（標高 -999 の格子点も入れる）。
	 * @param monitorMulti 進み具合を示す先（null 可）
	 * @return 格子点がなければ null
	 */
	public QuadrangleGridXy createQuadrangleGridXy(int step, MonitorMulti monitorMulti) {
		if (step < 1) step = 1;
		int ni = (numberX - 1) / step + 1;
		int nj = (numberY - 1) / step + 1;
		if (ni < 1 || nj < 1) return null;
		MeasurableAdapter measurable = null;
		if (monitorMulti != null) {
			measurable = new MeasurableAdapter();
			measurable.setCountAll(ni);
			measurable.setString0("四角形の格子の作成");
			monitorMulti.changeMeasureable(measurable);
		}
		double[][] y = new double[ni][nj];
		double[][] x = new double[ni][nj];
		double[][] z = new double[ni][nj];
		boolean[][] valid = new boolean[ni][nj];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				x[i][j] = getCoordX(i * step);
				y[i][j] = getCoordY(j * step);
				z[i][j] = altitude[i * step][j * step];
				valid[i][j] = true;
			}
			if (measurable != null) measurable.incrementCountCurrent();
		}
		if (measurable != null) measurable.setProcessDone();
		return new QuadrangleGridXy(y, x, z, null, null, valid);
	}

	/**
	 * ４隅の標高が定義されたセルを２つの三角形（左回り）に分けた TIN。なければ null。
	 */
	public TriPoint[] createTriPoint() {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (int ii = 0; ii < numberX - 1; ii++) {
			for (int jj = 0; jj < numberY - 1; jj++) {
				double z00 = altitude[ii][jj], z10 = altitude[ii + 1][jj];
				double z11 = altitude[ii + 1][jj + 1], z01 = altitude[ii][jj + 1];
				if (z00 <= UNDEF || z10 <= UNDEF || z11 <= UNDEF || z01 <= UNDEF) continue;
				double x0 = getCoordX(ii), x1 = getCoordX(ii + 1);
				double y0 = getCoordY(jj), y1 = getCoordY(jj + 1);
				list.add(new TriPoint(new Point3d(x0, y0, z00), new Point3d(x1, y0, z10), new Point3d(x1, y1, z11)));
				list.add(new TriPoint(new Point3d(x0, y0, z00), new Point3d(x1, y1, z11), new Point3d(x0, y1, z01)));
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new TriPoint[list.size()]);
	}

	//-----------------------------------------------------------------------
	// 等高線・範囲
	//-----------------------------------------------------------------------

	/**
	 * 標高 altitudeContour の等高線の線分（セルごと、マーチングスクエア）。
	 * QuadrangleGridXy#createContourSegment0 と同じ（鞍部のセルの中心を checkInfo に加える）。なければ null。
	 */
	public Segment3d[] createContourSegment0(double altitudeContour, CheckInfo checkInfo) {
		return createQuadrangleGridXy(1, null).createContourSegment0(altitudeContour, checkInfo);
	}

	/**
	 * 等高線（標高はＺ）の進行方向の右側が山側（高い）か。最初の線分の中点から
	 * 格子の間隔の半分だけ右と左の標高を比べる。
	 * @return 1：右側が高い、-1：左側が高い、0：決められない
	 */
	public int whichIsMountainSide(int count, double[] x, double[] y) {
		double step = Math.min(pitchX, pitchY) / 2.0;
		for (int ii = 1; ii < count; ii++) {
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len = Math.hypot(dx, dy);
			if (len == 0.0) continue;
			double mx = (x[ii] + x[ii - 1]) / 2.0;
			double my = (y[ii] + y[ii - 1]) / 2.0;
			// 右の法線 (dy, -dx)
			Point3d right = new Point3d(mx + dy / len * step, my - dx / len * step, 0.0);
			Point3d left = new Point3d(mx - dy / len * step, my + dx / len * step, 0.0);
			if (!getAltitude(right) || !getAltitude(left)) continue;
			if (right.z > left.z) return 1;
			if (right.z < left.z) return -1;
		}
		return 0;
	}

	/**
	 * 標高が定義された格子点のセル（格子点を中心とする pitchX×pitchY の四角形）を合わせた
	 * 範囲の多角形（外周と穴）。なければ null。
	 */
	public PolygonOutside[] createPolygonOutsideForCheckRange() {
		boolean[][] valid = new boolean[numberX][numberY];
		for (int ii = 0; ii < numberX; ii++) {
			for (int jj = 0; jj < numberY; jj++) valid[ii][jj] = altitude[ii][jj] > UNDEF;
		}
		return createPolygonOutside(valid, minX - pitchX / 2.0, minY - pitchY / 2.0, pitchX, pitchY);
	}

	/**
	 * 有効なセルを合わせた範囲の輪郭をたどって多角形（外周と穴）にする。
	 * セル (ii,jj) の左下の角は (originX + ii×pitchX, originY + jj×pitchY)。
	 * 斜めに接するだけのセルは別の多角形にする。なければ null。
	 */
	static PolygonOutside[] createPolygonOutside(boolean[][] valid, double originX, double originY, double pitchX, double pitchY) {
		int nx = valid.length;
		if (nx == 0) return null;
		int ny = valid[0].length;
		// 範囲を左に見る向きの境界の辺（角の番号で、始点→終点）
		java.util.HashMap<Long, ArrayList<long[]>> edges = new java.util.HashMap<Long, ArrayList<long[]>>();
		int edgeCount = 0;
		for (int ii = 0; ii < nx; ii++) {
			for (int jj = 0; jj < ny; jj++) {
				if (!valid[ii][jj]) continue;
				if (jj == 0 || !valid[ii][jj - 1]) { addEdge(edges, ii, jj, ii + 1, jj); edgeCount++; }
				if (ii == nx - 1 || !valid[ii + 1][jj]) { addEdge(edges, ii + 1, jj, ii + 1, jj + 1); edgeCount++; }
				if (jj == ny - 1 || !valid[ii][jj + 1]) { addEdge(edges, ii + 1, jj + 1, ii, jj + 1); edgeCount++; }
				if (ii == 0 || !valid[ii - 1][jj]) { addEdge(edges, ii, jj + 1, ii, jj); edgeCount++; }
			}
		}
		if (edgeCount == 0) return null;
		// 辺をつないで輪にする（分かれ道では左折、直進、右折の順に選ぶ）
		ArrayList<Polyline3d> loops = new ArrayList<Polyline3d>();
		while (!edges.isEmpty()) {
			Long startKey = edges.keySet().iterator().next();
			long[] edge = takeEdge(edges, startKey, -1, -1);
			ArrayList<long[]> corners = new ArrayList<long[]>();
			long sx = edge[0], sy = edge[1];
			corners.add(new long[] { edge[0], edge[1] });
			long px = edge[0], py = edge[1], cx = edge[2], cy = edge[3];
			while (!(cx == sx && cy == sy)) {
				corners.add(new long[] { cx, cy });
				long[] next = takeEdge(edges, key(cx, cy), cx - px, cy - py);
				if (next == null) break;
				px = cx; py = cy; cx = next[2]; cy = next[3];
			}
			Polyline3d ring = new Polyline3d(corners.size() + 1);
			int size = corners.size();
			for (int kk = 0; kk < size; kk++) {
				long[] prev = corners.get((kk + size - 1) % size);
				long[] cur = corners.get(kk);
				long[] next = corners.get((kk + 1) % size);
				// 一直線上の角は除く
				if ((cur[0] - prev[0]) * (next[1] - cur[1]) - (cur[1] - prev[1]) * (next[0] - cur[0]) == 0) continue;
				ring.add(originX + pitchX * cur[0], originY + pitchY * cur[1], 0.0);
			}
			if (ring.size() < 3) continue;
			ring.add(ring.xpoints[0], ring.ypoints[0], 0.0);
			loops.add(ring);
		}
		return PolygonAreaUtil.createPolygonOutside(loops.toArray(new Polyline3d[loops.size()]));
	}

	private static long key(long x, long y) {
		return (x << 32) ^ (y & 0xffffffffL);
	}

	private static void addEdge(java.util.HashMap<Long, ArrayList<long[]>> edges, long x0, long y0, long x1, long y1) {
		ArrayList<long[]> list = edges.get(key(x0, y0));
		if (list == null) {
			list = new ArrayList<long[]>(2);
			edges.put(key(x0, y0), list);
		}
		list.add(new long[] { x0, y0, x1, y1 });
	}

	/** 始点 startKey の辺を取り除いて返す。(dx,dy) は来た向き（-1,-1 なら最初の辺） */
	private static long[] takeEdge(java.util.HashMap<Long, ArrayList<long[]>> edges, Long startKey, long dx, long dy) {
		ArrayList<long[]> list = edges.get(startKey);
		if (list == null || list.isEmpty()) return null;
		int chosen = 0;
		if (list.size() > 1 && !(dx == -1 && dy == -1)) {
			int bestRank = Integer.MAX_VALUE;
			for (int kk = 0; kk < list.size(); kk++) {
				long[] e = list.get(kk);
				long ex = e[2] - e[0], ey = e[3] - e[1];
				long cross = dx * ey - dy * ex;
				int rank = (cross > 0) ? 0 : (cross == 0 ? 1 : 2);
				if (rank < bestRank) {
					bestRank = rank;
					chosen = kk;
				}
			}
		}
		long[] edge = list.remove(chosen);
		if (list.isEmpty()) edges.remove(startKey);
		return edge;
	}
}
