package ixdefen.main.shp;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイルの全ての頂点のZを、表示しているTINの標高にして、三次元のシェープファイルに保存する。
 * TINの外の頂点は標高を -999 にして要確認の一覧に出す。
 */
public class SHPTo3DAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "SHPを三次元化(表示しているTINを参照)";

	/** 標高の未定義値 */
	private static final double UNDEF_ELEVATION = -999.0;

	private SHPTo3DDialog shpTo3DDialog = null;

	public SHPTo3DAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
		}
		if (!appMediator.hasMapTin(0)) {
			appMediator.showWarningDialog(menuName, "TINが表示されていません");
			return false;
		}
		if (shpTo3DDialog == null) {
			shpTo3DDialog = new SHPTo3DDialog(menuName, Util.getClassName(), null, appMediator);
			shpTo3DDialog.initialize();
			shpTo3DDialog.pack();
			shpTo3DDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			shpTo3DDialog.initialize();
		}
		shpTo3DDialog.setVisible(true);
		return shpTo3DDialog.isOK();
	}

	/**
	 * バッチ処理用。ダイアログを出さずに ini ファイルの指定を読む
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (shpTo3DDialog == null) {
			shpTo3DDialog = new SHPTo3DDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			shpTo3DDialog.updateIni(true, iniFile);
		}
		shpTo3DDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null) {
			landReport.report(4, "TINが表示されていません");
			return true;
		}
		String openShp = shpTo3DDialog.getOpenShp();
		String saveShp = shpTo3DDialog.getSaveShp();
		if (shpTo3DDialog.isFileOrFolderFile()) {
			if (!StringUtil.isSameExtension(saveShp, "shp")) {
				saveShp += ".shp";
			}
			process01(new File(openShp), new File(saveShp), triPointTile, checkInfo2);
			return true;
		}
		File saveFolder = new File(saveShp);
		if (!saveFolder.isDirectory()) {
			landReport.report(4, saveFolder.getAbsolutePath() + " 保存するフォルダがありません");
			return true;
		}
		File[] files = SHPUtil.listupShpFiles(new File(openShp), landReport);
		if (files == null) {
			return true;
		}
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length && !measureCanceled; ii++) {
			measureCountCurrent = ii;
			process01(files[ii], new File(saveFolder, files[ii].getName()), triPointTile, checkInfo2);
		}
		return true;
	}

	/**
	 * 1つのシェープファイルを三次元にして保存する
	 */
	private void process01(File openFile, File saveFile, TriPointTile triPointTile, CheckInfo checkInfoConfirm) {
		SHPData shpData = SHPReadAction.readShpFile(openFile, appMediator);
		if (shpData == null) {
			return;
		}
		SHPElem[] elems = shpData.getElemArray();
		if (elems == null) {
			landReport.report(4, openFile.getAbsolutePath() + " 図形がありません");
			return;
		}
		int countOff = 0;
		Point3d point3d = new Point3d();
		for (SHPElem elem : elems) {
			if (elem instanceof SHPPoint) {
				SHPPoint point = (SHPPoint) elem;
				point3d.set(point.getCoordX(), point.getCoordY(), UNDEF_ELEVATION);
				if (!triPointTile.getElevationOnTin(point3d)) {
					countOff++;
					checkInfoConfirm.addInfo(countOff, openFile.getName() + " TINの外の点", elem, point.createPoint3d());
				}
				point.setZ(point3d.z);
			} else {
				SHPPolyline polyline = (SHPPolyline) elem;
				for (int ii = 0; ii < polyline.getCount(); ii++) {
					point3d.set(polyline.getX()[ii], polyline.getY()[ii], UNDEF_ELEVATION);
					if (!triPointTile.getElevationOnTin(point3d)) {
						countOff++;
						checkInfoConfirm.addInfo(countOff, openFile.getName() + " TINの外の頂点", elem,
								new Point3d(point3d));
					}
					polyline.setZ(ii, point3d.z);
				}
			}
		}
		shpData.setTo3D();
		landReport.report(countOff > 0 ? 4 : 3, openFile.getName() + " TINの外の頂点の数 = " + Fmt.insertComma(countOff));
		if (SHPWriteUtil.writeShpFile(shpData, saveFile, landReport,
				"レコード数=" + Fmt.insertComma(shpData.getRecordCountAlive()), !hasLicense)) {
			PRJWriter.copyPrjFile(openFile, saveFile, landReport);
		}
	}
}
