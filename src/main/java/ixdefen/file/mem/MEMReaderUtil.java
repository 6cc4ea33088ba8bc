package ixdefen.file.mem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.util.EncodingSet;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 数値地図50mメッシュ(標高)のファイル(.mem)を読む。
 * <ul>
 * <li>1行目はヘッダ。先頭6桁が2次メッシュコード。
 * <li>2行目からはデータ。先頭3桁がレコード番号（南端の行が000、北へ1ずつ増える）、
 *     続いて西から東へ標高が5桁ずつ（0.1m単位、-9999は標高なし）。
 * <li>2次メッシュを緯度方向・経度方向とも200等分した格子。
 * </ul>
 */
public class MEMReaderUtil {

	/** 格子の数（緯度方向・経度方向とも） */
	static final int GRID_COUNT = 200;
	static final int WIDTH_RECORD_NUMBER = 3;
	static final int WIDTH_VALUE = 5;

	/**
	 * .memファイルを読む。
	 * @return 読んだデータ、読めないときはレポートしてnull
	 */
	public static MEMData readMemFile(File file, Reportable reportable) {
		double[][] elevation = new double[GRID_COUNT][GRID_COUNT];
		for (int row = 0; row < GRID_COUNT; row++) {
			java.util.Arrays.fill(elevation[row], Double.NaN);
		}
		String meshCode;
		BLMeshCode mesh;
		int countRecord = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), EncodingSet.ENCODING_WINDOWS_31J))) {
			String header = reader.readLine();
			if (header == null || header.length() < 6 || !StringUtil.isIntegerNumber(header.substring(0, 6))) {
				reportable.report(4, file.getAbsolutePath() + " ヘッダに2次メッシュコードがありません");
				return null;
			}
			meshCode = header.substring(0, 6);
			mesh = BLMeshCodeUtil.createMesh(meshCode);
			if (mesh == null) {
				reportable.report(4, file.getAbsolutePath() + " 2次メッシュコード[" + meshCode + "]が正しくありません");
				return null;
			}
			String line;
			int lineNumber = 1;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().length() == 0) {
					continue;
				}
				String recordString = (line.length() >= WIDTH_RECORD_NUMBER) ? line.substring(0, WIDTH_RECORD_NUMBER).trim() : line.trim();
				if (!StringUtil.isIntegerNumber(recordString)) {
					reportable.report(4, file.getAbsolutePath() + " " + lineNumber + "行目のレコード番号[" + recordString + "]が数値ではありません");
					return null;
				}
				int row = Integer.parseInt(recordString);
				if (row < 0 || row >= GRID_COUNT) {
					reportable.report(4, file.getAbsolutePath() + " " + lineNumber + "行目のレコード番号" + row + "は範囲外です");
					return null;
				}
				for (int col = 0; col < GRID_COUNT; col++) {
					int start = WIDTH_RECORD_NUMBER + col * WIDTH_VALUE;
					if (start + WIDTH_VALUE > line.length()) {
						break;
					}
					String value = line.substring(start, start + WIDTH_VALUE).trim();
					if (!StringUtil.isIntegerNumber(value)) {
						reportable.report(4, file.getAbsolutePath() + " " + lineNumber + "行目の" + (col + 1) + "番目の標高[" + value + "]が数値ではありません");
						return null;
					}
					int decimeter = Integer.parseInt(value);
					if (decimeter != MEMData.NO_DATA) {
						elevation[row][col] = decimeter / 10.0;
					}
				}
				countRecord++;
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return null;
		}
		MEMData memData = new MEMData(mesh.getMinB(), mesh.getMinL(),
			(mesh.getMaxB() - mesh.getMinB()) / GRID_COUNT, (mesh.getMaxL() - mesh.getMinL()) / GRID_COUNT, elevation);
		reportable.reportOpen(file, "2次メッシュコード=" + meshCode + " レコード数=" + countRecord
			+ " 標高がある点数=" + Fmt.insertComma(memData.getValidCount()));
		return memData;
	}
}
