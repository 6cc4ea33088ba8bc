/*
 * Scans a folder for .txt point files and reads each one into a TXTFileRectInfo, which receives
 * the points and keeps their count and extent. Files that yield no points are dropped. The
 * resulting array feeds the other helpers, which list its files, merge its boxes into one Rect3d,
 * or pick the entries whose 2D box meets a given area. While files are read, progress is written
 * into the MeasurableAction fields.
 */
package ixdefen.file.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TXTFileRectInfoUtil {

	/**
	 * measurable must be non-null because its fields are set without a check. Null is returned
	 * when no .txt files are found or when none of them yields a point.
	 */
	public static TXTFileRectInfo[] createTxtFileRectInfo0(File baseFile, 
		int indexX, int indexY, int indexZ,
		boolean isSkipUndefinedElevation, int headerRow,
		MeasurableAction measurable, Reportable reportable) {

		// .txtファイルを列挙する。
		File[] files = TXTFileUtil.listupTxtFiles(baseFile, reportable);

		if (files == null) {
			if (reportable != null) {
				reportable.report(4, 
					baseFile.getAbsolutePath() + " .txtファイルがありません");
			}
			return null;
		}

		ArrayList fileRectList = new ArrayList(files.length);
		measurable.measureCountAll = files.length;

		for (int ii = 0; ii < files.length; ii++) {
			// The current index is set before each file is read, so with 3 files the label moves
			// through "1 / 3", "2 / 3" and "3 / 3" followed by the file name.
			measurable.measureCountCurrent = ii;
			measurable.measureString1 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			TXTFileRectInfo fileRinfo0 = createTxtFileRectInfo1(files[ii], 
				indexX, indexY, indexZ,
				isSkipUndefinedElevation, headerRow,
				measurable, reportable);
			if (fileRinfo0 != null) {
				Chk.wrt("TXTFileRectInfoUtil::createTxtFileRectInfo0 ii=" + ii + " count=" + Fmt.insertComma(fileRinfo0.getCount()));
				fileRectList.add(fileRinfo0);
			}
		}

		if (fileRectList.isEmpty()) {
			if (reportable != null) {
				reportable.report(4, baseFile.getAbsolutePath() + " 該当するファイルがありません");
			}
			return null;
		}

		return systemArraycopy(fileRectList);
	}

	public static TXTFileRectInfo createTxtFileRectInfo1(File file, 
		int indexX, int indexY, int indexZ,
		boolean isSkipUndefinedElevation, int headerRow,
		MeasurableAction measurable, Reportable reportable) {

		TXTFileRectInfo fileRectInfo = new TXTFileRectInfo(file);

		// fileRectInfo is passed as the point receiver, and its count afterwards decides whether the
		// file is kept.
		TXTReadPointUtil.readPointFileToPointProcessable(
			file, indexX, indexY, indexZ,
			isSkipUndefinedElevation, 0.0, headerRow, measurable, fileRectInfo, reportable);

		// A file with a count of zero gives null, which the caller's loop skips.
		if (fileRectInfo.getCount() <= 0) {
			return null;
		}

		return fileRectInfo;
	}

	/** ArrayListからSystem.arrayCopy()を使い配列にコピーする。
	 */
	public static TXTFileRectInfo[] systemArraycopy(ArrayList fileRectList) {

		// An empty list gives null rather than a zero-length array, so every caller treats null as
		// meaning nothing was found.
		if (fileRectList.isEmpty()) {
			return null;
		}

		Object[] objectArray = fileRectList.toArray();

		TXTFileRectInfo[] fileRectArray = new TXTFileRectInfo[objectArray.length];
		// The list holds Objects, so copying them into a typed array throws ArrayStoreException if
		// any element is not a TXTFileRectInfo.
		System.arraycopy(objectArray, 0, fileRectArray, 0, objectArray.length);

		return fileRectArray;
	}

	public static File[] getFile(TXTFileRectInfo[] txtFileRectInfo) {

		if (txtFileRectInfo == null || txtFileRectInfo.length == 0) {
			ErrorLog.println("TXTFileRectInfoUtil::getFile txtFileRectInfo is null");
			return null;
		}

        // The files keep the same order as the entries.
        File[] result = new File[txtFileRectInfo.length];
        for (int ii = 0; ii < txtFileRectInfo.length; ii++) {
        	result[ii] = txtFileRectInfo[ii].getFile();
        }

        return result;
	}

	public static Rect3d getRect3d(TXTFileRectInfo[] txtFileRectInfo) {

		if (txtFileRectInfo == null || txtFileRectInfo.length == 0) {
			ErrorLog.println("TXTFileRectInfoUtil::getRect3d txtFileRectInfo is null");
			return null;
		}

		// Starts from an empty box and grows it by each file's 3D box; if the merged box is not
		// valid, null is returned instead.
		Rect3d rect3d0 = new Rect3d();
        for (int ii = 0; ii < txtFileRectInfo.length; ii++) {
        	rect3d0.expand(txtFileRectInfo[ii].getRect3d());
        }

        if (!rect3d0.isValid()) {
        	ErrorLog.println("TXTFileRectInfoUtil::getRect3d rect3d0 is not valid");
        	return null;
        }

		return rect3d0;
	}

	/**
	 * Keeps the entries whose 2D box intersects touchKukaku and also has a non-null intersection,
	 * in input order. touchKukaku must be non-null, and null is returned when nothing matches.
	 */
	public static TXTFileRectInfo[] selectTinTxtRectInfo(
		TXTFileRectInfo[] txtFileRectInfo0, Rect2d touchKukaku) {

		if (txtFileRectInfo0 == null || txtFileRectInfo0.length == 0) {
			ErrorLog.println("TXTFileRectInfoUtil::selectTinTxtRectInfo txtFileRectInfo0 is null");
			return null;
		}

		ArrayList resultList = new ArrayList(txtFileRectInfo0.length);

		for (int ii = 0; ii < txtFileRectInfo0.length; ii++) {

			Rect2d fileKukaku = txtFileRectInfo0[ii].getRect2d();
			if (touchKukaku.isIntersect(fileKukaku)) {

				if (touchKukaku.getIntersection(fileKukaku) != null) {
					resultList.add(txtFileRectInfo0[ii]);
				}
			}
		}

		if (resultList.isEmpty()) {
			return null;
		}

		return systemArraycopy(resultList);
	}

	public static File[] selectTouchedFile(
		TXTFileRectInfo[] txtFileRectInfo0, Rect2d touchKukaku) {

		TXTFileRectInfo[] fileRectInfoArray 
			= TXTFileRectInfoUtil.selectTinTxtRectInfo(txtFileRectInfo0, touchKukaku);

		if (fileRectInfoArray == null) {
			return null;
		}

		// The selected entries are reduced to their files, keeping their order.
		File[] fileArray = new File[fileRectInfoArray.length];

		for (int ii = 0; ii < fileRectInfoArray.length; ii++) {
			fileArray[ii] = fileRectInfoArray[ii].getFile();
		}

		return fileArray;
	}

}
