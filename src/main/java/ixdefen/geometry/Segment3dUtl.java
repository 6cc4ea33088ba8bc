package ixdefen.geometry;

import java.util.ArrayList;

public class Segment3dUtl {

	/** 空なら null */
	public static Segment3d[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Segment3d[] segment3d = new Segment3d[object.length];
		System.arraycopy(object, 0, segment3d, 0, object.length);
		return segment3d;
	}

	/** 始点・終点の座標を写した Segment3d の配列。null なら null */
	public static Segment3d[] createSegment3d(Segment3p[] segment3p) {
		if (segment3p == null) return null;
		Segment3d[] segment3d = new Segment3d[segment3p.length];
		for (int ii = 0; ii < segment3p.length; ii++) {
			segment3d[ii] = new Segment3d(segment3p[ii].getInit().x, segment3p[ii].getInit().y, segment3p[ii].getInit().z,
					segment3p[ii].getTerm().x, segment3p[ii].getTerm().y, segment3p[ii].getTerm().z);
		}
		return segment3d;
	}

	/**
	 * 線分のうち高さ zLower 以上の部分（新しい線分、向きは同じ）。すべて下なら null。
	 */
	public static Segment3d clipLower(Segment3d segment3d, double zLower) {
		return clip(segment3d, zLower, true);
	}

	/**
	 * 線分のうち高さ zUpper 以下の部分（新しい線分、向きは同じ）。すべて上なら null。
	 */
	public static Segment3d clipUpper(Segment3d segment3d, double zUpper) {
		return clip(segment3d, zUpper, false);
	}

	private static Segment3d clip(Segment3d segment3d, double level, boolean keepAbove) {
		boolean initIn = keepAbove ? segment3d.initZ >= level : segment3d.initZ <= level;
		boolean termIn = keepAbove ? segment3d.termZ >= level : segment3d.termZ <= level;
		if (!initIn && !termIn) return null;
		Segment3d result = new Segment3d(segment3d.initX, segment3d.initY, segment3d.initZ,
				segment3d.termX, segment3d.termY, segment3d.termZ);
		if (initIn && termIn) return result;
		double tt = (level - segment3d.initZ) / (segment3d.termZ - segment3d.initZ);
		double x = segment3d.initX + (segment3d.termX - segment3d.initX) * tt;
		double y = segment3d.initY + (segment3d.termY - segment3d.initY) * tt;
		if (initIn) {
			result.termX = x;
			result.termY = y;
			result.termZ = level;
		} else {
			result.initX = x;
			result.initY = y;
			result.initZ = level;
		}
		return result;
	}
}
