/*
 * Wraps the UniversalDetector to guess a Charset, either from a whole stream or from a prefix of a
 * byte array. Each call creates, feeds, finishes and resets its own detector, so calls share no
 * state.
 */
package ixdefen.file.shp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 文字コード自動判別 Universal Encoding Detector を使用する
 */
public class DBFReaderUtil {
	public static Charset getCharsetName(InputStream in) throws IOException {
		byte[] buf = new byte[4096];
		UniversalDetector detector = new UniversalDetector(null);
		int nread;
		// read runs before isDone is tested, so once detection finishes one more buffer may be
		// read but not fed.
		while ((nread = in.read(buf)) > 0 && !detector.isDone()) {
			detector.handleData(buf, 0, nread);
		}
		detector.dataEnd();

		String encoding = detector.getDetectedCharset();
		detector.reset();
		if(encoding!=null){
			return Charset.forName(encoding);
		}
		// When nothing is detected the JVM's file.encoding property is used, so this overload does
		// not return null itself.
		return Charset.forName(System.getProperty("file.encoding"));
	}

	/**
	 * Uses only the first size bytes, copying them when the array is longer, and returns null when
	 * no guess is made.
	 */
	public static Charset getCharsetName(byte[] data, int size){
		byte[] minData;
		if(data.length!=size){
			minData=new byte[size];
			for(int i=0; i<size; i++){
				minData[i]=data[i];
			}
		} else {
			minData=data;
		}
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(minData, 0, minData.length);
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		detector.reset();
		if(encoding!=null){
			return Charset.forName(encoding);
		}
		return null;
	}

}
