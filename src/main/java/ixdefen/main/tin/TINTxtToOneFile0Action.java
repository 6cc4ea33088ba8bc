/*
 * Merges every .txt TIN file in a chosen folder into one text file, one OBJ file, or both.
 * Optionally it keeps only the triangles whose center lies inside a range polygon built from
 * another file. processDialog or processDialogForBatch must first create the dialog, which
 * supplies every path and the coordinate system number. process00 then runs process01 and
 * process02, which check the inputs and call process10 (text output) and process20 (OBJ output);
 * each of these rereads every input file. The counter fields consecutiveChecked and
 * consecutiveConfirm are shared across these passes, and process20 reads consecutiveChecked to
 * tell whether the text pass already added the check entries.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TINTxtToOneFile0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)を1ファイルに";

	//設定ダイアログ
	private TINTxtToOneFile0Dialog tinTxtToOneFile0Dialog;

	public TINTxtToOneFile0Action(boolean initialHasLicense,
			                       AppMediator appMediator){
		super(MENU_NAME, initialHasLicense, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, never back to false, so once a license is found the
	 * action stays licensed.
	 */
	private void processCheckLicense(){
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog(){

		//ライセンス確認
		processCheckLicense();
		// Without a license the user may still continue after confirming; declining cancels the
		// action by returning false.
		if (!hasLicense){
			if (!appMediator.showConfirmDialog(MENU_NAME,
						"ライセンスが設定されていないので、一部の情報を改変します")){
				return false;
			}

		}

		//クラス名取得
		String className = Util.getClassName();

		//設定ダイアログ作成
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered once, then reused; later calls only
		// reinitialize its fields.
		if (tinTxtToOneFile0Dialog == null){
			tinTxtToOneFile0Dialog
			    = new TINTxtToOneFile0Dialog(MENU_NAME, className, null, appMediator);
			tinTxtToOneFile0Dialog.initialize();
			tinTxtToOneFile0Dialog.pack();
			tinTxtToOneFile0Dialog.setLocationToCenter(landFrame);

		}else{
			tinTxtToOneFile0Dialog.initialize();
		}

		//設定ダイアログ表示
		tinTxtToOneFile0Dialog.setVisible(true);

		//ダイアログでキャンセルされた場合
		if (!tinTxtToOneFile0Dialog.isOK()) return false;

		//OK
		return true;
	}

	/**
	 * Batch variant: it neither asks for license confirmation nor shows the dialog, and it passes
	 * newDirFile to the dialog; on reuse, updateIni runs before initialize.
	 */
	public void processDialogForBatch(File newDirFile, Reportable reportable){

		//ライセンス確認
		processCheckLicense();

		//クラス名取得
		String className = Util.getClassName();

		//設定ダイアログ作成
		LandFrame landFrame = appMediator.getLandFrame();

		if (tinTxtToOneFile0Dialog == null){
			tinTxtToOneFile0Dialog
			    = new TINTxtToOneFile0Dialog(menuName, className, newDirFile, appMediator);
			tinTxtToOneFile0Dialog.initialize();
			tinTxtToOneFile0Dialog.pack();
			tinTxtToOneFile0Dialog.setLocationToCenter(landFrame);

		}else{
			tinTxtToOneFile0Dialog.updateIni(true, newDirFile);
			tinTxtToOneFile0Dialog.initialize();
		}
	}
	/**
	 * Always returns true, whatever process01 reports.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoConfirmed,
			                  CheckInfo checkInfoCopied,
			                  Rect3d rect3dCopied){
		//実行
		process01(checkInfoConfirmed, checkInfoCopied, rect3dCopied);
		return true;
	}


	public void process01(CheckInfo checkInfoConfirmed,
			               CheckInfo checkInfoCopied,
			               Rect3d rect3dCopied){

		//ライセンスの確認
		if (!hasLicense){
			// A missing license is reported at level 4, but processing still continues.
			landReport.report(4,
					          menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoConfirmed, checkInfoCopied, rect3dCopied);
	}
	private void process02(CheckInfo checkInfoConfirmed,
			                CheckInfo checkInfoCopied,
                            Rect3d rect3dCopied){

		//読み込みfile作成
		File inFile = null;
		String openFile = tinTxtToOneFile0Dialog.getOpenFile();

		// A null or empty range file means no filtering, so rangeTriPointTile stays null; a named
		// file that does not exist aborts the whole run.
		if (openFile != null && openFile.length() > 0){
			inFile = new File(openFile);

			if (!inFile.exists()){
				landReport.report(4,
						          "範囲指定のファイル「" + openFile + "」がありません");
				return;
			}
		}

		//座標系番号取得
		int coordSystemNumber = tinTxtToOneFile0Dialog.getCoordSystemNumber();

		//範囲を示す三角ポリゴン
		TriPointTile rangeTriPointTile = null;

		// If the range polygon cannot be built, the run stops here without writing either output.
		if (inFile != null){
			rangeTriPointTile
					= DifferentExtensions.createTriPointTile(2,
					         inFile.getAbsolutePath(), coordSystemNumber, checkInfoConfirmed, appMediator);

			//範囲の三角ポリゴンが作成できなかった場合
			if (rangeTriPointTile == null){
				return;
			}
			appMediator.showReportLastRow();
		}

		String openTin = tinTxtToOneFile0Dialog.getOpenTin();

		//指定のフォルダ作成
		File listupDirectory = new File(openTin);

		// The TIN folder must exist; otherwise nothing is listed or written.
		if (!listupDirectory.exists()){
			landReport.report(4,
					          "TIN(.txt)のフォルダ「" + openTin + "」がありません");
			return;
		}

		File[] listupFiles = TXTFileUtil.listupTxtFiles(listupDirectory, landReport);

		//エラーが生じた場合
		if (listupFiles == null) return;

		//確定データ整理番号初期化
		consecutiveChecked = 0;
		// Both counters start at zero so process20 can tell whether process10 added any check
		// entries.
		consecutiveConfirm = 0;

		// The text pass runs before the OBJ pass; each pass skips itself when its save path is
		// empty.
		process10(listupFiles, rangeTriPointTile, checkInfoConfirmed, checkInfoCopied);
		appMediator.showReportLastRow();

		process20(listupFiles, rangeTriPointTile, checkInfoConfirmed, checkInfoCopied);
	}

	private void process10(File[] inTxtFiles, TriPointTile rangeTriPointTile,
			                CheckInfo checkInfoConfirmed,
			                CheckInfo checkInfoCopied){

		//保存TIN(.txt)作成
		String saveTinTxt = tinTxtToOneFile0Dialog.getSaveTinTxt();


		// An empty text save path skips text output but leaves the OBJ pass to run.
		if (saveTinTxt == null || saveTinTxt.length() == 0) return;

		// Appends the extension when it differs, e.g. "merged" becomes "merged.txt".
		if (!StringUtil.isSameExtension(saveTinTxt, "txt")){
			saveTinTxt += ".txt";
		}

		//保存fileなどの作成
		File saveFile = new File(saveTinTxt);
		try{
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			//(.txt)保存
			int numberSaved = process11(inTxtFiles, rangeTriPointTile, ps,
					                    checkInfoConfirmed, checkInfoCopied);
			// Closing flushes the buffered stream before the file is deleted or reported.
			ps.close();

			//保存した三角ポリゴンがない場合はfile削除
			if (numberSaved <= 0){
				// numberSaved is -1 after a cancel and 0 when nothing was kept; either way the
				// file is removed, so no partial or empty output remains.
				saveFile.delete();

			}else{
				//(.txt)保存完了
				landReport.reportSave(saveFile, "三角ポリゴンの数=" + Fmt.insertComma(numberSaved));
			}

		}catch (FileNotFoundException fnfe){
			landReport.report(4, "ファイル" + saveTinTxt + "が見つかりません");
		}
	}

	/**
	 * Sums each file's kept-triangle count into one total. It returns -1 as soon as a cancel is
	 * seen, so the caller deletes the output.
	 */
	private int process11(File[] inTxtFiles, TriPointTile rangeTriPointTile,
            PrintStream ps, CheckInfo checkInfoConfirmed,
            CheckInfo checkInfoCopied){

        //記録する三角ポリゴン数初期化
        int numberSaved = 0;

        //確定データ整理番号初期化
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        //測量図連続データ数
        measureCountAll = inTxtFiles.length;

		//コピー・確認
		for (int i = 0; i < inTxtFiles.length; i++){

			//測量図-連続データ番号
			measureCountCurrent = i;

			//測量図連続データ文字列
			measureString1 = (i + 1) + " / " + inTxtFiles[i].getName();

			//TXT形式のTINを一つにまとめる -- 範囲指定される場合
			int numberSavedCurrentFile = process12(inTxtFiles[i], rangeTriPointTile,
					                               ps, checkInfoConfirmed, checkInfoCopied);

			//中止が指示された場合
			if (measureCanceled) return -1;

			// Files that failed to read return 0 and add nothing to the total.
			if (numberSavedCurrentFile > 0) numberSaved += numberSavedCurrentFile;

			//ヒープメモリー表示
			appMediator.updateMemoryStatus();
		}

		return numberSaved;
	}

	private int process12(File inTxtFile, TriPointTile rangeTriPointTile,
                           PrintStream ps, CheckInfo checkInfoConfirmed,
                           CheckInfo checkInfoCopied){

		//TIN(.txt)を読み込む
		TriPoint[] inInfoPoints
		    = TINTxtReaderUtil.createTriPointArray(inTxtFile, landReport, true);

		// An unreadable file contributes no triangles and no check entry.
		if (inInfoPoints == null) return 0;

		//TIN(.txt)の範囲選定
		Rect3d boundary = new Rect3d();
		// Bounding box of every triangle in the file, kept or not. It supplies the box outline and
		// center point for the confirmed entry.
		boundary.expand(inInfoPoints);

		//範囲矩形、範囲中心点作成
		Polyline3d innerPutPolyline3d = boundary.createPolyline3dBox1();
		Point3d innerPutPoint3d = boundary.createPoint3d();

		//読み込まれた三角ポリゴン情報を確認ブロックに追加
		consecutiveChecked++;
		String innerPutInformation
				= inTxtFile.getName()
		        + " 記録されている三角ポリゴンの数="
		        + Fmt.insertComma(inInfoPoints.length);
		// The same box polyline is passed for both polyline arguments.
		checkInfoConfirmed.addInfo(consecutiveChecked,
				                    innerPutInformation,
				                    innerPutPolyline3d,
				                    innerPutPoint3d,
				                    innerPutPolyline3d);

		//三角ポリゴンの中心点
		Point3d centerPoint3d = new Point3d();

		//範囲内、範囲外の三角ポリゴン数を数える
		int numberInside = 0;
		// Filtering tests only the x and y of each triangle center; z is ignored.
		int numberOutside = 0;

		//一時的な範囲
		Rect3d copiedBoundary = new Rect3d();

		//inInfoPoints個の三角ポリゴンを繰り返す
		for (int i = 0; i < inInfoPoints.length; i++){

			//範囲指定がある場合 --> 範囲外の三角ポリゴンは飛ばす
			if (rangeTriPointTile != null){

				//三角ポリゴンの中心点
				inInfoPoints[i].getCenter(centerPoint3d);

				//範囲外の場合 --> 飛ばす
				if (!rangeTriPointTile.isInTriangle(centerPoint3d.x,
						                            centerPoint3d.y)){
					// Triangles outside the range are counted for the report but are neither
					// written nor added to copiedBoundary.
					numberOutside++;
					continue;
				}
			}

			//出力fileに三角ポリゴンの情報を追記する
			inInfoPoints[i].printToFile(ps);

			//一時的な範囲調整
			copiedBoundary.expand(inInfoPoints[i]);

			//3D範囲内の三角ポリゴン数
			numberInside++;
		}

		//範囲指定がある場合報告
		if (rangeTriPointTile != null){

			//範囲内の三角ポリゴン数表示
			String numberString1 = " 範囲内の三角ポリゴン数 = " + Fmt.insertComma(numberInside);

			// The inside and outside counts are reported only when a range is in use.
			landReport.report(3, numberString1);

			//範囲外の三角ポリゴン数表示
			String numberString2 = " 範囲外の三角ポリゴン数 = " + Fmt.insertComma(numberOutside);

			landReport.report(3, numberString2);
		}

		//保存INFOの記録
		if (numberInside > 0){

			//確定済の範囲に追加するためのpolyline3d, point3d作成
			Polyline3d copiedPolyline3d = copiedBoundary.createPolyline3dBox1();
			// The copied entry uses the box of the kept triangles only, so it can be smaller than
			// the confirmed box.
			Point3d copiedPoint3d = copiedBoundary.createPoint3d();

			//コピー済データ整理番号
			consecutiveConfirm++;

			// consecutiveConfirm advances only for files that kept at least one triangle. For
			// example, if only files 1 and 3 keep triangles, their entries are numbered 1 and 2.
			String moveInformation
			        = inTxtFile.getName() + " コピーした三角ポリゴンの数="
			        + Fmt.insertComma(numberInside);
			checkInfoCopied.addInfo(consecutiveConfirm,
					                 moveInformation,
					                 copiedPolyline3d,
					                 copiedPoint3d,
					                 copiedPolyline3d);
		}

		return numberInside;
	}

	private void process20(File[] inTxtFiles, TriPointTile rangeTriPointTile,
			CheckInfo checkInfoConfirmed, CheckInfo checkInfoCopied){

		//保存する.objfile の作成
		String saveTinObj = tinTxtToOneFile0Dialog.getSaveTinObj();

		// An empty OBJ save path skips the OBJ output entirely.
		if (saveTinObj == null || saveTinObj.length() == 0) return;

		// Appends ".obj" when the extension differs, e.g. "merged" becomes "merged.obj".
		if (!StringUtil.isSameExtension(saveTinObj, "obj")){
			saveTinObj += ".obj";
		}

		//記録する三角ポリゴン数初期化
        int numberSaved = 0;

        //.txt保存で確認ブロックに追加済みかどうか
        boolean infoAddedByTxt = consecutiveChecked > 0;

        //確定データ整理番号初期化
        consecutiveChecked = 0;
        // When the text pass already added entries, the first loop below passes null CheckInfo, so
        // files are not listed twice. When the text pass was skipped, this loop adds the entries
        // instead.
        consecutiveConfirm = 0;

        //範囲を確認するためのRect3d
		Rect3d boundary = new Rect3d();

        //測量図連続データ数
        measureCountAll = inTxtFiles.length;

		//範囲の確認
		for (int i = 0; i < inTxtFiles.length; i++){

			//測量図-連続データ番号
			measureCountCurrent = i;

			//測量図連続データ文字列
			measureString1 = (i + 1) + " / " + inTxtFiles[i].getName();

			//範囲と三角ポリゴン数を数える
			int numberSavedCurrentFile = process21(inTxtFiles[i], rangeTriPointTile,
					                               boundary, null,
					                               infoAddedByTxt ? null : checkInfoConfirmed,
					                               infoAddedByTxt ? null : checkInfoCopied);

			//中止が指示された場合
			if (measureCanceled) return;

			// The first loop only measures: it grows boundary and counts kept triangles so
			// OBJWriter can be created with the final extent and triangle total.
			if (numberSavedCurrentFile > 0) numberSaved += numberSavedCurrentFile;
		}

		//保存三角ポリゴン数がない場合は終了
		if (numberSaved <= 0) return;

		//報告の最終行を表示
		appMediator.showReportLastRow();

		//OBJWriterの作成
		Rect2d boundaryObj
		    = new Rect2d(boundary.minX, boundary.minY, boundary.maxX, boundary.maxY);
		// OBJWriter takes the 2D extent (x and y only) of all kept triangles and their total
		// count, both found by the first loop.
		OBJWriter objWriter = new OBJWriter(boundaryObj, numberSaved);

        //測量図連続データ数
        measureCountAll = inTxtFiles.length;

		//OBJfileへの追加
		numberSaved = 0;
		// The count restarts so the name reflects the triangles actually added in this second
		// loop. Passing boundary again leaves it unchanged, because the same triangles are
		// re-expanded.
		for (int i = 0; i < inTxtFiles.length; i++){

			//測量図-連続データ番号
			measureCountCurrent = i;

			//測量図連続データ文字列
			measureString1 = (i + 1) + " / " + inTxtFiles[i].getName();

			//OBJfileの作成  -- 範囲指定される場合
			int numberSavedCurrentFile = process21(inTxtFiles[i], rangeTriPointTile,
					                                boundary, objWriter,
					                                null, null);

			//中止が指示された場合
			if (measureCanceled) return;

			if (numberSavedCurrentFile > 0) numberSaved += numberSavedCurrentFile;

			//ヒープメモリー表示
			appMediator.updateMemoryStatus();
		}

		String objName = "三角ポリゴン数=" + Fmt.insertComma(numberSaved);

		// The writer is told when no license is set; this matches the confirm dialog's warning
		// that some information will be altered.
		boolean noLicense = !hasLicense;
		objWriter.writeObjFile(saveTinObj, landReport, objName, noLicense);
	}

	/**
	 * Shared by both OBJ loops: a null boundary, objWriter or CheckInfo turns off that part. The
	 * range filter and the kept-triangle count always apply.
	 */
	private int process21(File inTxtFile, TriPointTile rangeTriPointTile,
    Rect3d boundary, OBJWriter objWriter,
    CheckInfo checkInfoConfirmed, CheckInfo checkInfoCopied){

		//TIN(.txt)を読み込む
		TriPoint[] inInfoPoints
		  = TINTxtReaderUtil.createTriPointArray(inTxtFile,
				                                 landReport, true);

		if (inInfoPoints == null) return 0;

		//まず、範囲選定が必要
		Rect3d currentBoundary = new Rect3d();
		currentBoundary.expand(inInfoPoints);

		//範囲矩形、範囲中心点作成
		Polyline3d innerPutPolyline3d = currentBoundary.createPolyline3dBox1();
		Point3d innerPutPoint3d = currentBoundary.createPoint3d();

		//読み込まれた三角ポリゴン情報を確認ブロックに追加
		if (checkInfoConfirmed != null){
			consecutiveChecked++;
			String innerPutInformation
					= inTxtFile.getName()
			        + " 記録されている三角ポリゴンの数="
			        + Fmt.insertComma(inInfoPoints.length);
			checkInfoConfirmed.addInfo(consecutiveChecked,
					                    innerPutInformation,
					                    innerPutPolyline3d,
					                    innerPutPoint3d,
					                    innerPutPolyline3d);
		}

		//三角ポリゴンの中心点
		Point3d centerPoint3d = new Point3d();

		//範囲内、範囲外の三角ポリゴン数を数える
		int numberInside = 0;
		int numberOutside = 0;

		//一時的な範囲
		Rect3d copiedBoundary = new Rect3d();

		//inInfoPoints個の三角ポリゴンを繰り返す
		for (int i = 0; i < inInfoPoints.length; i++){

			//範囲指定がある場合 --> 範囲外の三角ポリゴンは飛ばす
			if (rangeTriPointTile != null){

				//三角ポリゴンの中心点
				inInfoPoints[i].getCenter(centerPoint3d);

				//範囲外の場合 --> 飛ばす
				if (!rangeTriPointTile.isInTriangle(centerPoint3d.x,
						                            centerPoint3d.y)){
					numberOutside++;
					continue;
				}
			}

			//範囲指定を行う場合
			if (boundary != null){
				// boundary accumulates across all files, unlike currentBoundary and
				// copiedBoundary, which cover only this file.
				boundary.expand(inInfoPoints[i]);
			}

			//OBJfileに三角ポリゴンの情報を追記する
			if (objWriter != null){
				// Triangles are added only in the second loop, where objWriter is non-null.
				objWriter.addTriPoint(inInfoPoints[i]);
			}

			//一時的な範囲調整
			copiedBoundary.expand(inInfoPoints[i]);

			//範囲内の三角ポリゴン数
			numberInside++;
		}

		//範囲指定がある場合報告
		if (rangeTriPointTile != null){

			//範囲内の三角ポリゴン数表示
			String numberString1 = " 範囲内の三角ポリゴン数 = " + Fmt.insertComma(numberInside);

			landReport.report(3, numberString1);

			//範囲外の三角ポリゴン数表示
			String numberString2 = " 範囲外の三角ポリゴン数 = " + Fmt.insertComma(numberOutside);

			landReport.report(3, numberString2);
		}

		//保存INFOの記録
		if (numberInside > 0 && checkInfoCopied != null){

			//確定済の範囲に追加するためのpolyline3d, point3d作成
			Polyline3d copiedPolyline3d = copiedBoundary.createPolyline3dBox1();
			// The copied entry uses the box of the kept triangles, and it is recorded only when a
			// CheckInfo was passed and at least one triangle was kept.
			Point3d copiedPoint3d = copiedBoundary.createPoint3d();

			//コピー済データ整理番号
			consecutiveConfirm++;

			String moveInformation
			        = inTxtFile.getName() + " コピーした三角ポリゴンの数="
			        + Fmt.insertComma(numberInside);
			checkInfoCopied.addInfo(consecutiveConfirm,
					                 moveInformation,
					                 copiedPolyline3d,
					                 copiedPoint3d,
					                 copiedPolyline3d);
		}

		// Returns the number of triangles kept after range filtering, or 0 when the file could not
		// be read.
		return numberInside;
	}
}
