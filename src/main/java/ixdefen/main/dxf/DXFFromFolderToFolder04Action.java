/*
 * Reads DXF files from a chosen folder or a single file and, when the dialog option is on,
 * stretches each line shorter than 1200 to exactly 1200 about its midpoint, then writes the result
 * to an output folder or file. processDialog or processDialogForBatch must run first, because they
 * create the dialog whose options every later step reads. process00 then hands off in turn to
 * process01, process02 and process03, which validates paths and walks the files; process04 reads,
 * edits and writes each file. The license flag decides whether the writer omits data, and the
 * progress fields are updated inside the folder loop.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * The process methods dereference the dialog field without a null check, so they depend on one of
 * the two dialog methods having created it first.
 */
public class DXFFromFolderToFolder04Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー */
	private static final String MENU_NAME = "DXFのラインを変更";

	/** 設定する値、長さ1200m */
	private static final double DISTANCE_1200 = 1200.0;

	/** ダイアログ */
	private DXFFromFolderToFolder04Dialog dxfFromFolderToFolder04Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param needCheckBoundingBox
	 * @param appMediator       機能呼び出し
	 */
	public DXFFromFolderToFolder04Action(final boolean needCheckBoundingBox, final AppMediator appMediator) {

		// 親クラス
		super(MENU_NAME, needCheckBoundingBox, appMediator);
	}

	/**
	 * ライセンスを確認
	 *
	 */
	private void processCheckLicense() {

		// This method only ever sets hasLicense to true and never clears it.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ
	 *
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user is asked to confirm; declining returns false before any
		// dialog is built, so nothing is processed.
		if (!hasLicense) {

			final boolean licenseOK = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません");

			if (!licenseOK) {

				return false;
			}
		}

		// クラス名
		final String className = Util.getClassName();

		// フレーム
		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを生成--------------------------
		if (dxfFromFolderToFolder04Dialog == null) {

			// The dialog is built, packed and centered only once; later calls just reinitialize
			// the same instance, so it keeps its first size and position. Null is passed because
			// there is no command-line input here.
			dxfFromFolderToFolder04Dialog = new DXFFromFolderToFolder04Dialog(MENU_NAME, className, null, appMediator);
			dxfFromFolderToFolder04Dialog.initialize();
			dxfFromFolderToFolder04Dialog.pack();
			dxfFromFolderToFolder04Dialog.setLocationToCenter(landFrame);

		} else {

			dxfFromFolderToFolder04Dialog.initialize();
		}

		dxfFromFolderToFolder04Dialog.setVisible(true);

		// The caller relies on this false result to skip processing when the dialog was not
		// accepted.
		if (!dxfFromFolderToFolder04Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログ 一括処理用
	 *
	 * @param commandInputFolder コマンドラインで指定された 入力フォルダまたは、入力ファイル
	 * @param landReport0
	 */
	public void processDialogForBatch(final File commandInputFolder, final Reportable landReport0) {

		// Batch mode shows no confirmation and never makes the dialog visible; a missing license
		// only affects the omitData flag in process04.
		processCheckLicense();

		// クラス名
		final String className = Util.getClassName();

		// フレーム
		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを生成--------------------------
		if (dxfFromFolderToFolder04Dialog == null) {

			dxfFromFolderToFolder04Dialog = new DXFFromFolderToFolder04Dialog(MENU_NAME, className, commandInputFolder,
					appMediator);
			dxfFromFolderToFolder04Dialog.initialize();
			dxfFromFolderToFolder04Dialog.pack();
			dxfFromFolderToFolder04Dialog.setLocationToCenter(landFrame);

		} else {

			// On reuse, the command-line path is pushed into the dialog's settings before
			// initialize, so initialize picks up the new input rather than the previous one.
			dxfFromFolderToFolder04Dialog.updateIni(true, commandInputFolder);
			dxfFromFolderToFolder04Dialog.initialize();
		}
	}

	/**
	 * 処理 00
	 *
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoLineCheckDrawOverlap
	 * @param allDataRect
	 */
	@Override
	public boolean process00(final CheckInfo checkInfoLineCheckDouble_DISTANCE,
			final CheckInfo checkInfoLineCheckDrawOverlap, final Rect3d allDataRect) {

		// Returns true whatever happens below; every failure is only written to landReport.
		process01(checkInfoLineCheckDouble_DISTANCE, checkInfoLineCheckDrawOverlap, allDataRect);
		return true;
	}

	/**
	 * 処理 01 ライセンスの確認
	 *
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoLineCheckDrawOverlap
	 * @param allDataRect
	 */
	private void process01(final CheckInfo checkInfoLineCheckDouble_DISTANCE,
			final CheckInfo checkInfoLineCheckDrawOverlap, final Rect3d allDataRect) {

		if (!hasLicense) {

			// A missing license is reported but does not stop the run; process04 then writes with
			// omitData set.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoLineCheckDouble_DISTANCE, checkInfoLineCheckDrawOverlap, allDataRect);

	}

	/**
	 * 処理 02
	 *
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoLineCheckDrawOverlap
	 * @param allDataRect
	 */
	private void process02(final CheckInfo checkInfoLineCheckDouble_DISTANCE,
			final CheckInfo checkInfoLineCheckDrawOverlap, final Rect3d allDataRect) {

		// -------------------------------------------------------------------
		// 1.DXFラインの長さを1200mに伸ばす
		// -------------------------------------------------------------------
		final boolean doSetLength001200meter = dxfFromFolderToFolder04Dialog.isSetLength001200meter();

		// This only logs the option; process04 reads it again for each file.
		landReport.report(3, "ラインの長さを1200mに伸ばす = " + doSetLength001200meter);

		// 次の処理を実行
		process03(checkInfoLineCheckDouble_DISTANCE, checkInfoLineCheckDrawOverlap, allDataRect);
	}

	/**
	 * 処理 03
	 *
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoParallelLineDistance
	 * @param allDataRect
	 */
	public void process03(final CheckInfo checkInfoLineCheckDouble_DISTANCE,
			final CheckInfo checkInfoParallelLineDistance, final Rect3d allDataRect) {

		// A false result selects folder mode; the else branch handles a single input file.
		if (!dxfFromFolderToFolder04Dialog.isFileOrFolderFile()) {

			// ------------------------------------------------------------------
			// 入力モードが フォルダの場合
			// ------------------------------------------------------------------
			final String openDxf = dxfFromFolderToFolder04Dialog.getOpenDxf();

			if (openDxf == null || openDxf.length() == 0) {

				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			// フォルダ--------------------------------------------------------------
			final File inputFolder = new File(openDxf);

			if (!inputFolder.exists()) {

				landReport.report(4, openDxf + " フォルダがありません");
				return;
			}

			if (!inputFolder.isDirectory()) {

				landReport.report(4, openDxf + " フォルダではありません");
				return;
			}

			// フォルダの中のファイル----------------------------------------
			final File[] inputFiles = inputFolder.listFiles();

			// listFiles returns null when the directory cannot be read, so both null and an empty
			// folder end the run here.
			if (inputFiles == null || inputFiles.length == 0) {

				landReport.report(4, openDxf + " フォルダにファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + inputFolder.getAbsolutePath());

			// ファイルに絞り込み--------------------------------------------------------
			final List<File> list = new ArrayList<>(inputFiles.length);

			for (int i = 0; i < inputFiles.length; i++) {

				// Only entries whose name has the dxf extension are kept, so other files are
				// skipped without a report.
				if (StringUtil.isSameExtension(inputFiles[i].getName(), "dxf")) {
					list.add(inputFiles[i]);
				}
			}

			if (list.isEmpty()) {

				landReport.report(4, openDxf + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}

			// 配列に変換----------------------------------------------
			final Object[] objects = list.toArray();

			final File[] inputDxfs = new File[objects.length];

			// This copies the Object array into a typed File array so the loop below can use File
			// methods directly.
			System.arraycopy(objects, 0, inputDxfs, 0, objects.length);

			// 出力フォルダの存在をチェック------------------------------------
			final String saveDxf = dxfFromFolderToFolder04Dialog.getSaveDxf();

			// 出力フォルダ
			final File outputFolder = new File(saveDxf);

			// Only existence is checked here; whether the path is a directory is not tested before
			// files are written into it.
			if (!outputFolder.exists()) {

				landReport.report(4,
						outputFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			// 全数、進捗バー用
			measureCountAll = inputDxfs.length;

			// 　入力ファイルをループ-----------------------------------------
			for (int i = 0; i < inputDxfs.length; i++) {

				// キャンセル
				if (measureCanceled) {
					return;
				}

				// 現在数、進捗バー用
				measureCountCurrent = i;

				// 現在数を表示
				measureString0 = (i + 1) + " / " + inputDxfs.length + " " + inputDxfs[i].getName();

				// 出力ファイル名を生成---------------------------
				final File saveDxfFile = new File(outputFolder, inputDxfs[i].getName());

				// 処理　DXFファイル
				process04(inputDxfs[i], saveDxfFile, checkInfoLineCheckDouble_DISTANCE, checkInfoParallelLineDistance,
						allDataRect);

			} // ループ ファイル

			// キャンセル
			if (measureCanceled) {
				return;
			}

		} else {

			// ------------------------------------------------------------------
			// 入力モードが DXFファイルの場合
			// ------------------------------------------------------------------
			final String openDxf = dxfFromFolderToFolder04Dialog.getOpenDxf();

			if (openDxf == null || openDxf.length() == 0) {

				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			// ファイル--------------------------------------------------------------
			final File inputDxf = new File(openDxf);

			if (!inputDxf.exists()) {

				landReport.report(4, openDxf + " ファイルがありません");
				return;
			}

			if (!inputDxf.isFile()) {

				landReport.report(4, openDxf + " ファイルではありません");
				return;
			}

			landReport.report(3, "入力ファイル " + inputDxf.getAbsolutePath());

			String saveDxf = dxfFromFolderToFolder04Dialog.getSaveDxf();

			// A name without the dxf extension gets ".dxf" appended: "out" becomes "out.dxf", and
			// "out.txt" becomes "out.txt.dxf".
			if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
				// 拡張子がない場合
				saveDxf += ".dxf";
			}

			final File saveDxfFile = new File(saveDxf);

			// 処理　DXFファイル
			process04(inputDxf, saveDxfFile, checkInfoLineCheckDouble_DISTANCE, checkInfoParallelLineDistance,
					allDataRect);

		}
	}

	/**
	 * DXFファイルを読み込み、ラインの長さを変更して保存
	 *
	 * @param inputDxf
	 * @param saveDxfFile
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoParallelLineDistance
	 * @param allDataRect
	 */
	private void process04(final File inputDxf, final File saveDxfFile,
			final CheckInfo checkInfoLineCheckDouble_DISTANCE, final CheckInfo checkInfoParallelLineDistance,
			final Rect3d allDataRect) {

		// -------------------------------------------------------------------------
		// DXFデータの読み込み
		// -------------------------------------------------------------------------
		final DXFData inputDxfData = DXFReadUtil.readDxfFileWithoutDisplay(inputDxf, true, appMediator);

		// A read failure skips this file without a report here or an output file; in folder mode
		// the loop carries on with the next file.
		if (inputDxfData == null) {
			// ファイルの読み取りに失敗
			return;
		}

		landReport.reportOpen(inputDxf);

		// ------------------------------------------------------------------
		// 矩形の更新
		// ------------------------------------------------------------------
		allDataRect.expand(inputDxfData.getBoundingBox());

		// -------------------------------------------------------------------------
		// 1.DXFラインの長さを1200mに伸ばす
		// -------------------------------------------------------------------------
		final boolean doSetLength001200meter = dxfFromFolderToFolder04Dialog.isSetLength001200meter();

		// With the option off, the file is still read and written again unchanged.
		if (doSetLength001200meter) {
			process10(inputDxfData, checkInfoLineCheckDouble_DISTANCE, checkInfoParallelLineDistance);
		}

		// -------------------------------------------------------------------------
		// 出力
		// -------------------------------------------------------------------------
		final ArrayList[][] layerEntityList = null;
		// ライセンスがない場合は一部のデータのみ保存
		final boolean omitData = !(hasLicense);

		final boolean dxfWritten = inputDxfData.writeToFile(saveDxfFile.getAbsolutePath(),
				layerEntityList, omitData, landReport);

		// Only a write that returns true is reported as saved.
		if (dxfWritten) {
			landReport.reportSave(saveDxfFile);
		}
	}

	/**
	 * 処理10 1200m未満のラインを中点を中心に1200mに伸ばす
	 *
	 * @param inputDxfData
	 * @param checkInfoLineCheckDouble_DISTANCE
	 * @param checkInfoParallelLineDistance
	 */
	private void process10(final DXFData inputDxfData, final CheckInfo checkInfoLineCheckDouble_DISTANCE,
			final CheckInfo checkInfoParallelLineDistance) {

		// ラインの配列を取得------------------------------------------
		final DXFLine[] lines = inputDxfData.getLineArray();

		// ラインが一つもない場合
		if (lines == null) {

			// Only a null array is treated as having no lines; an empty array falls through, and
			// both counts are reported as 0.
			landReport.report(6, inputDxfData.getFullName() + "にはラインがありません");
			return;
		}

		int sameLength1200 = 0;
		int extendedTo1200 = 0;

		// ラインをループ-------------------------------------
		for (int i = 0; i < lines.length; i++) {

			final double xA = lines[i].getInitX();
			final double yA = lines[i].getInitY();
			final double xB = lines[i].getTermX();
			final double yB = lines[i].getTermY();

			final double distanceX = xB - xA;
			final double distanceY = yB - yA;

			// Only X and Y are used, so this is the length in plan, and Z is ignored.
			final double length = Math.sqrt(distanceX * distanceX + distanceY * distanceY);

			// ゼロの長さのラインをチェック-----------------------------------------
			if (length <= 0) {

				// A zero-length line has no direction to scale and would divide by zero below, so
				// it is reported once per line, left as is, and counted in neither total.
				landReport.report(4, inputDxfData.getFullName()
						+ " 水平方向の長さがゼロのラインがあります");

				// 1200m以上
			} else if (length >= DISTANCE_1200) {

				// Lines longer than 1200 are counted here too and are never shortened.
				sameLength1200++;

				// 短い
			} else {
				// 拡大率
				final double reSize01200meter = DISTANCE_1200 / length;

				// 拡大後のベクトル
				final double extendedX = distanceX * reSize01200meter;
				final double extendedY = distanceY * reSize01200meter;

				// 中点を求める
				final double centerX = (xA + xB) / 2.0;
				final double centerY = (yA + yB) / 2.0;

				// 新しい起点
				final double xU = centerX - extendedX / 2.0;
				// New init is the midpoint minus half the scaled vector, so it lies on the old init
				// side and the line's direction is kept. A=(0,0), B=(600,0) gives factor 2,
				// center (300,0), init (-300,0), term (900,0).
				final double yU = centerY - extendedY / 2.0;

				// 新しい終点
				final double xL = centerX + extendedX / 2.0;
				// Adding half the scaled vector to the midpoint places the new term on the old
				// term side, so both ends move outward by the same amount.
				final double yL = centerY + extendedY / 2.0;

				// 代入
				lines[i].setInitX(xU);
				lines[i].setInitY(yU);

				lines[i].setTermX(xL);
				// Only the X and Y of both ends are replaced; Z values stay as they were read.
				lines[i].setTermY(yL);

				extendedTo1200++;

			}

		} // ループ ライン

		// Counts are formatted with thousands separators, so 1234 lines are shown as "1,234".
		landReport.report(3, inputDxfData.getFullName() + " 長さを1200mに変更したラインの数 = "
				+ Fmt.insertComma(extendedTo1200));

		landReport.report(3, inputDxfData.getFullName() + " 変更なしのラインの数 = "
				+ Fmt.insertComma(sameLength1200));
	}

}
