/*
 * Corrects TIN triangle text files: every .txt file in a chosen folder is read, a chosen set of
 * corrections is applied in a fixed order, and each result is written under the same body name
 * into an output folder. processDialog, or processDialogForBatch in batch use, prepares the shared
 * dialog. process00 then runs a chain, process01 to process04, that reports the options, checks
 * the paths, reads the files and runs the steps. Each step takes and returns one TriPoint array
 * per file, indexed like the file list, and returns null once measureCanceled is set. The steps
 * update the inherited measure fields for progress.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.TriPointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** 補正
 * 補正 */
public class TINTxtToCorrect0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 動作名 */
	private static final String MENU_NAME = "TIN(.txt)を補正";

	/** 面積が0の三次元の三角形 */
	private static final double SMALL_AREA_3D = 0.000001;

	/** 面積が0の二次元の三角形 */
	private static final double SMALL_AREA_2D = 0.000001;

	/** Z値が0の時、補正しない */
	private static final boolean SKIP_ELEVATION_ZERO = true;

	/** 3 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログ */
	private TINTxtToCorrect0Dialog tinTxtToCorrect0Dialog = null;

	/**
	 * 補正
	 * @param m_isTest テストであるか
	 * @param m_appMediator アプリのメディエータ
	 */
	public TINTxtToCorrect0Action(final boolean m_isTest,
			final AppMediator m_appMediator) {
		super(MENU_NAME, m_isTest, m_appMediator);
	}

	/**
	 * ライセンスが設定されているか
	 */
	private void processCheckLicense() {

		// Only sets the flag, never clears it, so a license seen once stays recorded for the life
		// of this action.
		if (AppOpt.isLicenseOK()) {

			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		// ライセンスが設定されているかを確認する
		processCheckLicense();

		// ライセンスが設定されていない場合、一部の情報を改変します
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) {

			// Declining the confirmation ends the action before the dialog is built or shown.
			return false;
		}

		// このクラスの名前
		final String actionName = Util.getClassName();

		// ランドのフレーム
		final LandFrame landFrame = appMediator.getLandFrame();

		// Built, packed and centred only once; initialize runs on every call so a reused dialog is
		// refreshed.
		if (tinTxtToCorrect0Dialog == null) {

			tinTxtToCorrect0Dialog = new TINTxtToCorrect0Dialog(MENU_NAME,
					actionName, null, appMediator);

			// ダイアログ初期設定
			tinTxtToCorrect0Dialog.initialize();

			// Packing first gives the dialog its final size, which centring on the frame needs.
			tinTxtToCorrect0Dialog.pack();

			// ダイアログをランドの中央に配置する
			tinTxtToCorrect0Dialog.setLocationToCenter(landFrame);

		} else {

			// ダイアログ初期設定
			tinTxtToCorrect0Dialog.initialize();
		}

		// ダイアログを可視化する
		tinTxtToCorrect0Dialog.setVisible(true);

		// ＯＫボタン以外が押された時
		if (!tinTxtToCorrect0Dialog.isOK()) {

			return false;
		}

		// Only an OK press lets the caller go on to processing.
		return true;
	}

	/**
	 * ダイアログのインスタンスを使い回します。
	 *
	 * @param checkProperty0
	 *            ファイルの先頭
	 * @param repo
	 *            報告
	 */
	public void processDialogForBatch(final File checkProperty0,
			final Reportable repo) {

		// ライセンスが設定されているかを確認する
		processCheckLicense();

		// このクラスの名前
		final String actionName = Util.getClassName();

		// ランドのフレーム
		final LandFrame landFrame = appMediator.getLandFrame();

		// Same lazy creation as processDialog, but the dialog is never made visible. On reuse,
		// updateIni reloads settings from checkProperty0 before initialize, so each batch file
		// gets its own conditions.
		if (tinTxtToCorrect0Dialog == null) {

			tinTxtToCorrect0Dialog = new TINTxtToCorrect0Dialog(menuName,
					actionName,
					checkProperty0,
					appMediator);

			// ダイアログ初期設定
			tinTxtToCorrect0Dialog.initialize();

			tinTxtToCorrect0Dialog.pack();

			// ダイアログをランドの中央に配置する
			tinTxtToCorrect0Dialog.setLocationToCenter(landFrame);

		} else {

			// 条件設定を更新する
			tinTxtToCorrect0Dialog.updateIni(true, checkProperty0);

			// ダイアログ初期設定
			tinTxtToCorrect0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo reInfo,
			final Rect3d measureArea) {

		// The work result is not passed back; this always returns true.
		this.process01(checkInfo, reInfo, measureArea);

		return true;
	}

	/**
	 * A missing license is only reported; processing continues, and hasLicense is later handed to
	 * the writer.
	 */
	public void process01(final CheckInfo checkinfo, final CheckInfo reinfo,
			final Rect3d measureArea) {

		// ライセンスが設定されていない場合
		if (!hasLicense) {

			// レポート
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// Chain continues unconditionally into option reporting.
		this.process02(checkinfo, reinfo,
				measureArea);
	}

	/**
	 * 条件を報告する
	 *
	 * @param checkInfo0
	 * @param reInfo
	 * @param measureArea0
	 */
	private void process02(final CheckInfo checkInfo0, final CheckInfo reInfo,
			final Rect3d measureArea0) {

		// These flags are read only to report them at level 3; process04 asks the dialog again
		// when deciding which steps run.
		boolean processUpDownVertex;

		processUpDownVertex = tinTxtToCorrect0Dialog
				.isProcessUpDownVertex();

		landReport.report(3,
				"三角形の頂点のZ値を上下する = " + processUpDownVertex);

		boolean deleteZeroArea3D;

		deleteZeroArea3D = tinTxtToCorrect0Dialog.isDeleteZeroArea3D();

		landReport.report(3,
				"三次元の面積がゼロの三角形を削除する = " + deleteZeroArea3D);

		boolean deleteZeroArea2D;

		deleteZeroArea2D = tinTxtToCorrect0Dialog.isDeleteZeroArea2D();

		landReport.report(3,
				"二次元の面積がゼロの三角形を削除する = " + deleteZeroArea2D);

		boolean processDeleteSameTriangle;

		processDeleteSameTriangle = tinTxtToCorrect0Dialog
				.isProcesDeletesSameTriangle();

		landReport.report(3,
				"同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する = "
						+ processDeleteSameTriangle);

		boolean processFillTriangleHole;

		processFillTriangleHole = tinTxtToCorrect0Dialog
				.isProcessFillTriangleHole();

		landReport.report(3,
				"三角形の穴を埋める = " + processFillTriangleHole);

		this.process03(checkInfo0, reInfo, measureArea0);
	}

	/**
	 * 範囲指定のファイルとTIN(.txt)のフォルダを確認する
	 *
	 * @param checkInfo0
	 * @param reInfo
	 * @param measureArea0
	 */
	private void process03(final CheckInfo checkInfo0, final CheckInfo reInfo,
			final Rect3d measureArea0) {

		// Stays null when the dialog gives no range file, in which case no tile is built.
		File triPointTilePath = null;

		// 範囲指定のファイル、対話モード = ダイアログの値
		final String triPointTilePathStr = tinTxtToCorrect0Dialog
				.getOpenFile();

		// 範囲指定のファイルを読み込む場合
		if (triPointTilePathStr != null && triPointTilePathStr.length() > 0) {

			// A given but missing range file stops the whole action.
			triPointTilePath = new File(triPointTilePathStr);

			// 存在チェック
			if (!triPointTilePath.exists()) {

				landReport.report(4, "範囲指定のファイル「"
						+ triPointTilePathStr + "」がありません");
				return;
			}
		}

		// 座標系
		final int coordSystem = tinTxtToCorrect0Dialog.getCoordSystemNumber();

		TriPointTile triPointTile = null;

		if (triPointTilePath != null) {

			// A null tile also stops the action.
			triPointTile = DifferentExtensions.createTriPointTile(2,
					triPointTilePath.getAbsolutePath(), coordSystem, checkInfo0,
					appMediator);

			if (triPointTile == null) {

				return;
			}

			appMediator.showReportLastRow();
		}

		// TIN(.txt)のフォルダ
		final String openTxtStr = tinTxtToCorrect0Dialog.getOpenTxt();
		// A missing TIN folder is reported and stops processing.
		final File openTxt = new File(openTxtStr);
		if (!openTxt.exists()) {

			landReport.report(4,
					"TIN(.txt)のフォルダ「" + openTxtStr + "」がありません");

			return;
		}

		// TIN(.txt)のファイルを一覧する
		final File[] files = TXTFileUtil.listupTxtFiles(openTxt, landReport);
		// A null file list stops processing.
		if (files == null) {
			return;
		}

		// The tile is passed on together with the file list.
		this.process04(files, triPointTile, checkInfo0, reInfo);
	}

	/**
	 * ＴＩＮ（.txt）を処理
	 *
	 * @param files
	 *            ＴＩＮのファイル
	 * @param triPointTile
	 *            三角形番号ファイル
	 * @param checkInfo0
	 * @param reInfo
	 */
	private void process04(final File[] files,
			final TriPointTile triPointTile,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		/** 読み込んだＴＩＮ */
		final TriPoint[][] tins0 = new TriPoint[files.length][];

		// 読込
		{
			// These inherited fields drive progress display; the index shown is one-based, e.g. "2
			// / 5 name.txt" for num 1 of five files.
			measureString0 = "リード TIN(.txt)";
			measureCountAll = files.length;

			for (int num = 0; num < files.length; num++) {

				measureCountCurrent = num;
				measureString1 = (num + 1) + " / " + files.length + " " + files[num].getName();

				// One array per file, in file order; later steps rely on tins0[num] matching
				// files[num].
				tins0[num] = TINTxtReaderUtil.createTriPointArray(files[num],
						landReport, SKIP_ELEVATION_ZERO);

				// ＴＩＮが存在しない場合
				if (tins0[num] == null) {

					landReport.report(4,
							files[num].getAbsolutePath() + "　三角ポリゴンがありません");

					// Any unreadable or empty file aborts the whole run, so nothing is saved.
					return;
				}

				appMediator.updateMemoryStatus();
			}
		}

		// Cancellation is checked only after all files are read.
		if (this.measureCanceled) {

			return;
		}

		appMediator.showReportLastRow();

		/** 補正したＴＩＮ */
		TriPoint[][] tins1 = null;

		// Each enabled step replaces tins1 with its result, so steps see the output of earlier
		// ones in this fixed order: Z adjustment, 3D area, 2D area, duplicates, outline.
		tins1 = tins0;

		// 三角形の頂点のZ値を上下する
		if (tinTxtToCorrect0Dialog.isProcessUpDownVertex()) {

			// A step returns null only when cancelled, so the check below returns before the null
			// array is used.
			tins1 = processUpDownVertex0(files, tins1, checkInfo0, reInfo);

			if (this.measureCanceled) {

				return;
			}

			appMediator.updateMemoryStatus();
		}

		// 三次元の面積がゼロの三角形を削除
		if (tinTxtToCorrect0Dialog.isDeleteZeroArea3D()) {

			tins1 = processDeleteZeroArea3D0(files, tins1, checkInfo0, reInfo);

			if (this.measureCanceled) {

				return;
			}

			appMediator.updateMemoryStatus();
		}

		// 二次元の面積がゼロの三角形を削除
		if (tinTxtToCorrect0Dialog.isDeleteZeroArea2D()) {

			tins1 = processDeleteZeroArea2D0(files, tins1, checkInfo0, reInfo);

			if (this.measureCanceled) {

				return;
			}

			appMediator.updateMemoryStatus();
		}

		// 同じ形の三角ポリゴン
		if (tinTxtToCorrect0Dialog.isProcesDeletesSameTriangle()) {

			tins1 = processDeleteSameTriangle0(files, tins1, checkInfo0, reInfo);

			if (this.measureCanceled) {

				return;
			}

			appMediator.updateMemoryStatus();
		}

		// 三角形の穴を埋める
		if (tinTxtToCorrect0Dialog.isProcessFillTriangleHole()) {

			// The outline step may return null without being cancelled, when no outline is found;
			// then the previous tins1 is kept.
			final TriPoint[][] tins2 = processFillTriangleHole0(files, tins1, checkInfo0);

			if (this.measureCanceled) {

				return;
			}

			if (tins2 != null) {

				tins1 = tins2;
			}

			appMediator.updateMemoryStatus();
		}

		// ＴＩＮを保存
		if (tins1 != null) {

			// 保存先のフォルダ
			final String saveTxtFinalStr = tinTxtToCorrect0Dialog.getSaveTxtFinal();
			// Requires a non-empty, existing folder.
			if (saveTxtFinalStr != null && saveTxtFinalStr.length() > 0) {
				// If the save folder is blank or missing, nothing is saved and an error is
				// reported.
				final File saveTxtFinal = new File(saveTxtFinalStr);

				if (saveTxtFinal.exists()) {

					measureString0 = "保存";
					measureCountAll = files.length;

					for (int num = 0; num < files.length; num++) {

						measureCountCurrent = num;
						measureString1 = (num + 1) + " / " + files[num].getName();

						// Null entries are skipped, so that file gets no output.
						if (tins1[num] != null) {

							final String fileBodyName = StringUtil
									.getBodyName(files[num].getName());
							final File txtOutputPath = new File(saveTxtFinal,
									fileBodyName + ".txt");

							// The output name keeps the input body name with a .txt extension, so
							// saving into the input folder overwrites the source.
							TINTxtWriterUtil.saveTinTxt(
									tins1[num], txtOutputPath, hasLicense, landReport);
						}

						if (this.measureCanceled) {

							return;
						}
					}
				} else {

					landReport.report(4,
							"出力フォルダ「" + saveTxtFinalStr + "」がありません");
				}
			} else {

				landReport.report(4, "出力フォルダが指定されていません");
			}
		}
	}

	/**
	 * 三角形の頂点のZ値を上下する
	 *
	 * @param files
	 * @param tins0
	 * @param checkInfo0
	 * @param reInfo
	 * @return
	 */
	private TriPoint[][] processUpDownVertex0(final File[] files, final TriPoint[][] tins0,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		// １ファイルごとになっているTriPointを１つに
		final ArrayList<TriPoint> tris0 = new ArrayList<TriPoint>(1000000);
		// All files are pooled so that vertices shared across file borders are compared together.
		for (int num = 0; num < tins0.length; num++) {

			for (int i = 0; i < tins0[num].length; i++) {

				tris0.add(tins0[num][i]);
			}
		}

		// Turns the pooled list into an array; cancellation is checked right after.
		final TriPoint[] tris1 = TriPointUtil.systemArraycopy(tris0);

		if (this.measureCanceled) {

			return null;
		}

		final Rect2d rect2d = new Rect2d();
		// The bounding rectangle of every triangle sizes the point index.
		rect2d.expand(tris1);

		// Every apex is registered, so a vertex shared by three triangles appears three times in
		// later lookups.
		final PointChecker pointChecker = new PointChecker(rect2d, tris1.length);

		// 頂点を PointChecker に登録
		for (int num = 0; num < tris1.length; num++) {

			final Point3d[] apexes = new Point3d[3];
			apexes[0] = tris1[num].apex0;
			apexes[1] = tris1[num].apex1;
			apexes[2] = tris1[num].apex2;

			for (int i = 0; i < 3; i++) {

				pointChecker.addPoint(
						apexes[i].x, apexes[i].y, apexes[i].z, null, true);
			}
		}

		if (this.measureCanceled) {

			return null;
		}

		// Resets the numbering of entries added to reInfo, so it restarts at 1 for each run of
		// this step.
		this.consecutiveConfirm = 0;

		/** 補正したＴＩＮ */
		final TriPoint[][] tins1 = new TriPoint[files.length][];

		measureString0 = "三角形の頂点のZ値を上下する";
		measureCountAll = files.length;

		for (int num = 0; num < files.length; num++) {

			measureCountCurrent = num;
			measureString1 = (num + 1) + " / " + files[num].getName();

			// Each file is corrected against the index built from all files.
			tins1[num] = this.processUpDownVertex1(
					files[num], tins0[num], pointChecker, checkInfo0, reInfo);

			if (this.measureCanceled) {

				return null;
			}
		}

		return tins1;
	}

	/**
	 * 三角形の頂点のZ値を上下する
	 *
	 * @param file0
	 *            ＴＩＮ（.txt）のファイル
	 * @param tins0
	 *            読み込んだＴＩＮ
	 * @param pointChecker
	 *            頂点
	 * @param checkInfo0
	 * @param reInfo
	 * @return
	 */
	private TriPoint[] processUpDownVertex1(final File file0,
			final TriPoint[] tins0, final PointChecker pointChecker,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final TriPoint[] tins1 = new TriPoint[tins0.length];
		// Edits go to clones while lookups use the original apexes in tins0.
		for (int num = 0; num < tins0.length; num++) {

			tins1[num] = (TriPoint) tins0[num].clone();
		}

		// 頂点の移動数
		int moved = 0;

		for (int num = 0; num < tins0.length; num++) {

			final Point3d[] apexes0 = new Point3d[3];
			apexes0[0] = tins0[num].apex0;
			apexes0[1] = tins0[num].apex1;
			apexes0[2] = tins0[num].apex2;

			for (int i = 0; i < apexes0.length; i++) {

				// Points within a square of half-side 0.00001 around the apex count as the same
				// vertex.
				final double checkLength = 0.00001;
				final Point3s[] listInRectangle = pointChecker
						.listInRectangle(
								apexes0[i].x - checkLength,
								apexes0[i].y - checkLength,
								apexes0[i].x + checkLength,
								apexes0[i].y + checkLength);

				// An apex should at least find itself; if it finds nothing, the whole file falls
				// back to its unedited input and all edits already made to it are dropped.
				if (listInRectangle == null
						|| listInRectangle.length == 0) {

					ErrorLog.println("TINTxtToCorrect0Action::processUpDownVertex1 point3s is null");

					return tins0;
				}

				// 頂点が１つの場合は処理しない
				if (listInRectangle.length == 1) {

					// Fewer than three coincident entries, or all equal Z, leave the apex as it
					// is.
					continue;

					// 頂点が２つの場合は処理しない
				} else if (listInRectangle.length == 2) {

					continue;

					// Z値が同じ場合は処理しない
				} else if (Point3sUtil.isSameZ(listInRectangle)) {

					continue;
				}

				// 最頻値を求める
				final double coordZ = processUpDownVertex2(listInRectangle);

				// Only logged; a zero mode can come from the fallback in processUpDownVertex2 and
				// is still applied.
				if (coordZ == 0) {

					Chk.wrt("TINTxtToCorrect0Action::processUpDownVertex1 coordZ is zero");
				}

				// Exact equality with the mode means no change and no count.
				if (coordZ == apexes0[i].z) {

					continue;
				}

				// Maps the loop index back to the apex field on the cloned triangle.
				switch (i) {
					case 0:
						tins1[num].apex0.z = coordZ;
						break;
					case 1:
						tins1[num].apex1.z = coordZ;
						break;
					case 2:
						tins1[num].apex2.z = coordZ;
						break;
					default:
						break;
				}

				// Counts moved vertex uses, not distinct points; a shared vertex moved in three
				// triangles counts three.
				moved++;

				if (reInfo != null) {

					this.consecutiveConfirm++;

					String description = "三角形の頂点のZ値を上下する " + file0.getName();
					description += " " + Fmt.fmt(apexes0[i].z, DECIMAL_PLACE_3);
					description += " -> " + Fmt.fmt(coordZ, DECIMAL_PLACE_3);

					// Each change is recorded with a two-point vertical line from the old Z to the
					// new Z at the same x and y.
					final Point3d point1 = (Point3d) apexes0[i].clone();

					final Polyline3d line1 = new Polyline3d(2);
					line1.add(point1);
					line1.add(point1.x, point1.y, coordZ);

					reInfo.addInfo(
							consecutiveConfirm,
							description,
							line1,
							point1,
							line1);
				}
			}
		}

		{
			final String message = file0.getName() + " 三角形の頂点のZ値を上下する、 "
					+ "頂点数 = "
					+ Fmt.insertComma(moved);

			// Files with moves are reported at level 4 and scrolled into view; unchanged files are
			// reported at level 3.
			if (moved > 0) {

				landReport.report(4, message);

				appMediator.showReportLastRow();

			} else {

				landReport.report(3, message);
			}
		}

		return tins1;
	}

	/**
	 * 最頻値を求める
	 *
	 * @param point3ss
	 * @return
	 */
	private double processUpDownVertex2(final Point3s[] point3ss) {

		/** Z値 */
		final double[] zValues = new double[point3ss.length];

		// Returns the most frequent Z among the coincident points, counted by their
		// Double.toString text. For example, Z values 10.0, 10.0, 10.5 and 0.0 give a mode of
		// 10.0, so an apex at 10.5 is lowered to 10.0.
		for (int i = 0; i < point3ss.length; i++) {

			zValues[i] = point3ss[i].z;
		}

		/** Z値をカウントします */
		final CounterString zCounter = new CounterString();

		for (int i = 0; i < zValues.length; i++) {

			// Zero Z values are left out of the count.
			if (zValues[i] == 0) {

				continue;
			}

			zCounter.increment(Double.toString(zValues[i]));
		}

		// When every Z is zero, nothing is counted and the first value, zero, is returned.
		if (zCounter.getCountWhole() == 0) {
			Chk.wrt("TINTxtToCorrect0Action::processUpDownVertex2 count is zero");

			return zValues[0];
		}

		// The count in the pair is read but unused; only the mode text is parsed back to a double.
		final SetStringInt set0 = zCounter.getModeSetStringInt(true);

		final String modeStr = set0.getString();
		set0.getInt();

		return StringUtil.parseDouble(modeStr);
	}

	/**
	 * 三次元の面積がゼロの三角形を削除
	 * 
	 * @param files
	 *            ＴＩＮ（.txt）のファイルの配列
	 * @param tins0
	 *            読み込んだＴＩＮ
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return 補正したＴＩＮ
	 */
	private TriPoint[][] processDeleteZeroArea3D0(final File[] files,
			final TriPoint[][] tins0, final CheckInfo checkInfo0,
			final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final TriPoint[][] tins1 = new TriPoint[files.length][];

		measureString0 = "三次元の面積がゼロの三角形を削除する";
		measureCountAll = files.length;

		// Works file by file; no cross-file data is needed for an area test.
		for (int num = 0; num < files.length; num++) {

			measureCountCurrent = num;
			measureString1 = (num + 1) + " / " + files[num].getName();

			tins1[num] = processDeleteZeroArea3D1(
					files[num], tins0[num], checkInfo0, reInfo);

			if (this.measureCanceled) {

				return null;
			}
		}

		return tins1;
	}

	/**
	 * 三次元の面積がゼロの三角形を削除、削除
	 * 
	 * @param file0
	 *            ＴＩＮ（.txt）のファイル
	 * @param tins0
	 *            ファイルごとになっているTriPoint
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return ＴＩＮ
	 */
	private TriPoint[] processDeleteZeroArea3D1(final File file0,
			final TriPoint[] tins0,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final ArrayList<TriPoint> tins1 = new ArrayList<TriPoint>(tins0.length);

		// 削除数
		int deleted = 0;

		for (int num = 0; num < tins0.length; num++) {

			final double area3D = tins0[num].getArea3D();

			// Degenerate triangles such as collinear or repeated apexes fall below the threshold
			// and are dropped.
			if (area3D >= SMALL_AREA_3D) {

				tins1.add(tins0[num]);

			} else {

				deleted++;
			}
		}

		final String message = file0.getName()
				+ " 三次元の面積がゼロの三角形を削除する、"
				+ "削除した三角形の数 = "
				+ Fmt.insertComma(deleted);

		if (deleted == 0) {

			landReport.report(3, message);

		} else {

			landReport.report(4, message);

			appMediator.showReportLastRow();
		}

		// With no deletions, the input array itself is returned rather than a copy.
		if (deleted == 0) {

			return tins0;
		}

		// Otherwise the kept triangles are copied into a new array in their original order.
		return TriPointUtil.systemArraycopy(tins1);
	}

	/**
	 * 二次元の面積がゼロの三角形を削除
	 *
	 * @param files
	 *            ＴＩＮ（.txt）のファイルの配列
	 * @param tins0
	 *            読み込んだＴＩＮ
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return 補正したＴＩＮ
	 */
	private TriPoint[][] processDeleteZeroArea2D0(final File[] files,
			final TriPoint[][] tins0, final CheckInfo checkInfo0,
			final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final TriPoint[][] tins1 = new TriPoint[files.length][];

		measureString0 = "二次元の面積がゼロの三角形を削除する";
		measureCountAll = files.length;

		for (int num = 0; num < files.length; num++) {

			measureCountCurrent = num;
			measureString1 = (num + 1) + " / " + files[num].getName();

			tins1[num] = processDeleteZeroArea2D1(
					files[num], tins0[num], checkInfo0, reInfo);

			if (this.measureCanceled) {

				return null;
			}
		}

		return tins1;
	}

	/**
	 * 二次元の面積がゼロの三角形を削除、削除
	 *
	 * @param file0
	 *            ＴＩＮ（.txt）のファイル
	 * @param tins0
	 *            ファイルごとになっているTriPoint
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return ＴＩＮ
	 */
	private TriPoint[] processDeleteZeroArea2D1(final File file0,
			final TriPoint[] tins0,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final ArrayList<TriPoint> tins1 = new ArrayList<TriPoint>(tins0.length);

		// 削除数
		int deleted = 0;

		for (int num = 0; num < tins0.length; num++) {

			final double area2D = tins0[num].getArea2D();

			// Triangles kept in 3D can still fail here, e.g. a vertical wall whose plan projection
			// is a line.
			if (area2D >= SMALL_AREA_2D) {

				tins1.add(tins0[num]);

			} else {

				deleted++;
			}
		}

		final String message = file0.getName()
				+ " 二次元の面積がゼロの三角形を削除する、"
				+ "削除した三角形の数 = "
				+ Fmt.insertComma(deleted);

		if (deleted == 0) {

			landReport.report(3, message);

		} else {

			landReport.report(4, message);

			appMediator.showReportLastRow();
		}

		// Same return rule as the 3D step: the input array when nothing was deleted.
		if (deleted == 0) {

			return tins0;
		}

		return TriPointUtil.systemArraycopy(tins1);
	}

	/**
	 * 同じ形の三角ポリゴンの重複を削除
	 *
	 * @param files
	 *            ＴＩＮ（.txt）のファイルの配列
	 * @param tins0
	 *            読み込んだＴＩＮ
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return 補正したＴＩＮ
	 */
	private TriPoint[][] processDeleteSameTriangle0(final File[] files,
			final TriPoint[][] tins0, final CheckInfo checkInfo0,
			final CheckInfo reInfo) {

		/** 補正したＴＩＮ */
		final TriPoint[][] tins1 = new TriPoint[files.length][];

		measureString0 = "同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する";
		measureCountAll = files.length;

		for (int num = 0; num < files.length; num++) {

			measureCountCurrent = num;
			measureString1 = (num + 1) + " / " + files[num].getName();
			tins1[num] = processDeleteSameTriangle1(
					files[num], tins0[num], checkInfo0, reInfo);

			if (this.measureCanceled) {

				return null;
			}
		}

		return tins1;
	}

	/**
	 * 同じ形の三角ポリゴンの重複、削除
	 *
	 * @param file0
	 *            ＴＩＮ（.txt）のファイル
	 * @param tins0
	 *            ファイルごとになっているTriPoint
	 * @param checkInfo0
	 *            処理情報
	 * @param reInfo
	 *            検索情報
	 * @return ＴＩＮ
	 */
	private TriPoint[] processDeleteSameTriangle1(
			final File file0, final TriPoint[] tins0,
			final CheckInfo checkInfo0, final CheckInfo reInfo) {

		final Rect2d rect2d = new Rect2d();
		rect2d.expand(tins0);

		// The checker holds the first triangle of each shape; only triangles it does not already
		// match are added.
		final TriPointChecker triCheckerRe = new TriPointChecker(rect2d, tins0.length);

		// 同じ形の三角ポリゴンの総数
		int countSame = 0;

		for (int num = 0; num < tins0.length; num++) {

			// すでに同じ形の三角ポリゴンがあるか?
			if (triCheckerRe.hasSameTriangle(tins0[num])) {

				// Later copies are counted and left out; the first occurrence is kept.
				countSame++;
			} else {

				triCheckerRe.addTriPoint(tins0[num]);
			}
		}

		final String message = file0.getName()
				+ " 同じ形の三角ポリゴンの数 =" + Fmt.insertComma(countSame);

		if (countSame == 0) {

			landReport.report(3, message);

		} else {

			landReport.report(4, message);

			appMediator.showReportLastRow();
		}

		if (countSame == 0) {

			return tins0;
		}

		// With duplicates found, the result is whatever the checker holds rather than a filtered
		// copy of tins0.
		return triCheckerRe.getTriPointAll();
	}

	/**
	 * 三角形の穴を埋める
	 *
	 * @param files
	 *            ＴＩＮ（.txt）のファイルの配列
	 * @param tins0
	 *            読み込んだＴＩＮ
	 * @param checkInfo0
	 *            処理情報
	 * @return ＴＩＮ
	 */
	private TriPoint[][] processFillTriangleHole0(final File[] files,
			final TriPoint[][] tins0, final CheckInfo checkInfo0) {

		// Despite its name, this step only analyses outlines and records them in checkInfo0; on
		// success it returns tins0 itself.
		Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 init");

		// 図郭の矩形
		final Rect2d[] sheetRects = new Rect2d[files.length];

		// 図郭名からの矩形
		for (int num = 0; num < files.length; num++) {

			// ファイルの図郭名
			final String sheetName0 = StringUtil
					.getBodyName(files[num].getName());

			// 図郭の矩形
			sheetRects[num] = SheetUtil
					.getSheetRectMultiple(sheetName0);

			// 存在チェック
			if (sheetRects[num] == null) {

				// Every file name must resolve to a sheet rectangle; a single failure skips the
				// step and returns the input unchanged.
				landReport.report(4,
						files[num].getAbsolutePath()
								+ " ファイル名から図郭の矩形が特定できません、"
								+ "「三角形の穴を埋める」が実行できません");

				return tins0;
			}
		}

		// １ファイルごとになっているＴＩＮを１つに
		final ArrayList<TriPoint> tris0 = new ArrayList<TriPoint>(1000000);
		for (int num = 0; num < tins0.length; num++) {

			for (int i = 0; i < tins0[num].length; i++) {

				tris0.add(tins0[num][i]);
			}
		}

		// Outlines are traced over the pooled triangles of all files, so one outline can span
		// several files.
		final TriPoint[] tris1 = TriPointUtil.systemArraycopy(tris0);

		if (this.measureCanceled) {

			return null;
		}

		int countReverse = 0;

		for (int num = 0; num < tris1.length; num++) {

			final double area2D = tris1[num].getArea2D();
			final double area3D = tris1[num].getArea3D();

			// 垂直の場合、または反転したポリゴン
			if (area2D <= 1.0000000000000002e-10) {

				// Plan areas at or below about 1e-10 are counted as vertical or reversed
				// triangles.
				countReverse++;

				Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 area2D=" + area2D + " area3D=" + area3D);
			}
		}

		Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 countReverse = " + countReverse);

		// Reported at level 6 only when at least one such triangle remains.
		if (countReverse > 0) {

			landReport.report(6,
					"三角形の穴を埋める、" + "垂直・反転している三角形が残っています = "
							+ countReverse);
		}

		final Polyline3d[] polyline3d0 = TriPointUtil.createOutline(tris1);

		// Returning null here makes process04 keep its previous triangles.
		if (polyline3d0 == null || polyline3d0.length == 0) {

			ErrorLog.println("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d0 is null");
			return null;
		}

		Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d0.length = " + polyline3d0.length);

		if (this.measureCanceled) {

			return null;
		}

		// ＴＩＮ全体の輪郭
		final ArrayList<Polyline3d> lines0 = new ArrayList<Polyline3d>(polyline3d0.length);

		// 面積（2D）で抽出
		{
			for (int num = 0; num < polyline3d0.length; num++) {

				// The absolute value keeps outlines of either orientation whose plan area exceeds
				// 1e-6; tiny slivers are dropped.
				if (Math.abs(polyline3d0[num].getArea2D()) > SMALL_AREA_2D) {

					lines0.add(polyline3d0[num]);
				}
			}
		}

		final Polyline3d[] polyline3d1 = Polyline3dUtil.systemArraycopy(
				lines0);

		if (polyline3d1 == null || polyline3d1.length == 0) {

			ErrorLog.println("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d1 is null");
			return null;
		}

		Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d1.length = " + polyline3d1.length);

		if (this.measureCanceled) {

			return null;
		}

		// Sorted in place before numbering, so numbered entries follow the sorted order.
		Polyline3dUtil.sortFromNegativePolygon(polyline3d1);

		for (int num = 0; num < polyline3d1.length; num++) {

			final double area2D = polyline3d1[num].getArea2D();

			final Polyline3d line1 = (Polyline3d) polyline3d1[num].clone();
			final Point3d point1 = line1.getFirstPoint();

			// Each outline is added with a one-based number, its vertex count and its signed plan
			// area, starting at its first point.
			checkInfo0.addInfo(
					num + 1,
					"TIN全体の輪郭"
							+ "  頂点数=" + line1.size()
							+ " 面積(2D)=" + area2D,
					line1,
					point1,
					line1);
		}

		// The triangles are passed through unchanged.
		return tins0;
	}

}
