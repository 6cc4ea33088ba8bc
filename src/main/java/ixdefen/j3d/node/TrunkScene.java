package ixdefen.j3d.node;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.universe.SimpleUniverse;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;

/**
 * 3D表示のシーンの幹。
 * <p>
 * データのシーン（地図グループ）は原点 origin（{@link #getOffsetVector()}、最初の地図範囲の中心）を
 * 引いた座標で作る。カメラは注視点 target を方位角 direction（X軸から反時計回り）と
 * 見下ろす角 tilt、距離 distance から見る。マウスの左ドラッグで回転、右ドラッグで距離、
 * ホイールで拡大縮小する。
 */
public class TrunkScene {

	/** 影響範囲 */
	private static final BoundingSphere BOUNDS = new BoundingSphere(new Point3d(), 1.0e9);
	/** 見下ろす角の初期値 60度 */
	private static final double DEFAULT_TILT = Math.toRadians(60.0);
	/** 方位角の初期値 北から見る */
	private static final double DEFAULT_DIRECTION = Math.PI / 2.0;

	/** 最後に作った幹 (テスト線の表示先) */
	private static TrunkScene current = null;

	private final SimpleUniverse universe;
	private final BranchGroup mapGroup = createGroup();
	private final BranchGroup transparentGroup = createGroup();
	private final BranchGroup testGroup = createGroup();

	/** 地図の範囲 (世界座標). 未設定なら null */
	private Rect3d mapRect = null;
	/** 原点 (世界座標). 未設定なら null */
	private Vector3d origin = null;

	/** 注視点 (原点を引いた座標) */
	private final Point3d target = new Point3d();
	private double direction = DEFAULT_DIRECTION;
	private double tilt = DEFAULT_TILT;
	private double distance = 10.0;

	/**
	 * @param canvas3D 表示するキャンバス
	 */
	public TrunkScene(Canvas3D canvas3D) {
		universe = new SimpleUniverse(canvas3D);
		View view = universe.getViewer().getView();
		view.setBackClipDistance(1.0e5);
		view.setFrontClipDistance(0.1);
		FieldOfView.initialize(view);
		BranchGroup root = new BranchGroup();
		Background background = new Background(new Color3f(0.1f, 0.1f, 0.2f));
		background.setApplicationBounds(BOUNDS);
		root.addChild(background);
		AmbientLight ambientLight = new AmbientLight(new Color3f(0.5f, 0.5f, 0.5f));
		ambientLight.setInfluencingBounds(BOUNDS);
		root.addChild(ambientLight);
		DirectionalLight directionalLight = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f),
				new Vector3f(-1.0f, -1.0f, -2.0f));
		directionalLight.setInfluencingBounds(BOUNDS);
		root.addChild(directionalLight);
		root.addChild(mapGroup);
		root.addChild(transparentGroup);
		root.addChild(testGroup);
		universe.addBranchGraph(root);
		updateView();
		Navigation navigation = new Navigation();
		canvas3D.addMouseListener(navigation);
		canvas3D.addMouseMotionListener(navigation);
		canvas3D.addMouseWheelListener(navigation);
		current = this;
	}

	private static BranchGroup createGroup() {
		BranchGroup group = new BranchGroup();
		group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		group.setCapability(Group.ALLOW_CHILDREN_WRITE);
		group.setCapability(Group.ALLOW_CHILDREN_READ);
		group.setCapability(BranchGroup.ALLOW_DETACH);
		return group;
	}

	/** 表示の {@link View} */
	public View getView() {
		return universe.getViewer().getView();
	}

	/**
	 * 地図の範囲の中心を返す。
	 * @return 中心 (世界座標). 地図の範囲がなければ null
	 */
	public synchronized Point3d getCenter() {
		if (mapRect == null) {
			return null;
		}
		return new Point3d((mapRect.minX + mapRect.maxX) / 2.0, (mapRect.minY + mapRect.maxY) / 2.0,
				(mapRect.minZ + mapRect.maxZ) / 2.0);
	}

	/**
	 * 地図の範囲を返す。
	 * @return 範囲の写し (世界座標). 地図の範囲がなければ null
	 */
	public synchronized Rect3d getMapRectangle() {
		if (mapRect == null) {
			return null;
		}
		Rect3d rect = new Rect3d();
		rect.expand(mapRect);
		return rect;
	}

	/**
	 * シーンの原点を返す。シーンの座標は世界座標からこれを引いたものである。
	 * @return 原点 (世界座標). 地図の範囲がなければ null
	 */
	public synchronized Vector3d getOffsetVector() {
		return (origin == null) ? null : new Vector3d(origin);
	}

	/**
	 * 地図の範囲を広げる。最初の範囲の中心が原点になり、注視点になる。
	 * @param rect3d 加える範囲 (世界座標)
	 * @param resetSize 範囲全体が見える距離にするか
	 */
	public synchronized void addMapRectangle(Rect3d rect3d, boolean resetSize) {
		if (rect3d == null || !rect3d.isValidXY()) {
			return;
		}
		Rect3d rect = new Rect3d();
		rect.expand(rect3d);
		if (!rect.isValidZ()) {
			rect.minZ = 0.0;
			rect.maxZ = 0.0;
		}
		boolean isFirst = (mapRect == null);
		if (isFirst) {
			mapRect = rect;
			origin = new Vector3d(Math.rint((rect.minX + rect.maxX) / 2.0), Math.rint((rect.minY + rect.maxY) / 2.0),
					Math.rint((rect.minZ + rect.maxZ) / 2.0));
		} else {
			mapRect.expand(rect);
		}
		Chk.wrt("TrunkScene::addMapRectangle mapRect=" + mapRect.minX + "," + mapRect.minY + " - " + mapRect.maxX + "," + mapRect.maxY);
		if (isFirst || resetSize) {
			Point3d center = getCenter();
			target.set(center.x - origin.x, center.y - origin.y, center.z - origin.z);
			double size = Math.max(mapRect.maxX - mapRect.minX, mapRect.maxY - mapRect.minY);
			distance = Math.max(size, 1.0) * 1.5;
			updateView();
		}
	}

	/** データのシーンを加える */
	public void addMapGroup(BranchGroup branchGroup) {
		if (branchGroup != null) {
			prepare(branchGroup);
			mapGroup.addChild(branchGroup);
		}
	}

	/** データのシーンを外す */
	public void removeMapGroup(BranchGroup branchGroup) {
		if (branchGroup != null) {
			mapGroup.removeChild(branchGroup);
		}
	}

	/** 不透明のTINのシーンを加える */
	public void addTinGroup(BranchGroup branchGroup) {
		addMapGroup(branchGroup);
	}

	/** TINのシーンを外す (不透明、半透明のどちらでも) */
	public void removeTinGroup(BranchGroup branchGroup) {
		if (branchGroup != null) {
			mapGroup.removeChild(branchGroup);
			transparentGroup.removeChild(branchGroup);
		}
	}

	/** 半透明のTINのシーンを加える (不透明の地図の後に描く) */
	public void addTinGroupTransparent(BranchGroup branchGroup) {
		if (branchGroup != null) {
			prepare(branchGroup);
			transparentGroup.addChild(branchGroup);
		}
	}

	private static void prepare(BranchGroup branchGroup) {
		if (!branchGroup.isLive() && !branchGroup.getCapability(BranchGroup.ALLOW_DETACH)) {
			branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		}
	}

	/**
	 * 注視点を移す。
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 * @param z 世界座標 Z
	 */
	public synchronized void moveReferPoint(double x, double y, double z) {
		if (origin == null) {
			return;
		}
		target.set(x - origin.x, y - origin.y, z - origin.z);
		updateView();
	}

	/**
	 * カメラの方位角を設定する。
	 * @param radian X軸から反時計回りの角度
	 */
	public synchronized void setDirectionAngleWorld(double radian) {
		direction = radian;
		updateView();
	}

	/**
	 * カメラの見下ろす角を設定する。0 で水平に見る。
	 * @param radian 見下ろす角
	 */
	public synchronized void setCameraEyesHorizontal(double radian) {
		tilt = radian;
		updateView();
	}

	/**
	 * 視点を返す。
	 * @return 視点 (世界座標). 地図の範囲がなければ null
	 */
	public synchronized Point3d getEyePoint() {
		if (origin == null) {
			return null;
		}
		Point3d eye = getEyeLocal();
		eye.add(origin);
		return eye;
	}

	private Point3d getEyeLocal() {
		double horizontal = distance * Math.cos(tilt);
		return new Point3d(target.x - horizontal * Math.cos(direction),
				target.y - horizontal * Math.sin(direction),
				target.z + distance * Math.sin(tilt));
	}

	/**
	 * シーンの座標から視点の座標への変換を返す。
	 * @return 変換
	 */
	public synchronized Transform3D getWorldToScreen() {
		return createLookAt();
	}

	private Transform3D createLookAt() {
		Point3d eye = getEyeLocal();
		Vector3d up = new Vector3d(0.0, 0.0, 1.0);
		if (Math.abs(Math.cos(tilt)) < 1.0e-6) {
			up.set(Math.cos(direction), Math.sin(direction), 0.0);
		}
		Transform3D lookAt = new Transform3D();
		lookAt.lookAt(eye, target, up);
		return lookAt;
	}

	private void updateView() {
		Transform3D viewTransform = createLookAt();
		viewTransform.invert();
		TransformGroup viewGroup = universe.getViewingPlatform().getViewPlatformTransform();
		viewGroup.setTransform(viewTransform);
	}

	/**
	 * 確認用の線を表示する。null で消す。
	 * @param color 色
	 * @param polyline3d 折れ線 (世界座標). null ならば消すだけ
	 */
	public static void addTestPolyline(Color color, Polyline3d polyline3d) {
		TrunkScene scene = current;
		if (scene == null) {
			return;
		}
		scene.testGroup.removeAllChildren();
		if (polyline3d == null || polyline3d.size() < 2 || scene.origin == null) {
			return;
		}
		int size = polyline3d.size();
		LineStripArray lines = new LineStripArray(size, LineArray.COORDINATES, new int[] { size });
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		for (int ii = 0; ii < size; ii++) {
			lines.setCoordinate(ii, new Point3d(x[ii] - scene.origin.x, y[ii] - scene.origin.y, z[ii] - scene.origin.z));
		}
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.SHADE_FLAT));
		BranchGroup group = createGroup();
		group.addChild(new Shape3D(lines, appearance));
		scene.testGroup.addChild(group);
	}

	/**
	 * マウスで回す・近づける
	 */
	private class Navigation extends MouseAdapter {
		private int lastX;
		private int lastY;

		@Override
		public void mousePressed(MouseEvent event) {
			lastX = event.getX();
			lastY = event.getY();
		}

		@Override
		public void mouseDragged(MouseEvent event) {
			int dx = event.getX() - lastX;
			int dy = event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			synchronized (TrunkScene.this) {
				if (javax.swing.SwingUtilities.isLeftMouseButton(event)) {
					direction -= dx * 0.01;
					tilt = Math.max(-Math.PI / 2.0, Math.min(Math.PI / 2.0, tilt + dy * 0.01));
				} else {
					distance = Math.max(0.1, distance * Math.pow(1.01, dy));
				}
				updateView();
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent event) {
			synchronized (TrunkScene.this) {
				distance = Math.max(0.1, distance * Math.pow(1.1, event.getWheelRotation()));
				updateView();
			}
		}
	}
}
