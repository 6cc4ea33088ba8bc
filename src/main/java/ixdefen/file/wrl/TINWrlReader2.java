package ixdefen.file.wrl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.Measurable;

/**
 * VRML(.wrl)の IndexedFaceSet を読み、面を三角形にする<br>
 * Coordinate の point と coordIndex(-1 で面の区切り)を読む。4頂点以上の面は扇形に分ける。
 */
public class TINWrlReader2 implements Measurable {

	/** 座標の並び: 座標軸回転 (X,Y,Z)→(X,Z,Y) */
	public static final int COORD_ROTATE = 0;
	/** 座標の並び: 南北符号反転 (X,Y,Z)→(X,-Z,Y) */
	public static final int COORD_REVERSE = 1;
	/** 座標の並び: 数学 (X,Y,Z)→(X,Y,Z) */
	public static final int COORD_MATH = 2;

	private TriPoint[] triPoint;
	private volatile int countDone;
	private volatile int countAll;
	private volatile boolean isCanceled;
	private volatile boolean isDone;

	/**
	 * 読み込む
	 * @param coordOrderType 座標の並び(COORD_*)
	 * @param isCounterClockwise ファイルの面が反時計回りの場合true、false なら向きを反転する
	 * @return 読めた場合true
	 */
	public boolean readWrlFile(String fileName, int coordOrderType, boolean isCounterClockwise, LandReport landReport) {
		triPoint = null;
		isDone = false;
		try {
			String text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
			if (!text.startsWith("#VRML")) {
				landReport.report(4, fileName + " はVRMLファイルではありません");
				return false;
			}
			ArrayList<TriPoint> list = new ArrayList<TriPoint>();
			int from = 0;
			while (true) {
				int coord = text.indexOf("Coordinate", from);
				if (coord < 0) break;
				if (coord > 0 && Character.isLetter(text.charAt(coord - 1))) {
					from = coord + 1;
					continue;
				}
				double[] value = readArray(text, text.indexOf("point", coord));
				int indexAt = text.indexOf("coordIndex", coord);
				if (value == null || indexAt < 0) {
					landReport.report(4, fileName + " の座標が読めません");
					return false;
				}
				double[] index = readArray(text, indexAt);
				if (index == null) {
					landReport.report(4, fileName + " の coordIndex が読めません");
					return false;
				}
				Point3d[] point = new Point3d[value.length / 3];
				for (int ii = 0; ii < point.length; ii++) {
					double a = value[ii * 3], b = value[ii * 3 + 1], c = value[ii * 3 + 2];
					if (coordOrderType == COORD_ROTATE) point[ii] = new Point3d(a, c, b);
					else if (coordOrderType == COORD_REVERSE) point[ii] = new Point3d(a, -c, b);
					else point[ii] = new Point3d(a, b, c);
				}
				countAll = index.length;
				ArrayList<Integer> face = new ArrayList<Integer>();
				for (int ii = 0; ii <= index.length; ii++) {
					if (isCanceled) return false;
					countDone = ii;
					int k = (ii < index.length) ? (int) index[ii] : -1;
					if (k >= 0) {
						if (k >= point.length) {
							landReport.report(4, fileName + " の頂点番号 " + k + " がありません");
							return false;
						}
						face.add(Integer.valueOf(k));
						continue;
					}
					for (int jj = 1; jj + 1 < face.size(); jj++) {
						Point3d p0 = point[face.get(0)], p1 = point[face.get(jj)], p2 = point[face.get(jj + 1)];
						list.add(isCounterClockwise ? new TriPoint(new Point3d(p0), new Point3d(p1), new Point3d(p2))
								: new TriPoint(new Point3d(p0), new Point3d(p2), new Point3d(p1)));
					}
					face.clear();
				}
				from = indexAt + 1;
			}
			if (!list.isEmpty()) triPoint = list.toArray(new TriPoint[list.size()]);
			return true;
		} catch (IOException e) {
			landReport.report(4, fileName + " の読み込みでエラーが発生しました");
			return false;
		} finally {
			isDone = true;
		}
	}

	/**
	 * キーワードの後の [ ] の中の数(カンマか空白区切り)
	 */
	private static double[] readArray(String text, int at) {
		if (at < 0) return null;
		int open = text.indexOf('[', at);
		int close = text.indexOf(']', open + 1);
		if (open < 0 || close < 0) return null;
		String[] token = text.substring(open + 1, close).trim().split("[\\s,]+");
		if (token.length == 1 && token[0].length() == 0) return new double[0];
		double[] value = new double[token.length];
		try {
			for (int ii = 0; ii < token.length; ii++) value[ii] = Double.parseDouble(token[ii]);
		} catch (NumberFormatException e) {
			return null;
		}
		return value;
	}

	/** 三角形の数 */
	public int getCount() {
		return (triPoint == null) ? 0 : triPoint.length;
	}

	/** 三角形、無い場合はnull */
	public TriPoint[] getTriPoint() {
		return triPoint;
	}

	public int getProgress() {
		if (isDone || countAll == 0) return isDone ? 100 : 0;
		return Math.min(99, (int) ((long) countDone * 100 / countAll));
	}

	public String getActivity() {
		return countDone + " / " + countAll;
	}

	public void stopTask() {
		isCanceled = true;
	}
}
