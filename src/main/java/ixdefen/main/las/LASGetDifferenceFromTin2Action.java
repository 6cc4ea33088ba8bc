/*
 * Colours the points of LAS files by their height above or below a TIN surface read from a folder
 * of .txt files, and writes coloured LAS copies. processDialog or processDialogForBatch prepares
 * the dialog that holds every setting. process00 then runs process01 through process05 in turn:
 * check the TIN folder and the colour bounds, pick folder or single-file mode, load the TIN
 * triangles that lie inside each LAS header's extent, then read the LAS with this object as the
 * per-point callback and save the result. processLasPoint relies on the shared private fields that
 * process01 and process05 set before reading and clear in finally blocks, so it only works while
 * that chain is running.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * [LASをTINからの標高差で段彩]<br>
 */
public class LASGetDifferenceFromTin2Action extends WelraTroAction
		implements	LASPointProcessable
{

	private static final long serialVersionUID = 1L;

	/** メニュー  */
	private static final String MENU_NAME = "LASをTINからの標高差で段彩";

	/** TINからの離れの上限 */
	private double	valueFromTinUpper_private				= 0.0;
	/** TINからの離れの下限  */
	private double	valueFromTinLower_private				= 0.0;
	/** TINからの離れの差  */
	private double	valueFromTinDiff_private				= 0.0;

	/** Tinの三角ポリゴン  */
	private TriPointTile triPointTile_private = null;

	/**
	 * Reused for every TIN lookup: processLasPoint copies x and y from each LAS point and reads z
	 * back after getElevationOnTin succeeds. It is created in process01 and set back to null in
	 * that method's finally block.
	 */
	private Point3d	point3d_private	= null;

	/**
	 * Holds the coloured points that found a TIN elevation. process05 creates it with room for
	 * 10,000,000 entries, processLasPoint fills it, and it is converted to the array that is
	 * written out.
	 */
	private ArrayList	arrayListLasPoint_private;

	/** ダイアログ */
	private LASGetDifferenceFromTin2Dialog lasGetDifferenceFromTin2Dialog;

//====================================================================================

	public LASGetDifferenceFromTin2Action(boolean isExistMapBar, AppMediator appMediator)
	{
		super(MENU_NAME, isExistMapBar, appMediator);
	}

//====================================================================================

	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true, so a licence found on an earlier call is not cleared
		// here.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 *　処理の開始
	 */
	@Override
	public boolean processDialog()
	{	
	
		processCheckLicense();

		if ( ! hasLicense) {
			// If the user declines, the dialog is never opened. If the user accepts, hasLicense
			// stays false and is passed to the writer in process05.
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (isOK == false) {
				return false;
			}
		}
		
		String menuName		= Util.getClassName(); //save ini file name
		LandFrame landFrame	= appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls just reinitialise the
		// same instance, so the settings live in it between runs.
		if (lasGetDifferenceFromTin2Dialog == null) {
			lasGetDifferenceFromTin2Dialog = new LASGetDifferenceFromTin2Dialog(MENU_NAME, menuName, null, appMediator);
			lasGetDifferenceFromTin2Dialog.initialize();					
			lasGetDifferenceFromTin2Dialog.pack();
			lasGetDifferenceFromTin2Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetDifferenceFromTin2Dialog.initialize();					
		}
		lasGetDifferenceFromTin2Dialog.setVisible(true);
		// isOK is read after setVisible returns; false means the user cancelled, and process00
		// must not run.
		if (! lasGetDifferenceFromTin2Dialog.isOK()) {
			return false;									// キャンセルされたとき
		}
		return true;
	}

	/**
	 * バッチ処理ダイアログの開始
	 *
	 *	@param		fileIni		ini ファイル
	 *	@param		landReport	レポート
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport)
	{
		// Batch mode shows no licence confirmation and never makes the dialog visible; its values
		// come from fileIni.
		processCheckLicense();

		String menuName	= Util.getClassName(); //save ini file name
		LandFrame	landFrame	= appMediator.getLandFrame();

		if (lasGetDifferenceFromTin2Dialog == null) {
			lasGetDifferenceFromTin2Dialog = new LASGetDifferenceFromTin2Dialog(MENU_NAME, menuName, fileIni, appMediator);
			lasGetDifferenceFromTin2Dialog.initialize();					
			lasGetDifferenceFromTin2Dialog.pack();
			lasGetDifferenceFromTin2Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is pointed at the new ini file before initialize, so it reloads
			// the batch settings rather than keeping the previous ones.
			lasGetDifferenceFromTin2Dialog.updateIni(true, fileIni);
			lasGetDifferenceFromTin2Dialog.initialize();					
		}
	}

	
	/**
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOne, CheckInfo checkInfoAnother, Rect3d mapExtent)
	{
		// Returns true whatever happens below; failures are only written to landReport, ErrorLog
		// or warning dialogs.
		process01(checkInfoOne, checkInfoAnother, mapExtent);
		return true;
	}
	
	/**
	 *	 処理１
	 *
	 *	@param		checkInfoOne		チェック情報１
	 *	@param		checkInfoAnother	チェック情報２
	 *	@param		mapExtent			処理範囲
	 */
	public void process01(CheckInfo checkInfoOne, CheckInfo checkInfoAnother, Rect3d mapExtent)
	{
		// A missing licence is reported but does not stop processing.
		if ( ! hasLicense) {
			landReport.report(4, (menuName + " - ライセンスが設定されていません"));
		}

		// Must exist before any LAS read, because processLasPoint writes into it for each point.
		point3d_private = new Point3d();
	
		try {
			process02(checkInfoOne, checkInfoAnother, mapExtent);
		} finally {
			// Clearing the shared fields here also covers exceptions and early returns anywhere
			// below.
			point3d_private = null;
			triPointTile_private = null;
			arrayListLasPoint_private = null;
		}
	}
	
	/**
	 *	 処理２
	 *
	 *	@param		checkInfoOne		チェック情報１
	 *	@param		checkInfoAnother	チェック情報２
	 *	@param		mapExtent			処理範囲
	 */
	public void process02(CheckInfo checkInfoOne, CheckInfo checkInfoAnother, Rect3d mapExtent)
	{

		// TIN(.txt) のフォルダー

		String openTxt = lasGetDifferenceFromTin2Dialog.getOpenTinTxt();
		// Each TIN folder problem is reported at level 4 and ends the run before any LAS file is
		// touched.
		if (openTxt == null || openTxt.length() == 0) {
			landReport.report(4, "TIN(.txt)の入力フォルダが指定されていません");
			return;
		}

		File tinTxtFolder = new File(openTxt); // TIN(.txt)のフォルダ

		if ( ! tinTxtFolder.exists()) {
			landReport.report(4, "TIN(.txt)フォルダ[" + openTxt + "]がありません");
			return;
		}

		if ( ! tinTxtFolder.isDirectory()) {
			landReport.report(4, "TIN(.txt)フォルダ[" + openTxt + "]はフォルダではありません");
			return;
		}

		File[] fileTinTxt = TXTFileUtil.listupTxtFiles(tinTxtFolder, landReport);
		if (fileTinTxt == null || fileTinTxt.length == 0) {
			landReport.report(4, "TIN(.txt)フォルダ[" + openTxt + "]に.txtファイルがありません");
			return;
		}

		valueFromTinUpper_private = lasGetDifferenceFromTin2Dialog.getFromTinUpper();
		landReport.report(3, "TINからの離れの上限 = " + valueFromTinUpper_private);

		valueFromTinLower_private = lasGetDifferenceFromTin2Dialog.getFromTinLower();
		landReport.report(3, "TINからの離れの下限 = " + valueFromTinLower_private);

		// The difference is the divisor in processLasPoint. For example, upper 2.0 and lower -1.0
		// give 3.0; equal bounds would give 0.0 and are rejected next.
		valueFromTinDiff_private = valueFromTinUpper_private - valueFromTinLower_private;
		landReport.report(3, "TINからの離れの差 = " + valueFromTinDiff_private);

		if (valueFromTinDiff_private == 0.0) {
			landReport.report(4, "TINからの離れの上限と下限が同じ値です");
			return;
		}

		process03(tinTxtFolder, checkInfoOne, checkInfoAnother, mapExtent);
		
	}


	/**
	 * 処理３
	 * 
	 * @param tinTxtFolder			TIN(.txt)のフォルダ
	 * @param checkInfoOne			チェック情報１
	 * @param checkInfoAnother		チェック情報２
	 * @param mapExtent				処理範囲
	 */
	public void process03(File tinTxtFolder, CheckInfo checkInfoOne, CheckInfo checkInfoAnother, Rect3d mapExtent)
	{

		// False means folder mode, where every .las file in the input folder is converted; true
		// means converting a single file to a single file.
		if ( ! lasGetDifferenceFromTin2Dialog.isFileOrFolderFile()) {

			// LASのフォルダ

			String inputFolderLas = lasGetDifferenceFromTin2Dialog.getOpenLas();
			if (inputFolderLas == null || inputFolderLas.length() == 0) {
				// In this branch, input and output problems appear as warning dialogs, not as
				// report lines.
				appMediator.showWarningDialog( "入力フォルダが指定されていません");
				return;
			}
			File inputFolder = new File(inputFolderLas);
			if ( ! inputFolder.exists()) {
				appMediator.showWarningDialog(inputFolder + " フォルダがありません");
				return;
			}
			if ( ! inputFolder.isDirectory()) {
				appMediator.showWarningDialog(inputFolder + " フォルダではありません");
				return;
			}

			File[] fileLas = LASFileUtil.listupLasFiles(inputFolder, landReport);
			if (fileLas == null || fileLas.length == 0) {
				appMediator.showWarningDialog(inputFolder + " フォルダに.lasファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + inputFolder.getAbsolutePath());

			String outputFolderLas = lasGetDifferenceFromTin2Dialog.getSaveLas();
			if (outputFolderLas == null || outputFolderLas.length() == 0) {
				appMediator.showWarningDialog( "出力フォルダが指定されていません");
				return;
			}
			File outputFolder = new File(outputFolderLas);
			if ( ! outputFolder.exists()) {
				appMediator.showWarningDialog(outputFolderLas + " フォルダがありません");
				return;
			}
			if ( ! outputFolder.isDirectory()) {
				appMediator.showWarningDialog(outputFolderLas + " フォルダではありません");
				return;
			}

			landReport.report(3, "出力フォルダ " + outputFolder.getAbsolutePath());

			for (int ii = 0; ii < fileLas.length; ii++) {
				// Each output file keeps its input file name, placed in the output folder.
				File newFileLas = new File(outputFolder, fileLas[ii].getName());

				// Only checkInfoOne is passed on; checkInfoAnother and mapExtent are not used past
				// this point.
				process04(fileLas[ii], tinTxtFolder, newFileLas, checkInfoOne);
			}
		
		} else {

			/* ファイルからファイルの変換の時 */

			// 入力ファイル

			String inputFile = lasGetDifferenceFromTin2Dialog.getOpenLas();
			if (inputFile == null || inputFile.length() == 0) {
				appMediator.showWarningDialog( "入力ファイルが指定されていません");
				return;
			}
			File fileInputLAS = new File(inputFile);
			if ( ! fileInputLAS.exists()) {
				appMediator.showWarningDialog(fileInputLAS.getAbsolutePath() + "がありません");
				return;
			}

			// 保存ファイル
			String saveFile = lasGetDifferenceFromTin2Dialog.getSaveLas();
			if (saveFile == null || saveFile.length() == 0) {
				appMediator.showWarningDialog( "出力ファイルが指定されていません");
				return;
			}
			// Only emptiness is checked for the save path; the file itself is not checked.
			File fileSaveLas = new File(saveFile);

			process04(fileInputLAS, tinTxtFolder, fileSaveLas, checkInfoOne);
		}
		
	}

	/**
	 * TINのtxtファイルからTriPointTileをつくる
	 *
	 * 		@param		fileOneLas		LASファイル
	 * 		@param		tinTxtFolder		TIN(.txt)のフォルダ
	 * 		@param		fileNewLas		新しい LAS ファイル
	 * 		@param		checkInfoOne	チェック情報１
	 */
	private void process04(File fileOneLas, File tinTxtFolder, File fileNewLas, CheckInfo checkInfoOne)
	{
		LASReader lasReader = new LASReader();
		// Reads only the header so its bounds can limit how much of the TIN is loaded.
		boolean isOK = lasReader.readLasHeader(fileOneLas, landReport, false);

		if ( ! isOK) {
			ErrorLog.println("LASGetDifferenceFromTin2Action::process03 cannot read header " + fileOneLas.getAbsolutePath());
			return;
		}

		LASHeader lasHeader = lasReader.getLasHeader();
		Rect3d rect3dHeader = lasHeader.getRect3dHeader();
		
		Chk.wrt("LASGetDifferenceFromTin2Action::process04 one x = " + rect3dHeader.minX + " " + rect3dHeader.maxX);
		Chk.wrt("LASGetDifferenceFromTin2Action::process04 one y = " + rect3dHeader.minY + " " + rect3dHeader.maxY);
		Chk.wrt("LASGetDifferenceFromTin2Action::process04 one z = " + rect3dHeader.minZ + " " + rect3dHeader.maxZ);

		// The header's XY bounds select which TIN triangles are read, so points are compared only
		// against triangles near this file.
		Rect2d mapExtent = new Rect2d(rect3dHeader.minX, rect3dHeader.minY, rect3dHeader.maxX, rect3dHeader.maxY);

		measureString0 = "TIN(.txt)をリード  " + tinTxtFolder.getAbsolutePath();

		TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(tinTxtFolder, false, mapExtent, this, appMediator.getLandFrame(), landReport);
		// A null tile means no triangles fell inside this extent; the file is skipped and no
		// output is written for it.
		if (triPointTile == null) {
			landReport.report(4, fileOneLas.getName() + " 範囲に、TINの三角ポリゴンがありません");
			return;
		}

		landReport.report(3, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTile.size()));
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		process05(fileOneLas, triPointTile, fileNewLas, checkInfoOne);

	}

	/**
	 * LASを読み込み、TINからの標高差で色を付けて保存する
	 *
	 * 		@param		fileOneLas		LASファイル
	 * 		@param		triPointTile	三角ポリゴン
	 * 		@param		fileNewLas		新しい LAS ファイル
	 * 		@param		checkInfoOne	チェック情報１
	 */
	private void process05(File fileOneLas, TriPointTile triPointTile, File fileNewLas, CheckInfo checkInfoOne)
	{

		// Set before reading, because processLasPoint uses this tile for every point during
		// readLasFile.
		triPointTile_private = triPointTile;

		arrayListLasPoint_private = new ArrayList(10000000);

		try {

			measureString0 = "リード " + fileOneLas.getAbsolutePath();
			LASReader lasReader = new LASReader();

			// With this object registered, readLasFile hands each point to processLasPoint, which
			// fills arrayListLasPoint_private.
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();
			boolean isOK = lasReader.readLasFile(fileOneLas, null, landReport, false, landFrame);
			
			if ( ! isOK) {
				ErrorLog.println("LASGetDifferenceFromTin2Action::process05 fail readLasFile");
				return;
			}
			
			// The list stays empty when no point got a TIN elevation, so nothing is saved.
			if (arrayListLasPoint_private.isEmpty()) {
				landReport.report(3, "TINの範囲内にLASのポイントがありません");
				return;
			}

			// Copies the raw list into a typed LASPoint array for the writer.
			Object[]	arrayObject	= arrayListLasPoint_private.toArray();
			LASPoint[]	lasPoint	= new LASPoint[arrayObject.length];
			System.arraycopy(arrayObject, 0, lasPoint, 0, arrayObject.length);
			
			landReport.report(3, "指定された範囲内にポイント数 = " + Fmt.insertComma(lasPoint.length));
			appMediator.showReportLastRow();

			LASHeader oldLasHeader = lasReader.getLasHeader();
			
			// 色付きのポイントフォーマット
			int pointDataFormatIdWithoutColor = oldLasHeader.getPointDataFormatID1();
			// The output format is the colour-capable counterpart of the input format, so the RGB
			// set on each point can be stored.
			int pointDataFormatIdWithColor = LASHeaderUtil.getPointDataFormatIdWithColor(pointDataFormatIdWithoutColor, landReport);

			Chk.wrt("LASGetDifferenceFromTin2Action::process05 pointDataFormatID_0 = " + pointDataFormatIdWithoutColor);
			Chk.wrt("LASGetDifferenceFromTin2Action::process05 pointDataFormatID_1 = " + pointDataFormatIdWithColor);

			byte[]	generationSoftware0			= null;
			long	numberOfVariableLengthRecords		= 0;
			byte[]	variableLengthRecord		= null;

			// The generation software name and the variable length records are copied from the old
			// header only when the dialog asks for them; otherwise null and 0 are passed.
			if (lasGetDifferenceFromTin2Dialog.isGenerationSoftwareOpen()) {
				//保存
				generationSoftware0 = oldLasHeader.getGenerationSoftware0();
			}

			if (lasGetDifferenceFromTin2Dialog.isVariableLengthRecords()) {
				//保存
				numberOfVariableLengthRecords		= oldLasHeader.getNumberOfVariableLengthRecords();
				variableLengthRecord		= oldLasHeader.getVariableLengthRecord();
			}

			measureString0 = "保存 " + fileNewLas.getAbsolutePath();

			LASWriter lasWriter		= new LASWriter();
			// Writes only the points kept by processLasPoint, so the output can hold fewer points
			// than the input.
			int numberOfPoint			= lasWriter.saveLasFile1(oldLasHeader, lasPoint,
																 generationSoftware0,
																 numberOfVariableLengthRecords,
																 pointDataFormatIdWithColor,
																 variableLengthRecord,
																 fileNewLas, hasLicense, this);
			
			// A save is reported only when at least one point was written.
			if (numberOfPoint > 0) {
				landReport.reportSave(fileNewLas, "点数=" + Fmt.insertComma(numberOfPoint));
			}
			appMediator.showReportLastRow();

		} finally {

			// Releases the tile and the point list even on an early return, so one file's data is
			// not kept while the next file is processed.
			triPointTile_private		= null;

			arrayListLasPoint_private	= null;
		}
	}

	/**
	 * LASのポイント処理
	 *
	 *	@param		lasPoint			LASのポイント
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint)
	{
		point3d_private.x = lasPoint.x;
		point3d_private.y = lasPoint.y;
		// Only x and y are set; z is read back only when this returns true.
		boolean isOK = triPointTile_private.getElevationOnTin(point3d_private);

		// TIN上に標高が求まらないポイントは出力しない

		if ( ! isOK) {
			return;
		}

		// Positive means the point lies above the TIN surface, negative means below it.
		double difference	= lasPoint.z - point3d_private.z;

		// 上限より大きい時は明るい灰色、下限より小さい時は暗い灰色
		if (difference > valueFromTinUpper_private) {
			lasPoint.setRGB(Color.LIGHT_GRAY.getRGB());
		} else if (difference < valueFromTinLower_private) {
			lasPoint.setRGB(Color.DARK_GRAY.getRGB());
		} else {
			// 上限から下限の幅を１とした割合から色を求める
			double percent = (difference - valueFromTinLower_private) / valueFromTinDiff_private;
			int rgb = ColorUtil.getRgbFromZeroOne(percent);
			lasPoint.setRGB(rgb);
		}
		
		// Points without a TIN elevation have already returned above, so only coloured points
		// reach the output list.
		arrayListLasPoint_private.add(lasPoint);
	}

//====================================================================================

}
