package ixdefen.main.sim;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GmlActionRunner;
import ixdefen.swing.DialogInit;

/**
 * [SIMA共通フォーマットからTIN作成]: 標高のある座標5点から TIN(.txt) を作る(試用版は一部の三角形だけ保存)。
 */
public class SIMToTin0ActionTest {

	@Test
	public void pointsToTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("simtin");
		File sim = new File(folder, "p.sim");
		String text = "G00,01,p,\r\nZ00,座標ﾃﾞｰﾀ,\r\nA00,\r\nA01,1,1,0.0,0.0,1.0,\r\nA01,2,2,0.0,10.0,2.0,\r\n"
				+ "A01,3,3,10.0,10.0,3.0,\r\nA01,4,4,10.0,0.0,4.0,\r\nA01,5,5,5.0,5.0,9.0,\r\nA99,\r\n";
		Files.write(sim.toPath(), text.getBytes(Charset.forName("MS932")));
		File txt = new File(folder, "p.txt");
		AppFixture.writeIni(DialogInit.getFile("SIMA共通フォーマットからTIN作成", SIMToTin0Dialog.class.getName()),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenSim", sim.getAbsolutePath(), "jTextFieldSaveTxt", txt.getAbsolutePath(),
				"jCheckBoxSimaPoint", "true");
		GmlActionRunner.run(new SIMToTin0Action(false, appMediator), "SIMA共通フォーマットからTIN作成");
		assertTrue(txt.isFile());
		String tin = new String(Files.readAllBytes(txt.toPath()), Charset.defaultCharset());
		assertTrue(tin, tin.contains("9"));
	}
}
