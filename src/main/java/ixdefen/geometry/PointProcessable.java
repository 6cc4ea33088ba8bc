package ixdefen.geometry;

import javax.vecmath.Point3d;

/**
 * 読み込んだ点を１つずつ受け取る。
 */
public interface PointProcessable {

	/**
	 * @param point3d 点
	 * @param source 点の元データ（要素、レコードなど）
	 */
	void addPoint(Point3d point3d, Object source);
}
