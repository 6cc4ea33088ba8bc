package ixdefen.file.exif;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * One edit CSV row. readCsvFile keeps only rows with at least 10 columns, so indexes up to 9 are
 * in range.
 */
public class ExifAngleRow {

	private String[] stringRow;
	
	ExifAngleRow(String[] stringRow) {
		this.stringRow = stringRow;
	}
	
//  行 index
	private static final int ROW_INDEX_7_AZIMUTH	= 7;    	//	row[7] = 編集先 カメラの方位角, 編集用データ(Edit)
	private static final int ROW_INDEX_9_ELEVATION_ANGLE = 9;	//	row[9] = 編集先 カメラの仰角, 編集用データ(Edit)
	
	/**
	 * 実行フラグがある行
	 * @return
	 */
	boolean isExecute() {
		final String execute = stringRow[0];	//	row[0] 実行フラグ
		// Any non-empty text in column 0, whatever it says, marks the row for execution.
		if((execute != null) && (execute.length() > 0)) {
			return true;		//	あると実行
		}else {
			return false;
		}
	}
	
	/**
	 * ジオタグ付きJPGファイル名
	 * @return
	 */
	String getJpgFileName() {
		return stringRow[2];	//	row[2] ファイル名
	}
	
	/**
	 * 方位角
	 * @return	true = azimuth is defined
	 */
	public boolean isAzimuthDefined() {
		final String string = stringRow[ROW_INDEX_7_AZIMUTH];	//	row[7] 方位角 double
		if((string != null) && (string.length() > 0)) {
			// Non-numeric text counts as not edited. The parsed value is used only for the log.
			if(StringUtil.isNumber(string)) {
				final double azimuth = StringUtil.parseDouble(string);
				Chk.wrt("ExifAngleRow::isAzimuthDefined azimuth = " + azimuth);
				return true;
			}else {
				return false;	//	未編集・文字
			}
		}else {
			return false;		//	未編集
		}
	}
	
	/**
	 * 方位角
	 * @return	未編集の場合 ＝ 0
	 */
	public double getAzimuth() {
		// Empty or non-numeric text returns 0.0, which looks the same as an entered 0. Check
		// isAzimuthDefined first.
		final String string = stringRow[ROW_INDEX_7_AZIMUTH];	//	row[7] 方位角 double
		if((string != null) && (string.length() > 0)) {
			if(StringUtil.isNumber(string)) {
				final double azimuth = StringUtil.parseDouble(string);
				Chk.wrt("ExifAngleRow::getDepressionAngle return azimuth = " + azimuth);
				return azimuth;
			}else {
				//	未編集・文字
				ErrorLog.println("ExifAngleRow::getAzimuth return zero");
				return 0.0;
			}
		}else {
			//	未編集で空文字
			ErrorLog.println("ExifAngleRow::getAzimuth return zero");
			return 0.0;
		}
	}
	
	/**
	 * 仰角・俯角
	 * @return	true = depressionAngle is defined
	 */
	public boolean isDepressionAngleDefined() {
		final String string = stringRow[ROW_INDEX_9_ELEVATION_ANGLE];	//	row[9] 仰角 double
		if((string != null) && (string.length() > 0)) {
			if(StringUtil.isNumber(string)) {
				StringUtil.parseDouble(string);
				Chk.wrt("ExifAngleRow::isDepressionAngleDefined return true");
				return true;
			}else {
				return false;	//	未編集・文字
			}
		}else {
			return false;		//	未編集
		}
	}
	
	/**
	 * 仰角・俯角
	 * @return	符号を反転した値　未編集の場合 0
	 */
	public double getDepressionAngle() {
		final String string = stringRow[ROW_INDEX_9_ELEVATION_ANGLE];	//	row[9] 仰角 double
		if((string != null) && (string.length() > 0)) {
			if(StringUtil.isNumber(string)) {
				// The elevation entered in column 9 is returned negated: 5.0 becomes a depression
				// angle of -5.0.
				final double depressionAngle = -StringUtil.parseDouble(string);	//	符号を反転
				Chk.wrt("ExifAngleRow::getDepressionAngle return depressionAngle = " + depressionAngle);
				return depressionAngle;
			}else {
				//	未編集・文字
				ErrorLog.println("ExifAngleRow::getDepressionAngle return zero");
				return 0.0;
			}
		}else {
			//	未編集で空文字
			ErrorLog.println("ExifAngleRow::getDepressionAngle return zero");
			return 0.0;
		}
	}

}
