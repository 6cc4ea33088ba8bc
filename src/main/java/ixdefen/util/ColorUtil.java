package ixdefen.util;

import java.awt.Color;

/** 色のユーティリティ */
public class ColorUtil {
	/** 色(RGB値=64) */
	public static final int RGB_VALUE_DARK_GRAY = 64;
	/** 色(RGB値=128) */
	public static final int RGB_VALUE_GRAY = 128;
	/** 色(RGB値=192) */
	public static final int RGB_VALUE_LIGHT_GRAY = 192;
	/**
	 * 色のα値を取得する。
	 * @param id 色のID
	 * @return 色のα値
	 */
	public static final int getAlpha(
		final int id )
	{
		// The shift copies the sign bit, so the mask is needed: 0x80FF0000 >> 24 is 0xFFFFFF80,
		// and the mask makes it 128.
		int a = id >> 24 ;
		a &= 0x000000ff ;
		return a ;
	} 
	/**
	 * RGB から HSV に変換する。
	 * @param color 色
	 * @return HSV 値（配列[0]: H=0～360、配列[1]: S=0～1.0、配列[2]: V=0～1.0）<br>
	 *         H は赤=0、緑=120、青=240 されている。<br>
	 *         S は値が大きいほど鮮やかになる。<br>
	 *         V は値が大きいほど明るくなる。<br>
	 *         無彩色の場合は null。<br>
	 */
	public static final double[] rgb2hsv(
		final Color color )
	{
		// Scales 0..255 channels to the 0..1 range the double overload expects. The alpha of the
		// Color is not used.
		double rr = color.getRed()   / 255.0 ;
		double gg = color.getGreen() / 255.0 ;
		double bb = color.getBlue()  / 255.0 ;
		return rgb2hsv( rr, gg, bb ) ;
	} 
	/**
	 * RGB から HSV に変換する。
	 * @param rgb RGB 値
	 * @return HSV 値（配列[0]: H=0～360、配列[1]: S=0～1.0、配列[2]: V=0～1.0）<br>
	 *         H は赤=0、緑=120、青=240 されている。<br>
	 *         S は値が大きいほど鮮やかになる。<br>
	 *         V は値が大きいほど明るくなる。<br>
	 *         無彩色の場合は null。<br>
	 */
	public static final double[] rgb2hsv(
		final int rgb )
	{
		// Only the low 24 bits are read, so any alpha byte in rgb is ignored.
		double rr = ( ( rgb >> 16 ) & 0x000000ff ) / 255.0 ;
		double gg = ( ( rgb >>  8 ) & 0x000000ff ) / 255.0 ;
		double bb = ( ( rgb >>  0 ) & 0x000000ff ) / 255.0 ;
		return rgb2hsv( rr, gg, bb ) ;
	} 
	/**
	 * RGB から HSV に変換する。
	 * @param rr 赤成分（0～1.0）
	 * @param gg 緑成分（0～1.0）
	 * @param bb 青成分（0～1.0）
	 * @return HSV 値（配列[0]: H=0～360、配列[1]: S=0～1.0、配列[2]: V=0～1.0）<br>
	 *         H は赤=0、緑=120、青=240 されている。<br>
	 *         S は値が大きいほど鮮やかになる。<br>
	 *         V は値が大きいほど明るくなる。<br>
	 *         無彩色の場合は null。<br>
	 */
	public static final double[] rgb2hsv(
		double rr,
		double gg,
		double bb )
	{
		// Out-of-range components are only logged. The conversion still goes on with them.
		if ( rr < 0 || 1 < rr ) Chk.wrt( "ColorUtil::rgb2h rr=" + rr ) ;
		if ( gg < 0 || 1 < gg ) Chk.wrt( "ColorUtil::rgb2h gg=" + gg ) ;
		if ( bb < 0 || 1 < bb ) Chk.wrt( "ColorUtil::rgb2h bb=" + bb ) ;
		
		// When all three are equal, max - min is 0 and the hue would divide by zero. Gray, black
		// and white therefore return null, and callers must handle that.
		if ( rr == gg && gg == bb ) return null ;
		
		double hh, ss, vv ;
		// The branch picks the largest channel. Ties go to red first, then green. Each branch adds
		// its hue offset of 0, 120 or 240.
		if ( rr >= gg && rr >= bb )
		{
			double max = rr ;
			double min = ( gg < bb ) ? gg : bb ;
			// Example: rr=1, gg=0.5, bb=0 gives hh = 60*0.5/1 = 30.
			hh = 60 * ( gg - bb ) / ( max - min ) ;
			// For inputs in 0..1 that are not all equal, max is positive here.
			ss = ( max - min ) / max ;
			vv = max ;
		} 
		else if ( gg >= bb && gg >= rr )
		{
			double max = gg ;
			double min = ( bb < rr ) ? bb : rr ;
			hh = 60 * ( bb - rr ) / ( max - min ) + 120 ;
			ss = ( max - min ) / max ;
			vv = max ;
		} 
		else
		{
			double max = bb ;
			double min = ( rr < gg ) ? rr : gg ;
			hh = 60 * ( rr - gg ) / ( max - min ) + 240 ;
			ss = ( max - min ) / max ;
			vv = max ;
		} 
		// Only the red branch can go below 0 (when gg < bb). For example, -30 becomes 330, so hh
		// ends in 0..360.
		if ( hh < 0 )
		{
			hh += 360 ;
		} 
		return new double[] { hh, ss, vv } ;
	} 
	/**
	 * HSV(H) から RGB に変換する。（RGB 整数）
	 * @param hh 入力値（間違った値の場合補正する）
	 * @return RGB 値（0～255のINT、ARGB配置）
	 */
	public static final int hsv2rgbInt(
		final double hh )
	{
		// Full saturation and value, so only the hue chooses the color.
		return hsv2rgbInt(
			hh,
			1.0,
			1.0
		) ;
	} 
	/**
	 * HSV から RGB に変換する。（RGB 整数）
	 * @param hh 入力値（間違った値の場合補正する）
	 * @param ss 入力値（間違った値の場合補正する）
	 * @param vv 入力値（間違った値の場合補正する）
	 * @return RGB 値（0～255のINT、ARGB配置）
	 */
	public static final int hsv2rgbInt(
		final double hh,
		final double ss,
		final double vv )
	{
		double[] rgb = hsv2rgbDouble( hh, ss, vv ) ;
		// Truncates instead of rounding: 0.999 * 255 = 254.7 gives 254.
		int r = (int) ( rgb[ 0 ] * 255 ) ;
		int g = (int) ( rgb[ 1 ] * 255 ) ;
		int b = (int) ( rgb[ 2 ] * 255 ) ;
		if ( r < 0 ) r = 0 ;
		if ( g < 0 ) g = 0 ;
		if ( b < 0 ) b = 0 ;
		if ( r > 255 ) r = 255 ;
		if ( g > 255 ) g = 255 ;
		if ( b > 255 ) b = 255 ;
		// The alpha byte is always 255, so the result is opaque and negative as an int.
		int alpha = 255 ;
		return ( alpha << 24 )
			| ( r << 16 )
			| ( g <<  8 )
			| ( b <<  0 )
		;
	} 
	/**
	 * hsv から rgb に変換する。
	 * @param hh 入力値（間違った値の場合補正する）
	 * @param ss 入力値（間違った値の場合補正する）
	 * @param vv 入力値（間違った値の場合補正する）
	 * @return RGB 値（配列[0]: R=0～1.0、配列[1]: G=0～1.0、配列[2]: B=0～1.0）<br>
	 */
	public static final double[] hsv2rgbDouble(
		double hh,
		double ss,
		double vv )
	{
		// An out-of-range hue is reset to red (0), not wrapped. Both 360 and -10 give 0. S and V
		// are clamped to 0..1.
		if ( hh < 0 ) hh = 0 ;
		if ( hh >= 360 ) hh = 0 ;
		if ( ss < 0 ) ss = 0 ;
		if ( ss > 1 ) ss = 1 ;
		if ( vv < 0 ) vv = 0 ;
		if ( vv > 1 ) vv = 1 ;
		double rr, gg, bb ;
		// With zero saturation the hue has no effect and the result is gray at level vv.
		if ( ss == 0 )
		{
			rr = vv ;
			gg = vv ;
			bb = vv ;
		} 
		else
		{
			// After clamping, hi is 0..5 and ff is the fraction within the 60-degree sector.
			// Example: hh=90, ss=vv=1 gives hi=1, ff=0.5, pp=0, qq=0.5, so the result is (0.5, 1,
			// 0).
			int hi = (int) ( hh / 60 ) ;
			double ff = ( hh / 60 ) - hi ;
			double pp = vv * ( 1 - ss ) ;
			double qq = vv * ( 1 - ff * ss ) ;
			double tt = vv * ( 1 - ( 1 - ff ) * ss ) ;
			switch ( hi )
			{
				case 0:
					rr = vv ;
					gg = tt ;
					bb = pp ;
					break ;
				case 1:
					rr = qq ;
					gg = vv ;
					bb = pp ;
					break ;
				case 2:
					rr = pp ;
					gg = vv ;
					bb = tt ;
					break ;
				case 3:
					rr = pp ;
					gg = qq ;
					bb = vv ;
					break ;
				case 4:
					rr = tt ;
					gg = pp ;
					bb = vv ;
					break ;
				case 5:
					rr = vv ;
					gg = pp ;
					bb = qq ;
					break ;
				// Not reached for a clamped hue. It only logs and reuses the sector 5 values.
				default:
					Chk.wrt( "ColorUtil::hsv2rgb hi=" + hi ) ;
					rr = vv ;
					gg = pp ;
					bb = qq ;
					break ;
			} 
		} 
		return new double[] { rr, gg, bb } ;
	} 
	/**
	 * RGB 値を色IDに変換する。
	 * @param r 0～255 の RGB-R 値
	 * @param g 0～255 の RGB-G 値
	 * @param b 0～255 の RGB-B 値
	 * @return 色ID (INT, ARGB配置)
	 */
	public static final int calcRGB(
		final int r,
		final int g,
		final int b )
	{
		// Channels are not masked, so r, g, b must be 0..255 or they spill into neighbouring
		// bytes. Alpha is always 255.
		return 0xff000000 |
			( r << 16 ) |
			( g << 8 ) |
			( b << 0 ) ;
	} 
	/**
	 * RGB と A 値を色IDに変換する。
	 * @param a 0～255 のアルファ値
	 * @param r 0～255 の RGB-R 値
	 * @param g 0～255 の RGB-G 値
	 * @param b 0～255 の RGB-B 値
	 * @return 色ID (INT, ARGB配置)
	 */
	public static final int calcARGB(
		final int a,
		final int r,
		final int g,
		final int b )
	{
		// a of 128 or more gives a negative int. All values must be 0..255 because nothing is
		// masked.
		return ( a << 24 ) |
			( r << 16 ) |
			( g << 8 ) |
			( b << 0 ) ;
	} 
	/**
	 * 選択されている場所の背景色(緑)
	 * @return
	 */
	public static Color getColorSelectedBackground(
	){
		return Color.GREEN ;
	}
	/**
	 * 0～1 の比率を色（HSV(H) 240～0）に変換する。<br>
	 * @param ratio 0～1 の比率
	 * @return RGB 値（ARGB配置）
	 */
	public static int getRgbFromZeroOne(
		final double ratio )
	{
		// An out-of-range ratio is only logged.
		if ( ratio < 0 || 1 < ratio ) Chk.wrt( "ColorUtil::getRgbFromZeroOne ratio = " + ratio ) ;
		// Ratio 0 gives hue 240 (blue), 0.5 gives 120 (green), and 1 gives 0 (red). Through the
		// hue clamping, ratio > 1 and ratio <= -0.5 both give red.
		double h = 240 - ( 240 * ratio ) ;
		return hsv2rgbInt( h ) ;
	} 
	/**
	 * String（8文字）から Color に変換する。<br>
	 * 先頭2文字を除いた6文字を16進の RGB 値として扱う。<br>
	 * @param string 着色情報 8文字
	 * @return Color 着色色（変換できない場合は null）
	 */
	public static final Color decideColor8(
		final String string )
	{
		if ( string == null )
		{
			ErrorLog.println( "ColorUtil::decideColor8 null string" ) ;
			return null ;
		}
		if ( string.length() != 8 )
		{
			ErrorLog.println( "ColorUtil::decideColor8 not 8 char [" + string + "]" ) ;
			return null ;
		}
		// The first two characters are skipped without any check. Only the last six are parsed as
		// hex RGB: "FF00FF80" gives 0x00FF80. The Color made from them is opaque.
		String rgbString =  string.substring( 2, 8 ) ;
		Color color ;
		try
		{
			color = new Color( Integer.parseInt( rgbString, 16 ) ) ;
		}
		catch ( NumberFormatException numberFormatException )
		{
			color = null ;
		}
		return color ;
	}

	//---------------------------------------------------------------------------------------------
	/** 最小（最大）色(240)のHSV(H) */
	private static final double DEGREE_MIN =  240 ;
	/** 最大（最小）色(  0)のHSV(H) */
	private static final double DEGREE_MAX =    0 ;
	/** ウェーブレット色を表現するＲＧＢ値(R) */
	private static final int WAVELET_RGB_DEF_R[] = { 255, 241, 211, 145, 110,  82,   57,  104, 142, 128 } ;
	/** ウェーブレット色を表現するＲＧＢ値(Ｇ) */
	private static final int WAVELET_RGB_DEF_G[] = { 255, 232, 227, 213, 199, 157,   66,   35,  16,    0 } ;
	/** ウェーブレット色を表現するＲＧＢ値(Ｂ) */
	private static final int WAVELET_RGB_DEF_B[] = { 255, 214, 176, 142, 164, 184,  170,  156, 114,  16 } ;
	/** 0～1を何分割するか(256) */
	private static final int WAVELET_DIVIDE_256 = 256 ;
	/** 上記色を種分割した値の保存 */
	private static int[] WAVELET_RGB_WHOLE = null ;
	/**
	 * ウェーブレットビューワの色を取得する。（評価値用の色を取得）<br>
	 * 最小～最大の値を、最小～最大の色にマッピングする。<br>
	 * 結果色を RGB で返す。<br>
	 * @param valueMax 最大値
	 * @param valueCurrent その内の現在値
	 * @param valueMin 最小値
	 * @return Color 色（RGB で返す）
	 */
	public static final Color getColorForWavelet(
		final double valueMax,
		final double valueCurrent,
		final double valueMin )
	{
		Color cc ;
		// The bounds are tested first, so the else branch has valueMin < valueCurrent < valueMax
		// and a positive divisor. rr can only fall outside 0..1 there when an input is NaN.
		if ( valueCurrent >= valueMax )
		{
			cc = getColorForWavelet( 1 ) ;
		} 
		else if ( valueCurrent <= valueMin )
		{
			cc = getColorForWavelet( 0 ) ;
		} 
		else
		{
			double rr = ( valueCurrent - valueMin ) / ( valueMax - valueMin ) ;
			if ( 0 <= rr && rr <= 1 )
			{
			} 
			else
			{
				ErrorLog.println( "ColorUtil::getColorForWavelet valueMin=" + valueMin
					+ " valueCurrent=" + valueCurrent + " valueMin=" + valueMin ) ;
			} 
			cc = getColorForWavelet( rr ) ;
		} 
		return cc ;
	} 
	/**
	 * ウェーブレットビューワの色を取得する。（１つ値用の色を取得）<br>
	 * @param ratio 0～1の色（色彩ウェーブレット表示用）
	 * @return Color 色（RGB で返す）
	 */
	public static final Color getColorForWavelet(
		final double ratio )
	{
		int size = WAVELET_RGB_DEF_R.length ;
		Color cc ;
		// The mapping is reversed: ratio 1 or more uses the first table entry, and ratio 0 or less
		// uses the last.
		double rr = 1 - ratio ;
		if ( rr <= 0 )
		{
			cc = new Color(
				WAVELET_RGB_DEF_R[ 0 ],
				WAVELET_RGB_DEF_G[ 0 ],
				WAVELET_RGB_DEF_B[ 0 ]
			) ;
		} 
		else if ( rr < 1 )
		{
			// The interpolated table is built on first use: 256 * (10 - 1) = 2304 entries. The R,
			// G and B tables must have the same length.
			if ( WAVELET_RGB_WHOLE == null )
			{
				// 隣り合う定義色の間を線形補間した色表を作る
				WAVELET_RGB_WHOLE = new int[ WAVELET_DIVIDE_256 * ( size - 1 ) ] ;
				int ii = 0 ;
				for ( int iFrom = 0, iTo = 1 ; iTo < size ; iFrom ++, iTo ++ )
				{
					for ( int kk = 0 ; kk < WAVELET_DIVIDE_256 ; kk ++ )
					{
						// ff runs 0..255/256, so each segment stops just before its end color. The
						// next segment starts with that color.
						double ff = ( 1.0 / WAVELET_DIVIDE_256 ) * kk ;
						double gg = 1.0 - ff ;
						double red = WAVELET_RGB_DEF_R[ iFrom ] * gg + WAVELET_RGB_DEF_R[ iTo ] * ff ;
						double green = WAVELET_RGB_DEF_G[ iFrom ] * gg + WAVELET_RGB_DEF_G[ iTo ] * ff ;
						double blue = WAVELET_RGB_DEF_B[ iFrom ] * gg + WAVELET_RGB_DEF_B[ iTo ] * ff ;
						int r = (int) ( red + 0.5 ) ;
						int g = (int) ( green + 0.5 ) ;
						int b = (int) ( blue + 0.5 ) ;
						if ( r < 0 ) r = 0 ;
						if ( g < 0 ) g = 0 ;
						if ( b < 0 ) b = 0 ;
						if ( r > 255 ) r = 255 ;
						if ( g > 255 ) g = 255 ;
						if ( b > 255 ) b = 255 ;
						int argb  = ( 0xff << 24 )
							| ( r << 16 )
							| ( g <<  8 )
							| ( b <<  0 )
						;
						WAVELET_RGB_WHOLE[ ii ] = argb ;
						ii ++ ;
					} 
				} 
			} 
			// Example: rr=0.5 gives index 1152 = 4*256 + 128, the midpoint between entries 4 and
			// 5.
			int index = (int) ( WAVELET_DIVIDE_256 * ( size - 1 ) * rr ) ;
			if ( index < 0 ) index = 0 ;
			// Guards against rr so close to 1 that the product rounds to the table length.
			if ( index >= WAVELET_RGB_WHOLE.length ) index = WAVELET_RGB_WHOLE.length - 1 ;
			cc = new Color( WAVELET_RGB_WHOLE[ index ] ) ;
		} 
		else
		{
			cc = new Color(
				WAVELET_RGB_DEF_R[ size - 1 ],
				WAVELET_RGB_DEF_G[ size - 1 ],
				WAVELET_RGB_DEF_B[ size - 1 ]
			) ;
		} 
		return cc ;
	} 
	/**
	 * 地形の傾斜で明るさを決める。<br>
	 * @param colorBase 調整する色
	 * @param slopeAngle 角度
	 * @return 色
	 */
	public final static int getColorWithSlope(
		final int colorBase,
		final double slopeAngle )
	{
		// A zero or negative angle returns colorBase unchanged, alpha included. All other paths
		// return an opaque color.
		if ( slopeAngle <= 0 ) return colorBase ;
		// 0 degrees keeps the brightness, 45 halves it, and 90 or more gives black.
		double ratio = ( 90 - slopeAngle ) / 90 ;
		if ( ratio < 0 ) ratio = 0 ;
		if ( ratio > 1 ) ratio = 1 ;
		double[] hsv = rgb2hsv( colorBase ) ;
    int color ;
    if ( hsv != null )
    {
      double newV = hsv[ 2 ] * ratio ;
      if ( newV > 1 ) newV = 1 ;
      if ( newV < 0 ) newV = 0 ;
      color = hsv2rgbInt( hsv[ 0 ], hsv[ 1 ], newV ) ;
    } 
    else
    {
      // Gray colors have no HSV here (null), so the channels are scaled directly, with truncation.
      Color cc = new Color( colorBase ) ;
      int r = cc.getRed() ;
      int g = cc.getGreen() ;
      int b = cc.getBlue() ;
      Color scaledColor = new Color(
        (int) ( r * ratio ),
        (int) ( g * ratio ),
        (int) ( b * ratio )
      ) ;
      color = scaledColor.getRGB() ;
    }
		return color ;
	} 
}
