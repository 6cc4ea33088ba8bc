/*
 * Splits the triangles of TIN text files into smaller triangles, following settings from a dialog,
 * for one file or for every .txt file in a folder. processDialog or processDialogForBatch must run
 * first, because they create the dialog that process02 and process03 read. process00 passes
 * through process01, which reports a missing license, to process02. process02 checks the optional
 * range file, loads it as a TriPointTile, and hands each input file to process03. process03 reads
 * the triangles, keeps or divides each one, reports counts and saves the result, passing the
 * license flag on to the writer.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TINファイル（.txt）の三角形を分割する
 *
 * [ライセンス]
 * 　ライセンスが設定されていなくても、確認のうえ実行できる。
 *
 */
public class TINTxtDivideInto0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIN(.txt)の三角形を分割";
	private static final int NUMBER_OF_DECIMAL_PLACE_3= 3; // 標準の小数点以下3桁

	/**
	 * Created once on first use and then reused; process02 and process03 read their settings from
	 * it, so it must be non-null before process00 runs.
	 */
	private TINTxtDivideInto0Dialog tinTxtDivideInto0Dialog = null;

	public TINTxtDivideInto0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	/**
	 * Only ever sets hasLicense to true, so once either check passes the flag stays true for later
	 * runs of this action.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_geo_labo_jp_20170831()) {
			super.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			super.hasLicense = true;
		}
	}
	/**
	 * ダイアログボックスを表示する
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			String message = "ライセンスが設定されていないので、一部の情報を改変します";
			// If the user declines the confirmation, the dialog is never shown and false stops the
			// action.
			if (!appMediator.showConfirmDialog(MENU_NAME, message)) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is built, packed and centered on the main frame; later calls
		// only re-initialize it, keeping its size and position.
		if (tinTxtDivideInto0Dialog == null) {
			tinTxtDivideInto0Dialog = new TINTxtDivideInto0Dialog(MENU_NAME, className, null, appMediator);
			tinTxtDivideInto0Dialog.initialize();
			tinTxtDivideInto0Dialog.pack();
			tinTxtDivideInto0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtDivideInto0Dialog.initialize();
		}
		tinTxtDivideInto0Dialog.setVisible(true);
		// False when the dialog was closed without confirming, so processing follows only an OK.
		if (tinTxtDivideInto0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}
	/**
	 * バッチ用にダイアログボックスを準備する（表示はしない）
	 */
	public void processDialogForBatch(File batFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tinTxtDivideInto0Dialog == null) {
			tinTxtDivideInto0Dialog = new TINTxtDivideInto0Dialog(menuName, className, batFile, appMediator);
			tinTxtDivideInto0Dialog.initialize();
			tinTxtDivideInto0Dialog.pack();
			tinTxtDivideInto0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog gets the batch file through updateIni before initialize, while a new
			// one receives it through the constructor.
			tinTxtDivideInto0Dialog.updateIni(true, batFile); // for Batch
			tinTxtDivideInto0Dialog.initialize();
		}
	}
	/**
	 * 処理メイン
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo batchScenario, Rect3d trimRect) {
		// Whatever happens in process01, including an early stop or a cancel, true is returned.
		this.process01(checkInfo, batchScenario,trimRect);
		return true;
	}
	/**
	 * ライセンスの有無を報告してから分割処理を行う
	 */
	public void process01(CheckInfo checkInfo, CheckInfo batchScenario, Rect3d trimRect) {
		if (!hasLicense) {
			// A missing license is only reported; the division still runs.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		this.process02(checkInfo, batchScenario,trimRect);
	}
	/**
	 * ダイアログボックスの指定に従い、ファイルまたはフォルダ内のファイルを分割する
	 */
	private void process02(CheckInfo checkInfo, CheckInfo batchScenario, Rect3d trimRect){
		//STEP1 ダイアログボックスで指定された情報を取得
		boolean isAreaDivideInto2 = tinTxtDivideInto0Dialog.isDivideInto2();
		boolean isAreaDivideInto3 = tinTxtDivideInto0Dialog.isDivideInto3();
		boolean isAreaDivideInto4 = tinTxtDivideInto0Dialog.isDivideInto4();
		landReport.report(3,"二分割 = " + isAreaDivideInto2);
		landReport.report(3,"三分割 = " + isAreaDivideInto3);
		landReport.report(3,"四分割 = " + isAreaDivideInto4);
		double areaTarget = tinTxtDivideInto0Dialog.getAreaTarget();
		landReport.report(3,"面積 = " + areaTarget);
		File openFile = null;
		String openFileS = tinTxtDivideInto0Dialog.getOpenFile(); // 範囲指定のファイルが指定されていれば
		// A null or empty range path means no range limit, but a named file that does not exist
		// stops the whole run before any input is read.
		if (openFileS != null && openFileS.length() > 0) {
			openFile = new File(openFileS);
			if (!openFile.exists()) {
				landReport.report(4,"範囲指定のファイル「" + openFileS + "」がありません");
				return;
			}
		}
		TriPointTile triPointTile = null;
		if (openFile != null) {
			int coordSystemNumber = tinTxtDivideInto0Dialog.getCoordSystemNumber();
			// Loads the range in the coordinate system chosen in the dialog; a null result ends
			// the run with no further report here.
			triPointTile = DifferentExtensions.createTriPointTile(
					2, openFile.getAbsolutePath(),
					coordSystemNumber, checkInfo, appMediator);
			if (triPointTile == null) {
				return;
			}
		}
		//STEP2 分割をする
		if (tinTxtDivideInto0Dialog.isFileOrFolderFile()) {
			// 単一ファイルの場合
			File openTxtFile = new File(tinTxtDivideInto0Dialog.getOpenTinTxt());
			if (openTxtFile.exists() == false) {
				String message = openTxtFile.getAbsolutePath() + "がありません";
				appMediator.showWarningDialog(message);
				return;
			}
			String saveTinTxt = tinTxtDivideInto0Dialog.getSaveTinTxt();
			File saveFile = null;
			// An empty save path leaves saveFile null, and that null is passed on to the writer.
			if (saveTinTxt != null && saveTinTxt.length() > 0) {
				saveFile = new File(saveTinTxt);
			}
			process03(openTxtFile, triPointTile, saveFile, checkInfo);
		}
		else {
			// フォルダ内の .txt ファイルを順に処理する
			File[] fs = TXTFileUtil.listupTxtFiles(new File(tinTxtDivideInto0Dialog.getOpenTinTxt()), landReport);
			if (fs == null) {
				return;
			}
			String saveFolder = tinTxtDivideInto0Dialog.getSaveTinTxt();
			File saveFolderFile = null;
			if (saveFolder != null && saveFolder.length() > 0) {
				saveFolderFile = new File(saveFolder);
			}
			// Progress fields are updated per file; for the second of five files named a.txt the
			// text becomes "2 / 5 a.txt".
			measureCountAll = fs.length;
			for (int ii = 0; ii < fs.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + fs.length + " " + fs[ii].getName();
				// Files without a txt extension are skipped but still counted in progress; output
				// keeps the input name inside the save folder.
				if (StringUtil.isSameExtension(fs[ii].getName(), "txt")) {
					File saveFile = null;
					if (saveFolderFile != null) {
						saveFile = new File(saveFolderFile, fs[ii].getName());
					}
					String bodyName = StringUtil.getBodyName(fs[ii].getName());
					process03(fs[ii], triPointTile, saveFile, checkInfo);
				}
				// Cancel is checked only after a file is finished, so it takes effect between
				// files.
				if (measureCanceled) {
					break;
				}
				appMediator.showReportLastRow();
			} // for ii
		}
		if (measureCanceled) {
			landReport.report(3,"処理が途中でキャンセルされました");
		}
	} // process02 ***
	/**
	 * 単一ファイルの分割を行う
	 */
	private void process03(File openTinTxtFile, TriPointTile triPointTile, File saveTinTxtFile, CheckInfo checkInfo) {
		TriPoint[] triPoint0s = TINTxtReaderUtil.createTriPointArray(openTinTxtFile, landReport, true);
		// An unreadable or empty file is logged and skipped; in folder mode the loop goes on with
		// the next file.
		if (triPoint0s == null || triPoint0s.length == 0) {
			ErrorLog.println("TINTxtDivideInto0Action::process03 triPoint is null for " + openTinTxtFile.getAbsolutePath());
			return;
		}
		boolean isAreaDivideInto2 = tinTxtDivideInto0Dialog.isDivideInto2();
		boolean isAreaDivideInto3 = tinTxtDivideInto0Dialog.isDivideInto3();
		boolean isAreaDivideInto4 = tinTxtDivideInto0Dialog.isDivideInto4();
		double areaTarget = tinTxtDivideInto0Dialog.getAreaTarget();
		Point3d center = new Point3d();
		int numberOfZero = 0;
		int numberOfSmallerThanTarget = 0;
		int numberOfOutside = 0;
		int numberOfReact = 0;
		int numberOfAfter = 0;
		// Four times the input count fits the largest case, where every triangle is split into
		// four.
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint0s.length * 4);
		for (int ii = 0; ii < triPoint0s.length; ii++) {
			//STEP1 分割の対象になるか否かを判断する
			double area3D = triPoint0s[ii].getArea3D();
			// The order of tests matters: zero-area triangles are dropped, then small ones kept,
			// then out-of-range ones kept, and only the rest are divided. With areaTarget 10, a
			// triangle of area 4 stays whole even inside the range; an areaTarget of 0 or less
			// turns the size test off.
			if (area3D <= 0.0) { // 面積ゼロの三角形は出力しない
				numberOfZero++;
				continue;
			}
			else if (areaTarget > 0.0 && area3D < areaTarget) { // 目標面積より小さい
				arrayList.add(triPoint0s[ii]); // そのまま
				numberOfSmallerThanTarget++;
				continue;
			}
			//STEP2 範囲指定があれば、中心点が範囲内か否かを判断する
			if (triPointTile != null) {
				// The range test uses only the x and y of the triangle's center, and center is
				// reused for every triangle.
				triPoint0s[ii].getCenter(center);
				if (!triPointTile.isInTriangle(center.x, center.y)) {
					arrayList.add(triPoint0s[ii]); // 範囲外はそのまま
					numberOfOutside++;
					continue;
				}
			}
			//STEP3 分割する
			TriPoint[] triPoint1s = null;
			// Only the first selected option applies, checked in the order two, three, four; if
			// none is selected the method logs and returns without saving, dropping everything
			// gathered so far.
			if (isAreaDivideInto2) {
				int shapeNumRenumbering = 3;
				triPoint1s = TriPointUtil.divideIntoTwo(triPoint0s[ii], shapeNumRenumbering);
			}
			else if (isAreaDivideInto3) {
				int shapeNumRenumbering = 3;
				triPoint1s = TriPointUtil.divideIntoThree(triPoint0s[ii], shapeNumRenumbering);
			}
			else if (isAreaDivideInto4) {
				int shapeNumRenumbering = 3;
				triPoint1s = TriPointUtil.divideIntoFour(triPoint0s[ii], shapeNumRenumbering);
			}
			else {
				ErrorLog.println("TINTxtDivideInto0Action::process03 unknown divide into");
				return;
			}
			// A triangle that fails to divide is logged and left out of the output rather than
			// kept whole.
			if (triPoint1s == null) {
				ErrorLog.println("TINTxtDivideInto0Action::process03 triPoint1 is null for ii=" + ii);
				continue;
			}
			numberOfReact++;
			// numberOfAfter counts only pieces from divided triangles; 10 triangles split into
			// four give numberOfReact 10 and numberOfAfter 40.
			numberOfAfter += triPoint1s.length;
			for (int jj = 0; jj < triPoint1s.length; jj++) {
				arrayList.add(triPoint1s[jj]);
			}
		} // for (int ii = 0; ii < triPoint0s.length; ii++) {
		// When every triangle had zero area, nothing is saved and no counts are reported.
		if (arrayList.isEmpty()) {
			ErrorLog.println("TINTxtDivideInto0Action::process03 arrayList is empty");
			return;
		}
		// The kept and divided triangles, in input order, form the array that is written out.
		TriPoint[] triPoint2s = TriPointUtil.systemArraycopy(arrayList);
		landReport.report(3,"三角ポリゴンの数...");
		landReport.report(3,"　三次元の面積がゼロ = " + Fmt.insertComma(numberOfZero));
		landReport.report(3,"　三次元の面積が" + areaTarget + "より小さい = " + Fmt.insertComma(numberOfSmallerThanTarget));
		landReport.report(3,"　範囲ポリゴン外 = " + Fmt.insertComma(numberOfOutside));
		landReport.report(3,"　分割の対象 = " + Fmt.insertComma(numberOfReact));
		landReport.report(3,"　分割後の総数 = " + Fmt.insertComma(numberOfAfter));
		//STEP4 結果を保存する
		TINTxtWriterUtil.saveTinTxt(triPoint2s, saveTinTxtFile, hasLicense, landReport);
	} // process03 ***
} // class TINTxtDivideInto0Action {
