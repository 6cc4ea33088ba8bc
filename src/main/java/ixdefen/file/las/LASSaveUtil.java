package ixdefen.file.las;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.ply.PLYVertex;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3s;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 点の配列を新しいLASファイル (版1.2、スケール0.001) に保存する補助処理
 */
public class LASSaveUtil {

	/** 色の無い点の点データ形式 */
	private static final int FORMAT_XYZ = 0;
	/** GPS時刻を持つ点の点データ形式 */
	private static final int FORMAT_GPS_TIME = 1;
	/** 色を持つ点の点データ形式 */
	private static final int FORMAT_RGB = 2;

	/**
	 * 色付きの点を点データ形式2で保存します
	 * @param point3c 点 (色は0～255)
	 * @param file 保存するファイル
	 * @param hasLicense ライセンスがあるか (無いときは10点中8点)
	 * @param action 進み具合を示すアクション
	 * @param reportable 報告先
	 */
	public static void saveLasFilePoint3c(Point3c[] point3c, File file, boolean hasLicense, MeasurableAction action, Reportable reportable) {
		save(LASPointUtil.createLasPoint(point3c, FORMAT_RGB), FORMAT_RGB, file, hasLicense, action, reportable);
	}

	/**
	 * 点を点データ形式0で保存します
	 */
	public static void saveLasFile(Point3d[] point3d, File file, boolean hasLicense, MeasurableAction action, Reportable reportable) {
		save(LASPointUtil.createLasPoint(point3d, FORMAT_XYZ), FORMAT_XYZ, file, hasLicense, action, reportable);
	}

	/**
	 * 点を点データ形式0で保存します
	 */
	public static void saveLasFile(Point3s[] point3s, File file, boolean hasLicense, MeasurableAction action, Reportable reportable) {
		save(LASPointUtil.createLasPoint(point3s, FORMAT_XYZ), FORMAT_XYZ, file, hasLicense, action, reportable);
	}

	/**
	 * PLYの頂点を保存します。Intensity (0～65535に収める) を写し、時刻があれば点データ形式1で GPS Time に入れる
	 */
	public static void saveLasFile(PLYVertex[] plyVertex, File file, boolean hasLicense, MeasurableAction action, Reportable reportable) {
		if (plyVertex == null) {
			reportable.report(4, file.getAbsolutePath() + " 保存する点がありません");
			return;
		}
		boolean hasTime = plyVertex.length > 0 && plyVertex[0].getTimeValue() != Double.MAX_VALUE;
		int format = hasTime ? FORMAT_GPS_TIME : FORMAT_XYZ;
		LASPoint[] lasPoint = new LASPoint[plyVertex.length];
		LASPoint template = new LASPoint(0, 0, 0, format);
		for (int ii = 0; ii < plyVertex.length; ii++) {
			PLYVertex v = plyVertex[ii];
			int intensity = (int) Math.round(Math.max(0.0, Math.min(65535.0, v.getIntensityValue())));
			double time = v.getTimeValue() != Double.MAX_VALUE ? v.getTimeValue() : 0.0;
			lasPoint[ii] = new LASPoint(null, v.x, v.y, v.z, intensity, template.getByte5678(), (byte) 0, (byte) 0, (byte) 0, (byte) 0,
					(short) 0, 0, time, LASPoint.LAS_COLOR_UNDEFINED, LASPoint.LAS_COLOR_UNDEFINED, LASPoint.LAS_COLOR_UNDEFINED, LASPoint.LAS_COLOR_UNDEFINED, null);
		}
		save(lasPoint, format, file, hasLicense, action, reportable);
	}

	private static void save(LASPoint[] lasPoint, int format, File file, boolean hasLicense, MeasurableAction action, Reportable reportable) {
		if (lasPoint == null || lasPoint.length == 0) {
			reportable.report(4, file.getAbsolutePath() + " 保存する点がありません");
			return;
		}
		if (action != null) {
			action.measureString1 = "保存 " + file.getAbsolutePath();
		}
		int count = new LASWriter().saveLasFile1(null, lasPoint, null, 0, format, null, file, hasLicense, action);
		if (count > 0) {
			reportable.reportSave(file, "点数=" + Fmt.insertComma(count));
		} else {
			reportable.report(4, file.getAbsolutePath() + " を保存できませんでした");
		}
	}
}
