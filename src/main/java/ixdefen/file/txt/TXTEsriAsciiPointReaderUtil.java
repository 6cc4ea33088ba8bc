package ixdefen.file.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Reportable;

/**
 * ESRI ASCII Raster ファイル(.asc)から格子をつくる。
 */
public class TXTEsriAsciiPointReaderUtil {

	/**
	 * .ascファイル（平面直角座標）を読み、1つの格子にまとめる。格子の間隔はファイルのセルの大きさ。
	 * @param files .ascファイル、nullのときはnull
	 * @param measurable 経過表示と中止、nullでもよい
	 * @param reportable 報告先
	 * @return 格子、読めるファイルがない、セルの大きさが異なる、値が1つもないときはnull
	 */
	public static RectGridXY createRectGridXy(File[] files, MeasurableAction measurable, Reportable reportable) {
		final ArrayList<Point3s> pointList = new ArrayList<Point3s>();
		double cellSize = readPoints(files, measurable, reportable, pointList);
		if (cellSize <= 0.0 || pointList.isEmpty()) {
			return null;
		}
		return RectGridXY.createRectGridXY(pointList.toArray(new Point3s[pointList.size()]), cellSize);
	}

	/**
	 * .ascファイル（経緯度、x が経度、y が緯度）を読み、1つの格子にする。格子の間隔はファイルのセルの大きさ。
	 * @param file .ascファイル
	 * @param measurable 経過表示と中止、nullでもよい
	 * @param reportable 報告先
	 * @return 格子、読めない、値が1つもないときはnull
	 */
	public static RectGridBL createRectGridBl(File file, MeasurableAction measurable, Reportable reportable) {
		return createRectGridBl(new File[] { file }, measurable, reportable);
	}

	/**
	 * 経緯度の.ascファイルを読み、1つの格子にまとめる。
	 * @return 格子、読めるファイルがない、セルの大きさが異なる、値が1つもないときはnull
	 */
	public static RectGridBL createRectGridBl(File[] files, MeasurableAction measurable, Reportable reportable) {
		final ArrayList<Point3s> pointList = new ArrayList<Point3s>();
		double cellSize = readPoints(files, measurable, reportable, pointList);
		if (cellSize <= 0.0 || pointList.isEmpty()) {
			return null;
		}
		return RectGridBLUtil.createRectGridBl(pointList.toArray(new Point3s[pointList.size()]), cellSize, cellSize);
	}

	/**
	 * ファイルを順に読み、値のあるセルの中心を pointList に足す。
	 * @return セルの大きさ、読めなかったときは0
	 */
	static double readPoints(File[] files, MeasurableAction measurable, Reportable reportable, final ArrayList<Point3s> pointList) {
		if (files == null || files.length == 0) {
			return 0.0;
		}
		double cellSize = 0.0;
		PointProcessor processor = new PointProcessor() {
			@Override
			public void processXyz(double x, double y, double z) {
				pointList.add(new Point3s(x, y, z, null));
			}
		};
		for (int ii = 0; ii < files.length; ii++) {
			if (measurable != null) {
				measurable.measureString1 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			}
			TXTEsriAsciiPointReader reader = new TXTEsriAsciiPointReader();
			int startSize = pointList.size();
			if (!reader.readWhole(files[ii], processor, measurable, reportable)) {
				pointList.subList(startSize, pointList.size()).clear();
				if (measurable != null && measurable.measureCanceled) {
					return 0.0;
				}
				continue;
			}
			if (cellSize == 0.0) {
				cellSize = reader.getCellSize();
			} else if (!Geom2d.isSame(cellSize, reader.getCellSize())) {
				reportable.report(4, files[ii].getAbsolutePath() + " CELLSIZE=" + reader.getCellSize()
					+ " が他のファイル(" + cellSize + ")と異なります");
				return 0.0;
			}
		}
		return cellSize;
	}
}
