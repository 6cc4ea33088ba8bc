package ixdefen.check;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;

/**
 * 閉じたポリゴンの中に文字列の枠(字高×字幅×文字数)が収まる位置を探す。
 * 枠の左下の位置を結果とする。
 */
public class TextPlacing{
	/** 探す位置の分割数(一辺) */
	private static final int DIVISION = 24;

	private final String text;
	private final double charHeight;
	private final double charWidth;
	private final int npoints;
	private final double[] xpoints;
	private final double[] ypoints;
	private boolean isDone = false;
	private double resultX;
	private double resultY;

	/**
	 * @param text 配置する文字列
	 * @param charHeight 字高
	 * @param charWidth 1文字の字幅
	 * @param npoints 頂点数
	 * @param xpoints X
	 * @param ypoints Y
	 * @param zpoints Z(配置はXYで行う)
	 * @param is3D 3次元のポリゴンか(配置はXYで行う)
	 */
	public TextPlacing(String text, double charHeight, double charWidth, int npoints,
			double[] xpoints, double[] ypoints, double[] zpoints, boolean is3D){
		this.text = (text == null) ? "" : text;
		this.charHeight = charHeight;
		this.charWidth = charWidth;
		this.npoints = npoints;
		this.xpoints = xpoints;
		this.ypoints = ypoints;
	}

	/**
	 * 枠がポリゴンに収まり、ポリゴンの辺から最も離れる位置を探す。
	 * @return 見つかればtrue
	 */
	public boolean processPlacing(){
		isDone = false;
		if(npoints < 3) return false;
		double w = charWidth * text.length();
		double h = charHeight;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for(int ii = 0; ii < npoints; ii++){
			minX = Math.min(minX, xpoints[ii]);
			maxX = Math.max(maxX, xpoints[ii]);
			minY = Math.min(minY, ypoints[ii]);
			maxY = Math.max(maxY, ypoints[ii]);
		}
		if(maxX - minX < w || maxY - minY < h) return false;
		double best = -1.0;
		for(int iy = 0; iy <= DIVISION; iy++){
			double y0 = minY + (maxY - minY - h) * iy / DIVISION;
			for(int ix = 0; ix <= DIVISION; ix++){
				double x0 = minX + (maxX - minX - w) * ix / DIVISION;
				double[] bx = {x0, x0 + w, x0 + w, x0};
				double[] by = {y0, y0, y0 + h, y0 + h};
				boolean inside = true;
				for(int kk = 0; kk < 4 && inside; kk++) inside = isInside(npoints, xpoints, ypoints, bx[kk], by[kk]);
				if(!inside || isEdgeCrossing(bx, by)) continue;
				// 枠の角と中心から辺までの最短距離が大きいほどよい
				double clearance = Double.MAX_VALUE;
				for(int kk = 0; kk < 4; kk++) clearance = Math.min(clearance, distanceToEdge(bx[kk], by[kk]));
				clearance = Math.min(clearance, distanceToEdge(x0 + w / 2.0, y0 + h / 2.0));
				if(clearance > best){
					best = clearance;
					resultX = x0;
					resultY = y0;
					isDone = true;
				}
			}
		}
		return isDone;
	}

	public boolean isDone(){ return isDone; }
	public double getResultX(){ return resultX; }
	public double getResultY(){ return resultY; }

	private boolean isEdgeCrossing(double[] bx, double[] by){
		for(int ii = 0; ii < npoints; ii++){
			int jj = (ii + 1) % npoints;
			for(int kk = 0; kk < 4; kk++){
				int mm = (kk + 1) % 4;
				double dx = xpoints[jj] - xpoints[ii], dy = ypoints[jj] - ypoints[ii];
				double ex = bx[mm] - bx[kk], ey = by[mm] - by[kk];
				double den = dx * ey - dy * ex;
				if(den == 0.0) continue;
				double s = ((bx[kk] - xpoints[ii]) * ey - (by[kk] - ypoints[ii]) * ex) / den;
				double t = ((bx[kk] - xpoints[ii]) * dy - (by[kk] - ypoints[ii]) * dx) / den;
				if(s > 0.0 && s < 1.0 && t > 0.0 && t < 1.0) return true;
			}
		}
		return false;
	}

	private double distanceToEdge(double x, double y){
		double min = Double.MAX_VALUE;
		for(int ii = 0; ii < npoints; ii++){
			int jj = (ii + 1) % npoints;
			double dx = xpoints[jj] - xpoints[ii], dy = ypoints[jj] - ypoints[ii];
			double len2 = dx * dx + dy * dy;
			double t = (len2 == 0.0) ? 0.0 : Math.max(0.0, Math.min(1.0, ((x - xpoints[ii]) * dx + (y - ypoints[ii]) * dy) / len2));
			min = Math.min(min, Math.hypot(x - xpoints[ii] - t * dx, y - ypoints[ii] - t * dy));
		}
		return min;
	}

	/** 点がポリゴンの内部か(交差数による判定、線上は内部) */
	private static boolean isInside(int n, double[] x, double[] y, double px, double py){
		boolean inside = false;
		for(int ii = 0, jj = n - 1; ii < n; jj = ii++){
			double dx = x[ii] - x[jj];
			double dy = y[ii] - y[jj];
			if(dx * (py - y[jj]) - dy * (px - x[jj]) == 0.0
				&& px >= Math.min(x[ii], x[jj]) && px <= Math.max(x[ii], x[jj])
				&& py >= Math.min(y[ii], y[jj]) && py <= Math.max(y[ii], y[jj])) return true;
			if((y[ii] > py) != (y[jj] > py)){
				if(px < x[jj] + (py - y[jj]) * dx / dy) inside = !inside;
			}
		}
		return inside;
	}

	/** ポリゴンの内部の点(getInsidePoint(int,double[],double[],double[])) */
	public static Point3d getInsidePoint(Polyline3d polyline3d){
		return getInsidePoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
	}

	/**
	 * ポリゴンの内部の点。外接矩形の中央の高さの水平線がポリゴンの中を通る区間のうち
	 * 最も長い区間の中点。Zは頂点の平均。
	 * @return 求まらなければnull
	 */
	public static Point3d getInsidePoint(int n, double[] x, double[] y, double[] z){
		if(n < 3) return null;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE, sumZ = 0.0;
		for(int ii = 0; ii < n; ii++){
			minY = Math.min(minY, y[ii]);
			maxY = Math.max(maxY, y[ii]);
			sumZ += (z == null) ? 0.0 : z[ii];
		}
		if(maxY <= minY) return null;
		// 頂点の高さを避けるため、中央から少しずつずらして試す
		double[] ratio = {0.5, 0.4999, 0.5001, 0.45, 0.55, 0.3, 0.7};
		for(int rr = 0; rr < ratio.length; rr++){
			double py = minY + (maxY - minY) * ratio[rr];
			java.util.ArrayList<Double> cross = new java.util.ArrayList<Double>();
			for(int ii = 0, jj = n - 1; ii < n; jj = ii++){
				if((y[ii] > py) != (y[jj] > py)){
					cross.add(x[jj] + (py - y[jj]) * (x[ii] - x[jj]) / (y[ii] - y[jj]));
				}
			}
			java.util.Collections.sort(cross);
			double bestLength = 0.0;
			double bestX = 0.0;
			for(int kk = 0; kk + 1 < cross.size(); kk += 2){
				double length = cross.get(kk + 1) - cross.get(kk);
				if(length > bestLength){
					bestLength = length;
					bestX = (cross.get(kk) + cross.get(kk + 1)) / 2.0;
				}
			}
			if(bestLength > 0.0) return new Point3d(bestX, py, sumZ / n);
		}
		return null;
	}
}
