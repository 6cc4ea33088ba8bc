/*
 * Merges elevation GeoTIFF tiles from one or more input folders into one elevation TIFF per map
 * sheet, optionally writing a CSV of per-folder point counts. The dialog is created or refreshed
 * by processDialog or processDialogForBatch and must exist before process00 runs. process00 then
 * walks process01 to process05: report the settings, check the folders, read every tile header,
 * take the union of their extents and ask SheetUtil for the sheets covering it. Each sheet is
 * handled by process05, which loads only the tiles near it, samples them on a grid of the chosen
 * spacing and saves the result.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TIFFElevIntegrateToSheet0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIFF(標高)を図郭別に統合";
	private int count_save_private;
	/**
	 * Kept across calls so the same dialog is reused, and read by process02 to process05 for every
	 * setting; it is null until one of the two dialog methods has run.
	 */
	private TIFFElevIntegrateToSheet0Dialog tiffElevIntegrateToSheet0Dialog;

	public TIFFElevIntegrateToSheet0Action(boolean isFront, AppMediator appMediator) {
		super(MENU_NAME, isFront, appMediator);
	}

	/**
	 * Either check sets hasLicense to true, and nothing here sets it back to false, so a license
	 * found once stays in force for this action instance.
	 */
	private void processCheckLicense() {
		// 秘密情報を確認
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Without a license it only warns and carries on, because later steps still run. Returns false
	 * when the user closes the dialog without OK, so no processing follows.
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			String str1 = MENU_NAME;
			String str2 = "ライセンスが設定されていないので、一部の情報を改変します";
			appMediator.showWarningDialog(str1, str2);
		}
		// The progress measure is reset before the dialog opens, so counters from an earlier run
		// do not carry over into this one.
		super.measureInitialize();
		//
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls re-run initialize
		// on the same instance to refresh its fields.
		if (this.tiffElevIntegrateToSheet0Dialog == null) {
			TIFFElevIntegrateToSheet0Dialog dialog = new TIFFElevIntegrateToSheet0Dialog(MENU_NAME, classNameAction, null,
					appMediator);
			this.tiffElevIntegrateToSheet0Dialog = dialog;

			dialog.initialize();
			dialog.pack();
			dialog.setLocationToCenter(landFrame);
		} else {
			this.tiffElevIntegrateToSheet0Dialog.initialize();
		}
		this.tiffElevIntegrateToSheet0Dialog.setVisible(true);
		if (!this.tiffElevIntegrateToSheet0Dialog.isOK()) {
			return false;
		}
		//
		return true;
	}

	/**
	 * バッチ処理用 @param fileINI バッチファイル @param reporter レポート出力用
	 */
	public void processDialogForBatch(File fileINI, Reportable reporter) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Unlike processDialog, this never shows the dialog or checks isOK; the settings come from
		// the batch INI file passed to the dialog.
		if (this.tiffElevIntegrateToSheet0Dialog == null) {
			TIFFElevIntegrateToSheet0Dialog dialog = new TIFFElevIntegrateToSheet0Dialog(MENU_NAME, classNameAction, fileINI,
					appMediator);
			this.tiffElevIntegrateToSheet0Dialog = dialog;

			dialog.initialize();
			dialog.pack();
			dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is pointed at the new INI file before initialize, so it loads this
			// batch file's settings rather than the previous ones.
			this.tiffElevIntegrateToSheet0Dialog.updateIni(true, fileINI);
			this.tiffElevIntegrateToSheet0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo ciFiles, CheckInfo ciPolygons, Rect3d rect3d) {
		if (!hasLicense) {
			String str = " - ライセンスが設定されていません";
			landReport.report(4, menuName + str);
		}
		process01(ciFiles, ciPolygons, rect3d);
		return true;
	}

	public void process01(CheckInfo ciFiles, CheckInfo ciPolygons, Rect3d rect3d) {
		process02(ciFiles, ciPolygons, rect3d);

	}

	public void process02(CheckInfo ciFiles, CheckInfo ciPolygons, Rect3d rect3d) {
		TIFFElevIntegrateToSheet0Dialog dialog = this.tiffElevIntegrateToSheet0Dialog;
		// The coordinate system, map level (or the 2500 four-way split) and grid spacing are
		// written to the report before any file is touched.
		int coordSystemNumber = dialog.getCoordSystemNumber();
		// 座標系
		String strCoord = "平面直角座標系 = " + coordSystemNumber;
		landReport.report(3, strCoord);
		// 2500分割
		int mapLevel = dialog.getMapLevel();
		if (dialog.isMapLevel2500Four()) {
			String str = "地図情報レベル = 2500の4分割";
			landReport.report(3, str);
		} else {
			String str = "地図情報レベル = " + mapLevel;
			landReport.report(3, str);
		}
		double gridSize = dialog.getGridSize();
		String strGrid = "出力のグリッドの間隔 = " + gridSize + " m";
		landReport.report(3, strGrid);
		//
		process03(ciFiles, ciPolygons, rect3d);
	}

	public void process03(CheckInfo ciFiles, CheckInfo ciPolygons, Rect3d rect3d) {
		TIFFElevIntegrateToSheet0Dialog dialog = this.tiffElevIntegrateToSheet0Dialog;
		String[] openTif = dialog.getOpenTif();
		// Each input folder must exist; the first missing one stops the whole run before any tile
		// is read.
		if (openTif == null || openTif.length == 0) {
			String str = "TIFF(標高)ファイルの入力フォルダが指定されていません";
			landReport.report(4, str);
			return;
		}
		int lenFolder = openTif.length;
		File[] folderGroup = new File[openTif.length];
		for (int ii = 0; ii < lenFolder; ii++) {
			folderGroup[ii] = new File(openTif[ii]);
			if (!(folderGroup[ii]).exists()) {
				String str = openTif[ii] + " フォルダがありません";
				landReport.report(4, str);
				return;
			}
		}
		File[][] tifGroup = new File[lenFolder][];
		for (int ii = 0; ii < lenFolder; ii++) {
			tifGroup[ii] = TIFFileUtil.listupTifFiles(folderGroup[ii], landReport);
			// A null tile list ends the run; an empty array does not, and that folder then simply
			// contributes no tiles.
			if (tifGroup[ii] == null) {
				return;
			}
		}
		//
		String saveTif0 = dialog.getSaveTif();
		if (saveTif0 == null || saveTif0.length() == 0) {
			String str1 = "TIFF(標高)ファイルの出力フォルダが指定されていません";
			landReport.report(4, str1);
			return;
		}
		File folderSave = new File(saveTif0);
		if (!folderSave.exists()) {
			String str2 = folderSave.getAbsolutePath() + " TIFF(標高)ファイルの出力フォルダがありません";
			landReport.report(4, str2);
			return;
		}
		String saveCsv0 = null;
		File fileCsv = null;
		saveCsv0 = dialog.getSaveCsv();
		// The CSV is optional: an empty path leaves fileCsv null and no CSV is written. A name
		// without the csv extension gets one appended, e.g. "out" becomes "out.csv".
		if (saveCsv0 != null && saveCsv0.length() > 0) {
			if (!StringUtil.isSameExtension(saveCsv0, "csv")) {
				saveCsv0 = saveCsv0 + ".csv";
			}
			fileCsv = new File(saveCsv0);
		}
		//
		process04(folderGroup, tifGroup, folderSave, fileCsv, ciFiles, ciPolygons, rect3d);

	}

	public void process04(File[] folderGroup, File[][] tifGroup, File folderSave, File fileCsv, CheckInfo ciFiles,
			CheckInfo ciPolygons, Rect3d rect3d) {
		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 start");
		// 1.0 まずTIF内のヘッダ情報のみを読む
		int lenFolder = folderGroup.length;
		TIFElevReadInfo[][] readInfos = new TIFElevReadInfo[lenFolder][];
		// Only headers are read here, so extents of all tiles are known cheaply. One unreadable
		// header ends the run before any sheet is written.
		for (int ii = 0; ii < lenFolder; ii++) {
			int lenTif = tifGroup[ii].length;
			readInfos[ii] = new TIFElevReadInfo[lenTif];
			measureString0 = "TIFF(標高)ヘッダ部分をリード " + folderGroup[ii].getAbsolutePath();
			measureCountAll = lenTif;
			for (int jj = 0; jj < lenTif; jj++) {
				measureCountCurrent = jj;
				TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readOnlyHeader(tifGroup[ii][jj], landReport);
				if (tifElevReadInfo == null) {
					ErrorLog.println("TIFFElevIntegrateToSheet0Action::process04 cannot get header ii=" + ii + " jj="
							+ jj);
					return;
				}
				readInfos[ii][jj] = tifElevReadInfo;
			}
		}
		super.measureResetStringAndCount();
		//
		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 pass 1");
		// 2.0 全体の範囲を求める
		Rect2d rect2dAllExpand = new Rect2d();
		// Unions the point extents of every tile in every folder; the sheet list is computed from
		// this one rectangle.
		for (int ii = 0; ii < readInfos.length; ii++) {
			for (int jj = 0; jj < readInfos[ii].length; jj++) {
				Rect2d rect2dImage = readInfos[ii][jj].getRect2dPoint();
				rect2dAllExpand.expand(rect2dImage);
			}
		}
		//
		int coordNumber = this.tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();
		int mapLevel = this.tiffElevIntegrateToSheet0Dialog.getMapLevel();
		boolean is2500Four = this.tiffElevIntegrateToSheet0Dialog.isMapLevel2500Four();
		// 図郭リストを得る
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(coordNumber, mapLevel, is2500Four, false, rect2dAllExpand.minX,
				rect2dAllExpand.minY, rect2dAllExpand.maxX, rect2dAllExpand.maxY, landReport);
		// A null sheet list is logged and ends the run. Each sheet that gets written adds one CSV
		// row to strArrayList, sized to the number of sheets.
		if (sheetSet == null) {
			ErrorLog.println("TIFFElevIntegrateToSheet0Action::process04 null sheetSet");
			return;
		}
		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 sheetSet.length = "
				+ Fmt.insertComma(sheetSet.length));
		ArrayList<String> strArrayList = new ArrayList<String>(sheetSet.length);
		//
		count_save_private = 0;
		measureCountAll = sheetSet.length;
		// Sheets are processed in order, and the progress text reads like "3 / 120 name". A false
		// result from process05 or a user cancel returns at once, so the CSV below is then not
		// written at all.
		for (int ii = 0; ii < sheetSet.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();
			boolean isOK = process05(folderGroup, tifGroup, readInfos, sheetSet[ii], ii, folderSave, strArrayList,
					ciFiles, ciPolygons);
			if (!isOK) {
				return;
			}
			if (measureCanceled) {
				return;
			}
			// The report view is scrolled on sheets 0, 100, 200 and so on, not on every sheet.
			if (ii % 100 == 0) {
				appMediator.showReportLastRow();
			}
		}
		// The CSV is skipped when no sheet produced any points, even if a path was given.
		if (fileCsv != null && !strArrayList.isEmpty()) {
			PrintStream out = null;
			try {
				FileOutputStream fos = new FileOutputStream(fileCsv);
				out = new PrintStream(fos);
				// The header row starts with an empty cell above the sheet-name column, then one
				// column per input folder, e.g. ",C:\a,C:\b" for two folders.
				String str0 = "";
				for (int ii = 0; ii < folderGroup.length; ii++) {
					str0 += ("," + folderGroup[ii].getAbsolutePath());
				}
				out.println(str0);
				//
				Object[] objects = strArrayList.toArray();
				for (int ii = 0; ii < objects.length; ii++) {
					out.println((String) objects[ii]);
				}

				String str = "図郭数=" + Fmt.insertComma(objects.length);
				// PrintStream does not throw on write failures, so checkError is the only way a
				// failed save is detected here.
				if (out.checkError()) {
					landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
				} else {
					landReport.reportSave(fileCsv, str);
				}

			} catch (FileNotFoundException ex) {
				String str = "ファイル" + fileCsv.getAbsolutePath() + " 保存のために開くことができません";
				landReport.report(4, str);
			} finally {
				if (out != null) {
					out.close();
				}
			}

		}
	}

	/**
	 * Returns true both when a sheet is saved and when it is skipped for lack of data. It returns
	 * false only when a tile grid or the point array cannot be built, which stops process04.
	 */
	public boolean process05(File[] folderGroup, File[][] tifGroup, TIFElevReadInfo[][] readInfos, SheetSet sheetSet,
			int indexAll, File folderSave, ArrayList<String> strArrayList, CheckInfo ciFiles, CheckInfo ciPolygons) {
		double gridSize = this.tiffElevIntegrateToSheet0Dialog.getGridSize();
		// dif is half a grid cell, e.g. gridSize 0.5 gives 0.25, used to widen the tile search and
		// to place sample points at cell centres.
		double dif = gridSize / 2.0d;
		//
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		// The search rectangle is the sheet widened by half a cell on each side, so tiles that
		// only cover the outermost cell centres are still loaded.
		Rect2d rect2dWork = new Rect2d(rect2dSheet.minX - dif, rect2dSheet.minY - dif, rect2dSheet.maxX + dif,
				rect2dSheet.maxY + dif);
		boolean isExistAny = false;

		// One slot per input folder; a slot stays null when no tile of that folder touches the
		// sheet, and the sampling loop skips null slots.
		RectGridXY[] rectGridXYs = new RectGridXY[tifGroup.length];
		for (int ii = 0; ii < readInfos.length; ii++) {
			ArrayList<File> readTif = new ArrayList<File>();
			for (int jj = 0; jj < readInfos[ii].length; jj++) {
				Rect2d rect2dImage = readInfos[ii][jj].getRect2dPoint();
				// 交差していればtrue
				if (rect2dImage.isIntersect(rect2dWork)) {
					readTif.add(tifGroup[ii][jj]);
				}
			}
			if (!readTif.isEmpty()) {
				isExistAny = true;
				//
				RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(FileFileUtil.systemArraycopy(readTif), null,
						null, false);
				rectGridXYs[ii] = rectGridXY;
				if (rectGridXY == null) {
					ErrorLog.println("TIFFElevIntegrateToSheet0Action::process05 null rectGridXy for ii=" + ii);
					return false;
				}

			}
		}
		// No folder has a tile near this sheet, so nothing is saved and processing continues with
		// the next sheet.
		if (!isExistAny) {
			return true;
		}
		// 図郭の外枠から半グリッド内側に縮めて設定する
		Rect2d wrk = new Rect2d(rect2dSheet.minX + dif, rect2dSheet.minY + dif, rect2dSheet.maxX - dif,
				rect2dSheet.maxY - dif);
		// The output grid runs from half a cell inside the sheet edge, so with sheet X from 0 to
		// 300 and gridSize 0.5, points span 0.25 to 299.75 and each cell lies fully on the sheet.
		RectGridXY rectGridXY = new RectGridXY(wrk.minX, wrk.minY, wrk.maxX, wrk.maxY, gridSize, false);
		int numberX = rectGridXY.getNumberX();
		int numberY = rectGridXY.getNumberY();
		Point3d point3d = new Point3d();
		int[] cnt = new int[rectGridXYs.length];
		int count = 0;
		for (int ii = 0; ii < numberX; ii++) {
			double coordX = rectGridXY.getCoordX(ii);
			for (int jj = 0; jj < numberY; jj++) {
				// Every folder is sampled at each point. When several folders have a value, each
				// one overwrites the last, so the highest-indexed folder wins. Each of them still
				// adds to its own cnt entry and to count.
				for (int kk = 0; kk < rectGridXYs.length; kk++) {
					double coordY = rectGridXY.getCoordY(jj);
					// 標高値内部補完する。
					if (rectGridXYs[kk] != null) {
						point3d.x = coordX;
						point3d.y = coordY;
						boolean isOK = rectGridXYs[kk].getAltitude(point3d);
						if (isOK) {
							rectGridXY.setAltitude(ii, jj, point3d.z);
							cnt[kk]++;
							count++;
						}
					}
				}
			}
		}
		// count stays 0 when no folder had an elevation at any sample point, and the sheet is then
		// skipped without a file or a CSV row.
		if (count == 0) {
			return true; // そもそも点がない
		}
		Chk.wrt("TIFFElevIntegrateToSheet0Action::process05 count = " + Fmt.insertComma(count));
		// 標高値を読めた画素ができたので、保存する
		Point3s[] point3ds = rectGridXY.getPoint3s();
		if (point3ds == null) {
			ErrorLog.println("TIFFElevIntegrateToSheet0Action::process05 point3d1 is null");
			return false;
		}
		int coordSystemNumber = this.tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();
		String sheetName = sheetSet.getSheetName();
		// The output file is named after the sheet and written into the output folder, replacing
		// any existing file of that name.
		File fileTIF = new File(folderSave, sheetName + ".tif");
		TIFElevSaveUtil.saveTifElev(coordSystemNumber, gridSize, gridSize, point3ds, -3.4028230607370965E38,
				fileTIF, null, hasLicense, landReport);
		this.count_save_private++;
		if (strArrayList != null) {
			String str = sheetName;
			// The CSV row is the sheet name followed by the number of points taken from each
			// folder, in folder order, e.g. "name,1200,0" for two folders.
			for (int ii = 0; ii < cnt.length; ii++) {
				str += ("," + cnt[ii]);
			}
			strArrayList.add(str);
		}
		//
		Rect3d rect3DExpand = new Rect3d();
		rect3DExpand.expand(point3ds);
		Polyline3d box1 = rect3DExpand.createPolyline3dBox1();
		Point3d solid = rect3DExpand.createPoint3d();
		ciPolygons.addInfo(1, fileTIF.getName() + " ポイント数=" + Fmt.insertComma(point3ds.length), box1,
				solid, box1);
		return true;
	}

	private void processSaveTif(RectGridXY rectGridXY, Rect2d rect2dSheet, CheckInfo ciFiles, CheckInfo ciPolygons) {
		String saveTif0 = this.tiffElevIntegrateToSheet0Dialog.getSaveTif();
		if (saveTif0 == null || saveTif0.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(saveTif0, "tif") && !StringUtil.isSameExtension(saveTif0, "tiff")) {
			saveTif0 = saveTif0 + ".tif";
		}

		File fileTIF = new File(saveTif0);
		double pitchX = rectGridXY.getPitchX();
		double dif = pitchX / 2.0d;
		Rect2d rect2dPoint = rectGridXY.getRect2d();
		Rect2d rect2dSheet1 = new Rect2d(rect2dPoint.minX - dif, rect2dPoint.minY - dif, rect2dPoint.maxX + dif,
				rect2dPoint.maxY + dif);
		Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif rect2dPoint " + rect2dPoint.toString());
		Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif rect2dSheet " + rect2dSheet1.toString());
		//
		int xSize = (int) ((rect2dSheet1.maxX - rect2dSheet1.minX) / pitchX + .00001d);
		int ySize = (int) ((rect2dSheet1.maxY - rect2dSheet1.minY) / pitchX + .00001d);
		Dimension size = new Dimension(xSize, ySize);
		Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif dimension " + size.width + " x " + size.height);
		//
		ArrayList<Point3d> point3dArray = new ArrayList<Point3d>(3000000);
		Point3d point3d = new Point3d();
		for (int yy = 0; yy < size.height; yy++) {
			double coordY = rect2dSheet1.maxY - pitchX * yy - dif;
			if (coordY <= rect2dSheet1.minY) {
				break;
			}
			for (int xx = 0; xx < size.width; xx++) {
				double xCoord = rect2dSheet1.minX + pitchX * xx + dif;
				if (xCoord >= rect2dSheet1.maxX) {
					break;
				}
				if (rect2dSheet != null && !rect2dSheet.isInside(xCoord, coordY)) {
					// ポイントがあるけど外周外なので、除く
				} else {
					point3d.x = xCoord;
					point3d.y = coordY;
					boolean isFound = rectGridXY.getAltitudeJust(point3d);
					if (!isFound) {
						// 無い場合は無いまま保存
					} else {
						Point3d pp = new Point3d(point3d.x, point3d.y, point3d.z);
						point3dArray.add(pp);
					}
				}
			}
		}

		if (point3dArray.isEmpty()) {
			return;
		}
		Point3d[] systemArraycopy = Point3dUtil.systemArraycopy(point3dArray);
		Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif point3dDif.length = "
				+ Fmt.fmt(systemArraycopy.length));
		TIFElevSaveUtil.saveTifElev(tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber(), pitchX, pitchX,
				systemArraycopy, -3.4028230607370965E38, fileTIF, null, hasLicense, landReport);
		//
		Rect3d rect3DExpand = new Rect3d();
		rect3DExpand.expand(systemArraycopy);
		Polyline3d box1 = rect3DExpand.createPolyline3dBox1();
		Point3d solid = rect3DExpand.createPoint3d();
		ciPolygons.addInfo(1, fileTIF.getName() + " ポイント数=" + Fmt.insertComma(systemArraycopy.length), box1, solid,
				box1);

	}

}
