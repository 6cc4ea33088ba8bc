/*
 * Recolors LAS point-cloud files with colors from ortho images and saves the results. A dialog
 * supplies the ortho image folder, the LAS input file or folder, the output path and header
 * options. The dialog is opened interactively or, for batch runs, loaded from an ini file.
 * process00 starts a chain of steps. process01 reports a missing license, process02 checks the
 * ortho folder and lists its images, process03 turns a single file or every LAS file in a folder
 * into input and output pairs, and process04 reads, whitens, colors and writes each file. Every
 * step reads the shared dialog field, so processDialog or processDialogForBatch must run before
 * process00.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LASにオルソ画像の色をセット
 */

public class LASSetColorFromOrtho0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASにオルソ画像の色をセット";
	/**
	 * Created on the first dialog call and reused afterwards, so later calls only reload its
	 * values.
	 */
	private LASSetColorFromOrtho0Dialog lasSetColorFromOrtho0Dialog;

	// コンストラクタ
	public LASSetColorFromOrtho0Action(boolean isCheckPoint, AppMediator mediator) {
		super(MENU_NAME, isCheckPoint, mediator);
	}
	
	/**
	 * Only ever sets the inherited hasLicense to true, so it never clears a value left by an
	 * earlier call.
	 */
	private void processCheckLicense() {
		// ライセンスチェック
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * LASにオルソ画像の色をセットのダイアログを開く
	 * @return true OK false Cancel
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must confirm before continuing; declining returns false
		// before any dialog is built.
		if (!hasLicense) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false) {
				return false;
			}
		}
		
		// The class name is used as the ini file name, so the dialog's saved settings are keyed
		// per action.
		String iniFileName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-run initialize
		// to refresh its fields from the ini file.
		if ( lasSetColorFromOrtho0Dialog == null) {
			lasSetColorFromOrtho0Dialog = new LASSetColorFromOrtho0Dialog(MENU_NAME, iniFileName, null, appMediator); 
			lasSetColorFromOrtho0Dialog.initialize();		// iniファイルからデータを取得
			lasSetColorFromOrtho0Dialog.pack();
    		lasSetColorFromOrtho0Dialog.setLocationToCenter(landFrame);
		} else {
			lasSetColorFromOrtho0Dialog.initialize();		// iniファイルからデータを取得
		}
		lasSetColorFromOrtho0Dialog.setVisible(true);
		
		// isOK is read after setVisible returns and tells whether the user confirmed the dialog
		// rather than cancelling it.
		boolean isOK = lasSetColorFromOrtho0Dialog.isOK();
		if (!isOK) return false;
		
		return true;
	}

	/**
	 * LASにオルソ画像の色をセットダイアログを開く (バッチ処理用) 
	 */
	 public void processDialogForBatch(File iniFile, Reportable reportable)	{
		// The batch variant asks for no license confirmation and never shows the dialog; the
		// settings come from iniFile.
		processCheckLicense();
		
		String filename = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if ( lasSetColorFromOrtho0Dialog == null) {
			lasSetColorFromOrtho0Dialog = new LASSetColorFromOrtho0Dialog(MENU_NAME, filename, iniFile, appMediator); 
			lasSetColorFromOrtho0Dialog.initialize();		// iniファイルからデータを取得
			lasSetColorFromOrtho0Dialog.pack();
    		lasSetColorFromOrtho0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is pointed at the new iniFile before initialize runs, so its
			// values come from that file.
			lasSetColorFromOrtho0Dialog.updateIni(true, iniFile);
			lasSetColorFromOrtho0Dialog.initialize();
		}
	 }

	/**
	 * Always returns true; failures in the later steps are reported through landReport or warning
	 * dialogs instead.
	 */
	@Override
	public boolean process00(CheckInfo checkPoint_0, CheckInfo checkPoint_1, Rect3d rect3d) {
		process01(checkPoint_0, checkPoint_1, rect3d);
		return true;
	}

	// ライセンスのチェック
	public void process01(CheckInfo checkPoint_0, CheckInfo checkPoint_1, Rect3d checkFrame)	{
		
		// A missing license is only reported at level 4, and processing continues.
		if ( !hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}		
		process02(checkPoint_0, checkPoint_1, checkFrame);

	} 
	
	// 入力ファイルチェック
	// オルソ画像の入力ファイルチェック
	public void process02(CheckInfo checkPoint_0, CheckInfo checkPoint_1, Rect3d checkFrame) {
		
		// An empty path, a missing path or a path that is not a directory is reported at level 4
		// and stops the run.
		String orthoImage_0 = lasSetColorFromOrtho0Dialog.getOpenImage();		// ortho image folder
		if ((orthoImage_0 == null ) || (orthoImage_0.length() == 0)) {
			landReport.report(4, "オルソ画像の入力フォルダが指定されていません");
			return;
		}		
		
		File file = new File(orthoImage_0);
		if (!file.exists()) {
			landReport.report(4, orthoImage_0 + " オルソ画像のフォルダがありません");
			return;
		}
		if (!file.isDirectory()) {
			landReport.report(4, orthoImage_0 + "オルソ画像のフォルダはフォルダではありません");
			return;
		}
		
		File[] orthoImageFile0 = ImageFileUtil.listupImageFiles( lasSetColorFromOrtho0Dialog.getOpenImageExtension() , file, landReport);
		// A null image list ends the run here, before any LAS file is opened.
		if (orthoImageFile0 == null) return;		// 画像ファイルがない
		
		process03(orthoImageFile0, checkPoint_0, checkPoint_1, checkFrame);
	}	

	// 入力ファイルのチェック 入力ファイルまたはフォルダのチェック
	public void process03(File[] orthoImage_0, CheckInfo checkPoint_0, CheckInfo checkPoint_1, Rect3d checkFrame)	{
		
		// 1ファイルの場合
		if ( lasSetColorFromOrtho0Dialog.isFileOrFolderFile() )
		{
			// In single-file mode the input must be non-empty and exist, and the output path must
			// be non-empty. Problems here show warning dialogs rather than report lines.
			String sOpenLas = lasSetColorFromOrtho0Dialog.getOpenLas();
			if ( (sOpenLas != null ) && ( sOpenLas.length() != 0)) {			
				File openFile = new File(sOpenLas);
				if(!openFile.exists()) {
					appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
					return;	
				}
				
				// 保存ファイルのチェック
				String saveLas_0 = lasSetColorFromOrtho0Dialog.getSaveLas();
				if ( (saveLas_0 == null ) || ( saveLas_0.length() == 0)) 			
				{
					appMediator.showWarningDialog("出力ファイルが指定されていません");
					return;
				}
				
				process04(openFile, orthoImage_0, new File(saveLas_0), checkPoint_0);
				return;
			}
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		
		// フォルダの場合
		String sOpenLasFolder_0 = lasSetColorFromOrtho0Dialog.getOpenLas();
		// Folder mode needs both the input path and the output path to be existing directories.
		if ((sOpenLasFolder_0 == null) || (sOpenLasFolder_0.length() == 0)) 
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		
		// フォルダ 入力
		File openFolder = new File(sOpenLasFolder_0);
		if(!openFolder.exists()) {
			appMediator.showWarningDialog(openFolder + " フォルダがありません");
			return;	
		}
		if ( !openFolder.isDirectory())	
		{
			appMediator.showWarningDialog(openFolder + " フォルダではありません");
			return;	
		}

		File[] lasFiles = LASFileUtil.listupLasFiles(openFolder, landReport);
		if ((lasFiles == null) || (lasFiles.length == 0)) {
			appMediator.showWarningDialog(openFolder + " フォルダに.lasファイルがありません");
			return;				
		}			
		landReport.report(3, "入力フォルダ " + openFolder.getAbsolutePath());
		
		// フォルダ 出力		
		String sSavelasFolder_0 = lasSetColorFromOrtho0Dialog.getSaveLas();
		if ((sSavelasFolder_0 == null) || (sSavelasFolder_0.length() == 0)) 
		{
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		
		File saveFolder = new File(sSavelasFolder_0);
		if(!saveFolder.exists()) {
			appMediator.showWarningDialog(sSavelasFolder_0 + " フォルダがありません");
			return;	
		}
		if ( !saveFolder.isDirectory())	
		{
			appMediator.showWarningDialog(sSavelasFolder_0 + " フォルダではありません");
			return;	
		}
		landReport.report(3, "出力フォルダ " + saveFolder.getAbsolutePath());
		
		// Each output keeps its input's name inside the save folder, so in/a.las is written to
		// out/a.las. All files add their extents to the same checkPoint_0.
		for (int ii = 0; ii < lasFiles.length; ii++) {
			File openFile_0 = lasFiles[ii];
			File saveFile_0 = new File(saveFolder, openFile_0.getName());			
			process04(openFile_0, orthoImage_0, saveFile_0, checkPoint_0);
		}
	}

	// 保存処理
	private void process04(File openFile_0, File[] orthoImage_0, File saveFile_0, CheckInfo checkPoint_0)	{

		LASData 	lasData_0 = LASReaderUtil.readLasFile (openFile_0, null, landReport, false, appMediator.getLandFrame());		
		// An unreadable file is only logged and skipped; because process04 returns normally, the
		// remaining files in the folder are still processed.
		if (lasData_0 == null) {
			Chk.wrt( "LASSetColorFromOrtho0Action::process04 null lasData for " + openFile_0.getAbsolutePath());
			return;
		}
		Rect3d 		rect3d = lasData_0.getRect3d();		// 入力したフレームを表示するために使う
		if (rect3d != null) {
			Polyline3d box = rect3d.createPolyline3dBox1();
			Point3d rotation = rect3d.createPoint3d();
			// The counter is incremented before it is used, so each LAS extent gets the next
			// number. The box outline is passed both as the shape and as the last argument.
			consecutiveChecked++;
			checkPoint_0.addInfo(consecutiveChecked, "LASの範囲 " + openFile_0.getName(), box, rotation, box);
		}
		
		// オルソ画像の色をセット
		LASPoint 	lasPoints[]	= lasData_0.getLasPoint();
		// Every point is set to white before the ortho step, so a point that setOrthoColor does
		// not change (outside the images) is saved white, not with its color from the input file.
		int white = Color.WHITE.getRGB();
		for (int ii = 0; ii < lasPoints.length; ii++) {
			lasPoints[ii].setRGB(white);
		}
		
		// All ortho images are handed over together, and setOrthoColor decides which image colors
		// each point.
		LASPointUtil.setOrthoColor(lasPoints, orthoImage_0, this, landReport);

		// 保存
		LASHeader lasHeader_0 	= lasData_0.getLasHeader();
		int pointDataFormatID_0 = lasHeader_0.getPointDataFormatID1();
		
		// 色付きのフォーマットＩＤに変更
		int pointDataFormatID_1 = LASHeaderUtil.getPointDataFormatIdWithColor( pointDataFormatID_0 , landReport);
		Chk.wrt( "LASSetColorFromOrtho0Action::process05 pointDataFormatID_0 = " + pointDataFormatID_0);
		Chk.wrt( "LASSetColorFromOrtho0Action::process05 pointDataFormatID_1 = " + pointDataFormatID_1);
		
		// By default no generation-software string and no variable-length records are passed. They
		// are copied from the input header only when the matching dialog option is on.
		byte 	generationSoftware[] 			= null;
		long 	numberOfVariableLengthRecords 	= 0;
		byte 	variableLengthRecord[] 			= null;
		if ( lasSetColorFromOrtho0Dialog.isGenerationSoftwareOpen())	{		
			generationSoftware = lasHeader_0.getGenerationSoftware0();
		}
		if ( lasSetColorFromOrtho0Dialog.isVariableLengthRecords())	{		
			numberOfVariableLengthRecords 	= lasHeader_0.getNumberOfVariableLengthRecords();
			variableLengthRecord 			= lasHeader_0.getVariableLengthRecord();
		}
		
		measureString0 = "保存 " + saveFile_0.getAbsolutePath();

		LASWriter lasWriter = new LASWriter();
		// The writer returns the number of points it saved, and only a positive count is reported.
		// hasLicense is handed to the writer, matching the warning in processDialog that
		// unlicensed runs alter some data.
		int saveLog_0 = lasWriter.saveLasFile1(lasHeader_0, lasPoints, generationSoftware, 
				numberOfVariableLengthRecords, pointDataFormatID_1, variableLengthRecord, 
				saveFile_0, hasLicense, this);
					
		if ( saveLog_0 > 0 ) 
			 landReport.reportSave(saveFile_0, "点数=" +  Fmt.insertComma(saveLog_0));
		
		// Runs after every file, whether or not the save succeeded.
		appMediator.showReportLastRow();
	}

 }
