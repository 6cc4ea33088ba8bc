package ixdefen.file.tfw;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ワールドファイル（*.tfw, *.jgw, *.pgw, *.gfw, *.bpw）の名前の決定、書き出し、読み込み。
 * <p>
 * ワールドファイルは６行で、Ｘ方向の画素の大きさ、回転項２つ、Ｙ方向の画素の大きさ（負）、
 * 左上の画素の中心のＸ、Ｙ。
 */
public class TFWDataUtil {

	/** 画像の拡張子と、対応するワールドファイルの拡張子 */
	private static final String[][] EXTENSIONS = {
		{ "tif", "tfw" },
		{ "tiff", "tfw" },
		{ "jpg", "jgw" },
		{ "jpeg", "jgw" },
		{ "png", "pgw" },
		{ "gif", "gfw" },
		{ "bmp", "bpw" },
	};

	/**
	 * 画像ファイル名に対応するワールドファイルの拡張子を返す。
	 * 画像の拡張子が大文字なら大文字で返す。
	 * @param fileName 画像ファイル名
	 * @return ワールドファイルの拡張子、ワールドファイルを持たない種類なら null
	 */
	public static String getWorldFileExtension(String fileName) {
		String extension = StringUtil.getFileExtension(fileName);
		if (extension == null) {
			return null;
		}
		for (int ii = 0; ii < EXTENSIONS.length; ii++) {
			if (EXTENSIONS[ii][0].equalsIgnoreCase(extension)) {
				if (extension.equals(extension.toUpperCase())) {
					return EXTENSIONS[ii][1].toUpperCase();
				}
				return EXTENSIONS[ii][1];
			}
		}
		return null;
	}

	/**
	 * 画像ファイルのパスから、ワールドファイルのパスを作る（ファイルがあるかは見ない）。
	 * 「C:\a\b.tif」は「C:\a\b.tfw」。
	 * @param imagePath 画像ファイルのパス
	 * @return ワールドファイルのパス、ワールドファイルを持たない種類なら null
	 */
	public static String getWorldFileName(String imagePath) {
		String worldExtension = getWorldFileExtension(imagePath);
		if (worldExtension == null) {
			return null;
		}
		return StringUtil.getChangedExtension(imagePath, worldExtension);
	}

	/**
	 * 画像ファイルに対応する、実在するワールドファイルを返す。
	 * 「b.tfw」の次に、拡張子に「w」を付けた「b.tifw」を探す。大文字・小文字の違いも探す。
	 * @param imageFile 画像ファイル
	 * @return ワールドファイル、無ければ null
	 */
	public static File getWorldFileFile(File imageFile) {
		String worldFileName = getWorldFileName(imageFile.getAbsolutePath());
		if (worldFileName == null) {
			return null;
		}
		String worldExtension = getWorldFileExtension(imageFile.getName());
		String[] candidates = {
			worldFileName,
			StringUtil.getChangedExtension(worldFileName, worldExtension.toLowerCase()),
			StringUtil.getChangedExtension(worldFileName, worldExtension.toUpperCase()),
			imageFile.getAbsolutePath() + "w",
		};
		for (int ii = 0; ii < candidates.length; ii++) {
			File file = new File(candidates[ii]);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * 画像の外形の矩形と画素数から、ワールドファイルを画像ファイルの隣に書き出す。
	 * 画素の大きさは (maxX - minX) / sizeX、(maxY - minY) / sizeY。回転はなし。
	 * @param imageFile 画像ファイル（ワールドファイルの名前はこれから決める）
	 * @param rect2d 画像の外形（画素の外側の辺）
	 * @param sizeX 横の画素数
	 * @param sizeY 縦の画素数
	 * @param reportable 報告先
	 * @return 書き出せたら true
	 */
	public static boolean writeWorldFile(File imageFile, Rect2d rect2d, int sizeX, int sizeY,
		Reportable reportable) {
		String worldFileName = getWorldFileName(imageFile.getAbsolutePath());
		if (worldFileName == null) {
			reportable.report(4, imageFile.getName() + " はワールドファイルを作れない種類の画像です");
			return false;
		}
		if (rect2d == null || sizeX <= 0 || sizeY <= 0) {
			ErrorLog.println("TFWDataUtil::writeWorldFile bad size " + sizeX + " " + sizeY + " " + rect2d);
			return false;
		}
		double dotLengthX = (rect2d.maxX - rect2d.minX) / sizeX;
		double dotLengthY = (rect2d.maxY - rect2d.minY) / sizeY;
		File worldFile = new File(worldFileName);
		try (PrintWriter printWriter = new PrintWriter(
			new OutputStreamWriter(new FileOutputStream(worldFile), StandardCharsets.US_ASCII))) {
			// 左上の画素の中心
			printWriter.print(toLines(dotLengthX, -dotLengthY,
				rect2d.minX + dotLengthX / 2, rect2d.maxY - dotLengthY / 2));
		} catch (IOException e) {
			e.printStackTrace();
			reportable.report(4, "ワールドファイル「" + worldFileName + "」が書けません");
			return false;
		}
		reportable.reportSave(worldFile, null);
		return true;
	}

	/**
	 * 画像ファイルの位置情報を読む。ワールドファイルがあればそれを、無ければ
	 * GeoTIFF のタグ（ModelPixelScale、ModelTiepoint）を使う。
	 * @param imageFile 画像ファイル（TIFF など）
	 * @param reportable 報告先
	 * @return 位置情報、どちらも無い、または読めない場合は null
	 */
	public static TFWData createTfwDataFromTif(File imageFile, Reportable reportable) {
		File worldFile = getWorldFileFile(imageFile);
		TFWData tfwData = new TFWData();
		if (worldFile != null) {
			if (!tfwData.readWorldFile(worldFile.getAbsolutePath(), reportable)) {
				return null;
			}
			return tfwData;
		}
		// GeoTIFF のタグから、ワールドファイルと同じ６行を作って読む
		Rect2d rect2d = TIFUtil.getWorldRectangle(imageFile);
		Dimension size = (rect2d == null) ? null : TIFUtil.getImageSize(imageFile);
		if (size == null) {
			reportable.report(4, imageFile.getName() + "に対応するワールドファイル、GeoTIFFの位置情報がありません");
			return null;
		}
		double dotLengthX = (rect2d.maxX - rect2d.minX) / size.width;
		double dotLengthY = (rect2d.maxY - rect2d.minY) / size.height;
		String lines = toLines(dotLengthX, -dotLengthY,
			rect2d.minX + dotLengthX / 2, rect2d.maxY - dotLengthY / 2);
		if (!tfwData.readWorldFile(new ByteArrayInputStream(lines.getBytes(StandardCharsets.US_ASCII)),
			imageFile.getAbsolutePath(), reportable)) {
			return null;
		}
		return tfwData;
	}

	/** 回転なしのワールドファイルの６行 */
	private static String toLines(double dotLengthX, double dotLengthY, double centerX, double centerY) {
		StringBuilder sb = new StringBuilder();
		sb.append(dotLengthX).append("\r\n");
		sb.append(0.0).append("\r\n");
		sb.append(0.0).append("\r\n");
		sb.append(dotLengthY).append("\r\n");
		sb.append(centerX).append("\r\n");
		sb.append(centerY).append("\r\n");
		return sb.toString();
	}

	/**
	 * 画像を分けた一片のアフィン変換。元の変換を、ワールド座標で
	 * 右へ offsetX、下へ offsetY だけずらす。
	 * @param affineTransform 元の画像の変換（画素からワールド）
	 * @param offsetX 右へのずれ（ワールド座標）
	 * @param offsetY 下へのずれ（ワールド座標）
	 * @return 一片の変換
	 */
	public static AffineTransform getAffineTransformTile(AffineTransform affineTransform,
		double offsetX, double offsetY) {
		return new AffineTransform(
			affineTransform.getScaleX(), affineTransform.getShearY(),
			affineTransform.getShearX(), affineTransform.getScaleY(),
			affineTransform.getTranslateX() + offsetX,
			affineTransform.getTranslateY() - offsetY);
	}

	/**
	 * ファイルと同じ名前（拡張子を除く、大文字・小文字を区別しない）のファイルを選ぶ。
	 * @param file 基準のファイル
	 * @param files 選ぶ元
	 * @return 最初に見つかったファイル、無ければ null
	 */
	public static File selectSameBodyName(File file, File[] files) {
		if (files == null) {
			return null;
		}
		String bodyName = StringUtil.getBodyName(file.getName());
		for (int ii = 0; ii < files.length; ii++) {
			if (StringUtil.getBodyName(files[ii].getName()).compareToIgnoreCase(bodyName) == 0) {
				return files[ii];
			}
		}
		return null;
	}
}
