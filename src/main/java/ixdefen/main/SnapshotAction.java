/*
 * Runs either the snapshot command or the 3D-view print command, chosen by comparing menuName with
 * MENU_NAME_SNAP; any other name takes the print path. On the event thread, the snapshot path
 * shows a modal SnapshotDialog and, when saving, a file chooser, then hands the chosen file (null
 * unless saving) to spawn. spawn disables the action and starts a worker thread that holds the
 * static RENDER_LOCK while it renders off screen. process0 manages the cursor and out-of-memory
 * handling around process1, which sizes, renders and then views, saves, prints or copies the
 * image. The worker reads the same snapshotDialog after the dialog has closed.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import ixdefen.file.tif.TIFFileFilter;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.ImageDisplayer;
import ixdefen.swing.ImagePrinter;
import ixdefen.swing.ImageSelection;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * スナップショットと画像印刷の処理
 */
class SnapshotAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    final static String MENU_NAME_SNAP = "スナップショット";
    final static String MENU_NAME_PRINT = "３Ｄ表示印刷";
    private final static String FILE_EXTENSION_SAVE = "tif";
    /**
     * Decides the mode in actionPerformed and process1, and also prefixes report and status
     * messages.
     */
    private String menuName;
    private AppMediator appMediator;
    private JFileChooser jFileChooser;
    private SnapshotDialog snapshotDialog;
    /**
     * Static, so renders are serialized across every SnapshotAction instance, including the
     * snapshot and print actions.
     */
    private static final Object RENDER_LOCK = new Object();
    SnapshotAction( String menuName, AppMediator appMediator ){
        // The menu label gets "..." appended, but menuName keeps the bare name so the equality
        // checks against MENU_NAME_SNAP still match.
        super(  menuName+ "..." );
        this.menuName = menuName;
        this.appMediator = appMediator;
    }
    public void actionPerformed(ActionEvent e) {
        // レポートパネルを前面に出します
        appMediator.popReportPanel();
        File file = null;
        // Read before the dialog opens so its panel-multiple choices start from the current 3D
        // panel size.
        Dimension dim = appMediator.getSizePanel3D();
        if ( menuName.compareTo( MENU_NAME_SNAP ) == 0 ){
            LandFrame landFrame = appMediator.getLandFrame();
            // The dialog is built once and reused; later calls only re-initialize it with the
            // current size, since the panel may have been resized.
            if ( snapshotDialog == null ) {
                snapshotDialog = new SnapshotDialog( menuName, appMediator );
                snapshotDialog.initialize( dim.width, dim.height );
                snapshotDialog.pack();
                snapshotDialog.setLocationToCenter( landFrame );
            } else {
                snapshotDialog.initialize( dim.width, dim.height );
            }
            snapshotDialog.setVisible( true );               // blocking
            if ( ! snapshotDialog.isOK() ) {
                return;
            }
            if ( snapshotDialog.isProcessSave() ) {
                // Created lazily once and kept, so later saves reopen in the same folder without
                // repeating the setup below.
                if ( jFileChooser == null ) {
                    jFileChooser = new JFileChooser();
                    jFileChooser.setFileFilter( new TIFFileFilter() );
                    if ( RunEnvironment.isTablet() ) {
                        jFileChooser.setAccessory( new AccessoryPanelForTablet( jFileChooser, null ) );
                    }
        // JFileChooser の高さを大きくします
                    SwingUtil.increaseFileChooserHeight( jFileChooser );
        // 直前のディレクトリを JFileChooser に指定するようにします
                    LastFolder.updateCurrentDirectory( jFileChooser, 6 );
                }
                if ( jFileChooser.showSaveDialog( landFrame ) != JFileChooser.APPROVE_OPTION ) {
                    return;
                }
                file = jFileChooser.getSelectedFile();
                // A null selection or a directory ends the command before anything is rendered or
                // the action is disabled.
                if ( file == null ){
                    return;
                }
                if ( file.isDirectory() ) {
                    return;
                }
                String extension = StringUtil.getFileExtension( file.getName() );
                // A name without an extension gets ".tif", so "view" becomes "view.tif" and the
                // extension is read again from the new name; any other typed extension, such as
                // "png", is kept and later selects the ImageIO writer.
                if ( extension == null  ||  extension.length() == 0 ){
                    extension = FILE_EXTENSION_SAVE;
                    file =  new File( file.getAbsolutePath() + "." + extension );
                    extension = StringUtil.getFileExtension( file.getName() );
                }
                // Remembers the folder under the same key 6 that the chooser was set up with.
                LastFolder.setFolderName( file, 6, extension );
            }
        }
        // file stays null for view, print and copy, and always for the print menu.
        spawn( file );
    }
    private void spawn( final File file ){
        // Disabled before the thread starts so a second click cannot queue another render; the
        // finally below re-enables it on the event thread even when process0 throws.
        SnapshotAction.this.setEnabled( false );
        Runnable r = new Runnable(){
            public void run(){
                try {
                    synchronized ( RENDER_LOCK ) {
                        process0( file );
                    }
                } finally {
                    SwingUtilities.invokeLater( new Runnable(){
                        public void run(){
                            SnapshotAction.this.setEnabled( true );
                        }
                    } );
                }
            }
        };
        Thread t = new Thread( r );
        t.start();
    }
    private void process0( File file ){
        // Runs on the worker thread, not the event thread.
        appMediator.messageToStatusbar( null ); // ステータスバーをクリアします
    // WAIT_CURSOR を設定します
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor formerCursor = landFrame.getCursor();
        landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        appMediator.updateMemoryStatus();       // メモリ状態を更新します
    // 処理の実行
        try {
            process1( file );
        } catch ( OutOfMemoryError e ) {
            // Requests collection before reporting, since the failed render may still hold a large
            // image.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report( 4, "メモリ不足のため" + menuName + "が実行できませんでした" );
            landReport.report( 2, null );
            appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
        } finally {
    // WAIT_CURSOR を解除します
            landFrame.setCursor( formerCursor );
            appMediator.updateMemoryStatus();
        }
    }
    /**
     * スナップショット画像の取得
     * @param file 保存先ファイル
     */
    private void process1( File file ){
        // Without an off-screen canvas nothing can be rendered, so the user is warned and no start
        // message is written.
        OffScreenCanvas3D c3d = appMediator.getOffScreenCanvas3D();
        if ( c3d == null ) {
            ErrorLog.println( "SnapshotAction::process1 null offScreenCanvas3D" );
            appMediator.showWarningDialog(menuName, "イメージ作成の初期化ができませんでした" );
            return;
        }
        LandReport landReport = appMediator.getLandReport();
        landReport.report( 3, menuName + "開始..." );
        appMediator.messageToStatusbar( menuName + "開始..." );
    // 画像サイズの取得
        Dimension dim = appMediator.getSizePanel3D();
    // ３Ｄ表示の画像の取得
        int imageWidth;
        int imageHeight;
        // The first size option the dialog reports as selected wins, and if none is selected the
        // panel size is used. For example, an 800x600 panel with the x3 option gives 2400x1800,
        // and the custom option takes whatever width and height the dialog holds.
        if ( menuName.compareTo( MENU_NAME_SNAP ) == 0 ){
            if ( snapshotDialog.isSizePanelx1() ) {
            	imageWidth = dim.width;
            	imageHeight = dim.height;
        	} else if ( snapshotDialog.isSizePanelx2() ) {
            	imageWidth = dim.width*2;
            	imageHeight = dim.height*2;
        	} else if ( snapshotDialog.isSizePanelx3() ) {
            	imageWidth = dim.width*3;
            	imageHeight = dim.height*3;
        	} else if ( snapshotDialog.isSizePanelx4() ) {
            	imageWidth = dim.width*4;
            	imageHeight = dim.height*4;
        	} else if ( snapshotDialog.isSize720x480() ) {
            	imageWidth = 720;
            	imageHeight = 480;
        	} else if ( snapshotDialog.isSize1024x768() ) {
            	imageWidth = 1024;
            	imageHeight = 768;
        	} else if ( snapshotDialog.isSize1152x864() ) {
            	imageWidth = 1152;
            	imageHeight = 864;
        	} else if ( snapshotDialog.isSize1280x768() ) {
            	imageWidth = 1280;
            	imageHeight = 768;
        	} else if ( snapshotDialog.isSize1280x960() ) {
            	imageWidth = 1280;
            	imageHeight = 960;
        	} else if ( snapshotDialog.isSize1280x1024() ) {
            	imageWidth = 1280;
            	imageHeight = 1024;
        	} else if ( snapshotDialog.isSize1600x1400() ) {
            	imageWidth = 1600;
            	imageHeight = 1400;
        	} else if ( snapshotDialog.isSize2000x1600() ) {
            	imageWidth = 2000;
            	imageHeight = 1600;
        	} else if ( snapshotDialog.isSize4000x3200() ) {
            	imageWidth = 4000;
            	imageHeight = 3200;
        	} else if ( snapshotDialog.isSize5000x4000() ) {
            	imageWidth = 5000;
            	imageHeight = 4000;
        	} else if ( snapshotDialog.isSizeAny() ) {
                imageWidth = snapshotDialog.getImageWidth();
                imageHeight = snapshotDialog.getImageHeight();
        	} else {
            	imageWidth = dim.width;
            	imageHeight = dim.height;
        	}
            Chk.wrt( "SnapshotAction::process1 before rendering" );
            java.awt.image.BufferedImage bufferedImage = null;
            // The finally logs the result even when doRender throws, in which case the null image
            // is logged.
            try{
                bufferedImage = c3d.doRender( imageWidth, imageHeight );
            }finally{
                Chk.wrt( "SnapshotAction::process1 bufferedImage = " + bufferedImage );
            }
            Chk.wrt( "SnapshotAction::process1 after rendering" );
            // Exactly one output is chosen from the dialog's process options; if none matches, the
            // image is dropped but the end messages are still written.
            if ( snapshotDialog.isProcessView() ) {
        // イメージの表示
                new ImageDisplayer( bufferedImage, menuName + " " +imageWidth + "x" +imageHeight );
            } else if ( snapshotDialog.isProcessSave() ) {
        // 画像ファイルの保存
                saveImageFile(bufferedImage, file);
            } else if ( snapshotDialog.isProcessPrint() ) {
        // 画像の印刷
                ImagePrinter printer = new ImagePrinter( bufferedImage );
                printer.print();
            } else if ( snapshotDialog.isProcessCopy() ) {
        // イメージのクリップボードへのコピー
                Toolkit toolkit = appMediator.getLandFrame().getToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                ImageSelection imageSelection = new ImageSelection( bufferedImage );
                // The ImageSelection is passed both as the contents and as the clipboard owner.
                clipboard.setContents( imageSelection, imageSelection );
            }
        } else {
// ３Ｄ表示の印刷
            Chk.wrt( "SnapshotAcion::process1 dimension " +dim );
            java.awt.image.BufferedImage bufferedImage = c3d.doRender( dim.width, dim.height );
            ImagePrinter printer = new ImagePrinter( bufferedImage );
            printer.print();
        }
        Chk.wrt( "SnapshotAction::process1 after process" );
        // End messages are reached only when no exception left the method.
        landReport.report( 3, menuName + "終了" );
        landReport.report( 2, null );
        appMediator.messageToStatusbar( menuName + "終了" );
        appMediator.showReportLastRow();
    }
    /**
     * スナップショット画像ファイル保存
     * @param bufferedImage イメージ
     * @param file 保存先ファイル
     */
    private void saveImageFile(
        java.awt.image.BufferedImage bufferedImage, File file
    ){
        // A missing file or extension is only logged; the user gets no dialog in these two cases.
        if ( file == null ) {
            ErrorLog.println( "SnapshotAction::saveImageFile null file" );
            return;
        }
        String extension = StringUtil.getFileExtension( file.getName() );
        if ( extension == null  ||  extension.length() == 0) {
            ErrorLog.println( "SnapshotAction::saveImageFile null extension" );
            return;
        }
        // Writers are looked up by the extension text, so "tif" and "png" select different
        // writers; if no writer is registered for it, the loop body never runs and the failure
        // dialog below is shown.
        Iterator<ImageWriter> iterator = ImageIO.getImageWritersByFormatName( extension );
        if ( iterator == null ) {
            appMediator.showWarningDialog(menuName, "画像を保存する機能が見つかりません" );
            return;
        }
        int count = 0;
        boolean success = false;
        // Writers are tried in turn until one succeeds. Each attempt deletes and reopens the file, so
        // nothing of an older file or a failed partial write remains.
        while ( iterator.hasNext() ) {
        	ImageWriter imageWriter = iterator.next();
            ImageOutputStream imageOutputStream = null;
            try {
                file.delete();
                imageOutputStream = ImageIO.createImageOutputStream( file );
                imageWriter.setOutput( imageOutputStream );
                imageWriter.write( bufferedImage );
                imageOutputStream.close();
                success = true;
                break;
            }
            catch ( java.lang.IllegalArgumentException e ) {
                Chk.wrt( "SnapshotAction::saveImageFile IllegalArgumentException " +file.getAbsolutePath() );
                e.printStackTrace();
            }
            catch ( java.io.IOException e ) {
                Chk.wrt( "SnapshotAction::saveImageFile IOException " +file.getAbsolutePath() );
                e.printStackTrace();
            }
            finally {
                // Closes the stream when the write failed before its own close call.
                if ( imageOutputStream != null ) {
                    try {
                        imageOutputStream.close();
                    }
                    catch ( java.io.IOException e ) {}
                }
            }
            // count only numbers the attempts in this log line.
            Chk.wrt( "SnapshotAction::saveImageFile pass count=" +count+ " " +file.getAbsolutePath() );
            count++;
        }
        if ( success ) {
            int imageWidth = bufferedImage.getWidth();
            int imageHeight = bufferedImage.getHeight();
            // The reported size comes from the image itself, such as "1024ｘ768", written with a
            // full-width x.
            appMediator.getLandReport().reportSave( file, imageWidth + "ｘ" + imageHeight );
        } else {
            appMediator.showWarningDialog(
            	menuName, file.getAbsolutePath() + "が保存できませんでした"
            );
        }
    }
}
