/*
 * Measures the clearance between the polylines read from every DXF file in one folder and the
 * points read from each TXT file in another, and records the results. processDialog or
 * processDialogForBatch must run first, because they create the dialog that the later steps read
 * their settings from. process00 then runs the chain process01 → process02 → process03 → process04
 * → process20. For each TXT file, process04 gathers all DXF polylines into a CheckSegmentTile.
 * process20 finds the nearest foot point for each TXT point, registers each hit in checkInfoSub,
 * and can write the hits to DXF and CSV files. The inherited hasLicense flag, set by
 * processCheckLicense, is what decides whether saved DXF files are written with the export flag.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

// ---------------------------------------------------
public class CSVCatenaryToVariousFormats2Action
extends WelraTroAction
{
	// Simple Serializable
	private static final long	serialVersionUID	= 1L;
	
	// ====================================================
	// 特有
	private static final String	MENU_NAME				= "送電線(DXF)と地物(TXT)の離隔";
	
	/**
	 * DECIMAL_PLACE_1 formats the HD, VD and SD distances in the DXF text and CSV rows;
	 * DECIMAL_PLACE_3 formats the CSV coordinates and the distance in the check-info display
	 * string.
	 */
	private static final int	DECIMAL_PLACE_1			= 1;
	private static final int	DECIMAL_PLACE_3			= 3;

	// =====================================================
	// メンバ変数
	private CSVCatenaryToVariousFormats2Dialog	csvCatenaryToVariousFormats2Dialog;

	// ====================================================
	// 特有関数

	// -----------------------------------------------
	/**
	 * ライセンス許可確認
	 */
	private void processCheckLicense()
	{
		// オプション指定のばあい、結果保存可能にする
		if (OptOpt.optionAerotech()) {
			// This method only ever sets the inherited hasLicense to true and never resets it, so
			// once granted, the flag stays true for the life of this action instance.
			hasLicense = true;
		}
		
		// ライセンス確認
		if (AppOpt.isLicenseOK()) {
			// ライセンス許可
			hasLicense = true;
		}

	}
	// -----------------------------
	public CSVCatenaryToVariousFormats2Action(boolean undo, AppMediator mediator)
	{
		// The menu name serves both as the action's name and as the title of the confirmation and
		// dialog windows.
		super(MENU_NAME, undo, mediator);
	}
	// -------------------------------------------
	/**
	 * ダイヤログ表示
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンス確認
		processCheckLicense();
		// Without a license the user may still continue after confirming the notice; declining
		// cancels the whole action by returning false.
		if (!hasLicense) {
			boolean sel = appMediator.showConfirmDialog(MENU_NAME,
							"ライセンスが設定されていないので、一部の情報を改変します");
			if (!sel) {
				return false;
			}
		}

		// クラス名
		String className = Util.getClassName();

		// 親
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイヤログIF生成
		if (csvCatenaryToVariousFormats2Dialog == null) {
			// The dialog is built only once, with no batch file, then packed and centred over the
			// main frame; later calls only re-initialize it, which keeps its size and position.
			csvCatenaryToVariousFormats2Dialog = new CSVCatenaryToVariousFormats2Dialog(MENU_NAME, className, null, appMediator);
			csvCatenaryToVariousFormats2Dialog.initialize();
			csvCatenaryToVariousFormats2Dialog.pack();
			csvCatenaryToVariousFormats2Dialog.setLocationToCenter(landFrame);
		} else {
			csvCatenaryToVariousFormats2Dialog.initialize();
		}

		// Once setVisible returns, the result depends only on isOK; if it is false, the processing
		// chain is not started.
		csvCatenaryToVariousFormats2Dialog.setVisible(true);

		if (!csvCatenaryToVariousFormats2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	// ============================================================
	/**
	 * バッチ処理用ダイヤログ
	 */
	public void processDialogForBatch(File fileBatch, Reportable reportable)
	{
		// ライセンス確認
		processCheckLicense();

		// クラス名
		String className = Util.getClassName();
		
		// 親
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイヤログIF生成
		if (csvCatenaryToVariousFormats2Dialog == null) {
			// The batch path creates the dialog with the batch file but never shows it or asks for
			// the license confirmation; a dialog that already exists reloads its settings from the
			// batch file through updateIni before initialize.
			csvCatenaryToVariousFormats2Dialog = new CSVCatenaryToVariousFormats2Dialog(MENU_NAME,
							className, fileBatch, appMediator);
			csvCatenaryToVariousFormats2Dialog.initialize();
			csvCatenaryToVariousFormats2Dialog.pack();
			csvCatenaryToVariousFormats2Dialog.setLocationToCenter(landFrame);
		} else {
			// バッチ処理iniファイル読み込み
			csvCatenaryToVariousFormats2Dialog.updateIni(true, fileBatch);
			csvCatenaryToVariousFormats2Dialog.initialize();
		}
	}

	// ----------------------------------------------------
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d) {
		// This always returns true, even when process03 stops on a validation error; such failures
		// show up only as level-4 reports in landReport.
		process01(checkInfo, checkInfoSub, rect3d);
		return true;
	}
	// ----------------------------------------------------
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d)
	{
		// ライセンス確認
		if (!hasLicense) {
			// A missing license is only reported here and processing continues; the DXF files
			// saved later are then written with isExport set to true.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// 処理続き
		process02(checkInfo, checkInfoSub, rect3d);

	}
	// ----------------------------------------------------
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d)
	{
		// 懸垂曲線等と地物の最大距離
		double searchDistance = csvCatenaryToVariousFormats2Dialog.getSearchDistance();
		// Echoing the settings into the report leaves a record of the parameters used for the run;
		// the colour and text-height getters also receive landReport.
		landReport.report(3,
				"懸垂曲線等と地物の最大距離（検索範囲）（メートル） = " + searchDistance);

		// レイヤ名
		String layerNameSave = csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		landReport.report(3, "レイヤ名 = " + layerNameSave);

		// 色番号
		int colorIndexSave = csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(landReport);
		landReport.report(3, "色番号 = " + colorIndexSave);

		// テキストの高さ
		double textHeightSave = csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(landReport);
		landReport.report(3, "テキストの高さ = " + textHeightSave);

		// 処理続き
		process03(checkInfo, checkInfoSub, rect3d);

	}
	// ----------------------------------------------------
	public void process03(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d)
	{
		// DXF入力フォルダ確認
		String dxfFolder = csvCatenaryToVariousFormats2Dialog.getOpenDxf();
		// Each input folder must be named, must exist, must be a directory and must hold at least
		// one matching file; any failure is reported and returns before any TXT file is processed.
		if (dxfFolder == null || dxfFolder.length() == 0) {
			landReport.report(4, "DXFの入力フォルダが指定されていません");
			return;
		}
		File dxfFolderFile = new File(dxfFolder);
		if (!dxfFolderFile.exists()) {
			landReport.report(4, dxfFolderFile + " フォルダがありません");
			return;
		}
		if (!dxfFolderFile.isDirectory()) {
			landReport.report(4, dxfFolderFile + " フォルダではありません");
			return;
		}
		// dxfファイルリスト
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFolderFile, landReport);
		if (dxfFiles == null || dxfFiles.length == 0) {
			landReport.report(4, dxfFolderFile + " フォルダに.dxfファイルがありません");
			return;
		}
		landReport.report(3, "DXF入力フォルダ " + dxfFolderFile.getAbsolutePath());

		// TXT入力フォルダ確認
		String txtFolder = csvCatenaryToVariousFormats2Dialog.getOpenTxt();
		if (txtFolder == null || txtFolder.length() == 0) {
			landReport.report(4, "TXTの入力フォルダが指定されていません");
			return;
		}
		File txtFolderFile = new File(txtFolder);
		if (!txtFolderFile.exists()) {
			landReport.report(4, txtFolderFile + " フォルダがありません");
			return;
		}
		if (!txtFolderFile.isDirectory()) {
			landReport.report(4, txtFolderFile + " フォルダではありません");
			return;
		}
		// txtファイルリスト
		File[] txtFiles = TXTFileUtil.listupTxtFiles(txtFolderFile, landReport);
		if (txtFiles == null || txtFiles.length == 0) {
			landReport.report(4, txtFolderFile + " フォルダに.txtファイルがありません");
			return;
		}
		landReport.report(3, "TXT入力フォルダ " + txtFolderFile.getAbsolutePath());

		// DXFファイル保存フォルダ
		File dxfSaveFolderFile = null;
		String dxfSaveFolder = csvCatenaryToVariousFormats2Dialog.getSaveDxf();
		// Output folders are optional: a blank setting leaves the File null, which later turns
		// that output off, but a folder that is given and missing, or is not a directory, stops
		// the entire run.
		if (dxfSaveFolder != null && dxfSaveFolder.length() > 0) {
			dxfSaveFolderFile = new File(dxfSaveFolder);
			if (!dxfSaveFolderFile.exists()) {
				landReport.report(4, dxfSaveFolder + " フォルダがありません");
				return;
			}
			if (!dxfSaveFolderFile.isDirectory()) {
				landReport.report(4, dxfSaveFolder + " フォルダではありません");
				return;
			}
			landReport.report(3, "DXFファイル出力フォルダ " + dxfSaveFolderFile.getAbsolutePath());
		}

		// 保存csvフォルダ
		File csvSaveFolderFile = null;
		String csvSaveFolder = csvCatenaryToVariousFormats2Dialog.getSaveCsv();
		if (csvSaveFolder != null && csvSaveFolder.length() > 0) {
			csvSaveFolderFile = new File(csvSaveFolder);
			if (!csvSaveFolderFile.exists()) {
				landReport.report(4, csvSaveFolder + " フォルダがありません");
				return;
			}
			if (!csvSaveFolderFile.isDirectory()) {
				landReport.report(4, csvSaveFolder + " フォルダではありません");
				return;
			}
			landReport.report(3, "CSVファイル出力フォルダ " + csvSaveFolderFile.getAbsolutePath());
		}

		// TXTファイル毎の処理
		for (int i = 0; i < txtFiles.length; i++) {

			// タイトル
			measureString0 = (i + 1) + " / " + txtFiles.length
							+ " " + txtFiles[i].getName();

			// 処理続き
			process04(dxfFiles, txtFiles[i], dxfSaveFolderFile, csvSaveFolderFile,
							checkInfo, checkInfoSub, rect3d);

			// キャンセル確認
			if (measureCanceled) {
				// measureCanceled is checked only here, between TXT files, so a cancel takes
				// effect after the current file has been fully processed and saved.
				return;
			}

			// レポート末尾表示
			appMediator.showReportLastRow();

			// メモリ回収
			System.gc();
			// Each iteration builds a new polyline list and search tile, so collecting garbage
			// between files frees the previous file's structures before the next one is built.
			appMediator.updateMemoryStatus();

		}
	}
	// -------------------------------------------------------
	private void process04(File[] dxfFiles, File txtFile,
						File dxfSaveFolderFile, File csvSaveFolderFile,
						CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d)
	{
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 fileOpenTxt = " + txtFile.getAbsolutePath());

		// .dxfファイルに含まれる線分リスト
		ArrayList<DXFPolyline> list = new ArrayList<>(100000);
		// Every DXF file is read again for each TXT file, so 3 TXT files and 5 DXF files mean 15
		// DXF reads.
		for (int i = 0; i < dxfFiles.length; i++) {
			
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 fileOpenDxf = " + dxfFiles[i].getAbsolutePath());

			// DXFファイル読み込み
			LandFrame landFrame = appMediator.getLandFrame();
			DXFData dxfDataOpen = DXFReaderUtil.readDxfFile(dxfFiles[i], landReport, landFrame);
			// An unreadable DXF file goes only to the error log and is skipped; a file with no
			// polylines is reported and skipped; the remaining files are still used.
			if (dxfDataOpen == null) {
				ErrorLog.println("CSVCatenaryToVariousFormats2Action::process04 dxfDataOpen is null for "
								+ dxfFiles[i].getAbsolutePath());
				continue;
			}
			DXFPolyline[] dxfPolyline = dxfDataOpen.getPolylineArray();
			if (dxfPolyline == null) {
				landReport.report(4,
								dxfFiles[i].getAbsolutePath() + " ポリラインがありません");
				continue;
			}

			Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 dxfPolyline.length = " 
							+ Fmt.insertComma(dxfPolyline.length));

			// .dxfファイルに含まれライン一覧
			for (int j = 0; j < dxfPolyline.length; j++) {
				list.add(dxfPolyline[j]);
			}
		}
		// If no DXF file gave any polylines, this TXT file is skipped without a report.
		if (list.isEmpty()) {
			return;
		}

		// .dxfファイルに含まれるライン配列
		DXFPolyline[] dxfPolyline = DXFPolylineUtil.systemArraycopy(list);
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 dxfPolyline.length = " 
						+ Fmt.insertComma(dxfPolyline.length));

		// 検索タイル生成
		CheckSegmentTile checkSegmentTile = DXFPolylineUtil.createCheckSegmentTile(dxfPolyline);
		// The tile holds the segments of all polylines so that each point query searches only
		// nearby segments instead of every polyline.
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 checkSegmentTile.size = "
						+ Fmt.insertComma(checkSegmentTile.size()));

		// TXTファイル読み込み
		measureString1 = "リード " + txtFile.getAbsolutePath();

		// .txtファイルから Point3s のみ読み取る
		Point3s[] point3s
			= TXTReadPointUtil.readPointFile0(
				txtFile,
				csvCatenaryToVariousFormats2Dialog.getColumnIndexMathX(),
				csvCatenaryToVariousFormats2Dialog.getColumnIndexMathY(),
				csvCatenaryToVariousFormats2Dialog.getColumnIndexMathZ(),
				true, 0.0,
				csvCatenaryToVariousFormats2Dialog.getHeaderRow(), // 列名の行
				this,
				landReport);

		// 読み込み結果確認
		if (point3s == null) {
			// A null read result skips this TXT file, and the loop in process03 moves on to the
			// next one.
			return;
		}

		// メモリ開放確認
		appMediator.updateMemoryStatus();

		// Point3s リスト数
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 point3s.length = " 
						+ Fmt.insertComma(point3s.length));

		// 処理続き
		process20(dxfFiles, checkSegmentTile, txtFile, point3s, dxfSaveFolderFile, csvSaveFolderFile, checkInfo, checkInfoSub);
	}
	// -------------------------------------------------------
	/**
	 * 最近傍距離
	 * @param point3s 地物の点列
	 */
	private void process10(File[] dxfFiles, CheckSegmentTile checkSegmentTile,
						File txtFile, Point3s[] point3s,
						File dxfSaveFolderFile, File csvSaveFolderFile,
						CheckInfo checkInfo, CheckInfo checkInfoSub)
	{
		// 懸垂曲線と地上物の最大距離（メートル）
		double searchDistance = csvCatenaryToVariousFormats2Dialog.getSearchDistance();

		// 最小距離
		double minDistance = Double.MAX_VALUE;
		// These hold the single pair with the smallest squared distance; they stay null until the
		// first point that has a foot.
		Point3s point3sDxf	= null;
		Point3s point3sTxt	= null;
		
		// 各点毎の最小距離算出
		measureCountAll = point3s.length;
		
		// 最小距離算出
		for (int i = 0; i < point3s.length; i++) {
			
			// 進行段数表示
			measureCountCurrent = i;
			
			// 線分リストから懸垂曲線上の点を探索
			Point3s foot3d
				= checkSegmentTile.getFootSegment3D(point3s[i].x, point3s[i].y, point3s[i].z, searchDistance);
			// A point for which getFootSegment3D returns null within searchDistance does not count
			// toward the minimum.
			if (foot3d != null) {
				
				// 地上物と懸垂曲線上の点の距離（三次元）の二乗
				double x = foot3d.x - point3s[i].x;
				double y = foot3d.y - point3s[i].y;
				double z = foot3d.z - point3s[i].z;
				// Squared distances are compared so the square root is taken only once, after the
				// loop; for example, offsets (3, 4, 12) give 169, and the square root taken later
				// gives 13.
				double distance
					= x * x + y * y + z * z;
				
				// The first hit is always taken, and later hits replace it only when strictly
				// smaller, so on a tie the earlier point in the file is kept.
				if (point3sDxf == null) {
					point3sDxf = foot3d;
					point3sTxt = point3s[i];
					minDistance = distance;
				} else if (distance < minDistance) {
					point3sDxf = foot3d;
					point3sTxt = point3s[i];
					minDistance = distance;
				}
			}
		}
		// No point found a foot within the search distance, so nothing is registered or saved for
		// this file.
		if (point3sTxt == null) {
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process10 point3sTxt is null");
			landReport.report(6,
							txtFile.getName() + " 該当する離隔がありません");
			return;
		}
		
		// 3D距離
		minDistance = Math.sqrt(minDistance);
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process10 distance1 = "
						+ minDistance);

		// 離隔線分
		Polyline3d polyline3d = new Polyline3d(2);
		// The TXT point is added first, so getFirstPoint returns the ground point as the origin of
		// the clearance line.
		polyline3d.add(point3sTxt.x, point3sTxt.y, point3sTxt.z);
		polyline3d.add(point3sDxf.x, point3sDxf.y, point3sDxf.z);
		
		// 起点
		Point3d point3d = polyline3d.getFirstPoint();

		// 確定済み番号確認
		consecutiveConfirm++;
		
		// 表示文字列設定
		String str = txtFile.getName()
						+ " 距離(3D)=" + Fmt.fmt(minDistance, DECIMAL_PLACE_3) + "m";
		
		// consecutiveConfirm is incremented once beforehand, so this file's single result gets one
		// new number.
		checkInfoSub.addInfo(
						consecutiveConfirm,	// 確定済み番号
						str,				// 表示文字列
						polyline3d,			// 測距対象物
						point3d,			// 起点
						polyline3d);
		

		// 保存フォルダがnullでないなら保存実行
		if (dxfSaveFolderFile != null) {
			
			// ファイル名準備
			String name = "離隔データ" + "_";
			// Output names are built from the TXT file's body name, so each TXT file gets its own
			// DXF and CSV file in the save folders.
			name += StringUtil.getBodyName(txtFile.getName());

			// 線分データの保存
			processSaveDxf10(point3sDxf, point3sTxt, minDistance,
							new File(dxfSaveFolderFile, name + ".dxf"));
		}
		
		// 保存フォルダがnullでないなら保存実行
		if (csvSaveFolderFile != null) {
			
			// ファイル名準備
			String name = "離隔リスト" + "_";
			name += StringUtil.getBodyName(txtFile.getName());

			// 線分データの保存
			processSaveCsv10(point3sDxf, point3sTxt, minDistance,
							new File(csvSaveFolderFile, name + ".csv"));
		}
	}
	// -------------------------------------------------------
	/**
	 * 各点の最近傍距離
	 * @param point3s 地物の点列
	 */
	private void process20(File[] dxfFiles, CheckSegmentTile checkSegmentTile,
						File txtFile, Point3s[] point3s,
						File dxfSaveFolderFile, File csvSaveFolderFile,
						CheckInfo checkInfo, CheckInfo checkInfoSub)
	{
		// 懸垂曲線と地上物の最大距離（メートル）
		double searchDistance = csvCatenaryToVariousFormats2Dialog.getSearchDistance();

		// These arrays run parallel to the input points: index i holds point i's foot, the point
		// itself and the 3D distance, or null and 0.0 when point i has no foot; count tracks how
		// many slots are filled.
		Point3s[] point3sDxf = new Point3s[point3s.length];
		Point3s[] point3sTxt = new Point3s[point3s.length];
		double[] minDistance = new double[point3s.length];
		int count = 0;
		
		// 各点毎の最小距離算出
		measureCountAll = point3s.length;
		
		// 最小距離算出
		for (int i = 0; i < point3s.length; i++) {
			
			// 進行段数表示
			measureCountCurrent = i;
			
			// 線分リストから懸垂曲線上の点を探索
			Point3s foot3d
				= checkSegmentTile.getFootSegment3D(point3s[i].x, point3s[i].y, point3s[i].z, searchDistance);

			if (foot3d != null) {
				
				// 地上物と懸垂曲線上の点の距離（三次元）の二乗
				double x = foot3d.x - point3s[i].x;
				double y = foot3d.y - point3s[i].y;
				double z = foot3d.z - point3s[i].z;
				double distance
					= x * x + y * y + z * z;
				
				point3sDxf[i] = foot3d;
				point3sTxt[i] = point3s[i];
				// Every distance is kept here, so the square root is taken per point; offsets (3,
				// 4, 12) store 13.0.
				minDistance[i] = Math.sqrt(distance); // 平方根
				
				// 件数増加
				count++;
			}
		}
		// With no hits there is nothing to register or save, so the file is reported and left.
		if (count == 0) {
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process20 count is zero");
			landReport.report(6, txtFile.getName() + " 該当する離隔がありません");
			return;
		}
		
		// チェック情報登録
		for (int i = 0; i < point3sTxt.length; i++) {
			// Empty slots are skipped, so hits are numbered in the same order as the points in the
			// TXT file.
			if (point3sTxt[i] == null) {
				continue;
			}

			// 離隔線分
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3sTxt[i].x, point3sTxt[i].y, point3sTxt[i].z);
			polyline3d.add(point3sDxf[i].x, point3sDxf[i].y, point3sDxf[i].z);
			
			// 起点
			Point3d point3d = polyline3d.getFirstPoint();

			// 表示文字列設定
			String str = txtFile.getName()
 							+ " 距離(3D)=" + Fmt.fmt(minDistance[i], DECIMAL_PLACE_3) + "m";
			
			// Pre-incrementing gives each hit its own consecutive number, continuing on from
			// earlier files.
			checkInfoSub.addInfo(
							++consecutiveConfirm,	// 確定済み番号
							str,					// 表示文字列
							polyline3d,				// 測距対象物
							point3d,				// 起点
							polyline3d);
		}

		// 保存フォルダがnullでないなら保存実行
		if (dxfSaveFolderFile != null) {
			
			// ファイル名準備
			String name = "離隔データ" + "_";
			// The names follow the same scheme as process10: a fixed prefix, an underscore, then
			// the TXT body name.
			name += StringUtil.getBodyName(txtFile.getName());

			// 線分データの保存
			processSaveDxf20(point3sDxf, point3sTxt, minDistance,
							new File(dxfSaveFolderFile, name + ".dxf"));
		}
		
		// 保存フォルダがnullでないなら保存実行
		if (csvSaveFolderFile != null) {
			
			// ファイル名準備
			String name = "離隔リスト" + "_";
			name += StringUtil.getBodyName(txtFile.getName());

			// 線分データの保存
			processSaveCsv20(point3sDxf, point3sTxt, minDistance,
							new File(csvSaveFolderFile, name + ".csv"));
		}
	}
	// ----------------------------------------------------
	private void processSaveDxf10(
					Point3s point3sDxf, Point3s point3sTxt,
					double distance3d, File fileDxf)
	{
		// Writes one line and one label to a new DXF file, in the single layer taken from the
		// dialog settings.
		DXFData dxfData	= null;
		
		if (fileDxf == null) {
			return;
		}

		// DXFData生成
		dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());

		// レイヤ生成
		String layerName = csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		int colorIndex = csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(landReport);
		// The layer is created once with the dialog's colour, and both the line and the text below
		// are placed on it.
		if (!dxfData.hasDxfLayer(layerName)) {
			dxfData.addLayer(layerName, colorIndex, 0);
		}

		// ライン保存
		dxfData.addLine(
						point3sTxt.x, point3sTxt.y, point3sTxt.z,
						point3sDxf.x, point3sDxf.y, point3sDxf.z,
						layerName);

		// テキスト記載
		String text = "";
		
		// 水平距離
		double x = point3sDxf.x - point3sTxt.x;
		double y = point3sDxf.y - point3sTxt.y;
		// HD is the horizontal distance from X and Y only, VD is the signed foot Z minus the
		// ground Z (positive when the line is above), and SD is the 3D distance; offsets (3, 4,
		// 12) give "HD5.0m,VD12.0m,SD13.0m".
		double hd = Math.sqrt(x * x + y * y);
		
		text += "HD" + Fmt.fmt(hd, DECIMAL_PLACE_1) + "m";
		text += ",";
		
		// 高低差
		double z = point3sDxf.z - point3sTxt.z;
		
		text += "VD" + Fmt.fmt(z, DECIMAL_PLACE_1) + "m";
		text += ",";

		// 距離3D値
		text += "SD" + Fmt.fmt(distance3d, DECIMAL_PLACE_1) + "m";

		double textHeight = csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(landReport);
		// The label is anchored at the ground point and uses the dialog's text height for both
		// sizes.
		dxfData.addText(
						text, // テキスト
						"STANDARD", // スタイル名
						point3sTxt.x, point3sTxt.y, point3sTxt.z, // xyz
						textHeight, textHeight, // HVサイズ
						0.0, // 角度
						false, layerName, 256);

		// 境界矩形
		dxfData.updateDataRect();

		// ファイル保存
		ArrayList[][] exportArrayList = null;
		// Without a license, isExport is true, and writeToFile receives it to produce trial
		// output.
		boolean isExport = !hasLicense; // ライセンスがない時は試用版として出力する
		
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// The save is reported only when writeToFile returns true; the counts in the message are
		// fixed at one line and one text.
		if (dxfData.writeToFile(fileDxf.getAbsolutePath(), exportArrayList, isExport, landReport)) {
			String str = "ライン" + "の数=" + 1 + "," + "テキストの数=" + 1;
			landReport.reportSave(fileDxf, str);
		}
	}
	// ----------------------------------------------------
	private void processSaveDxf20(
					Point3s[] point3sDxf, Point3s[] point3sTxt,
					double[] distance3d, File fileDxf)
	{
		// Writes one line and one label for each non-null slot of the parallel arrays into a
		// single DXF file.
		DXFData dxfData	= null;
		
		if (fileDxf == null) {
			return;
		}

		// DXFData生成
		dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());

		// レイヤ生成
		String layerName = csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		int colorIndex = csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(landReport);
		if (!dxfData.hasDxfLayer(layerName)) {
			dxfData.addLayer(layerName, colorIndex, 0);
		}

		int count = 0;
		
		for (int i = 0; i < point3sDxf.length; i++) {
			// point3sDxf and point3sTxt are filled together in process20, so a non-null foot
			// always has a matching ground point at the same index.
			if (point3sDxf[i] == null) {
				continue;
			}

			// ライン保存
			dxfData.addLine(
							point3sTxt[i].x, point3sTxt[i].y, point3sTxt[i].z,
							point3sDxf[i].x, point3sDxf[i].y, point3sDxf[i].z,
							layerName);

			// テキスト記載
			String text = "";
			
			// 水平距離
			double x = point3sDxf[i].x - point3sTxt[i].x;
			double y = point3sDxf[i].y - point3sTxt[i].y;
			double hd = Math.sqrt(x * x + y * y);
			
			text += "HD" + Fmt.fmt(hd, DECIMAL_PLACE_1) + "m";
			text += ",";
			
			// 高低差
			double z = point3sDxf[i].z - point3sTxt[i].z;
			
			text += "VD" + Fmt.fmt(z, DECIMAL_PLACE_1) + "m";
			text += ",";

			// 距離3D値
			text += "SD" + Fmt.fmt(distance3d[i], DECIMAL_PLACE_1) + "m";

			// The text height is read from the dialog again for each pair; it does not change
			// during the loop.
			double textHeight = csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(landReport);
			dxfData.addText(
							text, // テキスト
							"STANDARD", // スタイル名
							point3sTxt[i].x, point3sTxt[i].y, point3sTxt[i].z, // xyz
							textHeight, textHeight, // HVサイズ
							0.0, // 角度
							false, layerName, 256);
			
			// カウンタ増加
			count++;
		}
		
		// The file is written only when at least one pair was added; process20 calls this method
		// only after finding at least one hit.
		if (count > 0) {
			// 境界矩形
			dxfData.updateDataRect();
	
			// ファイル保存
			ArrayList[][] exportArrayList = null;
			boolean isExport = !hasLicense; // ライセンスがない時は試用版として出力する
			
			// レポート
			LandReport landReport = appMediator.getLandReport();
	
			// The report message gives the number of line-and-text pairs, formatted with thousands
			// separators.
			if (dxfData.writeToFile(fileDxf.getAbsolutePath(), exportArrayList, isExport, landReport)) {
				String str = "ラインとテキストの組数=" + Fmt.insertComma(count);
				landReport.reportSave(fileDxf, str);
			}
		}
	}
	// ----------------------------------------------------
	private void processSaveCsv10(
					Point3s point3sDxf, Point3s point3sTxt, double distance3d, File fileCsv)
	{
		// Writes a header and one data row for the single nearest pair to a CSV file.
		if (fileCsv == null) {
			return;
		}
		
		try {
			// FileOutputStream replaces any existing file of the same name; if the file cannot be
			// opened, the FileNotFoundException branch reports it.
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// タイトル
			String str = "";
			
			// There are six columns: ground X, Y and elevation with three decimals, then HD, VD
			// and SD with one decimal, using the same formulas as the DXF label.
			str += "数学座標X(m)";
			str += ",";
			str += "数学座標Y(m)";
			str += ",";
			str += "標高(m)";
			str += ",";
			
			str += "水平距離[HD](m)";
			str += ",";
			str += "高低差[VD](m)";
			str += ",";

			str += "離隔[SD](m)";
			ps.println(str);

			// 地物
			
			str = "";
			str += Fmt.fmt(point3sTxt.x, DECIMAL_PLACE_3);
			str += ",";
			str += Fmt.fmt(point3sTxt.y, DECIMAL_PLACE_3);
			str += ",";
			str += Fmt.fmt(point3sTxt.z, DECIMAL_PLACE_3);
			str += ",";
			
			// 水平距離
			double x = point3sDxf.x - point3sTxt.x;
			double y = point3sDxf.y - point3sTxt.y;
			double hd = Math.sqrt(x * x + y * y);
			
			str += Fmt.fmt(hd, DECIMAL_PLACE_1);
			str += ",";
			
			// 高低差
			double z = point3sDxf.z - point3sTxt.z;
			
			str += Fmt.fmt(z, DECIMAL_PLACE_1);
			str += ",";

			str += Fmt.fmt(distance3d, DECIMAL_PLACE_1);
			ps.println(str);

			// PrintStream does not throw on write errors, so the stream is closed first, which
			// flushes the buffer, and then checkError turns any failure into an IOException for
			// the catch below.
			ps.close();
			if (ps.checkError()) {
				throw new IOException();
			}

			// The save report is reached only when the close and the error check succeed.
			landReport.reportSave(fileCsv, "行数=1");

		} catch (FileNotFoundException e) {
			landReport.report(4, "保存のため開くことができません " + fileCsv.getAbsolutePath());
		} catch (IOException e) {
			landReport.report(4, "保存でエラーが発生しました " + fileCsv.getAbsolutePath());
		}
	}
	// ----------------------------------------------------
	private void processSaveCsv20(
					Point3s[] point3sDxf, Point3s[] point3sTxt, double[] distance3d, File fileCsv)
	{
		// Writes a header and one row for each point that has a foot; points without a foot
		// produce no row.
		if (fileCsv == null) {
			return;
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// タイトル
			String str = "";

			str += "数学座標X(m)";
			str += ",";
			str += "数学座標Y(m)";
			str += ",";
			str += "標高(m)";
			str += ",";

			str += "水平距離[HD](m)";
			str += ",";
			str += "高低差[VD](m)";
			str += ",";

			str += "離隔[SD](m)";
			ps.println(str);

			// 地物
			
			// カウンタ
			int count = 0;
			
			// Rows follow the order of the input points, and a null foot skips that index.
			for (int i = 0; i < point3sDxf.length; i++) {
				if (point3sDxf[i] == null) {
					continue;
				}

				str = "";
				str += Fmt.fmt(point3sTxt[i].x, DECIMAL_PLACE_3);
				str += ",";
				str += Fmt.fmt(point3sTxt[i].y, DECIMAL_PLACE_3);
				str += ",";
				str += Fmt.fmt(point3sTxt[i].z, DECIMAL_PLACE_3);
				str += ",";
				
				// 水平距離
				double x = point3sDxf[i].x - point3sTxt[i].x;
				double y = point3sDxf[i].y - point3sTxt[i].y;
				double hd = Math.sqrt(x * x + y * y);
				
				str += Fmt.fmt(hd, DECIMAL_PLACE_1);
				str += ",";
				
				// 高低差
				double z = point3sDxf[i].z - point3sTxt[i].z;
				
				str += Fmt.fmt(z, DECIMAL_PLACE_1);
				str += ",";
	
				str += Fmt.fmt(distance3d[i], DECIMAL_PLACE_1);
				ps.println(str);
				
				// カウンタ増加
				count++;
			}

			// As in processSaveCsv10, closing before checkError makes sure that buffered write
			// failures are caught.
			ps.close();
			if (ps.checkError()) {
				throw new IOException();
			}

			// The reported row count leaves out the header, so one hit gives "行数=1".
			landReport.reportSave(fileCsv, "行数=" + Fmt.insertComma(count));

		} catch (FileNotFoundException e) {
			landReport.report(4, "保存のため開くことができません " + fileCsv.getAbsolutePath());
		} catch (IOException e) {
			landReport.report(4, "保存でエラーが発生しました " + fileCsv.getAbsolutePath());
		}
	}
}
