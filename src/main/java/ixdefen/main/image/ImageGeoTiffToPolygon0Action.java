/*
 * Turns land-cover GeoTIFF rasters into polygon shapefiles, masked PNG images, or both, depending
 * on which output folders the dialog supplies. processDialog collects the options through a dialog
 * that is built once and reused. process00 then runs a chain from process01 to process05 that
 * warns about the licence, reports the chosen class group, checks the folders and handles each
 * TIFF in turn. For each image, pixels whose exact ARGB matches a class in the selected group are
 * copied into a transparent PNG and marked on a pixel-centred grid; that grid is split into 12 by
 * 12 tiles, and processSaveShp writes the traced polygons with one ID attribute. Every step reads
 * the dialog field, so processDialog must have run before process00.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 *  TIFF(画像)からポリゴン作成(ALOS)処理用アクションクラス
 */
public class ImageGeoTiffToPolygon0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	//** メニュー名 */
	public static final String MENU_NAME = "TIFF(画像)からポリゴン作成(ALOS)";
	
	/** GeoTiff 00 水域の色 */
	private static final int COLOR_00_水域         = 0xFF000064;
	/** GeoTiff 01 人工構造物の色 */
	private static final int COLOR_01_人工構造物   = 0xFFFF0000;
	/** GeoTiff 02 水田の色 */
	private static final int COLOR_02_水田        = 0xFF0080FF;
	/** GeoTiff 03 畑の色 */
	private static final int COLOR_03_畑          = 0xFFFFC1BF;
	/** GeoTiff 04 草地の色 */
	private static final int COLOR_04_草地        = 0xFFFFFF00;
	/** GeoTiff 05 落葉広葉樹の色 */
	private static final int COLOR_05_落葉広葉樹   = 0xFF80FF00;
	/** GeoTiff 06 落葉針葉樹の色 */
	private static final int COLOR_06_落葉針葉樹   = 0xFF00FF80;
	/** GeoTiff 07 常緑広葉樹の色 */
	private static final int COLOR_07_常緑広葉樹   = 0xFF56AC00;
	/** GeoTiff 08 常緑針葉樹の色 */
	private static final int COLOR_08_常緑針葉樹   = 0xFF00AC56;
	/** GeoTiff 09 裸地の色 */
	private static final int COLOR_09_裸地        = 0xFF806400;
	/** GeoTiff 10 竹林の色 */
	private static final int COLOR_10_竹林        = 0xFFD9F005;
	/** GeoTiff 11 ソーラーパネルの色 */
	private static final int COLOR_11_ソーラーパネル = 0xFFA12977;
	
	/** 白背景色 */
	private static final int ARGB_BACKGROUND_WHITE = 0x00ffffff;

	/** 高さゼロ */
	private static final double ELEVATION_ZERO = 0.0;
	/** 分割数12 */
	private static final int PART_NUMBER_12 = 12; 
	
	/** フィールド名ID */
	private static final String FIELD_NAME_ID = "ID";
	
	/** 小数点の桁数 */
	private static final int DECIMAL_PLACE_1 = 1;
	/** テキストの文字数100 */
	private static final int TEXT_COUNT_100 = 100;

	/** 機能開発用 */
	private boolean IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP = false;

	/** メニューのダイアログ */
	private ImageGeoTiffToPolygon0Dialog imageGeoTiffToPolygon0Dialog;

	
	/**
	 * コンストラクタ
	 */
	public ImageGeoTiffToPolygon0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}


	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		
		// A valid licence from AppOpt turns the flag on for this and later runs, but a false
		// result never turns off a licence given to the constructor.
		if(AppOpt.isLicenseOK() == true) {
			this.hasLicense = true;
		}
		
		// ライセンスチェック
		if(this.hasLicense == false) {
			// Without a licence the user must accept altered output; declining cancels the action
			// before the dialog is shown.
			if(this.appMediator.showConfirmDialog(this.menuName, "ライセンスが設定されていないので、一部の情報を改変します") == false) {
				return false;
			}
		}
		
		LandFrame landFrame = this.appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog over the main frame; later
		// calls only re-initialize it, so sizing and centring happen once.
		if(this.imageGeoTiffToPolygon0Dialog == null) {
			this.imageGeoTiffToPolygon0Dialog = new ImageGeoTiffToPolygon0Dialog(this.menuName, this.appMediator);
			this.imageGeoTiffToPolygon0Dialog.initialize();
			this.imageGeoTiffToPolygon0Dialog.pack();
			this.imageGeoTiffToPolygon0Dialog.setLocationToCenter(landFrame);			
		} else {
			this.imageGeoTiffToPolygon0Dialog.initialize();
		}
		
		this.imageGeoTiffToPolygon0Dialog.setVisible(true);
		
		// The run continues only when the dialog reports OK; process02 to process05 read its
		// settings again later.
		if(this.imageGeoTiffToPolygon0Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}


	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d rect3d) {
		
		// Always returns true; failures in the chain go to landReport or the error log, not to the
		// return value.
		this.process01(checkInfo, otherCheckInfo, rect3d);
		
		return true;
	}
	
	
	private void process01(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d rect3d) {
		
		// An unlicensed run still goes on; this level-4 report only warns, and the trial flag
		// passed to the SHP writer in processSaveShp is what alters the output.
		if(this.hasLicense == false) {
			this.landReport.report(
					4,
					new StringBuilder()
					.append(this.menuName)
					.append(" - ライセンスが設定されていません")
					.toString()
					);
		}
		this.process02(checkInfo, otherCheckInfo, rect3d);
	}
	
	
	private void process02(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d rect3d) {
		
		// These flags are only logged here; process05 reads them again for each file, and when
		// both are true the first group (trees and bamboo) wins because it is tested first.
		boolean isTargetGroup00 = this.imageGeoTiffToPolygon0Dialog.isTargetGroup00();
		boolean isTargetGroup01 = this.imageGeoTiffToPolygon0Dialog.isTargetGroup01();
		
		this.landReport.report(
				3,
				new StringBuilder()
				.append("落葉広葉樹、落葉針葉樹、常緑広葉樹、常緑針葉樹、竹林")
				.append(" = ")
				.append(isTargetGroup00)
				.toString()
				);
		
		this.landReport.report(
				3,
				new StringBuilder()
				.append("人工構造物、水田、畑、草地、裸地、ソーラーパネル")
				.append(" = ")
				.append(isTargetGroup01)
				.toString()
				);
		
		this.process03(checkInfo, otherCheckInfo, rect3d);
	}
	
	
	private void process03(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d rect3d) {

		String pathTifOpen = this.imageGeoTiffToPolygon0Dialog.getOpenTif();
		// A null or empty input path stops the run before any file is touched.
		if(pathTifOpen == null||pathTifOpen.length() == 0) {
			this.landReport.report(
					4,
					"入力フォルダが指定されていません"
					);
			return;
		}
		
		File fileOpenTif = new File(pathTifOpen);
		File[] fileTifs = TIFFileUtil.listupTifFiles(fileOpenTif, this.landReport);
		// A null result or an empty array ends the run with no further report from this method.
		if(fileTifs == null) {
			return;
		}
		if(fileTifs.length == 0) {
			return;
		}

		// Both output folders are optional: an empty path leaves the File null, which turns that
		// output off, but a given path that does not exist aborts the whole run. With both null,
		// process05 still scans pixels but writes nothing.
		String pathPngSave = this.imageGeoTiffToPolygon0Dialog.getSavePng();
		File fileSavePng = null;
		if(pathPngSave != null && pathPngSave.length() > 0) {
			fileSavePng = new File(pathPngSave);
			if(fileSavePng.exists() == false) {
				this.landReport.report(
						4,
						new StringBuilder()
						.append("フォルダ「")
						.append(fileSavePng.getAbsolutePath())
						.append("」")
						.append("がありません")
						.toString()
						);
				return;
			}
		}
		
		String pathShpSave = this.imageGeoTiffToPolygon0Dialog.getSaveShp();
		File fileSaveShp = null;
		if(pathShpSave != null && pathShpSave.length() > 0) {
			fileSaveShp = new File(pathShpSave);
			if(fileSaveShp.exists() == false) {
				this.landReport.report(
						4,
						new StringBuilder()
						.append("フォルダ「")
						.append(fileSaveShp.getAbsolutePath())
						.append("」")
						.append("がありません")
						.toString()
						);
				return;
			}
		}
		
		this.process04(fileTifs, fileSavePng, fileSaveShp);
	}
	
	
	/**
	 * TIF画像ファイルごとの処理
	 * @param fileTifs GeoTif画像ファイル。ローカル座標系から世界座標系へ変換する
	 * @param fileSavePng セーブPNG
	 * @param fileSaveShp セーブSHP
	 */
	private void process04(
			final File[] fileTifs, 
			final File fileSavePng, 
			final File fileSaveShp
			) {

		// Progress text such as "2/5 name.tif" is set in measureString0 before each file; the
		// System.gc call between files asks for the previous image and grid to be collected before
		// the next file is loaded.
		for(int i = 0; i < fileTifs.length; i++) {
			StringBuilder sb = new StringBuilder();
			sb.append((i+1)).append("/").append(fileTifs.length).append(" ");
			sb.append(fileTifs[i].getName());
			
			this.measureString0 = sb.toString();
			this.process05(fileTifs[i], fileSavePng, fileSaveShp);
			
			// ガベージコレクション
			System.gc();
			this.appMediator.updateMemoryStatus();
		}
		
		this.appMediator.updateMemoryStatus();
		
		// Checked once after all files, because process05 still saves the polygons it gathered
		// before a cancel, so saved files may be incomplete.
		if(this.measureCanceled == true) {
			this.landReport.report(
					4, 
					"処理を中断したので、全てのデータがファイルに保存されていません"
					);
		}
	}
	
	/**
	 * TIF画像ファイルごとの処理
	 * @param fileTif GeoTif画像ファイル。ローカル座標系から世界座標系へ変換する
	 * @param fileSavePng セーブPNG
	 * @param fileSaveShp セーブSHP
	 */
	private void process05(
			final File fileTif, 
			final File fileSavePng, 
			final File fileSaveShp
			) {
		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::process04 called ")
				.append(fileTif.getAbsolutePath())
				.toString()
				);
		
		// 画像ファイルの矩形
		Rect2d rect2dImage = TIFUtil.getWorldRectangle(fileTif);
		// Without a world rectangle no pixel size can be derived, so this file is skipped with a
		// report and the loop moves on to the next.
		if(rect2dImage == null) {
			this.landReport.report(
					4, 
					new StringBuilder()
					.append(fileTif.getAbsolutePath())
					.append("　GeoTiffの範囲が取得できません")
					.toString()
					);
			return;
		}
		
		Chk.wrt(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process05 rect2dImage.minX = ").append(rect2dImage.minX).toString());
		Chk.wrt(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process05 rect2dImage.maxX = ").append(rect2dImage.maxX).toString());
		Chk.wrt(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process05 rect2dImage.minY = ").append(rect2dImage.minY).toString());
		Chk.wrt(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process05 rect2dImage.maxY = ").append(rect2dImage.maxY).toString());

		// 画像ファイル
		ImageData imageData = new ImageData(
				fileTif.getAbsolutePath(),
				fileTif.getName(),
				rect2dImage,
				null,
				true,
				0
				);
		

		// 画像の読み込み
		if(imageData.loadImage(true) == false) {
			// Load failures go only to the error log, not to landReport.
			ErrorLog.println(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process04 fail load ").append(fileTif.getAbsolutePath()).toString());
			return;
		}
		
		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::process05 pass one ")
				.append(fileTif.getAbsolutePath())
				.toString()
				);
		
		BufferedImage bufferedImageOpen = imageData.getBufferedImage();
		if(bufferedImageOpen == null) {
			ErrorLog.println(new StringBuilder().append("ImageGeoTiffToPolygon0Action::process04 null bufferedImageOpen ").append(fileTif.getAbsolutePath()).toString());
			return;
		}
		int widthPixelOpen = bufferedImageOpen.getWidth();
		int heightPixelOpen = bufferedImageOpen.getHeight();
		
		// レポート
		this.landReport.reportOpen(
				fileTif, 
				new StringBuilder()
				.append("幅=")
				.append(widthPixelOpen)
				.append("高さ=")
				.append(heightPixelOpen)
				.toString()
				);
		
		// 画像ファイル（白抜き）
		BufferedImage bufferedImagePng = null;
		// The mask starts fully transparent, because 0x00ffffff has alpha zero; once saved, only
		// the active pixels, copied in their original colour, are visible.
		if(fileSavePng != null) {
			bufferedImagePng = new BufferedImage(widthPixelOpen, heightPixelOpen, BufferedImage.TYPE_INT_ARGB);
			for(int bb = 0; bb < heightPixelOpen; bb++) {
				for(int ll = 0; ll < widthPixelOpen; ll++) {
					bufferedImagePng.setRGB(ll, bb, ARGB_BACKGROUND_WHITE);				
				}
			}
		}
		
		// 格子を作成する、格子点間の距離は、画像ファイルの1ピクセル当たりに合わせる
		double kHeight = (rect2dImage.maxY - rect2dImage.minY) / heightPixelOpen;
		// Pixel size in world units: an extent 1000 wide over 500 pixels gives kWidth 2.0 and
		// kWidthHalf 1.0, so the first grid column sits at minX + 1.0, the centre of pixel 0.
		double kWidth = (rect2dImage.maxX - rect2dImage.minX) / widthPixelOpen;
		double kHeightHalf = kHeight / 2.0;
		double kWidthHalf = kWidth / 2.0;
		
		
		RectGridBL rectGridBL = null;
		// The grid is built only when a shapefile is wanted; with PNG output alone the pixel loop
		// just fills the mask.
		if(fileSaveShp != null){
			Chk.wrt("ImageGeoTiffToPolygon0Action::process05 before RectGridBL");
			// Y bounds and the Y spacing come before X, matching setZ(row, column) below. The half
			// step puts grid points at pixel centres.
			rectGridBL = new RectGridBL(
					rect2dImage.minY + kHeightHalf,
					rect2dImage.minX + kWidthHalf,
					rect2dImage.maxY - kHeightHalf,
					rect2dImage.maxX - kWidthHalf,
					kHeight,  // 間隔0
					kWidth    // 間隔1
					);
			Chk.wrt("ImageGeoTiffToPolygon0Action::process05 after RectGridBL");
			
			this.appMediator.updateMemoryStatus();
		}
		
		int argbSrc;
		// countActive counts pixels matched in the selected group; zero ends processing before any
		// file is written.
		int countActive = 0;
		boolean isPixelActive;
		
		// 指定された色のピクセルを探す
		boolean isTargetGroup00 = this.imageGeoTiffToPolygon0Dialog.isTargetGroup00();
		boolean isTargetGroup01 = this.imageGeoTiffToPolygon0Dialog.isTargetGroup01();
				
		// ローカル座標系、左上が原点
		for(int iiLocal = 0, jjLocal = heightPixelOpen - 1; iiLocal < heightPixelOpen; iiLocal++, jjLocal--) {
			for(int jjLocal0 = 0; jjLocal0 < widthPixelOpen; jjLocal0++) {
				
				// getRGB returns the pixel in the default ARGB model, so the switch matches only
				// exact colours with alpha 0xFF; any other value, including blended or
				// semi-transparent pixels, falls to default.
				argbSrc = bufferedImageOpen.getRGB(jjLocal0, jjLocal);
				isPixelActive = false;
				
				// Group 00 marks the four tree classes and bamboo as active.
				if(isTargetGroup00 == true) {
					switch (argbSrc) {
					case COLOR_00_水域:
						isPixelActive = false;
						break;
					case COLOR_01_人工構造物:
						isPixelActive = false;
						break;
					case COLOR_02_水田:
						isPixelActive = false;
						break;
					case COLOR_03_畑:
						isPixelActive = false;
						break;
					case COLOR_04_草地:
						isPixelActive = false;
						break;
					case COLOR_05_落葉広葉樹:
						isPixelActive = true;
						break;
					case COLOR_06_落葉針葉樹:
						isPixelActive = true;
						break;
					case COLOR_07_常緑広葉樹:
						isPixelActive = true;
						break;
					case COLOR_08_常緑針葉樹:
						isPixelActive = true;
						break;
					case COLOR_09_裸地:
						isPixelActive = false;
						break;
					case COLOR_10_竹林:
						isPixelActive = true;
						break;
					case COLOR_11_ソーラーパネル:
						isPixelActive = false;
						break;
					// An unknown colour is only logged, once per pixel, and isPixelActive stays
					// false, so it counts as background.
					default:
						Color colorO = new Color(argbSrc);
						Chk.wrt(new StringBuilder()
								.append("ImageGeoTiffToPolygon0Action::process05 unknown rgb = ")
								.append(argbSrc)
								.append(" ")
								.append(colorO.toString())
								.toString()
								);
						break;
					}					
				} else if(isTargetGroup01 == true) {
					switch (argbSrc) {
					case COLOR_00_水域:
						isPixelActive = false;
						break;
					case COLOR_01_人工構造物:
						isPixelActive = true;
						break;
					case COLOR_02_水田:
						isPixelActive = true;
						break;
					case COLOR_03_畑:
						isPixelActive = true;
						break;
					case COLOR_04_草地:
						isPixelActive = true;
						break;
					case COLOR_05_落葉広葉樹:
						isPixelActive = false;
						break;
					case COLOR_06_落葉針葉樹:
						isPixelActive = false;
						break;
					case COLOR_07_常緑広葉樹:
						isPixelActive = false;
						break;
					case COLOR_08_常緑針葉樹:
						isPixelActive = false;
						break;
					case COLOR_09_裸地:
						isPixelActive = true;
						break;
					case COLOR_10_竹林:
						isPixelActive = false;
						break;
					case COLOR_11_ソーラーパネル:
						isPixelActive = true;
						break;
					default:
						Color colorN = new Color(argbSrc);
						Chk.wrt(new StringBuilder()
								.append("ImageGeoTiffToPolygon0Action::process05 unknown rgb = ")
								.append(argbSrc)
								.append(" ")
								.append(colorN.toString())
								.toString()
								);
						break;
					}					
				} else {
					// With neither group selected, the first pixel ends the method, so nothing is
					// written for this file and the same error repeats for each file.
					ErrorLog.println("ImageGeoTiffToPolygon0Action::process05 unknown target group");
					return;
				}
				
				// The PNG gets the pixel at its image position, while the grid is marked at row
				// iiLocal, which keeps the vertical flip made in the loop header.
				if(isPixelActive == true) {
					if(bufferedImagePng != null) {
						// アクティブ
						bufferedImagePng.setRGB(jjLocal0, jjLocal, argbSrc); 
					}

					if(rectGridBL != null) {
						rectGridBL.setZ(iiLocal, jjLocal0, ELEVATION_ZERO);					
					}

					countActive++;
				}
			}
		}
		
		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::process05 count = ")
				.append(Fmt.insertComma(countActive))
				.toString()
				);
		
		// With no active pixels the file is skipped with a level-6 report, so no empty PNG or
		// shapefile is created.
		if(countActive == 0) {
			this.landReport.report(
					6, 
					new StringBuilder()
					.append(fileTif.getAbsolutePath())
					.append(" ")
					.append("注目している色のピクセルがありません")
					.toString()
					);
			return;
		}
		
		this.appMediator.updateMemoryStatus();
		
		// Both outputs use this base name from StringUtil.getBodyName with ".png" or ".shp"
		// appended, so output files for the same TIFF share a name.
		String strBodyName = StringUtil.getBodyName(fileTif.getName());
		
		if(fileSavePng != null && bufferedImagePng != null) {
			File fileSavePngFile = new File(fileSavePng, new StringBuilder().append(strBodyName).append(".png").toString());
			
			boolean isSavedPolygon = ImageUtil.saveImageFile(
					bufferedImagePng, 
					fileSavePngFile, 
					this.landReport
					);
			
			// The world file is written only after the PNG is saved, using the source rectangle
			// and pixel size, so the PNG lies over the TIFF's footprint.
			if(isSavedPolygon  == true) {
				// ワールドファイルの書き込み
				TFWDataUtil.writeWorldFile(
						fileSavePngFile,
						rect2dImage,
						widthPixelOpen,
						heightPixelOpen,
						this.landReport
						);
			}
			
			this.appMediator.showReportLastRow();	
		}
		
		// Without a shapefile folder the work ends after the PNG.
		if(rectGridBL == null) {
			return;
		}
		
		// The return value is the number of points processRemveAlone removed; it runs before
		// tiling, so every tile is cut from the grid as it stands after that call.
		int countRemove = rectGridBL.processRemveAlone();
		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::process05 countRemove = ")
				.append(Fmt.insertComma(countRemove))
				.toString()
				);
		
		this.landReport.report(
				3, 
				new StringBuilder()
				.append("単独の点を削除、削除した点数")
				.append(" = ")
				.append(Fmt.insertComma(countRemove))
				.toString()
				);		
		
		this.appMediator.showReportLastRow();	
		
		
		
		double kHeightRect2dImage = rect2dImage.maxY - rect2dImage.minY;
		double kWidthRect2dImage = rect2dImage.maxX - rect2dImage.minX;
		// Each tile is a twelfth of the extent on each axis: a width of 1200 gives kWidthPart 100,
		// so tile ll = 3 spans minX + 300 to minX + 400.
		double kHeightPart = kHeightRect2dImage / PART_NUMBER_12;
		double kWidthPart = kWidthRect2dImage / PART_NUMBER_12;
			
		
		// ポリゴンリストの宣言と作成
		ArrayList<PolygonOutside> arrayListPolygonOutside = new ArrayList<PolygonOutside>(100000);
		
		// 144 progress steps, one per tile, counted before the tile is tried, so skipped tiles
		// still advance the progress.
		this.measureCountAll = (PART_NUMBER_12 * PART_NUMBER_12);
		this.measureString1 = "ポリゴン作成";
		this.measureCountCurrent = 0;
		
		// 分割奥行
		for(int bb = 0; bb < PART_NUMBER_12; bb++) {
			
			// bb steps up from minY, so tile rows are built from the bottom to the top.
			double yB = rect2dImage.minY + (kHeightPart * bb);
			double yT = yB + kHeightPart;
			
			// 分割左右
			for(int ll = 0; ll < PART_NUMBER_12; ll++) {
					
				double xL = rect2dImage.minX + (kWidthPart * ll);
				double xR = xL + kWidthPart;
				
				this.measureCountCurrent++;

				//ポリゴンの作成
				Rect2d rect2dPart = new Rect2d(xL, yB, xR, yT);
				Chk.wrt(new StringBuilder()
						.append("ImageGeoTiffToPolygon0Action::process05 bb = ")
						.append(bb)
						.append(" ll = ")
						.append(ll)
						.append(" rect2dPart = ")
						.append(rect2dPart.toString())
						.toString()
						);
				
				// 分割した領域内の格子を取得する、格子がないときは作成しない
				RectGridBL rectGridBLPart = RectGridBLUtil.createRectGridBlPart(rectGridBL, rect2dPart, true);
				
				// A null sub-grid here, or null polygons below, skips the tile without any report.
				if(rectGridBLPart == null) {
					continue;
				}

				PolygonOutside[] polygonOutsides = rectGridBLPart.createPolygonOutsideForPeriphery(ELEVATION_ZERO, this.appMediator);
				
				if(polygonOutsides == null) {
					continue;
				}
				
				Chk.wrt(new StringBuilder()
						.append("ImageGeoTiffToPolygon0Action::process05 bb = ")
						.append(bb)
						.append(" ll = ")
						.append(ll)
						.append(" polygonOutside.length = ")
						.append(Fmt.insertComma(polygonOutsides.length))
						.toString()
						);
				
				for(int k = 0; k < polygonOutsides.length; k++) {
					arrayListPolygonOutside.add(polygonOutsides[k]);
				}
				
				// The cancel check comes after this tile's polygons are added, so they are kept;
				// the break leaves the column loop, and the check after it leaves the row loop.
				if(this.measureCanceled == true) {
					break;
				}
				
				Chk.wrt(new StringBuilder()
						.append("ImageGeoTiffToPolygon0Action::process05 bb = ")
						.append(bb)
						.append(" ll = ")
						.append(ll)
						.append(" arrayListPolygonOutside.size = ")
						.append(arrayListPolygonOutside.size())
						.toString()
						);	
								
				// Development switch, false as declared: when on, it stops once at least
				// TEXT_COUNT_100 polygons are gathered, breaking both loops.
				if(this.IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP == true) {
					// テスト用でポリゴンを出力
					if(arrayListPolygonOutside.size() < TEXT_COUNT_100) {
						continue;
					}
					
					this.landReport.report(
							6,
							new StringBuilder()
							.append("テスト用で一部出力")
							.append(" ")
							.append(arrayListPolygonOutside.size())
							.toString()
							);
					this.appMediator.showReportLastRow();
					break;
				}
			}
			
			this.appMediator.updateMemoryStatus();
			
			if(this.measureCanceled == true) {
				break;
			}
			if(this.IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP == true) {
				// テスト用でポリゴンを出力
				if(arrayListPolygonOutside.size() >= TEXT_COUNT_100) {
					break;
				}				
			}
		}
		
		// If every tile gave nothing, or a cancel came before any polygon, no shapefile is
		// written.
		if(arrayListPolygonOutside.isEmpty() == true) {
			return;
		}
		// The list becomes an array because processSaveShp takes an array.
		PolygonOutside[] polygonOutsides = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutside);
		
		// Shp
		if(fileSaveShp != null) {
			File fileSaveShpFile = new File(fileSaveShp, new StringBuilder().append(strBodyName).append(".shp").toString());

			this.processSaveShp(polygonOutsides, fileSaveShpFile);
		}
	}

	
	
	/**
	 * ポリゴンをShpファイルに保存する
	 * @param polygonOutside ポリゴン
	 * @param fileSaveShp セーブファイル
	 */
	private void processSaveShp(
			final PolygonOutside[] polygonOutside,
			final File fileSaveShp

			) {

		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::)processSaveShp polygonOutside.length = ")
				.append(Fmt.insertComma(polygonOutside.length))
				.toString()
				);
		
		Chk.wrt(new StringBuilder()
				.append("ImageGeoTiffToPolygon0Action::)processSaveShp fileSaveShp = ")
				.append(fileSaveShp.getAbsolutePath())
				.toString()
				);
		
		
		// 属性定義ラベルリストと属性定義型リストの宣言と値の設定
		String[] attriLabels = new String[1];
		// One attribute only: a numeric 'N' field named ID, 9 digits wide with no decimals; the
		// six arrays are parallel and index k describes that one field.
		char[] attriTypes = new char[1];
		int[] attriFieldLengths = new int[1];
		int[] attriDecimalPlaceLengths = new int[1];
		int[] attriOffsets = new int[1];
		int[] attirReserveds = new int[1];
		int k = 0;
		attriLabels[k] = FIELD_NAME_ID;
		attriTypes[k] = 'N';
		attriFieldLengths[k] = 9;
		attriDecimalPlaceLengths[k] = 0;
		attriOffsets[k] = 0;
		attirReserveds[k] = 0;
		 
		// SHPファイルデータの宣言
		SHPData shpData = new SHPData(
				5, //ShapeTypePolygon, 
				fileSaveShp.getName(),
				fileSaveShp.getAbsolutePath(),
				attriLabels,
				attriTypes,
				attriFieldLengths,
				attriDecimalPlaceLengths,
				attriOffsets,
				attirReserveds,
				this.landReport
				);
		
		// 編集可能
		shpData.setEditable();
		
		SHPRecord shpRecord;
		// Each polygon becomes one record with ID j + 1, so IDs run from 1 to n in tile order:
		// left to right along a tile row, then up to the next row.
		for(int j = 0; j < polygonOutside.length; j++) {
					
			// SHPレコードの宣言と属性値の設定
			shpRecord = shpData.createNewRecord();
			
			// 分類属性値
			shpRecord.setAttributeInt(
					FIELD_NAME_ID,
					j + 1
					);
			
			// ポリゴンの設定
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[j]);
					
			// SHPファイルデータレコードの追加
			shpData.addRecord(shpRecord);
		}
		
		//SHPファイルの保存
		boolean trial = this.hasLicense == false; 
		// trial is true when unlicensed; the record count is passed as the report text for the
		// write.
		boolean isSaved = SHPWriteUtil.writeShpFile(
				shpData,
				fileSaveShp,
				this.landReport,
				new StringBuilder()
				.append("レコード数=")
				.append(Fmt.insertComma(polygonOutside.length))
				.toString(),
				trial
				);
		
		// The JGD2011 projection file is written only after the SHP write succeeds, so a failed
		// write leaves no .prj beside it.
		if(isSaved != true){
			return;
		}
		
		PRJWriter.writePrjFileJgd2011(
				fileSaveShp.getAbsolutePath(),
				this.landReport
				);

		// レポート
		this.appMediator.showReportLastRow();
	}

}
