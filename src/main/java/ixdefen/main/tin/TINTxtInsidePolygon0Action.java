/*
 * Splits the triangles of TIN text files into two groups, those whose center point lies inside a
 * polygon and those outside it, and writes each group to its own TIN text file. processDialog, or
 * processDialogForBatch with a property file, prepares the dialog that holds every setting and
 * sets the license flag. The chain process00 → process01 → process02 → process03 → process04 then
 * runs in order. process02 builds the polygon test structure from a shapefile or DXF, process03
 * resolves a single input file or a folder of .txt files, and process04 classifies and saves each
 * file's triangles.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * The action's state is the lazily built dialog plus the inherited license flag, report and
 * progress fields, which the process methods share.
 */
public class TINTxtInsidePolygon0Action extends WelraTroAction {
	private final static long serialVersionUID = 1L;

	/**
	 * Serves as the action name passed to the superclass, the dialog title and the unlicensed
	 * confirmation title.
	 */
	private final static String MENU_NAME = "TIN(.txt)をポリゴンの内外に分ける";
	/**
	 * Created on first use and then reused. Every later process step reads its settings from it,
	 * so one of the dialog methods must run before process00.
	 */
	private TINTxtInsidePolygon0Dialog tinTxtInsidePolygon0Dialog;

	public TINTxtInsidePolygon0Action(boolean isSimple, AppMediator appMediator) {
		super(MENU_NAME, isSimple, appMediator);
	}

	/**
	 * Can only raise hasLicense to true; a false flag is left as it was, never explicitly cleared
	 * here.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Returns false when the user declines to continue without a license or cancels the dialog;
	 * true means the process chain may run.
	 */
	public boolean processDialog() {
		processCheckLicense();
		if (hasLicense == false) { //有効ライセンスがない
			String message = "ライセンスが設定されていないので"
				+ "、一部のデータが保存されません";
			String title = MENU_NAME;
			if (appMediator.showConfirmDialog(title, message) == false) {
				return false;
			}
		}

		String helpKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if (tinTxtInsidePolygon0Dialog == null) {
			tinTxtInsidePolygon0Dialog = new TINTxtInsidePolygon0Dialog(
				MENU_NAME, helpKey, null, appMediator);
			tinTxtInsidePolygon0Dialog.initialize();
			tinTxtInsidePolygon0Dialog.pack();
			tinTxtInsidePolygon0Dialog.setLocationToCenter(landFrame);
		} else { //dialog既存
			tinTxtInsidePolygon0Dialog.initialize();
		}
		tinTxtInsidePolygon0Dialog.setVisible(true);

		if (tinTxtInsidePolygon0Dialog.isOK() == false) { //キャンセル
			return false;
		}
		return true;
	}

	//プロパティファイル指定のバッチ
	public void processDialogForBatch(File propFile, Reportable report) {
		// Unlike processDialog, there is no confirmation prompt and the dialog is not shown. An
		// existing dialog reloads its settings from propFile before initialize.
		processCheckLicense();

		String helpKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tinTxtInsidePolygon0Dialog == null) {
			tinTxtInsidePolygon0Dialog = new TINTxtInsidePolygon0Dialog(
				MENU_NAME, helpKey, propFile, appMediator);
			tinTxtInsidePolygon0Dialog.initialize();
			tinTxtInsidePolygon0Dialog.pack();
			tinTxtInsidePolygon0Dialog.setLocationToCenter(landFrame);
		} else { //dialog既存
			tinTxtInsidePolygon0Dialog.updateIni(true, propFile);
			tinTxtInsidePolygon0Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when a later step stops early; failures are reported only through
	 * landReport.
	 */
	public boolean process00(CheckInfo checkInfo,
		CheckInfo checkInfoWithUnmatch, Rect3d indicateMesh) {
		process01(checkInfo, checkInfoWithUnmatch, indicateMesh);
		return true;
	}

	public void process01(CheckInfo checkInfo,
		CheckInfo checkInfoWithUnmatch, Rect3d indicateMesh) {
		//ライセンス処理
		if (hasLicense == false) { //有効ライセンスがない
			String message = "ライセンスが設定されていません";
			landReport.report(4, 
				menuName + " - " + message);
		}
		process02(checkInfo, checkInfoWithUnmatch, indicateMesh);
	}

	public void process02(CheckInfo checkInfo,
		CheckInfo checkInfoWithUnmatch, Rect3d indicateMesh) {
		final boolean isFirstClassCode = tinTxtInsidePolygon0Dialog.
			isFirstClassCode();
		landReport.report(3,
			"1列目は分類コード = " + isFirstClassCode);

		//ポリゴン(Shp or Dxf)
		TriPointTile tile = null;
		// A one-element array lets each open method hand back the polygon's 2D area alongside the
		// tile; it is reset to 0 on entry.
		double [] area = new double[1];
		// The shapefile setting takes precedence if both are set. If neither is set, tile stays
		// null and the run ends without a message of its own.
		if (tinTxtInsidePolygon0Dialog.isOpenShp()) {
			tile = openShpFile(area);
		} else if (tinTxtInsidePolygon0Dialog.isOpenDxf()) {
			tile = openDxfFile(area, checkInfo);
		}
		if (tile == null) {
			return;
		}
		process03(tile, checkInfo, checkInfoWithUnmatch, indicateMesh);
	}

	public void process03(TriPointTile tile,
		CheckInfo checkInfo, CheckInfo checkInfoWithUnmatch,
		Rect3d indicateMesh) {

		// Folder mode processes every .txt file the listing returns. Each output keeps its input's
		// file name inside the chosen output folder.
		if (tinTxtInsidePolygon0Dialog.isFileOrFolderFile() == false) { //フォルダ指定
			String openTxt = tinTxtInsidePolygon0Dialog.getOpenTxt();
			if ((openTxt == null) || (openTxt.length() == 0)) {
				landReport.report(4,
					"入力フォルダが指定されていません");
				return;
			}
			File openDir = new File(openTxt);
			if (openDir.exists() == false) { //フォルダなし
				landReport.report(4,
					openDir + " フォルダがありません");
				return;
			}
			if (openDir.isDirectory() == false) { //フォルダではない
				landReport.report(4,
					openDir + " フォルダではありません");
				return;
			}
			File [] readTxtFileArray = TXTFileUtil.listupTxtFiles(openDir,
				landReport);
			if ((readTxtFileArray == null) ||
				(readTxtFileArray.length == 0)) {
				landReport.report(4,
					openDir + " フォルダに.txtファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ "
				+ openDir.getAbsolutePath());

			File saveInDir = null;
			String saveTxtIn = tinTxtInsidePolygon0Dialog.getSaveTxtIn();
			// An output folder must already exist, since it is not created; an empty setting
			// leaves that side unwritten rather than failing.
			if ((saveTxtIn != null) && (saveTxtIn.length() > 0)) {
				saveInDir = new File(saveTxtIn);
				if (saveInDir.exists() == false) {
					landReport.report(4, 
						saveTxtIn + " フォルダがありません");
					return;
				}
				if (saveInDir.isDirectory() == false) {
					landReport.report(4, 
						saveTxtIn + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ "
					+ saveInDir.getAbsolutePath());
			}
			File saveOutDir = null;
			String saveTxtOut = tinTxtInsidePolygon0Dialog.getSaveTxtOut();
			if ((saveTxtOut != null) && (saveTxtOut.length() > 0)) {
				saveOutDir = new File(saveTxtOut);
				if (saveOutDir.exists() == false) {
					landReport.report(4,
						saveTxtOut + " フォルダがありません");
					return;
				}
				if (saveOutDir.isDirectory() == false) {
					landReport.report(4, 
						saveTxtOut + " はフォルダではありません");
					return;
				}
				landReport.report(3, "出力フォルダ "
					+ saveOutDir.getAbsolutePath());
			}

			// Progress fields: a zero-based current index and a label. For example, the third of
			// 10 files named a.txt reads "3 / 10 a.txt".
			this.measureCountAll = readTxtFileArray.length;
			for (int ii = 0; ii < readTxtFileArray.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + readTxtFileArray.length 
					+ " " + readTxtFileArray[ii].getName();
				File saveInTargetFile = null; //出力ファイル
				if (saveInDir != null) {
					saveInTargetFile = new File(saveInDir,
						readTxtFileArray[ii].getName());
				}
				File saveOutTargetFile = null; //出力ファイル
				if (saveOutDir != null) {
					saveOutTargetFile = new File(saveOutDir,
						readTxtFileArray[ii].getName());
				}

				//.txtを読み込んで内外に分ける
				process04(readTxtFileArray[ii], tile,
					saveInTargetFile, saveOutTargetFile, checkInfo);
				// Cancellation is checked only after a file is fully split and saved, so the file
				// in progress always completes.
				if (measureCanceled) {
					break;
				}
			}

		} else { //ファイル指定
			// File mode checks only that the input exists. The output paths are used exactly as
			// given, and an empty one skips that side.
			String openTxt = tinTxtInsidePolygon0Dialog.getOpenTxt();
			if ((openTxt == null) || (openTxt.length() == 0)) {
				landReport.report(4,
					"入力ファイルが指定されていません");
				return;
			}

			File readTxtFile = new File(openTxt);
			if (readTxtFile.exists() == false) { //ファイルなし
				landReport.report(4,
					readTxtFile.getAbsolutePath() + "がありません");
				return;
			}

			File saveInFile = null; 
			String saveTxtIn = tinTxtInsidePolygon0Dialog.getSaveTxtIn();
			if ((saveTxtIn != null) && (saveTxtIn.length() > 0)) {
				saveInFile = new File(saveTxtIn);
			}
			File saveOutFile = null; 
			String saveTxtOut = tinTxtInsidePolygon0Dialog.getSaveTxtOut();
			if ((saveTxtOut != null) && (saveTxtOut.length() > 0)) {
				saveOutFile = new File(saveTxtOut);
			}
			process04(readTxtFile, tile, saveInFile, saveOutFile, checkInfo);
		}
	}

	private void process04(File readTxtFile, TriPointTile tile,
		File saveInFile, File saveOutFile, CheckInfo checkInfo) {

		TriPoint [] triPointArray = TINTxtReaderUtil.createTriPointArray(
			readTxtFile, landReport, true);

		// Both lists are sized to the full triangle count, since either side may receive every
		// triangle.
		ArrayList<TriPoint> in = new ArrayList<TriPoint>(
			triPointArray.length);
		ArrayList<TriPoint> out = new ArrayList<TriPoint>(
			triPointArray.length);
		// One Point3d is reused for every triangle. Only its x and y are tested, so the split is
		// in plan view and elevation is ignored.
		Point3d center = new Point3d();
		for (int ii = 0; ii < triPointArray.length; ii++) {
			triPointArray[ii].getCenter(center);
			// A triangle that straddles the polygon boundary goes wholly to one side, decided by
			// its center alone. For example, a triangle whose center falls just inside goes to the
			// inside list even if two of its vertices lie outside.
			if (tile.isInTriangle(center.x, center.y)) {
				in.add(triPointArray[ii]);
			} else { //ポリゴンの外にある三角形
				out.add(triPointArray[ii]);
			}
		}

		// Debug output of the two group sizes, formatted by Fmt.insertComma.
		Chk.wrt("TINTxtInsidePolygon0Action::process04 in_ = "
			+ Fmt.insertComma(in.size()));
		Chk.wrt("TINTxtInsidePolygon0Action::process04 out = "
			+ Fmt.insertComma(out.size()));

		// The inside group is written first, then the outside group. A null target file or an
		// empty group is skipped inside processSaveTinTxt.
		processSaveTinTxt(in, saveInFile, checkInfo);
		processSaveTinTxt(out, saveOutFile, checkInfo);

		// Runs once per input file, after both groups are saved.
		appMediator.showReportLastRow();
	}

	//指定範囲のTinを書き込む
	private void processSaveTinTxt(ArrayList <TriPoint> tinTxtList,
		File writeFile, CheckInfo checkInfo) {

		// An empty side, or a side with no output given, writes nothing, so no output file is created for it.
		if (tinTxtList.isEmpty() == true || writeFile == null) { //空リスト
			return;
		}
			
		//三角形点列をwriteFileに書き込む
		TINTxtWriterUtil.saveTinTxt(
			TriPointUtil.systemArraycopy(tinTxtList),
			writeFile, tinTxtInsidePolygon0Dialog.isFirstClassCode(),
			hasLicense, landReport);
	}

	//ポリゴンTinを読み込む
	private TriPointTile openShpFile(double [] area) {
		// Resetting the area first means every failure path below leaves it at 0.
		area[0] = 0;

		String openShp = tinTxtInsidePolygon0Dialog.getOpenShp();
		if ((openShp == null) || (openShp.length() == 0)) {
			landReport.report(4,
				"範囲指定のシェープファイルが指定されていません");
			return null;
		}

		File shpFile = new File(openShp);
		if (shpFile.exists() == false) { //指定範囲ファイルなし
			landReport.report(4,
				"範囲指定のシェープファイル「" + shpFile.getAbsolutePath()
				+ "がありません");
			return null;
		}

		//指定範囲のSHPファイル
		SHPReader shpReader = new SHPReader();
		String [] fieldNames = null;
		Rect2d readMesh = null;
		LandFrame landFrame = appMediator.getLandFrame();
		SHPData shpData = shpReader.readShpFile(shpFile.getAbsolutePath(),
			shpFile.getName(), fieldNames, readMesh, landReport,
			false, landFrame);
		// Cancellation is tested before the null check, so a cancelled read is reported as
		// cancelled rather than as unopenable.
		if (shpReader.isCanceled() == true) { //指定範囲のshpRead中止
			landReport.report(4,
				"範囲指定のシェープファイル「" + shpFile.getAbsolutePath()
					+ "のリードがキャンセルされました");
			return null;
		}
		if (shpData == null) { //指定範囲のshp失敗
			landReport.report(4,
				"範囲指定のシェープファイル「" + shpFile.getAbsolutePath()
				+ "が開けません");
			return null;
		}
		// Only polygon shapefiles can define the inside region; any other shape type ends the run
		// here.
		if (shpData.isPolygon() == false) {
			landReport.report(4,
				"範囲指定のシェープファイル「" + shpFile.getAbsolutePath()
				+ "はポリゴンではありません");
			return null;
		}

		TriPointTile tile = SHPTinUtil.createPolygonTin(shpData, landReport);
		if (tile == null) {
			landReport.report(4,
				"範囲指定のシェープファイル「" + shpFile.getAbsolutePath()
				+ "から判定用のデータ構造が作成できませんでした");
			return null;
		}
		// Area is taken from the shapefile data rather than from the built tile, and is reported
		// in square metres with one decimal.
		area[0] = shpData.getArea2D();
		landReport.report(3,
			"範囲指定シェープファイル " + shpFile.getAbsolutePath()
			+ " 面積=" + Fmt.fmt(area[0], 1) + "㎡");
		return tile;
	}

	//ポリゴンTinを読み込む
	private TriPointTile openDxfFile(double [] area, CheckInfo checkInfo) {
		area[0] = 0;

		String openDxf = tinTxtInsidePolygon0Dialog.getOpenDxf();
		if ((openDxf == null) || (openDxf.length() == 0)) {
			landReport.report(4,
				"範囲指定のDXFファイルが指定されていません");
			return null;
		}

		File dxfFile = new File(openDxf);
		if (dxfFile.exists() == false) { //指定範囲ファイルなし
			landReport.report(4,
				"範囲指定のDXFファイル「" + dxfFile.getAbsolutePath()
				+ "がありません");
			return null;
		}

		// Reads the DXF without displaying it. A null result returns with no report here, unlike
		// the other failure paths in this method.
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,
			appMediator);
		if (dxfData == null) {
			return null;
		}

		// A null tile means no closed polyline was found to form the polygon. Here the area comes
		// from the tile itself.
		TriPointTile tile = DXFDataUtil.createTriPointTile(dxfData,
			null, checkInfo);
		if (tile == null) {
			landReport.report(4,
				"範囲指定のポリゴンのDXF "
				+ dxfFile.getAbsolutePath()
				+ "には閉じたポリラインがありません");
			return null;
		}
		area[0] = tile.getArea2D();
		return tile;
	}

}
