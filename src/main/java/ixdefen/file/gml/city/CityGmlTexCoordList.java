/*
 * Wraps one texCoordList element with its URL string; initialize reads the first
 * textureCoordinates child, builds a CityGmlTextureCoordinates from it and files that object in
 * the caller's map under its ring reference.
 */
package ixdefen.file.gml.city;

import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;

public class CityGmlTexCoordList {

// input
	private String stringUrl;
	private Element elementTexCoordList;

	CityGmlTexCoordList( final String string, final Element element ) {
		stringUrl = string ;
		elementTexCoordList = element ;
		return ;
	}

	/**
	 * Returns false and leaves the map unchanged when the child is missing or the ring reference
	 * is null or empty; a later list naming the same ring replaces the earlier map entry.
	 */
	boolean initialize( final HashMap hashMap ) {
		final Element elementTextureCoordinates = XMLUtil.getFirstElement( elementTexCoordList, 
			"textureCoordinates" );
		if ( elementTextureCoordinates == null ) {
			ErrorLog.println("CityGmlTexCoordList::initialize elementTextureCoordinates is null");
			return false ;
		}
		final CityGmlTextureCoordinates CityGmlTextureCoordinatesObject = 
			new CityGmlTextureCoordinates( elementTextureCoordinates );
		final String ringWithoutSharp = 
			CityGmlTextureCoordinatesObject.getRingWithoutSharp();
		if ( ringWithoutSharp == null ) {
			ErrorLog.println("CityGmlTexCoordList::initialize stringID is null");
			return false ;
		}
		if ( ringWithoutSharp.isEmpty() ) {
			ErrorLog.println("CityGmlTexCoordList::initialize stringID is null");
			return false ;
		}
		hashMap.put( ringWithoutSharp, 
			CityGmlTextureCoordinatesObject );
		return true ;
	}

}
