package ixdefen.main.lod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.StringUtil;

/**
 * .gc1 ファイル。段階ごとの画像（LEVEL-n フォルダの .gc2 の区画）をまとめる。
 * <p>
 * UTF-8 の文字のファイルで、次の行を持つ。
 * <pre>
 * GC1
 * RECT 最小X 最小Y 最小Z 最大X 最大Y 最大Z
 * LEVEL 段階の数
 * </pre>
 * 画像は .gc1 と同じフォルダの LEVEL-0 から LEVEL-(段階の数-1) にあり、区画ごとの .gc2 は LEVEL-0 にある。
 */
public class LODDataGc1 {

	/** ファイル名 */
	private final String fileName;
	/** 全体の範囲 */
	private final Rect3d rect3dWhole;
	/** 段階の数 */
	private final int levelCount;
	/** 区画 */
	private LODDataGc2[] lodDataGc2 = new LODDataGc2[0];

	private LODDataGc1(String fileName, Rect3d rect3dWhole, int levelCount) {
		this.fileName = fileName;
		this.rect3dWhole = rect3dWhole;
		this.levelCount = levelCount;
	}

	/**
	 * .gc1 ファイルを読む。
	 * @param file .gc1 ファイル
	 * @param appMediator 報告先
	 * @return 読めなければ null
	 */
	public static LODDataGc1 createLodDataGc1(File file, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		Rect3d rect3d = null;
		int levelCount = 0;
		boolean isGc1 = false;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] token = line.trim().split("\\s+");
				if (token[0].equals("GC1")) {
					isGc1 = true;
				} else if (token[0].equals("RECT") && token.length == 7) {
					double[] value = new double[6];
					for (int ii = 0; ii < 6; ii++) {
						if (!StringUtil.isNumber(token[ii + 1])) {
							value = null;
							break;
						}
						value[ii] = Double.parseDouble(token[ii + 1]);
					}
					if (value != null) {
						rect3d = new Rect3d(value[0], value[1], value[2], value[3], value[4], value[5]);
					}
				} else if (token[0].equals("LEVEL") && token.length == 2 && StringUtil.isIntegerNumber(token[1])) {
					levelCount = Integer.parseInt(token[1]);
				}
			}
		} catch (IOException e) {
			landReport.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			return null;
		}
		if (!isGc1 || rect3d == null || levelCount <= 0) {
			landReport.report(4, file.getAbsolutePath() + " は .gc1 の形式ではありません (GC1、RECT、LEVEL の行)");
			return null;
		}
		landReport.reportOpen(file, "段階の数=" + levelCount);
		return new LODDataGc1(file.getName(), rect3d, levelCount);
	}

	/** 全体の範囲 */
	public Rect3d getRect3dWhole() {
		return rect3dWhole;
	}

	/** 段階の数 */
	public int getLevelCount() {
		return levelCount;
	}

	/** 区画を設定する (読めなかった区画の null は除く) */
	public void setLODDataGc2(LODDataGc2[] lodDataGc2) {
		java.util.ArrayList<LODDataGc2> list = new java.util.ArrayList<LODDataGc2>();
		for (LODDataGc2 gc2 : lodDataGc2) {
			if (gc2 != null) {
				list.add(gc2);
			}
		}
		this.lodDataGc2 = list.toArray(new LODDataGc2[list.size()]);
	}

	/** 区画 */
	LODDataGc2[] getLodDataGc2() {
		return lodDataGc2;
	}

	/** 読み込みの状況 (ステータスバー用)。例「 a.gc1 画像=3/10」 */
	public String getLoadStatus() {
		int loaded = 0;
		for (LODDataGc2 gc2 : lodDataGc2) {
			loaded += gc2.getLoadedCount();
		}
		return " " + fileName + " 画像=" + loaded + "/" + lodDataGc2.length;
	}

	/** 読んだ画像を全て放す */
	public void freeMemory() {
		for (LODDataGc2 gc2 : lodDataGc2) {
			gc2.freeMemory(-1);
		}
	}
}
