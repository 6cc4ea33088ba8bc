/*
 * Groups the building polylines inside class-code-3000 groups of a DM data set. For each closed
 * outer polyline of figure kind 0, it gathers the closed kind-31 polylines and the kind-32 or 33
 * polylines that DMPolylineUtil.isInsideAngle places within it, and builds a new sub-group from
 * clones of them. process00 walks the groups, process01 dispatches on class code, process3000a
 * sorts and matches, and process3000b builds the sub-group. Static counters tally the work of one
 * process00 call.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class DMGrouping
{
	/**
	 * Running totals for the current process00 call, bumped by process3000b through static state;
	 * both are zeroed before the walk and again in the finally block.
	 */
	private static int counter_group;
	private static int counter_element
		;


	/**
	 * The totals are reported only if every group is processed without an exception; the finally
	 * block zeroes them either way, so a later call never starts from stale counts.
	 */
	public static void process00(DMData dmData, CheckInfo info1, CheckInfo info2, Reportable err)
	{Chk.wrt("DMGrouping::process00 called")
		;
		DMGroup[] dmGroup1 = dmData.getDmGroupArrayShallow();
		if(dmGroup1 == null)
		{ErrorLog.println("DMGrouping::process00 dmGroup1 is null")
			;
			return;
		}
		try
		{counter_group  = 0
			;
			counter_element = 0
				;
			int size = dmGroup1.length;
			for(int ii = 0; ii < size; ii++)
			{process01(dmData, dmGroup1[ii], info1, info2);
			}
			err.report(3,
				dmData.getFileName() + "要素グループ化したグループ数 = " + Fmt.insertComma(counter_group));
			err.report(3,
				dmData.getFileName() + "要素グループ化した要素数 = " + Fmt.insertComma(counter_element));
		}
		finally
		{counter_group  = 0
				;
				counter_element = 0
					;
		}
	}

	private static void process01(DMData dmData, DMGroup dmGroup1, CheckInfo info1, CheckInfo info2)
	{int classCode1 = dmGroup1.getClassCode();
		// Only class code 3000 is handled; groups with any other code pass through unchanged.
		switch(classCode1)
		{case 3000:
			process3000a(dmData, dmGroup1, info1, info2);
			break;
		}
	}

	private static void process3000a(DMData dmData, DMGroup dmGroup1, CheckInfo info1, CheckInfo info2)
	{int classCode1 = dmGroup1.getClassCode();
		Chk.wrt("DMGrouping::process3000a classCode1 = " + classCode1)
			;
		DMElem[] dmElem = dmGroup1.getDmElemArrayShallow();
		Chk.wrt("DMGrouping::process3000a dmElem = " + dmElem.length)
			;
		ArrayList list3000 = new ArrayList()
			;
		ArrayList list31 = new ArrayList()
			;
		ArrayList list3n = new ArrayList()
			;
		int size1          = dmElem.length;
		// Only building elements that are DMPolyline instances are sorted. Kinds 0 and 31 must be
		// closed, kinds 32 and 33 are taken open or closed, and other kinds are ignored.
		for(int ii = 0; ii < size1; ii++)
		{if(DMInfo.isBuilding(dmElem[ii].getClassCode()) && dmElem[ii] instanceof DMPolyline)
			{DMPolyline dmPolyline = (DMPolyline)dmElem[ii];
				switch(dmPolyline.getFigureKind())
				{case 0
						:
					if(dmPolyline.isClosed())
					{if(dmPolyline.getRecordType() == 2) dmPolyline.setRecordType(1)
							;
						list3000.add(dmPolyline)
							;
					}
					break;
				case 31
						:
					if(dmPolyline.isClosed())
					{if(dmPolyline.getRecordType() == 2) dmPolyline.setRecordType(1)
							;
						list31.add(dmPolyline)
							;
					}
					break;
				case 32
						:
					list3n.add(dmPolyline)
						;
					break;
				case 33
						:
					list3n.add(dmPolyline)
						;
					break;
				}
			}
		}
		int size3000 = list3000.size();
		int size31 = list31.size();
		int size3n = list3n.size();
		Chk.wrt("DMGrouping::process3000a size00 = " + size3000)
			;
		Chk.wrt("DMGrouping::process3000a size31 = " + size31)
			;
		Chk.wrt("DMGrouping::process3000a size3n = " + size3n)
			;
		// With no outer kind-0 polyline there is nothing to group into, so the other lists are
		// dropped.
		if(size3000 == 0)
		{return;
		}
		DMPolyline[] dmPolyline3000 = DMPolylineUtil.systemArraycopy(list3000);
		DMPolyline[] dmPolyline31 = DMPolylineUtil.systemArraycopy(list31);
		DMPolyline[] dmPolyline3n = DMPolylineUtil.systemArraycopy(list3n);
		// A matched candidate is not removed from its list, so one inner polyline can join the
		// sub-groups of several outer polylines. An outer polyline with no match is left
		// untouched.
		for(int ii = 0; ii < dmPolyline3000.length; ii++)
		{ArrayList arrayList1 = new ArrayList();
			if(size31 > 0)
			{for(int jj = 0; jj < dmPolyline31.length; jj++)
				{if(DMPolylineUtil.isInsideAngle(dmPolyline31[jj], dmPolyline3000[ii]))
					{arrayList1.add(dmPolyline31[jj])
						;
					}
				}
			}
			if(size3n > 0)
			{for(int jj = 0; jj < dmPolyline3n.length; jj++)
				{if(DMPolylineUtil.isInsideAngle(dmPolyline3n[jj], dmPolyline3000[ii]))
					{arrayList1.add(dmPolyline3n[jj])
						;
					}
				}
			}
			if(!arrayList1.isEmpty())
			{Chk.wrt("DMGrouping::process3000a find ii = " + ii)
					;
				DMPolyline[] dmPolylineInside = DMPolylineUtil.systemArraycopy(arrayList1);
				process3000b(dmData, dmGroup1, dmPolyline3000[ii], dmPolylineInside, info1, info2)
					;
			}
		}
	}

	private static void process3000b(DMData dmData, DMGroup dmGroup1, DMPolyline dmPolyline3000, 
		DMPolyline[] dmPolylineInside, CheckInfo info1, CheckInfo info2)
	{Chk.wrt("DMGrouping::process3000b dmPolylineInside.length = " + dmPolylineInside.length)
			;
		int classCode2 = dmPolyline3000.getClassCode();
		String dateGet = dmPolyline3000.getDateGet();
		int digitalKindInt = dmGroup1.getDigitalKindInt();
		// The sub-group takes the outer polyline's class code and date and the parent group's
		// digital kind, with 2 passed as its level.
		DMGroup dmGroup2 = new DMGroup(classCode2, 2, dateGet, digitalKindInt, dmData)
			;
		counter_group++
			;
		// Clones set to layer level 3 go into the new group. The originals stay in the parent
		// group and are only flagged deleted after the sub-group is attached.
		DMPolyline dmPolyline2000n = (DMPolyline)dmPolyline3000.clone();
		dmPolyline2000n.setLayerLevelInt(3);
		dmGroup2.addElement(dmPolyline2000n);
		counter_element++
			;
		if(info2 != null)
		{String str1 = dmData.getFileName();
			String str2 = str1 + " 要素グループ";
			String str3 = str2 + " 階層レベル=2";
			String str4 = str3 + " 分類コード=" + dmPolyline2000n.getClassCode();
			String str5 = str4 + " 図形区分=" + dmPolyline2000n.getFigureKind();
			// info2 entries are keyed by the current group counter, so all elements of one
			// sub-group share one number.
			info2.addInfo(counter_group, str5, dmPolyline2000n, dmPolyline2000n.createPoint3dFirst(), dmPolyline2000n.createPolyline3d());
		}
		int size = dmPolylineInside.length;
		for(int ii = 0; ii < size; ii++)
		{DMPolyline dmPolyline2000n2 = (DMPolyline)dmPolylineInside[ii].clone();
			dmPolyline2000n2.setLayerLevelInt(3);
			dmGroup2.addElement(dmPolyline2000n2);
			counter_element++
				;
			if(info2 != null)
			{String str1 = dmData.getFileName();
				String str2 = str1 + " 要素グループ";
				String str3 = str2 + " 階層レベル=2";
				String str4 = str3 + " 分類コード=" + dmPolyline2000n2.getClassCode();
				String str5 = str4 + " 図形区分=" + dmPolyline2000n2.getFigureKind();
				info2.addInfo(counter_group, str5, dmPolyline2000n2, dmPolyline2000n2.createPoint3dFirst(), dmPolyline2000n2.createPolyline3d());
			}
		}
		dmGroup1.addGroup2(dmGroup2);
		dmPolyline3000.setDeleted(true);
		for(int ii = 0; ii < dmPolylineInside.length; ii++)
		{dmPolylineInside[ii].setDeleted(true);
		}
	}

}
