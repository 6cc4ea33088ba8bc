package ixdefen.geometry;

import java.util.ArrayList;

public class Segment3iUtil {

	/**
	 * 始点・終点がそれぞれ tolerance 以内（各座標の差）で、向きも同じ線分を探す。なければ null。
	 */
	public static Segment3i getSegment3i(ArrayList<Segment3i> list,
			double initX, double initY, double initZ, double termX, double termY, double termZ, double tolerance) {
		for (Segment3i segment3i : list) {
			if (Math.abs(segment3i.initX - initX) > tolerance) continue;
			if (Math.abs(segment3i.initY - initY) > tolerance) continue;
			if (Math.abs(segment3i.initZ - initZ) > tolerance) continue;
			if (Math.abs(segment3i.termX - termX) > tolerance) continue;
			if (Math.abs(segment3i.termY - termY) > tolerance) continue;
			if (Math.abs(segment3i.termZ - termZ) > tolerance) continue;
			return segment3i;
		}
		return null;
	}

	/** 空なら null */
	public static Segment3i[] systemArraycopy(ArrayList<Segment3i> list) {
		if (list.isEmpty()) return null;
		return list.toArray(new Segment3i[list.size()]);
	}
}
