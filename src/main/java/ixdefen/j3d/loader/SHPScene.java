package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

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
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.geometry.Polyline3d;

/**
 * シェープファイルの3D表示。図形（ポリライン・ポリゴンの線と点）と、データの範囲の箱を持つ。
 * 色と点の大きさは表示中でも変えられる。座標は原点からの差で持つ。
 */
public class SHPScene extends SceneBase {

	/** 点の大きさの初期値 */
	private static final float POINT_SIZE = 3f;

	private final Switch switchShape = new Switch();
	private final Switch switchBox = new Switch();
	private final ColoringAttributes coloringAttributes = new ColoringAttributes();
	private final PointAttributes pointAttributes = new PointAttributes();
	private final Appearance appearance = new Appearance();
	/** 原点 */
	private final Vector3d origin;
	/** 線の数 */
	private int lineCount = 0;
	/** 点の数 */
	private int pointCount = 0;

	/**
	 * @param color3f 色
	 * @param origin 原点（null は原点 0）
	 */
	public SHPScene(Color3f color3f, Vector3d origin) {
		this.origin = (origin == null) ? new Vector3d() : new Vector3d(origin);
		coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
		coloringAttributes.setColor(color3f);
		pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		pointAttributes.setPointSize(POINT_SIZE);
		appearance.setColoringAttributes(coloringAttributes);
		appearance.setPointAttributes(pointAttributes);

		for (Switch node : new Switch[] { switchShape, switchBox }) {
			node.setCapability(Switch.ALLOW_SWITCH_WRITE);
			node.setCapability(Switch.ALLOW_SWITCH_READ);
			node.setWhichChild(Switch.CHILD_ALL);
		}
		BranchGroup scene = new BranchGroup();
		scene.setCapability(BranchGroup.ALLOW_DETACH);
		scene.addChild(switchShape);
		scene.addChild(switchBox);
		setSceneGroup(scene);
	}

	/** 図形の色 */
	public void setColor3f(Color3f color3f) {
		coloringAttributes.setColor(color3f);
	}

	/** 点の大きさ */
	public void setPointSize(float size) {
		if (size > 0f) {
			pointAttributes.setPointSize(size);
		}
	}

	/** 図形を表示するか */
	public void setVisible(boolean isShow) {
		switchShape.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 図形を表示しているか */
	public boolean isVisible() {
		return switchShape.getWhichChild() != Switch.CHILD_NONE;
	}

	/** 範囲の箱を表示するか */
	public void setVisibleBox(boolean isShow) {
		switchBox.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 加えた線の数 */
	public int getLineCount() {
		return lineCount;
	}

	/** 加えた点の数 */
	public int getPointCount() {
		return pointCount;
	}

	/**
	 * 線を加える
	 * @param polyline3d 頂点（2点以上）
	 */
	void addPolyline(Polyline3d polyline3d) {
		int count = polyline3d.size();
		if (count < 2) {
			return;
		}
		switchShape.addChild(createShape(createLine(polyline3d), appearance));
		lineCount++;
	}

	/**
	 * 点を加える
	 */
	void addPoints(Point3d[] points) {
		if (points.length == 0) {
			return;
		}
		PointArray pointArray = new PointArray(points.length, GeometryArray.COORDINATES);
		for (int ii = 0; ii < points.length; ii++) {
			pointArray.setCoordinate(ii, new Point3d(points[ii].x - origin.x, points[ii].y - origin.y,
					points[ii].z - origin.z));
		}
		switchShape.addChild(createShape(pointArray, appearance));
		pointCount += points.length;
	}

	/**
	 * 範囲の箱（破線）を加える
	 */
	void addBox(Polyline3d box, Color3f color3f) {
		Appearance boxAppearance = new Appearance();
		ColoringAttributes boxColor = new ColoringAttributes();
		boxColor.setColor(color3f);
		boxAppearance.setColoringAttributes(boxColor);
		LineAttributes lineAttributes = new LineAttributes();
		lineAttributes.setLinePattern(LineAttributes.PATTERN_DASH);
		boxAppearance.setLineAttributes(lineAttributes);
		switchBox.addChild(createShape(createLine(box), boxAppearance));
	}

	private LineStripArray createLine(Polyline3d polyline3d) {
		int count = polyline3d.size();
		LineStripArray lineStripArray = new LineStripArray(count, GeometryArray.COORDINATES, new int[] { count });
		for (int ii = 0; ii < count; ii++) {
			lineStripArray.setCoordinate(ii, new Point3d(polyline3d.xpoints[ii] - origin.x,
					polyline3d.ypoints[ii] - origin.y, polyline3d.zpoints[ii] - origin.z));
		}
		return lineStripArray;
	}

	private static Shape3D createShape(GeometryArray geometryArray, Appearance appearance) {
		Shape3D shape3D = new Shape3D(geometryArray, appearance);
		shape3D.setCapability(Shape3D.ENABLE_PICK_REPORTING);
		shape3D.setPickable(true);
		return shape3D;
	}
}
