/*
 * Models an edge of a planar network as a segment between two NetNode endpoints, with the polygons
 * on its left and right, an arbitrary source object and a small set of processing flags. Building
 * a link registers it with both endpoint nodes and caches its 2D length. Traversal code reads the
 * flags and uses getLinkNextProcessYet to walk to neighbouring links that are not yet processed,
 * while polygon builders fill and clear the left and right slots.
 */
package ixdefen.net;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Geom2d;
import ixdefen.util.ErrorLog;

public class NetLink{
	
	//ここでのLink はすべてのNode に２つの端点を持つ線分
	
	private static final byte FLAGS_DONE_L = 1;
	/**
	 * Each flag is a separate bit, so the three states can be set and cleared independently within
	 * one byte.
	 */
	private static final byte FLAGS_DONE_R = 2;
	private static final byte FLAGS_DONE_PROCESS = 4;
	
	private NetNode initNode;
	private NetNode termNode;
	
	/**
	 * Kept as a plain Object; it is only compared and collected, never cast, in this class.
	 */
	private Object source;	//三角形を構成する線分がもとの線か作成された線か
	private NetPolygon polygonL;	//左側ポリゴン
	private NetPolygon polygonR;	//右側ポリゴン
	private float distance2D;
	private byte flags;
		
	/**
	 * The given polygon goes to the left side only; the right side starts null until setPolygonR
	 * is called.
	 */
	public NetLink(NetNode init, NetNode term, NetPolygon p, Object obj){
		initNode = init;
		termNode = term;
		polygonL = p;
		source = obj;
		// Registering with both ends lets a node list every link that touches it.
		initNode.addLink(this);
		termNode.addLink(this);
		final double dx = termNode.x - initNode.x;
		final double dy = termNode.y - initNode.y;
		// The length is computed once here and stored as a float, so later reads through
		// getDistance2D do not recompute it.
		distance2D = (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Only this link's own fields are cleared; returning null lets a caller write link =
	 * link.delete() to drop its reference in the same step.
	 */
	public NetLink delete(){
		initNode = null;
		termNode = null;
		source = null;
		polygonL = null;
		polygonR = null;
		return null;
	}

	public final NetNode getOppositeNode(NetNode n){		//対称点を返す
		if(n == initNode)		return termNode;
		else if(n == termNode)	return initNode;
		else ErrorLog.println("NetLink::getOppositeNode not match");
		// Reached when n is neither endpoint, after the mismatch has been logged.
		return null;
	}
		
	public final NetNode getInitNode(){ return initNode; }
	public final NetNode getTermNode(){ return termNode; }
	public final Object getSource(){ return source; }
	public final void setSource(Object obj){ source = obj; }
	public static Object[] getSource(NetLink[] netLink){
		if(netLink == null) return null;
		// The set removes duplicate sources, and null sources are skipped, so the returned array
		// holds each distinct non-null source once in no fixed order; it is null when the input is
		// null or every source is null.
		HashSet<Object> hs = new HashSet<Object>(netLink.length);
		for(int i = 0;i < netLink.length;i++){
			Object obj = netLink[i].getSource();
			if(obj == null || hs.contains(obj)) continue;
			hs.add(obj);
		}
		if(hs.isEmpty()) return null;
		return hs.toArray();
	}
	public final double getDistance2D(){  return distance2D; }
	
	public final boolean isIntersect(double x1, double y1, double x2, double y2){	//指定された線分と交差するか
		// After a hit, the intersection parameters are read back from Geom2d's static fields, so
		// nothing may call Geom2d between these checks.
		if(! Geom2d.getIntersection(x1, y1, x2, y2, initNode.x, initNode.y, termNode.x, termNode.y))
			return false;
		else if((Geom2d.parameterS == 0.0|| Geom2d.parameterS == 1.0) && (Geom2d.parameterT == 0.0 ||Geom2d.parameterT ==1.0))
			return false;
		else if(Geom2d.isSame(x1, y1, initNode.x,initNode.y) || Geom2d.isSame(x1, y1, termNode.x,termNode.y))
			return false;
		else if(Geom2d.isSame(x2, y2, initNode.x,initNode.y) || Geom2d.isSame(x2, y2, termNode.x,termNode.y))
			return false;
		// Only a crossing that is not at a shared or coincident endpoint counts; segments that
		// merely touch at an end return false.
		return true;
	}	
	public boolean isSameOrder(NetLink nl){		//向きが同じか
		// Links are compared as connected directed segments: for A->B and B->C the shared node is
		// end-to-start, so true; for A->B and A->C both start at A, so false.
		if(termNode == nl.initNode) return true;
		else if(nl.termNode == initNode) return true;
		else if(initNode == nl.initNode)	return false;
		else if(termNode == nl.termNode)	return false;
		ErrorLog.println("NetLink::isSameOrder not connected");
		return false;
	}
	public boolean isSameSegment(double x1, double y1, double x2, double y2){	//線分が同じか
		// Either direction of the given segment matches, with point equality decided by
		// NetNode.isSame.
		if(initNode.isSame(x1, y1) && termNode.isSame(x2, y2))	 return true;	//同じ向き
		if(initNode.isSame(x2, y2) && termNode.isSame(x1, y1))	 return true;	//逆向き
		return false;
	}
	
	final void clearPolygon(NetPolygon n){ //引数のポリゴンをクリアする
		// Both sides are cleared if the same polygon is on both.
		if(polygonL == n)	polygonL = null;
		if(polygonR== n)	polygonR=null;
	}
	final void clearPolygon(){	//ポリゴンクリア
		polygonL = null;
		polygonR = null;
	}
	public final void setPolygonL(NetPolygon n){ polygonL = n; }
	public final void setPolygonR(NetPolygon n){ polygonR = n; }
	public final NetPolygon getPolygonL(){ return polygonL; }
	public final NetPolygon getPolygonR(){ return polygonR; }
	
	public final void dump(PrintStream p, int tab){ //テスト用
		for(int i = 0;i < tab;i++) p.print("\t");
		initNode.dump(p, tab + 1);
		termNode.dump(p, tab + 1);
	}
	
	public final boolean isDoneL(){ return (flags & FLAGS_DONE_L) != 0; } 
	public final boolean isDoneR(){ return (flags & FLAGS_DONE_R) != 0; }
	/**
	 * True only when both the left and right bits are set.
	 */
	public final boolean isDoneBoth(){ return (flags & FLAGS_DONE_L) != 0 && (flags & FLAGS_DONE_R) != 0; }
	
	public final void setDoneL(boolean b){
		if(b) flags |= FLAGS_DONE_L;
		else flags &= ~FLAGS_DONE_L;		
	}
	public final void setDoneR(boolean b){
		if(b) flags |= FLAGS_DONE_R;
		else flags &= ~FLAGS_DONE_R;		
	}
	public final boolean isDoneProcess(){ return (flags & FLAGS_DONE_PROCESS) != 0; } 
	public final void setDoneProcess(boolean b){
		if(b) flags |= FLAGS_DONE_PROCESS;
		else flags &= ~FLAGS_DONE_PROCESS;
	}
	
	/**
	 * Gathers the unprocessed links at both ends except this one; a link that shares both
	 * endpoints with this one is added twice, and null is returned when nothing is left.
	 */
	NetLink[] getLinkNextProcessYet(){		//未処理のlinkを返す
		ArrayList<NetLink> arrayList = new ArrayList<NetLink>(6);
		// Only the first getLinkCount entries of the node's array are read, so the array may be
		// longer than the count.
		int portSize = initNode.getLinkCount();
		NetLink[] nl = initNode.getLinkArray();
		for(int i = 0; i < portSize ; i++){
			if(nl[i] == this) continue;
			if(nl[i].isDoneProcess()) continue;
			arrayList.add(nl[i]);
		}
		portSize = termNode.getLinkCount();
		nl = termNode.getLinkArray();
		for(int i = 0;i < portSize;i++){
			if(nl[i] == this) continue;
			if(nl[i].isDoneProcess()) continue;
			arrayList.add(nl[i]);
		}
		if(arrayList.isEmpty()) return null;
		Object[] o = arrayList.toArray();
		// toArray() yields Object[], so the contents are copied into a typed NetLink[] for the
		// caller.
		NetLink[] result = new NetLink[o.length];
		System.arraycopy(o, 0, result, 0, o.length);
		return result;
	}
	
	public double getAngle2D() {
		// Measured from the start node towards the end node, so swapping the ends changes the
		// result.
		return Geom2d.getAngle(termNode.x - initNode.x, termNode.y - initNode.y);
	}
}
