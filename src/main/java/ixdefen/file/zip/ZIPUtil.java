/*
 * Helpers for zip archives: writing byte data as single entries, copying every file entry of an
 * existing zip into an open ZipOutputStream, extracting zip files (recursively through folders)
 * into a folder beside the archive, packing files into a new zip, and storing or reading a Rect3d
 * or an int as a small binary entry through ZIPMultiOutput and ZIPMultiInput. The entry writers
 * take an already-open ZipOutputStream and leave closing it to the caller, while codeToZipFile1
 * opens and closes its own. Failures come back as false, null or -1 and are logged, some also
 * reported.
 */
package ixdefen.file.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ZIPファイルに関するユーティリティ
 * 
 */
public class ZIPUtil {

	/**
	 * ストリームの内容を1個のエントリとしてzipに書き込む。
	 * 
	 * @param zipOutputStream	書き込むストリーム
	 * @param entryName	書き込むファイル名
	 * @param baStream1		ファイルに書き込むデータ
	 * @param reportable	作業結果の報告。
	 * @return true:		ファイルに書き込めた。			false:	 	書き込めなかった。
	 */
	public final static boolean writeToFile(ZipOutputStream zipOutputStream,
			String entryName, ByteArrayOutputStream baStream1,
			Reportable reportable) {
		// reportable is used without a null check here and in the byte[] overload, so callers must
		// pass one; an empty stream is rejected before any entry is created.
		byte[] data = baStream1.toByteArray();
		if(data==null || data.length==0){
			ErrorLog.println("ZIPUtil::writeToFile zero size "
					+ entryName);
			reportable.report(4, entryName
					+ "のデータサイズはゼロです");
			return false;
		}
		return writeToFile(zipOutputStream, entryName, data, reportable);
	}

	/**
	 * データを1個のエントリとしてzipに書き込む。
	 * 
	 * @param zout		書き込むストリーム
	 * @param entryName	書き込むファイル名
	 * @param data		ファイルに書き込むデータ
	 * @param reportable	作業結果の報告。
	 * @return true:		ファイルに書き込めた。			false:	 	書き込めなかった。
	 */
	public final static boolean writeToFile(ZipOutputStream zout,
			String entryName, byte[] data, Reportable reportable) {
		// The name becomes the path inside the archive; a name already written to zout makes
		// putNextEntry throw ZipException, a subclass of IOException, so that case also returns
		// false.
		ZipEntry zentry = new ZipEntry(entryName);
		try {
			zout.putNextEntry(zentry);
			zout.write(data, 0, data.length);
			zout.closeEntry();
			return true;
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeToFile IOException "
					+ entryName);
			reportable.report(4, entryName
					+ "の書き出しでエラーが発生しました");
			return false;
		}

	}

	/**
	 * zipファイルの中身をストリームに追加する。
	 * 
	 * @param inputFileZIP
	 * @param out
	 * @param reportable
	 */
	public final static boolean appendToFile(File inputFileZIP, ZipOutputStream out,
			Reportable reportable) {
		if (inputFileZIP == null)
			return false;
		// One 1 KB buffer is reused for every entry copied.
		byte[] buf = new byte[1024];
		ZipFile zipFile1 = null;
		try {
			zipFile1 = new ZipFile(inputFileZIP);
			Enumeration enum1 = zipFile1.entries();
			if (enum1 != null) {
				while (enum1.hasMoreElements()) {
					ZipEntry centry1 = (ZipEntry) enum1.nextElement();
					// Only file entries are re-created, each under its original name; folder
					// structure survives through those names.
					if (centry1.isDirectory())
						continue;
					InputStream istream1 = zipFile1.getInputStream(centry1);
					out.putNextEntry(new ZipEntry(centry1.getName()));
					int len = 0;
					// read returns -1 at the end of the entry, which ends the copy loop.
					while ((len = istream1.read(buf)) >= 0) {
						out.write(buf, 0, len);
					}
					istream1.close();
					out.closeEntry();

				}
			}
			zipFile1.close();
		} catch (java.util.zip.ZipException e) {
			// This branch must stay before the IOException one because ZipException is its
			// subclass; it is the only failure that sends a report.
			Chk.wrt("ZIPUtil::appendToFile not zip "
					+ inputFileZIP.getAbsolutePath());
			reportable.report(4, inputFileZIP
					.getAbsolutePath()
					+ "はzipファイルではありません");
			return false;
		} catch (java.io.IOException e) {
			// Other I/O errors are only logged.
			ErrorLog.println("ZIPUtil::appendToFile IOException"
					+ inputFileZIP.getAbsolutePath());
			return false;
		} finally {
			try {
				// ZipFile.close() also closes the entry input streams it opened.
				if (zipFile1 != null)
					zipFile1.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * フォルダの下位のzipファイルをデコードする
	 * 
	 * @param folder1
	 * @param reportable
	 */

	public static void decodeZipFolder(File folder1,
			Reportable reportable) {

		// Accepts either a folder, walked recursively so zips at any depth are extracted next to
		// themselves, or a single file; null does nothing.
		if (folder1 == null) {
			return;
		} else if (folder1.isDirectory()) {
			File[] files = folder1.listFiles();
			// listFiles gives null for an unreadable folder, which is then skipped.
			if (files != null) {
				for (int ii = 0; ii < files.length; ii++) {
					if (files[ii].isFile()) {
						if (StringUtil.isSameExtension(files[ii].getName(),
								".zip")) {
							decodeZipFile(files[ii], reportable);
						}
					} else if (files[ii].isDirectory()) {
						//再帰する
						decodeZipFolder(files[ii], reportable);
					}
				}
			}
		} else if (folder1.isFile()) {
			if (StringUtil.isSameExtension(folder1.getName(), ".zip")) {
				decodeZipFile(folder1, reportable);
			}
		}
	}

	/**
	 * Extracts into a folder beside the archive named by StringUtil.getBodyName of the file name;
	 * a non-zip file is ignored silently, while a path that is not a file is reported.
	 */
	public static void decodeZipFile(File fileInput, Reportable reportable) {

		if (fileInput == null) {
			return;
		} else if (fileInput.isFile() == false) {
			reportable.report(4, "「"
					+ fileInput.getAbsolutePath() + "」はファイルではありません");
			return;
		}

		if (StringUtil.isSameExtension(fileInput.getName(), ".zip") == false) {
			return;
		}

		String name4 = StringUtil.getBodyName(fileInput.getName());
		File fileUnzipFolder = new File(fileInput.getParentFile(), name4);
		decodeZipFile(fileInput, fileUnzipFolder, reportable);
	}

	/**
	 * 
	 * @param fileZIPInput		zipファイル
	 * @param fileUnzipFolder		zipを展開するフォルダのパス
	 * @param reportable	作業結果の報告。　　null にできる。
	 */
	public static void decodeZipFile(File fileZIPInput,
			File fileUnzipFolder, Reportable reportable) {
		FileInputStream fin = null;
		FileOutputStream bout = null;
		try {
			// The destination, including missing parents, is created before any entry is written.
			if (!fileUnzipFolder.exists())
				fileUnzipFolder.mkdirs();
			fin = new FileInputStream(fileZIPInput);
			ZipInputStream zin = new ZipInputStream(fin);
			if (reportable != null)
				reportable.reportOpen(fileZIPInput, null);
			// Every extracted path must start with this prefix; the trailing separator keeps a
			// sibling such as "city2" from passing the check for "city".
			String folderPath = fileUnzipFolder.getCanonicalPath() + File.separator;

			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				//ZIP内ディレクトリを再現する
				if (ze.isDirectory() == false) {
					{
						String name1 = ze.getName();
						// name1 may contain subfolders or ".." segments; getCanonicalPath resolves
						// them, so an entry "../x.txt" lands outside folderPath.
						File fileToWrite = new File(fileUnzipFolder, name1);
						// 展開先フォルダの外を指すエントリは書き出さない
						if (!fileToWrite.getCanonicalPath().startsWith(folderPath)) {
							zin.closeEntry();
							continue;
						}
						File folderToWrite = fileToWrite.getParentFile();
						// Parent folders are made on demand because a file entry can appear
						// without a directory entry for its folder.
						folderToWrite.mkdirs();
						// bout is declared outside the try so finally can close it if copying
						// stops midway; it is reset to null after each normal close so finally
						// does not close it again.
						bout = new FileOutputStream(fileToWrite);
						byte[] buf = new byte[256];
						int len = 0;
						while (true) {
							len = zin.read(buf);
							// -1 marks the end of the current entry.
							if (len <= 0)
								break;
							bout.write(buf, 0, len);
						}
						bout.close();
						bout = null;
						if (reportable != null)
							reportable.reportSave(fileToWrite, null);
					}

				} else {
					String name1 = ze.getName();

					File dir1 = new File(fileUnzipFolder, name1);
					// 展開先フォルダの外を指すエントリは作らない
					if (!dir1.getCanonicalPath().startsWith(folderPath)) {
						zin.closeEntry();
						continue;
					}
					dir1.mkdirs();
				}

				// closeEntry skips any unread data so getNextEntry starts at the next entry
				// header.
				zin.closeEntry();
			}

		}//try
		catch (Exception e1) {
			// Any exception stops extraction of the remaining entries; files already written stay
			// on disk.
			e1.printStackTrace();
			if (reportable != null)
				reportable.report(4, fileZIPInput.getAbsolutePath() + "の解凍でエラーが発生しました");

		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception e2) {

			}
			// out Stream を閉じる
			try {
				if (bout != null)
					bout.close();
			} catch (Exception e3) {

			}
		}
	}

	/**
	 * 矩形の位置の情報を圧縮標準出力に書き出す
	 * 
	 * @param rect1
	 * @param path1
	 * @param zipMultiOutput
	 * @param reportable
	 * @return
	 */
	public static boolean writeRect3dToMultiZip(Rect3d rect1,
			String path1, ZIPMultiOutput zipMultiOutput, Reportable reportable) {
		// Layout is six big-endian doubles, min X, Y, Z then max X, Y, Z, 48 bytes in total, read
		// back in the same order by readRect3dFromMultiZip.
		final ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		final BufferedOutputStream bufout1 = new BufferedOutputStream(boutput);
		DataOutputStream bout = new DataOutputStream(bufout1);

		try {
			bout.writeDouble(rect1.minX);
			bout.writeDouble(rect1.minY);
			bout.writeDouble(rect1.minZ);

			bout.writeDouble(rect1.maxX);
			bout.writeDouble(rect1.maxY);
			bout.writeDouble(rect1.maxZ);
			
			// close flushes the BufferedOutputStream into boutput; without it boutput could still
			// be empty when passed to writeEntry.
			bout.close();

		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeRect3dToMultiZip IOException "
					+ e);
			e.printStackTrace();
			return false;
		}

		boolean ok = zipMultiOutput.writeEntry(path1, boutput, reportable);

		return ok;
	}

	/**
	 * 圧縮標準入力から矩形の座標を読みこむ
	 * 
	 * @param zipMultiInput
	 * @param path1
	 * @param reportable
	 * @return
	 */
	public static Rect3d readRect3dFromMultiZip(ZIPMultiInput zipMultiInput,
			String path1, Reportable reportable) {
		// A null stream means path1 has no entry; the error is logged and null returned.
		final InputStream stream = zipMultiInput.getInputStream(path1);
		if (stream == null) {
			ErrorLog.println("ZIPUtil::readRect3dFromMultiZip null inputStream for path1=["
					+ path1 + "]");
			return null;
		}

		DataInputStream bin = new DataInputStream(stream);
		double x1, y1, z1, x2, y2, z2;
		try {
			// Fewer than 48 bytes makes readDouble throw EOFException, an IOException, so a
			// truncated entry yields null rather than a partial rectangle.
			x1 = bin.readDouble();
			y1 = bin.readDouble();
			z1 = bin.readDouble();
			x2 = bin.readDouble();
			y2 = bin.readDouble();
			z2 = bin.readDouble();
			bin.close();
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::readRect3dFromMultiZip IOException "
					+ e);
			e.printStackTrace();
			return null;
		}
		return new Rect3d(x1, y1, z1, x2, y2, z2);
	}

	/**
	 * 圧縮標準出力に整数を書き込む
	 * 
	 * @param value
	 * @param path1
	 * @param zipMultiOutput
	 * @param reportable
	 * @return
	 */

	public static boolean writeIntToMultiZip(int value, String path1,
			ZIPMultiOutput zipMultiOutput, Reportable reportable) {
		// The value is stored as 4 big-endian bytes, e.g. 258 becomes 00 00 01 02.
		final ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		final BufferedOutputStream bufout1 = new BufferedOutputStream(boutput);
		DataOutputStream bout = new DataOutputStream(bufout1);

		try {
			bout.writeInt(value);
			// close flushes the buffered bytes into boutput before it is handed on.
			bout.close();
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeIntToMultiZip IOException " + e);
			e.printStackTrace();
			return false;
		}

		boolean ok = zipMultiOutput.writeEntry(path1, boutput, reportable);

		return ok;
	}

	/**
	 * 圧縮標準出力に書き込んだ整数を読みこむ
	 * 
	 * @param zipMultiInput
	 * @param path1
	 * @param reportable
	 * @return
	 */

	public static int readIntFromMultiZip(ZIPMultiInput zipMultiInput, String path1,
			Reportable reportable) {
		final InputStream stream = zipMultiInput.getInputStream(path1);
		if (stream == null) {
			ErrorLog.println("ZIPUtil::readIntFromMultiZip null inputStream for path1=["
					+ path1 + "]");
			// A missing entry and a read failure both return -1, the same value a stored -1 reads
			// back as.
			return -1;
		}

		DataInputStream bin = new DataInputStream(stream);
		int value;
		try {
			// Exactly 4 bytes are read; any further bytes in the entry are ignored.
			value = bin.readInt();
			bin.close();

		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::readIntFromMultiZip IOException " + e);
			e.printStackTrace();
			return -1;
		}

		return value;
	}

	/**
	 * 1個のファイルを1個のzipファイルに圧縮する
	 * 
	 * @param fileOpenAny
	 * @param fileZipOut
	 * @param reportable
	 * @return
	 */
	public static boolean codeToZipFile0(File fileOpenAny,
			File fileZipOut, Reportable reportable) {
		File[] fileOpenAnys = new File[1];
		fileOpenAnys[0] = fileOpenAny;
		return codeToZipFile1(fileOpenAnys, fileZipOut, reportable);
	}

	/**
	 * 1-n個のファイルを1個のzipファイルに圧縮する
	 * 
	 * @param fileOpenAnys
	 * @param fileZipOut
	 * @param reportable
	 * @return
	 */
	public static boolean codeToZipFile1(File[] fileOpenAnys,
			File fileZipOut, Reportable reportable) {
		// A null or empty list fails before fileZipOut is created or overwritten.
		if (fileOpenAnys == null || fileOpenAnys.length == 0) {
			ErrorLog.println("ZIPUtil::codeToZipFile1 fileOpenAny is null");
			return false;
		}

		ZipOutputStream zos = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileZipOut);
			BufferedOutputStream bout1 = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bout1);

			for (int ii = 0; ii < fileOpenAnys.length; ii++) {
				// Entries are named by file name only, so two inputs with the same name in
				// different folders make the second putNextEntry throw ZipException and the whole
				// call return false.
				codeToZipFile2(fileOpenAnys[ii], zos);
				if (reportable != null)
					reportable.reportOpen(fileOpenAnys[ii], null);
			}
			if (reportable != null)
				reportable.reportSave(fileZipOut, null);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing zos writes the zip's central directory and closes the underlying file;
				// before that the output is not a complete archive.
				if (zos != null)
					zos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 1個のファイルを圧縮する。
	 * 
	 * @param fileOpenAny
	 * @param outputStream
	 * @throws IOException
	 */
	private static void codeToZipFile2(File fileOpenAny, ZipOutputStream outputStream)
			throws IOException {
		byte[] buf = new byte[1024];
		InputStream is = null;
		int len;
		try {
			// The entry uses ZipOutputStream's default DEFLATED method, so data is compressed as
			// it is written.
			ZipEntry zipEntry = new ZipEntry(fileOpenAny.getName());
			outputStream.putNextEntry(zipEntry);
			is = new BufferedInputStream(new FileInputStream(fileOpenAny));
			while ((len = is.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
		} finally {
			// The input is closed even on failure; the open entry is finished by the next
			// putNextEntry or by closing the stream.
			if (is != null)
				is.close();
		}
	}
}
