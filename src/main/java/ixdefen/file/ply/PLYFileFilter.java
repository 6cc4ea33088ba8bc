package ixdefen.file.ply;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * File chooser filter. Directories are always accepted so the user can browse into them.
 */
public class PLYFileFilter extends FileFilter
{
	static final String STRING_PLY = "ply";

	public boolean accept(File file)
	{
		if (file.isDirectory()) 
		{
			return true;
		}

		String fileName = file.getName();
		int index = fileName.lastIndexOf('.');
		// index > 0 rejects names such as ".ply", and the upper bound rejects a trailing dot. The
		// match ignores case, so "A.PLY" passes.
		if (0 < index && index < fileName.length() - 1)
		{
			String extension = fileName.substring(index+1).toLowerCase();
			if (   STRING_PLY.equals(extension))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		return false;
	}

	public String getDescription()
	{
		return "PLYファイル (*.PLY)";
	}

	/**
	 *	与えられたフォルダ内の.plyファイルの一覧を取得します
	 * 
	 *	@param	folder	フォルダ
	 *	@return	.plyファイルの一覧
	 */
	public static final File[]	listPlyFiles(File folder, Reportable reportable) 
	{
		// Returns null, never an empty array, when the folder is missing, is not a folder, is
		// empty, or holds no .ply file. Each case is reported at level 4 first.
		if (!folder.exists())
		{
			reportable.report(4, 
					new StringBuilder("フォルダ[")
						.append(folder.getAbsolutePath())
						.append("]がありません")
						.toString());
			return null;
		}
		if (!folder.isDirectory())
		{
			reportable.report(4, 
					new StringBuilder("[")
						.append(folder.getAbsolutePath())
						.append("]はフォルダではありません")
						.toString());
			return null;
		}
		File[] files = folder.listFiles();
		if ( files == null || files.length == 0 )
		{
			reportable.report(4, 
					new StringBuilder("フォルダ[")
						.append(folder.getAbsolutePath())
						.append("]にファイルがありません")
						.toString());
			return null;
		}
		else
		{
			// ply拡張子を持つファイルのみ抜き出す
			ArrayList array = new ArrayList(files.length);
			for (int i=0;i<files.length;i++)
			{
				String fileName = files[i].getName();
				if (StringUtil.isSameExtension(fileName, STRING_PLY))
				{
					array.add(files[i]);
				}
			}
			if (array.size() == 0)
			{
				reportable.report(4, 
						new StringBuilder("フォルダ[")
							.append(folder.getAbsolutePath())
							.append("]に.plyファイルがありません")
							.toString());
				return null;
			}
			else
			{
				// The raw ArrayList gives back Object[], so the items are copied into a File[] in
				// listFiles order.
				Object[] objects = array.toArray();
				int length = objects.length;
				File[] plyfiles = new File[length];
				System.arraycopy(objects, 0, plyfiles, 0, length);
				return plyfiles;
			}
		}
	}
}
