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
 * ARC。始まりの角度から終わりの角度まで反時計回りの円弧。
 */
public class DXFArc extends DXFTuple {
	/** 半径 */
	private double radius;
	/** 始まりの角度 度 */
	private double startAngleDegree;
	/** 終わりの角度 度 */
	private double endAngleDegree;

	public DXFArc(double x_, double y_, double z_, double radius_,
	              double startAngleDegree_, double endAngleDegree_,
	              int colorNumber_, DXFLayer dxfLayer_) {
		super(x_, y_, z_, colorNumber_, dxfLayer_);
		radius = radius_;
		startAngleDegree = startAngleDegree_;
		endAngleDegree = endAngleDegree_;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFArc arc = (DXFArc) src;
		radius = arc.radius;
		startAngleDegree = arc.startAngleDegree;
		endAngleDegree = arc.endAngleDegree;
	}

	/** 反時計回りに測った開き 度 (0より大きく360以下) */
	private double getSweepDegree() {
		double sweep = endAngleDegree - startAngleDegree;
		while (sweep <= 0.0) {
			sweep += 360.0;
		}
		while (sweep > 360.0) {
			sweep -= 360.0;
		}
		return sweep;
	}

	/**
	 * 円弧を近似する折れ線。円と同じ細かさ（一周72辺）で、少なくとも1辺。
	 */
	public Polyline3d getApproxPolyline() {
		double sweep = getSweepDegree();
		int division = Math.max(1, (int) Math.ceil(DXFCircle.APPROX_DIVISION * sweep / 360.0));
		Polyline3d polyline = new Polyline3d(division + 1);
		for (int ii = 0; ii <= division; ii++) {
			double angle = Math.toRadians(startAngleDegree + sweep * ii / division);
			polyline.add(x + radius * Math.cos(angle), y + radius * Math.sin(angle), z);
		}
		return polyline;
	}

	public Rect2d getRect2d() {
		Rect2d rect = new Rect2d();
		rect.expand(getApproxPolyline());
		return rect;
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writeArc(x, y, z, radius, startAngleDegree, endAngleDegree,
		    layerName_, colorNumber, decimals_, wr_);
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
