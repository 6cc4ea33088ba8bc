package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * DMを調べてチェック一覧に出すメニューと、新旧のDMを比べるメニュー。
 */
public class DMCheckJobsTest {

	private static DMData read(File file) {
		DMData dmData = DMReadAction.createDmData(file, AppFixture.getAppMediator());
		assertNotNull(file.getPath(), dmData);
		return dmData;
	}

	/** 直前に動かしたメニューのチェック一覧（確認済み） */
	private static CheckInfo checked() {
		return AppFixture.getAppMediator().getCheckInfoChecked1();
	}

	@Test
	public void figureKindListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("fig");
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.getDmPolylineArray(7102)[0].setFigureKind(31);
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		assertTrue(DMDialogRunner.ok(new DMFigureKindCheck0Action(false, appMediator), "jRadioButtonDmDataStorage", "true",
				"jRadioButtonDmDataMemory", "false", "jTextFieldOpenDm", io[0].getPath(), "jTextFieldFigureKind", "31,32"));
		// 要確認の一覧に出す
		CheckInfo confirm = appMediator.getCheckInfoConfirm();
		assertEquals(1, confirm.size());
		assertTrue(confirm.getCheckSet(0).getMessage(), confirm.getCheckSet(0).getMessage().contains("分類コード=7102"));
	}

	@Test
	public void roadSegmentsOverlapping() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("road");
		DMData dmData = DMTestFiles.createSample("09LD351");
		// 2本の道路が区間 -19500..-19400 で重なる
		dmData.addPolyline(false, 2101, 0, 5, 9, 0, "2401", 3, new double[] { -19600, -19500, -19400 },
				new double[] { 10600, 10600, 10600 }, new double[] { 0, 0, 0 }, false);
		dmData.addPolyline(false, 2101, 0, 5, 9, 0, "2401", 3, new double[] { -19500, -19400, -19300 },
				new double[] { 10600, 10600, 10600 }, new double[] { 0, 0, 0 }, false);
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		assertTrue(DMDialogRunner.ok(new DMRoadCheck2Action(true, appMediator), "jRadioButtonDmDataStorage", "true",
				"jRadioButtonDmDataMemory", "false", "jTextFieldOpenDm", io[0].getPath(), "jCheckBoxCheckSegmentOverlap",
				"true", "jTextFieldCheckSegmentOverlap", "2101"));
		assertTrue(checked().size() >= 1);
		assertEquals(-19450.0, checked().getCheckSet(0).getPoint3d().x, 1e-6);
	}

	@Test
	public void elementsUnderLevel2GroupHeaderListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("grp");
		DMData dmData = DMTestFiles.createSample("09LD351");
		DMGroup top = dmData.getDmGroupArrayShallow()[0];
		DMGroup sub = new DMGroup(3001, 2, "2401", 5, dmData);
		DMPolyline inner = (DMPolyline) dmData.getDmPolylineArray(3001)[0].clone();
		inner.setLayerLevelInt(3);
		sub.addElement(inner);
		top.addGroup2(sub);
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		assertTrue(DMDialogRunner.ok(new DMElementGroupHeaderRecord0Action(false, appMediator),
				"jRadioButtonDmDataStorage", "true", "jRadioButtonDmDataMemory", "false", "jTextFieldOpenDm",
				io[0].getPath()));
		assertEquals(1, checked().size());
		assertTrue(checked().getCheckSet(0).getMessage().startsWith("要素グループヘッダレコード(階層レベル=2)の要素"));
	}

	/** 対象（方向付きの見本）と参照（見本に点を1つ足したもの）の同じ名前のDM */
	private static File[] oldNewFolders(String name) throws Exception {
		File[] io = DMTestFiles.createFolders(name, "09LD351");
		File ref = DMTestFiles.folder(io[2], "ref");
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPoint(7312, 0, 5, 9, "2401", -19300, 10400, 50.5, true, null);
		DMTestFiles.write(dmData, new File(ref, "09LD351.dm"));
		return new File[] { io[0], ref, io[1], DMTestFiles.folder(io[2], "out2") };
	}

	@Test
	public void oldElementsCopiedIntoNew() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = oldNewFolders("merge");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMOldNewMerge1Action(true, appMediator), "jTextFieldOpenDmTar",
					io[0].getPath(), "jTextFieldOpenDmRef", io[1].getPath(), "jTextFieldSaveDmTar", io[2].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		assertEquals(10, read(new File(io[2], "09LD351.dm")).getElementCount());
	}

	@Test
	public void sameAndDifferentElements() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = oldNewFolders("diff2");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMOldNewSaveDiff2Action(true, appMediator), "jTextFieldOpenDmTarget",
					io[0].getPath(), "jTextFieldOpenDmRefer", io[1].getPath(), "jRadioButtonTypeE1E2Each", "true",
					"jRadioButtonTypeE6SameCoordinate", "true", "jTextFieldSaveDmTargetCommon", io[2].getPath(),
					"jTextFieldSaveDmTargetDifferent", io[3].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		assertEquals(4, read(new File(io[2], "09LD351.dm")).getElementCount());
		DMElem[] different = read(new File(io[3], "09LD351.dm")).getDmElemArray();
		assertEquals(1, different.length);
		assertEquals(2106, different[0].getClassCode());
	}

	@Test
	public void elementsOnlyInEitherForCityGml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = oldNewFolders("diff3");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMOldNewSaveDiff3Action(true, appMediator), "jTextFieldOpenDmTarget",
					io[0].getPath(), "jTextFieldOpenDmRefer", io[1].getPath(), "jRadioButtonTypeE6SameCoordinate", "true",
					"jTextFieldSaveDmTarget", io[2].getPath(), "jTextFieldSaveDmRefer", io[3].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMElem[] target = read(new File(io[2], "09LD351.dm")).getDmElemArray();
		assertEquals(1, target.length);
		assertEquals(2106, target[0].getClassCode());
		DMElem[] refer = read(new File(io[3], "09LD351.dm")).getDmElemArray();
		assertEquals(1, refer.length);
		assertEquals(-19300.0, ((DMPoint) refer[0]).getCoordX(), 1e-6);
	}
}
