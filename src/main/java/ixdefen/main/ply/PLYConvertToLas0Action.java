/*
 * Converts PLY point files to LAS, either one file or every PLY file in a folder, depending on a
 * dialog setting. processDialog (interactive) or processDialogForBatch (from an ini file, without
 * showing the dialog) prepares the reused dialog. process00 to process02 then resolve the inputs
 * and outputs, and process03 reads each PLY file, writes the LAS file and adds its bounding box to
 * resultInfo. Interactively, a missing license makes the user confirm that some data will be
 * altered; the license flag is then passed on to the LAS writer.
 */
package ixdefen.main.ply;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYFileFilter;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.file.ply.PLYVertexUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class PLYConvertToLas0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "PLYからLASへ変換";

	private PLYConvertToLas0Dialog plyConvertToLas0Dialog;
	
	/**
	 * 
	 * @param hasLicense
	 * @param appMediator
	 */
	public PLYConvertToLas0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
		
	} // end of PLYConvertToLas0Action(boolean, AppMediator)

	/**
	 * ライセンスを確認
	 */
	private void processCheckLicense()
	{
		// This only ever sets the flag to true, so a license found earlier stays in effect.
		if (AppOpt.isLicenseOK())
			hasLicense = true; 
		
	} // end of processCheckLicense()

	/**
	 * ダイアログに必要な情報を表示
	 * @return boolean
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		
		// Declining the confirmation cancels the action before the dialog appears.
		if (! hasLicense) {
			boolean hasConfirmed = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (! hasConfirmed)
				return false;
		}
		String appName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
				
		if (plyConvertToLas0Dialog == null) {
			plyConvertToLas0Dialog = new PLYConvertToLas0Dialog(MENU_NAME, appName, null, appMediator);
			plyConvertToLas0Dialog.initialize();
			plyConvertToLas0Dialog.pack();
			plyConvertToLas0Dialog.setLocationToCenter(landFrame);
		} else
			plyConvertToLas0Dialog.initialize();

		plyConvertToLas0Dialog.setVisible(true);

		if (! plyConvertToLas0Dialog.isOK())
			return false;

		return true;
	} // end of processDialog()
	
	/**
	 * 
	 * @param iniFile
	 * @param reportable
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable)
	{
		processCheckLicense();
		
		// Prepares the dialog for a batch run without showing it. On reuse, updateIni is applied
		// before initialize so that iniFile is taken into account.
		String appName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (plyConvertToLas0Dialog == null) {
			plyConvertToLas0Dialog = new PLYConvertToLas0Dialog(MENU_NAME, appName, iniFile, appMediator);
			plyConvertToLas0Dialog.initialize();
			plyConvertToLas0Dialog.pack();
			plyConvertToLas0Dialog.setLocationToCenter(landFrame);
		} else {
			plyConvertToLas0Dialog.updateIni(true, iniFile);
			plyConvertToLas0Dialog.initialize();
		}
	} // end of processDialogForBatch(File, Reportable)
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo,
			Rect3d rect3dSelected) 
	{	
		process01(checkInfo, resultInfo, rect3dSelected);
		
		return true;
	} // end of process00(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process01(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{
		// A missing license is only reported; the conversion still runs.
		if (! hasLicense)
			landReport.report(4, menuName + " - ライセンスが設定されていません");

		process02(checkInfo, resultInfo, rect3dSelected);
	} // end of process01(CheckInfo, CheckInfo, Rect3d)

	/**
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process02(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{
		plyConvertToLas0Dialog.reportCoordinateXyz(landReport);
		
		// フォルダのチェック
		if (! plyConvertToLas0Dialog.isFileOrFolderFile()) {
			String plyPath = plyConvertToLas0Dialog.getOpenPly();
			if (plyPath == null || plyPath.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File plyFolder = new File(plyPath);
			if (! plyFolder.exists()) {
				landReport.report(4, plyPath + " フォルダがありません");
				return;
			} else if (! plyFolder.isDirectory()) {
				landReport.report(4, plyPath + " フォルダではありません");
				return;
			}
			
			// ファイルリストの生成
			File[] plyFiles = PLYFileFilter.listPlyFiles(plyFolder, landReport);
			if (plyFiles == null)
				return;
			
			landReport.report(3, "入力フォルダ " + plyFolder.getAbsolutePath());
			
			// The output folder is optional and is checked only for existence. When it is empty,
			// each saveFile is null and is passed unchanged to process03 and the LAS writer.
			File folderSave = null;
			String saveLasPath = plyConvertToLas0Dialog.getSaveLas();
			if (saveLasPath != null && saveLasPath.length() > 0) {
				folderSave = new File(saveLasPath);
				
				if (! folderSave.exists()) { // 無いときはエラー
					landReport.report(4, folderSave.getAbsolutePath() + " フォルダがありません");
					return;
				}
			}
			
			// Progress here counts files: the total is the file count, and the current value is
			// the zero-based index of the file being converted.
			measureCountAll = plyFiles.length;
			// 変換はループ
			for (int ii = 0; ii < plyFiles.length; ii ++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + plyFiles.length + " " + plyFiles[ii].getName();
				String bodyName = StringUtil.getBodyName(plyFiles[ii].getName());
				
				File saveFile;
				if (folderSave != null)
					saveFile = new File(folderSave, bodyName + ".las");
				else
					saveFile = null;
					
				process03(plyFiles[ii], saveFile, checkInfo, resultInfo, rect3dSelected);
				
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow(); // レポートの最終行だけ表示
				
				// Requesting garbage collection after each file lets the previous file's point
				// data be reclaimed before the next one is read.
				System.gc();
			}
		} else {
			String plyPath = plyConvertToLas0Dialog.getOpenPly();
			if (plyPath == null || plyPath.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileInput = new File(plyPath);
			if (! fileInput.exists()) {
				landReport.report(4, plyPath + " ファイルがありません");
				return;
			} else if (! fileInput.isFile()) {
				landReport.report(4, plyPath + " ファイルではありません");
				return;
			}
			
			landReport.report(3, "入力ファイル " + fileInput.getAbsolutePath());
			
			File fileSave = null;
			String saveLasPath = plyConvertToLas0Dialog.getSaveLas();
			if (saveLasPath != null && saveLasPath.length() > 0) {
				// The extension is added when it differs, so "out" becomes "out.las" and "out.txt"
				// becomes "out.txt.las".
				if (! StringUtil.isSameExtension(saveLasPath, "las"))
					saveLasPath = saveLasPath + ".las";
				
				fileSave = new File(saveLasPath);
			}
			process03(fileInput, fileSave, checkInfo, resultInfo, rect3dSelected);
		}
	} // end of process02(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param filePly
	 * @param fileLas
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process03(File filePly, File fileLas, CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{
		measureString1 = "リード " + filePly.getAbsolutePath();
		PLYData plyData;
		// The coordinate setting chosen in the dialog is passed to the reader.
		int coordinateXyz = plyConvertToLas0Dialog.getCoordinateXyz();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// 変換処理前にリード
		plyData = new PLYReader().readPlyFile(filePly, coordinateXyz, true, landReport, landFrame);
		
		if (plyData == null) {
			landReport.report(4, filePly.getAbsolutePath() + " 未対応あるいはリードエラー");
			
			return;
		}
		
		measureString1 = null;
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow(); // レポートの最終行だけ表示
		
		PLYVertex[] plyVertex = plyData.getVertexArray();
		
		if (plyVertex == null || plyVertex.length == 0) {
			ErrorLog.println("PLYConvertToLas0Action::process03 plyVertex is null for " + filePly.getAbsolutePath());
			return;
		}
		
		// The bounding box is cloned before plyData is released, because the statistics after
		// writing still need it.
		Rect3d rect3dOrg = (Rect3d) plyData.getRect3dVertex().clone();
		int nPlyVertex = plyVertex.length;
		// Only the first vertex decides whether colored points are written, so all vertices are
		// assumed to share its format.
		if (plyVertex[0].hasColor()) {
			// 一時的に配列の容量が増えるのでメモリ回収してからLASに書き出す
			Point3c[] point;
			
			point = PLYVertexUtil.createPoint3cRgb(plyVertex);
			
			// The finally block makes sure the collection and the memory refresh run even if the
			// first status update throws.
			try {
				appMediator.updateMemoryStatus();
				
				plyData = null;
				plyVertex = null;
			} finally {
				System.gc();
				appMediator.updateMemoryStatus();
			}
			
			LASSaveUtil.saveLasFilePoint3c(point, fileLas, hasLicense, this, landReport);
		} else {
			LASSaveUtil.saveLasFile(plyVertex, fileLas, hasLicense, this, landReport);
		}

		// 変換処理後の統計、範囲確認などの処理
		Polyline3d polyline3dBox = rect3dOrg.createPolyline3dBox1();
		Point3d point3d = rect3dOrg.createPoint3d();
		
		// The counter goes up once per file that gets this far, so each result entry has its own
		// number. Files that fail to read add no entry.
		consecutiveConfirm ++;
		resultInfo.addInfo(consecutiveConfirm, "PLTを囲む矩形範囲 " + filePly.getName() + " 点数="+ Fmt.insertComma(nPlyVertex), polyline3dBox, point3d, polyline3dBox);
		
	} // end of process03(File, File, CheckInfo, CheckInfo, Rect3d)


} // class PLYConvertToLas0Action
