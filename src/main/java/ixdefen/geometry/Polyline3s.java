package ixdefen.geometry;

//=======================================================================
//
//
//     元データ（source）付きの３次元ポリライン
//
//
//=======================================================================

public class Polyline3s
extends Polyline3d {

	/** 元データ（レコード、ID、分類コードなど） */
	private final Object source;

	/** ポリラインの点を写す */
	public Polyline3s(Polyline3d polyline3d, Object source) {
		super(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints);
		this.source = source;
	}

	/** 配列の先頭 count 点を写す */
	public Polyline3s(int count, double[] x, double[] y, double[] z, Object source) {
		super(count, x, y, z);
		this.source = source;
	}

	/** 元データ */
	public Object getSource() {
		return source;
	}
}
