package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * TEXT（1行の文字列）。位置は文字列の左下。
 */
public class DXFText extends DXFTuple {
	/** 文字列 */
	private String string;
	/** 文字スタイル名 */
	private String styleName;
	/** 文字の幅 */
	private double width;
	/** 文字の高さ */
	private double height;
	/** 回転角 度 (反時計回り) */
	private double angleDegree;
	/** 縦書きのとき true */
	private boolean vertical;

	public DXFText(String string_, String styleName_,
	               double x_, double y_, double z_,
	               double width_, double height_, double angleDegree_,
	               boolean vertical_, int colorNumber_) {
		this(string_, styleName_, x_, y_, z_, width_, height_, angleDegree_, vertical_, colorNumber_, null);
	}

	DXFText(String string_, String styleName_,
	        double x_, double y_, double z_,
	        double width_, double height_, double angleDegree_,
	        boolean vertical_, int colorNumber_, DXFLayer dxfLayer_) {
		super(x_, y_, z_, colorNumber_, dxfLayer_);
		string = (string_ == null) ? "" : string_;
		styleName = (styleName_ == null || styleName_.length() == 0) ? "STANDARD" : styleName_;
		width = width_;
		height = height_;
		angleDegree = angleDegree_;
		vertical = vertical_;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFText text = (DXFText) src;
		string = text.string;
		styleName = text.styleName;
		width = text.width;
		height = text.height;
		angleDegree = text.angleDegree;
		vertical = text.vertical;
	}

	public String getString() {
		return string;
	}

	public String getStyleName() {
		return styleName;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getAngleDegree() {
		return angleDegree;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writeText(string, styleName, x, y, z, width, height, angleDegree,
		    layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		DrawUtil.drawString(string, x, y, (int) upShift, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}
}
