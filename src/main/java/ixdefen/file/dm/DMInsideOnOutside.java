/*
 * Sorts the elements of a DM data set into inside, on-boundary and outside lists relative to a set
 * of PolygonOutside shapes. processDmData builds three lookups once: a rectangle index of polygon
 * bounds, a point-in-polygon checker, and a segment tile over all polygon edges. It passes them to
 * processDmElem for each element. Polylines are split into pieces by
 * PolygonOutsideUtil.getInsideOnOutside0, and processPolyline3d rewraps each piece as a DMPolyline
 * clone; point tuples are placed whole.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class DMInsideOnOutside
{
   
	public static void processDmData(
	DMData dmData        ,
	PolygonOutside[] polygonOutside ,
	ArrayList inside1        ,
	ArrayList onSegment      ,
	ArrayList outside1       ,
	CheckInfo info
	)
	{
		Rect2d rectBoundary = new Rect2d();
		rectBoundary.expand(polygonOutside);
		RectChecker rectWrapper = new RectChecker(rectBoundary, polygonOutside.length)
		;
		int length = polygonOutside.length;
		for(int ii = 0; ii < length; ii++)
		{Rect2d rect = polygonOutside[ii].getBoundary();
			rectWrapper.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, polygonOutside[ii])
				;
		}
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(polygonOutside);
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(PolygonOutsideUtil.getPolyline3dAll(polygonOutside))
				;
		DMElem[] dmElem = dmData
							.getDmElemArray
						            ();
		// With no element array the lookups are built but the three lists stay unchanged.
		if(dmElem == null) return;
		for(int ii = 0; ii < dmElem.length; ii++)
		{processDmElem(dmElem[ii], rectWrapper, polygonChecker, checkSegmentTile, inside1, onSegment, outside1, info);
		}
	}

	private static void processDmElem(
	DMElem dmElem,
	RectChecker rectWrapper,
	PolygonChecker polygonChecker,
	CheckSegmentTile checkSegmentTile,
	ArrayList inside1        ,
	ArrayList onSegment      ,
	ArrayList outside1       ,
	CheckInfo info
	)
	{if(dmElem instanceof DMPolyline)
		{DMPolyline dmPolyline = (DMPolyline)dmElem;
			Rect2d rectBoundary = new Rect2d();
			dmPolyline.getRectangle(rectBoundary);
			ArrayList rect2sArrayList = new ArrayList();
			// A polyline whose bounding box meets no polygon bounds goes to outside1 as the
			// original object, not a clone. Others are split only against the polygons whose
			// bounds overlap theirs.
			Rect2s[] rect2s = rectWrapper.getRect2sByRectangle(rectBoundary);
			if(rect2s != null)
			{PolygonOutside[] crossPolygonOutside = new PolygonOutside[rect2s.length];
				for(int ii = 0; ii < rect2s.length; ii++)
				{crossPolygonOutside[ii] = (PolygonOutside)rect2s[ii].getSource();
				}
				Polyline3d p3dDMPolyline = dmPolyline.createPolyline3d();
				// The geometry copy is cleaned of repeated points, overlapping segments and self
				// loops before splitting; the element's own geometry is not touched.
				p3dDMPolyline.removeSamePoint();
				p3dDMPolyline.removeOverlapSegment();
				p3dDMPolyline.removeSelfLoop(0, true)
					;
				ArrayList inside2 = new ArrayList();
				ArrayList onSegment2 = new ArrayList();
				ArrayList outside2 = new ArrayList();
				PolygonOutsideUtil.getInsideOnOutside0(crossPolygonOutside, p3dDMPolyline, inside2, onSegment2, outside2, info)
					;
				processPolyline3d(dmPolyline, inside2, inside1);
				processPolyline3d(dmPolyline, onSegment2, onSegment);
				processPolyline3d(dmPolyline, outside2, outside1);
			}
			else
			{outside1.add(dmPolyline)
					;
			}
		}
		else if(dmElem instanceof DMTuple)
		{DMTuple dmTuple = (DMTuple)dmElem;
			double cx = dmTuple.getCoordX();
			double cy = dmTuple.getCoordY();
			DMTuple tuple1 = (DMTuple)dmTuple.clone();
			
			
			// The boundary test runs first, so a point lying on a polygon edge goes to onSegment
			// even if the polygon checker would also count it as inside.
			if(checkSegmentTile.isOnSegment(cx, cy, null))
			{onSegment.add(tuple1);
			}
			else if(polygonChecker.getPolygonByPoint(cx, cy, false) != null)
			{inside1.add(tuple1)
					;
			}
			else
			{outside1.add(tuple1)
					;
			}
		}
		else
		{ErrorLog.println("DMInsideOnOutside::processDmElem unknown dmElem")
			;
		}
	}

	private static void processPolyline3d(DMPolyline dmPolyline, ArrayList arrayList1, ArrayList arrayList2)
	{if(arrayList1.isEmpty()) return
		;
		double meter = dmPolyline.getDmData().getCoordUnitMeter();
		Polyline3d[] p3d = Polyline3dUtil.systemArraycopy(arrayList1);
		for(int ii = 0; ii < p3d.length; ii++)
		{Polyline3d p3dClone = (Polyline3d)p3d[ii].clone()
				;
			// Each piece is rounded with the data set's coordinate unit and 0.001 and cleaned of
			// repeated points. It is dropped if its 2D length falls under 1e-05, which discards
			// pieces that collapse after rounding.
			p3dClone.roundMapPlace(meter, 0.001
				);
			p3dClone.removeSamePoint();
			double length = p3dClone.getLength2D();
			if(length < 1e-05)
			{
				Chk.wrt("DMInsideOnOutside::processPolyline3d length2D = " + length);
				continue;
			}
			// The source DMPolyline is cloned per piece, so each output keeps the source
			// attributes but carries only its own piece.
			DMPolyline dmPolylineClone = (DMPolyline)dmPolyline.clone();
			dmPolylineClone.setPolyline(p3dClone);
			arrayList2.add(dmPolylineClone)
				;
		}
	}

}
