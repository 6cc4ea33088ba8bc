/*
 * Splits LAS point clouds into kept points and noise. A point counts as noise when too few other
 * points lie within a sphere of user-chosen radius around it. A polygon can limit the test to its
 * inside or outside, and points on the other side are kept unchanged. processDialog, or
 * processDialogForBatch, must run first because every later step reads its settings from the
 * shared lasFilteringNoise5Dialog field. process00 then runs the chain 01 → 02 → 03 → 04.
 * process03 resolves single-file or folder input and the output paths, and process04 reads,
 * classifies, splits and writes one file at a time while updating the inherited progress and
 * cancel fields.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASFilteringNoise5Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASのノイズを除去(表面)";
	/**
	 * Created on the first dialog call and reused afterwards, so its settings carry over between
	 * runs.
	 */
	private LASFilteringNoise5Dialog lasFilteringNoise5Dialog;

	public LASFilteringNoise5Action(boolean useTester, AppMediator appMediator) {
		super(MENU_NAME, useTester, appMediator);
	}

	// ライセンスが設定されているかチェック
	private void processCheckLicense() {
		// hasLicense is only ever set to true here and never reset to false in this class.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// ダイアログ棒が実行
	// 戻り値はキャンセルかどうか
	// true ＝ 実行を継続
	// false ＝ キャンセル
	public boolean processDialog() {
		// ライセンスが設定されているかチェック
		processCheckLicense();

		// ライセンスが設定されていないときは続行するか確認する
		if (!hasLicense) {
			// Without a license the user may still continue, and hasLicense stays false, which is
			// later passed to LASWriter.
			boolean ret = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!ret) {
				return false;
			}
		}

		// クラス名
		String className = Util.getClassName();

		// ランドフレーム
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの作成
		if (lasFilteringNoise5Dialog == null) {
			// An interactive run passes no ini file, while the batch path below passes one.
			lasFilteringNoise5Dialog = new LASFilteringNoise5Dialog(MENU_NAME, className, null, appMediator);
			lasFilteringNoise5Dialog.initialize();
			lasFilteringNoise5Dialog.pack();
			lasFilteringNoise5Dialog.setLocationToCenter(landFrame);
		}
		else {
			lasFilteringNoise5Dialog.initialize();
		}

		// ダイアログの表示
		lasFilteringNoise5Dialog.setVisible(true);
		// Returns true only when the dialog ended with OK, so closing or cancelling stops the
		// whole action.
		if (!lasFilteringNoise5Dialog.isOK()) {
			return false;
		}
		return true;
	}

	// バッチ用にダイアログを準備する（表示はしない）
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// ライセンスが設定されているかチェック
		processCheckLicense();

		// クラス名
		String className = Util.getClassName();

		// ランドフレーム
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの作成
		if (lasFilteringNoise5Dialog == null) {
			lasFilteringNoise5Dialog = new LASFilteringNoise5Dialog(MENU_NAME, className, iniFile, appMediator);
			lasFilteringNoise5Dialog.initialize();
			lasFilteringNoise5Dialog.pack();
			lasFilteringNoise5Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog first loads the new ini file, so that initialize below works with
			// the batch settings rather than the previous run's.
			lasFilteringNoise5Dialog.updateIni(true, iniFile);
			lasFilteringNoise5Dialog.initialize();
		}
	}

	// 00A
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// 01
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	// 01A
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// 01B ライセンスが設定されていないときはメッセージ表示
		if (!hasLicense) {
			String message = menuName + " - ライセンスが設定されていません";
			// A missing license is only reported, and processing still continues into process02.
			landReport.report(4, message);
		}
		
		// 02A
		process02(checkInfo, confirmInfo, rect3d);
	}

	// 02A
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// 球の半径
		double sphereRadius = lasFilteringNoise5Dialog.getSphereRadius(landReport);
		// Radius and threshold are reported once per run here, and process04 reads them again for
		// each file.
		String message = "検索範囲の球の半径  = " + sphereRadius;
		landReport.report(3, message);

		// 球内の他のポイント数
		int countNotNoise = lasFilteringNoise5Dialog.getCountNotNoise();
		
		message = "球内の他のポイント数（ノイズと判定しないポイント数）  = " + countNotNoise;
		landReport.report(3, message);

		// 03
		process03(checkInfo, confirmInfo, rect3d);
	}

	// 03A
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		String path00 = lasFilteringNoise5Dialog.getOpenLas();
		
		// With no input path nothing is processed and no output is written.
		if (path00 == null || path00.length() == 0) {
			String message = "入力のLASが指定されていません";
			landReport.report(4, message);
			return;
		}
		
		// 三角面多角形
		TriPointTile triPointTile = null;
		
		// ポリゴン
		String path01 = lasFilteringNoise5Dialog.getOpenAny();
		if (path01 != null && path01.length() > 0) {
			// 三角面多角形の作成
			triPointTile = DifferentExtensions.createTriPointTile(2, path01,
					lasFilteringNoise5Dialog.getCoordSystemNumber(), checkInfo, appMediator);
			// If the polygon file cannot be turned into a triangle tile, the whole run stops
			// before any LAS file is read.
			if (triPointTile == null) {
				return;
			}

			// 調定対象の表示
			boolean bln0 = lasFilteringNoise5Dialog.isTargetInside();
			boolean bln1 = lasFilteringNoise5Dialog.isTargetOutside(); 
			// Only the inside flag picks the message, so any state other than inside is reported
			// as outside.
			if (bln0) {
				String message = "ノイズ除去の対象 = ポリゴンの内側";
				landReport.report(3, message);
			}
			else {
				String message = "ノイズ除去の対象 = ポリゴンの外側";
				landReport.report(3, message);
			}
			appMediator.showReportLastRow();
		}
		
		// 1つのファイルかどうか
		if (!lasFilteringNoise5Dialog.isFileOrFolderFile()) {
			// Folder mode: every LAS file in the folder is processed, each with the same polygon
			// and settings.
			File folderFile = new File(path00);
			
			// 入力フォルダ中のLASファイル一覧
			File[] files = LASFileFilter.listLasFiles(folderFile, landReport);
			if (files == null) {
				return;
			}
			
			String message = "入力フォルダ = " + folderFile.getAbsolutePath();
			landReport.report(3, message);
			
			// 出力フォルダがある場合に保存
			File outFolderTarget = null;
			File outFolderOthers = null;
			
			// 保存(目的)フォルダ
			String savePath0 = lasFilteringNoise5Dialog.getSaveLasTarget();
			if (savePath0 != null && savePath0.length() > 0) {
				outFolderTarget = new File(savePath0);
				// A missing output folder aborts before any file is processed, because outputs are
				// named after the inputs inside it.
				if (!outFolderTarget.exists()) {
					message = outFolderTarget.getAbsolutePath() + " フォルダがありません";
					landReport.report(4, message);
					return;
				}
				
				message = "LASの出力フォルダ = " + outFolderTarget.getAbsolutePath();
				landReport.report(3, message);
			}
			
			// 保存(残り)フォルダ
			String savePath1 = lasFilteringNoise5Dialog.getSaveLasOthers();
			if (savePath1 != null && savePath1.length() > 0) {
				outFolderOthers = new File(savePath1);
				if (!outFolderOthers.exists()) {
					message = outFolderOthers.getAbsolutePath() + " フォルダがありません";
					landReport.report(4, message);
					return;
				}
				
				message = "LASの出力フォルダ = " + outFolderOthers.getAbsolutePath();
				landReport.report(3, message);
			}
			
			// Per-file progress text is built from a 1-based index, for example "2 / 5 name.las",
			// and the point counters are reset before each file.
			for (int i = 0; i < files.length; i++) {
				measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				
				File targetLas = null;
				if (outFolderTarget != null) {
					// Each output keeps the input file's name, so target and others are told apart
					// only by their folders.
					targetLas = new File(outFolderTarget, files[i].getName());
				}
				
				File othersLas = null;
				if (outFolderOthers != null) {
					othersLas = new File(outFolderOthers, files[i].getName());
				}
				
				// 04A
				process04(files[i], triPointTile, targetLas, othersLas
						, checkInfo, confirmInfo, rect3d);
				
				// キャンセルを確認する
				if (measureCanceled) {
					// Cancelling during one file stops the loop, so the remaining files are not
					// read.
					return;
				}
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
			}
		}
		else {
			File fileInput = new File(path00);
			if (!fileInput.exists()) {
				String message = path00 + " ファイルがありません";
				landReport.report(4, message);
				return;
			}

			if (!fileInput.isFile()) {
				String message = path00 + " ファイルではありません";
				landReport.report(4, message);
				return;
			}
			
			// 保存(目的)
			File targetLas = null;
			String savePath0 = lasFilteringNoise5Dialog.getSaveLasTarget();
			if (savePath0 != null && savePath0.length() > 0) {
				// The save path is resolved against the input path first, and then gets ".las"
				// added when it lacks that extension, so "out" becomes "out.las".
				savePath0 = DialogSave.processSaveIsFolder(path00, savePath0);
				if (!StringUtil.isSameExtension(savePath0, "las")) {
					savePath0 = savePath0 + ".las";
				}
				targetLas = new File(savePath0);
			}
			
			// 保存(残り)
			File othersLas = null;
			String savePath1 = lasFilteringNoise5Dialog.getSaveLasOthers();
			if (savePath1 != null && savePath1.length() > 0) {
				savePath1 = DialogSave.processSaveIsFolder(path00, savePath1);
				if (!StringUtil.isSameExtension(savePath1, "las")) {
					savePath1 = savePath1 + ".las";
				}
				othersLas = new File(savePath1);
			}
			
			measureString0 = fileInput.getName();
			
			// 04A
			process04(fileInput, triPointTile, targetLas, othersLas
					,checkInfo, confirmInfo, rect3d);
		}
	}
	
	// 04A
	private void process04(File inputFile, TriPointTile triPointTile, File outputLasTarget, File outputLasOthers
			, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// LASの読み込み
		LASData lasData0 = LASReaderUtil.readLasFile(inputFile, null, landReport, false, appMediator.getLandFrame()); 
		// A read failure only skips this file, and in folder mode the loop goes on to the next
		// one.
		if (lasData0 == null) {
			Chk.wrt("LASFilteringNoise5Action::process04 for " + inputFile.getAbsolutePath()); 
			return;
		}
		
		// 配列の取り出し
		LASPoint[] lasPoint0 = lasData0.getLasPoint();
		if (lasPoint0 == null) {
			ErrorLog.println("LASFilteringNoise5Action::process04 lasPoint0 is null");
			return;
		}

		// 外接六面体の取り出し
		Rect3d rect3dLas = lasData0.getRect3d();
		if (rect3dLas == null) {
			ErrorLog.println("LASFilteringNoise5Action::process04 rect3dLas is null");
			return;
		}
		
		// 外接六面体の線
		Polyline3d rect3dLasLine4d = rect3dLas.createPolyline3dBox1();
		
		// 外接六面体の代表点
		Point3d pointRangeLas = rect3dLas.createPoint3d();
		
		// The file's bounding box is added to checkInfo before the counters are reset to 0 for
		// the point pass.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "LASの範囲 " + inputFile.getName(), rect3dLasLine4d, pointRangeLas, rect3dLasLine4d);

		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
		
		// Each point gets a fresh DataSet in its temporary slot, and both later passes cast that
		// slot back, so this pass must come first.
		for (int i = 0; i < lasPoint0.length; i++) {
			DataSet dataSet = new DataSet();
			lasPoint0[i].setTemporary(dataSet);
		}
		
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		// 球の半径
		double sphereRadius = lasFilteringNoise5Dialog.getSphereRadius(null);
		double sphereSquared = sphereRadius * sphereRadius;
		
		// 球内の他のポイント数
		int countNotNoise = lasFilteringNoise5Dialog.getCountNotNoise();

		// ポリゴンの内側・外側のどちらが対象か
		boolean bln0 = lasFilteringNoise5Dialog.isTargetInside();
		boolean bln1 = lasFilteringNoise5Dialog.isTargetOutside();
		
		// チェッカーの作成
		PointChecker pointChecker = LASPointUtil.createPointChecker(lasPoint0);
		appMediator.updateMemoryStatus();

		measureCountAll = lasPoint0.length;
		for (int i = 0; i < lasPoint0.length; i++) {
			measureCountCurrent = i; 
			measureString1 = Fmt.insertComma(i + 1) + " / " + Fmt.insertComma(lasPoint0.length);
			LASPoint lasPoint = lasPoint0[i];
			DataSet dataSet = (DataSet) lasPoint.getTemporary();
			
			// ポリゴンがあるかどうか
			if (triPointTile != null) {
				// 中にあるかどうか
				if (triPointTile.isInTriangle(lasPoint.x, lasPoint.y)) {
					// ポリゴンの内側が対象でない場合
					if (!bln0) {
						dataSet.isNotNoise = true;
						continue;
					}
				}
				else {
					// ポリゴンの外側が対象でない場合
					if (!bln1) {
						dataSet.isNotNoise = true;
						continue;
					}
				}
			}

			// 球内のポイントの一覧
			Point3s[] arrayInSphere = pointChecker.listInSphereSort(lasPoint.x, lasPoint.y, lasPoint.z, sphereRadius);

			// A point is kept only when the sphere list is longer than the threshold. With
			// countNotNoise = 3, a list of 4 keeps it, while 3 entries or a null list mark it as
			// noise.
			if (arrayInSphere != null && arrayInSphere.length > countNotNoise) {
				// ノイズではなかった
				dataSet.isNotNoise = true;
			}
			else {
				// 実際のノイズ
				dataSet.isNotNoise = false;
			}
			
			// キャンセルのチェック
			if (measureCanceled) {
				break;
			}
		}

		// キャンセルのチェック
		if (measureCanceled) {
			return;
		}
		
		// 除去しない
		ArrayList<LASPoint> arrayListLasPointTarget = new ArrayList<LASPoint>(lasPoint0.length);
		
		// そのた
		ArrayList<LASPoint> arrayListLasPointOthers = new ArrayList<LASPoint>(lasPoint0.length);
		for (int i = 0; i < lasPoint0.length; i++) {
			DataSet dataSet = (DataSet) lasPoint0[i].getTemporary();
			if (dataSet.isNotNoise) {
				// 除去しない
				arrayListLasPointTarget.add(lasPoint0[i]);
			}
			else {
				// そのた
				arrayListLasPointOthers.add(lasPoint0[i]);
			}
		}
		
		// LASヘッダ部の取り出し
		LASHeader lasHeader = lasData0.getLasHeader();
		
		// フォーマットID
		int id1 = lasHeader.getPointDataFormatID1();
		
		// ジェネレーターソフトウェア
		byte[] geneBytes = lasHeader.getGenerationSoftware0();
		
		// 可変長レコード
		long count = lasHeader.getNumberOfVariableLengthRecords();
		byte[] bytes = lasHeader.getVariableLengthRecord();
		
		// LASの保存(除去しない)
		if (outputLasTarget != null && !arrayListLasPointTarget.isEmpty()) {
			LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(arrayListLasPointTarget);
			
			LASWriter lasWriter = new LASWriter();
			
			measureString0 = "保存 " + outputLasTarget.getAbsolutePath();
			int pointCount = lasWriter.saveLasFile1(lasHeader
					, lasPointArray, geneBytes, count, id1, bytes, outputLasTarget, hasLicense, this);
			// The saved file is reported only when the writer returns a positive count. The number
			// shown is the array length, not the returned value.
			if (pointCount > 0) {
				landReport.reportSave(outputLasTarget, "点数=" + Fmt.insertComma(lasPointArray.length));
			}
		}
		
		// LASの保存(そのた)
		if (outputLasOthers != null && !arrayListLasPointOthers.isEmpty()) {
			LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(arrayListLasPointOthers);
			
			LASWriter lasWriter = new LASWriter();

			measureString0 = "保存 " + outputLasOthers.getAbsolutePath();
			int pointCount = lasWriter.saveLasFile1(lasHeader
					, lasPointArray, geneBytes, count, id1, bytes, outputLasOthers, hasLicense, this);
			if (pointCount > 0) {
				landReport.reportSave(outputLasOthers, "点数=" + Fmt.insertComma(lasPointArray.length));
			}
		}
		
	}

	/**
	 * Per-point classification flag, stored in each LASPoint's temporary slot between the classify
	 * and split passes.
	 */
	private class DataSet {
		boolean isNotNoise;
	}

}
