package ixdefen.util;

import java.util.ArrayList;

/**
 * 数をカウントする。<br>
 * カウントした object を記録する。
 * 
 */
public class Counter2
	implements Comparable
	{
	/** count 回数 */
	private int count ;
	/** object */
	private ArrayList arrayList ;

	/**
	 * 数をカウントする。
	 * @param object チェック項目
	 */
	public Counter2(
		final Object object )
	{
		// The constructor counts its first object, so count always equals the list size.
		// Duplicates are kept.
		this.count = 1 ;
		this.arrayList = new ArrayList() ;
		this.arrayList.add( object ) ;
	} 
	/**
	 * 回数を返す。
	 * @return
	 */
	public final int getCount(
		)
	{
		return this.count ;
	} 
	/**
	 * oblect を取得する。
	 * @return
	 */
	public Object[] getObject(
		)
	{
		if ( this.arrayList.isEmpty() ) return null ;
		return this.arrayList.toArray() ;
	} 
	/**
	 * 回数を加算する。
	 * @param object チェック項目
	 */
	public final void increment(
		final Object object )
	{
		this.count ++ ;
		this.arrayList.add( object ) ;
	} 
	public int compareTo(
		final Object object )
	{
		Counter2 counter2 = (Counter2) object ;
		// Orders by count, ascending. The argument must be a Counter2, or the cast throws.
		return this.count - counter2.count ;
	} 
}
