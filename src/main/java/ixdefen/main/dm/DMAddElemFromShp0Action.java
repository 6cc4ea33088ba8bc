/*
 * Reads polylines from one shapefile or from every .shp file in a folder, then adds them to one DM
 * file or to every DM file in a folder and saves each result. Before a polyline is added it is
 * clipped to each DM file's sheet rectangle. processDialog or processDialogForBatch must run
 * first: they create the dialog, and every later step reads its settings from it. process00 then
 * runs the chain process01 to process06. Each step reports, checks a setting and calls the next
 * one. A failed check reports at level 4 and returns, which ends the run.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
DMに要素(ポリライン)を追加アクションクラス(ブレークライン)
*/
public class DMAddElemFromShp0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass constructor and the dialog constructor, and used as the caption of
	 * the license confirm dialog.
	 */
	private static final String MENU_NAME = "DMにシェープを追加(ブレークライン)";


	/**
	設定ダイアログ
	*/
	private DMAddElemFromShp0Dialog dmAddElemFromShp0Dialog;



	public DMAddElemFromShp0Action(boolean isOnlyBatch, AppMediator appMediator){
		super(MENU_NAME, isOnlyBatch, appMediator);
	}

	/**
	 * Can only set hasLicense to true and never clears it, so once a check passes the flag stays
	 * true for this action object.
	 */
	private void processCheckLicense(){
		boolean isLicenseOK = AppOpt.isLicenseOK();
		if(isLicenseOK == true) hasLicense = true;
	}




	/**
	ダイアログで条件設定をし、処理を実行し、ログに出力
	メニューから起動
	@return	OKボタンが押されたときtrue
	*/
	@Override
	public boolean processDialog(){
		processCheckLicense();
		// Without a license the user may still continue, and the run then goes on with hasLicense
		// false; answering no cancels the whole action.
		if(hasLicense == false){
			boolean isConfirmed = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしません");
			if(isConfirmed == false) return false;
		}



		String className = Util.getClassName();
		Chk.wrt("DMAddElemFromShp0Action::processDialog classNameAction=[" + className + "」");

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centers the dialog; later calls just initialize it again
		// and keep its current position.
		if(dmAddElemFromShp0Dialog == null){
			dmAddElemFromShp0Dialog = new DMAddElemFromShp0Dialog(MENU_NAME, className, null, appMediator);
			dmAddElemFromShp0Dialog.initialize();
			dmAddElemFromShp0Dialog.pack();
			dmAddElemFromShp0Dialog.setLocationToCenter(landFrame);
		}
		else{
			dmAddElemFromShp0Dialog.initialize();
		}

		dmAddElemFromShp0Dialog.setVisible(true);
		if(dmAddElemFromShp0Dialog.isOK() == false){ // 「取消」(キャンセル)ボタンが選択された
			return false;
		}

		// True only means the settings were accepted; the processing itself starts later through
		// process00.
		return true;
	}


	/**
	バッチ処理用にiniから処理
	バッチから起動(processが処理の実態)
	@param	file 設定ini
	@param	landReport 出力
	*/
	public void processDialogForBatch(File file, Reportable landReport){
		// Unlike processDialog, batch mode asks no question when the license is missing; process01
		// only reports it.
		processCheckLicense();



		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The ini file reaches the constructor only on the first call; on later calls updateIni
		// re-reads the given file before initialize.
		if(dmAddElemFromShp0Dialog == null){
			dmAddElemFromShp0Dialog = new DMAddElemFromShp0Dialog(MENU_NAME, className, file, appMediator);
			dmAddElemFromShp0Dialog.initialize();
			dmAddElemFromShp0Dialog.pack();
			dmAddElemFromShp0Dialog.setLocationToCenter(landFrame);
		}
		else{
			dmAddElemFromShp0Dialog.updateIni(true, file); // iniを読みなおす
			dmAddElemFromShp0Dialog.initialize();
		}
	}


	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d targetRect3d){
		// Returns true even when a later step stopped on a check; failures are only visible in the
		// report.
		process01(checkInfo, confirmInfo, targetRect3d);
		return true;
	}


	/**
	実施
	*/
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d targetRect3d){
		// A missing license is reported but does not stop processing; hasLicense is passed on to
		// saveDmfile.
		if(hasLicense == false){
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}



		process02(checkInfo, confirmInfo, targetRect3d);
	}

	/**
	追加する要素の分類コードと取得年月を出力
	*/
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d targetRect3d){
		// These values are only logged here; process06 reads them from the dialog again for each
		// DM file.
		int classCodeDesignation = dmAddElemFromShp0Dialog.getClassCodeDesignation();
		landReport.report(3, " 追加する要素の分類コード = " + classCodeDesignation);

		String getDate = dmAddElemFromShp0Dialog.getGetDate();
		landReport.report(3, " 取得年月 = " + getDate);

		process03(checkInfo, confirmInfo, targetRect3d);
	}

	/**
	シェープ・ポリライン取得
	*/
	public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d targetRect3d){

		// シェープ・ポリライン取得
		Polyline3d[] polyline3d = processOpenShpPolyline0(checkInfo, confirmInfo);
		// Null means a shapefile setting was invalid, and the reason has already been reported, or
		// that no polyline with at least two points was read.
		if(polyline3d == null) return;

		Chk.wrt("DMAddElemFromShp0Action::process03 polyline3d.length = " + Fmt.insertComma(polyline3d.length));

		landReport.report(3, "シェープファイルからのポリゴン・ポリラインの数 = " + Fmt.insertComma(polyline3d.length));

		process04(polyline3d, checkInfo, confirmInfo, targetRect3d);
	}


	/**
	確認する地図情報ファイルの指定
	*/
	public void process04(Polyline3d[] polyline3d, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d targetRect3d){

		boolean isFileOrFolderFileDm = dmAddElemFromShp0Dialog.isFileOrFolderFileDm();
		// In folder mode the input and output must both be existing folders and the input must
		// hold at least one DM file; otherwise nothing is written.
		if(isFileOrFolderFileDm == false){ // フォルダを使う設定
			String openDm = dmAddElemFromShp0Dialog.getOpenDm();
			if(openDm == null || openDm.length() == 0){
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folderOpenDm = new File(openDm);
			if(folderOpenDm.exists() == false){
				landReport.report(4, openDm + " フォルダがありません");
				return;
			}
			if(folderOpenDm.isDirectory() == false){
				landReport.report(4, openDm + " はフォルダではありません");
				return;
			}
			File[] dmFileArray = DMFileUtil.listupDmFiles(folderOpenDm, landReport);
			if(dmFileArray == null || dmFileArray.length == 0){
				landReport.report(4, openDm + " フォルダにDMファイルがありません");
				return;
			}

			String saveDm = dmAddElemFromShp0Dialog.getSaveDm();
			if(saveDm == null || saveDm.length() == 0){
				landReport.report(4, "出力フォルダが指定されていません");
				return;
			}
			File folderSaveDm = new File(saveDm);
			if(folderSaveDm.exists() == false){
				landReport.report(4, saveDm + " フォルダがありません");
				return;
			}
			if(folderSaveDm.isDirectory() == false){
				landReport.report(4, saveDm + " はフォルダではありません");
				return;
			}



			landReport.report(3, "入力フォルダ " + folderOpenDm.getAbsolutePath());
			landReport.report(3, "出力フォルダ " + folderSaveDm.getAbsolutePath());

			// 1件ずつ処理
			measureCountAll = dmFileArray.length;
			// measureCountCurrent is zero-based while the text is one-based; with 3 files, the
			// second gives index 1 and "2 / 3 name".
			for(int i = 0; i < dmFileArray.length; i++){
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + dmFileArray.length + " " + dmFileArray[i].getName();

				// The output file keeps the input file's name inside the output folder.
				File fileSave = new File(folderSaveDm, dmFileArray[i].getName());
				// The count returned by process05 is ignored, so a DM file that cannot be read
				// does not stop the loop.
				process05(dmFileArray[i], polyline3d, fileSave, checkInfo, confirmInfo);
			}
		}
		else{ // 1つのDMファイルを使う設定
			String openDm = dmAddElemFromShp0Dialog.getOpenDm();
			if(openDm == null || openDm.length() == 0){
				landReport.report(4, "DMの入力フォルダが指定されていません");
				return;
			}
			File fileOpenDm = new File(openDm);
			if(fileOpenDm.exists() == false){
				landReport.report(4, openDm + " ファイルがありません");
				return;
			}
			if(fileOpenDm.isFile() == false){
				landReport.report(4, openDm + " ファイルではありません");
				return;
			}

			// In single-file mode only the output path string is checked, not whether its folder
			// exists.
			String saveDm = dmAddElemFromShp0Dialog.getSaveDm();
			if(saveDm == null || saveDm.length() == 0){
				landReport.report(4, "出力ファイルが指定されていません");
				return;
			}

			process05(fileOpenDm, polyline3d, new File(saveDm), checkInfo, confirmInfo);
		}



		return;
	}



	/**
	1つのDMファイルを更新
	*/
	public int process05(File fileOpenDm, Polyline3d[] polyline3d, File fileSave, CheckInfo checkInfo, CheckInfo confirmInfo){
		Chk.wrt("DMAddElemFromShp0Action::process21 called fileOpenDm = " + fileOpenDm.getAbsolutePath());


		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		// An unreadable DM file returns -1 before anything is logged or saved.
		if(dmData == null) return -1;

		landReport.reportOpen(fileOpenDm); // ログのOpen

		// ポリライン追加
		int addedCount = process06(dmData, polyline3d, checkInfo, confirmInfo);
		landReport.report(3, "追加した要素数 = " + Fmt.insertComma(addedCount));


		// The file is saved even when no element was added, so every readable input gets an
		// output.
		DMWriteUtil.saveDmfile(dmData, fileSave, hasLicense, landReport);

		// 確認用のデータを出力
		Rect3d rect3d = dmData.getBoundingBox();
		// confirmInfo gets one entry per DM file: the outline of its bounding box and a point
		// taken from that box. consecutiveConfirm numbers these entries across all files.
		Polyline3d polylineConfirm = rect3d.createPolyline3dBox1();
		Point3d point3dConfirm = rect3d.createPoint3d();
		consecutiveConfirm++;
		confirmInfo.addInfo(consecutiveConfirm, dmData.getFileName(), polylineConfirm, point3dConfirm, polylineConfirm);

		return addedCount;
	}


	/**
	DMにポリラインを追加
	*/
	private int process06(DMData dmData, Polyline3d[] polyline3d, CheckInfo checkInfo, CheckInfo confirmInfo){
		int classCodeDesignation = dmAddElemFromShp0Dialog.getClassCodeDesignation();
		String getDate = dmAddElemFromShp0Dialog.getGetDate();

		int addedCount = 0;

		// The sheet rectangle serves both as a quick overlap test and as the clip window.
		Rect2d rect2d = dmData.getSheetRect();


		for(int i = 0; i < polyline3d.length; i++){
			// Comparing the polyline's 2D bounding rectangle with the sheet skips lines that are
			// clearly outside before the more costly clipping.
			boolean isInMesh = polyline3d[i].createRect2d().isIntersect(rect2d);
			if(isInMesh == false) continue; // 次のポリライン

			// A line can leave the sheet and enter it again, so clipping may return several
			// pieces, and each piece is added separately.
			Polyline3d[] polyline3dInside = PolylineClipUtil.getInsidePolyline(polyline3d[i], rect2d);
			if(polyline3dInside == null) continue;

			Chk.wrt("DMAddElemFromShp0Action::process06 polyline3dInside.length = " + Fmt.insertComma(polyline3dInside.length));

			for(int j = 0; j < polyline3dInside.length; j++){
				// Tells addPolyline whether the piece's z values are defined; pieces whose
				// elevation is undefined are still added.
				boolean hasZ = polyline3dInside[j].isUndefElevation() == false;
				// Each clipped piece becomes one element with the dialog's class code and date, so
				// addedCount counts pieces, not source polylines.
				dmData.addPolyline(false, classCodeDesignation, 0, 9, 9, 0, getDate,
						polyline3dInside[j].size(),
						polyline3dInside[j].getX(),
						polyline3dInside[j].getY(),
						polyline3dInside[j].getZ(),
						hasZ
						);


				// checkInfo receives a clone of the piece whose recorded point is its first
				// vertex; consecutiveChecked numbers these entries across all DM files.
				Polyline3d polylineChecked = (Polyline3d)polyline3dInside[j].clone();
				Point3d point3dChecked = polylineChecked.getFirstPoint();

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, dmData.getSheetNumber() + " 追加した線(E2)", polylineChecked, point3dChecked, polylineChecked);

				addedCount++;
			}
		}

		return addedCount;
	}






	/**
	シェープファイルを開く
	@return	Polyline3d
	*/
	public Polyline3d[] processOpenShpPolyline0(CheckInfo checkInfo, CheckInfo confirmInfo){
		// The capacity only presizes the list; it does not limit how many polylines are read.
		ArrayList<Polyline3d> polyline3dTL = new ArrayList<>(10000);

		boolean isFileOrFolderFileShp = dmAddElemFromShp0Dialog.isFileOrFolderFileShp();
		if(isFileOrFolderFileShp == false){ // フォルダを使う設定
			String openShp = dmAddElemFromShp0Dialog.getOpenShp();
			if(openShp == null || openShp.length() == 0){
				landReport.report(4, "シェープファイルの入力フォルダが指定されていません");
				return null;
			}
			File folderOpenShp = new File(openShp);
			if(folderOpenShp.exists() == false){
				landReport.report(4, openShp + "　フォルダがありません");
				return null;
			}
			if(folderOpenShp.isDirectory() == false){
				landReport.report(4, openShp + "　はフォルダではありません");
				return null;
			}

			// Only files with the extension shp in this folder are used.
			File[] shpFileArray = FileFileUtil.listupFileWithExtension(folderOpenShp, "shp", null);
			if(shpFileArray == null || shpFileArray.length == 0){
				landReport.report(4, openShp + "　フォルダにファイルがありません");
				return null;
			}

			landReport.report(3, "入力フォルダ " + folderOpenShp.getAbsolutePath());

			// The polylines of every shapefile go into one shared list, and that combined set is
			// applied to each DM file.
			for(int i = 0; i < shpFileArray.length; i++){
				processOpenShpPolyline1(shpFileArray[i], polyline3dTL);
			}

		}
		else{ // 1つのシェープファイルを使う設定
			String openShp = dmAddElemFromShp0Dialog.getOpenShp();
			if(openShp == null || openShp.length() == 0){
				landReport.report(3, "シェープファイルの入力ファイルが指定されていません");
				return null;
			}

			File fileOpenShp = new File(openShp);
			if(fileOpenShp.exists() == false){
				landReport.report(4, openShp + " ファイルがありません");
				return null;
			}
			if(fileOpenShp.isFile() == false){
				landReport.report(4, openShp + " はファイルではありません");
				return null;
			}

			landReport.report(3, "入力ファイル " + fileOpenShp.getAbsolutePath());

			processOpenShpPolyline1(fileOpenShp, polyline3dTL);
		}

		// An empty result becomes null so that process03 stops before any DM file is opened.
		if(polyline3dTL.isEmpty()) return null;
		return Polyline3dUtil.systemArraycopy(polyline3dTL);
	}

	/**
	ポリライン取得
	@param	polyline3dTL 取得したポリラインを追加するリスト
	*/
	private void processOpenShpPolyline1(File fileOpenShp, ArrayList<Polyline3d> polyline3dTL){

		LandFrame landFrame = appMediator.getLandFrame();
		SHPData shpData = SHPReadUtil.readShapeFile(fileOpenShp, landReport, landFrame);
		// A shapefile that cannot be read, or has no polyline array, adds nothing, and the other
		// files are still read.
		if(shpData == null) return;

		SHPPolyline[] shpPolyline = shpData.getPolylineArray();
		if(shpPolyline == null) return;

		for(int i = 0; i < shpPolyline.length; i++){

			Polyline3d polyline3d = shpPolyline[i].createPolyline3d();
			// Records with fewer than two points cannot form a segment and are dropped; a
			// one-point record, for example, is skipped.
			if(polyline3d.size() > 1) polyline3dTL.add(polyline3d); // 2点以上で
		}
	}
}
