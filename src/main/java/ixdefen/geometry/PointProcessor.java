package ixdefen.geometry;

/**
 * 読み込んだ点の座標を１点ずつ受け取る。
 */
public interface PointProcessor {

	void processXyz(double x, double y, double z);
}
