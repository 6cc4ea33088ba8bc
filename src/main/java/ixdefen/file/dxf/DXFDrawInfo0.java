package ixdefen.file.dxf;

import java.util.HashMap;

/**
 * DXFを画像に描くときの設定。レイヤごとの設定 (DXFDrawInfo1) を持つ。
 */
public class DXFDrawInfo0 {
	/** 色番号7（白）を黒で描くとき true。白い背景に描くため */
	private boolean colorSevenToBlack = false;
	/** レイヤ名ごとの設定 */
	private final HashMap<String, DXFDrawInfo1> layerMap = new HashMap<String, DXFDrawInfo1>();

	public boolean isColorSevenToBlack() {
		return colorSevenToBlack;
	}

	public void setColorSevenToBlack(boolean colorSevenToBlack_) {
		colorSevenToBlack = colorSevenToBlack_;
	}

	/**
	 * レイヤの設定を加える
	 * @param layerName レイヤ名
	 */
	public void addDxfDrawInfo1(String layerName, DXFDrawInfo1 info1) {
		layerMap.put(layerName, info1);
	}

	/**
	 * レイヤの設定
	 * @return 無いときは null
	 */
	DXFDrawInfo1 getDxfDrawInfo1(String layerName) {
		return layerMap.get(layerName);
	}
}
