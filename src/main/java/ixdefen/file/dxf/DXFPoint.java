package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * POINT
 */
public class DXFPoint extends DXFTuple {
	/** 2D表示の点の半径 画素 */
	private static final int RADIUS_2D = 1;

	public DXFPoint(double x_, double y_, double z_, int colorNumber_, DXFLayer dxfLayer_) {
		super(x_, y_, z_, colorNumber_, dxfLayer_);
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writePoint(x, y, z, layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		DrawUtil.drawPoint(x, y, (int) upShift, RADIUS_2D, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}
}
