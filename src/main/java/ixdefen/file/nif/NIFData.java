package ixdefen.file.nif;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;

/**
 * NIF2ファイルに書く内容。図郭と縮尺、線分（要素番号・分類コード・座標系・両端の座標）を集める。
 */
public class NIFData
{
	private String fullName;
	private String fileName;
	private Rect2d sheetRect = null;
	private int scaleX = 0;
	private int scaleY = 0;
	/** 線分 */
	private ArrayList<Segment> segmentList = new ArrayList<Segment>();

	/**
	 * 線分１本
	 */
	static class Segment
	{
		final int id;
		final long code;
		final int coordinateSystem;
		final double x0, y0, z0, x1, y1, z1;
		final boolean is3D;

		Segment(int id, long code, int coordinateSystem,
			double x0, double y0, double z0, double x1, double y1, double z1, boolean is3D)
		{
			this.id = id;
			this.code = code;
			this.coordinateSystem = coordinateSystem;
			this.x0 = x0; this.y0 = y0; this.z0 = z0;
			this.x1 = x1; this.y1 = y1; this.z1 = z1;
			this.is3D = is3D;
		}
	}

	/**
	 * @param fullName 書くファイルのパス
	 * @param fileName 書くファイルの名前
	 */
	public NIFData(String fullName, String fileName)
	{
		this.fullName = fullName;
		this.fileName = fileName;
	}

	/** 図郭 */
	public void setSheetRect(Rect2d sheetRect)
	{
		this.sheetRect = (sheetRect == null) ? null : (Rect2d)sheetRect.clone();
	}

	/**
	 * 縮尺の分母
	 * @param scaleX 横
	 * @param scaleY 縦
	 */
	public void setScale(int scaleX, int scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * 線分を加える
	 * @param id 要素の番号
	 * @param code 分類コード
	 * @param coordinateSystem 座標系の番号
	 * @param is3D 標高を持つとき true
	 */
	public void addPolyline(int id, long code, int coordinateSystem,
		double x0, double y0, double z0, double x1, double y1, double z1, boolean is3D)
	{
		segmentList.add(new Segment(id, code, coordinateSystem, x0, y0, z0, x1, y1, z1, is3D));
	}

	String getFullName(){ return fullName; }
	String getFileName(){ return fileName; }
	Rect2d getSheetRect(){ return sheetRect; }
	int getScaleX(){ return scaleX; }
	int getScaleY(){ return scaleY; }
	ArrayList<Segment> getSegmentList(){ return segmentList; }
}
