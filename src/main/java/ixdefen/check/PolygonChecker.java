package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;

/**
 * 多角形(PolygonOutside、内周つき)をタイルに登録し、点を含む多角形や矩形にかかる多角形を速く探す。
 */
public class PolygonChecker{
	private final TileIndex tileIndex;
	private final ArrayList<PolygonOutside> polygonList;
	private final Rect2d boundary = new Rect2d();

	/**
	 * @param rect2d 範囲
	 * @param count 予定する多角形の数
	 */
	public PolygonChecker(Rect2d rect2d, int count){
		tileIndex = new TileIndex(rect2d, count, 4);
		polygonList = new ArrayList<PolygonOutside>(Math.max(count, 16));
	}

	/** 多角形を登録する */
	public void addPolygon(PolygonOutside polygonOutside){
		Rect2d rect2d = polygonOutside.getBoundary();
		polygonList.add(polygonOutside);
		tileIndex.add(polygonOutside, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		boundary.expand(rect2d);
	}

	public int size(){ return polygonList.size(); }

	/** 登録した多角形の範囲 */
	public Rect2d getBoundary(){ return boundary; }

	/** 登録した多角形(登録順) */
	public PolygonOutside[] referPolygonOutside(){
		return polygonList.toArray(new PolygonOutside[polygonList.size()]);
	}

	/**
	 * 点を含む多角形(内周の中は含まない)。
	 * @param isOnIncluded 線上も含むとするか
	 * @return 最初に見つかったもの。無ければnull
	 */
	public PolygonOutside getPolygonByPoint(double x, double y, boolean isOnIncluded){
		ArrayList list = new ArrayList();
		tileIndex.collect(x, y, x, y, list);
		for(int ii = 0; ii < list.size(); ii++){
			PolygonOutside p = (PolygonOutside)list.get(ii);
			if(p.isInsideAngle(x, y, isOnIncluded)) return p;
		}
		return null;
	}

	/**
	 * 外接矩形が矩形と重なる多角形を集める。
	 * @return 加えた数
	 */
	public int getPolygonByRectangle(Rect2d rect2d, ArrayList result){
		return tileIndex.collect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, result);
	}

	/** 外接矩形が矩形と重なる多角形。無ければnull */
	public PolygonOutside[] getPolygonByRectangle(Rect2d rect2d){
		ArrayList<PolygonOutside> result = new ArrayList<PolygonOutside>();
		getPolygonByRectangle(rect2d, result);
		return result.isEmpty() ? null : result.toArray(new PolygonOutside[result.size()]);
	}
}
