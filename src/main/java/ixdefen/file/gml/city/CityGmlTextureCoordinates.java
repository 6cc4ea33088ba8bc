/*
 * Holds one textureCoordinates element, keeps its ring reference without the leading '#', and on
 * request parses the element text into a 2D polyline of texture coordinates.
 */
package ixdefen.file.gml.city;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

public class CityGmlTextureCoordinates {

// input
	private Element elementTextureCoordinates;

// output
	private String stringRing ;

	CityGmlTextureCoordinates( final Element element ) {
		elementTextureCoordinates = element ;
		final String ring = XMLUtil.getAttributeValue( elementTextureCoordinates, 
				"ring" );
		// The ring is kept only when it is longer than two characters and starts with '#', so
		// "#r1" gives "r1" while "#a" or "r1" leave stringRing null.
		if ( ring != null ) if ( ring.length() > 2 ) if ( ring.charAt(0) == '#' ) 
			stringRing = ring.substring(1,ring.length());
		return ;
	}

	String getRingWithoutSharp() {
		return stringRing ;
	}

	public Polyline2d getPolyline2d() {
		final String string0 = XMLUtil.getTextString( elementTextureCoordinates );
		if ( string0 == null ) {
			ErrorLog.println("CityGmlTextureCoordinates::getPolyline2d string0 is null");
			return null ;
		}
		if ( string0.isEmpty() ) {
			ErrorLog.println("CityGmlTextureCoordinates::getPolyline2d string0 is null");
			return null ;
		}
		// Tokens are read as alternating x and y values, e.g. "0 0 1 0.5" gives count 2 with x =
		// {0, 1} and y = {0, 0.5}; an odd token count such as 5 fails the check below because 2 *
		// 2 != 5.
		final String string0a[] = StringUtil.parseSpaceToStrinng( string0 );
		final int length = string0a.length ;
		final int count = length / 2 ;
		if ( count * 2 != length ) {
			ErrorLog.println("CityGmlTextureCoordinates::getPolyline2d not even length="+length);
			return null ;
		}
		if ( count == 0 ) {
			ErrorLog.println("CityGmlTextureCoordinates::getPolyline2d coordN is zero");
			return null ;
		}
		if ( count == 1 ) Chk.wrt("CityGmlTextureCoordinates::getPolyline2d coordN is one");
		final double x[] = new double[count];
		final double y[] = new double[count];
		int k = 0 ;
		for ( int i = 0 ; i < count ; i ++ ) {
			x[i] = StringUtil.parseDouble( string0a[k] );
			k ++ ;
			y[i] = StringUtil.parseDouble( string0a[k] );
			k ++ ;
		}
		final Polyline2d polyline2d = new Polyline2d( count, x, y );
		if ( polyline2d.size() == 1 ) Chk.wrt(")CityGmlTextureCoordinates::getPolyline2d polyline2d.size is one");
		return polyline2d ;
	}
}
