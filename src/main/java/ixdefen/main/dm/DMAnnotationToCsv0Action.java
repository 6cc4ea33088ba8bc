/*
 * Exports the annotation (E7) records of each DM file in a chosen folder to a separate CSV, one
 * row per annotation. processDialog must succeed before process00 runs, because process02 and
 * process03 read the folder paths and the file-name column flag from the dialog it creates.
 * process02 lists the DM files and updates the shared progress fields for each one. process03
 * reads a file, writes its CSV and, when rows were written, records the annotations' bounding
 * rectangle in checkInfo under the next consecutiveChecked number.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class DMAnnotationToCsv0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	

	
	private final static String MENU_NAME = "DMの注記の内容をCSVに出力";
	
	/**
	 * Digits after the decimal point for the two survey coordinates written to each row.
	 */
	private final static int DECIMAL_PLACE_3 = 3;
	
	// ======================================================== ダイアログ
	
	private DMAnnotationToCsv0Dialog dmAnnotationToCsv0Dialog = null;
	
	
	
	// ======================================================== 初期化
	
	public DMAnnotationToCsv0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	
	
	
	// ======================================================== ダイアログ
	
	/**
	 * ダイアログ
	 */
	@Override
	public boolean processDialog() {
		// ---------- ライセンスの確認
		if (AppOpt.isLicenseOK()) {
			// hasLicense is only ever set to true here, so once it is granted it stays set on this
			// action for later runs.
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user must confirm before continuing; declining returns false
			// and the run is abandoned.
			if (!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on first use; later runs reuse it and only
		// call initialize again.
		if (dmAnnotationToCsv0Dialog == null) {
			dmAnnotationToCsv0Dialog = new DMAnnotationToCsv0Dialog(MENU_NAME, appMediator);
			dmAnnotationToCsv0Dialog.initialize();
			dmAnnotationToCsv0Dialog.pack(); // ダイアログを適当なサイズに調整する。
			dmAnnotationToCsv0Dialog.setLocationToCenter(landFrame); // ダイアログを画面中央へ設定する。
		} else {
			dmAnnotationToCsv0Dialog.initialize();
		}
		dmAnnotationToCsv0Dialog.setVisible(true);
		
		if (!dmAnnotationToCsv0Dialog.isOK()) {
			return false; // ダイアログで[OK]以外が選択されたら中止
		}
		
		return true;
	}
	
	
	
	
	// ======================================================== 処理
	
	@Override
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		// Always reports success; problems found while processing are only written to landReport.
		process01(checkInfo, checkInfo2, drawRect3d);
		
		return true;
	}
	
	
	
	
	private void process01(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		process02(checkInfo, checkInfo2, drawRect3d);
		
	}
	
	
	
	
	private void process02(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		// ---------- 入力情報の取得
		
		String openDmDirString = dmAnnotationToCsv0Dialog.getOpenDm();
		File openDmDir = new File(openDmDirString);
		// A missing input folder stops the whole run before any CSV is written.
		if (!openDmDir.exists()) {
			landReport.report(4, "DMファイルのフォルダ"+openDmDir.getAbsolutePath()+"がありません");
			return;
		}
		
		File[] dmFileList = DMFileUtil.listupDmFiles(
			openDmDir,
			landReport);
		if (dmFileList == null) {
			return;
		}
		
		// ---------- 出力情報の取得
		
		String saveCsvDirString = dmAnnotationToCsv0Dialog.getSaveCsv();
		// An empty output path leaves saveCsvDir null, and new File(null, name) then resolves the
		// CSV name against the working directory.
		File saveCsvDir = null;
		if (saveCsvDirString != null && saveCsvDirString.length() > 0) {
			saveCsvDir = new File(saveCsvDirString);
			if (!saveCsvDir.exists()) {
				landReport.report(4, "CSVファイル出力フォルダ"+saveCsvDir.getAbsolutePath()+"がありません");
				return;
			}
		}
		
		// ---------- 経過表示用
		
		measureCountAll = dmFileList.length;
		for (int ii=0; ii<dmFileList.length; ii++) {
			
			// measureCountCurrent is zero-based while the label is one-based: the third of 10
			// files gives 2 and "3/10 <path>".
			measureCountCurrent = ii;
			measureString0 = (ii+1)+"/"+dmFileList.length+" "+dmFileList[ii].getAbsolutePath();
			
			process03(
				dmFileList[ii],
				saveCsvDir,
				checkInfo);
		}
	}
	
	
	
	
	private void process03(
		File dmFile,
		File saveCsvDir,
		CheckInfo checkInfo) {
		
		// ---------- 注記(E7)
		
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		// An unreadable file is reported and skipped; the remaining files are still processed.
		if (dmData == null) {
			landReport.report(4, dmFile.getAbsolutePath()+" リードできません");
			return;
		}
		landReport.reportOpen(dmFile);
		
		DMAnnotation[] annotationArr = dmData.getDmAnnotationArray();
		if (annotationArr == null || annotationArr.length == 0) {
			landReport.report(6, dmFile.getAbsolutePath()+" 注記(E7)がありません");
			return;
		}
		
		boolean topFileName = dmAnnotationToCsv0Dialog.isTopFileName();
		
		// ---------- CSV出力ファイル
		
		String csvFileBodyname = StringUtil.getBodyName(dmFile.getName());
		
		// Each DM file gets its own CSV named from its body name, so two DM files with the same
		// body name write to the same CSV and the later one replaces the earlier.
		File saveCsvFile = new File(saveCsvDir, csvFileBodyname + ".csv");
		
		int annotationCount = 0;
		Rect2d annotationRect2d = new Rect2d();
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			// ========== 見出し
			
			String captionStringLine = "";
			// With the file-name option the heading and every data row get the same leading
			// column, so the columns stay aligned.
			if (topFileName) {
				captionStringLine += "ファイル名";
				captionStringLine += ",";
			}
			captionStringLine += "分類コード";
			captionStringLine += ",";
			captionStringLine += "注記区分";
			captionStringLine += ",";
			captionStringLine += "データ数";
			captionStringLine += ",";
			captionStringLine += "測量X";
			captionStringLine += ",";
			captionStringLine += "測量Y";
			captionStringLine += ",";
			captionStringLine += "縦横区分";
			captionStringLine += ",";
			captionStringLine += "文字列の方向";
			captionStringLine += ",";
			captionStringLine += "字大";
			captionStringLine += ",";
			captionStringLine += "字隔";
			captionStringLine += ",";
			captionStringLine += "線号";
			captionStringLine += ",";
			captionStringLine += "注記データ";
			printStream.println(captionStringLine);
			
			// ========== 注記
			
			for (int ii=0; ii<annotationArr.length; ii++) {
				
				DMAnnotation annotation = annotationArr[ii];

				String annotationString = annotation.getAnnotation();
				// A null annotation text is written as an empty field instead of the text "null".
				if (annotationString == null) {
					annotationString = "";
				}
				
				double coordX = annotation.getCoordX();
				double coordY = annotation.getCoordY();
				
				String dataLine = "";
				if (topFileName) {
					dataLine += csvFileBodyname;
					dataLine += ",";
				}
				dataLine += annotation.getClassCode();
				dataLine += ",";
				dataLine += annotation.getAnnotationKindInt();
				dataLine += ",";
				dataLine += annotation.getDataCount();
				dataLine += ",";
				// The 測量X column takes coordY and the 測量Y column takes coordX, so the Y value
				// comes first in the row.
				dataLine += Fmt.fmt(coordY, DECIMAL_PLACE_3);// 測量X
				dataLine += ",";
				dataLine += Fmt.fmt(coordX, DECIMAL_PLACE_3);// 測量Y
				dataLine += ",";
				// Vertical writing is written as 1 and horizontal writing as 0.
				if (annotation.isTategaki()) {
					dataLine += 1; // 縦
				} else {
					dataLine += 0; // 横
				}
				dataLine += ",";
				dataLine += annotation.getDirectionDegree();
				dataLine += ",";
				dataLine += annotation.getTextHeight();
				dataLine += ",";
				dataLine += annotation.getTextSpace();
				dataLine += ",";
				dataLine += annotation.getLineSize();
				dataLine += ",";
				// Only the annotation text is passed through csvField; the numeric fields are
				// appended as they are.
				dataLine += DMSaveAnnotation1Action.csvField(annotationString);
				printStream.println(dataLine);
				
				annotationCount++;
				// The rectangle is grown with (coordX, coordY) in that order, which differs from
				// the column order of the CSV.
				annotationRect2d.expand(coordX, coordY);
			}
			printStream.close();
			landReport.reportSave(saveCsvFile, "データの行数="+Fmt.insertComma(annotationCount));
			
		} catch (FileNotFoundException exc) {
			// If the CSV cannot be opened, annotationCount stays 0, so no check entry is added for
			// this file.
			landReport.report(4,
				saveCsvFile.getAbsolutePath()
				+"を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
		}
		
		// ---------- 点検情報
		
		if (annotationCount > 0 && annotationRect2d.isValid()) {
			
			// One check entry per DM file, numbered by a counter that keeps counting across the
			// whole run.
			consecutiveChecked++;
			
			Point3d position = annotationRect2d.createPoint3d();
			Polyline3d drawPolyline3d = annotationRect2d.createPolyline3d();
			
			String messageString
				= dmFile.getName()
				+" 注記(E7)の範囲"
				+" 注記の数="+Fmt.insertComma(annotationCount);
			
			checkInfo.addInfo(
				consecutiveChecked,
				messageString,
				drawPolyline3d,
				position,
				drawPolyline3d);
		}
	}
}
