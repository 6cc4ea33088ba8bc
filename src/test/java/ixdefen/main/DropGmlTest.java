package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * 落とした .obj と .xml(LandXML) を、選んだ開き方で TIN にする。
 */
public class DropGmlTest {

	private static TINMediator findTin(File file) {
		for (TINMediator tinMediator : AppFixture.getAppMediator().getTinMediatorList(0)) {
			if (file.equals(tinMediator.getOpenFile())) {
				return tinMediator;
			}
		}
		return null;
	}

	@Test
	public void objAndLandXml() throws Exception {
		File folder = AppFixture.createFolder("dropgml");
		File obj = new File(folder, "a.obj");
		Files.write(obj.toPath(), "v 0 0 1\nv 10 0 2\nv 10 10 3\nv 0 10 4\nf 1 2 3 4\n".getBytes(StandardCharsets.UTF_8));
		AppFixture.drop(obj, ".obj", "開く TIN(.obj)");
		TINMediator tinObj = findTin(obj);
		assertNotNull(tinObj);
		assertEquals(2, tinObj.getTriPointTile().size());

		File xml = new File(folder, "b.xml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><LandXML><Surfaces><Surface name=\"s\"><Definition surfType=\"TIN\">"
				+ "<Pnts><P id=\"1\">100.0 200.0 5.0</P><P id=\"2\">100.0 210.0 6.0</P><P id=\"3\">110.0 210.0 7.0</P></Pnts>"
				+ "<Faces><F>1 2 3</F><F>1 3 9</F></Faces></Definition></Surface></Surfaces></LandXML>").getBytes(StandardCharsets.UTF_8));
		AppFixture.drop(xml, ".xml", "開く LandXML(.xml)");
		TINMediator tinXml = findTin(xml);
		assertNotNull(tinXml);
		assertEquals(1, tinXml.getTriPointTile().size());
		// 点は「北 東 標高」: X は東
		assertEquals(200.0, tinXml.getTriPointTile().getRect3d().minX, 0.0);
		assertTrue(AppFixture.getAppMediator().getLandReport().getText().contains(xml.getAbsolutePath() + " 三角形 F の 2番目の点が見つかりません"));
		// 開いたTINを外す。後のテストの表示しているTINにならないよう
		AppFixture.getAppMediator().deleteTIN(0, obj, tinObj.getSourceCode());
		AppFixture.getAppMediator().deleteTIN(0, xml, tinXml.getSourceCode());
	}
}
