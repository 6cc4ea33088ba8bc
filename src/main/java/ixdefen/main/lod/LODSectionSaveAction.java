package ixdefen.main.lod;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LOD のツールメニュー[断面の保存]のアクション。
 * 選んだポリラインに沿って間隔ごと(と頂点)に LOD の標高を求め、CSV(距離,東,北,標高)に保存する。
 * LOD の外の点は標高を空にする。
 */
public class LODSectionSaveAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "断面の保存(LOD)";

	private LODSectionSaveDialog lodSectionSaveDialog;

	/**
	 * @param hasLicense ライセンスがある
	 * @param appMediator AppMediator
	 */
	public LODSectionSaveAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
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
		if (appMediator.getSelectManager().getSelectedPolyline() == null) {
			appMediator.showWarningDialog(menuName, "ポリラインを選んでください");
			return false;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、CSVには一部のデータを出力します")) {
				return false;
			}
		}
		if (lodSectionSaveDialog == null) {
			lodSectionSaveDialog = new LODSectionSaveDialog(menuName, Util.getClassName(), null, appMediator);
			lodSectionSaveDialog.initialize();
			lodSectionSaveDialog.pack();
			lodSectionSaveDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodSectionSaveDialog.initialize();
		}
		lodSectionSaveDialog.setVisible(true);
		return lodSectionSaveDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodSectionSaveDialog == null) {
			lodSectionSaveDialog = new LODSectionSaveDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodSectionSaveDialog.updateIni(true, iniFile);
		}
		lodSectionSaveDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		lodSectionSaveDialog.processReport(landReport);
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		Polyline3d polyline = appMediator.getSelectManager().getSelectedPolyline();
		if (lodMediator0 == null || polyline == null) {
			landReport.report(4, "LOD(.lod)あるいは選んだポリラインがありません");
			return true;
		}
		double pitch = lodSectionSaveDialog.getPitch();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		ArrayList<String> rows = new ArrayList<String>();
		double distance = 0.0;
		int countOut = 0;
		for (int ii = 0; ii < polyline.size(); ii++) {
			if (ii > 0) {
				double length = Math.hypot(x[ii] - x[ii - 1], y[ii] - y[ii - 1]);
				// 前の頂点から間隔ごとの点 (頂点に重なる点は除く)
				for (double d = pitch; pitch > 0.0 && d < length - 1.0e-9; d += pitch) {
					double t = d / length;
					if (!addRow(lodMediator0, distance + d, x[ii - 1] + (x[ii] - x[ii - 1]) * t, y[ii - 1] + (y[ii] - y[ii - 1]) * t, rows)) {
						countOut++;
					}
				}
				distance += length;
			}
			if (!addRow(lodMediator0, distance, x[ii], y[ii], rows)) {
				countOut++;
			}
		}
		landReport.report(3, "断面の長さ(2D) = " + Fmt.fmt(distance, 3) + "m 点の数 = " + Fmt.insertComma(rows.size()));
		if (countOut > 0) {
			landReport.report(4, "LODの外の点の数 = " + Fmt.insertComma(countOut));
		}
		LODActionUtil.writeCsv(LODActionUtil.withExtension(lodSectionSaveDialog.getSaveCsv(), "csv"), "距離,東,北,標高", rows, !hasLicense, landReport);
		return true;
	}

	/** 断面の1点の行を加える。LOD の外ならば標高を空にして false */
	private static boolean addRow(LODMediator0 lodMediator0, double distance, double x, double y, ArrayList<String> rows) {
		double z = LODActionUtil.getAltitude(lodMediator0, x, y);
		rows.add(Fmt.fmt(distance, 3) + "," + Fmt.fmt(x, 3) + "," + Fmt.fmt(y, 3) + "," + (Double.isNaN(z) ? "" : Fmt.fmt(z, 3)));
		return !Double.isNaN(z);
	}
}
