package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * INSERT（ブロックの挿入）。ブロックの形は DXFData が BLOCKS セクションのまま持つ。
 */
public class DXFInsert extends DXFTuple {
	/** 2D表示の挿入点の半径 画素 */
	private static final int RADIUS_2D = 2;
	/** ブロック名 */
	private String blockName;
	private double scaleX;
	private double scaleY;
	private double scaleZ;
	/** 回転角 度 */
	private double angleDegree;

	public DXFInsert(String blockName_, double x_, double y_, double z_,
	                 double scaleX_, double scaleY_, double scaleZ_, double angleDegree_,
	                 int colorNumber_, DXFLayer dxfLayer_) {
		super(x_, y_, z_, colorNumber_, dxfLayer_);
		blockName = blockName_;
		scaleX = scaleX_;
		scaleY = scaleY_;
		scaleZ = scaleZ_;
		angleDegree = angleDegree_;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFInsert insert = (DXFInsert) src;
		blockName = insert.blockName;
		scaleX = insert.scaleX;
		scaleY = insert.scaleY;
		scaleZ = insert.scaleZ;
		angleDegree = insert.angleDegree;
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writeInsert(blockName, x, y, z, scaleX, scaleY, scaleZ, angleDegree,
		    layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		DrawUtil.drawPoint(x, y, (int) upShift, RADIUS_2D, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}
}
