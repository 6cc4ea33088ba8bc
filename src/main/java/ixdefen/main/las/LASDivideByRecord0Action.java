/*
 * Splits a LAS point file into one output LAS file per distinct Point Source ID or Classification
 * value found in its points. processDialog or processDialogForBatch prepares the options dialog.
 * process00 then runs process01, which runs process02; process02 checks the folders and hands each
 * input file to process03. process03 picks one of two strategies. process10 reads every point into
 * memory, counts the keys and filters the array once per key. process20 streams the file through
 * LASReader with this object as the per-point callback: one counting pass, then one collecting
 * pass per key, steered by private fields that processLasPoint reads.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Acts both as the menu action and as the LASPointProcessable callback that LASReader calls for
 * each point in the streaming mode of process20.
 */
public class LASDivideByRecord0Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASを点の属性値で分割";

	/**
	 * Created on the first processDialog or processDialogForBatch call, then reused; later calls
	 * only re-initialize it.
	 */
	private LASDivideByRecord0Dialog lasDivideByRecord0Dialog;

	// Point Source ID
	private boolean isProcessPointSourceID_private;

	// LAS Classification
	private boolean isProcessClassification_private;

	// PointSourceID or LASClassification
	private int pointSourceID_classification_private = Integer.MIN_VALUE;

	// points matching the current key while reading
	private ArrayList arrayListLasPoint_private = null;

	// counts of points per key while reading
	private CounterInt counterInt_private = null;

	/**
	 * Passes MENU_NAME to the base action.
	 */
	public LASDivideByRecord0Action(boolean enableLicense,
			AppMediator appMediator) {
		super(MENU_NAME, enableLicense, appMediator);
	}

	/**
	 * Any one of the three options sets hasLicense to true, and nothing here sets it back to
	 * false, so a granted license stays granted for this instance.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			hasLicense = true;
		}
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Without a license the user may still go on after confirming, since hasLicense is later
	 * passed to the writer. Returns false if the user declines or closes the dialog without OK.
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (false == hasLicense) {
			if (false == appMediator
					.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		// check if null
		String userName = Util.getClassName();
		LandFrame frame = this.appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog over the main frame; later calls
		// skip layout and just initialize it again.
		if (null == lasDivideByRecord0Dialog) {
			lasDivideByRecord0Dialog = new LASDivideByRecord0Dialog(MENU_NAME,
					userName, null, appMediator);
			lasDivideByRecord0Dialog.initialize();
			lasDivideByRecord0Dialog.pack();
			lasDivideByRecord0Dialog.setLocationToCenter(frame);
		} else {
			lasDivideByRecord0Dialog.initialize();
		}

		lasDivideByRecord0Dialog.setVisible(true);
		if (false == lasDivideByRecord0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: it shows no dialog and asks no license question. A reused dialog receives the
	 * new iniFile through updateIni before initialize runs.
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {
		processCheckLicense();
		String userName = Util.getClassName();
		LandFrame frame = this.appMediator.getLandFrame();
		if (null == lasDivideByRecord0Dialog) {
			lasDivideByRecord0Dialog = new LASDivideByRecord0Dialog(MENU_NAME,
					userName, iniFile, appMediator);
			lasDivideByRecord0Dialog.initialize();
			lasDivideByRecord0Dialog.pack();
			lasDivideByRecord0Dialog.setLocationToCenter(frame);
		} else {
			lasDivideByRecord0Dialog.updateIni(true, iniFile);
			lasDivideByRecord0Dialog.initialize();
		}
	}

	/**
	 * process01 reports its problems through landReport instead of a return value, so this returns
	 * true in every case.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo secondCheckInfo,
			Rect3d totalMbr) {
		process01(checkInfo, secondCheckInfo, totalMbr);

		return true;
	}

	/**
	 * A missing license is only reported at level 4; processing still continues.
	 */
	public void process01(CheckInfo checkInfo, CheckInfo secondCheckInfo,
			Rect3d totalMbr) {
		if (false == hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// The finally block clears the state shared with processLasPoint even if an exception
		// escapes. A later read then neither counts nor collects points because of stale fields.
		try {
			process02(checkInfo, secondCheckInfo, totalMbr);
		} finally {
			counterInt_private = null;
			pointSourceID_classification_private = Integer.MIN_VALUE;
			arrayListLasPoint_private = null;
		}
	}

	public void process02(CheckInfo checkInfo, CheckInfo secondCheckInfo,
			Rect3d totalMbr) {
		// The flags are copied into fields because processLasPoint, called from inside LASReader,
		// has no access to the dialog. If both flags are true, Point Source ID takes precedence in
		// process10 and processLasPoint.
		isProcessPointSourceID_private = lasDivideByRecord0Dialog
				.isProcessPointSourceID();
		isProcessClassification_private = lasDivideByRecord0Dialog
				.isProcessClassification();

		landReport.report(3, "Point Source ID の値別に分割する = "
				+ isProcessPointSourceID_private);
		landReport.report(3, "Classfication の値別に分割する = "
				+ isProcessClassification_private);

		// isMemoryLot : メモリ使用量が増えるが、処理時間を短く抑える
		// isMemoryFew : メモリ使用量を抑えるが、処理時間がかかる
		boolean isMemoryLot = lasDivideByRecord0Dialog.isMemoryLot();
		// isMemoryFew is only reported; process03 chooses the strategy from isMemoryLot alone.
		boolean isMemoryFew = lasDivideByRecord0Dialog.isMemoryFew();
		landReport.report(3, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);

		// isVariableLengthRecords : true のとき、variable length records(VLRs)をコピーする
		// それ以外はコピーしない
		boolean isVariableLengthRecords = lasDivideByRecord0Dialog
				.isVariableLengthRecords();
		landReport.report(3, "Variable Length Records (VLRs) をコピーする = "
				+ isVariableLengthRecords);

		////////////////////////////////////////////////////////////////////////
		// save
		////////////////////////////////////////////////////////////////////////
		String saveLas = lasDivideByRecord0Dialog.getSaveLas();
		// The output folder must already exist and be a directory; nothing creates it.
		if (null == saveLas || 0 == saveLas.length()) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveLas);
		if (false == saveFolder.exists()) {
			landReport.report(4, "フォルダ[" + saveLas + "]がありません");
			return;
		}
		if (false == saveFolder.isDirectory()) {
			landReport.report(4, "フォルダ[" + saveLas + "]はフォルダではありません");
			return;
		}
		landReport.report(3, "LAS出力フォルダ " + saveFolder.getAbsolutePath());

		////////////////////////////////////////////////////////////////////////
		// open file
		////////////////////////////////////////////////////////////////////////
		boolean isFileOrFolderFile = lasDivideByRecord0Dialog
				.isFileOrFolderFile();
		// False means folder mode: every .las file listed from the input folder is split in turn.
		if (false == isFileOrFolderFile) {
			String openLas = lasDivideByRecord0Dialog.getOpenLas();
			if (null == openLas || 0 == openLas.length()) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File openFolder = new File(openLas);
			if (false == openFolder.exists()) {
				landReport.report(4, "フォルダ[" + openFolder + "]がありません");
				return;
			}
			if (false == openFolder.isDirectory()) {
				landReport.report(4, "フォルダ[" + openFolder
						+ "]はフォルダではありません");
				return;
			}
			File[] inputLasArray = LASFileUtil.listupLasFiles(openFolder,
					landReport);
			if (null == inputLasArray || 0 == inputLasArray.length) {
				landReport.report(4, "フォルダ[" + openFolder + "]に.lasファイルが"
						+ "ありません");
				return;
			}
			landReport.report(3, "入力フォルダ "
					+ openFolder.getAbsolutePath());
			// The progress fields are reset before each file, so the progress display restarts at
			// zero per input.
			for (int i = 0; i < inputLasArray.length; i++) {
				String measureString = null;
				measureString = (i + 1) + " / " + inputLasArray.length + " "
						+ inputLasArray[i].getName();
				measureString0 = measureString;
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;

				process03((i + 1) + " / " + inputLasArray.length + " "
						+ inputLasArray[i].getName() + " ", inputLasArray[i],
						saveFolder, checkInfo);

				// Requests garbage collection after each file, once its points are no longer
				// referenced.
				System.gc();

				// A cancel stops the remaining files; files already written stay.
				if (measureCanceled) {
					break;
				}
			}
		} else {
			// Single-file mode checks only that the path exists.
			String openLas = lasDivideByRecord0Dialog.getOpenLas();
			if (null == openLas || 0 == openLas.length()) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			File openLasFile = new File(openLas);
			if (false == openLasFile.exists()) {
				landReport.report(4, openLasFile.getAbsolutePath()
						+ "がありません");
				return;
			}

			process03(openLasFile.getName() + " ", openLasFile, saveFolder,
					checkInfo);
		}

	}

	/**
	 * Records the display name for progress, then dispatches on the memory option.
	 */
	private void process03(String name, File openFile, File saveFolder,
			CheckInfo checkInfo) {
		measureString0 = name;
		if (lasDivideByRecord0Dialog.isMemoryLot()) {
			process10(openFile, saveFolder, checkInfo);
		} else {
			process20(openFile, saveFolder, checkInfo);
		}
	}

	/**
	 * Holds the whole point array in memory and rescans it once per distinct key, so time grows
	 * with keys times points. Output names always carry the input body name, for example area.las
	 * with Classification 2 and 6 gives area_2.las and area_6.las.
	 */
	private void process10(File openFile, File saveFolder, CheckInfo checkInfo) {
		////////////////////////////////////////////////////////////////////////
		// read all
		////////////////////////////////////////////////////////////////////////
		// read las file
		LASData lasData = null;
		lasData = LASReaderUtil
				.readLasFile(openFile, null, landReport, false, appMediator.getLandFrame());
		if (null == lasData) {
			ErrorLog.println("LASDivideByRecord0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (null == lasPoint) {
			ErrorLog.println("LASDivideByRecord0Action::process03 null lasPoint");
			return;
		}

		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		if (measureCanceled) {
			return;
		}

		// Both flags false means no split attribute, so nothing is written for this file.
		CounterInt counterInt = new CounterInt();
		if (false == isProcessPointSourceID_private) {
			if (false == isProcessClassification_private) {
				ErrorLog.println("LASDivideByRecord0Action::process03 unkown process");
				return;
			}
			// LAS Classification
			for (int i = 0; i < lasPoint.length; i++) {
				int intKey = lasPoint[i].getClassification();
				counterInt.increment(intKey);
			}
		} else {
			// Point Source ID
			for (int i = 0; i < lasPoint.length; i++) {
				int intKey = lasPoint[i].getPointSourceID();
				counterInt.increment(intKey);
			}
		}
		// One entry per distinct key, holding that key and its point count.
		SetIntInt[] setIntInt = counterInt.getSetIntInt();
		if (null == setIntInt) {
			ErrorLog.println("LASDivideByRecord0Action::process03 null lasPoint");
			return;
		}

		// log report
		String itemName = null;
		if (isProcessPointSourceID_private) {
			itemName = "Point Source ID";
		} else {
			itemName = "Classification";
		}
		for (int i = 0; i < setIntInt.length; i++) {
			int intKey = setIntInt[i].getIntKey();
			int count = setIntInt[i].getIntValue();

			landReport.report(3, " " + itemName + " = " + intKey + " 点数 = "
					+ Fmt.insertComma(count));

			Chk.wrt("LASDivideByRecord0Action::process10 " + itemName + " = "
					+ intKey + " count = " + Fmt.insertComma(count));
		}

		appMediator.showReportLastRow();

		int countSave = 0;
		// The progress total is the number of distinct keys, not points.
		measureCountAll = setIntInt.length;

		////////////////////////////////////////////////////////////////////////
		// copy from arrayList
		////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < setIntInt.length; i++) {
			int intKey = setIntInt[i].getIntKey();
			measureCountCurrent = i;
			// report progress
			measureString1 = (i + 1) + " / " + setIntInt.length + " "
					+ itemName + " = " + intKey;
			// Sized to the full point count so that no list growth happens, even when one key owns
			// every point.
			ArrayList arrayList = new ArrayList(lasPoint.length);
			if (isProcessPointSourceID_private) {
				// Point Source ID
				for (int n = 0; n < lasPoint.length; n++) {
					if (lasPoint[n].getPointSourceID() == intKey) {
						arrayList.add(lasPoint[n]);
					}
				}
			} else if (isProcessClassification_private) {
				// Classification
				for (int n = 0; n < lasPoint.length; n++) {
					if (lasPoint[n].getClassification() == intKey) {
						arrayList.add(lasPoint[n]);
					}
				}
			}

			// Every key was counted from these same points, so each should match at least one;
			// this only guards that.
			if (arrayList.isEmpty()) {
				ErrorLog.println("LASDivideByRecord0Action::process03 "
						+ "arrayList is empty" + " for intKey = " + intKey);
				continue;
			}

			LASPoint[] outputLasPoint = LASPointUtil.systemArraycopy(arrayList);

			String bodyName = StringUtil.getBodyName(openFile.getName());
			File saveLasFile = new File(saveFolder, bodyName + "_" + intKey
					+ ".las");

			// The source header is reused. Generation software and VLRs are copied only when their
			// options are on; otherwise the VLR count is 0 and the record bytes are null.
			LASHeader lasHeader = lasData.getLasHeader();
			byte[] generationSoftware = null;
			if (lasDivideByRecord0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware = lasHeader.getGenerationSoftware0();
			}
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			long numberOfVlr = 0;
			byte[] variableLengthRecord = null;
			if (lasDivideByRecord0Dialog.isVariableLengthRecords()) {
				numberOfVlr = lasHeader.getNumberOfVariableLengthRecords();
				variableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			measureString1 = "保存 " + saveLasFile.getAbsolutePath();

			// write las
			LASWriter lasWriter = new LASWriter();
			// Only a positive result counts as a saved file and is reported with its point count.
			int result = lasWriter.saveLasFile1(lasHeader, outputLasPoint,
					generationSoftware, numberOfVlr, pointDataFormatID,
					variableLengthRecord, saveLasFile, hasLicense, this);
			if (result > 0) {
				landReport.reportSave(saveLasFile,
						"点数=" + Fmt.insertComma(outputLasPoint.length));
				countSave++;
			}

			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();

			// A cancel returns between keys, so files already saved for earlier keys remain.
			if (measureCanceled) {
				return;
			}
		}

		landReport.report(3, " 保存したファイル数 = " + Fmt.insertComma(countSave));
	}

	/**
	 * Streams the file N+1 times for N distinct keys. For example, three Classification values
	 * mean one counting read and three collecting reads. Only one key's points are held at a time.
	 */
	private void process20(File openFile, File saveFolder, CheckInfo checkInfo) {
		////////////////////////////////////////////////////////////////////////
		// read once to count points per PointSourceID or Classification
		////////////////////////////////////////////////////////////////////////
		String itemName = null;
		if (isProcessPointSourceID_private) {
			itemName = "Point Source ID";
		} else {
			itemName = "Classification";
		}
		int[] intKeyArray = null;
		try {
			// A non-null counter puts processLasPoint into counting mode. The key field is still
			// Integer.MIN_VALUE here, so no collecting happens in this pass.
			counterInt_private = new CounterInt();

			LASReader reader = new LASReader();
			reader.setLasPointProcessable(this);
			LandFrame frame = appMediator.getLandFrame();
			boolean result = reader.readLasFile(openFile, null, landReport,
					false, frame);
			if (!result) {
				ErrorLog.println("LASDivideByRecord0Action::"
						+ "process20 fail readLasFile");
				return;
			}
			if (measureCanceled) {
				return;
			}

			SetIntInt[] setIntInt = counterInt_private.getSetIntInt();
			// An empty file, or one with no counted keys, returns without a summary line.
			if (null == setIntInt || 0 == setIntInt.length) {
				return;
			}
			intKeyArray = new int[setIntInt.length];

			for (int i = 0; i < setIntInt.length; i++) {
				intKeyArray[i] = setIntInt[i].getIntKey();
				int count = setIntInt[i].getIntValue();

				landReport.report(3, " " + itemName + " = "
						+ intKeyArray[i] + " 点数 = "
						+ Fmt.insertComma(count));
				Chk.wrt("LASDivideByRecord0Action::process20 "
						+ itemName + " = " + intKeyArray[i]
						+ " count = " + Fmt.insertComma(count));
			}

			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		} finally {
			// Clearing the counter here keeps the collecting passes below from also counting.
			counterInt_private = null;
		}
		if (measureCanceled) {
			return;
		}

		boolean isPrefixLasFileName = lasDivideByRecord0Dialog
				.isPrefixLasFileName();

		int countSave = 0;
		measureCountAll = intKeyArray.length;

		////////////////////////////////////////////////////////////////////////
		// read for each PointSourceID or Classification
		////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < intKeyArray.length; i++) {
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + intKeyArray.length
					+ " " + itemName + " = " + intKeyArray[i];

			try {
				// Setting the key turns on collecting mode in processLasPoint; Integer.MIN_VALUE
				// is the value that means off.
				pointSourceID_classification_private = intKeyArray[i];
				// Starts with room for one million points to limit regrowth on large keys.
				arrayListLasPoint_private = new ArrayList(1000000);

				LASReader reader = new LASReader();
				reader.setLasPointProcessable(this);
				LandFrame frame = appMediator.getLandFrame();
				boolean result = reader.readLasFile(openFile, null,
						landReport, false, frame);
				if (!result) {
					ErrorLog.println("LASDivideByRecord0Action::"
							+ "process20 fail readLasFile");
					return;
				}

				// A key found in the counting pass but matched by no point in this pass is skipped
				// without writing a file.
				if (arrayListLasPoint_private.isEmpty()) {
					ErrorLog.println("LASDivideByRecord0Action::process20 "
							+ "arrayListLasPoint_private is empty");
					continue;
				}
				if (measureCanceled) {
					return;
				}

				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();

				LASPoint[] outputLasPointArray = LASPointUtil
						.systemArraycopy(arrayListLasPoint_private);

				// Header comes from this pass's reader, so it describes the source file, not the
				// subset.
				LASHeader lasHeader = reader.getLasHeader();

				// With the prefix option on, area.las and key 6 give area_6.las; with it off, the
				// name is just 6.las.
				String saveFileBodyName = "";
				if (isPrefixLasFileName) {
					saveFileBodyName += StringUtil.getBodyName(openFile
							.getName());
					saveFileBodyName += "_";
				}
				saveFileBodyName += intKeyArray[i];

				File saveFile = new File(saveFolder, saveFileBodyName + ".las");

				byte[] generationSoftware = null;
				if (lasDivideByRecord0Dialog.isGenerationSoftwareOpen()) {
					generationSoftware = lasHeader.getGenerationSoftware0();
				}
				long numberOfVlr = 0;
				byte[] variableLengthRecord = null;
				if (lasDivideByRecord0Dialog.isVariableLengthRecords()) {
					numberOfVlr = lasHeader.getNumberOfVariableLengthRecords();
					variableLengthRecord = lasHeader.getVariableLengthRecord();
				}
				int pointDataFormatID = lasHeader.getPointDataFormatID1();
				measureString1 = "保存 " + saveFile.getAbsolutePath();

				// write las
				LASWriter lasWriter = new LASWriter();
				int resultCopyLasHeader = lasWriter.saveLasFile1(lasHeader,
						outputLasPointArray, generationSoftware, numberOfVlr,
						pointDataFormatID, variableLengthRecord, saveFile,
						hasLicense, this);
				if (resultCopyLasHeader > 0) {
					landReport.reportSave(saveFile,
							"点数=" + Fmt.insertComma(outputLasPointArray.length));
					countSave++;
				}

				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();

				if (measureCanceled) {
					return;
				}
			} finally {
				// finaly delete data
				pointSourceID_classification_private = Integer.MIN_VALUE;
				arrayListLasPoint_private = null;
			}
		}

		landReport.report(3, " 保存したファイル数 = " + Fmt.insertComma(countSave));
	}

	////////////////////////////////////////////////////////////////////////////
	// for interface LASPointProcessable
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// counting pass
		if (null != counterInt_private) {
			if (isProcessPointSourceID_private) {
				// Point Source ID
				int intKey = lasPoint.getPointSourceID();
				counterInt_private.increment(intKey);
			} else if (isProcessClassification_private) {
				// Classification
				int intKey = lasPoint.getClassification();
				counterInt_private.increment(intKey);
			} else {
				ErrorLog.println("LASDivideByRecord0Action::processLasPoint "
						+ "unkown process");
			}
		}

		// collecting pass for the current key
		if (Integer.MIN_VALUE != pointSourceID_classification_private) {
			if (isProcessPointSourceID_private) {
				// Point Source ID
				if (lasPoint.getPointSourceID() == pointSourceID_classification_private) {
					// The list may be null if the key is set without a list; the point is then
					// dropped instead of raising an error.
					if (null != arrayListLasPoint_private) {
						arrayListLasPoint_private.add(lasPoint);
					}
				}
			} else if (isProcessClassification_private) {
				// Classification
				if (lasPoint.getClassification() == pointSourceID_classification_private) {
					if (null != arrayListLasPoint_private) {
						arrayListLasPoint_private.add(lasPoint);
					}
				}
			} else {
				ErrorLog.println("LASDivideByRecord0Action::processLasPoint "
						+ "unkown process");
			}
		}
	}
}
