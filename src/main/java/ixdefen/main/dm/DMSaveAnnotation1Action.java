/*
 * Exports the annotations of the loaded DM data to CSV files. actionPerformed counts annotations
 * per class code over all sets into arrays indexed 0 to 9999, lets the user pick codes in a reused
 * dialog, checks the license key type and starts a worker thread. process0 wraps the work with a
 * wait cursor, timing and memory reports and error handling. process1 writes one CSV per set into
 * a chosen folder or a single CSV for all sets. process2 opens a file and writes the header,
 * process3 adds one row per matching annotation, and the field consecutive carries the row count
 * between them.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

// メイン処理・タスク
// 注記をＣＳＶにする。
//   クラスコード選択ダイアログ
public class DMSaveAnnotation1Action extends MeasurableAction {

	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "注記CSV保存";
	
	private AppMediator appMediator;
	
	private DMSaveAnnotation1Dialog dmSaveAnnotation1Dialog;
	
	/**
	 * Rows written to the current CSV; process2 zeroes it per file and reports it at the end,
	 * process3 increments it, so files must be written one at a time.
	 */
	private int consecutive;
	
	public DMSaveAnnotation1Action(AppMediator appMediator) {
		
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
		
	}
	
	public void actionPerformed(ActionEvent e) {
		
		super.measureInitialize();
		
		LandReport report = appMediator.getLandReport();

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmSize = dmMediatorList.size();

		
		// データがないか検査する。
		if (dmMediatorList == null || dmMediatorList.size() <= 0) {
			
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません"
					, "DMSaveAnnotation1Dialog", appMediator.getLandFrame());
			return;
		}

		appMediator.popReportPanel();
		
		// クラスコード毎の注記件数を得る。

		// 全コードに対する、「点の注記数」「線の注記数」の２つを計算。
		int[] numPointFinAnnotation = new int[10000];
		int[] numLineFinAnnotation = new int[10000];

		for(int i = 0;i < dmSize;i++){
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountAnnotation(numPointFinAnnotation
					,numLineFinAnnotation);
		}
		

		// ダイアログ構成・選択計算
	
		LandFrame landFrame = appMediator.getLandFrame();
		boolean extendDm = appMediator.isExtendDm();
		// Built on the first call only; later calls re-initialize it with fresh counts.
		if(dmSaveAnnotation1Dialog == null){
			dmSaveAnnotation1Dialog = new DMSaveAnnotation1Dialog(MENU_NAME,
					numPointFinAnnotation
					,numLineFinAnnotation
					,extendDm
					,landFrame, report
					,appMediator);
			dmSaveAnnotation1Dialog.initialize(numPointFinAnnotation
					,numLineFinAnnotation 
					,extendDm);
			dmSaveAnnotation1Dialog.pack();
			dmSaveAnnotation1Dialog.setLocationToCenter(landFrame);
		}else{
			dmSaveAnnotation1Dialog.initialize(numPointFinAnnotation
					, numLineFinAnnotation 
					,extendDm);
		}
		dmSaveAnnotation1Dialog.setVisible(true);
		if(! dmSaveAnnotation1Dialog.isOK()){
			return;
		}
		
		boolean[] classCodeAnnotation = new boolean[10000];

		// 注記あるすべてのコードを選択する。
		if(dmSaveAnnotation1Dialog.isAnnotationAll()){
			for(int i = 0;i < 10000;i++){
				if(numPointFinAnnotation[i] > 0 || numLineFinAnnotation[i] > 0){
					classCodeAnnotation[i] = true;
				}
			}
		}else{
			dmSaveAnnotation1Dialog.getSelectedCodeAnnotation(classCodeAnnotation);
		}

	
		// ライセンスチェック
		switch(AppOpt.getOptKeyType()) {
		case 9:
			if (! AppOpt.isLicenseOK()) {
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていません");
				return;
			}
			break;
		case 11:
			if (! AppOpt.isLicenseOK()) {
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていません");
				return;
			}
			if (AppOpt.isOptCheck()) {
				appMediator.showWarningDialog(MENU_NAME, "チェック版なのでこの機能は使えません");
				return;
			}
			break;
		default:
			appMediator.showWarningDialog(MENU_NAME, "このメニューは使えません");
			return;
		}
		
		
		appMediator.messageToStatusbar(null);

		spawn(classCodeAnnotation);
		

	}
	
	private void spawn(final boolean[] classCodeAnnotation) {
		// タスクの起動はThreadを用いる。
		Runnable run = new Runnable() {
			public void run() {
				process0(classCodeAnnotation);
			}
		};
		// Writing runs on its own thread so the event thread stays free.
		new Thread(run).start();
	}
	
	private void process0(boolean[] classCodeAnnotation) {
		
		// 経過時間を計測する。
		Performance perf = new Performance();
		
		LandReport report = appMediator.getLandReport();
		
		// メモリ情報
		report.report(2, perf.getMemoryInformation(false));

		report.report(3, MENU_NAME + "開始...");
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		
		try{
			process1(classCodeAnnotation);
		
		}catch(OutOfMemoryError e){
			
			System.gc();
			
			report.report(4, "メモリ不足で処理を中断しました");
			report.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
			
		}catch(Exception e){
			
			e.printStackTrace();
			report.report(4, "エラーのため処理を中断しました");
			appMediator.showWarningDialog(MENU_NAME, "エラーのため処理を中断しました");
			return;
			
		}finally {
			
			landFrame.setCursor(oldCursor);
			
			perf.report(report);
			
			report.report(3, MENU_NAME + "終了");
			report.report(2, perf.getMemoryInformation(true));
			
			landStatusBar.message(MENU_NAME + "終了");
		
			appMediator.showReportLastRow();
			// Set in finally, so it becomes true after success, an error or an early return alike.
			measureProcessDone = true;
		}
		
	}
	
	// 出力ＣＳＶファイルを決めて書き出す。
	private void process1(boolean[] classCodeAnnotation) {
		
		LandReport report = appMediator.getLandReport();
		
		boolean extendDm = appMediator.isExtendDm();
		
		// コード表示
		report.report(3,"注記の分類コード...");
		// The selected codes and their names are listed in the report before any file is written.
		for(int i = 0;i < classCodeAnnotation.length;i++){
			if(classCodeAnnotation[i]){
				report.report(3," " + i + " " + DMInfo.getCodeName(i,true,extendDm));
			}
		}


		// ＤＭデータごとのＣＳＶファイル
		if(! dmSaveAnnotation1Dialog.isCsvFile()){
			DMData[] dmDataAll = appMediator.getDmDataArray();
			DMData[] dmData1 = new DMData[1];
			String csvFolder = dmSaveAnnotation1Dialog.getCsvFolder();
			for(int i = 0;i < dmDataAll.length;i++){
				String base = StringUtil.getBodyName(dmDataAll[i].getFileName());
				File csv1 = new File(csvFolder,base + ".csv");
				dmData1[0] = dmDataAll[i];
				process2(classCodeAnnotation,csv1,dmData1);
			}
			return;
		}

		// １つのＣＳＶファイル
		String path = dmSaveAnnotation1Dialog.getCsvFile();
		DMData[] dmDataAll = appMediator.getDmDataArray();
		File csvFile = new File(path);
		
		// csv構成・すべてのＤＭデータ
		process2(classCodeAnnotation,csvFile,dmDataAll);
		
	}
	
	// ......................................................... process operation
	//ＣＳＶ単位の注記数を得る。
	private void process2(boolean[] classCodeAnnotation, 
			File csvFile, DMData[] dmData) {
		
		LandReport report = appMediator.getLandReport();
		
	
		// Zeroed per file so the final report gives that file's count.
		consecutive = 0;
		
		
		// 図郭識別番号・分類コード・注記・字大・字隔・縦横区分・文字列の方向・X座標・Y座標
		FileOutputStream fos;
		PrintStream ps = null;
		try {
			fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);
			
			// 1行目ヘッダ
			String lastHeader = "図郭識別番号,取得分類コード,注記の名称,字大,字隔,縦横区分,文字列の方向,X座標,Y座標";
			ps.println(lastHeader);

			for(int i = 0;i < dmData.length;i++){
				process3(classCodeAnnotation, dmData[i], ps);
			}

			// PrintStream swallows write errors; checkError flushes and reports any earlier
			// failure, which is turned into an IOException so the warning is shown.
			if (ps.checkError()) {
				throw new IOException();
			}

		} catch (FileNotFoundException e) {
			
			appMediator.showWarningDialog(MENU_NAME,csvFile.getAbsolutePath() + "が保存できません");

		} catch (IOException e) {
			
			// After a write error the report below says 0 annotations; when the file cannot be
			// opened no row has been written, so the count is already 0.
			consecutive = 0;
			appMediator.showWarningDialog(MENU_NAME,csvFile.getAbsolutePath() + "が保存できません");

		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		
		// Runs after failures too, once the warning has been shown.
		report.report(3, csvFile.getAbsolutePath() + "に" + consecutive 
				+ "個の注記を保存しました");
		
		}
	
	/** カンマ、引用符、改行を含む文字列は引用符で囲み、中の引用符は二重にする（CSVの１項目） */
	static String csvField(String s) {
		// Only text with a comma, quote, CR or LF is changed: 5"x becomes "5""x" and a,b becomes
		// "a,b"; anything else is returned unchanged.
		if (s.indexOf(',') < 0 && s.indexOf('"') < 0
				&& s.indexOf('\n') < 0 && s.indexOf('\r') < 0) {
			return s;
		}
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}
	
	// 選択された分類コードの注記だけを書き出す。
	private void process3(boolean[] classCodeAnnotation,DMData dmData,
			PrintStream ps){
		
		Object[] annotationCandidate = dmData.getAnnotationArray();
		// A set without an annotation array adds no rows.
		if(annotationCandidate == null){
			return;
		}
		
		boolean isClassCode7 = dmSaveAnnotation1Dialog.isClassCode7();
		String sheetNumber = dmData.getSheetNumber();
		
		int nAnno = annotationCandidate.length;
		for(int i = 0;i < nAnno;i++){
			DMAnnotation dmAnnotation = (DMAnnotation)annotationCandidate[i];
			int code = dmAnnotation.getClassCode();
			// The class code indexes the 10000-entry array directly, so codes must lie in 0..9999.
			if(classCodeAnnotation[code]){
				String annotation = dmAnnotation.getAnnotation();

				// Null or empty text is skipped and not counted.
				if(annotation == null || annotation.length() == 0){
					continue;
				}
				
				// 元が０．１ｍｍ単位なのを１．０ｍｍ単位に
				double fontSizeW = (double)dmAnnotation.getTextHeight() / (double)10;
				double fontIntervalW = (double)dmAnnotation.getTextSpace() / (double)10;
				//分類コードは、オプションで7桁で
				ps.println(sheetNumber + "," 
						+ code + (isClassCode7 ? "000" : "") + "," 
						+ csvField(annotation) + ","
						+ Fmt.fmt(fontSizeW, 1) + "," 
						+ Fmt.fmt(fontIntervalW, 1) + "," 
						+ (dmAnnotation.isTategaki() ? "1," : "0,")
						+ dmAnnotation.getDirectionDegree() + "," 
						+ dmAnnotation.getCoordY() + ","
						+ dmAnnotation.getCoordX());
				
				consecutive++;
			}
			
		}
		
	}
	
}
