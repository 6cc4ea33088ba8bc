package ixdefen.file.sim;

import ixdefen.geometry.Polyline3d;

/**
 * SIMの横断成果<br>
 * 読み込んだ直後の線形は(離れ,0,標高)で、中心点 N と左右の点 N_L, N_R が揃えば world 座標に更新される。
 */
public class SIMCross extends SIMPolyline {

	/** 管理番号 */
	private String routeNumber;
	/** 路線名 */
	private String routeName;
	/** 測点名 */
	private String stationName;
	/** 線形が world 座標か */
	private boolean isWorld;

	/**
	 * コンストラクター
	 * @param routeNumber 管理番号
	 * @param routeName 路線名
	 * @param stationName 測点名
	 * @param polyline3d 線形 (離れ,0,標高)
	 * @param simData 含まれるデータファイル
	 * @param lineNumber 行番号
	 */
	public SIMCross(String routeNumber, String routeName, String stationName, Polyline3d polyline3d,
			SIMData simData, int lineNumber) {
		super(polyline3d, simData, lineNumber);
		this.routeNumber = routeNumber;
		this.routeName = routeName;
		this.stationName = stationName;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getStationName() {
		return stationName;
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
