package ixdefen.file.dxf;

/**
 * DXFを画像に描くときのレイヤごとの設定。
 */
public class DXFDrawInfo1 {
	/** 線の太さ 画素 (0以下なら変えない) */
	private float widthBasicStroke = 0.0f;

	public float getWidthBasicStroke() {
		return widthBasicStroke;
	}

	public void setWidthBasicStroke(float widthBasicStroke_) {
		widthBasicStroke = widthBasicStroke_;
	}
}
