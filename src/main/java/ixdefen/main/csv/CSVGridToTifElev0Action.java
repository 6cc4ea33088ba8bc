/*
 * Converts point grid text files (CSV, TXT or DAT) into elevation TIFF files and optional KML
 * outlines, for one file or every matching file in a folder. The menu path runs processDialog and
 * the batch path runs processDialogForBatch; both check the license and build or refresh the
 * dialog whose settings the later steps read. process00 then passes control through process01 to
 * process03, which resolves input and output paths and calls process04 once per input file.
 * process04 reads the points, writes the outputs and adds a bounding box entry to checkInfo01.
 */
package ixdefen.main.csv;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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

public class CSVGridToTifElev0Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "グリッドからTIFF(標高)へ変換";

	/**
	 * ダイアログ。<br>
	 */
	private CSVGridToTifElev0Dialog csvGridToTifElev0Dialog;

	/**
	 * コンストラクタです。<br>
	 * <br>
	 * 
	 * @param show
	 *            true=ダイアログを表示します。<br>
	 * @param mediator
	 *            AppMediator。<br>
	 */
	public CSVGridToTifElev0Action(boolean show, AppMediator mediator) {
		super(MENU_NAME, show, mediator);
	}

	/**
	 * Optionデータをチェックし、ライセンスの有無を調べます。<br>
	 * <br>
	 */
	private void processCheckLicense() {
		// Sets hasLicense when any of these option checks or the application license check reports
		// true.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			hasLicense = true;
		}
		if (OptOpt.option_toa_ct_co_jp_20220215()) {
			hasLicense = true;
		}
		if (OptOpt.option_fukken_co_jp_20160723()) {
			hasLicense = true;
		}
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			hasLicense = true;
		}
		if (OptOpt.option_dme_co_jp_20240718()) {
			hasLicense = true;
		}
		if (OptOpt.option_pasco_20240813()) {
			hasLicense = true;
		}
		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * メニューが選択された時に呼び出されます。<br>
	 * ダイアログが表示され、ダイアログの設定値を使用して処理が行われます。<br>
	 * <br>
	 * @return true=ダイアログで OK が選択されました。<br>
	 *         false=処理が中止されました。<br>
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must confirm before the dialog opens; declining ends the
		// action with false.
		if(!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータを改変します";
			if(!appMediator.showConfirmDialog(title, message))
				return false;
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls just reinitialize
		// the same instance so its previous state is reused.
		if(csvGridToTifElev0Dialog == null) {
			csvGridToTifElev0Dialog = new CSVGridToTifElev0Dialog(MENU_NAME,
					className, null, appMediator);
			csvGridToTifElev0Dialog.initialize();
			csvGridToTifElev0Dialog.pack();
			csvGridToTifElev0Dialog.setLocationToCenter(landFrame);
		}else {
			csvGridToTifElev0Dialog.initialize();
		}
		csvGridToTifElev0Dialog.setVisible(true);
		// Later steps read their settings from this dialog, so a cancel here stops the whole
		// action.
		if(!csvGridToTifElev0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理でのダイアログ処理。<br>
	 * 初期値の FileChooser を iniFile で指定します。<br>
	 * <br>
	 * @param iniFile
	 *            対象のファイル。<br>
	 * @param landReport
	 *            処理結果が設定されるレポート引数です。<br>
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// Unlike processDialog, the batch path shows no dialog and asks no confirmation; process03
		// later reads the settings the dialog holds after initialize.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The constructor receives iniFile only when the dialog is first built. A reused dialog
		// gets it through updateIni before initialize.
		if(csvGridToTifElev0Dialog == null) {
			csvGridToTifElev0Dialog = new CSVGridToTifElev0Dialog(MENU_NAME,
					className, iniFile, appMediator);
			csvGridToTifElev0Dialog.initialize();
			csvGridToTifElev0Dialog.pack();
			csvGridToTifElev0Dialog.setLocationToCenter(landFrame);
		}else {
			csvGridToTifElev0Dialog.updateIni(true, iniFile);
			csvGridToTifElev0Dialog.initialize();
		}
	}

	/*
	 *	処理 000
	 */
	@Override
	public boolean process00(CheckInfo checkInfo00, CheckInfo checkInfo01,
			Rect3d errRect) {
		// Always returns true; problems are reported through landReport rather than the return
		// value.
		process01(checkInfo00, checkInfo01, errRect);
		return true;
	}

	/**
	 * 処理 001<br>
	 * この前に processDialog が呼び出されています。<br>
	 * <br>
	 * @param checkInfo00
	 * @param checkInfo01
	 * @param errRect
	 */
	public void process01(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d errRect) {

		// The missing license is only reported, at level 4 like the input errors below, and
		// processing still continues.
		if(!hasLicense) {
			String mes = menuName + " - ライセンスが設定されていません";
			landReport.report(4, mes);
		}
		process02(checkInfo00, checkInfo01, errRect);
	}

	/**
	 * 処理 002<br>
	 * <br>
	 * @param checkInfo00
	 * @param checkInfo01
	 * @param errRect
	 */
	public void process02(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d errRect) {
		process03(checkInfo00, checkInfo01, errRect);
	}

	/**
	 * 処理 003<br>
	 * <br>
	 * @param checkInfo00
	 * @param checkInfo01
	 * @param errRect
	 */
	public void process03(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d errRect) {

		// A false result selects folder mode, where every file with the chosen extension is
		// converted.
		if(!csvGridToTifElev0Dialog.isFileOrFolderFile()){
			//	フォルダの場合

			String openCsv = csvGridToTifElev0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folder = new File(openCsv);
			if(!folder.exists()) {
				landReport.report(4, openCsv + " フォルダがありません");
				return;
			}
			if(!folder.isDirectory()) {
				landReport.report(4, openCsv + " フォルダではありません");
				return;
			}
			// listFiles returns null on an I/O error, which is handled the same as an empty
			// folder.
			File[] orgFiles = folder.listFiles();
			if (orgFiles == null || orgFiles.length == 0) {
				landReport.report(4, openCsv + " フォルダにファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + folder.getAbsolutePath());

			// Starts from csv; if more than one format flag were true, the last check wins, so dat
			// overrides txt and csv.
			String ext = "csv";
			if(csvGridToTifElev0Dialog.isFormatCsv())
				ext = "csv";
			if(csvGridToTifElev0Dialog.isFormatTxt())
				ext = "txt";
			if(csvGridToTifElev0Dialog.isFormatDat())
				ext = "dat";

			ArrayList<File> fileList = new ArrayList<File>(orgFiles.length);
			for(int i = 0; i < orgFiles.length; i++) {
				if(StringUtil.isSameExtension(orgFiles[i].getName(), ext)) {
					fileList.add(orgFiles[i]);
				}
			}
			if(fileList.isEmpty()) {
				landReport.report(4, openCsv + " フォルダには拡張子"+ ext + "のファイルがありません");
				return;
			}
			// Copies the filtered list into a typed File array for the loop below.
			Object[] tmpObj = fileList.toArray();
			final File[]  csvFiles = new File[tmpObj.length];
			System.arraycopy(tmpObj, 0, csvFiles, 0, tmpObj.length);

			File tifFolder = null;
			String saveTif = csvGridToTifElev0Dialog.getSaveTif();
			if (saveTif != null && saveTif.length() > 0) {
				tifFolder = new File(saveTif);
				// Output folders must already exist; they are not created, and an empty path means
				// that output is skipped.
				if(!tifFolder.exists()) {
					landReport.report(4, tifFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
			}

			File kmlFolder = null;
			String saveKml = csvGridToTifElev0Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				kmlFolder = new File(saveKml);
				if(!kmlFolder.exists()) {
					landReport.report(4, kmlFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
			}

			// Each output name reuses the input body name, so data.csv becomes data.tif and
			// data.kml in the chosen folders.
			for (int i = 0; i < csvFiles.length; i++) {
				File file = csvFiles[i];
				final String body = StringUtil.getBodyName(file.getName());
				File tifFile = null;
				File kmlFile = null;
				if(tifFolder != null)
					tifFile = new File(tifFolder, body + ".tif");
				if(kmlFolder != null)
					kmlFile = new File(kmlFolder, body + ".kml");
				process04(file, tifFile, kmlFile, checkInfo00, checkInfo01, errRect);
				// Refreshes memory and report displays after every file so progress shows during
				// long folder runs.
				appMediator.updateMemoryStatus(); appMediator.showReportLastRow();
			}
		}else {
			//	ファイルの場合

			String openCsv = csvGridToTifElev0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File file = new File(openCsv);
			if(!file.exists()) {
				landReport.report(4, openCsv + " ファイルがありません");
				return;
			}
			if(!file.isFile()) {
				landReport.report(4, openCsv + " ファイルではありません");
				return;
			}

			landReport.report(3, "入力ファイル " + file.getAbsolutePath());

			File tifFile = null;
			String saveTif = csvGridToTifElev0Dialog.getSaveTif();
			if (saveTif != null && saveTif.length() > 0) {
				// Appends the extension when missing, so out becomes out.tif.
				if(!StringUtil.isSameExtension(saveTif, "tif"))
					saveTif = saveTif + ".tif";
				tifFile = new File(saveTif);
			}

			File kmlFile = null;
			String saveKml = csvGridToTifElev0Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				// Either kml or kmz is accepted as given; any other name gets .kml appended, e.g.
				// area becomes area.kml.
				if(!StringUtil.isSameExtension(saveKml, "kml") && !StringUtil.isSameExtension(saveKml, "kmz"))
					saveKml = saveKml + ".kml";
				kmlFile = new File(saveKml);
			}

			process04(file, tifFile, kmlFile, checkInfo00, checkInfo01, errRect);
		}
	}

	/**
	 * 処理 004<br>
	 * <br>
	 * @param file
	 * @param tifFile
	 * @param kmlFile
	 * @param checkInfo00
	 * @param checkInfo01
	 * @param errRect
	 */
	public void process04(File file, File tifFile, File kmlFile, CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d errRect) {
		measureString1 = "リード " + file.getAbsolutePath();

		int col_x = csvGridToTifElev0Dialog.getColumnIndexMathX();
		int col_y = csvGridToTifElev0Dialog.getColumnIndexMathY();
		int col_z = csvGridToTifElev0Dialog.getColumnIndexMathZ();
		boolean buf = true;
		final double GRID = csvGridToTifElev0Dialog.getGridSize();
		// A header row in the input makes the reader start one line later.
		final int offset = csvGridToTifElev0Dialog.hasHeader() ? 1 : 0;	//	オフセット
		Point3s[] p3ss = TXTReadPointUtil.readPointFile0(file,
				col_x, col_y, col_z, buf, GRID, offset,
				this, landReport);
		// A null result means the read failed; in folder mode the loop moves on to the next file.
		if(p3ss == null) return;
		Chk.wrt("CSVGridToTifElev0Action::process04 point3s.length = " + Fmt.insertComma(p3ss.length));
		final int coordsNo = csvGridToTifElev0Dialog.getCoordSystemNumber();

		Rect2d rect2d = new Rect2d();
		// The 2D extent of all points is reused by the KML outline below.
		rect2d.expand(p3ss);

		if(tifFile != null) {
			final double X_GRID = GRID;
			final double Y_GRID = GRID;
			final float nodata = -3.4028230607370965E38f;
			Dimension imgSize = new Dimension(
					(int)((rect2d.maxX - rect2d.minX) / X_GRID + 0.001) + 1,
					(int)((rect2d.maxY - rect2d.minY) / Y_GRID + 0.001) + 1);
			{
				final boolean worldFile = csvGridToTifElev0Dialog.isSaveWorldFile();
				TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
				tifElevSaveOption.setSaveWorldFile(worldFile);
				// The grid spacing is the same in X and Y, and hasLicense is passed so the saver
				// can act on the license state.
				TIFElevSaveUtil.saveTifElev(coordsNo, X_GRID, Y_GRID, p3ss, nodata, tifFile, tifElevSaveOption,
						hasLicense, landReport);
			}
		}

		if(kmlFile != null) {
			// The KML placemark is titled with the input body name.
			String title = StringUtil.getBodyName(file.getName());
			KMLSaveUtil.saveKmlFile(title, rect2d, coordsNo, kmlFile, landReport);
		}

		final int p3ssLen = p3ss.length;
		// Only files that yielded points add an entry to checkInfo01.
		if(p3ssLen > 0) {
			Rect3d p3ssRect3d = new Rect3d();
			p3ssRect3d.expand(p3ss);
			// Incremented before use, so each file with points gets the next entry number in
			// checkInfo01.
			consecutiveConfirm++;
			// The 3D bounding box serves as the entry outline, and its centre, the midpoint of
			// each min and max pair, as its location.
			final Polyline3d pline3d = p3ssRect3d.createPolyline3dBox1();
			final javax.vecmath.Point3d pt3d = new javax.vecmath.Point3d(
					0.5 * (p3ssRect3d.minX + p3ssRect3d.maxX),
					0.5 * (p3ssRect3d.minY + p3ssRect3d.maxY),
					0.5 * (p3ssRect3d.minZ + p3ssRect3d.maxZ));
			String message = StringUtil.getBodyName(file.getName()) + " 点数=" + p3ssLen;
			checkInfo01.addInfo(consecutiveConfirm, message, pline3d, pt3d, pline3d);
		}
	}
}
