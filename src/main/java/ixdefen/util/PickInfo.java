package ixdefen.util;

import javax.vecmath.Point3d;

/**
 * 画面でクリックした（ピックした）データの情報。クリックした位置とデータを持ち、
 * データの種類ごとの派生クラスが表示するメッセージを作る。
 */
public abstract class PickInfo {

	/** クリックした位置 */
	protected final double x;
	protected final double y;
	protected final double z;
	/** クリックしたデータ */
	protected final Object source;
	/** データを編集できるか */
	protected final boolean isEditable;

	/**
	 * コンストラクタ
	 * @param x クリックした位置X
	 * @param y クリックした位置Y
	 * @param z クリックした位置Z
	 * @param source クリックしたデータ
	 * @param isEditable データを編集できる場合true
	 */
	public PickInfo(double x, double y, double z, Object source, boolean isEditable) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.source = source;
		this.isEditable = isEditable;
	}

	/**
	 * ステータスバーなどに表示するメッセージ。
	 * @param x クリックした位置X
	 * @param y クリックした位置Y
	 * @param z クリックした位置Z
	 * @return メッセージ
	 */
	public abstract String getMessage(double x, double y, double z);

	/**
	 * データが三次元か。
	 * @return 三次元の場合true
	 */
	public abstract boolean is3D();

	/** クリックしたデータ */
	public Object getSource() {
		return source;
	}

	/** クリックした位置 */
	public Point3d getPoint() {
		return new Point3d(x, y, z);
	}

	/** データを編集できるか */
	public boolean isEditable() {
		return isEditable;
	}
}
