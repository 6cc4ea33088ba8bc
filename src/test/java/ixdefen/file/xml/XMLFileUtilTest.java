package ixdefen.file.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

public class XMLFileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String encodingOf(String firstLine) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), (firstLine + "\n<a b=\"c\"/>\n").getBytes(StandardCharsets.US_ASCII));
		return XMLFileUtil.getEncodingFromXmlFile(file, new SimpleReport());
	}

	@Test
	public void encodingInDoubleOrSingleQuotesWithSpaces() throws Exception {
		assertEquals("UTF-8", encodingOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertEquals("Shift_JIS", encodingOf("<?xml version='1.0' encoding='Shift_JIS'?><a b=\"c\"/>"));
		assertEquals("UTF-8", encodingOf("<?xml version=\"1.0\" encoding = \"UTF-8\" ?>"));
	}
}
