/*
 * Converts the relief triangles of CityGML terrain files into Wavefront OBJ files, optionally
 * moving the parts that lie under road or land-use polygons into their own groups. Control runs
 * from process00 through process01, process02 and process03, which checks the input file or folder
 * and the output folder, to process04, which reads each terrain file and splits its triangles
 * against checkers built by createPolygonChecker. process05 then writes one OBJ per file and, if
 * requested, one combined OBJ. The dialog field is shared state: processDialog or
 * processDialogForBatch must create it before process00 runs, and every later step reads its
 * settings from it. The hasLicense flag decides whether written output is altered.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlLandUse;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.gml.city.CityGmlRoad;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoopUtil;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Progress fields (measureCountAll, measureCountCurrent, measureString0) and the cancel flag
 * measureCanceled come from WelraTroAction and are updated here as each file is read.
 */
public class CityGmlToObjDem0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "CityGMLのDEMをOBJに変換";
	
	/**
	 * OBJ group names, each paired in process05 with the material of the same suffix below, so
	 * road, land-use and remaining terrain triangles can carry separate colors.
	 */
	private static final String GROUP_TRAN = "group_tran";
	private static final String GROUP_LUSE = "group_luse";
	private static final String GROUP_DEM = "group_dem";
	
	private static final String MTL_TRAN = "mtl_tran";
	private static final String MTL_LUSE = "mtl_luse";
	private static final String MTL_DEM = "mtl_dem";
	
	/** ダイアログ */
	private CityGmlToObjDem0Dialog cityGmlToObjDem0Dialog;
	
	/**
	* インスタンスを生成
	* 
	* @param swing
	* @param appMediator メインアプリ
	*/
	public CityGmlToObjDem0Action(boolean swing, AppMediator appMediator) {
		super(MENU_NAME, swing, appMediator);
	}
	
	/**
	* ライセンスの有無を確認する。
	*/
	private void processCheckLicense() {
		// オプション
		if (OptOpt.option_kk_grp_jp_20201018()) {
			// This method only ever sets the flag to true, so either check passing is enough, and
			// nothing here clears a flag set by an earlier call.
			this.hasLicense = true;
		}
		
		// ライセンス
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}
	
	/**
	* @see WelraTroAction#processDialog()
	*/
	@Override
	public boolean processDialog() {
		// ライセンスを確認する
		processCheckLicense();
		if (!this.hasLicense) {
			// Without a license the user may still go on; declining cancels the action before the
			// dialog is shown.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		// className
		String className = Util.getClassName();

		// landFrame
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを作成して表示する
		if (cityGmlToObjDem0Dialog == null) {
			// The dialog is built, packed and centered only on first use; a reused dialog is only
			// re-initialized, so its size and position are kept.
			cityGmlToObjDem0Dialog = new CityGmlToObjDem0Dialog(this.menuName, className, null, this.appMediator);
			cityGmlToObjDem0Dialog.initialize();
			cityGmlToObjDem0Dialog.pack();
			cityGmlToObjDem0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToObjDem0Dialog.initialize();
		}
		cityGmlToObjDem0Dialog.setVisible(true);

		// OKで抜けたか
		if (!cityGmlToObjDem0Dialog.isOK()) {
			// Returning false tells the caller not to run the conversion when the dialog was
			// closed without OK.
			return false;
		}

		return true;
	}

	/**
	* バッチ用ダイアログを用意する。
	* 
	* @param batchFile 設定ファイル
	* @param report レポート
	*/
	public void processDialogForBatch(File batchFile, Reportable report) {
		// ライセンスを確認する
		processCheckLicense();

		// className
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを作成する
		if (cityGmlToObjDem0Dialog == null) {
			// Batch mode hands the settings file to the dialog; a reused dialog reloads it through
			// updateIni before initialize, and the dialog is never made visible here.
			cityGmlToObjDem0Dialog = new CityGmlToObjDem0Dialog(MENU_NAME, className, batchFile, this.appMediator);
			cityGmlToObjDem0Dialog.initialize();
			cityGmlToObjDem0Dialog.pack();
			cityGmlToObjDem0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToObjDem0Dialog.updateIni(true, batchFile);
			cityGmlToObjDem0Dialog.initialize();
		}
	}
	
	/**
	* @see WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
	* 
	* @param target 検査する対象。
	* @param limit 範囲指定。
	*/
	@Override
	public boolean process00(CheckInfo target, CheckInfo compare, Rect3d limit) {
		// Always returns true; any failure is only written to the report, not signalled to the
		// caller.
		process01(target, compare, limit);
		return true;
	}
	
	/**
	* @param target 検査する対象。
	* @param limit 範囲指定。
	*/
	private void process01(CheckInfo target, CheckInfo compare, Rect3d limit) {
		if (!this.hasLicense) {
			// A missing license is only reported here; processing goes on, and process05 passes
			// the flag to the writer so the OBJ is altered.
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		// 処理
		process02(target, compare, limit);
	}

	/**
	* @param target 検査する対象。
	* @param limit 範囲指定。
	*/
	private void process02(CheckInfo target, CheckInfo compare, Rect3d limit) {

		// 処理
		process03(target, compare, limit);
	}

	/**
	 * Must run after a dialog method has created the dialog, since the first step dereferences it.
	 * An empty per-file folder name means no per-file OBJ is written, while a named folder that
	 * does not exist stops the whole run.
	 */
	private void process03(CheckInfo target, CheckInfo compare, Rect3d limit) {
		// ダイアログの内容をレポートに出力する
		cityGmlToObjDem0Dialog.processReport(landReport);

		// 結果出力フォルダ
		File saveObjEach = null;
		String name = cityGmlToObjDem0Dialog.getSaveObjEach();
		if (name != null && name.length() > 0) {
			saveObjEach = new File(name);
			if (!saveObjEach.exists()) {
				landReport.report(4, saveObjEach.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		// 指定種別
		if (cityGmlToObjDem0Dialog.isFileOrFolderFile()) {
			// gml が指定されている

			// 入力 gml ファイル
			name = cityGmlToObjDem0Dialog.getOpenGml();
			// In file mode an empty name is reported; in folder mode below, an empty name ends the
			// run without any report.
			if (name == null || name.length() == 0) {
				landReport.report(4, "入力のファイルが指定されていません");
				return;
			}
			File gml = new File(name);
			if (!gml.exists()) {
				landReport.report(4, "ファイル[" + name + "]がありません");
				return;
			}
			if (!gml.isFile()) {
				landReport.report(4, "ファイル[" + name + "]はファイルではありません");
				return;
			}
			
			// 計測ラベル
			measureString0 = gml.getName();

			// 処理
			File[] cityGmlArray = new File[] { gml };
			// The single file is wrapped in a one-element array so both modes share process04,
			// which still filters it through selectDemGml and reports if nothing is left.
			process04(cityGmlArray, saveObjEach, target, compare, limit);

		} else {
			// フォルダが指定されている

			// gml フォルダ
			name = cityGmlToObjDem0Dialog.getOpenGml();
			if (name == null || name.length() == 0) {
				return;
			}
			File gmlFolder = new File(name);
			if (!gmlFolder.exists()) {
				landReport.report(4, gmlFolder.getAbsolutePath() + "がありません");
				return;
			}

			// フォルダ内の gml ファイルを取得
			File[] cityGml = GMLFileUtil.listupGmlFiles(gmlFolder, landReport);
			// A null list ends the run without a further report here.
			if (cityGml == null) {
				return;
			}

			// 処理
			process04(cityGml, saveObjEach, target, compare, limit);

		}

	}

	/** 処理本体 */
	private void process04(File[] dem, File saveObjEach, CheckInfo target, CheckInfo compare, Rect3d limit) {
		// 座標系の番号
		int coordSystemNumber = cityGmlToObjDem0Dialog.getCoordSystemNumber();

		// 地形のgml だけを選択する
		File[] demCityGml = CityGmlFileUtil.selectDemGml(dem);
		// Road and land-use files are selected from the same input array below, so one folder
		// holding terrain, road and land-use files supplies all three.
		if (demCityGml == null) {
			landReport.report(3, "*_dem_*.gml が指定されていません");
			return;
		}
		
		// 道路や土地利用ごとに OBJ に分割するか
		boolean byTran = cityGmlToObjDem0Dialog.isSepareteTran();
		boolean byLuse = cityGmlToObjDem0Dialog.isSepareteLuse();
		
		// 道路の検査ポリゴンを作成する
		PolygonChecker tranPolygonChecker = null;
		// A null checker, whether because separation is off or because no road file or polygon was
		// found, skips the road split for every terrain file.
		if (byTran) {
			File[] tranCityGml = CityGmlFileUtil.selectTranGml(dem);
			if (tranCityGml != null) {
				tranPolygonChecker = createPolygonChecker(tranCityGml, true);
			}
		}
		
		// 土地利用の検査ポリゴンを作成する
		PolygonChecker luseOutsideChecker = null;
		if (byLuse) {
			File[] luseCityGml = CityGmlFileUtil.selectLuseGml(dem);
			if (luseCityGml != null) {
				luseOutsideChecker = createPolygonChecker(luseCityGml, false);
			}
		}
		
		// 全体を出力する
		File saveObjWhole = null;
		ArrayList<TriPoint> wholeTranTriPointList = null;
		ArrayList<TriPoint> wholeLuseTriPointList = null;
		ArrayList<TriPoint> wholeDemTriPointList = null;
		
		String nameWhole = cityGmlToObjDem0Dialog.getSaveObjWhole();
		if (nameWhole != null && nameWhole.length() > 0) {
			// Example: a combined output name of area becomes area.obj.
			if (!StringUtil.isSameExtension(nameWhole, "obj")) {
				nameWhole += ".obj";
			}
			saveObjWhole = new File(nameWhole);
			// The three combined lists exist only when a combined file is wanted; the null checks
			// further down rely on this to skip collecting.
			wholeTranTriPointList = new ArrayList<TriPoint>(); 
			wholeLuseTriPointList = new ArrayList<TriPoint>(); 
			wholeDemTriPointList = new ArrayList<TriPoint>();
		}
		
		// 地形の gml ごとに処理する
		measureCountAll = demCityGml.length;
		for (int i = 0; i < demCityGml.length; i++) {
			// 中断された場合
			if (measureCanceled) {
				// Cancellation is checked before each file; per-file OBJs already written stay on
				// disk and the combined OBJ is not written.
				return;
			}
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " + demCityGml.length + " " + demCityGml[i].getName();
			
			// 該当の gml を読み込む
			CityGmlFile demFile = CityGmlFileUtil.createCityGmlFile(demCityGml[i], coordSystemNumber, landReport);
			// Unreadable files, files without relief features and files yielding no triangles are
			// skipped, so they get no per-file OBJ and add nothing to the combined output.
			if (demFile == null) {
				continue;
			}
			
			// 起伏（CityGmlReliefFeature）
			CityGmlReliefFeature[] reliefFeature = demFile.getCityGmlReliefFeature();
			if (reliefFeature == null) {
				continue;
			}
			ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();
			for (int j = 0; j < reliefFeature.length; j++) {
				TriPoint[] tp = demFile.getTriPoint(reliefFeature[j]);
				if (tp != null) {
					for (int k = 0; k < tp.length; k++) {
						triPointList.add(tp[k]);
					}
				}
			}
			if (triPointList.isEmpty()) {
				continue;
			}
			
			// 処理のために、三角ポリゴンの配列として記憶しなおす
			
			// 道路、土地利用、地形で三角ポリゴンの配列が異なりうるので、それぞれで宣言する
			TriPoint[] wrTranTriPoint = null;
			TriPoint[] wrLuseTriPoint = null;
			// 地形で定義される三角ポリゴンの配列を宣言して初期化する
			TriPoint[] wrDemTriPoint = TriPointUtil.systemArraycopy(triPointList);
			
			// まず、起伏を道路に当たるところで分割する
			if (tranPolygonChecker != null) {
				// 計測ラベル
				measureString0 = (i + 1) + " / " + demCityGml.length + " " + demCityGml[i].getName() + " 起伏から道路を分離";
				
				// クリップ対象を表す Polygon を作成する
				PolygonOutside[] tran = PolygonOutsideUtil.getOutsideInsidePair(tranPolygonChecker.referPolygonOutside());
				
				// 分割して結果を取得
				ArrayList<TriPoint> wrTranTriPointList = new ArrayList<TriPoint>();
				ArrayList<TriPoint> wrDemTriPointList = new ArrayList<TriPoint>();
				// Triangles inside the road polygons go to wrTranTriPointList and the rest to
				// wrDemTriPointList, which then becomes the terrain set for the land-use step.
				TriPointClipLoopUtil.divideTriPoint0(wrDemTriPoint, tran, wrTranTriPointList, wrDemTriPointList, this);
				
				// 処理のために、三角ポリゴンの配列として記憶しなおす
				wrTranTriPoint = TriPointUtil.systemArraycopy(wrTranTriPointList);
				wrDemTriPoint = TriPointUtil.systemArraycopy(wrDemTriPointList);
			}
			
			// 次に、土地利用の範囲と重なるところで分割する
			if (luseOutsideChecker != null) {
				// 計測ラベル
				measureString0 = (i + 1) + " / " + demCityGml.length + " " + demCityGml[i].getName() + " 起伏から土地利用を分離";
				
				// クリップ対象を表す Polygon を作成する
				PolygonOutside[] luseOutside = PolygonOutsideUtil.getOutsideInsidePair(luseOutsideChecker.referPolygonOutside());
				
				// 分割して結果を取得
				ArrayList<TriPoint> wrLuseTriPointList = new ArrayList<TriPoint>();
				ArrayList<TriPoint> wrDemTriPointList = new ArrayList<TriPoint>();
				// Same split as for roads, but applied to what remained after it, with the
				// land-use part going to wrLuseTriPointList.
				TriPointClipLoopUtil.divideTriPoint0(wrDemTriPoint, luseOutside, wrLuseTriPointList, wrDemTriPointList, this);
				
				// 処理のために、三角ポリゴンの配列として記憶しなおす
				wrLuseTriPoint = TriPointUtil.systemArraycopy(wrLuseTriPointList);
				wrDemTriPoint = TriPointUtil.systemArraycopy(wrDemTriPointList);
			}
			
			// 全体
			if (wrTranTriPoint != null && wholeTranTriPointList != null) {
				for (int j = 0; j < wrTranTriPoint.length; j++) {
					wholeTranTriPointList.add(wrTranTriPoint[j]);
				}
			}
			if (wrLuseTriPoint != null && wholeLuseTriPointList != null) {
				for (int j = 0; j < wrLuseTriPoint.length; j++) {
					wholeLuseTriPointList.add(wrLuseTriPoint[j]);
				}
			}
			if (wrDemTriPoint != null && wholeDemTriPointList != null) {
				for (int j = 0; j < wrDemTriPoint.length; j++) {
					wholeDemTriPointList.add(wrDemTriPoint[j]);
				}
			}
			
			// 最後の行とメモリの状況を表示する
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
			
			// 各地形のOBJを保存する
			if (saveObjEach != null) {
				String body = StringUtil.getBodyName(demCityGml[i].getName());
				// The OBJ takes the body name of the terrain file, e.g. a_dem.gml gives a_dem.obj
				// in the per-file folder.
				File fileObj = new File(saveObjEach, body + ".obj");
				process05(wrTranTriPoint, wrLuseTriPoint, wrDemTriPoint, fileObj, target, compare);
			}
		}
		// 中断された場合
		if (measureCanceled) {
			return;
		}
		
		// 全体のOBJを保存する
		if (saveObjWhole != null) {
			TriPoint[] wrTranTriPoint = null;
			TriPoint[] wrLuseTriPoint = null;
			TriPoint[] wrDemTriPoint = null;
			// Empty combined lists stay null here, so process05 writes no material or group for a
			// category that got no triangles in any file.
			if (!wholeTranTriPointList.isEmpty()) {
				wrTranTriPoint = TriPointUtil.systemArraycopy(wholeTranTriPointList);
			}
			if (!wholeLuseTriPointList.isEmpty()) {
				wrLuseTriPoint = TriPointUtil.systemArraycopy(wholeLuseTriPointList);
			}
			if (!wholeDemTriPointList.isEmpty()) {
				wrDemTriPoint = TriPointUtil.systemArraycopy(wholeDemTriPointList);
			}
			
			process05(wrTranTriPoint, wrLuseTriPoint, wrDemTriPoint, saveObjWhole, target, compare);
		}
	}
	
	/**
	 * 道路、土地利用、地形の三角ポリゴンから obj ファイルを作成する
	 * @param wrTranTriPoint 道路の三角ポリゴン
	 * @param wrLuseTriPoint 土地利用の三角ポリゴン
	 * @param wrDemTriPoint 地形の三角ポリゴン
	 * @param objFile 出力する obj ファイル
	 * @param target 検査する対象。
	 */
	private void process05(TriPoint[] wrTranTriPoint, TriPoint[] wrLuseTriPoint, TriPoint[] wrDemTriPoint, File objFile, CheckInfo target,
			CheckInfo compare) {
		// 出力範囲
		Rect3d limit = new Rect3d();
		
		// 出力三角ポリゴン数
		int triCount = 0;
		// The box grows to cover every triangle of all present categories, and triCount sums them;
		// e.g. 120 road, 30 land-use and 850 terrain triangles give triCount 1000.
		if (wrTranTriPoint != null) {
			limit.expand(wrTranTriPoint);
			triCount += wrTranTriPoint.length;
		}
		if (wrLuseTriPoint != null) {
			limit.expand(wrLuseTriPoint);
			triCount += wrLuseTriPoint.length;
		}
		if (wrDemTriPoint != null) {
			limit.expand(wrDemTriPoint);
			triCount += wrDemTriPoint.length;
		}
		
		// OBJ の出力範囲を指定する
		Rect2d limit2d = new Rect2d(limit.minX, limit.minY, limit.maxX, limit.maxY);
		// Only the x and y extent of the box reaches the writer, together with the total triangle
		// count.
		OBJWriter objWriter = new OBJWriter(limit2d, triCount);

		// 指定色
		Color cTran = cityGmlToObjDem0Dialog.getColorTran();
		Color cLuse = cityGmlToObjDem0Dialog.getColorLuse();
		Color cDem = cityGmlToObjDem0Dialog.getColorDem();
		
		// mtl を追加する group を追加する
		if (wrTranTriPoint != null) {
			// A material and its group are registered only for categories that have triangles, and
			// before any triangle is added to that group.
			objWriter.addMaterial(MTL_TRAN, cTran, 1.0); // さらに tran用group 用意
			objWriter.addGroup(GROUP_TRAN, MTL_TRAN);
			
			for (int i = 0; i < wrTranTriPoint.length; i++) {
				objWriter.addTriPoint(GROUP_TRAN, wrTranTriPoint[i], false);
			}
		}
		
		if (wrLuseTriPoint != null) {
			objWriter.addMaterial(MTL_LUSE, cLuse, 1.0); // さらに luse用group 用意
			objWriter.addGroup(GROUP_LUSE, MTL_LUSE);
			
			for (int i = 0; i < wrLuseTriPoint.length; i++) {
				objWriter.addTriPoint(GROUP_LUSE, wrLuseTriPoint[i], false);
			}
		}
		
		if (wrDemTriPoint != null) {
			objWriter.addMaterial(MTL_DEM, cDem, 1.0); // さらに dem用group 用意
			objWriter.addGroup(GROUP_DEM, MTL_DEM);
			
			for (int i = 0; i < wrDemTriPoint.length; i++) {
				objWriter.addTriPoint(GROUP_DEM, wrDemTriPoint[i], false);
			}
		}
			
		// OBJファイルを作成する
		if (objFile != null) {
			// ライセンスがない場合は出力を改変する
			boolean unload = !this.hasLicense;

			// OBJ ファイルを出力する
			objWriter.writeObjFile(objFile.getAbsolutePath(), landReport,
					"三角ポリゴン数=" + Fmt.insertComma(triCount), unload);
			
			// The writer receives the total count as a summary line and, without a license, the
			// flag that alters its output; the per-category counts are reported after the file is
			// written.
			if (wrTranTriPoint != null) {
				landReport.report(3, " 道路の三角ポリゴン数 = " + Fmt.insertComma(wrTranTriPoint.length));
			}
			if (wrLuseTriPoint != null) {
				landReport.report(3, " 土地利用の三角ポリゴン数 = " + Fmt.insertComma(wrLuseTriPoint.length));
			}
			if (wrDemTriPoint != null) {
				landReport.report(3, " 起伏の三角ポリゴン数 = " + Fmt.insertComma(wrDemTriPoint.length));
			}
			
			// 最後の行を表示する
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * 道路か土地利用の gml を処理し、検査対象となるポリゴン情報を持つ PolygonChecker を作成する。
	 * @param cityGml gml ファイル配列
	 * @param isTran 道路か土地利用か
	 * @return 作成した PolygonChecker
	 */
	private PolygonChecker createPolygonChecker(File[] cityGml, boolean isTran) {
		// 座標系の番号
		int coordSystemNumber = cityGmlToObjDem0Dialog.getCoordSystemNumber();
		
		// polygonChecker
		ArrayList<PolygonOutside> polygonOutsideList = new ArrayList<PolygonOutside>();
		
		// 区域
		measureCountAll = cityGml.length;
		// This loop resets measureCountAll, so progress shown here covers the road or land-use
		// files, not the terrain files that follow.
		for (int i = 0; i < cityGml.length; i++) {
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " + cityGml.length + " " + cityGml[i].getName();
			
			// gml を取得する
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(cityGml[i], coordSystemNumber, landReport);
			if (cityGmlFile == null) {
				continue;
			}
				
			// 道路か土地利用か
			if (isTran) {
				// 道路 CityGmlRoad の配列を取得する
				CityGmlRoad[] cityGmlTran = cityGmlFile.getCityGmlRoad();
				// Files without roads are skipped but still advance the progress count.
				if (cityGmlTran == null) {
					continue;
				}
				Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker cityGmlTran.length = " + Fmt.insertComma(cityGmlTran.length));
				
				// 道路域のポリゴンを polygonOutside 配列で取り出す
				int pointTotal = 0;
				// pointTotal counts the polygon outlines added from this file, one per
				// PolygonOutside, not vertices, and it is reported per file rather than summed
				// across files.
				for (int j = 0; j < cityGmlTran.length; j++) {
					PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideRoad(cityGmlTran[j], null);
					if (polygonOutside == null) {
						continue;
					}
					
					// polyCheck 登録する
					for (int k = 0; k < polygonOutside.length; k++) {
						polygonOutsideList.add(polygonOutside[k]);
						pointTotal++;
					}
				}
				
				// フォーマット
				String fmt = Fmt.insertComma(pointTotal);
				landReport.report(3, " 道路のポリゴン数=" + fmt);

			} else {
				// 土地利用の CityGmlLandUse の配列を取得する
				CityGmlLandUse[] cityGmlLuse = cityGmlFile.getCityGmlLandUse();
				// Files without land-use features are skipped the same way as road files without
				// roads.
				if (cityGmlLuse == null) {
					continue;
				}
				Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker cityGmlLandUse.length = " + Fmt.insertComma(cityGmlLuse.length));
				
				// 土地利用ポリゴンを polygonOutside 配列で取り出す
				int pointTotal = 0;
				for (int j = 0; j < cityGmlLuse.length; j++) {
					PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideLandUse(cityGmlLuse[j], null);
					if (polygonOutside == null) {
						continue;
					}
					
					// polyCheck 登録する
					for (int k = 0; k < polygonOutside.length; k++) {
						polygonOutsideList.add(polygonOutside[k]);
						pointTotal++;
					}
				}

				// フォーマット
				String fmt = Fmt.insertComma(pointTotal);
				landReport.report(3, " 土地利用のポリゴン数=" + fmt);
				
			}
			// レポートの最後の行を表示する
			appMediator.showReportLastRow();
		}
		// With no polygons from any file the method returns null, and process04 then skips that
		// split entirely.
		if (polygonOutsideList.isEmpty()) {
			return null;
		}
		PolygonOutside[] polygonOutside = PolygonOutsideUtil.systemArraycopy(polygonOutsideList);
		Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));

		// polyOut 配列から PolygonChecker を作成する
		Rect2d limit = new Rect2d();
		// The checker's extent is the union of all polygon boundaries, and it is sized for exactly
		// the number of polygons added next.
		for (int i = 0; i < polygonOutside.length; i++) {
			limit.expand(polygonOutside[i].getBoundary());
		}
		PolygonChecker polygonChecker = new PolygonChecker(limit, polygonOutside.length);
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonChecker.addPolygon(polygonOutside[i]);
		}
		
		// 成果
		return polygonChecker;
	}
	
}
