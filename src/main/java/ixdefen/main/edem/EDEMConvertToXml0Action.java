/*
 * Converts every E-DEM file in a chosen folder into a GML DEM XML file, and optionally a KML
 * outline, under one menu action. processDialog (interactive) or processDialogForBatch (no
 * display) first fills the shared dialog field; the process00 to process05 chain then reads
 * folders and metadata from that dialog. process03 validates the folders, process04 loops over the
 * files with progress and cancel handling, and process05 converts a single file. Failures are
 * reported or logged and never thrown, so one bad file does not stop the rest.
 */
package ixdefen.main.edem;

import java.io.File;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.gml.GMLDemWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * メインメニューから国土地理院EDEMを国土地理院のFG-GML0 Demに変換する
 * 
 * 指定されたフォルダ内のEDEMファイルを変換する
 */
public class EDEMConvertToXml0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "E-DEMをJPGIS(GML)へ変換";
	/**
	 * Created lazily and reused across runs; process02, process03 and process05 dereference it, so
	 * one of the two dialog methods must run before process00.
	 */
	private EDEMConvertToXml0Dialog edemConvertToXml0Dialog;

	public EDEMConvertToXml0Action(boolean enable, AppMediator app) {
		super(MENU_NAME, enable, app);
	}

	/**
	 * ライセンスを確認し、許可されていれば hasLicense を true にする
	 */
	private void processCheckLicense() {
		// Any one of the three checks sets the flag; none of them clears it, so a flag already
		// true stays true.
		if (OptOpt.option_aratani_co_jp_20230601())
			hasLicense = true;

		if (OptOpt.option_wesco_co_jp_20230721()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense(); // ライセンス・チェック
		// Only a warning: the user can still continue and run the conversion.
		if (!hasLicense)
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so it keeps its size and any position the user moved it to.
		if (edemConvertToXml0Dialog == null) { // はじめて表示
			edemConvertToXml0Dialog = new EDEMConvertToXml0Dialog(MENU_NAME, className, null, appMediator);
			edemConvertToXml0Dialog.initialize();
			edemConvertToXml0Dialog.pack();
			edemConvertToXml0Dialog.setLocationToCenter(landFrame);
		} else { // 2回めからの表示
			edemConvertToXml0Dialog.initialize();
		}
		edemConvertToXml0Dialog.setVisible(true); // ダイアログ表示            

		// The result decides whether the caller goes on to the conversion; false means the user
		// cancelled.
		if (!edemConvertToXml0Dialog.isOK()) // ユーザがキャンセルボタンを押した場合
			return false;

		return true;
	}

	/**
	 * バッチ用にダイアログを準備する（表示はしない）
	 */
	public void processDialogForBatch(File batchFile, Reportable report) {
		// The batch path shows no license warning and never makes the dialog visible.
		processCheckLicense(); // ライセンス・チェック

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (edemConvertToXml0Dialog == null) { // はじめて表示
			edemConvertToXml0Dialog = new EDEMConvertToXml0Dialog(MENU_NAME, className, batchFile, appMediator);
			edemConvertToXml0Dialog.initialize();
			edemConvertToXml0Dialog.pack();
			edemConvertToXml0Dialog.setLocationToCenter(landFrame);
		} else { // 2回めからの表示
			// An existing dialog gets the batch file through updateIni before initialize, matching
			// the first-time path where the file goes in through the constructor.
			edemConvertToXml0Dialog.updateIni(true, batchFile);
			edemConvertToXml0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo nullCheckInfo, CheckInfo ternalCheckInfo, Rect3d rect3d) {
		// Returns true even when validation or every conversion fails; problems appear only in the
		// report and error log.
		process01(nullCheckInfo, ternalCheckInfo, rect3d);
		return true;
	}

	/**
	 * スレッド実行前処理
	 */
	public void process01(CheckInfo nullCheckInfo, CheckInfo ternalCheckInfo, Rect3d rect3d) {
		// Reported at level 4, but the conversion still goes ahead.
		if (!hasLicense)
			landReport.report(4, menuName + " - ライセンスが設定されていません");

		process02(nullCheckInfo, ternalCheckInfo, rect3d);
	}

	/**
	 * スレッドの本体、各ダイアログ読み込み
	 */
	public void process02(CheckInfo nullCheckInfo, CheckInfo ternalCheckInfo, Rect3d rect3d) {
		edemConvertToXml0Dialog.reportDialog(landReport); // ダイアログからの入力をレポートに貼り付ける

		appMediator.showReportLastRow();

		process03(nullCheckInfo, ternalCheckInfo, rect3d);
	}

	/**
	 * EDEMファイルの変換処理
	 */
	public void process03(CheckInfo nullCheckInfo, CheckInfo ternalCheckInfo, Rect3d rect3d) {
		// Each check below reports at level 4 and returns before any file is written.
		String edemFolderStr = edemConvertToXml0Dialog.getOpenEdem();
		if (edemFolderStr == null || edemFolderStr.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}

		File edemFolder = new File(edemFolderStr);
		if (!edemFolder.exists()) {
			landReport.report(4, edemFolderStr + " 入力フォルダがありません");
			return;
		}

		if (!edemFolder.isDirectory()) {
			landReport.report(4, edemFolderStr + " フォルダではありません");
			return;
		}

		// A null array ends the run here with no further message from this method.
		File[] edemFiles = EDEMFileFilter.listupEdemFiles(edemFolder, landReport);
		if (edemFiles == null)
			return;

		String xmlFolderStr = edemConvertToXml0Dialog.getSaveXml();
		if (xmlFolderStr == null || xmlFolderStr.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}

		File xmlFolder = new File(xmlFolderStr);
		// The output folder is only checked for existence, not for being a directory as the input
		// folder is.
		if (!xmlFolder.exists()) {
			landReport.report(4, xmlFolder + " フォルダがありません");
			return;
		}

		File kmlFolder = null;
		// If KML output is ticked but the path is empty, kmlFolder stays null and the KML step is
		// skipped without a message.
		if (edemConvertToXml0Dialog.isSaveKml()) {
			String kmlFolderStr = edemConvertToXml0Dialog.getSaveKml();
			if (kmlFolderStr != null && kmlFolderStr.length() > 0) {
				kmlFolder = new File(kmlFolderStr);
				if (!kmlFolder.exists()) {
					landReport.report(4, kmlFolder + " フォルダがありません");
					return;
				}
			}
		}

		process04(edemFiles, xmlFolder, kmlFolder, nullCheckInfo, ternalCheckInfo, rect3d);

	}

	/**
	 * EDEMファイルの変換処理
	 */
	private void process04(File[] edemFiles, File xmlFolder, File kmlFolder, CheckInfo nullCheckInfo,
			CheckInfo ternalCheckInfo, Rect3d rect3d) {
		// Progress fields: for the 3rd of 10 files named a.mem the text is "3 / 10 a.mem". Cancel
		// is checked only after a file finishes, so the current file is always completed.
		measureCountAll = edemFiles.length;
		for (int i = 0; i < edemFiles.length; i++) {
			measureCountCurrent = (i + 1);
			measureString0 = (i + 1) + " / " + edemFiles.length + " " + edemFiles[i].getName();

			process05(edemFiles[i], xmlFolder, kmlFolder, nullCheckInfo, ternalCheckInfo);

			if (measureCanceled) // 経過表示ダイアログでキャンセルボタンが押されたか？
				break;
		}
	}

	/**
	 * EDEMファイルの変換処理
	 */
	private void process05(File edemFile, File xmlFolder, File kmlFolder, CheckInfo nullCheckInfo,
			CheckInfo ternalCheckInfo) {
		// An unreadable file is logged and skipped; the loop in process04 moves on to the next
		// one.
		EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, landReport);
		if (edemData == null) {
			ErrorLog.println("EDEMConvertToXml0Action::process05 null edemData for " + edemFile.getAbsolutePath());
			return;
		}

		RectGridBL demData = EDEMDataUtil.createRectGridBL(edemData, landReport);
		// A grid with no valid elevation produces no XML or KML output for this file.
		if (!demData.hasValidElevation()) {
			landReport.report(4, edemFile.getAbsolutePath() + " 有効な標高値が記録されていません");
			ErrorLog.println("EDEMConvertToXml0Action::process05 no valid elevation");
			return;
		}

		String filename = edemData.getMedhCodeFromFileName(false);
		String filenameLong = edemData.getMedhCodeFromFileName(true);

		// These metadata values come from the dialog and are the same for every file; only the
		// mesh code changes from file to file.
		String metaDataID_fmdid = edemConvertToXml0Dialog.getString_metaDataID_fmdid();
		String fid_fgoid = edemConvertToXml0Dialog.getString_fid_fgoid();
		String lfSpanFr = edemConvertToXml0Dialog.getString_lfSpanFr();
		String devDate = edemConvertToXml0Dialog.getdString_devDate();
		String orgMDId = edemConvertToXml0Dialog.getString_orgMDId();
		String meshCode = filename;
		String createdDate = edemConvertToXml0Dialog.getString_createdDate();

		// 出力ファイル名: FG-GML-<メッシュコード>-DEM5A-<作成日>
		String demid = "FG-GML";
		// Output base name is FG-GML-<long mesh code>-DEM5A-<created date>. It uses the long form
		// of the mesh code, while meshCode passed to the writer uses the short form. The KML file
		// gets the same base name with .kml.
		String fn = demid + "-";
		fn += filenameLong;
		fn += "-";
		fn += "DEM5A";
		fn += "-";
		fn += createdDate;

		File xmlFile = new File(xmlFolder, fn + ".xml");

		// A false status is only logged; the KML file is still written afterwards.
		boolean status = GMLDemWriteUtil.saveXmlFile0(metaDataID_fmdid, fid_fgoid, lfSpanFr, devDate, orgMDId, meshCode,
				demData, xmlFile, landReport);
		if (!status)
			ErrorLog.println("EDEMConvertToXml0Action::process05 status is false for " + xmlFile.getAbsolutePath());

		if (kmlFolder != null) {
			String kmlStr = fn;
			// The KML covers the grid's lat/long envelope and uses the output base name as its
			// label.
			KMLSaveUtil.saveKmlFile(kmlStr, demData.getRect2dBlEnvelope(), 0, new File(kmlFolder, fn + ".kml"),
					landReport);
		}

		Chk.wrt("EDEMConvertToXml0Action::process05 pass");
	}

}
