/*
 * Splits LAS point clouds into up to six output files by each point's return number class, so that
 * no point is written to more than one output. A dialog supplies an input file or folder, six
 * optional output paths and some options; it is shown interactively or loaded from an ini file in
 * batch. process00, process01 and process02 then validate the paths and call process03 once for
 * each input file. process03 picks one of two routes: process10 loads the whole file and sorts its
 * points into six lists, while process20 streams the file through processLasPoint, first to count
 * each class and then once per requested class to collect that class's points. processLasPoint and
 * process20 share mode, the count fields and arrayListLasPoint; whether that list is null decides
 * whether a read counts points or collects them.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASをReturnNumberで分割（重複なし）
 */
public class LASDivideByReturnNumber1Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, the confirmation title and the text passed to the parent
	 * constructor.
	 */
	private static final String MENU_NAME = "LASを点のReturnNumberで分割(重複なし)"; 

	/**
	 * Mode values tell processLasPoint which class to collect, and they are offset from the class
	 * numbers: class 1 (single) is mode 0, class 2 is mode 1 and so on up to class 5, which is
	 * mode 4, while class 0 is mode 5. A collecting pass with mode 2 therefore keeps only class 3
	 * points.
	 */
	private static final int MODE_0_SINGLE = 0; // single 
	private static final int MODE_1_FIRST = 1;
	private static final int MODE_2_LAST = 2;
	private static final int MODE_3_OTHER = 3;
	private static final int MODE_4_ZERO = 4;
	private static final int MODE_5_UNKNOWN = 5;
	/**
	 * Number of categories; both output loops run ii from 0 to 5, one pass per category in the
	 * same order as the mode constants.
	 */
	private static final int MODE_LENGTH_6 = 6;

	/**
	 * Class chosen for the current collecting pass of process20; processLasPoint reads it only
	 * while arrayListLasPoint is non-null.
	 */
	private int mode; 
	/**
	 * The six counts are filled by the counting pass of processLasPoint and reset at the start of
	 * every process20 call. process20 uses them to skip empty classes and to size the collecting
	 * list.
	 */
	private int countSingle = 0; // number of points
	private int countFirst = 0; // number of points
	private int countLast = 0;  // number of points
	private int countOther = 0;  // number of points
	private int countZero = 0;  // number of points
	private int countUnknown = 0;  // number of points
	
	/**
	 * Null means processLasPoint counts points; non-null means it appends the points of the mode's
	 * class. process20 and process01 set it back to null so that the next read starts by counting.
	 */
	private ArrayList arrayListLasPoint = null;

	/**
	 * Created on first use and reused afterwards. Every processing method reads its options and
	 * paths from this dialog, so processDialog or processDialogForBatch must run before process00.
	 */
	private LASDivideByReturnNumber1Dialog lasDivideByReturnNumber1Dialog;

	/**
	 * constractor
	 * 
	 * @param isMakeM3d
	 * @param appMediator
	 */
	public LASDivideByReturnNumber1Action(boolean isMakeM3d, AppMediator appMediator) {
		super(MENU_NAME, isMakeM3d, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, either from an option check or from AppOpt.isLicenseOK();
	 * it never clears a value that is already true.
	 */
	private void processCheckLicense() {
		
		if(OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true; 
		}
		// ライセンスがOKの場合 
	    if(AppOpt.isLicenseOK()){
	    	hasLicense = true;
	    }
	}

	/**
	 * *.lasファイルを選択します。
	 * 
	 * @return true 成功
	 */
	@Override
	public boolean processDialog() {

		// Runs before the check below so that a license found now avoids the confirmation.
		processCheckLicense(); // !hasLicense ? のときも実行する

		if(!hasLicense) {
			// Without a license the user may still continue after confirming; declining cancels
			// the action.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog with no ini file; later calls only
		// reinitialize the existing dialog.
		if (lasDivideByReturnNumber1Dialog == null) {
			this.lasDivideByReturnNumber1Dialog = new LASDivideByReturnNumber1Dialog(MENU_NAME, className,
					null, appMediator);
			lasDivideByReturnNumber1Dialog.initialize();
			lasDivideByReturnNumber1Dialog.pack();
			lasDivideByReturnNumber1Dialog.setLocationToCenter(landFrame);

		} else {
			lasDivideByReturnNumber1Dialog.initialize();
		}
		lasDivideByReturnNumber1Dialog.setVisible(true);
		// Returns true only when the dialog was closed with OK.
		if (!lasDivideByReturnNumber1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理用の呼出しメソッド
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		// Batch runs skip both the confirmation and the visible dialog; hasLicense stays as found
		// here and is reported later by process01.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasDivideByReturnNumber1Dialog == null) {
			this.lasDivideByReturnNumber1Dialog = new LASDivideByReturnNumber1Dialog(MENU_NAME, className,
					iniFile, appMediator);
			lasDivideByReturnNumber1Dialog.initialize();
			lasDivideByReturnNumber1Dialog.pack();
			lasDivideByReturnNumber1Dialog.setLocationToCenter(landFrame);

		} else {
			// The ini file given to the constructor applies only on first creation, so a reused
			// dialog receives the new ini file through updateIni before initialize.
			lasDivideByReturnNumber1Dialog.updateIni(true, iniFile);
			lasDivideByReturnNumber1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// Always returns true, whatever process01 reports or skips.
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	/**
	 * メイン処理
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// A missing license is only logged here; processing still goes on, and hasLicense is later
		// passed to every save.
		if (!hasLicense) {
			// !hasLicense のときも実行する 
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		try {
			process02(checkInfo, confirmInfo, rect3d);

		} finally {
			// Clearing the list in finally means an exception during collection cannot leave
			// processLasPoint in collecting mode for a later run.
			arrayListLasPoint = null;			
		}
	}

	/**
	 * メイン処理
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// isMemoryLot chooses between process10 and process20 in process03; isMemoryFew is only
		// reported.
		boolean isMemoryLot = lasDivideByReturnNumber1Dialog.isMemoryLot();
		boolean isMemoryFew = lasDivideByReturnNumber1Dialog.isMemoryFew();
		landReport.report(3, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);
		boolean isVariableLengthRecords = lasDivideByReturnNumber1Dialog.isVariableLengthRecords();
		landReport.report(3, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);

		// Folder mode treats each save path as an output folder, while file mode treats it as an
		// output file.
		if(!lasDivideByReturnNumber1Dialog.isFileOrFolderFile()) {

			// folder の場合
			
			String openLas = lasDivideByReturnNumber1Dialog.getOpenLas();
			// A null or empty input path stops the run with a report and writes nothing.
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			// 入力フォルダ
			File folderLas = new File(openLas);
			if (!folderLas.exists()) {
				landReport.report(4, folderLas + " フォルダがありません");
				return;
			}
			if (!folderLas.isDirectory()) {
				landReport.report(4, folderLas + " フォルダではありません");
				return;
			}

			// *.lasファイルを取得する
			File[] fileArray = LASFileUtil.listupLasFiles(folderLas, landReport);
			// Stops with no output when the folder yields no .las files.
			if (fileArray == null || fileArray.length == 0) {
				landReport.report(4, folderLas + " フォルダに.lasファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + folderLas.getAbsolutePath());

			// 出力フォルダ
			File folderOutputSingle = null;
			// Each of the six output folders is optional. A null or empty path leaves it null and
			// that class is not written, but a path that is missing or is not a directory aborts
			// the run before any file is processed.
			String saveLasSingle = lasDivideByReturnNumber1Dialog.getSaveLasSingle();
			if (saveLasSingle != null && saveLasSingle.length() > 0) {
				folderOutputSingle = new File(saveLasSingle);
				if (!folderOutputSingle.exists()) {
					landReport.report(4, folderOutputSingle.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderOutputSingle.isDirectory()) {
					landReport.report(4, folderOutputSingle.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderOutputSingle.getAbsolutePath());
			}

			// 出力フォルダ
			File folderFirst = null;
			String saveLasFirst = lasDivideByReturnNumber1Dialog.getSaveLasFirst();
			if (saveLasFirst != null && saveLasFirst.length() > 0) {
				folderFirst = new File(saveLasFirst);
				if (!folderFirst.exists()) {
					landReport.report(4, folderFirst.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderFirst.isDirectory()) {
					landReport.report(4, folderFirst.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderFirst.getAbsolutePath());
			}

			// 出力フォルダ
			File folderLast = null;
			String saveLasLast = lasDivideByReturnNumber1Dialog.getSaveLasLast();
			if (saveLasLast != null && saveLasLast.length() > 0) {
				folderLast = new File(saveLasLast);
				if (!folderLast.exists()) {
					landReport.report(4, folderLast.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderLast.isDirectory()) {
					landReport.report(4, folderLast.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderLast.getAbsolutePath());
			}

			// 出力フォルダ
			File folderOther = null;
			String saveLasOther = lasDivideByReturnNumber1Dialog.getSaveLasOther();
			if (saveLasOther != null && saveLasOther.length() > 0) {
				folderOther = new File(saveLasOther);
				if (!folderOther.exists()) {
					landReport.report(4, folderOther.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderOther.isDirectory()) {
					landReport.report(4, folderOther.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderOther.getAbsolutePath());
			}

			// 出力フォルダ
			File folderZero = null;
			String saveLasZero = lasDivideByReturnNumber1Dialog.getSaveLasZero();
			if (saveLasZero != null && saveLasZero.length() > 0) {
				folderZero = new File(saveLasZero);
				if (!folderZero.exists()) {
					landReport.report(4, folderZero.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderZero.isDirectory()) {
					landReport.report(4, folderZero.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderZero.getAbsolutePath());
			}

			// 出力フォルダ
			File folderUnknown = null;
			String saveLasUnknown = lasDivideByReturnNumber1Dialog.getSaveLasUnknown();
			if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
				folderUnknown = new File(saveLasUnknown);
				if (!folderUnknown.exists()) {
					landReport.report(4, folderUnknown.getAbsolutePath() + " がありません");
					return;
				}
				if (!folderUnknown.isDirectory()) {
					landReport.report(4, folderUnknown.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ " + folderUnknown.getAbsolutePath());
			}

			// *.lasファイルごにループする
			for (int i = 0; i < fileArray.length; i++) {

				// Progress text is reset for each file; measureString1 is set later to the save
				// path.
				this.measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();
				this.measureString1 = null;
				this.measureCountAll = 0;
				this.measureCountCurrent = 0;

				String message =  (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName() + " ";
				String filename = fileArray[i].getName();

				// 出力ファイル
				File fileOutputSingle = null;
				// Each output keeps the input file's name inside its folder; for example, input
				// a.las with first-return folder out gives out/a.las.
				if (folderOutputSingle != null) {
					// folder
					fileOutputSingle = new File(folderOutputSingle, filename);
				}

				// 出力ファイル
				File fileFirst = null;
				if (folderFirst != null) {
					// folder
					fileFirst = new File(folderFirst, filename);
				}

				// 出力ファイル
				File fileLast = null;
				if (folderLast != null) {
					// folder
					fileLast = new File(folderLast, filename);
				}

				// 出力ファイル
				File fileOther = null;
				if (folderOther != null) {
					// folder
					fileOther = new File(folderOther, filename);
				}

				// 出力ファイル
				File fileZero = null;
				if (folderZero != null) {
					// folder
					fileZero = new File(folderZero, filename);
				}

				// 出力ファイル
				File fileUnknown = null;
				if (folderUnknown != null) {
					// folder
					fileUnknown = new File(folderUnknown, filename);
				}

				// *.lasファイルを一つ処理する
				process03(message, fileArray[i], fileOutputSingle, fileFirst, fileLast, fileOther, fileZero, fileUnknown, checkInfo);

				// ガベージコレクションを実行する
				System.gc();

				// メモリ状況を更新する
				appMediator.updateMemoryStatus();

				// キャンセルされた場合
				if (measureCanceled) {
					// Cancellation is checked here only between files, after the current file,
					// garbage collection and the memory status update are done.
					return;
				}
			}

		} else {

			// file の場合 

			String openLas = lasDivideByReturnNumber1Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			// 入力ファイル
			File fileInput = new File(openLas);
			if (!fileInput.exists()) {
				landReport.report(4, fileInput.getAbsolutePath() + "がありません");
				return;
			}

			// 入力ファイルチェック
			if (!FileFileUtil.isExistFile(fileInput, landReport)) {
				return;
			}

			// 出力ファイル
			File fileOutputSingle = null;
			String saveLasSingle = lasDivideByReturnNumber1Dialog.getSaveLasSingle();
			if (saveLasSingle != null && saveLasSingle.length() > 0) {
				// A name gets .las appended when StringUtil.isSameExtension reports another
				// extension, so out becomes out.las; the parent folder is not checked here.
				if (!StringUtil.isSameExtension(saveLasSingle, ".las")) {
					saveLasSingle += ".las";
				}
				fileOutputSingle = new File(saveLasSingle);
			}
			
			// 出力ファイル
			File fileFirst = null;
			String saveLasFirst = lasDivideByReturnNumber1Dialog.getSaveLasFirst();
			if (saveLasFirst != null && saveLasFirst.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasFirst, ".las")) {
					saveLasFirst += ".las";
				}
				fileFirst = new File(saveLasFirst);
			}
			
			// 出力ファイル
			File fileLast = null;
			String saveLasLast = lasDivideByReturnNumber1Dialog.getSaveLasLast();
			if (saveLasLast != null && saveLasLast.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasLast, ".las")) {
					saveLasLast += ".las";
				}
				fileLast = new File(saveLasLast);
			}
			
			// 出力ファイル
			File fileOther = null;
			String saveLasOther = lasDivideByReturnNumber1Dialog.getSaveLasOther();
			if (saveLasOther != null && saveLasOther.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasOther, ".las")) {
					saveLasOther += ".las";
				}
				fileOther = new File(saveLasOther);
			}
			
			// 出力ファイル
			File fileZero = null;
			String saveLasZero = lasDivideByReturnNumber1Dialog.getSaveLasZero();
			if (saveLasZero != null && saveLasZero.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasZero, ".las")) {
					saveLasZero += ".las";
				}
				fileZero = new File(saveLasZero);
			}
			
			// 出力ファイル
			File fileUnknown = null;
			String saveLasUnknown = lasDivideByReturnNumber1Dialog.getSaveLasUnknown();
			if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasUnknown, ".las")) {
					saveLasUnknown += ".las";
				}
				fileUnknown = new File(saveLasUnknown);
			}
			
			// *.lasファイルを引数渡しして処理する
			String message = fileInput.getName() + " ";
			// A single file goes through the same process03 path as each file in folder mode.
			process03(message, fileInput, fileOutputSingle, fileFirst, fileLast, fileOther, fileZero, fileUnknown, checkInfo);
		}
	}

	/**
	 * *.lasファイルを引数渡しして処理する
	 */
	private void process03(String measureString0, File fileInput,
			File fileSingle,	File fileFirst,	File fileLast,	File fileOther,	File fileZero,	File fileUnknown,
			CheckInfo checkInfo) {

		// Replaces the progress text with the given prefix, which ends in a space.
		this.measureString0 = measureString0;
		boolean isMemoryLot = lasDivideByReturnNumber1Dialog.isMemoryLot();

		// True selects the in-memory split that reads the file once; false selects the repeated
		// streaming reads.
		if (isMemoryLot) {
			process10(fileInput,  // 入力ファイル
					fileSingle,   // 出力ファイル
					fileFirst,    // 出力ファイル
					fileLast,     // 出力ファイル
					fileOther,    // 出力ファイル
					fileZero,     // 出力ファイル
					fileUnknown,  // 出力ファイル
					checkInfo );

		} else {

			process20(fileInput,  // 入力ファイル
					fileSingle,   // 出力ファイル
					fileFirst,    // 出力ファイル
					fileLast,     // 出力ファイル
					fileOther,    // 出力ファイル
					fileZero,     // 出力ファイル
					fileUnknown,  // 出力ファイル
					checkInfo );
		}
	}

	/**
	 * *.lasファイルを処理する。メモリは多いが短い。
	 * 
	 * @param fileInput 入力ファイル
	 * @param fileSingle0 出力ファイル
	 * @param fileFirst 出力ファイル
	 * @param fileLast 出力ファイル
	 * @param fileOther 出力ファイル
	 * @param fileZero 出力ファイル
	 * @param fileUnknown 出力ファイル
	 * @param checkInfo
	 */
	private void process10(File fileInput,
			File fileSingle0,	File fileFirst,	File fileLast,	File fileOther,	File fileZero,	File fileUnknown,
			CheckInfo checkInfo) {
		
		// *.lasファイルを読み込む
		LASData lasData = LASReaderUtil.readLasFile(fileInput, null,
				landReport, false, appMediator.getLandFrame());
		// Null data or a null point array ends this file without output, recorded only in
		// ErrorLog.
		if (lasData == null) {
			ErrorLog.println("LASDivideByReturnNumber1Action::process03 null lasData");
			return;
		}

		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASDivideByReturnNumber1Action::process03 null lasPoint");
			return;
		}
		appMediator.showReportLastRow();

		// 含まれる ReturnNumber を抜き出す
		ArrayList listSingle = new ArrayList(lasPoint.length);
		// Each of the six lists is presized to the full point count, reserving room for the case
		// where every point falls in one class.
		ArrayList listFirst = new ArrayList(lasPoint.length);
		ArrayList listLast = new ArrayList(lasPoint.length);
		ArrayList listOther = new ArrayList(lasPoint.length);
		ArrayList listZero = new ArrayList(lasPoint.length);
		ArrayList listUnknown = new ArrayList(lasPoint.length);		

		for (int i = 0; i < lasPoint.length; i++) {
			// The class number selects a list: 0 unknown, 1 single, 2 first, 3 last, 4 other and 5
			// zero. Any other value is logged and dropped, so the total below can be smaller than
			// the point count.
			int returnNumber = lasPoint[i].getReturnNumberClass();

			switch (returnNumber) {
			case 0: listUnknown.add(lasPoint[i]); 	break;
			case 1: listSingle.add(lasPoint[i]); 	break;
			case 2: listFirst.add(lasPoint[i]); 	break;
			case 3: listLast.add(lasPoint[i]); 		break;
			case 4: listOther.add(lasPoint[i]); 	break;
			case 5: listZero.add(lasPoint[i]); 		break;
			default:
				ErrorLog.println("LASDivideByReturnNumber1Action::process10 returnNumberClass" + " = " + returnNumber);
			}
		}

		landReport.report(3, " １／１の点数 = " + Fmt.insertComma(listSingle.size()));
		landReport.report(3, " ファーストパルスの点数 = " + Fmt.insertComma(listFirst.size()));
		landReport.report(3, " ラストパルスの点数 = " + Fmt.insertComma(listLast.size()));
		landReport.report(3, " アザーパルスの点数 = " + Fmt.insertComma(listOther.size()));
		landReport.report(3, " 記録なしの点数 = " + Fmt.insertComma(listZero.size()));
		landReport.report(3, " その他の点数 = " + Fmt.insertComma(listUnknown.size()));
		// The total is the sum of the six lists; for example, 900 + 50 + 50 + 0 + 0 + 0 = 1000 for
		// a 1000-point file with no unexpected classes.
		landReport.report(3, " 合計 = " + Fmt.insertComma(listSingle.size() + listFirst.size() + listOther.size()
		+ listZero.size() + listLast.size() + listUnknown.size()));

		appMediator.showReportLastRow();

		// ファイルごとにループする
		for (int ii = 0; ii < MODE_LENGTH_6; ii++) {

			// fileOutput stays null, and the category is skipped, when its output path was not
			// given or its list is empty, so an empty class never creates a file.
			File fileOutput = null;
			ArrayList list = null;

			if (ii == 0) {
				if (fileSingle0 != null && !listSingle.isEmpty()) {
					fileOutput = fileSingle0;
					list =  listSingle;
				}

			} else if (ii == 1) {
				if (fileFirst != null && !listFirst.isEmpty()) {
					fileOutput = fileFirst;
					list = listFirst;
				}

			} else if (ii == 2) {
				if (fileLast != null && !listLast.isEmpty()) {
					fileOutput = fileLast;
					list = listLast;
				}

			} else if (ii == 3) {
				if (fileOther != null && !listOther.isEmpty()) {
					fileOutput = fileOther;
					list = listOther;
				}

			} else if (ii == 4) {
				if (fileZero != null && !listZero.isEmpty()) {
					fileOutput = fileZero;
					list = listZero;
				}

			} else if (ii == 5) {
				if (fileUnknown != null && !listUnknown.isEmpty()) {
					fileOutput = fileUnknown;
					list = listUnknown;
				}

			} else {
				ErrorLog.println("LASDivideByReturnNumber1Action::process10 mode ii=" + ii);
				continue;
			}

			if (fileOutput == null) {
				continue;
			}

			// Converts the list to the array that LASWriter takes.
			LASPoint[] arrayLasPoint = LASPointUtil.systemArraycopy(list);

			// Get the LASHeader from the data structure
			LASHeader lasHeader = lasData.getLasHeader();
		
			// Get the Generation Software
			byte[] binGenerationSoftware = null;
			// The input header is reused for every output; the generation software is copied only
			// when the dialog asks for it, and null is passed otherwise.
			if(lasDivideByReturnNumber1Dialog.isGenerationSoftwareOpen()) {
				binGenerationSoftware = lasHeader.getGenerationSoftware0();				
			}
			
			// Get the Point Data Format ID
			int pointFormatID = lasHeader.getPointDataFormatID1();

			// variable length records をコピーする
			long numberOfVlrs = 0;
			byte[] binVariableLengthRecord = null;

			// Variable length records are copied only on request; otherwise a count of 0 and null
			// bytes are passed.
			if(lasDivideByReturnNumber1Dialog.isVariableLengthRecords()) {
				numberOfVlrs = lasHeader.getNumberOfVariableLengthRecords();
				binVariableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			measureString1 = "保存 " + fileOutput.getAbsolutePath();
			// hasLicense and this are passed to the writer. A positive return is treated as a
			// successful save, and only then is the save reported.
			int intRet = (new LASWriter()).saveLasFile1(lasHeader, arrayLasPoint, binGenerationSoftware,
					numberOfVlrs, pointFormatID, binVariableLengthRecord,
					fileOutput, hasLicense, this);

			if(intRet > 0) {
				landReport.reportSave(fileOutput, "点数=" + Fmt.insertComma(arrayLasPoint.length));
			}
			appMediator.showReportLastRow();
		}
	}

	/**
	 * *.lasファイルを処理する。メモリは少ないが長い。
	 *
	 * @param fileInput 入力ファイル
	 * @param fileSingle 出力ファイル
	 * @param fileFirst 出力ファイル
	 * @param fileLast 出力ファイル
	 * @param fileOther 出力ファイル
	 * @param fileZero 出力ファイル
	 * @param fileUnknown 出力ファイル
	 * @param checkInfo
	 */
	private void process20(File fileInput,
			File fileSingle,   // 出力ファイル
			File fileFirst,    // 出力ファイル
			File fileLast,     // 出力ファイル
			File fileOther,    // 出力ファイル
			File fileZero,     // 出力ファイル
			File fileUnknown,  // 出力ファイル
			CheckInfo checkInfo) {

		// The counts are reset because the fields outlive each call and the counting pass only
		// ever increments them.
		countSingle = 0;
		countFirst = 0;
		countLast = 0;
		countOther = 0;
		countZero = 0;
		countUnknown = 0;
		// A null list puts processLasPoint into counting mode for the first read.
		this.arrayListLasPoint = null;
		
		// 最初に読み込んで、各 returnNumberClass の個数を取得する
		LASReader lasReader = new LASReader();
		// Registering this as the LASPointProcessable makes the reader pass points to
		// processLasPoint.
		lasReader.setLasPointProcessable(this);

		LandFrame landFrame = appMediator.getLandFrame();

		// A failed first read ends this file before any output is written.
		boolean isReadLasFile = lasReader.readLasFile(fileInput, null, landReport, false, landFrame);
		if(!isReadLasFile) {
			ErrorLog.println("LASDivideByReturnNumber1Action::process20 fail readLasFile");
			return;
		}

		landReport.report(3, " １／１の点数 = " + Fmt.insertComma(countSingle));
		landReport.report(3, " ファーストパルスの点数 = " + Fmt.insertComma(countFirst));
		landReport.report(3, " ラストパルスの点数 = " + Fmt.insertComma(countLast));
		landReport.report(3, " アザーパルスの点数 = " + Fmt.insertComma(countOther));
		landReport.report(3, " 記録なしの点数 = " + Fmt.insertComma(countZero));
		landReport.report(3, " その他の点数 = " + Fmt.insertComma(countUnknown));
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		// ReturnNumber 用にループする
		for (int ii = 0; ii < MODE_LENGTH_6; ii++) {

			// The try/finally around each category clears the list even on continue or return, so
			// every category starts from counting mode.
			try {

			File fileOutput = null;
			// Cleared before choosing, so a category with no output leaves processLasPoint
			// counting rather than appending.
			arrayListLasPoint = null;

			// A category is collected only when its output path was given and the counting pass
			// saw at least one of its points; mode and a list sized to that count are then set.
			if (ii == 0) {
				if (fileSingle != null && countSingle > 0) {
					fileOutput = fileSingle;
					mode = MODE_0_SINGLE;
					arrayListLasPoint = new ArrayList(countSingle);
				}
				
			} else if (ii == 1) {
				if (fileFirst != null && countFirst > 0) {
					fileOutput = fileFirst;
					mode = MODE_1_FIRST;
					arrayListLasPoint = new ArrayList(countFirst);
				}

			} else if (ii == 2) {
				if (fileLast != null && countLast > 0) {
					fileOutput = fileLast;
					mode = MODE_2_LAST;
					arrayListLasPoint = new ArrayList(countLast);
				}

			} else if (ii == 3) {
				if (fileOther != null && countOther > 0) {
					fileOutput = fileOther;
					mode = MODE_3_OTHER;
					arrayListLasPoint = new ArrayList(countOther);
				}

			} else if (ii == 4) {
				if (fileZero != null && countZero > 0) {
					fileOutput = fileZero;
					mode = MODE_4_ZERO;
					arrayListLasPoint = new ArrayList(countZero);
				}

			} else if (ii == 5) {
				if (fileUnknown != null && countUnknown > 0) {
					fileOutput = fileUnknown;
					mode = MODE_5_UNKNOWN;
					arrayListLasPoint = new ArrayList(countUnknown);
				}

			} else {
				ErrorLog.println("LASDivideByReturnNumber1Action::process20 mode ii=" + ii);
				continue;
			}

			if (fileOutput == null) {
				continue;
			}

			// 再度読み込んで、対象の点を集める
			lasReader = new LASReader();
			// Each requested category re-reads the whole file with a fresh reader. With all six
			// outputs set and non-empty, the file is read seven times: one counting read plus six
			// collecting reads.
			lasReader.setLasPointProcessable(this);
			landFrame = appMediator.getLandFrame();

			// The counts are not reset here, since processLasPoint leaves them untouched in
			// collecting mode.
			isReadLasFile = lasReader.readLasFile(fileInput, null, landReport, false, landFrame);
			if(!isReadLasFile) {
				ErrorLog.println("LASDivideByReturnNumber1Action::process20 fail readLasFile");
				return;
			}

			// If the re-read yields none of the counted points, the category is logged and skipped
			// instead of writing an empty file.
			if (arrayListLasPoint.isEmpty()) {
				ErrorLog.println("LASDivideByReturnNumber1Action::process20 arrayListLasPoint_private is empty");
				continue;
			}

			LASPoint[] arrayLasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);

			// ファイル保存処理を行う

			// Get the LASHeader from the data structure
			LASHeader lasHeader = lasReader.getLasHeader();
		
			// Get the Generation Software
			byte[] binGenerationSoftware = null;
			// The header comes from the latest reader, which read the same input for this
			// category.
			if(lasDivideByReturnNumber1Dialog.isGenerationSoftwareOpen()) {
				binGenerationSoftware = lasHeader.getGenerationSoftware0();				
			}
			
			// variable length records をコピーする
			long numberOfVlrs = 0;
			byte[] binVariableLengthRecord = null;

			if(lasDivideByReturnNumber1Dialog.isVariableLengthRecords()) {
				numberOfVlrs = lasHeader.getNumberOfVariableLengthRecords();
				binVariableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			// Get the Point Data Format ID
			int pointFormatID = lasHeader.getPointDataFormatID1();

			measureString1 = "保存 " + fileOutput.getAbsolutePath();
			// Same writer call and success rule as in process10.
			int intRet = (new LASWriter()).saveLasFile1(lasHeader, arrayLasPoint, binGenerationSoftware,
					numberOfVlrs, pointFormatID, binVariableLengthRecord,
					fileOutput, hasLicense, this);

			if(intRet > 0) {
				landReport.reportSave(fileOutput, "点数=" + Fmt.insertComma(arrayLasPoint.length));
			}
			appMediator.showReportLastRow();
			}finally { 
				arrayListLasPoint = null;
			}
		}
	}

	/**
	 * LASPoint を処理する。
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		int returnNumberClass = lasPoint.getReturnNumberClass();

		// A null list means a counting pass: each class increments one count, so a class 2 point
		// adds to countFirst, while unexpected classes are only logged.
		if (this.arrayListLasPoint == null) {
			switch (returnNumberClass) {
			case 0: 
				countUnknown++;
				break;
			case 1:
				countSingle++;
				break;
			case 2:
				countFirst++;
				break;
			case 3:
				countLast++;
				break;
			case 4:
				countOther++;
				break;
			case 5:
				countZero++;
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber1Action::processLasPoint returnNumberClass" + " = " + returnNumberClass);
			}

		} else {
			// In a collecting pass a point is kept only when its class matches mode; for example,
			// mode MODE_2_LAST keeps class 3 points and ignores every other class.
			switch (returnNumberClass) {
			case 0: 
				if (mode == MODE_5_UNKNOWN) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			case 1:
				if (mode == MODE_0_SINGLE) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			case 2:
				if (mode == MODE_1_FIRST) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			case 3:
				if (mode == MODE_2_LAST) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			case 4:
				if (mode == MODE_3_OTHER) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			case 5:
				if (mode == MODE_4_ZERO) {
					arrayListLasPoint.add(lasPoint);
				}
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber1Action::processLasPoint returnNumberClass" + " = " + returnNumberClass);
			}
		}
	}

}
