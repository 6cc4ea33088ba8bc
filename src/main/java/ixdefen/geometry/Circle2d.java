package ixdefen.geometry;

//=======================================================================
//
//
//     ２次元の円
//
//
//=======================================================================

public class Circle2d {

	/** 円周を表すポリラインの分割数 */
	private static final int DIVISION = 72;

	/** 中心Ｘ */
	private final double centerX;
	/** 中心Ｙ */
	private final double centerY;
	/** 半径 */
	private final double radius;

	public Circle2d(double centerX, double centerY, double radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	/** 円の中または円周上か */
	boolean isInsideOn(double x, double y) {
		double dx = x - centerX;
		double dy = y - centerY;
		return dx * dx + dy * dy <= radius * radius;
	}

	/**
	 * 円周を 72 分割した閉じたポリライン（東の点から左回り、７３点）。
	 * @param z すべての点のＺ
	 */
	public Polyline3d createPolyline3d(double z) {
		Polyline3d polyline3d = new Polyline3d(DIVISION + 1);
		for (int ii = 0; ii < DIVISION; ii++) {
			double angle = 2.0 * Math.PI * ii / DIVISION;
			polyline3d.add(centerX + radius * Math.cos(angle), centerY + radius * Math.sin(angle), z);
		}
		polyline3d.add(centerX + radius, centerY, z);
		return polyline3d;
	}
}
