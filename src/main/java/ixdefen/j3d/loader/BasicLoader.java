package ixdefen.j3d.loader;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.LoaderBase;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;

/**
 * 行を読むローダの基底。ファイル・URL・Reader を LineNumberReader にして派生クラスへ渡す。
 */
public abstract class BasicLoader extends LoaderBase {

	/**
	 * 行を読んでシーンを作る
	 * @param lineNumberReader 読む行
	 * @return シーン
	 */
	protected abstract Scene load(LineNumberReader lineNumberReader)
		throws FileNotFoundException, IncorrectFormatException, ParsingErrorException;

	@Override
	public Scene load(String fileName)
		throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		LineNumberReader lineNumberReader = new LineNumberReader(new BufferedReader(new FileReader(fileName)));
		try {
			return load(lineNumberReader);
		} finally {
			close(lineNumberReader);
		}
	}

	@Override
	public Scene load(URL url)
		throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		LineNumberReader lineNumberReader;
		try {
			lineNumberReader = new LineNumberReader(new InputStreamReader(url.openStream()));
		} catch (IOException e) {
			throw new FileNotFoundException(url.toString());
		}
		try {
			return load(lineNumberReader);
		} finally {
			close(lineNumberReader);
		}
	}

	@Override
	public Scene load(Reader reader)
		throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		return load(new LineNumberReader(reader));
	}

	private static void close(Reader reader) {
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
