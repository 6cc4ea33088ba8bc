package ixdefen.file.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMファイルの static method を持つ
 */
public class DMFileUtil
{
	/**
	 * フォルダ直下の .dm と .kih のファイルを名前の順に列挙する
	 * @param folder フォルダ
	 * @param reportable フォルダが無いときの報告先
	 * @return 無いときは null
	 */
	public static File[] listupDmFiles(File folder, Reportable reportable)
	{
		if(!folder.exists()){
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		if(!folder.isDirectory()){
			reportable.report(4, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}
		File[] files = folder.listFiles();
		if(files == null){ return null; }
		ArrayList<File> list = new ArrayList<File>(files.length);
		for(int ii = 0; ii < files.length; ii++){
			if(!files[ii].isFile()){ continue; }
			String name = files[ii].getName();
			if(StringUtil.isSameExtension(name, "dm") || StringUtil.isSameExtension(name, "kih")){
				list.add(files[ii]);
			}
		}
		if(list.isEmpty()){ return null; }
		File[] result = list.toArray(new File[list.size()]);
		Arrays.sort(result);
		return result;
	}
}
