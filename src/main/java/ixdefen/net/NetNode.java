package ixdefen.net;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;

/**
 * ネットワークの節点。座標と接続するリンク、作成元の要素を持つ。
 */
public class NetNode{
	public double x;
	public double y;
	public double z;

	/** 作成元の要素(最初に登録したもの) */
	private Object source;
	/** 接続するリンク。先頭からlinkCount個が有効 */
	private NetLink[] link = new NetLink[2];
	private int linkCount;

	public NetNode(double x, double y, double z, Object source){
		this.x = x;
		this.y = y;
		this.z = z;
		this.source = source;
	}

	/** XYが同じか(地図の許容誤差) */
	public final boolean isSame(double xx, double yy){
		return Geom2d.isSame(x, y, xx, yy);
	}

	final void addLink(NetLink netLink){
		if(linkCount == link.length){
			NetLink[] tmp = new NetLink[link.length * 2];
			System.arraycopy(link, 0, tmp, 0, linkCount);
			link = tmp;
		}
		link[linkCount++] = netLink;
	}

	final void removeLink(NetLink netLink){
		for(int ii = 0; ii < linkCount; ii++){
			if(link[ii] != netLink) continue;
			System.arraycopy(link, ii + 1, link, ii, linkCount - ii - 1);
			link[--linkCount] = null;
			return;
		}
	}

	public final int getLinkCount(){ return linkCount; }

	/** リンク配列そのもの。先頭からgetLinkCount()個が有効 */
	public final NetLink[] getLinkArray(){ return link; }

	public final Object getSource(){ return source; }

	/** このノードに直接つながるノード(リンク順) */
	public final NetNode[] getOppositeNode(){
		NetNode[] result = new NetNode[linkCount];
		for(int ii = 0; ii < linkCount; ii++) result[ii] = link[ii].getOppositeNode(this);
		return result;
	}

	/** ２つのノードをつなぐリンク。無ければnull */
	final NetLink getLinkTo(NetNode node){
		for(int ii = 0; ii < linkCount; ii++){
			if(link[ii].getOppositeNode(this) == node) return link[ii];
		}
		return null;
	}

	public final void dump(PrintStream p, int tab){ //テスト用
		for(int i = 0;i < tab;i++) p.print("\t");
		p.println("NetNode x=" + x + " y=" + y + " z=" + z + " link=" + linkCount);
	}
}
