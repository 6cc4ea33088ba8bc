package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * CityGMLの道路(tran:Road)
 */
public class CityGmlRoad extends CityGmlElement {

	CityGmlRoad(Element element) {
		super(element);
	}
}
