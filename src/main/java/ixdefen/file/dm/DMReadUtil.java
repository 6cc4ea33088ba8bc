/*
 * Reads DM files as fixed records of 84 data bytes followed by CR LF. isDmFileUTF8 validates each
 * record's length and line ending, reads the version byte from the first record only, and looks
 * for the first record whose character set, taken from the record by DBFReaderUtil.getCharsetName,
 * is UTF-8. Problems are reported through the Reportable at level 4 and give -1. byte2FullString
 * turns a byte range of a record into text, either as JIS by wrapping it in escape sequences or as
 * Windows-31J.
 */
package ixdefen.file.dm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import ixdefen.file.shp.DBFReaderUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DMReadUtil
{

    /**
     * 1行のデータ部分のバイト数。直後に改行コード(CR LF)が続く。
     */
    private static final int BYTE_LENGTH_84 = 84;
    /**
     * 改行コードまで含めた1行のバイト数86(84+2)。
     */
    private static final int BYTE_LENGTH_86 = 86;

    /**
     * JISコードへの変換に必要なエスケープシーケンス<br>
     * 漢字２バイト部分
     */
    private static final byte[] JIS_2BYTE = { 0x1b, 0x24, 0x42 };
    /**
     * JISコードへの変換に必要なエスケープシーケンス<br>
     * ＡＳＣＩＩ部分
     */
    private static final byte[] JIS_ASCII = { 0x1b, 0x28, 0x42 };

    /**
     * DMファイルをBufferedInputStreamで読み込む。<br>
     * 各行の84バイト目以降のキャラクタコードを順にチェックし、UTF8の行を探す。
     * @param inFile
     * @param reportable
     * @return キャラクタコードがUTF8である最初の行の番号(0始まり)。
     * 見つからない場合、またはエラーの場合は-1。
     */
    public static int isDmFileUTF8(File inFile, Reportable reportable) {
    	
    	int isUTF8 = -1;
        
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(inFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            DataInputStream in = new DataInputStream(bufferedInputStream);

            // One buffer holds a whole record including CR LF, and it is reused for every read.
            byte[] bufByte = new byte[DMReadUtil.BYTE_LENGTH_86]; // 84+2

            int ii = 0;
            // Each pass reads one record. ii is the zero-based record index, while messages show
            // ii + 1.
            do {
                int countSize = in.read(bufByte);

                if (countSize < 0) {
                    // end
                    break;
                }

                // A short read ends the scan with a report. Because the loop breaks as soon as a
                // UTF-8 record is found, reaching here leaves the result at -1.
                if (countSize < DMReadUtil.BYTE_LENGTH_86) {
                    Chk.wrt("DMReadUtil::isDmFileUTF8 count = " + countSize + " for ii = " + ii);
                    reportable.report(4, inFile.getAbsolutePath() + " " + (ii + 1) + "行が" + DMReadUtil.BYTE_LENGTH_86
                            + "(84+2)バイトではありません");
                    break;
                }

                // Index 84 is the 85th byte and index 85 the 86th; they must be CR and LF.
                if (bufByte[DMReadUtil.BYTE_LENGTH_84] != 0xd) { //'CR'
                    reportable.report(4, inFile.getAbsolutePath() + " " + (ii + 1) + "行の"
                            + (DMReadUtil.BYTE_LENGTH_84 + 1) + "バイトがCRではありません");
                    break;
                }
                if (bufByte[DMReadUtil.BYTE_LENGTH_84 + 1] != 0xa) { //'LF'
                    reportable.report(4, inFile.getAbsolutePath() + " " + (ii + 1) + "行の"
                            + (DMReadUtil.BYTE_LENGTH_84 + 2) + "バイトがLFではありません");
                    break;
                }
                
                // The version is checked only on the first record, at byte index 67. Any unknown
                // byte or any version other than "2" stops the scan with -1. Example: 0x31 maps to
                // "1", which breaks.
                if (ii == 0) {
                    String versionString = null;
                    byte byteVersion = bufByte[67];
                    switch (byteVersion) {
                        case 0x20: {
                            versionString = " ";
                            break;
                        }
                        case 0x30: {
                            versionString = "0";
                            break;
                        }
                        case 0x31: {
                            versionString = "1";
                            break;
                        }
                        case 0x32: {
                            versionString = "2";
                            break;
                        }
                        default: {
                            reportable.report(4, inFile.getAbsolutePath() + " DMのバージョンが特定できません");
                            ErrorLog.println("DMReadUtil::isDmFileUTF8 byteVersion = " + byteVersion);
                        }
                    }
                    if (versionString != null) {
                        // バージョン2以外はUTF8ではない
                        if (versionString.compareTo("2") != 0) {
                            // not UTF8
                            break;
                        }
                    } else {
                        // not UTF8
                        break;
                    }
                }

                // The charset is obtained from the record buffer together with the 84-byte data
                // length.
                Charset charSet = DBFReaderUtil.getCharsetName(bufByte, DMReadUtil.BYTE_LENGTH_84);
                
                if (charSet != null) {
                    // The name is compared ignoring case, so "utf-8" also matches.
                    if (charSet.toString().compareToIgnoreCase("UTF-8") == 0) {
                    	// The first matching record wins. Example: if record 3 is the first
                    	// reported as UTF-8, 3 is returned.
                    	isUTF8 = ii;
                    	Chk.wrt("DMReadUtil::isDmFileUTF8 OK ii = " + ii);
                    	break;
                    }
                }
                
                ii++;
            } while (true);

            // Closing the DataInputStream also closes the buffered and file streams it wraps.
            in.close();

            return isUTF8;
            
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            reportable.report(4, inFile.getAbsolutePath() + " 開くことができません");
            return -1;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            reportable.report(4, inFile.getAbsolutePath() + " 読み込みに失敗しました");
            try {
                // FileNotFoundException is caught separately above, so by this point the file
                // stream was opened and is not null.
                fileInputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * byte配列から文字列を生成する。<br>
     * jisの場合、JIS_2BYTE と JIS_ASCIIエスケープシーケンスを最初と最後につけたbyte配列からJISとして生成する。
     * それ以外はWindows-31Jとして生成する。
     * @param v
     * @param offset
     * @param length
     * @param jis
     * @return
     */
    static final String byte2FullString(byte[] v, int offset, int length, boolean jis) {
        try {
            if (jis) {
                // Two 3-byte escape sequences surround the data. Example: length 10 gives a
                // 16-byte buffer of 3 escape bytes, 10 copied bytes and 3 escape bytes.
                byte[] buf = new byte[length + 2 * 3];
                int ii = 0;
                buf[ii++] = DMReadUtil.JIS_2BYTE[0];
                buf[ii++] = DMReadUtil.JIS_2BYTE[1];
                buf[ii++] = DMReadUtil.JIS_2BYTE[2];
                for (int jj = offset, kk = 0; kk < length; jj++, kk++) {
                    buf[ii++] = v[jj];
                }
                buf[ii++] = DMReadUtil.JIS_ASCII[0];
                buf[ii++] = DMReadUtil.JIS_ASCII[1];
                buf[ii++] = DMReadUtil.JIS_ASCII[2];
                return StringUtil.newFromJisBytes(buf);
            }
            // Without jis the bytes are decoded directly as Windows-31J.
            return new String(v, offset, length, Util.ENCODING_WINDOWS_31J);
        } catch (UnsupportedEncodingException uee) {
            ErrorLog.println("DMReadUtil::byte2FullString UnsupportedEncodingException");
            // If the encoding is unsupported, the bytes are decoded with the platform default
            // charset.
            return new String(v, offset, length);
        }
    }

}
