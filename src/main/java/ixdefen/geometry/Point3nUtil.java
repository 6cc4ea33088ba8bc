package ixdefen.geometry;

import java.util.ArrayList;

public class Point3nUtil {

	/** 空なら null */
	public static Point3n[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Point3n[] point3n = new Point3n[object.length];
		System.arraycopy(object, 0, point3n, 0, object.length);
		return point3n;
	}
}
