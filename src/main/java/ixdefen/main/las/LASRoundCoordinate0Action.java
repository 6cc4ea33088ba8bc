/*
 * Rounds the X, Y and Z coordinates of LAS point clouds to three decimal places and can write the
 * rounded points to a new LAS file. processDialog shows a reusable dialog, and every later step
 * reads its state, so it must run before process02 to process04. Control passes from process00
 * through process01, 02 and 03 to process04. process03 picks either one input file or all .las
 * files in a folder, and process04 reads, rounds, reports and saves each file. For each file it
 * reports the first and last points and the bounding range, before and after rounding, and adds
 * one entry to the check result.
 */
package ixdefen.main.las;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * LASの座標値を丸める
 */
public class LASRoundCoordinate0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASの座標値を丸める";

	/** 座標値の小数点以下の桁数 報告用 */
	private static final int DECIMAL_PLACE_REPORT_08 = 8;

	/**
	 * Scaling by 1000, rounding to an integer and dividing back keeps three decimals, e.g.
	 * 12.34567 becomes 12345.67, then 12346, then 12.346.
	 */
	private static double MULTIPLE_FOR_DECIMAL_PLACE_03 = 1000;

	// ------------------------------------------------------------------

	/** LASの座標値を丸める ダイアログ */
	private LASRoundCoordinate0Dialog lasRoundCoordinate0Dialog;

	// ------------------------------------------------------------------

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator アプリメディエータ
	 */
	public LASRoundCoordinate0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを表示して条件を得る
	 * @return 処理するか
	 */
	@Override
	public boolean processDialog() {
		// This check can only turn the license flag on, never off. Without a license the user must
		// confirm, and cancelling stops the action.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		if (!this.hasLicense) {
			if (!this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		LandFrame landFrame = this.appMediator.getLandFrame();

		// ダイアログ表示
		if (this.lasRoundCoordinate0Dialog == null) {
			// 初回
			this.lasRoundCoordinate0Dialog = new LASRoundCoordinate0Dialog(MENU_NAME, this.appMediator);
			// initialize runs on every show so the controls are refreshed. pack and centring run
			// only on the first show, so later shows keep the dialog's current size and place.
			this.lasRoundCoordinate0Dialog.initialize();
			this.lasRoundCoordinate0Dialog.pack();
			this.lasRoundCoordinate0Dialog.setLocationToCenter(landFrame);
		} else {
			// ２回目以降
			this.lasRoundCoordinate0Dialog.initialize();
		}
		this.lasRoundCoordinate0Dialog.setVisible(true);
		// A dialog closed without OK cancels the whole action.
		if (this.lasRoundCoordinate0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 計測
	 * @param checkResult0 チェック結果
	 * @param checkResult3 チェック結果
	 * @param baseRect3d   基準範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkResult0, CheckInfo checkResult3, Rect3d baseRect3d) {
		// Always returns true. Problems are written to the report instead of being returned.
		process01(checkResult0, checkResult3, baseRect3d);
		return true;
	}

	/**
	 * 計測
	 * @param checkResult0 チェック結果
	 * @param checkResult3 チェック結果
	 * @param baseRect3d   基準範囲
	 */
	public void process01(CheckInfo checkResult0, CheckInfo checkResult3, Rect3d baseRect3d) {
		// An unlicensed run still continues. The license flag is later passed to the writer when
		// saving.
		if (!this.hasLicense) {
			this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		process02(checkResult0, checkResult3, baseRect3d);
	}

	/**
	 * 計測
	 * @param checkResult0 チェック結果
	 * @param checkResult3 チェック結果
	 * @param baseRect3d   基準範囲
	 */
	public void process02(CheckInfo checkResult0, CheckInfo checkResult3, Rect3d baseRect3d) {
		// 条件を得る
		boolean processCheckXyz = this.lasRoundCoordinate0Dialog.isProcessCheckXyz();
		// Both flags are read here only for the report. process04 reads them again from the dialog
		// for each file.
		boolean processRoundXyz03 = this.lasRoundCoordinate0Dialog.isProcessRoundXyz03(); // LASの座標値を丸める

		this.landReport.report(3, "XYZ座標値を調べる = " + processCheckXyz);

		this.landReport.report(3, "XYZ座標を小数点以下３桁に丸める = " + processRoundXyz03);

		process03(checkResult0, checkResult3, baseRect3d);
	}

	/**
	 * 計測
	 * @param checkResult0 チェック結果
	 * @param checkResult3 チェック結果
	 * @param baseRect3d   基準範囲
	 */
	public void process03(CheckInfo checkResult0, CheckInfo checkResult3, Rect3d baseRect3d) {
		// false means folder mode: every .las file in the input folder is processed. true means
		// single-file mode.
		if (this.lasRoundCoordinate0Dialog.isFileOrFolderFile() == false) {
			// フォルダ指定時
			String folderPathLas = this.lasRoundCoordinate0Dialog.getOpenLas();
			if (folderPathLas == null || folderPathLas.length() == 0) {
				this.landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folderLas = new File(folderPathLas);
			if (folderLas.exists() == false) {
				this.landReport.report(4, "フォルダ[" + folderLas + "]がありません");
				return;
			}
			if (folderLas.isDirectory() == false) {
				this.landReport.report(4,
						"フォルダ[" + folderLas + "]はフォルダではありません");
				return;
			}

			// フォルダ内 .lasファイル
			File[] lasFiles = LASFileUtil.listupLasFiles(folderLas, this.landReport);
			if (lasFiles == null || lasFiles.length == 0) {
				this.landReport.report(4, "フォルダ[" + folderLas + "]に.lasファイルがありません");
				return;
			}
			this.landReport.report(3,
					"入力フォルダ " + folderLas.getAbsolutePath());

			// LAS出力フォルダ
			File folderOutputLas = null;
			String folderPathOutputLas = this.lasRoundCoordinate0Dialog.getSaveLas();
			// The output folder is optional. If it is blank, each file is still read, rounded and
			// reported, but outputLasOne stays null and nothing is saved.
			if (folderPathOutputLas != null && folderPathOutputLas.length() > 0) {
				folderOutputLas = new File(folderPathOutputLas);
				if (folderOutputLas.exists() == false) {
					this.landReport.report(4,
							"フォルダ[" + folderPathOutputLas + "]がありません");
					return;
				}
				if (folderOutputLas.isDirectory() == false) {
					this.landReport.report(4,
							"フォルダ[" + folderPathOutputLas + "]はフォルダではありません");
					return;
				}
				this.landReport.report(3,
						"LAS出力フォルダ " + folderOutputLas.getAbsolutePath());
			}

			// ループ
			for (int ii = 0; ii < lasFiles.length; ii++) {
				// The progress fields are reset for each file, so the display shows, for example,
				// "2 / 5 name.las" with fresh counts.
				this.measureString0 = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
				this.measureString1 = null;
				this.measureCountAll = 0;
				this.measureCountCurrent = 0;

				String multiMeasureString = "" + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName() + " ";
				String bodyNameLasFile = StringUtil.getBodyName(lasFiles[ii].getName());
				File outputLasOne = null;
				if (folderOutputLas != null) {
					// The output file is the input's body name plus ".las", placed in the output
					// folder.
					outputLasOne = new File(folderOutputLas, bodyNameLasFile + ".las");
				}
				process04(multiMeasureString, lasFiles[ii], outputLasOne, checkResult0);

				// Requests garbage collection after each file so the previous file's point array
				// can be freed before the next read.
				System.gc();

				// Cancel is checked only between files. The current file always finishes first.
				if (this.measureCanceled) {
					break;
				}
			}
		} else {
			// ファイル指定時
			String openLas = this.lasRoundCoordinate0Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				this.landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File inputLas = new File(openLas);

			if (inputLas.exists() == false) {
				this.landReport.report(4, inputLas.getAbsolutePath() + "がありません");
				return;
			}

			// LAS保存
			File outputLas = null;
			String saveLas = this.lasRoundCoordinate0Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				// The save path is resolved against the input path, then ".las" is appended unless
				// it already has that extension, e.g. "out" becomes "out.las".
				String saveLasIsFile = DialogSave.processSaveIsFolder(openLas, saveLas);
				if (StringUtil.isSameExtension(saveLasIsFile, "las")) {
				} else {
					saveLasIsFile += ".las";
				}
				outputLas = new File(saveLasIsFile);
			}

			process04(inputLas.getName() + " ", inputLas, outputLas, checkResult0);
		}
	}

	/**
	 * 計測
	 * @param multiMeasureString マルチ計測文字列
	 * @param inputLas           入力LAS
	 * @param outputLas          出力LAS
	 * @param checkResult0       チェック結果
	 */
	private void process04(String multiMeasureString, File inputLas, File outputLas, CheckInfo checkResult0) {
		// 条件を得る
		this.lasRoundCoordinate0Dialog.isProcessCheckXyz();
		// When this flag is false, the rounded values are still computed and reported, but the
		// points are left unchanged and no file is saved.
		boolean processRoundXyz03 = this.lasRoundCoordinate0Dialog.isProcessRoundXyz03();

		// LAS読込
		LASData lasData = LASReaderUtil.readLasFile(inputLas, null, this.landReport, false,
				this.appMediator.getLandFrame());
		// A failed read is only logged. The file is skipped and gets no check-result entry.
		if (lasData == null) {
			ErrorLog.println("LASRoundCoordinate0Action::process04 null lasData");
			return;
		}

		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASRoundCoordinate0Action::process04 null lasPoint");
			return;
		}
		this.landReport.report(3, "ポイント数=" + Fmt.insertComma(lasPoint.length));

		this.appMediator.showReportLastRow();

		// 丸め前と丸め後の差の最小・最大
		double minDiffX = Double.POSITIVE_INFINITY;
		double minDiffY = Double.POSITIVE_INFINITY;
		double minDiffZ = Double.POSITIVE_INFINITY;
		// Starting at the opposite infinities lets the first point set every minimum and maximum.
		// With zero points they stay infinite in the log.
		double maxDiffX = Double.NEGATIVE_INFINITY;
		double maxDiffY = Double.NEGATIVE_INFINITY;
		double maxDiffZ = Double.NEGATIVE_INFINITY;

		// 範囲
		Rect3d rect3d0 = new Rect3d();
		Rect3d rect3d3 = new Rect3d();

		for (int ii = 0; ii < lasPoint.length; ii++) {
			// 丸め前の値
			double originalX = lasPoint[ii].x;
			double originalY = lasPoint[ii].y;
			double originalZ = lasPoint[ii].z;

			// 倍する
			double valueX = originalX;
			double valueY = originalY;
			double valueZ = originalZ;
			// The point's own fields stay untouched until the rounding flag is checked below, so
			// these locals carry both the original and the rounded values.
			valueX *= MULTIPLE_FOR_DECIMAL_PLACE_03;
			valueY *= MULTIPLE_FOR_DECIMAL_PLACE_03;
			valueZ *= MULTIPLE_FOR_DECIMAL_PLACE_03;

			// 丸める
			valueX = Math.rint(valueX);
			// Math.rint rounds halves to the even integer, e.g. 2.5 becomes 2.0 and 3.5 becomes
			// 4.0, rather than always rounding up.
			valueY = Math.rint(valueY);
			valueZ = Math.rint(valueZ);

			// 戻す
			valueX /= MULTIPLE_FOR_DECIMAL_PLACE_03;
			valueY /= MULTIPLE_FOR_DECIMAL_PLACE_03;
			valueZ /= MULTIPLE_FOR_DECIMAL_PLACE_03;

			// Only here are the rounded values written back into the shared point array that the
			// writer saves.
			if (processRoundXyz03) {
				// 丸める
				lasPoint[ii].x = valueX;
				lasPoint[ii].y = valueY;
				lasPoint[ii].z = valueZ;
			}

			// With a single point, both the start and end blocks report that same point.
			if (ii == 0) {
				processReport("始点 丸め前X", originalX);
				processReport("始点 丸め後X", valueX);
				processReport("始点 丸め前Y", originalY);
				processReport("始点 丸め後Y", valueY);
				processReport("始点 丸め前Z", originalZ);
				processReport("始点 丸め後Z", valueZ);
			}
			if (ii == lasPoint.length - 1) {
				processReport("終点 丸め前X", originalX);
				processReport("終点 丸め後X", valueX);
				processReport("終点 丸め前Y", originalY);
				processReport("終点 丸め後Y", valueY);
				processReport("終点 丸め前Z", originalZ);
				processReport("終点 丸め後Z", valueZ);
			}

			// The difference is original minus rounded, e.g. 12.34567 - 12.346 = -0.00033. It
			// should stay within about ±0.0005, apart from floating-point error.
			double diffX = originalX - valueX;
			double diffY = originalY - valueY;
			double diffZ = originalZ - valueZ;

			if (diffX < minDiffX) {
				minDiffX = diffX;
			}
			if (diffY < minDiffY) {
				minDiffY = diffY;
			}
			if (diffZ < minDiffZ) {
				minDiffZ = diffZ;
			}
			if (diffX > maxDiffX) {
				maxDiffX = diffX;
			}
			if (diffY > maxDiffY) {
				maxDiffY = diffY;
			}
			if (diffZ > maxDiffZ) {
				maxDiffZ = diffZ;
			}

			// rect3d0 tracks the original values and rect3d3 the rounded values, whether or not
			// the points were changed.
			rect3d0.expand(originalX, originalY, originalZ);
			rect3d3.expand(valueX, valueY, valueZ);
		}

		// These min/max differences and the range values go only to the Chk log, not to the user
		// report.
		Chk.wrt("LASRoundCoordinate0Action::process04 minX = " + Fmt.fmt(minDiffX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 minY = " + Fmt.fmt(minDiffY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 minZ = " + Fmt.fmt(minDiffZ, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 maxX = " + Fmt.fmt(maxDiffX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 maxY = " + Fmt.fmt(maxDiffY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 maxZ = " + Fmt.fmt(maxDiffZ, DECIMAL_PLACE_REPORT_08));

		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minX = "
				+ Fmt.fmt(rect3d0.minX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minY = "
				+ Fmt.fmt(rect3d0.minY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 minZ = "
				+ Fmt.fmt(rect3d0.minZ, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxX = "
				+ Fmt.fmt(rect3d0.maxX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxY = "
				+ Fmt.fmt(rect3d0.maxY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d0 maxZ = "
				+ Fmt.fmt(rect3d0.maxZ, DECIMAL_PLACE_REPORT_08));

		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minX = "
				+ Fmt.fmt(rect3d3.minX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minY = "
				+ Fmt.fmt(rect3d3.minY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 minZ = "
				+ Fmt.fmt(rect3d3.minZ, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxX = "
				+ Fmt.fmt(rect3d3.maxX, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxY = "
				+ Fmt.fmt(rect3d3.maxY, DECIMAL_PLACE_REPORT_08));
		Chk.wrt("LASRoundCoordinate0Action::process04 rect3d3 maxZ = "
				+ Fmt.fmt(rect3d3.maxZ, DECIMAL_PLACE_REPORT_08));

		// West/east are X min/max, south/north are Y min/max, and down/up are Z min/max.
		processReport("範囲 丸め前　西", rect3d0.minX);
		processReport("範囲 丸め後　西", rect3d3.minX);
		processReport("範囲 丸め前　東", rect3d0.maxX);
		processReport("範囲 丸め後　東", rect3d3.maxX);
		processReport("範囲 丸め前　南", rect3d0.minY);
		processReport("範囲 丸め後　南", rect3d3.minY);
		processReport("範囲 丸め前　北", rect3d0.maxY);
		processReport("範囲 丸め後　北", rect3d3.maxY);
		processReport("範囲 丸め前　下", rect3d0.minZ);
		processReport("範囲 丸め後　下", rect3d3.minZ);
		processReport("範囲 丸め前　上", rect3d0.maxZ);
		processReport("範囲 丸め後　上", rect3d3.maxZ);

		this.appMediator.showReportLastRow();

		// The check entry uses the range before rounding. The same border polyline is passed for
		// both border arguments.
		Polyline3d border3d0 = rect3d0.createPolyline3dBox1();
		Point3d point3d0 = rect3d0.createPoint3d();

		// The counter is not reset between files, so each file in a folder run gets the next
		// running number.
		this.consecutiveChecked++;

		checkResult0.addInfo(this.consecutiveChecked, inputLas.getName(), border3d0, point3d0, border3d0);

		if (processRoundXyz03) {
			if (outputLas != null) {
				// LASファイル保存
				LASHeader header = lasData.getLasHeader();

				// The generation software bytes are copied from the input header only if the
				// dialog asks for it; otherwise null is passed.
				byte[] generationSoftware = null;
				if (this.lasRoundCoordinate0Dialog.isGenerationSoftwareOpen()) {
					generationSoftware = header.getGenerationSoftware0();
				}

				// Variable length records are carried over only when chosen. Otherwise a count of
				// 0 and null are passed together.
				long numberOfVariableLengthRecord = 0;
				byte[] variableLengthRecord = null;
				if (this.lasRoundCoordinate0Dialog.isVariableLengthRecords()) {
					numberOfVariableLengthRecord = header.getNumberOfVariableLengthRecords();
					variableLengthRecord = header.getVariableLengthRecord();
				}

				int pointDataFormatID = header.getPointDataFormatID1();

				this.measureString1 = "保存 " + outputLas.getAbsolutePath();

				LASWriter lasWriter = new LASWriter();
				// The writer gets the original header, the rounded points, the license flag and
				// this action.
				long savePoints = lasWriter.saveLasFile1(header, lasPoint, generationSoftware, numberOfVariableLengthRecord, pointDataFormatID, variableLengthRecord, outputLas, this.hasLicense, this);
				// A save is reported only when the writer returns a positive count. The reported
				// count is the full point count, not savePoints.
				if (savePoints > 0) {
					this.landReport.reportSave(outputLas, "点数=" + Fmt.insertComma(lasPoint.length));
				}
			}
		}

		this.appMediator.showReportLastRow();
	}

	/**
	 * 報告
	 * @param title タイトル
	 * @param value 値
	 */
	private void processReport(String title, double value) {
		// Each value is written as a level-3 report line with eight decimals.
		this.landReport.report(3, title + " = " + Fmt.fmt(value, DECIMAL_PLACE_REPORT_08));
	}
}
