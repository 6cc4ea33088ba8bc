/*
 * Adds LOD and photo-list open items to a menu from a fixed folder found on a drive letter.
 * initialize picks the root folder name from the application name, and searchFolder finds the
 * first drive holding that folder. initLod and initJpg then each scan that root's LOD or JPG
 * folder one level down and add one action per matching file. Missing folders are reported on
 * standard output and leave the menu unchanged.
 */
package ixdefen.main;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;

import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.util.AppInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 *
 * LOD と写真の追加メニュー項目を初期化するメソッドを提供するクラス
 *
 */
public class LandMenuBarLSR_S {
	private	static	final	String	FOLDER_NAME_ROOT_0	= "桜島３Ｄ・写真システム" ;
	private	static	final	String	FOLDER_NAME_ROOT_1	= "航空３Ｄ・写真システム" ;

	private static	String			FOLDER_NAME_LOD		= "LOD" ;
	private static	String			FOLDER_NAME_JPG		= "JPG" ; 

	public static final void initialize(JMenu menu, AppMediator appMediator) {
		// This is the default root, kept when the application name is null or matches neither
		// name; a non-matching name is only logged.
		String rootName	= FOLDER_NAME_ROOT_0 ;
        String applicationName = AppInfo.getApplicationName() ;
		if (applicationName != null) {
			if (applicationName.compareTo("桜島３Ｄ・写真システム") == 0) {
				Chk.wrt("LandMenuBarLSR_S::initialize OK applicationName=["
					+ applicationName + "]")
				;
			} else if (applicationName.compareTo("航空３Ｄ・写真システム") == 0) {
				Chk.wrt("LandMenuBarLSR_S::initialize OK applicationName=["
					+ applicationName + "]")
				;
			    rootName = FOLDER_NAME_ROOT_1 ;
			} else {
				ErrorLog.println("LandMenuBarLSR_S::initialize OK applicationName=["
					+ applicationName + "]")
				;
			}
		}

        // initLod and initJpg run only if some drive holds the root folder; otherwise nothing is
        // added.
        File rootFolder = searchFolder(rootName) ;
        if (rootFolder == null) {
        	System.out.println("フォルダ「" + rootName + "」があるドライブがありません") ;
        	return ;
        }

        // LOD ファイルのパスを得てメニューにセットする
        initLod(rootFolder, menu, appMediator) ;
        // 写真の一覧ファイル (.txt/.csv) のパスを得てメニューにセットする
        initJpg(rootFolder, menu, appMediator) ;
	}

	public static final void initLod(File rootFolder, JMenu menu, AppMediator appMediator) {
		File lodFolder = new File(rootFolder, FOLDER_NAME_LOD) ;
        if (lodFolder.exists() == false) {
		    System.out.println("フォルダ「" + lodFolder.getAbsolutePath() + "」がありません") ;
        	return ;
        }

		File[] lodFiles = null ;
        lodFiles = lodFolder.listFiles() ;
        if ((lodFiles == null) || (lodFiles.length == 0)) {
			System.out.println("フォルダ「" + lodFolder.getAbsolutePath() + "」には子フォルダがありません") ;
        	return ;
        }
        // Sorting the File array fixes the menu order by path comparison, so items follow
        // subfolder names.
        Arrays.sort(lodFiles) ;
		for (int ii=0; ii<lodFiles.length; ii++) {
	        if (lodFiles[ii].isDirectory() == true) {
	            String folderName = lodFiles[ii].getName() ;
	            File[] lodFiles_2 = lodFiles[ii].listFiles() ;
	            if (lodFiles_2 == null) {
	            	continue ;
	            }
	            for (int jj=0; jj<lodFiles_2.length; jj++) {
		            // Only subfolders of LOD are scanned; in each, the first file whose name
		            // contains ".0000.lod" after its first character yields one item labelled with
		            // the subfolder name, and the subfolder is then left.
		            if (lodFiles_2[jj].getName().indexOf(".0000.lod") > 0) {
			            // .0000.lod ファイルのみ対象とする
		                String menuName		= "開く LOD " + lodFiles[ii].getName() ;
		                menu.add(new LODReadLodAction(lodFiles_2[jj], menuName, appMediator)) ;
		                break ;	// jj ループ脱出
    		        }
	            }
	        }
		}
	}

	public static final void initJpg(File rootFolder, JMenu menu, AppMediator appMediator) {
		File jpgFolder = new File(rootFolder, FOLDER_NAME_JPG) ;	// 写真データフォルダ
        if (jpgFolder.exists() == false) {
		    System.out.println("フォルダ「" + jpgFolder.getAbsolutePath() + "」がありません") ;
        	return ;
        }

		File[] jpgFiles = null ;
        jpgFiles = jpgFolder.listFiles() ;
        if ((jpgFiles == null) || (jpgFiles.length == 0)) {
			System.out.println("フォルダ「" + jpgFolder.getAbsolutePath() + "」には子フォルダがありません") ;
        	return ;
        }
        Arrays.sort(jpgFiles) ;
		for (int ii=0; ii<jpgFiles.length; ii++) {
	        if (jpgFiles[ii].isDirectory() == true) {
	            File[] jpgFiles_2 = jpgFiles[ii].listFiles() ;
	            if (jpgFiles_2 == null) {
	            	continue ;
	            }
	            for (int jj=0; jj<jpgFiles_2.length; jj++) {
    	            // Unlike the LOD scan, every .txt or .csv match in a subfolder adds an item,
    	            // and the label joins the subfolder name and getBodyName of the file name with
    	            // no separator; indexOf > 0 rejects a name that starts with the extension
    	            // text.
    	            if (jpgFiles_2[jj].isFile() == true
			    	&&  (jpgFiles_2[jj].getName().indexOf(".txt") > 0
			    	||   jpgFiles_2[jj].getName().indexOf(".csv") > 0)) {
                        String baseName		= StringUtil.getBodyName(jpgFiles_2[jj].getName()) ;
		                String menuName		= "開く 写真 " + jpgFiles[ii].getName() + baseName ;
    	                menu.add(new ImageReadPictureTxtAction(jpgFiles_2[jj], menuName, appMediator)) ;
            	    }
	            }
	        } else if (jpgFiles[ii].isFile() == true) {
	        	Chk.wrt("LandMenuBarLSR_S::initJpg file ii=" + ii +
	        		" filder2=[" + jpgFiles[ii].getAbsolutePath() + "]")
	        	;
	        }
		}
	}

	private static File searchFolder(String folderName) {
		String[] driveNickNames  = new String[] {
			"A", "B", "C",
			"D", "E", "F",
			"G", "H", "I",
			"J", "K", "L",
			"M", "N", "O",
			"P", "Q", "R",
			"S", "T", "U",
			"V", "W", "X",
			"Y", "Z"
		} ;
		// Tries "A:\" through "Z:\" in order and returns the folder on the first existing drive
		// that has it, so an earlier letter wins when several drives hold it; returns null when
		// none do.
		for (int ii=0; ii<driveNickNames.length; ii++) {
			File driveFolder = new File(driveNickNames[ii] + ":\\") ;
            if (driveFolder.exists() == true) {
            	File folder = new File(driveFolder, folderName) ;
            	if (folder.exists() == true) {
            		return folder ;
            	}
            }
		}
		return null ;
	}
}
