/*
 * Walks a folder tree twice looking for TIN text files: the first pass only counts the files that
 * qualify, and the second reads each one. For each file it measures the plan area of the whole
 * triangle model and of its two-dimensional overlapping triangles, and it can also write the
 * overlap triangles to their own text file. Each file's results go into a DataSet record, and the
 * list is written to a CSV file at the end, or earlier if memory runs out during the scan. The
 * dialog is built once and reused, and it supplies the input folder, the overlap folder and the
 * CSV path. The count pass fills countTxtFile_private, which becomes the progress total before the
 * second pass, and the measureCanceled flag can stop either pass.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 「TIN(.txt)の情報を調べる(二次元の重なり)」 アクションクラス。
 *
 * このアクションオブジェクト は1つのTIN(.txt)に対して実体三角網モデルの以下の2つの平面面積を求めて
 * CSVファイルに保存する。
 *
 * (1)　元データの面積。TINの色分け面積はこの値である。
 * (2)　重なり部分の面積。
 */
public class TINTxtListupInformation2Action extends WelraTroAction   {
	private static final long serialVersionUID = 1L;
	/**
	 * このアクションのメニュー名。
	 */
	private static final String MENU_NAME ="TIN(.txt)の情報を調べる(二次元の重なり)";
	/**
	 * このアクションオブジェクトの固有のダイアログ。
	 */
	private TINTxtListupInformation2Dialog tinTxtListupInformation2Dialog;
	/**
	 * 小数点以下の桁数。
	 */
	private static final int DECIMAL_PLACE_3 =3;
	/**
	 * TIN(.txt)のファイルの総数をカウントするカウンタ。
	 */
	private int countTxtFile_private;
	/**
	 * コンストラクタ。
	 *
	 * @param hasLicense ライセンスがある場合はtrue
	 * @param appMediator このアクションオブジェクトの親であるGeoCoach側のAppMediator
	 */
	public TINTxtListupInformation2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	/**
	 * このアクションオブジェクトが使用するライセンスの有無の状態を更新する。
	 */
	private void processCheckLicense() {
		 //正規ライセンスのチェック
		if(AppOpt.isLicenseOK()) {
			hasLicense =true;
		}
		hasLicense =true;
	}
	/**
	 * このアクションオブジェクトに固有のダイアログクラスの起動メソッド。
	 */
	@Override
	public boolean processDialog() {
		//ライセンスの状態を更新する。
		processCheckLicense();

		// The class name is worked out on every call but is only handed to the dialog when the
		// dialog is first built.
		final String className =Util.getClassName() ;
		final LandFrame landFrame =appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls run initialize again on
		// the same instance, so it keeps its placement.
		if( tinTxtListupInformation2Dialog ==null ) {
			//固有のダイアログクラスを初回だけここで作成する。
			tinTxtListupInformation2Dialog =new TINTxtListupInformation2Dialog(
					MENU_NAME, className, null, appMediator);
			tinTxtListupInformation2Dialog.initialize();
			tinTxtListupInformation2Dialog.pack();
			tinTxtListupInformation2Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtListupInformation2Dialog.initialize();
		}
		tinTxtListupInformation2Dialog.setVisible(true);
		// The return value is simply the dialog's isOK state, read after setVisible returns.
		if(tinTxtListupInformation2Dialog.isOK() ==false ) {
			return false;
		}

		return true;
	}
	/**
	 * バッチ処理のため、このアクションオブジェクトに固有のダイアログクラスを起動する。
	 * @param batchMenuObjFile 「GeoCoachを起動する」のバッチファイルオブジェクト
	 * @param landReport ログのファイルクラス
	 */
	public void processDialogForBatch(final File batchMenuObjFile , Reportable landReport ) {
		//ライセンスの状態を更新する。
		processCheckLicense();
		
		//バッチ処理用の特殊処理を行う。
		final String className =Util.getClassName() ;
		final LandFrame landFrame =appMediator.getLandFrame();
		// In batch mode the dialog is never shown. On first use the batch file goes in through the
		// constructor, and on reuse updateIni receives it before initialize runs.
		if( tinTxtListupInformation2Dialog ==null ) {
			//固有のダイアログクラスを初回だけここで作成する。
			tinTxtListupInformation2Dialog =new TINTxtListupInformation2Dialog(
					MENU_NAME, className, batchMenuObjFile, appMediator);
			tinTxtListupInformation2Dialog.initialize();
			tinTxtListupInformation2Dialog.pack();
			tinTxtListupInformation2Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtListupInformation2Dialog.updateIni(true, batchMenuObjFile);
			tinTxtListupInformation2Dialog.initialize();
		}
	}
	
	/**
	 * 本処理。
	 * @param checkInfo 対象オブジェクト
	 * @param areaInfo 範囲の情報
	 * @param areaRect 範囲の矩形
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, final CheckInfo areaInfo,final Rect3d areaRect) {
		//計算を行う。
		runListup(checkInfo, areaInfo,areaRect);
		
		return true;
	}
	
	/**
	 * 処理を開始する。
	 * @param checkInfo 対象オブジェクト
	 * @param areaInfo 範囲の情報
	 * @param areaRect 範囲の矩形
	 */
	private void runListup(final CheckInfo checkInfo, final CheckInfo areaInfo,final Rect3d areaRect) {
		// The missing-license message is logged at level 4, but processing continues after it.
		if(hasLicense ==false) {
			landReport.report(4, menuName +" - ライセンスが設定されていません");
			//ライセンスが設定されていないメッセージを表示する。
		}

		// The finally block resets the counter even when the listing throws, including a rethrown
		// OutOfMemoryError, so the next run counts from zero.
		try {
			//メインの処理
			runListupInner(checkInfo, areaInfo,areaRect);
		}
		finally {
			//次の計算のため、内部変数の後始末を行う。
			countTxtFile_private =0;
		}
	}
	/**
	 * 処理の本体を呼び出す。
	 * @param checkInfo 対象オブジェクト
	 * @param areaInfo 範囲の情報
	 * @param areaRect 範囲の矩形
	 */
	private void runListupInner(final CheckInfo checkInfo, final CheckInfo areaInfo,final Rect3d areaRect) {
		listupFolder(checkInfo, areaInfo,areaRect);
	}
	
	/**
	 * フォルダ以下のTIN(.txt)のファイルを読み込んで面積等の情報をリストアップする。
	 */
	private void listupFolder(final CheckInfo checkInfo, final CheckInfo areaInfo,final Rect3d areaRect) {
		//オリジナルのTIN(.txt)があるフォルダ。
		String sOpenTxt =tinTxtListupInformation2Dialog.getOpenTxt();
		// A null or empty folder path ends the run before anything is scanned, so no CSV file is
		// written.
		if (sOpenTxt ==null || sOpenTxt.length() ==0) {
			landReport.report(4,"TIN(.txt)のフォルダが指定されていません");
			//ファイルなしのエラー
			return;
		}
		final File fileOpenTxt =new File(sOpenTxt);
		if(fileOpenTxt.exists() ==false ) {
			landReport.report(4,fileOpenTxt.getAbsolutePath() +" TIN(.txt)のフォルダありません");
			//ファイルなしのエラー。
			return;
		}
		
		landReport.report(3,"フォルダ... " +fileOpenTxt.getAbsolutePath());
		
		//重なり部分のファイルを保存するフォルダ。
		File fileSaveDxf0 =null;
		final String sSaveTxt0 =tinTxtListupInformation2Dialog.getSaveTxt0();
		// The overlap folder is optional. When it is blank, fileSaveDxf0 stays null and no overlap
		// files are written, but a path that does not exist aborts the whole run.
		if( sSaveTxt0 !=null && sSaveTxt0.length() >0 ) {
			fileSaveDxf0 =new File(sSaveTxt0);
			if(fileSaveDxf0.exists() ==false ) {
				landReport.report(4, fileSaveDxf0.getAbsolutePath() +" DXFファイル保存のフォルダがありません");
				//フォルダなしのエラー。
				return;
			}
		}
		
		//仕組みの流れ。
		//(1)TIN(.txt)のフォルダを読み込んで、ファイル総数を数える。
		//(2)事前に数えたファイル総数を読み込んで、プログレスバーに件数を表示する。
		//(3)同時にリストアップして、配列リストのオブジェクトにデータを詰める。
		//(4)リストアップ・オブジェクトの配列リストを使い、CSVファイルを作成する。
		//ここから上記(1)の部分。
		
		//サブルーチンで使うのカウント部分のprivate変数。
		countTxtFile_private =0;
		//先頭の階層の文字列、このフォルダの直下のため空。
		String levelString0 ="";
		//サブルーチンの本文。
		scanFolder(fileOpenTxt, true, levelString0, fileSaveDxf0 ,null);
		
		landReport.report(3,"TIN(.txt)ファイルの総数 = " +Fmt.insertComma(countTxtFile_private));
		appMediator.showReportLastRow();
		
		//ファイル総数を読み込んで、プログレスバーに件数を表示する。
		measureCountAll =countTxtFile_private;
		measureCountCurrent =0;

		//同時にリストアップして、配列リストのオブジェクトにデータを詰める。
		//リストアップ・オブジェクトのリスト。
		final ArrayList<DataSet> al_dataSet =new ArrayList<DataSet>(consecutiveChecked);
		// If memory runs out in this pass, the rows gathered so far are still written to the CSV
		// with a note, and then the error is rethrown so the caller still sees it.
		try {
			scanFolder(fileOpenTxt, false, levelString0, fileSaveDxf0 ,al_dataSet );
		}
		catch(OutOfMemoryError outOfMemoryError) {
			Chk.wrt("TINTxtListupInformation2Action::process03 OutOfMemoryError");
			//メモリ不足のとき。
			if( al_dataSet.isEmpty() ==false ) {
				//リストアップ・オブジェクトのリストに中身があるとき。
				//ここでガーベージコレクションを行う。
				System.gc();
				
				//リストアップ・オブジェクトを列記する配列をここで初めて作成する。
				final Object[] objects =al_dataSet.toArray();
				// Copying through an Object[] produces the typed DataSet[] that processSaveCsv
				// expects.
				final DataSet[] dataSets =new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSets, 0, objects.length);
				
				//(4)リストアップ・オブジェクトの配列リストを使い、CSVファイルにリストアップの内容を保存する。
				processSaveCsv(dataSets, outOfMemoryError);
			}
			throw outOfMemoryError;
		}

		//(4)リストアップ・オブジェクトの配列リストを使い、CSVファイルにリストアップの内容を保存する。
		
		//リストアップ・オブジェクトの配列。
		if( al_dataSet.isEmpty() ==false ) {
			//リストアップ・オブジェクトを列記する配列をここで初めて作成する。
			final Object[] objects =al_dataSet.toArray();
			// This runs only when at least one file produced a row. With an empty list no CSV file
			// is created, not even the header.
			final DataSet[] dataSets =new DataSet[objects.length];
			System.arraycopy(objects, 0, dataSets, 0, objects.length);
			//(4)リストアップ・オブジェクトの配列リストを使い、CSVファイルにリストアップの内容を保存する。
			processSaveCsv(dataSets, null);
		}
	}
	
	/**
	 * フォルダの直下のTIN(.txt)を処理する。
	 * @param fileOpen フォルダ
	 * @param isCount true= ファイル総数をカウントする処理、false= ファイルの計算を行う処理。
	 */
	private void scanFolder(final File fileOpen
			, final boolean isCount
			, final String levelString0
			, final File fileSaveDxf0
			, final ArrayList<DataSet> al_dataSet) {
		// listFiles returns null for a path that is not a readable directory, so such a root
		// yields no files.
		final File[] listOpenFolder =fileOpen.listFiles();
		if(listOpenFolder ==null ) {
			//対応ファイル1つもなし。
			return;
		}
		//フォルダ内のすべて。
		for(int index01 =0; index01 < listOpenFolder.length; index01++) {
			// Both passes apply the same extension test and TIN format test. The progress total
			// therefore matches the files processed, unless the folder changes between the two
			// passes.
			if( listOpenFolder[index01].isFile() ) {
				//ファイルのとき。
				if(StringUtil.isSameExtension(listOpenFolder[index01].getName() ,"txt" ) ==false ) {
					//拡張子(txt)以外は対象外。
				}
				else if(TXTFileUtil.isTinTxtFile_9_10(listOpenFolder[index01], landReport ) ==false ) {
					//TIN(.txt)ファイルの形式ではないとき。
				}
				else {
					//TIN(.txt)ファイルのとき。
					if(isCount) {
						//件数のカウントを行う処理。
						countTxtFile_private ++;
					}
					else {
						//TIN(.txt)の計算処理を行う。
						measureString0 =(measureCountCurrent +1) +" / " +measureCountAll +" " +listOpenFolder[index01].getAbsolutePath();
						//TIN(.txt)のリストアップ。
						processOneFile(listOpenFolder[index01], levelString0 , fileSaveDxf0 , al_dataSet );
						
						//カウンタ変数の1ループ終了後の更新。
						measureCountCurrent ++;
						
						//メモリ状態の表示を更新する。
						System.gc();
						// Garbage collection is requested after every file, just before the memory
						// status display is refreshed.
						appMediator.updateMemoryStatus();

						//ログの最終行を表示する。
						appMediator.showReportLastRow();
					}
				}
			}
			else if(listOpenFolder[index01].isDirectory() ) {
				//フォルダのとき、サブルーチンの再帰呼び出し。
				scanFolder(listOpenFolder[index01], isCount, levelString0 +listOpenFolder[index01].getName() +"_", fileSaveDxf0 , al_dataSet );
			}
			else {
				//不明のとき。
			}

			//フォルダ階層内のキャンセルがあるとき。
			if( measureCanceled ==true ) {
				// Cancellation is checked after each entry. Every recursive level checks the same
				// flag after returning, so a cancel stops the whole tree walk.
				break;
			}
		}
	}

	/**
	 * TIN(.txt)ファイル1つを読み込んで、面積をリストアップする、このアクションオブジェクトのメインの処理を行う。
	 * 
	 * @param fileOpenTxt0 TIN(.txt)ファイル
	 * @param levelString0 フォルダ名に_を付けた階層の文字列
	 * @param fileSaveDxf0 重なり部分を保存するフォルダ、保存しないときはnull
	 * @param al_dataSet リストアップ・オブジェクトのリスト
	 */
	private void processOneFile(final File fileOpenTxt0
			, final String levelString0
			, final File fileSaveDxf0
			, final ArrayList<DataSet> al_dataSet
			) {
		// The record is created first but added to the list only at the end, once the file has
		// been read successfully.
		final DataSet dataSet =new DataSet(fileOpenTxt0);
		
		//ファイル形式「色分け」の属性付きのTIN(.txt)のファイルを読み込んで、TriPoint[]の三角網モデルを作成する。
		TriPoint[] triPoints_original =TINTxtReaderUtil.createTriPointArray(fileOpenTxt0, landReport, false) ;
		// If the file cannot be turned into triangles, it gets no CSV row, but the caller still
		// advances the progress counter for it.
		if(triPoints_original ==null ) {
			return;
		}
		
		//TIN(.txt)の二次元の重なり部分を求める。
		//重なり部分の配列。
		TriPoint[] triPoints_overlap =TriPointUtil.getOverlappingTriangles(triPoints_original, 3 );
		
		// Area (2) starts at 0.0 and stays there when no overlap array is returned. Because the
		// CSV prints only positive areas, that case shows up as an empty cell.
		dataSet.stringDateTime =Util.getFileInfoString0(fileOpenTxt0);
		//(1)　元データの面積。TINの色分け面積はこの値である。
		dataSet.area2D_original =TriPointUtil.getArea2D(triPoints_original);
		//(2)　重なり部分の面積。
		dataSet.area2D_overlap =0.0;
		if(triPoints_overlap !=null ) {
			//元データに重なり部分があるとき。
			dataSet.area2D_overlap =TriPointUtil.getArea2D(triPoints_overlap);

			//重なり部分の面データを保存する。
			if( fileSaveDxf0 !=null ) {
				// The output name is the folder prefix followed by the base name. For example,
				// root/a/b/x.txt becomes "a_b_x.txt", because each recursion level appends the
				// folder name and "_".
				final String bodyName =StringUtil.getBodyName(fileOpenTxt0.getName());
				final String newFileName =new StringBuilder() .append(levelString0) .append(bodyName) .toString();
				// Every overlap file goes flat into the one chosen folder, and the prefix keeps
				// same-named files from different subfolders apart.
				final File fileSaveTxt0 =new File(fileSaveDxf0,newFileName +".txt" );
				
				TINTxtWriterUtil.saveTinTxt(triPoints_overlap, fileSaveTxt0, hasLicense , landReport);
			}
		}
		al_dataSet.add(dataSet);
	}
	
	/**
	 * CSVファイルにリストアップの内容を保存する。
	 * @param dataSets リストアップ・オブジェクトを列記する配列
	 * @param outOfMemoryError メモリー不足のエラー
	 */
	private void processSaveCsv(final DataSet[] dataSets,final OutOfMemoryError outOfMemoryError) {
		//このアクションオブジェクト は1つのTIN(.txt)に対して実体三角網モデルの以下の2つの平面面積を求めてCSVファイルに保存する。
		//(1)　元データの面積。TINの色分け面積はこの値である。
		//(2)　重なり部分の面積。
		final String sSaveCsv0 =tinTxtListupInformation2Dialog.getSaveCsv0();
		// With no CSV path set, the gathered rows are dropped without an error message.
		if(sSaveCsv0 ==null || sSaveCsv0.length() ==0) {
			//CSVファイルの保存なし。
			return;
		}
		
		// A path without the csv extension gets one added. For example, "result" becomes
		// "result.csv", while "result.csv" is used as it is.
		final String sSaveCsv1 =StringUtil.isSameExtension(sSaveCsv0, "csv") ? sSaveCsv0 :sSaveCsv0 +".csv" ;
		final File fileSaveCsv1 =new File(sSaveCsv1) ;
		FileOutputStream fileOutputStream =null;
		PrintStream printStream =null;
		try {
			// If the file cannot be opened, the FileNotFoundException handler below logs the path
			// and returns without rethrowing.
			fileOutputStream =new FileOutputStream(fileSaveCsv1);
			printStream =new PrintStream(fileOutputStream);
			//項目名の行。
			printStream.println("ファイル,日時,面積(2D),重複部分の面積(2D)");
			
			// Each row has four comma-separated columns: absolute path, date text, original area
			// and overlap area. A missing value leaves its cell empty but keeps its comma.
			for(int ii =0; ii < dataSets.length; ii++) {
				//1行の各項目ごとに編集する。
				//ファイル、パス名
				final String filePath =dataSets[ii].fileOpenTxt.getAbsolutePath();
				//日時。
				String line_temp1 ;
				if(dataSets[ii].stringDateTime !=null  ) {
					line_temp1 =filePath + "," + dataSets[ii].stringDateTime ;
				}
				else {
					line_temp1 =filePath + "," ;
				}

				//(1)　元データの面積。
				String line_temp2 ;
				// An area of zero or less is written as an empty cell; a positive area is
				// formatted with three decimal places.
				if(dataSets[ii].area2D_original > 0 ) {
					line_temp2 =line_temp1 + "," + Fmt.fmt(dataSets[ii].area2D_original, DECIMAL_PLACE_3) ;
				}
				else {
					line_temp2 =line_temp1 + "," ;
				}
				//(2)　重なり部分の面積。
				String line_temp9 ;
				if(dataSets[ii].area2D_overlap > 0 ) {
					line_temp9 =line_temp2 + "," +Fmt.fmt(dataSets[ii].area2D_overlap, DECIMAL_PLACE_3) ;
				}
				else {
					line_temp9 =line_temp2 + "," ;
				}
				
				//1行を保存する。
				printStream.println(line_temp9);
			}
			// The interruption notes come after the data rows, so a partial file can be recognised
			// when it is read.
			if(outOfMemoryError !=null ) {
				//メモリー不足のログ。
				printStream.println("メモリ不足で、中断しました") ;
			}
			if( measureCanceled ==true ) {
				//キャンセルボタンの中断のログ。
				printStream.println("キャンセルボタンで、中断しました") ;
			}
			// The log entry records the number of data rows, not counting the header or the note
			// lines.
			landReport.reportSave(fileSaveCsv1, "データの行数=" +(Fmt.insertComma(dataSets.length)));
		}
		catch (FileNotFoundException fileNotFoundException) {
			landReport.report(4, fileSaveCsv1.getAbsolutePath() + " 保存のため開くことができません");
			return;
		}
		finally {
			// Closing the PrintStream also closes the FileOutputStream it wraps.
			if(printStream !=null ) {
				printStream.close();
			}
		}

	}
	/**
	 * TIN(.txt)ファイルごとの計算の結果が入るクラス。
	 *
	 */
	private class DataSet {
		/**
		 * 読み込むTIN(.txt)ファイルのファイル参照。必須。
		 */
		final File fileOpenTxt;
		
		/**
		 * 読み取り日時。
		 */
		String stringDateTime;

		/**
		 * (1)　元データの面積。TINの色分け面積はこの値である。
		 */
		double area2D_original;

		/**
		 * (2)　重なり部分の面積。
		 */
		double area2D_overlap;
		
		/**
		 * コンストラクタ。
		 * 
		 * @param file 対象のTIN(.txt)ファイル
		 */
		DataSet(File file) {
			// Only the file is set here. processOneFile fills in the date text and both areas
			// afterwards.
			this.fileOpenTxt =file;
		}
	}

}
