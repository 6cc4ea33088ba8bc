/*
 * Reassigns the contour polylines of one DXF layer to two destination layers by elevation, for a
 * single file or for every ".dxf" file in a folder. processDialog (interactive) or
 * processDialogForBatch prepares a shared dialog, which later supplies the source layer, the two
 * destination layer names, the two spacings and the paths. process00 then runs a fixed chain:
 * process01 notes a missing license, process02 reports the parameters, process03 picks file or
 * folder mode, process04 reads and writes each file, and process05 moves the polylines. Progress
 * text, counters and the cancel flag are fields inherited from the base action and are polled
 * between steps.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntityUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFLayeringContour0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	/** 機能のメニュー名 */
	private static final String MENU_NAME = "DXFの等高線をレイヤ分け";
	/** ダイアログ */
	private DXFLayeringContour0Dialog dxfLayeringContour0Dialog;

	/// コンストラクタ
	public DXFLayeringContour0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
		// processCheckLicense can later switch this flag to true but never back to false, so a
		// licensed state persists for the action's lifetime.
		this.hasLicense = hasLicense;
	}

	
	
	/// ライセンス設定をチェック
	private void processCheckLicense()
	{
		// オプション
		if ( OptOpt.option_fukken_co_jp_20160723()) {
			// Either the option check or the license check is enough to unlock full output.
			hasLicense	= true;
		}
		// ライセンス
		if (AppOpt.isLicenseOK()) {
			hasLicense	= true;
		}
	}
	
	
	
	/// ダイアログ
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still continue, and the output is then written in
			// limited form in process04.
			boolean sts	= appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!sts) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just re-initialize it, so
		// it keeps its first size and position.
		if (dxfLayeringContour0Dialog == null) {
			dxfLayeringContour0Dialog = new DXFLayeringContour0Dialog(MENU_NAME,
							className, null, appMediator);
			dxfLayeringContour0Dialog.initialize();
			dxfLayeringContour0Dialog.pack();
			dxfLayeringContour0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfLayeringContour0Dialog.initialize();
		}
		dxfLayeringContour0Dialog.setVisible(true);

		// 実行
		if (!dxfLayeringContour0Dialog.isOK()) {
			return false;
		}

		// True only when the dialog was confirmed, which is what lets the caller go on to
		// process00.
		return true;
	}

	/// ダイアログ
	public void processDialogForBatch(File dir, Reportable rep)
	{
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Batch mode never shows the dialog: the directory goes to the constructor on first use,
		// or to updateIni before initialize on reuse.
		if (dxfLayeringContour0Dialog == null) {
			dxfLayeringContour0Dialog = new DXFLayeringContour0Dialog(MENU_NAME,
							className, dir, appMediator);
			dxfLayeringContour0Dialog.initialize();
			dxfLayeringContour0Dialog.pack();
			dxfLayeringContour0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfLayeringContour0Dialog.updateIni(true, dir);
			dxfLayeringContour0Dialog.initialize();
		}
	}

	


	/// メイン
	@Override
	public boolean process00(CheckInfo chkInfoA, CheckInfo chkInfoB, Rect3d boundRect3d)
	{
		// Always returns true; every failure below is only written to the report.
		process01(chkInfoA, chkInfoB, boundRect3d);
	
		return true;
	}
	

	/// メイン
	private void process01(CheckInfo chkInfoA, CheckInfo chkInfoB, Rect3d boundRect3d)
	{
		if (!hasLicense) {
			// Throughout, report level 4 carries problems and level 3 carries information.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(chkInfoA, chkInfoB, boundRect3d);
	}
	

	/// メイン
	private void process02(CheckInfo chkInfoA, CheckInfo chkInfoB, Rect3d boundRect3d)
	{
		// 対象のレイヤ名
		String layersrc	= dxfLayeringContour0Dialog.getLayerNameSrc();
		// These values are only reported here; process05 reads them from the dialog again for each
		// file.
		landReport.report(3, "対象のレイヤ名 = " + layersrc);

		// 計曲線
		String layerNameDst7101 = dxfLayeringContour0Dialog.getLayerNameDst7101();
		String layerNameDst7102 = dxfLayeringContour0Dialog.getLayerNameDst7102();
		landReport.report(3, "計曲線のレイヤ = " + layerNameDst7101);
		landReport.report(3, "主曲線のレイヤ = " + layerNameDst7102);

		int contourSpacing7101	= dxfLayeringContour0Dialog.getConterSpacing7101();
		int contourSpacing7102	= dxfLayeringContour0Dialog.getConterSpacing7102();
		landReport.report(3, "計曲線の間隔 = " + contourSpacing7101 + " メートル");
		landReport.report(3, "主曲線の間隔 = " + contourSpacing7102 + " メートル");

		process03(chkInfoA, chkInfoB, boundRect3d);
	}
	

	/// メイン
	public void process03(CheckInfo chkInfoA, CheckInfo chkInfoB, Rect3d boundRect3d)
	{
		// 「ファイル or フォルダ」
		boolean isOneFile	= dxfLayeringContour0Dialog.isFileOrFolderFile();
		if (!isOneFile) {		// 「フォルダ」
			// 入力フォルダ
			String openPath	= dxfLayeringContour0Dialog.getOpenDxf();
			// 指定されているか
			if (openPath == null || openPath.length() == 0 ) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			// あるか
			File openFile	= new File(openPath);
			if (!openFile.exists()) {
				landReport.report(4, openPath + " フォルダがありません");
				return;
			}
			// フォルダか
			if (!openFile.isDirectory()) {
				landReport.report(4, openPath + " フォルダではありません");
				return;
			}
			// 「.dxf」のファイルがあるか
			File[] files	= openFile.listFiles();
			// listFiles returns null when the directory cannot be read, so both null and empty
			// stop the run.
			if (files == null || files.length == 0) {
				landReport.report(4, openPath + " フォルダにファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + openFile.getAbsolutePath());

			// .dxf だけフィルターする
			ArrayList<File> vect	= new ArrayList<File>(files.length);
			for (int ii = 0; ii < files.length; ii++) {
				String name	= files[ii].getName();
				// The extension test on the name picks the files; subfolders and other files are
				// skipped without a message.
				if (!StringUtil.isSameExtension(name, "dxf")) {
					continue;
				}
				vect.add(files[ii]);
			}
			if (vect.isEmpty()) {
				landReport.report(4, openPath + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}
			// inputFiles を新しく確保
			Object[] tmpArray	= vect.toArray();
			// toArray() without an argument yields Object[], so the elements are copied into a
			// typed File[].
			File[] inputFiles	= new File[tmpArray.length];
			System.arraycopy(tmpArray, 0, inputFiles, 0, tmpArray.length);
			
			String saveDxf		= dxfLayeringContour0Dialog.getSaveDxf();	// 出力先のフォルダ
			final File saveFolder	= new File(saveDxf);
			// 出力先のフォルダがあるか
			if (!saveFolder.exists()) {
				landReport.report(4, saveFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}
			// 出力フォルダは同じフォルダの可能性があり、inputFiles を使う
			for (int ii = 0; ii < inputFiles.length; ii++) {
				// 現在のファイル
				measureString0	= (ii + 1) + " / " + inputFiles.length
								+ " " + inputFiles[ii].getName();
				// Each output keeps its input's file name, so when the input and output folders
				// are the same, the output path equals the input path.
				File outFile	= new File(saveFolder, inputFiles[ii].getName());
				// ファイルの処理
				process04(inputFiles[ii], outFile, chkInfoA, chkInfoB, boundRect3d);
			}
			if (measureCanceled) {
				return;
			}

			return;
		}

		// 「ファイル」
		String openDxf	= dxfLayeringContour0Dialog.getOpenDxf();
		// ファイル指定されているか
		if (openDxf == null || openDxf.length() == 0 ) {
			// Only this case uses a warning dialog; the other checks write to the report.
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		// ファイルがあるか
		File openFile	= new File(openDxf);
		if (!openFile.exists()) {
			landReport.report(4, openDxf + " ファイルがありません");
			return;
		}
		// ファイルか
		if (!openFile.isFile()) {
			landReport.report(4, openDxf + " ファイルではありません");
			return;
		}
		landReport.report(3, "入力ファイル " + openFile.getAbsolutePath());

		String saveDxf	= dxfLayeringContour0Dialog.getSaveDxf();
		// In file mode the save path names the output file itself, whereas in folder mode it names
		// a folder.
		File saveFile	= new File(saveDxf);
		// ファイルの処理
		process04(openFile, saveFile, chkInfoA, chkInfoB, boundRect3d);
	}
	
	/// メイン
	private void process04(File openFile, File saveFile, CheckInfo chkInfoA, CheckInfo chkInfoB, Rect3d boundRect3d)
	{
		// 読み込みのみで画面に出力しない
		DXFData dxfData	= DXFReadUtil.readDxfFileWithoutDisplay(openFile, true, appMediator);
		// A failed read skips the file silently, and nothing is written for it.
		if (dxfData == null) {
			return ;
		}
		if (measureCanceled) {
			return;
		}

		// 全範囲を取得
		Rect3d rect3d	= dxfData.getBoundingBox();
		// The bounds of every processed file build up in the caller's rectangle, so in folder mode
		// it ends up covering all of them.
		boundRect3d.expand(rect3d);

		// 等高線をレイヤ分けする
		process05(dxfData, chkInfoA, chkInfoB);
		
		if (measureCanceled) {
			return;
		}


		// 出力
		ArrayList[][] layerEntityList	= null;
		// A null entity list is passed together with the limited-output flag, which holds exactly
		// when no license was found.
		boolean limitedOutput	= !hasLicense;
		boolean written	= dxfData.writeToFile(saveFile.getAbsolutePath(), layerEntityList, limitedOutput, landReport);
		if (written) {
			landReport.reportSave(saveFile);
		}
	}
	
	/// メイン
	private void process05(DXFData dxfData, CheckInfo chkInfoA, CheckInfo chkInfoB)
	{
		// 初期化
		consecutiveChecked	= 0;
		
		// 対象のレイヤ
		String layerNameSrc	= dxfLayeringContour0Dialog.getLayerNameSrc();
		// A file without the source layer is reported here but is still written out unchanged by
		// process04.
		DXFLayer dxfLayer	= dxfData.getDxfLayer(layerNameSrc);
		// レイヤがあるか
		if (dxfLayer == null) {
			landReport.report(4, dxfData.getFullName() + " レイヤ " + layerNameSrc + "　がありません");
			return ;
		}
		DXFPolyline[] dxfPolylineArray	= dxfLayer.getPolylineArray();

		// 対象となる POLYLINE があるか
		if (dxfPolylineArray == null || dxfPolylineArray.length == 0) {
			landReport.report(4, dxfData.getFullName() + " レイヤ " + layerNameSrc + "　には、POLYLINE がありません");
			return;
		}
		
		Chk.wrt("DXFLayeringContour0Action::process05 dxfPolyline length = " + Fmt.insertComma(dxfPolylineArray.length));

		// 変更のためのDXFコード
		int dxfLayer2Code_Contour_7101	= 9;
		int dxfLayer2Code_Contour_7102	= 8;

		// 計曲線の間隔
		int contourSpacing7101	= dxfLayeringContour0Dialog.getConterSpacing7101();
		// 主曲線の間隔
		int contourSpacing7102	= dxfLayeringContour0Dialog.getConterSpacing7102();

		// 計曲線、主曲線のレイヤ名
		String layerNameDst7101	= dxfLayeringContour0Dialog.getLayerNameDst7101();
		String layerNameDst7102	= dxfLayeringContour0Dialog.getLayerNameDst7102();

		int countDst7101	= 0;
		int countDst7102	= 0;
		int countNotChanged	= 0;
		measureCountAll	= dxfPolylineArray.length;
		for (int ii = 0; ii < dxfPolylineArray.length; ii++) {
			// The counter is zero-based while the progress text below is one-based.
			measureCountCurrent	= ii;
			measureString1	= (ii + 1) + " / " + dxfPolylineArray.length;



			// Polylines whose vertices differ in Z are skipped and fall into none of the three
			// tallies.
			if (!dxfPolylineArray[ii].isSameZ()) {
				Chk.wrt("DXFLayeringContour0Action::process05 not same z ii = " + ii);
				continue;
			}

			double z0	= dxfPolylineArray[ii].getFirstZ();
			// With spacings of 50 and 10, a z1 of 150 goes to the first layer, 130 to the second,
			// and 125 stays unchanged. Because the first test runs first, 100 (a multiple of both)
			// goes to the first layer. Zero and negative multiples also give a remainder of 0,
			// while a spacing of 0 throws ArithmeticException.
			int z1	= Geom1d.getIntFromCoordinate(z0, 1.0);
			if (z1 % contourSpacing7101 == 0) {
				// レイヤがなければ作る。
				if (!dxfData.hasDxfLayer(layerNameDst7101)) {
					// Destination layers are created lazily, only when the first polyline
					// qualifies, so a file with no match gets no new layer.
					dxfData.addLayer(layerNameDst7101, dxfLayer2Code_Contour_7101, 0);
				}
				// A false result is counted as unchanged rather than as a move.
				boolean moved	= DXFEntityUtil.processChangeLayerString(dxfPolylineArray[ii], layerNameDst7101, null, null);
				if (moved) {
					countDst7101++;
				} else {
					countNotChanged++;
				}
			} else if (z1 % contourSpacing7102 == 0) {
				// レイヤがなければ作る。
				if (!dxfData.hasDxfLayer(layerNameDst7102)) {
					dxfData.addLayer(layerNameDst7102, dxfLayer2Code_Contour_7102, 0);
				}
				boolean moved	= DXFEntityUtil.processChangeLayerString(dxfPolylineArray[ii], layerNameDst7102, null, null);
				if (moved) {
					countDst7102++;
				} else {
					countNotChanged++;
				}
			} else {
				Chk.wrt("DXFLayeringContour0Action::process05 not support z0 = " + z0 + " z1 = " + z1);
				countNotChanged++;
			}
			
			// Cancelling mid-loop returns before the summary, so no counts are reported for a
			// partly processed file.
			if (measureCanceled) {
				return;
			}



		}
		
		// 結果を出力
		landReport.report(3, " レイヤ " + layerNameDst7101 + " に変更したポリラインの数 = " + Fmt.insertComma(countDst7101));
		landReport.report(3, " レイヤ " + layerNameDst7102 + " に変更したポリラインの数 = " + Fmt.insertComma(countDst7102));
		landReport.report(3, " レイヤを変更しなかったポリランの数 = " + Fmt.insertComma(countNotChanged));

		// Scrolls the report view so the summary rows just written are visible.
		appMediator.showReportLastRow();
		return;
	}


}
