/*
 * Loads a table of priorities per class code from a CSV file. The CSVData parent reads the file
 * and fills content, and every row after the first is then turned into an entry of a 10000-slot
 * array indexed by class code. Each successful read first resets every slot to 5, then applies the
 * valid rows, then forces code 9999 to 9. getPriority answers lookups from that array.
 */
package ixdefen.file.dm;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 標高点を修正するときに優先する点を判断する為の優先度を格納する配列を読み込みます．
 * デフォルトでは省略(優先度5)で、指定した分類コードのみ優先度として読み込みます．
 * 分類コード9999は優先度9として登録します．
 * 1行目は読み込み時に無視します．
 * 1列目は0から9999までの分類コードを登録します．
 * 2列目は優先順位を1-9のいずれかで登録します．
 * 優先順位として、1-4 低精度、5 省略、6-9 高精度です．
 */
public class DMTinPriorityCsv extends CSVData {

	//--------------------
	// field
	/**
	 * ファイル名
	 */
	private static final String FILE_NAME = "DMTinPriority.csv";
	/**
	 * 最低優先度
	 */
	public static final int PRIORITY_LOW = 1;
	/**
	 * 最高優先度
	 */
	public static final int PRIORITY_HIGH = 9;
	/**
	 * 標準優先度
	 */
	private static final int PRIORITY_MIDDLE = 5;

	/**
	 * csvファイルの列番号 0番目の要素です．
	 */
	private static final int COLUMN_CLASS_CODE = 0;
	/**
	 * csvファイルの列番号 1番目の要素です．
	 */
	private static final int COLUMN_PRIORITY = 1;
	/**
	 * csvファイルの列番号 2番目の要素です．
	 */
	private static final int COLUMN_COMMENT = 2;

	/**
	 * 分類コードの0-9999までの個数
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	/**
	 * 分類コードと優先度を格納する配列です． 要素番号は分類コード(0-9999)、要素内容は優先度です．
	 */
	private int [] priorityNumber = new int [CLASS_CODE_COUNT];

	//--------------------
	// constructor
	public DMTinPriorityCsv(){
		super();
	}

	//--------------------
	// method

	/**
	 * DMTinPriority.csvから優先度を読み込みます．
	 * @param reportable_ メッセージ出力先
	 * @return 成功した場合true,失敗した場合はfalse
	 */
	public boolean readCsvFile( Reportable reportable_ ){
		// If the parent fails to read the file, false is returned and the array keeps whatever it
		// held before. Before any successful read every slot is 0, so getPriority returns 0.
		if( ! super.readCsvFile( FILE_NAME, FILE_NAME, reportable_ ) ){
			return false;
		}
		// まず標準優先度で配列を満たし
		for(int i = 0 ; i < CLASS_CODE_COUNT ; i ++){
			// Resetting on each read keeps entries from an earlier file from surviving into this
			// one.
			this.priorityNumber [i] = PRIORITY_MIDDLE;
		}
		// CSVファイルを読み込み
		setPriority( reportable_ );
		// 分類コード9999を最優先とします．
		this.priorityNumber[ 9999 ] = PRIORITY_HIGH;
		// 読み込み成功
		return true;
	}
	/**
	 * 与えられたファイルから優先度を読み込みます．
	 * @param file_ 読み込むファイル
	 * @param reportable_ メッセージ出力先
	 * @return 実行成功ならtrue,失敗したらfalse
	 */
	public boolean readCsvFileAny( File file_, Reportable reportable_ ){
		// Same steps as readCsvFile, but for any file: its absolute path and name go to the
		// parent, and the resulting table is reported afterwards.
		if( ! super.readCsvFile( file_.getAbsolutePath(), file_.getName(), reportable_ ) ){
			return false;
		}
		// まず標準優先度で配列を満たし
		for(int i = 0 ; i < CLASS_CODE_COUNT ; i ++){
			this.priorityNumber [i] = PRIORITY_MIDDLE;
		}
		// CSVファイルを読み込み
		setPriority( reportable_ );
		// 分類コード9999を最優先とします．
		this.priorityNumber[ 9999 ] = PRIORITY_HIGH;
		// 読み込んだ結果を表示
		reportPriority( file_, reportable_ );
		// 読み込み成功
		return true;
	}
	/**
	 * 読み込んだ文字列配列を分類コードと優先度に変換します．
	 */
	private void setPriority( Reportable reportable_ ){
		// A file with only a header row, or with nothing at all, is reported and leaves every slot
		// at 5, with 9999 still set to 9 by the caller.
		if( this.content == null || this.content.length <= 1 ){
			reportable_.report( 4, this.fullName + "に有効なデータがありません" );
			return;
		}
		for(int i = 1 ; i < this.content.length ; i ++){
			setPriority( this.content[ i ], i + 1, reportable_ );
		}
	}
	/**
	 * 1行分の文字列を分類コードと優先度に変換し、配列に格納します．
	 */
	private void setPriority( String[] str_, int row_, Reportable reportable_ ){
		// 要素の最小個数を満たしているかチェック
		if( str_ == null || str_.length < 2 ){
			// Fewer than two columns, a missing or non-integer value, a class code outside 0 to
			// 9999 or a priority outside 1 to 9 is each reported at level 4, and the row is
			// skipped without touching the array.
			reportable_.report( 4, this.fullName + "の" + row_ + "行の列数が" + str_.length + "個で、足りません" );
			return;
		}
		int classCode = -1;
		int priority = PRIORITY_MIDDLE;
		{// 要素１分類コード
			if( str_[ COLUMN_CLASS_CODE ] == null ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_CLASS_CODE + 1 ) + "列の分類コードが空白です" );
				return;
			}else if( ! StringUtil.isIntegerNumber( str_[ COLUMN_CLASS_CODE ] ) ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_CLASS_CODE + 1 ) + "列の分類コードが整数ではありません" );
				return;
			}
			classCode = StringUtil.parseInt( str_[ COLUMN_CLASS_CODE ] );
			if( classCode < 0 || CLASS_CODE_COUNT <= classCode ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_CLASS_CODE + 1 ) + "列の分類コードが範囲外です" );
				return;
			}
		}
		{// 要素２優先度
			if( str_[ COLUMN_PRIORITY ] == null ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_PRIORITY + 1 ) + "列の優先度番号が空白です" );
				return;
			}else if( ! StringUtil.isIntegerNumber( str_[ COLUMN_PRIORITY ] ) ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_PRIORITY + 1 ) + "列の優先度番号が整数ではありません" );
				return;
			}
			priority = StringUtil.parseInt( str_[ COLUMN_PRIORITY ] );
			if( priority < PRIORITY_LOW || PRIORITY_HIGH < priority ){
				reportable_.report( 4, this.fullName + "の" + row_ + "行の" + ( COLUMN_PRIORITY + 1 ) + "列の優先度番号が範囲外です" );
				return;
			}
		}

		// A later row for the same class code overwrites an earlier one, and a row for 9999 is
		// overwritten by the caller afterwards.
		this.priorityNumber[ classCode ] = priority;
	}

	/**
	 * 読み込んだファイルの分類コードに対応する優先度を返します．
	 * 範囲外の場合は、デフォルトの優先度を返します．
	 * @param classCode_ 分類コード
	 * @return 優先度
	 */
	public int getPriority( int classCode_ ){
		// Codes outside 0 to 9999 are logged and get the default 5.
		if( 0 <= classCode_ && classCode_ < CLASS_CODE_COUNT ){
			return this.priorityNumber[ classCode_ ];
		}else{
			ErrorLog.println( "DMTinPriorityCsv::getPriority classCode=" + classCode_ );
			return DMTinPriorityCsv.PRIORITY_MIDDLE;
		}
	}

	/**
	 * 読み込んだファイルとその内容を出力します．
	 */
	private void reportPriority( File file_, Reportable reportable_ ){
		reportable_.report( 3, "分類コード別の優先度 " + file_.getAbsolutePath() );
		// Lists priorities from 9 down to 1, scanning all 10000 codes for each and naming every
		// match through DMInfo.getCodeName. Priority 5, the default, is reported with a single
		// line instead of listing its codes.
		for(int i = DMTinPriorityCsv.PRIORITY_HIGH ; i >= DMTinPriorityCsv.PRIORITY_LOW ; i --){
			if(i != DMTinPriorityCsv.PRIORITY_MIDDLE){
				for(int j = 0 ; j < DMTinPriorityCsv.CLASS_CODE_COUNT ; j ++){
					if(this.priorityNumber[ j ] == i){
						String message = " 優先度 = " + i + " 分類コード = " + j;
						message += " " + DMInfo.getCodeName( j, true, true );
						reportable_.report( 3, message );
					}
				}
			}else{
				String message = " 優先度 = " + i + " は省略します";
				reportable_.report( 3, message );
			}
		}
	}
}
