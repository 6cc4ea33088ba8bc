package ixdefen.file.ply;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ixdefen.util.StringUtil;

/**
 * PLYファイルのヘッダ (「ply」の行から「end_header」の行まで)
 */
public class PLYHeader {

	/** 頂点が持つ属性: 座標だけ */
	public static final int VERTEX_XYZ = 0;
	/** 頂点が持つ属性: 反射強度 (ビットの和) */
	public static final int VERTEX_INTENSITY = 1;
	/** 頂点が持つ属性: 時刻 */
	public static final int VERTEX_TIME = 2;
	/** 頂点が持つ属性: RGB */
	public static final int VERTEX_RGB = 4;

	private final String[] stringHeaders;
	private final boolean isAscii;
	private int vertexSize = 0;
	private final PLYProperty[] propertyVertex;

	/**
	 * @param stringHeaders ヘッダの各行 (end_header の行を含む)
	 * @param isAscii ASCIIの書式か (falseならリトルエンディアンのバイナリ)
	 */
	PLYHeader(String[] stringHeaders, boolean isAscii) {
		this.stringHeaders = stringHeaders;
		this.isAscii = isAscii;
		ArrayList<PLYProperty> list = new ArrayList<PLYProperty>();
		boolean inVertex = false;
		for (String line : stringHeaders) {
			String[] row = StringUtil.parseSpaceToStrinng(line);
			if (row == null || row.length == 0) continue;
			if (row[0].equalsIgnoreCase("element")) {
				inVertex = row.length >= 3 && row[1].equalsIgnoreCase("vertex");
				if (inVertex) {
					vertexSize = StringUtil.parseInt(row[2]);
				}
			} else if (inVertex && row[0].equalsIgnoreCase("property") && row.length >= 3) {
				list.add(new PLYProperty(row[1], row[row.length - 1]));
			}
		}
		propertyVertex = list.toArray(new PLYProperty[list.size()]);
	}

	/**
	 * @return 頂点の数
	 */
	public int getVertexSize() {
		return vertexSize;
	}

	/**
	 * @return ASCIIの書式か
	 */
	public boolean isAscii() {
		return isAscii;
	}

	/**
	 * @return 頂点の属性
	 */
	public PLYProperty[] getPropertyVertex() {
		return propertyVertex;
	}

	/**
	 * @return 反射強度の属性の位置 (0が最初)、無いときは-1
	 */
	public int getColumnIntensity() {
		for (int ii = 0; ii < propertyVertex.length; ii++) {
			if (propertyVertex[ii].isIntensity()) return ii;
		}
		return -1;
	}

	/**
	 * @return 頂点が持つ属性 VERTEX_XYZ に VERTEX_INTENSITY, VERTEX_TIME, VERTEX_RGB を足したもの
	 */
	public int getVertexFormat() {
		int format = VERTEX_XYZ;
		for (PLYProperty property : propertyVertex) {
			if (property.isIntensity()) format |= VERTEX_INTENSITY;
			if (property.isTime()) format |= VERTEX_TIME;
			if (property.isRgbRed() || property.isRgbGreen() || property.isRgbBlue()) format |= VERTEX_RGB;
		}
		return format;
	}

	/**
	 * @return ヘッダのバイト数 (各行に改行1バイトを足す)
	 */
	public int getHeaderSizeByteWithCRLF() {
		int size = 0;
		for (String line : stringHeaders) {
			size += line.getBytes(StandardCharsets.ISO_8859_1).length + 1;
		}
		return size;
	}
}
