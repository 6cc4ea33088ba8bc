package ixdefen.file.nif;

/**
 * NIFのレイヤの指定（変換表CSVの1行）。レイヤコード、キーコード、ラインタイプ。
 * 3つをまとめた分類コードは レイヤコード×10^13 ＋ キーコード×10^3 ＋ ラインタイプ。
 */
public class NIFLayer {
	/** 分類コードでのレイヤコードの位 */
	private static final long UNIT_LAYER = 10000000000000L;
	/** 分類コードでのキーコードの位 */
	private static final long UNIT_KEY = 1000L;

	/** レイヤコード 0～999 */
	private final int layerCode;
	/** キーコード 0～Integer.MAX_VALUE */
	private final int keyCode;
	/** ラインタイプ 0～999 */
	private final int lineType;

	public NIFLayer(int layerCode, int keyCode, int lineType) {
		this.layerCode = layerCode;
		this.keyCode = keyCode;
		this.lineType = lineType;
	}

	public int getLayerCode() {
		return layerCode;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getLineType() {
		return lineType;
	}

	/** 3つをまとめた分類コード */
	public long getCode() {
		return layerCode * UNIT_LAYER + keyCode * UNIT_KEY + lineType;
	}
}
