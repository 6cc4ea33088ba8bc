/*
 * Moves one DXF entity to another layer by adding a copy on the target layer and marking the
 * original deleted, recording both in an optional undo edit and an optional check log. The copy
 * goes into the DXFData that owns the old layer. Lines, points, polylines, circles and text are
 * each rebuilt from their own coordinates and attributes. The result is true only when a copy was
 * made.
 */
package ixdefen.file.dxf;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;

public class DXFEntityUtil {
	public static boolean processChangeLayerString(DXFEntity dxfEntity, String toLayer, CheckInfo checkInfo, GeoStateEdit edit) {
		DXFLayer oldLayer = dxfEntity.getDxfLayer();
		String fromLayer = oldLayer.getLayerName();
		// A target equal to the current layer name changes nothing and returns false before any
		// layer or entity is created.
		if (toLayer.compareTo(fromLayer) == 0) {
			return false;
		}

		DXFData dxfData = oldLayer.getDxfData();
		// Ensures the target layer exists in the same DXFData, creating it when absent, so the add
		// calls below can place the copy on it.
		if (dxfData.hasDxfLayer(toLayer)) {
			dxfData.getDxfLayer(toLayer);
		} else {
			dxfData.addLayer(toLayer, 7, 0);
		}

		// The copy keeps the original's colour number; only the layer changes.
		int colorNumber = dxfEntity.getColorNumber();
		DXFEntity newEntity = null;
		Point3d firstPoint = null;
		Polyline3d approxPolyline = null;

		if (dxfEntity instanceof DXFPolyline) {
			DXFPolyline oldPolyline = (DXFPolyline) dxfEntity;
			Polyline3d polyline3d = oldPolyline.createPolyline3d();
			DXFPolyline newPolyline = dxfData.addPolyline(polyline3d, toLayer, colorNumber);

			// Snapshot order matters here and in every branch below. The original is stored while
			// still live. The new copy is marked deleted before its own snapshot, so the pre-state
			// shows it as deleted and restoring that state hides the copy and revives the
			// original. Only the first snapshot per entity is kept in the table.
			if (edit != null) {
				oldPolyline.storeState(edit.getPreState());
			}
			oldPolyline.setDeleted(true);
			newPolyline.setDeleted(true);
			if (edit != null) {
				newPolyline.storeState(edit.getPreState());
			}
			newPolyline.setDeleted(false);
			newEntity = newPolyline;
			firstPoint = newPolyline.getFirstPoint();
			approxPolyline = newPolyline.createPolyline3d();
		}

		// Same copy-and-snapshot sequence as the polyline branch, with the copy built from both
		// endpoints.
		if (dxfEntity instanceof DXFLine) {
			DXFLine oldLine = (DXFLine) dxfEntity;
			double x0 = oldLine.getInitX();
			double y0 = oldLine.getInitY();
			double z0 = oldLine.getInitZ();
			double x1 = oldLine.getTermX();
			double y1 = oldLine.getTermY();
			double z1 = oldLine.getTermZ();
			DXFLine newLine = dxfData.addLine(x0, y0, z0, x1, y1, z1, toLayer, colorNumber);

			if (edit != null) {
				oldLine.storeState(edit.getPreState());
			}
			oldLine.setDeleted(true);
			newLine.setDeleted(true);
			if (edit != null) {
				newLine.storeState(edit.getPreState());
			}
			newLine.setDeleted(false);
			newEntity = newLine;
			firstPoint = newLine.getFirstPoint();
			approxPolyline = newLine.createPolyline3d();
		}

		if (dxfEntity instanceof DXFPoint) {
			DXFPoint oldPoint = (DXFPoint) dxfEntity;
			double x = oldPoint.getCoordX();
			double y = oldPoint.getCoordY();
			double z = oldPoint.getCoordZ();
			DXFPoint newPoint = dxfData.addPoint(x, y, z, toLayer, colorNumber);

			if (edit != null) {
				oldPoint.storeState(edit.getPreState());
			}
			oldPoint.setDeleted(true);
			newPoint.setDeleted(true);
			if (edit != null) {
				newPoint.storeState(edit.getPreState());
			}
			newPoint.setDeleted(false);
			newEntity = newPoint;
			firstPoint = newPoint.createPoint3d();
			// Points and text give no outline, so the check entry gets a null polyline and only
			// the point locates it.
			approxPolyline = null;
		}

		if (dxfEntity instanceof DXFCircle) {
			DXFCircle oldCircle = (DXFCircle) dxfEntity;
			double x = oldCircle.getCoordX();
			double y = oldCircle.getCoordY();
			double z = oldCircle.getCoordZ();
			double radius = oldCircle.getRadius();
			DXFCircle newCircle = dxfData.addCircle(x, y, z, radius, toLayer, colorNumber, null);

			if (edit != null) {
				oldCircle.storeState(edit.getPreState());
			}
			oldCircle.setDeleted(true);
			newCircle.setDeleted(true);
			if (edit != null) {
				newCircle.storeState(edit.getPreState());
			}
			newCircle.setDeleted(false);
			newEntity = newCircle;
			firstPoint = newCircle.createPoint3d();
			// For circles the check entry gets the circle's approximating polyline.
			approxPolyline = newCircle.getApproxPolyline();
		}

		if (dxfEntity instanceof DXFText) {
			DXFText oldText = (DXFText) dxfEntity;
			String string = oldText.getString();
			String styleName = oldText.getStyleName();
			double coordX = oldText.getCoordX();
			double coordY = oldText.getCoordY();
			double coordZ = oldText.getCoordZ();
			double width = oldText.getWidth();
			double height = oldText.getHeight();
			double angleDegree = oldText.getAngleDegree();
			boolean vertical = oldText.isVertical();
			DXFText newText = dxfData.addText(string, styleName,
			    coordX, coordY, coordZ, width, height, angleDegree,
			    vertical, toLayer, colorNumber);

			if (edit != null) {
				oldText.storeState(edit.getPreState());
			}
			oldText.setDeleted(true);
			newText.setDeleted(true);
			if (edit != null) {
				newText.storeState(edit.getPreState());
			}
			newText.setDeleted(false);
			newEntity = newText;
			firstPoint = newText.createPoint3d();
			approxPolyline = null;
		}

		// newEntity stays null for any entity type not handled above. In that case false is
		// returned, though the target layer may already have been created.
		if (newEntity != null) {
			if (checkInfo != null) {
				String message = dxfData.getFileName()
				    + " レイヤを移動しました" + " [" + fromLayer + "] -> [" + toLayer + "]";
				// The log entry records the copy, not the original, with its first point and
				// outline for locating it.
				checkInfo.addInfo(0, message, newEntity, firstPoint, approxPolyline);
			}
			return true;
		} else {
			return false;
		}
	}
}
