package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.main.AppMediator;

/**
 * 開いているDMの点（標高点など、三次元の座標を持つ点の要素）の標高と、
 * LOD（開いている .lod の地表）の標高との差をCSVに出力し、大きいものをチェック一覧に登録する。
 * (LODMediator0 のツールのメニュー「DMに関する測定」)
 */
public class DMDiffPoint2LodAction extends DMDiffLodActionBase {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "DMの点とLODの標高差";

	public DMDiffPoint2LodAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	void collect(DMData dmData, ArrayList<Sample> list) {
		Object[] points = dmData.getPointArray();
		for (int ii = 0; ii < points.length; ii++) {
			DMPoint dmPoint = (DMPoint)points[ii];
			if (dmPoint.isUndefElevation()) {
				continue;
			}
			list.add(new Sample(dmData.getFileName(), dmPoint.getClassCode(), ii + 1, 1, dmPoint.createPoint3d()));
		}
	}

	@Override
	String getKindName() {
		return "点";
	}
}
