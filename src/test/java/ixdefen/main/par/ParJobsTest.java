package ixdefen.main.par;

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

public class ParJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parameterSignsAreInverted() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		Files.write(new File(in, "patch.par").toPath(), Arrays.asList(
				"JGD2000 patch", "MeshCode   dB(sec)   dL(sec)",
				"53394500   0.12345 -0.23456",
				"53394501  -0.00100  0.00000"));
		ParToInversePar0Action action = new ParToInversePar0Action(false, appMediator);
		assertTrue(GridDialogRunner.run(action, "国土地理院のPARファイルの符号を反転", null,
				"jTextFieldOpenPar", in.getAbsolutePath(), "jTextFieldSavePar", out.getAbsolutePath()));
		List<String> lines = Files.readAllLines(new File(out, "patch_inverse.par").toPath());
		assertEquals(Arrays.asList(
				"JGD2000 patch", "MeshCode   dB(sec)   dL(sec)",
				"53394500  -0.12345  0.23456",
				"53394501   0.00100  0.00000"), lines);
	}
}
