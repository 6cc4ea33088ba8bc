/*
 * Groups the points of one LAS file, or of each .las file listed from a folder, into runs of
 * consecutive GPS times, starting a new run whenever the time jumps by at least a gap taken from
 * the dialog. processDialog or processDialogForBatch prepares the dialog, then process00 runs
 * process01 through process05 per file, and LASReader calls processLasPoint back for every point.
 * The runs are built in private fields that only live while process05 reads a file and are cleared
 * in finally blocks. The runs are reported, sorted, optionally saved to two CSV files and added to
 * the confirm info for display.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTime;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** LASファイルをGPS Time でグループ化
 */
public class LASDivideByGpsTime1Action extends WelraTroAction
implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_2 =
		"様式6 UAVレーザ計測記録簿(GPS Time)";
	
	/** LASファイルをGPS Time でグループ化params */
	private LASDivideByGpsTime1Dialog lasDivideByGpsTime1Dialog;
	
	/** 桁数 */
	private static final int NUMBER_OF_DIGITS_3 = 3;
	/** gpsTime Gap  */
	private double gpsTimeGap_private = 1.0;
	/** 入力LASファイル */
	private File fileOpenLas_private = null;
	/** 直前のレーザのGPS時刻 */
	private double gpsTimeLast_private = 0.0;
	/** GPS時刻別レーザ */
	private LASGpsTime lasGpsTime_private = null;
	/** GPS時刻別レーザ */
	private ArrayList arrayListLasGpsTime_private = null;
	/** 検査点情報 */
	private CheckInfo confirmInfo_private = null;
	
	/**
	 * コンストラクタ
	 */
	public LASDivideByGpsTime1Action(
		String menuName, boolean confirmChecked, AppMediator appMediator )
	{
		super( menuName, confirmChecked, appMediator );
	}

	/**
	 *  ライセンスの確認
	 */
	private void processCheckLicense()
	{
		// ライセンス確認
		if( AppOpt.isLicenseOK() ) {
			// Only ever sets the flag to true; a failed check leaves whatever value hasLicense
			// already had.
			this.hasLicense = true;
		}
	}
	
	/**
	 * ダイアログ処理
	 * @return true でOK, false でキャンセル
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense(); // ライセンス確認
		if( ! hasLicense ) {
			// Without a license the user must accept the data-altering warning; declining cancels
			// the whole action.
			if( ! this.appMediator.showConfirmDialog(
					this.menuName,
					"ライセンスが設定されていないので、一部のデータ改変します" )
				){
				return false;
			}
		}
		
		// パラメータの読み取りなど
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		
		// The dialog is built, packed and centered only on first use; later calls reuse the same
		// instance and just run initialize again.
		if( lasDivideByGpsTime1Dialog == null ){
			this.lasDivideByGpsTime1Dialog =
				new LASDivideByGpsTime1Dialog( this.menuName, className, null, this.appMediator );
			this.lasDivideByGpsTime1Dialog.initialize();
			this.lasDivideByGpsTime1Dialog.pack();
			this.lasDivideByGpsTime1Dialog.setLocationToCenter( landFrame );
		} else {
			this.lasDivideByGpsTime1Dialog.initialize();
		}
		this.lasDivideByGpsTime1Dialog.setVisible( true );
		if( ! this.lasDivideByGpsTime1Dialog.isOK() ){
			return false;
		}
		return true;
	}
	
	/**
	 * バッチ用  CUI対応
	 */
	public void processDialogForBatch(
			File iniFile, Reportable landReport )
		{
			// Unlike processDialog, no confirmation is asked and the dialog is never shown; the
			// settings come from the ini file instead.
			processCheckLicense(); // ライセンス確認
			String className = Util.getClassName();
			LandFrame landFrame = this.appMediator.getLandFrame();
			
			if( this.lasDivideByGpsTime1Dialog == null ){
				this.lasDivideByGpsTime1Dialog =
					new LASDivideByGpsTime1Dialog(
							this.menuName, className, iniFile, this.appMediator );
				this.lasDivideByGpsTime1Dialog.initialize();
				this.lasDivideByGpsTime1Dialog.pack();
				this.lasDivideByGpsTime1Dialog.setLocationToCenter( landFrame );
			} else {
				// updateIni runs before initialize so that the reused dialog is initialized from
				// the new ini file.
				this.lasDivideByGpsTime1Dialog.updateIni( true, iniFile );
				this.lasDivideByGpsTime1Dialog.initialize();
			}
		}
		
	/**
	 * 処理開始
	 */
	@Override
	public boolean process00(
			CheckInfo dbgCheckInfo, CheckInfo confirmInfo, Rect3d areaData )
	{
		// 失敗は報告済み
		process01( dbgCheckInfo, confirmInfo, areaData );
		// Always returns true, because every failure inside process01 has already been reported.
		return true;
	}
		
	/** 実処理 01	 */
	public void process01(
		CheckInfo dbgCheckInfo, CheckInfo confirmInfo, Rect3d areaData )
	{
		// A missing license is only reported at level 4; processing still goes on.
		if( ! this.hasLicense ) {
			this.landReport.report(
				4, this.menuName +
					" - ライセンスが設定されていません" );
		}
		// Kept in a field because process05 adds per-run entries here, while process03 to
		// process05 receive dbgCheckInfo as their confirmInfo parameter and add the per-file
		// entries to it.
		this.confirmInfo_private = confirmInfo;
		try{
			process02( dbgCheckInfo, confirmInfo, areaData );
		}	finally {
			// Runs even when process02 throws, so a later run never sees runs or a last GPS time
			// left over from this one; gpsTimeGap_private is not reset because process02 reads it
			// again.
			this.fileOpenLas_private = null; 	// 入力LASファイル
			this.gpsTimeLast_private = 0.0;		// 直前のレーザのGPS時刻
			this.lasGpsTime_private = null; 	// GPS時刻別レーザ
			this.arrayListLasGpsTime_private = null; // GPS時刻別レーザ
			this.confirmInfo_private = null;	// 検査点情報
		}
	}
		
	/** 実処理 02	 */
	public void process02(
		CheckInfo dbgCheckInfo, CheckInfo confirmInfo, Rect3d areaData )
	{
		// Read once per run; processLasPoint uses it as the split threshold for every file in this
		// run.
		this.gpsTimeGap_private =
			this.lasDivideByGpsTime1Dialog.getGpsTimeGap();
		this.landReport.report( 3,
			"GPS Time の隙間の時間（秒） = " + this.gpsTimeGap_private );
		//
		// フォルダ指定
		if( ! this.lasDivideByGpsTime1Dialog.isFileOrFolderFile() ) {
			String openLas = this.lasDivideByGpsTime1Dialog.getOpenLas();
			if( (openLas == null) || (openLas.length() == 0) ){
				landReport.report( 4,
					"入力フォルダが指定されていません" );
				return;
			}
			File openLasFolder = new File( openLas );
			if( ! openLasFolder.exists() ){
				landReport.report( 4,
					"フォルダ[" + openLasFolder +
					"]がありません"	);
				return;
			}
			if( ! openLasFolder.isDirectory() ){
				landReport.report( 4,
					"フォルダ[" + openLasFolder +
					"]はフォルダではありません"	);
				return;
			}
			File[] oneLases = LASFileUtil.listupLasFiles( openLasFolder, landReport );
			if( (oneLases == null) || (oneLases.length == 0) ){
				landReport.report( 4,
					"フォルダ[" + openLasFolder + "]に.lasファイルがありません" );
				return;
			}
			landReport.report( 3,
				"入力フォルダ " + openLasFolder.getAbsolutePath() );
			// An output folder is optional; a missing one is reported and that CSV is then skipped
			// for every file instead of stopping the run.
			File oneOutFolder0 = null;
			String outFolder0 = this.lasDivideByGpsTime1Dialog.getSaveCsv0();
			if( (outFolder0 != null) && (outFolder0.length() > 0) ){
				oneOutFolder0 = new File( outFolder0 );
				if( ! oneOutFolder0.exists() ) {
					landReport.report( 4,
							oneOutFolder0.getAbsolutePath() +
							" 出力用のフォルダがありません" );
					oneOutFolder0 = null;
				}
			}
			File oneOutFolder1 = null;
			String outFolder1 = this.lasDivideByGpsTime1Dialog.getSaveCsv1();
			if( (outFolder1 != null) && (outFolder1.length() > 0) ){
				oneOutFolder1 = new File( outFolder1 );
				if( ! oneOutFolder1.exists() ) {
					landReport.report( 4,
							oneOutFolder1.getAbsolutePath() +
							" 出力用のフォルダがありません" );
					oneOutFolder1 = null;
				}
			}
			for( int ii = 0; ii < oneLases.length; ii++ ){
				// Progress text and counters are reset per file, e.g. "2 / 5 b.las".
				this.measureString0 = (ii + 1 ) + " / " + oneLases.length + " " + oneLases[ii].getName();
				this.measureString1 = null;
				this.measureCountAll = 0;
				this.measureCountCurrent = 0;
				// 入力
				String measureString = (ii + 1) + " / " + oneLases.length +
					" " + oneLases[ii].getName() + " ";
				// Each CSV is named after the LAS body name, so b.las gives b.csv in each output
				// folder.
				String fnameNoExt = StringUtil.getBodyName( oneLases[ii].getName() );
				File oneOutFile0 = null;
				if( oneOutFolder0 != null ){
					oneOutFile0 = new File( oneOutFolder0,
						fnameNoExt + ".csv" );
				}
				File oneOutFile1 = null;
				if( oneOutFolder1 != null ){
					oneOutFile1 = new File( oneOutFolder1,
						fnameNoExt + ".csv" );
				}
				process03( measureString, oneLases[ii], oneOutFile0, oneOutFile1, dbgCheckInfo );
				// 念のため
				System.gc();
				// Cancellation is only checked between files; a file already being read is
				// finished first.
				if( this.measureCanceled ){
					return;
				}
			}
		} else { // ファイル指定
			String openLas = this.lasDivideByGpsTime1Dialog.getOpenLas();
			if( (openLas == null) || (openLas.length() == 0) ){
				landReport.report( 4,
					"入力ファイルが指定されていません" );
				return;
			}
			File oneLas = new File( openLas );
			if( ! oneLas.exists() ){
				landReport.report( 4,
					oneLas.getAbsolutePath() + "がありません"	);
				return;
			}
			File oneOutFile0 = null;
			String outFolder0 = this.lasDivideByGpsTime1Dialog.getSaveCsv0();
			if( (outFolder0 != null) && (outFolder0.length() > 0) ){
				// In file mode the settings are file paths: "out" becomes "out.csv", and "out.txt"
				// becomes "out.txt.csv".
				if( ! StringUtil.isSameExtension( outFolder0, "csv" ) ) {
					outFolder0 += ".csv";
				}
				oneOutFile0 = new File( outFolder0 );
			}
			File oneOutFile1 = null;
			String outFolder1 = this.lasDivideByGpsTime1Dialog.getSaveCsv1();
			if( (outFolder1 != null) && (outFolder1.length() > 0) ){
				if( ! StringUtil.isSameExtension( outFolder1, "csv" ) ) {
					outFolder1 += ".csv";
				}
				oneOutFile1 = new File( outFolder1 );
			}
			// 入力
			process03( oneLas.getName() + " ", oneLas, oneOutFile0, oneOutFile1, dbgCheckInfo );
		}
	}

	
	/** 入力処理 03	 */
	private void process03(
		String measureString, File inputLasFile, File oneOutFile0, File oneOutFile1, CheckInfo confirmInfo)
	{
		// とりあえずレポート用に記憶
		this.measureString0 = measureString;
		// 入力
		process04( inputLasFile, oneOutFile0, oneOutFile1, confirmInfo );
	}

	/** 入力処理 04	 */
	private void process04(
		File inputLasFile, File oneOutFile0, File oneOutFile1, CheckInfo confirmInfo)
	{
		// Only the header is read first, so unusable files are rejected before their points are
		// read.
		LASReader lasReader = new LASReader();
		// まずはヘッダーのみ
		if( ! lasReader.readLasHeader( inputLasFile, 
				this.landReport, false ) ){
			ErrorLog.println( "LASDivideByGpsTime1Action::process03 " +
			"cannot read header " + inputLasFile.getAbsolutePath() );
			return;
		}
		LASHeader readHeader = lasReader.getLasHeader();
		// 範囲
		Rect3d geoArea = readHeader.getRect3dHeader();
		Chk.wrt( "LASDivideByGpsTime1Action::process04 one x = " + geoArea.minX + " " + geoArea.maxX );
		Chk.wrt( "LASDivideByGpsTime1Action::process04 one y = " + geoArea.minY + " " + geoArea.maxY );
		Chk.wrt( "LASDivideByGpsTime1Action::process04 one z = " + geoArea.minZ + " " + geoArea.maxZ );
		// Files without GPS time are skipped with a level 6 report, and no per-file entry is
		// added.
		if( ! readHeader.hasGpsTime() ) {
			this.landReport.report( 6,
				inputLasFile.getAbsolutePath() +
				" GPS Time が定義されていないタイプのファイルです" );
			return;
		}
		// Only the week-based GPS time type is accepted; the standard type is reported as
		// unsupported and the file is skipped.
		if( ! readHeader.isGpsTimeWeek() ) {
			this.landReport.report( 6,
				"GPS Time Type が standard GPS Time (satellite GPS Time) で未サポートです" );
			return;
		}
		// 記憶
		long pointsNum = readHeader.getNumberOfPointRecords();
		Polyline3d areaRect = geoArea.createPolyline3dBox1();
		Point3d areaPoint = geoArea.createPoint3d();
		// Numbers the per-file entries consecutively across all files of the run.
		this.consecutiveChecked++;
		confirmInfo.addInfo(
			this.consecutiveChecked, inputLasFile.getName() +
				" ポイント数=" + Fmt.insertComma( pointsNum ),
				areaRect, areaPoint, areaRect );
		// 次の処理
		process05( inputLasFile, oneOutFile0, oneOutFile1, confirmInfo );
	}

	
	/** LAS読み取り 05	 */
	private void process05(
		File inputLasFile, File oneOutFile0, File oneOutFile1, CheckInfo confirmInfo)
	{
		// 読み取り
		this.fileOpenLas_private = inputLasFile;
		// Null means "no point seen yet"; processLasPoint creates the list on the first point it
		// receives.
		this.arrayListLasGpsTime_private = null;
		try {
			// 入力
			LASReader pointReader = new LASReader();
			// Registers this object so that readLasFile hands every point to processLasPoint.
			pointReader.setLasPointProcessable( this );
			LandFrame landFrame = this.appMediator.getLandFrame();
			if( ! pointReader.readLasFile( inputLasFile,
				null,
				this.landReport,
				false,
				landFrame ) ){
				ErrorLog.println( "LASDivideByGpsTime1Action::process30 fail readLasFile" );
				return;
			}
			// Still null if the file delivered no points; then nothing is reported, saved or
			// displayed for it.
			if( this.arrayListLasGpsTime_private != null ) {
				Chk.wrt( "LASDivideByGpsTime1Action::process30 " + this.lasGpsTime_private.getGpsTimeInit() );
				Chk.wrt( "LASDivideByGpsTime1Action::process30 " + this.lasGpsTime_private.getGpsTimeTerm() );
				// 配列化
				LASGpsTime[] oneLasGpsTimes = LASGpsTimeUtil.systemArraycopy( this.arrayListLasGpsTime_private );
				// 確認表示
				for( int ii = 0; ii < oneLasGpsTimes.length; ii++ ) {
					// This report follows reading order, before the sort below changes the order.
					int pps = oneLasGpsTimes[ii].getCountPoint();
					this.landReport.report( 3,
							(ii+1) + " / " + oneLasGpsTimes.length +
							" ポイント数=" + Fmt.insertComma( pps )
						);
					// あわせて開始時間, 終了時間も表示
					LASGpsTimeUtil.report( oneLasGpsTimes[ii], " ", this.landReport );
				}
				// ソート
				Arrays.sort( oneLasGpsTimes );
				// csv 出力
				if( oneOutFile0 != null ){
					// The two outputs differ: processSaveCsv0 writes course and start/end times,
					// while file 1 uses LASGpsTimeUtil's own format.
					processSaveCsv0( oneLasGpsTimes, oneOutFile0 );
				}
				if( oneOutFile1 != null ){
					LASGpsTimeUtil.saveCsvFile( oneLasGpsTimes, oneOutFile1, this.landReport );
				}
				// 表示用
				for( int ii = 0; ii < oneLasGpsTimes.length; ii++ ) {
					Rect3d oneRect3dLas = oneLasGpsTimes[ii].getRect3dLas();
					// Runs whose bounding box is not valid are left out of the display.
					if( oneRect3dLas.isValid() ){
						String title = "";
						// Uses the index assigned at creation in reading order, not the sorted
						// position.
						title += oneLasGpsTimes[ii].getIndex();
						int pps = oneLasGpsTimes[ii].getCountPoint();
						title += " ポイント数=" + Fmt.insertComma( pps );
						Polyline3d areaRect = oneRect3dLas.createPolyline3dBox1();
						Point3d areaPoint = oneRect3dLas.createPoint3d();
						// Numbers the per-run entries consecutively across all files.
						this.consecutiveConfirm++;
						this.confirmInfo_private.addInfo(
							this.consecutiveConfirm, title, areaRect, areaPoint, areaRect );
					}
				}
			} // end if
			appMediator.showReportLastRow();
		} finally {
			// Cleared even if reading throws, so the next file starts with no runs.
			this.fileOpenLas_private = null; // 入力LASファイル
			this.arrayListLasGpsTime_private = null; // GPS時刻別レーザ
		}
	}
	
	/** .csv保存
	 * @param oneGpsTimes コースごとの範囲
	 */
	private void processSaveCsv0(
		LASGpsTime[] oneGpsTimes, File saveCsvFile )
	{
		if( saveCsvFile == null ) {
			return;
		}
		try {
			// The resources are closed in reverse order, so the PrintStream is flushed into the
			// buffer and then the file.
			try( FileOutputStream fos = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream( bos ); ) {
				// 見出し
				ps.println( "コース,開始時間,終了時間" );
				// 中身
				for( int ii = 0; ii < oneGpsTimes.length; ii++ ) {
					double init = oneGpsTimes[ii].getGpsTimeInit();
					double term = oneGpsTimes[ii].getGpsTimeTerm();
					String sInit = LASGpsTimeUtil.getString_hour_minute_second( init );
					String sTerm = LASGpsTimeUtil.getString_hour_minute_second( term );
					// 出力
					String line =
						(ii + 1) + "," // コース
						+ sInit + ","
						+ sTerm;
					ps.println( line );
				} // end for
				// PrintStream hides write errors; closing first flushes the buffer, and checkError
				// then exposes any failure as an IOException.
				ps.close();
				if( ps.checkError() )
					throw new IOException();
				this.landReport.reportSave( saveCsvFile,	
					"コース数=" + Fmt.insertComma( oneGpsTimes.length ) );
			}
		} catch( FileNotFoundException ex ){ // try
			// Raised when the file cannot be created or opened, for example when its folder is
			// missing.
			this.landReport.report( 4,
				saveCsvFile.getAbsolutePath() +
				"を保存のため開くことができません" );
		} catch( IOException ex ){ // try
			this.landReport.report( 4,
				saveCsvFile.getAbsolutePath() +
				"保存でエラーが発生しました" );
		}
	}
	
	/** 1点処理	 */
	@Override
	public void processLasPoint(
		LASPoint onePoint )
	{
		double gpsTimes = onePoint.getGPSTimes();
		// The first point opens run 0 starting at its own time.
		if( this.arrayListLasGpsTime_private == null ) {
			this.arrayListLasGpsTime_private = new ArrayList();
			this.lasGpsTime_private = new LASGpsTime( 0, gpsTimes );
			this.arrayListLasGpsTime_private.add( this.lasGpsTime_private );
		} else {
			// The absolute difference means a backward jump also splits, e.g. with a gap of 1.0
			// the times 10.0, 10.4, 12.0, 11.9 split at 12.0 (difference 1.6) but not at 11.9
			// (difference -0.1).
			double diff = gpsTimes - this.gpsTimeLast_private; // 減少を許す abs
			// The comparison is inclusive, so a difference of exactly the gap also starts a new
			// run.
			if( Math.abs( diff ) >= this.gpsTimeGap_private ) { // 隙間の時間以上ずれたら
				Chk.wrt( "LASDivideByGpsTime1Action::processLasPoint diff = " + diff );
				int size = this.arrayListLasGpsTime_private.size();
				// Using the list size as index gives runs 0, 1, 2 and so on, in reading order.
				this.lasGpsTime_private = new LASGpsTime( size, gpsTimes );
				this.arrayListLasGpsTime_private.add( this.lasGpsTime_private );
				System.gc();
				appMediator.updateMemoryStatus();
			} else {
				// A new run receives its time through the constructor; only continuing points
				// update the last time here.
				this.lasGpsTime_private.setGpsTimeLast( gpsTimes );
			}
		}
		// Counting and box growth apply to every point, including the first one of a run.
		this.lasGpsTime_private.incrementCountPoint();
		this.lasGpsTime_private.expandRect3dLas( onePoint );
		// 次回準備
		this.gpsTimeLast_private = gpsTimes;
	}
}
