package ixdefen.main.lod;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LODデータ解析メニュー[SIMA(.sim)の点とLODの標高差]のアクション。
 * SIMA の座標データの標高のある点ごとに、開いている LOD の標高との差(SIMA－LOD)を CSV に出し、
 * 差の大きさが指定より大きい点をチェック一覧(要確認)に出す。
 */
public class LODSimDifferenceAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "SIMA(.sim)の点とLODの標高差";

	private LODSimDifferenceDialog lodSimDifferenceDialog;

	/**
	 * @param appMediator AppMediator
	 */
	public LODSimDifferenceAction(AppMediator appMediator) {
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
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、CSVには一部のデータを出力します")) {
				return false;
			}
		}
		if (lodSimDifferenceDialog == null) {
			lodSimDifferenceDialog = new LODSimDifferenceDialog(menuName, Util.getClassName(), null, appMediator);
			lodSimDifferenceDialog.initialize();
			lodSimDifferenceDialog.pack();
			lodSimDifferenceDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodSimDifferenceDialog.initialize();
		}
		lodSimDifferenceDialog.setVisible(true);
		return lodSimDifferenceDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodSimDifferenceDialog == null) {
			lodSimDifferenceDialog = new LODSimDifferenceDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodSimDifferenceDialog.updateIni(true, iniFile);
		}
		lodSimDifferenceDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		lodSimDifferenceDialog.processReport(landReport);
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		if (lodMediator0 == null) {
			landReport.report(4, "LOD(.lod)がありません");
			return true;
		}
		File fileSim = new File(lodSimDifferenceDialog.getOpenSim());
		if (!fileSim.isFile()) {
			landReport.report(4, fileSim.getAbsolutePath() + " ファイルがありません");
			return true;
		}
		SIMData simData = SIMReadUtil.readSimFile(fileSim, null, landReport);
		if (simData == null || !simData.hasSimPoint()) {
			landReport.report(4, fileSim.getAbsolutePath() + " に座標の点がありません");
			return true;
		}
		double tolerance = lodSimDifferenceDialog.getTolerance();
		ArrayList<String> rows = new ArrayList<String>();
		int countNoZ = 0;
		int countOut = 0;
		int countOver = 0;
		double sum2 = 0.0;
		for (SIMPoint simPoint : simData.getSimPointArray()) {
			if (!simPoint.is3D()) {
				countNoZ++;
				continue;
			}
			double z = LODActionUtil.getAltitude(lodMediator0, simPoint.getCoordX(), simPoint.getCoordY());
			if (Double.isNaN(z)) {
				countOut++;
				continue;
			}
			double diff = simPoint.getCoordZ() - z;
			sum2 += diff * diff;
			rows.add(simPoint.getPointNumber() + "," + simPoint.getPointName() + "," + Fmt.fmt(simPoint.getCoordX(), 3) + ","
					+ Fmt.fmt(simPoint.getCoordY(), 3) + "," + Fmt.fmt(simPoint.getCoordZ(), 3) + "," + Fmt.fmt(z, 3) + ","
					+ Fmt.fmt(diff, 3));
			if (Math.abs(diff) > tolerance) {
				countOver++;
				Point3d point3d = new Point3d(simPoint.getCoordX(), simPoint.getCoordY(), simPoint.getCoordZ());
				confirmInfo.addInfo(countOver, "点 " + simPoint.getPointName() + " 標高差 " + Fmt.fmt(diff, 3) + "m", simPoint, point3d);
			}
		}
		landReport.report(3, "LODの標高がある点の数 = " + rows.size() + " 標高差が指定より大きい点の数 = " + countOver);
		if (!rows.isEmpty()) {
			landReport.report(3, "標高差の二乗平均平方根 = " + Fmt.fmt(Math.sqrt(sum2 / rows.size()), 3) + "m");
		}
		if (countNoZ > 0) {
			landReport.report(4, "標高の無い点の数 = " + countNoZ);
		}
		if (countOut > 0) {
			landReport.report(4, "LODの外の点の数 = " + countOut);
		}
		LODActionUtil.writeCsv(LODActionUtil.withExtension(lodSimDifferenceDialog.getSaveCsv(), "csv"),
				"点番号,点名,東,北,標高(SIMA),標高(LOD),標高差(SIMA-LOD)", rows, !hasLicense, landReport);
		return true;
	}
}
