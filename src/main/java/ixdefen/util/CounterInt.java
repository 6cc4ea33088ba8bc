/*
 * Counts how often each int occurs, keeping one SetIntInt per distinct value in a HashMap keyed by
 * the boxed int.
 */
package ixdefen.util;

import java.util.Arrays;
import java.util.HashMap;

public class CounterInt {
	private HashMap hashMap ;
	public CounterInt(
		){
		this.hashMap = new HashMap() ;
	} 
	public final void increment( final int i )
	{
		Integer integer = new Integer( i ) ;
		SetIntInt setIntInt = (SetIntInt) this.hashMap.get( integer ) ;
		if ( setIntInt != null )
		{
			setIntInt.incrementValue() ;
		} 
		else
		{
			// The first sighting of a value starts its count at 1.
			setIntInt = new SetIntInt( i, 1 ) ;
			this.hashMap.put( integer, setIntInt ) ;
		} 
	} 
	public SetIntInt[] getSetIntInt(
		)
	{
		// Returns null, not an empty array, when nothing was counted; otherwise the values come
		// back sorted by SetIntInt's own ordering.
		if ( this.hashMap.isEmpty() ) return null ;
		Object[] result = this.hashMap.values().toArray() ;
		SetIntInt[] setIntInt = new SetIntInt[ result.length ] ;
		System.arraycopy( result, 0, setIntInt, 0, result.length ) ;
		Arrays.sort( setIntInt ) ;
		return setIntInt ;
	} 
}
