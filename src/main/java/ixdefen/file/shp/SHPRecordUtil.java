/*
 * Turns geometry objects into SHPPoint and SHPPolyline elements appended to an SHPRecord, and
 * provides attribute helpers: copying record fields, collecting the sorted distinct values of a
 * DBF column, converting a list to an SHPRecord array, and thinning records when no licence is
 * present. Each element is built with the target record as its owner and is then added to that
 * same record. The array overloads loop over the single-item versions, so elements are added in
 * array order.
 */
package ixdefen.file.shp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * SHPRecord抽出クラス.
 *
 */
public class SHPRecordUtil {

	/**
	 * 点群をすべて shpRecord にaddする.
	 *
	 * @param shpRecord
	 * @param point3d
	 */
	public static void addPoint3d(SHPRecord shpRecord, Point3d[] point3d){

		// A null array or a null entry throws NullPointerException.
		for(int i = 0 ; i < point3d.length ; i++){
			addPoint3d(shpRecord, point3d[i]);
		}
	}

	/**
	 * 1点を　shpRecord にaddする.
	 *
	 * @param shpRecord
	 * @param point3d
	 */
	public static void addPoint3d(SHPRecord shpRecord, Point3d point3d){

		SHPPoint point = new SHPPoint(point3d.x, point3d.y, point3d.z, true, true, shpRecord);
		shpRecord.addElement(point);
	}

	/**
	 * PolygonOutside をまとめて追加.
	 *
	 * @param shpRecord
	 * @param polygonOutside
	 */
	public static void addPolygonOutside(SHPRecord shpRecord, PolygonOutside[] polygonOutside) {

		for( int i = 0 ; i < polygonOutside.length ; i++ ){
			addPolygonOutside(shpRecord, polygonOutside[i]);
		}
	}

	/**
	 * PolygonOutside を追加.
	 *
	 * @param shpRecord
	 * @param polygonOutside
	 */
	public static void addPolygonOutside(SHPRecord shpRecord, PolygonOutside polygonOutside) {

		// Only the outer ring is reversed; the inner rings below are stored in the order
		// createInsidePolyline3d returns them.
		Polyline3d poly3d = polygonOutside.createPolyline3d();
		poly3d.reverse();
		SHPPolyline shpPolygon = new SHPPolyline(poly3d, true, true, shpRecord);
		shpRecord.addElement(shpPolygon);


		// Each inner ring becomes its own element right after the outer one, so a PolygonOutside
		// with n holes adds n+1 elements.
		int size = polygonOutside.getInsideSize();

		for( int i = 0 ; i < size ; i++ ){

			Polyline3d insidePoly3d = polygonOutside.createInsidePolyline3d(i);

			SHPPolyline insideShpPolyline = new SHPPolyline( insidePoly3d, true, true, shpRecord);
			shpRecord.addElement(insideShpPolyline);
		}
	}






	/**
	 * 2D線を 一まとめにしてaddする（3D線に変換して追加）.
	 *
	 * @param shpRecord
	 * @param polyline2d
	 */
	public static void addPolyline2d(SHPRecord shpRecord, Polyline2d[] polyline2d){

		// A null or empty array is logged and ignored instead of throwing.
		if( polyline2d == null || polyline2d.length == 0 ){
			ErrorLog.println("SHPRecordUtil::addPolyline2d polyline2d is null");
			return;
		}

		for( int i = 0 ; i < polyline2d.length ; i++ ){
			addPolyline2d(shpRecord, polyline2d[i]);
		}
	}


	/**
	 * 2D線を addする（3D線に変換して追加）.
	 *
	 * @param shpRecord
	 * @param polyline2d
	 */
	public static void addPolyline2d(SHPRecord shpRecord, Polyline2d polyline2d){

		// Every vertex gets the constant z of -999.0, so the 2D line can be held as a Polyline3d.
		Polyline3d polyline3d = polyline2d.createPolyline3d(-999.0);
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, true, shpRecord);	//2D判定 なので false
		shpRecord.addElement(shpPolyline);
	}



	/**
	 * 3D線をみな一まとめにしてaddする.
	 *
	 * @param shpRecord
	 * @param polyline3d
	 */
	public static void addPolyline3d(SHPRecord shpRecord, Polyline3d[] polyline3d){

		if( polyline3d == null || polyline3d.length == 0 ){
			ErrorLog.println("SHPRecordUtil::addPolyline3d polyline3d is null");
			return;
		}

		for( int i = 0 ; i < polyline3d.length ; i++ ){
			addPolyline3d(shpRecord, polyline3d[i]);
		}
	}



	/**
	 * 3D線を addする.
	 *
	 * @param shpRecord
	 * @param polyline3d
	 */
	public static void addPolyline3d(SHPRecord shpRecord, Polyline3d polyline3d){

		// The record holds a clone, not the caller's Polyline3d instance.
		Polyline3d poly3d = (Polyline3d) polyline3d.clone();
		SHPPolyline shpPolyline = new SHPPolyline(poly3d, true, true, shpRecord);
		shpRecord.addElement(shpPolyline);
	}



	/**
	 * 1線分を addする.
	 *
	 * @param shpRecord
	 * @param segment3d
	 */
	public static void addSegment3d(SHPRecord shpRecord, Segment3d segment3d){

		Polyline3d poly3d = segment3d.createPolyline3d();
		SHPPolyline shpPolyline = new SHPPolyline(poly3d, true, true, shpRecord);
		shpRecord.addElement(shpPolyline);
	}



	/**
	 * 四角を追加.
	 *
	 * @param shpRecord
	 * @param cx	中心座標x
	 * @param cy	中心座標y
	 * @param cz	中心座標z
	 * @param widthX	 四角のx方向の幅
	 * @param widthY	 四角のy方向の幅
	 */
	public static void addRectangle(SHPRecord shpRecord, double cx, double cy, double cz, double widthX, double widthY){

		// The corners run from lower-left up, across, down and back to the start, which closes the
		// ring. Example: cx=10, cy=20, widthX=4, widthY=2 give (8,19), (8,21), (12,21), (12,19)
		// and again (8,19), all at height cz.
		double dx = widthX * .5D;
		double dy = widthY * .5D;

		double x0 = cx - dx;
		double y0 = cy - dy;

		double x1 = cx - dx;
		double y1 = cy + dy;

		double x2 = cx + dx;
		double y2 = cy + dy;

		double x3 = cx + dx;
		double y3 = cy - dy;

		Polyline3d poly3d = new Polyline3d(5);
		poly3d.add(x0, y0, cz);
		poly3d.add(x1, y1, cz);
		poly3d.add(x2, y2, cz);
		poly3d.add(x3, y3, cz);
		poly3d.add(x0, y0, cz);

		SHPPolyline shpPolygon = new SHPPolyline(poly3d, true, true, shpRecord);	//polyline
		shpRecord.addElement(shpPolygon);
	}




	/**
	 * shpRecordSrc から　shpRecordDst へ 項目を コピーする.
	 *
	 * @param shpRecordSrc	source
	 * @param shpRecordDst	destination
	 */
	public static void copyAttribute(SHPRecord shpRecordSrc, SHPRecord shpRecordDst) {

		// All the work is done by SHPRecord.copyAttribute on the destination.
		shpRecordDst.copyAttribute(shpRecordSrc);
	}




	/**
	 * shpRecordSrc から　shpRecordDst へ fieldName の 内容を コピーする.
	 *
	 * @param shpRecordSrc
	 * @param shpRecordDst
	 * @param fieldName
	 * @return boolean
	 */
	public static boolean copyFieldString(SHPRecord shpRecordSrc, SHPRecord shpRecordDst, String fieldName) {

		// Both records must already define the field; if either lacks it, the method logs and
		// returns false without changing the destination.
		boolean b = shpRecordSrc.hasFieldName(fieldName);
		if( !b ){
			Chk.wrt("SHPRecordUtil::copyFieldString shpRecordSrc no filed [" + fieldName + "]");
			return false;
		}
		b = b &&  shpRecordDst.hasFieldName(fieldName);
		if( !b ){
			Chk.wrt("SHPRecordUtil::copyFieldString shpRecordDst no filed [" + fieldName + "]");
			return false;
		}

		String value = shpRecordSrc.getAttributeString(fieldName);
		// A null or empty source value is written as an empty string, so after a true result the
		// destination field has always been overwritten.
		if( value == null || value.length() == 0 ){
			shpRecordDst.setAttributeString(fieldName, "");
			Chk.wrt("SHPRecordUtil::copyFieldString fieldName=[" + fieldName + "] set space");

		}else{
			//value is string
			shpRecordDst.setAttributeString(fieldName, value);
			Chk.wrt("SHPRecordUtil::copyFieldString fieldName=[" + fieldName + "] set string=[" + value + "]");
		}

		return true;
	}



	/**
	 * ソートされたフィールド値群を返す（null Value を含む）.<br/>
	 * 重複は含まない<br/>
	 *
	 * @param  fieldName フィールド名
	 * @param  shpData
	 * @return String[] 最後が　null のときは空白を含む
	 */
	public static String[] getFieldValueWithoutDuplicatin(String fieldName, SHPData shpData) {


		// Returns null, not an empty array, when the field, its column index or any alive record
		// is missing.
		if( shpData.hasFieldName(fieldName) == false ){
			//no field
			ErrorLog.println("SHPRecordUtil::getFieldValuesSorted no fieldName " + fieldName);
			return null;
		}

		DBFData dbfData = shpData.getDbfData();
		int fieldIndex = dbfData.getColumnIndex(fieldName);
		if( fieldIndex < 0 ){
			ErrorLog.println("SHPRecordUtil::getFieldValuesSorted no index for fieldName " + fieldName);
			return null;
		}

		// Only alive records are counted, and the value for record i is read from DBF row i.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if( shpRecord == null || shpRecord.length == 0 ){
			ErrorLog.println("SHPRecordUtil::getFieldValuesSorted shpRecord is null");
			return null;
		}

		HashSet<String> hashSet = new HashSet<>();

		boolean containNull = false;


		//重複しないようにhashに
		for( int i = 0 ; i < shpRecord.length ; i++ ){

			String temp = dbfData.getAttributeString(i, fieldIndex);
			// Null and empty values stay out of the set; they only set containNull.
			if( temp == null || temp.length() == 0 ){
				containNull = true;
				continue;
			}

			if( !hashSet.contains(temp) ){
				hashSet.add(temp);
			}
		}


		//String -> ソーティング
		Object[] object = hashSet.toArray();
		if( object == null || object.length == 0 ){

			//すべて空
			if( containNull ){
				String[] result = new String[1];
				result[0] = null;
				return result;
			}

			ErrorLog.println("SHPRecordUtil::getFieldValuesSorted unknown error return null");
			return null;
		}

		// The strings sort in String's natural order, by char values.
		Arrays.sort(object);


		String[] result = null;
		// If any value was empty, one extra slot holds null at the end. Example: values b, a,
		// empty, b give [a, b, null]; if every value is empty, the earlier branch returns [null].
		if( containNull ){
			//１つ余計に必要
			result = new String[object.length + 1];
		}else{
			result = new String[object.length];
		}


		//Object -> String[]
		for( int i = 0 ; i < object.length ; i++ ){

			result[i] = (String) object[i];
		}

		if( containNull ){
			//最後の１つに null を格納
			result[object.length] = null;
		}

		return result;
	}



	/**
	 * ArrayList から 直に　SHPRecord[] に変換する.
	 *
	 * @param  arrayList
	 * @return
	 */
	public static SHPRecord[] systemArraycopy(ArrayList arrayList) {

		if( arrayList == null ){
			return  null;
		}
		if( arrayList.isEmpty() ){
			return  null;
		}

		// System.arraycopy throws ArrayStoreException if the list holds anything that is not an
		// SHPRecord.
		Object[] objects = arrayList.toArray();
		SHPRecord[] shpRecord = new SHPRecord[objects.length];

		System.arraycopy(objects, 0, shpRecord, 0, objects.length);

		return shpRecord;
	}



	/**
	 * ライセンスなしの場合、間引いたバージョンにする.
	 *
	 * @param shpRecord0
	 * @param existLicense
	 */
	static SHPRecord[] thinOutForLicense(SHPRecord[] shpRecord0, boolean existLicense){

		if( shpRecord0 == null || shpRecord0.length == 0 ){
			ErrorLog.println("SHPRecordUtil::thinOutForLicense shpRecord0 is null");
			return null;
		}

		// With a licence, the input array itself is returned, not a copy.
		if( existLicense ){
			return shpRecord0;		//有効
		}

		ArrayList<SHPRecord> arrayList = new ArrayList<>(shpRecord0.length);

		for( int i = 0 ; i < shpRecord0.length ; i++ ){

			int needMod6 = 20;
			// Records whose index mod 20 is 7, 11, 13, 17 or 19 are dropped, five of every twenty.
			// Example: 40 records keep 30. Index 0 is always kept, so shpRecord1 is never null
			// here.
			switch (i % needMod6) {


			case 7:
			case 11:
			case 13:
			case 17:
			case 19:
				//無効
				break;

			default:
				//有効
				arrayList.add(shpRecord0[i]);
			}
		}

		SHPRecord[] shpRecord1 = systemArraycopy(arrayList);

		Chk.wrt("SHPRecordUtil::thinOutForLicense shpRecord0.length = " + Fmt.insertComma(shpRecord0.length));
		Chk.wrt("SHPRecordUtil::thinOutForLicense shpRecord1.length = " + Fmt.insertComma(shpRecord1.length));

		return shpRecord1;
	}


}
