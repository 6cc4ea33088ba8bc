/*
 * Holds the rows of the angle-edit CSV built by ExifAngleUtil.readCsvFile and indexes them by JPG
 * file name for lookup. Rows with a null or empty name are logged and left out of the index; when
 * two rows share a name, the later one replaces the earlier.
 */
package ixdefen.file.exif;

import java.util.HashMap;

import ixdefen.util.ErrorLog;

public class ExifAngleFile {

	private ExifAngleRow[] exifAngleRow;	//	EXIF項目変換CSVファイルの全行
	private HashMap hashMap;				//　	jpgファイル名から行

	ExifAngleFile(ExifAngleRow[] exifAngleRow) {
		this.exifAngleRow = exifAngleRow;
		//	ファイル名から行を取得するHashMap作成
		this.hashMap = new HashMap(exifAngleRow.length);
		for(int i = 0;i < exifAngleRow.length;i++) {
			String jpgFileName = exifAngleRow[i].getJpgFileName();
			if((jpgFileName != null) && (jpgFileName.length() > 0)) {
				hashMap.put(jpgFileName, exifAngleRow[i]);
			}else {
				ErrorLog.println("ExifAngleFile::ExifAngleFile"
					+ " ii = " + i + " jpgFileName is " + jpgFileName);
			}
		}//	for
	}
	
	/**
	 * 変換フラグ
	 * @param jpgFileName
	 * @return
	 */
	public boolean isExecute(String jpgFileName) {
		// A name with no row, including a skipped blank-named one, gives false, so such images are
		// treated as not to convert.
		ExifAngleRow row = (ExifAngleRow)hashMap.get(jpgFileName);
		if(row != null) {
			return row.isExecute();
		}else {
			return false;
		}
	}
	
	/**
	 * jpgFileNameの行を取得する
	 * @param jpgFileName
	 * @return	見つからない時はnull
	 */
	public ExifAngleRow getExifAngleRow(String jpgFileName) {
		ExifAngleRow row = (ExifAngleRow)hashMap.get(jpgFileName);
		if(row != null) {
			return row;
		}else {
			return null;
		}
	}

}
