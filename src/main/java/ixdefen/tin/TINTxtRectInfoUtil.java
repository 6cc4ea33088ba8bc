package ixdefen.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * TINTxtRectInfo のユーティリティ。
 */
public class TINTxtRectInfoUtil{

	/** すべての範囲を合わせた範囲 */
	public static Rect3d getRect3d(TINTxtRectInfo[] info){
		Rect3d rect3d = new Rect3d();
		if(info == null) return rect3d;
		for(int ii = 0; ii < info.length; ii++) rect3d.expand(info[ii].getRect3d());
		return rect3d;
	}

	/** 範囲が矩形と重なる(接するものを含む)もの。無ければnull */
	public static TINTxtRectInfo[] selectTinTxtRectInfo(TINTxtRectInfo[] info, Rect2d rect2d){
		if(info == null) return null;
		ArrayList<TINTxtRectInfo> result = new ArrayList<TINTxtRectInfo>();
		for(int ii = 0; ii < info.length; ii++){
			Rect3d r = info[ii].getRect3d();
			if(r.maxX < rect2d.minX || r.minX > rect2d.maxX || r.maxY < rect2d.minY || r.minY > rect2d.maxY) continue;
			result.add(info[ii]);
		}
		return result.isEmpty() ? null : result.toArray(new TINTxtRectInfo[result.size()]);
	}

	/** ファイル */
	public static File[] getFile(TINTxtRectInfo[] info){
		File[] file = new File[info.length];
		for(int ii = 0; ii < info.length; ii++) file[ii] = info[ii].getFile();
		return file;
	}
}
