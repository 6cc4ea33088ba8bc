package ixdefen.main.dem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

/**
 * DEMからDEMの標高差
 * 比べるDEMの点ごとに、基準のDEMで最も近い点（半径内）の標高との差を CSV に書く。
 * 差が最も大きい点はチェック一覧に登録する。
 */
public class DEMDiffElevFromDemAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "DEMからDEMの標高差";
	private static final int DECIMAL_PLACE = 3;

	private DEMDiffElevFromDemDialog demDiffElevFromDemDialog;

	public DEMDiffElevFromDemAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		measureInitialize();
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (demDiffElevFromDemDialog == null) {
			demDiffElevFromDemDialog = new DEMDiffElevFromDemDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			demDiffElevFromDemDialog.initialize();
			demDiffElevFromDemDialog.pack();
			demDiffElevFromDemDialog.setLocationToCenter(landFrame);
		} else {
			demDiffElevFromDemDialog.initialize();
		}
		demDiffElevFromDemDialog.setVisible(true);
		return demDiffElevFromDemDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		File fileBase = new File(demDiffElevFromDemDialog.getOpenDemBase());
		File fileTarget = new File(demDiffElevFromDemDialog.getOpenDemTarget());
		int ix = demDiffElevFromDemDialog.getColumnIndexMathX();
		int iy = demDiffElevFromDemDialog.getColumnIndexMathY();
		int iz = demDiffElevFromDemDialog.getColumnIndexMathZ();
		int headerRow = demDiffElevFromDemDialog.getHeaderRow();
		double radius = demDiffElevFromDemDialog.getSearchRadius();
		landReport.report(3, "基準のDEM " + fileBase.getAbsolutePath());
		landReport.report(3, "比べるDEM " + fileTarget.getAbsolutePath());
		landReport.report(3, "基準の点を探す半径 = " + radius);

		measureString0 = "基準のDEMのリード";
		Point3s[] base = TXTReadPointUtil.readPointFile0(fileBase, ix, iy, iz, true, 0.0, headerRow, this, landReport);
		if (base == null || measureCanceled) {
			return true;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(base);
		PointChecker pointChecker = new PointChecker(rect2d, base.length);
		for (int ii = 0; ii < base.length; ii++) {
			pointChecker.addPoint(base[ii], null);
		}
		measureString0 = "比べるDEMのリード";
		Point3s[] target = TXTReadPointUtil.readPointFile0(fileTarget, ix, iy, iz, true, 0.0, headerRow, this, landReport);
		if (target == null || measureCanceled) {
			return true;
		}

		File fileCsv = new File(demDiffElevFromDemDialog.getSaveCsv());
		int countSaved = 0;
		int countFound = 0;
		Point3s maxPoint = null;
		double maxDiff = 0.0;
		measureString0 = "標高差";
		measureCountAll = target.length;
		try (PrintStream ps = new PrintStream(fileCsv)) {
			ps.println("X,Y,Z,Z(基準),標高差");
			for (int ii = 0; ii < target.length; ii++) {
				measureCountCurrent = ii;
				Point3s[] near = pointChecker.listInCircleSort(target[ii].x, target[ii].y, radius);
				if (near == null) {
					continue;
				}
				countFound++;
				double diff = target[ii].z - near[0].z;
				if (maxPoint == null || Math.abs(diff) > Math.abs(maxDiff)) {
					maxPoint = target[ii];
					maxDiff = diff;
				}
				if (!Util.isLicense80Output(countFound - 1, !hasLicense)) {
					continue;
				}
				ps.println(Fmt.fmt(target[ii].x, DECIMAL_PLACE) + "," + Fmt.fmt(target[ii].y, DECIMAL_PLACE) + ","
					+ Fmt.fmt(target[ii].z, DECIMAL_PLACE) + "," + Fmt.fmt(near[0].z, DECIMAL_PLACE) + ","
					+ Fmt.fmt(diff, DECIMAL_PLACE));
				countSaved++;
			}
		} catch (FileNotFoundException e) {
			landReport.report(4, "ファイル" + fileCsv.getAbsolutePath() + "を開くことができません");
			return true;
		}
		landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(countSaved) + " 基準の点がない点数=" + Fmt.insertComma(target.length - countFound));
		if (maxPoint != null) {
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "標高差が最も大きい点 標高差=" + Fmt.fmt(maxDiff, DECIMAL_PLACE), null, maxPoint);
		}
		return true;
	}
}
