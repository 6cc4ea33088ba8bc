package ixdefen.main.lod;

import java.awt.geom.Path2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 開いている LOD(.lod) の測定と解析。メニュー名で次のどれかをする。
 * <ul>
 * <li>参照点の傾斜と標高差: 参照点の位置の LOD の標高、傾斜、参照点との標高差を報告する</li>
 * <li>ポリラインによる断面: 選んだポリラインの断面をチェック一覧に出す</li>
 * <li>ポリゴン内の堆積・侵食: 選んだポリゴンの中の LOD の正の部分(堆積)と負の部分(侵食)の体積
 * （標高差の LOD、{@link LODConvertLod2DiffAction} の点から作ったもので使う）</li>
 * <li>点の密度(矩形別): LOD の点(最も詳しい TIN の頂点)の数を矩形ごとに CSV に出す</li>
 * <li>点の密度(ポリゴン内): 選んだポリゴンの中の点の数と密度を報告する</li>
 * </ul>
 */
public class LODDataNodeAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_ALTITUDE = "参照点の傾斜と標高差";
	static final String MENU_SECTION = "ポリラインによる断面";
	static final String MENU_DEPOSIT = "ポリゴン内の堆積・侵食";
	static final String MENU_DENSITY_RECT = "点の密度(矩形別)";
	static final String MENU_DENSITY_POLYGON = "点の密度(ポリゴン内)";
	/** 体積を求める格子の縦横の数 */
	private static final int GRID_DIVISION = 200;
	/** 傾斜を求める差分の距離(m) */
	private static final double SLOPE_DELTA = 0.5;

	private LODDataNodeDialog lodDataNodeDialog;

	/**
	 * @param menuName メニュー名 (処理の種類)
	 * @param appMediator AppMediator
	 */
	public LODDataNodeAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (LODActionUtil.getLodWithTin(appMediator, menuName) == null) {
			return false;
		}
		if (menuName.equals(MENU_ALTITUDE)) {
			if (appMediator.getReferencePoint(0) == null) {
				appMediator.showWarningDialog(menuName, "参照点がありません");
				return false;
			}
			return true;
		}
		if (menuName.equals(MENU_SECTION)) {
			if (appMediator.getSelectManager().getSelectedPolyline() == null) {
				appMediator.showWarningDialog(menuName, "ポリラインを選んでください");
				return false;
			}
			return true;
		}
		if (menuName.equals(MENU_DEPOSIT) || menuName.equals(MENU_DENSITY_POLYGON)) {
			if (appMediator.getSelectManager().getSelectedPolygonAll() == null) {
				appMediator.showWarningDialog(menuName, "閉じたポリライン(ポリゴン)を選んでください");
				return false;
			}
			return true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、CSVには一部のデータを出力します")) {
				return false;
			}
		}
		if (lodDataNodeDialog == null) {
			lodDataNodeDialog = new LODDataNodeDialog(menuName, Util.getClassName(), null, appMediator);
			lodDataNodeDialog.initialize();
			lodDataNodeDialog.pack();
			lodDataNodeDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodDataNodeDialog.initialize();
		}
		lodDataNodeDialog.setVisible(true);
		return lodDataNodeDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する (点の密度(矩形別)) */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (lodDataNodeDialog == null) {
			lodDataNodeDialog = new LODDataNodeDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodDataNodeDialog.updateIni(true, iniFile);
		}
		lodDataNodeDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		if (lodMediator0 == null) {
			landReport.report(4, "LOD(.lod)がありません");
			return true;
		}
		if (menuName.equals(MENU_ALTITUDE)) {
			processAltitudeDifference(appMediator.getReferencePoint(0), lodMediator0, appMediator);
		} else if (menuName.equals(MENU_SECTION)) {
			processSection(lodMediator0, confirmInfo);
		} else if (menuName.equals(MENU_DEPOSIT)) {
			processDeposit(lodMediator0, checkInfo);
		} else if (menuName.equals(MENU_DENSITY_RECT)) {
			processDensityRect(lodMediator0, confirmInfo);
		} else if (menuName.equals(MENU_DENSITY_POLYGON)) {
			processDensityPolygon(lodMediator0, checkInfo);
		}
		return true;
	}

	/**
	 * 点の位置の LOD の標高と傾斜、点との標高差を報告する。
	 * @param point3d 点 (参照点)
	 * @param lodMediator0 LOD
	 * @param appMediator AppMediator
	 */
	public static void processAltitudeDifference(Point3d point3d, LODMediator0 lodMediator0, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		if (point3d == null) {
			landReport.report(4, "参照点がありません");
			return;
		}
		landReport.report(3, "参照点 東=" + Fmt.fmt(point3d.x, 3) + " 北=" + Fmt.fmt(point3d.y, 3) + " 標高=" + Fmt.fmt(point3d.z, 3));
		double z = LODActionUtil.getAltitude(lodMediator0, point3d.x, point3d.y);
		if (Double.isNaN(z)) {
			landReport.report(4, "参照点は LOD の範囲の外です");
			return;
		}
		landReport.report(3, "LODの標高 = " + Fmt.fmt(z, 3) + "m");
		landReport.report(3, "標高差(参照点－LOD) = " + Fmt.fmt(point3d.z - z, 3) + "m");
		// 東西・南北の差分の勾配 (範囲の端では片側の差分)
		double dzdx = gradient(lodMediator0, point3d.x, point3d.y, z, true);
		double dzdy = gradient(lodMediator0, point3d.x, point3d.y, z, false);
		if (Double.isNaN(dzdx) || Double.isNaN(dzdy)) {
			landReport.report(4, "傾斜を求められません");
			return;
		}
		double slope = Math.toDegrees(Math.atan(Math.hypot(dzdx, dzdy)));
		landReport.report(3, "傾斜 = " + Fmt.fmt(slope, 2) + "度");
		if (dzdx != 0.0 || dzdy != 0.0) {
			// 下る向き: 北から時計回りの方位角
			double azimuth = Math.toDegrees(Math.atan2(-dzdx, -dzdy));
			if (azimuth < 0.0) {
				azimuth += 360.0;
			}
			landReport.report(3, "下る向き(北から時計回り) = " + Fmt.fmt(azimuth, 1) + "度");
		}
	}

	private static double gradient(LODMediator0 lodMediator0, double x, double y, double z, boolean isX) {
		double dx = isX ? SLOPE_DELTA : 0.0;
		double dy = isX ? 0.0 : SLOPE_DELTA;
		double plus = LODActionUtil.getAltitude(lodMediator0, x + dx, y + dy);
		double minus = LODActionUtil.getAltitude(lodMediator0, x - dx, y - dy);
		if (!Double.isNaN(plus) && !Double.isNaN(minus)) {
			return (plus - minus) / (2.0 * SLOPE_DELTA);
		}
		if (!Double.isNaN(plus)) {
			return (plus - z) / SLOPE_DELTA;
		}
		if (!Double.isNaN(minus)) {
			return (z - minus) / SLOPE_DELTA;
		}
		return Double.NaN;
	}

	/** 選んだポリラインの断面をチェック一覧に出す */
	private void processSection(LODMediator0 lodMediator0, CheckInfo confirmInfo) {
		Polyline3d polyline = appMediator.getSelectManager().getSelectedPolyline();
		if (polyline == null) {
			landReport.report(4, "ポリラインが選ばれていません");
			return;
		}
		final ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		lodMediator0.processSection(polyline.size(), polyline.getX(), polyline.getY(), new PolylineProcessable() {
			@Override
			public void addPolyline(Polyline3d polyline3d, Object source) {
				list.add(polyline3d);
			}
		});
		if (list.isEmpty()) {
			landReport.report(4, "ポリラインは LOD にかかりません");
			return;
		}
		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		double length = 0.0;
		for (int ii = 0; ii < list.size(); ii++) {
			Polyline3d section = list.get(ii);
			for (double z : section.getZ()) {
				minZ = Math.min(minZ, z);
				maxZ = Math.max(maxZ, z);
			}
			length += section.getLength2D();
			confirmInfo.addInfo(ii + 1, "断面 " + (ii + 1) + " 長さ=" + Fmt.fmt(section.getLength2D(), 3) + "m", section,
					section.getFirstPoint(), section);
		}
		landReport.report(3, "断面の数 = " + list.size());
		landReport.report(3, "断面の長さ(2D)の計 = " + Fmt.fmt(length, 3) + "m");
		landReport.report(3, "標高 最低 = " + Fmt.fmt(minZ, 3) + "m 最高 = " + Fmt.fmt(maxZ, 3) + "m");
	}

	/** 選んだポリゴンの中の正(堆積)と負(侵食)の体積 */
	private void processDeposit(LODMediator0 lodMediator0, CheckInfo checkInfo) {
		Polyline3d[] polygon = appMediator.getSelectManager().getSelectedPolygonAll();
		if (polygon == null) {
			landReport.report(4, "ポリゴンが選ばれていません");
			return;
		}
		for (int kk = 0; kk < polygon.length; kk++) {
			Path2D.Double path = LODActionUtil.createPath(polygon[kk]);
			Rect2d rect = polygon[kk].createRect2d();
			double pitch = Math.max(rect.maxX - rect.minX, rect.maxY - rect.minY) / GRID_DIVISION;
			double cellArea = pitch * pitch;
			double deposit = 0.0;
			double erosion = 0.0;
			double areaDeposit = 0.0;
			double areaErosion = 0.0;
			double areaOut = 0.0;
			for (double y = rect.minY + pitch / 2.0; y < rect.maxY; y += pitch) {
				for (double x = rect.minX + pitch / 2.0; x < rect.maxX; x += pitch) {
					if (!path.contains(x, y)) {
						continue;
					}
					double z = LODActionUtil.getAltitude(lodMediator0, x, y);
					if (Double.isNaN(z)) {
						areaOut += cellArea;
					} else if (z > 0.0) {
						deposit += z * cellArea;
						areaDeposit += cellArea;
					} else if (z < 0.0) {
						erosion += -z * cellArea;
						areaErosion += cellArea;
					}
				}
			}
			String text = "ポリゴン " + (kk + 1) + " 堆積 " + Fmt.fmt(deposit, 3) + "m3 (" + Fmt.fmt(areaDeposit, 3) + "m2) 侵食 "
					+ Fmt.fmt(erosion, 3) + "m3 (" + Fmt.fmt(areaErosion, 3) + "m2)";
			landReport.report(3, text);
			landReport.report(3, " 差し引き(堆積－侵食) = " + Fmt.fmt(deposit - erosion, 3) + "m3 計算の格子の間隔 = " + Fmt.fmt(pitch, 3) + "m");
			if (areaOut > 0.0) {
				landReport.report(4, " LODの外の面積 = " + Fmt.fmt(areaOut, 3) + "m2");
			}
			checkInfo.addInfo(kk + 1, text, polygon[kk], polygon[kk].getFirstPoint(), polygon[kk]);
		}
	}

	/** 開いている LOD の点 (最も詳しい TIN の頂点、重なりは1つ) */
	static ArrayList<Point3d> collectPoint(LODMediator0 lodMediator0) {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		HashSet<String> seen = new HashSet<String>();
		LODMediator1[] lodMediator1 = lodMediator0.getLodMediator1();
		if (lodMediator1 == null) {
			return list;
		}
		for (LODMediator1 mediator : lodMediator1) {
			if (mediator.getLodDataNode() != null) {
				collectPoint(mediator.getLodDataNode(), seen, list);
			}
		}
		return list;
	}

	private static void collectPoint(LODDataNode node, HashSet<String> seen, ArrayList<Point3d> list) {
		if (node.isLeaf()) {
			for (TriPoint t : node.getTriPoint()) {
				for (Point3d p : new Point3d[] { t.apex0, t.apex1, t.apex2 }) {
					if (seen.add(p.x + "," + p.y + "," + p.z)) {
						list.add(new Point3d(p));
					}
				}
			}
			node.freeTriPoint();
			return;
		}
		for (LODDataNode child : node.getChild()) {
			collectPoint(child, seen, list);
		}
	}

	/** 点の数を矩形ごとに CSV に出す */
	private void processDensityRect(LODMediator0 lodMediator0, CheckInfo confirmInfo) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、CSVには一部のデータを出力します");
		}
		lodDataNodeDialog.processReport(landReport);
		double size = lodDataNodeDialog.getCellSize();
		ArrayList<Point3d> point = collectPoint(lodMediator0);
		HashMap<String, int[]> count = new HashMap<String, int[]>();
		ArrayList<String> order = new ArrayList<String>();
		for (Point3d p : point) {
			long ix = (long)Math.floor(p.x / size);
			long iy = (long)Math.floor(p.y / size);
			String key = ix + "," + iy;
			int[] c = count.get(key);
			if (c == null) {
				c = new int[1];
				count.put(key, c);
				order.add(key);
			}
			c[0]++;
		}
		java.util.Collections.sort(order, new java.util.Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				String[] sa = a.split(",");
				String[] sb = b.split(",");
				int c = Long.compare(Long.parseLong(sa[1]), Long.parseLong(sb[1]));
				return (c != 0) ? c : Long.compare(Long.parseLong(sa[0]), Long.parseLong(sb[0]));
			}
		});
		ArrayList<String> rows = new ArrayList<String>();
		for (String key : order) {
			String[] s = key.split(",");
			double minX = Long.parseLong(s[0]) * size;
			double minY = Long.parseLong(s[1]) * size;
			int c = count.get(key)[0];
			rows.add(Fmt.fmt(minX, 3) + "," + Fmt.fmt(minY, 3) + "," + Fmt.fmt(minX + size, 3) + "," + Fmt.fmt(minY + size, 3)
					+ "," + c + "," + Fmt.fmt(c / (size * size), 6));
		}
		landReport.report(3, "点の数 = " + Fmt.insertComma(point.size()) + " 点のある矩形の数 = " + Fmt.insertComma(rows.size()));
		LODActionUtil.writeCsv(LODActionUtil.withExtension(lodDataNodeDialog.getSaveCsv(), "csv"),
				"東の最小,北の最小,東の最大,北の最大,点の数,密度(点/m2)", rows, !hasLicense, landReport);
	}

	/** 選んだポリゴンの中の点の数と密度 */
	private void processDensityPolygon(LODMediator0 lodMediator0, CheckInfo checkInfo) {
		Polyline3d[] polygon = appMediator.getSelectManager().getSelectedPolygonAll();
		if (polygon == null) {
			landReport.report(4, "ポリゴンが選ばれていません");
			return;
		}
		ArrayList<Point3d> point = collectPoint(lodMediator0);
		for (int kk = 0; kk < polygon.length; kk++) {
			Path2D.Double path = LODActionUtil.createPath(polygon[kk]);
			int count = 0;
			for (Point3d p : point) {
				if (path.contains(p.x, p.y)) {
					count++;
				}
			}
			double area = Math.abs(polygon[kk].getArea2D());
			String text = "ポリゴン " + (kk + 1) + " 点の数=" + Fmt.insertComma(count) + " 面積=" + Fmt.fmt(area, 3) + "m2 密度="
					+ Fmt.fmt(area > 0.0 ? count / area : 0.0, 6) + "点/m2";
			landReport.report(3, text);
			checkInfo.addInfo(kk + 1, text, polygon[kk], polygon[kk].getFirstPoint(), polygon[kk]);
		}
	}
}
