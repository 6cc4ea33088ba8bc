package ixdefen.file.shp;

/**
 * シェープファイルの形状タイプの定義
 * <pre>
 *  0 Null          
 *  1 Point         11 PointZ       21 PointM
 *  3 PolyLine      13 PolyLineZ    23 PolyLineM
 *  5 Polygon       15 PolygonZ     25 PolygonM
 *  8 MultiPoint    18 MultiPointZ  28 MultiPointM
 * 31 MultiPatch
 * </pre>
 */
public class SHPDef {

	/** Null Shape */
	static final int TYPE_NULL = 0;

	/**
	 * 形状タイプを３次元(Z付き)の形状タイプにする。既に３次元のもの、対応しないものはそのまま
	 * @param shapeType 形状タイプ
	 * @return ３次元の形状タイプ (1→11, 3→13, 5→15, 8→18, 21→11, 23→13, 25→15, 28→18)
	 */
	public static int get3DShapeType(int shapeType) {
		switch (shapeType) {
		case 1:
		case 21:
			return 11;
		case 3:
		case 23:
			return 13;
		case 5:
		case 25:
			return 15;
		case 8:
		case 28:
			return 18;
		default:
			return shapeType;
		}
	}

	/**
	 * 点の形状タイプか (Point, PointZ, PointM)
	 */
	static boolean isPoint(int shapeType) {
		return shapeType == 1 || shapeType == 11 || shapeType == 21;
	}

	/**
	 * マルチポイントの形状タイプか (MultiPoint, MultiPointZ, MultiPointM)
	 */
	static boolean isMultiPoint(int shapeType) {
		return shapeType == 8 || shapeType == 18 || shapeType == 28;
	}

	/**
	 * ポリラインの形状タイプか (PolyLine, PolyLineZ, PolyLineM)
	 */
	static boolean isPolyline(int shapeType) {
		return shapeType == 3 || shapeType == 13 || shapeType == 23;
	}

	/**
	 * ポリゴンの形状タイプか (Polygon, PolygonZ, PolygonM)
	 */
	static boolean isPolygon(int shapeType) {
		return shapeType == 5 || shapeType == 15 || shapeType == 25;
	}

	/**
	 * Zを持つ形状タイプか
	 */
	static boolean hasZ(int shapeType) {
		return shapeType == 11 || shapeType == 13 || shapeType == 15 || shapeType == 18;
	}

	/**
	 * Mを持つ形状タイプか (Z付きのものはMを持つ)
	 */
	static boolean hasM(int shapeType) {
		return shapeType > 10 && shapeType < 30;
	}

	/**
	 * この実装で読み書きできる形状タイプか
	 */
	static boolean isSupported(int shapeType) {
		return isPoint(shapeType) || isMultiPoint(shapeType) || isPolyline(shapeType) || isPolygon(shapeType);
	}

	/**
	 * 形状タイプの名前
	 * @param shapeType 形状タイプ
	 * @return 名前 (「PolygonZ」など)、不明なら「Unknown」
	 */
	static String getName(int shapeType) {
		switch (shapeType) {
		case 0:  return "Null";
		case 1:  return "Point";
		case 3:  return "PolyLine";
		case 5:  return "Polygon";
		case 8:  return "MultiPoint";
		case 11: return "PointZ";
		case 13: return "PolyLineZ";
		case 15: return "PolygonZ";
		case 18: return "MultiPointZ";
		case 21: return "PointM";
		case 23: return "PolyLineM";
		case 25: return "PolygonM";
		case 28: return "MultiPointM";
		case 31: return "MultiPatch";
		default: return "Unknown";
		}
	}
}
