package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.tin.TriPointTile;

/**
 * TINの表示を作る。
 */
public class TINSceneUtil {

	/** TINの既定の色 */
	public static Color getColorDiffuseNormal() {
		return TINScene.COLOR_DEFAULT;
	}

	/** TriPointTile の表示区画の数 */
	static final int SHOW_INDEX_COUNT = 36;

	/**
	 * TINの表示を作り、半透明のTINとして3Dのシーンに加える。
	 * @param triPointTile TIN
	 * @param color 色
	 * @param transparency 透明度 (0は不透明、1は透明)
	 * @param trunkScene 3Dのシーン
	 * @return TINの表示
	 */
	public static TINScene addTinScene(TriPointTile triPointTile, Color color, float transparency, TrunkScene trunkScene) {
		TINScene tinScene = new TINScene(color, transparency, false);
		for (int index = 0; index < SHOW_INDEX_COUNT; index++) {
			ArrayList triPointList = triPointTile.getTriPointList(index);
			if (triPointList == null || triPointList.isEmpty()) {
				continue;
			}
			tinScene.addTriPoint(triPointList, index, 0, trunkScene.getOffsetVector());
		}
		tinScene.setVisible(true);
		tinScene.setPickable(true);
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroupTransparent(tinScene.getSceneGroup());
		return tinScene;
	}
}
