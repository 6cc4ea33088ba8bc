package ixdefen.file.gml.city;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;

import org.w3c.dom.Element;

/**
 * CityGMLの app:ParameterizedTexture<br>
 * 画像(imageURI)と、輪(LinearRing)の gml:id ごとのテクスチャ座標を持つ。
 */
public class CityGmlParameterizedTexture {

	/** 画像ファイル(GMLファイルのフォルダからの相対) */
	private File fileImage;
	/** キーが輪の gml:id(#なし)、値が CityGmlTextureCoordinates */
	private HashMap hashMapIdTextureCoordinates;

	CityGmlParameterizedTexture(Element element, File folder) {
		Element elementImage = XMLUtil.searchFirstElementNest(element, "imageURI");
		if (elementImage != null) {
			String uri = XMLUtil.getTextString(elementImage);
			if (uri != null && uri.length() > 0) {
				File file = new File(uri);
				fileImage = file.isAbsolute() ? file : new File(folder, uri);
			}
		}
		HashMap hashMap = new HashMap();
		Element[] target = XMLUtil.getElementByLocalName(element, "target");
		if (target != null) {
			for (Element elementTarget : target) {
				String uri = elementTarget.getAttribute("uri");
				Element[] texCoordList = XMLUtil.getElementByLocalName(elementTarget, "TexCoordList");
				if (texCoordList == null) continue;
				for (Element elementList : texCoordList) {
					new CityGmlTexCoordList(uri, elementList).initialize(hashMap);
				}
			}
		}
		if (!hashMap.isEmpty()) {
			hashMapIdTextureCoordinates = hashMap;
		} else {
			Chk.wrt("CityGmlParameterizedTexture::CityGmlParameterizedTexture no textureCoordinates");
		}
	}

	/**
	 * 画像ファイル、imageURI が無い場合はnull
	 */
	public File getFileImage() {
		return fileImage;
	}

	/**
	 * 輪の gml:id ごとのテクスチャ座標、無い場合はnull
	 */
	public HashMap getHashMapIdTextureCoordinates() {
		return hashMapIdTextureCoordinates;
	}
}
