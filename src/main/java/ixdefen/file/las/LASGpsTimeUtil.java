/*
 * Turns LASGpsTime records, each holding a start and an end time in seconds, into readable
 * Japanese text and a CSV file. Times are cut to whole seconds and split into day, hour, minute
 * and second by integer division, and hours are shown shifted by nine for Japan time. report and
 * saveCsvFile both use the week-day-time and difference formatters, and systemArraycopy turns a
 * raw list into the array that saveCsvFile takes.
 */
package ixdefen.file.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * LASGpsTimeの補助処理
 */
public class LASGpsTimeUtil {
	/**
	 * 配列にコピー
	 * @param gpsTimeList
	 * @return 空のときはnull
	 */
	public static LASGpsTime[] systemArraycopy(ArrayList gpsTimeList){
		// A null list throws NullPointerException, and every element must be a LASGpsTime or
		// System.arraycopy throws ArrayStoreException.
		if (gpsTimeList.isEmpty())	return null;
		Object [] arrayObj = gpsTimeList.toArray();
		LASGpsTime[] gpsTimes = new LASGpsTime[arrayObj.length];
		System.arraycopy(arrayObj, 0, gpsTimes, 0, arrayObj.length);
		return gpsTimes;
	}
	/**
	 * gpsTimeを報告
	 * @param gpsTime
	 * @param indexStr 各行の先頭に付ける文字列
	 * @param report
	 */
	public static void report(LASGpsTime gpsTime, String indexStr, Reportable report){
		double timeInit = gpsTime.getGpsTimeInit(); 
		double timeTerm = gpsTime.getGpsTimeTerm();
		String strTimeInit =  LASGpsTimeUtil.getString_week_hour_minute_second(timeInit);
		String strTimeTerm =  LASGpsTimeUtil.getString_week_hour_minute_second(timeTerm);
		String strTimeSpan =  LASGpsTimeUtil.getString_difference(timeTerm - timeInit);
		report.report(3, indexStr + strTimeInit);	// 開始時刻
		report.report(3, indexStr + strTimeTerm);	// 終了時刻
		report.report(3, indexStr + strTimeSpan);	// 時間差
	}

	/**
	 * GPS週の中の日と時刻を出力
	 * @param gpsTime
	 * @return "週のN日目 H(h+9)時 MM分 SS秒" の形の文字列
	 */
	public static String  getString_week_hour_minute_second(double gpsTime){
		// The cast drops the fraction. Example: 90061.5 gives 90061, which is day 1 (printed as
		// day 2), hour 1 (printed as 10), minute 1 and second 1. The day count is not wrapped at
		// seven, and hour + 9 is not wrapped at 24, so GPS hour 20 prints as 29.
		final int secondTotal = (int) gpsTime;
    	final int DAY = 60*60*24;
    	final int dayTotal = secondTotal /DAY;
        final int HOUR = 60*60;
    	final int hourTotal= secondTotal / HOUR;
        final int hour = hourTotal % 24;
        final int MINUTE = 60;
        final int minuteTotal = secondTotal / MINUTE;
        final int minute = minuteTotal % MINUTE;
        final int second = secondTotal % MINUTE;
        String str ="";
        str += "週の" + (dayTotal +1) + "日目";	// ０からでなく１日目から数える
        str += " " + (hour + 9) + "(" + (hour) + "+9)時";	// 日本時間はGPSの時間+9時間
        str += " " + Fmt.fmtZero(minute,2) + "分";
        str += " " + Fmt.fmtZero(second,2) + "秒";
		return str;
	}

	/**
	 * 時刻のみを出力
	 * @param gpsTime
	 * @return	"9:12"の様な文字列
	 */
	public static String  getString_hour_minute(double gpsTime){
		// Uses the same split as getString_week_hour_minute_second but prints only hour and
		// minute; for example 33600 seconds gives hour 9 + 9 = 18 and minute 20, with the minute
		// passed through Fmt.fmtZero at width 2.
		final int secondTotal = (int) gpsTime;
    	final int DAY = 60*60*24;
    	final int dayTotal = secondTotal /DAY;
        final int HOUR = 60*60;
    	final int hourTotal= secondTotal / HOUR;
        final int hour = hourTotal % 24;
        final int MINUTE = 60;
        final int minuteTotal = secondTotal / MINUTE;
        final int minute = minuteTotal % MINUTE;
        final int second = secondTotal % MINUTE;
        String str ="";
        // 時間
        str += (hour + 9);	// 日本時間はGPSの時間+9時間
        str += ":" + Fmt.fmtZero(minute,2);
		return str;
	}

	/**
	 * 時刻のみを出力
	 * @param gpsTime
	 * @return "9:12:46"の様な文字列
	 */
	public static String  getString_hour_minute_second(double gpsTime){
		// Same as getString_hour_minute with the second appended, also through Fmt.fmtZero at
		// width 2.
		final int secondTotal = (int) gpsTime;
    	final int DAY = 60*60*24;
    	final int dayTotal = secondTotal /DAY;
        final int HOUR = 60*60;
    	final int hourTotal= secondTotal / HOUR;
        final int hour = hourTotal % 24;
        final int MINUTE = 60;
        final int minuteTotal = secondTotal / MINUTE;
        final int minute = minuteTotal % MINUTE;
        final int second = secondTotal % MINUTE;
        String str ="";
        // 時間
        str += (hour + 9);	// 日本時間はGPSの時間+9時間
        str += ":" + Fmt.fmtZero(minute,2);
        str += ":" + Fmt.fmtZero(second,2);
		return str;
	}

	/**
	 * 短い時間差を出力
	 * @param sec
	 * @return 1分36秒 の様な文字列
	 */
	public static String  getString_difference(double sec){
		// Example: 96.7 is cut to 96, giving "1分36秒"; 3661 gives "1時間1分1秒"; 0 gives "0秒" because
		// seconds are always written. Hours come from hourTotal % 24, so whole days do not show.
		int secondTotal = (int) sec;
    	final int DAY = 60*60*24;
    	final int dayTotal = secondTotal /DAY;
        final int HOUR = 60*60;
    	final int hourTotal= secondTotal / HOUR;
        final int hour = hourTotal % 24;
        final int MINUTE = 60;
        final int minuteTotal = secondTotal / MINUTE;
        final int minute = minuteTotal % MINUTE;
        final int second = secondTotal % MINUTE;
        String str ="";
        // 時間
        if (hour > 0)
        	str += hour + "時間";
        // 分
        if (minute > 0)
        	str += minute + "分";
        str += second + "秒";
		return str;
	}

	/**
	 * CSV形式でファイル保存
	 * @param gpsTimes
	 */
	public static void saveCsvFile(LASGpsTime[] gpsTimes,File csvFile,Reportable report){
		// A null or empty array, or a null file, returns without writing or reporting anything.
		if (gpsTimes==null || gpsTimes.length==0)
			return;
		// 保存ファイル
		if (csvFile==null)
			return;
		// The three streams close in reverse order on exit; FileNotFoundException is caught before
		// IOException because it is a subclass of it.
		try (FileOutputStream fileOut = new FileOutputStream(csvFile)) {
			try (BufferedOutputStream bufOut = new BufferedOutputStream(fileOut)) {
				try (PrintStream out = new PrintStream(bufOut)) {
					// 見出し
					out.println("記録順,ポイント数,スキャン時間,開始時間と終了時間");
					// 出力
					for (int g=0; g<gpsTimes.length; g++){
						// Each record takes three lines: the index counted from 1, the point count
						// and the span on the first, then the start and the end time, each after
						// three empty columns.
						out.print(gpsTimes[g].getIndex() + 1);
						out.print(",");
						out.print(gpsTimes[g].getCountPoint());
						out.print(",");
						double timeInit = gpsTimes[g].getGpsTimeInit(); 
						double timeTerm = gpsTimes[g].getGpsTimeTerm();
						double timeSpan = timeTerm - timeInit;
						out.print(LASGpsTimeUtil.getString_difference(timeSpan));
						out.println();
						out.println(",,," + 		 LASGpsTimeUtil.getString_week_hour_minute_second(timeInit));
						out.println(",,," + 		 LASGpsTimeUtil.getString_week_hour_minute_second(timeTerm));
					}
					// PrintStream swallows write errors, so closing first pushes out the buffered
					// data and checkError then shows any failure, which is rethrown as IOException
					// to reach the level-4 report below.
					out.close();
					if (out.checkError())
						throw new IOException();
					// Success is reported only after the error check passes, together with the
					// record count.
					report.reportSave(csvFile, "組数=" + Fmt.insertComma(gpsTimes.length));				
				}
			}
		} catch (FileNotFoundException e) {
			report.report(4, csvFile.getAbsolutePath()+"を保存のため開くことができません");
		} catch (IOException e) {
			report.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
}
