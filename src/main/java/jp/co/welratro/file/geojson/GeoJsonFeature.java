/*
 * Holds one GeoJSON feature: a property map from key to value, plus up to one single and one multi
 * geometry each for point, line and polygon. GeoJsonData reads it through the package-level
 * getters, asking per key whether the value is numeric, how many decimals it has and how many
 * bytes it takes, so it can size the shapefile columns. It then reads the string values and
 * geometries to fill records. Values may be strings or nested maps; GeoJsonFeatureUtil turns
 * nested maps into a string, and any other type counts as no value.
 */
package jp.co.welratro.file.geojson;

import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.StringUtil;

public class GeoJsonFeature {
	/**属性リスト　HashMap
	 */
	private HashMap hashMapProperties = null;
	
	public GeoJsonFeature(){		
	}
	
	/**プロパティを持つHashMapを設定する。.
	 * @param hashMapProperties プロパティHashMap
	 */
	void setHashMapPropertis(
		HashMap hashMapProperties
	){
		// The map is kept by reference, not copied, so later changes to it show through in every
		// query.
		this.hashMapProperties = hashMapProperties;
	} 

	/**プロパティキーに対する値を返す。.
	 * @param stringPropertyKeyString 属性キー
	 * @return 属性値
	 */
	String getPropertyString(
		String stringPropertyKeyString
	){
		if (hashMapProperties == null) {
			return null;
		}
		
		// A key absent from the map and a key mapped to null both give null.
		Object object = hashMapProperties.get(stringPropertyKeyString);
		if (object == null) {
			return null;
		}
		
		if (object instanceof String) {
			return (String) object; 
		} else if (object instanceof HashMap) {
			return GeoJsonFeatureUtil.createStringFromHashMapValue((HashMap) object);
		} else {
			return null;
		}
	}

	/**プロパティキーに対する値が数値かを返す。.
	 * @param stringPropertyKeyString 属性キー
	 * @return 数値:true
	 */
	boolean isPropertyNumber(
		String stringPropertyKeyString
	){
		if (hashMapProperties == null) {
			return false;
		}
		
		Object object = hashMapProperties.get(stringPropertyKeyString);
		if (object == null) {
			return false;
		}
		
		if (object instanceof String) {
			String string = (String) object;
			if (string == null) {
				return false;
			}
			if (string.length() == 0) {
				return false;
			}
			boolean bool = StringUtil.isNumber(string);
			if (bool == true) {
				return true;
			} else {
				return false;
			}
		} else if (object instanceof HashMap) {
			return false;
		} else {
			return false;
		}
	}

	/**プロパティキーに対する値の数値の小数点以下の位置を返す。.
	 * <p>数値でなければ 0 を返す。
	 * 
	 * @param stringPropertyKeyString 属性キー
	 * @return 小数点以下の位置
	 */
	int getDecimalPlace(
		String stringPropertyKeyString
	){
		if (hashMapProperties == null) {
			return 0;
		}
		
		Object object = hashMapProperties.get(stringPropertyKeyString);
		if (object == null) {
			return 0;
		}
		
		if (object instanceof String) {
			String string = (String) object;
			if (string == null) {
				return 0;
			}
			if (string.length() == 0) {
				return 0;
			}
			boolean bool = StringUtil.isNumber(string);
			if (bool == true) {
				// Only strings that StringUtil.isNumber accepts reach getDecimalPlace. Everything
				// else counts as 0 decimals, which never raises the column maximum in GeoJsonData.
				return StringUtil.getDecimalPlace(string);
			} else {
				return 0;
			}
		} else if (object instanceof HashMap) {
			return 0;
		} else {
			return 0;
		}
	}
	
	/**プロパティキーに対する値のバイト長を返す。.
	 * @param stringPropertyKeyString 属性キー
	 * @return バイト長、値がなければ -1
	 */
	int getPropertyByteSize(
		String stringPropertyKeyString
	){
		if (hashMapProperties == null) {
			return -1;
		}
		
		Object object = hashMapProperties.get(stringPropertyKeyString);
		if (object == null) {
			return -1;
		}
		
		if (object instanceof String) {
			String string = (String) object;
			if (string == null) {
				return -1;
			}
			if (string.length() == 0) {
				// An empty string returns 0 rather than -1, separating present-but-empty from
				// absent, though both end up as width 1 in GeoJsonData.
				return 0;
			}
			// getBytes uses the platform default charset, so a multibyte character counts as more
			// than one byte; e.g. "abc" gives 3.
			return string.getBytes().length;
		} else if (object instanceof HashMap) {
			String string = GeoJsonFeatureUtil.createStringFromHashMapValue((HashMap) object);
			if (string != null) {	
				return string.getBytes().length;
			}
			return -1;
		} else {
			return -1;
		}
	}
	/**座標点の存在判定。.
	 */
	boolean type_Point = false;
	/**座標線の存在判定。.
	 */
	boolean type_LineString = false;
	/**座標面の存在判定。.
	 */
	boolean type_Polygon = false;
	/**座標マルチ点の存在判定。.
	 */
	boolean type_MultiPoint = false;
	/**座標マルチ線の存在判定。.
	 */
	boolean type_MultiLineString = false;
	/**座標マルチ面の存在判定。.
	 */
	boolean type_MultiPolygon = false;
	
	
	/**座標点  {@link javax.vecmath.Point3d} */
	private Point3d point3dSingle = null;
	/**
	 * The multi geometries parallel the single ones. GeoJsonData reads each only when the matching
	 * multi flag on the data object is set.
	 */
	private Point3d[] point3dMulti = null;
	/**座標線  {@link ixdefen.geometry.Polyline3d} */
	private Polyline3d polyline3dSingle = null;
	private Polyline3d[] polyline3dMulti = null;
	/**座標面  {@link ixdefen.geometry.PolygonOutside} */
	private PolygonOutside polygonOutsideSingle = null;
	private PolygonOutside[] polygonOutsideMulti = null;


	/**Point3dをGeoJsonFeatueに設定する。.
	 * @param point3d Point3d の座標
	 */
	void setPoint3dSingle(
		Point3d point3d
	){
		this.point3dSingle = point3d;
	}
	Point3d getPoint3dSingle(){
		return this.point3dSingle; 
	}
	Point3d[] getPoint3dMulti(){
		return this.point3dMulti; 
	}

	/**Point3d[]をGeoJsonFeatueに設定する。.
	 * @param point3d Point3d の座標
	 */
	void setPoint3dMulti(
		Point3d[] point3d
	){
		this.point3dMulti = point3d;
	}

	/**Polylineをセットする。.
	 * @param polyline Polyline 座標   
	 */
	void setPolyline3dSingle(
		Polyline3d polyline
	){
		this.polyline3dSingle = polyline;
	}
	Polyline3d getPolyline3dSingle(){
		return this.polyline3dSingle; 
	}
	
	/**Polyline[]をセットする。.
	 * @param polyline Polyline[] 座標   
	 */
	void setPolyline3dMulti(
		Polyline3d[] polyline
	){
		this.polyline3dMulti = polyline;
	}
	
	Polyline3d[] getPolyline3dMulti(){
		return this.polyline3dMulti;
	}
	
	/**PolygonOutsideをセットする。.
	 * @param polygonAbc Polygon 座標
	 */
	void setPolygonOutsideSingle(
		PolygonOutside polygonAbc
	){
		this.polygonOutsideSingle = polygonAbc;
	}

	PolygonOutside getPolygonOutsideSingle(){
		return this.polygonOutsideSingle; 
	}
	
	/**PolygonOutside[]をセットする。.
	 * @param polygonAbc Polygon[] 座標
	 */
	void setPolygonOutsideMulti(
		PolygonOutside[] polygonAbc
	){
		this.polygonOutsideMulti = polygonAbc;
	}

	PolygonOutside[] getPolygonOutsideMulti(){
		return this.polygonOutsideMulti; 
	}
	
}
