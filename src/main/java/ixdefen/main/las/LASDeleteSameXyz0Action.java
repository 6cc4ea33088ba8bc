/*
 * Splits the points of one or more target LAS files into two groups by comparing them with a set
 * of reference LAS files, and writes each group to its own output folder. A dialog, either shown
 * to the user or loaded from an ini file for batch runs, supplies the paths and options. The
 * dialog must be prepared before processing starts, because every processing step reads its
 * settings from that dialog. Processing runs in a fixed chain from process00 through process04 to
 * processSaveLas: validate the settings, build a point checker from the reference files, then
 * split and save each target file in turn.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class LASDeleteSameXyz0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASの同じXYZ点を削除";

	/**
	 * Created on first use by processDialog or processDialogForBatch and reused after that, so the
	 * process methods depend on one of those having run first.
	 */
	private LASDeleteSameXyz0Dialog lasDeleteSameXyz0Dialog;

	public LASDeleteSameXyz0Action(boolean showIcon, AppMediator appMediator) {
		super(MENU_NAME, showIcon, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so a license that was granted once
	 * stays in effect for later runs of this action.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		// アプリ全体に渡って影響するライセンスオプション
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 *
	 * @return boolean true:処理してもよい false:処理してはいけない
	 */
	@Override
	public boolean processDialog() {
		// The license check runs before the confirmation prompt, so the prompt appears only when
		// neither license option is set.
		processCheckLicense();

		if (!hasLicense) {
			boolean confirmOk = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません");
			if (!confirmOk) {
				return false;
			}
		}

		String manualID = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is sized and centred once, when it is created; on later calls its existing
		// window is re-initialised and keeps its place.
		if (lasDeleteSameXyz0Dialog == null) {
			lasDeleteSameXyz0Dialog = new LASDeleteSameXyz0Dialog(
					MENU_NAME, manualID, null, appMediator);
			lasDeleteSameXyz0Dialog.initialize();
			lasDeleteSameXyz0Dialog.pack();
			lasDeleteSameXyz0Dialog.setLocationToCenter(frame);
		} else {
			lasDeleteSameXyz0Dialog.initialize();
		}
		lasDeleteSameXyz0Dialog.setVisible(true);
		// A cancelled dialog returns false, so no processing runs.
		if (!lasDeleteSameXyz0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用にダイアログを表示せずに準備する
	 *
	 * @param iniFile 設定を読み込むファイル
	 * @param reportable Reportable
	 */
	public void processDialogForBatch(File iniFile,
			Reportable reportable) {
		processCheckLicense();

		String manualID = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		if (lasDeleteSameXyz0Dialog == null) {
			lasDeleteSameXyz0Dialog = new LASDeleteSameXyz0Dialog(
					MENU_NAME, manualID, iniFile, appMediator);
			lasDeleteSameXyz0Dialog.initialize();
			lasDeleteSameXyz0Dialog.pack();
			lasDeleteSameXyz0Dialog.setLocationToCenter(frame);
		} else {
			// A reused dialog has to be pointed at the new ini file before initialize, so that it
			// reloads its settings from that file and not the previous one.
			lasDeleteSameXyz0Dialog.updateIni(true, iniFile);
			lasDeleteSameXyz0Dialog.initialize();
		}
	}

	/**
	 * @param rangeInfo
	 * @param detailInfo
	 * @param rect3D
	 * @return					常に true
	 */
	@Override
	public boolean process00(CheckInfo rangeInfo, CheckInfo detailInfo, Rect3d rect3D) {
		process01(rangeInfo, detailInfo, rect3D);
		return true;
	}

	/**
	 * ライセンスが無ければ報告してから処理を続ける
	 *
	 * @param rangeInfo
	 * @param detailInfo
	 * @param rect3D
	 */
	public void process01(CheckInfo rangeInfo, CheckInfo detailInfo, Rect3d rect3D) {

		// A missing license is only reported here; processing continues, and hasLicense is passed
		// on to the writer later.
		if (!hasLicense) {
			landReport.report(4,
					menuName + " - " + "ライセンスが設定されていません");
		}
		process02(rangeInfo, detailInfo, rect3D);
	}

	public void process02(CheckInfo rangeInfo, CheckInfo detailInfo, Rect3d rect3D) {
		boolean isProcessDeleteSame = lasDeleteSameXyz0Dialog.isProcessDeleteSame();
		boolean isProcessDeleteSphere = lasDeleteSameXyz0Dialog.isProcessDeleteSphere();
		landReport.report(3, "同一XYZ座標のポイントを削除 = " + isProcessDeleteSame);
		landReport.report(3, "球内のポイントを削除 = " + isProcessDeleteSphere);

		if (isProcessDeleteSphere) {
			double sphereRadius = lasDeleteSameXyz0Dialog.getSphereRadius();
			// The radius is checked only when sphere deletion is selected, so a zero radius is
			// accepted when only same-XYZ deletion is on.
			if (sphereRadius <= 0) {
				landReport.report(4, "ダイアログで指定されている半径が" + sphereRadius + "です");
				return;
			}
			landReport.report(3, "球の半径 = " + sphereRadius);
		}
		boolean isFileOrFolderFile = lasDeleteSameXyz0Dialog.isFileOrFolderFile();
		String openLasTargetStr = lasDeleteSameXyz0Dialog.getOpenLasTarget();
		if (openLasTargetStr == null || openLasTargetStr.length() == 0) {
			landReport.report(4, "対象のLASファイルが指定されていません");
			return;
		}
		File []openLasTargetFiles;
		// One file-or-folder choice governs both the target and the reference paths; in folder
		// mode each path is expanded into its LAS files, and a null listing stops the run.
		if (isFileOrFolderFile) {
			openLasTargetFiles = new File[1];
			openLasTargetFiles[0] = new File(openLasTargetStr);
			if (! openLasTargetFiles[0].exists()) {
				landReport.report(4,
						openLasTargetFiles[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			File openLasTargetDir = new File(openLasTargetStr);
			if (! openLasTargetDir.exists()) {
				landReport.report(4,
						openLasTargetDir.getAbsolutePath() + "がありません");
				return;
			}
			openLasTargetFiles = LASFileUtil.listupLasFiles(openLasTargetDir, landReport);
			if (openLasTargetFiles == null) {
				return;
			}
		}
		String openLasReferStr = lasDeleteSameXyz0Dialog.getOpenLasRefer();
		if (openLasReferStr == null || openLasReferStr.length() == 0) {
			landReport.report(4, "参照のLASファイルが指定されていません");
			return;
		}
		File []openLasReferFiles;
		if (isFileOrFolderFile) {
			openLasReferFiles = new File[1];
			openLasReferFiles[0] = new File(openLasReferStr);
			if (! openLasReferFiles[0].exists()) {
				landReport.report(4,
						openLasReferFiles[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			File openLasReferDir = new File(openLasReferStr);
			if (! openLasReferDir.exists()) {
				landReport.report(4,
						openLasReferDir.getAbsolutePath() + "がありません");
				return;
			}
			openLasReferFiles = LASFileUtil.listupLasFiles(openLasReferDir, landReport);
			if (openLasReferFiles == null) {
				return;
			}
		}
		// An empty output path leaves the folder null, and that group of points is not written at
		// all. A folder that does not exist is only reported, and processing continues.
		File saveLas0Dir = null;
		String saveStr0 = lasDeleteSameXyz0Dialog.getSaveLas0();
		if (saveStr0 != null && saveStr0.length() > 0) {
			saveLas0Dir = new File(saveStr0);
			if (! saveLas0Dir.exists()) {
				landReport.report(4, "lasの保存フォルダがありまえん " + saveLas0Dir.getAbsolutePath());
			}
		}

		File saveSameXyzLasDir = null;
		String saveStr1 = lasDeleteSameXyz0Dialog.getSaveLas1();
		if (saveStr1 != null && saveStr1.length() > 0) {
			saveSameXyzLasDir = new File(saveStr1);
			if (! saveSameXyzLasDir.exists()) {
				landReport.report(4, "lasの保存フォルダがありまえん " + saveSameXyzLasDir.getAbsolutePath());
			}
		}
		process03(openLasTargetFiles, openLasReferFiles, saveLas0Dir, saveSameXyzLasDir, rangeInfo, detailInfo);
	}

	/**
	 * @param openLasTargetFiles
	 * @param openLasReferFiles
	 * @param saveLas0Dir
	 * @param saveSameXyzLasDir
	 * @param rangeInfo
	 * @param detailInfo
	 */
	public void process03(File[] openLasTargetFiles, File[] openLasReferFiles,
			File saveLas0Dir, File saveSameXyzLasDir, CheckInfo rangeInfo, CheckInfo detailInfo) {
		// The reference files are loaded once into a single checker, which is then shared by every
		// target file in the loop below.
		PointChecker pointChecker = LASReaderUtil.createPointChecker(openLasReferFiles, 1.0d, landReport, this, appMediator.getLandFrame());
		if (pointChecker == null) {
			return;
		}
		Rect3d referRect3D = pointChecker.getRect3d();
		if (referRect3D != null) {
			Polyline3d referPolyline3d = referRect3D.createPolyline3dBox1();
			rangeInfo.addInfo(1, "参照のLAS全体の範囲", referPolyline3d, referRect3D.createPoint3d(), referPolyline3d);
		}

		// These progress fields are updated for each file, so that a count like "2 / 5 path"
		// reflects the file currently being processed.
		measureCountAll = openLasTargetFiles.length;
		for (int ii = 0; ii < openLasTargetFiles.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = String.valueOf(ii+1) + " / " + openLasTargetFiles.length + " " + openLasTargetFiles[ii].getAbsolutePath();

			process04(openLasTargetFiles[ii], pointChecker, saveLas0Dir, saveSameXyzLasDir, rangeInfo, detailInfo);
		}
	}

	/**
	 *
	 * @param openLasTargetFile
	 * @param pointChecker
	 * @param saveLasDir0
	 * @param saveSameXyzLasDir
	 * @param rangeInfo
	 * @param detailInfo
	 */
	public void process04(File openLasTargetFile, PointChecker pointChecker, File saveLasDir0, File saveSameXyzLasDir,
			CheckInfo rangeInfo, CheckInfo detailInfo) {
		LASData lasData = LASReaderUtil.readLasFile(openLasTargetFile, null, landReport, false, appMediator.getLandFrame());
		if (lasData == null) {
			Chk.wrt("LASMergeLasToLasAction::process04 for " + openLasTargetFile.getAbsolutePath());
			return;
		}
		Rect3d targetRect3D = lasData.getRect3d();
		if (targetRect3D != null) {
			Polyline3d polyline3d = targetRect3D.createPolyline3dBox1();
			Point3d point3d = targetRect3D.createPoint3d();
			// The counter is incremented before each entry, so each target file's range gets its
			// own number in detailInfo.
			consecutiveConfirm ++;
			detailInfo.addInfo(consecutiveConfirm, "対象のLASの範囲 " + openLasTargetFile.getName(), polyline3d, point3d, polyline3d);
		}
		// 判定
		boolean isProcessDeleteSame = lasDeleteSameXyz0Dialog.isProcessDeleteSame();
		boolean isProcessDeleteSphere = lasDeleteSameXyz0Dialog.isProcessDeleteSphere();
		double sphereRadius = 0;
		if (isProcessDeleteSphere) {
			sphereRadius = lasDeleteSameXyz0Dialog.getSphereRadius();
		}
		LASPoint[] lasPoints = lasData.getLasPoint();
		ArrayList<LASPoint> arrayList0 = new ArrayList<>(lasPoints.length);
		ArrayList<LASPoint> arrayList1 = new ArrayList<>(lasPoints.length);
		// Each point goes into exactly one list or none. If searchPoint finds a match among the
		// reference points, the point goes to arrayList1. Otherwise, with same-XYZ deletion on, it
		// goes to arrayList0. Otherwise, with sphere deletion on, the sphere test decides between
		// the two lists. A point that meets none of these cases is logged and dropped.
		for (int nn = 0; nn < lasPoints.length; nn++) {
			if (pointChecker.searchPoint(lasPoints[nn].x, lasPoints[nn].y, lasPoints[nn].z) != null) {
				arrayList1.add(lasPoints[nn]);
				continue;
			}
			// Same-XYZ deletion is tested before the sphere test, so when both options are on, an
			// unmatched point goes to arrayList0 without any sphere test. For example, a point not
			// found by searchPoint always lands in arrayList0 in that case.
			if (isProcessDeleteSame) {
				arrayList0.add(lasPoints[nn]);
				continue;
			}
			if (isProcessDeleteSphere) {
				// 球の中のポイントは arrayList1、それ以外は arrayList0 へ振り分ける
				boolean isInSphere = pointChecker.isInSphere(lasPoints[nn].x, lasPoints[nn].y, lasPoints[nn].z, sphereRadius, true);
				if (isInSphere) {
					arrayList1.add(lasPoints[nn]);
				} else {
					arrayList0.add(lasPoints[nn]);
				}
				continue;
			}
			ErrorLog.println("LASDeleteSameXyz0Action::process04 unknown");
		}

		Chk.wrt("LASMergeLasToLasAction::process04 arrayList0.size = " + Fmt.insertComma(arrayList0.size()));
		Chk.wrt("LASMergeLasToLasAction::process04 arrayList1.size = " + Fmt.insertComma(arrayList1.size()));
		// Kept points are saved under the target file's name in the first folder, but only when
		// there are any; an empty list writes no file.
		if (saveLasDir0 != null) {
			if (! arrayList0.isEmpty()) {
				LASPoint []saveLas0 = LASPointUtil.systemArraycopy(arrayList0);
				File saveLasFile0 = new File(saveLasDir0, openLasTargetFile.getName());
				String additionalMessage0 = "点数=" + Fmt.insertComma(saveLas0.length);
				processSaveLas(saveLas0, lasData.getLasHeader(), saveLasFile0, additionalMessage0);
			}
		}
		// Matched or in-sphere points are saved under the same file name in the second folder,
		// also using the target file's header.
		if (saveSameXyzLasDir != null) {
			if (! arrayList1.isEmpty()) {
				LASPoint []saveLas1 = LASPointUtil.systemArraycopy(arrayList1);
				File saveLasFile1 = new File(saveSameXyzLasDir, openLasTargetFile.getName());
				String additionalMessage0 = "点数=" + Fmt.insertComma(saveLas1.length);
				processSaveLas(saveLas1, lasData.getLasHeader(), saveLasFile1, additionalMessage0);
			}
		}
	}

	/**
	 * 出力
	 *
	 * @param writerLasPoint
	 * @param lasHeader0
	 * @param saveLasFile0
	 * @param additionalMessage0
	 */
	private void processSaveLas(LASPoint []writerLasPoint, LASHeader lasHeader0, File saveLasFile0, String additionalMessage0) {
		byte []generatingSoftware = null;
		long systemIdentifierFi = 0;
		// The generating-software bytes are copied from the source header only when the dialog
		// option is set; otherwise null is passed to the writer.
		if (lasDeleteSameXyz0Dialog.isGenerationSoftwareOpen()) {
			generatingSoftware = lasHeader0.getGenerationSoftware0();
		}
		long offsetToData	= lasHeader0.getNumberOfVariableLengthRecords(); // VLR
		byte []vlr = lasHeader0.getVariableLengthRecord();
		int pointDataRecordPformat0 = lasHeader0.getPointDataFormatID1();
		measureString0 = "保存 " + saveLasFile0.getAbsolutePath();

		// hasLicense is passed to the writer. The save is reported only when the writer returns a
		// positive count, while the report view is refreshed in every case.
		long saveCount = new LASWriter().saveLasFile1(lasHeader0, writerLasPoint, generatingSoftware,
				offsetToData, pointDataRecordPformat0, vlr, saveLasFile0,
				hasLicense, this);
		if (saveCount > 0) {
			landReport.reportSave(saveLasFile0, additionalMessage0);
		}
		appMediator.showReportLastRow();
	}
}
