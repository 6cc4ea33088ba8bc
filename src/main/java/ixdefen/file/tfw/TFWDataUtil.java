package ixdefen.file.tfw;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ワールドファイル (画像の隣に置く6行のファイル) の補助処理。
 * 拡張子は tif→tfw、jpg→jgw、png→pgw、bmp→bpw、gif→gfw。
 */
public class TFWDataUtil {

	private static final String[][] EXTENSIONS = {
		{"tif", "tfw"}, {"tiff", "tfw"}, {"jpg", "jgw"}, {"jpeg", "jgw"}, {"png", "pgw"}, {"bmp", "bpw"}, {"gif", "gfw"},
	};

	/**
	 * 画像ファイル名からワールドファイルの拡張子を返します
	 * @param fileName 画像ファイル名
	 * @return ワールドファイルの拡張子、対応していない画像のときはnull
	 */
	public static String getWorldFileExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index < 0) return null;
		String extension = fileName.substring(index + 1).toLowerCase();
		for (String[] pair : EXTENSIONS) {
			if (pair[0].equals(extension)) return pair[1];
		}
		return null;
	}

	/**
	 * 画像ファイルのパスからワールドファイルのパスを返します
	 * @param imagePath 画像ファイルのパス
	 * @return ワールドファイルのパス、対応していない画像のときはnull
	 */
	public static String getWorldFileName(String imagePath) {
		String extension = getWorldFileExtension(imagePath);
		if (extension == null) return null;
		return imagePath.substring(0, imagePath.lastIndexOf('.') + 1) + extension;
	}

	/**
	 * @param imageFile 画像ファイル
	 * @return ワールドファイル、対応していない画像のときはnull
	 */
	public static File getWorldFileFile(File imageFile) {
		String name = getWorldFileName(imageFile.getAbsolutePath());
		return name == null ? null : new File(name);
	}

	/**
	 * 画像の隣のワールドファイルを読みます
	 * @param imageFile 画像ファイル
	 * @param reportable 報告先
	 * @return ワールドファイルの内容、読めないときはnull
	 */
	public static TFWData createTfwDataFromTif(File imageFile, Reportable reportable) {
		String worldFileName = getWorldFileName(imageFile.getAbsolutePath());
		if (worldFileName == null) {
			reportable.report(4, imageFile.getAbsolutePath() + " はワールドファイルに対応していない画像です");
			return null;
		}
		TFWData tfwData = new TFWData();
		if (!tfwData.readWorldFile(worldFileName, reportable)) {
			return null;
		}
		return tfwData;
	}

	/**
	 * 画像の範囲をワールドファイルに保存します。6行目までの値は左上の画素の中心の位置
	 * @param imageFile 画像ファイル (隣にワールドファイルを作る)
	 * @param rect2d 画像全体の範囲
	 * @param width 画像の幅 (画素)
	 * @param height 画像の高さ (画素)
	 * @param reportable 報告先
	 * @return 保存したか
	 */
	public static boolean writeWorldFile(File imageFile, Rect2d rect2d, int width, int height, Reportable reportable) {
		File worldFile = getWorldFileFile(imageFile);
		if (worldFile == null || width <= 0 || height <= 0) {
			ErrorLog.println("TFWDataUtil::writeWorldFile cannot write for " + imageFile.getAbsolutePath());
			return false;
		}
		double dotX = (rect2d.maxX - rect2d.minX) / width;
		double dotY = (rect2d.maxY - rect2d.minY) / height;
		try (PrintStream out = new PrintStream(worldFile)) {
			out.println(dotX);
			out.println(0.0);
			out.println(0.0);
			out.println(-dotY);
			out.println(rect2d.minX + dotX / 2.0);
			out.println(rect2d.maxY - dotY / 2.0);
		} catch (FileNotFoundException e) {
			reportable.report(4, worldFile.getAbsolutePath() + "を保存のため開くことができません");
			return false;
		}
		reportable.reportSave(worldFile, null);
		return true;
	}

	/**
	 * 同じ名前 (拡張子を除き、大文字小文字を区別しない) のファイルを選びます
	 * @param file 名前の元のファイル
	 * @param files 選ぶファイル
	 * @return 同じ名前のファイル、無いときはnull
	 */
	public static File selectSameBodyName(File file, File[] files) {
		String body = StringUtil.getBodyName(file.getName());
		for (File candidate : files) {
			if (StringUtil.getBodyName(candidate.getName()).equalsIgnoreCase(body)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * 画像の一部 (タイル) の画素から世界座標への変換を返します
	 * @param affineTransform 画像全体の画素から世界座標への変換
	 * @param dx タイルの左上の画素の列
	 * @param dy タイルの左上の画素の行
	 * @return タイルの変換
	 */
	public static AffineTransform getAffineTransformTile(AffineTransform affineTransform, double dx, double dy) {
		AffineTransform tile = new AffineTransform(affineTransform);
		tile.translate(dx, dy);
		return tile;
	}
}
