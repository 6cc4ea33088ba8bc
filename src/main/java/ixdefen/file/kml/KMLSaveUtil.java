/*
 * Turns geometry from ixdefen.geometry (points, rectangles, polylines, polygons with holes, and
 * triangles) into KML placemarks, and writes them as a .kml or .kmz file through the KML library.
 * The saveKmlFile overloads build one Kml document with a single Folder and pass each object to
 * saveKmlFileSub, which picks point and/or LineString placemarks by the object's runtime type.
 * They then marshal by file extension and notify the Reportable. The public addPlacemark methods
 * can also fill a caller's Folder directly. Every coordinate path shares one rule: zone 0 means x
 * and y already are longitude and latitude in degrees. Any other zone is converted by
 * BL2XY.calcBL, whose radian results are read from the static fields BL2XY.radianB and radianL
 * straight after the call, and written as "longitude,latitude[,altitude]" text.
 */
package ixdefen.file.kml;

import de.micromata.opengis.kml.v_2_2_0.AltitudeMode;
import de.micromata.opengis.kml.v_2_2_0.Camera;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Icon;
import de.micromata.opengis.kml.v_2_2_0.IconStyle;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.LineStyle;
import de.micromata.opengis.kml.v_2_2_0.LinearRing;
import de.micromata.opengis.kml.v_2_2_0.MultiGeometry;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;
import de.micromata.opengis.kml.v_2_2_0.PolyStyle;
import de.micromata.opengis.kml.v_2_2_0.Polygon;
import de.micromata.opengis.kml.v_2_2_0.Style;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.DegreeUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * KMLを保存するクラス
 */
public class KMLSaveUtil {

    /**
     * Digits after the decimal point passed to Fmt.fmt for every latitude and longitude string in
     * this class, including the ones parsed back into the Camera.
     */
    public final static int DECIMAL_PLACE_BL = 13;
    /**
     * Digits after the decimal point for altitude components, which are written only when withAlt
     * is true.
     */
    private final static int DECIMAL_PLACE_Z = 3;
    /**
     * Camera tilt in degrees that addPlacemarkPointToFolderCamera sets whenever it adds a Camera.
     */
    private final static double ELEVATION_ANGLE_TILT_45 = 45.0;

    /**
     * Saves one polyline by file path. An empty or null path returns without writing or reporting
     * anything. Note that name and polyline3d are passed on in swapped order, because the target
     * overload takes the name first.
     */
    public static void saveKmlFile(Polyline3d polyline3d, String name, int zone, String path,
    		Reportable reportable) {
		if (path == null || path.length() == 0) {
			return;
		}
		// ファイル名に拡張子が無いとき、kmlの拡張子をつける
		if (!(StringUtil.isSameExtension(path, "kml") || StringUtil.isSameExtension(path, "kmz"))) {
			// Without this, a path like "route" would reach the single-object overload with an
			// unknown extension; that overload only logs and writes no file. With it, the path
			// becomes "route.kml", while "route.kmz" is kept as it is.
			path += ".kml";
		}
		// The Polyline3d binds to the Object parameter, so saveKmlFileSub picks the polyline
		// branch by its runtime type.
		saveKmlFile(name, polyline3d, zone, new File(path), reportable);
	}

	/**
	 * Writes a single object of any type that saveKmlFileSub accepts. The extension match ignores
	 * case, so "KML" and "Kmz" work. Any other extension produces neither a file nor a Reportable
	 * call.
	 */
	public static void saveKmlFile(String objectName, Object object, int zone, File file,
			Reportable reportable) {
		Kml kml = new Kml();

		// The folder becomes the document's root feature; saveKmlFileSub adds the object's
		// placemarks into it before marshalling.
		saveKmlFileSub(objectName, object, zone, kml.createAndSetFolder());

		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				// Errors are reported, and the caller gets no exception; reportSave runs only
				// after a successful write.
				kml.marshal(file);
				// A null description is given to reportSave on this path.
				reportable.reportSave(file, null);
			} catch (Exception er) {
				// Failure is reported at level 4 with a message that the save of the absolute path
				// failed; the stack trace goes to standard error.
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				// The empty array means no further Kml documents are packed, so the archive holds
				// only this document.
				kml.marshalAsKmz(file.getAbsolutePath(), new Kml[] {});
				reportable.reportSave(file, null);
			} catch (Exception er) {
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else {
			// Unrecognised extension: only a log line; no file is written, and the Reportable gets
			// neither reportSave nor report.
			ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/**
	 * Same as the single-object overload, but every object goes into the same folder in array
	 * order, all sharing objectName as the placemark name.
	 */
	public static void saveKmlFile(String objectName, Object[] objects, int zone, File file,
			Reportable reportable) {
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		// An object of an unsupported type is logged and skipped by saveKmlFileSub; the remaining
		// objects are still written.
		for (int ii = 0; ii < objects.length; ii++) {
			saveKmlFileSub(objectName, objects[ii], zone, folder);
		}

		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(file);
				reportable.reportSave(file, null);
			} catch (Exception er) {
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(file.getAbsolutePath(), new Kml[] {});
				reportable.reportSave(file, null);
			} catch (Exception er) {
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else {
			ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/**
	 * Delegates with a null debugStringTitle.
	 */
	public static void saveKmlFile(String objectName, Object[] objects, int zone, File file,
			Reportable reportable, boolean withAlt) {
		saveKmlFile(objectName, objects, zone, file, reportable, null, withAlt);
    }
    
	/**
	 * 保存のライセンス条件機能をつける
	 * 
	 * @param objectName
	 * @param objects
	 * @param zone
	 * @param file
	 * @param reportable
	 * @param debugStringTitle
	 * @param withAlt [in] true: Polyline3d を 3D で保存する
	 */
	public static void saveKmlFile(String objectName, Object[] objects, int zone, File file,
            Reportable reportable, String debugStringTitle, boolean withAlt) {
        // 使いやすい boolean で引数の withAlt に合わせる
        boolean kmlDocAltitude = !withAlt;
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		for (int ii = 0; ii < objects.length; ii++) {
			// Each index is written only when Util.isLicense80Output accepts it. It receives the
			// index and the negation of withAlt, not withAlt itself. withAlt reaches only this
			// filter; saveKmlFileSub still chooses altitude output from each object's type.
			if (Util.isLicense80Output(ii, kmlDocAltitude)) {
				saveKmlFileSub(objectName, objects[ii], zone, folder);
			}
		}

		String extension = StringUtil.getExtension(file.getName());
		if (extension.compareToIgnoreCase("kml") == 0) {
			try {
				kml.marshal(file);
				reportable.reportSave(file, null);
			} catch (Exception er) {
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else if (extension.compareToIgnoreCase("kmz") == 0) {
			try {
				kml.marshalAsKmz(file.getAbsolutePath(), new Kml[] {});
				reportable.reportSave(file, null);
			} catch (Exception er) {
				reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
				er.printStackTrace();
			}
		} else {
			ErrorLog.println("KMLSaveUtil::saveKmlFile extension is " + extension);
		}
	}

	/**
	 * Delegates with a null description.
	 */
	public static void saveKmlFile(String[] objectNames, Object[] objects, int zone, File file,
			Reportable reportable) {
		saveKmlFile(objectNames, objects, zone, file, reportable, null);
	}

	/**
	 * Delegates with a null debugStringTitle.
	 */
	public static void saveKmlFile(String[] objectNames, Object[] objects, int zone, File file,
			Reportable reportable, boolean withAlt) {
		saveKmlFile(objectNames, objects, zone, file, reportable, null, withAlt);
	}

    /**
	 * 
	 * @param objectNames
	 * @param objects
	 * @param zone
	 * @param file
	 * @param reportable
	 * @param description
	 */
	public static void saveKmlFile(String[] objectNames, Object[] objects, int zone, File file,
			Reportable reportable, String description) {
		// Names are paired with objects by index, so the loop runs objectNames.length times.
		// objects must be at least that long, or ArrayIndexOutOfBoundsException is thrown; extra
		// objects are ignored.
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		for (int ii = 0; ii < objectNames.length; ii++) {
			saveKmlFileSub(objectNames[ii], objects[ii], zone, folder);
		}

		// Unlike the Object overloads above, any extension other than kmz, matched without regard
		// to case, is written as plain KML. "out.txt" therefore still gets KML content.
		String extension = StringUtil.getExtension(file.getName());
		try {
			if (extension.compareToIgnoreCase("kmz") == 0) {
				kml.marshalAsKmz(file.getAbsolutePath(), new Kml[] {});
			} else { // "kml"
				kml.marshal(file);
			}
			// reportSave is called only when marshalling succeeds. On an exception the error is
			// reported.
			reportable.reportSave(file, description);
		} catch (Exception er) {
			// Marshalling or reportSave failures both land here and are reported at level 4; the
			// caller receives no exception.
			reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
			er.printStackTrace();
		}
	}

    /**
     * 保存ライセンス条件を追加。
     * 
     * @param objectNames
     * @param objects
     * @param zone
     * @param file
     * @param reportable
     * @param debugStringTitle
     * @param withAlt [in] true: Polyline3d を 3D で保存する
     */
    public static void saveKmlFile(String[] objectNames, Object[] objects, int zone, File file,
            Reportable reportable, String debugStringTitle, boolean withAlt) {
        // 使いやすい boolean で 引数withAlt に合わせる
        boolean kmlDocAltitude = !withAlt;
        // Same index pairing as the description overload, plus the license filter used by the
        // Object[] variant.
        Kml kml = new Kml();
        Folder folder = kml.createAndSetFolder();

        for (int ii = 0; ii < objectNames.length; ii++) {
            // Util.isLicense80Output gets the index and !withAlt, as in the Object[] variant.
            if (Util.isLicense80Output(ii, kmlDocAltitude)) {
                saveKmlFileSub(objectNames[ii], objects[ii], zone, folder);
            }
        }

        String extension = StringUtil.getExtension(file.getName());
        try {
            if (extension.compareToIgnoreCase("kmz") == 0) {
                kml.marshalAsKmz(file.getAbsolutePath(), new Kml[] {});
            } else { // "kml"
                kml.marshal(file);
            }
            // debugStringTitle goes in as the description argument of reportSave.
            reportable.reportSave(file, debugStringTitle);
        } catch (Exception er) {
            reportable.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
            er.printStackTrace();
        }
    }
    

    /**
     * Maps one object to placemarks by runtime type. Polylines and rectangles become a LineString
     * placemark. Points become a point placemark. A named rectangle gets both, a label point at
     * its centre and its outline. The 2D types get height -999 and withAlt false, so their
     * altitude is never written. The fileName parameter is used as the placemark name.
     */
    private static void saveKmlFileSub(String fileName, Object object, int zone, Folder folder) {
		Polyline3d result3d = null;
		Point3d point3d = null;
		boolean withAlt = true;
		if (object instanceof Polyline3d) {
			result3d = (Polyline3d) object;
		} else if (object instanceof Polyline2d) {
			// -999 is only filler for the missing height; withAlt is set to false right after, so
			// it never reaches the output.
			result3d = ((Polyline2d) object).createPolyline3d(-999d);
			withAlt = false;
		} else if (object instanceof Rect3d) {
			Rect3d rect3d = (Rect3d) object;
			result3d = rect3d.createPolyline3dBox1();
			// The centre label point is added only when a name exists. For minX 0, maxX 10, minY
			// 0, maxY 4 and maxZ 7 it is (5, 2, 7), placed at the top of the box.
			if (fileName != null && fileName.length() > 0)
				point3d = new Point3d((rect3d.minX + rect3d.maxX) / 2, (rect3d.minY + rect3d.maxY) / 2, rect3d.maxZ);
		} else if (object instanceof Rect2d) {
			Rect2d rect2d = (Rect2d) object;
			result3d = rect2d.createPolyline3d();
			if (fileName != null && fileName.length() > 0)
				point3d = new Point3d((rect2d.minX + rect2d.maxX) / 2, (rect2d.minY + rect2d.maxY) / 2, -999);
			withAlt = false;
		} else if (object instanceof Point3d) {
			point3d = (Point3d) object;
		} else if (object instanceof Point2d) {
			Point2d point2d = (Point2d) object;
			point3d = new Point3d(point2d.x, point2d.y, -999);
			withAlt = false;
		} else {
			// null also ends here, because instanceof is false for null. Nothing is added to the
			// folder.
			ErrorLog.println("KMLSaveUtil::saveKmlFileSub unknown object " + object);
			return;
		}

		// The point placemark is added before the polyline placemark, so a rectangle's label
		// precedes its outline in the folder.
		if (point3d != null) {
			addPlacemarkPointToFolderDefault(fileName, point3d, withAlt, zone, folder);
		}

		if (result3d != null) {
			addPlacemarkPolylineToFolder(fileName, result3d, withAlt, zone, folder);
		}
    }

	/**
	 * A null or empty array is logged and adds nothing. Otherwise each polyline becomes its own
	 * placemark, all with the same name.
	 */
	public static void addPlacemarkPolylineToFolder(String name, Polyline3d[] result, boolean withAlt, int zone, Folder folder) {
		if (result == null || result.length == 0) {
			ErrorLog.println("KMLSaveUtil::addPlacemarkPolylineToFolder polyline3d is null");
			return;
		}

		for (int ii = 0; ii < result.length; ii++) {
			addPlacemarkPolylineToFolder(name, result[ii], withAlt, zone, folder);
		}
	}

	/**
	 * Adds one LineString placemark. The coordinate arrays are read before the size check; a
	 * polyline with fewer than two vertices adds no placemark at all.
	 */
	public static void addPlacemarkPolylineToFolder(String name, Polyline3d polyline, boolean withAlt, int zone, Folder folder) {
		int size = polyline.size();
		double[] xCoords = polyline.getX();
		double[] yCoords = polyline.getY();
		double[] z = polyline.getZ();

		if (size < 2) return;

		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0)
			placemark.setName(name);
		LineString line = placemark.createAndSetLineString();
		// Absolute mode is set only with altitude; without it the mode is left unset and each
		// coordinate has two components.
		if (withAlt)
			line.setAltitudeMode(AltitudeMode.ABSOLUTE);
		
		// Zone 0 writes y as latitude and x as longitude unchanged. For example, x 139.5, y 35.25,
		// z 12.5 with withAlt gives longitude 139.5, latitude 35.25 and altitude 12.5, in that
		// order.
		if (zone == 0) {
			for (int kk = 0; kk < size; kk++) {
				String degreeB = Fmt.fmt(yCoords[kk], DECIMAL_PLACE_BL);
				String degreeL = Fmt.fmt(xCoords[kk], DECIMAL_PLACE_BL);
				if (withAlt)
					line.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(z[kk], DECIMAL_PLACE_Z));
				else
					line.addToCoordinates(degreeL + "," + degreeB);
			}
			return;
		}

		for (int kk = 0; kk < size; kk++) {
			// A vertex that calcBL cannot convert is dropped. The line can then hold fewer
			// coordinates than size, even fewer than two.
			if (!BL2XY.calcBL(xCoords[kk], yCoords[kk], zone))
				continue;

			// calcBL leaves its result in these static fields in radians. They must be read right
			// after the call, before any further calcBL, and then converted to degrees.
			double b = BL2XY.radianB;
			double l = BL2XY.radianL;

			String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
			String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
			if (withAlt)
				line.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(z[kk], DECIMAL_PLACE_Z));
			else
				line.addToCoordinates(degreeL + "," + degreeB);
		}		
	}

	/**
	 * Adds one named point placemark. The placemark and its Point are added before any conversion,
	 * so a failed calcBL leaves them in the folder without coordinates.
	 */
	public static void addPlacemarkPointToFolderDefault(String name, Point3d point3d, boolean withAlt, int zone,
			Folder folder) {
		Placemark placemark = folder.createAndAddPlacemark();
		if (name != null && name.length() > 0)
			placemark.setName(name);
		Point point = placemark.createAndSetPoint();
		if (withAlt)
			point.setAltitudeMode(AltitudeMode.ABSOLUTE);

		// Zone 0 uses x as longitude and y as latitude directly, with z appended only when
		// withAlt.
		if (zone == 0) {
			String degreeB = Fmt.fmt(point3d.y, DECIMAL_PLACE_BL);
			String degreeL = Fmt.fmt(point3d.x, DECIMAL_PLACE_BL);
			if (withAlt)
				point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(point3d.z, DECIMAL_PLACE_Z));
			else
				point.addToCoordinates(degreeL + "," + degreeB);
			return;
		}


		// The return skips only the coordinate; the empty placemark stays.
		if (!BL2XY.calcBL(point3d.x, point3d.y, zone))
			return; // x, y だけで変換するので高さとは関係ない

		double dB = BL2XY.radianB;
		double dL = BL2XY.radianL;
		String degreeB = Fmt.fmt(Math.toDegrees(dB), DECIMAL_PLACE_BL);
		String degreeL = Fmt.fmt(Math.toDegrees(dL), DECIMAL_PLACE_BL);
		if (withAlt)
			point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(point3d.z, DECIMAL_PLACE_Z));
		else {
			Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderDefault degreeB = " + degreeB);
			Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderDefault degreeL = " + degreeL);
			point.addToCoordinates(degreeL + "," + degreeB);
		}
	}

    /**
     * 矢印アイコンの Point と Camera を設定する。
     * @param title
     * @param point3d
     * @param azimuthDegree
     * @param withAlt [in] altitude モードにするか
     * @param zone
     * @param folder
     */
	public static void addPlacemarkPointToFolderCamera(String title, Point3d point3d, double azimuthDegree, boolean withAlt, 
	        int zone, Folder folder) {
	    // Adds a point placemark drawn as an arrow icon and, when a real height is known, a Camera
	    // looking along azimuthDegree.
	    Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera azimuthDegree = " + azimuthDegree);
		Placemark placemark = folder.createAndAddPlacemark();
		if (title != null && title.length() > 0)
			placemark.setName(title);

		// The style is attached to this placemark only, at icon scale 1.0.
		IconStyle istyle = placemark.createAndAddStyle().createAndSetIconStyle();
		istyle.setScale(1.0);
		Icon icon = istyle.createAndSetIcon();

		// アイコンの向きは方位の逆向き
		istyle.setHeading(DegreeUtil.get_from_minus_180_to_180(azimuthDegree + 180.0));
		// The viewer loads the arrow image from this web address.
		icon.setHref("http://maps.google.com/mapfiles/kml/shapes/arrow.png");
    
		Point point = placemark.createAndSetPoint();
		if (withAlt)
			point.setAltitudeMode(AltitudeMode.ABSOLUTE);

		// Both strings stay null when calcBL fails; the Camera block below then adds no Camera.
		String degreeB = null;
		String degreeL = null;
		if (zone == 0) {
			degreeB = Fmt.fmt(point3d.y, DECIMAL_PLACE_BL);
			degreeL = Fmt.fmt(point3d.x, DECIMAL_PLACE_BL);
			if (withAlt)
				point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(point3d.z, DECIMAL_PLACE_Z));
			else
				point.addToCoordinates(degreeL + "," + degreeB);
		} else {
			// On conversion failure no coordinate is added, so the placemark keeps an empty Point.
			if (BL2XY.calcBL(point3d.x, point3d.y, zone)) {
				double dB = BL2XY.radianB;
				double dL = BL2XY.radianL;
				degreeB = Fmt.fmt(Math.toDegrees(dB), DECIMAL_PLACE_BL);
				degreeL = Fmt.fmt(Math.toDegrees(dL), DECIMAL_PLACE_BL);
				if (withAlt)
					point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(point3d.z, DECIMAL_PLACE_Z));
				else {
					Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera degreeB = " + degreeB);
					Chk.wrt("KMLSaveUtil::addPlacemarkPointToFolderCamera degreeL = " + degreeL);
					point.addToCoordinates(degreeL + "," + degreeB);
				}
			}
		}

		// -999 is the filler height the 2D paths of this class use, so such points get no Camera.
		// The Camera position is parsed back from the formatted strings and so carries the
		// 13-digit rounded values. Its heading is the raw azimuth, not the reversed icon heading.
		// Its altitude is point3d.z even when withAlt is false.
		if (degreeB != null && degreeL != null && point3d.z > -999) {
			Camera camera = placemark.createAndSetCamera();
			camera.setLatitude(Double.parseDouble(degreeB));
			camera.setLongitude(Double.parseDouble(degreeL));
			camera.setAltitude(point3d.z);
			camera.setHeading(azimuthDegree);
			camera.setTilt(ELEVATION_ANGLE_TILT_45);
		}
	}



	/**
	 * Converts each list to a typed array; a null or empty list becomes null. If all four are
	 * empty, the array overload adds nothing. An element of the wrong type makes System.arraycopy
	 * throw ArrayStoreException.
	 */
	public static void addPlacemarkPointPolylineToFolder(String objectName, ArrayList points2List,
			ArrayList points3List, ArrayList polylines2List, ArrayList polylines3List, boolean withAlt, int zone, Color color, Folder folder) {
		Point2d[] points2 = null;
		Point3d[] points3 = null;
		Polyline2d[] polylines2 = null;
		Polyline3d[] polylines3 = null;

		if (points2List != null && !points2List.isEmpty()) {
			Object[] objects = points2List.toArray();
			points2 = new Point2d[objects.length];
			// arraycopy into a typed array is needed because toArray() returns Object[], which
			// cannot be cast to Point2d[].
			System.arraycopy(objects, 0, points2, 0, objects.length);
		}
		if (points3List != null && !points3List.isEmpty()) {
			Object[] objects = points3List.toArray();
			points3 = new Point3d[objects.length];
			System.arraycopy(objects, 0, points3, 0, objects.length);
		}
		if (polylines2List != null && !polylines2List.isEmpty()) {
			Object[] objects = polylines2List.toArray();
			polylines2 = new Polyline2d[objects.length];
			System.arraycopy(objects, 0, polylines2, 0, objects.length);
		}
		if (polylines3List != null && !polylines3List.isEmpty()) {
			Object[] objects = polylines3List.toArray();
			polylines3 = new Polyline3d[objects.length];
			System.arraycopy(objects, 0, polylines3, 0, objects.length);
		}
		addPlacemarkPointPolylineToFolder(objectName, points2, points3, polylines2, polylines3, withAlt, zone, color, folder);
	}

	/**
	 * Puts all given points and lines into one placemark with a MultiGeometry. It returns early
	 * only when all four arrays are null; non-null empty arrays still produce a placemark with an
	 * empty MultiGeometry.
	 */
	public static void addPlacemarkPointPolylineToFolder(String objectName, Point2d[] points2, Point3d[] points3,
			Polyline2d[] polylines2, Polyline3d[] polylines3, boolean withAlt, int zone, Color color, Folder folder) {
		if (points2 == null && points3 == null && polylines2 == null && polylines3 == null)
			return;

		Placemark placemark = folder.createAndAddPlacemark();
		if (objectName != null && objectName.length() > 0)
			placemark.setName(objectName);

		// The colour is applied only as a line style, width 1, and only when polylines exist;
		// points get no style.
		if (color != null) {
			Style style = placemark.createAndAddStyle();

			// KML の色指定は aabbggrr
			String hexString = Integer.toHexString(color.getRGB() | 0xFF000000);
			// OR-ing in 0xFF000000 makes toHexString always return eight digits, so the substrings
			// are safe, and the colour's own alpha is dropped. Color(255,128,0) gives "ffff8000";
			// blue "00", green "80", red "ff" are reordered into "ff0080ff".
			String kmlColor = "ff" + hexString.substring(6, 8) + hexString.substring(4, 6) + hexString.substring(2, 4);

			if (polylines2 != null || polylines3 != null) {
				LineStyle lineStyle = style.createAndSetLineStyle();
				lineStyle.setColor(kmlColor);
				lineStyle.setWidth(1);
			}
		}

		MultiGeometry multiGeo = placemark.createAndSetMultiGeometry();

		// points2 と points3 は混同しそうなので性質の違いを明示するためあえてループ独立の
		// 同じ構文にする。

		// 2 dimension

		if (points2 != null) {
			// 2D points never get altitude or an altitude mode; withAlt is ignored here.
			for (int ii = 0; ii < points2.length; ii++) {
				Point point = multiGeo.createAndAddPoint();

				// When zone is 0 the coordinate is written as given and the rest of the loop body
				// is skipped.
				if (zone == 0) {
					String degreeB = Fmt.fmt(points2[ii].y, DECIMAL_PLACE_BL);
					String degreeL = Fmt.fmt(points2[ii].x, DECIMAL_PLACE_BL);
					point.addToCoordinates(degreeL + "," + degreeB);
					continue;
				}

				if (!BL2XY.calcBL(points2[ii].x, points2[ii].y, zone))
					continue;
				double b = BL2XY.radianB;
				double l = BL2XY.radianL;
				String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
				String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
				point.addToCoordinates(degreeL + "," + degreeB);
			}
		}

		// 3 dimension

		if (points3 != null) {
			// Each 3D point sets its own absolute mode because modes belong to the individual
			// geometry, not the MultiGeometry.
			for (int ii = 0; ii < points3.length; ii++) {
				Point point = multiGeo.createAndAddPoint();
				if (withAlt)
					point.setAltitudeMode(AltitudeMode.ABSOLUTE);

				if (zone == 0) {
					String degreeB = Fmt.fmt(points3[ii].y, DECIMAL_PLACE_BL);
					String degreeL = Fmt.fmt(points3[ii].x, DECIMAL_PLACE_BL);
					if (withAlt)
						point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(points3[ii].z, DECIMAL_PLACE_Z));
					else
						point.addToCoordinates(degreeL + "," + degreeB);
				} else if (BL2XY.calcBL(points3[ii].x, points3[ii].y, zone)) {
					double b = BL2XY.radianB;
					double l = BL2XY.radianL;
					String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
					String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
					if (withAlt)
						point.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(points3[ii].z, DECIMAL_PLACE_Z));
					else
						point.addToCoordinates(degreeL + "," + degreeB);
				}
			}
		}

		// 2 dimension

		if (polylines2 != null) {
			// A 2D polyline with fewer than two vertices adds no LineString. Failed vertex
			// conversions are dropped from the line.
			for (int ii = 0; ii < polylines2.length; ii++) {
				int size = polylines2[ii].size();
				if (size < 2)
					continue;
				double[] xCoords2 = polylines2[ii].getX();
				double[] yCoords2 = polylines2[ii].getY();
				LineString line = multiGeo.createAndAddLineString();
				for (int kk = 0; kk < size; kk++) {
					// The zone test sits inside the vertex loop, so each vertex takes the same
					// branch.
					if (zone == 0) {
						String degreeB = Fmt.fmt(yCoords2[kk], DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(xCoords2[kk], DECIMAL_PLACE_BL);
						line.addToCoordinates(degreeL + "," + degreeB);
						continue;
					}

					if (!BL2XY.calcBL(xCoords2[kk], yCoords2[kk], zone))
						continue;

					double b = BL2XY.radianB;
					double l = BL2XY.radianL;
					String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
					String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
					line.addToCoordinates(degreeL + "," + degreeB);
				}
			}
		}

		// 3 dimension

		if (polylines3 != null) {
			// Same filtering as the 2D lines, plus an absolute mode and a third component when
			// withAlt.
			for (int ii = 0; ii < polylines3.length; ii++) {
				int size = polylines3[ii].size();
				if (size < 2)
					continue;
				double[] xCoords3 = polylines3[ii].getX();
				double[] yCoords3 = polylines3[ii].getY();
				double[] z3 = polylines3[ii].getZ();
				LineString line = multiGeo.createAndAddLineString();
				if (withAlt)
					line.setAltitudeMode(AltitudeMode.ABSOLUTE);
				for (int kk = 0; kk < size; kk++) {
					if (zone == 0) {
						String degreeB = Fmt.fmt(yCoords3[kk], DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(xCoords3[kk], DECIMAL_PLACE_BL);
						if (withAlt)
							line.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(z3[kk], DECIMAL_PLACE_Z));
						else
							line.addToCoordinates(degreeL + "," + degreeB);
					} else if (BL2XY.calcBL(xCoords3[kk], yCoords3[kk], zone)) {
						double b = BL2XY.radianB;
						double l = BL2XY.radianL;
						String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
						if (withAlt)
							line.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(z3[kk], DECIMAL_PLACE_Z));
						else
							line.addToCoordinates(degreeL + "," + degreeB);
					}
				}
			}
		}
	}

    /**
     * 
     * @param objectName [in]
     * @param objects    [in] PolygonOutside または TriPoint の配列
     * @param withAlt    [in] AltitudeMode absolute 及び高度付きでKML保存
     * @param zone       [in] 座標系の番号 (0 のときは経緯度そのまま)
     * @param extrude    [in] withAlt のとき PolygonOutside を setExtrude(true) にする
     * @param lineColor  [in] 線色
     * @param fillColor  [in] 塗り色
     * @param transparency [in] 0 ~ 1.0 透明であるほど1.0
     * @param folder         [in/out]
     */
    public static void addPlacemarkPolygonToFolder(String objectName, Object[] objects, boolean withAlt,
            int zone, boolean extrude, Color lineColor, Color fillColor, float transparency, Folder folder) {
		// A null or empty array adds no placemark. Otherwise one placemark with one shared style
		// and one MultiGeometry holds a Polygon for each usable object.
		if (objects == null || objects.length == 0)
			return;

		Placemark placemark = folder.createAndAddPlacemark();
		if (objectName != null && objectName.length() > 0)
			placemark.setName(objectName);

		// Every polygon in this placemark shares this style, so the outline and fill colours apply
		// to all of them.
		Style style = placemark.createAndAddStyle();

		LineStyle lineStyle = style.createAndSetLineStyle();
		lineStyle.setWidth(1.0);

        // The input counts transparency, while the KML alpha counts opacity, so it is inverted. An
        // input of 0.25 gives 0.75 here.
        float kmlTransparency = 1.0f - transparency;
        
		String transparHex = "ff"; // 初期は透過度無し
        // Inputs at or below 0 clamp to fully opaque "ff"; inputs at or above 1 fall to the next
        // branch and become fully transparent "00".
        if (kmlTransparency >= 1.0) {
            // kmlTransparency 1.0f: 透明度無し 0.0f: 透明
            transparHex = "ff";
        } else if (kmlTransparency <= 0.0) {
            transparHex = "00";
        } else {
            // 0.75 gives (int)(191.25) = 191, hex "bf"; 0.01 gives 2, and "2" is padded to "02" so
            // the alpha always has two digits.
            int tmp = (int) (kmlTransparency * 255);
            transparHex = Integer.toHexString(tmp);
            if (transparHex.length() == 1) {
                transparHex = "0" + transparHex;
            }
            if (transparHex.length() != 2) {
                ErrorLog.println("KMLSaveUtil::addPlacemarkPolygonToFolder alpha=[" + transparHex + "] for tmp=" + tmp);
                transparHex = "ff"; // エラーの場合
            }
        }
		// 線色指定 ARGB
		String hexString;
		// The outline always gets alpha "ff"; transparency affects only the fill.
		if (lineColor != null) {
			// getRGB は alpha 付きの ARGB なので 8 桁の Hex になる
			hexString = Integer.toHexString(lineColor.getRGB() | 0xFF000000);
			String kmlColor = "ff" + hexString.substring(6, 8) + hexString.substring(4, 6) + hexString.substring(2, 4);
			lineStyle.setColor(kmlColor);
        }
        
		// A PolyStyle is created even without a fill colour, in which case it has no colour set.
		PolyStyle areaStyle = style.createAndSetPolyStyle();
        if (fillColor != null) {
            hexString = Integer.toHexString(fillColor.getRGB() | 0xFF000000);
            // Fill Color(0,0,255) with alpha "bf" gives "ff0000ff", reordered into "bfff0000":
            // alpha, blue, green, red.
            String kmlColor = transparHex + hexString.substring(6, 8) + hexString.substring(4, 6)
                    + hexString.substring(2, 4);
			areaStyle.setColor(kmlColor);
        }

		MultiGeometry multiGeometry = placemark.createAndSetMultiGeometry();

		double[] xCoords;
		double[] yCoords;
		double[] zCoords;

		for (int ii = 0; ii < objects.length; ii++) {
			// The outer ring comes from createPolyline3d. A ring with zero 2D area or with no more
			// than three vertices is skipped before any Polygon is added.
			if (objects[ii] instanceof PolygonOutside) {
				PolygonOutside polygonOutside = (PolygonOutside) objects[ii];
				Polyline3d polyline3d = polygonOutside.createPolyline3d();
				double area = polyline3d.getArea2D();
				if (area == 0.0)
					continue;

				int size = polyline3d.size();
				xCoords = polyline3d.getX();
				yCoords = polyline3d.getY();
				zCoords = polyline3d.getZ();

				if (size <= 3)
					continue; // 閉じた三角形にならない

				Polygon polygon = multiGeometry.createAndAddPolygon();
				// Extrude is applied only together with absolute altitude; without withAlt the
				// extrude flag has no effect.
				if (withAlt) {
					polygon.setAltitudeMode(AltitudeMode.ABSOLUTE);

					if (extrude) {
						polygon.setExtrude(true);
					}
				}
				// Vertices that calcBL cannot convert are dropped from the ring, as in the
				// polyline methods.
				LinearRing linearRing = polygon.createAndSetOuterBoundaryIs().createAndSetLinearRing();
				for (int kk = 0; kk < size; kk++) {
					if (zone == 0) {
						String degreeB = Fmt.fmt(yCoords[kk], DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(xCoords[kk], DECIMAL_PLACE_BL);
						if (withAlt)
							linearRing.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(zCoords[kk], DECIMAL_PLACE_Z));
						else
							linearRing.addToCoordinates(degreeL + "," + degreeB);
					} else {
						if (!BL2XY.calcBL(xCoords[kk], yCoords[kk], zone))
							continue;
						double b = BL2XY.radianB;
						double l = BL2XY.radianL;
						String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
						if (withAlt)
							linearRing.addToCoordinates(degreeL + "," + degreeB + ","
									+ Fmt.fmt(zCoords[kk], DECIMAL_PLACE_Z));
						else
							linearRing.addToCoordinates(degreeL + "," + degreeB);
					}
				}
				// Each hole becomes its own inner boundary of the same Polygon and uses the same
				// area, size and conversion rules as the outer ring.
				if (polygonOutside.hasInside()) {

					int insideSize = polygonOutside.getInsideSize();
					for (int jj = 0; jj < insideSize; jj++) {
						Polyline3d polylineInside3d = polygonOutside.createInsidePolyline3d(jj);
						if (polylineInside3d.getArea2D() == 0.0)
							continue;
						int sizeInside = polylineInside3d.size();
						if (sizeInside <= 3)
							continue; // 閉じた三角形にならない
						double xCoordsInside[] = polylineInside3d.getX();
						double yCoordsInside[] = polylineInside3d.getY();
						double zCoordsInside[] = polylineInside3d.getZ();
						LinearRing linearRingInside = polygon.createAndAddInnerBoundaryIs().createAndSetLinearRing();

						for (int kk = 0; kk < sizeInside; kk++) {
							if (zone == 0) {
								String degreeB = Fmt.fmt(yCoordsInside[kk], DECIMAL_PLACE_BL);
								String degreeL = Fmt.fmt(xCoordsInside[kk], DECIMAL_PLACE_BL);
								if (withAlt)
									linearRingInside.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(zCoordsInside[kk], DECIMAL_PLACE_Z));
								else
									linearRingInside.addToCoordinates(degreeL + "," + degreeB);
							} else {
								if (!BL2XY.calcBL(xCoordsInside[kk], yCoordsInside[kk], zone))
									continue;
								double b = BL2XY.radianB;
								double l = BL2XY.radianL;
								String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
								String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
								if (withAlt)
									linearRingInside.addToCoordinates(
											degreeL + "," + degreeB + "," + Fmt.fmt(zCoordsInside[kk], DECIMAL_PLACE_Z));
								else
									linearRingInside.addToCoordinates(degreeL + "," + degreeB);
							}
						}
					}
				}
			} else if (objects[ii] instanceof TriPoint) {
				// A triangle is always added; it has no area or size check and never extrudes.
				TriPoint tri = (TriPoint) objects[ii];
				int size = 4;
				xCoords = new double[size];
				yCoords = new double[size];
				zCoords = new double[43];
				xCoords[0] = tri.apex0.x;
				yCoords[0] = tri.apex0.y;
				zCoords[0] = tri.apex0.z;
				xCoords[1] = tri.apex1.x;
				yCoords[1] = tri.apex1.y;
				zCoords[1] = tri.apex1.z;
				xCoords[2] = tri.apex2.x;
				yCoords[2] = tri.apex2.y;
				zCoords[2] = tri.apex2.z;
				// The fourth vertex repeats apex0, because a KML LinearRing has to end where it
				// starts.
				xCoords[3] = tri.apex0.x;
				yCoords[3] = tri.apex0.y;
				zCoords[3] = tri.apex0.z; // 始点に戻して閉じる

				// Only the altitude mode is set here; extrude is not applied to triangles.
				Polygon polygon = multiGeometry.createAndAddPolygon();
				if (withAlt) {
					polygon.setAltitudeMode(AltitudeMode.ABSOLUTE);
				}
				
				LinearRing linearRing = polygon.createAndSetOuterBoundaryIs().createAndSetLinearRing();
				for (int kk = 0; kk < size; kk++) {
					if (zone == 0) {
						String degreeB = Fmt.fmt(yCoords[kk], DECIMAL_PLACE_BL);
						String degreeL = Fmt.fmt(xCoords[kk], DECIMAL_PLACE_BL);
						if (withAlt)
							linearRing.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(zCoords[kk], DECIMAL_PLACE_Z));
						else
							linearRing.addToCoordinates(degreeL + "," + degreeB);
						continue;
					}
					if (!BL2XY.calcBL(xCoords[kk], yCoords[kk], zone))
						continue;
					double b = BL2XY.radianB;
					double l = BL2XY.radianL;
					String degreeB = Fmt.fmt(Math.toDegrees(b), DECIMAL_PLACE_BL);
					String degreeL = Fmt.fmt(Math.toDegrees(l), DECIMAL_PLACE_BL);
					if (withAlt)
						linearRing.addToCoordinates(degreeL + "," + degreeB + "," + Fmt.fmt(zCoords[kk], DECIMAL_PLACE_Z));
					else
						linearRing.addToCoordinates(degreeL + "," + degreeB);
				}
			} else {
				// Any other type is logged and skipped; the placemark stays, so an array of only
				// unsupported objects leaves an empty MultiGeometry.
				ErrorLog.println("KMLSaveUtil::addPlacemarkPolygonToFolder not yet ii=" + ii + " object=" + objects[ii]);
				continue;
			}
		}
	}
}
