/*
 * Wraps a LASPoint as 3D pick information whose message shows the point's own coordinates and
 * elevation.
 */
package ixdefen.file.las;

import ixdefen.util.PickInfo;

public class LASInfo extends PickInfo {
	/**
	 * コンストラクタ
	 * @param x
	 * @param y
	 * @param z
	 * @param p LASのポイント
	 */
	public LASInfo(double x,double y,double z,LASPoint p) {
		super(x, y, z, p,false);
	}
	
	@Override
	public String getMessage(double x,double y,double z) {
		// The cast needs source to be a LASPoint; the x, y, z arguments are ignored.
		LASPoint p = (LASPoint) source;
		StringBuffer mes = new StringBuffer("LASのポイント");
		mes.append("　数学X="+p.getX());
		mes.append("　数学Y="+p.getY());
		mes.append("　標高="+p.getZ());
		return mes.toString();
	}

	@Override
	public boolean is3D() {
		return true;
	}
		
}
