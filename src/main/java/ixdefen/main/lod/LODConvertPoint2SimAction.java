package ixdefen.main.lod;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LODデータ作成メニュー[点からSIMA(.sim)に変換]のアクション。
 * 点のファイル(1行に1点、行の最後の3つの数値が東 北 標高)ごとに、点名を「頭の文字+番号」にした
 * SIMA の座標データ(.sim)を出力フォルダに作る。
 */
public class LODConvertPoint2SimAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "点からSIMA(.sim)に変換";

	private LODConvertPoint2SimDialog lodConvertPoint2SimDialog;

	/**
	 * @param hasLicense ライセンスがある
	 * @param appMediator AppMediator
	 */
	public LODConvertPoint2SimAction(boolean hasLicense, AppMediator appMediator) {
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
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の点しか保存しません")) {
				return false;
			}
		}
		if (lodConvertPoint2SimDialog == null) {
			lodConvertPoint2SimDialog = new LODConvertPoint2SimDialog(menuName, Util.getClassName(), null, appMediator);
			lodConvertPoint2SimDialog.initialize();
			lodConvertPoint2SimDialog.pack();
			lodConvertPoint2SimDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			lodConvertPoint2SimDialog.initialize();
		}
		lodConvertPoint2SimDialog.setVisible(true);
		return lodConvertPoint2SimDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodConvertPoint2SimDialog == null) {
			lodConvertPoint2SimDialog = new LODConvertPoint2SimDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodConvertPoint2SimDialog.updateIni(true, iniFile);
		}
		lodConvertPoint2SimDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、一部の点しか保存しません");
		}
		lodConvertPoint2SimDialog.processReport(landReport);
		File[] files = LODConvertPnt2LodAction.listFiles(lodConvertPoint2SimDialog.getOpenTxt(), lodConvertPoint2SimDialog.isFileOrFolderFile(),
				new String[] { "txt", "csv", "pnt" }, landReport);
		File folderSave = new File(lodConvertPoint2SimDialog.getSaveSim());
		if (files == null) {
			return true;
		}
		if (!folderSave.isDirectory()) {
			landReport.report(4, folderSave.getAbsolutePath() + " フォルダがありません");
			return true;
		}
		String prefix = lodConvertPoint2SimDialog.getPointNamePrefix();
		for (File file : files) {
			Point3d[] point3d = LODConvertPnt2LodAction.readPoint(file, landReport);
			if (point3d == null) {
				continue;
			}
			File fileSim = new File(folderSave, StringUtil.getBodyName(file.getName()) + ".sim");
			SIMData simData = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());
			for (int ii = 0; ii < point3d.length; ii++) {
				simData.addPoint(new SIMPoint(ii + 1, prefix + (ii + 1), Fmt.fmt(point3d[ii].x, 3), Fmt.fmt(point3d[ii].y, 3),
						Fmt.fmt(point3d[ii].z, 3), point3d[ii].x, point3d[ii].y, point3d[ii].z, simData, ii + 1));
			}
			new SIMWriter().writeSimFile(fileSim.getAbsolutePath(), simData, landReport, !hasLicense);
		}
		return true;
	}
}
