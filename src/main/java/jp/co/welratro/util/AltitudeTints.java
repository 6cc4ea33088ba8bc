/*
 * Maps elevations to colors from a table built once in the constructor, splitting the range from
 * the minimum to the maximum elevation into equal steps, one step per table color. getColor
 * returns the color for a single elevation. processPoint3d sorts points by their z value into
 * slots that line up with the array from processColor, which has an out-of-range entry at each end
 * around the table colors.
 */
package jp.co.welratro.util;

import java.awt.Color;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;

public class AltitudeTints
{
	private final static int COLOR_DEGREE_BLUE  = 225;
	private final static int COLOR_DEGREE_RED   = 0;
	private final static int COLOR_DEGREE_RED_MINUS_1 = 359;
	
	private Color COLOR_UPPER = Color.LIGHT_GRAY;	
	private Color COLOR_UNDER = Color.LIGHT_GRAY;
	
	private final static int OUT_COUNT_2 = 2;
	
	private double elevationMin;
	private double elevationMax;
	private double elevationPitch;

	private Color[] colorPrivate;
	
	/** 標高を少ない順に色のテーブルを作る
	 * @param elevation0min 最小標高
	 * @param elevation0max 最大標高
	 * @param cyclecount0 繰返し数
	 */
	public AltitudeTints(double elevation0min, double elevation0max, int cyclecount0)
	{
		elevationMin = elevation0min;
		elevationMax = elevation0max;
		if (elevation0min <= -999) {
			Chk.wrt("AltitudeTints::AltitudeTints elevationMin=" + elevation0min);
		}
		
		ArrayList<Color> colorList = new ArrayList<Color>(360);
		int ii;
		// The first pass steps the ColorUtil.hsv2rgbInt argument from 225 down to 0, giving 226
		// colors. Each extra cycle adds 359 down to 226 and then 225 down to 0, which is 360 more
		// colors, so a cyclecount0 of 2 gives 586 colors. A cyclecount0 of 0 or 1 gives only the
		// first pass.
		for (ii=COLOR_DEGREE_BLUE; ii>=COLOR_DEGREE_RED; ii--) {
			int irgb = ColorUtil.hsv2rgbInt(ii);
			Color color0 = new Color(irgb);
			colorList.add(color0);		
		}
		if (cyclecount0 > 1) {
			int jj;
			for (jj=1; jj<cyclecount0; jj++) {
				for (ii=COLOR_DEGREE_RED_MINUS_1; ii>COLOR_DEGREE_BLUE; ii--) {
					int irgb = ColorUtil.hsv2rgbInt(ii);
					Color color0 = new Color(irgb);
					colorList.add(color0);		
				}
				for (ii=COLOR_DEGREE_BLUE; ii>=COLOR_DEGREE_RED; ii--) {
					int irgb = ColorUtil.hsv2rgbInt(ii);
					Color color0 = new Color(irgb);
					colorList.add(color0);		
				}
			}
		}
		Object[] object0 = colorList.toArray();
		Color[] color0 = new Color[object0.length];
		System.arraycopy(object0, 0, color0, 0, object0.length);
		colorPrivate = color0;
		
		// There is one elevation step per table color; for example a minimum of 0, a maximum of
		// 226 and one cycle give a pitch of 1.0.
		elevationPitch = (elevation0max - elevation0min) / colorPrivate.length;
	}
	
	/** 色のリストを得る
	 * @return 色のリスト（最初は未定色、標高の低い順、最後は未定色）
	 */
	public Color[] processColor()
	{
		Color[] color0 = new Color[colorPrivate.length+2];
		color0[0] = COLOR_UNDER;
		int ii;
		for (ii=0; ii<colorPrivate.length; ii++) {
			color0[ii+1] = colorPrivate[ii];
		}
		color0[color0.length-1] = COLOR_UPPER;
		return color0;
	}
	
	/** 点を標高の点群の配列に分解する
	 * @param point3d0 点（分割したい点）
	 * @return Point3dの2次元配列（最初は未定色、標高の低い順、最後は未定色）
	 */
	public Point3d[][] processPoint3d(Point3d[] point3d0)
	{
		if (point3d0 == null || point3d0.length == 0) {
			ErrorLog.println("AltitudeTints::processPoint3d null point3d0");
			return null;
		}
		// Slot 0 takes points below the minimum, the last slot takes points above the maximum, and
		// slot i+1 takes points in table step i.
		ArrayList<Point3d>[] pointList = new ArrayList[colorPrivate.length+OUT_COUNT_2];
		int ii, jj;
		for (ii=0; ii<pointList.length; ii++) {
			pointList[ii] = new ArrayList<Point3d>(point3d0.length/colorPrivate.length);
		}
		
		for (ii=0; ii<point3d0.length; ii++) {
			Point3d point3d = point3d0[ii];
			double delev = point3d.z;
			if (delev < elevationMin) {
				pointList[0].add(point3d);
				continue;
			}
			if (delev > elevationMax) {
				pointList[pointList.length-1].add(point3d);
				continue;
			}
			// With a pitch of 1.0 from a minimum of 0, z 10.5 gives step 10 and slot 11. A z equal
			// to the maximum, 226, gives step 226, which is clamped to the last step, 225, so the
			// maximum itself falls into the top color.
			int ielev = (int)((delev-elevationMin)/elevationPitch);
			if (ielev < 0) {
				ielev = 0;
			} else if (ielev >= colorPrivate.length) {
				ielev = colorPrivate.length - 1;
			}
			pointList[ielev+1].add(point3d);
		}
		
		Point3d[][] point3d1 = new Point3d[pointList.length][];
		for (ii=0; ii<pointList.length; ii++) {
			// Empty slots are returned as null, not as empty arrays, so callers must check each
			// entry.
			if (pointList[ii].isEmpty()) {
				point3d1[ii] = null;
				continue;
			}
			Object[] object0 = pointList[ii].toArray();
			point3d1[ii] = new Point3d[object0.length];
			System.arraycopy(object0, 0, point3d1[ii], 0, object0.length);
		}
		return point3d1;
	}
	
	/** 標高から色を得る
	 * @param delev 標高
	 * @return 色
	 */
	public Color getColor(double delev)
	{
		// Elevations outside the range on either side return COLOR_UPPER. Elevations inside it use
		// the same step computation and clamping as processPoint3d.
		if (delev < elevationMin) {
			return COLOR_UPPER;
		}
		if (delev > elevationMax) {
			return COLOR_UPPER;
		}
		int ielev = (int)((delev-elevationMin)/elevationPitch);
		if (ielev < 0) {
			ielev = 0;
		} else if (ielev >= colorPrivate.length) {
			ielev = colorPrivate.length - 1;
		}
		return colorPrivate[ielev];
	}
}
