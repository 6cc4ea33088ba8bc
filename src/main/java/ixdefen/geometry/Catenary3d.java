package ixdefen.geometry;

//=======================================================================
//
//
//     懸垂曲線（カテナリー）　始点と終点を通る鉛直面の中の z = a・cosh((s − h)/a) + k
//     （s は始点からの水平距離）
//
//
//=======================================================================

public class Catenary3d {

	private final double initX, initY, termX, termY;
	/** カテナリー係数 a */
	private final double parameterA;
	/** 最下点の水平距離 h */
	private final double parameterH;
	/** 高さのずれ k */
	private final double parameterK;
	/** 近似ポリラインの水平の間隔 */
	private final double samplingPitch;

	Catenary3d(double initX, double initY, double termX, double termY,
			double parameterA, double parameterH, double parameterK, double samplingPitch) {
		this.initX = initX;
		this.initY = initY;
		this.termX = termX;
		this.termY = termY;
		this.parameterA = parameterA;
		this.parameterH = parameterH;
		this.parameterK = parameterK;
		this.samplingPitch = samplingPitch;
	}

	/** カテナリー係数 a */
	public double getParameterA() {
		return parameterA;
	}

	/** 始点からの水平距離 s の高さ */
	double getElevation(double s) {
		return parameterA * Math.cosh((s - parameterH) / parameterA) + parameterK;
	}

	/**
	 * 始点から終点まで、水平に samplingPitch ごとの点（終点を含む）を結んだ近似のポリライン。
	 * 間隔が正でなければ null。
	 */
	public Polyline3d createPolyline3dApprox() {
		if (samplingPitch <= 0.0) return null;
		double length = Math.hypot(termX - initX, termY - initY);
		int count = (int) Math.ceil(length / samplingPitch);
		Polyline3d polyline3d = new Polyline3d(count + 1);
		for (int ii = 0; ii <= count; ii++) {
			double s = Math.min(length, samplingPitch * ii);
			double t = (length == 0.0) ? 0.0 : s / length;
			polyline3d.add(initX + (termX - initX) * t, initY + (termY - initY) * t, getElevation(s));
		}
		return polyline3d;
	}
}
