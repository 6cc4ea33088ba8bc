package ixdefen.tin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;

/**
 * TIN(.txt)を書く。１行に１つの三角形を書く。
 * <ul>
 * <li>9列: x0,y0,z0,x1,y1,z1,x2,y2,z2</li>
 * <li>10列(先頭が分類コード): 分類コード,x0,y0,z0,x1,y1,z1,x2,y2,z2</li>
 * </ul>
 * 座標は小数3桁。ライセンスが無い場合は５つに１つの三角形を書かない(約80%を保存)。
 */
public class TINTxtWriter implements Measurable{
	/** 座標の小数の桁数 */
	static final int DECIMAL_PLACE = 3;

	private final ArrayList triPointList;
	private volatile int progress = 0;
	private volatile boolean isCanceled = false;
	private volatile boolean isDone = false;

	/**
	 * @param triPointList TriPoint のリスト
	 */
	public TINTxtWriter(ArrayList triPointList){
		this.triPointList = triPointList;
	}

	/**
	 * 9列の TIN(.txt)を書く。
	 * @param isCounterclockwise 三角形を上から見て左回りにそろえる
	 * @param isAppend ファイルの後に追加する
	 * @param isLimited 約80%だけ書く(ライセンスが無い場合)
	 * @return 書けたらtrue
	 */
	public boolean writeTxtFile(String fileName, boolean isCounterclockwise, boolean isAppend,
			LandReport landReport, boolean isLimited){
		return writeTxtFile(fileName, isCounterclockwise, isAppend, false, landReport, isLimited);
	}

	/**
	 * TIN(.txt)を書く。
	 * @param isCounterclockwise 三角形を上から見て左回りにそろえる
	 * @param isAppend ファイルの後に追加する
	 * @param isFirstClassCode 先頭列に分類コード(TriPoint のレイヤ)を書く10列にする
	 * @param isLimited 約80%だけ書く(ライセンスが無い場合)
	 * @return 書けたらtrue
	 */
	public boolean writeTxtFile(String fileName, boolean isCounterclockwise, boolean isAppend,
			boolean isFirstClassCode, LandReport landReport, boolean isLimited){
		isDone = false;
		int size = triPointList.size();
		try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(new File(fileName), isAppend), StandardCharsets.UTF_8))){
			StringBuilder sb = new StringBuilder(160);
			for(int ii = 0; ii < size; ii++){
				if(isCanceled) return false;
				progress = (int)(100L * ii / Math.max(size, 1));
				if(isLimited && ii % 5 == 4) continue;
				TriPoint triPoint = (TriPoint)triPointList.get(ii);
				Point3d p0 = triPoint.apex0;
				Point3d p1 = triPoint.apex1;
				Point3d p2 = triPoint.apex2;
				if(isCounterclockwise && TriPointTile.area2D(triPoint) < 0.0){
					p1 = triPoint.apex2;
					p2 = triPoint.apex1;
				}
				sb.setLength(0);
				if(isFirstClassCode) sb.append(triPoint.getLayer()).append(',');
				append(sb, p0).append(',');
				append(sb, p1).append(',');
				append(sb, p2);
				writer.write(sb.toString());
				writer.newLine();
			}
		}catch(IOException e){
			ErrorLog.println("TINTxtWriter::writeTxtFile " + e);
			if(landReport != null) landReport.report(4, fileName + " を保存できません " + e.getMessage());
			return false;
		}finally{
			isDone = true;
		}
		return true;
	}

	private static StringBuilder append(StringBuilder sb, Point3d p){
		return sb.append(Fmt.fmt(p.x, DECIMAL_PLACE)).append(',')
			.append(Fmt.fmt(p.y, DECIMAL_PLACE)).append(',')
			.append(Fmt.fmt(p.z, DECIMAL_PLACE));
	}

	@Override
	public int getProgress(){
		return isDone ? 100 : Math.min(progress, 99);
	}

	@Override
	public String getActivity(){
		return "TIN(.txt)保存 " + progress + "%";
	}

	@Override
	public void stopTask(){
		isCanceled = true;
	}
}
