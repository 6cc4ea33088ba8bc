/*
 * Converts collections and nested arrays of Polyline3s into flat typed arrays, and applies bulk
 * operations to such arrays. The two systemArraycopy overloads and toSingleArray return null
 * rather than an empty array when nothing is collected, so callers must check for null.
 * toSingleArray hands its merged list to systemArraycopy. createCheckSegmentTile and setZ consume
 * arrays in that same form.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.util.ErrorLog;

public class Polyline3sUtil {
	/**
	 * System.arraycopy into a Polyline3s[] throws ArrayStoreException if any element is another
	 * type, so the list must hold only Polyline3s or nulls.
	 */
	public static Polyline3s[] systemArraycopy(ArrayList arrayList) {
		if (arrayList == null) return null;
		if (arrayList.isEmpty()) return null;
		Object[] object = arrayList.toArray();
		Polyline3s[] polyline3s = new Polyline3s[object.length]; 
		System.arraycopy(object, 0, polyline3s, 0, object.length);
		return polyline3s;
	}
	/**
	 * Element order follows the HashSet's iteration order, so it is unspecified.
	 */
	public static Polyline3s[] systemArraycopy(HashSet hashSet) {
		if (hashSet == null) return null;
		if (hashSet.isEmpty()) return null;
		Object[] object = hashSet.toArray();
		Polyline3s[] polyline3s = new Polyline3s[object.length]; 
		System.arraycopy(object, 0, polyline3s, 0, object.length);
		return polyline3s;
	}
	public static Polyline3s[] toSingleArray(Polyline3s[][] multiArray) {
		if (multiArray == null || multiArray.length == 0) {
			ErrorLog.println("Polyline3sUtil::creatoSingleArraytePoint3sFromPolyline3s polyline3s is null");
			return null;
		}
		// The large capacity only pre-sizes the buffer; the list still grows past it if needed.
		ArrayList arrayList = new ArrayList(1000000);
		for (int idx0 = 0; idx0 < multiArray.length; idx0++) {
			// Null rows are skipped, but null entries inside a row are copied through as nulls.
			if (multiArray[idx0] == null) continue;
			for (int idx1 = 0; idx1 < multiArray[idx0].length; idx1++) {
				arrayList.add(multiArray[idx0][idx1]);
			}
		}
		// This is reached when every row is null or zero-length.
		if (arrayList.isEmpty()) {
			ErrorLog.println("Polyline3sUtil::toSingleArray arrayList is empty");
			return null;
		}
		return systemArraycopy(arrayList);
	}
	public static CheckSegmentTile createCheckSegmentTile(Polyline3s[] polyline3s) {
		if (polyline3s == null || polyline3s.length == 0) {
			ErrorLog.println("Polyline3sUtil::createCheckSegmentTile polyline3s is null");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		// The tile bounds come from all polylines before any are added.
		rect2d.expand(polyline3s);
		// The capacity is the sum of size() over every polyline, for example sizes 3 and 5 give 8.
		// It is used to pre-size the tile.
		int capacity = 0;
		for (int idx = 0; idx < polyline3s.length; idx++) {
			capacity += polyline3s[idx].size();
		}
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, capacity);
		for (int idx = 0; idx < polyline3s.length; idx++) {
			// Each polyline is passed as both arguments.
			checkSegmentTile.addPolyline(polyline3s[idx], polyline3s[idx]);
		}
		return checkSegmentTile;
	}
	public static void setZ(Polyline3s[] polyline3s, double level) {
		if (polyline3s == null) return;
		for (int idx = 0; idx < polyline3s.length; idx++) {
			polyline3s[idx].setZ(level);
		}
	}
}
