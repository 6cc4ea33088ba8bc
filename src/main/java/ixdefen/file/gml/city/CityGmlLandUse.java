package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * CityGMLの土地利用(luse:LandUse)
 */
public class CityGmlLandUse extends CityGmlElement {

	CityGmlLandUse(Element element) {
		super(element);
	}
}
