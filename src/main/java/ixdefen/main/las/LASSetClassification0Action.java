/*
 * Sets the LAS Classification value of points that match reference points loaded from text files.
 * The dialog supplies the settings, either shown on screen or loaded from a batch ini. process00
 * then runs a chain of steps: process01 and process02 check the licence and the sphere radius, and
 * process03 resolves the input LAS files and loads the reference folders into DataSet entries.
 * process04 and process05 rewrite each LAS file in turn, and processSaveLas writes the result. The
 * DataSet array is shared by every LAS file, so its hit counters add up across the whole run.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** 
* 参照テキストの点に一致するLASポイントのClassificationをセットするAction
 *	<BR>オプションで全てのポイントを一旦 1 Unclassified にした後処理
*/
public class LASSetClassification0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Created on first use and then reused; later calls only re-initialize it, so it keeps its
	 * window position.
	 */
	private LASSetClassification0Dialog lasSetClassification0Dialog;
	
	private static final String MENU_NAME = "LASのClassificationをセット(.txt指定)";
	
	public LASSetClassification0Action(boolean can_check, AppMediator appMediator) {
		super(MENU_NAME, can_check, appMediator);
	}
	
	/**
	 *	ライセンスが設定されているかのチェック　特定オプション、またはライセンスによる許可
	*/
	private void processCheckLicense() {
		//特定オプションならライセンスチェック無し
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		
		//ライセンスが設定されていれば計算すべては有効
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 *	ダイアログ画面を表示しパラメータを設定する
	*/
	@Override
	public boolean processDialog() {
		processCheckLicense(); //ライセンスが設定されているかのチェック

		String strTitle = Util.getClassName();

		// Without a licence the user can still continue; the licence flag is later passed to the
		// writer, which decides what gets saved.
		if (!hasLicense) {
			//ライセンス無しの場合メッセージを表示する
			boolean canNext = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
			if (!canNext) {
				return false; //キャンセル
			}
		}

		LandFrame landMain = appMediator.getLandFrame();
		if (this.lasSetClassification0Dialog == null) {
			this.lasSetClassification0Dialog = new LASSetClassification0Dialog(MENU_NAME, strTitle, null, appMediator);
			this.lasSetClassification0Dialog.initialize();
			this.lasSetClassification0Dialog.pack();
			this.lasSetClassification0Dialog.setLocationToCenter(landMain);
		} else {
			this.lasSetClassification0Dialog.initialize();
		}

		lasSetClassification0Dialog.setVisible(true);

		if (!lasSetClassification0Dialog.isOK()) {
			return false; //キャンセル
		}
		return true; //OK
	}

	/**
	 *	ダイアログのパラメータを設定する（画面は表示しない）
	 *	<BR>コマンドバッチから読み込まれたiniを使用する
	 *	@param batchFile コマンドバッチのファイル
	 *	@param reportable レポート
	*/
	public void processDialogForBatch(File batchFile, Reportable reportable) {

		processCheckLicense(); //ライセンスが設定されているかのチェック

		String strTitle = Util.getClassName();

		LandFrame landMain = appMediator.getLandFrame();
		if (this.lasSetClassification0Dialog == null) {
			this.lasSetClassification0Dialog = new LASSetClassification0Dialog(MENU_NAME, strTitle, batchFile, appMediator);
			this.lasSetClassification0Dialog.initialize();
			this.lasSetClassification0Dialog.pack();
			this.lasSetClassification0Dialog.setLocationToCenter(landMain);
		} else {
			this.lasSetClassification0Dialog.updateIni(true, batchFile);
			this.lasSetClassification0Dialog.initialize();
		}
	}

	/**
	 *	処理の実行
	 *	@param csvRangeInfo 参照CSVの範囲表示
	 *	@param lasRangeInfo 対象LASの範囲表示
	 *	@param rect3d この画面では使用しない
	*/
	@Override
	public boolean process00(CheckInfo csvRangeInfo, CheckInfo lasRangeInfo, Rect3d rect3d) {
		// Returns true even when a later step stops early, for example on a bad radius, a missing
		// file or no reference data.
		process01(csvRangeInfo, lasRangeInfo, rect3d);
		return true;
	}

	private void process01(CheckInfo csvRangeInfo, CheckInfo lasRangeInfo, Rect3d rect3d) {

		//ライセンス無しの場合はエラーメッセージを表示する
		if (!hasLicense) {
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		process02(csvRangeInfo, lasRangeInfo, rect3d);
	}

	/**
	 *	パラメータ取得と範囲チェック
	*/
	private void process02(CheckInfo csvRangeInfo, CheckInfo lasRangeInfo, Rect3d rect3d) {
		boolean resetClass = lasSetClassification0Dialog.isResetClassificationToOne();
		landReport.report(3, "Classificationの値を一旦全て 1 Unclassified にする = " + resetClass);
		
		//同一ＸＹＺ座標の点 と 球内の点 の判定フラグ
		boolean processDeleteSame = lasSetClassification0Dialog.isProcessDeleteSame();
		boolean processDeleteSphere = lasSetClassification0Dialog.isProcessDeleteSphere();
		landReport.report(3, "同一XYZ座標のポイントを削除 = " + processDeleteSame);
		landReport.report(3, "球内のポイントを削除 = " + processDeleteSphere);

		//球半径取得
		if (processDeleteSphere) {
			double sphereR = lasSetClassification0Dialog.getSphereRadius();
			// A zero or negative radius stops the run before any file is read, but only when the
			// sphere option is on.
			if (sphereR <= 0) {
				landReport.report(4, "ダイアログで指定されている半径が" + sphereR + "です");
				return;
			}
			landReport.report(3, "球の半径 = " + sphereR);
		}

		process03(csvRangeInfo, lasRangeInfo, rect3d);
	}
	
	/**
	 *	実作業
	*/
	private void process03(CheckInfo csvRangeInfo, CheckInfo lasRangeInfo, Rect3d rect3d) {
		// Single-file mode and folder mode also decide how the save path is built in process04.
		boolean fileOrFolderSet = lasSetClassification0Dialog.isFileOrFolderFile(); //true = ファイル単体、false = ディレクトリ
		File[] inLas = null; //ファイル単体または、フォルダ内LASのList

		//ファイルかディレクトリかのオプション設定
		String openLas = lasSetClassification0Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			landReport.report(4, "対象のLASファイルが指定されていません");
			return;
		}
		if (fileOrFolderSet) {
			inLas = new File[1];
			inLas[0] = new File(openLas);
			if (!inLas[0].exists()) {
				landReport.report(4, inLas[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			File dirInLas = new File(openLas);
			if (!dirInLas.exists()) {
				landReport.report(4, dirInLas.getAbsolutePath() + "がありません");
				return;
			}
			// A null result means no LAS files could be listed, and the run stops here.
			inLas = LASFileUtil.listupLasFiles(dirInLas, landReport);
			if (inLas == null) {return;}
		}

		//参照用簡易CSV
		DataSet[] dataSet = processOpenCsv0(csvRangeInfo);
		// Null means none of the five reference folders yielded any points, so there is nothing to
		// match against.
		if (dataSet == null) {return;}

		//レポートの最終行を表示
		appMediator.showReportLastRow();

		//メモリ状態の表示を更新
		appMediator.updateMemoryStatus();

		//LAS書き換え＆保存
		process04(inLas, dataSet, csvRangeInfo, lasRangeInfo);

		// These counts are totals over every LAS file, because the same DataSet objects are used
		// for all of them.
		for (int ii = 0; ii < dataSet.length; ii++) {
			Chk.wrt("LASSetClassification0Action::process03 ii = " + ii + " dataSet.count = " + Fmt.insertComma(dataSet[ii].getCount()));
		}
	}

	/**
	 *	実作業　読み込み＆保存
	 *	@param preLasList 書き換えるLAS
	 *	@param dataSet　参考用CSV
	*/
	private void process04(File[] preLasList, DataSet[] dataSet, CheckInfo csvRangeInfo, CheckInfo lasRangeInfo) {

		// The three measure fields are the progress values read by the inherited progress display.
		this.measureCountAll = preLasList.length; //変換するLASファイルの件数

		//LASファイル毎に読み込み書き出し
		for (int ii = 0; ii < preLasList.length; ii++) {

			this.measureCountCurrent = ii; //進捗計算用の現在件数

			//進捗計算用の処理表示
			this.measureString0 = (ii + 1) + " / " + preLasList.length + " " + preLasList[ii].getAbsolutePath();

			File afterLas = null;
			String afterDirOrFile = lasSetClassification0Dialog.getSaveLas();
			// When no save location is given, afterLas stays null and process05 still classifies
			// and reports, but writes nothing.
			if (afterDirOrFile != null && afterDirOrFile.length() > 0) { //保存先が指定された場合のみ
				if (lasSetClassification0Dialog.isFileOrFolderFile()) { //指定されたファイル
					//.las を付加
					if (!StringUtil.isSameExtension(afterDirOrFile, "las")) {
						// For example, a save path of "out" becomes "out.las", while "out.las" is
						// left unchanged.
						afterDirOrFile = afterDirOrFile + ".las";
					}
					afterLas = new File(afterDirOrFile);
				} else { //フォルダを指定　相手のファイル名を使って .las を付加
					File outDir = new File(afterDirOrFile);
					if (!outDir.exists()) {
						landReport.report(4, outDir.getAbsolutePath() + " 出力のフォルダがありません");
						// This returns from the whole loop, so the current file and all remaining
						// files are skipped.
						return;
					}
					String nameBody = StringUtil.getBodyName(preLasList[ii].getName());
					afterLas = new File(outDir, nameBody + ".las");
				}
			}

			process05(preLasList[ii], dataSet, afterLas, csvRangeInfo, lasRangeInfo);

			appMediator.showReportLastRow(); //レポートの最終行を表示

			appMediator.updateMemoryStatus(); //メモリ状態の表示を更新
		}
	}
	
	/**
	 *	実作業　読み込み＆保存　コア
	*/
	private void process05(File preFileLas, DataSet[] dataSet, File afterFileLas, CheckInfo csvRangeInfo, CheckInfo lasRangeInfo) {

		//LAS読み込み
		LASData lasData = LASReaderUtil.readLasFile(preFileLas, null, this.landReport, false, appMediator.getLandFrame());
		if (lasData == null) {
			Chk.wrt("LASMergeLasToLasAction::process05 for " + preFileLas.getAbsolutePath());
			return;
		}

		Rect3d preRect3d = lasData.getRect3d();
		if (preRect3d != null) {
			Polyline3d box = preRect3d.createPolyline3dBox1();
			Point3d piv = preRect3d.createPoint3d(); //中心点
			// The counter is incremented before each entry, so each LAS range entry gets its own
			// id; all CSV ranges use id 0.
			this.consecutiveConfirm++;
			lasRangeInfo.addInfo(this.consecutiveConfirm, "対象のLASの範囲 " + preFileLas.getName(), box, piv, box);
		}

		//同一ＸＹＺ座標の点 と 球内の点 の判定フラグ
		boolean processDeleteSame = lasSetClassification0Dialog.isProcessDeleteSame();
		boolean processDeleteSphere = lasSetClassification0Dialog.isProcessDeleteSphere();
		double sphereR = 0;
		if (processDeleteSphere) {sphereR = lasSetClassification0Dialog.getSphereRadius();}

		//LASの全ポイント
		LASPoint[] lasPoint = lasData.getLasPoint();
		Chk.wrt("LASMergeLasToLasAction::process05 lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		//一旦、全てのポイントの Classification を 1) Unclassified にするか
		boolean resetClass = lasSetClassification0Dialog.isResetClassificationToOne();

		int updatePoint = 0; //Classificationを書き換えたポイントの数
		int countNotUpdated = 0; //更新されなかったポイントの数
		for (int iii = 0; iii < lasPoint.length; iii++) {

			// The reset runs before matching, so a point that matches nothing ends up as 1 and not
			// as its old value.
			if (resetClass) {lasPoint[iii].setClassification((byte)1);}

			boolean b = false; //点のClassification書き換えが為されたのかのチェック

			//参照CSVのデータから、この点と同じＸＹＺ座標の点を検索
			for (int iiii = 0; iiii < dataSet.length; iiii++) {
				if (dataSet[iiii].pointChecker.searchPoint(lasPoint[iii].x, lasPoint[iii].y, lasPoint[iii].z) != null) {
					lasPoint[iii].setClassification(dataSet[iiii].classificationByte);
					dataSet[iiii].incrementCount(); //カウンタインクリメント
					b = true;
					break;
				}
				// After the exact-coordinate search fails, the sphere test is tried only when the
				// same-XYZ option is off and the sphere option is on. With both options off, the
				// method logs and returns, so nothing is reported or saved for this file.
				if (!processDeleteSame) {
					if (!processDeleteSphere) { //処理の無い状態
						ErrorLog.println("LASSetClassification0Action::process05 unknown");
						return;
					} else { //sphereR の半径内をチェック
						// A point inside the radius of a reference point in this entry takes that
						// entry's class. The exact match against the same entry has already been
						// tried just above.
						if (dataSet[iiii].pointChecker.isInSphere(lasPoint[iii].x, lasPoint[iii].y, lasPoint[iii].z, sphereR, true)) {
							lasPoint[iii].setClassification(dataSet[iiii].classificationByte);
							dataSet[iiii].incrementCount(); //カウンタインクリメント
							b = true;
							break;
						}
					}
				}
			}
			// Each point is counted exactly once, so updatePoint plus countNotUpdated equals
			// lasPoint.length when the loop completes.
			if (b) { //点のClassification書き換えが為された
				updatePoint++;
			} else {
				countNotUpdated++;
			}
		}
		landReport.report(3, " 更新したポイント数 = " + Fmt.insertComma(updatePoint));
		landReport.report(3, " 更新できなかったポイント数 = " + Fmt.insertComma(countNotUpdated));

		//LASの保存
		if (afterFileLas != null) {
			//保存時のメッセージ
			String message = "点数=" + Fmt.insertComma(lasPoint.length);

			processSaveLas(lasPoint, lasData.getLasHeader(), afterFileLas, message);
		}
	}
	
	/**
	 *	LASファイルの保存
	*/
	private void processSaveLas(LASPoint[] preLasPoint, LASHeader preCurrentLas, File afileLas, String message) {

		//ジェネレーションソフトウェア
		byte[] genera0 = null;
		// Unless the option is set, genera0 stays null and the writer receives no
		// generation-software bytes from the source header.
		if (lasSetClassification0Dialog.isGenerationSoftwareOpen()) {
			genera0 = preCurrentLas.getGenerationSoftware0();
		}
		
		//保存
		long countWritten = 0;
		LASHeader postLasHeader = null;
		// The VLR count, VLR bytes and point format are copied from the source header so the
		// output keeps the input's layout.
		long numberOfVariableLengthRecords = preCurrentLas.getNumberOfVariableLengthRecords(); //VLRのデータ総数
		byte[] variableLengthRecord = preCurrentLas.getVariableLengthRecord(); //VLRのデータを全て取得
		int pointDataFormatID1 = preCurrentLas.getPointDataFormatID1(); //Point Data Format ID
		
		this.measureString0 = "保存 " + afileLas.getAbsolutePath(); //＃進捗表示

		// The action itself is passed to the writer; it is the same object that holds the progress
		// fields.
		countWritten = new LASWriter().saveLasFile1(preCurrentLas, preLasPoint, genera0, numberOfVariableLengthRecords,
				pointDataFormatID1, variableLengthRecord, afileLas, hasLicense, this);
		// The save is reported only when at least one point was written.
		if (countWritten > 0) {
			landReport.reportSave(afileLas, message);
		}
		appMediator.showReportLastRow();
		return;
	}
	
	/**
	 *	参照CSVの読み込み
	 *	@return dataSet 読み込めた参照データ。無い場合はnull
	*/
	private DataSet[] processOpenCsv0(CheckInfo csvRangeInfo) {
		// Each of the five slots pairs a Classification value with a reference folder. Empty slots
		// add nothing.
		ArrayList<DataSet> dataSet0 = new ArrayList<>();
		processOpenCsv1(lasSetClassification0Dialog.getOpenIndex0(), lasSetClassification0Dialog.getOpenCsv0(), dataSet0, csvRangeInfo);
		processOpenCsv1(lasSetClassification0Dialog.getOpenIndex1(), lasSetClassification0Dialog.getOpenCsv1(), dataSet0, csvRangeInfo);
		processOpenCsv1(lasSetClassification0Dialog.getOpenIndex2(), lasSetClassification0Dialog.getOpenCsv2(), dataSet0, csvRangeInfo);
		processOpenCsv1(lasSetClassification0Dialog.getOpenIndex3(), lasSetClassification0Dialog.getOpenCsv3(), dataSet0, csvRangeInfo);
		processOpenCsv1(lasSetClassification0Dialog.getOpenIndex4(), lasSetClassification0Dialog.getOpenCsv4(), dataSet0, csvRangeInfo);
		if (dataSet0.isEmpty()) {return null;}
		// Copying through Object[] turns the list into a typed DataSet array without an unchecked
		// cast.
		Object[] oblist = dataSet0.toArray();
		DataSet[] dataSet = new DataSet[oblist.length];
		System.arraycopy(oblist, 0, dataSet, 0, oblist.length);
		return dataSet;
	}
	
	/**
	 *	フォルダを１個単位での対応　選択された拡張子(csv, txt, dat)のファイルを読み込む
	 *	@param csv0Index Classification値
	 *	@param csv0Folder 参照するCSVファイルの入ったフォルダ
	 *	@param dataSet フォルダ内のCSV全部が読み込まれてコンバートされ格納される
	*/
	private void processOpenCsv1(int csv0Index, String csv0Folder, ArrayList<DataSet> dataSet, CheckInfo csvRangeInfo) {

		//1) フォルダの存在確認
		if (csv0Folder == null || csv0Folder.length() == 0) {return;} //指定無し
		// Any folder problem is reported and only this slot is skipped; the other slots still
		// load.
		File dirInCsv = new File(csv0Folder);
		if (!dirInCsv.exists()) {
			landReport.report(4,  dirInCsv.getAbsolutePath() + " フォルダがありません");
			return;
		}

		//2) フォルダの中のファイル一覧とチェック
		File[] fileInlist0 = dirInCsv.listFiles();
		if (fileInlist0 == null || fileInlist0.length == 0) { //ファイルがないフォルダ
			landReport.report(4,  dirInCsv.getAbsolutePath() + " このフォルダにファイルがありません");
			return;
		}

		//3) 拡張子のチェック
		String extFormat = "csv";
		if (lasSetClassification0Dialog.isFormatCsv()) {
			extFormat = "csv";
		}
		if (lasSetClassification0Dialog.isFormatTxt()) {
			extFormat = "txt";
		}
		if (lasSetClassification0Dialog.isFormatDat()) {
			extFormat = "dat";
		}

		//選択した拡張子のファイルに絞りこみ
		ArrayList<File> aListFileInCsv = new ArrayList<>(fileInlist0.length);
		for (int iii = 0; iii < fileInlist0.length; iii++) {
			// Files with any other extension in the folder are ignored without a report.
			if (StringUtil.isSameExtension(fileInlist0[iii].getName(), extFormat)) {
				aListFileInCsv.add(fileInlist0[iii]);
			}
		}
		if (aListFileInCsv.isEmpty()) {
			landReport.report(4,  dirInCsv.getAbsolutePath() + " このフォルダには拡張子" + extFormat + "のファイルがありません");
			return;
		}

		Object[] oblist = aListFileInCsv.toArray();
		File[] fileInCsv = new File[oblist.length];
		System.arraycopy(oblist, 0, fileInCsv, 0, oblist.length);

		//参照XYZ座標
		for (int jjj = 0; jjj < fileInCsv.length; jjj++) {
			// Each file becomes its own DataSet with the same Classification value, so one slot
			// can add several entries.
			processOpenCsv2(csv0Index, fileInCsv[jjj], dataSet, csvRangeInfo);
		}
	}
	
	/**
	 *	TXTReadPointUtilを使う読み込み
	 *	@param csv0Index Classification値
	 *	@param csvFile　変換及び参照用に使用する
	 *	@param dataSet CSV内を読み込まれてコンバートされ格納される
	*/
	private void processOpenCsv2(int csv0Index, File csvFile, ArrayList<DataSet> dataSet, CheckInfo csvRangeInfo) {

		//CSV (TXT) 読み込み
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(csvFile, 
				lasSetClassification0Dialog.getColumnIndexXYY(), lasSetClassification0Dialog.getColumnIndexXYX(), lasSetClassification0Dialog.getColumnIndexXYZ(), true, 0d, lasSetClassification0Dialog.getHeaderRow(), this, landReport);
		// A file that cannot be read is only logged; the other files in the folder still load.
		if (point3s == null) {
			ErrorLog.println("LASSetClassification0Action::processOpenCsv2 point3s is null");
			return;
		}

		//検索用の PointChecker を作成
		PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3s);

		//CSV内の全ポイントの範囲を表示
		Rect3d preRect3d = pointChecker.getRect3d();
		if (preRect3d != null) {
			Polyline3d box = preRect3d.createPolyline3dBox1();
			Point3d piv = preRect3d.createPoint3d(); //中心点
			String mess1 = "参照のCSV全体の範囲" + " classification = " + csv0Index;
			String mess2 = mess1 + " " + csvFile.getAbsolutePath();
			String mess3 = mess2 + " 点数 = " + Fmt.insertComma(point3s.length);
			// All CSV range entries share id 0, unlike the LAS ranges, which use
			// consecutiveConfirm.
			csvRangeInfo.addInfo(0, mess3, box, piv, box);
		}

		//Classification値と共に格納
		DataSet dataSet1 = new DataSet(csv0Index, pointChecker);
		dataSet.add(dataSet1);
	}

	/**
	 *	参照データとClassification値
	*/
	private class DataSet {
		/**
		 * The int value is kept unchanged, while classificationByte is the one written to points.
		 */
		final int classificationInt; //int Classification値
		final byte classificationByte;
		final PointChecker pointChecker;
		/**
		 * Counts matches across every LAS file in the run and is only read for the debug output in
		 * process03.
		 */
		private int counter = 0; //Classification値を割り当てた回数
		DataSet(int classificationInt, PointChecker pointChecker) {
			this.classificationInt = classificationInt;
			// Values above 127 wrap around; for example, 300 is stored as 44, because 300 − 256 =
			// 44.
			this.classificationByte = (byte)classificationInt;
			this.pointChecker = pointChecker;
		}
		void incrementCount() {
			counter++;
		}
		int getCount() {
			return counter;
		}
	}
	
}
