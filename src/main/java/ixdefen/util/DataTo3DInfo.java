/*
 * Holds a set of on/off options for building 3D data, packed as single-bit flags into one int.
 * Each public constant occupies its own bit, from 1 up to 262144, so any combination can be stored
 * at once; setOption turns bits on or off, getOption tests them, and dump logs the state of every
 * flag through Chk.wrt. Nothing here checks that alternatives within a group, such as the two
 * METHOD flags, exclude each other, so callers decide which combinations make sense.
 */
package ixdefen.util;

public class DataTo3DInfo
{
	/**
	 * 0000 0000 0000 0001<BR>
	 * 等高線から作成する<BR>
	 */
		public static final int METHOD_CONTOUR                  = 1;

	/**
	 * 0000 0000 0000 0010<BR>
	 * TINから作成する<BR>
	 */
		public static final int METHOD_TIN                      = 2;

	/**
	 * 0000 0000 0000 0100<BR>
	 * 線形補間で内挿する<BR>
	 */
		public static final int INTERPOLATE_LINEAR              = 4;

	/**
	 * 0000 0000 0000 1000<BR>
	 * TIN上で内挿する<BR>
	 */
		public static final int INTERPOLATE_ON_TIN              = 8;

	/**
	 * 0000 0000 0001 0000<BR>
	 * 内挿を行わない<BR>
	 */
		public static final int INTERPOLATE_NONE                = 16;

	/**
	 * 0000 0000 0010 0000<BR>
	 * TIN上で外挿する<BR>
	 */
		public static final int OUTERPOLATE_ON_TIN              = 32;

	/**
	 * 0000 0000 0100 0000<BR>
	 * 外挿の場合勾配は一定として扱う<BR>
	 */
		public static final int OUTERPOLATE_SAME_SLOPE          = 64;

	/**
	 * 0000 0000 1000 0000<BR>
	 * 外挿を行わない<BR>
	 */
		public static final int OUTERPOLATE_NONE                = 128;

	/**
	 * 0000 0001 0000 0000<BR>
	 * 全ファイルを対象とする<BR>
	 */
		public static final int FILE_ALL                        = 256;

	/**
	 * 0000 0010 0000 0000<BR>
	 * 選択したファイルを対象とする<BR>
	 */
		public static final int FILE_SELECT                     = 512;

	/**
	 * 0000 0100 0000 0000<BR>
	 * 全オブジェクトを対象とする<BR>
	 */
		public static final int OBJECT_ALL                      = 1024;

	/**
	 * 0000 1000 0000 0000<BR>
	 * 分類コードで対象オブジェクトを選ぶ<BR>
	 */
		public static final int OBJECT_CLASS_CODE               = 2048;

	/**
	 * 0001 0000 0000 0000<BR>
	 * 等高線を参照する<BR>
	 */
		public static final int REFER_CONTOUR                   = 4096;

	/**
	 * 0010 0000 0000 0000<BR>
	 * 分類コードを参照する<BR>
	 */
		public static final int REFER_CLASS_CODE                = 8192;

	/**
	 * 0100 0000 0000 0000<BR>
	 * 垂直面を書く<BR>
	 */
		public static final int HAS_VERTICAL_FACE               = 16384;

	/**
	 * 1000 0000 0000 0000<BR>
	 * 図形99を含む<BR>
	 */
		public static final int INCLUDE_FIGURE99                = 32768;

	/**
	1 0000 0000 0000 0000<BR>
	図形99のみを対象とする<BR>
	*/
		public static final int ONLY_FIGURE99                   = 65536;

	/**
	10 0000 0000 0000 0000<BR>
	2次元のみとする<BR>
	*/
		public static final int ONLY_2D                         = 131072;

	/**
	100 0000 0000 0000 0000<BR>
	参照時に非表示のものを無視する<BR>
	*/
		public static final int REFER_IGNORE_HIDDEN             = 262144;

		/**
		 * Bit mask of the flags above; as an int field it starts at 0, so every option is off
		 * until setOption is called. Subclasses can read or write it directly.
		 */
		protected int options;
	

		/**
		* 各オプションの設定状態を出力するメソッド<BR>
		*/
		public void dump()
		{
			// Logs each of the 19 flags in declaration order as true or false, which shows which
			// bits are actually set when a conversion behaves unexpectedly.
			Chk.wrt( "DataTo3DInfo::dump METHOD_CONTOUR=" +
			 getOption( METHOD_CONTOUR ) );
			Chk.wrt( "DataTo3DInfo::dump METHOD_TIN=" +
			 getOption( METHOD_TIN ) );
			Chk.wrt( "DataTo3DInfo::dump INTERPOLATE_LINEAR=" +
			 getOption( INTERPOLATE_LINEAR ) );
			Chk.wrt( "DataTo3DInfo::dump INTERPOLATE_ON_TIN=" +
			 getOption( INTERPOLATE_ON_TIN ) );
			Chk.wrt( "DataTo3DInfo::dump INTERPOLATE_NONE=" +
			 getOption( INTERPOLATE_NONE ) );
			Chk.wrt( "DataTo3DInfo::dump OUTERPOLATE_ON_TIN=" +
			 getOption( OUTERPOLATE_ON_TIN ) );
			Chk.wrt( "DataTo3DInfo::dump OUTERPOLATE_SAME_SLOPE=" +
			 getOption( OUTERPOLATE_SAME_SLOPE ) );
			Chk.wrt( "DataTo3DInfo::dump OUTERPOLATE_NONE=" +
			 getOption( OUTERPOLATE_NONE ) );
			Chk.wrt( "DataTo3DInfo::dump FILE_ALL=" +
			 getOption( FILE_ALL ) );
			Chk.wrt( "DataTo3DInfo::dump FILE_SELECT=" +
			 getOption( FILE_SELECT ) );
			Chk.wrt( "DataTo3DInfo::dump OBJECT_ALL=" +
			 getOption( OBJECT_ALL ) );
			Chk.wrt( "DataTo3DInfo::dump OBJECT_CLASS_CODE=" +
			 getOption( OBJECT_CLASS_CODE ) );
			Chk.wrt( "DataTo3DInfo::dump REFER_CONTOUR=" +
			 getOption( REFER_CONTOUR ) );
			Chk.wrt( "DataTo3DInfo::dump REFER_CLASS_CODE=" +
			 getOption( REFER_CLASS_CODE ) );
			Chk.wrt( "DataTo3DInfo::dump HAS_VERTICAL_FACE=" +
			 getOption( HAS_VERTICAL_FACE ) );
			Chk.wrt( "DataTo3DInfo::dump INCLUDE_FIGURE99=" +
			 getOption( INCLUDE_FIGURE99 ) );
			Chk.wrt( "DataTo3DInfo::dump ONLY_FIGURE99=" +
			 getOption( ONLY_FIGURE99 ) );
			Chk.wrt( "DataTo3DInfo::dump ONLY_2D=" +
			 getOption( ONLY_2D ) );
			Chk.wrt( "DataTo3DInfo::dump REFER_IGNORE_HIDDEN=" +
			 getOption( REFER_IGNORE_HIDDEN ) );
		}
	
		/**
		 * True when any bit of option is set, not all of them: with options = 2 (METHOD_TIN),
		 * getOption(METHOD_CONTOUR | METHOD_TIN), that is getOption(3), returns true.
		 */
		public boolean getOption( int option )
		{
			return( ( options & option ) != 0 );
		}
	
		/**
		* 内部オプションを設定するメソッド<BR>
		* 外部公開
		* @param option int オプション値
		* @param bOn boolean 設定値
		*/
		public void setOption( int option, boolean bOn )
		{
			if( bOn )
			{
				// OR adds the given bits and leaves the others untouched, e.g. options 2 with
				// option 8 becomes 10; setting a bit that is already set changes nothing.
				options |= option;
			}
			else
			{
				// AND with the complement clears only the given bits: 10 with option 2 becomes 8,
				// and clearing an unset bit changes nothing.
				options &= ~option;
			}
			return ;
		}
}
