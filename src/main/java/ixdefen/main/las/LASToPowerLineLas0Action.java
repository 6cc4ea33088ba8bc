/*
 * Clips LAS point clouds into one output LAS file per power-line span listed in a CSV, and can
 * also write the span outlines to a shapefile. The dialog collects the paths. process00 then runs
 * the pipeline: read the CSV rows, read only the header bounds of every LAS file in the input
 * folder, and for each span build a rotated rectangle around it. Full point data is loaded lazily
 * and only for files whose bounds overlap that rectangle, and loaded files stay cached in their
 * DataSetLas for later spans. The shared hasLicense flag is set by processCheckLicense and passed
 * on to the LAS and SHP writers.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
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
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASToPowerLineLas0Action extends WelraTroAction {
private static final long serialVersionUID = 1L;
private static final String MENU_NAME = "LASをクリップ(送電線)";

	/**
	 * Created on first use and reused afterwards, so later runs only re-initialize it and keep its
	 * window position.
	 */
	private LASToPowerLineLas0Dialog lasToPowerLineLas0Dialog;

	public LASToPowerLineLas0Action(boolean batchFlag, AppMediator appMediator) {
		super(MENU_NAME, batchFlag, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true; either option is enough, and it never clears a value set
	 * earlier.
	 */
	private void processCheckLicense() {
		boolean optionFlagAerotech = OptOpt.optionAerotech();
		if (optionFlagAerotech) {
			hasLicense = true;
		}
		boolean optionFlagLicense = AppOpt.isLicenseOK();
		if (optionFlagLicense) {
			hasLicense = true;
		}
	}

	/**
	 * Without a license the user may still continue after confirming; otherwise the dialog must be
	 * accepted and both the input and output folders must exist. The CSV path is not checked here
	 * but in processOpenCsv.
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のLASが保存されません");
			if (!ok) {
				return false;
			}
		}

		String defaultIni = Util.getClassName();
		
		
		LandFrame parentFrame = appMediator.getLandFrame();
		if (lasToPowerLineLas0Dialog == null) {
			lasToPowerLineLas0Dialog = new LASToPowerLineLas0Dialog(MENU_NAME, defaultIni, null, appMediator);
			lasToPowerLineLas0Dialog.initialize();
			lasToPowerLineLas0Dialog.pack();
			lasToPowerLineLas0Dialog.setLocationToCenter(parentFrame);
		} else {
			lasToPowerLineLas0Dialog.initialize();
		}

		lasToPowerLineLas0Dialog.setVisible(true);
		if (!lasToPowerLineLas0Dialog.isOK()) {
			return false;
		}

		String optionStringDir = lasToPowerLineLas0Dialog.getOpenLas();
		if (optionStringDir == null || optionStringDir.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}

		File optionDirFile = new File(optionStringDir);
		if (!optionDirFile.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + optionDirFile + "]がありません");
			return false;
		}
		
		String optionStringCont = lasToPowerLineLas0Dialog.getSaveLas();
		if (optionStringCont == null || optionStringCont.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}

		File optionContFile = new File(optionStringCont);
		if (!optionContFile.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + optionContFile + "]がありません");
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: the dialog is prepared from the batch file but never shown, and no
	 * confirmation or path checks happen here; process01 validates the paths instead.
	 */
	public void processDialogForBatch(File lavoCheckerBatFile, Reportable report) {
		processCheckLicense();
		String defaultIni = Util.getClassName();
		
		
		LandFrame parentFrame = appMediator.getLandFrame();
		if (lasToPowerLineLas0Dialog == null) {
			lasToPowerLineLas0Dialog = new LASToPowerLineLas0Dialog(MENU_NAME, defaultIni, lavoCheckerBatFile, appMediator);
			lasToPowerLineLas0Dialog.initialize();
			lasToPowerLineLas0Dialog.pack();
			lasToPowerLineLas0Dialog.setLocationToCenter(parentFrame);
		} else {
			// An existing dialog must reload its settings from the batch file before initialize,
			// or it would keep the previous run's values.
			lasToPowerLineLas0Dialog.updateIni(true, lavoCheckerBatFile);
			lasToPowerLineLas0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; failures are only reported through landReport.
	 */
	@Override
	public boolean process00(CheckInfo point0Info, CheckInfo segmentInfo, Rect3d rect3dTotal) {
		// The Z range is zeroed because only 2D header rectangles are expanded into this box
		// later.
		rect3dTotal.minZ = 0.0;
		rect3dTotal.maxZ = 0.0;

		process01(point0Info, segmentInfo, rect3dTotal);
		
		return true;
	}
	
	/**
	 * Re-checks every dialog value because in batch mode processDialog is skipped; a missing
	 * license is reported but does not stop the run.
	 */
	private void process01(CheckInfo point0Info, CheckInfo segmentInfo, Rect3d rect3dTotal) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		DataSetCsv[] dataSetCsvs = processOpenCsv();
		if (dataSetCsvs == null) {
			return;
		}

		String optionOpenLas = lasToPowerLineLas0Dialog.getOpenLas();
		if (optionOpenLas == null || optionOpenLas.length() == 0) {
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}

		File fileOpenLasFolder = new File(optionOpenLas);
		if (!fileOpenLasFolder.exists()) {
			landReport.report(4, optionOpenLas + " ファイルがありません");
			return;
		}
		
		// The output folder is required even though the null test looks optional: an empty path
		// falls through to the report below.
		File fileSaveLasFolder = null;
		String optionSaveLas = lasToPowerLineLas0Dialog.getSaveLas();
		if (optionSaveLas != null && optionSaveLas.length() > 0) {
			fileSaveLasFolder = new File(optionSaveLas);
			if (!fileSaveLasFolder.exists()) {
				landReport.report(4, fileSaveLasFolder + " フォルダがありません");
				return;
			}
		}
		if (fileSaveLasFolder == null) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		
		landReport.report(3, "LASの入力フォルダ " + fileOpenLasFolder.getAbsolutePath());
		landReport.report(3, "LASの出力フォルダ " + fileSaveLasFolder.getAbsolutePath());
		
		process02(dataSetCsvs, fileOpenLasFolder, fileSaveLasFolder, point0Info, segmentInfo, rect3dTotal);
		appMediator.showReportLastRow();
	}
	
	/**
	 * A failure while reading any LAS header stops the whole run before any span is written; the
	 * shapefile is written only after all spans are processed.
	 */
	private void process02(DataSetCsv[] dataSetCsvs, File fileOpenLasFolder, File fileSaveLasFolder, CheckInfo point0Info, CheckInfo segmentInfo, Rect3d rect3dTotal) {
		//	入力フォルダにあるLASファイルを得る
		File[] openLasFileArray = LASFileUtil.listupLasFiles(fileOpenLasFolder, landReport);
		if (openLasFileArray == null) {
			landReport.report(4, fileOpenLasFolder.getAbsolutePath() + " LAS(.las)ファイルがありません");
			return;
		}
		
		//	それぞれのLASファイルのヘッダを読み、範囲を保持する
		DataSetLas[] dataSetLasArray = process10(openLasFileArray, point0Info, rect3dTotal);
		if (dataSetLasArray == null) {
			return;
		}
		
		//	CSVの径間毎の範囲に重なるLASを読み、径間毎にLASを保存する
		process20(dataSetCsvs, dataSetLasArray, fileSaveLasFolder, point0Info, segmentInfo);
		
		//	CSVの径間範囲をSHPに保存する
		processSaveShp(dataSetCsvs);
	}

	
	/**
	 * Reads only the header of each file, not its points, so the overlap test in process21 stays
	 * cheap. It returns null on the first unreadable header instead of skipping that file.
	 */
	private DataSetLas[] process10(File[] openLasFileArray, CheckInfo point0Info, Rect3d rect3dTotal) {
		DataSetLas[] dataSetLasArray = new DataSetLas[openLasFileArray.length];
		for (int ii = 0; ii < openLasFileArray.length; ii++) {
			LASReader reader = new LASReader();
			boolean ok = reader.readLasHeader(openLasFileArray[ii], landReport, false);
			if (!ok) {
				ErrorLog.println("LASToPowerLineLas0Action::process10 cannot read header " + openLasFileArray[ii].getAbsolutePath());
				return null;
			}
			LASHeader header = reader.getLasHeader();
			Rect3d rect3d = header.getRect3dHeader();
	
			// The header box is reduced to 2D; heights play no part in clipping.
			Rect2d rect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
			double rectW = rect.maxX - rect.minX;
			double rectH = rect.maxY - rect.minY;
			
			Polyline3d rectPolyline = rect.createPolyline3d();
			Point3d point3d = rect.createPoint3d();
			// Info entries are numbered from 1 in file order, showing each file's footprint.
			point0Info.addInfo(ii + 1, openLasFileArray[ii].getName() + " 幅=" + Fmt.fmt(rectW, 3) + "m 高さ=" + Fmt.fmt(rectH, 3) + "m",
					rectPolyline, point3d, rectPolyline);
			landReport.reportOpen(openLasFileArray[ii], " 幅=" + Fmt.fmt(rectW, 3) + "m 高さ=" + Fmt.fmt(rectH, 3) + "m");
			
			dataSetLasArray[ii] = new DataSetLas(openLasFileArray[ii], rect);
			
			rect3dTotal.expand(rect);
		}
		return dataSetLasArray;
	}
	
	/**
	 * measureCountAll, measureCountCurrent and measureString0 feed the progress display, one step
	 * per CSV row.
	 */
	private void process20(DataSetCsv[] dataSetArray, DataSetLas[] dataSetLasArray, File fileLasFolder, CheckInfo point0Info, CheckInfo segmentInfo) {
		consecutiveChecked = 0;
		
		measureCountAll = dataSetArray.length;
		for (int ii = 0; ii < dataSetArray.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + dataSetArray.length + " " + dataSetArray[ii].stringName;
			process21(dataSetArray[ii], dataSetLasArray, fileLasFolder, point0Info, segmentInfo);
		}
	}

	/**
	 * Builds the span's clip polygon, gathers every point inside it from all overlapping LAS
	 * files, and writes them to one file named after the span.
	 */
	private void process21(DataSetCsv dataSetCsv, DataSetLas[] dataSetLasArray, File fileLasFolder, CheckInfo point0Info, CheckInfo segmentInfo) {
		//	径間の始点から終点への差分
		double deltaX = dataSetCsv.termX - dataSetCsv.initX;
		double deltaY = dataSetCsv.termY - dataSetCsv.initY;
		//	径間の長さ
		double holeLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		//	径間の向き
		double holeRho = Math.atan2(deltaY, deltaX);

		// Example: start (0,0), end (100,0), lengthExpand 10, rectangleWidth 20 gives holeLength
		// 100, pipeLength 120 and an initial rectangle from (0,0) to (120,20).
		double pipeLength = holeLength + 2.0 * dataSetCsv.lengthExpand;
		double pipeWidth = dataSetCsv.rectangleWidth; 
		
		Rect2d rect2d = new Rect2d();
		rect2d.minX = 0;
		rect2d.minY = 0;
		rect2d.maxX = pipeLength;
		rect2d.maxY = dataSetCsv.rectangleWidth;
		// The clone is shifted so that rect2d itself stays unchanged.
		Rect2d rect2dNew = (Rect2d) rect2d.clone();

		//	両端を延長し幅の中心を径間に合わせた矩形を、径間の向きに回転して始点へ移動する
		rect2dNew.translate(-dataSetCsv.lengthExpand, -dataSetCsv.rectangleWidth/2.0);
		// Continuing the example, the shift by (-10,-10) gives (-10,-10)-(110,10): 10 m beyond
		// each end and 10 m on each side of the centre line. With holeRho 0 the rotation leaves it
		// unchanged, and the move by the start point (0,0) does too.
		Polyline2d originalPolyline = rect2dNew.createPolyline2d();
		originalPolyline.rotate(holeRho);
		originalPolyline.translate(dataSetCsv.initX, dataSetCsv.initY);
		// Stored before any early return, so every row has a polygon when processSaveShp draws it,
		// including spans that end up with no points.
		dataSetCsv.polyline2dRect = (Polyline2d) originalPolyline.clone();
		
		// Points from several LAS files are merged into this one list, so a span crossing file
		// boundaries produces a single output file.
		ArrayList<LASPoint> lasPointArrayList = new ArrayList<LASPoint>(1000000);

		double polyDoubleArray[] = new double[2];
		int polyIntArray[] = new int[1];
		
		LASHeader lasHeader = null;
		for (int ii = 0; ii < dataSetLasArray.length; ii++) {
			Polyline3d lasPolyline = dataSetLasArray[ii].rect2dLas.createPolyline3d();
			//	領域が重なるなら
			if (Area2Util.getIntersection(originalPolyline.size(), originalPolyline.getX(), originalPolyline.getY(),
					lasPolyline.size(), lasPolyline.getX(), lasPolyline.getY()) != null) {
				// Loads the points only on the first overlap; a file shared by several spans is
				// read once and kept in memory for the rest of the run.
				dataSetLasArray[ii].readLasFile();
				if (dataSetLasArray[ii].lasData == null) {
					continue;
				}
				LASPoint[] lasPointArray = dataSetLasArray[ii].lasData.getLasPoint();
				if (lasPointArray != null) {
					//	originalPolyline内の点のみ保存する為にFilterにかける
					Chk.wrt("LASToPowerLineLas0Action::process21 lasPoint.length = " + Fmt.insertComma(lasPointArray.length));
					for (int jj = 0; jj < lasPointArray.length; jj++) {
						boolean ok = Geom2d.isInsideCross(lasPointArray[jj].x, lasPointArray[jj].y,
								originalPolyline.size(), originalPolyline.getX(), originalPolyline.getY(), true);
						if (ok) {
							//	最初に重なったLASのヘッダを出力に使う
							if (lasHeader == null) {
								lasHeader = dataSetLasArray[ii].lasData.getLasHeader();
							}
							lasPointArrayList.add(lasPointArray[jj]);
						}
					}
				}
			}
		}
		
		// Spans with no points produce no LAS file and no segment info entry, only a report line.
		if (lasPointArrayList.isEmpty()) {
			landReport.report(6,
					"径間名称 = " + dataSetCsv.stringName + "　重なるLASのポイントがありません");
			return;
		}

		
		//	LAS出力処理に渡す
		LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(lasPointArrayList);

		// The info entry shows the clip polygon at height 0 and is anchored at its first vertex.
		if (segmentInfo != null) {
			Polyline3d polyline3d = originalPolyline.createPolyline3d(0.0);
			Point3d point3d = polyline3d.getFirstPoint();
			consecutiveConfirm++;
			segmentInfo.addInfo(consecutiveConfirm, dataSetCsv.stringName + " 点数 = " + Fmt.insertComma(lasPointArray.length),
					polyline3d, point3d, polyline3d);
		}
		
		// Rows that share a span name target the same output path.
		File fileLasWrite = new File(fileLasFolder, dataSetCsv.stringName + ".las");

		// lasHeader cannot be null here: it is set together with the first point added, and an
		// empty list has already returned.
		byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
		long no_of_variable_length_records = lasHeader.getNumberOfVariableLengthRecords();

		int point_data_format_id_1 = lasHeader.getPointDataFormatID1();
		byte[] variable_length_record_byte = lasHeader.getVariableLengthRecord();
		
		measureString0 = "保存 " + fileLasWrite.getAbsolutePath();

		// hasLicense is passed to the writer, which decides which files are saved; only a positive
		// count is reported as a save.
		int count = new LASWriter().saveLasFile1(lasHeader, lasPointArray, 
				generationSoftware0, no_of_variable_length_records,
				point_data_format_id_1, variable_length_record_byte, 
				fileLasWrite, hasLicense, this);
		if (count > 0) {
			landReport.reportSave(fileLasWrite, "点数=" + Fmt.insertComma(count));
		}
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * Column layout per row: 0 name, 1 start Y, 2 start X, 3 end Y, 4 end X, 5 extension at both
	 * ends, 6 full rectangle width, 7 an integer field. Each coordinate pair is given Y first.
	 */
	final DataSetCsv[]  processOpenCsv() {
		String optionStringCsv = lasToPowerLineLas0Dialog.getOpenCsv();
		if (optionStringCsv == null || optionStringCsv.length() == 0) {
			landReport.report(4, "出力指定のCSVファイルが指定されていません");
			return null;
		}

		File optionCsvFile = new File(optionStringCsv);
		if (!optionCsvFile.exists()) {
			landReport.report(4, "出力指定のCSVファイル「" + optionStringCsv + "」がありません");
			return null;
		}

		CSVData csvData = CSVData.readCsvFile(optionCsvFile, landReport);
		if (csvData == null) {
			return null;
		}

		int rowCount = csvData.getRowCount();

		ArrayList<DataSetCsv> dataSetArrayList = new ArrayList<DataSetCsv>(rowCount);
		for (int ii = 0; ii < rowCount; ii++) {
			String[] strString = csvData.getString(ii);
			//	要素数が足りない行は読み飛ばす
			if (strString == null || strString.length < 8) {
				// Rows with fewer than 8 fields, including headers that are too short, are skipped
				// without a report.
				continue;
			}

			
			DataSetCsv dataSet = new DataSetCsv();
			dataSet.stringName = strString[0];
			dataSet.initX = StringUtil.parseDouble(strString[2]);
			dataSet.initY = StringUtil.parseDouble(strString[1]);
			dataSet.termX = StringUtil.parseDouble(strString[4]);
			dataSet.termY = StringUtil.parseDouble(strString[3]);
			dataSet.lengthExpand = StringUtil.parseDouble(strString[5]);
			dataSet.rectangleWidth = StringUtil.parseDouble(strString[6]);
			dataSet.imageHeight = StringUtil.parseInt(strString[7]);
			
			dataSetArrayList.add(dataSet);
		}
		
		// Returns null instead of an empty array, so process01 stops before any LAS folder is
		// examined.
		if (dataSetArrayList.isEmpty()) {
			landReport.report(4, "出力指定のCSVファイル「" + optionStringCsv + "」に有効なデータがありません");
			return null;
		}
		// The copy through Object[] yields a typed DataSetCsv[] in CSV row order.
		Object[] dataObjectArray = dataSetArrayList.toArray();
		
		DataSetCsv[] dataSetArray = new DataSetCsv[dataObjectArray.length];
		System.arraycopy(dataObjectArray, 0, dataSetArray, 0, dataObjectArray.length);
		return dataSetArray;
	}
	
	/**
	 * Optional step: with no SHP path nothing is written; a name without the .shp extension gets
	 * it appended.
	 */
	private void processSaveShp(DataSetCsv[] dataSetArray) {
		String optionString = lasToPowerLineLas0Dialog.getSaveShp();
		if (optionString == null || optionString.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(optionString, "shp")) {
			optionString = optionString + ".shp";	
		}
		
		File fileShp = new File(optionString);

		//shape作成
		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldWidths = new int[1];
		int[] fieldDecimals = new int[1];
		int[] shapeTypes = null;
		int[] visibles = null;
		
		int count = 0;
		fieldNames[count] = "径間名称";
		fieldTypes[count] = 'C';
		fieldWidths[count] = 254;
		fieldDecimals[count] = 0;
		
		// One text attribute, the span name, with width 254 and no decimals.
		SHPData shpData = new SHPData(3, fileShp.getName(), fileShp.getAbsolutePath(), fieldNames, fieldTypes, fieldWidths, fieldDecimals, shapeTypes, visibles, landReport);
		shpData.setEditable();
		for (int jj = 0; jj < dataSetArray.length; jj++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			
			shpRecord.setAttributeString(0, dataSetArray[jj].stringName);

			// First element: the span centre line from start to end.
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(dataSetArray[jj].initX, dataSetArray[jj].initY, 0.0);
			polyline3d.add(dataSetArray[jj].termX, dataSetArray[jj].termY, -999);
			shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

			// Second element: the widened clip rectangle built in process21.
			Polyline3d pp2 = dataSetArray[jj].polyline2dRect.createPolyline3d(-999);
			shpRecord.addElement(new SHPPolyline(pp2, true, false, shpRecord));
			
			shpData.addRecord(shpRecord);
		}

		// The local variable deliberately shadows the field and holds the field's negated value.
		boolean hasLicense = !this.hasLicense;
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, hasLicense);
	}

	
	/**
	 * One CSV row; polyline2dRect stays null until process21 handles the row.
	 */
	private class DataSetCsv {
		String stringName;
		double initX;
		double initY;
		double termX;
		double termY;
		
		double lengthExpand;
		double rectangleWidth;
		int imageHeight;
		
		//	CSVの径間の幅指定から得られる範囲
		Polyline2d polyline2dRect;	
	}
	
	/**
	 * One input LAS file: its header footprint from process10, and point data filled in only on
	 * demand.
	 */
	private class DataSetLas implements Comparable {
		File fileOpenLas;
		Rect2d rect2dLas;
		LASData lasData = null;
		
		DataSetLas(File fileOpenLas, Rect2d rect3dHeader) {
			this.fileOpenLas = fileOpenLas;
			this.rect2dLas = rect3dHeader;
		}

		/**
		 * A failed read leaves lasData null, so every later overlapping span tries the file again
		 * and reports it again.
		 */
		void readLasFile() {
			if (lasData == null) {
				boolean flagVolume = false;
				LandFrame landFrame = appMediator.getLandFrame();
				lasData = LASReaderUtil.readLasFile(fileOpenLas, null, landReport, flagVolume, landFrame);
				if (lasData == null) {
					landReport.report(4, fileOpenLas.getAbsolutePath() + " リードできません");
					return;
				}
			}
		}
		
		/**
		 * Orders entries by file name only, ignoring folders and bounds.
		 */
		@Override
		public int compareTo(Object second) {
			DataSetLas ds = (DataSetLas) second;
			return fileOpenLas.getName().compareTo(ds.fileOpenLas.getName());
		}
	}
}
