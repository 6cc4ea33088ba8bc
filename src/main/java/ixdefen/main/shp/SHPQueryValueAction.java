package ixdefen.main.shp;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 開いているシェープファイルから、フィールドの値が条件に合うレコード（地物）を確認済みの一覧に出す
 */
public class SHPQueryValueAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private SHPQueryValueDialog shpQueryValueDialog = null;

	public SHPQueryValueAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (appMediator.getShpMediatorList().isEmpty()) {
			appMediator.showWarningDialog(menuName, "シェープファイルが開かれていません");
			return false;
		}
		if (shpQueryValueDialog == null) {
			shpQueryValueDialog = new SHPQueryValueDialog(menuName, Util.getClassName(), null, appMediator);
			shpQueryValueDialog.initialize();
			shpQueryValueDialog.pack();
			shpQueryValueDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			shpQueryValueDialog.initialize();
		}
		shpQueryValueDialog.setVisible(true);
		return shpQueryValueDialog.isOK();
	}

	/**
	 * バッチ処理用。ダイアログを出さずに ini ファイルの条件を読む
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (shpQueryValueDialog == null) {
			shpQueryValueDialog = new SHPQueryValueDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			shpQueryValueDialog.updateIni(true, iniFile);
		}
		shpQueryValueDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		String fieldName = shpQueryValueDialog.getFieldName();
		String value = shpQueryValueDialog.getValue();
		boolean isContain = shpQueryValueDialog.isMatchContain();
		landReport.report(3, "フィールド名 = 「" + fieldName + "」 値 = 「" + value + "」 "
				+ (isContain ? "を含む" : "と一致する"));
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
			int count = 0;
			for (SHPRecord record : records) {
				String attribute = record.getAttributeString(fieldName);
				if (attribute == null) {
					continue;
				}
				boolean isMatch = isContain ? attribute.contains(value) : attribute.equals(value);
				if (!isMatch) {
					continue;
				}
				SHPElem elem = record.getFirstAliveElem();
				Point3d point = elem.getReferPoint();
				countAll++;
				count++;
				checkInfo1.addInfo(countAll, shpData.getFileName() + " レコード番号=" + record.getRecordNumber() + " "
						+ record.getAttributeMessage(), elem, point);
				if (point != null) {
					rect3d.expand(point.x, point.y, point.z);
				}
			}
			landReport.report(3, shpData.getFileName() + " 条件に合うレコードの数 = " + Fmt.insertComma(count));
		}
		landReport.report(3, "条件に合うレコードの数 = " + Fmt.insertComma(countAll));
		return true;
	}
}
