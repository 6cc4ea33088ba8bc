package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline2d;
import ixdefen.util.Fmt;

/**
 * DMの分類コード・図形区分の名前と、要素を説明する文字列。
 * 要素を選んだときの情報（位置と要素）も持つ。
 */
public class DMInfo
{
	/** 分類コードの名前 */
	private static final HashMap<Integer, String> CODE_NAME = new HashMap<Integer, String>();
	/** 分類コードの上１桁の名前 */
	private static final String[] CATEGORY_NAME = {
		"", "境界等", "交通施設", "建物等", "小物体", "水部等", "土地利用等", "地形等", "注記", "その他"
	};

	static {
		String[][] table = {
			{ "1101", "都府県界" }, { "1102", "北海道の支庁界" }, { "1103", "郡市・東京都の区界" },
			{ "1104", "町村・指定都市の区界" }, { "1105", "大字・町・丁目界" }, { "1106", "小字界" },
			{ "2101", "道路縁" }, { "2106", "庭園路" }, { "2107", "徒歩道" },
			{ "2203", "道路橋" }, { "2401", "普通鉄道" },
			{ "3001", "普通建物" }, { "3002", "堅ろう建物" }, { "3003", "普通無壁舎" }, { "3004", "堅ろう無壁舎" },
			{ "5101", "河川" }, { "5106", "海岸線" },
			{ "7101", "等高線(計曲線)" }, { "7102", "等高線(主曲線)" }, { "7103", "等高線(補助曲線)" },
			{ "7104", "等高線(特殊補助曲線)" }, { "7105", "凹地(計曲線)" }, { "7106", "凹地(主曲線)" },
			{ "7107", "凹地(補助曲線)" }, { "7108", "凹地(特殊補助曲線)" },
			{ "7312", "図化機測定による標高点" },
			{ "7501", "グリッド" }, { "7521", "ブレークライン" }, { "7531", "TIN" },
			{ "8173", "標高値の注記" },
			{ "9999", "地物の無い図郭" },
		};
		for(int ii = 0; ii < table.length; ii++){
			CODE_NAME.put(Integer.valueOf(table[ii][0]), table[ii][1]);
		}
	}

	/** 選んだ位置 */
	private double x, y, z;
	/** 選んだ要素 */
	private DMTuple dmTuple;

	/**
	 * 要素を選んだときの情報
	 */
	public DMInfo(double x, double y, double z, DMTuple dmTuple)
	{
		update(x, y, z, dmTuple);
	}

	/**
	 * 位置と要素を置き換える
	 */
	public void update(double x, double y, double z, DMTuple dmTuple)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.dmTuple = dmTuple;
	}

	public String toString()
	{
		return getMessage(dmTuple, false) + " " + Fmt.getCoord(x, y, z, false);
	}

	/*==================================================================*
		分類コード
	 *==================================================================*/
	/**
	 * 分類コードの名前
	 * @param classCode 分類コード
	 * @param isWithCategory 表に無いときは上１桁の名前を返すとき true（false は空文字列）
	 * @param isExtendDm 拡張DMの分類コード（7500番台のグリッド・TIN）も名前を返すとき true
	 * @return 名前
	 */
	public static String getCodeName(int classCode, boolean isWithCategory, boolean isExtendDm)
	{
		if(!isExtendDm && 7500 <= classCode && classCode <= 7599){
			return isWithCategory ? CATEGORY_NAME[7] : "";
		}
		String name = CODE_NAME.get(Integer.valueOf(classCode));
		if(name != null){ return name; }
		if(!isWithCategory){ return ""; }
		int category = classCode / 1000;
		if(1 <= category && category <= 9){ return CATEGORY_NAME[category]; }
		return "未定義";
	}

	private static String getCodeNameWithCode(int classCode)
	{
		return "分類コード=" + classCode + " " + getCodeName(classCode, true, true);
	}

	public static String getCodeName(DMPolyline dmPolyline){ return getCodeNameWithCode(dmPolyline.getClassCode()); }
	public static String getCodeName(DMTuple dmTuple){ return getCodeNameWithCode(dmTuple.getClassCode()); }
	public static String getCodeName(DMPoint dmPoint){ return getCodeNameWithCode(dmPoint.getClassCode()); }

	/** 建物（3001から3099）のとき true */
	public static boolean isBuilding(int classCode)
	{
		return 3001 <= classCode && classCode <= 3099;
	}

	/** 等高線（7101から7108）のとき true */
	public static boolean isContour(int classCode)
	{
		return 7101 <= classCode && classCode <= 7108;
	}

	/** 計曲線（7101と凹地の7105）のとき true */
	static boolean isHighContour(int classCode)
	{
		return classCode == 7101 || classCode == 7105;
	}

	/**
	 * 主曲線の間隔（メートル）
	 * @param mapLevel 地図情報レベル
	 */
	public static int getContourStepMain(int mapLevel)
	{
		if(mapLevel <= 1000){ return 1; }
		if(mapLevel <= 2500){ return 2; }
		if(mapLevel <= 5000){ return 5; }
		return 10;
	}

	/**
	 * 計曲線の間隔（メートル）。主曲線の５本ごと
	 * @param mapLevel 地図情報レベル
	 */
	public static int getContourStepCalc(int mapLevel)
	{
		return getContourStepMain(mapLevel) * 5;
	}

	/**
	 * 標高に合う等高線の分類コード。計曲線の間隔の倍数は計曲線、主曲線の間隔の倍数は主曲線、
	 * どちらでもない計曲線・主曲線は補助曲線にする。凹地の等高線は凹地の分類コードにする。
	 * @param classCode 今の分類コード
	 * @param z 標高
	 * @param contourStepCalc 計曲線の間隔
	 * @param contourStepMain 主曲線の間隔
	 * @return 分類コード（等高線でなければ classCode）
	 */
	public static int getContourCode(int classCode, double z, int contourStepCalc, int contourStepMain)
	{
		if(!isContour(classCode)){ return classCode; }
		int base = (classCode >= 7105) ? 7105 : 7101;
		if(isMultiple(z, contourStepCalc)){ return base; }
		if(isMultiple(z, contourStepMain)){ return base + 1; }
		if(classCode == base || classCode == base + 1){ return base + 2; }
		return classCode;
	}

	private static boolean isMultiple(double z, int step)
	{
		if(step <= 0){ return false; }
		double q = z / step;
		return Math.abs(q - Math.rint(q)) < 1e-9;
	}

	/*==================================================================*
		図形区分
	 *==================================================================*/
	/**
	 * 図形区分の名前
	 * @param figureKind 図形区分
	 */
	public static String getFigureName(int figureKind)
	{
		switch(figureKind){
		case 0: return "一般";
		case 31: return "建物の区画";
		case 32: return "建物の階層区分";
		case 33: return "建物の構造区分";
		default: return "図形区分" + Fmt.fmt(figureKind, 2);
		}
	}

	/*==================================================================*
		記号
	 *==================================================================*/
	/**
	 * 点の記号の形
	 * @param classCode 分類コード
	 * @param figureKind 図形区分
	 * @param mapLevel 地図情報レベル（記号の表はこのレベルのもの）
	 * @param symbol 記号の表 [分類コード][図形区分] に Polyline2d の並び
	 * @return 記号の形。無いときは null
	 */
	public static Polyline2d[] getPointSymbol(int classCode, int figureKind, int mapLevel, ArrayList[][] symbol)
	{
		if(symbol == null){ return null; }
		if(classCode < 0 || classCode >= symbol.length || symbol[classCode] == null){ return null; }
		ArrayList[] byFigure = symbol[classCode];
		ArrayList list = null;
		if(0 <= figureKind && figureKind < byFigure.length){ list = byFigure[figureKind]; }
		// 図形区分に無ければ図形区分0の記号
		if(list == null && byFigure.length > 0){ list = byFigure[0]; }
		if(list == null || list.isEmpty()){ return null; }
		Polyline2d[] result = new Polyline2d[list.size()];
		for(int ii = 0; ii < result.length; ii++){
			result[ii] = (Polyline2d)list.get(ii);
		}
		return result;
	}

	/*==================================================================*
		要素の説明
	 *==================================================================*/
	private static String head(DMElem elem)
	{
		String fileName = (elem.getDmData() == null) ? "" : elem.getDmData().getFileName() + " : ";
		return fileName + getCodeNameWithCode(elem.getClassCode())
			+ " 図形区分=" + elem.getFigureKind();
	}

	/**
	 * @param dmPolyline 面・線
	 * @param isHide 座標を隠すとき true
	 */
	public static String getMessage(DMPolyline dmPolyline, boolean isHide)
	{
		Point3d point3d = dmPolyline.getFirstPoint3d();
		return head(dmPolyline) + " " + (dmPolyline.isE1() ? "面(E1)" : "線(E2)")
			+ " 点数=" + dmPolyline.getCount()
			+ ((point3d == null) ? "" : " 始点" + Fmt.getCoord(point3d, isHide));
	}

	public static String getMessage(DMPolyline dmPolyline)
	{
		return getMessage(dmPolyline, false);
	}

	public static String getMessage(DMAnnotation dmAnnotation, boolean isHide)
	{
		return head(dmAnnotation) + " 注記[" + dmAnnotation.getAnnotation() + "] "
			+ Fmt.getCoord(dmAnnotation.getReferPoint(), isHide);
	}

	public static String getMessage(DMDirection dmDirection, boolean isHide)
	{
		return head(dmDirection) + " 方向 角度=" + Fmt.fmt(dmDirection.getAngleDegree(), 1) + " "
			+ Fmt.getCoord(dmDirection.getReferPoint(), isHide);
	}

	public static String getMessage(DMTuple dmTuple, boolean isHide)
	{
		if(dmTuple instanceof DMAnnotation){ return getMessage((DMAnnotation)dmTuple, isHide); }
		if(dmTuple instanceof DMDirection){ return getMessage((DMDirection)dmTuple, isHide); }
		return head(dmTuple) + " " + Fmt.getCoord(dmTuple.getReferPoint(), isHide);
	}

	public static String getMessage(DMElem dmElem, boolean isHide)
	{
		if(dmElem instanceof DMPolyline){ return getMessage((DMPolyline)dmElem, isHide); }
		if(dmElem instanceof DMTuple){ return getMessage((DMTuple)dmElem, isHide); }
		return head(dmElem);
	}
}
