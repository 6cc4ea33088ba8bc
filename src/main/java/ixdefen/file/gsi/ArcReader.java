package ixdefen.file.gsi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.sun.j3d.loaders.ParsingErrorException;

import ixdefen.geometry.Polyline2d;
import ixdefen.util.EncodingSet;
import ixdefen.util.StringUtil;

/**
 * 数値地図2500 の線のファイル(.arc)を読む。
 * <p>線ごとに、「L」で始まる行（L、線の番号、点数）の後に点数だけ座標の行（x y、m単位）が続く。
 * 列はカンマか空白で区切る。Lの行の前の行（ヘッダ）は読み飛ばす。</p>
 */
public class ArcReader {

	/**
	 * .arcファイルの線を gsiData に足す。
	 * @throws ParsingErrorException 読めない、点数や座標が正しくないとき
	 */
	public void readArcFile(String path, GsiData gsiData) throws ParsingErrorException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), EncodingSet.ENCODING_WINDOWS_31J))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				String[] item = StringUtil.parseAnyToString(line, ", \t");
				if (item.length == 0 || !item[0].equalsIgnoreCase("L")) {
					continue;
				}
				if (item.length < 3 || !StringUtil.isIntegerNumber(item[2])) {
					throw new ParsingErrorException(path + " " + lineNumber + "行目 線の点数がありません");
				}
				int count = Integer.parseInt(item[2]);
				Polyline2d polyline2d = new Polyline2d(Math.max(count, 1));
				for (int ii = 0; ii < count; ii++) {
					line = reader.readLine();
					lineNumber++;
					String[] xy = (line == null) ? new String[0] : StringUtil.parseAnyToString(line, ", \t");
					if (xy.length < 2 || !StringUtil.isNumberExponent(xy[0]) || !StringUtil.isNumberExponent(xy[1])) {
						throw new ParsingErrorException(path + " " + lineNumber + "行目 線の座標が正しくありません");
					}
					polyline2d.add(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				}
				if (polyline2d.npoints >= 2) {
					gsiData.addArc(polyline2d);
				}
			}
		} catch (IOException e) {
			throw new ParsingErrorException(path + " " + e.getMessage());
		}
	}
}
