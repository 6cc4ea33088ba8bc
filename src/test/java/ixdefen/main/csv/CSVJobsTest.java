package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

public class CSVJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static File write(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void deleteSameXyzKeepsOnlyLinesNotInTheReference() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File target = write(folder.newFile("target.csv"), "1.0,2.0,3.0,a", "4.0,5.0,6.0,b", "7.0,8.0,9.0,c");
		File refer = write(folder.newFile("refer.csv"), "4.0,5.0,6.0", "10.0,11.0,12.0");
		File out = folder.newFolder("out");
		File deleted = folder.newFolder("deleted");
		File ini = AppFixture.writeIni(folder.newFile("delete.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenCsvTarget", target.getAbsolutePath(), "jTextFieldOpenCsvRefer", refer.getAbsolutePath(),
				"jRadioButtonProcessDeleteSame", "true", "jRadioButtonProcessDeleteSphere", "false",
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2",
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jTextFieldSaveCsvDeleted", deleted.getAbsolutePath());
		CSVDeleteSameXyzAction action = new CSVDeleteSameXyzAction(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		List<String> kept = Files.readAllLines(new File(out, "target.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("1.0,2.0,3.0,a", "7.0,8.0,9.0,c"), kept);
		List<String> gone = Files.readAllLines(new File(deleted, "target.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("4.0,5.0,6.0,b"), gone);
	}
}
