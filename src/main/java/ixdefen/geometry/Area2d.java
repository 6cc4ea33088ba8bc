package ixdefen.geometry;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

//=======================================================================
//
//
//     ２次元の領域（多角形の和・差・積）　java.awt.geom.Area で計算する
//
//
//=======================================================================

public class Area2d {

	private final Area area;

	/** 多角形（count 点、閉じていてもいなくてもよい）の領域 */
	public Area2d(int count, double[] x, double[] y) {
		area = new Area(createPath(count, x, y));
	}

	private Area2d(Area area) {
		this.area = area;
	}

	static Path2D.Double createPath(int count, double[] x, double[] y) {
		Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO, count + 1);
		if (count > 0) {
			path.moveTo(x[0], y[0]);
			for (int ii = 1; ii < count; ii++) path.lineTo(x[ii], y[ii]);
			path.closePath();
		}
		return path;
	}

	/** 和 */
	public void add(int count, double[] x, double[] y) {
		area.add(new Area(createPath(count, x, y)));
	}

	/** 差 */
	public void subtract(int count, double[] x, double[] y) {
		area.subtract(new Area(createPath(count, x, y)));
	}

	/** 積 */
	public void intersect(int count, double[] x, double[] y) {
		area.intersect(new Area(createPath(count, x, y)));
	}

	void add(Area2d other) {
		area.add(other.area);
	}

	void subtract(Area2d other) {
		area.subtract(other.area);
	}

	void intersect(Area2d other) {
		area.intersect(other.area);
	}

	boolean isEmpty() {
		return area.isEmpty();
	}

	/** 複製 */
	Area2d copy() {
		return new Area2d((Area) area.clone());
	}

	/**
	 * 領域の輪郭の閉じたポリライン（Ｚ＝0）。外周は左回り（有向面積が正）、穴は右回り（負）。
	 * 領域が空なら null。
	 */
	public Polyline3d[] getLoops() {
		if (area.isEmpty()) return null;
		ArrayList<Polyline3d> loops = new ArrayList<Polyline3d>();
		PathIterator iterator = area.getPathIterator(null);
		double[] coords = new double[6];
		Polyline3d current = null;
		while (!iterator.isDone()) {
			int type = iterator.currentSegment(coords);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				current = new Polyline3d(8);
				current.add(coords[0], coords[1], 0.0);
				break;
			case PathIterator.SEG_LINETO:
				if (current != null) current.add(coords[0], coords[1], 0.0);
				break;
			case PathIterator.SEG_CLOSE:
				if (current != null && current.size() >= 3) {
					if (current.xpoints[0] != current.xpoints[current.npoints - 1]
							|| current.ypoints[0] != current.ypoints[current.npoints - 1]) {
						current.add(current.xpoints[0], current.ypoints[0], 0.0);
					}
					current.removeSamePoint(true);
					// java.awt.geom.Area は外周を右回りで返すので、左回りが正の向きに直す
					current.reverse();
					if (current.size() >= 4) loops.add(current);
				}
				current = null;
				break;
			default:
				// 多角形だけを扱うので曲線はない
				break;
			}
			iterator.next();
		}
		if (loops.isEmpty()) return null;
		return loops.toArray(new Polyline3d[loops.size()]);
	}
}
