/*
 * Converts each DM file in a chosen input folder into a DM version 2 file in a chosen output
 * folder, written as UTF-8 when the dialog asks for it. processDialog shows the dialog and checks
 * the licence and both paths; process00 then runs process01, which re-reads the same dialog.
 * process01 hands the folders to process02, which loops over the listed files and calls process03
 * for each one. The dialog field must be set by processDialog before process00 runs. The inherited
 * progress and cancel fields are shared between the loop and the per-file step.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMReadUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * ＤＭのフォルダから指定フォルダーへ書き出す（文字コードＵＴＦ８化）
 */
public class DMFromFolderToFolderUtf8Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the action's menu name and as the title of the dialog and the licence prompt.
	 */
	private static final String MENU_NAME =
			"DMの文字コードをUTF-8にする";
	/**
	 * Created on the first processDialog call and reused after that; process01 and process03 read
	 * the user's choices from it.
	 */
	private DMFromFolderToFolderUtf8Dialog
			dmFromFolderToFolderUtf8Dialog;

	public DMFromFolderToFolderUtf8Action(boolean hasLicense, AppMediator parent) {
		super(MENU_NAME, hasLicense, parent);
	}

	/**
	 * Returns true only when the user pressed OK and both paths are non-empty and exist; on false,
	 * process00 is not expected to run.
	 */
	@Override public boolean processDialog() {

		// The licence flag can be raised here but is never cleared.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}

		// Without a licence the user may still continue after accepting the warning; declining
		// ends the action.
		if(!hasLicense && !appMediator.showConfirmDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません")){
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if(dmFromFolderToFolderUtf8Dialog == null){
			dmFromFolderToFolderUtf8Dialog =
					new DMFromFolderToFolderUtf8Dialog(
							MENU_NAME, appMediator);
			dmFromFolderToFolderUtf8Dialog.initialize();
			dmFromFolderToFolderUtf8Dialog.pack();
			dmFromFolderToFolderUtf8Dialog.setLocationToCenter(landFrame);
		}
		else{
			// On reuse the dialog is only re-initialised, so it keeps its earlier size and
			// position.
			dmFromFolderToFolderUtf8Dialog.initialize();
		}

		/* ================================================================================
		 * ダイアログ表示
		 * ================================================================================*/
		dmFromFolderToFolderUtf8Dialog.setVisible(true);
		if(!dmFromFolderToFolderUtf8Dialog.isOK()){
			return false;
		}
		String inputStr = dmFromFolderToFolderUtf8Dialog.getOpenDm();
		if(inputStr == null || inputStr.length() == 0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}

		// exists() is true for a plain file as well as a folder.
		File inputFile = new File(inputStr);
		if(!inputFile.exists()){
			appMediator.showWarningDialog(
					"入力フォルダ" + "[" + inputFile + "]" + "がありません");
			return false;
		}
		String outputString = dmFromFolderToFolderUtf8Dialog.getSaveDm();
		if(outputString == null || outputString.length() == 0){
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File outputFile = new File(outputString);
		if(!outputFile.exists()){
			appMediator.showWarningDialog(
					"出力フォルダ" + "[" + outputFile + "]" + "がありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(
			final CheckInfo landStaff,
			final CheckInfo landStaffTST,
			final GeoStateEdit geoStateEdit){

		// Always returns true; problems are written to landReport instead.
		process01();

		return true;
	}

	/**
	 * Repeats the dialog checks, reporting at level 4 instead of showing dialogs, and returns
	 * before process02 on any failure.
	 */
	private void process01(){

		/*=======================================================================
		 * 入力フォルダ
		 *======================================================================*/
		String inputString = dmFromFolderToFolderUtf8Dialog.getOpenDm();
		if(inputString == null || inputString.length() == 0){
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}
		File inputFolder = new File(inputString);
		if(!inputFolder.exists()){
			landReport.report(4, inputString + " 入力フォルダがありません");
			return;
		}

		/*=======================================================================
		 * 出力フォルダ
		 *======================================================================*/
		File outputFolder = null;
		String outputString = dmFromFolderToFolderUtf8Dialog.getSaveDm();
		File outputFolder2 = null;
		// An empty output path leaves outputFolder null, which the next check reports.
		if(outputString != null  && outputString.length() > 0){
			outputFolder2 = new File(outputString);
			if(!outputFolder2.exists()){
				landReport.report(4, outputFolder2 + "出力フォルダがありません");
				return;
			}

			outputFolder = outputFolder2;
		}

		if(outputFolder == null){
			landReport.report(
					4,
					"出力フォルダが指定されていません");
			return;
		}

		DMWriterOption dmWriterOption =
				dmFromFolderToFolderUtf8Dialog.getDmWriterOption();

		landReport.report(3, "入力フォルダ " + inputFolder.getAbsolutePath());
		if(dmFromFolderToFolderUtf8Dialog.isProcessToUTF8()){
			landReport.report(3, "文字コードは UTF-8");
		}
		else{
			landReport.report(3, "文字コードは ShiftJIS");
		}
		landReport.report(3, "出力フォルダ " + outputFolder.getAbsolutePath());

		process02(inputFolder, dmWriterOption, outputFolder);
	}

	private void process02(File folderFile, DMWriterOption dmWriterOption, File outputFolder){

		// A null result means no .dm or .kih files were found, as the report message states.
		File[] landFiles = DMFileUtil.listupDmFiles(folderFile, landReport);

		if(landFiles == null){
			landReport.report(4,
					folderFile.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}

		/*=======================================================================
		 * ここからループ
		 *======================================================================*/
		measureCountAll    = landFiles.length;
		for(int j = 0; j < landFiles.length; j++){
			measureCountCurrent = j;
			// The label is one-based while measureCountCurrent is zero-based; for the third of 10
			// files, current is 2 and the label starts "3 / 10".
			measureString0 =
					(j + 1) + " / " + landFiles.length + " " + " " + landFiles[j].getName();
			landReport.report(2, null);

			process03(landFiles[j], dmWriterOption, outputFolder);
			appMediator.showReportLastRow();

			// Cancellation is checked only after a file is finished, so the current file always
			// completes.
			if(measureCanceled){
				break;
			}
		}
	}

	private void process03(File dmFile, DMWriterOption dmWriterOption, File outputFolder){

		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		// A file that could not be read is skipped without a report here.
		if((dmData == null)){
			return;
		}

		// Version 0 files are skipped, 1 and 2 pass, and any other version is reported but still
		// converted.
		switch(dmData.getVersionInt()){
			case 0:
				landReport.report(
						6,
						dmFile.getAbsoluteFile() + " 国土交通省公共測量作業規程のDMは未サポートです");
				return;
			case 1:
			case 2:
				break;
			default:
				// 未対応のバージョンは報告のみで処理を続ける
				landReport.report(
						6,
						dmFile.getAbsoluteFile() + " 未対応です");
				break;
		}

		landReport.reportOpen(dmFile);

		/*=======================================================================
		 * 現在のＵＴＦ８かどうかのログ
		 *======================================================================*/
		{
			int nthLine = DMReadUtil.isDmFileUTF8(dmFile, landReport);
			if(nthLine >= 0){
				landReport.report(3,
						"文字コード: UTF-8" + " (" + (nthLine + 1) + "行目の84バイトで判定)");
			}
		}

		/*=======================================================================
		 * 書き出しはＤＭのバージョン２
		 *======================================================================*/
		int toFormatType;
		// Format type 1 is used for data read from extended DM and 2 otherwise; it is passed to
		// writeDmFile.
		if(dmData.isFromExtendDm()){
			toFormatType = 1;
		}
		else{
			toFormatType = 2;
		}

		String saveName = StringUtil.getBodyName(dmFile.getName()) + ".dm";
		File saveFile = new File(outputFolder, saveName);


		/* ===============================================================================
		 * ■■■■■ ＤＭ書き込み
		 * ===============================================================================*/
		DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);

		/* ************************************************************
		 * ＤＭのバージョン２の設定
		 * ************************************************************/
		dmWriter.setDmVersionNumberTo_2();

		/* ************************************************************
		 * ダイアログボックスの文字コードオプションに従う
		 * ************************************************************/
		if(dmFromFolderToFolderUtf8Dialog.isProcessToUTF8()){
			// Without this call the writer keeps its default encoding, which process01 reports as
			// ShiftJIS.
			dmWriter.setSaveCharacterCodeUTF8_true();
		}
		dmWriter.setUp();

		/* ============================================================
		 * ■■ ＤＭ保存
		 * ============================================================*/
		try{
			// A false result skips reportSave, and the loop moves on to the next file.
			if(!dmWriter.writeDmFile(saveFile.getAbsolutePath(), toFormatType, dmWriterOption, landReport, false)){
				return;
			}
			landReport.reportSave(saveFile);
		}catch(IncorrectFormatException ex){
			// Format and parsing errors are only printed, so the loop goes on with the next file.
			ex.printStackTrace();
		}
		catch (ParsingErrorException ex) {
			ex.printStackTrace();
		}
		catch (OutOfMemoryError ex) {
			System.gc();
			// Setting measureCanceled makes process02 stop after this file.
			measureCanceled = true;
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
	}
}
