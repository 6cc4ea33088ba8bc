package ixdefen.comm;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * NMEA0183 の GGA 文（GPS の測位結果）を1行読む。
 * <p>
 * 例 "$GPGGA,012345.00,3540.1234,N,13945.6789,E,1,08,0.9,12.3,M,39.5,M,,*47"
 * は 時刻 01:23:45.00、緯度 35度40.1234分、経度 139度45.6789分、品質 1、衛星数 8、
 * HDOP 0.9、アンテナの標高 12.3m、ジオイド高 39.5m である。
 * 「*」の後のチェックサムがあれば、「$」と「*」の間の文字の排他的論理和と比べる。
 */
public class NMEA0183 {

	/** 番号 (受信した順など) */
	private final int number;
	/** 報告先 (null ならば報告しない) */
	private final Reportable reportable;

	private String sentence = null;
	private boolean isValid = false;
	private String time = "";
	private double latitude = 0.0;
	private double longitude = 0.0;
	private int quality = 0;
	private int satellites = 0;
	private double hdop = 0.0;
	private double altitude = 0.0;
	private double geoidHeight = 0.0;

	/**
	 * @param number 番号
	 * @param reportable 読めない文の報告先. null ならば報告しない
	 */
	public NMEA0183(int number, Reportable reportable) {
		this.number = number;
		this.reportable = reportable;
	}

	/**
	 * GGA 文を読む。
	 * @param string 1行
	 * @return GGA 文として読めたら true
	 */
	public boolean processString(String string) {
		sentence = string;
		isValid = false;
		if (string == null) {
			return false;
		}
		String line = string.trim();
		if (!line.startsWith("$")) {
			return fail("「$」で始まっていません");
		}
		int star = line.indexOf('*');
		String body = (star < 0) ? line.substring(1) : line.substring(1, star);
		if (star >= 0) {
			String sum = line.substring(star + 1).trim();
			int expected;
			try {
				expected = Integer.parseInt(sum, 16);
			} catch (NumberFormatException e) {
				return fail("チェックサム「" + sum + "」が16進数ではありません");
			}
			if (expected != checksum(body)) {
				return fail("チェックサムが合いません");
			}
		}
		String[] field = body.split(",", -1);
		if (field.length < 12 || field[0].length() < 5 || !field[0].endsWith("GGA")) {
			return fail("GGA 文ではありません");
		}
		try {
			time = field[1];
			latitude = toDegree(field[2], field[3], 'S');
			longitude = toDegree(field[4], field[5], 'W');
			quality = field[6].length() == 0 ? 0 : Integer.parseInt(field[6]);
			satellites = field[7].length() == 0 ? 0 : Integer.parseInt(field[7]);
			hdop = field[8].length() == 0 ? 0.0 : Double.parseDouble(field[8]);
			altitude = field[9].length() == 0 ? 0.0 : Double.parseDouble(field[9]);
			geoidHeight = field[11].length() == 0 ? 0.0 : Double.parseDouble(field[11]);
		} catch (NumberFormatException e) {
			return fail("数値が読めません");
		}
		// 品質 0 は測位できていない
		isValid = quality > 0;
		return true;
	}

	/** 「$」と「*」の間の文字の排他的論理和 */
	static int checksum(String body) {
		int sum = 0;
		for (int ii = 0; ii < body.length(); ii++) {
			sum ^= body.charAt(ii);
		}
		return sum;
	}

	/**
	 * 度分（dddmm.mmmm）を度にする。南緯・西経は負。
	 */
	private static double toDegree(String value, String hemisphere, char negative) {
		if (value.length() == 0) {
			return 0.0;
		}
		double degreeMinute = Double.parseDouble(value);
		double degree = Math.floor(degreeMinute / 100.0);
		double result = degree + (degreeMinute - degree * 100.0) / 60.0;
		return (hemisphere.length() > 0 && hemisphere.charAt(0) == negative) ? -result : result;
	}

	private boolean fail(String message) {
		Chk.wrt("NMEA0183::processString " + message + " [" + sentence + "]");
		if (reportable != null) {
			reportable.report(4, "NMEA0183 " + (number + 1) + "行目 " + message);
		}
		return false;
	}

	/** 番号 */
	public int getNumber() {
		return number;
	}

	/** 読んだ文 */
	public String getSentence() {
		return sentence;
	}

	/** 測位できている GGA 文か (品質が 1 以上) */
	public boolean isValid() {
		return isValid;
	}

	/** 時刻 hhmmss.ss (UTC) */
	public String getTime() {
		return time;
	}

	/** 緯度 (度, 南緯は負) */
	public double getLatitude() {
		return latitude;
	}

	/** 経度 (度, 西経は負) */
	public double getLongitude() {
		return longitude;
	}

	/** 品質 (0 測位なし, 1 単独, 2 DGPS, 4 RTK Fix, 5 RTK Float など) */
	public int getQuality() {
		return quality;
	}

	/** 使った衛星の数 */
	public int getSatellites() {
		return satellites;
	}

	/** 水平精度低下率 */
	public double getHdop() {
		return hdop;
	}

	/** アンテナの標高 (m) */
	public double getAltitude() {
		return altitude;
	}

	/** ジオイド高 (m) */
	public double getGeoidHeight() {
		return geoidHeight;
	}
}
