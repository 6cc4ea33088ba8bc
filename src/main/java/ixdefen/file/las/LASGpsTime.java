/*
 * Describes one group of LAS points by GPS time: a fixed start time, an end time that only moves
 * forward, a point count, and a 3D bounding box that grows with each point passed in. compareTo
 * orders groups by start time alone, so sorting lists them chronologically.
 */
package ixdefen.file.las;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;

public class LASGpsTime implements Comparable {

	/**
	 * Index supplied by the caller at construction and never changed here.
	 */
	private int index = -1;
	private final double gpsTimeInit;
	private double gpsTimeTerm;
	private int countPoint = 0;

	/**
	 * Starts as a new Rect3d and grows through expandRect3dLas.
	 */
	private Rect3d rect3dLas = new Rect3d();

	//-----------------------------------------------------------------------------------------------------
	public LASGpsTime(int indexArg,double gpsTimeArg) {
		index = indexArg;
		gpsTimeInit = gpsTimeArg;
		gpsTimeTerm = gpsTimeArg;
	}

	//-----------------------------------------------------------------------------------------------------
	public void setGpsTimeLast(double gpsTimeArg) {
		
		// Only later times move the end forward: with an end of 12.5, passing 11.0 is logged and
		// ignored, and passing 12.5 again does nothing.
		if (gpsTimeArg > gpsTimeTerm) {
			gpsTimeTerm = gpsTimeArg;
		}
		else if (gpsTimeArg != gpsTimeTerm) {
			Chk.wrt("LASGpsTime::setGpsTimeLast gpsTimeArg="+gpsTimeArg+" is less than gpsTimeTerm="+gpsTimeTerm);
		}
		
	}

	//-----------------------------------------------------------------------------------------------------
	public void incrementCountPoint() {
		++countPoint;
	}

	//-----------------------------------------------------------------------------------------------------
	public int getIndex() {
		return index;
	}

	//-----------------------------------------------------------------------------------------------------
	public double getGpsTimeInit() {
		return gpsTimeInit;
	}

	//-----------------------------------------------------------------------------------------------------
	public double getGpsTimeTerm() {
		return gpsTimeTerm;
	}

	//-----------------------------------------------------------------------------------------------------
	public int getCountPoint() {
		return countPoint;
	}

	//-----------------------------------------------------------------------------------------------------
	public void expandRect3dLas(LASPoint point3dArg) {
		rect3dLas.expand(point3dArg);
	}
	
	//-----------------------------------------------------------------------------------------------------
	public Rect3d getRect3dLas() {
		return rect3dLas;
	}
	
	//-----------------------------------------------------------------------------------------------------
	@Override
	public int compareTo(Object arg) {
		
		int nResult = 0;
		
		//----
		LASGpsTime temp = (LASGpsTime)arg;
		
		
		
		if (this.gpsTimeInit < temp.gpsTimeInit) {
			return -1;
		}
		
		
		
		if (this.gpsTimeInit > temp.gpsTimeInit) {
			return 1;
		}
		
		// Equal start times compare as 0, even when end times, counts or boxes differ.
		return nResult;
	}
	
	//-----------------------------------------------------------------------------------------------------
	
}
// end of file
