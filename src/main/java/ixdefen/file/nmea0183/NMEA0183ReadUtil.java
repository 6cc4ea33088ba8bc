package ixdefen.file.nmea0183;

import java.io.File;
import java.util.ArrayList;

import ixdefen.comm.NMEA0183;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NMEA0183 のログ(.nmea)を読み、GGA 文（測位結果）の点をシェープのデータにする
 */
public class NMEA0183ReadUtil {

	/** フィールド名 */
	static final String FIELD_NAME_NUMBER = "NUMBER";
	static final String FIELD_NAME_TIME = "TIME";
	static final String FIELD_NAME_QUALITY = "QUALITY";
	static final String FIELD_NAME_SATELLITES = "SATELLITES";
	static final String FIELD_NAME_HDOP = "HDOP";
	static final String FIELD_NAME_ALTITUDE = "ALTITUDE";
	static final String FIELD_NAME_GEOID = "GEOID";

	/**
	 * ログの GGA 文の行を読む
	 * @param file .nmea ファイル
	 * @param measurableAction 経過表示と中止 (null ならば使わない)
	 * @param reportable 報告先
	 * @return GGA 文の行、読めないか中止したか GGA 文が無ければ null
	 */
	public static String[] readNmea0183GgaFile(File file, MeasurableAction measurableAction, Reportable reportable) {
		String[] lines = TXTFileUtil.readTxtToStrings(file, measurableAction, reportable);
		if (lines == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String line : lines) {
			String trimmed = line.trim();
			int comma = trimmed.indexOf(',');
			if (trimmed.startsWith("$") && comma > 3 && trimmed.substring(1, comma).endsWith("GGA")) {
				list.add(trimmed);
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, file.getAbsolutePath() + " GGA文がありません");
			return null;
		}
		reportable.report(3, file.getName() + " GGA文の数=" + Fmt.insertComma(list.size()));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 測位できている GGA 文の点（X=経度、Y=緯度、Z=アンテナの標高）の PointZ のデータを作る
	 * @param file .nmea ファイル（データの名前は拡張子を shp にしたもの）
	 * @param nmea0183 GGA 文
	 * @param reportable 報告先
	 * @return データ、測位できている点が無ければ null
	 */
	public static SHPData createShpData(File file, NMEA0183[] nmea0183, Reportable reportable) {
		String fullName = StringUtil.getChangedExtension(file.getAbsolutePath(), "shp");
		SHPData shpData = new SHPData(11, new File(fullName).getName(), fullName,
				new String[] { FIELD_NAME_NUMBER, FIELD_NAME_TIME, FIELD_NAME_QUALITY, FIELD_NAME_SATELLITES,
						FIELD_NAME_HDOP, FIELD_NAME_ALTITUDE, FIELD_NAME_GEOID },
				new char[] { 'N', 'C', 'N', 'N', 'N', 'N', 'N' },
				new int[] { 9, 12, 2, 3, 6, 10, 10 },
				new int[] { 0, 0, 0, 0, 1, 3, 3 }, null, null, reportable);
		shpData.setEditable();
		int countInvalid = 0;
		for (int ii = 0; ii < nmea0183.length; ii++) {
			if (!nmea0183[ii].isValid()) {
				countInvalid++;
				continue;
			}
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeInt(FIELD_NAME_NUMBER, ii + 1);
			record.setAttributeString(FIELD_NAME_TIME, nmea0183[ii].getTime());
			record.setAttributeInt(FIELD_NAME_QUALITY, nmea0183[ii].getQuality());
			record.setAttributeInt(FIELD_NAME_SATELLITES, nmea0183[ii].getSatellites());
			record.setAttributeDouble(FIELD_NAME_HDOP, nmea0183[ii].getHdop());
			record.setAttributeDouble(FIELD_NAME_ALTITUDE, nmea0183[ii].getAltitude());
			record.setAttributeDouble(FIELD_NAME_GEOID, nmea0183[ii].getGeoidHeight());
			record.addElement(new SHPPoint(nmea0183[ii].getLongitude(), nmea0183[ii].getLatitude(),
					nmea0183[ii].getAltitude(), true, true, record));
			shpData.addRecord(record, true);
		}
		if (countInvalid > 0) {
			reportable.report(3, file.getName() + " 測位できていないGGA文の数=" + Fmt.insertComma(countInvalid));
		}
		if (shpData.getRecordSize() == 0) {
			reportable.report(4, file.getAbsolutePath() + " 測位できているGGA文がありません");
			return null;
		}
		return shpData;
	}
}
