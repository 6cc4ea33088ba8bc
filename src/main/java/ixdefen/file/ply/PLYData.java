package ixdefen.file.ply;

import ixdefen.geometry.Rect3d;

/**
 * 読み込んだPLYファイルのヘッダと頂点
 */
public class PLYData {

	private final PLYHeader plyHeader;
	private final PLYVertex[] plyVertex;
	/** 反射強度の最小 (無いときは-1) */
	private float intensityMin = -1;
	/** 反射強度の最大 (無いときは-1) */
	private float intensityMax = -1;

	/**
	 * @param plyHeader ヘッダ
	 * @param plyVertex 頂点
	 */
	PLYData(PLYHeader plyHeader, PLYVertex[] plyVertex) {
		this.plyHeader = plyHeader;
		this.plyVertex = plyVertex;
	}

	/**
	 * 反射強度の範囲を設定します
	 * @param intensityMin 最小
	 * @param intensityMax 最大
	 */
	void setIntensity(float intensityMin, float intensityMax) {
		this.intensityMin = intensityMin;
		this.intensityMax = intensityMax;
	}

	/**
	 * @return 頂点
	 */
	public PLYVertex[] getVertexArray() {
		return plyVertex;
	}

	/**
	 * @return 頂点の範囲 (読めなかった頂点は除く)
	 */
	public Rect3d getRect3dVertex() {
		Rect3d rect3d = new Rect3d();
		for (PLYVertex v : plyVertex) {
			if (v != null) rect3d.expand(v);
		}
		return rect3d;
	}
}
