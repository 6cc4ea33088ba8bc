package ixdefen.main.lod;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * LODデータ作成メニュー[点を図郭ごとの点(.pnt)に分ける]のアクション。
 * 点のファイル(1行に1点、行の最後の3つの数値が東 北 標高)の点を、平面直角座標系と地図情報レベルの図郭ごとに分け、
 * 「{図郭名}.pnt」に書く。図郭の区画の外の点は数を報告する。
 */
public class LODConvertSheet2PntAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "点を図郭ごとの点(.pnt)に分ける";

	private LODConvertSheet2PntDialog lodConvertSheet2PntDialog;

	/**
	 * @param hasLicense ライセンスがある
	 * @param appMediator AppMediator
	 */
	public LODConvertSheet2PntAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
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
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の点しか使いません")) {
				return false;
			}
		}
		if (lodConvertSheet2PntDialog == null) {
			lodConvertSheet2PntDialog = new LODConvertSheet2PntDialog(menuName, Util.getClassName(), null, appMediator);
			lodConvertSheet2PntDialog.initialize();
			lodConvertSheet2PntDialog.pack();
			lodConvertSheet2PntDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodConvertSheet2PntDialog.initialize();
		}
		lodConvertSheet2PntDialog.setVisible(true);
		return lodConvertSheet2PntDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodConvertSheet2PntDialog == null) {
			lodConvertSheet2PntDialog = new LODConvertSheet2PntDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodConvertSheet2PntDialog.updateIni(true, iniFile);
		}
		lodConvertSheet2PntDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、一部の点しか使いません");
		}
		lodConvertSheet2PntDialog.processReport(landReport);
		File[] files = LODConvertPnt2LodAction.listFiles(lodConvertSheet2PntDialog.getOpenTxt(), lodConvertSheet2PntDialog.isFileOrFolderFile(),
				new String[] { "txt", "csv", "pnt" }, landReport);
		File folderSave = new File(lodConvertSheet2PntDialog.getSavePnt());
		if (files == null) {
			return true;
		}
		if (!folderSave.isDirectory()) {
			landReport.report(4, folderSave.getAbsolutePath() + " フォルダがありません");
			return true;
		}
		int coordSystemNumber = lodConvertSheet2PntDialog.getCoordSystemNumber();
		int mapLevel = lodConvertSheet2PntDialog.isMapLevel5000() ? 5000 : lodConvertSheet2PntDialog.isMapLevel50000() ? 50000 : 2500;
		TreeMap<String, ArrayList<Point3d>> sheet = new TreeMap<String, ArrayList<Point3d>>();
		int countOut = 0;
		int index = 0;
		for (File file : files) {
			Point3d[] point3d = LODConvertPnt2LodAction.readPoint(file, landReport);
			if (point3d == null) {
				continue;
			}
			for (Point3d p : point3d) {
				// 試用版は約80%の点だけ分ける
				if (!Util.isLicense80Output(index++, !hasLicense)) {
					continue;
				}
				String name = SheetUtil.calcSheetRectFromPoint(coordSystemNumber, mapLevel, false, false, p.x, p.y, null, landReport);
				if (name == null) {
					countOut++;
					continue;
				}
				ArrayList<Point3d> list = sheet.get(name);
				if (list == null) {
					list = new ArrayList<Point3d>();
					sheet.put(name, list);
				}
				list.add(p);
			}
		}
		if (countOut > 0) {
			landReport.report(4, "図郭の区画の外の点の数 = " + Fmt.insertComma(countOut));
		}
		for (String name : sheet.keySet()) {
			LODConvertPnt2LodAction.writePnt(new File(folderSave, name + ".pnt"), sheet.get(name), landReport);
		}
		landReport.report(3, "図郭の数 = " + sheet.size());
		return true;
	}
}
