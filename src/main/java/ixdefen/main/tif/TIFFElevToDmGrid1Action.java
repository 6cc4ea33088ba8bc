/*
 * Converts every elevation TIFF in a chosen input folder into one grid DM file per TIFF in a
 * chosen output folder. processDialog checks the license and shows a dialog that is kept and
 * reused. process00 then runs process01 to process04: process02 validates both folders, process03
 * loops over the listed files and updates the progress fields, and process04 reads one grid,
 * rejects decimal latitude/longitude extents, looks up a map sheet from the grid's midpoint and
 * writes the DM. The hasLicense flag set in processDialog later decides the trim argument, so
 * processDialog must run before process00, and each written file adds one bounding-box row to the
 * confirm table.
 */
package ixdefen.main.tif;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * TIFFElevToDmGrid1
 *   TIFF（標高）をDM（グリッド）に変換
 */
public class TIFFElevToDmGrid1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME =
					"TIFF(標高)からDM(グリッド)1";

	private TIFFElevToDmGrid1Dialog
						tiffElevToDmGrid1Dialog;

	/** コンストラクタ 
	 *  @param enabled 有効かどうか
	 *  @param appMediator
	 */
	public TIFFElevToDmGrid1Action(
		boolean enabled,
		AppMediator appMediator)
	{
		super(MENU_NAME, enabled, appMediator);
	}

	/** 入力ダイアログ表示
	 *	@return OKが押されたらtrue, キャンセルが押されたらfalse
	 */
	@Override
	public boolean processDialog()
	{
		// This method only ever raises hasLicense; without a license the user is warned but the
		// dialog still opens, and the conversion later runs with trim enabled.
		if (AppOpt.isLicenseOK()) {
			hasLicense =
				true;
		}
		if (!hasLicense)
		{
			appMediator.showWarningDialog(
				MENU_NAME ,
				"ライセンスが設定されていないので、"
				+ "一部のデータを改変します"
			);
		}

		LandFrame
			landFrame =
				appMediator.getLandFrame();

		// The dialog is built, packed and centred once and then reused, so later calls only re-run
		// initialize and it keeps its position.
		if (tiffElevToDmGrid1Dialog == null)
		{
			tiffElevToDmGrid1Dialog =
				new TIFFElevToDmGrid1Dialog(MENU_NAME ,appMediator);
			tiffElevToDmGrid1Dialog.initialize();
			tiffElevToDmGrid1Dialog.pack();
			tiffElevToDmGrid1Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevToDmGrid1Dialog.initialize();
		}

		tiffElevToDmGrid1Dialog.setVisible(true);
		if (!tiffElevToDmGrid1Dialog.isOK())
		{
			return false;
		}

		return true;
	}

	/** 入力ダイアログ表示なしの処理 
	 *	@param checkInfo0 チェック結果表格納
	 *	@param confirmInfo 点・線・面確認表格納
	 *	@param allBBox3d 利用しない
	 *	@return true(チェック正常)、false(チェック異常)
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// Always returns true; problems found along the way go out as warnings or reports, not
		// through the return value.
		process01(checkInfo0, confirmInfo ,allBBox3d);
		return true;
	}

	/** 処理01  */
	private void process01(
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// The dialog's settings are written into landReport before any file is touched.
		tiffElevToDmGrid1Dialog.reportDialog(landReport);

		process02(checkInfo0, confirmInfo, allBBox3d);
	}

	/** 処理02  */
	private void process02(
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		String openTif =
			tiffElevToDmGrid1Dialog.getOpenTif();
		if (openTif == null || openTif.length() == 0) {
			appMediator.showWarningDialog(
				"入力フォルダが指定されていません" );
			return;
		}
		File fileOpenDir =
			new File(openTif);
		if (!fileOpenDir.exists()) {
			appMediator.showWarningDialog(
				"フォルダ[" + openTif + "]がありません" );
			return;
		}
		if (!fileOpenDir.isDirectory()) {
			appMediator.showWarningDialog(
				"フォルダ[" + openTif + "]はフォルダではありません" );
			return;
		}

		// A null list ends the run here with no further warning from this method.
		File[] tifFiles =
			TIFFileUtil.listupTifFiles(fileOpenDir, landReport);
		if (tifFiles == null) {
			return;
		}

		// The output folder is checked only after the input files are listed, but a missing output
		// folder still stops the run before any file is converted.
		String saveDm =
			tiffElevToDmGrid1Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog(
				"出力フォルダが指定されていません" );
			return;
		}
		File fileSaveDir =
			new File(saveDm);
		if (!fileSaveDir.exists()) {
			appMediator.showWarningDialog(
				"フォルダ[" + fileSaveDir + "]がありません" );
			return;
		}

		// 処理 3
		process03(
			tifFiles,
			fileSaveDir,
			checkInfo0,
			confirmInfo,
			allBBox3d);
	}

	/** 処理 3  */
	private void process03(
		File[] allTifFiles,
		File fileSaveDir,
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// Both counters restart at zero for each run, so confirm rows are numbered from 1 within
		// one batch.
		consecutiveChecked =
			0;
		consecutiveConfirm =
			0;

		// 計測数の表示
		measureCountAll =
			allTifFiles.length;

		for (int iFiles = 0 ; iFiles < allTifFiles.length; iFiles ++)
		{
			// 計測数の表示
			measureCountCurrent =
				iFiles;
			measureString0 =
				(iFiles + 1)
					+ " / "
					+ allTifFiles.length
					+ " "
					+ allTifFiles[iFiles].getName();

			process04(
				allTifFiles[iFiles],
				fileSaveDir,
				checkInfo0,
				confirmInfo,
				allBBox3d
			);
		}
	}

	/** 処理 4  */
	private void process04(
		File fileTif,
		File fileSaveDir,
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		RectGridXY rectGridXyBas =
			TIFElevReadUtil.createRectGridXy(
				fileTif,
				checkInfo0,
				landReport,
				false);
		// A file that cannot be read as a grid is logged and skipped, and the loop in process03
		// moves on to the next file.
		if (rectGridXyBas == null) {
			ErrorLog.println(
				"TIFFElevToShp0Action::process02 null rectGridXyBas");
			return;
		}
		Rect2d rect2d0 =
			rectGridXyBas.getRect2d();

		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 sizeX = " + (rect2d0.maxX - rect2d0.minX));
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 sizeY = " + (rect2d0.maxY - rect2d0.minY));
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 rect2d0.minX = " + rect2d0.minX);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 rect2d0.maxX = " + rect2d0.maxX);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 rect2d0.minY = " + rect2d0.minY);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d0 rect2d0.maxY = " + rect2d0.maxY);

		// A grid whose extent looks like decimal latitude/longitude is reported and skipped; only
		// this file is affected.
		if (DecimalLatitudeAndLongitude.mayBeBl(
			rect2d0.minX, rect2d0.minY,
			rect2d0.maxX, rect2d0.maxY))
		{
			landReport.report(
				4,
				fileTif.getAbsolutePath() 
					+ " 記録されている座標は十進緯度経度のようで、変換できません"
			);
			return;
		}

		Point3s[] allPoint3ds =
			rectGridXyBas.getPoint3s();
		if (allPoint3ds == null) {
			landReport.report(
				4,
				fileTif.getAbsolutePath() 
					+ " 有効な標高値が記録されていません"
			);
			return;
		}

		// dmRect3d supplies only its Z range, which becomes the height of the confirm box; the
		// box's X and Y come from the sheet rectangle instead.
		Rect3d dmRect3d =
			new Rect3d();
		dmRect3d.expand(allPoint3ds);

		// セル中心の範囲をピッチの半分だけ広げてセル外縁の範囲にする
		double pitchX =
			rectGridXyBas.getPitchX();
		double pitchY =
			rectGridXyBas.getPitchY();

		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "pitchX = " + pitchX);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "pitchY = " + pitchY);

		double xPitchHalf =
			pitchX / 2d;
		double yPitchHalf =
			pitchY / 2d;
			
		// Example: with pitchX 0.5 and cell centres from 100.0 to 200.0, the DM extent runs from
		// 99.75 to 200.25, so the outer cells are covered in full.
		Rect2d dmRect2d =
			new Rect2d(
				rect2d0.minX - xPitchHalf,
				rect2d0.minY - yPitchHalf,
				rect2d0.maxX + xPitchHalf,
				rect2d0.maxY + yPitchHalf);

		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 sizeX = " + (dmRect2d.maxX - dmRect2d.minX));
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 sizeY = " + (dmRect2d.maxY - dmRect2d.minY));
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 rect2d0.minX = " + dmRect2d.minX);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 rect2d0.maxX = " + dmRect2d.maxX);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 rect2d0.minY = " + dmRect2d.minY);
		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "rect2d1 rect2d0.maxY = " + dmRect2d.maxY);

		// withBase stays false for every file; only the midpoint, coordinate system and zoom level
		// vary between calls.
		final boolean withBase =
			false;

		// The midpoint is taken from the cell-centre extent, but since the widening is symmetric
		// the widened extent gives the same value, e.g. 100 and 200 give 150 either way.
		double dmMidX =
			(rect2d0.minX + rect2d0.maxX) / 2d;
		double dmMidY =
			(rect2d0.minY + rect2d0.maxY) / 2d;


		Rect2d outRect =
			new Rect2d();
		int coordSystemNumber =
			tiffElevToDmGrid1Dialog.getCoordSystemNumber();
		int zoomLevel =
			tiffElevToDmGrid1Dialog.getMapLevel();
		// calcSheetRectFromPoint returns the sheet name and also fills outRect with that sheet's
		// rectangle, which is used for the confirm box below.
		String sheetName =
			SheetUtil.calcSheetRectFromPoint(
				coordSystemNumber,
				zoomLevel,
				false,
				withBase,
				dmMidX,
				dmMidY,
				outRect,
				landReport);

		Chk.wrt( "TIFFElevToDmGrid1Action::process04 "
								+ "sheetName = " + sheetName);

		// process03 always passes a folder that process02 has already checked, so this branch is
		// taken on that path; with null the grid is read but nothing is written.
		if (fileSaveDir != null)
		{
			// The DM takes the TIFF's base name in the output folder, so dem01.tif becomes
			// dem01.dm.
			String bodyName =
				StringUtil.getBodyName(fileTif.getName());
			File fileSaveDm =
				new File(fileSaveDir, bodyName + ".dm");

			// Without a license the writer is asked to trim, matching the warning shown in
			// processDialog.
			boolean trim =
				!hasLicense;

			DMWriteUtil.saveDmFileGrid(
				rectGridXyBas,
				zoomLevel,
				sheetName,
				dmRect2d,
				fileSaveDm,
				landReport,
				trim,
				checkInfo0);

			// The confirm box takes X and Y from the sheet rectangle and Z from the elevations, so
			// it shows the sheet the DM was placed on rather than the raw grid extent.
			Rect3d allbbox3d
					= new Rect3d(
                            outRect.minX,
                            outRect.minY,
							dmRect3d.minZ,
                            outRect.maxX,
                            outRect.maxY,
							dmRect3d.maxZ);
					Polyline3d polyline3d
						 = allbbox3d.createPolyline3dBox1();

					Point3d point3d
						 = allbbox3d.createPoint3d();

					consecutiveConfirm ++;
					confirmInfo.addInfo(
						consecutiveConfirm,
						fileSaveDm.getName(),
						polyline3d,
						point3d,
						polyline3d
					);
		}

	}

}
