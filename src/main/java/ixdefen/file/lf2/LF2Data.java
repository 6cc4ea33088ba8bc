package ixdefen.file.lf2;

import java.util.ArrayList;

/**
 * LF2データ（地籍のデータ一式）。地区別情報、地図番号、国土調査登記情報と、筆（地番の区画）を
 * 大字・字・筆ごとの並びで持つ。
 */
public class LF2Data {
	/** パス */
	private final String fullName;
	/** ファイル名 */
	private final String fileName;
	/** 地区別情報（無いときは null） */
	private LF2HedElem hedElem = null;
	/** 地図番号 */
	private final ArrayList<LF2MapRec> mapList = new ArrayList<LF2MapRec>();
	/** 国土調査登記情報 */
	private final ArrayList<LF2TxtRec> txtList = new ArrayList<LF2TxtRec>();
	/** 筆 */
	private final ArrayList<LF2Field> fieldList = new ArrayList<LF2Field>();
	/** 字の区画 */
	private final ArrayList<LF2Field> smallList = new ArrayList<LF2Field>();
	/** 大字の区画 */
	private final ArrayList<LF2Field> bigList = new ArrayList<LF2Field>();

	/**
	 * @param fullName パス
	 * @param fileName ファイル名
	 */
	public LF2Data(String fullName, String fileName) {
		this.fullName = fullName;
		this.fileName = fileName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFileName() {
		return fileName;
	}

	public LF2HedElem getHedElem() {
		return hedElem;
	}

	public void setHedElem(LF2HedElem hedElem) {
		this.hedElem = hedElem;
	}

	/** 地図番号（無いときは null） */
	public LF2MapRec[] getMapArray() {
		return mapList.isEmpty() ? null : mapList.toArray(new LF2MapRec[mapList.size()]);
	}

	/** 国土調査登記情報（無いときは null） */
	public LF2TxtRec[] getTxtArray() {
		return txtList.isEmpty() ? null : txtList.toArray(new LF2TxtRec[txtList.size()]);
	}

	/** 筆 */
	public ArrayList<LF2Field> getFieldList() {
		return fieldList;
	}

	/** 字の区画 */
	public ArrayList<LF2Field> getSmallList() {
		return smallList;
	}

	/** 大字の区画 */
	public ArrayList<LF2Field> getBigList() {
		return bigList;
	}

	/** 文字を置ける（削除されていない）筆・字・大字の数 */
	public int getCountCanPlacing() {
		int count = 0;
		for (ArrayList<LF2Field> list : java.util.Arrays.asList(fieldList, smallList, bigList)) {
			for (LF2Field field : list) {
				if (!field.isDeleted() && field.canPlacing()) {
					count++;
				}
			}
		}
		return count;
	}
}
