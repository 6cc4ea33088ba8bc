package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

public class DMFromFolderToFolderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File[] createFolders(String name) throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		DMTestFiles.write(DMTestFiles.createSample(name), new File(in, name + ".dm"));
		return new File[] { in, out };
	}

	@Test
	public void contourRecordsBecome3D() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = createFolders("09LD351");
		DMFromFolderToFolder10Action action = new DMFromFolderToFolder10Action(appMediator);
		assertTrue(DMDialogRunner.run(action, action.getMenuName(), null,
				"jTextFieldOpenDm", io[0].getAbsolutePath(), "jTextFieldSaveDm", io[1].getAbsolutePath(),
				"jRadioButtonRecordTo2D", "false", "jRadioButtonRecordTo3D", "true"));
		DMData dmData = DMReadAction.createDmData(new File(io[1], "09LD351.dm"), appMediator);
		assertTrue(dmData.getContourIs3DRecord());
		// 試用版は要素の8割（4つのうち3つ）
		assertEquals(3, dmData.getElementCount());
		DMPolyline contour = dmData.getDmPolylineArray(7102)[0];
		assertEquals(31.0, contour.getZ()[2], 1e-9);
	}

	@Test
	public void dmVersion2InUtf8() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = createFolders("09LD352");
		DMFromFolderToFolderUtf8Action action = new DMFromFolderToFolderUtf8Action(false, appMediator);
		assertTrue(DMDialogRunner.run(action, action.getMenuName(), null,
				"jTextFieldOpenDm", io[0].getAbsolutePath(), "jTextFieldSaveDm", io[1].getAbsolutePath(),
				"jRadioButtonProcessToUTF8", "true", "jRadioButtonProcessToShiftJIS", "false"));
		File saved = new File(io[1], "09LD352.dm");
		byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
		assertEquals('2', bytes[67]);
		DMData dmData = DMReadAction.createDmData(saved, appMediator);
		assertEquals(2, dmData.getVersionInt());
		assertFalse(dmData.getDmSheetMain().getSheetName().isEmpty());
		assertEquals("図郭", dmData.getDmSheetMain().getSheetName());
	}

	@Test
	public void dmVersion2KeepsWriterOption() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = createFolders("09LD353");
		DMFromFolderToFolderUtf8Action action = new DMFromFolderToFolderUtf8Action(false, appMediator);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.run(action, action.getMenuName(), null,
					"jTextFieldOpenDm", io[0].getAbsolutePath(), "jTextFieldSaveDm", io[1].getAbsolutePath(),
					"jCheckBoxAnnotationAttributeValueIsZero", "true"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMData dmData = DMReadAction.createDmData(new File(io[1], "09LD353.dm"), appMediator);
		// 注記(E7)の「属性数値」に「0」
		assertEquals("0", dmData.getDmElemArray(8173)[0].getAttributeString().trim());
	}
}
