/*
 * Holds settings read from a DM index record: coordinate system, plan-organization, west-year and
 * work-rule text, version number, sheet numbers, and per-class-code tables. Text fields are forced
 * to fixed widths on every write. Per-class-code flags and dimension data sit in arrays indexed
 * directly by the code. A use-to-standard class code map is filled by setStandardCode and read
 * through the static getStandardCode. Out-of-range codes and kinds are logged through ErrorLog and
 * ignored rather than thrown.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMIndexRec
{
	private static final int USE_DATA_TYPE_FLAG_SIZE
			= 9
		;

	private static DMIndexRec singleton
		= null
			;

	private int coordSystem = 0
		;
	private String planOrganization;
	/**
	 * Rows are indexed by class code 1000 to 9999. Each row is created on first use with 11 slots,
	 * of which only 1 to 10 are ever set or read.
	 */
	private boolean[][] useDataTypeFlag = new boolean[10000][]
		;
	private boolean hasShift = false
		;
	private boolean hasHidden = false
		;
	private String workRule;
	private int dmVersionNumber = -1;
	private String[] sheetNumber = null;
	private String westYear;
	/**
	 * Per-class-code counts of how often dimension 2 or 3 was reported; getCoordDimensionKind
	 * turns them into a single kind.
	 */
	private int[] coordDimensionKind2D = new int[10000];
	private int[] coordDimensionKind3D = new int[10000];
	/**
	 * Keeps the last kind (0, 2 or 3) given for each class code, replacing any earlier value.
	 */
	private int[] coordDimensionKindDmi = new int[10000];
	/**
	 * Maps a use class code to its standard class code; 0 means no mapping.
	 */
	private int[] standardCode = new int[10000];
	private ArrayList readRecord = null
		;

	public DMIndexRec()
	{planOrganization = this.stringToFull15(null)
			;
		westYear = this.stringToHalf4(null)
				;
		workRule       = this.stringToFull15(null)
				;
	}

	public DMIndexRec(
	int coordSystem                        ,
	String planOrganization                ,
	String westYear                        ,
	String workRule                        ,
	int dmVersionNumber,
	ArrayList readRecord
	)
	{if(1 <= coordSystem && coordSystem <= 17)
		{this.coordSystem = coordSystem
			;
		}
		else
		{this.coordSystem = 0
			;
		}
		this.planOrganization = this.stringToFull15(planOrganization)
				;
		this.westYear = this.stringToHalf4(westYear)
				;
		this.workRule       = this.stringToFull15(workRule)
				;
		this.dmVersionNumber = dmVersionNumber
				;
		this.readRecord      = readRecord;
	}

	public void setMisc(
	int coordSystem                        ,
	String planOrganization                ,
	String westYear                        ,
	String workRule
	)
	{if(1 <= coordSystem && coordSystem <= 17)
		{this.coordSystem = coordSystem
			;
		}
		else
		{this.coordSystem = 0
			;
		}
		this.planOrganization = this.stringToFull15(planOrganization)
				;
		this.westYear = this.stringToHalf4(westYear)
				;
		this.workRule = this.stringToFull15(workRule)
				;
	}

	public void setDmVersionNumber(int dmVersionNumber)
	{
		Chk.wrt("DMIndexRec::setDmVersionNumber " + this.dmVersionNumber + " -> " + dmVersionNumber)
			;
		this.dmVersionNumber = dmVersionNumber
				;
	}

	int getDmVersionNumber()
	{return this.dmVersionNumber
			;
	}

	public final int getCoordSystem()
	{return this.coordSystem
			;
	}

	public final String getPlanOrganization()
	{return this.planOrganization
			;
	}

	public final String getWestYear()
	{return this.westYear
			;
	}

	public final String getWorkRule()
	{return this.workRule
			;
	}

	public final String[] getSheetNumber()
	{return this.sheetNumber
			;
	}

	public final void setSheetNumber(String[] sheetNumber)
	{
		this.sheetNumber = sheetNumber
				;
	}

	public final boolean hasSheetNumber(String sheetNo)
	{if(sheetNo == null || sheetNo.length() == 0) return false
		;
		if(sheetNumber == null)
		{return false;
		}
		int size = sheetNumber.length;
		for(int ii = 0; ii < size; ii++)
		{if(sheetNumber[ii] == null) continue;
			if(sheetNumber[ii].length() == 0) continue;
			if(sheetNo.compareTo(sheetNumber[ii]) == 0)
			{return true;
			}
		}
		return false;
	}

	public final boolean[][] getUseDataTypeFlag()
	{return this.useDataTypeFlag
			;
	}

	public final void setUseDataTypeFlag(int classCode, int type)
	{if(classCode < 1000 || 9999 < classCode)
		{ErrorLog.println("DMIndexRec::setUseDataTypeFlag classCode=" + classCode)
			;
		}
		else if(type < 1 || 11 <= type)
		{ErrorLog.println("DMIndexRec::setUseDataTypeFlag type=" + type)
			;
		}
		else
		{if(this.useDataTypeFlag[classCode] == null)
			{this.useDataTypeFlag[classCode] = new boolean[11]
					;
			}
			this.useDataTypeFlag[classCode][type] = true
				;
		}
	}

	public final boolean hasUseDataTypeFlag(int classCode, int type)
	{if(classCode < 1000 || 9999 < classCode)
		{ErrorLog.println("DMIndexRec::hasUseDataTypeFlag classCode=" + classCode)
			;
			return false;
		}
		else if(type < 1 || 11 <= type)
		{ErrorLog.println("DMIndexRec::hasUseDataTypeFlag type=" + type)
			;
			return false;
		}
		// A class code whose row was never created reports false for every type.
		if(this.useDataTypeFlag[classCode] != null)
		{return this.useDataTypeFlag[classCode][type]
				;
		}
		return false;
	}

	public final void setHasShift(boolean b)
	{hasShift = b
			;
	}

	public final boolean getHasShift()
	{return hasShift
			;
	}

	public final void setHasHidden(boolean b)
	{hasHidden = b
			;
	}

	public final boolean getHasHidden()
	{return hasHidden
			;
	}

	public void initUseDataTypeFlag()
	{useDataTypeFlag  = new boolean[10000][]
			;
	}

	public void initCoordDimensionKind()
	{int size = this.coordDimensionKind2D.length;
		for(int ii = 0; ii < size; ii++)
		{this.coordDimensionKind2D[ii] = 0
				;
			this.coordDimensionKind3D[ii] = 0
				;
		}
	}

	void setStandardCode(int codeUse, int codeStandard)
	{if(codeUse > 0 && codeUse < standardCode.length && codeStandard > 0 && codeStandard < standardCode.length)
		{standardCode[codeUse] = codeStandard
			;
		}
		if(codeUse  != codeStandard)
		{Chk.wrt("DMIndexRec::setStandardCode codeUse=" + codeUse + " codeStandard=" + codeStandard)
			;
		}
	}

	public final void setCoordDimensionKind(int classCode, int dimension)
	{if(classCode < 0 || 10000 <= classCode)
		{ErrorLog.println("DMIndexRec::setCoordDimensionKind classCode=" + classCode)
			;
			return;
		}
		switch(dimension)
		{case 2:
			this.coordDimensionKind2D[classCode]++;
			break;
		case 3:
			this.coordDimensionKind3D[classCode]++;
			break;
		default:
			ErrorLog.println("DMIndexRec::setCoordDimensionKind kind=" + dimension);
		}
	}

	final void setCoordDimensionKindDmDmi(int classCode, int kind)
	{if(classCode < 0 || 10000 <= classCode)
		{ErrorLog.println("DMIndexRec::setCoordDimensionKindDmi classCode=" + classCode)
			;
		}
		else
		{switch(kind)
			{case 0:
				this.coordDimensionKindDmi[classCode] = kind
					;
				break;
			case 2:
				
				this.coordDimensionKindDmi[classCode] = kind
					;
				break;
			case 3:
				this.coordDimensionKindDmi[classCode] = kind
					;
				break;
			default:
				ErrorLog.println("DMIndexRec::setCoordDimensionKindDmi kind=" + kind);
			}
		}
	}

	public final int getCoordDimensionKind(int classCode)
	{if(classCode < 0 || 10000 <= classCode)
		{ErrorLog.println("DMIndexRec::getCoordDimensionKind classCode=" + classCode)
			;
			return 0;
		}
		// A code reported in both 2D and 3D falls through the empty branch and returns 0, the same
		// as a code never reported. For example, counts of 4 and 0 give 2, while counts of 4 and 1
		// give 0.
		if(this.coordDimensionKind2D[classCode] > 0 && this.coordDimensionKind3D[classCode] > 0)
		{
		}
		else if(this.coordDimensionKind2D[classCode] > 0)
		{return 2;
		}
		else if(this.coordDimensionKind3D[classCode] > 0)
		{return 3;
		}
		return 0;
	}

	public final int getCoordDimensionKindDmi(int classCode)
	{if(classCode < 0 || 10000 <= classCode)
		{ErrorLog.println("DMIndexRec::getCoordDimensionKindDmi classCode=" + classCode)
			;
			return 0;
		}
		return this.coordDimensionKindDmi[classCode]
				;
	}

	ArrayList getReadRecord()
	{return this.readRecord
			;
	}

	public final boolean hasReadRecord()
	{if(readRecord  != null)
		{return true;
		}
		return false;
	}

	private String stringToFull15(String str)
	{if(str == null)
		{StringBuffer str2 = new StringBuffer(15);
			for(int ii = 0; ii < 15; ii++)
			{str2.append("　");
			}
			return str2.toString();
		}
		str = StringUtil.getFullString(str, false)
			;
		int length = str.length();
		if(length == 15)
		{return str;
		}
		if(length > 15)
		{return str.substring(0, 15);
		}
		StringBuffer str2 = new StringBuffer(str);
		for(int ii = length; ii < 15; ii++)
		{str2.append("　");
		}
		return str2.toString();
	}

	private String stringToHalf4(String str)
	{if(str == null)
		{StringBuffer str2 = new StringBuffer(4);
			for(int ii = 0; ii < 4; ii++)
			{str2.append(" ");
			}
			return str2.toString();
		}
		str = StringUtil.getHalfString(str)
			;
		int length = str.length();
		if(length == 4)
		{return str;
		}
		if(length > 4)
		{return str.substring(0, 4);
		}
		StringBuffer str2 = new StringBuffer(str);
		for(int ii = length; ii < 4; ii++)
		{str2.append(" ");
		}
		return str2.toString();
	}

	public final static void setSingleton(DMIndexRec obj)
	{DMIndexRec.singleton  = obj
			;
	}

	public final static int getStandardCode(int codeUse, DMIndexRec dmIndexRec, Reportable err)
	{if(dmIndexRec == null) return codeUse
			;
		if(codeUse  < 0 || (dmIndexRec.standardCode.length <= codeUse))
		{ErrorLog.println("DMIndexRec::getStandardCode codeUse=" + codeUse)
			;
			return codeUse;
		}
		int codeStandard = dmIndexRec.standardCode[codeUse];
		// A stored standard code is used only when above 0. An unmapped code (stored 0) is traced,
		// or reported at level 4 when err is given, and the use code itself is returned. Example:
		// standardCode[3101] = 3001 returns 3001, while an unmapped 3102 returns 3102.
		if((codeStandard  > 0) && (codeStandard  < dmIndexRec.standardCode.length))
		{return codeStandard;
		}
		if(err == null)
		{Chk.wrt("DMIndexRec::getStandardCode codeUse=" + codeUse + " codeStandard=" + codeStandard)
			;
		}
		else
		{err.report(4,
				"インデックスファイルに「使用分類コード」=" + codeUse + "の「標準の分類コード」が定義されていません");
		}
		return codeUse;
	}

}
