/*
 * Converts SL2 files into CSV rows of position, water depth, channel and time, and can also write
 * a KML file built from the bounding rectangle of the points. processDialog gathers the user's
 * choices into a dialog that is kept between runs. process00 then passes through process01 to
 * process02, which checks the input file or folder and builds the output paths. process02 calls
 * process03 once per input file; process03 reads the points and passes them to processSaveCsv and
 * processSaveKml. process02 and processSaveCsv read the dialog field, so processDialog must have
 * run first.
 */
package ixdefen.main.sl2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2PointUtil;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SL2をCSV(平面直角 M, 十進経緯度)に変換する
 * 
 */

public class SL2ConvertToCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "SL2からCSV作成";

	/**
	 * Three decimals are used for metric plane coordinates and water depth; eight are used for
	 * decimal degrees.
	 */
	private static final int DECIMAL_PLACE_3 = 3;  //小数桁数
	private static final int DECIMAL_PLACE_8 = 8;

	/**
	 * Created on the first processDialog call and reused afterwards; null until then.
	 */
	private SL2ConvertToCsv0Dialog sl2ConvertToCsv0Dialog = null;

	/**
	 * コンストラクタ
	 * @param hasLicense　ライセンスがあるかないか
	 * @param appMediator アプリメディエータ 
	 */

	public SL2ConvertToCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * ダイアログで指定された内容の取得 
	 * @return True:OK , false:OK以外
	 */
	
	public boolean processDialog() {
		// Without a license the user must confirm first; declining returns false before any dialog
		// is shown.
		if(!hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centers the dialog; later calls just reinitialize its
		// fields, so it reopens where the user left it.
		if(sl2ConvertToCsv0Dialog == null) {
			sl2ConvertToCsv0Dialog = new SL2ConvertToCsv0Dialog(MENU_NAME, 
					appMediator);
			sl2ConvertToCsv0Dialog.initialize();
			sl2ConvertToCsv0Dialog.pack();
			sl2ConvertToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			sl2ConvertToCsv0Dialog.initialize();
		}
		sl2ConvertToCsv0Dialog.setVisible(true);
		if(!sl2ConvertToCsv0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 行う処理の入口の前半
	 * @param checkInfo チェック情報
	 * @param otherCheckInfo その他のチェック情報
	 * @param rect3d 範囲
	 * @return True:OK , false:OK以外
	 */
	
	public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo,
			Rect3d rect3d) {
		// Always returns true; failures are shown through warning dialogs or report lines rather
		// than through the return value.
		process01(checkInfo, otherCheckInfo, rect3d);
		return true;
	}
	
	/**
	 * 行う処理の入口の後半
	 * @param checkInfo チェック情報
	 * @param otherCheckInfo その他のチェック情報
	 * @param rect3d 範囲
	 */
	
	private void process01(CheckInfo checkInfo, CheckInfo otherCheckInfo,
			Rect3d rect3d) {
		process02(checkInfo, otherCheckInfo, rect3d);
	}

	/**
	 * 行う処理の本体
	 * @param checkInfo チェック情報
	 * @param otherCheckInfo その他のチェック情報
	 * @param rect3d 範囲
	 */
	
	public void process02(CheckInfo checkInfo, CheckInfo otherCheckInfo,
			Rect3d rect3d) {
	
		//平面直角座標系の系番号の取得（未指定もあり）
		if(sl2ConvertToCsv0Dialog.isCoordSystemNumber() ) {
			// Only reported here; processSaveCsv reads the number from the dialog again for each
			// file.
			int coordSystemNumber = sl2ConvertToCsv0Dialog.getCoordSystemNumber();
			landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		}
		boolean isFileOrFolder = sl2ConvertToCsv0Dialog.isFileOrFolderFile();
		String openSl2 = null;
		// isFileOrFolderFile returning false selects folder mode, which processes every SL2 file
		// in the folder and returns without reaching the single-file branch.
		if(!isFileOrFolder) {  //フォルダの場合
			openSl2 = sl2ConvertToCsv0Dialog.getOpenSl2();
			if(openSl2 == null || openSl2.length() == 0) {
				appMediator.showWarningDialog(
						"入力フォルダが指定されていません");
				return;
			}
			File openSl2Folder = new File(openSl2);
			if(!openSl2Folder.exists()) {
				appMediator.showWarningDialog(
						"フォルダ[" + openSl2 + "]がありません");
				return;
			}
			if(!openSl2Folder.isDirectory()) {
				appMediator.showWarningDialog(
						"フォルダ[" + openSl2 + "]はフォルダではありません");
				return;
			}
			File[] sfiles = openSl2Folder.listFiles();
			if(sfiles == null || sfiles.length == 0) {
				appMediator.showWarningDialog(
						"フォルダ[" + openSl2 + "]にファイルがありません");
				return;
			}
			landReport.report(3, 
					"入力フォルダ " + openSl2Folder.getAbsolutePath());
			// The raw listing was already checked to be non-empty; if filtering leaves no SL2
			// files, this returns without its own warning.
			File[] sl2Files = SL2FileFilter.listSl2Files(openSl2Folder, landReport);
			if(sl2Files == null || sl2Files.length == 0) {
				return;
			}
			//保存先フォルダ
			File saveCsvFolder = null;
			// A blank CSV folder is allowed and means no CSV output, because saveCsvFile stays
			// null and processSaveCsv returns early. A named folder that does not exist stops the
			// whole batch before any file is read.
			String saveCsv = sl2ConvertToCsv0Dialog.getSaveCsv();
			if(saveCsv != null && saveCsv.length() > 0) {
				saveCsvFolder = new File(saveCsv);
				if(!saveCsvFolder.exists()) {
					landReport.report(4,
							saveCsvFolder.getAbsolutePath() + " " +
							"CSV（出力フォルダ）がありません");
					return;
				}
			}
			File saveKmlFolder = null;
			String saveKml = sl2ConvertToCsv0Dialog.getSaveKml();
			if(saveKml != null && saveKml.length() > 0) {
				saveKmlFolder = new File(saveKml);
				if(!saveKmlFolder.exists()) {
					landReport.report(4,
							saveKmlFolder.getAbsolutePath() + " " +
							"KML（出力フォルダ）がありません");
					return;
				}
			}
			//各ファイルの処理
			for(int ii = 0; ii < sl2Files.length; ii++) {
				// Progress label, e.g. "2 / 5 a.sl2" for the second of five files.
				measureString0 = (ii + 1) + " / " + sl2Files.length + " " +
						sl2Files[ii].getName();
				File saveCsvFile = null;
				String sl2file = sl2Files[ii].getName();
				// Each output takes the input's body name with a new extension in the chosen
				// folder, so files with the same body name overwrite one another.
				String bodyName = StringUtil.getBodyName(sl2file);
				if(saveCsvFolder != null) {   //フォルダが指定されている場合
					saveCsv = bodyName + "." + "csv";
					saveCsvFile = new File(saveCsvFolder, saveCsv);
				}
				File saveKmlFile = null;
				if(saveKmlFolder != null) {
					saveKml = bodyName + "." + "kml";
					saveKmlFile = new File(saveKmlFolder, saveKml);
				}
				process03(sl2Files[ii], saveCsvFile, saveKmlFile, 
						checkInfo, otherCheckInfo, rect3d);
								
				//ガベージコレクション（不要となったメモリの解放）
				System.gc();
				appMediator.updateMemoryStatus();
			}
			return;  //処理終了
		}
		// Single-file mode: the input path must name an existing regular file.
		openSl2 = sl2ConvertToCsv0Dialog.getOpenSl2();
		//入力ファイル
		if(openSl2 == null || openSl2.length() == 0) {
			appMediator.showWarningDialog(
					"入力ファイルが指定されていません");
			return;
		}
		//入力ファイルで指定されたものがあるかどうかの確認
		File openSl2File = new File(openSl2);
		if(!openSl2File.exists()) {
			appMediator.showWarningDialog(
					"ファイル[" + openSl2 + "]がありません");
			return;
		}
		if(!openSl2File.isFile()) {
			appMediator.showWarningDialog(
					"ファイル[" + openSl2 + "]はファイルではありません");
			return;
		}
		landReport.report(3, 
				"入力ファイル " + openSl2File.getAbsolutePath());

		//保存先ファイル
		File saveCsvFile = null;
		String saveCsv = sl2ConvertToCsv0Dialog.getSaveCsv();
		if(saveCsv != null && saveCsv.length() > 0) {
			// The extension is added when isSameExtension reports no match, e.g. "out" becomes
			// "out.csv".
			if(!StringUtil.isSameExtension(saveCsv, "csv")) {
				saveCsv = saveCsv + "." + "csv";
			}
			saveCsvFile = new File(saveCsv);
		}
		File saveKmlFile = null;
		String saveKml = sl2ConvertToCsv0Dialog.getSaveKml();
		if(saveKml != null && saveKml.length() > 0) {
			if(!StringUtil.isSameExtension(saveKml, "kml")) {
				saveKml = saveKml + "." + "kml";
			}
			saveKmlFile = new File(saveKml);
		}
		process03(openSl2File, saveCsvFile, saveKmlFile, 
				checkInfo, otherCheckInfo, rect3d);
	}
	
	/**
	 * SL2ファイル読み込みから結果保存までの処理 
	 * @param openSl2File 入力SL2ファイル
	 * @param saveCsvFile 出力CSVファイル
	 * @param saveKmlFile 出力KMLファイル
	 * @param checkInfo チェック情報
	 * @param otherCheckInfo その他のチェック情報
	 * @param rect3d 範囲
	 */
	
	private void process03(File openSl2File, File saveCsvFile, File saveKmlFile,
			CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rect3d) {
		SL2Point[] slPoint = SL2ReadUtil.readSl2File0(openSl2File, 
				this, landReport);
		// When reading fails, the error is only logged, and neither the CSV nor the KML is written
		// for this file.
		if(slPoint == null) {
			ErrorLog.println("SL2ConvertToCsv0Action::process03 slwPoint is null for " +
					openSl2File.getAbsolutePath());
			return;
		}
		appMediator.showReportLastRow();
		processSaveCsv(slPoint, saveCsvFile);
		processSaveKml(openSl2File, slPoint, saveKmlFile);
	}

	/**
	 * CSVファイルに保存
	 * @param slPoint SL2のファイル経緯度などの情報
	 * @param saveCsvFile 出力CSVファイル
	 */

	private void processSaveCsv(SL2Point[] slPoint, File saveCsvFile) {
		if(saveCsvFile == null) {
			return;
		}
		boolean isCoordSystem = 
				sl2ConvertToCsv0Dialog.isCoordSystemNumber();
		int coordSystemNumber = 
				sl2ConvertToCsv0Dialog.getCoordSystemNumber();
		try {
			//出力ファイルのオープン
			FileOutputStream fo = 
					new FileOutputStream(saveCsvFile);
			BufferedOutputStream bo = new BufferedOutputStream(fo);
			PrintStream pr = new PrintStream(bo);

			boolean okFlag = true;
			//見出し行の出力
			pr.println("Easting,Northing,WaterDepth,Channel,Time");  
			measureString0 = "保存 " + saveCsvFile.getAbsolutePath();
			// measureCountAll and measureCountCurrent feed the inherited progress display.
			measureCountAll = slPoint.length;
			for(int ii = 0; ii < slPoint.length; ii++) {
				measureCountCurrent = ii;
				short channel = slPoint[ii].getChannel();
				Date date = slPoint[ii].getDate();
				double waterDepth = slPoint[ii].getWaterDepth();
				double deg_b = slPoint[ii].getDegreeB();
				double deg_l = slPoint[ii].getDegreeL();
				
				String strLine = "";
				//平面直角座標系が選択された場合
				if(isCoordSystem) {  
					// Longitude is passed before latitude, and the result is left in the static
					// fields BL2XY.coordinateX and coordinateY, which are read right after. On
					// failure the loop stops, the rows already printed remain in the file, and a
					// warning replaces the save report.
					boolean isOK = BL2XY.calcXYDegree(
							deg_l, deg_b, coordSystemNumber);
					if(!isOK) {
						ErrorLog.println(
								"SL2ConvertToCsv0Action::processSaveCsv cannot get XY for ii=" +
								ii);
						okFlag = false;
						break;
					}
					double x = BL2XY.coordinateX;
					double y = BL2XY.coordinateY;
					// x goes in the Easting column and y in the Northing column.
					strLine += Fmt.fmt(x, DECIMAL_PLACE_3) + ",";  //Easting
					strLine += Fmt.fmt(y, DECIMAL_PLACE_3);    //Northing
				}
				//十進経緯度（度表記）が選択された場合
				else {   
					// Degree-mode example: longitude 139.5, latitude 35.25, depth 3.2 and channel
					// 0 give "139.50000000,35.25000000,3.200,0," followed by the time.
					strLine += Fmt.fmt(deg_l, DECIMAL_PLACE_8) + ",";
					strLine += Fmt.fmt(deg_b, DECIMAL_PLACE_8);
				}
				strLine += ",";
				strLine += Fmt.fmt(waterDepth, DECIMAL_PLACE_3);
				strLine += ",";
				strLine += channel;
				strLine += ",";
				// A null date leaves the last column empty; otherwise the formatted text is
				// wrapped in double quotes.
				if(date != null) {
					String sdate = Util.getDateTimeSting(date);
					strLine += "\"" + sdate + "\"";
				}
				pr.println(strLine);
			}
			// Closing flushes the buffer first, so checkError also covers the final writes.
			// PrintStream does not throw on write failures, so this check is how they are found.
			pr.close();
			if(pr.checkError()) {
				throw new IOException("write error");
			}
			if(okFlag) {
				landReport.reportSave(saveCsvFile, 
					"点数=" + Fmt.insertComma(slPoint.length));
			} else {
				String message = saveCsvFile.getAbsolutePath() + " " +
					"保存の際に、十進経緯度から平面直角の座標が計算できませんでした";
				landReport.report(4, message);				
			}
		} catch (FileNotFoundException e) {
			// Raised by the FileOutputStream constructor when the path cannot be opened for
			// writing, such as a missing parent folder.
			landReport.report(4, 
				saveCsvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(4, 
					saveCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * KMLファイルに保存
	 * @param sl2File 入力SL2ファイル
	 * @param slPoint SL2のファイル経緯度などの情報
	 * @param saveKmlFile 出力KMLファイル
	 */

	private void processSaveKml(File sl2File, SL2Point[] slPoint, 
			File saveKmlFile) {
		if(saveKmlFile == null) {
			return;
		}
		// Only the latitude/longitude bounding rectangle of all points reaches the KML, labelled
		// with the input file name.
		Rect2d rect2dKmlFile = SL2PointUtil.getRect2dBl(slPoint);
		KMLSaveUtil.saveKmlFile(sl2File.getName(), rect2dKmlFile, 
				0, saveKmlFile, landReport);
	}
	

}
