/*
 * Clips every .txt TIN file in a chosen input folder to the map sheet named by its file name and
 * writes the result under the same name into a chosen output folder. processDialog shows the
 * dialog and keeps it in a field. process00 then runs process01, process02, process03 and
 * process10 in turn, and each of these reads its settings from that dialog, so processDialog must
 * have been confirmed first. For each file, process10 adds the extent of all input triangles to
 * checkInfoChecked and the sheet rectangle to checkInfoConfirm. Progress and cancellation go
 * through the inherited measure fields.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)ファイルから、TIN(.txt)ファイルを保存する。
 * 図郭の領域だけ保存する。
 *
 */
public class TINTxtToTinTxtClipping0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)からTIN(.txt)(図郭外をクリッピング)";

	private TINTxtToTinTxtClipping0Dialog tinTxtToTinTxtClipping0Dialog;

	public TINTxtToTinTxtClipping0Action(boolean argHasLicense, AppMediator argAppMediator) {
		super(MENU_NAME, argHasLicense, argAppMediator);
	}

	public boolean processDialog() {
		// AppOpt can only switch hasLicense on, never off. Without a licence only a warning is
		// shown and work continues, and hasLicense is later handed to the writer.
		if(AppOpt.isLicenseOK()) hasLicense = true;
		if(!hasLicense) {
			appMediator.showWarningDialog(
					menuName,
					"ライセンスがないので、一部の三角ポリゴンしか保存しません");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use. Later calls just
		// re-initialize it, so it keeps its last position.
		if(tinTxtToTinTxtClipping0Dialog == null) {
			tinTxtToTinTxtClipping0Dialog = new TINTxtToTinTxtClipping0Dialog(MENU_NAME, appMediator);
			tinTxtToTinTxtClipping0Dialog.initialize();
			tinTxtToTinTxtClipping0Dialog.pack();
			tinTxtToTinTxtClipping0Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToTinTxtClipping0Dialog.initialize();
		}
		tinTxtToTinTxtClipping0Dialog.setVisible(true);
		// Returning false here means the user did not confirm, so no processing should follow.
		if(!tinTxtToTinTxtClipping0Dialog.isOK()) return false; 

		return true;
	}

	/**
	 * Always returns true. Problems found per folder or per file are written to landReport rather
	 * than returned.
	 */
	public boolean process00(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dChecked) {
		process01(checkInfoChecked, checkInfoConfirm);
		return true;
	}

	private void process01(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		if(!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoChecked, checkInfoConfirm);
	}

	private void process02(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		boolean isRemoveSteepSlope = tinTxtToTinTxtClipping0Dialog.isProcessRemoveSteepSlope();
		// The dialog setting is only reported at level 3 here, and the report view is scrolled to
		// its newest row.
		landReport.report(3, "ファイル名からの図郭の外側を削除する = " + isRemoveSteepSlope);
		appMediator.showReportLastRow();

		process03(checkInfoChecked, checkInfoConfirm);
	}

	private void process03(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		String inputPathName = tinTxtToTinTxtClipping0Dialog.getOpenTxt();
		if(inputPathName == null || inputPathName.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File inputFolder = new File(inputPathName);
		// A missing input folder ends silently. The other folder checks below report a level 4
		// message first.
		if(!inputFolder.exists()) return;
		if(!inputFolder.isDirectory()) {
			landReport.report(4, inputFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}
		// A null result and an empty array are handled the same way: nothing is processed.
		File[] inputFilesInFolder = TXTFileUtil.listupTxtFiles(inputFolder, landReport);
		if(inputFilesInFolder == null || inputFilesInFolder.length == 0) {
			landReport.report(4, inputFolder.getAbsolutePath() + " に.txtファイルがありません");
			return;
		}

		String outputPathName = tinTxtToTinTxtClipping0Dialog.getSaveTxt();
		if(outputPathName == null || outputPathName.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File outputFolder = new File(outputPathName);
		if(!outputFolder.exists()) {
			landReport.report(4, outputFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}
		if(!outputFolder.isDirectory()) {
			landReport.report(4, outputFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}

		// measureCountCurrent is zero-based while the label is one-based. With 5 files and i = 1
		// the label reads "2 / 5 " followed by the file name.
		measureCountAll = inputFilesInFolder.length;
		for(int i = 0; i < inputFilesInFolder.length; i++) {
			measureCountCurrent = i;
			measureString1 = String.valueOf(i + 1) + " / "
							+ inputFilesInFolder.length + " " 
							+ inputFilesInFolder[i].getName();
			process10(inputFilesInFolder[i], outputFolder, checkInfoChecked, checkInfoConfirm);
			// Cancellation is checked only after process10 returns, so the file in progress is
			// always finished first.
			if(measureCanceled) break;
		}
		if(measureCanceled) landReport.report(3, "処理が途中でキャンセルされました");
		return;
	}






	private void process10(File inputTxtFile, File outputFolder, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		
		String fileName = inputTxtFile.getName();
		

		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 fileName=[" + fileName + "]");


		String bodyName = StringUtil.getBodyName(fileName);
		Chk.wrt("TINDivideByAltitudeAction::process10 bodyName=[" + bodyName + "]");

		String sheetName = bodyName;
		// Only a leading "Tin" or "TIN" is removed. For example "TinABC" becomes "ABC", while
		// "tinABC" is kept whole.
		if(sheetName.indexOf("Tin") == 0 || sheetName.indexOf("TIN") == 0) sheetName = sheetName.substring(3, sheetName.length());

		boolean isMapLevel002500Four = tinTxtToTinTxtClipping0Dialog.isMapLevel002500Four();
		tinTxtToTinTxtClipping0Dialog.isMapLevelNormal();

		Rect2d rect2dSheet = null;
		// The dialog chooses which SheetUtil lookup turns the name into a rectangle. A null result
		// means the name does not identify a sheet, and the file is skipped with a report.
		if(isMapLevel002500Four) {
			rect2dSheet = SheetUtil.getSheetRect2500Four(sheetName, true);
		} else {
			rect2dSheet = SheetUtil.getSheetRectMultiple(sheetName);
		}
		if(rect2dSheet == null) {
			Chk.wrt("TINTxtToTinTxtClipping0Action::processSaveJpg null rect2d");
			landReport.report(
					4,
					inputTxtFile.getAbsolutePath()
							+ " の " + sheetName + " から図郭が特定できません");
			return;
		}
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 rect2dSheet " + rect2dSheet);

		TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(inputTxtFile, landReport, true);
		// A null triangle array ends this file with no output and no report from this method.
		if(triPoint0 == null) return;
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 triPoint0.length=" + triPoint0.length);

		Rect3d rect3dTriPoint = new Rect3d();
		// The box around every input triangle becomes a polyline and a centre point for the
		// checked list. consecutiveChecked is incremented before use, so numbering continues from
		// its current value.
		rect3dTriPoint.expand(triPoint0);

		String title1 = "TINの三角形の範囲" + " " + inputTxtFile.getName();
		String info1 = title1 + " 三角形の数="
						+ Fmt.insertComma(triPoint0.length);
		Polyline3d polyline3dTriPoint = rect3dTriPoint.createPolyline3dBox1();
		
		Point3d pointCentroid = rect3dTriPoint.createPoint3d();
		this.consecutiveChecked++;
		checkInfoChecked.addInfo(
				consecutiveChecked,
				info1, polyline3dTriPoint, pointCentroid, polyline3dTriPoint);

		RoundNumber roundNumber = new RoundNumber(3, 3, 3);
		// Triangles are clipped against the sheet's minimum and maximum X and Y. A null result
		// means nothing falls inside the sheet, and no file is written.
		TriPoint[] triPoint1 = TINUtil.getClippedTriPoint(
				triPoint0,
				rect2dSheet.minX, rect2dSheet.minY,
				rect2dSheet.maxX, rect2dSheet.maxY,
				roundNumber);
		if(triPoint1 == null) {
			landReport.report(
					4,
					inputTxtFile.getAbsolutePath()
					+ " には " + sheetName
					+ " の図郭内に入る三角ポリゴンがありません");
			return;
		}

		String title2 = "ファイル名からの範囲" + " " + inputTxtFile.getName();
		String info2 = title2 + " 三角形の数="
						+ Fmt.insertComma(triPoint1.length);
		// The confirm entry shows the sheet rectangle itself, not the extent of the clipped
		// triangles.
		Polyline3d polyline3d2 = rect2dSheet.createPolyline3d();
		Point3d pointCentroid1 = rect2dSheet.createPoint3d();
		consecutiveConfirm++;
		checkInfoConfirm.addInfo(
				consecutiveConfirm, 
				info2, polyline3d2,
				pointCentroid1,
				polyline3d2);



		// This classification of the input file is passed on to the writer along with the clipped
		// triangles.
		boolean isFirstClassCode = TXTFileUtil.isTinTxtFile_10(inputTxtFile, landReport);
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 isFirstClassCode = " + isFirstClassCode);

		// The output file takes the input's name. If both folders are the same, this path points
		// at the input file itself.
		File outputFile = new File(outputFolder, inputTxtFile.getName());
		TINTxtWriterUtil.saveTinTxt(triPoint1, outputFile, isFirstClassCode, hasLicense, landReport);


		return;
	}


}
