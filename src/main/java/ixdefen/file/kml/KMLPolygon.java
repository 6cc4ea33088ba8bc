package ixdefen.file.kml;

import java.util.ArrayList;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;

/**
 * KML のプレイスマークの多角形（外周と内周、平面直角座標に変換したもの）
 */
public class KMLPolygon {

	private final Polyline3d outer;
	private final ArrayList<Polyline3d> innerList = new ArrayList<Polyline3d>();

	/**
	 * @param outer 外周
	 */
	public KMLPolygon(Polyline3d outer) {
		this.outer = outer;
	}

	/** 内周を加える */
	public void addInner(Polyline3d inner) {
		innerList.add(inner);
	}

	/** 外周の複製 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) outer.clone();
	}

	/** 内周の数 */
	public int getInnerSize() {
		return innerList.size();
	}

	/** 外周と内周の多角形 */
	public PolygonOutside createPolygonOutside() {
		PolygonOutside polygonOutside = new PolygonOutside(outer);
		for (Polyline3d inner : innerList) {
			polygonOutside.addInside(inner);
		}
		return polygonOutside;
	}
}
