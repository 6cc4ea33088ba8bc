/*
 * Turns polyline shapefile records and a folder of elevation TIFF files into deepest-bed lines:
 * each record is oriented by the elevation at its ends, cut by cross sections at a fixed interval,
 * and the lowest point of each cross section is joined into a 3D line. processDialog or
 * processDialogForBatch must run first, because every later step rereads its settings from the
 * shared dialog field. process00 then starts a straight chain: process02 checks and reports
 * settings, process03 opens the shapefiles and lists the TIFFs, process05 and process06 build one
 * elevation grid per shapefile, process08 handles each record through processCrossSections, and
 * processShapeData writes CSV files. Results travel as DataSetVerticalLine objects holding
 * DataSetCrossingPoint arrays, while the report, sectionInfo, vertexInfo and the caller's rect3d
 * collect side output.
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
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Relies on fields inherited from WelraTroAction that are not declared here: landReport for
 * messages, appMediator for the frame, menuName, hasLicense and the consecutiveConfirm counter.
 */
public class TIFFElevToSection4Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Menu label, "TIFF (elevation) to deepest riverbed (shp specified)", handed to the parent
	 * constructor.
	 */
	public static final String MENU_NAME = "TIFF(標高)から最深河床(shp指定)";
	/**
	 * Created lazily by processDialog or processDialogForBatch and reused afterwards; process02
	 * and every later step read it without a null check, so one of those two methods must have run
	 * before process00.
	 */
	private TIFFElevToSection4Dialog tiffElevToSection4Dialog;
	/**
	 * Number of decimals given to Fmt.fmt for every numeric CSV column: station distance, cross
	 * distance, X, Y and elevation.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	/**
	 * Cross distance stored for the point that coincides with the section center, when that point
	 * is kept.
	 */
	private static final double DISTANCE_FROM_CENTER_ZERO = 0;
	
	/**
	 * コンストラクタ
	 * @param isEnabled
	 * @param appMediator
	 */
	public TIFFElevToSection4Action(
		final boolean isEnabled,
		final AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never back to false, so once either check passes the
	 * flag stays true for the life of this action. Either check alone is enough. The flag drives
	 * the warning in processDialog and the mark passed to the SIM writer.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_aratani_co_jp_20231106() == true) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}		
	}
	
	/**
	 * ダイアログを表示する
	 */
	@Override
	public boolean processDialog() {
		// The license check runs before the warning so the warning reflects the current state; the
		// batch path checks too but shows no warning.
		processCheckLicense();
		if (hasLicense == false) {
			appMediator.showWarningDialog(
				menuName,
				"ライセンスが設定されていないので、一部の情報を改変します");
		}
		
		// Only the interactive path resets measurement; processDialogForBatch skips this call.
		super.measureInitialize();
		final String className = Util.getClassName();
		final LandFrame frame = appMediator.getLandFrame();
		// The first call builds, sizes and centers the dialog; later calls only reinitialize it,
		// so a position the user moved it to is kept.
		if (tiffElevToSection4Dialog == null) {
			tiffElevToSection4Dialog = new TIFFElevToSection4Dialog(
				menuName, className, null, appMediator);
			tiffElevToSection4Dialog.initialize();
			tiffElevToSection4Dialog.pack();
			tiffElevToSection4Dialog.setLocationToCenter(frame);
		} else {
			tiffElevToSection4Dialog.initialize();
		}
		
		tiffElevToSection4Dialog.setVisible(true);

		// The dialog is expected to block in setVisible until closed; a cancel returns false so
		// the processing chain is not started.
		if(tiffElevToSection4Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}

	/**
	 * Prepares the dialog for a batch run from a settings file without showing it. On first use
	 * the file goes to the constructor; on reuse updateIni(true, file) loads it before initialize,
	 * so the settings of the new file replace those of the previous run.
	 */
	public void processDialogForBatch(
		final File file, final Reportable reportable) {
		
		processCheckLicense();
		final String className = Util.getClassName();
		final LandFrame frame = appMediator.getLandFrame();
		if (tiffElevToSection4Dialog == null) {
			tiffElevToSection4Dialog = new TIFFElevToSection4Dialog(
				menuName, className, file, appMediator);
			tiffElevToSection4Dialog.initialize();
			tiffElevToSection4Dialog.pack();
			tiffElevToSection4Dialog.setLocationToCenter(frame);
		} else {
			tiffElevToSection4Dialog.updateIni(true, file);
			tiffElevToSection4Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when a later step reported an error and stopped early; failures
	 * appear only in the report and error log.
	 */
	@Override
	public boolean process00(
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo,
		final Rect3d rect3d) {
		
		process01(sectionInfo, vertexInfo, rect3d);
		return true;
	}

	public void process01(
		final CheckInfo sectionInfo, final CheckInfo vertexInfo,
		final Rect3d rect3d) {
		
		process02(sectionInfo, vertexInfo, rect3d);
	}

	/**
	 * Reads the settings only to validate the field name and echo them to the report; the later
	 * steps fetch them again from the dialog instead of receiving them as arguments.
	 */
	public void process02(
		final CheckInfo sectionInfo, final CheckInfo vertexInfo,
		final Rect3d rect3d) {

		// フィールド名を取得する
		final String fieldNameOpen = tiffElevToSection4Dialog.getFieldNameOpen();

		// A missing field name ends the whole run before any shapefile is opened, because every
		// record needs that attribute for its output name.
		if (fieldNameOpen == null || fieldNameOpen.length() == 0) {
			landReport.report(
				4,
				"入力のシェープファイルのフィールド名が指定されていません");
			return;
		}
		
		landReport.report(
			3,
			"入力のシェープファイルのフィールド名 = " + fieldNameOpen);

		// 順の情報
		final boolean isPolylineOrderDefault =
			tiffElevToSection4Dialog.isPolylineOrderDefault();
		final boolean isPolylineOrderUpward =
			tiffElevToSection4Dialog.isPolylineOrderUpward();
		final boolean isPolylineOrderDownward =
			tiffElevToSection4Dialog.isPolylineOrderDownward();
		
		// Three order flags are reported; process08 tests Upward first, then Downward, then
		// Default, so if several were set the first of that sequence decides.
		landReport.report(
			3,
			"ファイルに記録されている順 = " + isPolylineOrderDefault);
		landReport.report(
			3,
			"低いほうから高い方の順 = " + isPolylineOrderUpward);
		landReport.report(
			3,
			"高い方から低い方への順" + isPolylineOrderDownward);
		
		// 断面の設定
		final double sectionAcquisitionInterval =
			tiffElevToSection4Dialog.getSectionAcquisitionInterval();
		landReport.report(
			3, 
			"断面の取得間隔 = " + sectionAcquisitionInterval);

		final double widthOfTransverseLine =
			tiffElevToSection4Dialog.getWidthOfTransverseLine();
		landReport.report(
			3, "横断線の幅 = " + widthOfTransverseLine);

		final boolean isDoInsertCrossPoint =
			tiffElevToSection4Dialog.doInsertCrossPoint();
		landReport.report(
			3,
			"横断線と断面取得線の交差位置を挿入する = " + isDoInsertCrossPoint);
		
        process03(sectionInfo, vertexInfo, rect3d);
	}

	public void process03(
		final CheckInfo sectionInfo, final CheckInfo vertexInfo,
		final Rect3d rect3d) {

		// This flag decides both how openShp is read (a single file or a folder of files) and,
		// through getFileNameForSave, whether output names carry the shapefile name.
		final boolean isFileOrFolderFile =
			tiffElevToSection4Dialog.isFileOrFolderFile();
		
		// Shapeファイルを開く
		final String openShp = tiffElevToSection4Dialog.getOpenShp();
		final SHPData[] shpData = SHPReadUtil.readShpFile(
			isFileOrFolderFile, new File(openShp), landReport,
			appMediator.getLandFrame());
		
		// A null result ends the run; the read utility is expected to have reported the reason.
		if (shpData == null) {
			return;
		}
		
		// TIFFフォルダ内のtifファイル一覧を取得する
		final String directoryNameTiff = tiffElevToSection4Dialog.getOpenTif();

		if (directoryNameTiff == null || directoryNameTiff.length() == 0) {
			landReport.report(
				4,
				"TIFF(標高)ファイルのフォルダが指定されていません");
			return;
		}
		
		final File directoryFileTiff = new File(directoryNameTiff);
		if (directoryFileTiff.exists() == false) {
			landReport.report(
				4,
				directoryNameTiff + " フォルダがありません");
			return;
		}
		
		// The TIFF list is built once and shared by every shapefile; each shapefile then picks its
		// own overlapping subset in process05.
		File[] tifFiles = TIFFileUtil.listupTifFiles(
			directoryFileTiff, landReport);
		
		if (tifFiles == null) {
			return;
		}
		
		// 断面を計算する
		final String fieldNameOpen = tiffElevToSection4Dialog.getFieldNameOpen();
		
		// Null entries are skipped without a message; non-polyline files and files lacking the
		// field are reported and skipped while the remaining files are still processed.
		for (int i = 0; i < shpData.length; i++) {
			if (shpData[i] != null) {
				if (shpData[i].isPolyline() == false) {
					landReport.report(
						4,
						shpData[i].getFullName() +
							" ポリラインのシェープファイルではありません");
					continue;
				}
				
				if (shpData[i].hasFieldName(fieldNameOpen) == false) {
					landReport.report(4,
						shpData[i].getFullName() +
						" フィールド " + fieldNameOpen + " がありません");
					continue;
				}
				
				processShapeData(
					shpData[i], tifFiles, sectionInfo, vertexInfo, rect3d);
			}
		}
	}
	
	/**
	 * Saves the same results twice: the first call writes every cross-section point into the
	 * folder from getSaveCsv0, the second writes only the lowest point of each section into the
	 * folder from getSaveCsv1. Each output is skipped on its own when its folder setting is empty.
	 */
	private void processShapeData(
		final SHPData shpData,
		final File[] tifFiles,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo,
		final Rect3d rect3d) {
		
		final DataSetVerticalLine[] dataSetVerticalLine = process05(
			shpData, tifFiles, sectionInfo, vertexInfo, rect3d);
		
		if (dataSetVerticalLine == null) {
			return;
		}
		
		// CSVファイルに保存する
		processSaveCsvFiles(dataSetVerticalLine, true);
		
		// CSVファイルに保存する
		processSaveCsvFiles(dataSetVerticalLine, false);
	}

	/**
	 * Keeps only records that still have alive elements and unions their bounding boxes into one
	 * rectangle used to choose the TIFF files; returns null after a report when nothing usable
	 * remains.
	 */
	public DataSetVerticalLine[] process05(
		final SHPData shpData,
		final File[] tifFiles,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo,
		final Rect3d rect3d) {
		
		// 有効なレコードを取得する
		final SHPRecord[] shpRecord0 = shpData.getRecordArrayAlive();
		if (shpRecord0 == null) {
			ErrorLog.println("TIFFElevToSection4Action::process05 " +
				"null shpRecord0");
			return null;
		}
		
		// Shapeファイルが含むポリラインの外接矩形を作る
		final Rect2d rect2d = new Rect2d();
		ArrayList array = new ArrayList(shpRecord0.length);
		for (int i = 0; i < shpRecord0.length; i++) {
			if (shpRecord0[i].hasAliveElem()) {
				rect2d.expand(shpRecord0[i].getBoundingBox());
				array.add(shpRecord0[i]);
			}
		}
		
		// The rectangle stays invalid when no record contributed a box, for example when every
		// record has no alive element.
		if (rect2d.isValid() == false) {
			landReport.report(
				4,
				shpData.getFullName() + "　有効なポリラインがありません");
			return null;
		}

		// Only the records that added to the rectangle go on to the later steps, so records
		// without alive elements are dropped here.
		final SHPRecord[] shpRecord = SHPRecordUtil.systemArraycopy(array);
		
		// 外接矩形に重なるTIFFを特定する
		final double widthOfTransverseLine =
			tiffElevToSection4Dialog.getWidthOfTransverseLine();
		// The rectangle is grown by the cross-section width on every side so TIFFs under the outer
		// ends of the cross sections are included; with minX 100 and width 50 the search starts at
		// X 50.
		final File[] tifFileSelect = TIFElevReadUtil.selectTifFileRect(
			tifFiles,
			new Rect2d(
				rect2d.minX - widthOfTransverseLine,
				rect2d.minY - widthOfTransverseLine,
				rect2d.maxX + widthOfTransverseLine,
				rect2d.maxY + widthOfTransverseLine),
			tiffElevToSection4Dialog.getCoordSystemNumber(),
			landReport, false);
		
		if (tifFileSelect == null) {
			landReport.report(
				4,
				shpData.getFullName() +
					"　シェープのポリラインに重なるTIFF(標高)がありません");
			return null;
		}
		
		return process06(
			shpData, shpRecord, tifFileSelect, sectionInfo, vertexInfo, rect3d);
	}

	/**
	 * Builds one elevation grid from the selected TIFFs, registers its outline for display, widens
	 * the caller's extent and hands the grid to process07.
	 */
	public DataSetVerticalLine[] process06(
		final SHPData shpData,
		final SHPRecord[] shpRecord,
		final File[] tifFileSelect,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo,
		final Rect3d rect3d) {

		Chk.wrt("TIFFElevToSection4Action::process06 start");
		// 格子を作る
		final RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(
			tifFileSelect, sectionInfo, landReport, false);
		
		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToSection4Action::process06 " +
				"null rectGridXyBas");
			return null;
		}
		
		appMediator.showReportLastRow();

		// TIFFを囲むポリライン
		final Rect3d rect3dUnion = rectGridXyBas.getRect3d();
		final Polyline3d polyline3dBufUnion = rect3dUnion.createPolyline3dBox1();
		
		final Point3d point3dDirectionUnion = rect3dUnion.createPoint3d();
		
		// The shared counter rises once per shapefile and serves as the ID of the grid outline
		// entry, so outlines of different shapefiles get distinct IDs.
		consecutiveConfirm += 1;
		vertexInfo.addInfo(
			consecutiveConfirm,
			"TIFF(標高)を囲む矩形範囲 : " + shpData.getFileName(),
			polyline3dBufUnion, point3dDirectionUnion, polyline3dBufUnion);
		
		// 外接矩形を更新する
		rect3d.expand(rect3dUnion);

		// レコードごとに処理を行う
		return process07(
			shpData,
			shpRecord,
			rectGridXyBas,
			sectionInfo,
			vertexInfo);
	}	
	
	/**
	 * Collects the DataSetVerticalLine of every record that produced a deepest line and returns
	 * them as a typed array, or null after a report when none did.
	 */
	public DataSetVerticalLine[] process07(
		final SHPData shpData,
		final SHPRecord[] shpRecord,
		final RectGridXY rectGridXyBas,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo) {
		
		// 縦断線を格納する
		final ArrayList arrayList = new ArrayList();
		
		// 各レコードを処理する
		process08(
			shpData,
			shpRecord,
			rectGridXyBas,
			arrayList,
			sectionInfo,
			vertexInfo);
		
		if (arrayList.isEmpty()) {
			landReport.report(
				6,
				shpData.getFileName() + " 断面が取得できません");
			
			return null;
		}
		
		// 配列に変換する
		final Object[] tempLowestPointElevation0 = arrayList.toArray();
		final DataSetVerticalLine[] dataSetVerticalLine =
			new DataSetVerticalLine[tempLowestPointElevation0.length];
		
		System.arraycopy(
			tempLowestPointElevation0, 0, dataSetVerticalLine, 0,
			tempLowestPointElevation0.length);
		
		return dataSetVerticalLine;
	}
	
	/**
	 * For each record: checks it forms exactly one polyline, reads the elevation at both ends from
	 * the grid, orients it according to the order setting, builds its cross sections and, when a
	 * deepest line results, adds it to arrayList and to the vertex display.
	 */
	public void process08(
		final SHPData shpData,
		final SHPRecord[] shpRecord,
		final RectGridXY rectGridXyBas,
		final ArrayList arrayList,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo) {

		final String fieldNameOpen =
			tiffElevToSection4Dialog.getFieldNameOpen();

		// 順の情報
		final boolean isPolylineOrderDefault =
			tiffElevToSection4Dialog.isPolylineOrderDefault();
		final boolean isPolylineOrderUpward =
			tiffElevToSection4Dialog.isPolylineOrderUpward();
		final boolean isPolylineOrderDownward =
			tiffElevToSection4Dialog.isPolylineOrderDownward();
		
		// 各Shapeファイルの全レコードについて探索する
		for (int i = 0; i < shpRecord.length; i++) {
			// ポリライン情報を2D作る
			// 現状では、レコードに複数のポリラインが含まれていても、
			// 対応せず無視する
			final Polyline2d[] polyline2dBas = shpRecord[i].createPolyline2dAlive();
			
			if (polyline2dBas == null) {
				ErrorLog.println("TIFFElevToSection4Action::process08 " +
					"null polyline2d");
				continue;
			}
			
			if (polyline2dBas.length != 1) {
				ErrorLog.println("TIFFElevToSection4Action::process08 " +
					"polyline2d length is not one");
				continue;
			}
			
			// 始点と終点を取得する
			final Point2d pointFirst = polyline2dBas[0].getFirstPoint();
			final Point2d pointLast = polyline2dBas[0].getLastPoint();
			
			// The z of both end points starts at -999.0 and is read back after getAltitude, which
			// is relied on to fill it in from the grid.
			final Point3d point3dFirst = new Point3d(
				pointFirst.x, pointFirst.y, -999.0);
			final Point3d point3dLast = new Point3d(
				pointLast.x, pointLast.y, -999.0);
			
			// 始点と終点のZ値を取得する
			final boolean canGetAltitudeFirst =
				rectGridXyBas.getAltitude(point3dFirst);

			final boolean canGetAltitudeLast =
				rectGridXyBas.getAltitude(point3dLast);
			
			// This is a return, not a continue: one record whose end lies outside the grid stops
			// all remaining records of the shapefile, while lines already added to arrayList stay
			// there.
			if (canGetAltitudeFirst == false || canGetAltitudeLast == false) {
				landReport.report(
					4,
					shpData.getFileName() +
					" レコード番号=" + (i + 1) +
					" TIFF(標高)からZ値が取得できず、低い方と高い方が判定できません");
				return;
			}

			// 順の情報を処理する
			// 始点が高い方のとき true
			final boolean isDownward;
			
			// Upward reverses the polyline so it starts at the lower end; first z 12.0 and last z
			// 5.0 reverse it to run from 5.0 to 12.0, with isDownward false. Equal elevations
			// leave it unchanged. Downward does the mirror case and sets isDownward true.
			if (isPolylineOrderUpward == true) {
				if (point3dFirst.z > point3dLast.z) {
					polyline2dBas[0].reverse();
				}
				isDownward = false;
				
			} else if (isPolylineOrderDownward == true) {
				if (point3dFirst.z < point3dLast.z) {
					polyline2dBas[0].reverse();
				}
				isDownward = true;

			} else if (isPolylineOrderDefault == true) {
				// 始点と終点のZ値を比較する
				if (point3dFirst.z > point3dLast.z) {
					isDownward = true;
				} else if (point3dFirst.z < point3dLast.z) {
					isDownward = false;
				} else {
					// Equal end elevations leave the direction undecided in the default mode, and
					// the return stops the remaining records of this shapefile as well.
					landReport.report(
						4,
						shpData.getFileName() +
						" レコード番号=" + (i + 1) +
						" TIFF(標高)からZ値が同じで、低い方と高い方が判定できません");
					return;
				}
				
			} else {
				// Reached only when no order flag is set; the return stops the remaining records.
				ErrorLog.println("TIFFElevToSection4Action::process08 " +
					"unknown polyline order");
				return;
			}
			
			// フィールドの値を調べる
			final String stringFieldValue =
				shpRecord[i].getAttributeString(fieldNameOpen);
			
			// The local variable shares the name of its class; Java resolves the name to the
			// variable here, so member accesses below go to this instance.
			final DataSetVerticalLine DataSetVerticalLine = new DataSetVerticalLine(
				shpData.getFileName(), stringFieldValue);

			// 横断線のポリラインを取得して、条件にあう箇所を探す
			processCrossSections(
				polyline2dBas[0],
				isDownward,
				rectGridXyBas,
				DataSetVerticalLine,
				sectionInfo,
				vertexInfo);

			// Records whose cross sections yielded no deepest line are left out of the result but
			// were still processed.
			if (DataSetVerticalLine.polyline3dVerticalLine != null) {
				arrayList.add(DataSetVerticalLine);
			}
			
			// 表示を登録する
			final Polyline3d polyline3dBuf =
				DataSetVerticalLine.getPolyline3dVerticalLine();
			
			// The getter returns a clone, so the polyline registered for display is independent of
			// the one kept in the data set; its first point serves as the direction point and its
			// ID is the 1-based record index.
			if (polyline3dBuf != null) {
				// 方向ベクトル用の座標を取得する
				final Point3d point3dBuf =
					polyline3dBuf.getFirstPoint();

				// 情報を追加する
				vertexInfo.addInfo(
					i + 1,
					"断面" + shpData.getFileName() +
						" フィールド値=「" + stringFieldValue + "」" +
						" 頂点数=" + Fmt.insertComma(polyline3dBuf.size()),
					polyline3dBuf, point3dBuf, polyline3dBuf);
			}
		}
	}

	// ポリラインに垂直な横断線を求める
	private void processPerpendicularSections(
		final Polyline2d polyline2dBas,
		final RectGridXY rectGridXyBas,
		final DataSetVerticalLine DataSetVerticalLine,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo) {

		// Samples each cross section on a fixed step instead of from a grid profile: for each
		// station the points on one side are added from the center outward, reversed, followed by
		// the center, then the other side outward, giving one ordered line across the section.
		final double length = polyline2dBas.getLength();
		
		// 横断線の設定を取得する
		final double sectionAcquisitionInterval =
			tiffElevToSection4Dialog.getSectionAcquisitionInterval();

		final double widthOfTransverseLine =
			tiffElevToSection4Dialog.getWidthOfTransverseLine();
	
		// The width is truncated to whole steps of 1.0; a width of 10.7 gives 10 points per side
		// and room for 21 vertices including the center.
		final int widthOfTransverseLineInt =
			(int)(widthOfTransverseLine / 1.0);
		
		// 点を作る
		final Point3d point3dBuf2 = new Point3d();
		Point3d point3dIntersectionCenter;
		
		// 最深地点
		final ArrayList tempLowestPointElevation = new ArrayList();
		final ArrayList tempDataSetCrossingPoint = new ArrayList();
		
		// 距離に沿って線をつくる
		for(int i = 0; i * sectionAcquisitionInterval <= length; i++) {
			
			// 中央の線との交点を求める
			point3dIntersectionCenter = new Point3d();
			
			// Stations lie at i * sectionAcquisitionInterval along the polyline while that
			// distance does not exceed its length; length 25 and interval 10 give stations 0, 10
			// and 20. The result is read from the static fields of Geom2d right after the call,
			// before the next call overwrites them.
			final boolean canGetIntersectionJudgedIncludingBorder0 =
				Geom2d.getPointDistance(
					polyline2dBas.size(),
					polyline2dBas.getX(),
					polyline2dBas.getY(),
					i * sectionAcquisitionInterval);
			
			if (canGetIntersectionJudgedIncludingBorder0 == false) {
				continue;
			}
			
			point3dIntersectionCenter.x = Geom2d.intersectionX;
			point3dIntersectionCenter.y = Geom2d.intersectionY;
			
			final boolean canGetAltitude =
				rectGridXyBas.getAltitude(point3dIntersectionCenter);

			// A station whose center has no elevation is skipped entirely, so no section and no
			// lowest point are recorded for it.
			if (canGetAltitude == false) {
				continue;
			}
			
			// 第i測線について、1メートル間隔で両岸の線を作る
			final Polyline3d polyline3dTemp =
				new Polyline3d(2 * widthOfTransverseLineInt + 1);

			// 両岸へのループ
			for (int j = 0; j < 2; j++) {
				// 中心から順に追加する
				for (int k = 0; k < widthOfTransverseLineInt; k++) {
					
					// 点を作る
					final double decimationRatio = 1.0 * (k + 1);

					// decimationRatio is k + 1, so the k-th sample lies one step further from the
					// center; j == 0 selects the first side.
					final boolean canGetIntersectionJudgedIncludingBorder =
						Geom2d.getPerpendicularPoint(
							polyline2dBas.size(),
							polyline2dBas.getX(),
							polyline2dBas.getY(),
							i * sectionAcquisitionInterval,
							j == 0,
							decimationRatio);
					
					if (canGetIntersectionJudgedIncludingBorder == false) {
						continue;
					}
					
					point3dBuf2.x = Geom2d.intersectionX;
					point3dBuf2.y = Geom2d.intersectionY;

					final boolean canGetAltitude2 =
						rectGridXyBas.getAltitude(point3dBuf2);
		
					// A sample without elevation ends that side with break, so each side stops at
					// the first point outside the grid and keeps only the points before it.
					if (canGetAltitude2 == false) {
						break;
					}

					polyline3dTemp.add(
						point3dBuf2.x, point3dBuf2.y, point3dBuf2.z);

					tempDataSetCrossingPoint.add(
						new DataSetCrossingPoint(
							i * sectionAcquisitionInterval,
							point3dBuf2.x, point3dBuf2.y, point3dBuf2.z));
				}
				
				// After the first side the points run outward, so reversing them and then
				// appending the center puts the section in order from the far end of that side to
				// the center, ready for the second side to continue outward.
				if (j == 0) {
					polyline3dTemp.reverse();
					Util.reverse(tempDataSetCrossingPoint);
					
					polyline3dTemp.add(
						point3dIntersectionCenter.x,
						point3dIntersectionCenter.y,
						point3dIntersectionCenter.z);
					
					tempDataSetCrossingPoint.add(
						new DataSetCrossingPoint(
							i * sectionAcquisitionInterval,
							point3dIntersectionCenter.x,
							point3dIntersectionCenter.y,
							point3dIntersectionCenter.z));
				}
			}
			
			// 情報表示に登録する
			// 情報を追加する
			final Point3d pointDefault =
				(Point3d)(point3dIntersectionCenter.clone());
			
			// Clones go to the display so later changes to the working polyline or point do not
			// alter what was registered.
			final Polyline3d polyline3dOut0 = (Polyline3d)(polyline3dTemp.clone());
			sectionInfo.addInfo(
				i + 1,
				"section",
				polyline3dOut0, pointDefault, polyline3dOut0);

			// The lowest vertex is searched relative to the center coordinates; its point is
			// stored as the station's contribution to the deepest line.
			final int indexLowestBuf = Polyline3dUtil.searchLowestIndex0(
				polyline3dTemp,
				point3dIntersectionCenter.x,
				point3dIntersectionCenter.y);

			final Point3d point3dWork = polyline3dTemp.createPoint3d(indexLowestBuf);
			tempLowestPointElevation.add(point3dWork);
			
			final Point3d point3dOut0 = (Point3d)(point3dWork.clone());

			vertexInfo.addInfo(
				i + 1,
				"近傍の凹部分でZ値が最も低い頂点",
				point3dOut0, point3dOut0);
			
			final int sizeDataSetCrossingPoint = tempDataSetCrossingPoint.size();
			if (sizeDataSetCrossingPoint > 0) {
				final Object[] tempDataSetCrossingPoint0 = tempDataSetCrossingPoint.toArray();
				final DataSetCrossingPoint[] dataSetCrossingPoint =
					new DataSetCrossingPoint[tempDataSetCrossingPoint0.length];
				
				System.arraycopy(
					tempDataSetCrossingPoint0, 0, dataSetCrossingPoint, 0,
					tempDataSetCrossingPoint0.length);
			}
		}

		// 配列に変換する
		final Point3d[] point3dLowest =
			Point3dUtil.systemArraycopy(tempLowestPointElevation);
		
		// One vertex per station that reached this point forms the deepest line; when either
		// conversion fails the data set keeps no line, and process08 then drops the record.
		if (point3dLowest != null) {
			final Polyline3d polyline3dLowest =
				Point3dUtil.createPolyline3d(point3dLowest);
		
			if (polyline3dLowest != null) {
				DataSetVerticalLine.setPolyline3dVerticalLine(polyline3dLowest);
				
			} else {
				ErrorLog.println("TIFFElevToSection4Action::process10 " +
					"polyline3dLowest is null");
			}
			
		} else {
			ErrorLog.println("TIFFElevToSection4Action::process10 " +
				"point3dLowest is null");
		}
	}
	
	// 横断線のポリラインを作成する
	private void processCrossSections(
		final Polyline2d polyline2dBas,
		final boolean isDownward,
		final RectGridXY rectGridXyBas,
		final DataSetVerticalLine DataSetVerticalLine,
		final CheckInfo sectionInfo,
		final CheckInfo vertexInfo) {

		final double length = polyline2dBas.getLength();
		
		// 横断線の設定を取得する
		final double sectionAcquisitionInterval =
			tiffElevToSection4Dialog.getSectionAcquisitionInterval();
		final double widthOfTransverseLine =
			tiffElevToSection4Dialog.getWidthOfTransverseLine();
		// When set, the point of the profile that coincides with the section center is written
		// once with cross distance zero; when not set, that point is left out.
		final boolean isDoInsertCrossPoint =
			tiffElevToSection4Dialog.doInsertCrossPoint();

		// 上流端と下流端のZ値を取得する
		double altitudeFirst = -999.0;
		double altitudeLast = -999.0;
		
		// i is reused: first as the vertex index in both end scans, then as the station counter of
		// the main loop.
		int i;
		final int polyline2dBasSize = polyline2dBas.size();
		final double[] xBas      = polyline2dBas.getX();
		final double[] yBas      = polyline2dBas.getY();

		// Scans from the start for the first vertex that has an elevation in the grid, and below
		// from the end for the last one; vertices outside the grid are passed over.
		for (i = 0; i < polyline2dBasSize; i++) {
			final Point3d point0 = new Point3d(
				xBas[i], yBas[i], -999.0);

			final boolean canGetAltitudeFirst =
				rectGridXyBas.getAltitude(point0);
			
			if (canGetAltitudeFirst == true) {
				altitudeFirst = point0.z;
				break;
			}
		}

		for (i = polyline2dBasSize - 1; i >= 0; i--) {
			final Point3d point0 = new Point3d(
				xBas[i], yBas[i], -999.0);

			final boolean canGetAltitudeLast =
				rectGridXyBas.getAltitude(point0);
			
			if (canGetAltitudeLast == true) {
				altitudeLast = point0.z;
				break;
			}
		}
		
		// 最深地点
		final ArrayList tempLowestPointElevation = new ArrayList();
		
		// 距離に沿って線をつくる
		for(i = 0; i * sectionAcquisitionInterval <= length; i++) {
				
			// 第i測線の左岸側の頂点を求める
			final boolean canGetIntersectionJudgedIncludingBorder0 =
				Geom2d.getPerpendicularPoint(
					polyline2dBas.size(),
					polyline2dBas.getX(),
					polyline2dBas.getY(),
					i * sectionAcquisitionInterval,
					true,
					widthOfTransverseLine);
		
			// For each station at distance i * sectionAcquisitionInterval along the polyline, one
			// end point of the cross section is taken at widthOfTransverseLine from the line on
			// the side selected by true. Failure of any of the three points logs and skips the
			// station.
			if (canGetIntersectionJudgedIncludingBorder0 == false) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail left");
				continue;
			}
			
			// Geom2d returns its point through static fields, so each point is copied out
			// immediately, before the next call overwrites those fields.
			final Point3d point3dFar0 = new Point3d();
			point3dFar0.x = Geom2d.intersectionX;
			point3dFar0.y = Geom2d.intersectionY;

			// 第i測線の右岸側の頂点を求める
			final boolean canGetIntersectionJudgedIncludingBorder1 =
				Geom2d.getPerpendicularPoint(
					polyline2dBas.size(),
					polyline2dBas.getX(),
					polyline2dBas.getY(),
					i * sectionAcquisitionInterval,
					false,
					widthOfTransverseLine);
		
			if (canGetIntersectionJudgedIncludingBorder1 == false) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail right");
				continue;
			}
			
			final Point3d point3dNear0 = new Point3d();
			point3dNear0.x = Geom2d.intersectionX;
			point3dNear0.y = Geom2d.intersectionY;
	
			// 中央の線との交点を求める
			final Point3d point3dCenter = new Point3d();
			
			// The station on the polyline itself becomes the center of the cross section.
			final boolean canGetIntersectionJudgedIncludingBorder =
				Geom2d.getPointDistance(
					polyline2dBas.size(),
					polyline2dBas.getX(),
					polyline2dBas.getY(),
					i * sectionAcquisitionInterval);
			
			if (canGetIntersectionJudgedIncludingBorder == false) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail center");
				continue;
			}
			
			point3dCenter.x = Geom2d.intersectionX;
			point3dCenter.y = Geom2d.intersectionY;
	
			// polyline2dを作る 遠、中、近
			Polyline2d[] polyline2d = new Polyline2d[2];
			// The section is split at the center into far-to-center and center-to-near segments,
			// so each side is profiled separately and its side is known from j.
			polyline2d[0] = new Polyline2d(2);// 遠、中
			polyline2d[0].add(point3dFar0.x, point3dFar0.y);
			polyline2d[0].add(point3dCenter.x, point3dCenter.y);
			
			polyline2d[1] = new Polyline2d(2);// 中、近
			polyline2d[1].add(point3dCenter.x, point3dCenter.y);
			polyline2d[1].add(point3dNear0.x, point3dNear0.y);

			// 左右の線分の断面を取得する
			// 両岸へのループ
			final ArrayList tempDataSetCrossingPoint0 =
				new ArrayList();
			
			// getProfile0 is given a segment and the grid; a null profile for one side is logged
			// and the other side can still supply points.
			for (int j = 0; j < 2; j++) {
				final Polyline3d polyline3dTemp =
					RectGridXYProfile.getProfile0(rectGridXyBas, polyline2d[j]);
				
				if (polyline3dTemp != null) {
					
					final int sizeTemp = polyline3dTemp.size();
					final double[] xTemp = polyline3dTemp.getX();
					final double[] yTemp = polyline3dTemp.getY();
					final double[] zTemp = polyline3dTemp.getZ();
					
					for (int k = 0; k < sizeTemp; k++) {
						
						// 中心との距離を調べる
						final double deltaX = xTemp[k] - point3dCenter.x;
						final double deltaY = yTemp[k] - point3dCenter.y;
						// Plan distance only, ignoring elevation. Points within 1e-05 of the
						// center count as the center: both segments end or start there, so it
						// would otherwise appear twice; it is kept only from segment 0 and only
						// when isDoInsertCrossPoint is set.
						final double distance =
							Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						
						// 中心と重なる点は、指定があるときだけ距離ゼロで一度だけ追加する
						if (distance < 1e-05) {
							
							// 適切な条件でのみ追加する
							if (isDoInsertCrossPoint == true && j == 0) {
								final DataSetCrossingPoint dataSetCrossingPoint =
									new DataSetCrossingPoint(
										i * sectionAcquisitionInterval,
										xTemp[k], yTemp[k], zTemp[k]);
								
								dataSetCrossingPoint.setDistanceFromCenter(
									DISTANCE_FROM_CENTER_ZERO);
								
								tempDataSetCrossingPoint0.add(
									dataSetCrossingPoint);
							}
							
							continue;
						}
						
						// 線上の各点に対して情報を修正する
						final DataSetCrossingPoint dataSetCrossingPoint =
							new DataSetCrossingPoint(
								i * sectionAcquisitionInterval,
								xTemp[k], yTemp[k], zTemp[k]);
						
						// The sign tells the side of the center: a point 3.0 away on segment 0 is
						// stored as -3.0 when isDownward is true and as 3.0 when false; segment 1
						// takes the opposite sign.
						if (j == 0) {
							if (isDownward == true) {
								dataSetCrossingPoint.setDistanceFromCenter(-distance);
							} else {
								dataSetCrossingPoint.setDistanceFromCenter(distance);
							}

						} else {
							if (isDownward == true) {
								dataSetCrossingPoint.setDistanceFromCenter(distance);
							} else {
								dataSetCrossingPoint.setDistanceFromCenter(-distance);
							}
						}
						
						tempDataSetCrossingPoint0.add(dataSetCrossingPoint);
					}
					
				} else {
					ErrorLog.println("TIFFElevToSection4Action::process20 " +
						"cannot get crosssection for jj");
				}
			}
			
			// A station where neither side gave any point adds nothing to the data set, the
			// display or the deepest line.
			if (tempDataSetCrossingPoint0.isEmpty()) {
				continue;
			}
				
			final Object[] tempDataSetCrossingPoint1 =
				tempDataSetCrossingPoint0.toArray();
			
			final DataSetCrossingPoint[] dataSetCrossingPoint0 =
				new DataSetCrossingPoint[tempDataSetCrossingPoint1.length];
			
			System.arraycopy(
				tempDataSetCrossingPoint1, 0, dataSetCrossingPoint0, 0,
				tempDataSetCrossingPoint1.length);
			
			// 低い位置を探す
			int indexLowest = -1;
			// Strict less-than keeps the first of equal minima: elevations 5.2, 4.8, 4.8 select
			// index 1. The array is not empty here, so an index is found for ordinary elevation
			// values.
			double minZ = Double.MAX_VALUE;
			
			for (int j = 0; j < dataSetCrossingPoint0.length; j++) {
				if (dataSetCrossingPoint0[j].z < minZ) {
					minZ = dataSetCrossingPoint0[j].z;
					indexLowest = j;
				}
			}
			
			// いちばん低い点
			dataSetCrossingPoint0[indexLowest].setFlagLowestTrue();

			// 頂点を追加する
			DataSetVerticalLine.addDataSetCrossingPoint(dataSetCrossingPoint0);
			
			// polyline3を作る
			final Polyline3d polyline3d =
				Point3dUtil.createPolyline3d(dataSetCrossingPoint0);
			
			// 情報表示に登録する
			// 情報を追加する
			final Point3d point3dLowestBuf = new Point3d(
				dataSetCrossingPoint0[indexLowest].x,
				dataSetCrossingPoint0[indexLowest].y,
				dataSetCrossingPoint0[indexLowest].z);

			// ファイル名として加える値
			final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
			
			// Display ID is the 1-based station number, and the label joins the output name with
			// that number.
			sectionInfo.addInfo(
				i + 1,
				fileNameForSave + " " + (i + 1),
				polyline3d, point3dLowestBuf, polyline3d);
			
			// A separate Point3d is built so the deepest line does not share objects with the
			// cross-section data.
			tempLowestPointElevation.add(
				new Point3d(
					dataSetCrossingPoint0[indexLowest].x,
					dataSetCrossingPoint0[indexLowest].y,
					dataSetCrossingPoint0[indexLowest].z));
		}

		// 配列に変換する
		final Point3d[] point3dLowest =
			Point3dUtil.systemArraycopy(tempLowestPointElevation);
		
		// The lowest points of all kept stations, in station order, become the deepest line; when
		// a conversion fails the line stays null and process08 leaves the record out.
		if (point3dLowest != null) {
			final Polyline3d polyline3dLowest =
				Point3dUtil.createPolyline3d(point3dLowest);
		
			if (polyline3dLowest != null) {
				DataSetVerticalLine.setPolyline3dVerticalLine(polyline3dLowest);
				
			} else {
				ErrorLog.println("TIFFElevToSection4Action::process20 " +
					"polyline3dLowest is null");
			}
			
		} else {
			ErrorLog.println("TIFFElevToSection4Action::process20 " +
				"point3dLowest is null");
		}
	}

	// CSVファイルに保存する
	private void processSaveCsvFiles(
		final DataSetVerticalLine[] dataSetVerticalLine,
		final boolean isSaveAllPoints) {

		if (isSaveAllPoints == true) {
			final String saveCsvDirectoryLowestPointAll =
				tiffElevToSection4Dialog.getSaveCsv0();

			if (saveCsvDirectoryLowestPointAll == null ||
				saveCsvDirectoryLowestPointAll.length() == 0) {
			
				return;
			}
			
			final File fileSaveCsvDirectoryLowestPointAll =
				new File(saveCsvDirectoryLowestPointAll);
			
			if (fileSaveCsvDirectoryLowestPointAll.exists() == true) {
				
				// 各線に対するCSVを保存する
				for (int j = 0; j < dataSetVerticalLine.length; j++) {
					// CSVファイルを保存する
					processSaveCsvLine(
						dataSetVerticalLine[j],
						isSaveAllPoints,
						fileSaveCsvDirectoryLowestPointAll);
				}
				
			} else {
				landReport.report(
					4,
					fileSaveCsvDirectoryLowestPointAll.getAbsolutePath() +
						"　CSV保存のフォルダがありませ");
			}
			
		} else {
			final String saveCsvDirectoryLowestPoint =
				tiffElevToSection4Dialog.getSaveCsv1();

			if (saveCsvDirectoryLowestPoint == null ||
				saveCsvDirectoryLowestPoint.length() == 0) {
			
				return;
			}
			
			final File fileSaveCsvDirectoryLowestPoint =
				new File(saveCsvDirectoryLowestPoint);

			if (fileSaveCsvDirectoryLowestPoint.exists() == true) {
				for (int j = 0; j < dataSetVerticalLine.length; j++) {
					// CSVファイルを保存する
					processSaveCsvLine(
						dataSetVerticalLine[j],
						isSaveAllPoints,
						fileSaveCsvDirectoryLowestPoint);
				}
				
			} else {
				landReport.report(
					4,
					fileSaveCsvDirectoryLowestPoint.getAbsolutePath() +
						"　CSV保存のフォルダがありませ");
			}
		}
	}
	
	// CSVファイルを保存する
	private void processSaveCsvLine(
		final DataSetVerticalLine DataSetVerticalLine,
		final boolean isSaveAllPoints,
		final File fileSaveCsvDirectory) {

		final DataSetCrossingPoint[][] dataSetCrossingPoint =
			DataSetVerticalLine.getDataSetCrossingPoint();

		if (dataSetCrossingPoint == null) {
			return;
		}
	
		// ファイル名として加える値
		final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
		
		// ファイル名は 全体名（フィールド値）.csvとする
		final File fileCsvSave = new File(
			fileSaveCsvDirectory, fileNameForSave + ".csv");

		writeCsv(
			DataSetVerticalLine,
			dataSetCrossingPoint, isSaveAllPoints, fileCsvSave);
	}

	/**
	 * Writes one row per selected point with the output name, station distance, signed cross
	 * distance, X, Y, elevation and a 1 or 0 lowest flag; a point 3.0 away at station 20 is
	 * written with 20 and -3 in the distance columns.
	 */
	private void writeCsv(
		final DataSetVerticalLine DataSetVerticalLine,
		final DataSetCrossingPoint[][] dataSetCrossingPoint,
		final boolean isSaveAllPoints,
		final File fileCsvSave) {
		
		try {
			final FileOutputStream fileOutputStream =
				new FileOutputStream(fileCsvSave);
			
			final BufferedOutputStream bufferedOutputStream =
				new BufferedOutputStream(fileOutputStream);
			
			final PrintStream printStream =
				new PrintStream(bufferedOutputStream);
	
			printStream.println(
				"ID,距離(縦断),距離(横断),数学X,数学Y,標高,最深判定");
			
			// ループ
			for (int i = 0; i < dataSetCrossingPoint.length; i++) {
	
				final DataSetCrossingPoint[] dataSetCrossingPoint2 =
					dataSetCrossingPoint[i];
				
				// Null station arrays are skipped, so the row count can be smaller than the number
				// of arrays.
				if (dataSetCrossingPoint2 == null) {
					continue;
				}
				
				for (int k = 0; k < dataSetCrossingPoint2.length; k++) {
	
					final DataSetCrossingPoint dataSetCrossingPoint3 =
						dataSetCrossingPoint2[k];

					boolean isLowestBuf = dataSetCrossingPoint3.getFlagLowest();

					// With isSaveAllPoints false only the flagged lowest point of each station is
					// written, giving one row per station.
					if (isSaveAllPoints == true || isLowestBuf == true) {
						
						// 各行を出力する
						printStream.print(DataSetVerticalLine.getFileNameForSave());
						printStream.print(",");
						
						printStream.print(
							Fmt.fmt(
								dataSetCrossingPoint3.getDistanceFromEstuary(),
								DECIMAL_PLACE_3));

						printStream.print(",");
						printStream.print(
							Fmt.fmt(
								dataSetCrossingPoint3.getDistanceFromCenter(),
								DECIMAL_PLACE_3));

						printStream.print(",");
						printStream.print(
							Fmt.fmt(dataSetCrossingPoint3.x, DECIMAL_PLACE_3));
						
						printStream.print(",");
						printStream.print(
							Fmt.fmt(dataSetCrossingPoint3.y, DECIMAL_PLACE_3));
	
						printStream.print(",");
						printStream.print(
							Fmt.fmt(dataSetCrossingPoint3.z, DECIMAL_PLACE_3));

						printStream.print(",");
						printStream.print(isLowestBuf == true ? "1" : "0");

						printStream.println();
					}
				}
			}
	
			// PrintStream does not throw on write errors, so checkError after close is the only
			// place failures show; turning it into an IOException routes it to the error report
			// instead of the save report.
			printStream.close();
			if (printStream.checkError()) {
				throw new IOException();
			}
			// The count reported is the number of cross sections, not the number of rows written.
			landReport.reportSave(fileCsvSave,
				"横断の数=" + Fmt.insertComma(dataSetCrossingPoint.length));
	
		} catch (final FileNotFoundException e) {
			landReport.report(
				4,
				fileCsvSave.getAbsolutePath() +
				"を保存のため開くことができません");
			
		} catch (final IOException e) {
			landReport.report(
				4,
				fileCsvSave.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}	

	/**
	 * Writes the deepest line, taken as a clone from the data set, as a 2D DXF named after the
	 * output name; the 3D variant below uses the same file name, so both in one folder would
	 * overwrite each other.
	 */
	private void processSaveDxf2D(
		final DataSetVerticalLine DataSetVerticalLine,
		final File saveDirectoryDxf) {
		
		// ファイル名として加える値
		final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
		
		// ファイル名は 全体名（フィールド値）.dxfとする
		final String fileNameDxf = fileNameForSave + ".dxf";
		final File fileDxfSave = new File(saveDirectoryDxf, fileNameDxf);

		// 対象オブジェクト
		final Polyline3d polyline3dVerticalLine =
			DataSetVerticalLine.getPolyline3dVerticalLine();
		
		// 保存する
		DXFSaveUtil.saveDxfFile2D(
			polyline3dVerticalLine, fileDxfSave, landReport);
	}
	
	/**
	 * Same naming as the 2D variant, but passes the line to saveDxfFile for 3D output.
	 */
	private void processSaveDxf3D(
		final DataSetVerticalLine DataSetVerticalLine,
		final File saveDirectoryDxf) {
		
		// ファイル名として加える値
		final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
		
		// ファイル名は 全体名（フィールド値）.dxfとする
		final String fileNameDxf = fileNameForSave + ".dxf";
		final File fileDxfSave = new File(saveDirectoryDxf, fileNameDxf);

		// 対象オブジェクト
		final Polyline3d polyline3dVerticalLine =
			DataSetVerticalLine.getPolyline3dVerticalLine();
		
		// 保存する
		DXFSaveUtil.saveDxfFile(
			polyline3dVerticalLine, fileDxfSave, landReport);
	}

	/**
	 * Builds a SIM file holding one vertical profile of the deepest line; createPolyline2dSection
	 * turns the 3D line into a 2D section polyline that the SIMVertical is built from.
	 */
	private void processSaveSim(
		final DataSetVerticalLine DataSetVerticalLine,
		final File saveDirectorySim) {
		
		// ファイル名として加える値
		final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
		
		// ファイル名は 全体名（フィールド値）.simとする
		final String fileNameSim = fileNameForSave + ".sim";

		final File fileSimSave = new File(saveDirectorySim, fileNameSim);
		
		// 対象オブジェクト
		final Polyline3d polyline3dVerticalLine =
			DataSetVerticalLine.getPolyline3dVerticalLine();
		
		// シムデータを作成する
		final SIMData simData =
			new SIMData(fileSimSave.getName(), fileSimSave.getAbsolutePath());

		final Polyline2d polyline2dBuf =
			Polyline3dUtil.createPolyline2dSection(polyline3dVerticalLine);

		if (polyline2dBuf == null) {
			ErrorLog.println("TIFFElevToSection4Action::processSaveSim1 " +
				"null polyline2d");
			return;
		}
		
		final int size6 = polyline2dBuf.size();
		final double[] x6 = polyline2dBuf.getX();
		final double[] y6 = polyline2dBuf.getY();
		final Polyline3d polyline3dBuf4 = new Polyline3d(size6);

		// Each 2D section point (x, y) is stored as (0, x, y), so its two values move into Y and Z
		// while X is fixed at 0.
		for (int k = 0; k < size6; k++) {
			// X座標は横断線として、距離=0とする
			polyline3dBuf4.add(0.0, x6[k], y6[k]);
		}
		
		final int[] elementAttribute =
			new int[polyline2dBuf.size()];
		
		// Every element gets attribute 2; the array length equals the number of section points.
		for (int i = 0; i < elementAttribute.length; i++) {
			elementAttribute[i] = 2;
		}

		// SIM縦断を作成する
		final SIMVertical simVertical = new SIMVertical(
			"1",
			fileNameForSave,
			polyline2dBuf,
			polyline3dBuf4,
			null,
			elementAttribute,
			simData, 0);
		
		simData.addVertical(simVertical);
		
		// 保存する
		final SIMWriter simWriter = new SIMWriter();
		// True only when no license was found; the writer receives it as its mark flag.
		final boolean saveRandomMark = false == hasLicense;
		
		simWriter.writeSimFile(
			fileSimSave.getAbsolutePath(), simData, landReport, saveRandomMark);

		landReport.reportSave(fileSimSave);
	}
	
	/**
	 * Converts the deepest line to 2D and writes it as KML using the coordinate system number from
	 * the dialog; the data set must hold a deepest line, since a null from the getter would fail
	 * at createPolyline2d.
	 */
	private void processSaveKml(
		final DataSetVerticalLine DataSetVerticalLine,
		final File saveDirectoryKml) {
		
		// ファイル名として加える値
		final String fileNameForSave = DataSetVerticalLine.getFileNameForSave();
		
		// ファイル名は 全体名（フィールド値）.kmlとする
		final String fileNameKml = fileNameForSave + ".kml";
		final File fileKmlSave = new File(saveDirectoryKml, fileNameKml);

		// 対象オブジェクト
		final Polyline3d polyline3dVerticalLine =
			DataSetVerticalLine.getPolyline3dVerticalLine();
		final Polyline2d polyline2dBuf =
			polyline3dVerticalLine.createPolyline2d();
		
		KMLSaveUtil.saveKmlFile(
			fileNameForSave,
			polyline2dBuf,
			tiffElevToSection4Dialog.getCoordSystemNumber(),
			fileKmlSave, landReport);
	}

	// レコードごとの縦断線と横断点を保持する
	private class DataSetVerticalLine {
		/**
		 * Inner, non-static class: getFileNameForSave reads the dialog through the enclosing
		 * action, so instances depend on that dialog's current settings.
		 */
		private final String fileNameOpenShp;
		private final String stringFieldValue;
		private Polyline3d polyline3dVerticalLine;
		
		/**
		 * Holds one DataSetCrossingPoint array per station, in the order processCrossSections
		 * added them.
		 */
		private ArrayList arrayListDataSetCrossingPoint =
			new ArrayList();

		DataSetVerticalLine(
			final String fileNameOpenShp,
			final String stringFieldValue) {

			this.fileNameOpenShp = fileNameOpenShp;
			this.stringFieldValue = stringFieldValue;
		}
		
		String getStringFieldValue() {
			return stringFieldValue;
		}

		/**
		 * In file mode the name is the attribute value alone; in folder mode it is the shapefile
		 * body name, an underscore and the value, so the value "R1" gives body + "_R1". A null
		 * value becomes the text "null" when concatenated.
		 */
		String getFileNameForSave() {
			if (tiffElevToSection4Dialog.isFileOrFolderFile() == true) {
				return stringFieldValue;

			} else {
				final String bodyNameOpenShp =
					StringUtil.getBodyName(fileNameOpenShp);
				
				return bodyNameOpenShp + "_" + stringFieldValue;
			}
		}
		
		void setPolyline3dVerticalLine(final Polyline3d polyline3dVerticalLine) {
			this.polyline3dVerticalLine = polyline3dVerticalLine;
		}

		/**
		 * Returns a clone so callers cannot change the stored line; null when processCrossSections
		 * set no line.
		 */
		Polyline3d getPolyline3dVerticalLine() {
			if (polyline3dVerticalLine != null) {
				return (Polyline3d)(polyline3dVerticalLine.clone());
			}
			
			return null;
		}

		void addDataSetCrossingPoint(
			final DataSetCrossingPoint[] dataSetCrossingPoint) {
			
			arrayListDataSetCrossingPoint.add(dataSetCrossingPoint);
		}

		/**
		 * Builds a new two-level array on each call; returns null when no station was added, which
		 * processSaveCsvLine uses to skip the file.
		 */
		DataSetCrossingPoint[][] getDataSetCrossingPoint() {
			if (arrayListDataSetCrossingPoint.isEmpty() == false) {
				final Object[] tempDataSetCrossingPoint =
					arrayListDataSetCrossingPoint.toArray();
				
				final DataSetCrossingPoint[][] dataSetCrossingPoint = 
					new DataSetCrossingPoint[tempDataSetCrossingPoint.length][];
				
				System.arraycopy(
					tempDataSetCrossingPoint, 0, dataSetCrossingPoint, 0,
					tempDataSetCrossingPoint.length);
				
				return dataSetCrossingPoint;
			}
			
			return null;
		}
	}
	
	/**
	 * Extends Point3d so the public x, y and z fields carry the coordinates and an array of these
	 * can go straight to Point3dUtil.createPolyline3d.
	 */
	private class DataSetCrossingPoint extends Point3d {
		
		// 縦断の始点からの距離
		private final double distanceFromEstuary;

		// 中心からの距離 0で中心 符号は中心に対する側を表す
		private double distanceFromCenter;

		// 横断で一番低い場所
		private boolean flagLowest = false;

		/**
		 * Only the station distance and coordinates are fixed here; cross distance and the lowest
		 * flag are set afterwards.
		 */
		DataSetCrossingPoint(
			final double distanceFromEstuary, double x, double y, double z) {
			super(x, y, z);
			
			this.distanceFromEstuary = distanceFromEstuary;
		}
		
		double getDistanceFromEstuary() {
			return distanceFromEstuary;
		}

		// 中心からの距離 0で中心 符号は中心に対する側を表す
		void setDistanceFromCenter(final double distanceFromCenter) {
			this.distanceFromCenter = distanceFromCenter;
		}
		
		double getDistanceFromCenter() {
			return distanceFromCenter;
		}
		
		// 横断で一番低い場所
		void setFlagLowestTrue() {
			flagLowest = true;
		}
		
		boolean getFlagLowest() {
			return flagLowest;
		}
	}
}
