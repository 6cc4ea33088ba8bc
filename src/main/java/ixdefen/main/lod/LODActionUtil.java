package ixdefen.main.lod;

import java.awt.geom.Path2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.util.Reportable;

/**
 * 開いている LOD を使うアクションの共通の処理。標高、見通し、ポリゴンの内外、CSV の書き出し。
 */
class LODActionUtil {

	/** CSV の文字コード */
	static final Charset CSV_CHARSET = Charset.forName("MS932");

	private LODActionUtil() {
	}

	/**
	 * 標高を持つ開いている LOD。無ければ警告して null。
	 * @param appMediator AppMediator
	 * @param menuName 警告の題
	 * @return LOD
	 */
	static LODMediator0 getLodWithTin(AppMediator appMediator, String menuName) {
		if (!appMediator.hasLodTin()) {
			appMediator.showWarningDialog(menuName, "LOD(.lod)を開いてください");
			return null;
		}
		return appMediator.getLodMediator0();
	}

	/**
	 * LOD の標高 (最も高いもの)。
	 * @return 標高. LOD の外ならば NaN
	 */
	static double getAltitude(LODMediator0 lodMediator0, double x, double y) {
		Point3d point3d = new Point3d(x, y, 0.0);
		return lodMediator0.getAltitude(point3d, false) ? point3d.z : Double.NaN;
	}

	/**
	 * 2点の間の見通し。地表が2点を結ぶ線より高いところがあれば見通せない。
	 * @param from 観測点
	 * @param to 目標点
	 * @param blocked 見通せないとき最初に遮る地表の点を入れる
	 * @return 見通せれば true
	 */
	static boolean isVisible(LODMediator0 lodMediator0, Point3d from, Point3d to, Point3d blocked) {
		double length = Math.hypot(to.x - from.x, to.y - from.y);
		int count = (int)Math.min(10000, Math.max(2, Math.ceil(length / 0.5)));
		for (int ii = 1; ii < count; ii++) {
			double t = (double)ii / count;
			double x = from.x + (to.x - from.x) * t;
			double y = from.y + (to.y - from.y) * t;
			double ground = getAltitude(lodMediator0, x, y);
			if (Double.isNaN(ground)) {
				continue;
			}
			double line = from.z + (to.z - from.z) * t;
			if (ground > line) {
				if (blocked != null) {
					blocked.set(x, y, ground);
				}
				return false;
			}
		}
		return true;
	}

	/** 閉じたポリラインの図形 (XY) */
	static Path2D.Double createPath(Polyline3d polygon) {
		double[] x = polygon.getX();
		double[] y = polygon.getY();
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x[0], y[0]);
		for (int ii = 1; ii < polygon.size(); ii++) {
			path.lineTo(x[ii], y[ii]);
		}
		path.closePath();
		return path;
	}

	/**
	 * CSV を書く。試用版は約80%の行だけ書く。
	 * @param file ファイル
	 * @param header 見出しの行
	 * @param rows データの行
	 * @param isLimited 試用版
	 * @param reportable 報告先
	 * @return 書けたら true
	 */
	static boolean writeCsv(File file, String header, ArrayList<String> rows, boolean isLimited, Reportable reportable) {
		int count = 0;
		try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(file.toPath(), CSV_CHARSET))) {
			pw.println(header);
			for (int ii = 0; ii < rows.size(); ii++) {
				if (!ixdefen.util.Util.isLicense80Output(ii, isLimited)) {
					continue;
				}
				pw.println(rows.get(ii));
				count++;
			}
			pw.close();
			if (pw.checkError()) {
				throw new IOException("書き込みエラー");
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " に書き込めません " + e.getMessage());
			return false;
		}
		reportable.reportSave(file, "データの行数=" + ixdefen.util.Fmt.insertComma(count));
		return true;
	}

	/** 出力のファイル名に拡張子が無ければ付ける */
	static File withExtension(String path, String extension) {
		if (!ixdefen.util.StringUtil.isSameExtension(path, extension)) {
			path += "." + extension;
		}
		return new File(path);
	}
}
