/*
 * Reads DXF drawings, replaces the overlapping closed polylines on each layer with their boolean
 * union, and writes the result to a new DXF file. Processing runs for one file or for every ".dxf"
 * file in a folder. The dialog (interactive) or an ini file (batch) supplies the settings, and
 * process00 then runs the chain process01 → process04 once per file. process10 → process12 then
 * work layer by layer: they union the polylines, keep only the ones that take part in an overlap,
 * add the union outlines, and flag the originals as deleted. The caller's two CheckInfo objects
 * collect each polyline from before and after the union. The Rect3d collects the combined bounding
 * box of every file that was read.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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
 * DXFポリライン(閉じたポリライン)をブーリアン演算の和で結合する機能
 */
public class DXFPolygonUnion0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	private static final String MENU_NAME = "DXFの閉じたポリラインを結合";

	/**
	 * All polyline vertices get this Z before the union, so the area calculation ignores elevation
	 * and works only in the XY plane.
	 */
	private static final double ELEVATION_ZERO = 0;

	/** DXFポリゴン合成ダイアログ */
	private DXFPolygonUnion0Dialog dxfPolygonUnion0Dialog;

	/**
	 * コンストラクタ
	 * @param isAdd
	 * @param appMediator 全体の環境
	 */
	public DXFPolygonUnion0Action(boolean isAdd, AppMediator appMediator) {
		super(MENU_NAME, isAdd, appMediator);
	}

	//--------------------------------------------------------------------
	// 処理の入口、ライセンス確認
	//--------------------------------------------------------------------

	private void processCheckLicense() {
		// Sets the flag only when the license check passes and leaves it as it is otherwise.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//--------------------------------------------------------------------
	// 実行開始のメイン処理
	//--------------------------------------------------------------------

	/**
	 * 通常実行のメイン処理として、オーバライドするメソッド
	 * @return 実行OKかどうかの判定
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user may still continue after confirming. The output is then
		// written with a limited-license flag (see process04).
		if (!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
			if (!appMediator.showConfirmDialog(title, message)) {
				return false;
			}
		}

		//-----------------------------------------------
		// ini ファイル TXTファイルのパラメータ取得
		//-----------------------------------------------

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only the first time. Later calls reuse it and
		// only re-run initialize, so the dialog keeps its size and position between runs.
		if (dxfPolygonUnion0Dialog == null) {
			dxfPolygonUnion0Dialog = new DXFPolygonUnion0Dialog(MENU_NAME, className, null, appMediator);
			dxfPolygonUnion0Dialog.initialize();
			dxfPolygonUnion0Dialog.pack();
			dxfPolygonUnion0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfPolygonUnion0Dialog.initialize();
		}

		dxfPolygonUnion0Dialog.setVisible(true);

		// processDialog returns false if the user cancels here or at the license prompt.
		if (!dxfPolygonUnion0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	//--------------------------------------------------------------------
	// バッチ処理による実行開始のメイン処理
	//--------------------------------------------------------------------

	/**
	 * バッチ処理による実行開始のメイン処理
	 * @param inputIniFile 個別の設定のIniFile
	 * @param reportable
	 */
	public void processDialogForBatch(File inputIniFile, Reportable reportable) {
		// Batch mode shows no license prompt and no dialog. The dialog object is used only to hold
		// the settings loaded from the ini file.
		processCheckLicense();

		//-----------------------------------------------
		// ini ファイル TXTファイルのパラメータ取得
		//-----------------------------------------------

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// A new dialog takes the ini file in its constructor. A reused dialog gets it through
		// updateIni before initialize, so each batch run reads its own settings.
		if (dxfPolygonUnion0Dialog == null) {
			dxfPolygonUnion0Dialog = new DXFPolygonUnion0Dialog(MENU_NAME, className, inputIniFile, appMediator);
			dxfPolygonUnion0Dialog.initialize();
			dxfPolygonUnion0Dialog.pack();
			dxfPolygonUnion0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfPolygonUnion0Dialog.updateIni(true, inputIniFile);
			dxfPolygonUnion0Dialog.initialize();
		}
	}

	//--------------------------------------------------------------------
	// 出力の処理
	//--------------------------------------------------------------------

	/**
	 * 出力の処理
	 * @param beforeUnionInfo 結合前の閉じたポリラインの情報
	 * @param afterUnionInfo 結合後の閉じたポリラインの情報
	 * @param wholeRect3d 全体範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo, Rect3d wholeRect3d) {
		// Always returns true, even when process03 stops early on a bad path. Problems are
		// reported only through landReport.
		process01(beforeUnionInfo, afterUnionInfo, wholeRect3d);
		return true;
	}

	/** 処理01 */
	private void process01(CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo, Rect3d wholeRect3d) {
		//-----------------------------------------------
		// ライセンス
		//-----------------------------------------------

		if (!hasLicense) {
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		}

		process02(beforeUnionInfo, afterUnionInfo, wholeRect3d);
	}

	/** 処理02 */
	private void process02(CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo, Rect3d wholeRect3d) {
		// The setting is only reported here. process04 reads it again for each file, and files are
		// rewritten even when the union is turned off.
		boolean isProcessBooleanUnion = dxfPolygonUnion0Dialog.isProcessBooleanUnion();

		landReport.report(3, "閉じたポリラインを結合する（ブーリアン演算の和）） = " + isProcessBooleanUnion);

		process03(beforeUnionInfo, afterUnionInfo, wholeRect3d);
	}

	/**
	 * 処理03
	 * @param beforeUnionInfo 結合前の閉じたポリラインの情報
	 * @param afterUnionInfo 結合後の閉じたポリラインの情報
	 * @param wholeRect3d 全体範囲
	 */
	public void process03(CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo, Rect3d wholeRect3d) {
		// A false value means folder mode, where every ".dxf" file in the input folder is
		// processed. A true value means a single input file.
		if (!dxfPolygonUnion0Dialog.isFileOrFolderFile()) {
			// フォルダがある場合

			//-----------------------------------------------
			// 入力フォルダ
			//-----------------------------------------------

			String openDxf = dxfPolygonUnion0Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			File openDxfFile = new File(openDxf);
			if (!openDxfFile.exists()) {
				landReport.report(4, openDxf + " フォルダがありません");
				return;
			}

			// フォルダの場合
			if (!openDxfFile.isDirectory()) {
				landReport.report(4, openDxf + " フォルダではありません");
				return;
			}

			// listFiles returns null when the path cannot be listed, so null and empty are handled
			// alike.
			File[] files = openDxfFile.listFiles();
			if (files == null || files.length == 0) {
				landReport.report(4, openDxf + " フォルダにファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + openDxfFile.getAbsolutePath());

			ArrayList<File> arrayList = new ArrayList<File>(files.length);

			for (int ii = 0; ii < files.length; ii++) {
				// Only entries whose extension matches "dxf" are kept. Other entries, including
				// subfolders without that extension, are skipped.
				if (StringUtil.isSameExtension(files[ii].getName(), "dxf")) {
					arrayList.add(files[ii]);
				}
			}

			if (arrayList.isEmpty()) {
				landReport.report(4, openDxf + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}

			Object[] nativeArray = arrayList.toArray();

			File[] openDxfFiles = new File[nativeArray.length];

			// The copy works because every element in the list is a File.
			System.arraycopy(nativeArray, 0, openDxfFiles, 0, nativeArray.length);

			//-----------------------------------------------
			// 出力のDXFファイル
			//-----------------------------------------------

			String saveDxf = dxfPolygonUnion0Dialog.getSaveDxf();
			// In folder mode the output path must be an existing folder. It is not created here.
			File saveDxfFolder = new File(saveDxf);
			if (!saveDxfFolder.exists()) {
				landReport.report(4, saveDxfFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			// Progress counters: the current index is zero-based, while the shown text is
			// one-based. For example, the second of five files shows "2 / 5 name.dxf".
			measureCountAll = openDxfFiles.length;

			for (int ii = 0; ii < openDxfFiles.length; ii++) {
				// Cancellation is checked before each file, so a file that is already being
				// processed always finishes.
				if (measureCanceled) {
					break;
				}

				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + openDxfFiles.length + " " + openDxfFiles[ii].getName();

				// Each output file keeps the input file's name inside the output folder, and an
				// existing file of that name is written over.
				File outputFile = new File(saveDxfFolder, openDxfFiles[ii].getName());

				process04(openDxfFiles[ii], outputFile, beforeUnionInfo, afterUnionInfo, wholeRect3d);
			}

			if (measureCanceled) {
				return;
			}

		} else {
			// ファイルの場合

			//-----------------------------------------------
			// 入力のDXFファイル
			//-----------------------------------------------

			String openDxf = dxfPolygonUnion0Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			File openDxfFile = new File(openDxf);
			if (!openDxfFile.exists()) {
				landReport.report(4, openDxf + " ファイルがありません");
				return;
			}

			// ファイルでない場合
			if (!openDxfFile.isFile()) {
				landReport.report(4, openDxf + " ファイルではありません");
				return;
			}

			landReport.report(3, "入力ファイル " + openDxfFile.getAbsolutePath());

			//-----------------------------------------------
			// 出力のDXFファイル
			//-----------------------------------------------

			String saveDxf = dxfPolygonUnion0Dialog.getSaveDxf();

			// If the extension is not "dxf", ".dxf" is appended. For example, "out" becomes
			// "out.dxf" and "out.txt" becomes "out.txt.dxf".
			if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
				saveDxf = saveDxf + ".dxf";
			}

			File saveDxfFile = new File(saveDxf);

			process04(openDxfFile, saveDxfFile, beforeUnionInfo, afterUnionInfo, wholeRect3d);
		}
	}

	/**
	 * 処理04
	 *
	 * @param inputFile 入力のDXFファイル
	 * @param outputFile 出力のDXFファイル
	 * @param beforeUnionInfo 結合前の閉じたポリラインの情報
	 * @param afterUnionInfo 結合後の閉じたポリラインの情報
	 * @param wholeRect3d 全体範囲
	 */
	private void process04(File inputFile, File outputFile, CheckInfo beforeUnionInfo,
			CheckInfo afterUnionInfo, Rect3d wholeRect3d) {
		// If reading fails this returns without a report or output, and the next file in the
		// folder is still processed.
		DXFData inputDxfData = DXFReadUtil.readDxfFileWithoutDisplay(inputFile, true, appMediator);
		if (inputDxfData == null) {
			return;
		}

		// The shared Rect3d is expanded with each file's bounding box, so after a folder run it
		// covers all the files that were read.
		landReport.reportOpen(inputFile);

		// 全体範囲の更新
		wholeRect3d.expand(inputDxfData.getBoundingBox());

		int decimalPlace = dxfPolygonUnion0Dialog.getDecimalPlace();
		// The same number of decimal places applies to X, Y and Z. It is set on every file, even
		// when the union is skipped.
		inputDxfData.setDecimals(decimalPlace, decimalPlace, decimalPlace);

		if (dxfPolygonUnion0Dialog.isProcessBooleanUnion()) {
			process10(inputDxfData, beforeUnionInfo, afterUnionInfo);
		}

		ArrayList[][] layerEntityList = null;
		// The flag passed is the negation of hasLicense, so it is true only when no license is
		// set.
		boolean license = !hasLicense;
		// A null layer entity list is passed. The file is written whether or not any layer
		// changed.
		boolean result = inputDxfData.writeToFile(outputFile.getAbsolutePath(), layerEntityList, license, landReport);
		if (result) {
			landReport.reportSave(outputFile);
		}
	}

	private void process10(DXFData dxfData, CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo) {
		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		// A file without layers is only logged and is still written by process04.
		if (dxfLayerArray == null || dxfLayerArray.length == 0) {
			ErrorLog.println("DXFPolygonUnion0Action::process10 dxfLayer is null");
			return;
		}

		//------------------------------------------------------------------------------
		// レイヤ毎に処理します
		//------------------------------------------------------------------------------

		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			// Each layer is unioned on its own, so polylines on different layers are never
			// combined.
			process11(dxfData, dxfLayerArray[ii], beforeUnionInfo, afterUnionInfo);
		}
	}

	/**
	 * 処理11
	 * @param dxfData DXF Dataオブジェクト
	 * @param dxfLayer DXFレイヤオブジェクト
	 * @param beforeUnionInfo 結合前の閉じたポリラインの情報
	 * @param afterUnionInfo 結合後の閉じたポリラインの情報
	 */
	private void process11(DXFData dxfData, DXFLayer dxfLayer, CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo) {
		//------------------------------------------------------------------------------
		// 閉じたポリライン
		//------------------------------------------------------------------------------

		DXFPolyline[] dxfPolyline0 = dxfLayer.getPolygonArray();
		// Only the layer's closed polylines are used. A single polyline has nothing to merge with,
		// so the layer is left unchanged.
		if (dxfPolyline0 == null || dxfPolyline0.length == 0) {
			return;
		}

		Chk.wrt("DXFPolygonUnion0Action::process11"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " dxfPolyline0 = " + dxfPolyline0.length);

		if (dxfPolyline0.length == 1) {
			return;
		}

		//------------------------------------------------------------------------------
		// 結合対象のポリゴン
		//------------------------------------------------------------------------------

		//-----------------------------------------------
		// 閉じたポリライン0 polygonOutside0
		//-----------------------------------------------

		PolygonOutside[] polygonOutside0 = new PolygonOutside[dxfPolyline0.length];

		for (int ii = 0; ii < dxfPolyline0.length; ii++) {
			// The first union over all of the layer's polylines is used only to find polylines
			// that do not overlap anything else.
			Polyline3d polyline3d = dxfPolyline0[ii].createPolyline3d();
			polyline3d.setZ(ELEVATION_ZERO);
			polygonOutside0[ii] = new PolygonOutside(polyline3d);
		}

		//-----------------------------------------------
		// 加算 ポリゴンのポリゴン面積filter getAddition
		//-----------------------------------------------

		PolygonOutside[] polygonOutside1 = PolygonAreaUtil.getAddition(polygonOutside0);
		// A null or empty union ends this layer with only a log entry, and nothing is changed.
		if (polygonOutside1 == null || polygonOutside1.length == 0) {
			ErrorLog.println("DXFPolygonUnion0Action::process11 polygonOutside1 is null");
			return;
		}

		Chk.wrt("DXFPolygonUnion0Action::process11"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " polygonOutside1 = " + polygonOutside1.length);

		//-----------------------------------------------
		// ArrayList 結合対象のポリゴン (和と同じ辺を持つ単独のポリゴンは除く)
		//-----------------------------------------------

		ArrayList<DXFPolyline> arrayList1 = new ArrayList<DXFPolyline>(dxfPolyline0.length);

		// An input polyline is dropped from the merge set when hasSameSegment finds it matching
		// the outline of any union result. The logs name these "standalone". For example, if A and
		// B overlap and C is separate, C matches its own union outline and is dropped, so only A
		// and B are passed on.
		for (int ii = 0; ii < dxfPolyline0.length; ii++) {
			boolean isCancel = false;

			for (int jj = 0; jj < polygonOutside1.length; jj++) {
				Polyline3d polyline3d = polygonOutside1[jj].createPolyline3d();
				if (polyline3d.hasSameSegment(dxfPolyline0[ii].getCount(),
						dxfPolyline0[ii].getX(), dxfPolyline0[ii].getY(), false, true)) {
					isCancel = true;
					break;
				}
			}

			if (isCancel) {
				Chk.wrt("DXFPolygonUnion0Action::process11"
						+ " file " + dxfData.getFileName()
						+ " layer = " + dxfLayer.getLayerName()
						+ " standalone ii=" + ii);
			} else {
				arrayList1.add(dxfPolyline0[ii]);
			}
		}

		Chk.wrt("DXFPolygonUnion0Action::process11"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " arrayList1.size = " + arrayList1.size());

		// If every polyline is standalone there is nothing to merge, and the layer stays as read.
		if (arrayList1.isEmpty()) {
			return;
		}

		//-----------------------------------------------
		// 結合対象のポリゴン
		//-----------------------------------------------

		DXFPolyline[] dxfPolyline1 = DXFPolylineUtil.systemArraycopy(arrayList1);

		Chk.wrt("DXFPolygonUnion0Action::process11"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " dxfPolyline1 = " + dxfPolyline1.length);

		//------------------------------------------------------------------------------
		// 和
		//------------------------------------------------------------------------------

		process12(dxfData, dxfLayer, dxfPolyline1, beforeUnionInfo, afterUnionInfo);
	}

	/**
	 * 処理12
	 *
	 * @param dxfData
	 * @param dxfLayer
	 * @param dxfPolyline
	 * @param beforeUnionInfo 結合前の閉じたポリラインの情報
	 * @param afterUnionInfo 結合後の閉じたポリラインの情報
	 */
	private void process12(DXFData dxfData, DXFLayer dxfLayer, DXFPolyline[] dxfPolyline,
			CheckInfo beforeUnionInfo, CheckInfo afterUnionInfo) {
		// The union is computed again over just the overlapping subset. This time its outlines
		// become the new geometry.
		PolygonOutside[] polygonOutside0 = new PolygonOutside[dxfPolyline.length];

		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			Polyline3d polyline3d = dxfPolyline[ii].createPolyline3d();
			polyline3d.setZ(ELEVATION_ZERO);
			polygonOutside0[ii] = new PolygonOutside(polyline3d);
		}

		//-----------------------------------------------
		// 加算 ポリゴンのポリゴン面積filter getAddition
		//-----------------------------------------------

		PolygonOutside[] polygonOutside1 = PolygonAreaUtil.getAddition(polygonOutside0);
		if (polygonOutside1 == null || polygonOutside1.length == 0) {
			ErrorLog.println("DXFPolygonUnion0Action::process12 polygonOutside1 is null");
			return;
		}

		Chk.wrt("DXFPolygonUnion0Action::process12"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " polygonOutside1 = " + polygonOutside1.length);

		//-----------------------------------------------
		// 色読み込み
		//-----------------------------------------------

		int colorNumber = DXFColorTable.BYLAYER;

		// The color of the result is the first explicit color in input order. BYBLOCK and BYLAYER
		// are skipped. For example, the colors BYLAYER, 3, 5 give 3. If no input has an explicit
		// color, BYLAYER is used.
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			int colorNumber0 = dxfPolyline[ii].getColorNumber();
			if (colorNumber0 == DXFColorTable.BYBLOCK || colorNumber0 == DXFColorTable.BYLAYER) {
				continue;
			}

			colorNumber = colorNumber0;
			break;
		}

		Chk.wrt("DXFPolygonUnion0Action::process12"
				+ " file " + dxfData.getFileName()
				+ " layer = " + dxfLayer.getLayerName()
				+ " colorNumber = " + colorNumber);

		//-----------------------------------------------
		// 和のオブジェクトの登録
		//-----------------------------------------------

		int count = 0;

		// A union result can contain several outlines, and each one is checked on its own.
		for (int ii = 0; ii < polygonOutside1.length; ii++) {
			Polyline3d[] polyline3d11 = polygonOutside1[ii].getPolyline3dAll();
			for (int jj = 0; jj < polyline3d11.length; jj++) {
				double area = polyline3d11[jj].getArea2D();
				// Only outlines with a positive signed 2D area are added to the layer and counted.
				// Outlines whose area is zero or negative are left out.
				if (area > 0) {
					dxfLayer.addPolygon(polyline3d11[jj], colorNumber);
					count++;

					// afterUnionInfo gets a clone instead of the instance passed to addPolygon.
					Polyline3d polyline22 = (Polyline3d) polyline3d11[jj].clone();

					//-----------------------------------------------
					// 変数
					//-----------------------------------------------

					Point3d position = polyline22.getFirstPoint();
					String message = "結合後の閉じたポリライン";
					message += " ファイル名 = " + dxfData.getFileName();
					message += " レイヤ = " + dxfLayer.getLayerName();
					message += " 頂点数 = " + Fmt.insertComma(polyline22.size());
					message += " 面積 = " + Fmt.fmt(area, 1);

					// count serves both as the entry number and as the total of added outlines in
					// the final report.
					afterUnionInfo.addInfo(count, message, polyline22, position, polyline22);
				}
			}
		}

		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			Polyline3d polyline3d = dxfPolyline[ii].createPolyline3d();
			Point3d position = polyline3d.getFirstPoint();
			double area = polyline3d.getArea2D();
			// Here the absolute area is reported, so each input polyline shows a positive area
			// whatever its vertex order.
			if (area < 0) {
				area = -area;
			}

			//-----------------------------------------------
			// 変数
			//-----------------------------------------------

			String message = "結合前の閉じたポリライン";
			message += " ファイル名 = " + dxfData.getFileName();
			message += " レイヤ = " + dxfLayer.getLayerName();
			message += " 頂点数 = " + Fmt.insertComma(polyline3d.size());
			message += " 面積 = " + Fmt.fmt(area, 1);

			// Numbering restarts at 1 for each layer and file, so numbers in beforeUnionInfo repeat
			// across layers. count in afterUnionInfo restarts the same way.
			beforeUnionInfo.addInfo(ii + 1, message, polyline3d, position, polyline3d);
		}

		//-----------------------------------------------
		// レポート
		//-----------------------------------------------

		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			// The merged originals are only flagged as deleted, not removed from the layer. The
			// new union outlines added above replace them in the output.
			dxfPolyline[ii].setDeleted(true);
		}

		// Three report lines per layer give the number of inputs, the number of outlines added and
		// the color number used.
		landReport.report(3, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName() + " 重なって結合処理の対象の閉じたポリライン(結合前) = " + dxfPolyline.length);
		landReport.report(3, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName() + " 重なって結合処理の対象の閉じたポリライン(結合後) = " + count);
		landReport.report(3, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName() + " 重なって結合処理の対象の閉じたポリライン(結合後) 色番号 = " + colorNumber);
	}
}
