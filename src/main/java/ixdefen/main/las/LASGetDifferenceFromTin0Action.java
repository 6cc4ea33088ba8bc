/*
 * Produces LAS output in which each point is kept only if it lies over a TIN surface read from
 * .txt files, and its z is replaced by its height above or below that surface. process00 or
 * process01 is the entry; it passes down through process02 to process05, each step checking dialog
 * settings and returning with a warning on the first bad one. For each LAS file, the header's XY
 * extent selects the TIN triangles, and the reader calls processLasPoint back for every point.
 * That callback reads the fields point3d, triPointTile, lasPoints and the limit values, so they
 * must be set before reading and are nulled in finally blocks. The dialog is created by
 * processDialog or processDialogForBatch, which must run before process00 or process01.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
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

public class LASGetDifferenceFromTin0Action extends WelraTroAction implements LASPointProcessable{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TINからの標高差(LAS)";

	private LASGetDifferenceFromTin0Dialog lasGetDifferenceFromTin0Dialog;
	/**
	 * Whether the upper or lower limit on the height difference applies; when false, the matching
	 * value below is ignored.
	 */
	private boolean isFromTinUpper;
	private boolean isFromTinLower;
	private double valueFromTinUpper = 0;
	private double valueFromTinLower = 0;
	/**
	 * Set only while one LAS file is being read, so that processLasPoint can query the surface.
	 */
	private TriPointTile triPointTile = null;
	/**
	 * Scratch point reused for every TIN lookup, which avoids allocating one per LAS point.
	 */
	private Point3d point3d = null;
	/**
	 * Raw list of the points kept by processLasPoint for the file being read.
	 */
	private ArrayList lasPoints;

	public LASGetDifferenceFromTin0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * This can only turn hasLicense on; it never clears a value that is already true.
	 */
	private void processCheckLicense(){
		if(AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * Returns false if the user declines to go on without a license or cancels the dialog. The
	 * dialog is built once and re-initialized on later calls.
	 */
	public boolean processDialog(){
		processCheckLicense();
		if(!hasLicense &&
				!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
			return false;

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(lasGetDifferenceFromTin0Dialog == null){
			lasGetDifferenceFromTin0Dialog = new LASGetDifferenceFromTin0Dialog(MENU_NAME, className, null, appMediator);
			lasGetDifferenceFromTin0Dialog.initialize();
			lasGetDifferenceFromTin0Dialog.pack();
			lasGetDifferenceFromTin0Dialog.setLocationToCenter(landFrame);
		}else
			lasGetDifferenceFromTin0Dialog.initialize();

		lasGetDifferenceFromTin0Dialog.setVisible(true);
		if(!lasGetDifferenceFromTin0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * The batch variant neither shows the dialog nor asks for license confirmation. On reuse it
	 * reloads settings from the batch file through updateIni before initialize.
	 */
	public void processDialogForBatch(File batchFile, Reportable landReport){
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(lasGetDifferenceFromTin0Dialog == null){
			lasGetDifferenceFromTin0Dialog = new LASGetDifferenceFromTin0Dialog(MENU_NAME, className, batchFile, appMediator);
			lasGetDifferenceFromTin0Dialog.initialize();
			lasGetDifferenceFromTin0Dialog.pack();
			lasGetDifferenceFromTin0Dialog.setLocationToCenter(landFrame);
		}else{
			lasGetDifferenceFromTin0Dialog.updateIni(true, batchFile);
			lasGetDifferenceFromTin0Dialog.initialize();
		}
	}

	/**
	 * Returns true whatever happens; problems surface only as warnings and report lines.
	 */
	public boolean process00(CheckInfo eInfo, CheckInfo tInfo, Rect3d areaRect3d){
		process01(eInfo, tInfo, areaRect3d);
		return true;
	}

	public void process01(CheckInfo eInfo, CheckInfo tInfo, Rect3d areaRect3d){
		// A missing license does not stop the run. It is reported here, and hasLicense is later
		// handed to the writer.
		if(!hasLicense)
			landReport.report(4, menuName + " - ライセンスが設定されていません");

		point3d = new Point3d();

		try{
			/*******************
			 * TINの確保
			 *******************/
			process02(eInfo, tInfo, areaRect3d);
		}finally{
			// Clearing shared state here also covers an exception thrown during processing, so a
			// later run starts clean.
			point3d = null;
			triPointTile = null;
			lasPoints = null;
		}
	}

	public void process02(CheckInfo eInfo, CheckInfo tInfo, Rect3d areaRect3d){
		/*****************************************
		 * TIN(.txt)保存フォルダを取得する
		 *****************************************/
		String openTinTxtFolderName = lasGetDifferenceFromTin0Dialog.getOpenTinTxt();
		if(openTinTxtFolderName == null || openTinTxtFolderName.length() == 0){
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
			return;
		}

		File openTinTxtFolder = new File(openTinTxtFolderName);
		if(!openTinTxtFolder.exists()){
		    appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxtFolderName + "]がありません");
			return;
		}
		if(!openTinTxtFolder.isDirectory()){
		    appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxtFolderName + "]はフォルダではありません");
			return;
		}

		/*****************************************
		 * .txtファイルがあるかどうかのチェック
		 *****************************************/
		File[] txtFiles = TXTFileUtil.listupTxtFiles(openTinTxtFolder, landReport);
		// Only the presence of .txt files is checked here; they are read per LAS file in
		// process04.
		if(txtFiles == null || txtFiles.length == 0){
	        appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxtFolderName + "]に.txtファイルがありません");
			return;
		}

		/*****************************************
		 * TINからの離れの上限・下限を取得する
		 *****************************************/
		// TIN(.txt)エリア内のオブジェクトのみを取り出す対象にする
		isFromTinUpper = lasGetDifferenceFromTin0Dialog.isFromTinUpper();
		isFromTinLower = lasGetDifferenceFromTin0Dialog.isFromTinLower();
		landReport.report(3, "TINからの離れの上限 = " + isFromTinUpper);
		landReport.report(3, "TINからの離れの下限 = " + isFromTinLower);

		// Reset so a value left from an earlier run cannot remain when its limit is now off.
		valueFromTinUpper = 0;
		valueFromTinLower = 0;

		if(isFromTinUpper){
			valueFromTinUpper = lasGetDifferenceFromTin0Dialog.getFromTinUpper();
			landReport.report(3, "TINからの離れの上限 = " + valueFromTinUpper);
		}

		if(isFromTinLower){
			valueFromTinLower = lasGetDifferenceFromTin0Dialog.getFromTinLower();
			landReport.report(3, "TINからの離れの下限 = " + valueFromTinLower);
		}
		/****************************************
		 * ファイルを開く(出力フォルダも取得)・保存する
		 *****************************************/
		process03(openTinTxtFolder, eInfo, tInfo, areaRect3d);
	}

	public void process03(File openTinTxtFolder, CheckInfo eInfo, CheckInfo tInfo, Rect3d areaRect3d){
		// ファイルを指定したときの処理
		if(lasGetDifferenceFromTin0Dialog.isFileOrFolderFile()){
			String openLasName = lasGetDifferenceFromTin0Dialog.getOpenLas();
			if(openLasName == null || openLasName.length() == 0){
			    appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File openLasFile = new File(openLasName);
			if(!openLasFile.exists()){
			    appMediator.showWarningDialog(openLasFile.getAbsolutePath() + "がありません");
				return;
			}

			String saveLasName = lasGetDifferenceFromTin0Dialog.getSaveLas();
			if(saveLasName == null || saveLasName.length() == 0){
			    appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File saveLasFile = new File(saveLasName);

			process04(openLasFile, openTinTxtFolder, saveLasFile, eInfo);
			return;
		}

		// フォルダを指定したときの処理
		String openLasName = lasGetDifferenceFromTin0Dialog.getOpenLas();
		if(openLasName == null || openLasName.length() == 0){
		    appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File openLasFolderFile = new File(openLasName);
		// 入力フォルダ取得
		if(!openLasFolderFile.exists()){
		    appMediator.showWarningDialog("フォルダ[" + openLasFolderFile+ "]がありません");
			return;
		}
		if(!openLasFolderFile.isDirectory()){
		    appMediator.showWarningDialog("フォルダ[" + openLasFolderFile+ "]はフォルダではありません");
			return;
		}
			// .lasファイルリストアップ
		File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolderFile, landReport);
		if(lasFiles == null || lasFiles.length == 0){
		    appMediator.showWarningDialog("フォルダ[" + openLasFolderFile + "]に.lasファイルがありません");
			return;
		}
		landReport.report(3, "入力フォルダ " + openLasFolderFile.getAbsolutePath());
		// 出力フォルダ
		String saveLasName = lasGetDifferenceFromTin0Dialog.getSaveLas();
		if(saveLasName == null || saveLasName.length() == 0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveLasFolderFile = new File(saveLasName);

		if(!saveLasFolderFile.exists()){
			appMediator.showWarningDialog("フォルダ[" + saveLasName + "]がありません");
			return;
		}
		if(!saveLasFolderFile.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + saveLasName + "]はフォルダではありません");
			return;
		}
		landReport.report(3, "出力フォルダ " + saveLasFolderFile.getAbsolutePath());
		// 一つずつ処理する
		for(int i=0; i<lasFiles.length; i++){
			// Each output keeps its input file name inside the output folder.
			File saveLasFile = new File(saveLasFolderFile, lasFiles[i].getName());
			// ファイルの読み込み
			process04(lasFiles[i], openTinTxtFolder, saveLasFile, eInfo);
		}
	}

	private void process04(File openLasFile, File openTinTxtFolder, File saveLasFile, CheckInfo eInfo){

		// LASのヘッダをリード 座標範囲・原点・オフセット・縮尺
		LASReader lasReader = new LASReader();
		if(!lasReader.readLasHeader(openLasFile, landReport, false)){
			ErrorLog.println("LASGetDifferenceFromTin0Action::process03 cannot read header " + openLasFile.getAbsolutePath());
			return;
		}

		Rect3d rect3d = lasReader.getLasHeader().getRect3dHeader();
		Chk.wrt("LASGetDifferenceFromTin0Action::process04 one x = " + rect3d.minX + " " + rect3d.maxX);
		Chk.wrt("LASGetDifferenceFromTin0Action::process04 one y = " + rect3d.minY + " " + rect3d.maxY);
		Chk.wrt("LASGetDifferenceFromTin0Action::process04 one z = " + rect3d.minZ + " " + rect3d.maxZ);
		// Only X and Y of the header bounds are used, to load just the TIN triangles overlapping
		// this file. For example, a header with X from 1000 to 1200 and Y from 500 to 700 gives
		// the rectangle (1000,500)-(1200,700).
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		measureString0 = "TIN(.txt)をリード  " + openTinTxtFolder.getAbsolutePath();
		TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(openTinTxtFolder, false, rect2d, this, appMediator.getLandFrame(), landReport);
		// A null tile means no triangle lies in this file's extent, so no output file is written
		// for it.
		if(triPointTile == null){
			landReport.report(4, openLasFile.getName() + " 範囲に、TINの三角ポリゴンがありません");
			return;
		}
		// 読み込んだTINの三角ポリゴンの数
		landReport.report(3, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTile.size()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// The local tile is passed on and stored in the field by process05 for the callback.
		process05(openLasFile, triPointTile, saveLasFile, eInfo);
	}

	private void process05(File openLasFile, TriPointTile triPointTile, File saveLasFile, CheckInfo eInfo){
		this.triPointTile = triPointTile;

		// Preallocates room for ten million points so that large files avoid repeated growth of
		// the list.
		lasPoints = new ArrayList(10000000);

		try{
			// .lasファイルの読み込み
			measureString0 = "リード " + openLasFile.getAbsolutePath();
			LASReader lasReader0 = new LASReader();
			lasReader0.setLasPointProcessable(this);
			LandFrame landFrame = appMediator.getLandFrame();
			// The reader calls processLasPoint for each point, which fills lasPoints as a side
			// effect. A false result stops this file without writing output.
			if(!lasReader0.readLasFile(openLasFile, null, landReport, false, landFrame)){
				ErrorLog.println("LASGetDifferenceFromTin0Action::process05 fail readLasFile");
				return;
			}
			// Empty when no point lay over the TIN or every point fell outside the limits; no file
			// is then written.
			if(lasPoints.isEmpty()){
				landReport.report(3, "TINの範囲内にLASのポイントがありません");
				return;
			}

			// The raw list is copied into a typed LASPoint array because the writer takes an
			// array.
			Object[] objects = lasPoints.toArray();
			LASPoint[] lasPts = new LASPoint[objects.length];
			System.arraycopy(objects, 0, lasPts, 0, objects.length);
			landReport.report(3, "指定された範囲内にポイント数 = " + Fmt.insertComma(lasPts.length));
			appMediator.showReportLastRow();

			LASHeader lasHeader = lasReader0.getLasHeader();
			int idFormat = lasHeader.getPointDataFormatID1();
			byte[] generationsSoftwareBytes = null;
			// The generation-software bytes are copied from the input header only when the dialog
			// option is set; otherwise null is passed.
			if(lasGetDifferenceFromTin0Dialog.isGenerationSoftwareOpen())
				generationsSoftwareBytes = lasHeader.getGenerationSoftware0();
			long fileSourceIDGroupF = 0;
			Object creationDateGR = null;
			long numberVRXR = lasHeader.getNumberOfVariableLengthRecords();
			byte[] variableLengthRecordBytesXR = lasHeader.getVariableLengthRecord();

			// 保存
			measureString0 = "保存 " + saveLasFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			int recordCount =
				lasWriter.saveLasFile1(
					lasHeader, lasPts, generationsSoftwareBytes,
					numberVRXR, idFormat, variableLengthRecordBytesXR,
					saveLasFile, hasLicense, this);
			// A save is reported only when the writer returns a positive point count.
			if(recordCount > 0){
				String addString = "点数=" + Fmt.insertComma(recordCount);
				landReport.reportSave(saveLasFile, addString);
			}

			appMediator.showReportLastRow();
		}finally{
			this.triPointTile = null;
			lasPoints = null;
		}
	}

	/**
	 * Sets X and Y on the shared point and asks the tile for the surface height. When the lookup
	 * returns false the point lies off the TIN and is dropped. After the call, point3d.z holds the
	 * TIN height. For example, a LAS z of 105.3 over a TIN height of 100.0 gives a distance of
	 * 5.3. With the upper limit on at 2.0 it is dropped; with only the lower limit on at -1.0 it
	 * is kept. A distance exactly equal to a limit is kept.
	 */
	public void processLasPoint(LASPoint lasPoint){
		point3d.x = lasPoint.x;
		point3d.y = lasPoint.y;
		if(!triPointTile.getElevationOnTin(point3d))
			return;

		double distance = lasPoint.z - point3d.z;

		if(isFromTinUpper && distance > valueFromTinUpper)
			return;

		if(isFromTinLower && distance < valueFromTinLower)
			return;

		// The point is changed in place, so the written file carries height differences instead of
		// elevations.
		lasPoint.z = distance;
		lasPoints.add(lasPoint);
	}
}
