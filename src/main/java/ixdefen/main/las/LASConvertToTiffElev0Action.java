/*
 * Converts LAS point-cloud files into elevation grids written as TIFF, and optionally into a LAS
 * file holding one point per grid node, one input file at a time. The dialog supplies the grid
 * interval, the search-radius ratio, the rule for choosing each cell's elevation, and the input
 * and output paths. process00 then runs process01 to process04 in turn, for either every LAS file
 * of a folder or a single file. For each file, the header bounds size a RectGridXY, and the reader
 * streams every point back through processLasPoint into that grid, held in rectGridXyPrivate;
 * median or mode cells are resolved after reading. The finished grid points go to the TIFF writer
 * and, when a LAS path is set, are matched to the closest kept source points for the LAS writer.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ArrayDouble;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.ModeValue;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action that is also the reader's per-point callback; the rule flags and squared radius set
 * in process02 steer every call of processLasPointSub, so they must be set before any file is
 * read.
 */
public class LASConvertToTiffElev0Action
extends WelraTroAction
implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;
	
	public final static String MENU_NAME = "LASからTIFF(標高)(ファイル別)";
	
	/**
	 * Square of the search radius in metres, set in process02, so each point's squared planar
	 * distance to its node can be compared without a square root.
	 */
	private double searchRadius2;
	/**
	 * Cell rules read from the dialog; processLasPointSub tests them in the order nearest,
	 * highest, lowest, then median or mode, so if several were true the first one wins.
	 */
	private boolean isReferPointIsNearest;
	private boolean isReferPointIsHighest;
	private boolean isReferPointIsLowest;
	private boolean isReferPointIsMedian;
	boolean isReferPointIsMode;
	
	/**
	 * Grid being filled while a file is read; it is set just before readLasFile in process04 and
	 * reset to null afterwards, so processLasPointSub relies on being called only inside that
	 * window.
	 */
	private RectGridXY rectGridXyPrivate;
	/**
	 * Scratch point reused for every LAS point to avoid an allocation per point; its x and y hold
	 * the grid node and its z receives the value read back from the grid.
	 */
	private Point3d point3dTemporary = new Point3d();
	
	/**
	 * Source points that updated a cell during reading; process04 copies them to an array for the
	 * LAS output and then nulls this list, which the null checks in processLasPointSub allow for.
	 */
	private ArrayList arrayListLasPoint;
	
	// constructor
	public LASConvertToTiffElev0Action(
		boolean _isLicense, AppMediator _appMediator
	)
	{
		super(MENU_NAME, _isLicense, _appMediator);
	}
	
	/**
	 * Sets hasLicense to true when either check passes; it never sets it back to false, so once
	 * granted it stays granted for this action.
	 */
	private void processCheckLicense()
	{
		// ライセンスのチェック
		if (OptOpt.option_toa_ct_co_jp_20180922()){
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		
		// Without a licence the user must confirm that some data will be altered; declining
		// cancels before the settings dialog appears.
		if (!hasLicense){
			if (!appMediator.showConfirmDialog(menuName,
				"ライセンスが設定されていないので、一部のデータを改変します")){
				return false;
			}
		}
		
		String classData = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused; later calls only
		// re-initialize it.
		if (lasConvertToTiffElev0Dialog == null){
			lasConvertToTiffElev0Dialog = new LASConvertToTiffElev0Dialog(
				MENU_NAME, classData, null, appMediator
			);
			lasConvertToTiffElev0Dialog.initialize();
			lasConvertToTiffElev0Dialog.pack();
			lasConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		}else{
			lasConvertToTiffElev0Dialog.initialize();
		}
		lasConvertToTiffElev0Dialog.setVisible(true);
		
		// Returns false when the dialog was closed without OK, so the run does not start.
		if (!lasConvertToTiffElev0Dialog.isOK()){
			return false;
		}
		
		return true;
	}
	
	private LASConvertToTiffElev0Dialog lasConvertToTiffElev0Dialog;
	
	/**
	 * Prepares the same dialog for a batch run with the given data file but never shows it, so its
	 * current values drive the processing directly.
	 */
	public void processDialogForBatch(File dataFile, Reportable landReport)
	{
		processCheckLicense();
		
		String classData = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasConvertToTiffElev0Dialog == null){
			lasConvertToTiffElev0Dialog = new LASConvertToTiffElev0Dialog(
				MENU_NAME, classData, dataFile, appMediator
			);
			lasConvertToTiffElev0Dialog.initialize();
			lasConvertToTiffElev0Dialog.pack();
			lasConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		}else{
			// On reuse the dialog is updated for the new data file before re-initializing, since
			// the constructor's file argument applies only on first creation.
			lasConvertToTiffElev0Dialog.updateIni(true, dataFile);
			lasConvertToTiffElev0Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(
		CheckInfo _checkInfoOrigin, CheckInfo _checkInfoSummary,
		Rect3d _rect3dCheckArea
	)
	{
		// Always reports success; failures inside are only logged or reported.
		process01(_checkInfoOrigin, _checkInfoSummary, _rect3dCheckArea);
		return true;
	}
	
	private void process01(
		CheckInfo _checkInfoOrigin, CheckInfo _checkInfoSummary,
		Rect3d _rect3dCheckArea
	)
	{
		// An unlicensed run is reported as a warning but still proceeds; the flag is passed on to
		// both writers.
		if (!hasLicense){
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		// The finally clears the grid reference even when processing throws, so the grid from this
		// run is not kept after it ends.
		try{
			process02(_checkInfoOrigin, _checkInfoSummary, _rect3dCheckArea);
		}finally{
			rectGridXyPrivate = null;
		}
	}
	
	private void process02(
		CheckInfo _checkInfoOrigin, CheckInfo _checkInfoSummary,
		Rect3d _rect3dCheckArea
	)
	{
		// グリッドのサイズ
		double gridInterval = lasConvertToTiffElev0Dialog.getGridInterval();
		landReport.report(3,
			"グリッドのサイズ(m) = " + Fmt.fmt(gridInterval, 3)
		);
		
		double searchRadiusRatio = lasConvertToTiffElev0Dialog.getSearchRadiusRatio();
		landReport.report(3,
			"グリッドからLASのポイントの検索範囲 = " + searchRadiusRatio
		);
		
		// 半径(メートル)
		double searchRadius1 = gridInterval * searchRadiusRatio;
		landReport.report(3,
			"グリッドからLASのポイントの検索の半径（メートル） = " + searchRadius1
		);
		// Example: interval 0.5 m and ratio 1.5 give radius 0.75 m and squared radius 0.5625; a
		// point 0.2 m east and 0.1 m north of its node has squared distance 0.05 and is kept.
		searchRadius2 = searchRadius1 * searchRadius1;
		
		isReferPointIsNearest
			= lasConvertToTiffElev0Dialog.isReferPointIsNearest();
		isReferPointIsHighest
			= lasConvertToTiffElev0Dialog.isReferPointIsHighest();
		isReferPointIsLowest
			= lasConvertToTiffElev0Dialog.isReferPointIsLowest();
		isReferPointIsMedian
			= lasConvertToTiffElev0Dialog.isReferPointIsMedian();
		isReferPointIsMode
			= lasConvertToTiffElev0Dialog.isReferPointIsMode();
		
		landReport.report(3,
			"グリッドに最も近いLASのポイント = " + isReferPointIsNearest
		);
		landReport.report(3,
			"範囲内で最も高いLASのポイント = " + isReferPointIsHighest
		);
		landReport.report(3,
			"範囲内で最も低いLASのポイント = " + isReferPointIsLowest
		);
		landReport.report(3,
			"範囲内の中央値 = " + isReferPointIsMedian
		);
		landReport.report(3,
			"範囲内の最頻値 = " + isReferPointIsMode
		);
		
		// The pitch is only reported here; process04 reads it again when it resolves mode cells.
		if (isReferPointIsMode){
			// 調査範囲内での標高値のピッチを取得(メートル)
			double elevationPitch
				= lasConvertToTiffElev0Dialog.getElevationPitch();
			landReport.report(3,
				"範囲内の最頻値での標高値のピッチ = " + elevationPitch + " メートル"
			);
		}
		
		process03(_checkInfoOrigin, _checkInfoSummary, _rect3dCheckArea);
	}
	
	private void process03(
		CheckInfo _checkInfoOrigin, CheckInfo _checkInfoSummary,
		Rect3d _rect3dCheckArea
	)
	{
		// Folder mode converts every LAS file listed in the folder; file mode converts the single
		// named file.
		if (!lasConvertToTiffElev0Dialog.isFileOrFolderFile()){
			// 入力フォルダ
			File openLasFolder
				= new File(lasConvertToTiffElev0Dialog.getOpenLas());
			
			// すべてのLAS形式ファイル
			File[] files = LASFileFilter.listLasFiles(openLasFolder, landReport);
			// A null listing ends the whole run without processing any file.
			if (files == null){ return; }
			
			// 出力フォルダ
			File outputTifFolder = null;
			// Both output folders are optional, but one that is named and missing aborts the whole
			// run before any file is converted.
			String pathTifElev0 = lasConvertToTiffElev0Dialog.getSaveTif();
			if (pathTifElev0 != null && pathTifElev0.length() > 0){
				outputTifFolder = new File(pathTifElev0);
				if (!outputTifFolder.exists()){
					landReport.report(4,
						"出力フォルダ「"
						+ outputTifFolder.getAbsolutePath() + "」がありません"
					);
					return;
				}
			}
			
			// 出力フォルダ
			File outputLasFolder = null;
			String pathLasElev0 = lasConvertToTiffElev0Dialog.getSaveLas();
			if (pathLasElev0 != null && pathLasElev0.length() > 0){
				outputLasFolder = new File(pathLasElev0);
				if (!outputLasFolder.exists()){
					landReport.report(4,
						"出力フォルダ「"
						+ outputLasFolder.getAbsolutePath() + "」がありません"
					);
					return;
				}
			}
			
			landReport.report(3, "入力フォルダ= "
				+ openLasFolder.getAbsolutePath());
			if (outputTifFolder != null){
				landReport.report(3, "出力フォルダ= "
					+ outputTifFolder.getAbsolutePath());
			}
			
			// Each output takes the input's base name, so survey.las becomes survey.tif and
			// survey.las in the respective output folders.
			for (int ii = 0; ii < files.length; ++ii){
				String bodyName = StringUtil.getBodyName(files[ii].getName());
				
				File tifFile = null;
				if (outputTifFolder != null){
					tifFile = new File(outputTifFolder, bodyName + ".tif");
				}
				
				File lasFile = null;
				if (outputLasFolder != null){
					lasFile = new File(outputLasFolder, bodyName + ".las");
				}
				
				process04(
					files[ii], tifFile, lasFile,
					_checkInfoOrigin, _checkInfoSummary, _rect3dCheckArea
				);
			}
		}else{
			// 入力ファイル
			String openTargetPath = lasConvertToTiffElev0Dialog.getOpenLas();
			// File mode warns through a dialog and stops when the path is empty, missing or not a
			// regular file.
			if (openTargetPath == null || openTargetPath.length() == 0){
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(openTargetPath);
			if (!inputFile.exists()){
				appMediator.showWarningDialog(
					"ファイル[" + openTargetPath + "]がありません"
				);
				return;
			}else if (!inputFile.isFile()){
				appMediator.showWarningDialog(
					"ファイル[" + openTargetPath + "]はファイルではありません"
				);
				return;
			}
			
			// 出力ファイル
			File outputTifFile = null;
			String outputTifFileString = lasConvertToTiffElev0Dialog.getSaveTif();
			if (outputTifFileString != null && outputTifFileString.length() > 0){
				// The extension is appended when absent, so out becomes out.tif; the LAS path
				// below is handled the same way with las.
				if (!StringUtil.isSameExtension(outputTifFileString, "tif")){
					outputTifFileString = outputTifFileString + ".tif";
				}
				outputTifFile = new File(outputTifFileString);
				landReport.report(3,
					"出力TIFファイル " + outputTifFile.getAbsolutePath()
				);
			}
			
			// 出力ファイル
			File outputLasFile = null;
			String outputLasFileString
				= lasConvertToTiffElev0Dialog.getSaveLas();
			if (outputLasFileString != null && outputLasFileString.length() > 0){
				if (!StringUtil.isSameExtension(outputLasFileString, "las")){
					outputLasFileString = outputLasFileString + ".las";
				}
				outputLasFile = new File(outputLasFileString);
				landReport.report(3,
					"出力LASファイル " + outputLasFile.getAbsolutePath()
				);
			}
			
			process04(
				inputFile, outputTifFile, outputLasFile,
				_checkInfoOrigin, _checkInfoSummary, _rect3dCheckArea
			);
		}
	}
	
	private void process04(
		File inputFile,
		File outputPathTif, File outputPathLas,
		CheckInfo _checkInfoOrigin, CheckInfo _checkInfoSummary,
		Rect3d _rect3dCheckArea
	)
	{
		// Reads only the header first, without version checking, to size the grid from its
		// bounding box; a failed header read skips this file only.
		LASReader lasFile = new LASReader();
		boolean isCheckVersion = false;
		if (!lasFile.readLasHeader(
			inputFile, landReport, isCheckVersion
		)){
			ErrorLog.println("LASConvertToTiffElev0Action::process04"
				+ " cannot read header " + inputFile.getAbsolutePath());
			return;
		}
		LASHeader lasHeader = lasFile.getLasHeader();
		Rect3d rect3dLasHeader = lasHeader.getRect3dHeader();
		Chk.wrt("LASConvertToTiffElev0Action::process04 one x"
			+ " = " + rect3dLasHeader.minX + " " + rect3dLasHeader.maxX);
		Chk.wrt("LASConvertToTiffElev0Action::process04 one y"
			+ " = " + rect3dLasHeader.minY + " " + rect3dLasHeader.maxY);
		Chk.wrt("LASConvertToTiffElev0Action::process04 one z"
			+ " = " + rect3dLasHeader.minZ + " " + rect3dLasHeader.maxZ);
		
		// グリッドのサイズ
		double gridInterval = lasConvertToTiffElev0Dialog.getGridInterval();
		
		Rect2d rect2dGrid = new Rect2d(
			rect3dLasHeader.minX, rect3dLasHeader.minY,
			rect3dLasHeader.maxX, rect3dLasHeader.maxY
		);
		// グリッドサイズで切り上げ
		rect2dGrid.expandRound(gridInterval, gridInterval);
		// Example: with a 1 m interval halfGrid is 0.5, so the grid starts half a cell below the
		// rounded minimum and ends half a cell above the rounded maximum.
		double halfGrid = gridInterval / 2d;
		
		// グリッド(半グリッド分広げる)
		RectGridXY rectGridXy = new RectGridXY(
			rect2dGrid.minX - halfGrid, rect2dGrid.minY - halfGrid,
			rect2dGrid.maxX + halfGrid, rect2dGrid.maxY + halfGrid,
			gridInterval, false
		);
		// 仮オブジェクトを初期化
		rectGridXy.initializeTemporaryDouble(Double.MAX_VALUE);
		// Every cell's temporary double starts at Double.MAX_VALUE, so under the nearest rule the
		// first in-range point always beats it; per-cell value lists are set up only for median or
		// mode.
		if (isReferPointIsMedian || isReferPointIsMode){
			rectGridXy.initializeTemporaryObject();
		}
		
		// Preallocated for ten million entries to limit regrowth while points stream in.
		arrayListLasPoint = new ArrayList(10_000_000);
		
		LASPoint[] lasPoint = null;
		
		try{
			// The grid must be published before readLasFile, because the reader calls
			// processLasPoint for each point during that call.
			rectGridXyPrivate = rectGridXy;
			
			LASReader lasFileSub01 = new LASReader();
			lasFileSub01.setLasPointProcessable(this);
			LandFrame landFrame = appMediator.getLandFrame();
			if (!lasFileSub01.readLasFile(
				inputFile, null, landReport, isCheckVersion, landFrame
			)){
				landReport.report(4, inputFile.getAbsolutePath() + " リードエラー");
				// A read error skips the rest of this file; the finally still clears both shared
				// references.
				return;
			}
			
			// When no point was kept, lasPoint stays null and the LAS output step below is
			// skipped.
			if (!arrayListLasPoint.isEmpty()){
				lasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);
				Chk.wrt("LASConvertToTiffElev0Action::process04"
					+ " lasPoint.length = " + Fmt.insertComma(lasPoint.length)
				);
			}
		}finally{
			rectGridXyPrivate = null;
			arrayListLasPoint = null;
		}
		
		// Median and mode cells were only collected during reading; here each cell's list is
		// reduced to one altitude, and cells that received no point get no altitude.
		if (isReferPointIsMedian || isReferPointIsMode){
			// 調査範囲内での標高値のピッチ
			double elevationPitch = 1d;
			if (isReferPointIsMode){
				elevationPitch
					= lasConvertToTiffElev0Dialog.getElevationPitch();
			}
			
			// 各cellごとの配列から中央値か最頻値を取得して標高値にセット
			
			int numberX0 = rectGridXy.getNumberX();
			int numberY0 = rectGridXy.getNumberY();
			for (int ii = 0; ii < numberX0; ++ii){
				for (int jj = 0; jj < numberY0; ++jj){
					ArrayDouble altitudeArrayDouble
						= (ArrayDouble) rectGridXy.getTemporaryObject(ii, jj);
					if (altitudeArrayDouble != null){
						if (isReferPointIsMedian){
							// 中央値
							double altitude = altitudeArrayDouble.getMedian();
							rectGridXy.setAltitude(ii, jj, altitude);
						}else if (isReferPointIsMode){
							// 最頻値
							ModeValue modeValue
								= altitudeArrayDouble.getMode(elevationPitch);
							// A null mode leaves the cell without an altitude.
							if (modeValue != null){
								double altitude = modeValue.getModeDouble();
								rectGridXy.setAltitude(ii, jj, altitude);
							}
						}
					}
				}
			}
		}
		
		// A null result ends processing of this file before anything is written.
		Point3s[] point3ds = rectGridXy.getPoint3s();
		if (point3ds == null){
			Chk.wrt("LASConvertToTiffElev0Action::process21 null point3s");
			return;
		}
		Chk.wrt("LASConvertToTiffElev0Action::process21"
			+" point3s length = " + point3ds.length);
		
		// A copy of the header box gives the outline and tag point for this file's summary entry.
		Rect3d rect3d = new Rect3d(
			rect3dLasHeader.minX, rect3dLasHeader.minY, rect3dLasHeader.minZ,
			rect3dLasHeader.maxX, rect3dLasHeader.maxY, rect3dLasHeader.maxZ
		);
		
		Polyline3d boxPolyline3D = rect3d.createPolyline3dBox1();
		Point3d tagPoint3D
			= rect3d.createPoint3d();
		
		// The counter numbers each summary entry, so files of a folder run are numbered
		// consecutively in processing order.
		++consecutiveConfirm;
		_checkInfoSummary.addInfo(consecutiveConfirm,
			outputPathTif + "　グリッドの点数="
			+ Fmt.insertComma(point3ds.length),
			boxPolyline3D,
			tagPoint3D,
			boxPolyline3D
		);
		
		// TIF出力
		processSaveTif(point3ds, outputPathTif);
		
		// LAS出力
		if (
			lasPoint != null && point3ds != null &&
			outputPathLas != null
		){
			// Runs only when source points were kept and a LAS path is set, because each output
			// point copies its attributes from a kept source point.
			appMediator.showReportLastRow();
			processSaveLas(
				lasHeader, lasPoint, point3ds, outputPathLas
			);
		}
	}
	
	/**
	 * Writes the grid points as a TIFF elevation image using the dialog's coordinate system number
	 * and the grid interval as both cell sizes, with a world file when the dialog asks for one;
	 * the licence flag is passed on to the writer.
	 */
	private void processSaveTif(
		Point3s[] point3ds, File outputPathTif
	)
	{
		// 座標系
		int coordinateSystemNumber
			= lasConvertToTiffElev0Dialog.getCoordSystemNumber();
		
		// グリッドのサイズ
		double gridInterval = lasConvertToTiffElev0Dialog.getGridInterval();
		
		// ワールドファイルを書き出す
		boolean isOutputWorldFile = lasConvertToTiffElev0Dialog.isSaveWorldFile();
		
		TIFElevSaveOption tiffElevSaveOption = new TIFElevSaveOption();
		tiffElevSaveOption.setSaveWorldFile(isOutputWorldFile);
		
		TIFElevSaveUtil.saveTifElev(
			coordinateSystemNumber,
			gridInterval, gridInterval,
			point3ds,
			-3.4028230607370965E38,
			outputPathTif,
			tiffElevSaveOption,
			hasLicense,
			landReport
		);
	}
	
	/**
	 * Builds one LAS point per grid point by copying the closest kept source point within the
	 * search radius and moving it onto the grid coordinates, then writes them with the input
	 * header's format and records.
	 */
	private void processSaveLas(
		LASHeader lasHeader0,
		LASPoint[] lasPoint0, Point3s[] point3ds0,
		File outputPathLas
	)
	{
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas lasPoint0.length = "
			+ Fmt.insertComma(lasPoint0.length)
		);
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas point3s0.length = "
			+ Fmt.insertComma(point3ds0.length)
		);
		
		// グリッドのサイズ
		double gridInterval = lasConvertToTiffElev0Dialog.getGridInterval();
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas"
			+ " gridInterval = " + gridInterval
		);
		
		double searchRadiusRatio
			= lasConvertToTiffElev0Dialog.getSearchRadiusRatio();
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas"
			+ " searchRadiusRatio = " + searchRadiusRatio
		);
		// The unsquared radius is used here, since listInSphereSort takes a radius; it comes from
		// the same dialog getters as in process02.
		double searchRadius1 = gridInterval * searchRadiusRatio;
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas"
			+ " searchRadius1 = " + searchRadius1
		);
		
		// The checker is built from the kept points only, not from every point of the file.
		PointChecker pointChecker
			= LASPointUtil.createPointChecker(lasPoint0);
		
		appMediator.updateMemoryStatus();
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas after create pointChecker");
		
		ArrayList list1 = new ArrayList(point3ds0.length);
		
		measureString0 = "LAS保存のための処理";
		// These fields report progress; once measureCanceled is set, the loop stops after the
		// current point and the method returns without writing.
		measureCountAll = point3ds0.length;
		for (int ii = 0; ii < point3ds0.length; ++ii){
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + point3ds0.length;
			
			// 最も近いものだけを選択
			Point3s[] point3ds1 = pointChecker
				.listInSphereSort(
					point3ds0[ii].x, point3ds0[ii].y, point3ds0[ii].z,
					searchRadius1
				);
			// A grid point with no kept source point within the radius produces no output point;
			// it is only logged.
			if (point3ds1 == null){
				Chk.wrt("LASConvertToTiffElev0Action::processSaveLas"
					+ " point3s1 is null for ii = " + ii);
				continue;
			}
			
			// 座標を更新してコピー
			LASPoint lasPoint1;
			// The first entry of the sorted result is taken as the closest; the source point is
			// cloned and only x, y and z are replaced, so its other attributes carry over.
			lasPoint1 = (LASPoint) ((LASPoint) point3ds1[0].getSource()).clone();
			lasPoint1.x = point3ds0[ii].x;
			lasPoint1.y = point3ds0[ii].y;
			lasPoint1.z = point3ds0[ii].z;
			list1.add(lasPoint1);
			
			if (measureCanceled){ break; }
		}
		if (measureCanceled){ return; }
		
		// Nothing is written when no grid point found a source point.
		if (list1.isEmpty()){ return; }
		
		LASPoint[] lasPoint = LASPointUtil.systemArraycopy(list1);
		
		// Point format, generating software and variable length records are taken from the input
		// header, so the output keeps the input's layout.
		int pointDataFormatID1 = lasHeader0.getPointDataFormatID1();
		byte[] generationSoftware0 = lasHeader0.getGenerationSoftware0();
		long numberOfVariableLengthRecords = lasHeader0.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord = lasHeader0.getVariableLengthRecord();
		
		measureString0 = "保存 " + outputPathLas.getAbsolutePath();
		
		int count1 = new LASWriter().saveLasFile1(
			lasHeader0,
			lasPoint, generationSoftware0,
			numberOfVariableLengthRecords,
			pointDataFormatID1,
			variableLengthRecord,
			outputPathLas,
			hasLicense,
			this
		);
		// A count of zero or less is not reported as saved.
		if (count1 > 0){
			landReport.reportSave(outputPathLas,
				"点数=" + Fmt.insertComma(count1)
			);
		}
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas end");
	}
	
	/**
	 * Reader callback for each point, active only during readLasFile in process04 while
	 * rectGridXyPrivate is set; it hands the coordinates to processLasPointSub.
	 */
	@Override
	public void processLasPoint(LASPoint _lasPoint)
	{
		double x = _lasPoint.x;
		double y = _lasPoint.y;
		double z = _lasPoint.z;
		
		processLasPointSub(_lasPoint, x, y, z);
	}
	
	/**
	 * Snaps a point to its nearest grid node, drops it when outside the search radius, and applies
	 * the chosen rule; each point that changes a cell, or any in-range point under median and
	 * mode, is kept in arrayListLasPoint.
	 */
	private void processLasPointSub(
		LASPoint _lasPoint, double x, double y, double z
	)
	{
		// 最寄りのグリッドの添字
		int indexX = rectGridXyPrivate.getNearIndexX(x);
		int indexY = rectGridXyPrivate.getNearIndexY(y);
		
		// A negative index means the point falls outside the grid; it is only logged and skipped.
		if (indexX < 0){
			Chk.wrt("LASConvertToTiffElev0Action::processLasPointSub"
				+ " indexX=" + indexX
			);
			return;
		}else if (indexY < 0){
			Chk.wrt("LASConvertToTiffElev0Action::processLasPointSub"
				+ " indexY=" + indexY
			);
			return;
		}
		
		// 格子データの座標に置き換え
		double xx = rectGridXyPrivate.getCoordX(indexX);
		double yy = rectGridXyPrivate.getCoordY(indexY);
		
		// LASのポイントとグリッドの距離の2乗を計算して
		// 検索範囲を外れるLASのポイントは除外
		double dx = x - xx;
		double dy = y - yy;
		double distance2 = (dx*dx) + (dy*dy);
		// The distance is planar, so z plays no part in whether a point reaches its node.
		if (distance2 > searchRadius2) return;
		
		// The scratch point is aimed at the node so the grid lookups below can fill its z.
		point3dTemporary.x = xx;
		point3dTemporary.y = yy;
		if (isReferPointIsNearest){
			// グリッドに最も近いLASのポイント
			
			if (!rectGridXyPrivate.getTemporaryDouble(point3dTemporary)){
				Chk.wrt("LASConvertToTiffElev0Action::process22"
					+ " fail getTemporaryDouble"
				);
				return;
			}
			
			// A point strictly closer than any earlier one replaces the node's distance and
			// altitude; earlier winners stay in the kept list, so it may hold several points per
			// node.
			if (distance2 < point3dTemporary.z){
				rectGridXyPrivate.setTemporaryDouble(xx, yy, distance2);
				rectGridXyPrivate.addPoint(xx, yy, z, null);
				if (arrayListLasPoint != null){
					arrayListLasPoint.add(_lasPoint);
				}
			}
		}else if (isReferPointIsHighest){
			// 範囲内で最も高いLASのポイント
			
			boolean isValue = rectGridXyPrivate
				.getAltitudeJust(point3dTemporary);
			// The node's current altitude was read into z; a node with no altitude yet takes the
			// first in-range point, and later points replace it only when strictly higher, so ties
			// keep the earlier point.
			if (isValue){
				if (z > point3dTemporary.z){
					rectGridXyPrivate.addPoint(xx, yy, z, null);
					if (arrayListLasPoint != null){
						arrayListLasPoint.add(_lasPoint);
					}
				}
			}else{
				rectGridXyPrivate.addPoint(xx, yy, z, null);
				if (arrayListLasPoint != null){
					arrayListLasPoint.add(_lasPoint);
				}
			}
		}else if (isReferPointIsLowest){
			// 範囲内で最も低いLASのポイント
			
			boolean isValue = rectGridXyPrivate
				.getAltitudeJust(point3dTemporary);
			// Mirrors the highest rule: the first in-range point sets the node, and later points
			// replace it only when strictly lower.
			if (isValue){
				if (z < point3dTemporary.z){
					rectGridXyPrivate.addPoint(xx, yy, z, null);
					if (arrayListLasPoint != null){
						arrayListLasPoint.add(_lasPoint);
					}
				}
			}else{
				rectGridXyPrivate.addPoint(xx, yy, z, null);
				if (arrayListLasPoint != null){
					arrayListLasPoint.add(_lasPoint);
				}
			}
		}else if (isReferPointIsMedian || isReferPointIsMode){
			// 中央値または最頻値の算定
			ArrayDouble altitudeArrayDouble
				= (ArrayDouble) rectGridXyPrivate.getTemporaryObject(xx, yy);
			// Every in-range z is appended to the node's list, created on first use; process04
			// reduces the list to a median or mode after reading.
			if (altitudeArrayDouble == null){
				altitudeArrayDouble = new ArrayDouble();
				rectGridXyPrivate.setTemporaryObject(xx, yy, altitudeArrayDouble);
			}
			altitudeArrayDouble.addValue(z);
			if (arrayListLasPoint != null){
				arrayListLasPoint.add(_lasPoint);
			}
		}
	}
}
