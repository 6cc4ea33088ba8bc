package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;

//=======================================================================
//
//
//     四角形の格子（格子点ごとにＸＹＺを持つ、ゆがんでいてもよい格子）
//
//     格子点 [i][j]（i = 0..numberI-1、j = 0..numberJ-1）。セルは [i][j]-[i+1][j]-[i+1][j+1]-[i][j+1]。
//     有効でない格子点、標高 -999 以下の格子点は使わない。
//
//=======================================================================

public class QuadrangleGridXy {

	private static final double UNDEF = -999.0;

	private final int numberI;
	private final int numberJ;
	/** 南北（Ｙ） */
	private final double[][] coordY;
	/** 東西（Ｘ） */
	private final double[][] coordX;
	private final double[][] coordZ;
	/** 属性（null なら無し） */
	private final String[][] attribute;
	/** 分類コード（null なら無し） */
	private final int[][] classCode;
	/** 有効か */
	private final boolean[][] valid;

	/**
	 * 引数は経緯度と同じく南北（Ｙ）が先。
	 * @param y 南北（Ｙ）[i][j]
	 * @param x 東西（Ｘ）[i][j]
	 * @param z 標高 [i][j]
	 * @param attribute 属性（null 可）。createPoint3dValid の元データになる
	 * @param classCode 分類コード（null 可）。createTriPointValid の三角形のレイヤになる
	 * @param valid 有効か [i][j]
	 */
	public QuadrangleGridXy(double[][] y, double[][] x, double[][] z, String[][] attribute, int[][] classCode, boolean[][] valid) {
		this.coordY = y;
		this.coordX = x;
		this.coordZ = z;
		this.attribute = attribute;
		this.classCode = classCode;
		this.valid = valid;
		this.numberI = valid.length;
		this.numberJ = (numberI == 0) ? 0 : valid[0].length;
	}

	public double getX(int i, int j) {
		return coordX[i][j];
	}

	public double getY(int i, int j) {
		return coordY[i][j];
	}

	public double getZ(int i, int j) {
		return coordZ[i][j];
	}

	public boolean getV(int i, int j) {
		return valid[i][j];
	}

	/** 有効で標高が定義された格子点か */
	private boolean isDefined(int i, int j) {
		return 0 <= i && i < numberI && 0 <= j && j < numberJ && valid[i][j] && coordZ[i][j] > UNDEF;
	}

	/** 有効な格子点の数 */
	public int getPointSizeValid() {
		int count = 0;
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) if (valid[i][j]) count++;
		}
		return count;
	}

	/** 有効で標高が -999 より上の格子点の数 */
	public int getCountOverMinus999() {
		int count = 0;
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) if (isDefined(i, j)) count++;
		}
		return count;
	}

	/** 有効な格子点の外接直方体（Ｚは -999 より上のもの）。有効な点がなければ null */
	public Rect3d getRect3dValid() {
		Rect3d rect3d = new Rect3d();
		boolean found = false;
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) {
				if (!valid[i][j]) continue;
				found = true;
				if (coordZ[i][j] > UNDEF) rect3d.expand(coordX[i][j], coordY[i][j], coordZ[i][j]);
				else rect3d.expand(coordX[i][j], coordY[i][j]);
			}
		}
		return found ? rect3d : null;
	}

	/** すべての格子点のＸＹと、定義された標高の範囲 */
	public Rect3d getRect3d() {
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) {
				if (isDefined(i, j)) rect3d.expand(coordX[i][j], coordY[i][j], coordZ[i][j]);
				else rect3d.expand(coordX[i][j], coordY[i][j]);
			}
		}
		return rect3d;
	}

	/** 有効な格子点（属性があれば元データにした Point3s）。なければ null */
	public Point3d[] createPoint3dValid() {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) {
				if (!valid[i][j]) continue;
				if (attribute != null) list.add(new Point3s(coordX[i][j], coordY[i][j], coordZ[i][j], attribute[i][j]));
				else list.add(new Point3d(coordX[i][j], coordY[i][j], coordZ[i][j]));
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Point3d[list.size()]);
	}

	private Point3d point(int i, int j) {
		return new Point3d(coordX[i][j], coordY[i][j], coordZ[i][j]);
	}

	/** セルの２つの三角形（短い方の対角線で分ける、左回りにそろえる） */
	private void addCellTriangles(int i, int j, ArrayList list) {
		Point3d p00 = point(i, j), p10 = point(i + 1, j), p11 = point(i + 1, j + 1), p01 = point(i, j + 1);
		TriPoint[] pair;
		if (p00.distance(p11) <= p10.distance(p01)) {
			pair = new TriPoint[] { new TriPoint(p00, p10, new Point3d(p11)), new TriPoint(new Point3d(p00), p11, p01) };
		} else {
			pair = new TriPoint[] { new TriPoint(p00, p10, p01), new TriPoint(new Point3d(p10), p11, new Point3d(p01)) };
		}
		for (TriPoint t : pair) {
			if (t.getArea2D() < 0.0) {
				Point3d work = t.apex1;
				t.apex1 = t.apex2;
				t.apex2 = work;
			}
			if (classCode != null) t.setLayer(classCode[i][j]);
			list.add(t);
		}
	}

	/**
	 * ４隅が定義されたセルを三角形にする。
	 * @param isSquareFour true ならセルの中心（４隅の平均）を使って４つに、false なら２つに分ける
	 * @return 三角形。なければ、または中止されたら null
	 */
	public TriPoint[] createTriPointValid(boolean isSquareFour, MeasurableAction measurableAction) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		if (measurableAction != null) measurableAction.measureCountAll = Math.max(numberI - 1, 0);
		for (int i = 0; i < numberI - 1; i++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = i;
			}
			for (int j = 0; j < numberJ - 1; j++) {
				if (!isDefined(i, j) || !isDefined(i + 1, j) || !isDefined(i + 1, j + 1) || !isDefined(i, j + 1)) continue;
				if (!isSquareFour) {
					addCellTriangles(i, j, list);
					continue;
				}
				Point3d[] corner = { point(i, j), point(i + 1, j), point(i + 1, j + 1), point(i, j + 1) };
				Point3d center = new Point3d();
				for (Point3d c : corner) center.add(c);
				center.scale(0.25);
				for (int k = 0; k < 4; k++) {
					TriPoint t = new TriPoint(new Point3d(corner[k]), new Point3d(corner[(k + 1) % 4]), new Point3d(center));
					if (t.getArea2D() < 0.0) {
						Point3d work = t.apex1;
						t.apex1 = t.apex2;
						t.apex2 = work;
					}
					if (classCode != null) t.setLayer(classCode[i][j]);
					list.add(t);
				}
			}
		}
		return TriPointUtil.systemArraycopy(list);
	}

	/**
	 * 標高 altitudeContour の等高線の線分（セルごと、マーチングスクエア）。
	 * 格子点の標高がちょうど等高線の標高のときは、等高線より高いものとして扱う。
	 * 結び方が２通りある鞍部のセルはセルの中心の標高で決め、その中心を checkInfo（null 可）に加える。
	 * なければ null。
	 */
	public Segment3d[] createContourSegment0(double altitudeContour, CheckInfo checkInfo) {
		ArrayList<Segment3d> list = new ArrayList<Segment3d>();
		int[] di = { 0, 1, 1, 0 };
		int[] dj = { 0, 0, 1, 1 };
		double[] cx = new double[4], cy = new double[4], cz = new double[4];
		for (int i = 0; i < numberI - 1; i++) {
			for (int j = 0; j < numberJ - 1; j++) {
				boolean complete = true;
				for (int k = 0; k < 4; k++) {
					if (!isDefined(i + di[k], j + dj[k])) {
						complete = false;
						break;
					}
					cx[k] = coordX[i + di[k]][j + dj[k]];
					cy[k] = coordY[i + di[k]][j + dj[k]];
					cz[k] = coordZ[i + di[k]][j + dj[k]];
				}
				if (!complete) continue;
				double[] px = new double[4], py = new double[4];
				boolean[] has = new boolean[4];
				int count = 0;
				for (int k = 0; k < 4; k++) {
					int k1 = (k + 1) % 4;
					if ((cz[k] >= altitudeContour) == (cz[k1] >= altitudeContour)) continue;
					double t = (altitudeContour - cz[k]) / (cz[k1] - cz[k]);
					px[k] = cx[k] + (cx[k1] - cx[k]) * t;
					py[k] = cy[k] + (cy[k1] - cy[k]) * t;
					has[k] = true;
					count++;
				}
				if (count == 2) {
					int a = -1, b = -1;
					for (int k = 0; k < 4; k++) {
						if (!has[k]) continue;
						if (a < 0) a = k; else b = k;
					}
					list.add(new Segment3d(px[a], py[a], altitudeContour, px[b], py[b], altitudeContour));
				} else if (count == 4) {
					double center = (cz[0] + cz[1] + cz[2] + cz[3]) / 4.0;
					if (checkInfo != null) {
						checkInfo.addInfo("等高線の鞍部 標高=" + altitudeContour, null,
								new Point3d((cx[0] + cx[1] + cx[2] + cx[3]) / 4.0, (cy[0] + cy[1] + cy[2] + cy[3]) / 4.0, altitudeContour));
					}
					if ((center >= altitudeContour) == (cz[0] >= altitudeContour)) {
						list.add(new Segment3d(px[0], py[0], altitudeContour, px[1], py[1], altitudeContour));
						list.add(new Segment3d(px[2], py[2], altitudeContour, px[3], py[3], altitudeContour));
					} else {
						list.add(new Segment3d(px[0], py[0], altitudeContour, px[3], py[3], altitudeContour));
						list.add(new Segment3d(px[1], py[1], altitudeContour, px[2], py[2], altitudeContour));
					}
				}
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Segment3d[list.size()]);
	}

	//-----------------------------------------------------------------------
	// 可視範囲
	//-----------------------------------------------------------------------

	/** 点に最も近い定義された格子点の番号 {i, j}。なければ null */
	private int[] getNearestIndex(double x, double y) {
		int[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) {
				if (!isDefined(i, j)) continue;
				double dd = (coordX[i][j] - x) * (coordX[i][j] - x) + (coordY[i][j] - y) * (coordY[i][j] - y);
				if (dd < bestDistance) {
					bestDistance = dd;
					best = new int[] { i, j };
				}
			}
		}
		return best;
	}

	/** 格子の番号（小数）の位置の標高（セルの４隅の双一次補間）。未定義なら NaN */
	private double getElevationAtIndex(double fi, double fj) {
		int i = (int) Math.floor(fi);
		int j = (int) Math.floor(fj);
		if (i == numberI - 1) i--;
		if (j == numberJ - 1) j--;
		if (!isDefined(i, j) || !isDefined(i + 1, j) || !isDefined(i + 1, j + 1) || !isDefined(i, j + 1)) return Double.NaN;
		double ti = fi - i, tj = fj - j;
		return coordZ[i][j] * (1 - ti) * (1 - tj) + coordZ[i + 1][j] * ti * (1 - tj)
				+ coordZ[i][j + 1] * (1 - ti) * tj + coordZ[i + 1][j + 1] * ti * tj;
	}

	/**
	 * 視点から各格子点が見えるか（視線が地表より下を通らないか）。視線は格子の番号の上で
	 * 視点に最も近い格子点から対象の格子点まで、セルの半分ごとに地表の高さと比べる。
	 * @param eyePoint 視点（Ｚは視点の高さ）
	 * @param checkInfo 視点の最も近い格子点を加える先（null 可）
	 * @return 見える格子点が true。視点の近くに格子点がないとき、中止されたときは null
	 */
	public boolean[][] processVisibility00(Point3d eyePoint, MeasurableAction measurableAction, CheckInfo checkInfo) {
		int[] eye = getNearestIndex(eyePoint.x, eyePoint.y);
		if (eye == null) return null;
		if (checkInfo != null) checkInfo.addInfo("視点に最も近い格子点", null, point(eye[0], eye[1]));
		boolean[][] visible = new boolean[numberI][numberJ];
		if (measurableAction != null) measurableAction.measureCountAll = numberI;
		for (int i = 0; i < numberI; i++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = i;
			}
			for (int j = 0; j < numberJ; j++) {
				if (!isDefined(i, j)) continue;
				double di = i - eye[0], dj = j - eye[1];
				int steps = (int) Math.ceil(Math.max(Math.abs(di), Math.abs(dj)) * 2.0);
				boolean blocked = false;
				for (int s = 1; s < steps; s++) {
					double t = (double) s / steps;
					double ground = getElevationAtIndex(eye[0] + di * t, eye[1] + dj * t);
					if (Double.isNaN(ground)) continue;
					double sight = eyePoint.z + (coordZ[i][j] - eyePoint.z) * t;
					if (ground > sight) {
						blocked = true;
						break;
					}
				}
				visible[i][j] = !blocked;
			}
		}
		return visible;
	}

	/**
	 * セルが見えるか（４隅の格子点がすべて見える）。[i][j] はセル [i][j]-[i+1][j+1]。
	 * 視点に最も近い格子点の周りのセルは見えるものとする。
	 * @param checkInfo 見えるセルに属さない見える格子点（孤立点）を加える先（null 可）
	 * @return 中止されたら null
	 */
	public boolean[][] processVisibility10(Point3d eyePoint, boolean[][] visibleNode, MeasurableAction measurableAction, CheckInfo checkInfo) {
		int ci = Math.max(numberI - 1, 0), cj = Math.max(numberJ - 1, 0);
		boolean[][] visibleCell = new boolean[ci][cj];
		if (measurableAction != null) measurableAction.measureCountAll = ci;
		for (int i = 0; i < ci; i++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = i;
			}
			for (int j = 0; j < cj; j++) {
				visibleCell[i][j] = visibleNode[i][j] && visibleNode[i + 1][j] && visibleNode[i + 1][j + 1] && visibleNode[i][j + 1];
			}
		}
		int[] eye = getNearestIndex(eyePoint.x, eyePoint.y);
		if (eye != null) {
			for (int i = eye[0] - 1; i <= eye[0]; i++) {
				for (int j = eye[1] - 1; j <= eye[1]; j++) {
					if (0 <= i && i < ci && 0 <= j && j < cj && isDefined(i, j) && isDefined(i + 1, j)
							&& isDefined(i + 1, j + 1) && isDefined(i, j + 1)) visibleCell[i][j] = true;
				}
			}
		}
		if (checkInfo != null) {
			for (int i = 0; i < numberI; i++) {
				for (int j = 0; j < numberJ; j++) {
					if (!visibleNode[i][j]) continue;
					boolean alone = true;
					for (int ci2 = i - 1; ci2 <= i && alone; ci2++) {
						for (int cj2 = j - 1; cj2 <= j; cj2++) {
							if (0 <= ci2 && ci2 < ci && 0 <= cj2 && cj2 < cj && visibleCell[ci2][cj2]) {
								alone = false;
								break;
							}
						}
					}
					if (alone) checkInfo.addInfo("見える孤立した格子点", null, point(i, j));
				}
			}
		}
		return visibleCell;
	}

	/** 見えるセルの三角形のネットワーク（輪郭は NetWork.createOutlinePolyline3d() で求める） */
	public NetWork processVisibility20(boolean[][] visibleCell) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(getRect3d());
		if (!rect2d.isValid()) return null;
		NetWork netWork = new NetWork(rect2d, Math.max(numberI * numberJ / 4, 16));
		ArrayList list = processVisibility30(visibleCell);
		for (int k = 0; k < list.size(); k++) {
			TriPoint t = (TriPoint) list.get(k);
			netWork.addTriangle(t.apex0.x, t.apex0.y, t.apex0.z, t.apex1.x, t.apex1.y, t.apex1.z, t.apex2.x, t.apex2.y, t.apex2.z);
		}
		return netWork;
	}

	/** 見えるセルの三角形（TriPoint）のリスト */
	public ArrayList processVisibility30(boolean[][] visibleCell) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < visibleCell.length; i++) {
			for (int j = 0; j < visibleCell[i].length; j++) {
				if (visibleCell[i][j]) addCellTriangles(i, j, list);
			}
		}
		return list;
	}
}
