/*
 * Runs the second DM road check, which finds where line segments of polylines with selected class
 * codes overlap segments of other polylines. processDialog or processDialogForBatch prepares the
 * shared dialog, and process00 then calls process01, process02, process10 and process11 in turn.
 * process02 takes DM data either from the open data or from a path given in the dialog. process10
 * keeps only polylines whose class code is listed and indexes their segments in a tile. process11
 * then compares each segment with nearby segments and adds one warning per distinct overlapping
 * stretch to the check info.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * DM電子データ 道路チェック2 処理クラス
 */
public class DMRoadCheck2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	//メニュー名称
	private static final String MENU_NAME = "道路チェック2";
	// 許容差(mm)
	private static final double TOLERANCE_MILLI_METER = 0.001;
	private DMRoadCheck2Dialog dmRoadCheck2Dialog;

	/**
	 * コンストラクター
	 */
	public DMRoadCheck2Action(boolean hasAccessory, AppMediator appMediator) {
		super(MENU_NAME, hasAccessory, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so a license found once stays
	 * recorded for this action.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * ダイアログを処理する
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm going on; declining ends the action before the
		// dialog is built.
		processCheckLicense();
		if (!this.hasLicense) {
			boolean isContinue = appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、結果の一部を改変します");
			if (!isContinue) {
				//継続しない
				return false;
			}
		}
		String appName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls just
		// re-initialize the same instance, so its position and size are kept.
		if (dmRoadCheck2Dialog == null) {
			dmRoadCheck2Dialog = new DMRoadCheck2Dialog(
				MENU_NAME, appName, null, appMediator);
			dmRoadCheck2Dialog.initialize();
			dmRoadCheck2Dialog.pack();
			dmRoadCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmRoadCheck2Dialog.initialize();
		}
		// ダイアログを表示する
		dmRoadCheck2Dialog.setVisible(true);

		if (!dmRoadCheck2Dialog.isOK()) {
			// 中止で戻る
			return false;
		}

		return true;
	}

	/**
	 * ダイアログを処理する(Batch用)
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String appName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmRoadCheck2Dialog == null) {
			dmRoadCheck2Dialog = new DMRoadCheck2Dialog(MENU_NAME, appName, iniFile, appMediator);
			dmRoadCheck2Dialog.initialize();
			dmRoadCheck2Dialog.pack();
			dmRoadCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must load the new ini file before initialize so the settings come
			// from that file.
			dmRoadCheck2Dialog.updateIni(true, iniFile);
			dmRoadCheck2Dialog.initialize();
		}
	}

	/**
	 * 処理開始
	 */
	@Override
	public boolean process00(
		final CheckInfo checkInfo, final CheckInfo tinCheckInfo,
		final GeoStateEdit geoStateEdit) {

		// 処理01
		process01(checkInfo, tinCheckInfo);

		return true;
	}

	/**
	 * 処理01
	 */
	private void process01(CheckInfo dmCheckInfo, CheckInfo tinCheckInfo) {

		// A missing license is only reported here; the check itself still runs.
		if (!this.hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// 処理02
		process02(dmCheckInfo, tinCheckInfo);
	}

	/**
	 * 処理02
	 */
	private void process02(CheckInfo dmCheckInfo, CheckInfo tinCheckInfo) {

		// DM電子データの入力フォルダ
		final boolean dmDataMemory = dmRoadCheck2Dialog.isDmDataMemory();
		final boolean dmDataStorage = dmRoadCheck2Dialog.isDmDataStorage();
		// Only dmDataMemory decides the source below; dmDataStorage is just reported.
		landReport.report(3, "開いているDM = " + dmDataMemory);
		landReport.report(3, "フォルダ指定 = " + dmDataStorage);

		DMData[] dmDataArray = null;

		// Open DM data is used as is; otherwise the dialog's path is listed for DM files, which
		// are read into new DMData, and any missing input ends the check with a report.
		if (dmDataMemory) {
			dmDataArray = appMediator.getDmDataArray();
			if (dmDataArray == null || dmDataArray.length == 0) {
				landReport.report(4, "開いてあるDMデータがありません");
				return;
			}
		} else {
			String openDm = dmRoadCheck2Dialog.getOpenDm();
			if (openDm == null || openDm.length() == 0) {
				landReport.report(4, "DMの入力ファイルが指定されていません");
				return;
			}
			File openFile = new File(openDm);
			if (!openFile.exists()) {
				landReport.report(4,
					openDm + "　ファイルがありません");
				return;
			}
			File[] files = DMFileUtil.listupDmFiles(openFile, landReport);
			if (files == null) {
					landReport.report(4,
						openFile.getAbsolutePath() + "に.dmあるいは.kihがありません");
					return;
			}
			dmDataArray =
				DMReadAction.createDmData(files, true, appMediator);
			if (dmDataArray == null) {
				return;
			}
		}

		// 処理10
		if (dmRoadCheck2Dialog.isCheckSegmentOverlap()) {
			process10(dmDataArray, dmCheckInfo, tinCheckInfo);
		}
	}

	/**
	 * 処理10 - 線分の重複チェック
	 */
	private void process10(DMData[] dmDataArray, CheckInfo dmCheckInfo, CheckInfo tinCheckInfo) {

		// A null code list ends the check; getCheckSegmentOverlap is handed landReport.
		final int[] SEGMENT_OVERLAP_CODE =
			dmRoadCheck2Dialog.getCheckSegmentOverlap(landReport);
		if (SEGMENT_OVERLAP_CODE == null) {
			return;
		}
		landReport.report(3, "線分の重複をチェック 分類コード ...");
		for (int i = 0; i < SEGMENT_OVERLAP_CODE.length; i++) {
			String codeName = DMInfo.getCodeName(SEGMENT_OVERLAP_CODE[i], true, true);
			landReport.report(3, " " + SEGMENT_OVERLAP_CODE[i] + " " + codeName);
		}

		// 指定された分類コードの DMPolyline配列 をもとめる
		final ArrayList<DMPolyline> arrayList = new ArrayList<DMPolyline>(10000);

		// Linear scan: a polyline is kept when its class code equals any listed code, so the cost
		// grows with polylines times codes; data with no polyline array is skipped.
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			DMData dmData = dmDataArray[ii];
			DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
			if (dmPolylineArray == null) {
				continue;
			}
			for (int kk = 0; kk < dmPolylineArray.length; kk++) {
				final DMPolyline dmPolyline = dmPolylineArray[kk];
				final int classCode = dmPolyline.getClassCode();
				boolean isAdd = false;
				for (int jj = 0; jj < SEGMENT_OVERLAP_CODE.length; jj++) {
					if (SEGMENT_OVERLAP_CODE[jj] == classCode) {
						isAdd = true;
						break;
					}
				}
				if (isAdd) {
					arrayList.add(dmPolyline);
				}
			}
		}
		Chk.wrt("DMRoadCheck2Action ::process10 arrayList.size = " + arrayList.size());

		if (arrayList.isEmpty()) {
			landReport.report(6,
				"真幅道路などの道路の要素がありません");
			return;
		}
		final DMPolyline[] dmPolylineArray = DMPolylineUtil.systemArraycopy(arrayList);
		landReport.report(3,
			"真幅道路などの道路の要素数 = " + Fmt.insertComma(dmPolylineArray.length));

		// CheckSegmentTileの中に、
		// dmData.getDmPolylineArray() をとおしてでてくる
		// x, y, z を 含む線分を配列に格納する
		final CheckSegmentTile checkSegmentTile =
			DMPolylineUtil.createCheckSegmentTile(dmPolylineArray);

		Rect2d locationRect = DMPolylineUtil.createRect2d(dmPolylineArray);
		// A separate tile over the same extent records overlap stretches already reported, so a
		// stretch seen again from the other polyline's side is not reported twice.
		final CheckSegmentTile resultSegmentTile =
			new CheckSegmentTile(locationRect, dmPolylineArray.length);
		// measureCountAll, measureCountCurrent and measureString1 feed progress display; for 120
		// polylines the text runs from "1 / 120" to "120 / 120".
		measureCountAll = dmPolylineArray.length;

		for (int ii = 0; ii < dmPolylineArray.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + dmPolylineArray.length;
			process11(dmPolylineArray[ii], checkSegmentTile, resultSegmentTile, dmCheckInfo, tinCheckInfo);
		}
	}

	/**
	 * 処理11
	 */
	private void process11(
		final DMPolyline dmPolyline,
		final CheckSegmentTile checkSegmentTile,
		final CheckSegmentTile resultSegmentTile,
		final CheckInfo dmCheckInfo,
		final CheckInfo tinCheckInfo) {

		final int count = dmPolyline.getCount();
		final double[] xList = dmPolyline.getX();
		final double[] yList = dmPolyline.getY();
		final double[] zList = dmPolyline.getZ();

		// 対象ポイント列をチェック
		for (int ii = 0, kk = ii + 1; kk < count; ii++, kk++) {
			Rect2d rect = new Rect2d();
			rect.expand(xList[ii], yList[ii]);
			rect.expand(xList[kk], yList[kk]);
			rect.minX -= TOLERANCE_MILLI_METER;
			rect.minY -= TOLERANCE_MILLI_METER;
			rect.maxX += TOLERANCE_MILLI_METER;
			rect.maxY += TOLERANCE_MILLI_METER;

			// 対象点列を包含する矩形に掛かる線分をピックアップ
			final Segment3p[] segment3pArray = checkSegmentTile.pickSegmentByRectangle(
				rect.minX, rect.minY, rect.maxX, rect.maxY);
			// A null pick logs an error and abandons the rest of this polyline, not just this
			// segment.
			if (segment3pArray == null) {
				ErrorLog.println("DMRoadCheck2Action::process11 segment3p is null");
				return ;
			}
			// Fewer than two picked segments are skipped without comparison.
			if (segment3pArray.length <= 1) {
				continue;
			}

			// 道路チェックロジック
			for (int jj = 0; jj < segment3pArray.length; jj++) {
				DMPolyline sourcePolyline = (DMPolyline) segment3pArray[jj].getSource();
				// Identity comparison skips every segment of the polyline being checked, so
				// overlaps within one polyline are never reported.
				if (sourcePolyline == dmPolyline) {
					continue;
				}
				Point3d startPoint = segment3pArray[jj].getInit();
				Point3d endPoint = segment3pArray[jj].getTerm();

				if (Geom2d.getOverlap(
					xList[ii], yList[ii], xList[kk], yList[kk],
					startPoint.x, startPoint.y, endPoint.x, endPoint.y,
					false)) {

					//重複区間のエラーを追加する。
					final int classCode1 = dmPolyline.getClassCode();
					final int classCode2 = sourcePolyline.getClassCode();
					final String codeName1 = DMInfo.getCodeName(dmPolyline);
					final String codeName2 = DMInfo.getCodeName(sourcePolyline);
					final int recogNumber1 = dmPolyline.getRecogNumberInt();
					final int recogNumber2 = sourcePolyline.getRecogNumberInt();
					final int hiddenKind1 = dmPolyline.getHiddenKind();
					final int hiddenKind2 = sourcePolyline.getHiddenKind();
					Chk.wrt("DMRoadCheck2Action::process11 find ii=" + ii + " kk=" + jj);

					// Geom2d.getOverlap leaves the overlap's bounds in static fields as fractions
					// along segment ii-kk; they must be read right after the call, before another
					// Geom2d call can change them.
					double xs = Geom2d.parameterS;
					double xt = Geom2d.parameterT;

					double x1s = xList[ii];
					double y1s = yList[ii];
					double z1s = zList[ii];
					double x2s = xList[kk];
					double y2s = yList[kk];
					double z2s = zList[kk];
					// Interpolates the overlap ends on this polyline's segment, z included; for a
					// segment from (0,0,0) to (4,0,8) with fractions 0.25 and 0.75 the stretch
					// runs from (1,0,2) to (3,0,6).
					double x1 = x1s + (x2s - x1s) * xs;
					double y1 = y1s + (y2s - y1s) * xs;
					double z1 = z1s + (z2s - z1s) * xs;
					double x2 = x1s + (x2s - x1s) * xt;
					double y2 = y1s + (y2s - y1s) * xt;
					double z2 = z1s + (z2s - z1s) * xt;

					// Only 2D coordinates are compared, so stretches matching in x and y but
					// differing in z count as the same.
					if (!resultSegmentTile.hasSameSegment(
						x1, y1, x2, y2, false)) {
						// 対象ポイント列の線分が重複していないか
						resultSegmentTile.addSegment(x1, y1, z1, x2, y2, z2, null);

						String warningMsg = "線分の重複";
						warningMsg += " " + classCode1 + "(" + codeName1 + ")";
						warningMsg += " 要素識別番号=" + recogNumber1;
						warningMsg += " 間断区分=" + hiddenKind1;
						warningMsg += " " + classCode2 + "(" + codeName2 + ")";
						warningMsg += " 要素識別番号=" + recogNumber2;
						warningMsg += " 間断区分=" + hiddenKind2;

						// The warning is placed at the stretch's midpoint and carries the stretch
						// as a two-point polyline for display.
						Point3d point3d =
							new Point3d((x1 + x2) / 2.0, (y1 + y2) / 2.0, (z1 + z2) / 2.0);
						Polyline3d polyline3d = new Polyline3d(2);
						polyline3d.add(x1, y1, z1);
						polyline3d.add(x2, y2, z2);

						// consecutiveChecked gives each warning the next serial number, shared
						// with any other warnings added by this action.
						consecutiveChecked++;
						dmCheckInfo.addInfo(consecutiveChecked, warningMsg, dmPolyline, point3d, polyline3d);
					}
				}
			}
		}
	}

}
