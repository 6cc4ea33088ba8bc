/*
 * Collects GeoJSON features and the union of their property keys, then turns them into shapefile
 * data, one SHPData per geometry kind that the type flags mark as present. The flags, the key set
 * and the feature list are filled through the package-level setters and fields, and must be
 * complete before createShpData0 runs. createShpData0 builds a file path and a schema for each
 * flagged kind through createShpData1, fills records in the matching createShpData2 method, and
 * takes each record's attributes from createShpData3. The attribute schema is inferred by scanning
 * every feature's value for each key: numeric or text, width and decimal places.
 */
package jp.co.welratro.file.geojson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class GeoJsonData {

	/** プロパティがない場合に追加する "ID"属性フィールド名 */
	private static final String FIELD_NAME_ID = "ID";
	
	
	/** GeoJson全体で持つHashSet<String> プロパティフィールドのキー名 */
	private HashSet hasSetPropertiyKeyString = new HashSet();
	
	/**
	 * Geometry-kind flags read by createShpData0 and the createShpData2 methods. Nothing in this
	 * class sets them, so whoever fills the features must also set them.
	 */
	boolean type_Point = false;
	boolean type_LineString = false;
	boolean type_Polygon = false;
	boolean type_MultiPoint = false;
	boolean type_MultiLineString = false;
	boolean type_MultiPolygon = false;
	
	/** GeoJson全体で持つ{@link jp.co.welratro.file.geojson.GeoJsonFeature}のArrayList */
	private ArrayList arrayListGeoJsonFeature = new ArrayList();
	
	public GeoJsonData(){
		
	}
	
	/**
	 * Adds one key to the shared key set. Null and empty keys are dropped with a check log line,
	 * and a key already present is left as is, so each key appears once however many features
	 * carry it.
	 */
	void setPropertiyKeyString(
		String string
	){
		if (string == null) {
			Chk.wrt("GeoJsonData::setPropertiyKeyString string is null");
			return;			
		}

		if (string.length() == 0) {
			Chk.wrt("GeoJsonData::setPropertiyKeyString string length is zero");
			return;			
		}

		if (hasSetPropertiyKeyString.contains(string) == false) {
			hasSetPropertiyKeyString.add(string);
		}
		
		return;
	}
	
	/**プロパティフィールドのキー名配列を読み出す。.
	 * @return プロパティフィールドのキー名 String[]
	 */
	public String[] getPropertiyKeyString(){
		// Returns null rather than an empty array when no key was ever added. createShpData1 and
		// createShpData3 both treat null as no properties and fall back to the single ID field.
		if (hasSetPropertiyKeyString.isEmpty() == true) {
			return null;
		}
		
		Object[] objects = hasSetPropertiyKeyString.toArray();
		String[] stringRets = new String[objects.length];
		for (int ii = 0; ii < objects.length; ii++) {
			stringRets[ii] = (String) objects[ii]; 
		}			
		// Sorting fixes the key order, so field index ii in createShpData1 and attribute index jj
		// in createShpData3 refer to the same key, even though each gets its array from a separate
		// call to this method.
		Arrays.sort(stringRets);			
		return stringRets;
	}

	/**アレイリストにGeoJsonFeatureを追加します。.
	 * @param geoJsonFeature GeoJsonFeature
	 */
	void setGeoJsonFeature(
		GeoJsonFeature geoJsonFeature
	){
		arrayListGeoJsonFeature.add(geoJsonFeature);
	}

	/**アレイリストに含まれるGeoJsonFeatureの数を返す。.
	 * @return 数
	 */
	public int getGeoJsonFeatureSize(){
		return arrayListGeoJsonFeature.size();
	}

	/**アレイリストからGeoJsonFeatureを取り出す。.
	 * @return GeoJsonFeature[]
	 */
	GeoJsonFeature[] getGeoJsonFeature(){
		// An empty list yields null rather than a zero-length array, which the aggregate methods
		// below turn into false or -1.
		if (arrayListGeoJsonFeature.isEmpty() == true) {
			return null;
		}
		
		Object[] objects = arrayListGeoJsonFeature.toArray();
		GeoJsonFeature[] ret = new GeoJsonFeature[objects.length];  
		for (int ii = 0; ii < objects.length; ii++) {
			ret[ii] = (GeoJsonFeature) objects[ii]; 
		}
		return ret;
	}
	
	/**このプロパティのフィールドの値が数字のみかを返す。.
	 * <p>このプロパティの全データがチェック対象
	 * @param stringPropertyKeyString プロパティフィールドのキー名
	 * @return 数字のみかを返す:true;
	 */
	public boolean isPropertyNumber(
		String stringPropertyKeyString
	){
		// A key is numeric only if every feature's value is numeric. A feature that lacks the key,
		// has an empty value or holds a nested map fails the test, so one missing value makes the
		// whole column text.
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if (geoJsonFeature == null) {
			return false;
		}
		
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			boolean ret = geoJsonFeature[ii].isPropertyNumber(stringPropertyKeyString);
			if (ret == false) {
				return false;
			}
		}
		return true;
	}

	/**このプロパティのフィールドの値の数字の小数点以下の位置を返す。.
	 * <p>このプロパティの全データがチェック対象
	 * <P>データに値がないものは数字の判定に利用しない
	 * <p>何もないければ「-1」を、整数なら「0」を、返す。
	 * 
	 * @param stringPropertyKeyString プロパティフィールドのキー名
	 * @return 数字の小数点以下の位置
	 */
	public int getDecimalPlace(
		String stringPropertyKeyString
	){
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if (geoJsonFeature == null) {
			return -1;
		}
		
		// Starting from 0 means that, with at least one feature, the result never goes below 0,
		// even when no value is numeric; -1 comes only from an empty feature list. The result is
		// the maximum over all features, e.g. per-feature results 0, 2 and 1 give 2.
		int iRet = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			int len = geoJsonFeature[ii].getDecimalPlace(stringPropertyKeyString);
			if (len > iRet) {
				iRet = len;
			}
		}
		return iRet;
	}

	/**このプロパティのフィールドの値の長さを返す。.
	 * 
	 * <p>このプロパティの全データがチェック対象
	 * <p>何もないければ「-1」を返す
	 * <p>バイト長を返すから、2バイト文字への対応が考慮されない
	 * @param stringPropertyKeyString プロパティフィールドのキー名
	 * @return バイト長
	 */
	public int getPropertyByteSize(
		String stringPropertyKeyString
	){
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if (geoJsonFeature == null) {
			return -1;
		}
		
		// Keeps the largest byte length over all features, starting from -1 so that a key with no
		// value anywhere still returns -1. For example, values "ab", absent and "abcd" give 2, -1
		// and 4, so the result is 4.
		int iRet = -1;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			int bytesize = geoJsonFeature[ii].getPropertyByteSize(stringPropertyKeyString);
			if (bytesize > iRet) {
				iRet = bytesize;
			}
		}
		return iRet;
	}

	/**このクラスの持つデータをダンプ出力する.
	 */
	public void checkWrite(){
		// Writes the key set in set iteration order (not sorted), the six type flags and the
		// comma-formatted feature count to the check log.
		if (hasSetPropertiyKeyString.isEmpty() == false) {
			Object[] objects = hasSetPropertiyKeyString.toArray();
			for (int ii = 0; ii < objects.length; ii++) {
				Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString ii=" + ii + " " + objects[ii]);
			}			
		} else {
			Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString is empty");
		}
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_Point = " + type_Point);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_LineString = " + type_LineString);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_Polygon = " + type_Polygon);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiPoint = " + type_MultiPoint);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiLineString = " + type_MultiLineString);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiPolygon = " + type_MultiPolygon);
		Chk.wrt("GeoJsonData::checkWrite arrayListGeoJsonFeature.size " + Fmt.insertComma(arrayListGeoJsonFeature.size()));
	}

	/**このGeoJsonDataのデータを持つSHPDataをジオメトリ種別ごとに生成して返す.
	 * 
	 * @return SHPData[]  nullの場合は生成できなかった
	 */
	public SHPData[] createShpData0(
		File fileShp,
		Reportable reportable
	){
		// Capacity 6 matches the six geometry kinds tested below. A kind whose flag is set but
		// which produces no record is left out of the result.
		ArrayList arrayListShpData = new ArrayList(6); // 以下のif文の数で考える
		// Each kind writes to its own file in fileShp's directory, named from the body name
		// StringUtil gives for fileShp plus a kind suffix such as _Point.shp. The shape type
		// passed to createShpData1 is only a starting value, which the filling method may switch
		// to its Z variant.
		if (type_Point == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_Point.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 1, reportable);
			boolean ret = this.createShpData2PointSingle(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		if (type_LineString == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_LineString.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 3, reportable);
			boolean ret = this.createShpData2PolylineSingle(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		if (type_Polygon == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_Polygon.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 5, reportable);
			boolean ret = this.createShpData2PolygonSingle(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		if (type_MultiPoint == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_MultiPoint.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 8, reportable);
			boolean ret = this.createShpData2PointMulti(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		if (type_MultiLineString == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_MultiLineString.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			// MultiLineString and MultiPolygon use the same starting shape types as LineString and
			// Polygon, so the single and multi forms of one kind go to separate files with the
			// same type.
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 3, reportable);
			boolean ret = this.createShpData2PolylineMulti(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		if (type_MultiPolygon == true) {
			File fileSHPSingle = fileShp.getParentFile();
			String bodyName = StringUtil.getBodyName(fileShp.getName());
			String fileName = bodyName + "_MultiPolygon.shp";
			fileSHPSingle = new File(fileSHPSingle, fileName);
			SHPData shpDataSingle = this.createShpData1(fileSHPSingle, 5, reportable);
			boolean ret = this.createShpData2PolygonMulti(shpDataSingle, reportable);
			if (ret == true) {
				arrayListShpData.add(shpDataSingle);
			}
		}

		// Null, not an empty array, signals that no kind produced any record.
		if (arrayListShpData.isEmpty()) {
			return null; // SHPfileがつくれなかった
		}
		SHPData[] shpData = SHPDataUtil.systemArraycopy(arrayListShpData);
		Chk.wrt("GeoJsonData::createShpData shpData.length = " + shpData.length);
		
		return shpData ;
	}
	
	/**
	 * Builds an empty, editable SHPData whose DBF schema has one field per sorted property key.
	 * When no key exists, it instead has a single numeric ID field of width 9. The shape type and
	 * file name come from the caller.
	 */
	private SHPData createShpData1(
		File fileSHP,
		int shapeType,
		Reportable reportable
	){
		String[] stringPropertyKeyString = this.getPropertiyKeyString();
		boolean isExist = false; 
		int fieldCount = 1;
		if (stringPropertyKeyString != null) {
			if (stringPropertyKeyString.length > 0) {
				isExist = true;
				fieldCount = stringPropertyKeyString.length;
			}
		}

		String[] fieldNameAL = new String[fieldCount];
		char[] fieldType = new char[fieldCount];
		int[] fieldSize = new int[fieldCount];
		int[] fieldDecCount = new int[fieldCount];
		// No per-field extras are given; both arrays go to SHPData as null.
		int[] fieldSpaceForDec1 = null;
		int[] fieldSRS = null;

		if (isExist == true) {
			for (int ii = 0; ii < stringPropertyKeyString.length; ii++) {
				// The field name passes through DBFDataUtil.checkFieldName, but the value lookups
				// below keep using the unaltered key.
				fieldNameAL[ii] = DBFDataUtil.checkFieldName(stringPropertyKeyString[ii], null);
				// A key becomes a numeric 'N' field with the widest decimal count found; otherwise
				// it becomes a character 'C' field with no decimals.
				if (this.isPropertyNumber(stringPropertyKeyString[ii]) == true) {
					fieldType[ii] = 'N';
					fieldDecCount[ii] = this.getDecimalPlace(stringPropertyKeyString[ii]);
				} else {
					fieldType[ii] = 'C';
					fieldDecCount[ii] = 0;						
				}
				int bytesize = this.getPropertyByteSize(stringPropertyKeyString[ii]);
				// Field width is the largest value byte length clamped to 1..254. No value
				// anywhere (-1) or only empty values (0) give 1, 12 gives 12, and 300 gives 254.
				if (bytesize <= 0) {
					fieldSize[ii] = 1;
				} else if (bytesize <= 254) {
					fieldSize[ii] = bytesize;
				} else {
					fieldSize[ii] = 254;
				}
			}
		} else {
			// 元データはこのフィールドがないが追加する
			fieldNameAL[0] = GeoJsonData.FIELD_NAME_ID;
			fieldType[0] = 'N';
			fieldSize[0] = 9;
			fieldDecCount[0] = 0;
		}

		SHPData shpData = new SHPData(
			shapeType,
			fileSHP.getName(),
			fileSHP.getAbsolutePath(),
			fieldNameAL,
			fieldType,
			fieldSize,
			fieldDecCount,
			fieldSpaceForDec1,
			fieldSRS,
			reportable
		);
		// The data is made editable before it is returned, since the createShpData2 methods add
		// records to it next.
		shpData.setEditable();
		return shpData;
	}
	
	
	/**Pointのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PointSingle(SHPData shpDataSingle, Reportable reportable){
		// Features without a single point are skipped, so a feature that has only other geometry
		// kinds adds nothing here. recordCount counts only written records and so drives the ID
		// numbering in createShpData3.
		if (type_Point == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		// The flag starts true and is cleared by any written point with z at or below -999.0. Only
		// when no such point occurs is the data switched to the Z shape type below, e.g. z values
		// 10 and 12 give PointZ, while 10 and -999 keep the starting type.
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			Point3d point3d = geoJsonFeature[ii].getPoint3dSingle();
			if (point3d == null) {
				continue;
			}
			if (point3d.z <= -999.0) {
				zMinusIsUndefined = false;
			}
			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標
			SHPRecordUtil.addPoint3d(shpRecord, point3d);			
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		// With no record written, false tells createShpData0 to leave this SHPData out.
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// PointZ
				shpDataSingle.setShapeType(11);
			}
			return true;
		}
		return false;
	}
	
	/**MultiPointのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PointMulti(SHPData shpDataSingle, Reportable reportable){
		if (type_MultiPoint == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			Point3d[] point3dMulti = geoJsonFeature[ii].getPoint3dMulti();
			if (point3dMulti == null) {
				continue;
			}
			
			// Every point of the feature is tested against the z threshold before the whole array
			// goes into one record.
			for(int jj = 0; jj < point3dMulti.length; jj++){
				if (point3dMulti[jj].z <= -999.0) {
					zMinusIsUndefined = false;
				}
			}
			
			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標
			SHPRecordUtil.addPoint3d(shpRecord, point3dMulti);			
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// MultiPointZ
				shpDataSingle.setShapeType(18);
			}
			return true;
		}
		return false;
	}
	
	/**Polylineのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PolylineSingle(SHPData shpDataSingle, Reportable reportable){
		if (type_LineString == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			Polyline3d polyline3dSingle = geoJsonFeature[ii].getPolyline3dSingle();
			if (polyline3dSingle == null) {
				continue;
			}
			// A line whose isUndefElevation is true keeps the starting type, following the same
			// rule as the point z test.
			if (polyline3dSingle.isUndefElevation() == true) {
				zMinusIsUndefined = false;
			}
			
			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標
			SHPRecordUtil.addPolyline3d(shpRecord, polyline3dSingle);			
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// PolyLineZ
				shpDataSingle.setShapeType(13);
			}
			return true;
		}
		return false;
	}
	
	/**MultiLineStringのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PolylineMulti(SHPData shpDataSingle, Reportable reportable){
		if (type_MultiLineString == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			Polyline3d[] polylineMulti = geoJsonFeature[ii].getPolyline3dMulti();
			if (polylineMulti == null) {
				continue;
			}
			for(int jj = 0; jj < polylineMulti.length; jj++){
				if (polylineMulti[jj].isUndefElevation() == true) {
					zMinusIsUndefined = false;
				}
			}

			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標
			SHPRecordUtil.addPolyline3d(shpRecord, polylineMulti);			
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// PolyLineZ
				shpDataSingle.setShapeType(13);
			}
			return true;
		}
		return false;
	}
	
	/**Polygonのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PolygonSingle(SHPData shpDataSingle, Reportable reportable){
		if (type_Polygon == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			PolygonOutside polygonOutside = geoJsonFeature[ii].getPolygonOutsideSingle();
			if (polygonOutside == null) {
				continue;
			}
			if (polygonOutside.isUndefElevation() == true) {
				zMinusIsUndefined = false;
			}
			
			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside);
			
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// PolygonZ
				shpDataSingle.setShapeType(15);
			}
			return true;
		}
		return false;
	}
	
	/**MultiPolygonのレコードを追加する。.
	 * @return レコードを追加した:true
	 */
	private boolean createShpData2PolygonMulti(SHPData shpDataSingle, Reportable reportable){
		if (type_MultiPolygon == false) {
			return false;
		}
		String[] stringPropertyKeyString = this.getPropertiyKeyString();		
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		boolean zMinusIsUndefined = true;
		int recordCount = 0;
		for(int ii = 0; ii < geoJsonFeature.length; ii++){
			PolygonOutside[] polygonMulti = geoJsonFeature[ii].getPolygonOutsideMulti();
			if (polygonMulti == null) {
				continue;
			}
			// An empty polygon array is skipped too, so no record without parts is written.
			if (polygonMulti.length == 0) {
				continue;
			}
			
			SHPRecord shpRecord = shpDataSingle.createNewRecord();
			// 属性
			this.createShpData3(geoJsonFeature[ii], stringPropertyKeyString, recordCount, shpRecord, reportable);
			// 座標			
			for(int jj = 0; jj < polygonMulti.length; jj++){
				if (polygonMulti[jj].isUndefElevation() == true) {
					zMinusIsUndefined = false;
				}
				
				SHPRecordUtil.addPolygonOutside(shpRecord, polygonMulti[jj]);
			}
			shpDataSingle.addRecord(shpRecord);
			recordCount += 1;
		}
		
		if (recordCount > 0) {
			if (zMinusIsUndefined == true) {
				// PolygonZ
				shpDataSingle.setShapeType(15);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Writes one feature's attributes into the record by field index. With keys, each non-empty
	 * value is clipped by DBFDataUtil.clipFieldValueString and stored as a string at the key's
	 * sorted index; a missing or empty value leaves that field unset. Without keys, the only field
	 * gets the 1-based record number, e.g. the third written record gets ID 3.
	 */
	private void createShpData3(
		GeoJsonFeature geoJsonFeature,
		String[] stringPropertyKeyString,
		int recordCount,
		SHPRecord shpRecord,
		Reportable reportable
	){
		if (stringPropertyKeyString != null) {
			for(int jj = 0; jj < stringPropertyKeyString.length; jj++){
				String stringFieldValue = geoJsonFeature.getPropertyString(stringPropertyKeyString[jj]);
				if (stringFieldValue == null) {
					continue;
				}
				if (stringFieldValue.length() <= 0) {
					continue;
				}
				
				stringFieldValue = DBFDataUtil.clipFieldValueString(stringFieldValue, reportable);
				shpRecord.setAttributeString(jj, stringFieldValue);
			}
		} else {
			// 追加する「ID」
			shpRecord.setAttributeInt(0, recordCount + 1);			
		}
	}
	
}
