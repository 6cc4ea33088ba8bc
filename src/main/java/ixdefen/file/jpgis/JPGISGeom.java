package ixdefen.file.jpgis;

import javax.vecmath.Color3f;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.j3d.node.LinesProxy;

/**
 * JPGISの幾何(点、曲線、注記、DEM、格子)の親<br>
 * 属する地物、次元、削除の状態と、表示に使うシーン・頂点の部品を持つ。
 */
public abstract class JPGISGeom {

	/** 属する地物 */
	protected JPGISFeature jpgisFeature;
	/** 3次元か */
	protected boolean is3D;
	/** 削除されたか */
	protected boolean isDeleted;
	/** 描画色(nullは既定の色) */
	protected Color3f color3fDraw;
	/** 表示で高さに加える値 */
	protected double upShift;
	/** 表示したシーン */
	protected JPGISScene jpgisScene;
	/** 表示した頂点の部品 */
	protected LinesProxy linesProxy;

	protected JPGISGeom(boolean is3D, boolean isDeleted, JPGISFeature jpgisFeature) {
		this.is3D = is3D;
		this.isDeleted = isDeleted;
		this.jpgisFeature = jpgisFeature;
	}

	public JPGISFeature getJpgisFeature() {
		return jpgisFeature;
	}

	public boolean is3D() {
		return is3D;
	}

	/**
	 * 削除されていないか
	 */
	public boolean isAlive() {
		return !isDeleted;
	}

	/**
	 * 削除する。表示中なら描画も消す
	 */
	public void delete() {
		isDeleted = true;
		if (linesProxy != null) {
			linesProxy.setDrawOff();
		}
	}

	public Color3f getColor3fDraw() {
		return color3fDraw;
	}

	public void setColor3fDraw(Color3f color3fDraw) {
		this.color3fDraw = color3fDraw;
	}

	public double getUpShift() {
		return upShift;
	}

	/**
	 * シーンでの種類 (JPGISSet の KIND_*)
	 */
	public abstract int getSceneType();

	public JPGISScene getJpgisScene() {
		return jpgisScene;
	}

	public void setJpgisScene(JPGISScene jpgisScene) {
		this.jpgisScene = jpgisScene;
	}

	public LinesProxy getLinesProxy() {
		return linesProxy;
	}

	public void setLinesProxy(LinesProxy linesProxy) {
		this.linesProxy = linesProxy;
	}

	/**
	 * 平面の範囲を広げる
	 */
	public abstract void expand(Rect2d rect2d);

	/**
	 * 頂点の数
	 */
	public abstract int getVertexCount();
}
