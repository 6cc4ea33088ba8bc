package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;

/**
 * 矩形(作成元付きの Rect2s)をタイルに登録し、点や矩形にかかる矩形を速く探す。
 */
public class RectChecker{
	private final TileIndex tileIndex;
	private final ArrayList<Rect2s> rectList;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する矩形の数
	 */
	public RectChecker(Rect2d rect2d, int count){
		tileIndex = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
		rectList = new ArrayList<Rect2s>(Math.max(count, 16));
	}

	/** 矩形を登録する */
	public void addRect(double minX, double minY, double maxX, double maxY, Object source){
		Rect2s rect2s = new Rect2s(minX, minY, maxX, maxY, source);
		rectList.add(rect2s);
		tileIndex.add(rect2s, minX, minY, maxX, maxY);
	}

	/**
	 * 点を含む(辺上を含む)矩形を集める。
	 * @param result Rect2s を加える
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int getRectByPoint(double x, double y, ArrayList result){
		return tileIndex.collect(x, y, x, y, result);
	}

	/**
	 * 矩形と重なる(接するものを含む)矩形を集める。
	 * @param result Rect2s を加える
	 * @return 加えた数
	 */
	public int getRectByRectangle(Rect2d rect2d, ArrayList result){
		return tileIndex.collect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, result);
	}

	/** 矩形と重なる(接するものを含む)矩形。無ければnull */
	public Rect2s[] getRect2sByRectangle(Rect2d rect2d){
		ArrayList<Rect2s> result = new ArrayList<Rect2s>();
		getRectByRectangle(rect2d, result);
		return result.isEmpty() ? null : result.toArray(new Rect2s[result.size()]);
	}

	/** 矩形(最小X,最小Y,最大X,最大Y)と重なる(接するものを含む)矩形。無ければnull */
	public Rect2s[] getRect2sByRectangle(double minX, double minY, double maxX, double maxY){
		return getRect2sByRectangle(new Rect2d(minX, minY, maxX, maxY));
	}

	/** 登録した矩形の作成元(登録順) */
	public Object[] referAllSource(){
		Object[] source = new Object[rectList.size()];
		for(int ii = 0; ii < source.length; ii++) source[ii] = rectList.get(ii).getSource();
		return source;
	}
}
