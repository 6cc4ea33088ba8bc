package ixdefen.file.gsi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.vecmath.Point3d;

import com.sun.j3d.loaders.ParsingErrorException;

import ixdefen.util.EncodingSet;
import ixdefen.util.StringUtil;

/**
 * 数値地図2500 の属性のファイル(.atr)から標高点を読む。
 * <p>1行1点で「番号 x y 標高」（m単位、カンマか空白で区切る）。
 * 4列の数値がそろわない行（見出しなど）は読み飛ばす。</p>
 */
public class AtrReader {

	/**
	 * .atrファイルの標高点を gsiData に足す。
	 * @throws ParsingErrorException 読めないとき
	 */
	public void readAtrFile(String path, GsiData gsiData) throws ParsingErrorException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), EncodingSet.ENCODING_WINDOWS_31J))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = StringUtil.parseAnyToString(line, ", \t");
				if (item.length < 4) {
					continue;
				}
				if (!StringUtil.isNumberExponent(item[1]) || !StringUtil.isNumberExponent(item[2]) || !StringUtil.isNumberExponent(item[3])) {
					continue;
				}
				gsiData.addElevation(new Point3d(Double.parseDouble(item[1]), Double.parseDouble(item[2]), Double.parseDouble(item[3])));
			}
		} catch (IOException e) {
			throw new ParsingErrorException(path + " " + e.getMessage());
		}
	}
}
