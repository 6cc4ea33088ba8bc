package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import jp.co.welratro.util.AltitudeTints;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASListupInformation2Action
 */
public class LASListupInformation2Action extends WelraTroAction
	implements LASPointProcessable
{
	/**
	 * Menu action that counts points per Intensity value in one LAS file or in every LAS file of a
	 * folder. It writes the counts as CSV and can also save each LAS colored by intensity tints.
	 * Points arrive through processLasPoint as the LASReader callback.
	 */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASの情報を調べる(Intensity)";



	private LASListupInformation2Dialog lasListupInformation2Dialog;

	/**
	 * Target of processLasPoint. It is non-null only while process03 is reading a file.
	 */
	private DataSet dataSet_private;


	public LASListupInformation2Action(boolean enabled, AppMediator appMedi) {
		super(MENU_NAME, enabled, appMedi);
	}
	

	
	private void processCheckLicense() {
		hasLicense = true;
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	/**
	 * @return okのときtrue
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must confirm that only part of the data will be saved.
		// Declining cancels the menu.
		if(!hasLicense) {
			if (
				!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存されません")) {
				return false;
			}
		}

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and reused, so its fields keep their values between runs.
		if (this.lasListupInformation2Dialog == null) {
			this.lasListupInformation2Dialog = new LASListupInformation2Dialog(
				MENU_NAME, classNameAction, null, appMediator);
			this.lasListupInformation2Dialog.initialize();
			// pack comes before setLocationToCenter because centering uses the dialog size.
			this.lasListupInformation2Dialog.pack();
			this.lasListupInformation2Dialog.setLocationToCenter(landFrame);

		} else {
			this.lasListupInformation2Dialog.initialize();
		}
		this.lasListupInformation2Dialog.setVisible(true);

		if (!this.lasListupInformation2Dialog.isOK()) {
			return false;
		}
		return true;
	}


	/**
	 * Batch use shows no dialog. Settings come from openIni: the constructor loads it on first
	 * use, and updateIni reloads it on reuse.
	 */
	public void processDialogForBatch(File openIni, Reportable landReport) {
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (this.lasListupInformation2Dialog == null) {
			this.lasListupInformation2Dialog = new LASListupInformation2Dialog(
				MENU_NAME, classNameAction, openIni, appMediator);
			this.lasListupInformation2Dialog.initialize();
			this.lasListupInformation2Dialog.pack();
			this.lasListupInformation2Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.lasListupInformation2Dialog.updateIni(true, openIni);

			this.lasListupInformation2Dialog.initialize();
		}
	}


	/**
	 * @param checkInfoLand 入力LANDのまわりの点検項目
	 * @param checkInfoGuide 入力GUIDEのまわりの点検項目
	 * 
	 * @return okのときtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoLand, CheckInfo checkInfoGuide, Rect3d viewingArea) {
		// Always returns true. Problems are reported through landReport instead.
		process01(checkInfoLand, checkInfoGuide, viewingArea);
		
		return true;
	}


	private void process01(CheckInfo checkInfoLand, CheckInfo checkInfoGuide, Rect3d viewingArea) {
		if(!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");		
		}

		// The finally block clears the callback target even if processing throws.
		try {
			process02(checkInfoLand, checkInfoGuide, viewingArea);
		} finally {
			dataSet_private = null;
		}
		
	}


	/**
	 * 入力LASのIntensityを集計し、CSVに保存
	 */
	private void process02(CheckInfo checkInfoLand, CheckInfo checkInfoGuide, Rect3d viewingArea) {
		int numberOfAltitudeTints = lasListupInformation2Dialog.getNnumberOfAltitudeTints();
		landReport.report(3, "段彩の回数 = " + numberOfAltitudeTints);

		ArrayList<DataSet> dataSetList = new ArrayList<DataSet>();

		if (!lasListupInformation2Dialog.isFileOrFolderFile()) {
			// 指定のフォルダ＝「*.las」

			// 入力ファイルまたはフォルダ（フォルダ）
			String singleMenuLasInput = lasListupInformation2Dialog.getOpenLas();
			if (singleMenuLasInput == null || singleMenuLasInput.length() == 0) {
				landReport.report(4,
					"入力フォルダが指定されていません");
				return;
			}
			File dirIn = new File(singleMenuLasInput);
			if (!dirIn.exists()) {
				landReport.report(4,
					dirIn + "　フォルダがありません");
				return;
			}
			if (!dirIn.isDirectory()) {
				landReport.report(4,
					dirIn + " フォルダではありません");
				return;
			}

			File[] fileLasList = LASFileUtil.listupLasFiles(dirIn, landReport);
			if (fileLasList == null || fileLasList.length == 0) {
				landReport.report(4,
					dirIn + "　フォルダに.lasファイルがありません");
				return;
			}
			
			landReport.report(3,
					"入力フォルダ " + dirIn.getAbsolutePath());

			// 保存先フォルダ
			String saveLas = lasListupInformation2Dialog.getSaveLas();
			File dirOut = null;
			// An empty output folder means no LAS files are saved, but counting still runs.
			if (saveLas != null && saveLas.length() > 0) {
				dirOut = new File(saveLas);
				if (!dirOut.exists()) {
					landReport.report(4,
						dirOut.getAbsolutePath() + "　フォルダがありません");
					return;
				}
	
				if (!dirOut.isDirectory()) {
					landReport.report(4,
						dirOut.getAbsolutePath() + "　フォルダではありません");
					return;
				}
				landReport.report(3,
						"出力フォルダ " + dirOut.getAbsolutePath());
			}

			// for each "*.las"
			measureCountAll = fileLasList.length;
			for (int i = 0; i < fileLasList.length; i++) {
				measureCountCurrent = i;
				String nameLasIn = fileLasList[i].getName();
				// Progress text, for example "3 / 10 a.las".
				measureString0 = (i + 1) + " / " + fileLasList.length + " "	+ fileLasList[i].getName();
				File fileLasOut = null;
				if (dirOut != null) {
					fileLasOut = new File(dirOut, nameLasIn);
				}
				// File読み込み、保存
				DataSet dataSet = process03(fileLasList[i], fileLasOut, checkInfoLand, checkInfoGuide);
				// A null result means the read failed, and that file gets no CSV column.
				if (dataSet != null) {
					dataSetList.add(dataSet);
				}

				// Cancel is checked only after a whole file has finished. A cancel discards the
				// CSV entirely.
				if(measureCanceled) {
					break;
				}
			}
		}

		else {
			// 指定のファイル＝「*.las」

			// 入力ファイルまたはフォルダ（ファイル）
			String singleMenuLasInput = lasListupInformation2Dialog.getOpenLas();
			if (singleMenuLasInput == null || singleMenuLasInput.length() == 0) {
				landReport.report(4,
					"入力ファイルが指定されていません");
				return;
			}
			File openLasFile = new File(singleMenuLasInput);
			if (!openLasFile.exists()) {
				landReport.report(4,
					openLasFile.getAbsolutePath() + "がありません");
				return;
			}

			// 保存先ファイル
			String saveLas = lasListupInformation2Dialog.getSaveLas();
			File saveLasFile = null;
			if (saveLas != null && saveLas.length() > 0) {
				// Appends the extension when it differs: "out" becomes "out.las", and "out.txt"
				// becomes "out.txt.las".
				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas = saveLas + ".las";
				}
				saveLasFile = new File(saveLas);
			}

			// File読み込み、保存
			measureString0 = openLasFile.getName(); 
			DataSet dataSet = process03(openLasFile, saveLasFile, checkInfoLand, checkInfoGuide);
			if (dataSet != null) {
				dataSetList.add(dataSet);
			}
		}
		
		if(measureCanceled) {
			return;
		}

		if(dataSetList.isEmpty()) {
			return;
		}
		
		Object[] objArray = dataSetList.toArray();
		DataSet[] dataSetArray = new DataSet[objArray.length];
		System.arraycopy(objArray, 0, dataSetArray, 0, objArray.length);
		String saveCsv = lasListupInformation2Dialog.getSaveCsv();
		// With no CSV path the collected counts are dropped without a message.
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			saveCsv = saveCsv + ".csv";
		}
		processSaveCsv(dataSetArray, new File(saveCsv));
	}


	/**
	 * LAS読み込み
	 * 
	 * @param openLas
	 * @param saveLasFile
	 */
	private DataSet process03(File openLas, File saveLasFile, CheckInfo checkInfoLand, CheckInfo checkInfoGuide) {
		DataSet dataSet = new DataSet(openLas);
		// Set before reading so the callbacks count into this DataSet. It is cleared even on
		// failure, and the returned object still holds the counts.
		dataSet_private = dataSet;
		try {
			final LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();
			boolean okReadLas = lasReader.readLasFile(
				openLas, null, landReport, true, landFrame);
			if(!okReadLas) {
				ErrorLog.println("LASListupInformation2Action::process04 fail readLasFile");
				return null;
			}
		} finally {
			dataSet_private = null;
		}

		// Save
		if(saveLasFile != null) {
			// Saving reads the file a second time in full.
			processSaveLas(openLas, saveLasFile, checkInfoLand, checkInfoGuide);
		}
		
		return dataSet;
	}


	/**
	 * LASPointProcessable
	 * 
	 * @param point
	 */
	@Override
	public void processLasPoint(LASPoint point) {
		int intensity = point.getIntensity();

		// Out-of-range values are logged, not counted.
		dataSet_private.increment(intensity);
	}


	/**
	 * Intensityごとの点数の一覧をCSVに保存
	 * 
	 * @param dataSet 集計結果
	 * @param saveCsv 保存先
	 */
	private void processSaveCsv(DataSet[] dataSet, File saveCsv) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(saveCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			String colInfoStringName = "Intensity";
			for (int i = 0; i < dataSet.length; i++) {
				// Header line, for example "Intensity,a.las,b.las".
				colInfoStringName = colInfoStringName + ","
						+ dataSet[i].fileOpenLas.getName();
			}
			printStream.println(colInfoStringName);
			
			// One row per intensity from 0 to 65535, with one count per file, for example
			// "12,0,57". Every DataSet has the same counter length.
			for (int i = 0; i < dataSet[0].counter.length; i++) {
				String infoString = "" + i;
				for (int j = 0; j < dataSet.length; j++) {
					infoString = infoString + ","
							+ dataSet[j].counter[i];
				}
				printStream.println(infoString);
			}
			// Closing flushes the buffered output to the file.
			printStream.close();

			landReport.reportSave(saveCsv,
				"列数=" + (1 + dataSet.length));
		} catch (FileNotFoundException e) {
			landReport.report(4,
					saveCsv.getAbsolutePath() + "を保存のため開くことができません");
		} finally {
			dataSet_private = null;
		}
	}


	/**
	 * Intensityの段彩で着色したLASを保存
	 * 
	 * @param openLas
	 * @param saveLasFile
	 */
	private void processSaveLas(
		File openLas, File saveLasFile, CheckInfo checkInfoLand, CheckInfo checkInfoGuide) {
		TriPointTile triPointTile = null;
		LandFrame landFrame = appMediator.getLandFrame();
		LASData lasData = LASReaderUtil.readLasFile(
			openLas, triPointTile, landReport, false, landFrame);
		if(lasData == null) {
			return;
		}

		LASPoint[] lasPoint	= lasData.getLasPoint();
		if(lasPoint == null || lasPoint.length == 0) {
			return;
		}

		int numberOfAltitudeTints = lasListupInformation2Dialog.getNnumberOfAltitudeTints();
		// The tints span the full 16-bit intensity range, split into the number chosen in the
		// dialog.
		AltitudeTints altitudeTints = new AltitudeTints(0.0, 65535.0, numberOfAltitudeTints);
		for(int i = 0; i < lasPoint.length; i++) {
			int rgb = altitudeTints.getColor(lasPoint[i].getIntensity()).getRGB();
			lasPoint[i].setRGB(rgb);
		}
	
		LASHeader header = lasData.getLasHeader();
		int pointDataFormatID_0 = header.getPointDataFormatID1();
		// Switches to a point format that carries RGB, so the colors set above can be written.
		int pointDataFormatID_1 = LASHeaderUtil.getPointDataFormatIdWithColor(
			pointDataFormatID_0, landReport);
Chk.wrt("LASListupInformation2Action::processSaveLas pointDataFormatID_0 = " + pointDataFormatID_0);
Chk.wrt("LASListupInformation2Action::processSaveLas pointDataFormatID_1 = " + pointDataFormatID_1);
		byte[] generationSoftware00 = header.getGenerationSoftware0();
		long startOfWaveformDataPacketRecord = 0;
		byte[][] head = null;
		long numberOfVariableLengthRecords = header.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord = header.getVariableLengthRecord();
	
		LASWriter lasWriter = new LASWriter();
		measureString0 = "保存 " + saveLasFile.getAbsolutePath();
		int num = lasWriter.saveLasFile1(
			header,
			lasPoint,
			generationSoftware00,
			numberOfVariableLengthRecords,
			pointDataFormatID_1,
			variableLengthRecord,
			saveLasFile,
			hasLicense,
			this);
		if(num > 0) {
			landReport.reportSave(saveLasFile,
				"点数=" + Fmt.insertComma(num));
		}
		
		appMediator.showReportLastRow();
	}



	/**
	 * DataSet
	 */
	private class DataSet {
		final File fileOpenLas;

		/**
		 * One slot per unsigned 16-bit intensity value, 0 to 65535, which is 256 KiB per DataSet.
		 */
		int[] counter = new int[65536];

		DataSet(File fileIn) {
			this.fileOpenLas = fileIn;
		}

		private void increment(int intensity) {
			if(intensity >= 0 && intensity < counter.length) {
				counter[intensity]++;
			}
			else {
				ErrorLog.println("LASListupInformation2Action::DataSet::increment intensity = " + intensity);
			}
		}
	}
}
