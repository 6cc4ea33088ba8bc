/*
 * Holds one sample in final fields that the package-private constructor sets once and getters
 * read: channel, frequency, time, water depth and temperature, degreeL/degreeB position, altitude
 * and a bitmask.
 */
package ixdefen.file.sl2;

import java.util.Date;

public class SL2Point
{	
	private final short channel;
	private final int frequency;
	private final Date date;
	private final double waterDepth;
	private final double waterTemperature;
	private final double degreeL;
	private final double degreeB;
	private final float altitude;
	private final int bitmask;

	SL2Point(short channel, int frequency, Date date, double waterDepth, 
			double waterTemperture, double degreeL, double degreeB,
			float altitude, int bitmask)
	{
		this.channel 			= channel;
		this.frequency			= frequency;
		// The Date object is stored as given, so it is shared with the caller and getDate returns
		// that same instance.
		this.date				= date;
		this.waterDepth			= waterDepth;
		this.waterTemperature	= waterTemperture;
		this.degreeL			= degreeL;
		this.degreeB			= degreeB;
		this.altitude			= altitude;
		this.bitmask			= bitmask;
	}
	
	public short getChannel() 
	{
		return channel;
	}

	public int getFrequency() 
	{
		return frequency;
	}

	public Date getDate() 
	{
		return date;
	}

	public double getWaterDepth() 
	{
		return waterDepth;
	}

	public double getWaterTemperature() 
	{
		return waterTemperature;
	}

	public double getDegreeL() 
	{
		return degreeL;
	}

	public double getDegreeB() 
	{
		return degreeB;
	}

	public int getBitmask() 
	{
		return bitmask;
	}

	public float getAltitude() 
	{
		return altitude;
	}
	
	// Bitmask
	public boolean isBitmask_PositionValid()
	{
		// Tests bit 0x08 alone: a bitmask of 10 (binary 1010) gives true, and 7 (binary 0111)
		// gives false.
		return ((bitmask & 0x08) == 0x08);
	}
}
