/*
 * Turns a GeoJSON file into a GeoJsonData in stages, each of which takes the previous one's
 * result: readGeoJsonFile loads the text with the leading indentation of each line removed,
 * processStringToHashMap0 parses it through the JavaScript script engine, and
 * processStringToHashMap1 recursively converts the engine's objects into nested HashMaps. In those
 * maps, arrays use keys "0", "1", ... and scalar values are strings. processReportCoordSystem
 * reports the name and coordinate system from that map. processCreateGeoJsonData walks the
 * features, registers property keys and geometry-type flags on one shared GeoJsonData, and builds
 * points, polylines or polygons per feature, with getHashMapValues turning each index-keyed map
 * back into an ordered array. Failures are mostly signalled by returning null or false after
 * logging.
 */
package jp.co.welratro.file.geojson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.vecmath.Point3d;

import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GeoJson 関連のユーティリティクラス<br/>
 * GeoJson ファイルの読み込み・GeoJsonData の作成など
 */
public class GeoJsonReadUtil {
	
	/** UTF-8 */
	private static final String ENCODING_UTF8 = "UTF-8";

	/**
	 * GeoJsonファイルを読み込む<br/>
	 * 先頭のスペースなどを取り除いた文字列を生成｡
	 * @param fileTarget　対象ファイルオブジェクト
	 * @param measurableAction 進捗表示用 ( null 可 )
	 * @param reportable
	 * @return 読み込んだ文字列、失敗時は null
	 */
	public static String readGeoJsonFile(
			File fileTarget, MeasurableAction measurableAction, Reportable reportable) {

		// A missing file is only logged, not reported through reportable, and yields null.
		if ( ! fileTarget.exists() ) {
			ErrorLog.println("GeoJsonReadUtil::readGeoJsonFile not exist " + fileTarget.getAbsolutePath() );
			return null;
		}
		
		long length = fileTarget.length();
		// Progress uses the file length as its total; the loop below adds each line's character
		// count, line terminators excluded.
		if ( measurableAction != null ) {
			measurableAction.measureCountAll = length;
			measurableAction.measureCountCurrent = 0;
		}
		
		// Sized from the file length so appending seldom grows the buffer; the lines are appended
		// with no line breaks between them.
		StringBuilder stringBuilder = new StringBuilder((int)length);
		LineNumberReader in = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(fileTarget);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, ENCODING_UTF8);
			// 行単位で読む
			in = new LineNumberReader(inputStreamReader);
			String line;
			while ((line = in.readLine()) != null) {
				
				// 先頭のタブ・スペースを削除して連結（空白のみの行は捨てる）
				
				int lineLength = line.length();
				// Finds the first character that is neither tab nor space and appends from there,
				// so "    \"type\": \"Point\"," becomes "\"type\": \"Point\",". A line made only
				// of tabs and spaces never reaches the append and adds nothing.
				for (int ii = 0; ii < lineLength; ii++) {
					
					Character cc = line.charAt(ii);
					if (cc == '\t' || cc == ' ') {
						continue;
					} else {
						// With no indentation the whole line is appended, with no substring copy.
						if (ii==0) {
							stringBuilder.append(line);
						} else {
							stringBuilder.append( line.substring(ii, lineLength) );
						}
					    // Stops at the first non-blank character, so spaces and tabs inside the
					    // line are kept.
					    break;
					}
				}
				if ( measurableAction != null ) {
					measurableAction.measureCountCurrent += lineLength;
				}
			}
			// Closed here on the normal path; the IOException branch closes the reader on its own
			// path.
			in.close();

		} catch (FileNotFoundException ee) {
			// Only this branch reports through reportable, at level 4, and only when reportable is
			// non-null.
			if ( reportable != null ) {
				reportable.report( 4, fileTarget.getAbsolutePath() + " FileNotFoundException") ;
			}
			return null;
		} catch (IOException e) {
			// in is still null if the failure came before the reader was built. A failure on close
			// is ignored because null is returned anyway.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
			return null;
		}
		
		String string = stringBuilder.toString();
		// An empty file, or one with only blank lines, leaves the builder empty and counts as
		// failure.
		if ( string == null || string.length() == 0) {
			ErrorLog.println("GeoJsonReadUtil::readGeoJsonFile string is null for " + fileTarget.getAbsolutePath() );
			return null;
		}

		Chk.wrt("GeoJsonReadUtil::readGeoJsonFile string.length = " + Fmt.insertComma(string.length()) );
		
		return string;
	}

	/**
	 * 読み込んだ文字列からHashMapに入れる 初期処理 <br/>
	 *     文字列を JSON として解析し、その結果を HashMap に変換する<br/>
	 * @param string
	 */
	public static HashMap<String, Object> processStringToHashMap0(
			String string, MeasurableAction measurableAction, Reportable reportable) {
		
		Chk.wrt("GeoJsonReadUtil::processStringToHashMap0 init");
		
		if (string == null || string.length() == 0) {
			ErrorLog.println("GeoJsonReadUtil::processStringToHashMap0 string is null");
			return null;
		}
		
		// A new engine is made on every call. The text is handed over as the engine variable
		// geoJsonText rather than pasted into the script, so its quotes need no escaping.
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
		
		Object object = null;
		try {
			engine.put("geoJsonText", string);
			// If parsing throws, the trace is printed and object stays null; the reflective
			// conversion below then fails on it, and its catch returns null.
			object = engine.eval("JSON.parse(geoJsonText)");
			
		} catch (ScriptException e) {
			e.printStackTrace();
			
		}
	
		HashMap<String, Object> jReHashMap = null;
		
		// Rhino か Nashorn かで 戻り値のクラスが異なる
		boolean isRhino = false;
		// Engines are told apart by class name. Only this Rhino class name selects the Rhino
		// calls; any other engine takes the keySet/get(Object) calls.
		if ( engine.getClass().getName().equals("com.sun.script.javascript.RhinoScriptEngine") ) {
			isRhino = true;
		} else {
			isRhino = false;
		}
		Chk.wrt("GeoJsonReadUtil::processStringToHashMap0 isRhino = " + isRhino );

		try {

			// Any exception from the reflective conversion, such as a missing class or method, is
			// printed and turned into a null result.
			jReHashMap = GeoJsonReadUtil.processStringToHashMap1(object, isRhino);		

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
				
		Chk.wrt("GeoJsonReadUtil::processStringToHashMap0 term");
		
		return jReHashMap;
	}
	
	/**
	 * processStringToHashMap0 から呼び出される 再帰関数<br/>
	 * @param object スクリプトの評価結果
	 * @param isRhino Rhino エンジンの場合 true
	 * @return キーと値（文字列 または 入れ子の HashMap）
	 * @throws Exception
	 */
	private static HashMap<String, Object> processStringToHashMap1(
			Object object,
			boolean isRhino) 
					throws Exception {
		
		// Matters only under Rhino, where arrays are NativeArray and need an int-indexed get;
		// under any other engine isArray stays false.
		boolean isArray = false;
        // NativeArrayか調べる( Rhino )
		if(isRhino) {
            // Loaded by name on each call; a ClassNotFoundException propagates out to the caller's
            // catch.
            Class nativeArrayClass = Class.forName("sun.org.mozilla.javascript.internal.NativeArray");
            if(nativeArrayClass.isInstance(object)) {
                // NativeArrayである
            	isArray = true;
            }
        }

        // Engine classes are looked up by name through reflection, so this file needs neither
        // engine's internal packages at compile time. Under Nashorn the parsed object is itself
        // a ScriptObjectMirror, whose package differs between the JDK's engine and the standalone
        // one, so its own class name is used.
        String scriptObjectMirrorClassName = 
        	isRhino ? 
        			"sun.org.mozilla.javascript.internal.Scriptable" :
        				object.getClass().getName() ;
        	
        // Values that are instances of this class are treated as nested JSON objects or arrays and
        // converted recursively. Every other value becomes a string.
        Class scriptObjectMirrorClass = Class.forName(scriptObjectMirrorClassName);
        
        Object[] keys;
        
        if (isRhino) {
        	// Rhino's getIds gives the property ids; for a NativeArray these are the indices,
        	// which are cast to Integer below.
        	Method getIds = object.getClass().getMethod("getIds");
        	keys = (Object[])getIds.invoke(object);
        	
        } else {
        	// Under Nashorn, arrays are ScriptObjectMirror too and keySet yields their indices.
        	// Both engines therefore end up with keys "0", "1", ..., which getHashMapValues and the
        	// features loop read back by index.
        	Method method = object.getClass().getMethod("keySet");
        	Set<Object> set = (Set<Object>)method.invoke(object);
        	keys = set.toArray();
        	
        }
        	
        // The get signature is chosen once per object: get(int, Scriptable) for Rhino arrays,
        // get(String, Scriptable) for Rhino objects, and get(Object) otherwise. The Rhino forms
        // are called with null as the second argument.
        Method get = isArray ? 
                     object.getClass().getMethod("get", int.class, scriptObjectMirrorClass) :
                     (isRhino ?
                    		 object.getClass().getMethod("get", Class.forName("java.lang.String"), scriptObjectMirrorClass) :
                    			 object.getClass().getMethod("get", Class.forName("java.lang.Object")) );
                     
        // Keys are stored via toString, so Rhino's Integer indices become "0", "1", ... just like
        // the other engine's.
        HashMap<String, Object> map = new HashMap<String, Object>();
        
        for (Object key : keys) {
        	
            Object value = isArray ? 
            		get.invoke(object, (Integer) key, null) : 
            			(isRhino ? 
            					get.invoke(object, key.toString(), null) : 
            						get.invoke(object, key) );
            
    		if (key.toString().compareTo("features") == 0){
}
            
            if( value != null ) {
                // Nested objects and arrays recurse into their own HashMap. Numbers and booleans
                // are stored as their toString text, which is why the geometry code reads
                // coordinates as String and parses them with StringUtil.parseDouble.
                if(scriptObjectMirrorClass.isInstance(value)) {
                    map.put(key.toString(), GeoJsonReadUtil.processStringToHashMap1(value, isRhino));
                } else {
                    map.put(key.toString(), value.toString());
                }
            } else {
            	// A JSON null is kept as a key mapped to null; getHashMapValues then rejects it
            	// like a missing entry.
            	map.put(key.toString(), null);
            }
        }

		return map;
	}	
	
	/**
	 * TypeFeatureCollection にある 座標系名称など<br/>
	 * 
	 *   1) EPSG をもとに 座標系名称を取得<br/>
	 *   2) JGD 2011 を調べる<br/>
	 * 
	 * @param jRhinoHashMap
	 */
	public static void processReportCoordSystem(
			HashMap jRhinoHashMap,
			Reportable reportable) {
		
		Object object;
		
		// name 稀に
		object = jRhinoHashMap.get("name");
		// The optional top-level name is reported at level 3 only when it is a string. reportable
		// must be non-null whenever this branch or the crs branch reports.
		if (object != null) {
			if (object instanceof String) {
				String string = (String)object;
				reportable.report(3," name = " + string);
			}
		}
		
		// crs and its properties are cast to HashMap directly, so each must be a JSON object when
		// present; if either is absent, no coordinate system is reported.
		HashMap hashMapCrs = (HashMap) jRhinoHashMap.get("crs");
		
		if (hashMapCrs != null) {
			HashMap hashMapProperties = (HashMap) hashMapCrs.get("properties");
			
			if (hashMapProperties != null) {
				String nameCrs = (String)hashMapProperties.get("name");
				
				// Only names starting with the OGC URN prefix are reported; any other name
				// produces no output at all.
				if (nameCrs != null && nameCrs.indexOf("urn:ogc:def:crs:") == 0) {
					
					// urn:ogc:def:crs:EPSG::6677 など

					boolean sDec = false;

					// Splitting the example above at every colon, including the empty part between
					// "EPSG" and the code, gives seven parts. The authority is at index 4 and the
					// code at index 6, which is what the checks below expect.
					String[] strings = StringUtil.parseColonToString(nameCrs);
					
					if (strings != null && strings.length >= 7) {
						if (strings[4] != null && strings[4].compareToIgnoreCase("EPSG") == 0) {
							if (strings[6] != null) {
								// A non-numeric code falls through with sDec still false, so the
								// raw name is reported.
								if (StringUtil.isIntegerNumber(strings[6])) {
									// 数字とける
									int nn = Integer.parseInt(strings[6]);
									if (nn == 6668) {
										
										// JGD2011
										reportable.report(3, " " + nameCrs + " JGD2011");
										sDec = true;

									} else if (6669 <= nn && nn <= 6687) {
										
										// 平面直角座標系
										int ii = nn -6669 + 1;
										
										// Codes 6669 to 6687 map to a 1-based number ii, whose
										// description is strings0[ii-1]. For example, EPSG 6677
										// gives ii = 6677 - 6669 + 1 = 9 and strings0[8]. The
										// description array therefore needs at least 19 entries.
										String[] strings0 = BLPoint.getCoordinateSystemDescription();
										
										reportable.report(3, " " + nameCrs + " \u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb " + strings0[ii-1]);
										sDec = true;
										
									}
									
								}
							}								
						}												
					} 

					// Any other EPSG code, another authority, or a name with fewer than seven
					// parts is still reported, without a description.
					if (!sDec) {
						reportable.report(3, " " + nameCrs);
					}
				}
			}
		}
	}

	/**
	 * プロパティとジオメトリ情報をリストに登録<br/>
	 *     （複数フィーチャー対応）<br/>
	 * @param jRhinoHashMap
	 * @param reportable
	 * @return 失敗時は null
	 */
	public static GeoJsonData processCreateGeoJsonData(
			HashMap jRhinoHashMap,
			Reportable reportable) {
		
		// Shared by every feature: property keys and geometry-type flags from all features
		// accumulate on it.
		GeoJsonData geoJsonData = new GeoJsonData();
		
		int size = jRhinoHashMap.size();
		
		// features must be a JSON array, which processStringToHashMap1 stores as a map keyed "0",
		// "1", ...; a file without one yields null.
		HashMap hashMapFeatures = (HashMap) jRhinoHashMap.get("features");

		if (hashMapFeatures == null) {
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJssnData hashMapFeatures no features");
			return null;
		}
		// The loop bound is the feature count; the top-level entry count read above is not used.
		size = hashMapFeatures.size();

		GeoJsonFeature geoJsonFeature;
		for (int ii = 0; ii < size; ii++) {
			// Features are read by index, in file order. A gap in the keys, a non-object feature,
			// or any feature that fails to build makes the whole result null, so no partial data
			// is returned.
			Object object = hashMapFeatures.get( Integer.toString(ii) );
			if (object == null) {
				ErrorLog.println("GeoJsonReadUtil::processCreateGeoJssnData object is null for ii=" + ii);
				return null;
			}
			if (object instanceof HashMap) {
				HashMap hashMap = (HashMap)object;
				geoJsonFeature = GeoJsonReadUtil.processCreateGeoJsonFeature(hashMap, geoJsonData, reportable);
				if (geoJsonFeature == null) {
					ErrorLog.println("GeoJsonReadUtil::processCreateGeoJssnData geoJsonFeature is null for ii=" + ii);
					return null;
				}
				// Each built feature is handed to geoJsonData in index order.
				geoJsonData.setGeoJsonFeature(geoJsonFeature);
			} else {
				ErrorLog.println("GeoJsonReadUtil::processCreateGeoJssnData object is not HashMap for ii=" + ii);
				return null;
			}
		}
		
		return geoJsonData;
	}

	/**
	 * Builds one feature. Properties are optional; geometry is required. A missing geometry is
	 * reported at level 4 through reportable, which must then be non-null, and null is returned.
	 */
	private static GeoJsonFeature processCreateGeoJsonFeature(
			HashMap hashMapFeature,
			GeoJsonData geoJsonData,
			Reportable reportable) {
		
		GeoJsonFeature geoJsonFeature = new GeoJsonFeature();
		
		// プロパティ 情報
		HashMap jRhinoProperties = (HashMap)hashMapFeature.get("properties");

		if (jRhinoProperties != null) {
			GeoJsonReadUtil.processCreateGeoJsonProperties(jRhinoProperties, geoJsonData, geoJsonFeature);
		}
		
		// ジオメトリ
		HashMap hashMapGeometry = (HashMap)hashMapFeature.get("geometry");

		if (hashMapGeometry == null) {

			reportable.report(4, "geometry \u304c\u3042\u308a\u307e\u305b\u3093");
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonFeature hashMapGeometry is null");
			return null;
		}
		
		// A false result from the geometry step, such as an unsupported type or empty coordinates,
		// also discards the feature.
		if (!GeoJsonReadUtil.processCreateGeoJsonGeomey(hashMapGeometry, geoJsonData, geoJsonFeature)) {
			return null;
		}

		return geoJsonFeature;
	}

	/**
	 * Registers every non-null property key with geoJsonData, then stores this same properties map
	 * on the feature. Its values remain the strings or nested maps produced by
	 * processStringToHashMap1.
	 */
	private static void processCreateGeoJsonProperties(
			HashMap hashMapProperties,
			GeoJsonData geoJsonData,
			GeoJsonFeature geoJsonFeature) {

		Object[] objectPropKeys = hashMapProperties.keySet().toArray();
		
		for (int ii = 0; ii < objectPropKeys.length; ii++) {
		
			if (objectPropKeys[ii] != null) {
				// GeoJsonData に プロパティキーを追加
				geoJsonData.setPropertiyKeyString((String)objectPropKeys[ii]);
			}
		}
		
		// プロパティハッシュマップを登録
		geoJsonFeature.setHashMapPropertis(hashMapProperties);
	}

	/**
	 * コーディネイト座標群<br/>
	 * 構造体のタイプによって変化<br/>
	 * @param hashMapGeometry
	 * @param geoJsonData
	 * @param geoJsonFeature
	 * @return 成功時 true
	 */
	private static boolean processCreateGeoJsonGeomey(
			HashMap hashMapGeometry,
			GeoJsonData geoJsonData,
			GeoJsonFeature geoJsonFeature) { 
		
		boolean sDone = false;
		
		// ジオメトリ
		String stringType = (String)hashMapGeometry.get("type");
		
		// type is required. It is matched ignoring case, so "polygon" counts as Polygon.
		if (stringType == null) {
			
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonGeomey stringType is null");
			return false;
		}
		
		// Each recognised type sets its flag on the feature, which picks the branch below, and on
		// geoJsonData, where flags from every feature accumulate, so one collection can carry
		// several types.
		if (stringType.compareToIgnoreCase("Point") == 0) {
			geoJsonData.type_Point  = true;
			geoJsonFeature.type_Point = true;
			sDone = true;

		} else if (stringType.compareToIgnoreCase("LineString") == 0) {
			geoJsonData.type_LineString = true;
			geoJsonFeature.type_LineString = true;
			sDone = true;

		} else if (stringType.compareToIgnoreCase("Polygon") == 0) {
			geoJsonData.type_Polygon = true;
			geoJsonFeature.type_Polygon = true;
			sDone = true;

		} else if (stringType.compareToIgnoreCase("MultiPoint") == 0) {
			geoJsonData.type_MultiPoint = true;
			geoJsonFeature.type_MultiPoint = true;
			sDone = true;

		} else if (stringType.compareToIgnoreCase("MultiLineString") == 0) {
			geoJsonData.type_MultiLineString = true;
			geoJsonFeature.type_MultiLineString = true;
			sDone = true;

		} else if (stringType.compareToIgnoreCase("MultiPolygon") == 0) {
			geoJsonData.type_MultiPolygon = true;
			geoJsonFeature.type_MultiPolygon = true;
			sDone = true;

		}
		
		// GeometryCollection and any other type stop here with false.
		if (!sDone) {
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonGeomey not yet support type = " + stringType);
			return false;
		}
					
		// 座標
		HashMap hashMapCoordinates = (HashMap)hashMapGeometry.get("coordinates");

		// coordinates must be a JSON array, which arrives here as an index-keyed map.
		if (hashMapCoordinates == null) {
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonGeomey hashMapCoordinates is null");
			return false;
		}

		Object[] objectCoordinates = null;
		
		// 座標の HashMap を Object配列にする

		objectCoordinates = GeoJsonReadUtil.getHashMapValues(hashMapCoordinates);
		
		// An empty coordinates array also fails here, since getHashMapValues returns null for size
		// zero.
		if (objectCoordinates == null) {
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonGeomey object0 is null");
			return false; 
		}		

		// ----------------------------------

		if (geoJsonFeature.type_Point) {

			// For Point, coordinates is a single position, so its values are the number strings
			// themselves. For example, [10.5, 20.25] gives x 10.5, y 20.25 and, with no third
			// element, z -999.0.
			String stringX = ( (String)objectCoordinates[0] ).toString();
			String stringY = ( (String)objectCoordinates[1] ).toString();
			String stringZ = objectCoordinates.length >= 3 ? 
					( (String)objectCoordinates[2] ).toString() : null;
			
			double dX = StringUtil.parseDouble(stringX);
			double dY = StringUtil.parseDouble(stringY);
			double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;
			
			Point3d cp = new Point3d(dX, dY, dZ);
			geoJsonFeature.setPoint3dSingle(cp);

		} else if (geoJsonFeature.type_LineString) {

			// LineString: each element is a position map that getHashMapValues turns into [x, y]
			// or [x, y, z], and the points are added in file order.
			Polyline3d plSection = new Polyline3d(objectCoordinates.length);
			
			for (int ii = 0; ii < objectCoordinates.length; ii++) {

				Object[] hashMapXYZ = GeoJsonReadUtil.getHashMapValues((HashMap)objectCoordinates[ii]);
				
				String stringX = (String) hashMapXYZ[0];
				String stringY = (String) hashMapXYZ[1];
				String stringZ = hashMapXYZ.length >= 3 ? (String) hashMapXYZ[2] : null;
				
				double dX = StringUtil.parseDouble(stringX);
				double dY = StringUtil.parseDouble(stringY);
				double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;
				
				plSection.add(dX, dY, dZ);
			}
			geoJsonFeature.setPolyline3dSingle(plSection);

		} else if (geoJsonFeature.type_Polygon) {
			
			PolygonOutside plOutline = null;

			// Polygon: each element is a ring, and each ring is a list of positions. For example,
			// [[[0,0],[4,0],[4,4],[0,0]], [[1,1],[2,1],[2,2],[1,1]]] gives a four-point boundary
			// with one four-point hole, so ring order in the file decides which ring is outside.
			for (int ii = 0; ii < objectCoordinates.length; ii++) {

				Object[] hashMapPoint = GeoJsonReadUtil.getHashMapValues( (HashMap)objectCoordinates[ii] );
				// ii は 内外リング
				Polyline3d plSection = new Polyline3d(hashMapPoint.length);
				
				for (int jj = 0; jj < hashMapPoint.length; jj++) {

					Object[] hashMapXYZ = GeoJsonReadUtil.getHashMapValues((HashMap)hashMapPoint[jj]);
			
					String stringX = (String) hashMapXYZ[0];
					String stringY = (String) hashMapXYZ[1];
					String stringZ = hashMapXYZ.length >= 3 ? (String) hashMapXYZ[2] : null;
					
					double dX = StringUtil.parseDouble(stringX);
					double dY = StringUtil.parseDouble(stringY);
					double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;
					
					plSection.add(dX, dY, dZ);
				} 

				if (ii == 0) {
					// 最初は外枠
					plOutline = new PolygonOutside(plSection);
				} else {
					// 2つ目以降は内枠
					plOutline.addInside(plSection);
				}
			}
			geoJsonFeature.setPolygonOutsideSingle(plOutline);
			
		} else if (geoJsonFeature.type_MultiPoint) {

			// MultiPoint: each element is one position. The list becomes an array through
			// Point3dUtil.systemArraycopy before it is stored.
			ArrayList<Point3d> pointArray = new ArrayList<Point3d>();
			
			for (int ii = 0; ii < objectCoordinates.length; ii++) {

				Object[] hashMapXYZ = GeoJsonReadUtil.getHashMapValues((HashMap)objectCoordinates[ii]);

				String stringX = (String) hashMapXYZ[0];
				String stringY = (String) hashMapXYZ[1];
				String stringZ = hashMapXYZ.length >= 3 ? (String) hashMapXYZ[2] : null;
				
				double dX = StringUtil.parseDouble(stringX);
				double dY = StringUtil.parseDouble(stringY);
				double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;

				// ii は Point
				Point3d point3d = new Point3d(dX, dY, dZ);
				pointArray.add(point3d);
			}
			
			geoJsonFeature.setPoint3dMulti(Point3dUtil.systemArraycopy(pointArray));

		} else if (geoJsonFeature.type_MultiLineString) {

			// MultiLineString: one Polyline3d per line, each built like a LineString, kept in file
			// order.
			ArrayList<Polyline3d> lineArray = new ArrayList<Polyline3d>();

			for (int ii = 0; ii < objectCoordinates.length; ii++) {

				Object[] hashMapLine  = GeoJsonReadUtil.getHashMapValues((HashMap)objectCoordinates[ii]);

				Polyline3d polyline3d = new Polyline3d(hashMapLine.length);
				
				for (int jj = 0; jj < hashMapLine.length; jj++) {

					Object[] hashMapPoint = GeoJsonReadUtil.getHashMapValues((HashMap)hashMapLine[jj]);
			
					String stringX = (String) hashMapPoint[0];
					String stringY = (String) hashMapPoint[1];           
					String stringZ = hashMapPoint.length >= 3 ? (String) hashMapPoint[2] : null;

					double dX = StringUtil.parseDouble(stringX);
					double dY = StringUtil.parseDouble(stringY);
					double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;
					polyline3d.add(dX, dY, dZ);

				} 

				lineArray.add(polyline3d);
				
			}
			
			geoJsonFeature.setPolyline3dMulti( Polyline3dUtil.systemArraycopy(lineArray) );
			
		} else if (geoJsonFeature.type_MultiPolygon) {

			// MultiPolygon: three levels deep (polygons, then rings, then positions), and each
			// polygon is built like a single Polygon.
			ArrayList<PolygonOutside> polygonArray = new ArrayList<PolygonOutside>();

			for (int ii = 0; ii < objectCoordinates.length; ii++) {

				Object[] hashMapPolyRings = GeoJsonReadUtil.getHashMapValues((HashMap)objectCoordinates[ii]);

				PolygonOutside plOutline = null;
				
				for (int jj = 0; jj < hashMapPolyRings.length; jj++) {

					Object[] hashMapPoint = GeoJsonReadUtil.getHashMapValues((HashMap)hashMapPolyRings[jj]);

					// jj は 内外リング
					Polyline3d polyline3d = new Polyline3d(hashMapPoint.length);
					
					for (int kk = 0; kk < hashMapPoint.length; kk++) {

						Object[] hashMapXYZ = GeoJsonReadUtil.getHashMapValues((HashMap)hashMapPoint[kk]);
						
						String stringX = (String) hashMapXYZ[0];
						String stringY = (String) hashMapXYZ[1];
						String stringZ = hashMapXYZ.length >= 3 ? (String) hashMapXYZ[2] : null;

						double dX = StringUtil.parseDouble(stringX);
						double dY = StringUtil.parseDouble(stringY);
						double dZ = stringZ != null ? StringUtil.parseDouble(stringZ) : -999.0;
						polyline3d.add(dX, dY, dZ);
					} 

					if (jj == 0) {
						// 最初は外枠
						plOutline = new PolygonOutside(polyline3d);
					} else {
						// 2つ目以降は内枠
						plOutline.addInside(polyline3d);
					}
				}
				
				if (plOutline != null) {
					polygonArray.add(plOutline);
				}
				
			}
			
			geoJsonFeature.setPolygonOutsideMulti( PolygonOutsideUtil.systemArraycopy(polygonArray) );
			
		} else {
			ErrorLog.println("GeoJsonReadUtil::processCreateGeoJsonGeomey not yet support type");
			return false;
		}

		return true;
	}

	/**
	 * キー "0", "1", ... の値を順に Object配列にする<br/>
	 * @param hashMap
	 * @return 値の配列、空・欠けがあれば null
	 */
	private static final Object[] getHashMapValues(HashMap hashMap) {

		if (hashMap == null) {
			ErrorLog.println("GeoJsonReadUtil::getHahMapValues hashMap is null");
			return null;
		}

		int size = hashMap.size();
		// An empty JSON array converts to an empty map and yields null here, which callers treat
		// as failure.
		if (size == 0) {
			ErrorLog.println("GeoJsonReadUtil::getHahMapValues size is zero");
			return null;
		}

		Object[] objects = new Object[size];
		// Reads keys "0" to size-1 in order, so the array matches JSON array order. For example,
		// {"0":"1.5","1":"2.5"} gives ["1.5","2.5"], while {"0":"1.5","2":"2.5"} has size 2, lacks
		// "1" and gives null.
		for (int ii = 0; ii < size; ii++) {
			String key = Integer.toString(ii);
			objects[ii] = hashMap.get(key);
			// A JSON null value is stored as null, so it is rejected here just like a missing key.
			if (objects[ii] == null) {
				ErrorLog.println("GeoJsonReadUtil::getHahMapValues object is null for ii=" + ii + " key=[" + key + "]");
				return null;
			}
		}

		return objects;
	}
}
