/*
 * Cuts elevation cross-sections along shapefile polylines by sampling a grid built from elevation
 * TIFF files, and writes each section as CSV, 2D DXF, 3D DXF, SIM and KML. processDialog or
 * processDialogForBatch must run first, because every later step reads its settings from the
 * cached dialog field. process00 then runs a chain of steps. process02 checks the field name, and
 * process03 reads the shapefiles and lists the TIFFs. process05 to process08 bound the records,
 * pick overlapping TIFFs, build the grid and profile each polyline into a DataSet. process04 then
 * hands the sets to every format saver whose folder is set.
 */
package ixdefen.main.tif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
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
 * TIFF(標高)から任意断面(shp指定)
 *
 *
 */

@SuppressWarnings("boxing")
public class TIFFElevToSection2Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "TIFF(標高)から任意断面(shp指定)";

	/**
	 * Digits after the decimal point for every value written to the CSV file.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログイメージ */
	private TIFFElevToSection2Dialog tiffElevToSection2Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param isAddMenu
	 *            メニュー登録の時,
	 *            true, 該当ボタンの表示を追加する時
	 *            false, 該当ボタンの表示をはずす時
	 * @param appMediator
	 *            アプリ調停
	 */
	public TIFFElevToSection2Action(
			final boolean isAddMenu,
			final AppMediator appMediator)
	{
		super(MENU_NAME, isAddMenu, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, never back to false, so once a license is found it stays
	 * recorded for this action instance.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog()
	{
		//最初にライセンスの確認をする
		processCheckLicense();

		// Processing continues without a license. The warning tells the user that some information
		// will be altered, and the negated flag is later passed to the SIM writer.
		if (!hasLicense) {
			final String message = "ライセンスが設定されていないので、一部の情報を改変します";
			appMediator.showWarningDialog(menuName, message);
		}

		//共通の測定準備
		super.measureInitialize();

		// 呼び出し元のクラス名
		final String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centers the dialog. Later calls keep its size and
		// position and only re-run initialize, so the fields are refreshed.
		if (tiffElevToSection2Dialog == null) {
			// ダイアログイメージを生成
			tiffElevToSection2Dialog =
					new TIFFElevToSection2Dialog(
							menuName,
							classNameAction,
							null,
							appMediator);

			//ダイアログイメージの設定
			tiffElevToSection2Dialog.initialize();

			//最適サイズ
			tiffElevToSection2Dialog.pack();
			//位置設定
			tiffElevToSection2Dialog.setLocationToCenter(landFrame);

		} else {
			tiffElevToSection2Dialog.initialize();
		}

		// ダイアログを表示する
		tiffElevToSection2Dialog.setVisible(true);

		// Returning false on cancel stops the caller before process00, so no shapefile is read.
		if (!tiffElevToSection2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch counterpart of processDialog. It prepares the same cached dialog from a batch file but
	 * never shows it. The license is checked, but no warning dialog is raised.
	 */
	public void processDialogForBatch(
			File batchFile,
			Reportable reportable)
	{
		// 最初にライセンスの確認をする
		processCheckLicense();

		// 呼び出し元のクラス名
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (tiffElevToSection2Dialog == null) {
			// ダイアログイメージを生成
			tiffElevToSection2Dialog =
					new TIFFElevToSection2Dialog(
							menuName,
							classNameAction,
							batchFile,
							appMediator);

			//ダイアログイメージの設定
			tiffElevToSection2Dialog.initialize();

			//最適サイズ
			tiffElevToSection2Dialog.pack();
			//位置設定
			tiffElevToSection2Dialog.setLocationToCenter(landFrame);

		} else {
			// A reused dialog is first pointed at the new batch file and then re-initialized, so
			// settings from an earlier run are replaced before process00 reads them.
			tiffElevToSection2Dialog.updateIni(true, batchFile);
			tiffElevToSection2Dialog.initialize();
		}
	}

	/**
	 * Always reports success. Failures inside the chain are written to the report and simply end
	 * that branch.
	 */
	@Override
	public boolean process00(
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		//エントリー
		process01(summaryInfo, detailInfo, worldRect3d);

		return true;
	}

	/**
	 * エントリー
	 *
	 *
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 */
	public void process01(
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		process02(summaryInfo, detailInfo, worldRect3d);
	}

	/**
	 * 開始
	 *
	 *
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 */
	public void process02(
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		// 入力のシェープファイルのフィールド名
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();
		// A missing field name ends the run before any file is read, because every output file
		// name is built from that field's value.
		if ((fieldNameOpen == null) || (fieldNameOpen.length() == 0)) {
			String message = "入力のシェープファイルのフィールド名が指定されていません";
			landReport.report(4, message);
			return;
		}
		{
			String message =
					"入力のシェープファイルのフィールド名 = " + fieldNameOpen;
			landReport.report(3, message);
		}

		// 入力のシェープファイル 線形の順
		boolean polylineOrderDefault =
				tiffElevToSection2Dialog.isPolylineOrderDefault();
		// 入力のシェープファイル 低いほうから高い方の順
		boolean polylineOrderUpward =
				tiffElevToSection2Dialog.isPolylineOrderUpward();
		// 入力のシェープファイル 高い方から低い方の順
		boolean polylineOrderDownward =
				tiffElevToSection2Dialog.isPolylineOrderDownward();

		// The three order flags are only reported here. process08 reads them again from the dialog
		// when it orients each polyline.
		landReport.report(3,
				"ファイルに記録されている順 = " + polylineOrderDefault);

		landReport.report(3,
				"低いほうから高い方の順 = " + polylineOrderUpward);

		landReport.report(3,
				"高い方から低い方への順" + polylineOrderDownward);

		//shpファイル群
		process03(summaryInfo, detailInfo, worldRect3d);
	}

	/**
	 * shpファイル群
	 *
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 */
	public void process03(
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		// ファイルかフォルダか(true:単一ファイル選択, false:フォルダ)
		boolean isFileOrFolderFile = tiffElevToSection2Dialog.isFileOrFolderFile();
		// 入力のシェープファイルまたはフォルダ
		String openShp = tiffElevToSection2Dialog.getOpenShp();

		// SHPファイルを読む
		SHPData[] shpData0 =
				SHPReadUtil.readShpFile(isFileOrFolderFile,
						new File(openShp),
						landReport,
						appMediator.getLandFrame());

		// A null array from the reader ends the run with no further message added here.
		if (shpData0 == null) {
			return;
		}

		// 入力のTIFF(標高)ファイルのフォルダ
		String openTif = tiffElevToSection2Dialog.getOpenTif();
		if ((openTif == null) || (openTif.length() == 0)) {
			String message = "TIFF(標高)ファイルのフォルダが指定されていません";
			landReport.report(4, message);
			return;
		}
		File tifFolder = new File(openTif);
		// Only existence is checked; the path is not tested to be a folder.
		if (!tifFolder.exists()) {
			String message = openTif + " フォルダがありません";
			landReport.report(4, message);
			return;
		}

		// TIFF(標高)ファイルを一覧
		File[] tifFiles =
				TIFFileUtil.listupTifFiles(tifFolder, landReport);

		if (tifFiles == null) {
			return;
		}

		// 入力のシェープファイルのフィールド名
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();

		// Each shapefile is handled on its own. Null entries, non-polyline files and files lacking
		// the field are skipped, each with a message, and the rest go through process04, so one
		// bad file does not stop the others.
		for (int i = 0; i < shpData0.length; i++) {
			if (shpData0[i] == null) {
				continue;
			}

			if (!shpData0[i].isPolyline()) {
				String message = shpData0[i].getFullName() + " ポリラインのシェープファイルではありません";
				landReport.report(4, message);
				continue;
			}

			if (!shpData0[i].hasFieldName(fieldNameOpen)) {
				String message = shpData0[i].getFullName() + " フィールド " +
						fieldNameOpen + " がありません";
				landReport.report(4, message);
				continue;
			}

			//処理04
			process04(
					shpData0[i],
					tifFiles,
					summaryInfo,
					detailInfo,
					worldRect3d);
		}
	}

	/**
	 * 処理04
	 * 一つのSHPデータに対して
	 *
	 * @param shpData0
	 * @param tifFiles
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 */
	private void process04(
			SHPData shpData0,
			File[] tifFiles,
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		//処理05
		DataSet[] dataSet =
				process05(
						shpData0,
						tifFiles,
						summaryInfo,
						detailInfo,
						worldRect3d);

		// When no section was made, none of the savers run, so no output files are created for
		// this shapefile.
		if (dataSet == null) {
			return;
		}

		//CSV保存
		processSaveCsv0(dataSet);

		//DXF(2D)保存
		processSaveDxf2D0(dataSet);

		//DXF(3D)保存
		processSaveDxf3D0(dataSet);

		//SIM保存
		processSaveSim0(dataSet);

		//KML保存
		processSaveKml0(dataSet);
	}

	/**
	 * 処理05
	 * 同じOpenShpから変化したCSVファイルの要素データ
	 *
	 *
	 *
	 * @param shpData0
	 * @param tifFiles
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 * @return
	 */
	public DataSet[] process05(
			SHPData shpData0,
			File[] tifFiles,
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		SHPRecord[] shpRecord0 =
				shpData0.getRecordArrayAlive();

		// A null record array is only written to the error log, not to the report.
		if (shpRecord0 == null) {
			String message = "TIFFElevToSection2Action::process05 null shpRecord0";
			ErrorLog.println(message);
			return null;
		}

		//過不足なく含む長方形範囲
		Rect2d boundsRect2d = new Rect2d();

		//生きているレコードだけ
		ArrayList<SHPRecord> shpRecord1 =
				new ArrayList<SHPRecord>(shpRecord0.length);
		for (int i = 0; i < shpRecord0.length; i++) {

			// Only records with a live element are kept, and each one's bounding box widens
			// boundsRect2d. This rectangle then limits the TIFF search below.
			if (shpRecord0[i].hasAliveElem()) {
				Rect2d r = shpRecord0[i].getBoundingBox();
				boundsRect2d.expand(r);
				shpRecord1.add(shpRecord0[i]);
			}
		}

		// If no record had a live element, the rectangle never widened, and the shapefile is
		// reported as having no usable polyline.
		if (!boundsRect2d.isValid()) {
			String message = shpData0.getFullName() + "　有効なポリラインがありません";
			landReport.report(4, message);
			return null;
		}

		//ポリライン
		SHPRecord[] shpRecord =
				SHPRecordUtil.systemArraycopy(shpRecord1);

		//重なるTifファイルを選択
		File[] tifFiles1 =
				TIFElevReadUtil.selectTifFileRect(tifFiles,
						boundsRect2d,
						tiffElevToSection2Dialog.getCoordSystemNumber(),
						landReport,
						false);

		// The dialog's coordinate system number is passed so the TIFF extents can be compared with
		// the shapefile bounds. If no file overlaps, this shapefile ends here.
		if (tifFiles1 == null) {
			String message = shpData0.getFullName() + "　シェープのポリラインに重なるTIFF(標高)がありません";
			landReport.report(4, message);
			return null;
		}

		//処理06
		return process06(
				shpData0,
				shpRecord,
				tifFiles1,
				summaryInfo,
				detailInfo,
				worldRect3d);
	}

	/**
	 * 処理06
	 * 同じOpenShpから変化したCSVファイルの要素データ
	 *
	 * @param shpData0
	 * @param shpRecord
	 * @param tifFiles1
	 * @param summaryInfo
	 * @param detailInfo
	 * @param worldRect3d
	 * @return
	 */
	public DataSet[] process06(
			SHPData shpData0,
			SHPRecord[] shpRecord,
			File[] tifFiles1,
			CheckInfo summaryInfo,
			CheckInfo detailInfo,
			Rect3d worldRect3d)
	{
		Chk.wrt("TIFFElevToSection2Action::process06 start");

		// The grid is built only from the TIFFs that overlap this shapefile, so each shapefile
		// gets its own grid.
		RectGridXY rectGridXy =
				TIFElevReadUtil.createRectGridXy(tifFiles1, summaryInfo, landReport, false);

		if (rectGridXy == null) {
			String message = "TIFFElevToSection2Action::process06 null rectGridXyBas";
			ErrorLog.println(message);
			return null;
		}

		appMediator.showReportLastRow();

		//TIFによる長方形範囲
		Rect3d rect3d = rectGridXy.getRect3d();
		//箱型のポリライン3D
		Polyline3d polyline3dBox = rect3d.createPolyline3dBox1();
		//長方形範囲の位置座標
		Point3d worldPoint3d = rect3d.createPoint3d();

		// The counter is a shared field, so each TIFF bounding-box entry in detailInfo gets its
		// own number across the whole run.
		consecutiveConfirm++;

		// After this entry, the caller's worldRect3d is widened by the TIFF extent, so the
		// rectangle passed into process00 is changed in place.
		detailInfo.addInfo(consecutiveConfirm,
				"TIFF(標高)を囲む矩形範囲 : " + shpData0.getFileName(),
				polyline3dBox,
				worldPoint3d,
				polyline3dBox);

		//長方形範囲を拡大
		worldRect3d.expand(rect3d);

		//処理07
		return process07(shpData0,
				shpRecord,
				rectGridXy,
				summaryInfo,
				detailInfo);
	}

	/**
	 * 処理07
	 * 一つのOpenShpから一つの同じ番号のポリライン断面
	 *
	 *
	 *
	 * @param shpData0
	 * @param shpRecord
	 * @param rectGridXy
	 * @param summaryInfo
	 * @param detailInfo
	 * @return
	 */
	public DataSet[] process07(
			SHPData shpData0,
			SHPRecord[] shpRecord,
			RectGridXY rectGridXy,
			CheckInfo summaryInfo,
			CheckInfo detailInfo)
	{

		// 要素のARRAYLIST
		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>();

		//処理08
		process08(shpData0,
				shpRecord,
				rectGridXy,
				dataSetList,
				summaryInfo,
				detailInfo);

		// An empty list means no record produced a profile. Null is returned so that process04
		// skips every saver.
		if (dataSetList.isEmpty()) {
			String message = shpData0.getFileName() + " 断面が取得できません";
			landReport.report(6, message);
			return null;
		}

		// The list is copied through an Object array into a DataSet array of the same length. For
		// example, three profiles give a three-element result in record order.
		final Object objectArray[] = dataSetList.toArray();

		final DataSet[] dataSet = new DataSet[objectArray.length];
		System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);

		return dataSet;
	}

	/**
	 * 処理08
	 *
	 *
	 * @param shpData0
	 * @param shpRecord
	 * @param rectGridXy
	 * @param dataSetList
	 * @param summaryInfo
	 * @param detailInfo
	 */
	public void process08(
			SHPData shpData0,
			SHPRecord[] shpRecord,
			RectGridXY rectGridXy,
			ArrayList<DataSet> dataSetList,
			CheckInfo summaryInfo,
			CheckInfo detailInfo)
	{
		// 入力のシェープファイルのフィールド名
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();
		//入力のシェープファイル 線形の順
		tiffElevToSection2Dialog.isPolylineOrderDefault();
		//入力のシェープファイル 低い方から高い方の順
		boolean polylineOrderUpward =
				tiffElevToSection2Dialog.isPolylineOrderUpward();
		//入力のシェープファイル 高い方から低い方の順
		boolean polylineOrderDownward =
				tiffElevToSection2Dialog.isPolylineOrderDownward();

		// Records are taken in shapefile order. The 1-based index i + 1 numbers both the direction
		// warning and the detail entry.
		for (int i = 0; i < shpRecord.length; i++) {
			Polyline2d polyline2d[] =
					shpRecord[i].createPolyline2dAlive();

			if (polyline2d == null) {
				String message = "TIFFElevToSection2Action::process08 null polyline2d";
				ErrorLog.println(message);
				continue;
			}

			// Only records with exactly one live part are profiled. Multipart records are logged
			// and skipped.
			if (polyline2d.length != 1) {
				String message =
						"TIFFElevToSection2Action::process08 polyline2d length is not one";
				ErrorLog.println(message);
				continue;
			}

			//入力のシェープファイルのポリラインの方向を調べる
			if (polylineOrderUpward || polylineOrderDownward) {
				//最初の平面位置
				Point2d point2d0 = polyline2d[0].getFirstPoint();
				//最後の平面位置
				Point2d point2d1 = polyline2d[0].getLastPoint();

				// Both ends start with the same z. The comparison below reads z after the
				// getAltitude calls, so it depends on those calls storing the grid elevation
				// there.
				Point3d point3d0 = new Point3d(point2d0.x, point2d0.y, -999.0);
				Point3d point3d1 = new Point3d(point2d1.x, point2d1.y, -999.0);

				//最初の始点標高
				boolean altitude0 = rectGridXy.getAltitude(point3d0);
				//最後の終点標高
				boolean altitude1 = rectGridXy.getAltitude(point3d1);

				// Reversal makes the line run in the chosen direction. With Upward, a start at 120
				// and an end at 80 is reversed to start at 80; with Downward the same line is kept
				// as is. If either end has no elevation, the line keeps its file order and a
				// warning is reported.
				if (altitude0 && altitude1) {
					if (polylineOrderUpward) {
						if (point3d0.z > point3d1.z) {
							polyline2d[0].reverse();
						}
					} else {
						if (point3d0.z < point3d1.z) {
							polyline2d[0].reverse();
						}
					}

				} else {
					String message =
							shpData0.getFileName() + " レコード番号=" + (i + 1) +
									" 低いほうと高い方が判定できません";
					landReport.report(4, message);
				}
			}

			//平面上において標高等高線と等値平面断面との交点
			Polyline3d polyline3d =
					RectGridXYProfile.getProfile0(rectGridXy, polyline2d[0]);

			// A null profile skips the record without a message, so the result can hold fewer sets
			// than there are records.
			if (polyline3d != null) {
				//フィールド値
				String field =
						shpRecord[i].getAttributeString(fieldNameOpen);

				// Records that share a field value produce DataSets with the same save name.
				dataSetList.add(
						new DataSet(
								shpData0.getFileName(),
								field,
								polyline3d));

				// The detail entry gets its own clone, so changes made through the detail list
				// cannot reach the polyline held in the DataSet.
				Polyline3d polyline3dE = (Polyline3d)polyline3d.clone();
				//最初の始点
				Point3d firstPoint = polyline3dE.getFirstPoint();

				//概要・詳細リストに追加
				detailInfo.addInfo(
						i + 1,
						"断面" +
								shpData0.getFileName() + " フィールド値=「" +
								field + "」 頂点数=" +
								Fmt.insertComma(polyline3dE.size()),
						polyline3dE,
						firstPoint,
						polyline3dE);
			}
		}
	}

	/*
	 * save 0
	 *
	 */

	/**
	 * CSV保存
	 *
	 *
	 * @param polyline3d
	 */
	private void processSaveCsv0(DataSet[] polyline3d)
	{
		//保存フォルダ(CSV)
		String saveCsv = tiffElevToSection2Dialog.getSaveCsv();

		// An unset folder turns this format off without a message. A folder that is set but
		// missing is reported once, and then no CSV is written for any section.
		if ((saveCsv == null) || (saveCsv.length() == 0)) {
			return;
		}

		final File saveFolder = new File(saveCsv);

		if (!saveFolder.exists()) {
			String message = "CSV保存のフォルダ「" + saveFolder.getAbsolutePath() +
					"」がありませ";
			landReport.report(4, message);
			return;
		}

		for (DataSet loop : polyline3d) {
			processSaveCsv1(loop, saveFolder);
		}
	}

	/**
	 * CSV保存 1
	 *
	 *
	 * @param dataSet
	 * @param saveFolder
	 */
	private void processSaveCsv1(
			DataSet dataSet,
			File saveFolder)
	{
		//保存に使うファイル名
		String fileNameForSave = dataSet.getFileNameForSave();

		//保存ファイル
		File saveFile = createSaveFile(saveFolder, fileNameForSave + ".csv");
		// createSaveFile returns null when the name resolves outside the folder or cannot be
		// resolved, and the section is then skipped.
		if (saveFile == null) {
			return;
		}

		//ポリライン3D
		Polyline3d polyline3d = dataSet.getPolyline3dSection();

		//断面探索線2D
		Polyline2d f0 =
				Polyline3dUtil.createPolyline2dSection(polyline3d);

		// The 2D section line supplies the distance and elevation columns, so without it no CSV is
		// written.
		if (f0 == null) {
			String message = "TIFFElevToSection2Action::processSaveCsv1 null polyline2d";
			ErrorLog.println(message);
			return;
		}

		//CSV保存 2
		processSaveCsv2(polyline3d, f0, saveFile);
	}

	/**
	 * CSV保存 2
	 *
	 * @param polyline3d
	 * @param polyline2d
	 * @param saveFile
	 */
	private void processSaveCsv2 (
			Polyline3d polyline3d,
			Polyline2d polyline2d,
			File saveFile)
	{

		//点数
		final int pointNum = polyline3d.size();

		//位置座標
		final double[] worldX = polyline3d.getX();
		final double[] worldY = polyline3d.getY();

		//変化後点の位置座標
		final double[] x = polyline2d.getX();
		final double[] y = polyline2d.getY();

		try {
			FileOutputStream fos = new FileOutputStream(saveFile);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			PrintStream ps = new PrintStream(bos);

			// ヘッダ出力
			ps.println("距離,標高,東西,南北");

			// Rows are indexed by the 3D point count, so the 2D section must have at least as many
			// points. Columns follow the header: the section x and y first, then the world x and y
			// of the same point, each to three decimals.
			for (int i = 0; i < pointNum; i++) {
				ps.print(Fmt.fmt(x[i], DECIMAL_PLACE_3));
				ps.print(",");
				ps.print(Fmt.fmt(y[i], DECIMAL_PLACE_3));
				ps.print(",");
				ps.print(Fmt.fmt(worldX[i], DECIMAL_PLACE_3));
				ps.print(",");
				ps.print(Fmt.fmt(worldY[i], DECIMAL_PLACE_3));

				ps.println();
			}

			ps.close();

			// PrintStream does not throw on write errors. checkError is read after close so the
			// final flush is included, and any failure is sent to the IOException branch.
			if (ps.checkError()) {
				throw new IOException();
			}

			landReport.reportSave(saveFile,
					"点数=" + Fmt.insertComma(pointNum));

		} catch (FileNotFoundException e) {
			String mes = saveFile.getAbsolutePath() + "を保存のため開くことができません";
			landReport.report(4, mes);

		} catch (IOException e) {
			String mes = saveFile.getAbsolutePath() + "保存でエラーが発生しました";
			landReport.report(4, mes);
		}
	}

	/**
	 * DXF(2D)保存
	 *
	 *
	 * @param polyline3d
	 */
	private void processSaveDxf2D0(DataSet[] polyline3d)
	{
		//保存フォルダ(DXF(2D))
		String saveDxf2D = tiffElevToSection2Dialog.getSaveDxf2D();

		if ((saveDxf2D == null) || (saveDxf2D.length() == 0)) {
			return;
		}

		final File saveFolder = new File(saveDxf2D);

		if (!saveFolder.exists()) {
			String message = "DXF(2D)保存のフォルダ「" + saveFolder.getAbsolutePath() +
					"」がありませ";
			landReport.report(4, message);
			return;
		}

		for (DataSet loop : polyline3d) {
			processSaveDxf2D1(loop, saveFolder);
		}
	}

	/**
	 * DXF(2D)保存 1
	 *
	 *
	 * @param dataSet
	 * @param saveFolder
	 */
	private void processSaveDxf2D1(
			DataSet dataSet,
			File saveFolder)
	{
		//保存に使うファイル名
		String fileNameForSave = dataSet.getFileNameForSave();

		//保存ファイル
		File saveFile = createSaveFile(saveFolder, fileNameForSave + ".dxf");
		if (saveFile == null) {
			return;
		}

		Polyline3d polyline3d = dataSet.getPolyline3dSection();

		// The 2D DXF is written from its own clone of the section polyline, taken just above.
		DXFSaveUtil.saveDxfFile2D(polyline3d, saveFile, landReport);
	}

	/**
	 * DXF(3D)保存
	 *
	 *
	 * @param polyline3d
	 */
	private void processSaveDxf3D0(DataSet[] polyline3d)
	{
		//保存フォルダ(DXF(3D))
		String saveDxf3D = tiffElevToSection2Dialog.getSaveDxf3D();

		if ((saveDxf3D == null) || (saveDxf3D.length() == 0)) {
			return;
		}

		final File saveFolder = new File(saveDxf3D);

		if (!saveFolder.exists()) {
			String message = "DXF(3D)保存のフォルダ「" + saveFolder.getAbsolutePath() +
					"」がありませ";
			landReport.report(4, message);
			return;
		}

		for (DataSet loop : polyline3d) {
			processSaveDxf3D1(loop, saveFolder);
		}
	}

	/**
	 * DXF(3D)保存 1
	 *
	 *
	 * @param dataSet
	 * @param saveFolder
	 */
	private void processSaveDxf3D1(
			DataSet dataSet,
			File saveFolder)
	{
		//保存に使うファイル名
		String fileNameForSave = dataSet.getFileNameForSave();

		//保存ファイル
		// When the 2D and 3D folders are the same, the 3D file takes "_3D" so that it does not
		// overwrite the 2D file of the same name.
		File saveFile = createSaveFile(saveFolder, fileNameForSave
				+ (saveFolder.equals(new File(tiffElevToSection2Dialog.getSaveDxf2D())) ? "_3D" : "") + ".dxf");
		if (saveFile == null) {
			return;
		}

		//ポリライン3D
		Polyline3d polyline3d = dataSet.getPolyline3dSection();

		// The 3D file is written from the same section polyline as the 2D file. Only the writer
		// and the file name differ.
		DXFSaveUtil.saveDxfFile(polyline3d, saveFile, landReport);
	}

	/**
	 * SIM保存
	 *
	 *
	 * @param dataSet
	 */
	private void processSaveSim0(DataSet[] dataSet)
	{
		//保存フォルダ(SIM)
		String saveSim = tiffElevToSection2Dialog.getSaveSim();

		if ((saveSim == null) || (saveSim.length() == 0)) {
			return;
		}

		final File saveFolder = new File(saveSim);

		if (!saveFolder.exists()) {
			String message = "SIM保存のフォルダ「" + saveFolder.getAbsolutePath() +
					"」がありませ";
			landReport.report(4, message);
			return;
		}

		for (DataSet loop : dataSet) {
			processSaveSim1(loop, saveFolder);
		}
	}

	/**
	 * SIM保存 1
	 *
	 *
	 * @param dataSet
	 * @param saveFolder
	 */
	private void processSaveSim1(
			DataSet dataSet,
			File saveFolder)
	{
		//保存に使うファイル名
		String fileNameForSave = dataSet.getFileNameForSave();

		//保存ファイル
		File saveFile = createSaveFile(saveFolder, fileNameForSave + ".sim");
		if (saveFile == null) {
			return;
		}

		//ポリライン3D
		Polyline3d polyline3d = dataSet.getPolyline3dSection();

		//SIMデータ
		SIMData simData =
				new SIMData(saveFile.getName(), saveFile.getAbsolutePath());

		//断面探索線2D
		Polyline2d f0 =
				Polyline3dUtil.createPolyline2dSection(polyline3d);

		// The SIM file is built from the 2D section line rather than the 3D points, so a missing
		// section line means nothing is written.
		if (f0 == null) {
			String message = "TIFFElevToSection2Action::processSaveSim1 null polyline2d";
			ErrorLog.println(message);
			return;
		}

		//点数
		int pointNum = f0.size();

		//変化後点の位置座標
		double[] x = f0.getX();
		double[] y = f0.getY();

		//ポリライン3D
		Polyline3d pl = new Polyline3d(pointNum);

		// Each section point becomes a point whose first coordinate is 0.0, followed by that
		// point's x and y from the section line.
		for (int i = 0; i < pointNum; i++) {
			pl.add(0.0, x[i], y[i]);
		}

		// One surface code per section point, each set to 2.
		int[] surfaceCode = new int[f0.size()];
		for (int i = 0; i < surfaceCode.length; i++) {
			surfaceCode[i] = 2;
		}

		//SIM縦断
		SIMVertical simVertical =
				new SIMVertical(
						"1",
						fileNameForSave,
						f0,
						pl,
						null, // polyline2d
						surfaceCode,
						simData,
						0);

		simData.addVertical(simVertical);

		SIMWriter simWriter = new SIMWriter();

		// The last argument is true when no license was found.
		simWriter.writeSimFile(saveFile.getAbsolutePath(), simData, landReport, !hasLicense);

		landReport.reportSave(saveFile);
	}

	/**
	 * KML保存
	 *
	 */
	private void processSaveKml0(DataSet[] f2)
	{
		//保存フォルダ(KML)
		String saveKml = tiffElevToSection2Dialog.getSaveKml();

		if ((saveKml == null) || (saveKml.length() == 0)) {
			return;
		}

		final File saveFolder = new File(saveKml);

		if (!saveFolder.exists()) {
			String message = "kml保存のフォルダ「" + saveFolder.getAbsolutePath() +
					"」がありませ";
			landReport.report(4, message);
			return;
		}

		for (DataSet loop : f2) {
			processSaveKml1(loop, saveFolder);
		}
	}

	/**
	 * KML保存 1
	 *
	 *
	 * @param dataSet
	 * @param saveFolder
	 */
	private void processSaveKml1(
			DataSet dataSet,
			File saveFolder)
	{
		//保存に使うファイル名
		String fileNameForSave = dataSet.getFileNameForSave();

		//保存ファイル
		File saveFile = createSaveFile(saveFolder, fileNameForSave + ".kml");
		if (saveFile == null) {
			return;
		}

		//ポリライン3D
		Polyline3d polyline3d = dataSet.getPolyline3dSection();

		// The KML writer gets the dialog's coordinate system number along with the section
		// polyline, which holds the world x and y.
		KMLSaveUtil.saveKmlFile(
				fileNameForSave,
				polyline3d,
				tiffElevToSection2Dialog.getCoordSystemNumber(),
				saveFile,
				landReport);
	}

	/**
	 * 保存フォルダの中の保存ファイル
	 *
	 * @param saveFolder
	 * @param fileName
	 * @return 保存フォルダの外を指す場合は null
	 */
	private File createSaveFile(
			File saveFolder,
			String fileName)
	{
		File saveFile = new File(saveFolder, fileName);

		try {
			String base = saveFolder.getCanonicalPath();
			// The separator is appended so that a sibling folder whose name merely begins with the
			// same text does not pass the prefix test.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// The file is accepted only if its canonical path starts with the folder's canonical
			// path. For example, a field value of ../out resolves into the folder's parent, so
			// null is returned and that section is skipped.
			if (!saveFile.getCanonicalPath().startsWith(base)) {
				String message = fileName + " は保存のフォルダ「" +
						saveFolder.getAbsolutePath() + "」の外を指しています";
				landReport.report(4, message);
				return null;
			}
		} catch (IOException e) {
			// getCanonicalPath can throw IOException, and the file is then refused in the same
			// way.
			String message = saveFile.getAbsolutePath() + "を保存のため開くことができません";
			landReport.report(4, message);
			return null;
		}

		return saveFile;
	}

	/**
	 * データクラス
	 *
	 *
	 */
	private class DataSet
	{
		/** 入力のシェープファイル名 */
		String fileNameOpenShp;
		/** フィールド値 */
		String stringFieldValue;
		/** ポリライン3D */
		Polyline3d polyline3dSection;

		/**
		 * コンストラクター
		 *
		 * @param fileNameOpenShp
		 * @param stringFieldValue
		 * @param polyline3dSection
		 */
		DataSet(
				String fileNameOpenShp,
				String stringFieldValue,
				Polyline3d polyline3dSection)
		{
			// The polyline is stored as given. Callers reach it only through getPolyline3dSection.
			this.fileNameOpenShp = fileNameOpenShp;
			this.stringFieldValue = stringFieldValue;
			this.polyline3dSection = polyline3dSection;
		}

		/**
		 * getter
		 *
		 * @return
		 */
		String getFileNameForSave()
		{
			//	入力のシェープファイルまたはフォルダからのファイルかフォルダわ選択
			if (tiffElevToSection2Dialog.isFileOrFolderFile()) {
				// With a single shapefile, the field value alone names the output files.
				return stringFieldValue;
			}

			// In folder mode, the shapefile's body name and an underscore come first, so a body
			// name roadA and a field value 7 give roadA_7. Sections from different shapefiles with
			// equal field values then get distinct names.
			String name = StringUtil.getBodyName(fileNameOpenShp);

			return name + "_" + stringFieldValue;
		}

		/**
		 * getter
		 *
		 * @return
		 */
		Polyline3d getPolyline3dSection()
		{
			// Each call returns a fresh clone, so every saver works on its own copy and cannot
			// change what the next saver receives.
			return (Polyline3d) polyline3dSection.clone();
		}

	}
}
