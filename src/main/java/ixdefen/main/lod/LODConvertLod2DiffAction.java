package ixdefen.main.lod;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LODデータ作成メニュー[2つのLODの標高差を点(.pnt)に保存]のアクション。
 * 前と後の LOD の重なる範囲の格子点ごとに、両方の標高が求まれば「東 北 標高差(後－前)」を点(.pnt)に書く。
 * この点から作った LOD は「ポリゴン内の堆積・侵食」に使える。
 */
public class LODConvertLod2DiffAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "2つのLODの標高差を点(.pnt)に保存";

	private LODConvertLod2DiffDialog lodConvertLod2DiffDialog;

	/**
	 * @param appMediator AppMediator
	 */
	public LODConvertLod2DiffAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の点しか保存しません")) {
				return false;
			}
		}
		if (lodConvertLod2DiffDialog == null) {
			lodConvertLod2DiffDialog = new LODConvertLod2DiffDialog(menuName, Util.getClassName(), null, appMediator);
			lodConvertLod2DiffDialog.initialize();
			lodConvertLod2DiffDialog.pack();
			lodConvertLod2DiffDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodConvertLod2DiffDialog.initialize();
		}
		lodConvertLod2DiffDialog.setVisible(true);
		return lodConvertLod2DiffDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodConvertLod2DiffDialog == null) {
			lodConvertLod2DiffDialog = new LODConvertLod2DiffDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodConvertLod2DiffDialog.updateIni(true, iniFile);
		}
		lodConvertLod2DiffDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、一部の点しか保存しません");
		}
		lodConvertLod2DiffDialog.processReport(landReport);
		LODMediator1 before = openLod(lodConvertLod2DiffDialog.getOpenLodBefore());
		LODMediator1 after = openLod(lodConvertLod2DiffDialog.getOpenLodAfter());
		if (before == null || after == null) {
			if (before != null) {
				before.tearDown(appMediator.getDataManager().getDefaultTreeModel());
			}
			if (after != null) {
				after.tearDown(appMediator.getDataManager().getDefaultTreeModel());
			}
			return true;
		}
		Rect3d rectBefore = before.getLodDataNode().getRect3dPoint();
		Rect3d rectAfter = after.getLodDataNode().getRect3dPoint();
		double minX = Math.max(rectBefore.minX, rectAfter.minX);
		double minY = Math.max(rectBefore.minY, rectAfter.minY);
		double maxX = Math.min(rectBefore.maxX, rectAfter.maxX);
		double maxY = Math.min(rectBefore.maxY, rectAfter.maxY);
		if (minX > maxX || minY > maxY) {
			landReport.report(4, "2つのLODは重なりません");
			before.tearDown(appMediator.getDataManager().getDefaultTreeModel());
			after.tearDown(appMediator.getDataManager().getDefaultTreeModel());
			return true;
		}
		double pitch = lodConvertLod2DiffDialog.getPitch();
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		double minDiff = Double.MAX_VALUE;
		double maxDiff = -Double.MAX_VALUE;
		int index = 0;
		// 格子点は間隔の倍数の座標
		for (double y = Math.ceil(minY / pitch) * pitch; pitch > 0.0 && y <= maxY; y += pitch) {
			for (double x = Math.ceil(minX / pitch) * pitch; x <= maxX; x += pitch) {
				Point3d pointBefore = new Point3d(x, y, 0.0);
				Point3d pointAfter = new Point3d(x, y, 0.0);
				if (!before.getAltitude(pointBefore, false) || !after.getAltitude(pointAfter, false)) {
					continue;
				}
				double diff = pointAfter.z - pointBefore.z;
				minDiff = Math.min(minDiff, diff);
				maxDiff = Math.max(maxDiff, diff);
				if (Util.isLicense80Output(index++, !hasLicense)) {
					list.add(new Point3d(x, y, diff));
				}
			}
		}
		before.tearDown(appMediator.getDataManager().getDefaultTreeModel());
		after.tearDown(appMediator.getDataManager().getDefaultTreeModel());
		if (list.isEmpty()) {
			landReport.report(4, "両方の標高が求まる格子点がありません");
			return true;
		}
		landReport.report(3, "標高差(後－前) 最小 = " + Fmt.fmt(minDiff, 3) + "m 最大 = " + Fmt.fmt(maxDiff, 3) + "m");
		LODConvertPnt2LodAction.writePnt(LODActionUtil.withExtension(lodConvertLod2DiffDialog.getSavePnt(), "pnt"), list, landReport);
		return true;
	}

	/**
	 * LOD のファイルを読む (データツリーや表示には加えない)。
	 * @return 読めなければ null
	 */
	private LODMediator1 openLod(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			landReport.report(4, file.getAbsolutePath() + " ファイルがありません");
			return null;
		}
		LODReadLodAction reader = new LODReadLodAction(LODReadLodAction.MENU_NAME_0, appMediator);
		LODDataNode lodDataNode = reader.process2(file, false);
		if (lodDataNode == null) {
			return null;
		}
		return new LODMediator1(lodDataNode, file.getName(), null, null, appMediator);
	}
}
