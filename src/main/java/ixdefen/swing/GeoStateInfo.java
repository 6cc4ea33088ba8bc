package ixdefen.swing;

import javax.vecmath.Vector3d;

/**
 * 編集したときの状態。地図の座標のオフセットを持つ。
 */
public class GeoStateInfo {

	/** 地図のオフセット */
	private final Vector3d offsetVector;

	/**
	 * @param offsetVector 地図のオフセット. null ならば (0,0,0)
	 */
	public GeoStateInfo(Vector3d offsetVector) {
		this.offsetVector = (offsetVector == null) ? new Vector3d() : new Vector3d(offsetVector);
	}

	/**
	 * 地図のオフセットを返す。
	 * @return オフセット
	 */
	public Vector3d getOffsetVector() {
		return new Vector3d(offsetVector);
	}
}
