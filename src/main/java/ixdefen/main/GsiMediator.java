package ixdefen.main;

import ixdefen.file.gsi.GsiData;
import ixdefen.j3d.loader.DMScene;

/**
 * 数値地図2500参照クラス
 * 読み込んだデータ、その3D表示、データツリーの節をまとめる。
 */
public class GsiMediator {

	/** データ */
	private GsiData gsiData;
	/** 3D表示 */
	private DMScene dmScene;
	/** データツリーの節 */
	private DataNode dataNode;

	/**
	 * コンストラクタ
	 * @param gsiData データ
	 * @param dmScene 3D表示
	 */
	public GsiMediator(GsiData gsiData, DMScene dmScene) {
		this.gsiData = gsiData;
		this.dmScene = dmScene;
	}

	/** データ */
	public GsiData getGsiData() {
		return gsiData;
	}

	void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}
}
