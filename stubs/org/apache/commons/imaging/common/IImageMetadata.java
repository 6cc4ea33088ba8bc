/*
 * Stand-in for org.apache.commons.imaging.common.IImageMetadata, the name that commons-imaging's
 * image metadata interface had before its 1.0 releases. No served version of commons-imaging has
 * it; the project's files declare their variables with this name and assign to them what
 * Imaging.getMetadata(File) returns. Together with ImageMetadata.java in this folder (which makes
 * the library's ImageMetadata extend this interface) those lines compile unchanged and hand on to
 * the library's metadata objects (JpegImageMetadata, TiffImageMetadata).
 */
package org.apache.commons.imaging.common;

/**
 * 画像のメタデータ。commons-imaging の ImageMetadata の旧名。
 */
public interface IImageMetadata {
}
