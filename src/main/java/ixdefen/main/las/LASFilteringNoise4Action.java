/*
 * Removes isolated noise points from airborne LAS point clouds, one sheet tile at a time. Settings
 * come from a dialog, either shown to the user or loaded from an ini file for batch runs.
 * processCreateDataSetFile pairs each LAS file with a sheet rectangle taken from its file name.
 * For each target file, process03 reads its points plus the points of neighbouring files that lie
 * within the sphere radius plus one metre. process04 then marks as noise each point whose sphere
 * holds too few other points, unless a higher point outside the sphere sits within the same
 * horizontal circle. Kept points and noise points go to LAS files, and noise points also to DXF
 * circles, in whichever output folders were chosen. selected_file_index, set while the file list
 * is built, decides whether one file or all files are processed, and it is reset after each run.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action for the sheet-by-sheet noise filter. hasLicense, landReport, menuName and the
 * measure* progress and cancel fields are used here without being declared, so they come from
 * WelraTroAction.
 */
public class LASFilteringNoise4Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	////////////////////////////////////////////////////////////////
	
	private static final String MENU_NAME = "LASのノイズを除去(空中)(図郭別)" ;
	
	////////////////////////////////////////////////////////////////

	private int selected_file_index = -1 ;
	
	////////////////////////////////////////////////////////////////

	private LASFilteringNoise4Dialog lasFilteringNoise4Dialog ;

	////////////////////////////////////////////////////////////////
	
	/**
	 * コンストラクタ
	 */
	public LASFilteringNoise4Action(boolean is_enabled, AppMediator appMediator) {
		// MENU_NAME is passed to the superclass together with the enabled flag and the mediator.
		super(MENU_NAME, is_enabled, appMediator) ;
	}
	
	/**
	 * This method can only set hasLicense to true, never back to false. A licence found once stays
	 * in effect for later runs of the same action object.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) hasLicense = true;
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}
	
	////////////////////////////////////////////////////////////////

	/**
	 * ダイアログを表示する。
	 */
	@Override
	public boolean processDialog() {

		//////////////////////////////////////////////////////////////// ライセンス
		
		this.processCheckLicense() ;
		//
		if (hasLicense == false) {
			// Without a licence the user must agree that some output data will be altered.
			// Declining cancels the dialog step, so nothing runs.
			boolean is_ok = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します") ;
			if (is_ok == false) return false ;
		}

		////////////////////////////////////////////////////////////////

		String function = Util.getClassName() ;
		
		LandFrame landFrame = appMediator.getLandFrame() ;
		
		// The dialog is built once and reused. pack and centring happen only on first creation;
		// later calls just call initialize again.
		if (lasFilteringNoise4Dialog == null) {
			lasFilteringNoise4Dialog = new LASFilteringNoise4Dialog(
					MENU_NAME, function, null, appMediator) ;
			//
			lasFilteringNoise4Dialog.initialize() ;
			//
			lasFilteringNoise4Dialog.pack() ;
			lasFilteringNoise4Dialog.setLocationToCenter(landFrame) ;
		}
		else {
			lasFilteringNoise4Dialog.initialize() ;
		}
		
		//////////////////////////////////////////////////////////////// 表示する
		
		lasFilteringNoise4Dialog.setVisible(true) ;

		//////////////////////////////////////////////////////////////// OKまたはキャンセル
		
		if (lasFilteringNoise4Dialog.isOK() == false) return false ;
		
		// Reaching this line means the user closed the dialog with OK, which tells the caller to
		// go on to process00.
		return true ;
	}
	
	/**
	 * バッチ用にダイアログを準備する（表示しない）
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		
		//////////////////////////////////////////////////////////////// ライセンス

		this.processCheckLicense() ; 
		
		//////////////////////////////////////////////////////////////// ダイアログ
		
		String function = Util.getClassName() ;
		LandFrame landFrame = appMediator.getLandFrame() ;
		
		// In batch mode the dialog is never shown. On first creation the ini file goes to the
		// constructor. On later calls updateIni loads it before initialize, so the batch settings
		// are used rather than the previous ones.
		if (lasFilteringNoise4Dialog == null) {
			lasFilteringNoise4Dialog = new LASFilteringNoise4Dialog(
					MENU_NAME, function, iniFile, appMediator) ;
			//
			lasFilteringNoise4Dialog.initialize() ;
			//
			lasFilteringNoise4Dialog.pack() ;
			lasFilteringNoise4Dialog.setLocationToCenter(landFrame) ;
		}
		else {
			lasFilteringNoise4Dialog.updateIni(true, iniFile) ;
			lasFilteringNoise4Dialog.initialize() ;
		}
	}
	
	////////////////////////////////////////////////////////////////
	
	/**
	 * 実行の入口
	 */
	@Override
	public boolean process00(CheckInfo checkInfoSystem, CheckInfo checkInfoConfirm, Rect3d rect3dCheck) {
		// Always returns true, whatever happens inside. Problems show up only as report lines or
		// ErrorLog output.
		this.process01(checkInfoSystem, checkInfoConfirm, rect3dCheck) ;
		return true ;
	}
	
	/**
	 * ファイルリストからファイルをそれぞれ読み込むが、
	 * それに隣接するファイルも読み込んで判定する
	 */
	public void process01(CheckInfo check_info_system, CheckInfo check_info_confirm, Rect3d rect3d_after_shift) {

		////////////////////////////////////////////////// 注意書き
		
		if (hasLicense == false) {
			// This is only a warning and processing continues. The unlicensed state still changes
			// what the LAS and DXF writers receive through hasLicense.
			landReport.report(4, menuName + " - ライセンスが設定されていません") ;
		}
		
		////////////////////////////////////////////////// 実行する
		
		try {
			// The try/finally makes sure selected_file_index goes back to -1 even if process02
			// throws.
			this.process02(check_info_system, check_info_confirm, rect3d_after_shift) ;
		}
		finally {
			// Resetting here means the next run starts in all-files mode until
			// processCreateDataSetFile sets an index again.
			selected_file_index = -1 ;
		}
	}
	
	/**
	 * 実行本体
	 */
	public void process02(CheckInfo check_info_system, CheckInfo check_info_confirm, Rect3d rect3d_after_shift) {

		//////////////////////////////////////////////////////////////// 判定用
		
		double radiusSphere = lasFilteringNoise4Dialog.getRadiusSphere() ;
		//
		landReport.report(3, "球の半径（メートル） = " + radiusSphere) ;

		int countOfOther = lasFilteringNoise4Dialog.getCountOfOther() ;
		//
		landReport.report(3, "ノイズと判定できる近傍の他のポイント数 = " + countOfOther) ;

		boolean isCheckOver = lasFilteringNoise4Dialog.isCheckOver() ;
		//
		landReport.report(3, "球の上方に他の点があればノイズとしない = " + isCheckOver) ;
		
		// These four settings are only echoed to the report here. process03, process04 and
		// processSaveDxf read them from the dialog again when they need them.
		double dxfCircleRadius = lasFilteringNoise4Dialog.getDxfCircleRadius() ;
		//
		landReport.report(3, "保存するDXFの円の半径（メートル） = " + dxfCircleRadius) ;

		//////////////////////////////////////////////////////////////// LAS読み込み用
		
		DataSetFile[] dataSetArray = this.processCreateDataSetFile() ;
		//
		if (dataSetArray == null) return ;
		
		//////////////////////////////////////////////////////////////// TIN入力用
		///// 入力TINファイルが指定されている場合のみ
		
		TriPointTile tin = null ;			/// ファイルから読み込んで単独で使用
		
		// The TIN is optional. When it loads, only points inside its triangles are tested; points
		// outside it are kept without any sphere test.
		if (lasFilteringNoise4Dialog.isOpenFile()) {
			String filenameOpen = lasFilteringNoise4Dialog.getOpenFile() ;
			if (filenameOpen != null && filenameOpen.length() > 0) {

				int dstZone = 0 ;
				tin = DifferentExtensions.createTriPointTile(2, filenameOpen, dstZone, check_info_system, appMediator) ;
				// If a TIN file was named but could not be built, the whole run stops before any
				// LAS file is read.
				if (tin == null) return ;
			}
		}
		
		//////////////////////////////////////////////////////////////// LAS出力フォルダ、DXF出力フォルダ
		
		File folderSaveLasFiltered = null ;
		// Each output folder is optional: a null or empty path simply skips that output. A path
		// that is given but does not exist, or is not a directory, stops the run before any LAS
		// file is read.
		String saveLasFiltered = lasFilteringNoise4Dialog.getSaveLasFiltered() ;
		if (saveLasFiltered != null && saveLasFiltered.length() > 0) {
			folderSaveLasFiltered = new File(saveLasFiltered) ;
			if (folderSaveLasFiltered.exists() == false) {
				landReport.report(4, "フォルダ[" + saveLasFiltered + "]がありません") ;
				return ;
			}
			if (folderSaveLasFiltered.isDirectory() == false) {
				landReport.report(4, "フォルダ[" + saveLasFiltered + "]はフォルダではありません") ;
				return ;
			}
			landReport.report(3, "LAS出力フォルダ " + folderSaveLasFiltered.getAbsolutePath()) ;
		}

		File folderSaveDxfFiltered = null ;
		String saveDxfFiltered = lasFilteringNoise4Dialog.getSaveDxfFiltered() ;
		if (saveDxfFiltered != null && saveDxfFiltered.length() > 0) {
			folderSaveDxfFiltered = new File(saveDxfFiltered) ;
			if (folderSaveDxfFiltered.exists() == false) {
				landReport.report(4, "フォルダ[" + saveDxfFiltered + "]がありません") ;
				return ;
			}
			if (folderSaveDxfFiltered.isDirectory() == false) {
				landReport.report(4, "フォルダ[" + saveDxfFiltered + "]はフォルダではありません") ;
				return ;
			}
			landReport.report(3, "DXF出力フォルダ " + folderSaveDxfFiltered.getAbsolutePath()) ;
		}

		File folderSaveLasOriginal = null ;			/// 出力先1つ1つのファイルと同名で保存
		String saveLasOriginal = lasFilteringNoise4Dialog.getSaveLasOriginal() ;
		if (saveLasOriginal != null && saveLasOriginal.length() > 0) {
			folderSaveLasOriginal = new File(saveLasOriginal) ;
			if (folderSaveLasOriginal.exists() == false) {
				landReport.report(4, "フォルダ[" + saveLasOriginal + "]がありません") ;
				return ;
			}
			if (folderSaveLasOriginal.isDirectory() == false) {
				landReport.report(4, "フォルダ[" + saveLasOriginal + "]はフォルダではありません") ;
				return ;
			}
			// This folder receives the points that were kept, under the same file names as the
			// inputs. The report label is the same one used for the noise LAS folder.
			landReport.report(3, "LAS出力フォルダ " + folderSaveLasOriginal.getAbsolutePath()) ;
		}

		//////////////////////////////////////////////////////////////// 全てのLASファイルの場合
		
		if (selected_file_index < 0) {
			// Both counters restart at zero so that check-info entries are numbered from 1 for
			// each run. process03 increments them once per target file.
			consecutiveChecked = 0 ;
			consecutiveConfirm = 0 ;
			//
			for (int ii = 0; ii < dataSetArray.length; ii++) {
				// Progress label for the file being processed, for example "2 / 5 name.las".
				// Cancelling stops the loop after the current file.
				measureString0 = (ii + 1) + " / " + dataSetArray.length
						+ " " + dataSetArray[ii].fileOpenLas.getName() ;
				//
				this.process03(ii, dataSetArray, tin,
						folderSaveLasFiltered, folderSaveDxfFiltered, folderSaveLasOriginal,
						check_info_system, check_info_confirm) ;
				//
				if (measureCanceled) break ;
				//
				appMediator.showReportLastRow() ;
				appMediator.updateMemoryStatus() ;
			}
			// Returning here keeps the single-file branch below from running after all files have
			// been processed.
			return ;
		}
		
		//////////////////////////////////////////////////////////////// LASファイル１つの場合の本体
		
		this.process03(selected_file_index, dataSetArray, tin,
				folderSaveLasFiltered, folderSaveDxfFiltered, folderSaveLasOriginal,
				check_info_system, check_info_confirm) ;
	}

	/**
	 * インデックスの判定対象と、それに近い判定対象の点を読み込む
	 * 
	 * @param ii 自分の判定対象のインデックス
	 * @param dataSetArray 判定対象
	 * @param tin 判定範囲のTIN、Null可
	 * @param folderSaveLasFiltered ノイズのLAS出力フォルダ
	 * @param folderSaveDxfFiltered ノイズのDXF出力フォルダ
	 * @param folderSaveLasOriginal ノイズ以外のLAS出力フォルダ
	 * @param check_info_system 図郭の範囲
	 * @param check_info_confirm 点の範囲
	 */
	private void process03(int ii, DataSetFile[] dataSetArray,
			TriPointTile tin,
			File folderSaveLasFiltered, File folderSaveDxfFiltered, File folderSaveLasOriginal,
			CheckInfo check_info_system, CheckInfo check_info_confirm) {

		// The frame is passed to the LAS reader for the self file and again for each neighbour
		// file.
		LandFrame landFrame = appMediator.getLandFrame() ;
			
		//////////////////////////////////////////////////////////////// LAS読込
		
		File fileOpenSelf = dataSetArray[ii].fileOpenLas ;
		//
		LASData lasDataSelf = null ;
		boolean isNoColor = false ;
		// The reader is given isNoColor = false, and the same flag is reused for every neighbour
		// read below.
		lasDataSelf = LASReaderUtil.readLasFile(fileOpenSelf,
				null, landReport, isNoColor, landFrame) ;
		// A file that fails to read is skipped, and only that file: control returns to the loop in
		// process02, which moves on to the next file.
		if (lasDataSelf == null) {
			ErrorLog.println("LASFilteringNoise4Action::process03 lasDataSelf is null") ;
			return ;
		}

		LASPoint[] lasPointSelf = lasDataSelf.getLasPoint() ;				// 現在のファイルの配列
		if (lasPointSelf == null) {
			ErrorLog.println("LASFilteringNoise4Action::process03 lasPointSelf is null") ;
			return ;
		}
		//
		Chk.wrt("LASFilteringNoise4Action::process03 lasPointSelf.length = " + Fmt.insertComma(lasPointSelf.length)) ;

		// Cancelling right after the read avoids the neighbour search, which can be expensive.
		if (measureCanceled) return ;

		appMediator.updateMemoryStatus() ;

		//////////////////////////////////////////////////////////////// LAS範囲
		
		Rect3d rect3dPointSelf = new Rect3d() ;
		//
		rect3dPointSelf.expand(lasPointSelf) ;
		//
		if (dataSetArray[ii].getRect3dPoint() == null) {
			//
			dataSetArray[ii].setRect3dPoint(rect3dPointSelf) ;
		}
		
		//////////////////////////////////////////////////////////////// 範囲確認
		
		Rect2d rect2dSheetSelf = (Rect2d) dataSetArray[ii].getRect2dSheet().clone() ;
		// The sheet rectangle is cloned before it is turned into a polyline and a point, so the
		// stored DataSetFile rectangle is never touched.
		Polyline3d polylineRect2dSelf = rect2dSheetSelf.createPolyline3d() ;
		//
		Point3d pointRect2dSelf = rect2dSheetSelf.createPoint3d() ;
		
		// Adds the sheet outline of this file to the system check info, with its own running
		// number.
		consecutiveChecked++ ;
		check_info_system.addInfo(consecutiveChecked,
					dataSetArray[ii].fileOpenLas.getName() + " 図郭",
					polylineRect2dSelf, pointRect2dSelf, polylineRect2dSelf) ;
		
		Polyline3d polygonRect3dSelf = rect3dPointSelf.createPolyline3dBox1() ;
		
		Point3d pointSelf = rect3dPointSelf.createPoint3d() ;
		//
		consecutiveConfirm++ ;
		// Adds the 3D bounding box of the points, labelled with the point count, to the confirm
		// check info.
		check_info_confirm.addInfo(consecutiveConfirm,
					dataSetArray[ii].fileOpenLas.getName() + " 点数=" + Fmt.insertComma(lasPointSelf.length),
					polygonRect3dSelf, pointSelf, polygonRect3dSelf) ;
		
		//////////////////////////////////////////////////////////////// 近隣ファイルでループ
		/// 自分の点の範囲を球の半径＋1メートル広げた範囲にある近隣ファイルの点を集める
		
		double radiusSphere = lasFilteringNoise4Dialog.getRadiusSphere() ;
		
		// The margin is the sphere radius plus one metre. Any neighbour point within the radius of
		// a self point is therefore collected. Example: minX = 1000 and radius = 2 give a lower X
		// bound of 997.
		Rect2d rect2dPlus = new Rect2d(
				rect3dPointSelf.minX - radiusSphere - 1.0,
				rect3dPointSelf.minY - radiusSphere - 1.0,
				rect3dPointSelf.maxX + radiusSphere + 1.0,
				rect3dPointSelf.maxY + radiusSphere + 1.0) ;
		
		//////////////////////////////////////////////////////////////// ローカル点群（近隣）
		
		ArrayList<LASPoint> arrayListNext = new ArrayList<LASPoint>() ;
		//
		for (int jj = 0; jj < dataSetArray.length; jj++) {
			// The target file itself is skipped; its own points already come from lasPointSelf.
			if (jj == ii) continue ;
			//
			if (dataSetArray[jj].getRect2dSheet().isIntersect(rect2dPlus)) {
				//
				Rect2d rect2dPoint = dataSetArray[jj].getRect2dPoint() ;
				// The sheet test comes first and needs no file read. A null point extent means the
				// neighbour has not been read yet, so it must be read to find out whether its
				// points reach rect2dPlus.
				if (rect2dPoint == null || rect2dPoint.isIntersect(rect2dPlus)) {
					
					//////////////////////////////////////////////////////////////// LAS読込
					
					File fileOpenNearby = dataSetArray[jj].fileOpenLas ;
					LASData lasDataNearby = LASReaderUtil.readLasFile(fileOpenNearby,
							null, landReport, isNoColor, landFrame) ;
					//
					if (measureCanceled) return ;
					if (lasDataNearby != null) {
						LASPoint[] lasPointNearby = lasDataNearby.getLasPoint() ;				// 近隣ファイルの配列
						if (lasPointNearby != null) {

							// The extent computed from this read is stored on the neighbour. Later
							// target files can then skip it by extent alone, without reading it
							// again.
							if (rect2dPoint == null) {
								Rect3d rect3dPointNearby = new Rect3d() ;
								//
								rect3dPointNearby.expand(lasPointNearby) ;
								//
								dataSetArray[jj].setRect3dPoint(rect3dPointNearby) ;
								//
								rect2dPoint = dataSetArray[jj].getRect2dPoint() ;
							}
							//
							if (rect2dPoint.isIntersect(rect2dPlus)) {
								// Only neighbour points inside the expanded rectangle are copied,
								// which limits memory use. The neighbour file is still read in
								// full each time some target's rectangle touches it.
								for (int kk = 0; kk < lasPointNearby.length; kk++) {
									//
									if (rect2dPlus.isInside(lasPointNearby[kk].x, lasPointNearby[kk].y)) {
										arrayListNext.add(lasPointNearby[kk]) ;
									}
								}
								//
								if (measureCanceled) return ;
								//
								appMediator.updateMemoryStatus() ;
							}
						}
					}
				}
			}
		}
		//
		Chk.wrt("LASFilteringNoise4Action::process03 arrayListNext.size = " + Fmt.insertComma(arrayListNext.size())) ;

		///////////////////////////////////////////////////////////////// 近隣配列作成
		
		appMediator.showReportLastRow() ;
		//
		LASPoint[] lasPointNext = LASPointUtil.systemArraycopy(arrayListNext) ;
		
		///////////////////////////////////////////////////////////////// 本体
		
		process04(dataSetArray[ii], lasPointSelf, lasPointNext,
				tin,
				folderSaveLasFiltered, folderSaveDxfFiltered, folderSaveLasOriginal,
				check_info_system, check_info_confirm) ;
	}
	
	/**
	 * 点群判定本体
	 * 
	 * @param dataSetSelf 判定対象のファイル
	 * @param lasPointArraySelf 判定対象の点
	 * @param lasPointArrayNext 近隣の点
	 * @param tin 判定範囲のTIN、Null可
	 * @param folderSaveLasFiltered ノイズのLAS出力フォルダ
	 * @param folderSaveDxfFiltered ノイズのDXF出力フォルダ
	 * @param folderSaveLasOriginal ノイズ以外のLAS出力フォルダ
	 * @param check_info_system
	 * @param check_info_confirm
	 */
	private void process04(DataSetFile dataSetSelf,
			LASPoint[] lasPointArraySelf, LASPoint[] lasPointArrayNext,
			TriPointTile tin,
			File folderSaveLasFiltered, File folderSaveDxfFiltered, File folderSaveLasOriginal,
			CheckInfo check_info_system, CheckInfo check_info_confirm) {

		// The self file is used for report labels, for output names and as the header source in
		// processSaveLas.
		File fileOpenSelf = dataSetSelf.fileOpenLas ;

		//////////////////////////////////////////////////////////////// Point3s作成
		
		PointChecker pointChecker = this.processCreatePointChecker(lasPointArraySelf, lasPointArrayNext) ;
		
		//////////////////////////////////////////////////////////////// 判定
		
		double radiusSphere = lasFilteringNoise4Dialog.getRadiusSphere() ;
		// The same dialog values as process02 reported; they are read again here for each file.
		int countOfOther = lasFilteringNoise4Dialog.getCountOfOther() ;
		boolean isCheckOver = lasFilteringNoise4Dialog.isCheckOver() ;
		//
		ArrayList<LASPoint> arrayListFiltered = new ArrayList<LASPoint>(lasPointArraySelf.length) ;
		// Noise is expected to be rare, so only the kept list is presized to the full point count.
		ArrayList<LASPoint> arrayListNoise = new ArrayList<LASPoint>(10000) ;
		int overCount = 0 ;						/// 球の上方に他の点があるので除去しない点数
		//
		for (int ii = 0; ii < lasPointArraySelf.length; ii++) {
			
			// The progress fields are rewritten on every point so that the progress display can
			// show "judged N / total".
			measureCountAll = lasPointArraySelf.length ;
			
			measureCountCurrent = ii ;
			
			measureString1 = "判定 " + Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(lasPointArraySelf.length) ;
			
			//////////////////////////////////////////////////////////////// TIN外は採用
			
			if (tin != null) {
				// Outside the TIN the point counts as outside the judged area and is kept
				// untouched.
				boolean isInTriangle = tin.isInTriangle(lasPointArraySelf[ii].x, lasPointArraySelf[ii].y) ;
				if (isInTriangle == false) {
					arrayListFiltered.add(lasPointArraySelf[ii]) ;
					continue ;
				}
			}
			
			//////////////////////////////////////////////////////////////// 近傍内検索
			
			ArrayList<Point3s> arrayListNear = new ArrayList<Point3s>(10) ;
			//
			int countSphere = pointChecker.listInSphere(
					lasPointArraySelf[ii].x, lasPointArraySelf[ii].y, lasPointArraySelf[ii].z,		/// 球の中心
					radiusSphere,
					arrayListNear) ;
			//
			if (countSphere - 1 > countOfOther) {
				// The subtraction of one removes the point itself, which was added to the checker
				// with its own coordinates. Example: countOfOther = 2 and countSphere = 4 give 3
				// others, more than 2, so the point is kept. With countSphere = 3 it goes on to be
				// tested as noise.
				arrayListFiltered.add(lasPointArraySelf[ii]) ;
				continue ;
			}

			//////////////////////////////////////////////////////////////// 球の上方検査
			
			if (isCheckOver) {
				//
				HashSet<LASPoint> zzSetNear = new HashSet<LASPoint>(10) ;					/// 球内の点を集める
				// Only the first countSphere entries of arrayListNear are used. Their source
				// LASPoints make up the set of sphere members, which are excluded from the test
				// above.
				for (int jj = 0; jj < countSphere; jj++) {
					zzSetNear.add((LASPoint) arrayListNear.get(jj).getSource()) ;
				}
				//
				Point3s[] answerCircle = pointChecker.listInCircle(
						lasPointArraySelf[ii].x, lasPointArraySelf[ii].y,
						radiusSphere) ;
				//
				boolean flagOver = false ;
				// The circle query uses only x and y. A point anywhere in that horizontal circle
				// that is higher than this point and is not already a sphere member sets flagOver.
				// A higher point inside the sphere does not.
				if (answerCircle != null) {
					for (int jj = 0; jj < answerCircle.length; jj++) {
						if (answerCircle[jj].z > lasPointArraySelf[ii].z) {
							if (zzSetNear.contains((LASPoint) answerCircle[jj].getSource()) == false) {
								flagOver = true ;
								break ;
							}
						}
					}
				}
				//
				if (flagOver) {
					// A point with something higher above it is kept, and overCount counts how
					// many were rescued this way.
					arrayListFiltered.add(lasPointArraySelf[ii]) ;
					overCount++ ;
				}
				else {
					// No higher outside point was found, so the point is noise even with the
					// above-check turned on.
					arrayListNoise.add(lasPointArraySelf[ii]) ;
				}
				
				// The cancel flag is checked per point only in this branch; the plain sphere path
				// checks it once after the loop.
				if (measureCanceled) return ;
				continue ;
			}

			//////////////////////////////////////////////////////////////// 除去点はここ
			
			arrayListNoise.add(lasPointArraySelf[ii]) ;
		}
		//
		measureString1 = null ;
		// Clearing the progress fields ends the per-point display for this file.
		measureCountAll = 0 ;
		measureCountCurrent = 0 ;
		//
		if (isCheckOver) {
			landReport.report(3, fileOpenSelf.getName()
					+ " 球の上方に他の点があり、ノイズとしなかった点数 = " + Fmt.insertComma(overCount)) ;
		}
		landReport.report(3, fileOpenSelf.getName()
				+ " フィルタリングされなかった点数 = " + Fmt.insertComma(arrayListFiltered.size())) ;
		landReport.report(3, fileOpenSelf.getName()
				+ " フィルタリングされた点数 = " + Fmt.insertComma(arrayListNoise.size())) ;

		if (measureCanceled) return ;

		//////////////////////////////////////////////////////////////// 保存用
		
		LASPoint[] lasPointFiltered = LASPointUtil.systemArraycopy(arrayListFiltered) ;
		// Each save below is skipped when its array is null. The noise branches report that case
		// as no noise.
		LASPoint[] lasPointNoise = LASPointUtil.systemArraycopy(arrayListNoise) ;

		String filenameWithoutExtension = StringUtil.getBodyName(fileOpenSelf.getName()) ;
		
		//////////////////////////////////////////////////////////////// 除去しない点を保存
		
		if (lasPointFiltered != null) {
			// Kept points are saved under the base name of the input file, with no postfix, in the
			// kept-points folder.
			if (folderSaveLasOriginal != null) {
				File fileLas = new File(folderSaveLasOriginal, filenameWithoutExtension + ".las") ;
				//
				this.processSaveLas(fileOpenSelf, lasPointFiltered, fileLas) ;
			}
		}

		//////////////////////////////////////////////////////////////// ノイズを保存
		
		String postfixFiltered = lasFilteringNoise4Dialog.getPostfixFiltered() ;
		
		if (folderSaveLasFiltered != null) {
			if (lasPointNoise != null) {
				// Noise file name = base name of the input + the postfix set in the dialog +
				// ".las". The DXF file below uses the same stem with ".dxf".
				File fileLas = new File(folderSaveLasFiltered, filenameWithoutExtension + postfixFiltered + ".las") ;
				//
				this.processSaveLas(fileOpenSelf, lasPointNoise, fileLas) ;
			}
			else {
				landReport.report(6, "ノイズがないのでLASファイルを保存しません") ;
			}
		}

		//////////////////////////////////////////////////////////////// ノイズをDXFに保存

		if (folderSaveDxfFiltered != null) {
			if (lasPointNoise != null) {
				File fileDxf = new File(folderSaveDxfFiltered, filenameWithoutExtension + postfixFiltered + ".dxf") ;
				// Each noise point becomes one circle in the DXF file.
				this.processSaveDxf(lasPointNoise, fileDxf) ;
			}
			else {
				landReport.report(6, "ノイズがないのでDXFファイルを保存しません") ;
			}
		}
		
		//////////////////////////////////////////////////////////////// 報告
		
		appMediator.showReportLastRow() ;
	}
	
	//////////////////////////////////////////////////////////////// PointChecker

	/**
	 * PointChecker 作成
	 * 
	 * @param lasPointsArray 自身の配列、Non-Nullである
	 * @param lasPointsList 隣接の配列、Null可
	 * @return 
	 */
	private PointChecker processCreatePointChecker(
			LASPoint[] lasPointsArray, LASPoint[] lasPointsList) {
		
		///////////////////////////////////////////////////////////////// Bounds
		
		Rect2d rect2dBounds = new Rect2d() ;
		//
		rect2dBounds.expand(lasPointsArray) ;
		// The bounds cover both arrays, so every neighbour point falls inside the area given to
		// the checker.
		if (lasPointsList != null) {
			rect2dBounds.expand(lasPointsList) ;
		}
		
		//////////////////////////////////////////////////////////////// PointChecker
		
		int totalSize = lasPointsArray.length ;
		if (lasPointsList != null) {
			// totalSize is the combined count of self and neighbour points that will be added.
			totalSize += lasPointsList.length ;
		}
		
		PointChecker checker = new PointChecker(rect2dBounds, totalSize) ;
		//
		for (int ii = 0; ii < lasPointsArray.length; ii++) {
			// Each LASPoint is stored as the source of its entry. process04 maps query results
			// back to LAS points through getSource, both for the sphere set and for the circle
			// test.
			checker.addPoint(
					lasPointsArray[ii].x, lasPointsArray[ii].y, lasPointsArray[ii].z,
					lasPointsArray[ii], true) ;
		}
		
		if (lasPointsList != null) {
			for (int ii = 0; ii < lasPointsList.length; ii++) {
				checker.addPoint(
						lasPointsList[ii].x, lasPointsList[ii].y, lasPointsList[ii].z,
						lasPointsList[ii], true) ;
			}
		}
		
		return checker ;
	}
	
	////////////////////////////////////////////////////////////////
	
	/**
	 * LASファイルを保存する
	 */
	private void processSaveLas(File fileIn, LASPoint[] inPointArray, File fileOut) {

		// まず入力ファイルのヘッダ情報を読み込み
		
		LASHeader header = LASReaderUtil.readLasHeader(fileIn, landReport) ;
		
		///////////////////////////////////////////////////////////////// ヘッダ情報
		/// ヘッダ情報は入力ファイルの情報をそのまま使用
		
		byte[] generationSoftware = null ;
		// The generation-software bytes are copied only when the dialog option is on; otherwise
		// null is passed.
		if (lasFilteringNoise4Dialog.isGenerationSoftwareOpen()) {
			generationSoftware = header.getGenerationSoftware0() ;
		}
		
		long numberOfVariableLengthRecord = 0 ;
		byte[] variableLengthRecord = null ;
		// Variable length records are copied only when the option is on; otherwise the writer gets
		// a count of zero and null data.
		if (lasFilteringNoise4Dialog.isVariableLengthRecords()) {
			numberOfVariableLengthRecord = header.getNumberOfVariableLengthRecords() ;
			variableLengthRecord = header.getVariableLengthRecord() ;
		}
		
		int pointDataFormatID = header.getPointDataFormatID1() ;
		//
		LASWriter writer = new LASWriter() ;
		// The input file's point format is reused. hasLicense goes to the writer, which takes part
		// in how the data is written.
		int pointsCount = writer.saveLasFile1(header, inPointArray,
				generationSoftware, numberOfVariableLengthRecord, pointDataFormatID, variableLengthRecord,
				fileOut, hasLicense, null) ;
		//
		if (pointsCount > 0) {
			// The save is reported only when the writer returns a positive point count.
			landReport.reportSave(fileOut, "点数=" + Fmt.insertComma(pointsCount)) ;
		}
	}

	/**
	 * DXFファイルを保存する
	 * 
	 * @param inPointArray
	 * @param fileOut
	 */
	private void processSaveDxf(LASPoint[] inPointArray, File fileOut) {

		// An empty or null array, or a null target file, returns without writing and without any
		// report.
		if (inPointArray == null || inPointArray.length == 0) return ;
		//
		if (fileOut == null) return ;

		// Every circle gets the single radius set in the dialog.
		double radius = lasFilteringNoise4Dialog.getDxfCircleRadius() ;
		
		DXFData dxfData = new DXFData(null, fileOut.getName(), fileOut.getAbsolutePath()) ;

		for (int ii = 0; ii < inPointArray.length; ii++) {
			// The circle is centred at the full x, y, z position of the point, with the radius
			// from the dialog.
			dxfData.addCircle(inPointArray[ii].x, inPointArray[ii].y, inPointArray[ii].z, radius, "0", 256, null) ;
		}
		
		// The data rectangle is updated after all circles have been added and before writing.
		dxfData.updateDataRect() ;
		
		ArrayList[][] arrayListArray = null ;
		//
		boolean isForcing = (hasLicense == false) ;			/// DXF独特の処理
		// This local landReport, taken from the mediator, hides the inherited field inside this
		// method.
		LandReport landReport = appMediator.getLandReport() ;
		
		boolean is_write = dxfData.writeToFile(fileOut.getAbsolutePath(), arrayListArray,
				isForcing, landReport) ;
		//
		if (is_write) {
			landReport.reportSave(fileOut, "円の数=" + Fmt.insertComma(inPointArray.length)) ;
		}
	}

	////////////////////////////////////////////////////////////////

	/**
	 * LASファイルとその図郭、点の範囲を保持するクラス
	 */
	private class DataSetFile {
		/**
		 * One input file with its sheet rectangle and its point extent. The extent stays null
		 * until the file has been read by process03.
		 */
		final File fileOpenLas ;
		//
		private final Rect2d rect2dSheet ;							/// 図郭
		private Rect3d rect3dPoint = null ;							/// 点の三次元範囲

		/**
		 * コンストラクタ
		 */
		DataSetFile(File fileOpenLas, Rect2d rect2dSheet) {
			this.fileOpenLas = fileOpenLas ;
			this.rect2dSheet = rect2dSheet ;
		}

		Rect2d getRect2dSheet() {
			return rect2dSheet ;
		}

		/**
		 * Builds a new 2D rectangle from the XY part of the 3D extent each time it is called. It
		 * returns null while the file is unread, and process03 treats that null as an unknown
		 * extent.
		 */
		Rect2d getRect2dPoint() {
			if (rect3dPoint == null) return null ;
			//
			return new Rect2d(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY) ;
		}

		void setRect3dPoint(Rect3d rect3d) {
			rect3dPoint = rect3d ;
		}

		Rect3d getRect3dPoint() {
			return rect3dPoint ;
		}
	}
	
	/**
	 * ファイル or フォルダ から、それぞれ図郭の配列を作成
	 */
	private DataSetFile[] processCreateDataSetFile() {
		
		// Starts at -1, so folder mode processes every file. Only file mode sets a real index
		// below.
		selected_file_index = -1 ;
		
		DataSetFile[] dataSetArray = null ;

		File[] fileOpenFileArray = null ;
		
		boolean isFileOrFolder = lasFilteringNoise4Dialog.isFileOrFolderFile() ;
		// In file mode all LAS files in the parent folder are listed, so neighbours are available.
		// The chosen file is then located by a case-insensitive name match.
		if (isFileOrFolder) {
			String nameOpenFileOrFolder = lasFilteringNoise4Dialog.getOpenLasOriginal() ;
			//
			if (nameOpenFileOrFolder == null || nameOpenFileOrFolder.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません") ;
				return null ;
			}
			File fileOpenSelected = new File(nameOpenFileOrFolder) ;
			if (fileOpenSelected.exists() == false) {
				landReport.report(4, fileOpenSelected.getAbsolutePath() + " ありません") ;
				return null ;
			}
			//
			File folderParent = fileOpenSelected.getParentFile() ;
			fileOpenFileArray = LASFileUtil.listupLasFiles(folderParent, landReport) ;
			//
			String nameSelected = fileOpenSelected.getName() ;
			//
			int size = fileOpenFileArray.length ;
			for (int ii = 0; ii < size; ii++) {
				String name = fileOpenFileArray[ii].getName() ;
				int compareTo = name.compareToIgnoreCase(nameSelected) ;
				if (compareTo == 0) {
					// If no name matches, the index stays -1 and process02 processes every file in
					// the folder.
					selected_file_index = ii ;					/// 番号設定
					break ;
				}
			}
		}
		else {
			String nameOpenFolder = lasFilteringNoise4Dialog.getOpenLasOriginal() ;
			//
			if (nameOpenFolder == null || nameOpenFolder.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません") ;
				return null ;
			}
			File fileOpenFolder = new File(nameOpenFolder) ;
			if (fileOpenFolder.exists() == false) {
				landReport.report(4, fileOpenFolder + " フォルダがありません") ;
				return null ;
			}
			if (fileOpenFolder.isDirectory() == false) {
				landReport.report(4, fileOpenFolder + " フォルダではありません") ;
				return null ;
			}
			//
			fileOpenFileArray = LASFileUtil.listupLasFiles(fileOpenFolder, landReport) ;
			// An empty folder or a null listing stops the run with a report.
			if (fileOpenFileArray == null || fileOpenFileArray.length == 0) {
				landReport.report(4, fileOpenFolder + " フォルダに.lasファイルがありません") ;
				return null ;
			}
		}
		///////////////////////////////////////////////////////////////// 図郭
		
		dataSetArray = new DataSetFile[fileOpenFileArray.length] ;			/// LASファイルの個数
		//
		for (int ii = 0; ii < fileOpenFileArray.length; ii++) {
			//
			String filenameWithoutExtension = StringUtil.getBodyName(fileOpenFileArray[ii].getName()) ;
			//
			Rect2d rect2d = SheetUtil.getSheetRectMultiple(filenameWithoutExtension) ;
			// One file name that gives no sheet rectangle aborts the whole run: null is returned,
			// and process02 returns without processing anything.
			if (rect2d == null) {
				ErrorLog.println("LASFilteringNoise4Action::processCreateDataSet cannot get sheet for "
						+ filenameWithoutExtension) ;
				return null ;
			}
			//
			Chk.wrt("LASFilteringNoise4Action::processCreateDataSet rect2d = " + rect2d.toString() + " for ii=" + ii) ;
			//
			dataSetArray[ii] = new DataSetFile(fileOpenFileArray[ii], rect2d) ;
		}
		
		// The array has one entry per listed file, in listing order, and selected_file_index
		// refers to that same order.
		return dataSetArray ;
	}
}
