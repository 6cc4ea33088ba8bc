package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Reportable;

/**
 * DXFファイルの3DFACE、SOLID と3点の閉じたポリラインを三角形にする。
 */
public class TINDxfReader {
	/** 読んだ三角形 */
	private final ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();

	/**
	 * @param isDivideQuad 4点の面を2つの三角形に分けるとき true（false なら4点の面は使わない）
	 * @return 読めたとき true
	 */
	public boolean readDxfFile(String path, boolean isDivideQuad, Reportable reportable) {
		triPointList.clear();
		DXFData dxfData = DXFReaderUtil.readDxfFile(new File(path), reportable);
		if (dxfData == null) {
			return false;
		}
		addEntity(dxfData.getFaceArray(), dxfData.getPolygonArray(), isDivideQuad, triPointList);
		return true;
	}

	/**
	 * DXFデータの3DFACE、SOLID と3点の閉じたポリラインの三角形
	 * @param isDivideQuad 4点の面を2つの三角形に分けるとき true
	 */
	public static TriPoint[] createTriPoint(DXFData dxfData, boolean isDivideQuad) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		addEntity(dxfData.getFaceArray(), dxfData.getPolygonArray(), isDivideQuad, list);
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * レイヤの3DFACE、SOLID と3点の閉じたポリラインの三角形
	 * @param isDivideQuad 4点の面を2つの三角形に分けるとき true
	 */
	public static TriPoint[] createTriPoint(DXFLayer dxfLayer, boolean isDivideQuad) {
		ArrayList<DXFFace> faceList = new ArrayList<DXFFace>();
		dxfLayer.collect(DXFFace.class, faceList);
		DXFPolyline[] polygon = dxfLayer.getPolygonArray();
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		addEntity(faceList.toArray(new DXFFace[faceList.size()]), polygon, isDivideQuad, list);
		return list.toArray(new TriPoint[list.size()]);
	}

	private static void addEntity(DXFFace[] face, DXFPolyline[] polygon, boolean isDivideQuad, ArrayList<TriPoint> list) {
		if (face != null) {
			for (int ii = 0; ii < face.length; ii++) {
				addFace(face[ii], isDivideQuad, list);
			}
		}
		if (polygon != null) {
			for (int ii = 0; ii < polygon.length; ii++) {
				// 閉じて4点（始点を終点にも置く）なら三角形
				if (polygon[ii].getCount() == 4) {
					double[] x = polygon[ii].getX();
					double[] y = polygon[ii].getY();
					double[] z = polygon[ii].getZ();
					list.add(new TriPoint(new Point3d(x[0], y[0], z[0]),
					    new Point3d(x[1], y[1], z[1]), new Point3d(x[2], y[2], z[2])));
				}
			}
		}
	}

	private static void addFace(DXFFace face, boolean isDivideQuad, ArrayList<TriPoint> triPointList) {
		Point3d[] apex = new Point3d[4];
		for (int ii = 0; ii < 4; ii++) {
			apex[ii] = new Point3d(face.getX(ii), face.getY(ii), face.getZ(ii));
		}
		if (face.isTriangle()) {
			triPointList.add(new TriPoint(apex[0], apex[1], apex[2]));
			return;
		}
		if (!isDivideQuad) {
			return;
		}
		// SOLID の頂点は 0,1,3,2 の順に回る
		int third = face.isSolid() ? 3 : 2;
		int fourth = face.isSolid() ? 2 : 3;
		triPointList.add(new TriPoint(apex[0], apex[1], apex[third]));
		triPointList.add(new TriPoint(apex[0], (Point3d) apex[third].clone(), apex[fourth]));
	}

	/** 三角形の数 */
	public int getCount() {
		return triPointList.size();
	}

	public TriPoint[] createTriPoint() {
		return triPointList.toArray(new TriPoint[triPointList.size()]);
	}
}
