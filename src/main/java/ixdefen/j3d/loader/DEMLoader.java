/*
 * Builds DEMScene point clouds from elevation points, which come from DEMData read through
 * DEMReader, from a plain Point3d array, or from points that already carry colours. Each public
 * builder checks the reference point first and returns null without it. It then returns null when
 * there are no points; otherwise it creates a DEMScene and pushes the points into it, shifted by
 * the reference point. loadMulti splits points into altitude bands with one colour per band, and
 * loadColor groups coloured points by colour. Both of these build a multi-colour scene with one
 * shape per colour index.
 */
package ixdefen.j3d.loader;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.co.welratro.util.AltitudeTints;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dem.DEMReader;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cMap2;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class DEMLoader extends BasicLoader { 
	private static final int COLOR_DEGREE_BLUE = 225;

	private static final int COLOR_DEGREE_RED = 0;

	/**
	 * Set by the reader-based load and returned by getDemData; it stays null until that load has
	 * run.
	 */
	protected DEMData keptDemData;


	/**
	 * Logs and returns null when no reader-based load has happened yet.
	 */
	public DEMData getDemData() {
		if (keptDemData == null) {
			ErrorLog.println("DEMLoader::getDemData null keptDemData");
			
			return null;
		}
		
		return keptDemData;
	}

	protected Scene load(LineNumberReader lnr) 
	throws FileNotFoundException, IncorrectFormatException, ParsingErrorException{
		// A fresh DEMData replaces any earlier one, so getDemData reflects only the latest read.
		keptDemData = new DEMData();
		DEMReader reader = new DEMReader(); 
		reader.read(lnr, keptDemData); 
		
		return load(keptDemData, null, -1.0f, null);
	 }
	 
	 public DEMScene load(
	 	DEMData demData,
		Color color,
	 	float pointSize,
		Vector3d referencePoint) { 
	 	
	 	if (referencePoint == null) {
	 		ErrorLog.println("DEMLoader::load not yet offsetVector"); 
	 		return null; 
	 	}
	 	 
	 	// The only difference from the array overload is that the points come from demData; a null
	 	// point array gives a null scene.
	 	Point3d[] point3dArray = demData.getPoints();
	 	if (point3dArray == null) {
			return null; 
	 	}
	 	
		DEMScene scene = new DEMScene(color, pointSize); 
	 	scene.addPointsSingle(point3dArray, referencePoint); 
	 	
	 	 return scene;
	 }
	 
	public DEMScene load(
	 	Point3d[] point3dArray,
		Color color,
	 	float pointSize,
		Vector3d referencePoint) { 
	 	
		if (referencePoint == null) {
			ErrorLog.println("DEMLoader::load not yet offsetVector"); 
			 return null; 
		}
	 	 
		if (point3dArray == null) {
			return null; 
		}
	 	
		DEMScene scene = new DEMScene(color, pointSize); 
		scene.addPointsSingle(point3dArray, referencePoint); 
	 	
		return scene; 
	 }
	 
	public DEMScene loadMulti(
		Point3d[] point3dArray,
		double altMin,
		double altMax,
		int pieceCount,
		float pointSize,
		Vector3d referencePoint,
		ArrayList keepPoints) {
	 	
		if (referencePoint == null) {
			ErrorLog.println("DEMLoader::loadMulti not yet offsetVector"); 
			return null;
		}
		 
		// An empty array also returns null here, unlike the single-colour builders, which pass an
		// empty array on and get a scene with no geometry.
		if (point3dArray == null || point3dArray.length == 0) {
			return null; 
		}

		// AltitudeTints gives one colour per band and splits the points into bands; separateArray
		// must have at least colors.length entries, with null for empty bands.
		AltitudeTints tints = new AltitudeTints(altMin, altMax, pieceCount);
		 
		Color[] colors = tints.processColor();

		 
		Point3d[][] separateArray = tints.processPoint3d(point3dArray); 
		
		DEMScene scene = new DEMScene(colors, pointSize);
		 
		for (int ii = 0; ii < colors.length; ii++) {
			// Empty bands are skipped, so their shapes stay in the scene without geometry.
			if (separateArray[ii] == null) {
				continue; 
			}
			scene.addPointsMulti(ii, separateArray[ii], referencePoint); 

			// When keepPoints is given, every banded point is also recorded as a Point3c carrying
			// its band colour's packed ARGB int from getRGB.
			if (keepPoints != null) {
				for (int jj = 0 ; jj < separateArray[ii].length; ++jj) {
					keepPoints.add(new Point3c(
						separateArray[ii][jj].x,
						separateArray[ii][jj].y,
						separateArray[ii][jj].z,
						colors[ii].getRGB()));
				}
			}
			
		}
		 
		 
	 	 return scene;
	 }
	 
	public DEMScene loadColor(
	 	Point3c[] point3cArray,
	 	float pointSize,
		Vector3d referencePoint) { 
	 	
		if (referencePoint == null) {
			ErrorLog.println("DEMLoader::loadColor not yet offsetVector"); 
			return null; 
		}
	 	 
		if (point3cArray == null) {
			return null; 
		}
	 	
		// Point3cMap2 supplies the colour table and splits the input by colour; bucket ii is drawn
		// with colors[ii].
		Point3cMap2 point3cMap2 = new Point3cMap2();
		
		Color[] colors = point3cMap2.getColor();

		Point3c[][] separateArray
		 =  point3cMap2.classifyPoint3c(point3cArray); 
		DEMScene scene = new DEMScene(colors, pointSize); 
		
		// count tallies non-empty buckets, not points, and is written out with its share of 32768
		// for diagnostics.
		int count = 0;
		for (int ii = 0; ii < separateArray.length; ii++) {
			if (separateArray[ii] == null) {
				continue; 
			}
			scene.addPointsMulti(ii, separateArray[ii], referencePoint);
			
			++count; 
		}
		Chk.wrt("DEMLoader::loadColor count=" 
			+ count + " " + (count * 100d / 32768d) + '%');
	 	 
		return scene; 
	 }
}
