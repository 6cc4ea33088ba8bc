package ixdefen.main.sim;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GmlActionRunner;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.DialogInit;

/**
 * [法務局の地図XMLからSIMA共通フォーマット(選択)]: 開いた地図XMLの筆を選び、筆界点と区画を SIMA に書く。
 */
public class SIMFromMinjiXml0ActionTest {

	@Test
	public void selectedParcelToSim() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("minjisim");
		File xml = ixdefen.main.jpgis.MinjiXml.write(folder, "s.xml");
		JPGISData jpgisData = JPGISReadAction.process4(xml, null, null, false, 0, null, false, true, true, appMediator);
		JPGISReadAction.process5(jpgisData, true, true, appMediator);
		// 筆の境界(東 200..210、北 100..110)の辺の上を指す
		appMediator.getSelectManager().selectAt(205.0, 100.0, 0.5, 0);
		File sim = new File(folder, "out.sim");
		String menuName = "法務局の地図XMLからSIMA共通フォーマット(選択)";
		File ini = DialogInit.getFile(menuName, null);
		ini.getParentFile().mkdirs();
		AppFixture.writeIni(ini, "jTextFieldSaveSim", sim.getAbsolutePath());
		GmlActionRunner.run(new SIMFromMinjiXml0Action(false, appMediator), menuName);
		String text = new String(Files.readAllBytes(sim.toPath()), Charset.forName("MS932"));
		assertTrue(text, text.contains("A01,"));
		assertTrue(text, text.contains("12-3"));
	}
}
