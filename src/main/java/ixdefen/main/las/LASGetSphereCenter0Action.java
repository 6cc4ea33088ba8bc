/*
 * Reads a sphere list from CSV (name, diameter in mm, top X/Y/Z), then streams one LAS file or
 * every LAS file in a folder through processLasPoint, which keeps for each sphere the points
 * inside a vertical cylinder around its top point. For each sphere with at least four kept points,
 * SphereCenter0 fits a center and radius, which are stored per LAS file; the kept points, a sphere
 * mesh and a DXF sketch may be saved, and a check-list entry is added. A CSV of all fits with
 * distance statistics is written last. The RGB flags and dataSetRow_private are shared between
 * process04 and the reader callback, and the dialog must be set up by processDialog or
 * processDialogForBatch before process00 runs.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import jp.co.welratro.algorithm.SphereCenter0;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASGetSphereCenter0Action extends WelraTroAction implements LASPointProcessable{
	
	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass and used as the title of the license confirmation.
	 */
	private static final String MENU_NAME = "LASからスフィアの中心座標";
	
	/**
	 * Decimal places handed to Fmt.fmt for coordinates (3) and millimetre values (1).
	 */
	private static final int DECIMAL_PLACE_1 = 1;
	private static final int DECIMAL_PLACE_3 = 3;
	private static final int DECIMAL_PLACE_5 = 5;
	
	/**
	 * DXF layer names used by processSaveDxf, one layer per kind of entity.
	 */
	private static final String LAYER_NAME_EQUATOR = "EQUATOR";
	private static final String LAYER_NAME_AXIS = "AXIS";
	private static final String LAYER_NAME_CSV = "CSV";
	private static final String LAYER_NAME_CYLINDER = "CYLINDER";
	
	/**
	 * Set from the header of each LAS file in process04; the RGB filter in processLasPoint applies
	 * only when this and isRgbMin_private are both true.
	 */
	private boolean lasFileHasRgb_private = false;
	private boolean isRgbMin_private = false;
	/**
	 * Compared directly with the point's R, G and B values, so the dialog value is multiplied by
	 * 256 in process02; the default 64 becomes 16384.
	 */
	private int intRgbMin_private = 64 * 256;
	
	/**
	 * The rows the reader callback feeds; it is non-null only while process04 reads a file, and it
	 * is reset to null in finally blocks so that no rows outlive a run.
	 */
	private DataSetRow[] dataSetRow_private;
	
	/**
	 * Built on first use and then reused, so later calls only re-initialize it.
	 */
	private LASGetSphereCenter0Dialog lasGetSphereCenter0Dialog;
	
	public LASGetSphereCenter0Action(boolean enabled, AppMediator appMediator){
		
		super(MENU_NAME, enabled, appMediator);
	
	}
	
	/**
	 * Only ever sets hasLicense to true, so once a check passes the flag stays true for this
	 * instance.
	 */
	private void processCheckLicense(){
		
		if (AppOpt.isLicenseOK()){
			
			hasLicense = true;
			
		} 
		
	}
	
	/** ダイアログを表示し、OKならtrue */
	@Override
	public boolean processDialog(){

		processCheckLicense();

		if (!hasLicense){
			
			// Without a license the user must agree to altered output; declining cancels the whole
			// action.
			boolean confirm = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			
			if (!confirm){
				
				return false;
				
			}
			
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centers the dialog; later calls only refresh its
		// contents.
		if (lasGetSphereCenter0Dialog == null){
			
			lasGetSphereCenter0Dialog = 
					new LASGetSphereCenter0Dialog(MENU_NAME, className, null, appMediator);
		
			lasGetSphereCenter0Dialog.initialize();
			
			lasGetSphereCenter0Dialog.pack();
			
			lasGetSphereCenter0Dialog.setLocationToCenter(landFrame);
		
		} else {
			
			lasGetSphereCenter0Dialog.initialize();
			
		}

		// Blocks until the dialog closes; isOK then tells whether the user accepted.
		lasGetSphereCenter0Dialog.setVisible(true);
	
		if (lasGetSphereCenter0Dialog.isOK() == false){
			
			return false;
			
		}

		return true;
		
	}
	
	/**
	 * Batch counterpart of processDialog: it shows no dialog and asks no confirmation. On the
	 * first call it passes iniFile to the constructor; on later calls it reloads the settings
	 * through updateIni.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable){
		
		// ライセンスがある場合はtrue
		processCheckLicense();
	
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
	
		// ini読み込み
		if (lasGetSphereCenter0Dialog == null){
			
			lasGetSphereCenter0Dialog = 
					new LASGetSphereCenter0Dialog(MENU_NAME, className, iniFile, appMediator);
		
			lasGetSphereCenter0Dialog.initialize();
			
			lasGetSphereCenter0Dialog.pack();
			
			lasGetSphereCenter0Dialog.setLocationToCenter(landFrame);
		
		} else {
			
			lasGetSphereCenter0Dialog.updateIni(true, iniFile);
	
			// 画面の内容を設定
			lasGetSphereCenter0Dialog.initialize();
			
		}
		
	}

	/**
	 * Returns true regardless of whether any file was read or saved; failures are only reported.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo lastCheckinfo, Rect3d dataRect) {
		
		//処理検定
		process01(checkInfo, lastCheckinfo, dataRect);
	
		return true;
		
	}
	
	/** 処理検定 */
	private void process01(CheckInfo checkInfo, CheckInfo lastCheckinfo, Rect3d dataRect){
	
		// Missing license is reported but processing continues, with outputs written in sample
		// mode.
		if (hasLicense == false){
			
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
			
		}

		// The finally clears the shared row reference even if processing throws.
		try {
			
			process02(checkInfo, lastCheckinfo, dataRect);
			
		} finally {
		
			dataSetRow_private = null;
			
		}

		return;
		
	}
	
	/** 処理検定 */
	private void process02(CheckInfo checkInfo, CheckInfo lastCheckinfo, Rect3d dataRect){
		
		// LASのポイントのRGB値の制限
		isRgbMin_private = lasGetSphereCenter0Dialog.isRgbMin();
		
		landReport.report(3, "LASのポイントのRGB値の制限 = " + isRgbMin_private);

		if (isRgbMin_private){
	
			// LASのポイントのRGB値の制限
			intRgbMin_private = lasGetSphereCenter0Dialog.getRgbMin();
			
			landReport.report(3, "LASのポイントのRGB値の制限値 = " + intRgbMin_private);
			
			// Scales the dialog threshold to the range of the point colour values, e.g. 100
			// becomes 25600.
			intRgbMin_private *= 256;
			
		}
		
		// 球のデータを開いて読み込む
		DataSetRow[] rows = processOpenCsv(checkInfo);
		
		// Null means no CSV path, a missing or unreadable file, or no valid rows; in that case no
		// LAS is read and no CSV is written.
		if (rows == null){
			
			return;
						
		}
		
		// The result CSV is written only after every LAS file has been processed, so it groups
		// fits from all files per sphere.
		process03(rows, checkInfo, lastCheckinfo, dataRect);
		
		// ソートして保存
		processSaveCsv(rows);

	}

	/** 処理検定 */
	private void process03(DataSetRow[] rows, CheckInfo checkInfo, 
			CheckInfo lastCheckinfo, Rect3d dataRect){
	
		// Validates all inputs before reading any LAS, so a bad output folder stops the run before
		// any work is done.
		String openLas = lasGetSphereCenter0Dialog.getOpenLas();
		
		if (openLas == null || openLas.length() == 0){
		
			landReport.report(4, "入力のLASが指定されていません");

			return;
			
		}
		
		// A null folder means that kind of output is skipped; an empty path in the dialog leaves
		// it null.
		File folderSaveLas = null;
		
		// folder指定の場合
		String saveLas = lasGetSphereCenter0Dialog.getSaveLas();
		
		if (saveLas != null && saveLas.length() > 0){

			folderSaveLas = new File(saveLas);
			
			// A folder that was given but does not exist aborts the whole run.
			if (!folderSaveLas.exists()){
				
				landReport.report(4, 
						folderSaveLas.getAbsolutePath() + " フォルダがありません");
				
				return;
				
			} 

			landReport.report(3, 
					"LASの出力フォルダ = " + folderSaveLas.getAbsolutePath());
			
		}
		
		File folderSaveObj = null;
		
		// folder指定の場合
		String saveObj = lasGetSphereCenter0Dialog.getSaveObj();
		
		if (saveObj != null && saveObj.length() > 0){

			folderSaveObj = new File(saveObj);
			
			if (!folderSaveObj.exists()){
				
				landReport.report(4, 
						folderSaveObj.getAbsolutePath() + " フォルダがありません");
				
				return;
				
			} 

			landReport.report(3, 
					"OBJの出力フォルダ = " + folderSaveObj.getAbsolutePath());
			
		}
		
		File folderSaveDxf = null;
		
		// folder指定の場合
		String saveDxf = lasGetSphereCenter0Dialog.getSaveDxf();
		
		if (saveDxf != null && saveDxf.length() > 0){

			folderSaveDxf = new File(saveDxf);
			
			if (!folderSaveDxf.exists()){
				
				landReport.report(4, 
						folderSaveDxf.getAbsolutePath() + " フォルダがありません");
				
				return;
				
			} 

			landReport.report(3, 
					"DXFの出力フォルダ = " + folderSaveDxf.getAbsolutePath());
			
		}
		
		// When this returns false the input path is treated as a folder, and each LAS file found
		// in it is processed in turn.
		if (!lasGetSphereCenter0Dialog.isFileOrFolderFile()){
			
			// 入力はフォルダ指定の場合
			File folderOpenLas = new File(openLas);

			File[] fileOpenLases = LASFileFilter.listLasFiles(folderOpenLas, landReport);
			
			if (fileOpenLases == null){
				
				return;
				
			}
			
			landReport.report(3, "入力フォルダ = " + folderOpenLas.getAbsolutePath());
			
			// Progress fields shown while running: total count, current index and a label such as
			// "2 / 5 name.las".
			measureCountAll = fileOpenLases.length;

			for (int ii = 0; ii < fileOpenLases.length; ii++){
					
				measureCountCurrent = ii;
				
				measureString0 = (ii + 1) + " / " + fileOpenLases.length + " " 
					+ fileOpenLases[ii].getName();

				// The same rows are reused for every file, so each sphere collects one fit per
				// file in which it has enough points.
				process04(rows, fileOpenLases[ii], folderSaveLas, folderSaveObj, folderSaveDxf, 
						checkInfo, lastCheckinfo, dataRect);
				
			}
			
			return;
			
		}
			
		// 単独のファイルの場合
		File fileOpenLas = new File(openLas);
			
		if (fileOpenLas.exists() == false){
			
			landReport.report(4, 
					openLas + " ファイルがありません");
			
			return;
				
		}
		
		if (fileOpenLas.isFile() == false){

			landReport.report(4, 
					openLas + " ファイルではありません");
			
			return;

		}

		process04(rows, fileOpenLas, folderSaveLas, folderSaveObj, folderSaveDxf, 
				checkInfo, lastCheckinfo, dataRect);

	}

	/** 処理検定 */
	private void process04(DataSetRow[] rows, File fileOpenLas, 
			File folderSaveLas, File folderSaveObj, File folderSaveDxf,
			CheckInfo checkInfo, CheckInfo lastCheckinfo, Rect3d dataRect){
	
		// Reset before the header is read so a previous file's RGB state never carries over.
		lasFileHasRgb_private = false;

		// las 1ファイルを読み込む
		// 属性 RGB アリ ファイル毎
		LASReader lasReader0 = new LASReader();

		// This first reader only reads the header to learn whether points carry RGB, which the
		// callback filter needs.
		boolean b = lasReader0.readLasHeader(fileOpenLas, landReport,
				false);
		
		if (b == false){
			
			ErrorLog.println("LASConvertToTiffElev0Action::process04 cannot read header " + fileOpenLas.getAbsolutePath());
			
			return;
			
		}

		LASHeader lasHeader = lasReader0.getLasHeader();
		
		if (lasHeader.hasRGB()){
			
			lasFileHasRgb_private = true;
			
			landReport.report(3, fileOpenLas.getName() + " RGB 有");
			
		} else {
			
			lasFileHasRgb_private = false;
			
			landReport.report(3, fileOpenLas.getName() + " RGB 無");
			
		}
		
		// リストをクリア
		for (int ii = 0; ii < rows.length; ii++){
			
			rows[ii].clearArrayListLasPoint();
			
		}
		
		// Must be set before readLasFile, because the reader calls processLasPoint for each point,
		// and that method iterates this array.
		dataSetRow_private = rows;
		
		try {
		
			LASReader lasReader1 = new LASReader();

			lasReader1.setLasPointProcessable(this);
			
			LandFrame landFrame = appMediator.getLandFrame();
			
			b = lasReader1.readLasFile(fileOpenLas, null, landReport, false, landFrame);
			
			if (b == false){
				
				ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");

				return;
					
			}
				
			String bodyName = StringUtil.getBodyName(fileOpenLas.getName());

			// 以下、processLasPointで読み込んだリストを書き出し
			// headerを読み込む
			LASHeader header = LASReaderUtil.readLasHeader(fileOpenLas, landReport);
			
			int dataFormatId = header.getPointDataFormatID1();
			byte[] generatingSoftware = header.getGenerationSoftware0();
			long variableLengthRecord = header.getNumberOfVariableLengthRecords();
			byte[] variableLengthRecordBytes = header.getVariableLengthRecord();
	
			// 球毎に所属のポイントリストを書き出し
			for (int ii = 0; ii < rows.length; ii++){
				
				int size = rows[ii].arrayListLasPoint.size();
				
				Chk.wrt("LASGetSphereCenter0Action::process04 fileOpenLas=" 
						+ fileOpenLas.getName() + " ii=" + ii + " lasPoint size = " + Fmt.insertComma(size));
				
				// 1点以上ある場合
				if (size > 0){
					
					LASPoint[] lasPoints = rows[ii].getLasPoint();
	
					// 保存フォルダが指定されている場合、球の内部のLASを保存する
					if (folderSaveLas != null){

						// Output files are named from the LAS body name and the sphere name, e.g.
						// scan01.las with sphere S1 gives scan01_S1.las; OBJ and DXF use the same
						// pattern.
						File fileLas = new File(folderSaveLas, 
								bodyName + "_" + rows[ii].sphereName + ".las");
						
						measureString0 = "保存 " + fileLas.getAbsolutePath();
						
						LASWriter lasWriter = new LASWriter();
						
						int pointCount = lasWriter.saveLasFile1(header, lasPoints, 
								generatingSoftware, variableLengthRecord, dataFormatId, variableLengthRecordBytes,
								fileLas, hasLicense, this);

						// The saved-file report uses the collected size, not the count returned by
						// the writer.
						if (pointCount > 0){
							
							landReport.reportSave(fileLas, "点数=" + Fmt.insertComma(size));
							
						}
						
					} // end if (folderSaveLas != null)

					appMediator.showReportLastRow();
					
					// 4点以上ある場合は球の中心座標を計算
					if (size >= 4){

						// The result holds the center in x, y, z and the radius in w; null means
						// the fit failed and the sphere is only logged.
						Point4d point4DSphereCenter0 = SphereCenter0.calculateSphereCenter0(lasPoints);

						if (point4DSphereCenter0 != null){
							
							// Each consumer receives its own clone so none can alter the stored
							// fit.
							rows[ii].addCenter(fileOpenLas, lasPoints, (Point4d) point4DSphereCenter0.clone());

							// 保存フォルダが指定されている場合、球のOBJを保存する
							if (folderSaveObj != null){

								File fileObj = new File(folderSaveObj, 
										bodyName + "_" + rows[ii].sphereName + ".obj");
								
								processSaveObj((Point4d) point4DSphereCenter0.clone(), fileObj);
								
							} // end if (folderSaveObj != null)

							// 保存フォルダが指定されている場合、球のDXFを保存する
							if (folderSaveDxf != null){

								File fileDxf = new File(folderSaveDxf, 
										bodyName + "_" + rows[ii].sphereName + ".dxf");
								
								processSaveDxf((Point4d) point4DSphereCenter0.clone(), rows[ii], fileDxf);
								
							} // end if (folderSaveDxf != null)

							// w is a radius in metres; e.g. w = 0.0725 gives diameter 0.145 and
							// the text "145.000mm".
							double diameter = point4DSphereCenter0.w * 2;
							
							String infoText = fileOpenLas.getName() + " " + rows[ii].sphereName + " 直径=" + Fmt.fmt(diameter * 1000, DECIMAL_PLACE_3) + "mm";
							
							// チェックリスト ここから
							Point3d pointCenter = new Point3d(point4DSphereCenter0.x, point4DSphereCenter0.y, point4DSphereCenter0.z);

							// Check geometry is a horizontal circle of the fitted radius at the
							// center height.
							Polyline3d polygonCircle = new Circle2d(point4DSphereCenter0.x, point4DSphereCenter0.y, diameter / 2d).
									createPolyline3d(point4DSphereCenter0.z);

							// Numbering of fitted spheres runs on across all files and spheres of
							// the run.
							consecutiveConfirm++;
							
							lastCheckinfo.addInfo(consecutiveConfirm, infoText, polygonCircle, pointCenter, polygonCircle);
							// チェックリスト ここまで
							
						} else {

							ErrorLog.println("LASGetSphereCenter0Action::process04 cannot calulate center");
							
						}
						
					} // end if (size >= 4)
					
				} // end if (size > 0)
				
			} // end for

		} finally {
		
			// When the try returns early, only this finally runs and the clearing loop below is
			// skipped; the next call's up-front clear covers that.
			dataSetRow_private = null;
			
		}
		
		// リストをクリア
		for (int ii = 0; ii < rows.length; ii++){
			
			rows[ii].clearArrayListLasPoint();
			
		}

		return;
		
	}

	// 球のCSVを読み込む 読めない場合はnull
	private DataSetRow[] processOpenCsv(CheckInfo checkInfo){
		
		// An empty path returns null without any report, unlike the other failure cases.
		String openCsv = lasGetSphereCenter0Dialog.getOpenCsv();

		if (openCsv == null || openCsv.length() == 0){
			
			return null;
			
		}
		
		File fileOpenCsv = new File(openCsv);
		
		if (fileOpenCsv.exists() == false){
			
			landReport.report(4, fileOpenCsv.getAbsolutePath() + "がありません");

			return null;
			
		}
		
		CSVData csvData = CSVData.readCsvFile(fileOpenCsv, landReport);
		
		// 読込みエラー
		if (csvData == null){
			
			return null;
			
		}
		
		int rowCount = csvData.getRowCount();
		
		/*
		"mm","mm","m","m","m"
		"スフィア","スフィア径(mm)","X座標","Y座標","Z座標"
		 */
		
		ArrayList arrayList = new ArrayList(rowCount);
		
		// Row 0 is skipped as a header, and rows with fewer than five fields are ignored.
		for (int ii = 1; ii < rowCount; ii++){
		
			String[] record = csvData.getString(ii);

			if (record == null || record.length < 5){
				
				continue;
				
			}

			String sphereName = record[0];
			
			// Converts the CSV diameter from millimetres to metres, e.g. 145 becomes 0.145.
			double diameter = StringUtil.parseDouble(record[1]) / 1000d;
			
			double sphereTopX = StringUtil.parseDouble(record[2]);
			double sphereTopY = StringUtil.parseDouble(record[3]);
			double sphereTopZ = StringUtil.parseDouble(record[4]);
			
			// The constructor reads both gap values from the dialog, so the dialog must already be
			// initialized.
			DataSetRow dataSetRow = new DataSetRow(sphereName, diameter, 
					sphereTopX, sphereTopY, sphereTopZ);
			
			arrayList.add(dataSetRow);
			
		}
		
		if (arrayList.isEmpty()){
			
			landReport.report(4, 
					fileOpenCsv.getAbsolutePath() + "には有効なレコードがありません");
			
			return null;
			
		}
		
		// Copies the raw list into a typed array, since toArray on a raw ArrayList yields
		// Object[].
		Object[] objects = arrayList.toArray();
		
		DataSetRow[] rows = new DataSetRow[objects.length];

		System.arraycopy(objects, 0, rows, 0, objects.length);
		
		Chk.wrt("LASGetSphereCenter0Action::processOpenCsv dataSetRow.length = " + rows.length);
		
		
		// チェックリスト ここから
		if (checkInfo != null){
			
			consecutiveChecked = 0;
			
			for (int ii = 0; ii < rows.length; ii++){
				
				Point3d pointCenter = new Point3d(rows[ii].sphereTopX, rows[ii].sphereTopY, rows[ii].sphereTopZ);

				// 直径 diameter1を使う
				double diameter = rows[ii].diameter1;
				
				Polyline3d polygonCircle = new Circle2d(rows[ii].sphereTopX, rows[ii].sphereTopY, diameter / 2d).
						createPolyline3d(rows[ii].sphereTopZ);
				
				consecutiveChecked++;
				
				String infoText = fileOpenCsv.getName() + " " + rows[ii].sphereName + " 直径=" + Fmt.fmt(diameter * 1000, DECIMAL_PLACE_1) + "mm";
				
				checkInfo.addInfo(consecutiveChecked, infoText, polygonCircle, pointCenter, polygonCircle);
				
			}
			
		}
		// チェックリスト ここまで

		return rows;
		
	}
	
	/** 球の中心座標を保存 */
	private void processSaveCsv(DataSetRow[] rows){
		
		// Returns without creating a file if no sphere got a fit in any LAS file.
		boolean flg = false;
		
		for (int ii = 0; ii < rows.length; ii++){
			
			if (rows[ii].hasDataSetSphere()){
				
				flg = true;
				
				break;
				
			}
			
		}
		
		// rowsにDataSetSphereが1点もない場合
		if (flg == false){
			
			return;

		}
			
		String saveCsv = lasGetSphereCenter0Dialog.getSaveCsv();
		
		if (saveCsv == null || saveCsv.length() == 0){
			
			return;

		}

		// Appends .csv when isSameExtension reports another extension, e.g. "result" becomes
		// "result.csv".
		if (StringUtil.isSameExtension(saveCsv, "csv") == false){

			saveCsv += ".csv";
			
		}
		
		File fileSaveCsv = new File(saveCsv);

		int countSphere = 0;
		
		PrintStream printStream = null;
		
		try{
			
			FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
			
			printStream = new PrintStream(fileOutputStream);
			
			// Header row with twelve columns matching the values written per data line below.
			String text = "スフィア";
			
			text += ",";
			text += "ファイル名";
			
			text += ",";
			text += "X";
			
			text += ",";
			text += "Y";
			
			text += ",";
			text += "Z";
			
			text += ",";
			text += "直径(mm)";

			text += ",";
			text += "半径(mm)";
			
			text += ",";
			text += "LASのポイント数";
			
			text += ",";
			text += "中心からの距離の最小値(mm)";
			
			text += ",";
			text += "中心からの距離の最大値(mm)";

			text += ",";
			text += "中心からの距離の平均値(mm)";

			text += ",";
			text += "中心からの距離の標準偏差";

			printStream.println(text);
			
			// One line per sphere and LAS file pair; getDataSetSphere returns pairs ordered by LAS
			// file name, ignoring case.
			for (int rr = 0; rr < rows.length; rr++){

				if (rows[rr].hasDataSetSphere()){
					
					DataSetSphere[] dataSetSpheres = rows[rr].getDataSetSphere();
					
					for (int ii = 0; ii < dataSetSpheres.length; ii++){
						
						// 最初の1点のみスフィア名
						String s = ii == 0 ? rows[rr].sphereName : "";
						
						text = s;
						
						text += ",";
						text += dataSetSpheres[ii].fileOpenLas.getName();
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].point4d.x, DECIMAL_PLACE_3);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].point4d.y, DECIMAL_PLACE_3);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].point4d.z, DECIMAL_PLACE_3);
						
						text += ",";
						// w is the radius in metres, so times 2000 gives the diameter in mm and
						// times 1000 the radius; w = 0.0725 gives 145.0 and 72.5.
						text += Fmt.fmt(dataSetSpheres[ii].point4d.w * 2000d, DECIMAL_PLACE_1);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].point4d.w * 1000d, DECIMAL_PLACE_1);

						text += ",";
						text += dataSetSpheres[ii].getLasPointCount();
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].getDistanceMin() * 1000d, DECIMAL_PLACE_1);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].getDistanceMax() * 1000d, DECIMAL_PLACE_1);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].getDistanceAverage() * 1000d, DECIMAL_PLACE_1);
						
						text += ",";
						text += Fmt.fmt(dataSetSpheres[ii].getStandardDeviation() * 1000d, DECIMAL_PLACE_1);
						
						printStream.println(text);
						
						countSphere++;
						
					}
					
				}
				
			}
			
			landReport.reportSave(fileSaveCsv, "データ行数=" + Fmt.insertComma(countSphere));
			
		} catch(FileNotFoundException fileNotFoundException){

			landReport.report(4, fileSaveCsv.getAbsolutePath() + "を保存のために開くことができません");

			return;
			
		} finally {
			
			if (printStream != null){
				
				printStream.close();
				
			}
			
		}
		
	}
	
	private void processSaveObj(Point4d point4d, File fileSave){
		
		if (fileSave == null){
			
			return;
			
		}
		
		// The sphere mesh is built around the origin with the fitted radius, moved to the fitted
		// center and rounded to 3 decimals.
		TriPoint[] triPoints = TriPointUtil.createSphere(point4d.w, 0d, 0d);

		TriPointUtil.translate(triPoints, point4d.x, point4d.y, point4d.z);
		
		TriPointUtil.roundXyz(triPoints, DECIMAL_PLACE_3);
		
		// Bounds of the moved triangles are passed to the writer together with the triangle count.
		Rect2d rectOutput = new Rect2d();
		
		rectOutput.expand(triPoints);

		OBJWriter writer = new OBJWriter((Rect2d) rectOutput.clone(), triPoints.length);

		writer.addMaterial("mtl", Color.CYAN, 0.5);
		
		writer.addGroup("group", "mtl");

		for (int ii = 0; ii < triPoints.length; ii++){
			
			writer.addTriPoint("group", triPoints[ii], false);
			
		}

		// Without a license the OBJ is written in sample mode.
		boolean isSample = !hasLicense;	
		
		writer.writeObjFile(fileSave.getAbsolutePath(), landReport, 
				"三角ポリゴン数=" + Fmt.insertComma(triPoints.length), isSample);
		
	}
	
	private void processSaveDxf(Point4d point4d, DataSetRow dataSetRow, File fileDxf){
	
		if (fileDxf == null){
			
			return;
			
		}
	
		// Fitted radius in metres, used for both the equator circle and the axis length.
		double radius = point4d.w;
		
		DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());
		
		dxfData.addLayer(LAYER_NAME_EQUATOR, 2, 0);
		dxfData.addLayer(LAYER_NAME_AXIS, 4, 0);
		dxfData.addLayer(LAYER_NAME_CYLINDER, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, 6, 0);
		
		DXFColorTable colorTable = null;
		
		// Equator: a circle of the fitted radius at the fitted center height.
		dxfData.addCircle(point4d.x, point4d.y, point4d.z, radius, LAYER_NAME_EQUATOR, 256, colorTable);
		
		// Vertical axis through the fitted center, running one radius above and one below it.
		dxfData.addLine(point4d.x, point4d.y, point4d.z - radius, point4d.x, point4d.y, point4d.z + radius, LAYER_NAME_AXIS);

		// Draws the selection volume used in DataSetRow.processLasPoint; with diameter 0.145 and
		// both gaps 0.02, the base is topZ - 0.0925, the height is 0.1125 and the radius is
		// 0.0925.
		double cylinderBottom = dataSetRow.getCylinderBottom();
		
		double cylinderHeight = dataSetRow.getCylinderTop() - cylinderBottom;
		
		dxfData.addCylinder(dataSetRow.sphereTopX, dataSetRow.sphereTopY, 
				cylinderBottom,
				cylinderHeight, 
				dataSetRow.radiusHorizontal1, LAYER_NAME_CYLINDER, 256, colorTable);

		// Marks the top point given in the CSV, which can be compared with the fitted sphere.
		dxfData.addPoint(dataSetRow.sphereTopX, dataSetRow.sphereTopY, dataSetRow.sphereTopZ, LAYER_NAME_CSV);
		
		dxfData.updateDataRect();
		
		ArrayList[][] areaLayerList = null;
		
		boolean isSample = !hasLicense;
		
		// This local report shadows the field, so saving goes through the mediator's current
		// report.
		LandReport landReport = appMediator.getLandReport();
		
		boolean b = dxfData.writeToFile(fileDxf.getAbsolutePath(), areaLayerList, isSample, landReport);
		
		if (b){
			
			landReport.reportSave(fileDxf, "球の赤道の円の数=1");

		}
		
		return;
		
	}
	
	@Override
	public void processLasPoint(ixdefen.file.las.LASPoint lasPoint) {
		
		// A point is dropped only when all three channels are below the threshold; with 16384,
		// (20000, 100, 100) is kept.
		if (isRgbMin_private && lasFileHasRgb_private){
			
			int r = lasPoint.getR();
			int g = lasPoint.getG();
			int b = lasPoint.getB();

			// すべて範囲外 intRgbMin未満なら読み捨て
			if (r < intRgbMin_private &&
					g < intRgbMin_private &&
					b < intRgbMin_private){
				
				return;
				
			}
			

		}

		// Each point is offered to every sphere, so a point in overlapping cylinders is kept by
		// each of them.
		for (int ii = 0; ii < dataSetRow_private.length; ii++){
			
			dataSetRow_private[ii].processLasPoint(lasPoint);
			
		}
		
	}
	
	// CSVの1行分の球のデータと、範囲内のLASのポイントリスト
	private class DataSetRow{
		
		/**
		 * Sphere name from the first CSV column, used in file names and reports.
		 */
		final String sphereName;
		/**
		 * Diameter in metres from the CSV, already converted from millimetres.
		 */
		final double diameter1;
		final double diameter2;
		final double radius1;
		/**
		 * Radius of the selection cylinder: the sphere radius plus the horizontal gap.
		 */
		final double radiusHorizontal1;
		final double radiusHorizontal2;

		final double sphereTopX;
		final double sphereTopY;
		final double sphereTopZ;

		/**
		 * Both gaps are read from the dialog when the row is created and are fixed for the run.
		 */
		final double gapHorizontal;
		final double gapVertical;

		/**
		 * Points selected from the file being read; cleared before and after each file.
		 */
		ArrayList arrayListLasPoint;
		/**
		 * One fit per LAS file, kept across all files of the run for the result CSV.
		 */
		ArrayList arrayListDataSetSphere;
		
		/** CSVの球のデータセット
		 * @param sphereName スフィアの名前
		 * @param diameter1 直径 m単位
		 * @param sphereTopX LASポイントを選択する天頂位置 X座標
		 * @param sphereTopY LASポイントを選択する天頂位置 Y座標
		 * @param sphereTopZ LASポイントを選択する天頂位置 Z座標
		 */
		DataSetRow(String sphereName, double diameter1, double sphereTopX, 
				double sphereTopY, double sphereTopZ){
			
			this.gapHorizontal = lasGetSphereCenter0Dialog.getGapHorizontal();
		
			this.gapVertical = lasGetSphereCenter0Dialog.getGapVerical();
			
			this.arrayListLasPoint = new ArrayList();
			this.arrayListDataSetSphere = new ArrayList();
		
			this.sphereName = sphereName;

			// 直径
			this.diameter1 = diameter1;
			
			// 直径の2乗
			this.diameter2 = diameter1 * diameter1;
			
			// 球の頂点座標
			this.sphereTopX = sphereTopX;
			this.sphereTopY = sphereTopY;
			this.sphereTopZ = sphereTopZ;
			
			// 半径
			this.radius1 = diameter1 / 2d;
			
			// 水平方向のLASのポイントの読み込み距離の制限値
			// 半径 + 隙間
			this.radiusHorizontal1 = this.diameter1 / 2d + gapHorizontal; 
			
			// 水平方向のLASのポイントの読み込み距離の制限値の2乗
			this.radiusHorizontal2 = radiusHorizontal1 * radiusHorizontal1;
			
		}
		
		/** リストをクリア */
		void clearArrayListLasPoint(){
			
			arrayListLasPoint.clear();
			
		}
		
		/** 円柱の天頂 球の頂点 + 垂直方向の隙間 */
		double getCylinderTop(){
			
			return sphereTopZ + gapVertical;
			
		}
		
		/** 円柱の天底 球の頂点 - 半径 - 垂直方向の隙間 */
		double getCylinderBottom(){

			return sphereTopZ - radius1 - gapVertical;
				
		}
		
		/**
		 * Keeps a point when topZ - radius - gapVertical <= z <= topZ + gapVertical and its
		 * squared horizontal distance is at most radiusHorizontal2, which avoids a square root.
		 * With top (0,0,10), diameter 0.145 and gaps 0.02, the point (0.05,0.05,9.95) has 0.005 <=
		 * 0.00855625 and is kept.
		 */
		void processLasPoint(LASPoint lasPoint){

			double z = lasPoint.getZ();

			// zの範囲を検定
			if (z > getCylinderTop()){
				
				return;
				
			} 
				
			if (z < getCylinderBottom()){
				
				return;
					
			}

			double x = lasPoint.getX();
			double y = lasPoint.getY();
			
			double dx = x - sphereTopX;
			double dy = y - sphereTopY;
			
			double horiDistance2 = dx * dx + dy * dy;
			
			// 水平距離の2乗で検定
			if (horiDistance2 > radiusHorizontal2){
				
				return;
				
			}
			
			arrayListLasPoint.add(lasPoint);

			return;
		}
		
		/**
		 * Returns null when empty, so callers use it only after checking that the size is
		 * positive.
		 */
		LASPoint[] getLasPoint(){
			
			if (arrayListLasPoint.isEmpty()){
				
				return null;
				
			}
			
			return LASPointUtil.systemArraycopy(arrayListLasPoint);
			
		}
		
		void addCenter(File fileOpenLas, LASPoint[] lasPoints, Point4d point4d){
			
			DataSetSphere dataSetSphere = new DataSetSphere(fileOpenLas, lasPoints, point4d);
			
			arrayListDataSetSphere.add(dataSetSphere);
			
		}
		
		boolean hasDataSetSphere(){
			
			if (arrayListDataSetSphere.isEmpty()){
				
				return false;
				
			}
			
			return true;
			
		}
		
		/**
		 * Returns a sorted copy ordered by compareTo, or null when there are no fits.
		 */
		DataSetSphere[] getDataSetSphere(){

			if (arrayListDataSetSphere.isEmpty()){
				
				return null;
				
			}
			
			Object[] objects = arrayListDataSetSphere.toArray();
			
			if (objects == null){
				
				return null;
				
			}

			DataSetSphere[] dataSetSpheres = new DataSetSphere[objects.length];
			
			System.arraycopy(objects, 0, dataSetSpheres, 0, objects.length);
			
			Arrays.sort(dataSetSpheres);
			
			return dataSetSpheres;
			
		}
		
	} // end class DataSetRow

	/**
	 * One fit result: the LAS file, the points it was fitted from and the fitted center with
	 * radius.
	 */
	private class DataSetSphere implements Comparable{
		
		final File fileOpenLas;
		final LASPoint[] lasPoint;
		final Point4d point4d;
		
		/**
		 * @param lasPoint 球の内部のLAS
		 * @param point4d 球の中心座標 */
		DataSetSphere(File fileOpenLas, LASPoint[] lasPoint, Point4d point4d){
			
			this.fileOpenLas = fileOpenLas;
			this.lasPoint = lasPoint;
			// Stores a clone so later changes to the caller's point cannot alter the stored fit.
			this.point4d = (Point4d) point4d.clone();
			
		}
		
		/** 球を形成するLASのポイント数 */
		int getLasPointCount(){
			
			// Counts every point selected in the cylinder, not just points on the sphere surface.
			return lasPoint.length;
			
		}
		
		/** 球中心から距離の最小値 */
		double getDistanceMin(){
			
			// Starts at positive infinity so the first distance always replaces it; the array
			// holds at least four points in this flow.
			double minimumDistance = Double.POSITIVE_INFINITY;
			
			for (int ii = 0; ii < lasPoint.length; ii++){
				
				double delta = lasPoint[ii].x - point4d.x;
				double deltaY = lasPoint[ii].y - point4d.y;
				double deltaZ = lasPoint[ii].z - point4d.z;
				
				double distance = Math.sqrt(delta * delta + deltaY * deltaY + deltaZ * deltaZ);

				if (distance < minimumDistance){

					minimumDistance = distance;
					
				}
				
			}

			return minimumDistance;
			
		}
		
		/** 球中心から距離の最大値 */
		double getDistanceMax(){
			
			double maximumDistance = Double.NEGATIVE_INFINITY;
			
			for (int ii = 0; ii < lasPoint.length; ii++){
				
				double delta = lasPoint[ii].x - point4d.x;
				double deltaY = lasPoint[ii].y - point4d.y;
				double deltaZ = lasPoint[ii].z - point4d.z;
				
				double distance = Math.sqrt(delta * delta + deltaY * deltaY + deltaZ * deltaZ);

				if (distance > maximumDistance){

					maximumDistance = distance;
					
				}
				
			}

			return maximumDistance;
			
		}
		
		/** 球中心から距離の平均値 */
		double getDistanceAverage(){
			
			// The sum of center distances divided by the point count; the count is never zero here
			// because fits need four points.
			double sum = 0;
			
			for (int ii = 0; ii < lasPoint.length; ii++){
				
				double delta = lasPoint[ii].x - point4d.x;
				double deltaY = lasPoint[ii].y - point4d.y;
				double deltaZ = lasPoint[ii].z - point4d.z;

				sum += Math.sqrt(delta * delta + deltaY * deltaY + deltaZ * deltaZ);
				
			}

			return sum / lasPoint.length;
			
		}
		
		/** 中心から距離の標準偏差 */
		double getStandardDeviation(){
			
			// Center distances for every point, passed to Geom1d to compute their spread.
			double[] distances = new double[lasPoint.length];

			for (int ii = 0; ii < lasPoint.length; ii++){
				
				double delta = lasPoint[ii].x - point4d.x;
				double deltaY = lasPoint[ii].y - point4d.y;
				double deltaZ = lasPoint[ii].z - point4d.z;

				distances[ii] = Math.sqrt(delta * delta + deltaY * deltaY + deltaZ * deltaZ);
				
			}
			
			return Geom1d.getStandardDeviation0(distances);
			
		}
		
		/** LASのファイル名で比較 大文字小文字を区別しない */
		@Override
		public int compareTo(Object object) {

			DataSetSphere dataSetSphere1 = (DataSetSphere) object;

			// Orders fits by LAS file name ignoring case, so "A.las" and "a.las" compare as equal.
			return fileOpenLas.getName().compareToIgnoreCase(dataSetSphere1.fileOpenLas.getName());
			
		}
		
	}
	
}
