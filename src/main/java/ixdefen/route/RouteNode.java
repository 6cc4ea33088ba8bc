package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

/**
 * 経路中心線の節点(座標は Point3d)。標高が -999.0 以下は標高なし。
 */
public class RouteNode extends Point3d{
	private static final long serialVersionUID = 1L;
	/** 標高なし */
	public static final double NO_ELEVATION = -999.0;

	private RouteLink[] link = new RouteLink[2];
	private int linkCount = 0;

	RouteNode(double x, double y, double z){
		super(x, y, z);
	}

	public double getCoordX(){ return x; }
	public double getCoordY(){ return y; }
	public void setCoordZ(double z){ this.z = z; }

	/** 標高があるか */
	public boolean isValidElevation(){
		return z > NO_ELEVATION;
	}

	public int getLinkCount(){ return linkCount; }

	RouteLink getLink(int index){ return link[index]; }

	void addLink(RouteLink routeLink){
		if(linkCount == link.length){
			RouteLink[] tmp = new RouteLink[linkCount * 2];
			System.arraycopy(link, 0, tmp, 0, linkCount);
			link = tmp;
		}
		link[linkCount++] = routeLink;
	}

	/** リンクを外す */
	public void removeLink(RouteLink routeLink){
		for(int ii = 0; ii < linkCount; ii++){
			if(link[ii] != routeLink) continue;
			System.arraycopy(link, ii + 1, link, ii, linkCount - ii - 1);
			link[--linkCount] = null;
			return;
		}
	}

	/**
	 * リンク番号 index の先を、標高のある節点か、分岐点・端点(リンク数が２以外)までたどる。
	 * @param nodes 途中の節点(終点を含まない)を入れる(クリアする)
	 * @param distance 途中の節点までの２次元距離を入れる(クリアする)
	 * @return 終点と、終点までの距離(w)
	 */
	@SuppressWarnings("unchecked")
	private Point4d walk(int index, ArrayList nodes, ArrayList distance, RouteNode[] end){
		nodes.clear();
		if(distance != null) distance.clear();
		RouteNode prev = this;
		RouteLink current = link[index];
		double length = 0.0;
		int guard = 0;
		while(guard++ < 1000000){
			RouteNode next = current.getOppositeNode(prev);
			length += Math.hypot(next.x - prev.x, next.y - prev.y);
			if(next == this || next.isValidElevation() || next.linkCount != 2){
				end[0] = next;
				return new Point4d(next.x, next.y, next.z, length);
			}
			nodes.add(next);
			if(distance != null) distance.add(length);
			current = (next.link[0] == current) ? next.link[1] : next.link[0];
			prev = next;
		}
		end[0] = null;
		return null;
	}

	/**
	 * リンク番号 index の先で最初に標高のある節点を探す(分岐点は越えない)。
	 * @param result z に標高、w に距離
	 * @return 見つかればtrue
	 */
	public boolean searchValidNode(int index, Point4d result){
		RouteNode[] end = new RouteNode[1];
		Point4d p = walk(index, new ArrayList(), null, end);
		if(p == null || end[0] == this || !end[0].isValidElevation()) return false;
		result.set(p);
		return true;
	}

	/**
	 * リンク番号 index の先で標高のある節点を探す。標高の無い分岐点は nest 段まで越えて探し、
	 * 最も近いものを返す。
	 * @param visited 作業用(通った節点)
	 * @return z に標高、w に距離。無ければnull
	 */
	@SuppressWarnings("unchecked")
	public Point4d searchValidNode(int index, ArrayList visited, int nest){
		visited.add(this);
		RouteNode[] end = new RouteNode[1];
		Point4d p = walk(index, new ArrayList(), null, end);
		if(p == null || end[0] == this || visited.contains(end[0])) return null;
		if(end[0].isValidElevation()) return p;
		if(nest <= 1 || end[0].linkCount < 3) return null;
		visited.add(end[0]);
		Point4d best = null;
		for(int ii = 0; ii < end[0].linkCount; ii++){
			// 来た道をたどると通った節点に戻るので null になる
			Point4d q = end[0].searchValidNode(ii, visited, nest - 1);
			if(q == null) continue;
			q.w += p.w;
			if(best == null || q.w < best.w) best = q;
		}
		return best;
	}

	/**
	 * リンク番号 index の先の標高のある節点が、この節点と同じ標高なら、途中の中央の節点を返す。
	 * @return 中央の節点。無ければnull
	 */
	public RouteNode searchLevelMid(int index, ArrayList nodes, ArrayList distance){
		RouteNode[] end = new RouteNode[1];
		Point4d p = walk(index, nodes, distance, end);
		if(p == null || nodes.isEmpty() || end[0] == null || !end[0].isValidElevation()) return null;
		if(end[0].z != z) return null;
		double half = p.w / 2.0;
		int best = 0;
		for(int ii = 1; ii < nodes.size(); ii++){
			if(Math.abs((Double)distance.get(ii) - half) < Math.abs((Double)distance.get(best) - half)) best = ii;
		}
		return (RouteNode)nodes.get(best);
	}

	/**
	 * リンク番号 index の先の標高のある節点までの、標高の無い節点の標高を距離で比例配分する。
	 */
	public void interpolateBetween(int index, ArrayList nodes, ArrayList distance){
		RouteNode[] end = new RouteNode[1];
		Point4d p = walk(index, nodes, distance, end);
		if(p == null || nodes.isEmpty() || end[0] == this || !end[0].isValidElevation() || p.w == 0.0) return;
		for(int ii = 0; ii < nodes.size(); ii++){
			double d = (Double)distance.get(ii);
			((RouteNode)nodes.get(ii)).z = z + (end[0].z - z) * d / p.w;
		}
	}

	/**
	 * リンク番号 index の先が標高の無い端点までつづく場合、途中と端点にこの節点の標高を付ける。
	 */
	public void outerpolateTerm(int index, ArrayList nodes, ArrayList distance){
		RouteNode[] end = new RouteNode[1];
		Point4d p = walk(index, nodes, distance, end);
		if(p == null || end[0] == this || end[0].isValidElevation() || end[0].linkCount != 1) return;
		for(int ii = 0; ii < nodes.size(); ii++) ((RouteNode)nodes.get(ii)).z = z;
		end[0].z = z;
	}
}
