/*
 * Converts KML files into KMZ archives, either for one chosen file or for every KML file in a
 * chosen folder. The dialog, built by processDialog or processDialogForBatch, holds all paths and
 * the method choice. process00 through process03 then pass control down a chain. process03 loops
 * over the inputs and hands each one to process04, which dispatches to process10 (KML unmarshal
 * and marshalAsKmz) or process20 (ZIPUtil). Both also gather results into lists, which process03
 * packs into one combined archive after the loop. Progress and cancel state go through fields
 * shared with the base action.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * KMLをKMZに変換のアクション
 * 
 */
public class KMLToKmz0Action extends WelraTroAction {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "KMLからKMZに変換";

	/** 変換ダイアログ */
	private KMLToKmz0Dialog kmlToKmz0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param addActionManager
	 *            アクションマネージャかどうか
	 * @param appMediator
	 *            アプリケーション連絡係
	 */
	public KMLToKmz0Action(boolean addActionManager, AppMediator appMediator) {
		super(MENU_NAME, addActionManager, appMediator);
	}

	/**
	 * ライセンスの設定有無を調べる
	 */
	private void processCheckLicense() {
		// This only ever sets hasLicense to true and never clears it, so once a licence is found
		// it stays set for the life of this action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログの処理
	 * 
	 * @return 継続して処理する場合は true
	 */
	public boolean processDialog() {
		processCheckLicense();
		// Without a licence the user must confirm first; declining returns false before the dialog
		// is built or shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later calls reuse it and just call
		// initialize again.
		if (kmlToKmz0Dialog == null) {
			// ダイアログの作成
			kmlToKmz0Dialog = new KMLToKmz0Dialog(MENU_NAME,
					className, null, appMediator);
			kmlToKmz0Dialog.initialize();
			kmlToKmz0Dialog.pack();
			kmlToKmz0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログの再初期化
			kmlToKmz0Dialog.initialize();
		}
		kmlToKmz0Dialog.setVisible(true);
		// Returns false when the user does not confirm the dialog, so the caller stops.
		if (!kmlToKmz0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの処理
	 * 
	 * @param file
	 *            ファイル
	 * @param reportable
	 *            レポート処理
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		// Batch mode neither asks for confirmation nor shows the dialog. The file reaches it
		// through the constructor on the first call and through updateIni on later calls.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (kmlToKmz0Dialog == null) {
			// ダイアログの作成
			kmlToKmz0Dialog = new KMLToKmz0Dialog(MENU_NAME,
					className, file, appMediator);
			kmlToKmz0Dialog.initialize();
			kmlToKmz0Dialog.pack();
			kmlToKmz0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログの再初期化
			kmlToKmz0Dialog.updateIni(true, file);
			kmlToKmz0Dialog.initialize();
		}
	}

	/**
	 * エントリーポイント
	 * 
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param rect
	 * @return 継続ならtrue
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub,
			Rect3d rect) {
		// Returns true whatever happened inside, since failures are only reported.
		process01(checkInfo, checkInfoSub, rect);
		return true;
	}

	/**
	 * メインの処理
	 * 
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param rect
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoSub,
			Rect3d rect) {

		if (!hasLicense) {
			// A missing licence is only reported at level 4; processing goes on regardless.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfoSub, rect);
	}

	/**
	 * メインの処理
	 * 
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param rect
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoSub,
			Rect3d rect) {

		process03(checkInfo, checkInfoSub, rect);
	}

	/**
	 * メインの処理
	 * 
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param rect
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoSub,
			Rect3d rect) {

		// 出力ファイルは1つのzipが使うので準備する
		File fileZipFile = null;
		ArrayList arrayList = null;
		ArrayList arrayList2 = null;
		// This is the optional combined KMZ path. When it is empty, both lists stay null, so
		// process10 and process20 collect nothing and no combined archive is written. For example,
		// "out" becomes "out.kmz".
		String pathKmzCode = kmlToKmz0Dialog.getSaveKmz1();
		if (pathKmzCode != null && pathKmzCode.length() > 0) {
			if (!StringUtil.isSameExtension(pathKmzCode, "kmz")) {
				pathKmzCode = pathKmzCode + ".kmz";
			}
			fileZipFile = new File(pathKmzCode);
			arrayList = new ArrayList();
			arrayList2 = new ArrayList();
		}

		// 処理対象のファイルを決める
		File fileOpenKml = null;
		// A false result means folder mode; the else branch handles a single file.
		if (!kmlToKmz0Dialog.isFileOrFolderFile()) {
			// フォルダ指定
			String pathOpenKml = kmlToKmz0Dialog.getOpenKml();
			if (pathOpenKml == null || pathOpenKml.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			fileOpenKml = new File(pathOpenKml);
			if (!fileOpenKml.exists()) {
				landReport.report(4, pathOpenKml + " フォルダがありません");
				return;
			}
			if (!fileOpenKml.isDirectory()) {
				landReport.report(4, pathOpenKml
						+ " フォルダではありません");
				return;
			}
			File[] files = KMLFileFilter.listupKmlFiles(
					fileOpenKml, landReport);
			// A null result from the listing is treated as a folder with no KML files.
			if (files == null) {
				landReport.report(4, pathOpenKml
						+ " フォルダにKMLファイルがありません");
				return;
			}
			landReport.report(3, "KML入力フォルダ "
					+ fileOpenKml.getAbsolutePath());

			File fileOutFolder = null;

			// In folder mode getSaveKmz0 names an output folder, not a file. If it is empty, no
			// per-file KMZ is written, but files are still collected for the combined archive.
			String pathOutFolder = kmlToKmz0Dialog.getSaveKmz0();
			if (pathOutFolder != null && pathOutFolder.length() > 0) {
				fileOutFolder = new File(pathOutFolder);
				if (!fileOutFolder.exists()) {
					landReport.report(4, pathOutFolder
							+ " KML出力フォルダがありません");
					return;
				}
				landReport.report(3, "KML出力フォルダ "
						+ fileOutFolder.getAbsolutePath());
			}

			// measureCountCurrent is zero-based while the label is one-based: with 3 files, ii = 0
			// shows "1 / 3 a.kml".
			measureCountAll = files.length;
			for (int ii = 0; ii < files.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + files.length + " "
						+ files[ii].getName();

				// Each output is named from the input's body name, so a.kml becomes a.kmz inside
				// the output folder.
				String bodyName = StringUtil.getBodyName(files[ii].getName());
				File fileSaveKmz0 = null;
				if (fileOutFolder != null) {
					// KMZのコードに出力
					fileSaveKmz0 = new File(fileOutFolder, bodyName + ".kmz");
				}
				process04(files[ii], fileSaveKmz0, arrayList, arrayList2,
						checkInfo, checkInfoSub);

				// Cancel is checked only after each file finishes. Returning here also skips the
				// combined-archive step below.
				if (measureCanceled) {
					return;
				}

				appMediator.showReportLastRow();
			}
		} else {
			// ファイル指定
			String pathOpenKml = kmlToKmz0Dialog.getOpenKml();
			if (pathOpenKml == null || pathOpenKml.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			fileOpenKml = new File(pathOpenKml);
			if (!fileOpenKml.exists()) {
				landReport.report(4, pathOpenKml + " ファイルがありません");
				return;
			}
			if (!fileOpenKml.isFile()) {
				landReport.report(4, pathOpenKml
						+ " ファイルではありません");
				return;
			}
			File fileOut = null;
			String pathSaveKmz0 = kmlToKmz0Dialog.getSaveKmz0();
			if (pathSaveKmz0 != null && pathSaveKmz0.length() > 0) {
				// The single-file output gets ".kmz" appended unless it already has that
				// extension.
				if (!StringUtil.isSameExtension(pathSaveKmz0, "kmz")) {
					pathSaveKmz0 = pathSaveKmz0 + ".kmz";
				}
				fileOut = new File(pathSaveKmz0);
			}

			process04(fileOpenKml, fileOut, arrayList, arrayList2, checkInfo,
					checkInfoSub);
		}

		// zipがzipに格納する場合の処理をする
		if (kmlToKmz0Dialog.isMethodMarshal()) {
			// marshalの方法
			if (arrayList != null && arrayList.size() > 0) {
				// The raw list is copied into a typed Kml array before marshalling.
				Object[] objectArray = arrayList.toArray();
				Kml[] kmls = new Kml[objectArray.length];
				System.arraycopy(objectArray, 0, kmls, 0, objectArray.length);

				// 保存
				File fileSave = new File(pathKmzCode);
				// With one collected document, it is written alone with an empty array of extra
				// documents.
				if (kmls.length == 1) {
					try {
						kmls[0].marshalAsKmz(fileSave.getAbsolutePath(),
								new Kml[0]);
						Chk.wrt("KMLToKmz0Action::process04 save "
								+ fileSave.getAbsolutePath());
						landReport.reportSave(fileSave);
					} catch (Exception e) {
						landReport.report(4, fileSave.getAbsolutePath()
								+ " 保存できません");
						e.printStackTrace();
					}
				} else {
					// With several documents, any top-level feature without a name gets its
					// one-based position, so the third document's feature is named "3".
					for (int ii = 0; ii < kmls.length; ii++) {
						Feature feature = kmls[ii].getFeature();
						if (feature != null && feature.getName() == null) {
							feature.setName(Integer.toString(ii + 1));
							Chk.wrt("KMLToKmz0Action::process04 ii = " + ii
									+ " set feature name");
						}
					}

					// The first document is the main one and the rest go in as extras; with 3
					// documents, kmls2 holds kmls[1] and kmls[2].
					Kml[] kmls2 = new Kml[kmls.length - 1];
					for (int ii = 0; ii < kmls2.length; ii++) {
						kmls2[ii] = kmls[ii + 1];
					}
					try {
						kmls[0].marshalAsKmz(fileSave.getAbsolutePath(), kmls2);
						Chk.wrt("KMLToKmz0Action::process04 save "
								+ fileSave.getAbsolutePath());
						landReport.reportSave(fileSave);
					} catch (Exception e) {
						landReport.report(4, fileSave.getAbsolutePath()
								+ " 保存できません");
						e.printStackTrace();
					}
				}
			}
		} else if (kmlToKmz0Dialog.isMethodCodeToZip()) {
			// コードに出力
			if (fileZipFile != null && arrayList2 != null
					&& arrayList2.size() > 0) {
				Object[] objectArray = arrayList2.toArray();
				File[] files = new File[objectArray.length];
				System.arraycopy(objectArray, 0, files, 0, objectArray.length);

				// The combined archive holds the original KML files that process20 collected.
				ZIPUtil.codeToZipFile1(files, fileZipFile, landReport);
			}
		} else {
			// When neither method is selected, nothing is combined and only an error line is
			// logged.
			ErrorLog.println("KMLToKmz0Action::process03 unknown method");
		}
	}

	/**
	 * メインの処理
	 * 
	 * @param fileOpenKml
	 * @param fileSaveKmz0
	 * @param arrayList
	 * @param arrayList2
	 * @param checkInfo
	 * @param checkInfoSub
	 */
	private void process04(File fileOpenKml, File fileSaveKmz0,
			ArrayList arrayList, ArrayList arrayList2,
			CheckInfo checkInfo, CheckInfo checkInfoSub) {

		// ダイアログでmarshalの場合
		if (kmlToKmz0Dialog.isMethodMarshal()) {
			// The marshal method passes the Kml list; the zip method passes the File list, so only
			// one list fills per run.
			process10(fileOpenKml, fileSaveKmz0, arrayList, checkInfo,
					checkInfoSub);
		} else if (kmlToKmz0Dialog.isMethodCodeToZip()) {
			process20(fileOpenKml, fileSaveKmz0, arrayList2, checkInfo,
					checkInfoSub);
		} else {
			ErrorLog.println("KMLToKmz0Action::process04 unknown method");
		}
	}

	/**
	 * メインの処理
	 * 
	 * @param fileOpenKml
	 * @param fileSaveKmz0
	 * @param arrayList
	 * @param checkInfo
	 * @param checkInfoSub
	 */
	private void process10(File fileOpenKml, File fileSaveKmz0,
			ArrayList arrayList, CheckInfo checkInfo,
			CheckInfo checkInfoSub) {

		// KMLを読み込む
		Kml kml = Kml.unmarshal(fileOpenKml);
		// A file that cannot be read as KML is reported and skipped, and it is not added to the
		// combined list.
		if (kml == null) {
			landReport.report(4, fileOpenKml.getAbsolutePath()
					+ " KMLとして読めません");
			return;
		}
		Chk.wrt("KMLToKmz0Action::process04 fileOpenKml "
				+ fileOpenKml.getAbsolutePath());
		landReport.reportOpen(fileOpenKml);

		// KMZに保存
		if (fileSaveKmz0 != null) {
			try {
				// A failed save is reported with a stack trace, but the document is still added to
				// the list below.
				kml.marshalAsKmz(fileSaveKmz0.getAbsolutePath(), new Kml[0]);
				Chk.wrt("KMLToKmz0Action::process04 save "
						+ fileSaveKmz0.getAbsolutePath());
				landReport.reportSave(fileSaveKmz0);
			} catch (Exception e) {
				landReport.report(4, fileSaveKmz0.getAbsolutePath()
						+ " 保存できません");
				e.printStackTrace();
			}
		}

		// The document is collected even when no per-file output was set, so the combined archive
		// can still include it.
		if (arrayList != null) {
			arrayList.add(kml);
		}
	}

	/**
	 * メインの処理
	 * 
	 * @param fileOpenKml
	 * @param fileSaveKmz0
	 * @param arrayList2
	 * @param checkInfo
	 * @param checkInfoSub
	 */
	private void process20(File fileOpenKml, File fileSaveKmz0,
			ArrayList arrayList2, CheckInfo checkInfo,
			CheckInfo checkInfoSub) {

		// The source file is collected for the combined zip only when its own per-file conversion
		// returned true.
		if (ZIPUtil.codeToZipFile0(fileOpenKml, fileSaveKmz0, landReport)
				&& arrayList2 != null) {
			// ZIP格納用
			arrayList2.add(fileOpenKml);
		}
	}
}
