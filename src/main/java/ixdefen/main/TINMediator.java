package ixdefen.main;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;

/**
 * TIN参照クラス
 * 読み込んだTIN（三角形の集まり）とその3D表示、データツリーの節をまとめる。
 */
public class TINMediator {

	/**
	 * 表示の標高のオフセット(m)。番号が {@link #getOffsetCode(double)} の値。
	 * （0.0、-0.01、-0.02、-0.05、-0.1、-0.2、-0.5、-1.0、-2.0、-5.0）
	 */
	private static final double[] OFFSET_METER = {
		0.0, -0.01, -0.02, -0.05, -0.1, -0.2, -0.5, -1.0, -2.0, -5.0 };

	/** TIN */
	private TriPointTile triPointTile;
	/** 3D表示 */
	private TINScene tinScene;
	/** TINを作ったもの（1 TIN(.txt)、2 テクスチャ付き、8 建物、20 CityGML など） */
	private final int sourceCode;
	/** 表示名 */
	private final String name;
	/** 読み込んだファイル. なければ null */
	private final File openFile;
	private final AppMediator appMediator;
	/** データツリーの節 */
	private DataNode dataNode;

	/**
	 * コンストラクタ
	 * @param triPointTile TIN
	 * @param tinScene 3D表示
	 * @param sourceCode TINを作ったもの
	 * @param name 表示名
	 * @param openFile 読み込んだファイル. なければ null
	 * @param appMediator AppMediator
	 */
	public TINMediator(TriPointTile triPointTile, TINScene tinScene, int sourceCode, String name, File openFile, AppMediator appMediator) {
		this.triPointTile = triPointTile;
		this.tinScene = tinScene;
		this.sourceCode = sourceCode;
		this.name = name;
		this.openFile = openFile;
		this.appMediator = appMediator;
	}

	/**
	 * 標高のオフセットの番号。オフセットに最も近い既定値の番号。
	 * @param elevOffset 標高のオフセット (m)
	 * @return 番号 (0から9)
	 */
	public static int getOffsetCode(double elevOffset) {
		int code = 0;
		for (int ii = 1; ii < OFFSET_METER.length; ii++) {
			if (Math.abs(OFFSET_METER[ii] - elevOffset) < Math.abs(OFFSET_METER[code] - elevOffset)) {
				code = ii;
			}
		}
		return code;
	}

	/**
	 * データツリーの節を作る。
	 * @param panelIndex 表示の番号
	 * @param model ツリーのモデル
	 * @param offsetCode 標高のオフセットの番号
	 * @param isPicking ピックの対象にする
	 * @return 節
	 */
	public DataNode createOperationTree(int panelIndex, DefaultTreeModel model, int offsetCode, boolean isPicking) {
		return createOperationTree(panelIndex, model, offsetCode, isPicking, true);
	}

	/**
	 * データツリーの節を作る。
	 * @param panelIndex 表示の番号
	 * @param model ツリーのモデル
	 * @param offsetCode 標高のオフセットの番号
	 * @param isPicking ピックの対象にする
	 * @param isShow 表示する
	 * @return 節
	 */
	public DataNode createOperationTree(int panelIndex, DefaultTreeModel model, int offsetCode, boolean isPicking, boolean isShow) {
		String label = "　" + name;
		if (offsetCode > 0 && offsetCode < OFFSET_METER.length) {
			label += " (" + OFFSET_METER[offsetCode] + "m)";
		}
		dataNode = new DataNode(label, this);
		setPicking(isPicking);
		showNodeWhole(isShow);
		return dataNode;
	}

	/** TIN */
	public TriPointTile getTriPointTile() {
		return triPointTile;
	}

	/** TINを作ったもの */
	public int getSourceCode() {
		return sourceCode;
	}

	/** 読み込んだファイル. なければ null */
	public File getOpenFile() {
		return openFile;
	}

	/** 表示しているか */
	public boolean isShowWhole() {
		return (tinScene == null) || tinScene.isVisible();
	}

	/** 表示するか */
	public void showNodeWhole(boolean isShow) {
		if (tinScene != null) {
			tinScene.setVisible(isShow);
		}
	}

	/** ピックの対象にするか */
	public void setPicking(boolean isPicking) {
		if (tinScene != null) {
			tinScene.setPickable(isPicking);
		}
	}

	/**
	 * データ削除。データツリーの節と3D表示を外す。
	 * @param model TreeModel
	 */
	public void tearDown(DefaultTreeModel model) {
		if (dataNode != null && dataNode.getParent() != null) {
			model.removeNodeFromParent(dataNode);
		} else {
			ErrorLog.println("TINMediator::tearDown null dataNode " + name);
		}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (tinScene != null && trunkScene != null) {
			trunkScene.removeTinGroup(tinScene.getSceneGroup());
		}
		triPointTile = null;
		tinScene = null;
		dataNode = null;
	}
}
