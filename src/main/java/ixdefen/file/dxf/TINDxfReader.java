package ixdefen.file.dxf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXF ファイルの 3DFACE を三角形として読む。
 * <p>グループコードと値の行の組を順に読み、3DFACE の4つの頂点（10/20/30 から 13/23/33）を集める。
 * 4点目が3点目と違う面は2つの三角形にする。</p>
 */
public class TINDxfReader {

	private final ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();

	/**
	 * DXF ファイルを読む。
	 * @param fullName DXF ファイル
	 * @param isSkipFlat true ならば面積のない（頂点が一直線の）三角形を捨てる
	 * @param reportable 報告先
	 * @return 読めたとき true
	 */
	public boolean readDxfFile(String fullName, boolean isSkipFlat, Reportable reportable) {
		triPointList.clear();
		File file = new File(fullName);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), EncodingSet.ENCODING_WINDOWS_31J))) {
			double[][] vertex = null;
			String codeLine;
			while ((codeLine = reader.readLine()) != null) {
				String value = reader.readLine();
				if (value == null) {
					break;
				}
				codeLine = codeLine.trim();
				value = value.trim();
				if (!StringUtil.isIntegerNumber(codeLine)) {
					reportable.report(4, file.getAbsolutePath() + " グループコード[" + codeLine + "]が数値ではありません");
					return false;
				}
				int code = Integer.parseInt(codeLine);
				if (code == 0) {
					if (vertex != null) {
						addFace(vertex, isSkipFlat);
					}
					vertex = value.equals("3DFACE") ? new double[4][3] : null;
					continue;
				}
				if (vertex == null) {
					continue;
				}
				if (code >= 10 && code <= 13) {
					vertex[code - 10][0] = StringUtil.parseDouble(value);
				} else if (code >= 20 && code <= 23) {
					vertex[code - 20][1] = StringUtil.parseDouble(value);
				} else if (code >= 30 && code <= 33) {
					vertex[code - 30][2] = StringUtil.parseDouble(value);
				}
			}
			if (vertex != null) {
				addFace(vertex, isSkipFlat);
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return false;
		}
		return true;
	}

	private void addFace(double[][] v, boolean isSkipFlat) {
		addTriangle(v[0], v[1], v[2], isSkipFlat);
		if (v[3][0] != v[2][0] || v[3][1] != v[2][1] || v[3][2] != v[2][2]) {
			addTriangle(v[0], v[2], v[3], isSkipFlat);
		}
	}

	private void addTriangle(double[] a, double[] b, double[] c, boolean isSkipFlat) {
		TriPoint triPoint = new TriPoint(new Point3d(a), new Point3d(b), new Point3d(c));
		if (isSkipFlat && triPoint.getArea2D() <= 0.0 && triPoint.getArea3D() <= 0.0) {
			return;
		}
		triPointList.add(triPoint);
	}

	/** 読んだ三角形の数 */
	public int getCount() {
		return triPointList.size();
	}

	/** 読んだ三角形 */
	public TriPoint[] createTriPoint() {
		return triPointList.toArray(new TriPoint[triPointList.size()]);
	}
}
