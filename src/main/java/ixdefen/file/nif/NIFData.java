package ixdefen.file.nif;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;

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

	/**
	 * 線分を要素（折れ線）に分ける。同じ要素番号・分類コード・次元で、始点が前の線分の終点と同じ線分は前と同じ要素
	 * @return 要素ごとの線分
	 */
	ArrayList<ArrayList<Segment>> createElementList()
	{
		ArrayList<ArrayList<Segment>> elementList = new ArrayList<ArrayList<Segment>>();
		ArrayList<Segment> element = null;
		for (Segment segment : segmentList) {
			Segment first = (element == null) ? null : element.get(0);
			Segment last = (element == null) ? null : element.get(element.size() - 1);
			if (element == null || segment.id != first.id || segment.code != first.code || segment.is3D != first.is3D
			    || segment.x0 != last.x1 || segment.y0 != last.y1 || segment.z0 != last.z1) {
				element = new ArrayList<Segment>();
				elementList.add(element);
			}
			element.add(segment);
		}
		return elementList;
	}

	/**
	 * 図郭と要素（折れ線）をチェックリストに加える
	 * @return 加えた要素の数
	 */
	public int addToCheckInfo(CheckInfo checkInfo)
	{
		if (sheetRect != null && sheetRect.isValid()) {
			Polyline3d box = sheetRect.createPolyline3d();
			checkInfo.addInfo(checkInfo.size() + 1, fileName + " 図郭 縮尺=1/" + scaleX, box, box.getFirstPoint(), box);
		}
		ArrayList<ArrayList<Segment>> elementList = createElementList();
		for (ArrayList<Segment> element : elementList) {
			Segment first = element.get(0);
			Polyline3d polyline3d = new Polyline3d(element.size() + 1);
			polyline3d.add(first.x0, first.y0, first.z0);
			for (Segment segment : element) {
				polyline3d.add(segment.x1, segment.y1, segment.z1);
			}
			checkInfo.addInfo(checkInfo.size() + 1, fileName + " 要素番号=" + first.id + " 分類コード=" + first.code
			    + " 座標系=" + first.coordinateSystem + " 点の数=" + polyline3d.size(),
			    polyline3d, new Point3d(first.x0, first.y0, first.z0), polyline3d);
		}
		return elementList.size();
	}

	String getFullName(){ return fullName; }
	String getFileName(){ return fileName; }
	Rect2d getSheetRect(){ return sheetRect; }
	int getScaleX(){ return scaleX; }
	int getScaleY(){ return scaleY; }
	ArrayList<Segment> getSegmentList(){ return segmentList; }
}
