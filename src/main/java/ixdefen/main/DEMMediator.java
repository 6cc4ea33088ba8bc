/*
 * Holds one loaded DEM's data, its 3D scene and its tree node, and passes display calls on to the
 * scene. setDataNode must be called before tearDown. tearDown removes the node from the tree
 * model, tears down the scene and detaches its group from the trunk scene, then deletes the data
 * and clears all three references.
 */
package ixdefen.main;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.dem.DEMData;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * DEM参照クラス
 *
 */
public class DEMMediator {

    
    /** 一括処理フラグ */
    public static final String DEMMEDIATOR_MULTIPLE = "DEMMEDIATOR_MULTIPLE";

    /** データシーン */
    private DEMScene demScene;

    /** データ */
    private DEMData demData;

    /** 子ノード */
    private DataNode dataNode;
    
    /**
     * コンストラクタ
     * @param demData データ
     * @param demScene データシーン
     */
    public DEMMediator(DEMData demData, DEMScene demScene) {
        this.demData = demData;
        this.demScene = demScene;
    }

    /**
     * データノード設定
     * @param node データノード
     */
    public void setDataNode(DataNode node) {
        this.dataNode = node;
    }

    /**
     * データファイル取得
     * @return データファイル
     */
    public DEMData getDemData() {
        // A null is logged but still returned, so callers get null after tearDown.
        if (demData == null) {
            Chk.wrt("DEMMediator::getDemData null demData");
        }

        return demData;
    }

    /**
     * 3Dデータの親ノード取得
     */
    public DEMScene getDemScene() {
        return demScene;
    }

    /**
     * 全体モデル表示非表示
     * @param isShow すべてのモデル群表示非表示してtrue
     */
    public void showNodeWhole(boolean isShow) {
        if (demScene != null) {
            demScene.showNodeWhole(isShow);
        }
    }

    /**
     * 全体モデルの点のサイズ
     * @param inSize 点のサイズ
     */
    public void setPointSize(float inSize) {
        // Unlike showNodeWhole, this method and isShowWhole expect a scene to be present, so call
        // them only before tearDown.
        demScene.setPointSize(inSize);
    }

    /**
     * 全体モデル表示されているか
     * @return どれか一つでも全体モデルが表示されている場合trueが返る
     */
    public boolean isShowWhole() {
        return demScene.isShowWhole();

    }

    /**
     * データ削除
     * @param model TreeModel
     * @param appMediator AppMediator
     */
    public void tearDown(DefaultTreeModel model, AppMediator appMediator) {
        // Without a node nothing is removed or deleted, not even the data.
        if (dataNode == null) {
            ErrorLog.println("DEMMediator::tearDown null dataNode");
            return;
        }

        model.removeNodeFromParent(dataNode);

        //3Dデータ削除
        if (demScene != null) {
            demScene.tearDown();

            TrunkScene trunkScene = appMediator.getTrunkScene();

            if (trunkScene != null) {
                trunkScene.removeMapGroup(demScene.getSceneGroup());
            }
        }

        // The data is deleted after the scene is detached; the fields are then cleared, so a
        // second tearDown stops at the node check.
        demData.delete();
        demData = null;
        demScene = null;
        dataNode = null;
    }
}
