package ixdefen.net;

import ixdefen.geometry.Polyline3d;

/**
 * 分岐点・端点の間、あるいは閉じた輪をたどるリンクの列。
 */
public class NetPath{
	/** たどった順のノード。閉じている場合は先頭と末尾が同じノード */
	private final NetNode[] netNode;
	/** たどった順のリンク */
	private final NetLink[] netLink;

	NetPath(NetNode[] netNode, NetLink[] netLink){
		this.netNode = netNode;
		this.netLink = netLink;
	}

	/** 先頭ノードと末尾ノードが同じか */
	public boolean isClosed(){
		return netNode.length > 1 && netNode[0] == netNode[netNode.length - 1];
	}

	/** ノードの座標をたどった順に並べたポリライン */
	public Polyline3d createPolyline3d(){
		Polyline3d polyline3d = new Polyline3d(netNode.length);
		for(int ii = 0; ii < netNode.length; ii++){
			polyline3d.add(netNode[ii].x, netNode[ii].y, netNode[ii].z);
		}
		return polyline3d;
	}

	public NetNode[] getNetNode(){ return netNode; }

	/** リンクの作成元の要素(重複なし)。無ければ長さ0 */
	public Object[] getLinkSourceAll(){
		Object[] object = NetLink.getSource(netLink);
		return (object == null) ? new Object[0] : object;
	}
}
