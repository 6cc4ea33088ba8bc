package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//
//     元データ（source）付きの３次元線分（始点・終点は Point3d）
//
//
//=======================================================================

public class Segment3p
implements Cloneable {

	/** 始点 */
	private Point3d init;
	/** 終点 */
	private Point3d term;
	/** 元データ（線分を含む図形など） */
	private Object source;

	public Segment3p(double initX, double initY, double initZ, double termX, double termY, double termZ, Object source) {
		this.init = new Point3d(initX, initY, initZ);
		this.term = new Point3d(termX, termY, termZ);
		this.source = source;
	}

	/** 始点 */
	public Point3d getInit() {
		return init;
	}

	/** 終点 */
	public Point3d getTerm() {
		return term;
	}

	/** 元データ */
	public Object getSource() {
		return source;
	}

	/** 始点・終点の高さを設定する */
	public void setZ(double z) {
		init.z = z;
		term.z = z;
	}

	/** 始点または終点のＸＹが(x,y)と同じか（地図座標の単位） */
	public boolean isSameInitOrTerm(double x, double y) {
		return Geom2d.isSame(init.x, init.y, x, y) || Geom2d.isSame(term.x, term.y, x, y);
	}

	/** 始点・終点を複製する（元データは共有） */
	@Override
	public Object clone() {
		try {
			Segment3p segment3p = (Segment3p) super.clone();
			segment3p.init = new Point3d(init);
			segment3p.term = new Point3d(term);
			return segment3p;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
