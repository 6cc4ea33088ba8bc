package ixdefen.geometry;

//=======================================================================
//
//
//     多角形（穴・島を含む）を合わせていく領域
//
//
//=======================================================================

public class PolygonArea {

	/** 合わせた領域（まだなければ null） */
	private Area2d area2d = null;

	/** 多角形（外周から穴を除き、穴の中の島を加えたもの）を合わせる */
	public void add(PolygonOutside polygonOutside) {
		Area2d one = createArea2d(polygonOutside);
		if (area2d == null) area2d = one;
		else area2d.add(one);
	}

	/** 合わせた領域の輪郭（外周と穴、Ｚ＝0）。空なら null */
	public Polyline3d[] getPolyline3d() {
		if (area2d == null) return null;
		return area2d.getLoops();
	}

	/** 多角形の領域 */
	static Area2d createArea2d(PolygonOutside polygonOutside) {
		Polyline3d[] rings = polygonOutside.getPolyline3dAll();
		Area2d area = new Area2d(rings[0].npoints, rings[0].xpoints, rings[0].ypoints);
		PolygonInside[] inside = polygonOutside.getPolygonInside();
		if (inside == null) return area;
		for (int ii = 0; ii < inside.length; ii++) {
			area.subtract(inside[ii].ring.npoints, inside[ii].ring.xpoints, inside[ii].ring.ypoints);
			for (PolygonOutside island : inside[ii].outsideList) area.add(createArea2d(island));
		}
		return area;
	}

	/** 多角形の集まりの領域。空なら null */
	static Area2d createArea2d(PolygonOutside[] polygonOutside) {
		if (polygonOutside == null) return null;
		Area2d area = null;
		for (int ii = 0; ii < polygonOutside.length; ii++) {
			if (polygonOutside[ii] == null) continue;
			Area2d one = createArea2d(polygonOutside[ii]);
			if (area == null) area = one;
			else area.add(one);
		}
		return area;
	}
}
