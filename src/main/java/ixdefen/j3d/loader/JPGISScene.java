package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import java.util.ArrayList;
import java.util.HashMap;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.NodeUtil;

/**
 * JPGISData を表示するシーン<br>
 * 線・点は次元・種類・色ごとの JPGISSet にまとめ、節の種類ごと(範囲の箱、線、点、注記)に表示を切り替える。
 * 追加した JPGISSet は updateDraw でシーンにつなぐので、表示中にも追加できる。
 */
public class JPGISScene extends SceneBase {

	/** 節の種類:範囲の箱 */
	public static final int NODE_BOX = 1;
	/** 節の種類:線 */
	public static final int NODE_LINE = 2;
	/** 節の種類:点 */
	public static final int NODE_POINT = 3;
	/** 節の種類:注記 */
	public static final int NODE_ANNOTATION = 4;

	private static final Color3f COLOR3F_BOX_DATA = new Color3f(0.5f, 0.5f, 0.5f);
	private static final Color3f COLOR3F_BOX_FILE = new Color3f(0.5f, 0.5f, 0.2f);
	private static final Color3f COLOR3F_ANNOTATION = new Color3f(1.0f, 1.0f, 1.0f);

	/** 2次元の図形の高さ */
	private double fixedZ;
	/** 節の種類ごとの Switch (添字は NODE_*) */
	private Switch[] switchNode = new Switch[5];
	/** 次元・種類・色ごとの集まり */
	private HashMap<String, JPGISSet> setMap = new HashMap<String, JPGISSet>();
	/** まだシーンにつないでいない集まり */
	private ArrayList<JPGISSet> pendingSet = new ArrayList<JPGISSet>();
	/** 注記の数 */
	private int annotationCount;

	/**
	 * @param capacity 予定する図形の数(集まりの表の大きさに使う)
	 * @param fixedZ 2次元の図形の高さ
	 */
	public JPGISScene(int capacity, double fixedZ) {
		this.fixedZ = fixedZ;
		this.setMap = new HashMap<String, JPGISSet>(Math.max(16, capacity / 100));
		BranchGroup root = new BranchGroup();
		root.setCapability(BranchGroup.ALLOW_DETACH);
		for (int ii = NODE_BOX; ii <= NODE_ANNOTATION; ii++) {
			Switch node = new Switch(Switch.CHILD_ALL);
			node.setCapability(Switch.ALLOW_SWITCH_READ);
			node.setCapability(Switch.ALLOW_SWITCH_WRITE);
			node.setCapability(Group.ALLOW_CHILDREN_EXTEND);
			node.setCapability(Group.ALLOW_CHILDREN_READ);
			node.setCapability(Group.ALLOW_CHILDREN_WRITE);
			switchNode[ii] = node;
			root.addChild(node);
		}
		setSceneGroup(root);
	}

	/**
	 * 節の種類(NODE_*)の表示を切り替える
	 */
	public void showNode(int type, boolean isShow) {
		if (type < NODE_BOX || type > NODE_ANNOTATION) return;
		switchNode[type].setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	public boolean isShowNode(int type) {
		if (type < NODE_BOX || type > NODE_ANNOTATION) return false;
		return switchNode[type].getWhichChild() != Switch.CHILD_NONE;
	}

	private JPGISSet getSet(int dimension, int kind, Color3f color3f) {
		String key = dimension + "/" + kind + "/" + color3f;
		JPGISSet jpgisSet = setMap.get(key);
		if (jpgisSet == null) {
			jpgisSet = new JPGISSet(dimension, kind, color3f, true);
			setMap.put(key, jpgisSet);
			pendingSet.add(jpgisSet);
		}
		return jpgisSet;
	}

	private double[] getZ(int count, double[] z, int dimension) {
		if (dimension == JPGISSet.DIMENSION_3D) return z;
		double[] zz = new double[count];
		for (int ii = 0; ii < count; ii++) zz[ii] = fixedZ;
		return zz;
	}

	/**
	 * データと図郭の範囲を箱(矩形)で表示する
	 * @param box3d データの範囲(3次元の図形が無い場合はnull)
	 * @param fileRect ファイルが示す範囲(無い場合はnull)
	 */
	public void addBoundaryBox(Rect3d box3d, Rect2d fileRect, Vector3d origin) {
		if (box3d != null && box3d.isValidXY()) {
			double z = box3d.isValidZ() ? box3d.minZ : fixedZ;
			addBox(box3d.minX, box3d.minY, box3d.maxX, box3d.maxY, z, COLOR3F_BOX_DATA, origin);
			if (box3d.isValidZ() && box3d.maxZ > box3d.minZ) {
				addBox(box3d.minX, box3d.minY, box3d.maxX, box3d.maxY, box3d.maxZ, COLOR3F_BOX_DATA, origin);
			}
		}
		if (fileRect != null && fileRect.isValid()) {
			addBox(fileRect.minX, fileRect.minY, fileRect.maxX, fileRect.maxY, fixedZ, COLOR3F_BOX_FILE, origin);
		}
	}

	private void addBox(double minX, double minY, double maxX, double maxY, double z, Color3f color3f, Vector3d origin) {
		double[] x = { minX, maxX, maxX, minX, minX };
		double[] y = { minY, minY, maxY, maxY, minY };
		double[] zz = { z, z, z, z, z };
		JPGISSet jpgisSet = getSet(JPGISSet.DIMENSION_3D, JPGISSet.KIND_ANNOTATION_BOX, color3f);
		jpgisSet.addLines(5, x, y, zz, 0.0, origin);
	}

	/**
	 * 折れ線を加える
	 * @param dimension 2 か 3 (2のときは高さを fixedZ にする)
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPolyline(int count, double[] x, double[] y, double[] z, double upShift, int dimension,
			Color3f color3f, Vector3d origin) {
		JPGISSet jpgisSet = getSet(dimension, JPGISSet.KIND_LINE, color3f);
		return jpgisSet.addLines(count, x, y, getZ(count, z, dimension), upShift, origin);
	}

	/**
	 * 点を1つ加える
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPoint(double x, double y, double z, double upShift, int dimension, Color3f color3f,
			Vector3d origin) {
		JPGISSet jpgisSet = getSet(dimension, JPGISSet.KIND_POINT, color3f);
		return jpgisSet.addPoint(x, y, (dimension == JPGISSet.DIMENSION_3D) ? z : fixedZ, upShift, origin);
	}

	/**
	 * 同じ色の点をまとめて加える
	 */
	public void addPoints(int count, double[] x, double[] y, double[] z, int dimension, Color3f color3f,
			Vector3d origin) {
		JPGISSet jpgisSet = getSet(dimension, JPGISSet.KIND_POINT, color3f);
		double[] zz = getZ(count, z, dimension);
		for (int ii = 0; ii < count; ii++) {
			jpgisSet.addPoint(x[ii], y[ii], zz[ii], 0.0, origin);
		}
	}

	/**
	 * 注記の文字を加える
	 * @param feature 注記の地物(添字は texts と同じ)
	 * @param texts 文字列
	 * @param points 位置
	 * @param angles 角度(度)
	 * @param textHeight 文字の高さ
	 * @param maxLength これより長い文字列は切る
	 * @param isCenter 文字の中央を位置に合わせる場合true
	 */
	public void addAnnotation(JPGISFeature[] feature, String[] texts, Point3d[] points, double[] angles,
			double textHeight, int maxLength, boolean isCenter, Vector3d origin) {
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		for (int ii = 0; ii < texts.length; ii++) {
			String text = texts[ii];
			if (text == null || text.length() == 0 || points[ii] == null) continue;
			if (text.length() > maxLength) text = text.substring(0, maxLength);
			TransformGroup transformGroup = NodeUtil.createBillboardText(text, points[ii].x, points[ii].y,
					(points[ii].z > -999.0) ? points[ii].z : fixedZ, Math.toRadians(angles[ii]), textHeight,
					COLOR3F_ANNOTATION, isCenter, origin);
			branchGroup.addChild(transformGroup);
			annotationCount++;
		}
		switchNode[NODE_ANNOTATION].addChild(branchGroup);
	}

	public int getAnnotationCount() {
		return annotationCount;
	}

	/**
	 * 追加した集まりをシーンにつなぐ
	 */
	public void updateDraw(Vector3d origin) {
		for (JPGISSet jpgisSet : pendingSet) {
			int type;
			if (jpgisSet.getKind() == JPGISSet.KIND_ANNOTATION_BOX) type = NODE_BOX;
			else if (jpgisSet.getKind() == JPGISSet.KIND_POINT) type = NODE_POINT;
			else type = NODE_LINE;
			switchNode[type].addChild(jpgisSet.getNode());
		}
		pendingSet.clear();
	}
}
