/*
 * Builds a tree-surface DSM from LAS point clouds, one input file or every .las file in a folder,
 * on a square grid whose side is the dialog's sampling pitch. process00 runs the chain process01
 * to process04: the dialog values are read, the input and output paths are checked, and each file
 * is processed in turn. While LASReader reads a file it calls processLasPoint for each point,
 * which files the point into the per-square DataSet held in dataSetMap. The squares are then
 * sorted by key. From them the code writes the highest point per square and the top points per
 * square as LAS files, and the mean height of each square's top points as a GeoTIFF and a TIN text
 * file. dataSetMap exists only while process04 runs and is cleared in finally blocks afterwards.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*****************************************************************************

LAS形式の点群ファイルから地表面（樹木）のDSMを作成する
（指定ピッチの正方格子ごとに点を高い順に並べ、上位の点からLAS・Tif・TINを出力する）

*****************************************************************************/
public class LASFilteringToSurface0Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASからDSM(樹木)0";
	
	/**
	 * Set in process02 before any file is read; createKey, createDataSet and both DSM writers all
	 * use this same value, so squares, keys and raster cells line up.
	 */
	private double pitch;		//処理するピッチ
	/**
	 * Maps a key "xx_yy" to the DataSet of that grid square. process04 creates it fresh for each
	 * file, processLasPoint fills it during reading, and it is nulled afterwards, so
	 * processLasPoint works only while process04 is reading.
	 */
	private HashMap dataSetMap;	//ピッチで分けたデータを格納
	private LASFilteringToSurface0Dialog lasFilteringToSurface0Dialog;

	public LASFilteringToSurface0Action(boolean useIcon, AppMediator appMediator) {
		super(MENU_NAME, useIcon, appMediator);
	}

	/**
	 * ライセンスを取得できたかチェック
	*/
	private void processCheckLicense() {
		// Only ever sets the inherited flag to true; nothing here clears a value set earlier.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} 
	}

	/**
	 * ダイアログを表示
	*/
	@Override
	public boolean processDialog() {
		
		processCheckLicense();

		// Without a license the user must confirm that processing continues; declining aborts the
		// action.
		if (!hasLicense) {
			boolean sts = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (!sts) {
				return false;
			}
		}
		
		String iniSection = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused; later calls only re-initialize it so that saved
		// settings are reloaded.
		if (lasFilteringToSurface0Dialog == null) {
			//ダイアログ作成
			lasFilteringToSurface0Dialog = new LASFilteringToSurface0Dialog(MENU_NAME, iniSection, null, appMediator);
			lasFilteringToSurface0Dialog.initialize();
			lasFilteringToSurface0Dialog.pack();
			lasFilteringToSurface0Dialog.setLocationToCenter(landFrame);
		} else {
			//設定ファイル再読込
			lasFilteringToSurface0Dialog.initialize();
		}
		lasFilteringToSurface0Dialog.setVisible(true);
		
		// Returns false unless the user closed the dialog with OK.
		if (!lasFilteringToSurface0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * ダイアログを準備 (バッチ処理用のパラメータ設定)
	*/
	public void processDialogForBatch(File iniFile, Reportable landReportBatchParam) {
		
		// Batch variant: there is no license confirmation and the dialog is never shown; it is
		// only prepared so that its getters return the values from iniFile.
		processCheckLicense();
		
		String iniSection = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasFilteringToSurface0Dialog == null) {
			//ダイアログ作成
			lasFilteringToSurface0Dialog = new LASFilteringToSurface0Dialog(MENU_NAME, iniSection, iniFile, appMediator);
			lasFilteringToSurface0Dialog.initialize();
			lasFilteringToSurface0Dialog.pack();
			lasFilteringToSurface0Dialog.setLocationToCenter(landFrame);
		} else {
			//設定ファイル再読込
			lasFilteringToSurface0Dialog.updateIni(true, iniFile);
			// updateIni runs before initialize so that the reused dialog loads the batch ini file
			// rather than keeping its earlier settings.
			lasFilteringToSurface0Dialog.initialize();
		}
		
	}

	/**
	 * 計測毎の初期処理
	*/
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d overlapRect) {
		// Always reports success to the caller, whatever the run produced.
		process01(checkInfo1, checkInfo2, overlapRect);
		return true;
	}

	/**
	 * 計測本体 ライセンスチェック
	*/
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d overlapRect) {
		// A missing license is only reported; processing still continues, and hasLicense is passed
		// on to each writer.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		try {
			process02(checkInfo1, checkInfo2, overlapRect);
		} finally {
			// Clears the point map even when processing throws, so no point data stays referenced
			// between runs.
			dataSetMap = null;
		}
	}
	
	/**
	 * 計測本体 グリッドピッチ等取得
	*/
	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d overlapRect) {
		// Most values are read here only to be logged; only the pitch is stored, and later steps
		// read the other settings from the dialog again.
		double samplingPitch = lasFilteringToSurface0Dialog.getSamplingPitch();
		landReport.report(3, "サンプリングピッチ = " + samplingPitch);
		int countInTile = lasFilteringToSurface0Dialog.getCountInTile();
		landReport.report(3, "正方形内のポイント数 = " + countInTile);
		double angleDegreeLas = lasFilteringToSurface0Dialog.getAngleDegreeLas();
		landReport.report(3, "LASのポイント間の最大傾斜 = " + angleDegreeLas);
		boolean isRemoveTriangle = lasFilteringToSurface0Dialog.isRemoveTriangle();
		landReport.report(3, "三角ポリゴンを除く = " + isRemoveTriangle);
		if (isRemoveTriangle) {
			double angleDegreeTin = lasFilteringToSurface0Dialog.getAngleDegreeTin();
			landReport.report(3, " 最大角 = " + angleDegreeTin);
			double altitudeDifference = lasFilteringToSurface0Dialog.getAltitudeDifference();
			landReport.report(3, " 最大標高差 = " + altitudeDifference);
		}
		
		//メンバー変数に保管
		pitch = samplingPitch;
		
		//計測本体 ファイル選択チェック
		process03(checkInfo1, checkInfo2, overlapRect);
	
	}

	/**
	 * 計測本体 ファイル選択チェック
	*/
	public void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d overlapRect) {
		
		// In file mode each dialog path names one file. In folder mode the same fields name
		// folders, and each input file gets derived output names.
		if (lasFilteringToSurface0Dialog.isFileOrFolderFile()) {
			//ファイル指定が選択されている場合
			
			//入力LASファイル
			String openLas = lasFilteringToSurface0Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			//入力ファイル
			File lasFile = new File(openLas);
			if (!lasFile.exists()) {
				appMediator.showWarningDialog(lasFile.getAbsolutePath() + "がありません");
				return;
			}
			
			//高いポイント出力LASファイル
			File saveLasHighestFile = null;
			String saveLasHighest = lasFilteringToSurface0Dialog.getSaveLasHighest();
			// An empty output path leaves the File null, and the matching output is then skipped
			// in process04.
			if (saveLasHighest != null && saveLasHighest.length() > 0) {
				//拡張子確認
				if (!StringUtil.isSameExtension(saveLasHighest, "las")) {
					saveLasHighest += ".las";
				}
				saveLasHighestFile = new File(saveLasHighest);
			}
			
			//複数ポイント出力LASファイル
			File saveLasHigherFile = null;
			String saveLasHigher = lasFilteringToSurface0Dialog.getSaveLasHigher();
			if (saveLasHigher != null && saveLasHigher.length() > 0) {
				//拡張子確認
				if (!StringUtil.isSameExtension(saveLasHigher, "las")) {
					saveLasHigher += ".las";
				}
				saveLasHigherFile = new File(saveLasHigher);
			}
			
			//DSM(Tif)出力ファイル
			File saveTifElevFile = null;
			String saveTifElev = lasFilteringToSurface0Dialog.getSaveTifElev();
			if (saveTifElev != null && saveTifElev.length() > 0) {
				//拡張子確認
				if (!StringUtil.isSameExtension(saveTifElev, "tif")) {
					saveTifElev += ".tif";
				}
				saveTifElevFile = new File(saveTifElev);
			}
			
			//DSM(TIN)出力ファイル
			File saveTinTxtFile = null;
			String saveTinTxt = lasFilteringToSurface0Dialog.getSaveTinTxt();
			if (saveTinTxt != null && saveTinTxt.length() > 0) {
				//拡張子確認
				if (!StringUtil.isSameExtension(saveTinTxt, "txt")) {
					saveTinTxt += ".txt";
				}
				saveTinTxtFile = new File(saveTinTxt);
			}
			
			String lasName = lasFile.getName() + " ";
			
			//計測本体
			process04(
				lasName,
				lasFile, saveLasHighestFile, saveLasHigherFile, saveTifElevFile, saveTinTxtFile,
				checkInfo1, checkInfo2);
			
			return;
		}
		
		//フォルダ指定が選択されている場合
		String openLas = lasFilteringToSurface0Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		
		File lasFolder = new File(openLas);
		if (!lasFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + lasFolder + "]がありません");
			return;
		}
		if (!lasFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + lasFolder + "]はフォルダではありません");
			return;
		}
		
		// Collects the .las files of the folder; an empty or null result stops the run with a
		// warning.
		File[] lasFileArray = LASFileUtil.listupLasFiles(lasFolder, landReport);
		if (lasFileArray == null || lasFileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + lasFolder + "]に.lasファイルがありません");
			return;
		}
		landReport.report(3, "入力フォルダ " + lasFolder.getAbsolutePath());

		//DSM出力フォルダ
		File elevFolder = null;
		// Each output folder is optional, but a folder that is given must exist and be a
		// directory; otherwise the whole run stops before any file is processed.
		String strElevFolder = lasFilteringToSurface0Dialog.getSaveTifElev();
		if (strElevFolder != null && strElevFolder.length() > 0) {
			elevFolder = new File(strElevFolder);
			if (!elevFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strElevFolder + "]がありません");
				return;
			}
			if (!elevFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strElevFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(3, "シェープファイル出力フォルダ " + elevFolder.getAbsolutePath());
		}

		//TIN出力フォルダ
		File tinFolder = null;
		String strTinFolder = lasFilteringToSurface0Dialog.getSaveTinTxt();
		if (strTinFolder != null && strTinFolder.length() > 0) {
			tinFolder = new File(strTinFolder);
			if (!tinFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strTinFolder + "]がありません");
				return;
			}
			if (!tinFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strTinFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(3, "シェープファイル出力フォルダ " + tinFolder.getAbsolutePath());
		}

		//高いポイント出力LASフォルダ
		File higherPointsFolder = null;
		String strHigherPointsFolder = lasFilteringToSurface0Dialog.getSaveLasHighest();
		if (strHigherPointsFolder != null && strHigherPointsFolder.length() > 0) {
			higherPointsFolder = new File(strHigherPointsFolder);
			if (!higherPointsFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strHigherPointsFolder + "]がありません");
				return;
			}
			if (!higherPointsFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strHigherPointsFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(3, "LAS出力フォルダ " + higherPointsFolder.getAbsolutePath());
		}
		
		//複数点出力LASフォルダ
		File higherPointsesFolder = null;
		String strHigherPointsesFolder = lasFilteringToSurface0Dialog.getSaveLasHigher();
		if (strHigherPointsesFolder != null && strHigherPointsesFolder.length() > 0) {
			higherPointsesFolder = new File(strHigherPointsesFolder);
			if (!higherPointsesFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strHigherPointsesFolder + "]がありません");
				return;
			}
			if (!higherPointsesFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strHigherPointsesFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(3, "LAS出力フォルダ " + higherPointsesFolder.getAbsolutePath());
		}
		
		// Output names are the body name from StringUtil.getBodyName plus a fixed extension,
		// placed in each chosen folder, e.g. a body name "a" gives "a.tif", "a.txt" and "a.las".
		for (int i = 0; i < lasFileArray.length; i++) {
			String lasName = (i + 1) + " / " + lasFileArray.length + " " + lasFileArray[i].getName() + " "; 
			String bodyName = StringUtil.getBodyName(lasFileArray[i].getName());
			File loopElevTifSave = null;
			if (elevFolder != null) {
				loopElevTifSave = new File(elevFolder, bodyName + ".tif");
			}
			File loopTinTxtSave = null;
			if (tinFolder != null) {
				loopTinTxtSave = new File(tinFolder, bodyName + ".txt");
			}
			File loopSaveHighestPoint = null;
			if (higherPointsFolder != null) {
				loopSaveHighestPoint = new File(higherPointsFolder, bodyName + ".las");
			}
			File loopSaveHigherPoints = null;
			if (higherPointsesFolder != null) {
				loopSaveHigherPoints = new File(higherPointsesFolder, bodyName + ".las");
			}
			process04(lasName,
					lasFileArray[i], loopSaveHighestPoint, loopSaveHigherPoints, loopElevTifSave, loopTinTxtSave, 
					checkInfo1, checkInfo2);
			// Runs garbage collection between files and stops after the current file once the
			// measurement has been canceled.
			System.gc();
			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * 計測本体 LASファイル読込 DSM作成
	*/
	private void process04(
		String lasName,
		File openLasFile,
		File saveLasHighestFile,
		File saveLasHigherFile,
		File saveTifElevFile,
		File saveTinTxtFile,
		CheckInfo checkInfo1,
		CheckInfo checkInfo2) {
		//dataSetMap作成
		dataSetMap = new HashMap();
		
		// The finally block releases the map after this file even if reading or writing fails.
		try {

			//LAS読み込み
			LASReader lasReader = new LASReader();
			// Registers this action as the point callback, so each point read goes to
			// processLasPoint; pitch and dataSetMap must already be set at this moment.
			lasReader.setLasPointProcessable(this);
			LandFrame landFrame = appMediator.getLandFrame();
			boolean isRead = lasReader.readLasFile(openLasFile, null, landReport, true, landFrame);
			// If reading fails nothing is written for this file.
			if (!isRead) {
				ErrorLog.println("LASFilteringToSurface0Action::process04 fail readLasFile");
				return;
			}
			int size = dataSetMap.size();
			Chk.wrt("LASFilteringToSurface0Action::process04 size = " + Fmt.insertComma(size));
			
			//ソートしてホルダから出す
			Object[] objArray = dataSetMap.values().toArray();
			DataSet[] dataSetArray = new DataSet[objArray.length];
			System.arraycopy(objArray, 0, dataSetArray, 0, objArray.length);
			Arrays.sort(dataSetArray);
			
			//最高ポイント出力
			if (saveLasHighestFile != null) {
				// One point per square: the first element of the square's sorted, slope-filtered
				// array.
				LASPoint[] highestPointArray = new LASPoint[dataSetArray.length];
				for (int i = 0; i < dataSetArray.length; i++) {
					highestPointArray[i] = dataSetArray[i].getLasPointHighest();
				}
				//ライセンスがＮＧの場合は、座標を改変
				processSaveLas(lasReader, highestPointArray, saveLasHighestFile);
			}

			//指定個数にリミットして出力
			int countInTile = lasFilteringToSurface0Dialog.getCountInTile();
			if (saveLasHigherFile != null) {
				ArrayList higherList = new ArrayList();
				for (int i = 0; i < dataSetArray.length; i++) {
					LASPoint[] lasPointArray = dataSetArray[i].getLasPointSorted();
					// Takes up to countInTile points per square from the highest down; a square
					// with fewer points gives all of them.
					for (int j = 0; j < countInTile && j < lasPointArray.length; j++) {
						higherList.add(lasPointArray[j]);
					}
				}
				LASPoint[] h = LASPointUtil.systemArraycopy(higherList);
				//ライセンスがＮＧの場合は、座標を改変
				processSaveLas(lasReader, h, saveLasHigherFile);
			}

			//高いポイントの平均値
			Point3d[] pointArrayMean = new Point3d[dataSetArray.length];
			// Each DSM point sits at the square's centre with the mean z of its top countInTile
			// points. Example: square x 3 to 4 gives x 3.5; top z values 12 and 10 with
			// countInTile 3 give counter 2 and z 11. A countInTile of 0 gives 0/0, so z is NaN.
			for (int i = 0; i < dataSetArray.length; i++) {
				LASPoint[] lasPointArray = dataSetArray[i].getLasPointSorted();
				double z = 0;
				int counter = 0;
				for (int j = 0; j < countInTile && j < lasPointArray.length; j++, counter++) {
					z += lasPointArray[j].z;
				}
				z /= counter;
				Rect2d rect2d = dataSetArray[i].rect2d;
				double x = (rect2d.minX + rect2d.maxX) / 2;
				double y = (rect2d.minY + rect2d.maxY) / 2;
				pointArrayMean[i] = new Point3d(x, y, z);
			}
			if (saveTifElevFile != null) {
				processSaveTifElev(pointArrayMean, saveTifElevFile);
			}
			
			if (saveTinTxtFile != null) {
				processSaveTinTxt(pointArrayMean, saveTinTxtFile);
			}

		} finally {
			dataSetMap = null;
		}
	}

	/**
	 * LASの保存
	 * @param lasReader
	 * @param lasPointArray
	 * @param saveLasFile
	 */
	private void processSaveLas(LASReader lasReader, LASPoint[] lasPointArray, File saveLasFile) {
		if (saveLasFile == null) {
			return;
		}

		// The input file's header serves as the template; the variable length records are copied
		// byte for byte, and the generating software field is written only when the dialog option
		// is on.
		LASHeader lasHeader = lasReader.getLasHeader();
		
		//Generating Software ID 書く場合
		byte[] generatingSoftwareArray = null;
		if (lasFilteringToSurface0Dialog.isGenerationSoftwareOpen()) {
			generatingSoftwareArray = lasHeader.getGenerationSoftware0();
		}
		
		long offsetVpr = 0;
		ArrayList variableLengthRecordList = null;
		long numVpr = lasHeader.getNumberOfVariableLengthRecords();
		//VPRは丸コピ
		byte[] vprArray = lasHeader.getVariableLengthRecord();
		int formatId = lasHeader.getPointDataFormatID1();
		measureString0 = "保存 " + saveLasFile.getAbsolutePath();
		LASWriter lasFileUtilWrite = new LASWriter();
		int countPoints = lasFileUtilWrite.saveLasFile1(lasHeader, lasPointArray,
			generatingSoftwareArray,
			numVpr, formatId, vprArray, saveLasFile, hasLicense, this);
		//実際に書き込んだ時だけ出力
		if (countPoints > 0) {
			// Only logged when points were actually written.
			landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(countPoints));
		}
		
		appMediator.showReportLastRow();
	}

	/**
	 * DSMのTif出力
	 * @param pointArray
	 * @param saveTifFile
	 */
	private void processSaveTifElev(Point3d[] pointArray, File saveTifFile) {
		if (saveTifFile == null) {
			return;
		}
		
		// The pitch is used as both the X and the Y cell size, so each DSM point maps to one
		// raster cell.
		TIFElevSaveUtil.saveTifElev(lasFilteringToSurface0Dialog.getCoordSystemNumber(), pitch, pitch, pointArray, -3.4028230607370965E38, saveTifFile, null,
				hasLicense, landReport);
	}

	/**
	 * 
	 * DSMのTIN出力
	 * @param pointArray
	 * @param saveTinFile
	 */
	private void processSaveTinTxt(Point3d[] pointArray, File saveTinFile) {
		if (saveTinFile == null) {
			return;
		}
		
		// The DSM points are placed on a grid with the same pitch and split into triangles per
		// grid tile.
		TriPoint[] triPointArrayAll = RectGridXYUtil.createTriPointTile(
				RectGridXYUtil.createRectGridXy(pointArray, pitch, pitch)).getTriPointArray();

		TriPoint[] triPointArray = triPointArrayAll;
		
		//急斜面削除
		if (lasFilteringToSurface0Dialog.isRemoveTriangle()) {
			double angleDegreeTin = lasFilteringToSurface0Dialog.getAngleDegreeTin();
			double altitudeDifference = lasFilteringToSurface0Dialog.getAltitudeDifference();
			// Steep triangles are removed only for an angle strictly between 0 and 90; any other
			// value keeps every triangle, even with the option on.
			if (0 < angleDegreeTin && angleDegreeTin < 90) {
				triPointArray = TriPointUtil.removeSteepSlope(triPointArrayAll, angleDegreeTin, altitudeDifference);
				// A null result means every triangle was removed, and then no TIN file is written.
				if (triPointArray == null) {
					landReport.report(4, "TINの三角ポリゴンが全て削除されました");
					return;
				} else {
					landReport.report(3, "TINの三角ポリゴンの数（削除前） = " + Fmt.insertComma(triPointArrayAll.length));
					landReport.report(3, "TINの三角ポリゴンの数（削除後） = " + Fmt.insertComma(triPointArray.length));
				}
			}
		}
		TINTxtWriterUtil.saveTinTxt(triPointArray, saveTinFile, hasLicense, landReport);
	}

	//////////////////////////////////////////////////////////////////////
	// LASPointProcessable
	//////////////////////////////////////////////////////////////////////

	@Override
	public void processLasPoint(LASPoint lasPoint) {
		
		// The first point that falls in a square creates its DataSet, so every DataSet holds at
		// least one point.
		String stringKey = createKey(lasPoint.x, lasPoint.y, pitch);
		DataSet dataSet = (DataSet)dataSetMap.get(stringKey);
		if (dataSet == null) {
			//dataSetの新規作成
			dataSet = createDataSet(lasPoint.x, lasPoint.y, pitch, stringKey);
			dataSetMap.put(stringKey, dataSet);
		}
		dataSet.setLasPoint(lasPoint);
		
	}
	
	/**
	 * stringキー作成
	 * @param x
	 * @param y
	 * @param pitch
	 * @return
	 */
	private String createKey(double x, double y, double pitch) {
		//マイナス値はピッチ分シフト
		x = shiftCoordinate(x, pitch);
		y = shiftCoordinate(y, pitch);
		
		int xx = (int)(x / pitch);
		int yy = (int)(y / pitch);
		
		String ix = Integer.toString(xx);
		String iy = Integer.toString(yy);
		
		return ix + "_" + iy;
	}

	private final double shiftCoordinate(double coordinate, double pitch) {
		if (coordinate < 0) {
			coordinate -= pitch;
		}
		return coordinate;
	}

	private DataSet createDataSet(double x, double y, double pitch, String stringKey) {
		//座標周辺の敷地を作成
		x = shiftCoordinate(x, pitch);
		y = shiftCoordinate(y, pitch);
		int xx = (int)(x / pitch);
		int yy = (int)(y / pitch);
		
		// Example with pitch 2 and xx -1: minX -2 and maxX 0.
		double minX = pitch * xx;
		double minY = pitch * yy;
		double maxX = minX + pitch;
		double maxY = minY + pitch;

		ixdefen.geometry.Rect2d rect2d = new ixdefen.geometry.Rect2d(minX, minY, maxX, maxY);
		return new DataSet(rect2d, stringKey);
	}

	/**
	 * ピッチで区切った正方形ごとのLASポイント（キーの文字列順にソート）
	 */
	private class DataSet implements Comparable {
		/**
		 * Serves both as the key in dataSetMap and as the sort key in compareTo.
		 */
		String stringKey;
		Rect2d rect2d;
		/**
		 * Raw points in the order they were read; they are sorted only when first requested.
		 */
		private ArrayList arrayListLasPoint = new ArrayList();
		/**
		 * Cache filled on the first getLasPointSorted call; later calls return the same array.
		 */
		private LASPoint[] lasPointSorted = null;
		int countPoint = 0;
		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		/**
		 * コンストラクタ
		 * 
		 * @param rect2d
		 * @param stringKey
		 */
		DataSet(Rect2d rect2d, String stringKey) {
			this.rect2d = rect2d;
			this.stringKey = stringKey;
		}

		/**
		 * DataSetにLASPointを１つ登録
		 * 
		 * @param lasPoint
		 */
		void setLasPoint(LASPoint lasPoint) {
			arrayListLasPoint.add(lasPoint);
		}

		/**
		 * 高い方のLASを得る
		 * @return
		 */
		LASPoint getLasPointHighest() {
			// Index 0 always exists, because a DataSet is never empty and the slope filter always
			// keeps the first point.
			LASPoint[] lasPointArray = getLasPointSorted();
			return lasPointArray[0];
		}

		/**
		 * ソートしてから返す
		 * 
		 * @return
		 */
		LASPoint[] getLasPointSorted() {
			// Built once: the slope setting read on the first call stays fixed for this square,
			// even if the dialog changes later.
			if (lasPointSorted == null) {
				if (arrayListLasPoint.isEmpty()) {
					ErrorLog.println("LASFilteringToSurface0Action::getLasPointSorted arrayListLasPoint is empty");
					return null;
				}
				LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(arrayListLasPoint);
				// Sorted by LASPoint's own ordering and then reversed, so that, by the comment's
				// account, index 0 is the highest point.
				Arrays.sort(lasPointArray);
				//Zの高い順に
				LASPointUtil.reverse(lasPointArray);
				
				lasPointSorted = lasPointArray;

				//LASの最大傾斜
				double angleDegreeLas = lasFilteringToSurface0Dialog.getAngleDegreeLas();
				// Keeps only points whose line from the highest point is no steeper than the
				// limit. Example: highest z 20, another point 1 m away at z 18 gives atan2(-2, 1),
				// about -63.4°, dropped at 45; at 4 m away, about -26.6°, kept. A lower point
				// straight below gives -90° and is always dropped when the limit is below 90.
				if (0 < angleDegreeLas && angleDegreeLas < 90) {
					ArrayList arrayList = new ArrayList(lasPointArray.length);
					arrayList.add(lasPointArray[0]);
					for (int i = 1; i < lasPointArray.length; i++) {
						double cx = lasPointArray[i].x - lasPointArray[0].x;
						double cy = lasPointArray[i].y - lasPointArray[0].y;
						double radian = Math.atan2(lasPointArray[i].z - lasPointArray[0].z, Math.sqrt(cx * cx + cy * cy));
						double degree = Math.toDegrees(radian);
						if (Math.abs(degree) <= angleDegreeLas) {
							arrayList.add(lasPointArray[i]);
						}
					}
					// The filtered list replaces the cache, so every caller, including the
					// countInTile selection and the mean, sees only the points that passed the
					// slope filter.
					lasPointSorted = LASPointUtil.systemArraycopy(arrayList);
				}
			}

			return lasPointSorted;
		}
		
		@Override
		public int compareTo(Object obj) {
			// Plain string comparison, so numeric keys order lexically and negative keys sort by
			// their characters.
			DataSet dataSet = (DataSet)obj;
			
			return stringKey.compareTo(dataSet.stringKey);
		}
	}

}
