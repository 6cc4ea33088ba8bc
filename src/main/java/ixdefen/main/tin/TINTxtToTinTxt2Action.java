/*
 * Splits a folder of TIN text files into one TIN text file per map sheet, plus an optional KML
 * index of the saved files. A dialog (processDialog, or processDialogForBatch for batch runs)
 * collects the folders, coordinate system number and map level; process00 then checks the folders
 * and logs the settings. A first pass reads each input file once, keeping only its triangle count
 * and bounding box. Sheet rectangles are then computed over the combined extent, and each sheet
 * rereads only the files whose boxes overlap it, clips the triangles and writes them out.
 * Progress, cancel flags, licence state and the info-list counters are inherited fields shared
 * across these steps.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TINTxtToTinTxt2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	//フィールド

	private static final String MENU_NAME = "TIN(.txt)から" + "TIN(.txt)" + "(図郭別)";

	/**
	 * Created on the first processDialog or processDialogForBatch call and reused afterwards;
	 * every later step reads its settings from it, so one of those calls must run before
	 * process00.
	 */
	private TINTxtToTinTxt2Dialog tinTxtToTinTxt2Dialog;

	//コンストラクタ

	public TINTxtToTinTxt2Action(boolean isThread, AppMediator appMediator){
		super(MENU_NAME, isThread, appMediator);
	}

	//メソッド

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense(){
		// Either condition grants the licence; nothing here resets it to false, so a granted
		// licence stays granted for this action instance.
		if(OptOpt.option_hokkai_jp_20181222()){
			this.hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			this.hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog(){
		
		processCheckLicense();

		// Without a licence the user may still continue; the flag is passed on to
		// TINTxtWriterUtil.saveTinTxt in process21, and the message says only part of the data
		// will be saved.
		if(!this.hasLicense){
			boolean okFlag = this.appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません");
			if(!okFlag){
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// Only the first call builds, packs and centers the dialog; later calls just reinitialize
		// it, so its size and position are kept.
		if (this.tinTxtToTinTxt2Dialog == null){
			tinTxtToTinTxt2Dialog = new TINTxtToTinTxt2Dialog(MENU_NAME,className,null,appMediator);
			tinTxtToTinTxt2Dialog.initialize();
			tinTxtToTinTxt2Dialog.pack();
			tinTxtToTinTxt2Dialog.setLocationToCenter(landFrame);
		}else{
			tinTxtToTinTxt2Dialog.initialize();

		}
		tinTxtToTinTxt2Dialog.setVisible(true);

		// ＯＫボタンが押下されなかった場合
		if(!tinTxtToTinTxt2Dialog.isOK()){
			return false;
		}

		return true;
	}

    

    /**
     * バッチからダイアログ更新
     */
    public void processDialogForBatch(File iniFile,Reportable reportable){
    	
    	processCheckLicense();
    	
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		if (this.tinTxtToTinTxt2Dialog == null){
			this.tinTxtToTinTxt2Dialog = new TINTxtToTinTxt2Dialog(this.menuName,className,iniFile,appMediator);
			this.tinTxtToTinTxt2Dialog.initialize();
			this.tinTxtToTinTxt2Dialog.pack();
			this.tinTxtToTinTxt2Dialog.setLocationToCenter(landFrame);
		}else{
			this.tinTxtToTinTxt2Dialog.updateIni(true, iniFile);
			this.tinTxtToTinTxt2Dialog.initialize();
		}
    }

	/**
	 * 処理本体
	 */
	@Override
	public boolean process00(CheckInfo infoOpen, CheckInfo infoSave, Rect3d rect3dWhole){

		process01(infoOpen, infoSave, rect3dWhole);

		return true;
	}

	private void process01(CheckInfo infoOpen, CheckInfo infoSave, Rect3d rect3dWhole){
		// A missing licence is reported but does not stop the run.
		if(!this.hasLicense){
			this.landReport.report(4, menuName + " - ライセンスが設定されていません");			
		}

		String openDirText = tinTxtToTinTxt2Dialog.getOpenTxt();
		// Each folder check returns before anything is read or written, so a bad input or output
		// path leaves no partial output.
		if(openDirText == null || openDirText.length() == 0){
			this.landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File openDir = new File(openDirText);
		if(!openDir.exists()){
			this.landReport.report(4, "入力フォルダ[" + openDirText + "]がありません");
			return;
		}

		String saveDirText = tinTxtToTinTxt2Dialog.getSaveTxt();
		if(saveDirText == null || saveDirText.length() == 0){
			this.landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File saveDir = new File(saveDirText);
		if(!saveDir.exists()){
			this.landReport.report(4, "出力フォルダ[" + saveDir + "]がありません");
			return;
		}

		// ログ書き込み
			
		this.landReport.report(3, "入力フォルダ " + openDir.getAbsolutePath());

		int coordNumber = this.tinTxtToTinTxt2Dialog.getCoordSystemNumber();
		this.landReport.report(3, "平面直角座標系番号 = " + coordNumber);

		// With the 2500 four-way split selected, the log shows that choice instead of the numeric
		// map level.
		if(this.tinTxtToTinTxt2Dialog.isMapLevel2500Four()){
			this.landReport.report(3, "地図情報レベル = 2500の4分割");
		}else{
			this.landReport.report(3, "地図情報レベル = " + this.tinTxtToTinTxt2Dialog.getMapLevel());
		}

		this.landReport.report(3, "出力フォルダ " + saveDir.getAbsolutePath());

		// 開く
		process02(openDir,saveDir,infoOpen,infoSave,rect3dWhole);

		// Runs after process02 even if it stopped early, but not when a folder check above failed.
		Geom2d.setMapToleranceDefault();
		this.appMediator.showReportLastRow();
		return;
	}

	private void process02(File openDir,File saveDir,CheckInfo infoOpen,CheckInfo infoSave,Rect3d rect3dWhole){

		File[] openFiles = TXTFileUtil.listupTxtFiles(openDir, landReport);
		// A null file list is treated the same as a folder with no .txt files.
		if(openFiles == null){
			landReport.report(4, openDir.getAbsolutePath() + "に.txtがありません");
			return;
		}

		DataSetOpen[] openDataArray = process10(openFiles,infoOpen,rect3dWhole);
		if(openDataArray == null){
			return;
		}

		process20(openDataArray,saveDir,infoOpen,infoSave);

		return;
	}

	private DataSetOpen[] process10(File[] openFiles,CheckInfo infoOpen,Rect3d rect3dWhole){

		// Reset so the info-list rows for opened files are numbered from 1 on each run.
		this.consecutiveChecked = 0;

		// 開く

		ArrayList<Object> openDataList = new ArrayList<Object>(openFiles.length);
		this.measureString0 = "TINの範囲を取得";
		this.measureCountAll = openFiles.length;
		for(int i=0;i<openFiles.length;i++){
			this.measureCountCurrent = i;
			this.measureString1 = (i+1) + " / " + openFiles.length + " " + openFiles[i].getName();

			DataSetOpen dataSetOpen = process11(openFiles[i],infoOpen,rect3dWhole);
			// Cancel is checked after each file; returning null makes process02 stop before any
			// sheet is written.
			if(this.measureCanceled){
				return null;
			}
			// Files that fail to read are skipped and are not counted in the totals below.
			if(dataSetOpen == null){
				continue;
			}

			openDataList.add(dataSetOpen);
		}
		this.measureString0 = null;
		this.measureString1 = null;

		if(openDataList.isEmpty()){
			return null;
		}

		Object[] openDataArray0 = openDataList.toArray();
		DataSetOpen[] openDataArray1 = new DataSetOpen[openDataArray0.length];
		System.arraycopy(openDataArray0, 0, openDataArray1, 0, openDataArray0.length);

		this.landReport.report(3, "入力のTIN(.txt)のファイル数 = " + openDataArray1.length);

		int countAll = 0;
		for(int i=0;i<openDataArray1.length;i++){
			countAll += openDataArray1[i].countTriangle;
		}
		this.landReport.report(3, "三角ポリゴンの総数 = " + Fmt.insertComma(countAll));

		this.appMediator.showReportLastRow();
		return openDataArray1;
	}

	/**
	 * Reads the whole file only to get its triangle count and bounding box; the triangles are
	 * dropped afterwards and read again per sheet in process21, so only one sheet's triangles are
	 * held at a time.
	 */
	private DataSetOpen process11(File openFile,CheckInfo infoOpen,Rect3d rect3dWhole){

		// テキスト読み込み
		TriPoint[] triPoint = TINTxtReader.createTriPointArray(openFile, this.landReport, true);
		if(triPoint == null){
			return null;
		}

		Rect3d rect3dOpen = new Rect3d();
		rect3dOpen.expand(triPoint);

		// 情報一覧への格納＆目視チェック
		this.consecutiveChecked++;
		Polyline3d marker = rect3dOpen.createPolyline3dBox1();
		Point3d center = rect3dOpen.createPoint3d();
		String dataText = "開く" + " " + openFile.getAbsolutePath();
		dataText += " 三角ポリゴン数=" + Fmt.insertComma(triPoint.length);
		// The same box polyline is passed as both marker arguments, and the box center becomes the
		// view point.
		infoOpen.addInfo(this.consecutiveChecked, dataText, marker,center,marker);

		// 範囲を広げる
		rect3dWhole.expand(rect3dOpen);

		// 入力されたTINの入れ物
		return new DataSetOpen(openFile,triPoint.length,rect3dOpen);
	}

	/**
	 * Per-file summary from the first pass; rect2dTriangle is the x/y part of the box, used for
	 * the sheet overlap test. Ordering is by file name only.
	 */
	private class DataSetOpen implements Comparable{
		File fileOpenTxt;

		int countTriangle;

		Rect3d rect3dTriangle;
		Rect2d rect2dTriangle;

		DataSetOpen(File fileOpenTxt,int countTriangle,Rect3d rect3dTriangle){
			this.fileOpenTxt = fileOpenTxt;
			this.countTriangle = countTriangle;
			this.rect3dTriangle = rect3dTriangle;
			this.rect2dTriangle = new Rect2d(rect3dTriangle.minX,rect3dTriangle.minY,rect3dTriangle.maxX,rect3dTriangle.maxY);
		}

		/**
		 * ファイル名のソート
		 */
		@Override
		public int compareTo(Object object){
			DataSetOpen dataSet = (DataSetOpen)object;
			return this.fileOpenTxt.getName().compareTo(dataSet.fileOpenTxt.getName());
		}
	}

	private void process20(DataSetOpen[] openDataArray,File saveDir,CheckInfo infoOpen,CheckInfo infoSave){

		// The extent is rebuilt from the read files alone, so sheets are computed only over data
		// that actually loaded.
		Rect3d rect3dWhole = new Rect3d();
		for(int i=0;i<openDataArray.length;i++){
			rect3dWhole.expand(openDataArray[i].rect3dTriangle);
		}

		// 保存

		int coordNumber = this.tinTxtToTinTxt2Dialog.getCoordSystemNumber();
		int mapLevel = this.tinTxtToTinTxt2Dialog.getMapLevel();
		boolean mapLevel2500Four = this.tinTxtToTinTxt2Dialog.isMapLevel2500Four();
		ArrayList<String> outputSheetName = new ArrayList<String>(10);
		ArrayList<Rect2d> rect2dList = new ArrayList<Rect2d>(10);

		// Fills the name and rectangle lists in step, so index i in both refers to the same sheet,
		// and returns the sheet count.
		int countSheet = SheetUtil.calcSheetRect(coordNumber, mapLevel, mapLevel2500Four, false,
				rect3dWhole.minX, rect3dWhole.minY, rect3dWhole.maxX, rect3dWhole.maxY,
				outputSheetName, rect2dList,this.landReport);

		Chk.wrt("TINTxtToTinTxt2Action::process20 countSheet=" + countSheet);
		// With no sheets, the failure goes to the error log and no file is written.
		if(countSheet == 0){
			ErrorLog.println("TINTxtToTinTxt2Action::process20 fail rect3dWhole " + rect3dWhole);
			return;
		}

		int countFileWrite = 0;

		ArrayList<Object> saveDataList = new ArrayList<Object>();
		// 連番を初期化
		this.consecutiveConfirm = 0;
		this.measureCountAll = outputSheetName.size();
		for(int i=0;i<countSheet;i++){
			this.measureCountCurrent = i;
			this.measureString0 = (i+1) + " / " + countSheet + " " + outputSheetName.get(i);
			boolean success = process21(openDataArray,outputSheetName.get(i),rect2dList.get(i),saveDir,saveDataList,infoSave);
			if(success){
				countFileWrite++;
			}
			// キャンセルされた場合は中断
			if(this.measureCanceled){
				return;
			}
		}

		this.landReport.report(3, "保存したTIN(.txt)ファイル数 = " + Fmt.insertComma(countFileWrite));

		if(!saveDataList.isEmpty()){
			Object[] saveDataArray0 = saveDataList.toArray();
			DataSetSave[] saveDataArray1 = new DataSetSave[saveDataArray0.length];
			System.arraycopy(saveDataArray0, 0, saveDataArray1, 0, saveDataArray0.length);

			// Sorting by file name makes the KML list follow the sheet names.
			Arrays.sort(saveDataArray1);
			this.processSaveKml(saveDataArray1);
		}
	}

	// 図郭ごとにTINを集めてクリッピングし、テキスト保存する
	private boolean process21(DataSetOpen[] openDataArray,String sheetName,Rect2d rect2d,File saveDir,ArrayList<Object> saveDataList,CheckInfo infoSave){

		// 保存するデータを集める
		ArrayList<Object> triPointList = new ArrayList<Object>(1000000);
		for(int i=0;i<openDataArray.length;i++){
			if(!openDataArray[i].rect2dTriangle.isIntersect(rect2d)){
				continue;
			}

			// テキスト読み込み
			TriPoint[] dataTriangle = TINTxtReader.createTriPointArray(openDataArray[i].fileOpenTxt, this.landReport, true);
			if(dataTriangle == null){
				continue;
			}

			for(int j=0;j<dataTriangle.length;j++){
				triPointList.add(dataTriangle[j]);
			}
		}

		if(triPointList.isEmpty()){
			return false;
		}

		// Copies the collected triangles into a typed array, the form the clipping call takes.
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList);
		Chk.wrt("TINTxtToTinTxt2Action::process21 triPoint.length = " + Fmt.insertComma(triPoint.length));

		// クリッピング
		triPoint = TINUtil.getClippedTriPoint(triPoint, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, null);
		// A null clip result counts as an empty sheet: no file is written and false is returned.
		if(triPoint == null){
			return false;
		}

		// テキスト保存
		File fileSaveTxt = new File(saveDir, sheetName + ".txt");
		boolean success = TINTxtWriterUtil.saveTinTxt(triPoint, fileSaveTxt, this.hasLicense, this.landReport);

		// 情報一覧への格納＆目視チェック
		Rect3d rect3dSave = new Rect3d();
		rect3dSave.expand(triPoint);
		// Added before the write result is checked, so the KML also lists sheets whose write
		// returned false.
		saveDataList.add(new DataSetSave(fileSaveTxt,triPoint.length,rect3dSave));
		// Only successful writes get an info-list row.
		if(success){
			Polyline3d marker = rect3dSave.createPolyline3dBox1();
			Point3d center = rect3dSave.createPoint3d();
			String dataText = "保存" + " " + fileSaveTxt.getAbsolutePath();
			dataText += " 三角ポリゴン数=" + Fmt.insertComma(triPoint.length);
			this.consecutiveConfirm++;
			infoSave.addInfo(this.consecutiveConfirm, dataText, marker,center,marker);
		}

		this.appMediator.showReportLastRow();
		return success;
	}

	/**
	 * Per-sheet summary of a saved file, sorted by file name for the KML.
	 */
	private class DataSetSave implements Comparable{
		File fileSaveTxt;

		int countTriangle;

		Rect3d rect3dTriangle;
		Rect2d rect2dTriangle;

		DataSetSave(File fileSaveTxt,int countTriangle,Rect3d rect3dTriangle){
			this.fileSaveTxt = fileSaveTxt;
			this.countTriangle = countTriangle;
			this.rect3dTriangle = rect3dTriangle;
			this.rect2dTriangle = new Rect2d(rect3dTriangle.minX,rect3dTriangle.minY,rect3dTriangle.maxX,rect3dTriangle.maxY);
		}

		/**
		 * ファイル名のソート
		 */
		@Override
		public int compareTo(Object object){
			DataSetSave dataSet = (DataSetSave)object;
			return this.fileSaveTxt.getName().compareTo(dataSet.fileSaveTxt.getName());
		}
	}

	private void processSaveKml(DataSetSave[] saveDataArray){

		String saveKmlText = this.tinTxtToTinTxt2Dialog.getSaveKml();
		// An empty KML path means no index is wanted.
		if(saveKmlText == null || saveKmlText.length() == 0){
			return;
		}
		// If the path has neither extension, .kml is appended: "out" becomes "out.kml" and
		// "out.txt" becomes "out.txt.kml", while "out.kmz" is kept.
		if(!StringUtil.isSameExtension(saveKmlText, "kml") && !StringUtil.isSameExtension(saveKmlText, "kmz")){
			saveKmlText += ".kml";
		}

		String[] fileNameArray = new String[saveDataArray.length];
		Rect3d[] rect3dArray = new Rect3d[saveDataArray.length];
		// Builds matching arrays of bare file names (not full paths) and 3D boxes, in the sorted
		// order.
		for(int i=0;i<saveDataArray.length;i++){
			fileNameArray[i] = saveDataArray[i].fileSaveTxt.getName();
			rect3dArray[i] = saveDataArray[i].rect3dTriangle;
		}
		File saveKmlFile = new File(saveKmlText);
		// The dialog's coordinate system number is passed along with the boxes.
		KMLSaveUtil.saveKmlFile(fileNameArray, rect3dArray, this.tinTxtToTinTxt2Dialog.getCoordSystemNumber(), saveKmlFile, landReport);
		return;
	}
}
