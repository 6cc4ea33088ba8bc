/*
 * Saves the triangles held in a TriPointTile split by the sheet rectangle of each loaded DM data
 * item, writing one .txt and/or one .dxf per item into a folder chosen in a dialog.
 * actionPerformed checks that triangles and DM data exist, reads license80 and shows the dialog,
 * then starts process0 on a new thread. process0 shows a wait cursor and a progress monitor and
 * catches running out of memory. process1 creates the check lists, runs process2 and hands the
 * lists to AppMediator. Each saved file adds its saved extent to the confirm list through
 * addConfirm.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

public class TINWriteSheetAction
extends MeasurableAction {

	public static final String MENU_NAME = "保存 図郭別";

	/**
	 * The triangle source given at construction. It is read again on every run.
	 */
	private TriPointTile triPointTile;

	private TINWriteSheetDialog tinWriteSheetDialog;

	private AppMediator appMediator;

	/**
	 * The running number for confirm entries. It is reset before each format loop, so the .txt and
	 * .dxf entries both start at 1.
	 */
	private int consecutiveConfirm;

	public TINWriteSheetAction(TriPointTile argTriPointTile, AppMediator argAppMediator) {
		super(MENU_NAME + "...");
		triPointTile = argTriPointTile;
		appMediator = argAppMediator;
	}

	public void actionPerformed(ActionEvent event) {
		// Measurement state is reset before any check can return early.
		super.measureInitialize();

		if(triPointTile.size() <= 0) {
			appMediator.showWarningDialog(
					MENU_NAME,
					"三角ポリゴンがありません");
			return;
		}

		DMData[] dmDataArray = appMediator.getDmDataArray();
		if(dmDataArray == null || dmDataArray.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "図郭を参照するDMデータがありません");
			return;
		}


		// license80 is worked out once on the calling thread and passed through to every
		// saveDivideArea1 call.
		boolean license80 = TINWriteAction.getLicense80(triPointTile, MENU_NAME, appMediator, null);

		LandFrame landFrame = appMediator.getLandFrame();
		if(tinWriteSheetDialog == null) {
			tinWriteSheetDialog = new TINWriteSheetDialog(MENU_NAME, appMediator);
			tinWriteSheetDialog.initialize();
			tinWriteSheetDialog.pack();
			tinWriteSheetDialog.setLocationToCenter(landFrame);
		} else {
			tinWriteSheetDialog.initialize();
		}
		tinWriteSheetDialog.show();
		if(!tinWriteSheetDialog.isOK()) return;

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		final boolean finalLicense80 = license80;
		spawn(finalLicense80);

		return;
	}
	
	private void spawn(final boolean license80) {
		// The save work runs on a new thread so actionPerformed returns at once. Completion is
		// signalled only by measureProcessDone.
		Runnable runner = new Runnable() {
			public void run() {
				process0(license80);
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}

	private void process0(boolean license80) {
		LandFrame landFrame = appMediator.getLandFrame();

		Cursor ownCursor = landFrame.getCursor();
		// The cursor is saved here and restored in finally on every exit path, including running
		// out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(license80);
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(4, "メモリ不足のため保存 図郭別が実行できませんでした");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(ownCursor);
			// Setting this in finally means the monitor sees the end of the work even when it
			// failed.
			super.measureProcessDone = true;
		}
	}

	private void process1(boolean license80) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(
				3,
				MENU_NAME
				+ "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		process2(checkInfoChecked, checkInfoConfirm, license80);

		// Both lists are installed in AppMediator even when empty. The checked panel wins if it
		// has entries, otherwise the confirm panel is shown if it has any.
		appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		if(checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		} else if(checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		appMediator.updateDraw();

		performance.report(landReport);
		landReport.report(
				3,
				MENU_NAME
				+ "終了");
		landReport.report(2, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.showReportLastRow();
	}

	private void process2(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, boolean license80) {
		LandReport landReport = appMediator.getLandReport();

		String outputFolderName = tinWriteSheetDialog.getOutputFolder();
		File outputFolder = new File(outputFolderName);
		// Only existence is checked. A missing folder stops the run with a warning dialog before
		// any file is written.
		if(!outputFolder.exists()) {
			appMediator.showWarningDialog(
					MENU_NAME,
					outputFolder.getAbsolutePath() + "がありません");
			return;
		}

		// The DM data are read and checked again here on the worker thread.
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if(dmDataArray == null || dmDataArray.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "図郭を参照するDMデータがありません");
			return;
		}

		// The two formats are handled independently. When both are chosen, every DM item gets both
		// a .txt and a .dxf.
		if(tinWriteSheetDialog.isSaveTxt()) {
			consecutiveConfirm = 0;
			for(int i = 0; i < dmDataArray.length; i++) {
				processTxt(dmDataArray[i], outputFolder, checkInfoConfirm, license80);
			}
		}

		if(tinWriteSheetDialog.isSaveDxf()) {
			consecutiveConfirm = 0;
			for(int i = 0; i < dmDataArray.length; i++) {
				processDxf(dmDataArray[i], outputFolder, checkInfoConfirm, license80);
			}
		}
	}

	private void processTxt(DMData dmData, File outputFolder, CheckInfo checkInfoConfirm, boolean license80) {
		LandReport landReport = appMediator.getLandReport();
		// The output name is the DM file's body name plus ".txt", placed in the chosen folder.
		String bodyName = StringUtil.getBodyName(dmData.getFileName());
		String fileName = bodyName + ".txt";
		File txtFile = new File(outputFolder, fileName);

		Rect2d rect2dDm = dmData.getSheetRect();
		// A clone of the sheet rectangle is used, so the DM data's own object is not the one
		// handed to the save.
		rect2dDm = (Rect2d)rect2dDm.clone();


		// The triangle winding is chosen in the dialog only for .txt output. The .dxf path always
		// passes true.
		boolean isCounterclockwise = tinWriteSheetDialog.isTxtCounterclockwize();


		boolean isRemovePointTableShoko = false;
		boolean isRemovePointTableShokoByGaikaku = false;
		RoundNumber roundNumber = null;
		String comment = null;
		Rect3d rect3dSave = new Rect3d();
		

		// Format selector 0 is used here and 1 in processDxf. rect3dSave starts empty, and
		// addConfirm reads its bounds after a successful save.
		boolean isSaved = TINWriteAction.saveDivideArea1(
				0,
				rect2dDm.minX, rect2dDm.minY, rect2dDm.maxX, rect2dDm.maxY,
				triPointTile,
				txtFile.getAbsolutePath(),
				isCounterclockwise,
				isRemovePointTableShoko,
				isRemovePointTableShokoByGaikaku,
				dmData,
				roundNumber,
				false, comment,
				rect3dSave,
				landReport,
				appMediator.getLandFrame(),
				license80,
				appMediator);
				 // Only files that were actually saved are reported at level 5 and added to the
				 // confirm list.
				 if(isSaved) {
					 landReport.report(
						5,
						txtFile.getAbsolutePath() + "を保存しました");

					 addConfirm(txtFile.getName(), rect3dSave, checkInfoConfirm);
				 }

	}

	private void processDxf(DMData dmData, File outputFolder, CheckInfo checkInfoConfirm, boolean license80) {
		LandReport landReport = appMediator.getLandReport();
		String bodyName = StringUtil.getBodyName(dmData.getFileName());
		String fileName = bodyName + ".dxf";
		File dxfFile = new File(outputFolder, fileName);

		Rect2d rect2dDm = dmData.getSheetRect();
		rect2dDm = (Rect2d)rect2dDm.clone();


		boolean isRemovePointTableShoko = false;
		boolean isRemovePointTableShokoByGaikaku = false;
		RoundNumber roundNumber = null;
		String comment = null;
		Rect3d rect3dSave = new Rect3d();
		// The same call as processTxt, but with format selector 1 and the winding flag fixed to
		// true.
		boolean isSaved = TINWriteAction.saveDivideArea1(
				1,
				rect2dDm.minX, rect2dDm.minY, rect2dDm.maxX, rect2dDm.maxY,
				triPointTile,
				dxfFile.getAbsolutePath(),
				true,
				isRemovePointTableShoko,
				isRemovePointTableShokoByGaikaku,
				dmData,
				roundNumber,
				false, comment,
				rect3dSave,
				landReport,
				appMediator.getLandFrame(),
				license80,
				appMediator);
		if(isSaved) {
			landReport.report(
					5,
					dxfFile.getAbsolutePath() + "を保存しました");

			addConfirm(dxfFile.getName(), rect3dSave, checkInfoConfirm);

		}
	}

	private void addConfirm(String title1, Rect3d rect3dSave, CheckInfo checkInfoConfirm) {

		// The rectangle is drawn at mid height. For example, minZ 10 and maxZ 30 give middleZ 20.
		double middleZ = (rect3dSave.minZ + rect3dSave.maxZ) / 2.0;

		Polyline3d polyline3dTxt = new Polyline3d(5);
		polyline3dTxt.add(rect3dSave.minX, rect3dSave.minY, middleZ);
		polyline3dTxt.add(rect3dSave.maxX, rect3dSave.minY, middleZ);
		polyline3dTxt.add(rect3dSave.maxX, rect3dSave.maxY, middleZ);
		polyline3dTxt.add(rect3dSave.minX, rect3dSave.maxY, middleZ);
		// Repeating the first corner closes the ring, which is why the polyline has five points.
		polyline3dTxt.add(rect3dSave.minX, rect3dSave.minY, middleZ);

		// The marker sits at the box centre. For example, X from 100 to 200 gives 150.
		Point3d pointTxt = new Point3d(
				(rect3dSave.minX + rect3dSave.maxX) / 2.0,
				(rect3dSave.minY + rect3dSave.maxY) / 2.0,
				middleZ);

		// Incrementing before adding numbers the first entry after a reset as 1.
		consecutiveConfirm++;
		checkInfoConfirm.addInfo(
				consecutiveConfirm,
				title1,
				polyline3dTxt,
				pointTxt,
				polyline3dTxt);
	}
}
