/*
 * Saves and restores a shape dataset's display settings (colour, fill, show and select) in a
 * comma-separated side file whose path is the dataset's own path with the extension changed to
 * ini. saveTo derives that path and passes it to the String saveAs, which turns I/O exceptions
 * into reports and delegates to the File saveAs; that method opens the stream and has print write
 * the lines. openFrom reads the same path back through CSVData and applies each recognised key to
 * the SHPData, so the keys print writes and the keys openFrom matches must stay in step.
 */
package ixdefen.file.shp;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPのini保存用ユーティリティ.
 */
public class SHPIniUtil {

	/** 拡張子		*/
	private static final String FILE_EXTENSION = "ini";


	/**
	 * 色情報のキー.
	 */
	private static final String KEY_COLOR = "color";

	/**
	 * ポリゴン塗りつぶしのキー.
	 */
	private static final String KEY_FILL = "fill";

	/**
	 * 表示のキー.
	 */
	private static final String KEY_SHOW = "show";

	/**
	 * 選択のキー.
	 */
	private static final String KEY_SELECT = "select";

	/** アプリ名のキー		*/
	private static final String KEY_APPLICATION = "application";

	/** アプリ名の値		*/
	private static final String VALUE_APPLICATION = "SHPIniUtil";

	/** version のキー		*/
	private static final String KEY_VERSION = "version";

	/** version の値		*/
	private static final String VALUE_VERSION = "0";



	/**
	 * iniファイルへ保存.
	 *
	 * @param shpData
	 * @param reportable
	 * @return 成功した場合のみ {@link Reportable#reportSave} がコールされる.
	 */
	public static final boolean saveTo(SHPData shpData, Reportable reportable){

		// The ini path is the shape file's full name with only the extension swapped, so saving
		// and opening the same SHPData use one file.
		String shpFullName = shpData.getFullName();
		String fullName = StringUtil.getChangedExtension(shpFullName, FILE_EXTENSION);
		boolean done = saveAs(shpData, fullName, reportable);
		// This is the only place a save is reported, because the String saveAs never calls
		// reportSave.
		if( done ){
			reportable.reportSave( new File(fullName), null);
		}

		return done;
	}



	/**
	 * 名前を付けて保存.
	 *
	 * @param shpData
	 * @param fullName
	 * @param reportable
	 * @return このメソッドが成功+失敗 に関わらず {@link Reportable#reportSave} はコールされない.
	 */
	public static final boolean saveAs(SHPData shpData, String fullName, Reportable reportable){

		File file = new File(fullName);
		boolean done = false;

		try {
			done = saveAs(shpData, file, reportable);

		} catch (FileNotFoundException e) {
			reportable.report(4, file.getAbsolutePath() + "保管時に何らかの問題が発生しました");
			done = false;

		} catch (IOException e) {
			e.printStackTrace();
			reportable.report(4, file.getAbsolutePath() + "保管時に何らかの問題が発生しました");
			done = false;
		}

		return done;
	}



	/**
	 * ファイルを指定して保存（実際の処理はこのメソッドで行う）.
	 *
	 * @param shpData
	 * @param file
	 * @param reportable
	 * @return boolean
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static final boolean saveAs(SHPData shpData, File file, Reportable reportable) throws FileNotFoundException, IOException {

		// An existing read-only file is rejected with a report before anything is opened; a
		// missing file falls through and FileOutputStream creates it.
		if( file.exists() ){
			if( !file.canWrite() ){
				reportable.report(4, file.getAbsolutePath() + "の書き込みが禁止されています");
				return false;
			}
		}

		FileOutputStream fs = new FileOutputStream(file);
		BufferedOutputStream buff = new BufferedOutputStream(fs);
		PrintStream ps = new PrintStream(buff);

		print(shpData, ps);
		// PrintStream swallows IOExceptions, so errors show only through checkError; closing first
		// flushes the buffer, so a failure in that final write is caught too.
		ps.close();
		if( ps.checkError() ){
			reportable.report(4, file.getAbsolutePath() + "保管時に何らかの問題が発生しました");
			return false;
		}
		return true;
	}



	/**
	 * iniデータ出力.
	 *
	 * @param shpData
	 * @param out
	 */
	public static final void print(SHPData shpData, PrintStream out){

		Color color2D = shpData.getColor2D();

		out.println(KEY_APPLICATION + "," + VALUE_APPLICATION + "," + "http://www.shp-help.example/help/SHPFileTablePanel.pdf");
		out.println(KEY_VERSION + "," + VALUE_VERSION);

		// The components are written as decimal integers, e.g. pure red becomes color,255,0,0, and
		// openFrom reads them back from columns 1 to 3.
		out.println(KEY_COLOR +","+ color2D.getRed() +","+ color2D.getGreen() +","+ color2D.getBlue());
		out.println(KEY_FILL +","+ shpData.isFill() );
		out.println(KEY_SHOW +","+ shpData.isDrawable() );
		out.println(KEY_SELECT +","+ shpData.isPickable() );
	}




	/**
	 * 指定したファイルを開く.
	 *
	 * @param shpData
	 * @param reportable
	 * @return boolean
	 */
	public static final boolean openFrom(SHPData shpData, Reportable reportable){

		// ok never changes, so once the file exists and parses, the result is true even if no
		// known key was found.
		boolean ok = true;
		String shpFullName = shpData.getFullName();
		String fullNameIni = StringUtil.getChangedExtension(shpFullName, FILE_EXTENSION);

		File fileIni = new File(fullNameIni);
		if( !fileIni.exists() ){
			return false;
		}

		CSVData csvData = new CSVData();
		boolean res = csvData.readCsvFile(fullNameIni, fileIni.getName(), reportable);
		if( res == false ){
			return false;
		}

		int rowCount = csvData.getRowCount();
		for( int row = 0 ; row < rowCount ; row++ ){

			int colCount = csvData.getColumnCount(row);
			// A row needs a key and a value; shorter rows are skipped, and rows whose key matches
			// no branch below, such as application or version, are ignored.
			if( colCount < 2 ){
				continue;
			}

			//colCount >= 2 

			String col0 = csvData.getString(row, 0);
			String col1 = csvData.getString(row, 1);

			if( col0 == null || col1 == null ){
				continue;
			}

			// Keys match case-sensitively; for the three flags below, only the text false in any
			// letter case clears a flag, and any other value sets it.
			if( col0.compareTo(KEY_COLOR) == 0 ){
				//色
				if( colCount >= 4 ){
					String strRed = col1;
					String strGreen = csvData.getString(row, 2);
					String strBlue = csvData.getString(row, 3);
					// A colour row with fewer than four columns is skipped and the old colour
					// stays; java.awt.Color throws IllegalArgumentException for any component
					// outside 0 to 255.
					Color color = new Color(StringUtil.parseInt(strRed), StringUtil.parseInt(strGreen), StringUtil.parseInt(strBlue));
					shpData.setColor2D(color);
					// Loading a colour also switches the data to a single colour.
					shpData.setOneColor(true);
				}

			}else if( col0.compareTo(KEY_FILL) == 0 ){
				//ポリゴン塗りつぶす
				if( col1.compareToIgnoreCase("false") == 0 ){
					shpData.setFill(false);
				}else{
					shpData.setFill(true);
				}

			}else if( col0.compareTo(KEY_SHOW) == 0 ){
				//表示
				if( col1.compareToIgnoreCase("false") == 0 ){
					shpData.setDrawable(false);
				}else{
					shpData.setDrawable(true);
				}

			}else if( col0.compareTo(KEY_SELECT) == 0 ){
				//選択
				if( col1.compareToIgnoreCase("false") == 0 ){
					shpData.setPickable(false);
				}else{
					shpData.setPickable(true);
				}
			}
		}


		return ok;
	}


}
