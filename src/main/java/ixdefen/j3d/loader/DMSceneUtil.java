/*
 * Adds one DMPolyline to a DMScene with no upward shift, taking 2D or 3D from the polyline and the
 * colour table from the polyline's own DMData, then links the polyline to the returned object and
 * the scene; a null scene leaves the polyline untouched.
 */
package ixdefen.j3d.loader;

import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMPolyline;

public class DMSceneUtil {
   	public static void addPolyline(
   		DMPolyline bufferNode, DMScene dmScene,
   		Vector3d referencePoint) {
   			
   		int lineCount = bufferNode.getCount();
	double[] xA = bufferNode.getX();
	double[] yA = bufferNode.getY();
	double[] zA = bufferNode.getZ();
	double upShift = 0; 
	int classCode = bufferNode.getClassCode();
	boolean is3d = bufferNode.is3D();
	boolean hidden = bufferNode.getHiddenKind() != 0;
	int sceneType = bufferNode.getSceneType();

	if (dmScene != null) {
		DMColorTable dmColorTable  = bufferNode.getDmData().getDmColorTable();
		Object object = dmScene.addPolyline(
			lineCount, xA, yA, zA, upShift, classCode, 
			is3d ? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D, 
			hidden, dmColorTable, referencePoint);
	
		bufferNode.setLinesProxy(object);
		bufferNode.setDmScene(dmScene);
	}
}


}
