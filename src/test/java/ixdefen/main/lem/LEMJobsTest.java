package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.util.CheckInfo;
import java.util.ArrayList;
import java.util.Arrays;

public class LEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 4×3 セル（5m）の図郭 09LD351。標高は南西から東へ 10.0, 10.1, ... */
	public static File writeLem(File dir) {
		Rect2d sheet = new Rect2d(1000.0, 2000.0, 1020.0, 2015.0);
		RectGridXY grid = new RectGridXY(1002.5, 2002.5, 1017.5, 2012.5, 5.0, false);
		int n = 0;
		for (int iy = 0; iy < 3; iy++) {
			for (int ix = 0; ix < 4; ix++) {
				grid.setAltitude(ix, iy, 10.0 + 0.1 * n);
				n++;
			}
		}
		assertTrue(LEMSaveUtil.saveLem0("09LD351", sheet, 5.0, "2020", "2021", null, null, null, grid, true, null, null, 0.0, dir, null));
		return new File(dir, "09ld351_5g.lem");
	}

	/** 北西のセルを水部（-9999）にする: 最初の行の、行番号の10桁の後の最初の5桁 */
	public static void setWaterNorthWest(File lem) throws Exception {
		List<String> rows = Files.readAllLines(lem.toPath(), StandardCharsets.ISO_8859_1);
		rows.set(0, rows.get(0).substring(0, 10) + "-9999" + rows.get(0).substring(15));
		Files.write(lem.toPath(), rows, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void upDownAltitudeShiftsEveryCell() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		setWaterNorthWest(writeLem(in));
		LEMUpDownAltitudeAction action = new LEMUpDownAltitudeAction(appMediator);
		GridDialogRunner.runMeasurable(action, "標高値を補正", null,
				"jTextFieldUpDownValue", "1.5", "jTextFieldSurveyDate", "2020", "jTextFieldModifyDate", "2022",
				"jTextFieldOpenLem", in.getAbsolutePath(), "jTextFieldSaveLem", out.getAbsolutePath());
		File saved = new File(out, "09ld351_5g.lem");
		assertTrue(saved.isFile());
		// 水部は -9999 のまま（水部の点の標高を -1.0 として読む）
		Point3s[] land = LEMReadUtil.readLemFileToPoint3d(null, new File[] { saved }, true, false, true, 0.0, -1.0, null);
		assertNotNull(land);
		assertEquals(12, land.length);
		for (Point3s p : land) {
			int ix = (int)Math.round((p.x - 1002.5) / 5.0);
			int iy = (int)Math.round((p.y - 2002.5) / 5.0);
			assertEquals(ix == 0 && iy == 2 ? -1.0 : 10.0 + 0.1 * (iy * 4 + ix) + 1.5, p.z, 1e-9);
		}
	}

	/** 出力フォルダの LEM の通常部の点 */
	private static Point3s[] readLems(File dir) {
		return LEMReadUtil.readLemFileToPoint3d(null, dir.listFiles((d, n) -> n.endsWith(".lem")), true, false, false, 0.0, 0.0, null);
	}

	@Test
	public void gridTextDifferingFromTheLemIsListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File lem = folder.newFolder("lem");
		writeLem(lem);
		// 同じ格子点の標高（ID,X,Y,Z）、1点だけ 1.5m 高い
		List<String> lines = new ArrayList<String>();
		for (int iy = 0; iy < 3; iy++) {
			for (int ix = 0; ix < 4; ix++) {
				double z = 10.0 + 0.1 * (iy * 4 + ix) + ((ix == 1 && iy == 1) ? 1.5 : 0.0);
				lines.add((iy * 4 + ix) + "," + (1002.5 + 5 * ix) + "," + (2002.5 + 5 * iy) + "," + z);
			}
		}
		File txt = folder.newFolder("txt");
		Files.write(new File(txt, "09ld351_5g.txt").toPath(), lines);
		assertTrue(GridDialogRunner.run(new LEMDiffFromGridTxt0Action(appMediator), "グリッド(.txt)とLEMを比較", null,
				"jTextFieldOpenLem", lem.getAbsolutePath(), "jTextFieldOpenTxt", txt.getAbsolutePath(), "jTextFieldSaveLem", ""));
		CheckInfo diff = appMediator.getCheckInfoChecked1();
		int count = 0;
		for (int ii = 0; ii < diff.size(); ii++) {
			String message = diff.getCheckSet(ii).getMessage();
			if (message.contains("Z値の差")) {
				assertEquals(1.5, Double.parseDouble(message.substring(message.indexOf("Z値の差=") + 5)), 1e-6);
				count++;
			}
		}
		assertTrue(count > 0);
	}

	@Test
	public void gridTextBecomesLemOfItsSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File txt = folder.newFolder("txt");
		List<String> lines = new ArrayList<String>();
		for (int ix = 0; ix < 3; ix++) {
			for (int iy = 0; iy < 3; iy++) {
				lines.add((102.5 + 5 * ix) + "," + (102.5 + 5 * iy) + ",12.0");
			}
		}
		Files.write(new File(txt, "grid.txt").toPath(), lines);
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("g.ini"), "jRadioButtonOpenTxtGridFormat_id_x_y", "false",
				"jRadioButtonOpenTxtGridFormat_x_y", "true", "jCheckBoxMapLevel2500Four", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldMapLevel", "2500", "jTextFieldGridSizeOpenDouble", "5", "jTextFieldGridSizeSaveDouble", "5",
				"jTextFieldSurveyDate", "2020", "jTextFieldModifyDate", "2021", "jTextFieldOpenTxt", txt.getAbsolutePath(),
				"jTextFieldSaveLem", out.getAbsolutePath());
		LEMGridTxtToLem2Action action = new LEMGridTxtToLem2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		Point3s[] cells = readLems(out);
		assertEquals(9, cells.length);
		for (Point3s cell : cells) assertEquals(12.0, cell.z, 1e-9);
	}

	@Test
	public void tinBecomesLemOfItsSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tin = folder.newFolder("tin");
		Files.write(new File(tin, "t.txt").toPath(), Arrays.asList("100,100,12,120,100,12,120,120,12", "100,100,12,120,120,12,100,120,12"));
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("t.ini"), "jCheckBoxMapLevel2500Four", "false", "jTextFieldOpenTxt", tin.getAbsolutePath(),
				"jTextFieldSaveLem", out.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "2500",
				"jTextFieldGridSizeDouble", "5", "jTextFieldSurveyDate", "2020", "jTextFieldModifyDate", "2021");
		LEMTinTxt2Lem3Action action = new LEMTinTxt2Lem3Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// TIN の中の格子（中心 102.5～117.5 の 4×4）
		Point3s[] cells = readLems(out);
		assertEquals(16, cells.length);
		for (Point3s cell : cells) assertEquals(12.0, cell.z, 1e-9);
	}

	@Test
	public void lemIsSavedAgainInTheSheetOfAnotherMapLevel() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		writeLem(in);
		File out = folder.newFolder("out");
		assertTrue(GridDialogRunner.run(new LEMToDifferentMapLevelAction(false, appMediator), "LEMの地図情報レベルを変更", null,
				"jCheckBoxMapLevel2500Four", "false", "jTextFieldGridSize", "5", "jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "2500",
				"jTextFieldSurveyDate", "2020", "jTextFieldModifyDate", "2021", "jTextFieldOpenLem", in.getAbsolutePath(),
				"jTextFieldSaveLem", out.getAbsolutePath()));
		assertEquals(1, out.listFiles((d, n) -> n.endsWith(".lem")).length);
		Point3s[] cells = readLems(out);
		assertEquals(12, cells.length);
		for (Point3s p : cells) {
			int ix = (int)Math.round((p.x - 1002.5) / 5.0);
			int iy = (int)Math.round((p.y - 2002.5) / 5.0);
			assertEquals(10.0 + 0.1 * (iy * 4 + ix), p.z, 1e-9);
		}
	}
}
