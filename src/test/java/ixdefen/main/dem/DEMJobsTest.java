package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;

public class DEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void elevationDifferenceFromTheNearestReferencePoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File base = folder.newFile("base.dem");
		Files.write(base.toPath(), Arrays.asList("0.0,0.0,10.0", "10.0,0.0,12.0"));
		File target = folder.newFile("target.dem");
		Files.write(target.toPath(), Arrays.asList("0.2,0.0,11.0", "10.0,0.1,11.5", "50.0,50.0,5.0"));
		File csv = new File(folder.getRoot(), "diff.csv");
		DEMDiffElevFromDemAction action = new DEMDiffElevFromDemAction(appMediator);
		assertTrue(GridDialogRunner.run(action, DEMDiffElevFromDemAction.MENU_NAME, "DEMDiffElevFromDemAction",
				"jTextFieldOpenDemBase", base.getAbsolutePath(), "jTextFieldOpenDemTarget", target.getAbsolutePath(),
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2",
				"jTextFieldHeaderRow", "0", "jTextFieldSearchRadius", "1.0", "jTextFieldSaveCsv", csv.getAbsolutePath()));
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(3, lines.size());
		assertEquals("0.200,0.000,11.000,10.000,1.000", lines.get(1));
		assertEquals("10.000,0.100,11.500,12.000,-0.500", lines.get(2));
	}
}
