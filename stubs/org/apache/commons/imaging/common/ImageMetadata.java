/*
 * Stand-in for commons-imaging 1.0-alpha3's org.apache.commons.imaging.common.ImageMetadata,
 * compiled ahead of the library's class file so that it extends IImageMetadata (the older name
 * the project's files use). It declares what the project's code and the library call through
 * this interface; the library's classes (JpegImageMetadata, TiffImageMetadata, ...) implement it
 * unchanged at run time.
 */
package org.apache.commons.imaging.common;

import java.util.List;

/**
 * 画像のメタデータ（{@link IImageMetadata} の今の名前）。
 */
public interface ImageMetadata extends IImageMetadata {

	/** 各行の先頭に prefix を付けた文字列 */
	String toString(String prefix);

	/** メタデータの項目 */
	List<? extends ImageMetadataItem> getItems();

	/** メタデータの項目 */
	interface ImageMetadataItem {

		String toString(String prefix);

		@Override
		String toString();
	}
}
