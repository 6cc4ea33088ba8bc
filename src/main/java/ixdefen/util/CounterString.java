/*
 * Tallies string occurrences in a HashMap keyed by the string, while null and empty strings share
 * one separate entry whose key is null. countWhole counts every increment call, including null and
 * empty ones, so it covers all tallies together. getModeSetStringInt reads the tallies through
 * getStringInt and picks the largest.
 */
package ixdefen.util;

import java.util.Arrays;
import java.util.HashMap;

public class CounterString {
	private HashMap hashMap ;
	private SetStringInt setStringIntNull ;
	private int countWhole ;
	public CounterString(
		){
		this.hashMap = new HashMap() ;
		this.countWhole = 0 ;
	} 
	public CounterString(
		int size
		){
		this.hashMap = new HashMap( size ) ;
		this.countWhole = 0 ;
	} 
	public final void increment(
		final String string )
	{
		if ( string == null || string.length() == 0 )
		{
			// The shared null/empty entry is created lazily, so it only appears in results once
			// such a string has been counted.
			if ( this.setStringIntNull == null )
			{
				this.setStringIntNull = new SetStringInt( null, 0 ) ;
			} 
			this.setStringIntNull.increment() ;
		}
		else
		{
			SetStringInt setStringInt = (SetStringInt) this.hashMap.get( string ) ;
			if ( setStringInt == null )
			{
				// New entries start at 0 and are incremented straight away, just like existing
				// entries.
				setStringInt = new SetStringInt( string, 0 ) ;
				this.hashMap.put( string, setStringInt ) ;
			}
			setStringInt.increment() ;
		} 
		this.countWhole ++ ;
	} 
	public final SetStringInt[] getStringInt(
		)
	{
		if ( this.hashMap.isEmpty() )
		{
			if ( this.setStringIntNull == null )
			{
				return null ;
			} 
			SetStringInt[] setString = new SetStringInt[1] ;
			setString[0] = this.setStringIntNull ;
			return setString ;
		} 
		// Map order is not defined, so the result is unordered, except that the null/empty entry,
		// if any, comes last.
		Object[] result = this.hashMap.values().toArray() ;
		if ( this.setStringIntNull == null )
		{
			SetStringInt[] set = new SetStringInt[ result.length ] ;
			System.arraycopy( result, 0, set, 0, result.length ) ;
			return set ;
		} 
		else
		{
			SetStringInt[] set = new SetStringInt[ result.length + 1 ] ;
			System.arraycopy( result, 0, set, 0, result.length ) ;
			set[ result.length ] = this.setStringIntNull ;
			return set ;
		} 
	} 
	/**
	 * 件数を返す。
	 * @param string
	 * @return
	 */
	public int getCount(
		String string )
	{
		// Looks only in the map, so null and empty strings always give 0 here even when they were
		// counted.
		SetStringInt setStringInt = (SetStringInt) this.hashMap.get( string ) ;
		if ( setStringInt == null )
		{
			return 0 ;
		} 
		else
		{
			return setStringInt.getInt() ;
		} 
	} 
	/**
	 * 全体の件数を返す。
	 * @return
	 */
	public int getCountWhole(
		)
	{
		return this.countWhole ;
	} 
	/**
	 * 件数最大の要素を返す。<br>
	 * 件数が同じ場合は、並べ替えた順で先のものになる。
	 * @param flagSortByString 並べ替えの指定
	 * @return SetStringInt 要素（件数、内容）
	 */
	public SetStringInt getModeSetStringInt(
		final boolean flagSortByString )
	{
		// 項目の集計
		SetStringInt[] setStringInt0 = getStringInt() ;
		if ( setStringInt0 == null || setStringInt0.length == 0 )
		{
			Chk.wrt( "CounterString::getModeString setStringInt0 is null" ) ;
			return null ;
		} 
		SetStringInt.setSortByString( flagSortByString ) ;
		Arrays.sort( setStringInt0 ) ;
		//---------------------------------------------------------------------
		// 最大件数のものを取得する。
		int maxInt = -1 ;
		SetStringInt maxSetStringInt = null ;
		for ( int ii = 0 ; ii < setStringInt0.length ; ii ++ )
		{
			int counti = setStringInt0[ ii ].getInt() ;
			// Strict greater-than keeps the first of tied counts in sorted order; e.g. sorted
			// counts 3, 3, 2 return the first 3.
			if ( counti > maxInt )
			{
				maxInt = counti ;
				maxSetStringInt = setStringInt0[ ii ] ;
			} 
		} 
		return maxSetStringInt ;
	} 
}
