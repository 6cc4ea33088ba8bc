package ixdefen.util;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;

/**
 * チェックの一項目（番号、メッセージ、対象のデータ、位置、形、判定OK）。
 */
public class CheckSet {

	/** 番号 */
	private final int number;
	/** メッセージ */
	private final String message;
	/** 対象のデータ（DMの要素、ポリラインなど。無ければnull） */
	private final Object source;
	/** 位置（無ければnull） */
	private final Point3d point3d;
	/** 形（無ければnull） */
	private final Polyline3d polyline3d;
	/** 判定がOKか */
	private boolean isOK = false;

	/**
	 * コンストラクタ
	 * @param number 番号
	 * @param message メッセージ
	 * @param source 対象のデータ
	 * @param point3d 位置
	 * @param polyline3d 形
	 */
	CheckSet(int number, String message, Object source, Point3d point3d, Polyline3d polyline3d) {
		this.number = number;
		this.message = message;
		this.source = source;
		this.point3d = point3d;
		this.polyline3d = polyline3d;
	}

	/**
	 * 判定をOKにする（またはOKを外す）。
	 * @param isOK OKの場合true
	 */
	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

	/** 判定がOKか */
	public boolean isOK() {
		return isOK;
	}

	/** 番号 */
	public int getNumber() {
		return number;
	}

	/** メッセージ */
	public String getMessage() {
		return message;
	}

	/** 対象のデータ */
	public Object getSource() {
		return source;
	}

	/** 位置 */
	public Point3d getPoint3d() {
		return point3d;
	}

	/** 形 */
	public Polyline3d getPolyline3d() {
		return polyline3d;
	}
}
