/*
 * Reads the encoding value from the XML declaration on the first line of a file on disk or of an
 * entry inside a zip. It also checks whether a file begins with the bytes of <?xml, and collects
 * every .xml file under a folder tree. The two public encoding readers read only one line and pass
 * it, with a label for messages, to the shared private parser. That parser reports any problem at
 * level 4 and returns null. The folder listing fills one list through a recursive helper and
 * converts it to a File array at the end.
 */
package ixdefen.file.xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class XMLFileUtil {
    /**
     * The attribute is found with a plain indexOf, so the first place this text appears on the
     * line counts, even inside a longer word.
     */
    private static final String ATTR_NAME_ENCODING = "encoding";

    // xmlファイルの最初の行からencoding属性値を取り出す
    // 問題が発生した場合は、復帰値はnull、argTargetにエラー内容を報告する
    public static final String getEncodingFromXmlFile(File argXmlFile, Reportable argTarget) {
        try {
            // FileReader decodes with the platform default charset, since the real encoding is not
            // known yet.
            FileReader cFileReader = new FileReader(argXmlFile);
            BufferedReader cBuffer = new BufferedReader(cFileReader);
            // 最初の行を読み込む
            String cLine;
            try {
                cLine = cBuffer.readLine();
            } finally {
                // The close sits in a finally block so the file is released even when readLine
                // throws; that exception then reaches the IOException catch below.
                cBuffer.close();
            }
            // The absolute path is used only as the label in reports.
            return getEncodingFromXmlFile(cLine, argXmlFile.getAbsolutePath(), argTarget);

        } catch(FileNotFoundException cEx) {
            // 例外発生
            argTarget.report(4, argXmlFile.getAbsolutePath() + "が見つかりません");
        
        } catch(IOException cEx) { 
            // ファイル読み込みで例外発生
            argTarget.report(4, argXmlFile.getAbsolutePath() + "のリードでエラーが発生しました");
        } 
        
        return null;        
    }

    // zip内のxmlファイルの最初の行からencoding属性値を取り出す
    // 問題が発生した場合は、復帰値はnull、argTargetにエラー内容を報告する
    public static final String getEncodingFromXmlFile(ZipFile argZip, ZipEntry argXmlFile, Reportable argTarget) {
        // This label names both the zip and the entry, and every report below uses it.
        String cFileId = argZip.getName() + "の" + argXmlFile.getName();
        try {
            InputStream cStream = argZip.getInputStream(argXmlFile);
            InputStreamReader cStreamReader = new InputStreamReader(cStream);
            BufferedReader cReader = new BufferedReader(cStreamReader);
            
            String cLine;
            try {
                cLine = cReader.readLine();
            } finally {
                // Closing the BufferedReader also closes the wrapped entry stream.
                cReader.close();
            }
            
            return getEncodingFromXmlFile(cLine, cFileId, argTarget);
            
        } catch(FileNotFoundException cEx) {
            // 例外発生
            argTarget.report(4, cFileId + "が見つかりません");
        
        } catch(IOException cEx) { 
            // ファイル読み込みで例外発生
            argTarget.report(4, cFileId + "のリードでエラーが発生しました");
        }
        
        return null;
    }
    private static String getEncodingFromXmlFile(String argLine,  String argFileId, Reportable argTarget) {
        // 最初の行からencoding属性を探す（空ファイルは属性なし扱い）
        int cStartIdx = argLine == null ? -1 : argLine.indexOf(ATTR_NAME_ENCODING);
        // A null line means the file or entry was empty, and it is reported the same way as a
        // missing attribute.
        if(cStartIdx < 0) {
            argTarget.report(4, argFileId + "の最初の行に[" + ATTR_NAME_ENCODING + "]がありません");
            return null;
        }
        // 属性名の後ろの「="」または「='」を、=の前後の空白ごと読み飛ばす
        String cLine2 = argLine.substring(cStartIdx + ATTR_NAME_ENCODING.length()).trim();
        // If no '=' follows, the text becomes empty so the check below reports it; for example,
        // encoding "UTF-8" fails here.
        cLine2 = cLine2.startsWith("=") ? cLine2.substring(1).trim() : "";
        if(cLine2.length() < 1 || (cLine2.charAt(0) != '\"' && cLine2.charAt(0) != '\'')) {
            argTarget.report(4, argFileId + "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません");
            return null;
        }
        // The value runs up to the closing quote of the same kind. For example, encoding = 'UTF-8'?>
        // leaves 'UTF-8'?> after the skip, and the cut gives UTF-8.
        int cEndIdx = cLine2.indexOf(cLine2.charAt(0), 1);
        // A value whose closing quote is not on the first line cannot be read, because only one
        // line is ever passed in.
        if(cEndIdx < 0) {
            argTarget.report(4, argFileId + "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません");
            return null;
        }
        // encoding="" yields an empty string, not null.
        return cLine2.substring(1, cEndIdx);
    }
        // ファイルがxmlファイルか？
        public static boolean isXmlFile(File argFile) {
            // 先頭が<?xmlであればxmlファイルとみなす
            byte[] cXml = "<?xml".getBytes();
            DataInputStream cReader = null;
            try {
                FileInputStream cFin = new FileInputStream(argFile);
                BufferedInputStream cBufferIn = new BufferedInputStream(cFin);
                cReader = new DataInputStream(cBufferIn);
                for(int ii=0; ii<cXml.length; ii++) {
                    // A file shorter than five bytes makes readByte throw EOFException, which the
                    // IOException catch turns into false.
                    byte cReadByte = cReader.readByte();
                    if(cReadByte != cXml[ii]) {
                        Chk.wrt("XMLFileUtil::isXmlFile not xml " + argFile.getAbsolutePath());
                        // The loop returns false at the first differing byte, and the finally
                        // block still closes the stream.
                        return false;
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ErrorLog.println("XMLFileUtil::isXmlFile FileNotFoundException");
                return false;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // cReader stays null only when opening the file failed; closing it also closes the
                // wrapped streams.
                if(cReader != null) {
                    try {
                        cReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }       
        // 指定フォルダとサブフォルダ内にあるすべてのxmlファイルのリストを作成する
        public static final File [] listupXmlFilesNest(File argTarget, Reportable argReportTo) {
            if(argTarget.exists() == true) {
                // 存在する
            } else {
                // The reporter may be null here, and in that case failures only return null.
                if(argReportTo != null) {
                    argReportTo.report(4, argTarget.getAbsolutePath() + " フォルダがありません");
                }
                return null;
            }
            // A raw list is shared by every recursive call and receives only File objects.
            ArrayList cList = new ArrayList(10000);
            listupXmlFilesNestSub(argTarget, cList);
            // An empty result also returns null, not an empty array, so callers must check for
            // null in both cases.
            if(cList.isEmpty()) {
                if(argReportTo != null) {
                    argReportTo.report(4, argTarget.getAbsolutePath() + " フォルダ以下に.xmlファイルがありません");
                }
                return null;
            }
            Object [] cArray = cList.toArray();
            
            File [] cRtn = new File[cArray.length];
            // The copy works because every element added by the helper is a File.
            System.arraycopy(cArray, 0, cRtn, 0, cArray.length);
            
            return cRtn;
        }
        private static void listupXmlFilesNestSub(File argTarget, ArrayList argList) {
            File [] cFileList = argTarget.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so
            // passing an existing plain file ends in the empty-list report.
            if(cFileList == null) {
                // 無いけど 無視する
                return;
            } else {
                for(int ii=0; ii<cFileList.length; ii++) {
                    // Subfolders are walked depth-first, in the order listFiles gives. Entries
                    // that are neither a folder nor a file are skipped.
                    if(cFileList[ii].isDirectory()) {
                        // フォルダ
                        listupXmlFilesNestSub(cFileList[ii], argList);
                    } else if(cFileList[ii].isFile()) {
                        // ファイル
                        if(StringUtil.isSameExtension(cFileList[ii].getName(), "xml")) {
                            // 拡張子が「xml」であれば
                            argList.add(cFileList[ii]);
                        }
                    }
                }
            }
        }

}
