package ixdefen.main.jpgis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * [XML妥当性検査1]: フォルダのXMLを、参照する XML Schema(.xsd)で検証し、エラーのあるファイルだけ CSV に書く。
 */
public class JPGISCheckValidity1ActionTest {

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void writesErrorsOfInvalidFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("valid");
		File out = AppFixture.createFolder("validout");
		write(new File(in, "p.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"p\"><xs:complexType><xs:sequence><xs:element name=\"x\" type=\"xs:double\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xsi:noNamespaceSchemaLocation=\"p.xsd\">";
		write(new File(in, "good.xml"), head + "<x>1.5</x></p>");
		write(new File(in, "bad.xml"), head + "<x>abc</x></p>");
		JPGISCheckValidity1Action action = new JPGISCheckValidity1Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(out, "v.ini"), "jRadioButtonFileOrFolderFolder", "true",
				"jRadioButtonFileOrFolderFile", "false", "jTextFieldOpenXml", in.getAbsolutePath(),
				"jRadioButtonExtensionXml", "true", "jRadioButtonSchemaXsd", "true", "jRadioButtonSchemaDtd", "false",
				"jTextFieldSaveCsv", out.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertFalse(new File(out, "good.csv").exists());
		File bad = new File(out, "bad.csv");
		assertTrue(bad.isFile());
		String csv = new String(Files.readAllBytes(bad.toPath()), Charset.defaultCharset());
		assertTrue(csv, csv.startsWith("bad.xml,ERROR,[2行"));
	}

	@Test
	public void writesErrorsOfFileNotWellFormedAndGoesOn() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("wellformed");
		File out = AppFixture.createFolder("wellformedout");
		write(new File(in, "a.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p><x>1</p>");
		write(new File(in, "b.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p><x>1</p>");
		JPGISCheckValidity1Action action = new JPGISCheckValidity1Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(out, "v.ini"), "jRadioButtonFileOrFolderFolder", "true",
				"jRadioButtonFileOrFolderFile", "false", "jTextFieldOpenXml", in.getAbsolutePath(),
				"jRadioButtonExtensionXml", "true", "jRadioButtonSchemaXsd", "true", "jRadioButtonSchemaDtd", "false",
				"jTextFieldSaveCsv", out.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		File a = new File(out, "a.csv");
		assertTrue(a.isFile());
		String csv = new String(Files.readAllBytes(a.toPath()), Charset.defaultCharset());
		assertTrue(csv, csv.contains("a.xml,FATAL ERROR,[2行"));
		assertTrue(new File(out, "b.csv").isFile());
	}
}
