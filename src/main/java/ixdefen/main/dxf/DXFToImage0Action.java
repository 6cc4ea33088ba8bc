/*
 * Renders every DXF file in a chosen folder into a raster image and saves it as PNG, TIFF and/or
 * JPG, each with a world file. The image is drawn over a same-named background JPG if one exists,
 * or over a blank canvas. processDialog or processDialogForBatch first sets up the shared dialog
 * and license flag. process00 then hands off to process01, which checks folders and loops over the
 * files with progress reporting. process02 renders and saves one file. The dialog field is the
 * only source of folders and options for a run.
 */
package ixdefen.main.dxf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DXFをAutoCADなしで画像作成する処理
 * 背景画像にするだけの処理をする
 *
 */
public class DXFToImage0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 機能名 */
	private static final String MENU_NAME = "DXFから画像作成";

	/** 背景画像がない場合の画像の大きさ */
	private static final int IMAGE_SIZE_X = 4000;
	/**
	 * Canvas size used when a DXF has no usable background JPG; with it the output is 4000 by 3000
	 * pixels.
	 */
	private static final int IMAGE_SIZE_Y = 3000;

	/** 今DXFToImage0Dialogを使っている機能 */
	private DXFToImage0Dialog dxfToImage0Dialog = null;

	/** コンストラクタ
	 */
	public DXFToImage0Action(boolean initialShow, AppMediator appMediator) {
		super(MENU_NAME, initialShow, appMediator);
	}

	/** ライセンスをチェックする */
	private void processCheckLicense() {
		// 専用処理
		if(OptOpt.optionAerotech()) {
			// The license flag is only ever set to true here, by either of the two checks.
			hasLicense = true;
		}
		
		// ライセンス処理
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//--------------------------------------------------------------

	/** この機能を使うダイアログを表示する
	 */
	@Override
	public boolean processDialog() {

		// ライセンスチェックの処理
		this.processCheckLicense();
		// A missing license only warns; the dialog and processing still go ahead.
		if(hasLicense == false) {
			appMediator.showWarningDialog(menuName,
					"ライセンスが設定されていないので、一部改変します");
		}

		// ダイアログを作る
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog; later calls re-initialize it
		// and keep its position.
		if(dxfToImage0Dialog == null) {
			dxfToImage0Dialog = new DXFToImage0Dialog(MENU_NAME, className, null, appMediator);
			dxfToImage0Dialog.initialize();
			dxfToImage0Dialog.pack();
			dxfToImage0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dxfToImage0Dialog.initialize();
		}
		dxfToImage0Dialog.setVisible(true);

		// Cancelling the dialog returns false, so nothing is processed.
		if(! dxfToImage0Dialog.isOK()) {
			return false;
		}


		// DXFファルダの入力チェック
		String dxfDirName = dxfToImage0Dialog.getOpenDxf();
		if (dxfDirName == null || dxfDirName.length() == 0) {
			landReport.report(4,
					"入力フォルダが指定されていません");
			return false;
		}
		File dxfDir = new File(dxfDirName);
		if (! dxfDir.exists()) {
			landReport.report(4,
					"フォルダ[" + dxfDirName+ "]がありません");
			return false;
		}
		if(! dxfDir.isDirectory()){
			landReport.report(4,
					"フォルダ[" + dxfDirName+ "]はフォルダではありません");
			return false;
		}

		// listFiles yields null when the folder cannot be read. A folder holding only non-DXF
		// files passes this check but produces no output later.
		File[] dxfFileList = dxfDir.listFiles();
		if(dxfFileList == null || dxfFileList.length == 0) {
			landReport.report(4,
					"フォルダ[" + dxfDirName+ "]にファイルがありません");
			return false;
		}

		// JPGフォルダの入力をチェック
		String jpgDirName = dxfToImage0Dialog.getOpenJpg();
		// The background folder is optional; leaving it empty means every image starts blank.
		if (jpgDirName != null && jpgDirName.length() > 0) {
			File jpgDir = new File(jpgDirName);
			if (! jpgDir.exists()) {
				landReport.report(4,
						"フォルダ[" + jpgDirName+ "]がありません");
				return false;
			}
			if(! jpgDir.isDirectory()){
				landReport.report(4,
						"フォルダ[" + jpgDirName+ "]はフォルダではありません");
				return false;
			}
		}
		return true;
	}

	/** 一括処理で機能のダイアログを準備する（表示はしない） */
	public void processDialogForBatch(File iniDir, Reportable inputReportable) {

		// ライセンスチェックの処理
		this.processCheckLicense();

		// ダイアログを作る
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Batch mode passes iniDir to a new dialog, or reloads settings from it into an existing
		// one before initializing, but never shows the dialog.
		if(dxfToImage0Dialog == null) {
			dxfToImage0Dialog = new DXFToImage0Dialog(MENU_NAME, className, iniDir, appMediator);
			dxfToImage0Dialog.initialize();
			dxfToImage0Dialog.pack();
			dxfToImage0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dxfToImage0Dialog.updateIni(true, iniDir);
			dxfToImage0Dialog.initialize();
		}

	}

	/** 機能を実行する - 出力範囲の選択枠と、座標の回転・移動処理を受け取る
	 * 戻り値はこのまま実行を続けるかどうかを表す
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoImm, Rect3d rect3dClip) {

		// Always returns true, so the caller carries on whatever happened to individual files.
		process01(checkInfo, checkInfoImm, rect3dClip);
		return true;

	}

	/** 機能を実行する DXFToImage0Dialogの設定を使う */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoImm, Rect3d rect3dClip) {

		if(hasLicense == false) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}


		// DXFファイルの一覧を作る
		String dxfDirName = dxfToImage0Dialog.getOpenDxf();
		File dxfDir = new File(dxfDirName);
		// An empty or unreadable DXF list ends the run here without a further message from this
		// method.
		File[] dxfFileList = DXFFileUtil.listupDxfFiles(dxfDir, landReport);
		if(dxfFileList == null || dxfFileList.length == 0) {
			return;
		}

		// JPGファイルの一覧を作る
		String jpgDirName = dxfToImage0Dialog.getOpenJpg();
		File jpgDir = null;
		if (jpgDirName != null && jpgDirName.length() > 0) {
			jpgDir = new File(jpgDirName);
		}
		File[] jpgFileList = null;
		if(jpgDir != null) {
			jpgFileList = JPGFileUtil.listupJpgFiles(jpgDir, landReport);
			// A background folder that is given but holds no JPGs stops the whole run rather than
			// falling back to blank canvases.
			if(jpgFileList == null || jpgFileList.length == 0) {
				return;
			}
		}

		// 表示記録
		landReport.report(3, "内側を塗りつぶす = " + dxfToImage0Dialog.isFill2D());

		// Each output folder is optional and checked before any file is drawn, so one bad folder
		// aborts the run. If none is set, images are drawn but never saved.
		File pngDir = null;
		String pngDirName = dxfToImage0Dialog.getSavePng();
		if (pngDirName != null && pngDirName.length() > 0) {
			pngDir = new File(pngDirName);
			if (! pngDir.exists()) {
				landReport.report(4,
						"PNG保存フォルダ[" + pngDirName+ "]がありません");
				return;
			}
			if(! pngDir.isDirectory()){
				landReport.report(4,
						"PNG保存フォルダ[" + pngDirName+ "]はフォルダではありません");
				return;
			}
		}

		File tifDir = null;
		String tifDirName = dxfToImage0Dialog.getSaveTif();
		if (tifDirName != null && tifDirName.length() > 0) {
			tifDir = new File(tifDirName);
			if (! tifDir.exists()) {
				landReport.report(4,
						"TIF保存フォルダ[" + tifDirName+ "]がありません");
				return;
			}
			if(! tifDir.isDirectory()){
				landReport.report(4,
						"TIF保存フォルダ[" + tifDirName+ "]はフォルダではありません");
				return;
			}
		}

		File jpgDirOut = null;
		String jpgDirNameOut = dxfToImage0Dialog.getSaveJpg();
		if (jpgDirNameOut != null && jpgDirNameOut.length() > 0) {
			jpgDirOut = new File(jpgDirNameOut);
			if (! jpgDirOut.exists()) {
				landReport.report(4,
						"JPG保存フォルダ[" + jpgDirNameOut+ "]がありません");
				return;
			}
			if(! jpgDirOut.isDirectory()){
				landReport.report(4,
						"JPG保存フォルダ[" + jpgDirNameOut+ "]はフォルダではありません");
				return;
			}
		}

		// 処理開始
		measureCountAll = dxfFileList.length;
		for (int i = 0; i < dxfFileList.length; ++i) {
			measureCountCurrent = i;
			// For the third of ten files this reads like "3 / 10 name.dxf".
			measureString0 = (i + 1 ) + " / " + dxfFileList.length + " " + dxfFileList[i].getName();

			// 拡張子がdxfのファイルだけ処理する
			if ( StringUtil.isSameExtension(dxfFileList[i].getName(), "dxf")) {
				File jpgFile = null;
				if(jpgFileList != null) {
					// Pairs the DXF with the JPG of the same body name; with no match jpgFile
					// stays null and a blank canvas is used.
					jpgFile = TFWDataUtil.selectSameBodyName(dxfFileList[i], jpgFileList);
				}
				process02(dxfFileList[i], jpgFile, pngDir, jpgDirOut, tifDir, rect3dClip );

				// 毎回最終行まで表示する
				appMediator.showReportLastRow();

				// キャンセルされたら次の処理に行かない
				if(measureCanceled) {
					return;
				}
			}
		}
	}

	/** 1つのDXFファイルを画像化する
	 * dxfFile		DXFファイル
	 * jpgFile		背景のJPGファイル
	 * pngDir		PNG保存Dir
	 * jpgDirOut	JPG保存Dir
	 * tifDir		TIFF保存Dir
	 * rect3dClip 	表示範囲
	 */
	private void process02(File dxfFile, File jpgFile, File pngDir, File jpgDirOut, File tifDir, Rect3d rect3dClip ) {

		// DXFファイル名から、図郭を求める - 全体の2500の図郭
		Rect2d rect2dSheet = SheetUtil.getSheetRect2500(dxfFile.getName());

		// The sheet rectangle comes only from the file name. A name that maps to no 1:2500 sheet
		// skips the file, since there is nothing to place the drawing against.
		if (rect2dSheet == null) {
			landReport.report(4,
					dxfFile.getName()
					+ "のファイル名が地図情報レベル2500の図郭が特定できません");
			return;
		}
		Chk.wrt("DXFToImage0Action::process02 rect2dSheet " + rect2dSheet );


		// DXFファイルを読み込む - 2Dの線や色など
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);

		// データなし---異常
		if (dxfData == null) {
			return;
		}
		

		// JPGファイルを読む、サイズを取る
		BufferedImage inputImage = null;
		// A JPG that fails to read also leaves inputImage null and falls back to the blank canvas
		// below.
		if (jpgFile != null) {
			// JPGがある場合の処理
			inputImage = ImageUtil.readImageFile(jpgFile, landReport);
		}
		// JPGがない場合で、背景画像がない場合の処理
		if (inputImage == null) {
			// バッファを作る
			inputImage = new BufferedImage(IMAGE_SIZE_X, IMAGE_SIZE_Y, BufferedImage.TYPE_INT_RGB);
			// 白紙にする
			for (int x = 0; x < IMAGE_SIZE_X; ++x) {
				for (int y = 0; y < IMAGE_SIZE_Y; ++y) {
					inputImage.setRGB(x, y, 0xffffffff);
				}
			}
		}
		Graphics2D g2d = inputImage.createGraphics();

		// バッファの大きさを取得
		int sizeX = inputImage.getWidth();
		int sizeY = inputImage.getHeight();
		Chk.wrt("DXFToImage0Action::process02 sizeX=" + sizeX);
		Chk.wrt("DXFToImage0Action::process02 sizeY=" + sizeY);

		// 変換マトリックスを求める - 図郭の3隅を画像の3隅に合わせる
		double[][] transMatrix = Geom2d.getMatrix(
				rect2dSheet.minX, rect2dSheet.maxY,
				rect2dSheet.minX, rect2dSheet.minY,
				rect2dSheet.maxX, rect2dSheet.maxY,
				0, 0,
				0, sizeY,
				sizeX, 0);

		// 内側を塗りつぶす --- ソリッドだけ
		if (dxfToImage0Dialog.isFill2D()) {
			// Filling runs before the line drawing so that the outlines stay visible on top of the
			// solids.
			dxfData.fill2D(rect2dSheet, transMatrix, null, g2d);
		}
		
		// 線を描く
		dxfData.draw2D(rect2dSheet, false, transMatrix, null, g2d);
		// Drawing is finished before any save, so each format receives the same complete image.
		g2d.dispose();

		// 保存用のファイル名を作る
		String dxfBodyName = StringUtil.getBodyName(dxfFile.getName());

		// PNGで保存する
		if (pngDir != null) {
			// The world file is written only after a successful save. It uses the same sheet
			// rectangle and pixel size for every format.
			File pngFile = new File(pngDir, dxfBodyName + ".png");
			boolean saved = ImageUtil.saveImageFile(inputImage, pngFile, landReport);
			if (saved) {
				landReport.reportSave(pngFile);
				// ワールドファイルも作る
				TFWDataUtil.writeWorldFile(pngFile, rect2dSheet, sizeX, sizeY, landReport);
			}
		}

		// TIFFで保存する
		if (tifDir != null) {
			File tifFile = new File(tifDir, dxfBodyName + ".tif");
			boolean saved = ImageUtil.saveImageFile(inputImage, tifFile, landReport);
			if (saved) {
				landReport.reportSave(tifFile);
				// TFWファイルも作る
				TFWDataUtil.writeWorldFile(tifFile, rect2dSheet, sizeX, sizeY, landReport);
			}
		}

		// JPGで保存する
		if (jpgDirOut != null) {
			File jpgFileOut = new File(jpgDirOut, dxfBodyName + ".jpg");
			boolean saved = ImageUtil.saveImageFile(inputImage, jpgFileOut, landReport);
			if (saved) {
				landReport.reportSave(jpgFileOut);
				TFWDataUtil.writeWorldFile(jpgFileOut, rect2dSheet, sizeX, sizeY, landReport);
			}
		}

	}
}
