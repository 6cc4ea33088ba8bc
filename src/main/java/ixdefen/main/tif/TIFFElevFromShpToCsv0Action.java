/*
 * Adds elevations to point shapefiles, taking each point's height from a folder of elevation TIFF
 * files, and optionally saves the result as a shapefile with Z values and as KML or KMZ
 * placemarks. processDialog or processDialogForBatch must run first, because they create the
 * dialog that process03 reads all folder, file and save settings from. process00 passes through
 * process01 and process02 to process03, which builds one elevation grid from every .tif file and
 * then runs process04 for each shapefile in a folder, or for a single file. process04 walks
 * records via process05 and points via process06, which writes each point's Z and counts successes
 * and failures in the two per-file counters before the saves run.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ＴＩＦＦ（標高）を参照して、シェープをＺ値付きに変更するアクション
 */
public class TIFFElevFromShpToCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu label and as the dialog title.
	 */
	private static final String MENU_NAME = "シェープを三次元化(TIFF(標高)を参照)";

	// kmlの地名に使う属性のフィールド名
	private static final String FIELD_NAME_設備名 = "設備名";
	/**
	 * Attribute fields tried in order for KML placemark names; the first one present in the
	 * shapefile wins.
	 */
	private static final String FIELD_NAME_ID     = "ID";

	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Per-file tallies: process04 resets them to zero, process06 increments exactly one of them
	 * per point, and process04 reports them after the loop.
	 */
	private int count_done_private;
	private int count_fail_private;

	/**
	 * Created on the first dialog call and reused afterwards, so settings entered earlier carry
	 * over until initialize runs again.
	 */
	private TIFFElevFromShpToCsv0Dialog tiffElevFromShpToCsv0Dialog;


	/**
	 * コンストラクタ
	 */
	public TIFFElevFromShpToCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}


	/**
	 * ライセンスを確認する
	 */
	private void processCheckLicense() {
		// Can only switch the licence flag on; a false result from AppOpt leaves whatever value
		// the constructor received.
		if(AppOpt.isLicenseOK()) this.hasLicense = true;
	}


	/**
	 * ダイアログを開く処理
	 * @return ＯＫボタンを押したらｔｒｕｅ、  キャンセルで戻るときはｆａｌｓｅ
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();
		// Without a licence the user is warned but the dialog still opens and processing may still
		// go ahead.
		if(this.hasLicense == false)
			appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータを改変します");

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-run initialize
		// on the existing one.
		if(tiffElevFromShpToCsv0Dialog == null) {
			tiffElevFromShpToCsv0Dialog =
					new TIFFElevFromShpToCsv0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tiffElevFromShpToCsv0Dialog.initialize();
			tiffElevFromShpToCsv0Dialog.pack();
			tiffElevFromShpToCsv0Dialog.setLocationToCenter(landFrame);

		} else {
			// 初期値に、Action独自の値をセットする
			tiffElevFromShpToCsv0Dialog.initialize();

		}

		tiffElevFromShpToCsv0Dialog.setVisible(true);

		// isOK is read as soon as setVisible returns, so the result reflects which button closed
		// the dialog.
		boolean result = tiffElevFromShpToCsv0Dialog.isOK();
		if(result == false) return false;

		return true;

	}

	/**
	 * バッチ用のダイアログを開く処理
	 */
	public void processDialogForBatch(File batFile, Reportable report) {

		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// In batch mode the batch file goes to the constructor on first use; afterwards updateIni
		// hands it to the existing dialog before initialize.
		if(tiffElevFromShpToCsv0Dialog == null) {
			tiffElevFromShpToCsv0Dialog =
					new TIFFElevFromShpToCsv0Dialog(MENU_NAME, classNameAction, batFile, appMediator);
			tiffElevFromShpToCsv0Dialog.initialize();
			tiffElevFromShpToCsv0Dialog.pack();
			tiffElevFromShpToCsv0Dialog.setLocationToCenter(landFrame);

		} else {
			// 初期値　＋　バッチファイル
			tiffElevFromShpToCsv0Dialog.updateIni(true, batFile);
			// No setVisible here, since batch settings come from the batch file rather than from
			// the user.
			tiffElevFromShpToCsv0Dialog.initialize();

		}

		// バッチ用なので、特にここでは何もない。引数からの値を変更済み

	}


	// ///////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * 実際の処理開始
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,
							 CheckInfo checkInfo1Work,
							 Rect3d rect3d) {

		// A missing licence is only reported; process01 still runs, and the save step passes the
		// licence state on to the shapefile writer.
		if(this.hasLicense == false) {
			landReport.report(4,
					this.menuName + " - ライセンスが設定されていません");
		}

		// Returns true whatever happens below; problems appear only as level-4 report rows.
		process01(checkInfo, checkInfo1Work, rect3d);
		return true;

	}


	/**
	 * 実際の処理開始
	 */
	private void process01(CheckInfo checkInfo,
			               CheckInfo checkInfo1Work,
			               Rect3d rect3d) {

		process02(checkInfo, checkInfo1Work, rect3d);

	}


	/**
	 * 実際の処理開始
	 */
	private void process02(CheckInfo checkInfo,
			               CheckInfo checkInfo1Work,
			               Rect3d rect3d) {

		process03(checkInfo, checkInfo1Work, rect3d);

	}


	/**
	 * 実際の処理開始
	 */
	private void process03(CheckInfo checkInfo,
			               CheckInfo checkInfo1Work,
			               Rect3d rect3d) {

		// TIFFフォルダ（フォルダ内に.tifが複数）
		String tiffFolderName = tiffElevFromShpToCsv0Dialog.getOpenTif();
		File tiffFolder = new File(tiffFolderName);
		// A missing TIFF folder stops the whole run before any shapefile is read.
		if(tiffFolder.exists() == false) {
			landReport.report(4,
					tiffFolder.getAbsolutePath() + "TIFF(標高)ファイルのフォルダがありません");
			return;
		}

		// TIFF(標高)ファイルをリストアップして数える
		File[] listTiffAll = TIFFileUtil.listupTifFiles(tiffFolder, landReport);
		// A null or empty list stops silently here; any message comes from listupTifFiles.
		if(listTiffAll == null || listTiffAll.length == 0) return;
		// Level 3 is used throughout for normal progress rows and level 4 for problems.
		landReport.report(3,
				tiffFolder.getAbsolutePath() + " .tifファイル数=" + Fmt.insertComma(listTiffAll.length));

		// .tifを調べて 標高(Z値) と 平面直角座標系 の関係を求める
		RectGridXY rectGridXYTiff = TIFElevReadUtil.createRectGridXy(
				listTiffAll, checkInfo1Work, landReport, false);
		// The grid is built once and shared by every shapefile processed in this run.
		appMediator.showReportLastRow();

		// メモリの状態（レポート）
		appMediator.updateMemoryStatus();

		// シェープを読み込んでZ値（標高）のあるポイントに変換してファイルを保存する
		// ------------------------------------------------------------------------------------------

		// ファイル単位のモード　　or　　フォルダ単位のモード
		if(tiffElevFromShpToCsv0Dialog.isFileOrFolderFile() == false) {
			// フォルダ単位のモード

			String shpFolderName = tiffElevFromShpToCsv0Dialog.getOpenShp();
			File shpFolder = new File(shpFolderName);
			// Folder mode takes the same getOpenShp value as a folder path; in file mode it is a
			// file path.
			if(shpFolder.exists() == false) {
				landReport.report(4,
						shpFolderName + " フォルダがありません");
				return;
			}

			// シェープファイルをリストアップする
			File[] shpFileList = SHPUtil.listupShpFiles(shpFolder, landReport);
			// Only null stops here; an empty array simply skips the loop below.
			if( shpFileList == null ) return;

			// シェープポイントファイル（.shp）を保存するフォルダ
			File saveShpFolder = null;
			String saveShpPoint = tiffElevFromShpToCsv0Dialog.getSaveShpPoint();
			// An empty or null save path disables that output, and a missing folder is reported
			// and then also disabled, without stopping the conversion.
			if( saveShpPoint != null && saveShpPoint.length() > 0) {
				saveShpFolder = new File(saveShpPoint);
				if(saveShpFolder.exists() == false) {
					landReport.report(4,
							saveShpFolder.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
					saveShpFolder = null;
				}
			}

			// （kmz, kml）(.kml)を保存するフォルダ
			File saveKmlFolder = null;
			String saveKmlPoint = tiffElevFromShpToCsv0Dialog.getSaveKml();
			if( saveKmlPoint != null && saveKmlPoint.length() > 0) {
				saveKmlFolder = new File(saveKmlPoint);
				if(saveKmlFolder.exists() == false) {
					landReport.report(4,
							saveKmlFolder.getAbsolutePath() + " 保存するkml・kmzのフォルダがありません");
					saveKmlFolder = null;
				}
			}

			for( int fileIndex = 0; fileIndex < shpFileList.length; fileIndex++ ) {

				// Outputs keep the input's base name, e.g. input "poles.shp" saves as "poles.shp"
				// in the shapefile folder and "poles.kml" in the KML folder.
				String shpBodyName = StringUtil.getBodyName(shpFileList[fileIndex].getName());

				// シェープ(.shp)を保存する
				File saveShpFile = null;
				if(saveShpFolder != null) saveShpFile = new File(saveShpFolder, shpBodyName + ".shp");

				// (kml)を保存する
				File saveKmlFile = null;
				if(saveKmlFolder != null) saveKmlFile = new File(saveKmlFolder, shpBodyName + ".kml");

				// Resets the check numbering so each file's check entries start again from 1.
				consecutiveChecked  = 0;
				consecutiveConfirm  = 0;
				process04(shpFileList[fileIndex],
						rectGridXYTiff, saveShpFile, saveKmlFile,
						checkInfo, checkInfo1Work, rect3d);

				// キャンセルボタンを押されていたら中断
				if(measureCanceled == true)
					return;
			}

		} else {
			// ファイル単位のモード

			// シェープファイル（読み込む方）
			String shpFileName = tiffElevFromShpToCsv0Dialog.getOpenShp();
			File shpFile = new File(shpFileName);
			if(shpFile.exists() == false) {
				landReport.report(4,
						shpFileName + " ファイルがありません");
				return;
			}

			// シェープポイントファイル（.shp）を保存するファイル
			File saveShpFile = null;
			String saveShpPoint = tiffElevFromShpToCsv0Dialog.getSaveShpPoint();
			if( saveShpPoint != null && saveShpPoint.length() > 0) {
				// A missing extension is appended, e.g. "out" becomes "out.shp", while "out.shp"
				// is left unchanged.
				if(StringUtil.isSameExtension(saveShpPoint, "shp") == false)
					saveShpPoint += ".shp";
				saveShpFile = new File(saveShpPoint);
			}

			// （kmz, kml）(.kml)を保存するファイル
			File saveKmlFile = null;
			String saveKmlPoint = tiffElevFromShpToCsv0Dialog.getSaveKml();
			if( saveKmlPoint != null && saveKmlPoint.length() > 0) {
				// Either .kml or .kmz is accepted as given; anything else gets ".kml" appended,
				// e.g. "pts.txt" becomes "pts.txt.kml".
				if(StringUtil.isSameExtension(saveKmlPoint, "kml") == false &&
				   StringUtil.isSameExtension(saveKmlPoint, "kmz") == false)
					saveKmlPoint += ".kml";
				saveKmlFile = new File(saveKmlPoint);
			}

			consecutiveChecked  = 0;
			consecutiveConfirm  = 0;
			process04(shpFile,
					rectGridXYTiff, saveShpFile, saveKmlFile,
					checkInfo, checkInfo1Work, rect3d);

		}


	}


	/**
	 * ファイル単位の処理
	 * @param shpFile 変換するシェープファイル
	 * @param rectGridXYTiff
	 * @param saveShpFile
	 * @param saveKmlFile
	 * @param checkInfo
	 * @param checkInfo1Work
	 * @param rect3d
	 */
	private void process04( File shpFile,
			                RectGridXY rectGridXYTiff,
			                File saveShpFile, File saveKmlFile,
			                CheckInfo checkInfo,
			                CheckInfo checkInfo1Work,
			                Rect3d rect3d) {

		// Shows the file name as progress text until the record loop replaces it.
		measureString0 = shpFile.getName();

		// シェープファイル（読み込むほう）
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		// A null result ends this file without a report here; the caller then moves on to the next
		// file.
		if(shpData == null)	return;

		// シェープファイルがポイントのものか確認
		if(shpData.isPoint() == false) {
			landReport.report(4,
					shpFile.getAbsolutePath() + " ポイントのシェープファイルではありません");
			return;
		}

		// ポイントデータ（削除以外）
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if(recordArray == null) return;
		landReport.report(3,
				shpFile.getName() + " レコード数=" + Fmt.insertComma(recordArray.length));
		appMediator.showReportLastRow();

		// メモリの状態（レポート）
		appMediator.updateMemoryStatus();

		int shapeType0 = shpData.getShapeType();
		int shapeType1 = SHPDef.get3DShapeType(shapeType0);
		Chk.wrt("TIFFElevFromShpToCsv0Action::process04 shapeType0 = " + shapeType0);
		Chk.wrt("TIFFElevFromShpToCsv0Action::process04 shapeType1 = " + shapeType1);

		// A return value of -1 from get3DShapeType leaves the shape type unchanged; processSaveShp
		// handles that case before saving.
		if(shapeType1 != -1) {
			shpData.setShapeType(shapeType1);
		}

		// Resetting here as well as in process03 keeps counts and check numbers per file, even
		// when several files are processed.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		count_done_private = 0;
		count_fail_private = 0;

		// 進捗状況のアプリモードへのセット
		measureCountAll      = recordArray.length;

		// レコードごとに繰り返す
		for(int recordIndex = 0; recordIndex < recordArray.length; recordIndex++ ) {

			// 進捗状況のアプリモードへのセット
			measureCountCurrent = recordIndex;
			// The progress text is one-based, e.g. "処理 1 / 250" for the first record, while
			// measureCountCurrent stays zero-based.
			measureString0      = "処理 " + (recordIndex + 1) + " / " + recordArray.length;

			// The record number is passed one-based so that it matches the numbering in the
			// report.
			process05(shpFile, recordIndex+1, recordArray[recordIndex],
					rectGridXYTiff, checkInfo, checkInfo1Work);

		}

		// メモリの状態（レポート）
		appMediator.updateMemoryStatus();

		// Zero successes is reported at level 4, so a file that gained no elevations stands out.
		if(count_done_private > 0) {
			landReport.report(3,
					"三次元化できたポイント数 = " + Fmt.insertComma(count_done_private));

		} else {
			landReport.report(4,
					"三次元化できたポイント数 = " + Fmt.insertComma(count_done_private));

		}

		// Mirrors the check above: any failure is a level-4 row, and zero failures is a normal
		// row.
		if(count_fail_private > 0) {
			landReport.report(4,
					"三次元化できなかったポイント数 = " + Fmt.insertComma(count_fail_private));

		} else {
			landReport.report(3,
					"三次元化できなかったポイント数 = " + Fmt.insertComma(count_fail_private));
		}


		// シェープファイル(.shp)を保存する
		if( saveShpFile != null )
			processSaveShp(shpFile, shpData, recordArray, saveShpFile);

		// (.kml)を保存する
		if( saveKmlFile != null )
			processSaveKml(shpData, recordArray, saveKmlFile);


	}


	/**
	 * レコード内の各ポイントの Ｚ値を調べる処理
	 * @param shpFile
	 * @param recordNo
	 * @param shpRecord
	 * @param rectGridXYTiff
	 * @param checkInfo
	 * @param checkInfo1Work
	 */
	private void process05( File shpFile, int recordNo, SHPRecord shpRecord,
			                RectGridXY rectGridXYTiff,
			                CheckInfo checkInfo,
			                CheckInfo checkInfo1Work) {

		// ポイントレコードから、点のデータを取り出す
		SHPPoint[] pointArray = shpRecord.getShpPointAlive();
		// A record with no live points is reported and skipped; it adds nothing to either counter.
		if(pointArray == null || pointArray.length == 0) {
			landReport.report(4,
					shpFile.getName() + " レコード番号=" + recordNo + " ポリラインがありません");
			return;
		}

		for( int pointIndex = 0; pointIndex < pointArray.length; pointIndex++ ) {

			process06(shpFile, recordNo, shpRecord, pointArray[pointIndex],
					  rectGridXYTiff, checkInfo, checkInfo1Work);

		}

		return;

	}

	/**
	 * シェープの ポイントの Ｚ値（高さ）を調べる処理
	 * @param shpFile           シェープファイル
	 * @param recordNo          レコード番号 1 〜
	 * @param shpRecord         １レコードデータ
	 * @param shpPoint          対象となるシェープのポイント
	 * @param rectGridXYTiff    TIFF(標高)から作成された格子点データ
	 * @param checkInfo     確認内容
	 * @param checkInfo1Work    計算用ポイント
	 */
	private void process06( File shpFile, int recordNo, SHPRecord shpRecord,
							SHPPoint shpPoint,
							RectGridXY rectGridXYTiff,
			                CheckInfo checkInfo,
			                CheckInfo checkInfo1Work) {

		// TIFFの標高を取得する
		Point3d point3d = new Point3d(shpPoint.getCoordX(), shpPoint.getCoordY(), -999.0);
		// Z starts at -999.0, and only when getAltitude returns true is the z left in point3d
		// stored on the shape point.
		if(rectGridXYTiff.getAltitude(point3d) == true) {
			// 成功した場合
			shpPoint.setZ(point3d.z);
			count_done_private++;

		} else {
			// 失敗した場合も、shpPointに-999.0を設定して、後の処理に進む
			shpPoint.setZ(-999.0);
			count_fail_private++;

			// 確認情報があれば、入れる （TIFF(標高)から算出できませんでした）
			if(checkInfo != null) {
				String srcLine = shpFile.getName()
							+ " TIFF(標高)から三次元化できません";
				new Point3d(shpPoint.getCoordX(), shpPoint.getCoordY(), -999.0);

				// Each failure gets the next check number, e.g. the third failed point in a file
				// becomes check 3.
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, srcLine, point3d, point3d);
			}
		}

	}


	/**
	 * Ｚ値の設定されたシェープファイルを保存する
	 * @param    shpFile         入力シェープファイル（.prjのコピー元）
	 * @param    shpData
	 * @param    shpRecordArray  保存するレコードデータ（すべて）
	 * @param    saveShpFile     保存するシェープファイル名
	 */
	private void processSaveShp(File shpFile,
								SHPData shpData,
								SHPRecord[] shpRecordArray,
								File saveShpFile) {

		// 三次元でなければ Ｚ値付きポイントとして保存する
		if(shpData.is3DShapeFile() == false)
			shpData.setShapeType(11);

		// The writer receives the inverse of the licence flag, so the unlicensed case is signalled
		// to SHPWriteUtil.
		boolean warnDown = !(hasLicense);
		int recordCount = shpData.getRecordCountAlive();
		String sizeInfo = "レコード数=" + Fmt.insertComma(recordCount);

		boolean isSave = SHPWriteUtil.writeShpFile(shpData, saveShpFile, landReport, sizeInfo, warnDown);

		// もとの読み込んだ .prj もコピーしておく
		if(isSave == true) {
			// The projection file is copied only after a successful write, so a failed save leaves
			// no lone .prj beside a missing .shp.
			PRJWriter.copyPrjFile(shpFile, saveShpFile, landReport);
		}

	}

	/**
	 * kmz,kmlファイルに保存する
	 * @param    shpData          シェープのデータ
	 * @param    recordArray      レコードデータ
	 * @param    saveKmlFile      保存するkmlファイル
	 */
	private void processSaveKml(SHPData shpData,
			                    SHPRecord[] recordArray,
								File saveKmlFile) {

		ArrayList<String>  placeList     = new ArrayList<String>();
		ArrayList<Point3d> ido0keidoList = new ArrayList<Point3d>();

		// Ｚ値のあるポイントを KMLのリストに追加する
		SHPPoint[] pointArray = shpData.getPointArray();
		for( int pointIndex = 0; pointIndex < pointArray.length; pointIndex++ ) {
			// The strict comparison leaves out points still holding the -999.0 failure marker.
			if(pointArray[pointIndex].getCoordZ() > -999.0) {
				ido0keidoList.add(pointArray[pointIndex].createPoint3d());

				// 地名
				String attString = StringUtil.getBodyName(shpData.getFileName());
				if( shpData.hasFieldName(FIELD_NAME_設備名) == true) {
					attString = pointArray[pointIndex].getAttributeString(FIELD_NAME_設備名);
				} else if( shpData.hasFieldName(FIELD_NAME_ID) == true) {
					attString = pointArray[pointIndex].getAttributeString(FIELD_NAME_ID);
				}
				placeList.add(attString);
			}
		}

		// Ｚ値のあるポイントが無かったら、ファイルを保存しない
		if(ido0keidoList.isEmpty() == true) return;

		// 関数の引数を配列にする
		String[]  placeArray = StringUtil.systemArraycopy(placeList);
		Point3d[] ido0keidoArray = Point3dUtil.systemArraycopy(ido0keidoList);

		// The coordinate system number chosen in the dialog goes to the KML writer along with the
		// points.
		KMLSaveUtil.saveKmlFile(
				placeArray, ido0keidoArray, tiffElevFromShpToCsv0Dialog.getCoordSystemNumber(),
				saveKmlFile, landReport);

	}



}
