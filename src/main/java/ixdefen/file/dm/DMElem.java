package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMの要素（要素レコードとそれに続くレコード）の基底クラス。
 * <p>
 * 要素レコード（84バイト）の文字列をそのまま持ち、属性の項目はその桁位置から読み書きする。
 * 要素レコードの桁位置（0始まり）
 * <pre>
 *  0     レコードタイプ E（グリッドは G、TINは T）
 *  1     要素の種類 1:面 2:線 3:円 4:円弧 5:点 6:方向 7:注記 8:属性
 *  2- 5  分類コード
 *  6- 7  図形区分
 *  8-13  要素識別番号
 * 14     階層レベル
 * 15     実データ区分
 * 16     精度区分
 * 17     間断区分
 * 18     転位区分
 * 19     注記区分
 * 20-26  属性数値
 * 27-30  データ数
 * 31-34  レコード数
 * 35-38  取得年月 (YYMM)
 * 39-40  地域分類
 * 41-42  情報分類
 * 43     属性区分
 * 44-45  属性データの書式
 * 46-49  更新の取得年月
 * 50-53  消去年月
 * 54     精度区分(2)
 * 55-83  空き領域（座標レコードの無い点の座標、面の代表点にも使う）
 * </pre>
 */
public abstract class DMElem implements Cloneable, StateEditable
{
	/** 要素レコードの長さ */
	static final int RECORD_LENGTH = 84;

	static final int COL_CLASS_CODE = 2;
	static final int COL_FIGURE_KIND = 6;
	static final int COL_RECOG_NUMBER = 8;
	static final int COL_LAYER_LEVEL = 14;
	static final int COL_REAL_DATA_KIND = 15;
	static final int COL_PRECISE_KIND = 16;
	static final int COL_HIDDEN_KIND = 17;
	static final int COL_SHIFT_KIND = 18;
	static final int COL_ANNOTATION_KIND = 19;
	static final int COL_ATTRIBUTE = 20;
	static final int COL_DATA_COUNT = 27;
	static final int COL_RECORD_COUNT = 31;
	static final int COL_DATE_GET = 35;
	static final int COL_REGION_CLASS = 39;
	static final int COL_INFO_CLASS = 41;
	static final int COL_ATTRIBUTE_CLASSIFICATION = 43;
	static final int COL_ATTRIBUTE_DATA_FORMAT = 44;
	static final int COL_DATE_UPDATE = 46;
	static final int COL_DATE_DELETE = 50;
	static final int COL_PRECISE_KIND1 = 54;
	static final int COL_FREE_SPACE = 55;

	/** 属性数値の桁数 */
	static final int ATTRIBUTE_LENGTH = 7;

	/** 要素レコード */
	protected String elementRecord;
	/** 分類コード */
	protected short classCode;
	/** 属するDMデータ */
	protected DMData dmData;
	/** 表示しているシーン */
	protected DMScene dmScene;
	/** 表示の浮き上がり量 */
	protected double upShift = 0.0;

	private boolean deleted = false;
	private boolean is3D;

	/**
	 * @param elementRecord 要素レコード（null のときは空白の要素レコード）
	 * @param classCode 分類コード
	 * @param is3D 三次元の座標を持つとき true
	 * @param dmData 属するDMデータ
	 */
	public DMElem(String elementRecord, int classCode, boolean is3D, DMData dmData)
	{
		this.elementRecord = elementRecord;
		this.classCode = (short)classCode;
		this.is3D = is3D;
		this.dmData = dmData;
	}

	/**
	 * 要素レコードを持たない要素に、レコードタイプを付けた空白の要素レコードを作る。
	 * @param recordType 1から8
	 */
	static String createBlankRecord(int recordType)
	{
		StringBuffer buf = new StringBuffer(RECORD_LENGTH);
		buf.append('E');
		buf.append((char)('0' + recordType));
		while(buf.length() < RECORD_LENGTH){ buf.append(' '); }
		return buf.toString();
	}

	public Object clone()
	{
		try{
			DMElem c = (DMElem)super.clone();
			// 表示は元の要素のもの
			c.dmScene = null;
			return c;
		}catch(CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}

	/*==================================================================*
		削除
	 *==================================================================*/
	public boolean isDeleted(){ return deleted; }

	public void setDeleted(boolean state)
	{
		if(deleted == state){ return; }
		deleted = state;
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	/**
	 * データから外す。以後は表示も更新もしない。
	 */
	void delete()
	{
		deleted = true;
		dmScene = null;
	}

	/*==================================================================*
		DMデータ・シーン
	 *==================================================================*/
	public DMData getDmData(){ return dmData; }
	public void setDmData(DMData dmData){ this.dmData = dmData; }
	public DMScene getDmScene(){ return dmScene; }
	public void setDmScene(DMScene dmScene){ this.dmScene = dmScene; }
	public double getUpShift(){ return upShift; }
	public void clearUpShift(){ upShift = 0.0; }
	public void incrementUpShift(double i){ upShift += i; }

	/*==================================================================*
		要素レコード
	 *==================================================================*/
	public String getElementRecord()
	{
		return elementRecord;
	}

	/** 要素レコードの桁を取り出す。レコードが短いときは空白 */
	final String getField(int start, int length)
	{
		if(elementRecord == null){ return blank(length); }
		if(elementRecord.length() < start + length){
			String s = elementRecord;
			while(s.length() < start + length){ s = s + " "; }
			return s.substring(start, start + length);
		}
		return elementRecord.substring(start, start + length);
	}

	final char getFieldChar(int index)
	{
		if(elementRecord == null || elementRecord.length() <= index){ return ' '; }
		return elementRecord.charAt(index);
	}

	/** 要素レコードの桁を書き換える。長さが合わない値は右詰め・切り詰めにする */
	final void setField(int start, int length, String value)
	{
		if(elementRecord == null){ elementRecord = createBlankRecord(getRecordTypeForBlank()); }
		StringBuffer buf = new StringBuffer(elementRecord);
		while(buf.length() < RECORD_LENGTH){ buf.append(' '); }
		String v = (value == null) ? "" : value;
		if(v.length() > length){
			ErrorLog.println("DMElem::setField start=" + start + " value=[" + v + "]");
			v = v.substring(v.length() - length);
		}
		v = Fmt.pad(length, v);
		for(int ii = 0; ii < length; ii++){
			buf.setCharAt(start + ii, v.charAt(ii));
		}
		elementRecord = buf.toString();
	}

	final void setFieldChar(int index, char c)
	{
		setField(index, 1, String.valueOf(c));
	}

	/** 空白の要素レコードを作るときのレコードタイプ */
	int getRecordTypeForBlank(){ return 8; }

	private static String blank(int length)
	{
		StringBuffer buf = new StringBuffer(length);
		for(int ii = 0; ii < length; ii++){ buf.append(' '); }
		return buf.toString();
	}

	private static int parseIntOrZero(String s)
	{
		if(s == null || StringUtil.isSpaceAll(s)){ return 0; }
		if(!StringUtil.isIntegerNumberWithSpace(s)){ return 0; }
		return StringUtil.parseInt(s);
	}

	private static int digit(char c, int undefined)
	{
		if('0' <= c && c <= '9'){ return c - '0'; }
		return undefined;
	}

	/*==================================================================*
		レコードタイプ
	 *==================================================================*/
	/**
	 * @return 1:面(E1) 2:線(E2) 3:円(E3) 4:円弧(E4) 5:点(E5) 6:方向(E6) 7:注記(E7) 8:属性(E8)
	 * 9:グリッド(G) 10:TIN(T) 不明は0
	 */
	public int getRecordType()
	{
		switch(getFieldChar(0)){
		case 'E':
			return digit(getFieldChar(1), 0);
		case 'G':
			return 9;
		case 'T':
			return 10;
		default:
			return 0;
		}
	}

	/*==================================================================*
		分類コード
	 *==================================================================*/
	public int getClassCode(){ return classCode; }

	public void setClassCode(int classCode)
	{
		this.classCode = (short)classCode;
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	/*==================================================================*
		図形区分
	 *==================================================================*/
	public int getFigureKind(){ return parseIntOrZero(getField(COL_FIGURE_KIND, 2)); }
	public void setFigureKind(int figureKind){ setField(COL_FIGURE_KIND, 2, Fmt.fmt(figureKind, 2)); }

	/*==================================================================*
		要素識別番号
	 *==================================================================*/
	public String getRecogNumber(){ return getField(COL_RECOG_NUMBER, 6); }
	public int getRecogNumberInt(){ return parseIntOrZero(getRecogNumber()); }
	void setRecogNumber(int number){ setField(COL_RECOG_NUMBER, 6, Fmt.fmt(number, 6)); }

	/*==================================================================*
		階層レベル
	 *==================================================================*/
	public String getLayerLevelString(){ return getField(COL_LAYER_LEVEL, 1); }
	public int getLayerLevelInt(){ return digit(getFieldChar(COL_LAYER_LEVEL), 0); }
	public void setLayerLevelInt(int layerLevel){ setFieldChar(COL_LAYER_LEVEL, (char)('0' + (layerLevel % 10))); }

	/*==================================================================*
		実データ区分
	 *==================================================================*/
	public char getRealDataKindChar(){ return getFieldChar(COL_REAL_DATA_KIND); }
	public int getRealDataKindInt(){ return digit(getRealDataKindChar(), 0); }
	public void setRealDataKind(int realDataKind){ setFieldChar(COL_REAL_DATA_KIND, (char)('0' + (realDataKind % 10))); }

	/**
	 * 実データ区分の名前
	 * @param realDataKind 実データ区分
	 * @return 名前
	 */
	public static String getRealDataKindName(int realDataKind)
	{
		switch(realDataKind){
		case 0: return "座標は要素レコード内";
		case 1: return "座標レコード";
		case 2: return "二次元座標";
		case 3: return "三次元座標";
		case 6: return "三次元座標(標高)";
		default: return "未定義(" + realDataKind + ")";
		}
	}

	/*==================================================================*
		三次元
	 *==================================================================*/
	public boolean is3D(){ return is3D; }

	/**
	 * 三次元か二次元かを設定し、実データ区分の2と3を合わせる。
	 */
	public void set3D(boolean is3D)
	{
		this.is3D = is3D;
		char kind = getRealDataKindChar();
		if(is3D && kind == '2'){ setRealDataKind(3); }
		if(!is3D && (kind == '3' || kind == '6')){ setRealDataKind(2); }
	}

	public void setTo3D()
	{
		set3D(true);
	}

	/*==================================================================*
		精度区分
	 *==================================================================*/
	/** 精度区分 1から9、未設定は9 */
	public int getPreciseKind0(){ return digitPrecise(getFieldChar(COL_PRECISE_KIND)); }
	public int getPreciseKind1(){ return digitPrecise(getFieldChar(COL_PRECISE_KIND1)); }
	public void setPreciseKind0(int value){ setPrecise(COL_PRECISE_KIND, value); }
	public void setPreciseKind1(int value){ setPrecise(COL_PRECISE_KIND1, value); }
	/** 精度区分の文字列 */
	public String getPreciseKind(){ return getField(COL_PRECISE_KIND, 1); }
	/** 精度区分の数値、空白は0 */
	public int getPreciseKindInt(){ return digit(getFieldChar(COL_PRECISE_KIND), 0); }

	private static int digitPrecise(char c)
	{
		if('1' <= c && c <= '9'){ return c - '0'; }
		return 9;
	}

	private void setPrecise(int index, int value)
	{
		if(value < 0 || 9 < value){
			ErrorLog.println("DMElem::setPrecise invalid value=" + value);
			return;
		}
		setFieldChar(index, (char)('0' + value));
	}

	/*==================================================================*
		間断区分
	 *==================================================================*/
	public int getHiddenKind(){ return digit(getFieldChar(COL_HIDDEN_KIND), 0); }
	public void setHiddenKind(int hiddenKind){ setFieldChar(COL_HIDDEN_KIND, (char)('0' + (hiddenKind % 10))); }

	/*==================================================================*
		転位区分
	 *==================================================================*/
	public String getShiftKindString(){ return getField(COL_SHIFT_KIND, 1); }
	public int getShiftKindValue(){ return digit(getFieldChar(COL_SHIFT_KIND), 0); }
	public void setShiftKind(int shiftKind){ setFieldChar(COL_SHIFT_KIND, (char)('0' + (shiftKind % 10))); }

	/*==================================================================*
		注記区分
	 *==================================================================*/
	public String getAnnotationKindString(){ return getField(COL_ANNOTATION_KIND, 1); }
	public int getAnnotationKindInt(){ return digit(getFieldChar(COL_ANNOTATION_KIND), 0); }
	public void setAnnotationKind(int annotationKind){ setFieldChar(COL_ANNOTATION_KIND, (char)('0' + (annotationKind % 10))); }

	/*==================================================================*
		属性数値
	 *==================================================================*/
	/** 属性数値（7桁の文字列） */
	public String getAttributeString(){ return getField(COL_ATTRIBUTE, ATTRIBUTE_LENGTH); }
	public void setAttributeValueString(String value){ setField(COL_ATTRIBUTE, ATTRIBUTE_LENGTH, value); }
	/** 属性数値が空白でない整数のとき true */
	boolean hasAttributeValue()
	{
		String s = getAttributeString();
		return !StringUtil.isSpaceAll(s) && StringUtil.isIntegerNumberWithSpace(s);
	}

	/*==================================================================*
		データ数・レコード数
	 *==================================================================*/
	public int getDataCount(){ return parseIntOrZero(getField(COL_DATA_COUNT, 4)); }
	int getRecordCountInRecord(){ return parseIntOrZero(getField(COL_RECORD_COUNT, 4)); }
	void setCounts(int dataCount, int recordCount)
	{
		setField(COL_DATA_COUNT, 4, Fmt.fmt(dataCount, 4));
		setField(COL_RECORD_COUNT, 4, Fmt.fmt(recordCount, 4));
	}

	/*==================================================================*
		年月
	 *==================================================================*/
	public String getDateGet(){ return getField(COL_DATE_GET, 4); }
	void setDateGet(String yymm){ setField(COL_DATE_GET, 4, yymm); }
	public String getDateUpdate(){ return getField(COL_DATE_UPDATE, 4); }
	public void setDateUpdate(String yymm){ setField(COL_DATE_UPDATE, 4, yymm); }
	public String getDateDelete(){ return getField(COL_DATE_DELETE, 4); }
	public void setDateDelete(String yymm){ setField(COL_DATE_DELETE, 4, yymm); }

	/*==================================================================*
		地域分類・情報分類・属性区分・属性データの書式・空き領域
	 *==================================================================*/
	public String getRegionClass(){ return getField(COL_REGION_CLASS, 2); }
	public void setRegionClass(int regionClass){ setField(COL_REGION_CLASS, 2, Fmt.fmt(regionClass, 2)); }
	public String getInfoClass(){ return getField(COL_INFO_CLASS, 2); }
	public void setInfoClass(int infoClass){ setField(COL_INFO_CLASS, 2, Fmt.fmt(infoClass, 2)); }
	public String getAttributeClassification(){ return getField(COL_ATTRIBUTE_CLASSIFICATION, 1); }
	public void setAttributeClassification(int attributeClassification)
	{
		setFieldChar(COL_ATTRIBUTE_CLASSIFICATION, (char)('0' + (attributeClassification % 10)));
	}
	public String getAttributeDataFormat(){ return getField(COL_ATTRIBUTE_DATA_FORMAT, 2); }
	public void setAttributeDataFormat(String format){ setField(COL_ATTRIBUTE_DATA_FORMAT, 2, format); }
	public String getFreeSpace(){ return getField(COL_FREE_SPACE, RECORD_LENGTH - COL_FREE_SPACE); }
	public void setFreeSpace(String freeSpace)
	{
		String s = (freeSpace == null) ? "" : freeSpace;
		int length = RECORD_LENGTH - COL_FREE_SPACE;
		// 空き領域は左詰め
		StringBuffer buf = new StringBuffer(s.length() > length ? s.substring(0, length) : s);
		while(buf.length() < length){ buf.append(' '); }
		setField(COL_FREE_SPACE, length, buf.toString());
	}

	/*==================================================================*
		2D表示
	 *==================================================================*/
	/**
	 * 2D表示に描く。色は呼ぶ側が設定する
	 * @param viewRect 表示している範囲（外の要素は描かない）
	 * @param isDrawString 注記の文字列を描くとき true
	 * @param matrix 世界座標から画面への変換
	 * @param graphics 描く先
	 */
	abstract void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics);

	/*==================================================================*
		NIF
	 *==================================================================*/
	/**
	 * NIFデータに変換して加える
	 * @param nifData NIFデータ
	 * @param reportable 報告先
	 */
	abstract void convertToNif(NIFData nifData, Reportable reportable);

	/*==================================================================*
		Undoバックアップ・リストア
	 *==================================================================*/
	/**
	 * 編集前の状態として自分の写しを記録する。既に記録があれば記録しない。
	 */
	public void storeState(Hashtable state)
	{
		if(state.containsKey(this)){ return; }
		state.put(this, clone());
	}

	public void restoreState(Hashtable state)
	{
		Object object = state.get(this);
		if(object == null){ return; }
		restoreStateFrom(object);
	}

	/** 記録した写しから戻す。座標を持つ要素は自分の restoreState を呼ぶ */
	void restoreStateFrom(Object backUp)
	{
		restoreState((DMElem)backUp);
	}

	public void restoreState(DMElem backUp)
	{
		elementRecord = backUp.elementRecord;
		classCode = backUp.classCode;
		deleted = backUp.deleted;
		is3D = backUp.is3D;
		upShift = backUp.upShift;
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	public String toString()
	{
		return "DMElem classCode=" + classCode + " recordType=" + getRecordType();
	}
}
