package ixdefen.file.shp;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイル（.shp/.shx/.dbf の組）のデータ。
 * 形状タイプ、属性表の定義 ({@link DBFData})、レコード ({@link SHPRecord}) の並び、
 * 2D・3D表示の設定を持つ。
 * <p>
 * 削除はレコードと図形に印を付けるだけで、生きている（削除されていない図形を持つ）
 * レコードだけを処理・保存の対象にする。
 */
public class SHPData {

	/** 形状タイプ: ポリライン */
	public static final int SHAPE_TYPE_3_POLYLINE = 3;
	/** 形状タイプ: ポリゴン */
	public static final int SHAPE_TYPE_5_POLYGON = 5;
	/** 形状タイプ: マルチポイント */
	public static final int SHAPE_TYPE_8_MULTIPOINT = 8;

	/** フィールドの型: 数値 */
	public static final char SHORTEN_TYPE_N = 'N';
	/** フィールドの長さ: 4バイト */
	public static final int SHORTEN_LENGTH_4 = 4;
	/** フィールドの長さ: 9バイト */
	public static final int SHORTEN_LENGTH_9 = 9;
	/** フィールドの長さ: 13バイト */
	public static final int SHORTEN_LENGTH_13 = 13;

	/** 形状タイプ */
	private int shapeType;
	/** ファイル名 */
	private final String fileName;
	/** ファイルのフルパス */
	private final String fullName;
	/** 属性表の定義 */
	private DBFData dbfData = null;
	/** レコード */
	private final ArrayList<SHPRecord> recordList = new ArrayList<SHPRecord>();
	/** ファイルのヘッダの範囲 (読み込んだときだけ) */
	private Rect2d fileRect = null;
	/** 編集できるか */
	private boolean editable = false;
	/** 編集した回数 */
	private int editCount = 0;

	// 表示
	private Color color2D = null;
	private Color colorFill = null;
	private Color colorSelect = null;
	private boolean fill = true;
	private boolean drawable = true;
	private boolean pickable = true;
	private boolean oneColor = false;
	private boolean show3D = true;
	private float pointSize = 3.0f;

	/**
	 * @param shapeType 形状タイプ
	 * @param fileName ファイル名
	 * @param fullName ファイルのフルパス
	 * @param fieldName フィールド名
	 * @param fieldType フィールドの型
	 * @param fieldLength フィールドの長さ
	 * @param decimalLength 小数部の長さ
	 * @param workAreaID 作業領域ID (null ならば 0)
	 * @param mdxField MDXフィールドフラグ (null ならば 0)
	 * @param reportable 報告先
	 */
	public SHPData(int shapeType, String fileName, String fullName, String[] fieldName, char[] fieldType,
			int[] fieldLength, int[] decimalLength, int[] workAreaID, int[] mdxField, Reportable reportable) {
		this.shapeType = shapeType;
		this.fileName = fileName;
		this.fullName = fullName;
		new DBFData(StringUtil.getChangedExtension(fileName, "dbf"), fieldName, fieldType,
				fieldLength, decimalLength, workAreaID, mdxField, 0, this, reportable);
	}

	/**
	 * 元のデータと同じ形状タイプとフィールドの定義で、レコードの無いデータを作る
	 * @param shpDataSrc 元のデータ
	 * @param fileName ファイル名
	 * @param fullName ファイルのフルパス
	 * @param reportable 報告先
	 */
	public SHPData(SHPData shpDataSrc, String fileName, String fullName, Reportable reportable) {
		this(shpDataSrc.getShapeType(), fileName, fullName,
				shpDataSrc.dbfData.getFieldNames().clone(), shpDataSrc.dbfData.getFieldType().clone(),
				shpDataSrc.dbfData.getFieldLength().clone(), shpDataSrc.dbfData.getDecimalLength().clone(),
				shpDataSrc.dbfData.getWorkAreaID().clone(), shpDataSrc.dbfData.getMdxField().clone(), reportable);
	}

	/**
	 * 読み込むデータを作る。属性表の定義は DBF を読み込んだときに付ける
	 */
	SHPData(int shapeType, String fileName, String fullName) {
		this.shapeType = shapeType;
		this.fileName = fileName;
		this.fullName = fullName;
	}

	/**
	 * 属性表の定義を付け、各レコードの属性値の並びをフィールドの数にそろえる
	 */
	void attachDbfData(DBFData dbfData) {
		this.dbfData = dbfData;
		int count = dbfData.getFieldCount();
		for (SHPRecord record : recordList) {
			record.resizeValues(count);
		}
	}

	//------------------------------------------------------------------
	// 基本
	//------------------------------------------------------------------
	public String getFileName() {
		return fileName;
	}

	public String getFullName() {
		return fullName;
	}

	public DBFData getDbfData() {
		return dbfData;
	}

	int getFieldCount() {
		return (dbfData == null) ? 0 : dbfData.getFieldCount();
	}

	int getColumnIndex(String fieldName) {
		return dbfData.getColumnIndex(fieldName);
	}

	public boolean hasFieldName(String fieldName) {
		return dbfData.hasFieldName(fieldName);
	}

	/** 編集できるようにする */
	public void setEditable() {
		editable = true;
	}

	public boolean isEditable() {
		return editable;
	}

	public void incrementEditCount() {
		editCount++;
	}

	/** 編集した回数 (0 ならば読み込んだまま) */
	public int getEditCount() {
		return editCount;
	}

	void setFileRect(Rect2d fileRect) {
		this.fileRect = fileRect;
	}

	/**
	 * ファイルのヘッダの範囲。読み込んだデータでなければ生きている図形の範囲
	 */
	public Rect2d getFileRect() {
		if (fileRect != null) {
			return fileRect;
		}
		return getRect2d();
	}

	//------------------------------------------------------------------
	// 形状タイプ
	//------------------------------------------------------------------
	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * 形状タイプの名前
	 * @param withNumber true ならば番号を付ける（「PolygonZ(15)」）
	 */
	public String getShapeTypeName(boolean withNumber) {
		String name = SHPDef.getName(shapeType);
		return withNumber ? name + "(" + shapeType + ")" : name;
	}

	public boolean isPoint() {
		return SHPDef.isPoint(shapeType);
	}

	public boolean isMultiPoint() {
		return SHPDef.isMultiPoint(shapeType);
	}

	public boolean isPolyline() {
		return SHPDef.isPolyline(shapeType);
	}

	public boolean isPolygon() {
		return SHPDef.isPolygon(shapeType);
	}

	/** ポリラインかポリゴン */
	public boolean isPoly() {
		return isPolyline() || isPolygon();
	}

	/** Z付きの形状タイプか */
	public boolean is3DShapeFile() {
		return SHPDef.hasZ(shapeType);
	}

	/** 形状タイプをZ付きにする */
	public void changeTypeTo3D() {
		shapeType = SHPDef.get3DShapeType(shapeType);
	}

	/** 形状タイプをZ付きにし、全ての図形を３次元にする */
	public void setTo3D() {
		changeTypeTo3D();
		for (SHPRecord record : recordList) {
			SHPElem[] elems = record.getShpElems();
			if (elems == null) {
				continue;
			}
			for (SHPElem elem : elems) {
				elem.setTo3D();
			}
		}
	}

	/** ３次元の生きている図形があるか */
	public boolean has3DElem() {
		for (SHPRecord record : recordList) {
			for (SHPElem elem : record.getAliveList()) {
				if (elem.is3D()) {
					return true;
				}
			}
		}
		return false;
	}

	//------------------------------------------------------------------
	// レコード
	//------------------------------------------------------------------
	/** 新しいレコード（まだ加えない） */
	public SHPRecord createNewRecord() {
		return new SHPRecord(null, this);
	}

	/** レコードを加える */
	public void addRecord(SHPRecord shpRecord) {
		recordList.add(shpRecord);
	}

	/**
	 * レコードを加える
	 * @param isNumbering true ならばレコード番号を加えた後の数にする
	 */
	public void addRecord(SHPRecord shpRecord, boolean isNumbering) {
		addRecord(shpRecord);
		if (isNumbering) {
			shpRecord.setRecordNumber(recordList.size());
		}
	}

	/** 全てのレコード（削除されたものも含む） */
	public ArrayList<SHPRecord> getRecordList() {
		return recordList;
	}

	/** 全てのレコードの数 */
	public int getRecordSize() {
		return recordList.size();
	}

	/** 全てのレコードの数 */
	public int size() {
		return recordList.size();
	}

	/** レコード、無ければ null */
	SHPRecord getRecord(int index) {
		if (index < 0 || index >= recordList.size()) {
			return null;
		}
		return recordList.get(index);
	}

	/**
	 * DBFを読み込むときのレコード。図形よりDBFのレコードが多ければ図形の無いレコードを加える
	 */
	SHPRecord getRecordForDbf(int index) {
		while (recordList.size() <= index) {
			SHPRecord record = createNewRecord();
			record.setRecordNumber(recordList.size() + 1);
			recordList.add(record);
		}
		return recordList.get(index);
	}

	/** 生きているレコード、無ければ null */
	public SHPRecord[] getRecordArrayAlive() {
		ArrayList<SHPRecord> list = new ArrayList<SHPRecord>(recordList.size());
		for (SHPRecord record : recordList) {
			if (record.hasAliveElem()) {
				list.add(record);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPRecord[list.size()]);
	}

	/** 生きているレコードの数 */
	public int getRecordCountAlive() {
		int count = 0;
		for (SHPRecord record : recordList) {
			if (record.hasAliveElem()) {
				count++;
			}
		}
		return count;
	}

	/** 生きている図形があるか */
	public boolean hasAliveShape() {
		for (SHPRecord record : recordList) {
			if (record.hasAliveElem()) {
				return true;
			}
		}
		return false;
	}

	/** 生きている図形、無ければ null */
	public SHPElem[] getElemArray() {
		ArrayList<SHPElem> list = new ArrayList<SHPElem>();
		for (SHPRecord record : recordList) {
			list.addAll(record.getAliveList());
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPElem[list.size()]);
	}

	/** 生きているポリライン・ポリゴンのパート、無ければ null */
	public SHPPolyline[] getPolylineArray() {
		ArrayList<SHPPolyline> list = new ArrayList<SHPPolyline>();
		for (SHPRecord record : recordList) {
			for (SHPElem elem : record.getAliveList()) {
				if (elem instanceof SHPPolyline) {
					list.add((SHPPolyline) elem);
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPPolyline[list.size()]);
	}

	/** 生きている点、無ければ null */
	public SHPPoint[] getPointArray() {
		ArrayList<SHPPoint> list = new ArrayList<SHPPoint>();
		for (SHPRecord record : recordList) {
			for (SHPElem elem : record.getAliveList()) {
				if (elem instanceof SHPPoint) {
					list.add((SHPPoint) elem);
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPPoint[list.size()]);
	}

	/** 生きているパートの頂点の複製、無ければ null */
	public Polyline3d[] createPolyline3dAlive() {
		SHPPolyline[] shpPolyline = getPolylineArray();
		if (shpPolyline == null) {
			return null;
		}
		Polyline3d[] polyline3d = new Polyline3d[shpPolyline.length];
		for (int ii = 0; ii < shpPolyline.length; ii++) {
			polyline3d[ii] = shpPolyline[ii].createPolyline3d();
		}
		return polyline3d;
	}

	/** 生きている図形の頂点の数 */
	public int getVertexCount() {
		int count = 0;
		for (SHPRecord record : recordList) {
			if (record.hasAliveElem()) {
				count += record.getVertexCount();
			}
		}
		return count;
	}

	/**
	 * ポリゴンの面積の合計（外周は右回りなので有向面積の符号を反転して足す）
	 * @return 面積、ポリゴンでなければ 0
	 */
	public double getArea2D() {
		if (!isPolygon()) {
			return 0.0;
		}
		double area = 0.0;
		SHPPolyline[] shpPolyline = getPolylineArray();
		if (shpPolyline != null) {
			for (SHPPolyline part : shpPolyline) {
				area -= part.getArea2D();
			}
		}
		return area;
	}

	/** 生きている図形の３次元の範囲（Zは３次元の図形の定義された標高だけ） */
	public Rect3d getBoundingBox() {
		Rect3d rect3d = new Rect3d();
		for (SHPRecord record : recordList) {
			for (SHPElem elem : record.getAliveList()) {
				elem.expandRect(rect3d);
			}
		}
		return rect3d;
	}

	/** 生きている図形の２次元の範囲 */
	public Rect2d getRect2d() {
		Rect2d rect2d = new Rect2d();
		for (SHPRecord record : recordList) {
			record.getRectangle(rect2d);
		}
		return rect2d;
	}

	//------------------------------------------------------------------
	// 属性・座標の編集
	//------------------------------------------------------------------
	/**
	 * フィールドを末尾に加える。同じ名前のフィールドがあれば何もしない
	 * @param name フィールド名
	 * @param type 型
	 * @param length 長さ
	 * @param decimal 小数部の長さ
	 * @param value 既にあるレコードの値 (null ならば空)
	 */
	public void appendAttribute(String name, char type, int length, int decimal, String value) {
		if (dbfData.hasFieldName(name)) {
			Chk.wrt("SHPData::appendAttribute already exists " + name);
			return;
		}
		dbfData.appendField(name, type, length, decimal);
		for (SHPRecord record : recordList) {
			record.appendValue(value);
		}
		incrementEditCount();
	}

	/** 全ての図形の全ての点のZを設定する */
	public void setZ(double z) {
		for (SHPRecord record : recordList) {
			record.setZ(z);
		}
	}

	/**
	 * 各レコードの全ての点のZを、フィールドの値にする。数値でなければ -999
	 * @param fieldName 標高のフィールド名
	 */
	public void setZ(String fieldName) {
		for (SHPRecord record : recordList) {
			String value = record.getAttributeString(fieldName);
			if (value != null) {
				value = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(value));
			}
			record.setZ(StringUtil.isNumberExponent(value) ? StringUtil.parseDouble(value) : SHPPoint.UNDEF_ELEVATION);
		}
	}

	/**
	 * 経緯度（X=経度, Y=緯度, 度）を平面直角座標に変換する
	 * @param isTokyoDatum true ならば日本測地系（旧）、false ならば世界測地系
	 * @param zone 平面直角座標系の系番号
	 * @return 全ての点を変換できたら true
	 */
	public boolean transformBL2XY(boolean isTokyoDatum, int zone) {
		boolean isOk = true;
		for (SHPRecord record : recordList) {
			SHPElem[] elems = record.getShpElems();
			if (elems == null) {
				continue;
			}
			for (SHPElem elem : elems) {
				if (!elem.transformBL2XY(isTokyoDatum, zone)) {
					isOk = false;
				}
			}
		}
		fileRect = null;
		incrementEditCount();
		return isOk;
	}

	//------------------------------------------------------------------
	// 表示
	//------------------------------------------------------------------
	public Color getColor2D() {
		return color2D;
	}

	public void setColor2D(Color color2D) {
		this.color2D = color2D;
	}

	/** ポリゴンの塗りつぶしの色 (半透明) */
	public Color getColorFill() {
		return colorFill;
	}

	/** 選択した図形の色 */
	public Color getColorSelect() {
		return colorSelect;
	}

	/**
	 * 色が無ければ、ファイル名の色か形状タイプの既定の色にする
	 */
	public void initColor() {
		if (color2D != null) {
			return;
		}
		Color color = SHPColor.getColorFromFileName(fullName);
		if (color == null) {
			color = SHPColor.getDefaultColor(shapeType);
		}
		color2D = color;
	}

	/**
	 * 色から塗りつぶしの色（半透明）と選択の色（補色）を決める
	 */
	public void initializeColorByColor() {
		if (color2D == null) {
			initColor();
		}
		colorFill = new Color(color2D.getRed(), color2D.getGreen(), color2D.getBlue(), 64);
		colorSelect = new Color(255 - color2D.getRed(), 255 - color2D.getGreen(), 255 - color2D.getBlue());
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	/** 表示するか */
	public boolean isDrawable() {
		return drawable;
	}

	public void setDrawable(boolean drawable) {
		this.drawable = drawable;
	}

	/** 選択できるか */
	public boolean isPickable() {
		return pickable;
	}

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	/** 全ての図形を一つの色で描くか */
	public boolean isOneColor() {
		return oneColor;
	}

	public void setOneColor(boolean oneColor) {
		this.oneColor = oneColor;
	}

	/** 3D表示に出すか */
	public boolean isShow3D() {
		return show3D;
	}

	public void setShow3D(boolean show3D) {
		this.show3D = show3D;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	@Override
	public String toString() {
		return "SHPData " + fileName + " type=" + shapeType + " records=" + recordList.size();
	}
}
