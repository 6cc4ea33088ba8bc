package ixdefen.file.dxf;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Decimals;
import ixdefen.util.Fmt;

/**
 * アスキーDXF (R12, AC1009) を書く。行はグループコードと値の組で、改行は CR LF。
 */
public class DXFWriteUtil {
	/** 書くときの文字コード */
	static final String CHARSET = "MS932";
	/** 角度などの小数点以下の桁数 */
	private static final int PLACE_ANGLE = 6;
	/** 実線の線種名 */
	static final String LINE_KIND_CONTINUOUS = "CONTINUOUS";
	/** 実線でない線種の破線の長さ（線、間） */
	private static final double[] DASH_PATTERN = { 0.5, -0.25 };
	/** 改行 */
	private static final String NEW_LINE = "\r\n";

	/**
	 * グループコードと値の組を書く
	 */
	static void writeGroup(int code, String value, PrintStream wr) {
		String codeString = Integer.toString(code);
		StringBuilder sb = new StringBuilder(8 + value.length());
		for (int ii = codeString.length(); ii < 3; ii++) {
			sb.append(' ');
		}
		sb.append(codeString).append(NEW_LINE).append(value).append(NEW_LINE);
		wr.print(sb.toString());
	}

	private static void writeReal(int code, double value, int place, PrintStream wr) {
		writeGroup(code, Fmt.fmt(value, place), wr);
	}

	/** 座標 (グループコード 10+n, 20+n, 30+n) */
	private static void writeCoord(int offset, double x, double y, double z, Decimals decimals, PrintStream wr) {
		writeReal(10 + offset, x, decimals.getPlaceX(), wr);
		writeReal(20 + offset, y, decimals.getPlaceY(), wr);
		writeReal(30 + offset, z, decimals.getPlaceZ(), wr);
	}

	/** エンティティの頭（種類、レイヤ、色番号。BYLAYER は書かない） */
	private static void writeEntityHead(String type, String layerName, int colorNumber, PrintStream wr) {
		writeGroup(0, type, wr);
		writeGroup(8, layerName, wr);
		if (colorNumber != DXFColorTable.BYLAYER) {
			writeGroup(62, Integer.toString(colorNumber), wr);
		}
	}

	static void writeSectionStart(String name, PrintStream wr) {
		writeGroup(0, "SECTION", wr);
		writeGroup(2, name, wr);
	}

	static void writeSectionEnd(PrintStream wr) {
		writeGroup(0, "ENDSEC", wr);
	}

	/**
	 * HEADERセクション（版、文字コード、範囲）
	 */
	static void writeHeader(Rect3d rect, Decimals decimals, PrintStream wr) {
		writeSectionStart("HEADER", wr);
		writeGroup(9, "$ACADVER", wr);
		writeGroup(1, "AC1009", wr);
		writeGroup(9, "$DWGCODEPAGE", wr);
		writeGroup(3, "ANSI_932", wr);
		boolean isValid = rect != null && rect.isValid();
		writeGroup(9, "$EXTMIN", wr);
		writeCoord(0, isValid ? rect.minX : 0.0, isValid ? rect.minY : 0.0, isValid ? rect.minZ : 0.0, decimals, wr);
		writeGroup(9, "$EXTMAX", wr);
		writeCoord(0, isValid ? rect.maxX : 0.0, isValid ? rect.maxY : 0.0, isValid ? rect.maxZ : 0.0, decimals, wr);
		writeSectionEnd(wr);
	}

	/**
	 * TABLESセクション（線種、レイヤ、文字スタイル）
	 * @param styleMap 文字スタイル名と縦書きか
	 */
	static void writeTables(DXFLayer[] layers, Map<String, Boolean> styleMap, PrintStream wr) {
		writeSectionStart("TABLES", wr);

		// 線種。実線のほかはレイヤが使う線種を破線で定義する
		TreeMap<String, String> lineKindMap = new TreeMap<String, String>();
		lineKindMap.put(LINE_KIND_CONTINUOUS, LINE_KIND_CONTINUOUS);
		for (int ii = 0; ii < layers.length; ii++) {
			lineKindMap.put(layers[ii].getLineKind(), layers[ii].getLineKind());
		}
		writeGroup(0, "TABLE", wr);
		writeGroup(2, "LTYPE", wr);
		writeGroup(70, Integer.toString(lineKindMap.size()), wr);
		for (String lineKind : lineKindMap.keySet()) {
			boolean isContinuous = lineKind.equals(LINE_KIND_CONTINUOUS);
			writeGroup(0, "LTYPE", wr);
			writeGroup(2, lineKind, wr);
			writeGroup(70, "0", wr);
			writeGroup(3, isContinuous ? "Solid line" : "Dashed line", wr);
			writeGroup(72, "65", wr);
			writeGroup(73, isContinuous ? "0" : Integer.toString(DASH_PATTERN.length), wr);
			double total = 0.0;
			for (int ii = 0; !isContinuous && ii < DASH_PATTERN.length; ii++) {
				total += Math.abs(DASH_PATTERN[ii]);
			}
			writeReal(40, total, PLACE_ANGLE, wr);
			for (int ii = 0; !isContinuous && ii < DASH_PATTERN.length; ii++) {
				writeReal(49, DASH_PATTERN[ii], PLACE_ANGLE, wr);
			}
		}
		writeGroup(0, "ENDTAB", wr);

		writeGroup(0, "TABLE", wr);
		writeGroup(2, "LAYER", wr);
		writeGroup(70, Integer.toString(layers.length), wr);
		for (int ii = 0; ii < layers.length; ii++) {
			writeGroup(0, "LAYER", wr);
			writeGroup(2, layers[ii].getLayerName(), wr);
			writeGroup(70, Integer.toString(layers[ii].getStandardFlag70()), wr);
			writeGroup(62, Integer.toString(layers[ii].getColorNumber()), wr);
			writeGroup(6, layers[ii].getLineKind(), wr);
		}
		writeGroup(0, "ENDTAB", wr);

		TreeMap<String, Boolean> sorted = new TreeMap<String, Boolean>(styleMap);
		writeGroup(0, "TABLE", wr);
		writeGroup(2, "STYLE", wr);
		writeGroup(70, Integer.toString(sorted.size()), wr);
		for (Map.Entry<String, Boolean> entry : sorted.entrySet()) {
			writeGroup(0, "STYLE", wr);
			writeGroup(2, entry.getKey(), wr);
			// 縦書きのスタイルはフラグ4
			writeGroup(70, entry.getValue().booleanValue() ? "4" : "0", wr);
			writeGroup(40, "0.0", wr);
			writeGroup(41, "1.0", wr);
			writeGroup(50, "0.0", wr);
			writeGroup(71, "0", wr);
			writeGroup(42, "2.5", wr);
			writeGroup(3, "txt", wr);
			writeGroup(4, "", wr);
		}
		writeGroup(0, "ENDTAB", wr);

		writeSectionEnd(wr);
	}

	/**
	 * BLOCKSセクション（読んだときの組をそのまま）
	 */
	static void writeBlocks(ArrayList<String[]> blockPairList, PrintStream wr) {
		writeSectionStart("BLOCKS", wr);
		for (String[] pair : blockPairList) {
			writeGroup(Integer.parseInt(pair[0]), pair[1], wr);
		}
		writeSectionEnd(wr);
	}

	public static void writeLine(double x0, double y0, double z0, double x1, double y1, double z1,
	                             String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("LINE", layerName, colorNumber, wr);
		writeCoord(0, x0, y0, z0, decimals, wr);
		writeCoord(1, x1, y1, z1, decimals, wr);
	}

	public static void writePoint(double x, double y, double z,
	                              String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("POINT", layerName, colorNumber, wr);
		writeCoord(0, x, y, z, decimals, wr);
	}

	/**
	 * POLYLINE。Zが同じなら標高を持つ2Dのポリライン、違えば3Dのポリライン。
	 * 閉じたポリラインは終点の重なる点を書かずにフラグ1を立てる。
	 */
	public static void writePolyline(int count, double[] x, double[] y, double[] z, boolean closed,
	                                 String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		boolean is3D = false;
		for (int ii = 1; ii < count; ii++) {
			if (z[ii] != z[0]) {
				is3D = true;
				break;
			}
		}
		int writeCount = count;
		if (closed && count > 1 && x[0] == x[count - 1] && y[0] == y[count - 1] && z[0] == z[count - 1]) {
			writeCount = count - 1;
		}
		int flag = (closed ? 1 : 0) | (is3D ? 8 : 0);
		double elevation = (count > 0) ? z[0] : 0.0;
		writeEntityHead("POLYLINE", layerName, colorNumber, wr);
		writeGroup(66, "1", wr);
		writeCoord(0, 0.0, 0.0, is3D ? 0.0 : elevation, decimals, wr);
		writeGroup(70, Integer.toString(flag), wr);
		for (int ii = 0; ii < writeCount; ii++) {
			writeGroup(0, "VERTEX", wr);
			writeGroup(8, layerName, wr);
			writeCoord(0, x[ii], y[ii], z[ii], decimals, wr);
			if (is3D) {
				writeGroup(70, "32", wr);
			}
		}
		writeGroup(0, "SEQEND", wr);
		writeGroup(8, layerName, wr);
	}

	/**
	 * TEXT。幅は高さとの比（グループコード41）で書く
	 */
	public static void writeText(String string, String styleName, double x, double y, double z,
	                             double width, double height, double angleDegree,
	                             String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("TEXT", layerName, colorNumber, wr);
		writeCoord(0, x, y, z, decimals, wr);
		writeReal(40, height, decimals.getPlaceZ(), wr);
		writeGroup(1, string, wr);
		writeReal(50, angleDegree, PLACE_ANGLE, wr);
		writeReal(41, (height > 0.0) ? width / height : 1.0, PLACE_ANGLE, wr);
		writeGroup(7, styleName, wr);
	}

	public static void writeCircle(double x, double y, double z, double radius, double thickness,
	                               String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("CIRCLE", layerName, colorNumber, wr);
		if (thickness != 0.0) {
			writeReal(39, thickness, decimals.getPlaceZ(), wr);
		}
		writeCoord(0, x, y, z, decimals, wr);
		writeReal(40, radius, decimals.getPlaceX(), wr);
	}

	public static void writeArc(double x, double y, double z, double radius,
	                            double startAngleDegree, double endAngleDegree,
	                            String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("ARC", layerName, colorNumber, wr);
		writeCoord(0, x, y, z, decimals, wr);
		writeReal(40, radius, decimals.getPlaceX(), wr);
		writeReal(50, startAngleDegree, PLACE_ANGLE, wr);
		writeReal(51, endAngleDegree, PLACE_ANGLE, wr);
	}

	public static void writeInsert(String blockName, double x, double y, double z,
	                               double scaleX, double scaleY, double scaleZ, double angleDegree,
	                               String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead("INSERT", layerName, colorNumber, wr);
		writeGroup(2, blockName, wr);
		writeCoord(0, x, y, z, decimals, wr);
		writeReal(41, scaleX, PLACE_ANGLE, wr);
		writeReal(42, scaleY, PLACE_ANGLE, wr);
		writeReal(43, scaleZ, PLACE_ANGLE, wr);
		writeReal(50, angleDegree, PLACE_ANGLE, wr);
	}

	/**
	 * 3DFACE または SOLID（4つの頂点）
	 */
	public static void writeFace(String type, double[] x, double[] y, double[] z,
	                             String layerName, int colorNumber, Decimals decimals, PrintStream wr) {
		writeEntityHead(type, layerName, colorNumber, wr);
		for (int ii = 0; ii < 4; ii++) {
			writeCoord(ii, x[ii], y[ii], z[ii], decimals, wr);
		}
	}
}
