/*
 * Holds one LAS point, with its coordinates in the inherited Point3d fields and the rest of the
 * record kept as raw fields. Return number and number of returns are not stored separately but
 * decoded from byte5678, using bit ranges chosen by the point data format ID read from lasHeader.
 * So every return-related query needs lasHeader set first, either through the full constructor or
 * through one call to setLasHeader. Colours start at -1, meaning unset, and points are ordered by
 * elevation z alone.
 */
package ixdefen.file.las;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

public class LASPoint extends Point3d 
implements Comparable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Marks a colour channel as unset; hasColor and getRGB test only colorR against it.
	 */
	static final int LAS_COLOR_UNDEFINED = -1;
	
	/**
	 * Result codes of getReturnNumberClass. ZERO is returned when both decoded values are 0, which
	 * is what an unsupported format yields.
	 */
	public static final int RETURN_NUMBER_CLASS_UNKNOWN =0;
	public static final int RETURN_NUMBER_CLASS_BOTH 	= 1;
	public static final int RETURN_NUMBER_CLASS_FIRST 	= 2;
	public static final int RETURN_NUMBER_CLASS_LAST 	= 3;
	public static final int RETURN_NUMBER_CLASS_OTHER =4;
	public static final int RETURN_NUMBER_CLASS_ZERO =5;
	
	/**
	 * Supplies the point data format ID that decides how byte5678 is decoded; the short
	 * constructor leaves it null.
	 */
	private LASHeader lasHeader ;

	private int intensity = 0;
	/**
	 * Packs return number and number of returns. For formats 0 to 5 they are read from flag ranges
	 * 0 to 3 and 3 to 6 (values 0 to 7), and for formats 6 to 8 from 0 to 4 and 4 to 8 (values 0
	 * to 15).
	 */
	private byte byte5678 = 0;
	private byte byte9012 = 0;
	private byte classification = 0;
	private byte scanAngleRank = 0;
	private byte userData = 0;
	private short scanAngleShort;
	private int pointSourceID = 0;
	private double gpsTimes = 0.0;

    //rgb 0~65535
    int 	colorR = LAS_COLOR_UNDEFINED;
    int 	colorG = LAS_COLOR_UNDEFINED;
    int 	colorB = LAS_COLOR_UNDEFINED;
    int     colorNIR = LAS_COLOR_UNDEFINED;
    // 波形パケット
    private byte [] waveformPacket29 = null;
    
    /** 一時的に保存しておくオブジェクト */
    private Object temporary;

	/**
	 * @param x 原点からの座標
	 * @param y
	 * @param z
	 * @param pointDataFormatID
	 */
	public LASPoint(double x, double y, double z, int pointDataFormatID) {
		super(x, y, z);
		// Only byte5678 depends on the format here. The flag arrays put true at index 0 and at the
		// start of the number-of-returns range (3 for formats 0 to 5, 4 for formats 6 to 8), which
		// are the ranges the getters read. An unknown format is logged and leaves byte5678 at 0.
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2: 
		case 3: 
		case 4: 
		case 5: 
			// byte5678 : Return NumberとNumber of Returnsを1にしておく
			byte5678 = Util.boolean8ToByte(new boolean[]{true,false,false,true,false,false,false,false});
			break;
		case 6:
		case 7:
		case 8: 
			// byte5678 : Return NumberとNumber of Returnsを1にしておく
			byte5678 = Util.boolean8ToByte(new boolean[]{true,false,false,false,true,false,false,false});
		    break;
		default:
			ErrorLog.println("LASPoint::LASPoint not yet support pointDataFormatID = " + pointDataFormatID);
			break;
		}
	}

	
	/**
	 * 
	 * @param lasHeader
	 * @param x 原点からの座標
	 * @param y
	 * @param z
	 * @param scanAngleRank 角度のランク
	 * @param r	赤
	 * @param g 緑
	 * @param b 青
	 * @param nir 近赤外
	 */
	public LASPoint(	LASHeader lasHeader,
						double x, double y, double z, 
						int intensity,
						byte byte5678,
						byte byte9012,
						byte classification,
						byte scanAngleRank,
						byte userData,
						short scanAngleShort,
						int pointSourceID,
						double gpsTimes,
						int r, int g, int b, int nir,
						byte [] waveformPacket29
							){
		super(x, y, z);
		this.lasHeader = lasHeader;
		this.intensity = intensity;
		this.byte5678 = byte5678;
		this.byte9012 = byte9012;
		this.classification = classification;
		this.scanAngleRank = scanAngleRank;
		this.userData = userData;
		this.scanAngleShort = scanAngleShort;
		this.pointSourceID = pointSourceID;
		this.gpsTimes = gpsTimes;
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
		this.colorNIR = nir;
		this.waveformPacket29 = waveformPacket29;
		
		// The range check only logs through Chk.wrt; the value is stored anyway.
		if (intensity < 0 || 65535 < intensity)
			Chk.wrt("LASPoint::LASPoint intensity = " + intensity);
	}

	/**
	 * @return lasHeader
	 */
	public LASHeader getLasHeader() {
		return lasHeader;
	}

	/**
	 * 未設定のときのみlasHeaderを設定
	 * @param lasHeader
	 */
	public void setLasHeader(LASHeader lasHeader) {
		// The header can be set only once; a second call is logged and ignored, so the first
		// header stays.
		if (this.lasHeader==null)
			this.lasHeader = lasHeader;
		else
			Chk.wrt("LASPoint::setLasHeaer original is not null");
	}

	/**
	 * @return intensity
	 */
	public final int getIntensity() {
		return intensity;
	}

	/**
	 * インテンシティを設定
	 * @param intensity
	 */
	public void setIntensity(int intensity){
		this.intensity = intensity;
	}
	
	/**
	 * @return byte5678
	 */
	final byte getByte5678() {
		return byte5678;
	}
	/**
	 * @return the byte9012
	 */
	final byte getByte9012() {
		return byte9012;
	}
	
	/**
	 * @return Return Number 範囲外のときは1、未対応の形式のときは0
	 */
	public int getReturnNumber(){
		// Reads the format from lasHeader, so this throws NullPointerException when no header was
		// ever set.
		final int pointDataFormatID = lasHeader.getPointDataFormatID1();
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2: 
		case 3: 
		case 4: 
		case 5: 
			// 3bit数値を読込
			int numByte3 = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 0, 3);
			if (numByte3 >= 0 && numByte3 <= 7) 
				return numByte3;
			else
				ErrorLog.println("LASPoint::getReturnNumber three bytes number = " + numByte3);				
			return 1;
		case 6:
		case 7:
		case 8: 
			// 4bit数値を読み込み
			int numByte4 = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 0, 4);
			if (numByte4 >= 0 && numByte4 <= 15) 
				return numByte4;
			else
				ErrorLog.println("LASPoint::getReturnNumber four bytes number = " + numByte4);				
			return 1;
		default:
			ErrorLog.println("LASPoint::getReturnNumber not yet support pointDataFormatID = " + pointDataFormatID);
			break;
		}
		// Reached only for an unsupported format. The 0 makes isLastPalse treat the point as last
		// and lets getReturnNumberClass answer ZERO.
		return 0;
	}
	
	/**
	 * @return Number of Returns 範囲外のときは1、未対応の形式のときは0
	 */
	public int getNumberOfReturns(){
		int numberOfReturns  = 0;
		final int pointDataFormatID = lasHeader.getPointDataFormatID1();
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2: 
		case 3: 
		case 4: 
		case 5: 
			numberOfReturns = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 3, 6);
			if (numberOfReturns >= 0 && numberOfReturns <= 7) 
				return numberOfReturns;
			else
				ErrorLog.println("LASPoint::getNumberOfReturns three bytes number = " + numberOfReturns);				
			return 1;
		case 6:
		case 7:
		case 8: 
			numberOfReturns = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 4, 8);
			if (numberOfReturns >= 0 && numberOfReturns <= 15) 
				return numberOfReturns;
			else
				ErrorLog.println("LASPoint::getNumberOfReturns four bytes number = " + numberOfReturns);				
			return 1;
		default:
			ErrorLog.println("LASPoint::getNumberOfReturns not yet support pointDataFormatID = " + pointDataFormatID);
			break;
		}
		return 0;
	}
	
	/**
	 * 最後の反射パルスかどうか
	 * @return 不明のときもtrue
	 */
	public boolean isLastPalse(){
		// Example: return 2 of 3 gives false and return 3 of 3 gives true. A return number of 0
		// gives true without reading the count.
		int returnNumber = getReturnNumber();
		if (returnNumber<=0) return true;	// 不明のときはとりあえずON とする
		int numberOfReturn = getNumberOfReturns();
		if (numberOfReturn<=0){
			Chk.wrt("LASPoint::isLastPalse unknown returnNumber=" + returnNumber + " numberOfReturn=" + numberOfReturn );	// 不明のときメッセージ出力
			return true;	// 不明のときはとりあえずON とする
		}
		
		if (returnNumber == numberOfReturn)
			return true;	// return number が number of returns と等しいとき、これが最後の反射パルス
		
		return false;
	}
	
	/**
	 * 反射の順番による分類
	 * @return RETURN_NUMBER_CLASS_～
	 */
	public int getReturnNumberClass(){
		int returnNumber = getReturnNumber();
		int numberOfReturn = getNumberOfReturns();
		// Checked before the <= 0 tests so that an unsupported format, which yields 0 for both, is
		// told apart from a pair where only one value is unknown.
		if (returnNumber==0&&numberOfReturn==0)
			return RETURN_NUMBER_CLASS_ZERO;
		if (returnNumber<=0){
			Chk.wrt("LASPoint::getReturnNumberClass A unknown returnNumber=" + returnNumber + " numberOfReturn=" + numberOfReturn );
			return RETURN_NUMBER_CLASS_UNKNOWN;
		}
		
		if (numberOfReturn<=0){
			Chk.wrt("LASPoint::getReturnNumberClass B unknown returnNumber=" + returnNumber + " numberOfReturn=" + numberOfReturn );	// 不明のときメッセージ出力
			return RETURN_NUMBER_CLASS_UNKNOWN;
		}
		
		// Example: with 5 returns the default branch gives FIRST for return 1, OTHER for returns 2
		// to 4 and LAST for return 5.
		switch (numberOfReturn){
		case 1:	// 反射が１つのみのとき、名前をbothとする
			switch (returnNumber){
				case 1:	// 1つ目で、最後でもある
					return RETURN_NUMBER_CLASS_BOTH;
			}
			break;
		case 2:	
			switch (returnNumber){	// 反射が２つのとき、１つ目のときfirst 最後のときlast
				case 1:	// 1つ目
					return RETURN_NUMBER_CLASS_FIRST;
				case 2:	// 2つ目
					return RETURN_NUMBER_CLASS_LAST;
			}
			break;
		case 3:	// 反射が３つのとき
			switch (returnNumber){	// １つ目のときfirst 最後のときlast それ以外はother
				case 1:	// 1つ目
					return RETURN_NUMBER_CLASS_FIRST;
				case 2:	// 2つ目
					return RETURN_NUMBER_CLASS_OTHER;
				case 3:	// 3つ目
					return RETURN_NUMBER_CLASS_LAST;
			}
			break;
		default:
			// 反射が４つ以上
			if (returnNumber==1)
				return RETURN_NUMBER_CLASS_FIRST;	//　最初のパルス
			else if (1< returnNumber &&  returnNumber<numberOfReturn)	// ２番目から最後の前まで
				return RETURN_NUMBER_CLASS_OTHER;
			else if (returnNumber==numberOfReturn)
				return RETURN_NUMBER_CLASS_LAST;	// return number が number of returns と等しいとき、これが最後の反射パルス
			else{
				Chk.wrt("LASPoint::getReturnNumberClass C unknown returnNumber=" + returnNumber + " numberOfReturn=" + numberOfReturn );	// 不明のときメッセージ出力
				return RETURN_NUMBER_CLASS_UNKNOWN;
			}
		}
		// Reached when a case for one to three returns finds a return number above the count, such
		// as return 2 of 1.
		Chk.wrt("LASPoint::getReturnNumberClass D unknown returnNumber=" + returnNumber + " numberOfReturn=" + numberOfReturn );	// 不明のときメッセージ出力
		return RETURN_NUMBER_CLASS_UNKNOWN;
	}


	/**
	 * @return classification
	 */
	public final byte getClassification() {
		return classification;
	}
	
	/**
	 * @param classification 設定するclassification
	 */
	public void setClassification(byte classification) {
		this.classification = classification;
	}
	
	/**
	 * @return スキャン角度のランク
	 */
	public final byte getScanAngleRank() {
		return scanAngleRank;
	}

	/**
	 * @return userData
	 */
	public byte getUserData() {
		return userData;
	}

	
	/**
	 * @return scanAngleShort
	 */
	public final short getScanAngleShort() {
		return scanAngleShort;
	}

	/**
	 * @return pointSourceID
	 */
	public final int getPointSourceID() {
		return pointSourceID;
	}

	/**
	 * @return gpsTimes
	 */
	public final double getGPSTimes() {
		return gpsTimes;
	}

	/**
	 * sRGB x 256して、　0~65535の色を設定
	 * @param rgb
	 */
	public void setRGB(int rgb){
		// Scales each 8-bit sRGB channel to the 16-bit LAS range; for example 0xFF8000 gives
		// 65280, 32768 and 0. Near-infrared is left unchanged.
		this.colorR = 256 * ((rgb >> 16) & 0xFF);
        this.colorG = 256 * ((rgb >> 8) & 0xFF);
        this.colorB = 256 * ((rgb >> 0) & 0xFF);
	}
	
	/**
	 * LASそのままの値と同じ色を設定
	 * @param r 赤（０～65535）
	 * @param g 緑
	 * @param b 青
	 */
	public void setRGBOriginal(int r, int g, int b) {
		// Stores the values with no scaling or range check, so 8-bit values come back unchanged
		// from getRGB(true).
		this.colorR = r;
        this.colorG = g;
        this.colorB = b;
	}
	
	/**
	 * @return 色が設定されているか
	 */
	public boolean hasColor(){
		// Only red is tested, so a point counts as coloured once colorR is 0 or more.
		if (colorR>=0) return true;
		return false;
	}

	/**
	 * @return r
	 */
	public final int getR() {
		return colorR;
	}

	/**
	 * @return g
	 */
	public final int getG() {
		return colorG;
	}

	/**
	 * @return b
	 */
	public final int getB() {
		return colorB;
	}

	/**
	 * @return rgb
	 */
	public final int getRGB(boolean appRange) {
		// An unset colour returns 0, whose alpha byte is also zero.
		if (colorR == LAS_COLOR_UNDEFINED)
			return 0;
		
		// With appRange true, channels that are all below 256 are taken as 8-bit and packed as
		// they are; otherwise the mismatch is logged and the code falls through to the 16-bit
		// conversion.
		if (appRange){
			// rgbの範囲チェック
			int rMax = 256,gMax = 256,bMax = 256;
			if (colorR < rMax && colorG < gMax && colorB < bMax)
				return 0xff000000 | (this.colorR << 16) | (this.colorG << 8) | (this.colorB << 0);
			ErrorLog.println("LASPoint::getRGB not match colorR=" + colorR + " colorG=" + colorG + " colorB=" + colorB);
		}
		
		// 0~65535を0~255に変換
		return 0xff000000 |  ((this.colorR / 256) << 16) | ((this.colorG / 256) << 8) | ((this.colorB / 256) << 0);
	}

	/**
	 * @return waveform packet
	 */
	final byte [] getWaveformPacket29() {
		return waveformPacket29;
	}
	
	/**
	 * @param matrix
	 */
	public final void transform(Matrix4d matrix) {
		// Point3d is transformed in place; every other field stays as it was.
		matrix.transform(this);
	}

	/**
	 * 一時的に保存
	 * @param temporary
	 */
	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	/**
	 * 一時的に保存したオブジェクトを使いたいようにcastして使う
	 * @return
	 */
	public Object getTemporary() {
		return temporary;
	}

	/**
	 * 標高zの大小を比較
	 */
	@Override
	public int compareTo(Object arg0) {
		// A non-LASPoint argument throws ClassCastException. Equal z compares as 0 even when x or
		// y differ, and a NaN z compares as 0 against anything.
		LASPoint p = (LASPoint)arg0;
		if (z<p.z)
			return -1;
		else if (z>p.z)
			return 1;
		return 0;
	}


}
