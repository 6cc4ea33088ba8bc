/*
 * Converts between lat/long positions and first, second and third level mesh code strings. The
 * single-point overloads cut latitude into 40-minute, 5-minute and 30-second bands and longitude
 * east of 100 degrees into 1-degree, 7.5-minute and 45-second bands, zero-padding each index with
 * Fmt.fmtZero. The range overloads sample a grid of points over a box, collect the distinct codes
 * in a HashSet and return them sorted. createBlMeshCode turns the third-level list into BLMeshCode
 * objects through createMesh, which reverses the encoding into each cell's corner and size.
 */
package ixdefen.geometry;

import java.util.Arrays;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/** 1-3次メッシュコードを扱うユーティリティ
 * <p></p>
 */
public class BLMeshCodeUtil {
	
	/** ++++++++++++++++++++++++<br>
	 * 矩形範囲を指定して、指定次数でその矩形範囲を覆うメッシュコードを一括して生成する<br>
	 * @param minX2d 平面直角座標XY(左)<br>
	 * @param minY2d 平面直角座標XY(下)<br>
	 * @param maxX2d 平面直角座標XY(右)<br>
	 * @param maxY2d 平面直角座標XY(上)<br>
	 * @param zone 平面直角座標系の系番号<br>
	 * @param degreeNumber 細分次数(現状3のみ)<br>
	 * @param withHyphen ハイフンをつけるか否か<br>
	 * @return 矩形範囲から生成したメッシュコードの配列
	 * <p></p>++++++++++++++++++++++++ */
	public static final BLMeshCode[] createBlMeshCode(double minX2d, double minY2d, double maxX2d, double maxY2d, int zone, int degreeNumber, boolean withHyphen){
		// The plane rectangle is converted to degrees for the zone; its Y fields then go in as
		// latitude and its X fields as longitude, matching the next overload's parameter order.
		Rect2d blRect = BL2XYUtil.calcBLDegree(new Rect2d(minX2d,minY2d,maxX2d,maxY2d), zone);
		return createBlMeshCode(blRect.minY, blRect.minX, blRect.maxY, blRect.maxX, degreeNumber, withHyphen);
	}
	
	/** ++++++++++++++++++++++++<br>
	 * 矩形範囲を指定して、指定次数でその矩形範囲を覆うメッシュコードを一括して生成する<br>
	 * @param minY 緯度の最小(下)<br>
	 * @param minX 経度の最小(左)<br>
	 * @param maxY 緯度の最大(上)<br>
	 * @param maxX 経度の最大(右)<br>
	 * @param degreeNumber 細分次数(現状3のみ)<br>
	 * @param withHyphen ハイフンをつけるか否か<br>
	 * @return 矩形範囲から生成したメッシュコードの配列
	 * <p></p>++++++++++++++++++++++++ */
	public static final BLMeshCode[] createBlMeshCode(double minY, double minX, double maxY, double maxX, int degreeNumber, boolean withHyphen){
		BLMeshCode[] ret = null;
		String[] stringAll = null;
		// Only level 3 is built; any other level is logged and null is returned, as it also is
		// when no codes are found.
		switch(degreeNumber){
		case 3:
			stringAll = getThirdMeshCode(minY,minX,maxY,maxX,withHyphen);
			if(stringAll == null){
				ErrorLog.println("BLMeshCodeUtil::createBlMeshCode string is null");
				break;
			}
			ret = new BLMeshCode[stringAll.length];
			for(int ii=0;ii<stringAll.length;ii++){
				Chk.wrt("BLMeshCodeUtil::createBlMeshCode ii=" + ii + " " + stringAll[ii]);
				// Each code string is parsed back into its cell bounds by createMesh.
				ret[ii] = BLMeshCodeUtil.createMesh(stringAll[ii]);
			}
			break;
		default:
			ErrorLog.println("BLMeshCodeUtil::createBlMeshCode degreeNumber = " + degreeNumber);
		}
		
		return ret;
	}
	
	/** ++++++++++++++++++++++++<br>
	 * メッシュコード文字列を指定して、対応する細分次数、最小・最大緯度経度からBLMeshCodeを生成する<br> 
	 * @param meshCodeString メッシュCode文字列<br>
	 * @return 対応するBLMeshCode<br>
	 * <p></p>++++++++++++++++++++++++ */
	public static final BLMeshCode createMesh(String meshCodeString){
		String meshCode = null;
		meshCode = StringUtil.removeAny(meshCodeString, '-');
		
		// With the '-' characters removed, the digits are read at fixed positions: two for
		// latitude, two for longitude, then one each per finer level.
		if(meshCode == null || meshCode.length() == 0){
			ErrorLog.println("BLMeshCodeUtil::createMesh meshCode is null");
			return null;
		}
		
		int length = meshCode.length();
		
		if(length < 4){
			Chk.wrt("BLMeshCodeUtil::createMesh length=" + length + " [" + meshCode + "]");
			return null;
		}
		
		// Worked example for "53394556": 53 * 40/60 = 35.3333 and 100 + 39 = 139 give a
		// first-level cell 1 degree wide and 2/3 high; digits 4 and 5 add 4 * 5/60 = 0.3333 and 5
		// * 7.5/60 = 0.625; digits 5 and 6 add 5 * 30/3600 and 6 * 45/3600, giving a cell from
		// 35.7083, 139.7 that is 1/80 degree wide and 1/120 high.
		double degreeB = 0.0, degreeL = 100.0;
		degreeB += StringUtil.parseDouble(meshCode.substring(0,2)) * 40.0/60.0;
		degreeL += StringUtil.parseDouble(meshCode.substring(2,4));
		
		if(length == 4) return new BLMeshCode(1, meshCode, degreeL, degreeB,             degreeL + 1.0, degreeB + 2.0/3.0);
		if(length == 5){
			Chk.wrt("BLMeshCodeUtil::createMesh length=" + length + " [" + meshCode + "]");
			return null;
		}
		
		degreeB += StringUtil.parseDouble(meshCode.substring(4,5)) * 5.0/60.0;
		degreeL += StringUtil.parseDouble(meshCode.substring(5,6)) * 7.5/60.0;
		
		if(length == 6) return new BLMeshCode(2, meshCode, degreeL, degreeB,       degreeL + 1.0/8.0, degreeB + 1.0/12.0);
		if(length == 7){
			Chk.wrt("BLMeshCodeUtil::createMesh length=" + length + " [" + meshCode + "]");
			return null;
		}
		
		degreeB += StringUtil.parseDouble(meshCode.substring(6,7)) * 30.0/3600.0;
		degreeL += StringUtil.parseDouble(meshCode.substring(7,8)) * 45.0/3600.0;
		
		if(length == 8) return new BLMeshCode(3, meshCode, degreeL, degreeB,       degreeL + 1.0/80.0, degreeB + 1.0/120.0);
		if(length == 9){
			Chk.wrt("BLMeshCodeUtil::createMesh length=" + length + " [" + meshCode + "]");
			return null;
		}
		
		// Reached only by codes of 10 or more characters, since every shorter length has already
		// returned.
		ErrorLog.println("BLMeshCodeUtil::createMesh meshCode = " + meshCode + "]");
		return null;
	}
	
	public static String getFirstMeshCode(double degreeB, double degreeL){
		// Latitude times 1.5 counts 40-minute bands and longitude minus 100 counts whole degrees,
		// so 35.71, 139.71 gives 53 and 39, "5339".
		int first1 = (int)(degreeB * 1.5);
		int first2 = (int)(degreeL - 100.0);
		
		return 	Fmt.fmtZero(first1,2)+
				Fmt.fmtZero(first2,2);
	}
	
	public static String[] getFirstMeshCode(double minY, double minX, double maxY, double maxX){
		double minB = minY, maxB = maxY, minL = minX, maxL = maxX;
		
		int stepB = (int)((maxB-minB)*60.0/5.0);
		int stepL = (int)((maxL-minL)*60.0/7.5);
		
		// 上記メッシュを範囲内に十分包括するために一回り大きく細分
		stepB++;
		stepL++;
		
		// The 60.0 factors cancel, so this is the range divided by the step count; the increment
		// above keeps it below 1/12 degree of latitude and 1/8 of longitude, and a zero-sized box
		// gives zero spacing and a single code.
		double fStepB = (maxB - minB) * 60.0 / (double)stepB / 60.0;
		double fStepL = (maxL - minL) * 60.0 / (double)stepL / 60.0;
		
		//------------------------------------
		// 範囲内のすべてのメッシュコードを作成
		//------------------------------------
		HashSet hashSet = new HashSet(stepB * stepL);
		
		// Bounds are inclusive, so both the min and max edges are sampled, giving
		// (stepB+1)*(stepL+1) points whose duplicate codes collapse in the set.
		for(int ii=0;ii<=stepB;ii++){
			double degreeB = minB + fStepB * ii;
			for(int jj=0;jj<=stepL;jj++){
				double degreeL = minL + fStepL * jj;
				hashSet.add(getFirstMeshCode(degreeB, degreeL));
			}
		}
		
		if(hashSet.isEmpty()){
			ErrorLog.println("BLMeshCodeUtil::getFirstMeshCode empty hashSet"); return null;
		}
		
		// Codes are fixed width, so the string sort orders them by first-level latitude, then
		// longitude, then the finer digits.
		Object[] stringObject = hashSet.toArray();
		String[] ret = new String[stringObject.length];
		System.arraycopy(stringObject, 0, ret, 0, stringObject.length);
		
		Arrays.sort(ret);		
		return ret;
	}
	
	public static String getSecondMeshCode(double degreeB, double degreeL, boolean withHyphen){
		int first1 = (int)(degreeB * 1.5);
		int first2 = (int)(degreeL - 100.0);
		
		// Remainders inside the first-level cell in minutes should lie in 0 to 40 for latitude and
		// 0 to 60 for longitude; values outside are only reported through Chk and encoding
		// continues.
		double remainingB = degreeB - first1/1.5;
		double remainingL = degreeL - 100.0 - first2;
		
		double minutesB = remainingB * 60;
		double minutesL = remainingL * 60;
		
		if(minutesB < 0.0 || 40.0 < minutesB){
			Chk.wrt("BLMeshCodeUtil::getSecondMeshCode secondB=" + minutesB + " degreeB=" + degreeB);
		}
		if(minutesL < 0.0 || 60.0 < minutesL){
			Chk.wrt("BLMeshCodeUtil::getSecondMeshCode secondL=" + minutesL + " degreeB=" + degreeB);
		}
		
		// Bands of 5 and 7.5 minutes, e.g. 22.6 and 42.6 minutes give digits 4 and 5.
		int second1 = (int)(minutesB/5.0);
		int second2 = (int)(minutesL/7.5);
		
		if(withHyphen){
			return 	Fmt.fmtZero(first1,2)+
	        		Fmt.fmtZero(first2,2) + "-" +
	        		Fmt.fmtZero(second1,1) +
	        		Fmt.fmtZero(second2,1);
		}
		else{
			return 	Fmt.fmtZero(first1,2)+
					Fmt.fmtZero(first2,2)+
					Fmt.fmtZero(second1,1) +
					Fmt.fmtZero(second2,1);
		}
	}
	
	public static String[] getSecondMeshCode(double minY, double minX, double maxY, double maxX, boolean withHyphen){
		double minB = minY, maxB = maxY, minL = minX, maxL = maxX;
		
		int stepB = (int)((maxB-minB)*60.0/5.0);
		int stepL = (int)((maxL-minL)*60.0/7.5);
		
		// 上記メッシュを範囲内に十分包括するために一回り大きく細分
		stepB++;
		stepL++;
		
		double fStepB = (maxB - minB) * 60.0 / (double)stepB / 60.0;
		double fStepL = (maxL - minL) * 60.0 / (double)stepL / 60.0;
		
		//------------------------------------
		// 範囲内のすべてのメッシュコードを作成
		//------------------------------------
		HashSet hashSet = new HashSet(stepB * stepL);
		
		for(int ii=0;ii<=stepB;ii++){
			double degreeB = minB + fStepB * ii;
			for(int jj=0;jj<=stepL;jj++){
				double degreeL = minL + fStepL * jj;
				hashSet.add(getSecondMeshCode(degreeB, degreeL, withHyphen));
			}
		}
		
		if(hashSet.isEmpty()){
			ErrorLog.println("BLMeshCodeUtil::getSecondMeshCode empty hashSet"); return null;
		}
		
		Object[] stringObject = hashSet.toArray();
		String[] ret = new String[stringObject.length];
		System.arraycopy(stringObject, 0, ret, 0, stringObject.length);
		
		Arrays.sort(ret);		
		return ret;
	}
	
	public static String getThirdMeshCode(double degreeB, double degreeL, boolean withHyphen){
		int first1 = (int)(degreeB * 1.5);
		int first2 = (int)(degreeL - 100.0);
		
		double remainingB = degreeB - first1/1.5;
		double remainingL = degreeL - 100.0 - first2;
		
		double minutesB = remainingB * 60;
		double minutesL = remainingL * 60;
		
		if(minutesB < 0.0 || 40.0 < minutesB){
			Chk.wrt("BLMeshCodeUtil::getThirdMeshCode secondB2=" + minutesB + " degreeB=" + degreeB);
		}
		if(minutesL < 0.0 || 60.0 < minutesL){
			Chk.wrt("BLMeshCodeUtil::getThirdMeshCode secondL2=" + minutesL + " degreeB=" + degreeB);
		}
		
		int second1 = (int)(minutesB/5.0);
		int second2 = (int)(minutesL/7.5);
		
		// 40/8 and 60/8 equal the 5 and 7.5 minute band sizes, so these are the minutes left
		// inside the second-level cell; bands of 0.5 and 0.75 minutes then give digits 0 to 9,
		// e.g. 2.6/0.5 gives 5 and 5.1/0.75 gives 6, completing "53394556" for 35.71, 139.71.
		double remainingB2 = minutesB - second1 * 40.0/8.0;
		double remainingL2 = minutesL - second2 * 60.0/8.0;
		
		int third1 = (int)(remainingB2/0.5);
		int third2 = (int)(remainingL2/0.75);
		
		if(withHyphen){
			return 	Fmt.fmtZero(first1,2)+
					Fmt.fmtZero(first2,2) + "-" +
					Fmt.fmtZero(second1,1) +
					Fmt.fmtZero(second2,1) + "-" +
					Fmt.fmtZero(third1,1) +
					Fmt.fmtZero(third2,1);
		}
		else{
			return 	Fmt.fmtZero(first1,2)+
					Fmt.fmtZero(first2,2)+
					Fmt.fmtZero(second1,1) +
					Fmt.fmtZero(second2,1)+
					Fmt.fmtZero(third1,1) +
					Fmt.fmtZero(third2,1);
		}
	}
	
	public static String[] getThirdMeshCode(double minY, double minX, double maxY, double maxX, boolean withHyphen){
		double minB = minY, maxB = maxY, minL = minX, maxL = maxX;
		
		// 600/0.5 and 600/0.75 are 1200 and 800 per degree, ten samples across each 30-second by
		// 45-second cell, so after the increment below the spacing stays under a tenth of a cell
		// in each direction.
		int stepB = (int)((maxB-minB)*600.0/0.5);
		int stepL = (int)((maxL-minL)*600.0/0.75);
		
		// 上記メッシュを範囲内に十分包括するために一回り大きく細分
		stepB++;
		stepL++;
		
		double fStepB = (maxB - minB) * 600.0 / (double)stepB / 600.0;
		double fStepL = (maxL - minL) * 600.0 / (double)stepL / 600.0;
		
		//------------------------------------
		// 範囲内のすべてのメッシュコードを作成
		//------------------------------------
		HashSet hashSet = new HashSet(stepB * stepL);
		
		for(int ii=0;ii<=stepB;ii++){
			double degreeB = minB + fStepB * ii;
			for(int jj=0;jj<=stepL;jj++){
				double degreeL = minL + fStepL * jj;
				hashSet.add(getThirdMeshCode(degreeB, degreeL, withHyphen));
			}
		}
		
		if(hashSet.isEmpty()){
			ErrorLog.println("BLMeshCodeUtil::getThirdMeshCode empty hashSet"); return null;
		}
		
		Object[] stringObject = hashSet.toArray();
		String[] ret = new String[stringObject.length];
		System.arraycopy(stringObject, 0, ret, 0, stringObject.length);
		
		Arrays.sort(ret);		
		return ret;
	}
}
