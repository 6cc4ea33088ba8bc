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

	/** codeSpace の定義(gml:name)に無い値の要素を CSV に書く。定義ファイルが無い codeSpace の値は全て書く */
	@Test
	public void codeSpaceMismatch() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("xmlcode");
		new File(folder, "codelists").mkdir();
		Files.write(new File(folder, "codelists/Use.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gml:Dictionary xmlns:gml=\"http://www.opengis.net/gml\"><gml:name>用途</gml:name>"
				+ "<gml:dictionaryEntry><gml:Definition><gml:name>401</gml:name></gml:Definition></gml:dictionaryEntry>"
				+ "<gml:dictionaryEntry><gml:Definition><gml:name>402</gml:name></gml:Definition></gml:dictionaryEntry>"
				+ "</gml:Dictionary>\n").getBytes(StandardCharsets.UTF_8));
		File xml = new File(folder, "a.gml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<core:CityModel xmlns:core=\"c\" xmlns:bldg=\"b\">"
				+ "<bldg:usage codeSpace=\"codelists/Use.xml\">401</bldg:usage>"
				+ "<bldg:usage codeSpace=\"codelists/Use.xml\">499</bldg:usage>"
				+ "<bldg:class codeSpace=\"codelists/None.xml\">1</bldg:class>"
				+ "</core:CityModel>\n").getBytes(StandardCharsets.UTF_8));
		File csv = new File(folder, "out.csv");
		XMLCheckCodeSpace0Action action = new XMLCheckCodeSpace0Action(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenXml", xml.getAbsolutePath(), "jRadioButtonExtensionGml", "true",
				"jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String text = new String(Files.readAllBytes(csv.toPath()), java.nio.charset.Charset.forName("MS932"));
		assertTrue(text, text.equals("bldg:usage,codelists/Use.xml,499" + System.lineSeparator()
				+ "bldg:class,codelists/None.xml,1" + System.lineSeparator()));
	}

	/** フォルダの深さが違うファイルの同じ相対 codeSpace は、それぞれのフォルダの定義で調べる */
	@Test
	public void codeSpaceResolvedPerFolder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("xmlcodenest");
		File out = AppFixture.createFolder("xmlcodenestout");
		File[] dirs = { new File(folder, "a"), new File(folder, "b/c") };
		String[][] values = { { "401", "499" }, { "499", "401" } };
		for (int ii = 0; ii < 2; ii++) {
			new File(dirs[ii], "codelists").mkdirs();
			Files.write(new File(dirs[ii], "codelists/Use.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<gml:Dictionary xmlns:gml=\"http://www.opengis.net/gml\"><gml:name>用途</gml:name>"
					+ "<gml:dictionaryEntry><gml:Definition><gml:name>" + values[ii][0] + "</gml:name></gml:Definition></gml:dictionaryEntry>"
					+ "</gml:Dictionary>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(dirs[ii], "f" + ii + ".gml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<core:CityModel xmlns:core=\"c\" xmlns:bldg=\"b\">"
					+ "<bldg:usage codeSpace=\"codelists/Use.xml\">" + values[ii][0] + "</bldg:usage>"
					+ "<bldg:usage codeSpace=\"codelists/Use.xml\">" + values[ii][1] + "</bldg:usage>"
					+ "</core:CityModel>\n").getBytes(StandardCharsets.UTF_8));
		}
		XMLCheckCodeSpace0Action action = new XMLCheckCodeSpace0Action(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(out, "a.ini"), "jRadioButtonFileOrFolderFile", "false",
				"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenXml", folder.getAbsolutePath(), "jRadioButtonExtensionGml", "true",
				"jTextFieldSaveCsv", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		for (int ii = 0; ii < 2; ii++) {
			String text = new String(Files.readAllBytes(new File(out, "f" + ii + ".csv").toPath()), java.nio.charset.Charset.forName("MS932"));
			assertTrue(text, text.equals("bldg:usage,codelists/Use.xml," + values[ii][1] + System.lineSeparator()));
		}
	}

	/** コンマを含むパスは引用符で囲み、バイトの値を次の列に書く */
	@Test
	public void listsFileSizeOfPathWithComma() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("sizecomma");
		File out = AppFixture.createFolder("sizecommaout");
		File xml = new File(in, "a,b.xml");
		Files.write(xml.toPath(), new byte[1234]);
		File csvFile = new File(out, "size.csv");
		XMLListupFileSize0Action action = new XMLListupFileSize0Action(false, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(out, "c.ini"), "jTextFieldOpenXml", in.getAbsolutePath(),
				"jTextFieldSaveCsv0", csvFile.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String csv = new String(Files.readAllBytes(csvFile.toPath()), java.nio.charset.Charset.defaultCharset());
		assertTrue(csv, csv.contains("\"" + xml.getAbsolutePath() + "\",1234,"));
	}
}
