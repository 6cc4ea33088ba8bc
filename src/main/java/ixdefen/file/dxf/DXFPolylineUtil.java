package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;

/**
 * DXFPolyline の並びを扱う。
 */
public class DXFPolylineUtil {

	public static DXFPolyline[] systemArraycopy(ArrayList<DXFPolyline> list) {
		return list.toArray(new DXFPolyline[list.size()]);
	}

	/**
	 * ポリラインの線分のネットワーク。リンクの作成元はそのポリライン
	 * @return null なら null
	 */
	public static NetWork createNetWork(DXFPolyline[] dxfPolyline) {
		if (dxfPolyline == null) {
			return null;
		}
		Rect2d rect2d = new Rect2d();
		int nPoint = 0;
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			rect2d.expand(dxfPolyline[ii].getCount(), dxfPolyline[ii].getX(), dxfPolyline[ii].getY());
			nPoint += dxfPolyline[ii].getCount();
		}
		NetWork network = new NetWork(rect2d, nPoint);
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			network.addLink(dxfPolyline[ii].getCount(), dxfPolyline[ii].getX(), dxfPolyline[ii].getY(),
			    dxfPolyline[ii].getZ(), dxfPolyline[ii]);
		}
		return network;
	}

	/**
	 * ポリラインの線分の CheckSegmentTile。線分の作成元はそのポリライン
	 * @return null か空なら null
	 */
	public static CheckSegmentTile createCheckSegmentTile(DXFPolyline[] dxfPolyline) {
		if (dxfPolyline == null || dxfPolyline.length == 0) {
			return null;
		}
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			rect2d.expand(dxfPolyline[ii].getCount(), dxfPolyline[ii].getX(), dxfPolyline[ii].getY());
			count += dxfPolyline[ii].getCount();
		}
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, count);
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			checkSegmentTile.addPolyline(dxfPolyline[ii].getCount(), dxfPolyline[ii].getX(), dxfPolyline[ii].getY(),
			    dxfPolyline[ii].getZ(), dxfPolyline[ii]);
		}
		return checkSegmentTile;
	}
}
