/*
 * Exports every loaded DM data set back to disk as a Swing action. actionPerformed stops when
 * there is no data or the license level forbids the function, scans the loaded sets to configure a
 * reused save dialog, and after OK starts a worker thread. process0 wraps the work with a wait
 * cursor, timing and memory reports and error handling. process1 optionally renames originals to
 * backups, then calls process2 per set, which writes the set as is or cuts it into four quadrant
 * files. The static process3 sorts one DMData and writes it, taking naming and format options from
 * the dialog when one is given.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.AppOpt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

// タスク「すべてを上書き保存」
public class DMSaveAction extends AbstractAction{
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "すべて上書き保存";
	
	/**
	 * Created on the first invocation and reused afterwards; the worker thread reads the user's
	 * choices from it in process1 to process3, so it must be set before spawn runs.
	 */
	private DMSaveDialog dmSaveDialog;
	
	private AppMediator appMediator;
	
	public DMSaveAction(AppMediator appMediator) {
		
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
		
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// データがないか検査する。
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return;
		}
		
		// ライセンスレベル
		if (! AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return;
		}
		if (AppOpt.isOptCheck()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスはチェック版ですので"
					+ "この機能は使えません");
			return;
		}

		// DIALOG／DMMEDIATOR／DMDATAを構成・取得する。
		boolean hasMapTin = false;
		boolean hasNormal = false;
		boolean hasExtend = false;
		int n = dmMediatorList.size();
		// A file name beginning with "Map" (case-sensitive, at index 0) sets hasMapTin, and each
		// set counts as either extended or normal, so with mixed formats both flags become true;
		// all three flags go to initialize.
		for(int i = 0;i < n;i++){
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			String fileName = dmMediator.getOpenFile().getName();
			if (fileName.indexOf("Map") == 0) {
				hasMapTin = true;
			}
			if (dmMediator.getDmData().isFromExtendDm()) {
				hasExtend = true;
			} else {
				hasNormal = true;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call constructs, packs and centres the dialog; later calls re-initialize
		// it with the current flags.
		if(dmSaveDialog == null){
			dmSaveDialog = new DMSaveDialog(MENU_NAME, 
					appMediator);
			dmSaveDialog.initialize(hasNormal, hasExtend, hasMapTin);
			dmSaveDialog.pack();
			dmSaveDialog.setLocationToCenter(landFrame);
		}else{
			dmSaveDialog.initialize(hasNormal, hasExtend, hasMapTin);
		}
		dmSaveDialog.setVisible(true);
		// When isOK is false after the dialog is shown, nothing is backed up or written.
		if(!dmSaveDialog.isOK()){
			return;
		}
		
		// This action always passes false; the value only travels down to DMWriter.writeDmFile.
		boolean isNoDialog = false;
		spawn(isNoDialog);
		
	}
	
	private void spawn(final boolean isNoDialog) {
		// タスクの起動はThreadを用いる。
		Runnable run = new Runnable() {
			public void run() {
				process0(isNoDialog);
			}
		};
		// Saving runs on its own thread so the event thread is not blocked while files are
		// written.
		new Thread(run).start();
	}
	
	private void process0(boolean isNoDialog) {
		// 経過時間を計測する。
		Performance perf = new Performance();
		
		LandReport report = appMediator.getLandReport();
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		
		// メモリ情報
		report.report(2, perf.getMemoryInformation(false));
		
		report.report(3, MENU_NAME + "開始...");
		statusBar.message(MENU_NAME + "開始...");
				
		LandFrame landFrame = appMediator.getLandFrame();
		
		Cursor oldCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		
		try{
			process1(isNoDialog);
		}catch(OutOfMemoryError e){
			System.gc();
			report.report(4, "メモリ不足でファイル保存処理を中断しました");
			report.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			// Other exceptions are printed to standard error, reported and shown to the user.
			e.printStackTrace();
			report.report(4, "エラーでファイル保存処理を中断しました: " + e);
			report.report(2, null);
			appMediator.showWarningDialog("エラーで処理を中断しました");
			return;
		}finally {
			landFrame.setCursor(oldCursor);
			
			perf.report(report);
			report.report(2, perf.getMemoryInformation(true));
			
			report.report(3, MENU_NAME + "終了");
			report.report(2, null);
			statusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		}
	}
	
	private void process1(boolean isNoDialog) {
		
		LandReport report = appMediator.getLandReport();
		appMediator.popReportPanel();
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int n = dmMediatorList.size();

		
		boolean isOnlyChanged = dmSaveDialog.isOnlyChanged();
		
		// バックアップ ただし、４分割以外の場合。
		if (dmSaveDialog.isMakeBackup() && (! dmSaveDialog.isDivide4())) {
			for (int i = 0; i < n; i++) {
		        DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
		        DMData dmData = dmMediator.getDmData();
		        // The same edit-count filter as the writing loop below, so backups cover exactly
		        // the sets that will be saved.
		        if (isOnlyChanged && dmData.getEditCount() == 0) {
		        	continue;
		        }
		        File file = dmMediator.getOpenFile();
		        String path = file.getAbsolutePath();
		        // Map-TIN mode maps the path with Util.getMapTinName, the same call process3 makes
		        // for the output path, so the backup renames the file that is about to be
		        // replaced.
		        if (dmSaveDialog.isMapTin()) {
		        	path = Util.getMapTinName(path, file.getName());
		        }
		        Util.renameToBackup(path,false, report);
		    }
			
		}
		
		// Counts process2 calls, not successful writes: process3's false result is ignored, and in
		// four-way mode one call can write up to four files or none.
		int saved = 0;
		for (int i = 0; i < n; i++) {
	        DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
	        DMData dmData = dmMediator.getDmData();
	        if (isOnlyChanged && dmData.getEditCount() == 0) {
	        	continue;
	        }
	        process2(dmMediator, isNoDialog);
	        saved++;
	    }

		
		
		appMediator.updateEditStatus();
		report.report(3, saved + "個のDMデータファイルを保存しました");

	}

	// ........................................................ process operation
	
	private void process2(DMMediator dmMediator, boolean isNoDialog) {
		
		LandReport report = appMediator.getLandReport();
		File file = dmMediator.getOpenFile();
		DMData dmData = dmMediator.getDmData();
		
		// ４分割の処理
		if (dmSaveDialog.isDivide4()) {
			
			// The sheet is halved at its centre; with min (0,0) and max (100,80) the centre is
			// (50,40), so quadrant 0 covers x 0..50, y 40..80 and quadrant 3 covers x 50..100, y
			// 0..40.
			Rect2d rect = dmData.getSheetRect();
			double min_x = rect.minX;
			double min_y = rect.minY;
			double max_x = rect.maxX;
			double max_y = rect.maxY;
			double cent_x = (rect.minX + rect.maxX) / 2;
			double cent_y = (rect.minY + rect.maxY) / 2;
			
			String filePath = file.getAbsolutePath();
			String base = StringUtil.getBodyName(filePath);
			String ext = StringUtil.getFileExtension(filePath);
			
			
			// One rectangle is reused for all four quadrants; clipBySheetRect receives a clone of
			// it.
			Rect2d rw = new Rect2d();
			
			
			// 左上、右上、左下、右下の順
			for(int i = 0;i < 4;i++){
				switch(i){
				case 0:
					rw.minX = min_x;
					rw.maxX = cent_x;
					rw.minY = cent_y;
					rw.maxY = max_y;
					break;
				case 1:
					rw.minX = cent_x;
					rw.maxX = max_x;
					rw.minY = cent_y;
					rw.maxY = max_y;
					break;
				case 2:
					rw.minX = min_x;
					rw.maxX = cent_x;
					rw.minY = min_y;
					rw.maxY = cent_y;
					break;
				case 3:
					rw.minX = cent_x;
					rw.maxX = max_x;
					rw.minY = min_y;
					rw.maxY = cent_y;
					break;
				}
				

				 // Each quadrant works on dmData.clone() instead of dmData, so changeSheetRect and
				 // the clipping are applied to the copy.
				 DMData dmDataw = (DMData)dmData.clone();
				 			 	
				 // The quadrant number passed is 1 to 4, the same number used as the file suffix.
				 dmDataw.changeSheetRect(rw, i + 1);
	
				 // クリップ
				 DMClipAction.clipBySheetRect(dmDataw, (Rect2d)rw.clone());
				 
				 
				 // Body name plus quadrant number plus the original extension: body "X" with
				 // extension "dm" gives "X1.dm" through "X4.dm".
				 String subPath = base + (i + 1) + "." + ext;
				 File screenFile = new File(subPath);
				 
				 // A quadrant left without elements after clipping is only reported; no file is
				 // created for it.
				 if(! dmDataw.hasElement()) {
					 report.report(3, screenFile.getName() + "には要素がないのでファイルを作成しません");
					 continue;
				 }
				 
				 process3(dmDataw, screenFile, dmSaveDialog, isNoDialog, 
						 appMediator);
			}
			
			return;
		}
		
		
		// ４分割以外のとき
		process3(dmData, file, dmSaveDialog, isNoDialog, 
				appMediator);

	}
	
	/**
	 * The dialog may be null; then Map-TIN naming and format conversion are skipped and the set is
	 * written in its own format (0 or 1).
	 */
	public static boolean process3(
			DMData dmData, File file, 
			DMSaveDialog dmSaveDialog, boolean isNoDialog
			,AppMediator appMediator) {
	
		
		// 分類コードの移動。
		dmData.moveToProperGroup();
		
		// ソートする。
		dmData.sortByClassCode();
		dmData.sortByGroupCode();
		
		// 以下の４つの情報の元で、書き込む。
		// 3DC、番号+座標、代表点、属性項目へのスペース。
		boolean contourIs3dc = dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean typicalPointZero = dmData.getTypicalPointZero();
		boolean hasAttributeSpace = dmData.getAttributeValueSpace();
		
		// 保存
		DMWriter dmWriter = new DMWriter(dmData, 
				contourIs3dc, 
				pointHasCoordRecord, 
				typicalPointZero,
				hasAttributeSpace);
		dmWriter.setUp();
		
		try {
			LandReport report = appMediator.getLandReport();
			String path = file.getAbsolutePath();
			if (dmSaveDialog != null) {
				if (dmSaveDialog.isMapTin()) {
					path = Util.getMapTinName(path,file.getName());
				}
			}
			// 書き出し形式: 0 通常、1 拡張、2 通常から拡張、3 拡張から通常
			int writeRecord = dmData.isFromExtendDm() ? 1 : 0;
			if (dmData.isFromExtendDm()) {
				if (dmSaveDialog != null) {
					if(dmSaveDialog.isExtendNormal()) {
						writeRecord = 3;
					}
				}

			} else {
				if (dmSaveDialog != null) {
					if(dmSaveDialog.isNormalExtend()) {
						writeRecord = 2;
					}
				}
			}
			boolean saved = 
				dmWriter.writeDmFile(path, writeRecord, report, isNoDialog);
			// On failure nothing is reported and the edit count is kept, so an "only changed" save
			// still includes this set next time.
			if (! saved) {
				return false;
			}
			
			LandStatusBar statusBar = appMediator.getLandStatusBar();
			report.reportSave(file);
			statusBar.message(path + "保存しました");
			
			// Reset only after a successful write.
			dmData.resetEditCount();
			return true;
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return false;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return false;
		}catch(OutOfMemoryError e) {
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(4, "メモリ不足で処理を中断しました");
			report.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}
		
	}
	
}
