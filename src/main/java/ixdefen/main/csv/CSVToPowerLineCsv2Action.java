/*
 * For each span listed in a range CSV, builds a rectangular search area around the middle of the
 * span, reads point files, and picks one point inside that area as the span's intermediate point.
 * Each span row holds a name, start and end coordinates, and an optional width, length and
 * selection value. Every path and option comes from csvToPowerLineCsv2Dialog, so processDialog or
 * processDialogForBatch must create it before the process chain reads from it. Control runs
 * process00 to process03, which loads all range CSVs, then process04 per CSV, process05 per row,
 * process06 per point file, and processHalfwayPoint to choose the point. Rows that got a point go
 * to the extracted-point CSV and the DXF, and rows without one go to the error CSV. The counters
 * consecutiveChecked and consecutiveConfirm and landReport are inherited state shared by these
 * steps.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINUtil;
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

//--------------------------------------
/** メインメニュー - 送電線データ取り出し - 
 * 一定幅(指定)の範囲指定ができ、その中に点群があればその点を送電線の中間点とする
 */
public class CSVToPowerLineCsv2Action extends WelraTroAction {
	private static final long serialVersionUID = 1;

	// メニュー名
	private static final String MENU_NAME = "送電線データ取り出し2";

	/** 測定値の小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログ */
	private CSVToPowerLineCsv2Dialog csvToPowerLineCsv2Dialog;

	//--------------------------------------
	/** コンストラクタ
	 * @param first	初回のみの処理
	 * @param appMediator AppMediator 
	 */
	public CSVToPowerLineCsv2Action(boolean first, AppMediator appMediator) {
		super(MENU_NAME, first, appMediator);
	}

	//----------
	/** ライセンスをチェックする */
	private void processCheckLicense() {
		// オプション指定時はライセンス不要
		if (OptOpt.optionAerotech() == true) {
			hasLicense = true;
		}
		// The two checks are independent and either one grants the license. Nothing in this class
		// sets hasLicense back to false, so once it is true it stays true for this instance.
		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}
	}

	/** ダイアログ表示し、OKならtrueを返す」
	 * @return ダイアログでOKならtrue
	 */
	public boolean processDialog() {

		processCheckLicense();

		// ライセンスなければ、改変して警告のみとする
		if (hasLicense == false) { // 警告だけ出して処理継続
			// Without a license the run still goes ahead. The only effect shown here is the
			// non-license flag that processSaveDxf passes to the DXF writer.
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, so field values persist between runs. Packing and
		// centring happen only on this first creation; later calls just re-run initialize.
		if (csvToPowerLineCsv2Dialog == null) {
			csvToPowerLineCsv2Dialog = new CSVToPowerLineCsv2Dialog(MENU_NAME, className, null, appMediator);
			csvToPowerLineCsv2Dialog.initialize();
			csvToPowerLineCsv2Dialog.pack();
			csvToPowerLineCsv2Dialog.setLocationToCenter(landFrame);
		} else {
			csvToPowerLineCsv2Dialog.initialize();
		}

		csvToPowerLineCsv2Dialog.setVisible(true);

		// The OK state is read as soon as setVisible returns.
		if (csvToPowerLineCsv2Dialog.isOK() == false) {
			return false;
		}
		return true; // OK時
	}

	/** バッチ処理用
	 * ダイアログを生成し、iniファイル読み込みまで行う
	 * @param fileIni iniファイル、null時もあり
	 * @param landReport Reportable
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport) {

		// Same lazy creation as processDialog, but the dialog is never shown. The ini file, if
		// any, sets its values so that process03 can read them without user input.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (csvToPowerLineCsv2Dialog == null) {
			csvToPowerLineCsv2Dialog = new CSVToPowerLineCsv2Dialog(MENU_NAME, className, fileIni, appMediator);
			csvToPowerLineCsv2Dialog.initialize();
			csvToPowerLineCsv2Dialog.pack();
			csvToPowerLineCsv2Dialog.setLocationToCenter(landFrame);
		} else {
			// 内部でinifileを再ロード
			csvToPowerLineCsv2Dialog.updateIni(true, fileIni);
			// On reuse the ini file is reloaded first so that initialize sees the new values.
			csvToPowerLineCsv2Dialog.initialize();
		}

	}

	//--------------------------------------
	/** 自動実行メニュー用 
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @param rect3d すべての頂点を含むRect3d、自動実行メニューでなければnull
	 * @return 常にtrue
	 */
	public boolean process00(CheckInfo lineInfo, CheckInfo refInfo, Rect3d rect3d) {
		// Any failure inside the chain is reported through landReport rather than returned, so the
		// result is true in every case.
		process01(lineInfo, refInfo, rect3d);
		return true;
	}

	//--------------------------------------
	/** 処理開始 
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @param rect3d すべての頂点を含むRect3d、自動実行メニューでなければnull
	 */
	public void process01(CheckInfo lineInfo, CheckInfo refInfo, Rect3d rect3d) {

		// ライセンスなければ、改変して警告のみとする
		if (hasLicense == false) { // 警告だけ出して処理継続
			// This uses the same report level as the error messages below, but processing
			// continues.
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		}

		process02(lineInfo, refInfo, rect3d);
	}

	//--------------------------------------
	/** 処理開始 
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @param rect3d すべての頂点を含むRect3d、自動実行メニューでなければnull
	 */
	public void process02(CheckInfo lineInfo, CheckInfo refInfo, Rect3d rect3d) {

		process03(lineInfo, refInfo, rect3d);
	}

	//--------------------------------------
	/** 処理開始 
	 * 保存フォルダを確認し、電線指定CSVごとに処理を実行する
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @param rect3d すべての頂点を含むRect3d、自動実行メニューでなければnull
	 */
	public void process03(CheckInfo lineInfo, CheckInfo refInfo, Rect3d rect3d) {

		// 保存フォルダ
		String strSaveFolderCsv0 = csvToPowerLineCsv2Dialog.getSaveCsv0();
		// A null or empty folder string leaves the File null, which makes process04 skip that
		// output. A named folder that does not exist stops the whole run before any input is read.
		File saveFolderCsv0 = null;
		if ((strSaveFolderCsv0 != null) && (strSaveFolderCsv0.length() > 0)) {
			saveFolderCsv0 = new File(strSaveFolderCsv0);
			if (saveFolderCsv0.exists() == false) {
				landReport.report(4,
						saveFolderCsv0.getAbsolutePath() + " CSV保存フォルダがありません");
				return;
			}
		}
		String strSaveFolderCsv1 = csvToPowerLineCsv2Dialog.getSaveCsv1();
		File saveFolderCsv1 = null;
		if ((strSaveFolderCsv1 != null) && (strSaveFolderCsv1.length() > 0)) {
			saveFolderCsv1 = new File(strSaveFolderCsv1);
			if (saveFolderCsv1.exists() == false) {
				landReport.report(4,
						saveFolderCsv1.getAbsolutePath() + " CSV保存フォルダがありません");
				return;
			}
		}
		String strSaveFolderDxf = csvToPowerLineCsv2Dialog.getSaveDxf();
		File saveFolderDxf = null;
		if ((strSaveFolderDxf != null) && (strSaveFolderDxf.length() > 0)) {
			saveFolderDxf = new File(strSaveFolderDxf);
			if (saveFolderDxf.exists() == false) {
				landReport.report(4,
						saveFolderDxf.getAbsolutePath() + " DXF保存フォルダがありません");
				return;
			}
		}

		//-------------------
		// 最初に電線指定CSVをすべて読み込む
		DataSetCsv[] dataSetCsvs = processOpenCsv0(lineInfo, refInfo);
		// processOpenCsv0 has already reported the reason when it returns null.
		if (dataSetCsvs == null) {
			// 読み込みエラー時
			return;
		}

		//------------------
		// OpenCsv1 単位の処理 すべての頂点を含むRect3dを更新
		for (int iOpen = 0; iOpen < dataSetCsvs.length; iOpen++) {
			// rect3d and lineInfo collect results across all CSV files, while the save folders and
			// point-file options are the same for each.
			process04(dataSetCsvs[iOpen], saveFolderCsv0, saveFolderCsv1, saveFolderDxf, lineInfo, refInfo, rect3d);
			appMediator.updateMemoryStatus(); // 開放された状態に
			System.gc();
		}
	}

	//--------------------------------------
	/** 1つのDataSetCsvの処理 
	 * @param dataSetCsv DataSetCsv
	 * @param saveFolderCsv0 File, null時もあり
	 * @param saveFolderCsv1 File, null時もあり
	 * @param saveFolderDxf File, null時もあり
	 */
	public void process04(DataSetCsv dataSetCsv, 
			File saveFolderCsv0, File saveFolderCsv1, File saveFolderDxf,
			CheckInfo lineInfo, CheckInfo refInfo, Rect3d rect3d) {
		DataSetRow[] dataSetRows = dataSetCsv.dataSetRow;

		// すべての頂点を含むRect3dを更新
		consecutiveChecked = 0;
		// First pass over the rows: each span's end segment is registered with lineInfo and added
		// to rect3d. For example, start (0,0,10) and end (100,0,20) give a marker centre of
		// (50,0,15).
		for (int iRow0 = 0; iRow0 < dataSetRows.length; iRow0++) {
			Point3d pointCenter = new Point3d(
				(dataSetRows[iRow0].initX+dataSetRows[iRow0].termX)/2.0, 
				(dataSetRows[iRow0].initY+dataSetRows[iRow0].termY)/2.0, 
				(dataSetRows[iRow0].initZ+dataSetRows[iRow0].termZ)/2.0); 

			Polyline3d polyLine3d = new Polyline3d(2); // 両端点
			polyLine3d.add(dataSetRows[iRow0].initX, dataSetRows[iRow0].initY, dataSetRows[iRow0].initZ);
			polyLine3d.add(dataSetRows[iRow0].termX, dataSetRows[iRow0].termY, dataSetRows[iRow0].termZ);

			// The numbering is per CSV file because consecutiveChecked is reset to zero before
			// this loop.
			consecutiveChecked++;
			lineInfo.addInfo(consecutiveChecked, "送電線の始点-終点 " + dataSetRows[iRow0].stringName, 
				polyLine3d, pointCenter, polyLine3d);

			rect3d.expand(dataSetRows[iRow0].initX, dataSetRows[iRow0].initY, dataSetRows[iRow0].initZ);
			rect3d.expand(dataSetRows[iRow0].termX, dataSetRows[iRow0].termY, dataSetRows[iRow0].termZ);
		} // for iRow0

		// DataSetRowごとの処理
		boolean successRead = true;
		// Second pass: each row is matched against the point files. The point files are read again
		// for every row, so work grows with rows times files.
		for (int iRow1 = 0; iRow1 < dataSetRows.length; iRow1++) {
			String strName = ""
				+ (iRow1 + 1) + " / " + dataSetRows.length + " " + dataSetRows[iRow1].stringName;
			measureString0 = strName; // 進捗状況

			// 読み込み処理 DataSetPntをセットしている
			if (process05(dataSetRows[iRow1], lineInfo, refInfo) == false) {
				successRead = false;
				break;
			}
		}

		if (successRead == false) {
			return; // エラーあり
		}

		//------------------
		// 保存
		if (saveFolderCsv0 != null) {
			// A true flag selects the rows that got a point, and a false flag selects the rows
			// that did not.
			processSaveCsv(dataSetCsv, true, saveFolderCsv0); // 抽出点 CSV
		}
		if (saveFolderCsv1 != null) {
			processSaveCsv(dataSetCsv, false, saveFolderCsv1); // エラー CSV
		}
		if (saveFolderDxf != null) {
			processSaveDxf(dataSetCsv, saveFolderDxf);
		}

		appMediator.showReportLastRow();
	}

	//--------------------------------------
	/** OpenCsv2 / 1つのDataSetRowの処理 DataSetPntをセットしている
	 *  1つのDataSetRowに関連する、リード / DataSetPntのフィルタ処理
	 * @param dataSetRow
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @return 正常終了時はtrue
	 */
	public boolean process05(DataSetRow dataSetRow, CheckInfo lineInfo, CheckInfo refInfo) {

		// The list is presized for one million points, because a single row can gather points from
		// many large files.
		ArrayList<DataSetPnt> dataSetPnts = new ArrayList<DataSetPnt>(1000000);

		//---------------------
		// フォルダ内の複数TXTファイル / 指定ファイル
		if (csvToPowerLineCsv2Dialog.isFileOrFolderFile2() == false) {
			// フォルダ
			String openFolderTxt = csvToPowerLineCsv2Dialog.getOpenCsv2();
			if (openFolderTxt == null) {
				landReport.report(4, "入力フォルダが指定されていません");
				return false;
			} else if (openFolderTxt.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return false;
			}
			File folderTxt = new File(openFolderTxt);
			if (folderTxt.exists() == false) {
				landReport.report(4, openFolderTxt + " フォルダがありません");
				return false;
			} else if (folderTxt.isDirectory() == false) {
				landReport.report(4, openFolderTxt + " フォルダではありません");
				return false;
			}
			File[] files = folderTxt.listFiles();
			if ((files == null) || (files.length == 0)) {
				landReport.report(4, openFolderTxt + " フォルダにファイルがありません");
				return false;
			}

			// ダイアログの指定から、対象拡張子を判断
			String stringTargetExt = "csv";
			// These checks run in order and the last true flag wins. Dat overrides txt, which
			// overrides csv, and csv is also used when no flag is set.
			if (csvToPowerLineCsv2Dialog.isFormatCsv() == true) {
				stringTargetExt = "csv";
			}
			if (csvToPowerLineCsv2Dialog.isFormatTxt() == true) {
				stringTargetExt = "txt";
			}
			if (csvToPowerLineCsv2Dialog.isFormatDat() == true) {
				stringTargetExt = "dat";
			}

			// 拡張子で選択
			ArrayList<File> arrayList = new ArrayList<File>(files.length);
			for (int i = 0; i < files.length; i++) {
				// Only direct children of the folder whose extension matches are used.
				if (StringUtil.isSameExtension(files[i].getName(), stringTargetExt) == true) {
					arrayList.add(files[i]);
				}
			}
			if (arrayList.isEmpty() == true) {
				landReport.report(4, openFolderTxt + " フォルダには拡張子" + stringTargetExt + "のファイルがありません");
				return false;
			}
			Object[] objects = arrayList.toArray();
			File[] filesInput = new File[objects.length];
			System.arraycopy(objects, 0, filesInput, 0, objects.length);

			// All matching files feed the same list for this row. If any single file fails to
			// read, the whole row fails.
			for (int i = 0; i < filesInput.length; i++) {
				if (process06(dataSetRow, filesInput[i], dataSetPnts) == false) {
					return false;
				}
			}
		} else { // 単独ファイル
			String openFileTxt = csvToPowerLineCsv2Dialog.getOpenCsv2();
			if (openFileTxt == null) {
				landReport.report(4, "入力ファイルが指定されていません");
				return false;
			} else if (openFileTxt.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return false;
			}
			File fileTxt = new File(openFileTxt);
			if (fileTxt.exists() == false) {
				landReport.report(4, openFileTxt + " ファイルがありません");
				return false;
			} else if (fileTxt.isFile() == false) {
				landReport.report(4, openFileTxt + " はファイルではありません");
				return false;
			}

			// Single-file mode feeds process06 exactly as one folder entry would.
			if (process06(dataSetRow, fileTxt, dataSetPnts) == false) {
				return false;
			}
		} // 単独ファイル時

		//------------------------------
		// 対象点から中間点を選ぶ
		if (dataSetPnts.isEmpty() == false) {

			// 両端点も入れる
			dataSetPnts.add(new DataSetPnt(dataSetRow.initX, dataSetRow.initY, dataSetRow.initZ, Double.NEGATIVE_INFINITY)); 

			// The start point's key is negative infinity and the end point's key is positive
			// infinity, so processHalfwayPoint always finds the end points at index 0 and the
			// last index, even when a read point's foot lies outside the segment.
			dataSetPnts.add(new DataSetPnt(dataSetRow.termX, dataSetRow.termY, dataSetRow.termZ, Double.POSITIVE_INFINITY));

			// Arrays.sort on objects is stable. The read points sort between the start point and
			// the end point.
			Object[] objects = dataSetPnts.toArray();
			// Copies the list into a typed array so it can be sorted with DataSetPnt.compareTo.
			DataSetPnt[] dataSetPoints0 = new DataSetPnt[objects.length];
			System.arraycopy(objects, 0, dataSetPoints0, 0, objects.length);
			// 始点からの距離順
			Arrays.sort(dataSetPoints0);

			// processHalfwayPoint can return null, which moves this row to the error CSV. When no
			// point fell inside the area, this line is skipped and the point stays null.
			dataSetRow.setDataSetPnt(processHalfwayPoint(dataSetPoints0, dataSetRow.cullInterval));
		} // 点あり時

		return true;
	}

	//--------------------------------------
	/** OpenCsv2 / 1つのファイルの処理
	 * @param dataSetRow
	 * @param txtFile OpenCsv2のファイル
	 * @param dataSetPnts 追加すべきDataSetPnt
	 * @return 正常終了時はtrue
	 */
	private boolean process06(DataSetRow dataSetRow, File txtFile, ArrayList<DataSetPnt> dataSetPnts) {
		// measureString1 is the second progress line, next to measureString0 set in process04.
		String stringOpen = "リード " + txtFile.getAbsolutePath();
		measureString1 = stringOpen; // 進捗状況
		// The X, Y and Z column indexes come from the dialog. One leading line is skipped when the
		// dialog says the file has a header.
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(
			txtFile, csvToPowerLineCsv2Dialog.getColumnIndexMathX(),
			csvToPowerLineCsv2Dialog.getColumnIndexMathY(),
			csvToPowerLineCsv2Dialog.getColumnIndexMathZ(), 
			true, 0.0,
			(csvToPowerLineCsv2Dialog.hasHeader()) ? (1) : (0),
			this, landReport);
		// readPointFile0 reports its own errors, so a null result only needs to fail the row.
		if (point3ss == null) {
			return false;
		}
		for (int i = 0; i < point3ss.length; i++) {
			// This is a horizontal (XY) test against the two-triangle area built in
			// DataSetRow.initialize. Z is ignored here.
			if (dataSetRow.triPointTile.isInTriangle(point3ss[i].x, point3ss[i].y) == true) {
				// 始点-終点線への垂線の足
				if (Geom2d.getFootLine(point3ss[i].x, point3ss[i].y, 
				dataSetRow.initX, dataSetRow.initY, dataSetRow.termX, dataSetRow.termY) == false) {
					// A point whose foot cannot be computed is logged and dropped, and it does not
					// fail the file.
					Chk.wrt("CSVToPowerLineCsv2Action::process06 fail get foot");
				} else {
					// Geom2d returns the foot through static fields, so they must be read right
					// after getFootLine and before any other Geom2d call.
					double footX = Geom2d.intersectionX;
					double footY = Geom2d.intersectionY;

					// This is the squared horizontal distance from the start point to the foot,
					// and it has no sign. With start (0,0), end (10,0) and point (3,4), the foot
					// is (3,0) and dist2 is 9; a foot at (-3,0) would give 9 as well.
					double dist2 = (
					((footX-dataSetRow.initX)*(footX-dataSetRow.initX)) +
					((footY-dataSetRow.initY)*(footY-dataSetRow.initY)));
					dataSetPnts.add(new DataSetPnt(point3ss[i].x, point3ss[i].y, point3ss[i].z, dist2));
				}
			}
		}
		return true;
	}

	//--------------------------------------
	/** 中間点を選ぶ
	 * @param dataSetPnts DataSetPntの配列 始点から終点の順で、その間が中間点などとする
	 * @param cullInterval 間引き間隔
	 * @return 結果のDataSetPnt、見つからないときはnull
	 * cullIntervalがゼロのときは、中間点のうちZ座標が最低のもの
	 * それ以外のときは、始点と終点の中点に最も近いもの
	 */
	private DataSetPnt processHalfwayPoint(DataSetPnt[] dataSetPnts, double cullInterval) {
		int minIndex = -1;

		// Index 0 and the last index hold the start and end points added by process05. They are
		// only used to find the midpoint and are never chosen.
		int iHalfFrom = 1; // 先端点をはずす
		int iHalfTo = dataSetPnts.length - 2; // 先端点をはずす

		// A value of exactly 0.0, which is also the default when the column is empty or absent,
		// selects the lowest point. Any other value selects the point nearest to the midpoint.
		if (cullInterval == 0.0) {
			double minZ = Double.MAX_VALUE;
			for (int i = iHalfFrom; i <= iHalfTo; i++) {
				// The strict < means that on equal Z the earlier point in sorted order, the one
				// nearer the start, is kept.
				if (dataSetPnts[i].coordZ < minZ) {
					minIndex = i;
					minZ = dataSetPnts[i].coordZ;
				}
			}
			if (minIndex >= 0) {
				return dataSetPnts[minIndex];
			}
		} else {
			// 中点からの近さの最も小さいもの
			double coordX0 = (dataSetPnts[0].coordX + dataSetPnts[dataSetPnts.length-1].coordX) / 2.0;
			double coordY0 = (dataSetPnts[0].coordY + dataSetPnts[dataSetPnts.length-1].coordY) / 2.0;

			minIndex = -1;
			double minDist2 = Double.MAX_VALUE;
			for (int i = iHalfFrom; i <= iHalfTo; i++) {
				double dist2 = (
				((dataSetPnts[i].coordX-coordX0)*(dataSetPnts[i].coordX-coordX0)) +
				((dataSetPnts[i].coordY-coordY0)*(dataSetPnts[i].coordY-coordY0)));
				if (dist2 < minDist2) {
					minIndex = i;
					minDist2 = dist2;
				}
			}
			if (minIndex >= 0) {
				return dataSetPnts[minIndex];
			}
		}
		// Reached only when no interior index was picked, in which case the caller stores null.
		ErrorLog.println("CSVToPowerLineCsv2Action::processHalfwayPoint　fail for cullInterval = " + cullInterval);
		return null;
	}

	//--------------------------------------
	/** CSVファイル保存
	 * @param dataSetCsv DataSetCsv
	 * @param physicalOrErrored 物理抽出ポイントある側のみならtrue、なければfalse
	 * @param saveFolder
	 */
	private void processSaveCsv(DataSetCsv dataSetCsv, boolean physicalOrErrored, File saveFolder) {
		// When no row falls in the requested group, no file is written at all, not even an empty
		// one.
		DataSetRow[] dataSetRows = dataSetCsv.getDataSetRow(physicalOrErrored);
		if (dataSetRows == null) {
			return; // 対象なし時
		}

		//--------------------
		// ファイル作成
		File fileCsv;
		String bodyNameOpen = dataSetCsv.getBodyName();
		String bodyNameFile;
		// The two groups write to different folders and also get different file name suffixes
		// after the body name of the range CSV.
		if (physicalOrErrored == true) {
			bodyNameFile = bodyNameOpen + "_抽出点";
		} else {
			bodyNameFile = bodyNameOpen + "_エラー";
		}
		
		fileCsv = new File(saveFolder, bodyNameFile + ".csv");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			int countLine = 0;
			for (int iRow = 0; iRow < dataSetRows.length; iRow++) {
				DataSetRow dataSetRow = dataSetRows[iRow];
				String line = "";
				line += dataSetRow.stringName;

				// Coordinates are written in the order Y, X, Z, which matches how processOpenCsv1
				// reads columns 1 to 6. The output can therefore be read back in the same layout.
				line += "," + Fmt.fmt(dataSetRow.initY, DECIMAL_PLACE_3);
				line += "," + Fmt.fmt(dataSetRow.initX, DECIMAL_PLACE_3);
				line += "," + Fmt.fmt(dataSetRow.initZ, DECIMAL_PLACE_3);

				// Each row has ten fields: name, start YXZ, chosen point YXZ and end YXZ. Error
				// rows leave the three middle fields empty so the column count stays the same.
				if (physicalOrErrored == true) {
					DataSetPnt dataSetPnt = dataSetRow.getDataSetPnt();

					line += "," + Fmt.fmt(dataSetPnt.coordY, DECIMAL_PLACE_3);
					line += "," + Fmt.fmt(dataSetPnt.coordX, DECIMAL_PLACE_3);
					line += "," + Fmt.fmt(dataSetPnt.coordZ, DECIMAL_PLACE_3);
				} else {
					// 点なし時、空中間点
					line += ",";
					line += ",";
					line += ",";
				}

				line += "," + Fmt.fmt(dataSetRow.termY, DECIMAL_PLACE_3);
				line += "," + Fmt.fmt(dataSetRow.termX, DECIMAL_PLACE_3);
				line += "," + Fmt.fmt(dataSetRow.termZ, DECIMAL_PLACE_3);

				printStream.println(line);
				countLine++;
			}

			// PrintStream does not throw on write errors, so checkError after closing is the only
			// way a failed write is detected here.
			printStream.close();
			if (printStream.checkError() == true) {
				landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
				return;
			}

			landReport.reportSave(fileCsv, "行数=" + Fmt.insertComma(countLine));
		} catch (FileNotFoundException eF) {
			landReport.report(4, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} catch (IOException eI) {
			landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}
	}

	//--------------------------------------
	/** DXFファイル保存
	 * @param dataSetCsv DataSetCsv
	 * @param saveFolder DXFファイルを保存するフォルダ
	 */
	private void processSaveDxf(DataSetCsv dataSetCsv, File saveFolder) {
		// Only rows with a chosen point are drawn, so getDataSetPnt below is non-null for each
		// row.
		DataSetRow[] dataSetRows = dataSetCsv.getDataSetRow(true); // 物理抽出のみ
		if (dataSetRows == null) {
			return; // 対象なし時
		}

		//--------------------
		// ファイル名
		String bodyNameOpen = dataSetCsv.getBodyName();
		String bodyNameFile = bodyNameOpen + "_抽出点";

		File dxfFile;
		dxfFile = new File(saveFolder, bodyNameFile + ".dxf");

		DXFData dxfData;
		dxfData = new DXFData(null, dxfFile.getName(), dxfFile.getAbsolutePath());
		String dxfLayerName = csvToPowerLineCsv2Dialog.getSaveDxfLayerName();
		// The colour number is read through landReport, so an invalid colour in the dialog can be
		// reported there.
		int dxfColorNumber = csvToPowerLineCsv2Dialog.getSaveDxfColorNumber(landReport);
		// The layer is added only if it is not already present.
		if (dxfData.hasDxfLayer(dxfLayerName) == false) {
			dxfData.addLayer(dxfLayerName, dxfColorNumber, 0);
		}

		int countPolyline = 0;
		for (int iRow = 0; iRow < dataSetRows.length; iRow++) {
			DataSetRow dataSetRow = dataSetRows[iRow];

			// 始点 - 中間点 - 終点
			Polyline3d dxfPolyLine3d = new Polyline3d(3);
			dxfPolyLine3d.add(dataSetRow.initX, dataSetRow.initY, dataSetRow.initZ);

			DataSetPnt dataSetPnt = dataSetRow.getDataSetPnt();
			dxfPolyLine3d.add(dataSetPnt.coordX, dataSetPnt.coordY, dataSetPnt.coordZ);

			dxfPolyLine3d.add(dataSetRow.termX, dataSetRow.termY, dataSetRow.termZ);

			dxfData.addPolygon(dxfPolyLine3d, dxfLayerName);
			countPolyline++;
		}

		// The file is written only when at least one polyline was added.
		if (dxfData.hasEntity() == true) {
			dxfData.updateDataRect();
			ArrayList[][] arrayPolyLine3ds = null;
			// DXFファイル保存
			boolean isNonLicense = (hasLicense == false);
			// The save is reported only when writeToFile returns true.
			if (dxfData.writeToFile(dxfData.getFullName(), arrayPolyLine3ds, isNonLicense, landReport)) {
				landReport.reportSave(dxfFile, "ポリライン数=" + Fmt.insertComma(countPolyline));
			}
		} // 点ある時のみDXF保存
	}

	//--------------------------------------
	/** 電線抽出範囲指定CSVファイルを読み込む
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @return DataSetCsv、エラー時はnull
	 */
	private DataSetCsv[] processOpenCsv0(CheckInfo lineInfo, CheckInfo refInfo) {

		// ファイルまたはフォルダ
		String openCsv1 = csvToPowerLineCsv2Dialog.getOpenCsv1();
		if (openCsv1 == null) {
			landReport.report(4, "電線抽出範囲指定CSVファイルが指定されていません");
			return null;
		} else if (openCsv1.length() == 0) {
			landReport.report(4, "電線抽出範囲指定CSVファイルが指定されていません");
			return null;
		}

		// In file mode the result always holds exactly one DataSetCsv.
		if (csvToPowerLineCsv2Dialog.isFileOrFolderFile1() == true) { // ファイル時
			File csvFile = new File(openCsv1);
			if (csvFile.exists() == false) {
				landReport.report(4, 
					"電線抽出範囲指定CSVファイル「" + csvFile.getAbsolutePath() + "」がありません");
				return null;
			}

			DataSetRow[] dataSetRows = processOpenCsv1(csvFile, lineInfo, refInfo);
			if (dataSetRows != null) {
				DataSetCsv[] dataSetCsvs = new DataSetCsv[1];
				dataSetCsvs[0] = new DataSetCsv(csvFile, dataSetRows);
				return dataSetCsvs;
			} else {
				landReport.report(4, 
					csvFile.getAbsolutePath() + " CSVファイルから、電線抽出範囲指定の情報が得られません");
				return null;
			}
		} else { // フォルダ時
			File folder = new File(openCsv1);
			if (folder.exists() == false) {
				landReport.report(4, folder + " フォルダがありません");
				return null;
			} else if (folder.isDirectory() == false) {
				landReport.report(4, folder + " フォルダではありません");
				return null;
			}
			// listupCsvFiles gets landReport, and a null result stops the run without any message
			// here.
			File[] csvFiles = CSVFileUtil.listupCsvFiles(folder, landReport);
			if (csvFiles == null) {
				return null;
			}

			ArrayList<DataSetCsv> dataSetCsvArray = new ArrayList<DataSetCsv>();

			for (int i = 0; i < csvFiles.length; i++) {
				DataSetRow[] dataSetRows = processOpenCsv1(csvFiles[i], lineInfo, refInfo);
				// A CSV file with no valid rows is skipped here (processOpenCsv1 has reported it),
				// and the others go ahead.
				if (dataSetRows != null) {
					dataSetCsvArray.add(new DataSetCsv(csvFiles[i], dataSetRows));
				}
			}

			// The run stops only when none of the files in the folder gave any rows.
			if (dataSetCsvArray.isEmpty() == true) {
				landReport.report(4, 
					folder.getAbsolutePath() + " フォルダのCSVファイルから、電線抽出範囲指定の情報が得られません");
				return null;
			}
			Object[] objects = dataSetCsvArray.toArray();
			DataSetCsv[] dataSetCsvs = new DataSetCsv[objects.length];
			System.arraycopy(objects, 0, dataSetCsvs, 0, objects.length);

			return dataSetCsvs;
		} // フォルダ時
	}

	//--------------------------------------
	/** 1つのCSVファイルを読み込む 
	 * @param csvFile CSV抽出CSVファイル
	 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
	 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
	 * @return DataSetRowの配列、エラー時はnull
	 */
	private DataSetRow[] processOpenCsv1(File csvFile, CheckInfo lineInfo, CheckInfo refInfo) {

		// 1つのCSVファイル
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null) {
			return null;
		}

		int countRow = csvData.getRowCount();
		// Every row, including the first, is read as data. A file with at least one row passes
		// this check.
		if (countRow < 1) {
			landReport.report(4, csvFile.getAbsolutePath() + "は" + countRow + "行しかありません");
			return null;
		}

		consecutiveChecked = 0;
		ArrayList<DataSetRow> dataSetRowArray = new ArrayList<DataSetRow>(countRow);

		for (int iRow = 0; iRow < countRow; iRow++) { // CSV抽出CSVファイルの行番号
			String[] arrayString = csvData.getString(iRow);

			// 名前
			if ((arrayString[0] == null) || (arrayString[0].length() == 0)) {
				continue;
			}

			DataSetRow dataSetRow = new DataSetRow(csvFile, arrayString[0]);
			// Column 1 is Y and column 2 is X, for both the start point (columns 1 to 3) and the
			// end point (columns 4 to 6).
			dataSetRow.initY = StringUtil.parseDouble(arrayString[1]);
			dataSetRow.initX = StringUtil.parseDouble(arrayString[2]);
			dataSetRow.initZ = StringUtil.parseDouble(arrayString[3]);
			dataSetRow.termY = StringUtil.parseDouble(arrayString[4]);
			dataSetRow.termX = StringUtil.parseDouble(arrayString[5]);
			dataSetRow.termZ = StringUtil.parseDouble(arrayString[6]);
			// 範囲幅
			if (arrayString.length > 7) {
				if ((arrayString[7] == null) || (arrayString[7].length() == 0)) {
					dataSetRow.width = 1.0; // 初期値
				} else {
					dataSetRow.width = StringUtil.parseDouble(arrayString[7]);
				}
			} else {
				dataSetRow.width = 1.0; // 初期値
			}

			// 範囲長さ
			if (arrayString.length > 8) {
				if ((arrayString[8] == null) || (arrayString[8].length() == 0)) {
					dataSetRow.length = Math.sqrt(((dataSetRow.termX - dataSetRow.initX) * (dataSetRow.termX - dataSetRow.initX)) +
						((dataSetRow.termY - dataSetRow.initY) * (dataSetRow.termY - dataSetRow.initY))) / 2.0; // 初期値
				} else {
					dataSetRow.length = StringUtil.parseDouble(arrayString[8]);
					if (dataSetRow.length <= 0.0) { // 異常時
						dataSetRow.length = Math.sqrt(((dataSetRow.termX - dataSetRow.initX) * (dataSetRow.termX - dataSetRow.initX)) +
							((dataSetRow.termY - dataSetRow.initY) * (dataSetRow.termY - dataSetRow.initY))) / 2.0; // 初期値
					}
				}
			} else {
				dataSetRow.length = Math.sqrt(((dataSetRow.termX - dataSetRow.initX) * (dataSetRow.termX - dataSetRow.initX)) +
					((dataSetRow.termY - dataSetRow.initY) * (dataSetRow.termY - dataSetRow.initY))) / 2.0; // 初期値
			}

			// 間引き間隔
			if (arrayString.length > 9) {
				if ((arrayString[9] == null) || (arrayString[9].length() == 0)) {
					dataSetRow.cullInterval = 0.0; // 初期値
				} else {
					dataSetRow.cullInterval = StringUtil.parseDouble(arrayString[9]);
				}
			} else {
				dataSetRow.cullInterval = 0.0; // 初期値
			}

			// Rows whose search area cannot be built are dropped. initialize has logged the
			// failure.
			if (dataSetRow.initialize(lineInfo, refInfo) == true) {
				dataSetRowArray.add(dataSetRow);
			}
		} // for iRow

		if (dataSetRowArray.isEmpty() == true) {
			landReport.report(4, csvFile.getAbsolutePath() + "には有効な行がありません");
			return null;
		}

		Object[] objects = dataSetRowArray.toArray();
		DataSetRow[] dataSetRows = new DataSetRow[objects.length];
		System.arraycopy(objects, 0, dataSetRows, 0, objects.length);

		// 抽出データ設定の表示
		landReport.report(3, csvFile.getName() + "設定内容");
		for (int iRow = 0; iRow < dataSetRows.length; iRow++) {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("  ");
			sbuf.append((iRow + 1));
			sbuf.append(" 範囲名=").append("「" + dataSetRows[iRow].stringName + "」");
			sbuf.append(" 範囲幅=").append("「" + dataSetRows[iRow].width + "」");
			sbuf.append(" 範囲長さ=").append("「" + dataSetRows[iRow].length + "」");
			sbuf.append(" 間引き間隔=").append("「" + dataSetRows[iRow].cullInterval + "」");

			landReport.report(3, sbuf.toString());
		}

		return dataSetRows;
	}

	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	/** CSVファイル内情報(変更できないもの) 
	 */
	private class DataSetCsv {

		// CSVファイル内情報
		final File fileOpenCsv; // 抽出CSVファイル
		/**
		 * Both fields are final, but the DataSetRow objects inside the array are still updated
		 * later through setDataSetPnt.
		 */
		final DataSetRow[] dataSetRow;

		DataSetCsv(File fileOpenCsv, DataSetRow[] dataSetRow) {
			this.fileOpenCsv = fileOpenCsv;
			this.dataSetRow = dataSetRow;
		}

		/** CSVファイル名から、拡張子なしのボディ名を返す
		 * @return 拡張子なしのボディ名
		 */
		String getBodyName() {
			return StringUtil.getBodyName(fileOpenCsv.getName());
		}

		/** dataSetRow[]から、DataSetPntの有無で選んで返す
		 * @param hasDataSetPnt DataSetPntをもつ線群のみならtrue、もたないほうのみならfalse
		 * @return 対象dataSetRow[]、ないときはnull
		 */
		DataSetRow[] getDataSetRow(boolean hasDataSetPnt) {

			ArrayList<DataSetRow> arrayList = new ArrayList<DataSetRow>(dataSetRow.length);
			for (int iDS = 0; iDS < dataSetRow.length; iDS++) {
				if (dataSetRow[iDS].getDataSetPnt() != null) {
					if (hasDataSetPnt == true) {
						arrayList.add(dataSetRow[iDS]);
					}
				} else {
					if (hasDataSetPnt == false) {
						arrayList.add(dataSetRow[iDS]);
					}
				}
			}
			if (arrayList.isEmpty() == true) {
				return null;
			}
			Object[] objects = arrayList.toArray();
			DataSetRow[] results = new DataSetRow[objects.length];
			System.arraycopy(objects, 0, results, 0, objects.length);
			return results;
		}
	}

	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	/** 点情報 
	 */
	private class DataSetPnt implements Comparable {

		double coordX, coordY, coordZ; // 点の座標
		/**
		 * In process05 this field also holds the negative and positive infinity keys for the end
		 * points, so they sort to the two ends of the array.
		 */
		double dist2; // 始点からの水平距離の2乗

		DataSetPnt(double coordX, double coordY, double coordZ, double dist2) {
			this.coordX = coordX;
			this.coordY = coordY;
			this.coordZ = coordZ;
			this.dist2 = dist2;
		}

		/**
		 * Points are compared only by dist2. Equal keys return 0, and because the object sort is
		 * stable, such points keep the order in which they were read.
		 */
		public int compareTo(Object obj) {
			DataSetPnt dataSetPnt = (DataSetPnt)obj;
			if (this.dist2 < dataSetPnt.dist2) {
				return -1;
			} else if (this.dist2 > dataSetPnt.dist2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	//--------------------------------------
	/** CSVファイル内1行内情報 
	 */
	private class DataSetRow {

		// CSVファイル内情報
		final File fileOpenCsv; // 抽出CSVファイル
		String stringName; // 範囲名
		double initX, initY, initZ;
		double termX, termY, termZ;
		double width; // 範囲幅
		double length; // 範囲長さ
		double cullInterval; // 間引き間隔
		/**
		 * This is built by initialize, and process06 uses it for the inside test on each point.
		 */
		TriPointTile triPointTile; // 範囲

		/**
		 * It stays null when no point was found or when processHalfwayPoint returned null.
		 */
		private DataSetPnt dataSetPnt = null; // 選択された点、ない場合はnull

		/**
		 * @param fileOpenCsv File
		 * @param stringName String
		 */
		DataSetRow(File fileOpenCsv, String stringName) {
			this.fileOpenCsv = fileOpenCsv;
			this.stringName = stringName;
		}

		/** triPointTileを生成 
		 * @param lineInfo 参照線の自動チェック情報、自動実行メニューでなければnull
		 * @param refInfo 参照高の自動チェック用、自動実行メニューでなければnull
		 * @return 生成できたときはtrue
		 */
		boolean initialize(CheckInfo lineInfo, CheckInfo refInfo) {
			// 始点から終点へのベクトル
			double vecXA = termX - initX;
			double vecYA = termY - initY;
			double vecZA = termZ - initZ;
			double lengthXY = Math.sqrt(vecXA*vecXA + vecYA*vecYA);
			// All three parts are divided by the horizontal length, so the XY part becomes a unit
			// vector and vecZA becomes the rise per horizontal unit.
			vecXA /= lengthXY; // 水平長さで正規化
			vecYA /= lengthXY;
			vecZA /= lengthXY;

			// Start (0,0,10), end (100,0,20) and length 50 give a direction of (1,0,0.1) and a
			// midpoint of (50,0,15). The cut segment then runs from (25,0,12.5) to (75,0,17.5).
			double initX1 = (initX+termX)/2.0 - vecXA*(length/2.0);
			double initY1 = (initY+termY)/2.0 - vecYA*(length/2.0);
			double initZ1 = (initZ+termZ)/2.0 - vecZA*(length/2.0);
			double termX1 = (initX+termX)/2.0 + vecXA*(length/2.0);
			double termY1 = (initY+termY)/2.0 + vecYA*(length/2.0);
			double termZ1 = (initZ+termZ)/2.0 + vecZA*(length/2.0);

			Point3d[] point3ds = new Point3d[4];
			// 片側
			if (Geom2d.getParallelSegment(initX1, initY1, termX1, termY1, 
			true, width/2.0) == false) {
				ErrorLog.println("CSVToPowerLineCsv2Action::dataSetRow::initialize fail");
				return false; // エラー
			}
			// One side fills corners 0 and 1 and the other side fills 3 and 2, so 0-1-2-3 goes
			// around the quadrilateral rather than crossing it. Z is taken from the cut segment's
			// ends, not from the offsets.
			point3ds[0] = new Point3d(Geom2d.parallelX0, Geom2d.parallelY0, initZ1);
			point3ds[1] = new Point3d(Geom2d.parallelX1, Geom2d.parallelY1, termZ1);
			// 反対側
			if (Geom2d.getParallelSegment(initX1, initY1, termX1, termY1, 
			false, width/2.0) == false) {
				ErrorLog.println("CSVToPowerLineCsv2Action::dataSetRow::initialize fail");
				return false; // エラー
			}
			point3ds[3] = new Point3d(Geom2d.parallelX0, Geom2d.parallelY0, initZ1);
			point3ds[2] = new Point3d(Geom2d.parallelX1, Geom2d.parallelY1, termZ1);

			// The four corners are triangulated into the tile that process06 tests with
			// isInTriangle.
			triPointTile = TINUtil.createPointTIN(point3ds, appMediator.getLandFrame());

			// 参照範囲の描画
			if (lineInfo != null) {
				// The fifth vertex repeats corner 0 to close the outline for drawing.
				Polyline3d polyLine3d = new Polyline3d(5); // 閉じた範囲
				polyLine3d.add(point3ds[0].x, point3ds[0].y, point3ds[0].z);
				polyLine3d.add(point3ds[1].x, point3ds[1].y, point3ds[1].z);
				polyLine3d.add(point3ds[2].x, point3ds[2].y, point3ds[2].z);
				polyLine3d.add(point3ds[3].x, point3ds[3].y, point3ds[3].z);
				polyLine3d.add(point3ds[0].x, point3ds[0].y, point3ds[0].z);

				Point3d pointCenter = new Point3d(
					(point3ds[0].x+point3ds[1].x+point3ds[2].x+point3ds[3].x)/4.0, 
					(point3ds[0].y+point3ds[1].y+point3ds[2].y+point3ds[3].y)/4.0, 
					(point3ds[0].z+point3ds[1].z+point3ds[2].z+point3ds[3].z)/4.0); 
				// By construction this horizontal length equals the length field, for example 50
				// in the case above.
				double length0 = Math.sqrt(((termX1-initX1)*(termX1-initX1)) + (termY1-initY1)*(termY1-initY1)); // 水平距離

				// consecutiveConfirm is not reset anywhere in this class, so numbers keep counting
				// up across rows and CSV files.
				consecutiveConfirm++;
				refInfo.addInfo(consecutiveConfirm, "参照する点の範囲 " + stringName + 
				" 水平距離=" + Fmt.fmt(length0), polyLine3d, pointCenter, polyLine3d);
			}

			return true;
		}

		/** dataSetPntセット */
		void setDataSetPnt(DataSetPnt dataSetPnt) {
			this.dataSetPnt = dataSetPnt;
		}

		/** dataSetPntゲット、ない場合はnull */
		DataSetPnt getDataSetPnt() {
			return dataSetPnt;
		}
	}
}
