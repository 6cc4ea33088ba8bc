package ixdefen.util;

/**
* 小数緯度経度を扱うクラス。
* 
* 
*/
public class DecimalLatitudeAndLongitude
{
	public static final double SCALING_RATIO_XY = 100000;
	public static final double SCALING_RATIO_ONE = 1;
	public static final double TOLERANCE_SECOND = 4.0E-5;    // 許容範囲(sec 4*10^-5)
	public static final double TOLERANCE_MINUTE = 6.666666666666667E-7;// 許容範囲(min)
	public static final double TOLERANCE_DEGREE = 1.1111111111111112E-8;// 許容範囲(deg)

	/**
	* 小数緯度経度のようであるかをチェックするメソッド<BR>
	* 外部公開
	* @param X0 double 点１の経度
	* @param Y0 double 点１の緯度
	* @param X1 double 点２の経度
	* @param Y1 double 点２の緯度
	* @return boolean 小数緯度経度のようであるならtrue
					いくつかが小数緯度経度のようではないならfalse
	*/
	public static boolean mayBeBl( double X0, double Y0, double X1, double Y1 )
	{
		if( 110 < X0 && X0 < 170
			&& 110 < X1 && X1 < 170
			&& 10 < Y0 && Y0 < 60
			&& 10 < Y1 && Y1 < 60 )
		{
		   return( true );
		}
		else
		{
			return( false );
		}
	}

	/**
	* 緯度経度が同じかをチェックするメソッド<BR>
	* 外部公開
	* @param x0 double 点１の経度
	* @param y0 double 点１の緯度
	* @param x1 double 点２の経度
	* @param y1 double 点２の緯度
	* @return boolean 緯度経度が同じならtrue
					同じではないならfalse
	*/
	public static boolean isSame( double x0, double y0, double x1, double y1 )
	{
		double diffX = x1 - x0;
		double diffY = y1 - y0;
		if( Math.abs( diffX * SCALING_RATIO_XY * 1000 ) < SCALING_RATIO_ONE
			&& Math.abs( diffY * SCALING_RATIO_XY * 1000 ) < SCALING_RATIO_ONE )
		{
			return( true );
		}
		else
		{
			Chk.wrt( "DecimalLatitudeAndLongitude::isSame" +
				" status is false diffSecondB=" +
				( diffX * 3600 ) + " diffSecondL=" + ( diffY * 3600 ) );
			return( false );
		}
	}
 
}
