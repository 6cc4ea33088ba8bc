package ixdefen.tin;

import ixdefen.geometry.TriPoint;

/**
 * TIN作成(TINCreator)の三角形。道路中心線のリンクが属する三角形を表す。
 */
public class TriPoly{
	private final TriPoint triPoint;

	public TriPoly(TriPoint triPoint){
		this.triPoint = triPoint;
	}

	/** 三角形の頂点 */
	public TriPoint getTriPoint(){ return triPoint; }
}
