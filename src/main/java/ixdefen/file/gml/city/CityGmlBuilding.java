package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * CityGMLの建築物(bldg:Building)
 */
public class CityGmlBuilding extends CityGmlElement {

	CityGmlBuilding(Element element) {
		super(element);
	}
}
