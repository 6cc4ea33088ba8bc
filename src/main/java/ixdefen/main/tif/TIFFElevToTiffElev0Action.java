/*
 * Reads every TIFF elevation file in an input folder into a list of points and writes each one
 * again under the same name into an output folder, using the coordinate system number, tag 34735
 * choice and world-file choice from the dialog. The dialog is set up by processDialog, or by
 * processDialogForBatch from a settings file. The work then runs process00 → process01 →
 * process02, which checks the folders and loops over the files, → process03, which reads one file,
 * → process04, which saves it and records its bounding box. The points field is shared state:
 * process03 creates it, readElevation fills it through processXyz, and it is cleared again after
 * each file.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * TIFFファイル（標高）を読み込み、タグを付け直して出力フォルダへ保存する
 */
public class TIFFElevToTiffElev0Action extends WelraTroAction implements PointProcessor {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFF(標高)のタグ変更";

	/**
	 * Non-null only while process03 is reading a file; processXyz appends to it, and both
	 * process03 and process01 reset it to null in finally so the large list can be collected.
	 */
	private ArrayList points = null;

	private TIFFElevToTiffElev0Dialog tiffElevToTiffElev0Dialog;

	public TIFFElevToTiffElev0Action(boolean isValid, AppMediator appMediator) {
		super(MENU_NAME, isValid, appMediator);
	}

	/** ライセンスがあるなら明示的にフラグを与えて、制限モードを抜けられるようにする */
	private void processCheckLicense() {
		// This method only ever sets the flag to true, so a missing license does not clear a flag
		// that is already set.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します");
		}

		super.measureInitialize();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so values entered in an earlier run stay in the
		// controls; later calls only re-initialize it.
		if (tiffElevToTiffElev0Dialog == null) {
			tiffElevToTiffElev0Dialog = new TIFFElevToTiffElev0Dialog(MENU_NAME,
					classNameAction, null, appMediator);
			tiffElevToTiffElev0Dialog.initialize();

			tiffElevToTiffElev0Dialog.pack();
			tiffElevToTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToTiffElev0Dialog.initialize();
		}

		tiffElevToTiffElev0Dialog.setVisible(true);
		// isOK is true only when OK passed the dialog's checks; Cancel or closing the window
		// leaves it false.
		if (!tiffElevToTiffElev0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/** バッチ処理用に、指定された設定ファイルからダイアログ情報を読み込む */
	public void processDialogForBatch(File fileIni, Reportable landReport) {
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToTiffElev0Dialog == null) {
			tiffElevToTiffElev0Dialog = new TIFFElevToTiffElev0Dialog(MENU_NAME,
					classNameAction, fileIni, appMediator);
			tiffElevToTiffElev0Dialog.initialize();

			tiffElevToTiffElev0Dialog.pack();
			tiffElevToTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToTiffElev0Dialog.updateIni(true, fileIni);
			tiffElevToTiffElev0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfoDiff,
			CheckInfo checkInfoMesh,
			Rect3d rect3dUser) {
		// リポート出力

		if (!hasLicense) {
			// A missing license is only reported; processing still goes on, and hasLicense is
			// passed to saveTifElev.
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		// Returns true even when process02 stops early, so failures show only in the report.
		process01(checkInfoDiff, checkInfoMesh, rect3dUser);
		return true;
	}

	public void process01(CheckInfo checkInfoDiff,
			CheckInfo checkInfoMesh,
			Rect3d rect3dUser) {
		try {
			process02(checkInfoDiff,
					checkInfoMesh, rect3dUser);
		} finally {
			points = null;
		}
	}

	public void process02(CheckInfo checkInfoDiff,
			CheckInfo checkInfoMesh,
			Rect3d rect3dUser) {

		// 平面直角番号
		int coordSystemNumber = tiffElevToTiffElev0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);

		// 34735 GeoKeyDirectory 平面直角座標系番号
		boolean isAppendTag34735 = tiffElevToTiffElev0Dialog.isAppendTag34735();
		landReport.report(3, "34735　GeoKeyDirectory　" + "平面直角座標系番号など = "
				+ isAppendTag34735);
		
		boolean isSaveWorldFile = tiffElevToTiffElev0Dialog.isSaveWorldFile();
		landReport.report(3, "ワールドファイル(.tfw)も保存する = "
				+ isSaveWorldFile);

		// 入力フォルダ
		String openTif = tiffElevToTiffElev0Dialog.getOpenTif();
		if (openTif == null || openTif.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}

		File openTifFolder = new File(openTif);
		if (!openTifFolder.exists()) {
			landReport.report(4, openTif + " フォルダがありません");
			return;
		}
		File[] arrangeFiles = TIFFileUtil.listupTifFiles(openTifFolder, landReport);
		// A null list ends the run.
		if (arrangeFiles == null) {
			return;
		}

		// -----------------------------------------------------------

		// 出力フォルダ
		String saveTif = tiffElevToTiffElev0Dialog.getSaveTif();
		// The output folder is checked before any file is processed, so a bad output path writes
		// nothing.
		if (saveTif == null || saveTif.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File saveTifFolder = new File(saveTif);
		if (!saveTifFolder.exists()) {
			landReport.report(4, saveTif + " フォルダがありません");
			return;
		}

		// 読み込みファイルごとのループ
		for (int i = 0; i < arrangeFiles.length; i++) {

			// 保存ファイル
			String name = arrangeFiles[i].getName();
			// Each output file keeps the input file's name inside the output folder.
			File saveFile = new File(saveTifFolder, name);

			// ---------------------------------------------------------
			process03(arrangeFiles[i], saveFile,
					checkInfoDiff, checkInfoMesh);

			// Each file can hold a very large point list, so memory is reclaimed before the next
			// file is read.
			System.gc(); // 強制的なガベージコレクション

			// メモリステータスを更新
			appMediator.updateMemoryStatus();
		}
	}

	public void process03(File openTif, File saveTif,
			CheckInfo checkInfoDiff,
			CheckInfo checkInfoMesh) {
		Rect2d rect2dBase = new Rect2d();
		Rect3d rect3dSuper = new Rect3d();
		double[] pointInterval = new double[2];

		// Starts with room for one million points; the list grows beyond that if needed.
		points = new ArrayList(1000000);
		try {
			// readElevation calls back processXyz on this action for each point it reads, filling
			// points.
			TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil
					.readElevation(openTif,
							tiffElevToTiffElev0Dialog.getCoordSystemNumber(), this, this, rect2dBase,
							rect3dSuper, pointInterval, landReport, true);
			if (tifElevReadInfo == null) {
				ErrorLog.println("TIFFElevToTiffElev0Action::process03 tifElevReadInfo is null");
				return;
			}
			// An empty read skips only this file; the loop in process02 carries on with the next
			// one.
			if (tifElevReadInfo.getCountPoint() <= 0) {
				ErrorLog.println("TIFFElevToTiffElev0Action::process03 count is zero");
				return;
			}

			// The points are copied into an array before finally drops the list.
			Point3d[] pointArray = Point3dUtil.systemArraycopy(points);
			appMediator.updateMemoryStatus();

			// ---------------------------------------------------------
			process04(openTif, tifElevReadInfo,
					pointArray, saveTif, checkInfoDiff, checkInfoMesh);
		} finally {
			points = null;
		}
	}

	public void process04(File openTif, TIFElevReadInfo tifElevReadInfo,
			Point3d[] pointArray, File saveTif,
			CheckInfo checkInfoDiff,
			CheckInfo checkInfoToBound) {
		// 平面直角番号
		int coordSystemNumber = tiffElevToTiffElev0Dialog.getCoordSystemNumber();

		// 出力オプション
		TIFElevSaveOption saveOpt = new TIFElevSaveOption();
		// Only the two dialog choices are applied; every other setting stays as the new
		// TIFElevSaveOption was built.
		if (!tiffElevToTiffElev0Dialog.isAppendTag34735()) {
			saveOpt.setAppendTag34735False();
		}
		if (tiffElevToTiffElev0Dialog.isSaveWorldFile()) {
			saveOpt.setSaveWorldFileTrue();
		}

		// ------------------------------------------------
		// Tifファイルを保存
		TIFElevSaveUtil.saveTifElev(coordSystemNumber, tifElevReadInfo.getPitchX(),
				tifElevReadInfo.getPitchY(),
				pointArray, -3.4028230607370965E38, saveTif, saveOpt, hasLicense, landReport);
		appMediator.showReportLastRow();

		// The box around all saved points is built from scratch, so it covers exactly what was
		// written, not the rect3dSuper filled while reading.
		Rect3d rect3dSuper = new Rect3d();
		rect3dSuper.expand(pointArray);
		Polyline3d rect3dSuperBox = rect3dSuper.createPolyline3dBox1();
		Point3d avePoint = rect3dSuper.createPoint3d();

		// オプションへ出力する
		checkInfoToBound.addInfo(1,
				saveTif.getName() + " ポイント数=" + Fmt.insertComma(pointArray.length), rect3dSuperBox,
				avePoint, rect3dSuperBox);
	}

	@Override
	public void processXyz(double x, double y, double z) {
		// Valid only during readElevation inside process03, because points is null at any other
		// time.
		Point3d point = new Point3d(x, y, z);
		points.add(point);
	}

}
