/*
 * Builds a network of route nodes and links and gives each node an elevation. addLink creates
 * links between nodes that lie on triangle sides. addPolyline and addPoint then copy elevations
 * onto existing nodes, or split a link with insertNode where no node exists at that spot.
 * interpolateElevation fills the remaining nodes in a fixed order: reference TIN, crossings,
 * optional level check, between-node interpolation, then end extrapolation. getCenterFoot and
 * updateSideElevation take z values for side-line vertices from their feet on the centerline. The
 * work fields are scratch buffers shared by all calls on one instance, so each call overwrites
 * their contents and results.
 */
package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPoly;
import ixdefen.tin.TriSide;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * 経路Center Net。
 */
public class RouteCenterNet implements PolylineProcessable, PointProcessable{
	// 線の傾斜上限角度をupdateSideElevation()用に設定。
	private static final double MAX_SLOPE = Math.tan(Math.PI/6.0);

	/**
	 * Upper limit on the number of passes over the crossing nodes, applied separately to each of
	 * the two phases in interpolateCrossing.
	 */
	private static final int COUNT_INTERPOLATE_CROSSING = 10;
	
	// 頂点で補間時の近傍
	private static final int NEST_COUNT = 3;
	
	// 経路中心線ノードテーブル
	private RouteNodeTile routeNodeTile = null;

	// 経路中心線リンクテーブル
	private RouteLinkTile routeLinkTile = null;

	// 経路のTin。補間に利用。
	// nullは不可。
	private TriPointTile triPointTileRoute = null;
	
	// 参照要素のTin。標高値の取得に利用。
	// 参照要素が無い場合は、null可。
	private TriPointTile triPointTileRefer = null;

	// 仕事用変数 Pointを作成されると困るので必ずDummyで渡すこと
	private Point3d workPoint3dA = new Point3d();

	// 仕事用変数 Pointを作成されると困るので必ずDummyで渡すこと
	private Point3d workPoint3dB = new Point3d();

	// 仕事用リスト（リンク）    new ArrayList()されるの困るのでDummyで渡すこと。
	private ArrayList workLinkList  = new ArrayList(10);

	// 仕事用リスト（点）    new ArrayList()されるの困るのでDummyで渡すこと。
	private ArrayList workPointList = new ArrayList(10);


	/***********************************************************
	 * コンストラクタ。
	 * @param clientRect2D : 範囲
	 * @param TriPointTileRoute 
	 * @param TriPointTileRefer
	 */
	public RouteCenterNet(Rect2d clientRect2D, int shortStringSize, int longStringSize,
							TriPointTile TriPointTileRoute, TriPointTile TriPointTileRefer){
		// Both tiles are built over the same client rectangle with the same string sizes.
		routeLinkTile = new RouteLinkTile(clientRect2D, shortStringSize, longStringSize);
		routeNodeTile = new RouteNodeTile(clientRect2D, shortStringSize, longStringSize);
		triPointTileRoute = TriPointTileRoute;
		triPointTileRefer = TriPointTileRefer;
	}


	/**************************************************************
	 * リンクを追加。 RouteLinkTrackNet用。
	 * @param xi : 始点x
	 * @param yi : 始点y
	 * @param sideI : 始点Node
	 * @param xt : 終点x
	 * @param yt : 終点y
	 * @param sideT : 終点Node
	 * @param triPoly : 属するポリライン
	 */
	public final void addLink(double xi, double yi, TriSide sideI, double xt, double yt, TriSide sideT, TriPoly triPoly){
		RouteNode routNodeI = routeNodeTile.addNode(xi, yi, sideI);
		RouteNode routNodeT = routeNodeTile.addNode(xt, yt, sideT);

		// If both end coordinates resolve to the same node object, no link is added, so this
		// method never creates a link that starts and ends at one node.
		if(routNodeI == routNodeT) return;

		routeLinkTile.addLink(routNodeI, routNodeT, triPoly, null);
	}

	
	/**********************************************************
	 * ポリラインを中心線リンクNetに追加。
	 * @param polyline3d : ポリライン
	 * @param dmData : 要素データ
	 */
	@Override
	public final void addPolyline(Polyline3d polyline3d, Object dmData){
		int n = polyline3d.npoints;
		double[] xCoord = polyline3d.xpoints;
		double[] yCoord = polyline3d.ypoints;
		double[] zCoord = polyline3d.zpoints;

		// Walks consecutive vertex pairs (i, j); a polyline with fewer than two points adds
		// nothing.
		for(int i=0, j=1; j<n; ++i, ++j) {

			// When setSegmentElevation reports a positive count, the segment is not tested for
			// crossings with links.
			if(routeNodeTile.setSegmentElevation(xCoord[i], yCoord[i], zCoord[i], xCoord[j], yCoord[j], zCoord[j])>0) continue;

			// workLinkList and workPointList are read in parallel, so index m pairs a crossed link
			// with its crossing point.
			if(routeLinkTile.getIntersectedLink(xCoord[i], yCoord[i], zCoord[i], xCoord[j], yCoord[j], zCoord[j], workLinkList, workPointList) > 0){
				int k = workLinkList.size();

				for(int m=0; m<k; ++m){
					Point3d pt = (Point3d)workPointList.get(m);

					// A node already at the crossing XY just takes the crossing z; otherwise the
					// crossed link is split at that point and the new node carries the z.
					RouteNode routNode = routeNodeTile.searchNode(pt.x, pt.y);

					if(routNode != null) {
						routNode.setCoordZ(pt.z);
						continue;
					}

					insertNode((RouteLink)workLinkList.get(m), pt.x, pt.y, pt.z);
				}
			}
		}
	}

	/**********************************************************
	 * ポイント(標高点)を中心線Net に追加。
	 * @param point3d
	 * @param dmData : 要素データ
	 */
	@Override
	public final void addPoint(Point3d point3d, Object dmData){
		// Points outside the route TIN are ignored.
		if(!triPointTileRoute.isInTriangle(point3d.x, point3d.y)) return;

		// getFoot writes the foot point into workPoint3dA; a null link means no foot was found and
		// the point is dropped.
		RouteLink result = routeLinkTile.getFoot(point3d.x, point3d.y, triPointTileRoute, workPoint3dA);
		if(result == null) return;

		// A true result means a node already at the foot took the elevation, so the link is not
		// split.
		if(routeNodeTile.setElevation(workPoint3dA.x, workPoint3dA.y, point3d.z)){
			Chk.wrt("RouteCenterNet::addPoint same XY node X="+workPoint3dA.x+" Y="+workPoint3dA.y+" Z"+point3d.z);
			return;
		}

		insertNode(result, workPoint3dA.x, workPoint3dA.y, point3d.z);
	}
	
	
	/**
	 * 線の中にノードを挿入する。
	 * @param link 
	 * @param x
	 * @param y
	 * @param z
	 */
	private void insertNode(RouteLink link, double x, double y, double z){
		// Replaces one link with two links, init to insert and insert to term, that carry the old
		// polygon and source, then detaches the old link from both end nodes and from the tile.
		RouteNode routNodeInit = link.getInitNode();
		RouteNode routNodeTerm = link.getTermNode();

		// A link whose two ends are the same node is not split.
		if(routNodeInit == routNodeTerm) return;
		
		RouteNode routNodeInsert = routeNodeTile.addNode(x, y, z, null);

		TriPoly triPoly = link.getTriPoly();
		Object source = link.getSource();

		// If addNode returns an end node (same XY), that half is skipped, so only the link to the
		// other end is added.
		if(routNodeInit != routNodeInsert) routeLinkTile.addLink(routNodeInit, routNodeInsert, triPoly, source);
		if(routNodeInsert != routNodeTerm) routeLinkTile.addLink(routNodeInsert, routNodeTerm, triPoly, source);

		// The old link is removed only after the replacements exist, so the end nodes never lose
		// their connection to the net.
		routNodeInit.removeLink(link);
		routNodeTerm.removeLink(link);

		routeLinkTile.removeLink(link);
	}

	
	/**
	 * 標高値を補間する。
	 * @param para_updateEdge : true:内挿処理(interpolateLevel)する。false:しない。
	 * @param checkInfo : チェックリスト。無くてもだいじょぶ。
	 */
	public void interpolateElevation(boolean para_updateEdge, CheckInfo checkInfo){
		// The first TIN pass skips nodes with exactly two links, so plain path vertices are left
		// for interpolation along their lines. n counts the nodes still lacking elevation; when no
		// reference TIN exists it is 0, and the crossing step and the final passes are skipped.
		int n = setElevationFromTIN(true);

		if(n > 0) interpolateCrossing();

		if(para_updateEdge) interpolateLevel(checkInfo);

		interpolateBetween();

		if(n > 0){
			// The second pass also takes two-link nodes; extrapolation toward ends runs only if
			// some node still has no elevation after that.
			n = setElevationFromTIN(false);
			if(n > 0) outerpolateTerm();
		}
	}

	
	/**
	 * the Elevation of RouteNode is set from TIN model .
	 * @return the number of no-Elevation Node
	 */
	private int setElevationFromTIN(boolean parai_checkLink2)
	{
		// Returning 0 with no reference TIN tells the caller that no node is missing elevation.
		if(triPointTileRefer == null){
			Chk.wrt("RouteCenterNet::setElevationFromTIN null triPointTileRefer");
			return 0;
		}

		int noElevNodeCount = 0;

		Point3d point3d = new Point3d();
		Object[] nodes = routeNodeTile.getNodes();
		for(int i=0, m = nodes.length; i<m; ++i) {
			RouteNode rNode = (RouteNode)nodes[i];

			if(rNode.isValidElevation()) continue;

			if(parai_checkLink2 && rNode.getLinkCount() == 2) continue;

			point3d.x = rNode.getCoordX();
			point3d.y = rNode.getCoordY();

			// On success getElevationOnTin fills point3d.z; a failed lookup is counted as a node
			// without elevation.
			boolean b = triPointTileRefer.getElevationOnTin(point3d);

			if( !b ){
				++noElevNodeCount;
				continue;
			}

			rNode.setCoordZ(point3d.z);

		}

		return noElevNodeCount;
	}

	
	/****************************************************************
	 * 交差点の標高値を付ける。
	 */
	private void interpolateCrossing(){
		Point4d point4d = new Point4d();

		Object[] obj = routeNodeTile.getNodes();
		int m = obj.length;

		RouteNode[] routeNodes = new RouteNode[m];

		int count = 0;
		// Compacts the array in place: each node is written at index count, but count advances
		// only for nodes with more than two links, so later entries overwrite non-crossing ones.
		for(int i=0; i<m; ++i) {
			routeNodes[count] = (RouteNode)obj[i];
			if(routeNodes[count].getLinkCount()>2) ++count;
		}

		if(count == 0) return;

		// No interpolation node.
		int countNoInterpolate = 0;

		// Each pass can give a crossing a value that a neighbouring crossing uses in the next
		// pass. Passes stop when a pass fills nothing or leaves nothing unfilled.
		for(int i=0; i<COUNT_INTERPOLATE_CROSSING; ++i) {
			int count1 = 0;
			countNoInterpolate = 0;

			for(int j=0; j<count; ++j) {
				if(routeNodes[j].isValidElevation()) continue;

				if(interpolateCrossingSingle(routeNodes[j], point4d))
					++count1;
				else ++countNoInterpolate;
			}

			if(count1 == 0 || countNoInterpolate == 0) break;
		}

		if(countNoInterpolate == 0) return;

		// The second phase runs only if crossings remain unfilled, and searches up to NEST_COUNT
		// steps beyond each link.
		ArrayList arr = new ArrayList(100);
		for(int i=0; i<COUNT_INTERPOLATE_CROSSING; ++i) {
			int count1 = 0;
			countNoInterpolate = 0;

			for(int j=0; j<count; ++j) {
				if(routeNodes[j].isValidElevation()) continue;

				if(interpolateCrossingMulti(routeNodes[j], arr)) ++count1;
				else ++countNoInterpolate;
			}
			if(count1 == 0 || countNoInterpolate == 0) break;
		}

		if(countNoInterpolate == 0) return;
	}

	
	/**
	 * 交差点の標高値を付ける。
	 * @param routeNode : 経路Node
	 * @param point4d : 仕事用変数
	 */
	private boolean interpolateCrossingSingle(RouteNode routeNode, Point4d point4d){
		// Keeps the two valid neighbours with the smallest w among all links, held sorted so that
		// x[0] <= x[1].
		int searchCount = 0;
		double[] x = new double[2];
		double[] z = new double[2];
		int n = routeNode.getLinkCount();
		for(int i=0; i<n; ++i) {
			if(routeNode.searchValidNode(i, point4d)) {
				if(searchCount == 0){
					x[0] = point4d.w;
					z[0] = point4d.z;
					searchCount = 1;
				}
				else if(searchCount == 1){
					if(point4d.w < x[0]) {
						x[1] = x[0];
						z[1] = z[0];
						x[0] = point4d.w;
						z[0] = point4d.z;
					}
					else {
						x[1] = point4d.w;
						z[1] = point4d.z;
					}
					searchCount = 2;
				}
				else {
					if(point4d.w < x[0]) {
						x[1] = x[0];
						z[1] = z[0];
						x[0] = point4d.w;
						z[0] = point4d.z;
					}
					else if(point4d.w < x[1]) {
						x[1] = point4d.w;
						z[1] = point4d.z;
					}
				}
			}
		}

		if(searchCount < 2) return false;

		// Weights each z by the other neighbour's w, so the nearer value counts more. Example: w
		// 10 with z 100 and w 30 with z 120 gives (100*30 + 120*10) / 40 = 105. Fewer than two
		// neighbours leaves the node unset.
		routeNode.setCoordZ( (z[0]*x[1] + z[1]*x[0]) / (x[0] + x[1]) );
		return true;
	}

	
	/**
	 * 最大3ヶ先の標高値を利用して、線形補間で交差点の標高値を付ける。
	 * @param routeNode : 経路Node
	 * @param arrayList : 仕事用ArrayList
	 */
	private boolean interpolateCrossingMulti(RouteNode routeNode, ArrayList arrayList){
		int searchCount = 0;
		double[] x = new double[2];
		double[] z = new double[2];
		int n = routeNode.getLinkCount();
		for(int i=0; i<n; ++i) {
			arrayList.clear();
			// arrayList is cleared for each link and used as scratch by the deeper search; a null
			// result means that link reached no elevated node.
			Point4d point4d = routeNode.searchValidNode(i, arrayList, NEST_COUNT);

			if(point4d == null){
				Chk.wrt("RouteCenterNet::interpolateCrossingMulti point4d null");
				continue;
			}else{
				Chk.wrt("RouteCenterNet::interpolateCrossingMulti point4d find");
			}

			if(searchCount == 0){
				x[0] = point4d.w;
				z[0] = point4d.z;
				searchCount = 1;
			}
			else if(searchCount == 1){
				if(point4d.w < x[0]) {
					x[1] = x[0];
					z[1] = z[0];
					x[0] = point4d.w;
					z[0] = point4d.z;
				}
				else {
					x[1] = point4d.w;
					z[1] = point4d.z;
				}
				searchCount = 2;
			}
			else {
				if(point4d.w < x[0]) {
					x[1] = x[0];
					z[1] = z[0];
					x[0] = point4d.w;
					z[0] = point4d.z;
				}
				else if(point4d.w < x[1]) {
					x[1] = point4d.w;
					z[1] = point4d.z;
				}
			}
		}

		if(searchCount < 2) return false;

		routeNode.setCoordZ( (z[0]*x[1] + z[1]*x[0]) / (x[0] + x[1]) );
		return true;
	}

	
	/**
	 * 内挿処理
	 * @param para_checkInfo : チェック点。無くてもいいです。
	 */
	private void interpolateLevel(CheckInfo para_checkInfo){
		if(triPointTileRefer == null){
			Chk.wrt("RouteCenterNet::interpolateLevel null triPointTileRefer");
			return;
		}

		// Collects the nodes that already have an elevation, using the same in-place compaction as
		// interpolateCrossing.
		Object[] obj = routeNodeTile.getNodes();
		int m = obj.length;
		RouteNode[] nodeArray = new RouteNode[m];

		int count = 0;
		for(int i=0; i<m; ++i){
			nodeArray[count] = (RouteNode)obj[i];
			if(nodeArray[count].isValidElevation()) ++count;
		}

		Point3d point3d = new Point3d();

		// 仕事用変数
		ArrayList workArrayList = new ArrayList(100);
		ArrayList workArrayListPoint3d = new ArrayList(100);

		for(int i=0; i<count; ++i){
			int countJ = nodeArray[i].getLinkCount();

			for(int j=0; j<countJ; ++j){
				// For each link of an elevated node, searchLevelMid may return a middle node; the
				// lists are reused scratch.
				RouteNode routeNodeMid = nodeArray[i].searchLevelMid(j, workArrayList, workArrayListPoint3d);

				if(routeNodeMid != null){
					point3d.x = routeNodeMid.getCoordX();
					point3d.y = routeNodeMid.getCoordY();

					if(triPointTileRefer.getElevationOnTin(point3d)){
						// The TIN value is taken only when it differs from the start node's z, and
						// each such node is recorded in the optional check list.
						if(point3d.z != nodeArray[i].z){
							routeNodeMid.setCoordZ(point3d.z);
							if(para_checkInfo != null){
								para_checkInfo.addInfo("内挿処理で両端が同じ標高値のため、TINから標高値を取得した中間点 "+Fmt.getCoord(routeNodeMid, false), null, new Point3d(point3d.x, point3d.y, point3d.z));
							}
						}
					}
				}
			}
		}
	}


	/**
	 * 全ての標高設定されている頂点から、それ以外の頂点を直線補間する。
	 */
	private void interpolateBetween(){
		// The set of starting nodes is fixed before interpolation, so nodes filled during this
		// loop are not used as starting nodes.
		Object[] nodes = routeNodeTile.getNodes();
		int n = nodes.length;
		RouteNode[] nodeArray = new RouteNode[n];

		int countNodeArray = 0;
		for(int i=0; i<n; ++i) {
			nodeArray[countNodeArray] = (RouteNode)nodes[i];
			if(nodeArray[countNodeArray].isValidElevation()) ++countNodeArray;
		}

		ArrayList arrayList = new ArrayList(100);
		ArrayList arrayListPoint3d = new ArrayList(100);
		for(int i=0; i<countNodeArray; ++i) {
			int countLink = nodeArray[i].getLinkCount();
			// RouteNode.interpolateBetween does the work for each link of each elevated node and
			// uses the two lists as scratch.
			for(int linkCount=0; linkCount<countLink; ++linkCount) nodeArray[i].interpolateBetween(linkCount, arrayList, arrayListPoint3d);
		}
	}


	/**
	 * 外挿処理を行う。
	 */
	private void outerpolateTerm(){
		// Same snapshot of elevated nodes as interpolateBetween; RouteNode.outerpolateTerm extends
		// values along each of their links.
		Object[] nodes = routeNodeTile.getNodes();
		int n = nodes.length;
		RouteNode[] nodeArray = new RouteNode[n];

		int countNodeArray = 0;
		for(int i=0; i<n; ++i){
			nodeArray[countNodeArray] = (RouteNode)nodes[i];
			if(nodeArray[countNodeArray].isValidElevation()) ++countNodeArray;
		}

		ArrayList arrayList = new ArrayList(100);
		ArrayList arrayListPoint3d = new ArrayList(100);
		for(int i=0; i<countNodeArray; ++i){
			int countLink = nodeArray[i].getLinkCount();
			for(int linkCount=0; linkCount<countLink; ++linkCount)
				nodeArray[i].outerpolateTerm(linkCount, arrayList, arrayListPoint3d);
		}
	}

	
	/**
	 * 足の中心線要素を返す。足の標高値を中心線の標高値とする。
	 * ルートチェックで断面と交差する場合は、その交点の標高値とする。
	 * @param x : 断面の始点/終点の座標値x
	 * @param y : 断面の始点/終点の座標値y
	 * @param routeChecker : ルートチェック
	 * @param foot : 作業変数 Point
	 */
	public final boolean getCenterFoot(double x, double y, RouteChecker routeChecker, Point3d foot){
		// Takes the foot on the nearest link. If the segment from (x, y) to the foot crosses the
		// route checker, the crossing z replaces the foot z. Returns false when there is no foot,
		// and foot then holds whatever getFoot left in it.
		RouteLink result = routeLinkTile.getFoot(x, y, triPointTileRoute, foot);

		if(result == null) return false;

		if(routeChecker != null && routeChecker.getSegmentIntersect(x, y, foot.x, foot.y, workPoint3dB)){
			Chk.wrt("RouteCenterNet::getCenterFoot "+foot.z+" -> "+workPoint3dB.z);
			foot.z = workPoint3dB.z;
		}

		return true;
	}

	
	/**
	 * 道路幅からの断面の標高値を更新する。
	 * @param coordN : 座標数
	 * @param x : x配列
	 * @param y : y配列
	 * @param z : z配列
	 * @param para_routeChecker : ルートチェック
	 * @param para_flag_checkPenetrate : チェック実施
	 * @param para_checkInfo : チェック点。
	 * @param work3d : 仕事用Pointが必要です。
	 */
	public void updateSideElevation(int coordN, double[] x, double[] y, double[] z, RouteChecker para_routeChecker, boolean para_flag_checkPenetrate, CheckInfo para_checkInfo, Point3d work3d){

		// the index of valid coordinate.
		int iNode = -1;

		// theIndex of first coordinate where z value is not no.
		for(int i=0; i<coordN; ++i) {
			// A z at or below -999.0 marks an unknown value; this finds the first known vertex.
			if(z[i] > -999.0) {
				iNode = i;
				break;
			}
		}

		if(iNode >= 0) {

			// Walks from each known vertex to the next known one and fills the unknown run between
			// them. Example: z = [5, -9999, -9999, 8] fills indices 1 and 2 from vertices 0 and 3.
			while(true) {
				int jNode = -1;

				for(int j = iNode + 1; j<coordN; ++j) {
					if(z[j] > -999.0) {
						jNode = j;
						break;
					}
				}

				// jNode stays -1 when no known vertex follows, which ends the walk.
				if(jNode <= iNode) break;

				if(jNode > iNode + 1) updateSideElevation(iNode, jNode, x, y, z, para_routeChecker, para_flag_checkPenetrate, para_checkInfo, work3d);

				iNode = jNode;
			}
		}

		// Vertices still unknown here lie before the first or after the last known vertex, or no
		// vertex was known at all. Each takes its centerline foot z, or stays unknown when no foot
		// exists.
		for(int i=0; i<coordN; ++i) {
			if(z[i] > -999.0) continue;

			if(getCenterFoot(x[i], y[i], para_routeChecker, work3d)) z[i] = work3d.z;
		}
	}

	
	/**
	 * 道路幅からの断面の標高値を更新する。
	 * @param startVertexID : 始点の座標ID
	 * @param endVertexID   : 終点の座標ID
	 * @param x : x配列
	 * @param y : y配列
	 * @param z : z配列
	 * @param para_routeChecker : ルートチェック
	 * @param para_flag_checkPenetrate : チェック実施
	 * @param para_checkInfo : 
	 * @param work3d : 仕事用Pointが必要です。
	 */
	private void updateSideElevation(int startVertexID, int endVertexID, double[] x, double[] y, double[] z, RouteChecker para_routeChecker, boolean para_flag_checkPenetrate, CheckInfo para_checkInfo, Point3d work3d){

		// Whether the interpolation by the straight line was possible.
		boolean flagLinear = true;
		// First tries foot elevations for every inner vertex; a single missing foot stops this and
		// forces proportional filling.
		for(int n=startVertexID+1; n<endVertexID; ++n){
			if(getCenterFoot(x[n], y[n], para_routeChecker, work3d)){
				z[n] = work3d.z;
			}
			else{
				flagLinear = false;
				break;
			}
		}

		// When both ends share Z and every inner vertex has a foot, the foot values are kept as they are.
		if(flagLinear && Geom3d.isSameZ(z[startVertexID], z[endVertexID])) return;

		// Though the interpolation by the straight line is possible, it is judged whether it exists in the slope.
		if(flagLinear){
			// Rejects the foot values if any segment is steeper than MAX_SLOPE, tan 30 degrees,
			// about 0.577. Example: a 6 rise over 10 horizontal gives 0.6, so the run falls back
			// to proportional filling. Zero-length segments are skipped.
			for(int n=startVertexID, m=n+1; m<=endVertexID; ++n, ++m){
				double dx = x[m] - x[n];
				double dy = y[m] - y[n];

				double length = Math.sqrt(dx*dx + dy*dy);

				if(length == 0.0) continue;

				double slope = (z[m] - z[n]) / length;
				double a = Math.abs(slope);

				if(a > MAX_SLOPE){
					Chk.wrt("RouteCenterNet::updateSideElevation slope="+a+" MAX_SLOPE="+MAX_SLOPE);
					flagLinear = false;
					double xMid = (x[n] + x[m])/2.0;
					double yMid = (y[n] + y[m])/2.0;
					double zMid = (z[n] + z[m])/2.0;
					if(para_checkInfo != null) para_checkInfo.addInfo("中心線から垂線の足では勾配が大きすぎる(30度以上)ので、縁線について参照要素との交差箇所間で比例配分 "+Fmt.getCoord(xMid, yMid, zMid, false), null, new Point3d(xMid, yMid, zMid));
					break;
				}
			}
		}

		if(flagLinear==true) return;

		// Total 2D length of the run from the start vertex to the end vertex.
		double length = 0.0;
		for(int n=startVertexID, m=n+1; m<=endVertexID; ++n, ++m) {
			double dx = x[m] - x[n];
			double dy = y[m] - y[n];
			length += Math.sqrt(dx*dx + dy*dy);
		}

		double startZ = z[startVertexID];
		double endZ = z[endVertexID];
		double sumLength = 0.0;

		// Overwrites each inner z, including any foot values, in proportion to the length walked
		// so far. Example: ends 10 and 20 with segments 3 and 7 give the inner vertex 10 + 10*3/10
		// = 13.
		for(int n=startVertexID, m=n+1; m<endVertexID; ++n, ++m) {
			double dx = x[m] - x[n];
			double dy = y[m] - y[n];

			sumLength += Math.sqrt(dx*dx + dy*dy);
			z[m] = startZ + (endZ - startZ) * sumLength / length;
		}
	}

	
	/**
	 * 中心線をProcessorに送る。
	 * @param para_polylineProcessor
	 */
	public void sendCenterlineToProcessor(PolylineProcessable para_polylineProcessor){
		// Each output method first resets the links' shown marks so the node tile's walk starts
		// from unmarked links.
		routeLinkTile.resetShowed();
		routeNodeTile.sendPathToProcessor(para_polylineProcessor);
	}

	
	/**
	 * Polyline3d配列を返す。
	 * @return 
	 */
	public Polyline3d[] getPolyline3d(){
		routeLinkTile.resetShowed();
		return routeNodeTile.getPolyline3d();
	}

	
	/**
	 * Nodeを画面表示データ用に加工する。
	 * @param para_dmData
	 */
	public void setNetForShow(DMData para_dmData){
		routeLinkTile.resetShowed();
		routeNodeTile.setNodeForShow(para_dmData);
	}

	
	/**
	 * 分岐点を見つけてリストに加える。
	 *
	 * @param para_drivenText : 接頭文字
	 * @param para_numberingFrom : 連番の開始数値
	 * @param para_checker
	 * @param para_flag_created
	 * @return 最大の連番値nNumberingを返す。
	 */
	public int listupBranch(String para_drivenText, int para_numberingFrom, CheckInfo para_checker, boolean para_flag_created){
		// Delegates to the node tile and returns the highest sequence number it assigned.
		return routeNodeTile.listupBranch(para_drivenText, para_numberingFrom, para_checker, para_flag_created);
	}
	
	
	/**
	 * debug用
	 */
	public void dumpReport(){
		Chk.wrt("RouteCenterNet::dumpReport...");

		routeNodeTile.dumpReport();

		routeLinkTile.dumpReport();
		
	}

	
	/**
	 * ギザギザパスを直線で追加する。
	 */
	public void straightBranch(){
		routeNodeTile.straightBranch();
	}
	
	
	/**
	 * ノード数を返す。
	 */
	public int sizeNode(){
		return routeNodeTile.size();
	}


	/**
	 * 指定された座標値のRouteNodeを返す。
	 * 
	 * @return nullも有り得る。
	 */
	public final RouteNode searchNode(double xIn, double yIn){
		// Returns null when no node exists at that coordinate.
		return routeNodeTile.searchNode(xIn, yIn);
	}
	
}
