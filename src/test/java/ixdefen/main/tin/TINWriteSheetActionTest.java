package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.main.TINMediator;
import ixdefen.main.dm.DMReadAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.SimpleReport;

/**
 * [TIN]-[保存 図郭別]: 表示している TIN を、開いている DM の図郭の範囲で「図郭番号.txt」に書く。
 */
public class TINWriteSheetActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void shownTinIsSavedPerDmSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 図郭 X -20000〜-19000, Y 10000〜10800 の DM
		DMData dmData = new DMData(false, "/x/09LD351.dm", "09LD351.dm", "09LD351", "図郭", 1000,
				false, "", new Rect2d(-20000.0, 10000.0, -19000.0, 10800.0), false, false,
				"2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
		File dm = folder.newFile("09LD351.dm");
		DMWriter dmWriter = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		assertTrue(dmWriter.writeDmFile(dm.getAbsolutePath(), 0, new SimpleReport(), false));
		DMReadAction read = new DMReadAction(appMediator);
		read.processDialogForBatch(dm, appMediator.getLandReport());
		read.processBatch();
		// 図郭の中に5つ、外に1つの三角形
		File tinFile = new File(folder.getRoot(), "tin.txt");
		List<String> lines = new java.util.ArrayList<String>();
		for (int ii = 0; ii < 5; ii++) {
			double x = -19900 + ii * 100;
			lines.add(x + ",10100,1," + (x + 50) + ",10100,2," + x + ",10150,3");
		}
		lines.add("-18000,10100,1,-17950,10100,2,-18000,10150,3");
		Files.write(tinFile.toPath(), lines, StandardCharsets.UTF_8);
		TriPointTile tile = TINTxtReader.createTriPointTile(tinFile, appMediator.getLandFrame(), tinFile.getName(), appMediator.getLandReport());
		TINMediator tinMediator = TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, tinFile, tile, appMediator);
		assertNotNull(tinMediator);
		File out = folder.newFolder("out");
		try {
			JMenuItem item = findItem(appMediator.getLandFrame().getJMenuBar(), "TIN", TINWriteSheetAction.MENU_NAME + "...");
			assertNotNull(item);
			GridDialogRunner.runAction(item.getAction(), TINWriteSheetAction.MENU_NAME, null,
					"jRadioButtonSaveTxt", "true", "jRadioButtonSaveDxf", "false",
					"jCheckBoxTxtCounterclockwize", "true", "jTextFieldOutputFolder", out.getAbsolutePath());
			File saved = new File(out, "09LD351.txt");
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (!saved.isFile() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
			// 試用版なので図郭内の5つのうち約80%
			List<String> savedLines = Files.readAllLines(saved.toPath());
			assertEquals(savedLines.toString(), 4, savedLines.size());
			for (String line : savedLines) {
				double x = Double.parseDouble(line.split(",")[0]);
				assertTrue(line, x < -19000);
			}
		} finally {
			appMediator.deleteTIN(0, tinFile, 1);
			for (DMMediator m : appMediator.getDmMediatorList()) {
				if (m.getOpenFile().equals(dm)) {
					appMediator.removeDmMediator(m);
					break;
				}
			}
		}
	}

	private static JMenuItem findItem(JMenuBar bar, String menuText, String itemText) {
		for (int ii = 0; ii < bar.getMenuCount(); ii++) {
			JMenu menu = bar.getMenu(ii);
			if (menu == null || !menuText.equals(menu.getText())) {
				continue;
			}
			for (int jj = 0; jj < menu.getItemCount(); jj++) {
				if (menu.getItem(jj) != null && itemText.equals(menu.getItem(jj).getText())) {
					return menu.getItem(jj);
				}
			}
		}
		return null;
	}
}
