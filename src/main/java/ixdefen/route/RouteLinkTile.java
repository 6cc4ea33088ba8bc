package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.TileIndex;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPoly;
import ixdefen.util.Chk;

/**
 * 経路中心線のリンクのタイル。交差するリンクや最も近いリンクを探す。
 */
public class RouteLinkTile{
	private final TileIndex tileIndex;
	private final ArrayList<RouteLink> linkList;
	private final Rect2d rect2d;

	/**
	 * @param rect2d 範囲
	 * @param count 予定するリンクの数
	 * @param perTile タイルあたりのリンクの数
	 */
	public RouteLinkTile(Rect2d rect2d, int count, int perTile){
		tileIndex = new TileIndex(rect2d, count, perTile);
		linkList = new ArrayList<RouteLink>(Math.max(count, 16));
		this.rect2d = tileIndex.getRect2d();
	}

	/** リンクを追加し、両端の節点に登録する */
	public RouteLink addLink(RouteNode init, RouteNode term, TriPoly triPoly, Object source){
		RouteLink routeLink = new RouteLink(this, init, term, triPoly, source);
		init.addLink(routeLink);
		term.addLink(routeLink);
		linkList.add(routeLink);
		tileIndex.add(routeLink, Math.min(init.x, term.x), Math.min(init.y, term.y),
			Math.max(init.x, term.x), Math.max(init.y, term.y));
		return routeLink;
	}

	/** リンクをタイルから除く(節点からは除かない) */
	public void removeLink(RouteLink routeLink){
		RouteNode init = routeLink.getInitNode();
		RouteNode term = routeLink.getTermNode();
		tileIndex.remove(routeLink, Math.min(init.x, term.x), Math.min(init.y, term.y),
			Math.max(init.x, term.x), Math.max(init.y, term.y));
		linkList.remove(routeLink);
	}

	/**
	 * 線分と交差するリンクと交点を求める。交点の標高は線分上で補間する。
	 * @param links 交差するリンク(クリアしてから入れる)
	 * @param points 交点 Point3d(links と同じ順、クリアしてから入れる)
	 * @return 交差するリンクの数
	 */
	@SuppressWarnings("unchecked")
	public int getIntersectedLink(double x1, double y1, double z1, double x2, double y2, double z2,
			ArrayList links, ArrayList points){
		links.clear();
		points.clear();
		ArrayList candidate = new ArrayList();
		tileIndex.collect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), candidate);
		double dx = x2 - x1;
		double dy = y2 - y1;
		for(int ii = 0; ii < candidate.size(); ii++){
			RouteLink routeLink = (RouteLink)candidate.get(ii);
			RouteNode a = routeLink.getInitNode();
			RouteNode b = routeLink.getTermNode();
			double ex = b.x - a.x;
			double ey = b.y - a.y;
			double den = dx * ey - dy * ex;
			if(den == 0.0) continue;
			double s = ((a.x - x1) * ey - (a.y - y1) * ex) / den;
			double u = ((a.x - x1) * dy - (a.y - y1) * dx) / den;
			if(s < 0.0 || s > 1.0 || u < 0.0 || u > 1.0) continue;
			links.add(routeLink);
			points.add(new Point3d(x1 + s * dx, y1 + s * dy, z1 + s * (z2 - z1)));
		}
		return links.size();
	}

	/**
	 * 点から最も近いリンク上の点(垂線の足、リンクの外なら端点)を求める。標高はリンク上で補間する。
	 * @param triPointTile 点と足を結ぶ線分の中点がこのTIN上にあるものだけを使う(nullなら使わない)
	 * @param foot 足
	 * @return 足のあるリンク。無ければnull
	 */
	public RouteLink getFoot(double x, double y, TriPointTile triPointTile, Point3d foot){
		if(linkList.isEmpty()) return null;
		double size = Math.max(rect2d.maxX - rect2d.minX, rect2d.maxY - rect2d.minY);
		double radius = Math.max(size / 32.0, 1.0e-3);
		double limit = 2.0 * (size + Math.abs(x - rect2d.minX) + Math.abs(y - rect2d.minY)) + 1.0;
		ArrayList candidate = new ArrayList();
		while(true){
			candidate.clear();
			tileIndex.collect(x - radius, y - radius, x + radius, y + radius, candidate);
			RouteLink best = null;
			double bestDistance = radius;
			double bx = 0.0, by = 0.0, bz = 0.0;
			for(int ii = 0; ii < candidate.size(); ii++){
				RouteLink routeLink = (RouteLink)candidate.get(ii);
				RouteNode a = routeLink.getInitNode();
				RouteNode b = routeLink.getTermNode();
				double ex = b.x - a.x;
				double ey = b.y - a.y;
				double len2 = ex * ex + ey * ey;
				double t = (len2 == 0.0) ? 0.0 : ((x - a.x) * ex + (y - a.y) * ey) / len2;
				t = Math.max(0.0, Math.min(1.0, t));
				double fx = a.x + t * ex;
				double fy = a.y + t * ey;
				double d = Math.hypot(x - fx, y - fy);
				if(d > bestDistance) continue;
				if(triPointTile != null && !triPointTile.isInTriangle((x + fx) / 2.0, (y + fy) / 2.0)) continue;
				best = routeLink;
				bestDistance = d;
				bx = fx;
				by = fy;
				bz = a.z + t * (b.z - a.z);
			}
			if(best != null){
				foot.x = bx;
				foot.y = by;
				foot.z = bz;
				return best;
			}
			if(radius > limit) return null;
			radius *= 2.0;
		}
	}

	/** 全リンクを未出力にする */
	public void resetShowed(){
		for(int ii = 0; ii < linkList.size(); ii++) linkList.get(ii).setShowed(false);
	}

	/** debug用 */
	public void dumpReport(){
		Chk.wrt("RouteLinkTile::dumpReport link count = " + linkList.size());
		for(int ii = 0; ii < linkList.size(); ii++){
			RouteLink routeLink = linkList.get(ii);
			Chk.wrt("RouteLinkTile::dumpReport " + ii
				+ " (" + routeLink.getInitNode().x + "," + routeLink.getInitNode().y + "," + routeLink.getInitNode().z + ")-("
				+ routeLink.getTermNode().x + "," + routeLink.getTermNode().y + "," + routeLink.getTermNode().z + ")");
		}
	}
}
