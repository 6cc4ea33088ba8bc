package ixdefen.main.jpgis;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.vecmath.Color3f;

import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.main.Dlg2DPaint;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollViewToWorld;

/**
 * 開いた JPGISData 1つと、その3D表示のシーンを持ち、2D表示に描く
 */
public class JPGISMediator implements Dlg2DPaint.Paintable {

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
}
