/*
 * Adds a copy of a numeric attribute field, rounded to a chosen number of decimal places, to one
 * shapefile or to every shapefile in a folder. The dialog supplies the source field, the digit
 * count, the destination field and the input and output paths, so processDialog or
 * processDialogForBatch must run before process00 to build it. process00 passes through process01
 * to process02, which checks the paths and hands each file to readAndWrite. readAndWrite reads the
 * shapefile, fills the new field through addFieldValues, writes the result and then copies the
 * projection file. Without a license, processing still runs but the writer is asked to fade out
 * the data.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープの数値フィールドを指定桁数で四捨五入し、新しいフィールドとして追加する。
 */
public class SHPAddField19Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "シェープにフィールドを追加(四捨五入)";

	/**
	 * Built once and reused; later calls re-run initialize so settings are reloaded without
	 * rebuilding the window.
	 */
	private SHPAddField19Dialog shpAddField19Dialog;
	
	public SHPAddField19Action(boolean hasLicense0, AppMediator appMediator0) {
		super(MENU_NAME, hasLicense0, appMediator0);
	}
	
	/**
	 * Can only switch hasLicense on, never off; either of the two option checks is enough.
	 */
	private void processCheckLicense() {
		// 再確認1
		if (OptOpt.option_fukken_co_jp_20190201()) hasLicense = true;
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}



	@Override
	public boolean processDialog() {
		processCheckLicense();
		// The warning does not stop the run; the missing license only takes effect later through
		// the fadeOut flag passed to the writer.
		if (!hasLicense) appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");

		String dlgCategory = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog, so a reused dialog keeps wherever the
		// user left it.
		if (shpAddField19Dialog == null) {
			shpAddField19Dialog = new SHPAddField19Dialog(MENU_NAME,
					dlgCategory, null, appMediator);
			shpAddField19Dialog.initialize();
			shpAddField19Dialog.pack();
			shpAddField19Dialog.setLocationToCenter(landFrame);
		}	else {
			shpAddField19Dialog.initialize();
		}
		shpAddField19Dialog.setVisible(true);
		// Returns false unless the user confirmed the dialog with OK.
		if (!shpAddField19Dialog.isOK()) {
			return false;
		}
		
		return true;
	}

	/**
	 * バッチ用処理。
	 * @param batchFile
	 * @param landReport0
	 */
	public void processDialogForBatch(File batchFile, Reportable landReport0) {
		// Unlike processDialog, this never shows the dialog or a license warning; the batch file
		// is handed to the constructor, or to updateIni before initialize, so its settings fill
		// the dialog.
		processCheckLicense();
		String dlgCategory = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpAddField19Dialog == null) {
			shpAddField19Dialog = new SHPAddField19Dialog(MENU_NAME,
					dlgCategory, batchFile, appMediator);
			shpAddField19Dialog.initialize();
			shpAddField19Dialog.pack();
			shpAddField19Dialog.setLocationToCenter(landFrame);
		}	else {
			shpAddField19Dialog.updateIni(true, batchFile);
			shpAddField19Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo check, CheckInfo output, Rect3d rect3d) {
		// A missing license is only reported here; the run continues.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process01(check, output, rect3d);
		return true;
	}

	public void process01(CheckInfo check, CheckInfo output, Rect3d rect3d) {
		process02(check, output, rect3d);
	}

	public void process02(CheckInfo check, CheckInfo output, Rect3d rect3d) {
		
		//1ファイルのみ、フォルダ指定、のどちらか

		// [B]計算準備 - 引数
		String fieldNameSrc =shpAddField19Dialog.getFieldNameSrc();
		// These three values are only reported here; addFieldValues reads them from the dialog
		// again for each file.
		landReport.report(3, "参照するフィールド名 = " + fieldNameSrc);
		int decimalPlace = shpAddField19Dialog.getDecimalPlace();
		landReport.report(3, "小数点以下の桁数 = " + decimalPlace);
		String fieldNameDst = shpAddField19Dialog.getFieldNameDst();
		landReport.report(3, "追加するフィールド名 = " + fieldNameDst);

		//[C]Shapeファイルの読み込み
		if (!shpAddField19Dialog.isFileOrFolderFile()) { // フォルダ指定
			// フォルダ内のすべてのSHPファイルをリストアップ
			String openShpDir = shpAddField19Dialog.getOpenShp();
			// Folder mode: every shapefile found in the folder is processed, each one written
			// under the same name in the output folder.
			if (openShpDir == null || openShpDir.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File openShpFolder = new File(openShpDir);
			if (!openShpFolder.exists()) {
				landReport.report(4, "フォルダ[" + openShpDir + "]がありません");
				return;
			} else if (!openShpFolder.isDirectory()) {
				landReport.report(4, "フォルダ[" + openShpDir + "]はフォルダではありません");
				return;
			}
			
			File [] shpFiles = SHPUtil.listupShpFiles(openShpFolder, landReport);
			if (shpFiles == null || shpFiles.length == 0) {
				landReport.report(4, "フォルダ[" + openShpDir + "]にファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + openShpFolder.getAbsolutePath());

			// The output folder is required and must already exist; it is not created here.
			File saveShpFolder = null;
			String saveShpFolderName = shpAddField19Dialog.getSaveShp();
			if (saveShpFolderName != null && saveShpFolderName.length() > 0) {
				saveShpFolder = new File(saveShpFolderName);
				if (!saveShpFolder.exists()) {
					landReport.report(4, "SHP出力のフォルダ[" + saveShpFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}
			if (saveShpFolder == null) {
				landReport.report(4, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}

			// Progress fields: with 3 files, the first pass shows "1 / 3 name.shp"; cancellation
			// is checked before each file, so a cancel stops only after the current file finishes.
			measureCountAll = shpFiles.length;
			for (int i = 0; i < shpFiles.length; i++) {
				if (measureCanceled) return;
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
				File saveShp1 = new File(saveShpFolder, shpFiles[i].getName());
				processOneFile(shpFiles[i], saveShp1, check, output, rect3d);
			}
			if (measureCanceled) return;

		} else { // 1ファイルのみ
			String openShp = shpAddField19Dialog.getOpenShp();
			// Single-file mode: the input must exist and be a regular file.
			if (openShp == null || openShp.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File openShp1 = new File(openShp);
			if (!openShp1.exists()) {
				landReport.report(4, "ファイル[" + openShp + "]がありません");
				return;
			} else if (!openShp1.isFile()) {
				landReport.report(4, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			landReport.report(3, "入力ファイル " + openShp1.getAbsolutePath());

			// When no output name is given, saveShp1 stays null and is passed on as null.
			File saveShp1 = null;
			String saveShpName = shpAddField19Dialog.getSaveShp();
			if (saveShpName != null && saveShpName.length() > 0) {
				//saveShpに拡張子がshpでない場合、自動的にshpをつける
				if (!StringUtil.isSameExtension(saveShpName, "shp")) {
					saveShpName += ".shp";
				}
				saveShp1 = new File(saveShpName);
			}
			processOneFile(openShp1, saveShp1, check, output, rect3d);
		}
	}

	private void processOneFile(File openShp, File saveShp,
			CheckInfo check, CheckInfo output, Rect3d rect3d) {
		readAndWrite(openShp, saveShp, check, output, rect3d);
	}

	// SHPファイルを読み込み、フィールドを追加して保存
	private void readAndWrite(File openShp, File saveShp,
			CheckInfo check, CheckInfo output, Rect3d rect3d) {

		// [C]Shapeファイルの読み込み
		measureString1 = "リード " + openShp.getAbsolutePath();

		SHPData shpData = SHPReadUtil.readShapeFile(openShp, landReport, appMediator.getLandFrame());

		// A failed read skips only this file; in folder mode the loop moves on to the next one.
		if (shpData == null) return;

		int countRecord = addFieldValues(openShp, shpData);
		// A negative count means the field or the records are missing, and nothing is written for
		// this file.
		if (countRecord < 0) return;

		appMediator.showReportLastRow();

		measureString1 = "保存 " + openShp.getAbsolutePath();
		
		boolean fadeOut = !hasLicense;
		String tprText = "追加したフィールドに値をセットしたレコード数=" + Fmt.insertComma(countRecord);
		// tprText carries the number of records that received a value, e.g. 1,234 with comma
		// grouping.
		boolean outShp = SHPWriteUtil.writeShpFile(shpData, saveShp, landReport, tprText, fadeOut);
		// The .prj file is copied only when the shapefile was actually written.
		if (outShp) {
			PRJWriter.copyPrjFile(openShp, saveShp, landReport);
		}
		return;
	}

	private int addFieldValues(File openShp, SHPData shpData) {

		String fieldNameSrc = shpAddField19Dialog.getFieldNameSrc();
		// Checked per file, so in folder mode a file without the source field is skipped while the
		// others still run.
		if (!shpData.hasFieldName(fieldNameSrc)) {
			landReport.report(4, openShp.getAbsolutePath() + "にはフィールド「" + fieldNameSrc + "」がありません");
			return -1;
		}

		// Only records from getRecordArrayAlive are visited and counted.
		SHPRecord [] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			landReport.report(4, shpData.getFullName() + "にレコードがありません");
			return -1;
		}

		Chk.wrt("SHPAddField19Action::process10 shpRecord.length = " + shpRecord.length);
		landReport.report(3, openShp.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));
		int decimalPlace = shpAddField19Dialog.getDecimalPlace();
		
		String fieldNameDst = shpAddField19Dialog.getFieldNameDst();
		// If the destination field already exists, its definition is kept and its values are
		// overwritten. Otherwise it copies the source field's type and length; for example, a
		// source of length 10 with decimalPlace 1 gives a new field of length 10 with 1 decimal.
		if (!shpData.hasFieldName(fieldNameDst)) {
			// 参照元フィールドと同じ型・長さで、小数点以下の桁数だけ指定値にする
			DBFData dbfData = shpData.getDbfData();
			int fieldIndex = dbfData.getColumnIndex(fieldNameSrc);
			shpData.appendAttribute(fieldNameDst, dbfData.getFieldType(fieldIndex),
					dbfData.getFieldLength(fieldIndex), decimalPlace, null);
		}

		int countRecord = 0;
		int countError = 0;
		for (int i = 0; i < shpRecord.length; i++) {
			String valueStr = shpRecord[i].getAttributeString(fieldNameSrc);
			// Empty or null values count as errors but are not reported one by one, and their
			// destination value is left as it was.
			if (valueStr == null || valueStr.length() == 0) {
				countError++;
				continue;
			}
			if (StringUtil.isNumber(valueStr)) {
				double value = StringUtil.parseDouble(valueStr);
				// Fmt.fmt formats the parsed value to decimalPlace digits after the point, and
				// that string is stored in the destination field.
				String valueStrDec = Fmt.fmt(value, decimalPlace);
				shpRecord[i].setAttributeString(fieldNameDst, valueStrDec);
				countRecord++;
			} else if (!StringUtil.isNumber(valueStr)) {
				landReport.report(4, openShp.getName() + " レコード番号=" + (i + 1) + " フィールド名=[" + fieldNameSrc + "]"
						+ " フィールド値=" + valueStr + "] 数値ではありません");
				countError++;
			}
		}
		landReport.report(3, "「" + fieldNameSrc + "」からコピーした数 = "
				+ Fmt.insertComma(countRecord));
		landReport.report(3, "「" + fieldNameSrc + "」からコピーできなかった数 = "
				+ Fmt.insertComma(countError));
		// This total counts only filled records, so it is zero or more whenever the
		// field and records exist. Only the -1 returns stop the file from being written.
		return countRecord;
	}

}
