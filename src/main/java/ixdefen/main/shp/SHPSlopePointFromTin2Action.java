/*
 * Reads polyline shapefiles, drapes each line onto terrain, and picks points along it whose slope
 * angle falls inside a set range. The terrain is either TIN triangles read from .txt files or an
 * elevation grid read from TIFF files. processDialog must run first: it builds the dialog that
 * every later step reads its settings from, and it sets hasLicense. process00 then runs the fixed
 * chain process01, process02 and process03. That chain builds a segment tile from all input lines
 * (process10), loads only the terrain that touches those lines (process20_txt or process20_tif),
 * then samples each file, record and polyline (process30 to process33). Samples build up as
 * DataSet lists in each record's temporary slot, and processSaveShp and processSaveKml read them
 * back to write point or polyline shapefiles and KML.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 SHPSlopePointFromTin2Action
 TINとポリライン
 トレースして傾配地点をサンプリングして距離制限
 */
public class SHPSlopePointFromTin2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	private static final String MENU_NAME = "TINとポリラインから任意勾配地点を抽出2";

	/** ダイアログ */
	private SHPSlopePointFromTin2Dialog shpSlopePointFromTin2Dialog;

	/** フィールド Nなどの 幅 */
	private static final int FIELD_LENGTH_8 = 8;

	/** フィールド Nなどの 小数点以下 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 SHPSlopePointFromTin2Action
	 @param isEnabled is enabled
	 @param appMediator mediator
	 */
	public SHPSlopePointFromTin2Action(boolean isEnabled,
			AppMediator appMediator) {
		// The same menu label is passed as the title of the dialog created in processDialog.
		super(MENU_NAME, isEnabled, appMediator);
	}//constructor()

	/**
	 ダイアログ処理
	 @return true:OKボタン false:Cancelボタン
	 */
	@Override
	public boolean processDialog() {

		// Either the option flag or a valid license sets hasLicense to true, and nothing in this
		// method clears it. Without it, processSaveShp writes its shapefiles with a watermark,
		// which is what this warning announces.
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}

		///////////////////////////////////////////////////////////////////////////////////
		//ライセンスチェック
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
		}

		LandFrame owner = appMediator.getLandFrame();

		// The dialog is created, packed and centered only on first use. Later calls just
		// reinitialize it, so it keeps whatever position and size it had before.
		if (shpSlopePointFromTin2Dialog == null) {
			shpSlopePointFromTin2Dialog = new SHPSlopePointFromTin2Dialog(MENU_NAME, appMediator);
			shpSlopePointFromTin2Dialog.initialize();
			shpSlopePointFromTin2Dialog.pack();
			shpSlopePointFromTin2Dialog.setLocationToCenter(owner);
		} else {
			shpSlopePointFromTin2Dialog.initialize();
		}

		shpSlopePointFromTin2Dialog.setVisible(true);

		// Only the OK result lets the base class go on to process00; a cancel ends the action
		// here.
		boolean isInput = shpSlopePointFromTin2Dialog.isOK();

		if (!isInput) {
			return false;
		}

		return true;
	}//processDialog()

	/**
	 処理の開始
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d approx) {

		/////////////////////////////////////////////////////////////////////////////////////
		process01(checkInfo, confirmInfo, approx);

		// The result is true whatever happens in the chain below; each failure is reported through
		// landReport instead.
		return true;
	}//process00()

	/**
	 処理つづき
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d approx) {

		// Only forwards to process02, which logs the settings before any work starts.
		process02(checkInfo, confirmInfo, approx);

	}//process01()

	/**
	 利用するファイルの確認
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d approx) {

		/////////////////////////////////////////////////////////////////////////////////
		//地形
		boolean isTxt = shpSlopePointFromTin2Dialog.isOpenTxt();
		// Both flags are read only for the log here; process03 uses the TIN when both are set.
		boolean isTif = shpSlopePointFromTin2Dialog.isOpenTif();

		landReport.report(3, "地形 TIN(.txt) = " + isTxt);
		landReport.report(3, "地形 TIFF(標高) = " + isTif);

		/////////////////////////////////////////////////////////////////////////////////
		//サンプリングピッチ
		double dblSamplingPitch = shpSlopePointFromTin2Dialog.getSamplingPitch();

		//上流
		double upperStream = shpSlopePointFromTin2Dialog.getDistanceFromSaplingPoint();
		// The dialog angles are in degrees; process33 compares each computed slope against this
		// range, with both ends included.
		double min = shpSlopePointFromTin2Dialog.getSlopeAngleMin();
		double max = shpSlopePointFromTin2Dialog.getSlopeAngleMax();

		landReport.report(3, "サンプリングピッチメートル） = " + dblSamplingPitch);
		landReport.report(3, "サンプリング点から上流への距離（メートル） = " + upperStream);
		landReport.report(3, "勾配の範囲（最低の角度） = " + min);
		landReport.report(3, "勾配の範囲（最高の角度） = " + max);

		// These values are only logged as a guide. For example, a distance of 100 m with 5° and
		// 30° gives tan(5°)≈0.0875 → 8.7 m and tan(30°)≈0.577 → 57.7 m. Sampling itself compares
		// angles and never these height differences.
		double minRad0 = Math.toRadians(min);
		double maxRad0 = Math.toRadians(max);

		//距離に応じた標高差制限
		double minDiff = upperStream * Math.tan(minRad0);
		double maxDiff = upperStream * Math.tan(maxRad0);

		landReport.report(3, " 距離" + upperStream + "m" + "での最低標高差 = " + Fmt.fmt(minDiff, 1));
		landReport.report(3, " 距離" + upperStream + "m" + "での最高標高差 = " + Fmt.fmt(maxDiff, 1));

		/////////////////////////////////////////////////////////////////////////////////
		//追加のフィールド名
		if (shpSlopePointFromTin2Dialog.isFieldNameRecordNumber()) {
			// The extra field names are only logged here; processSaveShp reads them again, and it
			// skips any name that is empty.
			String fldRecNo = shpSlopePointFromTin2Dialog.getFieldNameRecordNumber();
			landReport.report(3, "追加のフィールド名 = 「" + fldRecNo + "」");
		}

		if (shpSlopePointFromTin2Dialog.isFieldNameSamplingNumber()) {
			String fldSmpNo = shpSlopePointFromTin2Dialog.getFieldNameSamplingNumber();
			landReport.report(3, "追加のフィールド名 = 「" + fldSmpNo + "」");
		}

		if (shpSlopePointFromTin2Dialog.isFieldNameSlopeAngle()) {
			String fldSlopeAngle = shpSlopePointFromTin2Dialog.getFieldNameSlopeAngle();
			landReport.report(3, "追加のフィールド名 = 「" + fldSlopeAngle + "」");
		}

		if (shpSlopePointFromTin2Dialog.isFieldNameLength2D()) {
			String fldLength2D = shpSlopePointFromTin2Dialog.getFieldNameLength2D();
			landReport.report(3, "追加のフィールド名 = 「" + fldLength2D + "」");
		}

		if (shpSlopePointFromTin2Dialog.isFieldNameDifferenceInElevation()) {
			String fldDiffElevation = shpSlopePointFromTin2Dialog.getFieldNameDifferenceInElevation();
			landReport.report(3, "追加のフィールド名 = 「" + fldDiffElevation + "」");
		}

		appMediator.showReportLastRow();

		/////////////////////////////////////////////////////////////////////////////////
		//次の処理へ
		process03(checkInfo, confirmInfo, approx);

		return;
	}//process02()

	/**
	 処理つづき
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d approx) {

		/////////////////////////////////////////////////////////////////////////////
		CheckSegmentTile segmentFitTile = process10(checkInfo, confirmInfo);
		// null means no usable polyline or polygon input, and process10 has already reported why.
		if (segmentFitTile == null) {
			return;
		}

		/////////////////////////////////////////////////////////////////////////////
		//地形
		boolean isTxt = shpSlopePointFromTin2Dialog.isOpenTxt();
		boolean isTif = shpSlopePointFromTin2Dialog.isOpenTif();

		/////////////////////////////////////////////////////////////////////////////

		TriPointTile triPointTile = null;
		RectGridXY rectGridXy = null;
		// TIN (.txt) is checked first, so TIN terrain wins when both terrain sources are chosen;
		// rectGridXy then stays null.
		if (isTxt) {

			/////////////////////////////////////////////////////////////////////////////
			//三角ポリゴン
			triPointTile = process20_txt(segmentFitTile, checkInfo, confirmInfo);
			if (triPointTile == null) {
				return;
			}
		} else if (isTif) {

			//////////////////////////////////////////////////////////////////////////
			//tifグリッド
			rectGridXy = process20_tif(segmentFitTile, checkInfo, confirmInfo);
			if (rectGridXy == null) {
				return;
			}
		} else {

			///////////////////////////////////////////////////////////////////////////////////
			ErrorLog.println("SHPSlopePointFromTin2Action::process03 txt and tif both not");
			return;
		}

		/////////////////////////////////////////////////////////////////////////////
		//多段ポリラインから傾配地点点をサンプリング
		process30(triPointTile, rectGridXy, checkInfo, confirmInfo, approx);

		return;
	}//process03()

	/**
	 Shpファイルを開く
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @return セグメントタイル
	 */
	private CheckSegmentTile process10(CheckInfo checkInfo, CheckInfo confirmInfo) {

		///////////////////////////////////////////////////////////////////////////////////
		//ファイルの準備
		File[] shpFile = null;

		//ファイルから
		if (shpSlopePointFromTin2Dialog.isFileOrFolderFile()) {

			// In file mode the single path is wrapped in a one-element array, so the folder and
			// file cases share the reading loop below.
			shpFile = new File[1];
			String shpFileName0 = shpSlopePointFromTin2Dialog.getOpenShp();
			shpFile[0] = new File(shpFileName0);

			//////////////////////////////////////////////////////////////////////////////
			//ファイルの有無
			if (!shpFile[0].exists()) {
				landReport.report(4, "ファイル[" + shpFileName0 + "]がありません");
				return null;
			}
		} else {

			//////////////////////////////////////////////////////////////////////////////
			//フォルダから
			String shpFolderName0 = shpSlopePointFromTin2Dialog.getOpenShp();
			File shpFolder = new File(shpFolderName0);

			if (!shpFolder.exists()) {
				landReport.report(4, "フォルダ[" + shpFolderName0 + "]がありません");
				return null;
			}

			// In folder mode every .shp in the folder takes part in building the segment tile.
			shpFile = SHPUtil.listupShpFiles(shpFolder, landReport);
			if (shpFile == null) {
				return null;
			}
		}

		//////////////////////////////////////////////////////////////////////////////
		ArrayList<SHPData> polyRecordFileList = new ArrayList<SHPData>(shpFile.length);

		// Files that fail to read are skipped without a message here. Files that are not polyline
		// or polygon are reported and skipped.
		for (int i = 0; i < shpFile.length; i++) {

			//////////////////////////////////////////////////////////////////////////////
			//Shpの読み込み
			SHPData shpData0 = SHPReadAction.readShpFile(shpFile[i], appMediator);

			if (shpData0 != null) {

				//形状の確認
				if (shpData0.isPoly()) {

					//リストに入れる
					polyRecordFileList.add(shpData0);
				} else {
					// isPoly lets polygon files in here for terrain filtering. process31 later
					// accepts only polylines, so polygon files shape the terrain selection but
					// produce no samples.
					landReport.report(4, shpFile[i].getAbsolutePath() + " ポリライン・ポリゴンのシェープファイルではありません");
					continue;
				}
			} else {

				//////////////////////////////////////////////////////////////////////////////
				//読み込み失敗
				continue;
			}
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		if (polyRecordFileList.isEmpty() == true) {
			// With no polyline or polygon file there is no area to filter terrain by, so the whole
			// run stops.
			landReport.report(4, "ポリライン・ポリゴンのシェープファイルがありません");
			return null;
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		SHPData[] shpData = SHPDataUtil.systemArraycopy(polyRecordFileList);

		Chk.wrt("SHPSlopePointFromTin2Action::process10 shpData.length = " + shpData.length);

		///////////////////////////////////////////////////////////////////////////////////////////
		//セグメントを作成
		CheckSegmentTile dataSegmentTile = SHPDataUtil.createCheckSegmentTile(shpData, landReport);
		// The tile gathers the segments of all accepted files. The .txt path uses it to pick
		// triangles, and the .tif path uses its bounding rectangle.
		int segSize = dataSegmentTile.size();

		Chk.wrt("SHPSlopePointFromTin2Action::process10 segment size = " + Fmt.insertComma(segSize));

		return dataSegmentTile;
	}//process10()

	/**
	 TIN地形 三角ポリゴン
	 @param segmentFitTile セグメント
	 @return 三角ポリゴン
	 */
	private TriPointTile process20_txt(CheckSegmentTile segmentFitTile, CheckInfo checkInfo, CheckInfo confirmInfo) {

		//////////////////////////////////////////////////////////////////////////
		//地形ファイル（.txt）フォルダ
		String txtFolderName = shpSlopePointFromTin2Dialog.getOpenTxt();
		// The .txt setting is a folder, and every .txt file found in it is read.
		File txtFolder = new File(txtFolderName);

		if (txtFolder.exists() == false) {
			landReport.report(4, txtFolder.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
			return null;
		}

		//地形操作クラス
		File[] txtFile = TXTFileUtil.listupTxtFiles(txtFolder, landReport);
		// A null or empty listing ends the run with no further report from this method.
		if (txtFile == null) {
			return null;
		} else if (txtFile.length == 0) {
			return null;
		}

		landReport.report(3, txtFolder.getAbsolutePath() + " .txtファイル数=" + Fmt.insertComma(txtFile.length));
		appMediator.showReportLastRow();

		/////////////////////////////////////////////////////////////////////////////

		//テキストの地形エリア
		TriPoint[] triPointBas = null;

		//地形エリア
		ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(1000000);

		/////////////////////////////////////////////////////////////////////////
		//地形ファイル（.txt）
		//TINを読み込み

		ArrayList fitList = new ArrayList();

		///////////////////////////////////////////////////////////////////////////////////////////
		measureCountAll = txtFile.length;

		// The measure fields drive the progress display, one step per TIN file.
		for (int i = 0; i < txtFile.length; i++) {

			//カウンター表記
			measureCountCurrent = i;
			measureString1 = "リード TIN(.txt) " + (i + 1) + " / " + txtFile.length + " " + txtFile[i].getName();

			/////////////////////////////////////////////////////////////////////////////
			//TINをテキストのまま読み込み

			TriPoint[] tinFile = TINTxtReaderUtil.createTriPointArray(txtFile[i], landReport, true);

			// A file that cannot be read is skipped and the next file is tried.
			if (tinFile != null) {
				//////////////////////////////////////////////////////////////////////
				//このメッシュエリア内にセグメントがあるか
				//あれば、リストに入れる

				int triCount = 0;
				// Each triangle is kept when any of its three apexes touches a segment in the
				// tile. fitList is passed as a reused buffer, and this method never reads it.
				for (int j = 0; j < tinFile.length; j++) {

					TriPoint triPoint = tinFile[j];

					//3点のどれかが対象セグメントに接していれば正の数
					//1点も接していない場合は0が返る
					int size = segmentFitTile.pickSegmentByTriangle(
							triPoint.apex0.x, triPoint.apex0.y,
							triPoint.apex1.x, triPoint.apex1.y,
							triPoint.apex2.x, triPoint.apex2.y,
							fitList);

					if (size > 0) {
						// The apexes are cloned, so the kept triangles do not share Point3d
						// objects with the array read from the file.
						TriPoint tri = new TriPoint(
								(Point3d) triPoint.apex0.clone(),
								(Point3d) triPoint.apex1.clone(),
								(Point3d) triPoint.apex2.clone());

						triPointList.add(tri);
						triCount++;
					}
				}

				// This count is per file; the overall total is reported after the loop.
				landReport.report(3, "関係する三角ポリゴンの数 = " + Fmt.insertComma(triCount));
				appMediator.showReportLastRow();
			}
		}

		/////////////////////////////////////////////////////////////////////////
		//TIN地形（三角ポリゴン）
		if (triPointList.isEmpty() == false) {

			//トータル数
			triPointBas = TriPointUtil.systemArraycopy(triPointList);
		} else {
			// No triangle touched any input line, so there is nothing to drape the polylines on.
			landReport.report(4, "関係する三角ポリゴンがありません");
			return null;
		}

		TriPointTile triPointTile;

		//三角ポリゴンタイルを作成する
		triPointTile = TriPointTileUtil.createTriPointTile(triPointBas);

		// The tile is built only from the triangles that touch the lines, which keeps it small.
		// process33 looks up heights in it for each polyline.
		int triPointLength = triPointBas.length;
		landReport.report(3, "関係する三角ポリゴンの総数 = " + Fmt.insertComma(triPointLength));
		appMediator.showReportLastRow();

		//メモリ状態更新
		appMediator.updateMemoryStatus();

		return triPointTile;
	}//process20_txt()

	/**
	 GRID地形
	 @param segmentFitTile セグメント
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @return 地形点格子
	 */
	private RectGridXY process20_tif(CheckSegmentTile segmentFitTile, CheckInfo checkInfo,
			CheckInfo confirmInfo) {

		///////////////////////////////////////////////////////////////////////////////////
		Rect2d approxArea = segmentFitTile.getRect2d();

		// The bounding rectangle of all input segments is used to decide which TIFF files are
		// needed.
		if (approxArea == null) {
			ErrorLog.println("SHPSlopePointFromTin2Action::process20_tif rect2d0 is null");
			return null;
		}

		//////////////////////////////////////////////////////////////////////////////
		//地形ファイル（.tif）フォルダ
		String tifFolderName = shpSlopePointFromTin2Dialog.getOpenTif();
		File tifFolder = new File(tifFolderName);

		if (!tifFolder.exists()) {
			landReport.report(4, tifFolder.getAbsolutePath() + "TIFF(標高)のフォルダがありません");
			return null;
		}

		//地形操作クラス
		File[] tifFile = TIFFileUtil.listupTifFiles(tifFolder, landReport);

		if (tifFile == null) {
			return null;
		} else if (tifFile.length == 0) {
			return null;
		}

		//TIFFヘッダ情報を読み込んで該当するものだけ抽出
		ArrayList<File> fileList = new ArrayList<File>(tifFile.length);

		// Only the header of each TIFF is read at this stage. A file is kept when its rectangle
		// intersects the segment bounds.
		for (int i = 0; i < tifFile.length; i++) {

			Rect2d rect2d = TIFElevReadUtil.readOnlyHeader(tifFile[i], landReport).getRect2dPoint();

			if (rect2d.isIntersect(approxArea)) {

				//該当するものだけをリストへ
				fileList.add(tifFile[i]);
			}
		}

		// No TIFF file covers the input lines, so no grid is built.
		if (fileList.isEmpty()) {
			landReport.report(4, "関係するTIFF(標高）ファイルがありません");
			return null;
		}

		//該当するものだけをファイルを特定する
		File[] tifFileHit = FileFileUtil.systemArraycopy(fileList);

		// Both counts are logged so the number of matching files can be compared with the total in
		// the folder.
		landReport.report(3, tifFolder.getAbsolutePath() + " .tifファイル数(全体)=" + Fmt.insertComma(tifFile.length));
		landReport.report(3, tifFolder.getAbsolutePath() + " .tifファイル数(重複)=" + Fmt.insertComma(tifFileHit.length));

		appMediator.showReportLastRow();

		/////////////////////////////////////////////////////////////////////////////

		//多数のTIF地形は合本する

		boolean isTestFor20130314 = false;

		//地形点格子の作成
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(tifFileHit, checkInfo, landReport, isTestFor20130314);

		// The matching TIFF files are merged into one grid, and a null result stops the run.
		if (rectGridXyBas == null) {
			ErrorLog.println("SHPSlopePointFromTin0Action::process03 null rectGridXyBas");
			return null;
		}

		appMediator.showReportLastRow();

		//メモリ状態更新
		appMediator.updateMemoryStatus();

		return rectGridXyBas;
	}//process20_tif()

	/**
	 Shpファイル処理

	 @param triPointTile 三角ポリゴンタイル
	 @param rectGridXy 地形点格子
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 */
	private void process30(TriPointTile triPointTile, RectGridXY rectGridXy,
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d approx) {

		///////////////////////////////////////////////////////////////////////////////////
		//ファイルか
		if (!shpSlopePointFromTin2Dialog.isFileOrFolderFile()) {

			//////////////////////////////////////////////////////////////////////////////
			//フォルダ処理

			//入力フォルダ
			String shpFolderName0 = shpSlopePointFromTin2Dialog.getOpenShp();
			// Folder mode lists the same folder again that process10 read. Every input file is
			// therefore read twice: once to filter the terrain and once for sampling.
			File shpFolder = new File(shpFolderName0);

			if (!shpFolder.exists()) {
				landReport.report(4, "フォルダ[" + shpFolderName0 + "]がありません");
				return;
			}

			//Shpファイルのリストアップ
			File[] shpFile = SHPUtil.listupShpFiles(shpFolder, landReport);
			if (shpFile == null) {
				return;
			}

			//保存フォルダ
			File ptSaveFolder = null;
			// An empty output setting turns that output off. A folder that does not exist is
			// reported and set to null, which also turns that output off while the other outputs
			// go ahead.
			String ptFolderName = shpSlopePointFromTin2Dialog.getSaveShpPoint();
			if (ptFolderName != null && ptFolderName.length() > 0) {

				ptSaveFolder = new File(ptFolderName);

				if (!ptSaveFolder.exists()) {
					landReport.report(4, "保存するシェープファイルのフォルダ " + ptSaveFolder.getAbsolutePath() + "　がありません");
					ptSaveFolder = null;
				}
			}

			//保存ポリライン
			File plSaveFolder = null;
			String plFolderName = shpSlopePointFromTin2Dialog.getSaveShpPolyline();
			if (plFolderName != null && plFolderName.length() > 0) {

				plSaveFolder = new File(plFolderName);

				if (!plSaveFolder.exists()) {
					landReport.report(4, "保存するシェープファイルのフォルダ " + plSaveFolder.getAbsolutePath() + "　がありません");
					plSaveFolder = null;
				}
			}

			//保存Kml
			File kmlSaveFolder = null;
			String kmlFolderName = shpSlopePointFromTin2Dialog.getSaveKml();
			if (kmlFolderName != null && kmlFolderName.length() > 0) {

				kmlSaveFolder = new File(kmlFolderName);

				if (!kmlSaveFolder.exists()) {
					landReport.report(4, kmlSaveFolder.getAbsolutePath() + " フォルダがありません");
					kmlSaveFolder = null;
				}
			}

			///////////////////////////////////////////////////////////////////////////////////////////
			for (int i = 0; i < shpFile.length; i++) {
				// Each output keeps the input's base name inside its own folder. For example,
				// roads.shp becomes roads.shp in the point folder and roads.kml in the KML folder.
				String fName = shpFile[i].getName();
				String baseName = StringUtil.getBodyName(fName);

				//保存するShpファイルは、ポイントとポリラインの両方を保存することもある
				File ptFile = (ptSaveFolder != null) ? new File(ptSaveFolder, baseName + ".shp") : null;
				File plFile = (plSaveFolder != null) ? new File(plSaveFolder, baseName + ".shp") : null;
				File kmlFile = (kmlSaveFolder != null) ? new File(kmlSaveFolder, baseName + ".kml") : null;

				// Both counters restart for each input file, so CheckInfo numbering starts again
				// at 1 in every file.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;

				process31(shpFile[i], triPointTile, rectGridXy, ptFile, plFile, kmlFile, checkInfo, confirmInfo, approx);

				// Cancel is only checked between files, so the current file is always finished
				// first.
				if (measureCanceled) {
					return;
				}
			}
		} else {

			//////////////////////////////////////////////////////////////////////////////
			//単一ファイル処理

			String shpFileName0 = shpSlopePointFromTin2Dialog.getOpenShp();
			// File mode treats each output setting as a file name instead of a folder.
			File shpFile = new File(shpFileName0);

			if (!shpFile.exists()) {
				landReport.report(4, "ファイル[" + shpFileName0 + "]がありません");
				return;
			}

			//保存シェープファイル
			File ptSaveFile = null;
			String saveFileName = shpSlopePointFromTin2Dialog.getSaveShpPoint();
			if (saveFileName != null && saveFileName.length() > 0) {

				// A missing extension is added: "out" becomes "out.shp". The output folder is not
				// checked to exist in this mode.
				if (!StringUtil.isSameExtension(saveFileName, "shp")) {
					saveFileName = saveFileName + ".shp";
				}
				ptSaveFile = new File(saveFileName);
			}

			//保存ポリライン
			File plSaveFile = null;
			String plFileName = shpSlopePointFromTin2Dialog.getSaveShpPolyline();
			if (plFileName != null && plFileName.length() > 0) {

				if (!StringUtil.isSameExtension(plFileName, "shp")) {
					plFileName = plFileName + ".shp";
				}
				plSaveFile = new File(plFileName);
			}

			//保存Kml
			File kmlSaveFile = null;
			String kmlFileName = shpSlopePointFromTin2Dialog.getSaveKml();
			if (kmlFileName != null && kmlFileName.length() > 0) {

				// Names ending in .kml or .kmz are kept as given; any other name gets .kml added.
				if ((!StringUtil.isSameExtension(kmlFileName, "kml")) && (!StringUtil.isSameExtension(kmlFileName, "kmz"))) {
					kmlFileName = kmlFileName + ".kml";
				}
				kmlSaveFile = new File(kmlFileName);
			}

			// The counters are reset here as well, so the numbering matches folder mode.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			////////////////////////////////////////////////////////////////////////////////
			//ポリラインのShpファイルから標高ポイントを抜き出して保存
			process31(shpFile, triPointTile, rectGridXy, ptSaveFile, plSaveFile, kmlSaveFile, checkInfo, confirmInfo, approx);
		}//if 単一ファイル
	}//process30()

	/**
	 Shpファイル処理

	 @param shpFile 読み込むShpファイル
	 @param triPointTile 三角ポリゴンタイル
	 @param rectGridXy 地形点格子
	 @param ptOutFile ポイントとして保存するShpファイル
	 @param plOutFile ポリラインとして保存するShpファイル
	 @param kmlOutFile Kmlファイル
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 @param approx 概略範囲
	 */
	private void process31(File shpFile, TriPointTile triPointTile, RectGridXY rectGridXy,
			File ptOutFile, File plOutFile, File kmlOutFile, CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d approx) {

		//進捗ステータス
		measureString0 = shpFile.getName();

		//////////////////////////////////////////////////////////////////////////////
		//Shpの読み込み
		SHPData shpData0 = SHPReadAction.readShpFile(shpFile, appMediator);

		// A file that fails to read produces no output; the reader reports the failure itself.
		if (shpData0 == null) {
			return;
		}

		//形状の確認
		if (!shpData0.isPolyline()) {
			landReport.report(4, shpFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;
		}

		// Only live records are processed. The index into this array, plus 1, becomes the record
		// number in messages and in the record-number field.
		SHPRecord[] recArray = shpData0.getRecordArrayAlive();
		if (recArray == null) {
			return;
		}

		landReport.report(3, shpFile.getName() + " レコード数=" + Fmt.insertComma(recArray.length));
		appMediator.showReportLastRow();

		//メモリ状態更新
		appMediator.updateMemoryStatus();

		//カウンター表記
		measureCountAll = recArray.length;

		// Each record is processed in turn, and each one collects its own samples in its temporary
		// slot.
		for (int i = 0; i < recArray.length; i++) {

			//進捗ステータス
			measureCountCurrent = i;
			measureString0 = "処理 " + (i + 1) + " / " + recArray.length;

			////////////////////////////////////////////////////////////////////////////////////////////
			//ポリラインレコード１件を処理
			process32(shpFile, (i + 1), recArray[i], triPointTile, rectGridXy, checkInfo, confirmInfo);
		}

		//メモリ状態更新
		appMediator.updateMemoryStatus();

		///////////////////////////////////////////////////////////////////////////////////////////
		//結果なし
		boolean existTemporary = false;
		// If no record received a sample, no output file is written at all, not even an empty one.
		for (int i = 0; i < recArray.length; i++) {
			if (recArray[i].getTemporary() != null) {
				existTemporary = true;
				break;
			}
		}

		if (!existTemporary) {
			return;
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		//Shpファイル保存
		if (ptOutFile != null) {
			// The point and polyline outputs read the same samples: the point output writes each
			// sampling point, and the polyline output writes each clipped stretch of line.
			processSaveShp(shpData0, recArray, true, ptOutFile);
		}

		//Shpファイル保存
		if (plOutFile != null) {
			processSaveShp(shpData0, recArray, false, plOutFile);
		}

		//KML保存
		if (kmlOutFile != null) {
			processSaveKml(shpData0, recArray, kmlOutFile);
		}
	}//process31()

	/**
	 Shpファイル処理  １レコード

	 @param shpFile 読み込んだShpファイル
	 @param recordNumber レコード番号（1から）
	 @param shpRecord レコード
	 @param triPointTile 三角ポリゴンタイル
	 @param rectGridXy 地形点格子
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 */
	private void process32(File shpFile, int recordNumber, SHPRecord shpRecord, TriPointTile triPointTile, RectGridXY rectGridXy,
			CheckInfo checkInfo, CheckInfo confirmInfo) {

		//指定レコードから読み込み
		SHPPolyline[] shpPoly = shpRecord.getShpPolylineAlive();

		//取り消しされていない
		if (shpPoly == null || shpPoly.length == 0) {

			// A record with no live polyline is reported and skipped; the other records still run.
			landReport.report(4, shpFile.getName() + " レコード番号=" + recordNumber + " ポリラインがありません");
			return;
		}

		/////////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < shpPoly.length; i++) {

			//ポリライン１本を処理
			process33(shpFile, recordNumber, shpRecord, shpPoly[i], triPointTile, rectGridXy, checkInfo, confirmInfo);
		}

		return;
	}//process32()

	/**
	 Shpファイル処理 １ポリライン
	 Shpポリラインを3次元化し、始点の標高が終点より高ければ点列を逆順にする
	 サンプリングピッチごとに上流への距離での標高差から傾配を求め、
	 範囲内の地点をレコードのTemporaryに保存する

	 @param shpFile 読み込んだShpファイル
	 @param recordNumber レコード番号（1から）
	 @param shpRecord レコード
	 @param shpPoly 処理するポリライン
	 @param triPointTile 三角ポリゴンタイル
	 @param rectGridXy 地形点格子
	 @param checkInfo チェック情報
	 @param confirmInfo 確認情報
	 */
	private void process33(File shpFile, int recordNumber, SHPRecord shpRecord, SHPPolyline shpPoly,
			TriPointTile triPointTile, RectGridXY rectGridXy,
			CheckInfo checkInfo, CheckInfo confirmInfo) {

		// The 2D source line is kept so it can be reversed together with the draped line and give
		// the 2D length.
		Polyline3d polyline3d = shpPoly.createPolyline3d();

		/////////////////////////////////////////////////////////////////////////////
		//TIN
		Polyline3d polyline3d2;

		if (triPointTile != null) {

			// With a TIN, heights come from the triangle tile at the polyline's own vertices.
			polyline3d2 = triPointTile.processTo3DSingle(polyline3d.size(),
					polyline3d.getX(), polyline3d.getY(),
					null, true);

		} else {

			// Both terrain sources being null is logged, and this polyline is skipped.
			if (rectGridXy == null) {
				ErrorLog.println("SHPSlopePointFromTin2Action::process33 triPointTile and rectGridXy both null");
				return;
			}

			//2D化の始点と終点
			polyline3d2 = RectGridXYProfile.getProfile0(rectGridXy, polyline3d.createPolyline2d());
		}

		// At least two draped points are needed to measure any distance or slope.
		if ((polyline3d2 == null) || (polyline3d2.size() < 2)) {

			landReport.report(4, shpFile.getName() + " レコード番号=" + recordNumber + " のポリラインが三次元化できません");
			return;
		}

		//高さ降順の場合
		boolean isReversal = false;
		//始点の標高が終点の標高よりも大きい（下り）
		if (polyline3d2.getFirstZ() > polyline3d2.getLastZ()) {

			//逆順
			polyline3d.reverse();
			// Both copies are reversed so the sampling starts at the lower end. For example, if
			// the first z is 120 and the last z is 80, the sampling starts from the 80 end, and
			// each window looks uphill from its sampling point.
			polyline3d2.reverse();

			isReversal = true;
		}

		//2D長さ
		double length2D = polyline3d.getLength2D();

		// The copy is the one given to checkInfo, so the list keeps its own line apart from the
		// one used for sampling.
		Polyline3d polyline3d2Copy = (Polyline3d) polyline3d2.clone();

		//点列最初を始点に設定
		Point3d point3dInit = polyline3d2Copy.getFirstPoint();

		//CheckInfo
		String strRecNo = "レコード番号=" + recordNumber;
		// The info text records the record number, the 2D length to three decimals, and whether
		// the points were reversed.
		String infoString = strRecNo + " 長さ(2D)=" + Fmt.fmt(length2D, DECIMAL_PLACE_3);

		//点列の逆転
		if (isReversal) {
			infoString = infoString + " 点列の順序を反転";
		}

		//CheckInfo正式
		consecutiveChecked++;
		// One checked entry is added per polyline, so a record with several polylines gets several
		// entries.
		checkInfo.addInfo(consecutiveChecked, infoString, polyline3d2Copy, point3dInit, polyline3d2Copy);

		/////////////////////////////////////////////////////////////////////////////
		//Shp上の各セグメント


		//傾配
		double samplingPitch = shpSlopePointFromTin2Dialog.getSamplingPitch();//サンプリングピッチ

		double minSlopeDegree = shpSlopePointFromTin2Dialog.getSlopeAngleMin();
		double maxSlopeDegree = shpSlopePointFromTin2Dialog.getSlopeAngleMax();
		double upperStream = shpSlopePointFromTin2Dialog.getDistanceFromSaplingPoint();

		// The loop ends when the next sampling distance reaches the line length. For example, a
		// length of 250 with a pitch of 20 gives samples at 0, 20, …, 240 (13 samples). With a
		// pitch of zero the distance stays 0, and only this cap of one million ends the loop.
		int limit01 = 1000000;
		for (int id0 = 0; id0 < limit01; id0++) {

			double length01 = id0 * samplingPitch;
			if (length01 >= length2D) {
				break;
			}

			//サンプリング点
			Point3d point3d = polyline3d2.getPointDistance2D(length01);

			// A null point ends the sampling for this polyline.
			if (point3d == null) {
				break;
			}

			DataSet dataSet = null;
			// length02 is the far end of the window, measured along the line in 2D.
			double length02 = length01 + upperStream;

			// If the whole window fits on the line, the run is exactly upperStream. For example,
			// with a pitch of 20 and a window of 100, id0=2 gives a window from 40 to 140. Heights
			// of 50 and 62 give diff 12, and atan2(12, 100) ≈ 6.84°.
			if (length02 < length2D) {

				//////////////////////////////////////////////////////////////////////////////
				//指定位置から上流からの距離
				Point3d point3d2 = polyline3d2.getPointDistance2D(length02);
				// A null point here returns from the method, so no further samples are taken on
				// this polyline.
				if (point3d2 == null) {
					return;
				}

				///////////////////////////////////////////////////////////////////////////
				//上流・の標高差
				double diff = Math.abs(point3d2.z - point3d.z);

				//標高差と2D距離から傾配角度
				double slopeDegree0 = Math.toDegrees(Math.atan2(diff, upperStream));

				if ((minSlopeDegree <= slopeDegree0) && (slopeDegree0 <= maxSlopeDegree)) {

					////////////////////////////////////////////////////////////////////////////

					//サンプリング点から後ろを取り出す
					Polyline3d part0 = null;

					// At id0 0 the whole line is already the tail. Otherwise the part before the
					// sampling distance is cut off, and the next step keeps only the first
					// upperStream of what is left.
					if (id0 == 0) {
						part0 = (Polyline3d) polyline3d2.clone();
					} else {
						part0 = Polyline3dUtil.getPartPolylineLatter(polyline3d2, length01);
					}

					////////////////////////////////////////////////////////////////////////////
					//上流への距離までの前半部分だけを取り出す
					part0 = Polyline3dUtil.getPartPolylineFirst(part0, upperStream);

					/////////////////////////////////////////////////////////////////////////////
					//データとして保存
					dataSet = new DataSet(part0, diff);
					// The sampling point is cloned so that each DataSet owns its own point.
					dataSet.point3dInit = (Point3d) point3d.clone();
					dataSet.samplingID = id0;
					// For a full window the stored 2D distance is always upperStream.
					dataSet.length2D = upperStream;

					dataSet.slopeDegree = slopeDegree0;

					//////////////////////////////////////////////////////////////////////////////
					//CheckInfo
					Point3d point3d2Copy = (Point3d) point3d.clone();

					String strRecNo2 = "レコード番号=" + recordNumber;
					String strSampleNo = strRecNo2 + " サンプリング番号=" + (id0 + 1);
					String infoString2 = strSampleNo + " 勾配=" + Fmt.fmt(slopeDegree0, DECIMAL_PLACE_3);

					//CheckInfo 確認
					consecutiveConfirm++;
					// Despite its name, point3d2Copy is a copy of the sampling point, not the
					// upstream point. The confirm list therefore marks where each kept sample
					// starts.
					confirmInfo.addInfo(consecutiveConfirm, infoString2, point3d2Copy, point3d2Copy);
				}
			} else {

				// Near the end of the line the window is shortened: the last point is used, and
				// the run is the distance that remains. For example, with a length of 250, a
				// sample at 200 and a window of 100, the run is 50.
				Point3d point3d2 = polyline3d2.getLastPoint();

				double length02_2 = length2D - length01;

				////////////////////////////////////////////////////////////////////////
				if (length02_2 <= 0) {
					ErrorLog.println("SHPSlopePointFromTin2Action::process33 length02 = " + length02_2);
					return;
				}

				////////////////////////////////////////////////////////////////////////
				//これ距離不足
				if (length02_2 > upperStream) {
					ErrorLog.println("SHPSlopePointFromTin2Action::process33 length02 = " + length02_2);
					return;
				}

				///////////////////////////////////////////////////////////////////////////
				//上流・の標高差
				double diff = Math.abs(point3d2.z - point3d.z);

				//標高差と2D距離から傾配角度
				double slopeDegree0 = Math.toDegrees(Math.atan2(diff, length02_2));

				if ((minSlopeDegree <= slopeDegree0) && (slopeDegree0 <= maxSlopeDegree)) {

					////////////////////////////////////////////////////////////////////////////
					//サンプリング点から後ろを取り出す
					Polyline3d part0 = null;

					// No trimming is needed here, because the tail that remains is already no
					// longer than the window.
					if (id0 == 0) {
						part0 = (Polyline3d) polyline3d2.clone();
					} else {
						part0 = Polyline3dUtil.getPartPolylineLatter(polyline3d2, length01);
					}

					//////////////////////////////////////////////////////////////////////////////
					//データとして保存
					dataSet = new DataSet(part0, diff);

					//始点
					dataSet.point3dInit = (Point3d) point3d.clone();

					dataSet.samplingID = id0;
					// The stored distance is the shortened run, so the output field shows a value
					// less than upperStream for these samples.
					dataSet.length2D = length02_2;

					dataSet.slopeDegree = slopeDegree0;

					//////////////////////////////////////////////////////////////////////////////
					//CheckInfo
					Point3d point3d2Copy = (Point3d) point3d.clone();

					String strRecNo2 = "レコード番号=" + recordNumber;
					String strSampleNo = strRecNo2 + " サンプリング番号=" + (id0 + 1);
					String infoString2 = strSampleNo + " 勾配=" + Fmt.fmt(slopeDegree0, DECIMAL_PLACE_3);

					// Only shortened windows add their distance to the confirm text, so they can
					// be told apart from full-length windows.
					String strLength2D = infoString2 + " 距離=" + Fmt.fmt(length02_2);

					//CheckInfo 確認
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm, strLength2D, point3d2Copy, point3d2Copy);
				}
			}//if 正常

			// Samples are added to the record's list in sampling order. When a record has several
			// polylines, they all append to the same list.
			if (dataSet != null) {
				//Temporary
				@SuppressWarnings("unchecked")
				ArrayList<DataSet> temporary = (ArrayList<DataSet>) shpRecord.getTemporary();

				if (temporary == null) {
					temporary = new ArrayList<DataSet>();
					shpRecord.setTemporary(temporary);
				}

				temporary.add(dataSet);
			}
		}//for ID0 １ポリライン
	}//process33()

	/**
	 Shpファイル保存
	 保存するShpファイルがポイントか、ポリラインか？

	 @param shpSrcData 元のShpデータ
	 @param dataSetRecArray データセットのレコード配列
	 @param isPoint 保存するShpファイルがポイントか、ポリラインか？
	 @param outFile 保存ファイル
	 */
	private void processSaveShp(SHPData shpSrcData, SHPRecord[] dataSetRecArray, boolean isPoint, File outFile) {

		// The output is built from the source data and the output file. This method then sets its
		// shape type and appends the extra fields before any record is added.
		SHPData shpData0 = SHPDataUtil.createShpData(shpSrcData, outFile, landReport);

		//11:PointZ 13:PolyLineZ
		if (isPoint) {
			shpData0.setShapeType(11);
		} else {
			shpData0.setShapeType(13);
		}

		////////////////////////////////////////////////////////////////////////////////////////////
		String fldRecNo = null;
		String fldSmpNo = null;
		String fldSlopeAngle = null;
		String fldLength2D = null;
		String fldDiffElevation = null;

		//レコード番号
		if (shpSlopePointFromTin2Dialog.isFieldNameRecordNumber()) {
			// A field is added only when its checkbox is on and its name is not empty. Otherwise
			// the name is set to null, and the value loop below skips it.
			fldRecNo = shpSlopePointFromTin2Dialog.getFieldNameRecordNumber();
			if (fldRecNo != null && fldRecNo.length() > 0) {
				// Record and sampling numbers are integer fields, 9 wide with no decimals.
				shpData0.appendAttribute(fldRecNo, 'N', 9, 0, null);
			} else {
				fldRecNo = null;
			}
		}

		//サンプリング番号
		if (shpSlopePointFromTin2Dialog.isFieldNameSamplingNumber()) {
			fldSmpNo = shpSlopePointFromTin2Dialog.getFieldNameSamplingNumber();
			if (fldSmpNo != null && fldSmpNo.length() > 0) {
				shpData0.appendAttribute(fldSmpNo, 'N', 9, 0, null);
			} else {
				fldSmpNo = null;
			}
		}

		//勾配角度
		if (shpSlopePointFromTin2Dialog.isFieldNameSlopeAngle()) {
			fldSlopeAngle = shpSlopePointFromTin2Dialog.getFieldNameSlopeAngle();
			if (fldSlopeAngle != null && fldSlopeAngle.length() > 0) {
				// Angle, distance and height difference use the shared numeric format: 8 wide with
				// 3 decimals.
				shpData0.appendAttribute(fldSlopeAngle, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fldSlopeAngle = null;
			}
		}

		//2Dライン距離
		if (shpSlopePointFromTin2Dialog.isFieldNameLength2D()) {
			fldLength2D = shpSlopePointFromTin2Dialog.getFieldNameLength2D();
			if (fldLength2D != null && fldLength2D.length() > 0) {
				shpData0.appendAttribute(fldLength2D, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fldLength2D = null;
			}
		}

		//標高差
		if (shpSlopePointFromTin2Dialog.isFieldNameDifferenceInElevation()) {
			fldDiffElevation = shpSlopePointFromTin2Dialog.getFieldNameDifferenceInElevation();
			if (fldDiffElevation != null && fldDiffElevation.length() > 0) {
				shpData0.appendAttribute(fldDiffElevation, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fldDiffElevation = null;
			}
		}

		/////////////////////////////////////////////////////////////////////////////
		int recSize = 0;
		// Each DataSet becomes its own output record, so one input record can produce many output
		// records.
		for (int i = 0; i < dataSetRecArray.length; i++) {

			//Temporaryデータ保持
			@SuppressWarnings("unchecked")
			ArrayList<DataSet> temporary = (ArrayList<DataSet>) dataSetRecArray[i].getTemporary();

			if (temporary != null) {

				// The list is copied into a typed array before the loop that writes each sample.
				Object[] dataSetArray = temporary.toArray();
				DataSet[] dataSet = new DataSet[dataSetArray.length];

				System.arraycopy(dataSetArray, 0, dataSet, 0, dataSetArray.length);

				//////////////////////////////////////////////////////////////////////////////////
				for (int j = 0; j < dataSet.length; j++) {

					//属性のみ
					SHPRecord shpRecord = shpData0.createNewRecord();
					// The source record's attributes are copied first, so each output record
					// carries the original fields plus the added ones.
					SHPRecordUtil.copyAttribute(dataSetRecArray[i], shpRecord);

					/////////////////////////////////////////////////////////////////////////
					//追加されたフィールドへ値を設定

					//番号
					if (fldRecNo != null) {
						// i + 1 matches the record number that process31 passes for the same
						// live-record array.
						shpRecord.setAttributeInt(fldRecNo, i + 1);
					}

					//サンプリング番号
					if (fldSmpNo != null) {
						// The sampling number is 1-based. For example, samplingID 4 is written as
						// 5, the sample taken at 4 × pitch.
						shpRecord.setAttributeInt(fldSmpNo, dataSet[j].getSamplingNumber());
					}

					//勾配角度
					if (fldSlopeAngle != null) {
						shpRecord.setAttributeDouble(fldSlopeAngle, dataSet[j].slopeDegree);
					}

					//2Dライン距離
					if (fldLength2D != null) {
						shpRecord.setAttributeDouble(fldLength2D, dataSet[j].length2D);
					}

					//標高差
					if (fldDiffElevation != null) {
						shpRecord.setAttributeDouble(fldDiffElevation, dataSet[j].getDifferenceOfElevation());
					}

					//////////////////////////////////////////////////////////////////////////////
					//ポイントかポリライン
					if (isPoint) {
						// The point output writes the sampling point. The polyline output writes
						// the clipped stretch of line, which runs uphill from that point for at
						// most the window distance.
						SHPRecordUtil.addPoint3d(shpRecord, dataSet[j].point3dInit);
					} else {
						SHPRecordUtil.addPolyline3d(shpRecord, dataSet[j].polyline3dPart);
					}

					shpData0.addRecord(shpRecord);
					recSize++;
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////
		boolean isWatermark = (hasLicense) ? false : true;

		//シェープファイルの保存
		String recordSize = "レコード数=" + Fmt.insertComma(recSize);
		// Without a license the shapefile is written with a watermark. The .prj file, using the
		// dialog's coordinate system number, is written only after the shapefile write succeeds.
		if (SHPWriteUtil.writeShpFile(shpData0, outFile, landReport, recordSize, isWatermark)) {

			//////////////////////////////////////////////////////////////////////////////
			//prj ファイルの保存
			int system = shpSlopePointFromTin2Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpData0.getFullName(), system, landReport);
		}

		return;
	}//processSaveShp()

	/**
	 ポリラインShp処理  Kml保存
	 ー 始点
	 @param shpSrcData 元のShpデータ
	 @param dataSetRecArray データセットのレコード配列
	 @param kmlFile 保存するKmlファイル
	 */
	private void processSaveKml(SHPData shpSrcData, SHPRecord[] dataSetRecArray, File kmlFile) {

		//////////////////////////////////////////////////////////////////////////////////
		ArrayList<String> nameList = new ArrayList<String>();
		// The names and points are built side by side, so index k in one list matches index k in
		// the other.
		ArrayList<Point2d> point2dList = new ArrayList<Point2d>();

		/////////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < dataSetRecArray.length; i++) {

			//Temporaryデータ保持
			@SuppressWarnings("unchecked")
			ArrayList<DataSet> temporary = (ArrayList<DataSet>) dataSetRecArray[i].getTemporary();

			// Records with no samples add nothing to the KML.
			if (temporary != null) {

				Object[] dataSetArray = temporary.toArray();
				DataSet[] dataSet = new DataSet[dataSetArray.length];

				System.arraycopy(dataSetArray, 0, dataSet, 0, dataSetArray.length);

				//////////////////////////////////////////////////////////////////////////////////
				for (int j = 0; j < dataSet.length; j++) {

					//始点
					Point3d point3dInit = dataSet[j].point3dInit;

					//ポイント名
					String pointName = (i + 1) + "-" + (j + 1);

					////////////////////////////////////////////////////////////////////////////
					Point2d point2d = new Point2d(point3dInit.x, point3dInit.y);

					// Names take the form "record-ordinal". For example, "3-2" is the third live
					// record's second kept sample; this is its position in the list, not its
					// sampling number.
					nameList.add(pointName);
					point2dList.add(point2d);
				}
			}
		}

		// No KML file is written when there are no points. Only the 2D positions of the sampling
		// points are saved.
		if (point2dList.isEmpty()) {
			return;
		}

		/////////////////////////////////////////////////////////////////////////////

		String[] name = StringUtil.systemArraycopy(nameList);
		Point2d[] point2dArray = Point2dUtil.systemArraycopy(point2dList);

		// The same coordinate system number as the .prj file is used to place the points in the
		// KML.
		int system = shpSlopePointFromTin2Dialog.getCoordSystemNumber();

		//Kmlにシンプル保存
		KMLSaveUtil.saveKmlFile(name, point2dArray, system, kmlFile, landReport);
	}//processSaveKml()

	/**
	 データセット連

	 */
	private class DataSet {

		/** 始点 格納されないならnull */
		Point3d point3dInit;

		/** 格納 Polyline3d */
		final Polyline3d polyline3dPart;

		/** サンプリング番号 */
		//内部「0」一番目
		//内部「1」二番目　
		//→外部 「1」一番目
		//→外部 「2」二番目
		int samplingID;

		/** 傾配角度 */
		double slopeDegree;

		/** 2D距離距離 */
		double length2D;

		/** 標高差 */
		final double diffElev;

		/**
		 データセット連
		 @param part0 格納するポリライン
		 @param diffElev 標高差
		 */
		DataSet(Polyline3d part0, double diffElev) {

			// A null part is logged but still stored. Only the polyline output reads this field.
			this.polyline3dPart = part0;
			this.diffElev = diffElev;

			if (part0 == null) {
				ErrorLog.println("SHPSlopePointFromTin2Action::DataSet::DataSet polyline3dPart is null");
			}
		}//DataSet()

		/**
		 サンプリング番号 を取り出し
		 samplingID+1
		 @return サンプリング番号
		 */
		int getSamplingNumber() {
			// Converts the 0-based internal ID to the 1-based number shown to the user.
			return samplingID + 1;
		}//getSamplingNumber()

		/**
		 標高差
		 @return 標高差
		 */
		double getDifferenceOfElevation() {
			// The value is the absolute height difference over the window, as computed in
			// process33.
			return diffElev;
		}//getDifferenceOfElevation()
	}//class DataSet()
}//class
