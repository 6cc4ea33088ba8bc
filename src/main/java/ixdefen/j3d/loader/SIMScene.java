package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import ixdefen.j3d.node.NodeUtil;

/**
 * SIMデータの3D表示のうち、地番などの文字を載せるシーン
 */
public class SIMScene extends SceneBase {

	/** 文字の色 */
	private static final Color3f TEXT_COLOR = new Color3f(1.0f, 1.0f, 1.0f);

	/** 文字を載せるグループ */
	private BranchGroup branchGroupText;

	public SIMScene() {
		BranchGroup branchGroupRoot = new BranchGroup();
		branchGroupRoot.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroupText = new BranchGroup();
		branchGroupText.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		branchGroupText.setCapability(Group.ALLOW_CHILDREN_READ);
		branchGroupText.setCapability(Group.ALLOW_CHILDREN_WRITE);
		branchGroupRoot.addChild(branchGroupText);
		setSceneGroup(branchGroupRoot);
	}

	/**
	 * 文字を追加する。文字ごとに BranchGroup を作るので表示中でも追加できる
	 * @param text 文字
	 * @param x X
	 * @param y Y
	 * @param z Z
	 * @param angle 回転角(ラジアン)
	 * @param height 文字の高さ
	 * @param origin 原点
	 */
	public synchronized void addText(String text, double x, double y, double z, double angle, double height,
			Vector3d origin) {
		TransformGroup transformGroup = NodeUtil.createBillboardText(text, x, y, z, angle, height, TEXT_COLOR,
				false, origin);
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(transformGroup);
		branchGroupText.addChild(branchGroup);
	}
}
