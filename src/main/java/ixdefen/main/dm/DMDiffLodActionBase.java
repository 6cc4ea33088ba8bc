package ixdefen.main.dm;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.lod.LODMediator0;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 開いているDMの標高と、開いているLOD（.lod）の地表の標高との差を調べるアクションの共通部分。
 * DMの各点（子クラスが選ぶ）の位置でLODの標高を求め、差（DM − LOD）をCSVに出力し、
 * 差の絶対値が指定より大きい点をチェック一覧に登録する。最後に個数・平均・二乗平均平方根・最大を報告する。
 * ライセンスが無いときは、CSVには5行ごとに1行を出さない（8割を出力する）。
 */
abstract class DMDiffLodActionBase extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** CSVの文字コード */
	static final Charset CSV_CHARSET = Charset.forName("MS932");

	/** ダイアログ */
	private DMDiffLodDialog dmDiffLodDialog;

	/** 比べる1点 */
	static final class Sample {
		final String fileName;
		final int classCode;
		/** 要素の番号（1から） */
		final int elemNumber;
		/** 要素の中の点の番号（1から）。点の要素は 1 */
		final int pointNumber;
		final Point3d point;
		/** LODの標高。LODの外は NaN */
		double lodZ = Double.NaN;

		Sample(String fileName, int classCode, int elemNumber, int pointNumber, Point3d point) {
			this.fileName = fileName;
			this.classCode = classCode;
			this.elemNumber = elemNumber;
			this.pointNumber = pointNumber;
			this.point = point;
		}

		boolean hasLod() {
			return !Double.isNaN(lodZ);
		}

		double diff() {
			return point.z - lodZ;
		}
	}

	DMDiffLodActionBase(String menuName, AppMediator appMediator) {
		super(menuName, AppOpt.isLicenseOK(), appMediator);
	}

	/** 1つのDMから比べる点を集める。標高の無い点は加えない */
	abstract void collect(DMData dmData, ArrayList<Sample> list);

	/** チェック一覧に出す名前（「標高点」など） */
	abstract String getKindName();

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null || dmDataArray.length == 0) {
			appMediator.showWarningDialog("DMを開いてください");
			return false;
		}
		if (!appMediator.hasLodTin()) {
			appMediator.showWarningDialog("LOD(.lod)を開いてください");
			return false;
		}
		if (dmDiffLodDialog == null) {
			dmDiffLodDialog = new DMDiffLodDialog(menuName, appMediator);
			dmDiffLodDialog.initialize();
			dmDiffLodDialog.pack();
			dmDiffLodDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			dmDiffLodDialog.initialize();
		}
		dmDiffLodDialog.setVisible(true);
		return dmDiffLodDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (lodMediator0 == null || dmDataArray == null || dmDataArray.length == 0) {
			landReport.report(4, "DMあるいはLOD(.lod)がありません");
			return false;
		}
		double tolerance = dmDiffLodDialog.getTolerance();
		boolean isOnlyOver = dmDiffLodDialog.isOnlyOver();
		String saveCsv = dmDiffLodDialog.getSaveCsv();
		if (saveCsv == null || saveCsv.trim().length() == 0) {
			landReport.report(4, "出力ファイルが指定されていません");
			return false;
		}
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			saveCsv += ".csv";
		}
		landReport.report(3, "チェック一覧に登録する標高差 = " + tolerance);

		ArrayList<Sample> list = new ArrayList<Sample>();
		measureCountAll = dmDataArray.length;
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + dmDataArray.length + " " + dmDataArray[ii].getFileName();
			collect(dmDataArray[ii], list);
		}
		for (Sample sample : list) {
			Point3d probe = new Point3d(sample.point.x, sample.point.y, -999.0);
			if (lodMediator0.getAltitude(probe, false)) {
				sample.lodZ = probe.z;
			}
		}
		return writeAndReport(list, tolerance, isOnlyOver, new File(saveCsv), checkInfo);
	}

	/** CSV出力、チェック一覧への登録、報告 */
	boolean writeAndReport(ArrayList<Sample> list, double tolerance, boolean isOnlyOver, File fileCsv,
			CheckInfo checkInfo) {
		int countOn = 0;
		int countOver = 0;
		double sum = 0.0;
		double sum2 = 0.0;
		double maxAbs = 0.0;
		ArrayList<String> rows = new ArrayList<String>();
		for (Sample sample : list) {
			if (!sample.hasLod()) {
				continue;
			}
			countOn++;
			double diff = sample.diff();
			sum += diff;
			sum2 += diff * diff;
			maxAbs = Math.max(maxAbs, Math.abs(diff));
			boolean isOver = Math.abs(diff) > tolerance;
			if (isOver) {
				countOver++;
				Point3d point = new Point3d(sample.point);
				checkInfo.addInfo(countOver, sample.fileName + " " + getKindName() + "(" + sample.classCode + ") 標高差 "
						+ Fmt.fmt(diff, 3) + "m", point, point);
			}
			if (isOnlyOver && !isOver) {
				continue;
			}
			rows.add(sample.fileName + "," + sample.classCode + "," + sample.elemNumber + "," + sample.pointNumber + ","
					+ Fmt.fmt(sample.point.x, 3) + "," + Fmt.fmt(sample.point.y, 3) + "," + Fmt.fmt(sample.point.z, 3)
					+ "," + Fmt.fmt(sample.lodZ, 3) + "," + Fmt.fmt(diff, 3));
		}
		int rowCount = 0;
		try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(fileCsv.toPath(), CSV_CHARSET))) {
			pw.println("ファイル,分類コード,要素番号,点番号,X,Y,DMの標高,LODの標高,標高差(DM-LOD)");
			for (int ii = 0; ii < rows.size(); ii++) {
				// 試用版は5行ごとに1行を出さない（8割）
				if (!hasLicense && AppOpt.hide(ii)) {
					continue;
				}
				pw.println(rows.get(ii));
				rowCount++;
			}
		} catch (IOException e) {
			landReport.report(4, fileCsv.getAbsolutePath() + " に書き込めません " + e.getMessage());
			return false;
		}
		landReport.reportSave(fileCsv, "データの行数=" + Fmt.insertComma(rowCount));
		landReport.report(3, getKindName() + "の数 = " + Fmt.insertComma(list.size()));
		landReport.report(3, "LODの範囲外 = " + Fmt.insertComma(list.size() - countOn));
		if (countOn > 0) {
			double mean = sum / countOn;
			double rms = Math.sqrt(sum2 / countOn);
			landReport.report(3, "標高差 平均 = " + Fmt.fmt(mean, 3) + "m 二乗平均平方根 = " + Fmt.fmt(rms, 3)
					+ "m 最大(絶対値) = " + Fmt.fmt(maxAbs, 3) + "m");
		}
		landReport.report(countOver > 0 ? 4 : 3, "標高差が " + tolerance + "m を超える数 = " + Fmt.insertComma(countOver));
		return true;
	}
}
