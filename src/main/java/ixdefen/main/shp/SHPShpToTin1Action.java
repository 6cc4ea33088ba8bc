/*
 * Builds one TIN from one or more shapefiles, where heights come from 3D coordinates, from an
 * attribute field or from a single constant. The dialog held in shpShpToTin1Dialog supplies every
 * setting, so processDialog or processDialogForBatch must run before process00. The chain
 * process01 → process02 → process03 first loads each file into a DataSet. It can then build a
 * segment index from all polyline and polygon data and a triangle tile from the polygons.
 * process40 uses these to drop unwanted points, feeds the remaining segments and points to
 * TINCreator, and can remove long-edged triangles. process50 writes the result in the chosen
 * format.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * シェープファイルからTINファイル作成1
 * 
 * 3次元や、標高値フィールドのシェープファイルを読み込み、TINファイルを作成する 
 */

public class SHPShpToTin1Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープからTINファイル作成1";
	/**
	 * Created lazily on the first dialog call and reused afterwards, so a later call
	 * re-initializes the same instance instead of building a new one.
	 */
	private SHPShpToTin1Dialog shpShpToTin1Dialog = null;
	
	/**
	 * コンストラクター
	 * @param isTool true:ツールバーボタンから呼び出された
	 * @param appMediator AppMediatorインターフェイス
	 */
	public SHPShpToTin1Action(boolean isTool, AppMediator appMediator) {
		super(MENU_NAME, isTool, appMediator);
	}
	
	/**
	 * Either check alone is enough to set hasLicense; this method never clears it.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_geo_labo_jp_20170831()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}	
	
	/**
	 * ダイアログ表示、入力値取得
	 * @return true:入力値取得した
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still continue after confirming; the restriction is
		// applied at save time through okOption in process50.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")
					== false) {
				return false;
			}
		}

		// 呼び出し元のクラス名、場所表示用
		String currentName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (shpShpToTin1Dialog == null) {
			// ダイアログなし
			shpShpToTin1Dialog = new SHPShpToTin1Dialog(MENU_NAME, currentName, null, appMediator);
			shpShpToTin1Dialog.initialize();
			shpShpToTin1Dialog.pack();
			shpShpToTin1Dialog.setLocationToCenter(landFrame);
		}
		else {
			// ダイアログあり
			shpShpToTin1Dialog.initialize();
		}
		
		// ダイアログ表示、ユーザーが操作して、×やキャンセルボタンでダイアログを閉じると処理が戻る
		shpShpToTin1Dialog.setVisible(true);
		// isOK is false when the dialog was closed with × or the cancel button, which aborts the
		// action.
		if (shpShpToTin1Dialog.isOK() == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * ダイアログ表示。バッチ処理でdragFileを指定する場合。
	 * 画面非表示で値を取得する
	 * @param dragFile ダイアログの「開く」フィールドに設定するファイル
	 * @param reportable レポートインターフェイス
	 */
	public void processDialogForBatch(File dragFile, Reportable reportable) {
		processCheckLicense();
		// 呼び出し元のクラス名、場所表示用
		String currentName = Util.getClassName();

		// Unlike processDialog, the dialog is never shown and no license confirmation is asked;
		// values come from the ini settings and dragFile.
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpShpToTin1Dialog == null) {
			// ダイアログなし
			shpShpToTin1Dialog = new SHPShpToTin1Dialog(MENU_NAME, currentName, dragFile, appMediator);
			shpShpToTin1Dialog.initialize();
			shpShpToTin1Dialog.pack();
			shpShpToTin1Dialog.setLocationToCenter(landFrame);
		}
		else {
			// ダイアログあり
			shpShpToTin1Dialog.updateIni(true, dragFile);
			shpShpToTin1Dialog.initialize();
		}
	}
	
	/**
	 * 処理
	 * @param checkInfo 座標系情報など
	 * @param confirmInfo チェック情報
	 * @param workRect3d 作業範囲
	 * @return true
	 */	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d workRect3d) {
		// Returns true whatever the outcome; failures and cancellation are only visible through
		// the report.
		process01(checkInfo, confirmInfo, workRect3d);
		return true;
	}
	
	/**
	 * 処理 - ライセンスチェック
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d workRect3d) {
		// ライセンスチェック
		if (hasLicense == false) {
			// Only a warning is reported here; processing continues.
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(4, message);
		}
		process02(checkInfo, confirmInfo, workRect3d);
	}
	
	/**
	 * 処理 - ダイアログの設定値をレポート
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d workRect3d) {
		// These settings are only reported here; later steps read them again from the dialog.
		boolean isSkipPointNearPoly = shpShpToTin1Dialog.isSkipPointNearPoly();
		landReport.report(3, "ポリライン・ポリゴンの線に近いポイントは対象外 = " + isSkipPointNearPoly);
		if (isSkipPointNearPoly == true) {
			double margin = shpShpToTin1Dialog.getSkipPointNearPoly();	// 頂点からの水平距離
			landReport.report(3, "ポリライン・ポリゴンの線に近いポイントは対象外、水平距離 = " + margin);
		}
		// ポリゴンを作成し、その内側のポイントを除外するか
		boolean isSkipInsidePolygon = shpShpToTin1Dialog.isSkipInsidePolygon();
		landReport.report(3, "ポリゴンの内側ポイントは対象外 = " + isSkipInsidePolygon);
		
		process03(checkInfo, confirmInfo, workRect3d);
	}
	
	/**
	 * 処理
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d workRect3d) {
		// "開く"に指定したシェープファイルを読み込み
		// 開く=ディレクトリでも可能。ファイルリストのリストアップ。
		File[] shpFiles = SHPUtil.listupShpFiles(new File(shpShpToTin1Dialog.getOpenShp()), landReport);
		if (shpFiles == null) {
			return;
		}

		// The list keeps only files that passed process10, so its size can be smaller than
		// shpFiles.length.
		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(shpFiles.length);
		measureCountAll = shpFiles.length;
		for (int i = 0; i < shpFiles.length; i++) {
			measureCountCurrent = i;	// 進捗表示用
			measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
			DataSet dataSet = process10(shpFiles[i], checkInfo);
			// A cancel during any file discards everything loaded so far, because the method
			// returns right after the loop.
			if (measureCanceled == true) {
				break;
			}
			if (dataSet != null) {
				dataSetList.add(dataSet);
			}
			appMediator.showReportLastRow();
		}
		if (measureCanceled == true) {
			return;
		}
		if (dataSetList.isEmpty() == true) {
			landReport.report(4, "有効なシェープファイルがありません");
			return;
		}
		Object[] objArray = dataSetList.toArray();
		DataSet[] dataSet = new DataSet[objArray.length];
		// Copies the Object[] from toArray into a typed DataSet[] for the later steps.
		System.arraycopy(objArray, 0, dataSet, 0, objArray.length);
		Chk.wrt("SHPShpToTin1Action::process03 dataSet.length = " + dataSet.length);
		
		// ポリライン・ポリゴンからの移動円でポイントを除外する場合
		CheckSegmentTile checkSegmentTile = null;
		// The segment index is built from the poly data of all files together, so a line in one
		// file can exclude points that come from another file.
		if (shpShpToTin1Dialog.isSkipPointNearPoly() == true) {
			checkSegmentTile = process20(dataSet, checkInfo);
			Chk.wrt("SHPShpToTin1Action::process03 checkSegmentTile = " + checkSegmentTile);
		}
		if (measureCanceled == true) {
			return;
		}
		
		// ポリゴンから3次元ポリゴンを作成し、内側のポイントを除外する場合
		TriPointTile resultTile1 = null;
		if (shpShpToTin1Dialog.isSkipInsidePolygon() == true) {
			resultTile1 = process30(dataSet, checkInfo);
		}
		
		TriPointTile triPointTileResult = process40(dataSet, checkSegmentTile, resultTile1, checkInfo);
		Chk.wrt("SHPShpToTin1Action::process03 triPointTileResult = " + triPointTileResult);
		// process40 returns null when fewer than three points remain, when TIN creation fails or
		// is canceled, or when the edge-length filter removes every triangle; nothing is saved in
		// those cases.
		if (measureCanceled == true || triPointTileResult == null) {
			return;
		}
		
		// 保存ファイル
		String saveTin = shpShpToTin1Dialog.getSaveTin();
		// An empty or null save path skips writing; the TIN is still built and reported.
		if (saveTin != null && saveTin.length() > 0) {
			process50(triPointTileResult, new File(saveTin), checkInfo);
		}
	}

	/**
	 * 処理：シェープファイル読み込み
	 */
	private DataSet process10(File shpFile, CheckInfo checkInfo) {
		landReport.report(2, "");
		landReport.report(3, shpFile.getAbsolutePath());
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null) {
			return null;
		}
		DBFData dbfData = shpData.getDbfData();
		
		// The elevation source is chosen in order: 3D geometry, then attribute field, then
		// constant value. A file is rejected when it lacks 3D data or the named field.
		if (shpShpToTin1Dialog.isElevIs3D() == true) {
			if (shpData.has3DElem() == false) {
				landReport.report(4, shpFile.getAbsolutePath()
						+ "は三次元のシェープファイルではありません");
				return null;
			}
		}
		else if (shpShpToTin1Dialog.isElevIsField() == true) {
			String fieldName = shpShpToTin1Dialog.getElevFieldName();
			if (fieldName == null || fieldName.length() == 0){
				landReport.report(4, "ダイアログで標高値が記録されているフィールド名が空白です");
				return null;
			}
			if (dbfData.hasFieldName(fieldName) == false) {
				landReport.report(4, shpFile.getAbsolutePath()
						+ "にはフィールド「" + fieldName + "」がありません");
				return null;
			}
			shpData.setZ(fieldName);
		}
		else if (shpShpToTin1Dialog.isElevationValue() == true) {
			// A constant elevation is applied to the data through setZ.
			shpData.setZ(shpShpToTin1Dialog.getElevationValue());
		}
		else {
			ErrorLog.println("SHPShpToTin1Action::process03 unknown 3D status");
			return null;
		}
		
		// Every returned DataSet therefore holds data whose Z values are already set.
		return new DataSet(shpFile, shpData);
	}
	
	/**
	 * 処理：ポリライン・ポリゴンからの移動円でポイントを除外 - CheckSegmentTileを作成
	 */
	private CheckSegmentTile process20(DataSet[] dataSet, CheckInfo checkInfo) {
		// "ポリライン・ポリゴンの線に近いポイントは対象外"がオンの場合
		ArrayList<SHPData> list = new ArrayList<SHPData>(dataSet.length);
		for (int i = 0; i < dataSet.length; i++) {
			SHPData shpData = dataSet[i].getShpData();
			if (shpData.isPoly() == true) {
				list.add(shpData);
			}
		}
		// Returning null here, or when the index cannot be built, makes process40 skip the
		// near-line test.
		if (list.isEmpty() == true) {
			return null;
		}
		SHPData[] arySHPData = SHPDataUtil.systemArraycopy(list);
		CheckSegmentTile checkSegmentTile = SHPDataUtil.createCheckSegmentTile(arySHPData, landReport);
		if (checkSegmentTile == null) {
			return null;
		}
		return checkSegmentTile;
	}
	
	/**
	 * 処理：ポリゴンから3次元ポリゴンを作成し、内側のポイントを除外する場合
	 */
	private TriPointTile process30(DataSet[] dataSet, CheckInfo checkInfo) {
		// "ポリゴンの内側ポイントは対象外"がオンの場合
		ArrayList<SHPData> list = new ArrayList<SHPData>(dataSet.length);
		for (int i = 0; i < dataSet.length; i++) {
			SHPData shpData = dataSet[i].getShpData();
			// Only polygons count here, while process20 also takes polylines through isPoly.
			if (shpData.isPolygon() == true) {
				// ポリゴンのみ対象
				list.add(shpData);
			}
		}
		if (list.isEmpty() == true) {
			return null;
		}
		SHPData[] shpDataArray = SHPDataUtil.systemArraycopy(list);
		String z = null;
		// The field name is passed only in field mode; in 3D or constant mode z stays null.
		if (shpShpToTin1Dialog.isElevIsField() == true) {
			z = shpShpToTin1Dialog.getElevFieldName();	// dataSet作成時にチェック済み
		}
		TriPointTile resultTile = SHPTinUtil.createTriPointTile(shpDataArray, z, -1.0, landReport);
		if (resultTile == null) {
			return null;
		}
		int triSize = resultTile.size();
		Chk.wrt("SHPShpToTin1Action::process30 triangle size = " + Fmt.insertComma(triSize));
		return resultTile;
	}
	
	/**
	 * 処理：ポイントを除外する処理を行い、さらにTIN化する
	 * @param dataSet シェープデータ配列
	 * @param checkSegmentTile 線分ツリー。nullはチェックしない
	 * @param resultTileBaseInside 内部がTINの三次元ポリゴンを含む
	 * @param checkInfo ファイル名など
	 * @return TINの三角ポリゴンリスト。作成できない場合はnull
	 */
	private TriPointTile process40(DataSet[] dataSet, CheckSegmentTile checkSegmentTile, TriPointTile resultTileBaseInside, CheckInfo checkInfo) {
		// Read even when the near-line option is off; it is used only when checkSegmentTile is
		// non-null and the margin is positive.
		double margin = shpShpToTin1Dialog.getSkipPointNearPoly();	// 頂点からの水平距離
		
		// 移動円にかかった線分を受け取るリスト
		ArrayList skipPointList = new ArrayList<>();
		
		int pointCount = 0;
		// 全データの枠と頂点数を集計
		Rect2d rect2d = new Rect2d();
		// The combined 2D extent and vertex total over all files are used to size both the
		// TINCreator and the first TriPointTile.
		for (int i = 0; i < dataSet.length; i++) {
			SHPData shpData = dataSet[i].getShpData();
			rect2d.expand(shpData.getRect2d());
			pointCount += shpData.getVertexCount();
		}
		
		// 順番にTINを作成
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		TINCreator tinCreator = new TINCreator(rect2d, pointCount * 2, tinCreateInfo);
		
		int countSkipPoint = 0;
		for (int i = 0; i < dataSet.length; i++) {
			SHPData shpData = dataSet[i].getShpData();
			// Poly records are added as segments between consecutive vertices, and point records
			// as single points.
			if (shpData.isPoly() == true) {
				SHPPolyline[] rec = shpData.getPolylineArray();
				if (rec != null) {
					for (int j = 0; j < rec.length; j++) {
						int count = rec[j].getCount();
						// A segment needs at least two vertices, so shorter records add nothing.
						if (count < 2) {
							continue;
						}
						double[] x = rec[j].getX();
						double[] y = rec[j].getY();
						double[] z = rec[j].getZ();
						int ptNum0 = 0;
						// ポリラインを頂点でTINに登録
						for (int k = 1; k < count; k++) {
							int ptNum1 = k;
							// 標高なしの頂点を含む線分は登録しない
							if (z[ptNum0] <= -999.0
							|| z[ptNum1] <= -999.0) {
								ptNum0 = ptNum1;
								continue;
							}
							tinCreator.addSegment(x[ptNum0], y[ptNum0], z[ptNum0], x[ptNum1], y[ptNum1], z[ptNum1],
							rec[j]);
							ptNum0 = ptNum1;
						}
					}
				}
			}
			else if (shpData.isPoint() == true) {
				SHPPoint[] rec = shpData.getPointArray();
				if (rec != null) {
					for (int j = 0; j < rec.length; j++) {
						double x = rec[j].getCoordX();
						double y = rec[j].getCoordY();
						double z = rec[j].getCoordZ();
						if (z <= -999.0) {
							// データなし
							continue;
						}
						
						// A point lying inside any triangle built from the polygons is dropped, so
						// polygon interiors take their heights from that surface instead of from
						// loose points.
						if (resultTileBaseInside != null
						// ほかの三次元ポリゴン内にあるか
						&& resultTileBaseInside.isInTriangle(x, y) == true) {
							// 除外
							countSkipPoint++;
							continue;
						}
						
						// ポイントをポリライン・ポリゴンから移動円でテスト
						if (checkSegmentTile != null && margin > 0) {
							// ポリライン・ポリゴンからの距離が一定以上はOK
							int countCross = checkSegmentTile.pickSegmentByCircle(x, y, margin, skipPointList);
							if (countCross > 0) {
								// ポリライン・ポリゴンの線上のポイントは取り込まない
								countSkipPoint++;
								continue;
							}
						}
						
						// ポイントをこの時点で登録
						tinCreator.addPoint(x, y, z, rec[j]);
					}
				}
			}
		}
		// countSkipPoint adds up points dropped for either reason, but the report line below
		// appears only when the near-line test was active.
		Chk.wrt("SHPShpToTin1Action::process40 countSkipPoint = " + Fmt.insertComma(countSkipPoint));
		if (checkSegmentTile != null && margin > 0) {
			// ポリライン・ポリゴンの線に近いポイントは対象外
			landReport.report(3, "ポリライン・ポリゴンの線に近い、あるいはポリゴン内のポイントは対象外、ポイント数 = "
			+ Fmt.insertComma(countSkipPoint));
		}
		int addedPoint = tinCreator.getPointCount();
		// At least three points are needed to form a triangle.
		if (addedPoint < 3) {
			landReport.report(4, "TINが作成できません");
			return null;
		}

		// TIN三角形を作成
		tinCreator.setUp();
		TriPointTile triPointTile = new TriPointTile(rect2d, pointCount * 2);
		landReport.report(3, "TIN作成・・・");
		appMediator.showReportLastRow();
		// On failure or cancellation no tile is returned, and process03 then saves nothing.
		if (tinCreator.createTIN(triPointTile) == false) {
			boolean canceled = tinCreator.isCanceled();
			return null;
		}
		
		// 登録終了処理
		triPointTile.endAdd();
		
		double edgeLength = 0;
		// 長い辺を除外
		if (shpShpToTin1Dialog.isEdgeLength() == true) {
			edgeLength = shpShpToTin1Dialog.getEdgeLength();
		}
		if (edgeLength <= 0) {
			return triPointTile;
		}

		TriPoint[] triPointArray = triPointTile.getTriPointArray();
		if (triPointArray == null || triPointArray.length == 0) {
			landReport.report(4, "TINが作成できません");
			return null;
		}
		// TINの枠で作りなおし
		Rect3d rect3d = triPointTile.getRect3d();
		// The filtered tile is sized from the extent of the built TIN rather than from the input
		// rect2d.
		Rect2d rect2d2 = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TriPointTile resultTile = new TriPointTile(rect2d2, triPointArray.length);
		for (int i = 0; i < triPointArray.length; i++) {
			double len = triPointArray[i].getLengthMax2D();
			// Triangles whose longest horizontal edge exceeds the limit are dropped. Example: with
			// a limit of 50, a triangle with edges 20, 40 and 60 is removed.
			if (len > edgeLength) {
				// 対象外
				continue;
			}
			resultTile.addTriPoint(triPointArray[i]);
		}
		// When every triangle is removed, null is returned and process03 saves nothing.
		if (resultTile.size() == 0) {
			return null;
		}
		return resultTile;
	}

	/**
	 * 処理 - TINファイル書き出し
	 */
	private void process50(TriPointTile triPointTile, File file, CheckInfo checkInfo) {
		// ・DM保存はないので、以下の引数にはfalse,null
		boolean isAddDM = false;
		DMData dmData = null;
		
		int type;
		boolean txtCounter = true;
		boolean wrlRotate = true;
		// Format codes passed to saveOneFile: text 0, DXF 1, WRL 2, OBJ 3. txtCounter and
		// wrlRotate default to true and are read from the dialog only for their own format.
		if (shpShpToTin1Dialog.isFormatTxt() == true) {
			type = 0;
			txtCounter = shpShpToTin1Dialog.isTxtCounter();
		}
		else if (shpShpToTin1Dialog.isFormatWrl() == true) {
			type = 2;
			wrlRotate = shpShpToTin1Dialog.isWrlRotate();
		}
		else if (shpShpToTin1Dialog.isFormatDxf() == true) {
			type = 1;
		}
		else if (shpShpToTin1Dialog.isFormatObj() == true) {
			type = 3;
		}
		else {
			ErrorLog.println("SHPShpToTin1Action::process50 unknown file type");
			return;
		}
		
		String commentLabel = null;
		Reportable reportable = null;
		LandFrame landFrame = appMediator.getLandFrame();
		// okOption is true exactly when no license was found, matching the warning shown in
		// processDialog.
		boolean okOption = !hasLicense;
		boolean success = TINWriteAction.saveOneFile(type, triPointTile, file.getAbsolutePath(), txtCounter, isAddDM,
		wrlRotate, dmData, commentLabel, reportable, landFrame, okOption, appMediator);
		// The saved file and its triangle count are reported only when the write succeeded.
		if (success == true) {
			int triSize = triPointTile.size();
			String message = "三角ポリゴン数=" + Fmt.insertComma(triSize);
			landReport.reportSave(file, message);
		}
	}
	
	/**
	 * シェープファイルと読み込みデータ
	 */
	private class DataSet {
		private final File fileOpenShp;
		private final SHPData shpData;
		
		DataSet(File fileOpenShp, SHPData shpData) {
			this.fileOpenShp = fileOpenShp;
			this.shpData = shpData;
		}
		SHPData getShpData() {
			return shpData;
		}
	}
	
}
