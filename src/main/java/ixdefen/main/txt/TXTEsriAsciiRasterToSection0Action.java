/*
 * Reads waypoint rows from a CSV file, and optionally an ASCII raster elevation grid, and turns
 * consecutive rows into segments whose ground profile is sampled from the grid. Each segment can
 * then be drawn as a longitudinal-section DXF, a plan-view DXF and a SIM file, and it is added as
 * check info. processDialog must run first, because it creates the dialog that every later step
 * reads its settings from. processCalc stores raster elevations on the rows, and all output steps
 * read those elevations back, so processCalc has to run before them. Without a license the section
 * drawing keeps only ten segments, and all writers get a masked flag.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.txt.TXTEsriAsciiPointReaderUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point4dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLProfile;
import ixdefen.geometry.Segment2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * Menu action whose dialog is created once and then reused, so the paths and options from the last
 * run are what the process methods read.
 */
public class TXTEsriAsciiRasterToSection0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the base action's name and as the title of the license confirmation.
	 */
	private static final String MENU_NAME = "LitchiのCSVとASCから縦断";
	/**
	 * Rounding step given to expandRoundZ for the section's vertical extent; the Y ticks below use
	 * the same 10 m spacing from minZ.
	 */
	private static final double ROUND_Z_10_METER = 10.0;
	/**
	 * Width and height used for every text entity in both DXF outputs.
	 */
	private static final double DXF_TXT_HEIGHT_05 = 5.0;
	private static final double DXF_HORIZONTAL_PITCH_100 = 100.0; //DXFファイルでの目盛の横のピッチ。100mごと 
	
	//Layer
	private static final String LAYER_NAME_0 = "0";
	/**
	 * CSV holds the waypoint line, ASC the raster profile, ASC_UP a copy of that profile raised by
	 * the dialog offset, and the two mode layers the vertical station markers, split by the value
	 * of each row's mode column.
	 */
	private static final String LAYER_NAME_CSV = "CSV";
	private static final String LAYER_NAME_ASC_0 = "ASC";//Up Zero
	private static final String LAYER_NAME_ASC_1 = "ASC_UP";//Up Parallel
	private static final String LAYER_NAME_ALTITUDEMODE_0 = "ALTITUDEMODE_0";//Litchi0
	private static final String LAYER_NAME_ALTITUDEMODE_1 = "ALTITUDEMODE_1";//Litchi1
	
	/**
	 * DXF color indexes for the data layers; layer 0 and both mode layers use 7.
	 */
	private static final int DXF_COLOR_CSV = 5;
	private static final int DXF_COLOR_ASC_0 = 3;
	private static final int DXF_COLOR_ASC_1 = 6;

	/**
	 * Decimal places for rounding and printing elevations.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 * Null until the first processDialog call; the process methods dereference it, so calling them
	 * earlier throws NullPointerException.
	 */
	private TXTEsriAsciiRasterToSection0Dialog txtEsriAsciiRasterToSection0Dialog;
	
	public TXTEsriAsciiRasterToSection0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Without a license the user must first confirm that only part of the data will be saved;
	 * cancelling returns false. The first call builds, sizes and centers the dialog, while later
	 * calls only re-initialize it. The return value is whether the user pressed OK.
	 */
	@Override
	public boolean processDialog() {
		if (hasLicense==false){
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")==false){
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (txtEsriAsciiRasterToSection0Dialog==null){
			txtEsriAsciiRasterToSection0Dialog = new TXTEsriAsciiRasterToSection0Dialog(MENU_NAME, appMediator);
			txtEsriAsciiRasterToSection0Dialog.initialize();
			txtEsriAsciiRasterToSection0Dialog.pack();
			txtEsriAsciiRasterToSection0Dialog.setLocationToCenter(landFrame);
		}else{
			txtEsriAsciiRasterToSection0Dialog.initialize();
		}
		txtEsriAsciiRasterToSection0Dialog.setVisible(true);
		if (txtEsriAsciiRasterToSection0Dialog.isOK()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns true even when process03 stops early, for example when there is no CSV or no
	 * take-off elevation, so callers cannot tell whether anything was written.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoFinal, CheckInfo checkInfo, Rect3d postRect3d) {
		process01(checkInfoFinal, checkInfo, postRect3d);
		return true;
	}

	private void process01(CheckInfo checkInfoFinal, CheckInfo checkInfo, Rect3d postRect3d) {
		process02(checkInfoFinal, checkInfo, postRect3d);
	}

	/**
	 * Logs the chosen plane coordinate system number, then runs the main pipeline.
	 */
	public void process02(CheckInfo checkInfoFinal, CheckInfo checkInfo, Rect3d postRect3d) {
		//平面直角座標系
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		process03(checkInfoFinal, checkInfo);
	}

	/**
	 * Main pipeline: CSV rows, optional raster, take-off elevation, segments, the three optional
	 * outputs, and check entries. The order is required because processCalc writes the raster
	 * elevations that the output methods read.
	 */
	public void process03(CheckInfo checkInfoFinal, CheckInfo checkInfo) {
		//CSVを読み込む
		DataSetRow[] dataSetRow = processOpenCsv();
		if (dataSetRow==null){
			return;
		}
		// One segment needs at least two rows.
		if (dataSetRow.length < 2) {
			return;		
		}
		
		//EsriAsciiRasterを読み込む
		RectGridBL rectGridBL = processOpenAsc(checkInfoFinal, checkInfo);
		
		//離陸位置の標高値
		double takeOffElevationAsc;
		// When the raster option is chosen, a grid is required, and the elevation is sampled at
		// the first CSV row; otherwise the dialog value is used as given.
		if (txtEsriAsciiRasterToSection0Dialog.isTakeOffElevationAsc()){
			if (rectGridBL==null){
				landReport.report(4, "EsriASCIIラスターが指定されていないので、離陸位置の標高値が取得できません");
				return;
			}			
			//最初のデータ行の離陸位置
			Point3d point3d = new Point3d(dataSetRow[0].getLongitude(), dataSetRow[0].getLatitude(), 0.0);
			boolean fExists = rectGridBL.getAltitude(point3d, null);
			if (fExists==false){
				landReport.report(4, "EsriASCIIラスターから離陸位置の標高値が取得できません");
				return;
			}
			takeOffElevationAsc = Geom1d.roundDecimal(point3d.z, DECIMAL_PLACE_3);
			landReport.report(3, "EsriASCIIラスターから取得した、離陸位置の標高値 = " + Fmt.fmt(takeOffElevationAsc,  DECIMAL_PLACE_3));			
		}else{
			takeOffElevationAsc = txtEsriAsciiRasterToSection0Dialog.getTakeOffElevation();						
			landReport.report(3, "ダイアログで指定された、離陸位置の標高値 = " + Fmt.fmt(takeOffElevationAsc,  DECIMAL_PLACE_3));
		}
		
		// The segments carry the rows and their raster profiles to every output below.
		DataSetSegment[] dataSetSegment = processCalc(dataSetRow, rectGridBL, checkInfoFinal, checkInfo);
		if (dataSetSegment==null){
			return;
		}
		// Each save method returns at once when its output path is empty, so any subset of the
		// three files may be written.
		processSaveDxfJudan(dataSetRow, dataSetSegment, takeOffElevationAsc);
		processSaveDxfHeimen(dataSetRow, dataSetSegment, takeOffElevationAsc);
		processSaveSim(dataSetRow, dataSetSegment, takeOffElevationAsc);
		processConfirm(dataSetSegment, takeOffElevationAsc, checkInfo);
	}

	/**
	 * Returns null without a message when no path is set, and with a report when the file is
	 * missing, cannot be read, or yields fewer than two usable rows.
	 */
	private DataSetRow[] processOpenCsv() {
		//CSVを読み込む
		String openCsv = txtEsriAsciiRasterToSection0Dialog.getOpenCsv();
		if (openCsv==null || openCsv.length()==0) {
			return null;
		}
		File fileCsv = new File(openCsv);
		if (fileCsv.exists()==false){
			landReport.report(4, fileCsv.getAbsolutePath() + " ファイルがありません");
			return null;
		}
		CSVData csvFileLitchi = CSVDataUtil.readCsvFile(fileCsv, 0, null, landReport);
		if (csvFileLitchi == null){
			return null;
		}
		int numberOfRow = csvFileLitchi.getRowCount();

		ArrayList<DataSetRow> arrayListDataSetRow = new ArrayList<DataSetRow>();//有効な行だけ
		// Row 0 is skipped as the header, and rows with fewer than three columns are dropped. For
		// example, a header plus five rows, one of which has only two columns, gives four rows.
		for (int ii=1; ii < numberOfRow; ii++) {//1から、先頭行はHeader
			String columns[] = csvFileLitchi.getString(ii);
			if (columns!=null && columns.length>=3){
				arrayListDataSetRow.add(new DataSetRow(columns));
			}
		}
		if (arrayListDataSetRow.isEmpty()) {
			landReport.report(4, fileCsv.getAbsolutePath() + " 有効な行がありません");
			return null;
		}
		// Copies the list into a typed array through Object[].
		Object[] ary = arrayListDataSetRow.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[ary.length];
		System.arraycopy(ary, 0, dataSetRow, 0, ary.length);
		if (dataSetRow.length < 2) {
			landReport.report(4, fileCsv.getAbsolutePath() + " 有効な行は1行のみです");
			return null;
		}
		landReport.reportOpen(fileCsv, "座標が定義されている行数=" + dataSetRow.length);
		return dataSetRow;		
	}

	/**
	 * In folder mode every file with the selected extension is passed to the grid reader; in file
	 * mode the single file is passed. An empty path is reported at level 6, while the other
	 * failures are reported at level 4.
	 */
	private RectGridBL processOpenAsc(CheckInfo checkInfoFinal, CheckInfo checkInfo) {
		RectGridBL rectGridBL = null;
		if (txtEsriAsciiRasterToSection0Dialog.isFileOrFolderFile()==false){
			String fileArea = txtEsriAsciiRasterToSection0Dialog.getOpenAny();
			if (fileArea == null || fileArea.length() == 0) {
				landReport.report(6, "EsriASCIIラスターの入力フォルダが指定されていません");
				return null;
			}
			File fileFolder = new File(fileArea);
			if (fileFolder.exists()==false){
				landReport.report(4, "フォルダ[" + fileArea + "]がありません");
				return null;
			}
			if (fileFolder.isDirectory()==false){
				landReport.report(4, "フォルダ[" + fileArea + "]はフォルダではありません");
				return null;
			}
			// listFiles returns null when the path cannot be listed, which is handled together
			// with an empty folder.
			File[] fileAry = fileFolder.listFiles();
			if (fileAry==null || fileAry.length==0){
				landReport.report(4, "フォルダ[" + fileArea + "]にファイルがありません");
				return null;
			}
			landReport.report(3, "入力フォルダ " + fileFolder.getAbsolutePath());
			
			// The flags are checked in order, so the last one set wins: if both the txt and dat
			// flags are set, "dat" is used. With no flag set, "asc" is used.
			String extensionName = "asc";
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionAsc()){
				extensionName = "asc";
			}
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionTxt()){
				extensionName = "txt";
			}
			if (txtEsriAsciiRasterToSection0Dialog.isExtensionDat()){
				extensionName = "dat";
			}
			ArrayList<File> arrayListFile = new ArrayList<File>(fileAry.length);
			for (int ii=0; ii<fileAry.length; ii++){
				File fileNow = fileAry[ii];
				String fileName = fileNow.getName();
				boolean isExtension = StringUtil.isSameExtension(fileName, extensionName);
				if (isExtension){
					arrayListFile.add(fileNow);
				}
			}
			if (arrayListFile.isEmpty()){
				landReport.report(4, "フォルダ[" + fileArea + "]には拡張子" + extensionName + "のファイルがありません");
				return null;
			}
			Object[] ary = arrayListFile.toArray();
			File[] fileArrayNow = new File[ary.length];
			System.arraycopy(ary, 0, fileArrayNow, 0, ary.length);
			rectGridBL = TXTEsriAsciiPointReaderUtil.createRectGridBl(fileArrayNow, this, landReport);			
		}else{
			String fileArea = txtEsriAsciiRasterToSection0Dialog.getOpenAny();
			if (fileArea == null || fileArea.length() == 0) {
				landReport.report(6, "EsriASCIIラスターの入力ファイルが指定されていません");
				return null;
			}
			File fileNow = new File(fileArea);
			if (fileNow.exists()==false){
				landReport.report(4, "ファイル[" + fileArea + "]がありません");
				return null;
			}
			if (fileNow.isFile()==false){
				landReport.report(4, "ファイル[" + fileArea + "]はファイルではありません");
				return null;
			}
			landReport.report(3, "入力ファイル " + fileNow.getAbsolutePath());
			rectGridBL = TXTEsriAsciiPointReaderUtil.createRectGridBl(fileNow, this, landReport);			
		}
		//ASC読み込み時 チェック情報セット
		if (rectGridBL != null) {
			// Works on a clone, so transformToXY changes only the copy; the grid's own rectangle
			// is left as it is while its outline is added as check info in plane coordinates.
			Rect3d rect3d = (Rect3d) rectGridBL.getRect3d().clone();
			rect3d.transformToXY(txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber());
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			checkInfoFinal.addInfo(1, "EsriASCIIラスターの範囲", polyline3d, rect3d.createPoint3d(), polyline3d);
		}
		return rectGridBL;
	}

	/**
	 * Pairs each row with the next one, for example 0-1, 1-2 and 2-3 for four rows. Each pair gets
	 * a longitude/latitude Segment2d and, when a grid exists, its profile converted to plane XY.
	 * The first profile point's z is stored on the start row and the last one on the end row. An
	 * interior row is first set as the end of one segment and then overwritten as the start of the
	 * next. Rows whose segments have no profile keep the -999.0 default.
	 */
	private DataSetSegment[] processCalc(DataSetRow[] dataSetRow, RectGridBL rectGridBL, CheckInfo checkInfoFinal, CheckInfo checkInfo) {
		Chk.wrt("TXTEsriAsciiRasterToSection0Action::processCalc called");
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		//隣り合う行でセグメントを作成する
		// 0-1, 1-2,...,(Last-1)-Last
		ArrayList<DataSetSegment> arrayListDataSetSegment = new ArrayList<DataSetSegment>();
		// ii always trails jj by one.
		int ii = 0;
		for (int jj=1; jj<dataSetRow.length; jj++){			
			double latitude0 = dataSetRow[ii].getLatitude();
			double latitude1 = dataSetRow[jj].getLatitude();
			double longitude0 = dataSetRow[ii].getLongitude();
			double longitude1 = dataSetRow[jj].getLongitude();
			Segment2d segment2d = new Segment2d(longitude0, latitude0, longitude1, latitude1);
			// Stays null without a grid or profile; the segment is still added so its CSV line is
			// drawn.
			Point4d point4d[] = null;
			if (rectGridBL!=null){
				point4d = RectGridBLProfile.getProfile1(rectGridBL, segment2d);
			}
			if (point4d!=null){
				Chk.wrt("TXTEsriAsciiRasterToSection0Action::processCalc ii=" + ii + " point4d.length = " + point4d.length);
				// Converted in place, so from here on x and y are plane coordinates;
				// getAscPolyline3dHeimen and the plan output rely on this.
				Point4dUtil.transformToXY(point4d, coordSystemNumber);
				//EsriASCIIラスターでの標高
				dataSetRow[ii].setElevationOnEsriAsciiRaster(point4d[0].z);
				dataSetRow[jj].setElevationOnEsriAsciiRaster(point4d[point4d.length-1].z);
				for (int kk=0; kk<point4d.length; kk++){
					Point3d point3d = new Point3d(point4d[kk].x, point4d[kk].y, point4d[kk].z);
					// The inherited counter gives each grid crossing its own check number across
					// all segments.
					consecutiveChecked++;
					checkInfoFinal.addInfo(consecutiveChecked, "EsriASCIIラスターのグリッドとの交差 Z=" + Fmt.fmt(point4d[kk].z, DECIMAL_PLACE_3), point3d, point3d);
				}	
			}
			arrayListDataSetSegment.add(new DataSetSegment(dataSetRow[ii], dataSetRow[jj], point4d));
			ii++;
		}
		Chk.wrt("TXTEsriAsciiRasterToSection0Action::processCalc arrayListDataSetSegment.size = " + arrayListDataSetSegment.size());
		if (arrayListDataSetSegment.isEmpty()){
			return null;
		}
		
		//ArrayListから、DataSetSegment[]を作成する
		Object[] ary = arrayListDataSetSegment.toArray();
		DataSetSegment[] dataSetSegment = new DataSetSegment[ary.length];
		System.arraycopy(ary, 0, dataSetSegment, 0, ary.length);
		return dataSetSegment;
	}

	/**
	 * Section drawing: x grows by each segment's horizontal length and y is elevation. Each
	 * segment draws its CSV line, a full-height marker and a station number at its start, and its
	 * raster profile with an optional raised copy. The X and Y axes with ticks are then added
	 * around them.
	 */
	private void processSaveDxfJudan(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double takeOffElevationAsc) {
		String outputFileArea = txtEsriAsciiRasterToSection0Dialog.getSaveDxfJudan();
		if (outputFileArea==null || outputFileArea.length()==0) {
			return;
		}
		if (StringUtil.isSameExtension(outputFileArea, "dxf")==false){
			outputFileArea = outputFileArea + ".dxf";
		}
		File fileDxf = new File(outputFileArea);
		DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());
		//レイヤーを作成
		boolean isAscUp = txtEsriAsciiRasterToSection0Dialog.isAddParallelPolyline();
		// Stays 0.0 unless the parallel-line option is on, and the ASC_UP layer is created only in
		// that case.
		double ascUp = 0.0;
		if (isAscUp){
			ascUp = txtEsriAsciiRasterToSection0Dialog.getAddParallelPolyline();
		}
		dxfData.addLayer(LAYER_NAME_0, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, DXF_COLOR_CSV, 0);
		dxfData.addLayer(LAYER_NAME_ASC_0, DXF_COLOR_ASC_0, 0);
		if (isAscUp){
			dxfData.addLayer(LAYER_NAME_ASC_1, DXF_COLOR_ASC_1, 0);
		}
		// Rows whose mode is not 1 get dashed markers.
		dxfData.addLayer(LAYER_NAME_ALTITUDEMODE_0, 7, 0).setLineKind("DASHED");//Litchi0
		dxfData.addLayer(LAYER_NAME_ALTITUDEMODE_1, 7, 0);//Litchi1
					
		int totalNumberOfEntity = 0;
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		//全セグメントの範囲
		Rect3d rect3d = new Rect3d();
		for (int ii=0; ii<dataSetSegment.length; ii++){
			Rect3d rect3dNow = dataSetSegment[ii].getRect3d(coordSystemNumber, takeOffElevationAsc);
			if (rect3dNow != null){
				rect3d.expand(rect3dNow);				
			}
		}
		Rect3d rect3dRound = (Rect3d)rect3d.clone();
		rect3dRound.expandRoundZ(ROUND_Z_10_METER);
				
		//CSV ポリライン
		//ASC ポリライン
		double horizontalDistance = 0.0;
		// Without a license only segments 0 to 9 are drawn, and the running distance, the X axis
		// and the ticks cover only those. The end marker is then missing whenever there are more
		// than ten segments.
		boolean isPassLicense = hasLicense;
		for (int ii=0; ii<dataSetSegment.length; ii++){
			if (isPassLicense==false && ii>=10){
				break;
			}
			Polyline2d polyline2dCsv = dataSetSegment[ii].getCsvPolyline2dJudan(coordSystemNumber, takeOffElevationAsc);
			if (polyline2dCsv != null){
				// Shifting by the running distance starts this segment where the previous one
				// ended. For example, with lengths 120 m and 80 m, the second segment starts at
				// x=120 and the axis ends at 200.
				polyline2dCsv.shiftX(horizontalDistance);
				dxfData.addPolyline(polyline2dCsv, LAYER_NAME_CSV);
				totalNumberOfEntity++;
				//CSV 点 文字
				double x = polyline2dCsv.getFirstX();
				DataSetRow dataSetRowNow = dataSetSegment[ii].getDataSetRow0();
				if (dataSetRowNow.isAltitudeModeFromEsriAsciiRaster()){//Litchiのラスター
					dxfData.addLine(x, rect3dRound.minZ, 0.0, x, rect3dRound.maxZ, 0.0, LAYER_NAME_ALTITUDEMODE_1);
				}else{
					dxfData.addLine(x, rect3dRound.minZ, 0.0, x, rect3dRound.maxZ, 0.0, LAYER_NAME_ALTITUDEMODE_0);
				}
				totalNumberOfEntity++;
				// Station labels are 1-based row numbers placed at the top of the marker.
				dxfData.addText("" + (ii + 1), "STANDARD", x, rect3dRound.maxZ, 0.0, DXF_TXT_HEIGHT_05, DXF_TXT_HEIGHT_05, 0.0, false, "0", 256);//測点の名前
				//ラスト
				if (ii==dataSetSegment.length-1){
					x = polyline2dCsv.getLastX();
					DataSetRow dataSetRow1 = dataSetSegment[ii].getDataSetRow1();
					if (dataSetRow1.isAltitudeModeFromEsriAsciiRaster()){//Litchiのラスター
						dxfData.addLine(x, rect3dRound.minZ, 0.0, x, rect3dRound.maxZ, 0.0, LAYER_NAME_ALTITUDEMODE_1);
					}else{
						dxfData.addLine(x, rect3dRound.minZ, 0.0, x, rect3dRound.maxZ, 0.0, LAYER_NAME_ALTITUDEMODE_0);
					}
					totalNumberOfEntity++;
					dxfData.addText("" + (ii + 2), "STANDARD", x, rect3dRound.maxZ, 0.0, DXF_TXT_HEIGHT_05, DXF_TXT_HEIGHT_05, 0.0, false, "0", 256);//測点の名前
				}
			}
			// Shifted by the same running distance; the profile's own offset from the start row is
			// added in getAscPolyline2dJudan.
			Polyline2d polyline2dAsc = dataSetSegment[ii].getAscPolyline2dJudan(coordSystemNumber, takeOffElevationAsc);
			if (polyline2dAsc != null){
				polyline2dAsc.shiftX(horizontalDistance);
				dxfData.addPolyline(polyline2dAsc, LAYER_NAME_ASC_0);
				totalNumberOfEntity++;
				if (isAscUp){
					Polyline2d polyline2dAscUp = (Polyline2d)polyline2dAsc.clone();
					polyline2dAscUp.shiftY(ascUp);
					dxfData.addPolyline(polyline2dAscUp, LAYER_NAME_ASC_1);
					totalNumberOfEntity++;
				}
			}
			// getHorizontalDistance returns 0.0 when a coordinate conversion fails, so a failed
			// segment adds no length.
			double horizontalDistanceNow = dataSetSegment[ii].getHorizontalDistance(coordSystemNumber, takeOffElevationAsc);
			horizontalDistance += horizontalDistanceNow;
			totalNumberOfEntity++;
		}
			
		//X軸
		Polyline2d polyline2d = new Polyline2d(2);
		polyline2d.add(0.0, rect3dRound.minZ);
		polyline2d.add(horizontalDistance, rect3dRound.minZ);			
		dxfData.addPolyline(polyline2d, LAYER_NAME_0);
		totalNumberOfEntity++;
		//X軸上に目盛、文字 100m毎
		for (int ii=0; ii<10000; ii++){
			double tickX = DXF_HORIZONTAL_PITCH_100 * ii;
			if (tickX >= horizontalDistance){
				break;
			}
			polyline2d = new Polyline2d(2);
			polyline2d.add(tickX, rect3dRound.minZ);
			polyline2d.add(tickX, rect3dRound.minZ-5.0);
			dxfData.addPolyline(polyline2d, LAYER_NAME_0);
			totalNumberOfEntity++;
			//文字
			dxfData.addText(Fmt.fmt(tickX,0) + "m", "STANDARD", tickX, rect3dRound.minZ-10.0, 0.0, DXF_TXT_HEIGHT_05, DXF_TXT_HEIGHT_05, 0.0, false, "0", 256);
		}
		//Y軸上に目盛、文字 10m毎
		for (int ii=0; ii<10000; ii++){
			double y = rect3dRound.minZ + 10.0 * ii;
			if (y > rect3dRound.maxZ){
				break;
			}
			polyline2d = new Polyline2d(2);
			polyline2d.add(0.0-5.0, y);
			polyline2d.add(0.0, y);
			dxfData.addPolyline(polyline2d, LAYER_NAME_0);
			totalNumberOfEntity++;
			//文字
			dxfData.addText(Fmt.fmt(y,0) + "m", "STANDARD", 0.0-20.0, y, 0.0, DXF_TXT_HEIGHT_05, DXF_TXT_HEIGHT_05, 0.0, false, "0", 256);
		}
		dxfData.updateDataRect();
		
		ArrayList[][] arrayListAry = null;					
		// Without a license the writer is told to mask the output.
		boolean fMasked = isPassLicense==false;
		boolean fSaveSuccess = dxfData.writeToFile(fileDxf.getAbsolutePath(), arrayListAry, fMasked, landReport);
		if (fSaveSuccess) {
			landReport.reportSave(fileDxf, "エンティティ数 = " + Fmt.insertComma(totalNumberOfEntity));
		}
	}

	//平面
	private void processSaveDxfHeimen(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double takeOffElevationAsc) {		
		// Plan drawing in plane XY: each segment's CSV line and raster profile, plus a row number
		// at every row's position. Unlike the section drawing, there is no ten-segment limit here;
		// only the masked flag depends on the license. Rows whose coordinate conversion fails get
		// no label.
		String outputFileArea = txtEsriAsciiRasterToSection0Dialog.getSaveDxfHeimen();
		if (outputFileArea==null || outputFileArea.length()==0) {
			return;
		}
		if (StringUtil.isSameExtension(outputFileArea, "dxf")==false){
			outputFileArea = outputFileArea + ".dxf";
		}
		File fileDxf = new File(outputFileArea);
		DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());
		//レイヤーを作成
		dxfData.addLayer(LAYER_NAME_0, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, DXF_COLOR_CSV, 0);
		dxfData.addLayer(LAYER_NAME_ASC_0, DXF_COLOR_ASC_0, 0);
		
		int totalNumberOfEntity = 0;
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		//CSVが用意したポイントを結んだ平面のライン		
		for (int ii=0; ii<dataSetSegment.length; ii++){			
			Polyline3d polyline3dCsvHeimen = dataSetSegment[ii].getCsvPolyline3dHeimen(coordSystemNumber, takeOffElevationAsc);
			if (polyline3dCsvHeimen != null){				
				dxfData.addPolyline(polyline3dCsvHeimen, LAYER_NAME_CSV);
				totalNumberOfEntity++;
			}			
		}			
		//Ascの線形
		for (int ii=0; ii<dataSetSegment.length; ii++){			
			Polyline3d polyline3dAscHeimen = dataSetSegment[ii].getAscPolyline3dHeimen();
			if (polyline3dAscHeimen != null){				
				dxfData.addPolyline(polyline3dAscHeimen, LAYER_NAME_ASC_0);
				totalNumberOfEntity++;
			}			
		}
		//数字のみ
		for (int ii=0; ii<dataSetRow.length; ii++){			
			Point3d point3d = dataSetRow[ii].getPoint3dXy(coordSystemNumber, takeOffElevationAsc);
			if (point3d!=null){
				dxfData.addText("" + (ii + 1), "STANDARD", point3d.x, point3d.y, point3d.z, DXF_TXT_HEIGHT_05, DXF_TXT_HEIGHT_05, 0.0, false, "0", 256);//測点の名前
				totalNumberOfEntity++;
			}
		}
		dxfData.updateDataRect();
		
		ArrayList[][] arrayListAry = null;					
		boolean isPassLicense = hasLicense;
		boolean fMasked = isPassLicense==false;
		boolean fSaveSuccess = dxfData.writeToFile(fileDxf.getAbsolutePath(), arrayListAry, fMasked, landReport);
		if (fSaveSuccess) {
			landReport.reportSave(fileDxf, "エンティティ数 = " + Fmt.insertComma(totalNumberOfEntity));
		}
	}

	/**
	 * Writes two verticals: "1" through every CSV row with line type 1, and "2" along the joined
	 * raster profiles with line type 2. Vertical 2 is added only when the joined profiles have at
	 * least two points. The save is reported after the write call whatever that call returns.
	 */
	private void processSaveSim(DataSetRow[] dataSetRow, DataSetSegment[] dataSetSegment, double takeOffElevationAsc) {
		String outputFileArea = txtEsriAsciiRasterToSection0Dialog.getSaveSim();
		if (outputFileArea==null || outputFileArea.length()==0) {
			return;
		}
		if (StringUtil.isSameExtension(outputFileArea, "sim")==false){
			outputFileArea = outputFileArea + ".sim";
		}
		File fileSim = new File(outputFileArea);		
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();
		
		SIMData simData = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());
		
		//CSVの点を結んだ線形 XY
		Polyline3d polyline3d1 = new Polyline3d(dataSetRow.length);
		for (int ii=0; ii<dataSetRow.length; ii++){
			polyline3d1.add(dataSetRow[ii].getPoint3dXy(coordSystemNumber, takeOffElevationAsc));
		}		
	
		//SIMVertical
		//CSVの2次元に変換した線形
		Polyline2d polyline2dSection = Polyline3dUtil.createPolyline2dSection(polyline3d1);
		int[] typeAry = new int[polyline2dSection.size()];//線形種 全部同じ
		for (int ii=0; ii<typeAry.length; ii++){
			typeAry[ii] = 1;
		}
		simData.addVertical(new SIMVertical("1", "CSV", polyline2dSection, polyline3d1, null, typeAry, simData, 0));

		//ASCの線形をつなげる
		Polyline3d polyline3d2 = new Polyline3d(1000000);			
		for (int ii=0; ii<dataSetSegment.length; ii++){			
			Polyline3d polyline3dAscHeimen = dataSetSegment[ii].getAscPolyline3dHeimen();
			if (polyline3dAscHeimen != null){				
				int numberOfPoint = polyline3dAscHeimen.size();
				double[] xAry = polyline3dAscHeimen.getX();
				double[] yAry = polyline3dAscHeimen.getY();
				double[] zAry = polyline3dAscHeimen.getZ();
				for (int jj=0; jj<numberOfPoint; jj++){
					polyline3d2.add(xAry[jj], yAry[jj], zAry[jj]);
				}
			}
		}
		if (polyline3d2.size() >= 2){		
			// Coinciding points, such as a segment's last point meeting the next segment's first,
			// are handled by removeSamePoint before the section is built.
			polyline3d2.removeSamePoint(true);
			Polyline2d polyline2dSection2 = Polyline3dUtil.createPolyline2dSection(polyline3d2);
			typeAry = new int[polyline2dSection2.size()];//線形種 全部同じ
			for (int ii=0; ii<typeAry.length; ii++){
				typeAry[ii] = 2;
			}
			simData.addVertical(new SIMVertical("2", "ASC", polyline2dSection2, polyline3d2, null, typeAry, simData, 0));
		}
		//SimWriter
		SIMWriter simWriter = new SIMWriter();
		boolean isPassLicense = hasLicense;
		boolean fMasked = isPassLicense==false;
		simWriter.writeSimFile(fileSim.getAbsolutePath(), simData, landReport, fMasked);
		landReport.reportSave(fileSim);
	}
	
	//確認用のチェック情報を追加する
	private void processConfirm(DataSetSegment[] dataSetSegment, double takeOffElevationAsc, CheckInfo checkInfo) {
		int coordSystemNumber = txtEsriAsciiRasterToSection0Dialog.getCoordSystemNumber();		
		for (int ii=0; ii<dataSetSegment.length; ii++){
			Polyline3d polyline3dCsvHeimen = dataSetSegment[ii].getCsvPolyline3dHeimen(coordSystemNumber, takeOffElevationAsc);
			if (polyline3dCsvHeimen != null){
				Polyline3d polyline3d = (Polyline3d)polyline3dCsvHeimen.clone();
				Point3d pt = polyline3d.getFirstPoint();
				checkInfo.addInfo(ii+1, (ii+1) + "-" + (ii+2), polyline3d, pt, polyline3d);
			}			
		}
	}

	/**
	 * Wraps one CSV row: column 0 is latitude, column 1 longitude and column 2 altitude. Values
	 * are parsed again on every call. The raster elevation stays at -999.0 until processCalc sets
	 * it.
	 */
	private class DataSetRow{
		private final String[] stringRow; 
		private double elevationOnEsriAsciiRaster = -999.0;
		
		DataSetRow(String[] stringRow){
			this.stringRow = stringRow;
		}
		
		double getLatitude(){
			return StringUtil.parseDouble(stringRow[0]);			
		}
		
		double getLongitude(){
			return StringUtil.parseDouble(stringRow[1]);
		}
		
		double getAltitudeRowThree() {
			return StringUtil.parseDouble(stringRow[2]);
		}
		
		//38列目(0から)が1ならEsriASCIIラスター基準の高度
		boolean isAltitudeModeFromEsriAsciiRaster() {
			// A row with 38 columns or fewer, an empty cell, or a non-integer value counts as mode
			// 0, so its altitude is taken relative to the take-off elevation.
			if (stringRow.length > 38){
				String modeString = stringRow[38];
				if (modeString != null && modeString.length()>0 && StringUtil.isIntegerNumber(modeString)){
					int mode = StringUtil.parseInt(modeString);
					Chk.wrt("TXTEsriAsciiRasterToSection0Action::DataSetRow::isAltitudeModeFromEsriAsciiRaster number = " + mode);
					if (mode==1){
						return true;
					}
				}
			}	
			return false;
		}
		
		/**
		 * BL2XY returns its result in static fields, so they are read straight after the call.
		 * Returns null when the conversion fails, and callers skip that geometry.
		 */
		Point3d getPoint3dXy(int coordSystemNumber, double takeOffElevation){
			double latitude = getLatitude();
			double longitude = getLongitude();
			boolean fExists = BL2XY.calcXYDegree(longitude, latitude, coordSystemNumber);
			if (fExists){
				double x = BL2XY.coordinateX;
				double y = BL2XY.coordinateY;
				double altitude = getElevationWithRowAM(takeOffElevation);
				return new Point3d(x, y, altitude);	
			}else{
				ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetRow::getPoint3dXy fail");
				return null;
			}
		}
		
		/**
		 * Column 2 is treated as relative height. Example: with 50 in column 2 and a take-off
		 * elevation of 120.5, the result is 170.5; for a mode-1 row with a raster elevation of
		 * 98.2, it is 148.2.
		 */
		double getElevationWithRowAM(double takeOffElevation) {
			double altitudeRowThree = getAltitudeRowThree();
			if (isAltitudeModeFromEsriAsciiRaster()){
					return altitudeRowThree + elevationOnEsriAsciiRaster;
			}else{
				return altitudeRowThree + takeOffElevation;
			}
		}
		
		void setElevationOnEsriAsciiRaster(double elevationOnEsriAsciiRaster) {
			this.elevationOnEsriAsciiRaster = elevationOnEsriAsciiRaster;			
		}
	}
	
	/**
	 * A pair of consecutive rows plus their raster profile, which holds plane XY after processCalc
	 * or is null. All geometry is rebuilt on each call from the rows' current values.
	 */
	private class DataSetSegment{
		final DataSetRow dataSetRow0;
		final DataSetRow dataSetRow1;
		final Point4d[] point4d;
		
		DataSetSegment(DataSetRow dataSetRow0, DataSetRow dataSetRow1, Point4d point4d[]){
			this.dataSetRow0 = dataSetRow0;
			this.dataSetRow1 = dataSetRow1;
			this.point4d = point4d;
		}
		
		DataSetRow getDataSetRow0(){
			return dataSetRow0;						
		}
		
		DataSetRow getDataSetRow1(){
			return dataSetRow1;			
		}
		
		Point4d[] getPoint4d(){
			return point4d;			
		}
				
		/**
		 * Straight plane distance between the two rows; it is never negative.
		 */
		double getHorizontalDistance(int coordSystemNumber, double takeOffElevation){
			Point3d point3d0 = dataSetRow0.getPoint3dXy(coordSystemNumber, takeOffElevation);
			Point3d point3d1 = dataSetRow1.getPoint3dXy(coordSystemNumber, takeOffElevation);
			if (point3d0!=null && point3d1!=null){
				double dx = point3d1.x - point3d0.x;
				double dy = point3d1.y - point3d0.y;
				double horizontalDistance = Math.sqrt(dx * dx + dy * dy);
				//0.0以上
				return horizontalDistance;
			}else{
				ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getHorizontalDistance fail");				
				return 0.0;
			}
		}

		/**
		 * Returns a two-point line, or null when either row fails to convert.
		 */
		Polyline3d getCsvPolyline3dHeimen(int coordSystemNumber, double takeOffElevation) {
			Point3d point3d0 = dataSetRow0.getPoint3dXy(coordSystemNumber, takeOffElevation);
			Point3d point3d1 = dataSetRow1.getPoint3dXy(coordSystemNumber, takeOffElevation);
			if (point3d0!=null && point3d1!=null){
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(point3d0);
				polyline3d.add(point3d1);
				return polyline3d;
			}
			ErrorLog.println("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getCsvPolyline3dHeimen fail");
			return null;			
		}

		Polyline2d getCsvPolyline2dJudan(int coordSystemNumber, double takeOffElevation) {
			Polyline3d polyline3dCsvHeimen = getCsvPolyline3dHeimen(coordSystemNumber, takeOffElevation);
			if (polyline3dCsvHeimen==null){
				return null;				
			}
			return Polyline3dUtil.createPolyline2dSection(polyline3dCsvHeimen);
		}

		/**
		 * Builds a new polyline from the profile points on every call, so callers may change it
		 * freely.
		 */
		Polyline3d getAscPolyline3dHeimen() {
			if (point4d==null){
				return null;				
			}
			Polyline3d polyline3d = new Polyline3d(point4d.length);
			for (int ii=0; ii<point4d.length; ii++){
				polyline3d.add(point4d[ii].x, point4d[ii].y, point4d[ii].z);
			}
			return polyline3d;
		}
		
		/**
		 * The profile can start away from the start row, for example at the first grid crossing.
		 * It is shifted along x by its plane distance from the row, so a crossing 3 m from the row
		 * starts at x=3 in the section.
		 */
		Polyline2d getAscPolyline2dJudan(int coordSystemNumber, double takeOffElevation) {
			Polyline3d polyline3dAscHeimen = getAscPolyline3dHeimen();
			if (polyline3dAscHeimen==null){
				return null;				
			}
			Polyline2d polyline2dAsc = Polyline3dUtil.createPolyline2dSection(polyline3dAscHeimen);
			Point3d point3dStart = dataSetRow0.getPoint3dXy(coordSystemNumber, takeOffElevation);
			double x0 = polyline3dAscHeimen.getFirstX();
			double y0 = polyline3dAscHeimen.getFirstY();
			double dx = x0 - point3dStart.x;
			double dy = y0 - point3dStart.y;
			double dist2 = dx * dx + dy * dy;
			if (dist2 > 0.0){
				double dist = Math.sqrt(dist2);
				Chk.wrt("TXTEsriAsciiRasterToSection0Action::DataSetSegment::getAscPolyline2dJudan dist = " + dist);
				polyline2dAsc.shiftX(dist);
			}
			return polyline2dAsc;
		}
		
		/**
		 * Box covering the CSV line and the profile; it stays empty when neither is available, and
		 * the caller then merges nothing from it.
		 */
		Rect3d getRect3d(int coordSystemNumber, double takeOffElevation) {
			Rect3d rect3d = new Rect3d();
			Polyline3d polyline3dCsvHeimen = getCsvPolyline3dHeimen(coordSystemNumber, takeOffElevation);
			if (polyline3dCsvHeimen!=null){
				rect3d.expand(polyline3dCsvHeimen);
			}
			Polyline3d polyline3dAscHeimen = getAscPolyline3dHeimen();
			if (polyline3dAscHeimen!=null){
				rect3d.expand(polyline3dAscHeimen);
			}
			return rect3d;
		}
	}

}
