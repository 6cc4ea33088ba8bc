package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.gsi.GsiData;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;

/**
 * グリッドの部の ixdefen.main のジョブ: DEMファイル保存(図郭別)、数値地図2500の参照。
 */
public class GridJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void demOfEachSheetIsSampledFromTheShownTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// Z = X の平面の TIN (0..10)
		File tin = new File(folder.getRoot(), "plane.txt");
		Files.write(tin.toPath(), Arrays.asList("0,0,0,10,0,10,10,10,10", "0,0,0,10,10,10,0,10,0"));
		TriPointTile tile = TINTxtReader.createTriPointTile(tin, appMediator.getLandFrame(), tin.getName(), appMediator.getLandReport());
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, tin, tile, appMediator));
		try {
			// 図郭名, 左下X(北), 左下Y(東), 右上X, 右上Y
			File sheets = new File(folder.getRoot(), "sheets.csv");
			Files.write(sheets.toPath(), Arrays.asList("name,minX,minY,maxX,maxY", "s1,0,0,4,4"));
			File out = folder.newFolder("dem");
			GridDialogRunner.runMeasurable(new DEMMake3Action(appMediator), DEMMake3Action.MENU_NAME, null,
					"jCheckBoxFileDem", "true", "jCheckBoxFileDxf", "false", "jCheckBoxSheetDm", "false", "jCheckBoxCheckList", "false",
					"jCheckBoxDemSurvey", "false", "jTextFieldFolderDem", out.getAbsolutePath(), "jTextFieldFileCsv", sheets.getAbsolutePath(),
					"jTextFieldSurveyPitchY", "2", "jTextFieldSurveyPitchX", "2", "jTextFieldTextHeight", "0", "jTextFieldTextColor", "1",
					"jTextFieldTextShiftX", "0", "jTextFieldTextShiftY", "0");
			// 2m 間隔の格子の中心 (1,1) (3,1) (1,3) (3,3)
			assertEquals(Arrays.asList("1.000,1.000,1.000", "3.000,1.000,3.000", "1.000,3.000,1.000", "3.000,3.000,3.000"),
					Files.readAllLines(new File(out, "s1.dem").toPath()));
		} finally {
			appMediator.deleteTIN(0, tin, 1);
		}
	}

	@Test
	public void gsiFolderIsReadIntoTheDataTree() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File gsi = folder.newFolder("gsi");
		Files.write(new File(gsi, "road.arc").toPath(), Arrays.asList("H road", "L 1 3", "0.0 0.0", "10.0 0.0", "10.0 5.0"));
		Files.write(new File(gsi, "point.atr").toPath(), Arrays.asList("ID X Y H", "1 2.0 3.0 45.6"));
		GsiReadAction action = new GsiReadAction(appMediator);
		Field field = GsiReadAction.class.getDeclaredField("selectedDirectory");
		field.setAccessible(true);
		field.set(action, gsi);
		action.readProcess();
		AppFixture.waitIdle();
		DefaultMutableTreeNode kind = appMediator.getDataManager().getKindNode("数値地図2500");
		GsiData gsiData = ((GsiMediator)((DataNode)kind.getLastChild()).getMediator()).getGsiData();
		assertEquals(1, gsiData.getArcList().size());
		assertEquals(1, gsiData.getElevationList().size());
	}
}
