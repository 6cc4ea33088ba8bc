package ixdefen.main.lod;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LOD のツールメニュー[可視範囲]のアクション。
 * 参照点を観測点とし、半径の中の格子点ごとに LOD の地表が見通しを遮るかを調べ、
 * 格子点と見えるかどうかを CSV に出し、見える面積を報告する。
 */
public class LODVisibleCheck2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "可視範囲(LOD)";

	private LODVisibleCheck2Dialog lodVisibleCheck2Dialog;

	/**
	 * @param appMediator AppMediator
	 */
	public LODVisibleCheck2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (LODActionUtil.getLodWithTin(appMediator, menuName) == null) {
			return false;
		}
		if (appMediator.getReferencePoint(0) == null) {
			appMediator.showWarningDialog(menuName, "参照点(観測点)がありません");
			return false;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、CSVには一部のデータを出力します")) {
				return false;
			}
		}
		if (lodVisibleCheck2Dialog == null) {
			lodVisibleCheck2Dialog = new LODVisibleCheck2Dialog(menuName, Util.getClassName(), null, appMediator);
			lodVisibleCheck2Dialog.initialize();
			lodVisibleCheck2Dialog.pack();
			lodVisibleCheck2Dialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodVisibleCheck2Dialog.initialize();
		}
		lodVisibleCheck2Dialog.setVisible(true);
		return lodVisibleCheck2Dialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodVisibleCheck2Dialog == null) {
			lodVisibleCheck2Dialog = new LODVisibleCheck2Dialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodVisibleCheck2Dialog.updateIni(true, iniFile);
		}
		lodVisibleCheck2Dialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		lodVisibleCheck2Dialog.processReport(landReport);
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		Point3d reference = appMediator.getReferencePoint(0);
		if (lodMediator0 == null || reference == null) {
			landReport.report(4, "LOD(.lod)あるいは参照点がありません");
			return true;
		}
		double groundFrom = LODActionUtil.getAltitude(lodMediator0, reference.x, reference.y);
		if (Double.isNaN(groundFrom)) {
			landReport.report(4, "参照点は LOD の範囲の外です");
			return true;
		}
		Point3d from = new Point3d(reference.x, reference.y, groundFrom + lodVisibleCheck2Dialog.getEyeHeight());
		double radius = lodVisibleCheck2Dialog.getRadius();
		double pitch = lodVisibleCheck2Dialog.getPitch();
		int division = (int)Math.floor(radius / pitch);
		ArrayList<String> rows = new ArrayList<String>();
		int countVisible = 0;
		int countHidden = 0;
		measureCountAll = 2 * division + 1;
		for (int iy = -division; pitch > 0.0 && iy <= division; iy++) {
			measureCountCurrent = iy + division;
			for (int ix = -division; ix <= division; ix++) {
				double x = from.x + ix * pitch;
				double y = from.y + iy * pitch;
				if (Math.hypot(x - from.x, y - from.y) > radius) {
					continue;
				}
				double ground = LODActionUtil.getAltitude(lodMediator0, x, y);
				if (Double.isNaN(ground)) {
					continue;
				}
				boolean visible = LODActionUtil.isVisible(lodMediator0, from, new Point3d(x, y, ground), null);
				if (visible) {
					countVisible++;
				} else {
					countHidden++;
				}
				rows.add(Fmt.fmt(x, 3) + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(ground, 3) + "," + (visible ? 1 : 0));
			}
		}
		double cellArea = pitch * pitch;
		landReport.report(3, "観測点 東=" + Fmt.fmt(from.x, 3) + " 北=" + Fmt.fmt(from.y, 3) + " 標高=" + Fmt.fmt(from.z, 3));
		landReport.report(3, "見える格子点 = " + Fmt.insertComma(countVisible) + " (" + Fmt.fmt(countVisible * cellArea, 1) + "m2)"
				+ " 見えない格子点 = " + Fmt.insertComma(countHidden) + " (" + Fmt.fmt(countHidden * cellArea, 1) + "m2)");
		checkInfo.addInfo(1, "可視範囲の観測点 見える面積 " + Fmt.fmt(countVisible * cellArea, 1) + "m2", from, new Point3d(from));
		LODActionUtil.writeCsv(LODActionUtil.withExtension(lodVisibleCheck2Dialog.getSaveCsv(), "csv"), "東,北,標高,見える(1)",
				rows, !hasLicense, landReport);
		return true;
	}
}
