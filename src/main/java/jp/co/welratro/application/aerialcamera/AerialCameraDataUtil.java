package jp.co.welratro.application.aerialcamera;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 航空カメラの撮影記録を読み、写真の範囲（基準面と地形）を求める。
 */
public class AerialCameraDataUtil {

	/** 地形での写真の範囲で、写真の辺を分ける数 */
	private static final int DIVISION_EDGE = 10;

	/** 基準面を地形とするときの、写真の範囲の外へ広げる割合 */
	private static final double MARGIN_RATIO = 0.1;

	/**
	 * 撮影記録(TXT)を読む。１行が１枚の写真で「コース番号, 写真番号, X, Y, Z」（カンマ、空白、タブ区切り）。
	 * コース番号とX,Y,Zが数値でない行（見出しなど）は読み飛ばす。写真はファイルの順（撮影順）、
	 * コースはコース番号順に並べる。写真番号の数値は末尾の数字（無ければコース内の順番）。
	 * @param file 撮影記録(TXT)
	 * @param checkInfo 同じコースで同じ写真番号の写真を記録する
	 * @param confirmInfo 写真が１枚だけのコースを記録する
	 * @param landReport レポート
	 * @return 撮影点が無いか読めなければ null
	 */
	public static AerialCameraData processOpenTxt0(File file, CheckInfo checkInfo, CheckInfo confirmInfo, LandReport landReport) {
		String[] lines = TXTFileUtil.readTxtToStrings(file, landReport);
		if (lines == null) return null;
		TreeMap<Integer, ArrayList<AerialCameraPoint>> courseMap = new TreeMap<Integer, ArrayList<AerialCameraPoint>>();
		TreeMap<Integer, HashSet<String>> idMap = new TreeMap<Integer, HashSet<String>>();
		int skipped = 0;
		for (int ii = 0; ii < lines.length; ii++) {
			String[] token = StringUtil.parseAnyToString(lines[ii], ", \t");
			if (token.length == 0) continue;
			if (token.length < 5 || !StringUtil.isNumber(token[0])
				|| !StringUtil.isNumberExponent(token[2]) || !StringUtil.isNumberExponent(token[3]) || !StringUtil.isNumberExponent(token[4])) {
				landReport.report(3, file.getName() + " " + (ii + 1) + "行目は撮影点ではないので読み飛ばします: " + lines[ii]);
				skipped++;
				continue;
			}
			int course = (int)Double.parseDouble(token[0]);
			ArrayList<AerialCameraPoint> list = courseMap.get(course);
			if (list == null) {
				list = new ArrayList<AerialCameraPoint>();
				courseMap.put(course, list);
				idMap.put(course, new HashSet<String>());
			}
			String id = token[1];
			AerialCameraPoint point = new AerialCameraPoint(id, getPhotoNumber(id, list.size() + 1),
				Double.parseDouble(token[2]), Double.parseDouble(token[3]), Double.parseDouble(token[4]));
			if (!idMap.get(course).add(id)) {
				checkInfo.addInfo("コース " + course + " に同じ写真番号 " + id + " があります", point,
					new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ()));
			}
			list.add(point);
		}
		if (courseMap.isEmpty()) {
			landReport.report(4, file.getAbsolutePath() + " に撮影点がありません");
			return null;
		}
		AerialCameraLine[] aerialCameraLine = new AerialCameraLine[courseMap.size()];
		int index = 0;
		int count = 0;
		for (Map.Entry<Integer, ArrayList<AerialCameraPoint>> entry : courseMap.entrySet()) {
			ArrayList<AerialCameraPoint> list = entry.getValue();
			AerialCameraPoint[] point = list.toArray(new AerialCameraPoint[list.size()]);
			if (point.length == 1) {
				confirmInfo.addInfo("コース " + entry.getKey() + " は写真が１枚なので、オーバーラップを計算しません", point[0],
					new Point3d(point[0].getCoordX(), point[0].getCoordY(), point[0].getCoordZ()));
			}
			aerialCameraLine[index++] = new AerialCameraLine(entry.getKey(), point);
			count += point.length;
		}
		landReport.report(3, "コース数=" + aerialCameraLine.length + " 撮影点数=" + count
			+ (skipped > 0 ? " 読み飛ばした行数=" + skipped : ""));
		return new AerialCameraData(aerialCameraLine);
	}

	/** 写真番号の末尾の数字。無ければ order */
	private static int getPhotoNumber(String id, int order) {
		int end = id.length();
		int start = end;
		while (start > 0 && Character.isDigit(id.charAt(start - 1))) start--;
		// int に収まらない長さは末尾の９桁
		if (end - start > 9) start = end - 9;
		if (start == end) return order;
		return Integer.parseInt(id.substring(start, end));
	}

	/**
	 * 写真の四隅を通る光線と基準面の交点で、基準面での写真の範囲を求める。
	 * @param f 焦点距離(mm)
	 * @param x 画像の幅(mm)。進行方向に直交する向き
	 * @param y 画像の高さ(mm)。進行方向
	 * @param planeRef 基準面
	 * @param checkInfo 撮影位置が基準面より上に無い写真を記録する
	 */
	public static void processSetPyramidRef(AerialCameraData aerialCameraData, double f, double x, double y,
			Plane3d planeRef, CheckInfo checkInfo) {
		// 左上、右上、右下、左下
		double[][] corner = { { -x / 2, y / 2 }, { x / 2, y / 2 }, { x / 2, -y / 2 }, { -x / 2, -y / 2 } };
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		for (int ii = 0; ii < aerialCameraLine.length; ii++) {
			AerialCameraPoint[] point = aerialCameraLine[ii].getAerialCameraPoint();
			for (int jj = 0; jj < point.length; jj++) {
				Point3d[] ground = new Point3d[corner.length];
				for (int kk = 0; kk < corner.length && ground != null; kk++) {
					double[] d = point[jj].getRayDirection(corner[kk][0], corner[kk][1], f);
					ground[kk] = getIntersection(planeRef, point[jj], d);
					if (ground[kk] == null) ground = null;
				}
				if (ground == null) {
					checkInfo.addInfo("写真 " + point[jj].getStringID() + " の撮影位置が基準面より上にありません", point[jj],
						new Point3d(point[jj].getCoordX(), point[jj].getCoordY(), point[jj].getCoordZ()));
					continue;
				}
				Polyline3d ring = new Polyline3d(corner.length + 1);
				for (int kk = 0; kk < corner.length; kk++) ring.add(ground[kk]);
				ring.add(ground[0]);
				point[jj].polyline3dRef = ring;
				point[jj].widthRef = ground[0].distance(ground[1]);
				point[jj].heightRef = ground[1].distance(ground[2]);
			}
		}
	}

	/** 撮影位置からの光線と平面の交点。平面が撮影位置の前（光線の向き）に無ければ null */
	private static Point3d getIntersection(Plane3d plane, AerialCameraPoint point, double[] d) {
		double a = plane.getParameterA(), b = plane.getParameterB(), c = plane.getParameterC();
		double denominator = a * d[0] + b * d[1] + c * d[2];
		if (denominator == 0) return null;
		double t = -(a * point.getCoordX() + b * point.getCoordY() + c * point.getCoordZ() + plane.getParameterD()) / denominator;
		if (t <= 0) return null;
		return new Point3d(point.getCoordX() + d[0] * t, point.getCoordY() + d[1] * t, point.getCoordZ() + d[2] * t);
	}

	/**
	 * 地形の TIN を作る。TIN のフォルダ（または TIN(.txt)）が空ならば、基準面の高さの平面
	 * （写真の範囲を１割広げた矩形の三角形２つ）を地形とする。
	 * @param referencePlaneHeight 基準面の高さ
	 * @param openTinTxt 地表面の TIN(.txt)のフォルダ
	 * @param isExpandTin TIN の外は expandTinElevation の標高とするか
	 * @param expandTinElevation TIN の外の標高
	 * @param measurableAction 読み込みの進み具合を知らせる
	 * @param checkInfo 撮影位置の直下が TIN の外にある写真を記録する
	 * @param confirmInfo 写真の範囲の隅が TIN の外にある写真を記録する
	 * @return 作れなければ null
	 */
	public static TriPointTile processCreateTriPointTileDem(AerialCameraData aerialCameraData, double referencePlaneHeight,
			String openTinTxt, boolean isExpandTin, double expandTinElevation,
			MeasurableAction measurableAction, CheckInfo checkInfo, CheckInfo confirmInfo, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		aerialCameraData.elevationOutsideTin = isExpandTin ? expandTinElevation : Double.NaN;
		Rect2d rect2d = new Rect2d();
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		for (int ii = 0; ii < aerialCameraLine.length; ii++) {
			AerialCameraPoint[] point = aerialCameraLine[ii].getAerialCameraPoint();
			for (int jj = 0; jj < point.length; jj++) {
				Polyline3d ref = point[jj].polyline3dRef;
				if (ref != null) rect2d.expand(ref.size(), ref.getX(), ref.getY());
			}
		}
		if (openTinTxt == null || openTinTxt.trim().length() == 0) {
			if (!rect2d.isValid()) return null;
			double mx = (rect2d.maxX - rect2d.minX) * MARGIN_RATIO;
			double my = (rect2d.maxY - rect2d.minY) * MARGIN_RATIO;
			double z = referencePlaneHeight;
			Point3d p0 = new Point3d(rect2d.minX - mx, rect2d.minY - my, z);
			Point3d p1 = new Point3d(rect2d.maxX + mx, rect2d.minY - my, z);
			Point3d p2 = new Point3d(rect2d.maxX + mx, rect2d.maxY + my, z);
			Point3d p3 = new Point3d(rect2d.minX - mx, rect2d.maxY + my, z);
			landReport.report(3, "地形は基準面 Z=" + Fmt.fmt(z, 3) + " とします");
			return TriPointTileUtil.createTriPointTile(new TriPoint[] { new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3) });
		}
		File fileTin = new File(openTinTxt.trim());
		File[] files;
		if (fileTin.isDirectory()) {
			files = fileTin.listFiles((dir, name) -> name.toLowerCase().endsWith(".txt"));
			if (files != null) java.util.Arrays.sort(files);
		} else if (fileTin.isFile()) {
			files = new File[] { fileTin };
		} else {
			landReport.report(4, "地表面の TIN(.txt)のフォルダ " + fileTin.getAbsolutePath() + " がありません");
			return null;
		}
		if (files == null || files.length == 0) {
			landReport.report(4, fileTin.getAbsolutePath() + " にTIN(.txt)がありません");
			return null;
		}
		TriPointTile triPointTile = TINTxtReaderUtil.createTriPointTileInRectangle(files, null, measurableAction, landReport);
		if (triPointTile == null) return null;
		// 撮影位置の直下、写真の範囲（基準面）の隅が TIN の外にある写真
		for (int ii = 0; ii < aerialCameraLine.length; ii++) {
			AerialCameraPoint[] point = aerialCameraLine[ii].getAerialCameraPoint();
			for (int jj = 0; jj < point.length; jj++) {
				Polyline3d ref = point[jj].polyline3dRef;
				if (ref == null) continue;
				if (!triPointTile.isInTriangle(point[jj].getCoordX(), point[jj].getCoordY())) {
					checkInfo.addInfo("写真 " + point[jj].getStringID() + " の撮影位置の直下が地形の TIN の外にあります", point[jj],
						new Point3d(point[jj].getCoordX(), point[jj].getCoordY(), point[jj].getCoordZ()));
					continue;
				}
				for (int kk = 0; kk < ref.size() - 1; kk++) {
					if (triPointTile.isInTriangle(ref.getX()[kk], ref.getY()[kk])) continue;
					String message = "写真 " + point[jj].getStringID() + " の範囲の一部が地形の TIN の外にあります";
					if (isExpandTin) message = message + "（TIN の外は Z=" + Fmt.fmt(expandTinElevation, 3) + "）";
					confirmInfo.addInfo(message, point[jj], new Point3d(ref.getX()[kk], ref.getY()[kk], ref.getZ()[kk]));
					break;
				}
			}
		}
		return triPointTile;
	}

	/**
	 * 写真の辺を通る光線と地形の交点で、地形での写真の範囲を求める。TIN の外に出る光線は、
	 * TIN の外の標高が決まっていればその高さの平面との交点とし、決まっていなければその写真の範囲は作らない。
	 * @param f 焦点距離(mm)
	 * @param x 画像の幅(mm)。進行方向に直交する向き
	 * @param y 画像の高さ(mm)。進行方向
	 * @param triPointTile 地形
	 * @param measurableAction 進み具合を知らせる
	 * @param checkInfo 地形での範囲が作れない写真を記録する
	 */
	public static void processSetPyramidDem(AerialCameraData aerialCameraData, double f, double x, double y,
			TriPointTile triPointTile, MeasurableAction measurableAction, CheckInfo checkInfo) {
		double outside = aerialCameraData.elevationOutsideTin;
		double zLow = triPointTile.getRect3d().minZ;
		if (!Double.isNaN(outside)) zLow = Math.min(zLow, outside);
		zLow = zLow - 1;
		Plane3d planeOutside = Double.isNaN(outside) ? null : new Plane3d(outside);
		if (measurableAction != null) {
			measurableAction.measureCountAll = aerialCameraData.getCountPoint();
			measurableAction.measureCountCurrent = 0;
		}
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		for (int ii = 0; ii < aerialCameraLine.length; ii++) {
			AerialCameraPoint[] point = aerialCameraLine[ii].getAerialCameraPoint();
			for (int jj = 0; jj < point.length; jj++) {
				if (measurableAction != null) {
					if (measurableAction.measureCanceled) return;
					measurableAction.measureCountCurrent++;
					measurableAction.measureString1 = "LINE=" + aerialCameraLine[ii].getLineNumber() + " " + point[jj].getStringID();
				}
				Point3d[] top = new Point3d[DIVISION_EDGE + 1];
				Point3d[] right = new Point3d[DIVISION_EDGE + 1];
				Point3d[] bottom = new Point3d[DIVISION_EDGE + 1];
				Point3d[] left = new Point3d[DIVISION_EDGE + 1];
				boolean isOK = point[jj].getCoordZ() > zLow;
				for (int kk = 0; kk <= DIVISION_EDGE && isOK; kk++) {
					double s = (double)kk / DIVISION_EDGE;
					top[kk] = getGround(point[jj], -x / 2 + x * s, y / 2, f, zLow, triPointTile, planeOutside);
					right[kk] = getGround(point[jj], x / 2, y / 2 - y * s, f, zLow, triPointTile, planeOutside);
					bottom[kk] = getGround(point[jj], x / 2 - x * s, -y / 2, f, zLow, triPointTile, planeOutside);
					left[kk] = getGround(point[jj], -x / 2, -y / 2 + y * s, f, zLow, triPointTile, planeOutside);
					isOK = top[kk] != null && right[kk] != null && bottom[kk] != null && left[kk] != null;
				}
				if (!isOK) {
					checkInfo.addInfo("写真 " + point[jj].getStringID() + " の範囲が地形の TIN の外にかかるので、地形での範囲を作れません", point[jj],
						new Point3d(point[jj].getCoordX(), point[jj].getCoordY(), point[jj].getCoordZ()));
					continue;
				}
				point[jj].setDem(top, right, bottom, left);
			}
		}
	}

	/** 写真上の点(u,v)を通る光線と地形の交点。無ければ TIN の外の平面との交点、それも無ければ null */
	private static Point3d getGround(AerialCameraPoint point, double u, double v, double f, double zLow,
			TriPointTile triPointTile, Plane3d planeOutside) {
		double[] d = point.getRayDirection(u, v, f);
		double t = (point.getCoordZ() - zLow) / f;
		Segment3d segment3d = new Segment3d(point.getCoordX(), point.getCoordY(), point.getCoordZ(),
			point.getCoordX() + d[0] * t, point.getCoordY() + d[1] * t, point.getCoordZ() + d[2] * t);
		Point4d result = new Point4d();
		if (triPointTile.getIntersectionNear3D(segment3d, result) != null) {
			return new Point3d(result.x, result.y, result.z);
		}
		if (planeOutside == null) return null;
		return getIntersection(planeOutside, point, d);
	}
}
