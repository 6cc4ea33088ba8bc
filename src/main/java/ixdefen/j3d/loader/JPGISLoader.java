/*
 * Turns JPGIS data into a JPGISScene. load with a file name reads subDir/filename through
 * JPGISReader, keeps the result for getJpgisData and passes it to load with a JPGISData. That
 * method makes the scene, adds a bounding box, may hide two node types, fills the scene through
 * setData, then compiles the scene group and calls updateDraw. setData adds curves, points, DEM
 * points, rectified grid cells and annotations in that order. Points and DEM points are grouped by
 * color, so each color becomes one addPoints call.
 */
package ixdefen.j3d.loader;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISColor;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JPGISReader;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;

/**
 * set JPGISData on JPGISScene (SceneBase)<br>
 */
public class JPGISLoader {

    /**
     * getJpgisData<br>
     * @return keptJpgisData<br>
     */
    public JPGISData getJpgisData() {
        // Before any load, or after a read that failed, the kept data is null; that is logged and
        // null is returned.
        if (keptJpgisData == null) {
            ErrorLog.println("JPGISLoader::getJpgisData null keptJpgisData");
            return null;
        }
        return keptJpgisData;
    }

    /**
     * read the JPGIS file, keep its JPGISData and load it as a scene<br>
     * @param filename JPGIS file name<br>
     * @param subDir sub directory name<br>
     * @return JPGISScene<br>
     */
    public Scene load(String filename, String subDir, Vector3d origin, double fixedZ) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        // Builds the scene from the data read from subDir/filename with points and lines left
        // updatable and the data set.
        keptJpgisData = new JPGISReader(new SimpleReport()).read(new File(subDir, filename), null, null, false, 0,
                null, false, false);
        // A failed read leaves keptJpgisData null and surfaces as a ParsingErrorException carrying
        // the file name.
        if (keptJpgisData == null) {
            throw new ParsingErrorException(filename);
        }
        return load(keptJpgisData, true, origin, fixedZ, true);
    }

    /**
     * create JPGISScene from JPGISData<br>
     * @param setsData set data on the scene when true<br>
     * @return JPGISScene<br>
     */
    public JPGISScene load(JPGISData jpgisData, boolean pointLineCanUpdate, Vector3d origin, double fixedZ,
            boolean setsData) {
        // fixedZ is passed on to the scene here and again to setData.
        JPGISScene jpgisscene = new JPGISScene(2500, fixedZ);
        // The data's bounding box is passed only when the data has 3D elements, otherwise null;
        // the file rectangle is always passed.
        jpgisscene.addBoundaryBox(jpgisData.has3DElem() ? jpgisData.getBoundingBox() : null,
                jpgisData.getFileRect(), origin);

        if (!pointLineCanUpdate) {
            jpgisscene.showNode(2, false);
            jpgisscene.showNode(3, false);
        }
        if (setsData) {
            setData(jpgisData, jpgisscene, origin, fixedZ);
        }
        // Compiling comes after setData so the compiled graph already holds the data nodes;
        // updateDraw runs last with the same origin.
        jpgisscene.getSceneGroup().compile();
        jpgisscene.updateDraw(origin);
        return jpgisscene;
    }

    public static void setData(JPGISData jpgisData, JPGISScene jpgisScene, Vector3d origin, double fixedZ) {
        jpgisData.getFullName();

        // polyline
        setCurve(jpgisData, jpgisScene, origin);

        // point
        JPGISPoint jpgispoints[] = jpgisData.getPointArray();
        if (jpgispoints != null) {
            // batch set per draw color
            setPoint0(jpgispoints, false, jpgisData, jpgisScene, origin);
        }

        // dem
        JPGISDem jpgisdems[] = jpgisData.getDemArray();
        if (jpgisdems != null) {
            // Each DEM is grouped by color on its own, so two DEMs sharing a color give two
            // addPoints calls.
            for (int i = 0; i < jpgisdems.length; i++) {
                setDem0(jpgisdems[i], jpgisScene, origin);
            }
        }

        // rectified grid
        setRectifiedGrid(jpgisData, jpgisScene, origin);

        // annotation
        JPGISAnnotation jpgisannotations[] = jpgisData.getAnnotationArray();
        if (jpgisannotations != null) {
            setAnnotation(jpgisannotations, origin, jpgisScene);
        }
    }

    /**
     * Adds every segment of every curve as a polyline of dimension 3 or 2, with the curve's
     * upShift and draw color, or COLOR3F_CURVE when it has none; the curve is then tied to the
     * scene.
     */
    private static void setCurve(JPGISData jpgisData, JPGISScene jpgisScene, Vector3d origin) {
        JPGISCurve jpgiscurves[] = jpgisData.getCurveArray();
        if (jpgiscurves == null)
            return;
        jpgisData.getFullName();
        for (int i = 0; i < jpgiscurves.length; i++) {
            // This returns rather than continues, so one curve already tied to a scene stops it
            // and every later curve, while earlier ones stay added; e.g. with curve 2 of 5 set,
            // curves 0 and 1 are added and 2 to 4 are not.
            if (jpgiscurves[i].getJpgisScene() != null) {
                // previous Set
                return;
            }
            int n = jpgiscurves[i].getNumberOfPolyline();
            for (int j = 0; j < n; j++) {
                Polyline3d polyline3d = jpgiscurves[i].getSegmentPolyline3d(j);
                int size = polyline3d.size();
                double x[] = polyline3d.getX();
                double y[] = polyline3d.getY();
                double z[] = polyline3d.getZ();
                double upShift = jpgiscurves[i].getUpShift();
                boolean is3D = jpgiscurves[i].is3D();
                javax.vecmath.Color3f color3f = jpgiscurves[i].getColor3fDraw();
                if (color3f == null) {
                    // no draw color
                    color3f = COLOR3F_CURVE;
                }
                jpgiscurves[i].getSceneType();
                LinesProxy linesproxy = jpgisScene.addPolyline(size, x, y, z, upShift, is3D ? 3 : 2, color3f, origin);
                // Only the first segment's proxy is stored; a curve of three segments keeps the
                // proxy of segment 0, and those of segments 1 and 2 are not kept.
                if (j == 0) {
                    // first time
                    jpgiscurves[i].setLinesProxy(linesproxy);
                    jpgiscurves[i].setJpgisScene(jpgisScene);
                }
            }
        }
    }

    /**
     * Adds each cell rectangle of each grid as a polyline with the grid's upShift, dimension and
     * color, falling back to COLOR3F_CURVE; no proxy or scene is stored on the grid here.
     */
    private static void setRectifiedGrid(JPGISData jpgisData, JPGISScene jpgisScene, Vector3d origin) {
        JPGISRectifiedGrid jpgisrectifiedgrids[] = jpgisData.getRectifiedGridArray();
        if (jpgisrectifiedgrids == null)
            return;
        jpgisData.getFullName();
        for (int i = 0; i < jpgisrectifiedgrids.length; i++) {
            // Same rule as for curves: the first grid already tied to a scene ends the loop for it
            // and all later grids.
            if (jpgisrectifiedgrids[i].getJpgisScene() != null) {
                // previous Set
                return;
            }
            Rect2d cells[] = jpgisrectifiedgrids[i].getRect2dCell();
            if (cells != null) {
                for (int j = 0; j < cells.length; j++) {
                    Polyline3d polyline3d = cells[j].createPolyline3d();
                    int size = polyline3d.size();
                    double x[] = polyline3d.getX();
                    double y[] = polyline3d.getY();
                    double z[] = polyline3d.getZ();
                    double upShift = jpgisrectifiedgrids[i].getUpShift();
                    boolean is3D = jpgisrectifiedgrids[i].is3D();
                    javax.vecmath.Color3f color3f = jpgisrectifiedgrids[i].getColor3fDraw();
                    if (color3f == null) {
                        // no draw color
                        color3f = COLOR3F_CURVE;
                    }
                    jpgisrectifiedgrids[i].getSceneType();
                    jpgisScene.addPolyline(size, x, y, z, upShift, is3D ? 3 : 2, color3f, origin);

                }
            }
        }
    }

    /**
     * Adds a curve as one polyline from getPolyline3d, always in COLOR3F_CURVE whatever its draw
     * color, and ties the proxy and scene to it without checking for an earlier scene.
     */
    public static void addPolyline(JPGISCurve jpgiscurve, JPGISScene jpgisscene, Vector3d vector3d) {
        Polyline3d polyline3d = jpgiscurve.getPolyline3d();
        int size = polyline3d.size();
        double x[] = polyline3d.getX();
        double y[] = polyline3d.getY();
        double z[] = polyline3d.getZ();
        double upShift = jpgiscurve.getUpShift();
        boolean is3D = jpgiscurve.is3D();
        javax.vecmath.Color3f color3f = COLOR3F_CURVE;
        jpgiscurve.getSceneType();
        LinesProxy linesproxy = jpgisscene.addPolyline(size, x, y, z, upShift, is3D ? 3 : 2, color3f, vector3d);
        jpgiscurve.setLinesProxy(linesproxy);
        jpgiscurve.setJpgisScene(jpgisscene);
    }

    /**
     * With separate true each point goes in on its own with its upShift and is tied to its proxy
     * and scene; with false, points are grouped by draw color and each group goes to setPoint1,
     * which uses no upShift and ties nothing to the points.
     */
    private static void setPoint0(JPGISPoint jpgispoints[], boolean separate, JPGISData jpgisData,
            JPGISScene jpgisScene, Vector3d origin) {
        if (jpgispoints == null)
            return;
        int size0 = jpgispoints.length;
        if (size0 == 0)
            return;

        if (separate) {
            for (int k = 0; k < size0; k++) {
                JPGISPoint jpgispoint = jpgispoints[k];
                // A point already tied to a scene is reported through Chk and left as it is.
                if (jpgispoint.getJpgisScene() != null) {
                    Chk.wrt("JPGISLoader::setPoint already jpgisScene");
                    continue;
                }
                int i = jpgispoint.is3D() ? 3 : 2;
                javax.vecmath.Color3f color3f = jpgispoint.getColor3fDraw();
                if (color3f == null) {
                    // no draw color
                    color3f = COLOR3F_POINT;
                }
                double upShift = jpgispoint.getUpShift();
                LinesProxy linesproxy = jpgisScene.addPoint(jpgispoint.getCoordX(), jpgispoint.getCoordY(),
                        jpgispoint.getCoordZ(), upShift, i, color3f, origin);
                jpgispoint.setLinesProxy(linesproxy);
                jpgispoint.setJpgisScene(jpgisScene);
            }
            return;
        }

        // create subset (draw color) map
        HashMap pointMap = new HashMap();
        // Color3f compares by component values as a map key, so points whose equal colors are
        // different objects share one list; a point with no color joins the COLOR3F_POINT group.
        for (int k = 0; k < size0; k++) {
            JPGISPoint jpgispoint = jpgispoints[k];
            javax.vecmath.Color3f color3f = jpgispoint.getColor3fDraw();
            if (color3f == null) {
                // no draw color
                color3f = COLOR3F_POINT;
            }
            ArrayList list = (ArrayList)pointMap.get(color3f);
            if (list != null) {
                list.add(jpgispoint);
            } else {
                // Sized to the full point count, the most one color can hold.
                ArrayList list2 = new ArrayList(size0);
                list2.add(jpgispoint);
                pointMap.put(color3f, list2);
            }
        }
        // set per draw color
        Object objects[] = pointMap.keySet().toArray();
        // HashMap key order is unspecified, so the order in which color groups reach the scene can
        // vary.
        for (int i = 0; i < objects.length; i++) {
            setPoint1((ArrayList)pointMap.get(objects[i]), (Color3f)objects[i], jpgisData, jpgisScene, origin);
        }
    }

    // points with same draw color
    private static void setPoint1(ArrayList list, javax.vecmath.Color3f color, JPGISData jpgisData,
            JPGISScene jpgisScene, Vector3d origin) {
        // A null or empty list adds nothing. The group's dimension comes from its first point
        // only; e.g. a 3D first point and a 2D second point make the whole group 3. Coordinates
        // are copied into three parallel arrays.
        if (list == null)
            return;
        int size = list.size();
        if (size == 0)
            return;

        Object jpgispoints[] = list.toArray();
        JPGISPoint jpgispoint;
        double x[] = new double[size];
        double y[] = new double[size];
        double z[] = new double[size];
        int dimension = 2;
        for (int i = 0; i < size; i++) {
            jpgispoint = (JPGISPoint)jpgispoints[i];
            if (i == 0) {
                dimension = jpgispoint.is3D() ? 3 : 2;
            }
            x[i] = jpgispoint.getCoordX();
            y[i] = jpgispoint.getCoordY();
            z[i] = jpgispoint.getCoordZ();
        }
        jpgisScene.addPoints(size, x, y, z, dimension, color, origin);
    }

    public void setReportable(ixdefen.util.Reportable report) {
        this.reportable = report;
    }

    /**
     * Gives each non-null DEM point a color from JPGISColor, keyed by the DEM feature's local name
     * and one attribute whose value is the point's source, then adds the points in one addPoints
     * call per color.
     */
    private static void setDem0(JPGISDem jpgisdem, JPGISScene jpgisScene, Vector3d origin) {
        Point3s point3s[] = jpgisdem.getPoint();
        if (point3s == null)
            return;
        String localName = jpgisdem.getJpgisFeature().getLocalName();

        // create batch parameter Map<Color3f, points(3d)[]>
        String attribute_name[] = new String[1];
        // The same one-element name and value arrays are reused for every point, with only the
        // value rewritten each time.
        String attribute_value[] = new String[1];
        attribute_name[0] = "DEM構成点種別";
        HashMap pointMap = new HashMap();
        for (int j = 0; j < point3s.length; j++) {
            if (point3s[j] == null)
                // skip missing point
                continue;
            // The source must be a String, or this cast throws ClassCastException.
            attribute_value[0] = (String)point3s[j].getSource();
            javax.vecmath.Color3f color3f = JPGISColor.getColor3f(localName, attribute_name, attribute_value);
            ArrayList list = (ArrayList)pointMap.get(color3f);
            if (list != null) {
                list.add(point3s[j]);
            } else {
                ArrayList list2 = new ArrayList(point3s.length);
                list2.add(point3s[j]);
                pointMap.put(color3f, list2);
            }
        }
        // set per color
        Object objects[] = pointMap.keySet().toArray();
        for (int i = 0; i < objects.length; i++) {
            setDem1((ArrayList)pointMap.get(objects[i]), (Color3f)objects[i], jpgisScene, origin);
        }
    }

    // points with same color
    private static void setDem1(ArrayList list, javax.vecmath.Color3f color, JPGISScene jpgisScene, Vector3d origin) {
        // A null or empty list adds nothing; every DEM group goes in with dimension 3, reading x,
        // y and z straight from the Point3s fields.
        if (list == null)
            return;
        int size = list.size();
        if (size == 0)
            return;

        Object point3s[] = list.toArray();
        Point3s point3;
        double x[] = new double[size];
        double y[] = new double[size];
        double z[] = new double[size];
        int dimension = 3;
        for (int i = 0; i < size; i++) {
            point3 = (Point3s)point3s[i];
            x[i] = point3.x;
            y[i] = point3.y;
            z[i] = point3.z;
        }
        jpgisScene.addPoints(size, x, y, z, dimension, color, origin);
    }

    /**
     * Copies each annotation's feature, text, position and angle in degrees into four parallel
     * arrays at the same index, and hands them to the scene in one call with
     * ANNOTATION_TEXT_HEIGHT.
     */
    private static void setAnnotation(JPGISAnnotation jpgisannotations[], Vector3d origin, JPGISScene mrJpgisScene) {
        if (jpgisannotations == null)
            return;
        if (jpgisannotations.length == 0)
            return;
        int n = jpgisannotations.length;
        JPGISFeature features[] = new JPGISFeature[n];
        String texts[] = new String[n];
        Point3d points[] = new Point3d[n];
        double angles[] = new double[n];
        for (int i = 0; i < n; i++) {
            features[i] = jpgisannotations[i].getJpgisFeature();
            texts[i] = jpgisannotations[i].getAnnotationString();
            points[i] = new Point3d(jpgisannotations[i].getCoordX(), jpgisannotations[i].getCoordY(),
                    jpgisannotations[i].getCoordZ());
            angles[i] = jpgisannotations[i].getAngleDegree();
        }
        mrJpgisScene.addAnnotation(features, texts, points, angles, ANNOTATION_TEXT_HEIGHT, 18, false, origin);
    }

    /**
     * Text height passed with every annotation batch.
     */
    private static final double ANNOTATION_TEXT_HEIGHT = 2.0;

    /**
     * Replaced by each file load, and set to null when the read fails.
     */
    private JPGISData keptJpgisData;
    private Reportable reportable;

    /**
     * Fallback colors for points and curves that have no draw color of their own; addPolyline uses
     * the curve color for every curve.
     */
    private static final javax.vecmath.Color3f COLOR3F_POINT = new javax.vecmath.Color3f(java.awt.Color.lightGray);
    private static final javax.vecmath.Color3f COLOR3F_CURVE = new javax.vecmath.Color3f(java.awt.Color.darkGray);
    private static final javax.vecmath.Color3f COLOR3F_BOUNDARY_DATA = new javax.vecmath.Color3f(0.5f, 0.5f, 0.5f);
    private static final javax.vecmath.Color3f COLOR3F_BOUNDARY_SHEET = new javax.vecmath.Color3f(0.5f, 0.5f, 0.2f);

}
