package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import java.util.ArrayList;
import java.util.HashMap;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;

/**
 * DMデータの3D表示。節ごとに表示を切り替える。
 * <pre>
 *  1 全体          2 図郭          3 データの範囲
 *  4 三次元の点    5 二次元の点
 *  6 三次元の線    7 二次元の線    8 三次元の間断のある線  9 二次元の間断のある線
 * 15 三次元の記号 16 二次元の記号 17 方向
 * 18 二次元の注記 19 三次元の注記
 * </pre>
 * 座標は最初に与えられた原点からの差で持ち、原点が変わると全体を平行移動する。
 * 二次元の要素（Ｚが-999）は２次元表示の標高に描く。
 */
public class DMScene extends SceneBase {

	/** 節の数（1から19） */
	private static final int NODE_COUNT = 20;
	/** 二次元の要素のＺ */
	private static final double UNDEFINED_Z = -999.0;

	private final int mapLevel;
	/** 二次元の要素を描く標高 */
	private final double elevation2D;
	private final TransformGroup transformGroup = new TransformGroup();
	private final Switch[] nodeSwitch = new Switch[NODE_COUNT];
	/** 節ごとの分類コード・次元・種類・間断ごとの集まり */
	private HashMap<String, DMSet> setMap = new HashMap<String, DMSet>();
	/** 最初の原点 */
	private Vector3d origin = null;
	private float pointSize = 3f;

	/**
	 * @param mapLevel 地図情報レベル
	 * @param elevation2D 二次元の要素を描く標高
	 */
	public DMScene(int mapLevel, double elevation2D) {
		super();
		this.mapLevel = mapLevel;
		this.elevation2D = elevation2D;
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		for (int ii = 1; ii < NODE_COUNT; ii++) {
			nodeSwitch[ii] = new Switch();
			nodeSwitch[ii].setCapability(Switch.ALLOW_SWITCH_WRITE);
			nodeSwitch[ii].setCapability(Switch.ALLOW_SWITCH_READ);
			nodeSwitch[ii].setCapability(Group.ALLOW_CHILDREN_EXTEND);
			nodeSwitch[ii].setCapability(Group.ALLOW_CHILDREN_READ);
			nodeSwitch[ii].setCapability(Group.ALLOW_CHILDREN_WRITE);
			nodeSwitch[ii].setWhichChild(Switch.CHILD_ALL);
		}
		// 全体(1)の下に他の節
		for (int ii = 2; ii < NODE_COUNT; ii++) {
			BranchGroup branchGroup = new BranchGroup();
			branchGroup.addChild(nodeSwitch[ii]);
			nodeSwitch[1].addChild(branchGroup);
		}
		transformGroup.addChild(nodeSwitch[1]);
		BranchGroup scene = new BranchGroup();
		scene.setCapability(BranchGroup.ALLOW_DETACH);
		scene.addChild(transformGroup);
		setSceneGroup(scene);
	}

	/** 地図情報レベル */
	public int getMapLevel() {
		return mapLevel;
	}

	/*==================================================================*
		表示
	 *==================================================================*/
	/**
	 * 節の表示を切り替える
	 * @param which 1から19
	 */
	public void showNode(int which, boolean show) {
		if (which < 1 || which >= NODE_COUNT) {
			ErrorLog.println("DMScene::showNode which=" + which);
			return;
		}
		nodeSwitch[which].setWhichChild(show ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 全体を表示しているとき true */
	public boolean isShowWhole() {
		return nodeSwitch[1].getWhichChild() != Switch.CHILD_NONE;
	}

	/** 点の大きさ */
	public void setPointSize(float size) {
		if (size <= 0f) {
			ErrorLog.println("DMScene::setPointSize size=" + size);
			return;
		}
		pointSize = size;
		for (DMSet dmSet : setMap.values()) {
			dmSet.setPointSize(size);
		}
	}

	/**
	 * 原点が変わったとき、全体を平行移動する
	 * @param offsetVector 新しい原点
	 */
	public void updateDraw(Vector3d offsetVector) {
		if (offsetVector == null) {
			return;
		}
		if (origin == null) {
			origin = new Vector3d(offsetVector);
		}
		Transform3D transform3D = new Transform3D();
		transform3D.setTranslation(new Vector3d(origin.x - offsetVector.x, origin.y - offsetVector.y,
				origin.z - offsetVector.z));
		transformGroup.setTransform(transform3D);
	}

	/** 集まりを放す。シーンの節はそのまま残る */
	public void tearDown() {
		setMap.clear();
	}

	/*==================================================================*
		集まり
	 *==================================================================*/
	private Vector3d getOrigin(Vector3d referencePoint) {
		if (origin == null) {
			origin = (referencePoint == null) ? new Vector3d() : new Vector3d(referencePoint);
		}
		return origin;
	}

	/** 頂点を書く原点。二次元はＺが-999の点を２次元表示の標高に描く原点 */
	private Vector3d getProxyOrigin(int dimension, Vector3d referencePoint) {
		Vector3d o = new Vector3d(getOrigin(referencePoint));
		if (dimension != DMSet.DIMENSION_3D) {
			o.z = o.z + UNDEFINED_Z - elevation2D;
		}
		return o;
	}

	private static Color3f getColor(int classCode, int dimension, DMColorTable dmColorTable) {
		boolean is3D = (dimension == DMSet.DIMENSION_3D);
		if (dmColorTable == null) {
			return is3D ? FileColor.color3f_lightgray : FileColor.color3f_darkgray;
		}
		return dmColorTable.getColor3f(classCode, is3D);
	}

	/** 節の中の集まり。無ければ作って節に加える */
	private DMSet getDMSet(int node, int classCode, int dimension, int kind, boolean hidden,
			DMColorTable dmColorTable) {
		String key = node + "_" + classCode + "_" + dimension + "_" + kind + "_" + hidden;
		DMSet dmSet = setMap.get(key);
		if (dmSet == null) {
			dmSet = new DMSet(classCode, dimension, kind, hidden, true, getColor(classCode, dimension, dmColorTable));
			dmSet.setPointSize(pointSize);
			nodeSwitch[node].addChild(dmSet.getNode());
			setMap.put(key, dmSet);
		}
		return dmSet;
	}

	private static int getLineNode(int dimension, boolean hidden) {
		if (dimension == DMSet.DIMENSION_3D) {
			return hidden ? 8 : 6;
		}
		return hidden ? 9 : 7;
	}

	/*==================================================================*
		図形を加える
	 *==================================================================*/
	/**
	 * 図郭(2)とデータの範囲(3)を加える
	 * @param control データの範囲（null は加えない）
	 * @param sheetRect 図郭（null は加えない）
	 */
	public void addBoundaryBox(Rect3d control, Rect2d sheetRect, Vector3d referencePoint) {
		if (sheetRect != null) {
			Polyline3d frame = sheetRect.createPolyline3d();
			double z = (control != null && control.isValidZ()) ? control.minZ : elevation2D;
			frame.setZ(z);
			DMSet dmSet = getDMSet(2, 0, DMSet.DIMENSION_3D, DMSet.KIND_LINE, false, null);
			dmSet.addLines(frame.size(), frame.getX(), frame.getY(), frame.getZ(), 0.0, getOrigin(referencePoint));
		}
		if (control != null && control.isValid()) {
			Polyline3d box = control.createPolyline3dBox1();
			DMSet dmSet = getDMSet(3, 0, DMSet.DIMENSION_3D, DMSet.KIND_LINE, true, null);
			dmSet.addLines(box.size(), box.getX(), box.getY(), box.getZ(), 0.0, getOrigin(referencePoint));
		}
	}

	/**
	 * 線を加える
	 * @param z null のときは二次元
	 * @param dimension DMSet.DIMENSION_2D か DIMENSION_3D
	 * @param hidden 間断のあるとき true（破線）
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPolyline(int count, double[] x, double[] y, double[] z, double upShift, int classCode,
			int dimension, boolean hidden, DMColorTable dmColorTable, Vector3d referencePoint) {
		double[] zz = z;
		if (zz == null) {
			zz = new double[count];
			java.util.Arrays.fill(zz, UNDEFINED_Z);
		}
		DMSet dmSet = getDMSet(getLineNode(dimension, hidden), classCode, dimension, DMSet.KIND_LINE, hidden,
				dmColorTable);
		return dmSet.addLines(count, x, y, zz, upShift, getProxyOrigin(dimension, referencePoint));
	}

	/**
	 * 点を加える（三次元は節4、二次元は節5）
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPoint(double x, double y, double z, double upShift, int classCode, int dimension,
			DMColorTable dmColorTable, Vector3d referencePoint) {
		int node = (dimension == DMSet.DIMENSION_3D) ? 4 : 5;
		DMSet dmSet = getDMSet(node, classCode, dimension, DMSet.KIND_POINT, false, dmColorTable);
		return dmSet.addPoint(x, y, z, upShift, getProxyOrigin(dimension, referencePoint));
	}

	/**
	 * 記号を加える（三次元は節15、二次元は節16）
	 * @return 線ごとの頂点を書き換える部品
	 */
	public Object[] addSymbol(Polyline3d[] polyline3d, int classCode, int dimension, DMColorTable dmColorTable) {
		int node = (dimension == DMSet.DIMENSION_3D) ? 15 : 16;
		DMSet dmSet = getDMSet(node, classCode, dimension, DMSet.KIND_SYMBOL, false, dmColorTable);
		Object[] proxy = new Object[polyline3d.length];
		for (int ii = 0; ii < polyline3d.length; ii++) {
			proxy[ii] = dmSet.addLines(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(),
					polyline3d[ii].getZ(), 0.0, getProxyOrigin(dimension, null));
		}
		return proxy;
	}

	/**
	 * 注記を囲む矩形を加え、注記に部品とシーンを設定する。シーンのある注記は加えない
	 * @param list DMAnnotation の並び
	 * @param node 節（18か19）
	 */
	public void addAnnotation(ArrayList list, int node, DMColorTable dmColorTable, Vector3d referencePoint) {
		for (int ii = 0; ii < list.size(); ii++) {
			DMAnnotation dmAnnotation = (DMAnnotation) list.get(ii);
			if (dmAnnotation.getDmScene() != null && dmAnnotation.getDmScene() != this) {
				continue;
			}
			int dimension = dmAnnotation.is3D() ? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D;
			Polyline3d region = dmAnnotation.getRegionPolyline();
			DMSet dmSet = getDMSet(node, dmAnnotation.getClassCode(), dimension, DMSet.KIND_ANNOTATION_BOX, true,
					dmColorTable);
			LinesProxy linesProxy = dmSet.addLines(region.size(), region.getX(), region.getY(), region.getZ(),
					dmAnnotation.getUpShift(), getProxyOrigin(dimension, referencePoint));
			dmAnnotation.setLinesProxy(linesProxy);
			dmAnnotation.setDmScene(this);
			if (dmAnnotation.isDeleted()) {
				linesProxy.setDrawOff();
			}
		}
	}

	/**
	 * 分類コードや次元が変わった図形を、合う集まりの新しい部品にする。元の部品は呼ぶ側が消す
	 * @param linesProxy 元の部品
	 * @param kind DMSet.KIND_POINT など
	 * @param hidden 間断のあるとき true
	 * @return 新しい部品（頂点は呼ぶ側が設定する）
	 */
	public LinesProxy replaceLinesProxy(LinesProxy linesProxy, int classCode, int dimension, int kind,
			boolean hidden, DMColorTable dmColorTable) {
		if (linesProxy == null) {
			return null;
		}
		Vector3d proxyOrigin = getProxyOrigin(dimension, null);
		if (kind == DMSet.KIND_POINT) {
			int node = (dimension == DMSet.DIMENSION_3D) ? 4 : 5;
			return getDMSet(node, classCode, dimension, kind, hidden, dmColorTable).addPoint(0.0, 0.0, 0.0, 0.0,
					proxyOrigin);
		}
		int count = linesProxy.getVertexCount();
		double[] zero = new double[count];
		int node = getLineNode(dimension, hidden);
		if (kind == DMSet.KIND_SYMBOL) {
			node = (dimension == DMSet.DIMENSION_3D) ? 15 : 16;
		} else if (kind == DMSet.KIND_ANNOTATION_BOX) {
			node = (dimension == DMSet.DIMENSION_3D) ? 19 : 18;
		}
		return getDMSet(node, classCode, dimension, kind, hidden, dmColorTable)
				.addLines(count, zero, zero, zero, 0.0, proxyOrigin);
	}
}
