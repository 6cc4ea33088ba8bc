/*
 * Reads a PLY 1.0 point cloud, in ASCII or binary little-endian form, into a PLYData of vertices.
 * readPlyFile opens the file as text, and readHeader parses every line up to end_header into a
 * PLYHeader while storing the time and colour column positions and the x coordinate width in
 * instance fields. The ASCII path keeps reading vertex lines from the same reader. The binary path
 * closes it, reopens the file as bytes and skips the header by its byte length before decoding
 * fixed-width fields in header order. The RGB minimum and maximum fields are never reset, so they
 * build up over every read on one instance, and reportRgbMinMax reports them.
 */
package ixdefen.file.ply;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ****************************************************************************************************************
 * PLY ファイルの読込みを行う。
 * PLY 1.0
 *
 * <PRE>
 * [ASCIIの場合]
 * ply
 * format ascii 1.0
 * element vertex 30818449
 * property double x
 * property double y
 * property double z
 * property float time
 * end_header
 * 50768.902 56436.403 17.796         0.66731003
 * [途中略]
 * 55595.914 56744.439 37.435         0.66731018
 *
 * [バイナリの場合]
 * ply
 * format binary_little_endian 1.0
 * element vertex 999047
 * property float x
 * property float y
 * property float z
 * property float intensity
 * property double time
 * property uchar red
 * property uchar green
 * property uchar blue
 * end_header
 * [バイナリデータ]
 * </PRE>
 **/
public class PLYReader extends MeasurableReader {

	/**
	 * [COORDINATE_XYZ_XYZ] 座標系　点群をそのまま
	 * <pre>
	 *   Y
	 *   |
	 *   |
	 *    -- X
	 *  Z
	 *  |
	 *   -- Y
	 * </pre>
	 */
	public static final int COORDINATE_XYZ_XYZ = 0;

	/**
	 * [COORDINATE_XYZ_XY_YX_MINUS_Z] 座標系　Y-X  Z反転
	 * <pre>
	 *   X
	 *   |
	 *   |
	 *    -- Y
	 *   Z
	 *   |
	 *   |
	 *    -- Y
	 * </pre>
	 */
	public static final int COORDINATE_XYZ_XY_YX_MINUS_Z = 1;

	/**
	 * Matched against the whole second header line, ignoring case, so trailing text makes the
	 * header unsupported.
	 */
	private static final String FORMAT_ASCII_1_0 = "format ascii 1.0";

	/**
	 * Matched only as a case-sensitive prefix of the second line; any other format, such as
	 * big-endian binary, is rejected.
	 */
	private static final String FORMAT_BINARY_LITTLE_ENDIAN_1_0 = "format binary_little_endian 1.0";

	/**
	 * Matched anywhere in a line, not only as the whole line.
	 */
	private static final String END_HEADER = "end_header";
	/**
	 * Matched as a prefix; the vertex count is the third space-separated token.
	 */
	private static final String ELEMENT_VERTEX = "element vertex";
	/**
	 * Prefix of comment lines, used only by readHeader_backup to skip comments after the format
	 * line.
	 */
	private static final String ELEMENT_COMMENT = "comment";

	/**
	 * [xyz_is_float] XYZがfloatなら true、doubleなら false
	 */
	private boolean xyz_is_float = true;

	/**
	 * [columnTime] 時刻のカラム位置  0が属性、1が属性, 2=時刻 ・・・
	 */
	private int columnTime = -1;

	/**
	 * [columnDiffuseRed] 赤のカラム位置
	 */
	private int columnDiffuseRed = -1;

	/**
	 * [columnDiffuseGreen] 緑のカラム位置
	 */
	private int columnDiffuseGreen = -1;

	/**
	 * [columnDiffuseBlue] 青のカラム位置
	 */
	private int columnDiffuseBlue = -1;

	/**
	 * [intensityMin] Intensityの最小値 付加情報にIntensityが無ければ -1
	 */
	private float intensityMin = -1.0f;

	/**
	 * [intensityMax] Intensityの最大値 付加情報にIntensityが無ければ -1
	 */
	private float intensityMax = -1.0f;

	/**
	 * [rgbMinR] RGBのRの最小値 付加情報がなければ初期値のまま。
	 */
	private short rgbMinR = Short.MAX_VALUE;
	/**
	 * Green and blue minimums follow the same rule as red: they start at Short.MAX_VALUE so the
	 * first value read replaces them.
	 */
	private short rgbMinG = Short.MAX_VALUE;
	private short rgbMinB = Short.MAX_VALUE;

	/**
	 * [rgbMaxR] RGBのRの最大値 付加情報がなければ初期値のまま。
	 */
	private short rgbMaxR = Short.MIN_VALUE;
	/**
	 * Maximums start at Short.MIN_VALUE; if no colour is ever read they stay there, and
	 * reportRgbMinMax uses that to skip the channel.
	 */
	private short rgbMaxG = Short.MIN_VALUE;
	private short rgbMaxB = Short.MIN_VALUE;


	/**
	 * ****************************************************************************************************************
	 * [f] PLY (拡張子が .ply の点群ファイル) の読み込みを行う。
	 *
	 * @param file                 :PLYファイル
	 * @param coordinateType       :座標系 COORDINATE_XYZ_XYZ ・・・ X-Y-Z そのまま  COORDINATE_XYZ_XY_YX_MINUS_Z ・・・[X,Y]=[Y,X] & Z-反転
	 * @param keepRowString        :元の文字列を保管するか
	 * @param reportable           :途中経過、結果報告をする
	 * @param parentComponentParam :ファイルオープンプログレスバーを表示する親コンポーネント
	 */
	public PLYData readPlyFile(File file, int coordinateType, boolean keepRowString, Reportable reportable, Component parentComponentParam) {
		String filePath = file.getAbsolutePath();
		try {
			// This stream and the readers built on it serve the header and the ASCII vertices; the
			// binary path opens its own stream.
			FileInputStream fileInputStream = new FileInputStream(file);
			ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(parentComponentParam, "リード " + filePath, fileInputStream);
			InputStreamReader inputStreamReader = new InputStreamReader(progressMonitorInputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			// The header must be read first, because it sets columnTime, the colour columns and
			// xyz_is_float, which both vertex readers use.
			PLYHeader plyHeader = this.readHeader(file, bufferedReader, reportable);
			if (plyHeader == null) {
				bufferedReader.close();
				return null;
			}

			PLYVertex[] plyVertex = null;
			int vertexSize = plyHeader.getVertexSize();    // vertex数
			// For example, a 1,000-byte file declaring 5,000 vertices is rejected here before a
			// 5,000-entry array is allocated.
			if (vertexSize < 0 || vertexSize > file.length()) {        // 1つのvertexは1バイト以上を占めるので、ファイルサイズを超える数はあり得ない
				reportable.report(4, filePath + "　vertexの数 " + vertexSize + " が不正です");
				ErrorLog.println("PLYReader::readPlyFile invalid vertexSize=" + vertexSize);
				bufferedReader.close();
				return null;
			}
			// ASCII vertices continue on the same BufferedReader, which is positioned at the line
			// after end_header.
			if (plyHeader.isAscii()) {
				// With a vertex count of zero, plyVertex stays null, so an ASCII file with no
				// vertices ends in a null result.
				if (vertexSize > 0) {
					try {
						plyVertex = this.readVertexAscii(file, coordinateType, keepRowString, bufferedReader, plyHeader, vertexSize, reportable);
					} catch (RuntimeException e) {
						// Catches errors from malformed rows, such as an index past the end of a
						// short token array or a parse failure. plyVertex then stays null and the
						// method returns null.
						ErrorLog.println("PLYReader::readPlyFile RuntimeException " + e);
					}
				}
				bufferedReader.close();

			} else {
				// BufferedReader reads ahead and decodes characters, so its byte position after
				// the header is unknown; the binary reader reopens the file and skips the header
				// by byte count instead.
				bufferedReader.close();
				// Unlike the ASCII path, a zero count here gives an empty array, which is not
				// null, so a PLYData with no vertices is returned.
				plyVertex = this.readVertexBinary(file, coordinateType, plyHeader, vertexSize, reportable, parentComponentParam);
			}

			String sizeString = "";

			if (plyVertex != null) {
				sizeString += "vertexの数=" + Fmt.insertComma(plyVertex.length);
				reportable.reportOpen(file, sizeString);

				PLYData plyData = new PLYData(plyHeader, plyVertex);

				// Intensityがあれば、レンジを伝える
				if (plyHeader.isAscii() && plyHeader.getColumnIntensity() >= 0) {
					// Only readVertexAscii updates intensityMin and intensityMax, so binary files
					// never pass an intensity range here.
					plyData.setIntensity(this.intensityMin, this.intensityMax);
				}
				return plyData;

			} else {
				ErrorLog.println("PLYReader::readPlyFile plyVertex is null");
				return null;
			}

		} catch (IOException e) {
			// Reached when the file cannot be opened or a close fails; readHeader handles its own
			// read errors and returns null.
			ErrorLog.println("PLYReader::readPlyFile IOException " + e);
			return null;
		}
	}


	/**
	 * ****************************************************************************************************************
	 * [f] ヘッダを読む
	 * PLY 1.0
	 *
	 * <PRE>
	 * ply
	 * format ascii 1.0
	 * element vertex 2970640
	 * property float x
	 * property float y
	 * property float z
	 * end_header
	 * 256657.234000 3764799.990000 38.049999
	 * 256657.943000 3764799.954000 38.079998
	 * ・・・・
	 *
	 * １行目　PLYと書いてあること
	 * ２行目　1.0 ASCIIテキストの書式	「format ascii 1.0」バイナリファイルの場合は所定の文字列が条件
	 * 文字列で　「end_header」 の行を探す。
	 * </PRE>
	 */
	private PLYHeader readHeader(File file, BufferedReader bufferedReader, Reportable reportable) {
		ArrayList<String> saveStringHeader = new ArrayList<String>(100);    // ArrayListの配列を作成
		// カラム位置はファイルごとに初期化する
		columnTime = -1;
		columnDiffuseRed = -1;
		columnDiffuseGreen = -1;
		columnDiffuseBlue = -1;

		boolean format_is_ascii = false;      // 変数の初期化 true なら asciiとして読む falseなら LITTLE_ENDIANのbinaryとして読む
		int elementVertexSize = 0;          // 変数の初期化　vertex数
		boolean isEndHeader = false;            // 変数の初期化　end_headerがあった true
		String stringLine;
		try {
			stringLine = bufferedReader.readLine();  // １行読む
			// The whole first line must equal "ply" ignoring case; an empty file gives null and
			// takes the same error path.
			if (stringLine == null || stringLine.compareToIgnoreCase("ply") != 0) {
				// 「ply」と書いていなければエラー
				reportable.report(4, file.getAbsolutePath() + "　最初の３文字が「ply」ではありません");
				return null;
			}
			saveStringHeader.add(stringLine);

			stringLine = bufferedReader.readLine();
			if (stringLine != null && stringLine.compareToIgnoreCase(FORMAT_ASCII_1_0) == 0) {        // 1.0 ASCIIテキストの書式
				format_is_ascii = true;
			} else if (stringLine != null && stringLine.indexOf(FORMAT_BINARY_LITTLE_ENDIAN_1_0) == 0) {        // 1.0 BINARY_LITTLE_ENDIANの書式
				// 何もしない format_is_ascii = false; のまま
			} else {
				// ２行目が対応している書式ではないエラー
				reportable.report(4, file.getAbsolutePath() + "　２行目の「" + stringLine + "」は未対応です");
				return null;
			}
			saveStringHeader.add(stringLine);

			// Token index of the count in "element vertex N": tokens 0 and 1 are "element" and
			// "vertex".
			int size = 2;                            // 03番目 vertexの数の位置

			// 記録しつつヘッダー終了を探す。文字列でend_headerが出てくるまでのすべての行を保存する。文字列の列数でCRLF付きのヘッダーのサイズが分かる。
			int columnOrdinal = 0;        // 説明「属性」の通し番号　0が最初
			// Once set this stays true, so only property lines after the first element vertex line
			// are numbered.
			boolean isElementVertex = false;        // 「element vertex」行が出てきたら true　以降の property を数える
			while (true) {
				stringLine = bufferedReader.readLine();
				if (stringLine == null) {        //「null」=ファイルの終わり
					Chk.wrt("PLYReader::readHeader stringLine is null");
					break;
				}
				// The line is saved before the end_header test, so the saved lines include
				// end_header itself.
				saveStringHeader.add(stringLine);
				if (stringLine.indexOf(END_HEADER) >= 0) {        // 「end_header」があれば、
					Chk.wrt("PLYReader::readHeader columnTime = " + columnTime);
					Chk.wrt("PLYReader::readHeader columnDiffuseRed = " + columnDiffuseRed);
					Chk.wrt("PLYReader::readHeader columnDiffuseGreen = " + columnDiffuseGreen);
					Chk.wrt("PLYReader::readHeader columnDiffuseBlue = " + columnDiffuseBlue);
					isEndHeader = true;
					break;
				}
				if (stringLine.indexOf(ELEMENT_VERTEX) == 0) {    // 「element vertex」があれば、
					String[] stringRow1 = StringUtil.parseSpaceToStrinng(stringLine);        // 「element vertex 2970640」を解析
					if (stringRow1.length >= size + 1) {
						// The count parsed here is only reported; readPlyFile takes the count it
						// uses from PLYHeader.
						elementVertexSize = StringUtil.parseInt(stringRow1[size]);            // vertex数
						reportable.report(3, " vertexの数 = " + Fmt.insertComma(elementVertexSize));
					}
					isElementVertex = true;
				}


				String[] stringRow2 = StringUtil.parseSpaceToStrinng(stringLine);                    // 文字列を　スペースで分割


				// Each counted property takes the next ordinal. For x, y, z, intensity, time, red,
				// green and blue, time gets 4 and red gets 5, counting from x at 0.
				if (stringRow2[0].compareToIgnoreCase("property") == 0 && isElementVertex) {        // 最初の文字列が「property」であれば、

					Chk.wrt("PLYReader::readHeader stringRow[2] = " + stringRow2[2]);
					// Only the type of x decides the coordinate width, and y and z are read with
					// it; an unsupported type is logged and the previous value of xyz_is_float is
					// kept.
					if (stringRow2[2].compareToIgnoreCase("x") == 0) {        // 属性名が「x」であれば、
						if (stringRow2[1].compareToIgnoreCase("float") == 0) {    // floatなら
							this.xyz_is_float = true;
						} else if (stringRow2[1].compareToIgnoreCase("double") == 0) {    // double
							this.xyz_is_float = false;
						} else {
							ErrorLog.println("PLYReader::readHeader not yet support x type = " + stringRow2[1]);
						}
					}

					if (stringRow2[2].compareToIgnoreCase("time") == 0) {        // 属性名が「time」であれば、
						columnTime = columnOrdinal;
					}
					if (stringRow2[2].compareToIgnoreCase("diffuse_red") == 0) {        // RGBのR
						columnDiffuseRed = columnOrdinal;
					}
					if (stringRow2[2].compareToIgnoreCase("diffuse_green") == 0) {        // RGBのG
						columnDiffuseGreen = columnOrdinal;
					}
					if (stringRow2[2].compareToIgnoreCase("diffuse_blue") == 0) {        // RGBのB
						columnDiffuseBlue = columnOrdinal;
					}

					// Plain red, green and blue share the fields of the diffuse_ names, so if both
					// appear the later property line wins.
					if (stringRow2[2].compareToIgnoreCase("red") == 0) {        // 「red」はカラーのR
						columnDiffuseRed = columnOrdinal;
					}
					if (stringRow2[2].compareToIgnoreCase("green") == 0) {        // 「green」はカラーのG
						columnDiffuseGreen = columnOrdinal;
					}
					if (stringRow2[2].compareToIgnoreCase("blue") == 0) {        // 「blue」はカラーのB
						columnDiffuseBlue = columnOrdinal;
					}

					columnOrdinal += 1;
				}
			}

		} catch (IOException e) {
			ErrorLog.println("PLYReader::readHeader IOException " + e);
			return null;
		}



		if (isEndHeader) {        // 「end_header」があったならば、
			// Copies the saved lines into a String[] for the PLYHeader constructor.
			Object[] objArray = saveStringHeader.toArray();                // ArrayList → Array
			String[] stringHeaders = new String[objArray.length];
			System.arraycopy(objArray, 0, stringHeaders, 0, objArray.length);        //ArrayList ⇒ Array のデータコピー。

			// PLYHeader receives every header line and the ASCII flag; the vertex count, intensity
			// column, property list and header byte size are later taken from it.
			PLYHeader plyHeader = new PLYHeader(stringHeaders, format_is_ascii);

			int vertexFormat = plyHeader.getVertexFormat();
			Chk.wrt("PLYReader::readHeader vertexFormat = " + vertexFormat);
			return plyHeader;

		} else {
			// Reached when the file ends before any line contains end_header.
			reportable.report(4, file.getAbsolutePath() + " 「" + END_HEADER + "」がありません");
			return null;
		}
	}



	/**
	 * ****************************************************************************************************************
	 * [f] ヘッダを読む（旧版）
	 */
	private PLYHeader readHeader_backup(File plyFile, BufferedReader bufferedReader, Reportable reportable) {
		// Parses the header with a fixed layout: after "ply" and the format line, zero or more
		// lines starting with "comment" must be followed at once by the element vertex line.
		// Column fields are assigned but not reset here.
		ArrayList<String> saveStringHeader = new ArrayList<String>(100);    // ArrayListの配列を作成

		boolean format_is_ascii = false;      // 変数の初期化 true なら asciiとして読む falseなら LITTLE_ENDIANのbinaryとして読む
		int elementVertexSize = 0;          // 変数の初期化　vertex数
		boolean isEndHeader = false;            // 変数の初期化　end_headerがあった true
		String stringLine;
		try {
			stringLine = bufferedReader.readLine();  // １行読む
			if (stringLine.compareToIgnoreCase("ply") != 0) {
				// 「ply」と書いていなければエラー
				reportable.report(4, plyFile.getAbsolutePath() + "　最初の３文字が「ply」ではありません");
				return null;
			}
			saveStringHeader.add(stringLine);

			stringLine = bufferedReader.readLine();
			if (stringLine.compareToIgnoreCase(FORMAT_ASCII_1_0) == 0) {        // 1.0 ASCIIテキストの書式
				format_is_ascii = true;
			} else if (stringLine.indexOf(FORMAT_BINARY_LITTLE_ENDIAN_1_0) == 0) {        // 1.0 BINARY_LITTLE_ENDIANの書式
				// 何もしない format_is_ascii = false; のまま
			} else {
				// ２行目が対応している書式ではないエラー
				reportable.report(4, plyFile.getAbsolutePath() + "　２行目の「" + stringLine + "」は未対応です");
				return null;
			}
			saveStringHeader.add(stringLine);

			stringLine = bufferedReader.readLine();
			// Comment lines are skipped only in this position, directly after the format line.
			while (stringLine.indexOf(ELEMENT_COMMENT) == 0) {        // コメントをとばす
				saveStringHeader.add(stringLine);
				stringLine = bufferedReader.readLine();
			}
			// Any other line here, such as a different element, makes the header unsupported and
			// the method returns null.
			if (stringLine.indexOf(ELEMENT_VERTEX) != 0) {        // 「vertex」行があること
				// ３行目が「element vertex」ではないエラー
				reportable.report(4, plyFile.getAbsolutePath() + "　３行目の「" + stringLine + "」は未対応です");
				return null;
			}

			String[] stringRow = StringUtil.parseSpaceToStrinng(stringLine);        // 「element vertex 2970640」を解析
			int size = 2;                            // 03番目 vertexの数の位置
			if (stringRow.length >= size + 1) {
				elementVertexSize = StringUtil.parseInt(stringRow[size]);            // vertex数
				reportable.report(3, " vertexの数 = " + Fmt.insertComma(elementVertexSize));
			}
			saveStringHeader.add(stringLine);

			// 記録しつつヘッダー終了を探す。文字列でend_headerが出てくるまでのすべての行を保存する。文字列の列数でCRLF付きのヘッダーのサイズが分かる。
			int columnOrdinal = 0;        // 説明「属性」の通し番号　0が最初
			// Here every property after the element vertex line is numbered, whatever element it
			// belongs to.
			while ((stringLine = bufferedReader.readLine()) != null) {        //「null」=ファイルの終わりまで繰り返す
				saveStringHeader.add(stringLine);
				if (stringLine.indexOf(END_HEADER) >= 0) {        // 「end_header」があれば、
					Chk.wrt("PLYReader::readHeader columnTime = " + columnTime);
					Chk.wrt("PLYReader::readHeader columnDiffuseRed = " + columnDiffuseRed);
					Chk.wrt("PLYReader::readHeader columnDiffuseGreen = " + columnDiffuseGreen);
					Chk.wrt("PLYReader::readHeader columnDiffuseBlue = " + columnDiffuseBlue);
					isEndHeader = true;
					break;
				}
				String[] strings = StringUtil.parseSpaceToStrinng(stringLine);                    // 文字列を　スペースで分割
				if (strings == null) {
					continue;
				}
				// Lines with fewer than three tokens cannot be "property type name" and are
				// skipped without taking an ordinal.
				if (strings.length < 3) {        // 列数を確認
					continue;
				}
				// Only time and the diffuse_ colour names are mapped here; plain red, green and
				// blue are counted but not mapped.
				if (strings[0].compareToIgnoreCase("property") == 0) {        // 最初の文字列が「property」であれば、
					if (strings[2].compareToIgnoreCase("time") == 0) {        // 属性名が「time」であれば、
						columnTime = columnOrdinal;
					}
					if (strings[2].compareToIgnoreCase("diffuse_red") == 0) {        // RGBのR
						columnDiffuseRed = columnOrdinal;
					}
					if (strings[2].compareToIgnoreCase("diffuse_green") == 0) {        // RGBのG
						columnDiffuseGreen = columnOrdinal;
					}
					if (strings[2].compareToIgnoreCase("diffuse_blue") == 0) {        // RGBのB
						columnDiffuseBlue = columnOrdinal;
					}
					columnOrdinal += 1;
				}
			}

		} catch (IOException e) {
			ErrorLog.println("PLYReader::readHeader IOException " + e);
			return null;
		}



		if (isEndHeader) {        // 「end_header」があったならば、
			Object[] objArray = saveStringHeader.toArray();                // ArrayList → Array
			String[] stringHeaders = new String[objArray.length];
			System.arraycopy(objArray, 0, stringHeaders, 0, objArray.length);        //ArrayList ⇒ Array のデータコピー。

			PLYHeader plyHeader = new PLYHeader(stringHeaders, format_is_ascii);

			int vertexFormat = plyHeader.getVertexFormat();
			Chk.wrt("PLYReader::readHeader vertexFormat = " + vertexFormat);
			return plyHeader;

		} else {
			reportable.report(4, plyFile.getAbsolutePath() + " 「" + END_HEADER + "」がありません");
			return null;
		}
	}



	/**
	 * ****************************************************************************************************************
	 * [f] vertex（ＡＳＣＩＩ）を読む
	 *
	 * @param reportable ：リポータブル
	 */
	private PLYVertex[] readVertexAscii(File plyFile, int coordinateType, boolean keepRowString,
	                                    BufferedReader bufferedReader, PLYHeader plyHeader, int vertexSize, Reportable reportable) {

		Chk.wrt("PLYReader::readVertexAscii　keepRowString=" + keepRowString);

		// The intensity column comes from PLYHeader, while the time and colour columns come from
		// the fields readHeader set.
		int columnIntensity = plyHeader.getColumnIntensity();
		// Start at the infinities so that the first intensity read becomes both the minimum and
		// the maximum.
		float minIntensity = Float.POSITIVE_INFINITY;
		float maxIntensity = Float.NEGATIVE_INFINITY;
		// The array has the declared size; if the file ends early, the entries after the last line
		// read stay null.
		PLYVertex[] plyVertex = new PLYVertex[vertexSize];        // vertexの配列を作成
		int countRead = 0;        // vertexを読んだ数

		try {
			for (int ii = 0; ii < vertexSize; ii++) {
				String stringLine = bufferedReader.readLine();        // １行読む

				if (stringLine == null) {        // nullが返ってきたらファイルエンド
					ErrorLog.println("PLYReader::readVertexAscii null string0 ii=" + ii + " vertexSize=" + vertexSize);
					break;
				}

				String[] stringRow = StringUtil.parseSpaceToStrinng(stringLine);

				// X, Y and Z are always taken from the first three tokens, whatever the header's
				// property order.
				double coordX = StringUtil.parseDouble(stringRow[0]);        // String → double
				double coordY = StringUtil.parseDouble(stringRow[1]);
				double coordZ = StringUtil.parseDouble(stringRow[2]);

				// For example, a row 1 2 3 becomes X=2, Y=1, Z=-3; any coordinateType other than 1
				// leaves the values unchanged.
				if (coordinateType == COORDINATE_XYZ_XY_YX_MINUS_Z) {        // [X,Y]=[Y,X] & Z反転

					double tempX = coordX;
					coordX = coordY;                // ＸY入れ替え
					coordY = tempX;                    //    Y-X
					coordZ = -coordZ;            // Z座標反転
				}

				double timeSecond;                                // 時刻 情報が無ければMAX_VALUE
				if (columnTime >= 0) {
					// The column ordinal doubles as the token index because each property is one
					// space-separated token; with x y z time, time is token 3.
					timeSecond = StringUtil.parseDouble(stringRow[columnTime]);        // 時刻

					if (ii == 0 || ii == vertexSize - 1) {        // 始点と終点だけ
						// Time is taken as seconds and scaled to milliseconds: 0.66731003 becomes
						// 667 ms after truncation to long.
						Date date = new Date((long) (timeSecond * 1000));
						String stringA = date.toString();
						Chk.wrt("PLYReader::readVertexAscii stringA=[" + stringA + "]");
						String stringB = Util.getDateTimeSting((long) (timeSecond * 1000), true);
						Chk.wrt("PLYReader::readVertexAscii stringB=[" + stringB + "]");
						if (reportable != null) {
							if (ii == 0) {
								reportable.report(3, " 始点 time " + stringB);
							} else {
								reportable.report(3, " 終点 time " + stringB);
							}
						}
					}

				} else {
					// Double.MAX_VALUE marks a vertex without time, as in the binary reader.
					timeSecond = Double.MAX_VALUE;
				}

				// Intensity stays -1 and each colour stays -1 when the header has no such column.
				float intensity = -1;
				if (columnIntensity >= 0) {
					intensity = StringUtil.parseFloat(stringRow[columnIntensity]);        // Intensity
					if (intensity < minIntensity) {
						minIntensity = intensity;
					}
					if (intensity > maxIntensity) {
						maxIntensity = intensity;
					}
				}

				short rgbR = -1;
				short rgbG = -1;
				short rgbB = -1;
				if (columnDiffuseRed >= 0) {
					// Short.parseShort throws NumberFormatException on text such as 255.0. It is
					// not an IOException; readPlyFile catches it as a RuntimeException and returns null.
					rgbR = Short.parseShort(stringRow[columnDiffuseRed]);        // RGBのR
					if (rgbR < this.rgbMinR) {
						this.rgbMinR = rgbR;
					}
					if (rgbR > this.rgbMaxR) {
						this.rgbMaxR = rgbR;
					}
				}
				if (columnDiffuseGreen >= 0) {
					rgbG = Short.parseShort(stringRow[columnDiffuseGreen]);        // RGBのG
					if (rgbG < this.rgbMinG) {
						this.rgbMinG = rgbG;
					}
					if (rgbG > this.rgbMaxG) {
						this.rgbMaxG = rgbG;
					}
				}
				if (columnDiffuseBlue >= 0) {
					rgbB = Short.parseShort(stringRow[columnDiffuseBlue]);        // RGBのB
					if (rgbB < this.rgbMinB) {
						this.rgbMinB = rgbB;
					}
					if (rgbB > this.rgbMaxB) {
						this.rgbMaxB = rgbB;
					}
				}

				// The raw line is kept only when keepRowString is true; otherwise the vertex
				// stores null.
				plyVertex[ii] = new PLYVertex(coordX, coordY, coordZ, intensity, timeSecond, rgbR, rgbG, rgbB, (keepRowString ? stringLine : null));
				countRead += 1;
			}

		} catch (IOException e) {
			ErrorLog.println("PLYReader::readVertexAscii IOException " + e);
			return null;
		}


		Chk.wrt("PLYReader::readVertexAscii countRead=" + Fmt.insertComma(countRead));
		// A short file is only logged; the array with trailing nulls is still returned.
		if (countRead != vertexSize) {
			ErrorLog.println("PLYReader::readVertexAscii not match countRead=" + countRead + " vertexSize=" + vertexSize);
		}
		// If the intensity column exists but no line was read, the infinities are stored as the
		// range.
		if (columnIntensity >= 0) {
			Chk.wrt("PLYReader::readVertexAscii minIntensity = " + minIntensity);
			Chk.wrt("PLYReader::readVertexAscii maxIntensity = " + maxIntensity);
			this.intensityMin = minIntensity;
			this.intensityMax = maxIntensity;
		}

		return plyVertex;
	}



	/**
	 * ********************************************************************************************************
	 * [f] vertex（バイナリ）を読む
	 *
	 * @param coordinateType :座標系	COORDINATE_XYZ_XYZ / COORDINATE_XYZ_XY_YX_MINUS_Z
	 * @param plyHeader      :ヘッダ
	 * @param vertexSize     :vertex数
	 */
	private PLYVertex[] readVertexBinary(File plyFile, int coordinateType, PLYHeader plyHeader, int vertexSize, Reportable reportable, Component parentComponentParam) {

		Chk.wrt("PLYReader::readVertexBinary　vertexSize = " + Fmt.insertComma(vertexSize));
		Chk.wrt("PLYReader::readVertexBinary　keepRowString = false");

		plyHeader.getColumnIntensity();

		PLYVertex[] plyVertex = new PLYVertex[vertexSize];        // vertexの配列を作成
		int countRead = 0;        // vertexを読んだ数

		FileInputStream fileInputStream = null;
		try {

			// The file is opened again here because the header's text reader cannot give the byte
			// offset where binary data begins.
			fileInputStream = new FileInputStream(plyFile);

			// 親コンポーネントが無ければファイルオープンプログレスバーを表示しない
			BufferedInputStream inputStream;
			// The progress bar is shown only when a parent component is given.
			if ((parentComponentParam != null)) {
				ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(parentComponentParam, "リード " + plyFile.getName(), fileInputStream);
				inputStream = new BufferedInputStream(progressMonitorInputStream);
			} else {
				inputStream = new BufferedInputStream(fileInputStream);
			}


			// Java では Reader の他に DataInputStream もある。 DataInputStream には、データ型に合わせた名前の読込みメソッドがある。
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			// This must equal the exact byte length of the header, line endings included; if it is
			// off, every later field is read from the wrong offset.
			int headerSizeByteWithCRLF = plyHeader.getHeaderSizeByteWithCRLF();
			Chk.wrt("PLYReader::readVertexBinary　header size = " + headerSizeByteWithCRLF);

			for (int ii = 0; ii < headerSizeByteWithCRLF; ++ii) {        // ヘッダ部分をバイトで読む　データなので、チェックしないで読む

				// readByte throws EOFException, an IOException, if the file is shorter than the
				// header size, so the method returns null.
				byte oneByte = dataInputStream.readByte();

				byte[] bytes = new byte[1];                    // char で読む場合
				bytes[0] = oneByte;
				String stringByte = new String(bytes);
				Chk.wrt("PLYReader::readVertexBinary header ii=" + ii + " " + stringByte);
			}



			// [propertyVertex] ヘッダ内のproperty　読み方を決めるにも参照する
			PLYProperty[] propertyVertex = plyHeader.getPropertyVertex();

			for (int ii = 0; ii < vertexSize; ++ii) {

				double coordX;
				double coordY;
				double coordZ;

				// With float coordinates, X, Y and Z take 4 bytes each, 12 in all; with double
				// they take 24.
				if (this.xyz_is_float) {
					coordX = Util.readLittleEndianFloat(dataInputStream);
					coordY = Util.readLittleEndianFloat(dataInputStream);
					coordZ = Util.readLittleEndianFloat(dataInputStream);

				} else {
					coordX = Util.readLittleEndianDouble(dataInputStream);
					coordY = Util.readLittleEndianDouble(dataInputStream);
					coordZ = Util.readLittleEndianDouble(dataInputStream);
				}

				if (coordinateType == COORDINATE_XYZ_XY_YX_MINUS_Z) {        // [X,Y]=[Y,X] & Z反転

					double tempX = coordX;
					coordX = coordY;                // ＸY入れ替え
					coordY = tempX;                    //    Y-X
					coordZ = -coordZ;            // Z座標反転
				}

				// Only the first three vertices are logged, as a check on coordinate width and
				// byte alignment.
				if (ii <= 2) {
					Chk.wrt("PLYReader::readVertexBinary ii=" + ii + " coordX = " + coordX);
					Chk.wrt("PLYReader::readVertexBinary ii=" + ii + " coordY = " + coordY);
					Chk.wrt("PLYReader::readVertexBinary ii=" + ii + " coordZ = " + coordZ);
				}

				double fieldFloatDouble;
				int fieldInt;
				float intensity = -1;        // 読み込む予定のデータ
				double timeSecond = Double.MAX_VALUE;        // 読み込む予定のデータ
				short rgbR = -1;        // 読み込む予定のデータ
				short rgbG = -1;        // 読み込む予定のデータ
				short rgbB = -1;        // 読み込む予定のデータ
				String strRGB = null;

				// Starts at 3 because properties 0 to 2 are taken to be x, y and z, which are
				// already read above.
				for (int jj = 3; jj < propertyVertex.length; jj++) {        // 属性　ヘッダ内のproperty　読み方を決める　読み込む予定のデータ
					if (propertyVertex[jj].isIntensity()) {
						// Intensity and time are read by their declared type, e.g. ushort as two
						// little-endian bytes, and each colour as one unsigned byte in 0 to 255.
						fieldFloatDouble = readLittleEndianValue(dataInputStream, propertyVertex[jj]);
						intensity = (float) fieldFloatDouble;

					} else if (propertyVertex[jj].isTime()) {
						fieldFloatDouble = readLittleEndianValue(dataInputStream, propertyVertex[jj]);
						timeSecond = fieldFloatDouble;

					} else if (propertyVertex[jj].isRgbRed()) {
						// Each colour is consumed as exactly one unsigned byte, giving 0 to 255,
						// and widens the range shared across reads.
						fieldInt = Util.readUnsignedByte(dataInputStream);
						rgbR = (short) fieldInt;
						if (rgbR < this.rgbMinR) {
							this.rgbMinR = rgbR;
						}
						if (rgbR > this.rgbMaxR) {
							this.rgbMaxR = rgbR;
						}

					} else if (propertyVertex[jj].isRgbGreen()) {
						fieldInt = Util.readUnsignedByte(dataInputStream);
						rgbG = (short) fieldInt;
						if (rgbG < this.rgbMinG) {
							this.rgbMinG = rgbG;
						}
						if (rgbG > this.rgbMaxG) {
							this.rgbMaxG = rgbG;
						}

					} else if (propertyVertex[jj].isRgbBlue()) {
						fieldInt = Util.readUnsignedByte(dataInputStream);
						rgbB = (short) fieldInt;
						if (rgbB < this.rgbMinB) {
							this.rgbMinB = rgbB;
						}
						if (rgbB > this.rgbMaxB) {
							this.rgbMaxB = rgbB;
						}

					} else {        // 対応してない属性　無視
						// An unrecognised property must still be skipped by its byte count, or
						// every following field and vertex would shift.
						int length = propertyVertex[jj].getByteCount();        // 属性のバイト数 　対応していないデータは読み飛ばす。
						for (int iii = 0; iii < length; ++iii) {        // バイト
							dataInputStream.readByte();
						}
					}
				}

				// The binary path never keeps a raw row string, so the last argument is always
				// null.
				plyVertex[ii] = new PLYVertex(coordX, coordY, coordZ, intensity, timeSecond, rgbR, rgbG, rgbB, strRGB);
				countRead += 1;

			}

			// Closing the DataInputStream also closes the buffered, progress and file streams it
			// wraps.
			dataInputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;

		} catch (IOException e) {
			e.printStackTrace();
			try {
				// fileInputStream is not null here, because a failure of its constructor is caught
				// as FileNotFoundException above.
				fileInputStream.close();
			} catch (IOException e2) {
				ErrorLog.println("PLYReader::readVertexBinary close IOException " + e2);
			}
			return null;
		}

		Chk.wrt("PLYReader::readVertexBinary countRead=" + Fmt.insertComma(countRead));
		if (countRead != vertexSize) {
			ErrorLog.println("PLYReader::readVertexBinary not match countRead=" + countRead + " vertexSize=" + vertexSize);
		}

		return plyVertex;
	}


	/**
	 * 宣言された型でリトルエンディアンの数値を1個読む。未対応の型は、時刻なら double、ほかは float として読む。
	 */
	private static double readLittleEndianValue(DataInputStream dataInputStream, PLYProperty property) throws IOException {
		// The byte count, taken from the header, chooses the width; a type name starting with "u"
		// chooses an unsigned read.
		String type = property.getType().toLowerCase();
		int length = property.getByteCount();
		if (length == 1) {
			// One byte reads as 0 to 255 when unsigned and -128 to 127 when signed.
			return type.startsWith("u") ? Util.readUnsignedByte(dataInputStream) : dataInputStream.readByte();
		} else if (length == 2) {
			return type.startsWith("u") ? Util.readLittleEndianUnsignedShort(dataInputStream) : Util.readLittleEndianShort(dataInputStream);
		} else if (length == 8 || (length == 0 && property.isTime())) {
			return Util.readLittleEndianDouble(dataInputStream);
		} else if (length == 4 && !type.startsWith("float")) {
			int value = Util.readLittleEndianInt(dataInputStream);
			// The mask widens an unsigned 32-bit value: bytes FF FF FF FF read as int -1 and
			// return 4294967295.0.
			return type.startsWith("u") ? (value & 0xffffffffL) : value;
		}
		// Four-byte float types, and any other length, including 0 for a property that is not
		// time, are read as a little-endian float.
		return Util.readLittleEndianFloat(dataInputStream);
	}


	/**
	 * ****************************************************************************************************************
	 * [f] RGBの情報を報告する
	 *
	 * @param reportable
	 */
	public void reportRgbMinMax(Reportable reportable) {
		// A channel is reported only after at least one value was read; untouched, max stays
		// Short.MIN_VALUE and fails the first test.
		if (this.rgbMaxR >= 0 && this.rgbMinR < 256) {
			reportable.report(3, "全点の範囲 R = " + this.rgbMinR + " ～ " + this.rgbMaxR);
		}
		if (this.rgbMaxG >= 0 && this.rgbMinG < 256) {
			reportable.report(3, "全点の範囲 G = " + this.rgbMinG + " ～ " + this.rgbMaxG);
		}
		if (this.rgbMaxB >= 0 && this.rgbMinB < 256) {
			reportable.report(3, "全点の範囲 B = " + this.rgbMinB + " ～ " + this.rgbMaxB);
		}
	}
}
