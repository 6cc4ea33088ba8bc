package ixdefen.main.dm;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppMediator;

/**
 * 開いているDMの線（等高線や三次元の線）の各頂点の標高と、
 * LOD（開いている .lod の地表）の標高との差をCSVに出力し、大きいものをチェック一覧に登録する。
 * (LODMediator0 のツールのメニュー「DMに関する測定」)
 */
public class DMDiffPoly2LodAction extends DMDiffLodActionBase {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "DMの線とLODの標高差";

	public DMDiffPoly2LodAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	void collect(DMData dmData, ArrayList<Sample> list) {
		Object[] polylines = dmData.getPolylineArray();
		for (int ii = 0; ii < polylines.length; ii++) {
			DMPolyline dmPolyline = (DMPolyline)polylines[ii];
			if (dmPolyline.isUndefElevation()) {
				continue;
			}
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			for (int jj = 0; jj < dmPolyline.getCount(); jj++) {
				if (z[jj] <= -999.0) {
					continue;
				}
				list.add(new Sample(dmData.getFileName(), dmPolyline.getClassCode(), ii + 1, jj + 1,
						new Point3d(x[jj], y[jj], z[jj])));
			}
		}
	}

	@Override
	String getKindName() {
		return "線の頂点";
	}
}
