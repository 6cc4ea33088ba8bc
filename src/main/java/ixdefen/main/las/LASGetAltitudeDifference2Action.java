/*
 * Builds a between-course elevation comparison from a SIM file of reference points and one or more
 * LAS point clouds. A dialog method first creates or refreshes the settings dialog. process00 then
 * reads the dialog's options and loads each reference point into a DataSetSim. It streams every
 * LAS file through processLasPoint, where each entry keeps the LAS points within its search
 * radius, keyed by the file's body name. Each unordered pair of LAS files is then compared at the
 * reference points both files reach, writing per-pair CSV rows, optional per-point CSV and DXF
 * detail, and combination and summary CSVs. The private fields carry state between the reader
 * callbacks and are cleared when the run ends.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//
// 様式８ コース間検証精度管理表
//
public class LASGetAltitudeDifference2Action
	extends WelraTroAction
	implements LASContainer {
	
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_1 = "様式8 コース間検証精度管理表";
	
	//
	// ライセンスがない場合に、基準点ごと・LASごとに参照するLAS点の上限
	//
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;
	
	//
	// 小数点以下桁数は3
	//
	private static final int DECIMAL_PLACE_3 = 3;
	
	//
	// 基準点を中心とする円
	//
	private boolean isSearchCircle_private = false;
	
	//
	// 基準点を中心とする円柱
	//
	private boolean isSearchCylinder_private = false;
	
	//
	// 基準点を中心とする円柱の高さ
	//
	private double cylinderHeight_private = 0.0D;
	
	//
	// SimPointとそれに属するLasPointのリストを要素とする配列
	//
	private DataSetSim[] dataSetSim_private = null;
	
	//
	// LAS点群coverage
	//
	private Rect3d rect3d_private = null;
	
	//
	// LAS点群の本体名がセット
	//
	private String bodyNameLas_private = null;
	
	/**
	 * Created by the first dialog call and reused afterwards. Every processing step reads its
	 * options from this dialog, so processDialog or processDialogForBatch must run before
	 * process00; otherwise those reads dereference null.
	 */
	private LASGetAltitudeDifference2Dialog lasGetAltitudeDifference2Dialog = null;
	
	public LASGetAltitudeDifference2Action(
		String menuName,
		boolean flagLicenseRequired,
		AppMediator appMediator) {
		super(
			menuName,
			flagLicenseRequired,
			appMediator);
	}
	
	//
	// ライセンスの設定を調べる
	//
	private void processCheckLicense() {
		
		// Either check can grant the license. Nothing here sets the flag back to false, so once it
		// is true it stays true for later runs of this action.
		if(OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			hasLicense =true;
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense =true;
		}
	}
	
	//
	// ダイアログ表示
	//
	@Override
	public boolean processDialog() {
		
		// Without a license, the user must accept the point limit first; declining returns false
		// before the dialog is built or shown.
		processCheckLicense();
		
		if(!hasLicense) {
			boolean ret = appMediator.showConfirmDialog(
				menuName,
				"ライセンスが設定されていないので、参照するLASのポイント数を制限します");
			if(!ret) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centered only once. Later calls only reinitialize it, so
		// it keeps the position set when it was created.
		if(lasGetAltitudeDifference2Dialog == null) {
			lasGetAltitudeDifference2Dialog = new LASGetAltitudeDifference2Dialog(
				menuName,
				className,
				null,
				appMediator);
			lasGetAltitudeDifference2Dialog.initialize();
			lasGetAltitudeDifference2Dialog.pack();
			lasGetAltitudeDifference2Dialog.setLocationToCenter(
				landFrame);
		} else {
			lasGetAltitudeDifference2Dialog.initialize();
		}
		
		lasGetAltitudeDifference2Dialog.setVisible(true);
		
		// Returns false when the dialog was not confirmed, and true otherwise.
		if(!lasGetAltitudeDifference2Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	//
	// iniファイルを引数として
	//
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		
		// Batch mode never shows the dialog and never asks about the license. Without a license
		// the point cap in DataSetLas still applies, and process01 reports the missing license.
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(lasGetAltitudeDifference2Dialog == null) {
			lasGetAltitudeDifference2Dialog = new LASGetAltitudeDifference2Dialog(
				menuName,
				className,
				fileIni,
				appMediator);
			lasGetAltitudeDifference2Dialog.initialize();
			lasGetAltitudeDifference2Dialog.pack();
			lasGetAltitudeDifference2Dialog.setLocationToCenter(
				landFrame);
		} else {
			// When the dialog is reused, the ini file is loaded into it before initialize, so
			// initialize works from the batch settings rather than the previous ones.
			lasGetAltitudeDifference2Dialog.updateIni(true, fileIni);
			lasGetAltitudeDifference2Dialog.initialize();
		}
	}
	
	/**
	 * Always returns true; problems found during the run are reported through landReport or
	 * warning dialogs rather than returned.
	 */
	@Override
	public boolean process00(
		CheckInfo 		checkInfo,
		CheckInfo 		checkInfoTree,
		Rect3d 			rect3dOut) {
		
		process01(
			checkInfo,
			checkInfoTree,
			rect3dOut);
		
		return true;
	}
	
	private void process01(
		CheckInfo 		checkInfo,
		CheckInfo 		checkInfoTree,
		Rect3d 			rect3dOut) {
		
		//
		// ライセンスチェック
		//
		if(!hasLicense) {
			// A missing license does not stop the run; this only records it, and DataSetLas
			// enforces the point cap.
			landReport.report(
				4,
				menuName + " - " + "ライセンスが設定されていません");
		}
		
		//
		// 基準点を中心とする円
		//
		isSearchCircle_private = lasGetAltitudeDifference2Dialog.isSearchCircle();
		
		//
		// 基準点を中心とする円柱
		//
		isSearchCylinder_private = lasGetAltitudeDifference2Dialog.isSearchCylinder();
		
		// The height is reset before reading so that an earlier cylinder height cannot carry into
		// a run with the cylinder search off. It must be settled here because the DataSetSim
		// constructor, called later from processOpenSim0, builds its cube from it.
		cylinderHeight_private = 0.0D;
		if(isSearchCylinder_private) {
			cylinderHeight_private = lasGetAltitudeDifference2Dialog.getCylinderHeight();
		}
		
		landReport.report(
			3,
			"基準点を中心とする円 = " + isSearchCircle_private);
		
		landReport.report(
			3,
			"基準点を中心とする円柱 = " + isSearchCylinder_private);
		
		if(isSearchCylinder_private) {
			landReport.report(
				3,
				"基準点を中心とする円柱の高さ = " + cylinderHeight_private);
		}
		
		// The count is read here only for the report; processSaveFile1 reads it again from the
		// dialog when applying it.
		int lasPointCount = lasGetAltitudeDifference2Dialog.getLasPointCount();
		landReport.report(
			3,
			"LASのポインント数が" + lasPointCount + "点以上の場合、コース間検証精度管理表に挙げる");
		
		boolean isAppendPointCountRow = lasGetAltitudeDifference2Dialog.isAppendPointCountRow();
		landReport.report(
			3,
			"コース間検証精度管理表(.csv)にLASのポイント数の列を付加する = " + isAppendPointCountRow);
		
		// The finally clears the callback state even if processing throws, so a later run never
		// sees stale reference points, boxes or file names.
		try {
			process02(
				checkInfo,
				checkInfoTree,
				rect3dOut);
		} finally {
			dataSetSim_private = null;
			rect3d_private = null;
			bodyNameLas_private = null;
		}
	}
	
	private void process02(
		CheckInfo 		checkInfo,
		CheckInfo 		checkInfoTree,
		Rect3d 			rect3dOut) {
		
		// =================================================================================
		// 入力LASを取得する
		//
		if(lasGetAltitudeDifference2Dialog.isFileOrFolderFile()) {
			
			// In single-file mode an empty path leaves the array null, which process03 accepts.
			// The reference points are then still loaded and marked, but no LAS file is read and
			// no pair is formed.
			File[] fileLasArray = null;
			
			//
			// LASファイル
			//
			String pathToOpenLas = lasGetAltitudeDifference2Dialog.getOpenLas();
			if(pathToOpenLas != null && pathToOpenLas.length() > 0) {
				File fileLas = new File(pathToOpenLas);
				
				if(!fileLas.exists()) {
					appMediator.showWarningDialog(
						"ファイル[" + pathToOpenLas + "]がありません");
					// A missing path, or one that is not a regular file, aborts the whole run with
					// a warning before the SIM file is read.
					return;
				}
				
				if(!fileLas.isFile()) {
					appMediator.showWarningDialog(
						"ファイル[" + pathToOpenLas + "]はファイルではありません");
					return;
				}
				
				landReport.report(
					3,
					"入力LASファイル " + fileLas.getAbsolutePath());
				
				fileLasArray = new File[1];
				fileLasArray[0] = fileLas;
			}
			
			process03(
				fileLasArray,
				checkInfo,
				checkInfoTree,
				rect3dOut);
			
		} else {
			// In folder mode a null list from listLasFiles stops the run here. An empty path
			// leaves the array null, as in single-file mode.
			File[] fileLasArray = null;
			
			//
			// LASフォルダ
			//
			String pathToOpenLas = lasGetAltitudeDifference2Dialog.getOpenLas();
			if(pathToOpenLas != null && pathToOpenLas.length() > 0) {
				File dirLas = new File(pathToOpenLas);
				
				// The listing is reported through landReport, and its order sets the pair order
				// and therefore the sign of each delta.
				fileLasArray = LASFileFilter.listLasFiles(dirLas, landReport);
				if(fileLasArray == null) return;
				
				landReport.report(
					3,
					"入力フォルダ= " + dirLas.getAbsolutePath());
			}
			
			process03(
				fileLasArray,
				checkInfo,
				checkInfoTree,
				rect3dOut);
		}
	}
	
	private void process03(
		File[] 			fileLasArray,
		CheckInfo 		checkInfo,
		CheckInfo 		checkInfoTree,
		Rect3d 			rect3dOut) {
		
		// =================================================================================
		// 入力データを取得する
		//
		DataSetSim[] dataSetSim0 = processOpenSim0(checkInfo);
		// A null result means no usable reference points, so the run stops before any LAS file is
		// read or any file is saved.
		if(dataSetSim0 == null) return;
		
		Chk.wrt(
			"LASGetAltitudeDifference2Action::process03 dataSetSim.length = " + dataSetSim0.length);
		
		// =================================================================================
		// 処理し、保存する
		//
		process04(
			fileLasArray,
			dataSetSim0,
			checkInfo,
			checkInfoTree,
			rect3dOut);
		
		// Saving must follow process04 because it reads the LAS points that the reader callbacks
		// stored in each DataSetSim.
		processSaveFile0(
			fileLasArray,
			dataSetSim0,
			checkInfoTree);
	}
	
	private void process04(
		File[] 			fileLasArray,
		DataSetSim[] 	dataSetSimArg,
		CheckInfo 		checkInfo,
		CheckInfo 		checkInfoTree,
		Rect3d 			rect3dOut) {
		
		// processLasPoint iterates this field, so it has to be set before the first LAS file is
		// read.
		dataSetSim_private = dataSetSimArg;
		
		if(fileLasArray != null) {
			// The inherited measure fields receive the file count, the current index and a label
			// such as 2 / 5 followed by the path.
			measureCountAll = fileLasArray.length;
			
			for(int ii = 0; ii<fileLasArray.length; ii++) {
				measureString0 =
					(ii + 1) +
					" / " +
					fileLasArray.length +
					" " +
					fileLasArray[ii].getAbsolutePath();
				measureCountCurrent = ii;
				
				// Each file gets a fresh coverage box and body name. processLasPoint expands the
				// box and files every point under this name, which keeps points from different
				// files apart.
				rect3d_private = new Rect3d();
				bodyNameLas_private = StringUtil.getBodyName(fileLasArray[ii].getName());
				
				LASReader lasReader = new LASReader();
				
				LandFrame landFrame = appMediator.getLandFrame();
				// This object is passed as the reader's container, and each decoded point arrives
				// in processLasPoint while this call runs.
				lasReader.readLasFile(
					fileLasArray[ii],
					this,
					landReport,
					false,
					landFrame);
				
				// Only a valid box is recorded, as a checkInfo entry numbered by the 1-based file
				// index with a box outline of the file's extent.
				if(rect3d_private.isValid()) {
					
					Polyline3d polyline3dRect3dSum = rect3d_private.createPolyline3dBox1();
					Point3d referPointLas = rect3d_private.createPoint3d();
					checkInfo.addInfo(
						ii + 1,
						"lasの範囲 " + fileLasArray[ii].getName(),
						polyline3dRect3dSum,
						referPointLas,
						polyline3dRect3dSum);
				}
				
				//
				// private変数の消去
				//
				rect3d_private = null;
				bodyNameLas_private = null;
				
				appMediator.showReportLastRow();
			}
		}
		
		dataSetSim_private = null;
	}
	
	//
	// 点群の1行は、本メソッドの1回の呼び出しに対応する
	//
	@Override
	public void processLasPoint(
		LASHeader 	header,
		double 		pointX,
		double 		pointY,
		double 		pointZ,
		int 		intensity,
		byte 		returnNumber,
		byte 		numberOfReturns,
		byte 		classification,
		byte 		scanAngleRank,
		byte 		userData,
		short 		pointSourceID,
		int 		attribute,
		double 		gpsTime,
		int 		red,
		int 		green,
		int 		blue,
		int 		nir,
		byte[]		extra) {
		
		// Every LAS point is offered to every reference point, and each one decides for itself
		// whether to keep it. The work therefore grows with the number of LAS points times the
		// number of reference points.
		for(int ii=0; ii<dataSetSim_private.length; ii++) {
			
			dataSetSim_private[ii].processLasPoint(
				bodyNameLas_private,
				pointX,
				pointY,
				pointZ);
		}
		
		// Outside process04's per-file loop the box is null, so the check keeps a stray callback
		// from failing.
		if(rect3d_private != null) {
			rect3d_private.expand(
				pointX,
				pointY,
				pointZ);
		}
	}
	
	//
	// SIMファイルを開き
	// 点の座標にCircle2dのpolyline3dを追加する
	//
	private DataSetSim[] processOpenSim0(
		CheckInfo 		checkInfo) {
		
		//
		// SIMファイルのパスを取得する
		//
		String pathToOpenSim = lasGetAltitudeDifference2Dialog.getOpenSim();
		// An empty path returns null without any report, which ends the run quietly in process03.
		if(pathToOpenSim == null || pathToOpenSim.length() == 0) {
			return null;
		}
		
		File fileSim = new File(pathToOpenSim);
		if(!fileSim.exists()) {
			landReport.report(
				4,
				fileSim.getAbsolutePath() + "がありません");
			return null;
		}
		
		//
		// SIMファイルを読み込む
		//
		SIMData dataSim = SIMReadUtil.readSimFile(
			fileSim,
			appMediator.getLandFrame(),
			landReport);
		// SIMReadUtil reports its own failures; a null here stops the run.
		if(dataSim == null) return null;
		
		SIMPoint[] simPointArray = dataSim.getSimPointArray();
		if(simPointArray == null || simPointArray.length == 0) {
			landReport.report(
				4,
				fileSim.getAbsolutePath() + " 座標データがありません");
			return null;
		}
		
		//
		// DataSetSimの配列を作り出し、基準点の座標、検索半径を設定する
		//
		DataSetSim[] dataSetSimArray = new DataSetSim[simPointArray.length];
		// One entry per SIM point, in file order. Each constructor reads the radius from the
		// dialog, and it uses the cylinder height already stored by process01.
		for(int ii=0; ii<simPointArray.length; ii++) {
			dataSetSimArray[ii] = new DataSetSim(simPointArray[ii]);
		}
		
		// Each reference point gets a circle of the search radius drawn at its own height,
		// numbered from 1, so the search areas can be inspected alongside the LAS extents.
		if(checkInfo != null) {
			double radius1 = lasGetAltitudeDifference2Dialog.getRadius01();
			fileSim.getName();
			
			consecutiveChecked = 0;
			for(int ii=0; ii<dataSetSimArray.length; ii++) {
				Point3d referPoint3d = new Point3d(
					dataSetSimArray[ii].getCoordX(),
					dataSetSimArray[ii].getCoordY(),
					dataSetSimArray[ii].getCoordZ());
				
				Circle2d circle2d = new Circle2d(
					dataSetSimArray[ii].getCoordX(),
					dataSetSimArray[ii].getCoordY(),
					radius1);
				Polyline3d polyline3d = circle2d.createPolyline3d(dataSetSimArray[ii].getCoordZ());
				
				String s1 = "点番号=" + dataSetSimArray[ii].getPointNumber();
				
				checkInfo.addInfo(
					ii + 1,
					s1 + "　点名=[" + dataSetSimArray[ii].getPointName() + "]",
					polyline3d,
					referPoint3d,
					polyline3d);
			}
		}
		
		// Reports the number of reference points loaded, with thousands separators.
		landReport.reportOpen(
			fileSim,
			"ポイント数=" + Fmt.insertComma(dataSetSimArray.length));
		
		return dataSetSimArray;
	}
	
	private void processSaveFile0(
		File[] 			fileLasArray,
		DataSetSim[] 	dataSetSim,
		CheckInfo 		checkInfoTree) {
		
		// These three paths name output folders, not files; per-pair and per-point files are
		// created inside them. A folder that does not exist is reported and only that output is
		// skipped.
		File saveCsv0 = null;
		File saveCsv1 = null;
		File saveDxf1 = null;
		
		String pathToSaveCsv0 = lasGetAltitudeDifference2Dialog.getSaveCsv0();
		String pathToSaveCsv1 = lasGetAltitudeDifference2Dialog.getSaveCsv1();
		String pathToSaveDxf1 = lasGetAltitudeDifference2Dialog.getSaveDxf1();
		
		//
		// 個別結果csvファイル。各pairによる全基準点の比較結果
		//
		if(pathToSaveCsv0 != null && pathToSaveCsv0.length() > 0) {
			
			saveCsv0 = new File(pathToSaveCsv0);
			if(!saveCsv0.exists()) {
				landReport.report(
					4,
					saveCsv0.getAbsolutePath() + " 出力フォルダがありまえん");
				saveCsv0 = null;
			}
		}
		
		if(pathToSaveCsv1 != null && pathToSaveCsv1.length() > 0) {
			
			saveCsv1 = new File(pathToSaveCsv1);
			if(!saveCsv1.exists()) {
				landReport.report(
					4,
					saveCsv1.getAbsolutePath() + " 出力フォルダがありまえん");
				saveCsv1 = null;
			}
		}
		
		//
		// dxfファイル。点、円、文字
		//
		if(pathToSaveDxf1 != null && pathToSaveDxf1.length() > 0) {
			
			saveDxf1 = new File(pathToSaveDxf1);
			if(!saveDxf1.exists()) {
				landReport.report(
					4,
					saveDxf1.getAbsolutePath() + " 出力フォルダがありまえん");
				saveDxf1 = null;
			}
		}
		
		// Both lists collect preformatted CSV lines across all pairs. They are written once every
		// pair has been processed.
		ArrayList arrayListCombination = new ArrayList();
		ArrayList arrayListSummary = new ArrayList();
		
		// Numbers the tree entries consecutively across all pairs, so numbering continues from one
		// pair to the next.
		consecutiveConfirm = 0;
		if(fileLasArray != null) {
			// Every unordered pair is visited once, with the earlier file first. For files A, B
			// and C the pairs are (A,B), (A,C) and (B,C), and each delta is the first file's
			// average minus the second's. Fewer than two files gives no pairs and empty lists.
			for(int ii=0; ii<fileLasArray.length-1; ii++) {
				for(int jj=ii+1; jj<fileLasArray.length; jj++) {
					
					processSaveFile1(
						fileLasArray[ii],
						fileLasArray[jj],
						dataSetSim,
						saveCsv0,			// 個別結果csvファイル。各pairによる全基準点の比較結果
						saveCsv1,
						saveDxf1,			// dxfファイル。点、円、文字
						arrayListCombination,
						arrayListSummary,
						checkInfoTree);
				}
			}
		}
		
		//
		// コース コース 点名 LASのポイント数 LASのポイント数
		//
		if(!arrayListCombination.isEmpty()) {
			
			String[] stringCombination =
				StringUtil.systemArraycopy(arrayListCombination);
			
			String pathToSaveCsv2 = lasGetAltitudeDifference2Dialog.getSaveCsv2();
			
			// Unlike the folder outputs, this is a file path. A name such as result, which lacks
			// the csv extension, becomes result.csv.
			if(pathToSaveCsv2 != null && pathToSaveCsv2.length() > 0) {
				if(!StringUtil.isSameExtension(pathToSaveCsv2, "csv")) {
					pathToSaveCsv2 += ".csv";
				}
				
				File outFile = new File(pathToSaveCsv2);
				PrintStream printStream = null;
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(outFile);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					
					printStream.println(
						"コース,コース,点名,LASのポイント数,LASのポイント数");
					
					for(int ii=0; ii<stringCombination.length; ii++) {
						
						printStream.println(stringCombination[ii]);
					}
					
					// Closing inside the try and then nulling the stream stops the finally from
					// closing it a second time, while an exception still closes it there.
					printStream.close();
					printStream = null;
					
					landReport.reportSave(outFile);
				}
				catch(FileNotFoundException fileNotFoundException) {
					landReport.report(
						4,
						outFile.getAbsolutePath() + "を保存のため開くことができません");
				}
				finally{
					if(printStream != null) printStream.close();
				}
			}
		}
		
		//
		// コース番号 LASポイント数 コース番号 LASポイント数 点数(n) 平均値(m) 最大値(m) 最小値(m) 標準偏差(m)
		//
		if(!arrayListSummary.isEmpty()) {
			
			String[] stringSummary =
				StringUtil.systemArraycopy(arrayListSummary);
			
			String pathToSaveCsv3 = lasGetAltitudeDifference2Dialog.getSaveCsv3();
			
			boolean isOpenExcel = false;
			// The summary file follows the same path and extension rule as the combination file.
			if(pathToSaveCsv3 != null && pathToSaveCsv3.length() > 0) {
				if(!StringUtil.isSameExtension(pathToSaveCsv3, "csv")) {
					pathToSaveCsv3 += ".csv";
				}
				
				File outFile = new File(pathToSaveCsv3);
				PrintStream printStream = null;
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(outFile);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					
					printStream.println(
						"コース番号,LASポイント数,コース番号,LASポイント数,点数(n),平均値(m),最大値(m),最小値(m),標準偏差(m)");
					
					for(int ii=0; ii<stringSummary.length; ii++) {
						
						printStream.println(stringSummary[ii]);
					}
					
					printStream.close();
					printStream = null;
					
					landReport.reportSave(outFile);
					
					// Only a successful write marks the file for opening, and Excel is launched
					// only if the dialog asks for it.
					isOpenExcel = true;
				}
				catch(FileNotFoundException fileNotFoundException) {
					landReport.report(
						4,
						outFile.getAbsolutePath() + "を保存のため開くことができません");
				}
				finally{
					if(printStream != null) printStream.close();
				}
				
				//
				// 最後にcsvファイルをexcelで開く
				//
				if(isOpenExcel) {
					if(lasGetAltitudeDifference2Dialog.isOpenCsvByExcel()) {
						FileFileUtil.openCsvByExel(outFile);
					}
				}
			}
		}
		
	}
	
	private void processSaveFile1(
		File 					fileLas0,
		File 					fileLas1,
		DataSetSim[] 			dataSetSim,
		File 					saveCsv0,			// 個別結果csvファイル。各pairによる全基準点の比較結果
		File 					saveCsv1,
		File 					saveDxf1,			// dxfファイル。点、円、文字
		ArrayList 				arrayListCombination,
		ArrayList 				arrayListSummary,
		CheckInfo 				checkInfoTree) {
		
		String bodyNameLas0 = StringUtil.getBodyName(fileLas0.getName());
		String bodyNameLas1 = StringUtil.getBodyName(fileLas1.getName());
		
		// A pair produces nothing, not even a line in the combination list, unless at least one
		// reference point collected points from both files.
		boolean hasPoint = false;
		for(int ii=0; ii<dataSetSim.length; ii++) {
			if(dataSetSim[ii].hasLasPoint(bodyNameLas0)
			&& dataSetSim[ii].hasLasPoint(bodyNameLas1)) {
				hasPoint = true;
				break;
			}
		}
		
		if(!hasPoint) return;
		
		Chk.wrt(
			"LASGetAltitudeDifference2Action::processSaveFile1 match " +
			fileLas0.getName() +
			" & " +
			fileLas1.getName());
		
		File fileSaveCsv0 = null;
		if(saveCsv0 != null) {
			// The file is named after both body names; for example, files c01.las and c02.las give
			// c01_c02.csv.
			fileSaveCsv0 = new File(
				saveCsv0,
				bodyNameLas0 + "_" + bodyNameLas1 + ".csv");
		}
		
		if(arrayListCombination != null) {
			// This is the pair's heading line in the combination list. The per-point lines after
			// it start with two empty columns so they line up beneath it.
			arrayListCombination.add(
				bodyNameLas0 +
				"," +
				bodyNameLas1);
		}
		
		int lasPointCount = lasGetAltitudeDifference2Dialog.getLasPointCount();
		boolean isAppendPointCountRow = lasGetAltitudeDifference2Dialog.isAppendPointCountRow();
		
		try {
			PrintStream printStream = null;
			
			if(fileSaveCsv0 != null) {
				// Opening the file can throw; that skips the whole pair, including its summary
				// line, though its combination heading is already added.
				FileOutputStream fileOutputStream = new FileOutputStream(
					fileSaveCsv0);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				printStream = new PrintStream(bufferedOutputStream);
				
				//
				//　点名,X,Y,オリジナルデータの標高(H),,較差
				//
				if(isAppendPointCountRow) {
					printStream.println(
						"点名,X,Y,オリジナルデータの標高(H),,較差,LASのポイント数,LASのポイント数");
				} else {
					printStream.println(
						"点名,X,Y,オリジナルデータの標高(H),,較差");
				}
				
				printStream.println(
					",,," + bodyNameLas0 + "," + bodyNameLas1 + "," + "ΔH");
			}
			
			int countElevation = 0;
			double sumDelta = 0.0D;
			double sumDelta2 = 0.0D;
			// Starting at ±infinity means the first delta sets both. These values are printed only
			// when countElevation > 0, so the infinities never reach output.
			double maxElevationDelta = Double.NEGATIVE_INFINITY;
			double minElevationDelta = Double.POSITIVE_INFINITY;
			
			int totalLasPoint0 = 0;
			int totalLasPoint1 = 0;
			
			for(int ii=0; ii<dataSetSim.length; ii++) {
				
				boolean hasSim0 = dataSetSim[ii].hasLasPoint(bodyNameLas0);
				boolean hasSim1 = dataSetSim[ii].hasLasPoint(bodyNameLas1);
				
				if(hasSim0 && hasSim1) {
					
					String pointNameSim = dataSetSim[ii].getPointName();
					DataSetLas dataSetLas0 = dataSetSim[ii].getDataSetLas(bodyNameLas0);
					DataSetLas dataSetLas1 = dataSetSim[ii].getDataSetLas(bodyNameLas1);
					
					Point3d[] point3d0 = dataSetLas0.createPoint3dLas();
					Point3d[] point3d1 = dataSetLas1.createPoint3dLas();
					
					// Every point shared by both files is listed here with its two counts,
					// including points that the count threshold skips next.
					if(arrayListCombination != null) {
						arrayListCombination.add(
							"," +
							"," +
							pointNameSim +
							"," +
							point3d0.length +
							"," +
							point3d1.length);
					}
					
					// Both files need at least lasPointCount points at this reference point.
					// Without a license each list holds at most 10 points, so a threshold above 10
					// excludes every point.
					if(point3d0.length >= lasPointCount && point3d1.length >= lasPointCount) {
						totalLasPoint0 += point3d0.length;
						totalLasPoint1 += point3d1.length;
					
						double averageElevation0 = dataSetLas0.getLasPointAverageElevation();
						double averageElevation1 = dataSetLas1.getLasPointAverageElevation();
						
						// For example, averages of 50.123 and 50.100 give a delta of 0.023. That
						// value feeds the sum, the sum of squares and the running maximum and
						// minimum.
						double delta = averageElevation0 - averageElevation1;
						
						countElevation++;
						
						sumDelta += delta;
						sumDelta2 += delta * delta;
						
						if(delta > maxElevationDelta) maxElevationDelta = delta;
						if(delta < minElevationDelta) minElevationDelta = delta;
						
						if(printStream != null) {
							// The X column receives the Y coordinate and the Y column the X
							// coordinate, the same swap used for the 測量X and 測量Y labels in the
							// tree text below.
							printStream.print(
								pointNameSim +
								"," +
								Fmt.fmt(dataSetSim[ii].getCoordY(), DECIMAL_PLACE_3) +
								"," +
								Fmt.fmt(dataSetSim[ii].getCoordX(), DECIMAL_PLACE_3) +
								"," +
								Fmt.fmt(averageElevation0, DECIMAL_PLACE_3) +
								"," +
								Fmt.fmt(averageElevation1, DECIMAL_PLACE_3) +
								"," +
								Fmt.fmt(delta, DECIMAL_PLACE_3));
							
							if(isAppendPointCountRow) {
								printStream.print(
									"," +
									point3d0.length);
								
								printStream.print(
									"," +
									point3d1.length);
							}
							
							printStream.println();
						}
						
						// Detail files are written only for points that pass the count threshold,
						// one set for each point in each pair.
						if(saveCsv1 != null || saveDxf1 != null) {
							
							Point3d referPoint3dSim = dataSetSim[ii].createPoint3d();
							
							processSaveFile2(
								pointNameSim,
								referPoint3dSim,
								bodyNameLas0,
								bodyNameLas1,
								dataSetLas0,
								dataSetLas1,
								saveCsv1,
								saveDxf1);
						} // if
						
						if(checkInfoTree != null) {
							String s1 = dataSetSim[ii].getPointName();
							String s2 = s1 + " 測量X=" + Fmt.fmt(dataSetSim[ii].getCoordY(), DECIMAL_PLACE_3);
							String s3 = s2 + " 測量Y=" + Fmt.fmt(dataSetSim[ii].getCoordX(), DECIMAL_PLACE_3);
							String s4 = s3 + " Z(" + bodyNameLas0 + ")=" + Fmt.fmt(averageElevation0, DECIMAL_PLACE_3);
							String s5 = s4 + " Z(" + bodyNameLas1 + ")=" + Fmt.fmt(averageElevation1, DECIMAL_PLACE_3);
							String s6 = s5 + " ΔZ=" + Fmt.fmt(delta, DECIMAL_PLACE_3);
							
							Point3d referPoint3d = dataSetSim[ii].createPoint3d();
							
							// The number continues from the previous pair, since it is reset only
							// in processSaveFile0.
							consecutiveConfirm++;
							checkInfoTree.addInfo(
								consecutiveConfirm,
								s6,
								referPoint3d,
								referPoint3d);
							
						} // if
					} else {
						Chk.wrt(
							"LASGetAltitudeDifference2Action::processSaveFile1 skip point3d0.length = " +
							point3d0.length);

						Chk.wrt(
							"LASGetAltitudeDifference2Action::processSaveFile1 skip point3d1.length = " +
							point3d1.length);
					}
				}
			}
			
			if(countElevation > 0) {
				// With deltas of 0.02 and -0.04, the average is -0.01, the maximum 0.02 and the
				// minimum -0.04. The spread is sqrt((0.0004 + 0.0016) / 1) = 0.0447, computed from
				// the raw squared deltas rather than from deviations from the average.
				double average = sumDelta / (double)countElevation;
				double standardDeviation = 0.0D;
				// n-1 で割るため、1点だけのときは0とする
				if(countElevation > 1) {
					standardDeviation = Math.sqrt(sumDelta2 / (double)(countElevation - 1));
				}
				
				if(printStream != null) {
					printStream.println(
						",,,,点数(n)," +
						countElevation);
					
					printStream.println(
						",,,,平均値(m)," +
						Fmt.fmt(average, DECIMAL_PLACE_3));
					
					printStream.println(
						",,,,最大値(m)," +
						Fmt.fmt(maxElevationDelta, DECIMAL_PLACE_3));
					
					printStream.println(
						",,,,最小値(m)," +
						Fmt.fmt(minElevationDelta, DECIMAL_PLACE_3));
					
					printStream.println(
						",,,,標準偏差(m)," +
						Fmt.fmt(standardDeviation, DECIMAL_PLACE_3));
				}
				
				if(fileSaveCsv0 != null) {
					landReport.reportSave(
						fileSaveCsv0,
						"点数=" + Fmt.insertComma(countElevation));
				}
				
				if(arrayListSummary != null) {
					
					// The totals count only the points of reference points that passed the
					// threshold, so they can be smaller than the counts in the combination list.
					arrayListSummary.add(
						bodyNameLas0 +
						"," +
						totalLasPoint0 +
						"," +
						bodyNameLas1 +
						"," +
						totalLasPoint1 +
						"," +
						countElevation +
						"," +
						Fmt.fmt(average, DECIMAL_PLACE_3) +
						"," +
						Fmt.fmt(maxElevationDelta, DECIMAL_PLACE_3) +
						"," +
						Fmt.fmt(minElevationDelta, DECIMAL_PLACE_3) +
						"," +
						Fmt.fmt(standardDeviation, DECIMAL_PLACE_3));
				}
			}
			
			if(printStream != null) {
				printStream.close();
			}
			
			// When no point passed the threshold the file holds only its two heading lines, so it
			// is deleted after closing.
			if(countElevation == 0 && fileSaveCsv0 != null) {
				Chk.wrt(
					"LASGetAltitudeDifference2Action::processSaveFile1 delete fileSaveCsv0 " +
					fileSaveCsv0.getAbsolutePath());
				fileSaveCsv0.delete();
			}
		} catch(FileNotFoundException fileNotFoundException) {
			
			if(fileSaveCsv0 != null) {
				landReport.report(
					4,
					fileSaveCsv0.getAbsolutePath() + "を保存のため開くことができません");
			}
		}
		
	}
	
	private void processSaveFile2(
		String 					pointNameSim,
		Point3d 				referPoint3dSim,
		String 					bodyNameLas0,
		String 					bodyNameLas1,
		DataSetLas 				dataSetLas0,
		DataSetLas 				dataSetLas1,
		File 					saveCsv1,			// 個別結果csvファイル。点ごとの2つのlasポイント群の点群所属のポイント一覧
		File 					saveDxf1) {			// dxfファイル。点、円、文字

		// Per-point file names join both body names and the point name; for example, pair c01 and
		// c02 at point P5 gives c01_c02_P5.
		String halfPath = bodyNameLas0 + "_" + bodyNameLas1 + "_" + pointNameSim;
		
		File fileSaveCsv1 = null;
		if(saveCsv1 != null) {
			fileSaveCsv1 = new File(
				saveCsv1,
				halfPath + ".csv");
		}
		
		File fileSaveDxf1 = null;
		DXFData dxfData = null;
		
		// The point and body names are passed through replaceToUnderScore before they are used as
		// DXF layer names.
		String prefixLayerNameSim = DXFLayerUtil.replaceToUnderScore(pointNameSim);
		String prefixLayerNameLas0 = DXFLayerUtil.replaceToUnderScore(bodyNameLas0);
		String prefixLayerNameLas1 = DXFLayerUtil.replaceToUnderScore(bodyNameLas1);
		
		if(saveDxf1 != null) {
			fileSaveDxf1 = new File(
				saveDxf1,
				halfPath + ".dxf");
			Rect3d rect3d = new Rect3d();
			dxfData = new DXFData(
				rect3d,
				fileSaveDxf1.getName(),
				fileSaveDxf1.getAbsolutePath());
			// Three layers keep the reference point apart from each file's LAS points.
			dxfData.addLayer(prefixLayerNameSim, 1, 0);
			dxfData.addLayer(prefixLayerNameLas0, 3, 0);
			dxfData.addLayer(prefixLayerNameLas1, 5, 0);
			
			// The dialog chooses which reference-point entities are drawn: a point, a circle of
			// the search radius, or the name as text.
			if(lasGetAltitudeDifference2Dialog.isDxfEntityPoint()) {
				dxfData.addPoint(
					referPoint3dSim.x,
					referPoint3dSim.y,
					referPoint3dSim.z,
					prefixLayerNameSim);
			}
			if(lasGetAltitudeDifference2Dialog.isDxfEntityCircle()) {
				double radius1 = lasGetAltitudeDifference2Dialog.getRadius01();
				dxfData.addCircle(
					referPoint3dSim.x,
					referPoint3dSim.y,
					referPoint3dSim.z,
					radius1,
					prefixLayerNameSim,
					256,
					null);
			}
			if(lasGetAltitudeDifference2Dialog.isDxfEntityText()) {
				// The same dialog value is passed as both size arguments of the text.
				double textHeight = lasGetAltitudeDifference2Dialog.getDxfTextHeight();
				dxfData.addText(
					prefixLayerNameSim,
					"STANDARD",
					referPoint3dSim.x,
					referPoint3dSim.y,
					referPoint3dSim.z,
					textHeight,
					textHeight,
					0.0D,
					false,
					prefixLayerNameSim,
					256);
			}
		}
		
		try {
			PrintStream printStream = null;
			
			if(fileSaveCsv1 != null) {
				FileOutputStream fileOutputStream = new FileOutputStream(
					fileSaveCsv1);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				printStream = new PrintStream(bufferedOutputStream);
				
				printStream.println(
					pointNameSim +
					"," +
					"," +
					bodyNameLas0 +
					"," +
					"," +
					"," +
					bodyNameLas1);
				
				printStream.println(
					",X,Y,Z,X,Y,Z");
				
			}
			
			Point3d[] point3d0 = dataSetLas0.createPoint3dLas();
			
			Point3d[] point3d1 = dataSetLas1.createPoint3dLas();
			
			// Rows run to the length of the longer list, and the shorter side is padded with three
			// empty columns. Lists of 3 and 5 points therefore give rows 4 and 5 with an empty
			// left side.
			int size = point3d0.length;
			if(point3d1.length > size) size = point3d1.length;
			
			double sum0 = 0.0D;
			double sum1 = 0.0D;
			for(int ii=0; ii<size; ii++) {
				
				if(printStream != null) printStream.print(
					(ii + 1));
				
				if(ii < point3d0.length) {
					if(printStream != null) {
						printStream.print(
							"," +
							Fmt.fmt(point3d0[ii].y, DECIMAL_PLACE_3) +
							"," +
							Fmt.fmt(point3d0[ii].x, DECIMAL_PLACE_3) +
							"," +
							Fmt.fmt(point3d0[ii].z, DECIMAL_PLACE_3));
					}
					
					sum0 += point3d0[ii].z;
					
					if(dxfData != null) {
						dxfData.addPoint(
							point3d0[ii].x,
							point3d0[ii].y,
							point3d0[ii].z,
							prefixLayerNameLas0);
					}
				} else {
					if(printStream != null) {
						printStream.print(
							",,,");
					}
				}
				
				if(ii < point3d1.length) {
					if(printStream != null) {
						printStream.print(
							"," +
							Fmt.fmt(point3d1[ii].y, DECIMAL_PLACE_3) +
							"," +
							Fmt.fmt(point3d1[ii].x, DECIMAL_PLACE_3) +
							"," +
							Fmt.fmt(point3d1[ii].z, DECIMAL_PLACE_3));
					}
					
					sum1 += point3d1[ii].z;
					
					if(dxfData != null) {
						dxfData.addPoint(
							point3d1[ii].x,
							point3d1[ii].y,
							point3d1[ii].z,
							prefixLayerNameLas1);
					}
				} else {
					if(printStream != null) {
						printStream.print(
							",,,");
					}
				}
				
				if(printStream != null) printStream.println();
			}
			
			// Neither list is empty, because a DataSetLas is only created together with its first
			// point. These averages are the same ones getLasPointAverageElevation computes.
			double average0 = sum0 / (double)point3d0.length;
			double average1 = sum1 / (double)point3d1.length;
			
			if(printStream != null) {
				printStream.println(
					"合計" +
					"," +
					"," +
					"," +
					Fmt.fmt(sum0, DECIMAL_PLACE_3) +
					"," +
					"," +
					"," +
					Fmt.fmt(sum1, DECIMAL_PLACE_3));
				
				printStream.println(
					"個数" +
					"," +
					"," +
					"," +
					point3d0.length +
					"," +
					"," +
					"," +
					point3d1.length);
				
				printStream.println(
					"平均" +
					"," +
					"," +
					"," +
					Fmt.fmt(average0, DECIMAL_PLACE_3) +
					"," +
					"," +
					"," +
					Fmt.fmt(average1, DECIMAL_PLACE_3));
				
				printStream.close();
			}
			
			if(fileSaveCsv1 != null) {
				landReport.reportSave(
					fileSaveCsv1,
					"個数=" +
					Fmt.insertComma(point3d0.length) +
					"," +
					Fmt.insertComma(point3d1.length));
			}
			
			// The DXF is written only if at least one entity was added. A failed write returns
			// without reporting a save.
			if(dxfData != null && dxfData.hasEntity()) {
				dxfData.updateDataRect();
				if(!dxfData.writeToFile(
					fileSaveDxf1.getAbsolutePath(),
					null,
					false,
					landReport)) return;
				landReport.reportSave(
					fileSaveDxf1,
					"個数=" +
					Fmt.insertComma(point3d0.length) +
					"," +
					Fmt.insertComma(point3d1.length));
			}
			
		} catch(FileNotFoundException fileNotFoundException) {
			
			// Only opening the CSV can throw here, so the CSV path is known at this point; the DXF
			// for this point is then not written.
			landReport.report(
				4,
				fileSaveCsv1.getAbsolutePath() + "を保存のため開ことができません");
			
			return;
		}
	}

	/**
	 * Holds one file's LAS points that fell inside one reference point's radius. compareTo orders
	 * entries by body name, which getDataSetLas uses for sorting.
	 */
	private class DataSetLas implements Comparable {
		
		private final String bodyNameLas;
		private ArrayList arrayListPoint3d = new ArrayList(100);
		
		DataSetLas(String bodyNameLasArg) {
			
			bodyNameLas = bodyNameLasArg;
		}
		
		@Override
		public int compareTo(Object object) {
			
			DataSetLas obj = (DataSetLas)object;
			
			// Two entries compare as equal only when their body names match exactly; string order
			// is case-sensitive.
			return bodyNameLas.compareTo(obj.bodyNameLas);
		}
		
		String getBodyNameLas() {
			
			return bodyNameLas;
		}
		
		void addPoint3d(Point3d p3dArg) {
			
			//
			// ライセンスがないときは10点に制限する
			//
			if(hasLicense == false) {
				// The cap applies per reference point and per file. Further points are dropped
				// silently, so the points kept are the first 10 the reader delivers.
				if(arrayListPoint3d.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE) {
					return;
				}
			}
			
			arrayListPoint3d.add(p3dArg);
		}
		
		double getLasPointAverageElevation() {
			
			if(arrayListPoint3d.isEmpty()) {
				ErrorLog.println(
					"LASGetAltitudeDifference2Action::DataSetSim::getLasPointAverageElevation empty");
				// -999 marks an empty list; in this class the method is only called after at least
				// one point was added.
				return -999.0D;
			}
			
			Point3d[] point3dArr = Point3dUtil.systemArraycopy(arrayListPoint3d);
			
			double z = 0.0D;
			for(int ii=0; ii<point3dArr.length; ii++) {
				z += point3dArr[ii].z;
			}
			
			z /= (double)point3dArr.length;
			
			return z;
		}
		
		Point3d[] createPoint3dLas() {
			// Returns null rather than an empty array when no point is held.
			if(arrayListPoint3d.isEmpty()) return null;
			
			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}
	} // class DataSetLas
	
	/**
	 * One SIM reference point together with its search shapes and, for each LAS body name, the
	 * points collected around it.
	 */
	private class DataSetSim {
		
		private SIMPoint simPoint = null;
		private String stringX = null;
		private String stringY = null;
		private String stringZ = null;
		double referX = Double.NaN;
		double referY = Double.NaN;
		double referZ = Double.NaN;
		
		//
		// 円に基づく検索で使う
		//
		double radius1 = Double.NaN;
		// 半径の2乗
		double radius2 = Double.NaN;
		private Rect2d rect2dSquare = null;
		
		//
		// 円柱に基づく検索で使う
		//
		private Rect3d rect3dCube = null;
		
		//
		//　キーはLASファイルの本体名
		//
		private HashMap hashMap = new HashMap();
		
		DataSetSim(SIMPoint simPointArg) {
		
			simPoint = simPointArg;
			
			stringX = simPoint.getStrX();
			stringY = simPoint.getStrY();
			stringZ = simPoint.getStrZ();
			
			referX = simPoint.getCoordX();
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();
			
			// The radius is read from the dialog by each entry, so all entries built in one run
			// share it.
			radius1 = lasGetAltitudeDifference2Dialog.getRadius01();
			radius2 = radius1 * radius1;
			
			// A square of side two radii around the point serves as a quick reject before the
			// exact distance test; radius 0.5 at (100, 200) spans 99.5 to 100.5 in X and 199.5 to
			// 200.5 in Y.
			rect2dSquare = new Rect2d(
				referX - radius1,
				referY - radius1,
				referX + radius1,
				referY + radius1);
			
			// The cube's Z range splits the cylinder height evenly above and below the point;
			// height 2 at Z 50 spans 49 to 51. With the cylinder search off the height is 0, and
			// the cube is not consulted.
			rect3dCube = new Rect3d(
				referX - radius1,
				referY - radius1,
				referZ - cylinderHeight_private / 2.0,
				referX + radius1,
				referY + radius1,
				referZ + cylinderHeight_private / 2.0);
		}
		
		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}
		
		/**
		 * Falls back to the point number as text when the name is null or empty.
		 */
		String getPointName() {
			String pointName = simPoint.getPointName();
			if(pointName != null && pointName.length() > 0) {
				return pointName;
			}
			
			pointName = Integer.toString(
				simPoint.getPointNumber());
			
			return pointName;
		}
		
		double getCoordX() {
			return simPoint.getCoordX();
		}
		
		double getCoordY() {
			return simPoint.getCoordY();
		}
		
		double getCoordZ() {
			return simPoint.getCoordZ();
		}
		
		String getStringZ() {
			return stringZ;
		}
		
		Point3d createPoint3d() {
			
			return new Point3d(
				referX,
				referY,
				referZ);
		}
		
		double getReferZ() {
			return referZ;
		}
		
		void processLasPoint(
			String 	bodyNameLas,
			double 	x,
			double 	y,
			double 	z) {
		
			// The circle option only adds the square prefilter, and the cylinder option adds the Z
			// range. The distance test below runs in every case, so with neither option points are
			// filtered by horizontal distance alone, with no height limit.
			if(isSearchCircle_private) {
				if(rect2dSquare == null) return;
				
				if(!rect2dSquare.isInsideOn(x, y)) return;
			}
			
			if(isSearchCylinder_private) {
				if(rect3dCube == null) return;
				
				if(!rect3dCube.isInsideOn(x, y, z)) return;
			}
			
			//
			// 平面上の距離を調べる
			//
			double diff0 = x - referX;
			double diff1 = y - referY;
			double dis2 = diff0 * diff0
				+ diff1 * diff1;
			
			// Points exactly on the circle count. Radius 0.5 at (100, 200) keeps (100.3, 200.4),
			// whose squared distance 0.09 + 0.16 = 0.25 equals radius2.
			if(dis2 <= radius2) {
				
				DataSetLas dataSetLas = (DataSetLas)hashMap.get(bodyNameLas);
				// An entry is created together with its first point, so hasLasPoint returning true
				// implies at least one stored point. Files that share a body name share one entry.
				if(dataSetLas == null) {
					dataSetLas = new DataSetLas(bodyNameLas);
					hashMap.put(bodyNameLas, dataSetLas);
				}
				dataSetLas.addPoint3d(new Point3d(x, y, z));
			}
		}
		
		boolean hasLasPoint(String bodyNameLas) {
			if(hashMap.isEmpty()) return false;
			
			return hashMap.containsKey(bodyNameLas);
		}
		
		DataSetLas getDataSetLas(String bodyNameLas) {
			if(hashMap.isEmpty()) return null;
			
			return (DataSetLas)hashMap.get(bodyNameLas);
		}
		
		//
		// 本体名で昇順ソートされている
		//
		DataSetLas[] getDataSetLas() {
			// Returns null rather than an empty array when nothing was collected; otherwise the
			// entries come back sorted by body name through DataSetLas.compareTo.
			if(hashMap.isEmpty()) return null;
			
			Object[] oo = hashMap.values().toArray();
			
			DataSetLas[] dataSetLas = new DataSetLas[oo.length];
			System.arraycopy(
				oo,
				0,
				dataSetLas,
				0,
				oo.length);
			
			Arrays.sort(dataSetLas);
			
			return dataSetLas;
		}
	} // class DataSetSim
}
