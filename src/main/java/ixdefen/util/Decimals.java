/*
 * Holds the number of decimal places for X, Y and Z coordinates, fixed by the constructor and
 * exposed only through getters.
 */
package ixdefen.util;

/**
* 座標の小数点以下の桁数を設定するクラス。</BR>
* 
* 
*/
public class Decimals
{
	private int placeX;
	private int placeY;
	private int placeZ;


	public Decimals( int pX, int pY, int pZ )
	{
		placeX = pX;
		placeY = pY;
		placeZ = pZ;
	}


	public final int getPlaceX()
	{
		return( placeX );
	}

	public final int getPlaceY()
	{
		return( placeY );
	}

	public final int getPlaceZ()
	{
		return( placeZ );
	}
}
