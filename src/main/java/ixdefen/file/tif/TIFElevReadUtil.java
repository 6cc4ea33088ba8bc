package ixdefen.file.tif;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.vecmath.Point3d;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)を読む。
 * <p>
 * TIFF(標高)は１バンドの画像で、画素の値が標高。画素の中心が格子点。位置は GeoTIFF のタグ
 * （ModelPixelScale、ModelTiepoint）か、無ければワールドファイル(.tfw)から。
 * 標高が NaN または -999 以下（-3.4028230607370965E38 など）の画素は値なし。
 */
public class TIFElevReadUtil {

	/** これ以下の標高は値なし */
	private static final double UNDEF_ELEVATION = -999.0;

	/**
	 * 画素を読まずに、大きさと位置だけを読む。点の数は全画素の数。
	 * @param file TIFF(標高)
	 * @param reportable 報告先（null 可）
	 * @return 読んだ結果、読めない・位置が無い場合は null
	 */
	public static TIFElevReadInfo readOnlyHeader(File file, Reportable reportable) {
		return read(file, 0, null, null, null, null, null, reportable, false);
	}

	/**
	 * 標高のある画素を１点ずつ pointProcessor に渡す。
	 * @param file TIFF(標高)
	 * @param coordSystemNumber 求める平面直角座標系番号（0 なら問わない）。ファイルに記録された番号と違えば報告する
	 * @param pointProcessor 点の受け手
	 * @param measurableAction 進み具合と中止（null 可）
	 * @param rect2dImage 格子点の範囲を入れる（null 可）
	 * @param rect3d 渡した点の範囲を広げる（null 可）
	 * @param pitchXy 格子の間隔 X, Y を入れる（null 可）
	 * @param reportable 報告先（null 可）
	 * @param isReport 大きさ、間隔、範囲、点の数も報告する場合 true
	 * @return 読んだ結果、読めない・位置が無い・中止した場合は null
	 */
	public static TIFElevReadInfo readElevation(File file, int coordSystemNumber,
		PointProcessor pointProcessor, MeasurableAction measurableAction,
		Rect2d rect2dImage, Rect3d rect3d, double[] pitchXy, Reportable reportable, boolean isReport) {
		return read(file, coordSystemNumber, pointProcessor, measurableAction, rect2dImage, rect3d, pitchXy,
			reportable, isReport);
	}

	/**
	 * 標高のある画素を点の配列にする。
	 * @return 点、読めない・点が無い場合は null
	 */
	public static Point3d[] createPoint3d(File file, int coordSystemNumber, Reportable reportable,
		boolean isReport) {
		final ArrayList<Point3d> list = new ArrayList<Point3d>();
		TIFElevReadInfo info = readElevation(file, coordSystemNumber, new PointProcessor() {
			@Override
			public void processXyz(double x, double y, double z) {
				list.add(new Point3d(x, y, z));
			}
		}, null, null, null, null, reportable, isReport);
		if (info == null || list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * TIFF(標高)１つを格子にする。
	 * @see #createRectGridXy(File[], CheckInfo, Reportable, boolean)
	 */
	public static RectGridXY createRectGridXy(File file, CheckInfo checkInfo, Reportable reportable,
		boolean isReport) {
		return createRectGridXy(new File[] { file }, checkInfo, reportable, isReport);
	}

	/**
	 * いくつかの TIFF(標高)を、全体を覆う１つの格子にする。格子の間隔は最初に読めたファイルのもの。
	 * 間隔の違うファイルは報告して使わない。読んだファイルごとに、外形を checkInfo に足す。
	 * @param files TIFF(標高)
	 * @param checkInfo 読んだファイルの外形（null 可）
	 * @param reportable 報告先（null 可）
	 * @param isReport ファイルごとの大きさなども報告する場合 true
	 * @return 格子、読めるファイルが無い、またはメモリが足りない場合は null
	 */
	public static RectGridXY createRectGridXy(File[] files, CheckInfo checkInfo, Reportable reportable,
		boolean isReport) {
		if (files == null || files.length == 0) {
			ErrorLog.println("TIFElevReadUtil::createRectGridXy no file");
			return null;
		}
		// ヘッダで全体の範囲を求める
		TIFElevReadInfo[] infos = new TIFElevReadInfo[files.length];
		Rect2d rect2dAll = new Rect2d();
		double pitchX = 0;
		double pitchY = 0;
		for (int ii = 0; ii < files.length; ii++) {
			TIFElevReadInfo info = readOnlyHeader(files[ii], reportable);
			if (info == null) {
				continue;
			}
			if (pitchX == 0) {
				pitchX = info.getPitchX();
				pitchY = info.getPitchY();
			} else if (!isSamePitch(pitchX, info.getPitchX()) || !isSamePitch(pitchY, info.getPitchY())) {
				report(reportable, 4, files[ii].getAbsolutePath() + " 格子の間隔 " + info.getPitchX() + " "
					+ info.getPitchY() + " が、" + pitchX + " " + pitchY + " と違うので使いません");
				continue;
			}
			infos[ii] = info;
			rect2dAll.expand(info.getRect2dPoint());
		}
		if (pitchX == 0) {
			return null;
		}
		final RectGridXY rectGridXY;
		try {
			rectGridXY = new RectGridXY(rect2dAll.minX, rect2dAll.minY, rect2dAll.maxX, rect2dAll.maxY,
				pitchX, pitchY, false);
		} catch (OutOfMemoryError e) {
			report(reportable, 4, "TIFF(標高)の格子 " + Fmt.insertComma(
				(long) ((rect2dAll.maxX - rect2dAll.minX) / pitchX + 1) * (long) ((rect2dAll.maxY - rect2dAll.minY) / pitchY + 1))
				+ "点のメモリが足りません");
			return null;
		}
		PointProcessor pointProcessor = new PointProcessor() {
			@Override
			public void processXyz(double x, double y, double z) {
				rectGridXY.addPoint(x, y, z, null);
			}
		};
		for (int ii = 0; ii < files.length; ii++) {
			if (infos[ii] == null) {
				continue;
			}
			Rect3d rect3d = new Rect3d();
			TIFElevReadInfo info = read(files[ii], 0, pointProcessor, null, null, rect3d, null, reportable, isReport);
			if (info == null || checkInfo == null || !rect3d.isValid()) {
				continue;
			}
			checkInfo.addInfo(checkInfo.size() + 1,
				files[ii].getName() + " ポイント数=" + Fmt.insertComma(info.getCountPoint()),
				rect3d.createPolyline3dBox1(), rect3d.createPoint3d(), rect3d.createPolyline3dBox1());
		}
		return rectGridXY;
	}

	/**
	 * 画像の範囲（画素の外側の辺まで）が矩形と重なる TIFF(標高)を選ぶ。
	 * @param files TIFF(標高)
	 * @param rect2d 矩形
	 * @param coordSystemNumber 求める平面直角座標系番号（0 なら問わない）
	 * @param reportable 報告先（null 可）
	 * @param isReport 選んだ数も報告する場合 true
	 * @return 選んだファイル、無ければ null
	 */
	public static File[] selectTifFileRect(File[] files, Rect2d rect2d, int coordSystemNumber,
		Reportable reportable, boolean isReport) {
		if (files == null) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			TIFElevReadInfo info = read(files[ii], coordSystemNumber, null, null, null, null, null, reportable, false);
			if (info == null) {
				continue;
			}
			// 画像の範囲（画素の外側の辺まで）で比べる
			if (info.getRect2dImage().isIntersect(rect2d)) {
				list.add(files[ii]);
			}
		}
		if (isReport) {
			report(reportable, 3, "範囲に重なるTIFF(標高) " + list.size() + " / " + files.length);
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new File[list.size()]);
	}

	/** 間隔が同じか（桁落ちを許す） */
	private static boolean isSamePitch(double pitch0, double pitch1) {
		return Math.abs(pitch0 - pitch1) <= Math.abs(pitch0) * 1.0e-6;
	}

	/**
	 * 読む。pointProcessor が null ならヘッダだけ。
	 */
	private static TIFElevReadInfo read(File file, int coordSystemNumber,
		PointProcessor pointProcessor, MeasurableAction measurableAction,
		Rect2d rect2dImageOut, Rect3d rect3dOut, double[] pitchXyOut, Reportable reportable, boolean isReport) {
		ImageReader imageReader = TIFUtil.createReader(file);
		if (imageReader == null) {
			report(reportable, 4, file.getAbsolutePath() + " TIFF(標高)が読めません");
			return null;
		}
		try {
			int width = imageReader.getWidth(0);
			int height = imageReader.getHeight(0);
			TIFFDirectory directory = TIFFDirectory.createFromMetadata(imageReader.getImageMetadata(0));
			// 位置: GeoTIFF のタグ、無ければワールドファイル
			double[] placement = TIFUtil.getPlacement(directory);
			if (placement == null) {
				File worldFile = TFWDataUtil.getWorldFileFile(file);
				if (worldFile == null) {
					report(reportable, 4, file.getAbsolutePath() + " GeoTIFFの位置情報、ワールドファイルがありません");
					return null;
				}
				TFWData tfwData = new TFWData();
				if (!tfwData.readWorldFile(worldFile.getAbsolutePath(),
					(reportable != null) ? reportable : new SimpleReport())) {
					return null;
				}
				double dotLengthX = Math.abs(tfwData.getDotLengthX());
				double dotLengthY = Math.abs(tfwData.getDotLengthY());
				placement = new double[] { tfwData.getMinX() + dotLengthX / 2, tfwData.getMaxY() - dotLengthY / 2,
					dotLengthX, dotLengthY };
			}
			double x0 = placement[0];
			double y0 = placement[1];
			double pitchX = placement[2];
			double pitchY = placement[3];
			Rect2d rect2dImage = new Rect2d(x0, y0 - pitchY * (height - 1), x0 + pitchX * (width - 1), y0);
			int coordSystemNumberFile = TIFUtil.getCoordSystemNumber(directory);
			if (coordSystemNumber != 0 && coordSystemNumberFile != 0 && coordSystemNumber != coordSystemNumberFile) {
				report(reportable, 4, file.getAbsolutePath() + " TIFF(標高)に記録されている平面直角座標系番号 "
					+ coordSystemNumberFile + " が、" + coordSystemNumber + " と違います");
			}
			if (rect2dImageOut != null) {
				rect2dImageOut.minX = rect2dImage.minX;
				rect2dImageOut.minY = rect2dImage.minY;
				rect2dImageOut.maxX = rect2dImage.maxX;
				rect2dImageOut.maxY = rect2dImage.maxY;
			}
			if (pitchXyOut != null) {
				pitchXyOut[0] = pitchX;
				pitchXyOut[1] = pitchY;
			}
			if (pointProcessor == null) {
				return new TIFElevReadInfo(rect2dImage, pitchX, pitchY, width * height, coordSystemNumberFile);
			}

			// 標高
			Raster raster = imageReader.read(0).getRaster();
			int countPoint = 0;
			if (measurableAction != null) {
				measurableAction.measureCountAll = height;
			}
			for (int jj = 0; jj < height; jj++) {
				if (measurableAction != null) {
					if (measurableAction.measureCanceled) {
						return null;
					}
					measurableAction.measureCountCurrent = jj;
				}
				double y = y0 - pitchY * jj;
				for (int ii = 0; ii < width; ii++) {
					double z = raster.getSampleDouble(ii, jj, 0);
					if (Double.isNaN(z) || z <= UNDEF_ELEVATION) {
						continue;
					}
					double x = x0 + pitchX * ii;
					pointProcessor.processXyz(x, y, z);
					if (rect3dOut != null) {
						rect3dOut.expand(x, y, z);
					}
					countPoint++;
				}
			}
			if (isReport) {
				report(reportable, 3, file.getAbsolutePath() + " 画素数 " + width + " × " + height
					+ " 間隔 " + pitchX + " " + pitchY);
				report(reportable, 3, " 範囲 X " + rect2dImage.minX + " ～ " + rect2dImage.maxX
					+ " Y " + rect2dImage.minY + " ～ " + rect2dImage.maxY);
				report(reportable, 3, " 標高のある点の数 " + Fmt.insertComma(countPoint)
					+ " 平面直角座標系番号 " + coordSystemNumberFile);
			}
			return new TIFElevReadInfo(rect2dImage, pitchX, pitchY, countPoint, coordSystemNumberFile);
		} catch (IOException | IllegalArgumentException e) {
			ErrorLog.println("TIFElevReadUtil::read " + file.getAbsolutePath() + " " + e);
			report(reportable, 4, file.getAbsolutePath() + " TIFF(標高)が読めません");
			return null;
		} finally {
			TIFUtil.dispose(imageReader);
		}
	}

	private static void report(Reportable reportable, int level, String message) {
		if (reportable != null) {
			reportable.report(level, message);
		}
	}
}
