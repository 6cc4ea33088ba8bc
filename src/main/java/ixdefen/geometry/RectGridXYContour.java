/*
 * Builds contour lines from an XY grid at whole multiples of the contour interval and orients
 * them. process00 walks the levels from highest to lowest and calls process01 only for levels
 * inside the grid's z range. For each level, process01 takes the grid's contour segments and links
 * them in a NetWork. It reports branch nodes (touching points) to the confirmation CheckInfo, then
 * joins the links into polylines fixed at that altitude and appends them to a list owned by
 * process00. process00 then orients each polyline, reports the ones whose mountain side is
 * unclear, and clips the result to clipRegion when one is given.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

// グリット格子から等高線を作成
//--------------------------------
public class RectGridXYContour {
	// コンストラクタ
	public RectGridXYContour(RectGridXY parRectGridXY, double parContourInterval){
		// A zero or negative interval is only logged, and the object is still built. process00
		// divides by this value.
		rectGridXy = parRectGridXY;
		contourInterval = parContourInterval;
		if(contourInterval <= 0d){
			ErrorLog.println("RectGridXYContour::RectGridXYContour contourInterval = " + contourInterval);
		}
	}

	//-----------------------
	private RectGridXY rectGridXy;
	private double contourInterval;
	
	//-----------------------
	private int consecutiveChecked;
	private int consecutiveConfirm;


	public Polyline3d[] process00( 
		Rect2d clipRegion,
		CheckInfo checkInfo,
		CheckInfo checkInfoConfirm,
		MeasurableAction measurableAction) 
	{
		Rect3d extentRect = rectGridXy.getRect3d();
		
		// The level range carries a margin on both sides. With minZ 12.3, maxZ 47.8 and interval
		// 5, start = (int)(7.3/5) - 1 = 0 and end = (int)(52.8/5) + 1 = 11. The loop then tries
		// levels 11 down to 1, and the z-range checks keep only 15 to 45.
		int contourNoStart = (int)((extentRect.minZ - contourInterval) / contourInterval) - 1;
		int contourNoEnd = (int)((extentRect.maxZ + contourInterval) / contourInterval) + 1;
		
		// 等高線をPolyline3d（高さの違う複数の等高線）の形で一旦 ArrayListに溜め込む
		ArrayList arrayListPolyline3d = new ArrayList(1000000);
		
		// 進捗を設定
		if(measurableAction != null){
			// The total equals the number of loop passes, and the current count rises once per
			// pass, including levels that are skipped.
			measurableAction.measureCountAll = (long)(contourNoEnd - contourNoStart);
			measurableAction.measureCountCurrent = 0;
		}
		
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for(int ii = contourNoEnd; ii > contourNoStart; ii--){
			if(measurableAction != null){
				measurableAction.measureCountCurrent += 1;
			}
			// Levels exactly equal to minZ or maxZ pass both checks below.
			double altitude = contourInterval * (double)ii;
			
			if(altitude > extentRect.maxZ){
				continue;
			}
			if(altitude < extentRect.minZ){
				continue;
			}
			// 等高線を作成
			if(measurableAction != null){
				measurableAction.measureString1 = "等高線作成 標高値 = " + Fmt.fmt(altitude,1);
			}
			process01(
				altitude,
				clipRegion,
				arrayListPolyline3d,
				checkInfo,
				checkInfoConfirm);
		}
		// データ処理の後
		if(arrayListPolyline3d.isEmpty()){
			Chk.wrt("RectGridXYContour::process00 empty arrayListPolyline3d");
			return null;
		}
		// Polyline3d[]に変換
		Object objArray[] = arrayListPolyline3d.toArray();
		Polyline3d[] polyline3dS00 = new Polyline3d[objArray.length];
		System.arraycopy(objArray, 0, polyline3dS00, 0, objArray.length);
		
		for(int ii = 0; ii < polyline3dS00.length; ii++){
			// A result of -1 reverses the polyline and 1 keeps it. Any other value falls back to
			// the sign of the 2D area, where a positive area is reversed. Only this fallback
			// branch is reported to checkInfo.
			int whichIs = rectGridXy.whichIsMountainSide(
				polyline3dS00[ii].size(), 
				polyline3dS00[ii].getX(), 
				polyline3dS00[ii].getY());
			if(whichIs == -1){
				polyline3dS00[ii].reverse();
			}else if(whichIs == 1){
				// nothing
			}else{
				// -----------
				// 自分の決め方で決めた方向を信用してみる
				if(polyline3dS00[ii].getArea2D() > 0d){
					polyline3dS00[ii].reverse();
					
				}
				// -----------

				Polyline3d polyline3d = (Polyline3d)polyline3dS00[ii].clone();
				
				if(clipRegion != null){
					// With a clip region there is one report entry per clipped piece, and a null
					// clip result adds no entry.
					Polyline3d[] polyline3dS = 
					PolylineClipUtil.getInsidePolyline(polyline3d, clipRegion);
					
					if(polyline3dS != null){
						if(checkInfo != null){
							for(int nn = 0; nn < polyline3dS.length; nn++){
								Point3d firstPoint = polyline3dS[nn].getFirstPoint();
								consecutiveChecked++;
								checkInfo.addInfo(
									consecutiveChecked,
									"等高線の点列の右側が山側の判定が明確ではない Z=" + firstPoint.z, 
									polyline3dS[nn], firstPoint, polyline3d);
							}
						}
					}
				}else{
					if(checkInfo != null){
						Point3d firstPoint = polyline3d.getFirstPoint();
						consecutiveChecked++;
						checkInfo.addInfo(
							consecutiveChecked,
							"等高線の点列の右側が山側の判定が明確ではない Z=" + firstPoint.z, 
							polyline3d, firstPoint, polyline3d);
					}
				}
			}
		}

		Polyline3d[] polyline3ds;
		// The clip result is returned as it stands, including null.
		if(clipRegion != null){
			polyline3ds = PolylineClipUtil.getInsidePolyline(polyline3dS00, clipRegion);
			if(polyline3ds != null){
				Chk.wrt("RectGridXYContour::process00 polyline3d0.length = " + Fmt.insertComma(polyline3dS00.length));
				Chk.wrt("RectGridXYContour::process00 polyline3d1.length = " + Fmt.insertComma(polyline3ds.length));
			}
		}else{
			polyline3ds = polyline3dS00;
		}
		return polyline3ds;
	}
	
	//----------------------------
	private void process01(
		double parAltitude,
		Rect2d parClipRegion,
		ArrayList parArrayList,
		CheckInfo parCheckInfo,
		CheckInfo parCheckInfoConfirm) 
	{
		// A null segment array means no contour at this level, and nothing is added to the list.
		Segment3d[] segment3d0 = rectGridXy.createContourSegment0(parAltitude, parCheckInfo);
		if(segment3d0 == null){
			return;
		}

		rectGridXy.getDiagonalLength1();
		
		Rect2d workRect = new Rect2d();
		workRect.expand(segment3d0);
		
		// The network is sized to the segments' bounding box and segment count, and every link has
		// both ends at parAltitude.
		NetWork netWork0 = new NetWork(workRect, segment3d0.length);
		
		for(int ii = 0; ii < segment3d0.length; ii++){
			netWork0.addLink(
				segment3d0[ii].initX, segment3d0[ii].initY, parAltitude,
				segment3d0[ii].termX, segment3d0[ii].termY, parAltitude,
				null);
		}
		//----------------------
		// ブランチノード（接触点）取得→確認用CheckMarkに1点ずつ追加
		String checkMemo = null;
		NetNode[] resultNetNode0 = netWork0.getBranchNode();
		if(resultNetNode0 != null){
			for(int ii = 0; ii < resultNetNode0.length; ii++){
				
				// Branch nodes outside the clip region are skipped. Nodes on its boundary are
				// still reported.
				if((parClipRegion != null) && 
					(parClipRegion.isInsideOn(resultNetNode0[ii].x, resultNetNode0[ii].y) == false)){
					
					continue;
				}
				
				if(parCheckInfoConfirm != null){
					Point3d contactPoint = new Point3d(resultNetNode0[ii].x, resultNetNode0[ii].y, resultNetNode0[ii].z);
					checkMemo = "等高線の接触 標高=" + Fmt.fmt(parAltitude, 1);
					consecutiveConfirm++;
					parCheckInfoConfirm.addInfo(consecutiveConfirm, checkMemo, contactPoint, contactPoint);
				}
			}
		}
		//-----------------------
		boolean cutOneConnectBranch = true;
		Polyline3d[] polyline3d0 = NetWorkUtil.getConnectPolyline3d0(
			netWork0, cutOneConnectBranch, 0d);
		
		if(polyline3d0 == null){
			return;
		}
		               
		// Polyline3d[]のままでは扱い難いので、ArrayListに移管
		for(int ii = 0; ii < polyline3d0.length; ii++){
			// z is set to the level on every polyline before it goes into the list shared with
			// process00.
			polyline3d0[ii].setZ(parAltitude);
			parArrayList.add(polyline3d0[ii]);
		}
	}
}
