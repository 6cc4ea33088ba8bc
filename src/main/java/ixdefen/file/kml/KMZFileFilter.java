/*
 * Swing file chooser filter that shows directories and files ending in .kmz, plus a static helper
 * that lists the .kmz files directly inside one folder. The two use different extension tests:
 * accept does its own case-insensitive check, while listupKmzFiles relies on
 * StringUtil.isSameExtension.
 */
package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class KMZFileFilter extends FileFilter {

    //Accept .kmz files.
    @Override
	public boolean accept(File fileArg) {
        // Directories pass so the chooser can still navigate into them.
        if (fileArg.isDirectory()) {
            return true;
        }

        //----
        String pathName = fileArg.getName();


        //----
        int idxPeriod = pathName.lastIndexOf('.');
        // Rejects names with no dot, a dot only at the start, or a dot at the end: ".kmz" has
        // idxPeriod 0 and "a." has it at the last index, so both fail, while "a.KMZ" yields "kmz"
        // and passes.
        if ( (idxPeriod <= 0) || (idxPeriod >= (pathName.length() - 1)) ) {
            return false;
        }


        String extension = pathName.substring(idxPeriod+1).toLowerCase();
        if (kmzExtension.equals(extension)) {
            return true;
        }

        return false;
    }

    //The description of this filter
    @Override
	public String getDescription() {
        return "Keyhole Markup Language (*.kmz)";
    }

    //--------------------------------------------------------------------------
    //指定ディレクトリ直下のkmzファイルを列挙する
    //--------------------------------------------------------------------------
    static final String kmzExtension = "kmz";


    public static final File[] listupKmzFiles(File pathDir, Reportable reportableArg) {

		File[] kmzFileArray = null;

		// Each failure path reports through reportableArg when it is not null and returns null
		// rather than an empty array.
		if (pathDir.exists() == false) {
			if (reportableArg != null) {
				reportableArg.report(4, pathDir.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}

		// listFiles returns null when the path is not a directory or cannot be read.
		File[] flist = pathDir.listFiles();
		if (flist == null) {
			if (reportableArg != null) {
				reportableArg.report(4, pathDir.getAbsolutePath() + " フォルダにファイルがありません");
			}
			return null;
		}


		ArrayList<File> arylst = new ArrayList<File>(flist.length);

		for (int ii = 0; ii < flist.length; ++ii) {
			if (StringUtil.isSameExtension(flist[ii].getName(), kmzExtension)) {
				arylst.add(flist[ii]);
			}
		}

		if (arylst.isEmpty() == true) {
			if (reportableArg != null) {
				reportableArg.report(4, pathDir.getAbsolutePath() + " フォルダに."+kmzExtension+"ファイルがありません");
			}
			return null;
		}

		// toArray yields Object[], so the entries are copied into a File[] to get the typed
		// result.
		Object[] objA = arylst.toArray();

		kmzFileArray = new File[objA.length];
		System.arraycopy(objA, 0, kmzFileArray, 0, objA.length);

		return kmzFileArray;
	}

}
// end of file
