/*
 * Finds image files in a folder by a comma-separated extension list, either listing them through
 * FileFileUtil.sortFile or just counting them, and finds the world file that belongs to a texture.
 * When the folder is missing, cannot be listed or, for listing, holds no match, a level-4 message
 * goes to the Reportable, and the method returns null or 0 rather than an empty result.
 */
package ixdefen.file.image;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class    ImageFileUtil{
	/**
	 * Callers must check for null, which also covers "no matching files". Example: "jpg,tif" over
	 * a.jpg, b.txt and c.TIF gives a.jpg and c.TIF, if isSameExtension ignores case.
	 */
	public	static	final	File[]	listupImageFiles(
		String	fileImageExtensions,
		File	directory,
		Reportable	reportable)
	{
		if(fileImageExtensions == null || fileImageExtensions.length() == 0){
			ErrorLog.println("ImageFileUtil::listImageFiles null extension");
			return(null);
		}
		String	[]	strExts=StringUtil.parseCommaToString(fileImageExtensions);
		if(strExts == null || strExts.length == 0){
			ErrorLog.println("ImageFileUtil::listImageFiles no extension");
			return(null);
		}
		if(!directory.exists()){
			String	strMsg = "フォルダ「"
				+directory.getAbsolutePath()+"]がありません";
			reportable.report(4,
				strMsg);
			return(null);
		}
		File[]	files = directory.listFiles();
		if(files == null){
			String	strMsg = "フォルダ「"
				+directory.getAbsolutePath()+"]にファイルがありません";
			reportable.report(4,
				strMsg);
			return(null);
		}

		ArrayList	lst = new ArrayList(files.length);
		for(int	i=0;i<files.length;i++){
			for(int	j=0;j<strExts.length;j++){
				if(StringUtil.isSameExtension(
					files[i].getName(),strExts[j])){
					lst.add(files[i]);
					// The break keeps a file matching several listed extensions from being added
					// twice.
					break;
				}
			}
		}
		if(lst.isEmpty()){
			String	strMsg = "フォルダ「"
				+directory.getAbsolutePath()+"]に、"
				+"拡張子「"+fileImageExtensions+"」のファイルがありません";
			reportable.report(4,
				strMsg);
			return(null);
		}
		// The raw list is copied into a File array element by element because toArray() returns
		// Object[].
		Object	[]	objs = lst.toArray();
		File[]	f = new File[objs.length];
		System.arraycopy(objs,0,f,0,objs.length);
		return(FileFileUtil.sortFile(f));

	}
	/**
	 * Checks run in a different order than listupImageFiles: the folder is tested before the
	 * extension list. A parsed list with no entries and a zero count are returned without any
	 * report.
	 */
	public	static	final	int	countImageFiles(String	fileImageExtensions,
		File	directory,Reportable	reportable)
	{
		if(fileImageExtensions == null || fileImageExtensions.length() == 0){
			ErrorLog.println("ImageFileUtil::listImageFiles null extension");
			return(0);
		}
		if(!directory.exists()){
			String	strMsg = "フォルダ「"
				+directory.getAbsolutePath()+"]がありません";
			reportable.report(4,
				strMsg);
			return(0);
		}
		File[]	files = directory.listFiles();
		if(files == null){
			String	strMsg = "フォルダ「"
				+directory.getAbsolutePath()+"]にファイルがありません";
			reportable.report(4,
				strMsg);
			return(0);
		}
		String	[]	strExts=StringUtil.parseCommaToString(fileImageExtensions);
		if(strExts == null || strExts.length == 0){
			return(0);
		}
		int ct = 0;
		for(int	i=0;i<files.length;i++){
			// The string is split at commas; each file is counted at most once.
			for(int	j=0;j<strExts.length;j++){
				if(StringUtil.isSameExtension(
					files[i].getName(),strExts[j])){
					ct++;
					break;
				}
			}
		}
		return(ct);
	}
	/**
	 * Returns the first file, in listFiles order, with the texture's base name, whose extension differs from the texture's and
	 * that TFWDataUtil recognizes as a world file. Files without an extension are skipped.
	 */
	public	static	File	searchOrthoForTexture(
		File	firstTexture,
		Reportable	reportable)
	{
		// Only the texture's own folder is searched. Example: for site.jpg, a file named site.jgw
		// there is returned if TFWDataUtil gives it a world-file extension.
		File directory = firstTexture.getParentFile();
		File[]	files = directory.listFiles();
		if(files == null){
			return(null);
		}
		String	bodyNameF = StringUtil.getBodyName(firstTexture.getName());
		String	extF = StringUtil.getExtension(firstTexture.getName());
		for(int	i=0;i<files.length;i++){
			String	bodyName = StringUtil.getBodyName(files[i].getName());
			int	strRet = bodyName.compareToIgnoreCase(bodyNameF);
			if(strRet != 0)
				continue;
			String	ext = StringUtil.getExtension(files[i].getName());
			if(ext == null || ext.compareToIgnoreCase(extF) == 0)
				continue;
			if(TFWDataUtil.getWorldFileExtension(files[i].getName()) == null)
				continue;
			return(files[i]);
		}
		return(null);
	}
}
