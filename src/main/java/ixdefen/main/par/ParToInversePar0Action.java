/*
 * Writes sign-flipped copies of every PAR file in an input folder to an output folder.
 * processDialog shows a dialog that is created once and reused. process00 through process03 then
 * check the input and output folders taken from that dialog. convertAll names each output and
 * hands it to convertOne, which writes through convertLines and convertLine. Lines up to and
 * including the first line starting with MeshCode are copied unchanged; after it, every line must
 * be 27 or 28 characters long and has its two numeric fields negated. Progress and cancellation
 * use the inherited fields measureString0, measureCountCurrent and measureCanceled.
 */
package ixdefen.main.par;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.par.PARFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

// 国土地理院のPARファイルの符号を反転
public class ParToInversePar0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	
	private static final String MENU_NAME = "国土地理院のPARファイルの符号を反転";
	private static final String UNDERBAR_INVERSE = "_inverse";
	
	private ParToInversePar0Dialog parToInversePar0Dialog;
	
	/**
	 * @param hasLicense
	 * @param appMediator
	 */
	public ParToInversePar0Action(boolean hasLicense,  AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
		
	} // end of ParToInversePar0Action(boolean, AppMediator)

	/**
	 *
	 * @return boolean
	 */
	@Override
	public boolean processDialog()
	{
		hasLicense = true;
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only on the first call; later calls just
		// reinitialize it, so it keeps its earlier size and position.
		if (parToInversePar0Dialog == null) {
			parToInversePar0Dialog = new ParToInversePar0Dialog(MENU_NAME, appMediator);
			parToInversePar0Dialog.initialize();
			parToInversePar0Dialog.pack();
			parToInversePar0Dialog.setLocationToCenter(landFrame);
		} else
			parToInversePar0Dialog.initialize();
	
		parToInversePar0Dialog.setVisible(true);
		
		if (! parToInversePar0Dialog.isOK())
			return false;
	
		return true;
	} // end of processDialog()
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{
		process01(checkInfo, resultInfo, rect3dSelected);
		return true;
	} // end of process00(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process01(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{		
		process02(checkInfo, resultInfo, rect3dSelected);
	} // end of process01(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process02(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{		
		process03(checkInfo, resultInfo, rect3dSelected);
	} // end of process02(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param checkInfo
	 * @param resultInfo
	 * @param rect3dSelected
	 */
	public void process03(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3dSelected)
	{
		// Each check below reports at level 4 and returns before any file is written; the input
		// must be an existing directory.
		String fileOrFolderPar = parToInversePar0Dialog.getOpenPar();
		if (fileOrFolderPar == null || fileOrFolderPar.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File fileOrFolder = new File(fileOrFolderPar);
		if (! fileOrFolder.exists()) {
			landReport.report(4, fileOrFolderPar + " フォルダがありません");
			return;
		} else if (! fileOrFolder.isDirectory()) {
			landReport.report(4, fileOrFolderPar + " はフォルダではありません");
			return;
		}
		File[] parFiles = PARFileFilter.listParFiles(fileOrFolder, landReport);
		if (parFiles == null)
			return;
		String parSavePar = parToInversePar0Dialog.getSavePar();
		if (parSavePar == null || parSavePar.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File folderOutput = new File(parSavePar);
		if (! folderOutput.exists()) {
			landReport.report(4, parSavePar + " フォルダがありません");
			return;
		} else if (! folderOutput.isDirectory()) {
			landReport.report(4, parSavePar + " はフォルダではありません");
			return;
		}
		// These level-3 reports are made only after both folders have passed their checks.
		landReport.report(3, "入力フォルダ " + fileOrFolder.getAbsolutePath());
		landReport.report(3, "出力フォルダ " + folderOutput.getAbsolutePath());
		
		convertAll(parFiles, folderOutput, checkInfo);
	} // end of process03(CheckInfo, CheckInfo, Rect3d)
	
	/**
	 * 
	 * @param parFiles
	 * @param folderOutput
	 * @param checkInfo
	 */
	private void convertAll(File[] parFiles, File folderOutput, CheckInfo checkInfo)
	{
		
		for (int ii = 0; ii < parFiles.length; ii ++) {
			measureString0 = (ii + 1) + " / " + parFiles.length + " " + parFiles[ii].getName();
			String fileBodyName = StringUtil.getBodyName(parFiles[ii].getName());
			
			// 既に反転済みの名前なら接尾辞を外し、そうでなければ付ける
			int index = fileBodyName.indexOf(UNDERBAR_INVERSE);
			String fileBodyPart;
			// An index above zero means the suffix comes after some text: "abc_inverse" becomes
			// "abc", and anything after the suffix is dropped too. Otherwise "abc" becomes
			// "abc_inverse". A name that starts with "_inverse" gets the suffix added again.
			if (index > 0) {
				fileBodyPart = fileBodyName.substring(0, index);
			} else
				fileBodyPart = fileBodyName + UNDERBAR_INVERSE;
				
			File fileOutputPar = new File(folderOutput, fileBodyPart + ".par");
			convertOne(parFiles[ii], fileOutputPar, checkInfo);
			
			// Cancellation is checked only after a whole file is done; convertLines sets
			// measureCanceled on a conversion error, so the remaining files are skipped as well.
			if (measureCanceled)
				return;
		}
	} // end of convertAll(File[], File, CheckInfo)
	
	/**
	 * 1ファイルを変換
	 * @param parFile
	 * @param fileOutputPar
	 * @param checkInfo
	 */
	private boolean convertOne(File parFile, File fileOutputPar, CheckInfo checkInfo)
	{
		landReport.reportOpen(parFile);
		try {
			// FileOutputStream replaces an existing output file. It throws FileNotFoundException
			// when the file cannot be created, which is caught below.
			FileOutputStream fout = new FileOutputStream(fileOutputPar);
			PrintStream pout = new PrintStream(fout);
			
			int lines = convertLines(parFile, pout, checkInfo);
			
			pout.close();
			// PrintStream does not throw on write failures, so checkError after close is the only
			// way to detect them; a failure is turned into an IOException for the handler below.
			if (pout.checkError()) {
				throw new IOException();
			}
			
			// Zero lines means nothing was written, for example an empty input or a read failure
			// before the first line, so the empty output file is deleted.
			if (lines == 0) {
				fileOutputPar.delete();
			} else
				landReport.reportSave(fileOutputPar, "行数=" + Fmt.insertComma(lines));
			
			
			return true;
		} catch (FileNotFoundException e) {
			landReport.report(4, "ファイル" + fileOutputPar.getAbsolutePath() + " ファイルを開くことができません");
			
			return false;
		} catch (IOException e) {
			landReport.report(4, fileOutputPar.getAbsolutePath() + " ファイルの保存で何らかの問題が発生しました");
			
			return false;
		}
	} // end of convertOne(File, File, CheckInfo)
	
	/**
	 * 
	 * @param parIn
	 * @param pout
	 * @param checkInfo
	 * @return
	 */
	private int convertLines(File parIn, PrintStream pout, CheckInfo checkInfo)
	{
		// A one-element array lets convertLine set the past-header flag in a way that lasts across
		// calls; it starts false again for every file.
		boolean[] mesh = new boolean[1];
		mesh[0] = false;
		
		int nLines = 0;
		
		try (FileReader fReader = new FileReader(parIn);
			BufferedReader bReader = new BufferedReader(fReader)) {
			String line;
			while( (line = bReader.readLine()) != null)
			{
				// Two is added per line for the line terminator, as if every line ended in CR LF.
				measureCountCurrent += line.length() + 2;
				
				String lineDsr = convertLine(parIn, mesh, line);
				// A null result stops this file and also sets measureCanceled, which makes
				// convertAll stop the remaining files.
				if (lineDsr == null) {
					landReport.report(4, parIn.getAbsolutePath() + " の変換でエラーが発生しました");
					measureCanceled = true;
					break;
				}
				
			 	pout.println(lineDsr);
				nLines ++;
				
				if (measureCanceled)
					break;
			}
			
		} catch (IOException e) {
			landReport.report(4, parIn.getAbsolutePath() + " ファイルの読み込みで何らかの問題が発生しました");
		}
		
		return nLines;
	} // end of convertLines(File, PrintStream, CheckInfo)
	
	/**
	 * 
	 * @param parIn
	 * @param mesh
	 * @param line
	 * @return
	 */
	private String convertLine(File parIn, boolean[] mesh, String line)
	{
		// The flag becomes true on the MeshCode line itself, and that line is still returned
		// unchanged, so only the lines after it are parsed as data.
		if (! mesh[0]) {
			if (line.indexOf("MeshCode") == 0)
				mesh[0] = true;
			return line;
		}
		
		int length0 = line.length();
		int decimalPlaceB, decimalPlaceL;
		String stringMesh;
		String stringB;
		String stringL;
		int lengthB, lengthL;
		// The layout is fixed-column: 8 mesh characters, a 10-character B field at columns 8 to
		// 17, then L in 9 or 10 characters. Any other length, a blank line included, returns null
		// and aborts the file.
		switch (length0) {
		case 27: // と 28をサポート
			
			stringMesh = line.substring(0, 8);
			stringB = line.substring(8, 18);
			stringL = line.substring(18, 27);
			
			lengthB = 10;
			lengthL = 9;
			break;
		case 28:
			
			stringMesh = line.substring(0, 8);
			stringB = line.substring(8, 18);
			stringL = line.substring(18, 28);
			
			lengthB = 10;
			lengthL = 10;
			break;
		default:
			Chk.wrt("ParToInversePar0Action::process07 fileOpenPar = " + parIn.getName());
			ErrorLog.println("ParToInversePar0Action::process07 length0 = " + length0 + " for " + line);
			
			return null;
		}
		// The stripped texts are used only to count decimal places, which set the output
		// precision; a negative count rejects the line.
		stringB = StringUtil.removeFirstSpace(stringB);
		stringL = StringUtil.removeFirstSpace(stringL);
		
		decimalPlaceB = StringUtil.getNumberDigit(stringB);
		decimalPlaceL = StringUtil.getNumberDigit(stringL);
		if (decimalPlaceB < 0) {
			ErrorLog.println("ParToInversePar0Action::process07 decimalPlaceB = " + decimalPlaceB + " for " + line);
			return null;
		} else if (decimalPlaceL < 0) {
			ErrorLog.println("ParToInversePar0Action::process07 decimalPlaceL = " + decimalPlaceL + " for " + line);
			return null;
		}
		
		// The values are parsed from the original substrings. Zero is left alone so that negation
		// does not produce a negative zero.
		double b = StringUtil.parseDouble(line.substring(8, 18));
		double l = StringUtil.parseDouble(line.substring(18, length0));
		if (b != 0.0)
			b = - b;
		if (l != 0.0)
			l = - l;
		String stringFmtB = Fmt.fmt(b, decimalPlaceB);
		String stringFmtL = Fmt.fmt(l, decimalPlaceL);

		// 文字数で調整
		String stringFmtB10 = Fmt.pad(lengthB, stringFmtB);
		String stringFmtL10 = Fmt.pad(lengthL, stringFmtL);
		
		String lineDsr = stringMesh + stringFmtB10 + stringFmtL10;
		int length1 = lineDsr.length();
		
		// 整合性のチェック
		if (length1 != length0) {
			ErrorLog.println("ParToInversePar0Action::process07 length0 = " + length0 + " length1 = " + length1);
			ErrorLog.println("ParToInversePar0Action::process07 stringOrg = [" + line  + "]");
			ErrorLog.println("ParToInversePar0Action::process07 stringDsr = [" + lineDsr  + "]");
			return null;
		}
		
		return lineDsr;
	} // end of convertLine(File, boolean[], String)


} // class ParToInversePar0Action
