/*
 * Holds one route record read from SIM data: its number, group, name, kind code, three distance
 * and pitch strings, and the point numbers that make it up. The polyline, source data and line
 * number are handed to SIMPolyline. The point count comes from the point-number array. getAttrInfo
 * turns the stored values into labelled attribute rows, ending with the source file name and, when
 * known, the line number.
 */
package ixdefen.file.sim;

import java.io.PrintStream;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Util;

public class SIMRoute extends SIMPolyline
{
    private int routeNumber;        // 路線番号
    private int groupNumber;        // グループ番号
    private String routeName;       // 路線名称
    private int routeKind;              // 路線種別
    private String startDistance;    // 開始距離
    private String stationPitch;     // ステーションピッチ
    private String middlePitch;     // 中間ピッチ
    private int[] pointNumber;      // 点番号

    SIMRoute(int                routeNumber,
            int                 groupNumber,
            String              routeName,
            int                 routeKind,
            String              startDistance,
            String              stationPitch,
            String              middlePitch,
            int[]               pointNumber,
            Polyline3d          polyline, 
            SIMData             simData, 
            int                 lineNumber)
    {
        // The geometry, the owning SIMData and the source line number go to the parent first;
        // simData and lineNumber are read back later in getAttrInfo.
        super(polyline, simData, lineNumber);
        
        this.routeNumber    = routeNumber;
        this.groupNumber    = groupNumber;
        this.routeName      = routeName;
        this.routeKind      = routeKind;
        this.startDistance  = startDistance;
        this.stationPitch   = stationPitch;
        this.middlePitch    = middlePitch;
        // The array is kept by reference, so later changes made by the caller show through
        // getPointNumber and getPointCount.
        this.pointNumber    = pointNumber;
    }
    
    //-----------------------------------------------------------------------------
    /**
    *   ポイント数を取得する
    * 
    *   @return     ポイント数
    */
    @Override
    public final int    getPointCount(){ return pointNumber.length; }
    
    
    //-----------------------------------------------------------------------------
    /**
    *   ポイント点番号(の配列)を取得する
    * 
    */
    public final int[]    getPointNumber(){ return pointNumber; }
    
    //-----------------------------------------------------------------------------
    public void dump(PrintStream out, int indentLevel)
    {
        // Writes a single line with only the route number, name and kind; group, pitches and point
        // numbers are not printed.
        Util.printIndent(out, indentLevel);
        out.println("SIMRoute::dump "
                    +"routeNumber="    +routeNumber
                    +" routeName="     +routeName
                    +" routeKind="     +routeKind
                );   
    }

    public int getRouteNumber()
    {
        return routeNumber;
    }

    public int getGroupNumber()
    {
        return groupNumber;
    }

    public String getRouteName()
    {
        return routeName;
    }

    
    //-----------------------------------------------------------------------------
    /**
    *   路線種別を取得する
    * 
    *   @return     路線種別
    */
    public int getRouteKind()
    {
        return routeKind;
    }

    public String getStartDistance()
    {
        return startDistance;
    }

    public String getStationPitch()
    {
        return stationPitch;
    }

    public String getMiddlePitch()
    {
        return middlePitch;
    }

	public AttrInfo getAttrInfo()
	{
		// Rows are added in a fixed order: category, number, group, name, kind, the optional
		// distance block, an all-null row, file name and line number. The rows before the all-null
		// row pass true as the fourth flag, and that row and the ones after it pass false.
		AttrInfo attrInfo = new AttrInfo(6);
		
		attrInfo.addAttribute("区分"	, "F00", "路線", true, false);
		attrInfo.addAttribute("路線番号"	, Integer.toString(routeNumber), null, true, false);
		attrInfo.addAttribute("グループ番号", Integer.toString(groupNumber), null, true, false);
		// A null name becomes an empty value, so the name row is still present.
		attrInfo.addAttribute("路線名称"	, (routeName != null ? routeName : ""), null, true, false);
		// Each known kind code from 1 to 7 gets its own label; for example, routeKind 3 yields
		// value "3" labelled 中心線(曲線含み). Any other code is reported through Chk.wrt and no kind row
		// is added.
		switch(routeKind)
		{
			case 1:
				attrInfo.addAttribute("路線種別"	, "1", "IP線(直線のみ)", true, false);
				break;
			case 2:
				attrInfo.addAttribute("路線種別"	, "2", "主要線(曲線含み)", true, false);
				break;
			case 3:
				attrInfo.addAttribute("路線種別"	, "3", "中心線(曲線含み)", true, false);
				break;
			case 4:
				attrInfo.addAttribute("路線種別"	, "4", "幅杭線左(直線のみ)", true, false);
				break;
			case 5:
				attrInfo.addAttribute("路線種別"	, "5", "幅杭線右(直線のみ)", true, false);
				break;
			case 6:
				attrInfo.addAttribute("路線種別"	, "6", "連続線(直線のみ)", true, false);
				break;
			case 7:
				attrInfo.addAttribute("路線種別"	, "7", "連続線(曲線含み)", true, false);
				break;
			default:
				Chk.wrt("SIMRoute::getAttrInfo" +" routeKind=" +routeKind);
				break;
		}
		
		// Only startDistance is checked; when it is set, the station pitch and middle pitch rows
		// are added with whatever they hold, null included.
		if (startDistance != null)
		{
			attrInfo.addAttribute("開始追加距離", startDistance, null, true, false);
			attrInfo.addAttribute("ステーションピッチ", stationPitch, null, true, false);
			attrInfo.addAttribute("中間ピッチ", middlePitch, null, true, false);
		}
		
		attrInfo.addAttribute(null, null, null, false, false);
		attrInfo.addAttribute("ファイル名",	simData.getFileName(), null, false, false);
		// Only a positive line number produces a row; zero or a negative value leaves the row out.
		if (lineNumber > 0)
		{
			attrInfo.addAttribute("行番号", Integer.toString(lineNumber), null, false, false);
		}
		
		return attrInfo;
	}


}
