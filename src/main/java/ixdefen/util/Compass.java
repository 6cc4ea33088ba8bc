/*
 * Maps the integer direction constants, unknown plus eight compass points, to their Japanese
 * display names.
 */
package ixdefen.util;

/** 方位 */
public class Compass {
	/** 不明 */
	public final static int COMPASS_UNKNOWN    = -1 ;
	/** 東 */
	public final static int COMPASS_EAST       = 0 ;
	/** 西 */
	public final static int COMPASS_WEST       = 1 ;
	/** 南 */
	public final static int COMPASS_SOUTH      = 2 ;
	/** 北 */
	public final static int COMPASS_NORTH      = 3 ;
	/** 南東 */
	public final static int COMPASS_SOUTH_EAST = 4 ;
	/** 南西 */
	public final static int COMPASS_SOUTH_WEST = 5 ;
	/** 北東 */
	public final static int COMPASS_NORTH_EAST = 6 ;
	/** 北西 */
	public final static int COMPASS_NORTH_WEST = 7 ;

	/**
	 * int から String 表記に変更する。
	 * @param compass 各定数
	 * @return
	 */
	public final static String getCompasString(
		final int compass )
	{
		// Declared final without a value, so every case, including default, must assign it exactly
		// once before the return.
		final String str ;
		switch ( compass )
		{
			case COMPASS_UNKNOWN: str = "不明" ; break ;
			case COMPASS_EAST:    str = "東" ;   break ;
			case COMPASS_WEST:    str = "西" ;   break ;
			case COMPASS_SOUTH:   str = "南" ;   break ;
			case COMPASS_NORTH:   str = "北" ;   break ;
			case COMPASS_SOUTH_EAST: str = "南東" ;   break ;
			case COMPASS_SOUTH_WEST: str = "南西" ;   break ;
			case COMPASS_NORTH_EAST: str = "北東" ;   break ;
			case COMPASS_NORTH_WEST: str = "北西" ;   break ;
			// Any value outside -1 to 7 is logged and shown as the unknown name, so callers always
			// get a non-null string.
			default:
				ErrorLog.println( "Compass::getCompassString unknown compass=" + compass ) ;
				str = "不明" ;
				break ;
		} 
		return str ;
	} 
}
