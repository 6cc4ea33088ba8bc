package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;

public class TINJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 格子を2つの三角形に分けた、count 個の三角形の TIN(.txt) */
	static File writeTin(File file, int count) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int ii = 0; ii < count; ii++) {
			double x = ii / 2 * 10.0;
			if (ii % 2 == 0) {
				lines.add(x + ",0," + ii + "," + (x + 10) + ",0," + ii + "," + x + ",10," + ii);
			} else {
				lines.add((x + 10) + ",0," + ii + "," + (x + 10) + ",10," + ii + "," + x + ",10," + ii);
			}
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void txtToDxfKeepsEightOfTenTrianglesInTrial() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		writeTin(new File(in, "tin.txt"), 10);
		File ini = AppFixture.writeIni(folder.newFile("conv.ini"),
				"jTextFieldOpenTin", in.getAbsolutePath(), "jRadioButtonOpenExtensionTxt", "true",
				"jRadioButtonOpenExtensionObj", "false", "jRadioButtonOpenExtensionDxf", "false",
				"jTextFieldSaveTin", out.getAbsolutePath(), "jRadioButtonSaveExtensionDxf", "true",
				"jRadioButtonSaveExtensionTxt", "false", "jRadioButtonSaveExtensionObj", "false");
		TINFormatConversion0Action action = new TINFormatConversion0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String dxf = new String(Files.readAllBytes(new File(out, "tin.dxf").toPath()), StandardCharsets.UTF_8);
		assertEquals(8, dxf.split("\n3DFACE").length - 1);
	}

	@Test
	public void openedTinIsShownAndSavedByTinWriteAction() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = writeTin(new File(folder.getRoot(), "open.txt"), 4);
		TriPointTile tile = TINTxtReader.createTriPointTile(file, appMediator.getLandFrame(), file.getName(), appMediator.getLandReport());
		assertNotNull(tile);
		int before = appMediator.getTinMediatorList(0).size();
		TINMediator tinMediator = TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, file, tile, appMediator);
		assertNotNull(tinMediator);
		assertEquals(before + 1, appMediator.getTinMediatorList(0).size());
		assertTrue(appMediator.hasMapTin(0));
		assertTrue(appMediator.getTriPointTile(0).size() >= 4);
		// 保存 TIN の書き出し（txt）
		File saved = new File(folder.getRoot(), "saved.txt");
		assertTrue(TINWriteAction.saveOneFile(TINWriteAction.TYPE_TXT, tile, saved.getAbsolutePath(), true, false, false,
				null, null, null, null, false, appMediator));
		assertEquals(4, Files.readAllLines(saved.toPath()).size());
		appMediator.deleteTIN(0, file, 1);
		assertEquals(before, appMediator.getTinMediatorList(0).size());
	}
}
