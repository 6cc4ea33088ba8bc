/*
 * Converts LAS point clouds into comma-separated text: an original LAS file becomes lines of point
 * number, X, Y, Z and return number, and a matching ground LAS file becomes lines of original
 * point number, X, Y, Z. Control runs process00 → process01 → process02 (reads the decimal places)
 * → process03 (folder or single-file mode, pairing originals with ground files) → process04, which
 * calls process10 and then process20. process10 reads the whole original into memory, writes it,
 * stamps each point with its number and loads a PointChecker. process20 streams the ground file
 * through a LASReader that calls back processLasPoint, which looks up each ground point by exact
 * XYZ in that checker to recover its number. Without a license, the Z of every tenth written line
 * is replaced by zero.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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
 * Menu action that is also the point callback for the ground read, so the private fields carry
 * per-run state between process20 and writeGroundPoint; one instance can run only one conversion
 * at a time.
 */
public class LASConvertToTxtIdXyzPlus0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the menu text, the dialog title and the title of the license confirmation.
	 */
	private final static String MENU_NAME = "LASをTXTに変換(ID,X,Y,Z,パルス番号)";
	private final static char SEPARATOR_COMMA = ',';

	/**
	 * 小数点以下の桁数
	 */
	private int dp = 2;

	/**
	 * Set only while process20 is reading a ground file and cleared in its finally block;
	 * writeGroundPoint reads them through processLasPoint.
	 */
	private PointChecker pointChecker_private;
	private String fileNameGround_private;

	private PrintStream printStream_private = null;
	/**
	 * Number of ground lines written so far in the current ground file; it also picks which lines
	 * get a zeroed Z.
	 */
	private int count_private = 0;
	/**
	 * Bounds of the ground points actually written, used for the confirmation entry.
	 */
	private Rect3d rect3d_private = null;

	/**
	 * Created on first use and then reused, so the folders, files and decimal places chosen last
	 * time are offered again.
	 */
	private LASConvertToTxtIdXyzPlus0Dialog lasConvertToTxtIdXyzPlus0Dialog = null;

	public LASConvertToTxtIdXyzPlus0Action(boolean MethodLetDefineItem, AppMediator appMediator) {
		super(MENU_NAME, MethodLetDefineItem, appMediator);

	}

	/**
	 * Sets hasLicense to true if either check passes; this method never resets it to false.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_sairs_co_jp_20220519())
			hasLicense = true;
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * Interactive entry point: without a license the user must accept that some data will be
	 * altered, and cancelling either that prompt or the dialog returns false so no conversion
	 * runs.
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します"))
				return false;
		}

		String iniFileName = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();

		if (lasConvertToTxtIdXyzPlus0Dialog == null) {
			lasConvertToTxtIdXyzPlus0Dialog = new LASConvertToTxtIdXyzPlus0Dialog(MENU_NAME, iniFileName, null,
					appMediator);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
			lasConvertToTxtIdXyzPlus0Dialog.pack();
			lasConvertToTxtIdXyzPlus0Dialog.setLocationToCenter(frame);
		} else {
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
		}
		lasConvertToTxtIdXyzPlus0Dialog.setVisible(true);
		if (!lasConvertToTxtIdXyzPlus0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: no license prompt and the dialog is never shown; an existing dialog reloads
	 * its settings from the given file through updateIni before initialize.
	 */
	public void processDialogForBatch(File file, Reportable report) {

		processCheckLicense();
		String iniFileName = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();

		if (lasConvertToTxtIdXyzPlus0Dialog == null) {
			lasConvertToTxtIdXyzPlus0Dialog = new LASConvertToTxtIdXyzPlus0Dialog(MENU_NAME, iniFileName, file,
					appMediator);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
			lasConvertToTxtIdXyzPlus0Dialog.pack();
			lasConvertToTxtIdXyzPlus0Dialog.setLocationToCenter(frame);
		} else {
			lasConvertToTxtIdXyzPlus0Dialog.updateIni(true, file);
			lasConvertToTxtIdXyzPlus0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems are reported through landReport rather than through the
	 * result.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	/**
	 * The finally block clears the shared fields even if an exception escapes, so a later run
	 * never sees a stale stream, checker or bounds.
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		try {
			process02(checkInfo, confirmInfo, rect3d);
		} finally {
			this.pointChecker_private = null;
			this.printStream_private = null;
			this.rect3d_private = null;
		}
	}

	/**
	 * 小数点以下の桁数を取得する
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// Read once per run; both the original and the ground writer use this.dp.
		this.dp = this.lasConvertToTxtIdXyzPlus0Dialog.getDecimalPlace();
		landReport.report(3, "小数点以下の桁数 = " + this.dp);

		process03(checkInfo, confirmInfo, rect3d);
		return;
	}

	/**
	 * フォルダまたはファイルを指定して変換する
	 */
	public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// In folder mode every .las file in the original folder is converted, and all four folders
		// must exist before any file is written.
		if (!this.lasConvertToTxtIdXyzPlus0Dialog.isFileOrFolderFile()) {
			String openLasOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasOriginal();
			if (openLasOriginal == null || openLasOriginal.length() == 0) {
				this.landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folderOpenLasOriginal = new File(openLasOriginal);
			if (!folderOpenLasOriginal.exists()) {
				this.landReport.report(4, folderOpenLasOriginal + " フォルダがありません");
				return;
			}
			if (!folderOpenLasOriginal.isDirectory()) {
				this.landReport.report(4, folderOpenLasOriginal + " フォルダではありません");
				return;
			}
			// A folder with no .las files stops the run before any output is written.
			File[] fileOpenLasOriginals = LASFileUtil.listupLasFiles(folderOpenLasOriginal, this.landReport);
			if (fileOpenLasOriginals == null || fileOpenLasOriginals.length == 0) {
				this.landReport.report(4, folderOpenLasOriginal + " フォルダに.lasファイルがありません");
				return;
			}
			this.landReport.report(3, "入力フォルダ " + folderOpenLasOriginal.getAbsolutePath());

			String openLasGround = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasGround();
			if (openLasGround == null || openLasGround.length() == 0) {
				this.landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folderOpenLasGround = new File(openLasGround);
			if (!folderOpenLasGround.exists()) {
				this.landReport.report(4, folderOpenLasGround + " フォルダがありません");
				return;
			}
			if (!folderOpenLasGround.isDirectory()) {
				this.landReport.report(4, folderOpenLasGround + " フォルダではありません");
				return;
			}
			File[] fileOpenLasGrounds = LASFileUtil.listupLasFiles(folderOpenLasGround, this.landReport);
			if (fileOpenLasGrounds == null || fileOpenLasGrounds.length == 0) {
				this.landReport.report(4, folderOpenLasGround + " フォルダに.lasファイルがありません");
				return;
			}
			this.landReport.report(3, "入力フォルダ " + folderOpenLasGround.getAbsolutePath());

			String saveTxtOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtOriginal();
			if (saveTxtOriginal == null || saveTxtOriginal.length() == 0) {
				this.landReport.report(4, "出力フォルダが指定されていません");
				return;
			}
			File folderSaveTxtOriginal = new File(saveTxtOriginal);
			if (!folderSaveTxtOriginal.exists()) {
				this.landReport.report(4, saveTxtOriginal + " フォルダがありません");
				return;
			}
			if (!folderSaveTxtOriginal.isDirectory()) {
				this.landReport.report(4, saveTxtOriginal + " フォルダではありません");
				return;
			}
			this.landReport.report(3, "出力フォルダ " + folderSaveTxtOriginal.getAbsolutePath());

			String saveTxtGround = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtGround();
			if (saveTxtGround == null || saveTxtGround.length() == 0) {
				this.landReport.report(4, "出力フォルダが指定されていません");
				return;
			}
			File folderSaveTxtGround = new File(saveTxtGround);
			if (!folderSaveTxtGround.exists()) {
				this.landReport.report(4, saveTxtGround + " フォルダがありません");
				return;
			}
			if (!folderSaveTxtGround.isDirectory()) {
				this.landReport.report(4, saveTxtGround + " フォルダではありません");
				return;
			}
			this.landReport.report(3, "出力フォルダ " + folderSaveTxtGround.getAbsolutePath());

			// Each original is paired with every ground file whose lowercased key from
			// getBodyNameBeforeUnderBar is equal; outputs are named key + "_org.txt" and key +
			// "_grd.txt".
			for (int i = 0; i < fileOpenLasOriginals.length; i++) {

				// Progress label, e.g. the second of five files gives "2 / 5 " followed by that
				// file's name.
				measureString0 = String.valueOf(i + 1) + " / " + String.valueOf(fileOpenLasOriginals.length) + " "
						+ fileOpenLasOriginals[i].getName();
				boolean match = false;

				String nameOriginal = fileOpenLasOriginals[i].getName();
				String bodyNameBeforeUnderBar = StringUtil.getBodyNameBeforeUnderBar(nameOriginal).toLowerCase();
				String saveOriginalName = bodyNameBeforeUnderBar + "_org.txt";

				File fileSaveTxtOriginal = new File(folderSaveTxtOriginal, saveOriginalName);
				// If two ground files share a key, process04 runs for each, so the original text
				// is written twice and the later ground file's text replaces the earlier one under
				// the same name.
				for (int j = 0; j < fileOpenLasGrounds.length; j++) {
					String nameGround = fileOpenLasGrounds[j].getName();
					String bodyNameBeforeUnderBarGround = StringUtil.getBodyNameBeforeUnderBar(nameGround)
							.toLowerCase();
					if (bodyNameBeforeUnderBarGround.compareToIgnoreCase(bodyNameBeforeUnderBar) == 0) {
						String saveGroundName = bodyNameBeforeUnderBarGround + "_grd.txt";
						File fileSaveTxtGround = new File(folderSaveTxtGround, saveGroundName);
						process04(fileOpenLasOriginals[i], fileOpenLasGrounds[j], fileSaveTxtOriginal,
								fileSaveTxtGround, checkInfo, confirmInfo, rect3d);
						match = true;
					}
				}
				// An original with no ground partner is still converted, but only its original
				// text is written.
				if (!match) {
					landReport.report(4, fileOpenLasOriginals[i].getAbsolutePath()
							+ " に対応するグラウンドのファイルが特定できません");
					process04(fileOpenLasOriginals[i], null, fileSaveTxtOriginal, null, checkInfo, confirmInfo, rect3d);
				}
			}
		} else {
			// Single-file mode only checks that both inputs exist and that both output names are
			// non-empty.
			String openLasOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasOriginal();
			if (openLasOriginal == null || openLasOriginal.length() == 0) {
				this.landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileOpenLasOriginal = new File(openLasOriginal);
			if (!fileOpenLasOriginal.exists()) {
				this.landReport.report(4, fileOpenLasOriginal.getAbsolutePath() + "がありません");
				return;
			}

			String openLasGround = this.lasConvertToTxtIdXyzPlus0Dialog.getOpenLasGround();
			if (openLasGround == null || openLasGround.length() == 0) {
				this.landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileOpenLasGround = new File(openLasGround);
			if (!fileOpenLasGround.exists()) {
				this.landReport.report(4, fileOpenLasGround.getAbsolutePath() + "がありません");
				return;
			}

			String saveTxtOriginal = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtOriginal();
			if (saveTxtOriginal == null || saveTxtOriginal.length() == 0) {
				this.landReport.report(4, "出力ファイルが指定されていません");
				return;
			}
			// The whole path, folders included, is lowercased, and ".txt" is appended when
			// missing, e.g. "Out/Result" becomes "out/result.txt".
			String saveTxtOriginalFileName = saveTxtOriginal.toLowerCase();
			if (!StringUtil.isSameExtension(saveTxtOriginalFileName, "txt")) {
				saveTxtOriginalFileName += ".txt";
			}
			File fileSaveTxtOriginal = new File(saveTxtOriginalFileName);

			String saveTxtGround = this.lasConvertToTxtIdXyzPlus0Dialog.getSaveTxtGround();
			if (saveTxtGround == null || saveTxtGround.length() == 0) {
				this.landReport.report(4, "出力ファイルが指定されていません");
				return;
			}

			String saveTxtGroundFileName = saveTxtGround.toLowerCase();
			if (!StringUtil.isSameExtension(saveTxtGroundFileName, "txt")) {
				saveTxtGroundFileName += ".txt";
			}
			File fileSaveTxtGround = new File(saveTxtGroundFileName);

			measureString0 = fileOpenLasOriginal.getName();
			process04(fileOpenLasOriginal, fileOpenLasGround, fileSaveTxtOriginal, fileSaveTxtGround, checkInfo,
					confirmInfo, rect3d);
		}
	}

	/**
	 * txtファイルを作成
	 */
	public void process04(File fileOpenLasOriginal, File fileOpenLasGround, File fileSaveTxtOriginal,
			File fileSaveTxtGround, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// Debug trace of the four paths; the ground output is only traced when a ground input
		// exists.
		Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process04 fileOpenLasOriginal = "
				+ fileOpenLasOriginal.getAbsolutePath());
		if (fileOpenLasGround != null)
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process04 fileOpenLasGround = "
					+ fileOpenLasGround.getAbsolutePath());
		Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process04 fileSaveTxtOriginal = "
				+ fileSaveTxtOriginal.getAbsolutePath());
		if (fileOpenLasGround != null)
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process04 fileSaveTxtGround = "
					+ fileSaveTxtGround.getAbsolutePath());

		// Returns null when the original cannot be read or its text file cannot be opened.
		PointChecker pointChecker = process10(fileOpenLasOriginal, fileSaveTxtOriginal, checkInfo, confirmInfo);

		// メモリステータスを更新します。
		this.appMediator.updateMemoryStatus();

		// The ground pass needs the checker filled from the original. It is skipped when the
		// original could not be read or written, or when there is no ground file.
		if (fileOpenLasGround != null && fileSaveTxtGround != null && pointChecker != null) {
			process20(fileOpenLasGround, pointChecker, fileSaveTxtGround, checkInfo, confirmInfo);

			// メモリステータスを更新します。
			this.appMediator.updateMemoryStatus();
		}
	}

	/**
	 * txtファイルを作成
	 *
	 * @param fileOpenLas   開くlasファイル
	 * @param fileSaveTxt   保存するtxtファイル
	 * @param checkInfo    チェック前の情報
	 * @param confirmInfo 確認情報
	 * @return 保持する点番号を持ったPointChecker
	 */
	public PointChecker process10(File fileOpenLas, File fileSaveTxt, CheckInfo checkInfo, CheckInfo confirmInfo) {

		boolean isLog = false;
		LandFrame frame = this.appMediator.getLandFrame();
		// Loads every point of the original into memory at once, unlike the streamed ground read
		// in process20.
		LASPoint[] lasPoint1 = LASReaderUtil.readLasFile(fileOpenLas, null, landReport, isLog, frame).getLasPoint();
		if (lasPoint1 == null) {
			ErrorLog.println("LASConvertToTxtIdXyzPlus0Action::process10 null lasPoint for "
					+ fileOpenLas.getAbsolutePath());
			return null;
		}
		// The checker is built over the XY bounds of all original points and sized by their count
		// before any point is added.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(lasPoint1);
		PointChecker ret = new PointChecker(rect2d, lasPoint1.length);

		// **************************************************************************************
		// lasデータを保存
		// **************************************************************************************

		FileOutputStream outfile;
		BufferedOutputStream bfstream;
		PrintStream printStream;
		try {

			outfile = new FileOutputStream(fileSaveTxt);
			bfstream = new BufferedOutputStream(outfile);
			printStream = new PrintStream(bfstream);
			// These extremes of the return number are only written to the debug trace.
			int plusMin = Integer.MAX_VALUE;
			int plusMax = Integer.MIN_VALUE;
			int size = lasPoint1.length;
			measureCountAll = size;
			int i;
			String string = new String("");
			for (i = 0; i < lasPoint1.length; i++) {

				// Progress counters shown while the loop runs.
				measureCountCurrent = i;

				// 点番号を作成
				int pointNumber = i + 1;
				// Point numbers are 1-based, so index 0 is written as 1; the ground pass reuses
				// these numbers.
				string = Integer.toString(pointNumber);

				// X座標を作成
				String stringX = Fmt.fmt(lasPoint1[i].x, dp);

				// Y座標を作成
				String stringY = Fmt.fmt(lasPoint1[i].y, dp);

				// Z座標を作成
				String stringZ = Fmt.fmt(lasPoint1[i].z, dp);
				// Without a license the Z text of indices 0, 10, 20 and so on is formatted from
				// zero; only the text changes, and the checker still receives the real Z, so
				// ground matching is unaffected.
				if (!hasLicense && i % 10 == 0) {
					stringZ = Fmt.fmt(0.0D, dp);
				}

				// パルス番号を作成
				int plus = lasPoint1[i].getReturnNumber();

				if (plus < plusMin) {
					plusMin = plus;
				}
				if (plus > plusMax) {
					plusMax = plus;
				}

				String stringPlus = String.valueOf(plus);

				// Builds one line of the form number,X,Y,Z,return number, with X, Y and Z at dp
				// decimal places.
				string += SEPARATOR_COMMA;
				string += stringX;
				string += SEPARATOR_COMMA;
				string += stringY;
				string += SEPARATOR_COMMA;
				string += stringZ;
				string += SEPARATOR_COMMA;
				string += stringPlus;

				printStream.println(string);

				// Temporaryを設定
				Integer tempi = new Integer(pointNumber);
				// Stores the point number on the point itself; writeGroundPoint reads it back
				// through the checker's source and casts it to Integer.
				lasPoint1[i].setTemporary(tempi);

				// pointCheckerを作成しretにセットします。
				ret.addPoint(lasPoint1[i].x, lasPoint1[i].y, lasPoint1[i].z, lasPoint1[i], true);
			}

			// Closing flushes the buffered output before the save is reported.
			printStream.close();
			this.landReport.reportSave(fileSaveTxt, "点数=" + Fmt.insertComma(lasPoint1.length));
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process10 plusMin = " + plusMin);
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process10 plusMax = " + plusMax);

		} catch (FileNotFoundException e) {
			// Without an output file the checker is dropped, which makes process04 skip the ground
			// pass.
			this.landReport.report(4,
					fileSaveTxt.getAbsolutePath() + "を保存のため開くことができません");
			ret = null;
		}

		// The original's bounds are still recorded in checkInfo even when its text file could not
		// be opened.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(lasPoint1);
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();

		// Incremented once per original file processed, giving each checkInfo entry its own
		// sequence number.
		consecutiveChecked += 1;
		checkInfo.addInfo(consecutiveChecked,
				fileOpenLas.getAbsolutePath() + " 点数=" + Fmt.insertComma(lasPoint1.length),
				polyline3d, point3d, polyline3d);

		return ret;
	}

	/**
	 * グラウンドのtxtファイルを作成
	 *
	 * @param fileOpenLasGround 開くlasファイル
	 * @param pointChecker      点番号を保持するPointChecker
	 * @param fileSaveTxt       保存するtxtファイル
	 */
	public void process20(File fileOpenLasGround, PointChecker pointChecker, File fileSaveTxt, CheckInfo checkInfo, CheckInfo confirmInfo) {

		FileOutputStream outfile;
		BufferedOutputStream bfstream;
		PrintStream printStream;
		int countWritten = 0;
		try {
			// The output is opened before the ground file is read, so an unopenable output means
			// the ground file is never read.
			outfile = new FileOutputStream(fileSaveTxt);
			bfstream = new BufferedOutputStream(outfile);
			printStream = new PrintStream(bfstream);

			try {
				// processLasPoint receives only a point, so the checker, file name, stream,
				// counter and bounds are handed over through fields.
				this.pointChecker_private = pointChecker;
				this.fileNameGround_private = fileOpenLasGround.getName();
				this.printStream_private = printStream;
				this.count_private = 0;
				this.rect3d_private = new Rect3d();
				LASReader lASReader = new LASReader();
				// Registers this action as the reader's LASPointProcessable; its processLasPoint
				// writes the ground lines during readLasFile.
				lASReader.setLasPointProcessable(this);

				LandFrame frame = this.appMediator.getLandFrame();
				boolean readLasFile = lASReader.readLasFile(fileOpenLasGround, null, landReport, false, frame);
				// On a failed read the stream is closed and the method returns without a save
				// report or a confirmInfo entry; the finally block still clears the fields.
				if (!readLasFile) {
					ErrorLog.println("LASConvertToTxtIdXyzPlus0Action::process20 fail readLasFile");
					printStream.close();
					return;
				}

				Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process20 this.count_private = "
						+ Fmt.insertComma(this.count_private));
				// Copied out here because the finally block resets count_private to zero before
				// the save report uses it.
				countWritten = this.count_private;
				Polyline3d polyline3d = rect3d_private.createPolyline3dBox1();
				Point3d point3d = rect3d_private.createPoint3d();

				// Incremented once per ground file read, giving each confirmInfo entry its own
				// sequence number.
				consecutiveConfirm += 1;
				confirmInfo.addInfo(consecutiveConfirm,
						fileOpenLasGround.getAbsolutePath() + " 点数=" + Fmt.insertComma(this.count_private),
						polyline3d, point3d, polyline3d);

			} finally {
				this.pointChecker_private = null;
				this.fileNameGround_private = null;
				this.printStream_private = null;
				this.count_private = 0;
				this.rect3d_private = null;
			}
			this.landReport.reportSave(fileSaveTxt,
					"点数=" + Fmt.insertComma(countWritten));
			this.appMediator.showReportLastRow();
			printStream.close();

		} catch (FileNotFoundException e) {
			this.landReport.report(4,
					fileSaveTxt.getAbsolutePath() + "を保存のため開くことができません");

		}
	}

	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// Called for each ground point during readLasFile in process20.
		this.writeGroundPoint(lasPoint, this.pointChecker_private, this.printStream_private);
	}

	/**
	 * Writes one ground line when an original point with exactly the same XYZ exists; otherwise it
	 * reports and skips the point without changing the counter or bounds.
	 */
	private void writeGroundPoint(LASPoint lasPoint, PointChecker pointChecker, PrintStream printStream) {
		// 同じXYZ座標のオリジナルの点を探索
		Point3s searched = pointChecker.searchPointExact(lasPoint.x, lasPoint.y, lasPoint.z, null);

		if (searched == null) {
			Chk.wrt("LASConvertToTxtIdXyzPlus0Action::process21 no same xyz point");
			this.landReport.report(4,
					fileNameGround_private + " 同じXYZ座標のオリジナルのポイントがありません");
			return;
		}

		// The checker holds only original points added in process10, whose temporary was set to an
		// Integer point number.
		LASPoint orgLasPoint = (LASPoint) searched.getSource();
		Object temp = orgLasPoint.getTemporary();
		int pointNumber = ((Integer) temp).intValue();

		String string = new String("");

		// 点番号を作成
		string = Integer.toString(pointNumber);

		// X座標を作成
		String stringX = Fmt.fmt(lasPoint.x, dp);

		// Y座標を作成
		String stringY = Fmt.fmt(lasPoint.y, dp);

		// Z座標を作成
		String stringZ = Fmt.fmt(lasPoint.z, dp);
		// The test uses the count before this line is added, so the first written ground line and
		// every tenth one after it get a zero Z; skipped points do not count, and this choice is
		// independent of which original lines were zeroed.
		if (!hasLicense && this.count_private % 10 == 0) {
			stringZ = Fmt.fmt(0.0D, dp);
		}

		// Ground lines have four fields: original point number, X, Y, Z, with no return number.
		string += SEPARATOR_COMMA;
		string += stringX;
		string += SEPARATOR_COMMA;
		string += stringY;
		string += SEPARATOR_COMMA;
		string += stringZ;

		printStream.println(string);
		this.count_private += 1;
		// Only written points widen the bounds reported in confirmInfo.
		this.rect3d_private.expand(lasPoint);
	}

}
