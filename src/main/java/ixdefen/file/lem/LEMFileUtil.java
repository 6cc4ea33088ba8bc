/*
 * Derives facts about .lem grid files from their names and from their companion .csv files. The
 * first two characters of a name give a coordinate zone number, and a suffix such as _5g.lem gives
 * the grid size, from which the sheet name, pitch code and cell dimensions follow. Sheet
 * rectangles come either from the .csv through LEMCsvReader or from the sheet name through
 * SheetUtil. The array overloads union those rectangles, and the listing and selection methods
 * filter files by extension, grid size or overlap with an area. Failures are reported or logged
 * and answered with null or a default value, not an exception.
 */
package ixdefen.file.lem;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

public class LEMFileUtil {
	public static final String STRING_9999_WATER = "-9999";

	public static final int SHEET_2500_WIDTH  = 2000;
	public static final int SHEET_2500_HEIGHT = 1500;

	public static final int ALTITUDE_NO_DATA_INT = -1111;

	/**
	 * The INDEX constants are positions in NAME_LEM_ARRAY and COLOR_LEM_ARRAY, which list the four
	 * categories in the same order; INDEX_LEM_ELEV_SIZE equals their length.
	 */
	public static final int INDEX_LEM_ELEV_NORMAL  =  0;
	public static final int INDEX_LEM_ELEV_WATER   =  1;
	public static final int INDEX_LEM_ELEV_FLOOD   =  2;
	public static final int INDEX_LEM_ELEV_UNKNOWN =  3;
	public static final int INDEX_LEM_ELEV_SIZE    =  4;

	public static final double ALTITUDE_METER_MAX = 4000;
	public static final double ALTITUDE_METER_MIN = -111;

	public static final double ALTITUDE_METER_MINUS_9999 = -999.9;
	public static final double ALTITUDE_METER_MINUS_8888 = -888.8;
	public static final double ALTITUDE_METER_MINUS_1111 = -111.1;

	public static final String NAME_LEM_NORMAL   = "通常部";
	public static final String NAME_LEM_WATER    = "水部";
	public static final String NAME_LEM_FLOOD    = "湛水域";
	public static final String NAME_LEM_UNKNOWN  = "不明";

	public static final String[] NAME_LEM_ARRAY = {
		NAME_LEM_NORMAL,
		NAME_LEM_WATER,
		NAME_LEM_FLOOD,
		NAME_LEM_UNKNOWN };

	/**
	 * Returned by getPitchCodeFromGridSize; the values run 0 to 3 and then 5 to 7.
	 */
	public static final int  LEM_PITCH_CODE_00250 = 0;
	public static final int  LEM_PITCH_CODE_00500 = 1;
	public static final int  LEM_PITCH_CODE_01000 = 2;
	public static final int  LEM_PITCH_CODE_02000 = 3;
	public static final int  LEM_PITCH_CODE_02500 = 5;
	public static final int  LEM_PITCH_CODE_05000 = 6;
	public static final int  LEM_PITCH_CODE_10000 = 7;


	public static final Color COLOR_LEM_NORMAL  = Color.GRAY;
	public static final Color COLOR_LEM_WATER   = Color.BLUE;
	public static final Color COLOR_LEM_FLOOD   = Color.ORANGE;
	public static final Color COLOR_LEM_UNKNOWN = Color.YELLOW;

	public static final Color[] COLOR_LEM_ARRAY = {
		COLOR_LEM_NORMAL,
		COLOR_LEM_WATER,
		COLOR_LEM_FLOOD,
		COLOR_LEM_UNKNOWN };

	/**
	 * Suffixes are matched against the lower-cased file name, so _5G.LEM matches too; a match
	 * counts only when at least seven characters come before it.
	 */
	private static final String POST_INPUT_LEM_10000  = "_10g.lem";
	private static final String POST_INPUT_LEM_05000  = "_5g.lem";
	private static final String POST_INPUT_LEM_02500  = "_2.5g.lem";
	private static final String POST_INPUT_LEM_02000  = "_2g.lem";
	private static final String POST_INPUT_LEM_01000  = "_1g.lem";
	private static final String POST_INPUT_LEM_00500  = "_0.5g.lem";
	private static final String POST_INPUT_LEM_00250  = "_0.25g.lem";


	public static final String getSheetName(File fileLem) {
		String fileName = fileLem.getName();

		// A name with no extension, or with an extension other than lem, gives null.
		if (StringUtil.getFileExtension(fileName) == null) {
			return null;
		}

		if (!(StringUtil.isSameExtension(fileName, "lem"))) {
			return null;
		}

		String name0 = fileName.toLowerCase();

		// The sheet name is the original-case text before the suffix: 09ab1234_5g.lem gives
		// 09ab1234, while ab_5g.lem gives null because its suffix starts at index 2.
		int index10gLem = name0.indexOf(POST_INPUT_LEM_10000);
		if (index10gLem >= 7) {
			return fileName.substring(0, index10gLem);
		}

		int index5gLem = name0.indexOf(POST_INPUT_LEM_05000);
		if (index5gLem >= 7) {
			return fileName.substring(0, index5gLem);
		}

		int index25gLem = name0.indexOf(POST_INPUT_LEM_02500);
		if (index25gLem >= 7) {
			return fileName.substring(0, index25gLem);
		}

		int index2gLem = name0.indexOf(POST_INPUT_LEM_02000);
		if (index2gLem >= 7) {
			return fileName.substring(0, index2gLem);
		}

		int index1gLem = name0.indexOf(POST_INPUT_LEM_01000);
		if (index1gLem >= 7) {
			return fileName.substring(0, index1gLem);
		}

		int index05gLem = name0.indexOf(POST_INPUT_LEM_00500);
		if (index05gLem >= 7) {
			return fileName.substring(0, index05gLem);
		}

		int index025gLem = name0.indexOf(POST_INPUT_LEM_00250);
		if (index025gLem >= 7) {
			return fileName.substring(0, index025gLem);
		}

		return null;
	}

	/**
	 * Uses the same suffix tests as getSheetName but skips the extension check; an unmatched name
	 * is logged and treated as grid size 5.
	 */
	public static final double getGridSize(File fileLem) {
		String fileName0 = fileLem.getName();
		String name0 = fileName0.toLowerCase();

		int index10gLem = name0.indexOf(POST_INPUT_LEM_10000);
		if (index10gLem >= 7) {
			return 10;
		}

		int index5gLem = name0.indexOf(POST_INPUT_LEM_05000);
		if (index5gLem >= 7) {
			return 5;
		}

		int index25gLem = name0.indexOf(POST_INPUT_LEM_02500);
		if (index25gLem >= 7) {
			return 2.5;
		}

		int index2gLem = name0.indexOf(POST_INPUT_LEM_02000);
		if (index2gLem >= 7) {
			return 2;
		}

		int index1gLem = name0.indexOf(POST_INPUT_LEM_01000);
		if (index1gLem >= 7) {
			return 1;
		}

		int index05gLem = name0.indexOf(POST_INPUT_LEM_00500);
		if (index05gLem >= 7) {
			return 0.5;
		}

		int index025gLem = name0.indexOf(POST_INPUT_LEM_00250);
		if (index025gLem >= 7) {
			return 0.25;
		}

		ErrorLog.println("LEMFileUtil::getGridSize fileName0=[" + fileName0 + "]");
		return 5;
	}


	/**
	 * ファイルからシート範囲を計算する
	 * @param fileLem
	 * @param report
	 * @return
	 */
	public static Rect2d getSheetRect(File  fileLem, Reportable report) {

		// Reads the .csv again on each call; any failure in LEMCsvReader.readCsvFile, which
		// reports its own problems, gives null.
		LEMCsvReader lemCsvReader = LEMCsvReader.readCsvFile(fileLem, report);
		if(lemCsvReader == null) {
			return null;
		}

		return lemCsvReader.getRect2dXy();
	}

	public static final Rect2d getSheetRectFromSheetName(File  fileLem, int zoneNumber, Reportable report) {

		String sheetName = getSheetName(fileLem);
		if(sheetName == null) {
			return null;
		}

		// The first two characters are the zone digits read by getCoordSystemNumber, so 09ab1234
		// becomes AB1234 before the lookup.
		sheetName = sheetName.substring(2,
				sheetName.length()).toUpperCase();

		// A rectangle from getSheetRect2500Four is returned without using the zone; only when it
		// gives null is the zone-based lookup tried, and a failure there is reported.
		Rect2d rect2d = SheetUtil.getSheetRect2500Four(sheetName, false);
		if(rect2d != null) {
			return rect2d;
		}

		rect2d = SheetUtil.getSheetRect(sheetName, zoneNumber);
		if(rect2d == null) {
			if(report != null) {
				report.report(4, "図郭名から範囲が計算できません " + fileLem.getAbsolutePath());
			}
			return null;
		}

		return rect2d;
	}

	public static final Rect2d getSheetRect(File  fileLem[], Reportable report) {

		// Starts empty and grows to cover each file's .csv rectangle; files whose .csv is missing
		// or short are skipped, and null is returned when the result fails isValid.
		Rect2d rect2dMax = new Rect2d();

		for(int ii = 0; ii < fileLem.length; ii++) {

			Rect2d rect2dLem = getSheetRect(fileLem[ii], report);
			if(rect2dLem == null) {
				continue;
			}
			rect2dMax.expand(rect2dLem);
		}

		if(rect2dMax.isValid()) {
			return rect2dMax;
		} else {

			return null;
		}
	}

	public static final Rect2d getSheetRect(File[] fileLem, Rect2d rect2dFilter, Reportable report) {

		Rect2d rect2dMax = new Rect2d();

		for(int ii = 0; ii < fileLem.length; ii++) {

			Rect2d rect2dLem = getSheetRect(fileLem[ii], report);
			if(rect2dLem  == null) {
				continue;
			}

			// With a filter, only rectangles that intersect it are merged; a null filter merges
			// them all, as the single-argument overload does.
			if(rect2dFilter != null) {
				if(rect2dLem.isIntersect(rect2dFilter)) {
					rect2dMax.expand(rect2dLem);
				}
			} else {
				rect2dMax.expand(rect2dLem);
			}
		}

		if(rect2dMax.isValid()) {
			return rect2dMax;
		} else {
			return null;
		}
	}

	public static final File[] listupLemFiles(File dirLemBathy, Reportable report) {

		if(! dirLemBathy.exists()) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]が" + "あ" +
					"りません");
			return null;
		}

		// listFiles gives null when the path is not a readable folder, and that is reported with
		// the same message as an empty folder.
		File[] listFile = dirLemBathy.listFiles();
		if(listFile == null) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]に" + "フ" +
					"ァイルがありません");
			return null;
		}

		ArrayList<File> listLem = new ArrayList<File>(listFile.length);

		for(int ii = 0; ii < listFile.length; ii++) {
			boolean match = StringUtil.isSameExtension(listFile[ii].getName(), "lem");
			if(match) {
				listLem.add(listFile[ii]);
			}
		}

		// An empty match list is reported and answered with null, so callers never receive an
		// empty array.
		if(listLem.isEmpty()) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]に" + ".lem" + "フ" +
					"ァイルがありません");
			return null;
		}

		// toArray yields Object[], so the entries are copied into a File[] to match the return
		// type.
		Object[] listObject = listLem.toArray();
		File[] fileLem = new File[listObject.length];
		System.arraycopy(listObject, 0, fileLem, 0, listObject.length);

		return fileLem;
	}

	public static final File[] listupLemFiles(File dirLemBathy, double searchGridSize, Reportable report) {

		if(! dirLemBathy.exists()) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]が" + "あ" +
					"りません");
			return null;
		}

		File[] listFile = dirLemBathy.listFiles();
		if(listFile == null) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]に" + "フ" +
					"ァイルがありません");
			return null;
		}

		ArrayList<File> listLem = new ArrayList<File>(listFile.length);

		for(int ii = 0; ii < listFile.length; ii++) {
			boolean match = StringUtil.isSameExtension(listFile[ii].getName(), "lem");
			if(match) {
				// Files with no recognised suffix count as grid size 5, so a search for 5 keeps
				// them as well.
				double fileGridSize = getGridSize(listFile[ii]);
				if(Geom2d.isSame(searchGridSize, fileGridSize)) {
					listLem.add(listFile[ii]);
				} else {
					Chk.wrt("LEMFileUtil::listupLemFiles gridSize0=" + searchGridSize + " gridSize1=" + fileGridSize);
				}
			}
		}

		if(listLem.isEmpty()) {
			report.report(4, "フォルダ「" + dirLemBathy.getAbsolutePath() +
					"]に" + ".lem" + "フ" +
					"ァイルがありません");
			return null;
		}

		Object[] listObject = listLem.toArray();
		File[] fileLem = new File[listObject.length];
		System.arraycopy(listObject, 0, fileLem, 0, listObject.length);

		return fileLem;
	}

	public static final int getCoordSystemNumber(File fileLem) {
		String fileName = fileLem.getName();
		if(fileName.length() < 2) {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=[" + fileName + "]");
			return 0;
		}

		char char0 = fileName.charAt(0);
		char char1 = fileName.charAt(1);

		int zoneNumber = 0;

		// The zone is the two leading digits read as a number from 0 to 19: 09… gives 9 and 12…
		// gives 12; any other leading character is logged and gives 0.
		if (char0 == '0') {
			zoneNumber +=  0;
		} else if (char0 == '1') {
			zoneNumber += 10;
		} else {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=[" + fileName + "]");
			return 0;
		}

		if (char1 == '0') {
			zoneNumber +=  0;
		} else if (char1 == '1') {
			zoneNumber +=  1;
		} else if (char1 == '2') {
			zoneNumber +=  2;
		} else if (char1 == '3') {
			zoneNumber +=  3;
		} else if (char1 == '4') {
			zoneNumber +=  4;
		} else if (char1 == '5') {
			zoneNumber +=  5;
		} else if (char1 == '6') {
			zoneNumber +=  6;
		} else if (char1 == '7') {
			zoneNumber +=  7;
		} else if (char1 == '8') {
			zoneNumber +=  8;
		} else if (char1 == '9') {
			zoneNumber +=  9;
		} else {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=[" + fileName + "]");
			return 0;
		}

		return zoneNumber;
	}

public static final int getPitchCodeFromGridSize(double gridSize) {

	// Grid sizes are matched within 0.00001; any other value is logged and mapped to the code for
	// 5.
	if(Math.abs(gridSize - 0.25) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_00250;
	} else if(Math.abs(gridSize - 0.5) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_00500;
	} else if(Math.abs(gridSize - 1.0) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_01000;
	} else if(Math.abs(gridSize - 2.0) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_02000;
	} else if(Math.abs(gridSize - 2.5) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_02500;
	} else if(Math.abs(gridSize - 5.0) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_05000;
	} else if(Math.abs(gridSize - 10.0) < 0.00001) {
		return LEMFileUtil.LEM_PITCH_CODE_10000;
	} else {
	ErrorLog.println("LEMFileUtil::getPitchCodeFromGridSize gridSize=" + gridSize);
		return LEMFileUtil.LEM_PITCH_CODE_05000;
	}
}

	public static File[] selectTouchedFile(File[] fileLem, Rect2d rect2dArea, Reportable report) {

		if (fileLem == null || fileLem.length == 0) {
			return null;
		}

		ArrayList<File> fileIntersect = new ArrayList<File>(fileLem.length);

		for (int ii = 0; ii < fileLem.length; ii++) {

			// Each file's .csv is read here; files without a usable .csv are left out, and the
			// call goes on without them.
			Rect2d rect2d = getSheetRect(fileLem[ii], report);

			if(rect2d == null) {
				continue;
			}

			if (rect2d.isIntersect(rect2dArea)) {
				fileIntersect.add(fileLem[ii]);
			}
		}

		if (fileIntersect.isEmpty()) {
			return null;
		}

		Object[] listObject = fileIntersect.toArray();

		File[] lemFile = new File[listObject.length];
		System.arraycopy(listObject, 0, lemFile, 0, listObject.length);
		return lemFile;
	}


	public static final Dimension getDimension(File  fileLem) {

		// divNumber halves both dimensions when getSheetRect2500Four recognises the sheet name.
		int divNumber = 1;

		String sheetName = getSheetName(fileLem);
		if(sheetName != null) {

			sheetName = sheetName.substring(2,
					sheetName.length()).toUpperCase();

			Rect2d rect2d = SheetUtil.getSheetRect2500Four(sheetName, false);
			if(rect2d != null) {
				divNumber = 2;
			}
		}

		String name0 = fileLem.getName();
		String name1 = name0.toLowerCase();

		// Each pair is the cell count across and down; times the grid size it gives 2000 by 1500,
		// matching SHEET_2500_WIDTH and SHEET_2500_HEIGHT (5 x 400 = 2000, 5 x 300 = 1500). With
		// divNumber 2, a _5g.lem file gives 200 by 150.
		int index10gLem = name1.indexOf(POST_INPUT_LEM_10000);
		if (index10gLem >= 7) {
			return new Dimension(200 / divNumber, 150 / divNumber);
		}

		int index5gLem = name1.indexOf(POST_INPUT_LEM_05000);
		if (index5gLem >= 7) {
			return new Dimension(400 / divNumber, 300 / divNumber);
		}

		int index25gLem = name1.indexOf(POST_INPUT_LEM_02500);
		if (index25gLem >= 7) {
			return new Dimension(800 / divNumber, 600 / divNumber);
		}

		int index2gLem = name1.indexOf(POST_INPUT_LEM_02000);
		if (index2gLem >= 7) {
			return new Dimension(1000 / divNumber, 750 / divNumber);
		}

		int index1gLem = name1.indexOf(POST_INPUT_LEM_01000);
		if (index1gLem >= 7) {
			return new Dimension(2000 / divNumber, 1500 / divNumber);
		}

		int index05gLem = name1.indexOf(POST_INPUT_LEM_00500);
		if (index05gLem >= 7) {
			return new Dimension(4000 / divNumber, 3000 / divNumber);
		}

		int index025gLem = name1.indexOf(POST_INPUT_LEM_00250);
		if (index025gLem >= 7) {
			return new Dimension(8000 / divNumber, 6000 / divNumber);
		}

		// An unmatched suffix is logged and sized like a _5g.lem file, in line with the default in
		// getGridSize.
		ErrorLog.println("LEMFileUtil::getDimension fileName0=[" + name0 + "]");
		return new Dimension(400 / divNumber, 300 / divNumber);
	}
}
