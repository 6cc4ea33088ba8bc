/*
 * Converts every E-DEM file found in a chosen input folder into a point shapefile with .prj and
 * .cpg companions, and optionally into a KML file that outlines the grid. Either processDialog
 * (interactive) or processDialogForBatch (settings file) must run first, because both create the
 * dialog that the later steps read. The chain then runs process00 → process01 → process02 →
 * process03 → processFiles → processFile. Along the way it shares the inherited hasLicense flag
 * and the measure* progress fields with the base action.
 */
package ixdefen.main.edem;

import java.io.File;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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

/**
 * E-DEMファイルからシェープファイルを作成する。
 */
public class EDEMConvertToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "E-DEMをシェープファイルへ変換";

	/**
	 * Built lazily on the first dialog call and reused afterwards; process02 and process03
	 * dereference it without a null check.
	 */
	private EDEMConvertToShp0Dialog edemConvertToShp0Dialog;

	public EDEMConvertToShp0Action(boolean batch, AppMediator appMediator) {
		super(MENU_NAME, batch, appMediator);
	}

	/**
	 * Only raises the inherited flag; nothing in this class ever clears it.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示して、初期化する。
	 * 
	 * @return OKのとき true
	 */
	@Override
	public boolean processDialog() {
		this.processCheckLicense();
		if (!hasLicense) {
			this.appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only reset its OK
		// state, so the field values from the previous run stay in place.
		if (this.edemConvertToShp0Dialog == null) {
			this.edemConvertToShp0Dialog = new EDEMConvertToShp0Dialog(
					MENU_NAME, className, null, this.appMediator);
			this.edemConvertToShp0Dialog.initialize();
			this.edemConvertToShp0Dialog.pack();
			this.edemConvertToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			this.edemConvertToShp0Dialog.initialize();
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it; closing the window
		// leaves isOK false, which counts as a cancel.
		this.edemConvertToShp0Dialog.setVisible(true);
		if (!this.edemConvertToShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理で、ダイアログを作成して、初期化する。
	 * 
	 * @param iniFile
	 *            設定ファイルを読み込むとき。
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// Batch mode never shows the dialog or the warning. On reuse, updateIni reloads the fields
		// from iniFile (or from the default settings when it is null) before the OK state is
		// reset.
		this.processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		if (this.edemConvertToShp0Dialog == null) {
			this.edemConvertToShp0Dialog = new EDEMConvertToShp0Dialog(
					MENU_NAME, className, iniFile, this.appMediator);
			this.edemConvertToShp0Dialog.initialize();
			this.edemConvertToShp0Dialog.pack();
			this.edemConvertToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			this.edemConvertToShp0Dialog.updateIni(true, iniFile);
			this.edemConvertToShp0Dialog.initialize();
		}
	}

	/**
	 * 標準処理(ダイアログの情報を、レポートに出力して、変換する。)
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoCheck,
			Rect3d approxRect3d) {
		// Always returns true; failures inside process03 are only written to the report.
		this.process01(checkInfo, checkInfoCheck, approxRect3d);
		return true;
	}

	/**
	 * ライセンスが無ければレポートして、ダイアログの情報をレポートする。
	 */
	public void process01(CheckInfo checkInfo,
			CheckInfo checkInfoCheck, Rect3d approxRect3d) {
		if (!hasLicense) {
			this.landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		this.process02(checkInfo, checkInfoCheck, approxRect3d);
	}

	/**
	 * ダイアログの情報を、レポートに出力し、レポートの最終行を表示する。
	 */
	public void process02(CheckInfo checkInfo,
			CheckInfo checkInfoCheck, Rect3d approxRect3d) {
		// The values are echoed to the report before process03 validates them, so the log also
		// shows rejected input.
		this.edemConvertToShp0Dialog.reportDialog(this.landReport);

		this.appMediator.showReportLastRow();

		this.process03(checkInfo, checkInfoCheck, approxRect3d);
	}

	/**
	 * EDEM フォルダ内のファイルを処理する
	 */
	public void process03(CheckInfo checkInfo,
			CheckInfo checkInfoCheck, Rect3d approxRect3d) {
		// Each check below reports at level 4 and stops before any file is converted. The output
		// folder is checked for existence only, not for being a directory.
		String strEdemFolder = this.edemConvertToShp0Dialog.getOpenEdem();
		if (strEdemFolder == null || strEdemFolder.length() == 0) { // エラー
			this.landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File inputFolder = new File(strEdemFolder);

		if (!inputFolder.exists()) { // エラー
			this.landReport.report(4, strEdemFolder
					+ " 入力フォルダがありません");
			return;
		}

		if (!inputFolder.isDirectory()) { // エラー
			this.landReport.report(4, strEdemFolder
					+ " フォルダではありません");
			return;
		}

		File[] edemFiles = EDEMFileFilter.listupEdemFiles(inputFolder,
				this.landReport);
		// A null list ends the run with no further report at this point.
		if (edemFiles == null) { // エラー
			return;
		}

		String strSaveShp = this.edemConvertToShp0Dialog.getSaveShp();
		if (strSaveShp == null || strSaveShp.length() == 0) { // エラー
			this.landReport.report(4, "出力フォルダが指定されていません");
			return;
		}

		File saveShpFolder = new File(strSaveShp);
		if (!saveShpFolder.exists()) {
			this.landReport.report(4, saveShpFolder
					+ " フォルダがありません");
			return;
		}

		File saveKmlFolder = null;
		if (this.edemConvertToShp0Dialog.isSaveKml()) {
			String strSaveKmlFolder = this.edemConvertToShp0Dialog.getSaveKml();
			// With the KML box ticked but the field empty, saveKmlFolder stays null and KML output
			// is skipped without any message.
			if (strSaveKmlFolder != null && strSaveKmlFolder.length() > 0) {
				saveKmlFolder = new File(strSaveKmlFolder);
				if (!saveKmlFolder.exists()) {
					this.landReport.report(4, saveKmlFolder
							+ " フォルダがありません");
					return;
				}
			}
		}

		this.processFiles(edemFiles, saveShpFolder, saveKmlFolder, checkInfo,
				checkInfoCheck, approxRect3d);
	}

	private void processFiles(File[] edemFiles, File saveShpFolder,
			File saveKmlFolder, CheckInfo checkInfo,
			CheckInfo checkInfoCheck, Rect3d approxRect3d) {
		this.measureCountAll = edemFiles.length;
		// Cancellation is checked only after each file, so the current file is always finished.
		// With 3 files, the second pass sets the label to "2 / 3 <name>" and the current count to
		// 2.
		for (int iFile = 0; iFile < edemFiles.length; iFile++) {
			this.measureCountCurrent = iFile + 1;
			this.measureString0 = (iFile + 1) + " / " + edemFiles.length + " "
					+ edemFiles[iFile].getName();

			this.processFile(edemFiles[iFile], saveShpFolder, saveKmlFolder,
					checkInfo, checkInfoCheck);

			if (this.measureCanceled) {
				break;
			}
		}
	}

	/**
	 * EDEMファイルから、シェープファイルを作成する
	 *
	 * @param edemFile
	 * @param saveShpFolder
	 * @param saveKmlFolder
	 * @param checkInfo
	 * @param checkInfoCheck
	 */
	private void processFile(File edemFile, File saveShpFolder,
			File saveKmlFolder, CheckInfo checkInfo, CheckInfo checkInfoCheck) {
		// Each early return here skips only this file; processFiles moves on to the next one.
		EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, this.landReport);
		if (edemData == null) {
			ErrorLog.println("EDEMConvertToShp0Action::process05 null edemData for " + edemFile.getAbsolutePath());
			return;
		}

		SHPData shpData = EDEMDataUtil.createShpData(edemData, false, this.landReport);
		if (shpData == null) {
			ErrorLog.println("EDEMConvertToShp0Action::process05 null shpData for " + edemFile.getAbsolutePath());
			return;
		}

		edemData.getMedhCodeFromFileName(false);
		String meshCodeFromFileName = edemData.getMedhCodeFromFileName(true);
		String selectedDate = edemConvertToShp0Dialog.getStringDate(); // "2016-10-01"

        String SAOUT02 = "FG-GML";
        String savePrefix = SAOUT02 + "-";				// "FG-GML-"
        savePrefix += meshCodeFromFileName;				// "FG-GML-53390611"
        savePrefix += "-";                              // "FG-GML-53390611-"
        savePrefix += "DEM5A";						    // "FG-GML-53390611-DEM5A"
        savePrefix += "-";								// "FG-GML-53390611-DEM5A-"
        // The same prefix names both the .shp and the .kml, so the two outputs pair up by name.
        // Any date text other than hyphens is copied into the name unchanged.
        savePrefix += StringUtil.removeAny(selectedDate, '-'); // "FG-GML-53390611-DEM5A-20161001"

		// ------------------------------------------------------------
		// ポイントのSHPを保存する
		// ------------------------------------------------------------
		File saveShpFile = new File(saveShpFolder, savePrefix + ".shp");
		// This count is used only in the report text given to the writer.
		int countWrite = shpData.getRecordCountAlive();
		// Without a license, the writer is asked to reduce rows, which is the data change
		// announced in processDialog.
		boolean reduceRowCount = !hasLicense;
		if (SHPWriteUtil.writeShpFile(shpData, saveShpFile, "UTF-8", this.landReport, "レコード数=" + Fmt.insertComma(countWrite),
				reduceRowCount)) {
			// The .prj and .cpg files are written only when the shapefile write reports success;
			// the .prj name is derived from the .shp path.
			PRJWriter.writePrjFileJgd2011(saveShpFile.getAbsolutePath(), this.landReport);
			CPGWriter.writeCpgFile(saveShpFile, "UTF-8", this.landReport);
		}

		// ------------------------------------------------------------
		// KMLを保存する(三次メッシュ)
		// ------------------------------------------------------------
		if (saveKmlFolder != null) {
			RectGridBL rectGridBL = EDEMDataUtil.createRectGridBL(edemData, this.landReport);
			// The shapefile has already been written by this point, so a grid with no valid
			// elevation loses only the KML.
			if (!rectGridBL.hasValidElevation()) { // エラー
				this.landReport.report(4, edemFile.getAbsolutePath()
						+ " 有効な標高値が記録されていません");
				ErrorLog.println("EDEMConvertToShp0Action::process05 no valid elevation");
				return;
			}

			KMLSaveUtil.saveKmlFile(savePrefix, rectGridBL.getRect2dBlEnvelope(), 0, new File(saveKmlFolder, savePrefix
					+ ".kml"), this.landReport);
		}
	}
}
