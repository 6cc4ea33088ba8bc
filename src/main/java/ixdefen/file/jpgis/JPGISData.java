package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.SpacialRef;

/**
 * JPGISのファイル1つ分のデータ(地物の並び)
 */
public class JPGISData {

	private String fullName;
	private String fileName;
	/** スキーマ(無い場合はnull) */
	private JXSData jxsData;
	/** コードリスト */
	private JPGISCodeTable jpgisCodeTable;
	/** idと要素の対応(無い場合はnull) */
	private HashMap hashMap;
	/** 参照系 */
	private SpacialRef spacialRef;
	/** ファイルが示す範囲(無い場合はnull) */
	private Rect2d fileRect;

	private ArrayList<JPGISFeature> featureList = new ArrayList<JPGISFeature>();

	/**
	 * @param fullName フルパス
	 * @param fileName ファイル名
	 * @param jxsData スキーマ、無い場合はnull
	 * @param jpgisCodeTable コードリスト
	 * @param hashMap idと要素の対応、無い場合はnull
	 * @param spacialRef 参照系
	 */
	public JPGISData(String fullName, String fileName, JXSData jxsData, JPGISCodeTable jpgisCodeTable,
			HashMap hashMap, SpacialRef spacialRef) {
		this.fullName = fullName;
		this.fileName = fileName;
		this.jxsData = jxsData;
		this.jpgisCodeTable = jpgisCodeTable;
		this.hashMap = hashMap;
		this.spacialRef = spacialRef;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFileName() {
		return fileName;
	}

	public JXSData getJxsData() {
		return jxsData;
	}

	public JPGISCodeTable getJpgisCodeTable() {
		return jpgisCodeTable;
	}

	public HashMap getHashMap() {
		return hashMap;
	}

	public SpacialRef getSpacialRef() {
		return spacialRef;
	}

	// ------------------------------
	// 地物
	// ------------------------------

	public void addFeature(JPGISFeature jpgisFeature) {
		featureList.add(jpgisFeature);
	}

	public int getFeatureSize() {
		return featureList.size();
	}

	/**
	 * 地物の配列、無い場合はnull
	 */
	public JPGISFeature[] getFeatureArray() {
		if (featureList.isEmpty()) return null;
		return featureList.toArray(new JPGISFeature[featureList.size()]);
	}

	/**
	 * ローカル名が一致し、削除していない幾何を持つ地物
	 * @return 無い場合はnull
	 */
	public JPGISFeature[] getFeatureArrayAlive(String localName) {
		ArrayList<JPGISFeature> list = new ArrayList<JPGISFeature>();
		for (JPGISFeature jpgisFeature : featureList) {
			if (jpgisFeature.getLocalName().equals(localName) && jpgisFeature.hasAliveGeom()) {
				list.add(jpgisFeature);
			}
		}
		if (list.isEmpty()) return null;
		return list.toArray(new JPGISFeature[list.size()]);
	}

	/**
	 * 属性 attributeName の文字列が prefix で始まる地物を除く
	 * @return 除いた地物の数
	 */
	public int removeJpgisFeature(String attributeName, String prefix) {
		int count = 0;
		for (int ii = featureList.size() - 1; ii >= 0; ii--) {
			JPGISAttribute jpgisAttribute = featureList.get(ii).getAttributeByLocalName(attributeName);
			if (jpgisAttribute == null || jpgisAttribute.getTextString() == null) continue;
			if (jpgisAttribute.getTextString().startsWith(prefix)) {
				featureList.get(ii).deleteGeoms();
				featureList.remove(ii);
				count++;
			}
		}
		return count;
	}

	// ------------------------------
	// 幾何
	// ------------------------------

	private <T extends JPGISGeom> ArrayList<T> collect(Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		for (JPGISFeature jpgisFeature : featureList) {
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) {
				if (type.isInstance(geom)) list.add(type.cast(geom));
			}
		}
		return list;
	}

	/** 点の配列、無い場合はnull */
	public JPGISPoint[] getPointArray() {
		ArrayList<JPGISPoint> list = collect(JPGISPoint.class);
		return list.isEmpty() ? null : list.toArray(new JPGISPoint[list.size()]);
	}

	/** 曲線の配列、無い場合はnull */
	public JPGISCurve[] getCurveArray() {
		ArrayList<JPGISCurve> list = collect(JPGISCurve.class);
		return list.isEmpty() ? null : list.toArray(new JPGISCurve[list.size()]);
	}

	/** 注記の配列、無い場合はnull */
	public JPGISAnnotation[] getAnnotationArray() {
		ArrayList<JPGISAnnotation> list = collect(JPGISAnnotation.class);
		return list.isEmpty() ? null : list.toArray(new JPGISAnnotation[list.size()]);
	}

	/** DEMの配列、無い場合はnull */
	public JPGISDem[] getDemArray() {
		ArrayList<JPGISDem> list = collect(JPGISDem.class);
		return list.isEmpty() ? null : list.toArray(new JPGISDem[list.size()]);
	}

	/** 格子の配列、無い場合はnull */
	public JPGISRectifiedGrid[] getRectifiedGridArray() {
		ArrayList<JPGISRectifiedGrid> list = collect(JPGISRectifiedGrid.class);
		return list.isEmpty() ? null : list.toArray(new JPGISRectifiedGrid[list.size()]);
	}

	/**
	 * 3次元の幾何があるか
	 */
	public boolean has3DElem() {
		for (JPGISFeature jpgisFeature : featureList) {
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) {
				if (geom.is3D()) return true;
			}
		}
		return false;
	}

	/**
	 * 削除していない幾何の範囲(3次元の幾何だけZを含める、-999以下は除く)
	 * @return 幾何が無い場合はnull
	 */
	public Rect3d getBoundingBox() {
		Rect3d rect3d = new Rect3d();
		for (JPGISFeature jpgisFeature : featureList) {
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) {
				expand(rect3d, geom);
			}
		}
		if (!rect3d.isValidXY()) return null;
		return rect3d;
	}

	private static void expand(Rect3d rect3d, JPGISGeom geom) {
		if (geom instanceof JPGISPoint) {
			JPGISPoint point = (JPGISPoint) geom;
			expand(rect3d, point.getCoordX(), point.getCoordY(), point.getCoordZ(), point.is3D());
		} else if (geom instanceof JPGISAnnotation) {
			JPGISAnnotation annotation = (JPGISAnnotation) geom;
			expand(rect3d, annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ(), annotation.is3D());
		} else if (geom instanceof JPGISCurve) {
			JPGISCurve curve = (JPGISCurve) geom;
			for (int ii = 0; ii < curve.getNumberOfPolyline(); ii++) {
				Polyline3d polyline3d = curve.getSegmentPolyline3d(ii);
				for (int jj = 0; jj < polyline3d.size(); jj++) {
					expand(rect3d, polyline3d.xpoints[jj], polyline3d.ypoints[jj], polyline3d.zpoints[jj], curve.is3D());
				}
			}
		} else if (geom instanceof JPGISDem) {
			for (Point3s point3s : ((JPGISDem) geom).getPoint()) {
				if (point3s != null) expand(rect3d, point3s.x, point3s.y, point3s.z, true);
			}
		} else {
			Rect2d rect2d = new Rect2d();
			geom.expand(rect2d);
			rect3d.expand(rect2d);
		}
	}

	private static void expand(Rect3d rect3d, double x, double y, double z, boolean is3D) {
		if (is3D && z > -999.0) {
			rect3d.expand(x, y, z);
		} else {
			rect3d.expand(x, y);
		}
	}

	/**
	 * ファイルが示す範囲(図郭や boundedBy)。無い場合は幾何の平面の範囲
	 * @return 幾何も無い場合はnull
	 */
	public Rect2d getFileRect() {
		if (fileRect != null) return fileRect;
		Rect2d rect2d = new Rect2d();
		for (JPGISFeature jpgisFeature : featureList) {
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) {
				geom.expand(rect2d);
			}
		}
		return rect2d.isValid() ? rect2d : null;
	}

	public void setFileRect(Rect2d fileRect) {
		this.fileRect = fileRect;
	}
}
