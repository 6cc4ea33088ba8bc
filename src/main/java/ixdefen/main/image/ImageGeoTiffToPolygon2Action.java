/*
 * Compares same-named pairs of past and present GeoTIFF land-cover images. It keeps each pixel
 * whose past color is one of the tree classes (05–08) or bamboo (10), and whose present color is
 * not one of those classes. processDialog collects the settings through a dialog that is reused
 * across runs. process00 then runs process01 to process03, which log the settings and check the
 * folders. process04 pairs the files by name, and process05 compares each pair, writes optional
 * PNG and world files, and, when a shapefile folder is set, builds polygons that processSaveShp
 * writes out. The dialog field and hasLicense are shared state, so processDialog must run first,
 * because process02 and every later step read the dialog field.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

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
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * 衛星リモートセンシングデータ(ALOS)の過去と現在のGeoTiffファイルを比較し、注目している色から変化したピクセルをPNGファイルとポリゴン(Shp)に変換する
 */
public class ImageGeoTiffToPolygon2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "TIFF(画像)からポリゴン作成(ALOS)2";

	/** 画像での色(0: 水域)(ARGB値) */
	private static final int COLOR_00_水域 = 0xff000064;

	/** 画像での色(1: 人工構造物)(ARGB値) */
	private static final int COLOR_01_人工構造物 = 0xffFF0000;

	/** 画像での色(2: 水田)(ARGB値) */
	private static final int COLOR_02_水田 = 0xff0080FF;

	/** 画像での色(3: 畑)(ARGB値) */
	private static final int COLOR_03_畑 = 0xffFFC1BF;

	/** 画像での色(4: 草地)(ARGB値) */
	private static final int COLOR_04_草地 = 0xffFFFF00;

	/** 画像での色(5: 落葉広葉樹)(ARGB値) */
	private static final int COLOR_05_落葉広葉樹 = 0xff80FF00;

	/** 画像での色(6: 落葉針葉樹)(ARGB値) */
	private static final int COLOR_06_落葉針葉樹 = 0xff00FF80;

	/** 画像での色(7: 常緑広葉樹)(ARGB値) */
	private static final int COLOR_07_常緑広葉樹 = 0xff56AC00;

	/** 画像での色(8: 常緑針葉樹)(ARGB値) */
	private static final int COLOR_08_常緑針葉樹 = 0xff00AC56;

	/** 画像での色(9: 裸地)(ARGB値) */
	private static final int COLOR_09_裸地 = 0xff806400;

	/** 画像での色(10: 竹林)(ARGB値) */
	private static final int COLOR_10_竹林 = 0xffD9F005;

	/** 画像での色(11: ソーラーパネル)(ARGB値) */
	private static final int COLOR_11_ソーラーパネル = 0xffA12977;

	/** 初期化するときの色(透明な白) */
	private static final int ARGB_BACKGROUND_WHITE = 0x00FFFFFF;

	/** 標高 */
	private static final double ELEVATION_ZERO = 0.0;

	/** フィールド名 ID */
	private static final String FIELD_NAME_ID = "ID";

	/** フィールド名 面積 */
	private static final String FIELD_NAME_AREA = "AREA";

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_1 = 1;

	/** ダイアログ */
	private ImageGeoTiffToPolygon2Dialog imageGeoTiffToPolygon2Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense true=プロダクトライセンスがあるし、ライセンスが設定されている
	 * @param appMediator
	 */
	public ImageGeoTiffToPolygon2Action(
			boolean hasLicense,
			AppMediator appMediator) {

		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログを表示して終了したかを取得する
	 * @return true=ダイアログでOKボタンが押された false=キャンセルされた
	 */
	@Override
	public boolean processDialog() {

		// Either check can switch hasLicense to true. Nothing in this class sets it back to false,
		// so once it is set it stays true for later runs of this action instance.
		if (OptOpt.option_aratani_co_jp_20231106()) {

			// オプション設定あり
			this.hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {

			// ライセンス設定あり
			this.hasLicense = true;
		}

		// Without a license the user must confirm that some output will be altered, and declining
		// ends the run before the dialog opens. hasLicense later drives a warning in process01 and
		// the isPrint flag passed to the shapefile writer.
		if (!this.hasLicense) {

			if (!appMediator.showConfirmDialog(
					menuName,
					"ライセンスが設定されていないので、一部の情報を改変します")) {

				// 処理終了
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// 設定ダイアログ
		if (imageGeoTiffToPolygon2Dialog == null) {

			imageGeoTiffToPolygon2Dialog = new ImageGeoTiffToPolygon2Dialog(
					this.menuName,
					this.appMediator);

			// 初期化
			imageGeoTiffToPolygon2Dialog.initialize();

			// サイズの調整
			imageGeoTiffToPolygon2Dialog.pack();

			// 中央に表示
			imageGeoTiffToPolygon2Dialog.setLocationToCenter(landFrame);

		} else {

			// 初期化
			imageGeoTiffToPolygon2Dialog.initialize();
		}

		// ダイアログ表示
		imageGeoTiffToPolygon2Dialog.setVisible(true);

		// Returning true only on OK lets the caller go on to process00, and every later step reads
		// its settings from this same dialog instance.
		if (!imageGeoTiffToPolygon2Dialog.isOK()) {

			// キャンセル
			return false;
		}

		return true;
	}

	/**
	 * 処理
	 * @param checkInfoValid チェック情報 (参照)
	 * @param checkInfoZahyokei 座標系チェック情報 (参照)
	 * @param rect チェック対象の範囲(座標)
	 * @return true=処理続ける
	 */
	@Override
	public boolean process00(CheckInfo checkInfoValid, CheckInfo checkInfoZahyokei, Rect3d rect) {

		// 次の処理へ
		this.process01(checkInfoValid, checkInfoZahyokei, rect);

		// Returns true whatever process01 and later steps find; their failures reach the user only
		// through landReport.
		return true;
	}

	/**
	 * 処理 01
	 * @param checkInfoValid チェック情報 (参照)
	 * @param checkInfoZahyokei 座標系チェック情報 (参照)
	 * @param rect チェック対象の範囲(座標)
	 */
	private void process01(CheckInfo checkInfoValid, CheckInfo checkInfoZahyokei, Rect3d rect) {

		// A missing license only adds a level 4 message here; processing still continues.
		if (!this.hasLicense) {

			// ライセンスがない場合
			landReport.report(
					4,
					this.menuName + " - ライセンスが設定されていません");
		}

		// 次の処理へ
		this.process02(checkInfoValid, checkInfoZahyokei, rect);
	}

	/**
	 * 処理 02
	 * @param checkInfoValid チェック情報 (参照)
	 * @param checkInfoZahyokei 座標系チェック情報 (参照)
	 * @param rect チェック対象の範囲(座標)
	 */
	private void process02(CheckInfo checkInfoValid, CheckInfo checkInfoZahyokei, Rect3d rect) {

		// 平面直角座標系番号
		int coordSystemNumber = this.imageGeoTiffToPolygon2Dialog.getCoordSystemNumber();

		// ログ
		landReport.report(
				3,
				"平面直角座標系番号 = " + coordSystemNumber);

		// 単独のドットを除くか
		boolean removeAlone = this.imageGeoTiffToPolygon2Dialog.isRemoveAlone();

		// ログ
		landReport.report(
				3,
				"単独のドットは除く = " + removeAlone);

		// 次の処理
		this.process03(checkInfoValid, checkInfoZahyokei, rect);

	}

	/**
	 * 処理 03 入力フォルダと保存先フォルダを確認する
	 * @param checkInfoValid チェック情報 (参照)
	 * @param checkInfoZahyokei 座標系チェック情報 (参照)
	 * @param rect チェック対象の範囲(座標)
	 */
	private void process03(CheckInfo checkInfoValid, CheckInfo checkInfoZahyokei, Rect3d rect) {

		// 入力フォルダ 最初の年
		String openTifPast = this.imageGeoTiffToPolygon2Dialog.getOpenTifPast();

		// The past folder is required, so an empty setting stops the run with a level 4 message.
		if (openTifPast == null
				|| openTifPast.length() == 0) {

			// 入力フォルダが選択されていない
			landReport.report(
					4,
					"入力フォルダが指定されていません");
			return;
		}

		// TIF画像ファイル 最初の年
		File[] tifFilesPast = TIFFileUtil.listupTifFiles(
				new File(openTifPast),
				this.landReport);

		// A null or empty file list stops the run without any further message from this method.
		if (tifFilesPast == null
				|| tifFilesPast.length == 0) {

			// 画像ファイルがない場合
			return;
		}

		// 入力フォルダ 直近の年
		String openTifPresent = this.imageGeoTiffToPolygon2Dialog.getOpenTifPresent();

		if (openTifPresent == null
				|| openTifPresent.length() == 0) {

			// 入力フォルダが選択されていない
			landReport.report(
					4,
					"入力フォルダが指定されていません");
			return;
		}

		// TIF画像ファイル 直近の年
		File[] tifFilesPresent = TIFFileUtil.listupTifFiles(
				new File(openTifPresent),
				this.landReport);

		if (tifFilesPresent == null
				|| tifFilesPresent.length == 0) {

			// 画像ファイルがない場合
			return;
		}

		// PNGファイルの保存 最初の年
		String savePngPast = this.imageGeoTiffToPolygon2Dialog.getSavePngPast();

		// 保存先フォルダ
		File pngFolderPast = null;

		// Each output folder is optional. An empty setting leaves the File null, which later turns
		// off that output, but a path that does not exist stops the whole run.
		if (savePngPast != null
				&& 0 < savePngPast.length()) {

			pngFolderPast = new File(savePngPast);

			if (!pngFolderPast.exists()) {

				// フォルダがない場合
				landReport.report(
						4,
						"フォルダ「" + pngFolderPast.getAbsolutePath() + "」がありません");
				return;
			}

		}

		//  PNG画像ファイルの保存 直近の年
		String savePngPresent = this.imageGeoTiffToPolygon2Dialog.getSavePngPresent();

		// 保存先フォルダ
		File pngFolderPresent = null;

		if (savePngPresent != null
				&& 0 < savePngPresent.length()) {

			pngFolderPresent = new File(savePngPresent);

			if (!pngFolderPresent.exists()) {

				// フォルダがない場合
				landReport.report(
						4,
						"フォルダ「" + pngFolderPresent.getAbsolutePath() + "」がありません");
				return;
			}
		}

	    // 保存フォルダ
		String saveShp = this.imageGeoTiffToPolygon2Dialog.getSaveShp();

		// 保存先フォルダ
		File saveFolderShp = null;

		// A null saveFolderShp also means process05 builds no grid and writes no polygons.
		if (saveShp != null
				&& 0 < saveShp.length()) {

			saveFolderShp = new File(saveShp);

			if (!saveFolderShp.exists()) {

				// フォルダがない場合
				landReport.report(
						4,
						"フォルダ「" + saveFolderShp.getAbsolutePath() + "」がありません");
				return;
			}
		}

		// 次の処理へ
		process04(
				tifFilesPast,
				tifFilesPresent,
				pngFolderPast,
				pngFolderPresent,
				saveFolderShp);
	}

	/**
	 * 指定されたフォルダ内を処理する
	 * @param tifFilesPast TIF画像ファイル 最初の年
	 * @param tifFilesPresent TIF画像ファイル 直近の年
	 * @param pngFolderPast 保存先フォルダ 最初の年
	 * @param pngFolderPresent 保存先フォルダ 直近の年
	 * @param saveFolderShp SHPファイル保存先フォルダ
	 */
	private void process04(
			File[] tifFilesPast,
			File[] tifFilesPresent,
			File pngFolderPast,
			File pngFolderPresent,
			File saveFolderShp) {

		// For each past file, the inner loop looks for a present file whose name matches ignoring
		// case, so "A.TIF" pairs with "a.tif". Past files without a partner are skipped silently,
		// and present files are only reached through a past name.
		for (int i = 0; i < tifFilesPast.length; i++) {

			// メッセージ文字列
			this.measureString0 = (i + 1) + "/" + tifFilesPast.length + " " + tifFilesPast[i].getName();

			// ファイル名部分
			String bodyNamePast = tifFilesPast[i].getName();

			for (int j = 0; j < tifFilesPresent.length; j++) {

				if (tifFilesPresent[j].getName().compareToIgnoreCase(bodyNamePast) != 0) {

					// 一致しない
					continue;
				}

				// 次の処理へ
				this.process05(
						tifFilesPast[i],
						tifFilesPresent[j],
						pngFolderPast,
						pngFolderPresent,
						saveFolderShp);

				// 最新の情報を表示
				appMediator.showReportLastRow();

				// ガーベジコレクション
				System.gc();

				// 作業メモリステータスラベルを更新
				appMediator.updateMemoryStatus();

				// Leaving the inner loop after the first match processes each past file at most
				// once, even if two present names match it.
				break;
			}

			// measureCanceled is checked here only between past files, so a pair that has already
			// started runs through process05 before the loop stops.
			if (measureCanceled) {

				// キャンセルされたか
				break;
			}
		}

		// 作業メモリステータスラベルを更新
		appMediator.updateMemoryStatus();

		// A cancelled run warns that output is incomplete, because pairs after the cancelled point
		// were never written.
		if (measureCanceled) {

			// キャンセルされたか
			landReport.report(
					4,
					"処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}

	/**
	 * 画像を処理する
	 * @param tifFilePast TIFファイル 最初の年
	 * @param tifFilePresent TIFファイル 直近の年
	 * @param pngFolderPast 保存先フォルダ 最初の年
	 * @param pngFolderPresent 保存先フォルダ 直近の年
	 * @param saveFolderShp SHPファイル保存先フォルダ
	 */
	private void process05(
			File tifFilePast,
			File tifFilePresent,
			File pngFolderPast,
			File pngFolderPresent,
			File saveFolderShp) {

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process04"
				+ " called "
				+ tifFilePast.getAbsolutePath());

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process04"
				+ " called "
				+ tifFilePresent.getAbsolutePath());

		// The georeferenced extent comes from the TIFF; without it this pair is skipped and the
		// loop moves on to the next file.
		Rect2d rect2dImagePast = TIFUtil.getWorldRectangle(tifFilePast);

		if (rect2dImagePast == null) {

			// 範囲を取得できない
			landReport.report(
					4,
					tifFilePast.getAbsolutePath()
					+ "　GeoTiffの範囲が取得できません");
			return;
		}

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05"
				+ " rect2dImagePast.minX = "
				+ rect2dImagePast.minX);

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05"
				+ " rect2dImagePast.maxX = "
				+ rect2dImagePast.maxX);

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05"
				+ " rect2dImagePast.minY = "
				+ rect2dImagePast.minY);

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05"
				+ " rect2dImagePast.maxY = "
				+ rect2dImagePast.maxY);

		Rect2d rect2dImagePresent = TIFUtil.getWorldRectangle(tifFilePresent);

		if (rect2dImagePresent == null) {

			// 範囲を取得できない
			landReport.report(
					4,
					tifFilePresent.getAbsolutePath()
					+ "　GeoTiffの範囲が取得できません");
			return;
		}

		// The present extent must match the past one, because the grid and both world files are
		// derived from the past rectangle and the same cell size.
		if (!rect2dImagePresent.isSame(rect2dImagePast, false)) {

			// 範囲が異なる
			landReport.report(
					4,
					tifFilePast.getAbsolutePath() + "　GeoTiffの範囲が過去と現在で異なります");
			return;
		}

		// 画像ファイルを取り込む PNGファイルで保存するときに使う
		AffineTransform affineTransformNull = null;
		// Both images are loaded with a null transform. Load failures go to ErrorLog rather than
		// landReport, so the user sees no report line for them.
		ImageData imageDataPast = new ImageData(
				tifFilePast.getAbsolutePath(),
				tifFilePast.getName(),
				rect2dImagePast,
				affineTransformNull,
				true,
				0);

		if (!imageDataPast.loadImage(true)) {

			// 失敗
			ErrorLog.println(
					"ImageGeoTiffToPolygon2Action::process04"
					+ " fail load "
					+ tifFilePast.getAbsolutePath());
			return;
		}

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05 pass one " + tifFilePast.getAbsolutePath());

		// 読み込んだ画像
		BufferedImage bufferedImagePast = imageDataPast.getBufferedImage();

		if (bufferedImagePast == null) {

			// ここには絶対に来ないはず
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04"
					+ " null bufferedImageOpenPast "
					+ tifFilePast.getAbsolutePath());
			return;
		}

		// 画像ファイルを取り込む PNGファイルで保存するときに使う
		ImageData imageDataPresent = new ImageData(
				tifFilePresent.getAbsolutePath(),
				tifFilePresent.getName(),
				rect2dImagePresent,
				affineTransformNull,
				true,
				0);

		if (!imageDataPresent.loadImage(true)) {

			// 失敗
			ErrorLog.println("ImageGeoTiffToPolygon2Action::process04"
					+ " fail load "
					+ tifFilePresent.getAbsolutePath());
			return;
		}

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05 pass one " + tifFilePresent.getAbsolutePath());

		// 読み込んだ画像
		BufferedImage bufferedImagePresent = imageDataPresent.getBufferedImage();

		if (bufferedImagePresent == null) {

			// ここには絶対に来ないはず
			ErrorLog.println(ImageGeoTiffToPolygon2Action.class.getSimpleName()
					+ "::process04"
					+ " null bufferedImagePresent "
					+ tifFilePresent.getAbsolutePath());
			return;
		}

		int widthPast = bufferedImagePast.getWidth();

		int heightPast = bufferedImagePast.getHeight();

		// ログ
		this.landReport.reportOpen(
				tifFilePast,
				"幅=" + widthPast + "高さ=" + heightPast);

		// ログ
		this.landReport.reportOpen(
				tifFilePresent,
				"幅=" + bufferedImagePresent.getWidth() + "高さ=" + bufferedImagePresent.getHeight());

		int widthPresent = bufferedImagePresent.getWidth();

		int heightPresent = bufferedImagePresent.getHeight();

		// Sizes must match, because the pixel loop reads both images with the same x and yBitmap
		// indices.
		if (widthPresent != widthPast
				|| heightPresent != heightPast) {

			// 画像の大きさが違う
			landReport.report(
					4,
					tifFilePast.getAbsolutePath() + "　GeoTiffの画像サイズが過去と現在で異なります");
			return;
		}

		BufferedImage bufferedImagePngPast = null;

		// A canvas exists only when its PNG folder is set. Every pixel is first set to transparent
		// white, so only the pixels kept below are visible in the saved PNG.
		if (pngFolderPast != null) {

			bufferedImagePngPast = new BufferedImage(
					widthPast,
					heightPast,
					BufferedImage.TYPE_INT_ARGB);

			for (int y = 0; y < heightPast; y++) {

				for (int x = 0; x < widthPast; x++) {

					bufferedImagePngPast.setRGB(x, y, ARGB_BACKGROUND_WHITE);
				}
			}
		}

		BufferedImage bufferedImagePngPresent = null;

		if (pngFolderPresent != null) {

			bufferedImagePngPresent = new BufferedImage(
					widthPresent,
					heightPresent,
					BufferedImage.TYPE_INT_ARGB);

			for (int y = 0; y < heightPresent; y++) {

				for (int x = 0; x < widthPresent; x++) {

					bufferedImagePngPresent.setRGB(x, y, ARGB_BACKGROUND_WHITE);
				}
			}
		}

		/** グリッドの左右方向のサイズ(度) */
		double deltaX = (rect2dImagePast.maxX - rect2dImagePast.minX) / widthPast;

		/** グリッドの上下方向のサイズ(度) */
		double deltaY = (rect2dImagePast.maxY - rect2dImagePast.minY) / heightPast;

		/** 左右方向の中間値 */
		double halfX = deltaX / 2.0;

		/** 上下方向の中間値 */
		double halfY = deltaY / 2.0;

		// Cell size is the extent divided by the pixel count, and the grid runs between pixel
		// centres, inset half a cell. For example, minX 139.0, maxX 139.1 and width 100 give
		// deltaX 0.001, halfX 0.0005, and grid X from 139.0005 to 139.0995. The constructor takes
		// Y values before X values.
		RectGridBL rectGridBL = null;

		// The grid is only needed for polygons, so it is built only when a shapefile folder is
		// set.
		if (saveFolderShp != null) {

			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 before RectGridBL");

			/** 作業用のグリッド */
			rectGridBL = new RectGridBL(
					rect2dImagePast.minY + halfY,
					rect2dImagePast.minX + halfX,
					rect2dImagePast.maxY - halfY,
					rect2dImagePast.maxX - halfX,
					deltaY,
					deltaX);

			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 after RectGridBL");

			// 作業メモリステータスラベルを更新
			appMediator.updateMemoryStatus();
		}

		// 処理したドットの数
		int count = 0;

		// グリッドは下から、画像は上から並ぶので、画像のY座標は逆順にたどる
		for (int y = 0, yBitmap = heightPast - 1; y < heightPast; y++, yBitmap--) {

			// Grid rows count from the bottom while image rows count from the top. With height
			// 100, grid row y 0 reads image row yBitmap 99, and y 99 reads yBitmap 0.
			for (int x = 0; x < widthPast; x++) {

				/** 過去の画像の色 注目しているか */
				boolean flagAttentionColorPast = false;

				/** 色 */
				int rgbPast = bufferedImagePast.getRGB(x, yBitmap);

				// The switch compares exact ARGB values, so only fully opaque class colors match.
				// Tree classes and bamboo mark the pixel. Other known classes and unknown colors
				// leave it unmarked, and unknown colors are also logged.
				switch (rgbPast) {

				case COLOR_00_水域:
				case COLOR_02_水田:
				case COLOR_04_草地:
				case COLOR_03_畑:
				case COLOR_09_裸地:
				case COLOR_01_人工構造物:
				case COLOR_11_ソーラーパネル:

					break;

				case COLOR_05_落葉広葉樹:
				case COLOR_07_常緑広葉樹:
				case COLOR_06_落葉針葉樹:
				case COLOR_08_常緑針葉樹:

					// 注目している
					flagAttentionColorPast = true;

					break;

				case COLOR_10_竹林:

					// 注目している
					flagAttentionColorPast = true;

					break;

				default:

					// 色
					Color colorPast = new Color(rgbPast);

					Chk.wrt(
							"ImageGeoTiffToPolygon2Action::process05"
							+ " unknown rgbPast = " + rgbPast + " " + colorPast.toString());

					break;
				}

				if (!flagAttentionColorPast) {

					// 注目している色ではない
					continue;
				}

				/** 現在の画像の色 この色があれば除外 */
				boolean flagOK = false;

				/** 色 */
				int rgbPresent = bufferedImagePresent.getRGB(x, yBitmap);

				// Here the test is inverted: a pixel that is still a tree class or bamboo is
				// excluded. Any other present color, including an unknown one, keeps the pixel.
				// For example, past 落葉広葉樹 with present 畑 is kept, while past 常緑針葉樹 with present 竹林
				// is excluded.
				switch (rgbPresent) {

				case COLOR_00_水域:
				case COLOR_02_水田:
				case COLOR_04_草地:
				case COLOR_03_畑:
				case COLOR_09_裸地:
				case COLOR_01_人工構造物:
				case COLOR_11_ソーラーパネル:

					break;

				case COLOR_05_落葉広葉樹:
				case COLOR_07_常緑広葉樹:
				case COLOR_06_落葉針葉樹:
				case COLOR_08_常緑針葉樹:

					flagOK = true;

					break;

				case COLOR_10_竹林:

					flagOK = true;

					break;

				default:

					// 色
					Color colorPresent = new Color(rgbPresent);

					Chk.wrt(
							"ImageGeoTiffToPolygon2Action::process05"
							+ " unknown rgbPresent = " + rgbPresent + " " + colorPresent.toString());

					break;
				}

				if (flagOK) {

					// 除外
					continue;
				}

				// Kept pixels are copied with their source colors to the same image row yBitmap,
				// so each PNG lines up with its input and can reuse the input extent in its world
				// file.
				if (bufferedImagePngPast != null) {

					// 色
					bufferedImagePngPast.setRGB(x, yBitmap, rgbPast);
				}

				if (bufferedImagePngPresent != null) {

					// 色
					bufferedImagePngPresent.setRGB(x, yBitmap, rgbPresent);
				}

				// 標高
				double z00 = ELEVATION_ZERO;

				// setZ takes the grid row y before the column x, matching the grid's bottom-up row
				// order.
				if (rectGridBL != null) {

					// グリッドに設定
					rectGridBL.setZ(y, x, z00);
				}

				// count includes every kept pixel, whichever outputs are turned on.
				count++;
			}
		}

		// ログ
		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05 count = " + Fmt.insertComma(count));

		// With no kept pixels this pair writes nothing at all, not even the PNG files, and reports
		// at level 6.
		if (count == 0) {

			// 処理したドットがない
			landReport.report(
					6,
					tifFilePast.getAbsolutePath()
					+ " 注目している色のピクセルがありません");
			return;
		}

		// ログ
		landReport.report(
				3,
				"該当するピクセル数 = " + Fmt.insertComma(count));

		// 最新の情報を表示
		appMediator.showReportLastRow();

		// メモリのステータスラベルを更新
		appMediator.updateMemoryStatus();

		// The base name comes from the past file for all outputs, so the past and present PNGs
		// share one name in their separate folders.
		String bodyName = StringUtil.getBodyName(tifFilePast.getName());

		if (pngFolderPast != null) {

			if (bufferedImagePngPast != null) {

				/** PNGファイル */
				File filePng = new File(
						pngFolderPast,
						bodyName + ".png");

				// ファイルに保存
				boolean ok = ImageUtil.saveImageFile(
						bufferedImagePngPast,
						filePng,
						this.landReport);

				// The world file is written only after the PNG saves successfully. It uses the
				// image extent and pixel size, so the PNG is georeferenced like its source.
				if (ok) {

					// TFWファイルを書き込む
					TFWDataUtil.writeWorldFile(
							filePng,
							rect2dImagePast,
							widthPast,
							heightPast,
							this.landReport);
				}
			}

			// 最新の情報を表示
			this.appMediator.showReportLastRow();
		}

		if (pngFolderPresent != null) {

			if (bufferedImagePngPresent != null) {

				/** PNGファイル */
				File filePng = new File(
						pngFolderPresent,
						bodyName + ".png");

				// ファイルに保存
				boolean ok = ImageUtil.saveImageFile(
						bufferedImagePngPresent,
						filePng,
						this.landReport);

				if (ok) {

					// TFWファイルを書き込む
					TFWDataUtil.writeWorldFile(
							filePng,
							rect2dImagePresent,
							widthPresent,
							heightPresent,
							this.landReport);
				}
			}

			// 最新の情報を表示
			this.appMediator.showReportLastRow();
		}

		// Without a shapefile folder, rectGridBL is null and the pair ends here, after its PNGs.
		if (rectGridBL == null) {

			// SHPファイル保存なし
			return;
		}

		// 単独のドットを除く
		if (this.imageGeoTiffToPolygon2Dialog.isRemoveAlone()) {

			// 単独のドットを削除数
			int countRemove = rectGridBL.processRemveAlone();

			// ログ
			Chk.wrt("ImageGeoTiffToPolygon2Action::process05 countRemove = " + Fmt.insertComma(countRemove));

			// Removal runs on the grid after the PNGs have been written, so removed pixels still
			// appear in the PNGs but not in the polygons. isRemoveAlone is read from the dialog
			// again here.
			landReport.report(3, "単独のドットは除く、削除したドットの数 = " + Fmt.insertComma(countRemove));

			// 最新の情報を表示
			this.appMediator.showReportLastRow();
		}

		// ポリゴンを作成する
		PolygonOutside[] polygonOutside = rectGridBL.createPolygonOutsideForPeriphery(ELEVATION_ZERO, this.appMediator);

		// A null result means the polygon step stopped, and no shapefile is written for this pair.
		if (polygonOutside == null) {

			// チェックに落ちたか処理を終了した
			return;
		}

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::process05"
				+ " polygonOutside.length = " + Fmt.insertComma(polygonOutside.length) );

		// 大きな面積順に並び替え
		PolygonOutsideUtil.sortFromLargestArea(polygonOutside);

		// This test always passes here, because rectGridBL is built only when saveFolderShp is
		// non-null.
		if (saveFolderShp != null) {

			// SHPファイル
			File fileShp = new File(
					saveFolderShp,
					bodyName + ".shp");

			// SHPファイルを保存
			this.processSaveShp(polygonOutside, fileShp);

		}

	}

	/**
	 * Shpファイルを保存する
	 * @param polygonOutside ポリゴン
	 * @param fileSaveShp 保存するファイル
	 */
	private void processSaveShp(PolygonOutside[] polygonOutside, File fileSaveShp) {

		// Writes the polygons as a polygon shapefile with an ID and an AREA attribute, then writes
		// the coordinate-system file. The coordinate system number is read from the dialog for the
		// area calculation.
		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::)processSaveShp"
				+ " polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));

		Chk.wrt(
				"ImageGeoTiffToPolygon2Action::)processSaveShp"
				+ " fileSaveShp = " + fileSaveShp.getAbsolutePath());

		// 平面直角座標系番号
		int coordSystemNumber = this.imageGeoTiffToPolygon2Dialog.getCoordSystemNumber();

		/** フィールド名 */
		String[] attributeDBFFieldName = new String[2];

		/** フィールドの種類 */
		char[] attributeDBFFieldType = new char[2];

		/** フィールドの長さ */
		int[] attributeDBFFieldByte = new int[2];

		/** フィールドの小数点以下の桁数 */
		int[] attributeDBFFieldDecimal = new int[2];

		/** フィールドのフラグ処理 0固定 */
		int[] attributeDBFFieldFlag = new int[2];

		/** フィールドの追加のオプション処理 */
		int[] attributeDBFFieldOption = new int[2];

		/** フィールドの番号(0から始まる) */
		int fieldNumber = 0;

		// ID
		attributeDBFFieldName[fieldNumber] = FIELD_NAME_ID;
		// The field settings sit in six parallel arrays of length 2, indexed by fieldNumber. ID is
		// numeric with width 9 and no decimals. Adding a field means enlarging all six arrays.
		attributeDBFFieldType[fieldNumber] = 'N';
		attributeDBFFieldByte[fieldNumber] = 9;
		attributeDBFFieldDecimal[fieldNumber] = 0;
		attributeDBFFieldFlag[fieldNumber] = 0;
		attributeDBFFieldOption[fieldNumber] = 0;

		fieldNumber++;

		// 面積
		attributeDBFFieldName[fieldNumber] = FIELD_NAME_AREA;
		// AREA is numeric with width 13 and 1 decimal, so the area is stored rounded to one
		// decimal place.
		attributeDBFFieldType[fieldNumber] = 'N';
		attributeDBFFieldByte[fieldNumber] = 13;
		attributeDBFFieldDecimal[fieldNumber] = DECIMAL_PLACE_1;
		attributeDBFFieldFlag[fieldNumber] = 0;
		attributeDBFFieldOption[fieldNumber] = 0;

		/** Shpデータ(5: ポリゴン) */
		SHPData shpData = new SHPData(
				5,
				fileSaveShp.getName(),
				fileSaveShp.getAbsolutePath(),
				attributeDBFFieldName,
				attributeDBFFieldType,
				attributeDBFFieldByte,
				attributeDBFFieldDecimal,
				attributeDBFFieldFlag,
				attributeDBFFieldOption,
				this.landReport);

		// データを編集可能
		shpData.setEditable();

		// Records follow the order left by sortFromLargestArea, so ID 1 is the first polygon after
		// sorting. The area is taken from a clone passed through transformBL2XY with the dialog's
		// coordinate system number. The shape added to the record comes from polygonOutside[i].
		for (int i = 0; i < polygonOutside.length; i++) {

			/** SHPレコード SHPRecord */
			SHPRecord shpRecord = shpData.createNewRecord();

			// IDを設定
			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);

			/** 平面直角座標系へ変換したデータ */
			PolygonOutside polygonOutsideTransformBL = (PolygonOutside) polygonOutside[i].clone();

			// 平面直角座標系へ変換
			polygonOutsideTransformBL.transformBL2XY(coordSystemNumber, this.landReport);

			// 面積を設定
			shpRecord.setAttributeDouble(FIELD_NAME_AREA, polygonOutsideTransformBL.getArea2D());

			// ポリゴンの形を追加
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[i]);

			// データに追加
			shpData.addRecord(shpRecord);
		}

		/** ログ */
		String log = "レコード数=" + Fmt.insertComma(polygonOutside.length);

		// ライセンスがないか
		boolean isPrint = !this.hasLicense;

		// ファイルに保存
		if (SHPWriteUtil.writeShpFile(
				shpData,
				fileSaveShp,
				this.landReport,
				log,
				isPrint)) {

			// 座標系を書き込む
			PRJWriter.writePrjFileJgd2011(fileSaveShp.getAbsolutePath(), this.landReport);

			// 最新のログ表示
			this.appMediator.showReportLastRow();
		}
	}

}
