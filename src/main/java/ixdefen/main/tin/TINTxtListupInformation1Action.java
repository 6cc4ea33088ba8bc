/*
 * Scans a folder tree of TIN text files and, for each one, traces the outline of its triangle mesh
 * and counts how many outline paths are closed or open. A first pass of process04 only counts
 * files that pass the TIN format check, which sets the progress total; a second pass runs
 * process05 on each. process05 records each triangle's directed edges in a tile, counting how
 * often each edge is walked in its stored direction and in reverse. It links the edges whose two
 * counts differ into a network, whose paths become polygons when closed and polylines when open.
 * Per-file results go to an optional CSV at the end, and each file can also be written to an
 * optional DXF. The dialog must exist, through processDialog or processDialogForBatch, before
 * processing runs.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action that reads its folders and output paths from the dialog and reports progress and
 * errors through the inherited landReport.
 */
public class TINTxtListupInformation1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)の情報を調べる(輪郭線)";
	
	/**
	 * Created on first use by either dialog method and then reused; process03 and processSaveCsv
	 * dereference it, so it must be set before process00 runs.
	 */
	private TINTxtListupInformation1Dialog tinTxtListupInformation1Dialog;
	
	/** DXFポリゴンレイヤー名 */
	private static final String  LAYER_NAME_POLYGON   = "POLYGON";
	/** DXFポリライン名 */
	private static final String  LAYER_NAME_POLYLINE  = "POLYLINE";

	/** TIN(.txt)ファイルの数 */
	private int countTxtFile_private;

	/** 1つのTIN(.txt)ファイルの処理結果を格納するクラス */
	private class DataSetReport {
		/**
		 * Set once per processed file; a report is added to the list only when process05 gets all
		 * the way to counting paths.
		 */
		final File fileOpenTxt;
		String stringDateTime;
		/**
		 * Left at 0 when a file has no closed paths, which processSaveCsv writes as an empty
		 * field.
		 */
		int countPolygon;
		int countPolyline;
		DataSetReport(File fileOpenTxt) {
			this.fileOpenTxt = fileOpenTxt;
		}
	}

	/** TIN情報を記憶するためのセグメントクラス。 位相対応のセグメントを見つけるために必要な、2つのカウンタが追加されている。 */
	@SuppressWarnings("unused")
	private class DataSetSegment extends Segment3d {
		/** 左回りの数。自分、続けて、追跡した回数 */
		private int counterL = 0;
		/** 右回りの数。自分、続けて、追跡した回数 */
		private int counterR = 0;
		/**
		 * The edge that creates the segment counts as its first traversal in stored direction. For
		 * example, an inner edge A→B in one triangle and B→A in its neighbour ends with L=1, R=1,
		 * while an edge of only one triangle ends with L=1, R=0.
		 */
		DataSetSegment(double initX, double initY, double initZ, double termX, double termY, double termZ) {
			super(initX, initY, initZ, termX, termY, termZ);
			this.counterL = 1;
		}
		void incrementL() {
			this.counterL++;
		}
		void incrementR() {
			this.counterR++;
		}
		int getCountL() {
			return counterL;
		}
		int getCountR() {
			return counterR;
		}
	}
	
	public TINTxtListupInformation1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/** ライセンスの確認。 */
	private void processCheckLicense() {
		// Whatever AppOpt returns, the assignment below leaves hasLicense true after every call.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		hasLicense = true;	// ライセンス条件を廃止
	}

	// 対話を開始
	@Override
	public boolean processDialog() {
		// License state is settled before the dialog opens, so process01 and processSaveDxf see
		// the updated flag.
		processCheckLicense();
		final String classNameDialog = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		// Packing and centring happen only on creation; later calls re-initialize the same window
		// and keep its size and position.
		if (tinTxtListupInformation1Dialog == null) {
			tinTxtListupInformation1Dialog = new TINTxtListupInformation1Dialog(MENU_NAME, classNameDialog, null, appMediator);
			tinTxtListupInformation1Dialog.initialize();
			tinTxtListupInformation1Dialog.pack();
			tinTxtListupInformation1Dialog.setLocationToCenter(mainFrame);
		} else {
			tinTxtListupInformation1Dialog.initialize();
		}
		
		// ダイアログを表示
		tinTxtListupInformation1Dialog.setVisible(true);
		// A dialog closed without OK returns false.
		if (!tinTxtListupInformation1Dialog.isOK()) return false;
		
		return true;
	}

	/** バッチモード用の対話。 */
	public void processDialogForBatch(File fileIniBatch, Reportable landReport) {
		processCheckLicense();
		final String classNameDialog = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		if (tinTxtListupInformation1Dialog == null) {
			tinTxtListupInformation1Dialog = new TINTxtListupInformation1Dialog(MENU_NAME, classNameDialog, fileIniBatch, appMediator);
			tinTxtListupInformation1Dialog.initialize();
			tinTxtListupInformation1Dialog.pack();
			tinTxtListupInformation1Dialog.setLocationToCenter(mainFrame);
		} else {
			// On reuse the batch ini file is applied before initialize so the fields reflect it;
			// on first creation it goes to the constructor instead. The dialog is never shown
			// here.
			tinTxtListupInformation1Dialog.updateIni(true, fileIniBatch);
			tinTxtListupInformation1Dialog.initialize();
		}
	}

	/** ダイアログの設定に従って処理を行う。
	 * @param parentCheckInfo
	 * @param ownCheckInfo
	 * @param checkRect3d */
	@Override
	public boolean process00(CheckInfo parentCheckInfo, CheckInfo ownCheckInfo, Rect3d checkRect3d) {
		// Always returns true; failures are reported through landReport, not through the return
		// value.
		this.process01(parentCheckInfo, ownCheckInfo, checkRect3d);
		return true;
	}

	/** 前処理 */
	private void process01(CheckInfo parentCheckInfo, CheckInfo ownCheckInfo, Rect3d checkRect3d) {
		// Missing license is only reported; processing still continues.
		if (!this.hasLicense) {
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		try {
			process02(parentCheckInfo, ownCheckInfo, checkRect3d);
		} finally {
			// Reset in finally so the next run counts from zero even when process03 rethrows an
			// OutOfMemoryError.
			this.countTxtFile_private = 0;
		}
	}
	
	/** サブルーチンの入口 */
	private void process02(CheckInfo parentCheckInfo, CheckInfo ownCheckInfo, Rect3d checkRect3d) {
		process03(parentCheckInfo, ownCheckInfo, checkRect3d);
	}
	
	/** サブルーチンの入口 */
	private void process03(CheckInfo parentCheckInfo, CheckInfo ownCheckInfo, Rect3d checkRect3d) {
		
		// 開くダイアログのフォルダを取得
		String inputTextRead = tinTxtListupInformation1Dialog.getOpenTxt();
		// フォルダチェック
		if (inputTextRead == null || inputTextRead.length() == 0) {
			landReport.report(4, "TIN(.txt)のフォルダが指定されていません");
			return;
		}

		File fileOpenTxt = new File(inputTextRead);
		// ファイルの存在チェック
		if (!fileOpenTxt.exists()) {
			landReport.report(4, fileOpenTxt.getAbsolutePath() + " TIN(.txt)のフォルダありません");
			return;
		}
		landReport.report(3, "フォルダ... " + fileOpenTxt.getAbsolutePath());

		// 保存ダイアログを取得
		String inputTextSave = tinTxtListupInformation1Dialog.getSaveDxf0();
		// フォルダチェック
		File fileSaveDxf = null;
		// The DXF folder is optional: an empty field means no DXF files, while a named folder that
		// does not exist stops the run.
		if (inputTextSave != null && inputTextSave.length() > 0) {
			fileSaveDxf = new File(inputTextSave);
			if (!fileSaveDxf.exists()) {
				landReport.report(4, fileSaveDxf.getAbsolutePath() + " DXFファイル保存のフォルダがありません");
				return;
			}
		}

		String stringPrefix = "";
		this.countTxtFile_private = 0;
		// Counting pass: a null list is acceptable because the counting branch never reaches
		// process05.
		process04(fileOpenTxt, true, stringPrefix, fileSaveDxf, null);
		landReport.report(3, "TIN(.txt)ファイルの総数 = " + Fmt.insertComma(this.countTxtFile_private));
		appMediator.showReportLastRow();
		// Progress total for the second pass, shown as "current / total".
		this.measureCountAll = this.countTxtFile_private;
		this.measureCountCurrent = 0;
		ArrayList<DataSetReport> arrayList = new ArrayList<DataSetReport>(this.consecutiveChecked);

		try {
			process04(fileOpenTxt, false, stringPrefix, fileSaveDxf, arrayList);
		} catch (OutOfMemoryError erOut) {
			Chk.wrt("TINTxtListupInformation1Action::process03 OutOfMemoryError");
			// Partial results are kept only if at least one file finished; gc runs first to free
			// room for building the array and writing the CSV.
			if (!arrayList.isEmpty()) {
				System.gc();
				Object[] objectArray = arrayList.toArray();
				DataSetReport[] dataSetReportArray = new DataSetReport[objectArray.length];
				System.arraycopy(objectArray, 0, dataSetReportArray, 0, objectArray.length);
				// 途中までの結果をcsvに保存しておく。
				processSaveCsv(dataSetReportArray, erOut);
			}
			// Rethrown after the partial save so the caller still sees the failure.
			throw erOut;
		}
		
		// 終わった後の処理
		if (!arrayList.isEmpty()) {
			Chk.wrt("TINTxtListupInformation1Action::process03 arrayList.size = " + arrayList.size());
			Object[] objectArray = arrayList.toArray();
			DataSetReport[] dataSetReportArray = new DataSetReport[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetReportArray, 0, objectArray.length);
			processSaveCsv(dataSetReportArray, null);
		}
	}

	/** 再帰関数。 再帰関数になっているので、ダイアログを使ってモニター表示する場合の２段階読みに対応できる。
	 * isCounting == true であれば、.txt ファイルの数を数えるだけ。ここは、数えるだけなので、処理が短い。
	 * @param fileOpenTxt テキストファイル(.txt)が入ったフォルダ
	 * @param isCounting 真ならば、数えるだけ
	 * @param stringPrefix 名前の頭に付く文字列
	 * @param fileSaveDxf DXFファイル保存フォルダ
	 * @param arrayList isCounting == false のときに、このリストにTIN情報が蓄積される */
	private void process04(File fileOpenTxt, boolean isCounting, String stringPrefix, File fileSaveDxf, ArrayList<DataSetReport> arrayList) {

		// listFiles gives null for a non-directory or on an I/O error; that branch is then skipped
		// silently.
		File[] fileOpenTxtArray = fileOpenTxt.listFiles();
		if (fileOpenTxtArray == null) return;
		File fileOpenTxtChild = null;
		for (int i = 0; i < fileOpenTxtArray.length; i++) {
			fileOpenTxtChild = fileOpenTxtArray[i];
			if (fileOpenTxtChild.isFile()) {
				// .txt ファイルの判定
				if (StringUtil.isSameExtension(fileOpenTxtChild.getName(), "txt")) {
					// The format check runs in both passes, so the count matches the files
					// processed later.
					boolean isTinTxt = TXTFileUtil.isTinTxtFile_9_10(fileOpenTxtChild, landReport);
					if (isTinTxt) {
						// ファイルの総数を数える
						if (isCounting) {
							this.countTxtFile_private++;
						} else {
							// Progress text, e.g. "3 / 10 /data/a/x.txt" before the third file.
							measureString0 = (this.measureCountCurrent + 1) + " / " + this.measureCountAll + " " + fileOpenTxtChild.getAbsolutePath();
							process05(fileOpenTxtChild, stringPrefix, fileSaveDxf, arrayList);
							this.measureCountCurrent++;
							System.gc();
							appMediator.updateMemoryStatus();
							appMediator.showReportLastRow();
						}
					}
				}
			} else if (fileOpenTxtChild.isDirectory()) {
				// Prefix grows per level: a file in root/a/b/x.txt gets "a_b_", giving the DXF
				// name a_b_x.dxf and keeping same-named files in different subfolders apart.
				String stringPrefixChild = stringPrefix + fileOpenTxtChild.getName() + "_";
				process04(fileOpenTxtChild, isCounting, stringPrefixChild, fileSaveDxf, arrayList); // 再帰関数
			}
			// キャンセル時のループ終了処理
			if (this.measureCanceled) {
				break;
			}
		}
	}

	/** １つの .txt ファイルに対する処理
	 * @param fileOpenTxt 処理対象TINファイル
	 * @param stringPrefix DXFファイル名の頭に付く文字列
	 * @param fileSaveDxf DXFファイル保存フォルダ
	 * @param arrayList 処理結果を集約するリスト */
	private void process05(File fileOpenTxt, String stringPrefix, File fileSaveDxf, ArrayList<DataSetReport> arrayList) {
		Chk.wrt("TINTxtListupInformation1Action::process05 prefix = " + stringPrefix);
		DataSetReport dataSetReport = new DataSetReport(fileOpenTxt);
		// 生成処理
		TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(fileOpenTxt, landReport, false);
		// No report row is added for a file the reader cannot turn into triangles.
		if (triPointArray == null) return;


		// セグメントを格納するためのタイル
		Rect2d tileRegion = new Rect2d();
		// The tile region covers all triangle points so every edge can be registered.
		tileRegion.expand(triPointArray);
		CheckSegmentTile tile = new CheckSegmentTile(tileRegion, triPointArray.length);

		// データセットセグメントの生成
		Point3d[] pointArrayTri = new Point3d[4];
		// 予想上限値の設定
		ArrayList<DataSetSegment> arrayListSegment = new ArrayList<DataSetSegment>(triPointArray.length * 3);
		for (int i = 0; i < triPointArray.length; i++) {
			pointArrayTri[0] = triPointArray[i].apex0;
			pointArrayTri[1] = triPointArray[i].apex1;
			pointArrayTri[2] = triPointArray[i].apex2;
			// Repeating apex0 lets the loop below visit edges 0→1, 1→2 and 2→0.
			pointArrayTri[3] = triPointArray[i].apex0;
			for (int pointCurrent = 0, pointNext = 1; pointNext < 4; pointCurrent++, pointNext++) {
				// A match may be stored in either direction; the else branch tells them apart by
				// comparing this edge's start with the stored initial point.
				Object samePair = tile.getSameSegmentSource(pointArrayTri[pointCurrent].x, pointArrayTri[pointCurrent].y,
						pointArrayTri[pointCurrent].z, pointArrayTri[pointNext].x, pointArrayTri[pointNext].y, pointArrayTri[pointNext].z, false);

				if (samePair == null) { // 初出の位相
					DataSetSegment dataSetSegment = new DataSetSegment(
							pointArrayTri[pointCurrent].x, pointArrayTri[pointCurrent].y, pointArrayTri[pointCurrent].z,
							pointArrayTri[pointNext].x, pointArrayTri[pointNext].y, pointArrayTri[pointNext].z);
					// タイルに登録
					tile.addSegment(pointArrayTri[pointCurrent].x, pointArrayTri[pointCurrent].y, pointArrayTri[pointCurrent].z,
							pointArrayTri[pointNext].x, pointArrayTri[pointNext].y, pointArrayTri[pointNext].z, dataSetSegment);
					arrayListSegment.add(dataSetSegment);
				} else { // 位相対応の取得
					// The cast holds because only DataSetSegment objects are registered in this
					// tile.
					DataSetSegment dataSetSegment = (DataSetSegment) samePair;
					if (Geom3d.isSame(pointArrayTri[pointCurrent].x, pointArrayTri[pointCurrent].y, pointArrayTri[pointCurrent].z,
							dataSetSegment.initX, dataSetSegment.initY, dataSetSegment.initZ)) {
						dataSetSegment.incrementL();
					} else {
						dataSetSegment.incrementR();
					}
				}
			}

		} // ループ終わり

		// An empty list means no edges were registered.
		if (arrayListSegment.isEmpty()) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 arrayListSement is empty");
			return;
		}

		// 配列を保存
		Object[] objectArray = arrayListSegment.toArray();
		DataSetSegment[] dataSetSegmentArray = new DataSetSegment[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetSegmentArray, 0, objectArray.length);

		Chk.wrt("TINTxtListupInformation1Action::process05 triPoint.length = " + Fmt.insertComma(triPointArray.length));
		Chk.wrt("TINTxtListupInformation1Action::process05 dataSetSegment.length = " + Fmt.insertComma(dataSetSegmentArray.length));

		NetWork netWork = new NetWork(tileRegion, dataSetSegmentArray.length);
		// 1.有効segmentの抽出
		int countAdd = 0;
		for (int i = 0; i < dataSetSegmentArray.length; i++) {
			// diff 0 means the edge is shared by triangles walking it both ways. diff 1 is the
			// usual outline edge; other values, e.g. 2 when the same edge is walked twice in one
			// direction, are logged but still linked.
			int diff = dataSetSegmentArray[i].getCountL() - dataSetSegmentArray[i].getCountR();
			if (diff == 0) {
				continue; // 左回りの数と右回りの数が等しい場合は、輪郭線ではないセグメントとして読み飛ばし
			} else {
				if (diff == 1) {
					netWork.addLink3D(dataSetSegmentArray[i].initX, dataSetSegmentArray[i].initY, dataSetSegmentArray[i].initZ,
							dataSetSegmentArray[i].termX, dataSetSegmentArray[i].termY, dataSetSegmentArray[i].termZ, dataSetSegmentArray[i]); // 通常セグメント
					countAdd++;
				} else {
					Chk.wrt("TINTxtListupInformation1Action::process05 diff = " + diff);
					// diff の値が正常値ではない場合は、とりあえず、追加
					netWork.addLink3D(dataSetSegmentArray[i].initX, dataSetSegmentArray[i].initY, dataSetSegmentArray[i].initZ,
							dataSetSegmentArray[i].termX, dataSetSegmentArray[i].termY, dataSetSegmentArray[i].termZ, dataSetSegmentArray[i]);
					countAdd++;
				}
			}
		}
		// Zero means every edge was paired, e.g. a closed surface, so no outline and no report
		// row.
		if (countAdd == 0) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 countAdd is zero");
			return;
		}

		// ネットパスオブジェクトを抽出
		NetPath[] netPathArray = netWork.getNetPath();
		if (netPathArray == null) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 netPath is null");
			return;
		}
		Chk.wrt("TINTxtListupInformation1Action::process05 netPath.length = " + Fmt.insertComma(netPathArray.length));

		// ポリゴンとポリラインを数える
		int countPolygon = 0;
		int countPolyline = 0;
		for (int i = 0; i < netPathArray.length; i++) {
			// Closed paths count as polygons and open paths as polylines, matching the layer split
			// in processSaveDxf.
			if (netPathArray[i].isClosed()) {
				countPolygon++;
			} else {
				countPolyline++;
			}
		}
		// 帳票情報の補充
		dataSetReport.stringDateTime = Util.getFileInfoString0(fileOpenTxt);
		dataSetReport.countPolygon = countPolygon;
		dataSetReport.countPolyline = countPolyline;

		// 帳票情報の保存
		arrayList.add(dataSetReport);
		if (fileSaveDxf != null) {
			String stringNoExtension = StringUtil.getBodyName(fileOpenTxt.getName()); // 拡張子抜き
			//  DXF ファイルとしても、prefix で　サブフォルダの中を区別する。
			String fileNameSave = stringPrefix + stringNoExtension;
			// The DXF name is the subfolder prefix plus the text file's name without extension.
			processSaveDxf(netPathArray, new File(fileSaveDxf, fileNameSave + ".dxf"));
		}
	}

	/** 報告を保存
	 * @param dataSetReportArray 処理結果
	 * @param erOut メモリ不足で中断した場合のエラー、なければ null */
	private void processSaveCsv(DataSetReport[] dataSetReportArray, OutOfMemoryError erOut) {
		// 保存ダイアログを取得
		String inputTextSaveCsv = tinTxtListupInformation1Dialog.getSaveCsv0();

		// An empty CSV field disables the report entirely, including the partial save after
		// running out of memory.
		if (inputTextSaveCsv == null || inputTextSaveCsv.length() == 0) {
			return; // 帳票保存しない
		}
		// CSV で記録
		if (StringUtil.isSameExtension(inputTextSaveCsv, "csv")) {
			// 変更なし
		} else {
			// ".csv" is appended only when the name lacks that extension, e.g. "out" becomes
			// "out.csv".
			inputTextSaveCsv = inputTextSaveCsv + ".csv";
		}
		File file = new File(inputTextSaveCsv);

		PrintStream ps = null;
		try {
			// FileOutputStream without append replaces any existing file.
			ps = new PrintStream(new FileOutputStream(file));
			ps.println("ファイル,日時,ポリゴンの数,ポリラインの数");
			for (int i = 0; i < dataSetReportArray.length; i++) {
				String stringLine = dataSetReportArray[i].fileOpenTxt.getAbsolutePath();
				if (dataSetReportArray[i].stringDateTime != null) {
					stringLine = stringLine + "," + dataSetReportArray[i].stringDateTime;
				} else {
					stringLine = stringLine + ",";
				}
				// Zero counts become empty fields, e.g. "path,date,,3" for no polygons and three
				// polylines.
				if (dataSetReportArray[i].countPolygon > 0) {
					stringLine = stringLine + "," + dataSetReportArray[i].countPolygon;
				} else {
					stringLine = stringLine + ",";
				}
				if (dataSetReportArray[i].countPolyline > 0) {
					stringLine = stringLine + "," + dataSetReportArray[i].countPolyline;
				} else {
					stringLine = stringLine + ",";
				}
				ps.println(stringLine);
			}
			// Marker line telling readers the list stops early.
			if (erOut != null) {
				ps.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				ps.println("キャンセルボタンで、中断しました");
			}
			landReport.reportSave(file, "データの行数=" + Fmt.insertComma(dataSetReportArray.length));
		} catch (FileNotFoundException er) {
			landReport.report(4, file.getAbsolutePath() + " 保存のため開くことができません");
			return;
		} finally {
			// Closed in finally so the file handle is released on every path, including the
			// FileNotFoundException return.
			if (ps != null) ps.close();
		}
	}
	
	/** 輪郭線を保存
	 * @param netPathArray TIN輪郭線のセット
	 * @param fileSaveDxf 保存するDXFファイル */
	private void processSaveDxf(NetPath[] netPathArray, File fileSaveDxf) {
		// The rect starts empty and is filled by updateDataRect after all entities are added.
		Rect3d rect3dForDXFWrite = new Rect3d();
		DXFData dxfDataWrite = new DXFData(rect3dForDXFWrite, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
		// レイヤーの登録
		// 色番号 ライン名
		// 赤１ 白７ 黄２ 青５ 緑３ 青 ４ 紫６
		dxfDataWrite.addLayer(LAYER_NAME_POLYGON, 4, 0);
		dxfDataWrite.addLayer(LAYER_NAME_POLYLINE, 6, 0);

		// ポリゴンとポリラインを登録
		for (int i = 0; i < netPathArray.length; i++) {
			Polyline3d polyline3d = netPathArray[i].createPolyline3d();
			if (polyline3d.isClosed()) {
				// ポリゴンの登録
				dxfDataWrite.addPolygon(polyline3d, LAYER_NAME_POLYGON);
			} else {
				// ポリラインの登録
				dxfDataWrite.addPolyline(polyline3d, LAYER_NAME_POLYLINE);
			}
		}

		dxfDataWrite.updateDataRect();
		ArrayList[][] arrayListArray = null;
		// The last flag is true only without a license; a failed write returns without the save
		// report.
		if (!dxfDataWrite.writeToFile(fileSaveDxf.getAbsolutePath(), arrayListArray, !this.hasLicense, landReport)) return;
		// The count is netPathArray.length, which covers both polygons and polylines.
		landReport.reportSave(fileSaveDxf, "ポリラインの数=" + Fmt.insertComma(netPathArray.length));
	}

}
