/*
 * Checks the Polygon elements of CityGML files for rings whose start and end points differ, for
 * repeated vertices and for self-intersections, and records each finding as a row in the check
 * lists. processDialog or processDialogForBatch must run first: they build the dialog that every
 * later step reads its settings from. process00 then hands off through process01 and process02,
 * which resolve the input file or folder and the optional shapefile folder; process03 walks the
 * files, process04 parses one file and decodes each Polygon, and process05 tests one polygon. Only
 * self-intersections produce a DataSet; those are sorted per file and written to a shapefile. The
 * hasLicense flag masks gml:id values and the written output, and the consecutive counters number
 * rows across all files in a run.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Plane3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//Polygonを検索して、自己交差を調べたいとき
public class CityGmlCheckPolygon4Action extends WelraTroAction
{
	private static final long serialVersionUID = 1;

	/**
	 * Serves as the action's menu text, as the title of the license confirm dialog and as the
	 * dialog name in batch mode.
	 */
	private static final String MENU_NAME =
		"CityGML\u306ePolygon\u30c1\u30a7\u30c3\u30af(\u81ea\u5df1\u4ea4\u5dee)";

	/**
	 * Created lazily by the first dialog call and reused afterwards; process02, process04 and
	 * processSaveShp dereference it, so process00 relies on one of the dialog methods having run.
	 */
	private CityGmlCheckPolygon4Dialog cityGmlCheckPolygon4Dialog;

	//メニュー名などを設定
	public CityGmlCheckPolygon4Action(boolean isEnabled, AppMediator appMediator)
	{
		super(MENU_NAME, isEnabled, appMediator);
	}

	/**
	 * This method only ever sets hasLicense to true and never clears it, so once either check
	 * passes the flag stays set for this instance.
	 */
	private void processCheckLicense()
	{
		//限定チェック
		if (OptOpt.option_kk_grp_jp_20201018()) hasLicense = true;
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}

	//対話モードダイアログ
	//ライセンスがないときは、出力の一部を改変する
	//OKならtrue
	@Override
	public boolean processDialog()
	{
		//限定チェック
		processCheckLicense();
		// Without a license the user has to accept the confirm dialog; declining cancels the whole
		// run before the dialog is built.
		if (!hasLicense)//ライセンスNGなら、説明を出す
		{
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u51fa\u529b\u306e\u4e00\u90e8\u3092\u6539\u5909\u3057\u307e\u3059"))
				return false;
		}

		String actionClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを作成 - 初めて呼び出されたとき
		if (cityGmlCheckPolygon4Dialog == null)
		{
			// Interactive mode passes no ini file, unlike the batch path.
			cityGmlCheckPolygon4Dialog =
				new CityGmlCheckPolygon4Dialog(
					menuName, actionClassName, null, appMediator);
			cityGmlCheckPolygon4Dialog.initialize();

			cityGmlCheckPolygon4Dialog.pack();
			cityGmlCheckPolygon4Dialog.setLocationToCenter(landFrame);
		}
		else//2回め以降の処理
		{
			// On reuse the existing dialog is re-initialised instead of rebuilt, so its position
			// and earlier state carry over.
			cityGmlCheckPolygon4Dialog.initialize();
		}
		cityGmlCheckPolygon4Dialog.setVisible(true);

		//OKボタンが押されたときだけtrueを返す
		if (!cityGmlCheckPolygon4Dialog.isOK()) return false;
		return true;
	}

	//バッチモードダイアログ
	public void processDialogForBatch(File iniFile, Reportable dlgReport)
	{
		//限定チェック
		processCheckLicense();
		// Batch mode shows neither the license confirmation nor the dialog; the dialog is built
		// only so its settings can be loaded from iniFile.
		String actionClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを作成 - 初めて呼び出されたとき
		if (cityGmlCheckPolygon4Dialog == null)
		{
			String dialogName = MENU_NAME;
			cityGmlCheckPolygon4Dialog =
				new CityGmlCheckPolygon4Dialog(dialogName, actionClassName,
					iniFile, appMediator);
			cityGmlCheckPolygon4Dialog.initialize();

			cityGmlCheckPolygon4Dialog.pack();
			cityGmlCheckPolygon4Dialog.setLocationToCenter(landFrame);
		}
		else//2回め以降の処理
		{
			//バッチモードフラグを立ててiniを読み込む
			cityGmlCheckPolygon4Dialog.updateIni(true/*isBatch*/, iniFile);
			cityGmlCheckPolygon4Dialog.initialize();
		}
	}

	/**
	 * Returns true on every path, including when process02 stops early on missing input.
	 */
	@Override
	public boolean process00(CheckInfo check, CheckInfo check2, Rect3d refRect)
	{
		this.process01(check, check2, refRect);

		return true;
	}

	private void process01(CheckInfo check, CheckInfo check2, Rect3d refRect)
	{
		//準備
		if (!hasLicense)//有効なライセンスがない
		{
			// The run continues without a license; the missing license only masks ids and output
			// further on.
			landReport.report(4, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}

		this.process02(check, check2, refRect);
	}

	private void process02(CheckInfo check, CheckInfo check2, Rect3d refRect)
	{
		cityGmlCheckPolygon4Dialog.processReport(landReport);

		//シェープファイル出力設定
		File fileFolderSaveShp = null;
		String saveShp = cityGmlCheckPolygon4Dialog.getSaveShp();
		if (saveShp != null && saveShp.length() > 0)
		{
			// An empty path disables shapefile output, and a folder that does not exist is
			// reported and also disables it, while the checks themselves still run.
			fileFolderSaveShp = new File(saveShp);
			if (!fileFolderSaveShp.exists())
			{
				landReport.report(4,
					new StringBuilder(fileFolderSaveShp.getAbsolutePath())
					.append(" \u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u306e\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093")
					.toString());
				fileFolderSaveShp = null;
			}
		}

		//ArrayList処理準備
		ArrayList dataList = new ArrayList();

		//入力GmlのFileOrFolder
		if (cityGmlCheckPolygon4Dialog.isFileOrFolderFile())
		{
			// In single-file mode every invalid input shows a warning dialog and ends the run
			// before any file is read.
			String inputGml = cityGmlCheckPolygon4Dialog.getOpenGml();
			if (inputGml == null || inputGml.length() == 0)
			{
				//エラーメッセージ
				appMediator.showWarningDialog("\u5165\u529b\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File fileOpenGml = new File(inputGml);
			if (!fileOpenGml.exists())
			{
				//エラーメッセージ
				appMediator.showWarningDialog(new StringBuilder("\u30d5\u30a1\u30a4\u30eb[")
					.append(inputGml).append("]\u304c\u3042\u308a\u307e\u305b\u3093").toString());
				return;
			}
			if (!fileOpenGml.isFile())
			{
				//エラーメッセージ
				appMediator.showWarningDialog(new StringBuilder("\u30d5\u30a1\u30a4\u30eb[")
					.append(inputGml).append("]\u306f\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093").toString());
				return;
			}
			this.measureString0 = fileOpenGml.getName();

			// Wrapping the file in a one-element array lets both branches share process03.
			File[] fileSrc = { fileOpenGml };//単にfileOpenGMLを渡してもいいが

			//ファイル毎処理に渡す
			process03(fileSrc, fileFolderSaveShp, dataList, check, check2, refRect);
		}
		else
		{
			// In folder mode an empty path returns silently, and a missing folder goes to the
			// report rather than to a dialog.
			String inputGml = cityGmlCheckPolygon4Dialog.getOpenGml();//ディレクトリを入れる
			if (inputGml == null || inputGml.length() == 0)
			{
				return;
			}

			File fileOpenFolder = new File(inputGml);
			if (!fileOpenFolder.exists())
			{
				landReport.report(4,
					new StringBuilder(fileOpenFolder.getAbsolutePath())
					.append("\u304c\u3042\u308a\u307e\u305b\u3093")
					.toString());
				return;
			}

			//Gmlファイルをフォルダーの下位もリストアップ
			File[] fileSrc = GMLFileUtil.listupGmlFiles(fileOpenFolder, landReport);
			// A null list ends the run without any checks.
			if (fileSrc == null) return;

			//ファイル毎処理に渡す
			process03(fileSrc, fileFolderSaveShp, dataList, check, check2, refRect);
		}

		if (!dataList.isEmpty())
		{
			//DataSetをソート
			Object[] os = dataList.toArray();
			DataSet[] dataSets = new DataSet[os.length];
			System.arraycopy(os, 0, dataSets, 0, os.length);
			Arrays.sort(dataSets);//ソート
		}
	}

	private void process03(File[] fileSrc, File fileFolderSaveShp,
		ArrayList dataList, CheckInfo check, CheckInfo check2, Rect3d refRect)
	{
		// These progress fields are read outside this class; the current index is zero-based while
		// the label counts from one, so the second of five files shows "2 / 5 " followed by its
		// name.
		this.measureCountAll = fileSrc.length;

		for (int ii=0; ii<fileSrc.length; ii++)
		{
			this.measureCountCurrent = ii;
			this.measureString0 =
				new StringBuilder()
					.append(ii+1).append(" / ").append(fileSrc.length).append(" ")
					.append(fileSrc[ii].getName()).toString();
			this.process04(fileSrc[ii], fileFolderSaveShp, dataList, check, check2, refRect);
		}
	}

	private void process04(File fileOpenGml, File fileFolderSaveShp,
		ArrayList dataList, CheckInfo check, CheckInfo check2, Rect3d refRect)
	{
		//ドキュメントを作成
		Document doc = XMLUtil.readXmlFile(fileOpenGml, landReport);
		// A file that cannot be parsed is only written to the debug log and skipped, so it
		// produces no report line.
		if (doc == null)
		{
			Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process04")
				.append(" fail read ").append(fileOpenGml.getAbsolutePath()).toString());
			return;
		}

		Element[] elementPolygon = XMLUtil.getElementByLocalName(
			doc.getDocumentElement(), "Polygon");
		// A null element array is reported and the file skipped; the loop below is never entered
		// for it.
		if (elementPolygon == null)
		{
			landReport.report(3,
				new StringBuilder(fileOpenGml.getAbsolutePath())
				.append(" \u8981\u7d20\u300cPolygon\u300d\u304c\u3042\u308a\u307e\u305b\u3093")
				.toString());
			return;
		}
		Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process04")
			.append(" elementPolygon.length = ").append(Fmt.insertComma(elementPolygon.length)).toString());

		//ファイル単位のSHP書き出し用
		ArrayList dataListTemp = new ArrayList();

		// The same coordinate system number is used for decoding here and later for the BL
		// transform and the PRJ file.
		int coordSystemNumber = cityGmlCheckPolygon4Dialog.getCoordSystemNumber();

		for (int ii=0; ii<elementPolygon.length; ii++)
		{
			PolygonOutside polygonOutside =
				CityGmlDecode.processPolygon(elementPolygon[ii], true, coordSystemNumber);
			// A polygon that fails to decode is logged and skipped; ii still advances, so
			// indexPolygon always equals the element's position in the array.
			if (polygonOutside == null)
			{
				Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process04")
					.append(" polygonOutside is null for ii=").append(ii).toString());
				continue;
			}

			//Polygon単位の処理(DataSetを作る)
			DataSet dataSet = this.process05(fileOpenGml, ii, elementPolygon[ii],
				polygonOutside, check, check2);
			if (dataSet != null)
			{
				dataList.add(dataSet);
				dataListTemp.add(dataSet);
			}
		}

		// Sorting puts the largest crossing gap first, so shapefile records come out in descending
		// distance; a file with no self-intersection writes no shapefile.
		if (!dataListTemp.isEmpty())
		{
			Object[] os = dataListTemp.toArray();
			DataSet[] dataSets = new DataSet[os.length];
			System.arraycopy(os, 0, dataSets, 0, os.length);
			Arrays.sort(dataSets);//ソート
			//ファイル単位のSHP書き出し
			if (fileFolderSaveShp != null)
				this.processSaveShp(fileOpenGml, dataSets, fileFolderSaveShp);
		}
	}

	//Polygon毎に始点終点の不一致、点の重複、自己交差を調べる
	//自己交差があればDataSetを返す
	private DataSet process05(File fileOpenGml, int indexPolygon, Element elementPolygon,
		PolygonOutside polygonOutside, CheckInfo check, CheckInfo check2)
	{
		// These polylines are in the file's own coordinates, so every mark added in this loop
		// lands at the real position.
		Polyline3d[] poly3dOutside =
			polygonOutside.getPolyline3dAllWithoutRotate();
		for (int ii=0; ii<poly3dOutside.length; ii++)
		{
			int coordN = poly3dOutside[ii].size();
			double[] x = poly3dOutside[ii].getX();
			double[] y = poly3dOutside[ii].getY();
			double[] z = poly3dOutside[ii].getZ();

			//始点と終点が不一致
			if (coordN >= 2 && (x[0] != x[coordN-1] || y[0] != y[coordN-1] || z[0] != z[coordN-1]))
			{
				Polyline3d polyMark = (Polyline3d)poly3dOutside[ii].clone();
				Point3d pointMark0 = polyMark.getFirstPoint();

				String description = new StringBuilder()
					.append(fileOpenGml.getName())
					.append(" Polygon\u306e\u59cb\u70b9\u3068\u7d42\u70b9\u304c\u4e00\u81f4\u3057\u307e\u305b\u3093")
					.toString();
				String gmlId = elementPolygon.getAttribute("gml:id");
				if (gmlId != null && gmlId.length() > 0)
				{
					description = new StringBuilder(description).append(" gml:id=")
					.append(hasLicense ? gmlId : "***").toString();
				}

				// consecutiveChecked numbers every row added to check and runs on across polygons
				// and files.
				consecutiveChecked++;
				check.addInfo(consecutiveChecked, description, polyMark, pointMark0,
					polyMark, hasLicense);

				landReport.report(4,
					new StringBuilder(fileOpenGml.getName())
					.append(" \u59cb\u70b9\u3068\u7d42\u70b9\u304c\u4e00\u81f4\u3057\u306a\u3044Polygon\u304c\u3042\u308a\u307e\u3059")
					.toString());
				appMediator.showReportLastRow();
			}

			//重複する点をチェック
			for (int jj=0; jj<coordN-2; jj++)
			{
				for (int kk=jj+1; kk<coordN-1; kk++)//最後の点を比較しない
				{
					if (x[jj] == x[kk] && y[jj] == y[kk] && z[jj] == z[kk])
					{
						Polyline3d polyMark = (Polyline3d)poly3dOutside[ii].clone();
						Point3d pointMark0 = new Point3d(x[jj], y[jj], z[jj]);

						String description = new StringBuilder()
							.append(fileOpenGml.getName())
							.append(" Polygon\u306e\u59cb\u59cb\u7d42\u70b9\u4ee5\u5916\u306e\u70b9\u91cd\u8907")
							.toString();
						String gmlId = elementPolygon.getAttribute("gml:id");
						if (gmlId != null && gmlId.length() > 0)
						{
							description = new StringBuilder(description).append(" gml:id=")
							.append(hasLicense ? gmlId : "***").toString();
						}

						consecutiveChecked++;
						check.addInfo(consecutiveChecked, description, polyMark, pointMark0,
							polyMark, hasLicense);

						Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action same coord indexPolygon=").append(indexPolygon)
							.append(" ii=").append(ii).append(" jj=").append(jj).append(" kk=").append(kk)
							.append(" coordN=").append(coordN).toString());

						landReport.report(4,
							new StringBuilder(fileOpenGml.getName())
							.append(" \u59cb\u59cb\u7d42\u70b9\u4ee5\u5916\u306e\u70b9\u304c\u91cd\u8907\u3059\u308bPolygon\u304c\u3042\u308a\u307e\u3059")
							.toString());
						appMediator.showReportLastRow();
					}
				}
			}
		}

		//Polygonを回転
		//引数のPolygonを外接Rectが原点になるように移動
		int coordN = polygonOutside.size();
		double[] x = polygonOutside.getX();
		double[] y = polygonOutside.getY();
		double[] z = polygonOutside.getZ();

		//4点 - 自己交差なし
		if (coordN == 4)
			return null;

		//3点以下は対象外
		if (coordN < 4)
		{
			Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process05")
				.append(" coordN=").append(coordN).toString());
			return null;
		}

		Plane3d plane3d0 = Plane3dUtil.createPlane3dFromThreePoint(coordN, x, y, z);
		if (plane3d0 == null)
		{
			ErrorLog.println(
				"CityGmlCheckPolygon4Action::process05 plane3d0 is null");
			return null;
		}
		//oldOrigin
		Point3d pointRect = polygonOutside.getRect3d().createPoint3d();
		//plane係数を求める
		double aa = plane3d0.getParameterA();
		double bb = plane3d0.getParameterB();
		double cc = plane3d0.getParameterC();
		plane3d0.getParameterD();

		//Z軸回転の角度 (3π/2 - atan2(bb, aa))
		double angleZ = 4.71238898038469 - Math.atan2(bb, aa);
		double cosAngleZ = Math.cos(angleZ);
		double sinAngleZ = Math.sin(angleZ);
		//X軸回転で平面の傾きを戻す
		double angleX = Geom3d.getPlaneSlopeAngle(aa, bb, cc);
		double cosAngleX = Math.cos(-angleX);
		double sinAngleX = Math.sin(-angleX);

		//いったんPolygonを原点に動かして、回転させ、交差位置を求める
		Polyline3d[] poly3dOutsideVirtual = polygonOutside.getPolyline3dAllWithoutRotate();
		Polyline3d[] poly3dOutsideRotate = new Polyline3d[poly3dOutsideVirtual.length];

		for (int ii=0; ii<poly3dOutsideVirtual.length; ii++)
		{
			// The rotated copies are clones, so poly3dOutsideVirtual keeps the original
			// coordinates for the marks added later.
			poly3dOutsideRotate[ii] = (Polyline3d)poly3dOutsideVirtual[ii].clone();
			//ii番目のPolyline3dを回転する
			int coordN0 = poly3dOutsideRotate[ii].size();
			double[] x0 = poly3dOutsideRotate[ii].getX();
			double[] y0 = poly3dOutsideRotate[ii].getY();
			double[] z0 = poly3dOutsideRotate[ii].getZ();
			for (int jj=0; jj<coordN0; jj++)
			{
				double x1 = x0[jj];
				double y1 = y0[jj];
				double z1 = z0[jj];

				//まず原点を移動
				double x2 = x1 - pointRect.x;
				double y2 = y1 - pointRect.y;
				double z2 = z1 - pointRect.z;

				//Z軸回転
				double x3 = x2 * cosAngleZ - y2 * sinAngleZ;
				double y3 = x2 * sinAngleZ + y2 * cosAngleZ;
				double z3 = z2;

				//X軸回転
				double x4 = x3;
				double y4 = y3 * cosAngleX - z3 * sinAngleX;
				double z4 = y3 * sinAngleX + z3 * cosAngleX;

				poly3dOutsideRotate[ii].setXYZ(jj, x4, y4, z4);
			}
		}

		//Intersectionがあるか
		double[] intersectionX = null;
		double[] intersectionY = null;
		double[] intersectionZ = null;
		int indexLineIntersection = -1;

		// Only the first polyline found to cross itself is used because of the break, so at most
		// one self-intersection is reported per polygon.
		for (int ii=0; ii<poly3dOutsideRotate.length; ii++)
		{
			if (Geom2d.isIntersected(poly3dOutsideRotate[ii].size(),
				poly3dOutsideRotate[ii].getX(), poly3dOutsideRotate[ii].getY()))
			{
				Chk.wrt("CityGmlCheckPolygon4Action::process05 find intersection");

				//交点は1点、Z値を2通りに求める
				intersectionX = new double[2];
				intersectionY = new double[2];
				intersectionZ = new double[2];
				// The crossing point comes back through static fields of Geom2d, and the heights
				// through Geom3d.elevation, so each must be read right after its call, before
				// another call overwrites it.
				intersectionX[0] = Geom2d.intersectionX;
				intersectionX[1] = Geom2d.intersectionX;
				intersectionY[0] = Geom2d.intersectionY;
				intersectionY[1] = Geom2d.intersectionY;

				//0番は順方向のPolylineで補間したZ値
				Geom3d.getElevationOnPolyline(
					intersectionX[0], intersectionY[0],
					poly3dOutsideRotate[ii].size(),
					poly3dOutsideRotate[ii].getX(),
					poly3dOutsideRotate[ii].getY(),
					poly3dOutsideRotate[ii].getZ(),
					true);
				intersectionZ[0] = Geom3d.elevation;

				//1番は逆方向のPolylineで補間したZ値
				Polyline3d polyReverse = (Polyline3d)poly3dOutsideRotate[ii].clone();
				polyReverse.reverse();
				Geom3d.getElevationOnPolyline(
					intersectionX[0], intersectionY[0],
					polyReverse.size(),
					polyReverse.getX(),
					polyReverse.getY(),
					polyReverse.getZ(),
					true);
				intersectionZ[1] = Geom3d.elevation;

				indexLineIntersection = ii;
				break;
			}
		}
		// Returning null here means no self-intersection, though the closure and duplicate rows
		// from above may already have been added.
		if (intersectionX == null) return null;

		Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process05")
			.append(" crossX1 = ").append(intersectionX).toString());

		Chk.wrt(new StringBuilder("CityGmlCheckPolygon4Action::process05")
			.append(" crossY1 = ").append(intersectionY).toString());

		//oldOriginへ戻す
		double cosAngleZ2 = Math.cos(-angleZ);
		double sinAngleZ2 = Math.sin(-angleZ);
		double cosAngleX2 = Math.cos(angleX);
		double sinAngleX2 = Math.sin(angleX);

		Polyline3d polyLineCross = new Polyline3d(2);

		for (int ii=0; ii<2; ii++)//intersectionとして2つ
		{
			double x4 = intersectionX[ii];
			double y4 = intersectionY[ii];
			double z4 = intersectionZ[ii];

			//X軸回転を戻す
			double x3 = x4;
			double y3 = y4 * cosAngleX2 - z4 * sinAngleX2;
			double z3 = y4 * sinAngleX2 + z4 * cosAngleX2;

			//Z軸回転を戻す
			double x2 = x3 * cosAngleZ2 - y3 * sinAngleZ2;
			double y2 = x3 * sinAngleZ2 + y3 * cosAngleZ2;
			double z2 = z3;

			//原点を移動
			double x1 = x2 + pointRect.x;
			double y1 = y2 + pointRect.y;
			double z1 = z2 + pointRect.z;

			polyLineCross.add(x1, y1, z1);
		}

		//2つの交差位置の3D距離
		double distance3D = polyLineCross.getLength3D();

		//checkに3D距離、位置(無回転Poly)を1行
		Polyline3d polyMark = (Polyline3d)poly3dOutsideVirtual[indexLineIntersection].clone();
		Point3d pointMark0 = polyLineCross.getFirstPoint();

		String description1 = new StringBuilder()
			.append(fileOpenGml.getName()).append(" \u81ea\u5df1\u4ea4\u5dee\u304c\u3042\u308bPolygon")
			.append(" \u4ea4\u5dee\u4f4d\u7f6e\u306e\u96e2\u308c=")
			.append(Fmt.fmt(distance3D, DECIMAL_PLACE_10))
			.toString();
		String gmlId = elementPolygon.getAttribute("gml:id");
		if (gmlId != null && gmlId.length() > 0)
		{
			description1 = new StringBuilder(description1).append(" gml:id=")
			.append(hasLicense ? gmlId : "***").toString();
		}

		consecutiveChecked++;
		check.addInfo(consecutiveChecked, description1, polyMark, pointMark0,
			polyMark, hasLicense);

		//check2にPolyLineCrossを確認用に加える
		Polyline3d polyMark2 = (Polyline3d)polyLineCross.clone();
		Point3d pointMark20 = polyMark2.getFirstPoint();

		String description2 = new StringBuilder()
			.append(fileOpenGml.getName()).append(" \u81ea\u5df1\u4ea4\u5dee")
			.append(" \u4ea4\u5dee\u4f4d\u7f6e\u306e\u96e2\u308c=")
			.append(Fmt.fmt(distance3D, DECIMAL_PLACE_10))
			.toString();
		String gmlId2 = elementPolygon.getAttribute("gml:id");
		if (gmlId2 != null && gmlId2.length() > 0)
		{
			description2 = new StringBuilder(description2).append(" gml:id=")
			.append(hasLicense ? gmlId2 : "***").toString();
		}

		// check2 gets the two-point crossing segment as a separate row, numbered by its own
		// counter.
		consecutiveConfirm++;
		check2.addInfo(consecutiveConfirm, description2, polyMark2, pointMark20,
			polyMark2, hasLicense);

		return new DataSet(fileOpenGml, elementPolygon, polygonOutside, polyLineCross, distance3D);
	}

	//表示する
	private void processConfirmInfo(DataSet[] dataSets, CheckInfo check2)
	{
		for (int ii=0; ii<dataSets.length; ii++)
		{
			PolygonOutside polygonOutside = dataSets[ii].getPolygonOutside();

			int coordN = polygonOutside.size();
			double[] x = polygonOutside.getX();
			double[] y = polygonOutside.getY();
			double[] z = polygonOutside.getZ();

			Polyline3d polyLine3d = new Polyline3d(coordN, x, y, z);
			Point3d pointMark0 = new Point3d(x[0], y[0], z[0]);
			String description = new StringBuilder(dataSets[ii].getFileOpenGml().getName())
			.append(" \u4ea4\u5dee\u4f4d\u7f6e\u306e\u96e2\u308c=")
			.append(Fmt.fmt(dataSets[ii].getDistance3D(), DECIMAL_PLACE_10)).toString();
			String gmlId = dataSets[ii].getStringID();
			if (gmlId != null && gmlId.length() > 0)
			{
				description = new StringBuilder(description).append(" gml:id=")
				.append(hasLicense ? gmlId : "***").toString();
			}

			check2.addInfo(ii+1, description, polyLine3d, pointMark0,
				polyLine3d, hasLicense);
		}
	}

	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_DISTANCE = "DISTANCE";

	/**
	 * Used both for the distance text in the descriptions and as the decimal count of the DISTANCE
	 * field.
	 */
	private static final int DECIMAL_PLACE_10 = 10;

	//ファイル単位の処理
	private void processSaveShp(File fileOpenGml, DataSet[] dataSets,
		File folderSaveShp)
	{
		String name = StringUtil.getBodyName(fileOpenGml.getName());
		// The shapefile takes the input file's body name inside the chosen output folder.
		File fileSHP = new File(folderSaveShp, new StringBuilder(name).append(".shp").toString());

		int coordSystemNumber = this.cityGmlCheckPolygon4Dialog.getCoordSystemNumber();
		boolean isSaveXy = this.cityGmlCheckPolygon4Dialog.isSaveXyOrBl_xy();
		boolean isSaveBl = this.cityGmlCheckPolygon4Dialog.isSaveXyOrBl_bl();
		boolean isSave2d = this.cityGmlCheckPolygon4Dialog.isSave2DOr3D_2D();
		boolean isSave3d = this.cityGmlCheckPolygon4Dialog.isSave2DOr3D_3D();

		//ID欄の幅を求める
		int maxWidth = 1;
		for (int ii=0; ii<dataSets.length; ii++)
		{
			String stringID = dataSets[ii].getStringID();
			if (stringID != null)
			{
				int length = stringID.length();
				if (length > maxWidth) maxWidth = length;
			}
		}

		//SHP作成準備
		String[] fieldNames = new String[2];
		char[] fieldTypes = new char[2];
		int[] widths = new int[2];
		int[] decimals = new int[2];
		int[] widthByte = null;
		int[] widthDecimalByte = null;
		int ii=0;
		fieldNames[ii] = FIELD_NAME_ID;
		fieldTypes[ii] = 'C';
		widths[ii] = maxWidth;
		ii++;
		fieldNames[ii] = FIELD_NAME_DISTANCE;
		fieldTypes[ii] = 'N';
		widths[ii] = 13;
		decimals[ii] = DECIMAL_PLACE_10;

		//geometryType - 3=PolyLine(2D), 13=PolyLineZ
		int geometryType = 13;
		if (isSave2d)
			geometryType = 3;
		else if (isSave3d)
			geometryType = 13;

		SHPData shp =
			new SHPData(geometryType, fileSHP.getName(), fileSHP.getAbsolutePath(),
				fieldNames, fieldTypes, widths, decimals, widthByte, widthDecimalByte,
				landReport);

		//SHPに書き出し
		shp.setEditable();

		for (int jj=0; jj<dataSets.length; jj++)
		{
			SHPRecord record = shp.createNewRecord();

			// DOM getAttribute yields an empty string for an absent attribute, so such a record
			// gets an empty ID.
			String stringID = dataSets[jj].getStringID();
			if (stringID != null)
				record.setAttributeString(FIELD_NAME_ID, stringID);
			record.setAttributeDouble(FIELD_NAME_DISTANCE, dataSets[jj].getDistance3D());

			// Cloning keeps the BL transform from altering the crossing line stored in the
			// DataSet.
			Polyline3d writePoly3d = (Polyline3d)dataSets[jj].getPolyline3dCross().clone();

			//必要ならBLに変換する
			if (isSaveBl)
			{
				writePoly3d.transformToBL(coordSystemNumber);
			}

			SHPPolyline element = new SHPPolyline(writePoly3d, true, true, record);

			record.addElement(element);

			shp.addRecord(record);
		}

		//SHP保存 - 保存されたときだけPRJ保存する
		int recordCount = shp.getRecordCountAlive();
		// Nothing is written when there are no live records; without a license the shapefile is
		// written with masking.
		if (recordCount > 0)
		{
			String specString = new StringBuilder()
				.append("\u30ec\u30b3\u30fc\u30c9\u6570=").append(Fmt.insertComma(recordCount))
				.toString();

			boolean isMask = !hasLicense;
			boolean isSaved = SHPWriteUtil.writeShpFile(shp, fileSHP, landReport, specString, isMask);

			if (isSaved)
			{
				// Plane output gets a PRJ for the chosen coordinate system; otherwise the JGD2011
				// variant is written.
				if (isSaveXy)
				{
					PRJWriter.writePrjFile(fileSHP.getAbsolutePath(), coordSystemNumber, landReport);
				}
				else
				{
					PRJWriter.writePrjFileJgd2011(fileSHP.getAbsolutePath(), landReport);
				}
			}//if (isSaved)
		}//if (recordCount > 0)
	}//	private void processSaveShp

	//Comparable - 距離でソートしたい
	private class DataSet implements Comparable
	{
		private File fileOpenGml;
		private Element elementPolygon;
		private PolygonOutside polygonOutside;
		private Polyline3d polyline3dCross;//交点位置
		private double distance3D;

		DataSet(File fileOpenGml, Element elementPolygon,
			PolygonOutside polygonOutside,
			Polyline3d polyline3dCross, double distance3D)
		{
			this.fileOpenGml = fileOpenGml;
			this.elementPolygon = elementPolygon;
			this.polygonOutside = polygonOutside;
			this.polyline3dCross = polyline3dCross;
			this.distance3D = distance3D;
		}

		File getFileOpenGml()
		{
			return fileOpenGml;
		}

		PolygonOutside getPolygonOutside()
		{
			return polygonOutside;
		}

		Polyline3d getPolyline3dCross()
		{
			return polyline3dCross;
		}

		double getDistance3D()
		{
			return distance3D;
		}

		//gml:id
		String getStringID()
		{
			// Read from the element on every call; an absent attribute yields an empty string, not
			// null.
			return elementPolygon.getAttribute("gml:id");
		}

		//ソート - 距離が大きいものが前に行く
		@Override
		public int compareTo(Object other)
		{
			DataSet e2 = (DataSet)other;
			if (this.distance3D > e2.distance3D) return -1;
			else if (this.distance3D < e2.distance3D) return 1;

			return 0;
		}
	}
}
