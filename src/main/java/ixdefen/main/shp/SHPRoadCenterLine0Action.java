/*
 * Builds road center lines from road-edge polygons read from shapefiles. processDialog collects
 * the options, and the process00 to process05 chain then runs once per input file and once per
 * polygon record. Each record's boundary rings are flattened to Z=0 and used as constrained edges
 * for a TIN. The TIN's links feed a RouteCenterNet, which straightens them into center polylines.
 * Those polylines can optionally have their terminal branches pruned before they are stored as a
 * polyline shapefile, and the TIN vertices can be written as a TIN text file. The three count_
 * fields carry prune statistics across the records of one file.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteCenterNetUtil;
import ixdefen.route.RouteSideNet;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.StringUtil;

/**
 * 道路縁から道路中心線を作成します shp形式
 */
public class SHPRoadCenterLine0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "道路縁から道路中心線作成";

	/** 最小道路幅 (meter) */
	private static final double MINIMUM_ROAD_WIDTH = 0.02;

	/** １タイルの格納するオブジェクト(線分や点)の最大数 */
	private static final int OBJECT_PER_TILE = 30;

	/** TIN(.txt)に出力する高さ、未定値 */
	private static final double TIN_TXT_ELEVATION = -999.0;

	/** ダイアログ */
	private SHPRoadCenterLine0Dialog shpRoadCenterLine0Dialog = null;

	/** deleteTerminalFewPointPolyline2の数 統計情報を取得する */
	private int count_deleteTerminalFewPointPolyline2;

	/** deleteTerminalFewPointPolyline3の数 統計情報を取得する */
	private int count_deleteTerminalFewPointPolyline3;

	/** deleteTerminalShortPolylineの数 統計情報を取得する */
	private int count_deleteTerminalShortPolyline;

	/**
	 * コンストラクタ
	 *
	 * @param b            スーパークラスに渡すフラグ
	 * @param appMediator_ アプリケーションのメディエータ
	 */
	public SHPRoadCenterLine0Action(boolean b, AppMediator appMediator_) {
		// The action is registered under MENU_NAME, which is also used as the dialog title and in
		// the TIN monitor caption.
		super(MENU_NAME, b, appMediator_);
	}

	/**
	 * ダイアログの実行
	 *
	 * @return true:以降の処理を実行する false:キャンセルされた
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is only ever set to true here and never reset, so once a license is seen it
		// stays granted for this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// Without a license the user can still continue; the flag is later passed to the writers,
		// which limit what is saved.
		if (!hasLicense) {
			String title = MENU_NAME;
			String text = "ライセンスが設定されていないので、一部のデータしか保存しません";

			// Declining the warning cancels the whole run before the dialog is shown.
			if (!appMediator.showConfirmDialog(title, text)) {
				return false;
			}
		}

		LandFrame landFrame_ = appMediator.getLandFrame();

		String title = MENU_NAME;

		// ダイアログ作成
		if (shpRoadCenterLine0Dialog == null) {
			// The dialog is built, sized and centred only on first use; later runs reuse the same
			// instance and just call initialize again.
			shpRoadCenterLine0Dialog = new SHPRoadCenterLine0Dialog(title, appMediator);
			shpRoadCenterLine0Dialog.initialize();
			shpRoadCenterLine0Dialog.pack();
			shpRoadCenterLine0Dialog.setLocationToCenter(landFrame_);
		} else {

			// ダイアログ再オープン
			shpRoadCenterLine0Dialog.initialize();
		}

		// setVisible(true) is expected to block until the user closes the dialog, so isOK can then
		// be read right away.
		shpRoadCenterLine0Dialog.setVisible(true);

		if (!shpRoadCenterLine0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ファイル入出力処理
	 *
	 * @param pointInfo_    ユーザのチェックした注意点リスト
	 * @param polylineInfo_ ユーザのチェックした注意点リスト
	 * @param unitBox       単位BOX
	 *
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo pointInfo_, CheckInfo polylineInfo_, Rect3d unitBox) {

		// The result of the processing is not checked; true is returned even when processing stops
		// early on an input error.
		this.process01(pointInfo_, polylineInfo_, unitBox);

		return true;
	}

	/**
	 * ファイル入出力処理
	 */
	public void process01(CheckInfo pointInfo_, CheckInfo polylineInfo_, Rect3d unitBox) {

		// Only logs the missing license; the processing still runs.
		if (!hasLicense) {
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		// Input and output locations are checked in process02, which reports any problem and
		// returns without processing.
		process02(pointInfo_, polylineInfo_, unitBox);
	}

	/**
	 * 道路縁のポリゴンをshpファイルで読み込み処理する
	 *
	 * @param pointInfo_    ユーザのチェックした注意点リスト
	 * @param polylineInfo_ ユーザのチェックした注意点リスト
	 * @param unitBox       単位BOX
	 */
	public void process02(CheckInfo pointInfo_, CheckInfo polylineInfo_, Rect3d unitBox) {

		// 頂点数が２点のポリラインを除くか
		boolean isDeleteTerminalFewPointPolyline2 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2();

		landReport.report(3,
				"頂点数が２点のポリラインを除く = " + isDeleteTerminalFewPointPolyline2);

		// 頂点数が３点のポリラインを除くか
		boolean isDeleteTerminalFewPointPolyline3 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3();

		landReport.report(3,
				"頂点数が３点のポリラインを除く = " + isDeleteTerminalFewPointPolyline3);

		// ２次元の長さが短いポリラインを除くか
		boolean isDeleteTerminalShortPolyline = shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline();

		landReport.report(3,
				"２次元の長さが短いポリラインを除く = " + isDeleteTerminalShortPolyline);

		if (isDeleteTerminalShortPolyline) {

			// ２次元の長さが短いポリラインを除く:長さ
			double deleteTerminalShortPolyline = shpRoadCenterLine0Dialog.getDeleteTerminalShortPolyline();

			landReport.report(3,
					"２次元の長さが短いポリラインを除く、値 = " + deleteTerminalShortPolyline);
		}

		// ファイルか フォルダ(複数ファイル) の選択か
		// trueならファイル、falseならフォルダ
		boolean isFileOrFolder = shpRoadCenterLine0Dialog.isFileOrFolderFile();
		// In folder mode every shp file in the folder is processed. Each output is named after its
		// input: a same-named .shp in the SHP folder and <body>.txt in the TIN folder.
		if (!isFileOrFolder) {

			// (shpファイル/shp)入力元のフォルダ(フォルダは１つ、複数ファイル)
			String openShp = shpRoadCenterLine0Dialog.getOpenShp();
			// An empty or missing path stops the run before any file is touched.
			if (openShp == null || openShp.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			File openShpFolder = new File(openShp);
			if (!openShpFolder.exists()) {
				landReport.report(4,
						"フォルダ[" + openShp + "]がありません");
				return;
			}

			if (!openShpFolder.isDirectory()) {
				landReport.report(4,
						"フォルダ[" + openShp + "]はフォルダではありません");
				return;
			}

			/** フォルダ内のshpファイルリスト */
			File[] fileArray = SHPUtil.listupShpFiles(openShpFolder, landReport);

			// フォルダ内にshpファイルが無い
			if (fileArray == null) {
				// A null list means no shp files were found; it is assumed that listupShpFiles has
				// already reported this.
				return;
			}

			/** TIN(.txt)を格納するフォルダ(複数ファイル) getSaveTinTxt が出力先、nullなら出力しない */
			File saveTinFolder = null;

			// TIN(.txt)を保存するフォルダ
			String path = shpRoadCenterLine0Dialog.getSaveTinTxt();

			// Either output folder may be left blank to skip that output, but a folder that is
			// given must already exist, because none is created here.
			if (path != null && path.length() > 0) {
				saveTinFolder = new File(path);

				if (!saveTinFolder.exists()) {
					landReport.report(4,
							"TIN(.txt)出力のフォルダ[" + saveTinFolder.getAbsolutePath() + "]がありません");

					return;
				}
			}

			/** SHPファイルを格納するフォルダ(複数ファイル) getSaveShp が出力先、nullなら出力しない */
			File saveShpFolder = null;

			String shpPath = shpRoadCenterLine0Dialog.getSaveShp();

			if (shpPath != null && shpPath.length() > 0) {
				saveShpFolder = new File(shpPath);

				if (!saveShpFolder.exists()) {
					landReport.report(4,
							"SHP出力のフォルダ[" + saveShpFolder.getAbsolutePath() + "]がありません");

					return;
				}
			}

			// １ファイルの処理
			for (int i = 0; i < fileArray.length; i++) {
				// The cancel flag is checked before each file, so cancelling takes effect between
				// files as well as between records inside process03.
				if (measureCanceled) {
					return;
				}

				// 拡張子を除くファイル名
				String bodyName = StringUtil.getBodyName(fileArray[i].getName());

				// TIN(.txt)出力先
				File saveTinWkFile = null;

				if (saveTinFolder != null) {
					// For example, input roads.shp with a TIN folder of out gives out/roads.txt.
					saveTinWkFile = new File(saveTinFolder, bodyName + ".txt");
				}

				// SHP出力先
				File saveShpWkFile = null;

				if (saveShpFolder != null) {

					// 元ファイルと同じファイル名
					saveShpWkFile = new File(saveShpFolder, fileArray[i].getName());
				}

				// A null output file tells process03 to skip that kind of output.
				this.process03(fileArray[i], saveTinWkFile, saveShpWkFile, pointInfo_, polylineInfo_, unitBox);
			}

			// This second check matches the return above; nothing follows it in folder mode.
			if (measureCanceled) {
				return;
			}

		} else {

			// (shpファイル/shp)ダイアログ 入力ファイル
			String openShp = shpRoadCenterLine0Dialog.getOpenShp();
			// In file mode the TIN and SHP fields hold full file paths, not folders, and their
			// parent folders are not checked here.
			if (openShp == null || openShp.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			/** (shpファイル/shp)入力ファイル */
			File openShpFile = new File(openShp);

			if (!openShpFile.exists()) {
				landReport.report(4,
						"ファイル[" + openShp + "]がありません");
				return;
			}

			// Rejects a path that exists but is a directory.
			if (!openShpFile.isFile()) {
				landReport.report(4,
						"ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			landReport.report(3,
					"入力ファイル " + openShpFile.getAbsolutePath());

			/** (txtファイル)出力ファイル,拡張子 txt */
			File outputTinWkFile = null;

			// ダイアログ TIN(.txt)保存
			String outTinfileName = this.shpRoadCenterLine0Dialog.getSaveTinTxt();

			if (outTinfileName != null && outTinfileName.length() > 0) {
				// A name whose extension is not txt gets .txt appended, so out.dat becomes
				// out.dat.txt rather than having its extension replaced.
				if (!StringUtil.isSameExtension(outTinfileName, "txt")) {

					// 拡張子が無いのでtxtとみなす
					outTinfileName = outTinfileName + ".txt";
				}

				outputTinWkFile = new File(outTinfileName);
			}

			/** (shpファイル)出力ファイル,拡張子 shp */
			File outputShpWkFile = null;

			// ダイアログ SHP保存
			String outShpfileName = this.shpRoadCenterLine0Dialog.getSaveShp();

			if (outShpfileName != null && outShpfileName.length() > 0) {
				// The same rule applies to shp: roads becomes roads.shp, and roads.shp is kept as
				// it is.
				if (!StringUtil.isSameExtension(outShpfileName, "shp")) {

					// 拡張子が無いのでshpとみなす
					outShpfileName = outShpfileName + ".shp";
				}

				outputShpWkFile = new File(outShpfileName);
			}

			// This is the single-file counterpart of the per-file call in the folder loop.
			process03(openShpFile, outputTinWkFile, outputShpWkFile, pointInfo_, polylineInfo_, unitBox);
		}
	}

	/**
	 * (shpファイル)ポリゴンで読み込み、ポリラインを処理する
	 *
	 * @param shpfileIN_    (shpファイル)入力ファイル
	 * @param saveTinWkFile TIN(.txt)出力先
	 * @param saveShpWkFile SHP出力先
	 * @param pointInfo_    ユーザのチェックした注意点リスト
	 * @param polylineInfo_ ユーザのチェックした注意点リスト
	 * @param unitBox       単位BOX
	 */
	private void process03(File shpfileIN_, File saveTinWkFile, File saveShpWkFile,
			CheckInfo pointInfo_, CheckInfo polylineInfo_, Rect3d unitBox) {

		// deleteTerminalFewPointPolyline2の数 統計情報を取得する
		count_deleteTerminalFewPointPolyline2 = 0;

		// deleteTerminalFewPointPolyline3の数 統計情報を取得する
		count_deleteTerminalFewPointPolyline3 = 0;

		// deleteTerminalShortPolylineの数 統計情報を取得する
		count_deleteTerminalShortPolyline = 0;

		// ポリゴンファイルを読み込み
		SHPData shpPolygonData = null;

		// ポリゴンファイルを読み込む
		shpPolygonData = SHPReadUtil.readShapeFile(shpfileIN_, landReport,
				appMediator.getLandFrame());

		// It is assumed that readShapeFile reports its own read errors, so the method just returns
		// here.
		if (shpPolygonData == null) {
			return;
		}

		// ポリゴンではない
		if (!shpPolygonData.isPolygon()) {
			// Only polygon shapefiles are accepted, because the edges of each record must enclose
			// the road area used as the TIN domain.
			landReport.report(6,
					shpfileIN_.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}

		/** 処理対象のshpポリゴンレコード */
		SHPRecord[] polygonRecordAlive = shpPolygonData.getRecordArrayAlive();

		// Only records that are still alive are processed; a file with none is reported and
		// skipped.
		if (polygonRecordAlive == null) {
			landReport.report(4,
					shpPolygonData.getFullName() + "にレコードがありません");
			return;
		}

		/**
		 * TIN(.txt)出力用の座標リスト<br>
		 * saveTinWkFileが出力先、nullなら作成しない
		 */
		ArrayList allPointList = null;

		// TIN(.txt)を出力するのに座標リストが必要
		if (saveTinWkFile != null) {
			// The list is created only when TIN output is requested, and process04 uses null to
			// mean that no points are collected. The large initial capacity limits regrowth while
			// points from all records build up.
			allPointList = new ArrayList<>(1000000);
		}

		/** 出力用ポリライン */
		SHPData outputShpData = null;

		if (saveShpWkFile != null) {
			// The output data is built from the input data and then switched to the polyline type,
			// so each input record can give one output record.
			outputShpData = new SHPData(shpPolygonData, saveShpWkFile.getName(),
					saveShpWkFile.getAbsolutePath(), landReport);
			outputShpData.setShapeType(SHPData.SHAPE_TYPE_3_POLYLINE);
		}

		// 1件ずつ処理
		consecutiveChecked = 0;
		// These measure fields drive the progress display, for example measureString1 = "3 /
		// 1,234" while the third of 1234 records is processed.
		measureCountAll = polygonRecordAlive.length;
		for (int i = 0; i < polygonRecordAlive.length; i++) {
			if (measureCanceled) {
				return;
			}
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + Fmt.insertComma(polygonRecordAlive.length);

			// Record numbers passed on are 1-based so that they match the numbers shown in
			// reports.
			process04(i + 1, polygonRecordAlive[i], allPointList,
					outputShpData, pointInfo_, polylineInfo_, unitBox);
		}

		// 統計を出力する
		if (shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2()) {
			// The statistics are the totals of removed polylines over all records of this file,
			// because the counters were reset at the top of this method.
			landReport.report(3,
					"頂点数が２点のポリラインを除く、ポリライン数 = "
							+ Fmt.insertComma(count_deleteTerminalFewPointPolyline2));
		}

		if (shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3()) {
			landReport.report(3,
					"頂点数が３点のポリラインを除く、ポリライン数 = "
							+ Fmt.insertComma(count_deleteTerminalFewPointPolyline3));
		}

		if (shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline()) {
			landReport.report(3,
					"２次元の長さが短いポリラインを除く、ポリライン数 = "
							+ Fmt.insertComma(count_deleteTerminalShortPolyline));
		}

		// SHPファイルを出力する
		if (saveShpWkFile != null && outputShpData.hasAliveShape()) {
			// Writing is skipped when no record has an alive shape, so records whose center lines
			// all failed do not produce an empty file.
			int countAll = outputShpData.getRecordCountAlive();

			/** 評価版による制限 false:制限しない */
			boolean isEvaluation = !hasLicense;

			// The evaluation flag is the reverse of hasLicense; the writer uses it to limit the
			// output when there is no license.
			boolean isOutput = SHPWriteUtil.writeShpFile(outputShpData, saveShpWkFile, landReport,
					"レコード数=" + Fmt.insertComma(countAll),
					isEvaluation);

			// PRJファイル copy
			if (isOutput) {
				// The projection file is copied only after the shp was written, so a .prj never
				// ends up next to a missing shp.
				PRJWriter.copyPrjFile(shpfileIN_, saveShpWkFile, landReport);
			}
		}

		// TIN(.txt)を出力する
		if (saveTinWkFile != null && !allPointList.isEmpty()) {
			// The collected list is turned into an array and written once per input file, with
			// points from every record whose center lines were produced.
			TINTxtWriterUtil.saveTinTxt(TriPointUtil.systemArraycopy(allPointList), saveTinWkFile,
					hasLicense, landReport);
		}
	}

	/**
	 * (shpファイル)ポリゴンで読み込み、ポリラインを処理する
	 *
	 * @param recordNo      ポリゴンのレコード番号
	 * @param polygonRecord ポリゴンのレコード
	 * @param allPointList  TIN作成に利用する座標リスト、高さはTIN_TXT_ELEVATION
	 * @param shapeOut_     出力用ポリライン
	 * @param pointInfo_    ユーザのチェックした注意点リスト
	 * @param polylineInfo_ ユーザのチェックした注意点リスト
	 * @param unitBox       単位BOX
	 */
	private void process04(int recordNo, SHPRecord polygonRecord, ArrayList allPointList,
			SHPData shapeOut_, CheckInfo pointInfo_, CheckInfo polylineInfo_, Rect3d unitBox) {

		// (2D)ポリライン
		Polyline3d[] polyline2WkAry = polygonRecord.createPolyline3dAlive();

		// 高さを 0 にする
		for (int i = 0; i < polyline2WkAry.length; i++) {
			// The edges are flattened so that triangulation and center lines work in plan; input
			// heights are dropped.
			polyline2WkAry[i].setZ(0.0);
		}

		// 最大ObjectPerTile
		Rect2d boundingboxIN = (Rect2d) polygonRecord.getBoundingBox().clone();
		// The record's vertex count is used as the input capacity for the side net, the TIN
		// creator and, doubled, the TIN tile.
		int maxChildIN = polygonRecord.getVertexCount();
		int maxChildOut = OBJECT_PER_TILE;

		// 道路縁ネット
		RouteSideNet sideNet = new RouteSideNet(boundingboxIN, maxChildIN, maxChildOut);

		// Planerとして実行、opposite未使用
		sideNet.setSkipOpposite();

		for (int i = 0; i < polyline2WkAry.length; i++) {
			// Each ring is added as both the polyline and its partner, because opposite matching
			// is switched off above.
			sideNet.addPolyline(polyline2WkAry[i], polyline2WkAry[i]);
		}

		/** シードポイント */
		Point3d seedPoint = polygonRecord.getInsidePointMulti(0.01);

		// TIN作成
		TINCreateInfo createInfo = new TINCreateInfo(49);

		// シードポイント
		createInfo.setSeedPoint(seedPoint);

		// 道路縁ネット
		createInfo.setRouteSideNet(sideNet);

		// The seed point from inside the polygon, and the side net, are handed to the creator
		// through createInfo.
		TINCreator tinCreator_ = new TINCreator(boundingboxIN, maxChildIN, createInfo);

		// ポリラインを縁ポリラインとしてTINCreatorに登録する
		for (int i = 0; i < polyline2WkAry.length; i++) {
			// Each boundary ring is registered as a constrained edge, so no triangle crosses the
			// road edge.
			tinCreator_.addPolyline(polyline2WkAry[i], 1, polyline2WkAry[i]);
		}

		// setUp must run after every polyline is added and before createTIN.
		tinCreator_.setUp();

		// モニタ起動
		LandFrame landFrame = appMediator.getLandFrame();

		Monitor monitor = new Monitor(tinCreator_, "道路縁から道路中心線作成 : TIN作成中");

		// The monitor watches tinCreator_ in a separate window, which lets the user cancel the
		// triangulation.
		monitor.spawn(landFrame);

		/** TINタイル */
		TriPointTile tinTile = new TriPointTile(boundingboxIN, maxChildIN * 2, maxChildOut);

		// On failure the method returns at once, so this record adds no TIN points and no output
		// record.
		if (!tinCreator_.createTIN(tinTile)) {

			// 中断された
			if (tinCreator_.isCanceled()) {
				landReport.report(4, "TIN作成がキャンセルされました");
			} else {
				landReport.report(4, "TIN作成に失敗しました");
			}

			return;
		}

		///////////////////////////////////////////////////////////////////////////////////

		/** 道路中心線ネット */
		RouteCenterNet centerNet = new RouteCenterNet(boundingboxIN, maxChildIN, maxChildOut, tinTile, tinTile);

		// リンクを道路中心線ネットに追加
		tinCreator_.sendLinkToRouteCenterNet(centerNet);

		// 直線化
		centerNet.straightBranch();

		// 外部へポリラインを出力
		// nullが返ることがある
		Polyline3d[] polyline3AryCenter = centerNet.getPolyline3d();

		// A null result means no center line could be built. Each input ring is listed in
		// pointInfo_ under one shared number so the user can find the failed polygon.
		if (polyline3AryCenter == null) {
			Chk.wrt("SHPRoadCenterLine0Action::process04 polyline3dCenter is null");
			
			String tmpS = polygonRecord.getFileName() + " レコード番号=" + recordNo + " 処理できません";
			
			landReport.report(6, tmpS);

			if (pointInfo_ != null) {
				// consecutiveChecked is incremented once per failed record, not once per ring.
				consecutiveChecked++;
				for (int i = 0; i < polyline2WkAry.length ; i++) {
					// A clone is stored so that the ring in the list is a separate object from the
					// working ring.
					Polyline3d tmpPolyline3 = (Polyline3d) polyline2WkAry[i].clone();
					Point3d firstPoint = tmpPolyline3.getFirstPoint();
					pointInfo_.addInfo(consecutiveChecked, tmpS + " 頂点数=" + tmpPolyline3.size(),
							tmpPolyline3, firstPoint, tmpPolyline3);
				}
			}
			
			return;
			
		}
		
		// 頂点数が２点のポリラインを除くか
		boolean isDeleteTerminalFewPointPolyline2 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2();

		// 頂点数が３点のポリラインを除くか
		boolean isDeleteTerminalFewPointPolyline3 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3();

		// ２次元の長さが短いポリラインを除くか
		boolean isDeleteTerminalShortPolyline = shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline();

		// ２次元の長さが短いポリラインを除く値
		double delete2shortLen = 0.0;

		if (isDeleteTerminalShortPolyline) {

			// ２次元の長さが短いポリラインを除く値
			delete2shortLen = shpRoadCenterLine0Dialog.getDeleteTerminalShortPolyline();
		}

		///////////////////// 頂点数が２点のポリラインを除く ///////////////////////
		if (isDeleteTerminalFewPointPolyline2) {
			// The three prune steps run in a fixed order: 2-vertex terminals, then 3-vertex
			// terminals, then short terminals. Each step works on the array the previous step
			// returned.
			int start = polyline3AryCenter.length;

			// The same centerNet is passed in, and the removed lines are reported through
			// pointInfo_.
			polyline3AryCenter = RouteCenterNetUtil.deleteTerminalFewPointPolyline(polyline3AryCenter, centerNet, 2,
					pointInfo_);

			// A null result ends this record quietly, with no output record and no TIN points, and
			// the counters are not updated.
			if (polyline3AryCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline2 polyline3dCenter is null");
				return;
			}

			// The count removed is found from the array lengths, for example 12 before and 9 after
			// gives diff = 3.
			int diff = start - polyline3AryCenter.length;

			// 影響件数加算
			count_deleteTerminalFewPointPolyline2 += diff;

			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline2 diff = " + diff);
			}
		}
		//////////////////////////////////////////////////////////////

		//////////////////// 頂点数が３点のポリラインを除く///////////////////////
		if (isDeleteTerminalFewPointPolyline3) {
			int start = polyline3AryCenter.length;

			// This is the 3-vertex version of the step above and is counted separately.
			polyline3AryCenter = RouteCenterNetUtil.deleteTerminalFewPointPolyline(polyline3AryCenter, centerNet, 3,
					pointInfo_);

			if (polyline3AryCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline3 polyline3dCenter is null");
				return;
			}

			int diff = start - polyline3AryCenter.length;

			// 影響件数加算
			count_deleteTerminalFewPointPolyline3 += diff;

			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline3 diff = " + diff);
			}
		}
		//////////////////////////////////////////////////////////////

		/////////////////// ２次元の長さが短いポリラインを除く///////////////////////
		if (isDeleteTerminalShortPolyline) {
			int start = polyline3AryCenter.length;

			// The length limit comes from the dialog; it stays 0.0 only when this step is turned
			// off.
			polyline3AryCenter = RouteCenterNetUtil.deleteTerminalShortPolyline(polyline3AryCenter, centerNet,
					delete2shortLen, pointInfo_);

			// As with the earlier steps, a null result leaves this record without output.
			if (polyline3AryCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalShortPolyline polyline3dCenter is null");
				return;
			}

			int diff = start - polyline3AryCenter.length;

			// 影響件数加算
			count_deleteTerminalShortPolyline += diff;

			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalShortPolyline diff = " + diff);
			}
		}
		//////////////////////////////////////////////////////////////

		// 高さ TIN_TXT_ELEVATION
		tinTile.setElevation(TIN_TXT_ELEVATION);

		// 座標リスト(TIN(.txt)出力用)を取得
		if (allPointList != null) {
			// The TIN vertices get the placeholder height TIN_TXT_ELEVATION first, because the
			// flattened input has no real heights. They are then added to the list that spans the
			// whole file.
			tinTile.getTriPoint(allPointList);
		}

		if (shpRoadCenterLine0Dialog.isListupToConfirm()) {

			// 一覧に出力
			consecutiveConfirm++;
			// consecutiveConfirm is incremented once per record, so all center lines of one record
			// share a number in the confirm list.
			for (int i = 0; i < polyline3AryCenter.length; i++) {
				Polyline3d tmpPolyline3 = (Polyline3d) polyline3AryCenter[i].clone();

				Point3d firstPoint = tmpPolyline3.getFirstPoint();
				// Each entry text gives the record number, the 1-based line number within the
				// record and the vertex count, for example "レコード番号=5 2 中心線 頂点数=14".
				polylineInfo_.addInfo(consecutiveConfirm,
						"レコード番号=" + recordNo
								+ " " + (i + 1) + " 中心線 頂点数=" + Fmt.insertComma(tmpPolyline3.size()),
						tmpPolyline3, firstPoint, tmpPolyline3);
			}
		}

		// ポリラインを出力
		process05(polyline3AryCenter, polygonRecord, shapeOut_);
	}

	/**
	 * ポリラインをshpデータに出力する
	 *
	 * @param polyline3AryCenter ポリライン
	 * @param polygonRecord      ポリゴンの属性元
	 * @param shapeOut_          出力用ポリライン
	 */
	private void process05(Polyline3d[] polyline3AryCenter, SHPRecord polygonRecord, SHPData shapeOut_) {

		// (shpファイル)出力 shpファイルが有効
		if (shapeOut_ != null) {
			// One output record is created per polygon record, and every center line of that
			// record becomes a part of it.
			SHPRecord shpPolylineRecord = shapeOut_.createNewRecord();

			// 属性をコピーする
			shpPolylineRecord.copyAttribute(polygonRecord);

			// Polyline3d[]限定の処理
			for (int j = 0; j < polyline3AryCenter.length; j++) {

				// Clones are stored so that the output record does not share polylines with the
				// center-line array.
				Polyline3d outputPolline = (Polyline3d) polyline3AryCenter[j].clone();

				// Each center line is wrapped as a polyline part linked to the new record.
				SHPPolyline hPolyline = new SHPPolyline(outputPolline, true, true,
						shpPolylineRecord);

				shpPolylineRecord.addElement(hPolyline);
			}

			// The record is added even if the array is empty; process03 later writes the file only
			// if an alive shape exists.
			shapeOut_.addRecord(shpPolylineRecord);
		}

		return;
	}
}
