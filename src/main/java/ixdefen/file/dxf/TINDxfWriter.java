package ixdefen.file.dxf;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Reportable;

/**
 * 三角形（TIN）をDXFファイルに書く。
 */
public class TINDxfWriter {
	/** レイヤ名の既定 */
	private static final String LAYER_NAME = "TIN";
	/** 書く三角形 */
	private final ArrayList<TriPoint> triPointList;

	/**
	 * @param capacity 三角形の数の見込み
	 */
	public TINDxfWriter(int capacity) {
		triPointList = new ArrayList<TriPoint>(Math.max(capacity, 1));
	}

	public void addTriPoint(TriPoint[] triPoint) {
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPointList.add(triPoint[ii]);
		}
	}

	/**
	 * @param list TriPoint の並び
	 */
	public void addTriPoint(ArrayList list) {
		for (Object object : list) {
			triPointList.add((TriPoint) object);
		}
	}

	/**
	 * 書く
	 * @param colorNumber 三角形の色番号
	 * @param isPolyline それぞれの三角形を閉じた3Dポリラインで書くとき true、3DFACEで書くとき false
	 * @param sourceName 元のデータの名前。レイヤ名にする（null なら TIN）
	 * @param isLimited 試用のとき true（約80%だけ書く）
	 * @return 書けたとき true
	 */
	public boolean writeDxfFile(String path, int colorNumber, boolean isPolyline, String sourceName,
	                            Reportable reportable, boolean isLimited) {
		String layerName = (sourceName == null || sourceName.length() == 0)
		    ? LAYER_NAME : DXFLayerUtil.replaceToUnderScore(sourceName);
		DXFData dxfData = new DXFData(null, new java.io.File(path).getName(), path);
		dxfData.addLayer(layerName, colorNumber, 0);
		if (isPolyline) {
			for (TriPoint triPoint : triPointList) {
				Polyline3d polyline3d = new Polyline3d(4);
				polyline3d.add((Point3d) triPoint.apex0.clone());
				polyline3d.add((Point3d) triPoint.apex1.clone());
				polyline3d.add((Point3d) triPoint.apex2.clone());
				dxfData.addPolygon(polyline3d, layerName);
			}
		} else {
			dxfData.add3DFace(triPointList.toArray(new TriPoint[triPointList.size()]), layerName);
		}
		dxfData.updateDataRect();
		return dxfData.writeToFile(path, null, isLimited, reportable);
	}
}
