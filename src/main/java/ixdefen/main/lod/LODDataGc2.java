package ixdefen.main.lod;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * .gc2 ファイル。画像の段階（LEVEL-n フォルダ）のうちの1区画の画像。
 * <p>
 * LEVEL-0 フォルダにある UTF-8 の文字のファイルで、次の行を持つ。
 * <pre>
 * GC2
 * RECT 最小X 最小Y 最大X 最大Y
 * IMAGE 画像のファイル名
 * </pre>
 * 画像は LEVEL-0 から LEVEL-(n-1) の各フォルダに同じ名前であり、段階が1つ上がるごとに縦横の画素が半分になる。
 * LEVEL-0 が最も詳しい。
 */
public class LODDataGc2 {

	/** 区画の範囲 */
	private final Rect2d rect2d;
	/** 段階ごとの画像ファイル (無い段階は null) */
	private final File[] fileImage;
	/** 段階ごとの読んだ画像 (読むまで null) */
	private final BufferedImage[] bufferedImage;

	private LODDataGc2(Rect2d rect2d, File[] fileImage) {
		this.rect2d = rect2d;
		this.fileImage = fileImage;
		this.bufferedImage = new BufferedImage[fileImage.length];
	}

	/**
	 * .gc2 ファイルを読む。
	 * @param fFile .gc2 ファイル
	 * @param fLevelFolder 段階のフォルダ (LEVEL-0 から)
	 * @param appMediator 報告先
	 * @return 区画. 読めなければ null
	 */
	public static LODDataGc2 createLodDataGc2(File fFile, File[] fLevelFolder, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		Rect2d rect2d = null;
		String imageName = null;
		boolean isGc2 = false;
		try (BufferedReader reader = Files.newBufferedReader(fFile.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] token = line.trim().split("\\s+");
				if (token.length == 0 || token[0].length() == 0) {
					continue;
				}
				if (token[0].equals("GC2")) {
					isGc2 = true;
				} else if (token[0].equals("RECT") && token.length == 5) {
					double[] value = new double[4];
					for (int ii = 0; ii < 4; ii++) {
						if (!StringUtil.isNumber(token[ii + 1])) {
							value = null;
							break;
						}
						value[ii] = Double.parseDouble(token[ii + 1]);
					}
					if (value != null) {
						rect2d = new Rect2d(value[0], value[1], value[2], value[3]);
					}
				} else if (token[0].equals("IMAGE")) {
					imageName = line.trim().substring("IMAGE".length()).trim();
				}
			}
		} catch (IOException e) {
			landReport.report(4, fFile.getAbsolutePath() + " を読めません " + e.getMessage());
			return null;
		}
		if (!isGc2 || rect2d == null || !rect2d.isValid() || imageName == null || imageName.length() == 0) {
			landReport.report(4, fFile.getAbsolutePath() + " は .gc2 の形式ではありません (GC2、RECT、IMAGE の行)");
			return null;
		}
		File[] fileImage = new File[fLevelFolder.length];
		for (int ii = 0; ii < fLevelFolder.length; ii++) {
			File file = new File(fLevelFolder[ii], imageName);
			fileImage[ii] = file.isFile() ? file : null;
		}
		if (fileImage[0] == null) {
			landReport.report(4, new File(fLevelFolder[0], imageName).getAbsolutePath() + " がありません");
			return null;
		}
		return new LODDataGc2(rect2d, fileImage);
	}

	/** 区画の範囲 */
	Rect2d getRect2d() {
		return rect2d;
	}

	/**
	 * 段階の画像を返す。その段階の画像が無ければより詳しい段階のもの。初めて使うときに読む。
	 * @param level 段階
	 * @return 画像. 読めなければ null
	 */
	synchronized BufferedImage getImage(int level) {
		for (int ii = Math.min(level, fileImage.length - 1); ii >= 0; ii--) {
			if (fileImage[ii] == null) {
				continue;
			}
			if (bufferedImage[ii] == null) {
				try {
					bufferedImage[ii] = ImageIO.read(fileImage[ii]);
				} catch (IOException e) {
					ErrorLog.println("LODDataGc2::getImage " + fileImage[ii].getAbsolutePath() + " " + e);
				}
			}
			if (bufferedImage[ii] != null) {
				return bufferedImage[ii];
			}
		}
		return null;
	}

	/** 読んだ画像の数 */
	synchronized int getLoadedCount() {
		int count = 0;
		for (BufferedImage image : bufferedImage) {
			if (image != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 読んだ画像を放す。
	 * @param keepLevel この段階の画像は残す (-1 ならば全て放す)
	 */
	synchronized void freeMemory(int keepLevel) {
		for (int ii = 0; ii < bufferedImage.length; ii++) {
			if (ii != keepLevel) {
				bufferedImage[ii] = null;
			}
		}
	}
}
