package ixdefen.tin;

import javax.vecmath.Point3d;

import ixdefen.route.RouteSideNet;

/**
 * TIN作成(TINCreator)のオプション。
 * オプションはビットで指定する。
 * <ul>
 * <li>1 : 線分を三角形の辺にする</li>
 * <li>8 : 垂直な面がある(同じXYで標高の異なる線分の間に垂直な三角形を作る)</li>
 * <li>64 : 単独点を参照する</li>
 * <li>128 : 画地を参照する</li>
 * </ul>
 */
public class TINCreateInfo{
	/** 線分を三角形の辺にする */
	public static final int OPTION_USE_SEGMENT = 1;
	/** 垂直な面がある */
	public static final int OPTION_VERTICAL = 8;

	/** 点を並べ替える区画の一辺の最小分割数 */
	private final int divCount;
	private int option;
	/** この点を含む、線分で囲まれた範囲の三角形だけを作る(nullなら全体) */
	private Point3d seedPoint = null;
	/** 道路縁ネット(道路中心線作成用) */
	private RouteSideNet routeSideNet = null;
	/** 主曲線間隔(0以下は使わない)。等高線上の平らな三角形を避ける */
	private double contourStep = 0.0;

	/**
	 * @param divCount 点を並べ替える区画の一辺の最小分割数
	 */
	public TINCreateInfo(int divCount){
		this.divCount = Math.max(divCount, 1);
	}

	public int getDivCount(){ return divCount; }

	public void setOption(int bit, boolean flag){
		if(flag) option |= bit;
		else option &= ~bit;
	}

	/** 指定ビットのいずれかが立っているか */
	public boolean getOption(int bit){
		return (option & bit) != 0;
	}

	public void setSeedPoint(Point3d point3d){ seedPoint = point3d; }
	public Point3d getSeedPoint(){ return seedPoint; }

	public void setRouteSideNet(RouteSideNet sideNet){ routeSideNet = sideNet; }
	public RouteSideNet getRouteSideNet(){ return routeSideNet; }

	public void setContourStep(double step){ contourStep = step; }
	public double getContourStep(){ return contourStep; }
}
