package ixdefen.file.dxf;

import java.io.File;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ポリラインや線分だけのDXFファイルを書く。書けたら保存を報告する。
 */
public class DXFSaveUtil {
	/** レイヤ名 */
	private static final String LAYER_NAME = "0";

	/**
	 * 3Dのポリライン1本を書く
	 * @return 書けたとき true
	 */
	public static boolean saveDxfFile(Polyline3d polyline3d, File file, Reportable reportable) {
		DXFData dxfData = new DXFData(file);
		dxfData.addLayer(LAYER_NAME, 7, 0);
		dxfData.addPolyline(polyline3d, LAYER_NAME);
		return save(dxfData, file, "頂点数=" + Fmt.insertComma(polyline3d.size()), reportable);
	}

	/**
	 * 断面図（横に始点からの水平距離、縦に標高）の2Dのポリライン1本を書く
	 * @return 書けたとき true
	 */
	public static boolean saveDxfFile2D(Polyline3d polyline3d, File file, Reportable reportable) {
		Polyline2d section = Polyline3dUtil.createPolyline2dSection(polyline3d);
		if (section == null) {
			reportable.report(4, file.getAbsolutePath() + " 断面の点が2点未満なので書きません");
			return false;
		}
		DXFData dxfData = new DXFData(file);
		dxfData.addLayer(LAYER_NAME, 7, 0);
		dxfData.addPolyline(section, LAYER_NAME);
		return save(dxfData, file, "頂点数=" + Fmt.insertComma(section.size()), reportable);
	}

	/**
	 * 線分1本を書く
	 * @return 書けたとき true
	 */
	public static boolean saveDxfFile(double x0, double y0, double z0, double x1, double y1, double z1,
	                                  File file, Reportable reportable) {
		DXFData dxfData = new DXFData(file);
		dxfData.addLayer(LAYER_NAME, 7, 0);
		dxfData.addLine(x0, y0, z0, x1, y1, z1, LAYER_NAME);
		return save(dxfData, file, "ラインの数=1", reportable);
	}

	/**
	 * ポリラインを書く。元データがDXFのエンティティなら、そのレイヤ名と色番号で書く
	 * @return 書けたとき true
	 */
	public static boolean saveDxfFile(Polyline3s[] polyline3s, File file, Reportable reportable) {
		DXFData dxfData = new DXFData(file);
		dxfData.addLayer(LAYER_NAME, 7, 0);
		for (int ii = 0; ii < polyline3s.length; ii++) {
			Object source = polyline3s[ii].getSource();
			if (source instanceof DXFEntity) {
				DXFEntity entity = (DXFEntity) source;
				DXFLayer sourceLayer = entity.getDxfLayer();
				if (sourceLayer != null) {
					dxfData.addLayer(sourceLayer.getLayerName(), sourceLayer.getColorNumber(), sourceLayer.getStandardFlag70());
				}
				dxfData.addPolyline(polyline3s[ii], entity.getLayerName(), entity.getColorNumber());
			} else {
				dxfData.addPolyline(polyline3s[ii], LAYER_NAME);
			}
		}
		return save(dxfData, file, "ポリラインの数=" + Fmt.insertComma(polyline3s.length), reportable);
	}

	private static boolean save(DXFData dxfData, File file, String note, Reportable reportable) {
		dxfData.updateDataRect();
		if (!dxfData.writeToFile(file.getAbsolutePath(), null, false, reportable)) {
			return false;
		}
		reportable.reportSave(file, note);
		return true;
	}
}
