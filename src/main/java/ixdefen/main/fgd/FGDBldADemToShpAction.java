package ixdefen.main.fgd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point3d;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 基盤地図情報の建築物と数値標高モデルからシェープ
 * 建築物の外周線（BldA の gml:posList、緯度 経度）を平面直角座標にし、
 * 頂点の標高を数値標高モデルから求めた3Dポリゴンのシェープにする。
 * 属性は種別、最小標高、最大標高。
 */
public class FGDBldADemToShpAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "基盤地図情報の建築物と数値標高モデルからシェープ";

	private static final Pattern PATTERN_BLDA = Pattern.compile("<BldA\\b.*?</BldA>", Pattern.DOTALL);
	private static final Pattern PATTERN_TYPE = Pattern.compile("<type>([^<]*)</type>");
	private static final Pattern PATTERN_POS_LIST = Pattern.compile("<gml:posList>([^<]*)</gml:posList>");
	private static final int DECIMAL_PLACE = 3;

	private FGDBldADemToShp0Dialog fgdBldADemToShp0Dialog;

	public FGDBldADemToShpAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		measureInitialize();
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (fgdBldADemToShp0Dialog == null) {
			fgdBldADemToShp0Dialog = new FGDBldADemToShp0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			fgdBldADemToShp0Dialog.initialize();
			fgdBldADemToShp0Dialog.pack();
			fgdBldADemToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			fgdBldADemToShp0Dialog.initialize();
		}
		fgdBldADemToShp0Dialog.setVisible(true);
		return fgdBldADemToShp0Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		File folderBldA = new File(fgdBldADemToShp0Dialog.getOpenBldA());
		File[] files = FileFileUtil.listupFileWithExtension(folderBldA, "xml", landReport);
		if (files == null) {
			return true;
		}
		int zone = fgdBldADemToShp0Dialog.getCoordSystemNumber();
		int meshKind = fgdBldADemToShp0Dialog.isMeshType005() ? 1 : 2;
		RectGridBL rectGridBl = FGDDem2Util.createRectGridBl0(new File(fgdBldADemToShp0Dialog.getOpenXml()), meshKind, MENU_NAME,
			false, 0.0, true, 0.0, false, 0.0, true, monitorMulti, appMediator);
		if (monitorMulti != null) {
			monitorMulti.changeMeasureable(this);
		}
		if (rectGridBl == null) {
			return true;
		}

		File fileShp = new File(StringUtil.appendExtension(fgdBldADemToShp0Dialog.getSaveShp(), "shp", true));
		String[] fieldName = { "種別", "最小標高", "最大標高" };
		char[] fieldType = { 'C', 'N', 'N' };
		int[] fieldLength = { 40, 12, 12 };
		int[] decimalLength = { 0, DECIMAL_PLACE, DECIMAL_PLACE };
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_5_POLYGON, fileShp.getName(), fileShp.getAbsolutePath(),
			fieldName, fieldType, fieldLength, decimalLength, null, null, landReport);
		shpData.setEditable();

		int countOutside = 0;
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			String text;
			try {
				text = new String(Files.readAllBytes(files[ii].toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				landReport.report(4, files[ii].getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
				continue;
			}
			int countFile = 0;
			Matcher blda = PATTERN_BLDA.matcher(text);
			while (blda.find()) {
				String element = blda.group();
				Matcher posList = PATTERN_POS_LIST.matcher(element);
				if (!posList.find()) {
					continue;
				}
				Polyline3d polyline3d = createPolyline3d(posList.group(1), zone, rectGridBl);
				if (polyline3d == null) {
					countOutside++;
					continue;
				}
				Matcher type = PATTERN_TYPE.matcher(element);
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
				shpRecord.setAttributeMisc("種別", type.find() ? type.group(1) : "", landReport);
				Rect3d box = new Rect3d();
				box.expand(polyline3d);
				shpRecord.setAttributeDouble("最小標高", box.minZ);
				shpRecord.setAttributeDouble("最大標高", box.maxZ);
				shpData.addRecord(shpRecord);
				countFile++;
			}
			landReport.reportOpen(files[ii], "建築物の数=" + Fmt.insertComma(countFile));
			if (measureCanceled) {
				return true;
			}
		}
		if (countOutside > 0) {
			landReport.report(4, "数値標高モデルの範囲の外にある建築物の数=" + Fmt.insertComma(countOutside));
		}
		int count = shpData.getRecordCountAlive();
		if (count == 0) {
			landReport.report(4, "数値標高モデルの範囲の中に建築物がありません");
			return true;
		}
		shpData.setTo3D();
		if (SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "建築物の数=" + Fmt.insertComma(count), !hasLicense)) {
			PRJWriter.writePrjFile(shpData.getFullName(), zone, landReport);
		}
		return true;
	}

	/**
	 * 「緯度 経度 緯度 経度 ...」を平面直角座標の閉じたポリラインにし、頂点の標高を数値標高モデルから求める。
	 * @return ポリライン、頂点のどれかの標高が求まらないときは null
	 */
	private static Polyline3d createPolyline3d(String posList, int zone, RectGridBL rectGridBl) {
		String[] item = StringUtil.parseSpaceToStrinng(posList);
		int count = item.length / 2;
		if (count < 3) {
			return null;
		}
		Polyline3d polyline3d = new Polyline3d(count);
		Point3d pointBl = new Point3d();
		for (int ii = 0; ii < count; ii++) {
			double b = StringUtil.parseDouble(item[ii * 2]);
			double l = StringUtil.parseDouble(item[ii * 2 + 1]);
			pointBl.set(l, b, 0.0);
			if (!rectGridBl.getAltitude(pointBl, null)) {
				return null;
			}
			if (!BL2XY.calcXYDegree(l, b, zone)) {
				return null;
			}
			polyline3d.add(BL2XY.coordinateX, BL2XY.coordinateY, pointBl.z);
		}
		return polyline3d;
	}
}
