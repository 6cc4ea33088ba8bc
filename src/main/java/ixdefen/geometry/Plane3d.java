/*
 * Models a plane as A x + B y + C z + D = 0. It can be built from four coefficients, from a height
 * for a horizontal plane, or from three points through a cross product. Each constructor scales A,
 * B, C to a unit normal when that normal is nonzero, and scales D by the same factor. Distance,
 * the on-plane test and the foot of a perpendicular all build on the absolute value of that
 * equation. A whole point set can also be projected onto the plane as a polyline.
 */
package ixdefen.geometry;

import javax.vecmath.Point3d;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//       ３次元平面
//
//
//=======================================================================

public class Plane3d {
	
//=======================================================================
//
//
//       (1)　メンバー
//
//
//=======================================================================
	
	private double parameterA;	// Ax + By + Cz + D = 0
	/**
	 * Once a nonzero normal has been normalized, A x + B y + C z + D is the signed distance of (x,
	 * y, z) from the plane.
	 */
	private double parameterB;
	private double parameterC;
	private double parameterD;
	
//=======================================================================
//
//
//       (2)　コンストラクタ
//
//
//=======================================================================
	
	public Plane3d(
			double aa, 
			double bb, 
			double cc,
			double dd) {
		this.parameterA = aa;
		this.parameterB = bb;
		this.parameterC = cc;
		this.parameterD = dd;
		
		//   平面の法線の長さ計算
		
		double length = Math.sqrt(parameterA * parameterA
				+ parameterB * parameterB + parameterC * parameterC);
		// Dividing D by the same length keeps the plane unchanged. For example, (0, 0, 2, -10)
		// becomes (0, 0, 1, -5), which is still z = 5. A zero normal leaves the coefficients
		// exactly as they were passed in.
		if (length > 0.0) {
			parameterA /= length;
			parameterB /= length;
			parameterD /= length;
			parameterC /= length;
		} else {
			ErrorLog.println(
					"Plane3d::Plane3d length = " + length);
		}
		if (aa == 0.0 && bb == 0 && cc == 0.0) {
			ErrorLog.println(
					"Plane3d::Plane3d paramter A B C zero");
		}
		return;
	}
	
	//   水平面作成用
	
	public Plane3d(double elevation) {
		// This is the horizontal plane z = elevation, whose normal is already unit length. For example,
		// elevation = 5 gives (0, 0, 1, -5).
		parameterA = 0.0;
		parameterB = 0.0;
		parameterC = 1.0;
		parameterD = -elevation;
		return;
	}
	
	public Plane3d(
			double pointAx,
			double pointAy,
			double pointAz,
			double pointBx,
			double pointBy,
			double pointBz,
			double pointCx,
			double pointCy,
			double pointCz) {
		// u = A - B and v = C - B, and the normal is v × u. For example, A = (1,0,0), B = (0,0,0)
		// and C = (0,1,0) give u = (1,0,0), v = (0,1,0), a normal of (0, 0, -1) and D = 0.
		double baseA10 = pointAx - pointBx;
		double baseA11 = pointAy - pointBy;
		double baseA12 = pointAz - pointBz;
		double baseA20 = pointCx - pointBx;
		double baseA21 = pointCy - pointBy;
		double baseA22 = pointCz - pointBz;
		//   法線ベクター
		parameterA = baseA21 * baseA12 - baseA11 * baseA22;
		parameterB = baseA22 * baseA10 - baseA12 * baseA20;
		parameterC = baseA20 * baseA11 - baseA10 * baseA21;
		//   Ｄ定数
		parameterD = -(parameterA * pointBx
				+ parameterB * pointBy + parameterC * pointBz);
		//   法線ベクターの長さ
		double length = Math.sqrt(parameterA * parameterA + parameterB
				* parameterB
				+ parameterC * parameterC);
		// Collinear or coincident points give a zero cross product, so no normalization is done
		// and A, B, C stay zero.
		if (length > 0.0) {
			parameterA /= length;
			parameterB /= length;
			parameterD /= length;
			parameterC /= length;
		} else {
			ErrorLog.println(
					"Plane3d::Plane3d length = " + length);
		}
		if (parameterA == 0.0 && parameterB == 0.0 && parameterC == 0.0) {
			ErrorLog.println(
					"Geom3d::getPlaneParameter three parameter is zero");
		}
		return;
	}
	
//=======================================================================
//
//
//       (3)　アクセサ
//
//
//=======================================================================
	
	public final double getParameterA() {
		return parameterA;
	}
	
	public final double getParameterB() {
		return parameterB;
	}
	
	public final double getParameterC() {
		return parameterC;
	}
	
	public final double getParameterD() {
		return parameterD;
	}
	
	/**
	 * Returns the right-hand side of the equation when it is written as A x + B y + C z = -D.
	 */
	public final double getParameterD_invert() {
		return -parameterD;
	}
	
//=======================================================================
//
//
//       (4)　メソード
//
//
//=======================================================================
	
	public double getDistanceFromPlane(double x, double y, double z) {
		//   指定３次元点から平面までの距離
		
		double length = Math
				.abs(parameterA * x + parameterB * y + parameterC * z
						+ parameterD);
		// This is 1 for a normalized plane. It is 0 only when the normal is zero, and then 0.0 is
		// returned as the distance.
		double denominator = Math.sqrt(parameterA * parameterA
				+ parameterB * parameterB + parameterC * parameterC);
		if (denominator <= 0.0) {
			ErrorLog.println(
					"Plane3d::getDistanceFromPlane denominator = "
							+ denominator);
			return 0.0;
		}
		length /= denominator;
		return length;
	}
	
	public boolean isOnPlace(double x, double y, double z) {
		//   指定３次元点が平面上にあるかを判断する
		
		double length = getDistanceFromPlane(x, y, z);
		// The tolerance is in coordinate units and applies to the absolute distance from the
		// plane.
		if (length < 1E-5) {
			return true;
		} else {
			return false;
		}
	}
	
	public Point3d createFootPoint(double aax, double aay, double aaz) {
		//   平面から水準点（３次元点）への垂線（法線）の足の点、を得る為の関数
		
		double length = getDistanceFromPlane(aax, aay, aaz);
		if (length < 1E-5) return new Point3d(aax, aay, aaz);
		//   足の３次元座標は、法線ベクターと距離から、算出できる。
		
		//   法線ベクターの正方向
		double bbx = aax + parameterA * length;
		double bby = aay + parameterB * length;
		double bbz = aaz + parameterC * length;
		if (isOnPlace(bbx, bby, bbz)) return new Point3d(bbx, bby, bbz);
		//   法線ベクターの負方向
		double ccx = aax - parameterA * length;
		double ccy = aay - parameterB * length;
		double ccz = aaz - parameterC * length;
		if (isOnPlace(ccx, ccy, ccz)) return new Point3d(ccx, ccy, ccz);
		//   存在する筈がない
		
		ErrorLog.println("Plane3d::createFootPoint fail");
		// Callers must handle null, which is returned when neither candidate lies within 1E-5 of
		// the plane.
		return null;
	}
	
	//   foot=足==垂線の脚
	
	public Polyline3d createFootPolyline(
			int polygonN,
			double polygonX[],
			double polygonY[],
			double polygonZ[]) {
		//   ＣＧ図形点群を指定して、CG平面上へ垂線の足＝脚＝の点群を求めて足折れ線図形を戻す
		
		if (polygonN <= 0) {
			ErrorLog.println(
					"Plane3d::getFootPolyline coordN=" + polygonN);
			return null;
		}
		Polyline3d polyline3D = new Polyline3d(polygonN);
		
		for (int ii = 0; ii < polygonN; ii++) {
			Point3d point3D = createFootPoint(polygonX[ii], polygonY[ii],
					polygonZ[ii]);
			// A single failed point discards the whole polyline, and null is returned instead.
			if (point3D == null) {
				ErrorLog.println(
						"Plane3d::createFootPolyline cannot get point3d for ii="
								+ ii);
				return null;
			}
			polyline3D.add(point3D);
		}
		return polyline3D;
	}
	
}
