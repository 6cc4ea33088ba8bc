package ixdefen.main.dm;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import ixdefen.main.AppFixture;

/**
 * WelraTro3D_DM_P の「DM」のメニューに DM のアクションが全てある。
 */
public class DMMenuTest {

	private static final String[] ACTIONS = { "DMReadAction", "DMCheckSubjectAction", "DMListupInformation0Action",
			"DMListupInformation1Action", "DMListupInformation2Action", "DMListupInformation3Action", "DMCountElem2Action",
			"DMCountElem3Action", "DMAnnotationToCsv0Action", "DMAnnotationToCsv1Action", "DMFigureKindCheck0Action",
			"DMRoadCheck2Action", "DMIndexFile1Action", "DMIndexFile2Action", "DMFromFolderToFolder1Action",
			"DMFromFolderToFolder10Action", "DMFromFolderToFolder18Action", "DMFromFolderToFolder19Action",
			"DMFromFolderToFolder20Action", "DMFromFolderToFolder21Action", "DMFromFolderToFolder22Action",
			"DMFromFolderToFolder23Action", "DMFromFolderToFolder25Action", "DMFromFolderToFolder26Action",
			"DMFromFolderToFolder27Action", "DMFromFolderToFolder28Action", "DMFromFolderToFolderUtf8Action",
			"DMSheetToHorizontalAction", "DMPatchJgdToSampling0Action", "DMOldNewMerge1Action", "DMOldNewSaveDiff2Action",
			"DMOldNewSaveDiff3Action", "DMFromFolderToTin0Action", "DMElementGroupHeaderRecord0Action",
			"DMAddElemFromShp0Action", "DMAddGridFromTiffElev0Action", "DMAndErrorCsvToShp0Action",
			"DMToShpLXTtatemono0Action", "DMToShpPlateau0Action", "DMSaveAction", "DMSaveAnnotationAction",
			"DMSaveAnnotation1Action", "DMToExtendDmAction", "DMSheetChangeAction", "DMShiftElevAction",
			"DMParallelAction", "DMSubtractOverlapAction", "DMDivideAtIntersectionAction", "DMDeleteNoiseContourAction",
			"DMTinFromBuilding0Action", "DMDiffPoint2LodAction", "DMDiffPoly2LodAction" };

	@Test
	public void everyDmActionIsInTheDmMenu() {
		JMenuBar menuBar = AppFixture.getAppMediator().getLandFrame().getJMenuBar();
		Set<String> classes = new HashSet<String>();
		Set<String> texts = new HashSet<String>();
		for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
			JMenu menu = menuBar.getMenu(ii);
			if (menu == null || !"DM".equals(menu.getText())) {
				continue;
			}
			for (int jj = 0; jj < menu.getItemCount(); jj++) {
				JMenuItem item = menu.getItem(jj);
				if (item != null && item.getAction() != null) {
					classes.add(item.getAction().getClass().getSimpleName());
					texts.add(item.getText());
				}
			}
		}
		for (String action : ACTIONS) {
			assertTrue(action, classes.contains(action));
		}
		// DMSheetAction は開いているDMを選んで動かす
		assertTrue(texts.toString(), texts.contains("図郭レコード編集..."));
	}
}
