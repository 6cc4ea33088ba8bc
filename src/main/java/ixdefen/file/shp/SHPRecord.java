package ixdefen.file.shp;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルの１レコード。図形（パート）の並びと、DBFの属性値（文字列）を持つ。
 * 属性値の並びはデータのフィールドの並びと同じ。
 */
public class SHPRecord {

	/** 属するデータ */
	private final SHPData shpData;
	/** 属性値（フィールドの順） */
	private String[] values;
	/** 図形 */
	private final ArrayList<SHPElem> elemList = new ArrayList<SHPElem>();
	/** レコード番号 (1から, 0:未設定) */
	private int recordNumber = 0;
	/** 削除されているか */
	private boolean deleted = false;
	/** 処理中に一時的に持たせるオブジェクト */
	private Object temporary = null;

	/**
	 * @param values 属性値（フィールドの順、null ならば空）
	 * @param shpData 属するデータ
	 */
	public SHPRecord(String[] values, SHPData shpData) {
		this.shpData = shpData;
		int fieldCount = (shpData == null) ? 0 : shpData.getFieldCount();
		if (values == null) {
			values = new String[fieldCount];
		}
		this.values = values;
	}

	//------------------------------------------------------------------
	// 基本
	//------------------------------------------------------------------
	public SHPData getShpData() {
		return shpData;
	}

	/** データのファイル名 */
	public String getFileName() {
		return (shpData == null) ? null : shpData.getFileName();
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	public Object getTemporary() {
		return temporary;
	}

	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	/** 属性値の並び（フィールドの順） */
	String[] getValues() {
		return values;
	}

	/** 属性値の並びの長さをフィールドの数にする */
	void resizeValues(int count) {
		if (values.length != count) {
			values = java.util.Arrays.copyOf(values, count);
		}
	}

	/** フィールドを加えたときに属性値の並びを伸ばす */
	void appendValue(String value) {
		String[] newValues = new String[values.length + 1];
		System.arraycopy(values, 0, newValues, 0, values.length);
		newValues[values.length] = value;
		values = newValues;
	}

	/**
	 * 削除する・削除を取り消す
	 * @param deleted true ならば削除
	 */
	public void setDeleted(boolean deleted) {
		if (this.deleted == deleted) {
			return;
		}
		this.deleted = deleted;
		incrementEditCount();
	}

	/**
	 * 元に戻せるように図形の状態を記録してから、全ての図形を削除する
	 * @param preState 編集前の状態の表 (null ならば記録しない)
	 */
	@SuppressWarnings("rawtypes")
	public void setDeleted(Hashtable preState) {
		for (SHPElem elem : elemList) {
			if (preState != null) {
				elem.storeState(preState);
			}
			elem.setDeleted(true);
		}
	}

	/** 削除されているか */
	public boolean isDeleted() {
		return deleted;
	}

	private void incrementEditCount() {
		if (shpData != null) {
			shpData.incrementEditCount();
		}
	}

	//------------------------------------------------------------------
	// 図形
	//------------------------------------------------------------------
	/** 図形（パート）を加える */
	public void addElement(SHPElem elem) {
		elemList.add(elem);
	}

	/** 全ての図形（削除されたものも含む）、無ければ null */
	public SHPElem[] getShpElems() {
		if (elemList.isEmpty()) {
			return null;
		}
		return elemList.toArray(new SHPElem[elemList.size()]);
	}

	/** 生きている図形があるか（レコードが削除されていれば false） */
	public boolean hasAliveElem() {
		if (deleted) {
			return false;
		}
		for (SHPElem elem : elemList) {
			if (elem.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** 生きている図形のリスト（レコードが削除されていれば空） */
	ArrayList<SHPElem> getAliveList() {
		ArrayList<SHPElem> list = new ArrayList<SHPElem>(elemList.size());
		if (deleted) {
			return list;
		}
		for (SHPElem elem : elemList) {
			if (elem.isAlive()) {
				list.add(elem);
			}
		}
		return list;
	}

	/** 生きている図形、無ければ null */
	public SHPElem[] getShpElemsAlive() {
		ArrayList<SHPElem> list = getAliveList();
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPElem[list.size()]);
	}

	/** 最初の生きている図形、無ければ null */
	public SHPElem getFirstAliveElem() {
		ArrayList<SHPElem> list = getAliveList();
		return list.isEmpty() ? null : list.get(0);
	}

	/** 生きているポリライン・ポリゴンのパート、無ければ null */
	public SHPPolyline[] getShpPolylineAlive() {
		ArrayList<SHPPolyline> list = new ArrayList<SHPPolyline>();
		for (SHPElem elem : getAliveList()) {
			if (elem instanceof SHPPolyline) {
				list.add((SHPPolyline) elem);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPPolyline[list.size()]);
	}

	/** 生きている点、無ければ null */
	public SHPPoint[] getShpPointAlive() {
		ArrayList<SHPPoint> list = new ArrayList<SHPPoint>();
		for (SHPElem elem : getAliveList()) {
			if (elem instanceof SHPPoint) {
				list.add((SHPPoint) elem);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPPoint[list.size()]);
	}

	/** 生きているパートの頂点の複製、無ければ null */
	public Polyline3d[] createPolyline3dAlive() {
		SHPPolyline[] shpPolyline = getShpPolylineAlive();
		if (shpPolyline == null) {
			return null;
		}
		Polyline3d[] polyline3d = new Polyline3d[shpPolyline.length];
		for (int ii = 0; ii < shpPolyline.length; ii++) {
			polyline3d[ii] = shpPolyline[ii].createPolyline3d();
		}
		return polyline3d;
	}

	/** 生きているパートの２次元の頂点、無ければ null */
	public Polyline2d[] createPolyline2dAlive() {
		SHPPolyline[] shpPolyline = getShpPolylineAlive();
		if (shpPolyline == null) {
			return null;
		}
		Polyline2d[] polyline2d = new Polyline2d[shpPolyline.length];
		for (int ii = 0; ii < shpPolyline.length; ii++) {
			polyline2d[ii] = new Polyline2d(shpPolyline[ii].getCount(), shpPolyline[ii].getX(), shpPolyline[ii].getY());
		}
		return polyline2d;
	}

	/**
	 * 生きているパートから多角形を作る。右回りのリング、および他の多角形に含まれない
	 * リングを外周とし、外周に含まれる左回りのリングをその内周とする。
	 * @return 多角形、パートが無ければ null
	 */
	public PolygonOutside[] createPolygonOutside() {
		SHPPolyline[] shpPolyline = getShpPolylineAlive();
		if (shpPolyline == null) {
			return null;
		}
		// 面積の大きい順に並べ、外周を先に作る
		Polyline3d[] rings = new Polyline3d[shpPolyline.length];
		for (int ii = 0; ii < rings.length; ii++) {
			rings[ii] = shpPolyline[ii].createPolyline3d();
		}
		java.util.Arrays.sort(rings, (a, b) -> Double.compare(Math.abs(b.getArea2D()), Math.abs(a.getArea2D())));
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (Polyline3d ring : rings) {
			if (ring.npoints < 3) {
				continue;
			}
			PolygonOutside owner = null;
			if (ring.getArea2D() > 0.0) {
				for (int jj = list.size() - 1; jj >= 0; jj--) {
					if (list.get(jj).isInsideAngle(ring.xpoints[0], ring.ypoints[0], true)) {
						owner = list.get(jj);
						break;
					}
				}
			}
			if (owner != null) {
				owner.addInside(ring);
			} else {
				list.add(new PolygonOutside(ring));
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new PolygonOutside[list.size()]);
	}

	/**
	 * 多角形の内側の点。境界から distance 以上離れた点を、面積の大きい多角形から探す。
	 * 見つからなければ最初に得た内側の点。
	 * @param distance 境界から離す距離
	 * @return 内側の点、無ければ null
	 */
	public Point3d getInsidePointMulti(double distance) {
		PolygonOutside[] polygonOutside = createPolygonOutside();
		if (polygonOutside == null) {
			return null;
		}
		SHPPolyline[] shpPolyline = getShpPolylineAlive();
		Point3d first = null;
		for (PolygonOutside polygon : polygonOutside) {
			Point3d point = polygon.getInsidePoint();
			if (point == null) {
				continue;
			}
			if (first == null) {
				first = point;
			}
			boolean isFar = true;
			for (SHPPolyline part : shpPolyline) {
				if (Geom2d.getNearestPoint(point.x, point.y, part.getCount(), part.getX(), part.getY())
						&& Math.hypot(Geom2d.intersectionX - point.x, Geom2d.intersectionY - point.y) < distance) {
					isFar = false;
					break;
				}
			}
			if (isFar) {
				return point;
			}
		}
		return first;
	}

	/** 生きている図形の２次元の範囲 */
	public Rect2d getBoundingBox() {
		Rect2d rect2d = new Rect2d();
		getRectangle(rect2d);
		return rect2d;
	}

	/** 生きている図形を含むように rect2d を広げる */
	public void getRectangle(Rect2d rect2d) {
		for (SHPElem elem : getAliveList()) {
			elem.expandRect(rect2d);
		}
	}

	/** 生きているパートの２次元の長さの合計 */
	public double getLength2D() {
		double length = 0.0;
		for (SHPElem elem : getAliveList()) {
			if (elem instanceof SHPPolyline) {
				length += ((SHPPolyline) elem).getLength2D();
			}
		}
		return length;
	}

	/** 生きている図形の頂点の数 */
	public int getVertexCount() {
		int count = 0;
		for (SHPElem elem : getAliveList()) {
			count += elem.getVertexCount();
		}
		return count;
	}

	/** 全ての図形の全ての点のZを設定する */
	public void setZ(double z) {
		for (SHPElem elem : elemList) {
			elem.setZ(z);
		}
	}

	//------------------------------------------------------------------
	// 属性
	//------------------------------------------------------------------
	/** フィールドがあるか */
	public boolean hasFieldName(String fieldName) {
		return getColumnIndex(fieldName) >= 0;
	}

	private int getColumnIndex(String fieldName) {
		if (shpData == null) {
			return -1;
		}
		return shpData.getColumnIndex(fieldName);
	}

	private boolean isValidIndex(int index) {
		return 0 <= index && index < values.length;
	}

	/**
	 * 属性値を文字列のまま設定する
	 * @param fieldName フィールド名 (無ければ何もしない)
	 * @param value 値
	 */
	public void setAttributeString(String fieldName, String value) {
		setAttributeString(getColumnIndex(fieldName), value);
	}

	/**
	 * 属性値を文字列のまま設定する
	 * @param index フィールドの番号 (0から、範囲外ならば何もしない)
	 * @param value 値
	 */
	public void setAttributeString(int index, String value) {
		if (!isValidIndex(index)) {
			return;
		}
		values[index] = value;
		incrementEditCount();
	}

	/** 整数の属性値を設定する */
	public void setAttributeInt(String fieldName, int value) {
		setAttributeString(fieldName, Integer.toString(value));
	}

	/** 整数の属性値を設定する */
	public void setAttributeInt(int index, int value) {
		setAttributeString(index, Integer.toString(value));
	}

	/**
	 * 実数の属性値を、フィールドの小数部の桁数で設定する
	 */
	public void setAttributeDouble(String fieldName, double value) {
		int index = getColumnIndex(fieldName);
		if (!isValidIndex(index)) {
			return;
		}
		int decimal = shpData.getDbfData().getDecimalLength(index);
		setAttributeString(index, Fmt.fmt(value, Math.min(decimal, 15)));
	}

	/** 属性値を空にする */
	public void setAttributeEmpty(String fieldName) {
		setAttributeString(fieldName, "");
	}

	/**
	 * 属性値をフィールドの型に合わせて設定する。数値のフィールドは小数部の桁数にそろえ、
	 * 数値でなければ報告して空にする。文字のフィールドで長さを超えるものは報告する。
	 * @param fieldName フィールド名
	 * @param value 値
	 * @param reportable 報告先
	 */
	public void setAttributeMisc(String fieldName, String value, Reportable reportable) {
		int index = getColumnIndex(fieldName);
		if (!isValidIndex(index)) {
			if (reportable != null) {
				reportable.report(4, getFileName() + " フィールド「" + fieldName + "」がありません");
			}
			return;
		}
		setAttributeMisc(index, value, reportable);
	}

	/**
	 * 属性値をフィールドの型に合わせて設定する
	 * @param index フィールドの番号 (0から)
	 * @param value 値
	 * @param reportable 報告先
	 */
	public void setAttributeMisc(int index, String value, Reportable reportable) {
		if (!isValidIndex(index)) {
			return;
		}
		DBFData dbfData = shpData.getDbfData();
		char type = dbfData.getFieldType(index);
		if (value == null) {
			value = "";
		}
		value = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(value));
		switch (type) {
		case 'N':
		case 'F':
			if (value.length() == 0) {
				break;
			}
			if (!StringUtil.isNumberExponent(value)) {
				if (reportable != null) {
					reportable.report(4, getFileName() + " フィールド「" + dbfData.getFieldNames()[index]
							+ "」の値「" + value + "」は数値ではありません");
				}
				value = "";
				break;
			}
			value = Fmt.fmt(StringUtil.parseDouble(value), Math.min(dbfData.getDecimalLength(index), 15));
			break;
		default:
			int byteLength = value.getBytes(java.nio.charset.Charset.forName(DBFData.DEFAULT_ENCODING)).length;
			if (byteLength > dbfData.getFieldLength(index) && reportable != null) {
				reportable.report(4, getFileName() + " フィールド「" + dbfData.getFieldNames()[index]
						+ "」の値「" + value + "」のバイト数=" + byteLength + "がフィールド長="
						+ dbfData.getFieldLength(index) + "を超えています");
			}
			break;
		}
		setAttributeString(index, value);
	}

	/**
	 * 属性値
	 * @param fieldName フィールド名
	 * @return 値、フィールドが無ければ null
	 */
	public String getAttributeString(String fieldName) {
		int index = getColumnIndex(fieldName);
		if (!isValidIndex(index)) {
			return null;
		}
		return values[index];
	}

	/**
	 * 整数の属性値
	 * @param index フィールドの番号 (0から)
	 * @return 値、無いか数値でなければ 0
	 */
	public int getAttributeInt(int index) {
		if (!isValidIndex(index) || !StringUtil.isNumber(trim(values[index]))) {
			return 0;
		}
		return (int) Math.round(StringUtil.parseDouble(values[index]));
	}

	/**
	 * 実数の属性値
	 * @param fieldName フィールド名
	 * @return 値、無いか数値でなければ 0
	 */
	public double getAttributeDouble(String fieldName) {
		String value = trim(getAttributeString(fieldName));
		if (!StringUtil.isNumberExponent(value)) {
			return 0.0;
		}
		return StringUtil.parseDouble(value);
	}

	private static String trim(String value) {
		if (value == null) {
			return null;
		}
		return StringUtil.removeLastSpace(StringUtil.removeFirstSpace(value));
	}

	/**
	 * 属性を「フィールド名=値」として空白で区切って並べた文字列
	 */
	public String getAttributeMessage() {
		if (shpData == null) {
			return "";
		}
		String[] fieldNames = shpData.getDbfData().getFieldNames();
		StringBuilder builder = new StringBuilder();
		for (int ii = 0; ii < fieldNames.length && ii < values.length; ii++) {
			if (ii > 0) {
				builder.append(' ');
			}
			builder.append(fieldNames[ii]).append('=').append(values[ii] == null ? "" : values[ii]);
		}
		return builder.toString();
	}

	/**
	 * 同じ名前のフィールドの属性値を shpRecordSrc から写す
	 */
	public void copyAttribute(SHPRecord shpRecordSrc) {
		if (shpRecordSrc.shpData == null || shpData == null) {
			return;
		}
		String[] fieldNames = shpRecordSrc.shpData.getDbfData().getFieldNames();
		for (int ii = 0; ii < fieldNames.length && ii < shpRecordSrc.values.length; ii++) {
			int index = getColumnIndex(fieldNames[ii]);
			if (isValidIndex(index)) {
				values[index] = shpRecordSrc.values[ii];
			}
		}
		incrementEditCount();
	}

	@Override
	public String toString() {
		return "SHPRecord number=" + recordNumber + " " + getAttributeMessage();
	}
}
