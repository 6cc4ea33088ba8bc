/*
 * Converts the building geometry in CityGML files into Wavefront OBJ files, either from an
 * interactive menu action or from a batch settings file. processDialog or processDialogForBatch
 * must run first, because they create the shared dialog whose getters supply every setting that
 * process00 later reads. process00 hands off to process01, then process02, process03 and
 * process04. process02 turns the input into a list of GML files. process03 gathers each building's
 * polygons for the chosen element and fills per-file and combined lists. process04 turns those
 * polygons into vertical-face triangles and writes the OBJ. The shared hasLicense flag never stops
 * a run; it only adds a report line and switches the writer into demo output.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CityGMLのBuildingをOBJに変換する
 */
public class CityGmlToObjBuilding0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** ツールの名称 */
	private static final String MENU_NAME = "CityGMLのBuildingをOBJに変換";
	
	/** ダイアログ */
	private CityGmlToObjBuilding0Dialog cityGmlToObjBuilding0Dialog = null;

	/**
	 * コンストラクタ
	 * @param enabled true=有効
	 * @param appMediator AppMediator
	 */
	public CityGmlToObjBuilding0Action(boolean enabled, AppMediator appMediator) {
		// The fixed menu name is passed as the action title, so the interactive and batch paths
		// both report under the same name.
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスの有無を確認する
	 */
	private void processCheckLicense() {
		/** 本ツールのライセンスを有しているか */
		if (OptOpt.option_kk_grp_jp_20201018()) {
			// Any one of the three checks is enough. This method only ever sets the flag to true
			// and never resets it, so once one check passes the flag stays true for later calls
			// too.
			hasLicense = true; // ライセンス設定済み
		}

		if (OptOpt.option_geo_labo_jp_20170831()) {
			hasLicense = true; // ライセンス設定済み
		}

		// ユーザーが購入済み
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; // ライセンス設定済み
		}
	}

	/**
	 * ダイアログの内容処理
	 */
	@Override
	public boolean processDialog() {
		
		// The license is checked on every dialog open, not once at construction, so a license set
		// in the meantime takes effect on the next run.
		this.processCheckLicense();
		if (!hasLicense) {
			// When the user declines the confirmation, the action stops before any dialog is
			// built. When the user accepts, the run continues and the output is altered later
			// through the demo flag in process04.
			if (!appMediator.showConfirmDialog(
					"CityGMLのBuildingをOBJに変換",
					"ライセンスが設定されていないので、出力の一部を改変します")) {
				// Returning false tells the caller not to go on to process00.
				return false;
			}
		}

		String dialogName = Util.getClassName(); // 一番外側のクラス名
		LandFrame frame = appMediator.getLandFrame(); // 親フレーム

		// The dialog is built, packed and centred only once and then reused; later opens only call
		// initialize again.
		if (cityGmlToObjBuilding0Dialog == null) {
			/** ダイアログの生成 */
			cityGmlToObjBuilding0Dialog = new CityGmlToObjBuilding0Dialog(this.menuName, dialogName, null, appMediator);
			/** ダイアログの初期化 */
			cityGmlToObjBuilding0Dialog.initialize();
			/** ダイアログの幅サイズと高さサイズの設定 */
			cityGmlToObjBuilding0Dialog.pack();
			/** ダイアログを親フレームの中央に */
			cityGmlToObjBuilding0Dialog.setLocationToCenter(frame);
		} else {
			/** ダイアログの初期化 */
			cityGmlToObjBuilding0Dialog.initialize();
		}
		/** ダイアログを可視化 */
		cityGmlToObjBuilding0Dialog.setVisible(true);
		// Cancelling or closing the dialog without OK ends the action here.
		if (!cityGmlToObjBuilding0Dialog.isOK())
			return false;

		// The dialog now holds the settings that process02 and process03 read.
		return true;
	}

	/**
	 * ダイアログの内容処理（Batchから呼び出し用）
	 * 
	 * @param file
	 *            設定ファイル
	 */
	public void processDialogForBatch(File file, Reportable lReport) {

		// Unlike processDialog, there is no confirmation here, so an unlicensed batch run always
		// continues.
		this.processCheckLicense();

		String dialogName = Util.getClassName(); // 一番外側のクラス名
		LandFrame frame = appMediator.getLandFrame(); // 親フレーム

		// The first batch call passes the settings file to the constructor. Later calls load it
		// through updateIni before initialize, so a reused dialog takes the new file's values
		// rather than the previous ones. The dialog is never made visible on this path.
		if (cityGmlToObjBuilding0Dialog == null) {
			/** ダイアログの生成 */
			cityGmlToObjBuilding0Dialog = new CityGmlToObjBuilding0Dialog(
					CityGmlToObjBuilding0Action.MENU_NAME, dialogName, file, appMediator);
			/** ダイアログの初期化 */
			cityGmlToObjBuilding0Dialog.initialize();
			/** ダイアログの幅サイズと高さサイズの設定 */
			cityGmlToObjBuilding0Dialog.pack();
			/** ダイアログを親フレームの中央に */
			cityGmlToObjBuilding0Dialog.setLocationToCenter(frame);
		} else {
			/** バッチ処理用上書き */
			cityGmlToObjBuilding0Dialog.updateIni(true, file);
			/** ダイアログの初期化 */
			cityGmlToObjBuilding0Dialog.initialize();
		}
	}

	/**
	 * 測定処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {

		/** 測定処理の実行 */
		process01(checkInfo0, checkInfo1, rect3d);
		// Always returns true; failures and cancellation are reported inside the chain rather than
		// through this result.
		return true;
	}

	/**
	 * 測定処理の実行
	 * 
	 * @param checkInfo0 測定範囲
	 * @param checkInfo1 ピクセル方式
	 * @param rect3d メインの画面の表示範囲
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {

		// A missing license only adds a level-4 report line here; processing still goes on.
		if (!hasLicense) {
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		
		// process02 reads its settings from the dialog, so it would fail if no dialog method had
		// run first.
		this.process02(checkInfo0, checkInfo1, rect3d);
	}

	/**
	 * 測定処理の実行
	 * 
	 * @param checkInfo0 測定範囲
	 * @param checkInfo1 ピクセル方式
	 * @param rect3d メインの画面の表示範囲
	 */
	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {

		// ダイアログのレポート出力
		cityGmlToObjBuilding0Dialog.processReport(landReport);

		/** OBJを個別に出力するフォルダ */
		File saveObjEachFolder = null;

		// 各GMLファイルの変換結果を保存するフォルダ
		String originalSaveFolderOrFile0 = cityGmlToObjBuilding0Dialog.getSaveObjEach();
		// An empty or null per-file output setting leaves saveObjEachFolder null, and process03
		// then skips per-file output.
		if (originalSaveFolderOrFile0 != null && originalSaveFolderOrFile0.length() > 0) {
			// フォルダを指定
			saveObjEachFolder = new File(originalSaveFolderOrFile0);
			// The whole run stops if the per-file output folder is missing; the folder is never
			// created here.
			if (!saveObjEachFolder.exists()) {
				// フォルダが存在しない場合
				landReport.report(4,
						saveObjEachFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		// 入力がファイルかフォルダか
		if (cityGmlToObjBuilding0Dialog.isFileOrFolderFile()) {
			// ファイルを指定
			String originalOpenFile = cityGmlToObjBuilding0Dialog.getOpenGml();
			// Problems with the input file are shown as warning dialogs, while folder problems go
			// to the report.
			if (originalOpenFile == null || originalOpenFile.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			
			File file0 = new File(originalOpenFile);
			if (!file0.exists()) {
				appMediator.showWarningDialog("ファイル[" + originalOpenFile + "]がありません");
				return;
			}
			if (!file0.isFile()) {
				appMediator.showWarningDialog("ファイル[" + originalOpenFile + "]はファイルではありません");
				return;
			}
			
			// ファイルの場合、一覧は必要ない
			this.measureString0 = file0.getName();
			// A single file is wrapped in a one-element array so that process03 handles both input
			// modes the same way.
			File[] file1 = new File[1];
			file1[0] = file0;
			this.process03(file1, saveObjEachFolder, checkInfo0, checkInfo1, rect3d);
			
		} else {
			// 入力フォルダを指定
			String originalOpenFolder1 = cityGmlToObjBuilding0Dialog.getOpenGml();
			// An empty input folder setting ends the run quietly, with no report or warning.
			if (originalOpenFolder1 == null || originalOpenFolder1.length() == 0) {
				// フォルダ設定がなければ出力しない
				return;
			}
			File originalOpenFolder = new File(originalOpenFolder1);
			if (!originalOpenFolder.exists()) {
				// フォルダが存在しない場合
				landReport.report(4,
						originalOpenFolder.getAbsolutePath() + "がありません");
				return;
			}

			// フォルダ下のgmlファイル一覧を作成
			File[] openGmlFiles0 = GMLFileUtil.listupGmlFiles(originalOpenFolder, landReport);
			// A null listing ends the run here; listupGmlFiles receives the report and can log the
			// reason.
			if (openGmlFiles0 == null) {
				return;
			}
			this.process03(openGmlFiles0, saveObjEachFolder, checkInfo0, checkInfo1, rect3d);
		}
	}

	/**
	 * 測定処理の実行
	 * 
	 * @param openGmlFiles
	 *            対象ファイル
	 * @param checkInfo0 測定範囲
	 * @param checkInfo1 ピクセル方式
	 * @param rect3d メインの画面の表示範囲
	 */
	private void process03(File[] openGmlFiles, File saveObjEachFolder,
			CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		/** 座標系 1～19：平成 */
		int coordSystemNumber = cityGmlToObjBuilding0Dialog.getCoordSystemNumber();

		/** CityGMLの要素X：建物の外形の地表面投影のみ */
		boolean targetLod0Whole = cityGmlToObjBuilding0Dialog.isTargetLod0Whole();
		/** CityGMLの要素X：建物の外形形状の概要のみ */
		boolean targetLod1Whole = cityGmlToObjBuilding0Dialog.isTargetLod1Whole();
		/** CityGMLの要素X：建物インスタンスの詳細形状 */
		boolean targetLod2Whole = cityGmlToObjBuilding0Dialog.isTargetLod2Whole();

		/** CityGMLの要素X：lod2Solid の GroundSurface */
		boolean targetLod2GroundSurface = cityGmlToObjBuilding0Dialog.isTargetLod2GroundSurface();
		/** CityGMLの要素X：lod2Solid の RoofSurface */
		boolean targetLod2RoofSurface = cityGmlToObjBuilding0Dialog.isTargetLod2RoofSurface();

		/** 参照するCityGMLの要素名 */
		String[] elementNames;
		/** CityGMLの属性による検索 */
		String attName = null;
		// The flags are tested in a fixed order and the first true one wins. For example, if both
		// LoD1 and LoD2 roof are set, only lod1Solid and lod1MultiSurface are used. The two LoD2
		// surface options read lod2Solid and narrow it by attName to GroundSurface or RoofSurface.
		if (targetLod0Whole) {
			elementNames = new String[] { "lod0FootPrint", "lod0RoofEdge" };
		} else if (targetLod1Whole) {
			elementNames = new String[] { "lod1Solid", "lod1MultiSurface" };
		} else if (targetLod2Whole) {
			elementNames = new String[] { "lod2Solid" };
		} else if (targetLod2GroundSurface) {
			elementNames = new String[] { "lod2Solid" };
			attName = "GroundSurface";
		} else if (targetLod2RoofSurface) {
			elementNames = new String[] { "lod2Solid" };
			attName = "RoofSurface";
		} else {
			// If no flag is set, the run stops with only an error log line and no report.
			ErrorLog.println("CityGmlToObjBuilding0Action::process03 not yet elementName");
			return;
		}
		landReport.report(3, "参照する要素...");
		for (int idx = 0; idx < elementNames.length; idx++) {
			landReport.report(3, " " + elementNames[idx]);
		}

		// 結合して出力のファイル
		File saveObjWholeFile = null;
		// all is created only together with saveObjWholeFile, so the combined-output check at the
		// end never reaches a null list.
		ArrayList<DataSetBuilding> all = null;
		// 全GMLファイルの変換結果をまとめて保存するファイル
		String originalSaveFolderOrFile1 = cityGmlToObjBuilding0Dialog.getSaveObjWhole();
		if (originalSaveFolderOrFile1 != null && originalSaveFolderOrFile1.length() > 0) {
			// Adds the extension when it is missing, so a setting of "result" becomes
			// "result.obj".
			if (!StringUtil.isSameExtension(originalSaveFolderOrFile1, "obj")) {
				originalSaveFolderOrFile1 += ".obj";
			}
			saveObjWholeFile = new File(originalSaveFolderOrFile1);
			all = new ArrayList<DataSetBuilding>();
		}

		// 処理要求のあるgmlファイルを順送り
		this.measureCountAll = openGmlFiles.length;
		for (int idx = 0; idx < openGmlFiles.length; idx++) {
			this.measureCountCurrent = idx;
			this.measureString0 = "リード " + (idx + 1) + " / " + openGmlFiles.length + " " + openGmlFiles[idx].getName();
			
			// CityGmlFileの生成
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(openGmlFiles[idx], coordSystemNumber, landReport);
			
			// A file that cannot be parsed, or that has no building list, is skipped silently, and
			// the remaining files are still processed.
			if (cityGmlFile != null) {
				// Buildingリストの取得
				CityGmlBuilding[] buildingArray = cityGmlFile.getCityGmlBuilding();
				if (buildingArray != null) {
					// 対象ファイルの内のBuildingのListをpolygonOutsideを元に作成する
					ArrayList<DataSetBuilding> onefileBuilding = new ArrayList<DataSetBuilding>();
					
					// サイズ規模の把握用に記録
					Rect3d onefileRect3d = new Rect3d();
					int buildingCount = 0;
					int allPolygonCount = 0;
					for (int i1 = 0; i1 < buildingArray.length; i1++) {
						// 指定要素のポリゴンを取得
						PolygonOutside[] polygons = cityGmlFile.getPolygonOutsideBuilding(buildingArray[i1], elementNames, attName, null);
						if (polygons != null) {
							// The same DataSetBuilding instance goes into both the per-file list
							// and the combined list, so the two outputs share the same polygons.
							DataSetBuilding dataSet = new DataSetBuilding(openGmlFiles[idx], buildingArray[i1], polygons);
							onefileBuilding.add(dataSet);
							if (all != null) {
								all.add(dataSet);
							}
							onefileRect3d.expand(PolygonOutsideUtil.getRect3d(polygons));
							
							buildingCount += 1;
							allPolygonCount += polygons.length;
						}
					}
					landReport.report(3, " 対象のBuildingの総数 = " + Fmt.insertComma(buildingCount));
					landReport.report(3, " 対象のBuildingのポリゴンの総数 = " + Fmt.insertComma(allPolygonCount));

					// An empty result is reported for this file, but the loop moves on to the next
					// file.
					if (onefileBuilding.isEmpty()) {
						landReport.report(4, "対象のBuildingが含まれていません");
						appMediator.showReportLastRow();
						
					} else {
						appMediator.showReportLastRow();
						
						// 個別出力
						if (saveObjEachFolder != null) {
							// The list is copied into a typed array because process04 takes
							// DataSetBuilding[].
							Object[] obj = onefileBuilding.toArray();
							DataSetBuilding[] dataSetBuilding = new DataSetBuilding[obj.length];
							System.arraycopy(obj, 0, dataSetBuilding, 0, obj.length);
							// The output name is the input's body name plus ".obj", so "a.gml"
							// becomes "a.obj" inside the per-file folder.
							String body = StringUtil.getBodyName(openGmlFiles[idx].getName());
							this.process04(dataSetBuilding, new File(saveObjEachFolder, body + ".obj"), checkInfo0, checkInfo1);
						}

						// 測定停止の確認
						if (this.measureCanceled) {
							// Cancellation is only checked after a file that produced buildings,
							// and returning here also skips the combined output.
							return;
						}
					}
				}
			}
		}

		// 一括出力
		if (saveObjWholeFile != null && !all.isEmpty()) {
			// The combined OBJ is written only after every file has been read, and only if at
			// least one building was collected across all files.
			Object[] obj = all.toArray();
			DataSetBuilding[] dataSetBuilding = new DataSetBuilding[obj.length];
			System.arraycopy(obj, 0, dataSetBuilding, 0, obj.length);
			this.process04(dataSetBuilding, saveObjWholeFile, checkInfo0, checkInfo1);
		}
	}

	/**
	 * 建物の縦面を三角ポリゴンにしてOBJに出力する
	 * 
	 * @param dataSetBuilding
	 *            出力する建物
	 * @param saveFile
	 *            出力ファイル
	 */
	private void process04(DataSetBuilding[] dataSetBuilding, File saveFile, CheckInfo checkInfo0, CheckInfo checkInfo1) {
		/** 描画領域の取得 */
		Rect3d rect3d = new Rect3d();
		// Each polygon reserves two slots in the writer. For example, buildings with 3 and 5
		// polygons give a capacity of (3+5)*2 = 16.
		int allPointCountD3 = 0;
		for (int i1 = 0; i1 < dataSetBuilding.length; i1++) {
			rect3d.expand(dataSetBuilding[i1].getRect3d());
			// 縦面を作るので、2倍の容量をみる
			int tri = dataSetBuilding[i1].getPolygonOutside().length * 2;
			allPointCountD3 += tri;
		}

		// OBJWriterの作成
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// The writer takes only the X/Y extent of all buildings combined; Z is not part of this
		// rectangle.
		OBJWriter objWriter = new OBJWriter(rect2d, allPointCountD3);

		/** 建物の色 */
		Color buildingColor = cityGmlToObjBuilding0Dialog.getColorBuilding();

		int allTriPointCount = 0;
		// Every building gets its own material and group, both named from its GML id, but all
		// materials use the one dialog colour.
		for (int i1 = 0; i1 < dataSetBuilding.length; i1++) {

			DataSetBuilding wrk = dataSetBuilding[i1];
			CityGmlBuilding cityGmlBuilding = wrk.getCityGmlBuilding();

			/** OBJのgroup名を作る */
			String objGroupName = "group_" + cityGmlBuilding.getGmlId();
			String objMaterialName = "mtl_" + cityGmlBuilding.getGmlId();
			
			Color aColor = buildingColor;
			// A transparency of 1.0 is passed for every material, so every building gets the same
			// value.
			double transparency = 1.0;

			// 色指定
			objWriter.addMaterial(objMaterialName, aColor, transparency);

			// 材質指定
			objWriter.addGroup(objGroupName, objMaterialName);
			
			// ポリゴン分回す...
			PolygonOutside[] polygonOutside2 = wrk.getPolygonOutside();
			for (int i2 = 0; i2 < polygonOutside2.length; i2++) {
				// 縦面を作る
				TriPoint[] triPoint = polygonOutside2[i2].createVerticalTriPoint();
				// Polygons that return no vertical triangles are skipped and add nothing to the
				// count.
				if (triPoint != null) {
					for (int i3 = 0; i3 < triPoint.length; i3++) {
						// 頂点情報を追加
						objWriter.addTriPoint(objGroupName, triPoint[i3], false);
						// This counts TriPoint entries added to the writer, which is the number
						// shown in the eye-catch text and the number that decides whether a file
						// is written.
						allTriPointCount++;
					}
				}
			}
		}

		// OBJ出力
		if (saveFile != null && allTriPointCount > 0) {
			String eyeCatch = "三角ポリゴン数=" + Fmt.insertComma(allTriPointCount);
			// Without a license the writer is asked for demo output; this is the altered output
			// that the confirmation dialog warned about.
			boolean drawForDemo = !hasLicense;
			objWriter.writeObjFile(saveFile.getAbsolutePath(), landReport, eyeCatch, drawForDemo);
		}
	}

	/**
	 * 個別のデータセット
	 */
	private class DataSetBuilding {

		/** GMLファイル */
		private File fileOpenGml;
		/** CityGmlBuilding */
		private CityGmlBuilding cityGmlBuilding;
		/** 建物のポリゴン */
		private PolygonOutside[] polygonOutside;
		/** 建物の外形に接する範囲 */
		private Rect3d rect3d;

		/**
		 * コンストラクタ
		 * 
		 * @param fileOpenGml
		 *            GMLファイル
		 * @param cityGmlBuilding
		 *            建物
		 * @param polygonOutside
		 *            建物のポリゴン
		 */
		DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding,
				PolygonOutside[] polygonOutside) {
			// Holds one building's polygons together with their source file; the bounds are
			// computed once here so that process04 can combine extents without walking the
			// polygons again.
			super();
			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;
			// 3D範囲を作成
			this.rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);

			this.hashCode();
		}

		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}

		PolygonOutside[] getPolygonOutside() {
			return polygonOutside;
		}

		Rect3d getRect3d() {
			return rect3d;
		}
	}
}
