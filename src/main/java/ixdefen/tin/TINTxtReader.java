package ixdefen.tin;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

/**
 * TIN(.txt)を読む(形式は TINTxtWriter を参照)。読んだ三角形から TriPointTile を作る。
 */
public class TINTxtReader implements Measurable{
	private final ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(10000);
	private volatile int progress = 0;
	private volatile boolean isCanceled = false;
	private volatile boolean isDone = false;

	public TINTxtReader(){
	}

	/**
	 * TIN(.txt)を読む。続けて読むと三角形を加える。
	 * @param isCounterclockwise 三角形を上から見て左回りにそろえる
	 * @return 読めたらtrue
	 */
	public boolean readTxtFile(String fileName, boolean isCounterclockwise, Reportable reportable){
		File file = new File(fileName);
		int before = triPointList.size();
		if(!TINTxtReaderUtil.read(file, isCounterclockwise, triPointList, reportable, this)) return false;
		if(reportable != null) reportable.reportOpen(file, "三角ポリゴン数=" + Fmt.insertComma(triPointList.size() - before));
		return true;
	}

	/** 読んだ三角形の数 */
	public int getCount(){ return triPointList.size(); }

	/** 読んだ三角形の TriPointTile。三角形が無ければnull。読み込みの終わりとする */
	public TriPointTile createTriPointTile(){
		isDone = true;
		if(triPointList.isEmpty()) return null;
		return TriPointTileUtil.createTriPointTile(triPointList);
	}

	boolean isCanceled(){ return isCanceled; }

	void setRead(long bytes, long length){
		progress = (length <= 0) ? 0 : (int)(100L * bytes / length);
	}

	@Override
	public int getProgress(){ return isDone ? 100 : Math.min(progress, 99); }

	@Override
	public String getActivity(){ return "TIN(.txt)リード " + progress + "%"; }

	@Override
	public void stopTask(){ isCanceled = true; }

	/*------------------------------ static ------------------------------*/

	/** TINTxtReaderUtil.createTriPointArray と同じ */
	public static TriPoint[] createTriPointArray(File file, Reportable reportable, boolean isCounterclockwise){
		return TINTxtReaderUtil.createTriPointArray(file, reportable, isCounterclockwise);
	}

	/** TIN(.txt)の TriPointTile(三角形は左回り)。読めないか三角形が無ければnull */
	public static TriPointTile createTriPointTile(File file, Reportable reportable){
		return createTriPointTile(new File[]{file}, (MeasurableAction)null, reportable);
	}

	/** 複数の TIN(.txt)をまとめた TriPointTile。三角形が無ければnull */
	public static TriPointTile createTriPointTile(File[] file, Reportable reportable){
		return createTriPointTile(file, (MeasurableAction)null, reportable);
	}

	/**
	 * 複数の TIN(.txt)をまとめた TriPointTile。
	 * @param measurableAction 進み具合(ファイルの数)を知らせる(nullなら知らせない)
	 */
	public static TriPointTile createTriPointTile(File[] file, MeasurableAction measurableAction, Reportable reportable){
		return TINTxtReaderUtil.createTriPointTileInRectangle(file, null, measurableAction, reportable);
	}

	/** TINTxtReaderUtil.createTriPointTileInRectangle と同じ */
	public static TriPointTile createTriPointTile(File[] file, Rect2d rect2d, MeasurableAction measurableAction, Reportable reportable){
		return TINTxtReaderUtil.createTriPointTileInRectangle(file, rect2d, measurableAction, reportable);
	}

	/**
	 * TIN(.txt)を進み具合を表示しながら読んで TriPointTile にする。
	 * @param parent 進み具合を表示する親(nullなら表示しない)
	 * @param title 進み具合の表示の題
	 */
	public static TriPointTile createTriPointTile(File file, Component parent, String title, Reportable reportable){
		TINTxtReader reader = new TINTxtReader();
		if(parent != null) new Monitor(reader, title).spawn(parent);
		boolean isRead = reader.readTxtFile(file.getAbsolutePath(), true, reportable);
		TriPointTile triPointTile = reader.createTriPointTile();
		return isRead ? triPointTile : null;
	}
}
