package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.TileIndex;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriSide;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * 経路中心線の節点のタイル。同じXYの節点は１つにする。節点をたどって中心線のポリラインを作る。
 */
public class RouteNodeTile{
	/** 節点の検索範囲(地図の許容誤差より大きいこと) */
	private static final double MARGIN = 0.01;
	/** 直線化で省く節点の、前後を結ぶ線からのずれの上限(リンクの平均の長さに対する比) */
	private static final double STRAIGHT_RATIO = 0.3;
	/** 表示用の線の既定の分類コード(道路縁) */
	private static final int CLASS_CODE_ROAD = 2101;

	private final TileIndex tileIndex;
	private final ArrayList<RouteNode> nodeList;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する節点の数
	 * @param perTile タイルあたりの節点の数
	 */
	public RouteNodeTile(Rect2d rect2d, int count, int perTile){
		tileIndex = new TileIndex(rect2d, count, perTile);
		nodeList = new ArrayList<RouteNode>(Math.max(count, 16));
	}

	/** 指定XYの節点。無ければnull */
	public RouteNode searchNode(double x, double y){
		ArrayList list = new ArrayList(4);
		tileIndex.collect(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN, list);
		for(int ii = 0; ii < list.size(); ii++){
			RouteNode node = (RouteNode)list.get(ii);
			if(Geom2d.isSame(node.x, node.y, x, y)) return node;
		}
		return null;
	}

	/**
	 * 辺の中点の節点を返す。同じXYの節点が無ければ、辺の中点の標高で作る。
	 * @param side 辺(nullなら標高なし)
	 */
	public RouteNode addNode(double x, double y, TriSide side){
		return addNode(x, y, (side == null) ? RouteNode.NO_ELEVATION : side.getMidZ(), null);
	}

	/**
	 * 節点を返す。同じXYの節点が無ければ作る(あれば標高は変えない)。
	 * @param source 作成元(使わない場合null)
	 */
	public RouteNode addNode(double x, double y, double z, Object source){
		RouteNode node = searchNode(x, y);
		if(node != null) return node;
		node = new RouteNode(x, y, z);
		nodeList.add(node);
		tileIndex.add(node, x, y);
		return node;
	}

	/** 全節点 */
	public Object[] getNodes(){
		return nodeList.toArray();
	}

	public int size(){
		return nodeList.size();
	}

	/**
	 * 指定XYの節点に標高を付ける。
	 * @return 節点があればtrue
	 */
	public boolean setElevation(double x, double y, double z){
		RouteNode node = searchNode(x, y);
		if(node == null) return false;
		node.z = z;
		return true;
	}

	/**
	 * 線分の端点と同じXYの節点に標高を付ける。
	 * @return 両端とも節点なら2(線分はネット上にあり交差を調べなくてよい)、それ以外は0
	 */
	public int setSegmentElevation(double x1, double y1, double z1, double x2, double y2, double z2){
		boolean b1 = setElevation(x1, y1, z1);
		boolean b2 = setElevation(x2, y2, z2);
		return (b1 && b2) ? 2 : 0;
	}

	/*------------------------------ 経路 ------------------------------*/

	/**
	 * 分岐点・端点の間(または閉じた輪)の節点の列をたどる。リンクは出力済みにする。
	 */
	private ArrayList<ArrayList<RouteNode>> listPath(ArrayList<RouteLink> firstLinks){
		ArrayList<ArrayList<RouteNode>> result = new ArrayList<ArrayList<RouteNode>>();
		for(int pass = 0; pass < 2; pass++){
			for(int ii = 0; ii < nodeList.size(); ii++){
				RouteNode start = nodeList.get(ii);
				// 最初は分岐点・端点から、次に残った輪
				if(pass == 0 && start.getLinkCount() == 2) continue;
				for(int jj = 0; jj < start.getLinkCount(); jj++){
					RouteLink routeLink = start.getLink(jj);
					if(routeLink.isShowed()) continue;
					ArrayList<RouteNode> path = new ArrayList<RouteNode>();
					path.add(start);
					RouteNode node = start;
					RouteLink current = routeLink;
					if(firstLinks != null) firstLinks.add(routeLink);
					while(current != null && !current.isShowed()){
						current.setShowed(true);
						node = current.getOppositeNode(node);
						path.add(node);
						if(node == start || node.getLinkCount() != 2) break;
						current = (node.getLink(0) == current) ? node.getLink(1) : node.getLink(0);
					}
					result.add(path);
				}
			}
		}
		return result;
	}

	private static Polyline3d createPolyline3d(ArrayList<RouteNode> path){
		Polyline3d polyline3d = new Polyline3d(path.size());
		for(int ii = 0; ii < path.size(); ii++){
			RouteNode node = path.get(ii);
			polyline3d.add(node.x, node.y, node.z);
		}
		return polyline3d;
	}

	/** 中心線のポリラインを渡す。作成元は経路の最初のリンクの作成元 */
	public void sendPathToProcessor(PolylineProcessable polylineProcessable){
		ArrayList<RouteLink> firstLinks = new ArrayList<RouteLink>();
		ArrayList<ArrayList<RouteNode>> paths = listPath(firstLinks);
		for(int ii = 0; ii < paths.size(); ii++){
			polylineProcessable.addPolyline(createPolyline3d(paths.get(ii)), firstLinks.get(ii).getSource());
		}
	}

	/** 中心線のポリライン。無ければnull */
	public Polyline3d[] getPolyline3d(){
		ArrayList<ArrayList<RouteNode>> paths = listPath(null);
		if(paths.isEmpty()) return null;
		Polyline3d[] result = new Polyline3d[paths.size()];
		for(int ii = 0; ii < result.length; ii++) result[ii] = createPolyline3d(paths.get(ii));
		return result;
	}

	/**
	 * 中心線を画面表示用に DM データの線(E2)として加える。分類コードは経路の最初のリンクの
	 * 作成元が DM の線ならその分類コード、それ以外は道路縁(2101)。
	 */
	public void setNodeForShow(DMData dmData){
		ArrayList<RouteLink> firstLinks = new ArrayList<RouteLink>();
		ArrayList<ArrayList<RouteNode>> paths = listPath(firstLinks);
		for(int ii = 0; ii < paths.size(); ii++){
			Polyline3d polyline3d = createPolyline3d(paths.get(ii));
			Object source = firstLinks.get(ii).getSource();
			int classCode = (source instanceof DMPolyline) ? ((DMPolyline)source).getClassCode() : CLASS_CODE_ROAD;
			dmData.addPolyline(false, classCode, 0, 9, 9, 0, "", polyline3d.size(),
				polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), true);
		}
	}

	/**
	 * 分岐点(リンク数が３以上)をチェックリストに加える。
	 * @param drivenText 接頭文字
	 * @param numberingFrom 連番の開始数値
	 * @param checkInfo チェックリスト(nullなら数えるだけ)
	 * @param isCreated true: 作成した中心線の分岐点として記す
	 * @return 最後に付けた連番(分岐点が無ければ numberingFrom - 1)
	 */
	public int listupBranch(String drivenText, int numberingFrom, CheckInfo checkInfo, boolean isCreated){
		int number = numberingFrom - 1;
		for(int ii = 0; ii < nodeList.size(); ii++){
			RouteNode node = nodeList.get(ii);
			if(node.getLinkCount() < 3) continue;
			++number;
			if(checkInfo == null) continue;
			Point3d point3d = new Point3d(node.x, node.y, node.z);
			String message = drivenText + number + (isCreated ? " 作成した中心線の分岐点" : " 中心線の分岐点")
				+ " 分岐数=" + node.getLinkCount() + " " + Fmt.getCoord(point3d, false);
			checkInfo.addInfo(number, message, point3d, point3d);
		}
		return number;
	}

	/**
	 * ギザギザの経路を直線にする。分岐点・端点の間で、前後を結ぶ線からのずれが
	 * リンクの平均の長さの STRAIGHT_RATIO 倍以下の節点を省き、リンクをつなぎ直す。
	 */
	public void straightBranch(){
		ArrayList<RouteLink> firstLinks = new ArrayList<RouteLink>();
		ArrayList<ArrayList<RouteNode>> paths = listPath(firstLinks);
		// 経路をたどった印を消す(リンクはすべて同じタイル)
		if(!firstLinks.isEmpty()) firstLinks.get(0).getLinkTile().resetShowed();
		int removed = 0;
		for(int ii = 0; ii < paths.size(); ii++){
			ArrayList<RouteNode> path = paths.get(ii);
			if(path.size() < 3 || path.get(0) == path.get(path.size() - 1)) continue;
			double length = 0.0;
			for(int jj = 1; jj < path.size(); jj++){
				length += Math.hypot(path.get(jj).x - path.get(jj - 1).x, path.get(jj).y - path.get(jj - 1).y);
			}
			double tolerance = STRAIGHT_RATIO * length / (path.size() - 1);
			boolean[] keep = new boolean[path.size()];
			keep[0] = true;
			keep[path.size() - 1] = true;
			simplify(path, 0, path.size() - 1, tolerance, keep);
			RouteLink first = firstLinks.get(ii);
			RouteLinkTile routeLinkTile = first.getLinkTile();
			// 残す節点の間をつなぎ直す
			int from = 0;
			for(int jj = 1; jj < path.size(); jj++){
				if(!keep[jj]) continue;
				if(jj - from > 1){
					for(int kk = from; kk < jj; kk++){
						RouteNode a = path.get(kk);
						RouteNode b = path.get(kk + 1);
						RouteLink routeLink = findLink(a, b);
						if(routeLink == null) continue;
						a.removeLink(routeLink);
						b.removeLink(routeLink);
						routeLinkTile.removeLink(routeLink);
					}
					for(int kk = from + 1; kk < jj; kk++) removeNode(path.get(kk));
					routeLinkTile.addLink(path.get(from), path.get(jj), first.getTriPoly(), first.getSource());
					removed += jj - from - 1;
				}
				from = jj;
			}
		}
		Chk.wrt("RouteNodeTile::straightBranch removed node count = " + removed);
	}

	private static RouteLink findLink(RouteNode a, RouteNode b){
		for(int ii = 0; ii < a.getLinkCount(); ii++){
			if(a.getLink(ii).getOppositeNode(a) == b) return a.getLink(ii);
		}
		return null;
	}

	private void removeNode(RouteNode node){
		tileIndex.remove(node, node.x, node.y, node.x, node.y);
		nodeList.remove(node);
	}

	/** Douglas-Peucker で残す節点を決める */
	private static void simplify(ArrayList<RouteNode> path, int from, int to, double tolerance, boolean[] keep){
		if(to - from < 2) return;
		RouteNode a = path.get(from);
		RouteNode b = path.get(to);
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double len = Math.hypot(dx, dy);
		int index = -1;
		double max = -1.0;
		for(int ii = from + 1; ii < to; ii++){
			RouteNode p = path.get(ii);
			double d = (len == 0.0) ? Math.hypot(p.x - a.x, p.y - a.y) : Math.abs(dx * (p.y - a.y) - dy * (p.x - a.x)) / len;
			if(d > max){
				max = d;
				index = ii;
			}
		}
		if(max <= tolerance) return;
		keep[index] = true;
		simplify(path, from, index, tolerance, keep);
		simplify(path, index, to, tolerance, keep);
	}

	/** debug用 */
	public void dumpReport(){
		Chk.wrt("RouteNodeTile::dumpReport node count = " + nodeList.size());
		for(int ii = 0; ii < nodeList.size(); ii++){
			RouteNode node = nodeList.get(ii);
			Chk.wrt("RouteNodeTile::dumpReport " + ii + " " + node.x + "," + node.y + "," + node.z + " link=" + node.getLinkCount());
		}
	}
}
