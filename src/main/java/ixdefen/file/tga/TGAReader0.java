package ixdefen.file.tga;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ixdefen.util.ErrorLog;

/**
 * TGA（Truevision Targa）画像を読む。
 * フルカラー（型 2、ランレングス圧縮の 10）の 24・32 ビットと、
 * 白黒（型 3、圧縮の 11）の 8 ビットを扱う。
 */
public class TGAReader0 {

	/** ヘッダの長さ */
	private static final int HEADER_LENGTH = 18;

	/**
	 * @param file TGA ファイル
	 * @return 画像（TYPE_INT_ARGB）、読めない・扱えない型の場合は null
	 */
	public static BufferedImage readTgaFile(File file) {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			ErrorLog.println("TGAReader0::readTgaFile " + file.getAbsolutePath() + " " + e);
			return null;
		}
		if (bytes.length < HEADER_LENGTH) {
			ErrorLog.println("TGAReader0::readTgaFile short header " + file.getAbsolutePath());
			return null;
		}
		int idLength = bytes[0] & 0xff;
		int colorMapType = bytes[1] & 0xff;
		int imageType = bytes[2] & 0xff;
		int colorMapLength = readShort(bytes, 5);
		int colorMapEntrySize = bytes[7] & 0xff;
		int width = readShort(bytes, 12);
		int height = readShort(bytes, 14);
		int pixelDepth = bytes[16] & 0xff;
		int descriptor = bytes[17] & 0xff;
		boolean isGray = (imageType == 3 || imageType == 11);
		boolean isRle = (imageType == 10 || imageType == 11);
		if (colorMapType != 0 || !(imageType == 2 || imageType == 3 || imageType == 10 || imageType == 11)
			|| (isGray && pixelDepth != 8) || (!isGray && pixelDepth != 24 && pixelDepth != 32)
			|| width <= 0 || height <= 0) {
			ErrorLog.println("TGAReader0::readTgaFile unsupported type=" + imageType + " depth=" + pixelDepth
				+ " colorMap=" + colorMapType + " " + file.getAbsolutePath());
			return null;
		}
		int bytesPerPixel = pixelDepth / 8;
		int offset = HEADER_LENGTH + idLength + colorMapLength * ((colorMapEntrySize + 7) / 8);
		int[] argb = new int[width * height];
		int count = 0;
		try {
			while (count < argb.length) {
				if (isRle) {
					int packet = bytes[offset++] & 0xff;
					int repeat = (packet & 0x7f) + 1;
					if ((packet & 0x80) != 0) {
						// 同じ画素の繰り返し
						int pixel = readPixel(bytes, offset, bytesPerPixel);
						offset += bytesPerPixel;
						for (int ii = 0; ii < repeat && count < argb.length; ii++) {
							argb[count++] = pixel;
						}
					} else {
						for (int ii = 0; ii < repeat && count < argb.length; ii++) {
							argb[count++] = readPixel(bytes, offset, bytesPerPixel);
							offset += bytesPerPixel;
						}
					}
				} else {
					argb[count++] = readPixel(bytes, offset, bytesPerPixel);
					offset += bytesPerPixel;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			ErrorLog.println("TGAReader0::readTgaFile short data " + count + " / " + argb.length + " "
				+ file.getAbsolutePath());
			return null;
		}
		// 記述子のビット5が立っていなければ、下の行から並んでいる
		boolean isTopToBottom = (descriptor & 0x20) != 0;
		boolean isRightToLeft = (descriptor & 0x10) != 0;
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int yy = 0; yy < height; yy++) {
			int row = isTopToBottom ? yy : height - 1 - yy;
			for (int xx = 0; xx < width; xx++) {
				int column = isRightToLeft ? width - 1 - xx : xx;
				bufferedImage.setRGB(column, row, argb[yy * width + xx]);
			}
		}
		return bufferedImage;
	}

	/** 画素（B, G, R, A の順、白黒は1バイト）を ARGB にする。アルファが無ければ不透明 */
	private static int readPixel(byte[] bytes, int offset, int bytesPerPixel) {
		if (bytesPerPixel == 1) {
			int gray = bytes[offset] & 0xff;
			return 0xff000000 | (gray << 16) | (gray << 8) | gray;
		}
		int blue = bytes[offset] & 0xff;
		int green = bytes[offset + 1] & 0xff;
		int red = bytes[offset + 2] & 0xff;
		int alpha = (bytesPerPixel == 4) ? (bytes[offset + 3] & 0xff) : 0xff;
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/** リトルエンディアンの符号なし16ビット */
	private static int readShort(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8);
	}
}
