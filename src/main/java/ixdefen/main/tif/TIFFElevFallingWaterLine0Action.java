/*
 * Reads all TIFF elevation files at one path into a single RectGridXY and profiles each polyline
 * of a polyline shapefile on that grid, ordering it so the lower end comes first. It samples the
 * profile every samplingPitch metres and keeps the samples whose slope to a point a set distance
 * upstream lies within the dialog's minimum and maximum angles. processDialog must run before
 * process00, because every later step reads its settings from the dialog object that processDialog
 * creates. Control then passes down the chain process00, process01, process02, process03,
 * process04, process05 and process06, and processSaveShp and processSaveKml write the results for
 * each input file. Accepted samples are kept as DataSet lists in each SHPRecord's temporary slot,
 * and the fields consecutiveChecked and consecutiveConfirm number the entries added to the two
 * CheckInfo objects.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

///////////////////////////////////////////////////////////////////////////////
// TIFFElevFallingWaterLine0Action
// TIFF(標高)の勾配で落水線を分割する
///////////////////////////////////////////////////////////////////////////////
public class TIFFElevFallingWaterLine0Action
extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    ///////////////////////////////////////////////////////////////////////////
	// 定数
    ///////////////////////////////////////////////////////////////////////////

    /** メニュー名 */
    private static final String MENU_NAME = "TIFF(標高)の勾配で落水線を分割";

    /** フィールド幅 ８桁 */
    private static final int FIELD_LENGTH_8 = 8;

    /** 小数点 ３桁 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** 色 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	///////////////////////////////////////////////////////////////////////////
	// ダイアログ
	///////////////////////////////////////////////////////////////////////////

    /** ダイアログ */
    private TIFFElevFallingWaterLine0Dialog tiffElevFallingWaterLine0Dialog;

	///////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  コンストラクタ
     *
     *  @param execute            すぐに実行
     *  @param appMediator        アプリケーションのメディエータ
     **************************************************************************/
	public TIFFElevFallingWaterLine0Action(boolean execute,
                                           AppMediator appMediator) {
        // MENU_NAME is this action's label, and processDialog also passes it as the first argument
        // when it builds the dialog; the execute flag and the mediator go only to the superclass.
        super(MENU_NAME, execute, appMediator);
	}

	///////////////////////////////////////////////////////////////////////////
	// ライセンス
	///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  ライセンスを調べる
     **************************************************************************/
    private void processCheckLicense() {

        //---------------------------------------------------------------------
        // オプションによるライセンス
        //---------------------------------------------------------------------
        if (OptOpt.option_toa_ct_co_jp_20220215() == true) {
            // processCheckLicense only ever sets hasLicense to true and never sets it back to
            // false, so either source is enough. Within this class, once the flag is set for this
            // action object it stays true for later runs.
            hasLicense = true;
        }

    	//-------------------------------------------------------------------------
    	// 通常のライセンスを持っている場合
    	//-------------------------------------------------------------------------
    	if (AppOpt.isLicenseOK() == true) {
    		// This check runs even when the option check above has already succeeded; both checks
    		// can only confirm the same flag, never remove it.
    		hasLicense = true;
    	}
    }

	///////////////////////////////////////////////////////////////////////////
	// ダイアログ処理
	///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  ダイアログを表示する
     *
     *  @return  OKボタンを押したら true
     **************************************************************************/
    public boolean processDialog() {

    	//-------------------------------------------------------------------------
    	// ライセンスを調べる
    	//-------------------------------------------------------------------------
    	processCheckLicense();

    	//-------------------------------------------------------------------------
    	// ライセンスを持っていない場合
    	//-------------------------------------------------------------------------
    	if (hasLicense == false) {
    		// The warning does not stop processing. The same false flag later makes processSaveShp
    		// pass restrict=true to SHPWriteUtil.writeShpFile, while processSaveKml writes its
    		// points without any such flag.
    		appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
    	}

    	//-------------------------------------------------------------------------
    	// 設定するダイアログを作成する
    	//-------------------------------------------------------------------------
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is created, packed and centred on the main frame only on the first call.
        // Later calls reuse the same object and only call initialize again, so the size and
        // position from the first call are kept.
        if (tiffElevFallingWaterLine0Dialog == null) {

            tiffElevFallingWaterLine0Dialog =
            new TIFFElevFallingWaterLine0Dialog(MENU_NAME, appMediator);
            tiffElevFallingWaterLine0Dialog.initialize();
            tiffElevFallingWaterLine0Dialog.pack();
            tiffElevFallingWaterLine0Dialog.setLocationToCenter(landFrame);

        } else {
        	tiffElevFallingWaterLine0Dialog.initialize();
        }

        // Every later step reads the sampling pitch, angles, field names, paths and coordinate
        // system from this same dialog object, so its values must stay as the user left them until
        // processing and saving have finished.
        tiffElevFallingWaterLine0Dialog.setVisible(true);

        // Returns the dialog's OK state unchanged; false means the user did not confirm the
        // settings.
        if (tiffElevFallingWaterLine0Dialog.isOK() == false) return false;
        else return true;
    }

    /***************************************************************************
     *  最初の処理
     *
     *  @param  checkInfo00             保存する調査情報
     *  @param  checkInfo01             保存する調査情報
     *  @param  readWindowRect3d        矩形の世界座標[m]
     **************************************************************************/
    public boolean process00(CheckInfo checkInfo00,
    		                 CheckInfo checkInfo01,
                             Rect3d    readWindowRect3d) {

        //---------------------------------------------------------------------
        // 最初の処理
        //---------------------------------------------------------------------
    	process01(checkInfo00, checkInfo01, readWindowRect3d);

    	// The result is always true, even when a later step returned early because a file or
    	// folder was missing; such stops are reported only through landReport at level 4.
    	return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  最初の処理
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  最初の処理
     *
     *  @param  checkInfo00             保存する調査情報
     *  @param  checkInfo01             保存する調査情報
     *  @param  readWindowRect3d        矩形の世界座標[m]
     **************************************************************************/
    private void process01(CheckInfo checkInfo00,
    		               CheckInfo checkInfo01,
                           Rect3d    readWindowRect3d) {
    	//-------------------------------------------------------------------------
    	// 設定のレポート
    	//-------------------------------------------------------------------------
    	process02(checkInfo00, checkInfo01, readWindowRect3d);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  設定のレポート
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  設定のレポート
     *
     *  @param  checkInfo00             保存する調査情報
     *  @param  checkInfo01             保存する調査情報
     *  @param  readWindowRect3d        矩形の世界座標[m]
     **************************************************************************/
    private void process02(CheckInfo checkInfo00,
    		               CheckInfo checkInfo01,
                           Rect3d    readWindowRect3d) {

    	//-------------------------------------------------------------------------
    	// サンプリングピッチ（メートル）
    	//-------------------------------------------------------------------------
    	double samplingPitch = tiffElevFallingWaterLine0Dialog.getSamplingPitch();

    	//-------------------------------------------------------------------------
    	// サンプリング点から上流への距離（メートル）
    	//-------------------------------------------------------------------------
    	double distanceFromSaplingPoint = tiffElevFallingWaterLine0Dialog.getDistanceFromSaplingPoint();

    	//-------------------------------------------------------------------------
    	// 勾配の範囲（最低の角度）
    	//-------------------------------------------------------------------------
    	double slopeAngleMin = tiffElevFallingWaterLine0Dialog.getSlopeAngleMin();

    	//-------------------------------------------------------------------------
    	// 勾配の範囲（最高の角度）
    	//-------------------------------------------------------------------------
    	double slopeAngleMax = tiffElevFallingWaterLine0Dialog.getSlopeAngleMax();

    	//---------------------------------------------------------------------
    	// レポート
    	//---------------------------------------------------------------------
    	landReport.report(3, "サンプリングピッチメートル）" + " = " + samplingPitch);
    	// These level-3 lines only echo the dialog settings. process06 calls the same getters
    	// again and uses those values for the actual sampling.
    	landReport.report(3, "サンプリング点から上流への距離（メートル）" + " = " + distanceFromSaplingPoint);
    	landReport.report(3, "勾配の範囲（最低の角度）" + " = " + slopeAngleMin);
    	landReport.report(3, "勾配の範囲（最高の角度）" + " = " + slopeAngleMax);

    	//-------------------------------------------------------------------------
    	// 角度をラジアンに変換し、距離での標高差を求める
    	//-------------------------------------------------------------------------
    	double radianLMin = Math.toRadians(slopeAngleMin);
    	// The angles come from the dialog in degrees and are converted here only to compute the
    	// height differences that are reported below.
    	double radianLMax = Math.toRadians(slopeAngleMax);

    	// The height difference over the upstream distance is distance × tan(angle). For example,
    	// 10 m at 5 degrees gives 10 × 0.0875 ≈ 0.87 m, and 10 m at 15 degrees gives about 2.68 m.
    	// These values are only reported; process06 compares angles, not heights.
    	double heightDifferenceMin = distanceFromSaplingPoint * Math.tan(radianLMin);
    	double heightDifferenceMax = distanceFromSaplingPoint * Math.tan(radianLMax);

    	landReport.report(3, " 距離" + distanceFromSaplingPoint + "mでの最低標高差 = " + Fmt.fmt(heightDifferenceMin, 1));
    	landReport.report(3, " 距離" + distanceFromSaplingPoint + "mでの最高標高差 = " + Fmt.fmt(heightDifferenceMax, 1));

    	//-------------------------------------------------------------------------
    	// フィールド名
    	//-------------------------------------------------------------------------
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameRecordNumber() == true) {
    		// Each optional field name is reported only when its checkbox is on. processSaveShp
    		// repeats the same checks and also drops a field whose name is null or empty, which
    		// this report does not do.
    		String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameRecordNumber();
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + fieldName + "」");
    	}
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameSamplingNumber() == true) {
    		String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameSamplingNumber();
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + fieldName + "」");
    	}
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameSlopeAngle() == true) {
    		String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameSlopeAngle();
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + fieldName + "」");
    	}
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameLength2D() == true) {
    		String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameLength2D();
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + fieldName + "」");
    	}
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameDifferenceInElevation() == true) {
    		String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameDifferenceInElevation();
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + fieldName + "」");
    	}
    	if (tiffElevFallingWaterLine0Dialog.isFieldNameColor() == true) {
    		// The colour field always has the fixed name COLOR, so the dialog supplies only
    		// whether it is wanted, not its name.
    		landReport.report(3, "追加のフィールド名" + " = " + "「" + FIELD_NAME_COLOR + "」");
    	}

    	//-------------------------------------------------------------------------
    	// レポートの最後の行を見せる
    	//-------------------------------------------------------------------------
    	appMediator.showReportLastRow();

    	//-------------------------------------------------------------------------
    	// 設定からTIFFファイルを読み込む
    	//-------------------------------------------------------------------------
    	process03(checkInfo00, checkInfo01, readWindowRect3d);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  設定から矩形グリッドを作成する
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  設定から矩形グリッドを作成し、落水線を処理する
     *
     *  @param  checkInfo00             保存する調査情報
     *  @param  checkInfo01             保存する調査情報
     *  @param  readWindowRect3d        矩形の世界座標[m]
     **************************************************************************/
    private void process03(CheckInfo checkInfo00,
    		               CheckInfo checkInfo01,
                           Rect3d    readWindowRect3d) {

    	//-------------------------------------------------------------------------
    	// TIFFファイル
    	//-------------------------------------------------------------------------
    	String openTif = tiffElevFallingWaterLine0Dialog.getOpenTif();
    	// The TIFF path may name a single file or a folder. exists() accepts either, and
    	// TIFFileUtil.listupTifFiles receives the File as given.
    	File openTifFile = new File(openTif);

    	//-------------------------------------------------------------------------
    	// ファイルが存在するかを調べる
    	//-------------------------------------------------------------------------
        if (openTifFile.exists() == false) {
        	// Returning here skips building the grid and every shapefile, so nothing is written
        	// for this run.
        	landReport.report(4, openTifFile.getAbsolutePath() + "TIFF(標高)ファイルのフォルダがありません");
        	return;
        }

       	//-------------------------------------------------------------------------
    	// .tif ファイルを検索
    	//-------------------------------------------------------------------------
    	File tifFiles[] = TIFFileUtil.listupTifFiles(openTifFile, landReport);
    	// A null or empty listing also ends the run before any grid is built; no message is
    	// written at this point.
    	if (tifFiles == null || tifFiles.length == 0) return;

        landReport.report(3, openTifFile.getAbsolutePath() + " .tifファイル数=" + Fmt.insertComma(tifFiles.length));

    	//-------------------------------------------------------------------------
    	// TIFFから矩形グリッドを作成する
    	//-------------------------------------------------------------------------
    	RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(tifFiles, checkInfo00, landReport, false);

    	//-------------------------------------------------------------------------
    	// レポートの最後の行を見せる
    	//-------------------------------------------------------------------------
    	appMediator.showReportLastRow();
        // The single rectGridXY built above is shared by every shapefile in both branches below.
        // It is built once per run, not once per shapefile.
        appMediator.updateMemoryStatus();

    	//---------------------------------------------------------------------
    	// フォルダ
    	//---------------------------------------------------------------------
    	if (tiffElevFallingWaterLine0Dialog.isFileOrFolderFile() == false) {

    	   	//-------------------------------------------------------------------------
        	// 読み込みシェープファイルのフォルダ
        	//-------------------------------------------------------------------------
        	String openShp = tiffElevFallingWaterLine0Dialog.getOpenShp();
        	// In folder mode (isFileOrFolderFile is false), the input path and all three output
        	// paths are folders. Each output file name is derived from the name of the input file.
        	File openShpFolder = new File(openShp);

        	//-------------------------------------------------------------------------
        	// フォルダが存在するかを調べる
        	//-------------------------------------------------------------------------
            if (openShpFolder.exists() == false) {

            	landReport.report(4, openShp + " フォルダがありません");
            	return;
            }

           	//-------------------------------------------------------------------------
        	// .shp ファイルを検索
        	//-------------------------------------------------------------------------
        	File shpFiles[] = SHPUtil.listupShpFiles(openShpFolder, landReport);
        	// Only a null listing ends the run here. An empty array simply leaves the loop below
        	// with nothing to do.
        	if (shpFiles == null) return;


    		//-------------------------------------------------------------------------
        	// 保存するシェープファイル（ポイント）
        	//-------------------------------------------------------------------------
    		File saveShpPointFolder = null;
        	{
        		// Each of the three outputs is optional. A null or empty path leaves its folder
        		// null, and a null folder later means that no file of that kind is written for any
        		// input.
        		String saveShpPoint = tiffElevFallingWaterLine0Dialog.getSaveShpPoint();
        	    if (saveShpPoint != null && saveShpPoint.length() > 0) {

        	    	saveShpPointFolder = new File(saveShpPoint);

                	//-------------------------------------------------------------------------
                	// フォルダが存在するかを調べる
                	//-------------------------------------------------------------------------
                    if (saveShpPointFolder.exists() == false) {

                    	landReport.report(4, saveShpPointFolder.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
                        // A missing output folder is reported and disables only that output; the
                        // other outputs and the processing itself continue.
                        saveShpPointFolder = null;

                    } else { }
        	    }
        	}


    		//-------------------------------------------------------------------------
        	// 保存するシェープファイル（折れ線短め）
        	//-------------------------------------------------------------------------
    		File saveShpPolylineShortFolder = null;
        	{
        		String saveShpPolylineShort = tiffElevFallingWaterLine0Dialog.getSaveShpPolylineShort();
        	    if (saveShpPolylineShort != null && saveShpPolylineShort.length() > 0) {

        	    	saveShpPolylineShortFolder = new File(saveShpPolylineShort);

                	//-------------------------------------------------------------------------
                	// フォルダが存在するかを調べる
                	//-------------------------------------------------------------------------
                    if (saveShpPolylineShortFolder.exists() == false) {

                    	landReport.report(4, saveShpPolylineShortFolder.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
                        saveShpPolylineShortFolder = null;

                    } else { }
        	    }
        	}


    		//-------------------------------------------------------------------------
        	// 保存する kml ・ kmz ファイル
        	//-------------------------------------------------------------------------
    		File saveKmlFolder = null;
        	{
        		String saveKml = tiffElevFallingWaterLine0Dialog.getSaveKml();
        	    if (saveKml != null && saveKml.length() > 0) {

        	    	saveKmlFolder = new File(saveKml);

                	//-------------------------------------------------------------------------
                	// フォルダが存在するかを調べる
                	//-------------------------------------------------------------------------
                    if (saveKmlFolder.exists() == false) {

                    	landReport.report(4, saveKmlFolder.getAbsolutePath() + " 保存するkml・kmzのフォルダがありません");
                        saveKmlFolder = null;

                    } else { }
        	    }
        	}


        	for (int i = 0; i < shpFiles.length; i++) {

        		// Output names reuse the input's body name. For an input "a.shp", the point file
        		// and the short-polyline file are both named "a.shp" in their own folders, and the
        		// KML file is named "a.kml".
        		String fileNameNoExt = StringUtil.getBodyName(shpFiles[i].getName());

        		File saveShpPointFile = null;
        		if (saveShpPointFolder != null) {
        			saveShpPointFile = new File(saveShpPointFolder, fileNameNoExt + ".shp");
        		} else {}

        		File saveShpPolylineShortFile = null;
        		if (saveShpPolylineShortFolder != null) {
        			saveShpPolylineShortFile = new File(saveShpPolylineShortFolder, fileNameNoExt + ".shp");
        		} else {}

        		File saveKmlFile = null;
        		if (saveKmlFolder != null) {
        			// In folder mode the KML name always ends in .kml; a .kmz name can only be
        			// given in single-file mode.
        			saveKmlFile = new File(saveKmlFolder, fileNameNoExt + ".kml");
        		} else {}

        		// Both counters restart at 0 for each input file, so check entries are numbered
        		// from 1 for each file even though they go into the same two CheckInfo objects.
        		consecutiveChecked  = 0;
    			consecutiveConfirm  = 0;
        		process04(shpFiles[i],
        				  rectGridXY,

        				  saveShpPointFile,
        				  saveShpPolylineShortFile,
        				  saveKmlFile,

        				  checkInfo00,
        				  checkInfo01,
        				  readWindowRect3d);
        		// Cancellation is checked only after a whole file has been processed; process04
        		// and the steps below it do not read measureCanceled.
        		if (measureCanceled == true) break;
        	}

    	//---------------------------------------------------------------------
    	// ファイル一つ
    	//---------------------------------------------------------------------
    	} else {

    		//-------------------------------------------------------------------------
        	// 読み込みシェープファイル
        	//-------------------------------------------------------------------------
        	String openShp = tiffElevFallingWaterLine0Dialog.getOpenShp();
        	// In single-file mode the input and output paths are file paths, and the output
        	// folders are not checked for existence here.
        	File openShpFile = new File(openShp);

        	//-------------------------------------------------------------------------
        	// ファイルが存在するかを調べる
        	//-------------------------------------------------------------------------
            if (openShpFile.exists() == false) {

            	landReport.report(4, openShp + " ファイルがありません");
            	return;
            }

            //-------------------------------------------------------------------------
        	// 保存するシェープファイル（ポイント）
        	//-------------------------------------------------------------------------
    		File saveShpPointFile = null;
        	{
        		String saveShpPoint = tiffElevFallingWaterLine0Dialog.getSaveShpPoint();
        	    if (saveShpPoint != null && saveShpPoint.length() > 0) {

        	    	// A missing shp extension is added, so "out/pts" becomes "out/pts.shp"; a path
        	    	// that already ends in shp is kept as it is.
        	    	if (StringUtil.isSameExtension(saveShpPoint, "shp") == false) {
        	    		saveShpPoint = saveShpPoint + ".shp";
        	    	} else {}

        	    	saveShpPointFile = new File(saveShpPoint);

                } else { }
        	}


    		//-------------------------------------------------------------------------
        	// 保存するシェープファイル（折れ線短め）
        	//-------------------------------------------------------------------------
    		File saveShpPolylineShortFile = null;
        	{
        		String saveShpPolylineShort = tiffElevFallingWaterLine0Dialog.getSaveShpPolylineShort();
        	    if (saveShpPolylineShort != null && saveShpPolylineShort.length() > 0) {

        	    	if (StringUtil.isSameExtension(saveShpPolylineShort, "shp") == false) {
        	    		saveShpPolylineShort = saveShpPolylineShort + ".shp";
        	    	} else {}

        	    	saveShpPolylineShortFile = new File(saveShpPolylineShort);

                } else { }
        	}


    		//-------------------------------------------------------------------------
        	// 保存する kml ・ kmz ファイル
        	//-------------------------------------------------------------------------
    		File saveKmlFile = null;
        	{
        		String saveKml = tiffElevFallingWaterLine0Dialog.getSaveKml();
        	    if (saveKml != null && saveKml.length() > 0) {

        	    	// The KML path may end in either kml or kmz; anything else gets ".kml"
        	    	// appended, so "rivers" becomes "rivers.kml" while "rivers.kmz" is kept.
        	    	if (StringUtil.isSameExtension(saveKml, "kml") == false
        	    	&&  StringUtil.isSameExtension(saveKml, "kmz") == false) {
        	    		saveKml = saveKml + ".kml";
        	    	} else {}

        	    	saveKmlFile = new File(saveKml);

                } else { }
        	}

    		// The counters are reset here as in folder mode, so check numbering starts at 1.
    		consecutiveChecked  = 0;
			consecutiveConfirm  = 0;

    		// Unlike folder mode, there is no cancel check after this single call, because nothing
    		// follows it.
    		process04(openShpFile,
    				  rectGridXY,

    				  saveShpPointFile,
    				  saveShpPolylineShortFile,
    				  saveKmlFile,

    				  checkInfo00,
    				  checkInfo01,
    				  readWindowRect3d);
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //  落水線の読み込み・処理を実行する
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  落水線の読み込み・処理を実行する
     *
     *  @param  shpFile                  読み込みシェープファイル
     *  @param  rectGridXY               TIFFから作成した矩形グリッド
     *  @param  saveShpPointFile         保存するシェープファイル（ポイント）
     *  @param  saveShpPolylineShortFie  保存するシェープファイル（折れ線短め）
     *  @param  saveKmlFile              保存する kml・kmz ファイル
     *  @param  checkInfo00              照査パラメータ
     *  @param  checkInfo01              照査パラメータ
     *  @param  readWindowRect3d         矩形の世界座標[m]
     **************************************************************************/
    private void process04(File     shpFile,
    		               RectGridXY   rectGridXY,

    		               File     saveShpPointFile,
    		               File     saveShpPolylineShortFie,
    		               File     saveKmlFile,

    		               CheckInfo checkInfo00,
    		               CheckInfo checkInfo01,
    		               Rect3d    readWindowRect3d) {

       	//---------------------------------------------------------------------
    	// 計測
    	//---------------------------------------------------------------------
    	measureString0 = shpFile.getName();

       	//---------------------------------------------------------------------
    	// シェープファイルを読み込む
    	//---------------------------------------------------------------------
    	SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
    	// A null result ends this file without a message here. In folder mode the loop in
    	// process03 then moves on to the next file.
    	if (shpData == null) {
    		return;
    	} else {}

    	//---------------------------------------------------------------------
    	// ポリラインのシェープファイルか調べる
    	//---------------------------------------------------------------------
    	if (shpData.isPolyline() == false) {
          	// Only polyline shapefiles are sampled; any other shape type is reported and skipped,
          	// and no output is written for it.
          	landReport.report(4, shpFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
        	return;
    	}

    	//---------------------------------------------------------------------
    	// 有効なレコードを配列にする
    	//---------------------------------------------------------------------
    	SHPRecord [] shpRecordALive = shpData.getRecordArrayAlive();
    	// Only records marked alive are processed. Positions in this array, not the original
    	// record positions, become the record numbers used in reports and in the record-number
    	// field.
    	if (shpRecordALive == null) return;

       	landReport.report(3, shpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecordALive.length));

    	//---------------------------------------------------------------------
    	// レポートの最後の行を見せる
    	//---------------------------------------------------------------------
    	appMediator.showReportLastRow();
        // The whole shapefile stays in memory until its outputs are written at the end of this
        // method, so the memory display is refreshed after reading it.
        appMediator.updateMemoryStatus();

    	//---------------------------------------------------------------------
    	// 計測（進捗を表すために行う）
    	//---------------------------------------------------------------------
        measureCountAll     = shpRecordALive.length;

    	//---------------------------------------------------------------------
        // レコードを処理する
    	//---------------------------------------------------------------------
		for (int i = 0; i < shpRecordALive.length; i++) {

        	//---------------------------------------------------------------------
    		// 計測（進捗を表すために行う）
        	//---------------------------------------------------------------------
		    measureCountCurrent = i;

           	//---------------------------------------------------------------------
        	// 計測
        	//---------------------------------------------------------------------
        	measureString0 = "処理 " + (i + 1) + " / " + shpRecordALive.length;

    		// The record number passed down is i + 1, so the first alive record is number 1.
    		// processSaveShp and processSaveKml loop over this same array in the same order, so
    		// they use the same numbering.
    		process05(shpFile,
                      i + 1,
    				  shpRecordALive[i],
    				  rectGridXY,

    				  checkInfo00,
    				  checkInfo01);
        }

    	//---------------------------------------------------------------------
		// メモリ状態
    	//---------------------------------------------------------------------
        appMediator.updateMemoryStatus();

    	//---------------------------------------------------------------------
        // ポイントが一つもない場合は処理を抜ける
    	//---------------------------------------------------------------------
		boolean pointFind = false;
		// process06 attaches a list to a record's temporary slot only when it adds a DataSet, so a
		// non-null slot here means the record has at least one accepted sample.
		for (int i = 0; i < shpRecordALive.length; i++) {
			if (shpRecordALive[i].getTemporary() != null) {
				pointFind = true;
				break;
			} else {}
		}

		// When no record of the file has an accepted sample, no output file of any kind is written
		// for it.
		if (pointFind == false) return;

    	//---------------------------------------------------------------------
        // データを保存する
    	//---------------------------------------------------------------------
		//-------------------------------------------------------------------------
    	// 保存するシェープファイル（ポイント）
    	//-------------------------------------------------------------------------
        if (saveShpPointFile != null) processSaveShp(shpData, shpRecordALive, true, saveShpPointFile);

		//-------------------------------------------------------------------------
    	// 保存するシェープファイル（折れ線短め）
    	//-------------------------------------------------------------------------
    	if (saveShpPolylineShortFie != null) processSaveShp(shpData, shpRecordALive, false, saveShpPolylineShortFie);

		//-------------------------------------------------------------------------
    	// 保存する kml・kmz ファイル
    	//-------------------------------------------------------------------------
    	if (saveKmlFile != null) processSaveKml(shpData, shpRecordALive, saveKmlFile);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  レコードを処理する
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  レコードを処理する
     *
     *  @param  shpFile          読み込みシェープファイル
     *  @param  recordNumber     レコード番号（ 0, 1, 2... ではない）
     *  @param  shpRecord        レコード
     *  @param  rectGridXY       TIFFから作成した矩形グリッド
     *  @param  checkInfo00      照査パラメータ
     *  @param  checkInfo01      照査パラメータ
     **************************************************************************/
    private void process05(File     shpFile,
    		               int      recordNumber,
    		               SHPRecord  shpRecord,
    		               RectGridXY rectGridXY,

    		               CheckInfo   checkInfo00,
    		               CheckInfo   checkInfo01) {

    	//-------------------------------------------------------------------------
    	// ポリラインを取得する
    	//-------------------------------------------------------------------------
    	SHPPolyline []shpPolylineALive = shpRecord.getShpPolylineAlive();

    	//-------------------------------------------------------------------------
    	// ポリラインを調べる
    	//-------------------------------------------------------------------------
    	if (shpPolylineALive == null || shpPolylineALive.length == 0) {
    		// A record without live polylines is reported and adds nothing; the loop in process04
    		// continues with the next record.
    		landReport.report(4, shpFile.getName() + " レコード番号=" + recordNumber + " ポリラインがありません");
    		return;
    	}

    	//-------------------------------------------------------------------------
    	// 個々のポリライン
    	//-------------------------------------------------------------------------
    	for (int i = 0; i < shpPolylineALive.length; i++) {
    		// Each live part of a multipart record is sampled separately, but all accepted samples
    		// go into the same record's list. Output records from different parts therefore share
    		// the record's number and attributes, and sampling numbers restart at 1 for each part.
    		process06(shpFile,
    				  recordNumber,
                      shpRecord,
    				  shpPolylineALive[i],
    				  rectGridXY,

    				  checkInfo00,
    				  checkInfo01);
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //  シェープファイルのレコード内に格納された個々のポリラインを処理する
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     *  シェープファイルのレコード内に格納された個々のポリラインを処理する
     *
     *  @param  shpFile          読み込みシェープファイル
     *  @param  recordNumber     レコード番号（ 0, 1, 2... ではない）
     *  @param  shpRecord        レコード
     *  @param  shpPolyline      ポリライン
     *  @param  rectGridXY       TIFFから作成した矩形グリッド
     *  @param  checkInfo00      照査パラメータ
     *  @param  checkInfo01      照査パラメータ
     **************************************************************************/
    private void process06(File       shpFile,
    		               int        recordNumber,
    		               SHPRecord    shpRecord,
                           SHPPolyline  shpPolyline,
                           RectGridXY   rectGridXY,

                           CheckInfo checkInfo00,
                           CheckInfo checkInfo01) {

    	//---------------------------------------------------------------------
    	// ポリラインを三次元化する（矩形グリッドの標高による断面）
    	//---------------------------------------------------------------------
    	Polyline3d polyline3d = shpPolyline.createPolyline3d();
    	// polyline3d is the shape's own geometry. Only its 2D course is passed to
    	// RectGridXYProfile.getProfile0, and the returned trimmed3d is the line the samples and
    	// their elevations are read from.
    	Polyline3d trimmed3d   = RectGridXYProfile.getProfile0(rectGridXY, polyline3d.createPolyline2d());

    	//---------------------------------------------------------------------
    	// 三次元化できなかった、または点が２点未満の場合
    	//---------------------------------------------------------------------
    	if (trimmed3d == null || trimmed3d.size() < 2) {
    		// A profile that is null or has fewer than two points is reported and this polyline is
    		// skipped; the other parts and records continue.
    		landReport.report(4, shpFile.getName() + " レコード番号=" + recordNumber + " のポリラインが三次元化できません");
    		return;
    	}

    	//---------------------------------------------------------------------
    	// 下流⇒上流に並べ変える（始点の標高が終点より高い場合は点の順序を反転）
    	//---------------------------------------------------------------------
    	boolean reverse = false;

    	// Sampling always starts at the first point, so the lower end is put first. Only the two
    	// end heights are compared, not the course between them, and equal heights keep the order.
    	// polyline3d is reversed together with trimmed3d so that both run in the same direction.
    	if (trimmed3d.getFirstZ() > trimmed3d.getLastZ()) {

    		//-----------------------------------------------------------------
    		// polyline3d trimmed3d の点の順序を反転
    		//-----------------------------------------------------------------
    		polyline3d.reverse();
    		trimmed3d.reverse();

    		// The flag affects only the check text; the sampling itself simply uses the reordered
    		// lines.
    		reverse = true;

    	} else { }

    	//---------------------------------------------------------------------
    	// 点列の長さ（２次元）
    	//---------------------------------------------------------------------
    	double length2D = polyline3d.getLength2D();

      	//-------------------------------------------------------------------------
    	// 処理用のコピー
    	//-------------------------------------------------------------------------
    	Polyline3d work3d = (Polyline3d)trimmed3d.clone();

       	//---------------------------------------------------------------------
    	// １つ目の点
    	//---------------------------------------------------------------------
    	Point3d point3d01st = work3d. getFirstPoint();

       	//---------------------------------------------------------------------
    	// 付加属性
    	//---------------------------------------------------------------------
    	String infoStr = "レコード番号=" + recordNumber;
    	// The check text combines the 1-based record number, the plan length of polyline3d taken
    	// after any reversal, and a note when the point order was reversed.
    	infoStr = infoStr + " 長さ(2D)=" + Fmt.fmt(length2D, 3);

    	if (reverse == true) {
    		infoStr = infoStr + " 点列の順序を反転";
    	}

    	//---------------------------------------------------------------------
    	// 照査情報
    	//---------------------------------------------------------------------
    	    consecutiveChecked ++;
    	// consecutiveChecked counts every polyline that could be profiled, across all records of
    	// the current input file. work3d is a clone, so the check entry does not share trimmed3d,
    	// which the sampling loop keeps reading.
    	checkInfo00.addInfo(consecutiveChecked, infoStr, work3d, point3d01st, work3d);

    	//---------------------------------------------------------------------
    	// サンプリングピッチ（メートル）
    	//---------------------------------------------------------------------
    	double samplingPitch = tiffElevFallingWaterLine0Dialog.getSamplingPitch();

    	//---------------------------------------------------------------------
    	// 勾配の範囲（最低の角度）
    	//---------------------------------------------------------------------
    	double slopeAngleMin = tiffElevFallingWaterLine0Dialog.getSlopeAngleMin();

    	//---------------------------------------------------------------------
    	// 勾配の範囲（最高の角度）
    	//---------------------------------------------------------------------
    	double slopeAngleMax = tiffElevFallingWaterLine0Dialog.getSlopeAngleMax();

    	//---------------------------------------------------------------------
    	// サンプリング点から上流への距離（メートル）
    	//---------------------------------------------------------------------
    	double distanceFromSaplingPoint = tiffElevFallingWaterLine0Dialog.getDistanceFromSaplingPoint();

   			//-----------------------------------------------------------------
    		// サンプリング番号
    	    //   サンプリング点は始点から サンプリングピッチ × 番号 の位置
    		//-----------------------------------------------------------------
        int samplingID;
		// Sample k lies samplingPitch × k along trimmed3d, counted from its lower start. The loop
		// normally ends once that distance reaches length2D. Example: pitch 5 m and length 23 m
		// give samples at 0, 5, 10, 15 and 20 m; the sample at 25 m is never taken. If
		// samplingPitch is 0 or negative the distance never grows, and only the upper bound of
		// 1000000 ends the loop.
		for (samplingID = 0; samplingID < 1000000; samplingID++) {

   			//-----------------------------------------------------------------
        	// サンプリング点までの距離
        	//-----------------------------------------------------------------
   			double getLength = samplingPitch * samplingID;

   			//-----------------------------------------------------------------
   			// 処理の終了（もうサンプリング点が残っていない）
   			//-----------------------------------------------------------------
   			if (getLength >= length2D) break;

    		//-----------------------------------------------------------------
			// サンプリング点のポイントを取得
			//-----------------------------------------------------------------
    		Point3d testPoint3d = trimmed3d.getPointDistance2D(getLength);

    		//-----------------------------------------------------------------
			// ここのポイントには本来はnullにはならないはずだが、万が一のため
			//-----------------------------------------------------------------
    		if (testPoint3d == null) {
    			// Breaking here ends the sampling of this polyline only; samples already accepted
    			// stay in the record's list.
    			break;
    		}

    		//-----------------------------------------------------------------
    		// デバッグ用の座標
    		//-----------------------------------------------------------------
    		if (Math.abs(testPoint3d.x - (-32816.645)) < 1.0
    	    &&  Math.abs(testPoint3d.y -   60497.355 ) < 1.0) {

    			// Writes a trace when a sample lies within 1 unit in both x and y of one fixed
    			// coordinate; it changes no result.
    			Chk.wrt("TIFFElevFallingWaterLine0Action::process06 debug point");

    		}

   			//-----------------------------------------------------------------
   			// 真ん中のポイントの場合
   			//-----------------------------------------------------------------
   			double distanceTest = getLength + distanceFromSaplingPoint;
   			// dataSet stays null whenever the slope test fails. Only a non-null dataSet is added
   			// to the record's list after the branch.
   			DataSet dataSet = null;

   			// The middle case applies while the whole upstream distance still fits inside the
   			// line. With a length of 23 m, a pitch of 5 m and an upstream distance of 10 m, the
   			// samples at 0, 5 and 10 m reach 10, 15 and 20 m and take this branch. The samples at
   			// 15 and 20 m would reach 25 and 30 m, so they take the last-point branch.
   			if (distanceTest < length2D) {

   	    		//-----------------------------------------------------------------
   				// 上流側の点
   	    		//-----------------------------------------------------------------
                Point3d point3dMid = trimmed3d.getPointDistance2D(getLength + distanceFromSaplingPoint);
                // A null here returns from the whole method, so the remaining samples of this
                // polyline are not taken; samples accepted earlier stay stored.
                if (point3dMid == null) return;

   				//-----------------------------------------------------------------
   				// サンプリング点での標高差
   				//-----------------------------------------------------------------
                double differenceOfElevation = Math.abs(point3dMid.z - testPoint3d.z);

   				//-----------------------------------------------------------------
   				// サンプリング点での勾配
   				//-----------------------------------------------------------------
   	            double top;         // 勾配の対辺
   			    double bottom;      // 勾配の底辺
            	double slopeDegree;    // 勾配

                // Because the elevation difference is absolute, an upstream point that is lower
                // than the sample gives the same angle as one that is higher by the same amount.
                top = differenceOfElevation;
                // The base is the fixed upstream distance from the dialog, the same plan distance
                // used to locate point3dMid.
                bottom = distanceFromSaplingPoint;

             	// With both sides non-negative, atan2 returns 0 to π/2, so after conversion the
             	// slope lies between 0 and 90 degrees. For example, a rise of 1.763 m over 10 m
             	// gives atan2(1.763, 10) ≈ 0.1745 rad, which is 10.0 degrees.
             	slopeDegree  = Math.atan2(top, bottom);
            	// The range test below includes both ends, so a slope exactly equal to the minimum
            	// or the maximum is accepted.
            	slopeDegree = Math.toDegrees(slopeDegree);

            	//-----------------------------------------------------------------
            	// 設定を満たす場合
            	//-----------------------------------------------------------------
                if (slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax) {

                	//---------------------------------------------------------------------
                	// サンプリング開始位置による点列を設ける
                	//---------------------------------------------------------------------
                	Polyline3d part;

                	// For sample 0, part starts as a full clone of trimmed3d; for any other sample
                	// it comes from Polyline3dUtil.getPartPolylineLatter at the sample's distance.
                	// In this branch getPartPolylineFirst with samplingPitch is always applied
                	// afterwards, while the last-point branch applies it only when part is longer
                	// than the pitch.
                	if (samplingID == 0) {

                		//-----------------------------------------------------------------
                		// 処理用のコピー（最初から）
                		//-----------------------------------------------------------------
                		part = (Polyline3d)trimmed3d.clone();

                	} else {
                		//-----------------------------------------------------------------
                		// 後半の点列を取り出す
                		//-----------------------------------------------------------------
                		part = Polyline3dUtil.getPartPolylineLatter(trimmed3d, getLength);
                	}

                	//-----------------------------------------------------------------
                	// 部分点列を取り出す
                	//-----------------------------------------------------------------
                	part = Polyline3dUtil.getPartPolylineFirst(part, samplingPitch);

      	    		//-----------------------------------------------------------------
      				// 結果を取得
      	    		//-----------------------------------------------------------------
                    dataSet = new DataSet(part, differenceOfElevation);     // ポリライン、標高差
                    // The sample point is cloned, so the stored DataSet does not share the object
                    // returned by getPointDistance2D.
                    dataSet.point3dInit = (Point3d)testPoint3d.clone();
                    // samplingID stays 0-based in the DataSet; getSamplingNumber adds 1 for the
                    // output field.
                    dataSet.samplingID = samplingID;
                    // In this branch the stored length is the full upstream distance setting, and
                    // this is the value the optional length field receives.
                    dataSet.length2D = distanceFromSaplingPoint;
                    dataSet.slopeDegree = slopeDegree;

                    //-----------------------------------------------------------------
            		// 照査情報
                	//-----------------------------------------------------------------
                	Point3d infoPoint3d = (Point3d)testPoint3d.clone();

                	// The check text shows the sampling number 1-based, matching
                	// getSamplingNumber; samplingID 2 appears as "サンプリング番号=3".
                	String infoStr1 = "レコード番号=" + recordNumber;
                	infoStr1 = infoStr1 + " サンプリング番号=" + (samplingID + 1);
                	infoStr1 = infoStr1 + " 勾配=" + Fmt.fmt(slopeDegree, 3);

                    // consecutiveConfirm counts accepted samples across all polylines and records
                    // of the current input file and numbers their entries in checkInfo01. A clone
                    // of the sample point is passed as both point arguments.
                    consecutiveConfirm ++;
                	checkInfo01.addInfo(consecutiveConfirm, infoStr1, infoPoint3d, infoPoint3d);

                } else {

        			// A rejected sample only leaves a trace line and is not recorded anywhere
        			// else.
        			Chk.wrt("TIFFElevFallingWaterLine0Action;;process06 middle out degree = " + slopeDegree);
                }

   			//-----------------------------------------------------------------
   			// 最後のポイントの場合
   			//-----------------------------------------------------------------
           } else {

       			//-----------------------------------------------------------------
  				// 本来、最後のポイントが存在するはず
       			//-----------------------------------------------------------------
       			Point3d point3dMid = trimmed3d.getLastPoint();

       			//-----------------------------------------------------------------
       			// 残った距離を算出
       			//-----------------------------------------------------------------
       			double length02 = length2D - getLength;

       			//-----------------------------------------------------------------
       			// エラー処理
       			//-----------------------------------------------------------------
       			if (length02 <= 0) {
  			   				   				   ErrorLog.println("TIFFElevFallingWaterLine0Action::process06 length02 = " + length02);
	 	                       return;
       			}
       			if (length02 > distanceFromSaplingPoint) {
  			   				   				   ErrorLog.println("TIFFElevFallingWaterLine0Action::process06 length02 = " + length02);
	 	                       return;
       			}

   				//-----------------------------------------------------------------
   				// サンプリング点での標高差
   				//-----------------------------------------------------------------
                double differenceOfElevation = Math.abs(point3dMid.z - testPoint3d.z);

   				//-----------------------------------------------------------------
   				// サンプリング点での勾配
   				//-----------------------------------------------------------------
   	            double top;         // 勾配の対辺
   			    double bottom;      // 勾配の底辺
            	double slopeDegree;    // 勾配

                // In this branch the difference is taken between the sample and the last point of
                // trimmed3d, which is its upper end after any reversal.
                top = differenceOfElevation;
                // Here the base is only the distance that remains to the end of the line, so the
                // angle is measured over a shorter run. With a length of 23 m and a sample at 15
                // m, length02 is 8 m, and a rise of 0.8 m gives atan2(0.8, 8) ≈ 5.71 degrees.
                bottom = length02;

             	slopeDegree  = Math.atan2(top, bottom);
            	slopeDegree = Math.toDegrees(slopeDegree);

            	//-----------------------------------------------------------------
            	// 設定を満たす場合
            	//-----------------------------------------------------------------
                if (slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax) {

                	//---------------------------------------------------------------------
                	// サンプリング開始位置による点列を設ける
                	//---------------------------------------------------------------------
                	// part ： 全体ポリライン or 後半部分ポリライン
                	//---------------------------------------------------------------------
                	Polyline3d part;

                	// The starting part is chosen as in the middle case: a full clone for sample
                	// 0, otherwise the part from getPartPolylineLatter at the sample's distance.
                	if (samplingID == 0) {

                		//-----------------------------------------------------------------
                		// 処理用のコピー
                		//-----------------------------------------------------------------
                		part = (Polyline3d)trimmed3d.clone();

                	} else {
                		//-----------------------------------------------------------------
                		// 後半の点列を取り出す
                		//-----------------------------------------------------------------
                		part = Polyline3dUtil.getPartPolylineLatter(trimmed3d, getLength);
                	}

                	//-----------------------------------------------------------------
                	// part のサンプリングピッチ部分を取り出す
                	//-----------------------------------------------------------------
                	if (part.getLength2D() > samplingPitch) {
                	    // part is trimmed to the pitch only when its plan length exceeds
                	    // samplingPitch. A part of 3 m with a 5 m pitch is stored as it is.
                	    part = Polyline3dUtil.getPartPolylineFirst(part, samplingPitch);
                	} else {}

      	    		//-----------------------------------------------------------------
      				// 結果を取得
      	    		//-----------------------------------------------------------------
                    dataSet = new DataSet(part, differenceOfElevation);     // ポリライン、標高差
                    dataSet.point3dInit = (Point3d)testPoint3d.clone();
                    dataSet.samplingID = samplingID;
                    // In this branch the stored length is the remaining distance length02, so the
                    // length field reports the shorter base that was actually used.
                    dataSet.length2D = length02;
                    // This slope was measured over length02, so near the end of a line it can
                    // differ from a slope measured over the full upstream distance at the same
                    // place.
                    dataSet.slopeDegree = slopeDegree;

                    //-----------------------------------------------------------------
            		// 照査情報
                	//-----------------------------------------------------------------
                	Point3d infoPoint3d = (Point3d)testPoint3d.clone();

                	String infoStr1 = "レコード番号=" + recordNumber;
                	infoStr1 = infoStr1 + " サンプリング番号=" + (samplingID + 1);
                	infoStr1 = infoStr1 + " 勾配=" + Fmt.fmt(slopeDegree, 3);
                	// Only last-point samples add the distance to the check text, because only
                	// here does it differ from the dialog setting.
                	infoStr1 = infoStr1 + " 距離=" + Fmt.fmt(length02);

                    consecutiveConfirm ++;
                	checkInfo01.addInfo(consecutiveConfirm, infoStr1, infoPoint3d, infoPoint3d);

                } else {

        			// As in the middle case, a rejected sample only produces a trace line.
        			Chk.wrt("TIFFElevFallingWaterLine0Action;;process06 last out degree = " + slopeDegree);
                }
           }

   			//-----------------------------------------------------------------
   			// データセットがある場合、結果に加える
   			//-----------------------------------------------------------------
           if (dataSet != null) {

            	//-----------------------------------------------------------------
            	// レコードから temporary を取得する
            	//-----------------------------------------------------------------
            	ArrayList<DataSet> tempData = (ArrayList<DataSet>)shpRecord.getTemporary();

            	//-----------------------------------------------------------------
            	// まだ temporary が無い場合、作成する
            	//-----------------------------------------------------------------
            	if (tempData == null) {

            		//-----------------------------------------------------------------
            		// 情報の作成
            		//-----------------------------------------------------------------
            		tempData = new ArrayList<DataSet>();

            		//-----------------------------------------------------------------
            		// シェープファイルレコードに格納する
            		//-----------------------------------------------------------------
            		shpRecord.setTemporary(tempData);
            	}

            	//-----------------------------------------------------------------
        		// データセットを情報に加える
            	//-----------------------------------------------------------------
            	tempData.add(dataSet);
           }
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
	// シェープファイルに落水線に沿ったサンプリング位置のポイント・ポリラインを保存
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * シェープファイルに落水線に沿ったサンプリング位置のポイント・ポリラインを保存
     *
     *  @param  srcShpData            読み込みシェープファイル
     *  @param  srcRecords            ソースシェープファイルの配列
     *  @param  isPointOrPolyLine     true : ポイントのシェープファイル
     *  @param  saveShpFile           保存シェープファイル
     **************************************************************************/
	private void processSaveShp(SHPData    srcShpData,
			                    SHPRecord [] srcRecords,
			                    boolean    isPointOrPolyLine,
	                            File       saveShpFile) {

        //---------------------------------------------------------------------
    	// 保存するシェープファイルのデータを作成
        //   11 : ポイント（Z付き）
        //   13 : ポリライン（Z付き）
        //---------------------------------------------------------------------
        SHPData distShpData = SHPDataUtil.createShpData(srcShpData, saveShpFile, landReport);

        // 11 and 13 are the shapefile type codes for PointZ and PolyLineZ, so point output keeps
        // the sample's z value and polyline output keeps the z values of the part's vertices.
        if (isPointOrPolyLine == true) {
          	distShpData.setShapeType(11);
        } else {
        	distShpData.setShapeType(13);
        }

    	//---------------------------------------------------------------------
    	// 追加の属性フィールド
    	//---------------------------------------------------------------------
        String fieldNameRecordNumber = null;
        // Each field-name variable ends either as a non-empty name whose field has been added, or
        // as null. The record loop below relies on this to decide which values to set.
        String fieldNameSamplingNumber = null;
        String fieldNameSlopeAngle = null;
        String fieldNameLength2D = null;
        String fieldNameDifferenceInElevation = null;
        // The colour flag is read once and used both to add the COLOR field and to fill it for
        // each record.
        boolean isColor = tiffElevFallingWaterLine0Dialog.isFieldNameColor();

    	if (tiffElevFallingWaterLine0Dialog.isFieldNameRecordNumber() == true) {

    		fieldNameRecordNumber = tiffElevFallingWaterLine0Dialog.getFieldNameRecordNumber();

    	    if (fieldNameRecordNumber != null && fieldNameRecordNumber.length() > 0) {

    	    	// Record and sampling numbers use numeric fields of width 9 with no decimals. A
    	    	// field whose checkbox is on but whose name is null or empty is not added, and its
    	    	// name is set to null so no value is written for it later.
    	    	distShpData.appendAttribute(fieldNameRecordNumber,
                        'N',
                        9,
                        0,
                        null);

    	    } else {
    	    	fieldNameRecordNumber = null;
    	    }

    	} else {
    		fieldNameRecordNumber = null;
    	}

    	if (tiffElevFallingWaterLine0Dialog.isFieldNameSamplingNumber() == true) {

    		fieldNameSamplingNumber = tiffElevFallingWaterLine0Dialog.getFieldNameSamplingNumber();

    	    if (fieldNameSamplingNumber != null && fieldNameSamplingNumber.length() > 0) {

    	    	distShpData.appendAttribute(fieldNameSamplingNumber,
                        'N',
                        9,
                        0,
                        null);

    	    } else {
    	    	fieldNameSamplingNumber = null;
    	    }

    	} else {
    		fieldNameSamplingNumber = null;
    	}

    	if (tiffElevFallingWaterLine0Dialog.isFieldNameSlopeAngle() == true) {

    		fieldNameSlopeAngle = tiffElevFallingWaterLine0Dialog.getFieldNameSlopeAngle();

    	    if (fieldNameSlopeAngle != null && fieldNameSlopeAngle.length() > 0) {

    	    	// Slope, length and elevation difference use width 8 with 3 decimals, so a value
    	    	// such as 1234.567 fits exactly, including its decimal point.
    	    	distShpData.appendAttribute(fieldNameSlopeAngle,
                        'N',
                        FIELD_LENGTH_8,
                        DECIMAL_PLACE_3,
                        null);

    	    } else {
    	    	fieldNameSlopeAngle = null;
    	    }

    	} else {
    		fieldNameSlopeAngle = null;
    	}

    	if (tiffElevFallingWaterLine0Dialog.isFieldNameLength2D() == true) {

    		fieldNameLength2D = tiffElevFallingWaterLine0Dialog.getFieldNameLength2D();

    	    if (fieldNameLength2D != null && fieldNameLength2D.length() > 0) {

    	    	distShpData.appendAttribute(fieldNameLength2D,
                        'N',
                        FIELD_LENGTH_8,
                        DECIMAL_PLACE_3,
                        null);

    	    } else {
    	    	fieldNameLength2D = null;
    	    }

    	} else {
    		fieldNameLength2D = null;
    	}

    	if (tiffElevFallingWaterLine0Dialog.isFieldNameDifferenceInElevation() == true) {

    		fieldNameDifferenceInElevation = tiffElevFallingWaterLine0Dialog.getFieldNameDifferenceInElevation();

    	    if (fieldNameDifferenceInElevation != null && fieldNameDifferenceInElevation.length() > 0) {

    	    	distShpData.appendAttribute(fieldNameDifferenceInElevation,
                        'N',
                        FIELD_LENGTH_8,
                        DECIMAL_PLACE_3,
                        null);

    	    } else {
    	    	fieldNameDifferenceInElevation = null;
    	    }

    	} else {
    		fieldNameDifferenceInElevation = null;
    	}

    	if (isColor == true) {
    		// COLOR is a character field of width 10, which is enough for the longest value
    		// written, "ORANGE".
    		distShpData.appendAttribute(FIELD_NAME_COLOR,
                    'C',
                    10,
                    0,
                    null);
    	}

    	//---------------------------------------------------------------------
    	// レコード数
    	//---------------------------------------------------------------------
    	int recordCount = 0;

    	//---------------------------------------------------------------------
    	// レコードセット
    	//---------------------------------------------------------------------
    	for (int i = 0; i < srcRecords.length; i++) {

    		//---------------------------------------------------------------------
        	// temporary を取得する
    		//---------------------------------------------------------------------
    		ArrayList<DataSet> tempData = (ArrayList<DataSet>)srcRecords[i].getTemporary();

    		//---------------------------------------------------------------------
    		// この temporary が存在しない場合
    		//---------------------------------------------------------------------
    		if (tempData == null) continue;

    		//---------------------------------------------------------------------
    		// ArrayList → 配列に変換する
    		//---------------------------------------------------------------------
    		Object temporaryALObj[] = tempData.toArray();

    		// The list is copied into a typed array through Object[]; the DataSets keep the order
    		// in which process06 accepted them.
    		DataSet[] temporary = new DataSet[temporaryALObj.length];
    		System.arraycopy(temporaryALObj, 0, temporary, 0, temporaryALObj.length);

        	//---------------------------------------------------------------------
        	// サブのレコードセット
        	//---------------------------------------------------------------------
        	for (int k = 0; k < temporary.length; k++) {

        		//---------------------------------------------------------------------
            	// 新しいレコードを作成
            	//---------------------------------------------------------------------
            	SHPRecord distShpRecord = distShpData.createNewRecord();

            	//---------------------------------------------------------------------
            	// 属性をコピーする
            	//---------------------------------------------------------------------
            	SHPRecordUtil.copyAttribute(srcRecords[i], distShpRecord);

                //---------------------------------------------------------------------
                // 属性（追加の属性）
                //---------------------------------------------------------------------
            	if (fieldNameRecordNumber != null) {
            		// The record-number value is the 1-based position in the alive array, the same
            		// number shown in the report and check texts.
            		distShpRecord.setAttributeInt   (fieldNameRecordNumber, (i + 1));
            	}
            	if (fieldNameSamplingNumber != null) {
            		// Each DataSet becomes its own output record. A source record with three
            		// accepted samples yields three records, each with the source attributes
            		// copied first and these added values set afterwards.
            		distShpRecord.setAttributeInt   (fieldNameSamplingNumber, (temporary[k].getSamplingNumber()));
            	}
            	if (fieldNameSlopeAngle != null) {
            		// Slope and length are written as doubles into the width-8, 3-decimal fields
            		// defined above.
            		distShpRecord.setAttributeDouble(fieldNameSlopeAngle, temporary[k].slopeDegree);
            	}
            	if (fieldNameLength2D != null) {
            		distShpRecord.setAttributeDouble(fieldNameLength2D, temporary[k].length2D);
            	}
            	if (fieldNameDifferenceInElevation != null) {
            		// The elevation difference is the absolute value computed in process06, so it
            		// is never negative.
            		distShpRecord.setAttributeDouble(fieldNameDifferenceInElevation, temporary[k].getDifferenceOfElevation());
            	}

            	if (isColor == true) {

            		double deg;

            		deg = temporary[k].slopeDegree;

                	// The colour classes include their lower bounds: 1.99 degrees is BLUE, 2.0 to
                	// below 8 is LIME, 8 to below 15 is ORANGE, and 15 or more is RED. The classes
                	// ignore the dialog's angle range.
                	if (deg < 2.0) {
                		distShpRecord.setAttributeString(FIELD_NAME_COLOR, "BLUE");
                	} else if (deg < 8.0) {
                		distShpRecord.setAttributeString(FIELD_NAME_COLOR, "LIME");
                	} else if (deg < 15.0) {
                		distShpRecord.setAttributeString(FIELD_NAME_COLOR, "ORANGE");
                	} else {
                		distShpRecord.setAttributeString(FIELD_NAME_COLOR, "RED");
                	}
            	}

            	//---------------------------------------------------------------------
            	// 図形のコピー
            	//---------------------------------------------------------------------
                if (isPointOrPolyLine == true) {

                	// Point output writes the sample point, which comes from trimmed3d; polyline
                	// output writes the part stored in the DataSet.
                	SHPRecordUtil.addPoint3d(distShpRecord, temporary[k].point3dInit);

                } else {

                	// polyline3dPart is the part after trimming to the pitch, where trimming
                	// applied, so its length can be shorter than the pitch near the end of a line.
                	SHPRecordUtil.addPolyline3d(distShpRecord, temporary[k].polyline3dPart);
                }

        		//---------------------------------------------------------------------
        		// レコードを加える
                //---------------------------------------------------------------------
    	    	distShpData.addRecord(distShpRecord);

    	    	//-----------------------------------------------------------------
            	// レコード数
            	//-----------------------------------------------------------------
            	recordCount ++;
        	}
    	}


    	//---------------------------------------------------------------------
    	// ライセンスを持っていない場合はデータを改変する
    	//---------------------------------------------------------------------
    	boolean restrict = true;
    	// restrict is true unless processCheckLicense set hasLicense during processDialog.
    	// Afterwards, the .prj file is written only when writeShpFile reports success, and it uses
    	// the dialog's coordinate system number.
    	if (hasLicense == true) restrict = false;

    	//---------------------------------------------------------------------
    	// レポート情報
    	//---------------------------------------------------------------------
        String reportStr = "レコード数=" + Fmt.insertComma(recordCount);

        //---------------------------------------------------------------------
        // シェープファイルとして保存する
    	//---------------------------------------------------------------------
        boolean ret = SHPWriteUtil.writeShpFile(distShpData, saveShpFile, landReport, reportStr, restrict);

        //---------------------------------------------------------------------
        // 空間情報作成
        //---------------------------------------------------------------------
        if (ret == true) {

        	//---------------------------------------------------------------------
        	// 保存空間情報
        	//---------------------------------------------------------------------
        	int saveCoordSystem = tiffElevFallingWaterLine0Dialog.getCoordSystemNumber();

        	//---------------------------------------------------------------------
        	// .prj ファイルを作成する
        	//---------------------------------------------------------------------
        	PRJWriter.writePrjFile(distShpData.getFullName(), saveCoordSystem, landReport);
        }
	}

    ///////////////////////////////////////////////////////////////////////////
	// KMLファイルにサンプリング位置のポイントを保存
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * KMLファイルにサンプリング位置のポイントを保存する
     *
     *  @param  srcShpData        読み込みシェープファイル
     *  @param  srcRecords        ソースシェープファイルの配列
     *  @param  saveKmlFile       保存するkml・kmzファイル
     **************************************************************************/
	private void processSaveKml(SHPData    srcShpData,
			                    SHPRecord [] srcRecords,
	                            File       saveKmlFile) {

    	//----------------------------------------------------------------------------------
    	// ラベルのリスト
    	//----------------------------------------------------------------------------------
    	ArrayList<String> stationNameAL = new ArrayList<String>();

    	//----------------------------------------------------------------------------------
    	// ポイントのリスト
    	//----------------------------------------------------------------------------------
    	ArrayList<Point2d> centerPoint2dAL = new ArrayList<Point2d>();

        //-------------------------------------------------------------------------------------
        // レコードごとのサンプリング位置
        //-------------------------------------------------------------------------------------
    	for (int i = 0; i < srcRecords.length; i++) {

    		//---------------------------------------------------------------------
        	// temporary を取得する
    		//---------------------------------------------------------------------
    		ArrayList<DataSet> tempData = (ArrayList<DataSet>)srcRecords[i].getTemporary();

    		//---------------------------------------------------------------------
    		// この temporary が存在しない場合
    		//---------------------------------------------------------------------
    		if (tempData == null) continue;

    		//---------------------------------------------------------------------
    		// ArrayList → 配列に変換する
    		//---------------------------------------------------------------------
    		Object temporaryALObj[] = tempData.toArray();

    		// Records and their samples are visited in the same order as in processSaveShp.
    		DataSet[] temporary = new DataSet[temporaryALObj.length];
    		System.arraycopy(temporaryALObj, 0, temporary, 0, temporaryALObj.length);

        	//---------------------------------------------------------------------
        	// サブのレコードセット
        	//---------------------------------------------------------------------
        	for (int k = 0; k < temporary.length; k++) {

        		//-------------------------------------------------------------
            	// ポイントを取得する
        		//-------------------------------------------------------------
            	Point3d point3d = temporary[k].point3dInit;

            	//-------------------------------------------------------------
            	// ３Ｄを２Ｄに変換
            	//-------------------------------------------------------------
            	Point2d point2d = new Point2d(point3d.x, point3d.y);

       			//-------------------------------------------------------------
    			// ラベル
       			//-------------------------------------------------------------
       			String name = (i + 1) + "-" + (k + 1);
       			// Labels have the form "record-position": the record number and the 1-based
       			// position of the sample in that record's list, not its sampling number. If
       			// samples 0 and 4 of record 2 were accepted, their labels are "2-1" and "2-2". The
       			// z value of each point is dropped.
       			stationNameAL.add(name);

     			//-------------------------------------------------------------
       			// ポイント
     			//-------------------------------------------------------------
       			centerPoint2dAL.add(point2d);
        	}
    	}

        // 点が無ければ保存しない
        if (centerPoint2dAL.isEmpty() == true) {
        	// When the list is empty the method ends without creating a KML file.
        	return;
        }

        //-------------------------------------------------------------------------------------
    	// ＡＬを配列に変換する
        //-------------------------------------------------------------------------------------
    	String [] stationNameArray = StringUtil.systemArraycopy(stationNameAL);
    	// The two arrays have the same length, and label i belongs to point i. The dialog's
    	// coordinate system number is passed so that KMLSaveUtil can place the points.
    	Point2d [] centerPoint2dArray = Point2dUtil.systemArraycopy(centerPoint2dAL);

    	//-------------------------------------------------------------------------------------
    	// 保存空間情報
    	//-------------------------------------------------------------------------------------
        int saveCoordSystem = tiffElevFallingWaterLine0Dialog.getCoordSystemNumber();

        //-------------------------------------------------------------------------------------
    	// KMLファイル保存
        //-------------------------------------------------------------------------------------
        KMLSaveUtil.saveKmlFile(stationNameArray,
                                centerPoint2dArray,
                                saveCoordSystem,
                                saveKmlFile,
                                landReport);
	}

    ///////////////////////////////////////////////////////////////////////////
	// データセット変数
    ///////////////////////////////////////////////////////////////////////////

	/***************************************************************************
	 * データセット変数
	 **************************************************************************/
    private class DataSet {
        /**
         * One accepted sample. point3dInit is the sample point used for point and KML output, and
         * the other fields supply the geometry and the values for the optional attribute fields.
         */
        Point3d  point3dInit;                    // サンプリングのポイント
    	/**
    	 * polyline3dPart and differenceOfElevation are final and set by the constructor;
    	 * point3dInit, samplingID, slopeDegree and length2D are assigned by process06 right after
    	 * construction.
    	 */
    	final Polyline3d polyline3dPart;         // 部分ポリライン
		int samplingID;                          // サンプリング番号
		double slopeDegree;                      // 勾配
		/**
		 * Holds either the upstream distance setting or, for a sample near the end of a line, the
		 * shorter remaining length over which the slope was measured.
		 */
		double length2D;                         // サンプリング点から上流方向への距離
    	final double differenceOfElevation;      // 標高差

    	///////////////////////////////////////////////////////////////////////////
    	// コンストラクタ
    	///////////////////////////////////////////////////////////////////////////

    	/***************************************************************************
    	 * コンストラクタ
    	 * @param polyline3d  ポリライン
    	 * @param diff        標高差
    	 ***************************************************************************/
    	DataSet(Polyline3d polyline3d, double diff) {

    		//-------------------------------------------------------------
    		// 部分ポリライン
    		//-------------------------------------------------------------
    		polyline3dPart = polyline3d;

    		//-------------------------------------------------------------
    		// 標高差
    		//-------------------------------------------------------------
    		differenceOfElevation = diff;

    		if (polyline3d == null) {
    			ErrorLog.println("TIFFElevFallingWaterLine0Action::DataSet::DataSet polyline3dPart is null");
    		}

    		double length = polyline3d.getLength2D();

    		// 部分ポリラインの長さの確認
    		if (length > 1.1) {
    		    // The length check only writes a trace when the part's plan length exceeds 1.1;
    		    // the part is stored unchanged.
    		    Chk.wrt("TIFFElevFallingWaterLine0Action::DataSet::DataSet length2D = " + length);
    		}
    	}

    	///////////////////////////////////////////////////////////////////////////
    	// サンプリング番号
    	///////////////////////////////////////////////////////////////////////////

    	/***************************************************************************
    	 * @return    サンプリング番号
    	 * *************************************************************************/
    	int getSamplingNumber() {
    		// Converts the 0-based samplingID into the 1-based number used in the sampling-number
    		// field and in the check texts.
    		return samplingID + 1;
    	}

    	///////////////////////////////////////////////////////////////////////////
    	// 標高差
    	///////////////////////////////////////////////////////////////////////////

    	/***************************************************************************
    	 * @return    標高差
    	 * *************************************************************************/
    	double getDifferenceOfElevation() {
    		return differenceOfElevation;
    	}
    }
}
