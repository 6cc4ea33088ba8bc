/*
 * Turns elevation GeoTIFFs, either one file or every TIFF in a folder, into polygons that outline
 * the cells holding valid elevation values. Each TIFF's outlines go to optional per-file Shapefile
 * (PolygonZ) and KML/KMZ outputs, and each ring is recorded as a confirm entry with its signed
 * area. process02 collects the polygons of every file into one list, unions them and writes
 * optional combined 2D Shapefile and KML outputs. processDialog or processDialogForBatch must run
 * before process00, because process02 and the save methods read every path and the coordinate
 * system number from the dialog they create. processCheckLicense sets hasLicense; without a
 * license the run continues, but it is reported and the Shapefile writer is told the license is
 * invalid.
 */
package ixdefen.main.tif;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIFFFile(標高)の範囲をチェックするアクション。<br>
 */
public class TIFFElevCheckRange0Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "TIFF(標高)の範囲チェック";
	
	/**
	 * SHPのフィールド名 ID
	 */
	private static final String FIELD_NAME_ID = "ID";

	/**
	 * SHPのフィールド名 AREA
	 */
	private static final String FIELD_NAME_AREA = "AREA";

	/**
	 * SHPのフィールド名 PERCENT
	 */
	private static final String FIELD_NAME_PERCENT = "PERCENT";

	/**
	 * 小数点以下桁数 3桁
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * ダイアログ
	 */
	private TIFFElevCheckRange0Dialog tiffElevCheckRange0Dialog = null;
	
	/**
	 * コンストラクタ
	 * @param  beforeCheck  チェック実行前の場合は true
	 * @param  appMediator  アプリケーションの仲介者
	 */
	public TIFFElevCheckRange0Action(boolean beforeCheck, AppMediator appMediator) {
		super(MENU_NAME, beforeCheck, appMediator);

	}
	
	/**
	 * ライセンスをチェックする。<br>
	 * ライセンスが有効な場合に変数 hasLicense を true に変更する。<br>
	 */
	private void processCheckLicense() {
		
		// This only ever sets hasLicense to true and never back to false, so once a check passes
		// the flag stays true for this action instance.
		if (AppOpt.isLicenseOK()) {
			
			hasLicense = true;
			return;
		}
	}
	
	/**
	 * 処理前にダイアログによる入力を行う場合にオーバーライド。<br>
	 * @return 入力がＯＫで確定された場合は true 、キャンセルされた場合は false
	 */	
	@Override
	public boolean processDialog() {
		
		/* ライセンスがある場合に変数 hasLicense を true に変更 */
		processCheckLicense();
		
		// Without a license the user must accept that some output data will be altered; declining
		// cancels before the dialog is shown.
		if (!hasLicense) {
			
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				
				return false;
			}
		}
	
		/* プロファイル名 */
		String classNameAction = Util.getClassName();
		
		/* 本アプリケーションのメインのフレーム */
		LandFrame appFrame = appMediator.getLandFrame();
		
		/* ダイアログを生成してセットアップ */
		if (tiffElevCheckRange0Dialog == null) {
			
			// The dialog is built, packed and centred only on first use; later runs reuse the same
			// instance and only call initialize again.
			tiffElevCheckRange0Dialog = new TIFFElevCheckRange0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tiffElevCheckRange0Dialog.initialize(); 
			tiffElevCheckRange0Dialog.pack();
			tiffElevCheckRange0Dialog.setLocationToCenter(appFrame);

		} else {
			
			tiffElevCheckRange0Dialog.initialize();
		}
	
		/* 入力してもらう */
		tiffElevCheckRange0Dialog.setVisible(true);
		
		/* ＯＫボタンがクリックされずに閉じられたら中断 */
		if (!tiffElevCheckRange0Dialog.isOK()) {
			// isOK reflects how the dialog was closed, so any close other than OK aborts the run.
			return false; 
		}
		
		return true;
	}	

	/**
	 * バッチ処理時に処理前にダイアログによる入力を行う場合にオーバーライド。
	 * @param iniFile	バッチ時の iniFile 、iniFile が指定されていない場合は null
	 * @param report	バッチ処理実行時のレポート
	 */	
	public void processDialogForBatch(File iniFile, Reportable report) {
		
		/* ライセンスがある場合に変数 hasLicense を true に変更 */
		processCheckLicense();
	
		/* プロファイル名 */
		String classNameAction = Util.getClassName();
		
		/* 本アプリケーションのメインのフレーム */
		LandFrame appFrame = appMediator.getLandFrame();
		
		/* ダイアログを生成してセットアップ */
		if (tiffElevCheckRange0Dialog == null) {
			
			// In batch mode the ini file goes to the dialog and the dialog is never shown, so its
			// values supply the settings; there is also no license confirmation here.
			tiffElevCheckRange0Dialog = new TIFFElevCheckRange0Dialog(MENU_NAME, classNameAction, iniFile, appMediator);
			tiffElevCheckRange0Dialog.initialize(); 
			tiffElevCheckRange0Dialog.pack();
			tiffElevCheckRange0Dialog.setLocationToCenter(appFrame);

		} else {
			
			// When the dialog is reused, the new ini file is applied before initialize, so a later
			// batch run with a different ini takes effect.
			tiffElevCheckRange0Dialog.updateIni(true, iniFile);
			tiffElevCheckRange0Dialog.initialize();
		}		
	}	
		
	
	/**
	 * TIFF(標高)の範囲チェック処理。<br>
	 * @param checkInfo 	チェック結果情報
	 * @param confirmInfo 	要確認情報
	 * @param rect3d Rect3d
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		
		// The outcome of process01 is not inspected; true is returned even when input validation
		// stopped the run early.
		process01(checkInfo, confirmInfo, rect3d);
		
		return true;
	}
	
	/**
	 * TIFF(標高)の範囲チェック処理。<br>
	 * @param checkInfo 	チェック結果情報
	 * @param confirmInfo 	要確認情報
	 * @param rect3d Rect3d
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
	
		/* ライセンスがない場合は警告、但し処理は継続する */
		if (!hasLicense) {
			
			// The missing license is only reported at level 4; processing goes on, and
			// processSaveShp passes the invalid-license flag to the writer.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfo, confirmInfo, rect3d);
	}

	/**
	 * 複数の入力ファイル共通の処理。<br>
	 * 
	 * @param checkInfo 	チェック結果情報
	 * @param confirmInfo 	要確認情報
	 * @param rect3d 		範囲
	 * 
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		/* 全てのTIFファイルの PolygonOutside を結合用に保持する ArrayList */
		ArrayList<PolygonOutside> polygonOutsideArrayList = new ArrayList<PolygonOutside>(); 
		
		/* 入力ファイルがフォルダを指定されている場合 */
		if (!tiffElevCheckRange0Dialog.isFileOrFolderFile()) {
		
			/* 入力フォルダのパスを決定する */
			String openTif = tiffElevCheckRange0Dialog.getOpenTif();
						
			// Each validation failure in this branch shows a warning and returns before any output
			// is written, so the combined outputs are skipped too.
			if (openTif == null || openTif.length() == 0) {

				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			/* 入力フォルダを準備 */
			File folder = new File(openTif);
			
			if (!folder.exists()) {
				
				appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
				return;
				
			} else if (!folder.isDirectory()) {
				
				appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
				return;
			}
			
			/* TIFFファイルの一覧を準備 */
			File[] tifFiles = TIFFileUtil.listupTifFiles(folder, landReport);
			
			// A null file list ends the run here without a warning dialog; any message is left to
			// listupTifFiles, which receives landReport.
			if (tifFiles == null) {
				return;
			}
			
			/* 入力フォルダをレポート */ 
			landReport.report(3, "入力フォルダ " + folder.getAbsolutePath());
			
			/* 出力KMLフォルダを準備、指定されていない場合は KML出力しない */
			File kmlFolder = null;
			
			// In folder mode the per-file KML and SHP settings name output folders, not files, and
			// a folder must already exist; it is not created.
			String saveKml = tiffElevCheckRange0Dialog.getSaveKmlOne();
			
			if (saveKml != null && saveKml.length() > 0) {
			
				kmlFolder = new File(saveKml);

				if ( ! kmlFolder.exists() ){	
					
					appMediator.showWarningDialog("フォルダ[" + kmlFolder.getAbsolutePath() + "]がありません");
					return;
				}					
			}
			
			/* 出力SHPフォルダを準備、指定されていない場合はSHP出力しない */
			File shpFolder = null;
			
			String saveShp = tiffElevCheckRange0Dialog.getSaveShpOne();
			
			if (saveShp != null && saveShp.length() > 0) {
			
				shpFolder = new File(saveShp);
				
				if ( ! shpFolder.exists() ){	
					
					appMediator.showWarningDialog("フォルダ[" + shpFolder.getAbsolutePath() + "]がありません");
					return;
				}					
			}	
			
			/* TIFFからShape等の作成 */
			this.measureCountAll = tifFiles.length;
			
			for (int i = 0; i < tifFiles.length; i++) {

				this.measureCountCurrent = i;
				// measureCountCurrent is zero-based while the label is one-based, e.g. for i = 2
				// of 10 the label reads "3 / 10 name.tif".
				this.measureString0 = (i + 1) + " / " + tifFiles.length + " " + tifFiles[i].getName();
				
				String body = StringUtil.getBodyName(tifFiles[i].getName());
				
				File shpF = null;
				File kmlF = null;
				
				if (shpFolder != null) {
					
					shpF = new File(shpFolder, body + ".shp");
				}
				
				if (kmlFolder != null) {
					
					// Each TIFF's outputs take its body name inside the chosen folders, with .shp
					// or .kml appended.
					kmlF = new File(kmlFolder, body + ".kml");
				}
				
				// process03 appends this file's polygons to the shared list used for the combined
				// outputs below.
				process03(tifFiles[i], shpF, kmlF, polygonOutsideArrayList, checkInfo, confirmInfo, rect3d);
				
				/* メインフレームのメモリ使用状態をアップデート */
				appMediator.updateMemoryStatus();
				
				/* レポートの最終行を表示 */
				appMediator.showReportLastRow();
			}
			
		} else { /* 入力ファイルが単一のファイルの場合 */
			
			/* 入力ファイルのパスを決定する */
			String inputTifF = tiffElevCheckRange0Dialog.getOpenTif();
			
			if (inputTifF == null || inputTifF.length() == 0) {

				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			/* 入力ファイルを準備 */
			File tifFile = new File(inputTifF);
			
			if (!tifFile.exists()) {
				
				appMediator.showWarningDialog("ファイル[" + inputTifF + "]がありません");
				return;
				
			} else if (!tifFile.isFile()) {
				
				appMediator.showWarningDialog("ファイル[" + inputTifF + "]はファイルではありません");
				return;
			}
			
			/* 入力ファイルをレポート */ 
			landReport.report(3, "入力ファイル " + tifFile.getAbsolutePath());
			
			/* 出力KMLファイルを準備、指定されていない場合は KML出力しない */
			File kmlFile = null;
			
			String saveKml = tiffElevCheckRange0Dialog.getSaveKmlOne();
			
			if (saveKml != null && saveKml.length() > 0) {
			
				/* 拡張子が kml 又は kmz でない場合 kml の拡張子とする */
				if (!StringUtil.isSameExtension(saveKml, "kml") && !StringUtil.isSameExtension(saveKml, "kmz")) {

					// A name such as "out" becomes "out.kml", while "out.kmz" is kept and later
					// written in KMZ form by processSaveKml.
					saveKml += ".kml";
				}
			
				kmlFile = new File(saveKml);
			}	
			
			/* 出力SHPファイルを準備、指定されていない場合はSHP出力しない */
			File shpFile = null;
			
			String saveShp = tiffElevCheckRange0Dialog.getSaveShpOne();
			
			if (saveShp != null && saveShp.length() > 0) {
			
				/* 拡張子が shp でない場合 shp の拡張子とする */
				if (!StringUtil.isSameExtension(saveShp, "shp")) {

					// A name without the shp extension gets ".shp" appended, e.g. "area" becomes
					// "area.shp".
					saveShp += ".shp";
				}
				
				shpFile = new File(saveShp);
			}			
			
			process03(tifFile, shpFile, kmlFile, polygonOutsideArrayList, checkInfo, confirmInfo, rect3d);
		}
		
		/* 結合対象のポリゴンがある場合のみ実行する */
		if (!polygonOutsideArrayList.isEmpty()) {
			
			/* 結合 SHP ファイル */
			File shpFile = null;
			
			// The combined outputs use their own settings (the All getters), separate from the
			// per-file ones, with the same extension rules.
			String saveShp = tiffElevCheckRange0Dialog.getSaveShpAll();
			
			if (saveShp != null && saveShp.length() > 0) {
			
				/* 拡張子が shp でない場合 shp の拡張子とする */
				if (!StringUtil.isSameExtension(saveShp, "shp")) {

					saveShp += ".shp";
				}
				
				shpFile = new File(saveShp);
			}	
			
			/* 結合 KML ファイル */
			File kmlFile = null;
			
			String saveKml = tiffElevCheckRange0Dialog.getSaveKmlAll();
			
			if (saveKml != null && saveKml.length() > 0) {
			
				/* 拡張子が kml 又は kmz でない場合 kml の拡張子とする */
				if (!StringUtil.isSameExtension(saveKml, "kml") && !StringUtil.isSameExtension(saveKml, "kmz")) {

					saveKml += ".kml";
				}			
			
				kmlFile = new File(saveKml);
			}	
			
			/* 結合 SHP / KML の出力が指定されている場合 */
			if (shpFile != null || kmlFile != null) {
				
				/* ポリゴンの加法を実施 */
				PolygonOutside[] polygonOutsideArray = PolygonOutsideUtil.systemArraycopy(polygonOutsideArrayList);
				// The polygons of all processed files are merged into one set; the Shapefile step
				// below checks this result for null.
				PolygonOutside[] polygonOutsideAddition = PolygonAreaUtil.getAddition(polygonOutsideArray); 
	
				/* 結合 Shapefile 出力 */
				if (polygonOutsideAddition != null && shpFile != null) {
					
					/* 結合 Shapefile は 2D のポリゴンで出力する */
					final boolean out3d = false; 
					
					// Passing null read info leaves out the image extent, so the combined
					// Shapefile carries only the ID and AREA fields and uses type 5.
					processSaveShp(null, polygonOutsideAddition, out3d, shpFile);
				}
				
				/* 結合 KML 出力 */
				if (kmlFile != null) {
					
					// The KML folder inside the combined file is named after the output file's
					// body name.
					processSaveKml(polygonOutsideAddition, StringUtil.getBodyName(kmlFile.getName()), kmlFile);					
				}
			}
		}
	}
	
	/**
	 * 1つのTIFFファイルの範囲チェック処理。<br>
	 * @param tifF	TIFファイル
	 * @param shpF	SHPファイル、null可
	 * @param kmlF	KMLファイル、null可
	 * @param polygonOutsideArrayList	PolygonOutsideの配列のArrayList
	 * @param checkInfo 	チェック結果情報
	 * @param confirmInfo 	要確認情報
	 * @param rect3d 		範囲
	 */
	public void process03(File tifF, File shpF, File kmlF, ArrayList<PolygonOutside> polygonOutsideArrayList, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		
		this.measureString1 = "リード " + tifF.getAbsolutePath();
		
		/* TIFヘッダの読み込み */
		TIFElevReadInfo elevReadInf = TIFElevReadUtil.readOnlyHeader(tifF, landReport);
		
		// If the header cannot be read the file is skipped and adds nothing to the combined list.
		if (elevReadInf == null) {
			return;
		}
		
		/* TIFからRectGridの生成 */
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(tifF, checkInfo, landReport, false);
		
		if (rectGridXyBas == null) {
	
			ErrorLog.println("TIFFElevCheckRange0Action::process03 null rectGridXyBas");
			return;
		}
		
		/* 緯度経度範囲の場合は対応できない */
		Rect2d rect2d = rectGridXyBas.getRect2d();
		
		// Only planar coordinates are handled; an extent that may be decimal latitude and
		// longitude is reported at level 6 and the file is skipped.
		if (DecimalLatitudeAndLongitude.mayBeBl(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY)) {

			landReport.report(6, tifF.getAbsolutePath() + " 範囲が十進緯度経度のようです、対応していません");
			return;
		}
		
		/* TIFの標高セルの空白を除去した領域を返す
		 * 他の処理はなくTIFからの標高値有効領域取得だけを実施 */
		PolygonOutside[] polygonOutsideArray = rectGridXyBas.createPolygonOutsideForCheckRange();
		
		if (polygonOutsideArray == null) {
			
			// A null result means no cell holds a valid Z value; the file is reported and
			// contributes no polygons.
			landReport.report(6, tifF.getAbsolutePath() + " Z値が有効な点がありません");
			return;
		}
		
		appMediator.showReportLastRow();
		
		/* Shapefile 出力 */
		if (shpF != null) {
			
			final boolean out3d = true; 
			
			// Per-file output passes the read info, so the PERCENT field relative to the image
			// extent is included, and the polygons are written as PolygonZ.
			processSaveShp(elevReadInf, polygonOutsideArray, out3d, shpF);
		}
		
		/* KML 出力 */
		if (kmlF != null) {
			
			processSaveKml(polygonOutsideArray, StringUtil.getBodyName(tifF.getName()), kmlF);
		}
		
		int confirmOutCnt = 0;
		int confirmInCnt = 0;
		
		/* 処理を実施する各PolygonOutside */
		for (int i = 0; i < polygonOutsideArray.length; i++) {
			
			Polyline3d[] polyline3dArray = polygonOutsideArray[i].getPolyline3dAll();
			
			for (int j = 0; j < polyline3dArray.length; j++) {

				Point3d minPoint = polyline3dArray[j].getPoint3dSouthWest();
				
				double area = polyline3dArray[j].getArea2D();
				
				String confirmMessage = "標高値が有効な範囲 " + tifF.getName();
				
				// The sign of the 2D area classifies the ring: positive is an outer ring, negative
				// an inner ring; a ring of zero area gets neither label and neither count but is
				// still recorded.
				if (area > 0) {
					confirmMessage += " 外周";
					confirmOutCnt++;
					
				} else if (area < 0) {
					confirmMessage += " 内周";
					confirmInCnt++;
				}
				
				confirmMessage += " 面積=" + Fmt.fmt(area, DECIMAL_PLACE_3);
				
				// The shared counter is incremented before each entry, so confirm numbers continue
				// from the previous entry, across files.
				consecutiveConfirm++;
				confirmInfo.addInfo(consecutiveConfirm, confirmMessage, polyline3dArray[j], minPoint, polyline3dArray[j]);
			}
		}
		
		/* 外周が複数または内周がある場合に外周、内周の個数をレポート */
		if (confirmOutCnt > 1 || confirmInCnt > 0) {
			
			/* メッセージの生成(共通) */
			final String main = " " + tifF.getName() + " ";
			
			/* 外周の個数 */
			landReport.report(6, main + "外周の数 = " + Fmt.insertComma(confirmOutCnt)); 
			
			/* 内周の個数 */
			landReport.report(6, main + "内周の数 = " + Fmt.insertComma(confirmInCnt)); 
		}
		
		
		// Polygons are added only after the outputs are written; files that returned early
		// contribute nothing.
		for (int i = 0; i < polygonOutsideArray.length; i++) {

			/* 結合SHP/KML処理のポリゴン領域の配列の準備 */
			polygonOutsideArrayList.add(polygonOutsideArray[i]);			
		}
	}
	
	/**
	 * SHP保存処理。<br>
	 * 
	 * @param elevReadInf	テンポラリのTIF画像情報、null でも可
	 * @param polygonOutsideArray	面積の計算を行ったPolygonOutside
	 * @param out3dLine		true の場合に PolygonZ で出力、false の場合に Polygon で出力
	 * @param shpF	SHPファイル
	 */
	private void processSaveShp(TIFElevReadInfo elevReadInf, PolygonOutside[] polygonOutsideArray, boolean out3dLine, File shpF) {
	
		/* TIFファイルの画像範囲 */
		Rect2d rect2d = null;
		
		// The image extent is available only when read info is given; the combined output passes
		// null.
		if (elevReadInf != null) {
			
			rect2d = elevReadInf.getRect2dImage();
		}
		
		/* SHPファイルのフィールド情報の数、ID、AREA を使用し、画像範囲がある場合のみ PERCENT を使用する */
		int numFields = 2;
		
		// The field count is 3 when PERCENT is used, otherwise 2.
		if (rect2d != null) {
			
			numFields += 1;
		}		
		
		
		/* SHPファイルのフィールド情報 */
		String[] fieldNames = new String[numFields];
		char[] types = new char[numFields];
		int[] lengths = new int[numFields];
		int[] decimals = new int[numFields];
		int[] byteAddresses = new int[numFields];
		int[] byteAddressesInt = new int[numFields];
		
		/* フィールド情報をセット */
		int fieldCnt = 0;
		
		// ID is numeric with width 9 and no decimals; AREA below has width 13 with 3 decimals.
		fieldNames[fieldCnt] = FIELD_NAME_ID;
		types[fieldCnt] = 'N';
		lengths[fieldCnt] = 9;
		decimals[fieldCnt] = 0;

		fieldCnt++;
		fieldNames[fieldCnt] = FIELD_NAME_AREA;
		types[fieldCnt] = 'N';
		lengths[fieldCnt] = 13;
		decimals[fieldCnt] = DECIMAL_PLACE_3;

		/* 範囲から算定した TIF の面積 */
		double areaSum = 0;
		
		if (rect2d != null) {

			fieldCnt++;
			fieldNames[fieldCnt] = FIELD_NAME_PERCENT;
			types[fieldCnt] = 'N';
			lengths[fieldCnt] = 13;
			decimals[fieldCnt] = DECIMAL_PLACE_3;
			
			// The area of the full image rectangle is the PERCENT denominator, not the sum of the
			// polygon areas.
			areaSum = rect2d.getArea();
		}
		
		/* SHPタイプ 3d/2d の指定をセット、15 は PolygonZ、5 は Polygon */
		int shpFileType = out3dLine ? 15 : 5;

		/* 書き込むSHPデータ */
		SHPData shpData = new SHPData(shpFileType, shpF.getName(), shpF.getAbsolutePath(), fieldNames, types, lengths, decimals, byteAddresses, byteAddressesInt, null);

		/* PolygonOutside 毎にレコードを作成、面積は polygonOutsideArray[i].getArea() から取得する */
		for (int i = 0; i < polygonOutsideArray.length; i++) {
			
			/* SHPデータにレコードを追加 */
			SHPRecord shpRecord = shpData.createNewRecord();
		
			/* レコードにフィールドデータを書き込む */
			
			/* 面積を取得しておく、PERCENTの算出用に使用する値も予め取得 */
			double area = polygonOutsideArray[i].getArea();
			
			// IDs are 1-based and follow array order.
			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
			shpRecord.setAttributeString(FIELD_NAME_AREA, Fmt.fmt(area, DECIMAL_PLACE_3));
			
			if (rect2d != null) {
				
				// Example: a polygon of area 2,500 in an image rectangle of area 10,000 gives
				// PERCENT 25.000.
				shpRecord.setAttributeString(FIELD_NAME_PERCENT, Fmt.fmt(area * 100 / areaSum, DECIMAL_PLACE_3));
			}
			
			/* レコードにPolygonOutsideを追加する */
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutsideArray[i]);
			
			/* SHPにレコードを追加 */
			shpData.addRecord(shpRecord);
			
			/* レコード番号を追加 */
			shpRecord.setRecordNumber(shpData.size());
		}
		
		/* 出力処理、SHP を書き込み成功した場合に PRJファイルを作成する */
		
		boolean isInvalidLicense = !hasLicense;
		
		// The message counts PolygonOutside entries, not rings.
		String message = "ポリゴン数=" + Fmt.insertComma(polygonOutsideArray.length);
		
		// The PRJ file is written only if the Shapefile write succeeded, using the coordinate
		// system number from the dialog.
		if (SHPWriteUtil.writeShpFile(shpData, shpF, landReport, message, isInvalidLicense)) {
		
			/* 座標系番号を取得 */
			int coordSystemNumber = tiffElevCheckRange0Dialog.getCoordSystemNumber();
			
			/* PRJを書き込む */
			PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);		
		}		
	}

	/**
	 * KML保存処理。<br>
	 * 
	 * @param polygonOutsideArray	PolygonOutsideの配列
	 * @param name			フォルダの名前として使用する名称
	 * @param kmlF			KMLファイル
	 */
	private void processSaveKml(PolygonOutside[] polygonOutsideArray, String name, File kmlF) {
		
		/* KMLオブジェクトの作成 */
		Kml kml = new Kml();
		
		/* フォルダの作成 */
		Folder kmlFolder = kml.createAndSetFolder();
		
		/* TIFの範囲を集計したポリゴンオブジェクトをKMLフォルダに追加 */

		boolean isContainLine = false;		/* ライン出力 */
		// Rings are written as polygons only, without lines and without following the terrain.
		boolean isTerrain = false;			/* 地形追従 */
		
		// The same coordinate system number as the PRJ output is passed so the polygons can be
		// placed in KML.
		KMLSaveUtil.addPlacemarkPolygonToFolder(name, polygonOutsideArray, isContainLine, tiffElevCheckRange0Dialog.getCoordSystemNumber(), isTerrain, Color.RED, Color.CYAN, 0.8f, kmlFolder);
		
		/* 出力ファイルの種類
		 * 拡張子が kmz の場合は kmz (zip圧縮したファイル)、それ以外は kml (平文テキストファイル) */
		boolean isKmz = false;

		/* 拡張子が kmz の場合 */
		if (StringUtil.isSameExtension(kmlF.getName(), "kmz")) {
			
			// The choice between KMZ and plain KML rests only on the output file's extension.
			isKmz = true;
		}
		
		/* 出力 */
		try {
			
			if (isKmz) {
				
				// KMZ output takes a path string, while plain KML output is written to the File.
				kml.marshalAsKmz(kmlF.getAbsolutePath());
				
			} else {
				
				kml.marshal(kmlF);
			}
			
			// The save is reported only when writing did not throw.
			landReport.reportSave(kmlF);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			// A write failure is reported at level 4 and not rethrown, so the caller goes on with
			// the remaining files and outputs.
			landReport.report(4, kmlF.getAbsolutePath() + " の書き込みに失敗しました " + e.getMessage());
		}		
	}
}
