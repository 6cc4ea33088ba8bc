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
import ixdefen.main.GridDialogRunner;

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

	private static List<String> read(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void columnOrderBcdaMovesTheFirstColumnLast() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(new File(in, "a.csv"), "1,10.0,20.0,3.0", "2 11.0 21.0 4.0");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new CSVCsvToCsv0Action(false, AppFixture.getAppMediator()),
				"CSVからCSV(列の順序を変更)", null, "jTextFieldOpenCsv", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jRadioButtonExtensionCsv", "true", "jRadioButtonExtensionTxt", "false",
				"jRadioButtonExtensionDat", "false", "jRadioButtonProcess_same_order", "false", "jRadioButtonProcess_12_to_21", "false",
				"jRadioButtonProcess_abcd_bcda", "true", "jCheckBoxSeparatorCamma", "true"));
		assertEquals(Arrays.asList("10.0,20.0,3.0,1", "11.0,21.0,4.0,2"), read(new File(out, "a.csv")));
	}

	@Test
	public void elevationShiftChangesTheColumnExceptTheHeader() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("in.csv"), "X,Y,Z", "1.0,2.0,3.0", "4.0,5.0,abc");
		File out = new File(folder.getRoot(), "out.csv");
		File ini = AppFixture.writeIni(folder.newFile("shift.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jCheckBoxSeparatorCamma", "true", "jCheckBoxCommentRow", "true",
				"jTextFieldShiftValue", "1.5", "jTextFieldColumnIndex", "2",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath());
		CSVCsvToCsv1Action action = new CSVCsvToCsv1Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("X,Y,Z", "1.0,2.0,4.500", "4.0,5.0,abc"), read(out));
	}

	@Test
	public void columnValuesBecomeSerialNumbersAndMinus9999GetsTwoDecimals() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(new File(in, "b.csv"), "a,1.0,2.0,-9999.", "b,3.0,4.0,5.0");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new CSVCsvToCsv5Action(false, AppFixture.getAppMediator()),
				"CSVからCSV(列の値を変更)", null, "jTextFieldOpenCsv", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jRadioButtonSeparatorCamma", "true", "jRadioButtonSeparatorSpace", "false",
				"jRadioButtonSeparatorTab", "false", "jRadioButtonProcess_row_0_is_serial_number_from_1", "true",
				"jRadioButtonProcess_row_3_9999_decimal_place_2", "false", "jRadioButtonExtensionCsv", "true"));
		assertEquals(Arrays.asList("1,1.0,2.0,-9999.", "2,3.0,4.0,5.0"), read(new File(out, "b.csv")));
	}

	@Test
	public void rowsAreOrderedFromNorthToSouthThenWestToEast() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("in.csv"), "p1,5.0,0.0", "p2,1.0,9.0", "p3,0.0,0.0");
		File out = new File(folder.getRoot(), "out.csv");
		File ini = AppFixture.writeIni(folder.newFile("order.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldColumnCoordX", "1", "jTextFieldColumnCoordY", "2",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath());
		CSVCsvToCsvOrder0Action action = new CSVCsvToCsvOrder0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("p2,1.0,9.0", "p3,0.0,0.0", "p1,5.0,0.0"), read(out));
	}
}
