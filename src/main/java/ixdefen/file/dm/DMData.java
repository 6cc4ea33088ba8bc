package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

/**
 * DMデータファイル１つ分のデータ。図郭レコードと要素グループ（要素を持つ）からなる。
 * 座標のxは東向き、yは北向き（DMファイルのY、X）。標高の無い点のＺは-999。
 */
public class DMData implements Cloneable
{
	/** 標高が無いときのＺ */
	static final double UNDEFINED_Z = -999.0;

	private boolean isFromExtendDm;
	private String fullName;
	private String fileName;
	private DMSheetMain dmSheetMain;
	private ArrayList<DMGroup> groupList = new ArrayList<DMGroup>();

	/** 等高線を三次元座標レコードで持っていた */
	private boolean contourIs3DRecord = false;
	/** 点(E5)が座標レコードを持っていた */
	private boolean pointHasCoordRecord = false;
	/** 面(E1)の代表点が0だった */
	private boolean typicalPointZero = false;
	/** 属性数値の無い要素は属性数値を空白にしていた */
	private boolean attributeValueSpace = true;

	/** 座標値の１単位のメートル */
	private double coordRatioXY = 0.001;
	private double coordRatioZ = 0.001;

	private int editCount = 0;
	private DMColorTable dmColorTable = new DMColorTable();
	private boolean drawableWhole = true;
	private boolean drawableFigure = true;
	private boolean drawableAnnotation = true;
	private boolean pickable = true;
	private Rect3d dataRect3d = null;
	/** 次に追加する要素の要素識別番号 */
	private int nextRecogNumber = 1;

	/**
	 * @param isFromExtendDm 拡張DMのとき true
	 * @param fullName ファイルのパス
	 * @param fileName ファイルの名前
	 * @param sheetNumber 図郭識別番号
	 * @param sheetName 図郭名称
	 * @param mapLevel 地図情報レベル
	 * @param contourIs3DRecord 等高線を三次元座標レコードで書くとき true
	 * @param sheetFraction 図郭の端数
	 * @param sheetRect 図郭（xは東向き、yは北向き）
	 * @param pointHasCoordRecord 点(E5)に座標レコードを付けるとき true
	 * @param typicalPointZero 面(E1)の代表点を0にするとき true
	 * @param dateCreate 作成年月 (YYMM)
	 * @param dateWork 作業年月 (YYMM)
	 * @param modifyCount 修正回数
	 * @param planOrganization 計画機関名
	 * @param workOrganization 作業機関名
	 * @param coordUnit 座標値の単位 1:ミリメートル 10:センチメートル 999:メートル
	 * @param coordSystem 座標系の番号
	 * @param versionNumber DMのバージョン（0から2）
	 * @param remark 備考
	 */
	public DMData(boolean isFromExtendDm, String fullName, String fileName,
		String sheetNumber, String sheetName, int mapLevel,
		boolean contourIs3DRecord, String sheetFraction, Rect2d sheetRect,
		boolean pointHasCoordRecord, boolean typicalPointZero,
		String dateCreate, String dateWork, int modifyCount,
		String planOrganization, String workOrganization,
		int coordUnit, int coordSystem, int versionNumber, String remark)
	{
		this.isFromExtendDm = isFromExtendDm;
		this.fullName = fullName;
		this.fileName = fileName;
		this.contourIs3DRecord = contourIs3DRecord;
		this.pointHasCoordRecord = pointHasCoordRecord;
		this.typicalPointZero = typicalPointZero;
		dmSheetMain = new DMSheetMain(sheetNumber, sheetName, mapLevel, coordSystem, coordUnit,
			modifyCount, dateCreate, remark, (char)('0' + versionNumber), isFromExtendDm);
		if(sheetRect != null){ dmSheetMain.setSheetRect(sheetRect); }
		dmSheetMain.addDmSheetSub(new DMSheetSub(0, dateWork, planOrganization, workOrganization, sheetFraction));
		setCoordUnit(coordUnit);
	}

	/**
	 * 読み込み用
	 */
	DMData(String fullName, String fileName, DMSheetMain dmSheetMain)
	{
		this.fullName = fullName;
		this.fileName = fileName;
		this.dmSheetMain = dmSheetMain;
		this.isFromExtendDm = dmSheetMain.isExtendDm();
		setCoordUnit(dmSheetMain.getCoordUnit());
	}

	/**
	 * 図郭レコードと全ての要素の写し
	 */
	public Object clone()
	{
		try{
			DMData c = (DMData)super.clone();
			c.dmSheetMain = (DMSheetMain)dmSheetMain.clone();
			c.groupList = new ArrayList<DMGroup>();
			for(DMGroup group : groupList){
				c.groupList.add(group.cloneTo(c));
			}
			c.dataRect3d = null;
			return c;
		}catch(CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}

	/**
	 * 図郭レコードと形式だけを写し、要素の無いデータを作る
	 */
	public DMData createForTin()
	{
		DMData c = (DMData)clone();
		c.groupList = new ArrayList<DMGroup>();
		c.editCount = 0;
		return c;
	}

	/**
	 * データを放す
	 */
	public void delete()
	{
		ArrayList<DMElem> list = getElemList();
		for(DMElem elem : list){
			elem.delete();
		}
		groupList.clear();
		dataRect3d = null;
	}

	/*==================================================================*
		ファイル
	 *==================================================================*/
	public String getFileName(){ return fileName; }
	public String getFullName(){ return fullName; }
	public boolean isFromExtendDm(){ return isFromExtendDm; }

	/*==================================================================*
		書き出しの形式
	 *==================================================================*/
	public boolean getContourIs3DRecord(){ return contourIs3DRecord; }
	public boolean getPointHasCoordRecord(){ return pointHasCoordRecord; }
	public boolean getTypicalPointZero(){ return typicalPointZero; }
	public boolean getAttributeValueSpace(){ return attributeValueSpace; }
	void setContourIs3DRecord(boolean b){ contourIs3DRecord = b; }
	void setPointHasCoordRecord(boolean b){ pointHasCoordRecord = b; }
	void setTypicalPointZero(boolean b){ typicalPointZero = b; }
	void setAttributeValueSpace(boolean b){ attributeValueSpace = b; }

	/*==================================================================*
		図郭レコード
	 *==================================================================*/
	public DMSheetMain getDmSheetMain(){ return dmSheetMain; }
	public String getSheetNumber(){ return dmSheetMain.getSheetNumber(); }
	public void setSheetNumber(String sheetNumber){ dmSheetMain.setSheetNumber(sheetNumber); incrementEditCount(); }
	public void setSheetName(String sheetName){ dmSheetMain.setSheetName(sheetName); incrementEditCount(); }
	public int getMapLevel(){ return dmSheetMain.getMapLevel(); }
	int getCoordSystem(){ return dmSheetMain.getCoordSystem(); }
	public int getVersionInt(){ return dmSheetMain.getVersionInt(); }

	/**
	 * 地図情報レベルを変える
	 */
	public void changeMapLevel(int mapLevel)
	{
		dmSheetMain.setMapLevel(mapLevel);
		incrementEditCount();
	}

	/**
	 * 隣接図郭を設定する
	 * @param direction 左上を1とし右回りに8まで
	 * @param sheetNumber 図郭識別番号
	 */
	public void setNextSheet(int direction, String sheetNumber)
	{
		dmSheetMain.setNextSheet(direction, sheetNumber);
		incrementEditCount();
	}

	/**
	 * 図郭（xは東向き、yは北向き）。図郭座標が空白のときはデータの範囲
	 */
	public Rect2d getSheetRect()
	{
		Rect2d rect = dmSheetMain.getSheetRect();
		if(rect != null){ return rect; }
		return getBounding2D();
	}

	public void setSheetRect(Rect2d rect)
	{
		dmSheetMain.setSheetRect(rect);
	}

	/** 図郭を変え、編集した数を増やす */
	public void changeSheetRect(Rect2d rect)
	{
		changeSheetRect(rect, 0);
	}

	/**
	 * 図郭を変える
	 * @param rect 新しい図郭
	 * @param number 0でなければ図郭識別番号の末尾に付ける番号（４分割の区画番号など）
	 */
	public void changeSheetRect(Rect2d rect, int number)
	{
		dmSheetMain.setSheetRect(rect);
		if(number != 0){
			String sheetNumber = StringUtil.removeLastSpace(dmSheetMain.getSheetNumber()).trim() + number;
			if(sheetNumber.length() > 8){ sheetNumber = sheetNumber.substring(sheetNumber.length() - 8); }
			dmSheetMain.setSheetNumber(sheetNumber);
		}
		incrementEditCount();
	}

	/*==================================================================*
		座標値の単位
	 *==================================================================*/
	/** @return 1:ミリメートル 10:センチメートル 999:メートル */
	public int getCoordUnit(){ return dmSheetMain.getCoordUnit(); }

	public void setCoordUnit(int coordUnit)
	{
		dmSheetMain.setCoordUnit(coordUnit);
		switch(coordUnit){
		case 1:
			coordRatioXY = 0.001;
			coordRatioZ = 0.001;
			break;
		case 10:
			coordRatioXY = 0.01;
			coordRatioZ = 0.01;
			break;
		default:
			coordRatioXY = 1.0;
			coordRatioZ = 1.0;
			break;
		}
	}

	public void setCoordRatioXY(double ratio){ coordRatioXY = ratio; }
	public void setCoordRatioZ(double ratio){ coordRatioZ = ratio; }
	double getCoordRatioXY(){ return coordRatioXY; }
	double getCoordRatioZ(){ return coordRatioZ; }

	/** 座標値の１単位のメートル */
	public double getCoordUnitMeter(){ return coordRatioXY; }

	/**
	 * 座標値の単位で丸める小数点以下の桁数
	 */
	public RoundNumber createRoundNumber()
	{
		return new RoundNumber(decimalPlace(coordRatioXY), decimalPlace(coordRatioXY), decimalPlace(coordRatioZ));
	}

	private static int decimalPlace(double ratio)
	{
		int place = 0;
		double r = ratio;
		while(r < 0.999 && place < 6){
			r *= 10.0;
			place++;
		}
		return place;
	}

	/** 主曲線の間隔（メートル） */
	public int getContourStepMain()
	{
		return DMInfo.getContourStepMain(getMapLevel());
	}

	/*==================================================================*
		編集
	 *==================================================================*/
	public int getEditCount(){ return editCount; }
	public void resetEditCount(){ editCount = 0; }
	void incrementEditCount()
	{
		editCount++;
		dataRect3d = null;
	}

	public void setDeleted(boolean state)
	{
		for(DMElem elem : getElemList()){
			elem.setDeleted(state);
		}
	}

	/*==================================================================*
		表示
	 *==================================================================*/
	public DMColorTable getDmColorTable(){ return dmColorTable; }
	void setDmColorTable(DMColorTable dmColorTable){ this.dmColorTable = dmColorTable; }
	public void setDrawableWhole(boolean b){ drawableWhole = b; }
	public void setDrawableFigure(boolean b){ drawableFigure = b; }
	public void setDrawableAnnotation(boolean b){ drawableAnnotation = b; }
	public void setPickable(boolean b){ pickable = b; }
	/** 選んで編集できるとき true */
	boolean isPickable(){ return pickable && drawableWhole; }
	boolean isDrawableFigure(){ return drawableWhole && drawableFigure; }
	boolean isDrawableAnnotation(){ return drawableWhole && drawableAnnotation; }

	/**
	 * 2D表示に要素を分類コードの2Dの色で描く
	 * @param viewRect 表示している範囲
	 * @param matrix 世界座標から画面への変換
	 * @param graphics 描く先
	 */
	public void draw2D(Rect2d viewRect, double[][] matrix, Graphics graphics)
	{
		if(!isDrawableFigure() && !isDrawableAnnotation()){ return; }
		for(DMElem elem : getLiveList()){
			boolean isAnnotation = (elem instanceof DMAnnotation);
			if(isAnnotation ? !isDrawableAnnotation() : !isDrawableFigure()){ continue; }
			graphics.setColor(dmColorTable.getColor(elem.getClassCode(), false));
			elem.draw2D(viewRect, true, matrix, graphics);
		}
	}

	/*==================================================================*
		要素グループ
	 *==================================================================*/
	/** 最上位の要素グループ。無いときは null */
	public DMGroup[] getDmGroupArrayShallow()
	{
		if(groupList.isEmpty()){ return null; }
		return groupList.toArray(new DMGroup[groupList.size()]);
	}

	ArrayList<DMGroup> getGroupList(){ return groupList; }

	/** 最上位の要素グループを加える */
	public void addGroup1(DMGroup dmGroup)
	{
		groupList.add(dmGroup);
		incrementEditCount();
	}

	/** 要素の分類コードが入る最上位のグループ。無ければ作る */
	private DMGroup getProperGroup(int classCode, String dateGet, int digitalKind)
	{
		int groupCode = DMGroup.getGroupCode(classCode);
		for(DMGroup group : groupList){
			if(group.getClassCode() == groupCode){ return group; }
		}
		DMGroup group = new DMGroup(groupCode, 1, dateGet, digitalKind, this);
		groupList.add(group);
		return group;
	}

	/**
	 * 分類コードの合わない最上位グループ直下の要素を、合うグループに移す
	 */
	public void moveToProperGroup()
	{
		ArrayList<DMGroup> groups = new ArrayList<DMGroup>(groupList);
		for(DMGroup group : groups){
			DMElem[] elems = group.getDmElemArrayShallow();
			for(DMElem elem : elems){
				int groupCode = DMGroup.getGroupCode(elem.getClassCode());
				if(groupCode == group.getClassCode()){ continue; }
				group.removeElement(elem);
				getProperGroup(elem.getClassCode(), elem.getDateGet(), elem.getPreciseKind0()).getElemList().add(elem);
			}
		}
		// 空になったグループを除く
		for(int ii = groupList.size() - 1; ii >= 0; ii--){
			DMGroup group = groupList.get(ii);
			if(group.getElemList().isEmpty() && group.getGroupList().isEmpty()){
				groupList.remove(ii);
			}
		}
	}

	/** 各グループの要素を分類コードの順に並べる（同じ分類コードは元の順） */
	public void sortByClassCode()
	{
		Comparator<DMElem> comparator = new Comparator<DMElem>(){
			public int compare(DMElem e0, DMElem e1){
				return Integer.compare(e0.getClassCode(), e1.getClassCode());
			}
		};
		ArrayList<DMGroup> all = new ArrayList<DMGroup>();
		collectGroups(groupList, all);
		for(DMGroup group : all){
			Collections.sort(group.getElemList(), comparator);
		}
	}

	/** グループを分類コードの順に並べる */
	public void sortByGroupCode()
	{
		Comparator<DMGroup> comparator = new Comparator<DMGroup>(){
			public int compare(DMGroup g0, DMGroup g1){
				return Integer.compare(g0.getClassCode(), g1.getClassCode());
			}
		};
		Collections.sort(groupList, comparator);
		ArrayList<DMGroup> all = new ArrayList<DMGroup>();
		collectGroups(groupList, all);
		for(DMGroup group : all){
			Collections.sort(group.getGroupList(), comparator);
		}
	}

	private static void collectGroups(ArrayList<DMGroup> groups, ArrayList<DMGroup> result)
	{
		for(DMGroup group : groups){
			result.add(group);
			collectGroups(group.getGroupList(), result);
		}
	}

	/**
	 * 他のデータの全ての要素グループをこのデータに移す。移した元は空になる
	 */
	public void moveAllElement(DMData other)
	{
		for(DMGroup group : other.groupList){
			DMGroup moved = group.cloneTo(this);
			groupList.add(moved);
		}
		other.groupList.clear();
		other.incrementEditCount();
		moveToProperGroup();
		incrementEditCount();
	}

	/*==================================================================*
		要素の追加
	 *==================================================================*/
	/**
	 * 分類コードの合う最上位グループに要素を加える。グループが無ければ作る。
	 * @param elem 要素
	 * @param dateGet グループを作るときの取得年月
	 * @param preciseKind0 グループを作るときの精度区分
	 */
	public void addElement(DMElem elem, String dateGet, int preciseKind0)
	{
		elem.setDmData(this);
		getProperGroup(elem.getClassCode(), dateGet, preciseKind0).getElemList().add(elem);
		assignRecogNumber(elem);
		incrementEditCount();
	}

	/**
	 * 要素の後ろに加える
	 * @param elem 加える要素
	 * @param after この要素の後ろ
	 * @return after がこのデータに無いときは false
	 */
	public boolean addElement(DMElem elem, DMElem after)
	{
		ArrayList<DMGroup> all = new ArrayList<DMGroup>();
		collectGroups(groupList, all);
		for(DMGroup group : all){
			if(group.getElemList().contains(after)){
				elem.setDmData(this);
				group.getElemList().add(group.getElemList().indexOf(after) + 1, elem);
				assignRecogNumber(elem);
				incrementEditCount();
				return true;
			}
		}
		return false;
	}

	public boolean addElement(DMPolyline elem, DMPolyline after)
	{
		return addElement((DMElem)elem, (DMElem)after);
	}

	/** 要素識別番号が空白の要素に番号を付ける */
	private void assignRecogNumber(DMElem elem)
	{
		if(!StringUtil.isSpaceAll(elem.getRecogNumber())){ return; }
		elem.setRecogNumber(nextRecogNumber++);
	}

	/** 読み込んだ要素識別番号の次から付ける */
	void updateNextRecogNumber(int recogNumber)
	{
		if(recogNumber >= nextRecogNumber){ nextRecogNumber = recogNumber + 1; }
	}

	/**
	 * 新しい要素レコード
	 */
	private static String createRecord(int recordType, int figureKind, int preciseKind0, int preciseKind1,
		int hiddenKind, String dateGet)
	{
		DMElem work = new DMPolyline(DMElem.createBlankRecord(recordType), 0, 0, new double[0], new double[0],
			new double[0], false, null);
		work.setFigureKind(figureKind);
		// 要素グループヘッダ（階層レベル1）の下の要素は階層レベル2
		work.setLayerLevelInt(2);
		work.setPreciseKind0(preciseKind0);
		work.setPreciseKind1(preciseKind1);
		work.setHiddenKind(hiddenKind);
		work.setShiftKind(0);
		work.setAnnotationKind(0);
		work.setDateGet(dateGet == null ? "    " : dateGet);
		return work.getElementRecord();
	}

	/**
	 * 面(E1)か線(E2)を加える
	 * @param isE1 面のとき true
	 * @param classCode 分類コード
	 * @param figureKind 図形区分
	 * @param preciseKind0 精度区分
	 * @param preciseKind1 精度区分(2)
	 * @param hiddenKind 間断区分
	 * @param dateGet 取得年月
	 * @param count 点の数
	 * @param x 座標
	 * @param y 座標
	 * @param z 座標
	 * @param is3D 標高を持つとき true
	 * @return 加えた要素
	 */
	public DMPolyline addPolyline(boolean isE1, int classCode, int figureKind, int preciseKind0, int preciseKind1,
		int hiddenKind, String dateGet, int count, double[] x, double[] y, double[] z, boolean is3D)
	{
		String record = createRecord(isE1 ? 1 : 2, figureKind, preciseKind0, preciseKind1, hiddenKind, dateGet);
		double[] zz = new double[count];
		for(int ii = 0; ii < count; ii++){
			zz[ii] = is3D ? z[ii] : UNDEFINED_Z;
		}
		DMPolyline dmPolyline = new DMPolyline(record, classCode, count, x, y, zz, false, this);
		dmPolyline.set3D(is3D);
		dmPolyline.setRealDataKind(is3D ? 3 : 2);
		addElement(dmPolyline, dateGet, preciseKind0);
		return dmPolyline;
	}

	/**
	 * 点(E5)を加える
	 * @param symbol 記号の形（図上ミリメートル、無いときは null）
	 * @return 加えた要素
	 */
	public DMPoint addPoint(int classCode, int figureKind, int preciseKind0, int preciseKind1, String dateGet,
		double x, double y, double z, boolean is3D, Polyline2d[] symbol)
	{
		String record = createRecord(5, figureKind, preciseKind0, preciseKind1, 0, dateGet);
		DMPoint dmPoint = new DMPoint(record, classCode, x, y, is3D ? z : UNDEFINED_Z, is3D, symbol, this);
		dmPoint.setRealDataKind(0);
		addElement(dmPoint, dateGet, preciseKind0);
		return dmPoint;
	}

	/**
	 * 方向(E6)を加える
	 * @param symbol 記号の形（方向は矢印で表すので使わないときは null）
	 * @return 加えた要素
	 */
	public DMDirection addDirection(int classCode, int figureKind, int preciseKind0, int preciseKind1,
		int hiddenKind, String dateGet, double x1, double y1, double z1, double x2, double y2, double z2,
		boolean is3D, Polyline2d[] symbol)
	{
		String record = createRecord(6, figureKind, preciseKind0, preciseKind1, hiddenKind, dateGet);
		DMDirection dmDirection = new DMDirection(record, classCode, x1, y1, is3D ? z1 : UNDEFINED_Z,
			x2, y2, is3D ? z2 : UNDEFINED_Z, is3D, this);
		dmDirection.setRealDataKind(is3D ? 3 : 2);
		addElement(dmDirection, dateGet, preciseKind0);
		return dmDirection;
	}

	/**
	 * 注記(E7)を加える
	 * @param isFullWidth 文字列を全角にするとき true
	 * @param angle 方向角（度）
	 * @param textHeight 字高（図上0.1ミリメートル）
	 * @param textSpace 字間（図上0.1ミリメートル）
	 * @param lineSize 線号
	 * @param characterSize 実長の字の大きさ（メートル）。字高が0のときに字高を決める
	 * @param annotation 文字列
	 * @param isTategaki 縦書きのとき true
	 * @return 加えた要素
	 */
	public DMAnnotation addAnnotation(boolean isFullWidth, int classCode, int preciseKind0, int preciseKind1,
		String dateGet, double x, double y, double z, int angle, int textHeight, int textSpace, int lineSize,
		double characterSize, String annotation, boolean isTategaki, boolean is3D)
	{
		String record = createRecord(7, 0, preciseKind0, preciseKind1, 0, dateGet);
		String text = isFullWidth ? StringUtil.getFullString(annotation, false) : annotation;
		int height = textHeight;
		if(height <= 0 && getMapLevel() > 0){
			height = (int)Math.round(characterSize * 10000.0 / getMapLevel());
		}
		DMAnnotation dmAnnotation = new DMAnnotation(record, classCode, x, y, is3D ? z : UNDEFINED_Z, is3D,
			text, angle, height, textSpace, lineSize, isTategaki, this);
		dmAnnotation.setRealDataKind(is3D ? 3 : 2);
		addElement(dmAnnotation, dateGet, preciseKind0);
		return dmAnnotation;
	}

	/*==================================================================*
		要素の取り出し
	 *==================================================================*/
	/** 全ての要素（削除したものも含む）をグループの順に */
	ArrayList<DMElem> getElemList()
	{
		ArrayList<DMElem> list = new ArrayList<DMElem>();
		for(DMGroup group : groupList){
			group.collectElements(list);
		}
		return list;
	}

	/** 削除していない要素 */
	private ArrayList<DMElem> getLiveList()
	{
		ArrayList<DMElem> list = getElemList();
		ArrayList<DMElem> live = new ArrayList<DMElem>(list.size());
		for(DMElem elem : list){
			if(!elem.isDeleted()){ live.add(elem); }
		}
		return live;
	}

	/** 削除していない要素があるとき true */
	public boolean hasElement()
	{
		for(DMElem elem : getElemList()){
			if(!elem.isDeleted()){ return true; }
		}
		return false;
	}

	/** 削除していない要素の数 */
	public int getElementCount(){ return getLiveList().size(); }

	/** 削除していない要素 */
	public Object[] getElementArray(){ return getLiveList().toArray(); }

	/** 削除していない要素。無いときは null */
	public DMElem[] getDmElemArray()
	{
		ArrayList<DMElem> list = getLiveList();
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMElem[list.size()]);
	}

	/** 分類コードの合う削除していない要素。無いときは null */
	public DMElem[] getDmElemArray(int classCode)
	{
		ArrayList<DMElem> list = new ArrayList<DMElem>();
		for(DMElem elem : getLiveList()){
			if(elem.getClassCode() == classCode){ list.add(elem); }
		}
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMElem[list.size()]);
	}

	/** 最上位グループ直下の要素（削除したものも含む）。無いときは null */
	public DMElem[] getDmElemArrayShallow()
	{
		ArrayList<DMElem> list = new ArrayList<DMElem>();
		for(DMGroup group : groupList){
			list.addAll(group.getElemList());
		}
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMElem[list.size()]);
	}

	private <T> ArrayList<T> getLiveList(Class<T> type)
	{
		ArrayList<T> list = new ArrayList<T>();
		for(DMElem elem : getLiveList()){
			if(type.isInstance(elem)){ list.add(type.cast(elem)); }
		}
		return list;
	}

	/** 面と線。無いときは null */
	public DMPolyline[] getDmPolylineArray()
	{
		ArrayList<DMPolyline> list = getLiveList(DMPolyline.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMPolyline[list.size()]);
	}

	/** 分類コードの合う面と線。無いときは null */
	public DMPolyline[] getDmPolylineArray(int classCode)
	{
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			if(p.getClassCode() == classCode){ list.add(p); }
		}
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMPolyline[list.size()]);
	}

	/**
	 * 面と線。無いときは null
	 * @param is3DOnly 標高を持つものだけのとき true
	 */
	public DMPolyline[] getDmPolylineArray(boolean is3DOnly)
	{
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			if(!is3DOnly || p.is3D()){ list.add(p); }
		}
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMPolyline[list.size()]);
	}

	public Object[] getPolylineArray(){ return getLiveList(DMPolyline.class).toArray(); }
	public Object[] getPointArray(){ return getLiveList(DMPoint.class).toArray(); }
	public Object[] getTupleArray(){ return getLiveList(DMTuple.class).toArray(); }
	public Object[] getAnnotationArray(){ return getLiveList(DMAnnotation.class).toArray(); }

	/** 面と線（削除したものも含む） */
	public ArrayList<DMPolyline> getPolylineList()
	{
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		for(DMElem elem : getElemList()){
			if(elem instanceof DMPolyline){ list.add((DMPolyline)elem); }
		}
		return list;
	}

	/** 点・方向・注記など座標を持つ要素。無いときは null */
	public DMTuple[] getDmTupleArray()
	{
		ArrayList<DMTuple> list = getLiveList(DMTuple.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMTuple[list.size()]);
	}

	/** 点。無いときは null */
	public DMPoint[] getDmPointArray()
	{
		ArrayList<DMPoint> list = getLiveList(DMPoint.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMPoint[list.size()]);
	}

	/** 分類コードの合う点。無いときは null */
	public DMPoint[] getDmPointArray(int classCode)
	{
		ArrayList<DMPoint> list = new ArrayList<DMPoint>();
		for(DMPoint p : getLiveList(DMPoint.class)){
			if(p.getClassCode() == classCode){ list.add(p); }
		}
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMPoint[list.size()]);
	}

	/** 方向。無いときは null */
	public DMDirection[] getDmDirectionArray()
	{
		ArrayList<DMDirection> list = getLiveList(DMDirection.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMDirection[list.size()]);
	}

	/** 注記。無いときは null */
	public DMAnnotation[] getDmAnnotationArray()
	{
		ArrayList<DMAnnotation> list = getLiveList(DMAnnotation.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMAnnotation[list.size()]);
	}

	/** グリッド。無いときは null */
	public DMGridElem[] getDmGridElemArray()
	{
		ArrayList<DMGridElem> list = getLiveList(DMGridElem.class);
		if(list.isEmpty()){ return null; }
		return list.toArray(new DMGridElem[list.size()]);
	}

	/*==================================================================*
		表示用の一覧（削除したものも含む）
	 *==================================================================*/
	private ArrayList selectList(Class type, int dimension)
	{
		ArrayList list = new ArrayList();
		for(DMElem elem : getElemList()){
			if(!type.isInstance(elem)){ continue; }
			if(dimension == 3 && !elem.is3D()){ continue; }
			if(dimension == 2 && elem.is3D()){ continue; }
			list.add(elem);
		}
		return list;
	}

	public ArrayList getPolyline3dList(){ return selectList(DMPolyline.class, 3); }
	public ArrayList getPolyline2dList(){ return selectList(DMPolyline.class, 2); }
	public ArrayList getPoint3dList(){ return selectList(DMPoint.class, 3); }
	public ArrayList getPoint2dList(){ return selectList(DMPoint.class, 2); }
	public ArrayList getArcList(){ return selectList(DMArc.class, 0); }
	public ArrayList getDirectionList(){ return selectList(DMDirection.class, 0); }
	/** 注記（表示は二次元の節にまとめる） */
	public ArrayList getAnnotation2dList(){ return selectList(DMAnnotation.class, 0); }

	/*==================================================================*
		数
	 *==================================================================*/
	/**
	 * 削除していない面と線の点の数
	 * @param is3DOnly 標高を持つものだけのとき true
	 */
	public int getVertexCount(boolean is3DOnly)
	{
		int count = 0;
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			if(is3DOnly && !p.is3D()){ continue; }
			count += p.getCount();
		}
		return count;
	}

	/**
	 * 分類コードごとの面と線の数
	 * @param countOpen 閉じていない線の数（分類コードの添字）
	 * @param countClose 閉じた線の数
	 * @param isWith2D 二次元のものも数えるとき true
	 * @param isWith3D 三次元のものも数えるとき true
	 */
	public void getClassCodeCountPolyline(int[] countOpen, int[] countClose, boolean isWith2D, boolean isWith3D)
	{
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			if(p.is3D() ? !isWith3D : !isWith2D){ continue; }
			int code = p.getClassCode();
			if(code < 0 || code >= countOpen.length){ continue; }
			if(p.isClosed()){
				countClose[code]++;
			}else{
				countOpen[code]++;
			}
		}
	}

	/**
	 * 分類コードごとの注記の数
	 * @param countCode 注記の数
	 * @param countCharacter 注記の文字の数
	 */
	public void getClassCodeCountAnnotation(int[] countCode, int[] countCharacter)
	{
		for(DMAnnotation a : getLiveList(DMAnnotation.class)){
			int code = a.getClassCode();
			if(code < 0 || code >= countCode.length){ continue; }
			countCode[code]++;
			countCharacter[code] += a.getAnnotation().length();
		}
	}

	/**
	 * 分類コードごとの方向の数
	 * @param count2D 二次元の数
	 * @param count3D 三次元の数
	 */
	public void getClassCodeCountDirection(int[] count2D, int[] count3D)
	{
		for(DMDirection d : getLiveList(DMDirection.class)){
			int code = d.getClassCode();
			if(code < 0 || code >= count2D.length){ continue; }
			if(d.is3D()){
				count3D[code]++;
			}else{
				count2D[code]++;
			}
		}
	}

	/**
	 * 分類コードごとの要素の数
	 * @param count2D 二次元の数
	 * @param count3D 三次元の数
	 */
	public void getClassCodeCountElem(int[] count2D, int[] count3D)
	{
		for(DMElem e : getLiveList()){
			int code = e.getClassCode();
			if(code < 0 || code >= count2D.length){ continue; }
			if(e.is3D()){
				count3D[code]++;
			}else{
				count2D[code]++;
			}
		}
	}

	/** 最初の要素グループの精度区分。グループが無いときは9 */
	public int getFirstDigitalKind()
	{
		if(groupList.isEmpty()){ return 9; }
		return groupList.get(0).getDigitalKindInt();
	}

	/**
	 * 分類コード9999・図形区分9の要素（図郭の中に地物が無いことを示す）だけのとき true
	 */
	public boolean is_9999_9()
	{
		ArrayList<DMElem> list = getLiveList();
		if(list.isEmpty()){ return false; }
		for(DMElem elem : list){
			if(elem.getClassCode() != 9999 || elem.getFigureKind() != 9){ return false; }
		}
		return true;
	}

	/*==================================================================*
		範囲
	 *==================================================================*/
	/** 要素の範囲を計算し直す */
	public void setDataRect3d()
	{
		Rect3d rect = new Rect3d();
		for(DMElem elem : getLiveList()){
			if(elem instanceof DMPolyline){
				DMPolyline p = (DMPolyline)elem;
				double[] x = p.getX(), y = p.getY(), z = p.getZ();
				for(int ii = 0; ii < p.getCount(); ii++){
					expand(rect, x[ii], y[ii], z[ii]);
				}
			}else if(elem instanceof DMArc){
				Polyline3d approx = ((DMArc)elem).getApproxPolyline();
				double[] x = approx.getX(), y = approx.getY(), z = approx.getZ();
				for(int ii = 0; ii < approx.size(); ii++){
					expand(rect, x[ii], y[ii], z[ii]);
				}
			}else if(elem instanceof DMTuple){
				DMTuple t = (DMTuple)elem;
				expand(rect, t.getCoordX(), t.getCoordY(), t.getCoordZ());
			}else if(elem instanceof DMGridElem){
				Rect3d r = ((DMGridElem)elem).getRect3d();
				if(r != null){ rect.expand(r); }
			}else if(elem instanceof DMTinElem){
				ArrayList list = new ArrayList();
				((DMTinElem)elem).getTriPointList(list);
				for(Object o : list){
					rect.expand((ixdefen.geometry.TriPoint)o);
				}
			}
		}
		dataRect3d = rect;
	}

	private static void expand(Rect3d rect, double x, double y, double z)
	{
		if(z <= UNDEFINED_Z){
			rect.expand(x, y);
		}else{
			rect.expand(x, y, z);
		}
	}

	/** 要素の範囲 */
	public Rect3d getBoundingBox()
	{
		if(dataRect3d == null){ setDataRect3d(); }
		return (Rect3d)dataRect3d.clone();
	}

	/** 要素の平面の範囲 */
	public Rect2d getBounding2D()
	{
		Rect3d rect = getBoundingBox();
		return new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
	}

	/*==================================================================*
		TIN作成
	 *==================================================================*/
	/**
	 * 分類コードの合うグリッドの点を処理先に送る
	 * @param enableClass 送る分類コード（添字）
	 * @param restrictRect この矩形の中の点だけ送る（null は全て）
	 * @param pointProcessable 処理先（null のときは数えるだけ）
	 * @return 点の数
	 */
	public int sendGridToTinCreator(boolean[] enableClass, Rect2d restrictRect, PointProcessable pointProcessable)
	{
		int count = 0;
		for(DMGridElem grid : getLiveList(DMGridElem.class)){
			int code = grid.getClassCode();
			if(code < 0 || code >= enableClass.length || !enableClass[code]){ continue; }
			ArrayList list = new ArrayList();
			if(restrictRect == null){
				grid.getGridPoint3d(false, list);
			}else{
				grid.getGridPoint3d(false, restrictRect, list);
			}
			for(Object o : list){
				if(pointProcessable != null){ pointProcessable.addPoint((Point3d)o, grid); }
				count++;
			}
		}
		return count;
	}

	/**
	 * 分類コードの合う標高のある点を処理先に送る
	 * @return 送った数
	 */
	public int sendPointToTinCreator(boolean[] enableClass, PointProcessable pointProcessable)
	{
		int count = 0;
		for(DMPoint p : getLiveList(DMPoint.class)){
			int code = p.getClassCode();
			if(code < 0 || code >= enableClass.length || !enableClass[code]){ continue; }
			if(!p.is3D() || p.isUndefElevation()){ continue; }
			pointProcessable.addPoint(p.createPoint3d(), p);
			count++;
		}
		return count;
	}

	/**
	 * 数値の注記（標高値の注記）を、その数値を標高とする点として処理先に送る
	 * @return 送った数
	 */
	public int sendAnnotationToProcessor(PointProcessable pointProcessable)
	{
		int count = 0;
		for(DMAnnotation a : getLiveList(DMAnnotation.class)){
			String text = StringUtil.getHalfString(a.getAnnotation()).trim();
			if(!StringUtil.isNumber(text)){ continue; }
			pointProcessable.addPoint(new Point3d(a.getCoordX(), a.getCoordY(), StringUtil.parseDouble(text)), a);
			count++;
		}
		return count;
	}

	/** 海岸線の分類コード */
	private static final int CLASS_CODE_COASTLINE = 5106;

	/**
	 * 外周でない（TINの外周にしない）標高のある面・線を処理先に送る。
	 * @param polylineProcessable 処理先
	 * @param isContourClockwise 閉じた線を右回りにそろえて送るとき true（false は左回り）
	 * @param isCoastlineOutskirts 海岸線を外周とし、送らないとき true
	 * @return 送った数
	 */
	public int sendNotOutskirtsPolylineToProcessor(PolylineProcessable polylineProcessable, boolean isContourClockwise,
		boolean isCoastlineOutskirts)
	{
		int count = 0;
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			if(!p.is3D() || p.isUndefElevation()){ continue; }
			if(isCoastlineOutskirts && p.getClassCode() == CLASS_CODE_COASTLINE){ continue; }
			polylineProcessable.addPolyline(createOriented(p, isContourClockwise), p);
			count++;
		}
		return count;
	}

	/** 閉じた線は回る向きをそろえた写し */
	private static Polyline3d createOriented(DMPolyline p, boolean isClockwise)
	{
		Polyline3d polyline3d = p.createPolyline3d();
		if(polyline3d.isClosed2D() && ((polyline3d.getArea2D() > 0.0) == isClockwise)){
			polyline3d.reverse();
		}
		return polyline3d;
	}

	/**
	 * 分類コードの合う標高のある面・線をTINの線として送る。
	 * @param enableClass 送る分類コード（添字）
	 * @param isIgnoreHiddenContour 間断のある等高線は送らないとき true
	 * @param isCoastlineOutskirts 海岸線を外周とし、送らないとき true
	 * @param priorityCsv 分類コードの優先度（null は全て送る）。優先度の低い（1から4）線は、
	 * 他の要素の線分に始点が乗るとき送らない
	 * @param upShift 標高に加える値
	 * @param checkSegmentTile 他の要素の線分（null は調べない）
	 * @param polylineProcessable 処理先
	 * @return 送った数
	 */
	public int sendPolylineToTinCreator(boolean[] enableClass, boolean isIgnoreHiddenContour,
		boolean isCoastlineOutskirts, DMTinPriorityCsv priorityCsv, double upShift, CheckSegmentTile checkSegmentTile,
		PolylineProcessable polylineProcessable)
	{
		int count = 0;
		for(DMPolyline p : getLiveList(DMPolyline.class)){
			int code = p.getClassCode();
			if(code < 0 || code >= enableClass.length || !enableClass[code]){ continue; }
			if(!p.is3D() || p.isUndefElevation()){ continue; }
			if(isIgnoreHiddenContour && p.isContour() && p.getHiddenKind() != 0){ continue; }
			if(isCoastlineOutskirts && code == CLASS_CODE_COASTLINE){ continue; }
			if(priorityCsv != null && checkSegmentTile != null
				&& priorityCsv.getPriority(code) < DMTinPriorityCsv.PRIORITY_HIGH / 2 + 1
				&& checkSegmentTile.isOnSegment(p.getX()[0], p.getY()[0], p)){
				continue;
			}
			Polyline3d polyline3d = p.createPolyline3d();
			if(upShift != 0.0){ polyline3d.translate(0.0, 0.0, upShift); }
			polylineProcessable.addPolyline(polyline3d, p);
			count++;
		}
		return count;
	}

	/*==================================================================*
		NIF
	 *==================================================================*/
	/**
	 * 全ての要素をNIFデータに変換する。縮尺は地図情報レベルにする。線にならない要素は数を報告する
	 */
	public void convertToNif(NIFData nifData, Reportable reportable)
	{
		nifData.setScale(getMapLevel(), getMapLevel());
		int countNotLine = 0;
		for(DMElem elem : getLiveList()){
			elem.convertToNif(nifData, reportable);
			if(elem instanceof DMPoint || elem instanceof DMAnnotation || elem instanceof DMAttribute){
				countNotLine++;
			}
		}
		if(countNotLine > 0 && reportable != null){
			reportable.report(6, fileName + " 点・注記・属性はNIF2に変換しません 要素数=" + Fmt.insertComma(countNotLine));
		}
	}
}
