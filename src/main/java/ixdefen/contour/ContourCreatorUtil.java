package ixdefen.contour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;

/**
 * TIN から等高線を作る。
 */
public class ContourCreatorUtil{

	/** 三角形の辺と等高線の交点から次の交点への線分 */
	private static final class Segment{
		final String initKey;
		final String termKey;
		final Point3d init;
		final Point3d term;
		Segment(String initKey, Point3d init, String termKey, Point3d term){
			this.initKey = initKey;
			this.init = init;
			this.termKey = termKey;
			this.term = term;
		}
	}

	/**
	 * 指定の標高の等高線を作る。標高がちょうど等しい頂点は低い側とする。
	 * 等高線は進行方向の右が高くなる向きにし、閉じたものは始点を末尾に繰り返す。
	 * @param triPoint TIN の三角形
	 * @param elevation 等高線の標高
	 * @return 等高線。無ければnull
	 */
	public static Polyline3d[] createContour0(TriPoint[] triPoint, double elevation){
		if(triPoint == null) return null;
		HashMap<String, ArrayList<Segment>> byInit = new HashMap<String, ArrayList<Segment>>();
		HashSet<String> termKeys = new HashSet<String>();
		ArrayList<Segment> segments = new ArrayList<Segment>();
		for(int ii = 0; ii < triPoint.length; ii++){
			Point3d[] p = {triPoint[ii].apex0, triPoint[ii].apex1, triPoint[ii].apex2};
			String[] key = new String[2];
			Point3d[] cross = new Point3d[2];
			int count = 0;
			Point3d high = null;
			for(int kk = 0; kk < 3; kk++){
				Point3d a = p[kk];
				Point3d b = p[(kk + 1) % 3];
				boolean aboveA = a.z > elevation;
				boolean aboveB = b.z > elevation;
				if(aboveA) high = a;
				if(aboveA == aboveB) continue;
				if(count < 2){
					key[count] = edgeKey(a, b, elevation);
					cross[count] = crossPoint(a, b, elevation);
				}
				count++;
			}
			if(count != 2) continue;
			// 高い頂点が右になる向き
			double c = (cross[1].x - cross[0].x) * (high.y - cross[0].y) - (cross[1].y - cross[0].y) * (high.x - cross[0].x);
			if(cross[0].x == cross[1].x && cross[0].y == cross[1].y) continue;
			Segment s = (c < 0.0) ? new Segment(key[0], cross[0], key[1], cross[1]) : new Segment(key[1], cross[1], key[0], cross[0]);
			segments.add(s);
			ArrayList<Segment> list = byInit.get(s.initKey);
			if(list == null){
				list = new ArrayList<Segment>();
				byInit.put(s.initKey, list);
			}
			list.add(s);
			termKeys.add(s.termKey);
		}
		if(segments.isEmpty()) return null;
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		HashSet<Segment> used = new HashSet<Segment>();
		// 開いた等高線(始点に入る線分が無い)から、次に閉じた等高線
		for(int pass = 0; pass < 2; pass++){
			for(int ii = 0; ii < segments.size(); ii++){
				Segment s = segments.get(ii);
				if(used.contains(s)) continue;
				if(pass == 0 && termKeys.contains(s.initKey)) continue;
				Polyline3d polyline3d = new Polyline3d(16);
				polyline3d.add(s.init.x, s.init.y, elevation);
				String startKey = s.initKey;
				while(s != null && !used.contains(s)){
					used.add(s);
					polyline3d.add(s.term.x, s.term.y, elevation);
					if(s.termKey.equals(startKey)) break;
					s = nextSegment(byInit, s.termKey, used);
				}
				if(polyline3d.size() >= 2) result.add(polyline3d);
			}
		}
		return result.toArray(new Polyline3d[result.size()]);
	}

	/** 指定のキーから始まる未使用の線分。無ければnull */
	private static Segment nextSegment(HashMap<String, ArrayList<Segment>> byInit, String key, HashSet<Segment> used){
		ArrayList<Segment> list = byInit.get(key);
		if(list == null) return null;
		for(Segment s : list){
			if(!used.contains(s)) return s;
		}
		return null;
	}

	/** 辺の向きによらない辺のキー。標高が等高線と等しい頂点を通る場合は、隣の三角形とつなぐためその頂点のキー */
	private static String edgeKey(Point3d a, Point3d b, double elevation){
		if(a.z == elevation) return a.x + "," + a.y + "," + a.z;
		if(b.z == elevation) return b.x + "," + b.y + "," + b.z;
		String ka = a.x + "," + a.y + "," + a.z;
		String kb = b.x + "," + b.y + "," + b.z;
		return (ka.compareTo(kb) < 0) ? ka + "/" + kb : kb + "/" + ka;
	}

	/** 辺と等高線の交点。辺の向きによらず同じ値になるよう端点を決まった順で使う */
	private static Point3d crossPoint(Point3d a, Point3d b, double elevation){
		Point3d p = (a.z <= b.z) ? a : b;
		Point3d q = (a.z <= b.z) ? b : a;
		double t = (elevation - p.z) / (q.z - p.z);
		return new Point3d(p.x + t * (q.x - p.x), p.y + t * (q.y - p.y), elevation);
	}
}
