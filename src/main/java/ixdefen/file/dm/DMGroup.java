package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.Fmt;

/**
 * 要素グループ。要素グループヘッダレコードとそれに続く要素、下位の要素グループを持つ。
 * <pre>
 * 要素グループヘッダレコード
 *  0- 1  "H "
 *  2- 5  分類コード（要素の分類コードの上２桁に00を付けたもの）
 *  6     階層レベル
 *  7     精度区分
 *  8-11  取得年月 (YYMM)
 * 12-17  このグループ直下の要素の数
 * 18-23  下位のグループの数
 * 24-29  このグループと下位のグループのレコードの数（ヘッダを除く）
 * </pre>
 */
public class DMGroup implements Cloneable
{
	private int classCode;
	private int layerLevel;
	private String dateGet;
	private int digitalKind;
	private DMData dmData;
	private ArrayList<DMElem> elemList = new ArrayList<DMElem>();
	private ArrayList<DMGroup> groupList = new ArrayList<DMGroup>();

	/**
	 * @param classCode 分類コード
	 * @param layerLevel 階層レベル（最上位は1）
	 * @param dateGet 取得年月（null は空白）
	 * @param digitalKind 精度区分
	 * @param dmData 属するDMデータ
	 */
	public DMGroup(int classCode, int layerLevel, String dateGet, int digitalKind, DMData dmData)
	{
		this.classCode = classCode;
		this.layerLevel = layerLevel;
		this.dateGet = (dateGet == null) ? "    " : dateGet;
		this.digitalKind = digitalKind;
		this.dmData = dmData;
	}

	/**
	 * 要素の分類コードが入るグループの分類コード（上２桁に00を付ける）
	 * @param classCode 要素の分類コード
	 * @return グループの分類コード
	 */
	static int getGroupCode(int classCode)
	{
		return classCode / 100 * 100;
	}

	/**
	 * 要素ごとの写し。要素は dmData に属させる
	 */
	DMGroup cloneTo(DMData dmData)
	{
		DMGroup c = new DMGroup(classCode, layerLevel, dateGet, digitalKind, dmData);
		for(DMElem elem : elemList){
			DMElem e = (DMElem)elem.clone();
			e.setDmData(dmData);
			c.elemList.add(e);
		}
		for(DMGroup group : groupList){
			c.groupList.add(group.cloneTo(dmData));
		}
		return c;
	}

	public int getClassCode(){ return classCode; }
	public int getLayerLevelInt(){ return layerLevel; }
	public int getDigitalKindInt(){ return digitalKind; }
	String getDateGet(){ return dateGet; }

	public void addElement(DMElem elem)
	{
		elemList.add(elem);
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	public void addElement(DMPolyline elem){ addElement((DMElem)elem); }
	public void addElement(DMPoint elem){ addElement((DMElem)elem); }
	public void addElement(DMDirection elem){ addElement((DMElem)elem); }
	public void addElement(DMAnnotation elem){ addElement((DMElem)elem); }

	/**
	 * 要素の後ろに加える
	 * @return after が無いときは false
	 */
	boolean addElementAfter(DMElem elem, DMElem after)
	{
		int index = elemList.indexOf(after);
		if(index < 0){ return false; }
		elemList.add(index + 1, elem);
		if(dmData != null){ dmData.incrementEditCount(); }
		return true;
	}

	/** 下位のグループを加える */
	public void addGroup2(DMGroup dmGroup)
	{
		groupList.add(dmGroup);
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	boolean removeElement(DMElem elem){ return elemList.remove(elem); }

	/** このグループ直下の要素 */
	public DMElem[] getDmElemArrayShallow()
	{
		return elemList.toArray(new DMElem[elemList.size()]);
	}

	/**
	 * このグループ直下の要素
	 * @param withDeleted 削除した要素も含めるとき true
	 */
	public Object[] getElementArrayShallow(boolean withDeleted)
	{
		ArrayList<DMElem> list = new ArrayList<DMElem>(elemList.size());
		for(DMElem elem : elemList){
			if(withDeleted || !elem.isDeleted()){ list.add(elem); }
		}
		return list.toArray();
	}

	/** 下位のグループ。無いときは null */
	public DMGroup[] getDmGroupArrayShallow()
	{
		if(groupList.isEmpty()){ return null; }
		return groupList.toArray(new DMGroup[groupList.size()]);
	}

	ArrayList<DMElem> getElemList(){ return elemList; }
	ArrayList<DMGroup> getGroupList(){ return groupList; }

	/** 下位のグループを含めた全ての要素を加える */
	void collectElements(ArrayList<DMElem> result)
	{
		result.addAll(elemList);
		for(DMGroup group : groupList){
			group.collectElements(result);
		}
	}

	/** 要素グループヘッダレコード */
	String createHeaderRecord(int elemCount, int recordCount)
	{
		StringBuffer buf = new StringBuffer(DMElem.RECORD_LENGTH);
		buf.append("H ");
		buf.append(Fmt.fmt(classCode, 4));
		buf.append((char)('0' + (layerLevel % 10)));
		buf.append((char)('0' + (digitalKind % 10)));
		buf.append(dateGet.length() == 4 ? dateGet : "    ");
		buf.append(Fmt.fmt(elemCount, 6));
		buf.append(Fmt.fmt(groupList.size(), 6));
		buf.append(Fmt.fmt(recordCount, 6));
		while(buf.length() < DMElem.RECORD_LENGTH){ buf.append(' '); }
		return buf.toString();
	}
}
