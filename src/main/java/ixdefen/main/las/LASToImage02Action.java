/*
 * Builds one grayscale image per map sheet from LAS point clouds, shading each pixel by the
 * point's intensity scaled into a chosen range. processDialog collects the settings, then
 * process00 runs a chain of steps: read points (process10/11), fix the intensity range
 * (process03), sort points into sheets through a RectChecker index (process20/21), and write
 * images, world files and an optional KML (process30/31). The intensity_min_private and
 * intensity_max_private fields are shared state: process11 widens them, process03 may overwrite
 * them, and DataSet.setIntensity reads them. They must therefore be final before process20 runs.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * LAS形式の点群ファイルから、図郭ごとにグレイスケールの画像を生成するボタンアクション。
 * 各点のintensityの値を範囲で正規化して階調に使う。
 */
public class LASToImage02Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME
		= "LASからIntensityの白黒画像作成(図郭別)";

	/**
	 * The sentinels MAX_VALUE and -1 make the first intensity read replace both bounds; process01
	 * resets them so a repeated run does not inherit the previous range.
	 */
	private int intensity_min_private = Integer.MAX_VALUE;
	private int intensity_max_private = -1;

	/**
	 * Created on the first processDialog call and reused afterwards; every later step reads its
	 * settings from this dialog rather than from stored copies.
	 */
	private LASToImage02Dialog lasToImage02Dialog;

	public LASToImage02Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	/**
	 * 処理に必要な情報をダイアログから受け取る。
	*/
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm that some output will be altered; declining
		// cancels before the dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its position stays where the user left it.
		if (lasToImage02Dialog == null) {
			lasToImage02Dialog = new LASToImage02Dialog(MENU_NAME, appMediator);
			lasToImage02Dialog.initialize();
			lasToImage02Dialog.pack();
			lasToImage02Dialog.setLocationToCenter(landFrame);
		} else {
			lasToImage02Dialog.initialize();
		}
		lasToImage02Dialog.setVisible(true);
		// A cancelled dialog returns false, so the processing steps never run.
		if (!lasToImage02Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * LASファイルを読み込み、図郭ごとの画像を作成する。
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		// The work reports its outcome only through landReport and the CheckInfo lists, so true is
		// returned whatever happened.
		process01(cntWrittenInfoList, errorLineInfoList, errorBlockRect);
		return true;
	}
	private void process01(
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		if (!hasLicense) {
			landReport.report(
				4,
				menuName + " - ライセンスが設定されていません");
		}

		// process11 only widens these bounds, so they are reset here before any file is read.
		intensity_min_private = Integer.MAX_VALUE;
		intensity_max_private = -1;
		process02(
			cntWrittenInfoList,
			errorLineInfoList,
			errorBlockRect);
	}
	private void process02(
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		// This step only logs the dialog settings; later steps read the same values from the
		// dialog again.
		boolean intensity0_65535
			= lasToImage02Dialog.isIntensityRange_0_65535();
		boolean intensityRecord
			= lasToImage02Dialog.isIntensityRangeRecord();
		boolean intensitySpecify
			= lasToImage02Dialog.isIntensityRangeSpecify();
		landReport.report(3,
			"intensityの範囲 0 から 65535 = " + intensity0_65535);
		landReport.report(3,
			"intensityの範囲 LASファイルに記録されている範囲 = " + intensityRecord);
		landReport.report(3,
			"intensityの範囲 指定する = " + intensitySpecify);
		if (intensitySpecify) {
			int min = lasToImage02Dialog.getIntensityRangeMin();
			int max = lasToImage02Dialog.getIntensityRangeMax();
			landReport.report(3,
				"  " + min + " ～ " + max);
		}
		int coordSystemNumber
			= lasToImage02Dialog.getCoordSystemNumber();
		landReport.report(3,
			"平面直角座標系番号 = "
			+ lasToImage02Dialog.getCoordSystemNumber());
		int mapLevel = lasToImage02Dialog.getMapLevel();
		boolean mapLevel2500Four = false;
		if (lasToImage02Dialog.isMapLevel2500Four()) {
			mapLevel2500Four = true;
			landReport.report(3,
				"地図情報レベル = 2500の4分割");
		} else {
			landReport.report(3,
				"地図情報レベル = " + mapLevel);
		}
		int imageSizeX = lasToImage02Dialog.getImageSizeX();
		int imageSizeY = lasToImage02Dialog.getImageSizeY();
		landReport.report(3,
			"保存する画像サイズ 幅 = " + imageSizeX);
		landReport.report(3,
			"保存する画像サイズ 高さ = " + imageSizeY);
		process03(
			cntWrittenInfoList,
			errorLineInfoList,
			errorBlockRect);
	}
	private void process03(
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		//----------------------------------------------------------------
		// 保存先の画像フォルダ
		//----------------------------------------------------------------
		File saveImgFolder = null;
		{
			// An empty path or a missing folder leaves saveImgFolder null; processing still
			// continues, and process31 then skips image and world files but still records the
			// written ranges.
			String pathSaveImg = lasToImage02Dialog.getSaveImg();
			if (pathSaveImg != null && pathSaveImg.length() > 0) {
				saveImgFolder = new File(pathSaveImg);
				if (!saveImgFolder.exists()) {
					landReport.report(4,
						saveImgFolder.getAbsolutePath()
						+ "　画像ファイルの保存フォルダがありません");
					appMediator.showReportLastRow();
					saveImgFolder = null;
				}
			}
		}
		//----------------------------------------------------------------
		// 点群
		//----------------------------------------------------------------
		LASPoint[] lasPoint = process10(
			cntWrittenInfoList,
			errorLineInfoList,
			errorBlockRect);
		// Null means the input was invalid or no points were read; the problem has already been
		// reported.
		if (lasPoint == null) return;

		//----------------------------------------------------------------
		// intensityの範囲を決める。
		//----------------------------------------------------------------
		if (intensity_max_private <= intensity_min_private) {
			// This test uses the range recorded from the files before any mode replaces it, so
			// uniform data stops the run even when the 0–65535 or specified range is chosen. For
			// example, all points at intensity 100 give min = max = 100.
			landReport.report(4,
				"LASのintensityの値が全て同じです");
			return;
		}
		boolean checkIntensity_0_65535
			= lasToImage02Dialog.isIntensityRange_0_65535();
		boolean checkIntensityRecord
			= lasToImage02Dialog.isIntensityRangeRecord();
		boolean checkIntensitySpecify
			= lasToImage02Dialog.isIntensityRangeSpecify();
		// Exactly one mode is expected: 0–65535 overwrites the bounds, record keeps what process11
		// found, and specify takes the dialog's min and max.
		if (checkIntensity_0_65535) {
			intensity_min_private = 0;
			intensity_max_private = 65535;
		} else if (checkIntensityRecord) {
			landReport.report(3,
				"LAS全体のintensityの最大値 = " + intensity_max_private);
			landReport.report(3,
				"LAS全体のintensityの最小値 = " + intensity_min_private);
		} else if (checkIntensitySpecify) {
			int min = lasToImage02Dialog.getIntensityRangeMin();
			int max = lasToImage02Dialog.getIntensityRangeMax();
			intensity_min_private = min;
			intensity_max_private = max;
		} else {
			// If no mode is selected, the run stops after a log entry and no images are produced.
			ErrorLog.println(
				"LASToImage02Action::process03 unknown");
			return;
		}

		appMediator.showReportLastRow();
		// The range has to be settled before this call because setIntensity converts intensities
		// with the fields as they are at that moment.
		DataSet[] dataSet = process20(lasPoint);
		process30(dataSet, saveImgFolder, cntWrittenInfoList);
	}
	private LASPoint[] process10(
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		// The large initial capacity avoids repeated regrowth when many millions of points are
		// gathered from all files into one list.
		final int large = 10000000;
		ArrayList list = new ArrayList(large);

		// Both branches validate the path (empty, missing, wrong kind), report at level 4 and
		// return null, which makes process03 stop.
		if (lasToImage02Dialog.isFileOrFolderFile()) {
			//-----------------------------------------------------------
			// ファイル
			//-----------------------------------------------------------
			String openLas = lasToImage02Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4,
					"入力ファイルが指定されていません");
				return null;
			}
			File fileLas = new File(openLas);
			if (!fileLas.exists()) {
				landReport.report(4,
					"ファイル[" + openLas + "]がありません");
				return null;
			}
			if (!fileLas.isFile()) {
				landReport.report(4,
					"ファイル[" + openLas + "]はファイルではありません");
				return null;
			}
			landReport.report(3,
				"入力ファイル " + fileLas.getAbsolutePath());
			process11(fileLas, list,
				cntWrittenInfoList,
				errorLineInfoList,
				errorBlockRect);
			appMediator.updateMemoryStatus();
		} else {
			//-----------------------------------------------------------
			// フォルダ
			//-----------------------------------------------------------
			String openLas = lasToImage02Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4,
					"入力フォルダが指定されていません");
				return null;
			}
			File folderLas = new File(openLas);
			if (!folderLas.exists()) {
				landReport.report(4,
					"フォルダ[" + openLas + "]がありません");
				return null;
			}
			if (!folderLas.isDirectory()) {
				landReport.report(4,
					"フォルダ[" + openLas + "]はフォルダではありません");
				return null;
			}
			// フォルダに含まれているLASファイルの一覧を得る。
			File[] lasFiles = LASFileUtil.listupLasFiles(
				folderLas, landReport);
			if (lasFiles == null) {
				return null;
			}
			try {
				// The measure fields drive the progress display per file; the finally block resets
				// them even if reading a file throws.
				measureCountAll = lasFiles.length;
				for (int ii = 0; ii < lasFiles.length; ++ii) {
					measureCountCurrent = ii;
					measureString1 = (ii + 1)
						+ " / " + lasFiles.length + " "
						+ lasFiles[ii].getName();
					process11(lasFiles[ii], list,
						cntWrittenInfoList,
						errorLineInfoList,
						errorBlockRect);
					// ガベージコレクタを呼び出す。
					System.gc();
					appMediator.updateMemoryStatus();
				}
			} finally {
				super.measureInitialize();
			}
		}
		// The list is empty when every file failed to load or held no points; this is treated like
		// an input error.
		if (list.isEmpty()) {
			return null;
		}
		// Copies the gathered points into an array for the sheet-splitting steps.
		return LASPointUtil.systemArraycopy(list);
	}
	/**
	 * LASファイルを読み込み、点をリストに追加し、intensityの最大値と最小値を更新する。
	 */
	private void process11(
		File lasFile,
		ArrayList lasPointArrayList,
		CheckInfo cntWrittenInfoList,
		CheckInfo errorLineInfoList,
		Rect3d errorBlockRect)
	{
		// A file that cannot be read is logged and skipped, so it adds no points and leaves the
		// intensity range unchanged.
		LASData lasData = LASReaderUtil.readLasFile(
			lasFile, null, landReport, false,
			appMediator.getLandFrame());
		if (lasData == null) {
			ErrorLog.println(
				"LASToImage02Action::process11 null lasData");
			return;
		}

		LASPoint[] lasPoint0 = lasData.getLasPoint();
		if (lasPoint0 == null) {
			ErrorLog.println(
				"LASToImage02Action::process11 null lasPoint0");
			return;
		}

		// The range is tracked per file and merged afterwards. For example, intensities 20, 500
		// and 35 give a file range of 20–500, and the global bounds move only where this range is
		// wider.
		int intensity_max_private_file = -1;
		int intensity_min_private_file = Integer.MAX_VALUE;

		// ファイル内のすべての点が処理対象。
		for (int ii = 0; ii < lasPoint0.length; ++ii) {
			lasPointArrayList.add(lasPoint0[ii]);
			int intensity = lasPoint0[ii].getIntensity();
			if (intensity > intensity_max_private_file) {
				intensity_max_private_file = intensity;
			}
			if (intensity < intensity_min_private_file) {
				intensity_min_private_file = intensity;
			}
		}
		if (intensity_max_private_file > intensity_max_private) {
			intensity_max_private = intensity_max_private_file;
		}
		if (intensity_min_private_file < intensity_min_private) {
			intensity_min_private = intensity_min_private_file;
		}

		// 読み込んだファイルに書き込まれている点群の XY座標位置を計算する。
		Rect3d rect3dPoint = new Rect3d();
		// This bounding box is used only for the per-file extent report and log lines.
		rect3dPoint.expand(lasPoint0);
		landReport.report(
			3,
			"　東西 "
			+ rect3dPoint.minX + " " + rect3dPoint.maxX
			+ " 幅=" + (rect3dPoint.maxX - rect3dPoint.minX));
		landReport.report(
			3,
			"　南北 "
			+ rect3dPoint.minY + " " + rect3dPoint.maxY
			+ " 高さ=" + (rect3dPoint.maxY - rect3dPoint.minY));
		landReport.report(
			3,
			"　intensityの最大値 " + intensity_max_private_file);
		landReport.report(
			3,
			"　intensityの最小値 " + intensity_min_private_file);
		appMediator.showReportLastRow();
		Chk.wrt("LASToImage02Action::process11 width = "
			+ (rect3dPoint.maxX - rect3dPoint.minX));
		Chk.wrt("LASToImage02Action::process11 height = "
			+ (rect3dPoint.maxY - rect3dPoint.minY));
	}
	/**
	 * 図郭ごとのdataSetを作成し、点群を振り分ける。
	 * @param lasPoint 点群
	 * @return 図郭ごとのdataSet
	 */
	private DataSet[] process20(
		LASPoint[] lasPoint)
	{
		Chk.wrt("LASToImage02Action::process20 lasPoint.length = "
			+ Fmt.insertComma(lasPoint.length));
		// 点群全体の範囲を求める。
		Rect3d rect3dPoint_all = new Rect3d();
		// The extent of all points decides which sheets are generated and bounds the spatial
		// index.
		rect3dPoint_all.expand(lasPoint);

		int coordSystemNumber
			= lasToImage02Dialog.getCoordSystemNumber();
		int mapLevel = lasToImage02Dialog.getMapLevel();
		boolean mapLevel2500Four = false;
		if (lasToImage02Dialog.isMapLevel2500Four()) {
			mapLevel2500Four = true;
		}

		// 図郭を作成。
		ArrayList stringSheetList = new ArrayList(100);
		ArrayList rect2dSheetList = new ArrayList(100);
		// Fills two parallel lists, sheet names and sheet rectangles, at matching indexes and
		// returns the sheet count; the loop below reads both lists up to that count.
		int sheetSize = SheetUtil.calcSheetRect(
			coordSystemNumber,
			mapLevel,
			mapLevel2500Four,
			false,
			rect3dPoint_all.minX,
			rect3dPoint_all.minY,
			rect3dPoint_all.maxX,
			rect3dPoint_all.maxY,
			stringSheetList,
			rect2dSheetList,
			landReport);
		Chk.wrt("LASToImage02Action::process20 sheet size="
			+ sheetSize);

		// 図郭のインデックスを作成。
		Rect2d rect2d_all = new Rect2d(
			rect3dPoint_all.minX,
			rect3dPoint_all.minY,
			rect3dPoint_all.maxX,
			rect3dPoint_all.maxY);
		// Each sheet rectangle is registered with its DataSet as source, so a point lookup yields
		// the DataSets directly.
		RectChecker rectChecker
			= new RectChecker(rect2d_all, sheetSize);

		// すべての図郭について、dataSetを作成。
		DataSet[] dataSet = new DataSet[sheetSize];
		// A DataSet is created for every sheet, but its image memory is allocated only when a
		// point lands inside it.
		for (int ii = 0; ii < sheetSize; ++ii) {
			String stringSheet = (String)stringSheetList.get(ii);
			Rect2d rect2dSheet = (Rect2d)rect2dSheetList.get(ii);
			dataSet[ii] = new DataSet(stringSheet, rect2dSheet);

			rectChecker.addRect(
				rect2dSheet.minX,
				rect2dSheet.minY,
				rect2dSheet.maxX,
				rect2dSheet.maxY,
				dataSet[ii]);

			// Refreshes the memory display as sheets are created.
			appMediator.updateMemoryStatus();
		}

		// lasPointごとにdataSetに色を設定。
		process21(lasPoint, rectChecker);

		return dataSet;
	}
	/**
	 * lasPointごとにdataSetに色を設定。
	 * @param lasPoint 点群
	 * @param rectChecker 図形を平面状に置き、インデックスを作成することで、
	 * 特定のX座標、Y座標の値を含む図形の一覧を速やかに得る。
	 */
	private void process21(
		LASPoint[] lasPoint,
		RectChecker rectChecker)
	{
		// This list is reused for every point; only the first entries up to the count returned by
		// getRectByPoint are read.
		final ArrayList rect2dSheetList0 = new ArrayList(4);

		measureString0 = "画像のピクセルを分割";
		measureCountAll = lasPoint.length;
		for (int ii = 0; ii < lasPoint.length; ++ii) {
			measureCountCurrent = ii;
			measureString1
				= Fmt.insertComma(ii)
				+ " / " + Fmt.insertComma(lasPoint.length);
			int intensity = lasPoint[ii].getIntensity();

			// 点が存在する図郭を取得。
			int rect2dSheetListSize
				= rectChecker.getRectByPoint(
					lasPoint[ii].x,
					lasPoint[ii].y,
					rect2dSheetList0);

			// intensityに対応する色を所属する図郭のdataSetに設定する。
			for (int jj = 0; jj < rect2dSheetListSize; ++jj) {
				// The source object is the DataSet passed to addRect in process20. setIntensity
				// tests sheet bounds inclusively, so a point on a shared edge is drawn in each
				// sheet the index returns.
				DataSet dataSet = (DataSet)((Rect2s)rect2dSheetList0.get(jj)).getSource();
				dataSet.setIntensity(
					lasPoint[ii].x,
					lasPoint[ii].y,
					lasPoint[ii].z,
					intensity);
			}
		}
	}
	/**
	 * ファイルに書き込む。
	 * @param saveFolder 画像ファイルを保存するフォルダ
	 * @param cntWrittenInfoList 出力したファイルの位置を表示
	 */
	private void process30(
		DataSet[] dataSet,
		File saveFolder,
		CheckInfo cntWrittenInfoList)
	{
		// Numbering of written entries restarts at 1 for each run; process31 increments it.
		consecutiveChecked = 0;
		for (int ii = 0; ii < dataSet.length; ++ii) {
			Chk.wrt("LASToImage02Action::process30 ii="
				+ ii
				+ " dataSet.countDot = "
				+ Fmt.insertComma(dataSet[ii].countDot));
			// countDot counts pixels filled at least once, not points, so a sheet with no drawn
			// pixel writes no files and gets no list entry.
			if (dataSet[ii].countDot > 0) {
				process31(dataSet[ii], saveFolder, cntWrittenInfoList);
			}
			// The histogram is logged for every sheet, including empty ones whose counts are all
			// zero.
			dataSet[ii].reportCounter();
		}

		String pathSaveKml
			= lasToImage02Dialog.getSaveKml();
		// Without a KML path the run ends after the images.
		if (pathSaveKml == null || pathSaveKml.length() <= 0) {
			return;
		}
		// pathSaveKmlに書き込むのは、点を含む図郭の情報のみ。
		int countDotAll = 0;
		for (int ii = 0; ii < dataSet.length; ++ii) {
			if (dataSet[ii].countDot > 0) {
				countDotAll += 1;
			}
		}
		if (countDotAll <= 0) {
			return;
		}
		// A path ending in neither kml nor kmz gets .kml appended; for example out becomes
		// out.kml, while a.kmz is kept as given.
		if (!StringUtil.isSameExtension(pathSaveKml, "kml")
			&& !StringUtil.isSameExtension(pathSaveKml, "kmz"))
		{
			pathSaveKml = pathSaveKml + ".kml";
		}
		File fileSaveKml = new File(pathSaveKml);
		// A first pass counts the non-empty sheets so these parallel arrays can be sized exactly;
		// the second pass fills them in sheet order.
		String[] stringSheetArray = new String[countDotAll];
		Rect3d[] rect3dPointArray = new Rect3d[countDotAll];
		int counter = 0;
		for (int ii = 0; ii < dataSet.length; ++ii) {
			if (dataSet[ii].countDot > 0) {
				stringSheetArray[counter] = dataSet[ii].stringSheet;
				rect3dPointArray[counter] = (Rect3d)(dataSet[ii].rect3dPoint.clone());
				counter += 1;
			}
		}
		KMLSaveUtil.saveKmlFile(
			stringSheetArray,
			rect3dPointArray,
			lasToImage02Dialog.getCoordSystemNumber(),
			fileSaveKml,
			landReport);
	}
	/**
	 * @param folder 画像ファイルとTFWファイルを保存するフォルダ
	 * @param cntWrittenInfoList 出力したファイルの位置を表示
	 */
	private void process31(
		DataSet dataSet,
		File folder,
		CheckInfo cntWrittenInfoList)
	{
		Chk.wrt("LASToImage02Action::process31 dataSet.countDot = "
			+ Fmt.insertComma(dataSet.countDot));
		// Label such as 1000x800 used in the save report and the written-list entry.
		String stringRect3d = dataSet.imageSizeX + "x" + dataSet.imageSizeY;
		// 画像ファイルの書き込み
		if (folder != null && dataSet.bufferedImage != null) {
			// The image format string serves both as the file extension and as the ImageIO writer
			// name.
			String imageFormat = lasToImage02Dialog.getImageFormat();
			File imageFile = new File(
				folder,
				dataSet.stringSheet + "." + imageFormat);
			// ライセンスの有無に応じて、画像に文字列を書き込む。
			ImageTrial.drawStringTrial(dataSet.bufferedImage, hasLicense);
			// The trial text is drawn onto the image before saving, so the written file carries it
			// when there is no license.
			try {
				ImageIO.write(
					dataSet.bufferedImage,
					imageFormat,
					imageFile);
			} catch (IOException exception) {
				// On a write failure the method returns early, so no world file is written and the
				// sheet is not added to cntWrittenInfoList.
				exception.printStackTrace();
				landReport.report(4, imageFile.getAbsolutePath() + " 保存に失敗しました");
				return;
			}
			// The world file uses the sheet rectangle and pixel size, so the image is
			// georeferenced to the whole sheet, not to the drawn points.
			landReport.reportSave(imageFile, stringRect3d);
			// TFWファイルの書き込み。
			TFWDataUtil.writeWorldFile(
				imageFile,
				dataSet.rect2dSheet,
				dataSet.imageSizeX,
				dataSet.imageSizeY,
				landReport);
		}
		// 書き込みした範囲をdataSetから取り出しcntWrittenInfoListに追加。
		Polyline3d polyline3dCntWritten
			= dataSet.rect3dPoint.createPolyline3dBox1();
		Point3d point3dCntWritten
			= dataSet.rect3dPoint.createPoint3d();
		consecutiveChecked += 1;
		cntWrittenInfoList.addInfo(
			consecutiveChecked,
			dataSet.stringSheet + " " + stringRect3d,
			polyline3dCntWritten,
			point3dCntWritten,
			polyline3dCntWritten);
	}
	/**
	 * 点群の部分そのものではなく、点の数などの計算結果を有する。
	 */
	private class DataSet {
		/**
		 * The sheet name doubles as the base name of the image file.
		 */
		String stringSheet;
		Rect2d rect2dSheet;
		/**
		 * Grows with every point that changes a pixel and feeds the KML output and the
		 * written-list entry.
		 */
		Rect3d rect3dPoint = new Rect3d();
		/**
		 * Image sizes are read from the dialog when the DataSet is built, so every sheet gets the
		 * same pixel size.
		 */
		final int imageSizeX;
		final int imageSizeY;
		/**
		 * True keeps the lowest point per pixel; false keeps the highest.
		 */
		boolean isHoldUnder;
		/**
		 * Incremented only when a pixel is filled for the first time.
		 */
		int countDot;
		/** バファードイメージはこの時点ではnullで、
		 * 処理対象の点群が得られた時点で作成する。*/
		BufferedImage bufferedImage;
		/**
		 * Indexed [x][y]; Float.MAX_VALUE marks a pixel that has no point yet.
		 */
		private float[][] elevation;
		/**
		 * Histogram of the 256 gray levels written, one bin per level.
		 */
		private int[] counter;
		DataSet(
			String stringSheet,
			Rect2d rect2dSheet)
		{
			imageSizeX = lasToImage02Dialog.getImageSizeX();
			imageSizeY = lasToImage02Dialog.getImageSizeY();
			isHoldUnder = lasToImage02Dialog.isHoldUnder();
			countDot = 0;
			bufferedImage = null;

			counter = new int[256];

			this.stringSheet = stringSheet;
			this.rect2dSheet = rect2dSheet;
		}
		private void initialize() {
			// Allocation happens once, on the first point inside the sheet, so sheets without
			// points never use image memory.
			if (bufferedImage != null) {
				return;
			}
			bufferedImage = new BufferedImage(
				imageSizeX,
				imageSizeY,
				BufferedImage.TYPE_INT_RGB);
			// The background fills every pixel so that empty pixels differ from black intensity
			// pixels.
			int backgroundColor
				= lasToImage02Dialog.getColorBackground().getRGB();
			// 背景色を塗りつぶし。
			for (int yy = 0; yy < imageSizeY; ++yy) {
				for (int xx = 0; xx < imageSizeX; ++xx) {
					bufferedImage.setRGB(xx, yy, backgroundColor);
				}
			}
			// Each column starts with Float.MAX_VALUE, the marker setIntensity tests to detect an
			// unfilled pixel.
			elevation = new float[imageSizeX][];
			for (int xx = 0; xx < imageSizeX; ++xx) {
				elevation[xx] = new float[imageSizeY];
				for (int yy = 0; yy < imageSizeY; ++yy) {
					elevation[xx][yy] = Float.MAX_VALUE;
				}
			}
		}
		/**
		 * {@link #bufferedImage}に色を設定。
		 */
		void setIntensity(
			double x,
			double y,
			double z,
			int intensity)
		{
			// 座標が図郭の範囲に含まれているかどうかを確認。
			if (x < rect2dSheet.minX) return;
			// The bounds are inclusive, so points exactly on the sheet edge are accepted.
			if (y < rect2dSheet.minY) return;
			if (x > rect2dSheet.maxX) return;
			if (y > rect2dSheet.maxY) return;
			if (bufferedImage == null) {
				initialize();
			}
			// 座標からbufferedImage座標位置を求める。
			double relativeX
				= (x - rect2dSheet.minX)
				/ (rect2dSheet.maxX - rect2dSheet.minX);
			// For a sheet from minY 0 to maxY 400, y = 100 gives relativeY 0.25, which with
			// imageSizeY 1000 maps to row 750.
			double relativeY
				= (y - rect2dSheet.minY)
				/ (rect2dSheet.maxY - rect2dSheet.minY);
			// X gives the pixel the point lies in. With imageSizeX = 1000, relativeX = 1 (maxX)
			// gives 1000, and the clamp below pulls it back to 999.
			int indexX = (int)(imageSizeX * relativeX);
			// The Y axis is flipped because image row 0 is the north edge. With imageSizeY = 1000,
			// relativeY = 1 (maxY) gives row 0, and relativeY = 0 gives 1000, which becomes 999.
			int indexY = (int)(imageSizeY * (1 - relativeY));
			// 範囲外の値の配置を考慮。
			if (indexX < 0) indexX = 0;
			// Besides the edge values, the clamps guard against points slightly outside the sheet
			// and against floating rounding.
			if (indexY < 0) indexY = 0;
			if (indexX >= imageSizeX) indexX = imageSizeX - 1;
			if (indexY >= imageSizeY) indexY = imageSizeY - 1;
			// 未設定の画素には格納する。設定済みの画素は、isHoldUnderならば低い方、そうでなければ高い方の点を優先する。
			boolean isChanged = false;
			// The first point in a pixel always wins and is counted. A later point replaces it
			// only if strictly lower (hold-under) or strictly higher; an equal z keeps the earlier
			// point.
			if (elevation[indexX][indexY] == Float.MAX_VALUE) {
				isChanged = true;
				countDot += 1;
			} else if (isHoldUnder) {
				if (z < elevation[indexX][indexY]) {
					isChanged = true;
				}
			} else {
				if (z > elevation[indexX][indexY]) {
					isChanged = true;
				}
			}
			// 色を設定。
			if (isChanged) {
				// With the range 0–65535, intensity 32768 gives ratio 0.500008 and gray level 128.
				// Intensity 65535 gives 256, which the clamp turns into 255, and values outside a
				// specified range are logged and clamped to 0 or 255.
				double ratio
					= (double)(intensity - intensity_min_private)
					/ (intensity_max_private - intensity_min_private);
				if (ratio < 0 || 1 < ratio) {
					Chk.wrt("LASToImage02Action::DataSet::setIntensity ratio = "
						+ Fmt.fmt(ratio, 6));
				}
				int intensity256 = (int)(256 * ratio);
				if (intensity256 < 0) intensity256 = 0;
				else if (intensity256 > 255) intensity256 = 255;

				// The stored z is what later points in the same pixel are compared against.
				elevation[indexX][indexY] = (float)z;
				int rgbColor = ColorUtil.calcRGB(
					intensity256, intensity256, intensity256);
				bufferedImage.setRGB(indexX, indexY, rgbColor);
				// Points that are later replaced have already widened the box, so it can be larger
				// than the final visible pixels.
				rect3dPoint.expand(x, y, z);

				// Every change is counted, so a pixel overwritten twice adds to two bins.
				counter[intensity256] += 1;
			}
		}
		/**
		 * Writes one log line per gray level, 256 per sheet.
		 */
		void reportCounter() {
			for (int ic = 0; ic < counter.length; ++ic) {
				Chk.wrt("LASToImage02Action::DataSet::reportCounter counter["
					+ ic
					+ "] = "
					+ counter[ic]);
			}
		}
	}
}
