/*
 * Converts every LEM file in an input folder onto the sheets of another map information level,
 * using the same grid spacing, and writes one LEM per sheet to an output folder. processDialog
 * runs first: it settles the license flag and collects settings through a dialog that is reused
 * across runs. The chain process00 → process01 → process02 → process03 → process04 → process05
 * then runs the conversion. process02 logs the settings, process03 validates both folders and each
 * file's grid spacing, and process04 lists the target sheets that cover the inputs. process05
 * regrids and saves one sheet at a time. Every stage reads its settings from the shared dialog
 * field and reports problems through the inherited landReport rather than through return values.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetUtil;

public class LEMToDifferentMapLevelAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LEMの地図情報レベルを変更";

	/**
	 * Null until processDialog first runs, so that method must be called before any processNN
	 * stage; later runs reuse the same instance.
	 */
	private LEMToDifferentMapLevelDialog lemToDifferentMapLevelDialog;

	public LEMToDifferentMapLevelAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The global license check can only turn the constructor's flag on, never off.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		if (!hasLicense) {
			// Without a license the user may still proceed after confirming; declining returns
			// false so no processing happens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか改変しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (lemToDifferentMapLevelDialog == null) {
			lemToDifferentMapLevelDialog = new LEMToDifferentMapLevelDialog(MENU_NAME, appMediator);
			lemToDifferentMapLevelDialog.initialize();
			lemToDifferentMapLevelDialog.pack();
			lemToDifferentMapLevelDialog.setLocationToCenter(landFrame);
		} else {
			// Pack and centring are done only on first creation; a reused dialog is just
			// re-initialised before being shown again.
			lemToDifferentMapLevelDialog.initialize();  //再初期化
		}

		lemToDifferentMapLevelDialog.setVisible(true);
		// A cancelled dialog yields false, which stops the run before any files are touched.
		if (!lemToDifferentMapLevelDialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d allowedArea) {
		process01(checkInfo1, checkInfo2, allowedArea);
		return true;
	}

	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d allowedArea) {
		process02(checkInfo1, checkInfo2, allowedArea);
	}

	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d allowedArea) {
		// These values are only logged here; process04 and process05 read them from the dialog
		// again.
		double gridSize = lemToDifferentMapLevelDialog.getGridSize();
		landReport.report(3, "入力と出力のLEMのポイントの間隔（メートル） = " + gridSize);

		int coordSystemNumber = lemToDifferentMapLevelDialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		int mapLevel = lemToDifferentMapLevelDialog.getMapLevel();
		boolean mapLevel2500Four = lemToDifferentMapLevelDialog.getMapLevel2500Four();
		landReport.report(3, "地図情報レベル = " + mapLevel);
		landReport.report(3, "2500の4分割 = " + mapLevel2500Four);

		String surveyDate = lemToDifferentMapLevelDialog.getSurveyDate();
		String modifyDate = lemToDifferentMapLevelDialog.getModifyDate();
		landReport.report(3, "測量年 = " + surveyDate);
		landReport.report(3, "修正年 = " + modifyDate);

		process03(checkInfo1, checkInfo2, allowedArea);
	}

	public void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d allowedArea) {
		String openLemFolderPath = lemToDifferentMapLevelDialog.getOpenLem();
		if (openLemFolderPath == null || openLemFolderPath.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File openLemFolder = new File(openLemFolderPath);
		if (!openLemFolder.exists()) {
			landReport.report(4, openLemFolderPath + " フォルダがありません");
			return;
		}
		if (!openLemFolder.isDirectory()) {
			landReport.report(4, openLemFolderPath + " はフォルダではありません");
			return;
		}
		File[] openLems = LEMFileUtil.listupLemFiles(openLemFolder, landReport);
		if (openLems == null || openLems.length == 0) {
			landReport.report(4, openLemFolderPath + " フォル]に.lemファイルがありません");
			return;
		} else {
			// Spacings are compared with a 0.0001 tolerance, so a dialog value of 5.0 accepts
			// 5.00005 but rejects 5.001. The loop checks every file before returning, so all
			// mismatches are reported in one run.
			double gridSize = lemToDifferentMapLevelDialog.getGridSize();  //double型の比較だけど許して～！！！
			boolean isLemGridSizeOK = true;
			for (int i = 0; i < openLems.length; i++) {
				if (Math.abs(LEMFileUtil.getGridSize(openLems[i]) - gridSize) > 0.0001) {
					landReport.report(4, openLems[i].getAbsolutePath() + " ダイアログで指定されたグリッドの間隔(=" + gridSize + ")とは異なります");
					isLemGridSizeOK = false;
				}
			}
			if (!isLemGridSizeOK) {
				return;
			}
		}

		String saveLemFolderPath = lemToDifferentMapLevelDialog.getSaveLem();
		if (saveLemFolderPath == null || saveLemFolderPath.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File saveLemFolder = new File(saveLemFolderPath);
		if (!saveLemFolder.exists()) {
			landReport.report(4, saveLemFolderPath + " フォルダがありません");
			return;
		}
		if (!saveLemFolder.isDirectory()) {
			landReport.report(4, saveLemFolderPath + " はフォルダではありません");
			return;
		}

		process04(openLems, saveLemFolder, checkInfo1, checkInfo2);
	}

	private void process04(File[] files, File lemSaveFolder, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		for (int i = 0; i < files.length; i++) {
			// A file whose sheet rectangle cannot be read is left off the display list only; it is
			// still passed to the combined-extent call below.
			Rect2d rect2d = LEMFileUtil.getSheetRect(files[i], landReport);
			if (rect2d == null) {
				continue;
			}
			Polyline3d polyline3d = rect2d.createPolyline3d();
			Point3d point3d = rect2d.createPoint3d();
			checkInfo1.addInfo(i + 1, "入力のLEMむ矩形 " + files[i].getName(), polyline3d, point3d, polyline3d);
		}

		// The array overload returns a single rectangle for the whole input set, and the target
		// sheets are chosen from it.
		Rect2d rect2d = LEMFileUtil.getSheetRect(files, landReport);
		if (rect2d == null) {
			ErrorLog.println("LEMToDifferentMapLevelAction::process04 rect2d is null");
			return;
		}

		int coordSystemNumber = lemToDifferentMapLevelDialog.getCoordSystemNumber();
		int mapLevel = lemToDifferentMapLevelDialog.getMapLevel();
		boolean mapLevel2500Four = lemToDifferentMapLevelDialog.getMapLevel2500Four();
		//図郭
		int initialCapacity = 1000;
		ArrayList sheetNameList = new ArrayList(initialCapacity);
		ArrayList sheetRectList = new ArrayList(initialCapacity);
		// Each edge of the query area is pulled 0.001 inward, so minX 1000.0 becomes 1000.001 and
		// the area stays strictly inside the input extent.
		double offset = 0.001;
		// Fills the two raw lists in parallel, sheet name at index i matching rectangle at index
		// i, and returns how many sheets it found.
		int size = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, mapLevel2500Four, false, rect2d.minX + offset, rect2d.minY + offset, rect2d.maxX - offset, rect2d.maxY - offset, sheetNameList, sheetRectList, landReport);
		if (size == 0) {
			landReport.report(4, "全体の範囲から図郭が取得できませんでした");
			return;
		}

		Chk.wrt("LEMToDifferentMapLevelAction::process04 size = " + size);
		String[] sheetNames = new String[size];
		Rect2d[] rect2ds = new Rect2d[size];
		for (int i = 0; i < size; i++) {
			sheetNames[i] = (String) sheetNameList.get(i);
			rect2ds[i] = (Rect2d) sheetRectList.get(i);
		}


		// These inherited fields drive the progress monitor. Cancellation is checked before each
		// sheet, so a sheet that is already being written is finished first.
		measureCountAll = size;
		for (int i = 0; i < size; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + size + " " + sheetNames[i];

			process05(files, sheetNames[i], rect2ds[i], lemSaveFolder, checkInfo1, checkInfo2);

			appMediator.showReportLastRow();
		}
	}

	private void process05(File[] files, String sheetName, Rect2d rect2d, File lemSaveFolder, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// Gathers the points that fall inside this sheet's rectangle from all input files. A null
		// result skips the sheet with only a debug trace.
		Point3s[] point3s = LEMReadUtil.readLemFileToPoint3d(rect2d, files, true, false, false, 0.0, 0.0, landReport);
		if (point3s == null) {
			Chk.wrt("LEMToDifferentMapLevelAction::process05 point3s is null for " + sheetName);
			return;
		}

		Chk.wrt("LEMToDifferentMapLevelAction::process05 point3s.length = " + Fmt.insertComma(point3s.length));

		double gridSize = lemToDifferentMapLevelDialog.getGridSize();
		// Uses the spacing already validated against every input file in process03, on both axes.
		RectGridXY rectGridXY = RectGridXYUtil.createRectGridXy(point3s, gridSize, gridSize);
		// Only a sheet that saves successfully is listed in checkInfo2, numbered by
		// consecutiveConfirm, which is incremented first so it keeps counting up across sheets.
		if (LEMSaveUtil.saveLem0(sheetName, rect2d, gridSize, lemToDifferentMapLevelDialog.getSurveyDate(), lemToDifferentMapLevelDialog.getModifyDate(), null, null, null, rectGridXY, false, null, null, 0.0, lemSaveFolder, appMediator.getLandReport())) {
			Polyline3d polyline3d = rect2d.createPolyline3d();
			Point3d point3d = rect2d.createPoint3d();
			consecutiveConfirm++;
			checkInfo2.addInfo(consecutiveConfirm, "保存したLEM " + sheetName, polyline3d, point3d, polyline3d);
		}
	}
}
