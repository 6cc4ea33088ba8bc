/*
 * Builds one polygon shapefile of the outer coverage outlines of every E-DEM file in a chosen
 * folder, and can also write one KML per file. processDialog (interactive) or
 * processDialogForBatch (from an ini file) first prepares the dialog that holds the input folder,
 * output paths and attribute strings. process00 through process05 then run as a chain: validate
 * paths, create an empty SHPData with four attribute fields, and for each file derive outline
 * polygons and append one record per polygon. The shapefile and its .prj and .cpg companions are
 * written only after the loop ends without cancellation, with data masked when no license is set.
 */
package ixdefen.main.edem;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class EDEMConvertToShp1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "E-DEM" + "から" + "整備範囲ポリゴン作成";
	private static final String FIELD_NAME_CHIIKI = "CHIIKI";
	private static final String FIELD_NAME_MESHNO = "MESHNO";
	private static final String FIELD_NAME_KEISOKU_F = "KEISOKU_F";
	private static final String FIELD_NAME_KEISOKU_T = "KEISOKU_T";
	/**
	 * Created lazily and reused across runs; process02 onward dereference it, so one of the dialog
	 * methods must run before process00.
	 */
	private EDEMConvertToShp1Dialog edemConvertToShp1Dialog;

	public EDEMConvertToShp1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	// ########################################
	// main
	// ########################################

	private void processCheckLicense() {
		// ライセンスがある場合はtrueにする
		if (AppOpt.isLicenseOK()) {
			// Only raises the flag; nothing in this method clears it, so a run without a license
			// keeps the earlier value.
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// ライセンスを設定する
		processCheckLicense();
		// ライセンス未設定の場合は、警告する
		if (!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータを改変します";
			appMediator.showWarningDialog(title, message);
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call constructs, packs and centres the dialog with no ini file; later calls
		// only reinitialize it, keeping its size and position.
		if (edemConvertToShp1Dialog == null) {
			File inFile = null;
			edemConvertToShp1Dialog = new EDEMConvertToShp1Dialog(MENU_NAME,
					className, inFile, appMediator);
			edemConvertToShp1Dialog.initialize();
			edemConvertToShp1Dialog.pack();
			edemConvertToShp1Dialog.setLocationToCenter(landFrame);
		} else {
			edemConvertToShp1Dialog.initialize();
		}
		edemConvertToShp1Dialog.setVisible(true);
		// cancel?
		if (!edemConvertToShp1Dialog.isOK()) {
			// Cancel stops the run here, before any file is read.
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: shows no license warning and never makes the dialog visible, so all settings
	 * come from the ini file; on reuse, updateIni loads the new ini before initialize rereads it.
	 */
	public void processDialogForBatch(File ini, Reportable pReport) {
		// ライセンスを設定する
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (edemConvertToShp1Dialog == null) {
			edemConvertToShp1Dialog = new EDEMConvertToShp1Dialog(MENU_NAME,
					className, ini, appMediator);
			edemConvertToShp1Dialog.initialize();
			edemConvertToShp1Dialog.pack();
			edemConvertToShp1Dialog.setLocationToCenter(landFrame);
		} else {
			edemConvertToShp1Dialog.updateIni(true, ini);
			edemConvertToShp1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo spCheckInfo, CheckInfo inCheckInfo,
			Rect3d clipRect) {
		// Always returns true; problems are reported to landReport instead of through the return
		// value.
		process01(spCheckInfo, inCheckInfo, clipRect);
		return true;
	}

	public void process01(CheckInfo spCheckInfo, CheckInfo inCheckInfo,
			Rect3d clipRect) {
		// report
		if (!hasLicense) {
			landReport.report(
					4,
					menuName + " - ライセンスが設定されていません"
			);
		}
		process02(spCheckInfo, inCheckInfo, clipRect);
	}

	public void process02(CheckInfo spCheckInfo, CheckInfo inCheckInfo,
			Rect3d clipRect) {
		edemConvertToShp1Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();
		process03(spCheckInfo, inCheckInfo, clipRect);
	}

	public void process03(CheckInfo spCheckInfo, CheckInfo inCheckInfo,
			Rect3d clipRect) {
		// Each check below reports at level 4 and returns before any output is created.
		String openEdem = edemConvertToShp1Dialog.getOpenEdem();
		if (openEdem == null || openEdem.length() == 0) {
			landReport.report(
					4,
					"入力フォルダが指定されていません"
			);
			return;
		}
		// File edemDir
		File edemDir = new File(openEdem);
		if (!edemDir.exists()) {
			landReport.report(
					4,
					openEdem + " 入力フォルダがありません"
			);
			return;
		}
		if (!edemDir.isDirectory()) {
			landReport.report(
					4,
					openEdem + " フォルダではありません"
			);
			return;
		}
		// process for each dem file
		File[] edemFiles = EDEMFileFilter.listupEdemFiles(edemDir, landReport);
		// A null list ends the run; an empty array passes through and produces a shapefile with no
		// records.
		if (edemFiles == null) {
			return;
		}
		// shp file
		String saveShp = edemConvertToShp1Dialog.getSaveShp();
		if (saveShp == null || saveShp.length() == 0) {
			landReport.report(
					4,
					"出力ファイルが指定されていません"
			);
			return;
		}
		if (!StringUtil.isSameExtension(saveShp, "shp")) {
			// For example "area" becomes "area.shp".
			saveShp = saveShp + ".shp";
		}
		File outShpFile = new File(saveShp);
		// kml file
		File outKmlDir = null;
		// KML output needs both the checkbox and a non-empty path; an empty path leaves outKmlDir
		// null and KML is skipped without a message.
		if (edemConvertToShp1Dialog.isSaveKml()) {
			String saveKml = edemConvertToShp1Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				outKmlDir = new File(saveKml);
				if (!outKmlDir.exists()) {
					landReport
							.report(4,
									outKmlDir + " フォルダがありません"
							);
					return;
				}
			}
		}
		process04(edemFiles, outShpFile, outKmlDir, spCheckInfo, inCheckInfo,
				clipRect);
	}

	private void process04(File[] edemFiles, File outShpFile, File outKmlDir,
			CheckInfo spCheckInfo, CheckInfo inCheckInfo, Rect3d clipRect) {
		// Created once before the loop so records from all files accumulate into a single
		// shapefile.
		SHPData outShpData = processCreateShpData(outShpFile);
		// // for progress bar
		measureCountAll = edemFiles.length;
		for (int i = 0; i < edemFiles.length; ++i) {
			// // progress bar
			measureCountCurrent = i + 1;
			// Progress text such as "3 / 10 " followed by the file name.
			measureString0 = (i + 1) + " / " + edemFiles.length + " "
					+ edemFiles[i].getName();
			process05(edemFiles[i], outShpFile, outShpData, outKmlDir,
					spCheckInfo, inCheckInfo);
			// Checked after each file, so the current file is always finished; on cancel no
			// shapefile, .prj or .cpg is written, though KML files already saved remain.
			if (measureCanceled) {
				break;
			}
			// update
			appMediator.updateMemoryStatus();
		}
		// // if canceled, return
		if (measureCanceled) {
			return;
		}
		// // write shape files
		int recordCountAlive = outShpData.getRecordCountAlive();
		// Without a license the writer is asked to mask the data, matching the warning shown in
		// processDialog.
		boolean masked = !hasLicense;
		boolean OK = SHPWriteUtil.writeShpFile(outShpData, outShpFile, "UTF-8",
				landReport, "レコード数=" + Fmt.insertComma(recordCountAlive),
				masked
		);
		// prj
		if (OK) {
			// The companion files are written only when the shapefile write succeeded, with the
			// same UTF-8 encoding passed to both the shapefile writer and the .cpg.
			PRJWriter.writePrjFileJgd2011(outShpFile.getAbsolutePath(),
					landReport);
			// cpg
			CPGWriter.writeCpgFile(outShpFile, "UTF-8", landReport);
		}
	}

	/**
	 * Runs read, grid, periphery network, outline polylines and polygons in that order; any null
	 * step logs to ErrorLog and skips only this file, with no entry in landReport.
	 */
	private void process05(File edemFile, File outShpFile, SHPData outShpData,
			File outKmlDir, CheckInfo spCheckInfo, CheckInfo inCheckInfo) {
		// EDEMData
		EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, landReport);
		if (edemData == null) {
			ErrorLog.println("EDEMConvertToShp1Action::process05 null edemData for "
					+ edemFile.getAbsolutePath()
			);
			return;
		}
		// RectGridBL
		RectGridBL rectGridBL = EDEMDataUtil.createRectGridBL(edemData,
				landReport
		);
		if (rectGridBL == null) {
			ErrorLog.println("EDEMConvertToShp1Action::process05 null rectGridBL for "
					+ edemFile.getAbsolutePath()
			);
			return;
		}
		// NetWork
		NetWork netWork = rectGridBL.createNetWorkForPeriphery(100000.0,
				0.0
		);
		if (netWork == null) {
			ErrorLog.println("EDEMConvertToShp1Action::process05 null netWork for "
					+ edemFile.getAbsolutePath()
			);
			return;
		}
		// Polyline3d
		Polyline3d[] polyline3ds = netWork.createOutlinePolyline3d();
		if (polyline3ds == null || polyline3ds.length == 0) {
			ErrorLog.println("LASToDensityShpAction::process05 null polyline3d");
			return;
		}
		PolygonOutside[] polygonOutsides = PolygonCheckerUtil
				.createPolygonOutside(polyline3ds, true, null);
		if (polygonOutsides == null) {
			ErrorLog.println("LASToDensityShpAction::process05 null polygonOutside");
			return;
		}
		// scale
		for (int i = 0; i < polygonOutsides.length; ++i) {
			// Multiplies X and Y by 0.00001, so a coordinate of 13500000 becomes 135.0.
			polygonOutsides[i].scaleXY(1e-05);
		}
		// shp file
		if (outShpData != null) {
			String meshCode = edemData.getMedhCodeFromFileName(false);
			// attribute
			String chiikiString = edemConvertToShp1Dialog.getString_CHIIKI();
			String keisokuFString = edemConvertToShp1Dialog
					.getString_KEISOKU_F();
			String keisokuTString = edemConvertToShp1Dialog
					.getString_KEISOKU_T();
			// set
			for (int i = 0; i < polygonOutsides.length; ++i) {
				SHPRecord shpRecord = outShpData.createNewRecord();
				shpRecord.setAttributeString(FIELD_NAME_CHIIKI, chiikiString);
				shpRecord.setAttributeString(FIELD_NAME_MESHNO, meshCode);
				shpRecord.setAttributeString(FIELD_NAME_KEISOKU_F,
						keisokuFString
				);
				shpRecord.setAttributeString(FIELD_NAME_KEISOKU_T,
						keisokuTString
				);
				SHPRecordUtil
						.addPolygonOutside(shpRecord, polygonOutsides[i]);
				outShpData.addRecord(shpRecord);
			}
		}
		// kml file
		if (outKmlDir != null) {
			// Placemark
			String meshCode = edemData.getMedhCodeFromFileName(true);
			String kmlFileName = meshCode + ".kml";
			File outKmlFile = new File(outKmlDir, kmlFileName);
			String placemarkName = meshCode;
			Color edgeColor = Color.RED;
			Color surfaceColor = Color.CYAN;
			// Kml
			final Kml kml = new Kml();
			// Folder
			de.micromata.opengis.kml.v_2_2_0.Folder folder = kml
					.createAndSetFolder();
			KMLSaveUtil.addPlacemarkPolygonToFolder(placemarkName,
					polygonOutsides, false, 0, false,
					edgeColor, surfaceColor, 0.8f, folder
			);
			// kml mode
			boolean kmzMode = false;
			if (StringUtil.isSameExtension(outKmlFile.getName(), "kmz")) {
				kmzMode = true;
			}
			// write kml/kmz file
			try {
				if (kmzMode) {
					// write kmz file
					kml.marshalAsKmz(outKmlFile.getAbsolutePath());
				} else {
					// write kml file
					kml.marshal(outKmlFile);
				}
				// kml file is made.
				landReport.reportSave(outKmlFile);
			} catch (Exception ex) {
				// A KML write error is printed and reported. The shapefile record for this file has
				// already been added.
				ex.printStackTrace();
				landReport.report(
						4,
						outKmlFile + " ファイルを保存できません"
				);
			}
		}
	}

	// ########################################
	// work
	// ########################################

	private SHPData processCreateShpData(File outShpFile) {
		// dialog
		String chiikiString = edemConvertToShp1Dialog.getString_CHIIKI();
		String keisokuFString = edemConvertToShp1Dialog.getString_KEISOKU_F();
		String keisokuTString = edemConvertToShp1Dialog.getString_KEISOKU_T();
		// Four parallel arrays indexed by i, one slot per field; fieldPositions and pageColumns
		// are left at zero.
		String fieldNames[] = new String[4];
		char fieldTypes[] = new char[4];
		int fieldLengths[] = new int[4];
		int numberOfDecimals[] = new int[4];
		int fieldPositions[] = new int[4];
		int pageColumns[] = new int[4];
		int i = 0;
		fieldNames[i] = FIELD_NAME_CHIIKI;
		fieldTypes[i] = 'C';
		// Width is the UTF-8 byte count to match the UTF-8 write in process04, so three kanji give
		// width 9; an empty string gives width 0.
		fieldLengths[i] = chiikiString.getBytes(StandardCharsets.UTF_8).length;
		numberOfDecimals[i] = 0;
		++i;
		fieldNames[i] = FIELD_NAME_MESHNO;
		fieldTypes[i] = 'N';
		// Fixed numeric width of 8 regardless of the mesh code string length.
		fieldLengths[i] = 8;
		numberOfDecimals[i] = 0;
		++i;
		fieldNames[i] = FIELD_NAME_KEISOKU_F;
		fieldTypes[i] = 'N';
		// Width is the character count of the dialog value, so a 6-character entry gives width 6
		// and every record must fit that width.
		fieldLengths[i] = keisokuFString.length();
		numberOfDecimals[i] = 0;
		++i;
		fieldNames[i] = FIELD_NAME_KEISOKU_T;
		fieldTypes[i] = 'N';
		fieldLengths[i] = keisokuTString.length();
		numberOfDecimals[i] = 0;
		// shape type 5 (polygon)
		return new SHPData(SHPData.SHAPE_TYPE_5_POLYGON,
				outShpFile.getName(), outShpFile.getAbsolutePath(), fieldNames,
				fieldTypes, fieldLengths, numberOfDecimals, fieldPositions,
				pageColumns, landReport
		);
	}

}
