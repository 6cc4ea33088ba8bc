/*
 * Replaces the Z value of every point in LAS files with an elevation taken from TIN triangles
 * stored in .txt files, keeping all other point attributes. A dialog supplies the TIN folder, the
 * LAS input (one file or a folder of .las files), the output target and header-copy options.
 * processDialog shows that dialog, while processDialogForBatch only prepares it from an ini file.
 * process00 to process05 then run as a chain: license note, TIN folder check, LAS input/output
 * choice, TIN loading limited to each LAS header's XY extent, then per-point Z replacement and
 * writing. A failed check shows a warning or logs an error and ends the chain without throwing.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class LASChangeElevationOnTin0Action extends WelraTroAction{
	
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASにTINからのZ値をセット";
	private ArrayList arrayListLasPoint_private;
	
	/**
	 * Created on the first call of processDialog or processDialogForBatch and reused afterwards;
	 * process02 onward read every setting from it, so one of those methods must run before
	 * process00.
	 */
	private LASChangeElevationOnTin0Dialog lasChangeElevationOnTin0Dialog;
	
	public LASChangeElevationOnTin0Action(boolean smallIconOn, AppMediator iam) {
		
		super(MENU_NAME, smallIconOn, iam);
		
	}

	/**
	 * hasLicense is only ever set to true in this class, so once a license check passes the flag
	 * stays true for later runs.
	 */
	private void processCheckLicense(){
		if(AppOpt.isLicenseOK() == true){
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		// Without a license the user may still go on; the flag is later passed to saveLasFile1
		// together with the points.
		if(hasLicense == false){
			boolean kakunin = appMediator.showConfirmDialog(MENU_NAME, 
			"ライセンスが設定されていないので、一部のデータが保存されません");
			if(kakunin == false) return false;
		}
		String name = Util.getClassName();
		
		LandFrame frame = appMediator.getLandFrame();
		// Only the first call builds, packs and centers the dialog; later calls just reinitialize
		// it, so its last position is kept.
		if(lasChangeElevationOnTin0Dialog == null){
			lasChangeElevationOnTin0Dialog = new LASChangeElevationOnTin0Dialog(MENU_NAME, name, null, appMediator);
			lasChangeElevationOnTin0Dialog.initialize();
			lasChangeElevationOnTin0Dialog.pack();
			lasChangeElevationOnTin0Dialog.setLocationToCenter(frame);
		}else{
			lasChangeElevationOnTin0Dialog.initialize();
		}

		lasChangeElevationOnTin0Dialog.setVisible(true);
		if (lasChangeElevationOnTin0Dialog.isOK() == false) return false;
		
		return true;
		
	}
	
	/**
	 * Batch setup asks for no license confirmation and never shows the dialog; it only loads the
	 * ini values that the dialog's getters later return.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable){
		
		processCheckLicense();
		String name = Util.getClassName();

		LandFrame frame = appMediator.getLandFrame();
		if(lasChangeElevationOnTin0Dialog == null){
			lasChangeElevationOnTin0Dialog = new LASChangeElevationOnTin0Dialog(MENU_NAME, name, iniFile, appMediator);
			lasChangeElevationOnTin0Dialog.initialize();
			lasChangeElevationOnTin0Dialog.pack();
			lasChangeElevationOnTin0Dialog.setLocationToCenter(frame);
		}else{
			// iniFile goes to updateIni before initialize, matching the first-time path where iniFile
			// is given to the constructor before initialize.
			lasChangeElevationOnTin0Dialog.updateIni(true, iniFile);
			lasChangeElevationOnTin0Dialog.initialize();
		}
		
	}
	
	//共通処理
	@Override
	public boolean process00(CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect_input){
		
		// Returns true even when the chain stopped early at a warning.
		process01(checkInfoInput, checkInfoOutput, rect_input);
		return true;

	}
	
	public void process01(CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect_output){
		
		// A missing license is only reported here; processing continues.
		if(hasLicense == false){
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfoInput, checkInfoOutput, rect_output);

	}
	
	//TIN(.txt)の入力フォルダを確認
	public void process02(CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect_output){
		
		String inputPlan = lasChangeElevationOnTin0Dialog.getOpenTinTxt();
		if(inputPlan == null || inputPlan.length() == 0){
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
			return;
		}
		File inputPlanFolder = new File(inputPlan);
		if(inputPlanFolder.exists() == false){
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + inputPlan + "]がありません");
			return;
		}
		if(inputPlanFolder.isDirectory() == false){
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + inputPlan + "]はフォルダではありません");
			return;
		}
		
		File[] planFiles = TXTFileUtil.listupTxtFiles(inputPlanFolder, landReport);
		if(planFiles == null || planFiles.length == 0){
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + inputPlan + "]に.txtファイルがありません");
			return;
		}
		
		//入力フォルダ
		landReport.report(3, "TIN(.txt)の入力フォルダ = " + inputPlanFolder.getAbsolutePath());
		landReport.report(3, "TIN(.txtg)ファイル数 = " + Fmt.insertComma(planFiles.length));
		// Read here only for the report; process04 reads the same setting again when loading
		// triangles.
		boolean fileNameIncludeSheetName = lasChangeElevationOnTin0Dialog.fileNameIncludeSheetName();
		landReport.report(3, "TIN(.txt)のファイル名は図郭名を含む = " + fileNameIncludeSheetName);
		
		process03(inputPlanFolder, checkInfoInput, checkInfoOutput, rect_output);
		
	}

	public void process03(File inputPlanFolder, CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect_output){
		
		//まず一括処理（フオルダ入力で処理）　そうでない場合はあと
		
		boolean isFileOrFolderFile = lasChangeElevationOnTin0Dialog.isFileOrFolderFile();
		// false selects folder mode, where every .las file in the input folder is processed; true
		// selects single-file mode.
		if(isFileOrFolderFile == false){
			//一括処理
			String openFolder = lasChangeElevationOnTin0Dialog.getOpenLas();
			if(openFolder == null || openFolder.length() == 0){
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File parentOpenFolder = new File(openFolder);
			if(parentOpenFolder.exists() == false){
				appMediator.showWarningDialog("フォルダ[" +parentOpenFolder + "]がありません");
				return;
			}
			if(parentOpenFolder.isDirectory() == false){
				appMediator.showWarningDialog("フォルダ[" +parentOpenFolder + "]はフォルダではありません");
				return;
			}
			File[] files = LASFileUtil.listupLasFiles(parentOpenFolder, landReport);
			if(files == null || files.length == 0){
				appMediator.showWarningDialog("フォルダ[" +parentOpenFolder + "]に.lasファイルがありません");
				return;
			}
			
			//入力フォルダ
			landReport.report(3, "入力フォルダ " + parentOpenFolder.getAbsolutePath());
			
			String saveFolder = lasChangeElevationOnTin0Dialog.getSaveLas();
			if(saveFolder == null || saveFolder.length() == 0){
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File parentSaveFolder = new File(saveFolder);
			if(parentSaveFolder.exists() == false){
				appMediator.showWarningDialog("フォルダ[" +saveFolder + "]がありません");
				return;
			}
			if(parentSaveFolder.isDirectory() == false){
				appMediator.showWarningDialog("フォルダ[" +saveFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(3, "出力フォルダ " + parentSaveFolder.getAbsolutePath());

			for(int i = 0; i < files.length; i++){
				// Progress text, e.g. the third of 10 files named a.las gives "3 / 10 a.las".
				measureString0 = String.valueOf(i + 1) + " / " + files.length + " " + files[i].getName();
				// Each output keeps its input file name, placed in the save folder.
				File saveFile = new File(parentSaveFolder, files[i].getName());
				process04(files[i], inputPlanFolder, saveFile, checkInfoInput);
			}

		}else{
			//一ファイル処理
			String inlas = lasChangeElevationOnTin0Dialog.getOpenLas();
			if(inlas == null || inlas.length() == 0){
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inlasFile = new File(inlas);
			if(inlasFile.exists() == false){
				appMediator.showWarningDialog(inlasFile.getAbsolutePath() + "がありません");
				return;
			}
			String outputLas = lasChangeElevationOnTin0Dialog.getSaveLas();
			if(outputLas == null || outputLas.length() == 0){
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			// Unlike folder mode, the output path is not checked for existence here and goes
			// straight to process04.
			File outputLasFile = new File(outputLas);
			
			process04(inlasFile, inputPlanFolder, outputLasFile, checkInfoInput);
		}
		
	}

	//LASヘッダーの範囲でTINを読み込む
	private void process04(File lasFile, File inputPlanFolder, File outputLas, CheckInfo checkInfoInput) {
		
		LASReader lasReader = new LASReader();
		// Only the header is read at this point, to get the extent before the points are loaded.
		boolean isHeader = lasReader.readLasHeader(lasFile, landReport, false);
		if(isHeader == false){
			ErrorLog.println("LASChangeElevationOnTin0Action::process03 cannot read header " + lasFile.getAbsolutePath());
			return;
		}
		LASHeader lasHeader = lasReader.getLasHeader();
		Rect3d rect3dHeader = lasHeader.getRect3dHeader();
		
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one x = " + rect3dHeader.minX + " " + rect3dHeader.maxX);
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one y = " + rect3dHeader.minY + " " + rect3dHeader.maxY);
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one z = " + rect3dHeader.minZ + " " + rect3dHeader.maxZ);
		
		// Only the XY extent limits which triangles are read; the Z range is written to the check
		// log but not used.
		Rect2d rect2d = new Rect2d(rect3dHeader.minX, rect3dHeader.minY, rect3dHeader.maxX, rect3dHeader.maxY);
		TriPointTile triPointTileArea = TriPointTileUtil.readTinTxtInRectangle(
				inputPlanFolder, lasChangeElevationOnTin0Dialog.fileNameIncludeSheetName(), rect2d, this, appMediator.getLandFrame(), landReport);
		// With no triangles in range, process05 still runs and writes the file with its original Z
		// values.
		if(triPointTileArea == null){
			landReport.report(4, lasFile.getName() + " 範囲に、TINの三角ポリゴンがありません");
		}else{
			landReport.report(3, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTileArea.size()));
		}
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		process05(lasFile, triPointTileArea, outputLas, checkInfoInput);
		
	}

	
	private void process05(File lasFile, TriPointTile triPointTileArea, File outputLas, CheckInfo checkInfoInput) {
		
		//LASファイルからデータを取得
		//反映
		//出力
		
		//LAS Z値のセット
			boolean includeDismissPoint = false;
		    final LandFrame frame = appMediator.getLandFrame();
			// includeDismissPoint is false, so the read is asked to leave out points flagged for
			// dismissal.
			LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, includeDismissPoint, frame);

			LASPoint[] lasPoints = lasData.getLasPoint();
			if(lasPoints == null){
				ErrorLog.println("LASChangeElevationOnTin0Action::process05 null lasPoint for " + lasFile.getAbsolutePath());
				return;
			}
			if(triPointTileArea != null){
				
				Point3d  point3dMlas = new Point3d();
				int countOnTin = 0, countNearTin = 0, countNotSet = 0;
				// Progress runs from 0 to the number of points in this file.
				measureCountAll = lasPoints.length;
				measureString1 = lasFile.getName() + " TINからZ取得";
				 for(int i = 0; i < lasPoints.length; i++){
					 measureCountCurrent = i;
					 point3dMlas.x = lasPoints[i].x;
					 point3dMlas.y = lasPoints[i].y;
					// getElevationOnTin writes the found elevation into point3dMlas.z when the XY
					// lies on a triangle; failing that, the nearest-TIN lookup is tried, and if
					// both fail the point keeps its Z. The reused point3dMlas.z is only copied on
					// a true return, so a stale Z from an earlier point is never written.
					if(triPointTileArea.getElevationOnTin(point3dMlas)){
						 lasPoints[i].setZ(point3dMlas.z);//LAS属性そのままで、Z値のみ置き換える
						 
						 // Each point lands in exactly one of the three counters, so their sum
						 // equals lasPoints.length.
						 countOnTin++;
					 }else if(triPointTileArea.getElevationOnTinNear(point3dMlas)){
						 //近くのTINから
						 lasPoints[i].setZ(point3dMlas.z);
						 
						 countNearTin++;
					 }else{
						 //見当たらなければ、変更しない
						 countNotSet++;
				 }
				 }
				 
				 landReport.report(3, "TINからのZ値をセットしたポイント数 = " 
							+ Fmt.insertComma(countOnTin));
				
				 // Near-TIN matches and misses are reported only when they occur, at report levels
				 // 6 and 4.
				 if(countNearTin > 0){
					 landReport.report(6, "近くのTINからのZ値をセットしたポイント数 = " 
									+ Fmt.insertComma(countNearTin));
				 }

				 if(countNotSet > 0){
					 landReport.report(4, "TINからのZ値をセットできなかったポイント数 = " 
								+ Fmt.insertComma(countNotSet));
				 }
			}

		// Clears the per-point progress so the display moves on to the save step.
		measureCountAll = 0L;
		measureCountCurrent = 0L;
		measureString1 = "保存 " + outputLas.getName();
			

			LASHeader lasHeader = lasData.getLasHeader();
			// The point data format is taken from the source header, so the output keeps the
			// input's record layout.
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			
			byte[] lasGeneration = null;
			// Generation software bytes are copied only when that option is on; otherwise null is
			// passed.
			if(lasChangeElevationOnTin0Dialog.isGenerationSoftwareOpen() == true){
				lasGeneration = lasHeader.getGenerationSoftware0();
			}
			long variableLengthRecords = 0L;
			byte[] value = null;
			// Variable length records are copied only when that option is on; otherwise a count of
			// 0 and null data are passed.
			if(lasChangeElevationOnTin0Dialog.isVariableLengthRecords() == true){
				variableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				value = lasHeader.getVariableLengthRecord();
			}
			measureString0 = "保存 " + outputLas.getAbsolutePath();
			int lasPointCount1 = new LASWriter().saveLasFile1(
					lasHeader, lasPoints, lasGeneration, variableLengthRecords, pointDataFormatID, value, outputLas, hasLicense, this);
			// Only a positive written-point count is reported as a save; zero or less produces no
			// save line.
			if(lasPointCount1 > 0){
				landReport.reportSave(outputLas, "点数=" + Fmt.insertComma(lasPointCount1));
			}
			appMediator.showReportLastRow();
		
	}
	
}
