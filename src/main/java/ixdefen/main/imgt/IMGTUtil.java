/*
 * Static helpers for tunnel image processing. They build three Swing menus whose actions all share
 * one AppMediator, and they read and write a clipping parameter CSV. That CSV has a header row,
 * then row 1 holding center X, center Y, scale and rotation angle. They also load images through
 * ImageIO, save them with a BMP writer, and order files by the digits in their names.
 * saveClippingCsv calls readClippingCsv to skip rewriting an unchanged file. createRectangle reads
 * the same CSV layout from the file beside an image.
 */
package ixdefen.main.imgt;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JMenu;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.main.image.ImageAffineTransformAction;
import ixdefen.main.image.ImageCalcMoveDotAction;
import ixdefen.main.image.ImageCalcOverlapDotAction;
import ixdefen.main.image.ImageDetectEdgeAction;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageProcess0Action;
import ixdefen.main.image.ImageProcessLaplacianAction;
import ixdefen.main.image.ImageRotateFileAction;
import ixdefen.main.image.ImageRotateSlightAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortInt;
import ixdefen.util.StringUtil;

/**
 * トンネル画像処理でよく使う共通処理
 */
public class IMGTUtil {
    /** 角度の表示桁数　小数第1位 */
    static final int DIGIT_ANGLE = 1;
    /** トンネル画像のスケール値表示桁数 小数第3位 */
    static final int DIGIT_SCALE = 3;

    /** 保存時の画像ファイルの拡張子 */
    private static final String FILE_EXTENSION_SAVE_BMP = "bmp";

    /**
     * 単品メニュー作成
     * 
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenu(AppMediator appMediator) {
        // Items appear in the order they are added, and every action receives the same mediator
        // instance.
        JMenu menu = new JMenu("トンネル画像処理");
        menu.add(new IMGTFilteringAction(appMediator));// 単品、フィルター
        menu.add(new IMGTRiviseAction(appMediator));// 単品、補正
        menu.add(new IMGTBeginAction(appMediator));// 単品、一括
        menu.add(new IMGTUpdateClippingFileAction(appMediator));// 単品、クリッピングパラメータファイル一括更新
        menu.add(new IMGTJoinAction(appMediator));// 単品、画像結合
        return menu;
    }

    /**
     * 単品メニュー作成
     * 
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenu2(AppMediator appMediator) {
        // Separators split the actions into groups: frame extraction and file conversion, point
        // measurement, two-image overlap and joining, then the remaining transforms and joins.
        JMenu menu = new JMenu("トンネル画像処理2");

        menu.add(new ImageFromMp4Action(true, appMediator));// 動画から指定フレーム
        menu.add(new ImageRotateFileAction(appMediator));// 画像を回転したファイルに変換
        menu.add(new ImageRotateSlightAction(appMediator));// 路面CCDの画像回転した画像に変換
        menu.add(new IMGTShiftFileNumberAction(appMediator));// ファイル名の数字をシフト
        menu.addSeparator();

        menu.add(new ImageProcessLaplacianAction(appMediator));// ラプラシアンフィルタ処理
        menu.add(new ImageCalcMoveDotAction(appMediator));// 点の移動量算出
        menu.addSeparator();

        menu.add(new IMGT2JointSingle3Action(appMediator));// 2枚画像の重なり量を計算結合
        menu.add(new ImageCalcOverlapDotAction(appMediator));// ２枚の重なり計算
        menu.add(new IMGT2JointWhole0Action(appMediator));// 2枚の画像結合方式0
        menu.add(new IMGT2JointWhole1Action(appMediator));// 2枚の画像結合方式1
        menu.addSeparator();

        menu.addSeparator();

        menu.add(new ImageAffineTransformAction(appMediator));// アフィン変換処理
        menu.add(new ImageDetectEdgeAction(appMediator));// エッジ抽出
        menu.add(new ImageProcess0Action(appMediator));// ２枚結合のテスト

        menu.add(new IMGT2JointSingleAction(appMediator));// ２枚結合
        menu.add(new IMGT2JointSingle2Action(appMediator));// ２枚結合

        return menu;
    }

    public static JMenu createMenu3(AppMediator appMediator) {
        // This menu holds a single item, the batch BMP clipping action.
        JMenu menu = new JMenu("その他");
        menu.add(new BMPPhotoClipping0Action(true, appMediator));// ＢＭＰファイルのクリッピング一括
        return menu;
    }

    /**
     * クリッピングパラメータファイルを読み込んで中心の点位置を返す
     * 
     * @param cppf
     * @param arg スケールと回転角が返される
     * @param report
     * @return srcImage内の点座標
     */
    static Point readClippingCsv(File cppf, double[] arg, Reportable report) {
        // On a read failure a level 4 report is made and null is returned, so arg keeps whatever
        // values the caller passed in.
        CSVData csv = new CSVData();
        if (csv.readCsvFile(cppf.getAbsolutePath(), cppf.getName(), report) == false) {
            report.report(4,
                cppf.getAbsolutePath() + "がリードできませんでした");
            return null;
        }

        // Row 0 is the header written by saveClippingCsv, so the data sits on row 1 and needs four
        // columns.
        if (csv.getRowCount() < 2) {
            report.report(4, cppf.getAbsolutePath() + "が2行ありません");
            return null;
        }
        if (csv.getColumnCount(1) < 4) {
            report.report(4, cppf.getAbsolutePath() + "の1行が4列ありません");
            return null;
        }

        // Columns 0 and 1 become the returned point; columns 2 and 3 (scale, angle in degrees) go
        // into arg, which must therefore have at least two slots.
        int cdx = StringUtil.parseInt(csv.getString(1, 0));
        int cdy = StringUtil.parseInt(csv.getString(1, 1));

        arg[0] = StringUtil.parseDouble(csv.getString(1, 2));
        arg[1] = StringUtil.parseDouble(csv.getString(1, 3));
        return new Point(cdx, cdy);
    }

    /**
     * フレーム画像から画像の元位置の四角を作成
     * 
     * Clipping Parameter File から画像を回転して切り出す領域の四角を作成する
     * 
     * @param sourceFile
     * @param widthRectangle 横方向サイズ
     * @param heightRectangle 縦方向サイズ
     * @param outsideHeight はみ出し部分の高さ
     * @param arg 中心X、中心Y、スケール、回転角の4個が返される
     * @param report
     * @return
     */
    static Rectangle createRectangle(File sourceFile, int widthRectangle, int heightRectangle, int outsideHeight,
        double[] arg, Reportable report) {
        // The parameter file sits next to the image, with the same path but the extension changed
        // to csv by StringUtil.getChangedExtension.
        String clippingParameterPath = StringUtil.getChangedExtension(sourceFile.getAbsolutePath(), "csv");
        File cppf = new File(clippingParameterPath);// clipping parameter file
        CSVData csv = new CSVData();
        if (csv.readCsvFile(cppf.getAbsolutePath(), cppf.getName(), report) == false) {
            report.report(4,
                cppf.getAbsolutePath() + "がリードできませんでした");
            return null;
        }
        if (csv.getRowCount() < 2) {
            report.report(4, cppf.getAbsolutePath() + "が2行ありません");
            return null;
        }
        if (csv.getColumnCount(1) < 4) {
            report.report(4, cppf.getAbsolutePath() + "の1行が4列ありません");
            return null;
        }

        int cdx = StringUtil.parseInt(csv.getString(1, 0));
        int cdy = StringUtil.parseInt(csv.getString(1, 1));

        // Unlike readClippingCsv, the center is also returned through arg, so arg needs at least
        // four slots: X, Y, scale, angle.
        arg[0] = cdx;
        arg[1] = cdy;

        arg[2] = StringUtil.parseDouble(csv.getString(1, 2));
        arg[3] = StringUtil.parseDouble(csv.getString(1, 3));

        // The rectangle is centered on cdx, ends heightRectangle above cdy, and extends
        // outsideHeight below it. For example, cdx=500, cdy=800, width 200, height 300 and outside
        // 50 give x=400, y=500, width 200, height 350. With an odd width of 201, 500-100.5=399.5
        // truncates to x=399.
        Rectangle rect = new Rectangle((int) (cdx - widthRectangle / 2.0),
            (int) (cdy - heightRectangle), widthRectangle, heightRectangle + outsideHeight);
        return rect;
    }

    /**
     * BufferdImageを作成してリターンする
     * 
     * @param imageFile
     * @return
     */
    static BufferedImage createBufferedImage(File imageFile) {
        BufferedImage bufferedImage = null;
        try {
            // ImageIO.read returns null when no installed reader recognizes the file. Both that
            // case and an IOException are logged, and null is returned.
            bufferedImage = ImageIO.read(imageFile);
        } catch (IOException e1) {
            ErrorLog.println("IMGTUtil::createDataSet fail read " + imageFile.getAbsolutePath());
            return null;
        }
        if (bufferedImage == null) {
            ErrorLog.println("IMGTUtil::createDataSet null bufferedImage " + imageFile.getAbsolutePath());
            return null;
        }
        return bufferedImage;
    }

    /**
     * BMPファイルを保存する
     * 
     * @param bImage
     * @param outPutDir
     * @param argfileName
     * @param extension 拡張子 nullの場合はbmp
     * @param report
     * @return
     */
    static boolean saveImageFile(BufferedImage bImage, String outPutDir,
        String argfileName,
        String extension, Reportable report) {
        // The writer is always the BMP writer, so the extension argument changes only the file
        // name, not the encoding.
        ImageWriter writer = getImageWriter();
        if (writer == null) {
            Chk.wrt("IMGTUtil::saveImageFile null imageWriter");
            return false;
        }

        File imageOutFile;
        // For example, argfileName "img01" with a null extension is written as img01.bmp inside
        // outPutDir.
        if (extension != null) {
            imageOutFile = new File(outPutDir, argfileName + "." + extension);
        } else {
            imageOutFile = new File(outPutDir, argfileName + "." + FILE_EXTENSION_SAVE_BMP);
        }

        // 出力ストリームを作成
        ImageOutputStream output = null;
        try {
            output = ImageIO.createImageOutputStream(imageOutFile);
            writer.setOutput(output);

            // 取り込んだ画像を出力ファイルに上書きします。
            writer.write(new IIOImage(bImage, null, null));
            // The stream is closed here and then set to null so the finally block will not close
            // it twice. If write throws, output stays non-null and finally closes it.
            output.close();
            output = null;
        } catch (IOException e) {
            ErrorLog.println("IMGTUtil::saveImageFile fail save " + imageOutFile.getAbsolutePath());
            return false;
        } finally {
            // dispose runs on every path, so each call takes a fresh writer from getImageWriter
            // rather than reusing one.
            writer.dispose();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    ErrorLog.println("IMGTUtil::saveImageFile fail close " + imageOutFile.getAbsolutePath());
                }
            }
        }
        // Success is reported at level 5 with the saved image's width and height.
        report.report(5,
            imageOutFile.getAbsolutePath() + " 保存しました 幅=" + bImage.getWidth() + " 高さ=" + bImage.getHeight());
        return true;
    }

    /**
     * ImageWriterを作成する
     * 
     * @return
     */
    private static ImageWriter getImageWriter() {
        ImageWriter writer = null;
        // The first writer registered for the bmp format name is taken.
        Iterator<?> writers = ImageIO.getImageWritersByFormatName(FILE_EXTENSION_SAVE_BMP);
        if (writers == null) {
            Chk.wrt("IMGTUtil::getImageWriter null iterator");
            return null;
        }
        writer = (ImageWriter) writers.next();
        if (writer == null) {
            Chk.wrt("IMGTUtil::getImageWriter null imageWriter");
            return null;
        }
        return writer;
    }

    /**
     * クリッピング用のcsvファイルを書き出す
     * すでに存在してその値が現在値と一致している場合は書き込まない
     * 
     * @param cpParameterFile
     * @param centerX
     * @param centerY
     * @param scale
     * @param rotateAngleLawDegree
     * @param report
     * @return 正常の場合はtrue
     */
    static boolean saveClippingCsv(File cpParameterFile,
        int centerX, int centerY, double scale, double rotateAngleLawDegree, Reportable report) {
        // If the existing file holds exactly the same center, and scale and angle match per
        // Geom2d.isSame, true is returned with no report and no write. If that read fails,
        // readClippingCsv reports level 4 and the file is then overwritten.
        if (cpParameterFile.exists()) {
            double[] wrk = new double[2];
            Point pt = readClippingCsv(cpParameterFile, wrk, report);
            if (pt != null && pt.x == centerX && pt.y == centerY) {
                if (Geom2d.isSame(wrk[0], scale) && Geom2d.isSame(wrk[1], rotateAngleLawDegree)) {
                    return true;
                }
            }
        }

        try {
            // Opening the FileOutputStream truncates any existing file. A path that cannot be
            // opened, such as one in a missing directory, raises FileNotFoundException.
            FileOutputStream fos = new FileOutputStream(cpParameterFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream print = new PrintStream(bos);
            print.println("中心X,中心Y,スケール,回転");
            // Scale is written with DIGIT_SCALE (3) decimals and the angle with 1 decimal, so
            // later comparisons see these rounded values.
            print.println(centerX + "," + centerY + "," + Fmt.fmt(scale, IMGTUtil.DIGIT_SCALE) + "," + Fmt.fmt(rotateAngleLawDegree, 1));
            print.close();
            // PrintStream does not throw on write failures; checkError after close exposes them,
            // and the rethrow sends them to the common failure report.
            if (print.checkError()) {
                throw new IOException("write error " + cpParameterFile.getAbsolutePath());
            }
            report.report(3, " " + cpParameterFile.getAbsolutePath() + "を更新しました");
        } catch (FileNotFoundException e) {
            report.report(4, "ファイル" + cpParameterFile.getAbsolutePath() + "が見つかりません");
            return false;
        } catch (IOException e) {
            report.report(4, "ファイル" + cpParameterFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
            return false;
        }

        return true;
    }

    /**
     * ファイルを数字でソートする
     * 
     * @param v ファイルの配列としてこの配列の要素に含まれる数字のみを抽出して、数字順にソートする
     *        ソート後のファイルリストを作成する
     * 
     * @return ソート後のデータ
     */
    static File[] sortFile(ArrayList v) {
        // An empty list yields null rather than an empty array, so callers must test for null.
        if (v.isEmpty()) {
            return null;
        }

        Object[] oary = v.toArray();
        SortInt[] objAry = new SortInt[oary.length];

        for (int ii = 0; ii < oary.length; ii++) {
            // Every element must be a File, or the cast throws ClassCastException.
            File inputFile = (File) oary[ii];
            String srcTxt = inputFile.getName();

            // All digits in the name are concatenated, extension included. For example,
            // "img12_3.bmp" gives "123", which parses to 123, and "clip.mp4" gives 4. A name with
            // no digits gets key 0.
            int len = srcTxt.length();
            StringBuffer parseSb = new StringBuffer(len);
            for (int jj = 0; jj < len; jj++) {
                char cc = srcTxt.charAt(jj);
                if (Character.isDigit(cc)) {
                    parseSb.append(cc);
                }
            }
            String parseTxt = parseSb.toString();

            int ivalue = 0;
            if (parseTxt != null && parseTxt.length() > 0) {
                ivalue = StringUtil.parseInt(parseTxt);
            } else {
                ivalue = 0;
            }
            objAry[ii] = new SortInt(ivalue, inputFile);
        }
        // The order comes from SortInt's comparison of the extracted numbers. Arrays.sort on
        // objects is stable, so files with equal keys keep their list order.
        Arrays.sort(objAry);
        File[] foutput = new File[objAry.length];
        for (int ii = 0; ii < objAry.length; ii++) {
            // The original File objects are returned in sorted order, taken back out of their
            // SortInt wrappers.
            foutput[ii] = (File) objAry[ii].getObject();
        }
        return foutput;
    }

}
