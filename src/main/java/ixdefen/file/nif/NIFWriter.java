package ixdefen.file.nif;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * NIF2ファイル（.dat、シフトJISのテキスト）を書く。1行はカンマ区切りのレコードで、
 * <pre>
 *   NIF2,ファイル名
 *   SHEET,最小X,最小Y,最大X,最大Y      （図郭がないときは書かない）
 *   SCALE,縮尺の分母X,縮尺の分母Y
 *   ELEMENT,要素番号,分類コード,座標系,次元(2/3),点の数
 *   X,Y[,Z]                             （点の数だけ。次元2ならZを書かない）
 *   END
 * </pre>
 * 同じ要素番号の線分で、始点が前の線分の終点と同じものは1つの折れ線の要素にする。
 * 分類コードはDMの分類コード、DXFからは変換表のレイヤコード・キーコード・ラインタイプをまとめたもの（NIFLayer）。
 */
public class NIFWriter implements Measurable {
	/** 書くときの文字コード */
	private static final String CHARSET = "MS932";
	/** 座標の小数点以下の桁数 */
	private static final int PLACE_COORD = 3;

	/** 書いた線分の数 */
	private volatile int countDone = 0;
	/** 線分の数 */
	private volatile int countAll = 0;
	/** 書き終えたか */
	private volatile boolean isDone = false;
	/** 中止を求められたか */
	private volatile boolean isCanceled = false;

	/**
	 * NIF2ファイルを書く
	 * @param path パス
	 * @param isLimited 試用のとき true（要素の約80%だけ書く）
	 * @return 書けたとき true
	 */
	public boolean writeNifFile(String path, NIFData nifData, Reportable reportable, boolean isLimited) {
		countAll = nifData.getSegmentList().size();
		countDone = 0;
		ArrayList<ArrayList<NIFData.Segment>> elementList = nifData.createElementList();
		PrintStream wr = null;
		int countWritten = 0;
		try {
			wr = new PrintStream(new FileOutputStream(path), false, CHARSET);
			wr.print("NIF2," + nifData.getFileName() + "\r\n");
			Rect2d sheetRect = nifData.getSheetRect();
			if (sheetRect != null && sheetRect.isValid()) {
				wr.print("SHEET," + fmt(sheetRect.minX) + "," + fmt(sheetRect.minY)
				    + "," + fmt(sheetRect.maxX) + "," + fmt(sheetRect.maxY) + "\r\n");
			}
			wr.print("SCALE," + nifData.getScaleX() + "," + nifData.getScaleY() + "\r\n");
			for (int ii = 0; ii < elementList.size(); ii++) {
				if (isCanceled) {
					break;
				}
				ArrayList<NIFData.Segment> element = elementList.get(ii);
				countDone += element.size();
				if (!Util.isLicense80Output(ii, isLimited)) {
					continue;
				}
				writeElement(element, wr);
				countWritten++;
			}
			wr.print("END\r\n");
			wr.flush();
			if (wr.checkError()) {
				reportable.report(4, path + " が書き込めません");
				return false;
			}
		} catch (IOException e) {
			ErrorLog.println("NIFWriter::writeNifFile " + e);
			reportable.report(4, path + " が書き込めません " + e.getMessage());
			return false;
		} finally {
			if (wr != null) {
				wr.close();
			}
			isDone = true;
		}
		if (isCanceled) {
			reportable.report(4, path + " 中止しました");
			return false;
		}
		String note = "要素の数=" + Fmt.insertComma(countWritten);
		if (isLimited) {
			note += " / " + Fmt.insertComma(elementList.size()) + " (ライセンスがないので一部だけ)";
		}
		reportable.reportSave(new java.io.File(path), note);
		return true;
	}

	private static void writeElement(ArrayList<NIFData.Segment> element, PrintStream wr) {
		NIFData.Segment first = element.get(0);
		int count = element.size() + 1;
		wr.print("ELEMENT," + first.id + "," + first.code + "," + first.coordinateSystem + "," + (first.is3D ? 3 : 2) + "," + count + "\r\n");
		writeCoord(first.x0, first.y0, first.z0, first.is3D, wr);
		for (NIFData.Segment segment : element) {
			writeCoord(segment.x1, segment.y1, segment.z1, first.is3D, wr);
		}
	}

	private static void writeCoord(double x, double y, double z, boolean is3D, PrintStream wr) {
		wr.print(fmt(x) + "," + fmt(y) + (is3D ? "," + fmt(z) : "") + "\r\n");
	}

	private static String fmt(double value) {
		return Fmt.fmt(value, PLACE_COORD);
	}

	public int getProgress() {
		if (isDone || isCanceled) {
			return 100;
		}
		if (countAll <= 0) {
			return 0;
		}
		return Math.min(99, (int) ((long) countDone * 100 / countAll));
	}

	public String getActivity() {
		return countDone + " / " + countAll;
	}

	public void stopTask() {
		isCanceled = true;
	}
}
