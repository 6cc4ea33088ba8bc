package ixdefen.file.wrl;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Util;

/**
 * TINの三角形を VRML97(.wrl)の IndexedFaceSet で書き出す<br>
 * 画像を貼る場合は、画像の範囲矩形から各頂点のテクスチャ座標を求める。
 */
public class TINWrlWriter implements Measurable {

	private static final int DECIMAL_PLACE = 3;
	private static final Color COLOR_DEFAULT = new Color(204, 204, 204);

	private ArrayList<TriPoint> triPointList;
	/** 範囲 */
	private double minX, minY, maxX, maxY;
	private volatile int countDone;
	private volatile boolean isCanceled;
	private volatile boolean isDone;

	/**
	 * @param triPointList 三角形
	 * @param minX 範囲
	 */
	public TINWrlWriter(ArrayList<TriPoint> triPointList, double minX, double minY, double maxX, double maxY) {
		this.triPointList = triPointList;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * 書き出す
	 * @param fileName 出力ファイル
	 * @param imageFileName 貼る画像のファイル名(無い場合はnull)
	 * @param imageRect 画像の範囲(画像が無い場合はnull)
	 * @param isCoordRotate 座標軸を回転して(x,y,z)を(X,Z,Y)として書く場合true
	 * @param isCoordReverse 南北符号を反転して(x,y,z)を(X,Z,-Y)として書く場合true
	 * @param landReport 報告先
	 * @param isLimited 制限付き(ライセンスなし)の場合true、三角形の約80%を書き出す
	 * @return 書き出せた場合true
	 */
	public boolean writeWrlFile(String fileName, String imageFileName, Rect2d imageRect, boolean isCoordRotate,
			boolean isCoordReverse, LandReport landReport, boolean isLimited) {
		isDone = false;
		countDone = 0;
		float[] rgb = COLOR_DEFAULT.getRGBColorComponents(null);
		boolean hasImage = imageFileName != null && imageRect != null && imageRect.isValid();
		StringBuilder sbPoint = new StringBuilder();
		StringBuilder sbIndex = new StringBuilder();
		StringBuilder sbTexture = new StringBuilder();
		int vertex = 0;
		try {
			for (int ii = 0; ii < triPointList.size(); ii++) {
				if (isCanceled) {
					landReport.report(4, fileName + " 書き出しをキャンセルしました");
					return false;
				}
				countDone = ii;
				if (!Util.isLicense80Output(ii, isLimited)) continue;
				TriPoint triPoint = triPointList.get(ii);
				javax.vecmath.Point3d[] apex = { triPoint.apex0, triPoint.apex1, triPoint.apex2 };
				for (javax.vecmath.Point3d p : apex) {
					double a = (isCoordRotate || isCoordReverse) ? p.z : p.y;
					double b = isCoordRotate ? p.y : isCoordReverse ? -p.y : p.z;
					sbPoint.append("        ").append(Fmt.fmt(p.x, DECIMAL_PLACE)).append(' ')
							.append(Fmt.fmt(a, DECIMAL_PLACE)).append(' ').append(Fmt.fmt(b, DECIMAL_PLACE)).append(",\n");
					if (hasImage) {
						double u = (p.x - imageRect.minX) / (imageRect.maxX - imageRect.minX);
						double v = (p.y - imageRect.minY) / (imageRect.maxY - imageRect.minY);
						sbTexture.append("        ").append(Fmt.fmt(u, 6)).append(' ').append(Fmt.fmt(v, 6)).append(",\n");
					}
				}
				sbIndex.append("        ").append(vertex).append(", ").append(vertex + 1).append(", ")
						.append(vertex + 2).append(", -1,\n");
				vertex += 3;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("#VRML V2.0 utf8\n");
			sb.append("# range ").append(Fmt.fmt(minX, DECIMAL_PLACE)).append(' ').append(Fmt.fmt(minY, DECIMAL_PLACE))
					.append(' ').append(Fmt.fmt(maxX, DECIMAL_PLACE)).append(' ').append(Fmt.fmt(maxY, DECIMAL_PLACE))
					.append('\n');
			sb.append("Shape {\n");
			sb.append("  appearance Appearance {\n");
			sb.append("    material Material { diffuseColor ").append(Fmt.fmt(rgb[0], 3)).append(' ')
					.append(Fmt.fmt(rgb[1], 3)).append(' ').append(Fmt.fmt(rgb[2], 3)).append(" }\n");
			if (hasImage) {
				sb.append("    texture ImageTexture { url \"").append(imageFileName).append("\" }\n");
			}
			sb.append("  }\n");
			sb.append("  geometry IndexedFaceSet {\n");
			sb.append("    solid FALSE\n");
			sb.append("    coord Coordinate {\n      point [\n").append(sbPoint).append("      ]\n    }\n");
			sb.append("    coordIndex [\n").append(sbIndex).append("    ]\n");
			if (hasImage) {
				sb.append("    texCoord TextureCoordinate {\n      point [\n").append(sbTexture).append("      ]\n    }\n");
			}
			sb.append("  }\n}\n");
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			pw.print(sb.toString());
			pw.close();
			if (pw.checkError()) {
				landReport.report(4, fileName + " の書き込みでエラーが発生しました");
				return false;
			}
		} catch (IOException e) {
			landReport.report(4, fileName + " に書き込めません");
			ErrorLog.println("TINWrlWriter::writeWrlFile IOException " + e.getMessage());
			return false;
		} finally {
			isDone = true;
		}
		landReport.reportSave(new java.io.File(fileName), "三角ポリゴン数=" + Fmt.insertComma(vertex / 3));
		return true;
	}

	public int getProgress() {
		if (isDone || triPointList.isEmpty()) return 100;
		return Math.min(99, (int) ((long) countDone * 100 / triPointList.size()));
	}

	public String getActivity() {
		return countDone + " / " + triPointList.size();
	}

	public void stopTask() {
		isCanceled = true;
	}
}
