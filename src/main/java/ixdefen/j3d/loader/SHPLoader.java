package ixdefen.j3d.loader;

import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.FileColor;

/**
 * シェープファイルのデータ（生きている図形）から3D表示のシーンを作る。
 * ３次元でない図形（Zが-999以下）は２次元表示の標高に描く。
 */
public class SHPLoader {

	/** 標高の未定義値 */
	private static final double UNDEF_ELEVATION = -999.0;

	/**
	 * シーンを作る
	 * @param shpData データ
	 * @param showBox データの範囲の箱を描くとき true
	 * @param offsetVector 原点
	 * @param elevation2D ２次元の図形を描く標高
	 * @param show3D 図形を表示するとき true
	 * @return シーン
	 */
	public SHPScene load(SHPData shpData, boolean showBox, Vector3d offsetVector, double elevation2D, boolean show3D) {
		if (shpData.getColor2D() == null) {
			shpData.initColor();
		}
		SHPScene shpScene = new SHPScene(new Color3f(shpData.getColor2D()), offsetVector);
		shpScene.setPointSize(shpData.getPointSize());
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		SHPElem[] elems = shpData.getElemArray();
		if (elems != null) {
			for (SHPElem elem : elems) {
				if (elem instanceof SHPPolyline) {
					Polyline3d polyline3d = ((SHPPolyline) elem).createPolyline3d();
					for (int ii = 0; ii < polyline3d.size(); ii++) {
						if (!elem.is3D() || polyline3d.zpoints[ii] <= UNDEF_ELEVATION) {
							polyline3d.zpoints[ii] = elevation2D;
						}
					}
					shpScene.addPolyline(polyline3d);
				} else if (elem instanceof SHPPoint) {
					Point3d point = ((SHPPoint) elem).createPoint3d();
					if (!elem.is3D() || point.z <= UNDEF_ELEVATION) {
						point.z = elevation2D;
					}
					points.add(point);
				}
			}
		}
		shpScene.addPoints(points.toArray(new Point3d[points.size()]));
		Rect3d box = shpData.getBoundingBox();
		if (showBox && box.isValidXY()) {
			if (!box.isValidZ()) {
				box.minZ = elevation2D;
				box.maxZ = elevation2D;
			}
			shpScene.addBox(box.createPolyline3dBox1(), FileColor.color3f_lightgray);
		}
		shpScene.setVisible(show3D && shpData.isDrawable());
		return shpScene;
	}
}
