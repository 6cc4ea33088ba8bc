package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.SimpleReport;

/**
 * 道路縁から道路中心線作成
 */
public class SHPRoadCenterLineJobTest {

	@Test
	public void centerLineOfStraightRoad() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpRoad");
		// 幅 10、長さ 100 の道路。縁の頂点は 10 ごと
		File in = new File(folder, "road.shp");
		SHPData road = new SHPData(5, in.getName(), in.getAbsolutePath(), new String[] { "NAME" },
				new char[] { 'C' }, new int[] { 10 }, new int[] { 0 }, null, null, new SimpleReport());
		SHPRecord record = road.createNewRecord();
		record.setAttributeString("NAME", "road");
		Polyline3d ring = new Polyline3d(30);
		for (int ii = 0; ii <= 10; ii++) ring.add(10.0 * ii, 10.0, -999.0);
		for (int ii = 10; ii >= 0; ii--) ring.add(10.0 * ii, 0.0, -999.0);
		ring.add(0.0, 10.0, -999.0);
		record.addElement(new SHPPolyline(ring, false, true, record));
		road.addRecord(record, true);
		assertTrue(SHPWriteUtil.writeShpFile(road, in, new SimpleReport(), null, false));
		File out = new File(folder, "center.shp");
		SHPRoadCenterLine0Action action = new SHPRoadCenterLine0Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "道路縁から道路中心線作成", null, "jRadioButtonFile", "true",
				"jTextFieldOpenShp", in.getAbsolutePath(), "jCheckBoxDeleteTerminalFewPointPolyline2", "false",
				"jCheckBoxDeleteTerminalFewPointPolyline3", "false", "jCheckBoxDeleteTerminalShortPolyline", "false",
				"jCheckBoxListupToConfirm", "false", "jTextFieldSaveTinTxt", "", "jTextFieldSaveShp",
				out.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		StringBuilder text = new StringBuilder();
		for (SHPRecord r : shpData.getRecordArrayAlive()) {
			for (SHPPolyline p : r.getShpPolylineAlive()) {
				Polyline3d line = p.getPolyline3d();
				for (int ii = 0; ii < line.size(); ii++) {
					text.append(Math.round(line.xpoints[ii] * 100) / 100.0).append(',')
							.append(Math.round(line.ypoints[ii] * 100) / 100.0).append(' ');
				}
				text.append('|');
			}
		}
		// 中心線は幅の真ん中 y = 5 を、端の三角形の中点から中点まで一直線に通る
		assertEquals("95.0,5.0 5.0,5.0 |", text.toString());
	}
}
