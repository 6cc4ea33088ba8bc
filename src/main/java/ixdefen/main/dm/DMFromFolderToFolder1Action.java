/*
 * Reads every file that the listing utility finds in an input folder and writes each one, under
 * the same file name, into an existing output folder using the writer options chosen in a dialog.
 * processDialog checks the license, shows one dialog that is kept and reused, and validates both
 * paths. process00 then runs process01, which reads the paths and options from that same dialog
 * again, reports them and hands off to process02. process02 loops over the files and updates the
 * inherited progress fields, and process04 reads, writes and reports each file. processDialog must
 * have run before process00, because process01 reads from the dialog field that it creates.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 * フォルダ →→→ フォルダ
 *
 */
public class DMFromFolderToFolder1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "\u5168\u3066\u4e09\u6b21\u5143\u5ea7\u6a19\u30ec\u30b3\u30fc\u30c9\u3067\u4fdd\u5b58";
	
	/**
	 * ダイアログ
	 */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder1Dialog = null;
	
	public DMFromFolderToFolder1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ
	 */
	@Override
	public boolean processDialog()
	{
		// The license is checked first, so without one the dialog never opens and the action ends
		// with false.
		if (!AppOpt.isLicenseOK())
		{
			appMediator.showWarningDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u3053\u306e\u6a5f\u80fd\u306f\u4f7f\u3048\u307e\u305b\u3093");
			return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then kept; later calls only re-run
		// initialize on the same window.
		if (dmFromFolderToFolder1Dialog == null)
		{
			dmFromFolderToFolder1Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder1Dialog.initialize();
			dmFromFolderToFolder1Dialog.pack();
			dmFromFolderToFolder1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			dmFromFolderToFolder1Dialog.initialize();
		}
		dmFromFolderToFolder1Dialog.setVisible(true);
		// Cancelling the dialog returns false before either path is checked.
		if (!dmFromFolderToFolder1Dialog.isOK()) return false;
		
		String stringData = dmFromFolderToFolder1Dialog.getOpenDm();
		if (stringData == null || stringData.length() == 0)
		{
			appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return false;
		}
		File open = new File(stringData);
		// Only existence is tested, so a path to a plain file passes this check as well as a
		// folder.
		if (!open.exists())
		{
			appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a9\u30eb\u30c0[" + open + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return false;
		}
		
		stringData = dmFromFolderToFolder1Dialog.getSaveDm();
		if (stringData == null || stringData.length() == 0)
		{
			appMediator.showWarningDialog("\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return false;
		}
		File save = new File(stringData);
		if (!save.exists())
		{
			appMediator.showWarningDialog("\u51fa\u529b\u30d5\u30a9\u30eb\u30c0[" + save + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean process00(CheckInfo ci1, CheckInfo ci2, GeoStateEdit gse)
	{
		// Always returns true, even when process01 stops early on a warning, so callers can't tell
		// the two apart.
		process01();
		return true;
	}
	
	/**
	 * 入力・出力フォルダを確認し、設定内容をレポートしてから変換する
	 */
	private void process01()
	{
		// The paths are read from the dialog again and re-checked; on any failure a warning is
		// shown and nothing is converted.
		String openDm = dmFromFolderToFolder1Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0)
		{
			appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File in = new File(openDm);
		if (!in.exists())
		{
			appMediator.showWarningDialog("\u30d5\u30a1\u30a4\u30eb[" + openDm + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		
		// out stays null when the save path is empty, and the check below catches that case.
		File out = null;
		String saveDm = dmFromFolderToFolder1Dialog.getSaveDm();
		if (saveDm != null && saveDm.length() > 0)
		{
			out = new File(saveDm);
			if (!out.exists())
			{
				appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + out + "]\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		if (out == null)
		{
			appMediator.showWarningDialog("\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		DMWriterOption option = dmFromFolderToFolder1Dialog.getDmWriterOption();
		
		// The level-3 reports record the input folder, each option flag and the output folder
		// before any file is touched.
		landReport.report(3, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + in.getAbsolutePath());
		landReport.report(
				3, 
				"\u25a1\u300c\u5730\u57df\u5206\u985e\u300d\u3092\u7a7a\u767d\u306b\u3059\u308b  = " + option.isRegionClassificationSpace);
		landReport.report(
				3, 
				"\u25a1\u300c\u60c5\u5831\u5206\u985e\u300d\u3092\u7a7a\u767d\u306b\u3059\u308b  = " + option.isInformationClassificationSpace);
		landReport.report(
				3, 
				"\u25a1\u9762(E1)\u7dda(E2)\u5186(E3)\u5186\u5f27(E4)\u65b9\u5411(E6)\u306f\u5168\u3066\u4e09\u6b21\u5143\u5ea7\u6a19\u30ec\u30b3\u30fc\u30c9\u306b\u3059\u308b  = " + option.isCoordinate3DRecord);
		landReport.report(
				3, 
				"\u25a1\u6ce8\u8a18(E7)\u306e\u300c\u5c5e\u6027\u6570\u5024\u300d\u306b\u300c0\u300d\u3092\u51fa\u529b\u3059\u308b  = " + option.isAnnotationAttributeValueIsZero);
		landReport.report(
				3, 
				"\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + out.getAbsolutePath());

		process02(in, option, out);
		
		appMediator.showReportLastRow();
	}
	
	
	/**
	 * 
	 * @param inputDirectory
	 * @param option
	 * @param outputDirectory
	 */
	private void process02(File inputDirectory, DMWriterOption option, File outputDirectory)
	{
		// A null array means nothing was found: it is reported at level 4 and no file is
		// processed, while an empty array just skips the loop.
		File[] fileArray = DMFileUtil.listupDmFiles(inputDirectory, landReport);
		if (fileArray == null)
		{
			String mess = inputDirectory.getAbsolutePath() + "\u306b.dm\u3042\u308b\u3044\u306f.kih\u304c\u3042\u308a\u307e\u305b\u3093";
			landReport.report(4, mess);
			return;
		}

		// measureCountCurrent is zero-based but the label is one-based; for example, i = 2 of 10
		// files gives "3 / 10  a.dm" before the level-2 report.
		measureCountAll = fileArray.length;
		for (int i = 0; i < fileArray.length; i++)
		{
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + fileArray.length + " " + " " + fileArray[i].getName();
			landReport.report(2, null);
			
			process03(fileArray[i], option, outputDirectory);
			
			// The cancel flag is checked only after a file finishes, so the file in progress
			// always completes.
			if (measureCanceled) break;
		}
	}
	
	private void process03(File file, DMWriterOption option, File outputDirectory)
	{
		
		process04(file, option, outputDirectory);
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * .DM
	 */
	
	private void process04(File file, DMWriterOption option, File outputDirectory)
	{
		// A null result skips the file silently, with nothing written and nothing reported here.
		DMData dmData = DMReadAction.createDmData(file, appMediator);
		if (dmData == null) return;
		
		String saveFileName = file.getName();

		// The output keeps the input's file name and is placed directly in the output folder.
		File saveFile = new File(outputDirectory, saveFileName);
		
		DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);
		dmWriter.setUp();
		try
		{
			// exMin32 is 1 for data read from an extended DM and 0 otherwise, and is passed on to
			// writeDmFile.
			boolean isExtendDm = dmData.isFromExtendDm();
			int exMin32 = 0;
			if (isExtendDm) exMin32 = 1;
			boolean result =
				dmWriter.writeDmFile(saveFile.getAbsolutePath(), exMin32, option, landReport, false);
			// A failed write returns without the saved message and without resetting the edit
			// count.
			if (!result) return;
			
			landReport.report(
					3, 
					"\u30d5\u30a1\u30a4\u30eb[" + saveFile.getAbsolutePath() + "]" +
					"\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f");
			
			// The edit count is reset only after a successful write, and the shown edit status is
			// refreshed to match.
			dmData.resetEditCount();
			appMediator.updateEditStatus();
		}
		catch (IncorrectFormatException e)
		{
			// Format and parsing errors are only printed, and the loop goes on to the next file.
			e.printStackTrace();
		}
		catch (ParsingErrorException e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			// The memory error sets the cancel flag, so the loop in process02 stops after this file.
			System.gc();
			measureCanceled = true;
			landReport.report(
					4, 
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			landReport.report(2, null);
			appMediator.showWarningDialog(
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			return;
		}
	}
}
