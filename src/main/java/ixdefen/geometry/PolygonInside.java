package ixdefen.geometry;

import java.util.ArrayList;

//=======================================================================
//
//
//     多角形の内周（穴）　PolygonOutside が持つ
//
//     穴の中にさらに多角形（島）があれば、それを PolygonOutside として持つ。
//
//=======================================================================

public class PolygonInside
implements Cloneable {

	/** 内周（閉じたポリライン） */
	Polyline3d ring;
	/** 穴の中の多角形（島） */
	ArrayList<PolygonOutside> outsideList = new ArrayList<PolygonOutside>();
	/** 一時的に持たせるオブジェクト */
	private Object temporary = null;

	PolygonInside(Polyline3d ring) {
		this.ring = ring;
	}

	public Object getTemporary() {
		return temporary;
	}

	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	/** 内周のポリライン（複製） */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) ring.clone();
	}

	/** 内周と島を複製する（一時的なオブジェクトは共有） */
	@Override
	public Object clone() {
		try {
			PolygonInside inside = (PolygonInside) super.clone();
			inside.ring = (Polyline3d) ring.clone();
			inside.outsideList = new ArrayList<PolygonOutside>(outsideList.size());
			for (PolygonOutside outside : outsideList) inside.outsideList.add((PolygonOutside) outside.clone());
			return inside;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
