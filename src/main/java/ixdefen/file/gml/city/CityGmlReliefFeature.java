package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * CityGMLの地形(dem:ReliefFeature)
 */
public class CityGmlReliefFeature extends CityGmlElement {

	CityGmlReliefFeature(Element element) {
		super(element);
	}
}
