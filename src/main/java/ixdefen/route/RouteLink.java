package ixdefen.route;

import ixdefen.tin.TriPoly;

/**
 * 経路中心線の２節点を結ぶリンク。
 */
public class RouteLink{
	private final RouteNode initNode;
	private final RouteNode termNode;
	/** リンクが属する三角形 */
	private final TriPoly triPoly;
	/** 作成元の要素 */
	private final Object source;
	/** 出力済みか */
	private boolean isShowed = false;
	/** 登録したタイル */
	private final RouteLinkTile linkTile;

	RouteLink(RouteLinkTile linkTile, RouteNode initNode, RouteNode termNode, TriPoly triPoly, Object source){
		this.linkTile = linkTile;
		this.initNode = initNode;
		this.termNode = termNode;
		this.triPoly = triPoly;
		this.source = source;
	}

	public RouteNode getInitNode(){ return initNode; }
	public RouteNode getTermNode(){ return termNode; }
	public TriPoly getTriPoly(){ return triPoly; }
	public Object getSource(){ return source; }

	/** 反対側の節点 */
	RouteNode getOppositeNode(RouteNode node){
		return (node == initNode) ? termNode : initNode;
	}

	RouteLinkTile getLinkTile(){ return linkTile; }
	boolean isShowed(){ return isShowed; }
	void setShowed(boolean b){ isShowed = b; }
}
