package ixdefen.file.txt;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * テキストファイル(.txt)の点の範囲と点数。
 * 読み込んだ点を {@link #addPoint(Point3d, Object)} で受け取って範囲を広げる。
 */
public class TXTFileRectInfo implements PointProcessable {

	private final File file;
	private final Rect3d rect3d = new Rect3d();
	private int count = 0;

	public TXTFileRectInfo(File file) {
		this.file = file;
	}

	@Override
	public void addPoint(Point3d point3d, Object source) {
		rect3d.expand(point3d);
		count++;
	}

	public File getFile() {
		return file;
	}

	/** 点数 */
	public int getCount() {
		return count;
	}

	/** 点の範囲（XYZ） */
	public Rect3d getRect3d() {
		return rect3d;
	}

	/** 点の範囲（XY） */
	public Rect2d getRect2d() {
		return new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
	}
}
