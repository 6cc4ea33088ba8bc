package ixdefen.main.jpgis;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 法務局の地図XMLから点を取り出すユーティリティ<br>
 * 基準点・筆界点は主題属性の要素で、名称(点番号)と、空間属性の GM_Point を参照する形状(idref)を持つ。
 * GM_Point の直接位置は X(北) と Y(東)。
 */
public class JPGISMinjiXmlUtil {

	/**
	 * 基準点(名称を source に持つ点、x:東 y:北)
	 * @return 無い場合はnull
	 */
	static Point2s[] getReferencePoint(Document document, HashMap hashMap, MeasurableAction measurableAction) {
		return getPoint(document, hashMap, "基準点", "名称", measurableAction);
	}

	/**
	 * 筆界点(点番号を source に持つ点、x:東 y:北)
	 * @return 無い場合はnull
	 */
	static Point2s[] getBoundaryPoint(Document document, HashMap hashMap, MeasurableAction measurableAction) {
		return getPoint(document, hashMap, "筆界点", "点番号", measurableAction);
	}

	private static Point2s[] getPoint(Document document, HashMap hashMap, String featureName, String nameName,
			MeasurableAction measurableAction) {
		Element[] feature = XMLUtil.getElementByLocalName(document.getDocumentElement(), featureName);
		if (feature == null || hashMap == null) {
			return null;
		}
		ArrayList<Point2s> list = new ArrayList<Point2s>(feature.length);
		for (int ii = 0; ii < feature.length; ii++) {
			if (measurableAction.measureCanceled) {
				return null;
			}
			measurableAction.measureString1 = featureName + " " + (ii + 1) + " / " + feature.length;
			Element elementName = XMLUtil.getFirstElement(feature[ii], nameName);
			String name = (elementName != null) ? XMLUtil.getTextString(elementName) : feature[ii].getAttribute("id");
			Element shape = XMLUtil.getFirstElement(feature[ii], "形状");
			if (shape == null) {
				ErrorLog.println("JPGISMinjiXmlUtil::getPoint no 形状 " + name);
				continue;
			}
			Object target = hashMap.get(shape.getAttribute("idref"));
			if (!(target instanceof Element)) {
				ErrorLog.println("JPGISMinjiXmlUtil::getPoint no point " + shape.getAttribute("idref"));
				continue;
			}
			Element elementX = XMLUtil.searchFirstElementNest((Element) target, "X");
			Element elementY = XMLUtil.searchFirstElementNest((Element) target, "Y");
			if (elementX == null || elementY == null) {
				continue;
			}
			String x = XMLUtil.getTextString(elementX);
			String y = XMLUtil.getTextString(elementY);
			if (!StringUtil.isNumber(x) || !StringUtil.isNumber(y)) {
				continue;
			}
			list.add(new Point2s(StringUtil.parseDouble(y), StringUtil.parseDouble(x), name));
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point2s[list.size()]);
	}
}
