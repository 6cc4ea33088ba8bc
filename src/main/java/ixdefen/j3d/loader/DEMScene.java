/*
 * Holds a Java 3D point-cloud scene graph in one of two layouts, chosen by constructor: a single
 * coloured Shape3D, or one Shape3D per entry of a colour array. In both layouts a Switch sits
 * under a detachable root BranchGroup, so showNodeWhole can hide or show all points at once. Each
 * shape's PointAttributes stays writable, so setPointSize can resize points after the graph is
 * compiled or live. The add methods turn coordinate arrays into PointArray geometry relative to a
 * reference point and append it to a shape, and each call adds a new geometry rather than
 * replacing earlier ones. tearDown drops the references to shapes and attributes.
 */
package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import java.awt.Color;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.util.ErrorLog;

public class DEMScene extends SceneBase {
	/**
	 * Default point size, used when a constructor gets zero or a negative size.
	 */
	private static final float POINT_SIZE = 5f;

	/**
	 * Attached to a shape only by the single-colour layout; the multi-colour layout uses
	 * pointAttributesMulti.
	 */
	private PointAttributes pointAttributesSingle 
		= new PointAttributes();
	
	private PointAttributes[] pointAttributesMulti;
	
	private Switch switchWhole;
	
	private Shape3D shape3dSingle = new Shape3D();

	/**
	 * One shape per colour index, created only by the Color[] constructor and null in the
	 * single-colour layout; addPointsMulti indexes it by colour.
	 */
	private Shape3D[] shape3dMulti;

	public DEMScene(Color color, float size) {
		super();
		// A null colour falls back to blue, and a non-positive size to POINT_SIZE, so a size of -1
		// becomes 5.
		if (color == null) {
			color = Color.blue;
		}
		if (size <= 0f) {
			size = POINT_SIZE; 
		}
		createBaseGraph(color, size);
	}
	
	protected void createBaseGraph(Color color, float size){
    	
		Color3f color3f = new Color3f(color); 
		ColoringAttributes coloringAttributes = new ColoringAttributes();
		coloringAttributes.setColor(color3f); 

		// The size read and write capabilities let setPointSize change the size after the scene is
		// compiled or live.
		pointAttributesSingle.setCapability(PointAttributes.ALLOW_SIZE_READ);
			pointAttributesSingle.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		pointAttributesSingle.setPointSize(size);
	

		// Geometry write lets the add methods append geometry later, and the pick capabilities let
		// picking report this shape.
		shape3dSingle.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		shape3dSingle.setCapability(Shape3D.ENABLE_PICK_REPORTING);
		shape3dSingle.setCapability(Shape3D.ALLOW_BOUNDS_READ);
		shape3dSingle.setCapability(Shape3D.ALLOW_PICKABLE_READ);
		shape3dSingle.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

		shape3dSingle.setPickable(true);
		
		Appearance appearance = new Appearance();
			appearance.setColoringAttributes(coloringAttributes);
			appearance.setPointAttributes(pointAttributesSingle);
			appearance.setMaterial(new Material());
		shape3dSingle.setAppearance(appearance);
		
			switchWhole = new Switch();
		switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_READ);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_WRITE);
		
		switchWhole.addChild(shape3dSingle);
		// Child 0 is the only child, so the points are visible from the start.
		switchWhole.setWhichChild(0);
		
    	BranchGroup scene = new BranchGroup();
    	// ALLOW_DETACH lets the root be removed from a live universe.
    	scene.setCapability(BranchGroup.ALLOW_DETACH);
    	scene.addChild(switchWhole);
		
		setSceneGroup(scene); 
	}

	/**
	 * colorA and each of its elements must be non-null; only the size gets a default here.
	 */
	public DEMScene(Color[] colorA, float size) {
		super(); 
		
		if (size <= 0f) {
			 size = POINT_SIZE; 
		}
		
		createBaseGraph(colorA, size);
	}
	
	protected void createBaseGraph(Color[] colorA, float size){
		// Both arrays are sized to the colour count, so colour index ii maps to shape3dMulti[ii]
		// and pointAttributesMulti[ii].
		pointAttributesMulti = new PointAttributes[colorA.length];
		shape3dMulti = new Shape3D[colorA.length];
	
			BranchGroup scene = new BranchGroup();
			
		Color3f color3f;
		ColoringAttributes coloringAttributes;
		for (int ii = 0; ii < colorA.length; ii++) {
			color3f = new Color3f(colorA[ii]); 
			coloringAttributes = new ColoringAttributes();
			coloringAttributes.setColor(color3f);
		

			pointAttributesMulti[ii] = new PointAttributes();
			pointAttributesMulti[ii].setCapability(
				PointAttributes.ALLOW_SIZE_READ);
			pointAttributesMulti[ii].setCapability(
				PointAttributes.ALLOW_SIZE_WRITE);
			pointAttributesMulti[ii].setPointSize(size);
	

			shape3dMulti[ii] = new Shape3D();
			shape3dMulti[ii].setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			shape3dMulti[ii].setCapability(Shape3D.ENABLE_PICK_REPORTING);
			shape3dMulti[ii].setCapability(Shape3D.ALLOW_BOUNDS_READ);
			shape3dMulti[ii].setCapability(Shape3D.ALLOW_PICKABLE_READ);
			shape3dMulti[ii].setCapability(Shape3D.ALLOW_GEOMETRY_READ);

			shape3dMulti[ii].setPickable(true);
		
			Appearance appearance = new Appearance();
			appearance.setColoringAttributes(coloringAttributes);
			appearance.setPointAttributes(pointAttributesMulti[ii]);
			appearance.setMaterial(new Material());
			shape3dMulti[ii].setAppearance(appearance);
		
			// All colour shapes share one BranchGroup, which becomes the Switch's only child, so
			// showing or hiding the switch acts on every colour together.
			scene.addChild(shape3dMulti[ii]);
		}
	
	
		switchWhole = new Switch();
		switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_READ);
		switchWhole.setCapability(Switch.ALLOW_CHILDREN_WRITE);
		
		switchWhole.addChild(scene);
		switchWhole.setWhichChild(0);
	
		BranchGroup scene2 = new BranchGroup();
		scene2.setCapability(BranchGroup.ALLOW_DETACH);
		scene2.addChild(switchWhole);
		
			setSceneGroup(scene2); 
	}

	public synchronized void addPointsSingle(
		Point3d[] point3dArray,
		Vector3d referencePoint) {
		
		// point3dArray and referencePoint must be non-null; an empty array leaves the shape
		// unchanged.
		int pointCount = point3dArray.length;
		if (pointCount <= 0) {
			return; 
		}

		// One buffer is reused for all points because setCoordinate copies its three values into
		// the geometry.
		double[] xyz = new double[3];
		PointArray pointArray 
			= new PointArray(pointCount, PointArray.COORDINATES);
		pointArray.setCapability(PointArray.ALLOW_COUNT_READ);
		pointArray.setCapability(PointArray.ALLOW_COORDINATE_READ);
		pointArray.setCapability(17);

		Point3d point;
		for (int ii = 0; ii < pointCount; ii++) {
			point = point3dArray[ii];
			// Coordinates are stored relative to referencePoint, e.g. point (105, 210, 30) with
			// reference (100, 200, 0) is stored as (5, 10, 30).
			xyz[0] = point.x - referencePoint.x;
			xyz[1] = point.y - referencePoint.y;
			xyz[2] = point.z - referencePoint.z;
		
			pointArray.setCoordinate(ii, xyz);
		}

		// This appends rather than replaces, so repeated calls pile up point sets on the same
		// shape.
		shape3dSingle.addGeometry(pointArray);

	}

	public synchronized void addPointsMulti(
		int colorIx, 
		Point3d[] point3dArray,
		Vector3d referencePoint) {
	
		// colorIx must lie within the colour array given to the constructor, and the scene must
		// use the multi-colour layout so that shape3dMulti exists.
		int pointCount = point3dArray.length;
		if (pointCount <= 0) {
			return; 
		}

		double[] xyz = new double[3];
		PointArray pointArray 
			= new PointArray(pointCount, PointArray.COORDINATES);
		pointArray.setCapability(PointArray.ALLOW_COUNT_READ);
		pointArray.setCapability(PointArray.ALLOW_COORDINATE_READ);
		pointArray.setCapability(17);

		Point3d point;
		for(int ii = 0; ii < pointCount; ii++){
			point = point3dArray[ii];
			xyz[0] = point.x - referencePoint.x;
			xyz[1] = point.y - referencePoint.y;
			xyz[2] = point.z - referencePoint.z;
		
			pointArray.setCoordinate(ii, xyz);
		}
		shape3dMulti[colorIx].addGeometry(pointArray);
	
	}
	
	public synchronized void addPoints(
		double[] xyzArray,
		Vector3d referencePoint) {
	
		int arrayCount = xyzArray.length;
		if (arrayCount <= 0) {
			return; 
		}

		// xyzArray holds flat x, y, z triples. Length 7 gives count 2 and 6 != 7, so it is logged
		// and ignored, while length 2 gives count 0 and returns silently.
		int count = arrayCount / 3;
		if (count <= 0) {
			return; 
		}
		if (count * 3 != arrayCount) {
			ErrorLog.println("DEMScene::adPoints count=" 
				+ count + " length=" + arrayCount); 
			return; 
		}
	
		double[] xyz = new double[3];
		PointArray pointArray 
			= new PointArray(count, PointArray.COORDINATES);
		pointArray.setCapability(PointArray.ALLOW_COUNT_READ);
		pointArray.setCapability(PointArray.ALLOW_COORDINATE_READ);
		pointArray.setCapability(17);

		for (int ii = 0, kk = 0; ii < count; ii++) {
			xyz[0] = xyzArray[kk++] - referencePoint.x;
			xyz[1] = xyzArray[kk++] - referencePoint.y;
			xyz[2] = xyzArray[kk++] - referencePoint.z;
		
			pointArray.setCoordinate(ii, xyz);
		}
		// Points from the flat array always go to shape3dSingle.
		shape3dSingle.addGeometry(pointArray);
	}
	
	/**
	 * This acts only on the Switch: CHILD_ALL shows every child and CHILD_NONE hides all of them.
	 */
	public void showNodeWhole(boolean pShow) {
		if (switchWhole != null) {
			if (pShow) {
				switchWhole.setWhichChild(Switch.CHILD_ALL); 
			}
			else {
				switchWhole.setWhichChild(Switch.CHILD_NONE); 
			}
		}
	}

/**
 * Add calls must not follow tearDown, since the shapes are cleared; setPointSize guards against
 * the nulled attributes, and switchWhole is kept.
 */
public void tearDown() {
	pointAttributesSingle = null;
	shape3dSingle = null;
	if (pointAttributesMulti != null) {
		for(int ii = 0; ii < pointAttributesMulti.length; ii++) {
			pointAttributesMulti[ii] = null;
		}
		pointAttributesMulti = null;
	}
	if (shape3dMulti != null) {
		for(int ii = 0; ii < shape3dMulti.length; ii++) {
			shape3dMulti[ii] = null;
		}
		shape3dMulti = null;
	}
}
	 
	public void setPointSize(float size) {
		// Non-positive sizes are logged and ignored; otherwise every attribute object present gets
		// the new size.
		if (size <= 0.0d) {
			ErrorLog.println("DEMScene::setPointSize size=" + size); 
			
			return; 
		}
		 
		if (pointAttributesSingle != null) { 
			pointAttributesSingle.setPointSize(size);
		}
		
		if (pointAttributesMulti != null) {
			for(int ii = 0; ii < pointAttributesMulti.length; ii++) {
				pointAttributesMulti[ii].setPointSize(size);
			}
		}
	}

	/**
	 * This is true unless the switch is set to CHILD_NONE, so the setWhichChild(0) from
	 * construction also counts as shown; with no switch it reports shown.
	 */
	public boolean isShowWhole() {
		if (switchWhole == null) 
		 	return true; 
		
		return switchWhole.getWhichChild() != Switch.CHILD_NONE;
	}

}
