package ixdefen.main.lod;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LOD のツールメニュー[見通しの確認]のアクション。
 * 参照点を観測点とし、CSV の目標点ごとに LOD の地表が見通しを遮るかを調べて CSV に出し、
 * 見通せない目標点をチェック一覧(要確認)に出す。観測点と目標点の高さは LOD の標高に地表からの高さを加えたもの。
 */
public class LODVisibleCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "見通しの確認(LOD)";

	private LODVisibleCheckDialog lodVisibleCheckDialog;

	/**
	 * @param hasLicense ライセンスがある
	 * @param appMediator AppMediator
	 */
	public LODVisibleCheckAction(boolean hasLicense, AppMediator appMediator) {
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
		if (appMediator.getReferencePoint(0) == null) {
			appMediator.showWarningDialog(menuName, "参照点(観測点)がありません");
			return false;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、CSVには一部のデータを出力します")) {
				return false;
			}
		}
		if (lodVisibleCheckDialog == null) {
			lodVisibleCheckDialog = new LODVisibleCheckDialog(menuName, Util.getClassName(), null, appMediator);
			lodVisibleCheckDialog.initialize();
			lodVisibleCheckDialog.pack();
			lodVisibleCheckDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodVisibleCheckDialog.initialize();
		}
		lodVisibleCheckDialog.setVisible(true);
		return lodVisibleCheckDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodVisibleCheckDialog == null) {
			lodVisibleCheckDialog = new LODVisibleCheckDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodVisibleCheckDialog.updateIni(true, iniFile);
		}
		lodVisibleCheckDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		lodVisibleCheckDialog.processReport(landReport);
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
		Point3d from = new Point3d(reference.x, reference.y, groundFrom + lodVisibleCheckDialog.getEyeHeight());
		landReport.report(3, "観測点 東=" + Fmt.fmt(from.x, 3) + " 北=" + Fmt.fmt(from.y, 3) + " 標高=" + Fmt.fmt(from.z, 3));
		ArrayList<String[]> target = readTarget(new File(lodVisibleCheckDialog.getOpenCsv()));
		if (target == null) {
			return true;
		}
		ArrayList<String> rows = new ArrayList<String>();
		int countVisible = 0;
		int countBlocked = 0;
		for (String[] t : target) {
			double x = Double.parseDouble(t[1]);
			double y = Double.parseDouble(t[2]);
			double ground = LODActionUtil.getAltitude(lodMediator0, x, y);
			if (Double.isNaN(ground)) {
				rows.add(t[0] + "," + t[1] + "," + t[2] + ",,LODの外,,,");
				continue;
			}
			Point3d to = new Point3d(x, y, ground + lodVisibleCheckDialog.getTargetHeight());
			Point3d blocked = new Point3d();
			if (LODActionUtil.isVisible(lodMediator0, from, to, blocked)) {
				countVisible++;
				rows.add(t[0] + "," + Fmt.fmt(x, 3) + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(to.z, 3) + ",可,,,");
			} else {
				countBlocked++;
				rows.add(t[0] + "," + Fmt.fmt(x, 3) + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(to.z, 3) + ",不可,"
						+ Fmt.fmt(blocked.x, 3) + "," + Fmt.fmt(blocked.y, 3) + "," + Fmt.fmt(blocked.z, 3));
				confirmInfo.addInfo(countBlocked, "見通せない目標点 " + t[0], to, new Point3d(to));
			}
		}
		landReport.report(3, "目標点の数 = " + target.size() + " 見通せる = " + countVisible + " 見通せない = " + countBlocked);
		LODActionUtil.writeCsv(LODActionUtil.withExtension(lodVisibleCheckDialog.getSaveCsv(), "csv"),
				"名前,東,北,目標点の標高,見通し,遮る点の東,遮る点の北,遮る点の標高", rows, !hasLicense, landReport);
		return true;
	}

	/**
	 * 目標点の CSV を読む。行は「名前,東,北」あるいは「東,北」(名前は行の番号)。数値でない行は読み飛ばす。
	 * @return {名前, 東, 北} の並び。読めなければ報告して null
	 */
	private ArrayList<String[]> readTarget(File file) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		try {
			int number = 0;
			for (String line : Files.readAllLines(file.toPath(), LODActionUtil.CSV_CHARSET)) {
				number++;
				String[] token = line.trim().split("\\s*,\\s*");
				if (token.length >= 3 && StringUtil.isNumber(token[1]) && StringUtil.isNumber(token[2])) {
					list.add(new String[] { token[0], token[1], token[2] });
				} else if (token.length == 2 && StringUtil.isNumber(token[0]) && StringUtil.isNumber(token[1])) {
					list.add(new String[] { Integer.toString(number), token[0], token[1] });
				}
			}
		} catch (IOException e) {
			landReport.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			return null;
		}
		if (list.isEmpty()) {
			landReport.report(4, file.getAbsolutePath() + " に目標点がありません");
			return null;
		}
		landReport.reportOpen(file, "目標点の数=" + list.size());
		return list;
	}
}
