/*
 * Checks the Triangle surfaces of CityGML relief features: for each GML file it counts triangles
 * whose start and end points fail a strict closure test, and shows the closed triangles' bounding
 * box. When the outline option is on, it merges the closed triangles into a network and derives
 * outer and inner boundary rings. It can then write those rings to a shapefile with a .prj file.
 * Control runs from the dialog setup through process00 down a chain of processNN steps. All steps
 * share the dialog's settings and the inherited report, progress and info counters.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CityGmlCheckTriangle0Action
    extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "CityGMLのTriangleチェック";

    /** フィールド名。ID。 */
    private static final String FIELD_NAME_ID = "ID";

    /** ダイアログ。 */
    private CityGmlCheckTriangle0Dialog cityGmlCheckTriangle0Dialog;

    /**
     * コンストラクタ。
     * 
     * @param enabled
     * @param appMediator
     */
    public CityGmlCheckTriangle0Action(
            boolean enabled,
            AppMediator appMediator)
    {
        super(MENU_NAME, enabled, appMediator);
    }

    /**
     * Raises hasLicense when either the option check or the license check passes; nothing here
     * lowers it, so a flag that is already true stays true.
     */
    private void processCheckLicense() {
        if (OptOpt.option_kk_grp_jp_20201018()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログ表示。
     * 
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog()
    {
        // ライセンスチェック。
        processCheckLicense();
        // Without a license the user may still go on after confirming, and later output is masked
        // or limited; declining the prompt cancels the whole action.
        if(!hasLicense) {
            if(!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、出力の一部を改変します")) {
                return false;
            }
        }
        // クラス名。
        String classNameIni = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls reuse it and only
        // re-initialise it, so values entered earlier stay with the same instance.
        if (cityGmlCheckTriangle0Dialog == null) {
            // ダイアログ作成、初期化。
            cityGmlCheckTriangle0Dialog = new CityGmlCheckTriangle0Dialog(
                    menuName,
                    classNameIni,
                    null,
                    appMediator);
            cityGmlCheckTriangle0Dialog.initialize();
            cityGmlCheckTriangle0Dialog.pack();
            // 親の中心に配置する。
            cityGmlCheckTriangle0Dialog.setLocationToCenter(landFrame);
        } else {
            // ダイアログ初期化。
            cityGmlCheckTriangle0Dialog.initialize();
        }

        // ダイアログ表示。
        cityGmlCheckTriangle0Dialog.setVisible(true);

        // Only an OK close lets the caller go on to process00; cancelling returns false.
        if (cityGmlCheckTriangle0Dialog.isOK() == false) {
            // キャンセルなら処理を終える。
            return false;
        }
        return true;
    }

    /**
     * バッチ処理の為のダイアログ表示。起動時処理。
     * 
     * @param batchIniFile
     * @param landReport
     */
    public void processDialogForBatch(
            File batchIniFile,
            Reportable landReport) {
        // ライセンスチェック。
        processCheckLicense();

        // クラス名。
        String classNameIni = Util.getClassName();

        // ダイアログ処理。
        LandFrame landFrame0 = appMediator.getLandFrame();
        // Batch start never shows the dialog; a reused dialog first reloads its settings from
        // batchIniFile through updateIni before it is re-initialised, so the batch values replace
        // the ones from the last run.
        if (cityGmlCheckTriangle0Dialog == null) {
            // ダイアログ作成、初期化。
            cityGmlCheckTriangle0Dialog = new CityGmlCheckTriangle0Dialog(
                    MENU_NAME,
                    classNameIni,
                    batchIniFile,
                    appMediator);
            cityGmlCheckTriangle0Dialog.initialize();
            cityGmlCheckTriangle0Dialog.pack();
            // 親の中心に配置する。
            cityGmlCheckTriangle0Dialog.setLocationToCenter(landFrame0);
        } else {
            // ダイアログ初期化。
            cityGmlCheckTriangle0Dialog.updateIni(true, batchIniFile);
            cityGmlCheckTriangle0Dialog.initialize();
        }
    }

    /**
     * 起動メニューを選択したときの処理
     */
    @Override
    public boolean process00(CheckInfo infoChecked, CheckInfo infoConfirm,Rect3d viewRect3d) {
        // Always reports success to the caller, even when a later step stops early on bad input.
        process01(infoChecked, infoConfirm, viewRect3d);
        return true;
    }

    /**
     * ライセンス未設定なら報告してから処理する。
     * 
     * @param infoChecked
     * @param infoConfirm
     * @param viewRect3d
     */
    private void process01(CheckInfo infoChecked, CheckInfo infoConfirm,
            Rect3d viewRect3d) {
        // A missing license is only reported; processing goes on, with IDs masked and shapefile
        // output flagged as limited further down.
        if (!hasLicense) {
            landReport.report(4,
                    menuName + " - ライセンスが設定されていません");
        }

        process02(infoChecked, infoConfirm, viewRect3d);
    }
    
    /**
     * ダイアログからの処理。
     * 
     * @param infoChecked
     * @param infoConfirm
     * @param viewRect3d
     */
    private void process02(CheckInfo infoChecked, CheckInfo infoConfirm,
            Rect3d viewRect3d) {
        // The dialog writes its current settings to the report before any file is read.
        cityGmlCheckTriangle0Dialog.processReport(landReport);

        // 輪郭のshpファイルを保存するかチェック。
        File shpFile = null;
        // The shapefile target is a folder that must already exist; if it does not, shpFile
        // becomes null and the outline is still computed and shown but never saved.
        if (cityGmlCheckTriangle0Dialog.isCheckOutline()) {
        	String strShp = cityGmlCheckTriangle0Dialog.getSaveShp();
        	if (strShp != null && strShp.length() > 0) {
        		shpFile = new File(strShp);
            	if (!shpFile.exists()) {
            		landReport.report(4, shpFile.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
            		shpFile = null;
            	}
        	}
		}

		// ファイルかフォルダフラグチェック
        if (cityGmlCheckTriangle0Dialog.isFileOrFolderFile()) {
        	// fileの場合。
        	String strGml = cityGmlCheckTriangle0Dialog.getOpenGml();
        	// In single-file mode each bad input (empty path, missing path, path that is a
        	// directory) stops the run with a warning dialog, before anything is loaded.
        	if (strGml == null || strGml.length() == 0) {
        		// GMLファイルが入力されていない。
                appMediator.showWarningDialog("入力のファイルが指定されていません");
        		return;
        	}

            // ファイルの存在チェック。
            File file = new File(strGml);
            if (!file.exists()) {
                appMediator.showWarningDialog(
                        "ファイル[" + strGml + "]がありません");
                return;
            }
            if (!file.isFile()) {
                appMediator.showWarningDialog(
                        "ファイル[" + strGml + "]はファイルではありません");
                return;
            }

            // 進捗状況の更新。
            measureString0 = file.getName();

            // リスト化。
            File[] fileArray = new File[1];
            // A single file is wrapped in a one-element array so both modes share process03.
            fileArray[0] = file;

            process03(fileArray, shpFile, infoChecked, infoConfirm);
		} else {
        	// folderの場合。
        	String strGml = cityGmlCheckTriangle0Dialog.getOpenGml();
        	// In folder mode an empty path ends the run without any message, unlike the file
        	// branch.
        	if (strGml == null || strGml.length() == 0) {
        		// GMLファイルが入力されていない。
        		return;
        	}

        	File folder = new File(strGml);
	        if (!folder.exists()) {
	            landReport.report(
	                    4,
	                    folder.getAbsolutePath() + "がありません");
	            return;
	        }

	        // 配下のgmlファイルをリスト化。
	        File[] fileArray = GMLFileUtil.listupGmlFiles(folder, landReport);
	        // A null list from listupGmlFiles ends the run; any report about it is left to that
	        // utility.
	        if (fileArray == null) {
	            return;
	        }

	        process03(fileArray, shpFile, infoChecked, infoConfirm);
		}
    }

    private void process03(
    		File[] fileArray,
    		File shpFile,
    		CheckInfo infoChecked,
    		CheckInfo infoConfirm)
    {
    	// ログを最後の行に表示する。
		appMediator.showReportLastRow();

        // measureCountAll, measureCountCurrent and measureString0 are the shared progress state;
        // the current index is zero-based while the text is one-based.
        measureCountAll = fileArray.length;
        for (int i = 0; i < fileArray.length; i++) {
        	measureCountCurrent = i;
        	
        	// For the second of five files named a.gml the progress text is "2 / 5 a.gml".
        	measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();

        	process04(
                    fileArray[i],
                    shpFile,
                    infoChecked,
                    infoConfirm);

            // 使用中のメモリの状態を更新。
            appMediator.updateMemoryStatus();
            
            // ログを最後の行に表示する。
    		appMediator.showReportLastRow();
        }
    }
    
    /**
     * Triangleの始点と終点の一致をチェックする。
     * 
     * @param file
     * @param shpFile
     * @param infoChecked
     * @param infoConfirm
     */
    private void process04(
    		File file,
    		File shpFile,
    		CheckInfo infoChecked,
    		CheckInfo infoConfirm)
    {
        // CityGMLセットに読み込み。
        CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(
                file,
                cityGmlCheckTriangle0Dialog.getCoordSystemNumber(),
                landReport);
        // A file that cannot be loaded is skipped, and the loop in process03 goes on to the next
        // file.
        if (cityGmlFile == null) {
            return;
        }

        // 座標記述のありかを取得する。
        CityGmlReliefFeature[] cityGmlReliefFeatures = cityGmlFile.getCityGmlReliefFeature();
        // Files without relief features produce no count report and no info entries.
        if (cityGmlReliefFeatures == null) {
        	// 見つからない。
            return;
        }
        
        boolean isCheckClosed = cityGmlCheckTriangle0Dialog.isCheckClosed();
        boolean isCheckOutline = cityGmlCheckTriangle0Dialog.isCheckOutline();

        // 閉じたTriangleを集める動的配列を作成する。
        ArrayList<Polyline3d> listPoly = new ArrayList<Polyline3d>(1000000);
        // Counts failing triangles over every relief feature in the file, so the single report
        // below covers the whole file.
        int countTriangleNotClosed = 0;
        for (int i = 0; i < cityGmlReliefFeatures.length; i++) {
        	// １ファイルに複数のRelief要素がある場合。
        	Polyline3d[] polyline3ds = cityGmlFile.getTrianglePolyline(cityGmlReliefFeatures[i]);
        	if (polyline3ds == null) {
        		continue;
        	}

        	Chk.wrt("CityGmlCheckTriangle0Action::process04 polyline3d.length = " + Fmt.insertComma(polyline3ds.length));
        	// Triangleの輪郭を集める。
        	for(int j = 0; j < polyline3ds.length; j++) {
				// Only triangles that pass isClosedStrict are kept for the bounding box and the
				// outline; the rest are counted and, if asked, listed.
				if (polyline3ds[j].isClosedStrict()) {
					// 始点と終点が厳密に一致するなら。
					listPoly.add(polyline3ds[j]);
				} else {
					// 一致しないTriangleの数を数える。
                	countTriangleNotClosed++;

					if (isCheckClosed) {
	                	// IDの文字列
	                	String strID = cityGmlReliefFeatures[i].getGmlId();
	    	            String infoName = file.getName();
	    	            if (strID != null && strID.length() > 0) {
	    	            	 // Without a license the gml:id is shown as "***", while the file name
	    	            	 // and triangle index stay visible.
	    	            	 infoName += " gml:ID=" + (hasLicense ? strID : "***");
	    	            }

	    	            String infoMessage = infoName + " " + (j+1) + "番目のTriangleの始点と終点の座標が異なります";
	    	    		// A clone is stored so the confirm entry does not share the polyline array
	    	    		// returned for this feature.
	    	    		Polyline3d polyline0 = (Polyline3d) polyline3ds[j].clone();
	                    Point3d pointFirst = polyline0.getFirstPoint();
	                    // Each open triangle gets its own confirm number, and its first point is
	                    // the jump position.
	                    infoConfirm.addInfo(++consecutiveConfirm, infoMessage, polyline0, pointFirst, polyline0, hasLicense);
					}
				}
        	}
        }

        // The same count message is written at level 5 when every triangle passed and at level 4
        // when any failed.
        if (countTriangleNotClosed == 0) {
            landReport.report(5,
                    "始点と終点が一致しないTriangleの数 = " + Fmt.insertComma(countTriangleNotClosed));
        } else {
            landReport.report(4,
                    "始点と終点が一致しないTriangleの数 = " + Fmt.insertComma(countTriangleNotClosed));
		}

         // 閉じたTriangleがなければ終える。
         if (listPoly.isEmpty()) {
        	// With no closed triangles there is no box, no outline and no shapefile, even if the
        	// outline option is on.
        	return;
         }

         // Converts the list to an array for Rect3d, the info list and NetWork.
         Polyline3d[] polyline3ds = Polyline3dUtil.systemArraycopy(listPoly);

        // 外接矩形を処理してinfoに表示を追加する。
        Rect3d rect3d = new Rect3d();
        rect3d.expand(polyline3ds);
        // The bounding box of every closed triangle in the file becomes one checked entry,
        // labelled with the file name and, for example, "Triangleの数=1,234".
        Polyline3d boxPolyline = rect3d.createPolyline3dBox1();

        // 外接矩形の原点
        Point3d boxOrigin = rect3d.createPoint3d();

        // 最下層の書き出しはファイル名に固定。
        String infoName = file.getName();
        infoName += "　Triangleの数=" + Fmt.insertComma(polyline3ds.length);

        // 外接矩形を追加する。
    	infoChecked.addInfo(++consecutiveChecked, infoName, boxPolyline, boxOrigin, boxPolyline, hasLicense);

    	// Outline work needs the dialog's outline flag; whether it is saved also depends on
    	// shpFile being non-null.
    	if (isCheckOutline) {
            process05(
                    file,
                    polyline3ds,
                    shpFile,
                    infoChecked,
                    infoConfirm);
    	}
    }

	/**
	 * Triangle全体の輪郭線を作成する。
	 * 
	 * @param file
	 * @param polyline3ds
	 * @param shpFile
	 * @param infoChecked
	 * @param infoConfirm
	 */
	private void process05(
			File file,
			Polyline3d[] polyline3ds,
			File shpFile,
			CheckInfo infoChecked,
			CheckInfo infoConfirm) {
		// ネットワークを作成する。
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3ds);
		// The network covers the 2D extent of all triangles; its second argument is three times
		// the triangle count, e.g. 1,000 triangles give 3,000.
		NetWork netWork = new NetWork(
				rect2d,
				polyline3ds.length * 3);

		// 三角形を追加する。
		for (int i = 0; i < polyline3ds.length; i++) {
			double[] x = polyline3ds[i].getX();
			double[] y = polyline3ds[i].getY();
			double[] z = polyline3ds[i].getZ();

			// Reads indices 0 to 2 of each polyline, so every triangle here must hold at least
			// three points; any later points are ignored.
			netWork.addTriangle(
					x[0], y[0], z[0],
					x[1], y[1], z[1],
					x[2], y[2], z[2]);
		}

		// 輪郭線を作成する。
		Polyline3d[] polyline3dPoly = netWork.createOutlinePolyline3d();
		// A failed outline is reported per file and ends this file's outline step only.
		if (polyline3dPoly == null) {
			landReport.report(4,
					file.getName() + " Triangle全体の輪郭線が作成できませんでした");
			return;
		}
		Chk.wrt("CityGmlCheckTriangle0Action::process05 polyline3dPoly.length = " + Fmt.insertComma(polyline3dPoly.length));

		// 外周と内周のポリゴンを作成する。
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolygonOutside(polyline3dPoly);
		// If the rings cannot be sorted into outer and inner polygons, only the error log records
		// it and nothing is shown or saved.
		if (polygonOutside == null) {
			ErrorLog.println("CityGmlCheckTriangle0Action::process05 polygonOutside is null");
			return;
		}

		for (int p = 0; p < polygonOutside.length; p++) {
			String infoName = file.getName();
			infoName += " " + (p + 1) + "/" + polygonOutside.length;

			Polyline3d polyline0 = polygonOutside[p].createPolyline3d();
	        Point3d pointFirst = polyline0.getFirstPoint();
			// Each outer ring gets a new confirm number and is labelled with its position, e.g.
			// "a.gml 1/3 外周".
			infoConfirm.addInfo(++consecutiveConfirm, infoName + " 外周", polyline0, pointFirst, polyline0, hasLicense);

			// 内周。外周と同じ番号で追加する。
			int sizeInside = polygonOutside[p].getInsideSize();
			for (int q = 0; q < sizeInside; q++) {
				polyline0 = polygonOutside[p].createInsidePolyline3d(q);
		        pointFirst = polyline0.getFirstPoint();
				// Inner rings reuse the outer ring's confirm number without incrementing, so they
				// group under their outer ring.
				infoConfirm.addInfo(consecutiveConfirm, infoName + " 内周 " + (q + 1) + "/" + sizeInside, polyline0, pointFirst, polyline0, hasLicense);
			}
		}

		// The shapefile is written only when the save folder passed the check in process02.
		if (shpFile != null) {
			processSaveShp(file, polygonOutside, shpFile);
		}
	}

    /**
     * Shpファイルに輪郭線を書き出す。
     * 
     * @param file
     * @param polygonOutside
     * @param shpFile
     */
    private void processSaveShp(
    		File file,
    		PolygonOutside[] polygonOutside,
    		File shpFile)
    {
    	String body = StringUtil.getBodyName(file.getName());
    	// The output sits in the chosen folder and is named from StringUtil.getBodyName of the GML
    	// file name plus ".shp", so it is replaced each time the same file is processed.
    	File shpFile2 = new File(shpFile, body + ".shp");

        // 平面直角座標のときの座標系番号。
        int coordinateSystemNumber = cityGmlCheckTriangle0Dialog
                .getCoordSystemNumber();
        // 経緯度座標で保存する場合true。
        boolean isSaveBL = cityGmlCheckTriangle0Dialog.isSaveXyOrBl_bl();
        // 平面直角座標で保存する場合true。
        boolean isSaveXY = cityGmlCheckTriangle0Dialog.isSaveXyOrBl_xy();

        // 2D座標で保存する場合。
        boolean isSave2D = cityGmlCheckTriangle0Dialog.isSave2DOr3D_2D();

        cityGmlCheckTriangle0Dialog.isSave2DOr3D_3D();

        // 拡張DBF
        String[] fieldNames = new String[1];
        char[] fieldTypes = new char[1];
        int[] fieldDecimalCount = new int[1];
        int[] fieldLength = new int[1];
        // No default attribute values are given; the only field is the single ID column.
        int[] defaultValues = null;
        int[] defaultValuesIndex = null;

        // 0. 属性設定
        fieldNames[0] = FIELD_NAME_ID; // 名称
        fieldTypes[0] = 'C'; // character
        fieldLength[0] = 9; // 属性の長さ

    	// シェープデータを作成する。
    	int shapeType = isSave2D ? 5
                : 15;
    	// Type 5 is a 2D Polygon and 15 is a PolygonZ in the ESRI shapefile standard, chosen by
    	// the 2D/3D setting.
    	SHPData shpData = new SHPData(
                shapeType,
                shpFile2.getName(),
                shpFile2.getAbsolutePath(),
                fieldNames,
                fieldTypes,
                fieldLength,
                fieldDecimalCount,
                defaultValues,
                defaultValuesIndex,
                landReport);

        // データを編集可能にする。
        shpData.setEditable();

    	// 内周の数。
        int countPolyline = 0;
        // One record per outer polygon; its ID is the one-based polygon index, and its outer and
        // inner rings all go into that same record.
        for (int p = 0; p < polygonOutside.length; p++) {
        	// 属性を追加する。
        	SHPRecord shpRecord = shpData.createNewRecord();
        	shpRecord.setAttributeInt(FIELD_NAME_ID, (p + 1));

        	// 外周
            Polyline3d polyline0 = polygonOutside[p].createPolyline3d();
            
            // 面積が正なら外周の向きを反転させる。
            if (polyline0.getArea2D() > 0) {
				// Outer rings are forced to non-positive signed area and inner rings, below, to
				// non-negative, so the two always wind in opposite directions as polygon parts
				// require.
				polyline0.reverse();
			}

        	// Conversion to latitude/longitude happens after the orientation is fixed, and it uses
        	// the dialog's plane-rectangular system number.
        	if (isSaveBL) {
	            polyline0.transformToBL(coordinateSystemNumber);
			}

			shpRecord.addElement(
	                new SHPPolyline(
	                        polyline0,
	                        true,
	                        true,
	                        shpRecord));

            // 内周。
			int sizeInside = polygonOutside[p].getInsideSize();
			for (int q = 0; q < sizeInside; q++) {
				polyline0 = polygonOutside[p].createInsidePolyline3d(q);

				// 面積が負なら内周の向きを反転させる。
	            if (polyline0.getArea2D() < 0) {
					// Inner rings get the opposite orientation to their outer ring.
					polyline0.reverse();
				}

            	if (isSaveBL) {
    	            polyline0.transformToBL(coordinateSystemNumber);
    			}

    			shpRecord.addElement(
        	                new SHPPolyline(
        	                        polyline0,
        	                        true,
        	                        true,
        	                        shpRecord));

                // Counts inner rings over all records; the count goes only into the report
                // message.
                countPolyline++;
			}

        	// レコードをシェープデータに追加する。
			shpData.addRecord(shpRecord);
		}

        // shpファイルを作成。
        int countRecord = shpData.getRecordCountAlive();
        // A file is written only when the data holds live records, which is the case whenever at
        // least one outer polygon was found.
        if (countRecord > 0) {
			String infoMessage = "レコード数=" + Fmt.insertComma(countRecord) + " 内周の数=" + Fmt.insertComma(countPolyline);
			// Without a license the writer is told to limit its output.
			boolean isLimited = !hasLicense;
			boolean isSHPWriteOK = SHPWriteUtil.writeShpFile(shpData, shpFile2,
					landReport, infoMessage, isLimited);
			
			if (isSHPWriteOK) {
				// A .prj is written only after the shapefile succeeds: plane-rectangular output
				// uses the system number, and any other output uses writePrjFileJgd2011.
				if (isSaveXY) {
					PRJWriter.writePrjFile(
							shpFile2.getAbsolutePath(),
							coordinateSystemNumber,
							landReport);
				} else {
					PRJWriter.writePrjFileJgd2011(shpFile2.getAbsolutePath(), landReport);
				}
			}

        }
		
	}
    
}
