package ixdefen.main.xml;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * [XMLの2行目をテキストファイルへ]: ルート要素の属性を CSV に書く(schemaLocation は組ごとの行)。
 * [ファイルのサイズを調べる]: フォルダのファイルの大きさを CSV に書く。
 */
public class XMLActionsTest {

	@Test
	public void secondRowAttributesToCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("xmlin");
		File out = AppFixture.createFolder("xmlout");
		Files.write(new File(in, "a.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xsi:schemaLocation=\"http://a.example/ns a.xsd http://b.example/ns b.xsd\"/>\n").getBytes(StandardCharsets.UTF_8));
		XMLCheckSecondRow0Action action = new XMLCheckSecondRow0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(out, "a.ini"), "jRadioButtonFileOrFolderFolder", "true",
				"jRadioButtonFileOrFolderFile", "false", "jTextFieldOpenXml", in.getAbsolutePath(),
				"jRadioButtonExtensionXml", "true", "jTextFieldPostfix", "_2", "jTextFieldSaveCsv", out.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String csv = new String(Files.readAllBytes(new File(out, "a_2.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.startsWith("属性名,属性値"));
		assertTrue(csv, csv.contains("xsi:schemaLocation,2"));
		assertTrue(csv, csv.contains(",http://b.example/ns,b.xsd"));
		assertTrue(csv, csv.contains("xmlns:core"));
	}

	@Test
	public void listsFileSizes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("sizein");
		File out = AppFixture.createFolder("sizeout");
		Files.write(new File(in, "b.xml").toPath(), new byte[1234]);
		File csvFile = new File(out, "size.csv");
		XMLListupFileSize0Action action = new XMLListupFileSize0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(out, "b.ini"), "jTextFieldOpenXml", in.getAbsolutePath(),
				"jTextFieldSaveCsv0", csvFile.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String csv = new String(Files.readAllBytes(csvFile.toPath()), java.nio.charset.Charset.defaultCharset());
		assertTrue(csv, csv.contains("b.xml"));
		assertTrue(csv, csv.contains("1234") || csv.contains("1,234"));
	}
}
