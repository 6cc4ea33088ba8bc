package ixdefen.tin;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.net.NetWork;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteSideNet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;

/**
 * 点と線分から TIN(制約付きドロネー三角形分割)を作成する。
 * <ol>
 * <li>addPoint, addSegment, addPolyline で点と線分を登録する(同じXYの点は１つにする)</li>
 * <li>setUp で線分を数える(createTIN は必要なら自分で呼ぶ)</li>
 * <li>createTIN で三角形を作り TriPointTile に登録する</li>
 * </ol>
 * 点は逐次追加して辺の入れ替えでドロネー条件を保ち、線分は交差する辺の入れ替えで三角形の辺にする。
 * 線分どうしが交差する場合は交点を頂点に加える。
 */
public class TINCreator implements Measurable, PointProcessable, PolylineProcessable{
	/** 同じ点とみなすXYの差 */
	private static final double SAME_XY = 1.0e-5;
	/** 標高なし(垂直面の２つ目の標高が無い) */
	private static final double NO_Z = Double.NaN;

	private final TINCreateInfo info;
	private Rect2d restrictRect = null;

	/* 点(局所座標: 原点 originX, originY) */
	private final double originX;
	private final double originY;
	private double[] px;
	private double[] py;
	private double[] pz;
	/** 同じXYで異なる標高(垂直な面) */
	private double[] pzAlt;
	private Object[] psrc;
	private int np = 0;
	/** super三角形の頂点の先頭番号(三角形分割の作成中のみ0以上) */
	private int superBase = -1;
	/** 点の重複検索 */
	private long[] hashKeyX;
	private long[] hashKeyY;
	private int[] hashValue;
	private int hashCount = 0;

	/* 線分(頂点番号の組) */
	private int[] segA = new int[64];
	private int[] segB = new int[64];
	private Object[] segSrc = new Object[64];
	private int ns = 0;

	/* 三角形: 頂点 tv[3t+k](左回り)、辺k(tv[3t+k]→tv[3t+k+1])の隣 tn[3t+k]、辺kが線分か tc[3t+k] */
	private int[] tv;
	private int[] tn;
	private boolean[] tc;
	private Object[] tcs;
	private boolean[] alive;
	private int nt = 0;
	/** 頂点を含む三角形 */
	private int[] vt;

	/* 経過 */
	private volatile boolean isCanceled = false;
	private volatile boolean isDone = false;
	private volatile int progress = 0;
	private volatile String activity = null;
	private boolean isSetUp = false;
	/** createTIN で出力した三角形の番号 */
	private int[] resultTriangle = null;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する点の数
	 * @param info オプション
	 */
	public TINCreator(Rect2d rect2d, int count, TINCreateInfo info){
		this.info = (info == null) ? new TINCreateInfo(1) : info;
		boolean valid = rect2d != null && rect2d.minX <= rect2d.maxX && rect2d.minY <= rect2d.maxY;
		originX = valid ? (rect2d.minX + rect2d.maxX) / 2.0 : 0.0;
		originY = valid ? (rect2d.minY + rect2d.maxY) / 2.0 : 0.0;
		int capacity = Math.max(count, 16) + 3;
		px = new double[capacity];
		py = new double[capacity];
		pz = new double[capacity];
		pzAlt = new double[capacity];
		psrc = new Object[capacity];
		int hashCapacity = Integer.highestOneBit(Math.max(capacity * 2, 32)) * 2;
		hashKeyX = new long[hashCapacity];
		hashKeyY = new long[hashCapacity];
		hashValue = new int[hashCapacity];
		Arrays.fill(hashValue, -1);
	}

	/** 出力する三角形を重心がこの矩形内のものに限る */
	public void setRestrictRectangle(Rect2d rect){
		restrictRect = rect;
	}

	/*------------------------------ 登録 ------------------------------*/

	private void growPoint(){
		int capacity = px.length * 2;
		px = Arrays.copyOf(px, capacity);
		py = Arrays.copyOf(py, capacity);
		pz = Arrays.copyOf(pz, capacity);
		pzAlt = Arrays.copyOf(pzAlt, capacity);
		psrc = Arrays.copyOf(psrc, capacity);
		if(vt != null) vt = Arrays.copyOf(vt, capacity);
	}

	private int hashSlot(long kx, long ky){
		long h = kx * 0x9E3779B97F4A7C15L + ky * 0xC2B2AE3D27D4EB4FL;
		return (int)(h ^ (h >>> 29)) & (hashValue.length - 1);
	}

	private void rehash(){
		long[] oldX = hashKeyX;
		long[] oldY = hashKeyY;
		int[] oldV = hashValue;
		hashKeyX = new long[oldV.length * 2];
		hashKeyY = new long[oldV.length * 2];
		hashValue = new int[oldV.length * 2];
		Arrays.fill(hashValue, -1);
		for(int ii = 0; ii < oldV.length; ii++){
			if(oldV[ii] < 0) continue;
			int k = hashSlot(oldX[ii], oldY[ii]);
			while(hashValue[k] >= 0) k = (k + 1) & (hashValue.length - 1);
			hashKeyX[k] = oldX[ii];
			hashKeyY[k] = oldY[ii];
			hashValue[k] = oldV[ii];
		}
	}

	/**
	 * 点の番号を返す。同じXYの点が無ければ追加する。
	 */
	private int vertex(double x, double y, double z, Object source){
		double lx = x - originX;
		double ly = y - originY;
		long kx = Math.round(lx / SAME_XY);
		long ky = Math.round(ly / SAME_XY);
		int k = hashSlot(kx, ky);
		while(hashValue[k] >= 0){
			if(hashKeyX[k] == kx && hashKeyY[k] == ky){
				int v = hashValue[k];
				if(pz[v] != z && Double.isNaN(pzAlt[v])) pzAlt[v] = z;
				return v;
			}
			k = (k + 1) & (hashValue.length - 1);
		}
		if(np + 3 >= px.length) growPoint();
		px[np] = lx;
		py[np] = ly;
		pz[np] = z;
		pzAlt[np] = NO_Z;
		psrc[np] = source;
		hashKeyX[k] = kx;
		hashKeyY[k] = ky;
		hashValue[k] = np;
		if(++hashCount * 2 > hashValue.length) rehash();
		isSetUp = false;
		return np++;
	}

	private void addSegmentIndex(int a, int b, Object source){
		if(a == b) return;
		if(ns == segA.length){
			segA = Arrays.copyOf(segA, ns * 2);
			segB = Arrays.copyOf(segB, ns * 2);
			segSrc = Arrays.copyOf(segSrc, ns * 2);
		}
		segA[ns] = a;
		segB[ns] = b;
		segSrc[ns] = source;
		ns++;
		isSetUp = false;
	}

	public void addPoint(double x, double y, double z){
		vertex(x, y, z, null);
	}

	public void addPoint(double x, double y, double z, Object source){
		vertex(x, y, z, source);
	}

	@Override
	public void addPoint(Point3d point3d, Object source){
		vertex(point3d.x, point3d.y, point3d.z, source);
	}

	/**
	 * 線分を追加する。オプション1(線分を三角形の辺にする)が無ければ端点だけを使う。
	 */
	public void addSegment(double x1, double y1, double z1, double x2, double y2, double z2, Object source){
		int a = vertex(x1, y1, z1, source);
		int b = vertex(x2, y2, z2, source);
		if(info.getOption(TINCreateInfo.OPTION_USE_SEGMENT)) addSegmentIndex(a, b, source);
	}

	/**
	 * ポリラインを追加する。
	 * @param type 1:線分を三角形の辺にする、それ以外:頂点だけを使う
	 */
	public void addPolyline0(int n, double[] x, double[] y, double[] z, int type, Object source){
		int prev = -1;
		for(int ii = 0; ii < n; ii++){
			int v = vertex(x[ii], y[ii], z[ii], source);
			if(type == 1 && prev >= 0) addSegmentIndex(prev, v, source);
			prev = v;
		}
	}

	/**
	 * ポリラインを追加する。
	 * @param type 1:線分を三角形の辺にする、それ以外:頂点だけを使う
	 */
	public void addPolyline(Polyline3d polyline3d, int type, Object source){
		addPolyline0(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), type, source);
	}

	/**
	 * ポリラインを追加する。オプション1(線分を三角形の辺にする)が無ければ頂点だけを使う。
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object source){
		addPolyline(polyline3d, info.getOption(TINCreateInfo.OPTION_USE_SEGMENT) ? 1 : 0, source);
	}

	/** 登録した点の数(同じXYは１つ) */
	public int getPointCount(){ return (superBase >= 0) ? np - 3 : np; }

	/** 三角形の辺にする線分の数 */
	public int getSideCount(){ return ns; }

	/**
	 * 作成の準備。重なる線分を１つにする。
	 */
	public void setUp(){
		// 同じ２点を結ぶ線分は１つにする
		long[] key = new long[ns];
		for(int ii = 0; ii < ns; ii++){
			int a = Math.min(segA[ii], segB[ii]);
			int b = Math.max(segA[ii], segB[ii]);
			key[ii] = ((long)a << 32) | (b & 0xffffffffL);
		}
		Integer[] order = new Integer[ns];
		for(int ii = 0; ii < ns; ii++) order[ii] = ii;
		Arrays.sort(order, (p, q) -> Long.compare(key[p], key[q]));
		int[] a2 = new int[Math.max(ns, 1)];
		int[] b2 = new int[Math.max(ns, 1)];
		Object[] s2 = new Object[Math.max(ns, 1)];
		int count = 0;
		for(int ii = 0; ii < ns; ii++){
			int k = order[ii];
			if(ii > 0 && key[k] == key[order[ii - 1]]) continue;
			a2[count] = segA[k];
			b2[count] = segB[k];
			s2[count] = segSrc[k];
			count++;
		}
		segA = a2;
		segB = b2;
		segSrc = s2;
		ns = count;
		isSetUp = true;
		Chk.wrt("TINCreator::setUp point=" + np + " side=" + ns);
	}

	/*------------------------------ 判定 ------------------------------*/

	/** 向き(正:左回り) */
	private double orient(int a, int b, int c){
		double detL = (px[b] - px[a]) * (py[c] - py[a]);
		double detR = (py[b] - py[a]) * (px[c] - px[a]);
		double det = detL - detR;
		double bound = 1.0e-14 * (Math.abs(detL) + Math.abs(detR));
		if(Math.abs(det) > bound) return det;
		BigDecimal bx = new BigDecimal(px[b]).subtract(new BigDecimal(px[a]));
		BigDecimal by = new BigDecimal(py[b]).subtract(new BigDecimal(py[a]));
		BigDecimal cx = new BigDecimal(px[c]).subtract(new BigDecimal(px[a]));
		BigDecimal cy = new BigDecimal(py[c]).subtract(new BigDecimal(py[a]));
		return bx.multiply(cy).subtract(by.multiply(cx)).signum();
	}

	/** 左回りの a,b,c の外接円の内部に d があれば正 */
	private double inCircle(int a, int b, int c, int d){
		double adx = px[a] - px[d], ady = py[a] - py[d];
		double bdx = px[b] - px[d], bdy = py[b] - py[d];
		double cdx = px[c] - px[d], cdy = py[c] - py[d];
		double ad = adx * adx + ady * ady;
		double bd = bdx * bdx + bdy * bdy;
		double cd = cdx * cdx + cdy * cdy;
		double t1 = ad * (bdx * cdy - bdy * cdx);
		double t2 = bd * (cdx * ady - cdy * adx);
		double t3 = cd * (adx * bdy - ady * bdx);
		double det = t1 + t2 + t3;
		double perm = ad * (Math.abs(bdx * cdy) + Math.abs(bdy * cdx))
			+ bd * (Math.abs(cdx * ady) + Math.abs(cdy * adx))
			+ cd * (Math.abs(adx * bdy) + Math.abs(ady * bdx));
		if(Math.abs(det) > 1.0e-12 * perm) return det;
		BigDecimal[] x = new BigDecimal[3];
		BigDecimal[] y = new BigDecimal[3];
		int[] v = {a, b, c};
		BigDecimal dx = new BigDecimal(px[d]);
		BigDecimal dy = new BigDecimal(py[d]);
		for(int ii = 0; ii < 3; ii++){
			x[ii] = new BigDecimal(px[v[ii]]).subtract(dx);
			y[ii] = new BigDecimal(py[v[ii]]).subtract(dy);
		}
		BigDecimal[] l = new BigDecimal[3];
		for(int ii = 0; ii < 3; ii++) l[ii] = x[ii].multiply(x[ii]).add(y[ii].multiply(y[ii]));
		BigDecimal e = l[0].multiply(x[1].multiply(y[2]).subtract(y[1].multiply(x[2])))
			.add(l[1].multiply(x[2].multiply(y[0]).subtract(y[2].multiply(x[0]))))
			.add(l[2].multiply(x[0].multiply(y[1]).subtract(y[0].multiply(x[1]))));
		return e.signum();
	}

	/*------------------------------ 三角形の操作 ------------------------------*/

	private int newTriangle(int a, int b, int c){
		if(3 * (nt + 1) > tv.length){
			int capacity = tv.length * 2;
			tv = Arrays.copyOf(tv, capacity);
			tn = Arrays.copyOf(tn, capacity);
			tc = Arrays.copyOf(tc, capacity);
			tcs = Arrays.copyOf(tcs, capacity);
			alive = Arrays.copyOf(alive, capacity / 3);
		}
		int t = nt++;
		tv[3 * t] = a;
		tv[3 * t + 1] = b;
		tv[3 * t + 2] = c;
		tn[3 * t] = tn[3 * t + 1] = tn[3 * t + 2] = -1;
		tc[3 * t] = tc[3 * t + 1] = tc[3 * t + 2] = false;
		tcs[3 * t] = tcs[3 * t + 1] = tcs[3 * t + 2] = null;
		alive[t] = true;
		vt[a] = t;
		vt[b] = t;
		vt[c] = t;
		return t;
	}

	private void setTriangle(int t, int a, int b, int c, int na, int nb, int nc,
			boolean ca, boolean cb, boolean cc, Object sa, Object sb, Object sc){
		tv[3 * t] = a; tv[3 * t + 1] = b; tv[3 * t + 2] = c;
		tn[3 * t] = na; tn[3 * t + 1] = nb; tn[3 * t + 2] = nc;
		tc[3 * t] = ca; tc[3 * t + 1] = cb; tc[3 * t + 2] = cc;
		tcs[3 * t] = sa; tcs[3 * t + 1] = sb; tcs[3 * t + 2] = sc;
		vt[a] = t;
		vt[b] = t;
		vt[c] = t;
	}

	/** 三角形 t の隣 from を to に付け替える */
	private void replaceNeighbor(int t, int from, int to){
		if(t < 0) return;
		for(int k = 0; k < 3; k++){
			if(tn[3 * t + k] == from){
				tn[3 * t + k] = to;
				return;
			}
		}
	}

	/** 三角形 t で辺 a→b の番号。無ければ-1 */
	private int edgeIndex(int t, int a, int b){
		for(int k = 0; k < 3; k++){
			if(tv[3 * t + k] == a && tv[3 * t + (k + 1) % 3] == b) return k;
		}
		return -1;
	}

	/** 三角形 t での頂点 a の番号 */
	private int vertexIndex(int t, int a){
		for(int k = 0; k < 3; k++){
			if(tv[3 * t + k] == a) return k;
		}
		return -1;
	}

	/**
	 * 辺 a→b を持つ三角形。無ければ-1。
	 */
	private int findEdge(int a, int b){
		int start = vt[a];
		if(start < 0 || !alive[start]) return -1;
		int t = start;
		// 左回り
		do{
			int i = vertexIndex(t, a);
			if(tv[3 * t + (i + 1) % 3] == b) return t;
			t = tn[3 * t + (i + 2) % 3];
		}while(t >= 0 && t != start);
		if(t == start) return -1;
		// 外周に当たったら右回り
		t = start;
		while(true){
			int i = vertexIndex(t, a);
			t = tn[3 * t + i];
			if(t < 0 || t == start) return -1;
			i = vertexIndex(t, a);
			if(tv[3 * t + (i + 1) % 3] == b) return t;
		}
	}

	/**
	 * 三角形 t の辺 k を入れ替える。入れ替えた場合の２つの三角形は t と隣。
	 */
	private void flip(int t, int k){
		int u = tn[3 * t + k];
		int a = tv[3 * t + k];
		int b = tv[3 * t + (k + 1) % 3];
		int c = tv[3 * t + (k + 2) % 3];
		int tb = tn[3 * t + (k + 1) % 3];
		int tcN = tn[3 * t + (k + 2) % 3];
		boolean conB = tc[3 * t + (k + 1) % 3];
		boolean conC = tc[3 * t + (k + 2) % 3];
		Object srcB = tcs[3 * t + (k + 1) % 3];
		Object srcC = tcs[3 * t + (k + 2) % 3];
		int j = edgeIndex(u, b, a);
		int d = tv[3 * u + (j + 2) % 3];
		int ua = tn[3 * u + (j + 1) % 3];
		int ub = tn[3 * u + (j + 2) % 3];
		boolean conUA = tc[3 * u + (j + 1) % 3];
		boolean conUB = tc[3 * u + (j + 2) % 3];
		Object srcUA = tcs[3 * u + (j + 1) % 3];
		Object srcUB = tcs[3 * u + (j + 2) % 3];
		setTriangle(t, a, d, c, ua, u, tcN, conUA, false, conC, srcUA, null, srcC);
		setTriangle(u, d, b, c, ub, tb, t, conUB, conB, false, srcUB, srcB, null);
		replaceNeighbor(tb, t, u);
		replaceNeighbor(ua, u, t);
	}

	/**
	 * 辺を入れ替えてドロネー条件を満たす。線分の辺は入れ替えない。
	 * @param stack 調べる辺(三角形, 始点, 終点)
	 */
	private void legalize(ArrayDeque<int[]> stack){
		int guard = 0;
		while(!stack.isEmpty()){
			if(++guard > 100000000) {
				ErrorLog.println("TINCreator::legalize too many flips");
				stack.clear();
				return;
			}
			int[] e = stack.pop();
			int t = e[0];
			if(!alive[t]) continue;
			int k = edgeIndex(t, e[1], e[2]);
			if(k < 0) continue;
			int u = tn[3 * t + k];
			if(u < 0 || tc[3 * t + k]) continue;
			int a = tv[3 * t + k];
			int b = tv[3 * t + (k + 1) % 3];
			int c = tv[3 * t + (k + 2) % 3];
			int j = edgeIndex(u, b, a);
			if(j < 0) continue;
			int d = tv[3 * u + (j + 2) % 3];
			if(inCircle(a, b, c, d) <= 0.0) continue;
			// 四角形が凸でなければ入れ替えない
			if(orient(c, d, a) >= 0.0 || orient(c, d, b) <= 0.0) continue;
			flip(t, k);
			// t=(a,d,c) u=(d,b,c)
			stack.push(new int[]{t, a, d});
			stack.push(new int[]{t, c, a});
			stack.push(new int[]{u, d, b});
			stack.push(new int[]{u, b, c});
		}
	}

	/**
	 * 点を含む三角形を探す(歩いて進む)。
	 * @return 三角形。見つからなければ-1
	 */
	private int locate(int p, int start){
		int t = start;
		int guard = 0;
		int turn = 0;
		while(guard++ < 10 * nt + 100){
			boolean moved = false;
			for(int kk = 0; kk < 3; kk++){
				int k = (kk + turn) % 3;
				int a = tv[3 * t + k];
				int b = tv[3 * t + (k + 1) % 3];
				if(orient(a, b, p) < 0.0){
					int u = tn[3 * t + k];
					if(u < 0) return -1;
					t = u;
					moved = true;
					break;
				}
			}
			turn = (turn + 1) % 3;
			if(!moved) return t;
		}
		// 歩いて見つからない場合は全部調べる
		for(int ii = 0; ii < nt; ii++){
			if(!alive[ii]) continue;
			if(orient(tv[3 * ii], tv[3 * ii + 1], p) >= 0.0 && orient(tv[3 * ii + 1], tv[3 * ii + 2], p) >= 0.0
				&& orient(tv[3 * ii + 2], tv[3 * ii], p) >= 0.0) return ii;
		}
		return -1;
	}

	/**
	 * 点 p を三角形分割に加える。
	 * @return 加えた三角形(legalize後は p を含むとは限らない)。加えられなければ-1
	 */
	private int insertPoint(int p, int start){
		int t = locate(p, start);
		if(t < 0) return -1;
		int a = tv[3 * t], b = tv[3 * t + 1], c = tv[3 * t + 2];
		double o0 = orient(a, b, p);
		double o1 = orient(b, c, p);
		double o2 = orient(c, a, p);
		int onEdge = -1;
		int zero = 0;
		if(o0 == 0.0){ onEdge = 0; zero++; }
		if(o1 == 0.0){ onEdge = 1; zero++; }
		if(o2 == 0.0){ onEdge = 2; zero++; }
		if(zero >= 2) return -1;	// 頂点と同じ
		ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
		if(onEdge >= 0){
			splitEdge(t, onEdge, p, stack);
		}else{
			int n0 = tn[3 * t], n1 = tn[3 * t + 1], n2 = tn[3 * t + 2];
			boolean c0 = tc[3 * t], c1 = tc[3 * t + 1], c2 = tc[3 * t + 2];
			Object s0 = tcs[3 * t], s1 = tcs[3 * t + 1], s2 = tcs[3 * t + 2];
			int t1 = newTriangle(b, c, p);
			int t2 = newTriangle(c, a, p);
			setTriangle(t, a, b, p, n0, t1, t2, c0, false, false, s0, null, null);
			setTriangle(t1, b, c, p, n1, t2, t, c1, false, false, s1, null, null);
			setTriangle(t2, c, a, p, n2, t, t1, c2, false, false, s2, null, null);
			replaceNeighbor(n1, t, t1);
			replaceNeighbor(n2, t, t2);
			stack.push(new int[]{t, a, b});
			stack.push(new int[]{t1, b, c});
			stack.push(new int[]{t2, c, a});
		}
		legalize(stack);
		return vt[p];
	}

	/** 三角形 t の辺 k 上の点 p で辺を分ける。線分の辺は分けた２辺とも線分 */
	private void splitEdge(int t, int k, int p, ArrayDeque<int[]> stack){
		int a = tv[3 * t + k];
		int b = tv[3 * t + (k + 1) % 3];
		int c = tv[3 * t + (k + 2) % 3];
		int u = tn[3 * t + k];
		boolean con = tc[3 * t + k];
		Object src = tcs[3 * t + k];
		int tb = tn[3 * t + (k + 1) % 3];
		int tcN = tn[3 * t + (k + 2) % 3];
		boolean conB = tc[3 * t + (k + 1) % 3];
		boolean conC = tc[3 * t + (k + 2) % 3];
		Object srcB = tcs[3 * t + (k + 1) % 3];
		Object srcC = tcs[3 * t + (k + 2) % 3];
		int t2 = newTriangle(p, b, c);
		if(u < 0){
			setTriangle(t, a, p, c, -1, t2, tcN, con, false, conC, src, null, srcC);
			setTriangle(t2, p, b, c, -1, tb, t, con, conB, false, src, srcB, null);
			replaceNeighbor(tb, t, t2);
			stack.push(new int[]{t, c, a});
			stack.push(new int[]{t2, b, c});
			return;
		}
		int j = edgeIndex(u, b, a);
		int d = tv[3 * u + (j + 2) % 3];
		int ua = tn[3 * u + (j + 1) % 3];
		int ub = tn[3 * u + (j + 2) % 3];
		boolean conUA = tc[3 * u + (j + 1) % 3];
		boolean conUB = tc[3 * u + (j + 2) % 3];
		Object srcUA = tcs[3 * u + (j + 1) % 3];
		Object srcUB = tcs[3 * u + (j + 2) % 3];
		int u2 = newTriangle(p, a, d);
		// T1=(a,p,c) T2=(p,b,c) U1=(b,p,d) U2=(p,a,d)
		setTriangle(t, a, p, c, u2, t2, tcN, con, false, conC, src, null, srcC);
		setTriangle(t2, p, b, c, u, tb, t, con, conB, false, src, srcB, null);
		setTriangle(u, b, p, d, t2, u2, ub, con, false, conUB, src, null, srcUB);
		setTriangle(u2, p, a, d, t, ua, u, con, conUA, false, src, srcUA, null);
		replaceNeighbor(tb, t, t2);
		replaceNeighbor(ua, u, u2);
		stack.push(new int[]{t, c, a});
		stack.push(new int[]{t2, b, c});
		stack.push(new int[]{u, d, b});
		stack.push(new int[]{u2, a, d});
	}

	/*------------------------------ 線分 ------------------------------*/

	/** 辺 a-b(向きは問わない)を線分にする */
	private boolean markConstraint(int a, int b, Object source){
		boolean found = false;
		int t = findEdge(a, b);
		if(t >= 0){
			int k = edgeIndex(t, a, b);
			tc[3 * t + k] = true;
			tcs[3 * t + k] = source;
			found = true;
		}
		t = findEdge(b, a);
		if(t >= 0){
			int k = edgeIndex(t, b, a);
			tc[3 * t + k] = true;
			tcs[3 * t + k] = source;
			found = true;
		}
		return found;
	}

	/** 線分 a-b と p-q が端点以外で交わるか */
	private boolean isCrossing(int a, int b, int p, int q){
		if(p == a || p == b || q == a || q == b) return false;
		double o1 = orient(a, b, p);
		double o2 = orient(a, b, q);
		if(o1 == 0.0 || o2 == 0.0 || (o1 > 0.0) == (o2 > 0.0)) return false;
		double o3 = orient(p, q, a);
		double o4 = orient(p, q, b);
		return o3 != 0.0 && o4 != 0.0 && (o3 > 0.0) != (o4 > 0.0);
	}

	/**
	 * 線分 a-b を三角形の辺にする。
	 * @param depth 再帰の深さ
	 */
	private void insertSegment(int a, int b, Object source, int depth){
		if(a == b || depth > 64) return;
		if(markConstraint(a, b, source)) return;
		// a のまわりで、線分が通る三角形を探す
		int start = vt[a];
		int t = start;
		int found = -1;
		int guard = 0;
		do{
			int i = vertexIndex(t, a);
			int v1 = tv[3 * t + (i + 1) % 3];
			int v2 = tv[3 * t + (i + 2) % 3];
			// 線分上の頂点
			for(int v : new int[]{v1, v2}){
				if(orient(a, b, v) == 0.0 && dot(a, v, b) > 0.0 && dot(b, v, a) > 0.0){
					insertSegment(a, v, source, depth + 1);
					insertSegment(v, b, source, depth + 1);
					return;
				}
			}
			if(orient(a, v1, b) > 0.0 && orient(a, v2, b) < 0.0){
				found = t;
				break;
			}
			t = tn[3 * t + (i + 2) % 3];
		}while(t >= 0 && t != start && guard++ < 100000);
		if(found < 0){
			ErrorLog.println("TINCreator::insertSegment cannot find start a=" + a + " b=" + b);
			return;
		}
		// 交差する辺を集める(左の頂点, 右の頂点)
		ArrayDeque<int[]> crossing = new ArrayDeque<int[]>();
		t = found;
		int i = vertexIndex(t, a);
		int left = tv[3 * t + (i + 2) % 3];
		int right = tv[3 * t + (i + 1) % 3];
		guard = 0;
		while(guard++ < 10 * nt + 100){
			int k = edgeIndex(t, right, left);
			if(tc[3 * t + k]){
				// 線分どうしの交差: 交点を頂点に加えて分ける
				int q = addIntersection(a, b, right, left, depth);
				if(q < 0) return;
				insertSegment(a, q, source, depth + 1);
				insertSegment(q, b, source, depth + 1);
				return;
			}
			crossing.add(new int[]{left, right});
			int u = tn[3 * t + k];
			if(u < 0) return;
			int j = edgeIndex(u, left, right);
			int w = tv[3 * u + (j + 2) % 3];
			if(w == b) break;
			double o = orient(a, b, w);
			if(o == 0.0){
				// 線分上の頂点で分ける
				insertSegmentByFlip(a, w, crossing, source);
				insertSegment(w, b, source, depth + 1);
				return;
			}
			if(o > 0.0) left = w;
			else right = w;
			t = u;
		}
		insertSegmentByFlip(a, b, crossing, source);
	}

	private double dot(int o, int p, int q){
		return (px[p] - px[o]) * (px[q] - px[o]) + (py[p] - py[o]) * (py[q] - py[o]);
	}

	/**
	 * 交差する辺を入れ替えて a-b を辺にする(Sloan)。その後ドロネー条件を戻す。
	 */
	private void insertSegmentByFlip(int a, int b, ArrayDeque<int[]> crossing, Object source){
		ArrayList<int[]> created = new ArrayList<int[]>();
		int guard = 0;
		int limit = 1000 * (crossing.size() + 10);
		while(!crossing.isEmpty() && guard++ < limit){
			int[] e = crossing.poll();
			int t = findEdge(e[0], e[1]);
			if(t < 0) continue;
			int k = edgeIndex(t, e[0], e[1]);
			int u = tn[3 * t + k];
			if(u < 0) continue;
			int c = tv[3 * t + (k + 2) % 3];
			int j = edgeIndex(u, e[1], e[0]);
			int d = tv[3 * u + (j + 2) % 3];
			// 凸四角形なら入れ替える
			if(orient(c, d, e[0]) > 0.0 && orient(c, d, e[1]) < 0.0
				|| orient(c, d, e[0]) < 0.0 && orient(c, d, e[1]) > 0.0){
				if(orient(e[0], e[1], c) * orient(e[0], e[1], d) < 0.0){
					flip(t, k);
					if(isCrossing(a, b, c, d)) crossing.add(new int[]{c, d});
					else created.add(new int[]{c, d});
					continue;
				}
			}
			crossing.add(e);
		}
		if(!crossing.isEmpty()){
			ErrorLog.println("TINCreator::insertSegmentByFlip cannot insert a=" + a + " b=" + b);
		}
		markConstraint(a, b, source);
		ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
		for(int ii = 0; ii < created.size(); ii++){
			int[] e = created.get(ii);
			if((e[0] == a && e[1] == b) || (e[0] == b && e[1] == a)) continue;
			int t = findEdge(e[0], e[1]);
			if(t >= 0) stack.push(new int[]{t, e[0], e[1]});
		}
		legalize(stack);
	}

	/**
	 * 線分 a-b と線分の辺 p-q の交点を頂点に加え、p-q を交点で分けた２つの線分にする。
	 * 標高は既存の線分 p-q 上で補間する。
	 * @return 交点の頂点番号。加えられなければ-1
	 */
	private int addIntersection(int a, int b, int p, int q, int depth){
		double dx = px[b] - px[a], dy = py[b] - py[a];
		double ex = px[q] - px[p], ey = py[q] - py[p];
		double den = dx * ey - dy * ex;
		if(den == 0.0) return -1;
		double u = ((px[p] - px[a]) * dy - (py[p] - py[a]) * dx) / den;
		double x = px[p] + u * ex + originX;
		double y = py[p] + u * ey + originY;
		double z = pz[p] + u * (pz[q] - pz[p]);
		int t = findEdge(p, q);
		if(t < 0) return -1;
		Object source = tcs[3 * t + edgeIndex(t, p, q)];
		int n0 = np;
		int v = vertex(x, y, z, psrc[p]);
		if(v != n0) return (v == a || v == b || v == p || v == q) ? -1 : v;
		// 交点は丸めで辺から少しずれるので、p-q を線分でなくしてから普通に点を加え、線分を入れ直す
		unmarkConstraint(p, q);
		if(insertPoint(v, t) < 0) return -1;
		insertSegment(p, v, source, depth + 1);
		insertSegment(v, q, source, depth + 1);
		return v;
	}

	/** 辺 a-b を線分でなくする */
	private void unmarkConstraint(int a, int b){
		int t = findEdge(a, b);
		if(t >= 0){
			int k = edgeIndex(t, a, b);
			tc[3 * t + k] = false;
			tcs[3 * t + k] = null;
		}
		t = findEdge(b, a);
		if(t >= 0){
			int k = edgeIndex(t, b, a);
			tc[3 * t + k] = false;
			tcs[3 * t + k] = null;
		}
	}

	/*------------------------------ 作成 ------------------------------*/

	/**
	 * TINを作成して三角形を triPointTile に登録する。
	 * @return 作成できたらtrue。キャンセルや点の不足はfalse
	 */
	public boolean createTIN(TriPointTile triPointTile){
		isDone = false;
		try{
			if(!isSetUp) setUp();
			if(np < 3){
				ErrorLog.println("TINCreator::createTIN few points " + np);
				return false;
			}
			if(!triangulate()) return false;
			int[] tri = selectTriangle();
			if(tri == null) return false;
			resultTriangle = tri;
			activity = "三角形の登録";
			for(int ii = 0; ii < tri.length; ii++){
				int t = tri[ii];
				triPointTile.addTriPoint(createTriPoint(tv[3 * t], tv[3 * t + 1], tv[3 * t + 2]));
			}
			addVerticalTriangle(triPointTile);
			progress = 100;
			Chk.wrt("TINCreator::createTIN triangle=" + Fmt.insertComma(tri.length));
			return true;
		}finally{
			isDone = true;
		}
	}

	private TriPoint createTriPoint(int a, int b, int c){
		return new TriPoint(
			new Point3d(px[a] + originX, py[a] + originY, pz[a]),
			new Point3d(px[b] + originX, py[b] + originY, pz[b]),
			new Point3d(px[c] + originX, py[c] + originY, pz[c]));
	}

	/** 点と線分から三角形分割を作る */
	private boolean triangulate(){
		int n = np;
		// 点を区画ごとに蛇行順に並べて、探索を短くする
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for(int ii = 0; ii < n; ii++){
			minX = Math.min(minX, px[ii]);
			maxX = Math.max(maxX, px[ii]);
			minY = Math.min(minY, py[ii]);
			maxY = Math.max(maxY, py[ii]);
		}
		double size = Math.max(Math.max(maxX - minX, maxY - minY), 1.0);
		int division = Math.max(info.getDivCount(), (int)Math.sqrt(n / 4.0));
		final int[] cell = new int[n];
		for(int ii = 0; ii < n; ii++){
			int cx = (int)Math.min(division - 1, (px[ii] - minX) / size * division);
			int cy = (int)Math.min(division - 1, (py[ii] - minY) / size * division);
			cell[ii] = cy * division + (((cy & 1) == 0) ? cx : division - 1 - cx);
		}
		Integer[] order = new Integer[n];
		for(int ii = 0; ii < n; ii++) order[ii] = ii;
		Arrays.sort(order, (p, q) -> Integer.compare(cell[p], cell[q]));

		// super三角形
		if(np + 3 >= px.length) growPoint();
		double cx = (minX + maxX) / 2.0;
		double cy = (minY + maxY) / 2.0;
		double big = size * 1000.0;
		int s0 = np, s1 = np + 1, s2 = np + 2;
		superBase = np;
		np += 3;
		px[s0] = cx - 2.0 * big; py[s0] = cy - big;
		px[s1] = cx + 2.0 * big; py[s1] = cy - big;
		px[s2] = cx; py[s2] = cy + 2.0 * big;
		int capacity = 3 * (2 * n + 16);
		tv = new int[capacity];
		tn = new int[capacity];
		tc = new boolean[capacity];
		tcs = new Object[capacity];
		alive = new boolean[capacity / 3];
		vt = new int[px.length];
		Arrays.fill(vt, -1);
		nt = 0;
		int last = newTriangle(s0, s1, s2);

		activity = "点の追加";
		for(int ii = 0; ii < n; ii++){
			if(isCanceled) return false;
			int p = order[ii];
			int t = insertPoint(p, (last >= 0 && alive[last]) ? last : 0);
			if(t >= 0) last = t;
			if((ii & 1023) == 0){
				progress = (int)(70L * ii / n);
				activity = "点の追加 " + Fmt.insertComma(ii) + " / " + Fmt.insertComma(n);
			}
		}
		// 線分
		activity = "線分の追加";
		for(int ii = 0; ii < ns; ii++){
			if(isCanceled) return false;
			insertSegment(segA[ii], segB[ii], segSrc[ii], 0);
			if((ii & 255) == 0){
				progress = 70 + (int)(20L * ii / Math.max(ns, 1));
				activity = "線分の追加 " + Fmt.insertComma(ii) + " / " + Fmt.insertComma(ns);
			}
		}
		// super三角形の頂点につながる三角形を除く
		for(int t = 0; t < nt; t++){
			if(!alive[t]) continue;
			if(tv[3 * t] >= s0 && tv[3 * t] <= s2 || tv[3 * t + 1] >= s0 && tv[3 * t + 1] <= s2
				|| tv[3 * t + 2] >= s0 && tv[3 * t + 2] <= s2){
				alive[t] = false;
			}
		}
		for(int t = 0; t < nt; t++){
			if(!alive[t]) continue;
			for(int k = 0; k < 3; k++){
				int u = tn[3 * t + k];
				if(u >= 0 && !alive[u]) tn[3 * t + k] = -1;
			}
			for(int k = 0; k < 3; k++) vt[tv[3 * t + k]] = t;
		}
		fillConvexHull();
		flipFlatTriangle();
		progress = 95;
		return !isCanceled;
	}

	/** 外周のへこみに三角形を加えて凸包にする */
	private void fillConvexHull(){
		boolean added = true;
		int guard = 0;
		while(added && guard++ < 100){
			added = false;
			int ntNow = nt;
			for(int t = 0; t < ntNow; t++){
				if(!alive[t]) continue;
				for(int k = 0; k < 3; k++){
					if(tn[3 * t + k] >= 0) continue;
					// 外周の辺 a→b(内部は左)
					int a = tv[3 * t + k];
					int b = tv[3 * t + (k + 1) % 3];
					// b から出る外周の辺 b→c
					int tb = findBoundaryFrom(b);
					if(tb < 0) continue;
					int kb = vertexIndex(tb, b);
					int c = tv[3 * tb + (kb + 1) % 3];
					if(c == a) continue;
					if(orient(a, b, c) >= 0.0) continue;
					// へこみ: 三角形 (a,c,b) を加える
					int nw = newTriangle(a, c, b);
					tn[3 * nw + 1] = tb;
					tc[3 * nw + 1] = tc[3 * tb + kb];
					tcs[3 * nw + 1] = tcs[3 * tb + kb];
					tn[3 * nw + 2] = t;
					tc[3 * nw + 2] = tc[3 * t + k];
					tcs[3 * nw + 2] = tcs[3 * t + k];
					tn[3 * tb + kb] = nw;
					tn[3 * t + k] = nw;
					ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
					stack.push(new int[]{nw, c, b});
					stack.push(new int[]{nw, b, a});
					legalize(stack);
					added = true;
					break;
				}
			}
		}
	}

	/** 頂点 v から出る外周の辺を持つ三角形(辺 v→? の隣が無い)。無ければ-1 */
	private int findBoundaryFrom(int v){
		int start = vt[v];
		if(start < 0) return -1;
		int t = start;
		// 右回りに外周まで進む
		int guard = 0;
		while(guard++ < 100000){
			int i = vertexIndex(t, v);
			if(tn[3 * t + i] < 0) return t;
			t = tn[3 * t + i];
			if(t == start) return -1;
		}
		return -1;
	}

	/**
	 * 主曲線間隔があるとき、等高線の標高で３頂点が同じ平らな三角形の辺を入れ替えて平らでなくする。
	 */
	private void flipFlatTriangle(){
		double step = info.getContourStep();
		if(step <= 0.0) return;
		for(int t = 0; t < nt; t++){
			if(!alive[t] || !isFlatOnContour(t, step)) continue;
			for(int k = 0; k < 3; k++){
				int u = tn[3 * t + k];
				if(u < 0 || tc[3 * t + k]) continue;
				int a = tv[3 * t + k];
				int b = tv[3 * t + (k + 1) % 3];
				int c = tv[3 * t + (k + 2) % 3];
				int j = edgeIndex(u, b, a);
				int d = tv[3 * u + (j + 2) % 3];
				if(pz[d] == pz[c]) continue;
				if(orient(c, d, a) >= 0.0 || orient(c, d, b) <= 0.0) continue;
				flip(t, k);
				break;
			}
		}
	}

	private boolean isFlatOnContour(int t, double step){
		double z = pz[tv[3 * t]];
		if(z != pz[tv[3 * t + 1]] || z != pz[tv[3 * t + 2]]) return false;
		double r = z / step;
		return Math.abs(r - Math.rint(r)) < 1.0e-6;
	}

	/**
	 * 出力する三角形を選ぶ。シード点があれば線分で囲まれた範囲、制限矩形があれば重心が矩形内。
	 * @return 三角形の番号。キャンセルはnull
	 */
	private int[] selectTriangle(){
		boolean[] use = new boolean[nt];
		Point3d seed = info.getSeedPoint();
		if(seed != null){
			int sp = -1;
			double sx = seed.x - originX;
			double sy = seed.y - originY;
			for(int t = 0; t < nt && sp < 0; t++){
				if(!alive[t]) continue;
				if(containsLocal(t, sx, sy)) sp = t;
			}
			if(sp < 0){
				ErrorLog.println("TINCreator::selectTriangle seed point is outside");
				return new int[0];
			}
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
			queue.add(sp);
			use[sp] = true;
			while(!queue.isEmpty()){
				int t = queue.poll();
				for(int k = 0; k < 3; k++){
					int u = tn[3 * t + k];
					if(u < 0 || use[u] || tc[3 * t + k]) continue;
					use[u] = true;
					queue.add(u);
				}
			}
		}else{
			for(int t = 0; t < nt; t++) use[t] = alive[t];
		}
		int count = 0;
		int[] result = new int[nt];
		for(int t = 0; t < nt; t++){
			if(!use[t] || !alive[t]) continue;
			int a = tv[3 * t], b = tv[3 * t + 1], c = tv[3 * t + 2];
			if(orient(a, b, c) <= 0.0) continue;
			if(restrictRect != null){
				double gx = (px[a] + px[b] + px[c]) / 3.0 + originX;
				double gy = (py[a] + py[b] + py[c]) / 3.0 + originY;
				if(gx < restrictRect.minX || gx > restrictRect.maxX || gy < restrictRect.minY || gy > restrictRect.maxY) continue;
			}
			result[count++] = t;
			if(isCanceled) return null;
		}
		return Arrays.copyOf(result, count);
	}

	private boolean containsLocal(int t, double x, double y){
		int a = tv[3 * t], b = tv[3 * t + 1], c = tv[3 * t + 2];
		return crossLocal(a, b, x, y) >= 0.0 && crossLocal(b, c, x, y) >= 0.0 && crossLocal(c, a, x, y) >= 0.0;
	}

	private double crossLocal(int a, int b, double x, double y){
		return (px[b] - px[a]) * (y - py[a]) - (py[b] - py[a]) * (x - px[a]);
	}

	/**
	 * 垂直な面(オプション8): 同じXYで別の標高を持つ点どうしを結ぶ線分の辺に、垂直な三角形を加える。
	 */
	private void addVerticalTriangle(TriPointTile triPointTile){
		if(!info.getOption(TINCreateInfo.OPTION_VERTICAL)) return;
		int count = 0;
		for(int ii = 0; ii < ns; ii++){
			int a = segA[ii];
			int b = segB[ii];
			if(Double.isNaN(pzAlt[a]) || Double.isNaN(pzAlt[b])) continue;
			double ax = px[a] + originX, ay = py[a] + originY;
			double bx = px[b] + originX, by = py[b] + originY;
			triPointTile.addTriPoint(new TriPoint(new Point3d(ax, ay, pz[a]), new Point3d(bx, by, pz[b]), new Point3d(bx, by, pzAlt[b])));
			triPointTile.addTriPoint(new TriPoint(new Point3d(ax, ay, pz[a]), new Point3d(bx, by, pzAlt[b]), new Point3d(ax, ay, pzAlt[a])));
			count += 2;
		}
		Chk.wrt("TINCreator::addVerticalTriangle count=" + count);
	}

	/*------------------------------ 結果の利用 ------------------------------*/

	/**
	 * 作成した三角形の辺でネットワークを作る。ノードの作成元は点の作成元。
	 * @param isDelete 作成後に作業領域を解放するか
	 * @return ネットワーク。createTIN前はnull
	 */
	public NetWork createNetWork(boolean isDelete){
		return createNetWork(1.0, 0.0, 0.0, 0.0, isDelete);
	}

	/**
	 * 作成した三角形の辺で、座標を ratio 倍して (x0,y0,z0) を加えたネットワークを作る。
	 * @param isDelete 作成後に作業領域を解放するか
	 * @return ネットワーク。createTIN前はnull
	 */
	public NetWork createNetWork(double ratio, double x0, double y0, double z0, boolean isDelete){
		if(resultTriangle == null) return null;
		Rect2d rect = new Rect2d();
		for(int ii = 0; ii < np; ii++){
			if(ii >= superBase && ii < superBase + 3) continue;
			rect.expand((px[ii] + originX) * ratio + x0, (py[ii] + originY) * ratio + y0);
		}
		NetWork netWork = new NetWork(rect, resultTriangle.length * 3);
		for(int ii = 0; ii < resultTriangle.length; ii++){
			for(int k = 0; k < 3; k++){
				int v = tv[3 * resultTriangle[ii] + k];
				netWork.addLink3D((px[v] + originX) * ratio + x0, (py[v] + originY) * ratio + y0, pz[v] * ratio + z0, psrc[v]);
			}
		}
		for(int ii = 0; ii < resultTriangle.length; ii++){
			int t = resultTriangle[ii];
			int a = tv[3 * t], b = tv[3 * t + 1], c = tv[3 * t + 2];
			netWork.addTriangle(
				(px[a] + originX) * ratio + x0, (py[a] + originY) * ratio + y0, pz[a] * ratio + z0,
				(px[b] + originX) * ratio + x0, (py[b] + originY) * ratio + y0, pz[b] * ratio + z0,
				(px[c] + originX) * ratio + x0, (py[c] + originY) * ratio + y0, pz[c] * ratio + z0);
		}
		if(isDelete) delete();
		return netWork;
	}

	/**
	 * 作成した三角形から道路中心線のリンクを作る。
	 * 線分(道路縁)でない辺を横断する辺とし、横断する辺が２つの三角形は辺の中点どうし、
	 * ３つの三角形(分岐)は各辺の中点と重心を結ぶ。
	 */
	public void sendLinkToRouteCenterNet(RouteCenterNet routeCenterNet){
		if(resultTriangle == null || tv == null) return;
		RouteSideNet sideNet = info.getRouteSideNet();
		for(int ii = 0; ii < resultTriangle.length; ii++){
			int t = resultTriangle[ii];
			TriPoint triPoint = createTriPoint(tv[3 * t], tv[3 * t + 1], tv[3 * t + 2]);
			TriPoly triPoly = new TriPoly(triPoint);
			ArrayList<TriSide> crossing = new ArrayList<TriSide>(3);
			for(int k = 0; k < 3; k++){
				int p = tv[3 * t + k];
				int q = tv[3 * t + (k + 1) % 3];
				if(tc[3 * t + k]) continue;
				double x0 = px[p] + originX, y0 = py[p] + originY;
				double x1 = px[q] + originX, y1 = py[q] + originY;
				if(sideNet != null && !sideNet.isCrossing(x0, y0, x1, y1)) continue;
				crossing.add(new TriSide(x0, y0, pz[p], x1, y1, pz[q]));
			}
			if(crossing.size() == 2){
				TriSide s0 = crossing.get(0);
				TriSide s1 = crossing.get(1);
				routeCenterNet.addLink(s0.getMidX(), s0.getMidY(), s0, s1.getMidX(), s1.getMidY(), s1, triPoly);
			}else if(crossing.size() == 3){
				double gx = (triPoint.apex0.x + triPoint.apex1.x + triPoint.apex2.x) / 3.0;
				double gy = (triPoint.apex0.y + triPoint.apex1.y + triPoint.apex2.y) / 3.0;
				double gz = (triPoint.apex0.z + triPoint.apex1.z + triPoint.apex2.z) / 3.0;
				TriSide center = new TriSide(gx, gy, gz, gx, gy, gz);
				for(int kk = 0; kk < 3; kk++){
					TriSide s = crossing.get(kk);
					routeCenterNet.addLink(s.getMidX(), s.getMidY(), s, gx, gy, center, triPoly);
				}
			}
		}
	}

	/** 作業領域を解放する */
	public void delete(){
		tv = null;
		tn = null;
		tc = null;
		tcs = null;
		alive = null;
		vt = null;
		resultTriangle = null;
		hashKeyX = null;
		hashKeyY = null;
		hashValue = null;
	}

	/*------------------------------ Measurable ------------------------------*/

	public boolean isCanceled(){ return isCanceled; }

	@Override
	public int getProgress(){
		return isDone ? 100 : Math.min(progress, 99);
	}

	@Override
	public String getActivity(){
		return activity;
	}

	@Override
	public void stopTask(){
		isCanceled = true;
	}
}
