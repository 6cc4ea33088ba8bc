package jp.co.welratro.application.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.SelectManager;
import ixdefen.main.lod.LodFixture;
import ixdefen.swing.DialogInit;
import ixdefen.util.CheckInfo;

/**
 * ドローン飛行計画: 標高 0 の地表(LOD)の上を標高 50m で飛ぶコースの両端で、真下を見るカメラの撮影範囲は 50m 四方。
 */
public class DroneFlightPlan0PanelTest {

	@Test
	public void display() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("drone");
		File pnt = LodFixture.writePnt(new File(folder, "ground.pnt"), 0.0, 0.0, 21, 21, 5.0, new LodFixture.Surface() {
			@Override
			public double z(double x, double y) {
				return 0.0;
			}
		});
		LodFixture.open(LodFixture.createLod(pnt, folder, "ground", 100, false));
		final Polyline3d course = new Polyline3d(2);
		course.add(30.0, 50.0, 0.0);
		course.add(70.0, 50.0, 0.0);
		SelectManager.Selectable selectable = new SelectManager.Selectable() {
			@Override
			public Object pick(double x, double y, double aperture, int panelIndex) {
				return course;
			}

			@Override
			public Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex) {
				return new Object[] { course };
			}

			@Override
			public Polyline3d getPolyline(Object element) {
				return (element == course) ? course : null;
			}

			@Override
			public boolean setCoordinate(Object element, int index, Point3d point) {
				return false;
			}

			@Override
			public String[][] getAttributes(Object element) {
				return null;
			}
		};
		appMediator.getSelectManager().addSelectable(selectable);
		appMediator.getSelectManager().selectAt(30.0, 50.0, 1.0, 0);
		try {
			String tabName = "ドローン飛行計画テスト";
			File ini = DialogInit.getFile(tabName, "DroneFlightPlan0Panel");
			ini.getParentFile().mkdirs();
			AppFixture.writeIni(ini, "jTextFieldFocalLength", "10", "jTextFieldFileW", "10", "jTextFieldFileH", "10",
					"jRadioButtonCameraElevationOffset", "true", "jTextFieldCameraElevationOffset", "50",
					"jTextFieldDegreeRolling", "0", "jTextFieldDegreePitching", "0", "jTextFieldSamplingCount", "2",
					"jCheckBoxDisplayIntersectionPolyline", "true", "jCheckBoxDisplayIntersectionPixel", "false");
			DroneFlightPlan0Panel panel = new DroneFlightPlan0Panel(tabName, appMediator);
			AppFixture.click(panel, "表示");
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (!appMediator.getLandReport().getText().contains(tabName + " 表示 終了") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			String report = appMediator.getLandReport().getText();
			assertTrue(report, report.contains("比高計画のポリライン 頂点数=2"));
			CheckInfo confirm = appMediator.getCheckInfoConfirm();
			assertNotNull(confirm);
			assertEquals(2, confirm.size());
			assertTrue(confirm.getCheckSet(0).getMessage(), confirm.getCheckSet(0).getMessage().contains("撮影範囲面積=2500.0m2 撮影範囲の辺長50.0m"));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
			LodFixture.close("ground");
			// 表示した視野の四角錐のTIN(作ったもの 20)を外す。後のテストの表示しているTINにならないよう
			appMediator.deleteTIN(0, null, 20);
		}
	}
}
