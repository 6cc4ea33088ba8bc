package ixdefen.main.jpgis;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GmlActionRunner;
import ixdefen.swing.DialogInit;

/**
 * [法務局の地図XMLからKML・KMZ]: 筆の境界と地番を緯度経度の KML にする(メニューから、ダイアログで OK)。
 */
public class JPGISMinjiXmlToKml0ActionTest {

	@Test
	public void parcelToKml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("minjikml");
		File in = new File(folder, "in");
		in.mkdir();
		MinjiXml.write(in, "k.xml");
		File out = new File(folder, "out");
		out.mkdir();
		String menuName = "法務局の地図XMLからKML・KMZ";
		File ini = DialogInit.getFile(menuName, JPGISMinjiXmlToKml0Dialog.class.getName());
		ini.getParentFile().mkdirs();
		AppFixture.writeIni(ini, "jTextFieldOpenXml", in.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jCheckBoxAppendLotNumber", "true", "jRadioButtonKmlOrKmzKml", "true", "jRadioButtonKmlOrKmzKmz", "false",
				"jTextFieldSaveKml", out.getAbsolutePath());
		GmlActionRunner.run(new JPGISMinjiXmlToKml0Action(false, appMediator), menuName);
		File[] kml = out.listFiles();
		assertTrue(kml.length == 1 && kml[0].getName().endsWith(".kml"));
		String text = new String(Files.readAllBytes(kml[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("12-3"));
		// 9系の原点付近: 経度 139.83、緯度 36.00
		assertTrue(text, text.contains("139.8") && text.contains(",36.00"));
	}
}
