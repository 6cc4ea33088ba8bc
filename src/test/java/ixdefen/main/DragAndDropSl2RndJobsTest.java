package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;


import org.junit.Test;

import ixdefen.main.sl2.SL2JobsTest;

/**
 * メイン画面に落とした .sl2 と .rnd: 開き方を選ぶダイアログ（DragAndDropSl2Dialog、DragAndDropRndDialog）から、
 * 選んだアクションのファイル選択（落としたファイルを選んである）で開く。
 */
public class DragAndDropSl2RndJobsTest {

	/** ファイルを落とし、開き方のダイアログで option を選んで OK、ファイル選択で「開く」を押す */
	private static void drop(File file, String dialogTitle, String option) throws Exception {
		AppFixture.drop(file, dialogTitle, option);
		assertEquals(file, AppFixture.approveFileChooser().getSelectedFile());
	}

	@Test
	public void droppedSl2OpensAsShapefileAndRndAsPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("drop");
		int shp = appMediator.getShpMediatorList().size();
		drop(SL2JobsTest.writeTrack(folder), "ドラッグ・アンド・ドロップ .sl2", "開く SL2(.sl2)shp");
		assertEquals(shp + 1, AppFixture.waitCount(() -> appMediator.getShpMediatorList().size(), shp + 1));
		assertEquals(3, appMediator.getShpMediatorList().get(shp).getShpData().getRecordCountAlive());
		appMediator.removeShpMediator(appMediator.getShpMediatorList().get(shp));

		File rnd = new File(folder, "land.rnd");
		Files.write(rnd.toPath(), Arrays.asList("H1", "H2", "H3", "H4", "H5",
				String.format("%-8s  %14.3f  %14.3f  %10.3f  1  1  1", "P1", 2000.0, -1000.0, 10.5),
				String.format("%-8s  %14.3f  %14.3f  %10.3f  1  1  1", "P2", 2005.0, -990.0, 11.0)),
				StandardCharsets.US_ASCII);
		int nodes = appMediator.getDataManager().getDataCount();
		drop(rnd, "ドラッグ・アンド・ドロップ .rnd", "開く RND(.rnd)dem");
		assertEquals(nodes + 1, AppFixture.waitCount(() -> appMediator.getDataManager().getDataCount(), nodes + 1));
	}
}
