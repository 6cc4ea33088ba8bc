package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.SortInt;
import ixdefen.util.StringUtil;

/**
 * DMElem 変数の static method を持つ
 */
public class DMElemUtil
{
	/**
	 * DMElem を計算して３次元点を得る
	 *
	 * @param elem  DMElem
	 * @return    ３次元点
	 */
	public static Point3d createPoint3dForCheckedList(
			DMElem elem)
	{
		// 図形要素を破壊してはいけない
		if ( elem instanceof DMPolyline )
		{
			// Only DMPolyline and DMTuple give a reference point. Every other element kind is
			// logged and yields null, so callers must check for null.
			return ((DMPolyline)elem).getReferPoint( false );
		}
		else if ( elem instanceof DMTuple )
		{
			return ((DMTuple)elem).getReferPoint();
		}
		else
		{
			ErrorLog.println( "DMElemUtil::createPoint3dForCheckedList unknown " + elem.toString() );
			return null;
		}
	}

	/**
	 * DMElem を計算して３次元ポリゴンを得る
	 *
	 * @param elem  DMElem
	 * @return    ３次元ポリゴン
	 */
	public static Polyline3d createPolyline3dForCheckedList(
			DMElem elem)
	{
		// 図形要素を破壊してはいけない
		if ( elem instanceof DMPolyline )
		{
			// Only a DMPolyline has a polyline form. Any other element, including DMTuple, yields
			// null without a log line.
			return ((DMPolyline)elem).createPolyline3d();
		}
		else
		{
			return null;
		}
	}

	/**
	 * java.util.ArrayList の内容を
	 * copy して配列を生成した copy する
	 * java.lang.System.arraycopy(Object[], int, Object[], int, int)
	 * を使う
	 *
	 * @param arrayList  java.util.ArrayList
	 * @return   DMElem 配列
	 */
	public static DMElem[] systemArraycopy(
			ArrayList arrayList)
	{
		// An empty list returns null, not a zero-length array. Every element must be a DMElem, or
		// System.arraycopy throws ArrayStoreException.
		if ( arrayList.isEmpty() )
		{
			return null;
		}

		Object[] src = arrayList.toArray();
		DMElem[] dest = new DMElem[ src.length ];
		System.arraycopy( src, 0, dest, 0, src.length );
		return dest;
	}

	/**
	 * 図形種別でソートした DMElem 配列を作る
	 * DMElem の配列を　図形種別でソートして返す
	 * 引数のDMElem配列を修正しない
	 *
	 * <pre>
	 * public int getFigureKind()
	 * 地物を分類するコード（２）
	 * 2 桁目が 0 のとき大地物（１桁目の数値）
	 * 2 桁目が 0 でないとき小地物（2 桁目の数値）
	 * </pre>
	 *
	 * @param dmElemArray  DMElem 配列
	 * @return  ソートした DMElem 配列
	 */
	public static DMElem[] sortByFigureKind(
			DMElem[] dmElemArray)
	{
		// Null or empty input returns null rather than an empty array.
		if (dmElemArray == null || dmElemArray.length == 0 )
		{
			return null;
		}

		if (dmElemArray.length == 0)
		{
			DMElem[] copyArray = new DMElem[ 1 ];
			copyArray[ 0 ] = dmElemArray[ 0 ];

			return copyArray;
		}

		// 分類用配列の作成
		int numberOfTransaction = dmElemArray.length;

		// Each element is paired with its figure kind as the sort key. The sort works on this new
		// array, so the caller's array keeps its order.
		SortInt[] sortIntArray = new SortInt[ numberOfTransaction ];
		for ( int ii = 0; ii < numberOfTransaction; ++ii )
		{
			int figureKind = dmElemArray[ ii ].getFigureKind();
			sortIntArray[ ii ] = new SortInt( figureKind, dmElemArray[ ii ] );
		}
		Arrays.sort( sortIntArray );

		// DMElem の配列を作る
		DMElem[] allTransaction = new DMElem[ numberOfTransaction ];
		for ( int ii = 0; ii < numberOfTransaction; ++ii )
		{
			allTransaction[ ii ] =
				(DMElem)sortIntArray[ ii ].getObject();
		}

		// check
		for ( int  ii = 0; ii < allTransaction.length; ++ii )
		{
			// Trace dump of the sorted order, one line per element.
			Chk.wrt( "DMElemUtil::sortByFigureKind"
					+ " ii=" + ii
					+ " figureKind = " + allTransaction[ ii ].getFigureKind() );
		} // ii

		return allTransaction;
	}

	/**
	 *   yy2mm2  形式 の年月を xs:gYearMonth 形式に変換する。
	 *
	 *  @param  inYY2MM2
	 *  @return  inYY2MM2が無効なときは 戻り値は null
	 */
	public static String get_xs_gYearMonth(
			String inYY2MM2)
	{
		if ( inYY2MM2 == null )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth stringYYMM is null" );
			return null;
		}

		// Only exactly four characters are accepted. All blanks or "0000" mean no date and also
		// give null.
		if ( inYY2MM2.length() != 4 )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth length is not four "
					+ inYY2MM2 );
			return null;
		}

		if ( StringUtil.isSpaceAll( inYY2MM2 ) == true )
		{
			return null;
		}

		if ( inYY2MM2.compareTo( "0000" ) == 0 )
		{
			return null;
		}

		// The two-digit year is always put in the 2000s, so "0803" becomes "2008-03". The month
		// digits are not range-checked.
		String work = "20";
		work += inYY2MM2.substring( 0, 2 );
		work += "-";
		work += inYY2MM2.substring( 2, 4 );

		return work;
	}

	/**
	 *   xs:gYearMonth 形式の年月を yy2mm2  形式に変換する。
	 *
	 *  @param  string_xs_YearMonth
	 *  @return  string_xs_YearMonth が無効なときは 戻り値は null
	 */
	public static String get_xs_gYearMonth_invers(
			String string_xs_YearMonth)
	{
		if ( string_xs_YearMonth == null )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth_invers string_xs_YearMonth is null" );
			return null;
		}

		int length = string_xs_YearMonth.length();
		// Needs at least "YYYY-MM" (seven characters) with the hyphen at index 4. Anything after
		// index 6 is ignored.
		if ( length < 7 )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth_invers few length for"
					+ " string_xs_YearMonth = [" + string_xs_YearMonth + "]" );
			return null;
		}

		// ハイフンを検索する
		int indexOfHypn = string_xs_YearMonth.indexOf( "-" );
		if ( indexOfHypn < 0 )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth_invers no hyphen for"
					+ " string_xs_YearMonth = [" + string_xs_YearMonth + "]" );
			return null;
		}
		if ( indexOfHypn != 4 )
		{
			ErrorLog.println( "DMElemUtil::get_xs_gYearMonth_invers index is not four for"
					+ " string_xs_YearMonth = [" + string_xs_YearMonth + "]" );
			return null;
		}

		// Keeps only the last two year digits and the month, so "2008-03" gives "0803" and the
		// century is lost.
		String work = string_xs_YearMonth.substring( 2, 4 );
		work += string_xs_YearMonth.substring( 5, 7 );

		return work;
	}

} // class  DMElemUtil
