/*
 * Joins the String values stored under keys "0", "1", ... of a map (the shape GeoJsonReadUtil
 * gives to parsed JSON arrays) into one comma-separated string, skipping null, empty and
 * non-String entries.
 */
package jp.co.welratro.file.geojson;

import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * コーチビジネスでの　GeoJsonFeature関連のユーティリティ  
 *
 */
public class GeoJsonFeatureUtil {

	/**
	 * HashMap の 値から文字列に変換 ( キー "0", "1", ... の順に文字列をカンマでつなげる )  
	 * @param hashMap
	 * @return つなげた文字列、値がなければ null
	 */
	static String createStringFromHashMapValue(HashMap hashMap) {
		
		if (hashMap == null) {
			ErrorLog.println("GeoJsonFeatureUtil::createStringFromHashMapValue hashMap is null");
			return null;
		}
		
		int size = hashMap.size();
		if (size <= 0) {
			return null;
		}
		
		String string0 = null;
		// Indices run from 0 to size-1, so the keys must be exactly these. For example,
		// {"0":"a","1":"","2":"b"} gives "a,b", while {"0":"a","2":"b"} has size 2, lacks "1" and
		// gives null.
		for (int ii = 0; ii < size; ii++) {
			String key = Integer.toString(ii);
			// データがあるか調べる
			if (hashMap.containsKey(key)) {
				Object object = hashMap.get(key);
				if (object == null) {
					Chk.wrt("GeoJsonFeatureUtil::createStringFromHashMapValue null object for key = " + key);
					continue;
				}
				if (object instanceof String) {
					// 文字列である
					String string1 = (String)object;
					if (string1.length() == 0) {
						Chk.wrt("GeoJsonFeatureUtil::createStringFromHashMapValue string1 length is zero for key = " + key);
						continue;
					}
					if (string0 == null) {
						string0 = string1;
					} else {
						String string2 = string0 + ",";
						string0 = string2 + string1;
					}
					
					
				} else {
					Chk.wrt("GeoJsonFeatureUtil::createStringFromHashMapValue object is not String for key = " + key );
				}
			} else {
				Chk.wrt("GeoJsonFeatureUtil::createStringFromHashMapValue no key = " + key);
				return null;
			}
		}
				
		// string0 also stays null when every entry was skipped, so the method then returns null as
		// well.
		if (string0 != null) {
			Chk.wrt("GeoJsonFeatureUtil::createStringFromHashMapValue string0 = " + string0);
		}

		return string0;
	}

}
