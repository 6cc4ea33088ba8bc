package ixdefen.main.shp;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 開いているシェープファイルのレコードごとに、フィールドの値を3D表示にラベル（常に正面を向く文字）で出す。
 * ２次元の図形は２次元表示の標高に置く。ライセンスが無ければ文字は「試用版」を付ける。
 */
public class SHPBillboardAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** 標高の未定義値 */
	private static final double UNDEF_ELEVATION = -999.0;
	/** 試用版のラベルの前置 */
	private static final String TRIAL_PREFIX = "試用版 ";

	private SHPBillboardDialog shpBillboardDialog = null;

	public SHPBillboardAction(boolean hasLicense, String menuName, AppMediator appMediator) {
		super(menuName, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (appMediator.getShpMediatorList().isEmpty()) {
			appMediator.showWarningDialog(menuName, "シェープファイルが開かれていません");
			return false;
		}
		if (shpBillboardDialog == null) {
			shpBillboardDialog = new SHPBillboardDialog(menuName, Util.getClassName(), null, appMediator);
			shpBillboardDialog.initialize();
			shpBillboardDialog.pack();
			shpBillboardDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			shpBillboardDialog.initialize();
		}
		shpBillboardDialog.setVisible(true);
		return shpBillboardDialog.isOK();
	}

	/**
	 * バッチ処理用。ダイアログを出さずに ini ファイルの指定を読む
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (shpBillboardDialog == null) {
			shpBillboardDialog = new SHPBillboardDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			shpBillboardDialog.updateIni(true, iniFile);
		}
		shpBillboardDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			landReport.report(4, "3D表示がありません");
			return true;
		}
		String fieldName = shpBillboardDialog.getFieldName();
		double textHeight = shpBillboardDialog.getTextHeight();
		double upShift = shpBillboardDialog.getUpShift();
		double elevation2D = appMediator.getElevation2D();
		landReport.report(3, "フィールド名 = 「" + fieldName + "」 文字の高さ = " + textHeight);
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、ラベルに「試用版」を付けます");
		}
		int countAll = 0;
		for (SHPMediator shpMediator : appMediator.getShpMediatorList()) {
			SHPData shpData = shpMediator.getShpData();
			if (!shpData.hasFieldName(fieldName)) {
				landReport.report(3, shpData.getFileName() + " にはフィールド「" + fieldName + "」がありません");
				continue;
			}
			SHPRecord[] records = shpData.getRecordArrayAlive();
			if (records == null) {
				continue;
			}
			SIMScene textScene = new SIMScene();
			int count = 0;
			for (SHPRecord record : records) {
				String value = record.getAttributeString(fieldName);
				SHPElem elem = record.getFirstAliveElem();
				Point3d point = elem.getReferPoint();
				if (value == null || value.length() == 0 || point == null) {
					continue;
				}
				double z = (!elem.is3D() || point.z <= UNDEF_ELEVATION) ? elevation2D : point.z;
				textScene.addText(hasLicense ? value : TRIAL_PREFIX + value, point.x, point.y, z + upShift, 0.0,
						textHeight, trunkScene.getOffsetVector());
				count++;
			}
			trunkScene.addMapGroup(textScene.getSceneGroup());
			countAll += count;
			landReport.report(3, shpData.getFileName() + " ラベルの数 = " + Fmt.insertComma(count));
		}
		landReport.report(3, "ラベルの数 = " + Fmt.insertComma(countAll));
		appMediator.repaintCanvas3d1();
		return true;
	}
}
