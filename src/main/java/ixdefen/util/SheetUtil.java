package ixdefen.util;

import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.Rect2d;

/**
 * 平面直角座標系の図郭（国土基本図の図郭の区画）の名前と範囲。
 * <p>
 * 座標はXが東、Yが北（数学座標）。地図情報レベル50000の図郭は、座標系の原点から
 * 北へ300km、南へ300km、東西へ160kmの範囲を、縦30km横40kmで区切る。行は北からAからT、
 * 列は西からAからH。名前は座標系番号2桁と行と列（「09LD」）。
 * <ul>
 * <li>レベル10000：50000を縦横5等分（縦6km横8km）。北から0から4、西からAからE（「09LD2B」）
 * <li>レベル5000：50000を縦横10等分（縦3km横4km）。北から0から9、西から0から9（「09LD35」）
 * <li>レベル2500：5000を縦横2等分（縦1.5km横2km）。北西1、北東2、南西3、南東4（「09LD351」）
 * <li>レベル2500の4分割：2500を同じように4分割（縦750m横1km、「09LD3512」）
 * <li>レベル1000：5000を縦横5等分（縦600m横800m）。北から0から4、西からAからE（「09LD352B」）
 * <li>レベル500：5000を縦横10等分（縦300m横400m）。北から0から9、西から0から9（「09LD3512」）
 * </ul>
 * 座標系番号0は座標系番号を付けない名前（「LD351」）。区切りありの名前は、座標系番号、
 * レベル5000（または50000、10000）まで、その下を「-」で区切る（「09-LD35-12」）。
 */
public class SheetUtil {

	/** 北の端のY（行Aの北辺） */
	private static final double NORTH = 300000.0;
	/** 西の端のX（列Aの西辺） */
	private static final double WEST = -160000.0;
	/** レベル50000の図郭の縦（南北、m） */
	private static final double HEIGHT_50000 = 30000.0;
	/** レベル50000の図郭の横（東西、m） */
	private static final double WIDTH_50000 = 40000.0;
	/** レベル50000の行の数（AからT） */
	private static final int ROWS_50000 = 20;
	/** レベル50000の列の数（AからH） */
	private static final int COLUMNS_50000 = 8;

	/** 図郭の種類 */
	private static final int KIND_50000 = 0;
	private static final int KIND_10000 = 1;
	private static final int KIND_5000 = 2;
	private static final int KIND_2500 = 3;
	private static final int KIND_2500_FOUR = 4;
	private static final int KIND_1000 = 5;
	private static final int KIND_500 = 6;

	/** 種類ごとの、レベル50000の図郭の縦横の分割数 */
	private static final int[] DIVISION = {1, 5, 10, 20, 40, 50, 100};
	/** 種類ごとの、座標系番号を除いた名前の長さ */
	private static final int[] CODE_LENGTH = {2, 4, 4, 5, 6, 6, 6};

	/**
	 * 地図情報レベルと4分割の指定から図郭の種類。
	 * @return 種類、対応しないレベルは-1
	 */
	private static int getKind(int mapLevel, boolean is2500Four) {
		switch (mapLevel) {
		case 50000:
			return KIND_50000;
		case 10000:
			return KIND_10000;
		case 5000:
			return KIND_5000;
		case 2500:
			return is2500Four ? KIND_2500_FOUR : KIND_2500;
		case 1000:
			return KIND_1000;
		case 500:
			return KIND_500;
		default:
			return -1;
		}
	}

	/**
	 * 図郭の横（東西の長さ、m）。レベル2500は2000。
	 * @param mapLevel 地図情報レベル
	 * @return 長さ、対応しないレベルは0
	 */
	public static double getWidth(int mapLevel) {
		int kind = getKind(mapLevel, false);
		if (kind < 0) {
			ErrorLog.println("SheetUtil::getWidth mapLevel=" + mapLevel);
			return 0.0;
		}
		return WIDTH_50000 / DIVISION[kind];
	}

	/**
	 * 図郭の縦（南北の長さ、m）。レベル2500は1500。
	 * @param mapLevel 地図情報レベル
	 * @return 長さ、対応しないレベルは0
	 */
	public static double getHeight(int mapLevel) {
		int kind = getKind(mapLevel, false);
		if (kind < 0) {
			ErrorLog.println("SheetUtil::getHeight mapLevel=" + mapLevel);
			return 0.0;
		}
		return HEIGHT_50000 / DIVISION[kind];
	}

	//--------------------------------------------------------------------
	// 番号と範囲
	//--------------------------------------------------------------------

	/**
	 * 図郭の範囲。
	 * @param kind 種類
	 * @param row 北からの行（その種類の図郭の単位）
	 * @param column 西からの列
	 */
	private static Rect2d createRect2d(int kind, int row, int column) {
		double width = WIDTH_50000 / DIVISION[kind];
		double height = HEIGHT_50000 / DIVISION[kind];
		double minX = WEST + column * width;
		double maxY = NORTH - row * height;
		return new Rect2d(minX, maxY - height, minX + width, maxY);
	}

	/**
	 * 図郭の名前。
	 * @param coordSystemNumber 座標系番号（0は付けない）
	 * @param kind 種類
	 * @param row 北からの行
	 * @param column 西からの列
	 * @param isSeparated 「-」で区切る場合true
	 */
	private static String createSheetName(int coordSystemNumber, int kind, int row, int column,
		boolean isSeparated) {
		int division = DIVISION[kind];
		StringBuilder upper = new StringBuilder(8);
		upper.append((char) ('A' + row / division));
		upper.append((char) ('A' + column / division));
		StringBuilder lower = new StringBuilder(4);
		switch (kind) {
		case KIND_10000:
			upper.append((char) ('0' + row % 5));
			upper.append((char) ('A' + column % 5));
			break;
		case KIND_5000:
			appendDigits5000(upper, row, column);
			break;
		case KIND_2500:
			appendDigits5000(upper, row / 2, column / 2);
			lower.append(getQuadrant(row, column));
			break;
		case KIND_2500_FOUR:
			appendDigits5000(upper, row / 4, column / 4);
			lower.append(getQuadrant(row / 2, column / 2));
			lower.append(getQuadrant(row, column));
			break;
		case KIND_1000:
			appendDigits5000(upper, row / 5, column / 5);
			lower.append((char) ('0' + row % 5));
			lower.append((char) ('A' + column % 5));
			break;
		case KIND_500:
			appendDigits5000(upper, row / 10, column / 10);
			lower.append((char) ('0' + row % 10));
			lower.append((char) ('0' + column % 10));
			break;
		default:
			break;
		}
		String separator = isSeparated ? "-" : "";
		StringBuilder name = new StringBuilder(12);
		if (coordSystemNumber > 0) {
			name.append(coordSystemNumber / 10).append(coordSystemNumber % 10).append(separator);
		}
		name.append(upper);
		if (lower.length() > 0) {
			name.append(separator).append(lower);
		}
		return name.toString();
	}

	/** レベル5000の2桁（行と列、レベル5000の単位の行と列から） */
	private static void appendDigits5000(StringBuilder builder, int row5000, int column5000) {
		builder.append((char) ('0' + row5000 % 10));
		builder.append((char) ('0' + column5000 % 10));
	}

	/** 2等分の番号：北西1、北東2、南西3、南東4 */
	private static int getQuadrant(int row, int column) {
		return (row % 2) * 2 + (column % 2) + 1;
	}

	/**
	 * 名前を読めるようにする：「-」を除き、大文字にする。
	 */
	private static String normalize(String name) {
		return StringUtil.removeAny(name, '-').toUpperCase();
	}

	/**
	 * 先頭の座標系番号（01から19の2桁）の長さ。
	 * @return 2、無い場合は0
	 */
	private static int getZoneLength(String name) {
		if (name.length() >= 2 && Character.isDigit(name.charAt(0)) && Character.isDigit(name.charAt(1))) {
			int zone = (name.charAt(0) - '0') * 10 + (name.charAt(1) - '0');
			if (1 <= zone && zone <= 19) {
				return 2;
			}
		}
		return 0;
	}

	/** 文字が範囲にあれば番号、無ければ-1 */
	private static int indexOf(char c, char first, char last) {
		return (first <= c && c <= last) ? c - first : -1;
	}

	/**
	 * 座標系番号を除いた名前を、種類の図郭として読む。
	 * @param code 名前（大文字、「-」なし）
	 * @param kind 種類
	 * @return 行と列、読めない場合はnull
	 */
	private static int[] parseCode(String code, int kind) {
		if (code.length() != CODE_LENGTH[kind]) {
			return null;
		}
		int row50000 = indexOf(code.charAt(0), 'A', 'T');
		int column50000 = indexOf(code.charAt(1), 'A', 'H');
		if (row50000 < 0 || column50000 < 0) {
			return null;
		}
		if (kind == KIND_50000) {
			return new int[] {row50000, column50000};
		}
		if (kind == KIND_10000) {
			int row = indexOf(code.charAt(2), '0', '4');
			int column = indexOf(code.charAt(3), 'A', 'E');
			if (row < 0 || column < 0) {
				return null;
			}
			return new int[] {row50000 * 5 + row, column50000 * 5 + column};
		}
		int row5000 = indexOf(code.charAt(2), '0', '9');
		int column5000 = indexOf(code.charAt(3), '0', '9');
		if (row5000 < 0 || column5000 < 0) {
			return null;
		}
		row5000 += row50000 * 10;
		column5000 += column50000 * 10;
		switch (kind) {
		case KIND_5000:
			return new int[] {row5000, column5000};
		case KIND_2500: {
			int quadrant = indexOf(code.charAt(4), '1', '4');
			if (quadrant < 0) {
				return null;
			}
			return new int[] {row5000 * 2 + quadrant / 2, column5000 * 2 + quadrant % 2};
		}
		case KIND_2500_FOUR: {
			int quadrant0 = indexOf(code.charAt(4), '1', '4');
			int quadrant1 = indexOf(code.charAt(5), '1', '4');
			if (quadrant0 < 0 || quadrant1 < 0) {
				return null;
			}
			return new int[] {row5000 * 4 + (quadrant0 / 2) * 2 + quadrant1 / 2,
				column5000 * 4 + (quadrant0 % 2) * 2 + quadrant1 % 2};
		}
		case KIND_1000: {
			int row = indexOf(code.charAt(4), '0', '4');
			int column = indexOf(code.charAt(5), 'A', 'E');
			if (row < 0 || column < 0) {
				return null;
			}
			return new int[] {row5000 * 5 + row, column5000 * 5 + column};
		}
		case KIND_500: {
			int row = indexOf(code.charAt(4), '0', '9');
			int column = indexOf(code.charAt(5), '0', '9');
			if (row < 0 || column < 0) {
				return null;
			}
			return new int[] {row5000 * 10 + row, column5000 * 10 + column};
		}
		default:
			return null;
		}
	}

	/**
	 * 名前の先頭を種類の図郭として読んで範囲を返す。座標系番号は有っても無くてもよく、後ろの文字（拡張子など）は見ない。
	 */
	private static Rect2d getSheetRectPrefix(String name, int kind) {
		if (name == null) {
			return null;
		}
		String name0 = normalize(name);
		String code = name0.substring(getZoneLength(name0));
		if (code.length() < CODE_LENGTH[kind]) {
			return null;
		}
		int[] index = parseCode(code.substring(0, CODE_LENGTH[kind]), kind);
		if (index == null) {
			return null;
		}
		return createRect2d(kind, index[0], index[1]);
	}

	/**
	 * 名前の先頭を地図情報レベルの図郭として読んで範囲を返す。「09LD351.dxf」はレベル2500の09LD351。
	 * 座標系番号は有っても無くてもよく、「-」は無視する。
	 * @param name 名前（ファイル名でもよい）
	 * @param mapLevel 地図情報レベル
	 * @return 範囲、読めない場合はnull
	 */
	public static Rect2d getSheetRect(String name, int mapLevel) {
		int kind = getKind(mapLevel, false);
		if (kind < 0) {
			ErrorLog.println("SheetUtil::getSheetRect mapLevel=" + mapLevel + " name=" + name);
			return null;
		}
		return getSheetRectPrefix(name, kind);
	}

	/**
	 * 名前の先頭をレベル2500の図郭として読んで範囲を返す。
	 * @param name 名前（ファイル名でもよい）
	 * @return 範囲、読めない場合はnull
	 */
	public static Rect2d getSheetRect2500(String name) {
		return getSheetRectPrefix(name, KIND_2500);
	}

	/**
	 * 名前の先頭をレベル500の図郭として読んで範囲を返す。
	 * @param name 名前（ファイル名でもよい）
	 * @return 範囲、読めない場合はnull
	 */
	public static Rect2d getSheetRect0500(String name) {
		return getSheetRectPrefix(name, KIND_500);
	}

	/**
	 * レベル2500の4分割の図郭の範囲。名前全体が図郭名であること（「09LD3512」、座標系番号なしなら「LD3512」）。
	 * @param name 名前（「-」は無視する）
	 * @param hasCoordSystemNumber 先頭に座標系番号2桁がある場合true
	 * @return 範囲、読めない場合はnull
	 */
	public static Rect2d getSheetRect2500Four(String name, boolean hasCoordSystemNumber) {
		if (name == null) {
			return null;
		}
		String code = normalize(name);
		if (hasCoordSystemNumber) {
			if (getZoneLength(code) != 2) {
				return null;
			}
			code = code.substring(2);
		}
		int[] index = parseCode(code, KIND_2500_FOUR);
		if (index == null) {
			return null;
		}
		return createRect2d(KIND_2500_FOUR, index[0], index[1]);
	}

	/**
	 * 名前全体を図郭名として読み、長さと文字から地図情報レベルを決めて範囲を返す
	 * （50000、10000、5000、2500、1000、500。2500の4分割と500は同じ形なので500とする）。
	 * 座標系番号は有っても無くてもよく、「-」は無視する。「09LD352B」はレベル1000。
	 * @param name 名前
	 * @return 範囲、図郭名でない場合はnull
	 */
	public static Rect2d getSheetRectMultiple(String name) {
		if (name == null) {
			return null;
		}
		String name0 = normalize(name);
		String code = name0.substring(getZoneLength(name0));
		int[] kinds = {KIND_50000, KIND_5000, KIND_10000, KIND_2500, KIND_500, KIND_1000};
		for (int ii = 0; ii < kinds.length; ii++) {
			int[] index = parseCode(code, kinds[ii]);
			if (index != null) {
				return createRect2d(kinds[ii], index[0], index[1]);
			}
		}
		return null;
	}

	//--------------------------------------------------------------------
	// 範囲から図郭
	//--------------------------------------------------------------------

	/**
	 * 座標の図郭の列（西から）。図郭の境界の座標は東の図郭。
	 */
	private static int getColumn(double x, double width) {
		return (int) Math.floor((x - WEST) / width);
	}

	/**
	 * 座標の図郭の行（北から）。図郭の境界の座標は南の図郭。
	 */
	private static int getRow(double y, double height) {
		return (int) Math.floor((NORTH - y) / height);
	}

	/**
	 * 範囲の点を含む図郭（境界の点は東と南の図郭に含める）を、北の行から、行の中は西から順に、名前と範囲のリストに足す。
	 * @param coordSystemNumber 座標系番号（1から19、0は名前に付けない）
	 * @param mapLevel 地図情報レベル（50000、10000、5000、2500、1000、500）
	 * @param is2500Four レベル2500の4分割の場合true（レベル2500のときだけ効く）
	 * @param isSeparated 名前を「-」で区切る場合true
	 * @param minX 範囲
	 * @param minY 範囲
	 * @param maxX 範囲
	 * @param maxY 範囲
	 * @param sheetNameList 図郭名（String）を足すリスト
	 * @param rect2dList 図郭の範囲（Rect2d）を足すリスト
	 * @param reportable レポート
	 * @return 足した図郭の数
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static int calcSheetRect(int coordSystemNumber, int mapLevel, boolean is2500Four,
		boolean isSeparated, double minX, double minY, double maxX, double maxY,
		List sheetNameList, List rect2dList, Reportable reportable) {
		if (coordSystemNumber < 0 || 19 < coordSystemNumber) {
			reportable.report(4, "平面直角座標系の番号=" + coordSystemNumber + "に対応していません");
			return 0;
		}
		int kind = getKind(mapLevel, is2500Four);
		if (kind < 0) {
			reportable.report(4, "地図情報レベル=" + mapLevel + "に対応していません");
			return 0;
		}
		int division = DIVISION[kind];
		int rowCount = ROWS_50000 * division;
		int columnCount = COLUMNS_50000 * division;
		double width = WIDTH_50000 / division;
		double height = HEIGHT_50000 / division;
		if (!(minX <= maxX && minY <= maxY)) {
			ErrorLog.println("SheetUtil::calcSheetRect empty range");
			return 0;
		}
		int column0 = getColumn(minX, width);
		int column1 = getColumn(maxX, width);
		int row0 = getRow(maxY, height);
		int row1 = getRow(minY, height);
		if (column1 < 0 || column0 >= columnCount || row1 < 0 || row0 >= rowCount) {
			reportable.report(4, "範囲(" + Fmt.fmt(minX) + "," + Fmt.fmt(minY) + ")-("
				+ Fmt.fmt(maxX) + "," + Fmt.fmt(maxY) + ")は平面直角座標系の図郭の区画の外です");
			return 0;
		}
		// 区画の中に収める
		column0 = Math.max(column0, 0);
		column1 = Math.min(column1, columnCount - 1);
		row0 = Math.max(row0, 0);
		row1 = Math.min(row1, rowCount - 1);
		int count = 0;
		for (int row = row0; row <= row1; row++) {
			for (int column = column0; column <= column1; column++) {
				sheetNameList.add(createSheetName(coordSystemNumber, kind, row, column, isSeparated));
				rect2dList.add(createRect2d(kind, row, column));
				count++;
			}
		}
		return count;
	}

	/**
	 * 範囲の点を含む図郭の名前と範囲の組を返す。
	 * 引数は {@link #calcSheetRect(int, int, boolean, boolean, double, double, double, double, List, List, Reportable)} と同じ。
	 * @return 図郭、一つも無い場合はnull
	 */
	public static SheetSet[] calcSheetRect(int coordSystemNumber, int mapLevel, boolean is2500Four,
		boolean isSeparated, double minX, double minY, double maxX, double maxY,
		Reportable reportable) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Rect2d> rects = new ArrayList<Rect2d>();
		int count = calcSheetRect(coordSystemNumber, mapLevel, is2500Four, isSeparated,
			minX, minY, maxX, maxY, names, rects, reportable);
		if (count == 0) {
			return null;
		}
		SheetSet[] sheetSet = new SheetSet[count];
		for (int ii = 0; ii < count; ii++) {
			sheetSet[ii] = new SheetSet(names.get(ii), rects.get(ii));
		}
		return sheetSet;
	}

	/**
	 * 点を含む図郭の名前。範囲はrect2dSheetに入れる。図郭の境界の点は東と南の図郭とする。
	 * @param coordSystemNumber 座標系番号（1から19、0は名前に付けない）
	 * @param mapLevel 地図情報レベル
	 * @param is2500Four レベル2500の4分割の場合true
	 * @param isSeparated 名前を「-」で区切る場合true
	 * @param x 点のX（東）
	 * @param y 点のY（北）
	 * @param rect2dSheet 図郭の範囲を入れる矩形
	 * @param reportable レポート
	 * @return 図郭名、区画の外などの場合はnull
	 */
	public static String calcSheetRectFromPoint(int coordSystemNumber, int mapLevel,
		boolean is2500Four, boolean isSeparated, double x, double y, Rect2d rect2dSheet,
		Reportable reportable) {
		int kind = getKind(mapLevel, is2500Four);
		if (kind < 0 || coordSystemNumber < 0 || 19 < coordSystemNumber) {
			reportable.report(4, "平面直角座標系の番号=" + coordSystemNumber
				+ " 地図情報レベル=" + mapLevel + "から図郭が計算できません");
			return null;
		}
		int division = DIVISION[kind];
		int column = getColumn(x, WIDTH_50000 / division);
		int row = getRow(y, HEIGHT_50000 / division);
		if (column < 0 || column >= COLUMNS_50000 * division || row < 0 || row >= ROWS_50000 * division) {
			Chk.wrt("SheetUtil::calcSheetRectFromPoint outside x=" + x + " y=" + y);
			return null;
		}
		Rect2d rect2d = createRect2d(kind, row, column);
		if (rect2dSheet != null) {
			rect2dSheet.minX = rect2d.minX;
			rect2dSheet.minY = rect2d.minY;
			rect2dSheet.maxX = rect2d.maxX;
			rect2dSheet.maxY = rect2d.maxY;
		}
		return createSheetName(coordSystemNumber, kind, row, column, isSeparated);
	}
}
