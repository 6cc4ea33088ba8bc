/*
 * Finds places where polyline or polygon segments in shapefiles pass within a set distance of the
 * points of a regular grid, reports each place, and can save them as a point shapefile.
 * processDialog must run first, because it fills the reused dialog that every later method reads
 * for the distance, grid size and paths. process00 then goes through reportParameters and
 * processFileOrFolder to checkShpFile, for one file or for each shapefile in a folder.
 * checkShpFile runs checkRecord on every live record with one shared PointChecker that drops
 * repeated grid points, and processSaveShp writes the points found. The license flag set in
 * processDialog decides whether the writer is told the run is unlicensed.
 */
package ixdefen.main.shp;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * グリッドに近い線分を検出、Shapefile機能。

 */
public class SHPCheckSegmentOnGrid0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "グリッドに近い線分を検出";

	private static final int DECIMAL_PLACE_3 = 3;
	private static final int DECIMAL_PLACE_9 = 9;
	private static final String FIELD_NAME_MEMO = "MEMO";

	/**
	 * Created on the first processDialog call and reused after that; all the check methods read
	 * their settings from it, so it must exist before process00 runs.
	 */
	private SHPCheckSegmentOnGrid0Dialog shpCheckSegmentOnGrid0Dialog = null;

	public SHPCheckSegmentOnGrid0Action(final boolean iniEnabled,
			final AppMediator appMediator0)
	{
		super(MENU_NAME, iniEnabled, appMediator0);
	}

	/**
	 * ライセンスのチェック。
	 */
	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true, never back to false, so once a license is seen the
		// flag stays set.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログの表示。
	 */
	@Override
	public boolean processDialog()
	{
		//ライセンスチェック
		processCheckLicense();
		// Without a license the user may still go on after confirming; the missing license is
		// passed to the shapefile writer when results are saved.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません")) {
				return false;
			}
		}
		//
		final LandFrame landFrame = appMediator.getLandFrame();
		// Packing and centering happen only when the dialog is first created; a reused dialog is
		// only initialized again, so it keeps its size and position.
		if (shpCheckSegmentOnGrid0Dialog == null) {
			//一度も開いたことがない場合。
			shpCheckSegmentOnGrid0Dialog = new SHPCheckSegmentOnGrid0Dialog(MENU_NAME, appMediator);
			shpCheckSegmentOnGrid0Dialog.initialize();
			shpCheckSegmentOnGrid0Dialog.pack();
			shpCheckSegmentOnGrid0Dialog.setLocationToCenter(landFrame);
		} else {
			shpCheckSegmentOnGrid0Dialog.initialize();
		}
		shpCheckSegmentOnGrid0Dialog.setVisible(true);

		// Returning false stops the action, so process00 runs only after the dialog was closed
		// with OK.
		if (!shpCheckSegmentOnGrid0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(final CheckInfo info, final CheckInfo baseInfo,
			final Rect3d bounds)
	{
		runCheck(info, baseInfo, bounds);
		return true;
	}

	/**
	 * チェックする
	 */
	private void runCheck(final CheckInfo info, final CheckInfo baseInfo,
			final Rect3d bounds)
	{
		reportParameters(info, baseInfo, bounds);
	}

	/**
	 * パラメータ出力
	 */
	private void reportParameters(final CheckInfo info,
			final CheckInfo baseInfo, final Rect3d bounds)
	{
		// The parameters are logged once before any file is read, so the report shows the settings
		// that were used for every file.
		final double distMilli = shpCheckSegmentOnGrid0Dialog.getDistanceMilli();
		landReport.report(3,
				"線分とグリッドの距離（ミリメートル） = " + distMilli);

		final double gridSize = shpCheckSegmentOnGrid0Dialog.getGridSizeDouble();
		landReport.report(3, "グリッドのサイズ = " + gridSize);

		processFileOrFolder(info, baseInfo, bounds);
	}

	/**
	 * ファイル or フォルダについて
	 */
	private void processFileOrFolder(
		final CheckInfo info, final CheckInfo baseInfo, final Rect3d bounds)
	{
		// Folder mode: an empty input path returns without a message, and an output folder is
		// optional but must already exist when given.
		if (!shpCheckSegmentOnGrid0Dialog.isFileOrFolderFile()) {
			final String openShpTar = shpCheckSegmentOnGrid0Dialog.getOpenShpTar();
			if (openShpTar == null || openShpTar.length() == 0) {
				return;
			}
			//フォルダ
			final File folder = new File(openShpTar);
			if (!folder.exists()) {
				landReport.report(4,
					folder.getAbsolutePath() + "がありません");
				return;
			}
			final File files[] = SHPUtil.listupShpFiles(folder, landReport);
			if (files == null) {
				return;
			}
			File saveFolder = null;
			final String saveShp = shpCheckSegmentOnGrid0Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				saveFolder = new File(saveShp);
				if (!saveFolder.exists()) {
					landReport.report(4,
							saveFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			//
			for (int ii = 0; ii < files.length; ii++) {
				// Progress text, for example "2 / 5 roads.shp".
				measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
				final String body = StringUtil.getBodyName(files[ii].getName());
				File saveShpFile = null;
				if (saveFolder != null) {
					// The output keeps the input's body name, so roads.shp is written as roads.shp
					// inside the save folder; with no save folder the results are only reported.
					saveShpFile = new File(saveFolder, body + ".shp");
				}
				checkShpFile(files[ii], saveShpFile, info, baseInfo, bounds);
			}
			return;
		}

		//ファイル
		final String openShpTar = shpCheckSegmentOnGrid0Dialog.getOpenShpTar();
		if (openShpTar == null || openShpTar.length() == 0) {
			landReport.report(4, "入力のTIN(.txt)ファイルが指定されていません");
			return;
		}
		final File openShpFile = new File(openShpTar);
		if (!openShpFile.exists()) {
			landReport.report(4,
					"ファイル[" + openShpTar + "]がありません");
			return;
		}
		if (!openShpFile.isFile()) {
			landReport.report(4,
					"ファイル[" + openShpTar + "]はファイルではありません");
			return;
		}
		File saveShpFile = null;
		final String saveShp = shpCheckSegmentOnGrid0Dialog.getSaveShp();
		if (saveShp != null && saveShp.length() > 0) {
			String saveShp2 = saveShp;
			final String ext = StringUtil.getExtension(saveShp2);
			// For example "result" becomes "result.shp", "result.txt" becomes "result.txt.shp",
			// and "out.SHP" is kept as it is.
			if (ext == null
					|| ext.compareToIgnoreCase("shp") != 0) {
				//拡張子がない、or 拡張子が.shpではない場合。
				saveShp2 = saveShp2 + ".shp";
			}
			saveShpFile = new File(saveShp2);
		}
		measureString0 = openShpFile.getName();
		checkShpFile(openShpFile, saveShpFile, info, baseInfo, bounds);
	}

	/**
	 * shpファイルの検査。
	 */
	private void checkShpFile(final File openShpFile, final File saveShpFile,
			final CheckInfo info, final CheckInfo baseInfo,
			final Rect3d bounds) {

		final SHPData shpData = SHPReadAction.readShpFile(openShpFile, appMediator);
		if (shpData == null) {
			return;
		}
		if (!shpData.isPoly()) {
			landReport.report(4,
					shpData.getFileName()
					+ "はポリライン・ポリゴンのシェープファイルではありません");
			return;
		}
		final SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			landReport.report(4,
					shpData.getFileName() + "にはレコードがありません");
			return;
		}
		final Rect3d shpBounds = shpData.getBoundingBox();
		// The caller's bounds grow with every file checked, so after a folder run they cover all
		// inputs.
		bounds.expand(shpBounds);
		final Rect2d bounds2d = new Rect2d(shpBounds.minX,
				shpBounds.minY, shpBounds.maxX, shpBounds.maxY);
		// A new PointChecker is made for each file, so repeated grid points are removed only
		// within one file.
		final PointChecker pointChecker = new PointChecker(bounds2d, 10000);
		// The counters are reset per file, so info numbering starts again at 1 for each file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int ii = 0; ii < records.length; ii++) {
			//ここでエラーをチェック
			checkRecord(records[ii], pointChecker, info, baseInfo);
		}
		//
		final Point3s[] resultPoints = pointChecker.getPoint3sArray();
		if (resultPoints != null) {
			landReport.report(4,
					"グリッドの近くの線分の数 = " + Fmt.insertComma(resultPoints.length));
			final Point2s point2sArray[] = new Point2s[resultPoints.length];
			for (int ii = 0; ii < resultPoints.length; ii++) {
				// Each source is the Point2s added in checkRecord, which carries the memo text
				// later written to the MEMO field.
				point2sArray[ii] = (Point2s) resultPoints[ii].getSource();
			}
			if (saveShpFile != null) {
				processSaveShp(openShpFile, point2sArray, saveShpFile);
			}
		} else {
			landReport.report(5,
					"グリッドの近くの線分の数 = 0");
		}
	}

	/**
	 * レコードチェック。
	 */
	private void checkRecord(final SHPRecord record,
			final PointChecker pointChecker,
			final CheckInfo info, final CheckInfo baseInfo) {

		final double distMeter = shpCheckSegmentOnGrid0Dialog.getDistanceMeter();
		// The tolerance is compared as a square, which avoids square roots in the loop; for
		// example 0.005 m gives check0 = 0.000025.
		final double check0 = distMeter * distMeter;
		final double gridSize = shpCheckSegmentOnGrid0Dialog.getGridSizeDouble();
		final double gridSizeHalf = gridSize / 2.0d;
		//
		final SHPPolyline polys[] = record.getShpPolylineAlive();
		if (polys == null) {
			return;
		}
		for (int ii = 0; ii < polys.length; ii++) {
			final int count0 = polys[ii].getCount();
			final double tarX[] = polys[ii].getX();
			final double tarY[] = polys[ii].getY();
			polys[ii].getZ();
			int i0 = 0;
			int i1 = 1;
			for (; i1 < count0; i0++, i1++) {
				//いきなり、四角形にチェックするのは、時間がかかるので、
				//四角形と線分が重なるかを
				//チェックする。
				final Rect2d rect2d = new Rect2d();
				rect2d.expand(tarX[i0], tarY[i0]);
				rect2d.expand(tarX[i1], tarY[i1]);
				rect2d.expandRound(gridSize, gridSize);
				// Candidate grid coordinates start half a grid step below the rectangle's minimum
				// and step by gridSize until they pass the maximum; with gridSize 1, minX 10 and
				// maxX 12 the columns are 9.5, 10.5 and 11.5.
				for (int jj = 0; ; jj++) {
					final double tarX2 = rect2d.minX	+ gridSize * jj - gridSizeHalf;
					if (tarX2 > rect2d.maxX) {
						break;
					}
					for (int kk = 0; ; kk++) {
						final double tarY2 = rect2d.minY + gridSize * kk - gridSizeHalf;
						if (tarY2 > rect2d.maxY) {
							break;
						}
						//
						double distanceD2 = 0.0d;
						boolean find1 = false;
						// The tests run in order (start point, end point, then the perpendicular
						// foot) and stop at the first one inside the tolerance, so distanceD2
						// holds the distance from that test, which is not always the shortest.
						if (!find1) {
							final double distx1 = tarX[i0] - tarX2;
							final double disty1 = tarY[i0] - tarY2;
							distanceD2 = distx1 * distx1 + disty1 * disty1;
							if (distanceD2 <= check0) {
								find1 = true;
							}
						}
						if (!find1) {
							final double distx2 = tarX[i1] - tarX2;
							final double disty2 = tarY[i1] - tarY2;
							distanceD2 = distx2 * distx2 + disty2 * disty2;
							if (distanceD2 <= check0) {
								find1 = true;
							}
						}
						if (!find1) {
							// The foot is used only when getFootSegment returns true, and its
							// coordinates are read from the static Geom2d.intersectionX and
							// intersectionY that this call sets.
							if (Geom2d.getFootSegment(tarX2, tarY2,
									tarX[i0], tarY[i0], tarX[i1], tarY[i1])) {
								final double distx = Geom2d.intersectionX - tarX2;
								final double disty = Geom2d.intersectionY - tarY2;
								distanceD2 = distx * distx + disty * disty;
								if (distanceD2 <= check0) {
									find1 = true;
								}
							}
						}
						if (find1) {
							//すでに同じ座標があるなら、チェック不要。
							final Object oldPoint = pointChecker.searchPoint(tarX2, tarY2, null, true);
							if (oldPoint == null) {
								final double dist0 = Math.sqrt(distanceD2);
								final String memoStr = "グリッドからの距離=" + Fmt.fmt(dist0 * 1000.0d, DECIMAL_PLACE_9) + "mm";
								// The z value is a fixed -999 because the check is
								// two-dimensional, and the memo travels as the Point2s source.
								pointChecker.addPoint(tarX2, tarY2, -999.0d, new Point2s(tarX2, tarY2, memoStr), false);
								Chk.wrt("SHPCheckSegmentOnGrid0Action::processs05 find distance1 = " + (dist0 * 1000.0d) + " milli meter");
								//メッセージ情報に追加。
								final Point3d point3d = new Point3d(tarX2, tarY2, -999.0d);
								consecutiveChecked++;
								String infoStr = record.getFileName()
										+ "\u3000" + memoStr;
								// The survey X is taken from the Y coordinate and the survey Y
								// from the X coordinate.
								infoStr += " 測量X=" + Fmt.fmt(tarY2, DECIMAL_PLACE_3);
								infoStr += " 測量Y=" + Fmt.fmt(tarX2, DECIMAL_PLACE_3);
								// consecutiveChecked gives each newly found point its number in
								// the info list.
								info.addInfo(consecutiveChecked, infoStr, point3d, point3d);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 検出した点を保存するメソッド。
	 */
	private void processSaveShp(final File openShpFile,
			final Point2s outPoints[],
			final File saveShpFile) {

		// Nothing is written when there are no points or no output file.
		if (outPoints == null
				|| outPoints.length == 0) {
			return;
		}
		if (saveShpFile == null) {
			return;
		}
		//
		final String attNames[] = new String[1];
		final char attTypes[] = new char[1];
		final int attLengths[] = new int[1];
		final int attDecimals[] = new int[1];
		final int attOffsets[] = new int[1];
		final int attFlags[] = new int[1];
		//
		attNames[0] = FIELD_NAME_MEMO;
		attTypes[0] = 'C';
		// One character field of length 254 holds each point's memo text.
		attLengths[0] = 254;
		// シェープタイプ 1 = ポイント
		final SHPData shpData = new SHPData(
				1,
				saveShpFile.getName(), saveShpFile.getAbsolutePath(),
				attNames, attTypes, attLengths, attDecimals, attOffsets, attFlags, landReport);
		// Set before any record is created or added.
		shpData.setEditable();
		for (int ii = 0; ii < outPoints.length; ii++) {
			final SHPRecord record = shpData.createNewRecord();
			//属性の設定
			record.setAttributeString(0, (String) outPoints[ii].getSource());
			record.addElement(new SHPPoint(
					outPoints[ii].x, outPoints[ii].y, -999.0d,
					false, false, record));
			shpData.addRecord(record);
		}
		final int recCount = shpData.getRecordCountAlive();
		final boolean unlicensed = !hasLicense;
		// The record count goes into the writer's message, and the writer is told the run is
		// unlicensed when no license was found.
		final boolean success = SHPWriteUtil.writeShpFile(shpData, saveShpFile, landReport,
				"レコード数=" + Fmt.insertComma(recCount), unlicensed);
		// The .prj file is copied only after a successful write, so the output gets the input's
		// projection.
		if (success) {
			//投影法ファイルの処理。
			PRJWriter.copyPrjFile(openShpFile, saveShpFile, landReport);
		}
	}
}
