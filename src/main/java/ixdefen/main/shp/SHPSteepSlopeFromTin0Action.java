/*
 * Builds three-dimensional warning-zone polygons for steep slopes from records that each hold two
 * polylines, using a TIN read from a folder of text files. processDialog collects the settings,
 * then process02 checks the paths, reads the TIN once, and runs process03 on either one shapefile
 * or each shapefile in a folder. process03 hands each live record to process04, which drapes both
 * lines on the TIN, ranks them by mean elevation, offsets each one, joins everything into a closed
 * ring and parks the result on the record with setTemporary. Records that carry a result are then
 * written as a polygon shapefile with a PRJ file, and optionally as KML. The inherited counters
 * consecutiveChecked and consecutiveConfirm number the report entries and restart for each input
 * file.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 急傾斜地の警戒区域ポリゴン作成 アクション
 */
public class SHPSteepSlopeFromTin0Action extends WelraTroAction {
	/** シリアルＵＩＤ */
	private static final long serialVersionUID = 1L;
	/** このアクションのメニュー名称 */
	private static final String MENU_NAME = "急傾斜地の警戒区域ポリゴン作成";
	/**
	 * Width of each optional numeric attribute field; with three decimals a value such as 1234.567
	 * just fits in eight characters.
	 */
	private static final int FIELD_LENGTH_8 = 8;
	private static final int DECIMAL_PLACE_3 = 3;
	/** ダイアログ */
	private SHPSteepSlopeFromTin0Dialog shpSteepSlopeFromTin0Dialog;

	/**
	 * 急傾斜地の警戒区域ポリゴン作成 アクション の構築子
	 * @param isMultiDocumentFlag マルチドキュメントか否か
	 * @param appMediator アプリメディエータ
	 */
	public SHPSteepSlopeFromTin0Action(boolean isMultiDocumentFlag, AppMediator appMediator) {
		/*
		 * 親のクラスを呼び出す
		 * そのときメニュー名称も渡す
		 */
		super(MENU_NAME, isMultiDocumentFlag, appMediator);
	}

	/**
	 * Returns true only when the dialog was closed with OK. The dialog is created once and reused,
	 * being re-initialized on later calls so earlier input does not carry over.
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here, never cleared; when it stays false,
		// processSaveShp writes in trial mode.
		if (AppOpt.isLicenseOK()) {
			/* ライセンスがある */
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is initialized, packed and then centred, so pack() sets its size
		// before the position is worked out.
		if (shpSteepSlopeFromTin0Dialog == null) {
			/* ダイアログ インスタンスを生成する */
			shpSteepSlopeFromTin0Dialog = new SHPSteepSlopeFromTin0Dialog(MENU_NAME, appMediator);
			shpSteepSlopeFromTin0Dialog.initialize();
			shpSteepSlopeFromTin0Dialog.pack();
			/* 親フレームの真ん中に表示する */
			shpSteepSlopeFromTin0Dialog.setLocationToCenter(landFrame);
		} else {
			/* 以前の内容をクリアする */
			shpSteepSlopeFromTin0Dialog.initialize();
		}
		/* ダイアログを表示する（ＯＫボタンを押すか×ボタンを押すとダイアログを非表示にする） */
		shpSteepSlopeFromTin0Dialog.setVisible(true);
		if (!shpSteepSlopeFromTin0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true, even when processing stops early on a missing file or folder; problems
	 * are reported only through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		process01(checkInfo, confirmInfo, rect3d);

		return true;
	}

	/**
	 * 処理 その１<br>
	 * @param checkInfo 首尾整合の作業報告情報
	 * @param confirmInfo 全体確認の作業報告情報
	 * @param rect3d 計測矩形範囲
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		process02(checkInfo, confirmInfo, rect3d);
	}

	/**
	 * 処理 その２<br>
	 * @param checkInfo 首尾整合の作業報告情報
	 * @param confirmInfo 全体確認の作業報告情報
	 * @param rect3d 計測矩形範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		/* ＴＩＮフォルダ */
		String openTxt = shpSteepSlopeFromTin0Dialog.getOpenTxt();
		// The TIN text folder is checked before the shapefile paths, so a missing TIN folder stops
		// processing before any shapefile is looked at.
		File folderFile = new File(openTxt);
		if (!folderFile.exists()) {
			landReport.report(4,
					folderFile.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
			return;
		}

		File[] txtFiles = TXTFileUtil.listupTxtFiles(folderFile, landReport);
		// Stops without a further message when no .txt files are found; any reason is left to
		// listupTxtFiles and the report it was given.
		if ((txtFiles == null) || (txtFiles.length == 0)) {
			return;
		}

		landReport.report(3,
				folderFile.getAbsolutePath() + " .txtファイル数=" + Fmt.insertComma(txtFiles.length));

		/*
		 * ＴＩＮファイル（テキスト形式）を読む
		 */
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(txtFiles
				, landReport);
		// The single TriPointTile built here is shared by every input shapefile below.
		if (triPointTile == null) {
			return;
		}
		// The count is the size of the tile, which the report labels as the TIN polygon count.
		int pointCount = triPointTile.size();
		landReport.report(3,
				folderFile.getAbsolutePath() + "TIN(.txt)のポリゴン数=" + Fmt.insertComma(pointCount));

		/** 最大標高 */
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevMax()) {
			String fieldNameElevMax = shpSteepSlopeFromTin0Dialog.getFieldNameElevMax();
			landReport.report(3,
					"追加のフィールド名 = 「" + fieldNameElevMax + "」");
		}
		/** 最小標高 */
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevMin()) {
			String fieldNameElevMin = shpSteepSlopeFromTin0Dialog.getFieldNameElevMin();
			landReport.report(3,
					"追加のフィールド名 = 「" + fieldNameElevMin + "」");
		}
		/** 標高差 */
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevDiff()) {
			String fieldNameElevDiff = shpSteepSlopeFromTin0Dialog.getFieldNameElevDiff();
			landReport.report(3,
					"追加のフィールド名 = 「" + fieldNameElevDiff + "」");
		}
		/** 傾斜角度 */
		if (shpSteepSlopeFromTin0Dialog.isFieldNameTiltAngle()) {
			String fieldNameTiltAngle = shpSteepSlopeFromTin0Dialog.getFieldNameTiltAngle();
			landReport.report(3,
					"追加のフィールド名 = 「" + fieldNameTiltAngle + "」");
		}
		/** 下端側の幅 */
		if (shpSteepSlopeFromTin0Dialog.isFieldNameDistanceLower()) {
			String fieldNameDistanceLower = shpSteepSlopeFromTin0Dialog.getFieldNameDistanceLower();
			landReport.report(3,
					"追加のフィールド名 = 「" + fieldNameDistanceLower + "」");
		}

		// The requested attribute field names are only echoed here; processSaveShp reads them from
		// the dialog again and skips any that are empty.
		appMediator.showReportLastRow();

		// True means one input shapefile and one output path; otherwise both paths name folders
		// and each input file is written under its own base name.
		if (shpSteepSlopeFromTin0Dialog.isFileOrFolderFile()) {
			/* ファイルで指定した */
			String openShp = shpSteepSlopeFromTin0Dialog.getOpenShp();
			File openShpFile = new File(openShp);
			if (!openShpFile.exists()) {
				landReport.report(4, "ファイル[" + openShp + "]がありません");
				return;
			}
			String saveShp = shpSteepSlopeFromTin0Dialog.getSaveShp();
			if ((saveShp == null) || (saveShp.length() == 0)) {
				landReport.report(4, "保存するシェープファイルが指定されていません");
				return;
			}
			// Appends ".shp" when the name has another extension or none, so "out" becomes
			// "out.shp".
			if (!StringUtil.isSameExtension(saveShp, "shp")) {
				saveShp += ".shp";
			}
			File saveShpFile = new File(saveShp);
			File saveKmlFile = null;
			String saveKml = shpSteepSlopeFromTin0Dialog.getSaveKml();
			// KML output is optional. A name without a .kml or .kmz extension gets ".kml"
			// appended, so "area" becomes "area.kml".
			if ((saveKml != null) && (saveKml.length() > 0)) {
				if ((!StringUtil.isSameExtension(saveKml, "kml"))
						&& (!StringUtil.isSameExtension(saveKml, "kmz"))) {
					saveKml += ".kml";
				}
				saveKmlFile = new File(saveKml);
			}
			// The report counters are reset for each input file, so entry numbering in checkInfo
			// and confirmInfo starts again at one.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			process03(openShpFile, triPointTile
					, saveShpFile, saveKmlFile, checkInfo, confirmInfo, rect3d);
			return;
		}

		/* フォルダで指定した */
		String openShp = shpSteepSlopeFromTin0Dialog.getOpenShp();
		File folderShpFile = new File(openShp);
		if (!folderShpFile.exists()) {
			landReport.report(4, "フォルダ[" + openShp + "]がありません");
			return;
		}
		File[] shpFiles = SHPUtil.listupShpFiles(folderShpFile, landReport);
		// A null list stops processing; an empty array simply lets the loop below run zero times.
		if (shpFiles == null) {
			return;
		}
		String saveShp = shpSteepSlopeFromTin0Dialog.getSaveShp();
		if ((saveShp == null) || (saveShp.length() == 0)) {
			landReport.report(4, "保存するシェープファイルのフォルダが指定されていません");
			return;
		}
		File folderSaveShp = new File(saveShp);
		if (!folderSaveShp.exists()) {
			landReport.report(4, "保存するシェープファイルのフォルダ "
					+ folderSaveShp.getAbsolutePath() + "　がありません");
			return;
		}
		String saveKml = shpSteepSlopeFromTin0Dialog.getSaveKml();
		File folderSaveKml = null;
		if ((saveKml != null) && (saveKml.length() > 0)) {
			folderSaveKml = new File(saveKml);
			if (!folderSaveKml.exists()) {
				landReport.report(4
						, folderSaveKml.getAbsolutePath() + " フォルダがありません");
				// A missing KML folder is reported but does not stop processing: shapefiles are
				// still written and only KML output is dropped.
				folderSaveKml = null;
			}
		}
		for (int ii = 0; ii < shpFiles.length; ii++) {
			String body = StringUtil.getBodyName(shpFiles[ii].getName());
			// The output shares the input's base name, so input a/x.shp gives folderSaveShp/x.shp
			// and, when enabled, folderSaveKml/x.kml.
			File saveShpFile = new File(folderSaveShp, body + ".shp");
			File saveKmlFile = null;
			if (folderSaveKml != null) {
				saveKmlFile = new File(folderSaveKml, body + ".kml");
			}
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			process03(shpFiles[ii], triPointTile, saveShpFile, saveKmlFile
					, checkInfo, confirmInfo, rect3d);
			// Cancellation is checked only after a whole file is done; the remaining files are
			// then skipped.
			if (measureCanceled) {
				return;
			}
		}
	}

	/**
	 * 処理 その３<br>
	 * @param inShpFile 入力ポリライン シェープファイル
	 * @param triPointTile ＴＩＮタイル
	 * @param saveShpFile 保存するシェープファイル
	 * @param saveKmlFile 保存するＫＭＬファイル
	 * @param checkInfo 首尾整合の作業報告情報
	 * @param confirmInfo 全体確認の作業報告情報
	 * @param rect3d 計測矩形範囲
	 */
	private void process03(File inShpFile, TriPointTile triPointTile
			, File saveShpFile, File saveKmlFile,
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// Records which input file is being measured.
		measureString0 = inShpFile.getName();
		/*
		 * ポリライン シェープファイルを読む
		 */
		SHPData shpInputPolyline = SHPReadAction.readShpFile(inShpFile, appMediator);
		if (shpInputPolyline == null) {
			return;
		}
		// Only polyline shapefiles are accepted, because process04 expects each record to hold
		// line parts.
		if (!shpInputPolyline.isPolyline()) {
			/* ポリライン シェープファイルではありません */
			landReport.report(4,
					inShpFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;
		}
		// Only live records are taken, and the index in this array is what gives the record
		// numbers in reports and the KML labels.
		SHPRecord[] inputRecords = shpInputPolyline.getRecordArrayAlive();
		if (inputRecords == null) {
			return;
		}
		landReport.report(3,
				inShpFile.getName() + " レコード数=" + Fmt.insertComma(inputRecords.length));
		appMediator.showReportLastRow();

		for (int ii = 0; ii < inputRecords.length; ii++) {
			process04(inShpFile, ii + 1, inputRecords[ii], triPointTile, checkInfo, confirmInfo);
		}
		// A record gets a DataSet only when process04 finishes, so output is written only when at
		// least one record produced a polygon.
		boolean doSave = false;
		for (int ii = 0; ii < inputRecords.length; ii++) {
			if (inputRecords[ii].getTemporary() != null) {
				doSave = true;
				break;
			}
		}
		if (!doSave) {
			return;
		}
		// Both writers read the DataSet left on each record by process04.
		if (saveShpFile != null) {
			processSaveShp(shpInputPolyline, inputRecords, saveShpFile);
		}
		if (saveKmlFile != null) {
			processSaveKml(shpInputPolyline, inputRecords, saveKmlFile);
		}
	}

	/**
	 * 処理 その４<br>
	 * @param inShpFile 入力ポリライン シェープファイル
	 * @param no 番号（１から）
	 * @param record シェープ レコード
	 * @param triPointTile ＴＩＮタイル
	 * @param checkInfo 首尾整合の作業報告情報
	 * @param confirmInfo 全体確認の作業報告情報
	 */
	private void process04(File inShpFile, int no, SHPRecord record, TriPointTile triPointTile
			, CheckInfo checkInfo, CheckInfo confirmInfo) {
		// Each record must hold exactly two live polylines, the upper and the lower edge of the
		// slope; any other count is reported and the record is skipped without a DataSet.
		SHPPolyline[] pols = record.getShpPolylineAlive();
		if ((pols == null) || (pols.length == 0)) {
			landReport.report(4, inShpFile.getName()
					+ " レコード番号=" + no + " ポリラインがありません");
			return;
		}
		if (pols.length != 2) {
			/* ポリラインが２本ではない */
			landReport.report(4, inShpFile.getName()
					+ " レコード番号=" + no
					+ " ポリライン数=" + pols.length);
			return;
		}
		Chk.wrt("SHPSteepSlopeFromTin0Action::process04 shpPolylineOpen.length is two");

		/*
		 * 入力シェープ ポリラインを取得する
		 */
		Polyline3d[] inputPolylineArray = new Polyline3d[2];
		inputPolylineArray[0] = pols[0].createPolyline3d();
		inputPolylineArray[1] = pols[1].createPolyline3d();

		/*
		 * ＴＩＮを参照する
		 */
		Polyline3d[] referenceArray = new Polyline3d[2];
		// Each line is draped on the TIN. A result that is null or has fewer than two vertices
		// rejects the whole record, because the first and last points are needed later to close
		// the polygon.
		for (int ii = 0; ii < 2; ii++) {
			referenceArray[ii] = triPointTile.processTo3DSingle(inputPolylineArray[ii].size(),
					inputPolylineArray[ii].getX(), inputPolylineArray[ii].getY(), null, true);
			if ((referenceArray[ii] == null) || (referenceArray[ii].size() < 2)) {
				/* 急傾斜地で、ＴＩＮを参照できません */
				landReport.report(4, inShpFile.getName()
						+ " レコード番号=" + no + " の" + (ii + 1) + "番目のポリラインが三次元化できません");
				return;
			}
		}

		/*
		 * ２つのポリラインの標高平均
		 */
		double[] averageZ = new double[2];
		// The mean draped elevation of each line decides which one is the upper edge.
		for (int ii = 0; ii < 2; ii++) {
			averageZ[ii] = referenceArray[ii].getAverageElevation();
			Chk.wrt("SHPSteepSlopeFromTin0Action::process04 averageZ[" + ii + "] = "
					+ averageZ[ii]);
		}

		/*
		 * ２つのポリラインの標高を比較する
		 */
		/** ＺＭａｘ側のインデックス */
		int zMax;
		/** ＺＭｉｎ側のインデックス */
		int zMin;
		// On equal means, the first polyline is taken as the upper edge (index 0), so
		// elevationDiff is then zero.
		if (averageZ[0] >= averageZ[1]) {
			zMax = 0;
			zMin = 1;
		} else {
			zMax = 1;
			zMin = 0;
		}
		double elevationDiff = averageZ[zMax] - averageZ[zMin];
		Chk.wrt("SHPSteepSlopeFromTin0Action::process04 elevationDifference = " + elevationDiff);

		// Holds the per-record results that the writers read later: the two mean elevations, the
		// lower width actually used and the polygon.
		DataSet dataSet = new DataSet();
		dataSet.elevationMax = averageZ[zMax];
		dataSet.elevationMin = averageZ[zMin];

		/*
		 * ２つのポリラインの重心を求める
		 */
		BaryCenter baryCenter = new BaryCenter();
		// The centroid is taken from the two-dimensional input vertices of both lines together.
		baryCenter.addPolyline(inputPolylineArray[0]);
		baryCenter.addPolyline(inputPolylineArray[1]);

		// A line is reversed when getSidePolyline returns 1 for the centroid, so both lines end up
		// with the same orientation relative to it. The draped copy is reversed too, so the first
		// and last points used in the ring still match the input line.
		for (int ii = 0; ii < 2; ii++) {
			if (Geom2d.getSidePolyline(baryCenter.getCoordX(), baryCenter.getCoordY()
					, inputPolylineArray[ii].size(), inputPolylineArray[ii].getX(), inputPolylineArray[ii].getY()
					, false) == 1) {
				/*
				 * ポリラインの逆順にする
				 */
				inputPolylineArray[ii].reverse();
				referenceArray[ii].reverse();
			}
		}

		/*
		 * 上端と下端のポリラインを作業報告に追加する
		 */
		consecutiveChecked++;
		// Both draped edge lines are added to the consistency report under one entry number,
		// labelled by their index 0 or 1.
		for (int ii = 0; ii < 2; ii++) {
			String recText = "レコード番号=" + no;
			String wrt = recText + " ポリライン " + ((ii == 0) ? "上端" : "下端");

			// A clone is handed to the report, so later changes to referenceArray do not reach the
			// report entry.
			Polyline3d ret = (Polyline3d) referenceArray[ii].clone();
			Point3d start = ret.getFirstPoint();
			checkInfo.addInfo(consecutiveChecked, wrt, ret, start, ret);
		}

		/*
		 * 上端側のポリラインをオフセットする
		 */
		Polyline3d polyline3dUpper = new Polyline3d(inputPolylineArray[zMax].size());
		// The upper edge is offset by the dialog distance with no limit. Offset vertices the TIN
		// cannot supply an elevation for are logged and dropped, so polyline3dUpper can have fewer
		// vertices than the offset line.
		double distanceUpper = shpSteepSlopeFromTin0Dialog.getOffsetDistanceUpper();
		Polyline2d polyline2dUpper = inputPolylineArray[zMax].createPolyline2d();
		/** オフセット後のポリライン ２次元 */
		Polyline2d offsetPolyline2dUpper = polyline2dUpper.createOffsetPolyline(true, distanceUpper, false);

		int numberUpper = offsetPolyline2dUpper.size();
		double[] xArray = offsetPolyline2dUpper.getX();
		double[] yArray = offsetPolyline2dUpper.getY();
		/** 作業 三次元点 */
		Point3d point3d = new Point3d();
		for (int ii = 0; ii < numberUpper; ii++) {
			point3d.x = xArray[ii];
			point3d.y = yArray[ii];
			// getElevationOnTin fills point3d.z and returns false when no elevation is found for
			// that x, y.
			if (triPointTile.getElevationOnTin(point3d)) {
				polyline3dUpper.add(point3d.x, point3d.y, point3d.z);
			} else {
				ErrorLog.println("SHPSteepSlopeFromTin0Action::process04 upper cannot get z from tin for ii="
						+ ii);
			}
		}
		Chk.wrt("SHPSteepSlopeFromTin0Action::process04 polyline3dUpper.size = " + polyline3dUpper.size());

		/*
		 * 下端側のポリラインをオフセットする
		 */
		Polyline3d polyline3dLower = new Polyline3d(inputPolylineArray[zMin].size());
		double distanceLower = shpSteepSlopeFromTin0Dialog.getOffsetDistanceLower();
		// The lower width is capped at twice the mean elevation difference. For example, with a
		// difference of 10 m a requested 30 m becomes 20 m, while 15 m stays 15 m.
		if (elevationDiff * 2.0 < distanceLower) {
			/* 上端側の標高と下端側の標高の差の２倍以下の値 */
			distanceLower = elevationDiff * 2.0;
		}
		// The capped value is stored so the attribute field and the report show the width actually
		// used.
		dataSet.distanceLower = distanceLower;
		Polyline2d polyline2dLower = inputPolylineArray[zMin].createPolyline2d();
		/** オフセット後のポリライン ２次元 */
		Polyline2d offsetPolyline2dLower = polyline2dLower.createOffsetPolyline(true, distanceLower, false);

		int numberLower = offsetPolyline2dLower.size();
		xArray = offsetPolyline2dLower.getX();
		yArray = offsetPolyline2dLower.getY();
		// A new working point is used so that no z from the upper pass carries over.
		point3d = new Point3d();
		for (int ii = 0; ii < numberLower; ii++) {
			point3d.x = xArray[ii];
			point3d.y = yArray[ii];
			if (triPointTile.getElevationOnTin(point3d)) {
				polyline3dLower.add(point3d.x, point3d.y, point3d.z);
			} else {
				ErrorLog.println("SHPSteepSlopeFromTin0Action::process04 upper cannot get z from tin for ii="
						+ ii);
			}
		}
		Chk.wrt("SHPSteepSlopeFromTin0Action::process04 polyline3dLower.size = " + polyline3dLower.size());

		/** ポリゴン ３次元 */
		Polyline3d polyline3dPolygon = new Polyline3d(100);
		// The ring is joined in this order: the end of the lower edge, the upper edge from its
		// first point through its offset vertices to its last point, then the lower edge from its
		// first point through its offset vertices. It closes by repeating the first vertex.
		polyline3dPolygon.add(referenceArray[zMin].getLastPoint());
		polyline3dPolygon.add(referenceArray[zMax].getFirstPoint());
		Polyline3dUtil.appendVertex(polyline3dPolygon, polyline3dUpper);
		polyline3dPolygon.add(referenceArray[zMax].getLastPoint());
		polyline3dPolygon.add(referenceArray[zMin].getFirstPoint());
		Polyline3dUtil.appendVertex(polyline3dPolygon, polyline3dLower);
		polyline3dPolygon.add(referenceArray[zMin].getLastPoint());
		// Each finished polygon gets the next entry number in the overall confirmation report.
		consecutiveConfirm++;
		String recText = "レコード番号=" + no;
		String wrt = recText + " ポリゴン"
				+ " 頂点数=" + polyline3dPolygon.size();
		wrt += " 急傾斜地の下端側の幅=" + Fmt.fmt(distanceLower, 1);

		Polyline3d ret = (Polyline3d) polyline3dPolygon.clone();
		Point3d start = ret.getFirstPoint();
		confirmInfo.addInfo(consecutiveConfirm, wrt, ret, start, ret);
		dataSet.polyline3dPolygon = polyline3dPolygon;
		// Attaching the DataSet marks this record as done for process03 and both writers.
		record.setTemporary(dataSet);
	}

	/**
	 * シェープ レコードを保存する<br>
	 * @param shpInputPolyline 入力ポリライン シェープデータ
	 * @param inputRecords 入力レコード配列
	 * @param saveShpFile 保存するファイル
	 */
	private void processSaveShp(SHPData shpInputPolyline, SHPRecord[] inputRecords
			, File saveShpFile) {
		/*
		 * シェープ ファイルを準備する
		 */
		SHPData shpPolygon = SHPDataUtil.createShpData(shpInputPolyline, saveShpFile, landReport);
		// Shape type 15 is PolygonZ in the shapefile format, which keeps the z of each ring
		// vertex.
		shpPolygon.setShapeType(15);
		/** 最大標高 */
		String fieldNameElevMax = null;
		/** 最小標高 */
		String fieldNameElevMin = null;
		/** 標高差 */
		String fieldNameElevDiff = null;
		/** 下端側の幅 */
		String fieldNameDistanceLower = null;
		// A field is added only when its option is ticked and its name is not empty; otherwise the
		// name stays null, and the null name is what skips the value in the record loop.
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevMax()) {
			fieldNameElevMax = shpSteepSlopeFromTin0Dialog.getFieldNameElevMax();
			if ((fieldNameElevMax != null) && (fieldNameElevMax.length() > 0)) {
				shpPolygon.appendAttribute(fieldNameElevMax, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3,
						null);
			} else {
				fieldNameElevMax = null;
			}
		}
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevMin()) {
			fieldNameElevMin = shpSteepSlopeFromTin0Dialog.getFieldNameElevMin();
			if ((fieldNameElevMin != null) && (fieldNameElevMin.length() > 0)) {
				shpPolygon.appendAttribute(fieldNameElevMin, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3,
						null);
			} else {
				fieldNameElevMin = null;
			}
		}
		if (shpSteepSlopeFromTin0Dialog.isFieldNameElevDiff()) {
			fieldNameElevDiff = shpSteepSlopeFromTin0Dialog.getFieldNameElevDiff();
			if ((fieldNameElevDiff != null) && (fieldNameElevDiff.length() > 0)) {
				shpPolygon.appendAttribute(fieldNameElevDiff, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3,
						null);
			} else {
				fieldNameElevDiff = null;
			}
		}
		if (shpSteepSlopeFromTin0Dialog.isFieldNameDistanceLower()) {
			fieldNameDistanceLower = shpSteepSlopeFromTin0Dialog.getFieldNameDistanceLower();
			if ((fieldNameDistanceLower != null) && (fieldNameDistanceLower.length() > 0)) {
				shpPolygon.appendAttribute(fieldNameDistanceLower, 'N', FIELD_LENGTH_8,
						DECIMAL_PLACE_3, null);
			} else {
				fieldNameDistanceLower = null;
			}
		}

		// Counts only the records that get written, for the report line passed to the writer.
		int recordCount = 0;

		// Records without a DataSet are skipped, so the output can have fewer records than the
		// input.
		for (int ii = 0; ii < inputRecords.length; ii++) {
			DataSet dataSet = (DataSet) inputRecords[ii].getTemporary();
			if (dataSet == null) {
				/* この入力形状は今回の処理対象ではない */
				continue;
			}

			SHPRecord shpRecord = shpPolygon.createNewRecord();
			// The input record's attributes are copied first, and the computed elevation and width
			// fields are then set on top of them.
			SHPRecordUtil.copyAttribute(inputRecords[ii], shpRecord);

			if (fieldNameElevMax != null) {
				shpRecord.setAttributeDouble(fieldNameElevMax, dataSet.elevationMax);
			}
			if (fieldNameElevMin != null) {
				shpRecord.setAttributeDouble(fieldNameElevMin, dataSet.elevationMin);
			}
			// The elevation difference is worked out here from the two stored means rather than
			// kept in DataSet.
			if (fieldNameElevDiff != null) {
				shpRecord.setAttributeDouble(fieldNameElevDiff,
						dataSet.elevationMax - dataSet.elevationMin);
			}
			if (fieldNameDistanceLower != null) {
				shpRecord.setAttributeDouble(fieldNameDistanceLower, dataSet.distanceLower);
			}
			/* ポリゴンの形状を設定する */
			SHPRecordUtil.addPolyline3d(shpRecord, dataSet.polyline3dPolygon);
			shpPolygon.addRecord(shpRecord);
			recordCount++;
		}
		// Without a license the shapefile is written in trial mode.
		boolean isTrial = !hasLicense;
		// The PRJ file is written only when the shapefile write succeeds, using the coordinate
		// system number chosen in the dialog.
		if (SHPWriteUtil.writeShpFile(shpPolygon, saveShpFile, landReport,
				"レコード数=" + Fmt.insertComma(recordCount), isTrial)) {
			/* ＰＲＪファイルを保存する */
			int coordSystemNumber = shpSteepSlopeFromTin0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpPolygon.getFullName(), coordSystemNumber, landReport);
		}
	}

	/**
	 * ＫＭＬファイルを保存する<br>
	 * @param shpInputPolyline 入力ポリライン シェープデータ
	 * @param inputRecords 入力レコード配列
	 * @param saveKmlFile ＫＭＬ保存ファイル
	 */
	private void processSaveKml(SHPData shpInputPolyline, SHPRecord[] inputRecords
			, File saveKmlFile) {
		// Labels and polygons are collected in matching order, so labels[i] names polygons[i].
		ArrayList labelList = new ArrayList();
		ArrayList polygonList = new ArrayList();
		for (int ii = 0; ii < inputRecords.length; ii++) {
			DataSet dataSet = (DataSet) inputRecords[ii].getTemporary();
			if (dataSet == null) {
				/* この入力形状は今回の処理対象ではない */
				continue;
			}
			// Only x and y of the ring are written to KML.
			Polyline2d polyline2d = dataSet.polyline3dPolygon.createPolyline2d();
			// The label is the one-based record number, the same one used in the report lines.
			String label = Integer.toString(ii + 1);
			labelList.add(label);
			polygonList.add(polyline2d);
		}
		// No KML file is written when no record produced a polygon.
		if (polygonList.isEmpty()) {
			return;
		}

		String[] labels = StringUtil.systemArraycopy(labelList);
		Polyline2d[] polygons = Polyline2dUtil.systemArraycopy(polygonList);
		int coordSystemNumber = shpSteepSlopeFromTin0Dialog.getCoordSystemNumber();
		// The coordinate system number is passed so the writer can handle the input coordinates.
		KMLSaveUtil.saveKmlFile(labels, polygons, coordSystemNumber, saveKmlFile, landReport);
	}

	/**
	 * Per-record result left on the input SHPRecord through setTemporary and read back by both
	 * writers.
	 */
	private class DataSet {
		/** ポリゴン ３次元 */
		Polyline3d polyline3dPolygon;
		/** 最大標高 */
		double elevationMax;
		/** 最小標高 */
		double elevationMin;
		/** 下端側の幅 */
		double distanceLower;
	}
}
