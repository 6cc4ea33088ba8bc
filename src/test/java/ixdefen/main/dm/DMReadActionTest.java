package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;

public class DMReadActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openedDmIsShownIn3DAnd2DAndBrokenFileIsReported() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dm = DMTestFiles.write(DMTestFiles.createSample("09LD351"), folder.newFile("09LD351.dm"));
		DMReadAction action = new DMReadAction(appMediator);
		action.processDialogForBatch(dm, appMediator.getLandReport());
		action.processBatch();

		DMMediator dmMediator = null;
		for (DMMediator m : appMediator.getDmMediatorList()) {
			if (m.getOpenFile().equals(dm)) {
				dmMediator = m;
			}
		}
		assertNotNull(dmMediator);
		try {
			DMData dmData = dmMediator.getDmData();
			assertEquals("09LD351", dmData.getSheetNumber());
			assertEquals(4, dmData.getElementCount());
			assertNotNull(dmMediator.getDmScene());
			// def/DMColorTable.csv の色: 建物 (3001) は 2D で赤、等高線 (7102) は 3D で #DEB887
			assertEquals(java.awt.Color.red, dmData.getDmColorTable().getColor(3001, false));
			assertEquals(new java.awt.Color(0xDEB887), dmData.getDmColorTable().getColor(7102, true));
			assertNotNull(appMediator.getTotalDataBox());
			assertNotNull(appMediator.getReferencePoint(0));
		} finally {
			appMediator.removeDmMediator(dmMediator);
		}

		File broken = folder.newFile("broken.dm");
		java.nio.file.Files.write(broken.toPath(), new byte[] { 'M', '1' });
		assertNull(DMReadAction.createDmData(broken, appMediator));
		assertNull(DMReadAction.createDmData(new File[] { dm, broken }, false, appMediator));
	}
}
