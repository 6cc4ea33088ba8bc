package ixdefen.main.lod;

import java.awt.geom.Path2D;
import java.io.File;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LOD のツールメニュー[ポリゴン内の体積]のアクション。
 * 選んだポリゴンの中を格子に分け、格子の中心の LOD の標高と基準の標高の差から、
 * 基準より上(切土)と下(盛土)の体積と面積を求めて報告する。
 */
public class LODPolygonVolume1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "ポリゴン内の体積";

	private LODPolygonVolume1Dialog lodPolygonVolume1Dialog;

	/**
	 * @param appMediator AppMediator
	 */
	public LODPolygonVolume1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (LODActionUtil.getLodWithTin(appMediator, menuName) == null) {
			return false;
		}
		if (appMediator.getSelectManager().getSelectedPolygonAll() == null) {
			appMediator.showWarningDialog(menuName, "閉じたポリライン(ポリゴン)を選んでください");
			return false;
		}
		if (lodPolygonVolume1Dialog == null) {
			lodPolygonVolume1Dialog = new LODPolygonVolume1Dialog(menuName, Util.getClassName(), null, appMediator);
			lodPolygonVolume1Dialog.initialize();
			lodPolygonVolume1Dialog.pack();
			lodPolygonVolume1Dialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodPolygonVolume1Dialog.initialize();
		}
		lodPolygonVolume1Dialog.setVisible(true);
		return lodPolygonVolume1Dialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (lodPolygonVolume1Dialog == null) {
			lodPolygonVolume1Dialog = new LODPolygonVolume1Dialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodPolygonVolume1Dialog.updateIni(true, iniFile);
		}
		lodPolygonVolume1Dialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		lodPolygonVolume1Dialog.processReport(landReport);
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		Polyline3d[] polygon = appMediator.getSelectManager().getSelectedPolygonAll();
		if (lodMediator0 == null || polygon == null) {
			landReport.report(4, "LOD(.lod)あるいは選んだポリゴンがありません");
			return true;
		}
		double base = lodPolygonVolume1Dialog.getBaseElevation();
		double pitch = lodPolygonVolume1Dialog.getPitch();
		double cellArea = pitch * pitch;
		for (int kk = 0; kk < polygon.length; kk++) {
			Path2D.Double path = LODActionUtil.createPath(polygon[kk]);
			Rect2d rect = polygon[kk].createRect2d();
			double cut = 0.0;
			double fill = 0.0;
			double areaIn = 0.0;
			double areaOut = 0.0;
			int count = 0;
			for (double y = rect.minY + pitch / 2.0; pitch > 0.0 && y < rect.maxY; y += pitch) {
				for (double x = rect.minX + pitch / 2.0; x < rect.maxX; x += pitch) {
					if (!path.contains(x, y)) {
						continue;
					}
					double z = LODActionUtil.getAltitude(lodMediator0, x, y);
					if (Double.isNaN(z)) {
						areaOut += cellArea;
						continue;
					}
					count++;
					areaIn += cellArea;
					if (z > base) {
						cut += (z - base) * cellArea;
					} else {
						fill += (base - z) * cellArea;
					}
				}
			}
			String text = "ポリゴン " + (kk + 1) + " 基準より上(切土) " + Fmt.fmt(cut, 3) + "m3 下(盛土) " + Fmt.fmt(fill, 3) + "m3";
			landReport.report(3, text);
			landReport.report(3, " 計算した面積 = " + Fmt.fmt(areaIn, 3) + "m2 格子の数 = " + Fmt.insertComma(count)
					+ " ポリゴンの面積 = " + Fmt.fmt(Math.abs(polygon[kk].getArea2D()), 3) + "m2");
			if (areaOut > 0.0) {
				landReport.report(4, " LODの外の面積 = " + Fmt.fmt(areaOut, 3) + "m2");
			}
			checkInfo.addInfo(kk + 1, text, polygon[kk], polygon[kk].getFirstPoint(), polygon[kk]);
		}
		return true;
	}
}
