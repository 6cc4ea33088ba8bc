package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.Rect2d;
import ixdefen.util.StringUtil;

/**
 * 図郭レコード。図郭レコード(1)(2)(3)と、作成・修正ごとの図郭レコード(4)を持つ。
 * <pre>
 * 図郭レコード(1)
 *  0- 1  "M1"
 *  2- 9  図郭識別番号
 * 10-29  図郭名称（20バイト）
 * 30-34  地図情報レベル
 * 35-36  座標系の番号
 * 37-39  座標値の単位 1:ミリメートル 10:センチメートル 999:メートル
 * 40-41  修正回数
 * 42-45  作成年月 (YYMM)
 * 46-66  備考（21バイト）
 * 67     DMのバージョン（空白,0,1,2）
 * 68     拡張DMは 1
 * 図郭レコード(2)
 *  0- 1  "M2"
 *  2-41  図郭座標(1) 左下のX,Y 右上のX,Y（各10桁、メートル、Xは北向き）
 * 42-81  図郭座標(2) 左上のX,Y 右下のX,Y
 * 図郭レコード(3)
 *  0- 1  "M3"
 *  2-65  隣接図郭の図郭識別番号（各8桁、左上から右回りに8方向）
 * </pre>
 */
public class DMSheetMain implements Cloneable, StateEditable
{
	/** 図郭座標の桁数 */
	static final int COORD_LENGTH = 10;

	private String sheetNumber;
	private String sheetName;
	private int mapLevel;
	private int coordSystem;
	private int coordUnit;
	private int modifyCount;
	private String dateCreate;
	private String remark;
	private char versionChar;
	private boolean isExtendDm;
	/** 図郭座標 [0]は(1)、[1]は(2) */
	private String[][] coordB = new String[2][4];
	/** 隣接図郭の図郭識別番号 左上から右回りに8方向 */
	private String[] nextSheet = new String[8];
	/** 図郭レコード(4) */
	private ArrayList<DMSheetSub> sheetSubList = new ArrayList<DMSheetSub>();

	DMSheetMain(String sheetNumber, String sheetName, int mapLevel, int coordSystem, int coordUnit,
		int modifyCount, String dateCreate, String remark, char versionChar, boolean isExtendDm)
	{
		this.sheetNumber = (sheetNumber == null) ? "" : sheetNumber;
		this.sheetName = (sheetName == null) ? "" : sheetName;
		this.mapLevel = mapLevel;
		this.coordSystem = coordSystem;
		this.coordUnit = coordUnit;
		this.modifyCount = modifyCount;
		this.dateCreate = (dateCreate == null) ? "    " : dateCreate;
		this.remark = (remark == null) ? "" : remark;
		this.versionChar = versionChar;
		this.isExtendDm = isExtendDm;
		for(int ii = 0; ii < 2; ii++){
			for(int jj = 0; jj < 4; jj++){
				coordB[ii][jj] = blank(COORD_LENGTH);
			}
		}
		for(int ii = 0; ii < 8; ii++){
			nextSheet[ii] = blank(8);
		}
	}

	public Object clone()
	{
		try{
			DMSheetMain c = (DMSheetMain)super.clone();
			c.coordB = new String[2][];
			c.coordB[0] = coordB[0].clone();
			c.coordB[1] = coordB[1].clone();
			c.nextSheet = nextSheet.clone();
			c.sheetSubList = new ArrayList<DMSheetSub>();
			for(DMSheetSub sub : sheetSubList){
				c.sheetSubList.add((DMSheetSub)sub.clone());
			}
			return c;
		}catch(CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}

	private static String blank(int length)
	{
		StringBuffer buf = new StringBuffer(length);
		while(buf.length() < length){ buf.append(' '); }
		return buf.toString();
	}

	/*==================================================================*
		図郭レコード(1)
	 *==================================================================*/
	public String getSheetNumber(){ return sheetNumber; }
	public void setSheetNumber(String sheetNumber){ this.sheetNumber = (sheetNumber == null) ? "" : sheetNumber; }
	public String getSheetName(){ return sheetName; }
	public void setSheetName(String sheetName){ this.sheetName = (sheetName == null) ? "" : sheetName; }
	public int getMapLevel(){ return mapLevel; }
	public void setMapLevel(int mapLevel){ this.mapLevel = mapLevel; }
	public int getCoordSystem(){ return coordSystem; }
	public void setCoordSystem(int coordSystem){ this.coordSystem = coordSystem; }
	public int getCoordUnit(){ return coordUnit; }
	void setCoordUnit(int coordUnit){ this.coordUnit = coordUnit; }
	public int getModifyCount(){ return modifyCount; }
	public void setModifyCount(int modifyCount){ this.modifyCount = modifyCount; }
	public String getDateCreate(){ return dateCreate; }
	public void setDateCreate(String dateCreate){ this.dateCreate = dateCreate; }
	public String getRemark(){ return remark; }
	public void setRemark(String remark){ this.remark = (remark == null) ? "" : remark; }
	char getVersionChar(){ return versionChar; }
	void setVersionChar(char versionChar){ this.versionChar = versionChar; }
	boolean isExtendDm(){ return isExtendDm; }

	/** DMのバージョン（空白,0,1,2）の文字列 */
	public String getVersionString(){ return String.valueOf(versionChar); }

	/** DMのバージョンの番号。空白は0 */
	int getVersionInt()
	{
		if('0' <= versionChar && versionChar <= '9'){ return versionChar - '0'; }
		return 0;
	}

	/*==================================================================*
		図郭座標
	 *==================================================================*/
	/** 図郭座標(1)は左下のX、図郭座標(2)は左上のX（北向き） */
	public String getCoordB0(boolean isFirst){ return coordB[isFirst ? 0 : 1][0]; }
	/** 図郭座標(1)は左下のY、図郭座標(2)は左上のY（東向き） */
	public String getCoordB1(boolean isFirst){ return coordB[isFirst ? 0 : 1][1]; }
	/** 図郭座標(1)は右上のX、図郭座標(2)は右下のX（北向き） */
	public String getCoordB2(boolean isFirst){ return coordB[isFirst ? 0 : 1][2]; }
	/** 図郭座標(1)は右上のY、図郭座標(2)は右下のY（東向き） */
	public String getCoordB3(boolean isFirst){ return coordB[isFirst ? 0 : 1][3]; }

	/**
	 * 図郭座標の文字列を設定する
	 * @param isFirst 図郭座標(1)のとき true
	 * @param index 0から3
	 * @param value 10桁以内の文字列
	 */
	public void setCoordB(boolean isFirst, int index, String value)
	{
		String v = (value == null) ? "" : value.trim();
		if(v.length() > COORD_LENGTH){ v = v.substring(0, COORD_LENGTH); }
		coordB[isFirst ? 0 : 1][index] = StringUtil.isSpaceAll(v) ? blank(COORD_LENGTH) : pad(v);
	}

	private static String pad(String v)
	{
		StringBuffer buf = new StringBuffer();
		for(int ii = v.length(); ii < COORD_LENGTH; ii++){ buf.append(' '); }
		buf.append(v);
		return buf.toString();
	}

	private static String format(double value)
	{
		return pad(String.format(Locale.ROOT, "%.2f", value));
	}

	/**
	 * 図郭座標(1)(2)を矩形（xは東向き、yは北向き）から設定する
	 */
	void setSheetRect(Rect2d rect)
	{
		coordB[0][0] = format(rect.minY);
		coordB[0][1] = format(rect.minX);
		coordB[0][2] = format(rect.maxY);
		coordB[0][3] = format(rect.maxX);
		coordB[1][0] = format(rect.maxY);
		coordB[1][1] = format(rect.minX);
		coordB[1][2] = format(rect.minY);
		coordB[1][3] = format(rect.maxX);
	}

	/**
	 * 図郭座標(1)の矩形（xは東向き、yは北向き）。空白のときは null
	 */
	Rect2d getSheetRect()
	{
		for(int jj = 0; jj < 4; jj++){
			if(StringUtil.isSpaceAll(coordB[0][jj])){ return null; }
		}
		double x0 = StringUtil.parseDouble(coordB[0][1]);
		double y0 = StringUtil.parseDouble(coordB[0][0]);
		double x1 = StringUtil.parseDouble(coordB[0][3]);
		double y1 = StringUtil.parseDouble(coordB[0][2]);
		return new Rect2d(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
	}

	/*==================================================================*
		図郭レコード(3)
	 *==================================================================*/
	/**
	 * 隣接図郭を設定する
	 * @param direction 左上を1とし右回りに8まで
	 * @param sheetNumber 図郭識別番号（無いときは空白8桁）
	 */
	void setNextSheet(int direction, String sheetNumber)
	{
		if(direction < 1 || 8 < direction){ return; }
		nextSheet[direction - 1] = (sheetNumber == null) ? blank(8) : sheetNumber;
	}

	String getNextSheet(int direction){ return nextSheet[direction - 1]; }

	/*==================================================================*
		図郭レコード(4)
	 *==================================================================*/
	public DMSheetSub getDmSheetSub(int index)
	{
		if(index < 0 || index >= sheetSubList.size()){ return null; }
		return sheetSubList.get(index);
	}

	public int getDmSheetSubSize(){ return sheetSubList.size(); }

	void addDmSheetSub(DMSheetSub dmSheetSub){ sheetSubList.add(dmSheetSub); }

	/*==================================================================*
		Undoバックアップ・リストア
	 *==================================================================*/
	public void storeState(Hashtable state)
	{
		if(state.containsKey(this)){ return; }
		state.put(this, clone());
	}

	public void restoreState(Hashtable state)
	{
		Object object = state.get(this);
		if(object instanceof DMSheetMain){
			restoreState((DMSheetMain)object, true);
		}
	}

	/**
	 * 値を写す
	 * @param backUp 写す元
	 * @param isWithVersion DMのバージョンと拡張DMの別も写すとき true
	 */
	public void restoreState(DMSheetMain backUp, boolean isWithVersion)
	{
		sheetNumber = backUp.sheetNumber;
		sheetName = backUp.sheetName;
		mapLevel = backUp.mapLevel;
		coordSystem = backUp.coordSystem;
		coordUnit = backUp.coordUnit;
		modifyCount = backUp.modifyCount;
		dateCreate = backUp.dateCreate;
		remark = backUp.remark;
		coordB[0] = backUp.coordB[0].clone();
		coordB[1] = backUp.coordB[1].clone();
		nextSheet = backUp.nextSheet.clone();
		sheetSubList = new ArrayList<DMSheetSub>();
		for(DMSheetSub sub : backUp.sheetSubList){
			sheetSubList.add((DMSheetSub)sub.clone());
		}
		if(isWithVersion){
			versionChar = backUp.versionChar;
			isExtendDm = backUp.isExtendDm;
		}
	}
}
