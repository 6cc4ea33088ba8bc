package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.Chk;

/**
 * DMGroup 変数に属する static method が入る 汎用クラス
 */
public class DMGroupUtil
{
	/**
	 * java.util.ArrayList の内容を
	 * copy して配列を生成した copy する
	 * java.lang.System の　arraycopy を使う
	 *
	 * @param objects   java.util.ArrayList
	 * @return object.toArray() で得られた　Object の配列をキャストしなおした　DMGroup 配列
	 */
	public static DMGroup[] systemArraycopy(
			ArrayList objects)
	{
		// An empty list returns null, not an empty array. A non-DMGroup element makes
		// System.arraycopy throw ArrayStoreException.
		if ( objects.isEmpty() )   {
			return null;
		}

		Object[] src = objects.toArray();
		DMGroup[] dest = new DMGroup[ src.length ];
		System.arraycopy( src, 0, dest, 0, src.length );
		return dest;
	}

	/**
	 * DMGroup の配列を作り、Object 配列の中の DMGroup をコピーする
	 * 引数の配列を修正しない
	 *
	 * @param groups   DMGroupの配列
	 * @return  コピーした DMGroup の配列
	 */
	public static DMGroup[] systemArraycopy(
			Object[] groups)
	{
		if ( groups == null )
		{
			return null;
		}
		if ( groups.length == 0 )
		{
			return null;
		}

		// Only references are copied. The caller's array is not changed, but the groups themselves
		// are shared.
		DMGroup[] dest = new DMGroup[ groups.length ];
		System.arraycopy( groups, 0, dest, 0, groups.length );
		return dest;
	} // systemArraycopy

	/**
	 * DMGroup の属性を得て、表示する（チェック用）
	 * @param groupArray
	 */
	public static void processDumpDmGroup(
			DMGroup[]      groupArray )
	{
		// Null or empty input only writes a trace line.
		if (groupArray == null || groupArray.length == 0 )
		{
			Chk.wrt( "DMGroupUtil::processCheck dmGroup is null" );
			return;
		}

		for ( int ii = 0; ii < groupArray.length; ii++ )
		{
			// Top-level groups start at depth 1.
			DMGroupUtil.processDumpDmGroup( groupArray[ ii ], 1 );
		}
	}

	/**
	 * DMGroup とその下位の DMGroup の属性を得て、表示する（チェック用）
	 * @param properDmGroup  DMGroup
	 * @param depth  階層番号
	 */
	public static void processDumpDmGroup(
		DMGroup   properDmGroup,
		int        depth )
	{
		// properDmGroup must not be null.
		Object[] object = properDmGroup.getElementArrayShallow( false );

		String stringBuilder = "DMGroupUtil::processDumpDmGroup";
		stringBuilder += " " + depth;
		stringBuilder += " classCode = " + properDmGroup.getClassCode();
		stringBuilder += " object.length = "
			+ ( ( object != null ) ? object.length : 0 );
		Chk.wrt( stringBuilder );

		DMGroup[] dmGroupArray = properDmGroup.getDmGroupArrayShallow();
		if ( dmGroupArray != null )
		{
			for ( int ii = 0; ii < dmGroupArray.length; ++ii )
			{
				// Each nested level adds one to depth, and each child is dumped after its parent's
				// line.
				DMGroupUtil.processDumpDmGroup(
						dmGroupArray[ ii ], depth + 1 );
			}
		}
	}

} // the end
