/*
 * Holds the program-wide coordinate settings in static fields, so one setting is shared by every
 * caller in the process, and maps zone numbers to EPSG codes. Setters accept only known values and
 * log anything else, leaving the previous setting in place; getters return the stored value, which
 * defaults to the Cartesian type and zone 1.
 */
package ixdefen.util;

/** 座標情報 */
public class Coordinate {
	/**
	 * デカルト座標
	 * X, Y, Z が入力される。
	 */
	public final static int SYSTEM_TYPE_XY = 0 ;
	/**
	 * 緯度経度
	 * BLH が入力される。
	 */
	public final static int SYSTEM_TYPE_BL = 1 ;
	/**
	 * 座標系の通番
	 * 
	 */
	public final static int COORD_SYSTEM_NUMBER_0 = 0 ;
	public final static int COORD_SYSTEM_NUMBER_3 = 3 ;
	public final static int COORD_SYSTEM_NUMBER_9 = 9 ;

	/** 指定座標系 */
	private static int systemType = SYSTEM_TYPE_XY ;
	/** 座標系の通番 */
	private static int systemNumber = 1 ;
	/**
	 * 座標系を指定する。
	 * @param systemType 各定数
	 */
	public final static void setSystemType(
		final int systemType )
	{
		// Only the Cartesian and latitude/longitude constants are stored; any other value is
		// logged and ignored.
		switch ( systemType )
		{
			case SYSTEM_TYPE_XY:
			case SYSTEM_TYPE_BL:
				Coordinate.systemType = systemType ;
				break ;
			default:
				ErrorLog.println( "Coordinate::setSystemType value=" + systemType ) ;
				break ;
		} 
	} 
	/**
	 * 外部設定された座標を返す。
	 * @return 座標
	 */
	public final static int getSystemType(
		)
	{
		return systemType ;
	} 
	/**
	 * 座標系の通番を取得する。
	 * @return
	 */
	public final static int getSystemNumber(
		)
	{
		return systemNumber ;
	} 
	/**
	 * 座標系の通番を設定する。
	 * @param systemNumber
	 */
	public final static void setSystemNumber(
		final int systemNumber )
	{
		// The accepted range 1 to 19 matches the zones that both EPSG lookups below know.
		if ( systemNumber >= 1 && systemNumber <= 19 )
		{
			Coordinate.systemNumber = systemNumber ;
		} 
		else
		{
			ErrorLog.println( "Coordinate::setSystemNumber value="
				+ systemNumber ) ;
		} 
	} 
	/**
	 * 座標系の通番からEPSGコードを取得する。
	 * @param systemNumber 座標系の通番
	 * @return EPSGコード
	 */
	public static final int getEpsgFromCoordSystemNumberJgd2011(
		final int systemNumber )
	{
		// Zones map to consecutive codes, code = 6668 + zone; e.g. zone 9 gives 6677.
		switch ( systemNumber )
		{
			case 1: return 6669 ;
			case 2: return 6670 ;
			case 3: return 6671 ;
			case 4: return 6672 ;
			case 5: return 6673 ;
			case 6: return 6674 ;
			case 7: return 6675 ;
			case 8: return 6676 ;
			case 9: return 6677 ;
			case 10: return 6678 ;
			case 11: return 6679 ;
			case 12: return 6680 ;
			case 13: return 6681 ;
			case 14: return 6682 ;
			case 15: return 6683 ;
			case 16: return 6684 ;
			case 17: return 6685 ;
			case 18: return 6686 ;
			case 19: return 6687 ;
		default:
			ErrorLog.println( "Coordinate::getEpsgFromCoordSystemNumberJgd2011"
				+ " error coordSystemNumber = "
				+ systemNumber
			) ;
			// Unknown zones give 0, which is not one of the codes above, so a 0 result marks a
			// zone outside 1 to 19.
			return 0 ;
		}
	}
	/**
	 * 座標系の通番からEPSGコードを取得する。
	 * @param systemNumber 座標系の通番
	 * @return EPSGコード
	 */
	public static final int getEpsgFromCoordSystemNumberJgd2000(
		final int systemNumber )
	{
		// The same zones map to consecutive codes 2443 to 2461, code = 2442 + zone; e.g. zone 9
		// gives 2451.
		switch ( systemNumber )
		{
			case 1: return 2443 ;
			case 2: return 2444 ;
			case 3: return 2445 ;
			case 4: return 2446 ;
			case 5: return 2447 ;
			case 6: return 2448 ;
			case 7: return 2449 ;
			case 8: return 2450 ;
			case 9: return 2451 ;
			case 10: return 2452 ;
			case 11: return 2453 ;
			case 12: return 2454 ;
			case 13: return 2455 ;
			case 14: return 2456 ;
			case 15: return 2457 ;
			case 16: return 2458 ;
			case 17: return 2459 ;
			case 18: return 2460 ;
			case 19: return 2461 ;
		default:
			ErrorLog.println( "Coordinate::getEpsgFromCoordSystemNumberJgd2000"
				+ " error coordSystemNumber = "
				+ systemNumber
			) ;
			// Zero again marks a zone outside 1 to 19, after logging it.
			return 0 ;
		}
	}
}
