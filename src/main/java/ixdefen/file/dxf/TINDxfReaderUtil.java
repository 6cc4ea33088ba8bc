/*
 * Reads a DXF file through TINDxfReader and turns its faces into a TriPoint array, reporting
 * progress through the Reportable. A failed read and a file with no faces are each reported and
 * both return null, so callers must check for null before using the array.
 */
package ixdefen.file.dxf;

import java.io.File;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

//---------------------------------------
// DXFファイルから3角ポリゴンを生成する
//---------------------------------------
public class TINDxfReaderUtil {
   //---------------------------------------
   // DXFファイルをリードして3角形データを生成する
   // リードできないとき，3DFACEなどが無いときはnullを返す
   //---------------------------------------
   public static TriPoint[] createTriPoint(
      File file
     ,Reportable reportable
     ,boolean isReportOpen
   ) {
      TINDxfReader reader = new TINDxfReader();
      if (!reader.readDxfFile(file.getAbsolutePath()
                             ,true,reportable)) {
         reportable.report(3
                       ,file.getAbsolutePath()+"\u304c\u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");
         return null;
      }
   
      // A successful read can still yield zero faces, and checking getCount first means
      // reader.createTriPoint is only reached when at least one face exists.
      if (reader.getCount() <= 0) {
         reportable.report(3
                       ,file.getAbsolutePath()+"\u306b\u306f3DFACE\u306a\u3069\u304c\u3042\u308a\u307e\u305b\u3093");
         return null;
      }
   
      TriPoint[] tri_point = reader.createTriPoint();
      // The open report with the face count is written only when isReportOpen is true.
      if (isReportOpen) {
         reportable.reportOpen(file
              ,"3DFACE\u306a\u3069\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570="+Fmt.insertComma(tri_point.length));
      }
   
      return tri_point;
   }
}
