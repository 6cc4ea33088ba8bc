/*
 * Static helpers that read and write images through javax.imageio and build new BufferedImages
 * pixel by pixel by resampling, taking one channel, flipping, copying and blending. The reader or
 * writer is chosen from the file-name extension or a given format name, and the first one ImageIO
 * offers is used. The read and save methods report through a Reportable and log through Chk.wrt or
 * ErrorLog, returning null or false instead of throwing on I/O errors. Every reader, writer and
 * stream they obtain is released in a finally block, and closeStream ignores a null stream.
 */
package ixdefen.file.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * <p>画像ユーティリティークラス</p>
 */
public class ImageUtil{

	/** ピクセルの真ん中 */
	public static final double HALF_PIXEL = 0.4999999;

	/**
	 * 画像の書き込み可能かどうか確認する
	 * @param bufferedImage 画像
	 */
	public static void checkWriteType(BufferedImage bufferedImage) {

		// Only logs the type's constant name through Chk.wrt. It neither returns a result nor
		// throws, so callers gain nothing beyond the log line.
		int imageType = bufferedImage.getType();
		Chk.wrt("ImageUtil::checkWriteType imageType=" + imageType);
		switch(imageType) {
			case BufferedImage.TYPE_CUSTOM:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_CUSTOM");
				break;
			case BufferedImage.TYPE_INT_RGB:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_RGB");
				break;
			case BufferedImage.TYPE_INT_ARGB:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_ARGB");
				break;
			case BufferedImage.TYPE_INT_ARGB_PRE:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_ARGB_PRE");
				break;
			case BufferedImage.TYPE_INT_BGR:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_BGR");
				break;
			case BufferedImage.TYPE_3BYTE_BGR:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_3BYTE_BGR");
				break;
			case BufferedImage.TYPE_4BYTE_ABGR:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_4BYTE_ABGR");
				break;
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_4BYTE_ABGR_PRE");
				break;
			case BufferedImage.TYPE_USHORT_565_RGB:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_565_RGB");
				break;
			case BufferedImage.TYPE_USHORT_555_RGB:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_555_RGB");
				break;
			case BufferedImage.TYPE_BYTE_GRAY:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_GRAY");
				break;
			case BufferedImage.TYPE_USHORT_GRAY:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_GRAY");
				break;
			case BufferedImage.TYPE_BYTE_BINARY:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_BINARY");
				break;
			case BufferedImage.TYPE_BYTE_INDEXED:
				Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_INDEXED");
				break;
			default:
				Chk.wrt("ImageUtil::checkWriteType imageType=???");
				break;
		}
	}

	/**
	 * 画像ファイル読み込み
	 * @param imageFile　ファイル
	 * @param reportable エラー報告対象
	 * @return 画像
	 */
	public static BufferedImage readImageFile(File imageFile, Reportable reportable) {

		// The three guards each return null with an ErrorLog line before any ImageIO work starts,
		// so a missing path or a directory never reaches a reader.
		if (imageFile == null) {
			ErrorLog.println("ImageUtil::readImageFile file is null");
			return null;
		}
		if (imageFile.exists() == false) {
			ErrorLog.println("ImageUtil::readImageFile file is not exist " + imageFile.getAbsolutePath());
			return null;
		}
		if (imageFile.isFile() == false) {
			ErrorLog.println("ImageUtil::readImageFile file is not file " + imageFile.getAbsolutePath());
			return null;
		}

		// Both start as null so the finally block can release whatever was actually created,
		// whichever return path is taken.
		ImageReader imageReader = null;
		ImageInputStream imageInputStream = null;
		try {
			String extension = StringUtil.getFileExtension(imageFile.getName());
			if (extension == null) {
				// 画像ファイルを読み込めません
				ErrorLog.println("ImageUtil::readImageFile null extension");
				return null;
			}

			// The extension acts as the ImageIO format name. Only the first registered reader is
			// used, even if later readers could also decode the file.
			Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(extension);

			if (it == null || it.hasNext() == false) {
				// 画像ファイルを読み込めません
				ErrorLog.println("ImageUtil::readImageFile null iterator");
				return null;
			} else {
				imageReader = it.next();
				if (imageReader == null) {
					// 画像ファイルを読み込めません
					ErrorLog.println("ImageUtil::readImageFile null imageReader");
					return null;
				} else {
					imageInputStream = ImageIO.createImageInputStream(imageFile);
					if (imageInputStream == null) {
						// 画像ファイルを読み込めません
						ErrorLog.println("ImageUtil::readImageFile null imageInputStream");
						return null;
					} else {
						// Passing true for seekForwardOnly lets the stream discard data already
						// read. Reading getMinIndex, the lowest index still allowed, therefore
						// loads the first image in the file.
						imageReader.setInput(imageInputStream, true);
						int minIndex = imageReader.getMinIndex();
						BufferedImage bufferedImage = imageReader.read(minIndex);
						// The reportable is optional here. When it is present, it receives the
						// decoded size, for example "幅=640,高さ=480".
						if (reportable != null) {
							int width = bufferedImage.getWidth();
							int height = bufferedImage.getHeight();
							reportable.reportOpen(imageFile, "幅=" + width + ",高さ=" + height);
						}
						return bufferedImage;
					}
				}
			}
		} catch (IOException e) {
			Chk.wrt("ImageUtil::readImageFile IOException file=[" + imageFile.getName() + "]");
			Chk.wrt("ImageUtil::readImageFile IOException " + e.toString());

			if (reportable != null) {
				reportable.report(4, imageFile.getName() + " リードできません");
			}
			return null;
		} catch (OutOfMemoryError e) {
			// A decode that runs out of memory is caught like an I/O failure, so a very large
			// image yields null and a level-4 report instead of ending the program.
			Chk.wrt("ImageUtil::readImageFile OutOfMemoryError file=[" + imageFile.getName() + "]");

			if (reportable != null) {
				reportable.report(4, imageFile.getName() + " メモリ不足発生");
			}
			return null;
		} finally {
			// This runs on every path after the try starts, including the early null returns, so
			// the reader's native resources and the file handle are always released.
			if (imageReader != null) {
				imageReader.dispose();
			}
			closeStream(imageInputStream);
		}
	}

	/**
	 * 画像ファイルを保存する
	 * @param pngImage 画像
	 * @param saveFile ファイル
	 * @param reportable エラー報告対象
	 * @return 保存できたか
	 */
	public static boolean saveImageFile(BufferedImage pngImage, File saveFile, Reportable reportable) {

		// The writer comes from the file extension, for example "png" for "map.png". A name
		// without an extension fails here, before any file is created.
		ImageWriter imageWriter = getImageWriter(saveFile);
		if (imageWriter == null) {
			// 画像ファイルを書き込めません
			Chk.wrt("ImageUtil::saveImageFile null imageWriter");
			return false;
		} else {
			ImageOutputStream imageOutputStream = null;
			try {
				// 出力オブジェクト生成
				imageOutputStream= ImageIO.createImageOutputStream(saveFile);

				// 出力オブジェクトをimageWriterにセット
				imageWriter.setOutput(imageOutputStream);

				// ライターで書込み．
				imageWriter.write(new IIOImage(pngImage, null , null));

				// 出力オブジェクトのクローズ
				imageOutputStream.close();
				// Clearing the reference after a successful close makes closeStream in the finally
				// block skip a second close. After an IOException it is still set, so the finally
				// block closes it.
				imageOutputStream = null;

				// 画像ファイルが作成されました
				reportable.reportSave(saveFile, "サイズ=" + pngImage.getWidth() + "x" + pngImage.getHeight());

				// This overload calls reportSave without a null check, so it needs a non-null
				// reportable, unlike readImageFile.
				return true;
			} catch (IOException e) {
				Chk.wrt("ImageUtil::saveImageFile ioException " + e.toString());
				// 画像ファイルを保存できません
				ErrorLog.println("ImageUtil::saveImageFile fail save " + saveFile.getAbsolutePath());
				return false;
			} finally {
				// closeStream accepts the output stream because ImageOutputStream extends
				// ImageInputStream. The writer is disposed whether or not the write succeeded.
				closeStream(imageOutputStream);
				imageWriter.dispose();
			}
		}
	}

	/**
	 * ImageWriter取得
	 * @param saveFile 保存ファイル
	 * @return ImageWriter
	 */
	public static ImageWriter getImageWriter(File saveFile) {

		// A null extension is mapped to an empty string so both cases take the single rejection
		// path below.
		String extension = StringUtil.getFileExtension(saveFile.getName());
		if (extension == null) {
			extension = "";
		}

		if (0 == extension.length()) {
			Chk.wrt("ImageUtil::getImageWriter null extension");
			return null;
		} else {
			ImageWriter imageWriter = null;
			Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(extension);

			if (it == null || it.hasNext() == false) {
				// 画像ファイルを書き込めません
				Chk.wrt("ImageUtil::getImageWriter null iterator");
				return null;
			} else {
				// The caller owns the returned writer and must dispose it, as saveImageFile does
				// in its finally block.
				imageWriter = it.next();
				if (imageWriter == null) {
					// 画像ファイルを書き込めません
					Chk.wrt("ImageUtil::getImageWriter null imageWriter");
					return null;
				} else {
					return imageWriter;
				}
			}
		}
	}

	/**
	 * 画像ファイルを保存する
	 * @param pngImage 画像
	 * @param os 出力ストリーム
	 * @param extension 拡張子
	 * @param reportable エラー報告対象
	 * @return 保存できたか
	 */
	public static boolean saveImageFile(BufferedImage pngImage, OutputStream os, String extension, Reportable reportable) {

		// This overload takes the format name directly instead of deriving it from a file name. It
		// never uses the reportable.
		Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(extension);

		if (it == null || it.hasNext() == false) {
			// 画像ファイルを書き込めません
			Chk.wrt("ImageUtil::saveImageFile null iterator");
			return false;
		} else {
			ImageWriter imageWriter = it.next();
			if (imageWriter == null) {
				// 画像ファイルを書き込めません
				Chk.wrt("ImageUtil::saveImageFile null imageWriter");
				return false;
			} else {
				ImageOutputStream imageOutputStream = null;
				try {
					// 出力オブジェクト生成
					imageOutputStream = ImageIO.createImageOutputStream(os);

					// 出力オブジェクトをimageWriterにセット
					imageWriter.setOutput(imageOutputStream);

					// ライターで書込み．
					imageWriter.write(new IIOImage(pngImage, null , null));

					// 出力オブジェクトのクローズ
					imageOutputStream.close();
					// The ImageIO stream wrapped around an OutputStream flushes on close but
					// leaves the caller's stream open, so the caller still owns and closes it.
					imageOutputStream = null;

					return true;
				} catch (IOException e) {
					// 画像ファイルを保存できません
					ErrorLog.println("ImageUtil::saveImageFile fail save " + extension);
					return false;
				} finally {
					closeStream(imageOutputStream);
					imageWriter.dispose();
				}
			}
		}
	}

	/**
	 * スケール変換
	 * @param bufImg 画像
	 * @param newW 新幅
	 * @param newH 新高さ
	 * @param hints ヒント
	 */
	public static BufferedImage getScaledInstance(BufferedImage bufImg, int newW, int newH, int hints) {

		// Image インスタンスとしてリサイズ
		Image rBufImg = bufImg.getScaledInstance(newW, newH, hints);

		// 画像データを配列として取り出す
		BufferedImage outImg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);
		// The cast holds because a TYPE_INT_RGB image is backed by a DataBufferInt. The grabber
		// then writes straight into this image's pixel array, with newW as the row stride.
		DataBufferInt out = (DataBufferInt) (outImg.getRaster().getDataBuffer());
		PixelGrabber copier = new PixelGrabber(rBufImg, 0, 0, newW, newH, out.getData(), 0, newW);

		try {
			// grabPixels blocks until the scaled Image has produced its pixels. If the wait is
			// interrupted, the method returns null instead of a half-filled image.
			copier.grabPixels();
		} catch (InterruptedException e) {
			return null;
		}
		return outImg;
	}

	/**
	 * スケール変換
	 * @param bufImg 画像
	 * @param newW 新幅
	 * @param newH 新高さ
	 */
	public static BufferedImage createScaledBufferedImage(BufferedImage bufImg,
		int newW, int newH)
	{
		int orgW = bufImg.getWidth();
		int orgH = bufImg.getHeight();

		// The output keeps the source type, except TYPE_CUSTOM, which the BufferedImage
		// constructor rejects, so TYPE_CUSTOM becomes TYPE_INT_RGB.
		int imageType = bufImg.getType();
		switch(imageType) {
			case BufferedImage.TYPE_INT_RGB:
				break;
			case BufferedImage.TYPE_CUSTOM:
				imageType = BufferedImage.TYPE_INT_RGB;
				break;
			default:
				break;
		}

		BufferedImage scaledBufImg = new BufferedImage(newW, newH, imageType);

		// These are the output-to-source ratios. Dividing an output coordinate by one gives the
		// nearest-neighbour source coordinate, so no pixels are averaged.
		double scaleX = newW / (double)orgW;
		double scaleY = newH / (double)orgH;

		for (int newX = 0; newX < newW; newX++) {

			// For example, 100 source columns scaled to 50 give scaleX 0.5, so newX 49 reads
			// source column 98. Upscaling 3 to 7 gives newX 6 → 6 / 2.333 ≈ 2.57 → column 2.
			int orgX = (int) (newX / scaleX);
			if (orgX < 0) {
				orgX = 0;
			}
			// The clamps keep floating-point rounding from producing an index one past the last
			// source column or row.
			if (orgX >= orgW) {
				orgX = orgW - 1;
			}

			for (int newY = 0; newY < newH; newY++) {

				int orgY = (int) (newY / scaleY);
				if (orgY < 0) {
					orgY = 0;
				}
				if (orgY >= orgH) {
					orgY = orgH - 1;
				}

				// The colour is copied unchanged, so the output is purely a pixel pick with no
				// filtering.
				int orgRgb = bufImg.getRGB(orgX, orgY);
				int newRgb = orgRgb;

				scaledBufImg.setRGB(newX, newY, newRgb);
			}
		}

		return scaledBufImg;
	}

	/**
	 * 半分サイズ変換
	 * @param bufImg 画像
	 */
	public static BufferedImage createHalfSizeBufferedImage(BufferedImage bufImg)
	{
		int orgW = bufImg.getWidth();
		int orgH = bufImg.getHeight();

		// Integer halving drops an odd last row or column: a 5x3 image becomes 2x1. A source only
		// one pixel wide or high gives a zero size, which the BufferedImage constructor rejects.
		int newW = orgW / 2;
		int newH = orgH / 2;

		BufferedImage scaledBufImg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);

		for (int newX = 0; newX < newW; newX++) {

			// Each output pixel takes the top-left pixel of its 2x2 source block. The other three
			// are ignored, not averaged.
			int orgX = newX * 2;
			for (int newY = 0; newY < newH; newY++) {

				int orgY = newY * 2;

				int orgRgb = bufImg.getRGB(orgX, orgY);
				int newRgb = orgRgb;

				scaledBufImg.setRGB(newX, newY, newRgb);
			}
		}

		return scaledBufImg;
	}

	/**
	 * 単色画像作成
	 * @param bufImg 画像
	 * @param rgb 0=赤,1=緑,2=青
	 * @return グレー画像
	 */
	public static BufferedImage createRgbOneImage(BufferedImage bufImg, int rgb)
	{
		int srcW = bufImg.getWidth();
		int srcH = bufImg.getHeight();

		BufferedImage ansBufImg = new BufferedImage(srcW, srcH, BufferedImage.TYPE_INT_RGB );

		// channelValue stays 0 unless rgb is 0, 1 or 2, so any other selector produces an
		// all-black image.
		int channelValue = 0;

		for (int srcY = 0; srcY < srcH; srcY++) {
			for (int srcX = 0; srcX < srcW; srcX++) {

				int srcRgb = bufImg.getRGB(srcX, srcY);

				// The shifts extract red, green or blue from the packed value that getRGB returns.
				// The same byte is then used for all three channels, so the chosen channel is
				// shown as a grey level.
				switch (rgb) {
					case 0:
						channelValue = (srcRgb >> 16) & 0xff;
						break;
					case 1:
						channelValue = (srcRgb >> 8) & 0xff;
						break;
					case 2:
						channelValue = (srcRgb >> 0) & 0xff;
						break;
				}

				int ansRgb = ColorUtil.calcRGB(channelValue, channelValue, channelValue);

				ansBufImg.setRGB(srcX, srcY, ansRgb);
			}
		}

		return ansBufImg;
	}

	/** 画像全体をグレーで塗りつぶす */
	public static void clearGray(BufferedImage bufImg) {

		// 128 is the middle of the 0–255 range. Every pixel is overwritten in place, so the passed
		// image itself is changed.
		int rgb = ColorUtil.calcRGB(128, 128, 128);

		int srcW = bufImg.getWidth();
		int srcH = bufImg.getHeight();

		for (int y = 0; y < srcH; y++) {
			for (int x = 0; x < srcW; x++) {
				bufImg.setRGB(x, y, rgb);
			}
		}
	}

	/**
	 * ImageReader数のテスト
	 */
	public static int countImageReader(String extension) {

		int count = 0;
		// The reader count is logged and returned without creating or reading anything. A format
		// with no reader gives 0.
		Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(extension);
		if (null == it) {
			Chk.wrt("ImageUtil::countImageReader null iterator");
		} else {
			while (it.hasNext()) {
				ImageReader next = it.next();
				count++;
			}
			Chk.wrt("ImageUtil::countImageReader count　=　" + count);
		}
		return count;
	}

	/** 画像コピー */
	public static BufferedImage createCopy(BufferedImage src) {

		int srcW = src.getWidth();
		int srcH = src.getHeight();

		// The copy has its own raster, so later edits to either image do not affect the other.
		// TYPE_CUSTOM becomes TYPE_INT_RGB for the same constructor reason as above.
		BufferedImage dest = new BufferedImage(srcW, srcH,
			src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : src.getType());

		for (int y = 0; y < srcH; y++) {
			for (int x = 0; x < srcW; x++) {
				int rgb = src.getRGB(x, y);
				dest.setRGB(x, y, rgb);
			}
		}
		return dest;
	}

	/** 画像上下逆さま */
	public static BufferedImage createFlipVertical(BufferedImage src) {

		int srcW = src.getWidth();
		int srcH = src.getHeight();

		BufferedImage dest = new BufferedImage(srcW, srcH,
			src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : src.getType());

		int y2 = 0;

		for (int y = 0; y < srcH; y++) {
			// Source row y goes to row srcH - 1 - y. For srcH 4, row 0 lands on row 3 and row 3 on
			// row 0. Columns keep their positions.
			y2 = (srcH - y) - 1;

			for (int x = 0; x < srcW; x++) {
				int rgb = src.getRGB(x, y);

				dest.setRGB(x, y2, rgb);
			}
		}
		return dest;
	}

	/**
	 * 画像ブレンド
	 * @param coloredBi カラー画像
	 * @param grayWiter 単色画像
	 * @param blnd カラー強さ 1.0=100%カラー画像
	 */
	public static BufferedImage createBlendBufferedImage(BufferedImage coloredBi, BufferedImage grayWiter, double blnd) {

		// At or beyond the ends of the range, the input image itself is returned, not a copy, so a
		// caller that edits the result also edits that input.
		if (blnd >= 1.0) {
			return coloredBi;
		} else if (blnd <= 0.0) {
			return grayWiter;
		}

		// The weights always sum to 1, so each output channel lies between the two inputs' channel
		// values.
		double grayBlnd = 1.0 - blnd;

		int W = coloredBi.getWidth();
		int H = coloredBi.getHeight();

		// The output size comes from coloredBi alone. grayWiter must be at least that large or
		// getRGB throws.
		int imageType = coloredBi.getType();
		switch(imageType) {
			case BufferedImage.TYPE_INT_RGB:
				break;
			case BufferedImage.TYPE_CUSTOM:
				imageType = BufferedImage.TYPE_INT_RGB;
				break;
			default:
				break;
		}

		// 画像作成
		BufferedImage blendImage = new BufferedImage( W, H, imageType );

		int cR = 0, cG = 0, cB = 0, rgb = 0, gray = 0;
		int gR = 0, gG = 0, gB = 0;

		// 2枚の画像を画素ごとに混ぜる
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {

				rgb = coloredBi.getRGB(x, y);
				gray = grayWiter.getRGB(x, y);

				cR = (rgb >> 16) & 0xff;
				cG = (rgb >> 8) & 0xff;
				cB = (rgb >> 0) & 0xff;

				gR = (gray >> 16) & 0xff;
				gG = (gray >> 8) & 0xff;
				gB = (gray >> 0) & 0xff;

				// For example, blnd 0.25 with cR 200 and gR 100 gives 50 + 75 = 125. The cast
				// truncates toward zero instead of rounding.
				int ansR = (int) ((cR * blnd) + (gR * grayBlnd));
				int ansG = (int) ((cG * blnd) + (gG * grayBlnd));
				int ansB = (int) ((cB * blnd) + (gB * grayBlnd));

				// The clamps keep each channel within 0–255 before the three are combined by
				// ColorUtil.calcRGB.
				if (ansR < 0) { ansR = 0; }
				if (ansG < 0) { ansG = 0; }
				if (ansB < 0) { ansB = 0; }

				if (ansR > 255) { ansR = 255; }
				if (ansG > 255) { ansG = 255; }
				if (ansB > 255) { ansB = 255; }

				int level = ColorUtil.calcRGB(ansR, ansG, ansB);

				blendImage.setRGB(x, y, level);
			}
		}

		return blendImage;
	}

	/** ストリームを閉じる */
	private static void closeStream(ImageInputStream stream) {
		// A close failure is only logged, so an error during cleanup never hides the result or
		// exception of the calling method.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Chk.wrt("ImageUtil::closeStream IOException " + e.toString());
			}
		}
	}
}
