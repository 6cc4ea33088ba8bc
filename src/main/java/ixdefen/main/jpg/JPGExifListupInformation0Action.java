/*
 * Walks a folder tree of JPEG images twice and reads EXIF data from every .jpg found. The first
 * pass only counts the files so progress can show a total, and the second pass reads each file's
 * EXIF record. Records go into a run-wide list, which is written to a CSV file, and into a
 * per-folder list, which can produce a camera-track KML per folder and one KML per image.
 * processDialog or processDialogForBatch must run before process00, because the dialog they create
 * supplies every input and output path. countJpgFile and the inherited measure fields are shared
 * between the passes, and countJpgFile is reset when a run ends.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * JPEGのEXIF情報を調べる(航空機からの斜め写真)
 */
public class JPGExifListupInformation0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "JPEGのEXIF情報を調べる(航空機からの斜め写真)";
	private JPGExifListupInformation0Dialog jpgExifListupInformation0Dialog;
	private int countJpgFile;

	private static final int DECIMAL_PLACE_2 = 2;

	//#####Constructor

	/**
	 * Constructor
	 *
	 * @param attachedFrame
	 * @param a_appMediator
	 */
	public JPGExifListupInformation0Action(boolean attachedFrame, AppMediator a_appMediator) {
		super(MENU_NAME, attachedFrame, a_appMediator);

	}

	private void processCheckLicense() {
		//判定の実施
		final boolean isOk = AppOpt.isLicenseOK();
		// Only ever sets the flag to true, so a failed check leaves any earlier value in place.
		if (isOk) {
			hasLicense = true;
		}
	}

	/**
	 * このメニューを実行するためのダイアログを開きます
	 *
	 * @return 正常にOKボタンで終了した場合に true
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		final String classNameAction = Util.getClassName();
		final LandFrame parentFrame = appMediator.getLandFrame();
		// The dialog is built and centred once, then reused; later calls only re-run initialize.
		if (jpgExifListupInformation0Dialog == null) {
			jpgExifListupInformation0Dialog = new JPGExifListupInformation0Dialog(MENU_NAME, classNameAction, null, appMediator);
			jpgExifListupInformation0Dialog.initialize();
			jpgExifListupInformation0Dialog.pack();
			jpgExifListupInformation0Dialog.setLocationToCenter(parentFrame);
		} else {
			jpgExifListupInformation0Dialog.initialize();
		}

		jpgExifListupInformation0Dialog.setVisible(true);

		// Cancelling or closing the dialog returns false, so the action does not run.
		if (!jpgExifListupInformation0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理用にダイアログを準備します(表示はしません)
	 *
	 * @param fileIni プロジェクトファイル
	 * @param landReport レポート出力オブジェクト
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport) {

		processCheckLicense();

		final String classNameAction = Util.getClassName();
		final LandFrame parentFrame = appMediator.getLandFrame();
		if (jpgExifListupInformation0Dialog == null) {
			jpgExifListupInformation0Dialog = new JPGExifListupInformation0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			jpgExifListupInformation0Dialog.initialize();
			jpgExifListupInformation0Dialog.pack();
			jpgExifListupInformation0Dialog.setLocationToCenter(parentFrame);
		} else {
			// On reuse, the dialog is first pointed at the new project file and then
			// re-initialized from it.
			jpgExifListupInformation0Dialog.updateIni(true, fileIni);
			jpgExifListupInformation0Dialog.initialize();
		}
	}

	/**
	 * このアクションの処理を実行する
	 * @param checkInfo
	 * @param checkInfoSrc
	 * @param rect1
	 * @return boolean
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSrc, Rect3d rect1) {
		process01(checkInfo, checkInfoSrc, rect1);
		return true;
	}

	/**
	 * ライセンスを確認して処理を実行し、最後にカウンタを戻す
	 * @param checkInfo
	 * @param checkInfoSrc
	 * @param rect1
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoSrc, Rect3d rect1) {
		// A missing license is only reported at level 4; processing still goes on.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		try {
			process02(checkInfo, checkInfoSrc, rect1);
		} finally {
			// Runs even if processing throws, so the next run starts counting from zero.
			countJpgFile = 0;
		}
	}

	
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoSrc, Rect3d rect1) {
		process03(checkInfo, checkInfoSrc, rect1);
	}
	
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoSrc, Rect3d rect1) {

		File fileOpenJpg;
		File fileSaveKml;

		final String folderOpenJpg = jpgExifListupInformation0Dialog.getOpenJpg();
		// An empty or missing JPEG folder path ends the run after reporting; nothing is scanned.
		if (folderOpenJpg == null || folderOpenJpg.length() == 0) {
			landReport.report(4, "JPGのフォルダが指定されていません");
			return;
		}

		//JPGファイルのフォルダの存在確認
		fileOpenJpg = new File(folderOpenJpg);
		if (!fileOpenJpg.exists()) {
			landReport.report(4, fileOpenJpg.getAbsolutePath() + " JPGのフォルダありません");
			return;
		}
		landReport.report(3, "フォルダ... " + fileOpenJpg.getAbsolutePath());

		//KMLファイルの保存フォルダ
		fileSaveKml = null;
		String saveKml = jpgExifListupInformation0Dialog.getSaveKml();
		// An empty path leaves fileSaveKml null, which turns off the per-folder track KML rather
		// than failing.
		if (saveKml == null || saveKml.length() == 0) {
		} else {
			fileSaveKml = new File(saveKml);
			//フォルダの確認
			if (!fileSaveKml.exists()) {
				landReport.report(4, fileSaveKml.getAbsolutePath() + " KMLの出力フォルダありません");
				return;
			}
			if (!fileSaveKml.isDirectory()) {
				landReport.report(4, fileSaveKml.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}

		//Point毎のKMLファイルの保存フォルダ
		File fileSaveKmlPoint = null;
		// Same rule as the track folder, but this folder receives one KML per image.
		String saveKmlPoint = jpgExifListupInformation0Dialog.getSaveKmlPoint();
		if (saveKmlPoint == null || saveKmlPoint.length() == 0) {
		} else {
			fileSaveKmlPoint = new File(saveKmlPoint);
			//フォルダの確認
			if (!fileSaveKmlPoint.exists()) {
				landReport.report(4, fileSaveKmlPoint.getAbsolutePath() + " KMLの出力フォルダありません");
				return;
			}
			if (!fileSaveKmlPoint.isDirectory()) {
				landReport.report(4, fileSaveKmlPoint.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}

		//result
		ExifReadInfo[] arrayReadInfo = null;

		//フォルダ名
		String folderBase = fileOpenJpg.getName();

		//ファイル数をカウント
		countJpgFile = 0;
		// Counting pass; a null list is fine here because process05 is never reached when
		// countOnly is true.
		process04(fileOpenJpg, true, folderBase, fileSaveKml, fileSaveKmlPoint, null);
		landReport.report(3, "LASファイルの総数 = " + Fmt.insertComma(countJpgFile));
		appMediator.showReportLastRow();

		//ファイル毎の処理
		measureCountAll = countJpgFile;
		// The total comes from the counting pass, so a file that fails to read still uses a
		// progress slot.
		measureCountCurrent = 0;
		ArrayList arrayList0 = new ArrayList(consecutiveChecked);
		// Collecting pass; arrayList0 gathers records from every subfolder into one list for the
		// CSV.
		process04(fileOpenJpg, false, folderBase, fileSaveKml, fileSaveKmlPoint, arrayList0);

		// The CSV is written only if at least one EXIF record was read.
		if (!arrayList0.isEmpty()) {
			Chk.wrt("JPGExifListupInformation0Action::process03 arrayList0.size = " + arrayList0.size());
			appMediator.showReportLastRow();
			Object[] objExifReadInfo = arrayList0.toArray();
			arrayReadInfo = new ExifReadInfo[objExifReadInfo.length];
			System.arraycopy(objExifReadInfo, 0, arrayReadInfo, 0, objExifReadInfo.length);

			//JPGファイルのEXIF情報
			processSaveCsv(arrayReadInfo);
		}

	}

	private void process04(File fileOpenJpg, boolean countOnly, String folderBase, File fileSaveKml, File fileSaveKmlPoint, ArrayList arrayList0) {
		// listFiles returns null when the path is not a readable directory, and the method then
		// returns silently.
		File[] fileLas = fileOpenJpg.listFiles();
		if (fileLas == null) {
			return;
		}

		ArrayList arrayList1 = null;

		for (int i = 0; i < fileLas.length; i++) {

			if (fileLas[i].isFile()) {
				if (StringUtil.isSameExtension(fileLas[i].getName(), "jpg")) {

					if (countOnly) {
						countJpgFile++;
					} else {
						//進捗表示
						measureString0 = "" + (measureCountCurrent + 1) + " / " + measureCountAll + " " + fileLas[i].getAbsolutePath();

						//instance
						if (arrayList1 == null) {
							// Created per call, so it holds only images directly inside this
							// folder; subfolders build their own list in the recursive call.
							arrayList1 = new ArrayList();
						}

						//Jpg毎の処理
						process05(fileLas[i], arrayList0, arrayList1);

						measureCountCurrent++;
					}

				}
			} else if (fileLas[i].isDirectory()) {
				//フォルダ名
				String folder = "" + folderBase + "_" + fileLas[i].getName();

				//続くフォルダを再帰的に読み込み
				process04(fileLas[i], countOnly, folder, fileSaveKml, fileSaveKmlPoint, arrayList0);
			}

			// Cancellation is checked after each entry; records already read for this folder are
			// still written below.
			if (measureCanceled) {
				break;
			}
		}

		//フォルダ毎の出力
		if (arrayList1 != null && arrayList1.size() > 0) {
			Chk.wrt("JPGExifListupInformation0Action::process04 folderOpenJpg = " + fileOpenJpg.getAbsolutePath());
			Chk.wrt("JPGExifListupInformation0Action::process03 arrayList1.size = " + arrayList1.size());
			// The raw list is copied into a typed array because the save methods take
			// ExifReadInfo[].
			Object[] objExifReadInfo = arrayList1.toArray();
			ExifReadInfo[] arrayReadInfo = new ExifReadInfo[objExifReadInfo.length];
			System.arraycopy(objExifReadInfo, 0, arrayReadInfo, 0, objExifReadInfo.length);

			//JPGファイルのEXIF情報
			if (fileSaveKml != null) {
				processSaveKml00(folderBase, arrayReadInfo, fileSaveKml);
			}

			//JPGファイル毎のEXIF情報
			if (fileSaveKmlPoint != null) {
				processSaveKml10(folderBase, arrayReadInfo, fileSaveKmlPoint);
			}

		}
	}

	/**
	 * Reads one image; a successful record is added to both the run-wide list and the current
	 * folder's list.
	 */
	private void process05(File fileOpenJpg, ArrayList arrayList0, ArrayList arrayList1) {

		Chk.wrt("JPGExifListupInformation0Action::process05 fileOpenJpg = " + fileOpenJpg.getAbsolutePath());

		//JPGファイルのEXIF情報を読み込む
		ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(fileOpenJpg, landReport);
		// Files without readable EXIF are reported at level 6 and skipped, so they appear in
		// neither the CSV nor the KML.
		if (exifReadInfo == null) {
			Chk.wrt("JPGExifListupInformation0Action::process05 exifReadInfo is null for " + fileOpenJpg.getAbsolutePath());
			landReport.report(6, fileOpenJpg.getAbsolutePath() + " EXIFの情報が取得できません");
			appMediator.showReportLastRow();
			return;
		}

		//追加
		arrayList0.add(exifReadInfo);
		arrayList1.add(exifReadInfo);

		landReport.reportOpen(fileOpenJpg);

	}

	/**
	 * 指定のファイルに保存
	 * @param arrayReadInfo
	 */
	private void processSaveCsv(ExifReadInfo[] arrayReadInfo) {

		final String fileCsv = "JPGExifListupInformation0Action::processSaveCsv";
		Chk.wrt(fileCsv + " start");

		String saveCsv = jpgExifListupInformation0Dialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		// Forces a .csv suffix: out becomes out.csv, and out.txt becomes out.txt.csv.
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			saveCsv += ".csv";
		}
		File fileSaveCsv = new File(saveCsv);
		measureString0 = "保存 " + fileSaveCsv.getName();

		// Writes all records gathered from the whole tree; this action is passed in, probably so
		// the save can report progress.
		ExifReadInfoUtil.saveToCsvFile(arrayReadInfo, true, fileSaveCsv, this, landReport);

		Chk.wrt(fileCsv + " end");
	}

	/**
	 * 指定のファイルに保存
	 * @param arrayReadInfo
	 */
	private void processSaveKml00(String folderBase, ExifReadInfo[] arrayReadInfo, File fileSaveKml) {

		final String fileCsv = "JPGExifListupInformation0Action::processSaveKml00";
		Chk.wrt(fileCsv + " start");

		if (arrayReadInfo == null) {
			return;
		}
		// A track needs at least two points, so a folder with zero or one record writes no KML.
		if (arrayReadInfo.length <= 1) {
			return;
		}

		//instance
		Kml kml = new Kml();

		//folder
		Folder folder = kml.createAndSetFolder();

		int mode = 0;
		double[] arrayX = new double[arrayReadInfo.length];
		double[] arrayY = new double[arrayReadInfo.length];
		double[] arrayZ = new double[arrayReadInfo.length];
		for (int i = 0; i < arrayReadInfo.length; i++) {
			// One image without a valid altitude stops the whole folder's KML, and nothing is
			// written for it.
			if (!arrayReadInfo[i].isGpsAltitudeValid()) {
				Chk.wrt(fileCsv + " undefined altitude");
				return;
			}
			arrayX[i] = arrayReadInfo[i].getGpsLatitude();
			arrayY[i] = arrayReadInfo[i].getGpsLongitude();
			arrayZ[i] = arrayReadInfo[i].getGpsAltitude();

			// arrayX holds latitude and arrayY longitude, so the point is built as (longitude,
			// latitude, altitude).
			Point3d point = new Point3d(arrayY[i], arrayX[i], arrayZ[i]);

			// Placemark label, e.g. IMG001.jpg followed by the original date-time and the altitude
			// rounded to two decimals with an m suffix.
			String memo = arrayReadInfo[i].getFileOpenJpg().getName();
			String dateTimeOriginal = arrayReadInfo[i].getDateTimeOriginal();
			if (dateTimeOriginal != null) {
				memo += " " + dateTimeOriginal;
			}
			if (arrayReadInfo[i].isGpsAltitudeValid()) {
				double altitude = arrayReadInfo[i].getGpsAltitude();
				memo += " " + Fmt.fmt(altitude, DECIMAL_PLACE_2) + "m";
			}
		
			KMLSaveUtil.addPlacemarkPointToFolderDefault(memo, point, true, mode, folder);
		}
		// The camera track joins the points in directory listing order, again with longitude as x.
		Polyline3d polyline3d = new Polyline3d(arrayReadInfo.length, arrayY, arrayX, arrayZ);
		String memo = "camera";
		KMLSaveUtil.addPlacemarkPolylineToFolder(memo, polyline3d, true, mode, folder);

		// Named after the chained folder name, e.g. photos_a.kml in the chosen output folder.
		File fileKml = new File(fileSaveKml, "" + folderBase + ".kml");
		try {
			kml.marshal(fileKml);
			landReport.reportSave(fileKml);
		} catch (Exception e) {
			e.printStackTrace();
			landReport.report(4, fileKml.getAbsolutePath() + " KMLファイルの保存に失敗しました " + e.getMessage());
			appMediator.showReportLastRow();
		}

		Chk.wrt(fileCsv + " end");
	}

	/**
	 * 指定のファイルに保存
	 * @param arrayReadInfo
	 */
	private void processSaveKml10(String folderBase, ExifReadInfo[] arrayReadInfo, File fileSaveKmlPoint) {

		final String fileCsv = "JPGExifListupInformation0Action::processSaveKml00";
		Chk.wrt(fileCsv + " start");

		if (arrayReadInfo == null || arrayReadInfo.length == 0) {
			return;
		}

		for (int i = 0; i < arrayReadInfo.length; i++) {
			String fileOpenJpgBody = StringUtil.getBodyName(arrayReadInfo[i].getFileOpenJpg().getName());
			// One file per image, e.g. photos_a_IMG001.kml, built from the folder name and the
			// body part of the image name that StringUtil.getBodyName returns.
			File fileKml = new File(fileSaveKmlPoint, "" + folderBase + "_" + fileOpenJpgBody + ".kml");
			ExifReadInfoUtil.saveKmlCamera(arrayReadInfo[i], fileKml, landReport);
		}
	}

}
