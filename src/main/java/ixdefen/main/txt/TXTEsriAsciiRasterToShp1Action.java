/*
 * Compares two Esri ASCII grids of the same area, taken at different times, and writes the change
 * in height at each grid point to point or polygon SHP files and to DXF files of vertical lines.
 * processDialog checks the license and shows the dialog; on OK, process00 passes through process01
 * to process05, each step checking its inputs and handing on to the next. For every current .asc
 * file whose base name matches a past one, process05 reads both grids, pairs the points at the
 * same XY, and passes the pairs to processSaveShp and processSaveDxf. While a reader runs, the
 * shared list arrayListPoint3d_private is filled through the processXyz callback, so it must be
 * allocated before each read and is cleared afterwards. A missing license does not stop the run,
 * but it sets a flag on every file written.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.asc.ASCFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 汎用 - TXTファイル - ASCIIグリッドファイル - 現在と過去の格子点の高さの変化量をSHPファイル／DXFファイルに出力 */
public class TXTEsriAsciiRasterToShp1Action extends WelraTroAction implements PointProcessor {
	private static final long serialVersionUID = 1L; // Serializableインターフェースを実装するクラスのバージョン番号
	/** メニュー名 */
	private static final String MENU_NAME = "EsriASCII\u30e9\u30b9\u30bf\u30fc(RTHM)\u306e\u5909\u5316\u91cf";
	/** 項目名－ID */
	private static final String FIELD_NAME_ID = "ID";
	/** 項目名－X [N(13,3)] */
	private static final String FIELD_NAME_X = "X";
	/** 項目名－Y [N(13,3)] */
	private static final String FIELD_NAME_Y = "Y";
	/** 項目名－Z(現在) [N(13,3)] */
	private static final String FIELD_NAME_Z_CURR = "Z_curr";
	/** 項目名－Z(過去) [N(13,3)] */
	private static final String FIELD_NAME_Z_PAST = "Z_past";
	/** 項目名－Z(現在-過去) [N(13,3)] */
	private static final String FIELD_NAME_Z_DIFF = "Z_diff";
	/** 項目名－色 [C(10)] */
	private static final String FIELD_NAME_COLOR = "COLOR";
	/** XYZの小数点以下の有効桁数 */
	private static final int DECIMAL_LENGTH_3 = 3;
	/** ASCIIファイル座標値読み込み用の点リスト */
	private ArrayList arrayListPoint3d_private = null;
	/** ダイアログ */
	private TXTEsriAsciiRasterToShp1Dialog txtEsriAsciiRasterToShp1Dialog;
	/*****************************************************************************************************
	 * コンストラクタ
	 * @param actionDialog ダイアログ表示／非表示
	 * @param appMediator MDI画面のメインフレーム */
	public TXTEsriAsciiRasterToShp1Action(boolean actionDialog, AppMediator appMediator) {
		super(MENU_NAME, actionDialog, appMediator);
	}
	/*****************************************************************************************************
	 * ライセンスを確認する */
	private void processCheckLicense() {
		// hasLicense is only ever set to true here, so a failed check leaves the value it already
		// had.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	/*****************************************************************************************************
	 * メニューボタン - ダイアログを表示
	 * @return true=OK／false=キャンセル */
	@Override
	public boolean processDialog() {
		// The license is checked before the dialog opens; without one, the user must confirm in
		// order to go on, and all later outputs get the no-license flag.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3092\u6539\u5909\u3057\u307e\u3059")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once and then reused; later calls only run
		// initialize again, so the size and position stay as they were.
		if (txtEsriAsciiRasterToShp1Dialog == null) {
			txtEsriAsciiRasterToShp1Dialog = new TXTEsriAsciiRasterToShp1Dialog(MENU_NAME, appMediator);
			txtEsriAsciiRasterToShp1Dialog.initialize();
			txtEsriAsciiRasterToShp1Dialog.pack();
			txtEsriAsciiRasterToShp1Dialog.setLocationToCenter(landFrame);
		} else {
			txtEsriAsciiRasterToShp1Dialog.initialize();
		}
		txtEsriAsciiRasterToShp1Dialog.setVisible(true);
		// Returns true only when the dialog was closed with OK.
		if (!txtEsriAsciiRasterToShp1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/*****************************************************************************************************
	 * ダイアログの[OK]ボタンを押したときに実行される
	 * @param infoCurr チェック情報
	 * @param infoPast チェック情報
	 * @param dataRect 範囲
	 * @return 常にtrue */
	@Override
	public boolean process00(CheckInfo infoCurr, CheckInfo infoPast, Rect3d dataRect) {
		// Returns true even when no file could be processed; failures show only in the report.
		process01(infoCurr, infoPast, dataRect);
		return true;
	}
	/*****************************************************************************************************
	 * ライセンスを報告して処理を実行し、読み込み用の点リストを解放する */
	private void process01(CheckInfo infoCurr, CheckInfo infoPast, Rect3d dataRect) {
		// A missing license is reported but does not stop the run.
		if (!hasLicense) {
			landReport.report(4, "" + menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		// The finally block clears the shared point list even if an exception escapes, so a large
		// buffer is not kept between runs.
		try {
			process02(infoCurr, infoPast, dataRect);
		} finally {
			arrayListPoint3d_private = null;
		}
	}
	/*****************************************************************************************************
	 * ダイアログの設定を報告する */
	public void process02(CheckInfo infoCurr, CheckInfo infoPast, Rect3d dataRect) {
		// These settings are read here only to report them; processSaveShp reads them again from
		// the dialog when it writes.
		boolean addID = txtEsriAsciiRasterToShp1Dialog.isAddID();
		landReport.report(3, "\u30d5\u30a3\u30fc\u30eb\u30c9\u300cID\u300d\u3092\u4ed8\u3051\u308b = " + addID);
		int coordSystemNumber = txtEsriAsciiRasterToShp1Dialog.getCoordSystemNumber();
		landReport.report(3, "\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb\u756a\u53f7 = " + coordSystemNumber);
		process03(infoCurr, infoPast, dataRect);
		return;
	}
	/*****************************************************************************************************
	 * 入力フォルダと出力フォルダを確認する */
	public void process03(CheckInfo infoCurr, CheckInfo infoPast, Rect3d dataRect) {
		// Both input folders are required: a null or empty path, a path that does not exist, or
		// one that is not a directory stops the whole run before any file is read.
		String openAscCurrent = txtEsriAsciiRasterToShp1Dialog.getOpenAscCurrent();
		if (openAscCurrent == null || openAscCurrent.length() == 0) {
			landReport.report(4, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\uff08\u73fe\u5728\uff09\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File folderOpenAscCurrent = new File(openAscCurrent);
		if (!folderOpenAscCurrent.exists()) {
			landReport.report(4, "" + openAscCurrent + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		if (!folderOpenAscCurrent.isDirectory()) {
			landReport.report(4, "" + openAscCurrent + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		String openAscPast = txtEsriAsciiRasterToShp1Dialog.getOpenAscPast();
		if (openAscPast == null || openAscPast.length() == 0) {
			landReport.report(4, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\uff08\u904e\u53bb\uff09\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File folderOpenAscPast = new File(openAscPast);
		if (!folderOpenAscPast.exists()) {
			landReport.report(4, "" + openAscPast + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		if (!folderOpenAscPast.isDirectory()) {
			landReport.report(4, "" + openAscPast + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// Each output folder is optional; an empty path leaves it null, and process05 then skips
		// that kind of output. A non-empty path that is not a valid directory stops the run. If
		// all three are empty, the files are still read and paired, and infoCurr is still updated.
		File folderSaveShpPoint = null;
		String saveShpPoint = txtEsriAsciiRasterToShp1Dialog.getSaveShpPoint();
		if (saveShpPoint != null && saveShpPoint.length() > 0) {
			folderSaveShpPoint = new File(saveShpPoint);
			if (!folderSaveShpPoint.exists()) {
				landReport.report(4, "" + saveShpPoint + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if (!folderSaveShpPoint.isDirectory()) {
				landReport.report(4, "" + saveShpPoint + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		File folderSaveShpPolygon = null;
		String saveShpPolygon = txtEsriAsciiRasterToShp1Dialog.getSaveShpPolygon();
		if (saveShpPolygon != null && saveShpPolygon.length() > 0) {
			folderSaveShpPolygon = new File(saveShpPolygon);
			if (!folderSaveShpPolygon.exists()) {
				landReport.report(4, "" + saveShpPolygon + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if (!folderSaveShpPolygon.isDirectory()) {
				landReport.report(4, "" + saveShpPolygon + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		File folderSaveDxfVerticalLine = null;
		String saveDxfVerticalLine = txtEsriAsciiRasterToShp1Dialog.getSaveDxfVerticalLine();
		if (saveDxfVerticalLine != null && saveDxfVerticalLine.length() > 0) {
			folderSaveDxfVerticalLine = new File(saveDxfVerticalLine);
			if (!folderSaveDxfVerticalLine.exists()) {
				landReport.report(4, "" + saveDxfVerticalLine + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if (!folderSaveDxfVerticalLine.isDirectory()) {
				landReport.report(4, "" + saveDxfVerticalLine + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		process04(folderOpenAscCurrent, folderOpenAscPast, folderSaveShpPoint, folderSaveShpPolygon, folderSaveDxfVerticalLine, infoCurr, infoPast);
	}
	/*****************************************************************************************************
	 * 現在と過去のフォルダから同じ名前の.ascファイルを組み合わせて処理する */
	public void process04(File folderOpenAscCurrent, File folderOpenAscPast, File folderSaveShpPoint, File folderSaveShpPolygon, File folderSaveDxfVerticalLine, CheckInfo infoCurr,
			CheckInfo infoPast) {
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderOpenAscCurrent = " + folderOpenAscCurrent.getAbsolutePath());
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderOpenAscPast = " + folderOpenAscPast.getAbsolutePath());
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderSaveShpPolygon = " + (folderSaveShpPolygon != null ? folderSaveShpPolygon.getAbsolutePath() : null));
		// A null listing for either folder ends the run here with no report of its own.
		File[] fileOpenAscCurrent = ASCFileUtil.listupAcsFile(folderOpenAscCurrent, landReport);
		File[] fileOpenAscPast = ASCFileUtil.listupAcsFile(folderOpenAscPast, landReport);
		if (fileOpenAscCurrent == null || fileOpenAscPast == null) {
			return;
		}
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 fileOpenAscCurrent.length = " + fileOpenAscCurrent.length);
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 fileOpenAscPast.length = " + fileOpenAscPast.length);
		landReport.report(3, "" + folderOpenAscCurrent.getAbsolutePath() + " .asc\u30d5\u30a1\u30a4\u30eb\u306e\u6570 = " + fileOpenAscCurrent.length);
		landReport.report(3, "" + folderOpenAscPast.getAbsolutePath() + " .asc\u30d5\u30a1\u30a4\u30eb\u306e\u6570 = " + fileOpenAscPast.length);
		appMediator.showReportLastRow();
		File fileOpenAscCurrentOne;
		File fileOpenAscPastOne;
		// Files are paired by base name, ignoring case: each current file is compared with every
		// past file, so "A01.asc" and "a01.asc" match. A current file with no past counterpart is
		// skipped silently.
		for (int i = 0; i < fileOpenAscCurrent.length; i++) {
			fileOpenAscCurrentOne = fileOpenAscCurrent[i];
			// Progress text is set once for each current file, for example "3 / 10 A03.asc".
			measureString0 = "" + (i + 1) + " / " + fileOpenAscCurrent.length + " " + fileOpenAscCurrentOne.getName();
			String bodyNameCurrent = StringUtil.getBodyName(fileOpenAscCurrentOne.getName());
			for (int k = 0; k < fileOpenAscPast.length; k++) {
				fileOpenAscPastOne = fileOpenAscPast[k];
				String bodyNamePast = StringUtil.getBodyName(fileOpenAscPastOne.getName());
				if (bodyNamePast.compareToIgnoreCase(bodyNameCurrent) == 0) {
					process05(fileOpenAscCurrentOne, fileOpenAscPastOne, folderSaveShpPoint, folderSaveShpPolygon, folderSaveDxfVerticalLine, infoCurr, infoPast);
					appMediator.showReportLastRow();
				}
			}
		}
		return;
	}
	/*****************************************************************************************************
	 * 現在と過去の.ascファイルを読み込み、同じ位置の格子点を組み合わせて出力する */
	public void process05(File fileOpenAscCurrent, File fileOpenAscPast, File folderSaveShpPoint, File folderSaveShpPolygon, File folderSaveDxfVerticalLine, CheckInfo infoCurr,
			CheckInfo infoPast) {
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 fileOpenAscCurrent = " + fileOpenAscCurrent.getAbsolutePath());
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 fileOpenAscPast = " + fileOpenAscPast.getAbsolutePath());
		// The reader object is kept after the read, because the cell size is taken from it
		// afterwards.
		TXTEsriAsciiPointReader txtEsriAsciiPointReaderCurrent = new TXTEsriAsciiPointReader();
		Point3d point3dCurrentArray[] = null;
		// The list must exist before readWhole runs, since processXyz appends each point to it;
		// room for one million points is reserved in advance.
		arrayListPoint3d_private = new ArrayList(1000000);
		try {
			// If the read fails, this pair is dropped and no output is written for it.
			if (!txtEsriAsciiPointReaderCurrent.readWhole(fileOpenAscCurrent, this, this, landReport)) {
				return;
			}
			// The points are copied into an array before the finally block clears the list; the
			// list is then allocated again for the past grid.
			point3dCurrentArray = Point3dUtil.systemArraycopy(arrayListPoint3d_private);
		} finally {
			arrayListPoint3d_private = null;
		}
		if (point3dCurrentArray == null) {
			return;
		}
		double cellsizeCurrent = txtEsriAsciiPointReaderCurrent.getCellSize();
		TXTEsriAsciiPointReader txtEsriAsciiPointReaderPast = new TXTEsriAsciiPointReader();
		Point3d point3dPastArray[] = null;
		arrayListPoint3d_private = new ArrayList(1000000);
		try {
			if (!txtEsriAsciiPointReaderPast.readWhole(fileOpenAscPast, this, this, landReport)) {
				return;
			}
			point3dPastArray = Point3dUtil.systemArraycopy(arrayListPoint3d_private);
		} finally {
			arrayListPoint3d_private = null;
		}
		if (point3dPastArray == null) {
			return;
		}
		double cellsizePast = txtEsriAsciiPointReaderPast.getCellSize();
		// The grids can be compared only if their cell sizes agree, as tested by Geom2d.isSame;
		// otherwise both sizes are reported and the pair is skipped.
		if (!Geom2d.isSame(cellsizeCurrent, cellsizePast)) {
			landReport.report(4, "" + fileOpenAscCurrent.getAbsolutePath() + " cellsize = " + cellsizeCurrent);
			landReport.report(4, "" + fileOpenAscPast.getAbsolutePath() + " cellsize = " + cellsizePast);
			landReport.report(4, "cellsize\u304c\u7570\u306a\u308a\u307e\u3059");
			return;
		}
		// The bounding rectangle and point count of the past grid set up the PointChecker. Each
		// past point is registered with itself as its source, so a later lookup returns the past
		// Point3d itself.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3dPastArray);
		PointChecker pointChecker = new PointChecker(rect2d, point3dPastArray.length);
		for (int i = 0; i < point3dPastArray.length; i++) { // PointCheckerに過去の格子点を登録
			pointChecker.addPoint(point3dPastArray[i], point3dPastArray[i]);
		}
		ArrayList arrayListDataSet = new ArrayList(point3dCurrentArray.length);
		Point3s point3ss;
		Point3d point3dPastMin;
		// Each current point is looked up at its own XY. A current point with no past match is
		// left out, so the outputs hold only cells that appear in both grids.
		for (int i = 0; i < point3dCurrentArray.length; i++) { // PointCheckerに現在の格子点に対応する過去の格子点を問い合わせ
			point3ss = pointChecker.searchPoint(point3dCurrentArray[i].x, point3dCurrentArray[i].y, null, true);
			if (point3ss != null) {
				point3dPastMin = (Point3d) point3ss.getSource();
				arrayListDataSet.add(new DataSet(point3dCurrentArray[i], point3dPastMin));
			}
		}
		Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 arrayListDataSet.size = " + Fmt.insertComma(arrayListDataSet.size()));
		// If nothing matched, no file is written and infoCurr gets no entry.
		if (arrayListDataSet.isEmpty()) {
			return;
		}
		// The untyped list is copied into a typed DataSet array for the writers.
		Object objects[] = arrayListDataSet.toArray();
		DataSet[] dataSets = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);
		// Output names come from the current file's base name, for example A01.asc becomes A01.shp
		// in the point folder, A01.shp in the polygon folder and A01.dxf in the DXF folder.
		if (folderSaveShpPoint != null) {
			String bodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
			File fileShp = new File(folderSaveShpPoint, bodyName + ".shp");
			boolean isPoint = true;
			// The current cell size is used for both grids, since it has already been found equal
			// to the past one.
			processSaveShp(dataSets, cellsizeCurrent, isPoint, fileShp);
		}
		if (folderSaveShpPolygon != null) {
			String bodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
			File fileShp = new File(folderSaveShpPolygon, bodyName + ".shp");
			boolean isPoint = false;
			processSaveShp(dataSets, cellsizeCurrent, isPoint, fileShp);
		}
		if (folderSaveDxfVerticalLine != null) {
			String bodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
			File fileDxfVerticalLine = new File(folderSaveDxfVerticalLine, bodyName + ".dxf");
			processSaveDxf(dataSets, fileDxfVerticalLine);
		}
		// The 3D extent of the matched current points gives the outline box and the point recorded
		// for this file. consecutiveChecked is incremented first, so each entry gets the next
		// number in sequence.
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < dataSets.length; i++) {
			rect3d.expand(dataSets[i].point3dCurrent);
		}
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();
		consecutiveChecked++;
		infoCurr.addInfo(consecutiveChecked, fileOpenAscCurrent.getName(), polyline3d, point3d, polyline3d);
	}
	/*****************************************************************************************************
	 * 高さの変化量を点またはポリゴンのSHPファイルに出力する */
	private void processSaveShp(DataSet[] dataSets, double cellsize, boolean isPoint, File fileShp) {
		// The ID field is optional, which gives 7 fields with it and 6 without; every later field
		// index shifts by one when ID is present.
		boolean addID = txtEsriAsciiRasterToShp1Dialog.isAddID();
		int fieldCount;
		if (addID) {
			fieldCount = 7;
		} else {
			fieldCount = 6;
		}
		String[] fieldName = new String[fieldCount];
		char[] fieldType = new char[fieldCount];
		int[] fieldLength = new int[fieldCount];
		int[] fieldDecimal = new int[fieldCount];
		int[] fieldLengthSum = null;
		int[] fieldLengthAlpha = null;
		int fieldNo = 0;
		// ID is numeric with width 9, and its decimal count stays 0 from the array's default
		// value; the coordinates and heights are N(13,3).
		if (addID) {
			fieldName[fieldNo] = FIELD_NAME_ID;
			fieldType[fieldNo] = 'N';
			fieldLength[fieldNo] = 9;
			fieldNo++;
		}
		fieldName[fieldNo] = FIELD_NAME_X;
		fieldType[fieldNo] = 'N';
		fieldLength[fieldNo] = 13;
		fieldDecimal[fieldNo] = DECIMAL_LENGTH_3;
		fieldNo++;
		fieldName[fieldNo] = FIELD_NAME_Y;
		fieldType[fieldNo] = 'N';
		fieldLength[fieldNo] = 13;
		fieldDecimal[fieldNo] = DECIMAL_LENGTH_3;
		fieldNo++;
		fieldName[fieldNo] = FIELD_NAME_Z_CURR;
		fieldType[fieldNo] = 'N';
		fieldLength[fieldNo] = 13;
		fieldDecimal[fieldNo] = DECIMAL_LENGTH_3;
		fieldNo++;
		fieldName[fieldNo] = FIELD_NAME_Z_PAST;
		fieldType[fieldNo] = 'N';
		fieldLength[fieldNo] = 13;
		fieldDecimal[fieldNo] = DECIMAL_LENGTH_3;
		fieldNo++;
		fieldName[fieldNo] = FIELD_NAME_Z_DIFF;
		fieldType[fieldNo] = 'N';
		fieldLength[fieldNo] = 13;
		fieldDecimal[fieldNo] = DECIMAL_LENGTH_3;
		fieldNo++;
		// COLOR is a character field of width 10, long enough for the longest value written,
		// "magenta".
		fieldName[fieldNo] = FIELD_NAME_COLOR;
		fieldType[fieldNo] = 'C';
		fieldLength[fieldNo] = 10;
		fieldDecimal[fieldNo] = 0;
		fieldNo++;
		// In the ESRI shapefile format, shape type 11 is PointZ and 15 is PolygonZ, so both
		// outputs keep the current height as Z.
		int shpType;
		if (isPoint) {
			shpType = 11;
		} else {
			shpType = 15;
		}
		SHPData shpDataOut = new SHPData(shpType, fileShp.getName(), fileShp.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, fieldLengthSum, fieldLengthAlpha, landReport);
		shpDataOut.setEditable();
		SHPRecord shpRecordOut;
		Point3d point3d;
		Point3d point3dPast;
		Polyline3d polyline3d;
		double half_gridsize = cellsize / 2;
		double diffZ;
		for (int i = 0; i < dataSets.length; i++) {
			shpRecordOut = shpDataOut.createNewRecord();
			if (addID) {
				// IDs start at 1 and follow the order of the pairs.
				shpRecordOut.setAttributeInt(FIELD_NAME_ID, i + 1);
			}
			point3d = dataSets[i].point3dCurrent;
			point3dPast = dataSets[i].point3dPast;
			// Values are written as text formatted to three decimals, matching the three decimals
			// declared for the fields.
			shpRecordOut.setAttributeString(FIELD_NAME_X, Fmt.fmt(point3d.x, DECIMAL_LENGTH_3));
			shpRecordOut.setAttributeString(FIELD_NAME_Y, Fmt.fmt(point3d.y, DECIMAL_LENGTH_3));
			shpRecordOut.setAttributeString(FIELD_NAME_Z_CURR, Fmt.fmt(point3d.z, DECIMAL_LENGTH_3));
			shpRecordOut.setAttributeString(FIELD_NAME_Z_PAST, Fmt.fmt(point3dPast.z, DECIMAL_LENGTH_3));
			// A positive difference means the ground is higher now; for example 12.3 - 11.6 = 0.7.
			diffZ = point3d.z - point3dPast.z;
			shpRecordOut.setAttributeString(FIELD_NAME_Z_DIFF, Fmt.fmt(diffZ, DECIMAL_LENGTH_3));
			// The colour bands are: red for 2 and above, magenta for 1 up to 2, pink for 0.5 up to
			// 1, gray between -0.5 and 0.5 (both ends excluded), yellow down to -1, cyan down to
			// -2, and blue at -2 and below. For example, 0.7 is pink, -0.5 is yellow and -2.0 is
			// blue.
			if (diffZ >= 2.0) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "red", landReport);
			} else if (diffZ >= 1.0) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "magenta", landReport);
			} else if (diffZ >= 0.5) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "pink", landReport);
			} else if (diffZ > -0.5) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "gray", landReport);
			} else if (diffZ > -1.0) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "yellow", landReport);
			} else if (diffZ > -2.0) {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "cyan", landReport);
			} else {
				shpRecordOut.setAttributeMisc(FIELD_NAME_COLOR, "blue", landReport);
			}
			if (isPoint) {
				shpRecordOut.addElement(new SHPPoint(point3d.x, point3d.y, point3d.z, true, false, shpRecordOut));
			} else {
				// Each polygon is the cell's square footprint: five vertices, with the first
				// repeated to close the ring, going clockwise as shapefile outer rings do. For
				// example, cellsize 1.0 at (100, 200) spans x 99.5 to 100.5 and y 199.5 to 200.5,
				// with every vertex at the current z.
				polyline3d = new Polyline3d(5);
				polyline3d.add(point3d.x - half_gridsize, point3d.y - half_gridsize, point3d.z);
				polyline3d.add(point3d.x - half_gridsize, point3d.y + half_gridsize, point3d.z);
				polyline3d.add(point3d.x + half_gridsize, point3d.y + half_gridsize, point3d.z);
				polyline3d.add(point3d.x + half_gridsize, point3d.y - half_gridsize, point3d.z);
				polyline3d.add(point3d.x - half_gridsize, point3d.y - half_gridsize, point3d.z);
				shpRecordOut.addElement(new SHPPolyline(polyline3d, true, false, shpRecordOut));
			}
			shpDataOut.addRecord(shpRecordOut);
		}
		// Without a license, the writer is told to add its no-license element.
		boolean addNoLicenseElement = !hasLicense;
		// The .prj file is written only if the shapefile was written successfully, using the
		// coordinate system number from the dialog.
		if (SHPWriteUtil.writeShpFile(shpDataOut, fileShp, landReport, "\u30ec\u30b3\u30fc\u30c9\u6570=" + Fmt.insertComma(dataSets.length), addNoLicenseElement)) {
			int coordSystemNumber = txtEsriAsciiRasterToShp1Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpDataOut.getFullName(), coordSystemNumber, landReport);
		}
	}
	/*****************************************************************************************************
	 * 過去の点から現在の点への垂直なラインをDXFファイルに出力する */
	private void processSaveDxf(DataSet[] dataSets, File fileDxfVerticalLine) {
		DXFData dxfDataOut = new DXFData(null, fileDxfVerticalLine.getName(), fileDxfVerticalLine.getAbsolutePath());
		Point3d point3d;
		Point3d point3dPast;
		// All lines go on layer "0".
		String layerName = "0";
		for (int i = 0; i < dataSets.length; i++) {
			point3d = dataSets[i].point3dCurrent;
			point3dPast = dataSets[i].point3dPast;
			// Each line runs from the past point up or down to the current point, so it is
			// vertical when the two share XY, and its length is the change in height.
			dxfDataOut.addLine(point3dPast.x, point3dPast.y, point3dPast.z, point3d.x, point3d.y, point3d.z, layerName);
		}
		// The data extent is updated after all lines are added, so the written file's extent
		// covers every line.
		dxfDataOut.updateDataRect();
		ArrayList[][] layerEntityList = null;
		boolean addNoLicenseElement = !hasLicense;
		if (dxfDataOut.writeToFile(fileDxfVerticalLine.getAbsolutePath(), layerEntityList, addNoLicenseElement, landReport)) {
			// A save is reported, with the line count, only if the write succeeded.
			landReport.reportSave(fileDxfVerticalLine, "\u5782\u76f4\u306a\u30e9\u30a4\u30f3\u306e\u6570=" + Fmt.insertComma(dataSets.length));
		}
	}
	/*****************************************************************************************************
	 * PointProcessor */
	@Override
	public void processXyz(double x, double y, double z) {
		// This is valid only while a read is running, because at other times the list is null.
		Point3d point3d = new Point3d(x, y, z);
		arrayListPoint3d_private.add(point3d);
	}
	/*****************************************************************************************************
	 * 現在の格子点と対応する過去の格子点の組 */
	private class DataSet {
		/**
		 * Holds the current point and its matched past point; both references are fixed when the
		 * pair is created.
		 */
		final Point3d point3dCurrent;
		final Point3d point3dPast;

		DataSet(Point3d point3dCurrent, Point3d point3dPast) {
			this.point3dCurrent = point3dCurrent;
			this.point3dPast = point3dPast;
		}
	}
}
