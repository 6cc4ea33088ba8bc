package ixdefen.file.sim;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;

/**
 * SIMの縦断成果<br>
 * 断面(追加距離,標高)と、その3次元の線形を持つ。読み込んだ直後の線形は(0,追加距離,標高)で、
 * 点名称が1からの整数の座標と対応付けられれば world 座標に更新される。
 */
public class SIMVertical extends SIMPolyline {

	/** 管理番号 */
	private String routeNumber;
	/** 路線名 */
	private String routeName;
	/** 断面 x:追加距離 y:標高 */
	private Polyline2d polyline2dSection;
	/** 測点名(無い場合はnull) */
	private String[] stationName;
	/** 測点ごとの種別 */
	private int[] type;
	/** 線形が world 座標か */
	private boolean isWorld;

	/**
	 * コンストラクター
	 * @param routeNumber 管理番号
	 * @param routeName 路線名
	 * @param polyline2dSection 断面 x:追加距離 y:標高
	 * @param polyline3d 線形
	 * @param stationName 測点名、無い場合はnull
	 * @param type 測点ごとの種別
	 * @param simData 含まれるデータファイル
	 * @param lineNumber 行番号
	 */
	public SIMVertical(String routeNumber, String routeName, Polyline2d polyline2dSection,
			Polyline3d polyline3d, String[] stationName, int[] type, SIMData simData, int lineNumber) {
		super(polyline3d, simData, lineNumber);
		this.routeNumber = routeNumber;
		this.routeName = routeName;
		this.polyline2dSection = polyline2dSection;
		this.stationName = stationName;
		this.type = type;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public String getRouteName() {
		return routeName;
	}

	/**
	 * 断面 x:追加距離 y:標高
	 */
	public Polyline2d getPolyline2dSection() {
		return polyline2dSection;
	}

	/**
	 * 測点名、無い場合はnull
	 */
	public String[] getStationName() {
		return stationName;
	}

	/**
	 * 測点ごとの種別
	 */
	public int[] getType() {
		return type;
	}

	/**
	 * 線形が world 座標になっているか
	 */
	public boolean isWorld() {
		return isWorld;
	}

	/**
	 * 線形を world 座標に更新する
	 */
	public void updatePolyline3dToWorld(Polyline3d polyline3d) {
		this.polyline3d = polyline3d;
		this.isWorld = true;
	}
}
