/*
 * Converts elevation TIFFs to LAS point clouds, either one file or every TIFF in a folder.
 * processDialog or processDialogForBatch first resolves the license flag and prepares a reused
 * dialog. process00 then runs process01 and process02, which validates the input and derives each
 * output path, and ends in process03, which reads the grid, reports the header's coordinate system
 * number, adds a bounding-box row to the confirm table and saves the points. hasLicense is passed
 * to the LAS writer, so one of the dialog methods must run before process00.
 */
package ixdefen.main.tif;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIFFElevToLas0
 *   TIFF(標高)をLAS（点群）に変換
 */
public class TIFFElevToLas0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME =
			"TIFF(標高)からLASへ変換";

	private TIFFElevToLas0Dialog
		tiffElevToLas0Dialog;

	/** コンストラクタ 
	 *  @param enabled 有効かどうか
	 *  @param appMediator
	 */
	public TIFFElevToLas0Action(
		boolean enabled,
		AppMediator appMediator)
	{
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * Either check alone is enough to set hasLicense; neither clears it, so the flag can only go
	 * from false to true.
	 */
	private void processCheckLicense()
	{
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			hasLicense =
				true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense =
				true;
		}
	}

	/** 入力ダイアログ表示
	 *	@return OKが押されたらtrue, キャンセルが押されたらfalse
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		// Declining this confirm cancels the action before the dialog is even built.
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(
				MENU_NAME ,
				"ライセンスが設定されていないので、"
				+ "一部のデータを改変します"
			)) {
				return false;
			}
		}

		String className =
				Util.getClassName();

		LandFrame
			landFrame =
				appMediator.getLandFrame();

		// The dialog is built, packed and centred once and reused afterwards; later calls only
		// re-run initialize.
		if (tiffElevToLas0Dialog == null)
		{
			tiffElevToLas0Dialog =
				new TIFFElevToLas0Dialog(
					MENU_NAME, className, null, appMediator);
			tiffElevToLas0Dialog.initialize();
			tiffElevToLas0Dialog.pack();
			tiffElevToLas0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevToLas0Dialog.initialize();
		}

		tiffElevToLas0Dialog.setVisible(true);

		if (!tiffElevToLas0Dialog.isOK())
		{
			return false;
		}

		return true;
	}

	/** 一括処理用の入力ダイアログ準備（表示はしない）
	 *	@param selectedFile ファイル選択
	 *	@param report Reportable
	 */
	public void processDialogForBatch(
		File selectedFile,
		Reportable report)
	{
		// The license is resolved here too, but with no confirm, so an unlicensed batch run still
		// goes ahead and is only reported in process01.
		processCheckLicense();

		String className =
				Util.getClassName();

		LandFrame
			landFrame =
				appMediator.getLandFrame();

		if (tiffElevToLas0Dialog == null)
		{
			tiffElevToLas0Dialog =
				new TIFFElevToLas0Dialog(
						MENU_NAME, className, selectedFile, appMediator);
			tiffElevToLas0Dialog.initialize();
			tiffElevToLas0Dialog.pack();
			tiffElevToLas0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// updateIni receives the newly selected file before initialize runs; a new dialog gets
			// the file through its constructor instead.
			tiffElevToLas0Dialog.updateIni(true, selectedFile);

			tiffElevToLas0Dialog.initialize();
		}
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
		process01(checkInfo0, confirmInfo, allBBox3d);
		return true;
	}

	/** 処理01  */
	public void process01(
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// An unlicensed run reaches this point only in batch mode or after the user accepted the
		// confirm, so this is a report and not a stop.
		if (!hasLicense)
		{
			landReport.report(
				4,
				menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo0, confirmInfo, allBBox3d);
	}

	/** 処理02  */
	public void process02(
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// Folder mode runs when isFileOrFolderFile is false and file mode otherwise; in both,
		// errors go to landReport rather than to a dialog.
		if (!tiffElevToLas0Dialog.isFileOrFolderFile())
		{
			//  フォルダからの一括変換
			String openTif =
				tiffElevToLas0Dialog.getOpenTif();
			if (openTif == null || openTif.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File fileDir0 =
				new File(openTif);
			if (!fileDir0.exists())
			{
				landReport.report(
					4,
					openTif + " フォルダがありません");
				return;
			}
			if (!fileDir0.isDirectory())
			{
				landReport.report(
					4,
					openTif + " フォルダではありません");
				return;
			}
			File[] files1 =
				TIFFileUtil.listupTifFiles(fileDir0, landReport);
			if (files1 == null)
			{
				return;
			}

			landReport.report(
				3,
				"入力フォルダ " + fileDir0.getAbsolutePath());

			File fileDir2 =
				null;
			// In folder mode the output folder is optional: if it is blank, each file is passed on
			// with a null LAS path; if it is given, it must already exist.
			String saveLas =
				tiffElevToLas0Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0)
			{
				fileDir2 =
					new File(saveLas);
				if (!fileDir2.exists())
				{
					landReport.report(
							4,
						fileDir2.getAbsolutePath()
							+ " フォルダがありません");
					return;
				}
			}

			for (int iFiles = 0 ;
				iFiles < files1.length ;
				iFiles ++)
			{
				String bodyname =
					StringUtil.getBodyName(files1[iFiles].getName());
				File file3 =
					null;
				if (fileDir2 != null)
				{
					// The output is the TIFF base name plus .las in the output folder, e.g.
					// dem01.tif becomes dem01.las.
					file3 =
						new File(fileDir2, bodyname + ".las");
				}

				process03(
					files1[iFiles],
					file3,
					checkInfo0,
					confirmInfo,
					allBBox3d);
			}
		}
		else
		{
			//  ファイルごとの変換
			String openTif =
				tiffElevToLas0Dialog.getOpenTif();
			if (openTif == null || openTif.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File file1 =
				new File(openTif);
			if (!file1.exists())
			{
				landReport.report(
					4,
					openTif + " ファイルがありません");
				return;
			}
			if (!file1.isFile())
			{
				landReport.report(
					4,
					openTif + " ファイルではありません");
				return;
			}

			landReport.report(
				3,
				"入力ファイル " + file1.getAbsolutePath());

			File file2 =
				null;
			String saveLas =
				tiffElevToLas0Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0)
			{
				// In file mode the output is a file path, not a folder: out/dem is completed to
				// out/dem.las, while a path that isSameExtension accepts as las is kept as is.
				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas =
						saveLas + ".las";
				}
				file2 =
					new File(saveLas);
			}

			process03(
				file1,
				file2,
				checkInfo0,
				confirmInfo,
				allBBox3d);
		}
	}

	/** 処理03  */
	public void process03(
		File fileTif,
		File fileLas,
		CheckInfo checkInfo0,
		CheckInfo confirmInfo,
		final Rect3d allBBox3d)
	{
		// Set before reading, so the progress text shows which file is being worked on.
		measureString1 =
			"リード " + fileTif.getAbsolutePath();

		// 情報構造体（RectGridXY）は平面直角座標系（標高値付き）の形式
		RectGridXY rectGridXyBas =
			TIFElevReadUtil.createRectGridXy(
				fileTif,
				checkInfo0,
				landReport,
				false);
		if (rectGridXyBas == null) {
			ErrorLog.println(
				"TIFFElevToLas0Action::process03 null rectGridXyBas");
			return;
		}

		Point3s[] points =
			rectGridXyBas.getPoint3s();
		// A grid with no elevation points is skipped without a report or a confirm row.
		if (points == null)
		{
			return;
		}

		// The header is read a second time only for the coordinate system number; a null header or
		// a number of 0 reports nothing.
		TIFElevReadInfo tifElevReadInfo0 =
			TIFElevReadUtil.readOnlyHeader(
				fileTif,
				landReport);
		if (tifElevReadInfo0 != null) {
			int coordSystemNumber =
				tifElevReadInfo0.getCoordSystemNumber();
			if (coordSystemNumber != 0) {
				landReport.report(
					3,
					" TIFF(標高)に記録されている平面直角座標系番号 = "
						+ coordSystemNumber);
			}
		}

		appMediator.showReportLastRow();

		// 矩形
		Rect3d rect3dUnion =
			rectGridXyBas.getRect3d();

		// 矩形（直方体）をPolyline3dに変換
		Polyline3d box2 =
			rect3dUnion.createPolyline3dBox1();

		// 矩形（直方体）の中点
		Point3d midPoint =
			rect3dUnion.createPoint3d();

		// Rows are numbered by the shared consecutiveConfirm counter, one row per converted TIFF,
		// covering the grid's own 3D extent.
		consecutiveConfirm ++;
		confirmInfo.addInfo(
			consecutiveConfirm,
			"TIFF(標高)を囲む矩形範囲 "
				+ fileTif.getName(),
			box2,
			midPoint,
			box2
		);

        // hasLicense goes to the writer together with this action and landReport; fileLas is null
        // in folder mode when no output folder was given.
        LASSaveUtil.saveLasFile(
            points,
            fileLas,
			hasLicense,
			this,
			landReport);
	}

}
