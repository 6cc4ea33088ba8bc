/*
 * Converts a folder of DM files into CityGML files, one file per feature prefix and per map sheet.
 * processDialog, or processDialogForBatch in batch mode, creates the settings dialog, and one of
 * them must run before process00 because the later steps read folders, coordinate system number
 * and filters from that shared field. process04 checks the input, CSV and output paths and reads
 * the class-code table. process10/process11 then group every element by feature prefix and then by
 * 1:2500 sheet name. process20 through process24 write each group as sheet_feature.gml inside a
 * subfolder named after the feature, and update the inherited progress fields as they go.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.welratro.application.citygml.CityGmlPrintId;
import jp.co.welratro.application.citygml.CityGmlPrintUtil;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.Util;

public class CityGmlFromDm1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action title, as the batch dialog title and as the prefix of the license
	 * warning.
	 */
	private static final String MENU_NAME = "DMからCityGML(変換)";
	private static final String ENCODING_UTF_8 = "UTF-8";
	/**
	 * Passed to SheetSetUtil to pick the sheet grid, and also written to every feature as
	 * uro:mapLevel.
	 */
	private static final int MAP_LEVEL_2500 = 2500;
	private static final int INTEGER_VALUE_ZERO = 0;
	/**
	 * Decimal places used when writing uro:angle (0) and uro:elevation (3).
	 */
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on the first dialog call and reused after that; process02 and every later step
	 * dereference it without a null check.
	 */
	private CityGmlFromDm1Dialog cityGmlFromDm1Dialog = null;

	public CityGmlFromDm1Action(boolean isBatch, AppMediator appMediator)
	{
		super(CityGmlFromDm1Action.MENU_NAME, isBatch, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true; a failed check leaves the inherited value unchanged.
	 */
	private void processCheckLicense()
	{
		boolean license = AppOpt.isLicenseOK();
		if (license) {
			hasLicense = license;
		}
	}

	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if (hasLicense == false) {
			String message = "ライセンスが設定されていないので、出力の一部を改変します";
			// Without a license the user must accept a modified output, and declining cancels the
			// whole action.
			boolean isLOK = appMediator.showConfirmDialog(CityGmlFromDm1Action.MENU_NAME, message);
			if (isLOK == false) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if (cityGmlFromDm1Dialog == null) {
			String title = menuName;
			cityGmlFromDm1Dialog = new CityGmlFromDm1Dialog(title, className, null, appMediator);
			cityGmlFromDm1Dialog.initialize();
			cityGmlFromDm1Dialog.pack();
			cityGmlFromDm1Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromDm1Dialog.initialize();
		}
		cityGmlFromDm1Dialog.setVisible(true);
		// A cancelled dialog returns false, so the conversion does not start.
		if (cityGmlFromDm1Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Batch setup asks for no license confirmation and never shows the dialog; the settings come
	 * from iniFile instead.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable)
	{
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (cityGmlFromDm1Dialog == null) {
			String title = CityGmlFromDm1Action.MENU_NAME ;
			cityGmlFromDm1Dialog = new CityGmlFromDm1Dialog(title, className, iniFile, appMediator);
			cityGmlFromDm1Dialog.initialize();
			cityGmlFromDm1Dialog.pack();
			cityGmlFromDm1Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, the new ini file must be loaded before initialize, because the constructor
			// only received the first file.
			cityGmlFromDm1Dialog.updateIni(true, iniFile);
			cityGmlFromDm1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoMeters, Rect3d mapBounding)
	{
		// Returns true even when process04 stops early on a bad path or empty input.
		process01(checkInfo, checkInfoMeters, mapBounding);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo checkInfoMeters, Rect3d mapBounding)
	{
		// A missing license only produces a warning here; the conversion still runs.
		if (hasLicense == false) {
			// ライセンスが設定されていません
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(4, message);
		}
		process02(checkInfo, checkInfoMeters, mapBounding);
	}

	private void process02(CheckInfo checkInfo, CheckInfo checkInfoMeters, Rect3d mapBounding)
	{
		// These settings are only reported here; process11 and process23 read them from the dialog
		// again.
		int coordSystemNumber = cityGmlFromDm1Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);
		boolean isOutput3D = cityGmlFromDm1Dialog.isOutputOnly3D();
		boolean outputBoth = cityGmlFromDm1Dialog.isOutputBoth2D3D();
		landReport.report(3, "三次元の要素のみ変換する = " + isOutput3D);
		landReport.report(3, "三次元と二次元の要素を変換する（二次元の要素の標高値は0.0） = " + outputBoth);
		process04(checkInfo, checkInfoMeters, mapBounding);
	}

	private void process04(CheckInfo checkInfo, CheckInfo checkInfoMeters, Rect3d mapBounding)
	{
		CityGmlFromDm1Dialog dialog = cityGmlFromDm1Dialog;
		String dirOpenDm = dialog.getOpenDm();
		// An empty or null input folder ends the run silently, while a folder that does not exist
		// is reported.
		if (dirOpenDm == null || dirOpenDm.length() == 0) {
			return;
		}

		File dirDm = new File(dirOpenDm);
		if (dirDm.exists() == false) {
            String message = dirDm.getAbsolutePath() + " がありません";
			landReport.report(4, message);
			return;
		}
		File[] dmArray = DMFileUtil.listupDmFiles(dirDm, landReport);
		// A null list means no DM files were found or listed, so nothing is converted.
		if (dmArray == null) return;

		// CSVファイル（分類コードテーブル）
		String name_CsvTableClassCodeFeature = dialog.getOpenCsv();
		if (name_CsvTableClassCodeFeature == null || name_CsvTableClassCodeFeature.length() == 0) {
			return;
		}
		File file_CsvTableClassCodeFeature = new File(name_CsvTableClassCodeFeature);
		if (file_CsvTableClassCodeFeature.exists() == false) {
            String message = file_CsvTableClassCodeFeature.getAbsolutePath() + " がありません";
			landReport.report(4, message);
			return;
		}

		// The table must be read before grouping, because process11 and process24 look up feature
		// names by class code; the three report calls only log its contents.
		CityGmlFromDm0TableCodeFeature featureTable = new CityGmlFromDm0TableCodeFeature();
		boolean isRead = featureTable.readCsvFile(file_CsvTableClassCodeFeature, landReport);
		if (isRead == false) return;
		featureTable.reportClassCode(file_CsvTableClassCodeFeature, landReport);
		featureTable.reportDuplicate(file_CsvTableClassCodeFeature, landReport);
		featureTable.reportFeatureOrig(file_CsvTableClassCodeFeature, landReport);

		String dirSaveGML = dialog.getSaveGml();
		if (dirSaveGML == null || dirSaveGML.length() == 0) return;
		File diSaveGML = new File(dirSaveGML);
		if (diSaveGML.exists() == false) {
			String message = diSaveGML.getAbsolutePath() + "がありません";
			landReport.report(4, message);
			return;
		}

		// Maps a feature prefix string to its DataSetFeature; process10 fills it and process20
		// consumes it.
		HashMap hashMapFeature = new HashMap();
		process10(dmArray, featureTable, hashMapFeature, checkInfo, checkInfoMeters);
		// When no element could be grouped, no folders or files are created.
		if (hashMapFeature.isEmpty()) {
			ErrorLog.println("CityGmlFromDm1Action::process04 hashMapFeature is empty");
			return;
		}
		process20(hashMapFeature, featureTable, diSaveGML, checkInfo, checkInfoMeters);
	}

	private void process10(File[] dmArray, CityGmlFromDm0TableCodeFeature featureTable, HashMap hashMapFeature,
			                 CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		// Files that DMReadAction cannot turn into DMData are skipped without an open report.
		for (int i = 0; i < dmArray.length; i++) {
			DMData dmData = DMReadAction.createDmData(dmArray[i], appMediator);
			if (dmData == null) continue;
			landReport.reportOpen(dmArray[i]);
			process11(dmData, featureTable, hashMapFeature, checkInfo, checkInfoMeters);
		}
	}

	private void process11(DMData dmData, CityGmlFromDm0TableCodeFeature featureTable, HashMap hashMapFeature,
			                 CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) return;
		// The center of the file's 2D bounds picks the sheet, so all elements of one file land in
		// the same sheet. For example, minX 100 and maxX 300 give centerX 200.
		Rect2d bounding = dmData.getBounding2D();
		double centerX = (bounding.minX + bounding.maxX) / 2.0;
		double centerY = (bounding.minY + bounding.maxY) / 2.0;
		File file_CsvTableClassCodeFeature = featureTable.getFileOpenCsv();
		int coordSystemNumber = cityGmlFromDm1Dialog.getCoordSystemNumber();
		Rect2d sheetBounding2D = new Rect2d();

		for (int i = 0; i < dmElemArray.length; i++) {
			int classCode = dmElemArray[i].getClassCode();
			String featureName = null;
			// These class codes take a fixed feature prefix, chosen by element type instead of the
			// CSV table, and it must match the switch in process24. For example, code 7101 as a
			// DMPolyline goes to "dem" and any other type goes to "cons", while 7301 as an
			// annotation goes to "cons" and any other type goes to "frn".
			switch (classCode) {
				case 7101:
				case 7102:
				case 7103:
				case 7104:
				case 7105:
				case 7106:
				case 7107:
				case 7108:
					if (dmElemArray[i] instanceof DMPolyline) {
						featureName = "dem";
					} else {
						featureName = "cons";
					}
					break;
				case 7213:
					if (dmElemArray[i] instanceof DMPolyline) {
						featureName = "dem";
					} else {
						featureName = "dem";
					}
					break;
				case 7301:
				case 7302:
				case 7303:
				case 7304:
				case 7305:
				case 7306:
				case 7307:
				case 7308:
				case 7309:
					if (dmElemArray[i] instanceof DMAnnotation) {
						featureName = "cons";
					} else {
					    featureName = "frn";
					}
					break;
				case 7311:
					if (dmElemArray[i] instanceof DMAnnotation) {
						featureName = "cons";
					} else {
						featureName = "dem";
					}
					break;
				default:
					// Any other code takes its prefix from the table; a code with no entry is
					// reported against the CSV path and the element is skipped.
					featureName = featureTable.getFeatureLeft(classCode);
					if (featureName == null || featureName.length() == 0) {
						String message = "分類コード = " + classCode + " に対応する地物名が定義されていません";
						landReport.report(4, file_CsvTableClassCodeFeature.getAbsolutePath()
								+ " " + message);
						continue;
					}
			}
			// "uro" is written to the same "cons" file, so both are grouped under "cons".
			if (featureName.compareToIgnoreCase("uro") == 0) {
				featureName = "cons";
			}
			final boolean ADJUSTMENT_CENTER = false;
			final boolean ADJUSTMENT_UPPER_LEFT = false;
			// The sheet is recomputed for each element from the same file center, so every call in
			// one file gives the same sheet.
			SheetSet sheetSet = SheetSetUtil.createSheetSet(
					coordSystemNumber, CityGmlFromDm1Action.MAP_LEVEL_2500,
					ADJUSTMENT_CENTER, ADJUSTMENT_UPPER_LEFT,
					centerX, centerY, landReport);
			// When the sheet cannot be computed, the element is logged and left out of the output.
			if (sheetSet == null) {
				ErrorLog.println("CityGmlFromDm1Action::process11 sheetSet is null");
				continue;
			}
			String sheetName = sheetSet.getSheetName();
			// 地物ごとにシートごとの箱に図形をいれる
			DataSetFeature dataSetFeature = (DataSetFeature) hashMapFeature.get(featureName);
			if (dataSetFeature == null) {
				dataSetFeature = new DataSetFeature(featureName);
				hashMapFeature.put(featureName, dataSetFeature);
			}
			DMElem dmElem = dmElemArray[i];
			dataSetFeature.addDmElem(sheetSet, sheetName, dmElem);
		}
	}

	private void process20(HashMap hashMapFeature, CityGmlFromDm0TableCodeFeature featureTable,
			                 File diSaveGML, CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		// A single printId instance is passed to every file written in this run, and it supplies
		// the ids of the features and geometries.
		CityGmlPrintId printId = new CityGmlPrintId();
		// Feature names are sorted so the features are written in alphabetical order;
		// measureString0 shows progress, such as "2 / 5 dem".
		Object[] objectFeature = hashMapFeature.keySet().toArray();
		String[] stringFeature = new String[objectFeature.length];
		System.arraycopy(objectFeature, 0, stringFeature, 0, objectFeature.length);
		Arrays.sort(stringFeature);
		for (int i = 0; i < stringFeature.length; i++) {
			measureString0 = (i + 1) + " / " + stringFeature.length + " " + stringFeature[i];
			DataSetFeature dataSetFeature = (DataSetFeature) hashMapFeature.get(stringFeature[i]);
			process21(dataSetFeature, featureTable, printId, diSaveGML, checkInfo, checkInfoMeters);
		}
	}

	private void process21(DataSetFeature dataSetFeature, CityGmlFromDm0TableCodeFeature featureTable,
            CityGmlPrintId printId, File diSaveGML, CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		// The subfolder is named after the feature under the output folder; mkdir creates only one
		// level, and process04 has already checked that the parent exists.
		File diFeature = new File(diSaveGML, dataSetFeature.getFratureName());
		if (diFeature.exists() == false) {
			// If the folder cannot be created, every sheet of this feature is skipped, and the
			// remaining features still run.
			boolean isMkdir = diFeature.mkdir();
			if (isMkdir) {
				String description = "フォルダ作成 " + diFeature.getAbsolutePath();
				landReport.report(3, description);
			} else {
				String message = "フォルダが作成できません " + diFeature.getAbsolutePath();
				landReport.report(4, message);
				ErrorLog.println("\"CityGmlFromDm1Action::process21 faile mkdir " + diFeature.getAbsolutePath());
				return;
			}
		}
		DataSetSheet[] dataSetSheet = dataSetFeature.getDataSetSheet();
		// Per-sheet progress counters for the inherited progress display, with measureCountCurrent
		// counted from zero.
		this.measureCountAll = dataSetSheet.length;
		for (int i = 0; i < dataSetSheet.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + dataSetSheet.length + " " + dataSetSheet[i].getSheetName();
			process22(dataSetFeature, dataSetSheet[i], featureTable, printId, diFeature, checkInfo, checkInfoMeters);
		}
	}

	private void process22(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm0TableCodeFeature featureTable,
	                        CityGmlPrintId printId, File diFeature, CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		String sheetName =  dataSetSheet.getSheetName();
		String feature = dataSetFeature.getFratureName();
		// For example, sheet "AB12" with feature "dem" gives AB12_dem.gml inside the dem folder.
		String fileName = sheetName + "_" + feature;
		File saveGML = new File(diFeature, fileName + ".gml");

		// 出力
		PrintStream printStream = null;
		int numOfOutput = 0;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(saveGML);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			// Auto-flush is on, and UTF-8 matches the encoding declared in the XML header written
			// by process23.
			printStream = new PrintStream(bufferedOutputStream, true, ENCODING_UTF_8);
			numOfOutput = process23(dataSetFeature, dataSetSheet, featureTable, printId, saveGML,
					       printStream, checkInfo, checkInfoMeters);
		} catch (FileNotFoundException fe) {
			if (landReport != null) {
				// ファイル{0}を開くことができません
				String message = "ファイル" + saveGML.getAbsolutePath() + "を開くことができません";
				landReport.report(4, message);
				return;
			}
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
			return;
		} finally {
			// The stream is closed in every case; its error flag can still be read after closing,
			// which the next check relies on.
			if (printStream != null) printStream.close();
		}
		// A write failure is reported and the file is kept. A file that ended up with zero
		// features is deleted, so empty sheets leave no output.
		if (printStream != null && printStream.checkError()) {
			landReport.report(4, saveGML.getAbsolutePath() + " 書き込みに失敗しました");
		} else if (numOfOutput > 0) {
			String description = "地物の数=" + Fmt.insertComma(numOfOutput);
			landReport.reportSave(saveGML ,description);
		} else {
			saveGML.delete();
		}
	}

	/**
	 * Writes the XML header, the CityModel root with its namespaces, the sheet bounds and one
	 * cityObjectMember that wraps every feature, then returns how many features process24 actually
	 * wrote.
	 */
	private int process23(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm0TableCodeFeature featureTable,
	                          CityGmlPrintId printId, File saveGML, PrintStream printStream, CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		// 出力する地物の数
		int numOfOutput = 0;

		// XML 行の先頭
		printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");

		// CityModel 開始タグ
		printStream.println("<core:CityModel\r\n" +
                "\txmlns:xAL=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\"\r\n" +
                "\txmlns:gml=\"http://www.opengis.net/gml\"\r\n" +
                "\txmlns:wtr=\"http://www.opengis.net/citygml/waterbody/2.0\"\r\n" +
                "\txmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\"\r\n" +
                "\txmlns:tex=\"http://www.opengis.net/citygml/texturedsurface/2.0\"\r\n" +
                "\txmlns:core=\"http://www.opengis.net/citygml/2.0\"\r\n" +
                "\txmlns:veg=\"http://www.opengis.net/citygml/vegetation/2.0\"\r\n" +
                "\txmlns:dem=\"http://www.opengis.net/citygml/relief/2.0\"\r\n" +
                "\txmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\"\r\n" +
                "\txmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\"\r\n" +
                "\txmlns:grp=\"http://www.opengis.net/citygml/cityobjectgroup/2.0\"\r\n" +
                "\txmlns:tun=\"http://www.opengis.net/citygml/tunnel/2.0\"\r\n" +
                "\txmlns:frn=\"http://www.opengis.net/citygml/cityfurniture/2.0\"\r\n" +
                "\txmlns:brid=\"http://www.opengis.net/citygml/bridge/2.0\"\r\n" +
                "\txmlns:gen=\"http://www.opengis.net/citygml/generics/2.0\"\r\n" +
                "\txmlns:xlink=\"http://www.w3.org/1999/xlink\"\r\n" +
                "\txmlns:luse=\"http://www.opengis.net/citygml/landuse/2.0\"\r\n" +
                "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n " +
                "xmlns:uro=\"https://www.geospatial.jp/iur/uro/3.0\"\r\n" +
                "\txsi:schemaLocation=\"http://www.opengis.net/gml\r\n" +
                "\thttp://schemas.opengis.net/gml/3.1.1/base/gml.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/waterbody/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/waterbody/2.0/waterBody.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/appearance/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/appearance/2.0/appearance.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/texturedsurface/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/texturedsurface/2.0/texturedSurface.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/vegetation/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/vegetation/2.0/vegetation.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/relief/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/relief/2.0/relief.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/transportation/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/transportation/2.0/transportation.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/building/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/building/2.0/building.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/cityobjectgroup/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/cityobjectgroup/2.0/cityObjectGroup.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/tunnel/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/tunnel/2.0/tunnel.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/cityfurniture/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/cityfurniture/2.0/cityFurniture.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/bridge/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/bridge/2.0/bridge.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/generics/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/generics/2.0/generics.xsd\r\n" +
                "\thttps://www.geospatial.jp/iur/urf/3.0\r\n" +
                "\t../../schemas/iur/urf/3.0/urbanFunction.xsd\r\n" +
                "\thttps://www.geospatial.jp/iur/urg/3.0\r\n" +
                "\t../../schemas/iur/urg/3.0/statisticalGrid.xsd\r\n" +
                "\thttps://www.geospatial.jp/iur/uro/3.0\r\n" +
                "\t../../schemas/iur/uro/3.0/urbanObject.xsd\r\n" +
                "\thttp://www.opengis.net/citygml/landuse/2.0\r\n" +
                "\thttp://schemas.opengis.net/citygml/landuse/2.0/landUse.xsd\">");

		// cityObjectMember 開始タグ
		{
			// 境界表示
			Rect3d rect3d = dataSetSheet.getRect3d();
			// The bounds come from the sheet rectangle, with the Z range taken from the sheet's 3D
			// elements by DataSetSheet.getRect3d.
			int coordSystemNumber = cityGmlFromDm1Dialog.getCoordSystemNumber();
			CityGmlPrintUtil.printGmlBoundedBy(printStream, 1, rect3d, coordSystemNumber);
			String s = "<core:cityObjectMember>";
			CityGmlPrintUtil.printOneLine(printStream, 1, s);
		}

		// 要素を変換
		boolean outputOnly3D = cityGmlFromDm1Dialog.isOutputOnly3D();
		boolean outputBoth = cityGmlFromDm1Dialog.isOutputBoth2D3D();
		DMElem[] dmElems = dataSetSheet.getDmElem();
		for (int i = 0; i < dmElems.length; i++) {
			if (outputOnly3D && dmElems[i].is3D() == false) continue;
			boolean isOutput = process24(dataSetFeature, dataSetSheet, featureTable, dmElems[i], printId,
					               printStream, 2, checkInfo, checkInfoMeters);
			// Only features that were actually written are counted, and process22 uses this count
			// to keep or delete the file.
			if (isOutput) numOfOutput++;
		}

		// cityObjectMember 終了タグ
		{
			String s = "</core:cityObjectMember>";
			CityGmlPrintUtil.printOneLine(printStream, 1, s);
		}

		// CityModel 終了タグ
		printStream.println("</core:CityModel>");

		// 終了
		return numOfOutput;
	}

	private boolean process24(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm0TableCodeFeature featureTable,
	                              DMElem dmElem, CityGmlPrintId printId, PrintStream printStream,
	                              int outputTab, CheckInfo checkInfo, CheckInfo checkInfoMeters)
	{
		// The table supplies the prefix (left) and the element name (right), and the switch
		// replaces both for the same fixed codes as process11. For example, 7311 as a DMAnnotation
		// becomes cons:Annotation, and as any other type it becomes dem:MassPointRelief.
		int classCode = dmElem.getClassCode();
        String feature = featureTable.getFeatureLeft(classCode);
        String ope = featureTable.getFeatureRight(classCode);
		switch (classCode) {
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			case 7105:
			case 7106:
			case 7107:
			case 7108:
				if (dmElem instanceof DMPolyline) {
					feature = "dem";
					ope = "BreaklineRelief";
				} else {
					feature = "cons";
					ope = "Annotation";
                }
				break;
			case 7213:
				if (dmElem instanceof DMPolyline) {
					feature = "dem";
					ope = "BreaklineRelief";
				} else {
					feature = "dem";
					ope = "MassPointRelief";
                }
				break;
			case 7301:
			case 7302:
			case 7303:
			case 7304:
			case 7305:
			case 7306:
			case 7307:
			case 7308:
			case 7309:
				if (dmElem instanceof DMAnnotation) {
					feature = "cons";
					ope = "Annotation";
				} else {
					feature = "frn";
					ope = "CityFurniture";
				}
				break;
			case 7311:
				if (dmElem instanceof DMAnnotation) {
					feature = "cons";
					ope = "Annotation";
				} else {
					feature = "dem";
					ope = "MassPointRelief";
				}
				break;
			default:
				break;
		}
		// A missing prefix or element name writes nothing and returns false, so the element is not
		// counted.
		if (feature == null || feature.length() == 0) {
			Chk.wrt("CityGmlFromDm1Action::process24 featureLeft is null for classCode = " + classCode);
			return false;
		}
		if (ope == null || ope.length() == 0) {
			Chk.wrt("CityGmlFromDm1Action::process24 featureRight is null for classCode = " + classCode);
			return false;
		}
		// For example, "dem" and "BreaklineRelief" give the tag dem:BreaklineRelief.
		String tagNameFeature = feature + ":" + ope;
		String tagNameLod = null;
		// The geometry wrapper tag depends on the prefix. These checks all run before anything is
		// printed, so an unknown prefix leaves no partial element in the file.
		if (feature.compareToIgnoreCase("bldg") == 0) {
			tagNameLod = "bldg:lod0RoofEdge";
		} else if (feature.compareToIgnoreCase("brid") == 0) {
			tagNameLod = "uro:lod0Geometry";
		} else if (feature.compareToIgnoreCase("cons") == 0) {
			tagNameLod = "uro:lod0Geometry";
		} else if (feature.compareToIgnoreCase("dem") == 0) {
			tagNameLod = "dem:ReliefFeature";
		} else if (feature.compareToIgnoreCase("luse") == 0) {
			tagNameLod = "luse:lod1MultiSurface";
		} else if (feature.compareToIgnoreCase("tran") == 0) {
			tagNameLod = "tran:lod0Network";
		} else if (feature.compareToIgnoreCase("tun") == 0) {
			tagNameLod = "uro:lod0Geometry";
		} else if (feature.compareToIgnoreCase("uro") == 0) {
			tagNameLod = "uro:lod0Geometry";
		} else if (feature.compareToIgnoreCase("veg") == 0) {
			tagNameLod = "uro:lod0Geometry";
		} else if (feature.compareToIgnoreCase("wtr") == 0) {
			tagNameLod = "wtr:lod0MultiCurve";
		} else {
			ErrorLog.println("CityGmlFromDm1Action::process24 not yet implement for featureLeft = " + feature);
			return false;
		}
		// 閉じていない DMPolyline の Building は出力しない
		if (ope.compareToIgnoreCase("Building") == 0 &&
				dmElem instanceof DMPolyline ) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;
			if (dmPolyline.isClosed() == false) {
				String sheetName = dataSetSheet.getSheetName();
				int geoType = dmElem.getRecordType();
				String message = sheetName;
				int code = dmPolyline.getClassCode();
				message = message + " 分類コード=" + code;
				message = message + " E" + geoType;
				message = message + " 閉じていません";
				message = message + " Buildingの出力をスキップします";
				landReport.report(4, message);
				if (checkInfo != null) {
					Polyline3d polyline3d = dmPolyline.createPolyline3d();
					checkInfo.addInfo(0, message, polyline3d, dmPolyline.getLastPoint3d(), polyline3d);
				}
				return false;
			}
		}
		// The id string from printId is placed directly after the tag name inside the opening tag.
		String id = printId.createSpaceAndString(feature);
		{
			// 開始タグ
			String s = "<" + tagNameFeature + id + ">";
			CityGmlPrintUtil.printOneLine(printStream, outputTab, s);
		}
		{
			// 開始タグ（形状）
			String s = "<" + tagNameLod + ">";
			CityGmlPrintUtil.printOneLine(printStream, (outputTab + 1), s);
			// value
			if (dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				Polyline3d polyline3d = dmPolyline.createPolyline3d();
				int geoTypeE = dmPolyline.getRecordType();
				// Record type 1 with a closed polyline is written as a surface, and any other
				// polyline as a curve.
				boolean isSurface = polyline3d.isClosed();
				if (geoTypeE == 1 && isSurface) {
					double area2d = polyline3d.getArea2D();
					// A ring with a negative signed 2D area is reversed first, so every surface is
					// written with a positive area.
					if (area2d < 0.0) {
						polyline3d.reverse();
					}
					CityGmlPrintUtil.printGmlMultiSurface(printStream, (outputTab + 2), printId, polyline3d, checkInfo);
				} else {
					CityGmlPrintUtil.printGmlMultiCurve(printStream, (outputTab + 2), polyline3d, checkInfo);
				}
			} else if (dmElem instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem;
				CityGmlPrintUtil.printGmlMultiPoint(printStream, (outputTab + 2), printId, dmTuple.createPoint3d());
			}
		}
		{
			// 終了タグ（参照タグ）
			String s = "</" + tagNameLod + ">";
			CityGmlPrintUtil.printOneLine(printStream, (outputTab + 1), s);
		}
		String sheetName = dataSetSheet.getSheetName();
		// Attributes follow the geometry inside the feature element, one indent deeper than the
		// feature tag.
		process25_attribute(sheetName, dmElem, printStream, outputTab + 1);
		{
			// 終了タグ
			String s = "</" + tagNameFeature + ">";
			CityGmlPrintUtil.printOneLine(printStream, outputTab, s);
		}
		return true;
	}

	private void process25_attribute(String sheetName, DMElem dmElem, PrintStream printStream, int outputTab) {
		// 分類コード
		int dm_classCode = dmElem.getClassCode();
		// The raw class code is always written, and so are the record type as "E" plus its number,
		// the map level and the shape type.
		CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:dmCode", dm_classCode);
		// 図郭名
		if (sheetName != null && sheetName.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:meshCode", sheetName);
		}
		// 図形種別
		int geoTypeE = dmElem.getRecordType();
		CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:geometryType", "E" + geoTypeE);
		// 地図情報レベル
		CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:mapLevel", MAP_LEVEL_2500);
		// 形状種別
		CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:shapeType", dmElem.getFigureKind());
		// 表示・非表示種別
		int hiddenKind = dmElem.getHiddenKind();
		if (hiddenKind != 0) {
			int visibility = (hiddenKind == 0) ? 1 : 0;
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:visibility", visibility);
		}
		// 文字データ
		if (dmElem.getClassCode() == 3001) {
			Chk.wrt("CityGmlFromDm1Action::process25_attribute check 3001");
		}
		// 三次元属性
		boolean is3d = dmElem.is3D();
		// uro:is3d is written only for 3D elements, always with the value 1.
		if (is3d) {
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:is3d", (is3d ? 1 : 0) );
		}
		// Direction elements add their angle, measured from north toward east, rounded to whole
		// degrees.
		if (dmElem instanceof DMDirection) {
			DMDirection dmDirection = (DMDirection) dmElem;
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:angle",
					dmDirection.getAngleDegreeFromNorthToEast(), DECIMAL_PLACE_0);
		}
		// 標高値
		double value = -999.0;
		if (dmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;
			value = dmPolyline.getFirstZ();
		} else if (dmElem instanceof DMTuple) {
			DMTuple dmTuple = (DMTuple) dmElem;
			value = dmTuple.getCoordZ();
		}
		if (value > -999.0) {
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:elevation", value, DECIMAL_PLACE_3);
		}
		// 注記
		if (dmElem instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
			String annotation = dmAnnotation.getAnnotation();
			if (annotation != null && annotation.length() > 0) {
				CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:label", annotation);
			}
			boolean isTategaki = dmAnnotation.isTategaki();
			int isVertical = (isTategaki ? 1 : 0);
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:isVertical", isVertical);
			//文字高
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:size", dmAnnotation.getTextHeight());
			// 文字方向角
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:orientation", dmAnnotation.getDirectionDegree());
			// 文字線幅
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:linewidth", dmAnnotation.getLineSize());
			// 行文字間隔
			CityGmlPrintUtil.printTagAndValue(printStream, outputTab, "uro:spacing", dmAnnotation.getTextSpace());
		}
	}

	//=====================================================
	private class DataSetFeature
	{
		/**
		 * Feature prefix that names both the output subfolder and the file suffix.
		 */
		private final String featureName;
		/**
		 * Maps a sheet name to its DataSetSheet for this feature.
		 */
		private HashMap hashMapSheet = new HashMap();

		DataSetFeature(String featureName_)
		{
			featureName = featureName_;
		}

		String getFratureName()
		{
			return featureName;
		}

		void addDmElem(SheetSet sheetSet, String sheetName, DMElem dmElem)
		{
			// The first element of a sheet stores its SheetSet; later elements with the same sheet
			// name reuse that entry and its rectangle.
			DataSetSheet dataSetSheet = (DataSetSheet) hashMapSheet.get(sheetName);
			if (dataSetSheet == null) {
				dataSetSheet = new DataSetSheet(sheetSet, sheetName);
			    hashMapSheet.put(sheetName, dataSetSheet);
			}
			dataSetSheet.addDmElem(dmElem);
		}

		/**
		 * Returns a new array sorted by sheet name through DataSetSheet.compareTo, so the sheets
		 * are written in name order.
		 */
		DataSetSheet[] getDataSetSheet()
		{
			Object[] objects = hashMapSheet.values().toArray();
			DataSetSheet[] dataSetSheet = new DataSetSheet[objects.length];
			System.arraycopy(objects, 0, dataSetSheet, 0, objects.length);
			Arrays.sort(dataSetSheet);
			return dataSetSheet;
		}

		public int compareTo(Object object) {
			DataSetFeature dataSetFeature = (DataSetFeature) object;
			return featureName.compareTo(dataSetFeature.featureName);
		}
	}

	//=====================================================
	private class DataSetSheet implements Comparable
	{
		/**
		 * The sheet geometry that supplies the XY bounds in getRect3d.
		 */
		private final SheetSet sheetSet;
		private final String sheetName;
		/**
		 * Elements in the order they were added, which is also the order in which they are
		 * written.
		 */
		private ArrayList arrayListDmElem = new ArrayList();

		DataSetSheet(SheetSet sheetSet_, String sheetName_)
		{
			sheetSet = sheetSet_;
			sheetName = sheetName_;
		}

		String getSheetName()
		{
			return sheetName;
		}

		void addDmElem(DMElem dmElem)
		{
			arrayListDmElem.add(dmElem);
		}

		DMElem[] getDmElem()
		{
			Object[] objects = arrayListDmElem.toArray();
			// Returns a fresh array built from the list in insertion order.
			return DMElemUtil.systemArraycopy(arrayListDmElem);
		}

		Rect3d getRect3d() {
			Rect2d rect2dSheet = sheetSet.getRect2dSheet();
			// Z starts with inverted infinities, so the first 3D value sets both minZ and maxZ.
			// For example, tuples with Z 5.0 and 8.5 give minZ 5.0 and maxZ 8.5.
			Rect3d rect3d = new Rect3d(rect2dSheet.minX, rect2dSheet.minY, Double.POSITIVE_INFINITY,
					                   rect2dSheet.maxX, rect2dSheet.maxY, Double.NEGATIVE_INFINITY);
			boolean exist3D = false;
			DMElem[] dmElems = getDmElem();
			// Only 3D polylines and 3D tuples widen the Z range; other element types and 2D
			// elements leave it as it is.
			for (int i = 0; i < dmElems.length; i++) {
				if (dmElems[i] instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline) dmElems[i];
					if (dmPolyline.is3D()) {
						double minZ = dmPolyline.getMinZ();
						double maxZ = dmPolyline.getMaxZ();
						if (minZ < rect3d.minZ) rect3d.minZ = minZ;
						if (maxZ > rect3d.maxZ) rect3d.maxZ = maxZ;
						exist3D = true;
					}
				} else if (dmElems[i] instanceof DMTuple) {
					DMTuple dmTuple = (DMTuple) dmElems[i];
					if (dmTuple.is3D()) {
						double coordZ = dmTuple.getCoordZ();
						if (coordZ < rect3d.minZ) rect3d.minZ = coordZ;
						if (coordZ > rect3d.maxZ) rect3d.maxZ = coordZ;
						exist3D = true;
					}
				}
			}
			// When no 3D element exists, both Z limits fall back to the -999.0 sentinel instead of
			// the infinities.
			if (exist3D == false) {
				rect3d.minZ = -999.0;
				rect3d.maxZ = -999.0;
			}
			return rect3d;
		}

		/**
		 * Orders sheets by sheet name; this is the order Arrays.sort uses in getDataSetSheet.
		 */
		@Override
		public int compareTo(Object object) {
			DataSetSheet dataSetSheet = (DataSetSheet) object;
			return sheetName.compareTo(dataSetSheet.sheetName);
		}
	}
}
