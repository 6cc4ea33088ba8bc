package jp.co.welratro.application.citygml;

import java.util.ArrayList;
import java.util.List;

import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractRing;
import org.citygml4j.model.gml.geometry.primitives.AbstractRingProperty;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.OrientableSurface;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.LandReport;
import ixdefen.util.Fmt;

/**
 * citygml4j で読んだ CityGML の面を Polyline3d にする。
 * 座標は「1番目 2番目 標高」で、平面直角座標系番号が 1 以上なら緯度・経度(度)として平面直角座標に変換し、
 * 0 なら平面直角座標の X(北)・Y(東) とする。
 */
public class CityGmlReadUtil {

	private CityGmlReadUtil() {
	}

	/**
	 * 線形リングの頂点をポリラインにする。
	 * @param linearRing 線形リング
	 * @param coordSystemNumber 平面直角座標系番号 (0 は変換しない)
	 * @param landReport 変換できない点の報告先
	 * @return ポリライン. 頂点が3つ未満か変換できなければ null
	 */
	public static Polyline3d createPolyline3d(LinearRing linearRing, int coordSystemNumber, LandReport landReport) {
		List<Double> list = linearRing.toList3d();
		int count = list.size() / 3;
		if (count < 3) {
			landReport.report(4, "CityGML の線形リング " + linearRing.getId() + " の頂点が3つ未満です");
			return null;
		}
		Polyline3d polyline3d = new Polyline3d(count);
		for (int ii = 0; ii < count; ii++) {
			double first = list.get(ii * 3);
			double second = list.get(ii * 3 + 1);
			double z = list.get(ii * 3 + 2);
			if (coordSystemNumber > 0) {
				if (!BL2XY.calcXYDegree(second, first, coordSystemNumber)) {
					landReport.report(4, "緯度 " + Fmt.fmt(first, 8) + " 経度 " + Fmt.fmt(second, 8) + " を平面直角座標系 "
							+ coordSystemNumber + " に変換できません");
					return null;
				}
				polyline3d.add(BL2XY.coordinateX, BL2XY.coordinateY, z);
			} else {
				polyline3d.add(second, first, z);
			}
		}
		return polyline3d;
	}

	/**
	 * マルチサーフェスの面の外周と内周をリストに加える。
	 * @return 加えた面の数
	 */
	public static int createPolyline3dFromMultiSurfaceProperty(MultiSurfaceProperty multiSurfaceProperty,
			ArrayList<Polyline3d> arrayListExterior, ArrayList<Polyline3d> arrayListInterior, int coordSystemNumber,
			LandReport landReport) {
		MultiSurface multiSurface = multiSurfaceProperty.getGeometry();
		if (multiSurface == null || !multiSurface.isSetSurfaceMember()) {
			return 0;
		}
		int count = 0;
		for (SurfaceProperty surfaceProperty : multiSurface.getSurfaceMember()) {
			count += createPolyline3dFromSurfaceProperty(surfaceProperty, arrayListExterior, arrayListInterior, coordSystemNumber, landReport);
		}
		return count;
	}

	/**
	 * 面(ポリゴン、向きのある面、複合面)の外周と内周をリストに加える。
	 * @return 加えた面の数
	 */
	public static int createPolyline3dFromSurfaceProperty(SurfaceProperty surfaceProperty,
			ArrayList<Polyline3d> arrayListExterior, ArrayList<Polyline3d> arrayListInterior, int coordSystemNumber,
			LandReport landReport) {
		return addSurface(surfaceProperty.getGeometry(), arrayListExterior, arrayListInterior, coordSystemNumber, landReport);
	}

	private static int addSurface(AbstractGeometry geometry, ArrayList<Polyline3d> arrayListExterior,
			ArrayList<Polyline3d> arrayListInterior, int coordSystemNumber, LandReport landReport) {
		if (geometry instanceof OrientableSurface) {
			return addSurface(((OrientableSurface)geometry).getBaseSurface().getGeometry(), arrayListExterior, arrayListInterior,
					coordSystemNumber, landReport);
		}
		if (geometry instanceof CompositeSurface) {
			int count = 0;
			for (SurfaceProperty member : ((CompositeSurface)geometry).getSurfaceMember()) {
				count += addSurface(member.getGeometry(), arrayListExterior, arrayListInterior, coordSystemNumber, landReport);
			}
			return count;
		}
		if (!(geometry instanceof Polygon)) {
			return 0;
		}
		Polygon polygon = (Polygon)geometry;
		Polyline3d exterior = createPolyline3d(polygon.getExterior(), coordSystemNumber, landReport);
		if (exterior == null) {
			return 0;
		}
		arrayListExterior.add(exterior);
		if (polygon.isSetInterior()) {
			for (AbstractRingProperty ringProperty : polygon.getInterior()) {
				Polyline3d interior = createPolyline3d(ringProperty, coordSystemNumber, landReport);
				if (interior != null) {
					arrayListInterior.add(interior);
				}
			}
		}
		return 1;
	}

	private static Polyline3d createPolyline3d(AbstractRingProperty ringProperty, int coordSystemNumber, LandReport landReport) {
		if (ringProperty == null) {
			return null;
		}
		AbstractRing ring = ringProperty.getRing();
		if (!(ring instanceof LinearRing)) {
			return null;
		}
		return createPolyline3d((LinearRing)ring, coordSystemNumber, landReport);
	}
}
