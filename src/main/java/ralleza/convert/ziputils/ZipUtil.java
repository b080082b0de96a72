/*
 * Builds a conversion package from source files. It packs the files into a common package through
 * PackerFactory, then copies that package entry by entry into a new temporary zip. On the way it
 * inserts a Custom element for each custom item just before the closing FileRoot tag of Main.xml,
 * and it adds each metadata pair as an extra entry. The temporary file goes to the caller, or it
 * is deleted if any step throws.
 */
package ralleza.convert.ziputils;

import ralleza.office.PackerFactory;
import ralleza.util.FileUtils;
import ralleza.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 生成转换包：在通用文档包的Main.xml中加入自定义项，并将元数据作为包内文件
 */
public class ZipUtil {

	/**
	 * @param metas
	 *            元数据，<文件名, 内容>
	 * @param customs
	 *            自定义项，写入Main.xml的Custom节点
	 * @return 临时文件，由调用者删除
	 */
	public static File zipFile(Map<String, String> metas, Map<String, String> customs,
			List<String> srcFiles, String type, String target) throws IOException {
		List<File> files = new ArrayList<File>();
		for (String src : srcFiles) {
			files.add(new File(src));
		}
		// A null type falls back to "wenjian.tongyong". The packed package is read back as a zip
		// stream, so its entries are processed in the order they are stored.
		ZipInputStream zis = new ZipInputStream(PackerFactory.getInstance().packCommon(files, true,
				target, type == null ? "wenjian.tongyong" : type));
		File zip = null;
		ZipOutputStream zos = null;
		// The flag is set only after the output has been fully closed. The finally block uses it
		// to keep the temporary file on success and delete it on any exception.
		boolean done = false;
		try {
			zip = File.createTempFile(ZipUtil.class.getSimpleName() + "_", ".zip");
			zos = new ZipOutputStream(FileUtils.openOutputStream(zip));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				// The new entry carries only the name, so the output stream works out sizes and
				// compression for the rewritten bytes. This matters most for Main.xml, whose
				// length changes.
				zos.putNextEntry(new ZipEntry(ze.getName()));
				if ("Main.xml".equals(ze.getName())) {
					ByteArrayOutputStream xml = new ByteArrayOutputStream();
					IOUtils.copy(zis, xml);
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> en : nonNull(customs).entrySet()) {
						// Keys and values pass through XmlTool.HTMLEncode before being placed in
						// the element. With customs {a=b}, this appends "\t<Custom
						// Name="a">b</Custom>\n" followed by the closing tag.
						sb.append("\t<Custom Name=\"").append(XmlTool.HTMLEncode(en.getKey())).append("\">")
								.append(XmlTool.HTMLEncode(en.getValue())).append("</Custom>\n");
					}
					sb.append("</FileRoot>");
					// Every "</FileRoot>" in Main.xml is replaced by the custom elements plus a
					// new closing tag, so the document stays closed. If the tag is absent, nothing
					// is added. With no customs, the content is unchanged. The text is decoded and
					// re-encoded as UTF-8.
					zos.write(xml.toString("UTF-8").replace("</FileRoot>", sb).getBytes("UTF-8"));
				} else {
					IOUtils.copy(zis, zos);
				}
				zos.closeEntry();
			}
			// Metadata entries come after every package entry. Each is written as UTF-8 under its
			// map key. A key that matches an existing entry name makes ZipOutputStream throw,
			// which deletes the temporary file.
			for (Map.Entry<String, String> en : nonNull(metas).entrySet()) {
				zos.putNextEntry(new ZipEntry(en.getKey()));
				zos.write(en.getValue().getBytes("UTF-8"));
				zos.closeEntry();
			}
			// The stream is closed before the flag is set, so an error while writing the end of
			// the zip still counts as a failure. The later closeQuietly then does nothing harmful.
			zos.close();
			done = true;
		} finally {
			zis.close();
			IOUtils.closeQuietly(zos);
			if (!done) {
				// 失败时删除未交给调用者的临时文件
				FileUtils.deleteQuietly(zip);
			}
		}
		return zip;
	}

	/**
	 * Same operation with the customs argument last; it only reorders the arguments.
	 */
	public static File zipFile(Map<String, String> metas, List<String> srcFiles, String type,
			String target, Map<String, String> customs) throws IOException {
		return zipFile(metas, customs, srcFiles, type, target);
	}

	/**
	 * Lets a null metas or customs map act as an empty one.
	 */
	private static Map<String, String> nonNull(Map<String, String> map) {
		return map == null ? Collections.<String, String> emptyMap() : map;
	}
}
