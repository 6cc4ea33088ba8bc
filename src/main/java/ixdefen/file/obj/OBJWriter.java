package ixdefen.file.obj;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Wavefront OBJ(.obj と材質の .mtl)を書き出す<br>
 * 三角形をグループごとに集め、同じ座標の頂点は1つにまとめる。座標は平面直角座標(X:東 Y:北 Z:標高)のまま書く。
 */
public class OBJWriter {

	/** グループ名を指定しない三角形のグループ */
	private static final String GROUP_DEFAULT = "default";
	/** 座標の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/** 範囲(ファイルの見出しに書く) */
	private Rect2d rect2d;
	/** グループ名と材質名 */
	private LinkedHashMap<String, String> groupMaterial = new LinkedHashMap<String, String>();
	/** 材質名と mtl の記述 */
	private LinkedHashMap<String, String> material = new LinkedHashMap<String, String>();
	/** グループごとの三角形とテクスチャを使うか */
	private LinkedHashMap<String, ArrayList<TriPoint>> groupTriPoint = new LinkedHashMap<String, ArrayList<TriPoint>>();
	private HashMap<String, Boolean> groupTexture = new HashMap<String, Boolean>();
	/** 三角形の数 */
	private int count;

	/**
	 * @param rect2d 範囲
	 * @param capacity 予定する三角形の数
	 */
	public OBJWriter(Rect2d rect2d, int capacity) {
		this.rect2d = rect2d;
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(Math.max(16, capacity));
		groupTriPoint.put(GROUP_DEFAULT, list);
	}

	/**
	 * 色と透明度(d)の材質
	 */
	public void addMaterial(String name, Color color, double transparency) {
		material.put(name, createKd(name, color) + "d " + Fmt.fmt(transparency, 3) + "\n");
	}

	/**
	 * 色とテクスチャ画像(map_Kd)の材質
	 */
	public void addMaterial(String name, Color color, String texturePath) {
		material.put(name, createKd(name, color) + "d 1.000\nmap_Kd " + texturePath + "\n");
	}

	private static String createKd(String name, Color color) {
		float[] rgb = color.getRGBColorComponents(null);
		return "newmtl " + name + "\n" + "Kd " + Fmt.fmt(rgb[0], 3) + " " + Fmt.fmt(rgb[1], 3) + " "
				+ Fmt.fmt(rgb[2], 3) + "\n" + "Ka 0.000 0.000 0.000\n";
	}

	/**
	 * グループを作り、材質を割り当てる
	 */
	public void addGroup(String group, String materialName) {
		groupMaterial.put(group, materialName);
		if (!groupTriPoint.containsKey(group)) {
			groupTriPoint.put(group, new ArrayList<TriPoint>());
		}
	}

	/**
	 * 既定のグループに三角形を加える
	 */
	public void addTriPoint(TriPoint triPoint) {
		addTriPoint(GROUP_DEFAULT, triPoint, false);
	}

	/**
	 * グループに三角形を加える
	 * @param hasTexture 三角形のテクスチャ座標を書く場合true
	 */
	public void addTriPoint(String group, TriPoint triPoint, boolean hasTexture) {
		ArrayList<TriPoint> list = groupTriPoint.get(group);
		if (list == null) {
			list = new ArrayList<TriPoint>();
			groupTriPoint.put(group, list);
		}
		list.add(triPoint);
		if (hasTexture) groupTexture.put(group, Boolean.TRUE);
		count++;
	}

	/**
	 * グループに三角形を加える
	 * @param hasTexture 三角形のテクスチャ座標を書く場合true
	 */
	public void addTriPoint(String group, TriPoint[] triPoint, boolean hasTexture) {
		for (TriPoint t : triPoint) addTriPoint(group, t, hasTexture);
	}

	/**
	 * 書き出す。材質があれば同じ名前の .mtl も書く
	 * @param description 報告に添える文字列
	 * @param isLimited 制限付き(ライセンスなし)の場合true、三角形の約80%を書き出す
	 * @return 書き出せた場合true
	 */
	public boolean writeObjFile(String fileName, LandReport landReport, String description, boolean isLimited) {
		File file = new File(fileName);
		String mtlName = StringUtil.getBodyName(file.getName()) + ".mtl";
		StringBuilder sb = new StringBuilder();
		sb.append("# ").append(file.getName()).append('\n');
		if (rect2d != null && rect2d.isValid()) {
			sb.append("# range ").append(Fmt.fmt(rect2d.minX, DECIMAL_PLACE)).append(' ')
					.append(Fmt.fmt(rect2d.minY, DECIMAL_PLACE)).append(' ').append(Fmt.fmt(rect2d.maxX, DECIMAL_PLACE))
					.append(' ').append(Fmt.fmt(rect2d.maxY, DECIMAL_PLACE)).append('\n');
		}
		if (!material.isEmpty()) {
			sb.append("mtllib ").append(mtlName).append('\n');
		}
		HashMap<String, Integer> vertexIndex = new HashMap<String, Integer>();
		StringBuilder sbVertex = new StringBuilder();
		StringBuilder sbFace = new StringBuilder();
		int textureCount = 0;
		int index = 0;
		for (String group : groupTriPoint.keySet()) {
			ArrayList<TriPoint> list = groupTriPoint.get(group);
			if (list.isEmpty()) continue;
			sbFace.append("g ").append(group).append('\n');
			String materialName = groupMaterial.get(group);
			if (materialName != null) sbFace.append("usemtl ").append(materialName).append('\n');
			boolean hasTexture = groupTexture.containsKey(group);
			for (TriPoint triPoint : list) {
				if (!Util.isLicense80Output(index++, isLimited)) continue;
				int v0 = vertex(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z, vertexIndex, sbVertex);
				int v1 = vertex(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z, vertexIndex, sbVertex);
				int v2 = vertex(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z, vertexIndex, sbVertex);
				float[] texture = triPoint.getTexture();
				if (hasTexture && texture != null) {
					for (int ii = 0; ii < 3; ii++) {
						sbVertex.append("vt ").append(Fmt.fmt(texture[ii * 2], 6)).append(' ')
								.append(Fmt.fmt(texture[ii * 2 + 1], 6)).append('\n');
					}
					sbFace.append("f ").append(v0).append('/').append(textureCount + 1).append(' ').append(v1).append('/')
							.append(textureCount + 2).append(' ').append(v2).append('/').append(textureCount + 3).append('\n');
					textureCount += 3;
				} else {
					sbFace.append("f ").append(v0).append(' ').append(v1).append(' ').append(v2).append('\n');
				}
			}
		}
		sb.append(sbVertex).append(sbFace);
		if (!write(file, sb.toString(), landReport)) {
			return false;
		}
		if (!material.isEmpty()) {
			StringBuilder sbMtl = new StringBuilder();
			for (String text : material.values()) sbMtl.append(text).append('\n');
			if (!write(new File(file.getAbsoluteFile().getParentFile(), mtlName), sbMtl.toString(), landReport)) {
				return false;
			}
		}
		landReport.reportSave(file, description);
		return true;
	}

	private static int vertex(double x, double y, double z, HashMap<String, Integer> vertexIndex, StringBuilder sb) {
		String key = Fmt.fmt(x, DECIMAL_PLACE) + " " + Fmt.fmt(y, DECIMAL_PLACE) + " " + Fmt.fmt(z, DECIMAL_PLACE);
		Integer index = vertexIndex.get(key);
		if (index == null) {
			index = Integer.valueOf(vertexIndex.size() + 1);
			vertexIndex.put(key, index);
			sb.append("v ").append(key).append('\n');
		}
		return index.intValue();
	}

	private static boolean write(File file, String text, LandReport landReport) {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			pw.print(text);
			pw.flush();
			return !pw.checkError();
		} catch (IOException e) {
			landReport.report(4, file.getAbsolutePath() + " に書き込めません");
			ErrorLog.println("OBJWriter::write IOException " + e.getMessage());
			return false;
		} finally {
			if (pw != null) pw.close();
		}
	}

	/**
	 * 加えた三角形の数
	 */
	public int getCount() {
		return count;
	}
}
