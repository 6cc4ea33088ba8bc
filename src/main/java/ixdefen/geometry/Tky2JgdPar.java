package ixdefen.geometry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     日本測地系 → 世界測地系のパッチパラメータ（TKY2JGD.par 形式）
//
//     各行：３次メッシュコード　緯度の補正量（秒）　経度の補正量（秒）
//     （数値で始まらない行は見出しとして読み飛ばす）
//     メッシュの南西端の補正量を、点を囲む４つのメッシュから双一次補間する。
//     世界測地系＝日本測地系＋補正量。
//
//=======================================================================

public class Tky2JgdPar {

	/** ３次メッシュの緯度の幅（度） */
	private static final double MESH_B = 30.0 / 3600.0;
	/** ３次メッシュの経度の幅（度） */
	private static final double MESH_L = 45.0 / 3600.0;

	/** ３次メッシュコード → {緯度の補正量, 経度の補正量}（秒） */
	private final HashMap<Integer, double[]> parameter = new HashMap<Integer, double[]>();

	/** 最後に求めた緯度の補正量（度） */
	private double differenceDegreeB = 0.0;
	/** 最後に求めた経度の補正量（度） */
	private double differenceDegreeL = 0.0;

	/**
	 * パラメータファイルを読む。読めなかった行はエラーログに出して飛ばす。
	 */
	public Tky2JgdPar(File parFile) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(parFile), "MS932"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] token = line.trim().split("\\s+");
				if (token.length < 3 || !token[0].matches("\\d{8}")) continue;
				try {
					parameter.put(Integer.valueOf(token[0]),
							new double[] { Double.parseDouble(token[1]), Double.parseDouble(token[2]) });
				} catch (NumberFormatException e) {
					ErrorLog.println("Tky2JgdPar::Tky2JgdPar line = " + line);
				}
			}
		} finally {
			reader.close();
		}
	}

	/** 南西端が (iB, iL)（３次メッシュ単位の整数座標）のメッシュコード */
	private static int getMeshCode(long iB, long iL) {
		long p = iB / 80;
		long q = (iB % 80) / 10;
		long r = iB % 10;
		long u = iL / 80;
		long v = (iL % 80) / 10;
		long w = iL % 10;
		return (int) (p * 1000000 + (u - 100) * 10000 + q * 1000 + v * 100 + r * 10 + w);
	}

	/** (B, L)（度）の補正量 {dB, dL}（度）。パラメータがなければ null */
	private double[] getShift(double degreeB, double degreeL) {
		double gb = degreeB / MESH_B;
		double gl = degreeL / MESH_L;
		long iB = (long) Math.floor(gb);
		long iL = (long) Math.floor(gl);
		if (iB < 0 || iL < 100 * 80) return null;
		double tb = gb - iB;
		double tl = gl - iL;
		double[] p00 = parameter.get(getMeshCode(iB, iL));
		double[] p01 = parameter.get(getMeshCode(iB, iL + 1));
		double[] p10 = parameter.get(getMeshCode(iB + 1, iL));
		double[] p11 = parameter.get(getMeshCode(iB + 1, iL + 1));
		if (p00 == null || p01 == null || p10 == null || p11 == null) return null;
		double[] shift = new double[2];
		for (int ii = 0; ii < 2; ii++) {
			double value = p00[ii] * (1 - tb) * (1 - tl) + p01[ii] * (1 - tb) * tl + p10[ii] * tb * (1 - tl) + p11[ii] * tb * tl;
			shift[ii] = value / 3600.0;
		}
		return shift;
	}

	/**
	 * 補正量を求める。結果は getDifferenceDegreeB/L。
	 * @param degreeB 緯度（度）
	 * @param degreeL 経度（度）
	 * @param isJgd9Tky0 true なら入力は日本測地系（世界測地系＝入力＋補正量）、
	 *   false なら入力は世界測地系（日本測地系＝入力－補正量になる補正量を反復で求める）
	 * @return 区域外なら false
	 */
	public boolean calculateShift(double degreeB, double degreeL, boolean isJgd9Tky0) {
		double[] shift = getShift(degreeB, degreeL);
		if (shift == null) return false;
		if (!isJgd9Tky0) {
			for (int ii = 0; ii < 4; ii++) {
				shift = getShift(degreeB - shift[0], degreeL - shift[1]);
				if (shift == null) return false;
			}
		}
		differenceDegreeB = shift[0];
		differenceDegreeL = shift[1];
		return true;
	}

	/** 緯度の補正量（度） */
	public double getDifferenceDegreeB() {
		return differenceDegreeB;
	}

	/** 経度の補正量（度） */
	public double getDifferenceDegreeL() {
		return differenceDegreeL;
	}
}
