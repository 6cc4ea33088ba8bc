/*
 * Removes isolated noise points from LAS point clouds and can write the removed points to their
 * own LAS file and DXF file. processDialog or processDialogForBatch prepares the shared dialog,
 * and the rest of the run reads every parameter from it. process00 calls process01, then
 * process02, which resolves a single file or every LAS file in a folder and passes each one to
 * process03. process03 has LASReader call back processLasPoint, which appends each point to
 * arrayListLasPoint; that list exists only while process03 runs. process04 then marks each point
 * as noise or kept by counting its neighbours inside a sphere, and process03 saves the kept
 * points.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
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
 * LASファイルからノイズを除去する
 */

@SuppressWarnings("unused")
public class LASFilteringNoise0Action extends WelraTroAction
	implements LASContainer
{
	//***************************
	// 変数
	//***************************
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME = "LASのノイズを除去";
	
	/** 球判定を使う場合はTrue */
	private static final boolean IS_USE_IS_IN_SPHERE = true;
	
	/** ステータス 未処理 */
	private static final int STATUS_YET = 0;
	
	/** ステータス 処理して除去した点 */
	private static final int STATUS_DONE_NOISE = 1;
	
	/** ステータス 処理してノイズではない点 */
	private static final int STATUS_DONE_NORMAL = 2;
	
	/** ＬＡＳファイルから読み込んだ点群 */
	private ArrayList arrayListLasPoint;
	
	/** 平面直角座標系への変換を行う場合True */
	private boolean isTransformBlToXy = false;
	
	/** LASファイルの座標系が緯経度の場合 平面直角座標系の番号 */
	private int coordSystemNumber = 0;
	
	/** ダイアログ */
	private LASFilteringNoise0Dialog lasFilteringNoise0Dialog;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param isRegisterable スーパークラスへ渡すフラグ
	 * @param appMediator アプリメディエータ
	 */

	public LASFilteringNoise0Action(boolean isRegisterable, AppMediator appMediator) {
		// The fixed menu name is passed up, so it becomes the title of the confirmation prompt and
		// the dialog, and the prefix of the missing-licence report.
		super(MENU_NAME, isRegisterable, appMediator);
	}
	
	
	/**
	 * ライセンスを調べて変数hasLicenseをオンにする
	 */
	
	private void processCheckLicense() {
		
		// エアロテックオプションの場合はライセンス有り
		if (OptOpt.optionAerotech()) {
			// Each check can only turn hasLicense on and neither turns it off, so the flag passes
			// if either condition holds.
			hasLicense = true;
		}
		
		// ライセンスが有効な場合はライセンス有り
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		return;
	}
	
	
	/**
	 * メニューから呼ばれるダイアログ
	 * 
	 * @return OKならTrue、キャンセルならFalse
	 */
	
	@Override
	public boolean processDialog() {
		
		// The licence is checked before the dialog opens, so that hasLicense is already set when
		// later steps pass it to LASWriter and DXFData.
		processCheckLicense();
		
		if (!hasLicense) {
			
			// Without a licence the user must confirm before going on; declining returns false and
			// the dialog is never shown.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created, packed and centred only on first use, and later calls reuse it
		// and only call initialize again.
		if (lasFilteringNoise0Dialog == null) {
			
			lasFilteringNoise0Dialog = new LASFilteringNoise0Dialog(
				MENU_NAME, className, null, appMediator);
			
			lasFilteringNoise0Dialog.initialize();
			lasFilteringNoise0Dialog.pack();
			lasFilteringNoise0Dialog.setLocationToCenter(landFrame);

		} else {
			
			lasFilteringNoise0Dialog.initialize();
		}

		lasFilteringNoise0Dialog.setVisible(true);

		// Only the dialog's OK result matters here, and every parameter the later steps read still
		// comes from the dialog fields.
		if (!lasFilteringNoise0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * バッチモード用のダイアログ
	 * 
	 * @param preferenceFile デフォルト値を取得するiniファイル
	 * @param reportable ログ出力
	 */
	
	public void processDialogForBatch(File preferenceFile, Reportable reportable) {
		
		// Unlike processDialog, this asks for no confirmation and does not show the dialog, so a
		// batch run goes on even without a licence.
		processCheckLicense();
		
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (lasFilteringNoise0Dialog == null) {
			
			lasFilteringNoise0Dialog = new LASFilteringNoise0Dialog(
				MENU_NAME, className, preferenceFile, appMediator);
			
			lasFilteringNoise0Dialog.initialize();
			lasFilteringNoise0Dialog.pack();
			lasFilteringNoise0Dialog.setLocationToCenter(landFrame);

		} else {
			
			boolean isForBatch = true;
			
			// A reused dialog is pointed at the new ini file before initialize runs, so batch
			// defaults come from preferenceFile and not from the last run.
			lasFilteringNoise0Dialog.updateIni(isForBatch, preferenceFile);
			
			lasFilteringNoise0Dialog.initialize();
		}
	}
	
	
	/**
	 * メイン処理
	 * 
	 * @param currentCheckInfo 入力チェック情報
	 * @param errorCheckInfo エラーチェック情報
	 * @param rect3d 範囲
	 */
	
	@Override
	public boolean process00(CheckInfo currentCheckInfo,
			CheckInfo errorCheckInfo, Rect3d rect3d) {
			
		// Always returns true, including when process02 reports an error and returns early, so
		// callers cannot tell a failed run from a good one here.
		process01(currentCheckInfo, errorCheckInfo, rect3d);
		
		return true;
	}
	
	
	/**
	 * メイン処理
	 * 
	 * @param currentCheckInfo 入力チェック情報
	 * @param errorCheckInfo エラーチェック情報
	 * @param rect3d 範囲
	 */
	
	public void process01(CheckInfo currentCheckInfo,
			CheckInfo errorCheckInfo, Rect3d rect3d) {
			
		// A missing licence is reported but does not stop the run, and hasLicense is still passed
		// to the writers further down.
		if (!hasLicense) {
			landReport.report(4,
				menuName + " - ライセンスが設定されていません");
		}
		
		try {
			process02(currentCheckInfo, errorCheckInfo, rect3d);
		} finally {
			// Clears the point list even when process02 throws, so that a failed run does not hold
			// on to the memory.
			arrayListLasPoint = null;
		}
	}
	
	/**
	 * Reads the dialog parameters, builds the optional limiting triangles, and then runs process03
	 * once for the single input file or once per LAS file in the input folder. Any missing input
	 * or output location is reported at level 4 and ends the whole run before any file is
	 * processed.
	 */
	public void process02(CheckInfo currentCheckInfo,
			CheckInfo errorCheckInfo, Rect3d rect3d) {
		
		// ダイアログのパラメータを読み込む
		
		isTransformBlToXy = lasFilteringNoise0Dialog.isTransformBlToXy();
		
		// isTransformBlToXy and coordSystemNumber must be set here, before any file is read,
		// because processLasPoint reads them for every point during the read.
		if (isTransformBlToXy) {
			coordSystemNumber = lasFilteringNoise0Dialog.getCoordSystemNumber();
		} else {
			coordSystemNumber = 0;
		}
		
		if (isTransformBlToXy) {
			landReport.report(3, "平面直角座標系への変換 = ON");
			landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);
		} else {
			landReport.report(3, "平面直角座標系への変換 = OFF");
		}
		
		// 球の半径（メートル）
		
		double radiusSphere = lasFilteringNoise0Dialog.getRadiusSphere();
		// These values are only logged here; process04 and processSaveDxf read them from the
		// dialog again when they need them.
		landReport.report(3, "球の半径（メートル） = " + radiusSphere);
		
		// 周囲に存在するノイズとして除去する点は何点以内か
		
		int countOfOther = lasFilteringNoise0Dialog.getCountOfOther();
		landReport.report(3, "ノイズと判定できる近傍の他のポイント数 = " + countOfOther);
		
		// 球の上方に他の点があればノイズとしない
		
		boolean isCheckOver = lasFilteringNoise0Dialog.isCheckOver();
		landReport.report(3, "球の上方に他の点があればノイズとしない = " + isCheckOver);
		
		// 描画する円の半径（メートル）
		
		double radiusCircle = lasFilteringNoise0Dialog.getRadiusCircle();
		landReport.report(3, "保存するDXFの円の半径（メートル） = " + radiusCircle);
		
		// 除去範囲を決める三角形 外側の点は除去しない
		
		TriPointTile triPointTile = null;
		
		// When no limiting file is selected, or its name is empty, triPointTile stays null and
		// every point is tested for noise.
		if (lasFilteringNoise0Dialog.isOpenFile()) {
					
			// 開くファイル 除去範囲を決める三角形
			
			String fileName = lasFilteringNoise0Dialog.getOpenFile();
			
			if (fileName != null && fileName.length() > 0) {
				
				// The dialog's coordinate system number is passed even when conversion is off,
				// whereas coordSystemNumber for the points is zero in that case.
				triPointTile = DifferentExtensions.createTriPointTile(2, fileName,
					lasFilteringNoise0Dialog.getCoordSystemNumber(), currentCheckInfo, appMediator);
				
				// A selected file that yields no triangles ends the run, instead of filtering with
				// no limit.
				if (triPointTile == null) {
					return;
				}
			}
		}
		
		boolean fileOrFolderFile = lasFilteringNoise0Dialog.isFileOrFolderFile();
		
		if (fileOrFolderFile) {
			
			String fileName = lasFilteringNoise0Dialog.getOpenLas();
			
			if (fileName == null || fileName.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			
			File lasFile = new File(fileName);
			
			if (!lasFile.exists()) {
				landReport.report(4, lasFile.getAbsolutePath() + "がありません");
				return;
			}
			
			File lasOutFile = null;
			
			String saveLasFile = lasFilteringNoise0Dialog.getSaveLas();
			
			if (saveLasFile != null && saveLasFile.length() > 0) {
				
				// Adds the extension only when it is missing, so "out" becomes "out.las" and
				// "out.las" is left as it is.
				if (!StringUtil.isSameExtension(saveLasFile, "las")) {
					saveLasFile += ".las";
				}
				
				lasOutFile = new File(saveLasFile);
			}
			
			File noiseLasOutFile = null;
			
			String saveLasFileFiltered = lasFilteringNoise0Dialog.getSaveLasFiltered();
			
			if (saveLasFileFiltered != null && saveLasFileFiltered.length() > 0) {
				
				if (!StringUtil.isSameExtension(saveLasFileFiltered, "las")) {
					saveLasFileFiltered += ".las";
				}
				
				noiseLasOutFile = new File(saveLasFileFiltered);
			}
			
			File noiseDxfOutFile = null;
			
			String saveDxf = lasFilteringNoise0Dialog.getSaveDxf();
			
			if (saveDxf != null && saveDxf.length() > 0) {
				
				if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
					saveDxf += ".dxf";
				}
				
				noiseDxfOutFile = new File(saveDxf);
			}
			
			// The file name becomes the first part of the progress text; process03 adds a phase
			// word such as the read step after it.
			String measureString1 = lasFile.getName() + " ";
			
			process03(measureString1, lasFile, triPointTile, lasOutFile, noiseLasOutFile, noiseDxfOutFile, currentCheckInfo);
			
		} else {
			
			String fileDirName = lasFilteringNoise0Dialog.getOpenLas();
			
			if (fileDirName == null || fileDirName.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			
			File lasFileDir = new File(fileDirName);
			
			if (!lasFileDir.exists()) {
				landReport.report(4, lasFileDir + " フォルダがありません");
				return;
			}
			
			if (!lasFileDir.isDirectory()) {
				landReport.report(4, lasFileDir + " フォルダではありません");
				return;
			}
			
			// In folder mode the output settings are taken as folder paths and must already exist
			// as folders, and no extension is added to them.
			File[] lasFiles = LASFileUtil.listupLasFiles(lasFileDir, landReport);
			
			if (lasFiles == null || lasFiles.length == 0) {
				landReport.report(4, lasFileDir + " フォルダに.lasファイルがありません");
				return;
			}
			
			landReport.report(3, "入力フォルダ " + lasFileDir.getAbsolutePath());
			
			File lasOutFileDir = null;
			
			String saveLasFolder = lasFilteringNoise0Dialog.getSaveLas();
			
			if (saveLasFolder != null && saveLasFolder.length() > 0) {
				
				lasOutFileDir = new File(saveLasFolder);
				
				if (!lasOutFileDir.exists()) {
						
					landReport.report(4, saveLasFolder + " フォルダがありません");
					return;
				}
				
				if (!lasOutFileDir.isDirectory()) {
					
					landReport.report(4, saveLasFolder + " はフォルダではありません");
					return;
				}
				
				landReport.report(3, "LAS出力フォルダ " + lasOutFileDir.getAbsolutePath());
			}
			
			File noiseLasOutFileDir = null;
			
			String saveLasFolderFiltered = lasFilteringNoise0Dialog.getSaveLasFiltered();
			
			if (saveLasFolderFiltered != null && saveLasFolderFiltered.length() > 0) {
				
				noiseLasOutFileDir = new File(saveLasFolderFiltered);
				
				if (!noiseLasOutFileDir.exists()) {
						
					landReport.report(4, saveLasFolderFiltered + " フォルダがありません");
					return;
				}
				
				if (!noiseLasOutFileDir.isDirectory()) {
					
					landReport.report(4, saveLasFolderFiltered + " はフォルダではありません");
					return;
				}

				landReport.report(3, "LAS出力フォルダ " + noiseLasOutFileDir.getAbsolutePath());
			}
			
			File noiseDxfOutFileDir = null;
			
			String saveDxfFolder = lasFilteringNoise0Dialog.getSaveDxf();
			
			if (saveDxfFolder != null && saveDxfFolder.length() > 0) {
				
				noiseDxfOutFileDir = new File(saveDxfFolder);
				
				if (!noiseDxfOutFileDir.exists()) {
						
					landReport.report(4, saveDxfFolder + " フォルダがありません");
					return;
				}
				
				if (!noiseDxfOutFileDir.isDirectory()) {
					
					landReport.report(4, saveDxfFolder + " はフォルダではありません");
					return;
				}
				
				landReport.report(3, "DXF出力フォルダ " + noiseDxfOutFileDir.getAbsolutePath());
			}
			
			// ノイズとして除去されたLASに追加される接尾語
			
			String postfixFiltered = lasFilteringNoise0Dialog.getPostfixFiltered();
			
			for (int i = 0; i < lasFiles.length; i++) {
				
				// The progress prefix gives the file's position, for example "2 / 5 b.las " for
				// the second of five files.
				String measureString1 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName() + " ";
				
				String lasOutOrMakeFileName = StringUtil.getBodyName(lasFiles[i].getName());
				
				File lasOutFile = null;
				
				if (lasOutFileDir == null) {
					lasOutFile = null;
				} else {
					lasOutFile = new File(lasOutFileDir, lasOutOrMakeFileName + ".las");
				}
				
				File noiseLasOutFile = null;
				
				if (noiseLasOutFileDir == null) {
					noiseLasOutFile = null;
				} else {
					// Kept points go to the body name plus ".las", and noise files add the
					// postfix, so body "a" with postfix "_n" gives "a_n.las" and "a_n.dxf".
					noiseLasOutFile = new File(noiseLasOutFileDir,
						lasOutOrMakeFileName + postfixFiltered + ".las");
				}
				
				File noiseDxfOutFile = null;
				
				if (noiseDxfOutFileDir == null) {
					noiseDxfOutFile = null;
				} else {
					noiseDxfOutFile = new File(noiseDxfOutFileDir,
						lasOutOrMakeFileName + postfixFiltered + ".dxf");
				}
				
				// A null output File means that output is not written for this file.
				process03(measureString1, lasFiles[i], triPointTile,
					lasOutFile, noiseLasOutFile, noiseDxfOutFile,
					currentCheckInfo);
				
				// メモリを節約する
				
				System.gc();
				
				// Cancelling stops the folder loop after the current file, so no later file is
				// read.
				if (measureCanceled) {
					return;
				}
			}
		}
	}
	
	
	/**
	 * Reads one LAS file into arrayListLasPoint through the processLasPoint callback, filters it
	 * with process04, and saves the kept points to lasOutFile when one is given.
	 */
	private void process03(String measureString1, File lasFile, TriPointTile triPointTile,
			File lasOutFile, File noiseLasOutFile, File noiseDxfOutFile,
			CheckInfo currentCheckInfo) {
		
		// Allocates a large starting capacity so that the list is not grown over and over while
		// the reader appends points.
		arrayListLasPoint = new ArrayList(10000000);
		
		try {
			measureString0 = measureString1 + "リード";
			
			// ＬＡＳファイルを読み込んでＸＹＺＣ点群を作成
			// 保存するか否かはユーザー選択による
			
			LASReader lasReader = new LASReader();
			
			LandFrame landFrame = appMediator.getLandFrame();
			
			boolean isWithin = true;
			
			// Passing this as the LASContainer makes the reader call processLasPoint once per
			// point, which fills arrayListLasPoint.
			lasReader.readLasFile(lasFile, this,
				landReport, isWithin, landFrame);
			
			// 一点も存在しない場合エラー
			
			if (arrayListLasPoint.isEmpty()) {
				
				// An empty list also occurs when every point failed the coordinate conversion in
				// processLasPoint.
				landReport.report(4, lasFile.getAbsolutePath() + " 指定された範囲内にポイントがありません");
				return;
			}
			
			Object[] objs = arrayListLasPoint.toArray();
			
			LASPoint[] lasPoints = new LASPoint[objs.length];
			
			// Copies the raw list into a typed array, because process04 and the writer work on
			// LASPoint[].
			System.arraycopy(objs, 0, lasPoints, 0, objs.length);
			
			appMediator.showReportLastRow();
			
			// キャンセルされたか調べる
			
			if (measureCanceled) {
				return;
			}
			
			// フィルタリング処理
			
			LASPoint[] lasPoints2 = process04(measureString1, lasFile,
				triPointTile, noiseLasOutFile, noiseDxfOutFile, lasPoints);
			
			if (measureCanceled) {
				return;
			}
			
			// ＬＡＳファイルをセーブ
			
			if (lasPoints2 != null && lasOutFile != null) {
				
				// Reuses the header read from the input file, so the output keeps its point
				// format.
				LASHeader lasHeader = lasReader.getLasHeader();
				
				byte[] generationSoftware = null;
				
				if (lasFilteringNoise0Dialog.isGenerationSoftwareOpen()) {
					generationSoftware = lasHeader.getGenerationSoftware0();
				}
				
				long numberOfVariableLengthRecords = 0L;
				byte[] bytesVariableRecord = null;
				
				// Variable length records are always copied into this output, whereas
				// processSaveLas copies them into the noise file only when the dialog option is
				// on.
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				bytesVariableRecord = lasHeader.getVariableLengthRecord();
				
				int pointDataFormatID = lasHeader.getPointDataFormatID1();
				
				measureString0 = "保存 " + lasOutFile.getAbsolutePath();
				
				LASWriter lasWriter = new LASWriter();
				
				int savedSize = lasWriter.saveLasFile1(lasHeader,
					lasPoints2, generationSoftware,
					numberOfVariableLengthRecords, pointDataFormatID,
					bytesVariableRecord, lasOutFile, hasLicense, this);
				
				if (savedSize > 0) {
					landReport.reportSave(lasOutFile,
						"点数=" + Fmt.insertComma(savedSize));
				}
				
				appMediator.showReportLastRow();
			}
			
			if (measureCanceled) {
				return;
			}
			
		} finally {
			
			// Clears the list after each file so that the folder loop in process02 can free one
			// file's points before it reads the next.
			arrayListLasPoint = null;
		}
	}
	
	
	/**
	 * ノイズのフィルタリング処理を行う
	 * 
	 * @param measureString1 メジャー下段文字列
	 * @param lasFile ＬＡＳファイル
	 * @param triPointTile 除去範囲を決める三角形
	 * @param noiseLasOutFile ノイズとして除去された点を保存するＬＡＳファイル
	 * @param noiseDxfOutFile ノイズとして除去された点を保存するＤＸＦファイル
	 * @param lasPoints ＬＡＳポイント点群
	 * 
	 * @return ノイズとして除去されなかった点群
	 */
	
	private LASPoint[] process04(String measureString1, File lasFile, TriPointTile triPointTile,
			File noiseLasOutFile, File noiseDxfOutFile, LASPoint[] lasPoints) {
		
		// ステータス情報を初期化する
		
		for (int i = 0; i < lasPoints.length; i++) {
			// Each point gets a fresh DataSet with status STATUS_YET, and the later loop reads it
			// back through getTemporary.
			lasPoints[i].setTemporary(new DataSet());
		}
		
		Rect2d rect2d = new Rect2d();
		
		// The bounds of all the points size the search structure, so every point falls inside it.
		rect2d.expand(lasPoints);
		
		// 点検索用のＸＹＺ構造を作成
		
		PointChecker pointChecker = new PointChecker(rect2d, lasPoints.length);
		
		measureString0 = measureString1 + "点数=" + Fmt.insertComma(lasPoints.length) + " 検索構造作成...";
		measureCountAll = lasPoints.length;
		
		for (int i = 0; i < lasPoints.length; i++) {
			
			measureCountCurrent = i;
			
			// Every point is registered with itself as its source, which lets later searches map a
			// hit back to its LASPoint.
			pointChecker.addPoint(lasPoints[i].x, lasPoints[i].y, lasPoints[i].z, lasPoints[i], true);
		}
		
		// キャンセルされたか調べる
		
		if (measureCanceled) {
			return null;
		}
		
		// フィルタリング処理を行う
		
		// 球の半径
		
		double radiusSphere = lasFilteringNoise0Dialog.getRadiusSphere();
		
		// 球の内部にある他の点の数
		
		int countMax = lasFilteringNoise0Dialog.getCountOfOther();
		
		// 球の上方に他の点があればノイズとしない
		
		boolean isCheckOver = lasFilteringNoise0Dialog.isCheckOver();
		
		// ノイズとして除去される点数
		
		int removeCount = 0;
		
		ArrayList arrayListOutput = new ArrayList(lasPoints.length);
		ArrayList arrayListNoise = new ArrayList(10000);
		
		int sizeMax = 0;
		
		int checkOverCount = 0;
		
		measureString0 = measureString1 + "点数=" + Fmt.insertComma(lasPoints.length) + " フィルタリング処理...";
		measureCountAll = lasPoints.length;
		
		for (int i = 0; i < lasPoints.length; i++) {
			
			this.measureString1 = "検出したノイズの点数=" + Fmt.insertComma(removeCount)
				+ " 検査状況 " + Fmt.insertComma(i) + " / " + Fmt.insertComma(lasPoints.length);
			
			measureCountCurrent = i;
			
			DataSet dataSet = (DataSet)lasPoints[i].getTemporary();
			
			if (dataSet.status != STATUS_YET) {
				continue;
			}
			
			// 除去範囲 三角形の内外を調べる
			
			boolean isInTriangle = true;
			
			// With triangles given, only points inside them can be removed; points outside go
			// straight to the output unchecked.
			if (triPointTile != null) {
				
				double p1x = lasPoints[i].x;
				double p1y = lasPoints[i].y;
				
				isInTriangle = triPointTile.isInTriangle(p1x, p1y);
			}
			
			if (!isInTriangle) {
				
				// 除去範囲を決める三角形の外側の点を保持する
				
				arrayListOutput.add(lasPoints[i]);
				
				continue;
			}
			
			if (IS_USE_IS_IN_SPHERE) {
				
				// 球を作成してその内部にある点を高速リストアップ
				
				ArrayList arrayList = new ArrayList(10);
				
				// The result includes the point itself, so size minus one is the number of other
				// points; for example, with countMax 2, size 3 is a noise candidate and size 4 is
				// kept.
				int size = pointChecker.listInSphere(lasPoints[i].x, lasPoints[i].y, lasPoints[i].z, radiusSphere, arrayList);
				
				if (size - 1 > countMax) {
					
					// 他の点が一定数を超えたら、周囲と調和しているとし、保持する
					
					// 上のリストアップで自分自身の点も一つカウントされているので-1で処理
					
					arrayListOutput.add(lasPoints[i]);
					
					dataSet.status = STATUS_DONE_NORMAL;
					
				} else {
					
					// 球の上方に他の点があればノイズとしない
					
					if (isCheckOver) {
						
						// The points already inside the sphere are collected so that the upward
						// check below ignores them and looks only at points beyond the sphere.
						HashSet hashSetInSphere = new HashSet(10);
						
						// 球の内部にある点をセットに入れる
						
						for (int j = 0; j < size; j++) {
							
							LASPoint lasPoint = (LASPoint)((Point3s)arrayList.get(j)).getSource();
							
							hashSetInSphere.add(lasPoint);
						}
						
						// 球の周囲（等倍、半径の同じ円）にある点を高速リストアップ
						
						Point3s[] point3s = pointChecker.listInCircle(lasPoints[i].x, lasPoints[i].y, radiusSphere);
						
						// 球の上方に他の点があるか調べる
						
						boolean hasOtherOver = false;
						
						if (point3s != null) {
							for (int j = 0; j < point3s.length; j++) {
								
								// 球の周囲にあって自分より上の点を調べる
								
								if (point3s[j].z > lasPoints[i].z) {
									
									// 球の内部にある点でないなら
									
									LASPoint point2 = (LASPoint)point3s[j].getSource();
									
									if (!hashSetInSphere.contains(point2)) {
										
										hasOtherOver = true;
										break;
									}
								}
							}
						}
						
						if (hasOtherOver) {
							
							// 球の上方に他の点があればノイズとしない
							
							arrayListOutput.add(lasPoints[i]);
							
							dataSet.status = STATUS_DONE_NORMAL;
							
							// 球の上方に他の点があり、ノイズとしなかった場合の数
							
							checkOverCount++;
							
						} else {
							
							// ノイズとして除去する
							
							arrayListNoise.add(lasPoints[i]);
							
							// removeCount only feeds the progress text, while the reports use the
							// sizes of the two lists.
							removeCount++;
							
							dataSet.status = STATUS_DONE_NOISE;
						}
						
						if (measureCanceled) {
							return null;
						}
						
					} else {
						
						// ノイズとして除去する
						
						arrayListNoise.add(lasPoints[i]);
						
						removeCount++;
						
						dataSet.status = STATUS_DONE_NOISE;
					}
				}
			}
		}
		
		// Clears the second progress line so that the next phase does not show stale counts.
		this.measureString1 = null;
		
		Chk.wrt("LASFilteringNoise0Action::process04 sizeMax=" + sizeMax);
		
		// 球の上方に他の点があればノイズとしない - 除去されなかった点数を報告
		
		if (isCheckOver) {
			// This count is reported only when the upward check is on, because otherwise it stays
			// zero.
			landReport.report(3, lasFile.getName()
				+ " 球の上方に他の点があり、ノイズとしなかった点数 = " + Fmt.insertComma(checkOverCount));
		}
		
		// 点数を報告
		
		landReport.report(3, lasFile.getName()
			+ " フィルタリングされなかった点数 = " + Fmt.insertComma(arrayListOutput.size()));
		
		landReport.report(3, lasFile.getName()
			+ " フィルタリングされた点数 = " + Fmt.insertComma(arrayListNoise.size()));
		
		// キャンセルされたか調べる
		
		if (measureCanceled) {
			return null;
		}
		
		// 配列化
		
		if (!arrayListNoise.isEmpty()) {
			
			// The noise points are saved here, before the kept points, and only when there is at
			// least one noise point.
			Object[] objs = arrayListNoise.toArray();
			
			LASPoint[] lasPointsNoise = new LASPoint[objs.length];
			
			System.arraycopy(objs, 0, lasPointsNoise, 0, objs.length);
			
			// LASファイルを保存
			
			processSaveLas(lasFile, lasPointsNoise, noiseLasOutFile);
			
			// DXFファイルとして画像化
			
			processSaveDxf(lasPointsNoise, noiseDxfOutFile);
		}
		
		// A null return tells process03 to skip saving, the same as when the run is cancelled.
		if (arrayListOutput.isEmpty()) {
			return null;
		}
		
		Object[] objs = arrayListOutput.toArray();
		
		LASPoint[] lasPointsOut = new LASPoint[objs.length];
		
		System.arraycopy(objs, 0, lasPointsOut, 0, objs.length);
		
		return lasPointsOut;
	}
	
	
	/**
	 * ＬＡＳファイルをセーブ
	 * 
	 * @param lasFile ＬＡＳファイル
	 * @param lasPoints 点群
	 * @param noiseLasOutFile 保存先ＬＡＳファイル
	 */
	
	private void processSaveLas(File lasFile, LASPoint[] lasPoints, File noiseLasOutFile) {
		
		// A null file means the noise LAS output was not requested.
		if (noiseLasOutFile == null) {
			return;
		}
		
		// Re-reads the header from the input file, because this method receives no reader.
		LASHeader lasHeader = LASReaderUtil.readLasHeader(lasFile, landReport);
		
		byte[] generationSoftware = null;
		
		if (lasFilteringNoise0Dialog.isGenerationSoftwareOpen()) {
			generationSoftware = lasHeader.getGenerationSoftware0();
		}
		
		long numberOfVariableLengthRecords = 0L;
		byte[] bytesVariableRecord = null;
		
		if (lasFilteringNoise0Dialog.isVariableLengthRecords()) {
			numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			bytesVariableRecord = lasHeader.getVariableLengthRecord();
		}
		
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		
		LASWriter lasWriter = new LASWriter();
		
		// Passes null as the last argument where process03 passes this, so this write is not
		// linked to the action.
		int savedSize = lasWriter.saveLasFile1(lasHeader, lasPoints,
			generationSoftware,
			numberOfVariableLengthRecords, pointDataFormatID, bytesVariableRecord,
			noiseLasOutFile,
			hasLicense, null);
		
		if (savedSize > 0) {
			landReport.reportSave(noiseLasOutFile,
				"点数=" + Fmt.insertComma(savedSize));
		}
	}
	
	
	/**
	 * DXFファイルとして画像化
	 * 
	 * @param lasPoints ＬＡＳポイント点群
	 * @param noiseDxfOutFile ＤＸＦファイル
	 */
	
	private void processSaveDxf(LASPoint[] lasPoints, File noiseDxfOutFile) {
		
		// An empty point array writes no DXF, even when a file was given.
		if (lasPoints == null || lasPoints.length == 0) {
			return;
		}
		
		if (noiseDxfOutFile == null) {
			return;
		}
		
		double radiusCircle = lasFilteringNoise0Dialog.getRadiusCircle();
		
		// ＤＸＦデータを作成
		
		DXFData dxfData = new DXFData(null, noiseDxfOutFile.getName(), noiseDxfOutFile.getAbsolutePath());
		
		// 可視化する 円作成・セット
		
		for (int i = 0; i < lasPoints.length; i++) {
			
			// Each noise point becomes one circle of the dialog's radius at its x, y and z, on
			// layer "0".
			dxfData.addCircle(lasPoints[i].x, lasPoints[i].y, lasPoints[i].z, radiusCircle, "0", 256, null);
		}
		
		dxfData.updateDataRect();
		
		ArrayList[][] arrayListTIN = null;
		
		boolean isNotLicensed = !hasLicense;
		
		LandReport landReport = appMediator.getLandReport();
		
		// The save is reported only when writeToFile returns true, and the count is the number of
		// circles written.
		if (dxfData.writeToFile(noiseDxfOutFile.getAbsolutePath(), arrayListTIN, isNotLicensed, landReport)) {
			
			landReport.reportSave(noiseDxfOutFile,
				"円の数=" + Fmt.insertComma(lasPoints.length));
		}
	}
	
	
	/**
	 * ファイルから読み込んだＬＡＳポイント１点ずつの処理
	 * LASContainerインターフェースを実装
	 * 
	 * @param lasHeader ＬＡＳヘッダオブジェクト
	 * @param xx 点のＸ座標
	 * @param yy 点のＹ座標
	 * @param zz 点のＺ座標
	 * @param intensity Intensity
	 * @param flagsByte Return Number:3, Number of Returns (given pulse) 3, Scan Direction Flag 1, Edge of Flight Line 1
	 * @param classification Classification
	 * @param scanAngle Scan Angle Rank (-90 to +90) - Left side
	 * @param userData User Data
	 * @param edgeFlags 0 There is no error（無視する項目）
	 * @param pointSourceID Point Source ID
	 * @param returnCount Returnインデックス 1、2、3 ...
	 * @param gpsTime GPS Time
	 * @param red Red（接頭語なし）
	 * @param green Green（接頭語なし）
	 * @param blue Blue（接頭語なし）
	 * @param nir NIR（接頭語なし）
	 * @param bytesWavePacket Wave Packet
	 */
	
	@Override
	public void processLasPoint(LASHeader lasHeader,
			double xx, double yy, double zz,
			int intensity, byte flagsByte, byte classification,
			byte scanAngle, byte userData, byte edgeFlags,
			short pointSourceID, int returnCount, double gpsTime,
			int red, int green, int blue, int nir, byte[] bytesWavePacket) {
		
		// Called by LASReader once for each point it reads, and it appends the point to
		// arrayListLasPoint, which therefore must be non-null, as it is only while process03 runs.
		double x, y, z;
		
		// 平面直角座標系への変換が必要な場合
		
		if (isTransformBlToXy) {
			
			// The conversion returns its result in the static fields BL2XY.coordinateX and
			// coordinateY, so these must be read right after a successful call and before the next
			// one.
			if (!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
				
				String str = "LASFilteringNoise0Action::processLasPoint"
					+ " fail"
					+ " coordSystemNumber=" + coordSystemNumber
					+ " xx=" + xx + " yy=" + yy;
				
				ErrorLog.println(str);
				
				// A point that fails conversion is logged and skipped, so it is missing from the
				// output and not counted as noise.
				return;
			}
			
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
			
			z = zz;
			
		} else {
			
			x = xx;
			y = yy;
			z = zz;
		}
		
		LASPoint lasPoint = new LASPoint(lasHeader, x, y, z,
			intensity, flagsByte, classification, scanAngle, userData, edgeFlags,
			pointSourceID, returnCount, gpsTime, red, green, blue, nir, bytesWavePacket);
		
		// Points are kept in file order, and process04 and the saved files use that same order.
		arrayListLasPoint.add(lasPoint);
	}
	
	
	/**
	 * ステータス
	 */
	
	private class DataSet {
		
		/** ステータス */
		int status = STATUS_YET;
	}
}
