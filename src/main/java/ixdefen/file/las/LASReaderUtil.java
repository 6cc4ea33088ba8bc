package ixdefen.file.las;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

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
}
