package ixdefen.file.ply;

import ixdefen.geometry.Point3c;

/**
 * PLYVertex[] の補助処理
 */
public class PLYVertexUtil {

	/**
	 * 頂点の色 (0～255) を持つ色付きの点を作ります。読めなかった頂点は除く
	 * @param plyVertex 頂点
	 * @return 色付きの点
	 */
	public static Point3c[] createPoint3cRgb(PLYVertex[] plyVertex) {
		int count = 0;
		for (PLYVertex v : plyVertex) {
			if (v != null) count++;
		}
		Point3c[] point3c = new Point3c[count];
		int index = 0;
		for (PLYVertex v : plyVertex) {
			if (v == null) continue;
			point3c[index++] = new Point3c(v.x, v.y, v.z, Math.max(0, (int) v.getRgbR()), Math.max(0, (int) v.getRgbG()), Math.max(0, (int) v.getRgbB()));
		}
		return point3c;
	}
}
