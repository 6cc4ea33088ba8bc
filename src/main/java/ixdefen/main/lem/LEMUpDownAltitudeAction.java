/*
 * Adds a fixed offset to the elevations of every LEM file in a folder and writes the results to an
 * output folder. actionPerformed shows the dialog and validates the paths, then hands off to a
 * background thread. In that thread process0 wraps the run with a wait cursor, a progress monitor,
 * error handling and a timing report. process1 and process2 loop over the files, and process3
 * handles one file at a time. process3 parses through LEMParser, which calls back processPoint to
 * fill the shared arrayListPoint3d buffer. It then shifts only the in-range elevations, builds a
 * grid and saves it.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointCheckerUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;

/**
 * LEMの標高値を上下する。
 *
 */
public class LEMUpDownAltitudeAction extends MeasurableAction implements LEMParsable {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "標高値を補正";

	private AppMediator appMediator;
	private LEMUpDownAltitudeDialog lemUpDownAltitudeDialog;
	/**
	 * Valid only while process3 is parsing one file: it is created just before the parse and set
	 * to null afterwards, so processPoint depends on that window.
	 */
	private ArrayList arrayListPoint3d;

	/**
	 * 構築
	 */
	public LEMUpDownAltitudeAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション表示
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Unlike the license prompt in the map-level action, this is a warning only; the run
		// continues regardless.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		// Resets the inherited progress and cancel state so a previous run's cancel or completion
		// does not carry over.
		super.measureInitialize();

		// ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		if (lemUpDownAltitudeDialog == null) {
			lemUpDownAltitudeDialog = new LEMUpDownAltitudeDialog(MENU_NAME, appMediator);

			lemUpDownAltitudeDialog.initialize();
			lemUpDownAltitudeDialog.pack();
			lemUpDownAltitudeDialog.setLocationToCenter(landFrame);
		} else {
			lemUpDownAltitudeDialog.initialize();  //再初期化
		}

		lemUpDownAltitudeDialog.setVisible(true);
		if (!lemUpDownAltitudeDialog.isOK()) {
			return;
		}

		// 上下をスレッドで処理する
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		String openLemPath = lemUpDownAltitudeDialog.getOpenLem();
		if (openLemPath == null || openLemPath.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		final File folderOpenLem = new File(openLemPath);
		if (!folderOpenLem.exists()) {
			appMediator.showWarningDialog("ファイル[" + openLemPath + "]がありません");
			return;
		}

		String saveLemPath = lemUpDownAltitudeDialog.getSaveLem();
		if (saveLemPath == null || saveLemPath.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		final File folderSaveLem = new File(saveLemPath);
		if (!folderSaveLem.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveLemPath + "]がありません");
			return;
		}
		if (!folderSaveLem.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveLemPath + "]はフォルダではありません");
			return;
		}

		// The work runs on its own thread, so this handler returns at once and the UI stays
		// responsive.
		spawn(folderOpenLem, folderSaveLem);
	}


	/**
	 * スレッドを起動する。
	 */
	private void spawn(final File folderOpenLem, final File folderSaveLem) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(folderOpenLem, folderSaveLem);
			}
		};

		// No join here; completion is signalled through measureProcessDone, which process0 sets in
		// its finally block.
		Thread thread = new Thread(runnable);
		thread.start();
	}


	private void process0(File folderOpenLem, File folderSaveLem) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(3, "標高値を補正開始...");

		appMediator.getLandStatusBar().message("標高値を補正開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor initCursor = landFrame.getCursor();
		// The original cursor is restored in finally on every exit path, including out-of-memory
		// and other exceptions.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		appMediator.updateMemoryStatus();

		try {
			// The monitor is started before processing so it can poll the measure fields while the
			// files are being processed.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(folderOpenLem, folderSaveLem);

		} catch (OutOfMemoryError oome) {
			// Memory exhaustion is caught separately so the user gets a dialog; the finally block
			// still restores the cursor and marks the run as done.
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;

		} catch (Exception ex1) {
			ex1.printStackTrace();
			landReport.report(4, MENU_NAME + " エラーで処理を中断しました");
			return;

		} finally {
			landFrame.setCursor(initCursor);

			performance.report(landReport);
			landReport.report(2, performance.getMemoryInformation(true));
			landReport.report(3, "標高値を補正終了");
			appMediator.showReportLastRow();

			appMediator.updateMemoryStatus();

			measureProcessDone = true;
		}
	}


	private void process1(File folderOpenLem, File folderSaveLem) {
		LandReport landReport = appMediator.getLandReport();

		CheckInfo checkInfo = new CheckInfo(1000);

		process2(folderOpenLem, folderSaveLem, checkInfo);

		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		// After a cancel, the files after the current one are never written, which is why this
		// message is reported.
		if (measureCanceled) {
			landReport.report(4, "処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}

	private void process2(File folderOpenLem, File folderSaveLem, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		File[] lemFiles = LEMFileUtil.listupLemFiles(folderOpenLem, landReport);
		// An empty or unreadable folder ends the run silently, apart from whatever listupLemFiles
		// itself reports.
		if (lemFiles == null || lemFiles.length == 0) {
			return;
		}

		// 上下量
		double upDownValue = lemUpDownAltitudeDialog.getUpDownValue();

		// 測量年
		String surveyDate = lemUpDownAltitudeDialog.getSurveyDate();
		// 修正年
		String modifyDate = lemUpDownAltitudeDialog.getModifyDate();
		landReport.report(3, "標高値の上下量=" + upDownValue);
		landReport.report(3, "測量年=" + (surveyDate == null ? "" : surveyDate));
		landReport.report(3, "修正年=" + (modifyDate == null ? "" : modifyDate));

		for (int i = 0; i < lemFiles.length; i++) {
			if (measureCanceled) {
				break;
			}
			// Progress label, e.g. "2 / 5 a.lem" for the second of five files.
			measureString0 = (i + 1) + " / " + lemFiles.length + " " + lemFiles[i].getName();

			process3(lemFiles[i], folderSaveLem, checkInfo);
		}
	}

	private void process3(File lemFile, File folderSaveLem, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		// A fresh buffer for each file, pre-sized for 3,000,000 points. Passing this as the
		// LEMParsable makes the parser call processPoint once for each point.
		arrayListPoint3d = new ArrayList(3000000);
		(new LEMParser()).readLemFile(lemFile, null, this, null);
		if (arrayListPoint3d.isEmpty()) {
			arrayListPoint3d = null;
			landReport.report(4, lemFile.getAbsolutePath() + "に有効な点がありません");
			return;
		}

		// Copies the points into a typed array and drops both list references, so the buffer can
		// be reclaimed before the grid is built.
		Object[] objects = arrayListPoint3d.toArray();
		Point3d[] point3ds = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3ds, 0, objects.length);

		arrayListPoint3d = null;
		objects = null;

		// 情報取得
		double gridSize = LEMFileUtil.getGridSize(lemFile);
		Rect2d rect2d = LEMFileUtil.getSheetRect(lemFile, landReport);
		if (rect2d == null) {
			landReport.report(4, lemFile.getAbsolutePath() + "の図郭範囲を取得できません");
			return;
		}
		String sheetName = LEMFileUtil.getSheetName(lemFile);
		LEMFileUtil.getCoordSystemNumber(lemFile);

		// 設定上下した結果をLEM化
		RectGridXY rectGridXY = null;
		String comment = null;
		// The grid bounds are inset by half a cell so they lie on cell centres; for example, minX
		// 0 with gridSize 5 gives a first centre at 2.5.
		double xmin = rect2d.minX + gridSize / 2.0;
		double ymin = rect2d.minY + gridSize / 2.0;
		double xmax = rect2d.maxX - gridSize / 2.0;
		double ymax = rect2d.maxY - gridSize / 2.0;
		rectGridXY = new RectGridXY(xmin, ymin, xmax, ymax, gridSize, false);

		double upDownValue = lemUpDownAltitudeDialog.getUpDownValue();

		int countAffected = 0;  //上下を実施した点数
		int countNonAffected = 0;   //上下を実施しなかった点数
		// 上下しなかった点（-9999 等）。格子では未定義になるので、保存ではこの点の値を使う
		ArrayList<Point3d> nonAffected = new ArrayList<Point3d>();
		measureCountAll = point3ds.length;
		for (int i = 0; i < point3ds.length; i++) {  //間引きは無し
			measureCountCurrent = i;

			comment = null;

			double z;
			// Only elevations within the LEM altitude range are shifted, so 12.3 with an offset of
			// 0.5 becomes 12.8. A value outside that range is kept unchanged and collected.
			if (LEMFileUtil.ALTITUDE_METER_MIN <= point3ds[i].z && point3ds[i].z <= LEMFileUtil.ALTITUDE_METER_MAX) {
				z = point3ds[i].z + upDownValue;
				countAffected++;
			} else {
				z = point3ds[i].z;
				countNonAffected++;
				nonAffected.add(point3ds[i]);
			}

			// Every point goes into the grid, whether or not it was shifted.
			rectGridXY.addPoint(point3ds[i].x, point3ds[i].y, z, comment);
		}

		landReport.report(3, lemFile.getName() + " 標高を変更した点数=" + countAffected + " (" + -111.0 + "から" + 4000.0 + "以下)");
		landReport.report(3, lemFile.getName() + " 標高を変更しなかった点数=" + countNonAffected + " (上記以外かつ-1111以外、-9999等)");

		// The unshifted points are handed to the saver as a point checker; when every point was
		// shifted, null is passed instead.
		LEMSaveUtil.saveLem0(sheetName, rect2d, gridSize, lemUpDownAltitudeDialog.getSurveyDate(), lemUpDownAltitudeDialog.getModifyDate(), null, null, null, rectGridXY, true, null,
			nonAffected.isEmpty() ? null : PointCheckerUtil.createPointChecker(nonAffected.toArray(new Point3d[nonAffected.size()])), 0.0, folderSaveLem, appMediator.getLandReport());
		appMediator.showReportLastRow();
	}


	/**
	 * @see LEMParsable
	 */
	public void processPoint(double x, double y, String z) {
		// The elevation text is converted by LEMReadUtil, and points are appended in the order the
		// parser reports them.
		double zz = LEMReadUtil.getElevationFromString(z);
		arrayListPoint3d.add(new Point3d(x, y, zz));
	}
}
