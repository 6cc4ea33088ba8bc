package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.StringUtil;

/**
 * レイヤ名とレイヤのエンティティを扱う。
 */
public class DXFLayerUtil {
	/** レイヤ名に使えない文字 */
	private static final String INVALID_CHARACTERS = "<>/\\\":;?*|=,` ";

	/**
	 * レイヤ名に使えない文字（空白、&lt; &gt; / \ " : ; ? * | = , `）を「_」にする
	 */
	public static String replaceToUnderScore(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int ii = 0; ii < name.length(); ii++) {
			char c = name.charAt(ii);
			sb.append((INVALID_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c)) ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * パスのファイル名（拡張子を除く）をレイヤ名にする
	 */
	public static String getLayerNameFromPath(String path) {
		String bodyName = StringUtil.getBodyName(new File(path).getName());
		return replaceToUnderScore(bodyName);
	}

	/**
	 * レイヤのポリラインとラインの Polyline3d
	 * @return 無いときは null
	 */
	public static Polyline3d[] createPolyline3d(DXFLayer dxfLayer) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (DXFEntity entity : dxfLayer.getEntityList()) {
			if (entity instanceof DXFPolyline) {
				list.add(((DXFPolyline) entity).createPolyline3d());
			} else if (entity instanceof DXFLine) {
				list.add(((DXFLine) entity).createPolyline3d());
			}
		}
		return list.isEmpty() ? null : list.toArray(new Polyline3d[list.size()]);
	}
}
