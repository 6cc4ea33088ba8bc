/*
 * Table model for a snapshot list whose rows each show an image icon and two editable comments.
 * Icons live in this model's own array, while the comments are read from and written to the panel
 * by row index. Callers change rows with addImageIcon, deleteOne or deleteAll and then call
 * update. update compares the current row count with prevSize and fires the matching insert,
 * delete and update events, so rows added or removed without it do not reach the table.
 */
package ixdefen.main;

import java.awt.Color;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**  スナップショット一覧の TableModel クラス。
 */
public class CoordSnapShotModel extends AbstractTableModel{
  private static final long serialVersionUID = 1L;
  /**
   * The title count also fixes the column count at three.
   */
  private static String[] columnTitles = {"画像", "コメント1(入力後Enter)", "コメント2(入力後Enter)"};
  /**
   * A null array means no rows, and getRowCount then returns 0.
   */
  private ImageIcon[] imageIconArray;
  /**
   * prevSize holds the row count as of the last update call.
   */
  private int prevSize = 0;
  private CoordSnapShotPanel coordSnapShotPanel;

  public CoordSnapShotModel(CoordSnapShotPanel coordSnapShotPanel){
    this.coordSnapShotPanel = coordSnapShotPanel;
  } // CoordSnapShotModel()

/************************* following should be overrided ************************/
  public int getRowCount(){
    if(imageIconArray == null) return 0;
    return imageIconArray.length;
  } // getRowCount()
  public int getColumnCount(){
    return columnTitles.length;
  } // getColumnCount()
  public String getColumnName(int column){
    if(column < columnTitles.length){
      return columnTitles[column];
    }
    ErrorLog.println("CoordSnapShotModel::getColumnName column="+column);
    return "";
  } // getColumnName()
  public Class getColumnClass(int column){
    switch(column){
     case 0: return ImageIcon.class;
     // The comment columns report String, taken from the class of a title.
     case 1: return columnTitles[0].getClass();
     case 2: return columnTitles[0].getClass();
     default:
      ErrorLog.println("CoordSnapShotModel::getColumnClass column="+column);
      return columnTitles[0].getClass();
    }
  } // getColumnClass()
  public Object getValueAt(int rowIndex, int columnIndex){
    // A null array or a row past the end is logged and yields null, not an exception.
    if(imageIconArray == null){
      ErrorLog.println("CoordSnapShotModel::getValueAt null imageIconArray");
      return null;
    }
    if(rowIndex >= imageIconArray.length){
      ErrorLog.println("CoordSnapShotModel::getValueAt rowIndex="+rowIndex+" length="+imageIconArray.length);
      return null;
    }
    switch(columnIndex){
     case 0: return imageIconArray[rowIndex];
     case 1: return coordSnapShotPanel.getComment1(rowIndex);
     case 2: return coordSnapShotPanel.getComment2(rowIndex);
     default:
      ErrorLog.println("CoordSnapShotModel::getValueAt columnIndex="+columnIndex);
      return null;
    }
  } // getValueAt()
  public void setValueAt(Object obj, int rowIndex, int columnIndex){
    String string;
    if(imageIconArray == null){
      ErrorLog.println("CoordSnapShotModel::setValueAt null imageIconArray");
      return;
    }
    if(rowIndex >= imageIconArray.length){
      ErrorLog.println("CoordSnapShotModel::setValueAt row="+rowIndex+" length="+imageIconArray.length);
      return;
    }
    switch(columnIndex){
      case 0:
        // The image column is not editable, so a write to it is only logged.
        Chk.wrt("CoordSnapShotModel::setValueAt image");
        break;
      case 1:
        string = (String)obj;
        // A null edit is stored as an empty comment.
        if(string != null){
          coordSnapShotPanel.setComment1(rowIndex, string);
        }
        else{
          coordSnapShotPanel.setComment1(rowIndex, "");
        }
        break;
      case 2:
        string = (String)obj;
        Chk.wrt("CoordSnapShotModel::setValueAt string2=["+string+"]");
        if(string != null){
          coordSnapShotPanel.setComment2(rowIndex, string);
        }
        else{
          coordSnapShotPanel.setComment2(rowIndex, "");
        }
        break;
      default:
        ErrorLog.println("CoordSnapShotModel::setValueAt column="+columnIndex);
        break;
    }
  } // setValueAt()
  public boolean isCellEditable(int row, int column){
    switch(column){
      case 0: return false;
      case 1: return true;
      case 2: return true;
      default:
        ErrorLog.println("CoordSnapShotModel::isCellEditable column="+column);
        return false;
    }
  } // isCellEditable()
/***************************** following is original routine ****************************/
  Color getColor( int rowNo ){
    ErrorLog.println("CoordSnapShotModel::getColor rowIndex="+rowNo);
    return null;
  } // getColor()
  void setColor( int rowNo, Color c ){
    ErrorLog.println("CoordSnapShotModel::setColor rowIndex="+rowNo);
  } // setColor()

  // 前回からの行数の変化をテーブルに通知する
  public void update(){
    // With prevSize 3 and newSize 5, rows 3 to 4 are inserted and rows 0 to 4 updated; with 5 and
    // 2, rows 2 to 4 are deleted and rows 0 to 1 updated; with 4 and 0, rows 0 to 3 are deleted.
    int newSize = (imageIconArray != null) ? imageIconArray.length : 0;
    if(prevSize == 0){
      if(newSize > 0){
        fireTableRowsInserted(0, newSize - 1);
      }
    }
    else{
      if(newSize == 0){
        fireTableRowsDeleted(0, prevSize - 1);
      }
      else{
        if(newSize > prevSize){
          fireTableRowsInserted(prevSize, newSize - 1);
        }
        else if(newSize < prevSize){
          fireTableRowsDeleted(newSize, prevSize - 1);
        }
        fireTableRowsUpdated(0, newSize - 1);
      }
    }
    // The new count is saved so the next update reports only later changes.
    prevSize = newSize;
  } // update()
  // 新しい行を最後に追加する
  void addImageIcon(CoordSnapShotPoint snapShotPoint){
    ImageIcon imageIcon = snapShotPoint.getImageIcon();
    if(imageIconArray == null){
      imageIconArray = new ImageIcon[1];
      imageIconArray[0] = imageIcon;
    }
    else{
      // The array grows by one copy on each add, so the new row is always the last index.
      ImageIcon[] tmpImageIcon = new ImageIcon[imageIconArray.length + 1];
      System.arraycopy(imageIconArray, 0, tmpImageIcon, 0, imageIconArray.length);
      tmpImageIcon[tmpImageIcon.length - 1] = imageIcon;
      imageIconArray = tmpImageIcon;
    }
  } // addImageIcon()
  // 指定行を削除する
  void deleteOne( int row ){
    if( imageIconArray == null ) return;
    // An out-of-range row is ignored silently.
    if( row < 0 || row >= imageIconArray.length ) return;
    if( imageIconArray.length == 0 ){
      imageIconArray = null;
    }
    else{
      ImageIcon[] newImageIconArray = new ImageIcon[imageIconArray.length-1];
      File[] tmpImage2      = new File[imageIconArray.length-1];
      int newIndex = 0;
      // The remaining rows keep their order, so deleting row 1 from [a,b,c] gives [a,c].
      for( int k = 0; k < imageIconArray.length; k++ ){
        if( k != row ){
          newImageIconArray[newIndex] = imageIconArray[k];
          newIndex++;
        }
      }
      imageIconArray = newImageIconArray;
    }
  } // deleteOne()
  // 全行削除する
  void deleteAll(){
    // A later update then fires a delete of rows 0 to prevSize-1.
    imageIconArray = null;
  } // deleteAll()
  void run_shimgvw( int row ){
    // Only the row number is logged.
    Chk.wrt("CoordSnapShotModel::run_shimgvw row="+row);
  } // run_shimgvw()
  void run_mspaint( int row ){
    // Only the row number is logged.
    Chk.wrt("CoordSnapShotModel::run_mspaint row="+row);
  } // run_mspaint()

} // CoordSnapShotModel
