package ixdefen.geometry;

/**
 * 三角形を１つずつ受け取る。
 */
public interface TriPointProcessable {

	void addTriPoint(TriPoint triPoint);
}
