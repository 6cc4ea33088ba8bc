/*
 * Base for menu actions that show a dialog and then run their work on a background thread,
 * reporting progress and results. Each actionPerformed variant resets measuring and refreshes the
 * memory display, then calls processDialog and starts the work only if it returns true.
 * processPrivate0 runs processPrivate1 on a new thread, while processBatch runs it on the caller's
 * thread. processPrivate1 handles the wait cursor, the progress monitor and errors, and
 * processPrivate2 offers fresh result holders to the process00 overloads. Subclasses override
 * processDialog and one process00 overload, and the results then go to AppMediator for the map,
 * check lists and undo.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;

/**
 * A generic Action which measures time for doing task.
 *
 */
public class WelraTroAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	protected String menuName;
	protected AppMediator appMediator;
	protected LandReport landReport;
	/**
	 * Created anew for each run in processPrivate1 and set back to null in its finally block.
	 */
	protected MonitorMulti monitorMulti;
	protected boolean hasLicense = false;
	
	/**
	 * Both counters are reset to zero at the start of every processPrivate2 run.
	 */
	protected int consecutiveChecked;		// 処理した確認済みの連続数
	protected int consecutiveConfirm;		// 処理した要確認の連続数
	
	public WelraTroAction(String menuName, AppMediator appMediator) {
		// The menu text gets "..." appended, while menuName keeps the bare name used in report and
		// status bar messages.
		super(menuName + "...");		// メニューにつける名前
		this.menuName = menuName;		// チェック種別毎の名前
		this.appMediator = appMediator;
		landReport = appMediator.getLandReport();
	}
	
	public WelraTroAction(String menuName, boolean hasLicense, AppMediator appMediator) {
		super(menuName + "...");		// メニューにつける名前
		this.menuName = menuName;		// チェック種別毎の名前
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
		landReport = appMediator.getLandReport();
	}

	// public interface
	@Override
	public void actionPerformed(ActionEvent ev) {
		// initialize performance monitor
		super.measureInitialize();
		// update memory display
		appMediator.updateMemoryStatus();
		// The base processDialog returns false, so an action whose subclass does not override it
		// stops here without doing any work.
		if(this.processDialog() == false) {
			// OK processed = true,            Cancel processed = false
			return;
		}
		this.processPrivate0();
	}

	/**
	 * Returns true once the background thread has been started, not when the work has finished.
	 */
	public boolean actionPerformed() {
		// initialize performance monitor
		super.measureInitialize();
		// update memory display
		appMediator.updateMemoryStatus();
		if(this.processDialog() == false) {
			// OK processed = true,            Cancel processed = false
			return false;
		}
		this.processPrivate0();
		return true;
	}

	public void actionPerformed(DragAndDropInfo dragAndDropInfo) {
		// initialize performance monitor
		super.measureInitialize();
		// update memory display
		appMediator.updateMemoryStatus();
		if(this.processDialog(dragAndDropInfo) == false) {
			// OK processed = true,            Cancel processed = false
			return;
		}
		this.processPrivate0();
	}
	
	public boolean processDialog() {
		Chk.wrt("WelraTroAction::processDialog arg is no, not override");
		return false;
	}
	
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		Chk.wrt("WelraTroAction::processDialog arg is no, not override");
		return false;
	}
	
	/**
	 * Skips both the dialog and measureInitialize and starts the background work directly.
	 */
	public void processApply() {
		this.processPrivate0();
	}
	
	private void processPrivate0() {
		// batch thread
		Runnable runner = new Runnable() {
			public void run() {
				WelraTroAction.this.processPrivate1();
				return;
			}
		};
		// The thread is started and this method returns at once, so results are not ready yet;
		// measureProcessDone is set only when processPrivate1 finishes.
		new Thread(runner).start();
	}
	
	/**
	 * Runs the whole job synchronously on the calling thread.
	 */
	public void processBatch() {
		this.processPrivate1();
	}
	
	private void processPrivate1() {
		// initialize performance monitor
		Performance perform = new Performance();
		// landReport
		LandReport landReport = appMediator.getLandReport();
		landReport.report(2, perform.getMemoryInformation(false));
		// statusbar
		LandStatusBar statusbar = appMediator.getLandStatusBar();
		statusbar.message(menuName + "...");
		// frame
		LandFrame frame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it whether the job succeeds
		// or fails.
		Cursor cursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// saving of memory
		appMediator.updateMemoryStatus();		// memory display

		try{
			// monitorMulti monitor controller
			monitorMulti = new MonitorMulti(this, menuName);
			monitorMulti.spawn(appMediator.getLandFrame());
			// report panel pop
			appMediator.popReportPanel();
			this.processPrivate2();
		}catch(OutOfMemoryError ex2){
			// Out of memory is handled apart from other errors: memory is freed first, then the
			// user is warned. Other exceptions are printed and reported.
			System.gc();
			landReport.report(4, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}catch(Exception ex2){
		    ex2.printStackTrace();
			landReport.report(4, menuName + " エラーで処理を中断しました");
		}finally{
			// Runs after success and after both caught error kinds, so the cursor, status bar and
			// measureProcessDone are always reset.
			monitorMulti = null;
			// statusbar
			frame.setCursor(cursor);
			statusbar.message(menuName + " 終了");
			// report panel
			appMediator.showReportLastRow();
			System.gc();
			appMediator.updateMemoryStatus();		// memory display
			measureProcessDone = true;
		}
	}
	
	private void processPrivate2() {
		// initialize performance monitor
		Performance perform = new Performance();
		// landReport
		LandReport landReport = appMediator.getLandReport();
		landReport.report(3, menuName + " 開始...");
		// statusbar
		appMediator.messageToStatusbar(menuName + " 開始...");
		// GeoObj translate
		Vector3d mapOffset = appMediator.getOffsetVector();
		// coord check
		GeoStateInfo geoStateInfo = new GeoStateInfo(mapOffset);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);	// 確認済み
		CheckInfo checkInfoChecked2 = new CheckInfo(1000);	// 関連データ（計測精度チェック等で利用）
		CheckInfo checkInfoConfirm = new CheckInfo(1000);		// 要確認
		Rect3d rectDif = new Rect3d();
		// reset
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		// The || short-circuits: the overloads are tried in this order and the first that returns
		// true ends the chain, so later overloads are never called. For example, a subclass
		// returning true from the Rect3d-only overload never reaches the GeoStateEdit overloads.
		if(
				this.process00(checkInfoChecked1, checkInfoConfirm, rectDif) ||
				this.process00(checkInfoChecked1, checkInfoConfirm, geoStateEdit) ||
				this.process00(checkInfoChecked1, checkInfoConfirm, rectDif, geoStateEdit) ||
				this.process00(checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, rectDif, geoStateEdit)	// 処理関数は別でもprocessPrivate2は同じ呼び出し関数
				)
		{
		}
		else {
			ErrorLog.println("WelraTroAction::processPrivate2 not yet processed");
		}

		// A cancelled run is reported but not abandoned: the partial results are still handed on
		// below.
		if(measureCanceled == true) {
			landReport.report(4, menuName + " 処理が途中でキャンセルされました");
		}
		perform.report(landReport);

		landReport.report(3, menuName + " 終了");
		landReport.report(2, perform.getMemoryInformation(true));
		// statusbar
		appMediator.messageToStatusbar(menuName + " 終了");
		// map panel
		if(appMediator.getReferencePoint(0) == null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			// チェック実行範囲
			Rect3d rect3d = null;
			if(checkInfoChecked1.size() > 0) {
				rect3d = checkInfoChecked1.getRect3d();
			}
			if(rect3d == null) {
				if(checkInfoConfirm.size() > 0) {
					rect3d = checkInfoConfirm.getRect3d();
				}
			}
			if(rect3d != null && rect3d.isValidXY() == true) {
				// With no valid Z, both Z limits become -999.0, so an X range of 10 to 20 and a Y
				// range of 0 to 4 give the reference point (15, 2, -999).
				if(rect3d.isValidZ() == false) {
					rect3d.minZ = -999.0;
					rect3d.maxZ = -999.0;
				}
				if(trunkScene != null) {
					trunkScene.addMapRectangle(rect3d, false);
				}
				Point3d refCoord = new Point3d(	
						(rect3d.minX + rect3d.maxX) / 2.0,
						(rect3d.minY + rect3d.maxY) / 2.0,
						(rect3d.minZ + rect3d.maxZ) / 2.0);
				appMediator.updateRefCoord(refCoord, 0, 0);
			}
		}
		// check panel
		appMediator.setCheckInfoChecked2(checkInfoChecked2);		// 関連データ（計測精度チェック等で利用）
		// The difference rectangle is passed on only when a process00 overload made it valid.
		if(rectDif.isValid() == true) {
			appMediator.setCheckInfoChecked1(checkInfoChecked1, rectDif, menuName);
		}
		else {
			appMediator.setCheckInfoChecked1(checkInfoChecked1, menuName);
		}
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		// The confirm list takes priority, and the checked list is shown only when there is
		// nothing to confirm.
		if(checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		else if(checkInfoChecked1.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		// mapPanel
		appMediator.updateDraw();
		// geoStateEdit.end()
		if(geoStateEdit.isEmpty() == false) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}
	
	// not processed unless overridden
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		return false;
	}
	
	// not processed unless overridden
	public boolean process00(CheckInfo info1, CheckInfo info2, GeoStateEdit geoStateEdit) {
		return false;
	}
	
	// not processed unless overridden
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d, GeoStateEdit geoStateEdit) {
		return false;
	}

	// not processed unless overridden
	public boolean process00(CheckInfo info1, CheckInfo info2, CheckInfo info3, Rect3d rect3d, GeoStateEdit geoStateEdit) {
		return false;
	}
	
	/**
	 * メニューネームを返す
	 */
	public String getMenuName() {
		return menuName;
	}

}
