package ixdefen.file.dem;

import java.io.IOException;
import java.io.LineNumberReader;

import com.sun.j3d.loaders.ParsingErrorException;

import ixdefen.util.StringUtil;

/**
 * DEMファイル(.dem)を読む。
 * <p>1行1点。カンマ、空白、タブで区切る。3列のときは「x,y,z」、
 * 4列以上のときは先頭を点番号として「番号,x,y,z」。空の行は読み飛ばす。</p>
 */
public class DEMReader {

	/**
	 * 全行を読んで demData に点を足す。
	 * @throws ParsingErrorException 数値でない列があるとき（行番号を付ける）、読めないとき
	 */
	public void read(LineNumberReader reader, DEMData demData) throws ParsingErrorException {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = StringUtil.parseAnyToString(line, ", \t");
				if (item.length == 0) {
					continue;
				}
				if (item.length < 3) {
					throw new ParsingErrorException("DEMファイルの" + reader.getLineNumber() + "行目の列数が" + item.length + "です");
				}
				int first = (item.length == 3) ? 0 : 1;
				for (int ii = first; ii < first + 3; ii++) {
					if (!StringUtil.isNumberExponent(item[ii])) {
						throw new ParsingErrorException("DEMファイルの" + reader.getLineNumber() + "行目 [" + item[ii] + "]は数値ではありません");
					}
				}
				demData.addPoint(Double.parseDouble(item[first]), Double.parseDouble(item[first + 1]), Double.parseDouble(item[first + 2]));
			}
		} catch (IOException e) {
			throw new ParsingErrorException(e.getMessage());
		}
	}
}
