package ixdefen.j3d.loader;

import java.util.HashMap;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import com.sun.j3d.loaders.SceneBase;

import ixdefen.j3d.node.LinesProxy;

/**
 * DXFデータの3D表示。色ごとの線の集まりと点の集まり（NodeSet）を持ち、全体の表示を切り替える。
 * 座標は原点からの差で持つ。Ｚが-999以下（高さのない）の図形は２次元表示の標高に描く。
 */
public class DXFScene extends SceneBase {
	/** 高さのないＺ */
	private static final double UNDEFINED_Z = -999.0;

	/** 全体の表示 */
	private final Switch switchWhole = new Switch();
	/** 原点 */
	private final Vector3d origin;
	/** 高さのない図形を描く標高 */
	private final double elevation2D;
	/** 表示で高さに加える値 */
	private final double upShift;
	/** 色と線か点かごとの集まり */
	private final HashMap<String, NodeSet> setMap = new HashMap<String, NodeSet>();

	/**
	 * @param origin 原点（null なら 0,0,0）
	 * @param elevation2D 高さのない図形を描く標高
	 * @param upShift 表示で高さに加える値
	 * @param isShow 初めから表示するとき true
	 */
	public DXFScene(Vector3d origin, double elevation2D, double upShift, boolean isShow) {
		super();
		this.origin = (origin == null) ? new Vector3d() : new Vector3d(origin);
		this.elevation2D = elevation2D;
		this.upShift = upShift;
		switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
		switchWhole.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		switchWhole.setCapability(Group.ALLOW_CHILDREN_WRITE);
		switchWhole.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		BranchGroup scene = new BranchGroup();
		scene.setCapability(BranchGroup.ALLOW_DETACH);
		scene.addChild(switchWhole);
		setSceneGroup(scene);
	}

	/** 全体の表示を切り替える */
	public void setVisible(boolean isShow) {
		switchWhole.setWhichChild(isShow ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 全体を表示しているとき true */
	public boolean isVisible() {
		return switchWhole.getWhichChild() != Switch.CHILD_NONE;
	}

	private NodeSet getNodeSet(Color3f color3f, boolean isLine) {
		String key = color3f.x + "_" + color3f.y + "_" + color3f.z + "_" + isLine;
		NodeSet nodeSet = setMap.get(key);
		if (nodeSet == null) {
			nodeSet = new NodeSet(color3f, isLine, true, true);
			switchWhole.addChild(nodeSet.getNode());
			setMap.put(key, nodeSet);
		}
		return nodeSet;
	}

	private double toZ(double z) {
		return (z <= UNDEFINED_Z) ? elevation2D : z;
	}

	/**
	 * 折れ線を加える
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPolyline(int count, double[] x, double[] y, double[] z, Color3f color3f) {
		double[] zz = new double[count];
		for (int ii = 0; ii < count; ii++) {
			zz[ii] = toZ(z[ii]);
		}
		return getNodeSet(color3f, true).addLines(count, x, y, zz, upShift, origin);
	}

	/**
	 * 点を加える
	 * @return 頂点を書き換える部品
	 */
	public LinesProxy addPoint(double x, double y, double z, Color3f color3f) {
		return getNodeSet(color3f, false).addPoint(x, y, toZ(z), upShift, origin);
	}

	/** 集まりを放す。シーンの節はそのまま残る */
	public void tearDown() {
		setMap.clear();
	}
}
