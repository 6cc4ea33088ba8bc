/*
 * Loads every matching image in a folder, pairs each with a world file that gives its rectangle in
 * world coordinates, and answers colour questions for a world point. readImageFile builds the
 * array, skipping images without a usable world file. isColorWhite and isColorGray then scan that
 * array. They map the point to a pixel through the rectangle, with the row axis inverted, and the
 * first image that yields a valid pixel decides the answer. The instances are not changed after
 * construction.
 */
package ixdefen.file.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * <p> 画像とワールドの対応 </p>
 */
public class ImageWorldSet{

	/** 画像 */
	private BufferedImage bufferedImage;

	/** 横サイズ */
	private int sizeX;
	/** 縦サイズ */
	private int sizeY;

	/** ワールド四角形 */
	private Rect2d rect2d;

	/**
	 * コンストラクター
	 * @param bufferedImage 画像
	 * @param rect2d 四角形
	 */
	ImageWorldSet(BufferedImage bufferedImage, Rect2d rect2d) {
		// The width and height are cached so the lookups below can map world fractions to pixel
		// indices without querying the image again.
		this.bufferedImage = bufferedImage;
		sizeX = bufferedImage.getWidth();
		sizeY = bufferedImage.getHeight();

		this.rect2d = rect2d;

		Chk.wrt("ImageWorldSet::ImageWorldSet rect2d " + rect2d);
	}

	/**
	 * 白色かどうか判定
	 * @param x
	 * @param y
	 * @param imageWorldSet
	 * @return
	 */
	public static final boolean isColorWhite(double x, double y, ImageWorldSet[] imageWorldSet)
	{
		if ((imageWorldSet == null) || (imageWorldSet.length == 0)) {
			return false;
		} else {
			for (int ii = 0; ii < imageWorldSet.length; ii++) {

				// Sets are checked in array order, and the first one whose rectangle contains the
				// point and yields an in-range pixel decides the result. Overlapping later sets
				// are never consulted.
				Rect2d rect2d = imageWorldSet[ii].rect2d;

				if ((rect2d.minX <= x) && (x <= rect2d.maxX)) {
					if ((rect2d.minY <= y) && (y <= rect2d.maxY)) {

						// dx and dy are the point's 0–1 fractions across the rectangle. For
						// example, with minX 0, maxX 100 and sizeX 200, x 25 gives dx 0.25 and px
						// 50.
						double dx = (x - rect2d.minX) / (rect2d.maxX - rect2d.minX);
						double dy = (y - rect2d.minY) / (rect2d.maxY - rect2d.minY);

						int px = (int) (imageWorldSet[ii].sizeX * dx);
						int py = (int) (imageWorldSet[ii].sizeY * dy);

						// A point exactly on maxX or maxY maps to px == sizeX or py == sizeY. That
						// is only logged, and the loop moves on to the next set.
						if (!((0 <= px) && (px < imageWorldSet[ii].sizeX)) || !((0 <= py) && (py < imageWorldSet[ii].sizeY))) {
							Chk.wrt("ImageWorldSet::isColorWhite unknown");
						} else {

							// World Y increases upward while image rows increase downward, so the
							// row is flipped. With sizeY 100 and py 20, row 79 is read.
							int rgb = imageWorldSet[ii].bufferedImage.getRGB(px, imageWorldSet[ii].sizeY - py - 1);
							int r = (rgb >> 16) & 0xff;
							int g = (rgb >> 8) & 0xff;
							int b = (rgb >> 0) & 0xff;

							// Only an exact 255,255,255 counts as white, and any alpha in the
							// pixel value is ignored.
							if ((r == 255) && (g == 255) && (b == 255)) {
								return true;
							} else {
								return false;
							}
						}
					}
				}
			}

			return false;
		}
	}

	/**
	 * 色グレー取得
	 * @param x
	 * @param y
	 * @param imageWorldSet
	 * @param minGray 最小グレー
	 * @param tolerance 許容RGB幅
	 * @return
	 */
	public static final boolean isColorGray(double x, double y, ImageWorldSet[] imageWorldSet,
		int minGray, int tolerance)
	{
		if ((imageWorldSet == null) || (imageWorldSet.length == 0)) {
			return false;
		} else {
			for (int ii = 0; ii < imageWorldSet.length; ii++) {

				Rect2d rect2d = imageWorldSet[ii].rect2d;

				if ((rect2d.minX <= x) && (x <= rect2d.maxX)) {
					if ((rect2d.minY <= y) && (y <= rect2d.maxY)) {

						double dx = (x - rect2d.minX) / (rect2d.maxX - rect2d.minX);
						double dy = (y - rect2d.minY) / (rect2d.maxY - rect2d.minY);

						int px = (int) (imageWorldSet[ii].sizeX * dx);
						int py = (int) (imageWorldSet[ii].sizeY * dy);

						if (!((0 <= px) && (px < imageWorldSet[ii].sizeX)) || !((0 <= py) && (py < imageWorldSet[ii].sizeY))) {
							Chk.wrt("ImageWorldSet::isColorWhite unknown");
						} else {

							int rgb = imageWorldSet[ii].bufferedImage.getRGB(px, imageWorldSet[ii].sizeY - py - 1);
							int r = (rgb >> 16) & 0xff;
							int g = (rgb >> 8) & 0xff;
							int b = (rgb >> 0) & 0xff;

							// Grey means the average of the three channels is at least minGray and
							// every pair of channels differs by at most tolerance. For example, r
							// 200, g 190 and b 205 with minGray 150 and tolerance 15 give a level
							// of 198 and differences of 10, 15 and 5, so the result is true.
							int level = (r + g + b) / 3;
							int tr = Math.abs(r - g);
							int tg = Math.abs(g - b);
							int tb = Math.abs(b - r);

							if ((level >= minGray) && (tr <= tolerance) && (tg <= tolerance) && (tb <= tolerance)) {
								return true;
							} else {
								return false;
							}
						}
					}
				}
			}

			return false;
		}
	}

	/**
	 * Each image is kept only if its world file exists, the image decodes and the world file
	 * parses. Skipped images are reported by level-4 reports, by readImageFile or by
	 * readWorldFile. The method returns null only when no image files are listed. If every file is
	 * skipped, the result is an empty array.
	 */
	public static ImageWorldSet[] readImageFile(String extension, File imageDirectory, Reportable reportable) {

		// 画像フォルダ内のファイルリスト（ファイル）
		File[] images = ImageFileUtil.listupImageFiles(extension, imageDirectory, reportable);

		if ((null == images) || (images.length == 0)) {
			return null;
		} else {
			ArrayList<ImageWorldSet> list = new ArrayList<ImageWorldSet>(images.length);

			for (int ii = 0; ii < images.length; ii++) {

				Chk.wrt("ImageWorldSet::readImageFile ii=" + ii + " " + images[ii].getName());

				File worldFileFile = TFWDataUtil.getWorldFileFile(images[ii]);
				if (worldFileFile == null) {
					// ワールドファイル...がありません
					reportable.report(4, images[ii].getName() + "に対応するワールドファイル" + "がありません");
					continue;
				}

				BufferedImage bufferedImage = ImageUtil.readImageFile(images[ii], reportable);
				if (bufferedImage == null) {
					// 画像ファイル...リードできません
					continue;
				}

				TFWData tfwData = new TFWData();
				if (tfwData.readWorldFile(worldFileFile.getAbsolutePath(), reportable) == false) {
					continue;
				}

				int sizeX = bufferedImage.getWidth();
				int sizeY = bufferedImage.getHeight();

				// The rectangle is computed from the image's own pixel size, which is why the
				// image is read before the rectangle is built.
				Rect2d sheetRect2d = tfwData.getWorldRectangleSheet(sizeX, sizeY);

				ImageWorldSet psi = new ImageWorldSet(bufferedImage, sheetRect2d);
				list.add(psi);

				if (reportable != null) {
					// 画像ファイル
					reportable.report(3, images[ii].getAbsolutePath());
					reportable.report(3, " 画像サイズ 幅=" + sizeX + " 高さ=" + sizeY);
					// ワールドファイル
					reportable.report(3, " ワールドファイル 東西 " + sheetRect2d.minX + " ～ " + sheetRect2d.maxX + " 幅=" + (sheetRect2d.maxX - sheetRect2d.minX));
					reportable.report(3, " ワールドファイル 南北 " + sheetRect2d.minY + " ～ " + sheetRect2d.maxY + " 高さ=" + (sheetRect2d.maxY - sheetRect2d.minY));
				}

			}

			if (list == null) {
				return null;
			} else {
				Object[] array = list.toArray();

				ImageWorldSet[] answer = new ImageWorldSet[array.length];
				System.arraycopy(array, 0, answer, 0, array.length);

				return answer;
			}
		}
	}
}
