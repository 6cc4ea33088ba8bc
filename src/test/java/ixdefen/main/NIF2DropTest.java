package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.CheckInfo;

/**
 * NIF2(.dat)をメイン画面に落とし、[開く NIF2(.dat)]で図郭と要素をチェックリストに出す
 */
public class NIF2DropTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void droppedNifShowsSheetAndElementsInTheCheckList() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dat = new File(folder.getRoot(), "drop.dat");
		Files.write(dat.toPath(), ("NIF2,drop.dat\r\nSHEET,0.000,0.000,100.000,80.000\r\nSCALE,500,500\r\n"
		    + "ELEMENT,1,7102,9,3,3\r\n10.000,10.000,5.000\r\n20.000,10.000,5.000\r\n20.000,20.000,6.000\r\n"
		    + "ELEMENT,2,2101,9,2,2\r\n30.000,30.000\r\n40.000,30.000\r\nEND\r\n").getBytes(Charset.forName("MS932")));
		AppFixture.drop(dat, "ドラッグ・アンド・ドロップ .dat", "開く NIF2(.dat)");
		CheckInfo checkInfo = null;
		for (long end = System.currentTimeMillis() + AppFixture.TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(100)) {
			checkInfo = appMediator.getCheckInfoChecked1();
			if (checkInfo != null && checkInfo.size() > 0 && checkInfo.getCheckSet(0).getMessage().startsWith("drop.dat")) {
				break;
			}
		}
		assertEquals(3, checkInfo.size());
		assertEquals("drop.dat 要素番号=1 分類コード=7102 座標系=9 点の数=3", checkInfo.getCheckSet(1).getMessage());
		assertEquals(6.0, checkInfo.getCheckSet(1).getPolyline3d().getLastPoint().z, 0.0);
		assertEquals(40.0, checkInfo.getCheckSet(2).getPolyline3d().getLastPoint().x, 0.0);
	}
}
