package ixdefen.main.jpgis;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.main.Dlg2DPaint;
import ixdefen.main.SelectManager;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollViewToWorld;

/**
 * 開いた JPGISData 1つと、その3D表示のシーンを持ち、2D表示に描く。曲線(筆の境界など)を選べる
 */
public class JPGISMediator implements Dlg2DPaint.Paintable, SelectManager.Selectable {

	private static final Color COLOR_CURVE = Color.darkGray;
	private static final Color COLOR_POINT = Color.lightGray;
	private static final Color COLOR_ANNOTATION = Color.black;
	/** 点の半径(画素) */
	private static final int POINT_RADIUS = 2;

	private JPGISData jpgisData;
	/** 3D表示のシーン(3D表示が無い場合はnull) */
	private JPGISScene jpgisScene;

	public JPGISMediator(JPGISData jpgisData, JPGISScene jpgisScene) {
		this.jpgisData = jpgisData;
		this.jpgisScene = jpgisScene;
	}

	public JPGISData getJpgisData() {
		return jpgisData;
	}

	public JPGISScene getJpgisScene() {
		return jpgisScene;
	}

	private static Color toColor(Color3f color3f, Color defaultColor) {
		if (color3f == null) return defaultColor;
		return new Color(color3f.x, color3f.y, color3f.z);
	}

	/**
	 * 表示範囲に掛かる曲線・点・注記を描く
	 */
	public void paint2D(ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
		Rect2d clip = scrollViewToWorld.getWorldRect();
		double[][] matrix = scrollViewToWorld.getMatrix33ToView();
		JPGISCurve[] curve = jpgisData.getCurveArray();
		if (curve != null) {
			for (JPGISCurve jpgisCurve : curve) {
				Rect2d rect2d = new Rect2d();
				jpgisCurve.expand(rect2d);
				if (clip != null && !clip.isIntersect(rect2d)) continue;
				g2.setColor(toColor(jpgisCurve.getColor3fDraw(), COLOR_CURVE));
				for (int ii = 0; ii < jpgisCurve.getNumberOfPolyline(); ii++) {
					Polyline3d polyline3d = jpgisCurve.getSegmentPolyline3d(ii);
					DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), matrix, g2);
				}
			}
		}
		JPGISPoint[] point = jpgisData.getPointArray();
		if (point != null) {
			for (JPGISPoint jpgisPoint : point) {
				if (clip != null && !clip.isInside(jpgisPoint.getCoordX(), jpgisPoint.getCoordY())) continue;
				g2.setColor(toColor(jpgisPoint.getColor3fDraw(), COLOR_POINT));
				DrawUtil.drawPoint(jpgisPoint.getCoordX(), jpgisPoint.getCoordY(), 0, POINT_RADIUS, matrix, g2);
			}
		}
		JPGISAnnotation[] annotation = jpgisData.getAnnotationArray();
		if (annotation != null) {
			g2.setColor(COLOR_ANNOTATION);
			for (JPGISAnnotation jpgisAnnotation : annotation) {
				if (clip != null && !clip.isInside(jpgisAnnotation.getCoordX(), jpgisAnnotation.getCoordY())) continue;
				DrawUtil.drawString(jpgisAnnotation.getAnnotationString(), jpgisAnnotation.getCoordX(),
						jpgisAnnotation.getCoordY(), matrix, g2);
			}
		}
	}

	// ------------------------------
	// 選ぶ
	// ------------------------------

	/** 点から半径の中で最も近い曲線 */
	@Override
	public Object pick(double x, double y, double aperture, int panelIndex) {
		JPGISCurve[] curve = jpgisData.getCurveArray();
		if (curve == null) {
			return null;
		}
		JPGISCurve nearest = null;
		double nearestDistance = aperture;
		for (JPGISCurve jpgisCurve : curve) {
			if (!jpgisCurve.isAlive()) {
				continue;
			}
			for (int ii = 0; ii < jpgisCurve.getNumberOfPolyline(); ii++) {
				Polyline3d polyline3d = jpgisCurve.getSegmentPolyline3d(ii);
				if (!Geom2d.getNearestPoint(x, y, polyline3d.size(), polyline3d.getX(), polyline3d.getY())) {
					continue;
				}
				double distance = Math.hypot(Geom2d.intersectionX - x, Geom2d.intersectionY - y);
				if (distance <= nearestDistance) {
					nearestDistance = distance;
					nearest = jpgisCurve;
				}
			}
		}
		return nearest;
	}

	/** 範囲が矩形の中にある曲線 */
	@Override
	public Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex) {
		java.util.ArrayList<JPGISCurve> list = new java.util.ArrayList<JPGISCurve>();
		JPGISCurve[] curve = jpgisData.getCurveArray();
		if (curve != null) {
			Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
			for (JPGISCurve jpgisCurve : curve) {
				Rect2d rect2d = new Rect2d();
				jpgisCurve.expand(rect2d);
				if (jpgisCurve.isAlive() && rect.isInsideOn(rect2d.minX, rect2d.minY) && rect.isInsideOn(rect2d.maxX, rect2d.maxY)) {
					list.add(jpgisCurve);
				}
			}
		}
		return list.toArray();
	}

	private boolean isMine(Object element) {
		return element instanceof JPGISCurve && ((JPGISCurve)element).getJpgisFeature() != null
				&& ((JPGISCurve)element).getJpgisFeature().getJpgisData() == jpgisData;
	}

	@Override
	public Polyline3d getPolyline(Object element) {
		return isMine(element) ? ((JPGISCurve)element).getPolyline3d() : null;
	}

	/** 地図XMLの座標は変えない */
	@Override
	public boolean setCoordinate(Object element, int index, Point3d point) {
		return false;
	}

	/** 曲線の地物の属性 */
	@Override
	public String[][] getAttributes(Object element) {
		if (!isMine(element)) {
			return null;
		}
		JPGISFeature feature = ((JPGISCurve)element).getJpgisFeature();
		JPGISAttribute[] attribute = feature.getAttribute();
		int count = (attribute == null) ? 0 : attribute.length;
		String[][] result = new String[count + 1][];
		result[0] = new String[] { "地物", feature.getLocalName() };
		for (int ii = 0; ii < count; ii++) {
			result[ii + 1] = new String[] { attribute[ii].getLocalName(), attribute[ii].getTextString() };
		}
		return result;
	}
}
