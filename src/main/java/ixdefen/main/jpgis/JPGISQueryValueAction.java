package ixdefen.main.jpgis;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 開いている JPGIS(.xml) から、属性の値が条件に合う地物を確認済みの一覧に出す。
 * 一覧の位置は地物の図形を囲む矩形の中心。
 */
public class JPGISQueryValueAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "JPGIS 地物リストアップ";

	private JPGISQueryValueDialog jpgisQueryValueDialog = null;

	/**
	 * @param appMediator AppMediator
	 */
	public JPGISQueryValueAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (appMediator.getJpgisDataArray() == null) {
			appMediator.showWarningDialog(menuName, "JPGIS(.xml)が開かれていません");
			return false;
		}
		if (jpgisQueryValueDialog == null) {
			jpgisQueryValueDialog = new JPGISQueryValueDialog(menuName, Util.getClassName(), null, appMediator);
			jpgisQueryValueDialog.initialize();
			jpgisQueryValueDialog.pack();
			jpgisQueryValueDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			jpgisQueryValueDialog.initialize();
		}
		jpgisQueryValueDialog.setVisible(true);
		return jpgisQueryValueDialog.isOK();
	}

	/** バッチ処理用。ダイアログを出さずに ini ファイルの条件を読む */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (jpgisQueryValueDialog == null) {
			jpgisQueryValueDialog = new JPGISQueryValueDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			jpgisQueryValueDialog.updateIni(true, iniFile);
		}
		jpgisQueryValueDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		jpgisQueryValueDialog.processReport(landReport);
		JPGISData[] jpgisData = appMediator.getJpgisDataArray();
		if (jpgisData == null) {
			landReport.report(4, "JPGIS(.xml)が開かれていません");
			return true;
		}
		String attributeName = jpgisQueryValueDialog.getAttributeName();
		String value = jpgisQueryValueDialog.getValue();
		boolean isContain = jpgisQueryValueDialog.isMatchContain();
		int countAll = 0;
		for (JPGISData data : jpgisData) {
			int count = 0;
			for (JPGISFeature feature : data.getFeatureArray()) {
				JPGISAttribute attribute = feature.getAttributeByLocalName(attributeName);
				if (attribute == null || attribute.getTextString() == null) {
					continue;
				}
				String text = attribute.getTextString();
				if (isContain ? !text.contains(value) : !text.equals(value)) {
					continue;
				}
				Rect2d rect2d = new Rect2d();
				JPGISGeom[] geoms = feature.getJpgisGeomsAlive();
				if (geoms != null) {
					for (JPGISGeom geom : geoms) {
						geom.expand(rect2d);
					}
				}
				Point3d point3d = rect2d.isValid() ? new Point3d((rect2d.minX + rect2d.maxX) / 2.0, (rect2d.minY + rect2d.maxY) / 2.0, 0.0) : null;
				countAll++;
				count++;
				checkInfo1.addInfo(countAll, data.getFileName() + " " + feature.getLocalName() + " " + attributeName + "=" + text,
						feature, point3d);
				if (point3d != null) {
					rect3d.expand(point3d.x, point3d.y, point3d.z);
				}
			}
			landReport.report(3, data.getFileName() + " 条件に合う地物の数 = " + Fmt.insertComma(count));
		}
		landReport.report(3, "条件に合う地物の数 = " + Fmt.insertComma(countAll));
		return true;
	}
}
