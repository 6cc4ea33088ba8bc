package ixdefen.check;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * CheckSegmentTile のユーティリティ。
 */
public class CheckSegmentTileUtil{

	/**
	 * ポリラインの線分の CheckSegmentTile を作る。線分の作成元はそのポリライン。
	 * @return nullや空ならnull
	 */
	public static CheckSegmentTile createCheckSegmentTile(Polyline3d[] polyline3d){
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("CheckSegmentTileUtil::createCheckSegmentTile null polyline3d");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for(int ii = 0; ii < polyline3d.length; ii++){
			if(polyline3d[ii] == null) continue;
			rect2d.expand(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			count += polyline3d[ii].size();
		}
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, count);
		for(int ii = 0; ii < polyline3d.length; ii++){
			if(polyline3d[ii] == null) continue;
			checkSegmentTile.addPolyline(polyline3d[ii], polyline3d[ii]);
		}
		return checkSegmentTile;
	}
}
