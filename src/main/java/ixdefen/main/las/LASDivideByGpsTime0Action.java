/*
 * Splits each LAS point file into several LAS files wherever the GPS Time between two points in a
 * row jumps by at least a set gap, and reports each stretch of points. processDialog or
 * processDialogForBatch prepares the reused dialog; process00 through process05 then check the
 * settings, walk the input files one at a time, read each header and then every point. LASReader
 * calls processLasPoint once per point, and that method buffers points and calls processSaveLas at
 * each gap. The private fields hold the state of the file being read; process05 sets them and its
 * finally block and process01's finally block clear them.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTime;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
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

/**
 *  LASを点のGPS Timeで分割
 */
public class LASDivideByGpsTime0Action extends WelraTroAction
implements LASPointProcessable {
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "LASを点のGPS Timeで分割";
	/**
	 * Digit width given to Fmt.fmtZero for the serial number that processSaveLas appends to each
	 * output file name.
	 */
	private static final int NUMBER_OF_DIGITS_3 = 3;
	
	/** GPS Time の隙間の時間(秒) */
	private double gpsTimeGap_private  =  1.0d;

	/** 現在処理中のLASファイル */
	private File fileOpenLas_private               =  null;
	/** 現在処理中のLASヘッダ */
	private LASHeader lasHeader_private            =  null;
	/** 現在処理中のLAS点データ */
	private ArrayList arrayListLasPoint_private    =  null;
	/** LASの出力フォルダ */
	private File folderSaveLas_private;
	/** LASのシリアル連番 */
	private int serialNumber_private               =  0;
	/** 保存したLAS点の集計 */
	private int counterSaveLasPoint_private        =  0;
	/** 1点前に処理した点のGPS Time */
	private double gpsTimeLast_private             =  0d;
	/** 現在点記録単位 */
	private LASGpsTime lasGpsTime_private          =  null;
	/** 点記録単位(LASGpsTime)を成分とするリスト */
	private ArrayList arrayListLasGpsTime_private  =  null;
	
	/** チェックボックス確認集計 */
	private CheckInfo confirmInfo_private          =  null;

	/**
	 * Built on the first dialog call and then reused; processDialog and processDialogForBatch only
	 * call initialize again, and the process methods read their settings from it.
	 */
	private LASDivideByGpsTime0Dialog lasDivideByGpsTime0Dialog;

	/**
	 * コンストラクター
	 * @param isAppEnabled
	 * @param appMediator
	 */
	public LASDivideByGpsTime0Action(
		boolean isAppEnabled,
		AppMediator appMediator)
	{
		super(MENU_NAME, isAppEnabled, appMediator);
	}

	private void processCheckLicense() {

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 前処理、ダイアログ設定、終了
	 * @return ダイアログ設定終了時にtrue、設定取消時にfalseを返す
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is only ever set to true here and is later passed to LASWriter. Without a
		// licence the user must confirm a warning that some data will not be saved, and cancelling
		// aborts the run with false.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません"))
			{
				return false;
			}
		}

		String                className   =  Util.getClassName();
		LandFrame             landFrame   =  appMediator.getLandFrame();

		if (lasDivideByGpsTime0Dialog == null) {
			lasDivideByGpsTime0Dialog = new LASDivideByGpsTime0Dialog(
				MENU_NAME,
				className,
				null,
				appMediator);
			lasDivideByGpsTime0Dialog.initialize();
			lasDivideByGpsTime0Dialog.pack();
			lasDivideByGpsTime0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideByGpsTime0Dialog.initialize();
		}
		lasDivideByGpsTime0Dialog.setVisible(true);

		if (!lasDivideByGpsTime0Dialog.isOK()) {
			return false;
		}

		return true;
	}


	/**
	 * 自動チェックから呼ばれるダイアログ
	 * @param iniFile 入力ファイル
	 * @param landReport ログ出力先
	 */
	public void processDialogForBatch(
		File             iniFile,
		Reportable       landReport)
	{
		// Batch variant: the dialog is never made visible; its settings come from iniFile, through
		// the constructor on first use or through updateIni afterwards.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasDivideByGpsTime0Dialog == null) {
			lasDivideByGpsTime0Dialog = new LASDivideByGpsTime0Dialog
				(MENU_NAME, className, iniFile, appMediator);
			lasDivideByGpsTime0Dialog.initialize();
			lasDivideByGpsTime0Dialog.pack();
			lasDivideByGpsTime0Dialog.setLocationToCenter(landFrame);
		} else {
			// 自動処理時はダイアログを表示せず、設定を更新して初期化する
			lasDivideByGpsTime0Dialog.updateIni(true, iniFile);
			lasDivideByGpsTime0Dialog.initialize();
		}	
	}

	/**
	 * 開始
	 * @param result チェック C1 の結果格納用
	 * @param resultC2 チェック C2 の結果格納用
	 * @param chkArea2 チェック C2 の チェック範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(
		CheckInfo result,
		CheckInfo resultC2,
		Rect3d chkArea2)
	{
		// The run is always reported as accepted; problems surface only as landReport messages.
		process01(result, resultC2, chkArea2);
		return true;
	}

	/**
	 * 開始
	 * @param result チェック C1 の結果格納用
	 * @param confirmInfo チェック C2 の結果格納用
	 * @param chkArea2 チェック C2 の チェック範囲
	 */
	public void process01(
		CheckInfo result,
		CheckInfo confirmInfo,
		Rect3d chkArea2)
	{
		// A missing licence is only reported, and processing still continues.
		if (!hasLicense) {
			landReport.report(4,
				menuName + " - ライセンスが設定されていません");
		}
		// processSaveLas adds its entries to confirmInfo_private, so this field must be set before
		// any points are read.
		confirmInfo_private = confirmInfo;
		try {
			process02(result, confirmInfo, chkArea2);

		} finally {
			// Clears all per-run state even if process02 throws, so the next run does not start
			// from the stale buffers, serial numbers or headers of this one.
			fileOpenLas_private         =  null;
			lasHeader_private           =  null;
			arrayListLasPoint_private   =  null;
			folderSaveLas_private       =  null;
			serialNumber_private        =  0;
			counterSaveLasPoint_private =  0;
			gpsTimeLast_private         =  0d;
			lasGpsTime_private          =  null;
			arrayListLasGpsTime_private =  null;
			confirmInfo_private         = null;
		}
	}

	/**
	 * 開始
	 * @param result チェック C1 の結果格納用
	 * @param confirmInfo チェック C2 の結果格納用
	 * @param chkArea2 チェック C2 の チェック範囲
	 */
	public void process02(
		CheckInfo result,
		CheckInfo confirmInfo,
		Rect3d chkArea2)
	{
		// GPS Time の隙間の時間
		gpsTimeGap_private = lasDivideByGpsTime0Dialog.getGpsTimeGap();
		// The gap is read again from the dialog on every run and is then used by processLasPoint
		// for every point in every file.
		landReport.report(3,
			"GPS Time の隙間の時間（秒） = " + gpsTimeGap_private);

		// Variable Length Records (VLRs) をコピーする
		boolean isVlr = lasDivideByGpsTime0Dialog.isVariableLengthRecords();
		landReport.report(3,
			"Variable Length Records (VLRs) をコピーする = " + isVlr);

		// LAS出力フォルダ
		String saveLas = lasDivideByGpsTime0Dialog.getSaveLas();
		// The output folder is checked first because every split file is written there; each
		// failed check reports at level 4 and ends the run before any file is read.
		if ((saveLas == null) || (saveLas.length() == 0)) {
			landReport.report(4,
				"出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveLas);
		if (!saveFolder.exists()) {
			landReport.report(4,
				"フォルダ[" + saveLas + "]がありません");
			return;
		}
		if (!saveFolder.isDirectory()) {
			landReport.report(4,
				"フォルダ[" + saveLas + "]はフォルダではありません");
			return;
		}
		landReport.report(3,
			"LAS出力フォルダ " + saveFolder.getAbsolutePath());

		// 入力ファイル／フォルダ
		boolean isFileOrFolder = lasDivideByGpsTime0Dialog.isFileOrFolderFile();
		// The dialog chooses between two input modes: a folder, where every LAS file listed in it
		// is processed, or a single file.
		if (!isFileOrFolder) { // フォルダ
			String openLas = lasDivideByGpsTime0Dialog.getOpenLas();
			if ((openLas == null) || (openLas.length() == 0)) {
				landReport.report(4,
					"入力フォルダが指定されていません");
				return;
			}
			File openFolder = new File(openLas);
			if (!openFolder.exists()) {
				landReport.report(4,
					"フォルダ[" + openFolder + "]がありません");
				return;
			}
			if (!openFolder.isDirectory()) {
				landReport.report(4,
					"フォルダ[" + openFolder + "]はフォルダではありません");
				return;
			}
			File[] files = LASFileUtil.listupLasFiles(openFolder, landReport);
			if ((files == null) || (files.length == 0)) {
				landReport.report(4,
					"フォルダ[" + openFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(3,
				"入力フォルダ " + openFolder.getAbsolutePath());

			// CSV出力フォルダ
			File saveCsvFolder = null;
			String saveCsv1 = lasDivideByGpsTime0Dialog.getSaveCsv1();
			// A CSV folder that does not exist only disables CSV output, and the split LAS files
			// are still written.
			if (saveCsv1 != null && saveCsv1.length() > 0) {
				saveCsvFolder = new File(saveCsv1);
				if (!saveCsvFolder.exists()) {
					landReport.report(4,
						saveCsvFolder.getAbsolutePath()
						+ " 出力用のフォルダがありません");
					saveCsvFolder = null;
				}
			}

			// Progress counters are reset per file so the progress display restarts for each
			// input.
			for (int ii = 0; ii < files.length; ii ++) {
				// 進捗表示
				measureString0 = (ii + 1) + " / " + files.length + " "
					+ files[ii].getName();
				measureString1 = null;
				measureCountAll     =  0L;
				measureCountCurrent =  0L;

				String progressString = (ii + 1) + " / " + files.length + " "
					+ files[ii].getName() + " ";
				// CSV出力ファイル
				String csvBody = StringUtil.getBodyName(files[ii].getName());
				File saveCsvFile = null;
				if (saveCsvFolder != null) {
					saveCsvFile = new File(saveCsvFolder, csvBody + ".csv");
				}
				process03(
					progressString, files[ii], saveFolder, saveCsvFile,
					result, confirmInfo);

				// ガベージコレクション
				System.gc();

				// Cancellation is checked only between files, so the file in progress is finished
				// first.
				if (measureCanceled) {
					break;
				}
			}
		} else { // ファイル
			String openLas = lasDivideByGpsTime0Dialog.getOpenLas();
			if ((openLas == null) || (openLas.length() == 0)) {
				landReport.report(4,
					"入力ファイルが指定されていません");
				return;
			}
			File openFile = new File(openLas);
			if (!openFile.exists()) {
				landReport.report(4,
					openFile.getAbsolutePath() + "がありません");
				return;
			}

			// CSV出力ファイル
			File saveCsvFile = null;
			String saveCsv1 = lasDivideByGpsTime0Dialog.getSaveCsv1();
			if (saveCsv1 != null && saveCsv1.length() > 0) {
				// A missing extension is added, e.g. a setting of out becomes out.csv.
				if (!StringUtil.isSameExtension(saveCsv1, "csv")) {
					saveCsv1 = saveCsv1 + ".csv";
				}
				saveCsvFile = new File(saveCsv1);
			}

			process03(openFile.getName() + " ", openFile, saveFolder,
				saveCsvFile, result, confirmInfo);

		}
	}

	/**
	 * 処理を開始(LASファイル１個単位)
	 * @param progressString 処理の進捗表示 開始 n / 全 m  ファイル名 を整理したもの
	 * @param openLas 読込みLASファイル
	 * @param saveFolder LAS出力フォルダ
	 * @param saveCsv CSV出力ファイル（null可）
	 * @param result チェック C1 の結果格納用
	 * @param confirmInfo チェック C2 の結果格納用
	 */
	private void process03(
		String     progressString,
		File       openLas,
		File       saveFolder,
		File       saveCsv,
		CheckInfo  result,
		CheckInfo  confirmInfo)
	{
		// Sets the first progress line, then does the real work in process04.
		measureString0 = progressString;

		process04(openLas, saveFolder, saveCsv, result, confirmInfo);
	}

	/**
	 * 処理を開始(LASファイル１個単位)
	 * @param openLas 読込みLASファイル
	 * @param saveFolder 保存LASのフォルダ
	 * @param saveCsv CSV出力ファイル（null可）
	 * @param result チェック C1 の結果格納用
	 * @param confirmInfo チェック C2 の結果格納用
	 */
	private void process04(
		File       openLas,
		File       saveFolder,
		File       saveCsv,
		CheckInfo  result,
		CheckInfo  confirmInfo)
	{
		// The header is read on its own first, with no point callback set, so that unsuitable
		// files are rejected before any point is loaded.
		try {
			LASReader reader = new LASReader();
			// ポイントはスキップ、LasPointProcessableは設定しない
			boolean resultBoolean =
				reader.readLasHeader(openLas, landReport, false);
			if (!resultBoolean) {
				ErrorLog.println("LASDivideByGpsTime0Action::process03"
					+ " cannot read header " + openLas.getAbsolutePath());
				return;
			}
			LASHeader lasHeader = reader.getLasHeader();
			Rect3d rect3dHeader = lasHeader.getRect3dHeader();

			Chk.wrt("LASDivideByGpsTime0Action::process04 one x = "
					+ rect3dHeader.minX + " " + rect3dHeader.maxX);
			Chk.wrt("LASDivideByGpsTime0Action::process04 one y = "
					+ rect3dHeader.minY + " " + rect3dHeader.maxY);
			Chk.wrt("LASDivideByGpsTime0Action::process04 one z = "
					+ rect3dHeader.minZ + " " + rect3dHeader.maxZ);

			// GPS Timeが定義されていないタイプのファイルは読込対象外
			if (!lasHeader.hasGpsTime()) {
				// Files whose point format has no GPS Time, or whose GPS Time is not week time,
				// are skipped with a level 6 report instead of failing the run.
				landReport.report(6,
					openLas.getAbsolutePath()
					+ " GPS Time が定義されていないタイプのファイルです");
				return;
			}
			// GPS Time Type が GPS Week Time 以外のファイルは読込対象外
			if (!lasHeader.isGpsTimeWeek()) {
				landReport.report(6,
					"GPS Time Type が standard GPS Time (satellite GPS Time) で"
					+ "未サポートです");
				return;
			}

			long countPoint = lasHeader.getNumberOfPointRecords();
			Polyline3d box1 = rect3dHeader.createPolyline3dBox1();
			Point3d center = rect3dHeader.createPoint3d();
			// Each accepted input gets a numbered C1 entry holding its header bounding box, its
			// centre and its point count.
			consecutiveChecked++;
			result.addInfo(
				consecutiveChecked, openLas.getName()
					+ " ポイント数="
					+ Fmt.insertComma(countPoint),
				box1, center, box1);

			// process05 and processSaveLas read the header through this field; the finally block
			// clears it once the file is done.
			lasHeader_private = lasHeader;

			process05(openLas, saveFolder, saveCsv, result);

		} finally {
			lasHeader_private = null;
		}
	}

	/**
	 * 処理を開始
	 * @param openLas 読込みLASファイル
	 * @param saveFolder LAS出力フォルダ
	 * @param saveCsv CSV出力ファイル（null可）
	 * @param result チェック C1 の結果格納用
	 */
	private void process05(
		File      openLas,
		File      saveFolder,
		File      saveCsv,
		CheckInfo result)
	{
		// The header point count sizes the buffer in advance.
		long countPoint = lasHeader_private.getNumberOfPointRecords();

		// 現在処理中のLASファイル
		fileOpenLas_private = openLas;
		// 現在処理中のLAS点データ
		arrayListLasPoint_private = new ArrayList((int) countPoint);
		// 点記録単位(LASGpsTime)を成分とするリスト
		arrayListLasGpsTime_private = null;
		// LASの出力フォルダ
		folderSaveLas_private = saveFolder;
		// LASのシリアル連番
		serialNumber_private = 0;
		// 保存したLAS点の集計
		counterSaveLasPoint_private = 0;

		// Each file starts with a null list of time stretches, so its first point opens stretch 0,
		// and a serial number of 0, so output names restart at 1 for each input.
		try {
			// LASファイル読込み
			LASReader reader = new LASReader();
			// readLasFile passes every point to processLasPoint, which fills the buffer and writes
			// out finished stretches while the file is being read.
			reader.setLasPointProcessable(this);
			LandFrame landFrame = appMediator.getLandFrame();
			boolean resultBoolean =
				reader.readLasFile(openLas, null, landReport, false, landFrame);
			// If the read fails, the points still in the buffer are not saved and no stretch
			// summary or CSV is produced.
			if (!resultBoolean) {
				ErrorLog.println("LASDivideByGpsTime0Action::process30"
					+ " fail readLasFile");
				return;
			}

			// LAS出力処理
			if (!arrayListLasPoint_private.isEmpty()) {
				// processLasPoint writes a stretch only when the next gap appears, so the last
				// stretch is still in the buffer and is written here.
				processSaveLas();
				arrayListLasPoint_private.clear();
			}

			landReport.report(3,
				"保存したLASファイルの全ポイント数 = " +
					Fmt.insertComma(counterSaveLasPoint_private));

			// The list stays null when the file had no points, and then neither the summary nor
			// the CSV is produced.
			if (arrayListLasGpsTime_private != null) {
				Chk.wrt("LASDivideByGpsTime0Action::process30 " +
					lasGpsTime_private.getGpsTimeInit());
				Chk.wrt("LASDivideByGpsTime0Action::process30 " +
					lasGpsTime_private.getGpsTimeTerm());
				LASGpsTime[] lasGpsTimes =
					LASGpsTimeUtil.systemArraycopy(arrayListLasGpsTime_private);
				for (int ii = 0; ii < lasGpsTimes.length; ii ++) {
					int countPointLasGpsTime = lasGpsTimes[ii].getCountPoint();
					landReport.report(3,
						(ii + 1) + " / " + lasGpsTimes.length
							+ " ポイント数="
							+ Fmt.insertComma(countPointLasGpsTime));
					LASGpsTimeUtil.report(lasGpsTimes[ii], " ", landReport);
				}
				// The CSV holds one row source per stretch, taken from the same array that was
				// just reported.
				if (saveCsv != null) {
					LASGpsTimeUtil.saveCsvFile(lasGpsTimes, saveCsv,
						landReport);
				}
			}

			// 保存更新後のステータスを画面から見せる
			appMediator.showReportLastRow();

		} finally {
			fileOpenLas_private = null;
			arrayListLasPoint_private = null;
			arrayListLasGpsTime_private = null;
			folderSaveLas_private = null;
			serialNumber_private = 0;
			counterSaveLasPoint_private = 0;
		}
	}

	/**
	 * LAS点を1つずつ処理
	 * @param p LASReader.readLasFile から渡される点
	 */
	@Override
	public void processLasPoint(LASPoint p) {

		// The first point of a file opens stretch 0. Each later point is compared with the point
		// just before it, not with the start of the stretch.
		double gpsTime = p.getGPSTimes();

		if (arrayListLasGpsTime_private == null) {
			// 1点目の処理
			arrayListLasGpsTime_private = new ArrayList();
			lasGpsTime_private = new LASGpsTime(0, gpsTime);
			arrayListLasGpsTime_private.add(lasGpsTime_private);
		} else {
			double diff = gpsTime - gpsTimeLast_private;
			// The absolute value is used, so a jump backwards in time also splits. E.g. with a gap
			// of 1.0 and times 10.0, 10.4, 12.0: the difference 1.6 writes the first two points
			// out as one file and opens stretch 1 starting at 12.0.
			if (Math.abs(diff) >= gpsTimeGap_private) {
				Chk.wrt("LASDivideByGpsTime0Action::processLasPoint"
						+ " diff = " + diff);
				// 新しい点記録単位を開始
				if (!arrayListLasPoint_private.isEmpty()) {
					processSaveLas();
					// 次の処理のため現在処理中の点集合を初期化
					arrayListLasPoint_private.clear();
					// ガベージコレクション
					System.gc();
					appMediator.updateMemoryStatus();
				}
				// 点記録単位の生成
				int       id           =  arrayListLasGpsTime_private.size();
				// Stretch ids follow list order (0, 1, 2 …), so an id always equals the stretch's
				// index in the list.
				lasGpsTime_private =  new LASGpsTime(id, gpsTime);
				arrayListLasGpsTime_private.add(lasGpsTime_private);
			} else {
				// GPS Timeの隙間が小さいので同じ点記録単位に入れる
				lasGpsTime_private.setGpsTimeLast(gpsTime);
			}
		}

		// This runs after the stretch is chosen, so a point that opens a new stretch is counted in
		// that new stretch and widens its box.
		lasGpsTime_private.incrementCountPoint();

		// 現在処理中のLAS点群の座標の範囲に来た点を反映
		lasGpsTime_private.expandRect3dLas(p);

		// Must be updated for every point, because the next gap test measures the step from this
		// point.
		gpsTimeLast_private = gpsTime;
		// 現在のLAS点記録単位に来た点を追記
		arrayListLasPoint_private.add(p);
	}

	/**
	 * LASファイル出力
	 */
	private void processSaveLas()  {
		// Empty buffers and a missing output folder produce no file, no serial number and no
		// confirm entry.
		if (arrayListLasPoint_private.isEmpty()) return;
		int size = arrayListLasPoint_private.size();

		if (folderSaveLas_private == null) return;

		// LAS点群
		LASPoint[] las = LASPointUtil.systemArraycopy(arrayListLasPoint_private);

		String lasBody = StringUtil.getBodyName(fileOpenLas_private.getName());
		// The serial number goes up only when a file is about to be written. E.g. for input
		// abc.las the third stretch is saved as abc_ plus serial 3 formatted to 3 digits, with
		// .las added.
		serialNumber_private ++;
		String lasBody2 = lasBody + "_"
			+ Fmt.fmtZero(serialNumber_private, NUMBER_OF_DIGITS_3);
		File saveFile =
			new File(folderSaveLas_private, lasBody2 + ".las");

		// The generation software bytes and the variable length records are copied from the input
		// header only when the dialog option is on; otherwise null and a count of 0 are passed.
		byte[] generationSoftware0 = null;
		if (lasDivideByGpsTime0Dialog.isGenerationSoftwareOpen()) {
			generationSoftware0 = lasHeader_private.getGenerationSoftware0();
		}

		boolean isVlrOpen = lasDivideByGpsTime0Dialog.isVariableLengthRecords();
		long numberOfVariableLengthRecords = 0L;
		byte[] variableLengthRecord = null;
		if (isVlrOpen) {
			numberOfVariableLengthRecords = lasHeader_private.getNumberOfVariableLengthRecords();
			variableLengthRecord = lasHeader_private.getVariableLengthRecord();
		}

		// The output keeps the input header's point data format.
		int pointDataFormatID1 = lasHeader_private.getPointDataFormatID1();

		measureString1 = "保存 " + saveFile.getAbsolutePath();

		LASWriter writer = new LASWriter();
		int resultInt = writer.saveLasFile1(lasHeader_private,
			las, generationSoftware0,
			numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecord,
			saveFile, hasLicense, this);

		// Only a positive result from saveLasFile1 counts as saved and adds to the running point
		// total reported in process05.
		if (resultInt > 0) {
			landReport.reportSave(saveFile,
				"点数=" + Fmt.insertComma(las.length));
			counterSaveLasPoint_private += las.length;
		}

		// 保存後のステータスを画面から見せる
		appMediator.showReportLastRow();

		// The box is computed from the points that were passed to the writer, and the C2 entry is
		// added whatever the writer returned.
		Rect3d rect3dLas = new Rect3d();
		rect3dLas.expand(las);
		Polyline3d box = rect3dLas.createPolyline3dBox1();
		Point3d center = rect3dLas.createPoint3d();
		consecutiveConfirm++;
		confirmInfo_private.addInfo(
			consecutiveConfirm,
			saveFile.getName() + " ポイント数="
				+ Fmt.insertComma(las.length),
			box, center, box);
	}
}
