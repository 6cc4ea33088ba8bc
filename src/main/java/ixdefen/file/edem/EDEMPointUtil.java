/*
 * Turns two parallel arrays, EDEM points and their 3D coordinates, into one colored Point3c per
 * point, keeping x, y and z and choosing an int color from the point's attribute.
 * createPoint3cForAttributeHue picks from ten colors spread evenly over ColorUtil's 0..1 scale,
 * while createPoint3cForAttributeSpecial maps each attribute, and for ground surface also the
 * precision, to a fixed AWT color. Both methods check input the same way: a null or empty array,
 * or arrays of different lengths, is logged and yields null, because element i of each array must
 * describe the same point.
 */
package ixdefen.file.edem;

import java.awt.Color;

import javax.vecmath.Point3d;

import ixdefen.geometry.Point3c;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;

public class EDEMPointUtil {

	/**
	 * 属性ごとの色相（rgb） ［10段階］
	 * @param edemPoint
	 * @param point3dXy
	 * @return	Point3c[]
	 */
	public static Point3c[] createPoint3cForAttributeHue(
		EDEMPoint[] edemPoint, Point3d[] point3dXy) {
		
		// The null, empty and length checks run before any output array is made, so a caller gets
		// either a full result or null, never a partly filled array.
		if((edemPoint == null) || (edemPoint.length == 0)) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeHue edemPoint is null");	//	エラー時のメッセージ
			return null;
		}
		if((point3dXy == null) || (point3dXy.length == 0)) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeHue point3dXy is null");	//	エラー時のメッセージ
			return null;
		}
		
		// Lengths must match because the loop below reads point3dXy[i] for every index of
		// edemPoint; a shorter point3dXy would throw ArrayIndexOutOfBoundsException.
		if(edemPoint.length != point3dXy.length) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeHue edemPoint.length = " + edemPoint.length
				+ " not same point3dXy.length = " + point3dXy.length);	//	エラー時のメッセージ
			return null;
		}
		
		final int LIFT = 10;
		int [] rgb = new int[LIFT];	//	10展開
		for(int i = 0;i < rgb.length;i++) {
			// ratio = i / 9, so the ten samples run 0.0, 0.111..., up to 1.0 inclusive; for
			// example i = 3 gives 0.333... and i = 9 gives exactly the top of the scale.
			final double ratio = 1.0 / (rgb.length - 1) * i;
			rgb[i] = ColorUtil.getRgbFromZeroOne(ratio);
			Chk.wrt("EDEMPointUtil::createPoint3cForAttributeHue ii = "
					+ i + " ratio = " + ratio + " rgb = " + rgb[i]);
		}
		
		Point3c [] xy = new Point3c[edemPoint.length];

		//	範囲外の属性は最後の色にする
		for(int i = 0;i < edemPoint.length;i++) {
			int attributeInt = edemPoint[i].getAttributeInt();	//	0..9
			// The attribute is used directly as the table index, so only 0..9 picks its own color;
			// any other value, e.g. -1 or 12, falls to the else branch and takes rgb[9], the color
			// for ratio 1.0.
			if((attributeInt >= 0) && (attributeInt < rgb.length)) {
				xy[i] = new Point3c(point3dXy[i].x, point3dXy[i].y
					, point3dXy[i].z, rgb[attributeInt]);
			}else {
				Chk.wrt("EDEMPointUtil::createPoint3cForAttributeHue unknwon attribute = " + attributeInt);	//	エラー時のメッセージ
				xy[i] = new Point3c(point3dXy[i].x, point3dXy[i].y
					, point3dXy[i].z, rgb[rgb.length -1]);
			}
		}//	for
		
		return xy;
	}//	createPoint3cForAttributeHue
	
	/**
	 * 属性ごとの固定色
	 * @param edemPoint
	 * @param point3dXy
	 * @return	Point3c[]
	 */
	public static Point3c[] createPoint3cForAttributeSpecial(
		EDEMPoint[] edemPoint, Point3d[] point3dXy) {
		
		if((edemPoint == null) || (edemPoint.length == 0)) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeSpecial edemPoint is null");	//	エラー時のメッセージ
			return null;
		}
		if((point3dXy == null) || (point3dXy.length == 0)) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeSpecial point3dXy is null");	//	エラー時のメッセージ
			return null;
		}
		
		if(edemPoint.length != point3dXy.length) {
			ErrorLog.println("EDEMPointUtil::createPoint3cForAttributeSpecial edemPoint.length = " + edemPoint.length
				+ " not same point3dXy.length = " + point3dXy.length);	//	エラー時のメッセージ
			return null;
		}
		
		Point3c [] xy = new Point3c[edemPoint.length];

		for(int i = 0;i < edemPoint.length;i++) {
			int attributeInt = edemPoint[i].getAttributeInt();			//	0..9
			int precisionInt = edemPoint[i].getPrecisionInt();
			
			Color colorReturn;
			switch(attributeInt) {
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE:
				// Ground surface is split by precision: precision 1 is drawn green and every other
				// precision value brown.
				if(precisionInt == 1) {
					colorReturn = Color.green;
				}else {
					colorReturn = FileColor.COLOR_BROWN;
				}
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE:
				colorReturn = Color.yellow;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL:
				colorReturn = Color.blue;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE:
				colorReturn = Color.cyan;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM:
				colorReturn = Color.blue;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM:
				colorReturn = Color.cyan;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_8_NO_DATA:
				colorReturn = Color.lightGray;
				break;
			case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_9_OTHER:
				colorReturn = Color.darkGray;
				break;
			// Any attribute not matching one of the listed constants is logged and drawn black, so
			// every point still gets a color and the output array has no null slots.
			default:
				ErrorLog.println("EDEMDataUtil::createShpData unknown attribute = " + attributeInt);	//	エラー時のメッセージ
				colorReturn = Color.black;
				break;
			}//	switch(attributeInt)
			
			// getRGB gives the packed int form of the AWT color, so both methods hand Point3c an
			// int color.
			xy[i] = new Point3c(point3dXy[i].x, point3dXy[i].y
				, point3dXy[i].z, colorReturn.getRGB());
		}//	for
		
		return xy;
	}//	createPoint3cForAttributeSpecial

}
