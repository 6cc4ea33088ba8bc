package ixdefen.file.jpgis;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISSet;

/**
 * JPGISの注記(文字列と位置、角度)
 */
public class JPGISAnnotation extends JPGISGeom {

	private double coordX;
	private double coordY;
	private double coordZ;
	/** 角度(度、反時計回り) */
	private double angleDegree;
	/** 注記の文字列 */
	private String annotationString;
	/** 注記の種類(要素のローカル名) */
	private String annotationType;
	/** 文字の大きさなどの補足(無い場合はnull) */
	private String annotationOption;

	/**
	 * @param coordX 測量のY(東)
	 * @param coordY 測量のX(北)
	 * @param coordZ 標高
	 * @param angleDegree 角度(度)
	 * @param annotationString 注記の文字列
	 * @param annotationType 注記の種類(要素のローカル名)
	 * @param annotationOption 補足、無い場合はnull
	 * @param is3D 3次元か
	 * @param isDeleted 削除されているか
	 * @param jpgisFeature 属する地物
	 */
	public JPGISAnnotation(double coordX, double coordY, double coordZ, double angleDegree,
			String annotationString, String annotationType, String annotationOption, boolean is3D,
			boolean isDeleted, JPGISFeature jpgisFeature) {
		super(is3D, isDeleted, jpgisFeature);
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
		this.angleDegree = angleDegree;
		this.annotationString = annotationString;
		this.annotationType = annotationType;
		this.annotationOption = annotationOption;
	}

	public double getCoordX() {
		return coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public double getCoordZ() {
		return coordZ;
	}

	public double getAngleDegree() {
		return angleDegree;
	}

	public String getAnnotationString() {
		return annotationString;
	}

	public String getAnnotationType() {
		return annotationType;
	}

	public String getAnnotationOption() {
		return annotationOption;
	}

	/**
	 * 注記の位置
	 */
	public Point3d createReferPoint() {
		return new Point3d(coordX, coordY, coordZ);
	}

	@Override
	public int getSceneType() {
		return JPGISSet.KIND_ANNOTATION_BOX;
	}

	@Override
	public void expand(Rect2d rect2d) {
		rect2d.expand(coordX, coordY);
	}

	@Override
	public int getVertexCount() {
		return 1;
	}
}
