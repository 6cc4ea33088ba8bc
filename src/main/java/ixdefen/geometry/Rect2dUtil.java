/*
 * Rectangle helpers: a typed array copy of a list, grid offsets for dividing an area into
 * nDivide×nDivide sub-cells, and the cell of a regular grid that holds a given point.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;

public class Rect2dUtil {
	public static Rect2d[] systemArraycopy(ArrayList arrayList) {
		// An empty list gives null, not an empty array.
		if (arrayList.isEmpty()) return null;
		Object[] object = arrayList.toArray();
		Rect2d[] rect2d = new Rect2d[object.length]; 
		System.arraycopy(object, 0, rect2d, 0, object.length);
		return rect2d;
	}
	public static double[][] calculateShiftValue(double greatWidth, double greatHeight, int nDivide) {
		if (nDivide < 1) {
			ErrorLog.println(new StringBuilder("Rect2dUtil::calculateShiftValue numberOfShift = ").append(nDivide).toString());
			return null;
		}
		int nShift = nDivide*nDivide;
		double[][] shiftValue = new double[nShift][];
		// For example, nDivide=2 with width 10 and height 6 gives offsets (0,0), (0,3), (5,0) and
		// (5,3), with height varying fastest.
		for (int idx = 0; idx < nShift; idx++) shiftValue[idx] = new double[2];
		double unitWidth  = greatWidth /(double)nDivide;
		double unitHeight = greatHeight/(double)nDivide;
		int idxShift = 0;
		for (int idxWidth = 0; idxWidth < nDivide; idxWidth++) {
			for (int idxHeight = 0; idxHeight < nDivide; idxHeight++) {
				shiftValue[idxShift][0] = unitWidth *idxWidth;
				shiftValue[idxShift][1] = unitHeight*idxHeight;
				idxShift++;
			}
		}
		return shiftValue;
	}
	public static Rect2d createRect2dSurround(double originX, double originY, double pitchX, double pitchY, double x0, double y0) {
		double offsetX0 = x0 - originX;
		double offsetY0 = y0 - originY;
		int idxX = (int)(offsetX0/pitchX);
		int idxY = (int)(offsetY0/pitchY);
		// The cast truncates toward zero, so a negative offset is stepped down to floor it. With
		// origin 0, pitch 10 and x0=-3, idx goes from 0 to -1, giving the cell [-10,0].
		if (offsetX0 < 0d) idxX--;
		if (offsetY0 < 0d) idxY--;
		double minX = originX + idxX*pitchX;
		double minY = originY + idxY*pitchY;
		return new Rect2d(minX, minY, minX + pitchX, minY + pitchY);
	}
}
