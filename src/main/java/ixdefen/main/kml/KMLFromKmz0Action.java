/*
 * Converts KMZ input into KML files in an output folder, driven by the settings held in
 * KMLFromKmz0Dialog. processDialog shows the modal dialog, while processDialogForBatch only loads
 * its settings from an INI file. Either way the dialog must exist before process00 runs, because
 * the later steps read its getters. process00 passes through process01 and process02 to process03,
 * which validates the input and output paths and hands each KMZ file to process04. process04 uses
 * the dialog's method buttons to choose between reading the archive with the KML library
 * (process10) and extracting it as a ZIP (process20).
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.io.IOException;

import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * KMZファイルからKMLを生成する
 */
public class KMLFromKmz0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "KMZからKMLに変換";
	
	/**
	 * Built on first use and then reused, so values left in its fields carry over to the next run.
	 */
	private KMLFromKmz0Dialog kmlFromKmz0Dialog;

	public KMLFromKmz0Action(boolean outPageAction, AppMediator appMediator) {
		super(MENU_NAME, outPageAction, appMediator);
	}

	/**
	 * Only ever sets the inherited hasLicense to true and nothing here resets it, so once the
	 * check passes the flag stays true for this action instance.
	 */
	private void processCheckLicense() {

		// ライセンスが正常
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// ダイアログで入力して処理する
	@Override
	public boolean processDialog() {

		processCheckLicense();
		// Without a license the user must confirm the warning; declining ends the action before
		// the dialog is shown.
		if (!hasLicense) {

			// ライセンスが設定されていない
	        if (!appMediator.showConfirmDialog(
	        		MENU_NAME,
	        		"ライセンスが設定されていないので、一部のデータを改変します")) {
	        	return false;
	        }
		}
		
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
        
        // The first call builds, sizes and centres the dialog, whose constructor loads the saved
        // settings. Later calls only reset its OK flag and keep the fields from the previous run.
        if (kmlFromKmz0Dialog == null) {
        	kmlFromKmz0Dialog = new KMLFromKmz0Dialog(MENU_NAME, classNameAction, null, appMediator);
            kmlFromKmz0Dialog.initialize();
            kmlFromKmz0Dialog.pack();
            kmlFromKmz0Dialog.setLocationToCenter(landFrame);
        }
        else {
            kmlFromKmz0Dialog.initialize();
        }
        // The dialog is modal, so this blocks until OK or Cancel disposes it, and isOK is read
        // only after that.
        kmlFromKmz0Dialog.setVisible(true);
        if (!kmlFromKmz0Dialog.isOK()) {
            return false;
        }
		return true;
	}
	//---------------------------------------------------------------------------------

	// ダイアログで入力して処理する（バッチ処理）
	public void processDialogForBatch(
			File fileIni, 		// 指定INIファイル
			Reportable landReport) {

		// Batch mode never shows the dialog. It only loads the settings from fileIni into the
		// controls, and process03 later reads those values.
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (kmlFromKmz0Dialog == null) {
			kmlFromKmz0Dialog = new KMLFromKmz0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			kmlFromKmz0Dialog.initialize();
			kmlFromKmz0Dialog.pack();
			kmlFromKmz0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog must reload from fileIni explicitly, because the constructor's
			// load ran only when the dialog was first built.
			kmlFromKmz0Dialog.updateIni(true, fileIni);
			kmlFromKmz0Dialog.initialize();
		}
	}
	//---------------------------------------------------------------------------------

	@Override
	public boolean process00(
			CheckInfo checkInfo0,
			CheckInfo checkInfo1,
			Rect3d geometryRangeEdit) {

		// Always returns true; problems further down the chain go to the report instead of the
		// return value.
		process01(checkInfo0, checkInfo1, geometryRangeEdit);
		return true;
	}
	public void process01(
			CheckInfo checkInfo0,
			CheckInfo checkInfo1,
			Rect3d geometryRangeEdit) {

		// ライセンスが設定されていないことを検査して報告する
		if (!hasLicense) {
			// ライセンスが設定されていない
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}
		// Processing continues after the missing-license report; that report is a warning, not a
		// stop.
		process02(checkInfo0, checkInfo1, geometryRangeEdit);
	}
	public void process02(
			CheckInfo checkInfo0,
			CheckInfo checkInfo1,
			Rect3d geometryRangeEdit) {

		process03(checkInfo0, checkInfo1, geometryRangeEdit);
	}
	private void process03(
			CheckInfo checkInfo0,
			CheckInfo checkInfo1,
			Rect3d geometryRangeEdit) {
File fileSaveFolder = null;
// The output folder is optional. When the field is empty, fileSaveFolder stays null and the input
// is still validated and reported, but process04 is never called, so nothing is written.
String fileSaveFolderPath = kmlFromKmz0Dialog.getSaveKml();
if (fileSaveFolderPath != null && fileSaveFolderPath.length() > 0) {
	fileSaveFolder = new File(fileSaveFolderPath);
	if (!fileSaveFolder.exists()) {
		// 出力フォルダがありません
		landReport.report(4,
				fileSaveFolderPath + " KML出力フォルダがありません");
		return;
	}
	// 出力フォルダ
	landReport.report(3,
			"KML出力フォルダ"
		+ " " + fileSaveFolder.getAbsolutePath());
}
// Folder mode converts each KMZ listed in the input folder in turn; file mode, below, converts a
// single path.
if (!kmlFromKmz0Dialog.isFileOrFolderFile()) {
	String fileOpenFolderPath = kmlFromKmz0Dialog.getOpenKmz();
	if (fileOpenFolderPath == null
		|| fileOpenFolderPath.length() == 0) {
		// 入力フォルダが指定されていません
		landReport.report(4,
			"入力フォルダが指定されていません");
		return;
	}
	File fileOpenFolder = new File(fileOpenFolderPath);
	if (!fileOpenFolder.exists()) {
		// 入力フォルダがありません
		landReport.report(4,
			fileOpenFolderPath + " フォルダがありません");
		return;
	}
	if (!fileOpenFolder.isDirectory()) {
		landReport.report(4,
			fileOpenFolderPath + " フォルダではありません");
		return;
	}
	File[] filesKmz = KMZFileFilter.listupKmzFiles(
			fileOpenFolder, landReport);
	// Only a null result counts as no files; an empty array just skips the loop.
	if (filesKmz == null) {
		landReport.report(4,
			fileOpenFolderPath + " フォルダにKMZファイルがありません");
		return;
	}
	// 入力フォルダ
	landReport.report(3,
		  "KMZ入力フォルダ"
		+ " " + fileOpenFolder.getAbsolutePath());

	// 処理進捗状況(全体数)設定
	measureCountAll = filesKmz.length;

	for (int ii = 0; ii < filesKmz.length; ++ii) {
		// The progress fields are inherited. For the second of three files, measureCountCurrent is
		// 1 and the label reads "2 / 3 name.kmz".
		measureCountCurrent = ii;
		measureString0 = (ii + 1) + " / "+ filesKmz.length + " " + filesKmz[ii].getName();

		if (fileSaveFolder != null) {
			process04(filesKmz[ii], fileSaveFolder, checkInfo0, checkInfo1);
			appMediator.showReportLastRow();
		}
	}
}
else {

	// The same text field now holds one file path, which must exist and be a regular file.
	String fileOpenPath = kmlFromKmz0Dialog.getOpenKmz();
	if (fileOpenPath == null || fileOpenPath.length() == 0) {
		// 入力ファイルが指定されていません
		landReport.report(4,
			"入力ファイルが指定されていません");
		return;
	}
	File fileOpen = new File(fileOpenPath);
	if (!fileOpen.exists()) {
		// 入力ファイルがありません
		landReport.report(4,
			fileOpenPath + " ファイルがありません");
		return;
	}
	if (!fileOpen.isFile()) {
		// ファイルではありません
		landReport.report(4,
			fileOpenPath + " ファイルではありません");
		return;
	}
	if (fileSaveFolder != null) {
		process04(fileOpen, fileSaveFolder, checkInfo0, checkInfo1);
	}
}
	}
	private void process04(
			File fileOpenKmz,
			File fileSaveFolder,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

        // 拡張子
		String extension = StringUtil.getExtension(fileOpenKmz.getName());
		// The comparison ignores case, so .KMZ is accepted; any other extension is reported and
		// the file is skipped.
		if (extension.compareToIgnoreCase("kmz") != 0) {

			landReport.report(4,
					fileOpenKmz.getAbsolutePath() + " 拡張子がkmzではありません");
			return;
		}
Chk.wrt("KMLFromKmz0Action::process04 extension " + extension);
		// If neither method button is selected, nothing is done for this file.
		if (kmlFromKmz0Dialog.isMethodMarshal()) {
			process10(fileOpenKmz, fileSaveFolder, checkInfo0, checkInfo1);
		} else if (kmlFromKmz0Dialog.isMethodUnzip()) {
			process20(fileOpenKmz, fileSaveFolder, checkInfo0, checkInfo1);
		}
	}

	private void process10(
			File fileOpenKmz,
			File fileSaveFolder,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		// Output names reuse the input's body name, so a.kmz becomes a.kml, or a_1.kml and onward
		// when it holds several documents. An input that is already text XML is copied under that
		// name.
		String nameOutBody = StringUtil.getBodyName(fileOpenKmz.getName());

		// テキストのkmlのようです
		if (XMLFileUtil.isXmlFile(fileOpenKmz)) {

			landReport.report(6,
					fileOpenKmz.getAbsolutePath() + " テキストのkmlのようです、そのままコピーします");
			File fileSaveKml = new File(fileSaveFolder, nameOutBody + ".kml");
			if (Util.copyFileCmd(fileOpenKmz, fileSaveKml) >= 0) {
				landReport.reportSave(fileSaveKml);
			}
			return;
		}

		Kml[] kml0Array;
		try {
			// A KMZ can contain several KML documents, so the library returns one Kml per
			// document.
			kml0Array = Kml.unmarshalFromKmz(fileOpenKmz);
		} catch (IOException e) {
			e.printStackTrace();
			landReport.report(4,
					fileOpenKmz.getAbsolutePath() + " KMLとして読めません");
			return;
		}
		// A null or empty result is written only to the error log, not to the user report.
		if (kml0Array == null || kml0Array.length == 0) {
			ErrorLog.println("KMLFromKmz0Action::process10 kml0 is null");
			return;
		}
		landReport.reportOpen(fileOpenKmz);
Chk.wrt("KMLFromKmz0Action::process10 fileOpenKmz " + fileOpenKmz.getAbsolutePath());

		if (kml0Array.length != 1) {
			// 複数処理
			int length = kml0Array.length;
			landReport.report(3,
					fileOpenKmz.getAbsolutePath()
					+ " には "
					+ length
					+ "　個のkmlが含まれています");

			// maxDigit is the number of decimal digits in length, capped at 6, and it is passed to
			// Fmt.fmtZero with each 1-based counter; for example, 12 entries give maxDigit 2.
			int maxDigit = 1;
			if (length < 10) {
				maxDigit = 1;
			}
			else if (length < 100) {
				maxDigit = 2;
			}
			else if (length < 1000) {
				maxDigit = 3;
			}
			else if (length < 10000) {
				maxDigit = 4;
			}
			else if (length < 100000) {
				maxDigit = 5;
			}
			else {
				maxDigit = 6;
			}
			for (int ii = 0; ii < length; ++ii) {

				String counterStr = Fmt.fmtZero(ii + 1, maxDigit);

				File fileSaveKml = new File(fileSaveFolder,
						nameOutBody + "_" + counterStr + ".kml");
				// A failed entry is reported and skipped; the remaining entries are still written.
				try {
					kml0Array[ii].marshal(fileSaveKml);
Chk.wrt("KMLFromKmz0Action::process10 save ii=" + ii + " " + fileSaveKml.getAbsolutePath());
					landReport.reportSave(fileSaveKml);
				} catch (Exception e) {
					landReport.report(4, fileSaveKml.getAbsolutePath() + " 保存できません");
					e.printStackTrace();
				}
			}
		}
		else {
			// １つ

			File fileSaveKml = new File(fileSaveFolder, nameOutBody + ".kml");
			try {
				kml0Array[0].marshal(fileSaveKml);
Chk.wrt("KMLFromKmz0Action::process10 save " + fileSaveKml.getAbsolutePath());
				landReport.reportSave(fileSaveKml);
			} catch (Exception e) {
				landReport.report(4, fileSaveKml.getAbsolutePath() + " 保存できません");
				e.printStackTrace();
			}
		}
	}

	private void process20(
			File fileOpenKmz,
			File fileSaveFolder,
			CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		String nameOutBody = StringUtil.getBodyName(fileOpenKmz.getName());

		// Extraction goes into a subfolder named after the input's body name, so a.kmz is
		// extracted into a folder a under the output folder.
		File dirSave = new File(fileSaveFolder, nameOutBody);

		ZIPUtil.decodeZipFile(fileOpenKmz, dirSave, landReport);
	}
}
