package ixdefen.main.dm;

import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;

/**
 * DMデータの要素を範囲で切り取る。
 */
public class DMClipAction {

	private DMClipAction() {
	}

	/**
	 * 図郭の外の部分を除く。面(E1)線(E2)は図郭の中の部分に切り、中の部分が複数あれば
	 * 写しの要素を後ろに加える。座標を持つ要素（点・方向・注記など）は位置が外なら削除にする。
	 * @param dmData DMデータ
	 * @param rect 図郭
	 */
	public static void clipBySheetRect(DMData dmData, Rect2d rect) {
		DMElem[] dmElem = dmData.getDmElemArray();
		if (dmElem == null) {
			return;
		}
		for (int ii = 0; ii < dmElem.length; ii++) {
			if (dmElem[ii] instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem[ii];
				Rect2d bound = new Rect2d();
				dmPolyline.getRectangle(bound);
				if (rect.isInsideOn(bound.minX, bound.minY) && rect.isInsideOn(bound.maxX, bound.maxY)) {
					continue;
				}
				Polyline3d[] inside = PolylineClipUtil.getInsidePolyline(dmPolyline.createPolyline3d(), rect);
				if (inside == null) {
					dmPolyline.setDeleted(true);
					continue;
				}
				for (int jj = inside.length - 1; jj >= 1; jj--) {
					DMPolyline piece = (DMPolyline) dmPolyline.clone();
					piece.setPolyline(inside[jj]);
					if (piece.isE1() && !inside[jj].isClosed2D()) {
						piece.setRecordType(2);
					}
					dmData.addElement(piece, dmPolyline);
				}
				dmPolyline.setPolyline(inside[0]);
				if (dmPolyline.isE1() && !inside[0].isClosed2D()) {
					dmPolyline.setRecordType(2);
				}
			} else if (dmElem[ii] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem[ii];
				if (!rect.isInsideOn(dmTuple.getCoordX(), dmTuple.getCoordY())) {
					dmTuple.setDeleted(true);
				}
			}
		}
	}

	/**
	 * どのポリゴンの中にも無い要素を削除にする。面(E1)線(E2)・円(E3)円弧(E4)は全ての点、
	 * 座標を持つ要素は位置がポリゴンの中（辺を含む）にあるものを残す。
	 * @param dmData DMデータ
	 * @param polygon 閉じたポリゴン
	 */
	public static void processClipOutside(DMData dmData, Polyline3d[] polygon) {
		DMElem[] dmElem = dmData.getDmElemArray();
		if (dmElem == null || polygon == null) {
			return;
		}
		for (int ii = 0; ii < dmElem.length; ii++) {
			Polyline3d points;
			if (dmElem[ii] instanceof DMPolyline) {
				points = ((DMPolyline) dmElem[ii]).createPolyline3d();
			} else if (dmElem[ii] instanceof DMArc) {
				points = ((DMArc) dmElem[ii]).getApproxPolyline();
			} else if (dmElem[ii] instanceof DMTuple) {
				points = new Polyline3d(1);
				points.add(((DMTuple) dmElem[ii]).createPoint3d());
			} else {
				continue;
			}
			if (!isInsideAny(points, polygon)) {
				dmElem[ii].setDeleted(true);
			}
		}
	}

	/** 全ての点が同じポリゴンの中（辺を含む）にあるとき true */
	private static boolean isInsideAny(Polyline3d points, Polyline3d[] polygon) {
		double[] x = points.getX();
		double[] y = points.getY();
		for (int kk = 0; kk < polygon.length; kk++) {
			boolean inside = true;
			for (int jj = 0; jj < points.size() && inside; jj++) {
				inside = Geom2d.isInsideAngle(x[jj], y[jj], polygon[kk].size(), polygon[kk].getX(), polygon[kk].getY(),
						true, true);
			}
			if (inside) {
				return true;
			}
		}
		return false;
	}
}
