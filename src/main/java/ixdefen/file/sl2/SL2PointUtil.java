/*
 * Converts an array of SL2Point samples into an editable point shapefile model. createShpData
 * first sets up an 11-field attribute table. It then makes one numbered record per sample,
 * carrying the sample's attributes and a 3D point whose third coordinate is either the water depth
 * or total depth minus depth. getRect2dBl gives the degreeL/degreeB bounding box and also acts as
 * the null check on the input array. The .shp name and path come from the sl2 file, in the same
 * folder.
 */
package ixdefen.file.sl2;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class SL2PointUtil
{
	private static final String FIELD_NAME_CHANNEL			= "Channel";
	private static final String FIELD_NAME_CHANNEL_			= "Channel_";
	private static final String FIELD_NAME_FREQUENCY		= "Frequency";
	private static final String FIELD_NAME_DATE				= "Date";
	private static final String FIELD_NAME_WATER_DEPTH		= "WaterDepth";
	private static final String FIELD_NAME_WATER_TEMP		= "WaterTemp";
	private static final String FIELD_NAME_EASTING			= "Easting";
	private static final String FIELD_NAME_NORTHING			= "Northing";
	private static final String FIELD_NAME_ALTITUDE			= "Altitude";
	private static final String FIELD_NAME_BITMASK			= "Bitmask";
	private static final String FIELD_NAME_BITMASK_POSITION	= "_position";

	
	public static SHPData createShpData(File sl2File, SL2Point[] sl2Points, 
			boolean isWaterDepth, boolean isFromTotalDepth, double totalDepth, Reportable reportable)
	{
		// A null array makes the bounding box null, so the method logs and returns null before any
		// field setup.
		Rect2d rect2dBl = getRect2dBl(sl2Points);
		if (rect2dBl == null)
		{
			ErrorLog.println("SL2PointUtil::createShpData rect2dBl is null");
			return null;
		}
		
		
		File folder = sl2File.getParentFile();
		String fileName = StringUtil.getBodyName(sl2File.getName());
		// The shape file sits beside the sl2 file and uses its body name plus .shp; only its name
		// and absolute path are passed on.
		File shpFile = new File(folder, fileName+".shp");
		// Each field takes one entry in each of the four parallel arrays, advanced by ++index.
		// fieldCount must equal the number of blocks below, 11; otherwise the arrays either
		// overflow or end with empty slots.
		int fieldCount = 11;
		String[] fieldNames 	= new String[fieldCount];
		char[] fieldTypes 		= new char[fieldCount];
		int[] fieldWidths 		= new int[fieldCount];
		int[] fieldDecis		= new int[fieldCount];
		int[] indexes			= null;
		int[] mctIndexes		= null;
		int index = 0;
		// Types follow dBase codes, N for numeric and C for character, each with a width and
		// decimal places; for example, WaterDepth is N 10.3 and Easting/Northing are N 12.8.
		fieldNames[index] 	= FIELD_NAME_CHANNEL;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 5;
		fieldDecis[index]	= 0;
		fieldNames[++index] 	= FIELD_NAME_CHANNEL_;
		fieldTypes[index]	= 'C';
		fieldWidths[index]	= 254;
		fieldDecis[index]	= 0;
		fieldNames[++index] 	= FIELD_NAME_FREQUENCY;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 1;
		fieldDecis[index]	= 0;
		fieldNames[++index] 	= FIELD_NAME_DATE;
		fieldTypes[index]	= 'C';
		fieldWidths[index]	= 254;
		fieldDecis[index]	= 0;
		fieldNames[++index] 	= FIELD_NAME_WATER_DEPTH;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 10;
		fieldDecis[index]	= 3;
		fieldNames[++index] 	= FIELD_NAME_WATER_TEMP;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 10;
		fieldDecis[index]	= 3;
		fieldNames[++index] 	= FIELD_NAME_EASTING;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 12;
		fieldDecis[index]	= 8;
		fieldNames[++index] 	= FIELD_NAME_NORTHING;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 12;
		fieldDecis[index]	= 8;
		fieldNames[++index] 	= FIELD_NAME_ALTITUDE;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 10;
		fieldDecis[index]	= 3;
		fieldNames[++index] 	= FIELD_NAME_BITMASK;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 32;
		fieldDecis[index]	= 0;
		fieldNames[++index] 	= FIELD_NAME_BITMASK_POSITION;
		fieldTypes[index]	= 'N';
		fieldWidths[index]	= 1;
		fieldDecis[index]	= 0;

		// 11: ポイント
		SHPData shpData = new SHPData(11, 
				shpFile.getName(), shpFile.getAbsolutePath(), fieldNames, fieldTypes, 
				fieldWidths, fieldDecis, indexes, mctIndexes, reportable);
		shpData.setEditable();
		for (int i=0;i<sl2Points.length;i++)
		{
			short channel		= sl2Points[i].getChannel();
			int frequency		= sl2Points[i].getFrequency();
			// The date is turned into text for the 254-wide character Date field.
			String dateStr		= Util.getDateTimeSting(sl2Points[i].getDate());
			double waterDepth	= sl2Points[i].getWaterDepth();
			double waterTemp	= sl2Points[i].getWaterTemperature();
			double easting		= sl2Points[i].getDegreeL();
			double northing		= sl2Points[i].getDegreeB();
			float altitude		= sl2Points[i].getAltitude();
			// The bitmask is stored as its binary digits, so 10 becomes "1010"; an int has at most
			// 32 such digits, which matches the field width of 32.
			String bitmaskStr	= Integer.toBinaryString(sl2Points[i].getBitmask());
			boolean positionValid = sl2Points[i].isBitmask_PositionValid();
			
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeInt(FIELD_NAME_CHANNEL, channel);
			// Channels 0 to 5 get a text label in Channel_; any other value leaves that field
			// unset, while Channel still holds the number.
			switch (channel)
			{
				case 0:	// Primary (Traditional Sonar)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "0 = Primary (Traditional Sonar)");
					break;
				case 1:	// Secondary (Traditional Sonar)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "1 = Secondary (Traditional Sonar)");
					break;
				case 2:	// DSI (Downscan Imaging)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "2 = DSI (Downscan Imaging)");
					break;
				case 3:	// Sidescan (Left)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "3 = Sidescan Left");
					break;
				case 4:	// Sidescan (Right)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "4 = Sidescan Right");
					break;
				case 5:	// Sidescan (Composite)
					record.setAttributeString(FIELD_NAME_CHANNEL_, "5 = Sidescan (Composite)");
					break;
			}
			record.setAttributeInt(FIELD_NAME_FREQUENCY, frequency);
			record.setAttributeString(FIELD_NAME_DATE, dateStr);
			record.setAttributeDouble(FIELD_NAME_WATER_DEPTH, waterDepth);
			record.setAttributeDouble(FIELD_NAME_WATER_TEMP, waterTemp);
			record.setAttributeDouble(FIELD_NAME_EASTING, easting);
			record.setAttributeDouble(FIELD_NAME_NORTHING, northing);
			record.setAttributeDouble(FIELD_NAME_ALTITUDE, altitude);
			record.setAttributeString(FIELD_NAME_BITMASK, bitmaskStr);
			// Bit 0x08 of the bitmask is repeated as 1 or 0 in its own field.
			record.setAttributeInt(FIELD_NAME_BITMASK_POSITION, 
					(positionValid?1:0));

			double y;
			// isWaterDepth wins if both flags are set. With only isFromTotalDepth, totalDepth 20.0
			// and depth 3.5 give 16.5. With neither flag, the case is logged and depth is used.
			if (isWaterDepth)
			{
				y = waterDepth;
			}
			else if (isFromTotalDepth)
			{
				y = totalDepth - waterDepth;
			}
			else
			{
				ErrorLog.println("SL2PointUtil::createShpData isWaterDepth both false");
				y = waterDepth;
			}
			
			// Easting (degreeL) and northing (degreeB) become the first two coordinates, and the
			// chosen depth value becomes the third.
			record.addElement(new SHPPoint(easting, northing, y, true, true, record));
			
			// Record numbers are 1-based, so the sample at index 0 becomes record 1.
			record.setRecordNumber(i+1);
			shpData.addRecord(record);
		}
		return shpData;
	}
	
	public static Rect2d getRect2dBl(SL2Point[] sl2Point)
	{
		if (sl2Point == null)
		{
			ErrorLog.println("SL2PointUtil::getRect3dBl sl2Point is null");
			return null;
		}
		// An empty array returns the freshly constructed Rect2d with no expansion, not null.
		Rect2d rect2d = new Rect2d();
		for (int i=0;i<sl2Point.length;i++)
		{
			rect2d.expand(sl2Point[i].getDegreeL(), sl2Point[i].getDegreeB());
		}
		return rect2d;
	}
}
