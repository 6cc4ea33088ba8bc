package ixdefen.geometry;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     ２次元の幾何計算　＝　static geometry of the XY plane
//
//     計算結果の一部は static 変数（intersectionX 等）で返すので、
//     呼び出した直後に読むこと。
//
//=======================================================================

public class Geom2d {

	/** 交点・垂線の足のＸ */
	public static double intersectionX = 0.0;
	/** 交点・垂線の足のＹ */
	public static double intersectionY = 0.0;
	/** １本目の線分上のパラメータ（始点0.0、終点1.0） */
	public static double parameterS = 0.0;
	/** ２本目の線分上のパラメータ（始点0.0、終点1.0） */
	public static double parameterT = 0.0;
	/** 平行線分の始点Ｘ */
	public static double parallelX0 = 0.0;
	/** 平行線分の始点Ｙ */
	public static double parallelY0 = 0.0;
	/** 平行線分の終点Ｘ */
	public static double parallelX1 = 0.0;
	/** 平行線分の終点Ｙ */
	public static double parallelY1 = 0.0;
	/** ポリライン上の距離 */
	public static double distance1 = 0.0;

	/** 地図座標の単位（ＸＹ）の既定値 */
	private static final double MAP_PLACE_XY_DEFAULT = 0.01;
	/** 地図座標の単位（Ｚ）の既定値 */
	private static final double MAP_PLACE_Z_DEFAULT = 0.01;
	/** 地図座標の単位（ＸＹ）。同一判定と丸めに使う */
	private static double mapPlaceXY = MAP_PLACE_XY_DEFAULT;
	/** 地図座標の単位（Ｚ）。同一判定と丸めに使う */
	private static double mapPlaceZ = MAP_PLACE_Z_DEFAULT;

	/** 平行・ゼロ長とみなす値 */
	private static final double EPS = 1.0e-12;

	//-----------------------------------------------------------------------
	// 地図座標の単位
	//-----------------------------------------------------------------------

	/**
	 * 地図座標の単位を設定する。
	 * @param placeXY 平面の単位（例 0.001 = mm）
	 * @param placeZ 高さの単位
	 */
	public static void setMapTolerance(double placeXY, double placeZ) {
		if (placeXY <= 0.0 || placeZ <= 0.0) {
			ErrorLog.println("Geom2d::setMapTolerance placeXY=" + placeXY + " placeZ=" + placeZ);
			return;
		}
		mapPlaceXY = placeXY;
		mapPlaceZ = placeZ;
	}

	/** 地図座標の単位を既定値（0.01, 0.01）に戻す */
	public static void setMapToleranceDefault() {
		mapPlaceXY = MAP_PLACE_XY_DEFAULT;
		mapPlaceZ = MAP_PLACE_Z_DEFAULT;
	}

	/** 平面の地図座標の単位 */
	static double getMapPlaceXY() {
		return mapPlaceXY;
	}

	/** 高さの地図座標の単位 */
	static double getMapPlaceZ() {
		return mapPlaceZ;
	}

	/** 平面の地図座標の単位で丸める */
	public static double roundMapPlace(double value) {
		return roundMapPlace(value, mapPlaceXY);
	}

	/**
	 * 指定単位で四捨五入する（絶対値で丸めるので -0.0006 は -0.001 になる）。
	 * @param value 値
	 * @param place 単位（例 0.001）
	 */
	public static double roundMapPlace(double value, double place) {
		if (place <= 0.0) return value;
		double inverse = 1.0 / place;
		double count = Math.floor(Math.abs(value) * inverse + 0.5);
		if (value < 0.0) count = -count;
		// 単位の逆数が整数（1000 等）なら割り算で戻すと誤差が小さい
		double inverseInt = Math.rint(inverse);
		double result;
		if (inverseInt >= 1.0 && Math.abs(inverse - inverseInt) < 1.0e-9 * inverseInt) {
			result = count / inverseInt;
		} else {
			result = count * place;
		}
		if (result == 0.0) result = 0.0;	// -0.0 を 0.0 にする
		return result;
	}

	/** ２値が平面の地図座標の単位の半分未満の差なら同じとする */
	public static boolean isSame(double value0, double value1) {
		return Math.abs(value0 - value1) < mapPlaceXY * 0.5;
	}

	/** ２点のＸＹが同じか（地図座標の単位） */
	public static boolean isSame(double x0, double y0, double x1, double y1) {
		return isSame(x0, x1) && isSame(y0, y1);
	}

	//-----------------------------------------------------------------------
	// 面積・向き
	//-----------------------------------------------------------------------

	/**
	 * 多角形の符号付き面積。左回り（反時計回り）が正。閉じていても閉じていなくても同じ値。
	 */
	public static double getArea(int count, double[] x, double[] y) {
		if (count < 3) return 0.0;
		double x0 = x[0];
		double y0 = y[0];
		double sum = 0.0;
		for (int ii = 1; ii < count - 1; ii++) {
			sum += (x[ii] - x0) * (y[ii + 1] - y0) - (x[ii + 1] - x0) * (y[ii] - y0);
		}
		return sum * 0.5;
	}

	/**
	 * ベクトル(dx,dy)の方向角（ラジアン 0～2π）。X軸の正の向きから左回りに測る。
	 */
	public static double getAngle(double dx, double dy) {
		double angle = Math.atan2(dy, dx);
		if (angle < 0.0) angle += 2.0 * Math.PI;
		return angle;
	}

	/**
	 * 点(x1,y1)での角度（ラジアン 0～2π）。(x1,y1)→(x2,y2) から (x1,y1)→(x0,y0) へ左回りに測る。
	 * 左回りの多角形の頂点では内角になる。
	 */
	public static double getAngle(double x0, double y0, double x1, double y1, double x2, double y2) {
		double angle0 = Math.atan2(y0 - y1, x0 - x1);
		double angle2 = Math.atan2(y2 - y1, x2 - x1);
		double angle = angle0 - angle2;
		while (angle < 0.0) angle += 2.0 * Math.PI;
		while (angle >= 2.0 * Math.PI) angle -= 2.0 * Math.PI;
		return angle;
	}

	//-----------------------------------------------------------------------
	// 点列
	//-----------------------------------------------------------------------

	/**
	 * 連続する同一点（地図座標の単位）を除き、残った点数を返す。配列は前詰めにする。
	 */
	public static int removeSamePoint(int count, double[] x, double[] y) {
		if (count < 2) return count;
		int nn = 1;
		for (int ii = 1; ii < count; ii++) {
			if (isSame(x[nn - 1], y[nn - 1], x[ii], y[ii])) continue;
			x[nn] = x[ii];
			y[nn] = y[ii];
			nn++;
		}
		return nn;
	}

	/** 点列の順番を逆にする */
	public static void reverse(int count, double[] x, double[] y) {
		for (int ii = 0, jj = count - 1; ii < jj; ii++, jj--) {
			double tx = x[ii]; x[ii] = x[jj]; x[jj] = tx;
			double ty = y[ii]; y[ii] = y[jj]; y[jj] = ty;
		}
	}

	//-----------------------------------------------------------------------
	// 線分
	//-----------------------------------------------------------------------

	/**
	 * ２線分の交点。両方の線分上（端点を含む）で交われば true で、
	 * intersectionX/Y、parameterS（１本目）、parameterT（２本目）を設定する。平行なら false。
	 */
	public static boolean getIntersection(
			double fromX1, double fromY1, double toX1, double toY1,
			double fromX2, double fromY2, double toX2, double toY2) {
		double ax = toX1 - fromX1;
		double ay = toY1 - fromY1;
		double bx = toX2 - fromX2;
		double by = toY2 - fromY2;
		double den = ax * by - ay * bx;
		double scale = (Math.abs(ax) + Math.abs(ay)) * (Math.abs(bx) + Math.abs(by));
		if (scale == 0.0 || Math.abs(den) <= EPS * scale) return false;
		double cx = fromX2 - fromX1;
		double cy = fromY2 - fromY1;
		double ss = (cx * by - cy * bx) / den;
		double tt = (cx * ay - cy * ax) / den;
		if (ss < 0.0 || ss > 1.0 || tt < 0.0 || tt > 1.0) return false;
		parameterS = ss;
		parameterT = tt;
		if (ss == 0.0) {
			intersectionX = fromX1; intersectionY = fromY1;
		} else if (ss == 1.0) {
			intersectionX = toX1; intersectionY = toY1;
		} else if (tt == 0.0) {
			intersectionX = fromX2; intersectionY = fromY2;
		} else if (tt == 1.0) {
			intersectionX = toX2; intersectionY = toY2;
		} else {
			intersectionX = fromX1 + ax * ss;
			intersectionY = fromY1 + ay * ss;
		}
		return true;
	}

	/**
	 * 点(px,py)から線分への垂線の足。足が線分上（端点を含む）なら true。
	 * intersectionX/Y と parameterS を設定する（線分外でも設定する）。長さゼロの線分は false。
	 */
	public static boolean getFootSegment(double px, double py,
			double x0, double y0, double x1, double y1) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0) return false;
		double ss = ((px - x0) * dx + (py - y0) * dy) / len2;
		parameterS = ss;
		intersectionX = x0 + dx * ss;
		intersectionY = y0 + dy * ss;
		return 0.0 <= ss && ss <= 1.0;
	}

	/**
	 * 線分を左（isLeft=true）または右へ distance だけ平行移動した線分を parallelX0..parallelY1 に設定する。
	 * 長さゼロの線分は false。
	 */
	public static boolean getParallelSegment(double x0, double y0, double x1, double y1,
			boolean isLeft, double distance) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0.0) return false;
		// 左の法線 (-dy, dx)
		double nx = -dy / len * distance;
		double ny = dx / len * distance;
		if (!isLeft) {
			nx = -nx;
			ny = -ny;
		}
		parallelX0 = x0 + nx;
		parallelY0 = y0 + ny;
		parallelX1 = x1 + nx;
		parallelY1 = y1 + ny;
		return true;
	}

	/**
	 * ２線分が同一直線上で重なる区間を求める。重なりがあれば true で、
	 * parameterS、parameterT に重なり区間の両端を１本目の線分のパラメータで設定する（S&lt;T）。
	 * @param hasTouch true なら端点で接するだけ（区間の長さゼロ）も重なりとする
	 */
	public static boolean getOverlap(
			double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3, boolean hasTouch) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0) return false;
		double len = Math.sqrt(len2);
		// ２本目の両端が１本目の直線上にあるか（地図座標の単位の半分以内）
		double tol = mapPlaceXY * 0.5;
		double d2 = Math.abs((x2 - x0) * dy - (y2 - y0) * dx) / len;
		double d3 = Math.abs((x3 - x0) * dy - (y3 - y0) * dx) / len;
		if (d2 >= tol || d3 >= tol) return false;
		double s2 = ((x2 - x0) * dx + (y2 - y0) * dy) / len2;
		double s3 = ((x3 - x0) * dx + (y3 - y0) * dy) / len2;
		double sMin = Math.max(0.0, Math.min(s2, s3));
		double sMax = Math.min(1.0, Math.max(s2, s3));
		double overlap = (sMax - sMin) * len;
		if (overlap < 0.0) return false;
		if (!hasTouch && overlap < tol) return false;
		parameterS = sMin;
		parameterT = sMax;
		return true;
	}

	/**
	 * ポリライン上の点(px,py)までの、ポリラインに沿った距離を distance1 に設定する。
	 * 点がどの線分上にもなければ false。
	 * @param useMapPlace true なら地図座標の単位の半分以内を線分上とする、false なら 1.0e-9 以内
	 */
	public static boolean getDistanceOn(int count, double[] x, double[] y, double px, double py,
			boolean useMapPlace) {
		double tol = useMapPlace ? mapPlaceXY * 0.5 : 1.0e-9;
		double sum = 0.0;
		for (int ii = 1; ii < count; ii++) {
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len = Math.sqrt(dx * dx + dy * dy);
			if (len == 0.0) {
				if (Math.hypot(px - x[ii], py - y[ii]) <= tol) {
					distance1 = sum;
					return true;
				}
				continue;
			}
			double ss = ((px - x[ii - 1]) * dx + (py - y[ii - 1]) * dy) / (len * len);
			double fx = x[ii - 1] + dx * ss;
			double fy = y[ii - 1] + dy * ss;
			if (ss >= -tol / len && ss <= 1.0 + tol / len && Math.hypot(px - fx, py - fy) <= tol) {
				distance1 = sum + Math.max(0.0, Math.min(1.0, ss)) * len;
				return true;
			}
			sum += len;
		}
		return false;
	}

	/** 点(px,py)が線分上にあるか（許容距離 tol 以内） */
	static boolean isOnSegment(double px, double py, double x0, double y0, double x1, double y1, double tol) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0) return Math.hypot(px - x0, py - y0) <= tol;
		double ss = ((px - x0) * dx + (py - y0) * dy) / len2;
		if (ss < 0.0) return Math.hypot(px - x0, py - y0) <= tol;
		if (ss > 1.0) return Math.hypot(px - x1, py - y1) <= tol;
		return Math.hypot(px - (x0 + dx * ss), py - (y0 + dy * ss)) <= tol;
	}

	/** 点(px,py)から線分までの水平距離 */
	static double getDistanceSegment(double px, double py, double x0, double y0, double x1, double y1) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		double ss = (len2 == 0.0) ? 0.0 : ((px - x0) * dx + (py - y0) * dy) / len2;
		if (ss < 0.0) ss = 0.0;
		if (ss > 1.0) ss = 1.0;
		return Math.hypot(px - (x0 + dx * ss), py - (y0 + dy * ss));
	}

	/**
	 * ２線分が交わるか（端点での接触を含む）。同一直線上で重なる場合も true。
	 */
	static boolean isSegmentIntersect(double ax, double ay, double bx, double by,
			double cx, double cy, double dx, double dy) {
		double d1 = cross(cx, cy, dx, dy, ax, ay);
		double d2 = cross(cx, cy, dx, dy, bx, by);
		double d3 = cross(ax, ay, bx, by, cx, cy);
		double d4 = cross(ax, ay, bx, by, dx, dy);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return true;
		if (d1 == 0 && isBetween(cx, cy, dx, dy, ax, ay)) return true;
		if (d2 == 0 && isBetween(cx, cy, dx, dy, bx, by)) return true;
		if (d3 == 0 && isBetween(ax, ay, bx, by, cx, cy)) return true;
		if (d4 == 0 && isBetween(ax, ay, bx, by, dx, dy)) return true;
		return false;
	}

	private static double cross(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	private static boolean isBetween(double ax, double ay, double bx, double by, double px, double py) {
		return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
	}


	/**
	 * 点から直線（線分の延長を含む）への垂線の足を intersectionX/Y に、パラメータを parameterS に設定する。
	 * 線分の長さがゼロなら false。
	 */
	public static boolean getFootLine(double px, double py, double x0, double y0, double x1, double y1) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0) return false;
		double ss = ((px - x0) * dx + (py - y0) * dy) / len2;
		parameterS = ss;
		intersectionX = x0 + dx * ss;
		intersectionY = y0 + dy * ss;
		return true;
	}

	/**
	 * ポリライン上で点(px,py)に最も近い点を intersectionX/Y に、先頭からの距離を distance1 に設定する。
	 * 点がなければ false。
	 */
	public static boolean getNearestPoint(double px, double py, int count, double[] x, double[] y) {
		if (count < 1) return false;
		if (count == 1) {
			intersectionX = x[0];
			intersectionY = y[0];
			distance1 = 0.0;
			return true;
		}
		double best = Double.MAX_VALUE;
		double sum = 0.0;
		for (int ii = 1; ii < count; ii++) {
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len2 = dx * dx + dy * dy;
			double ss = (len2 == 0.0) ? 0.0 : ((px - x[ii - 1]) * dx + (py - y[ii - 1]) * dy) / len2;
			if (ss < 0.0) ss = 0.0;
			if (ss > 1.0) ss = 1.0;
			double fx = x[ii - 1] + dx * ss;
			double fy = y[ii - 1] + dy * ss;
			double dd = (fx - px) * (fx - px) + (fy - py) * (fy - py);
			if (dd < best) {
				best = dd;
				intersectionX = fx;
				intersectionY = fy;
				distance1 = sum + Math.sqrt(len2) * ss;
			}
			sum += Math.sqrt(len2);
		}
		return true;
	}

	/**
	 * ポリラインの先頭から distance の位置の点を intersectionX/Y に設定する（両端を含む）。
	 * 距離が負、または全長を超えれば false。
	 */
	public static boolean getPointDistance(int count, double[] x, double[] y, double distance) {
		int index = findSegment(count, x, y, distance);
		if (index < 0) return false;
		return true;
	}

	/**
	 * ポリラインの先頭から distance の位置で、進行方向の左（isLeft）または右へ length だけ離れた点を
	 * intersectionX/Y に設定する。向きはその位置の線分の向き。距離が範囲外なら false。
	 */
	public static boolean getPerpendicularPoint(int count, double[] x, double[] y, double distance,
			boolean isLeft, double length) {
		int index = findSegment(count, x, y, distance);
		if (index < 0) return false;
		double dx = x[index + 1] - x[index];
		double dy = y[index + 1] - y[index];
		double len = Math.hypot(dx, dy);
		double nx = -dy / len * length;
		double ny = dx / len * length;
		if (!isLeft) {
			nx = -nx;
			ny = -ny;
		}
		intersectionX += nx;
		intersectionY += ny;
		return true;
	}

	/**
	 * 先頭から distance の位置を含む（長さのある）線分の番号を返し、その位置を intersectionX/Y に設定する。
	 * 範囲外なら -1。
	 */
	private static int findSegment(int count, double[] x, double[] y, double distance) {
		if (count < 2 || distance < 0.0) return -1;
		double sum = 0.0;
		int last = -1;
		for (int ii = 1; ii < count; ii++) {
			double len = Math.hypot(x[ii] - x[ii - 1], y[ii] - y[ii - 1]);
			if (len == 0.0) continue;
			last = ii - 1;
			if (distance <= sum + len) {
				double ss = (distance - sum) / len;
				intersectionX = x[ii - 1] + (x[ii] - x[ii - 1]) * ss;
				intersectionY = y[ii - 1] + (y[ii] - y[ii - 1]) * ss;
				parameterS = ss;
				return ii - 1;
			}
			sum += len;
		}
		if (last >= 0 && distance - sum <= 1.0e-9 * Math.max(1.0, sum)) {
			intersectionX = x[last + 1];
			intersectionY = y[last + 1];
			parameterS = 1.0;
			return last;
		}
		return -1;
	}

	/**
	 * 点がポリラインのどちら側か。
	 * @param useNearestSegment true なら最も近い線分の向きで、false なら先頭・末尾を点で結んだ
	 *   多角形の向き（有向面積の符号）で決める
	 * @return 1：左、2：右、0：線上で決められない
	 */
	public static int getSidePolyline(double px, double py, int count, double[] x, double[] y, boolean useNearestSegment) {
		if (count < 2) return 0;
		double value;
		if (useNearestSegment) {
			double best = Double.MAX_VALUE;
			int nearest = -1;
			for (int ii = 1; ii < count; ii++) {
				double dd = getDistanceSegment(px, py, x[ii - 1], y[ii - 1], x[ii], y[ii]);
				if (dd < best) {
					best = dd;
					nearest = ii;
				}
			}
			if (best == 0.0) return 0;
			value = getCrossUnit(px, py, x, y, nearest);
			// 最も近い点が線分の端（頂点）なら、その前後の線分の向きを合わせて決める
			double dx = x[nearest] - x[nearest - 1];
			double dy = y[nearest] - y[nearest - 1];
			double ss = ((px - x[nearest - 1]) * dx + (py - y[nearest - 1]) * dy);
			if (ss <= 0.0 && nearest >= 2) value += getCrossUnit(px, py, x, y, nearest - 1);
			else if (ss >= dx * dx + dy * dy && nearest + 1 < count) value += getCrossUnit(px, py, x, y, nearest + 1);
		} else {
			double[] xs = new double[count + 1];
			double[] ys = new double[count + 1];
			System.arraycopy(x, 0, xs, 0, count);
			System.arraycopy(y, 0, ys, 0, count);
			xs[count] = px;
			ys[count] = py;
			value = getArea(count + 1, xs, ys);
		}
		if (value > 0.0) return 1;
		if (value < 0.0) return 2;
		return 0;
	}

	/** 線分 index-1 → index の左（正）・右（負）を、線分と点の距離で割った値 */
	private static double getCrossUnit(double px, double py, double[] x, double[] y, int index) {
		double dx = x[index] - x[index - 1];
		double dy = y[index] - y[index - 1];
		double len = Math.hypot(dx, dy);
		if (len == 0.0) return 0.0;
		double cross = dx * (py - y[index - 1]) - dy * (px - x[index - 1]);
		return cross / len / Math.max(Math.hypot(px - x[index - 1], py - y[index - 1]), 1.0e-300);
	}

	/**
	 * 点が多角形の内側か（交差数による判定）。
	 * @param eqCheck true なら線上（地図座標の単位の半分以内）も内側、false なら外側
	 */
	public static boolean isInsideCross(double px, double py, int count, double[] x, double[] y, boolean eqCheck) {
		int result = getInsideOnOutside(px, py, count, x, y, mapPlaceXY * 0.5);
		if (result == 0) return eqCheck;
		return result > 0;
	}

	/** ２本のポリラインが交わるか（接触を含む） */
	public static boolean isIntersect(int count0, double[] x0, double[] y0, int count1, double[] x1, double[] y1) {
		for (int ii = 1; ii < count0; ii++) {
			for (int jj = 1; jj < count1; jj++) {
				if (isSegmentIntersect(x0[ii - 1], y0[ii - 1], x0[ii], y0[ii], x1[jj - 1], y1[jj - 1], x1[jj], y1[jj])) return true;
			}
		}
		return false;
	}

	/**
	 * ポリライン（閉じていれば多角形）が自分自身と交わるか。隣り合う線分、閉じた先頭・末尾の線分は除く。
	 * 最初に見つけた交点を intersectionX/Y に設定する。
	 */
	public static boolean isIntersected(int count, double[] x, double[] y) {
		boolean closed = count >= 4 && x[0] == x[count - 1] && y[0] == y[count - 1];
		for (int ii = 1; ii < count; ii++) {
			for (int jj = ii + 2; jj < count; jj++) {
				if (closed && ii == 1 && jj == count - 1) continue;
				if (getIntersection(x[ii - 1], y[ii - 1], x[ii], y[ii], x[jj - 1], y[jj - 1], x[jj], y[jj])) return true;
			}
		}
		return false;
	}

	/**
	 * ポリライン０がポリライン１の上にあるか。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を線上とする
	 * @param checkMidpoint true なら頂点に加えて線分の中点も調べる
	 * @param isAnyPart true なら一部でも（頂点・中点の１つでも）上にあれば true、false ならすべて上にあるとき true
	 */
	public static boolean isOnPolyline(int count0, double[] x0, double[] y0, int count1, double[] x1, double[] y1,
			boolean useMapPlace, boolean checkMidpoint, boolean isAnyPart) {
		if (count0 < 1 || count1 < 1) return false;
		double tol = useMapPlace ? mapPlaceXY * 0.5 : 1.0e-9;
		for (int ii = 0; ii < count0; ii++) {
			boolean on = isOnPolyline(x0[ii], y0[ii], count1, x1, y1, tol);
			if (on && isAnyPart) return true;
			if (!on && !isAnyPart) return false;
			if (checkMidpoint && ii > 0) {
				on = isOnPolyline((x0[ii] + x0[ii - 1]) / 2.0, (y0[ii] + y0[ii - 1]) / 2.0, count1, x1, y1, tol);
				if (on && isAnyPart) return true;
				if (!on && !isAnyPart) return false;
			}
		}
		return !isAnyPart;
	}

	private static boolean isOnPolyline(double px, double py, int count, double[] x, double[] y, double tol) {
		if (count == 1) return Math.hypot(px - x[0], py - y[0]) <= tol;
		for (int ii = 1; ii < count; ii++) {
			if (isOnSegment(px, py, x[ii - 1], y[ii - 1], x[ii], y[ii], tol)) return true;
		}
		return false;
	}

	/**
	 * 線分が矩形と交わるか（矩形の中にある場合を含む）。
	 * @param hasTouch true なら辺に接するだけでも交わるとする
	 */
	public static boolean isIntersectRectangle(double x0, double y0, double x1, double y1,
			double minX, double minY, double maxX, double maxY, boolean hasTouch) {
		// リャン・バースキーのクリッピング
		double t0 = 0.0, t1 = 1.0;
		double dx = x1 - x0, dy = y1 - y0;
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { x0 - minX, maxX - x0, y0 - minY, maxY - y0 };
		for (int ii = 0; ii < 4; ii++) {
			if (p[ii] == 0.0) {
				if (q[ii] < 0.0) return false;
				if (q[ii] == 0.0 && !hasTouch) return false;
				continue;
			}
			double r = q[ii] / p[ii];
			if (p[ii] < 0.0) {
				if (r > t1) return false;
				if (r > t0) t0 = r;
			} else {
				if (r < t0) return false;
				if (r < t1) t1 = r;
			}
		}
		if (t0 > t1) return false;
		if (hasTouch) return true;
		// 接するだけ（矩形の内部を通らない）でないか、通る部分の中点で確かめる
		double tm = (t0 + t1) / 2.0;
		double mx = x0 + dx * tm, my = y0 + dy * tm;
		return minX < mx && mx < maxX && minY < my && my < maxY;
	}

	/**
	 * ２本のポリラインが重なる（同じ線の上にある）部分の長さの合計。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を同じ線の上とする
	 */
	public static double getOverlapLength(int count0, double[] x0, double[] y0, int count1, double[] x1, double[] y1,
			boolean useMapPlace) {
		double tol = useMapPlace ? mapPlaceXY * 0.5 : 1.0e-9;
		double sum = 0.0;
		for (int ii = 1; ii < count0; ii++) {
			double len = Math.hypot(x0[ii] - x0[ii - 1], y0[ii] - y0[ii - 1]);
			if (len == 0.0) continue;
			for (double[] interval : getOverlapIntervals(x0[ii - 1], y0[ii - 1], x0[ii], y0[ii], count1, x1, y1, tol)) {
				sum += (interval[1] - interval[0]) * len;
			}
		}
		return sum;
	}

	/**
	 * 線分 (ax,ay)-(bx,by) のうち、ポリラインの線分と同じ線の上にある区間（パラメータ、重ならないよう合わせたもの）。
	 */
	static java.util.ArrayList<double[]> getOverlapIntervals(double ax, double ay, double bx, double by,
			int count, double[] x, double[] y, double tol) {
		java.util.ArrayList<double[]> intervals = new java.util.ArrayList<double[]>();
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		double len = Math.sqrt(len2);
		for (int jj = 1; jj < count; jj++) {
			double d0 = Math.abs((x[jj - 1] - ax) * dy - (y[jj - 1] - ay) * dx) / len;
			double d1 = Math.abs((x[jj] - ax) * dy - (y[jj] - ay) * dx) / len;
			if (d0 > tol || d1 > tol) continue;
			double s0 = ((x[jj - 1] - ax) * dx + (y[jj - 1] - ay) * dy) / len2;
			double s1 = ((x[jj] - ax) * dx + (y[jj] - ay) * dy) / len2;
			double lo = Math.max(0.0, Math.min(s0, s1));
			double hi = Math.min(1.0, Math.max(s0, s1));
			if (hi - lo > 0.0) intervals.add(new double[] { lo, hi });
		}
		intervals.sort((a, b) -> Double.compare(a[0], b[0]));
		java.util.ArrayList<double[]> merged = new java.util.ArrayList<double[]>();
		for (double[] interval : intervals) {
			if (!merged.isEmpty() && interval[0] <= merged.get(merged.size() - 1)[1]) {
				double[] last = merged.get(merged.size() - 1);
				last[1] = Math.max(last[1], interval[1]);
			} else {
				merged.add(new double[] { interval[0], interval[1] });
			}
		}
		return merged;
	}

	//-----------------------------------------------------------------------
	// 内外判定
	//-----------------------------------------------------------------------

	/**
	 * 点が多角形の内側か（角度の和による判定）。多角形は閉じていても閉じていなくてもよい。
	 * @param eqCheck true なら多角形の線上も内側とする、false なら線上は外側とする
	 * @param useMapPlace true なら線上の判定に地図座標の単位の半分を使う、false なら 1.0e-9
	 */
	public static boolean isInsideAngle(double px, double py, int count, double[] x, double[] y,
			boolean eqCheck, boolean useMapPlace) {
		if (count < 3) return false;
		double tol = useMapPlace ? mapPlaceXY * 0.5 : 1.0e-9;
		int nn = count;
		if (x[0] == x[nn - 1] && y[0] == y[nn - 1]) nn--;
		if (nn < 3) return false;
		double sum = 0.0;
		for (int ii = 0; ii < nn; ii++) {
			int jj = (ii + 1) % nn;
			if (isOnSegment(px, py, x[ii], y[ii], x[jj], y[jj], tol)) return eqCheck;
			double a0 = Math.atan2(y[ii] - py, x[ii] - px);
			double a1 = Math.atan2(y[jj] - py, x[jj] - px);
			double da = a1 - a0;
			while (da > Math.PI) da -= 2.0 * Math.PI;
			while (da < -Math.PI) da += 2.0 * Math.PI;
			sum += da;
		}
		return Math.abs(sum) > Math.PI;
	}

	/**
	 * 点の内外判定（交差数による）。線上の点は 0。
	 * @return 1:内、0:線上、-1:外
	 */
	static int getInsideOnOutside(double px, double py, int count, double[] x, double[] y, double tol) {
		if (count < 3) return -1;
		int nn = count;
		if (x[0] == x[nn - 1] && y[0] == y[nn - 1]) nn--;
		if (nn < 3) return -1;
		boolean inside = false;
		for (int ii = 0, jj = nn - 1; ii < nn; jj = ii++) {
			if (isOnSegment(px, py, x[jj], y[jj], x[ii], y[ii], tol)) return 0;
			if ((y[ii] > py) != (y[jj] > py)) {
				double xx = (x[jj] - x[ii]) * (py - y[ii]) / (y[jj] - y[ii]) + x[ii];
				if (px < xx) inside = !inside;
			}
		}
		return inside ? 1 : -1;
	}

	//-----------------------------------------------------------------------
	// アフィン変換
	//-----------------------------------------------------------------------

	/**
	 * ３点の対応からアフィン変換の３×３行列を求める。
	 * (x1,y1)→(u1,v1)、(x2,y2)→(u2,v2)、(x3,y3)→(u3,v3)。３点が一直線上なら null。
	 */
	public static double[][] getMatrix(
			double x1, double y1, double x2, double y2, double x3, double y3,
			double u1, double v1, double u2, double v2, double u3, double v3) {
		double det = (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
		if (det == 0.0) {
			ErrorLog.println("Geom2d::getMatrix three points on a line");
			return null;
		}
		// u = a*x + b*y + c
		double a = ((u2 - u1) * (y3 - y1) - (u3 - u1) * (y2 - y1)) / det;
		double b = ((x2 - x1) * (u3 - u1) - (x3 - x1) * (u2 - u1)) / det;
		double c = u1 - a * x1 - b * y1;
		double d = ((v2 - v1) * (y3 - y1) - (v3 - v1) * (y2 - y1)) / det;
		double e = ((x2 - x1) * (v3 - v1) - (x3 - x1) * (v2 - v1)) / det;
		double f = v1 - d * x1 - e * y1;
		return new double[][] { { a, b, c }, { d, e, f }, { 0.0, 0.0, 1.0 } };
	}

	/**
	 * ３×３行列で点列を変換する（java.awt.geom.AffineTransform#transform と同じ引数の並び）。
	 */
	public static void transform(double[][] matrix, double[] src, int srcOffset, double[] dst, int dstOffset, int count) {
		double[] work = new double[count * 2];
		for (int ii = 0; ii < count; ii++) {
			double xx = src[srcOffset + ii * 2];
			double yy = src[srcOffset + ii * 2 + 1];
			work[ii * 2] = matrix[0][0] * xx + matrix[0][1] * yy + matrix[0][2];
			work[ii * 2 + 1] = matrix[1][0] * xx + matrix[1][1] * yy + matrix[1][2];
		}
		System.arraycopy(work, 0, dst, dstOffset, count * 2);
	}

	/** ３×３行列で１点を変換し dst[0], dst[1] に入れる */
	public static void transform(double[][] matrix, double x, double y, double[] dst) {
		double xx = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2];
		double yy = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2];
		dst[0] = xx;
		dst[1] = yy;
	}

}
