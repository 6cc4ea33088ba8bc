package ixdefen.main.lod;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * LOD のテストで使う小さな点(.pnt)と LOD を作り、開く。
 */
public final class LodFixture {

	/** 標高の式 */
	public interface Surface {
		double z(double x, double y);
	}

	private LodFixture() {
	}

	/** 格子の点(.pnt)を書く。東 x0 から nx 個、北 y0 から ny 個、間隔 pitch */
	public static File writePnt(File file, double x0, double y0, int nx, int ny, double pitch, Surface surface) throws IOException {
		try (PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
			for (int iy = 0; iy < ny; iy++) {
				for (int ix = 0; ix < nx; ix++) {
					double x = x0 + ix * pitch;
					double y = y0 + iy * pitch;
					pw.println(x + " " + y + " " + surface.z(x, y));
				}
			}
		}
		return file;
	}

	/**
	 * 点(.pnt)のファイルあるいはフォルダから LOD を作る (メニューと同じ「ライセンスあり」のアクション)。
	 * @return 開くファイル
	 */
	public static File createLod(File input, File folderSave, String name, int maxPoint, boolean isZip) throws IOException {
		AppMediator appMediator = AppFixture.getAppMediator();
		LODConvertPnt2LodAction action = new LODConvertPnt2LodAction(true, appMediator);
		File ini = AppFixture.writeIni(new File(folderSave, name + ".ini"),
				"jRadioButtonFileOrFolderFile", Boolean.toString(input.isFile()),
				"jRadioButtonFileOrFolderFolder", Boolean.toString(input.isDirectory()),
				"jTextFieldOpenPnt", input.getAbsolutePath(), "jTextFieldLodName", name,
				"jTextFieldMaxPoint", Integer.toString(maxPoint), "jCheckBoxZip", Boolean.toString(isZip),
				"jTextFieldSaveLod", folderSave.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		return new File(folderSave, isZip ? name + ".lod" : name + LODConvertPnt2LodAction.EXTENSION_TOP);
	}

	/** LOD を開いて LOD の一覧に加える (開く LOD(.lod) と同じ) */
	public static LODDataNode open(File file) {
		LODDataNode node = new LODReadLodAction(LODReadLodAction.MENU_NAME_0, AppFixture.getAppMediator()).process2(file, true);
		assertNotNull(file.getAbsolutePath(), node);
		return node;
	}

	/** 開いた LOD を閉じる */
	public static void close(String nodeName) {
		AppFixture.getAppMediator().getLodMediator0().deleteLodMediator1(nodeName);
	}
}
