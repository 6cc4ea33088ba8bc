/*
 * Reads every file in a chosen folder whose name contains "_plg.txt" as CSV rings of x,y points,
 * turns the rings into outer/inner polygon pairs, writes them to a polygon shapefile with a
 * numeric ID field, and lists the rings for review. processDialog must run first, because it sets
 * hasLicense and builds the dialog whose input folder and output path the later steps read.
 * process00 calls process01, which calls process02, and process02 calls process03 once per
 * matching file. process03 adds each finished ring to a list shared across files and grows one
 * bounding rectangle. The two consecutive counters number entries in the two CheckInfo lists
 * across the whole run.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

public class SHPPolygonFromPlgCsvAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "水部のplg.txtをシェープファイルに変換";
	private static final String CSV_ENCODING = "Windows-31J";
	/**
	 * These z values go on lines placed in the review lists: COORD_Z_CONFIRM on saved outer rings,
	 * COORD_Z_CHECKED on rings as read and on their inside points; input vertices themselves get
	 * -999.0.
	 */
	private static final double COORD_Z_CONFIRM = -1000.0;
	private static final double COORD_Z_CHECKED = -1001.0;
	private static final String FIELD_NAME_ID = "ID";
	/**
	 * Built on the first processDialog call and reused afterwards; process02 reads its paths, so
	 * it must exist before process00 runs.
	 */
	private SHPPolygonFromPlgCsvDialog shpPolygonFromPlgCsvDialog;
	private boolean isCheckLicense;
	/**
	 * Both counters are reset at the start of process02 and incremented before each addInfo, so
	 * entry numbers start at 1 and run on across files.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

	public SHPPolygonFromPlgCsvAction(boolean isCheckLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
		this.isCheckLicense = isCheckLicense;
	}

	public boolean processDialog()
	{
		// hasLicense later becomes the inverse of isDemo for the shapefile writer; with checking
		// off it is always true.
		if (isCheckLicense)
		{
			if (AppOpt.isLicenseOK())
			{
				hasLicense = true;
			}
			else
			{
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
				hasLicense = false;
			}
		}
		else
		{
			hasLicense = true;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centers the dialog; later calls just re-initialize it.
		if (shpPolygonFromPlgCsvDialog == null)
		{
			shpPolygonFromPlgCsvDialog = new SHPPolygonFromPlgCsvDialog(MENU_NAME, appMediator);
			shpPolygonFromPlgCsvDialog.initialize();
			shpPolygonFromPlgCsvDialog.pack();
			shpPolygonFromPlgCsvDialog.setLocationToCenter(landFrame);
		}
		else
		{
			shpPolygonFromPlgCsvDialog.initialize();
		}
		shpPolygonFromPlgCsvDialog.setVisible(true);
		if (!shpPolygonFromPlgCsvDialog.isOK())
		{
			return false;
		}
		String openTxt = shpPolygonFromPlgCsvDialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0)
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File folder = new File(openTxt);
		if (!folder.exists())
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}
		if (!folder.isDirectory())
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null if the folder cannot be read; whether any file matches "_plg.txt"
		// is checked only in process02.
		File[] files = folder.listFiles();
		if (files == null || files.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}
		return true;
	}

	/**
	 * Always returns true, even when process02 stops early; problems reach the user through the
	 * report and warning dialogs.
	 */
	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalRect, GeoStateEdit dummy)
	{
		process01(checkedInfo, confirmInfo, totalRect);
		return true;
	}

	private void process01(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalRect)
	{
		// The z extent is set before any ring expands the rectangle, matching the -999.0 z of the
		// input vertices.
		totalRect.minZ = -999.0;
		totalRect.maxZ = -999.0;
		process02(checkedInfo, confirmInfo, totalRect);
		if (measureCanceled)
		{
			landReport.report(3, "処理が途中でキャンセルされました");
		}
		else
		{
			// The scene gets this run's extent only when no total data box exists yet.
			if (appMediator.getTotalDataBox() == null)
			{
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null)
				{
					trunkScene.addMapRectangle(totalRect, false);
					Point3d localCoord = trunkScene.getCenter();
					if (localCoord != null)
					{
						appMediator.updateRefCoord(localCoord, 0, 0);
					}
				}
			}
		}
		// Runs even after a cancel: if the scene still has no center, it falls back to the total
		// data box.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null)
		{
			Point3d localCoord = trunkScene.getCenter();
			if (localCoord == null)
			{
				Rect3d totalBox = appMediator.getTotalDataBox();
				if (totalBox != null)
				{
					trunkScene.addMapRectangle(totalBox, false);
					localCoord = trunkScene.getCenter();
				}
			}
			if (localCoord != null)
			{
				appMediator.updateRefCoord(localCoord, 0, 0);
			}
		}
	}

	private void process02(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect)
	{
		LandReport report = appMediator.getLandReport();
		String openTxt = shpPolygonFromPlgCsvDialog.getOpenTxt();
		File folder = new File(openTxt);
		// The folder is listed again, so files removed since the dialog check trigger the same
		// warning here.
		File[] files = folder.listFiles();
		if (files == null || files.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return;
		}
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		ArrayList al0 = new ArrayList(1000);
		for (int i = 0; i < files.length; i++)
		{
			// indexOf > 0 needs at least one character before "_plg.txt": "a_plg.txt" gives 1 and
			// is read, while a name starting with "_plg.txt" gives 0 and is skipped.
			if (files[i].getName().indexOf("_plg.txt") > 0)
			{
				process03(files[i], checkedInfo, al0, rect);
			}
		}
		if (al0.isEmpty())
		{
			report.report(4, "*_plg.txtがないか、あってもポリゴンを特定できません");
			return;
		}
		Object[] objs = al0.toArray();
		Polyline3d[] polyline3d0 = new Polyline3d[objs.length];
		System.arraycopy(objs, 0, polyline3d0, 0, objs.length);
		Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polyline3d0.length = " + polyline3d0.length);
		// Rings go through createPolygonOutside and getOutsideInsidePair, are added to a
		// PolygonArea, and its polylines then pass through both calls again; the second result is
		// what gets saved.
		PolygonOutside[] polygonOutside0 = PolygonCheckerUtil.createPolygonOutside(polyline3d0);
		if (polygonOutside0 == null || polygonOutside0.length == 0)
		{
			report.report(4, "ポリゴンの結合に失敗しました");
			return;
		}
		Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside0.length = " + polygonOutside0.length);
		PolygonOutside[] polygonOutside1 = PolygonOutsideUtil.getOutsideInsidePair(polygonOutside0);
		Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside1.length = " + polygonOutside1.length);
		PolygonArea polygonArea = new PolygonArea();
		for (int i = 0; i < polygonOutside1.length; i++)
		{
			polygonArea.add(polygonOutside1[i]);
		}
		Polyline3d[] polygonOutside2 = polygonArea.getPolyline3d();
		PolygonOutside[] polygonOutside3 = PolygonCheckerUtil.createPolygonOutside(polygonOutside2);
		Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside2.length = " + polygonOutside3.length);
		PolygonOutside[] polygonOutside4 = PolygonOutsideUtil.getOutsideInsidePair(polygonOutside3);
		Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside3.length = " + polygonOutside4.length);

		String saveShp = shpPolygonFromPlgCsvDialog.getSaveShp();
		// A path without the shp extension gets ".shp" appended, e.g. "out" becomes "out.shp".
		if (!StringUtil.isSameExtension(saveShp, "shp"))
		{
			saveShp = saveShp + ".shp";
		}
		File shpFile = new File(saveShp);
		SHPData shpData = createShpData(shpFile);
		// IDs start at 1 and follow the order of polygonOutside4.
		for (int i = 0; i < polygonOutside4.length; i++)
		{
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside4[i]);
			shpData.addRecord(shpRecord);
		}
		boolean isDemo = !hasLicense;
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, report, isDemo);
		report.report(3, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
		for (int i = 0; i < polygonOutside4.length; i++)
		{
			// pointSize is the outer ring plus its inner rings, e.g. one outside with two insides
			// gives 3.
			int pointSize = 1 + polygonOutside4[i].getInsideSize();
			Polyline3d outside = polygonOutside4[i].createPolyline3d();
			outside.setZ(COORD_Z_CONFIRM);
			Point3d point = polygonOutside4[i].getInsidePoint();
			consecutiveConfirm ++;
			confirmInfo.addInfo(consecutiveConfirm, "保存したポリゴンの外周 ポリゴンの数=" + pointSize, outside, point, outside);
		}
	}

	private void process03(File file, CheckInfo checkInfo, ArrayList polygonLineList, Rect3d rect)
	{
		LandReport report = appMediator.getLandReport();
		// A null result skips the file without adding anything.
		CSVData csvData = CSVData.readCsvFile(file, CSV_ENCODING, report);
		if (csvData == null)
		{
			return;
		}
		Polyline3d polyline3d = new Polyline3d(1000);
		Point3d insidePoint = new Point3d();
		int polygonCount = 0;
		int lineMax = csvData.getRowCount();
		for (int line = 0; line < lineMax; line++)
		{
			int csvSize = csvData.getColumnCount(line);
			// A row with three columns sets the inside point from columns 1 and 2, replacing any
			// earlier one for later rings in this file; two columns add a vertex; one column must
			// be "end".
			if (csvSize == 3)
			{
				// the first column is read but not used
				csvData.getString(line, 0);
				String xText = csvData.getString(line, 1);
				String yText = csvData.getString(line, 2);
				double x = StringUtil.parseDouble(xText);
				double y = StringUtil.parseDouble(yText);
				insidePoint = new Point3d(x, y, COORD_Z_CHECKED);
			}
			else if (csvSize == 2)
			{
				String xText = csvData.getString(line, 0);
				String yText = csvData.getString(line, 1);
				double x = StringUtil.parseDouble(xText);
				double y = StringUtil.parseDouble(yText);
				polyline3d.add(x, y, -999.0);
			}
			else if (csvSize == 1)
			{
				String endText = csvData.getString(line, 0);
				// compareTo is case-sensitive, so "END" is reported as an error and does not close
				// the ring.
				if (endText.compareTo("end") == 0)
				{
					// An "end" with no vertices buffered is ignored and counts no polygon.
					if (polyline3d.size() > 0)
					{
						// The clone keeps the ring as read, before closing and reversing, for the
						// review list; signed area >= 0 labels it 内周, otherwise 外周.
						Polyline3d checkedLine3d = (Polyline3d) polyline3d.clone();
						checkedLine3d.setZ(COORD_Z_CHECKED);
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked,
							file.getName() + " " + (polygonCount + 1) + (checkedLine3d.getArea2D() >= 0.0 ? " 内周" : " 外周")
								+ " 点数=" + polyline3d.size(),
							checkedLine3d, insidePoint, checkedLine3d);
						// A ring A,B,C,D that is not closed becomes A,B,C,D,A.
						if (!polyline3d.isClosedStrict())
						{
							polyline3d.add(polyline3d.getFirstPoint());
						}
						polyline3d.reverse();
						polygonLineList.add(polyline3d);
						rect.expand(polyline3d, false);
						// The list holds the reversed object itself, so a new buffer is needed for
						// the next ring.
						polyline3d = new Polyline3d(1000);
						polygonCount ++;
					}
				}
				else
				{
					report.report(4, file.getAbsolutePath() + "の" + (line + 1) + "行が1列ですが「end」ではありません");
				}
			}
			else
			{
				report.report(4, file.getAbsolutePath() + "の" + (line + 1) + "行の列数が" + csvSize + "で、未対応です");
			}
		}
		report.reportOpen(file, "ポリゴンの数=" + polygonCount);

	}

	/**
	 * Defines one numeric field, ID, 8 wide with 0 decimals; bitNumberList and startIndexList stay
	 * zero-filled, and setEditable runs before process02 adds records.
	 */
	private SHPData createShpData(File shpFile)
	{
		LandReport report = appMediator.getLandReport();
		String[] fieldNameList = new String[1];
		char[] fieldTypeList = new char[1];
		int[] fieldWidthList = new int[1];
		int[] decimalNumber = new int[1];
		int[] bitNumberList = new int[1];
		int[] startIndexList = new int[1];
		fieldNameList[0] = FIELD_NAME_ID;
		fieldTypeList[0] = 'N';
		fieldWidthList[0] = 8;
		decimalNumber[0] = 0;
		SHPData shpData = new SHPData(
			SHPData.SHAPE_TYPE_5_POLYGON,
			shpFile.getName(),
			shpFile.getAbsolutePath(),
			fieldNameList,
			fieldTypeList,
			fieldWidthList,
			decimalNumber,
			bitNumberList,
			startIndexList,
			report);
		shpData.setEditable();
		return shpData;
	}
}
