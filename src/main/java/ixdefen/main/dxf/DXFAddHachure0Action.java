/*
 * Adds hachures (short tick lines) to contour polylines in DXF files, using a TIN read from a
 * folder of .txt files to find which side of each contour is higher. The dialog is created once
 * and reused, interactively by processDialog or without being shown by processDialogForBatch. The
 * run then goes from process00 down through process06. process02 checks the layers and the TIN
 * folder, and process03 resolves a single DXF file or a folder of .dxf files. process04 reads each
 * DXF and calls process05, which merges each selected layer's polylines and orients them with
 * higher ground on the right; process06 then places the ticks. The steps share the dialog, the
 * hasLicense flag, the consecutiveChecked counter and measureCanceled.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DXFファイルの等高線にケバを追加するアクション
 * 
 */
public class DXFAddHachure0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** MENU_NAME */
	private static final String MENU_NAME = "DXFの等高線にケバ";

	/** dxfAddHachure0Dialog DXFの等高線にケバのダイアログ */
	private DXFAddHachure0Dialog dxfAddHachure0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense
	 *            ライセンスの有無
	 * @param appMediator
	 *            アプリケーションの媒介
	 */
	public DXFAddHachure0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		// processCheckLicense can later set this flag to true but never back to false, so a
		// license given here is kept.
		this.hasLicense = hasLicense;
	}

	/**
	 * ライセンス確認をする
	 */
	private void processCheckLicense() {
		// Aerotechのオプションを確認する
		if (OptOpt.optionAerotech()) {
			// Either option alone grants the license.
			hasLicense = true;
		}
		// アプリのライセンス設定を確認する
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/*
	 * 【説明】ダイアログの処理をする。
	 */
	public boolean processDialog() {
		// ライセンス確認
		processCheckLicense();

		// Without a license the user must confirm to go on; declining cancels the action before
		// the dialog is shown.
		if (!hasLicense) {
			if (!appMediator
					.showConfirmDialog(MENU_NAME,
							"ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame(); // 地理コーチの親フレーム

		// The dialog is created, packed and centered only on the first call; later calls
		// re-initialize the same instance.
		if (dxfAddHachure0Dialog == null) {
			dxfAddHachure0Dialog = new DXFAddHachure0Dialog(MENU_NAME,
					className, null, appMediator);
			dxfAddHachure0Dialog.initialize();
			dxfAddHachure0Dialog.pack();
			dxfAddHachure0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfAddHachure0Dialog.initialize();
		}
		dxfAddHachure0Dialog.setVisible(true);

		// The result is only whether the user confirmed the dialog.
		if (!dxfAddHachure0Dialog.isOK())
			return false;

		return true;
	}

	/*
	 * 【説明】バッチの処理をする。
	 */
	public void processDialogForBatch(File file, Reportable reportable) {

		// ライセンス確認
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame(); // 地理コーチの親フレーム
		// The batch path builds the dialog the same way but never shows it; an existing dialog
		// first gets the batch file through updateIni, then initialize.
		if (dxfAddHachure0Dialog == null) {
			dxfAddHachure0Dialog = new DXFAddHachure0Dialog(MENU_NAME,
					className, file, appMediator);
			dxfAddHachure0Dialog.initialize();
			dxfAddHachure0Dialog.pack();
			dxfAddHachure0Dialog.setLocationToCenter(landFrame);
		} else { // 既存のダイアログの設定を更新する
			dxfAddHachure0Dialog.updateIni(true, file);
			dxfAddHachure0Dialog.initialize();
		}
	}

	/*
	 * 【説明】整合性診断
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d textRect) {
		// 測定
		process01(checkInfo, checkInfo2, textRect);

		// Always reports success, whatever process01 found.
		return true;
	}

	/*
	 * 【説明】測定する。
	 */
	public void process01(CheckInfo checkInfo, CheckInfo outsideCheckInfo,
			Rect3d textRect) {

		// An unlicensed run still goes on; the limit is applied when writing, through the
		// isAerotech flag in process04.
		if (!hasLicense)
			// ライセンスがなければその旨を報告する。
			landReport.report(4, menuName + " - ライセンスが設定されていません");

		process02(checkInfo, outsideCheckInfo, textRect);
	}

	/*
	 * 【説明】測定の実用処理をする。
	 */
	public void process02(CheckInfo checkInfo, CheckInfo outsideCheckInfo,
			Rect3d textRect) {

		// レイヤ名を収集する。
		String[] layerName = dxfAddHachure0Dialog.getLayerName();
		// A missing layer list stops the whole run; process05 reads the list again without a null
		// check and relies on this one.
		if (layerName == null) {
			landReport.report(4, "DXFのレイヤ名が指定されていません");
			return;
		}
		for (int ii = 0; ii < layerName.length; ii++) {
			landReport.report(3, "レイヤ名 = " + layerName[ii]);
		}
		// フォルダ(地盤TXT)を開く
		String openTinTxt = dxfAddHachure0Dialog.getOpenTinTxt(); // 入力フォルダ
		// An empty TIN folder setting ends the run without any report.
		if (openTinTxt == null || openTinTxt.length() == 0) {
			// ＴＩＮのフォルダが指定されていなければ何もしない
			return;
		} else {
			File openFolder = new File(openTinTxt);

			// フォルダ内に拡張子「.txt」のファイルがあるか。
			File[] listFiles = TXTFileUtil.listupTxtFiles(openFolder, landReport);
			if (listFiles == null) {
				landReport.report(4, "フォルダ「" + openTinTxt
						+ "」に拡張子.txtのファイルがありません");
				return;
			}
			int totalNumber = listFiles.length;
			landReport.report(3, "TIN(.txt)のファイル数 = "
					+ Fmt.insertComma(totalNumber));
			appMediator.showReportLastRow();

			// ＴＩＮと対象範囲を設定する。
			TriPointTile triPointTileTin = null;
			// In this mode the whole TIN is read once and shared by every DXF file; otherwise
			// triPointTileTin stays null and process04 reads a subset for each file.
			if (dxfAddHachure0Dialog.isTotalTriangleFew()) {
				triPointTileTin = TriPointTileUtil.readTinTxt(openFolder, this,
						landReport);
				if (triPointTileTin == null) {
					landReport.report(4, "フォルダ「" + openTinTxt
							+ "」からTIN(.txt)が取得できません");
					return;
				}
				landReport.report(3, "TIN(.txt)の三角ポリゴンの総数 = "
						+ Fmt.insertComma(triPointTileTin.size()));

				Rect3d rectTinTxt = triPointTileTin.getRect3d(); // 対象範囲
				Polyline3d rectTinTxt3d = rectTinTxt.createPolyline3dBox1();
				Point3d rectTinTxtPoint3d = rectTinTxt.createPoint3d();
				// consecutiveChecked is raised before each addInfo, so the entries are numbered in
				// sequence across all files.
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "TINのポリゴンの範囲",
						rectTinTxt3d, rectTinTxtPoint3d, rectTinTxt3d);
			}
			process03(openFolder, triPointTileTin, checkInfo, outsideCheckInfo,
					textRect);
		}
	}

	/*
	 * 【説明】測定の処理をする。
	 */
	public void process03(File openFolder, TriPointTile triPointTileTin,
			CheckInfo checkInfo, CheckInfo outsideCheckInfo, Rect3d textRect) {

		// フォルダまたはファイルが指定
		if (dxfAddHachure0Dialog.isFileOrFolderFile()) {
			// 入力ファイルを得る
			String openTxt = dxfAddHachure0Dialog.getOpenDxf();
			// The same getOpenDxf setting is read as a file here and as a folder in the other
			// branch.
			if (openTxt == null || openTxt.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			// ファイルが存在しなければ終了する
			File openFile = new File(openTxt);
			if (!openFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + openTxt
						+ "]がありません");
				return;
			}
			if (!openFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openTxt
						+ "]はファイルではありません");
				return;
			}
			landReport.report(3, "入力ファイル "
					+ openFile.getAbsolutePath());

			// In single-file mode the save setting is the output file path itself.
			String saveDxf = dxfAddHachure0Dialog.getSaveDxf(); // 出力ファイル
			File saveFile = new File(saveDxf);
			process04(openFile, openFolder, triPointTileTin, saveFile,
					checkInfo, outsideCheckInfo, textRect);
		} else {

			String openTxt = dxfAddHachure0Dialog.getOpenDxf();
			if (openTxt == null || openTxt.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			// フォルダが存在しなければ終了する
			File openDxfFolder = new File(openTxt);
			if (!openDxfFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openTxt
						+ "]がありません");
				return;
			}
			if (!openDxfFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openTxt
						+ "]はフォルダではありません");
				return;
			}

			// フォルダ内のファイルを得る
			File[] listFiles = openDxfFolder.listFiles();
			// A null list and an empty list both stop the run with the same warning.
			if (listFiles == null || listFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openTxt
						+ "]にファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ "
					+ openDxfFolder.getAbsolutePath());
			ArrayList<File> dxfFileList = new ArrayList<File>(listFiles.length);
			for (int ii = 0; ii < listFiles.length; ii++) {
				String fileName = listFiles[ii].getName();
				// Only entries with the dxf extension are kept; other files in the folder are
				// ignored.
				if (StringUtil.isSameExtension(fileName, "dxf"))
					dxfFileList.add(listFiles[ii]);
			}
			if (dxfFileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + openTxt
						+ "]には拡張子「.dxf」のファイルがありません");
				return;
			}
			// toArray gives Object[], so the elements are copied into a File[] for the loop below.
			Object[] dxfFileIs = dxfFileList.toArray();
			File[] dxfFiles = new File[dxfFileIs.length];
			System.arraycopy(dxfFileIs, 0, dxfFiles, 0, dxfFileIs.length);

			String saveDxf = dxfAddHachure0Dialog.getSaveDxf(); // 出力ファイル
			// In folder mode the save setting is a folder, and each output keeps its input file's
			// name.
			File saveDxfFolder = new File(saveDxf);
			// フォルダが存在しなければ終了する
			if (!saveDxfFolder.exists()) {
				appMediator.showWarningDialog("DXF出力のフォルダ["
						+ saveDxfFolder.getAbsolutePath() + "]がありません");
				return;
			}

			// The loop checks measureCanceled before each file, so the files after a cancel are
			// not processed.
			for (int ii = 0; ii < dxfFiles.length && !measureCanceled; ii++) {
				File saveFile = new File(saveDxfFolder, dxfFiles[ii].getName());
				process04(dxfFiles[ii], openFolder, triPointTileTin, saveFile,
						checkInfo, outsideCheckInfo, textRect);
			}
			if (measureCanceled)
				return;
		}
	}

	/*
	 * 【説明】ＤＸＦファイルをリードする。
	 * 
	 * @param openFile DXFの入力ファイル
	 * 
	 * @param openFolder TINのフォルダ
	 * 
	 * @param triPointTileTin TIN
	 * 
	 * @param saveFile DXFの出力ファイル
	 * 
	 * @param checkInfo 診断情報
	 * 
	 * @param outsideCheckInfo 追加の診断情報
	 * 
	 * @param textRect DXFの範囲で拡張する矩形
	 */
	private void process04(File openFile, File openFolder,
			TriPointTile triPointTileTin, File saveFile, CheckInfo checkInfo,
			CheckInfo outsideCheckInfo, Rect3d textRect) {
		// Sets the progress label for the file being read.
		measureString0 = "リード " + openFile.getAbsolutePath();

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openFile, true,
				appMediator);
		// An unreadable DXF is skipped, and the folder loop goes on with the next file.
		if (dxfData == null)
			return;

		landReport.reportOpen(openFile);

		// DXFの範囲
		Rect3d rectDxf = dxfData.getBoundingBox();
		// textRect grows to the union of every DXF extent processed in this run.
		textRect.expand(rectDxf);

		Polyline3d rectDxf3d = rectDxf.createPolyline3dBox1();
		Point3d rectDxfPoint3d = rectDxf.createPoint3d();

		String warning = openFile.getName() + "のエンティティの範囲";

		// Example: minX 100 and maxX 350.5 give 東西=250.500, with three decimals.
		double dxfWidth = rectDxf.maxX - rectDxf.minX;
		warning += " 東西=" + Fmt.fmt(dxfWidth, 3);
		double dxfHeight = rectDxf.maxY - rectDxf.minY;
		warning += " 南北=" + Fmt.fmt(dxfHeight, 3);

		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, warning, rectDxf3d,
				rectDxfPoint3d, rectDxf3d);

		// The TIN subset has a margin of 1 on each side: a DXF box (100,200)-(300,400) reads TIN
		// triangles in (99,199)-(301,401). The reassignment below is local, so the next file again
		// gets null from process03 and reads its own subset.
		if (triPointTileTin == null) {
			// DXFの範囲より1広い範囲のTIN(.txt)を読む
			TriPointTile localTriPointTile = TriPointTileUtil.readTinTxtInRectangle(
				openFolder, false,
				new Rect2d(rectDxf.minX - 1d, rectDxf.minY - 1d,
					rectDxf.maxX + 1d, rectDxf.maxY + 1d), this,
				appMediator.getLandFrame(), landReport);

			if (localTriPointTile == null) {
				landReport.report(4, "フォルダ「"
						+ openFolder.getAbsolutePath() + "」からTIN(.txt)が取得できません");
				return;
			}

			Rect3d rectDem = localTriPointTile.getRect3d(); // 対象範囲
			Polyline3d rectDem3d = rectDem.createPolyline3dBox1();
			Point3d rectDemPoint3d = rectDem.createPoint3d();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, openFile.getName()
					+ "について、リードしたTINのポリゴンの範囲", rectDem3d, rectDemPoint3d,
					rectDem3d);

			landReport.report(3, "TIN(.txt)の三角ポリゴンの総数 = "
					+ Fmt.insertComma(localTriPointTile.size()));

			triPointTileTin = localTriPointTile;
		}
		// ケバを発生させる。
		int occurNumHatch = process05(dxfData, triPointTileTin, checkInfo,
				outsideCheckInfo);

		// The file is written only if at least one hachure was added; a DXF with no hachures
		// produces no output, even if its contours were merged.
		if (occurNumHatch > 0) {
			// ＤＸＦデータに範囲を設定する。
			dxfData.updateDataRect();

			ArrayList dxfEntityArray[][] = null;
			// isAerotech is true exactly when there is no license; writeToFile receives it, and
			// the confirm message says only part of the data is then saved.
			boolean isAerotech = !hasLicense;
			// ＤＸＦファイルを作成する。
			if (dxfData.writeToFile(saveFile.getAbsolutePath(), dxfEntityArray,
					isAerotech, landReport)) {
				// The save is reported only if writeToFile returns true.
				landReport.reportSave(saveFile, "追加したケバの数=" + Fmt.insertComma(occurNumHatch));
				appMediator.showReportLastRow();
			}
		}
	}

	/*
	 * 【説明】ケバを発生させる。
	 * 
	 * @param dxfData DXF
	 * 
	 * @param triPointTileTin TIN
	 * 
	 * @param checkInfo 診断情報
	 * 
	 * @param outsideCheckInfo 追加の診断情報
	 */
	private int process05(DXFData dxfData, TriPointTile triPointTileTin,
			CheckInfo checkInfo, CheckInfo outsideCheckInfo) {
		int occurNumHatch = 0;

		// A DXF with no layers yields zero hachures, so process04 writes nothing.
		DXFLayer dxfLayerArray[] = dxfData.getDxfLayer();
		if (dxfLayerArray == null)
			return occurNumHatch;

		// レイヤで回す。
		String[] layerName = dxfAddHachure0Dialog.getLayerName();
		// Layer names are matched case-insensitively against every selected name, so "Contour"
		// matches "CONTOUR".
		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			String dxfLayerName = dxfLayerArray[ii].getLayerName();
			boolean isLayerContain = false;
			for (int kk = 0; kk < layerName.length; kk++) {
				int comp = dxfLayerName.compareToIgnoreCase(layerName[kk]);
				if (comp == 0)
					isLayerContain = true;
			}
			if (isLayerContain) {
				// レイヤポリライン
				DXFPolyline dxfPolylineArray[] = dxfLayerArray[ii]
						.getPolylineArray();
				if (dxfPolylineArray != null) {

					// ネットワークを作成する。
					NetPath netPathArray[] = DXFPolylineUtil
							.createNetWork(dxfPolylineArray).getNetPath(); // ネットパス

					Chk.wrt("DXFAddHachure0Action::process05 layer=["
							+ dxfLayerArray[ii].getLayerName()
							+ "] dxfPolyline.length="
							+ dxfPolylineArray.length + " netPath.lengt="
							+ netPathArray.length);
					for (int jj = 0; jj < netPathArray.length; jj++) {
						Polyline3d polyline3d = netPathArray[jj]
								.createPolyline3d();

						// 等高線をTINの高い方向とする
						int side = triPointTileTin.whichSideIsHigh(polyline3d);
						if (side == 1) { // 右が高い
							// 当初の通り
						} else if (side == -1) { // 左が高い
							polyline3d.reverse();
						} else
							Chk.wrt("DXFAddHachure0Action::process05 side status = "
									+ side);

						// 接続されたポリラインを追加する。
						dxfData.addPolyline(polyline3d, dxfLayerName);

						// Hachures are generated only for contours with a known orientation.
						if (side == 1
								|| side == -1)
							// ケバを発生させる。
							occurNumHatch += process06(dxfLayerName, polyline3d,
									dxfData, triPointTileTin, checkInfo,
									outsideCheckInfo);
					}
					// The original pieces are marked deleted only after all merged paths are
					// added, so the merged lines take their place.
					for (int jj = 0; jj < dxfPolylineArray.length; jj++)
						dxfPolylineArray[jj].setDeleted(true);
				}
			}
		}
		return occurNumHatch;
	}

	/*
	 * 【説明】ケバを発生させる
	 * 
	 * @param dxfLayerName DXFレイヤ名
	 * 
	 * @param polyline3d3d ポリラインの3D
	 * 
	 * @param dxfData DXF
	 * 
	 * @param triPointTileTin TIN
	 * 
	 * @param checkInfo 診断情報
	 * 
	 * @param outsideCheckInfo 追加の診断情報
	 * 
	 * @return 発生したケバの数
	 */
	private int process06(String dxfLayerName, Polyline3d polyline3d3d,
			DXFData dxfData, TriPointTile triPointTileTin,
			CheckInfo checkInfo, CheckInfo outsideCheckInfo) {
		double hachureInterval = dxfAddHachure0Dialog.getHachureInterval(); // ケバの間隔
		double hachureLength = dxfAddHachure0Dialog.getHachureLength(); // ケバの長さ
		boolean hachureDirectionOrthogonal = dxfAddHachure0Dialog
				.isHachureDirectionOrthogonal(); // ケバの向き　線に直交
		dxfAddHachure0Dialog.isHachureDirectionsSeepest();

		double length = polyline3d3d.getLength2D(); // 中心線のポリラインの長さ
		// Example: length 95 and interval 10 give 9 sections of about 10.56, with ticks from about
		// 5.28 to about 89.72. A line shorter than the interval gets one tick at its midpoint.
		int number = (int) (length / hachureInterval); // ケバ選定候補の数（現実のポリライン）
		if (number <= 0)
			number = 1;
		double sectionLength = length / number; // 区間の長さ
		double length_2 = sectionLength / 2d; // 区間の長さの半値
		int occurNumHatch = 0; // 発生したケバの数
		for (int ii = 0; ii < number; ii++) {
			// Each tick sits at the middle of its section, not at the section's boundaries.
			double distance = sectionLength * ii + length_2;
			Point3d point3d0 = polyline3d3d.getPointDistance2D(distance); // 座標を抽出
			// A null point stops the ticks for this polyline, but the ticks already added are kept
			// and counted.
			if (point3d0 == null) {
				ErrorLog.println(
						"DXFAddHachure0Action::process06 point3d0 is null for ii=" + ii);
				break;
			}
			// 対のポイントを計算する
			Point3d point3d1 = null; // 対のポイント
			if (hachureDirectionOrthogonal) { // ケバの向き　線に直交
				// Geom2d returns its point through the static intersectionX and intersectionY
				// fields, so they must be read right after this call. A failure ends the ticks for
				// this polyline.
				if (!Geom2d.getPerpendicularPoint(polyline3d3d.size(),
						polyline3d3d.getX(), polyline3d3d.getY(), distance,
						true, hachureLength)) {
					ErrorLog.println(
							"DXFAddHachure0Action::process06 point3d0 is null for ii="
									+ ii);
					break;
				}
				// The foot point keeps point3d0's height.
				point3d1 = new Point3d(Geom2d.intersectionX,
						Geom2d.intersectionY, point3d0.z);
			} else {
				// 最急勾配の向きを得る
				Point3d point3d = (Point3d) point3d0.clone();
				Vector3d vMostSlope = new Vector3d();
				Vector3d vector3d = triPointTileTin.getGetMostSlopeVector(
						true, point3d, vMostSlope);
				// When no slope is found at this point, only this tick is skipped and the loop
				// moves on to the next section.
				if (vector3d == null)
					continue;

				// ポリゴンの勾配の平面ベクトルの正規化
				Vector2d v2 = new Vector2d(vMostSlope.x, vMostSlope.y);
				// Normalizing makes the tick exactly hachureLength long: slope (3,4) becomes
				// (0.6,0.8), and length 2 gives the offset (1.2,1.6).
				v2.normalize();

				// point3d0から最急勾配の向きにケバの長さだけ進めた点
				double xDir = hachureLength * v2.x;
				double yDir = hachureLength * v2.y;
				point3d1 = new Point3d(point3d0.x + xDir, point3d0.y + yDir,
						point3d0.z);
			}

			// ２つの点を保存する。
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d0.x, point3d0.y, point3d0.z);
			// Both ends take point3d0's height, so every tick is level in the DXF.
			polyline3d.add(point3d1.x, point3d1.y, point3d0.z);
			dxfData.addPolyline(polyline3d, dxfLayerName);

			// 発生したケバ数を更新する
			occurNumHatch++;
		}
		return occurNumHatch;
	}
}
