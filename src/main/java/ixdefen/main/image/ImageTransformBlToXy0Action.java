/*
 * Resamples georeferenced images whose world files are in latitude and longitude into map-sheet
 * images in a plane rectangular coordinate system, one output file per sheet. The dialog (set up
 * by processDialog or processDialogForBatch) supplies the folders, extension, coordinate system
 * number and map level, and process00 must run after it. process02 checks the paths, then
 * process03 reads every world file, unions their extents, derives the output resolution and splits
 * the projected extent into sheets. process04 builds one blank sheet image, process05 fills it
 * from each input by mapping pixel centres back to latitude and longitude, and sheets that receive
 * any pixel are saved with a world file.
 */
package ixdefen.main.image;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * 緯度経度の画像ファイルを平面直角座標系へ変換し、図郭ごとに出力します.
 */
public class ImageTransformBlToXy0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass and used as the dialog title.
	 */
	private static final String MENU_NAME = "画像ファイルを緯度経度から平面直角座標系へ";

	/**
	 * Packed colour 0, which is transparent black in alpha image types and black otherwise; it
	 * fills new sheets, and input pixels equal to it are skipped so they never overwrite data.
	 */
	private static final int RBG_BACKGROUND = 0;

	/**
	 * Created on first use and kept, so later runs only reinitialize it; process02 to process05
	 * read all their settings from it.
	 */
	private ImageTransformBlToXy0Dialog imageTransformBlToXy0Dialog;

	/**
	 * @param hasLicense
	 *            ライセンスの有無
	 * @param appMediator
	 *            AppMediator
	 */
	public ImageTransformBlToXy0Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示して入出力の指定を確認します.
	 * @return true:変換ボタンが押され入出力が有効, false:キャンセルまたは入出力が無効
	 */
	@Override
	public boolean processDialog() {
		// Refreshes hasLicense before the dialog is shown; the flag is only ever raised here,
		// never cleared.
		processCheckLicense();

		final String className = Util.getClassName();

		final LandFrame parentFrame = appMediator.getLandFrame();
		// On reuse only initialize is called again, so the size and position from the first
		// display are kept.
		if (imageTransformBlToXy0Dialog == null) {
			imageTransformBlToXy0Dialog = new ImageTransformBlToXy0Dialog(MENU_NAME, className, null, appMediator);
			imageTransformBlToXy0Dialog.initialize();
			imageTransformBlToXy0Dialog.pack();
			imageTransformBlToXy0Dialog.setLocationToCenter(parentFrame);
		} else {
			imageTransformBlToXy0Dialog.initialize();
		}
		imageTransformBlToXy0Dialog.setVisible(true);

		// Cancel returns false without any report; each later check reports its reason before
		// returning false.
		if (!imageTransformBlToXy0Dialog.isOK()) {
			return false;
		}

		final String openImage = imageTransformBlToXy0Dialog.getOpenImage();
		if (openImage == null || openImage.length() == 0) {
			landReport.report(4,  "入力ファイルが指定されていません");
			return false;
		}

		// 入力ファイルのPathNameを設定
		final File openImageFileFolder = new File(openImage);
		if (!openImageFileFolder.exists()) {
			landReport.report(4,  openImageFileFolder + " 入力フォルダがありません");			
			return false;
		}
		
		final String saveImage = imageTransformBlToXy0Dialog.getSaveImage();
		if (saveImage == null || saveImage.length() == 0) {
			landReport.report(4,  "出力ファイルが指定されていません");
			return false;
		}
		
		// 出力ファイルのPathNameを設定
		final File saveImageFileFolder = new File(saveImage);
		if (!saveImageFileFolder.exists()) {
			landReport.report(4,  saveImageFileFolder + " 出力フォルダがありません");
			return false;
		}

		return true;
	}

	/**
	 * バッチ実行用にダイアログを準備します.
	 * @param fileIni
	 *            設定ファイル
	 * @param reportable
	 *            Reportable
	 */
	public void processDialogForBatch(final File fileIni, final Reportable reportable) {
		// Prepares the dialog from the settings file without showing it or checking the paths;
		// process02 still validates them when the run starts.
		processCheckLicense();

		final String className = Util.getClassName();

		final LandFrame parentFrame = appMediator.getLandFrame();

		if (imageTransformBlToXy0Dialog == null) {
			imageTransformBlToXy0Dialog = new ImageTransformBlToXy0Dialog(MENU_NAME, className, fileIni, appMediator);
			imageTransformBlToXy0Dialog.initialize();
			imageTransformBlToXy0Dialog.pack();
			imageTransformBlToXy0Dialog.setLocationToCenter(parentFrame);
		} else {
			// A reused dialog must load the new settings file before initialize, or the previous
			// batch's values would be used.
			imageTransformBlToXy0Dialog.updateIni(true, fileIni);
			imageTransformBlToXy0Dialog.initialize();
		}

	}

	/**
	 * ixdeFen 用
	 * 
	 * @param checkInfo
	 *            CheckInfo
	 * @param confirmInfo
	 *            CheckInfo
	 * @param geoStateEdit
	 *            GeoStateEdit
	 * @return true
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo confirmInfo, final GeoStateEdit geoStateEdit) {
		// Always returns true; failures are only written to the report.
		process01();
		return true;
	}

	/**
	 * メインエントリ
	 */
	private void process01() {

		// A missing license is reported but the conversion still runs; hasLicense is later passed
		// to ImageTrial when each sheet is saved.
		if (!hasLicense) {
			landReport.report(4,  menuName + " - " + "ライセンスが設定されていません");
		}

		process02();

	}

	/**
	 * 入出力を確認して変換を実行します.
	 */
	private void process02() {

		final String checkOpenImage = imageTransformBlToXy0Dialog.getOpenImage();
		if (checkOpenImage == null || checkOpenImage.length() == 0) {
			landReport.report(4,  "入力ファイルが指定されていません");
			return;
		}
		final File imageFilePathNameIn = new File(checkOpenImage);
		if (!imageFilePathNameIn.exists()) {
			landReport.report(4,  checkOpenImage + " ファイルがありません");
			return;
		}

		File imageFilePathNameOut = null;
		final String checkSaveImage = imageTransformBlToXy0Dialog.getSaveImage();
		// A null or empty output path leaves imageFilePathNameOut null, which the next check
		// reports.
		if (checkSaveImage != null) {
			if (checkSaveImage.length() > 0) {
				imageFilePathNameOut = new File(checkSaveImage);
				if (!imageFilePathNameOut.exists()) {
					landReport.report(4,  imageFilePathNameOut + " フォルダがありません");
					return;
				}
			}
		}
		if (imageFilePathNameOut == null) {
			landReport.report(4,  "出力フォルダが指定されていません");
			return;
		}
		
		landReport.report(3,  "入力フォルダ " + imageFilePathNameIn.getAbsolutePath());
		landReport.report(3,  "画像ファイルの拡張子 = " + imageTransformBlToXy0Dialog.getFileExtension()) ;
		landReport.report(3,  "平面直角座標系番号 = " + imageTransformBlToXy0Dialog.getCoordSystemNumber()) ;
		landReport.report(3,  "地図情報レベル = " + imageTransformBlToXy0Dialog.getMapLevel()) ;
		landReport.report(3,  "出力フォルダ " + imageFilePathNameOut.getAbsolutePath());
		
		process03(imageFilePathNameIn, imageFilePathNameOut);

		appMediator.showReportLastRow();

	}


	/**
	 * 
	 * @param dirPathNameIn 入力フォルダ
	 * @param dirPathNameOut　出力フォルダ
	 */
	private void process03(final File dirPathNameIn, final File dirPathNameOut) {
		
		final String imageFileExtension = imageTransformBlToXy0Dialog.getFileExtension() ;
		
		// 画像ファイルをリストアップします.
		final File[] imageFiles = ImageFileUtil.listupImageFiles(imageFileExtension, dirPathNameIn, landReport) ;
		// Only a null result stops here; an empty list falls through and is caught by the range
		// check after the loop.
		if (imageFiles == null) {
			landReport.report(4,  dirPathNameIn.getAbsolutePath() + "に." + imageFileExtension + "がありません");
			return;
		}
		
		final int coordSystemNumber = imageTransformBlToXy0Dialog.getCoordSystemNumber() ;
		
		final TFWData[] tfwDatas = new TFWData[imageFiles.length] ;
		
		// 地図全体の左下、右上の緯度経度
		final Rect2d rect2dbl = new Rect2d() ;
		
		double dotPerMeterCheck_x = 0 ;
		double dotPerMeterCheck_y = 0 ;
		
		for (int ii = 0 ; ii < imageFiles.length ; ii++) {
			// An entry stays null when the world file or its extent cannot be read, and process04
			// then skips that image.
			tfwDatas[ii] = TFWDataUtil.createTfwDataFromTif(imageFiles[ii], landReport) ;
			if (tfwDatas[ii] != null) {
				final Rect2d rect2dbl_ii = tfwDatas[ii].getWorldRectangle(imageFiles[ii]) ;
				if (rect2dbl_ii == null) {
					tfwDatas[ii] = null ;
				} else {
					Chk.wrt("ImageTransformBlToXy0Action::process03"
							+ " ii=" + ii 
							+ " bl l " + rect2dbl_ii.minX + " " + rect2dbl_ii.maxX) ;
					Chk.wrt("ImageTransformBlToXy0Action::process03"
							+ " ii=" + ii 
							+ " bl b " + rect2dbl_ii.minY + " " + rect2dbl_ii.maxY) ;
					
					// Grows the combined latitude and longitude extent of all readable images.
					rect2dbl.expand(rect2dbl_ii) ;
					
					// サイズ、平面直角座標系に変換した幅を取得して、1mのドット数を計算します.
					if (dotPerMeterCheck_x == 0) {
						final Dimension size = TIFUtil.getImageSize(imageFiles[ii]) ;
						
						final Rect2d rect2dLoc = BL2XYUtil.calcXYDegree(rect2dbl_ii, coordSystemNumber) ;
						
						if (size != null && rect2dLoc != null) {
							dotPerMeterCheck_x = size.width / (rect2dLoc.maxX - rect2dLoc.minX) ;
							dotPerMeterCheck_y = size.height / (rect2dLoc.maxY - rect2dLoc.minY) ;
							Chk.wrt("ImageTransformBlToXy0Action::process03"
									+ " ii=" + ii
									+ " dotPerMeterX=" + dotPerMeterCheck_x) ;
							Chk.wrt("ImageTransformBlToXy0Action::process03"
									+ " ii=" + ii
									+ " dotPerMeterY=" + dotPerMeterCheck_y) ;
						}
					}
				}
			}
		}
		
		if (!rect2dbl.isValid()) {
			landReport.report(4,  dirPathNameIn.getAbsolutePath() + "に." + imageFileExtension + "のワールドファイルから緯度経度の範囲が取得できません");
			return;
		}
		
		// Still 0 means no image gave a resolution, which would make every sheet 0 pixels wide.
		if (dotPerMeterCheck_y == 0) {
			landReport.report(4,  dirPathNameIn.getAbsolutePath() + "に." + imageFileExtension + "のワールドファイルからメートル当たりのドット数が取得できません");
			return;
		} 
		
		landReport.report(3,  "1m当たりのドット数 " + Fmt.fmt(dotPerMeterCheck_y, 3) + " dot/meter");		

		// 平面直角座標系に変換します.
		final Rect2d rect2d = BL2XYUtil.calcXYDegree(rect2dbl, coordSystemNumber) ;
		
		// 地図情報レベルを取得します.
		final int mapLevel = imageTransformBlToXy0Dialog.getMapLevel() ;
		
		// 図郭ごとに分割します.
		final List<String> listSheetStr = new ArrayList<String>(1000) ;
		// 1000 is only the initial capacity; the lists grow if more sheets are found.
		final List<Rect2d> listSheetRect = new ArrayList<Rect2d>(1000) ;
		final int count = SheetUtil.calcSheetRect(
				coordSystemNumber, mapLevel, false, false, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, 
				listSheetStr, listSheetRect, landReport) ;
		
		Chk.wrt("ImageTransformBlToXy0Action::process03"
				+ " count=" + count) ;

		// Sheets are written one at a time, each reading all inputs again through process05.
		for (int ii = 0 ; ii < count ; ii++) {
			final String sheetNo = listSheetStr.get(ii) ;
			final Rect2d rect2dSheet = listSheetRect.get(ii) ;
			
			// 画像ファイルを作成します.
			process04(imageFiles, tfwDatas, sheetNo, rect2dSheet, dotPerMeterCheck_y, dirPathNameOut) ;
		}
	}


	/**
	 * 画像ファイルを分割保存します.
	 * @param imageFiles 入力画像ファイル
	 * @param tfwDatas TFWData
	 * @param sheetNo 図郭番号
	 * @param rect2dSheet 図郭枠
	 * @param dotPerMeter 1mあたりのドット数
	 * @param dirPathNameOut　出力フォルダ
	 */
	private void process04(
			final File[] imageFiles, final TFWData[] tfwDatas, final String sheetNo, final Rect2d rect2dSheet, final double dotPerMeter, 
			final File dirPathNameOut) {
		Chk.wrt("ImageTransformBlToXy0Action::process04"
				+ " sheetName " + sheetNo) ;
		Chk.wrt("ImageTransformBlToXy0Action::process04"
				+ " rect2dSheet " + rect2dSheet.toString()) ;

		// Only the Y resolution is used for both axes, and sizes are truncated; an 800 m by 600 m
		// sheet at 2.0 dots per metre gives 1600 by 1200 pixels.
		final int sizeX = (int)((rect2dSheet.maxX - rect2dSheet.minX) * dotPerMeter) ;
		final int sizeY = (int)((rect2dSheet.maxY - rect2dSheet.minY) * dotPerMeter) ;
		Chk.wrt("ImageTransformBlToXy0Action::process04"
				+ " rect2dSheet sizeX=" + sizeX) ;
		Chk.wrt("ImageTransformBlToXy0Action::process04"
				+ " rect2dSheet sizeY=" + sizeY) ;
		
		final int numberOfBand = 1 ;

		BufferedImage bufferedImage0 ;
		
		try {
			// The first input is read only to copy its image type to the output.
			bufferedImage0 = ImageIO.read(imageFiles[0]) ;
		} catch (IOException e) {
			e.printStackTrace();
			landReport.report(4,  imageFiles[0].getAbsolutePath() + " 画像ファイルが読み込めません " + e.getMessage());
			return ;
		}
		if (bufferedImage0 == null) {
			return ;
		}
		
		int imageType = bufferedImage0.getType();
		// The BufferedImage constructor rejects TYPE_CUSTOM, so a four-byte ABGR type with alpha
		// is used instead.
		if (imageType == BufferedImage.TYPE_CUSTOM) {
			Chk.wrt("ImageUtil::checkWriteType imageType is BufferedImage.TYPE_CUSTOM ... change to TYPE_INT_RGB") ;
			landReport.report(3, imageFiles[0].getName() + "のタイプがTYPE_CUSTOMなので、TYPE_4BYTE_ABGRの画像を作成します");
			imageType = BufferedImage.TYPE_4BYTE_ABGR;
		}
		
		final BufferedImage bufferedImageSheet = new BufferedImage(sizeX, sizeY, imageType) ;
		
		// 背景を透明はBLACKで塗りつぶします.
		for (int ii = 0 ; ii < sizeX ; ii++) {
			for (int jj = 0 ; jj < sizeY ; jj++) {
				bufferedImageSheet.setRGB(ii, jj, RBG_BACKGROUND) ;
			}
		}
		
		final String fileExtension = imageTransformBlToXy0Dialog.getFileExtension() ;
		final File saveFile = new File(dirPathNameOut, sheetNo + "." + fileExtension) ;
		
		// Sets the inherited progress label to the output file name.
		measureString0 = saveFile.getName() ;

		boolean update = false ;
		// Inputs are drawn in file order, so where extents overlap a later image overwrites an
		// earlier one except where its pixels are skipped.
		for (int ii = 0 ; ii < imageFiles.length ; ii++) {

			if (tfwDatas[ii] != null) {
				final boolean changeUpdate = process05(imageFiles[ii], tfwDatas[ii], rect2dSheet, bufferedImageSheet) ;
				if (changeUpdate) update = true ;
			}
		}

		// 保存.
		if (update) {
			// Drawn after all inputs so the trial marking lies on top of the image data.
			ImageTrial.drawStringTrial(bufferedImageSheet, hasLicense) ;
			
			ImageUtil.saveImageFile(bufferedImageSheet, saveFile, landReport) ;
			landReport.reportSave(saveFile, "サイズ" + sizeX + "×" + sizeY) ;
			
			// The world file uses the sheet rectangle and the truncated pixel size, so a pixel
			// covers slightly more than 1/dotPerMeter m when truncation occurred.
			TFWDataUtil.writeWorldFile(saveFile, rect2dSheet, sizeX, sizeY, landReport) ;
			
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * 背景色と異なるピクセルを出力画像に出力します.
	 * 
	 * @param imageFile 入力画像ファイル
	 * @param tfwData TFWData
	 * @param rect2dSheet 対処図郭枠
	 * @param bufferedImageSheet 出力画像
	 * @return true:出力画像を更新した
	 */
	private boolean process05(
			final File imageFile, final TFWData tfwData, final Rect2d rect2dSheet, 
			final BufferedImage bufferedImageSheet
			) {
		
		BufferedImage bufferedImageIn ;
		
		try {
			bufferedImageIn = ImageIO.read(imageFile) ;
		} catch (IOException e) {
			e.printStackTrace();
			landReport.report(4,  imageFile.getAbsolutePath() + " 画像ファイルが読み込めません " + e.getMessage());
			return false ;
		}
		if (bufferedImageIn == null) {
			return false ;
		}
		
		final int imageInWidth = bufferedImageIn.getWidth() ;
		final int imageInHeight = bufferedImageIn.getHeight() ;

		// The extent is taken from the decoded image size here rather than from the file as in
		// process03.
		final Rect2d rect2dbl = tfwData.getWorldRectangle(imageInWidth, imageInHeight) ;
		Chk.wrt("ImageTransformBlToXy0Action::process05"
				+ " rect2dbl x " + rect2dbl.minX + " " + rect2dbl.maxX) ;
		Chk.wrt("ImageTransformBlToXy0Action::process05"
				+ " rect2dbl y " + rect2dbl.minY + " " + rect2dbl.maxY) ;
		
		final int coordSystemNumber = imageTransformBlToXy0Dialog.getCoordSystemNumber() ;

		final int sizeX = bufferedImageSheet.getWidth() ;
		final int sizeY = bufferedImageSheet.getHeight() ;
		
		// Cell size is sheet extent over pixel count, for example 800 m / 1600 = 0.5 m, so the
		// centre of column 0 is minX + 0.25.
		final double cellSizeX = (rect2dSheet.maxX - rect2dSheet.minX) / sizeX ;
		final double cellSizeY = (rect2dSheet.maxY - rect2dSheet.minY) / sizeY ;
		
		final double halfPixelX = cellSizeX / 2 ;
		final double halfPixelY = cellSizeY / 2 ;
		
		int imagePixelTranslateX ;
		int imagePixelTranslateY ;
		
		double estX ;

		boolean update = false ;

		measureString1 = imageFile.getName() ;
		// Progress is counted per output column.
		measureCountAll = sizeX ;
		
		for (int ii = 0 ; ii < sizeX ; ii++) {
			measureCountCurrent = ii ;
			
			estX = rect2dSheet.minX + ii * cellSizeX + halfPixelX ;
			for (int jj = 0 ; jj < sizeY ; jj++) {
				// Rows count down from maxY because image row 0 is the top edge.
				final double estY_ = rect2dSheet.maxY - jj * cellSizeY - halfPixelY ;
				
				// 平面直角座標から緯度経度を求めます.
				final boolean exec = BL2XY.calcBL(estX, estY_, coordSystemNumber) ;
				if (!exec) continue ;

				final double estL = Math.toDegrees(BL2XY.radianL) ;
				final double estB = Math.toDegrees(BL2XY.radianB) ;

				// Pixel centres outside this input's extent are left for other inputs.
				if (estL < rect2dbl.minX) continue ;
				if (estB < rect2dbl.minY) continue ;
				if (estL > rect2dbl.maxX) continue ;
				if (estB > rect2dbl.maxY) continue ;
				
				final double deltaL = (estL - rect2dbl.minX) / (rect2dbl.maxX - rect2dbl.minX) ;
				final double deltaB = (estB - rect2dbl.minY) / (rect2dbl.maxY - rect2dbl.minY) ;
				
				// Nearest-pixel sampling by linear position: with deltaL 0.25 and width 4000 the
				// column is 1000, and with deltaB 0.75 and height 3000 the row is (int)(3000 ×
				// 0.25) = 750.
				imagePixelTranslateX = (int)(imageInWidth * (deltaL)) ;
				imagePixelTranslateY = (int)(imageInHeight * (1.0 - deltaB)) ;

				// At the right or top edge a delta of exactly 1 (or 0 for B) gives an index equal
				// to the size, which this check rejects.
				if (imagePixelTranslateX < 0 || imagePixelTranslateX >= imageInWidth) continue ;
				if (imagePixelTranslateY < 0 || imagePixelTranslateY >= imageInHeight) continue ;
				
				final int rgb = bufferedImageIn.getRGB(imagePixelTranslateX, imagePixelTranslateY) ;
				final int a = ColorUtil.getAlpha(rgb) ;
				// Black or fully transparent input pixels are not copied, so they leave the
				// background or an earlier image's pixel in place.
				if (rgb == RBG_BACKGROUND || a == 0) {
					continue ;
				}
				
				bufferedImageSheet.setRGB(ii, jj, rgb) ;
				update = true ;
			}
		}
		Chk.wrt("ImageTransformBlToXy0Action::process05"
				+ " update=" + update) ;
		return update ;
	}
	
}
