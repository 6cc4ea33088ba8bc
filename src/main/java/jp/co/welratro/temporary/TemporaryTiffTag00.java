/*
 * Reads the image metadata of a TIFF file and prints each metadata format as an indented XML-like
 * tree on standard output. main takes the file from the first argument, or else a fixed path. It
 * finds a reader by the "tiff" suffix, binds it to a stream of the file and passes the metadata of
 * image 0 to displayMetadata, which walks each format's tree with displayTree.
 */
package jp.co.welratro.temporary;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @file(名前)  TemporaryTiffTag00.java
 * @brief(説明) TIFFファイルのタグ情報を読む
 */
public class TemporaryTiffTag00 {
	public static void main(String[] args) throws IOException {
		URL imageURL = new URL("file:D:\\work\\2009\\200911GeoTIFF\\test1_tif\\DSM(\u9818\u57df\uff11)-M_N31d35m28s_E130d41m59s_Height.tif");	
		// 引数があれば、そのTIFFファイルを読む
		if (args.length > 0) {
			imageURL = new java.io.File(args[0]).toURI().toURL();
		}
	 
		ImageReader reader = getImageReaderBySuffix("tiff");
		// seekForwardOnly is true and ignoreMetadata is false, so the metadata of image 0 is still
		// available even though earlier data cannot be revisited.
		reader.setInput(ImageIO.createImageInputStream(imageURL .openStream()), true, false);
		IIOMetadata metadata = reader.getImageMetadata(0);
		    	   
		displayMetadata(metadata); // 画面出力
    }

	/*
	 * 拡張子に対応する ImageReader を得る
	 * */
    public static ImageReader getImageReaderBySuffix(String suffix) throws IOException {
    	Iterator iter = ImageIO.getImageReadersBySuffix(suffix);
    	// Throws IOException when no reader is registered for the suffix; otherwise the first
    	// reader returned is used.
    	while (!iter.hasNext()) {
    		throw new IOException("woops, no readers for " + suffix);
    	}
    	return (ImageReader) iter.next();
    }

    public static void displayMetadata(IIOMetadata metadata) {
    	String names[] = metadata.getMetadataFormatNames();
    	int length = names.length;
    	for (int i = 0; i < length; i++) {
    		System.out.println();
    		System.out.println("METADATA FOR FORMAT: " + names[i]);
    		displayTree(metadata.getAsTree(names[i]), 0);
    	}
    }

    /**
     * Prints the node with its attributes as unquoted name=value pairs, then recurses into its
     * children indented four more spaces. A node with no children is closed with "/>" on the same
     * line.
     */
    public static void displayTree(Node node, int level) {
    	// indent
    	indent(level);
    	String name = node.getNodeName();
    	System.out.print("<" + name);
    	if (node.hasAttributes()) {
    		NamedNodeMap map = node.getAttributes();
    		int length = map.getLength();
    		for (int i = 0; i < length; i++) {
    			Node attr = map.item(i);
    			System.out.print(" " + attr.getNodeName() + "=" + 
    					attr.getNodeValue());
    		}
    	}    	
    	if (node.hasChildNodes()) {      
    		System.out.println(">");
    		NodeList children = node.getChildNodes();
    		int len = children.getLength();
    		for (int i = 0; i < len; i++) {
    			displayTree(children.item(i), level+4);
    		}
    		indent(level);
    		System.out.println("</" + name + ">");
    	} else {
    		System.out.println("/>");
    	}
    }

    static void indent(int level) {
    	for (int i = 0; i < level; i++) {
    		System.out.print(' ');
    	}
    }

}
