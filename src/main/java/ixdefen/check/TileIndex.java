package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;

/**
 * 矩形範囲をタイルに分割して要素を登録し、範囲で高速に検索する索引。
 * 各チェッカー、TriPointTile、NetWork、経路のタイルが共通に使う。
 * 範囲外の要素は端のタイルに登録するので、どの座標も検索できる。
 */
public final class TileIndex{
	/** タイル１つあたりの既定の要素数 */
	public static final int OBJECT_PER_TILE = 16;

	/** 登録要素 */
	private static final class Entry{
		final Object object;
		final double minX;
		final double minY;
		final double maxX;
		final double maxY;
		int stamp;
		Entry(Object object, double minX, double minY, double maxX, double maxY){
			this.object = object;
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;
		}
	}

	private final double originX;
	private final double originY;
	private final double tileW;
	private final double tileH;
	private final int countX;
	private final int countY;
	private final ArrayList[] tile;
	private final Rect2d rect;
	private int size;
	private int stamp;

	/**
	 * @param rect2d 範囲。無効な場合は単一タイルになる
	 * @param count 登録予定数
	 * @param perTile タイルあたりの要素数。0以下は既定値
	 */
	public TileIndex(Rect2d rect2d, int count, int perTile){
		if(perTile <= 0) perTile = OBJECT_PER_TILE;
		double minX = 0.0;
		double minY = 0.0;
		double w = 1.0;
		double h = 1.0;
		boolean valid = rect2d != null && rect2d.minX <= rect2d.maxX && rect2d.minY <= rect2d.maxY;
		if(valid){
			minX = rect2d.minX;
			minY = rect2d.minY;
			w = rect2d.maxX - rect2d.minX;
			h = rect2d.maxY - rect2d.minY;
		}
		// タイル数は登録予定数/タイルあたりの数を縦横比で割り振る。上限は約100万。
		long tiles = Math.max(1L, Math.min(1L << 20, (long)Math.max(count, 1) / perTile));
		int nx;
		int ny;
		if(!valid || (w <= 0.0 && h <= 0.0)){
			nx = 1;
			ny = 1;
		}else if(w <= 0.0){
			nx = 1;
			ny = (int)tiles;
		}else if(h <= 0.0){
			nx = (int)tiles;
			ny = 1;
		}else{
			double ratio = w / h;
			nx = (int)Math.max(1, Math.min(tiles, Math.round(Math.sqrt(tiles * ratio))));
			ny = (int)Math.max(1, Math.min(tiles, Math.round((double)tiles / nx)));
		}
		originX = minX;
		originY = minY;
		countX = nx;
		countY = ny;
		tileW = (w > 0.0) ? w / nx : 1.0;
		tileH = (h > 0.0) ? h / ny : 1.0;
		tile = new ArrayList[nx * ny];
		rect = valid ? new Rect2d(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY) : new Rect2d();
	}

	private int indexX(double x){
		int i = (int)Math.floor((x - originX) / tileW);
		if(i < 0 || Double.isNaN(x)) return 0;
		return (i >= countX) ? countX - 1 : i;
	}
	private int indexY(double y){
		int i = (int)Math.floor((y - originY) / tileH);
		if(i < 0 || Double.isNaN(y)) return 0;
		return (i >= countY) ? countY - 1 : i;
	}

	/** 点として登録する */
	public void add(Object object, double x, double y){
		add(object, x, y, x, y);
	}

	/** 外接矩形で登録する */
	@SuppressWarnings("unchecked")
	public void add(Object object, double minX, double minY, double maxX, double maxY){
		Entry entry = new Entry(object, minX, minY, maxX, maxY);
		int x0 = indexX(minX);
		int x1 = indexX(maxX);
		int y0 = indexY(minY);
		int y1 = indexY(maxY);
		for(int iy = y0; iy <= y1; iy++){
			for(int ix = x0; ix <= x1; ix++){
				int k = iy * countX + ix;
				if(tile[k] == null) tile[k] = new ArrayList(4);
				tile[k].add(entry);
			}
		}
		size++;
	}

	/**
	 * 登録時と同じ外接矩形で要素を削除する。
	 * @return 削除した場合true
	 */
	public boolean remove(Object object, double minX, double minY, double maxX, double maxY){
		boolean removed = false;
		int x0 = indexX(minX);
		int x1 = indexX(maxX);
		int y0 = indexY(minY);
		int y1 = indexY(maxY);
		for(int iy = y0; iy <= y1; iy++){
			for(int ix = x0; ix <= x1; ix++){
				ArrayList list = tile[iy * countX + ix];
				if(list == null) continue;
				for(int ii = list.size() - 1; ii >= 0; ii--){
					if(((Entry)list.get(ii)).object == object){
						list.remove(ii);
						removed = true;
						break;
					}
				}
			}
		}
		if(removed) size--;
		return removed;
	}

	/**
	 * 外接矩形が検索矩形と交差(接触を含む)する要素を重複なく集める。
	 * @param list 結果を追加するリスト(クリアしない)
	 * @return 追加した数
	 */
	@SuppressWarnings("unchecked")
	public int collect(double minX, double minY, double maxX, double maxY, ArrayList list){
		int x0 = indexX(minX);
		int x1 = indexX(maxX);
		int y0 = indexY(minY);
		int y1 = indexY(maxY);
		int count = 0;
		++stamp;
		for(int iy = y0; iy <= y1; iy++){
			for(int ix = x0; ix <= x1; ix++){
				ArrayList t = tile[iy * countX + ix];
				if(t == null) continue;
				for(int ii = 0, n = t.size(); ii < n; ii++){
					Entry entry = (Entry)t.get(ii);
					if(entry.stamp == stamp) continue;
					entry.stamp = stamp;
					if(entry.maxX < minX || entry.minX > maxX || entry.maxY < minY || entry.minY > maxY) continue;
					list.add(entry.object);
					count++;
				}
			}
		}
		return count;
	}

	public int size(){ return size; }
	/** 作成時の範囲(コピー) */
	public Rect2d getRect2d(){ return new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY); }
}
