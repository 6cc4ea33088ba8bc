package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * CIRCLE。厚さがあれば円柱（中心の Z から上へ厚さの分）。
 */
public class DXFCircle extends DXFTuple {
	/** 円を近似する折れ線の辺の数 */
	static final int APPROX_DIVISION = 72;
	/** 半径 */
	private double radius;
	/** 厚さ (押し出しの高さ) */
	private double thickness;

	public DXFCircle(double x_, double y_, double z_, double radius_, double thickness_,
	                 int colorNumber_, DXFLayer dxfLayer_) {
		super(x_, y_, z_, colorNumber_, dxfLayer_);
		radius = radius_;
		thickness = thickness_;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFCircle circle = (DXFCircle) src;
		radius = circle.radius;
		thickness = circle.thickness;
	}

	public double getRadius() {
		return radius;
	}

	public double getThickness() {
		return thickness;
	}

	/**
	 * 円を近似する閉じた折れ線（始点を終点にも置く）
	 */
	public Polyline3d getApproxPolyline() {
		Polyline3d polyline = new Polyline3d(APPROX_DIVISION + 1);
		for (int ii = 0; ii <= APPROX_DIVISION; ii++) {
			// 終点は始点と同じ座標にする
			int index = (ii == APPROX_DIVISION) ? 0 : ii;
			double angle = 2.0 * Math.PI * index / APPROX_DIVISION;
			polyline.add(x + radius * Math.cos(angle), y + radius * Math.sin(angle), z);
		}
		return polyline;
	}

	public Rect2d getRect2d() {
		return new Rect2d(x - radius, y - radius, x + radius, y + radius);
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writeCircle(x, y, z, radius, thickness, layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		Polyline3d polyline = getApproxPolyline();
		DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(), upShift, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}
}
