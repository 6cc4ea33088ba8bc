package ixdefen.net;

import java.awt.Component;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.check.TileIndex;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * 節点(NetNode)と線分(NetLink)のネットワーク。
 * 同じXY(addLink3D系と三角形はXYZ)の点は１つのノードにまとめ、同じ２ノード間のリンクは１本にする。
 * 経路(NetPath)、面(NetPolygon)、三角形群の輪郭線を作る。
 */
public class NetWork{
	/** ノード検索の範囲(地図の許容誤差より大きいこと) */
	private static final double NODE_MARGIN = 0.01;

	private final ArrayList<NetNode> nodeList;
	private final ArrayList<NetLink> linkList;
	private final TileIndex nodeTile;
	private final TileIndex linkTile;
	private NetPolygon[] netPolygon = null;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する点(リンク)の数
	 */
	public NetWork(Rect2d rect2d, int count){
		this(rect2d, count, TileIndex.OBJECT_PER_TILE);
	}

	/**
	 * @param rect2d 範囲
	 * @param count 予定する点(リンク)の数
	 * @param perTile タイルあたりの点の数
	 */
	public NetWork(Rect2d rect2d, int count, int perTile){
		nodeList = new ArrayList<NetNode>(Math.max(count, 16));
		linkList = new ArrayList<NetLink>(Math.max(count, 16));
		nodeTile = new TileIndex(rect2d, count, perTile);
		linkTile = new TileIndex(rect2d, count, perTile);
	}

	/*------------------------------ ノード ------------------------------*/

	/**
	 * 指定XY(3Dでは標高も)のノードを返す。無ければnull。
	 */
	private NetNode findNode(double x, double y, double z, boolean is3D){
		ArrayList list = new ArrayList(4);
		nodeTile.collect(x - NODE_MARGIN, y - NODE_MARGIN, x + NODE_MARGIN, y + NODE_MARGIN, list);
		for(int ii = 0; ii < list.size(); ii++){
			NetNode node = (NetNode)list.get(ii);
			if(!node.isSame(x, y)) continue;
			if(is3D && !Geom2d.isSame(node.z, z)) continue;
			return node;
		}
		return null;
	}

	private NetNode getNode(double x, double y, double z, Object source, boolean is3D){
		NetNode node = findNode(x, y, z, is3D);
		if(node != null) return node;
		node = new NetNode(x, y, z, source);
		nodeList.add(node);
		nodeTile.add(node, x, y);
		return node;
	}

	/** 指定XYのノード。無ければnull */
	public NetNode searchNode(double x, double y){
		return findNode(x, y, 0.0, false);
	}

	/** ３本以上のリンクがつながるノード。無ければnull */
	public NetNode[] getBranchNode(){
		ArrayList<NetNode> list = new ArrayList<NetNode>();
		for(int ii = 0; ii < nodeList.size(); ii++){
			if(nodeList.get(ii).getLinkCount() >= 3) list.add(nodeList.get(ii));
		}
		if(list.isEmpty()) return null;
		return list.toArray(new NetNode[list.size()]);
	}

	/*------------------------------ リンク ------------------------------*/

	private NetLink link(NetNode node0, NetNode node1, Object source){
		// 長さ0のリンクは作らない
		if(node0 == node1) return null;
		NetLink netLink = node0.getLinkTo(node1);
		if(netLink != null) return netLink;
		netLink = new NetLink(node0, node1, null, source);
		linkList.add(netLink);
		linkTile.add(netLink, Math.min(node0.x, node1.x), Math.min(node0.y, node1.y),
			Math.max(node0.x, node1.x), Math.max(node0.y, node1.y));
		netPolygon = null;
		return netLink;
	}

	/**
	 * 線分を追加する。端点はXYで同じノードにまとめる。
	 * @return 追加(あるいは既存)のリンク。長さ0ならnull
	 */
	public NetLink addLink(double x1, double y1, double z1, double x2, double y2, double z2, Object source){
		return link(getNode(x1, y1, z1, source, false), getNode(x2, y2, z2, source, false), source);
	}

	/** ポリラインの線分を追加する */
	public void addLink(int n, double[] x, double[] y, double[] z, Object source){
		for(int ii = 1; ii < n; ii++){
			addLink(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], source);
		}
	}

	/** ポリラインの線分を、すべての標高をzとして追加する */
	public void addLink(int n, double[] x, double[] y, double z, Object source){
		for(int ii = 1; ii < n; ii++){
			addLink(x[ii - 1], y[ii - 1], z, x[ii], y[ii], z, source);
		}
	}

	/** 点をノードとして追加する(XYZで区別) */
	public NetNode addLink3D(double x, double y, double z, Object source){
		return getNode(x, y, z, source, true);
	}

	/** 線分を追加する(端点はXYZで区別) */
	public NetLink addLink3D(double x1, double y1, double z1, double x2, double y2, double z2, Object source){
		return link(getNode(x1, y1, z1, source, true), getNode(x2, y2, z2, source, true), source);
	}

	/** ポリラインの線分を追加する(端点はXYZで区別)。１点なら点として追加する */
	public void addLink3D(int n, double[] x, double[] y, double[] z, Object source){
		if(n == 1){
			addLink3D(x[0], y[0], z[0], source);
			return;
		}
		for(int ii = 1; ii < n; ii++){
			addLink3D(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], source);
		}
	}

	/**
	 * ポリゴンの周を追加する。
	 * @param isClose 終点と始点が異なる場合に閉じる線分を加えるか
	 */
	public void addPolygon(int n, double[] x, double[] y, double[] z, Object source, boolean isClose){
		addLink(n, x, y, z, source);
		if(isClose && n > 2) addLink(x[n - 1], y[n - 1], z[n - 1], x[0], y[0], z[0], source);
	}

	/**
	 * 三角形の辺を追加し、三角形のある側(頂点順で左側)を処理済みにする。頂点はXYZで区別する。
	 * 両側とも処理済みのリンクは２つの三角形が共有する辺。
	 */
	public void addTriangle(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2){
		addTriangle(x0, y0, z0, x1, y1, z1, x2, y2, z2, true);
	}

	/** addTriangle()と同じだが、頂点はXYで区別する(XYに１つの標高) */
	public void addTriangleUniqueZ(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2){
		addTriangle(x0, y0, z0, x1, y1, z1, x2, y2, z2, false);
	}

	private void addTriangle(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, boolean is3D){
		NetNode n0 = getNode(x0, y0, z0, null, is3D);
		NetNode n1 = getNode(x1, y1, z1, null, is3D);
		NetNode n2 = getNode(x2, y2, z2, null, is3D);
		setDoneSide(n0, n1);
		setDoneSide(n1, n2);
		setDoneSide(n2, n0);
	}

	private void setDoneSide(NetNode init, NetNode term){
		NetLink netLink = link(init, term, null);
		if(netLink == null) return;
		if(netLink.getInitNode() == init) netLink.setDoneL(true);
		else netLink.setDoneR(true);
	}

	/** 三角形の１辺(輪郭などの線分)を追加する(端点はXYZで区別) */
	public void addTriangleEdge(double x1, double y1, double z1, double x2, double y2, double z2){
		addLink3D(x1, y1, z1, x2, y2, z2, null);
	}

	/** 全リンク。無ければnull */
	public NetLink[] getLinkArray2(){
		if(linkList.isEmpty()) return null;
		return linkList.toArray(new NetLink[linkList.size()]);
	}

	/**
	 * 円内で最も近い線分を求める。
	 * @param radius 検索半径
	 * @param x [0][1]に線分の端点X、[2]に垂線の足のX
	 * @param y [0][1]に線分の端点Y、[2]に垂線の足のY
	 * @param depth [0][1]に線分の端点Z、[2]に点から線分までの距離
	 * @return 見つかれば格納した端点の数2、無ければ0
	 */
	public int getNearestSegment(double px, double py, double radius, double[] x, double[] y, double[] depth){
		ArrayList list = new ArrayList();
		linkTile.collect(px - radius, py - radius, px + radius, py + radius, list);
		NetLink nearest = null;
		double nearestDistance = radius;
		double footX = 0.0;
		double footY = 0.0;
		for(int ii = 0; ii < list.size(); ii++){
			NetLink netLink = (NetLink)list.get(ii);
			NetNode n0 = netLink.getInitNode();
			NetNode n1 = netLink.getTermNode();
			double dx = n1.x - n0.x;
			double dy = n1.y - n0.y;
			double len2 = dx * dx + dy * dy;
			double t = (len2 == 0.0) ? 0.0 : ((px - n0.x) * dx + (py - n0.y) * dy) / len2;
			if(t < 0.0) t = 0.0;
			else if(t > 1.0) t = 1.0;
			double fx = n0.x + t * dx;
			double fy = n0.y + t * dy;
			double distance = Math.sqrt((px - fx) * (px - fx) + (py - fy) * (py - fy));
			if(distance <= nearestDistance){
				nearest = netLink;
				nearestDistance = distance;
				footX = fx;
				footY = fy;
			}
		}
		if(nearest == null) return 0;
		x[0] = nearest.getInitNode().x;
		y[0] = nearest.getInitNode().y;
		depth[0] = nearest.getInitNode().z;
		x[1] = nearest.getTermNode().x;
		y[1] = nearest.getTermNode().y;
		depth[1] = nearest.getTermNode().z;
		x[2] = footX;
		y[2] = footY;
		depth[2] = nearestDistance;
		return 2;
	}

	/*------------------------------ 経路 ------------------------------*/

	/**
	 * 端点・分岐点(リンク数が２以外のノード)の間をつなぐ経路と、分岐の無い閉じた輪を作る。
	 * @return 経路。無ければ長さ0
	 */
	public NetPath[] getNetPath(){
		for(int ii = 0; ii < linkList.size(); ii++) linkList.get(ii).setDoneProcess(false);
		ArrayList<NetPath> list = new ArrayList<NetPath>();
		// 端点・分岐点から出発する経路
		for(int ii = 0; ii < nodeList.size(); ii++){
			NetNode start = nodeList.get(ii);
			if(start.getLinkCount() == 2) continue;
			NetLink[] links = start.getLinkArray();
			for(int jj = 0; jj < start.getLinkCount(); jj++){
				if(links[jj].isDoneProcess()) continue;
				list.add(tracePath(start, links[jj]));
			}
		}
		// 残りはリンク数２のノードだけの輪
		for(int ii = 0; ii < linkList.size(); ii++){
			NetLink netLink = linkList.get(ii);
			if(netLink.isDoneProcess()) continue;
			list.add(tracePath(netLink.getInitNode(), netLink));
		}
		return list.toArray(new NetPath[list.size()]);
	}

	private NetPath tracePath(NetNode start, NetLink first){
		ArrayList<NetNode> nodes = new ArrayList<NetNode>();
		ArrayList<NetLink> links = new ArrayList<NetLink>();
		nodes.add(start);
		NetNode node = start;
		NetLink netLink = first;
		while(netLink != null){
			netLink.setDoneProcess(true);
			links.add(netLink);
			node = netLink.getOppositeNode(node);
			nodes.add(node);
			if(node == start || node.getLinkCount() != 2) break;
			NetLink[] next = node.getLinkArray();
			netLink = (next[0] == netLink) ? next[1] : next[0];
			if(netLink.isDoneProcess()) break;
		}
		return new NetPath(nodes.toArray(new NetNode[nodes.size()]), links.toArray(new NetLink[links.size()]));
	}

	/*------------------------------ 面 ------------------------------*/

	/** ベクトルの角度の差(from から to へ時計回り)。(0, 2π] */
	private static double angleClockwise(double fromX, double fromY, double toX, double toY){
		double a = Math.atan2(fromY, fromX) - Math.atan2(toY, toX);
		while(a <= 0.0) a += 2.0 * Math.PI;
		while(a > 2.0 * Math.PI) a -= 2.0 * Math.PI;
		return a;
	}

	/**
	 * リンクで囲まれた面(NetPolygon)を作る。片側だけが行き止まりになる枝は面に含めない。
	 * @param isIncludeZeroArea 面積0の面を含めるか
	 * @param parent 親ウィンドウ(未使用でも可)
	 * @param message ログ用の文字列
	 */
	public void createPolygon(boolean isIncludeZeroArea, Component parent, String message){
		int n = linkList.size();
		// 行き止まりの枝を除く: リンク数1のノードから順に取り除く
		boolean[] usable = new boolean[n];
		int[] degree = new int[nodeList.size()];
		IdentityHashMap<NetNode, Integer> nodeIndex = new IdentityHashMap<NetNode, Integer>();
		for(int ii = 0; ii < nodeList.size(); ii++) nodeIndex.put(nodeList.get(ii), ii);
		IdentityHashMap<NetLink, Integer> linkIndex = new IdentityHashMap<NetLink, Integer>();
		for(int ii = 0; ii < n; ii++){
			usable[ii] = true;
			linkIndex.put(linkList.get(ii), ii);
		}
		for(int ii = 0; ii < nodeList.size(); ii++) degree[ii] = nodeList.get(ii).getLinkCount();
		ArrayList<NetNode> stack = new ArrayList<NetNode>();
		for(int ii = 0; ii < nodeList.size(); ii++){
			if(degree[ii] == 1) stack.add(nodeList.get(ii));
		}
		while(!stack.isEmpty()){
			NetNode node = stack.remove(stack.size() - 1);
			NetLink[] links = node.getLinkArray();
			for(int ii = 0; ii < node.getLinkCount(); ii++){
				int k = linkIndex.get(links[ii]);
				if(!usable[k]) continue;
				usable[k] = false;
				int a = nodeIndex.get(links[ii].getInitNode());
				int b = nodeIndex.get(links[ii].getTermNode());
				if(--degree[a] == 1) stack.add(nodeList.get(a));
				if(--degree[b] == 1) stack.add(nodeList.get(b));
			}
		}
		boolean[] triL = new boolean[n];
		boolean[] triR = new boolean[n];
		for(int ii = 0; ii < n; ii++){
			NetLink netLink = linkList.get(ii);
			triL[ii] = netLink.isDoneL();
			triR[ii] = netLink.isDoneR();
			netLink.clearPolygon();
			netLink.setDoneL(false);
			netLink.setDoneR(false);
		}
		ArrayList<NetPolygon> result = new ArrayList<NetPolygon>();
		for(int ii = 0; ii < n; ii++){
			if(!usable[ii]) continue;
			NetLink start = linkList.get(ii);
			for(int side = 0; side < 2; side++){
				boolean left = (side == 0);
				if(left ? start.isDoneL() : start.isDoneR()) continue;
				NetNode from = left ? start.getInitNode() : start.getTermNode();
				ArrayList<NetNode> nodes = new ArrayList<NetNode>();
				ArrayList<NetLink> links = new ArrayList<NetLink>();
				ArrayList<Boolean> sides = new ArrayList<Boolean>();
				NetLink netLink = start;
				NetNode node = from;
				int guard = 2 * n + 2;
				while(guard-- > 0){
					boolean forward = (netLink.getInitNode() == node);
					if(forward ? netLink.isDoneL() : netLink.isDoneR()) break;
					if(forward) netLink.setDoneL(true);
					else netLink.setDoneR(true);
					nodes.add(node);
					links.add(netLink);
					sides.add(forward);
					NetNode next = netLink.getOppositeNode(node);
					NetLink nl = nextLinkUsable(node, next, netLink, usable, linkIndex);
					node = next;
					netLink = nl;
					if(netLink == null) break;
				}
				if(nodes.size() < 3) continue;
				double area = 0.0;
				for(int jj = 0; jj < nodes.size(); jj++){
					NetNode a = nodes.get(jj);
					NetNode b = nodes.get((jj + 1) % nodes.size());
					area += a.x * b.y - b.x * a.y;
				}
				// 左回り(面積正)が内部の面、右回りは外側
				if(area < 0.0) continue;
				if(area == 0.0 && !isIncludeZeroArea) continue;
				NetPolygon polygon = new NetPolygon(nodes.toArray(new NetNode[nodes.size()]));
				for(int jj = 0; jj < links.size(); jj++){
					if(sides.get(jj)) links.get(jj).setPolygonL(polygon);
					else links.get(jj).setPolygonR(polygon);
				}
				result.add(polygon);
			}
		}
		for(int ii = 0; ii < n; ii++){
			linkList.get(ii).setDoneL(triL[ii]);
			linkList.get(ii).setDoneR(triR[ii]);
		}
		netPolygon = result.isEmpty() ? null : result.toArray(new NetPolygon[result.size()]);
		Chk.wrt("NetWork::createPolygon " + message + " polygon count = " + result.size()
			+ ((parent == null) ? "" : " parent=" + parent.getName()));
	}

	private static NetLink nextLinkUsable(NetNode prev, NetNode node, NetLink from, boolean[] usable,
			IdentityHashMap<NetLink, Integer> linkIndex){
		double bx = prev.x - node.x;
		double by = prev.y - node.y;
		NetLink best = null;
		double bestAngle = Double.MAX_VALUE;
		NetLink[] links = node.getLinkArray();
		for(int ii = 0; ii < node.getLinkCount(); ii++){
			NetLink netLink = links[ii];
			if(!usable[linkIndex.get(netLink)]) continue;
			NetNode next = netLink.getOppositeNode(node);
			// 戻る向きから時計回りに最初のリンクで、面を左に見て進む
			double a = angleClockwise(bx, by, next.x - node.x, next.y - node.y);
			if(netLink == from) a = 3.0 * Math.PI;
			if(a < bestAngle){
				bestAngle = a;
				best = netLink;
			}
		}
		return best;
	}

	/** createPolygon()で作った面。無ければnull */
	public NetPolygon[] getNetPolygon(){
		return netPolygon;
	}

	/*------------------------------ 輪郭 ------------------------------*/

	/**
	 * addTriangle系で追加した三角形群の輪郭線(片側だけ三角形のあるリンクをつないだ閉じた線)を作る。
	 * 外周は右回り(面積負)、穴は左回り(面積正)になる。
	 * @return Polyline3dのリスト。無ければnull
	 */
	public ArrayList createOutline(){
		int n = linkList.size();
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		boolean[] used = new boolean[n];
		IdentityHashMap<NetLink, Integer> linkIndex = new IdentityHashMap<NetLink, Integer>();
		for(int ii = 0; ii < n; ii++) linkIndex.put(linkList.get(ii), ii);
		for(int ii = 0; ii < n; ii++){
			NetLink start = linkList.get(ii);
			if(used[ii] || !isOutline(start)) continue;
			// 三角形を右に見る向きにたどる
			NetNode node = start.isDoneL() ? start.getTermNode() : start.getInitNode();
			NetNode first = node;
			Polyline3d polyline3d = new Polyline3d(16);
			polyline3d.add(node.x, node.y, node.z);
			NetLink netLink = start;
			int guard = n + 1;
			while(netLink != null && guard-- > 0){
				used[linkIndex.get(netLink)] = true;
				NetNode next = netLink.getOppositeNode(node);
				polyline3d.add(next.x, next.y, next.z);
				if(next == first) break;
				netLink = nextOutline(node, next, used, linkIndex);
				node = next;
			}
			if(polyline3d.size() >= 3) result.add(polyline3d);
		}
		if(result.isEmpty()){
			ErrorLog.println("NetWork::createOutline no outline");
			return null;
		}
		return result;
	}

	/** createOutline()の配列版。無ければnull */
	public Polyline3d[] createOutlinePolyline3d(){
		ArrayList list = createOutline();
		if(list == null) return null;
		return (Polyline3d[])list.toArray(new Polyline3d[list.size()]);
	}

	/** 片側だけ三角形のあるリンクか */
	private static boolean isOutline(NetLink netLink){
		return netLink.isDoneL() != netLink.isDoneR();
	}

	/** 三角形を右に見て進む次の輪郭リンク。戻る向きから反時計回りに最初のもの */
	private NetLink nextOutline(NetNode prev, NetNode node, boolean[] used,
			IdentityHashMap<NetLink, Integer> linkIndex){
		double bx = prev.x - node.x;
		double by = prev.y - node.y;
		NetLink best = null;
		double bestAngle = Double.MAX_VALUE;
		NetLink[] links = node.getLinkArray();
		for(int ii = 0; ii < node.getLinkCount(); ii++){
			NetLink netLink = links[ii];
			if(used[linkIndex.get(netLink)] || !isOutline(netLink)) continue;
			// このノードから出る向きで三角形が右になるリンクだけ
			boolean forward = (netLink.getInitNode() == node);
			if(forward != netLink.isDoneR()) continue;
			NetNode next = netLink.getOppositeNode(node);
			double a = angleClockwise(next.x - node.x, next.y - node.y, bx, by);
			if(a < bestAngle){
				bestAngle = a;
				best = netLink;
			}
		}
		return best;
	}
}
