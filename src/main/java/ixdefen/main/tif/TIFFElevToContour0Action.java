/*
 * Builds contour lines from elevation TIFF rasters and saves them per source file as a shapefile,
 * a DXF file, or both. processDialog or processDialogForBatch creates or refreshes the dialog and
 * sets the license flag. The chain process00 to process03 then collects the input files and output
 * folders, and process04 reads every header before calling process05 once per file. process05
 * loads that file's points plus nearby points from neighbouring files, grids them, traces contours
 * clipped to the file's own rectangle and passes them to processSaveShp and processSaveDxf. Every
 * step after the dialog reads its settings from the shared dialog field, so a dialog method must
 * run first.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLContour;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TIFFElevToContour0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIFF(標高)から等高線作成";

	private static final String FIELD_NAME_CODE 			= "CODE";
	private static final String FIELD_NAME_ELEVATION 		= "ELEVATION";

	/**
	 * Contour code given when the elevation in millimetres is a multiple of five contour steps;
	 * 7102 is used for all other contours.
	 */
	private static final int FIELD_VALUE_CODE_7101 			= 7101;
	private static final int FIELD_VALUE_CODE_7102 			= 7102;

	/**
	 * Digit counts passed to DXFData.setDecimals, used only when the coordinate system number is
	 * 0.
	 */
	private static final int DECIMAL_PLACE_DXF_3 			=  3;
	private static final int DECIMAL_PLACE_DXF_9 			=  9;
	
	/**
	 * Decimal places of the ELEVATION attribute, used both for its field definition and for
	 * formatting its value.
	 */
	private static final int DECIMAL_PLACE_3 				=  3;

	/**
	 * ダイアログ
	 */
	private TIFFElevToContour0Dialog tiffElevToContour0Dialog;

	public TIFFElevToContour0Action(boolean isBatch, final AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンスチェックを実行する
	 */
	private void processCheckLicense() {
		// hasLicense is only ever set to true here, so once a check passes it stays true for later
		// runs of this action.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログの表示
	 */
	@Override
	public boolean processDialog() {
		// ライセンスをチェックする
		processCheckLicense();
		
		// Without a license the user may still continue; both writers then get trial = true.
		if(!hasLicense) {
			String msg = "ライセンスが設定されていないので、一部のデータしか保存しません";
			if(!appMediator.showConfirmDialog(MENU_NAME, msg)) {
				return false;
			}
		}
		
		// The class name is handed to the dialog constructor together with the menu name.
		String classNameAction = Util.getClassName();
		Chk.wrt("TIFFElevToContour0Action::processDialog classNameAction=[" + classNameAction + "」");

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred once and then reused; later calls only re-initialize it.
		if(tiffElevToContour0Dialog == null) {
			tiffElevToContour0Dialog = new TIFFElevToContour0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tiffElevToContour0Dialog.initialize();
			tiffElevToContour0Dialog.pack();
			tiffElevToContour0Dialog.setLocationToCenter(landFrame);

		} else {
			tiffElevToContour0Dialog.initialize();
		}

		// ダイアログを表示する
		tiffElevToContour0Dialog.setVisible(true);

		// OKのとき実行する
		if(!tiffElevToContour0Dialog.isOK()) {
			// Cancel or close ends the action, so process00 is not reached through this path.
			return false;
		}
		return true;
	}

	/**
	 * batchモード用のダイアログ実行
	 * @param batchIniFile
	 * @param batchLog
	 */
	public void processDialogForBatch(File batchIniFile, Reportable batchLog) {
		// ライセンスをチェックする
		processCheckLicense();
		
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if(tiffElevToContour0Dialog == null) {
			tiffElevToContour0Dialog = new TIFFElevToContour0Dialog(MENU_NAME, classNameAction, batchIniFile, appMediator);
			tiffElevToContour0Dialog.initialize();
			tiffElevToContour0Dialog.pack();
			tiffElevToContour0Dialog.setLocationToCenter(landFrame);

		} else {
			// A reused dialog is switched to the new batch ini file before initialize, so its
			// values come from that file; the dialog is never shown in batch mode.
			tiffElevToContour0Dialog.updateIni(true, batchIniFile);
			tiffElevToContour0Dialog.initialize();
		}
	}

	/**
	 * 処理を実行する
	 * @param checkInfo
	 * @param checkInfo1
	 * @param rect3d
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// Returns true even when a later step stops early or writes nothing.
		process01(checkInfo, checkInfo1, rect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// A missing license is only reported; contours are still computed and written in trial
		// mode.
		if(!hasLicense) {
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfo1, rect3d);
	}

	public void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// The step is read here only for the report; process05 and the save methods read it from
		// the dialog again.
		final double contourStepMeter = tiffElevToContour0Dialog.getContourStepMeter();

		landReport.report(3, "等高線(主曲線)の間隔 = " + contourStepMeter + " メートル");

		process03(checkInfo, checkInfo1, rect3d);
	}

	/**
	 * 処理パラメタ取得
	 * @param checkInfo
	 * @param checkInfo1
	 * @param rect3d
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		String openTif = tiffElevToContour0Dialog.getOpenTif();
		// An empty input path shows a warning and ends the run before any file is touched.
		if(openTif == null || openTif.length() == 0) {
			 appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			 return;
		}
		File[] tifFiles;
		// In file mode the path is used as given, with no existence check; only folder mode checks
		// that the path exists.
		if(tiffElevToContour0Dialog.isFileOrFolderFile()) {
			tifFiles = new File[1];
			tifFiles[0] = new File(openTif);

		} else {
			File openTifFile = new File(openTif);
			if(! openTifFile.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
				return;
			}

			// tifファイルの一覧を取得する
			tifFiles = TIFFileUtil.listupTifFiles(openTifFile, landReport);
		}
		// A null list from listupTifFiles ends the run.
		if(tifFiles == null) {
			return;
		}

		// 等高線SHPファイルの保存フォルダ
		File saveShpFolder = null;
		String saveShp = tiffElevToContour0Dialog.getSaveShp();
		// An empty path, or a folder that does not exist, leaves saveShpFolder null and turns
		// shapefile output off. If both folders end up null, contours are still computed but
		// nothing is saved.
		if(saveShp != null && saveShp.length() > 0) {
			 saveShpFolder = new File(saveShp);
			 if(!saveShpFolder.exists()) {
				 landReport.report(4, "保存先のフォルダがありません " + saveShpFolder.getAbsolutePath());
				 saveShpFolder = null;
			 }
		}

		// 等高線DXFファイルの保存フォルダ
		File saveDxfFolder = null;
		String saveDxf = tiffElevToContour0Dialog.getSaveDxf();
		if(saveDxf != null && saveDxf.length() > 0) {
			 saveDxfFolder = new File(saveDxf);
			 if(!saveDxfFolder.exists()) {
				 landReport.report(4, "保存先のフォルダがありません " + saveDxfFolder.getAbsolutePath());
				 saveDxfFolder = null;
			 }
		}

		process04(tifFiles, saveShpFolder, saveDxfFolder, checkInfo, checkInfo1);
	}

	/**
	 * TIFヘッダ一括読み取り
	 * @param tifFiles
	 * @param saveShpFolder 等高線SHPファイルの保存フォルダ
	 * @param saveDxfFolder 等高線DXFファイルの保存フォルダ
	 * @param info
	 * @param info1
	 */
	public void process04(File[] tifFiles, File saveShpFolder, File saveDxfFolder, CheckInfo info, CheckInfo info1) {
		// Headers are read for all files first, so each file's neighbours can be found from their
		// rectangles before any pixel data is loaded.
		TIFElevReadInfo[] allTifElevReadInfo = new TIFElevReadInfo[tifFiles.length];
		for(int i=0; i<tifFiles.length; i++) {
			allTifElevReadInfo[i] = TIFElevReadUtil.readOnlyHeader(tifFiles[i], landReport);
		}

		for(int i=0; i<tifFiles.length; i++) {
			// Progress text, for example "2 / 7 a.tif" for the second of seven files.
			measureString0 = (i+1) + " / " + tifFiles.length + " " + tifFiles[i].getName();
			process05(tifFiles, allTifElevReadInfo, i, saveShpFolder, saveDxfFolder, info, info1);

			// 途中経過を報告する
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 標高値を読んで等高線を作成する
	 * @param tifFiles
	 * @param allTifElevReadInfo
	 * @param i the index of source
	 * @param saveShpFolder 等高線SHPファイルの保存フォルダ
	 * @param saveDxfFolder 等高線DXFファイルの保存フォルダ
	 * @param info
	 * @param info1
	 */
	public void process05(File[] tifFiles, TIFElevReadInfo[] allTifElevReadInfo, int i, File saveShpFolder, File saveDxfFolder, CheckInfo info, CheckInfo info1) {
		// The source rectangle selects the neighbours and is also the clip area for the contour
		// tracing.
		Rect2d rect2dSource = allTifElevReadInfo[i].getRect2dPoint();
		final double pitchX = allTifElevReadInfo[i].getPitchX();
		final double pitchY = allTifElevReadInfo[i].getPitchY();
		Chk.wrt("TIFFElevToContour0Action::process05 pitchX = " + pitchX);
		Chk.wrt("TIFFElevToContour0Action::process05 pitchY = " + pitchY);

		// 周囲5ピッチ分を広げた範囲で隣接TIFの点も読み込む
		Rect2d rect2dReadTif = new Rect2d(rect2dSource.minX - pitchX * 5, rect2dSource.minY - pitchY * 5,
				rect2dSource.maxX + pitchX * 5, rect2dSource.maxY + pitchY * 5);

		// The initial capacity is preset to ten million points.
		ArrayList<Point3d> pointList = new ArrayList<Point3d>(10000000);
		for(int ii = 0; ii < tifFiles.length; ii++) {
			if(allTifElevReadInfo[ii].getRect2dPoint().isIntersect(rect2dReadTif)) {
				Point3d[] point3ds = TIFElevReadUtil.createPoint3d(tifFiles[ii], 0, landReport, false);
				if(point3ds != null) {
					// The file being processed contributes every point; each neighbour contributes
					// only points inside or on the expanded rectangle.
					if(ii == i) {
						for(int j=0; j<point3ds.length; j++) {
							pointList.add(point3ds[j]);
						}

					} else {
						for(int j=0; j<point3ds.length; j++) {
							if(rect2dReadTif.isInsideOn(point3ds[j].x, point3ds[j].y)) {
								pointList.add(point3ds[j]);
							}
						}
					}
				}
			}
		}
		final int size = pointList.size();
		Chk.wrt("TIFFElevToContour0Action::process05 size=" + Fmt.insertComma(size));
		// No points at all skips this file without a report line.
		if(size <= 0) {
			return;
		}

		Point3d[] allPoint3d =  Point3dUtil.systemArraycopy(pointList);
		Rect2d rect2dTin = new Rect2d();
		rect2dTin.expand(allPoint3d);

		// The bounding box of the gathered points decides between a latitude/longitude grid and a
		// planar grid. Note that the BL factory takes pitchY before pitchX, while the XY factory
		// takes pitchX first.
		boolean isBL = DecimalLatitudeAndLongitude.mayBeBl(rect2dTin.minX, rect2dTin.minY, rect2dTin.maxX, rect2dTin.maxY);
		Chk.wrt("TIFFElevToContour0Action::process05 mayBeBl = " + isBL);

		final double contourStepMeter = tiffElevToContour0Dialog.getContourStepMeter();
		final Polyline3d[] polyline3d;
		if(isBL) {
			final RectGridBL rectGridBL = RectGridBLUtil.createRectGridBl(allPoint3d, pitchY, pitchX);
			if(rectGridBL == null) {
				ErrorLog.println("TIFFElevToContour0Action::process05 rectGridBL is null");
				return;
			}

			RectGridBLContour rectGridBLContour = new RectGridBLContour(rectGridBL, contourStepMeter);
			polyline3d = rectGridBLContour.process00(rect2dSource, 0, info, info1, this);

		} else {
			final RectGridXY rectGridXY = RectGridXYUtil.createRectGridXy(allPoint3d, pitchX, pitchY);
			RectGridXYContour rectGridXYContour = new RectGridXYContour(rectGridXY, contourStepMeter);
			polyline3d = rectGridXYContour.process00(rect2dSource, info, info1, this);
		}

		// If no contour is produced, the problem is reported and both saves are skipped for this
		// file.
		if(polyline3d == null || polyline3d.length == 0) {
			landReport.report(4, "等高線が作成できません " + tifFiles[i].getName());
			ErrorLog.println("TIFFElevToContour0Action::process05 rectGridBLContour is null");
			return;
		}
		Chk.wrt("TIFFElevToContour0Action::process05 polyline3d.length = " + Fmt.insertComma(polyline3d.length));

		// 平面直角座標系番号
		int coordSystemNumber = allTifElevReadInfo[i].getCoordSystemNumber();

		// SHPファイルに保存する
		processSaveShp(tifFiles[i], polyline3d, coordSystemNumber, saveShpFolder);

		// DXFファイルに保存する
		processSaveDxf(tifFiles[i], polyline3d, coordSystemNumber, saveDxfFolder);
	}

	/**
	 * 等高線SHPファイルに保存する
	 * @param sourceFile
	 * @param polyline3d
	 * @param coordSystemNumber
	 * @param saveShpFolder
	 */
	private void processSaveShp(File sourceFile, final Polyline3d[] polyline3d, int coordSystemNumber, File saveShpFolder) {
		if(saveShpFolder == null) {
			return;
		}
		// The contour step converted to millimetres; a 2 m step gives 2000.
		final double convertMm = tiffElevToContour0Dialog.getContourStepMeter() * 1000;
		final String sourceName = StringUtil.getBodyName(sourceFile.getName());
		final File file = new File(saveShpFolder, sourceName + ".shp");

		// 用意する項目
		String[] fieldName		= new String[2];
		// Both fields are numeric; ELEVATION is width 13 with 3 decimals.
		char[]   fieldType 		= new char[2];		// 'N', 'F','C'
		int[]    fieldWidth 	= new int[2];
		int[]    fieldDigit 	= new int[2];

		int i=0;
		fieldName	[i] = FIELD_NAME_CODE;
		fieldType	[i] = 'N';
		fieldWidth	[i] = 4;
		fieldDigit	[i] = 0;
		i++;
		fieldName	[i] = FIELD_NAME_ELEVATION;
		fieldType	[i] = 'N';
		fieldWidth	[i] = 13;
		fieldDigit	[i] = DECIMAL_PLACE_3;

		final int[] spotDecimals			= null;
		final int[] codeDecimals			= null;

		// SHPFileをつくりrecordを追加していく
		SHPData shpData = new SHPData(13, file.getName(), file.getAbsolutePath(),
				fieldName, fieldType, fieldWidth, fieldDigit, spotDecimals, codeDecimals,
				landReport);

		// データの編集を可能にする
		shpData.setEditable();

		// プロパティ("CODE")を設定してSHPDataのrecordを追加していく
		for(int findex = 0; findex < polyline3d.length; findex++) {
			// One record is created per polyline, carrying both attributes and the polyline
			// geometry.
			SHPRecord record = shpData.createNewRecord();

			// The first vertex's Z is truncated to whole millimetres and tested against five
			// steps. With a 1 m step, 15.0 gives 15000 % 5000 = 0, so the code is 7101; 12.0 gives
			// 2000, so the code is 7102.
			if((int)(polyline3d[findex].getFirstZ() * 1000) % (convertMm*5) == 0) {
				// 高さmm単位が主曲線のときコードを変える
				record.setAttributeInt(FIELD_NAME_CODE,			FIELD_VALUE_CODE_7101);
			} else {
				record.setAttributeInt(FIELD_NAME_CODE,			FIELD_VALUE_CODE_7102);
			}
			// ELEVATION holds the first vertex's Z formatted to three decimals.
			record.setAttributeString(FIELD_NAME_ELEVATION,		Fmt.fmt(polyline3d[findex].getFirstZ(), DECIMAL_PLACE_3));

			// レコードに座標情報を追加する
			SHPRecordUtil.addPolyline3d(record, polyline3d[findex]);

			shpData.addRecord(record);
		}

		// ShapeFileを書き込む ポリラインの数をコメントに付加する
		boolean trial = !hasLicense;
		// The .prj file is written only after the shapefile write succeeds and only for a nonzero
		// coordinate system number.
		if(SHPWriteUtil.writeShpFile(shpData, file, landReport, "ポリラインの数=" + Fmt.insertComma(polyline3d.length), trial)) {
			// 平面直角座標系番号が０のときは世界測地系なので出力しない
			if(coordSystemNumber != 0) {
				String outputShpPath = file.getAbsolutePath();
				PRJWriter.writePrjFile(outputShpPath, coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * 等高線DXFファイルに保存する
	 * @param sourceFile
	 * @param polyline3d
	 * @param coordSystemNumber
	 * @param saveDxfFolder
	 */
	private void processSaveDxf(File sourceFile, Polyline3d[] polyline3d, int coordSystemNumber, File saveDxfFolder) {
		if(saveDxfFolder == null) {
			return;
		}
		final String sourceName = StringUtil.getBodyName(sourceFile.getName());
		final File file = new File(saveDxfFolder, sourceName + ".dxf");

		// The same five-step rule as the shapefile code is used, so each polyline's layer matches
		// its CODE value.
		final double convertMm = tiffElevToContour0Dialog.getContourStepMeter() * 1000;

		// Layer names come from the dialog, one for each contour code; both layers are added
		// before any polyline.
		String code01LayerName = tiffElevToContour0Dialog.getLayerName7101();
		String code02LayerName = tiffElevToContour0Dialog.getLayerName7102();

		// DXFFileをつくりdataを追加していく
		Rect3d rect3d = new Rect3d();
		// rect3d starts empty and is filled by updateDataRect after all polylines are added.
		DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		// 等高線コード01用のレイヤを追加する
		dxfData.addLayer(code01LayerName, 4, 0);
		// 等高線コード02用のレイヤを追加する
		dxfData.addLayer(code02LayerName,   3, 0);

		for(int findex = 0; findex < polyline3d.length; findex++) {
			if((int)(polyline3d[findex].getFirstZ() * 1000) % (convertMm*5) == 0) {
				// 等高線コード01のレイヤに格納する
				dxfData.addPolyline(polyline3d[findex], code01LayerName);
			} else {
				// 等高線コード02のレイヤに格納する
				dxfData.addPolyline(polyline3d[findex], code02LayerName);
			}
		}

		// The data extent is recomputed after every polyline is added and before the file is
		// written.
		dxfData.updateDataRect();

		// For system 0, X and Y use 9 decimals and Z uses 3; other systems keep DXFData's own
		// setting.
		if(coordSystemNumber == 0) {
			// 平面直角座標系番号が０のとき世界測地系なので経度は小数点以下9桁にする
			dxfData.setDecimals(DECIMAL_PLACE_DXF_9, DECIMAL_PLACE_DXF_9, DECIMAL_PLACE_DXF_3);
		}
		// A null entity list is passed to the writer.
		ArrayList[][] layerEntityList = null;

		boolean trial = !hasLicense;

		if(dxfData.writeToFile(file.getAbsolutePath(), layerEntityList, trial, landReport)) {
			// 保存したことを伝える
			String comment = "ポリラインの数=" + Fmt.insertComma(polyline3d.length);
			// The saved file is reported only when writeToFile returns true.
			landReport.reportSave(file, comment);
		}
	}

}
