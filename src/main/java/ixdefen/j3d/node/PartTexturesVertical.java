/*
 * Applies PartTextures tiling to a surface by turning its triangles into a frame where the
 * horizontal direction of their averaged normal points along +z. The constructor averages normals
 * and centres, transforms the triangles, takes their bounding rectangle as the texture sheet and
 * builds a PartTextures over it. loadTexture simply delegates. shiftTexCoord transforms triangles
 * forward, lets PartTextures split and rescale them, then transforms each tile's triangles back
 * into place. Every transform works on copies and returns new TriPoint objects that carry only the
 * apexes and texture coordinates.
 */
package ixdefen.j3d.node;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.media.j3d.Texture2D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class PartTexturesVertical {

	/**
	 * Bounds of the transformed triangles; this is the sheet for PartTextures and the extent
	 * tested when tiles are loaded.
	 */
	private Rect2d rect2dTransformed;
	private PartTextures partTextures;

	/**
	 * Averaged triangle centre; it is subtracted before rotating and added back afterwards.
	 */
	private Point3d point3dCenter;
	/**
	 * Direction of the averaged normal in the XY plane, from atan2; its z component plays no part
	 * in the transform.
	 */
	private double radianNormalXY;
	private Vector3d vector3dNormal = new Vector3d(0, 0, 0);

	public PartTexturesVertical(TriPoint[] tripointArray) {
		point3dCenter = new Point3d(0, 0, 0);
		Vector3d vector3d = new Vector3d();
		Point3d point3d = new Point3d();
		int count = 0;
		for (int i = 0; i < tripointArray.length; i++) {
			// Only triangles for which getNormalVector succeeds count toward the averages.
			if (tripointArray[i].getNormalVector(vector3d) == true) {
				vector3dNormal.x += vector3d.x;
				vector3dNormal.y += vector3d.y;
				vector3dNormal.z += vector3d.z;
				tripointArray[i].getCenter(point3d);
				point3dCenter.x += point3d.x;
				point3dCenter.y += point3d.y;
				point3dCenter.z += point3d.z;
				count++;
			}
		}
		// With no usable normal the constructor returns early, leaving rect2dTransformed and
		// partTextures unset.
		if (count == 0) {
			ErrorLog.println("PartTexturesVertical::PartTexturesVertical normal count is zero");
			return;
		} else {
			vector3dNormal.x /= count;
			vector3dNormal.y /= count;
			vector3dNormal.z /= count;
			point3dCenter.x /= count;
			point3dCenter.y /= count;
			point3dCenter.z /= count;
		}
		// For the normal (0,1,0) this gives π/2; the forward angle then becomes -π, which turns
		// (0,1) into (0,-1).
		radianNormalXY = Math.atan2(vector3dNormal.y, vector3dNormal.x);
		// The transformed copies, not the caller's triangles, are what the sheet rectangle is
		// built from.
		tripointArray = changeCoordinate(tripointArray, true);
		rect2dTransformed = new Rect2d();
		rect2dTransformed.expand(tripointArray);
		partTextures = new PartTextures(rect2dTransformed);
	}

	public final Texture2D[] loadTexture(File fileImage, boolean splitTiles, Component component) {
		return partTextures.loadTexture(fileImage, splitTiles, rect2dTransformed, component);
	}

	public final Texture2D[] loadTexture(BufferedImage bufferedImage, boolean splitTiles, Component component) {
		return partTextures.loadTexture(bufferedImage, splitTiles, rect2dTransformed, component);
	}

	/**
	 * The input list is copied and left untouched; only the copies are transformed and rescaled.
	 */
	public ArrayList[] shiftTexCoord(final ArrayList arrayListTriPoint) {
		Object[] objectArrayTriPoint = arrayListTriPoint.toArray();
		TriPoint[] tripointArray = new TriPoint[objectArrayTriPoint.length];
		System.arraycopy(objectArrayTriPoint, 0, tripointArray, 0, tripointArray.length);

		tripointArray = changeCoordinate(tripointArray, true);

		ArrayList arrayListTriPoint2 = new ArrayList(tripointArray.length);
		for (int i = 0; i < tripointArray.length; i++) arrayListTriPoint2.add(tripointArray[i]);

		// No tile collector is passed, because the results still have to be transformed back.
		ArrayList[] arrayListTriPoint2Array = partTextures.shiftTexCoord(arrayListTriPoint2, null);
		// PartTextures returns null for an empty list or when no texture has been loaded yet.
		if (arrayListTriPoint2Array == null) {
			Chk.wrt("PartTexturesVertical::shiftTexCoord null arrayListTriPoint2");
			return null;
		}
		ArrayList[] arrayListTriPointArray = new ArrayList[arrayListTriPoint2Array.length];
		for (int i = 0; i < arrayListTriPoint2Array.length; i++) {
			// Tile slots whose lists are empty stay null in the result.
			if (arrayListTriPoint2Array[i] != null) {
				if (arrayListTriPoint2Array[i].isEmpty() == false) {
					Object[] objectArrayTriPoint2 = arrayListTriPoint2Array[i].toArray();
					TriPoint[] tripoint2Array = new TriPoint[objectArrayTriPoint2.length];
					System.arraycopy(objectArrayTriPoint2, 0, tripoint2Array, 0, tripoint2Array.length);
					TriPoint[] tripoint2ArrayTransformed = changeCoordinate(tripoint2Array, false);
					arrayListTriPointArray[i] = new ArrayList(tripoint2ArrayTransformed.length);
					for (int j = 0; j < tripoint2ArrayTransformed.length; j++) arrayListTriPointArray[i].add(tripoint2ArrayTransformed[j]);
				}
			}
		}
		return arrayListTriPointArray;
	}

	private TriPoint[] changeCoordinate(TriPoint[] tripoint, boolean z_up) {
		TriPoint[] tripointOut = new TriPoint[tripoint.length];
		for (int i = 0; i < tripoint.length; i++) {
			tripointOut[i] = changeCoordinate(tripoint[i], z_up);
		}
		return tripointOut;
	}

	/**
	 * Apexes are changed on a clone and then copied into a fresh TriPoint; the six texture values,
	 * when present, are carried over unchanged.
	 */
	private TriPoint changeCoordinate(TriPoint trip, boolean z_up) {
		float[] texcoord = trip.getTexture();
		TriPoint tripeToTransform = (TriPoint)trip.clone();
		if (z_up == true) {
			tripeToTransform.apex0.x -= point3dCenter.x;
			tripeToTransform.apex0.y -= point3dCenter.y;
			tripeToTransform.apex0.z -= point3dCenter.z;
			tripeToTransform.apex1.x -= point3dCenter.x;
			tripeToTransform.apex1.y -= point3dCenter.y;
			tripeToTransform.apex1.z -= point3dCenter.z;
			tripeToTransform.apex2.x -= point3dCenter.x;
			tripeToTransform.apex2.y -= point3dCenter.y;
			tripeToTransform.apex2.z -= point3dCenter.z;
			// rotate about z so that the averaged normal points toward -y
			double r = -radianNormalXY - (Math.PI / 2.0);
			double cos_r = Math.cos(r);
			double sin_r = Math.sin(r);
			double ax = tripeToTransform.apex0.x * cos_r - tripeToTransform.apex0.y * sin_r;
			double ay = tripeToTransform.apex0.x * sin_r + tripeToTransform.apex0.y * cos_r;
			tripeToTransform.apex0.x = ax;
			tripeToTransform.apex0.y = ay;
			ax = tripeToTransform.apex1.x * cos_r - tripeToTransform.apex1.y * sin_r;
			ay = tripeToTransform.apex1.x * sin_r + tripeToTransform.apex1.y * cos_r;
			tripeToTransform.apex1.x = ax;
			tripeToTransform.apex1.y = ay;
			ax = tripeToTransform.apex2.x * cos_r - tripeToTransform.apex2.y * sin_r;
			ay = tripeToTransform.apex2.x * sin_r + tripeToTransform.apex2.y * cos_r;
			tripeToTransform.apex2.x = ax;
			tripeToTransform.apex2.y = ay;
			// Turns (y, z) into (z, -y), so the direction that now points to -y ends up as +z and
			// the surface's height lands on y.
			ay = tripeToTransform.apex0.y;
			tripeToTransform.apex0.y = tripeToTransform.apex0.z;
			tripeToTransform.apex0.z = -ay;
			ay = tripeToTransform.apex1.y;
			tripeToTransform.apex1.y = tripeToTransform.apex1.z;
			tripeToTransform.apex1.z = -ay;
			ay = tripeToTransform.apex2.y;
			tripeToTransform.apex2.y = tripeToTransform.apex2.z;
			tripeToTransform.apex2.z = -ay;
		} else {
			// Undoes the axis swap before the rotation, reversing the order of the forward steps.
			double ay = tripeToTransform.apex0.z;
			tripeToTransform.apex0.z = tripeToTransform.apex0.y;
			tripeToTransform.apex0.y = -ay;
			ay = tripeToTransform.apex1.z;
			tripeToTransform.apex1.z = tripeToTransform.apex1.y;
			tripeToTransform.apex1.y = -ay;
			ay = tripeToTransform.apex2.z;
			tripeToTransform.apex2.z = tripeToTransform.apex2.y;
			tripeToTransform.apex2.y = -ay;
			// Equals radianNormalXY + π/2, the negative of the forward angle, so this rotation
			// cancels the forward one before the centre is added back.
			double r = radianNormalXY - (-Math.PI / 2.0);
			double cos_r = Math.cos(r);
			double sin_r = Math.sin(r);
			double ax = tripeToTransform.apex0.x * cos_r - tripeToTransform.apex0.y * sin_r;
			ay = tripeToTransform.apex0.x * sin_r + tripeToTransform.apex0.y * cos_r;
			tripeToTransform.apex0.x = ax;
			tripeToTransform.apex0.y = ay;
			ax = tripeToTransform.apex1.x * cos_r - tripeToTransform.apex1.y * sin_r;
			ay = tripeToTransform.apex1.x * sin_r + tripeToTransform.apex1.y * cos_r;
			tripeToTransform.apex1.x = ax;
			tripeToTransform.apex1.y = ay;
			ax = tripeToTransform.apex2.x * cos_r - tripeToTransform.apex2.y * sin_r;
			ay = tripeToTransform.apex2.x * sin_r + tripeToTransform.apex2.y * cos_r;
			tripeToTransform.apex2.x = ax;
			tripeToTransform.apex2.y = ay;
			tripeToTransform.apex0.x += point3dCenter.x;
			tripeToTransform.apex0.y += point3dCenter.y;
			tripeToTransform.apex0.z += point3dCenter.z;
			tripeToTransform.apex1.x += point3dCenter.x;
			tripeToTransform.apex1.y += point3dCenter.y;
			tripeToTransform.apex1.z += point3dCenter.z;
			tripeToTransform.apex2.x += point3dCenter.x;
			tripeToTransform.apex2.y += point3dCenter.y;
			tripeToTransform.apex2.z += point3dCenter.z;
		}
		TriPoint tripeOut = new TriPoint((Point3d)(tripeToTransform.apex0.clone()), (Point3d)(tripeToTransform.apex1.clone()), (Point3d)(tripeToTransform.apex2.clone()));
		if (texcoord != null) tripeOut.setTextureCoord(texcoord[0], texcoord[1], texcoord[2], texcoord[3], texcoord[4], texcoord[5]);
		return tripeOut;
	}
}
