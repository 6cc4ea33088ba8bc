/*
 * Lists the files directly inside one folder whose extension is "sim", without searching
 * subfolders. Each failure case sends a level-4 message to the given Reportable and returns null,
 * so callers never get an empty array.
 */
package ixdefen.file.sim;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ＳＩＭのファイルに関するユーティリティークラス
 */
public class SIMFileUtil {

	/**
	 * 直下に存在する'.sim'ファイルを検索します。サブフォルダーは含みません
	 * @return null:該当ファイルが無い
	 */
	public static final File [] listupSimFiles(File folder, Reportable report){
		if( ! folder.exists()){
			report.report(4, "フォルダ「" + folder.getAbsolutePath() + "]がありません");
			return null;
		}

		// File.listFiles returns null when the path is not a readable directory. That case is
		// reported separately from having no .sim files.
		File [] fileArray = folder.listFiles();
		if( fileArray == null){
			report.report(4, "フォルダ「" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}

		ArrayList arrayList = new ArrayList( fileArray.length);
        for(int ii = 0; ii < fileArray.length; ++ii){
			if(StringUtil.isSameExtension(fileArray[ii].getName(), "sim"))
				arrayList.add(fileArray[ii]);
        }
        if(arrayList.isEmpty()){
			report.report(4, "フォルダ「" + folder.getAbsolutePath() + "]に.simファイルがありません");
			return null;
        }
        // The raw list yields Object[], so its elements are copied into a typed File[] before
        // returning.
        Object [] objs = arrayList.toArray();
        File [] result = new File[ objs.length];
        System.arraycopy( objs, 0, result, 0, objs.length);
        return result;
	}

}
