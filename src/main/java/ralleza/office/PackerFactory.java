/*
 * Builds package archives: each pack method writes a Main.xml that lists the documents as
 * Component elements, then zips it. A component either points to a file stored in the archive
 * under a numbered name, or points to an external file: or http URL. Archives holding only
 * Main.xml are built in memory. Archives that also hold files are written to a temp file and read
 * back through DelWhenClose. A singleton, created when the class loads, also keeps a
 * name-to-packer registry filled from packer.properties.
 */
package ralleza.office;

import ralleza.convert.ziputils.XmlTool;
import ralleza.detect.Detectors;
import ralleza.io.RandomAccessFileInputStream;
import ralleza.office.packer.AbstractPacker;
import ralleza.util.ClassTool;
import ralleza.util.FileUtils;
import ralleza.util.IOUtils;
import ralleza.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PackerFactory {

	private static Log log = LogFactory.getLog(PackerFactory.class);

	/**
	 * Filled only by loadConfig during construction, and read afterwards only by getPacker.
	 */
	private Map<String, AbstractPacker> packers = new HashMap<String, AbstractPacker>();

	/**
	 * Created eagerly, so the configuration loads once, when the class is first used.
	 */
	private static PackerFactory instance = new PackerFactory();

	private PackerFactory() {
		loadConfig();
	}

	public static PackerFactory getInstance() {
		return instance;
	}

	private void registerPacker(String name, AbstractPacker ap) {
		if (name == null || ap == null)
			return;
		packers.put(name, ap);
	}

	private void loadConfig() {
		// The resource is resolved next to AbstractPacker. If it is missing, the stream is null,
		// the load fails and is logged, and the registry stays empty.
		InputStream is = AbstractPacker.class
				.getResourceAsStream("packer.properties");
		Properties prop = new Properties();
		try {
			prop.load(is);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}

		// Each key becomes a packer name and its value a class name. A class that cannot be found
		// or created is skipped, and the other entries still register.
		for (String key : prop.stringPropertyNames()) {
			String val = prop.getProperty(key);
			if (key == null || val == null) {
				continue;
			}
			Class<?> c = ClassTool.getClass(val);
			if (c == null) {
				if (log.isInfoEnabled()) {
					log.info("Failed load class :" + val);
				}
				continue;
			}
			try {
				// Requires each configured class to have a public no-argument constructor and to
				// extend AbstractPacker.
				registerPacker(key, (AbstractPacker) c.newInstance());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public AbstractPacker getPacker(String name) {
		// Returns null for a name with no entry in packer.properties.
		return packers.get(name);
	}

	/**
	 * 封装通用文档PDF
	 * 
	 * @param files
	 *            文件列表
	 * @return
	 * @throws IOException
	 */
	public InputStream packCommon2PDF(File... files) throws IOException {
		return packCommon(Arrays.asList(files), true, "pdf",
				"wenjian.tongyong");
	}

	/**
	 * 封装通用文档
	 * 
	 * @param files
	 * @param flag
	 *            是否将文件打包进压缩包
	 * @param targetFormat
	 *            目标转换格式 ofd,pdf
	 * @return
	 * @throws IOException
	 */
	public InputStream packCommon(List<File> files, boolean flag,
			String targetFormat) throws IOException {
		return packCommon(files, flag, targetFormat, "wenjian.tongyong");
	}

	/**
	 * 封装通用文档
	 * 
	 * @param files
	 * @param flag
	 *            是否将文件打包进压缩包
	 * @param targetFormat
	 *            目标转换格式 ofd,pdf
	 * @param type
	 * @return
	 * @throws IOException
	 */
	public InputStream packCommon(List<File> files, boolean flag,
			String targetFormat, String type) throws IOException {
		if (files == null || files.isEmpty()) {
			return null;
		}
		// Normalizes the target: any casing of "pdf" becomes "pdf", and everything else, null
		// included, becomes "ofd".
		if (targetFormat != null && "pdf".equalsIgnoreCase(targetFormat)) {
			targetFormat = "pdf";
		} else {
			targetFormat = "ofd";
		}
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append(
				"<FileRoot Type=\"" + type + "\" Target=\"").append(
				targetFormat).append("\"").append(
				" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">\n");
		xml.append("\t<DocBody>\n");
		// LinkedHashMap keeps the archive entries in the same order as the file list.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String name = file.getName();
			int index = name.lastIndexOf(".");
			String suffix = "dat";
			// Example: "report.docx" gives "docx". A name with no dot falls back to content
			// detection, and if detection throws, the suffix stays "dat".
			if (index == -1) {
				// 无扩展名时根据文件内容识别
				try {
					suffix = Detectors.suffix(file);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			} else
				suffix = name.substring(index + 1);
			String url = "";
			if (flag) {
				// With flag set, the file at index 0 named "a.pdf" is stored as entry "0.pdf", and
				// its FileLoc is "/0.pdf".
				String n = (i + "." + suffix);
				url = "/" + n;
				map.put(n, file);
			} else
				url = file.toURI().toURL().toExternalForm();

			xml.append("\t\t<Component ID=\"").append(i).append("\">\n");
			xml.append("\t\t\t<File Format=\"").append(suffix).append("\">\n");
			xml.append("\t\t\t\t<FileLoc>").append(XmlTool.HTMLEncode(url)).append(
					"</FileLoc>\n");
			xml.append("\t\t\t</File>\n");
			xml.append("\t\t</Component>\n");
		}
		xml.append("\t</DocBody>\n");
		xml.append("</FileRoot>");
		if (flag)
			return saveZIP(xml, map);
		else
			return saveZIP(xml);
	}

	/**
	 * 封装网页文档
	 * 
	 * @param urls
	 * @return
	 * @throws IOException
	 */
	public InputStream packHTML(List<URL> urls) throws IOException {
		if (urls == null || urls.isEmpty())
			return null;
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append(
				"<FileRoot Type=\"wangye.guotu\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">\n");
		xml.append("\t<DocBody>\n");
		// Component IDs start at 1 here, but at 0 in the other pack methods. The archive always
		// holds only Main.xml.
		int i = 1;
		for (URL url : urls) {
			xml.append("\t\t<Component ID=\"").append(i++).append("\">\n");
			xml.append("\t\t\t<File Format=\"html\">\n");
			// Encoding matters for URLs with query strings: "a=1&b=2" becomes "a=1&amp;b=2" inside
			// FileLoc.
			xml.append("\t\t\t\t<FileLoc>").append(XmlTool.HTMLEncode(url.toString())).append(
					"</FileLoc>\n");
			xml.append("\t\t\t</File>\n");
			xml.append("\t\t</Component>\n");
		}
		xml.append("\t</DocBody>\n");
		xml.append("</FileRoot>");
		return saveZIP(xml);
	}

	/**
	 * 封装合成文档
	 * 
	 * @param files
	 * @param flag
	 * @return
	 * @throws IOException
	 */
	public InputStream packMerge(List<File> files, boolean flag)
			throws IOException {
		if (files == null || files.isEmpty()) {
			return null;
		}
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append(
				"<FileRoot Type=\"qikan.guotu\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">\n");
		xml.append("\t<DocBody>\n");
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String name = file.getName();
			// A name with no dot gives lastIndexOf -1, so the whole name is used as the suffix.
			String suffix = name.substring(name.lastIndexOf(".") + 1);
			// Only OFD files, in any letter case, become components. Skipped files still advance
			// i, so [a.ofd, b.pdf, c.ofd] gives IDs 0 and 2 and entries 0.ofd and 2.ofd.
			if (suffix.equalsIgnoreCase("ofd")) {
				String url = "";
				if (flag) {
					String n = (i + ".ofd");
					url = "/" + n;
					map.put(n, file);
				} else
					url = file.toURI().toURL().toExternalForm();

				xml.append("\t\t<Component ID=\"").append(i).append("\">\n");
				xml.append("\t\t\t<File Format=\"ofd\">\n");
				xml.append("\t\t\t\t<FileLoc>").append(XmlTool.HTMLEncode(url)).append(
						"</FileLoc>\n");
				xml.append("\t\t\t</File>\n");
				xml.append("\t\t</Component>\n");
			}
		}
		xml.append("\t</DocBody>\n");
		xml.append("</FileRoot>");
		if (flag) {
			return saveZIP(xml, map);
		} else {
			return saveZIP(xml);
		}
	}

	/**
	 * 封装模板文档
	 * 
	 * @param files
	 * @param targetFormat
	 * @return
	 * @throws IOException
	 */
	public InputStream packTemplate(Map<File, InputStream> files,
			String targetFormat) throws IOException {
		if (files == null || files.isEmpty()) {
			return null;
		}
		if (targetFormat != null && "pdf".equalsIgnoreCase(targetFormat)) {
			targetFormat = "pdf";
		} else {
			targetFormat = "ofd";
		}
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append(
				"<FileRoot Type=\"wenjian.tongyong\" Target=\"").append(
				targetFormat).append("\"").append(
				" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">\n");
		xml.append("\t<DocBody>\n");
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		int i = 0;
		// Entries are visited in the map's own iteration order, which sets the numbering.
		for (Map.Entry<File, InputStream> en : files.entrySet()) {
			File tpl = en.getKey();
			String tplName = tpl.getName();
			String tplSuffix = tplName.substring(tplName.lastIndexOf(".") + 1);
			// Each entry uses two counter values, one for the template and one for its data. The
			// first entry gives "0.docx" and "1.xml", the second "2.docx" and "3.xml".
			String n = (i++ + "." + tplSuffix);
			String tplURL = "/" + n;
			map.put(n, tpl);

			InputStream data = en.getValue();
			n = (i++ + ".xml");
			String dataURL = "/" + n;
			map.put(n, data);

			// i is already advanced twice at this point, so the components get IDs 2, 4 and so on.
			xml.append("\t\t<Component ID=\"").append(i).append("\">\n");
			xml.append("\t\t\t<Data TempType=\"").append(tplSuffix).append(
					"\">\n");
			xml.append("\t\t\t\t<Template>").append(tplURL).append(
					"</Template>\n");
			xml.append("\t\t\t\t<FileLoc>").append(dataURL).append(
					"</FileLoc>\n");
			xml.append("\t\t\t</Data>\n");
			xml.append("\t\t</Component>\n");
		}
		xml.append("\t</DocBody>\n");
		xml.append("</FileRoot>");
		return saveZIP(xml, map);
	}

	private InputStream saveZIP(CharSequence xml) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		ZipEntry ze = new ZipEntry("Main.xml");
		zos.putNextEntry(ze);
		zos.write(xml.toString().getBytes("UTF-8"));
		// Closing writes the ZIP central directory, which must happen before the bytes are taken.
		// Otherwise the archive would be unreadable.
		zos.close();
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private InputStream saveZIP(CharSequence xml, Map<String, Object> map)
			throws IOException {
		// The temp file takes the archive, so file contents are not all held in memory at once.
		File temp = File
				.createTempFile(getClass().getSimpleName() + "_", ".zip");
		ZipOutputStream zos = new ZipOutputStream(FileUtils
				.openOutputStream(temp));

		ZipEntry ze = new ZipEntry("Main.xml");
		zos.putNextEntry(ze);
		zos.write(xml.toString().getBytes("UTF-8"));
		zos.closeEntry();

		if (map != null && !map.isEmpty()) {
			for (Map.Entry<String, Object> en : map.entrySet()) {
				String name = en.getKey();
				// Only File, byte[] and InputStream values are opened. packTemplate passes caller
				// streams here, and those are closed after copying.
				Object v = en.getValue();// File,byte[],InputStream
				InputStream is = null;
				if (v instanceof File)
					is = FileUtils.openInputStream((File) v);
				else if (v instanceof byte[])
					is = new ByteArrayInputStream((byte[]) v);
				else if (v instanceof InputStream) 
					is = (InputStream) v;
				try {
					zos.putNextEntry(new ZipEntry(name));
					IOUtils.copy(is, zos);
					zos.closeEntry();
				} finally {
					// Closes each source right after its entry is written, so open handles do not
					// pile up across many entries.
					IOUtils.closeQuietly(is);
				}
			}
		}
		zos.close();
		// The returned stream reads the temp archive. The caller must close it.
		return new DelWhenClose(temp);
	}

	/**
	 * Reads the file through RandomAccessFileInputStream with its extra flag set to true.
	 */
	private class DelWhenClose extends RandomAccessFileInputStream {

		public DelWhenClose(File file) throws IOException {
			super(file, true);
		}

		@Override
		public void close() throws IOException {
			// Closing calls the inherited release() instead of the inherited close().
			release();
		}
	}

	/**
	 * Demo: packs one OFD file into an archive with packMerge, saves the archive to disk, then
	 * closes the stream.
	 */
	public static void main(String[] args) {
		try {
			List<File> list = new ArrayList<File>();
			list.add(new File("D:/1.ofd"));
			
			List<URL> us = new ArrayList<URL>();
			us.add(new URL("http://www.baidu.com"));
			
			InputStream is = PackerFactory.getInstance().packMerge(list, true);
			StreamUtils.store(is, new File("D:/out.zip"));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
