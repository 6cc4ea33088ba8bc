package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.media.j3d.Texture2D;
import javax.vecmath.Vector3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * TINを3D表示とデータツリーに加える。
 */
public class TINOpenUtil {

	/** TriPointTile の表示区画の数 */
	private static final int SHOW_INDEX_COUNT = 36;
	/** TIN(.txt)から作ったTIN */
	private static final int SOURCE_TIN_TXT = 1;
	/** オルソ画像を探す拡張子 */
	private static final String[] EXTENSION_IMAGE = { "jpg", "png", "tif", "bmp" };

	/**
	 * TINを3Dのシーンとデータツリーに加える。
	 * @param index TINの表示の番号 (0から2)
	 * @param isShowTin 表示する
	 * @param isCullBack 裏面を描かない
	 * @param isTextureMap TINのファイルと同じ名前のオルソ画像を貼る
	 * @param isTextureHigh オルソ画像を分割して高い解像度で貼る
	 * @param offsetMeter 表示の標高のオフセット (m)
	 * @param isReportDetail 三角形の数と範囲をレポートする
	 * @param file TINのファイル（名前を表示に使う）
	 * @param triPointTile TIN
	 * @param appMediator AppMediator
	 * @return TINの仲介者. 表示できないときは null
	 */
	public static TINMediator appendToSceneGraph(int index, boolean isShowTin, boolean isCullBack,
		boolean isTextureMap, boolean isTextureHigh, double offsetMeter, boolean isReportDetail,
		File file, TriPointTile triPointTile, AppMediator appMediator) {

		LandReport landReport = appMediator.getLandReport();
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			ErrorLog.println("TINOpenUtil::appendToSceneGraph null trunkScene");
			return null;
		}
		Rect3d rect3d = (Rect3d)triPointTile.getRect3d().clone();
		trunkScene.addMapRectangle(rect3d, false);
		Vector3d offsetVector = appMediator.getOffsetVector();
		if (offsetVector == null) {
			ErrorLog.println("TINOpenUtil::appendToSceneGraph null offsetVector");
			return null;
		}
		if (isReportDetail) {
			landReport.report(3, file.getName() + " 三角形の数=" + Fmt.insertComma(triPointTile.size())
				+ " 範囲=" + rect3d.toString());
		}

		Texture2D[] texture2D = null;
		ArrayList[] textureTriPoint = null;
		File fileImage = isTextureMap ? findImageFile(file) : null;
		if (isTextureMap && fileImage == null) {
			landReport.report(4, file.getAbsolutePath() + " と同じ名前のオルソ画像がありません");
		}
		if (fileImage != null) {
			Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
			PartTextures partTextures = new PartTextures(rect2d);
			texture2D = partTextures.loadTexture(fileImage, isTextureHigh, rect2d, appMediator.getLandFrame());
			if (texture2D != null) {
				ArrayList triPointList = triPointTile.getTriPointList();
				for (int ii = 0; ii < triPointList.size(); ii++) {
					((TriPoint)triPointList.get(ii)).setTextureCoord(rect2d);
				}
				textureTriPoint = partTextures.shiftTexCoord(triPointList, null);
				landReport.reportOpen(fileImage, "オルソ画像");
			}
		}
		TINScene tinScene;
		if (textureTriPoint == null) {
			tinScene = new TINScene(null, 0.0f, isCullBack);
			for (int ii = 0; ii < SHOW_INDEX_COUNT; ii++) {
				ArrayList triPointList = triPointTile.getTriPointList(ii);
				if (triPointList != null && !triPointList.isEmpty()) {
					tinScene.addTriPoint(triPointList, ii, 0, offsetVector);
				}
			}
		} else {
			tinScene = new TINScene(null, texture2D, isCullBack, true);
			for (int ii = 0; ii < textureTriPoint.length; ii++) {
				if (textureTriPoint[ii] != null && !textureTriPoint[ii].isEmpty()) {
					tinScene.addTriPoint(textureTriPoint[ii], ii, offsetVector);
				}
			}
		}
		tinScene.setVisible(isShowTin);
		tinScene.setPickable(true);
		tinScene.setElevOffset(offsetMeter);
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, SOURCE_TIN_TXT, file.getName(), file, appMediator);
		appMediator.addTinMediator(index, tinMediator);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(index, tinMediator.createOperationTree(index, dataManager.getDefaultTreeModel(),
			TINMediator.getOffsetCode(offsetMeter), true, isShowTin));
		return tinMediator;
	}

	/**
	 * TINのファイルと同じフォルダにある、同じ名前のオルソ画像。
	 * @return 画像のファイル. なければ null
	 */
	private static File findImageFile(File file) {
		String bodyName = StringUtil.getBodyName(file.getName());
		for (int ii = 0; ii < EXTENSION_IMAGE.length; ii++) {
			File fileImage = new File(file.getAbsoluteFile().getParentFile(), bodyName + "." + EXTENSION_IMAGE[ii]);
			if (fileImage.isFile()) {
				return fileImage;
			}
		}
		return null;
	}
}
