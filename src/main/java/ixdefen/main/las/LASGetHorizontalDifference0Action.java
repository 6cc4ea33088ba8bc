/*
 * Compares the horizontal position of each reference point from a SIM file with the mean position
 * of the LAS point-cloud points found around it, and writes the results as CSV and DXF files.
 * After the dialog step, process00 reads the reference points into one DataSetSim each. It then
 * reads every LAS file through LASReader, which calls back processLasPoint on this object; that
 * callback optionally filters by intensity and hands each point to every DataSetSim, which keeps
 * the points inside its search radius grouped by LAS body name. The fields dataSetSims, lasRect3d
 * and currentBodyName hold run and per-file state only while reading, and finally blocks clear
 * them afterwards. Outputs are written in order: summary CSV, per-point CSV files, then per-point
 * DXF files.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFColorTable;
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
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3n;
import ixdefen.geometry.Point3nUtil;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** 様式10-2 調整点検証精度管理表(水平位置)
 LASファイル群の点群と、基準点シミュファイルGの座標値を比較し、水平位置の較差を求める。
 */
public class LASGetHorizontalDifference0Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;
	
	/**
	 メニュー名
	 */
	public static final String MENU_NAME = "様式10-2 調整点検証精度管理表(水平位置)";

	/**
	 応答オブジェクト
	 */
	private LASGetHorizontalDifference0Dialog lasGetHorizontalDifference0Dialog;

	/**
	 ライセンスなしのとき、躯体ごとに保持する点群データの点数
	 */
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;

	private static final int DECIMAL_PLACE_3 = 3; // 小数点以下3桁

	/**
	 基準点を中心とする円で検索する
	 */
	private boolean isSearchCircle;

	/**
	 基準点を中心とする円柱で検索する
	 */
	private boolean isSearchCylinder;

	/**
	 基準点を中心とする円柱の高さ
	 */
	private double cylinderHeight = 0.0;

	/** 反射強度の最低値を指定する。*/
	private boolean isIntensityMin;

	/** 反射強度の最高値を指定する。*/
	private boolean isIntensityMax;

	/** 反射強度の最低値 intensityMin */
	private int valueIntensityMin;

	/** 反射強度の最高値 intensityMax */
	private int valueIntensityMax;

	/**
	 基準点シミュファイルG
	 */
	private DataSetSim[] dataSetSims;

	/**
	 読込中の点群データの範囲
	 */
	private Rect3d lasRect3d;

	/**
	 読込中の点群データの躯体
	 */
	private String currentBodyName;

	/**
	 * The menu name becomes the action title; the dialog is not created here but on the first call
	 * to processDialog or processDialogForBatch.
	 */
	public LASGetHorizontalDifference0Action(boolean isLimitMenu, AppMediator appMediator) {
		super(MENU_NAME, isLimitMenu, appMediator);
	}

	/**
	 ライセンスをチェックし、フラグセット。
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; this class never sets it back to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 入力ダイアログを開き、データ選択する。
	 @return     OKボタンを押したときtrue
	 */
	@Override
	public  boolean processDialog(){

		// The license flag must be known here because an unlicensed user is asked to confirm the
		// point limit before the dialog opens, and declining ends the action.
		processCheckLicense();
		
		//  ライセンスが設定されていないので、参照するLASのポイント数を制限します
		if( !hasLicense ){
			if( appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します")== false){
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only the first time; later calls reuse it and
		// just re-run initialize.
		if (lasGetHorizontalDifference0Dialog == null) {
			lasGetHorizontalDifference0Dialog = new LASGetHorizontalDifference0Dialog(menuName, className, null, appMediator); // simFile=null
			lasGetHorizontalDifference0Dialog.initialize();
			lasGetHorizontalDifference0Dialog.pack();
			lasGetHorizontalDifference0Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetHorizontalDifference0Dialog.initialize();
		}

		lasGetHorizontalDifference0Dialog.setVisible(true);
		
		// ＯＫボタンを押したときtrue
		boolean isOK = lasGetHorizontalDifference0Dialog.isOK();
		// Only the OK button leads to processing; any other way of closing returns false.
		if (isOK == false) {
			return false;
		}
		return true;			
	}
	
	
	/**
	 バッチ処理用
	 シミュファイルを指定し、現在のダイアログを初期化する。
	 
	 @param    iniFile  シミュファイルを指定し、現在のダイアログを初期化する
	 @param    landReport  レポートのインスタンス
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {

		// Batch mode shows neither the confirm prompt nor the dialog; a missing license is only
		// reported later in runWithDialogSettings.
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// On first use the ini file goes to the constructor; on reuse updateIni loads it into the
		// existing dialog before initialize re-reads the settings.
		if (lasGetHorizontalDifference0Dialog == null) {
			lasGetHorizontalDifference0Dialog = new LASGetHorizontalDifference0Dialog(menuName, className, iniFile, appMediator);
			lasGetHorizontalDifference0Dialog.initialize();
			lasGetHorizontalDifference0Dialog.pack();
			lasGetHorizontalDifference0Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetHorizontalDifference0Dialog.updateIni(true, iniFile);
			lasGetHorizontalDifference0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkPoint, CheckInfo checkPolyLine, Rect3d rect3d) {
		// Returns true whenever no exception escapes, even when input is missing or a save fails;
		// those cases are only reported.
		this.runProcess( checkPoint, checkPolyLine, rect3d);
		return true;
	}
	
	
	private void runProcess(
		CheckInfo  checkPoint, CheckInfo  checkPolyLine, Rect3d rect3d){
		// The finally block drops the reference-point array and the extent even when an exception
		// escapes.
		try{
			this.runWithDialogSettings(checkPoint, checkPolyLine, rect3d);
		}finally{
			dataSetSims = null;
			lasRect3d=null;
		}
	}
	
	private void runWithDialogSettings( CheckInfo checkPoint, CheckInfo checkPolyLine, Rect3d rect3d) {
		// ライセンスが設定されていないので、参照するLASのポイント数を制限します
		if( !hasLicense ){
			// Unlicensed runs still proceed; DataSetLas then keeps at most ten points per body for
			// each reference point.
			landReport.report( 4, menuName + " - ライセンスが設定されていません");
		}

		// 反射強度(intensity)の最低値を指定する。
		isIntensityMin = lasGetHorizontalDifference0Dialog.isIntensityMin();
		// 反射強度(intensity)の最高値を指定する。
		isIntensityMax = lasGetHorizontalDifference0Dialog.isIntensityMax();
		
		// A bound is read only when enabled, so a disabled bound keeps the value from an earlier
		// run, but processLasPoint checks the flag before the value.
		if( isIntensityMin ){
			valueIntensityMin = lasGetHorizontalDifference0Dialog.getIntensityMin();
			landReport.report(3, "反射強度(intensity)の最低値 = " + valueIntensityMin);
		}
		if( isIntensityMax ){
			valueIntensityMax = lasGetHorizontalDifference0Dialog.getIntensityMax();
			landReport.report(3, "反射強度(intensity)の最高値 = " + valueIntensityMax);
		}
		// The radii are only logged here; processOpenSim0, processSaveDxf1 and every DataSetSim
		// constructor read them again from the dialog.
		landReport.report(3, "半径 = " + lasGetHorizontalDifference0Dialog.getRadius01());
		landReport.report(3, "半径 を広げる距離= " + lasGetHorizontalDifference0Dialog.getRadiusPlus());
		
		isSearchCircle = lasGetHorizontalDifference0Dialog.isSearchCircle();
		isSearchCylinder = lasGetHorizontalDifference0Dialog.isSearchCylinder();
		// With the cylinder off the height is 0.0; rect3dCube is still built from it, but
		// processLasPoint consults that cube only when isSearchCylinder is set.
		cylinderHeight = (isSearchCylinder) ? lasGetHorizontalDifference0Dialog.getCylinderHeight() : 0.0;
		landReport.report(3, "基準点を中心とする円 = " + isSearchCircle);
		landReport.report(3, "基準点を中心とする円柱 = " + isSearchCylinder);
		if (isSearchCylinder) {
			landReport.report(3, "基準点を中心とする円柱の高さ = " + cylinderHeight);
		}
		
		// Must run after the fields above are set, because DataSetSim constructors read
		// cylinderHeight and processLasPoint reads the flags while files are read.
		try{
			this.processInputFiles(checkPoint, checkPolyLine, rect3d);
		} finally {
			dataSetSims = null;
			lasRect3d=null;
			currentBodyName=null;
		}
	}

	/**
	 入力ファイルの種類によって処理する
	 */
	private void processInputFiles(
		CheckInfo  checkPoint, CheckInfo  checkPolyLine, Rect3d rect3d) {
		// File mode passes a one-element array and folder mode lists the folder's LAS files; in
		// both modes an empty path leaves openFiles null, and processMeasure still reads the SIM
		// file and writes outputs that then hold no LAS data.
		if (lasGetHorizontalDifference0Dialog.isFileOrFolderFile()) {

			// 入力lasファイル = ファイル指定する
			File[] openFiles = null;
			String openFolderName = lasGetHorizontalDifference0Dialog.getOpenLas();
			if (openFolderName != null && openFolderName.length() > 0) {
				// 入力lasファイルのFile
				File openFile=new File(openFolderName);
				// A missing path or a directory aborts with a warning before the SIM file is read
				// or anything is written.
				if((openFile).exists()==false){ 
					appMediator.showWarningDialog("ファイル[" + openFolderName + "]がありません");
					return;
				}
				if((openFile.isFile())==false){ 
					appMediator.showWarningDialog("ファイル[" + openFolderName + "]はファイルではありません");
					return;
				}
				landReport.report(3, "入力LASファイル " + openFile.getAbsolutePath());
				
				openFiles = new File[1];
				openFiles[0] = openFile;
			}
			
			this.processMeasure(openFiles, checkPoint, checkPolyLine, rect3d);
			
		} else {
			
			// 入力lasファイル
			File[] openFiles = null;
			String openFolderName = lasGetHorizontalDifference0Dialog.getOpenLas();
			if (openFolderName != null && openFolderName.length() > 0) {
			
				// 入力LASフォルダのFile
				File openFolder = new File(openFolderName);
				// LASファイルだけfolderから取り出す
				openFiles = LASFileFilter.listLasFiles(openFolder, landReport);
				// A null list aborts the whole run, so the SIM file is not read either.
				if (openFiles == null) {
					return;
				}
				landReport.report(3, "入力フォルダ= " + openFolder.getAbsolutePath());
			}
			
			this.processMeasure(openFiles, checkPoint, checkPolyLine, rect3d);
		}
	}

	private void processMeasure(
		File[] openFiles, CheckInfo checkPoint, CheckInfo checkPolyLine, Rect3d rect3d) {

		// Reference points are read first; without them nothing is measured or saved.
		DataSetSim[] dataSetSim = this.processOpenSim0(checkPoint);
		if (dataSetSim == null) {
			return;
		}
		Chk.wrt("LASGetHorizontalDifference0Action::process04 dataSetSim.length = " + dataSetSim.length);
		
		// All LAS files are read before any output is written, so each reference point's collected
		// points span every file.
		this.measureFiles(openFiles, dataSetSim, checkPoint, checkPolyLine, rect3d);

		// .csv(調整点の水平位置) を保存 - Excel起動(条件による)
		this.processSaveCsvHorizontal(dataSetSim);
		
		// .csv(管理点・検証点の検証結果) を保存
		this.processSaveCsvEvidence0(dataSetSim);
		
		// .dxf(管理点・検証点の検証結果)を点ごとのファイルに保存
		this.processSaveDxf0(dataSetSim);
	}

	private void measureFiles(
		File[] openFiles, DataSetSim[] dataSetSims, CheckInfo checkPoint, CheckInfo checkPolyLine, Rect3d rect3d) {

		// Stored in the field so that the processLasPoint callback can forward points to it; reset
		// to null after the loop.
		this.dataSetSims = dataSetSims;
		
		if (openFiles != null) {
			// Progress values for the frame: measureCountCurrent is zero-based while the text
			// shows i+1, e.g. "2 / 5 path" for the second of five files.
			measureCountAll = openFiles.length;
			for (int i = 0; i < openFiles.length; i++) {
				// レポート出力(フレームイベント)用
				measureString0 = (i + 1) + " / " + openFiles.length + " " + openFiles[i].getAbsolutePath();
				measureCountCurrent = i;

				// A fresh extent for each file; processLasPoint grows it with every point,
				// including points later dropped by the intensity filter.
				lasRect3d = new Rect3d();

				// The body name is the key under which each DataSetSim groups this file's points,
				// and it appears in the las column of the per-point CSV and in the DXF layer
				// names.
				currentBodyName = StringUtil.getBodyName(openFiles[i].getName());
				LASReader lasReader = new LASReader();
				LandFrame frame = appMediator.getLandFrame();
				// LASファイルを読み込み、基準点の範囲内の点を集める
				lasReader.readLasFile(openFiles[i], this, landReport, false, frame);
								
				// Only a valid extent gets a box outline with its centre registered in
				// checkPolyLine, numbered from 1 in file order.
				if (lasRect3d.isValid()) {
					Polyline3d rectPolyLine = lasRect3d.createPolyline3dBox1();
					// 中心
					Point3d point = lasRect3d.createPoint3d();
					checkPolyLine.addInfo(i + 1, "lasの範囲 " + openFiles[i].getName(), rectPolyLine, point, rectPolyLine);
				}
				
				// Cleared between files; processLasPoint guards lasRect3d with a null check, while
				// currentBodyName is passed on unchecked.
				lasRect3d = null;
				currentBodyName = null;

				// 画面に報告する。
				appMediator.showReportLastRow();
			}
		}
		
		this.dataSetSims = null;
	}
	
	
	
	
/*<lasContainer>**********************************************************************************
 *	LASファイルを読み込んだ結果をコンテナへ格納します。<br>
 */

	/** LASファイルを読み込んだ結果をコンテナへ格納します。<br>
	**/
	@Override
	public void processLasPoint(
		LASHeader lasHeader,
		double x, double y, double z, int intensity, byte returnNumber, byte numberOfReturns, byte classification,
		byte userData, byte scanAngleRank, short pointSourceId, int flags, double gpsTime, int red, int green, int blue, int nir,
		byte[] extraBytes) {

		// The extent is grown before the intensity check, so it covers every point in the file.
		if (lasRect3d != null) {
			lasRect3d.expand(x, y, z);
		}

		// 反射強度の最低値・最高値チェック
		if (isIntensityMin && intensity < valueIntensityMin) {
			return;
		}
		if (isIntensityMax && intensity > valueIntensityMax) {
			return;
		}

		// Every point is offered to every reference point, so one LAS point counts for each
		// reference point whose search circle contains it.
		for (int i = 0; i < dataSetSims.length; i++) {
			dataSetSims[i].processLasPoint(currentBodyName, x, y, z, intensity);
		}
	}
	/**********************************************************************************</lasContainer>*/

	/**
	 基準点シミュファイルGを読み込む
	 @return 読込に失敗したときnull
	 */
	private DataSetSim[] processOpenSim0(CheckInfo checkPoint) {

		// 入力SIMファイル
		String inputSimPath = lasGetHorizontalDifference0Dialog.getOpenSim();
		// A null or empty SIM path ends the run silently; only a missing file is reported.
		if (inputSimPath == null) {
			return null;
		}
		if (inputSimPath.length() == 0) {
			return null;
		}

		File simFile = new File(inputSimPath);
		if (simFile.exists() == false) {
			landReport.report(4, simFile.getAbsolutePath() + "がありません");
			return null;
		}

		// A null result from the reader ends the run without a message from this method.
		SIMData simData = SIMReadUtil.readSimFile(simFile, appMediator.getLandFrame(), landReport);
		if(simData==null){
			return null;
		}
		SIMPoint[] simPoint = simData.getSimPointArray();
		if(simPoint==null||simPoint.length==0){
			landReport.report(4, simFile.getAbsolutePath() + " 座標データがありません");
			return null;
		}

		// One DataSetSim per SIM point, in file order; every output keeps this order.
		DataSetSim[] dataSetSims = new DataSetSim[simPoint.length];
		for (int i = 0; i < simPoint.length; i++) {
			dataSetSims[i] = new DataSetSim(simPoint[i]);
		}
		
		// checkPoint may be null; then no circles are registered, but the reference points are
		// still returned.
		if (checkPoint != null) {
			/**
			 基準点を中心とする円の大きさを変えるための配列
			 */
			double[] radius= new double[2];

			// Two circles per point: the inner one at radius01 and the outer one, the actual
			// collection radius, at radius01 plus radiusPlus; e.g. 0.5 and 0.25 give 0.5 and 0.75.
			radius[0] = lasGetHorizontalDifference0Dialog.getRadius01();
			radius[1] = radius[0] + lasGetHorizontalDifference0Dialog.getRadiusPlus();

			// Numbers the circle entries across all points, two per point, so three points give
			// entries 1 to 6.
			consecutiveChecked=0;
			for (int i = 0; i < dataSetSims.length; i++) {
				for (int nRadius = 0; nRadius < radius.length; nRadius++) {
					Point3d pointRef = new Point3d(dataSetSims[i].getCoordX(), dataSetSims[i].getCoordY(), dataSetSims[i].getCoordZ());
					Polyline3d polyline3d=new Circle2d(dataSetSims[i].getCoordX(), dataSetSims[i].getCoordY(), radius[nRadius]).createPolyline3d(dataSetSims[i].getCoordZ());
					String info = "点番号="+dataSetSims[i].getPointNumber();
					
					info+="　点名=["+ dataSetSims[i].getPointName()+"]";
					
					consecutiveChecked++;
					checkPoint.addInfo(consecutiveChecked, info, polyline3d, pointRef, polyline3d);
				}
			}
		}
		landReport.reportOpen(simFile, "ポイント数=" + Fmt.insertComma(dataSetSims.length));

		return dataSetSims;
	}

	/**
	 .csv(調整点の水平位置)
	 */
	private void processSaveCsvHorizontal(DataSetSim[] dataSetSims) {

		// 保存csvファイル
		String saveCsvHorizontal = lasGetHorizontalDifference0Dialog.getSaveCsvHorizontal();
		// Without an output path this table is skipped.
		if (saveCsvHorizontal == null) {
			return;
		}
		if (saveCsvHorizontal.length() == 0) {
			return;
		}

		// When isSameExtension reports false, ".csv" is appended to the path given.
		if (StringUtil.isSameExtension(saveCsvHorizontal, "csv") == false) {
			saveCsvHorizontal += ".csv";
		}
		File csvFile = new File(saveCsvHorizontal);

		boolean isOpenCsvByExcel = false;

		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// The header rows span nine columns: number, name, reference X and Y, mean LAS X and
			// Y, then ΔX, ΔY and ΔXY.
			ps.println("番号,点名,調整点の水平座標,,オリジナルデータの水平座標,,較差");
			ps.println(",,X,Y,X,Y,ΔX,ΔY,ΔXY");

			// 調整点の水平座標をLASから作る - 読み込んだLASから平均値最大値最少値を作る
			int lineIndex = 0;

			// Sized for every reference point but filled only up to lineIndex, because points
			// without LAS data are skipped; the arrays are trimmed to lineIndex after the loop.
			double[] arrayDiffX = new double[dataSetSims.length];
			double[] arrayDiffY = new double[dataSetSims.length];
			double[] arrayDiffXY = new double[dataSetSims.length];

			for (int i = 0; i < dataSetSims.length; i++) {
				// 調整点の高さ
				double coordZ = dataSetSims[i].getCoordZ();

				// 参照のSIMファイルの座標
				double coordX = dataSetSims[i].getCoordX();
				double coordY = dataSetSims[i].getCoordY();

				// LASファイルから平均値を求める
				if (dataSetSims[i].getDataSetLas() == null) {
					landReport.report(4, "該当するLASのポイントがありません 点名=[" + dataSetSims[i].getPointName() + "]");
					continue;
				}
				double lasAverageX = dataSetSims[i].getLasAverageX();
				double lasAverageY = dataSetSims[i].getLasAverageY();
				double lasAverageZ = dataSetSims[i].getLasAverageZ();

				// The means are rounded to three decimals before subtracting the unrounded SIM
				// coordinate; e.g. a mean of 10.2004 becomes 10.200, and against X 10.150 gives ΔX
				// 0.050.
				lasAverageX = Geom1d.roundDecimal(lasAverageX, DECIMAL_PLACE_3);
				lasAverageY = Geom1d.roundDecimal(lasAverageY, DECIMAL_PLACE_3);
				lasAverageZ = Geom1d.roundDecimal(lasAverageZ, DECIMAL_PLACE_3);
				
				// 参照のSIMファイルとLASの平均値を比較
				double diffX = lasAverageX - coordX;
				double diffY = lasAverageY - coordY;

				// 較差を配列に入れる
				arrayDiffX[lineIndex] = diffX;
				arrayDiffY[lineIndex] = diffY;
				// The horizontal difference is the Euclidean length, e.g. ΔX 0.03 and ΔY 0.04 give
				// 0.05.
				arrayDiffXY[lineIndex] = Math.sqrt((diffX * diffX + diffY * diffY));

				{
					// 3行目から1行に付き1ポイント
					String line = "";

					// 番号
					line = "" + (lineIndex + 1);

					// 点名
					line += ",";
					line += dataSetSims[i].getPointName();

					// 調整点の水平座標
					line += ",";
					// The column headed X takes the Y value and the one headed Y takes X, for the
					// reference coordinates, the means and the differences alike, matching the
					// per-point CSV.
					line += dataSetSims[i].getStringY();
					line += ",";
					line += dataSetSims[i].getStringX();

					// オリジナルデータの水平座標
					line += ",";
					line += Fmt.fmt(lasAverageY, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(lasAverageX, DECIMAL_PLACE_3);

					// 較差
					line += ",";
					line += Fmt.fmt(arrayDiffY[lineIndex], DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(arrayDiffX[lineIndex], DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(arrayDiffXY[lineIndex], DECIMAL_PLACE_3);

					ps.println(line);

					lineIndex++;
				}
			}

			arrayDiffX = Arrays.copyOf(arrayDiffX, lineIndex);
			arrayDiffY = Arrays.copyOf(arrayDiffY, lineIndex);
			arrayDiffXY = Arrays.copyOf(arrayDiffXY, lineIndex);

			// X Yそれぞれの較差について最大値最少値平均値標準偏差を計算
			double valueDiffX = 0;
			double valueAvgX = 0;
			// Max and min start at the infinities so that the first value always replaces them;
			// with no rows they stay infinite.
			double valueMaxX = Double.NEGATIVE_INFINITY;
			double valueMinX = Double.POSITIVE_INFINITY;
			
			double valueDiffY = 0;
			double valueAvgY = 0;
			double valueMaxY = Double.NEGATIVE_INFINITY;
			double valueMinY = Double.POSITIVE_INFINITY;

			double valueDiffXY = 0;
			double valueAvgXY = 0;
			double valueMaxXY = Double.NEGATIVE_INFINITY;
			double valueMinXY = Double.POSITIVE_INFINITY;
			
			for (int i = 0; i < arrayDiffX.length; i++) {
				valueDiffX += arrayDiffX[i];
				valueDiffY += arrayDiffY[i];
				valueDiffXY += arrayDiffXY[i];

				if (arrayDiffX[i] > valueMaxX) {
					valueMaxX = arrayDiffX[i];
				}
				if (arrayDiffY[i] > valueMaxY) {
					valueMaxY = arrayDiffY[i];
				}
				if (arrayDiffXY[i] > valueMaxXY) {
					valueMaxXY = arrayDiffXY[i];
				}

				if (arrayDiffX[i] < valueMinX) {
					valueMinX = arrayDiffX[i];
				}
				if (arrayDiffY[i] < valueMinY) {
					valueMinY = arrayDiffY[i];
				}
				if (arrayDiffXY[i] < valueMinXY) {
					valueMinXY = arrayDiffXY[i];
				}
			}
			// Points with no LAS data are left out of the arrays, so the length can be 0; the
			// averages are then NaN.
			valueAvgX = valueDiffX / arrayDiffX.length;
			valueAvgY = valueDiffY / arrayDiffY.length;
			valueAvgXY = valueDiffXY / arrayDiffXY.length;

			// The trimmed arrays are passed, so skipped points add no zero entries to the
			// deviation.
			double devX = Geom1d.getStandardDeviation1(arrayDiffX);
			double devY = Geom1d.getStandardDeviation1(arrayDiffY);
			double devXY = Geom1d.getStandardDeviation1(arrayDiffXY);


			ps.println();
			// The block headed X is filled with the Y statistics, and the block headed Y with the
			// X statistics, following the column swap of the rows.
			ps.println("計測範囲全体のXの差,データ数,平均値(m),最大値(m),最小値(m),最大値-最小値,標準偏差");

			// 集計した結果を表にしたものをExcelで読み込む
			{
				String line = "";

				line +=",";
				// lineIndex equals the number of rows written, one per reference point with LAS data.
				line += lineIndex;
				line +=",";
				line += Fmt.fmt(valueAvgY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxY, DECIMAL_PLACE_3);
				line +=",";
				line += Fmt.fmt(valueMinY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxY-valueMinY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(devY, DECIMAL_PLACE_3);
				
				ps.println(line);
			}
			
			ps.println();
			ps.println("計測範囲全体のYの差,データ数,平均値(m),最大値(m),最小値(m),最大値-最小値,標準偏差");
			// 集計した結果を表にしたものをExcelで読み込む
			{
				String line="";
				
				line +=",";
				line += lineIndex;
				line +=",";
				line += Fmt.fmt(valueAvgX, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxX, DECIMAL_PLACE_3);
				line +=",";
				line += Fmt.fmt(valueMinX, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxX-valueMinX, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(devX, DECIMAL_PLACE_3);
				
				ps.println(line);
			}

			ps.println();
			ps.println("計測範囲全体のXYの差,データ数,平均値(m),最大値(m),最小値(m),最大値-最小値,標準偏差");
			// 集計した結果を表にしたものをExcelで読み込む
			{
				String line="";
				
				line +=",";
				line += lineIndex;
				line +=",";
				line += Fmt.fmt(valueAvgXY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxXY, DECIMAL_PLACE_3);
				line +=",";
				line += Fmt.fmt(valueMinXY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(valueMaxXY-valueMinXY, DECIMAL_PLACE_3);

				line +=",";
				line += Fmt.fmt(devXY, DECIMAL_PLACE_3);

				

				ps.println(line);
			}
			
			// Closed before reportSave, so the buffered data is flushed to the file before it is
			// logged and possibly opened in Excel.
			ps.close();
			// ログを出力する
			landReport.reportSave(csvFile, "点数=" + Fmt.insertComma(lineIndex));

			// 保存に成功したのでExcelで開ける
			isOpenCsvByExcel = true;
		} catch (FileNotFoundException e1) {
			landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e1) {
			landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}

		// Excel opens only after the save ran without an exception and when the dialog option is
		// set.
		if (isOpenCsvByExcel && lasGetHorizontalDifference0Dialog.isOpenCsvByExcel()) {
			// .csvをExcelで開く
			FileFileUtil.openCsvByExel(csvFile);
		}
	}

	/**
	 .csv(管理点・検証点の検証結果)を複数ファイルで保存
	 */
	private void processSaveCsvEvidence0(DataSetSim[] dataSetSims) {

		// 保存csvファイル
		String saveCsvEvidencePath = lasGetHorizontalDifference0Dialog.getSaveCsvEvidence();
		if (saveCsvEvidencePath == null) {
			return;
		}
		if (saveCsvEvidencePath.length() == 0) {
			return;
		}

		// 保存csvディレクトリ
		File saveCsvEvidenceDir = new File(saveCsvEvidencePath);

		// Each reference point gets its own file named after its point name in the chosen
		// directory; two points with the same name write to the same path, and the later one
		// replaces the earlier if it has data.
		for (int i = 0; i < dataSetSims.length; i++) {
			// 管理点・検証点 点名
			String pointName = dataSetSims[i].getPointName();

			File csvFile = new File(saveCsvEvidenceDir, pointName + ".csv");

			this.processSaveCsvEvidence1(dataSetSims[i], ",", csvFile);
		}
	}

	/**
	 管理点・検証点の検証結果.csvファイル
	 */
	private void processSaveCsvEvidence1(DataSetSim dataSetSim, String separator, File csvFile) {

		DataSetLas[] dataSetLas = dataSetSim.getDataSetLas();
		// No collected points means no file is created for this point; this is only written to the
		// debug output.
		if (dataSetLas == null) {
			Chk.wrt("LASGetHorizontalDifference0Action::processSaveCsvEvidence1 dataSetLas is null");
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// <ヘッダーに点名を記録..>
			ps.println("点名," + dataSetSim.getPointName());
			// Row two gives the reference coordinates with the same X/Y swap as the summary table.
			ps.println("実測値 X=," + dataSetSim.getStringY() + ",実測値 Y=," + dataSetSim.getStringX());

			// 3行目の表題
			ps.println("No.,測量X,測量Y,Z,ΔX,ΔY,ΔXY,intensity,las");
			
			// シミュファイルの座標
			double coordX = dataSetSim.getCoordX();
			double coordY = dataSetSim.getCoordY();
			double coordZ = dataSetSim.getCoordZ();

			int lineIndex = 0;

			// 較差を記録
			double valueDiffX = 0;
			double valueDiffY = 0;
			// 較差からの最大値最小値を記録
			double valueMinDiffX = Double.POSITIVE_INFINITY;
			double valueMinDiffY = Double.POSITIVE_INFINITY;
			double valueMaxDiffX = Double.NEGATIVE_INFINITY;
			double valueMaxDiffY = Double.NEGATIVE_INFINITY;

			// Rows run over the bodies in name order, and within a body in the order the points
			// were read.
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3nLas = dataSetLas[i].createPoint3nLas();
				if (point3nLas == null) {
					continue;
				}

				for (int j = 0; j < point3nLas.length; j++) {
					// 差の計算
					double diffX = point3nLas[j].x - coordX;
					double diffY = point3nLas[j].y - coordY;
					double diffXY = Math.sqrt(diffX * diffX + diffY * diffY);
					
					// 1レコード分 
					String line = "";
					line  = "" + (lineIndex + 1);
					line += ","+Fmt.fmt(point3nLas[j].y, DECIMAL_PLACE_3);
					line += ","+Fmt.fmt(point3nLas[j].x, DECIMAL_PLACE_3);
					line += ","+Fmt.fmt(point3nLas[j].z, DECIMAL_PLACE_3);
					
					line += ","+Fmt.fmt(diffY, DECIMAL_PLACE_3);
					line += ","+Fmt.fmt(diffX, DECIMAL_PLACE_3);
					line += ","+Fmt.fmt(diffXY, DECIMAL_PLACE_3);

					// The last two columns are getNumber of the point and the LAS body name it
					// came from.
					line += ","+point3nLas[j].getNumber();
					line += ","+dataSetLas[i].getBodyNameLas();

					ps.println(line);

					// 行番号を1つ進める
					lineIndex++;

					// 高さを記録
					double tempZ = point3nLas[j].z;

					// 較差を記録
					valueDiffX += diffX;
					valueDiffY += diffY;
					if (diffX < valueMinDiffX) {
						valueMinDiffX = diffX;
					}
					if (diffY < valueMinDiffY) {
						valueMinDiffY = diffY;
					}
					if (diffX > valueMaxDiffX) {
						valueMaxDiffX = diffX;
					}
					if (diffY > valueMaxDiffY) {
						valueMaxDiffY = diffY;
					}
				}
			}

			ps.println();
			ps.println("点数,"+lineIndex);

			// Statistics are written only when at least one row exists, so the averages never
			// divide by zero.
			if (lineIndex > 0) {
				// 較差の平均値
				double avgDiffX = valueDiffX / lineIndex;
				double avgDiffY = valueDiffY / lineIndex;

				// 表のΔXはY座標の差、ΔYはX座標の差
				ps.println("ΔXの平均値,"+Fmt.fmt(avgDiffY, DECIMAL_PLACE_3));
				ps.println("ΔYの平均値,"+Fmt.fmt(avgDiffX, DECIMAL_PLACE_3));
				
				// 較差からの最大値最小値を記録
				ps.println("ΔXの最小値,"+Fmt.fmt(valueMinDiffY));
				ps.println("ΔYの最小値,"+Fmt.fmt(valueMinDiffX));

				ps.println("ΔXの最大値,"+Fmt.fmt(valueMaxDiffY));
				ps.println("ΔYの最大値,"+Fmt.fmt(valueMaxDiffX));
			}

			ps.close();
			// ログを出力する
			landReport.reportSave(csvFile, "点数=" + Fmt.insertComma(lineIndex));
		} catch (FileNotFoundException e1) {
			landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e1) {
			landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 .dxf(調整点の水平位置)を複数ファイルで保存
	 */
	private void processSaveDxf0(DataSetSim[] dataSetSims) {

		// 保存dxfフォルダ
		String saveDxfPath = lasGetHorizontalDifference0Dialog.getSaveDxf0();
		if (saveDxfPath == null) {
			return;
		}
		if (saveDxfPath.length() == 0) {
			return;
		}

		// 保存dxfディレクトリ
		File saveDxfDir = new File(saveDxfPath);

		// Like the per-point CSV, there is one DXF per reference point named after its point name,
		// so points with the same name share a path.
		for (int i = 0; i < dataSetSims.length; i++) {
			// 点名
			String pointName = dataSetSims[i].getPointName();

			File dxfFile = new File(saveDxfDir, pointName + ".dxf");

			this.processSaveDxf1(dataSetSims[i], dxfFile);
		}
	}

	/**
	 .dxf(調整点の水平位置)
	 */
	private void processSaveDxf1(DataSetSim dataSetSim, File dxfFile) {

		// Starts as an empty extent; updateDataRect is called once all entities are added, before
		// writing.
		Rect3d rect3d = new Rect3d();
		DXFData dxf = new DXFData(rect3d, dxfFile.getName(), dxfFile.getAbsolutePath());

		int pointCount = 0;

		// Each of the three entity kinds is added only when its dialog option is set; the file is
		// written only when hasEntity reports true.
		if (lasGetHorizontalDifference0Dialog.isDxfEntityPoint()) {
			String namePrefix = dataSetSim.getPointName();
			DataSetLas[] dataSetLas = dataSetSim.getDataSetLas();
			if (dataSetLas != null) {
				for (int i = 0; i < dataSetLas.length; i++) {
					// レイヤー名は 点名_躯体名
					String layerName = namePrefix + "_" + dataSetLas[i].getBodyNameLas();

					layerName = DXFLayerUtil.replaceToUnderScore(layerName);

					Point3n[] point3nLas = dataSetLas[i].createPoint3nLas();
					if (point3nLas == null) {
						continue;
					}
					for (int j = 0; j < point3nLas.length; j++) {
						dxf.addPoint(point3nLas[j], layerName);

						// pointCount counts only LAS points, not circles or text, and is the count
						// that reportSave logs.
						pointCount++;
					}
				}
			}
		}

		if (lasGetHorizontalDifference0Dialog.isDxfEntityCircle()) {
			/**
			 基準点を中心とする円の大きさを変えるための配列
			 */
			double[] radius= new double[2];
			
			// The same two radii as the circles registered in processOpenSim0.
			radius[0] = lasGetHorizontalDifference0Dialog.getRadius01();
			radius[1] = radius[0] + lasGetHorizontalDifference0Dialog.getRadiusPlus();

			String circleLayerName = dataSetSim.getPointName();
			double coordX = dataSetSim.getCoordX();
			double coordY = dataSetSim.getCoordY();
			double coordZ = dataSetSim.getCoordZ();

			circleLayerName = DXFLayerUtil.replaceToUnderScore(circleLayerName);


			for (int i = 0; i < radius.length; i++) {
				// 色なし
				DXFColorTable dxfColor=null;
				dxf.addCircle(coordX, coordY, coordZ, radius[i], circleLayerName, 256, dxfColor);
			}
		}

		if (lasGetHorizontalDifference0Dialog.isDxfEntityText()) {
			double height = lasGetHorizontalDifference0Dialog.getDxfTextHeight();

			String textLayerName = dataSetSim.getPointName();
			double coordX = dataSetSim.getCoordX();
			double coordY = dataSetSim.getCoordY();
			double coordZ = dataSetSim.getCoordZ();

			textLayerName = DXFLayerUtil.replaceToUnderScore(textLayerName);


			// The adjusted point name serves as both layer and text, placed at the reference
			// coordinate with height passed as both size arguments.
			dxf.addText(textLayerName, "STANDARD", coordX, coordY, coordZ, height, height, 0.0, false, textLayerName, 256);
		}

		if (dxf.hasEntity()) {
			dxf.updateDataRect();
			boolean isWriteOk = dxf.writeToFile(dxfFile.getAbsolutePath(), null, false, landReport);
			if (isWriteOk) {
				// 保存ログを出力する
				landReport.reportSave(dxfFile,"ポイント数="+Fmt.insertComma(pointCount));
			}
		}
	}

	/**
	 * Holds the points that one LAS body gave to one reference point; compareTo orders by body
	 * name so that getDataSetLas can sort. As an inner class it reads hasLicense from the
	 * enclosing action on each add.
	 */
	private class DataSetLas implements Comparable {
		/** 躯体 LASファイル名の拡張子を除いた名前 */
		private final String bodyNameLas;

		/** 基準点に距離範囲内のポイント */
		private ArrayList arrayListPoint3n = new ArrayList(100);

		DataSetLas(String bodyNameLas) {
			this.bodyNameLas = bodyNameLas;
		}

		@Override
		public int compareTo(Object o) {
			DataSetLas that = (DataSetLas) o;
			return this.bodyNameLas.compareTo(that.bodyNameLas);
		}

		/** 躯体 */
		String getBodyNameLas() {
			return bodyNameLas;
		}

		/** 基準点に距離範囲内のLAS */
		void addPoint3n(Point3n point3n) {
			// Without a license only the first ten points per body per reference point are kept,
			// and later ones are dropped silently; since the list is empty when an entry is
			// created, each stored DataSetLas holds at least one point.
			if( LASGetHorizontalDifference0Action.this.hasLicense==false) {
				// ライセンスなしなら、10ポイントまでしか読み込まない
				if( arrayListPoint3n.size()>=LASGetHorizontalDifference0Action.MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE ) {
					return;
				}
			}
			arrayListPoint3n.add(point3n);
		}

		/** 基準点に距離範囲内のLAS */
		Point3n[] createPoint3nLas() {
			// Returns null instead of an empty array; every caller skips null.
			if (arrayListPoint3n.isEmpty()) {
				return null;
			}
			return Point3nUtil.systemArraycopy(arrayListPoint3n);
		}
	}

	/** 基準点シミュファイルG クラス */
	private class DataSetSim {
		/** 基準点シミュファイルG 点 */
		private SIMPoint simPoint;

		/** 基準点シミュファイルG 点 文字列座標 */
		private String stringX, stringY, stringZ;

		/** 参照点の検索範囲 4角形または円柱 */
		double radius1, radius2;
		/**
		 * Copies of the SIM coordinates used by the distance test.
		 */
		double referX,referY,referZ;
		/**
		 * A square of side 2*radius1 around the point, used only for the quick rejection when
		 * isSearchCircle is set.
		 */
		private Rect2d rect2dSquare;
		/**
		 * Like the square, but with a z range of cylinderHeight centred on the reference height.
		 */
		private Rect3d rect3dCube;

		/**
		 LASファイルの躯体名をkey、範囲内のポイントを集めたDataSetLasをvalueとする。
		 */
		private HashMap hashMap = new HashMap();

		DataSetSim(SIMPoint simPoint) {
			this.simPoint = simPoint;
			this.stringX = simPoint.getStrX();
			this.stringY = simPoint.getStrY();
			this.stringZ = simPoint.getStrZ();
			
			referX =simPoint.getCoordX();
			referY =simPoint.getCoordY();
			referZ =simPoint.getCoordZ();

			// The collection radius is the outer circle, radius01 plus radiusPlus; its square is
			// kept so the distance test needs no square root, e.g. 0.75 gives 0.5625.
			radius1 = lasGetHorizontalDifference0Dialog.getRadius01() + lasGetHorizontalDifference0Dialog.getRadiusPlus();
			radius2 = radius1 * radius1;
			
			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			// Built even with the cylinder search off, from cylinderHeight as set before
			// construction; e.g. Z 12.0 and height 2.0 give 11.0 to 13.0.
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight / 2.0, referX + radius1, referY + radius1, referZ + cylinderHeight / 2.0);			
		}

		/** 点番号 */
		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}

		/** 点名 */
		String getPointName() {
			// Falls back to the point number as text when the name is null or empty, so file and
			// layer names built from it are never empty.
			String name = simPoint.getPointName();
			if (name != null && name.length() > 0) {
				return name;
			}
			return Integer.toString(simPoint.getPointNumber());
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

		String getStringX() {
			return stringX;
		}

		String getStringY() {
			return stringY;
		}

		String getStringZ() {
			return stringZ;
		}

		/** 基準点に距離範囲内のLASを集計する */
		void processLasPoint(String bodyNameLas, double x, double y, double z, int intensity) {
			// 4角または円柱での大雑把なチェック
			if (isSearchCircle) {
				// The square only rejects points early; the circle test below would reject every
				// point outside it anyway.
				if (rect2dSquare == null) {
					return;
				}
				if (rect2dSquare.isInsideOn(x, y) == false) {
					return;
				}
			}

			// The cube adds a height limit that the circle test lacks: with cylinder search,
			// points outside Z ± cylinderHeight/2 are dropped.
			if (isSearchCylinder) {
				if (rect3dCube == null) {
					return;
				}
				if (rect3dCube.isInsideOn(x, y, z) == false) {
					return;
				}
			}

			// 平方根を計算しない円のチェック
			double diffX = x - referX;
			double diffY = y - referY;
			// Points on the circle are kept, since only a greater squared distance is rejected.
			if ((diffX * diffX + diffY * diffY) > radius2) {
				return;
			}


			// 躯体ごとにデータを集める
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyNameLas);
			if (dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}
			dataSetLas.addPoint3n(new Point3n(x, y, z, intensity));
		}

		/** 躯体名順に並べた、基準点に距離範囲内のLAS */
		DataSetLas[] getDataSetLas() {
			// null when no point was collected; callers use it as the no-data signal.
			if (hashMap.isEmpty()) {
				return null;
			}
			Object[] obj = hashMap.values().toArray();
			DataSetLas[] dataSetLas = new DataSetLas[obj.length];
			
			System.arraycopy(obj, 0, dataSetLas, 0 ,obj.length);
			
			// Sorted by body name through DataSetLas.compareTo, so CSV rows and DXF layers follow
			// name order instead of HashMap order.
			Arrays.sort(dataSetLas);

			return dataSetLas;
		}

		/**
		 実測データとしてLASポイントの平均値を調べる
		 */
		double getLasAverageX() {
			// The mean is over all points of all bodies together, not a mean of per-body means;
			// e.g. 10.0, 10.2 and 10.4 in one body and 10.6 in another give 10.3.
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				// The 0 fallback is not reached from processSaveCsvHorizontal, which checks
				// getDataSetLas for null first.
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageX null dataSetLas");
				return 0;
			}

			double ret = 0;
			double count = 0;
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3nLas = dataSetLas[i].createPoint3nLas();
				if (point3nLas == null) {
					continue;
				}

				for (int j = 0; j < point3nLas.length; j++) {
					ret += point3nLas[j].x;
					count++;
				}
			}

			if (count == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageX null dataSetLas");
				return 0;
			}
			ret = ret / count;
			return ret;
		}
		
		/**
		 実測データとしてLASポイントの平均値を調べる
		 */
		double getLasAverageY() {
			// The same pass as getLasAverageX, over the y values.
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageY null dataSetLas");
				return 0;
			}

			double ret = 0;
			double count = 0;
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3nLas = dataSetLas[i].createPoint3nLas();
				if (point3nLas == null) {
					continue;
				}

				for (int j = 0; j < point3nLas.length; j++) {
					ret += point3nLas[j].y;
					count++;
				}
			}

			if (count == 0) {
				ErrorLog.println("LASGetHorizontalDifference0Action::DataSetSim::getLasAverageY null dataSetLas");
				return 0;
			}
			ret = ret / count;
			return ret;
		}

		/**
		 実測データとしてLASポイントの平均値を調べる
		 */
		double getLasAverageZ() {
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				// With no data this returns -999 instead of 0, and writes no error log.
				return -999;
			}

			double ret = 0;
			double count = 0;
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3n[] point3nLas = dataSetLas[i].createPoint3nLas();
				if (point3nLas == null) {
					continue;
				}

				for (int j = 0; j < point3nLas.length; j++) {
					ret += point3nLas[j].z;
					count++;
				}
			}

			if (count == 0) {
				return -999;
			}
			ret = ret / count;
			return ret;
		}
	}
}
