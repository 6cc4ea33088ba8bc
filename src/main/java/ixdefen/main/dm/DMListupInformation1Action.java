/*
 * Walks a chosen folder tree twice: first it counts files with a dm or kih extension, then it
 * reads each one into a DMData and tallies, per file, groups and elements at unexpected layer
 * levels and how often each class code appears on second-level groups. Each file that reads
 * successfully adds one DataSet to a list, and processSaveCsv writes that list as one CSV row per
 * file, with one column for every class code seen in any file. processDialog or
 * processDialogForBatch must run before process00, because the folder and CSV paths come from the
 * dialog. The counting pass fills countDmFile_private, which sets the progress total for the
 * second pass.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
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
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DMListupInformation1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DMの情報を調べる(グループ)";

	private DMListupInformation1Dialog dmListupInformation1Dialog;

	public DMListupInformation1Action(boolean luckyStart, AppMediator m)
	{
		super(MENU_NAME, luckyStart, m);
	}
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		} else{
			hasLicense = true;
		}
	}
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame; later calls
		// reuse the same dialog and only rerun initialize, skipping pack and positioning.
		if (dmListupInformation1Dialog == null){
			dmListupInformation1Dialog = new DMListupInformation1Dialog(MENU_NAME, className, null, appMediator);
			dmListupInformation1Dialog.initialize();
			dmListupInformation1Dialog.pack();
			dmListupInformation1Dialog.setLocationToCenter(parentFrame);
		} else{
			dmListupInformation1Dialog.initialize();
		}
		dmListupInformation1Dialog.setVisible(true);
		// The result is whether the user confirmed the dialog with OK.
		if (!dmListupInformation1Dialog.isOK())
		{
			return false;
		}
		return true;
	}
	/**
	 * 一括処理の前に、ダイアログを用意する。
	 * 要するに、INIファイルを実体化して読み込むだけだ。
	 * @param iniFile INIファイル
	 * @param reportable ダミー引数
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable)
	{
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();
		if (dmListupInformation1Dialog == null){
			dmListupInformation1Dialog = new DMListupInformation1Dialog(MENU_NAME, className, iniFile, appMediator);
			dmListupInformation1Dialog.initialize();
			dmListupInformation1Dialog.pack();
			dmListupInformation1Dialog.setLocationToCenter(parentFrame);
		} else{
			// An existing dialog is pointed at the new INI file before initialize, so its settings
			// come from this file rather than the one given at construction.
			dmListupInformation1Dialog.updateIni(true, iniFile);
			dmListupInformation1Dialog.initialize();
		}
	}
	/**
	 * バッチ用エントリポイント
	 * @param chkInfo0 ダミー引数
	 * @param chkInfo1 ダミー引数
	 * @param area ダミー引数
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo chkInfo0,
						CheckInfo chkInfo1,
						Rect3d area)
	{
		// The outcome of the run is not returned; problems reach the user only through landReport.
		process01(chkInfo0, chkInfo1, area);
		return true;
	}
	private void process01(
						CheckInfo chkInfo0,
						CheckInfo chkInfo1,
						Rect3d area)
	{
		if (!hasLicense){
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		// The finally block clears the counter even when process02 throws, for example when an
		// OutOfMemoryError is rethrown from process03.
		try	{
			process02(chkInfo0, chkInfo1, area);
		} finally{
			countDmFile_private = 0;

		}
	}
	/**
	 * Holds the number of dm and kih files found by the counting pass; process03 and process01
	 * both reset it to zero.
	 */
	private int countDmFile_private;
	private void process02(
						CheckInfo chkInfo0,
						CheckInfo chkInfo1,
						Rect3d area)
	{
		process03(chkInfo0, chkInfo1, area);
	}
	private void process03(
						CheckInfo chkInfo0,
						CheckInfo chkInfo1,
						Rect3d area)
	{
		String strOpenDmDir = dmListupInformation1Dialog.getOpenDm();
		// A null or empty folder path, or one that does not exist, ends the run with a level-4
		// report and writes no CSV.
		if (strOpenDmDir == null || strOpenDmDir.length() == 0){
			landReport.report(4, "DMのフォルダが指定されていません");
			return;
		}
		File openDmDirectory = new File(strOpenDmDir);
		if (!openDmDirectory.exists()){
			landReport.report(4, openDmDirectory.getAbsolutePath() + " DMのフォルダありません");
			return;
		}

		landReport.report(3, "フォルダ... " + openDmDirectory.getAbsolutePath());
		countDmFile_private = 0;
		// DMファイルの数を数える。
		process04(openDmDirectory, true, null);
		landReport.report(3, "DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
		appMediator.showReportLastRow();

		// This sets the progress total and position for the reading pass that follows.
		measureCountAll = countDmFile_private;
		measureCountCurrent = 0;
		// 一括処理: 実際のデータの処理を始める
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(consecutiveChecked);
		try{
			process04(openDmDirectory, false, arrayList);
		} catch (OutOfMemoryError ex){
			Chk.wrt("DMListupInformation1Action::process03 OutOfMemoryError");
			if (!arrayList.isEmpty()){
				System.gc();
				Object[] dataArray = arrayList.toArray();
				DataSet[] dataSet = new DataSet[dataArray.length];
				System.arraycopy(dataArray, 0, dataSet, 0, dataArray.length);
				processSaveCsv(dataSet, ex);
			}
			throw ex;
		}
		if (!arrayList.isEmpty()){
			Chk.wrt("DMListupInformation1Action::process03 arrayList.size = " + arrayList.size());
			// The copy only turns the list into a typed DataSet array for processSaveCsv.
			Object[] dataArray = arrayList.toArray();
			DataSet[] dataSet = new DataSet[dataArray.length];
			System.arraycopy(dataArray, 0, dataSet, 0, dataArray.length);
			processSaveCsv(dataSet, null);
		}
	}
	private void process04(File currentDirectory,
									boolean countOnly,
									ArrayList<DataSet> arrayList)
	{
		File[] directoryArray = currentDirectory.listFiles();
		// listFiles gives null when the path is not a readable directory, so such a folder is
		// skipped silently.
		if (directoryArray == null){
			return;
		}
		// ファイルを処理し、ディレクトリは再帰的に処理する。
		for (int ii = 0; ii < directoryArray.length; ++ii){
			if (directoryArray[ii].isFile()){
				if (StringUtil.isSameExtension(directoryArray[ii].getName(), "dm") ||
					StringUtil.isSameExtension(directoryArray[ii].getName(), "kih")){
					if (countOnly){
						countDmFile_private += 1;
					} else{
						// Progress text looks like "3 / 120 " followed by the file path, where 120
						// is the total from the counting pass.
						measureString0 = (measureCountCurrent + 1) + " / " +
							measureCountAll + " " + directoryArray[ii].getAbsolutePath();
						process05(directoryArray[ii], arrayList);
						++measureCountCurrent;

						// Memory is collected and the status refreshed after each file, because
						// each DMData is dropped once its tallies are taken.
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			} else if (directoryArray[ii].isDirectory()){
				// 再帰処理
				process04(directoryArray[ii], countOnly, arrayList);
			}
			// Cancel is checked after every entry, including after a recursive call returns, so
			// while the flag stays set every recursion level stops in turn.
			if (measureCanceled){
				break;
			}
		}
	}
	/**
	 * 一つのDMファイルを読み込む。
	 * @param fileOpenDm DMファイル
	 * @param arrayList 配列リスト
	 */
	private void process05(File fileOpenDm, ArrayList<DataSet> arrayList)
	{
		landReport.reportOpen(fileOpenDm, "...");
		Chk.wrt("DMListupInformation1Action::process05 fileOpenDm = " + fileOpenDm.getAbsolutePath());
		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		// An unreadable file adds no row, but process04 still advances measureCountCurrent, so the
		// CSV can have fewer rows than the file total.
		if (dmData == null){
			return;
		}

		appMediator.updateMemoryStatus();
		// データセットに取り込む。
		DataSet dataSet = new DataSet(fileOpenDm);
		process10GroupHeaderRecord(fileOpenDm, dmData, dataSet);
		// 末尾に付け加える。
		arrayList.add(dataSet);
	}
	/**
	 * Checks two nesting levels: top groups should be at layer 1 with elements at 2, and nested
	 * groups at 2 with elements at 3. For example, a level-1 group holding elements at levels 2, 2
	 * and 4 adds one to count1LayerLevelElementNot2.
	 */
	private void process10GroupHeaderRecord(File fileOpenDm, DMData dmData, DataSet dataSet)
	{
		DMGroup[] dmGroup1 = dmData.getDmGroupArrayShallow();
		// With no group array the DataSet keeps all zeros, but process05 still adds it, so the
		// file gets an empty row.
		if (dmGroup1 == null){
			ErrorLog.println("DMListupInformation1Action::process10GroupHeaderRecord dmGroup1 is null");
			return;
		}
		for (int ii = 0; ii < dmGroup1.length; ++ii){
			int layerLevel = dmGroup1[ii].getLayerLevelInt();
			if (layerLevel != 1){
				Chk.wrt("DMListupInformation1Action::process10GroupHeaderRecord not one layerLevel = " + layerLevel);
				dataSet.count0LayerLevelHeaderNot1 += 1;
			}
			DMElem[] dmElem = dmGroup1[ii].getDmElemArrayShallow();
			if (dmElem == null){
				continue;
			}
			for (int zz = 0; zz < dmElem.length; ++zz){
				int elementLayerLevel = dmElem[zz].getLayerLevelInt();
				if (elementLayerLevel != 2){
					dataSet.count1LayerLevelElementNot2 += 1;
				}
			}
		}
		// Class codes are tallied only for nested groups, not for top-level groups.
		int countElementGroupHeaderRecord = 0;
		for (int ii = 0; ii < dmGroup1.length; ++ii){
			DMGroup[] dmGroup2 = dmGroup1[ii].getDmGroupArrayShallow();
			if (dmGroup2 == null){
				continue;
			}
			int classCode1 = dmGroup1[ii].getClassCode();
			Chk.wrt("DMListupInformation1Action::process10GroupHeaderRecord classCode1 = "
				+ classCode1 + " dmGroup2.length = " + dmGroup2.length);
			for (int zz = 0; zz < dmGroup2.length; ++zz){
				int classCode2 = dmGroup2[zz].getClassCode();
				Chk.wrt("DMListupInformation1Action::process10GroupHeaderRecord classCode2 = " + classCode2);
				dataSet.incrementClassCodeElementGroupHeaderRecord(classCode2);
				++countElementGroupHeaderRecord;
			}

			for (int zz = 0; zz < dmGroup2.length; ++zz){
				int elementLayerLevel = dmGroup2[zz].getLayerLevelInt();
				if (elementLayerLevel != 2){
					Chk.wrt("DMListupInformation1Action::process10GroupHeaderRecord not two layerLevel = " + elementLayerLevel);
					dataSet.count2LayerLevelHeaderNot2 += 1;
				}
				DMElem[] dmElem = dmGroup2[zz].getDmElemArrayShallow();
				if (dmElem == null){
					continue;
				}
				for (int yy = 0; yy < dmElem.length; ++yy){
					elementLayerLevel = dmElem[yy].getLayerLevelInt();
					if (elementLayerLevel != 3){
						dataSet.count3LayerLevelElementNot3 += 1;
					}
				}
			}
		}
		if (countElementGroupHeaderRecord > 0){
			landReport.report(5, "要素グループヘッダレコードの数 = " + Fmt.insertComma(countElementGroupHeaderRecord));
		}
	}

	/**
	 * データをＣＳＶファイルに保存する。
	 * @param dataSet データ
	 * @param error 例外
	 */
	private void processSaveCsv(DataSet[] dataSet, OutOfMemoryError error)
	{
		String strSaveCsvFile = dmListupInformation1Dialog.getSaveCsv0();
		// A blank CSV path means no output at all; otherwise ".csv" is added when missing, so
		// "out" becomes "out.csv".
		if (strSaveCsvFile == null || strSaveCsvFile.length() == 0){
			// 何もしない…
			return;
		}
		if (!StringUtil.isSameExtension(strSaveCsvFile, "csv")){
			strSaveCsvFile += ".csv";
		}
		File fileSaveCsv = new File(strSaveCsvFile);
		// ------------------------------------
		CounterInt counterInt = new CounterInt();
		for (int ii = 0; ii < dataSet.length; ++ii){
			for (int zz = 0; zz < 10000; ++zz){
				int count = dataSet[ii].getClassCodeElementGroupHeaderRecord(zz);
				if (count > 0){
					counterInt.increment(zz);
				}
			}
		}
		SetIntInt[] setIntInt = counterInt.getSetIntInt();
		// With no codes recorded, both header lines hold only the fixed columns.
		if (setIntInt == null){
			landReport.report(6, "要素グループヘッダレコードは記録されていません");
		}
		int[] classCode = null;
		if (setIntInt != null){
			classCode = new int[setIntInt.length];
			for (int ii = 0; ii < setIntInt.length; ++ii){
				classCode[ii] = setIntInt[ii].getIntKey();
			}
			for (int ii = 0; ii < classCode.length; ++ii){
				Chk.wrt("DMListupInformation1Action::classCode[" + ii + "] = " + classCode[ii]);
			}
		}
		// ------------------------------------
		PrintStream printStream = null;
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
			printStream = new PrintStream(fileOutputStream);
			printStream.println("要素グループヘッダレコードの数");
			// The four leading commas leave five empty fields, under the file column and the four
			// count columns, so each class code lines up above its own column.
			String line = ",,,,";
			if (classCode != null){
				for (int ii = 0; ii < classCode.length; ++ii){
					line += "," + classCode[ii];
				}
			}
			printStream.println(line);
			// -------------------------------------
			line = "ファイル,H階層レベルが1以外,E階層レベルが2以外,H階層レベルが2以外,E階層レベルが3以外";
			// 分類コードの名称を見出しに加える。
			if (classCode != null){
				for (int ii = 0; ii < classCode.length; ++ii){
					String strClassName = DMInfo.getCodeName(classCode[ii], true, true);
					line += "," + strClassName;
				}
			}
			printStream.println(line);
			// -------------------------------------
			for (int ii = 0; ii < dataSet.length; ++ii){
				File fileOpenDm = dataSet[ii].fileOpenDm;
				int count0LayerLevelHeaderNot1 = dataSet[ii].count0LayerLevelHeaderNot1;
				int count1LayerLevelElementNot2 = dataSet[ii].count1LayerLevelElementNot2;
				int count2LayerLevelHeaderNot2 = dataSet[ii].count2LayerLevelHeaderNot2;
				int count3LayerLevelElementNot3 = dataSet[ii].count3LayerLevelElementNot3;
				line = fileOpenDm.getAbsolutePath();
				// A zero count is written as an empty cell rather than 0.
				line += "," + (count0LayerLevelHeaderNot1 > 0 ? Integer.toString(count0LayerLevelHeaderNot1) : "");
				line += "," + (count1LayerLevelElementNot2 > 0 ? Integer.toString(count1LayerLevelElementNot2) : "");
				line += "," + (count2LayerLevelHeaderNot2 > 0 ? Integer.toString(count2LayerLevelHeaderNot2) : "");
				line += "," + (count3LayerLevelElementNot3 > 0 ? Integer.toString(count3LayerLevelElementNot3) : "");
				if (classCode != null){
					for (int zz = 0; zz < classCode.length; ++zz){
						// Cells follow the classCode order from the header, so each count sits
						// under its own code.
						int count = dataSet[ii].getClassCodeElementGroupHeaderRecord(classCode[zz]);
						if (count > 0){
							line += "," + count;
						} else{
							line += ",";
						}
					}
				}
				printStream.println(line);
			}
			// The closing lines record why the list may be incomplete: memory ran out, or cancel
			// was pressed.
			if (error != null){
				printStream.println("メモリ不足で、中断しました");
			}
			if (measureCanceled){
				printStream.println("キャンセルボタンで、中断しました");
			}
			// データ行数は、実際の処理個数である。
			landReport.reportSave(fileSaveCsv, "データの行数=" + Fmt.insertComma(dataSet.length));
		} catch (FileNotFoundException ex){
			// If the file cannot be opened, this is reported and nothing is written; PrintStream
			// does not throw on later write errors.
			landReport.report(4,
				fileSaveCsv.getAbsolutePath()
				+ " 保存のため開くことができません");
			return;
		} finally{
			if (printStream != null){
				printStream.close();
			}
		}
	}
	/**
	 * Holds the tallies for one file. Class-code counts are kept in an array indexed directly by
	 * code, so codes outside 0 to 9999 are logged and dropped, and reading such a code returns 0.
	 */
	private class DataSet
	{
		DataSet(File fileOpenDm){
			this.fileOpenDm = fileOpenDm;
		}
		final File fileOpenDm;
		int count0LayerLevelHeaderNot1 = 0;
		int count1LayerLevelElementNot2 = 0;
		int count2LayerLevelHeaderNot2 = 0;
		int count3LayerLevelElementNot3 = 0;
		final int[] classCodeElementGroupHeaderRecord = new int[10000];
		void incrementClassCodeElementGroupHeaderRecord(int classCode)
		{
			if (classCode >= 0 && classCode < classCodeElementGroupHeaderRecord.length){
				classCodeElementGroupHeaderRecord[classCode] += 1;
			} else{
				ErrorLog.println("DMListupInformation1Action::DataSet::incrementClassCodeElementGroupHeaderRecord classCode = " + classCode);
			}
		}
		int getClassCodeElementGroupHeaderRecord(int classCode)
		{
			if (classCode >= 0 && classCode < classCodeElementGroupHeaderRecord.length){
				return classCodeElementGroupHeaderRecord[classCode];
			} else{
				ErrorLog.println("DMListupInformation1Action::DataSet::getClassCodeElementGroupHeaderRecord classCode = " + classCode);
			}
			return 0;
		}
	}
}
