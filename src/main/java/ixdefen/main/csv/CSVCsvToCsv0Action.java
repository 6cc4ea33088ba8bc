/*
 * Rewrites every file with the chosen extension from an input folder into an output folder under
 * the same name, reordering each line's fields and rejoining them with a space or a comma.
 * processDialog shows the dialog and checks both folders. process00 then passes through process01
 * to process03, which check the folders again and filter files by extension. process04 to
 * process07 walk the files, write each one and rebuild each line. The dialog field is created only
 * in processDialog, so it must run before process00. Progress and cancel use the inherited measure
 * fields, checked after each line and after each file.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class CSVCsvToCsv0Action  extends WelraTroAction  {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからCSV(列の順序を変更)"; 
	/**
	 * Created on the first call to processDialog and reused afterwards; each later call only
	 * re-initializes it.
	 */
	private CSVCsvToCsv0Dialog csvCsvToCsv0Dialog;

	public CSVCsvToCsv0Action(boolean isMeasure, AppMediator mediator) {
		super(MENU_NAME, isMeasure, mediator);
	}

	// ---------------------------------------------------
	// ダイアログを出す
	@Override
	public boolean processDialog() {
		hasLicense = true;
		
		LandFrame frame = appMediator.getLandFrame();
		// ダイアログの作成または更新
		if ( csvCsvToCsv0Dialog == null ) {
			this.csvCsvToCsv0Dialog = new CSVCsvToCsv0Dialog(MENU_NAME, appMediator);
			csvCsvToCsv0Dialog.initialize();
			csvCsvToCsv0Dialog.pack();
			csvCsvToCsv0Dialog.setLocationToCenter(frame);
		}
		else {
			// The reused dialog keeps its size and position; initialize only refreshes its
			// contents.
			csvCsvToCsv0Dialog.initialize();
		}
		
		// ダイアログの表示
		csvCsvToCsv0Dialog.setVisible(true);

		// OK されたら
		if ( csvCsvToCsv0Dialog.isOK() ){
			appMediator.popReportPanel();
			appMediator.messageToStatusbar(null);
			String openpath = csvCsvToCsv0Dialog.getOpenCsv();
			if ( openpath == null || openpath.length() == 0 ) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return false;
			}
			File d = new File(openpath);
			if ( ! d.exists() ) {
				appMediator.showWarningDialog("フォルダ["+ openpath+ "]がありません");
				return false;
			}
			if ( ! d.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ[" + openpath+"]はフォルダではありません");
				return false;
			}

			// フォルダにファイルがあるかどうか
			File[] file_array = d.listFiles();
			// listFiles returns null on an I/O error, so null and empty both count as no files.
			if (file_array==null || file_array.length==0) {
				appMediator.showWarningDialog("フォルダ["+ openpath + "]にファイルがありません");
				return false;
			}
			
			String savepath = csvCsvToCsv0Dialog.getSaveCsv();
			if ( savepath == null || savepath.length() == 0 ) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return false;
			}
			File savefile = new File(savepath);
			if ( ! savefile.exists() ) {
				appMediator.showWarningDialog("フォルダ["+ savepath+ "]がありません");
				return false;
			}
			if ( ! savefile.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ[" + savepath + "]はフォルダではありません");
				return false;
			}
			// True only when OK was pressed and both folders passed every check; every failure
			// shows a warning and returns false.
			return true;
		}
		return false;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d selectedRect) {
		// Always returns true, even when process03 stops early after reporting an error.
		process01(checkInfo, confirmInfo, selectedRect);
		return true;
	}
	
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d selectedRect) {
		process02(checkInfo, confirmInfo, selectedRect);
	}

	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d selectedRect) {
		landReport.report(3, "1-2-3-4列を2-3-4-1に入れ替える");
		process03(checkInfo, confirmInfo, selectedRect);
	}

	public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d selectedRect) {
		
		// The same checks as in processDialog, but failures go to the report panel instead of a
		// warning dialog.
		String openpath = csvCsvToCsv0Dialog.getOpenCsv();
		if ( openpath == null || openpath.length() == 0 ) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File d = new File(openpath);
		if ( ! d.exists() ) {
			landReport.report(4, "フォルダ["+ openpath+ "]がありません");
			return;
		}
		if ( ! d.isDirectory() ) {
			landReport.report(4, "フォルダ[" + openpath+"]はフォルダではありません");
			return;
		}

		// フォルダにファイルがあるかどうか
		File[] file_array = d.listFiles();
		if (file_array==null || file_array.length==0) {
			landReport.report(4, "フォルダ["+ openpath + "]にファイルがありません");
			return;
		}
		
		String savepath = csvCsvToCsv0Dialog.getSaveCsv();
		if ( savepath == null || savepath.length() == 0 ) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File savefile = new File(savepath);
		if ( ! savefile.exists() ) {
			landReport.report(4, "フォルダ["+ savepath+ "]がありません");
			return;
		}
		if ( ! savefile.isDirectory() ) {
			landReport.report(4, "フォルダ[" + savepath + "]はフォルダではありません");
			return;
		}
		
		landReport.report(3 , "入力フォルダ " + d.getAbsolutePath());
		landReport.report(3 , "出力フォルダ " + savefile.getAbsolutePath());
		
		
		// extensionを取り出す
		String extension = "csv";
		// The checks run in order and a later one overrides an earlier one; "csv" stays the
		// default when none is selected.
		if ( csvCsvToCsv0Dialog.isExtensionCsv() )
			extension = "csv";
		if ( csvCsvToCsv0Dialog.isExtensionTxt() )
			extension = "txt";
		if ( csvCsvToCsv0Dialog.isExtensionDat() )
			extension = "dat";
		
		// 拡張子のチェック
		ArrayList<File> file_list = new ArrayList<File>(file_array.length);
		for (int i = 0; i < file_array.length; i++) {
			// Only files whose extension matches are kept; subfolders and other files are skipped.
			if (StringUtil.isSameExtension(file_array[i].getName(), extension) )
				file_list.add(file_array[i]);
		}
		// This failure uses a warning dialog, unlike the report-panel messages above.
		if ( file_list.isEmpty() ) {
			appMediator.showWarningDialog("フォルダ["+ openpath
					+ "]には拡張子" + extension  + "のファイルがありません");
			return;
		}
		// file_arrayのサイズをfile_listと同じに
		file_array = new File[file_list.size()];

		// file_listのデータをfile_arrayに
		System.arraycopy(file_list.toArray(), 0, file_array, 0, file_array.length);
		
		process04(file_array, savefile, checkInfo);
	}

	private void process04(File[] file_array, File saveDir, CheckInfo checkInfo) {
		// For 5 files the job label for the second reads "2 / 5 name". A cancel stops before the
		// next file.
		for (int i = 0; i < file_array.length; i++) {
			// Jobのラベルの設定
        	measureString0 = (i+1) + " / " + file_array.length + " " + file_array[i].getName();
			process05(file_array[i], saveDir, checkInfo);
			if ( measureCanceled == true )
				break;
		}
	}
	
	private boolean process05(File in_file, File saveDir, CheckInfo checkInfo) {
		// The output keeps the input file's name inside the output folder.
		File savefile = new File(saveDir, in_file.getName());

		try {
			// 出力ファイルの準備
			FileOutputStream fos = new FileOutputStream(savefile);
			PrintStream op = new PrintStream(fos);
			// out_cnt counts the lines written, including empty lines.
			int out_cnt = process06(in_file, op, checkInfo);
			op.close();
			
			// A file that produced no lines, such as an empty input, leaves no output file.
			if ( out_cnt== 0 )
				savefile.delete();
			else
				landReport.reportSave(savefile, "点数=" + Fmt.insertComma(out_cnt));

			return true;
		} catch (FileNotFoundException e) {
			// ファイルが開けない
			landReport.report(4 , "ファイル" + savefile.getAbsolutePath() 
					+ " ファイルを開くことができません");
			return false;
		} catch (IOException e) {
			// ファイルの保存に失敗
			landReport.report(4 , savefile.getAbsolutePath() 
					+ " ファイルの保存で何らかの問題が発生しました");
			return false;
		}
	}

	private int process06(File in_file, PrintStream op, CheckInfo checkInfo) {
		
		// ラジオボタンからキーを得る
		boolean process_same_order = csvCsvToCsv0Dialog.isProcess_same_order();
		boolean process_12_to_21 = csvCsvToCsv0Dialog.isProcess_12_to_21();
		boolean process_abcd_bcda = csvCsvToCsv0Dialog.isProcess_abcd_bcda();
		
		// 出力セパレータ
		String out_separator = " ";
		if ( csvCsvToCsv0Dialog.isSeparatorCamma() )
			out_separator = ",";

		// Progress is measured in bytes. Each line adds its length plus 2 for an assumed CRLF, so
		// the count is approximate.
		measureCountAll = in_file.length();
		measureCountCurrent = 0;
		
		int out_cnt = 0;  // 出力点数
		
		try {
			String line;
			FileReader fr = new FileReader(in_file);
			BufferedReader br = new BufferedReader(fr);
			
			while( (line = br.readLine()) != null) {
				measureCountCurrent += line.length() + 2;  // plus crlf
				String out_line = process07(line, process_same_order
						, process_12_to_21, process_abcd_bcda, out_separator);
				op.println(out_line);
				out_cnt++;

				if ( measureCanceled==true )
					break;
			}
			br.close();
		} catch (IOException e) {};
		return out_cnt;
	}
	
	private String process07(String line, boolean process_same_order, boolean process_12_to_21,
			boolean process_abcd_bcda, String out_separator) {
		
		String rtn = "";
		
		// Fields are split on comma or space. A null result yields an empty output line, which is
		// still printed.
		String[] p = StringUtil.parseAnyToString(line, ", ");
		if ( p == null )
			return rtn;
		// nullの所を""に
		for (int i = 0; i < p.length; i++) 
			if ( p[i] == null)
				p[i] = "";

		// Keeps the field order and only swaps the separator, e.g. "a,b,c" with space becomes "a b
		// c".
		if ( process_same_order ) {
			rtn += p[0];
			for (int i = 1; i < p.length; i++) 
				rtn += out_separator + p[i];
		}
		// 1-2-3 -> 2-1-3
		else if( process_12_to_21 ) {
			// Swaps the first two fields: "a,b,c" with a comma separator gives "b,a,c". A single
			// field "a" gives "a".
			if ( p.length > 1)
				rtn += p[1] + out_separator;
			if ( p.length > 0)
				rtn += p[0];
			for (int i = 2; i < p.length; i++) 
				rtn += out_separator + p[i];
		}
		// 1-2-3-4 -> 2-3-4-1
		else if ( process_abcd_bcda) {
			// Moves the first field after the fourth: "a,b,c,d,e" gives "b,c,d,a,e". Shorter lines
			// still move it to the end: "a,b" gives "b,a" and "a,b,c" gives "b,c,a".
			if ( p.length > 1)
				rtn += p[1];
			if ( p.length > 2)
				rtn += out_separator + p[2];
			if ( p.length > 3)
				rtn += out_separator + p[3];
			if ( p.length > 0)
				rtn += (p.length > 1 ? out_separator : "") + p[0];
			for (int i = 4; i < p.length; i++) 
				rtn += out_separator + p[i];
		}
		else {
			// When no mode is selected the empty string is returned, and process06 still prints
			// and counts it.
			ErrorLog.println("CSVCsvToCsv0Action::processs05 not yet support process");	
		}
		return rtn;
	}
}
