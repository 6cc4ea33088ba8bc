package ixdefen.check;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;

/**
 * 三角形をタイルに登録し、同じ三角形、点の標高、重なる三角形を速く調べる。
 */
public class TriPointChecker{
	/** 三角形が無い点の標高 */
	private static final double NO_ELEVATION = -999.0;

	private final TileIndex tileIndex;
	private final ArrayList<TriPoint> triPointList;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する三角形の数
	 */
	public TriPointChecker(Rect2d rect2d, int count){
		tileIndex = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
		triPointList = new ArrayList<TriPoint>(Math.max(count, 16));
	}

	/** 三角形を登録する */
	public void addTriPoint(TriPoint triPoint){
		Point3d a = triPoint.apex0;
		Point3d b = triPoint.apex1;
		Point3d c = triPoint.apex2;
		triPointList.add(triPoint);
		tileIndex.add(triPoint, Math.min(a.x, Math.min(b.x, c.x)), Math.min(a.y, Math.min(b.y, c.y)),
			Math.max(a.x, Math.max(b.x, c.x)), Math.max(a.y, Math.max(b.y, c.y)));
	}

	/** 登録した三角形(登録順) */
	public TriPoint[] getTriPointAll(){
		return triPointList.toArray(new TriPoint[triPointList.size()]);
	}

	/** 同じ３頂点(XYZが同じ、順序は問わない)の三角形が登録されているか */
	public boolean hasSameTriangle(TriPoint triPoint){
		ArrayList list = new ArrayList();
		tileIndex.collect(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.x, triPoint.apex0.y, list);
		for(int ii = 0; ii < list.size(); ii++){
			TriPoint t = (TriPoint)list.get(ii);
			if(hasApex(t, triPoint.apex0) && hasApex(t, triPoint.apex1) && hasApex(t, triPoint.apex2)) return true;
		}
		return false;
	}

	private static boolean hasApex(TriPoint t, Point3d p){
		return t.apex0.equals(p) || t.apex1.equals(p) || t.apex2.equals(p);
	}

	/**
	 * 点を含む(辺上を含む)三角形の平面上の標高のうち最も低いもの。
	 * @return 三角形が無ければ -999.0
	 */
	public double getElevation(double x, double y){
		ArrayList list = new ArrayList();
		tileIndex.collect(x, y, x, y, list);
		double min = Double.MAX_VALUE;
		for(int ii = 0; ii < list.size(); ii++){
			TriPoint t = (TriPoint)list.get(ii);
			double det = (t.apex1.x - t.apex0.x) * (t.apex2.y - t.apex0.y) - (t.apex1.y - t.apex0.y) * (t.apex2.x - t.apex0.x);
			if(det == 0.0) continue;
			double u = ((x - t.apex0.x) * (t.apex2.y - t.apex0.y) - (y - t.apex0.y) * (t.apex2.x - t.apex0.x)) / det;
			double v = ((t.apex1.x - t.apex0.x) * (y - t.apex0.y) - (t.apex1.y - t.apex0.y) * (x - t.apex0.x)) / det;
			if(u < 0.0 || v < 0.0 || u + v > 1.0) continue;
			double z = t.apex0.z + u * (t.apex1.z - t.apex0.z) + v * (t.apex2.z - t.apex0.z);
			if(z < min) min = z;
		}
		return (min == Double.MAX_VALUE) ? NO_ELEVATION : min;
	}

	/**
	 * 三角形と、XYで内部が重なる登録済みの三角形(辺や頂点で接するだけのものは除く)。
	 * @return 無ければnull
	 */
	public TriPoint[] getOverlapTriangle(double x0, double y0, double x1, double y1, double x2, double y2){
		double[] ax = {x0, x1, x2};
		double[] ay = {y0, y1, y2};
		ArrayList list = new ArrayList();
		tileIndex.collect(Math.min(x0, Math.min(x1, x2)), Math.min(y0, Math.min(y1, y2)),
			Math.max(x0, Math.max(x1, x2)), Math.max(y0, Math.max(y1, y2)), list);
		ArrayList<TriPoint> result = new ArrayList<TriPoint>();
		for(int ii = 0; ii < list.size(); ii++){
			TriPoint t = (TriPoint)list.get(ii);
			double[] bx = {t.apex0.x, t.apex1.x, t.apex2.x};
			double[] by = {t.apex0.y, t.apex1.y, t.apex2.y};
			if(isOverlap(ax, ay, bx, by)) result.add(t);
		}
		return result.isEmpty() ? null : result.toArray(new TriPoint[result.size()]);
	}

	/** ２つの三角形の内部が重なるか(分離軸で判定し、接するだけなら重ならない) */
	private static boolean isOverlap(double[] ax, double[] ay, double[] bx, double[] by){
		return !hasSeparatingAxis(ax, ay, bx, by) && !hasSeparatingAxis(bx, by, ax, ay);
	}

	private static boolean hasSeparatingAxis(double[] ax, double[] ay, double[] bx, double[] by){
		for(int kk = 0; kk < 3; kk++){
			double nx = ay[(kk + 1) % 3] - ay[kk];
			double ny = ax[kk] - ax[(kk + 1) % 3];
			double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE;
			double minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
			for(int ii = 0; ii < 3; ii++){
				double pa = nx * ax[ii] + ny * ay[ii];
				double pb = nx * bx[ii] + ny * by[ii];
				minA = Math.min(minA, pa);
				maxA = Math.max(maxA, pa);
				minB = Math.min(minB, pb);
				maxB = Math.max(maxB, pb);
			}
			if(maxA <= minB || maxB <= minA) return true;
		}
		return false;
	}
}
