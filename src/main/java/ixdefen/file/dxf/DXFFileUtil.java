/*
 * Gathers the .dxf files in a folder and reads them in bulk, merging their POINT and INSERT
 * positions into one point checker or their polylines into one network. Each builder reads every
 * file with DXFReaderUtil and skips files that fail to read. It optionally logs each collected
 * item to a CheckInfo and reports per-file counts, then returns null when nothing was collected. A
 * null fileArray, as listupDxfFiles returns on failure, passes straight through as a null result.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DXFFileUtil {
	/**
	 * Returns only the entries whose name has the dxf extension, in the order listFiles gives. It
	 * returns null after a level-4 report when the folder is missing, cannot be listed or holds no
	 * such file, so reportable must be non-null on those paths.
	 */
	public static final File[] listupDxfFiles(File dxfDirectory, Reportable reportable) {
		if (!dxfDirectory.exists()) {
			String message = "フォルダ「" + dxfDirectory.getAbsolutePath() + "]がありません";
			reportable.report(4, message);
			return null;
		}

		File[] fileArray = dxfDirectory.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so an
		// existing plain file also ends here.
		if (fileArray == null) {
			String message = "フォルダ「" + dxfDirectory.getAbsolutePath() + "]にファイルがありません";
			reportable.report(4, message);
			return null;
		}

		ArrayList<File> fileList = new ArrayList<File>(fileArray.length);

		for (int i = 0; i < fileArray.length; i++) {
			if (StringUtil.isSameExtension(fileArray[i].getName(), "dxf")) {
				fileList.add(fileArray[i]);
			}
		}

		if (fileList.isEmpty()) {
			String message = "フォルダ「" + dxfDirectory.getAbsolutePath() + "]に.dxfファイルがありません";
			reportable.report(4, message);
			return null;
		}

		// toArray without a typed argument yields Object[], hence the copy into a File[] of the
		// same length.
		Object[] objectArray = fileList.toArray();

		File[] returnArray = new File[objectArray.length];
		System.arraycopy(objectArray, 0, returnArray, 0, objectArray.length);

		return returnArray;
	}

	/**
	 * Builds one point checker from the POINT and INSERT positions on every layer of all files.
	 * For example, one file with 3 POINTs and 1 INSERT plus one with 2 POINTs give a checker over
	 * 6 points, with check entries tagged 1 and 2.
	 */
	public static PointChecker createPointChecker(
	    File[] fileArray, CheckInfo checkInfo, Reportable reportable) {
		if (fileArray == null) {
			return null;
		}

		ArrayList<Point3d> point3dList = new ArrayList<Point3d>(1000000);

		for (int i = 0; i < fileArray.length; i++) {
			// A file that fails to read is skipped, so later files still contribute and the index
			// i still matches the file's position.
			DXFData dxfData = DXFReaderUtil.readDxfFile(fileArray[i], reportable, null);
			if (dxfData == null) {
				continue;
			}

			DXFPoint[] pointArray = dxfData.getPointArray();
			if (pointArray != null) {
				// point3dListにPOINTをセットする
				for (int j = 0; j < pointArray.length; j++) {
					double x = pointArray[j].getCoordX();
					double y = pointArray[j].getCoordY();
					double z = pointArray[j].getCoordZ();
					Point3d point3d = new Point3d(x, y, z);
					point3dList.add(point3d);
					if (checkInfo != null) {
						// CheckInfo gets its own clone, so the entry does not share the Point3d
						// held in the list handed to the checker.
						Point3d copiedPoint3d = (Point3d) point3d.clone();
						String message = dxfData.getFileName()
						    + " POINT X=" + point3d.x
						    + " Y=" + point3d.y
						    + " Z=" + point3d.z;
						// Check entries are tagged with the file's 1-based position in fileArray.
						checkInfo.addInfo(i + 1, message, copiedPoint3d, copiedPoint3d);
					}
				}
			}

			DXFInsert[] insertArray = dxfData.getInsertArray();
			if (insertArray != null) {
				// point3dListにINSERTをセットする
				for (int j = 0; j < insertArray.length; j++) {
					double x = insertArray[j].getCoordX();
					double y = insertArray[j].getCoordY();
					double z = insertArray[j].getCoordZ();
					Point3d point3d = new Point3d(x, y, z);
					point3dList.add(point3d);
					if (checkInfo != null) {
						Point3d copiedPoint3d = (Point3d) point3d.clone();
						String message = dxfData.getFileName()
						    + " INSERT X=" + point3d.x
						    + " Y=" + point3d.y
						    + " Z=" + point3d.z;
						checkInfo.addInfo(i + 1, message, copiedPoint3d, copiedPoint3d);
					}
				}
			}

			if (reportable != null) {
				// A null array counts as zero in the report, which lists points and inserts on
				// separate lines at level 3.
				int pointNumber = (pointArray != null) ? pointArray.length : 0;
				int insertNumber = (insertArray != null) ? insertArray.length : 0;

				String message = fileArray[i].getAbsolutePath()
				    + " POINTの数=" + Fmt.insertComma(pointNumber);
				reportable.report(3, message);
				message = fileArray[i].getAbsolutePath()
				    + " INSERTの数=" + Fmt.insertComma(insertNumber);
				reportable.report(3, message);
			}
		}

		// When no file contributed a position, the result is null rather than an empty checker.
		if (point3dList.isEmpty()) {
			return null;
		}

		Point3d[] point3dArray = Point3dUtil.systemArraycopy(point3dList);

		return PointCheckerUtil.createPointChecker(point3dArray);
	}

	/**
	 * Same as the overload above, but only POINT and INSERT entities on the named layer are
	 * collected, as filtered by DXFData.
	 */
	public static PointChecker createPointChecker(
	    File[] fileArray, String layerName, CheckInfo checkInfo,
	    Reportable reportable) {
		if (fileArray == null) {
			return null;
		}

		ArrayList<Point3d> point3dList = new ArrayList<Point3d>(1000000);

		for (int i = 0; i < fileArray.length; i++) {
			DXFData dxfData = DXFReaderUtil.readDxfFile(fileArray[i], reportable, null);
			if (dxfData == null) {
				continue;
			}

			DXFPoint[] pointArray = dxfData.getPointArray(layerName);
			if (pointArray != null) {
				// point3dListにPOINTをセットする
				for (int j = 0; j < pointArray.length; j++) {
					double x = pointArray[j].getCoordX();
					double y = pointArray[j].getCoordY();
					double z = pointArray[j].getCoordZ();
					Point3d point3d = new Point3d(x, y, z);
					point3dList.add(point3d);
					if (checkInfo != null) {
						Point3d copiedPoint3d = (Point3d) point3d.clone();
						String message = dxfData.getFileName()
						    + " POINT X=" + point3d.x
						    + " Y=" + point3d.y
						    + " Z=" + point3d.z;
						checkInfo.addInfo(i + 1, message, copiedPoint3d, copiedPoint3d);
					}
				}
			}

			DXFInsert[] insertArray = dxfData.getInsertArray(layerName);
			if (insertArray != null) {
				// point3dListにINSERTをセットする
				for (int j = 0; j < insertArray.length; j++) {
					double x = insertArray[j].getCoordX();
					double y = insertArray[j].getCoordY();
					double z = insertArray[j].getCoordZ();
					Point3d point3d = new Point3d(x, y, z);
					point3dList.add(point3d);
					if (checkInfo != null) {
						Point3d copiedPoint3d = (Point3d) point3d.clone();
						String message = dxfData.getFileName()
						    + " INSERT X=" + point3d.x
						    + " Y=" + point3d.y
						    + " Z=" + point3d.z;
						checkInfo.addInfo(i + 1, message, copiedPoint3d, copiedPoint3d);
					}
				}
			}

			if (reportable != null) {
				int pointNumber = (pointArray != null) ? pointArray.length : 0;
				int insertNumber = (insertArray != null) ? insertArray.length : 0;

				String message = fileArray[i].getAbsolutePath()
				    + " POINTの数=" + Fmt.insertComma(pointNumber);
				reportable.report(3, message);
				message = fileArray[i].getAbsolutePath()
				    + " INSERTの数=" + Fmt.insertComma(insertNumber);
				reportable.report(3, message);
			}
		}

		if (point3dList.isEmpty()) {
			return null;
		}

		Point3d[] point3dArray = Point3dUtil.systemArraycopy(point3dList);

		return PointCheckerUtil.createPointChecker(point3dArray);
	}

	/**
	 * Collects polylines from all files into one network built by DXFPolylineUtil. A null or empty
	 * layerName takes polylines from every layer; otherwise only the listed layers are used.
	 */
	public static NetWork createNetwork(
	    File[] fileArray, String[] layerName, CheckInfo checkInfo,
	    Reportable reportable) {
		if (fileArray == null) {
			return null;
		}

		ArrayList<DXFPolyline> polylineList = new ArrayList<DXFPolyline>(1000000);

		for (int i = 0; i < fileArray.length; i++) {
			DXFData dxfData = DXFReaderUtil.readDxfFile(fileArray[i], reportable, null);
			if (dxfData == null) {
				continue;
			}

			DXFPolyline[] polylineArray;
			if (layerName == null || layerName.length == 0) {
				polylineArray = dxfData.getPolylineArray();
			} else {
				polylineArray = dxfData.getPolylineArray(layerName);
			}
			if (polylineArray != null) {
				for (int j = 0; j < polylineArray.length; j++) {
					// Polylines from every file are appended in file order into one list.
					polylineList.add(polylineArray[j]);
				}
			}

			if (reportable != null) {
				int polylineNumber = (polylineArray != null) ? polylineArray.length : 0;
				String message = fileArray[i].getAbsolutePath()
				    + " POYLINEの数=" + Fmt.insertComma(polylineNumber);
				reportable.report(3, message);
			}
		}

		// Returns null when no file contributed a polyline.
		if (polylineList.isEmpty()) {
			return null;
		}

		DXFPolyline[] dxfPolylineArray = DXFPolylineUtil.systemArraycopy(polylineList);

		return DXFPolylineUtil.createNetWork(dxfPolylineArray);
	}

}
