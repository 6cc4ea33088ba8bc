/*
 * Wraps the files from a drop and helps a file chooser match them. The array is kept as given, and
 * the first entry can be fetched on its own with null for nothing dropped. resetExtension picks a
 * chooser filter from the first file whose extension it recognises, and logs an error when no file
 * matches.
 */
package ixdefen.main;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dat.DATFileFilter;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.xyz.XYZFileFilter;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class DragAndDropInfo {
  /**
   * The array given to the constructor, stored and returned by reference. It may be null or empty.
   */
  private File[] file;
  /** コンストラクタ */
  DragAndDropInfo(File[] file) {
    this.file = file;
  }
  /** 選択されたファイル一覧 */
  public File[] getSelectedFile() {
    return this.file;
  }
  /** 選択されたファイルの一番目 */
  File getSelectedFileFirst() {
    // Returns null for both a null and an empty array, so callers need only one check.
    if (this.file == null || this.file.length == 0) {
      return null;
    } else {
      return this.file[0];
    }
  }
  /**
  * JFileChooserにファイルフィルタを設定します。拡張子が合わない場合はエラーログに出力します。
  */
  public void resetExtension(JFileChooser fileChooser) {
    // With no files there is nothing to match, so the chooser is left unchanged and nothing is
    // logged.
    if (this.file == null || this.file.length == 0) {
      return;
    }
    for (int i = 0; i < this.file.length; i++) {
      final String ext = StringUtil.getExtension(this.file[i].getName());
      // A file with no extension is skipped; it does not end the search.
      if (ext == null || ext.length() == 0) {
        continue;
      }
      // Matching ignores case, so "CSV" and "csv" both pick the CSV filter.
      if (ext.compareToIgnoreCase("csv") == 0) {
        fileChooser.setFileFilter(new CSVFileFilter());
      } else if (ext.compareToIgnoreCase("dat") == 0) {
        fileChooser.setFileFilter(new DATFileFilter());
      } else if (ext.compareToIgnoreCase("dem") == 0) {
        fileChooser.setFileFilter(new DEMFileFilter());
      } else if (ext.compareToIgnoreCase("dm") == 0) {
        fileChooser.setFileFilter(new DMFileFilter());
      } else if (ext.compareToIgnoreCase("jpg") == 0) {
        fileChooser.setFileFilter(new JPGFileFilter());
      } else if (ext.compareToIgnoreCase("kih") == 0) {
        fileChooser.setFileFilter(new KIHFileFilter());
      } else if (ext.compareToIgnoreCase("png") == 0) {
        fileChooser.setFileFilter(new PNGFileFilter());
      } else if (ext.compareToIgnoreCase("rnd") == 0) {
        fileChooser.setFileFilter(new RNDFileFilter());
      } else if (ext.compareToIgnoreCase("tif") == 0 || ext.compareToIgnoreCase("tiff") == 0) {
        fileChooser.setFileFilter(new TIFFileFilter());
      } else if (ext.compareToIgnoreCase("txt") == 0) {
        fileChooser.setFileFilter(new TXTFileFilter());
      } else if (ext.compareToIgnoreCase("xyz") == 0) {
        fileChooser.setFileFilter(new XYZFileFilter());
      } else {
        // An unrecognised extension moves the search on to the next file.
        continue;
      }
      // Only the first matching file sets the filter. For notes, map.TIF and b.csv, the first is
      // skipped, the second selects the TIF filter, and b.csv is never examined.
      return;
    }
    // Reached only when no file matched. The message names the first file, whatever the other
    // files were.
    ErrorLog.println("DragAndDropInfo::resetExtension extension for " + this.file[0].getName());
  }
}
