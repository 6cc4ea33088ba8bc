/*
 * Represents a latitude or longitude as whole degrees, whole minutes and fractional seconds, and
 * converts between that form, total seconds, decimal degrees and radians. Values come in through
 * the constructors, setValue, setRadian and the two parsers, and go out through getters and
 * several string formatters, most of which carry seconds that round up to 60 into the minute and
 * then the degree. getFormatString depends on a display format held in a static field, so
 * setFormat changes the output of every instance at once. getMageticDeflection is a standalone
 * static calculation that does not touch instance state.
 */
package ixdefen.util;

import java.io.PrintStream;
import java.util.StringTokenizer;

/**
* 緯度経度の取り扱いに関するクラス。
* 
* 
*/
public class Degree implements Cloneable
{
	/**
	* ddd°mm′ss.s″ 度分秒 表示形式<BR>
	*/
	public static final int FORMAT_DDMMSSS = 0;

	/**
	* ddd°mm.mmm′ 度分小数表示形式<BR>
	*/
	public static final int FORMAT_DDMMMMM = 1;

	/**
	* ddd.ddddd° 度 小数表示形式<BR>
	*/
	public static final int FORMAT_DDDDDDD = 2;


	private static final String CHAR_DEGREE = "\u309c";
	private static final String CHAR_MINUTE = "\u2032";
	private static final String CHAR_SECOND = "\u2033";

	/**
	 * Tolerance in seconds, added before truncating in setValue so that a total lying just below a
	 * whole minute or degree through floating-point error still counts as reaching it.
	 */
	private final double SMALL = 1e-6;


	/**
	 * Shared by all instances and written only by setFormat, which limits it to the three FORMAT_
	 * values; it defaults to degrees-minutes-seconds.
	 */
	private static int format_format = FORMAT_DDMMSSS;

	private int degree;
	private int minute;
	private double second;


	/**
	* デフォルトコンストラクタ<BR>
	* 外部公開
	*/
	public Degree()
	{
		degree = 0;
		minute = 0;
		second = 0;
	}

	/**
	* コンストラクタ<BR>
	* 外部公開
	* @param degree double 値(秒)
	*/
	public Degree( double degree )
	{
		// Takes total seconds, not degrees: 35.5 degrees must be passed as 127800.
		setValue( degree );
	}

	/**
	* コンストラクタ<BR>
	* 外部公開
	* @param degree int 度
	* @param minute int 分
	* @param second double 秒
	*/
	public Degree( int degree, int minute, double second )
	{
		// Stored as given without normalising, so minutes or seconds of 60 or more are kept as
		// they are.
		this.degree = degree;
		this.minute = minute;
		this.second = second;
	}

	/**
	* 値を複製を生成するメソッド<BR>
	* @return Object 複製
	*/
	@Override
	public Object clone()
	{
		try
		{
			Degree _degree = (Degree)super.clone();
			_degree.degree = this.degree;
			_degree.minute = this.minute;
			_degree.second = this.second;
			return( _degree );
		}
		catch( CloneNotSupportedException e )
		{
			throw new InternalError();
		}
	}

	/**
	* 度を取得するメソッド<BR>
	* 外部公開
	* @return int 度
	*/
	public final int getDegree()
	{
		return( degree );
	}

	/**
	* 分を取得するメソッド<BR>
	* 外部公開
	* @return int 分
	*/
	public final int getMinute()
	{
		return( minute );
	}

	/**
	* 秒を取得するメソッド<BR>
	* 外部公開
	* @return double 秒
	*/
	public final double getSecond()
	{
		return( second );
	}

	/**
	* 度の値を取得するメソッド<BR>
	* 外部公開
	* @return double 値(度)
	*/
	public final double getValueDegree()
	{
		// Example: 35 degrees 30 minutes 36 seconds gives 35 + 0.5 + 0.01 = 35.51; getValueSecond
		// gives 127836 for the same value.
		return( degree + minute / 60.0 + second / 3600.0 );
	}

	/**
	* 秒の値を取得するメソッド<BR>
	* 外部公開
	* @return double 値(秒)
	*/
	public final double getValueSecond()
	{
		return( degree * 3600.0 + minute * 60.0 + second );
	}

	/**
	* 整数度分秒表示文字列を取得するメソッド<BR>
	* 外部公開
	* @return String 整数度分秒表示文字列
	*/                           
	public String getIntString()
	{
		int int_degree = degree;
		int int_minute = minute;
		// Rounding can turn 59.6 seconds into 60, so it is carried: 10 degrees 59 minutes 59.6
		// seconds prints as 11度0分0秒.
		long second = Math.round( this.second );
		if( second == 60 )
		{
			second = 0;
			int_minute++;
		}
		if( int_minute == 60 )
		{
			int_minute = 0;
			int_degree++;
		}
		return( int_degree + "度" + int_minute
			+ "分" + ( second ) + "秒" );
	}

	/**
	* 座標表示文字列を取得するメソッド<BR>
	* 外部公開
	* @return String 座標表示文字列
	*/
	public String getFormatString()
	{
		return( getFormatString( 1 ) );
	}

	/**
	* 座標表示文字列を取得するメソッド<BR>
	* 外部公開
	* @param format int 度分秒表示形式での秒の小数点以下の桁数
	* @return String 座標表示文字列
	*/
	public String getFormatString( int format )
	{
		if( format_format == FORMAT_DDMMSSS )
		{
			int int_degree = degree;
			int int_minute = minute;
			// Seconds are scaled by 10^format and rounded to find a value that would print as 60
			// at that precision: with format 1, 59.96 gives 600, which equals 60 × 10, so the
			// minute is incremented and the seconds text becomes 0.
			long sec10 = Math.round( second * Math.pow( 10, format ) );
			String sec1 = Fmt.fmt( second, format );
			if( sec10 == Math.round( 60 * Math.pow( 10, format ) ) )
			{
				long sec0 = 0;
				sec1 = "0";
				int_minute++;
			}
			if( int_minute == 60 )
			{
				int_minute = 0;
				int_degree++;
			}
			return (int_degree + CHAR_DEGREE + int_minute
					+ CHAR_MINUTE + sec1 + CHAR_SECOND );
		}
		else if( format_format == FORMAT_DDMMMMM )
		{
			int int_degree = degree;
			// Minutes with the seconds folded in: 30 minutes 36 seconds becomes 30.6, passed to
			// Fmt.fmt with 3 decimals. This format and the next do no carry.
			double decimalMinute = this.minute + ( this.second / 60 );
			return ( int_degree + CHAR_DEGREE
				+ Fmt.fmt( decimalMinute, 3 ) + CHAR_MINUTE );
		}
		else if( format_format == FORMAT_DDDDDDD )
		{
			double decimalMinute = this.minute
				+ (this.second / 60);
			double decimalDegree = this.degree
				+ (decimalMinute / 60);
			return ( Fmt.fmt( decimalDegree, 5 )
				+ CHAR_DEGREE );
		}
		ErrorLog.println( "Degree::getFormatString format_format=" + format_format );
		return( "" );
	}

	/**
	* 座標表示文字列を構文解析するメソッド<BR>
	* 外部公開
	* @param str String 座標表示文字列
	* @return boolean 成功ならtrue、失敗ならfalse
	*/
	public boolean parseFormatString( String str )
	{
		String strDD = null;
		String strMM = null;
		String strMS = null;
		// Splits on any of the three marker characters and assigns tokens by position, so the
		// marker after each token is not checked and tokens after the third are ignored.
		StringTokenizer st = new StringTokenizer( str, CHAR_DEGREE + CHAR_MINUTE + CHAR_SECOND );
		int nLens = 0;
		while( st.hasMoreTokens() )
		{
			String strTmp = st.nextToken();
			switch( nLens )
			{
			case 0:
				strDD = strTmp;
				break;
			case 1:
				strMM = strTmp;
				break;
			case 2:
				strMS = strTmp;
				break;
			}
			nLens++;
		}
		if( strDD != null && strMM != null && strMS != null )
		{
			degree = StringUtil.parseInt( strDD );
			minute = StringUtil.parseInt( strMM );
			second = StringUtil.parseDouble( strMS );
		}
		else if( strDD != null && strMM != null )
		{
			// Two tokens: degrees, then decimal minutes, e.g. 30.6 gives minute 30 and second 36,
			// up to floating-point error.
			degree = StringUtil.parseInt( strDD );
			double dMM = StringUtil.parseDouble( strMM );
			minute = (int) dMM;
			second = ( ( dMM ) - minute ) * 60;
		}
		else if( strDD != null )
		{
			// One token: decimal degrees, e.g. 35.51 gives degree 35, then 0.51 × 60 = 30.6 so
			// minute 30, then 0.6 × 60 = 36 seconds.
			double dDD = StringUtil.parseDouble( strDD );
			degree = (int) dDD;
			minute = (int) ((dDD - degree) * 60);
			second = ( (((dDD - degree) * 60) - minute) * 60);
		}
		else
		{
			// Reached when there are no tokens at all, as for an empty string or one made only of
			// markers.
			ErrorLog.println("Degree::parseFormatString" +
				" string=[" + str + "]" );
			return( false );
		}
		return( true );
	}

	/**
	* 文字列を出力するメソッド<BR>
	* @param pout PrintStream 出力ストリーム
	*/
	public void println( PrintStream pout )
	{
		pout.println( "Degree::println degree=" + degree +
			" minute=" + minute + " second=" + second );
	}

	/**
	* 経度緯度を設定するメソッド<BR>
	* 外部公開
	* @param f double 値(秒)
	*/
	public void setValue( double f )
	{
		// Example: f = 127836 gives degree 127836 / 3600 → 35, minute (127836 - 126000) / 60 =
		// 30.6 → 30, and second 127836 - 126000 - 1800 = 36.
		degree = (int)( (f+SMALL) / 3600 );
		minute = (int)( (f+SMALL - degree * 3600) / 60 );
		second = f - degree * 3600 - minute * 60;
	}

	/**
	* 経度緯度を設定するメソッド<BR>
	* 外部公開
	* @param f double 値(ラジアン)
	*/
	public final void setRadian( double f )
	{
		// Brings the angle into 0 to 2π before converting: 3π becomes π (180 degrees) and -π/2
		// becomes 3π/2 (270 degrees); exactly 2π is left as it is and yields 360.
		if( f > 0 )
		{
			while( f > 2 * Math.PI )
			{
				f -= 2 * Math.PI;
			}
		}
		else if( f < 0 )
		{
			while( f < 0)
			{
				f += 2 * Math.PI;
			}
		}

		double decimalDegree = f * 180 / Math.PI;
		degree = (int) decimalDegree;
		minute = (int) ( (decimalDegree - degree) * 60 );
		second = ( ( (decimalDegree - degree) * 60 ) - minute) * 60;
	}

	/**
	* 経度緯度をddd.mmssssss形式から設定するメソッド<BR>
	* @param str String 経度緯度(小数度分秒表示文字列)
	* @return boolean 成功ならtrue、失敗ならfalse
	*/
	public final boolean parseDDDdotMMSSS( String str )
	{
		if( str == null )
		{
			Chk.wrt("Degree:: parseDDDdotMMSSS null string" );
			return( false );
		}
		if( StringUtil.isNumber( str ) == false )
		{
			Chk.wrt("Degree:: parseDDDdotMMSSS not number string=" +
				str + "]" );
			return( false );
		}

		int n = str.indexOf('.');
		// Rejects a missing dot (-1) and a leading dot (0), so at least one degree digit is
		// required.
		if( n <= 0 )
		{
			Chk.wrt("Degree:: parseDDDdotMMSSS no dot string=" +
				str + "]" );
			return( false );
		}
		int len = str.length();

		degree = StringUtil.parseInt( str.substring( 0, n ) );
		// The digits after the dot are read as MM then SS: no digits gives 0 minutes, a single
		// digit is taken as the minute itself (35.3 is 3 minutes), and two digits are the minutes.
		if( n == len - 1 )
		{
			minute = 0;
			second = 0;
		}
		else if( n == len - 2 )
		{
			minute = 0
				+ StringUtil.parseInt( str.substring( n + 1,
				n + 2 ) );
			second = 0;
		}
		else if( n == len - 3 )
		{
			minute = StringUtil.parseInt( str.substring( n + 1,
				n + 3 ) );
			second = 0;
		}
		else if( n == len - 4 )
		{
			// Three digits after the dot: the last one is tens of seconds, so 35.303 is 30 minutes
			// 30 seconds.
			minute = StringUtil.parseInt( str.substring( n + 1,
				n + 3 ) );
			second = 10.0
				* StringUtil.parseDouble( str.substring( n + 3 ) );
		}
		else if( n == len - 5 )
		{
			minute = StringUtil.parseInt( str.substring( n + 1,
				n + 3 ) );
			second = StringUtil.parseDouble( str.substring( n + 3 ) );
		}
		else
		{
			// Five or more digits: two for minutes, two for whole seconds and the rest as the
			// seconds fraction, so 35.303612 is 30 minutes 36.12 seconds.
			minute = StringUtil.parseInt( str.substring( n + 1,
				n + 3 ) );
			second = StringUtil.parseDouble( str.substring( n + 3,
				n + 5 ) + "." + str.substring( n + 5 ) );
		}
		return( true );
	}

	/**
	* 座標表示形式を設定するメソッド<BR>
	* 外部公開
	* @param format int Degreeクラスの表示形式定数値
	*/
	public final static void setFormat( int format )
	{
		switch( format )
		{
		case FORMAT_DDMMSSS:
		case FORMAT_DDMMMMM:
		case FORMAT_DDDDDDD:
			Degree.format_format = format;
			break;
		default:
			// Unknown values are logged and ignored, leaving the current format unchanged.
			ErrorLog.println("Degree::setFormat format=" + format );
		}
	}


	/**
	* 磁気偏角を取得するメソッド<BR>
	* 緯度37度、経度138度からの差の二次式で求める<BR>
	* 外部公開
	* @param dLat double 緯度
	* @param dLng double 経度
	* @return double 偏角
	*/
	public final static double getMageticDeflection( double dLat,
			double dLng )
	{
		double deltaLat = dLat - 37;
		double deltaLng = dLng - 138;

		double A0 = 7.619033333333333;
		double S0 = 0.007033333333333333;
		double A1 = 0.36036666666666667;
		double S1 = 0.12786666666666666;
		double A2 = 0.011250000000000001;
		double S2 = 0.005333333333333333;

		// Quadratic in the offsets from latitude 37 and longitude 138; at exactly that point both
		// offsets are 0 and the result is A0.
		return( A0 + ( deltaLat * A1 ) - ( deltaLng * S1 )
				 + ( deltaLat * deltaLat * S0 )
				 - ( deltaLat * deltaLng * S2 )
				 - ( deltaLng * deltaLng * A2 ) );
	}

	/**
	* 座標表示文字列をDDMMSS.ss形式で取得するメソッド<BR>
	* 外部公開
	* @return String 座標表示文字列
	*/
	public String getFormatDDMMSSdotSS()
	{
		int int_degree = degree;
		int int_minute = minute;
		// Seconds are rounded to hundredths and carried as in getIntString, then left-padded to
		// two integer digits: if Fmt.fmt gives 7.12 the dot is at index 1 and the text becomes
		// 07.12, so the result is the degrees, two-digit minutes, then SS.ss.
		long sec100 = Math.round( second * 100 );
		if( sec100 == 6000 )
		{
			sec100 = 0;
			int_minute++;
		}
		if( int_minute == 60 )
		{
			int_minute = 0;
			int_degree++;
		}
		String sec1 = Fmt.fmt( sec100 / 100.0, 2 );
		int n = sec1.indexOf('.');
		if( n == 1 )
		{
			sec1 = '0' + sec1;
		}
		else if( n != 2 )
		{
			ErrorLog.println("Degree::getFormatDDMMSSdotSS degree=" + degree
			+" minite=" + minute + "second=" + second
			+ " sec1=[" + sec1 + "]" );
		}
		return( int_degree + Fmt.fmtZero( int_minute , 2 ) + sec1 );
	}

	/**
	* 座標表示文字列をDDMMSS.sss形式で取得するメソッド<BR>
	* 外部公開
	* @return String 座標表示文字列
	*/
	public String getFormatDDMMSSdotSSS()
	{
		int int_degree = degree;
		int int_minute = minute;
		// Same as getFormatDDMMSSdotSS but in thousandths: 59.9996 seconds rounds to 60000 and is
		// carried into the minute.
		long sec1000 = Math.round( second * 1000 );
		if( sec1000 == 60000 )
		{
			sec1000 = 0;
			int_minute++;
		}
		if( int_minute == 60 )
		{
			int_minute = 0;
			int_degree++;
		}
		String sec1 = Fmt.fmt( sec1000 / 1000.0, 3 );
		int n = sec1.indexOf('.');
		if( n == 1 )
		{
			sec1 = '0' + sec1;
		}
		else if( n != 2 )
		{
			ErrorLog.println("Degree::getFormatDDMMSSdotSSS degree=" + degree
			+" minite=" + minute + "second=" + second
			+ " sec1=[" + sec1 + "]" );
		}
		return( int_degree + Fmt.fmtZero( int_minute , 2 ) + sec1 );
	}
}
