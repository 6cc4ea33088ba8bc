package ixdefen.j3d.loader;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import ixdefen.j3d.node.LinesProxy;

/**
 * 同じ色・線種で描く図形の集まり。線の集まりか点の集まりの Shape3D を１つ持ち、
 * 図形ごとに頂点を書き換えられるジオメトリを加える。表示は Switch で切り替える。
 */
public class NodeSet {

	/** 点の大きさの初期値 */
	private static final float POINT_SIZE = 3f;
	/** 破線の線種 */
	private static final int PATTERN_DASH = LineAttributes.PATTERN_DASH;

	private final BranchGroup branchGroup = new BranchGroup();
	private final Switch switchNode = new Switch();
	private final Shape3D shape3d = new Shape3D();
	private final PointAttributes pointAttributes = new PointAttributes();
	private final boolean isLine;
	private boolean isEmpty = true;

	/**
	 * @param color3f 色
	 * @param isLine 線の集まりのとき true、点の集まりのとき false
	 * @param isSolid 実線のとき true、破線のとき false
	 * @param isShow 初めから表示するとき true
	 */
	public NodeSet(Color3f color3f, boolean isLine, boolean isSolid, boolean isShow) {
		this.isLine = isLine;
		ColoringAttributes coloringAttributes = new ColoringAttributes();
		coloringAttributes.setColor(color3f == null ? new Color3f(0.5f, 0.5f, 0.5f) : color3f);
		LineAttributes lineAttributes = new LineAttributes();
		lineAttributes.setLinePattern(isSolid ? LineAttributes.PATTERN_SOLID : PATTERN_DASH);
		pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_READ);
		pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		pointAttributes.setPointSize(POINT_SIZE);
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(coloringAttributes);
		appearance.setLineAttributes(lineAttributes);
		appearance.setPointAttributes(pointAttributes);

		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape3d.setCapability(Shape3D.ENABLE_PICK_REPORTING);
		shape3d.setCapability(Shape3D.ALLOW_PICKABLE_READ);
		shape3d.setPickable(true);
		shape3d.setAppearance(appearance);

		switchNode.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchNode.setCapability(Switch.ALLOW_SWITCH_READ);
		switchNode.addChild(shape3d);
		switchNode.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(switchNode);
	}

	/** シーンに加える節（表示中のシーンにも加えられる BranchGroup） */
	public final BranchGroup getNode() {
		return branchGroup;
	}

	/** 表示を切り替える */
	public final void setVisible(boolean isShow) {
		switchNode.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 点の大きさ */
	public final void setPointSize(float size) {
		pointAttributes.setPointSize(size);
	}

	private static void setCapability(GeometryArray geometryArray) {
		geometryArray.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
		geometryArray.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
		geometryArray.setCapability(GeometryArray.ALLOW_COUNT_READ);
	}

	private void addGeometry(GeometryArray geometryArray) {
		if (isEmpty) {
			shape3d.setGeometry(geometryArray);
			isEmpty = false;
		} else {
			shape3d.addGeometry(geometryArray);
		}
	}

	/**
	 * 折れ線を加える
	 * @param count 点の数（2以上）
	 * @param z null のときは全て0
	 * @param upShift 高さに加える値
	 * @param origin 原点
	 * @return 頂点を書き換える部品
	 */
	public final synchronized LinesProxy addLines(int count, double[] x, double[] y, double[] z, double upShift,
			Vector3d origin) {
		int vertexCount = Math.max(count, 2);
		LineStripArray lineStripArray = new LineStripArray(vertexCount, GeometryArray.COORDINATES,
				new int[] { vertexCount });
		setCapability(lineStripArray);
		LinesProxy linesProxy = new LinesProxy(lineStripArray, 0, vertexCount, origin, false);
		double[] zz = (z != null) ? z : new double[count];
		if (count > 0) {
			linesProxy.setCoordinates(count, x, y, zz, upShift);
		}
		addGeometry(lineStripArray);
		return linesProxy;
	}

	/**
	 * 点を加える
	 * @return 頂点を書き換える部品
	 */
	public final synchronized LinesProxy addPoint(double x, double y, double z, double upShift, Vector3d origin) {
		PointArray pointArray = new PointArray(1, GeometryArray.COORDINATES);
		setCapability(pointArray);
		LinesProxy linesProxy = new LinesProxy(pointArray, 0, 1, origin, false);
		linesProxy.setCoordinate(x, y, z, upShift);
		addGeometry(pointArray);
		return linesProxy;
	}

	/** 線の集まりのとき true */
	final boolean isLine() {
		return isLine;
	}
}
