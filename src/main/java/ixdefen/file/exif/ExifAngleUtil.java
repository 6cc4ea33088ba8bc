/*
 * Writes the GPS and camera values of ExifReadInfo objects into a ten-column CSV meant for hand
 * editing, and reads such a file back as an ExifAngleFile. saveCsvFile writes two header lines,
 * then one line per image with the flag, comment and edited-angle columns left blank for the user.
 * readCsvFile keeps only rows with at least ten fields, wraps each in an ExifAngleRow and indexes
 * them by file name. Failures go to the Reportable rather than being thrown, and readCsvFile
 * returns null in that case.
 */
package ixdefen.file.exif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class ExifAngleUtil {
	
	/**
	 * ExifAngleRow reads fields up to index 9, so a row needs at least ten fields; shorter rows
	 * are skipped instead of causing an index error later.
	 */
	private static final int ROW_COUNT_10 = 10;
	//	ExifReadInfoの内容を編集用CSVファイルに保存
	/**
	 * 
	 * @param exifReadInfo0	保存する内容
	 * @param fileOut	保存先
	 * @param reportable	結果の報告先
	 */
	public static void saveCsvFile(final ExifReadInfo[] exifReadInfo0,
			final File fileOut, final Reportable reportable
	) {
		// With no input nothing is written and the Reportable is not told; only the error log
		// records it.
		if((exifReadInfo0 == null) || (exifReadInfo0.length == 0)) {
			ErrorLog.println("ExifReadInfoUtil::saveToCsvForEdit exifReadInfo0 is null");	//	エラー時のメッセージ
			return;
		}
		
			fileOut.canWrite();
			Chk.wrt("ExifReadInfoUtil::saveToCsvForEdit exifReadInfo0 canWrite = "
				+ "canWrite");
			// try-with-resources closes the whole stream chain even when a write throws.
			try(FileOutputStream fileOutputStream = new FileOutputStream(fileOut);
				BufferedOutputStream bufferedOutputStream
					= new BufferedOutputStream(fileOutputStream);
				PrintStream printStream
					= new PrintStream(bufferedOutputStream);){
				
				// First header line labels the columns in English; the second gives the Japanese
				// labels for the same ten columns.
				printStream.println("0"               //	0
					+ ",Commnet,File,GpsLatitude,GpsLatitude,GpsAltitude,GpsImgDirection,,CameraElevationAngle,,https://www.vendor.example/help/ExifAngleFile.pdf");
				printStream.println("変換"             //	0
					+ ",コメント"                     //	1			  
					+ ",ファイル名"                   //	2			　
					+ ",緯度"                         //	3
					+ ",経度"                         //	4
					+ ",標高"                         //	5
					+ ",方位角"                       //	6
					+ ",方位角(編集)"                 //	7				
					+ ",カメラの仰角"                 //	8
					+ ",カメラの仰角(編集)"           //	9
					);
				
				for(int i = 0;i < exifReadInfo0.length;i++) {
					final ExifReadInfo file0 = exifReadInfo0[i];
					final File fileJpg0 = file0.getFileOpenJpg();
					
					final String string = "";					
					// Columns 0 and 1 start empty, so each row's execute flag is blank and
					// isExecute returns false until the user fills it in.
					String text = string + "," + ",";										//	0,1
					text += fileJpg0.getName();	//	ファイル名								//	2
					text += ",";
					// An invalid value leaves its cell empty but the comma after it is still
					// written, so later columns keep their positions.
					if(file0.isGpsLatitudeValid()) {
						final String gpsLatitude
							= Fmt.fmt(file0.getGpsLatitude(), DECIMAL_PLACE_6);	//	小数点以下6位で表示
						text += gpsLatitude;												//	3
					}//	else {} blankのまま
					text += ",";
					if(file0.isGpsLongitudeValid()) {
						final String gpsLongitude
							= Fmt.fmt(file0.getGpsLongitude(), DECIMAL_PLACE_6);//	小数点以下6位で表示
						text += gpsLongitude;												//	4
					}//	else {} blankのまま
					text += ",";
					if(file0.isGpsAltitudeValid()) {
						final String gpsAltitude
							= Fmt.fmt(file0.getGpsAltitude(), DECIMAL_PLACE_3);	//	小数点以下 標高 3位
						text += gpsAltitude;												//	5
					}//	else {} blankのまま
					text += ",";
					if(file0.isGPSImgDirectionValid()) {
						final String gpsImgDirection
							= Fmt.fmt(file0.getGpsImgDirection(), DECIMAL_PLACE_3);//	小数点以下 方位角 3位
						text += gpsImgDirection;                                           //	6
					}//	else {} blankのまま
					text += ",";
					
					text += ",";		// 7 方位角(編集)
					
					if(file0.isCameraElevationAngleValid()) {
						final String elevationAngle
							= Fmt.fmt(file0.getCameraElevationAngle(), DECIMAL_PLACE_1);//	小数点以下 仰角 1位
						text += elevationAngle;                                           //	8
					}//	else {} blankのまま
					// This trailing comma closes column 8 and leaves column 9 empty; the line has
					// nine commas and ten fields, e.g.
					// ",,photo.jpg,35.123456,139.654321,12.345,90.000,,5.0,".
					text += ",";
					printStream.println(text);
				}
				printStream.close();
				// PrintStream does not throw on write errors, so checkError is the only way to
				// detect a failed write; it is turned into an IOException so the catch below
				// reports it.
				if(printStream.checkError()) throw new IOException(fileOut.getAbsolutePath());
				reportable.reportSave(fileOut, "データ数="
					+ Fmt.insertComma(exifReadInfo0.length));
			}catch (FileNotFoundException e) {
				// Failures are reported with level 4 and the last row shown; no exception leaves
				// this method.
				reportable.report(4,
					fileOut.getAbsolutePath() + " 保存のため開くことができません");	//	失敗
				reportable.showLastRow();
			}catch (IOException e) {
				reportable.report(4,
					fileOut.getAbsolutePath() + " 保存でエラーが発生しました");	//	失敗
				reportable.showLastRow();
			}
	}//	saveCsvFile(final ExifReadInfo[] exifReadInfo0,
	
	private static final int DECIMAL_PLACE_1 = 1;		//	小数点以下１位
	private static final int DECIMAL_PLACE_3 = 3;		//	小数点以下３位
	private static final int DECIMAL_PLACE_6 = 6;		//	小数点以下６位

	/**
	 * CSVファイル読み込み
	 * @param fileIn
	 * @param reportable
	 * @return	null=error
	 */
	public static ExifAngleFile readCsvFile(
		File fileIn,		//	ファイル名
		Reportable reportable) {

		// The 2 passed here equals the number of header lines saveCsvFile writes; a null result
		// ends reading with null.
		final CSVData csvData = CSVDataUtil.readCsvFile(fileIn, 2, null, reportable);
		if(csvData == null) return null;
		
		final int rowCount = csvData.getRowCount();
		if(rowCount <= 0) {
			reportable.report(4
				, fileIn.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		final ArrayList arrayList = new ArrayList(rowCount);	//	有効な行・件数リスト
		for (int i = 0; i < rowCount; i++) {
			final String[] rowA = csvData.getString(i);
			// Null or short rows are dropped silently; only the case where every row is dropped
			// gets reported.
			if((rowA == null) || (rowA.length < ROW_COUNT_10)) continue;
			//	rowA[0]execute,rowA[1]comment,
			//	rowA[2]FileName,rowA[3]緯度,rowA[4]経度,rowA[5]標高,
			//	rowA[6]方位角,rowA[7]方位角(編集),rowA[8]カメラの仰角,rowA[9]カメラの仰角(編集)
			
			final ExifAngleRow exifAngleRow = new ExifAngleRow(rowA);
			arrayList.add(exifAngleRow);
		}//	for
		// The message gives the total row count so the user can see that rows existed but none had
		// ten fields.
		if(arrayList.isEmpty()) {
			reportable.report(4
				, fileIn.getAbsolutePath() + " " + rowCount
					+ "行中に有効な行がありません");
			return null;
		}

		// The untyped list is copied into a typed array because ExifAngleFile takes
		// ExifAngleRow[].
		final ExifAngleRow[] exifAngleRow = new ExifAngleRow[arrayList.size()];
		final Object objects[] = arrayList.toArray();
		System.arraycopy(objects, 0, exifAngleRow, 0, objects.length);
		final ExifAngleFile exifAngleFile = new ExifAngleFile(exifAngleRow);
		// The count reported is the number of accepted rows, which can be less than rowCount when
		// short rows were skipped.
		reportable.reportOpen(fileIn, "変換設定の行数=" + exifAngleRow.length);

		return exifAngleFile;
	}//	readCsvFile(

}
