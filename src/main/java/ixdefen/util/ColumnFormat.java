/*
 * Formats numbers with a DecimalFormat pattern built from a column width, then left-pads the text
 * with spaces so it ends right-aligned in that width. The width is kept per instance and used by
 * every format call.
 */
package ixdefen.util;

import java.text.DecimalFormat;

/** 右詰め的にフォーマットする。 */
public class ColumnFormat {
	/** フォーマット */
	private DecimalFormat decimalFormat ;
	/** 桁数 */
	private int column ;

	/**
	 * フォーマットを取得する。
	 */
	public ColumnFormat(
		final int column, final int fraction )
	{
		// One column is reserved for the decimal point; e.g. column 8, fraction 2 gives front 5
		// and the pattern "####0.00", which is 5+1+2 = 8 characters.
		int front = column - fraction - 1 ;
		if ( front < 0 )
		{
			ErrorLog.println( "ColumnFormat::ColumnFormat column=" + column + " fraction=" + fraction ) ;
		} 
		
		StringBuffer sb = new StringBuffer() ;
		for ( int ii = 0 ; ii < front - 1 ; ii ++ )
		{
			sb.append( "#" ) ;
		} 
		sb.append( "0." ) ;
		for ( int ii = 0 ; ii < fraction ; ii ++ )
		{
			sb.append( "0" ) ;
		} 
		this.decimalFormat = new DecimalFormat( sb.toString() ) ;
		this.column = column ;
	} 
	/**
	 * フォーマットを取得する。
	 */
	public ColumnFormat(
		final int column )
	{
		if ( column <= 0 )
		{
			ErrorLog.println( "ColumnFormat::ColumnFormat column=" + column ) ;
		} 
		
		StringBuffer sb = new StringBuffer() ;
		for ( int ii = 0 ; ii < column ; ii ++ )
		{
			sb.append( "#" ) ;
		} 
		// The pattern has no decimal point, so doubles come out as whole numbers after
		// DecimalFormat rounding.
		this.decimalFormat = new DecimalFormat( sb.toString() ) ;
		this.column = column ;
	} 
	/**
	 * double で記述する。
	 * @param value
	 * @return
	 */
	public final String format(
		final double value )
	{
		String str = this.decimalFormat.format( value ) ;
		return format( str ) ;
	} 
	/**
	 * int で記述する。
	 * @param value
	 * @return
	 */
	public final String format(
		final int value )
	{
		String str = this.decimalFormat.format( value ) ;
		return format( str ) ;
	} 
	/**
	 * 枠数分、' ' で埋める。
	 * @param str
	 * @return
	 */
	private final String format(
		final String str )
	{
		int strLen = str.length() ;
		int diff = this.column - strLen ;
		// Text wider than the column, e.g. an integer part longer than the pattern's digit count,
		// is logged and returned unpadded rather than cut.
		if ( diff < 0 )
		{
			ErrorLog.println( "ColumnFormat::format diff=" + diff ) ;
			return str ;
		} 
		if ( diff == 0 ) return str ;
		StringBuffer sb = new StringBuffer() ;
		for ( int ii = 0 ; ii < diff ; ii ++ )
		{
			sb.append( " " ) ;
		} 
		sb.append( str ) ;
		return sb.toString() ;
	} 
}
