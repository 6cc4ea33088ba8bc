/*
 * Turns DMData map data into a DMScene. It either reads DM data through DMReader or takes already
 * loaded data, adds the boundary box, then hands polylines, arcs, directions, points and
 * annotations to the scene's add methods. Each drawn element keeps the object the scene returns
 * and records its scene, and elements already tied to a scene are skipped, so one element is
 * placed in at most one scene. The SHOW_3D_OPTION constants choose how much is drawn: WHOLE draws
 * everything, PART leaves out contour polylines and annotations, WITHOUT_GRID leaves out
 * annotations, and NONE skips all element drawing. The scene group is compiled after everything is
 * attached, and then updateDraw runs.
 */
package ixdefen.j3d.loader;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.media.j3d.BranchGroup;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DMLoader {
	public static final int SHOW_3D_OPTION_WHOLE = 0;
	public static final int SHOW_3D_OPTION_PART = 1;
	public static final int SHOW_3D_OPTION_WITHOUT_GRID = 2;
	public static final int SHOW_3D_OPTION_NONE = 3;
	
	/**
	 * Set by the reader-based load and returned by getDmData; it is null before that load.
	 */
	private DMData keptDmData;
	/**
	 * Passed to DMReader by the reader-based load, so setReportable must be called before that
	 * load for it to take effect.
	 */
	private Reportable reportable;
	
	public DMLoader () {
		super();
	}

	public DMData getDmData() {
		if (keptDmData == null) {
			ErrorLog.println("DMLoader::getDmData null keptDmData");
			
			return null;
		}
		
		return keptDmData;
	}

	public Scene load(String fileName, String tablePath, 
		Vector3d referencePoint, double elevation2D) 
		throws DMFormatException, FileNotFoundException, 
		IncorrectFormatException, ParsingErrorException {	
		
		DMReader dmReader = new DMReader();
		// The read result replaces any earlier data, and the scene is then built with every
		// element and the grid shown.
		keptDmData = dmReader.readDmFile0(
			fileName, tablePath, true, null, null, null, null, 
			reportable, 
			true,
			true,
			null
		);

		return load(keptDmData, referencePoint, elevation2D, SHOW_3D_OPTION_WHOLE, true);
	}

	public DMScene load(DMData dmData, Vector3d referencePoint, 
		double elevation2D, int show3dOption, boolean withGrid) {
		
		// A null referencePoint, like a null bounding box below, is only logged, and building
		// carries on with it.
		if (referencePoint == null) {
			ErrorLog.println("DMLoader::load null offsetVector"); 
		}

		int mapLevel = dmData.getMapLevel();
		DMScene dmScene = new DMScene(mapLevel, elevation2D);
		
		Rect3d control = dmData.getBoundingBox();
		if (control == null) {
			ErrorLog.println("DMLoader::load null rect3d");
		}
		dmScene.addBoundaryBox(control, dmData.getSheetRect(), referencePoint); 
		 
		// Without the grid, scene nodes 2 and 3 are hidden.
		if (!withGrid) {
			dmScene.showNode(2, false);
			dmScene.showNode(3, false);
		}
		
		if (show3dOption != SHOW_3D_OPTION_NONE) {
			setData(dmData, dmScene, referencePoint, elevation2D, show3dOption); 
		 }
		
		BranchGroup dmSceneGroup = dmScene.getSceneGroup(); 
		dmSceneGroup.compile();
			 
		dmScene.updateDraw(referencePoint);
		
		return dmScene; 
	 }

	public static void setData(DMData dmData, DMScene dmScene, Vector3d referencePoint, 
		double elevation2D, int show3dOption) { 
		DMColorTable dmColorTable = dmData.getDmColorTable();	

		// 3D polylines are added before 2D ones, then arcs, directions, 2D points with kind 5 and
		// 3D points with kind 4.
		boolean is3d = true;
	   	setPolyline(dmData, dmScene, is3d, show3dOption, referencePoint);
		is3d = false;
		setPolyline(dmData, dmScene, is3d, show3dOption, referencePoint);
		
		setArc(dmData, dmScene, referencePoint); 

		setDirection(dmData, dmScene, referencePoint); 
	 
		ArrayList listA;
  		listA = dmData.getPoint2dList();
	  	if (listA != null) { 
		  setPoint(listA, 5, dmColorTable, dmScene, referencePoint);
	  	}

		listA = dmData.getPoint3dList();
		if (listA != null) {
			setPoint(listA, 4, 
				dmColorTable, dmScene, referencePoint);
		}
	
  		// Annotations are added only for WHOLE, with 18 passed to addAnnotation.
  		if (show3dOption == SHOW_3D_OPTION_WHOLE) {
  		 	listA = dmData.getAnnotation2dList();
  		 	if (listA != null) {
				dmScene.addAnnotation(listA, 18, 
					dmColorTable, referencePoint);
			}
  		}
	
	}
	 
	private static void setPolyline(DMData dmData, DMScene dmScene, 
		boolean use3d, int show3dOption, Vector3d referencePoint) { 
		ArrayList listA;
		if (use3d) {
			listA =  dmData.getPolyline3dList();
		}
		else {
			listA =  dmData.getPolyline2dList();
		} 
		// The polyline lists must be non-null, unlike the point and annotation lists, which
		// setData checks before use.
		int listSize = listA.size();
		if (listSize == 0) { 
			return; 
		}
		
		DMColorTable dmColorTable = dmData.getDmColorTable();

		Object[] arrayA =  listA.toArray();

		for (int ii = 0; ii < listSize; ii++) {
			DMPolyline bufferNode = (DMPolyline)arrayA[ii]; 
			// setDmScene at the end of each pass marks the node, so running setData again on the
			// same data skips it.
			if (bufferNode.getDmScene() != null) {
				Chk.wrt("DMLoader::setPolyline already dmScene");
				continue;
			} 
		 
			// PART drops contour lines, while WHOLE and WITHOUT_GRID keep them.
			if (show3dOption == SHOW_3D_OPTION_PART) {
				if (bufferNode.isContour()) {
					continue; 
				}
			}
		 
			int lineCount = bufferNode.getCount();
			double[] xA = bufferNode.getX();
			double[] yA = bufferNode.getY();
			double[] zA = bufferNode.getZ();
			double upShift = bufferNode.getUpShift();
			boolean hidden = bufferNode.isHighContour();
			int sceneType = bufferNode.getSceneType();

			// The hidden flag passed on is getHiddenKind() != 0, and the upShift comes from the
			// node itself.
			Object object = dmScene.addPolyline(
				lineCount, xA, yA, zA, upShift, bufferNode.getClassCode(),
				use3d ? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D, 
				bufferNode.getHiddenKind() != 0, dmColorTable, referencePoint);
			
			// The returned object stays on the node as its link to the drawn lines.
			bufferNode.setLinesProxy(object);
	
			bufferNode.setDmScene(dmScene);
		
		} 
   
	} 
	
	private static void setArc(DMData keepData, DMScene dmScene, Vector3d referencePoint) { 
   	ArrayList listA;
   	listA =  keepData.getArcList();
	int listSize = listA.size();
   	if (listSize == 0) { 
		return; 
	}
   	DMColorTable dmColorTable = keepData.getDmColorTable();

	for (int ii = 0; ii < listSize; ii++) {
		DMArc bufferNode = (DMArc)listA.get(ii); 
		if (bufferNode.getDmScene() != null) {
			Chk.wrt("DMLoader::setArc already dmScene");
			
			continue;
		} 
		// Arcs are drawn as their approximating polyline, and 2D or 3D is taken from each arc
		// rather than from which list it came from.
		Polyline3d polyline = bufferNode.getApproxPolyline();
				 
		int lineCount = polyline.size();
		double[] xA = polyline.getX();
		double[] yA = polyline.getY();
		double[] zA = polyline.getZ();
		boolean hidden = bufferNode.getHiddenKind() != 0;
			
		
		Object object = dmScene.addPolyline(
			lineCount, xA, yA, zA, bufferNode.getUpShift(), bufferNode.getClassCode(),
			bufferNode.is3D() ? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D, 
			hidden, dmColorTable, referencePoint);
			
		bufferNode.setLinesProxyArc(object);
		bufferNode.setDmScene(dmScene);

	} 
   
   	}
	 
	private static void setDirection(DMData keepData, DMScene dmScene, 
		Vector3d referencePoint) { 
		ArrayList listA = keepData.getDirectionList(); 
		int listSize = listA.size();
		if (listSize == 0) { 
			return; 
		}
	 		
		DMColorTable dmColorTable = keepData.getDmColorTable();
	 	
		int drawKind;
		for (int jj = 0; jj < listSize; jj++) {
		
		   DMDirection bufferNode = (DMDirection)listA.get(jj); 
		   if (bufferNode.getDmScene() != null) {
			   Chk.wrt("DMLoader::setDirection already dmScene");
			   continue;
		   } 
		   
		   drawKind = bufferNode.is3D() 
		   	? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D;
		   
		   // A direction is drawn as a point, plus a symbol whose objects are kept on the node
		   // when getSymbolPolylines(true) returns polylines.
		   Object object = dmScene.addPoint(
			   bufferNode.getCoordX(), bufferNode.getCoordY(), 
			   bufferNode.getCoordZ(), bufferNode.getUpShift(),
			   bufferNode.getClassCode(), drawKind, dmColorTable, 
			   referencePoint);
		
		bufferNode.setLinesProxy(object);

		Polyline3d[] polylineArray = 
			bufferNode.getSymbolPolylines(true); 
		if (polylineArray != null) {
			Object[] symbolObjectArray = dmScene.addSymbol(
				polylineArray, bufferNode.getClassCode(), 
				drawKind, dmColorTable);
			bufferNode.setSymbolProxy(symbolObjectArray);
		}
		bufferNode.setDmScene(dmScene);
	 
		} 
	}

	private static void setPoint(ArrayList listA, int pointKind,
		DMColorTable dmColorTable, DMScene dmScene,
		Vector3d referencePoint) {
		int listSize = listA.size();
		if (listSize == 0) { 
			return; 
		}
	
		// Only kinds 4, 5 and 6 pass; any other kind is logged and nothing is drawn.
		switch (pointKind) {
			case 4:
			case 5:
			case 6:
				break;
			default: 
				ErrorLog.println("DMLoader::setPoint type=" + pointKind); 
				return; 
		}
		
		int drawKind;
		Object[] listArray = listA.toArray();
		for (int jj = 0; jj < listSize; jj++) {
			DMPoint bufferNode = (DMPoint)listArray[jj]; 
			if (bufferNode.getDmScene() != null) {
				Chk.wrt("DMLoader::setPoint already dmScene");
				
				continue;
			} 
		 
			drawKind = bufferNode.is3D() 
			? DMSet.DIMENSION_3D 
				: DMSet.DIMENSION_2D;
		 
			Object object = dmScene.addPoint(
				bufferNode.getCoordX(), bufferNode.getCoordY(), 
				bufferNode.getCoordZ(), bufferNode.getUpShift(),
				bufferNode.getClassCode(), drawKind, dmColorTable, 
				referencePoint);
		
			bufferNode.setLinesProxy(object);
			

			
				Polyline3d[] polylineArray = 
					bufferNode.getSymbolPolyline3D(); 
				// Symbols are added only when the point has symbol polylines.
				if (polylineArray != null) {
					Object[] symbolObjectArray = dmScene.addSymbol(
						polylineArray, bufferNode.getClassCode(), 
						drawKind, dmColorTable);
					bufferNode.setSymbolProxy(symbolObjectArray);
				}
			bufferNode.setDmScene(dmScene);
				 
		} 
	} 
	
	public void setReportable(Reportable reportable) {
		this.reportable = reportable;
	}
}
