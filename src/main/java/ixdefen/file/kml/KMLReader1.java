/*
 * Reads a KML file into one KMLData that holds its placemarks, with each coordinate converted from
 * degrees to planar X/Y by BL2XY under the coordinate system number given at construction.
 * readKmlFile checks the extension and XML form, parses the document, takes a line color from the
 * first non-empty color element, and passes each Placemark to processPlacemark. That method
 * gathers Point and LineString children through processPoint and processLineString, which turn
 * coordinates text into a Point3d or a Polyline3d. Placemarks that end up without geometry are
 * dropped, and a file with none of them yields null.
 */
package ixdefen.file.kml;

import java.awt.Color;
import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;


public class KMLReader1 {

	/**
	 * Coordinate system number that is passed to BL2XY.calcXYDegree for every conversion; it is
	 * fixed for the reader's lifetime.
	 */
	private int coordSystemNumber = 0;

	//--------------------------------------------------------------------------
	public KMLReader1(int coordSystemNumberArg) {
		coordSystemNumber = coordSystemNumberArg;
	}

	//--------------------------------------------------------------------------
	public KMLData[] readKmlFile(File fileOpenKml, Reportable reportableArg) {

		Chk.wrt("KMLReader1::readKmlFile" + " fileOpenKml = " + fileOpenKml.getAbsolutePath());
		// Each early exit returns null rather than an empty array, so callers must test for null;
		// the cheap extension test runs before the XML check and the parse.
		if (StringUtil.isSameExtension(fileOpenKml.getName(), "kml") == false) {
			Chk.wrt("KMLReader1::readKmlFile extension is not .kml" + " for fileOpenKml = "+fileOpenKml.getAbsolutePath() );
			return null;
		}

		if (XMLFileUtil.isXmlFile(fileOpenKml) == false) {
			Chk.wrt("KMLReader1::readKmlFile not xml file for fileOpenKml = "+fileOpenKml.getAbsolutePath());
			return null;
		}

		//----
		Document docKml = XMLUtil.readXmlFile(fileOpenKml,reportableArg);
		if (docKml == null) {
			Chk.wrt("KMLReader1::readKmlFile document is null for fileOpenKml = "+fileOpenKml.getAbsolutePath());
			return null;
		}

		Element elementRoot = docKml.getDocumentElement();

		//----
		Color colorLineString = null;
		// The first color element with non-empty text wins and is applied to every LineString in
		// the file, whatever Placemark it sits in; if none has text, line strings get a null
		// color.
		Element[] tagColor = XMLUtil.getElementByLocalName(elementRoot,"color",43);
		if (tagColor != null) {
			for (int ii=0;ii<tagColor.length;++ii) {
				String string0 = XMLUtil.getTextString(tagColor[ii]);
				if ( (string0 != null) && (string0.length()>0) ) {
					colorLineString = ColorUtil.decideColor8(string0);
					break;
				}
			}
		}


		//----
		Element[] elementPlacemark = XMLUtil.getElementByLocalName(elementRoot,"Placemark");
		// A document without Placemark elements is treated as a failure and not as empty data.
		if (elementPlacemark == null) {
			Chk.wrt("KMLReader1::readKmlFile elemtntPlacemark is null for fileOpenKml = "+fileOpenKml.getAbsolutePath());
			return null;
		}


		//----
		KMLData[] kmlDataBaseArray = new KMLData[1];

		// All placemarks go into this single KMLData, so a non-null result always has exactly one
		// element.
		kmlDataBaseArray[0] = new KMLData(fileOpenKml);

		//----
		for (int ii=0;ii<elementPlacemark.length;++ii) {
			processPlacemark(fileOpenKml, colorLineString, elementPlacemark[ii], kmlDataBaseArray[0], reportableArg );
		}


		//----
		if (kmlDataBaseArray[0].hasPlacemark()) {
			return kmlDataBaseArray;
		}



		return null;
	}


	//--------------------------------------------------------------------------
	private void processPlacemark(File fileOpenKml, Color colorLineString, Element element, KMLData kmlData, Reportable reportableArg) {


		//----
		String strPlacemarkName = null;

		// Takes the first name element with non-empty text; a missing name is only logged, and the
		// placemark is still built with a null name.
		Element[] placemarkName = XMLUtil.getElementByLocalName(element,"name",1);
		if (placemarkName != null) {
			for (int ii=0;ii<placemarkName.length;++ii) {
				String string0 = XMLUtil.getTextString(placemarkName[ii]);
				if ( (string0 != null) && (string0.length()>0) ) {
					strPlacemarkName = string0;
					break;
				}
			}
		}
		if ( (strPlacemarkName == null) || (strPlacemarkName.length()==0) ) {
			ErrorLog.println("KMLReader1::processPlacemark placemarkName is null");
		}


		KMLPlacemark kmlPlacemark = new KMLPlacemark(strPlacemarkName);


		//----
		Element[] tagPoint = XMLUtil.getElementByLocalName(element,"Point");
		// Points and line strings go into the same placemark, so one Placemark can carry several
		// of each.
		if (tagPoint != null) {
			for (int ii=0;ii<tagPoint.length;++ii) {
				processPoint(fileOpenKml, tagPoint[ii], kmlPlacemark, reportableArg);
			}
		}

		//----
		Element[] tagLineString = XMLUtil.getElementByLocalName(element,"LineString");
		if (tagLineString != null) {
			for (int ii=0;ii<tagLineString.length;++ii) {
				processLineString(fileOpenKml, colorLineString, tagLineString[ii], kmlPlacemark, reportableArg);
			}
		}

		//----
		if (kmlPlacemark.hasGeometry()) {
			kmlData.addPlacemark(kmlPlacemark);
		}

	}

	//--------------------------------------------------------------------------
	private void processPoint(File fileOpenKml, Element elementPoint, KMLPlacemark kmlPlacemark, Reportable reportableArg) {

		//----
		Element[] tagCoordinates = XMLUtil.getElementByLocalName(elementPoint,"coordinates");
		if (tagCoordinates != null) {
			for (int ii=0;ii<tagCoordinates.length;++ii) {
				// Each coordinates element gives at most one point; text that fails to parse or
				// convert is skipped.
				Point3d point3d = processCoordinatesToPoint(tagCoordinates[ii]);
				if (point3d != null) {
					kmlPlacemark.addPoint(new KMLPoint(point3d.x,point3d.y,point3d.z,null));
				}
			}
			return;
		}

		return;
	}





	//--------------------------------------------------------------------------
	private void processLineString(File fileOpenKml, Color colorLineString, Element elementLineString, KMLPlacemark kmlPlacemark, Reportable reportableArg) {

		//----
		Element[] tagCoordinates = XMLUtil.getElementByLocalName(elementLineString,"coordinates");
		if (tagCoordinates != null) {
			for (int ii=0;ii<tagCoordinates.length;++ii) {
				Polyline3d polyline3d = processCoordinatesToPolyline(tagCoordinates[ii]);
				if (polyline3d != null) {
					// Every line string gets the file-wide color found in readKmlFile.
					kmlPlacemark.addLineString(new KMLLineString(polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ(),colorLineString));
				}
			}
			return;
		}

		return;
	}

	//--------------------------------------------------------------------------
	private Point3d processCoordinatesToPoint(Element elementCoordinates) {

		String string0 = XMLUtil.getTextString(elementCoordinates);
		if (string0 == null) {
			return null;
		}

		//----
		String[] parseStringA = StringUtil.parseCommaToString(string0);

		// The text must split on commas into exactly three fields; for example "1.5,2.5" has only
		// two and gives null.
		if ( (parseStringA == null) || (parseStringA.length != 3) ) {
			Chk.wrt("KMLReader1::processCoordinatesToPoint string0 = [" + string0 + "]");
			return null;
		}

		//----
		double bDegree = StringUtil.parseDouble(parseStringA[0]);
		double lDegree = StringUtil.parseDouble(parseStringA[1]);

		double altitude = StringUtil.parseDouble(parseStringA[2]);

		//----
		if (BL2XY.calcXYDegree(bDegree,lDegree,coordSystemNumber) == false) {
			ErrorLog.println("KMLReader1::processCoordinatesToPoint fail calcXYDegree");
			return null;
		}

		double coorX = BL2XY.coordinateX;
		double coorY = BL2XY.coordinateY;

		return new Point3d(coorX,coorY,altitude);
	}



	//--------------------------------------------------------------------------
	private Polyline3d processCoordinatesToPolyline(Element elementCoordinates) {

		String string0 = XMLUtil.getTextString(elementCoordinates);
		if (string0 == null) {
			return null;
		}

		//----
		String[] parseStringA = StringUtil.parseSpaceToStrinng(string0);

		//----
		double[] coorXA = new double[parseStringA.length];
		// The arrays are sized to the number of space-separated tuples; skipped tuples leave
		// unused slots at the end, and only the first ct entries are handed on.
		double[] coorYA = new double[parseStringA.length];
		double[] altitudeA = new double[parseStringA.length];

		// Count of accepted tuples, which is also the next free slot in the arrays.
		int ct = 0;

		for (int ii=0;ii<parseStringA.length;++ii) {

			String[] string2 = StringUtil.parseCommaToString(parseStringA[ii]);

			// A tuple that does not split into three fields is logged and skipped, not fatal.
			if ( (string2 == null) || (string2.length != 3) ) {
				ErrorLog.println("KMLReader1::processCoordinatesToPolyline ii="+ii+" ["+parseStringA[ii] + "]");
				continue;
			}

			//----
			double bDegree = StringUtil.parseDouble(string2[0]);
			double lDegree = StringUtil.parseDouble(string2[1]);

			double altitude = StringUtil.parseDouble(string2[2]);


			// skip all-zero coordinates
			if ( (bDegree == 0) && (lDegree == 0) && (altitude == 0) ) {
				continue;
			}

			//----
			if (BL2XY.calcXYDegree(bDegree,lDegree,coordSystemNumber) == false) {
				ErrorLog.println("KMLReader1::processCoordinatesToPolyline fail calcXYDegree");
				return null;
			}

			coorXA[ct] = BL2XY.coordinateX;
			coorYA[ct] = BL2XY.coordinateY;
			altitudeA[ct] = altitude;
			++ct;
		}

		// Fewer than two accepted points cannot form a line: "1,2,3 0,0,0" keeps only the first
		// tuple, so ct is 1 and null is returned.
		if (ct < 2) {
			return null;
		}

		// ct is passed along with arrays that may be longer than it.
		return new Polyline3d(ct,coorXA,coorYA,altitudeA);
	}


}
// end of file
