package ixdefen.file.ply;

import java.io.File;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 座標値クラス
 */
public class PLYVertex extends Point3d {
	/**
	 * Double.MAX_VALUE is far outside any real time reading, so a comparison against it cannot be
	 * mistaken for a measured time.
	 */
	static final double TIME_UNDEFINED = Double.MAX_VALUE;
	/* 上位クラスのSerializable定義に対する警告を出さないための対処 */
	private static final long serialVersionUID = 1L;

	private float intensityValue;
	private double timeValue;
	/**
	 * -1 in any channel means the vertex carries no colour; hasColor() checks for this.
	 */
	private short rgbR = -1;
	private short rgbG = -1;
	private short rgbB = -1;
	private String stringRow;

	/**
	 * @param x3 X
	 * @param y3 Y
	 * @param z3 Z
	 * @param intensityValue3 反射強度
	 * @param timeValue3 時刻
	 * @param rgbR 赤成分
	 * @param rgbG 緑成分
	 * @param rgbB 青成分
	 * @param stringRow PLYファイルの文字列行
	 */
	PLYVertex(final double x3, final double y3, final double z3, final float intensityValue3, final double timeValue3, final short rgbR, final short rgbG, final short rgbB, final String stringRow) {

		super(x3, y3, z3);

		intensityValue = intensityValue3;
		timeValue = timeValue3;
		this.rgbR = rgbR;
		this.rgbG = rgbG;
		this.rgbB = rgbB;

		this.stringRow = stringRow;
	}

	/**
	 * 反射強度(オリジナル)
	 * @return 反射強度(オリジナル)
	 */
	public float getIntensityValue() {
		return intensityValue;
	}

	/**
	 * 時刻
	 * @return 時刻
	 */
	public double getTimeValue() {
		return timeValue;
	}

	/**
	 * @return true:RGBすべてが0以上
	 */
	public boolean hasColor() {
		if ((rgbR >= 0) && (rgbG >= 0) && (rgbB >= 0)) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the rgbR.
	 */
	public short getRgbR() {
		return rgbR;
	}

	/**
	 * @return Returns the rgbG.
	 */
	public short getRgbG() {
		return rgbG;
	}

	/**
	 * @return Returns the rgbB.
	 */
	public short getRgbB() {
		return rgbB;
	}

	/**
	 * Writes the stored source row verbatim, so coordinate changes made by translate() do not
	 * appear in the output.
	 */
	boolean writeToFile(final File plyFile, final PrintStream outputStream, final Reportable reportable) {
		if (stringRow != null) {
			/* stringRowが有効であるなら、それをそのまま使用する */
			outputStream.println(stringRow);
			return true;
		} else {
			ErrorLog.println("PLYVertex::writeToFile stringRow is null");
			return false;
		}

	}

	/**
	 * Moves this point in place; the stored text row is left unchanged.
	 */
	public void translate(final double dx, final double dy, final double dz) {
		x += dx;
		y += dy;
		z += dz;
		return;
	}

	/**
	 * Returns null for both a null row and an empty row.
	 */
	public String[] getStringArray() {
		if (stringRow == null) {
			ErrorLog.println("PLYVertex::getStringArray stringRow is null");
			return null;
		}
		if (stringRow.length() == 0) {
			return null;
		} else {
			return StringUtil.parseSpaceToStrinng(stringRow);
		}
	}
}
