package ixdefen.file.las;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * LASReader を使って1ファイルを読む補助処理
 */
public class LASReaderUtil {

	/**
	 * ヘッダだけを読みます
	 * @param file LASファイル
	 * @param report 報告先
	 * @return ヘッダ、読めないときはnull
	 */
	public static LASHeader readLasHeader(File file, Reportable report) {
		LASReader lasReader = new LASReader();
		if (!lasReader.readLasHeader(file, report, false)) {
			return null;
		}
		return lasReader.getLasHeader();
	}

	/**
	 * LASファイルの全点を読みます
	 * @param file LASファイル
	 * @param triPointTile nullでなければ、このTINの上 (平面でTINの三角形の中) にある点だけを残す
	 * @param report 報告先
	 * @param readByRect true ならヘッダの範囲の外にある点を読み飛ばす
	 * @param parent 読み込みの進み具合を表示する親、nullなら表示しない
	 * @return 読んだデータ、読めないときはnull
	 */
	public static LASData readLasFile(File file, TriPointTile triPointTile, Reportable report, boolean readByRect, Component parent) {
		LASReader lasReader = new LASReader();
		if (!lasReader.readLasFile(file, null, report, readByRect, parent)) {
			return null;
		}
		LASPoint[] lasPoint = lasReader.getLasPoint();
		if (triPointTile != null && lasPoint != null) {
			ArrayList<LASPoint> inside = new ArrayList<LASPoint>(lasPoint.length);
			Point3d point3d = new Point3d();
			for (int ii = 0; ii < lasPoint.length; ii++) {
				point3d.set(lasPoint[ii].x, lasPoint[ii].y, 0.0);
				if (triPointTile.getElevationOnTin(point3d)) {
					inside.add(lasPoint[ii]);
				}
			}
			report.report(3, file.getName() + " TINの範囲内の点数=" + Fmt.insertComma(inside.size()) + " / " + Fmt.insertComma(lasPoint.length));
			if (inside.isEmpty()) {
				return null;
			}
			lasPoint = LASPointUtil.systemArraycopy(inside);
		}
		return new LASData(lasReader.getLasHeader(), lasPoint);
	}

	/**
	 * LASファイルの全点を PointChecker に登録します
	 * @param file LASファイル
	 * @param scale 座標XYに掛ける倍率 (1.0ならそのまま)
	 * @param report 報告先
	 * @param measurableAction 読んでいるファイル名を示し、中止を受けるアクション、nullなら示さない
	 * @param parent 読み込みの進み具合を表示する親、nullなら表示しない
	 * @return 点を登録した PointChecker、読めないときや点が無いときはnull
	 */
	public static PointChecker createPointChecker(File file, double scale, Reportable report, MeasurableAction measurableAction, Component parent) {
		return createPointChecker(new File[] { file }, scale, report, measurableAction, parent);
	}

	/**
	 * 複数のLASファイルの全点を1つの PointChecker に登録します。点の作成元はそのファイル
	 * @param file LASファイル
	 * @param scale 座標XYに掛ける倍率 (1.0ならそのまま)
	 * @param report 報告先
	 * @param measurableAction 読んでいるファイル名を示し、中止を受けるアクション、nullなら示さない
	 * @param parent 読み込みの進み具合を表示する親、nullなら表示しない
	 * @return 点を登録した PointChecker、読めないときや点が無いときはnull
	 */
	public static PointChecker createPointChecker(File[] file, double scale, Reportable report, MeasurableAction measurableAction, Component parent) {
		if (file == null || file.length == 0) {
			report.report(4, "LASファイルがありません");
			return null;
		}
		// ヘッダの範囲と点数で登録先を用意する
		Rect2d rect2d = new Rect2d();
		long count = 0;
		for (int ii = 0; ii < file.length; ii++) {
			LASHeader lasHeader = readLasHeader(file[ii], report);
			if (lasHeader == null) {
				return null;
			}
			Rect3d rect3d = lasHeader.getRect3dHeader();
			rect2d.expand(rect3d.minX * scale, rect3d.minY * scale);
			rect2d.expand(rect3d.maxX * scale, rect3d.maxY * scale);
			count += lasHeader.getNumberOfPointRecords();
		}
		final PointChecker pointChecker = new PointChecker(rect2d, (int) Math.min(count, Integer.MAX_VALUE - 8));
		for (int ii = 0; ii < file.length; ii++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) {
					return null;
				}
				measurableAction.measureString1 = "リード " + file[ii].getName();
			}
			final File source = file[ii];
			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(new LASPointProcessable() {
				public void processLasPoint(LASPoint lasPoint) {
					pointChecker.addPoint(lasPoint.x * scale, lasPoint.y * scale, lasPoint.z, source, false);
				}
			});
			if (!lasReader.readLasFile(file[ii], null, report, false, parent)) {
				return null;
			}
		}
		if (pointChecker.getPointCount() == 0) {
			report.report(4, "LASファイルに点がありません");
			return null;
		}
		return pointChecker;
	}
}
