/*
 * Represents a TIN elevation-point element of DM data. It keeps a fixed-width element header
 * record string and a growable list of TriPoint objects. The public constructor builds that header
 * for class code 7531 from a point count and a measurement year-month, while the package
 * constructor takes an existing record. Points are appended with addTriPoint and read back as an
 * array or into a caller's list. getRecordCount works out from the point count how many records
 * the element takes, and the two precision kinds are single digit characters at offsets 44 and 45
 * of the header, read and rewritten in place.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 標高点要素を表すクラスです.
 */
public class DMTinElem extends DMElem {

	//--------------------
	// field

	/**
	 * TriPointオブジェクトの配列 <br>
	 * 空き容量を管理するために、配列だけでなく、ArrayListクラスを使用します.<br>
	 */
	private ArrayList arrayListTriPoint = null;

	//--------------------
	// constructor

	DMTinElem(String elementRecord_,int classCode_,int triPointCount_,DMData dmData_){
		// Passes the given record straight to the parent and presizes the list to the expected
		// point count; the capacity only avoids regrowth, so the list still starts empty.
		super(elementRecord_, classCode_, true, dmData_);
		arrayListTriPoint = new ArrayList(triPointCount_);
	}

	/**
	 * <p>
	 * 新しいTIN要素オブジェクトを作成します.
	 * </p>
	 * 分類コードは7531番固定です.<br>
	 * 更新履歴と２次メッシュ番号は0です.<br>
	 *
	 * @param triPointCount_<br>
	 *        標高点の数<br>
	 * @param yyMM<br>
	 *        測定年月(4桁の西暦下2桁と2桁の月)<br>
	 *        YYMM ,
	 *        YY=00-99(1900年代と2000年代の区別ができない), MM=01-12<br>
	 *        小数点は含みません<br>
	 * @param dmData_<br>
	 *        親データ オブジェクト<br>
	 */
	public DMTinElem(int triPointCount_,String yyMM,DMData dmData_){
		// The record is null at this point; it is built below and then assigned to elementRecord.
		super(null,
			  7531,
			  true,
			  dmData_ );
		// Three quarters of the point count, rounded up, so 10 points give 30/4 = 7.5, which is
		// 8.
		int cardCount = (triPointCount_ * 3 + 3) / 4;//レコード数(点数の3/4)
		// Fields are appended in a fixed order: record type, class code, blank fields, update
		// history, card count, form code, point count, record count, year-month, secondary mesh
		// number and trailing blanks. Changing any width shifts every later field, including the
		// precision digits read at offsets 44 and 45.
		StringBuffer sb = new StringBuffer("T ");
		sb.append("7531");
		for(int i=0;i<6;i++){
			sb.append(" ");
		}
		sb.append("   ");
		sb.append("0");//更新履歴
		sb.append(Fmt.fmt(2,2));//エルカード数は常に 2
		sb.append(" ");
		sb.append("0");//FormCode
		sb.append(Fmt.fmt(triPointCount_,6));
		sb.append(Fmt.fmt(cardCount,6));
		// A null yyMM, or one of any length other than four, is ignored and the current month is
		// used instead.
		if( yyMM!=null && yyMM.length()==4 ){
			sb.append(yyMM);
		}else{
			GregorianCalendar lastupd = new GregorianCalendar ();
			lastupd.setTime(new Date());
			String year = Fmt.fmt(lastupd.get(Calendar.YEAR),4);
			// Calendar.MONTH counts from 0, so January becomes 1.
			String mon = Fmt.fmt(lastupd.get(Calendar.MONTH)+1,2);
			// Only the last two characters of the four-digit year are kept.
			sb.append(year.charAt(2));
			sb.append(year.charAt(3));
			// A month padded with a leading space, as a one-digit month would be, gets a '0'
			// instead, so March is written as 03.
			if( mon.charAt(0)==' ' ){
				sb.append('0');
			}else{
				sb.append(mon.charAt(0));
			}
			sb.append(mon.charAt(1));
		}
		for(int i=0;i<8;i++){//２次メッシュ番号
			sb.append("0");
		}
		for(int i=0;i<40;i++){
			sb.append(" ");
		}
		this.elementRecord = sb.toString();
		this.arrayListTriPoint = new ArrayList(triPointCount_);
		// A length other than RECORD_LENGTH is only logged and the record is kept as built. If
		// each Fmt.fmt call yields exactly its width, the record is 84 characters long and offsets
		// 44 and 45 fall in the trailing blanks, so both precision kinds read as 9 until set.
		if( this.elementRecord.length()!=RECORD_LENGTH ){
			ErrorLog.println("DMTinElem::DMTinElem elementRecord length="+this.elementRecord.length() );
		}
	}

	void delete(){
		// Drops the record and the points. Afterwards getTriPointArray returns null,
		// getTriPointList adds nothing, and addTriPoint logs and starts a new list.
		this.elementRecord = null;
		this.arrayListTriPoint.clear();
		this.arrayListTriPoint = null;
	}

	/**
	 * @param element_ 追加するTriPointオブジェクト
	 */
	public void addTriPoint(TriPoint element_){
		// If delete dropped the list, it is recreated with room for 10000 points so the add still
		// succeeds.
		if( this.arrayListTriPoint==null ){
			ErrorLog.println("DMTinElem::addTriPoint null arrayListTriPoint");
			this.arrayListTriPoint = new ArrayList(10000);
		}
		// Points are kept in insertion order, and duplicates and null are stored as given.
		this.arrayListTriPoint.add(element_);
	}

	/**
	 * 管理しているTriPointオブジェクトの配列を返します.<br>
	 */
	final TriPoint[] getTriPointArray(boolean maxRange_){
		// Null is returned for both a dropped list and an empty one, so callers cannot tell these
		// cases apart.
		if( this.arrayListTriPoint==null ){
			return null;
		}
		if( this.arrayListTriPoint.isEmpty() ){
			return null;
		}
		if( maxRange_==false ){
			// Without a range limit, the whole list is copied through TriPointUtil.
			return TriPointUtil.systemArraycopy(this.arrayListTriPoint);
		}
		// 最大個数のカウント
		int count = Util.getCount80( this.arrayListTriPoint.size(), maxRange_ );
		// Otherwise the first count points are copied in list order. The count comes from
		// Util.getCount80 and must not exceed the list size, or get throws.
		if( count==0 ){
			return null;
		}else{
			// 配列にして返します.
			TriPoint[] tempArray = new TriPoint[count];
			for( int i=0; i<count; i++ ){
				tempArray[i] = (TriPoint)this.arrayListTriPoint.get(i);
			}
			return tempArray;
		}
	}

	/**
	 * 保持しているTriPointをリストに追加します。
	 * @param list_
	 */
	void getTriPointList(ArrayList list_ ){
		if( this.arrayListTriPoint==null ){
			return;
		}
		// The list is turned into an array first and its elements are appended to list_ in order.
		// list_ must be non-null whenever there are points; nothing is added for a dropped or
		// empty list.
		int size = this.arrayListTriPoint.size();
		if( size > 0 ){
			Object[] objArray = this.arrayListTriPoint.toArray();
			for( int i=0; i<size; i++ ){
				list_.add( objArray[i] );
			}
			return;
		}
	}


	//--------------------
	// write
	/**
	 * @param charCode_ 未使用
	 * @param is3d_ true=3次元
	 * @param notMatchingAddTin_  未使用
	 * @param dmWriterOption_  ＤＭＷｒｉｔｅｒオプション
	 * @param maxRange_<br>
	 *            true=TriPointの個数に制限を設けます<br>
	 */
	public int getRecordCount(
					int charCode_,
					boolean is3d_,
					boolean notMatchingAddTin_,
					DMWriterOption dmWriterOption_,
					boolean maxRange_ ){
		// The same Util.getCount80 limit as in getTriPointArray applies here.
		int triPointCount = Util.getCount80( this.arrayListTriPoint.size(),maxRange_ );
		if( triPointCount==0 ){
			return 0;
		} else{
			int cardCount;
			// Each point takes three quarters of a record, rounded up. For example, 5 points give
			// 15, which is not a multiple of 4, so 15/4 is 3, plus 1 makes 4 point records, and
			// with the element record 5 in all.
			if( triPointCount*3 % 4 == 0 ){
				cardCount = triPointCount*3/4;
			}else{
				cardCount = triPointCount*3/4+1;
			}
			return cardCount+1;//E,EL,EL,EL
		}
	}
	//--------------------
	// 実装

	/**
	 * 未実装
	 */
	void convertToNif(NIFData nifData_,Reportable reportable_){
		Chk.wrt( "DMTinElem::convertToNif not yet support" );
		if( reportable_!=null ){
			reportable_.report( 6,"DMのTINのNIF2への対応は未サポートです 分類コード="+this.classCode );
		}
	}

	/**
	 * 未実装
	 */
	public void storeState(Hashtable h_){
		Chk.wrt( "DMTinElem::storeState not yet support" );
	}

	/**
	 * 未実装
	 */
	void draw2D( Rect2d rect2d_, boolean isDrawNumber_,
					double drawPointSizeMM_[][], Graphics g_ ){
		Chk.wrt( "DMTinElem::draw2D not yet support" );
	}

	/**
	 * 未実装です.
	 */
	public boolean isInsideRectangle( double minX_, double minY_,
				double maxX_, double maxY_, boolean isCenter_ ){
		return false;
	}

	//--------------------
	// get/set

	public int getPreciseKind0(){
		// A missing record reads as 9, as does any character other than the digits 1 to 9,
		// including a blank or '0'.
		if( this.elementRecord==null ){
			return 9;
		}
		switch( this.elementRecord.charAt( 44 ) ){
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
		}
		return 9;
	}

	/**
	 * Same as getPreciseKind0, but for the digit at offset 45.
	 */
	public int getPreciseKind1(){
		if( this.elementRecord==null ){
			return 9;
		}
		switch( this.elementRecord.charAt( 45 ) ){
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
		}
		return 9;
	}

	public void setPreciseKind0(int value){
		if( this.elementRecord==null ){
			ErrorLog.println( "DMTinElem::setPreciseKind0 null elementRecord" );
			return;
		}
		// Only records starting with 'T' are changed. Strings are immutable, so the record is
		// copied, the digit at offset 44 is replaced and the new string is stored.
		if( this.elementRecord.charAt( 0 ) != 'T' ){
			Chk.wrt( "DMTinElem::setPreciseKind0 not T element" );
			return;
		}
		StringBuffer sb = new StringBuffer( this.elementRecord );
		switch( value ){
			case 1:
				sb.setCharAt( 44, '1' );
				break;
			case 2:
				sb.setCharAt( 44, '2' );
				break;
			case 3:
				sb.setCharAt( 44, '3' );
				break;
			case 4:
				sb.setCharAt( 44, '4' );
				break;
			case 5:
				sb.setCharAt( 44, '5' );
				break;
			case 6:
				sb.setCharAt( 44, '6' );
				break;
			case 7:
				sb.setCharAt( 44, '7' );
				break;
			case 8:
				sb.setCharAt( 44, '8' );
				break;
			case 9:
				sb.setCharAt( 44, '9' );
				break;
			default:
				// Values outside 1 to 9 are logged and leave the record unchanged.
				ErrorLog.println( "DMTinElem::setPreciseKind0 invalid value="+value );
				return;
		}
		this.elementRecord = sb.toString();
	}

	/**
	 * Same checks and rewrite as setPreciseKind0, applied to offset 45.
	 */
	public void setPreciseKind1(int value){
		if( this.elementRecord==null ){
			ErrorLog.println( "DMTinElem::setPreciseKind1 null elementRecord" );
			return;
		}
		if( this.elementRecord.charAt( 0 ) != 'T' ){
			Chk.wrt( "DMTinElem::setPreciseKind1 not T element" );
			return;
		}
		StringBuffer sb = new StringBuffer( this.elementRecord );
		switch( value ){
			case 1:
				sb.setCharAt( 45, '1' );
				break;
			case 2:
				sb.setCharAt( 45, '2' );
				break;
			case 3:
				sb.setCharAt( 45, '3' );
				break;
			case 4:
				sb.setCharAt( 45, '4' );
				break;
			case 5:
				sb.setCharAt( 45, '5' );
				break;
			case 6:
				sb.setCharAt( 45, '6' );
				break;
			case 7:
				sb.setCharAt( 45, '7' );
				break;
			case 8:
				sb.setCharAt( 45, '8' );
				break;
			case 9:
				sb.setCharAt( 45, '9' );
				break;
			default:
				ErrorLog.println( "DMTinElem::setPreciseKind1 invalid value="+value );
				return;
		}
		this.elementRecord = sb.toString();
	}

}
