/*
 * Selects EDEM files by extension in two ways: as a Swing file chooser filter, where folders
 * always pass so the user can browse into them, and through a static helper that lists the .edem
 * files directly inside one folder. The helper reports each reason for finding nothing and returns
 * null instead of an empty array, so callers must check for null.
 */
package ixdefen.file.edem;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//---------------------------------------
// EDEMのファイルフィルタ
//---------------------------------------
public class EDEMFileFilter extends FileFilter {
   static final String STRING_EDEM = "edem";
  
   // accept は合致するときtrue
   @Override
   public boolean accept(File file) {
      if (file.isDirectory()) {
          return true;
      }
  
      String s = file.getName();
      int i = s.lastIndexOf('.');
  
      // The dot may be neither the first nor the last character, so ".edem" and "name." are
      // rejected; the extension is compared in lower case, so "a.EDEM" passes.
      if (i > 0 &&  i < s.length() - 1) {
          if (STRING_EDEM.equals(s.substring(i + 1).toLowerCase())) { // .edem
              return true;
          } else {
              return false;
          }
      }
      return false;
  }
  
  @Override
  public String getDescription() {
      return "5mDEM\u7248 \u7ba1\u7406\u7528\u30b0\u30ea\u30c3\u30c9\u30c7\u30fc\u30bf\u30d5\u30a1\u30a4\u30eb(E-DEM\u30d5\u30a1\u30a4\u30eb) (*.edem)";
  }
   //---------------------------------------
   // フォルダ内の.edemファイルを列挙する
   // 見つからないときはレポートしてnullを返す
   //---------------------------------------
   public static final File[] listupEdemFiles(File folder, Reportable reportable) {
      if (!folder.exists()) {
          reportable.report(4
                  ,"\u30d5\u30a9\u30eb\u30c0["+folder.getAbsolutePath()+"]\u304c\u3042\u308a\u307e\u305b\u3093");
          return null;
      }
      if (!folder.isDirectory()) {
          reportable.report(4
                  ,"["+folder.getAbsolutePath()+"]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
          return null;
      }
      // File.listFiles returns null on an I/O error, and that case is reported the same way as an
      // empty folder.
      File[] files = folder.listFiles();
      if (files == null || files.length == 0) {
          reportable.report(4
                  ,"\u30d5\u30a9\u30eb\u30c0["+folder.getAbsolutePath()+"]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
          return null;
      }
      ArrayList<File> list = new ArrayList<>(files.length);
      for (int ii=0;ii<files.length;ii++) {
          // Only entries directly inside the folder are checked; subfolders are not searched.
          if (StringUtil.isSameExtension(files[ii].getName(), STRING_EDEM)) {
              list.add(files[ii]);
          }
      }
      int size = list.size();
      if (size == 0) {
          reportable.report(4
                  ,"\u30d5\u30a9\u30eb\u30c0["+folder.getAbsolutePath()+"]\u306b.edem\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
          return null;
      }
      return list.toArray(new File[size]);
   }
   //---------------------------------------
  }
