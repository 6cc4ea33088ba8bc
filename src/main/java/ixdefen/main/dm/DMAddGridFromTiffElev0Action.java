/*
 * Adds a height grid to DM files using elevation TIFFs. It scans every TIFF once to record its
 * extent and pitch. It can then read a TIN text file limited to the union of those extents. For
 * each DM file it flags the old grid elements deleted and rereads the TIFFs that overlap the
 * sheet, collecting the points inside it. It drops points near DM elements or inside TIN
 * triangles, builds a grid from the rest and saves the file. The TIFF reader is handed this object
 * as a callback, so processXyz fills the private extent and point fields, and each pass must set
 * or clear those fields before it reads.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGridElem;
import ixdefen.file.dm.DMGridElemUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class DMAddGridFromTiffElev0Action extends WelraTroAction implements PointProcessor{
		private static final long serialVersionUID = 1L;
		/**
		 * Used as the dialog title, the confirm-dialog title and the menu name handed to the
		 * superclass.
		 */
		private static final String MENU_NAME = "DMにグリッドを追加(TIFF標高)";
	/**
	 * Built on first use and reused by later runs; process02 through process07 read their options
	 * from it, so processDialog or processDialogForBatch must run before process00.
	 */
	private DMAddGridFromTiffElev0Dialog dmAddGridFromTiffElev0Dialog;

	/**
	 * Extent of the TIFF being scanned in processOpenTif01; it is non-null only during that read,
	 * so processXyz grows it only in the first pass.
	 */
	private Rect3d rect3dTif_private;

	public DMAddGridFromTiffElev0Action(boolean isUseTokenGrid, AppMediator appMediator) {
		super(MENU_NAME, isUseTokenGrid, appMediator);
	}
	//----------------------------------------------
	//   WelraTroAction
	//----------------------------------------------
	/**
	 * ライセンスから、アクションを制御できる
	 */
	private void processCheckLicense(){
		// Only ever raises hasLicense; a false value is left as it is, and it is later passed to
		// saveDmfile.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}		
	}

	/**
	 * Returns false when the user declines to go on without a license or closes the dialog without
	 * OK.
	 */
	public boolean processDialog(){		
		processCheckLicense();
		if(!hasLicense){
			boolean isContinue = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if(!isContinue){
				return false;
			}
		}

		String classNameAction = Util.getClassName();
		Chk.wrt("DMAddGridFromTiffElev0Action::processDialog classNameAction=["+classNameAction+"」"); 
		LandFrame landFrame = appMediator.getLandFrame(); 
		// The first call builds, packs and centres the dialog; later calls only reinitialise it,
		// so it keeps its position.
		if(dmAddGridFromTiffElev0Dialog == null){ 
			dmAddGridFromTiffElev0Dialog = new DMAddGridFromTiffElev0Dialog(MENU_NAME, classNameAction, null, appMediator );
			dmAddGridFromTiffElev0Dialog.initialize();
			dmAddGridFromTiffElev0Dialog.pack(); 
			dmAddGridFromTiffElev0Dialog.setLocationToCenter(landFrame);
		} 
		else{
			dmAddGridFromTiffElev0Dialog.initialize();
		}
 
 		dmAddGridFromTiffElev0Dialog.setVisible(true);

		if(!dmAddGridFromTiffElev0Dialog.isOK()){
			return false;
		}
		return true;
	}
	/**
	 * Batch variant with no license prompt and no setVisible; coordHint goes to the constructor on
	 * the first call and to updateIni on later calls.
	 */
	public void processDialogForBatch(File coordHint, Reportable report){		
		processCheckLicense();

		String classNameAction = Util.getClassName();		 
		LandFrame landFrame = appMediator.getLandFrame(); 
		if(dmAddGridFromTiffElev0Dialog == null){ 
			dmAddGridFromTiffElev0Dialog = new DMAddGridFromTiffElev0Dialog(MENU_NAME, classNameAction, coordHint, appMediator );
			dmAddGridFromTiffElev0Dialog.initialize();
			dmAddGridFromTiffElev0Dialog.pack(); 
			dmAddGridFromTiffElev0Dialog.setLocationToCenter(landFrame);
		} 
		else{
			dmAddGridFromTiffElev0Dialog.updateIni(true, coordHint);
			dmAddGridFromTiffElev0Dialog.initialize();
		}
	}
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll){
		// Always reports success; failures show up only as report lines.
		process01(checkInfo, confirmInfo, rect3dAll);
		return true;
	}
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll){		
		if(!hasLicense){
			landReport.report(4, this.menuName+" - ライセンスが設定されていません");
		}

		// The finally clears all three shared fields even if a step throws, so a later read cannot
		// feed points into a stale list or extent.
		try{
			process02(checkInfo, confirmInfo, rect3dAll);
		}
		finally{
			this.rect3dTif_private = null;
			this.rect2dSheet_private = null;
			this.arrayListPoint3d_private = null;
		}
	}
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll){
		// Only echoes the dialog options to the report; process06 and process07 read them again
		// when they use them.
		boolean isDistanceFromElement = dmAddGridFromTiffElev0Dialog.isDistanceFromElement();
		landReport.report(3, " DMの要素に近いグリッドは除外する = "+isDistanceFromElement);
		if(isDistanceFromElement){
			double distanceFromElement = dmAddGridFromTiffElev0Dialog.getDistanceFromElement();
			landReport.report(3, "  距離 = "+distanceFromElement);
		}
		boolean isOpenTinTxt = dmAddGridFromTiffElev0Dialog.isOpenTinTxt();
		landReport.report(3, " 河川、道路、射影部などのTIN(.txt) = "+isOpenTinTxt);
		if(isOpenTinTxt){
			String openTinTxt = dmAddGridFromTiffElev0Dialog.getOpenTinTxt();
			landReport.report(3, "  "+openTinTxt);
		}
		
		process03(checkInfo, confirmInfo, rect3dAll);
	}
	public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll){
		measureString0 = "TIFF(標高)の範囲等の情報収集";

		DataSetTif[] arrDataSetTif = processOpenTif00(checkInfo, confirmInfo, rect3dAll);
		System.gc();

		TriPointTile triPointTileByTxt = null;
		// The TIN is read only when at least one TIFF opened; overlapRect becomes the union of all
		// TIFF extents, so a 0..100 tile and a 100..200 tile give a 0..200 span.
		if(arrDataSetTif != null && dmAddGridFromTiffElev0Dialog.isOpenTinTxt()){
			Rect2d overlapRect = new Rect2d();
			for(int ii=0; ii<arrDataSetTif.length; ii++){
				DataSetTif dataSetTif = arrDataSetTif[ii];
				overlapRect.expand(dataSetTif.rect3dOpenTxt);
			}
			String openTinTxt = dmAddGridFromTiffElev0Dialog.getOpenTinTxt();
			if(openTinTxt != null && openTinTxt.length() > 0){
				triPointTileByTxt = TriPointTileUtil.readTinTxtInRectangle(
					new File(openTinTxt),
					false,
					overlapRect,
					this,
					appMediator.getLandFrame(),
					landReport
				);
				if(triPointTileByTxt == null){
					landReport.report(6, "TIFF(標高)の範囲と重なるTIN(.txt)はありません");
				}
			}
		}

		// Runs even when no TIFF opened; process05 then still saves each DM file, with its old
		// grid flagged deleted and no new grid added.
		process04(arrDataSetTif, triPointTileByTxt, checkInfo, confirmInfo, rect3dAll);
	}
	public void process04(DataSetTif[] arrDataSetTif, TriPointTile triPointTileByTxt, 
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll
	){
		// In folder mode any missing or invalid input or output folder stops the run before any DM
		// file is touched, and the output folder must already exist.
		if(! dmAddGridFromTiffElev0Dialog.isFileOrFolderFileDm()){
			String inputDmFolder = dmAddGridFromTiffElev0Dialog.getOpenDm();
			if(inputDmFolder == null || inputDmFolder.length() == 0){
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folderDm = new File(inputDmFolder);
			if(! folderDm.exists()){
				landReport.report(4, "フォルダ["+inputDmFolder+"]がありません");
				return;
			}
			if(! folderDm.isDirectory()){
				landReport.report(4, "フォルダ["+inputDmFolder+"]はフォルダではありません");
				return;
			}
			File[] arrFileOpenDm = DMFileUtil.listupDmFiles(folderDm, landReport);
			if(arrFileOpenDm == null || arrFileOpenDm.length == 0){
				landReport.report(4, "フォルダ["+inputDmFolder+"]にDMファイルがありません");
				return;
			}

			String outputDmFolder = dmAddGridFromTiffElev0Dialog.getSaveDm();
			if(outputDmFolder == null || outputDmFolder.length() == 0){
				landReport.report(4, "出力フォルダが指定されていません");
				return;
			}
			File folderSaveDm = new File(outputDmFolder);
			if(! folderSaveDm.exists()){
				landReport.report(4, "フォルダ["+outputDmFolder+"]がありません");
				return;
			}
			if(! folderSaveDm.isDirectory()){
				landReport.report(4, "フォルダ["+outputDmFolder+"]はフォルダではありません");
				return;
			}

			landReport.report(3, "入力フォルダ "+folderDm.getAbsolutePath());
			landReport.report(3, "出力フォルダ "+folderSaveDm.getAbsolutePath());

			for(int ii=0; ii<arrFileOpenDm.length; ii++){
				measureString0 = (ii+1)+" / "+arrFileOpenDm.length+" "+arrFileOpenDm[ii].getName();
				// Each result is written under the input file's own name in the output folder.
				File fileSaveDm = new File(folderSaveDm, arrFileOpenDm[ii].getName());
				process05(arrFileOpenDm[ii], arrDataSetTif, triPointTileByTxt, fileSaveDm, checkInfo, confirmInfo);
			}
		}
		else{
			String inputDmFile = dmAddGridFromTiffElev0Dialog.getOpenDm();
			if(inputDmFile == null || inputDmFile.length() == 0){
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileOpenDm = new File(inputDmFile);
			if(! fileOpenDm.exists()){
				landReport.report(4, "ファイル["+inputDmFile+"]がありません");
				return;
			}
			if(! fileOpenDm.isFile()){
				landReport.report(4, "ファイル["+inputDmFile+"]はファイルではありません");
				return;
			}

			String saveDmFile = dmAddGridFromTiffElev0Dialog.getSaveDm();
			if(saveDmFile == null || saveDmFile.length() == 0){
				landReport.report(4, "出力ファイルが指定されていません");
				return;
			}
			// Unlike folder mode, the output file is not checked, since it may not exist yet.
			File fileSaveDm = new File(saveDmFile);

			process05(fileOpenDm, arrDataSetTif, triPointTileByTxt, fileSaveDm, checkInfo, confirmInfo);
		}
	}
	public void process05(File fileOpenDm, DataSetTif[] arrDataSetTif, TriPointTile triPointTileByTxt, File fileSaveDm, 
		CheckInfo checkInfo, CheckInfo confirmInfo
	){
		Chk.wrt("DMAddGridFromTiffElev0Action::process21 called fileOpenDm = "+fileOpenDm.getAbsolutePath());

		// A DM file that cannot be read is skipped with no output written.
		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		if(dmData == null){
			return;
		}
		landReport.reportOpen(fileOpenDm);

		// Every existing grid element is flagged deleted before the new grid is added.
		DMGridElem[] arrDmGridElem = dmData.getDmGridElemArray();
		if(arrDmGridElem != null){
			for(int ii=0; ii<arrDmGridElem.length; ii++){
				arrDmGridElem[ii].setDeleted(true);
			}
		}

		if(arrDataSetTif != null){
			process06(dmData, arrDataSetTif, triPointTileByTxt, fileSaveDm, checkInfo, confirmInfo);
		}

		//   DMファイルへファイルを保存する
		DMWriteUtil.saveDmfile(dmData, fileSaveDm, hasLicense, landReport);
	}

	/**
	 * DMDataにグリッドを追加する
	 */
	private void process06(DMData dmData, DataSetTif[] arrDataSetTif, TriPointTile triPointTileByTxt, File fileSaveDm, 
		CheckInfo checkInfo, CheckInfo confirmInfo
	){
		//    pitchX,Y は、現在のDMファイルに全く依存しない
		double pitchX = arrDataSetTif[0].pitchX;
		double pitchY = arrDataSetTif[0].pitchY; 
		// Cloned so the DM's own sheet rectangle is never changed; setting this field turns on
		// point collection in processXyz.
		this.rect2dSheet_private = (Rect2d)dmData.getSheetRect().clone();
		this.arrayListPoint3d_private = new ArrayList();
 
		try{
			// Second pass: only TIFFs whose first-pass extent meets the sheet in 2D are reread, so
			// each overlapping TIFF is read once more for every DM file.
			for(int jj=0; jj<arrDataSetTif.length; jj++){
				if(arrDataSetTif[jj].rect3dOpenTxt.isIntersect2D(this.rect2dSheet_private)){
					processOpenTif10(arrDataSetTif[jj].fileOpenTif);
				}
			}
			if(this.arrayListPoint3d_private.isEmpty()){
				Chk.wrt("DMAddGridFromTiffElev0Action::process06 arrayListPoint3d_private is empty");
				landReport.report(6, "追加するグリッドはありません "+fileSaveDm.getName());
				return;
			}
			Point3d[] arrPoint3d = Point3dUtil.systemArraycopy(this.arrayListPoint3d_private);
			landReport.report(3, "TIFF(標高)のポイントの総数（図郭内） = "+Fmt.insertComma(arrPoint3d.length));
			appMediator.showReportLastRow();

			// A null from process07 means every point was near an element, so no grid is added,
			// but process05 still saves the file.
			if(dmAddGridFromTiffElev0Dialog.isDistanceFromElement()){
				arrPoint3d = process07(dmData, arrPoint3d);
				if(arrPoint3d == null){
					return;
				}
				landReport.report(3, "TIFF(標高)のポイントの総数（近くにDMの要素がない） = "+Fmt.insertComma(arrPoint3d.length));
			}

			// Drops any point that lies inside a TIN triangle; if none are left, it returns with
			// no report line.
			if(triPointTileByTxt != null){
				ArrayList arrayListPoint3d = new ArrayList(arrPoint3d.length);
				for(int ii=0; ii<arrPoint3d.length; ii++){
					if(!triPointTileByTxt.isInTriangle(arrPoint3d[ii].x, arrPoint3d[ii].y)){
						arrayListPoint3d.add(arrPoint3d[ii]);
					}
				}
				if(arrayListPoint3d.isEmpty()){
					return;
				}
				arrPoint3d = Point3dUtil.systemArraycopy(arrayListPoint3d);
				landReport.report(3, "TIFF(標高)のポイントの総数（河川・道路・射影部などのTIN上にない） = "+Fmt.insertComma(arrPoint3d.length));
			}

			// Builds the grid from the remaining points at the first TIFF's pitch; a null grid is
			// only logged.
			RectGridXY rectGridXY = RectGridXYUtil.createRectGridXy(arrPoint3d, pitchX, pitchY);
			if(rectGridXY == null){
				ErrorLog.println("DMAddGridFromTiffElev0Action::process20 rectGridXy is null");
				return;
			}

			// A result of zero or less from setGridToDmData is treated as failure and logged.
			if(DMGridElemUtil.setGridToDmData(rectGridXY, dmData, checkInfo) <= 0){
				ErrorLog.println("DMAddGridFromTiffElev0Action::process06 fail setGridToDmData");
				return;
			}
		}
		finally{
			// Cleared here as well as in process01, so the later first-pass reads of another run
			// do not collect points.
			this.rect2dSheet_private = null;
			this.arrayListPoint3d_private = null;
		}
	}
	/**
	 * Drops a point if the point checker finds a DM element within the distance, or failing that
	 * if a polyline segment lies within it; with distance 5, a point 3 from a segment is dropped.
	 * A distance of zero or less keeps every point.
	 */
	private Point3d[] process07(DMData dmData, Point3d[] arrPoint3d){
		double distanceFromElement = dmAddGridFromTiffElev0Dialog.getDistanceFromElement();
		if(distanceFromElement <= 0){
			return arrPoint3d;
		}

		PointChecker pointChecker = DMDataUtil.createPointChecker3D(dmData, true, true, true, null);

		// A null checker is taken to mean the DM file has no elements, so nothing is removed.
		if(pointChecker == null){
			//   DMファイルの要素がない
			return arrPoint3d;
		}
		CheckSegmentTile checkSegmentTile = null;
		DMPolyline[] arrDmPolyline = dmData.getDmPolylineArray(true);
		if(arrDmPolyline != null){
			checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(arrDmPolyline);
		}

		ArrayList arrayListPoint3dKeep = new ArrayList(arrPoint3d.length);
		ArrayList arrayListCheckSegmentPoint = new ArrayList(100);
		// Reused for every point as the output holder for pickNearestByCircle; only a non-null
		// return is used.
		Point3d pointNearest = new Point3d();
		// These counters feed only the debug log: countNear0 counts points removed by the point
		// checker, countNear1 those removed by segments.
		int countNear0 = 0;
		int countNear1 = 0;
		for(int ii=0; ii<arrPoint3d.length; ii++){
			if(pointChecker.isInCircle(arrPoint3d[ii].x, arrPoint3d[ii].y, distanceFromElement)){
				countNear0++;
				continue;
			}
			if(checkSegmentTile != null){
				if(checkSegmentTile.pickNearestByCircle(
					arrPoint3d[ii].x, arrPoint3d[ii].y, distanceFromElement, pointNearest) != null){
					countNear1++;
					continue;
				}
			}
			arrayListPoint3dKeep.add(arrPoint3d[ii]);
		}
		Chk.wrt("DMAddGridFromTiffElev0Action::process07 count0 = "+Fmt.insertComma(countNear0));
		Chk.wrt("DMAddGridFromTiffElev0Action::process07 count1 = "+Fmt.insertComma(countNear1));

		// Null signals that every point was removed, and process06 then returns without adding a
		// grid.
		if(arrayListPoint3dKeep.isEmpty()){
			return null;
		}
		return Point3dUtil.systemArraycopy(arrayListPoint3dKeep);
	}
	/**
	 * Returns null when the input is missing or no TIFF yields points; otherwise returns the data
	 * sets sorted by file name.
	 */
	public DataSetTif[] processOpenTif00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dAll){
		ArrayList arrayListDataSetTif = new ArrayList(100);
		boolean isFileOrFolderFileTif = dmAddGridFromTiffElev0Dialog.isFileOrFolderFileTif();
		if(! isFileOrFolderFileTif){
			String inputTifFolder = dmAddGridFromTiffElev0Dialog.getOpenTif();
			if(inputTifFolder == null || inputTifFolder.length() == 0){
				landReport.report(4, "TIFF(標高)入力フォルダが指定されていません");
				return null;
			}
			File folderForeOpenTif = new File(inputTifFolder);
			if(! folderForeOpenTif.exists()){
				landReport.report(4, "フォルダ["+inputTifFolder+"]がありません");
				return null;
			}
			if(! folderForeOpenTif.isDirectory()){
				landReport.report(4, "フォルダ["+inputTifFolder+"]はフォルダではありません");
				return null;
			}

			File[] arrFileOpenTif = TIFFileUtil.listupTifFiles(folderForeOpenTif, landReport);
			if(arrFileOpenTif == null || arrFileOpenTif.length == 0){
				landReport.report(4, "フォルダ["+inputTifFolder+"]にファイルがありません");
				return null;
			}
			landReport.report(3, "入力フォルダ "+folderForeOpenTif.getAbsolutePath());
			for(int ii=0; ii<arrFileOpenTif.length; ii++){
				DataSetTif dataSetTif = processOpenTif01(arrFileOpenTif[ii], confirmInfo, rect3dAll);
				if(dataSetTif != null){
					arrayListDataSetTif.add(dataSetTif);
				}
			}
		}
		else{
			String inputTifFile = dmAddGridFromTiffElev0Dialog.getOpenTif();
			if(inputTifFile == null || inputTifFile.length() == 0){
				landReport.report(3, "入力ファイルが指定されていません");
				return null;
			}
			File fileOpenTif = new File(inputTifFile);
			if(! fileOpenTif.exists()){
				landReport.report(4, "ファイル["+inputTifFile+"]がありません");
				return null;
			}
			if(! fileOpenTif.isFile()){
				landReport.report(4, "ファイル["+inputTifFile+"]はファイルではありません");
				return null;
			}
			landReport.report(3, "入力ファイル "+fileOpenTif.getAbsolutePath());

			DataSetTif dataSetTif = processOpenTif01(fileOpenTif, confirmInfo, rect3dAll);
			if(dataSetTif != null){
				arrayListDataSetTif.add(dataSetTif);
			}
		}
		if(arrayListDataSetTif.isEmpty()){
			return null;
		}
		// The raw list is copied into a typed array so that Arrays.sort can use
		// DataSetTif.compareTo.
		Object[] arrObj = arrayListDataSetTif.toArray();
		DataSetTif[] arrDataSetTif = new DataSetTif[arrObj.length];
		System.arraycopy(arrObj, 0, arrDataSetTif, 0, arrObj.length);

		// Sorting fixes which tile comes first, and process06 takes its grid pitch from that tile.
		Arrays.sort(arrDataSetTif);

		return arrDataSetTif;
	}
	/**
	 * First pass: rect3dTif_private is set so processXyz collects the extent, while
	 * rect2dSheet_private is null at this point, so no points are kept.
	 */
	private DataSetTif processOpenTif01(File fileOpenTif, CheckInfo confirmInfo, Rect3d rect3dAll){
		this.measureString1 = "リード "+fileOpenTif.getAbsolutePath();

		DataSetTif dataSetTif = new DataSetTif(fileOpenTif);

		this.rect3dTif_private = new Rect3d();
		try{
			Rect2d rect2dTif = new Rect2d();
			Rect3d rect3dTif = new Rect3d();
			double[] arrPitchXY = new double[2];
			TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
				fileOpenTif, 0, this, this, rect2dTif, rect3dTif, arrPitchXY, landReport, false
			);
			if(tifElevReadInfo == null){
				return null;
			}
			dataSetTif.pitchX = arrPitchXY[0];
			dataSetTif.pitchY = arrPitchXY[1];

			// Cloned before the finally clears the field; a file with zero points is discarded
			// just after, even though its extent was copied.
			dataSetTif.rect3dOpenTxt = (Rect3d)this.rect3dTif_private.clone();

			int countPoint = tifElevReadInfo.getCountPoint();
			if(countPoint <= 0){
				return null;
			}
			Chk.wrt("DMAddGridFromTiffElev0Action::processOpenTif01="+Fmt.insertComma(countPoint));
		}
		finally{
			this.rect3dTif_private = null;
		}
		
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		return dataSetTif;
	}
	/**
	 * Second pass: rect3dTif_private is null here, so processXyz only gathers points inside the
	 * sheet; the read result serves only for the early return and the debug log.
	 */
	private void processOpenTif10(File fileOpenTif){
		this.measureString1 = "リード "+fileOpenTif.getAbsolutePath();

		Rect2d rect2dTif = new Rect2d();
		Rect3d rect3dTif = new Rect3d();
		double[] arrPitchXY = new double[2];
		TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
			fileOpenTif, 0, this, this, rect2dTif, rect3dTif, arrPitchXY, landReport, false
		);
		if(tifElevReadInfo == null){
			return;
		}
		int countPoint = tifElevReadInfo.getCountPoint();
		if(countPoint <= 0){
			return;
		}
		Chk.wrt("DMAddGridFromTiffElev0Action::processOpenTif10="+Fmt.insertComma(countPoint));
		
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	//----------------------------------------------
	//   PointProcessor
	//----------------------------------------------
	public void processXyz(double x1, double y1, double z1){
		if(this.rect3dTif_private != null){
			this.rect3dTif_private.expand(x1, y1, z1);
		}
		//    図郭内の点を収集する
		if(this.rect2dSheet_private != null){
			if(this.rect2dSheet_private.isInsideOn(x1, y1)){
				if(this.arrayListPoint3d_private != null){
					Point3d point = new Point3d(x1, y1, z1);
					this.arrayListPoint3d_private.add(point);
				}
			}
		}
	}

	private Rect2d rect2dSheet_private;
	private ArrayList arrayListPoint3d_private;

	/**
	 * Holds one TIFF's file, point extent and pitch from the first pass; process03 unions the
	 * extents for the TIN read and process06 tests them against the sheet.
	 */
	private class DataSetTif implements Comparable{
		File fileOpenTif;

		Rect3d rect3dOpenTxt = new Rect3d();
		double pitchX;
		double pitchY;

		DataSetTif(File fileOpenTif){
			this.fileOpenTif = fileOpenTif;
		}
		/**
		 * Orders by plain String comparison of file names, so "a10.tif" sorts before "a2.tif".
		 */
		public int compareTo(Object obj){
			DataSetTif dataSetTif = (DataSetTif)obj;
			return fileOpenTif.getName().compareTo(dataSetTif.fileOpenTif.getName());
		}
	}
}
