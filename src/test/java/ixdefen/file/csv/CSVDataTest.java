package ixdefen.file.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

public class CSVDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void quotedCommasEmptyColumnsAndHeaderRows() throws Exception {
		File file = folder.newFile("a.csv");
		Files.write(file.toPath(), Arrays.asList("head 1", "head 2", "1,\"a,b\",,\"say \"\"hi\"\"\",", ""), java.nio.charset.Charset.forName("Windows-31J"));
		CSVData csvData = CSVDataUtil.readCsvFile(file, 2, null, new SimpleReport());
		assertEquals(2, csvData.getRowCount());
		assertArrayEquals(new String[] { "1", "a,b", "", "say \"hi\"", "" }, csvData.getString(0));
		assertEquals("1,\"a,b\",,\"say \"\"hi\"\"\",", csvData.getStringWithComma(0));
		assertEquals(0, csvData.getColumnCount(1));
		assertNull(csvData.getString(0, 5));
		CSVData whole = CSVData.readCsvFile(file, new SimpleReport());
		assertEquals("head 1", whole.getString(0, 0));
		assertNull(CSVData.readCsvFile(new File(folder.getRoot(), "none.csv"), new SimpleReport()));
	}
}
