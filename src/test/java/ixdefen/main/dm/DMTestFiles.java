package ixdefen.main.dm;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.util.SimpleReport;

/**
 * テストのDMファイル。図郭 -20000..-19000 × 10000..10800、地図情報レベル1000。
 */
final class DMTestFiles {

	private DMTestFiles() {
	}

	/** 要素の無いDMデータ */
	static DMData createEmpty(String sheetNumber) {
		return new DMData(false, "/x/" + sheetNumber + ".dm", sheetNumber + ".dm", sheetNumber, "図郭", 1000,
				false, "", new Rect2d(-20000.0, 10000.0, -19000.0, 10800.0), false, false,
				"2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
	}

	/** 建物(E1) 等高線(E2) 標高点(E5) 注記(E7) */
	static DMData createSample(String sheetNumber) {
		DMData dmData = createEmpty(sheetNumber);
		dmData.addPolyline(true, 3001, 0, 5, 9, 0, "2401", 5,
				new double[] { -19900, -19800, -19800, -19900, -19900 },
				new double[] { 10100, 10100, 10200, 10200, 10100 },
				new double[] { 12.5, 12.5, 12.5, 12.5, 12.5 }, true);
		dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 3,
				new double[] { -19950, -19500, -19100 }, new double[] { 10300, 10350, 10400 },
				new double[] { 31.0, 31.0, 31.0 }, true);
		dmData.addPoint(7312, 0, 5, 9, "2401", -19600, 10500, 45.5, true, null);
		dmData.addAnnotation(true, 8173, 5, 9, "2401", -19650, 10650, 0, 0, 25, 5, 1, 0, "４５．５", false, false);
		return dmData;
	}

	/** DMファイルに書く（要素は全て） */
	static File write(DMData dmData, File file) {
		DMWriter dmWriter = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		if (!dmWriter.writeDmFile(file.getAbsolutePath(), dmData.isFromExtendDm() ? 1 : 0, new SimpleReport(), false)) {
			throw new IllegalStateException(file.getAbsolutePath());
		}
		return file;
	}

	/** 見本に方向(E6)を足したもの（要素は5つ） */
	static DMData createSampleWithDirection(String sheetNumber) {
		DMData dmData = createSample(sheetNumber);
		dmData.addDirection(2106, 0, 5, 9, 0, "2401", -19400, 10200, 20.0, -19390, 10200, 20.0, true, null);
		return dmData;
	}

	/**
	 * 入力フォルダ in に図郭ごとのDM（方向付きの見本）を書き、空の出力フォルダ out を作る。
	 * @return { in, out, 親フォルダ }
	 */
	static File[] createFolders(String name, String... sheetNumbers) throws Exception {
		File base = AppFixture.createFolder(name);
		File in = new File(base, "in");
		File out = new File(base, "out");
		in.mkdirs();
		out.mkdirs();
		for (String sheetNumber : sheetNumbers) {
			write(createSampleWithDirection(sheetNumber), new File(in, sheetNumber + ".dm"));
		}
		return new File[] { in, out, base };
	}

	/** 親フォルダの下に空のフォルダを作る */
	static File folder(File parent, String name) {
		File folder = new File(parent, name);
		folder.mkdirs();
		return folder;
	}

	/** テキストファイル（文字コード charset）の内容 */
	static String text(File file, String charset) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
	}

	/** アクションが既定の文字コードで書いたテキストファイルの内容 */
	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	/** 座標 x,y,z の並びのポリライン */
	static Polyline3d polyline(double... xyz) {
		Polyline3d polyline3d = new Polyline3d(xyz.length / 3);
		for (int ii = 0; ii + 2 < xyz.length; ii += 3) {
			polyline3d.add(xyz[ii], xyz[ii + 1], xyz[ii + 2]);
		}
		return polyline3d;
	}
}
