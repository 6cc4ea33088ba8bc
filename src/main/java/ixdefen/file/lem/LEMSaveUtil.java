/*
 * Writes a rectangular elevation grid as a fixed-width LEM text file plus a CSV header file, and
 * separately counts grid cells inside a region that get no TIN elevation. saveLem0 picks file
 * suffixes from the pitch code and opens both streams. It then hands them to saveLem1, which
 * writes the CSV header and one LEM row per grid row. Afterwards saveLem0 checks for write errors
 * and deletes both files when no cell was counted. saveLem1 and checkIsOnTin walk the same cell
 * centres: rows from the top edge downward, columns from the left edge rightward, each offset by
 * half a grid. In saveLem1 each cell takes its value from the first source that matches, in a
 * fixed order.
 */
package ixdefen.file.lem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * <p>LEMデータファイル出力ユーティリティーです</p>
 */

public class LEMSaveUtil {

	// -------------------------------------------------------------------------
	// ファイル拡張子
	// -------------------------------------------------------------------------
	private static final String POST_OUTPUT_LEM_00250 = "_0.25g.lem";
	private static final String POST_OUTPUT_LEM_00500 = "_0.5g.lem";
	private static final String POST_OUTPUT_LEM_01000 = "_1g.lem";
	private static final String POST_OUTPUT_LEM_02000 = "_2g.lem";
	private static final String POST_OUTPUT_LEM_02500 = "_2.5g.lem";
	private static final String POST_OUTPUT_LEM_05000 = "_5g.lem";
	private static final String POST_OUTPUT_LEM_10000 = "_10g.lem";

	/**
	 * CSV suffixes use the same pitch tags as the LEM suffixes, so the two files of one sheet
	 * differ only in extension.
	 */
	private static final String POST_OUTPUT_CSV_00250 = "_0.25g.csv";
	private static final String POST_OUTPUT_CSV_00500 = "_0.5g.csv";
	private static final String POST_OUTPUT_CSV_01000 = "_1g.csv";
	private static final String POST_OUTPUT_CSV_02000 = "_2g.csv";
	private static final String POST_OUTPUT_CSV_02500 = "_2.5g.csv";
	private static final String POST_OUTPUT_CSV_05000 = "_5g.csv";
	private static final String POST_OUTPUT_CSV_10000 = "_10g.csv";

	// -------------------------------------------------------------------------
	// LEMデータ作成
	// -------------------------------------------------------------------------
	/**
	 * LEMファイルとCSVファイルを出力します<br>
	 * データが1件も作成できなかったときは、ファイルを削除します<br>
	 * 
	 * @param sheetName 図名を指定します
	 * @param rect2dXY 格子座標系の地理範囲を指定します
	 * @param gridSize グリッドサイズを指定します
	 * @param measureYear 測量年を指定します
	 * @param correctionYear 修正年を指定します
	 * @param triPointTileRegion LEMデータ作成する領域を指定します この領域の外の格子にはデータ値-1111を設定します
	 * @param triPointTileDem この領域の格子にデータ値-9999を設定します
	 * @param triPointTileExclude 除外領域を指定します この領域の格子にデータ値-8888を設定します
	 * @param gridXY グリッド標高を指定します
	 * @param gridXYisJust trueのときgetAltitudeJustで、falseのときgetAltitudeで標高を取得します
	 * @param triPointTileDem25xy 数値標高データtinを指定します
	 * @param pointChecker tinから標高が得られない場合に使用する標高データを指定します
	 * @param searchRadius 最寄りの辺上の点の検索範囲を指定します 0以下のときは使用しません
	 * @param outputDir 出力ディレクトリーを指定します
	 * @param reportable 例外を伴う処理の報告を受け取るインターフェースです
	 * @return データが1件以上作成できたときtrueを返します
	 */
	public static final boolean saveLem0(
			String sheetName,
			Rect2d rect2dXY,
			double gridSize,
			String measureYear,
			String correctionYear,
			TriPointTile triPointTileRegion,
			TriPointTile triPointTileDem,
			TriPointTile triPointTileExclude,
			RectGridXY gridXY,
			boolean gridXYisJust,
			TriPointTile triPointTileDem25xy,
			PointChecker pointChecker,
			double searchRadius,
			File outputDir,
			Reportable reportable) {
		Chk.wrt("LEMSaveUtil::saveLem0 sheetName = " + sheetName);
		Chk.wrt("LEMSaveUtil::saveLem0 sizeX = " + (rect2dXY.maxX - rect2dXY.minX));
		Chk.wrt("LEMSaveUtil::saveLem0 sizeY = " + (rect2dXY.maxY - rect2dXY.minY));
		Chk.wrt("LEMSaveUtil::saveLem0 gridSize = " + gridSize);

		// グリッドサイズに対応するピッチコード
		int gridCode = LEMFileUtil.getPitchCodeFromGridSize(gridSize);

		// LEMファイル名
		String lemFileNameSuffix;
		// An unknown pitch code returns false before any file is opened, so nothing is created or
		// reported.
		switch (gridCode) {
			case LEMFileUtil.LEM_PITCH_CODE_00250 :
				lemFileNameSuffix = POST_OUTPUT_LEM_00250;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_00500 :
				lemFileNameSuffix = POST_OUTPUT_LEM_00500;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_01000 :
				lemFileNameSuffix = POST_OUTPUT_LEM_01000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_02000 :
				lemFileNameSuffix = POST_OUTPUT_LEM_02000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_02500 :
				lemFileNameSuffix = POST_OUTPUT_LEM_02500;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_05000 :
				lemFileNameSuffix = POST_OUTPUT_LEM_05000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_10000 :
				lemFileNameSuffix = POST_OUTPUT_LEM_10000;
				break;
			default :
				// 出力ファイル拡張子無し
				ErrorLog.println("LEMSaveUtil::saveLem0 grid size " + gridSize);
				return false;
		}

		// CSVファイル名
		String csvFileNameSuffix;
		// This switch covers the same pitch codes as the LEM switch above, so the LEM and CSV
		// names always carry the same tag.
		switch (gridCode) {
			case LEMFileUtil.LEM_PITCH_CODE_00250 :
				csvFileNameSuffix = POST_OUTPUT_CSV_00250;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_00500 :
				csvFileNameSuffix = POST_OUTPUT_CSV_00500;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_01000 :
				csvFileNameSuffix = POST_OUTPUT_CSV_01000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_02000 :
				csvFileNameSuffix = POST_OUTPUT_CSV_02000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_02500 :
				csvFileNameSuffix = POST_OUTPUT_CSV_02500;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_05000 :
				csvFileNameSuffix = POST_OUTPUT_CSV_05000;
				break;
			case LEMFileUtil.LEM_PITCH_CODE_10000 :
				csvFileNameSuffix = POST_OUTPUT_CSV_10000;
				break;
			default :
				// 出力ファイル拡張子無し
				ErrorLog.println("LEMSaveUtil::saveLem0 grid size " + gridSize);
				return false;
		}

		// LEMファイルとCSVファイル
		File lemFile = new File(outputDir, sheetName.toLowerCase() + lemFileNameSuffix);
		File csvFile = new File(outputDir, sheetName.toLowerCase() + csvFileNameSuffix);

		// LEMデータ件数
		int saveCount = 0;

		try {
			// Opening a FileOutputStream creates or truncates the file, so the LEM file exists
			// from here on even if a later step fails.
			FileOutputStream lemOut = new FileOutputStream(lemFile);
			FileOutputStream csvOut;
			try {
				csvOut = new FileOutputStream(csvFile);
			} catch (FileNotFoundException e) {
				// Closes the already opened LEM stream so its handle is not left open; the
				// rethrown exception is handled by the outer FileNotFoundException catch.
				lemOut.close();
				throw e;
			}
			// PrintStream swallows IOExceptions, so write failures only show up through checkError
			// below.
			PrintStream lemStream = new PrintStream(lemOut);
			PrintStream csvStream = new PrintStream(csvOut);

			// LEMデータ作成
			saveCount = saveLem1(
				sheetName,
				rect2dXY,
				gridSize,
				measureYear,
				correctionYear,
				triPointTileRegion,
				triPointTileDem,
				triPointTileExclude,
				gridXY,
				gridXYisJust,
				triPointTileDem25xy,
				pointChecker,
				searchRadius,
				lemStream,
				csvStream,
				lemFile,
				csvFile,
				reportable);

			// The non-short-circuit | makes both checkError calls run, so both streams are flushed
			// and checked. Both are closed before the exception is thrown.
			boolean writeError = lemStream.checkError() | csvStream.checkError();
			lemStream.close();
			csvStream.close();
			if (writeError) {
				throw new IOException();
			}

			Chk.wrt("LEMSaveUtil::saveLem0 count = " + Fmt.insertComma(saveCount));

			// LEMデータが1件も出力できなかったときはファイルを消します
			if (saveCount == 0) {
				lemFile.delete();
				csvFile.delete();

				return false;
			} else {
				return true;
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get its own message; both messages name the LEM path even when the CSV open failed.
			if (reportable != null) {
				reportable.report(4, "ファイル"
					+ lemFile.getAbsolutePath()
					+ "を開くことができません");
			}
			return false;
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(4, "ファイル"
					+ lemFile.getAbsolutePath()
					+ "の保存で何らかの問題が発生しました");
			}
			return false;
		}
	}

	/**
	 * LEM形式で出力します<br>
	 * 
	 * @param sheetName 図名を指定します 先頭2文字は平面直角座標系番号です
	 * @param rect2dXY 格子座標系の地理範囲を指定します
	 * @param gridSize グリッドサイズを指定します
	 * @param measureYear 測量年を指定します
	 * @param correctionYear 修正年を指定します
	 * @param triPointTileRegion LEMデータ作成する領域を指定します この領域の外の格子にはデータ値-1111を設定します
	 * @param triPointTileDem この領域の格子にデータ値-9999を設定します
	 * @param triPointTileExclude 除外領域を指定します この領域の格子にデータ値-8888を設定します
	 * @param gridXY グリッド標高を指定します
	 * @param gridXYisJust trueのときgetAltitudeJustで、falseのときgetAltitudeで標高を取得します
	 * @param triPointTileDem25xy 数値標高データtinを指定します
	 * @param pointChecker tinから標高が得られない場合に使用する標高データを指定します
	 * @param searchRadius 最寄りの辺上の点の検索範囲を指定します 0以下のときは使用しません
	 * @param lemStream LEMファイルの出力先です
	 * @param csvStream CSVファイルの出力先です
	 * @param lemFile LEMファイルを指定します 報告に使います
	 * @param csvFile CSVファイルを指定します 報告に使います
	 * @param reportable 例外を伴う処理の報告を受け取るインターフェースです
	 * @return LEMデータ件数
	 */
	private static final int saveLem1(
			String sheetName,
			Rect2d rect2dXY,
			double gridSize,
			String measureYear,
			String correctionYear,
			TriPointTile triPointTileRegion,
			TriPointTile triPointTileDem,
			TriPointTile triPointTileExclude,
			RectGridXY gridXY,
			boolean gridXYisJust,
			TriPointTile triPointTileDem25xy,
			PointChecker pointChecker,
			double searchRadius,
			PrintStream lemStream,
			PrintStream csvStream,
			File lemFile,
			File csvFile,
			Reportable reportable) {
		if (triPointTileDem25xy != null) {
			Chk.wrt("LEMSaveUtil::saveLem1 triPointTileDem.size() = " + Fmt.insertComma(triPointTileDem25xy.size()));
		}

		// 平面直角座標系番号
		int zoneNumber = StringUtil.parseInt(sheetName.substring(0, 2));

		// 1グリッドの半サイズ
		double p2 = gridSize / 2.0;

		// 矩形範囲の東西南北方向の格子数
		// +1e-5は丸め誤差を取り除くためです
		int pointX = (int) ((rect2dXY.maxX - rect2dXY.minX + 1e-5) / gridSize);
		int pointY = (int) ((rect2dXY.maxY - rect2dXY.minY + 1e-5) / gridSize);

		// 格子座標系の4隅の緯度経度
		String[] pLat = new String[4];
		String[] pLon = new String[4];
		// BL2XY.calcBL leaves its result in the static fields radianB and radianL, so each read
		// below must follow its own call. Index order 0 to 3 (lower-left, lower-right,
		// upper-right, upper-left) matches the CSV lines written later.
		for (int kk = 0; kk < 4; kk++) {
			// グリッド座標系の矩形領域の角点（X、Y）
			switch (kk) {
				case 0 :
					// 左下 XY
					BL2XY.calcBL(
									rect2dXY.minX,
									rect2dXY.minY,
									zoneNumber);
					break;
				case 1 :
					// 右下 XY
					BL2XY.calcBL(
									rect2dXY.maxX,
									rect2dXY.minY,
									zoneNumber);
					break;
				case 2 :
					// 右上 XY
					BL2XY.calcBL(
									rect2dXY.maxX,
									rect2dXY.maxY,
									zoneNumber);
					break;
				case 3 :
					// 左上 XY
					BL2XY.calcBL(
									rect2dXY.minX,
									rect2dXY.maxY,
									zoneNumber);
					break;
			}

			// 緯度経度の取得（ラジアン）を変換
			double lat = BL2XY.radianB;
			double lon = BL2XY.radianL;

			Degree lat1 = new Degree();
			Degree lon1 = new Degree();

			lat1.setRadian(lat);
			lon1.setRadian(lon);

			pLat[kk] = lat1.getFormatDDMMSSdotSSS();
			pLon[kk] = lon1.getFormatDDMMSSdotSSS();
		}

		// -------------------------------------------------------------------------
		// CSVファイル作成
		// -------------------------------------------------------------------------
		measureYear = (measureYear == null) ? "" : measureYear;
		csvStream.println("測量年," + measureYear);
		correctionYear = (correctionYear == null) ? "" : correctionYear;
		csvStream.println("修正年," + correctionYear);
		csvStream.println("東西方向の点数," + pointX);
		csvStream.println("南北方向の点数," + pointY);

		// 整数判断用
		int pitchGrid = (int) (gridSize + 1e-5);
		if (Math.abs(gridSize - pitchGrid) < 1e-5) {
			// 整数
			csvStream.println("東西方向のデータ間隔," + pitchGrid);
			csvStream.println("南北方向のデータ間隔," + pitchGrid);
		} else {
			csvStream.println("東西方向のデータ間隔," + gridSize);
			csvStream.println("南北方向のデータ間隔," + gridSize);
		}

		csvStream.println("区画左下の緯度," + pLat[0]);
		csvStream.println("区画左下の経度," + pLon[0]);
		csvStream.println("区画右下の緯度," + pLat[1]);
		csvStream.println("区画右下の経度," + pLon[1]);
		csvStream.println("区画右上の緯度," + pLat[2]);
		csvStream.println("区画右上の経度," + pLon[2]);
		csvStream.println("区画左上の緯度," + pLat[3]);
		csvStream.println("区画左上の経度," + pLon[3]);
		csvStream.println("図名," + sheetName.toLowerCase());
		// The record count equals the number of LEM rows, one flag line per row below.
		csvStream.println("記録レコード数," + pointY);
		csvStream.println("平面直角座標系番号," + zoneNumber);
		// Survey convention swaps the axes: the CSV X coordinate is rect2dXY's Y and the CSV Y is
		// its X, scaled by 100 and truncated. For example, minY 1234.567 is written as 123456.
		csvStream.println("区画左下X座標," + (int) (rect2dXY.minY * 100.0));
		csvStream.println("区画左下Y座標," + (int) (rect2dXY.minX * 100.0));
		csvStream.println("区画右上X座標," + (int) (rect2dXY.maxY * 100.0));
		csvStream.println("区画右上Y座標," + (int) (rect2dXY.maxX * 100.0));
		csvStream.println("コメント,");

		for (int ii = 0; ii < pointY; ii++) {
			csvStream.println("レコード" + (ii + 1) + "のフラグ,1");
		}

		// -------------------------------------------------------------------------
		// LEMファイル作成
		// -------------------------------------------------------------------------
		// Y方向の格子座標
		double posY;

		// X方向の格子座標
		double posX;

		// グリッド標高
		Point3d point3dGrid = new Point3d();

		// getAltitudeの補助引数
		double zz[] = null;
		// zz stays null and is passed as is to getAltitude in step 5.
		ArrayList<Point3d> nearPoint = new ArrayList<Point3d>(100);

		// 最寄りの辺上の点
		Point3d p2d = new Point3d();

		// 標高保存件数
		int lemCount = 0;

		// Each LEM row starts with six spaces and the 1-based row number formatted with width 4,
		// followed by pointX cell tokens and a line break.
		for (int yy = 0; yy < pointY; yy++) {
			// 桁数を確保するための出力です
			for (int kk = 0; kk < 6; kk++) {
				lemStream.print(' ');
			}
			// 行番号を出力します
			lemStream.print(Fmt.fmt(yy + 1, 4));

			// 矩形範囲の上辺からの格子座標
			posY = rect2dXY.maxY - p2 - gridSize * yy;

			// Each cell prints exactly one token. Elevations are rounded to one decimal as text,
			// parsed back, multiplied by 10 and truncated to int, then formatted with width 5:
			// 123.46 m becomes "123.5" and then 1235. The final -1111 fallback is not counted.
			for (int xx = 0; xx < pointX; xx++) {
				// 矩形範囲の左辺からの格子座標
				posX = rect2dXY.minX + p2 + gridSize * xx;

				// point3dGrid is reused for every cell; each lookup below writes its elevation
				// into z, which is read only after a successful lookup.
				point3dGrid.x = posX;
				point3dGrid.y = posY;

				// --------------------- 1 ---------------------------------------
				if (triPointTileRegion != null
					&& !triPointTileRegion.isInTriangle(posX, posY)) {
					// 作業範囲外は「-1111」
					lemStream.print("-1111");

					// Outside the work region nothing else is tried and the cell is not counted.
					continue;
				}
				// --------------------- 2 ---------------------------------------
				if (triPointTileDem != null
					&& triPointTileDem.isInTriangle(posX, posY)) {
					// triPointTileDemの領域内は「-9999」
					lemStream.print("-9999");

					// Marked cells count as saved data, so a sheet made only of -9999 cells still
					// keeps its files.
					lemCount++;
					continue;
				}
				// --------------------- 3 ---------------------------------------
				if (triPointTileExclude != null
					&& triPointTileExclude.isInTriangle(posX, posY)) {
					// 除外領域内は「-8888」
					lemStream.print("-8888");

					lemCount++;
					continue;
				}

				// --------------------- 4 ---------------------------------------
				if (gridXY != null
					&& gridXYisJust
					&& gridXY.getAltitudeJust(point3dGrid)) {
					// 小数1桁に整形し10cm単位の整数で出力します
					lemStream.print(
						Fmt.fmt((int) (StringUtil.parseDouble(
							Fmt.fmt(point3dGrid.z, 1)) * 10),
							5));

					// Step 4 runs only when gridXYisJust is true and step 5 only when it is false,
					// so the grid is queried at most once per cell.
					lemCount++;
					continue;
				}
				// --------------------- 5 ---------------------------------------
				if (gridXY != null
					&& !gridXYisJust
					&& gridXY.getAltitude(point3dGrid, false, zz)) {
					// 小数1桁に整形し10cm単位の整数で出力します
					lemStream.print(
						Fmt.fmt((int) (StringUtil.parseDouble(
							Fmt.fmt(point3dGrid.z, 1)) * 10),
							5));

					// Step 5 calls getAltitude with false and the null zz, reading the result from
					// point3dGrid.z.
					lemCount++;
					continue;
				}
				// --------------------- 6 ---------------------------------------
				if (triPointTileDem25xy != null
					&& triPointTileDem25xy.getElevationOnTin(point3dGrid)) {
					// -111.0m未満は-111.0mとして出力します
					if (point3dGrid.z < LEMFileUtil.ALTITUDE_METER_MIN) {
						// Clamping happens only on this TIN path. Each clamped cell is logged and
						// reported separately.
						Chk.wrt("LEMSaveUtil::saveLem1　point3dGrid.z="
							+ point3dGrid.z
							+ " < "
							+ -111.0);
						if (reportable != null) {
							reportable.report(4, lemFile.getAbsolutePath()
								+ " TINからの標高値="
								+ point3dGrid.z
								+ "は-111.0より低くなるので、-111.0mとして出力します");
						}
						// The clamped value is then encoded like any other elevation.
						point3dGrid.z = LEMFileUtil.ALTITUDE_METER_MIN;
					}
					lemStream.print(
						Fmt.fmt((int) (StringUtil.parseDouble(
							Fmt.fmt(point3dGrid.z, 1)) * 10),
							5));

					lemCount++;
					continue;
				}
				// --------------------- 7 ---------------------------------------
				if (pointChecker != null
					&& pointChecker.getElevation(point3dGrid)) {
					// 小数1桁に整形し10cm単位の整数で出力します
					lemStream.print(
						Fmt.fmt((int) (StringUtil.parseDouble(
							Fmt.fmt(point3dGrid.z, 1)) * 10),
							5));

					// pointChecker is used only after the grid and the TIN have both failed for
					// this cell.
					lemCount++;
					continue;
				}

				// --------------------- 8 ---------------------------------------
				if (searchRadius > 0.0
					&& triPointTileDem25xy != null
					&& triPointTileDem25xy.getNearestEdgePoint(
						point3dGrid.x,
						point3dGrid.y,
						searchRadius,
						p2d)) {
					// 小数1桁に整形し10cm単位の整数で出力します
					lemStream.print(
						Fmt.fmt((int) (StringUtil.parseDouble(
							Fmt.fmt(p2d.z, 1)) * 10),
							5));

					// Step 8 prints p2d.z, the elevation of the nearest TIN edge point found
					// within searchRadius, not point3dGrid.z. It applies only when searchRadius is
					// positive and a TIN is given.
					lemCount++;
					continue;
				} else {
					// 上記以外は「-1111」
					lemStream.print("-1111");
				}
			}

			lemStream.println();
		}

		// データ保存件数が0件でないとき報告します
		if (lemCount > 0
			&& reportable != null) {
			// Saves are reported only when data was counted, which matches saveLem0 deleting both
			// files when the count is 0.
			reportable.reportSave(lemFile, null);
			reportable.reportSave(csvFile, null);
		}

		// The count covers all cells that were not -1111, including -9999 and -8888 markers.
		return lemCount;
	}

	// -------------------------------------------------------------------------
	// LEMとTINの領域チェック
	// -------------------------------------------------------------------------
	/**
	 * LEMとTINの領域チェックをします
	 * 
	 * @param sheetName 図名
	 * @param rect2dXY 格子座標系の地理範囲を指定します
	 * @param gridSize グリッドサイズを指定します
	 * @param triPointTileRegion チェックする領域を指定します
	 * @param triPointTileDem 数値標高データtinを指定します この上で標高が得られない格子をバッドグリッドとします
	 * @param label　エラーメッセージに付加するラベルを指定します
	 * @param checkInfo エラー情報を格納するオブジェクトを指定します
	 * @param report 例外を伴う処理の報告を受け取るインターフェースです
	 * @return バッドグリッド件数
	 */
	public static final int checkIsOnTin(
			String sheetName,
			Rect2d rect2dXY,
			double gridSize,
			TriPointTile triPointTileRegion,
			TriPointTile triPointTileDem,
			String label,
			CheckInfo checkInfo,
			Reportable report) {
		Chk.wrt("LEMSaveUtil::checkIsOnTin sheetName = " + sheetName);
		Chk.wrt("LEMSaveUtil::checkIsOnTin sizeX = " + (rect2dXY.maxX - rect2dXY.minX));
		Chk.wrt("LEMSaveUtil::checkIsOnTin sizeY = " + (rect2dXY.maxY - rect2dXY.minY));
		Chk.wrt("LEMSaveUtil::checkIsOnTin gridSize = " + gridSize);

		// A missing region or TIN returns 0, which the caller cannot tell apart from a check with
		// no bad cells.
		if (triPointTileRegion == null) {
			ErrorLog.println("LEMSaveUtil::checkIsOnTin triPointTileRegion is null");
			return 0;
		}
		if (triPointTileDem == null) {
			ErrorLog.println("LEMSaveUtil::checkIsOnTin triPointTileDem is null");
			return 0;
		}

		// 1グリッドの半サイズ
		double p2 = gridSize / 2.0;

		// 矩形範囲の東西南北方向の格子数
		// +1e-5は丸め誤差を取り除くためです
		int pointX = (int) ((rect2dXY.maxX - rect2dXY.minX + 1e-5) / gridSize);
		int pointY = (int) ((rect2dXY.maxY - rect2dXY.minY + 1e-5) / gridSize);

		int badCount = 0;

		// グリッド標高
		Point3d point3dGrid = new Point3d();

		for (int yy = 0; yy < pointY; yy++) {

			// 矩形範囲の上辺からの格子座標
			double posY = rect2dXY.maxY - p2 - gridSize * yy;

			for (int xx = 0; xx < pointX; xx++) {
				// 矩形範囲の左辺からの格子座標
				double posX = rect2dXY.minX + p2 + gridSize * xx;

				// Cells outside the region are skipped and never counted as bad.
				if (triPointTileRegion.isInTriangle(posX, posY)) {
					point3dGrid.x = posX;
					point3dGrid.y = posY;

					// A cell is bad when the TIN gives no elevation at its centre.
					if (!triPointTileDem.getElevationOnTin(point3dGrid)) {
						Chk.wrt("LEMSaveUtil::checkIsOnTin out yy=" + yy + " xx=" + xx);

						// The message uses survey axes: 測量X is posY and 測量Y is posX, as in the CSV
						// header.
						String str = label + " 測量X=" + Fmt.fmt(posY, 1);
						str = str + " 測量Y=" + Fmt.fmt(posX, 1);

						// The same point, with z set to -999.0, is passed as both positions.
						// badCount is incremented first, so the first entry gets index 1.
						Point3d p2d = new Point3d(posX, posY, -999.0);
						badCount++;
						checkInfo.addInfo(badCount, str, p2d, p2d);
					}
				}
			}
		}

		// Equals the number of entries added to checkInfo by this call.
		return badCount;
	}
}
