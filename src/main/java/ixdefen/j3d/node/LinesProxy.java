package ixdefen.j3d.node;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * 共有する線・点のジオメトリの中で、1つの図形が使う頂点の範囲。
 * 図形は自分の頂点だけを書き換え、消すときは頂点を1点に縮めて見えなくする。
 * 座標は原点を引いてジオメトリに書く。
 */
public class LinesProxy {

	private GeometryArray geometryArray;
	private final int startIndex;
	private final int vertexCount;
	private final Vector3d origin;
	/** 線分の並び (LineArray) ならば true, 折れ線の並び (LineStripArray) や点ならば false */
	private final boolean isSegments;

	/**
	 * @param geometryArray 頂点を書き換えられるジオメトリ (ALLOW_COORDINATE_WRITE)
	 * @param startIndex 最初の頂点の番号
	 * @param vertexCount 頂点の数
	 * @param origin 原点
	 * @param isSegments 線分の並び (2頂点で1線分) ならば true
	 */
	public LinesProxy(GeometryArray geometryArray, int startIndex, int vertexCount, Vector3d origin, boolean isSegments) {
		this.geometryArray = geometryArray;
		this.startIndex = startIndex;
		this.vertexCount = vertexCount;
		this.origin = (origin == null) ? new Vector3d() : new Vector3d(origin);
		this.isSegments = isSegments;
	}

	/** 最初の頂点の番号 */
	public int getStartIndex() {
		return startIndex;
	}

	/** 頂点の数 */
	public int getVertexCount() {
		return vertexCount;
	}

	/**
	 * 1点の図形の座標を設定する。全ての頂点をその点にする。
	 * @param upShift 高さに加える値
	 */
	public synchronized void setCoordinate(double x, double y, double z, double upShift) {
		if (geometryArray == null) {
			return;
		}
		Point3d point = new Point3d(x - origin.x, y - origin.y, z + upShift - origin.z);
		for (int ii = 0; ii < vertexCount; ii++) {
			geometryArray.setCoordinate(startIndex + ii, point);
		}
	}

	/**
	 * 折れ線の図形の座標を設定する。線分の並びならば隣り合う2点ずつの線分にする。
	 * 頂点が足りなければ残りは最後の点にする。
	 * @param upShift 高さに加える値
	 */
	public synchronized void setCoordinates(int size, double[] x, double[] y, double[] z, double upShift) {
		if (geometryArray == null || size <= 0) {
			return;
		}
		int index = 0;
		if (isSegments) {
			for (int ii = 0; ii + 1 < size && index + 1 < vertexCount; ii++) {
				set(index++, x[ii], y[ii], z[ii], upShift);
				set(index++, x[ii + 1], y[ii + 1], z[ii + 1], upShift);
			}
		} else {
			for (int ii = 0; ii < size && index < vertexCount; ii++) {
				set(index++, x[ii], y[ii], z[ii], upShift);
			}
		}
		int last = size - 1;
		while (index < vertexCount) {
			set(index++, x[last], y[last], z[last], upShift);
		}
	}

	private void set(int index, double x, double y, double z, double upShift) {
		geometryArray.setCoordinate(startIndex + index, new Point3d(x - origin.x, y - origin.y, z + upShift - origin.z));
	}

	/**
	 * 図形を見えなくする。全ての頂点を最初の頂点に縮める。
	 */
	public synchronized void setDrawOff() {
		if (geometryArray == null || vertexCount <= 0) {
			return;
		}
		Point3d first = new Point3d();
		geometryArray.getCoordinate(startIndex, first);
		for (int ii = 1; ii < vertexCount; ii++) {
			geometryArray.setCoordinate(startIndex + ii, first);
		}
	}

	/**
	 * 図形を消す。見えなくしてジオメトリを放す。
	 */
	public synchronized void delete() {
		setDrawOff();
		geometryArray = null;
	}
}
