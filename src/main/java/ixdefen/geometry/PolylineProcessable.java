package ixdefen.geometry;

/**
 * 読み込んだポリラインを１本ずつ受け取る。
 */
public interface PolylineProcessable {

	/**
	 * @param polyline3d ポリライン
	 * @param source ポリラインの元データ（要素、属性など）
	 */
	void addPolyline(Polyline3d polyline3d, Object source);
}
