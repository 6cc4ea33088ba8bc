/*
 * Builds one RGB orthographic image per LAS point-cloud file and writes a world file beside it.
 * Either processDialog or processDialogForBatch must run first, because they set up the shared
 * settings dialog that every later step reads. process00 then passes control down to process03,
 * which turns the dialog paths into a list of LAS files, each paired with an output image or null,
 * and calls process20 for each pair. process20 reads the points, sizes the image from their XY
 * extent and the sampling pitch, and feeds each point to a DataSet that keeps one colour and
 * elevation per pixel. When an output path exists, it saves the image and its TFW file and adds
 * the image outline to the result CheckInfo.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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
 * LAS=>Image(RGB)の保存(ファイル別)
 */
public class LASToImage04Action extends WelraTroAction {
	/** シリアル番号 */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "LASからRGBのオルソ画像作成(ファイル別)";

	/** 設定ダイアログ */
	private LASToImage04Dialog lasToImage04Dialog;

	/** 小数点以下3桁 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 * @param isEnabled
	 * @param appMediator
	 */
	public LASToImage04Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}//LASToImage04Action

	/**
	 * ライセンス設定処理
	 */
	private void processCheckLicense() {
		// ライセンス設定処理
		if (AppOpt.isLicenseOK()) {
			// Only this line changes hasLicense in this class, so once a check passes the flag
			// stays true for later runs of the same action.
			hasLicense = true;
		}
	}//processCheckLicense

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			String message = "ライセンスが設定されていないので、一部の情報を改変します";
			// Without a license the user may still go on after confirming; declining returns false
			// and the run stops here.
			if (!appMediator.showConfirmDialog(MENU_NAME, message)) {
				return false;
			}
		}

		final String PROPERTY_NAME = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse the same
		// instance and only call initialize on it again.
		if (lasToImage04Dialog == null) {
			lasToImage04Dialog = new LASToImage04Dialog(MENU_NAME, PROPERTY_NAME
					, null, appMediator);
			lasToImage04Dialog.initialize();
			lasToImage04Dialog.pack();
			lasToImage04Dialog.setLocationToCenter(landFrame);
		} else {
			lasToImage04Dialog.initialize();
		}

		lasToImage04Dialog.setVisible(true);

		//ダイアログのＯＫとキャンセルの処理
		if (!lasToImage04Dialog.isOK()) {
			return false;
		}

		return true;

	}//processDialog

	/** バッチ計算実行 */
	public void processDialogForBatch(File iniFile, Reportable batchReport) {
		// Unlike processDialog, the batch path asks for no confirmation and never shows the
		// dialog; the settings come from iniFile.
		processCheckLicense();

		final String PROPERTY_NAME = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (lasToImage04Dialog == null) {
			lasToImage04Dialog = new LASToImage04Dialog(MENU_NAME, PROPERTY_NAME
					, iniFile, appMediator);
			lasToImage04Dialog.initialize();
			lasToImage04Dialog.pack();
			lasToImage04Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, the new ini file is handed over through updateIni before initialize is
			// called.
			lasToImage04Dialog.updateIni(true, iniFile);
			lasToImage04Dialog.initialize();
		}

	}//processDialogForBatch

	@Override
	public boolean process00(CheckInfo checkInfoInput, CheckInfo checkInfoResult, Rect3d rect3d) {
		// The result is true even when process03 stops early on a bad path; such failures appear
		// only as landReport messages.
		process01(checkInfoInput, checkInfoResult, rect3d);

		return true;
	}//process00

	/** 処理メソッド01
	 * @param checkInfoResult */
	private void process01(CheckInfo checkInfoInput, CheckInfo checkInfoResult, Rect3d rect3d) {

		if (!hasLicense) {
			// A missing license is only reported here; processing continues, and hasLicense is
			// later passed to ImageTrial when the image is saved.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoInput, checkInfoResult, rect3d);

	}//process01

	/** 処理メソッド02 */
	private void process02(CheckInfo checkInfoInput, CheckInfo checkInfoResult
			, Rect3d rect3d) {

		// The pitch is the ground size in metres of one pixel side; process20 reads it again from
		// the dialog for each file.
		double samplingPitch = lasToImage04Dialog.getSamplingPitch();

		landReport.report(3
				, "保存する画像の１ドットの幅と高さ = " + samplingPitch + " メートル");

		process03(checkInfoInput, checkInfoResult, rect3d);

	}//process02


	/** 処理メソッド03
	 * @param checkInfoResult */
	private void process03(CheckInfo checkInfoInput, CheckInfo checkInfoResult
			, Rect3d rect3dInput) {

		//入力LASファイル
		File [] lasFiles;

		//オルソ画像の保存ファイル
		File [] imageFiles = null;
		// Single-file mode uses the two dialog paths as files, while folder mode lists LAS files
		// in one folder and derives each output name.
		if (lasToImage04Dialog.isFileOrFolderFile()) {
			//LASファイルを指定する場合(単数)
			String pathLas = lasToImage04Dialog.getOpenLas();
			if (pathLas == null || pathLas.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			lasFiles = new File [1];
			lasFiles[0] = new File(pathLas);

			if (!lasFiles[0].exists()) {
				landReport.report(4, lasFiles[0].getAbsolutePath() + " ファイルがありません");
				return;
			}
			if (!lasFiles[0].isFile()) {
				landReport.report(4, lasFiles[0].getAbsolutePath() + " ファイルではありません");
				return;
			}

			//オルソ画像の保存ファイル
			String pathImage = lasToImage04Dialog.getSaveImg();
			// An empty save path leaves imageFiles null, so each file is still rasterized but
			// nothing is written or added to checkInfoResult.
			if (pathImage != null && pathImage.length() > 0) {
				imageFiles = new File [1];
				imageFiles[0] = new File(pathImage);
			}
		} else {

			//LASファイルのフォルダーの処理
			String pathLas = lasToImage04Dialog.getOpenLas();
			if (pathLas == null || pathLas.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File dirLidar = new File(pathLas);
			if (!dirLidar.exists()) {
				landReport.report(4, pathLas + " フォルダがありません");
				return;
			}
			if (!dirLidar.isDirectory()) {
				landReport.report(4, pathLas + " はフォルダではありません");
				return;
			}

			// A null list ends the whole run, with no image made.
			lasFiles = LASFileUtil.listupLasFiles(dirLidar, landReport);
			if (lasFiles == null) {
				return;
			}

			//オルソ画像の保存フォルダー
			String pathImage = lasToImage04Dialog.getSaveImg();
			if (pathImage != null && pathImage.length() > 0) {

				//オルソ画像の保存フォルダー処理
				File dirImage = new File(pathImage);
				if (!dirImage.exists()) {
					landReport.report(4, pathImage + " フォルダがありません");
					return;
				}
				if (!dirImage.isDirectory()) {
					landReport.report(4, pathImage + " はフォルダではありません");
					return;
				}
				String format = lasToImage04Dialog.getImageFormat();
				// Each output is placed in the save folder and named from StringUtil.getBodyName
				// of the LAS name plus "." and the chosen format; the array has the same length as
				// lasFiles.
				imageFiles = new File [lasFiles.length];
				for (int ii = 0; ii < lasFiles.length; ii++) {
					String bodyName = StringUtil.getBodyName(lasFiles[ii].getName());
					imageFiles[ii] = new File(dirImage, bodyName + "." + format);
				}
			}

		}

		//ファイルごとの画像作成処理
		for (int ii = 0; ii < lasFiles.length; ii++) {

			// Progress text, e.g. the second of five files named b.las gives "2 / 5 b.las".
			measureString0 = "" + (ii + 1) + " / " + lasFiles.length
					+ " " + lasFiles[ii].getName();

			// When imageFiles is non-null it has the same length as lasFiles, so index ii is
			// always valid here.
			process20(lasFiles[ii]
					, imageFiles != null ? imageFiles[ii] : null
					, checkInfoInput, checkInfoResult);

			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}

	}//process03


	/** 処理メソッド20 */
	private void process20(File lasFile, File imageFile
			, CheckInfo checkInfoInput, CheckInfo checkInfoResult) {
		LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, false
				, appMediator.getLandFrame());
		// An unreadable file is skipped; the loop in process03 goes on with the next file.
		if (lasData == null) {
			ErrorLog.println("LASToImage04Action::process11 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASToImage04Action::process20 null lasPoint0");
			return;
		}
		appMediator.updateMemoryStatus();


		double samplingPitch = lasToImage04Dialog.getSamplingPitch();

		//画像の外形指定処理
		Rect2d rect2dImage = new Rect2d();
		// The image outline starts as the XY bounding box of all points in this file, and is then
		// widened by expandRoundXy using the pitch.
		rect2dImage.expand(lasPoint);

		//画像のサイズ指定処理
		rect2dImage.expandRoundXy(samplingPitch, samplingPitch);

		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.minX = " + rect2dImage.minX);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.maxX = " + rect2dImage.maxX);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.minY = " + rect2dImage.minY);
		Chk.wrt("\"LASToImage04Action::process20 rect2dImage.maxY = " + rect2dImage.maxY);

		//画像のサイズ計算処理
		final int IMAGE_SIZE_X = (int)((rect2dImage.maxX - rect2dImage.minX) / samplingPitch + 0.001);
		final int IMAGE_SIZE_Y = (int)((rect2dImage.maxY - rect2dImage.minY) / samplingPitch + 0.001);

		// No pixel memory is allocated yet; DataSet allocates its image and elevation grid on the
		// first point inside the outline.
		DataSet dataSet = new
				DataSet(rect2dImage, IMAGE_SIZE_X, IMAGE_SIZE_Y);

		appMediator.updateMemoryStatus();

		measureCountAll = lasPoint.length;
		for (int ii = 0; ii < lasPoint.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = "" + Fmt.insertComma(ii) + " / "
					+ Fmt.insertComma(lasPoint.length);

			int color = lasPoint[ii].getRGB(false);

			// setColor returns false only when the image could not be allocated; the file is then
			// abandoned without saving.
			if (!dataSet.setColor(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, color)) {
				return;
			}
		}

		appMediator.updateMemoryStatus();

		//オルソ画像の保存処理
		if (imageFile != null) {
			// The image is passed to ImageTrial.drawStringTrial with the license flag before it is
			// written.
			ImageTrial.drawStringTrial(dataSet.bufferedImage, hasLicense);

			String format = lasToImage04Dialog.getImageFormat();
			try {
				ImageIO.write(dataSet.bufferedImage, format, imageFile);
			} catch (IOException ee) {
				ee.printStackTrace();
				landReport.report(4, imageFile.getAbsolutePath() + " 保存に失敗しました");
				return;
			}
			String message = "" + IMAGE_SIZE_X + "x" + IMAGE_SIZE_Y;
			landReport.reportSave(imageFile, message);

			//TFWファイルの作成処理
			TFWDataUtil.writeWorldFile(imageFile, dataSet.rect2dImage
					, dataSet.imageSizeX, dataSet.imageSizeY, landReport);

			//出力データに画像の外形を追加する処理
			Polyline3d polyline3d = rect2dImage.createPolyline3d();

			Point3d pointAtn = rect2dImage.createPoint3d();

			String x0Text = Fmt.fmt(rect2dImage.maxX - rect2dImage.minX, DECIMAL_PLACE_3);
			String y0Text = Fmt.fmt(rect2dImage.maxY - rect2dImage.minY, DECIMAL_PLACE_3);

			String fileName = imageFile.getName();
			String fileInfo = fileName + " 点の範囲 = " + x0Text + " x " + y0Text + " m";

			//画像のドット数を追加する処理
			String stringImage = " 出力画像 = " + IMAGE_SIZE_X + " x "
					+ IMAGE_SIZE_Y + " dot";

			fileInfo += stringImage;

			// The counter is shared across all files and raised before each entry, so each saved
			// image gets the next number.
			consecutiveConfirm++;
			checkInfoResult.addInfo(consecutiveConfirm
					, fileInfo, polyline3d, pointAtn, polyline3d);

		}

	}//process20

	/** データ集合 */
	private class DataSet {
		/** 画像外形 */
		final Rect2d rect2dImage;

		/** 点の外形 */
		Rect3d rect3dPoint = new Rect3d();

		/** 画像の横ドットサイズ */
		final int imageSizeX;

		/** 画像の縦ドットサイズ */
		final int imageSizeY;

		/** 低い点を優先して表示する */
		boolean isHoldUnder = lasToImage04Dialog.isHoldUnder();

		/** 画像に出力ドット数 */
		int countDot = 0;

		/**
		 * Stays null until the first in-range point calls initialize.
		 */
		BufferedImage bufferedImage = null;

		/** ドットごとの標高値 */
		private float [][] elevation;

		/**
		 * コンストラクタ
		 */
		DataSet(Rect2d rect, int imageSizeX, int imageSizeY) {
			this.rect2dImage = rect;
			this.imageSizeX = imageSizeX;
			this.imageSizeY = imageSizeY;
		}//DataSet

		/**
		 * 画像作成
		 */
		private boolean initialize() {
			// initialize has no effect once the image exists.
			if (bufferedImage != null) {
				return true;
			}

			try {
			    // 0x00FFFFFF is white with zero alpha, so pixels that no point reaches stay
			    // transparent in the saved image.
			    bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_ARGB);
			    for (int ii = 0; ii < imageSizeY; ii++) {
			        for (int jj = 0; jj < imageSizeX; jj++) {
			            int rgb = 0x00FFFFFF;
			            bufferedImage.setRGB(jj, ii, rgb);
			        }
			    }
			} catch (NegativeArraySizeException ee) {
				// A NegativeArraySizeException while building the image is reported with the
				// requested size, and false stops the current file.
				Chk.wrt("LASToImage04Action::DataSet::initialize file size is too large");

				landReport.report(4
						, "保存する画像のサイズ "
						+ imageSizeX + " x " + imageSizeY + " が大きすぎます");
				return false;

			}

		    // The elevation grid is indexed [x][y], unlike the image's (x, y) calls;
		    // Float.MAX_VALUE marks a pixel that no point has set yet.
		    elevation = new float [imageSizeX][];
		    for (int ii = 0; ii < imageSizeX; ii++) {
		    	elevation[ii] = new float [imageSizeY];
		    	for (int jj = 0; jj < imageSizeY; jj++) {
		    		elevation[ii][jj] = Float.MAX_VALUE;
		  		}
		    }

			return true;
		}//init

		/**
		 * 色セット
		 */
		boolean setColor(double x, double y, double z, int color) {

			//範囲チェック処理
			if (x < rect2dImage.minX) {
				// Points outside the outline are ignored, but true is returned so the point loop
				// goes on; points exactly on an edge are kept.
				return true;
			}
			if (y < rect2dImage.minY) {
				return true;
			}
			if (x > rect2dImage.maxX) {
				return true;
			}
			if (y > rect2dImage.maxY) {
				return true;
			}

			//初期化処理
			if (bufferedImage == null) {
				if (!initialize()) {
					return false;
				}
			}

			//画像の行は上から下へ並ぶため、Y方向を反転する
			int pixelX = (int)(((x - rect2dImage.minX)
					/ (rect2dImage.maxX - rect2dImage.minX)) * imageSizeX);
			// Y is measured from the top. y = maxY gives row 0, and y = minY gives imageSizeY,
			// which relies on the clamp below. Likewise x = maxX gives imageSizeX and relies on
			// the clamp below.
			int pixelY = (int)((1.0 - (y - rect2dImage.minY)
							/ (rect2dImage.maxY - rect2dImage.minY)) * imageSizeY);

			//画像の範囲に収める処理
			if (pixelX < 0) {
				// For example, with minX 0, maxX 10 and 20 columns, x = 2.5 maps to column 5, and
				// x = 10 maps to 20, which becomes 19 here.
				pixelX = 0;
			}
			if (pixelY < 0) {
				pixelY = 0;
			}
			if (pixelX >= imageSizeX) {
				pixelX = imageSizeX - 1;
			}
			if (pixelY >= imageSizeY) {
				pixelY = imageSizeY - 1;
			}

			boolean isOutput = false;
			// The first point in a pixel is always drawn and counted in countDot. A later point
			// replaces it only if it is lower (isHoldUnder) or higher (default), and ties keep the
			// earlier point. For example, if a pixel holds 12.0, a point at 10.5 replaces it only
			// in isHoldUnder mode.
			if (elevation[pixelX][pixelY] == Float.MAX_VALUE) {
				isOutput = true;
				countDot++;
			} else if (isHoldUnder) {
				//標高値を抑える処理
				if (z < elevation[pixelX][pixelY]) {
					isOutput = true;
				}
			} else {
				//通常：高い点を優先して表示する処理
				if (z > elevation[pixelX][pixelY]) {
					isOutput = true;
				}
			}

			//出力処理
			if (isOutput) {

				bufferedImage.setRGB(pixelX, pixelY, color);

				// The elevation is stored as a float, so later comparisons for this pixel use
				// float precision.
				elevation[pixelX][pixelY] = (float)z;

				// rect3dPoint grows only with points that were actually drawn.
				rect3dPoint.expand(x, y, z);
			}

			return true;

		}//setColor

	}//class DataSet

}//class LASToImage04Action
