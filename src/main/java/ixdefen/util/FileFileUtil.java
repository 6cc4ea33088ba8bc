/*
 * Works on arrays of File: sorts them by name, lists files with a given extension in one folder or
 * recursively under several roots, checks that a path is an existing regular file, and starts an
 * external program on a CSV file. Failures return null or false, with a message sent to ErrorLog
 * or, when a Reportable is passed, reported at level 4; a null Reportable just suppresses the
 * message. The recursive listings share listupFileWithExtension1, which appends to a list owned by
 * the caller, then copy that list into a File array.
 */
package ixdefen.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

// ファイルの配列に関する処理
public class FileFileUtil {
	public static File[] sortFile(final File[] file0) {
		// Null and empty input both log and give null, not an empty array; a single file skips
		// sorting but still gets a new array.
		if(file0 == null || file0.length == 0) {
			ErrorLog.println("FileFileUtil::sortFile file0 is null");
			return null;
		}
		else if(file0.length == 1) {
			final File[] fileReturn = new File[1];
			fileReturn[0] = file0[0];
			return fileReturn;
		}
		final int l0 = file0.length;
		final SortString[] arraySort = new SortString[l0];
		for(int r = 0; r<l0; r++) {
			// Each File is paired with its bare name, so the order depends only on names as
			// SortString compares them, not on parent folders; the File rides along and is read
			// back after sorting, leaving the input array untouched.
			final SortString sort = new SortString(file0[r].getName(), file0[r]);
			arraySort[r] = sort;
		}
		Arrays.sort(arraySort);
		final File[] fileReturn = new File[l0];
		for(int r = 0; r<l0; r++) {
			fileReturn[r] = (File)arraySort[r].object;
		}
		return fileReturn;
	}

	public static File[] listupFileWithExtension(final File folder0, final String extension, final Reportable pinterface) {
		if(folder0 == null) {
			ErrorLog.println("FileFileUtil::listupFileWithExtension null folder");
			return null;
		}
		// Only direct children are checked, and by name alone, so a subfolder whose name carries
		// the extension is returned too.
		if(folder0.isDirectory() == false) {
			if(pinterface != null) {
				pinterface.report(4, new StringBuilder().append(folder0.getAbsolutePath()).append("\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093").toString());
			}
			return null;
		}
		// listFiles gives null on an I/O error; that case and an empty folder share one report and
		// a null result.
		final File[] fileList0 = folder0.listFiles();
		if(fileList0 == null || fileList0.length == 0) {
			if(pinterface != null) {
				pinterface.report(4, new StringBuilder().append(folder0.getAbsolutePath()).append("\u306b\u306f\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093").toString());
			}
			return null;
		}
		final ArrayList list0 = new ArrayList(fileList0.length);
		for(int r = 0; r<fileList0.length; r++) {
			final String filename = fileList0[r].getName();
			if(StringUtil.isSameExtension(filename, extension) == true) {
				list0.add(fileList0[r]);
			}
		}
		// Not a folder, no entries and no match each report a different message but all return
		// null, so the return value alone cannot tell them apart.
		if(list0.isEmpty() == true) {
			if(pinterface != null) {
				pinterface.report(4, new StringBuilder().append(folder0.getAbsolutePath()).append("\u306b\u306f\u62e1\u5f35\u5b50\u300c").append(extension).append("\u300d\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093").toString());
			}
			return null;
		}
		final Object[] array0 = list0.toArray();
		final File[] array = new File[array0.length];
		System.arraycopy(array0, 0, array, 0, array0.length);
		return array;
	}

	/**
	 * The roots are walked once per extension, so every match for the first extension comes before
	 * any match for the second. Null or empty input and no matches give null.
	 */
	public static File[] listupFileWithExtension0(final File[] fileArray, final String extension, final String extension1) {
		if(fileArray == null || fileArray.length == 0) return null;
		final ArrayList list = new ArrayList();
		for(int r = 0; r<fileArray.length; r++) {
			listupFileWithExtension1(fileArray[r], extension, list);
		}
		for(int r = 0; r<fileArray.length; r++) {
			listupFileWithExtension1(fileArray[r], extension1, list);
		}
		if(list.isEmpty() == true) return null;
		final Object[] array0 = list.toArray();
		final File[] array = new File[array0.length];
		System.arraycopy(array0, 0, array, 0, array0.length);
		return array;
	}
	public static File[] listupFileWithExtension0(final File[] fileArray, final String extension) {
		if(fileArray == null || fileArray.length == 0) return null;
		final ArrayList list = new ArrayList();
		for(int r = 0; r<fileArray.length; r++) {
			listupFileWithExtension1(fileArray[r], extension, list);
		}
		if(list.isEmpty() == true) return null;
		final Object[] array0 = list.toArray();
		final File[] array = new File[array0.length];
		System.arraycopy(array0, 0, array, 0, array0.length);
		return array;
	}
	// フォルダは再帰的にたどり, 拡張子が一致するファイルを list に追加する
	private static void listupFileWithExtension1(final File file, final String extension, final ArrayList<File> list) {
		// A path that is neither a file nor a folder, such as a missing one, is skipped without
		// any report.
		if(file.isFile() == true) {
			if(StringUtil.isSameExtension(file.getName(), extension)) {
				list.add(file);
			}
		}
		else if(file.isDirectory() == true) {
			final File[] folder = file.listFiles();
			// An unreadable folder yields null here and is skipped instead of ending the whole
			// walk.
			if(folder == null) return;
			for(int r = 0; r<folder.length; r++) {
				listupFileWithExtension1(folder[r], extension, list);
			}
		}
	}

	public static boolean openCsvByExel(final File fileCsv) {
		if(fileCsv == null) {
			ErrorLog.println("FileFileUtil::openCsvByExel fileCsv is null");
			return false;
		}
		if(!fileCsv.exists()) {
			ErrorLog.println(new StringBuilder().append("FileFileUtil::openCsvByExel fileCsv is not exist ").append(fileCsv.getAbsolutePath()).toString());
			return false;
		}
		if(!fileCsv.isFile()) {
			ErrorLog.println(new StringBuilder().append("FileFileUtil::openCsvByExel fileCsv is not file ").append(fileCsv.getAbsolutePath()).toString());
			return false;
		}
		// The paths are tried in this order and the first that exists is used; if none exists the
		// method logs and returns false.
		final String[] choiceExcel = {"C:\\Program Files (x86)\\Microsoft Office\\root\\Office16\\EXCEL.EXE",
			"C:\\Program Files\\Microsoft Office\\root\\Office16\\EXCEL.EXE",
			"C:\\Program Files (x86)\\Microsoft Office\\Office15\\EXCEL.EXE",
			"C:\\Program Files\\Microsoft Office\\Office15\\EXCEL.EXE",
			"C:\\Program Files (x86)\\Microsoft Office\\Office14\\EXCEL.EXE",
			"C:\\Program Files\\Microsoft Office\\Office14\\EXCEL.EXE"};
		String pathExcel = null;
		for(int r = 0; r<choiceExcel.length; r++) {
			if(new File(choiceExcel[r]).exists()) {
				pathExcel = choiceExcel[r];
				break;
			}
		}
		if(pathExcel == null) {
			ErrorLog.println("FileFileUtil::openCsvByExel cannot find EXCEL");
			return false;
		}

		final Runtime runtime = Runtime.getRuntime();
		try {
			// Passing program and file as separate array elements keeps paths with spaces as
			// single arguments. True means only that the process started; its exit status is not
			// checked.
			runtime.exec(new String[] {pathExcel, fileCsv.getAbsolutePath()});
			return true;
		} catch (IOException e) {
			ErrorLog.println(new StringBuilder().append("FileFileUtil::openCsvByExel fail runtime.exec ").append(fileCsv.getAbsolutePath()).toString());
			e.printStackTrace();
			return false;
		}
	}

	// ファイルが指定され, 存在するか
	public static boolean isExistFile(final File file1, final Reportable pinterface) {
		// True only for an existing regular file; null, a missing path, a folder, or something
		// else that exists but is not a file each give false with its own report.
		if(file1 == null) {
			if(pinterface != null) {
				pinterface.report(4, "\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3063\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			}
			return false;
		}
		if(file1.exists() == false) {
			if(pinterface != null) {
				pinterface.report(4, new StringBuilder().append(file1.getAbsolutePath()).append(" \u5b58\u5728\u3057\u307e\u305b\u3093").toString());
			}
			return false;
		}
		if(file1.isFile() == false) {
			if(file1.isDirectory()) {
				if(pinterface != null) {
					pinterface.report(4, new StringBuilder().append(file1.getAbsolutePath()).append(" \u30d5\u30a1\u30a4\u30eb\u3067\u306f\u306a\u304f\u3001\u30d5\u30a9\u30eb\u30c0\u3067\u3059").toString());
				}
				return false;
			}
			else {
				if(pinterface != null) {
					pinterface.report(4, new StringBuilder().append(file1.getAbsolutePath()).append(" \u30d5\u30a1\u30a4\u30eb\u306f\u3042\u308a\u307e\u305b\u3093").toString());
				}
				return false;
			}
		}
		return true;
	}

	public static File[] systemArraycopy(final ArrayList list) {
		// The list must be non-null and hold only File objects; an empty list gives null, and any
		// other element type makes arraycopy throw ArrayStoreException.
		if(list.isEmpty() == true) return null;
		final Object[] array0 = list.toArray();
		final File[] array = new File[array0.length];
		System.arraycopy(array0, 0, array, 0, array0.length);
		return array;
	}
}
