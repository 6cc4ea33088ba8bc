/*
 * Reclassifies closed contour lines in a folder of DM files and writes the changed files to a
 * second folder, with an optional polygon shapefile of the loops it found. processDialog must run
 * first: it creates the dialog that process02 later reads for folders, contour interval and
 * shapefile path. process03 loads every file, gathers the contours, and steps through elevations
 * from the lowest to the highest contour. At each level, process04 links that level's contours
 * into paths and changes the class code of each closed loop's pieces in place. Because those
 * pieces belong to the loaded DMData, the later writes carry the new codes.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

public class DMFromFolderToFolder28Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "凹地の分類コードに変更";
	/**
	 * Created on the first processDialog call and reused afterwards. process02 reads its values,
	 * so it must not be null when the process methods run.
	 */
	private DMFromFolderToFolder28Dialog dmFromFolderToFolder28Dialog;
	/**
	 * Used both as the shapefile's only field name and as the attribute set on each record, so the
	 * two must stay equal.
	 */
	private static final String FIELD_NAME_ELEVATION = "ELEVATION";
	private static final int DECIMAL_PLACE_1 = 1;
	public DMFromFolderToFolder28Action(final boolean isDummy, final AppMediator appMediator1) {
		super(MENU_NAME, isDummy, appMediator1);
	}
	/**
	 * Only ever sets hasLicense to true; either check is enough, and nothing here resets it to
	 * false.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_sairs_co_jp_20250709()) hasLicense = true;
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense)  {
			// Without a licence the user must confirm before going on; declining ends the action
			// before the dialog opens.
			final boolean isCancel = !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (isCancel) return false;
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog. Later calls only re-initialize it,
		// keeping its size and position.
		if (dmFromFolderToFolder28Dialog == null) {
			dmFromFolderToFolder28Dialog = new DMFromFolderToFolder28Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder28Dialog.initialize();
			dmFromFolderToFolder28Dialog.pack();
			dmFromFolderToFolder28Dialog.setLocationToCenter(landFrame);
		} else
			dmFromFolderToFolder28Dialog.initialize();
		dmFromFolderToFolder28Dialog.setVisible(true);
		if (!dmFromFolderToFolder28Dialog.isOK()) return false;
		final String openDm = dmFromFolderToFolder28Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		final File inputFolder = new File(openDm);
		if (!inputFolder.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + inputFolder + "]がありません");
			return false;
		}
		final String saveDm = dmFromFolderToFolder28Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		final File outputFolder = new File(saveDm);
		if (!outputFolder.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + outputFolder + "]がありません");
			return false;
		}
		// True only when the dialog was accepted and both the input and output folders exist.
		return true;
	}
	@Override
	public boolean process00(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d processArea3d) {
		process01(checkInfo1, checkInfo2, processArea3d);
		return true;
	}
	public void process01(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d processArea3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		// The counter is zeroed before and after the run, so a failed or earlier run cannot leak
		// its count into the next report.
		count_change_private = 0;
		try {
			process02(checkInfo1, checkInfo2, processArea3d);
		} finally {
			count_change_private = 0;
		}
	}
	/**
	 * Checks the dialog values again, because process00 can be reached without this run's checks.
	 * It reports errors to the log instead of showing dialogs.
	 */
	private void process02(final CheckInfo checkInfo1, final CheckInfo checkInfo2, final Rect3d processArea3d) {
		final String openDm = dmFromFolderToFolder28Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}
		final File inputFolder = new File(openDm);
		if (!inputFolder.exists()) {
			landReport.report(4, openDm + " 入力フォルダがありません");
			return;
		}
		///出力ファイル
		final String saveDm = dmFromFolderToFolder28Dialog.getSaveDm();
		File outputFolder = null;
		if (saveDm != null && saveDm.length() > 0) {
			outputFolder = new File(saveDm);
			if (!outputFolder.exists()) {
				landReport.report(4, "出力フォルダ[" + outputFolder + "]がありません");
				return;
			}
		}
		if (outputFolder == null) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		final double contourInterval = dmFromFolderToFolder28Dialog.getContourInterval();
		landReport.report(3, "入力フォルダ " + inputFolder.getAbsolutePath());
		landReport.report(3, "等高線の間隔 = " + contourInterval);
		landReport.report(3, "出力フォルダ " + outputFolder.getAbsolutePath());
		///SHPファイル
		File shpFile = null;
		String fullPath = null;
		fullPath = dmFromFolderToFolder28Dialog.getSaveShpDepression();
		// An empty shapefile path leaves shpFile null, which turns off shapefile output in
		// process03. A path without the shp extension gets it added, for example "out" becomes
		// "out.shp".
		if(fullPath != null && fullPath.length() > 0) {
			if (!StringUtil.isSameExtension(fullPath, "shp")) {
				fullPath += ".shp";
			}
			shpFile = new File(fullPath);
		}
		process03(inputFolder, outputFolder, shpFile, checkInfo1, checkInfo2);
		// Reports the count that process04 builds up through the shared field.
		landReport.report(3, "分類コードを変更した要素数 = " + Fmt.insertComma(count_change_private));
		appMediator.showReportLastRow();
	}
	private void process03(final File inputFolder, final File outputFolder, final File shpFile, final CheckInfo checkInfo1, final CheckInfo checkInfo2) {
		///全DMファイルのデータを読み込む
		final File[] files = DMFileUtil.listupDmFiles(inputFolder, landReport);
		if (files == null) {
			landReport.report(4, inputFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		final DMData[] dmData = new DMData[files.length];
		measureCountAll = files.length;
		int elementCount;
		for (int k = 0; k < files.length; k++) {
			elementCount = k;
			measureCountCurrent = elementCount;
			measureString0 = (1 + k) + " / " + files.length + " " + " " + files[k].getName();
			dmData[k] = DMReadAction.createDmData(files[k], appMediator);
			if (dmData[k] == null) return;
			elementCount = dmData[k].getElementCount();
			landReport.reportOpen(files[k], "要素数 = " + elementCount);
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
			if (measureCanceled) return;
		}
		///全DMファイルから等高線を集める
		final ArrayList<DMPolyline> dmPolylineArray = new ArrayList<DMPolyline>(1_000000);
		for (int i = 0; i < dmData.length; i++) {
			final DMPolyline[] dmPolyline1 = dmData[i].getDmPolylineArray();
			if (dmPolyline1 == null) continue;
			for (int j = 0; j < dmPolyline1.length; j++) {
				// Only polylines whose class code DMInfo counts as contour are kept. The same
				// objects, not copies, are gathered, so later code changes affect the loaded
				// files.
				if (DMInfo.isContour(dmPolyline1[j].getClassCode())) {
					dmPolylineArray.add(dmPolyline1[j]);
				}
			}
		}
		final DMPolyline[] dmPolyline1s = DMPolylineUtil.systemArraycopy(dmPolylineArray);
		// A null result is treated as meaning no contours were found in any file.
		if (dmPolyline1s == null) {
			landReport.report(4, "DMファイル全体に等高線がありません");
			return;
		}
		landReport.report(3, "等高線の総数 = " + Fmt.insertComma(dmPolyline1s.length));
		double zMax = Double.NEGATIVE_INFINITY;
		double zMin = Double.POSITIVE_INFINITY;
		double z = 0;
		// The range is taken from each contour's first Z only, so every contour is treated as flat
		// at that height.
		for (int i = 0; i < dmPolyline1s.length; i++) {
			z = dmPolyline1s[i].getFirstZ();
			if (z > zMax) zMax = z;
			if (z < zMin) zMin = z;
		}
		landReport.report(3, "等高線の標高値の最高値 = " + zMax);
		landReport.report(3, "等高線の標低値の最低値 = " + zMin);
		
		SHPData shpData = null;
		if (shpFile != null) {
			shpData = createShpData(shpFile);
		}
		///標高値毎に等高線を集めて凹地を探す
		int k;
		double elev0;
		double elev1, elev2;
		ArrayList<DMPolyline> algo00DMPolyline;
		Polyline3d[] polyline3dArray1;
		PolygonOutside[] polygonOutside1;
		SHPRecord shpRecord1;
		final double d = dmFromFolderToFolder28Dialog.getContourInterval();
		k = 0;//標高分析数
		// The number of steps is used only for the progress display. For example, zMin 100, zMax
		// 150 and d 5 give 10, while the loop itself runs k = 0 to 10, that is 100 to 150 m.
		measureCountAll = (int) ((zMax - zMin) / d);
		measureString0 = "標高値毎の処理 " + zMin + "m から " + zMax + "m";
		while (true) {
			elev0 = zMin + d * k;
			measureCountCurrent = k;
			measureString1 = "Z = " + elev0;
			// A window of ±1.0E-5 around the level absorbs floating-point error in zMin + d * k.
			// The loop ends once even the window's lower edge is above zMax.
			elev1 = elev0 - 1.0E-5;
			elev2 = elev0 + 1.0E-5;
			if (elev1 > zMax) break;
			algo00DMPolyline = new ArrayList<DMPolyline>(dmPolyline1s.length);
			for (int i = 0; i < dmPolyline1s.length; i++) {
				final double z1 = dmPolyline1s[i].getFirstZ();
				if (!(elev1 <= z1 && z1 <= elev2))	continue;
				algo00DMPolyline.add(dmPolyline1s[i]);
			}
			if (!algo00DMPolyline.isEmpty()) {
				polyline3dArray1 = process04(elev0, DMPolylineUtil.systemArraycopy(algo00DMPolyline), checkInfo1, checkInfo2);
				// A null result means no depression was found at this level, so no record is
				// added.
				if (polyline3dArray1 != null && shpData != null) {
					polygonOutside1 = PolygonCheckerUtil.createPolygonOutside(polyline3dArray1);
					if (polygonOutside1 != null) {
						///SHPファイルにポリゴンの外周を追加する
						shpRecord1 = shpData.createNewRecord();
						shpRecord1.setAttributeDouble(FIELD_NAME_ELEVATION, elev0);
						SHPRecordUtil.addPolygonOutside(shpRecord1, polygonOutside1);
						shpData.addRecord(shpRecord1);
					}
				}
				appMediator.updateMemoryStatus();
			}
			k++;//標高分析数
		}
		///DMファイルをディスクに書き込む
		if (outputFolder != null) {
			// Every input file is written under its own name in the output folder, whether or not
			// any codes in it changed.
			for (int i = 0; i < files.length; i++) {
				File outputFile = new File(outputFolder, files[i].getName());
				DMWriteUtil.saveDmfile(dmData[i], outputFile, hasLicense, landReport);
			}
        }
		// shpData is always created when shpFile is non-null, so the record count is safe to read
		// here. An empty shapefile is not written.
		if (shpFile != null) {
			elementCount = shpData.getRecordCountAlive();
			if (elementCount > 0) {
				final String message = "レコード数=" + Fmt.insertComma(elementCount);
				SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, message, !hasLicense);
			}
		}
	}
	private Polyline3d[] process04(double elev0, final DMPolyline[] dmPolyline1, final CheckInfo checkInfo1, final CheckInfo checkInfo2) {
	    Chk.wrt("DMFromFolderToFolder28Action::process04 " + "elev0 = " + elev0 + " " + "dmPolyline1.length = " + dmPolyline1.length);
		// The network joins this level's contour pieces into paths. Only closed paths are examined
		// below.
		NetPath[] netPath = DMPolylineUtil.createNetWork(dmPolyline1).getNetPath();
		if (netPath == null || netPath.length == 0) {
			ErrorLog.println("DMFromFolderToFolder28Action::process04 netPath is null");
			return null;
		}
	    Chk.wrt("DMFromFolderToFolder28Action::process04 " + "netPath.length = " + netPath.length);
		final ArrayList<Polyline3d> polyline3d1        = new ArrayList<Polyline3d>(netPath.length);
		for (int k = 0; k < netPath.length; k++) {
			if (!netPath[k].isClosed())	continue;
			Polyline3d polyline3d4 = netPath[k].createPolyline3d();
			boolean isFind = false;
			int     ｓennpuku = 0;
			// The first segment of the built loop is matched against each source contour in both
			// directions. If it runs against a contour's direction, the loop is reversed; if no
			// contour matches, the loop keeps its built direction.
			if (polyline3d4.size() >= 2) {
				final double[] x1 = polyline3d4.getX();
				final double[] y1 = polyline3d4.getY();
				for (int j = 0; j < dmPolyline1.length; j++) {
					final Polyline3d polyline3d5 = dmPolyline1[j].createPolyline3d();
					if (polyline3d5.hasSameSegment(x1[0], y1[0], x1[1], y1[1])) {
						isFind = true;
						ｓennpuku = 1;
						break;
					}
					if (polyline3d5.hasSameSegment(x1[1], y1[1], x1[0], y1[0])) {
						isFind = true;
						ｓennpuku = 0;
						break;
					}
				}
			}
			if (isFind) {
				if (ｓennpuku == 0) {
					Chk.wrt("DMFromFolderToFolder28Action::process04 reverse polyline3d1");
					polyline3d4.reverse();	//＜＜＜重要＞＞＞   輪廓線の進行方向を変えることにより、元の等高線の向き（空間の意味）を変えないようにする
				}
			} else {
				Chk.wrt("DMFromFolderToFolder28Action::process04 " + "isFind = " + isFind);
			}
			// This test runs after the optional reversal, so it sees the loop in the direction
			// taken from its source contour.
			if (polyline3d4.getArea2D() <= 0) continue;	//不正な閉線
			final NetNode[] netNode1 = netPath[k].getNetNode();
			boolean isDepression = false;
			// Every contour piece in the loop is remapped by a fixed offset of four: 7101→7105,
			// 7102→7106, 7103→7107, 7104→7108. A piece already remapped no longer matches any
			// case, so a piece shared by two loops is counted once.
			for (int j = 0; j < netNode1.length; j++) {
				final Object object1 = netNode1[j].getSource();
				if (!(object1 instanceof DMPolyline))				continue;
				final DMPolyline dmPolyline2 = (DMPolyline) object1;
				final int classCode = dmPolyline2.getClassCode();
				switch (classCode) {
				case 7101:	dmPolyline2.setClassCode(7105);	count_change_private++;	isDepression = true; break;
				case 7102:	dmPolyline2.setClassCode(7106);	count_change_private++;	isDepression = true; break;
				case 7103:	dmPolyline2.setClassCode(7107);	count_change_private++;	isDepression = true; break;
				case 7104:	dmPolyline2.setClassCode(7108);	count_change_private++;	isDepression = true; break;
				}
			}
			if (isDepression) {
				// The list and the check entry each get their own copy of the loop.
				polyline3d1.add((Polyline3d) polyline3d4.clone());
			}
			if (isDepression) {
				final Polyline3d[] polyline1 = {(Polyline3d) polyline3d4.clone()};
				final Point3d point3d = polyline1[0].getFirstPoint();
				// The inherited counter numbers each confirmation entry added to checkInfo2.
				consecutiveConfirm++;
				final String message = "分類コードを等高線から凹地に変更";
				checkInfo2.addInfo(consecutiveConfirm, message, polyline1[0], point3d, polyline1[0]);
			}
		}
		// Returns null when no loop at this level had a code changed.
		if (polyline3d1.isEmpty())	return null;
		return Polyline3dUtil.systemArraycopy(polyline3d1);
	}
    /**
     * Builds an editable shapefile model with one numeric field, ELEVATION, 6 wide with 1 decimal
     * place. Records are added later by process03.
     */
    private SHPData createShpData(final File saveShpFile) {
		final String[] fieldNameArray      = new String[1];
		final char[] fieldTypeArray      = new char[1];
		final int[] fieldLengthArray    = new int[1];
		final int[] fieldDecimalArray   = new int[1];
		final int[] fieldSubtypeArray   = null;
		final int[] fieldFlagArray      = null;
		int i = 0;
		fieldNameArray[i]              = FIELD_NAME_ELEVATION;
		fieldTypeArray[i]              = 'N';
		fieldLengthArray[i]            = 6;
		fieldDecimalArray[i]           = DECIMAL_PLACE_1;
		final SHPData shpData = new SHPData(
			15,
			saveShpFile.getName(),
			saveShpFile.getAbsolutePath(),
			fieldNameArray,
			fieldTypeArray,
			fieldLengthArray,
			fieldDecimalArray,
			fieldFlagArray,
			fieldSubtypeArray,
			landReport);
		shpData.setEditable();
		return shpData;
	}
	/**
	 * Count of pieces whose class code was changed. process04 increments it, process02 reports it,
	 * and process01 zeroes it.
	 */
	private int count_change_private = 0;
}
