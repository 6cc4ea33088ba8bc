package jp.co.welratro.application.common;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * 火と煙の表示: 作業フォルダの FIRE_0 のコマの画像と Parameter.csv の行ごとに、動く板を3Dに置く。形式の違う行は報告する。
 */
public class FireAndSmokeCsvTest {

	/** 2×2画素、24ビット、非圧縮の TGA */
	private static byte[] tga() {
		byte[] bytes = new byte[18 + 2 * 2 * 3];
		bytes[2] = 2;
		bytes[12] = 2;
		bytes[14] = 2;
		bytes[16] = 24;
		for (int ii = 18; ii < bytes.length; ii++) {
			bytes[ii] = (byte)200;
		}
		return bytes;
	}

	@Test
	public void placeRows() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		appMediator.getTrunkScene().addMapRectangle(new Rect3d(0, 0, 0, 100, 100, 10), false);
		File folder = new File("FIRE_0");
		assertTrue(!folder.exists());
		try {
			for (String name : new String[] { "FIRE", "SMOKE" }) {
				File tgaFolder = new File(folder, name);
				tgaFolder.mkdirs();
				Files.write(new File(tgaFolder, "0.tga").toPath(), tga());
				Files.write(new File(tgaFolder, "1.tga").toPath(), tga());
				File gifFolder = new File(folder, name + "_gif");
				gifFolder.mkdirs();
				ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", new File(gifFolder, "0.gif"));
			}
			Files.write(new File(folder, "Parameter.csv").toPath(), ("名前,東,北,標高,幅,高さ,種類,画像,間隔\n"
					+ "火1,10,20,5,4,6,FIRE,TGA,100\n"
					+ "煙1,12,22,5,8,10,SMOKE,GIF,200\n"
					+ "水1,12,22,5,8,10,WATER,GIF,200\n").getBytes(Charset.forName("MS932")));
			FireAndSmokeCsv.initialize(appMediator);
			String report = appMediator.getLandReport().getText();
			assertTrue(report, report.contains("Parameter.csv 2行目 火1 FIRE 東=10.000 北=20.000 標高=5.000 コマの数=2"));
			assertTrue(report, report.contains("Parameter.csv 3行目 煙1 SMOKE 東=12.000 北=22.000 標高=5.000 コマの数=1"));
			assertTrue(report, report.contains("Parameter.csv 4行目 種類「WATER」は FIRE でも SMOKE でもありません"));
			assertTrue(report, report.contains("設定の行数=3"));
		} finally {
			try (Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
