package ixdefen.main.lod;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

/**
 * 開いた1つの LOD(.lod) あるいは .gc1 の表示と問い合わせ。
 * <p>
 * LOD は視点からの距離に合った詳細度の節を選んで3D表示し、標高・断面・交線は最も詳しい節（子の無い節）で求める。
 * .gc1 は区画ごとに距離（2Dでは縮尺）に合った段階の画像を表示する。
 */
public class LODMediator1 {

	/**
	 * 詳細度の基準。節の大きさ×詳細度の比が距離×この値を超えると子を表示する。
	 * 詳細度の比 32 (既定に近い値) では、距離の約 1/3 より大きい節を詳しくする。
	 */
	private static final double LOD_DETAIL_BASE = 10.0;
	/** 2D表示で節を詳しくする画素の大きさ (詳細度の比 32 のとき) */
	private static final double PIXEL_DETAIL_BASE = 256.0 * 32.0;
	/** 画像の区画の3D表示のテクスチャの最大の画素数 (縦横) */
	private static final int TEXTURE_SIZE_MAX = 1024;

	/** LOD の最上位の節 (.gc1 のときは null) */
	private final LODDataNode lodDataNode;
	/** zip の LOD の zip (フォルダのときや .gc1 は null) */
	private final ZIPMultiInput rootZip;
	/** .gc1 (LOD のときは null) */
	private final LODDataGc1 lodDataGc1;
	/** .gc1 の段階の数 */
	private final int levelCount;
	private final LODMediator0 lodMediator0;
	private final AppMediator appMediator;
	/** データツリーの名前 */
	private String nodeName;
	private DataNode dataNode = null;
	/** TIN を表示するか */
	private boolean visibleTin = true;
	/** 表示している節とその3D表示 */
	private final HashMap<LODDataNode, TINScene> shownNode = new HashMap<LODDataNode, TINScene>();
	/** 表示している画像の区画とその3D表示、段階 */
	private final HashMap<LODDataGc2, TINScene> shownGc2 = new HashMap<LODDataGc2, TINScene>();
	private final HashMap<LODDataGc2, Integer> shownGc2Level = new HashMap<LODDataGc2, Integer>();

	/**
	 * LOD(.lod) の表示。
	 * @param lodDataNode 最上位の節
	 * @param nodeName データツリーの名前
	 * @param rootZip zip の LOD の zip (フォルダならば null)
	 * @param lodMediator0 全ての LOD
	 * @param appMediator AppMediator
	 */
	public LODMediator1(LODDataNode lodDataNode, String nodeName, ZIPMultiInput rootZip, LODMediator0 lodMediator0,
			AppMediator appMediator) {
		this.lodDataNode = lodDataNode;
		this.nodeName = nodeName;
		this.rootZip = rootZip;
		this.lodDataGc1 = null;
		this.levelCount = 0;
		this.lodMediator0 = lodMediator0;
		this.appMediator = appMediator;
	}

	/**
	 * .gc1 の表示。
	 * @param lodDataGc1 .gc1
	 * @param levelCount 段階の数
	 * @param lodMediator0 全ての LOD
	 * @param appMediator AppMediator
	 */
	public LODMediator1(LODDataGc1 lodDataGc1, int levelCount, LODMediator0 lodMediator0, AppMediator appMediator) {
		this.lodDataNode = null;
		this.rootZip = null;
		this.lodDataGc1 = lodDataGc1;
		this.levelCount = levelCount;
		this.lodMediator0 = lodMediator0;
		this.appMediator = appMediator;
	}

	//-----------------------------------------------------------------------
	// データツリー
	//-----------------------------------------------------------------------

	/**
	 * データツリーの節を作る。
	 * @param name 名前
	 * @param lodMediator0 全ての LOD (削除のときに使う)
	 * @param model ツリーのモデル
	 * @return 節
	 */
	public DataNode createOperationTree(String name, LODMediator0 lodMediator0, DefaultTreeModel model) {
		this.nodeName = name;
		String label = "　" + name;
		if (lodDataNode != null) {
			label += (lodDataNode.getNodeType() == LODDataNode.LOD_DATA_NODE_TYPE_TILE) ? " (タイル " + lodDataNode.getCountChild() + ")" : " (TIN)";
		} else {
			label += " (画像 段階 " + levelCount + ")";
		}
		dataNode = new DataNode(label, this);
		return dataNode;
	}

	/** データツリーの名前 */
	public String getNodeName() {
		return (nodeName == null) ? "" : nodeName;
	}

	/**
	 * 閉じる。データツリーの節と3D表示を外し、zip を閉じる。
	 * @param model ツリーのモデル
	 */
	public void tearDown(DefaultTreeModel model) {
		if (dataNode != null && dataNode.getParent() != null) {
			model.removeNodeFromParent(dataNode);
		}
		dataNode = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		synchronized (this) {
			if (trunkScene != null) {
				for (TINScene tinScene : shownNode.values()) {
					trunkScene.removeTinGroup(tinScene.getSceneGroup());
				}
				for (TINScene tinScene : shownGc2.values()) {
					trunkScene.removeTinGroup(tinScene.getSceneGroup());
				}
			}
			shownNode.clear();
			shownGc2.clear();
			shownGc2Level.clear();
		}
		freeMemory(false);
		if (rootZip != null) {
			rootZip.close();
		}
	}

	//-----------------------------------------------------------------------
	// 問い合わせ
	//-----------------------------------------------------------------------

	/** .gc1 (LOD のときは null) */
	public LODDataGc1 getLodDataGc1() {
		return lodDataGc1;
	}

	/** 標高を持つ TIN か (LOD ならば true) */
	public boolean hasTin() {
		return lodDataNode != null;
	}

	/** 画像を持つか (.gc1 ならば true) */
	public boolean hasTexture() {
		return lodDataGc1 != null;
	}

	/** TIN を表示しているか */
	public boolean isVisibleTin() {
		return visibleTin;
	}

	/** データの範囲を広げる */
	public void expandDataBox(Rect3d rect3d) {
		if (lodDataNode != null) {
			rect3d.expand(lodDataNode.getRect3dPoint());
		}
		if (lodDataGc1 != null) {
			rect3d.expand(lodDataGc1.getRect3dWhole());
		}
	}

	/**
	 * 表示している節の数を詳細度の段階ごとに数える。
	 * @param loadCount 段階ごとの数に加える (段階 0 が [0])
	 */
	public synchronized void getLoadCount(int[] loadCount) {
		for (LODDataNode node : shownNode.keySet()) {
			if (node.getLevel() < loadCount.length) {
				loadCount[node.getLevel()]++;
			}
		}
		for (Integer level : shownGc2Level.values()) {
			if (level < loadCount.length) {
				loadCount[level]++;
			}
		}
	}

	/** 点を含む最も詳しい節 (範囲の辺上を含む) */
	private void collectLeaf(LODDataNode node, double x, double y, ArrayList<LODDataNode> list) {
		Rect3d rect = node.getRect3dPoint();
		if (x < rect.minX || x > rect.maxX || y < rect.minY || y > rect.maxY) {
			return;
		}
		if (node.isLeaf()) {
			list.add(node);
			return;
		}
		for (LODDataNode child : node.getChild()) {
			collectLeaf(child, x, y, list);
		}
	}

	/** 矩形にかかる最も詳しい節 */
	private void collectLeaf(LODDataNode node, Rect2d rect2d, ArrayList<LODDataNode> list) {
		Rect3d rect = node.getRect3dPoint();
		if (rect2d.maxX < rect.minX || rect.maxX < rect2d.minX || rect2d.maxY < rect.minY || rect.maxY < rect2d.minY) {
			return;
		}
		if (node.isLeaf()) {
			list.add(node);
			return;
		}
		for (LODDataNode child : node.getChild()) {
			collectLeaf(child, rect2d, list);
		}
	}

	/**
	 * 最も詳しい TIN の標高を point3d.z に入れる。TIN の外ならば入れない。
	 * @param point3d 位置
	 * @param isVisibleTin TIN を表示しているときだけ答える (LODMediator0.getAltitude と同じ)
	 * @return 標高を入れたら true
	 */
	public boolean getAltitude(Point3d point3d, boolean isVisibleTin) {
		if (lodDataNode == null || (isVisibleTin && !visibleTin)) {
			return false;
		}
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>();
		collectLeaf(lodDataNode, point3d.x, point3d.y, list);
		for (LODDataNode node : list) {
			TriPointTile tile = node.getTriPointTile();
			if (tile != null && tile.getElevationOnTin(point3d)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ポリラインを最も詳しい TIN に沿わせた断面を出力先に渡す。節の境で分かれる。
	 * @param count 頂点の数
	 * @param east X
	 * @param north Y
	 * @param polylineProcessable 出力先
	 * @return 渡した断面の数
	 */
	public int processSection(int count, double[] east, double[] north, PolylineProcessable polylineProcessable) {
		if (lodDataNode == null || count < 2) {
			return 0;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(count, east, north);
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>();
		collectLeaf(lodDataNode, rect2d, list);
		int sum = 0;
		for (LODDataNode node : list) {
			TriPointTile tile = node.getTriPointTile();
			if (tile == null) {
				continue;
			}
			synchronized (tile) {
				tile.set3DPolylineDestination(polylineProcessable);
				sum += tile.processTo3DMulti(count, east, north, this);
				tile.set3DPolylineDestination(null);
			}
		}
		return sum;
	}

	/**
	 * 他の TIN（三角形の集まり）と最も詳しい TIN の交線。
	 * @param tpt 他の TIN
	 * @param isJoinNear 端が 1cm 以内の交線をつなぐ (false ならば端が同じ点のときだけ)
	 * @param isClose 両端が合う交線を閉じる
	 * @return 交線. なければ null
	 */
	public Polyline3d[] processTinTinBoundary(TriPointTile tpt, boolean isJoinNear, boolean isClose) {
		if (lodDataNode == null || tpt == null || tpt.size() == 0) {
			return null;
		}
		TriPoint[] other = tpt.getTriPointArray();
		Rect2d rect2d = new Rect2d();
		rect2d.expand(other);
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>();
		collectLeaf(lodDataNode, rect2d, list);
		ArrayList<double[]> segment = new ArrayList<double[]>();
		HashSet<String> seen = new HashSet<String>();
		Point3d point0 = new Point3d();
		Point3d point1 = new Point3d();
		Rect2d rectA = new Rect2d();
		Rect2d rectB = new Rect2d();
		for (LODDataNode node : list) {
			TriPoint[] ground = node.getTriPoint();
			for (TriPoint a : other) {
				a.getRectangle2d(rectA);
				for (TriPoint b : ground) {
					b.getRectangle2d(rectB);
					if (rectA.maxX < rectB.minX || rectB.maxX < rectA.minX || rectA.maxY < rectB.minY || rectB.maxY < rectA.minY) {
						continue;
					}
					if (TriPointUtil.getTriangleTriangleIntersection(a, b, false, point0, point1)) {
						// 交線が地表の三角形の辺に重なると、辺の両側の三角形から同じ線分が出る: 1つにする
						String key0 = key(point0.x, point0.y, point0.z, 1.0e-6, 0, 0, 0);
						String key1 = key(point1.x, point1.y, point1.z, 1.0e-6, 0, 0, 0);
						if (seen.add((key0.compareTo(key1) < 0) ? key0 + "/" + key1 : key1 + "/" + key0)) {
							segment.add(new double[] { point0.x, point0.y, point0.z, point1.x, point1.y, point1.z });
						}
					}
				}
			}
		}
		if (segment.isEmpty()) {
			return null;
		}
		return LODMediator1.joinSegment(segment, isJoinNear ? 0.01 : 1.0e-6, isClose);
	}

	/**
	 * 線分をつないでポリラインにする。
	 * @param segment 線分 {x0,y0,z0,x1,y1,z1}
	 * @param tolerance この距離以内の端を同じ点とみなす
	 * @param isClose 両端が合うポリラインを閉じる
	 * @return ポリライン
	 */
	static Polyline3d[] joinSegment(ArrayList<double[]> segment, double tolerance, boolean isClose) {
		// 端を許容の大きさの升目で引く。升目の境をまたぐ近い端は隣の升目で見つける
		HashMap<String, ArrayList<Integer>> endMap = new HashMap<String, ArrayList<Integer>>();
		for (int ii = 0; ii < segment.size(); ii++) {
			double[] s = segment.get(ii);
			for (int end = 0; end < 2; end++) {
				String key = key(s[end * 3], s[end * 3 + 1], s[end * 3 + 2], tolerance, 0, 0, 0);
				ArrayList<Integer> indices = endMap.get(key);
				if (indices == null) {
					indices = new ArrayList<Integer>(2);
					endMap.put(key, indices);
				}
				indices.add(ii);
			}
		}
		boolean[] used = new boolean[segment.size()];
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		for (int start = 0; start < segment.size(); start++) {
			if (used[start]) {
				continue;
			}
			used[start] = true;
			double[] s = segment.get(start);
			java.util.LinkedList<double[]> points = new java.util.LinkedList<double[]>();
			points.add(new double[] { s[0], s[1], s[2] });
			points.add(new double[] { s[3], s[4], s[5] });
			for (int direction = 0; direction < 2; direction++) {
				while (true) {
					double[] tip = (direction == 0) ? points.getLast() : points.getFirst();
					double[] far = findNext(segment, endMap, used, tip, tolerance);
					if (far == null) {
						break;
					}
					if (direction == 0) {
						points.addLast(far);
					} else {
						points.addFirst(far);
					}
				}
			}
			Polyline3d polyline3d = new Polyline3d(points.size() + 1);
			for (double[] p : points) {
				polyline3d.add(p[0], p[1], p[2]);
			}
			if (isClose && points.size() > 3) {
				double[] first = points.getFirst();
				double[] last = points.getLast();
				if (distance(first, last[0], last[1], last[2]) <= tolerance) {
					polyline3d.setXYZ(polyline3d.size() - 1, first[0], first[1], first[2]);
				}
			}
			result.add(polyline3d);
		}
		return result.toArray(new Polyline3d[result.size()]);
	}

	/** 端が tip から許容以内のまだ使っていない線分を使い、その反対の端を返す。無ければ null */
	private static double[] findNext(ArrayList<double[]> segment, HashMap<String, ArrayList<Integer>> endMap, boolean[] used,
			double[] tip, double tolerance) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					ArrayList<Integer> indices = endMap.get(key(tip[0], tip[1], tip[2], tolerance, dx, dy, dz));
					if (indices == null) {
						continue;
					}
					for (int index : indices) {
						if (used[index]) {
							continue;
						}
						double[] n = segment.get(index);
						if (distance(tip, n[0], n[1], n[2]) <= tolerance) {
							used[index] = true;
							return new double[] { n[3], n[4], n[5] };
						}
						if (distance(tip, n[3], n[4], n[5]) <= tolerance) {
							used[index] = true;
							return new double[] { n[0], n[1], n[2] };
						}
					}
				}
			}
		}
		return null;
	}

	private static double distance(double[] a, double x, double y, double z) {
		return Math.sqrt((a[0] - x) * (a[0] - x) + (a[1] - y) * (a[1] - y) + (a[2] - z) * (a[2] - z));
	}

	private static String key(double x, double y, double z, double tolerance, int dx, int dy, int dz) {
		return (Math.round(x / tolerance) + dx) + "," + (Math.round(y / tolerance) + dy) + "," + (Math.round(z / tolerance) + dz);
	}

	//-----------------------------------------------------------------------
	// メモリ
	//-----------------------------------------------------------------------

	/** 標高を求めるために作った TIN を放す */
	public void freeTriPointCache() {
		if (lodDataNode != null) {
			freeNode(lodDataNode, false, true);
		}
	}

	/**
	 * 読んだデータを放す。3D表示は残る。
	 * @param keepShown 表示している節・段階の画像は残す
	 */
	public void freeMemory(boolean keepShown) {
		if (lodDataNode != null) {
			freeNode(lodDataNode, keepShown, false);
		}
		if (lodDataGc1 != null) {
			for (LODDataGc2 gc2 : lodDataGc1.getLodDataGc2()) {
				Integer level;
				synchronized (this) {
					level = shownGc2Level.get(gc2);
				}
				gc2.freeMemory((keepShown && level != null) ? level : -1);
			}
		}
	}

	private void freeNode(LODDataNode node, boolean keepShown, boolean onlyTile) {
		boolean shown;
		synchronized (this) {
			shown = shownNode.containsKey(node);
		}
		if (onlyTile) {
			node.freeTriPointTile();
		} else if (!(keepShown && shown)) {
			node.freeTriPoint();
		}
		LODDataNode[] child = node.getChildIfRead();
		if (child != null) {
			for (LODDataNode c : child) {
				freeNode(c, keepShown, onlyTile);
			}
		}
	}

	//-----------------------------------------------------------------------
	// 3D表示
	//-----------------------------------------------------------------------

	/**
	 * 視点からの距離に合った節（画像の段階）を3D表示する。
	 * @param point3d 参照点 (変換が無いときに距離を測る)
	 * @param worldToScreen シーンの座標から視点の座標への変換
	 * @param ratioLodDetail 詳細度の比 (大きいほど詳しい)
	 */
	public void processDisplay(Point3d point3d, Transform3D worldToScreen, double ratioLodDetail) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Vector3d offset = appMediator.getOffsetVector();
		if (trunkScene == null || offset == null) {
			Chk.wrt("LODMediator1::processDisplay no scene");
			return;
		}
		if (lodDataNode != null) {
			ArrayList<LODDataNode> selected = new ArrayList<LODDataNode>();
			selectNode(lodDataNode, point3d, worldToScreen, offset, ratioLodDetail, selected);
			updateNodeScene(selected, trunkScene, offset);
		}
		if (lodDataGc1 != null) {
			updateGc2Scene(point3d, worldToScreen, offset, ratioLodDetail, trunkScene);
		}
	}

	/** 視点(あるいは参照点)から点までの距離 */
	private static double getDistance(double x, double y, double z, Point3d point3d, Transform3D worldToScreen, Vector3d offset) {
		if (worldToScreen != null) {
			Point3d p = new Point3d(x - offset.x, y - offset.y, z - offset.z);
			worldToScreen.transform(p);
			return Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
		}
		if (point3d == null) {
			return Double.MAX_VALUE;
		}
		return Math.sqrt((x - point3d.x) * (x - point3d.x) + (y - point3d.y) * (y - point3d.y) + (z - point3d.z) * (z - point3d.z));
	}

	private void selectNode(LODDataNode node, Point3d point3d, Transform3D worldToScreen, Vector3d offset, double ratio,
			ArrayList<LODDataNode> selected) {
		if (!node.isTinNode()) {
			for (LODDataNode child : node.getChild()) {
				selectNode(child, point3d, worldToScreen, offset, ratio, selected);
			}
			return;
		}
		if (!node.isLeaf()) {
			Rect3d rect = node.getRect3dPoint();
			double size = Math.hypot(rect.maxX - rect.minX, rect.maxY - rect.minY);
			double distance = getDistance((rect.minX + rect.maxX) / 2.0, (rect.minY + rect.maxY) / 2.0,
					(rect.minZ + rect.maxZ) / 2.0, point3d, worldToScreen, offset);
			if (size * ratio > distance * LOD_DETAIL_BASE) {
				LODDataNode[] child = node.getChild();
				if (child.length > 0) {
					for (LODDataNode c : child) {
						selectNode(c, point3d, worldToScreen, offset, ratio, selected);
					}
					return;
				}
			}
		}
		selected.add(node);
	}

	private synchronized void updateNodeScene(ArrayList<LODDataNode> selected, TrunkScene trunkScene, Vector3d offset) {
		HashSet<LODDataNode> set = new HashSet<LODDataNode>(selected);
		ArrayList<LODDataNode> remove = new ArrayList<LODDataNode>();
		for (LODDataNode node : shownNode.keySet()) {
			if (!set.contains(node)) {
				remove.add(node);
			}
		}
		for (LODDataNode node : selected) {
			if (shownNode.containsKey(node)) {
				continue;
			}
			TriPoint[] triPoint = node.getTriPoint();
			if (triPoint.length == 0) {
				continue;
			}
			ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
			java.util.Collections.addAll(list, triPoint);
			TINScene tinScene = new TINScene();
			tinScene.addTriPoint(list, 0, offset);
			tinScene.setVisible(visibleTin);
			trunkScene.addTinGroup(tinScene.getSceneGroup());
			shownNode.put(node, tinScene);
		}
		for (LODDataNode node : remove) {
			TINScene tinScene = shownNode.remove(node);
			trunkScene.removeTinGroup(tinScene.getSceneGroup());
		}
	}

	/** 画像の区画の画素の大きさ(世界座標)が距離に合う段階 */
	private int selectLevel(LODDataGc2 gc2, double distance, double ratio) {
		Rect2d rect = gc2.getRect2d();
		double size = Math.hypot(rect.maxX - rect.minX, rect.maxY - rect.minY);
		// 段階が1つ上がるごとに細かさが半分: 大きさ×比 が 距離×基準 の 2^k 倍以上なら段階 k
		double value = size * ratio / (distance * LOD_DETAIL_BASE);
		int level = levelCount - 1;
		while (level > 0 && value >= Math.pow(2.0, levelCount - 1 - level)) {
			level--;
		}
		return level;
	}

	private synchronized void updateGc2Scene(Point3d point3d, Transform3D worldToScreen, Vector3d offset, double ratio,
			TrunkScene trunkScene) {
		double z = lodDataGc1.getRect3dWhole().minZ;
		for (LODDataGc2 gc2 : lodDataGc1.getLodDataGc2()) {
			Rect2d rect = gc2.getRect2d();
			double distance = getDistance((rect.minX + rect.maxX) / 2.0, (rect.minY + rect.maxY) / 2.0, z, point3d,
					worldToScreen, offset);
			int level = selectLevel(gc2, distance, ratio);
			Integer shownLevel = shownGc2Level.get(gc2);
			if (shownLevel != null && shownLevel == level) {
				continue;
			}
			BufferedImage image = gc2.getImage(level);
			if (image == null) {
				continue;
			}
			Texture2D[] texture2D = { createTexture(image) };
			TINScene tinScene = new TINScene(null, texture2D, false, visibleTin);
			Point3d p00 = new Point3d(rect.minX, rect.minY, z);
			Point3d p10 = new Point3d(rect.maxX, rect.minY, z);
			Point3d p11 = new Point3d(rect.maxX, rect.maxY, z);
			Point3d p01 = new Point3d(rect.minX, rect.maxY, z);
			TriPoint t0 = new TriPoint(p00, p10, p11);
			TriPoint t1 = new TriPoint(p00, p11, p01);
			t0.setTextureCoord(0f, 0f, 1f, 0f, 1f, 1f);
			t1.setTextureCoord(0f, 0f, 1f, 1f, 0f, 1f);
			ArrayList<TriPoint> list = new ArrayList<TriPoint>(2);
			list.add(t0);
			list.add(t1);
			tinScene.addTriPoint(list, 0, offset);
			trunkScene.addTinGroup(tinScene.getSceneGroup());
			TINScene old = shownGc2.put(gc2, tinScene);
			if (old != null) {
				trunkScene.removeTinGroup(old.getSceneGroup());
			}
			shownGc2Level.put(gc2, level);
		}
	}

	/** 画像を縦横 2 のべき乗の画素のテクスチャにする */
	private static Texture2D createTexture(BufferedImage image) {
		int width = powerOfTwo(image.getWidth());
		int height = powerOfTwo(image.getHeight());
		BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = resized.createGraphics();
		// 画像の上は ImageComponent2D が t=1 に合わせる: 上下はそのまま描く
		g2.drawImage(image, 0, 0, width, height, null);
		g2.dispose();
		Texture2D texture2D = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, width, height);
		texture2D.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGB, resized));
		return texture2D;
	}

	private static int powerOfTwo(int size) {
		int value = 1;
		while (value * 2 <= size && value * 2 <= TEXTURE_SIZE_MAX) {
			value *= 2;
		}
		return value;
	}

	//-----------------------------------------------------------------------
	// 2D表示
	//-----------------------------------------------------------------------

	/**
	 * 2D表示に描く。LOD は縮尺に合った節の三角形の辺と枠を、.gc1 は縮尺に合った段階の画像と枠を描く。
	 * @param paintTexture 画像を描く
	 * @param paintFont 節の段階(画像の段階)を文字で描く
	 * @param rect2dClip 描く範囲 (世界座標)
	 * @param colorSetting2D 色
	 * @param horizontal 世界座標から画素への行列 (3x3)
	 * @param ratioLodDetail 詳細度の比
	 * @param g2d グラフィックス
	 * @param scrollViewToWorld 画面と世界座標の変換
	 * @param imageObserver 画像の描画の通知先
	 */
	public void processPaint2D(boolean paintTexture, boolean paintFont, Rect2d rect2dClip, ColorSetting2D colorSetting2D,
			double[][] horizontal, double ratioLodDetail, Graphics2D g2d, ScrollViewToWorld scrollViewToWorld,
			ImageObserver imageObserver) {
		double scale = scrollViewToWorld.getScale();
		if (lodDataNode != null && visibleTin) {
			ArrayList<LODDataNode> selected = new ArrayList<LODDataNode>();
			selectNode2D(lodDataNode, rect2dClip, scale, ratioLodDetail, selected);
			for (LODDataNode node : selected) {
				Rect3d rect = node.getRect3dPoint();
				g2d.setColor(colorSetting2D.getColorTin());
				Line2D.Double line = new Line2D.Double();
				for (TriPoint t : node.getTriPoint()) {
					Point3d[] apex = { t.apex0, t.apex1, t.apex2 };
					for (int kk = 0; kk < 3; kk++) {
						Point3d a = apex[kk];
						Point3d b = apex[(kk + 1) % 3];
						line.setLine(toViewX(horizontal, a), toViewY(horizontal, a), toViewX(horizontal, b), toViewY(horizontal, b));
						g2d.draw(line);
					}
				}
				g2d.setColor(colorSetting2D.getColorBox());
				drawRect(g2d, horizontal, rect.minX, rect.minY, rect.maxX, rect.maxY);
				if (paintFont) {
					g2d.setColor(colorSetting2D.getColorText());
					Point3d center = new Point3d((rect.minX + rect.maxX) / 2.0, (rect.minY + rect.maxY) / 2.0, 0.0);
					g2d.drawString(getNodeName() + " L" + node.getLevel(), (float)toViewX(horizontal, center), (float)toViewY(horizontal, center));
				}
			}
		}
		if (lodDataGc1 != null) {
			for (LODDataGc2 gc2 : lodDataGc1.getLodDataGc2()) {
				Rect2d rect = gc2.getRect2d();
				if (rect2dClip != null && (rect.maxX < rect2dClip.minX || rect2dClip.maxX < rect.minX
						|| rect.maxY < rect2dClip.minY || rect2dClip.maxY < rect.minY)) {
					continue;
				}
				int level = selectLevel2D(gc2, scale, ratioLodDetail);
				if (paintTexture) {
					Image image = gc2.getImage(level);
					scrollViewToWorld.drawImage(image, rect, null, g2d, imageObserver);
				}
				g2d.setColor(colorSetting2D.getColorBox());
				drawRect(g2d, horizontal, rect.minX, rect.minY, rect.maxX, rect.maxY);
				if (paintFont) {
					g2d.setColor(colorSetting2D.getColorText());
					Point3d center = new Point3d((rect.minX + rect.maxX) / 2.0, (rect.minY + rect.maxY) / 2.0, 0.0);
					g2d.drawString(getNodeName() + " L" + level, (float)toViewX(horizontal, center), (float)toViewY(horizontal, center));
				}
			}
		}
	}

	private void selectNode2D(LODDataNode node, Rect2d clip, double scale, double ratio, ArrayList<LODDataNode> selected) {
		Rect3d rect = node.getRect3dPoint();
		if (clip != null && (rect.maxX < clip.minX || clip.maxX < rect.minX || rect.maxY < clip.minY || clip.maxY < rect.minY)) {
			return;
		}
		if (!node.isTinNode()) {
			for (LODDataNode child : node.getChild()) {
				selectNode2D(child, clip, scale, ratio, selected);
			}
			return;
		}
		double pixel = Math.hypot(rect.maxX - rect.minX, rect.maxY - rect.minY) * scale;
		if (!node.isLeaf() && pixel * ratio > PIXEL_DETAIL_BASE) {
			LODDataNode[] child = node.getChild();
			if (child.length > 0) {
				for (LODDataNode c : child) {
					selectNode2D(c, clip, scale, ratio, selected);
				}
				return;
			}
		}
		selected.add(node);
	}

	/** 画面の1画素に画像の1画素以上が入る、最も粗い段階 */
	private int selectLevel2D(LODDataGc2 gc2, double scale, double ratio) {
		BufferedImage coarse = gc2.getImage(levelCount - 1);
		if (coarse == null) {
			return 0;
		}
		Rect2d rect = gc2.getRect2d();
		// 段階 k の画像の 1世界単位あたりの画素
		double pixelCoarse = coarse.getWidth() / (rect.maxX - rect.minX);
		double wanted = scale * ratio / 32.0;
		int level = levelCount - 1;
		while (level > 0 && pixelCoarse * Math.pow(2.0, levelCount - 1 - level) < wanted) {
			level--;
		}
		return level;
	}

	private static double toViewX(double[][] m, Point3d p) {
		return m[0][0] * p.x + m[0][1] * p.y + m[0][2];
	}

	private static double toViewY(double[][] m, Point3d p) {
		return m[1][0] * p.x + m[1][1] * p.y + m[1][2];
	}

	private static void drawRect(Graphics2D g2d, double[][] m, double minX, double minY, double maxX, double maxY) {
		double[][] corner = { { minX, minY }, { maxX, minY }, { maxX, maxY }, { minX, maxY } };
		Line2D.Double line = new Line2D.Double();
		for (int kk = 0; kk < 4; kk++) {
			double[] a = corner[kk];
			double[] b = corner[(kk + 1) % 4];
			line.setLine(m[0][0] * a[0] + m[0][1] * a[1] + m[0][2], m[1][0] * a[0] + m[1][1] * a[1] + m[1][2],
					m[0][0] * b[0] + m[0][1] * b[1] + m[0][2], m[1][0] * b[0] + m[1][1] * b[1] + m[1][2]);
			g2d.draw(line);
		}
	}

	/**
	 * 最も詳しい TIN の三角形を節ごとに加える。
	 * @param list 節ごとの三角形を加えるリスト
	 */
	public void collectLeafTriPoint(ArrayList<TriPoint[]> list) {
		if (lodDataNode != null) {
			collectLeafTriPoint(lodDataNode, list);
		}
	}

	private static void collectLeafTriPoint(LODDataNode node, ArrayList<TriPoint[]> list) {
		if (node.isLeaf()) {
			TriPoint[] triPoint = node.getTriPoint();
			if (triPoint.length > 0) {
				list.add(triPoint);
			}
			return;
		}
		for (LODDataNode child : node.getChild()) {
			collectLeafTriPoint(child, list);
		}
	}

	/** 最上位の節 (.gc1 のときは null) */
	LODDataNode getLodDataNode() {
		return lodDataNode;
	}
}
