package ixdefen.main.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * トンネル画像処理などの画像の演算（フィルタ、回転、重なりの計算、結合）。
 * 濃淡は (R + G + B) / 3 で計る。
 */
public class ImageProcessUtil {

	/** 濃淡（0～255） */
	static int getGray(int rgb) {
		return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
	}

	/** 濃淡の画像（RGB） */
	private static int toRgb(int gray) {
		int value = Math.max(0, Math.min(255, gray));
		return (value << 16) | (value << 8) | value;
	}

	/**
	 * 平滑化（移動平均）。端は画像の中にある画素だけで平均する。
	 * @param src 元の画像
	 * @param size 平均する正方形の一辺（奇数、1 なら写すだけ）
	 * @return 新しい画像
	 */
	public static BufferedImage createSmooth(BufferedImage src, int size) {
		int width = src.getWidth();
		int height = src.getHeight();
		int half = Math.max(0, size / 2);
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < width; xx++) {
				int sumR = 0;
				int sumG = 0;
				int sumB = 0;
				int count = 0;
				for (int jj = Math.max(0, yy - half); jj <= Math.min(height - 1, yy + half); jj++) {
					for (int ii = Math.max(0, xx - half); ii <= Math.min(width - 1, xx + half); ii++) {
						int rgb = src.getRGB(ii, jj);
						sumR += (rgb >> 16) & 0xff;
						sumG += (rgb >> 8) & 0xff;
						sumB += rgb & 0xff;
						count++;
					}
				}
				dest.setRGB(xx, yy, ((sumR / count) << 16) | ((sumG / count) << 8) | (sumB / count));
			}
		}
		return dest;
	}

	/**
	 * ラプラシアンフィルタ（4近傍）。濃淡の２次微分の絶対値を濃淡の画像にする。端の画素は 0。
	 * @param src 元の画像
	 * @return 新しい画像
	 */
	public static BufferedImage createLaplacian(BufferedImage src) {
		int width = src.getWidth();
		int height = src.getHeight();
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int yy = 1; yy < height - 1; yy++) {
			for (int xx = 1; xx < width - 1; xx++) {
				int value = getGray(src.getRGB(xx - 1, yy)) + getGray(src.getRGB(xx + 1, yy))
					+ getGray(src.getRGB(xx, yy - 1)) + getGray(src.getRGB(xx, yy + 1))
					- 4 * getGray(src.getRGB(xx, yy));
				dest.setRGB(xx, yy, toRgb(Math.abs(value)));
			}
		}
		return dest;
	}

	/**
	 * エッジ抽出（ソーベル）。濃淡の勾配の大きさが threshold 以上の画素を白、他を黒にする。端の画素は黒。
	 * @param src 元の画像
	 * @param threshold しきい値
	 * @return 新しい画像
	 */
	public static BufferedImage createEdge(BufferedImage src, double threshold) {
		int width = src.getWidth();
		int height = src.getHeight();
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int yy = 1; yy < height - 1; yy++) {
			for (int xx = 1; xx < width - 1; xx++) {
				int gx = getGray(src.getRGB(xx + 1, yy - 1)) + 2 * getGray(src.getRGB(xx + 1, yy))
					+ getGray(src.getRGB(xx + 1, yy + 1)) - getGray(src.getRGB(xx - 1, yy - 1))
					- 2 * getGray(src.getRGB(xx - 1, yy)) - getGray(src.getRGB(xx - 1, yy + 1));
				int gy = getGray(src.getRGB(xx - 1, yy + 1)) + 2 * getGray(src.getRGB(xx, yy + 1))
					+ getGray(src.getRGB(xx + 1, yy + 1)) - getGray(src.getRGB(xx - 1, yy - 1))
					- 2 * getGray(src.getRGB(xx, yy - 1)) - getGray(src.getRGB(xx + 1, yy - 1));
				dest.setRGB(xx, yy, Math.hypot(gx, gy) >= threshold ? 0xffffff : 0);
			}
		}
		return dest;
	}

	/**
	 * 画像の中心で回転する（時計回りが正）。90 度、270 度は幅と高さを入れ替えた画像にする。
	 * それ以外は同じ大きさの画像にし、外に出た部分は切り捨て、空いた部分は黒。
	 * @param src 元の画像
	 * @param degree 回転角（度）
	 * @return 新しい画像
	 */
	public static BufferedImage createRotate(BufferedImage src, double degree) {
		int width = src.getWidth();
		int height = src.getHeight();
		double normal = ((degree % 360) + 360) % 360;
		boolean isSwap = (normal == 90 || normal == 270);
		int destWidth = isSwap ? height : width;
		int destHeight = isSwap ? width : height;
		BufferedImage dest = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dest.createGraphics();
		try {
			g.setColor(Color.black);
			g.fillRect(0, 0, destWidth, destHeight);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.translate(destWidth / 2.0, destHeight / 2.0);
			g.rotate(Math.toRadians(degree));
			g.translate(-width / 2.0, -height / 2.0);
			g.drawImage(src, 0, 0, null);
		} finally {
			g.dispose();
		}
		return dest;
	}

	/**
	 * アフィン変換。元の画素 (x, y) を (a x + b y + c, d x + e y + f) に移した、同じ大きさの画像。
	 * 空いた部分は黒。
	 * @param src 元の画像
	 * @param parameter { a, b, c, d, e, f }
	 * @return 新しい画像
	 */
	public static BufferedImage createAffine(BufferedImage src, double[] parameter) {
		int width = src.getWidth();
		int height = src.getHeight();
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dest.createGraphics();
		try {
			g.setColor(Color.black);
			g.fillRect(0, 0, width, height);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, new AffineTransform(parameter[0], parameter[3], parameter[1], parameter[4],
				parameter[2], parameter[5]), null);
		} finally {
			g.dispose();
		}
		return dest;
	}

	/**
	 * 上の画像の下端と下の画像の上端の重なりの量（行数）を求める。重ねた行の濃淡の差の絶対値の
	 * 平均が最も小さい行数を選ぶ。
	 * @param upper 上の画像
	 * @param lower 下の画像（幅は上の画像と同じ）
	 * @param minOverlap 重なりの最小（行数、1 以上）
	 * @param maxOverlap 重なりの最大（行数）
	 * @param difference 行数ごとの差の平均を入れる（長さ maxOverlap + 1、null 可）
	 * @return 重なりの行数、幅が違う・範囲が無い場合は -1
	 */
	public static int calcOverlap(BufferedImage upper, BufferedImage lower, int minOverlap, int maxOverlap,
		double[] difference) {
		int width = upper.getWidth();
		if (lower.getWidth() != width) {
			return -1;
		}
		int max = Math.min(maxOverlap, Math.min(upper.getHeight(), lower.getHeight()));
		int best = -1;
		double bestDifference = Double.MAX_VALUE;
		for (int overlap = Math.max(1, minOverlap); overlap <= max; overlap++) {
			long sum = 0;
			for (int jj = 0; jj < overlap; jj++) {
				int rowUpper = upper.getHeight() - overlap + jj;
				for (int ii = 0; ii < width; ii++) {
					sum += Math.abs(getGray(upper.getRGB(ii, rowUpper)) - getGray(lower.getRGB(ii, jj)));
				}
			}
			double mean = sum / (double) (overlap * width);
			if (difference != null && overlap < difference.length) {
				difference[overlap] = mean;
			}
			if (mean < bestDifference) {
				bestDifference = mean;
				best = overlap;
			}
		}
		return best;
	}

	/**
	 * 上の画像の下に下の画像をつなぐ。重なりの行は、blend なら上から下へ比率を変えて混ぜ、
	 * そうでなければ下の画像の行を使う。幅は広い方、空いた部分は黒。
	 * @param upper 上の画像
	 * @param lower 下の画像
	 * @param overlap 重なりの行数（0 なら重ねない）
	 * @param blend 重なりを混ぜるか
	 * @return 新しい画像
	 */
	public static BufferedImage createJoinVertical(BufferedImage upper, BufferedImage lower, int overlap,
		boolean blend) {
		int width = Math.max(upper.getWidth(), lower.getWidth());
		int rowLower = upper.getHeight() - overlap;
		int height = rowLower + lower.getHeight();
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < upper.getHeight(); yy++) {
			for (int xx = 0; xx < upper.getWidth(); xx++) {
				dest.setRGB(xx, yy, upper.getRGB(xx, yy));
			}
		}
		for (int yy = 0; yy < lower.getHeight(); yy++) {
			for (int xx = 0; xx < lower.getWidth(); xx++) {
				int rgb = lower.getRGB(xx, yy);
				if (blend && yy < overlap && xx < upper.getWidth()) {
					// 重なりの上端は上の画像、下端は下の画像
					double ratio = (yy + 1) / (double) (overlap + 1);
					rgb = mix(dest.getRGB(xx, rowLower + yy), rgb, ratio);
				}
				dest.setRGB(xx, rowLower + yy, rgb);
			}
		}
		return dest;
	}

	/** rgb0 を (1 - ratio)、rgb1 を ratio で混ぜる */
	private static int mix(int rgb0, int rgb1, double ratio) {
		int red = (int) Math.round(((rgb0 >> 16) & 0xff) * (1 - ratio) + ((rgb1 >> 16) & 0xff) * ratio);
		int green = (int) Math.round(((rgb0 >> 8) & 0xff) * (1 - ratio) + ((rgb1 >> 8) & 0xff) * ratio);
		int blue = (int) Math.round((rgb0 & 0xff) * (1 - ratio) + (rgb1 & 0xff) * ratio);
		return (red << 16) | (green << 8) | blue;
	}

	/**
	 * 点の移動量。前の画像の点 (x, y) を中心とする正方形（一辺 2 × half + 1）が、次の画像で
	 * ±search の範囲のどこへ動いたかを、濃淡の差の絶対値の和が最も小さい位置で求める。
	 * @return { 移動量X, 移動量Y, 差の平均 }、正方形が画像からはみ出す場合は null
	 */
	public static double[] calcMove(BufferedImage before, BufferedImage after, int x, int y, int half, int search) {
		if (x - half < 0 || y - half < 0 || x + half >= before.getWidth() || y + half >= before.getHeight()) {
			return null;
		}
		double best = Double.MAX_VALUE;
		double[] answer = null;
		for (int dy = -search; dy <= search; dy++) {
			for (int dx = -search; dx <= search; dx++) {
				int cx = x + dx;
				int cy = y + dy;
				if (cx - half < 0 || cy - half < 0 || cx + half >= after.getWidth() || cy + half >= after.getHeight()) {
					continue;
				}
				long sum = 0;
				for (int jj = -half; jj <= half; jj++) {
					for (int ii = -half; ii <= half; ii++) {
						sum += Math.abs(getGray(before.getRGB(x + ii, y + jj)) - getGray(after.getRGB(cx + ii, cy + jj)));
					}
				}
				double mean = sum / (double) ((2 * half + 1) * (2 * half + 1));
				if (mean < best) {
					best = mean;
					answer = new double[] { dx, dy, mean };
				}
			}
		}
		return answer;
	}

	/**
	 * 入力フォルダの、拡張子の合う画像を名前順に返す。
	 * @return 画像ファイル、フォルダが無い・画像が無い場合は報告して null
	 */
	public static File[] listupImages(String folder, String extension, Reportable reportable) {
		if (folder == null || folder.length() == 0) {
			reportable.report(4, "入力フォルダが指定されていません");
			return null;
		}
		return ImageFileUtil.listupImageFiles(extension, new File(folder), reportable);
	}

	/**
	 * 出力フォルダ。
	 * @return フォルダ、指定が無い・フォルダが無い場合は報告して null
	 */
	public static File getSaveFolder(String folder, Reportable reportable) {
		if (folder == null || folder.length() == 0) {
			reportable.report(4, "出力フォルダが指定されていません");
			return null;
		}
		File file = new File(folder);
		if (!file.isDirectory()) {
			reportable.report(4, folder + " フォルダがありません");
			return null;
		}
		return file;
	}

	/**
	 * 画像を保存する。形式は拡張子で決め、拡張子が無ければ defaultExtension を付ける。
	 * ライセンスが無ければ「試用版」を描く。
	 * @return 保存できたら true
	 */
	public static boolean saveImage(BufferedImage bufferedImage, File file, String defaultExtension,
		boolean hasLicense, Reportable reportable) {
		File saveFile = file;
		if (!StringUtil.hasExtension(file.getName())) {
			saveFile = new File(file.getAbsolutePath() + "." + defaultExtension);
		}
		ImageTrial.drawStringTrial(bufferedImage, hasLicense);
		return ImageUtil.saveImageFile(bufferedImage, saveFile, reportable);
	}
}
