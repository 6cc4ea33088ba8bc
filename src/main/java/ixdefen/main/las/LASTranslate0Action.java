/*
 * Shifts the X, Y and Z coordinates of LAS point clouds by offsets entered in a dialog, and can
 * write the shifted points to new LAS files. processDialog checks the license and shows the
 * dialog. process00 then passes through process01, which reports the offsets, to process02.
 * process02 either walks every .las file in an input folder or handles one file, and hands each
 * file to process03. process03 reads the points, adds the offsets in place and saves them using
 * the input header. The dialog field feeds every step, so processDialog must have created it
 * before process00 runs.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * <p>Las平行移動するアクション</p>
 */
public class LASTranslate0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASのXYZ座標を平行移動";

	/**
	 * Null until the first processDialog call, then reused; later steps read the paths, offsets
	 * and save options from it.
	 */
	private LASTranslate0Dialog lasTranslate0Dialog;

	public LASTranslate0Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog(){
		//ライセンス
		if(AppOpt.isLicenseOK())hasLicense = true;
		// Without a license the user is warned that some data will not be saved, and declining
		// cancels the action; hasLicense is later passed to the writer.
		if(! hasLicense){
			if(! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")){
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centers the dialog, while later calls only reinitialize
		// it, so it keeps its last position.
		if(lasTranslate0Dialog == null){
			lasTranslate0Dialog = new LASTranslate0Dialog(MENU_NAME, appMediator);
			lasTranslate0Dialog.initialize();
			lasTranslate0Dialog.pack();
			lasTranslate0Dialog.setLocationToCenter(landFrame);
		}else{
			lasTranslate0Dialog.initialize();
		}

		lasTranslate0Dialog.setVisible(true);
		// The dialog is modal here, so isOK is read after the user closes it; anything but OK
		// cancels the run.
		if(lasTranslate0Dialog.isOK() == false){
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo currentCheckInfo, CheckInfo secondCheckInfo, Rect3d r3d){
		// Returns true even when process02 stopped early, because such stops are only reported at
		// level 4.
		process01(currentCheckInfo, secondCheckInfo, r3d);
		return true;
	}

	public void process01(CheckInfo currentCheckInfo, CheckInfo secondCheckInfo, Rect3d r3d){
		// The offsets are read here only for the report; process03 reads them again from the
		// dialog for each file.
		double translateX = lasTranslate0Dialog.getTranslateX();
		double translateY = lasTranslate0Dialog.getTranslateY();
		double translateZ = lasTranslate0Dialog.getTranslateZ();

		landReport.report(3, "平行移動量 X = " + translateX);
		landReport.report(3, "平行移動量 Y = " + translateY);
		landReport.report(3, "平行移動量 Z = " + translateZ);

		process02(currentCheckInfo, secondCheckInfo, r3d);
	}

	public void process02(CheckInfo currentCheckInfo, CheckInfo secondCheckInfo, Rect3d r3d){
		/*----------------------------------------------------------------------------
		指定されたフォルダ内のファイルに対して処理
		----------------------------------------------------------------------------*/
		if(lasTranslate0Dialog.isFileOrFolderFile() == false){
			String openLasPath = lasTranslate0Dialog.getOpenLas();
			if(openLasPath == null || openLasPath.length() == 0){
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File openLasFolder = new File(openLasPath);
			if(openLasFolder.exists() == false){
				landReport.report(4, "フォルダ["+openLasFolder+"]がありません");
				return;
			}
			if(openLasFolder.isDirectory() == false){
				landReport.report(4, "フォルダ["+openLasFolder+"]はフォルダではありません");
				return;
			}

			// A null or empty list stops the run before any output folder is checked.
			File[] openLasFiles = LASFileUtil.listupLasFiles(openLasFolder, landReport);
			if(openLasFiles == null || openLasFiles.length == 0){
				landReport.report(4, "フォルダ["+openLasFolder+"]に.lasファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + openLasFolder.getAbsolutePath());

			String saveLasPath = null;
			File   saveLasFolder = null;
			String progressString;
			String baseName;
			String saveLasFile;
			saveLasPath = lasTranslate0Dialog.getSaveLas();
			// An empty save path leaves saveLasFolder null, so each file is read and translated
			// but nothing is written.
			if(saveLasPath != null && saveLasPath.length() > 0){
				saveLasFolder = new File(saveLasPath);
				if(saveLasFolder.exists() == false){
					landReport.report(4, "フォルダ["+saveLasPath+"]がありません");
					return;
				}
				if(saveLasFolder.isDirectory() == false){
					landReport.report(4, "フォルダ["+saveLasPath+"]はフォルダではありません");
					return;
				}
				landReport.report(3, "LAS出力フォルダ " + saveLasFolder.getAbsolutePath());
			}

			// The measure fields drive the progress display and are reset for each file; for the
			// third of ten files the first line reads "3 / 10 " followed by the file name.
			for(int i=0; i<openLasFiles.length; i++){
				/*------------------------------------------------------------------------
				進捗ダイアログ表示
				------------------------------------------------------------------------*/
				measureString0 = (i + 1) + " / " + openLasFiles.length + " " + openLasFiles[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				
				progressString = (i + 1) + " / " + openLasFiles.length + " " + openLasFiles[i].getName() + " ";
				baseName = StringUtil.getBodyName(openLasFiles[i].getName());
				if(saveLasFolder != null){
					// The output keeps the input's body name plus ".las" and goes into the save
					// folder.
					saveLasFile = baseName + ".las";
					process03(progressString, openLasFiles[i], new File(saveLasFolder, saveLasFile), currentCheckInfo);
				}else{
					process03(progressString, openLasFiles[i], null, currentCheckInfo);
				}

				/*------------------------------------------------------------------------
				途中キャンセルした場合
				------------------------------------------------------------------------*/
				System.gc();
				// Cancel is checked only after a file is finished, so the current file is always
				// completed first.
				if(measureCanceled)return;
			}
			return;
		}

		/*----------------------------------------------------------------------------
		指定されたファイルに対して処理
		----------------------------------------------------------------------------*/
		String openLasPath = lasTranslate0Dialog.getOpenLas();
		if(openLasPath == null || openLasPath.length() == 0){
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}
		File openLasFile = new File(openLasPath);
		// Single-file mode checks only that the path exists, not that it is a regular file.
		if(openLasFile.exists() == false){
			landReport.report(4, openLasFile.getAbsolutePath() + "がありません");
			return;
		}

		String saveLasPath = null;
		File   saveLasFile = null;
		saveLasPath = lasTranslate0Dialog.getSaveLas();
		if(saveLasPath != null && saveLasPath.length() > 0){
			// DialogSave resolves the save path against the input path, and ".las" is appended if
			// the extension differs, so "out" becomes "out.las".
			saveLasPath = DialogSave.processSaveIsFolder(openLasPath, saveLasPath);
			if(StringUtil.isSameExtension(saveLasPath, "las") == false)saveLasPath = saveLasPath + ".las";
			saveLasFile = new File(saveLasPath);
		}

		process03(openLasFile.getName() + " ", openLasFile, saveLasFile, currentCheckInfo);
	}

	/**
	 * <p>LASファイルの読み込みと保存</p>
	 */
	private void process03(String progressString, File inputLasFile, File outputLasFile, CheckInfo laserCheckInfo){
		// A failed read is logged to ErrorLog rather than to the report, and the file is skipped.
		LASData lasData = LASReaderUtil.readLasFile(inputLasFile, null, landReport, false, appMediator.getLandFrame());
		if(lasData == null){
			ErrorLog.println("LASTranslate0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if(lasPoint == null){
			ErrorLog.println("LASTranslate0Action::process03 null lasPoint");
			return;
		}
		landReport.report(3,  "ポイント数=" + Fmt.insertComma(lasPoint.length));
		appMediator.showReportLastRow();

		double translateX = lasTranslate0Dialog.getTranslateX();
		double translateY = lasTranslate0Dialog.getTranslateY();
		double translateZ = lasTranslate0Dialog.getTranslateZ();
		// The offsets are added to the point objects held by lasData, which is the same data
		// passed to the writer below.
		for(int i=0; i<lasPoint.length; i++){
			lasPoint[i].x += translateX;
			lasPoint[i].y += translateY;
			lasPoint[i].z += translateZ;
		}

		if(outputLasFile != null){
			landReport.report(3,  outputLasFile.getAbsolutePath() + " 保存開始...");
			appMediator.showReportLastRow();
			LASHeader lasHeader = lasData.getLasHeader();
			/*-----------------------------------------------------------------------
			Generating Softwareを開いている場合
			-----------------------------------------------------------------------*/
			byte[] generatingSoftware = null;
			// When the option is off, generatingSoftware stays null when it is passed to the
			// writer.
			if(lasTranslate0Dialog.isGenerationSoftwareOpen()){
				generatingSoftware = lasHeader.getGenerationSoftware0();
			}
			/*-----------------------------------------------------------------------
			Variable Length Recordsの場合
			-----------------------------------------------------------------------*/
			long   numVlr = 0;
			byte[] vlrBuf = null;
			// When the option is off, the writer gets zero records and a null buffer.
			if(lasTranslate0Dialog.isVariableLengthRecords()){
				numVlr = lasHeader.getNumberOfVariableLengthRecords();
				vlrBuf = lasHeader.getVariableLengthRecord();
			}

			// The point data format is copied from the input header.
			int pointDataFormatID = lasHeader.getPointDataFormatID1();

			measureString1 = "保存 " + outputLasFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			int bytePoint = lasWriter.saveLasFile1(lasHeader, lasPoint, generatingSoftware, numVlr, pointDataFormatID, vlrBuf, outputLasFile, hasLicense, this);
			// Only a positive return is treated as a successful save and reported with the point
			// count.
			if(bytePoint > 0){
				landReport.reportSave(outputLasFile, "点数=" + Fmt.insertComma(lasPoint.length));
			}
		}
		// Refreshes the report view even when nothing was saved.
		appMediator.showReportLastRow();
	}
	
}
