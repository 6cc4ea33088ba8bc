/*
 * Converts the map-XML parcels the user has selected into a SIMA common-format file of numbered
 * points and fields. processDialog gathers the distinct features behind the selected curves and
 * offers their lot numbers in the dialog. It then checks the license and stores the sorted
 * features in jpgisFeatures, which process00 later consumes, so processDialog must succeed first.
 * process00 runs runProcess, process02 and process03, which resolves the file name and builds a
 * SIMData. In it, process10 registers every distinct vertex as a numbered SIMPoint, and
 * process20/process21 then build fields that refer to those numbers. The data is written with
 * SIMWriter, and jpgisFeatures is cleared afterwards.
 */
package ixdefen.main.sim;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISFeatureUtil;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMPointUtil;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * 法務局の地図XMLからSIMA共通フォーマットへ変換。
 */
public class SIMFromMinjiXml0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 *【メニュー】メニュー
	 */

	private static final String MENU_NAME = "法務局の地図XMLからSIMA共通フォーマット(選択)";

	/**
	 *【フィールド】地番。
	 */

	private static final String FIELD_NAME_LOT_NUMBER = "地番";

	/**
	 *【フィールド】地番なし。
	 */

	private static final String FIELD_NONE_LOT_NUMBER = "(なし)";

	/** 
	 *【SIM】SIMの行番号。
	 */

	private static final int SIM_LINE_NUMBER = 0;

	/** 
	 *【SIM】小数点以下の桁数。
	 */

	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * 地図XMLから、JPGIS(2.1)フィーチャー。
	 */

	private JPGISFeature[] jpgisFeatures = null;

	/**
	 * 地図XMLからSIMA共通フォーマット（ダイアログ）。
	 */

	private SIMFromMinjiXml0Dialog simFromMinjiXml0Dialog;

	/**
	 * コンストラクタ。
	 *
	 * @param flagMainMenu メインメニュー
	 * @param appMediatorArg 介在フレーム
	 */

	public SIMFromMinjiXml0Action(boolean flagMainMenu, AppMediator appMediatorArg)
	{
		super(MENU_NAME, flagMainMenu, appMediatorArg);
	}

	/**
	 * 処理ライセンス。
	 */

	private void processCheckLicense()
	{
		// 一覧

		if (OptOpt.option_survey_5gru_20230216())
		{
			// Each option check can only set hasLicense to true and nothing here sets it back to
			// false, so any one matching option, or the general license below, is enough.
			hasLicense = true;
		}

		if (OptOpt.option_ituro_sa_email_ne_jp_20230226())
		{
			hasLicense = true;
		}

		if (OptOpt.option_oki_k_yoronchosashi_com_20230301())
		{
			hasLicense = true;
		}

		if (OptOpt.option_hamada_chosashi_com_20230308())
		{
			hasLicense = true;
		}

		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320())
		{
			hasLicense = true;
		}

		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331())
		{
			hasLicense = true;
		}

		// 一般ライセンス

		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	/**
	 * 処理ダイアログ。
	 *
	 * @return 選択したか
	 */

	@Override
	public boolean processDialog()
	{
		// 全選択取得

		Object[] objectSelectAll = appMediator.getSelectManager().getSelectedObjectAll();
		// A null or empty selection shows the help dialog and aborts before anything is collected.
		if ((objectSelectAll == null) || (objectSelectAll.length == 0))
		{
			OkHelpDialog.showDialog(menuName, "地図XMLの筆を選択してから、このメニューを起動してください", "SIMFromMinjiXml0Dialog", appMediator.getLandFrame());
			return false;
		}

		// 地図XMLオブジェクト選択しているか

		ArrayList<JPGISFeature> jpgisFeatureList = new ArrayList<JPGISFeature>(objectSelectAll.length);
		ArrayList<String> addressStringList = new ArrayList<String>(objectSelectAll.length);

		// Several selected curves can belong to the same feature; the contains test keeps one
		// entry per feature, and a feature without a lot-number attribute is listed as "(なし)".
		for (int ii = 0; ii < objectSelectAll.length; ++ii)
		{
			if (objectSelectAll[ii] instanceof JPGISCurve)
			{
				JPGISFeature jpgisFeature = ((JPGISCurve) objectSelectAll[ii]).getJpgisFeature();
				if ((jpgisFeature != null) && (jpgisFeatureList.contains(jpgisFeature) == false))
				{
					String stringLotNumber = FIELD_NONE_LOT_NUMBER;

					JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName(FIELD_NAME_LOT_NUMBER);
					if (jpgisAttribute != null)
					{
						stringLotNumber = jpgisAttribute.getTextString();
						Chk.wrt("SIMFromMinjiXml0Action::processDialog ii=" + ii + " stringLotNumber = " + stringLotNumber);
					}

					jpgisFeatureList.add(jpgisFeature);
					addressStringList.add(stringLotNumber);
				}
			}
		}

		// Reached when objects are selected but none is a JPGISCurve with a feature, for example
		// only points or text.
		if (jpgisFeatureList.isEmpty())
		{
			OkHelpDialog.showDialog(menuName, "地図XMLの筆を選択してから、このメニューを起動してください", "SIMFromMinjiXml0Dialog", appMediator.getLandFrame());
			return false;
		}

		// 地図XMLフィーチャー配列

		JPGISFeature[] jpgisFeatureArray = JPGISFeatureUtil.systemArraycopy(jpgisFeatureList);

		// 文字列配列

		String[] stringLotNumberArray = StringUtil.systemArraycopy(addressStringList);

		// ソート

		JPGISFeature[] jpgisFeatureSortArray = JPGISFeatureUtil.sortByAttribute(jpgisFeatureArray, FIELD_NAME_LOT_NUMBER);
		// Features and lot-number strings are sorted separately; only the string array is passed
		// to the dialog, while the sorted feature array is what gets stored and converted.
		String[] stringLotNumberSortArray = StringUtil.sortWithNull(stringLotNumberArray);

		// 親フレーム

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		// 地番セットする

		if (simFromMinjiXml0Dialog == null)
		{
			// The dialog is built, packed and centred only once and then reused, but initialize
			// runs every time so the list always reflects the current selection.
			simFromMinjiXml0Dialog = new SIMFromMinjiXml0Dialog(MENU_NAME, appMediator);
			simFromMinjiXml0Dialog.initialize(stringLotNumberSortArray);
			simFromMinjiXml0Dialog.pack();
			simFromMinjiXml0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			simFromMinjiXml0Dialog.initialize(stringLotNumberSortArray);
		}

		// ダイアログ 起動
		// OKボタンが押されるか、閉じられるまでStop

		simFromMinjiXml0Dialog.setVisible(true);
		Chk.wrt("SIMFromMinjiXml0Action::processDisplay pass 1");

		// キャンセルか（閉じる操作も含む）

		if (simFromMinjiXml0Dialog.isOK() == false)
		{
			// Cancel and closing the window both land here, and jpgisFeatures is left unchanged.
			return false;
		}

		// 処理 ライセンス

		processCheckLicense();

		// ライセンスがなければ、確認ダイアログ

		if ((hasLicense == false) && (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、座標を少し変えて保存します") == false))
		{
			// Without a license the user must accept saving shifted coordinates; declining aborts
			// before the features are stored.
			return false;
		}

		// 地図XMLフィーチャー変数へセーブ

		jpgisFeatures = jpgisFeatureSortArray;
		// Saved for the later process00 call; runProcess clears it again when it finishes.
		return true;
	}

	/**
	 * 処理（Runnable）。
	 *
	 * @param checkInfo00 チェック情報
	 * @param compareInfo00 比較チェック情報
	 * @param rectDrawing0 矩形地図
	 *
	 * @return パスしたか
	 */

	@Override
	public boolean process00(CheckInfo checkInfo00, CheckInfo compareInfo00, Rect3d rectDrawing0)
	{
		// Always returns true; problems are reported through landReport or ErrorLog instead of the
		// return value.
		runProcess(checkInfo00, compareInfo00, rectDrawing0);
		return true;
	}

	/**
	 * 処理（コールバック）。
	 *
	 * @param checkInfo00 チェック情報
	 * @param compareInfo00 比較チェック情報
	 * @param rectDrawing0 矩形地図
	 */

	private void runProcess(CheckInfo checkInfo00, CheckInfo compareInfo00, Rect3d rectDrawing0)
	{
		// ライセンス

		if (hasLicense == false)
		{
			// Only a level 4 warning; processing continues and the coordinates are shifted later
			// in process03.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// 処理 実行

		try
		{
			process02(jpgisFeatures, checkInfo00);
		}

		// 最後

		finally
		{
			// Cleared even if conversion throws, so a run not preceded by a new processDialog sees
			// null and process02 only logs it.
			jpgisFeatures = null;
		}
	}

	/**
	 * 処理２。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param checkInfo00 チェック情報
	 */

	private void process02(JPGISFeature[] jpgisFeature, CheckInfo checkInfo00)
	{
		// フィーチャー なし

		if ((jpgisFeature == null) || (jpgisFeature.length == 0))
		{
			// Guards against a run whose features were never stored or were already cleared.
			ErrorLog.println("SIMFromMinjiXml0Action::process02 jpgisFeature is null");
			return;
		}

		// フィーチャー 変換

		process03(jpgisFeature, checkInfo00);
	}

	/**
	 * 処理３。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param checkInfo00 チェック情報
	 */

	private void process03(JPGISFeature[] jpgisFeature, CheckInfo checkInfo00)
	{
		// フィーチャー なし

		if ((jpgisFeature == null) || (jpgisFeature.length == 0))
		{
			ErrorLog.println("SIMFromMinjiXml0Action::process03 jpgisFeature is null");
			return;
		}

		// 保存シムファイル

		String stringSaveSim = simFromMinjiXml0Dialog.getSaveSim();

		// 保存シムファイル なし

		if ((stringSaveSim == null) || (stringSaveSim.length() == 0))
		{
			landReport.report(4, "ダイアログで、保存するファイルが指定されていません");
			return;
		}

		// 拡張子

		boolean flagExtension = StringUtil.isSameExtension(stringSaveSim, "sim");
		// A name without the sim extension gets ".sim" appended, for example "out" becomes
		// "out.sim" and "out.txt" becomes "out.txt.sim".
		if (flagExtension == false)
		{
			stringSaveSim += ".sim";
		}

		// ファイル

		File file = new File(stringSaveSim);

		// シムデータ

		SIMData simData = new SIMData(file.getAbsolutePath(), file.getName());

		// フィーチャーをシムデータに

		process03(jpgisFeature, simData, checkInfo00);

		// シム座標配列

		SIMPoint[] simPointArray = simData.getSimPointArray();

		// シム区画配列

		SIMField[] simFieldArray = simData.getFieldArray();

		// 座標なければ、書き出さない

		if (simPointArray == null)
		{
			// With no points nothing is written and nothing is reported.
			return;
		}

		// ライセンスがなければ、座標を少し変える

		if (hasLicense == false)
		{
			// The points are shifted in place after the fields were built; fields refer to points
			// by number, so their links stay valid.
			SIMPointUtil.moveForNoLicense(simPointArray);
		}

		// 書き込みクラス

		SIMWriter simWriter = new SIMWriter();

		// 書き込み

		boolean flagWriteSimFile = simWriter.writeSimFile(file.getAbsolutePath(), simData, landReport, false);

		// 成功したか

		if (flagWriteSimFile == false)
		{
			// After a failed write no summary is reported here.
			return;
		}

		// 報告

		String stringReport = "座標データの数=" + simPointArray.length;

		// 面

		if (simFieldArray != null)
		{
			// The summary reads, for example, "座標データの数=6 画地の数=2".
			stringReport += " 画地の数=" + simFieldArray.length;
		}

		// 出力レポート

		landReport.reportSave(file, stringReport);
	}

	/**
	 * 処理３。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param simData シムデータ
	 * @param checkInfo00 チェック情報
	 */

	private void process03(JPGISFeature[] jpgisFeature, SIMData simData, CheckInfo checkInfo00)
	{
		// process10 must run first, because process21 resolves each vertex to a point number
		// through the checker that process10 fills.
		Chk.wrt("SIMFromMinjiXml0Action::)process03 called");

		// 座標検索

		PointChecker pointChecker = process10(jpgisFeature, simData);

		// フィーチャー一覧

		process20(jpgisFeature, pointChecker, simData, checkInfo00);
	}

	/**
	 * 処理１０。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param simData シムデータ
	 *
	 * @return 点チェッカー
	 */

	private PointChecker process10(JPGISFeature[] jpgisFeature, SIMData simData)
	{
		// 矩形端点

		Rect2d rect2d = JPGISFeatureUtil.getRect2d(jpgisFeature);

		// The bounding rectangle and the raw vertex count, duplicates included, size the point
		// checker before any point is added.
		Chk.wrt("SIMFromMinjiXml0Action::)process10 rect2d = " + rect2d.toString());

		// 座標点数

		int count0 = JPGISFeatureUtil.getVertexCount(jpgisFeature);
		Chk.wrt("SIMFromMinjiXml0Action::)process10 count0 = " + Fmt.insertComma(count0));

		// チェッカー

		PointChecker pointChecker = new PointChecker(rect2d, count0);

		// 座標番号 カウンター

		int count1 = 0;

		// 座標検索

		for (int ii = 0; ii < jpgisFeature.length; ++ii)
		{
			// 地図XML（２．１）ジオメトリ配列

			JPGISGeom[] jpgisGeom = jpgisFeature[ii].getJpgisGeomsAlive();
			// Features with no alive geometry contribute no points; only curves are scanned for
			// vertices.
			if (jpgisGeom == null)
			{
				continue;
			}

			for (int jj = 0; jj < jpgisGeom.length; ++jj)
			{
				// A vertex already in the checker is reused, so shared corners of neighbouring
				// parcels become one SIM point, numbered in first-seen order from 1.
				if (jpgisGeom[jj] instanceof JPGISCurve == false)
				{
					continue;
				}

				// 多段線

				Polyline3d polyline3d = ((JPGISCurve) jpgisGeom[jj]).getPolyline3d();

				// 点数

				int polyline3dCount = polyline3d.size();

				// 座標配列

				double[] xArray = polyline3d.getX();
				double[] yArray = polyline3d.getY();
				double[] zArray = polyline3d.getZ();

				// 座標ループ

				for (int kk = 0; kk < polyline3dCount; ++kk)
				{
					// 検索

					Point3s point3sTmp = pointChecker.searchPoint(xArray[kk], yArray[kk], zArray[kk]);

					// 登録なければ追加

					if (point3sTmp == null)
					{
						// 座標番号

						++count1;

						// 座標名

						String stringPointName = Integer.toString(count1);

						// 座標生成

						SIMPoint simPoint = new SIMPoint(count1, stringPointName, Fmt.fmt(xArray[kk], DECIMAL_PLACE_3),
							Fmt.fmt(yArray[kk], DECIMAL_PLACE_3), null, xArray[kk], yArray[kk], -999.0, simData,
							SIM_LINE_NUMBER);

						// 座標追加

						simData.addPoint(simPoint);

						// チェッカーに追加

						pointChecker.addPoint(xArray[kk], yArray[kk], zArray[kk], simPoint, false);
					}
				}
			}
		}

		// Example: two adjacent closed squares of 5 vertices each give count0 = 10, but only 6
		// distinct corners, so count1 = 6. Each new SIMPoint stores x and y, formatted to 3
		// decimals, with -999.0 as its height rather than the z value.
		Chk.wrt("SIMFromMinjiXml0Action::)process10 count1 = " + Fmt.insertComma(count1));
		return pointChecker;
	}

	/**
	 * 処理２０。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param pointChecker 平面点チェッカー
	 * @param simData シムデータ
	 * @param checkInfo00 チェック情報
	 *
	 * @return 面数
	 */

	private int process20(JPGISFeature[] jpgisFeature, PointChecker pointChecker, SIMData simData, CheckInfo checkInfo00)
	{
		// ループ

		int depth = 0;
		// Field numbers are 1-based array positions (jj = ii + 1), so a feature that process21
		// skips still uses up its number.
		for (int ii = 0; ii < jpgisFeature.length; ++ii)
		{
			int jj = ii + 1;
			depth += process21(jpgisFeature[ii], pointChecker, jj, simData, checkInfo00);
		}

		// The total number of fields built; process03 does not use it.
		return depth;
	}

	/**
	 * 処理２１。
	 *
	 * @param jpgisFeature 地図XML（２．１）フィーチャー
	 * @param pointChecker 平面点チェッカー
	 * @param count 画地番号
	 * @param simData シムデータ
	 * @param checkInfo00 チェック情報
	 *
	 * @return 面数
	 */

	private int process21(JPGISFeature jpgisFeature, PointChecker pointChecker, int count, SIMData simData, CheckInfo checkInfo00)
	{
		// 地図XML属性配列
		// なければ、地番表記できない

		JPGISAttribute[] jpgisAttribute = jpgisFeature.getAttribute();
		// A feature without attributes yields no field and no report.
		if (jpgisAttribute == null)
		{
			return 0;
		}

		// 地番

		String placeName = FIELD_NONE_LOT_NUMBER;

		for (int ii = 0; ii < jpgisAttribute.length; ++ii)
		{
			// The first attribute whose local name equals "地番" exactly supplies the lot number;
			// otherwise "(なし)" is kept.
			if (jpgisAttribute[ii].getLocalName().compareTo(FIELD_NAME_LOT_NUMBER) == 0)
			{
				placeName = jpgisAttribute[ii].getTextString();
				break;
			}
		}

		Chk.wrt("SIMFromMinjiXml0Action::process21 placeName=[" + placeName + "]");

		// 地図XMLジオメトリ配列

		JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();

		// 図形なければ、リターン

		if (jpgisGeom == null)
		{
			// A feature whose alive geometry is null produces a level 3 report naming its lot
			// number, and no field.
			landReport.report(3, "筆の地番「" + placeName + "」には図形がありません");
			return 0;
		}

		// 面数カウンター

		int depth = 0;

		// 地図XMLジオメトリをすべて見る
		// 曲線以外は無視する

		for (int ii = 0; ii < jpgisGeom.length; ++ii)
		{
			// 調べない

			if (jpgisGeom[ii] instanceof JPGISCurve == false)
			{
				continue;
			}

			// 地図XML曲線

			JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeom[ii];

			// 曲線 閉じているか

			boolean flagClosed = jpgisCurve.isClosed();

			// 多段線

			Polyline3d polyline3d = jpgisCurve.createPolyline3d();

			// 点数

			int polylineCount = polyline3d.size();

			// ２点以上

			if (polylineCount < 2)
			{
				// Curves with fewer than 2 points are skipped with only a debug trace.
				Chk.wrt("SIMFromMinjiXml0Action::process21 polyline3d.size()=" + polyline3d.size() + " placeName=[" + placeName + "]");
				continue;
			}

			// SIM配列

			int[] simPointArray = null;

			// 座標配列

			double[] xArray = polyline3d.getX();
			double[] yArray = polyline3d.getY();
			double[] zArray = polyline3d.getZ();

			// 面

			if (flagClosed == true)
			{
				// A closed curve repeats its start point at the end, so one slot fewer is needed;
				// for example a 5-point ring gives 4 point numbers, while an open 3-point line
				// keeps all 3.
				simPointArray = new int[polylineCount - 1];
			}

			// 線

			else
			{
				simPointArray = new int[polylineCount];
			}

			// 座標ループ

			for (int jj = 0; jj < polylineCount; ++jj)
			{
				// 座標番号

				SIMPoint simPoint = null;

				// 点検索

				Point3s point3s = pointChecker.searchPoint(xArray[jj], yArray[jj], zArray[jj]);

				// ヌルなら、ログに出して次へ

				if (point3s == null)
				{
					// A vertex missing from the checker is skipped, and its slot keeps the int
					// default 0.
					ErrorLog.println("SIMFromMinjiXml0Action::process21 null point3s ii=" + ii + " jj=" + jj);
					continue;
				}

				// SIM座標

				simPoint = (SIMPoint) point3s.getSource();

				// 閉じた面は、始点と同じ終点を含めない

				if (jj < simPointArray.length)
				{
					// For closed curves this bound drops the final, repeated point (jj =
					// polylineCount - 1).
					simPointArray[jj] = simPoint.getPointNumber();
				}

			}

			// SIM面

			SIMField simField = new SIMField(count, placeName, flagClosed, simPointArray, polyline3d, simData, SIM_LINE_NUMBER);
			// Every curve of one feature becomes its own field, and all of them share that
			// feature's number and lot number.
			simData.addField(simField);

			// 面数

			++depth;
		}

		// 画地枝番作成処理に入る

		if (jpgisGeom.length >= 2)
		{
			// jpgisGeom.length also counts non-curve geometry, so the check below is based on the
			// curve count instead.
			Chk.wrt("SIMFromMinjiXml0Action::process21 placeName=[" + placeName + "] jpgisGeom.length=" + jpgisGeom.length);

			// 曲線の数をカウント

			int depthJpgisCurve = 0;
			for (int ii = 0; ii < jpgisGeom.length; ++ii)
			{
				if (jpgisGeom[ii] instanceof JPGISCurve)
				{
					++depthJpgisCurve;
				}
			}

			// ２つ以上の曲線があれば、チェック情報に追加

			if (depthJpgisCurve >= 2)
			{
				// 線分 カウンター

				int iSub = 0;

				// 線分の一覧をすべて参照

				for (int ii = 0; ii < jpgisGeom.length; ++ii)
				{
					// 調べない

					if (jpgisGeom[ii] instanceof JPGISCurve == false)
					{
						continue;
					}

					// 線分

					Polyline3d polyline3d = ((JPGISCurve) jpgisGeom[ii]).createPolyline3d();

					// 始点

					Point3d point3dStart = polyline3d.getFirstPoint();

					// チェックインフォ 詳細追加

					++iSub;
					// Each curve of a feature that has several curves adds a check entry numbered
					// 1 to n, for example "1/3", "2/3" and "3/3" for three curves. The entry is
					// located at the curve's first point.
					checkInfo00.addInfo(iSub, "ひとつの「筆」に" + depthJpgisCurve + "個の線 地番=「" + placeName + "」 " + iSub + "/" + depthJpgisCurve, polyline3d,
						point3dStart, polyline3d);
				}
			}
		}

		// 面数

		return depth;
	}
}
