/*
 * Adds elevations to the points of KML files by looking each point up in an elevation grid built
 * from a folder of TIFF files, then writes the points to a new KML file, a point shapefile, or
 * both. processDialog or processDialogForBatch must run first, because they create the dialog that
 * every later step reads paths and the coordinate system number from. process00 then runs a fixed
 * chain: runChecks, reportCoordSystem, processTifFolder, then processKmlFile for each KML file,
 * and processSaveShp when a shapefile is wanted. The license flag set by processCheckLicense is
 * shared by these steps and changes what they report and how the shapefile is written.
 */
package ixdefen.main.kml;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPoint;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * KMLを3次元化（標高値を点の座標に与える）。
 * TIFF（標高）を使う
 * 
 */
public	class KMLToKml3D0Action 
extends WelraTroAction {

	/**
	 * 直列化ID。
	 */
	private static final long	serialVersionUID = 
			1				;
	
	/**
	 * メニュー名。
	 */
	private static final String	MENU_NAME ="KMLを三次元化(TIFF(標高)を参照)";

	/**
	 * 目標フィールド名。
	 */
	private static final String
			FIELD_NAME_ELEVATION =
			"ELEVATION"	;
	
	/**
	 * 小数点以下の桁数（標高）。
	 */
	private static final int	DECIMAL_PLACE_3 = 3;
	
	/**
	 * ダイアログ。
	 */
	private	KMLToKml3D0Dialog	kmlToKml3D0Dialog;
	
	/** 
	 * コンストラクタ。
	 * 
	 */
	public	KMLToKml3D0Action(
			boolean	ableToUse,
			AppMediator	appMediator
									) {
		
		// Passes the fixed menu name to the superclass together with the caller's flag and
		// mediator.
		super(MENU_NAME,ableToUse,appMediator);
	
	}		// KMLToKml3D0Action
	
	/**
	 * Only ever sets hasLicense to true and never back to false, so once the option check has
	 * passed, the flag stays set for this action.
	 */
	private void processCheckLicense(
									) {
		
		if (AppOpt.isLicenseOK()) {
			
			hasLicense = true;
			
		}
		
	}		// processCheckLicense

	/**
	 * ダイアログで指示を求める。
	 * @return	ダイアログが正常終了した場合、<br>
	 * 			true を返す。
	 */
	@Override
	public	boolean processDialog(
									) {
		
		processCheckLicense();
		// Without a license the user is only warned; the dialog still opens and processing still
		// runs.
		if (! hasLicense) {
			
			appMediator
			.showWarningDialog(
					menuName,
					"ライセンスがないので、一部のデータを改変します"	);
			
		}		// hasLicense
		String	applicationName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Builds the dialog on first use, then reuses it, so later calls only re-initialize it and
		// keep its size and position.
		if (kmlToKml3D0Dialog == null) {
		
			kmlToKml3D0Dialog =
					new	KMLToKml3D0Dialog(
										MENU_NAME, applicationName,
										null, appMediator);
			kmlToKml3D0Dialog.initialize();
			kmlToKml3D0Dialog.pack();
			kmlToKml3D0Dialog.setLocationToCenter(landFrame);
		
		}
		else {
			
			kmlToKml3D0Dialog.initialize();	
			
		}
		kmlToKml3D0Dialog.setVisible(true);
		// A false result tells the caller the dialog was not confirmed, so no processing should
		// follow.
		if (! kmlToKml3D0Dialog.isOK()) {
			
			return	false;
			
		}

		return	true;
		
	}	// processDialog

	/**
	 * （バッチ処理のため）ダイアログで指示を求める。
	 * @param	iniFile	収納ファイルフォルダ。
	 * @param	reportable		ボタン表示ありの報告。
	 */
	public	void processDialogForBatch(
								File		iniFile,
								Reportable	reportable
										) {
		
		// Batch variant: it shows no license warning and never makes the dialog visible, so the
		// settings come from iniFile rather than from the user.
		processCheckLicense();
		String	applicationName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (kmlToKml3D0Dialog == null) {
		
			kmlToKml3D0Dialog =
					new	KMLToKml3D0Dialog(
										MENU_NAME, applicationName,
										iniFile, appMediator);
			kmlToKml3D0Dialog.initialize();
			kmlToKml3D0Dialog.pack();
			kmlToKml3D0Dialog.setLocationToCenter(landFrame);
		
		}
		else {
			
			// Runs before initialize so that a reused dialog gets the same iniFile a new one would
			// receive through its constructor.
			kmlToKml3D0Dialog.updateIni(
					true, iniFile);
			kmlToKml3D0Dialog.initialize();	
			
		}

	}	// processDialogForBatch

	/**
	 * 処理 00。
	 * @param	checkInfo		世界平面座標系のエラー値
	 * @param	confirmInfo				格子座標系のエラー値
	 * @param	rect3d				許容誤差
	 * @return		常に true を返す。
	 */
	@Override
	public	boolean	process00(
					CheckInfo	checkInfo,
					CheckInfo	confirmInfo,
					Rect3d		rect3d) {
		
		// A missing license is reported but does not stop the run.
		if (! hasLicense) {
			
			landReport.report(	4,
					menuName + " - ライセンスが設定されていません"	);
			
		}
		
		runChecks(
				checkInfo,
				confirmInfo,
				rect3d
				);
		
		// Returns true even when a later step reports an error and stops early.
		return	true;
		
	}	// process00
	
	/**
	 * プロセス。
	 * @param checkInfo		世界平面座標系のエラー値
	 * @param confirmInfo				格子座標系のエラー値。
	 * @param rect3d			許容誤差。
	 */
	private	void	runChecks(
			CheckInfo		checkInfo,
			CheckInfo		confirmInfo,
			Rect3d 			rect3d
							) {

		reportCoordSystem(
				checkInfo,
				confirmInfo,
				rect3d	);
			
	}		// runChecks
	
	/**
	 * 平面直角座標系番号を報告する。
	 * @param checkInfo		世界平面座標系のエラー値
	 * @param confirmInfo				格子座標系のエラー値。
	 * @param rect3d			許容誤差。
	 */
	private	void	reportCoordSystem(
										CheckInfo checkInfo,
										CheckInfo confirmInfo,
										Rect3d 	rect3d
										) {

		// Read here only for the report; processKmlFile and processSaveShp read the number from
		// the dialog again.
		int		coordSystemNumber = 
				kmlToKml3D0Dialog.getCoordSystemNumber();
		landReport.report(	3,
				"平面直角座標系番号 = " + coordSystemNumber	);
		
		processTifFolder(
				checkInfo,
				confirmInfo,
				rect3d
				);
		
	}		// reportCoordSystem
	
	/**
	 * TIF(標高)フォルダを処理する。
	 * @param checkInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	private	void	processTifFolder(
					CheckInfo	checkInfo,
					CheckInfo	confirmInfo,
					Rect3d 		rect3d
										) {


		String 	tifFolderName = kmlToKml3D0Dialog.getOpenTif();
		File	tifFolder = new File(tifFolderName);
		// A missing TIFF folder ends the whole run before any KML file is read.
		if (! tifFolder.exists()) {
			landReport.report(	4,
					tifFolder.getAbsolutePath() + 
					"TIFF(標高)ファイルのフォルダがありません");
			return;
		}	// tifFolder not exist
		File[] tifFile =
				TIFFileUtil
					.listupTifFiles(
							tifFolder, landReport);
		// A null or empty TIFF list ends the run with no further report from this method.
		if (tifFile == null) {
			return;
		}
		if (tifFile.length == 0) {
			return;
		}
		landReport.report(	
				3,
				tifFolder.getAbsolutePath() + 
				" .tifファイル数=" + 
				Fmt.insertComma(tifFile.length)	);
		// Builds the grid once from all TIFF files and shares it with every KML file in this run.
		RectGridXY	rectGridXY =
				TIFElevReadUtil
				.createRectGridXy(
						tifFile,
						confirmInfo,
						landReport,
						false
						);
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// A false result means folder mode, in which every KML file listed in the folder is
		// processed; otherwise the dialog path names a single file.
		if (! kmlToKml3D0Dialog
				.isFileOrFolderFile()) {
			
			String 	kmlFolderName = kmlToKml3D0Dialog.getOpenKml();
			File 	kmlFolder = new File(kmlFolderName);
			if (! kmlFolder.exists()) {
				landReport.report(	4,
						kmlFolderName +	" フォルダがありません");
				return;
			}	// kmlFolder not exist
			File[] kmlFiles = 
					KMLFileFilter.listupKmlFiles(
									kmlFolder,
									landReport);
			if (kmlFiles == null) {
				
				return;
				
			}	// kmlFiles is null
			
			// Each output is optional: a null or empty path means that output is not written, and
			// a missing folder is reported and drops only that output.
			File	shpFolder = null;
			String 	saveShpPoint = 
					kmlToKml3D0Dialog
					.getSaveShpPoint();
			if (saveShpPoint != null) {
				if (saveShpPoint.length() > 0) {
					shpFolder = new File(saveShpPoint);
					if (! shpFolder.exists()) {
						landReport.report(	4,
				shpFolder.getAbsolutePath() +
				" 保存するシェープファイルのフォルダがありません"			);
						shpFolder = null;
					}
				}	// saveShpPoint.length > 0
			}		// saveShpPoint not null
	
			File	kmlFolderOut = null;
			String 	saveKml = kmlToKml3D0Dialog
							.getSaveKml();
			if (saveKml != null) {	
				if (saveKml.length() > 0) {
					kmlFolderOut = new File(saveKml);
					if (! kmlFolderOut.exists()) {
						landReport.report(	4,
								kmlFolderOut.getAbsolutePath() +
								" 保存するkml・kmzのフォルダがありません"			
											);
					kmlFolderOut = null;

					}	// kmlFolderOut not exist
				}		// saveKml.length > 0
			}		// saveKml not null

			for (int	kmlFileIndex = 0;
					kmlFileIndex < kmlFiles.length;
					kmlFileIndex++) {
				
				// Output names use the input's body name, so input "area1" gives "area1.shp" and
				// "area1.kml" in the chosen folders.
				String kmlFileName = StringUtil.getBodyName(
						kmlFiles[kmlFileIndex].getName());
				File shpFile = null;
				if (shpFolder != null) {
					shpFile = new File(shpFolder,
							kmlFileName + ".shp");
				}
				File kmlFileOut = null;
				if (kmlFolderOut != null) {
					
					kmlFileOut = new File(
							kmlFolderOut,
							kmlFileName + ".kml");
					
				}
				// The inherited counters are reset before each KML file so that one file's values
				// do not carry into the next.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				processKmlFile(
						kmlFiles[kmlFileIndex],
						rectGridXY,
						shpFile,
						kmlFileOut,
						checkInfo,
						confirmInfo,
						rect3d				
						);
				
				// Cancellation is only checked between files, so the file in progress always
				// finishes.
				if (measureCanceled) {
					
					return;	// 中止
					
				}

				
			}		// kmlFileIndex
			
		}
		else {	// kml file
			
			String 	kmlFileName = kmlToKml3D0Dialog.getOpenKml();
			File 	kmlFileOpen = new File(kmlFileName);
			if (! kmlFileOpen.exists()) {
				landReport.report(	4,
						kmlFileName +
						" ファイルがありません"	);
				return;
			}	// kmlFile not exist
			
			File	shpFile = null;
			String 	saveShpPoint = 
					kmlToKml3D0Dialog
					.getSaveShpPoint();
			if (saveShpPoint != null) {
				if (saveShpPoint.length() > 0) {
					// Unlike folder mode, here the dialog paths name files directly; a shapefile
					// path such as "out" gets ".shp" appended and becomes "out.shp".
					if (! StringUtil.isSameExtension(saveShpPoint, "shp")) {
						saveShpPoint += ".shp";
					}
					shpFile = new File(saveShpPoint);
				}
			}
	
			File	kmlFileSave = null;
			String 	saveKml = kmlToKml3D0Dialog
							.getSaveKml();
			if (saveKml != null) {	
				if (saveKml.length() > 0) {
					// A KML path keeps a kml or kmz extension, and any other path gets ".kml"
					// appended; the output folders are not checked for existence in this mode.
					if ((! StringUtil.isSameExtension(saveKml, "kml"))
							&&
						(! StringUtil.isSameExtension(saveKml, "kmz"))) {
						
						saveKml += ".kml";
						
					}
					kmlFileSave = new File(saveKml);
				}
			}
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			processKmlFile(
					kmlFileOpen,
					rectGridXY,
					shpFile,
					kmlFileSave,
					checkInfo,
					confirmInfo,
					rect3d	)		;		
			
		}
		
	}		//	processTifFolder

	/**
	 * 処理04。KMLデータを処理し、標高値を付与する。
	 * @param kmlFileOpen  		検査対象のKMLファイル。
	 * @param rectGridXY		標高の格子。
	 * @param shpFile			保存するシェープファイル。
	 * @param kmlFileSave  		標高値を含むKMLファイル
	 * @param checkInfo		世界平面座標系のエラー値
	 * @param confirmInfo				格子座標系のエラー値。
	 * @param rect3d			許容誤差。
	 */
	private	void	processKmlFile(
				File		kmlFileOpen,
				RectGridXY	rectGridXY,
				File		shpFile,
				File		kmlFileSave,
				CheckInfo	checkInfo,
				CheckInfo	confirmInfo,
				Rect3d 		rect3d
									) {

		Chk.wrt("KMLToKml3D0Action::process04 "
				+ "fileOpenKml = " + 
				kmlFileOpen.getAbsolutePath());
		int	coordSystemNumber = 
				kmlToKml3D0Dialog.getCoordSystemNumber();
		// The coordinate system number from the dialog is handed to the reader, and a null result
		// skips this file with only a debug log entry.
		KMLData[]	kmlData0 =
				KMLOpenUtil
					.createKmlDataFromKml(
							kmlFileOpen,
							coordSystemNumber,
							-999.0,
							landReport);
		if (kmlData0 == null) {
			Chk.wrt("KMLToKml3D0Action::process04 "
					+ "kmlData0 is null for " + 
					kmlFileOpen.getAbsolutePath());
			return;	// error
		}
		landReport.reportOpen(kmlFileOpen);
		
		Chk.wrt("KMLToKml3D0Action::process04 "
				+ "kmlData.length = " + 
				kmlData0.length);

		// Only the placemarks of the first KMLData element are used.
		KMLPlacemark[] placemarkOpen = 
				kmlData0[0].getPlacemark();
		if (placemarkOpen == null) {
			landReport.report(
					6,
					kmlFileOpen.getAbsolutePath() +	" プレイスマークがありません"		);
			return;
		}
		int countOk = 0;
		int countNg = 0;
		// The two lists are filled in step, one entry per point across all placemarks, so index i
		// in each refers to the same point; the sizes given are only initial capacities.
		ArrayList<String> elevationList = 
				new ArrayList<String>(100 * 1000);
		ArrayList<Object> outputPointList = 
			new ArrayList<Object>(10 * 1000);
		for (int	placemarkIndex = 0;
				placemarkIndex < placemarkOpen.length;
				placemarkIndex++) {
			
			KMLPlacemark openPlacemark = 
					placemarkOpen[placemarkIndex];
			KMLPoint[] pointOpen = 
					openPlacemark.getPoint();
			for (int	pointIndex = 0;
					pointIndex < pointOpen.length;
					pointIndex++) {
				KMLPoint kmlPoint = pointOpen[pointIndex];
				double inputLat = kmlPoint.getY();
				double inputLon = kmlPoint.getX();
				// x holds the longitude and y the latitude; getAltitude fills z when it returns
				// true.
				Point3d outputPoint = new Point3d();
				outputPoint.x = inputLon;
				outputPoint.y = inputLat;
				boolean success = 
						rectGridXY.getAltitude(outputPoint);
				String elevText = "";
				Object outputObj = outputPoint;
				// On success the elevation is also stored back into the KML point and formatted
				// with DECIMAL_PLACE_3 decimals.
				if (success) {
					kmlPoint.setElevation(outputPoint.z);
					elevText =
							Fmt.fmt(
									outputPoint.z,
						DECIMAL_PLACE_3		);	// 3桁
					countOk++;
				}
				else {
					
					// On failure the text is left blank and a Point2d is stored, so the element
					// type marks whether an elevation was found; processSaveShp relies on this.
					elevText = "";
					outputObj = new Point2d(inputLon, inputLat);
					countNg++;
					
				}
				elevationList.add(elevText);
				outputPointList.add(outputObj);
				
			}		// pointIndex
			
		}		// placemarkIndex
		Chk.wrt("KMLToKml3D0Action::process04 "
				+ kmlFileOpen.getName() + 
				" countOk = " + 
				Fmt.insertComma(countOk));
		Chk.wrt("KMLToKml3D0Action::process04 "
				+ kmlFileOpen.getName() + 
				" countNg = " + 
				Fmt.insertComma(countNg)	);

		// countOk and countNg count points, not placemarks, because they are incremented inside
		// the point loop.
		landReport.report(
				3,
				kmlFileOpen.getName()
				+	" TIFF(標高)から標高値が取得できた"
				+	"プレイスマークの数 = " + 
				Fmt.insertComma(countOk));
		int reportCode1 = 
				3;
		// The report code changes when at least one point got no elevation.
		if (countNg > 0) {
			
			reportCode1 =
					6;
			
		}
		landReport.report(
				reportCode1,
				kmlFileOpen.getName()
				+	" TIFF(標高)から標高値が取得できなかった"
				+	"プレイスマークの数 = " + 
				Fmt.insertComma(countNg));
		// Outputs are written only when at least one point was read, and the KML and shapefile
		// saves are independent of each other.
		if ((countOk > 0) || (countNg > 0)) {
		
			// kml 保存
			String[]	elevation =
					StringUtil
					.systemArraycopy(elevationList);
			Object[] 	outputPoint = 
					outputPointList.toArray();
			if (kmlFileSave != null) {
				
				KMLSaveUtil
				.saveKmlFile(
						elevation,
						outputPoint,
						coordSystemNumber,
						kmlFileSave,
						landReport);
			}
			
			// shape 保存。
			if (shpFile != null) {
				processSaveShp(
						elevation,
						outputPoint,
						shpFile);
			}	
			
		}		// countOk > 0 || countNg > 0
		
	}		// processKmlFile

	/**
	 * シェープファイルへ保存する。
	 * @param elevation		標高。
	 * @param outputPoint	座標。<br>
	 * 	標高が取得できた点は Point3d、<br>
	 * 	取得できなかった点は Point2d。
	 * @param shpFile
	 */
	private	void	processSaveShp(
			String[]	elevation,
			Object[]	outputPoint,
			File		shpFile
									) {

		// Builds a one-field attribute schema: a numeric field of width 13 with DECIMAL_PLACE_3
		// decimals, matching the text formatted in processKmlFile; the idx and fid arrays are left
		// at zero.
		String[] 	fieldName = new String[1];
		char[] 		fieldType = new char[1];
		int[] 		length = new int[1];
		int[] 		decimal = new int[1];
		int[] 		idx = new int[1];
		int[] 		fid = new int[1];
		fieldName[0] = 
				FIELD_NAME_ELEVATION;
		fieldType[0] = 'N';
		length[0] = 13;
		decimal[0] = DECIMAL_PLACE_3;
		SHPData shpDataSave =
		new SHPData(
				11,
				shpFile.getName(),
				shpFile.getAbsolutePath(),
				fieldName,
				fieldType,
				length,
				decimal,
				idx,
				fid,
				null			);
		
		// レコードを作成
		for (int	index = 0; 
				index < outputPoint.length;
				index++) {
			
			SHPRecord shpRecord = 
					shpDataSave.createNewRecord();
			shpRecord
			.setAttributeString(
					FIELD_NAME_ELEVATION,
					elevation[index]);
			// These defaults stay in place for Point2d entries, so a point with no elevation is
			// written with elev -999.0 and a blank attribute.
			double longitude = 0.0;
			double latitude = 0.0;
			double elev = 
					-999.0;
			if (outputPoint[index] instanceof Point3d) {
				Point3d point3d = 
						(Point3d)outputPoint[index];
				longitude = point3d.x;
				latitude = point3d.y;
				elev = point3d.z;
			}
			else 
				if (outputPoint[index] instanceof Point2d) {
				Point2d point2d = 
						(Point2d)outputPoint[index];
				longitude = point2d.x;
				latitude = point2d.y;
			}
			else {
				// Any other element type is logged and skipped, and its freshly created record is
				// never added.
				ErrorLog.println(
						"KMLToKml3D0Action::processSaveShp "
						+ "object " + outputPoint[index]);
				continue;
			}
			SHPPoint shpPoint =
			new SHPPoint(
					longitude,
					latitude,
					elev,
					true,
					true,
					shpRecord);
			shpRecord.addElement(shpPoint);
			// The record is numbered after it is added, so its number equals the new size: the
			// first record gets 1.
			shpDataSave.addRecord(shpRecord);
			shpRecord.setRecordNumber(
					shpDataSave.size());
			
		}		// index
		
		// shpFile へ保存。
		boolean	makeDbf =
				// ライセンスの判定。
				hasLicense ?
				false
				:
				true;
		boolean ans =
		SHPWriteUtil
			.writeShpFile(
					shpDataSave,
					shpFile,
					landReport,
					"ポイント数=" + 
						Fmt.insertComma(
								outputPoint.length),
					makeDbf			);
		// The PRJ file is written only when the shapefile write succeeds; it uses the shapefile's
		// full name and the same coordinate system number that the reader used.
		if (ans) {
			
			int coordSystemNumber = 
					kmlToKml3D0Dialog.getCoordSystemNumber();
		
			// PRJファイルを書き出す。
			String	fullName = shpDataSave.getFullName();
			PRJWriter.writePrjFile(
					fullName,
					coordSystemNumber,
					landReport		);
			
		}
		
	}		// processSaveShp
	
}		// KMLToKml3D0Action
