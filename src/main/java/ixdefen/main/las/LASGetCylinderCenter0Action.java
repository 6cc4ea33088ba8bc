/*
 * Finds the horizontal centre and diameter of cylinders in LAS point clouds, using target
 * cylinders listed in a CSV file. process02 reads the CSV into DataSetRow objects and then
 * process03 walks one LAS file or every LAS file in a folder. For each file, process04 lets the
 * reader push every point through processLasPoint, which hands it to each row so the row can
 * collect points inside its search cylinder. A circle is then fitted per row, and the result may
 * be written as LAS, OBJ and DXF files and added to the confirm list. Results pile up in each row
 * across files, and processSaveCsv writes them all at the end.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import jp.co.welratro.algorithm.CircleCenter0;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASGetCylinderCenter0Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASから円柱の中心座標";

    private static final int DECIMAL_PLACE_1 = 1;
    private static final int DECIMAL_PLACE_3 = 3;

    private static final String LAYER_NAME_CIRCLE = "CIRCLE";
    private static final String LAYER_NAME_CENTER = "CENTER";
    private static final String LAYER_NAME_CSV = "CSV";
    private static final String LAYER_NAME_CYLINDER = "CYLINDER";


    /**
     * Set from the dialog in process02 before any file is read, because processLasPoint checks it
     * for every point.
     */
    private boolean isRgbMin_private = false;
    /**
     * Holds the threshold already scaled to the 16-bit LAS colour range, since process02
     * multiplies the dialog value by 256 (64 becomes 16384, the 0x4000 default).
     */
    private int intRgbMin_private = 0x4000;
    /**
     * Holds the rows that processLasPoint feeds while a LAS file is being read. It is non-null
     * only inside process04's try block and is set back to null in finally blocks, so callbacks
     * outside a read find nothing to use.
     */
    private DataSetRow dataSetRow_private[] = null;
    /**
     * Built on the first call to processDialog or processDialogForBatch and then reused, so
     * settings stay between runs; each later call only re-initializes it.
     */
    private LASGetCylinderCenter0Dialog lasGetCylinderCenter0Dialog = null;

    /**
     * コンストラクター
     */
    public LASGetCylinderCenter0Action(boolean useDialog,
            AppMediator appMediator) {
        super(MENU_NAME, useDialog, appMediator);
    }

    /**
     * ライセンスの確認
     */
    private void processCheckLicense() {

        // hasLicense is only ever set to true here, so once a license is seen it stays granted for
        // this action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

    }

    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without a license the user must accept that some output will be altered; refusing
        // cancels the whole action.
        if ((hasLicense == false)
                && (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します") == false)) {
            return false;
        }

        final String funcNameOfClass = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, sizes and centres the dialog; later calls only refresh its fields
        // so the window keeps its place.
        if (lasGetCylinderCenter0Dialog == null) {
            lasGetCylinderCenter0Dialog = new LASGetCylinderCenter0Dialog(
                    MENU_NAME, funcNameOfClass, null, appMediator);
            lasGetCylinderCenter0Dialog.initialize();
            lasGetCylinderCenter0Dialog.pack();
            lasGetCylinderCenter0Dialog.setLocationToCenter(landFrame);
        } else {
            lasGetCylinderCenter0Dialog.initialize();
        }

        lasGetCylinderCenter0Dialog.setVisible(true);
        // Cancelling the dialog returns false so the caller does not go on to process00.
        if (lasGetCylinderCenter0Dialog.isOK() == false) {
            return false;
        }

        return true;

    }

    /**
     * Sets up the dialog from an ini file for batch runs without showing it. The later process
     * steps then read their settings from it as if the user had filled it in.
     */
    public void processDialogForBatch(File iniFile, Reportable callerLandReport) {

        processCheckLicense();

        final String funcNameOfClass = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();
        if (lasGetCylinderCenter0Dialog == null) {
            lasGetCylinderCenter0Dialog = new LASGetCylinderCenter0Dialog(
                    MENU_NAME, funcNameOfClass, iniFile, appMediator);
            lasGetCylinderCenter0Dialog.initialize();
            lasGetCylinderCenter0Dialog.pack();
            lasGetCylinderCenter0Dialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog must load the new ini file before initialize, or it would keep the
            // previous run's settings.
            lasGetCylinderCenter0Dialog.updateIni(true, iniFile);
            lasGetCylinderCenter0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfoChecked0,
            CheckInfo checkInfoConfirm0, Rect3d planeRect) {

        // process00 always returns true, even when process01 stops early on bad input; failures
        // are only reported through landReport.
        process01(checkInfoChecked0, checkInfoConfirm0, planeRect);

        return true;

    }

    private void process01(CheckInfo checkInfoChecked0, CheckInfo checkInfoConfirm0,
            Rect3d planeRect) {

        // Only a warning is logged here; processing still runs, and the license state later
        // changes what the OBJ and DXF writers are told.
        if (hasLicense == false) {
            landReport.report(4,
                    menuName + " - ライセンスが設定されていません");
        }

        try {
            process02(checkInfoChecked0, checkInfoConfirm0, planeRect);
        } finally {
            // Clearing the shared row array in finally means no stale rows stay reachable even if
            // an exception escapes.
            dataSetRow_private = null;
        }

    }

    private void process02(CheckInfo checkInfoChecked0, CheckInfo checkInfoConfirm0,
            Rect3d planeRect) {

        isRgbMin_private = lasGetCylinderCenter0Dialog.isRgbMin();
        landReport.report(3,
                "LASのポイントのRGB値の制限 = " + isRgbMin_private);

        if (isRgbMin_private) {
            intRgbMin_private = lasGetCylinderCenter0Dialog.getRgbMin();
            landReport.report(3,
                    "LASのポイントのRGB値の制限値 = " + intRgbMin_private);

            // LAS colour channels are 16-bit, so the dialog's 8-bit style limit is scaled up; for
            // example 100 becomes 25600.
            intRgbMin_private = intRgbMin_private * 256;

        }

        // A null result means no CSV was given, it was missing or unreadable, or it held no valid
        // rows, and nothing else is done in each case.
        final DataSetRow dataSetRow[] = processOpenCsv(checkInfoChecked0);
        if (dataSetRow == null) {
            return;
        }

        process03(dataSetRow, checkInfoChecked0, checkInfoConfirm0, planeRect);

        // The CSV is saved once after all LAS files, because each row keeps results from every
        // processed file.
        processSaveCsv(dataSetRow);

    }

    private void process03(DataSetRow dataSetRow[],
            CheckInfo checkInfoChecked0, CheckInfo checkInfoConfirm0,
            Rect3d planeRect) {


        final String openLas = lasGetCylinderCenter0Dialog.getOpenLas();
        // The input path is required; the three output folders below are optional and an empty
        // entry just switches that output off.
        if ((openLas == null) || (openLas.length() == 0)) {
            landReport.report(4, "入力のLASが指定されていません");
            return;
        }

        File folderSaveLas = null;
        final String fileNameSaveLas = lasGetCylinderCenter0Dialog.getSaveLas();
        if ((fileNameSaveLas != null) && (fileNameSaveLas.length() > 0)) {
            folderSaveLas = new File(fileNameSaveLas);
            // A folder that is given but does not exist stops the whole run before any LAS is
            // read, so no partial output is made.
            if (folderSaveLas.exists() == false) {
                landReport.report(4, folderSaveLas.getAbsolutePath()
                        + " フォルダがありません");
                return;
            }
            landReport.report(3, "LASの出力フォルダ = "
                    + folderSaveLas.getAbsolutePath());
        }

        File folderSaveObj = null;
        final String fileNameSaveObj = lasGetCylinderCenter0Dialog.getSaveObj();
        if ((fileNameSaveObj != null) && (fileNameSaveObj.length() > 0)) {
            folderSaveObj = new File(fileNameSaveObj);
            if (folderSaveObj.exists() == false) {
                landReport.report(4, folderSaveObj.getAbsolutePath()
                        + " フォルダがありません");
                return;
            }

            landReport.report(3, "OBJの出力フォルダ = "
                    + folderSaveObj.getAbsolutePath());
        }

        File folderSaveDxf = null;
        final String fileNameSaveDxf = lasGetCylinderCenter0Dialog.getSaveDxf();
        if ((fileNameSaveDxf != null) && (fileNameSaveDxf.length() > 0)) {
            folderSaveDxf = new File(fileNameSaveDxf);
            if (folderSaveDxf.exists() == false) {
                landReport.report(4, folderSaveDxf.getAbsolutePath()
                        + " フォルダがありません");
                return;
            }

            landReport.report(3, "DXFの出力フォルダ = "
                    + folderSaveDxf.getAbsolutePath());
        }


		// In folder mode every LAS file found is processed in turn; in file mode the single path
		// must exist and be a regular file.
		if (lasGetCylinderCenter0Dialog.isFileOrFolderFile() == false) {

			final File folderOpenLas = new File(openLas);
			final File[] fileOpenLas = LASFileFilter.listLasFiles(folderOpenLas,
					landReport);
			if (fileOpenLas == null) {
				return;
			}

			landReport.report(3, "入力フォルダ = "
						+ folderOpenLas.getAbsolutePath());

			// These progress fields drive the progress display: the total count, the current index
			// and a label such as "2 / 5 name.las".
			measureCountAll = fileOpenLas.length;

			for (int ii = 0; ii < fileOpenLas.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + fileOpenLas.length + " "
						+ fileOpenLas[ii].getName();
				process04(dataSetRow, fileOpenLas[ii], folderSaveLas, folderSaveObj,
						folderSaveDxf, checkInfoChecked0, checkInfoConfirm0,
						planeRect);
			}
		} else {
			final File fileOpenLas = new File(openLas);

			if (fileOpenLas.exists() == false) {
				landReport.report(4,
						openLas + " ファイルがありません");
				return;
			}

			if (fileOpenLas.isFile() == false) {
				landReport.report(4,
						openLas + " ファイルではありません");
				return;
			}

			process04(dataSetRow, fileOpenLas, folderSaveLas, folderSaveObj,
					folderSaveDxf, checkInfoChecked0, checkInfoConfirm0, planeRect);

		}

	}

	// ファイル単位でLAS処理する。ポイント単位で処理する
	private void process04(DataSetRow dataSetRow[], File fileOpenLas,
			File folderSaveLas, File folderSaveObj, File folderSaveDxf,
			CheckInfo checkInfoChecked0, CheckInfo checkInfoConfirm0,
			Rect3d planeRect) {

		// This flag is reset for each file because the RGB filter in processLasPoint must only
		// apply to files whose header says they carry colour.
		lasFileHasRgb_private = false;
		final LASReader lasReader = new LASReader();
		if (lasReader.readLasHeader(fileOpenLas, landReport, false) == false) {
			ErrorLog.println("LASConvertToTiffElev0Action::process04 cannot read header "
					+ fileOpenLas.getAbsolutePath());

			return;
		}

		if (lasReader.getLasHeader().hasRGB()) {
			lasFileHasRgb_private = true;
			landReport.report(3, fileOpenLas.getName()
					+ " RGB 有");
		} else {
			lasFileHasRgb_private = false;
			landReport.report(3, fileOpenLas.getName()
					+ " RGB 無");
		}


		// Points gathered from the previous file are dropped so each row's collection holds only
		// this file's points.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			dataSetRow[ii].clearArrayListLasPoint();
		}

		// This must be set before readLasFile, since the reader calls processLasPoint during that
		// read and the callback hands each point to these rows.
		dataSetRow_private = dataSetRow;

		try {

			final LASReader lasFileIo1 = new LASReader();
			lasFileIo1.setLasPointProcessable(this);

			final LandFrame landFrame = appMediator.getLandFrame();

			// This second reader streams every point to this object through
			// setLasPointProcessable; the header read above was only used to check for RGB.
			if (lasFileIo1.readLasFile(fileOpenLas, null, landReport, false,
					landFrame) == false) {
				ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");

				return;
			}

			// 保存

			final String bodyNameSaveLas = StringUtil
					.getBodyName(fileOpenLas.getName());

			// The header is read again here so each per-row LAS file can be written with the
			// source file's format id, software field and variable-length records.
			final LASHeader lasHeader = LASReaderUtil.readLasHeader
					(fileOpenLas, landReport);

			final int pointDataFormatId1 = lasHeader.getPointDataFormatID1();

			final byte[] generateSoftware0 = lasHeader.getGenerationSoftware0();
			final long numberOfVariableLengthRecords = lasHeader
					.getNumberOfVariableLengthRecords();

			final byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();

			for (int ii = 0; ii < dataSetRow.length; ii++) {
				final int tableLen = dataSetRow[ii].arrayListLasPoint.size();


				String labelName2 = "ii=" + ii + " lasPoint size = "
						+ Fmt.insertComma(tableLen);

				
				Chk.wrt("LASGetCylinderCenter0Action::process04 fileOpenLas="
						+ fileOpenLas.getName() + " " + labelName2);

				// Rows that caught no points are skipped; getLasPoint returns null when empty, so
				// this check also guards the lasPoint use below.
				if (tableLen > 0) {


					// 保存
					final LASPoint[] lasPoint = dataSetRow[ii].getLasPoint();

					if (folderSaveLas != null) {

						// Each output file name is the input name's body, an underscore and the
						// row's name from the CSV's second column, for example scan_T1.las.
						final File fileSaveLas = new File(folderSaveLas, bodyNameSaveLas
								+ "_"
								+ dataSetRow[ii].sphereName
								+ ".las");

						measureString0 = "保存 " + fileSaveLas.getAbsolutePath();

						final LASWriter lasWriter = new LASWriter();
						if (lasWriter.saveLasFile1(lasHeader, lasPoint,
								generateSoftware0, numberOfVariableLengthRecords,
								pointDataFormatId1, variableLengthRecord,
								fileSaveLas, hasLicense, this) > 0) {
							landReport.reportSave(fileSaveLas, "点数="
									+ Fmt.insertComma(tableLen));
						}
					}
					appMediator.showReportLastRow();


					// ここで、座標を解析する


					if (tableLen >= 3) {

						// The returned Point4d is used as a circle: x, y and z give the centre and
						// w the radius, so the diameter below is w times 2.
						final Point4d point4d = CircleCenter0.calculateCircleCenter0(lasPoint);

						if (point4d == null) {
							ErrorLog.println("LASGetCylinderCenter0Action::process04 cannot calulate center");
							continue;
						}/////////// if (point4d == null)

						// The result is cloned for each consumer so one consumer changing its copy
						// cannot change the numbers the others use.
						dataSetRow[ii].addCenter(fileOpenLas, lasPoint, (Point4d) point4d.clone());


						final double diameter = point4d.w * 2;


						if (folderSaveObj != null) {
							final File fileSaveObj = new File(folderSaveObj,
									bodyNameSaveLas
											+ "_"
									+ dataSetRow[ii].sphereName
									+ ".obj");
							processSaveObj((Point4d) point4d.clone(),
									dataSetRow[ii],
									fileSaveObj);
						}

						if (folderSaveDxf != null) {
							final File fileSaveDxf = new File(folderSaveDxf,
									bodyNameSaveLas
										+ "_"
									+ dataSetRow[ii].sphereName
									+ ".dxf");
							processSaveDxf((Point4d) point4d.clone(), dataSetRow[ii],
									fileSaveDxf);
						}

						// check と Confirm は全部表示

						double r1 = 0d;

						// r1 goes back to the fitted radius; for example a w of 0.05 gives a
						// diameter of 0.1, shown as 100.000 mm, and a circle of radius 0.05.
						r1 = diameter / 2d;

						final String fileOpenName = fileOpenLas.getName();

						final String label = fileOpenName + " " + dataSetRow[ii].sphereName
									+ " 直径=" + Fmt.fmt(diameter * 1000d,
								LASGetCylinderCenter0Action.DECIMAL_PLACE_3) + "mm";

											final Point3d point3dCenter = new Point3d
								(point4d.x, point4d.y, point4d.z);


								// The confirm entry draws the fitted circle as a polyline at the
								// fitted z height, so it can be compared with the CSV circle added
								// to the checked list.
								final Polyline3d polyLineR1;
								polyLineR1 = new Circle2d(point4d.x, point4d.y, r1)
										.createPolyline3d(point4d.z);


								// consecutiveConfirm keeps counting across rows and files, so each
								// fitted circle gets its own running number.
								consecutiveConfirm++;
								checkInfoConfirm0.addInfo(consecutiveConfirm, label,
									polyLineR1, point3dCenter,
									polyLineR1);


					}//////////// if(tableLen >= 3)

				} /////////////// if (tableLen > 0)
			}//////// for

		} finally {
			dataSetRow_private = null;
		}


		// Collected points are released after saving and fitting; only the fitted results in each
		// row are kept for the final CSV.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			dataSetRow[ii].clearArrayListLasPoint();
		}


	}

	//
	// SCARATARGET_82_,3.234,-2.111,1.124,0.100,0.100,1.860
	//
	// CSVの読み込み

	private DataSetRow[] processOpenCsv(CheckInfo checkInfoChecked0) {

		// An empty CSV path returns null quietly; a missing file or a file with no valid rows is
		// reported first.
		final String fileNameCsv = lasGetCylinderCenter0Dialog.getOpenCsv();
		if ((fileNameCsv == null) || (fileNameCsv.length() == 0)) {
			return null;
		}


		final File fileCsv = new File(fileNameCsv);
		if (fileCsv.exists() == false) {
			landReport.report(4, fileCsv.getAbsolutePath()
					+ "がありません");
			return null;
		}



		final CSVData csvData = CSVData.readCsvFile(fileCsv, landReport);
		if(csvData == null){
			return null;
		}

		final int lastRow = csvData.getRowCount();
		final ArrayList arrayListDataSetRow = new ArrayList(lastRow);

		String stringArray0[] = null;
		final int rowStart = 1;
		// Row 0 is treated as a header and skipped. A data row needs at least seven columns and a
		// non-empty first column. Column 1 becomes the name, column 2 the diameter, columns 3 to 5
		// the middle x, y and z, and column 6 the height.
		for (int ii = rowStart; ii < lastRow; ii++) {

			stringArray0 = csvData.getString(ii);

			if ((stringArray0 == null) || (stringArray0.length < 7)) {
				continue;
			}

			if ((stringArray0[0] == null) || (stringArray0[0].length() == 0)) {
				continue;
			}

			final DataSetRow dataSetRow = new DataSetRow (
					stringArray0[1],
					StringUtil.parseDouble(stringArray0[2]),
					StringUtil.parseDouble(stringArray0[3]),
					StringUtil.parseDouble(stringArray0[4]),
					StringUtil.parseDouble(stringArray0[5]),
					StringUtil.parseDouble(stringArray0[6]));

			arrayListDataSetRow.add(dataSetRow);

		}

		if(arrayListDataSetRow.isEmpty()){
			landReport.report(4, fileCsv.getAbsolutePath()
					+ "には有効なレコードがありません");
			return null;
		}

		final Object[] objects = arrayListDataSetRow.toArray();

		final DataSetRow dataSetRow[] = new DataSetRow[objects.length];
		// The raw ArrayList is copied into a typed array so callers can index DataSetRow directly.
		System.arraycopy(objects, 0, dataSetRow, 0, objects.length);

		Chk.wrt("LASGetCylinderCenter0Action::processOpenCsv"
				+ " dataSetRow.length = " + dataSetRow.length);

		// Each CSV cylinder is also added to the checked list as a circle of half its diameter at
		// its middle height, numbered from 1 on every run.
		if (checkInfoChecked0 != null) {

			consecutiveChecked = 0;

			for (int ii = 0; ii < dataSetRow.length; ii++) {

				final Point3d pointCenter = new Point3d(
						dataSetRow[ii].cylinderSideMiddleX, dataSetRow[ii].cylinderSideMiddleY,
						dataSetRow[ii].cylinderSideMiddleZ);

				final double r = dataSetRow[ii].diameter1 / 2d;
				final Polyline3d polyLineR1 = new Circle2d(
						dataSetRow[ii].cylinderSideMiddleX, dataSetRow[ii].cylinderSideMiddleY, r)
								.createPolyline3d(dataSetRow[ii].cylinderSideMiddleZ);

				consecutiveChecked++;

				final String checkedName = fileCsv.getName();

				// The label shows the CSV diameter in millimetres to one decimal, for example 0.1
				// m as 100.0mm.
				final String labelName = checkedName
						+ " " + dataSetRow[ii].sphereName
										+ " 直径=" + Fmt.fmt(dataSetRow[ii].diameter1 * 1000d,
												LASGetCylinderCenter0Action.DECIMAL_PLACE_1) + "mm";
															checkInfoChecked0.addInfo(consecutiveChecked, labelName,
										polyLineR1, pointCenter, polyLineR1);

			}///////// for
		} /////////// if (checkInfoChecked0 != null)

		return dataSetRow;

	}


	private void processSaveCsv(
									DataSetRow dataSetRow[]) {

		boolean isUpdate = false;

		// Nothing is written unless at least one row got a fitted circle from some LAS file.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			if (dataSetRow[ii].hasDataSetSphere()) {
				isUpdate = true;
				break;
			}
		}

		if (isUpdate == false) {
			return;
		}

		final String fileNameCsv = lasGetCylinderCenter0Dialog.getSaveCsv();

		if ((fileNameCsv == null) || (fileNameCsv.length() == 0)) {
			return;
		}

		final String fileNameCsv1;
		// A name whose extension is not csv gets .csv added, so "result" is saved as "result.csv".
		if (StringUtil.isSameExtension(fileNameCsv, "csv") == false) {
			fileNameCsv1 = fileNameCsv + ".csv";
		} else {
			fileNameCsv1 = fileNameCsv;
		}

		final File fileCsv2 = new File(fileNameCsv1);

		FileOutputStream fileOutputStream = null;
		PrintStream printStream = null;

		int count = 0;

		try {
			fileOutputStream = new FileOutputStream(fileCsv2);
			// Closing the PrintStream in finally also closes the FileOutputStream under it.
			printStream = new PrintStream(fileOutputStream);


			String print1 = "";
			print1 = print1 + "名称";
			print1 = print1 + ",";
			print1 = print1 + "ファイル名";
			print1 = print1 + ",";
			print1 = print1 + "数学X(m)";
			print1 = print1 + ",";
			print1 = print1 + "数学Y(m)";
			print1 = print1 + ",";
			print1 = print1 + "平均Z(m)";
			print1 = print1 + ",";
			print1 = print1 + "直径(mm)";
			print1 = print1 + ",";
			print1 = print1 + "半径(mm)";
			print1 = print1 + ",";
			print1 = print1 + "LASのポイント数";
			print1 = print1 + ",";
			print1 = print1 + "中心からの水平距離の最小値(mm)";
			print1 = print1 + ",";
			print1 = print1 + "中心からの水平距離の最大値(mm)";
			print1 = print1 + ",";
			print1 = print1 + "中心からの水平距離の平均値(mm)";
			print1 = print1 + ",";
			print1 = print1 + "中心からの水平距離の標準偏差";

			printStream.println(print1);

			// One line is written for each row and file pair, in file-name order. The cylinder
			// name is written only on the first line of each row's group, so later lines start
			// with a comma.
			for (int ii = 0; ii < dataSetRow.length; ii++) {
				if (dataSetRow[ii].hasDataSetSphere() == false) {
					continue;
				}

				final DataSetSphere dataSetSphere[] = dataSetRow[ii].getDataSetSphere();

				for (int jj = 0; jj < dataSetSphere.length; jj++) {

					print1 = "";
					if(jj == 0){
						print1 = print1 + dataSetRow[ii].sphereName;
					}
					print1 = print1 + ",";

					print1 = print1 + dataSetSphere[jj].fileOpenLas.getName();
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].point4d.x,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_3);
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].point4d.y,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_3);
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].point4d.z,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_3);
					print1 = print1 + ",";

					// w is the fitted radius in metres, so diameter in mm is w times 2000; for
					// example 0.05 gives 100.0.
					print1 = print1 + Fmt.fmt((dataSetSphere[jj].point4d.w * 2d) * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);
					print1 = print1+ ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].point4d.w * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);
					print1 = print1 + ",";

					// The point count is the number of points inside this row's search cylinder,
					// not the number of points in the file.
					print1 = print1 + dataSetSphere[jj].getLasPointCount();
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].getDistanceMin() * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].getDistanceMax() * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].getDistanceAverage() * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);
					print1 = print1 + ",";

					print1 = print1 + Fmt.fmt(dataSetSphere[jj].getStandardDeviation() * 1000d,
							LASGetCylinderCenter0Action.DECIMAL_PLACE_1);

					printStream.println(print1);
					count++;
				}

			}

			landReport.reportSave(fileCsv2, "データ行数=" + Fmt.insertComma(count));

		} catch (FileNotFoundException e) {
			landReport.report(4, fileCsv2.getAbsolutePath()
					+ "を保存のために開くことができません");
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}

	}

	/**
	 * Writes a cylinder mesh with the fitted radius at the fitted x and y, stretched over the CSV
	 * height, with one cyan material and one group.
	 */
	private void processSaveObj(Point4d point4d,
			DataSetRow dataSetRow,
			File fileSave) {

		if(fileSave == null){
			return;
		}

		double r = point4d.w;

		final double height = dataSetRow.getCylinderHeight();

		final TriPoint[] triPoint = TriPointUtil.createCylinder(r, height,
				false, false, true);

		// The mesh is built from z = 0 upward, so it is moved down by half the height from the
		// middle; for example middle 1.124 and height 1.860 give a bottom of 0.194.
		final double bottomZ = dataSetRow.getCylinderMiddleZ() - (height / 2d);

		TriPointUtil.translate(triPoint, point4d.x, point4d.y, bottomZ);
		// Vertices are rounded to three decimals, millimetres in metre units, before the bounding
		// rectangle is measured.
		TriPointUtil.roundXyz(triPoint, LASGetCylinderCenter0Action.DECIMAL_PLACE_3);

		final Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);

		String nameMtl = "mtl";
		Color color = Color.CYAN;
		double representDegree = 0.5d;


		final OBJWriter objWriter = new OBJWriter((Rect2d) rect2d.clone(), triPoint.length);

		objWriter.addMaterial(nameMtl, color, representDegree);

		final String groupName = "group";

		objWriter.addGroup(groupName, nameMtl);

		for(int ii = 0; ii < triPoint.length; ii++){
			objWriter.addTriPoint(groupName, triPoint[ii], false);
		}

		// The writer is told to apply its change whenever no license is held, which is the
		// alteration the user agreed to in processDialog.
		boolean delete4num = true;
		if(hasLicense == true){
			delete4num = false;
		}


		final String label = "三角ポリゴン数=" + Fmt.insertComma(triPoint.length);

		objWriter.writeObjFile(fileSave.getAbsolutePath(), landReport,
				label, delete4num);
		

	}

	
	/**
	 * Writes a DXF for one result: the fitted circle, a vertical line through the fitted centre
	 * over the CSV z range, the CSV's search cylinder and the CSV middle point, each on its own
	 * layer.
	 */
	private void processSaveDxf(Point4d point4d,
			DataSetRow dataSetRow,
			File fileSave) {

		if(fileSave == null){
			return;
		}

		final double radius = point4d.w;

		DXFData dxfData = new DXFData(null,
				fileSave.getName(), fileSave.getAbsolutePath());

		dxfData.addLayer(LASGetCylinderCenter0Action.LAYER_NAME_CIRCLE, 2, 0);
		dxfData.addLayer(LASGetCylinderCenter0Action.LAYER_NAME_CENTER, 4, 0);
		dxfData.addLayer(LASGetCylinderCenter0Action.LAYER_NAME_CYLINDER, 7, 0);
		dxfData.addLayer(LASGetCylinderCenter0Action.LAYER_NAME_CSV, 6, 0);

		final DXFColorTable dxfColorTable = null;


		dxfData.addCircle(point4d.x, point4d.y, point4d.z,
				radius, "CIRCLE", 256, dxfColorTable);



		final double cylinderMinZ = dataSetRow.getCylinderMinZ();
		final double cylinderMaxZ = dataSetRow.getCylinderMaxZ();


		dxfData.addLine(point4d.x, point4d.y, cylinderMinZ, point4d.x, point4d.y, cylinderMaxZ,
				LASGetCylinderCenter0Action.LAYER_NAME_CENTER);

		final double height = dataSetRow.getCylinderHeight();
		
		// The cylinder is drawn at the CSV position with the horizontal search radius, so the
		// extraction area can be checked against the fitted circle.
		dxfData.addCylinder(dataSetRow.cylinderSideMiddleX, dataSetRow.cylinderSideMiddleY,
				cylinderMinZ,
				height,
				dataSetRow.radiusHorizontal1, LASGetCylinderCenter0Action.LAYER_NAME_CYLINDER,
				256,
				dxfColorTable);

		dxfData.addPoint(dataSetRow.cylinderSideMiddleX, dataSetRow.cylinderSideMiddleY,
				dataSetRow.cylinderSideMiddleZ,
				LASGetCylinderCenter0Action.LAYER_NAME_CSV);

		// The data extent is refreshed after all entities are added so the written file's bounds
		// cover them.
		dxfData.updateDataRect();

		ArrayList[][] idAndDxf = null;
		final boolean androidLicense = !hasLicense;
		
		final LandReport myLandReport = appMediator.getLandReport();

		final boolean ret = dxfData.writeToFile(fileSave.getAbsolutePath(), idAndDxf,
				androidLicense, myLandReport);

		if(ret){
			myLandReport.reportSave(fileSave, "球の赤道の円の数=" + 1);
		}

	}


	//
	// 以下 LASPointProcessable
	//

	private boolean lasFileHasRgb_private = false;

	/**
	 * Called by the LAS reader for every point of the file being read. A point whose R, G and B
	 * are all under the threshold is dropped when the RGB limit is on and the file has colour; a
	 * point with any one channel at or above the threshold is kept.
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		if (isRgbMin_private) {

			if (lasFileHasRgb_private) {


				// RGB の制限

				final int r = lasPoint.getR();
				final int g = lasPoint.getG();
				final int b = lasPoint.getB();

				if ((r < intRgbMin_private) && (g < intRgbMin_private)
						&& (b < intRgbMin_private)) {
					return;
				}
			}
		}

		// Each point is offered to every row, so one point can be collected by several cylinders
		// if their search areas overlap.
		for (int ii = 0; ii < dataSetRow_private.length; ii++) {
			dataSetRow_private[ii].processLasPoint(lasPoint);
		}

	}


	/**
	 * Holds one CSV cylinder and the points and fitted results that belong to it. The points are
	 * cleared for each file, while the results build up over all files.
	 */
	private class DataSetRow {
		final String sphereName;
		final double diameter1; // 円柱の直径
		final double diameter2;

		final double radius1;
		final double radiusHorizontal1; // 水平方向の抽出範囲
		final double radiusHorizontal2; // 水平方向の抽出範囲の二乗

		final double cylinderSideMiddleX;
		final double cylinderSideMiddleY;
		final double cylinderSideMiddleZ;
		final double height;

		final double cylinderMinZ;
		final double cylinderMaxZ;

		final double gapHorizontal;

		ArrayList arrayListLasPoint = new ArrayList();

		ArrayList arrayListDataSetSphere = new ArrayList();


		DataSetRow(String sphereName,
				double diameter1,
				double cylinderSideMiddleX, 	double cylinderSideMiddleY, double cylinderSideMiddleZ,
				double height) {

			// The horizontal gap comes from the dialog, so rows must be built after the dialog has
			// its values.
			gapHorizontal = lasGetCylinderCenter0Dialog.getGapHorizontal();

			this.sphereName = sphereName;
			this.diameter1 = diameter1;
			diameter2 = diameter1 * diameter1;

			this.cylinderSideMiddleX = cylinderSideMiddleX;
			this.cylinderSideMiddleY = cylinderSideMiddleY;
			this.cylinderSideMiddleZ = cylinderSideMiddleZ;
			this.height = height;

			// The z bounds lie half the height above and below the middle; for example middle
			// 1.124 and height 1.860 give 0.194 to 2.054.
			cylinderMinZ = cylinderSideMiddleZ - (height / 2d);
			cylinderMaxZ = cylinderSideMiddleZ + (height / 2d);

			radius1 = diameter1 / 2d;
			radiusHorizontal1 = this.diameter1 + gapHorizontal;
			// The squared limit lets processLasPoint test horizontal distance without a square
			// root.
			radiusHorizontal2 = radiusHorizontal1 * radiusHorizontal1;


		}

		void clearArrayListLasPoint(){
			arrayListLasPoint.clear();
		}


			double getCylinderMiddleZ(){
				return cylinderSideMiddleZ;
			}


			double getCylinderHeight(){
				return height;
			}

			double getCylinderMaxZ(){
				return cylinderMaxZ;
			}

			double getCylinderMinZ(){
				return cylinderMinZ;
			}



		/**
		 * Keeps a point only when its z is within cylinderMinZ to cylinderMaxZ inclusive and its
		 * squared horizontal distance to the CSV middle is at most radiusHorizontal2. For example,
		 * with a limit of 0.15 the square is 0.0225, and an offset of (0.1, 0.1) gives 0.02, so
		 * the point is kept.
		 */
		void processLasPoint(LASPoint lasPoint) {

			final double z = lasPoint.getZ();

			if(z > cylinderMaxZ){
				return;
			}

			if(z < cylinderMinZ){
				return;
			}

			final double x = lasPoint.getX();
			final double y = lasPoint.getY();

			final double dX = x - cylinderSideMiddleX;
			final double dY = y - cylinderSideMiddleY;

			if ((dX * dX) + (dY * dY) > radiusHorizontal2) {
				return;
			}

			arrayListLasPoint.add(lasPoint);

		}

		LASPoint[]	getLasPoint(){
			if(arrayListLasPoint.isEmpty()){
				return null;
			}

			// The list is turned into an array so the writer and the circle fit get a fixed
			// snapshot of this file's points.
			return LASPointUtil.systemArraycopy(arrayListLasPoint);
		}




		/**
		 * Stores one fitted result per processed file; a file where the fit fails adds nothing.
		 */
		void addCenter(
				File fileOpenLas,
				LASPoint[] lasPoint,
				Point4d point4d) {

			final DataSetSphere dataSetSphere = new DataSetSphere(fileOpenLas, lasPoint, point4d);


			arrayListDataSetSphere.add(dataSetSphere);

		}

		boolean hasDataSetSphere() {

			if (arrayListDataSetSphere.isEmpty()) {
				return false;
			}
			return true;

		}

		DataSetSphere[] getDataSetSphere() {

			if (arrayListDataSetSphere.isEmpty()) {
				return null;
			}

			final Object objectArray[] = arrayListDataSetSphere.toArray();
			if (objectArray == null) {
				return null;
			}


			final DataSetSphere dataSetSphere[] = new DataSetSphere[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetSphere, 0, objectArray.length);

			// Sorting uses DataSetSphere.compareTo, so results appear in case-insensitive order of
			// LAS file name whatever order the files were read in.
			Arrays.sort(dataSetSphere);

			return dataSetSphere;

		}

	}////////////// class DataSetRow

	/**
	 * One fitted circle from one LAS file, with the points used for it. Its statistics measure how
	 * far those points lie horizontally from the fitted centre, in metres.
	 */
	private class DataSetSphere implements Comparable {

		final File fileOpenLas;
		final LASPoint[] lasPoint;
		final Point4d point4d;

		DataSetSphere(File fileOpenLas, LASPoint[] lasPoint, Point4d point4d) {
			this.fileOpenLas = fileOpenLas;
			this.lasPoint = lasPoint;
			// The centre is cloned again so later changes to the caller's Point4d cannot change
			// stored results.
			this.point4d = (Point4d) point4d.clone();


		}

		int getLasPointCount() {
			return lasPoint.length;
		}

		/**
		 * With no points this returns positive infinity; in practice it gets at least three
		 * points, because fitting only runs when tableLen is at least 3.
		 */
		double getDistanceMin() {

			double distanceMin = Double.POSITIVE_INFINITY;

			for (int ii = 0; ii < lasPoint.length; ++ii) {
				final double dX = lasPoint[ii].x - point4d.x;
				final double dY = lasPoint[ii].y - point4d.y;

				final double distance = Math.sqrt((dX * dX) + (dY * dY));

				if (distance < distanceMin) {
					distanceMin = distance;
				}
			}

			return distanceMin;

		}

		double getDistanceMax() {

			double distanceMax = Double.NEGATIVE_INFINITY;

			for (int ii = 0; ii < lasPoint.length; ++ii) {
				final double dX = lasPoint[ii].x - point4d.x;
				final double dY = lasPoint[ii].y - point4d.y;

				final double distance = Math.sqrt((dX * dX) + (dY * dY));

				if (distance > distanceMax) {
					distanceMax = distance;
				}
			}

			return distanceMax;

		}

		/**
		 * The mean of the horizontal distances; for points at 0.04 and 0.06 from the centre it
		 * returns 0.05.
		 */
		double getDistanceAverage() {

			double distanceSigma = 0d;

			for (int ii = 0; ii < lasPoint.length; ++ii) {
				final double dX = lasPoint[ii].x - point4d.x;
				final double dY = lasPoint[ii].y - point4d.y;

				distanceSigma = distanceSigma + Math.sqrt((dX * dX) + (dY * dY));
			}

			return distanceSigma / ((double) lasPoint.length);

		}

		/**
		 * Builds the array of horizontal distances and hands the spread calculation to Geom1d.
		 */
		double getStandardDeviation() {


			final double[] distance = new double[lasPoint.length];

			for (int ii = 0; ii < lasPoint.length; ++ii) {
				final double dX = lasPoint[ii].x - point4d.x;
				final double dY = lasPoint[ii].y - point4d.y;

				distance[ii] = Math.sqrt((dX * dX) + (dY * dY));
			}

			return Geom1d.getStandardDeviation0(distance);

		}


		/**
		 * Orders by LAS file name ignoring case, so A.las comes before b.las.
		 */
		@Override
		public int compareTo(Object other) {
			final DataSetSphere otherDataSetSphere = (DataSetSphere) other;

			final String nameThis = fileOpenLas.getName();
			final String nameOther = otherDataSetSphere.fileOpenLas.getName();

			return nameThis.compareToIgnoreCase(nameOther);

		}

	}// class DataSetSphere

}
