/*
 * Adds entries to a caller-owned ZipOutputStream from a file, stream, byte array or string. The
 * file overload opens the file and hands it to the stream overload. The other overloads reject a
 * null or empty entry name with an IOException, and otherwise open an entry, write its bytes and
 * close it, so several entries can be added in turn to one stream.
 */
package ralleza.office.packer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把第三方应用的模板（xml文件）和资源文件打包成一个压缩文件。
 */
public abstract class AbstractPacker {

	/**
	 * 打包xml文件
	 * @param content
	 */
	public File packageXML(String content) throws Exception{
		return null;
	}

	/**
	 * 打包xml信息
	 * @param content
	 */
	public InputStream packageToStream(String content) throws Exception{
		return null;
	}
	
	/**
	 * 打包xml文件
	 * @param filepath
	 */
	public File packageXMLFile(String filepath) throws Exception{
		return null;
	}
	
	public File packageFile(String filepath) throws Exception{
		return null;
	}

	protected void zipToOutputStream(ZipOutputStream zos, File file, String entryName) throws IOException {
		// A missing name falls back to the file's own name, so data/logo.png becomes the top-level
		// entry logo.png.
		if (entryName == null || entryName.length() < 1) {
			entryName = file.getName();
		}
		InputStream is = new FileInputStream(file);
		try {
			zipToOutputStream(zos, is, entryName);
		} finally {
			// Closing in finally releases the file even when writing fails, while the zip stream
			// stays open.
			is.close();
		}
	}

	protected void zipToOutputStream(ZipOutputStream zos, InputStream is, String entryName) throws IOException {
		if (entryName != null && entryName.length() >= 1) {
			zos.putNextEntry(new ZipEntry(entryName));
			int b;
			// Copies one byte per read until end of stream, without closing the stream.
			while ((b = is.read()) != -1) {
				zos.write(b);
			}
			zos.closeEntry();
		} else {
			throw new IOException("entryName 不能为空");
		}
	}

	protected void zipToOutputStream(ZipOutputStream zos, byte[] buf, String entryName) throws IOException {
		if (entryName != null && entryName.length() >= 1) {
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(buf);
			zos.closeEntry();
		} else {
			throw new IOException("entryName 不能为空");
		}
	}
	
	protected void zipToOutputStream(ZipOutputStream zos, String content, String entryName) throws IOException {
		if (entryName != null && entryName.length() >= 1) {
			zos.putNextEntry(new ZipEntry(entryName));
			// Text is encoded as UTF-8 whatever the platform default charset is.
			zos.write(content.getBytes("utf-8"));
			zos.closeEntry();
		} else {
			throw new IOException("entryName 不能为空");
		}
	}
}
