/*
 * Static helpers for angles given as decimal degrees or as packed DDMMSS text: a debug writer that
 * splits degrees into degrees, minutes and seconds through Degree, a parser from DDMMSS to decimal
 * degrees, and a wrapper that brings degrees into -180 to 180.
 */
package ixdefen.util;

/**
* 緯度経度の取り扱いに関連ユーティリティメソッドをもつクラス。
* 
* 
*/
public class DegreeUtil
{
	/**
	* 度数を度分秒に分けて出力するメソッド<BR>
	*
	* @param dDegree double 度数(小数度数表示)
	*/
	public static void checkWrite( double dDegree )
	{
		// Degree's double constructor takes total seconds, hence the factor 3600.
		Degree degree = new Degree ( dDegree*3600 );
		String strChk = "DegreeUtil::checkWrite";
		strChk += " " + degree.getDegree() + "度";
		strChk += " " + degree.getMinute() + "分";
		strChk += " " + degree.getSecond() + "秒";
		Chk.wrt( strChk );
	}

	/**
	* 緯度経度の文字列を構文解析して値を取得するメソッド<BR>
	* 外部公開
	* @param   strIn String 緯度経度の文字列
	* @return  double 緯度経度の値
	*/
	public static double parseDDMMSS( String strIn )
	{
		if( strIn == null )
		{
			ErrorLog.println("Degree::parseDDMMSS string is null" );
			// Every failure returns 0, which callers cannot tell apart from a real 0-degree value
			// except through the log.
			return( 0 );
		}
		int len = strIn.length();
		if( len < 6 )
		{
			ErrorLog.println( "Degree::parseDDMMSS lenght=" + len
			+ " for " +  strIn );
			return( 0 );
		}

		String d = null;
		String mi = null;
		String sec = null;
		int nDivMi = strIn.indexOf('.');
		// The dot position sets the degree width: index 6 means two degree digits, index 7 three.
		// Example: 1353045.5 has its dot at 7, giving 135 + 30/60 + 45.5/3600 ≈ 135.5126.
		if( nDivMi == 6 )
		{
			d =strIn.substring( 0, 2 );
			mi =strIn.substring( 2, 4 );
			sec =strIn.substring( 4, len );
		}
		else if( nDivMi == 7 )
		{
			d =strIn.substring( 0, 3 );
			mi =strIn.substring( 3, 5 );
			sec =strIn.substring( 5, len );
		}
		else if( nDivMi < 0 )
		{
			if( len == 6 )
			{
			d =strIn.substring( 0, 2 );
			mi =strIn.substring( 2, 4 );
			sec =strIn.substring( 4, len );
			}
			else if( len == 7 )
			{
			d =strIn.substring( 0, 3 );
			mi =strIn.substring( 3, 5 );
			sec =strIn.substring( 5, len );
			}
			else
			{
			ErrorLog.println( "Degree::parseDDMMSS lenght=" + len
			+ " for " +  strIn );
			return( 0 );
			}
		}
		else
		{
			ErrorLog.println( "Degree::parseDDMMSS not support "
				+ strIn );
			return( 0 );
		}
		return( StringUtil.parseInt( d )
 		 + StringUtil.parseInt( mi ) / 60.0
 		  + StringUtil.parseDouble( sec ) / 3600.0 );
	}

	/**
	* 度数の値を-180度から180度の範囲内にするメソッド<BR>
	* @param   degree double 度数(小数度数表示)
	* @return  double 度数(小数度数表示)
	*/
	public static final double get_from_minus_180_to_180( double degree )
	{
		// Shifts by 360 repeatedly until the value is in range, so 190 becomes -170 and -550
		// becomes 170; ±180 are returned unchanged. NaN fails every comparison and ends at the
		// log, returning 0.
		if( ( -180 <= degree ) && ( degree <= 180 ) )
		{
			return( degree );
		}
		else if( degree <= -180 )
		{
			return( get_from_minus_180_to_180( degree + 360 ) );
		}
		else if( degree >= 180 )
		{
			return( get_from_minus_180_to_180( degree - 360 ) );
		}
		ErrorLog.println(
			"DegreeUtil::get_from_minus_180_to_180 degree = "
			+ degree );
		return( 0 );
	}
}
