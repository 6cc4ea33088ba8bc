package ixdefen.j3d.loader;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFFace;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * DXFデータから3D表示（DXFScene）を作る。線、ポリライン、円、円弧、面の輪郭は線で、
 * 点、ブロックの挿入、文字の位置は点で描く。
 */
public class DXFLoader {
	/** 色を使わないときの色 */
	private static final Color3f COLOR_GRAY = new Color3f(0.75f, 0.75f, 0.75f);

	public DXFLoader() {
		super();
	}

	/**
	 * @param isHidden 初めは表示しないとき true
	 * @param offsetVector 表示の原点
	 * @param elevation2D 高さのない（Ｚが-999以下の）図形を描く標高
	 * @param isEntityColor エンティティとレイヤの色番号の色で描くとき true、false なら灰色
	 * @param isWithFace 3DFACE と SOLID の輪郭を描くとき true
	 * @param isWithText 文字の位置に点を描くとき true
	 * @param upShift 表示で高さに加える値
	 * @param reportable 描いた図形の数を報告する（null なら報告しない）
	 * @return DXFのシーン
	 */
	public DXFScene load(DXFData dxfData, boolean isHidden, Vector3d offsetVector, double elevation2D,
	                     boolean isEntityColor, boolean isWithFace, boolean isWithText, double upShift,
	                     Reportable reportable) {
		DXFScene dxfScene = new DXFScene(offsetVector, elevation2D, upShift, !isHidden);
		int count = 0;
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		for (int ii = 0; ii < dxfLayer.length; ii++) {
			int layerColor = Math.abs(dxfLayer[ii].getColorNumber());
			count += addLayer(dxfLayer[ii], layerColor, isEntityColor, isWithFace, isWithText, dxfScene);
		}
		BranchGroup sceneGroup = dxfScene.getSceneGroup();
		sceneGroup.compile();
		if (reportable != null) {
			reportable.report(3, dxfData.getFileName() + " 3D表示の図形の数=" + Fmt.insertComma(count));
		}
		return dxfScene;
	}

	private static Color3f getColor3f(int colorNumber, boolean isEntityColor) {
		return isEntityColor ? new Color3f(DXFColor.getColor(colorNumber)) : COLOR_GRAY;
	}

	/**
	 * レイヤのエンティティを加える
	 * @return 加えた図形の数
	 */
	private static int addLayer(DXFLayer dxfLayer, int layerColor, boolean isEntityColor,
	                            boolean isWithFace, boolean isWithText, DXFScene dxfScene) {
		int count = 0;
		DXFEntity[] entity = dxfLayer.getEntityArray();
		for (int ii = 0; ii < entity.length; ii++) {
			Color3f color3f = getColor3f(entity[ii].getColorNumber(layerColor), isEntityColor);
			if (entity[ii] instanceof DXFPolyline) {
				DXFPolyline polyline = (DXFPolyline) entity[ii];
				dxfScene.addPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), color3f);
			} else if (entity[ii] instanceof DXFLine) {
				DXFLine line = (DXFLine) entity[ii];
				Polyline3d polyline3d = line.createPolyline3d();
				line.setLinesProxy(dxfScene.addPolyline(2, polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), color3f));
			} else if (entity[ii] instanceof DXFCircle) {
				DXFCircle circle = (DXFCircle) entity[ii];
				Polyline3d polyline3d = circle.getApproxPolyline();
				dxfScene.addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), color3f);
				if (circle.getThickness() != 0.0) {
					// 円柱の上の円
					polyline3d.shiftZ(circle.getThickness());
					dxfScene.addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), color3f);
				}
			} else if (entity[ii] instanceof DXFArc) {
				Polyline3d polyline3d = ((DXFArc) entity[ii]).getApproxPolyline();
				dxfScene.addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), color3f);
			} else if (entity[ii] instanceof DXFFace) {
				if (!isWithFace) {
					continue;
				}
				DXFFace face = (DXFFace) entity[ii];
				// 輪郭 (SOLID は 0,1,3,2 の順)
				int[] order = face.isSolid() ? new int[] { 0, 1, 3, 2, 0 } : new int[] { 0, 1, 2, 3, 0 };
				double[] x = new double[5];
				double[] y = new double[5];
				double[] z = new double[5];
				for (int jj = 0; jj < 5; jj++) {
					x[jj] = face.getX(order[jj]);
					y[jj] = face.getY(order[jj]);
					z[jj] = face.getZ(order[jj]);
				}
				dxfScene.addPolyline(5, x, y, z, color3f);
			} else if (entity[ii] instanceof DXFText) {
				if (!isWithText) {
					continue;
				}
				DXFText text = (DXFText) entity[ii];
				dxfScene.addPoint(text.getCoordX(), text.getCoordY(), text.getCoordZ(), color3f);
			} else {
				// 点とブロックの挿入
				DXFTuple tuple = (DXFTuple) entity[ii];
				dxfScene.addPoint(tuple.getCoordX(), tuple.getCoordY(), tuple.getCoordZ(), color3f);
			}
			count++;
		}
		return count;
	}
}
