package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *
 * class DMGridElem は、いわゆる GRID ファイルを格納するファイル型から読み込まれた
 * データを格納する。
 *
 */
public class DMGridElem extends DMElem
{
	// private
	private RectGridXY rectGridXy = null;

	/**
	 * コンストラクタ
	 * @param elementRecord  レコードの文字列
	 * @param geogDigiKind   区画大地物コード
	 * @param properDm       DMData
	 */
	DMGridElem(
			String  elementRecord,
			int     geogDigiKind,
			DMData  properDm )
	{
		// The record string read from the file is kept as given.
		super( elementRecord, geogDigiKind, true, properDm );
	}

	/**
	 * コンストラクタ
	 *
	 * @param coord
	 *     1 ミリメートル単位      座標種別
	 *     10 センチメートル単位    座標種別
	 *     999 無定義
	 * @param sheetRect
	 * @param recordNumber    GRID開始レコード番号
	 * @param inRectGridXy    GRID データ
	 * @param yearMonth       yymm 形式の年月（null のときは現在の年月）
	 * @param properDm        DMData
	 */
	public DMGridElem(
			int         coord,
			Rect2d      sheetRect,
			int         recordNumber,
			RectGridXY  inRectGridXy,
			String      yearMonth,
			DMData      properDm )
	{
		// The record is built field by field below and assigned at the end. Columns: 18-22 rows,
		// 22-26 columns, 30-37 Y pitch, 37-44 X pitch, 44-51 origin Y, 51-58 origin X, 72-73
		// precision, 84 in total.
		super( (String)null, 7501, true, properDm );
		// 7501   電子国土座標値

		int numberX = inRectGridXy.getNumberX();
		int numberY = inRectGridXy.getNumberY();
		double pitchX = inRectGridXy.getPitchX();
		double pitchY = inRectGridXy.getPitchY();
		Rect2d rect2d = inRectGridXy.getRect2d();
		// recordNumber packs two values. For example 20003 gives divide number 3 and iteration
		// count 2, which is written as 3.
		int numberOfDivide = recordNumber % 10000; // 分割番号
		int numberOfIterations = recordNumber / 10000; // 繰り返し回数

		StringBuffer work = new StringBuffer();

		// group code
		work.append( "G " );

		// 区画大地物コード
		work.append( "7501" );

		// Six blanks pad the record out to column 12.
		for ( int ii = 0; ii < 6; ++ii )
		{
			work.append( " " );
		}

		// 対象データファイルレコード番号
		work.append( Fmt.fmt( numberOfDivide, 4 ) );

		// 区画フラグ
		work.append( Fmt.fmt( 2, 2 ) );

		// 格子の行数
		if ( numberY <= 0 || 9999 < numberY )
		{
			// Out-of-range counts are only logged; the value is still written.
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " numberY=" + numberY );
		}
		work.append( Fmt.fmt( numberY, 4 ) );

		// 格子の列数
		if ( numberX <= 0 || 9999 < numberX )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " numberX=" + numberX );
		}
		work.append( Fmt.fmt( numberX, 4 ) );

		// 標高値の個数
		int altiCount = (int)Math.ceil( ( (double)numberX * (double)numberY ) / 12. ) ;
		work.append( Fmt.fmt( altiCount, 4 ) );

		// 横方向の格子サイズ
		// 縦方向の格子サイズ
		int pitchX2; // 横方向の格子サイズ
		int pitchY2; // 縦方向の格子サイズ
		// The pitch is scaled by the coordinate unit: code 1 multiplies by 1000, code 10 by 100,
		// and code 999 leaves it as is. An unknown code is logged and treated like 10. Scaled
		// values are rounded to the nearest unit, so 0.4999 with code 10 gives 50.
		switch ( coord )
		{
		case 1:
			pitchX2 = (int)Math.round( pitchX * 1000. );
			pitchY2 = (int)Math.round( pitchY * 1000. );
			break;
		case 10:
			pitchX2 = (int)Math.round( pitchX * 100. );
			pitchY2 = (int)Math.round( pitchY * 100. );
			break;
		case 999:
			pitchX2 = (int)pitchX;
			pitchY2 = (int)pitchY;
			break;
		default:
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " coordUnit=" + coord );
			pitchX2 = (int)Math.round( pitchX * 100. );
			pitchY2 = (int)Math.round( pitchY * 100. );
			break;
		}
		if ( pitchX2 <= 0 || 9999999 < pitchX2 )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " sizeX=" + pitchX2 );
		}
		if ( pitchY2 <= 0 || 9999999 < pitchY2 )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " sizeY=" + pitchY2 );
		}
		// Y is written before X. getCellSizeLine and getCellSizeColumn read the columns back in
		// this order.
		work.append( Fmt.fmt( pitchY2, 7 ) ); // 縦方向の格子サイズ
		work.append( Fmt.fmt( pitchX2, 7 ) ); // 横方向の格子サイズ

		// 原点：Ｙ座標
		// 原点：Ｘ座標
		double orgX0 = rect2d.minX;
		double orgY0 = rect2d.minY;
		Chk.wrt( "DMGridElem::DMGridElem"
				+ " orgX0 = " + orgX0 );
		Chk.wrt( "DMGridElem::DMGridElem"
				+ " orgY0 = " + orgY0 );
		// The origin is relative to the sheet's lower-left corner. A grid that starts left of or
		// below the sheet gives a negative value, which is only logged.
		double relativeX = orgX0 - sheetRect.minX;
		double relativeY = orgY0 - sheetRect.minY;
		int orgX2; // 背景地図座標系原点からの相対位置(X)
		int orgY2; // 背景地図座標系原点からの相対位置(Y)
		switch ( coord )
		{
		case 1:
			orgX2 = (int)Math.round( relativeX * 1000. );
			orgY2 = (int)Math.round( relativeY * 1000. );
			break;
		case 10:
			orgX2 = (int)Math.round( relativeX * 100. );
			orgY2 = (int)Math.round( relativeY * 100. );
			break;
		case 999:
			orgX2 = (int)relativeX;
			orgY2 = (int)relativeY;
			break;
		default:
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " coordUnit=" + coord );
			orgX2 = (int)Math.round( relativeX * 100. );
			orgY2 = (int)Math.round( relativeY * 100. );
			break;
		}
		if ( orgX2 < 0 || 9999999 < orgX2 )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " orgX2=" + orgX2 );
		}
		if ( orgY2 < 0 || 9999999 < orgY2 )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " orgY2=" + orgY2 );
		}
		work.append( Fmt.fmt( orgY2, 7 ) ); // 背景地図座標系原点からの相対位置(Y)
		work.append( Fmt.fmt( orgX2, 7 ) ); // 背景地図座標系原点からの相対位置(X)

		// Xに係るバージョン番号上２桁
		// Xに係るバージョン番号下２桁
		// Yに係るバージョン番号上２桁
		// Yに係るバージョン番号下２桁

		if ( yearMonth != null && yearMonth.length() == 4 )
		{
			work.append( yearMonth );
		}
		else
		{
			GregorianCalendar calendar = new GregorianCalendar();
			Date dateObject = new Date();
			calendar.setTime( dateObject );
			String yearStringYY = Fmt.fmt( calendar.get( Calendar.YEAR ), 4 );
			String monthStringMM = Fmt.fmt( calendar.get( Calendar.MONTH ) + 1, 2 );

			work.append( yearStringYY.charAt( 2 ) );
			work.append( yearStringYY.charAt( 3 ) );
			// A blank-padded month gets a leading '0', so March gives "03".
			work.append( monthStringMM.charAt( 0 ) == ' ' ? '0' : monthStringMM.charAt( 0 ) );
			work.append( monthStringMM.charAt( 1 ) );
		}

		for ( int ii = 0; ii < 4; ++ii )
		{
			work.append( "0" );
		}

		// 地域固有情報上４桁
		for ( int ii = 0; ii < 4; ++ii )
		{
			work.append( "0" );
		}

		// 標高値データ型
		for ( int ii = 0; ii < 2; ++ii )
		{
			work.append( "0" );
		}

		// データ精度２
		// データ精度１
		for ( int ii = 0; ii < 2; ++ii )
		{
			// Writes 9 (precision not set) into columns 72 and 73, which getPreciseKind0/1 read.
			work.append( "9" );
		}

		// 廃止
		for ( int ii = 0; ii < 7; ++ii )
		{
			work.append( " " );
		}

		// 反復回数
		++numberOfIterations;
		if ( numberOfIterations <= 0 || 999 < numberOfIterations )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " numberOfIterations=" + numberOfIterations );
			numberOfIterations = 0;
		}
		work.append( Fmt.fmt( numberOfIterations, 3 ) );

		super.elementRecord = work.toString();

		rectGridXy = inRectGridXy;

		// Any field wider than its slot changes the total length and is only logged here.
		if( elementRecord.length() != RECORD_LENGTH )
		{
			ErrorLog.println( "DMGridElem::DMGridElem"
					+ " elementRecord length=" + elementRecord.length() );
		}

	} // DMGridElem

	/**
	 * @param nif
	 * @param reportable
	 */
	void convertToNif(
			NIFData   nif,
			Reportable	reportable )
	{
	}

	/**
	 * Hashtable に自分のテーブルを設定する
	 *  nop
	 * @param state
	 */
	public void storeState(
			Hashtable state )
	{
	}

	/**
	 * class DMGridElem
	 * ファイルへ出力するとき、地物のレコード数を返す
	 * @param geogDigiKind
	 * @param forHTML
	 * @param isOapsXML  JMP型だったらtrue の場合、地区・段・組・丁目 のレコードだけ出力
	 * @param dmWriterOption
	 * @param flagShowTupleFigureKind  true であれば Ｐデータの調査のためＰデータの図形種別コードを出力、配列を作成する
	 * @return 地物のレコード数
	 */
	public int getRecordCount(
			int     geogDigiKind,
			boolean forHTML,
			boolean isOapsXML,
			DMWriterOption dmWriterOption,
			boolean  flagShowTupleFigureKind )
	{
		// One record per 12 elevations, plus one for the G record itself. For example 25 values
		// gives 3 + 1 = 4. The loop body runs at least once, so an empty grid still counts 2. The
		// parameters are not used.
		double[] atiArray = getElevationForSave();
		if ( atiArray == null )
		{
			return 0;
		}
		int recordCount = 0;
		int countForArray = 0;
		do
		{
			// 標高値( 1 - 12 ) ; 7桁 × 12個
			for ( int ii = 0; ii < 12; ++ii )
			{
				++countForArray;
			} // ii

			++recordCount;

		} while ( countForArray < atiArray.length );
		++recordCount;
		return recordCount;

	} // method

	/**
	 * class DMGridElem のもつ図をウインドウに描く
	 *
	 * @param viewRect
	 * @param isDrawString
	 * @param matrix
	 * @param graphics
	 */
	void draw2D(
			Rect2d      viewRect,
			boolean     isDrawString,
			double[][]    matrix,
			Graphics    graphics )
	{
	} // draw2D

	/**
	 * 図に接触するレクタングルの有無を返す
	 *
	 * @param minX   図を含む範囲のボックス
	 * @param minY
	 * @param maxX
	 * @param maxY
	 * @param insideOnly
	 * @return  図に接触する場合true
	 */
	boolean isInsideRectangle(
			double      minX,
			double      minY,
			double      maxX,
			double      maxY,
			boolean     insideOnly )
	{
		return false;
	}

	/**
	 * 格子の標高値の配列を得る
	 * @return
	 */
	double[] getElevationForSave()
	{
		if ( rectGridXy == null )
		{
			ErrorLog.println( "DMGridElem::getElevationForSave"
					+ " rectGridXy_private is null" );
			return null;
		}
		int countX = rectGridXy.getNumberX();
		int countY = rectGridXy.getNumberY();
		// Row by row with X varying fastest, so index = kk * countX + ii.
		double[] atiArray = new double[ countX * countY ];
		int counter = 0;
		for ( int kk = 0; kk < countY; ++kk )
		{
			for ( int ii = 0; ii < countX; ++ii )
			{
				atiArray[ counter ] = rectGridXy.getAltitude( ii, kk );
				++counter;
			} // ii
		} // kk
		return atiArray;
	} // getElevationForSave

	/**
	 * @return  横方向点の数
	 */
	int getNumberOfLines()
	{
		// Columns 18-22 hold the row count (numberY) written by the constructor.
		return
		StringUtil.parseInt( elementRecord.substring( 18, 22 ) );
	}

	/**
	 * @return  縦方向点の数
	 */
	int getNumberOfColumns()
	{
		// Columns 22-26 hold the column count (numberX).
		return
		StringUtil.parseInt( elementRecord.substring( 22, 26 ) );
	}

	/**　--９
	 * @param unit 座標変換係数
	 * @return  横方向の格子サイズの数値は右づめ,左ゼロの７桁とし、単位は背景地図座標系と同じとする</BR>
	 * Ｍ地図の場合は,１/１００ミリメートルまたは１ミリメートル単位
	 * ＤＬ地図の場合は,センチメートル単位や緯度経度（秒）を表す単位または記号などの特殊単位
	 * ＤＢ地図の場合は,センチメートル単位
	 */
	double getCellSizeLine(
			double  unit )
	{
		// Columns 30-37 hold the pitch the constructor took from pitchY.
		return
		StringUtil.parseInt( elementRecord.substring( 30, 37 ) ) * unit;
	}

	/**　--１０
	 * @param unit 座標変換係数
	 * @return  縦方向の格子サイズの数値は右づめ,左ゼロの７桁とし、単位は背景地図座標系と同じとする</BR>
	 * Ｍ地図の場合は,１/１００ミリメートルまたは１ミリメートル単位
	 * ＤＬ地図の場合は,センチメートル単位や緯度経度（秒）を表す単位または記号などの特殊単位
	 * ＤＢ地図の場合は,センチメートル単位
	 */
	double getCellSizeColumn(
			double  unit )
	{
		// Columns 37-44 hold the pitch the constructor took from pitchX.
		return
		StringUtil.parseInt( elementRecord.substring( 37, 44 ) ) * unit;
	}

	/**   --１１
	 * @param unit 座標変換係数
	 * @return  格子原点の基準となる背景地図座標系原点のＹ座標の値（数値は右づめ,左ゼロの７桁とし、単位は背景地図座標系と同じ）</BR>
	 * Ｍ地図の場合は,１/１００ミリメートルまたは１ミリメートル単位</BR>
	 * ＤＬ地図の場合は,センチメートル単位や緯度経度（秒）を表す単位または記号などの特殊単位</BR>
	 * ＤＢ地図の場合は,センチメートル単位
	 */
	double getGridOriginMathY(
			double  unit )
	{
		return
		StringUtil.parseInt( elementRecord.substring( 44, 51 ) ) * unit;
	}

	/**   --１２
	 * @param unit 座標変換係数
	 * @return  格子原点の基準となる背景地図座標系原点のＸ座標の値（数値は右づめ,左ゼロの７桁とし、単位は背景地図座標系と同じ）</BR>
	 * Ｍ地図の場合は,１/１００ミリメートルまたは１ミリメートル単位</BR>
	 * ＤＬ地図の場合は,センチメートル単位や緯度経度（秒）を表す単位または記号などの特殊単位</BR>
	 * ＤＢ地図の場合は,センチメートル単位
	 */
	double getGridOriginMathX(
			double  unit )
	{
		return
		StringUtil.parseInt( elementRecord.substring( 51, 58 ) ) * unit;
	}

	/**
	 * rectGridXy 変数を設定する
	 * @param gridXY
	 */
	void setRectGridXy(
			RectGridXY    gridXY )
	{
		rectGridXy = gridXY;
	}

	/**
	 * DMGridElem の３次元点を得る
	 * @param noDataCreate データが無い場合も３次元点を返すならtrue
	 * @param result
	 * @return ３次元点の数
	 */
	int getGridPoint3d(
			boolean                   noDataCreate,
			ArrayList /* Point3d */   result )
	{
		if ( rectGridXy != null )
		{
			return rectGridXy.getPoint3d( noDataCreate, result );
		}
		else
		{
			ErrorLog.println( "DMGridElem::getGridPoint3d"
					+ " rectGridXy_private is null" );
			return 0;
		}
	}

	/**
	 * DMGridElemの３次元点を得る
	 *
	 * @param noDataCreate データが無い場合も３次元点を返すならtrue
	 * @param inRect2d
	 * @param result
	 * @return ３次元点の数
	 */
	int getGridPoint3d(
			boolean                   noDataCreate,
			Rect2d                    inRect2d,
			ArrayList /* Point3d */   result )
	{
		if ( rectGridXy != null )
		{
			return rectGridXy.getPoint3d( noDataCreate, inRect2d, result );
		}
		else
		{
			ErrorLog.println( "DMGridElem::getGridPoint3d"
					+ " rectGridXy_private is null" );
			return 0;
		}
	}

	/**
	 * DMGridElemが持つ図のバウンダリを得る
	 *
	 * @return DMGridElem が持つ図のバウンダリ
	 */
	Rect3d getRect3d()
	{
		if ( rectGridXy != null )
		{
			return rectGridXy.getRect3d();
		}
		else
		{
			ErrorLog.println( "DMGridElem::getRect3d"
					+ " rectGridXy_private is null" );
			return null;
		}
	}

	/**
	 * レコードの 72 桁目（データ精度１）のコードを返す
	 * @return 9 	精度区分コード</BR>
	 * 1	１
	 * 2	２
	 * 3	３
	 * 4	５
	 * 5	１０
	 * 6	２５
	 * 7	５０
	 * 8	１００
	 * 9	精度未設定
	 */
	public int getPreciseKind0()
	{
		if ( elementRecord == null )
		{
			return 9; // 精度未設定
		}
		// charAt throws if the record is shorter than 73 characters. Any character other than 1-9
		// maps to 9.
		char chara = elementRecord.charAt( 72 );
		switch ( chara )
		{
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		default:
			return 9; // 精度未設定
		}
	} // getPreciseKind0

	/**
	 * レコードの 73 桁目（データ精度２）のコードを返す
	 * @return 9 	精度区分コード</BR>
	 * 1	１
	 * 2	２
	 * 3	３
	 * 4	５
	 * 5	１０
	 * 6	２５
	 * 7	５０
	 * 8	１００
	 * 9	精度未設定
	 */
	public int getPreciseKind1()
	{
		if ( elementRecord == null )
		{
			return 9; // 精度未設定
		}
		char chara = elementRecord.charAt( 73 );
		switch ( chara )
		{
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		default:
			return 9; // 精度未設定
		}
	} // getPreciseKind1

	/**
	 * レコードの 72 桁目（データ精度１）のコードをかえる
	 * @javadoc  DO_NOT
	 * @param value  9 	精度区分コード</BR>
	 * 1	１
	 * 2	２
	 * 3	３
	 * 4	５
	 * 5	１０
	 * 6	２５
	 * 7	５０
	 * 8	１００
	 * 9	精度未設定
	 */
	public void setPreciseKind0(
			int value )
	{
		if ( elementRecord == null )
		{
			ErrorLog.println( "DMGridElem::setPreciseKind0"
					+ " null elementRecord" );
			return ;
		}
		// Only G records are changed. Other records and invalid values leave the record as it was.
		if ( elementRecord.charAt( 0 ) != 'G' )
		{
			Chk.wrt( "DMGridElem::setPreciseKind0 not G element" );
			return;
		}

		// Strings are immutable, so the record is rebuilt and reassigned.
		StringBuffer sbuf = new StringBuffer( elementRecord );
		switch ( value )
		{
		case 1:
			sbuf.setCharAt( 72, '1' );
			break;
		case 2:
			sbuf.setCharAt( 72, '2' );
			break;
		case 3:
			sbuf.setCharAt( 72, '3' );
			break;
		case 4:
			sbuf.setCharAt( 72, '4' );
			break;
		case 5:
			sbuf.setCharAt( 72, '5' );
			break;
		case 6:
			sbuf.setCharAt( 72, '6' );
			break;
		case 7:
			sbuf.setCharAt( 72, '7' );
			break;
		case 8:
			sbuf.setCharAt( 72, '8' );
			break;
		case 9:
			sbuf.setCharAt( 72, '9' );
			break;
		default:
			ErrorLog.println( "DMGridElem::setPreciseKind0"
					+ " invalid value=" + value );
			return;
		}

		elementRecord = sbuf.toString();
	} // setPreciseKind0

	/**
	 * レコードの 73 桁目（データ精度２）のコードをかえる
	 * @javadoc  DO_NOT
	 * @param value  9 	精度区分コード</BR>
	 * 1	１
	 * 2	２
	 * 3	３
	 * 4	５
	 * 5	１０
	 * 6	２５
	 * 7	５０
	 * 8	１００
	 * 9	精度未設定
	 */
	public void setPreciseKind1(
			int value )
	{
		if ( elementRecord == null )
		{
			ErrorLog.println( "DMElem::setPreciseKind1"
					+ " null elementRecord" );
			return ;
		}
		if ( elementRecord.charAt( 0 ) != 'G' )
		{
			Chk.wrt( "DMGridElem::setPreciseKind1 not E element" );
			return;
		}

		StringBuffer sbuf = new StringBuffer( elementRecord );
		switch ( value )
		{
		case 1:
			sbuf.setCharAt( 73, '1' );
			break;
		case 2:
			sbuf.setCharAt( 73, '2' );
			break;
		case 3:
			sbuf.setCharAt( 73, '3' );
			break;
		case 4:
			sbuf.setCharAt( 73, '4' );
			break;
		case 5:
			sbuf.setCharAt( 73, '5' );
			break;
		case 6:
			sbuf.setCharAt( 73, '6' );
			break;
		case 7:
			sbuf.setCharAt( 73, '7' );
			break;
		case 8:
			sbuf.setCharAt( 73, '8' );
			break;
		case 9:
			sbuf.setCharAt( 73, '9' );
			break;
		default:
			ErrorLog.println( "DMGridElem::setPreciseKind1"
					+ " invalid value=" + value );
			return;
		}

		elementRecord = sbuf.toString();
	} // setPreciseKind1

} // the end of class DMGridElem
