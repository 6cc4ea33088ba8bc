/*
 * Splits the polygon records of one shapefile, or of each shapefile listed under a folder, along
 * the lines of a separately read polyline shapefile, and writes the result to a new shapefile.
 * process02 reads the polylines once and indexes them two ways, a segment tile and a polyline
 * checker, and both are shared by every polygon file. process03 chooses file or folder mode,
 * process04 handles one polygon file and reports its counters, process05 walks its alive records,
 * and process06 decides per record whether to split it or copy it unchanged through
 * processAddRecord. The counters are shared fields that are reset per file and again after the
 * run. processDialog or processDialogForBatch must create the dialog before process00 runs,
 * because process02 reads its settings from it.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.PolylineChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPPolylineUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Action run from the menu or in batch; landReport, hasLicense, menuName, the measure* progress
 * fields and the consecutiveChecked/consecutiveConfirm sequence numbers are inherited from
 * WelraTroAction.
 */
public class SHPDividePolygonByPolyline0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;


	/**
	 * Used as the action name, the dialog title and the prefix of the missing-license report.
	 */
	static private final String MENU_NAME = "ポリゴンをポリラインで分割";


	// ネットワーク作成時の標高
	static private final double ELEVATION_ZERO = 0.0;


	// 分割した後の面積の閾値
	private double area_2d_threshold = 0.0;


	// 分割したレコード数
	private int countOfDividedRecord0 = 0;


	// 分割後のレコード数
	private int countOfDividedRecord1 = 0;


	// ポリゴンの中にあるポリラインの端点の数の合計
	private int countTerminalIsInPolygon = 0;


	// 対象のポリゴンを分割したポリゴンの面積が小さいのでスキップしたレコード数
	private int countDividedPolygonIsSmall = 0;


	// ダイアログオブジェクト
	private SHPDividePolygonByPolyline0Dialog shpDividePolygonByPolyline0Dialog;


	//	 コンストラクタ
	public SHPDividePolygonByPolyline0Action(boolean bBatch, AppMediator appMediator) {
		super(MENU_NAME, bBatch, appMediator);
	}


	// ライセンスを確認
	private void processCheckLicense() {
		// Only sets hasLicense to true; it never clears it.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	// ダイアログ
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm that only part of the data will be saved, or the
		// action is cancelled.
		processCheckLicense();
		if (hasLicense == false) {
			String caption = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
			if (appMediator.showConfirmDialog(caption, message) == false) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls reuse the same instance
		// and only call initialize.
		if (shpDividePolygonByPolyline0Dialog == null) {
			shpDividePolygonByPolyline0Dialog = new SHPDividePolygonByPolyline0Dialog(MENU_NAME,
				className,
				null,
				appMediator);
			shpDividePolygonByPolyline0Dialog.initialize();
			shpDividePolygonByPolyline0Dialog.pack();
			shpDividePolygonByPolyline0Dialog.setLocationToCenter(landFrame);
		} else {
			shpDividePolygonByPolyline0Dialog.initialize();
		}

		// The return value is the dialog's isOK state, read right after it is shown.
		shpDividePolygonByPolyline0Dialog.setVisible(true);
		if (shpDividePolygonByPolyline0Dialog.isOK() == false)
			return false;
		return true;
	}


	// バッチ処理用のダイアログ設定
	public void processDialogForBatch(File iniFile,
									  Reportable landReport) {
		// Batch mode asks nothing; without a license it just proceeds and later writes partial
		// output.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpDividePolygonByPolyline0Dialog == null) {
			shpDividePolygonByPolyline0Dialog = new SHPDividePolygonByPolyline0Dialog(
				MENU_NAME,
				className,
				iniFile,
				appMediator);
			shpDividePolygonByPolyline0Dialog.initialize();
			shpDividePolygonByPolyline0Dialog.pack();
			shpDividePolygonByPolyline0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is given the new ini file before initialize; a new one receives
			// it through the constructor.
			shpDividePolygonByPolyline0Dialog.updateIni(true, iniFile);
			shpDividePolygonByPolyline0Dialog.initialize();
		}
	}


	// 処理00
	@Override
	public boolean process00(CheckInfo checkInfoAlert,
							 CheckInfo checkInfoSuggest,
							 Rect3d allRegion) {
		// Returns true whatever happens; problems are reported only through landReport and the
		// alert list.
		process01(checkInfoAlert, checkInfoSuggest, allRegion);
		return true;
	}


	// 処理01
	public void process01(CheckInfo checkInfoAlert,
						  CheckInfo checkInfoSuggest,
						  Rect3d allRegion) {
		// The run continues without a license; process04 then writes only part of the output.
		if (hasLicense == false) {
			landReport.report(4,
				menuName + " - ライセンスが設定されていません");
		}


		try {
			process02(checkInfoAlert,
				checkInfoSuggest,
				allRegion);
		} finally {
			countOfDividedRecord0 = 0;
			countOfDividedRecord1 = 0;
			countTerminalIsInPolygon = 0;
			countDividedPolygonIsSmall = 0;
		}
	}


	// 処理02
	public void process02(CheckInfo checkInfoAlert,
						  CheckInfo checkInfoSuggest,
						  Rect3d allRegion) {
		area_2d_threshold = shpDividePolygonByPolyline0Dialog.getArea2DThreshold();
		landReport.report(3,
			"ポリゴンを分割した後の面積の閾値 = " + area_2d_threshold);

		String openShpPolyline = shpDividePolygonByPolyline0Dialog.getOpenShpPolyline();
		// Level 4 marks warnings and errors in this file, level 3 plain information; a missing
		// polyline path stops the whole run.
		if (openShpPolyline == null || openShpPolyline.length() == 0) {
			landReport.report(4,
				"入力のポリラインのシェープファイルが指定されていません");
			return;
		}
		File file = new File(openShpPolyline);
		if (file.exists() == false) {
			landReport.report(4,
				file.getAbsolutePath() + " 入力のポリラインのシェープファイルがありません");
			return;
		}


		// シェープファイルの読込
		SHPData shpData = SHPReadUtil.readShapeFile(file, landReport, appMediator.getLandFrame());
		// A null result from the reader ends the run here without a further message.
		if (shpData == null) {
			return;
		}


		// ALIVE フラグのレコード
		SHPRecord[] shpRecordAlive = shpData.getRecordArrayAlive();


		// ポリライン
		SHPPolyline[] shpPolylineAlive = shpData.getPolylineArray();


		// 線分のタイルを作成
		CheckSegmentTile tileLine = SHPDataUtil.createCheckSegmentTile(shpData, landReport);
		int countLine = tileLine.size();


		// 表示
		landReport.report(3,
			file.getName() + " レコードの数 = " + Fmt.insertComma(shpRecordAlive.length));
		landReport.report(3,
			file.getName() + " ポリラインの数 = " + Fmt.insertComma(shpPolylineAlive.length));
		landReport.report(3,
			file.getName() + " 線分の数 = " + Fmt.insertComma(countLine));


		// Index of whole polylines, also queried by rectangle in process06; its size is only
		// written to the debug log.
		PolylineChecker polylineChecker =
			SHPPolylineUtil.createPolylineChecker(shpPolylineAlive, landReport);
		int size = polylineChecker.size();

		Chk.wrt("SHPDividePolygonByPolyline0Action::process02 size = " +
			Fmt.insertComma(size));


		appMediator.updateMemoryStatus();


		// Both indexes are built once here and shared by every polygon file processed.
		process03(tileLine,
			polylineChecker,
			checkInfoAlert,
			checkInfoSuggest,
			allRegion);
	}


	// 処理03
	public void process03(CheckSegmentTile tileLine,
						  PolylineChecker polylineChecker,
						  CheckInfo checkInfoAlert,
						  CheckInfo checkInfoSuggest,
						  Rect3d allRegion) {
		// The same dialog field holds either the input file or the input folder, depending on this
		// mode.
		if (shpDividePolygonByPolyline0Dialog.isFileOrFolderFile()) {
			String openShpPolygon = shpDividePolygonByPolyline0Dialog.getOpenShpPolygon();
			if (openShpPolygon == null || openShpPolygon.length() == 0) {
				landReport.report(4,
					"入力ファイルが指定されていません");
				return;
			}


			File openFile = new File(openShpPolygon);
			if (openFile.exists() == false) {
				landReport.report(4,
					openShpPolygon + " ファイルがありません");
				return;
			}
			if (openFile.isFile() == false) {
				landReport.report(4,
					openShpPolygon + " ファイルではありません");
				return;
			}
			landReport.report(3,
				"入力ファイル " + openFile.getAbsolutePath());


			// 保存ファイル
			File saveFile = null;
			String saveFolderS = shpDividePolygonByPolyline0Dialog.getSaveShpPolygon();
			// A save name without the shp extension gets it appended, e.g. "out" becomes
			// "out.shp"; an empty save name leaves saveFile null.
			if (saveFolderS != null && saveFolderS.length() > 0) {
				if (StringUtil.isSameExtension(saveFolderS, "shp") == false) {
					saveFolderS += ".shp";
				}
				saveFile = new File(saveFolderS);
			}


			// 処理04
			process04(openFile,
				tileLine,
				polylineChecker,
				saveFile,
				checkInfoAlert,
				checkInfoSuggest);
		} else {
			String openShpPolygon = shpDividePolygonByPolyline0Dialog.getOpenShpPolygon();
			if (openShpPolygon == null || openShpPolygon.length() == 0) {
				landReport.report(4,
					"入力フォルダが指定されていません");
				return;
			}


			File openFolder = new File(openShpPolygon);
			// 保存フォルダ
			File saveFolder = null;
			String saveFolderS = shpDividePolygonByPolyline0Dialog.getSaveShpPolygon();
			// In folder mode the output folder must already exist; the input folder is handed
			// straight to listupShpFiles.
			if (saveFolderS != null && saveFolderS.length() > 0) {
				saveFolder = new File(saveFolderS);
				if (saveFolder.exists() == false) {
					landReport.report(4,
						"SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}


			// フォルダ以下にある対象となるシェープファイルを列挙して一覧にする
			File[] openFileTmpS = SHPUtil.listupShpFiles(openFolder, landReport);
			if (openFileTmpS == null)
				return;


			for (int k = 0; k < openFileTmpS.length; k++) {
				// Progress label such as "2 / 5 a.shp".
				measureString0 = "" + (k + 1) + " / " + openFileTmpS.length + " " + openFileTmpS[k].getName();
				// Each output keeps its input file's name inside the save folder.
				File saveFileTmp = new File(saveFolder, openFileTmpS[k].getName());
				process04(openFileTmpS[k], tileLine, polylineChecker, saveFileTmp,
					checkInfoAlert, checkInfoSuggest);
				// Cancelling stops the loop once the current file is finished.
				if (measureCanceled)
					break;
				appMediator.showReportLastRow();
			}
		}
	}


	// 処理04（一つのSHPを処理する）
	private void process04(File openFile,
						   CheckSegmentTile tileLine,
						   PolylineChecker polylineChecker,
						   File saveFile,
						   CheckInfo checkInfoAlert,
						   CheckInfo checkInfoSuggest) {
		measureString1 = "リード " + openFile.getAbsolutePath();
		SHPData shpData = SHPReadUtil.readShapeFile(openFile, landReport, appMediator.getLandFrame());
		if (shpData == null)
			return;


		// Only polygon shapefiles can be divided; any other type is reported and skipped.
		if (shpData.isPolygon() == false) {
			landReport.report(4,
				openFile.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}


		// Output data derived from the source file; records are added to it only through
		// processAddRecord.
		SHPData shpDataAdd = SHPDataUtil.createShpData(shpData, saveFile, landReport);


		// Reset per file so the report lines below describe this file alone.
		countOfDividedRecord0 = 0;
		countOfDividedRecord1 = 0;
		countTerminalIsInPolygon = 0;
		countDividedPolygonIsSmall = 0;


		// 処理05（ALIVEフラグの付いたレコードを処理する）
		process05(shpData, tileLine, polylineChecker,
			shpDataAdd, checkInfoAlert, checkInfoSuggest);
		// A cancelled file is neither reported nor written.
		if (measureCanceled)
			return;


		// ログに表示
		landReport.report(3,
			"分割したレコードの数 = " + Fmt.insertComma(countOfDividedRecord0));
		landReport.report(3,
			"分割後のレコードの数 = " + Fmt.insertComma(countOfDividedRecord1));
		// Nonzero counts are raised to level 4 and the report is scrolled to show them.
		if (countTerminalIsInPolygon == 0) {
			landReport.report(3,
				"ポリラインの端点がポリゴンの中にある、端点の数 = " + Fmt.insertComma(countTerminalIsInPolygon));
		} else {
			landReport.report(4,
				"ポリラインの端点がポリゴンの中にある、端点の数 = " + Fmt.insertComma(countTerminalIsInPolygon));
			appMediator.showReportLastRow();
		}
		if (countDividedPolygonIsSmall == 0) {
			landReport.report(3,
				"対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップしたレコード数 = " +
					Fmt.insertComma(countDividedPolygonIsSmall));
		} else {
			landReport.report(4,
				"対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップしたレコード数 = " +
					Fmt.insertComma(countDividedPolygonIsSmall));
			appMediator.showReportLastRow();
		}


		// Nothing is written when no alive shape was added; the .prj file is copied only after a
		// successful write.
		if (shpDataAdd.hasAliveShape() == true) {
			measureString1 = "保存 " + openFile.getAbsolutePath();
			int nrec = shpDataAdd.getRecordCountAlive();
			// ライセンスがない場合は一部のみ出力
			boolean outputPortion = (hasLicense == false);
			if (SHPWriteUtil.writeShpFile(shpDataAdd,
				saveFile,
				landReport,
				"レコード数=" + Fmt.insertComma(nrec),
				outputPortion) == true) {
				PRJWriter.copyPrjFile(openFile, saveFile, landReport);
			}
		}
	}


	// 処理05（ALIVEフラグの付いたレコードを処理する）
	private void process05(SHPData shpData,
						   CheckSegmentTile tileLine,
						   PolylineChecker polylineChecker,
						   SHPData shpDataCheck,
						   CheckInfo checkInfoAlert,
						   CheckInfo checkInfoSuggest) {
		SHPRecord[] shpRecordAlive = shpData.getRecordArrayAlive();


		// Progress total; measureCountCurrent below holds the zero-based index of the record in
		// progress.
		measureCountAll = shpRecordAlive.length;


		for (int k = 0; k < shpRecordAlive.length; k++) {
			measureCountCurrent = k;
			measureString1 = "ポリゴンの分割処理 " + (k + 1) + " / " + Fmt.insertComma(shpRecordAlive.length);

			// レコードを処理
			process06(k, shpRecordAlive[k], tileLine, polylineChecker, shpDataCheck,
				checkInfoAlert, checkInfoSuggest);
			if (measureCanceled)
				return;
		}
	}


	// 処理06（レコードを処理すする）
	private void process06(int rec_id,
						   SHPRecord rec,
						   CheckSegmentTile tileLine,
						   PolylineChecker polylineChecker,
						   SHPData shpDataCheck,
						   CheckInfo checkInfoAlert,
						   CheckInfo checkInfoSuggest) {
		// Null geometry is logged and nothing is written for that record.
		PolygonOutside[] polygonOutsideShp = rec.createPolygonOutside();
		if (polygonOutsideShp == null) {
			ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 polygonOutsideShp is null");
			return;
		}


		// 対象となる周囲の矩形領域を作成
		Rect2d rectAround = PolygonOutsideUtil.getRect2d(polygonOutsideShp);


		// 矩形領域内にある線分を収集
		Segment3p[] segment3pAround = tileLine.pickSegmentByRectangle(
			rectAround.minX, rectAround.minY, rectAround.maxX, rectAround.maxY);


		// 矩形領域内にあるポリラインを収集
		Polyline3s[] polyline3s = polylineChecker.searchPolylineByRectangle(
			rectAround.minX, rectAround.minY, rectAround.maxX, rectAround.maxY);


		// With no nearby line the record is copied as is; when segments are found but no polyline,
		// the error is only logged and the record is not written.
		if (segment3pAround == null &&
			polyline3s == null) {
			processAddRecord(rec, polygonOutsideShp, shpDataCheck);
		} else if (polyline3s == null) {
			ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 polyline3s is null");
		} else {
			// ポリラインの端点がポリゴンの中にあるかどうか調べる
			boolean polylineTerminalIsInPolygon = true;
			// Reused for the two ends of each open polyline.
			Point3d[] polylineTerminal = new Point3d[2];
			for (int k = 0; k < polyline3s.length; k++) {
				// A closed polyline has no free ends, so it cannot leave a dangling end inside the
				// polygon.
				if (polyline3s[k].isClosed2D() == false) {
					polylineTerminal[0] = polyline3s[k].getFirstPoint();
					polylineTerminal[1] = polyline3s[k].getLastPoint();
					for (int kk = 0; kk < 2; kk++) {
						// All endpoints are checked, so each one inside gets its own alert number,
						// drawn with the polygon's first ring.
						if (PolygonOutsideUtil.isInsideAngle(polygonOutsideShp,
							polylineTerminal[kk].x, polylineTerminal[kk].y, false) == true) {
							Chk.wrt("SHPDividePolygonByPolyline0Action::process06 polyline terminal point is inside of polygon");
							polylineTerminalIsInPolygon = false;
							countTerminalIsInPolygon++;
							String msg = "ポリラインの端点がポリゴンの中にあります";
							msg += " 座標 = " + Fmt.getCoord(polylineTerminal[kk]);
							// Cloned so the alert keeps its own copy of the point.
							Point3d pointInError = (Point3d) polylineTerminal[kk].clone();
							Polyline3d polylineCurr =
								polygonOutsideShp[0].createPolyline3d();
							consecutiveChecked++;
							checkInfoAlert.addInfo(consecutiveChecked,
								msg, polylineCurr,
								pointInError, polylineCurr);
						}
					}
				}
			}
			// One inside endpoint is enough to keep the record undivided.
			if (polylineTerminalIsInPolygon == false) {
				// ポリラインの端点がポリゴンの中にある場合は分割せずに追加する
				processAddRecord(rec, polygonOutsideShp, shpDataCheck);
			} else {
				// ポリラインの端点がポリゴンの外側の場合
				// ポリゴンと交差するポリラインのみを集める
				Polyline3d[] polyline3dShpS = rec.createPolyline3dAlive();
				ArrayList<Polyline3s> polylineTmpAl = new ArrayList<>(polyline3s.length);
				for (int k = 0; k < polyline3s.length; k++) {
					boolean bInclude = false;
					for (int kk = 0; kk < polyline3dShpS.length; kk++) {
						// A polyline is kept if it crosses any ring of the record in 2D; the loop
						// does not stop at the first hit.
						if (Geom2d.isIntersect(
							polyline3s[k].size(),
							polyline3s[k].getX(),
							polyline3s[k].getY(),
							polyline3dShpS[kk].size(),
							polyline3dShpS[kk].getX(),
							polyline3dShpS[kk].getY()) == true) {
							bInclude = true;
						}
					}
					if (bInclude == true) {
						polylineTmpAl.add(polyline3s[k]);
					}
				}
				// Bounding boxes overlapped but no polyline crosses a ring, so there is nothing to
				// cut along.
				if (polylineTmpAl.isEmpty() == true) {
					processAddRecord(rec, polygonOutsideShp, shpDataCheck);
				} else {
					Polyline3s[] polyline3sTmp =
						Polyline3sUtil.systemArraycopy(polylineTmpAl);
					// ポリラインを2D化する
					Polyline2d[] polyline2dShp =
						Polyline3dUtil.createPolyline2d(polyline3dShpS);
					Polyline2d[] polyline2dPoly =
						Polyline3dUtil.createPolyline2d(polyline3sTmp);
					Polyline2d[] polyline2dOverlap =
						Polyline2dUtil.getOverlapPolyline(polyline2dShp,
							polyline2dPoly, true);
					// 対象のポリゴンの線分と参照のポリラインの線分が重なっているので、
					// 分割せずに追加する
					if (polyline2dOverlap != null) {
						Chk.wrt("SHPDividePolygonByPolyline0Action::process06 polyline2dOverlap.length = " +
							polyline2dOverlap.length);
						consecutiveChecked++;
						for (int k = 0; k < polyline2dOverlap.length; k++) {
							Polyline3d polyline3dOverlap = polyline2dOverlap[k].createPolyline3d(-999.0);
							Point3d pointInError = polyline3dOverlap.getFirstPoint();
							String msg = "対象のポリゴンの線分と、参照のポリラインの線分が、ほぼ一致する部分があり、分割処理をスキップします";
							msg += " " + Fmt.getCoord(pointInError);
							msg += " " + Fmt.getCoord(pointInError);
							checkInfoAlert.addInfo(consecutiveChecked,
								msg, polyline3dOverlap,
								pointInError, polyline3dOverlap);
						}
						processAddRecord(rec, polygonOutsideShp, shpDataCheck);
					} else {
						// 対象のポリゴンに参照ポリラインが重なっていないので、ポリゴンの分割処理を行う
						// ポリゴンの辺とポリラインの交差する部分に点を挿入
						Polyline2dUtil.insertIntersection(polyline2dShp, polyline2dPoly);
						// ネットワーク作成
						NetWork netWork = NetWorkUtil.createNetWork(polyline2dShp, polyline2dPoly, ELEVATION_ZERO);
						netWork.createPolygon(
							false, // 面積0を除く
							null, // 親ウィンドウ
							"" // メッセージ表示都合
						);
						NetPolygon[] netPolygonS = netWork.getNetPolygon();
						// A null face list is logged and the record is not written.
						if (netPolygonS == null) {
							ErrorLog.println("HWTinCreate2Action::process02 netPolygon. is null");
						} else if (netPolygonS.length == 1) {
							// 分割の必要がないので、分割前のポリゴンを見なす
							processAddRecord(rec, polygonOutsideShp, shpDataCheck);
						} else {
							// ポリゴン外部オブジェクトに変換する
							Polyline3d[] insidePolyline3d = new Polyline3d[netPolygonS.length];
							for (int k = 0; k < netPolygonS.length; k++) {
								insidePolyline3d[k] = netPolygonS[k].createPolyline3d();
							}
							// The face outlines are grouped into PolygonOutside objects; a single
							// result is again treated as no split.
							PolygonOutside[] polygonOutsideTmp
								= PolygonCheckerUtil.createPolygonOutside(insidePolyline3d);
							if (polygonOutsideTmp.length == 1) {
								Chk.wrt("SHPDividePolygonByPolyline0Action::process06 polygonOutsideTmp is one");
								// 分割の必要がないので、分割前のポリゴンを見なす
								processAddRecord(rec, polygonOutsideShp, shpDataCheck);
							} else {
								// 分割したポリゴンの面積をチェックする
								boolean areaIsOK = true;
								// Every piece is checked so that each small one gets an alert,
								// while the counter rises once per record.
								for (int k = 0; k < polygonOutsideTmp.length; k++) {
									double area2d = polygonOutsideTmp[k].getArea2D();
									if (area2d < area_2d_threshold) {
										areaIsOK = false;
										Polyline3d polyline3d = polygonOutsideTmp[k].createPolyline3d();
										Point3d pointInError = polyline3d.getFirstPoint();
										String msg = "対象のポリゴンを分割したポリゴンの面積が小さいので、分割処理をスキップします";
										msg += " 面積（平方メートル） = " + Fmt.fmt(area2d, 6);
										consecutiveChecked++;
										checkInfoAlert.addInfo(consecutiveChecked,
											msg, polyline3d,
											pointInError, polyline3d);
									}
								}


								if (areaIsOK == false) {
									countDividedPolygonIsSmall++;
									processAddRecord(rec, polygonOutsideShp, shpDataCheck);
								} else {
									// 分割前の周囲のポリゴンの内側にあるポリゴンのみを残す
									ArrayList<PolygonOutside> insideAl = new ArrayList<>(polygonOutsideTmp.length);
									// A piece is kept only when its interior point lies inside the
									// original rings; pieces outside are reported with sequence
									// number 0.
									for (int k = 0; k < polygonOutsideTmp.length; k++) {
										Point3d pointInsideTmp = polygonOutsideTmp[k].getInsidePoint();
										if (PolygonOutsideUtil.isInsideAngle(polygonOutsideShp,
											pointInsideTmp.x, pointInsideTmp.y, false) == true) {
											insideAl.add(polygonOutsideTmp[k]);
										} else {
											Chk.wrt("SHPDividePolygonByPolyline0Action::process06 polygon is outside of original shape polygon");
											// 分割前の元のポリゴンから離れているので、補正せずに表示
											Point3d pointInError = (Point3d) pointInsideTmp.clone();
											Polyline3d polyline3d = polygonOutsideTmp[k].createPolyline3d();
											checkInfoAlert.addInfo(0,
												"SHPDividePolygonByPolyline0Action::process06 polygon is outside of original shape polygon",
												polyline3d,
												pointInError, polyline3d);
										}
									}
									int insideSize = insideAl.size();
									// No inside piece is logged and the record is not written.
									if (insideSize == 0) {
										ErrorLog.println("SHPDividePolygonByPolyline0Action::process06 check inside size is zero");
									} else if (insideSize == 1) {
										Chk.wrt("SHPDividePolygonByPolyline0Action::process06 rezult is one");
										// 分割の必要がないので、分割前のポリゴンを見なす
										processAddRecord(rec, polygonOutsideShp, shpDataCheck);
									} else {
										PolygonOutside[] insidePolygonS =
											PolygonOutsideUtil.systemArraycopy(insideAl);


										// 対象のポリゴンのZ値を再設定
										if (rec.getShpData().is3DShapeFile() == true) {
											PolygonOutsideUtil.setZ(insidePolygonS,
												PolygonOutsideUtil.createTriPointTile(polygonOutsideShp));
										}


										// 1のポリゴンのみのレコードを作成
										consecutiveConfirm++;
										for (int k = 0; k < insidePolygonS.length; k++) {
											PolygonOutside[] polygonOutsideRec = new PolygonOutside[1];
											polygonOutsideRec[0] = insidePolygonS[k];
											processAddRecord(rec, polygonOutsideRec, shpDataCheck);


											String msg = "分割されたポリゴン";
											// rec_id is zero-based, so the label shows e.g.
											// "record 3, split 2 / 4".
											msg += " レコード番号 = " + (rec_id + 1);
											msg += " 分割 " + (k + 1) + " / " + (insidePolygonS.length);


											Polyline3d polyline3d =
												insidePolygonS[k].createPolyline3d();
											Point3d textPlacePoint = TextPlacing.getInsidePoint(polyline3d);
											checkInfoSuggest.addInfo(consecutiveConfirm,
												msg, polyline3d,
												textPlacePoint, polyline3d);
										}


										countOfDividedRecord0 += 1;
										countOfDividedRecord1 += insidePolygonS.length;
									}
								}
							}
						}
					}
				}
			}
		}
	}


	// dbfレコード（属性）をコピーして、ポリゴンを追加する
	private void processAddRecord(SHPRecord rec,
								  PolygonOutside[] polygonOutside,
								  SHPData shpDataCheck) {
		// The new record copies the source attributes, receives the given polygons, and only then
		// is appended to the output data.
		SHPRecord newRecord = shpDataCheck.createNewRecord();
		newRecord.copyAttribute(rec);
		SHPRecordUtil.addPolygonOutside(newRecord, polygonOutside);


		shpDataCheck.addRecord(newRecord);
	}
}
