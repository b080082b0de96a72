/*
 * Client for a remote conversion server. Each conversion packs the source files and optional
 * metadata into a temporary zip through ZipUtil, uploads it with WebMocker, polls the server until
 * the job leaves a waiting state, then downloads the OFD or PDF result to the destination path.
 * The file2OFD and file2PDF overloads first check that every source exists and has an extension
 * listed in SUPPORTFORMT, and throw IOException if not. They then delegate to the convert methods.
 * Every conversion path ends in doConvert, and errors raised while zipping or transferring are
 * logged and returned as false.
 */
package ralleza.convert;

import ralleza.convert.ziputils.ZipUtil;
import ralleza.util.FileTool;
import ralleza.util.WebMocker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供客户端转换
 */
@Deprecated
public class ConvertAgent {
    private static Log log = LogFactory.getLog(ConvertAgent.class);
    /**
     * Status codes that mean the job is still pending. They are joined with a space so that
     * doConvert can split them back into a list and keep polling while the server answers with
     * either code.
     */
    private static final String CONTINUE = ParseCode.PROCESSING.code()
            + " " + ParseCode.UNSTART.code();
    /**
     * Allowed extensions, each preceded by a dot. The file2* checks append one more dot and search
     * for "." + ext + ".", so "doc" cannot match inside ".docx" and the last entry "dwg" still has
     * a closing delimiter.
     */
    private static final String SUPPORTFORMT = ".doc.docx.xls.xlsx.ppt.pptx.ofd.pdf.ceb.xps.rtf.txt.wps.et.dps.htm.html.shtml.jsp.asp.dwg";
    /**
     * Server address given at construction. A new WebMocker is created from it for every
     * conversion, so the agent holds no connection between calls.
     */
    private String url = null;

    /**
     * 构造函数
     */
    public ConvertAgent(String svrAddr) {
        url = svrAddr;
    }

    /**
     * 给OFD文件加元数据
     * 
     * @param srcFile
     *            源OFD文件路径
     * @param dstFile
     *            目标OFD文件路径
     * @param metas
     *            元数据，<文件名, 内容>或者<xxx.yyy, 数据>
     * @return 是否执行成功
     */
    public boolean addMeta2Ofd(String srcFile, String dstFile,
            Map<String, String> metas) {
        throw new UnsupportedOperationException();
    }

    /**
     * 增加阅读安全属性和阅读首选项
     * 
     * @param srcFile
     *            源OFD文件
     * @param dstFile
     *            目标OFD文件
     * @param permissions
     *            安全属性
     * @return 是否执行成功
     */
    public boolean addPermission2Ofd(String srcFile, String dstFile,
            Map<String, String> permissions) {
        throw new UnsupportedOperationException();
    }

    /**
     * 增加阅读安全属性和阅读首选项
     * 
     * @param srcFile
     *            源OFD文件路径
     * @param dstFile
     *            目标OFD文件路径
     * @param metas
     *            阅读首选项
     * @return 是否执行成功
     */
    public boolean addViewPreference2Ofd(String srcFile, String dstFile,
            Map<String, String> metas) {
        throw new UnsupportedOperationException();
    }

    /**
     * 转成OFD档
     * 
     * @param srcFile
     *            源文件路径
     * @param dstFile
     *            dst生成的OFD文件路径
     * @return 是否执行成功
     */
    public boolean convert2Ofd(String srcFile, String dstFile) {
        return convert2Ofd(srcFile, dstFile, null);
    }

    /**
     * Wraps the single path in a one-element list so that single-file and multi-file OFD requests
     * share convertFiles2Ofd. A null metas is passed through unchanged.
     */
    public boolean convert2Ofd(String srcFile, String dstFile,
            Map<String, String> metas) {
        List<String> list = new ArrayList<String>();
        list.add(srcFile);
        return convertFiles2Ofd(list, dstFile, metas);
    }

    public boolean convertFiles2Ofd(List<String> srcFiles, String dstFile) {
        return convertFiles2Ofd(srcFiles, dstFile, null);
    }

    public boolean convertFiles2Ofd(List<String> srcFiles, String dstFile,
            Map<String, String> metas) {
        // Custom entries for the zip start empty for OFD requests. The zip's target type is given
        // as "ofd".
        Map<String, String> customs = new HashMap<String, String>();
        File zip = null;
        try {
            // The temporary zip is deleted in the finally block whether conversion succeeds, fails
            // or throws, so failed jobs leave no zip behind.
            zip = ZipUtil.zipFile(metas, customs, srcFiles, null, "ofd");
            // A 2000 ms pause between status polls; quickConvert2Pdf uses 200 ms instead.
            return doConvert(dstFile, zip, 2000);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            FileTool.delete(zip);
        }
    }

    /**
     * Uploads the zip and gets back a ticket, then sleeps and queries that ticket in a loop. The
     * sleep comes before each query, so even a finished job costs at least one pause. Polling ends
     * when the trimmed reply is not a CONTINUE code, when the query returns null, or when the
     * thread is interrupted. The result is downloaded only if the final reply starts with "http".
     */
    private boolean doConvert(String dstFile, File zip, int sleep)
            throws IOException {
        WebMocker http = new WebMocker(url);
        String ticket = http.upload(zip);
        String result = null;
        do {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                // 保留中断状态，停止查询
                Thread.currentThread().interrupt();
                // After an interrupt on the first pass, result is still null. The method then logs
                // "Convert failed : null" and returns false.
                break;
            }
            result = http.query(ticket);
            if (result == null) {
                log.error("转换因为未知原因失败");
                break;
            }
            result = result.trim();
        } while (Arrays.asList(CONTINUE.split(" ")).contains(result));
        // Any reply that is neither a pending code nor starts with "http" is treated as a failure
        // code and logged. For example, a reply of UNSTART followed by PROCESSING keeps looping,
        // and the next non-pending reply decides the outcome.
        if (result != null && result.startsWith("http")) {
            InputStream is = http.down(result);
            // The result is whatever FileTool.saveTo reports for writing the downloaded stream to
            // dstFile.
            return FileTool.saveTo(is, dstFile);
        } else {
            log.error("Convert failed : " + result);
        }
        return false;
    }

    /**
     * 转成PDF档
     * 
     * @param srcFile
     *            源文件路径
     * @param dstFile
     *            dst生成的PDF文件路径
     * @return 是否执行成功
     */
    public boolean convert2Pdf(String srcFile, String dstFile) {
        return convert2Pdf(srcFile, dstFile, null);
    }
    

    /**
     * Single-file PDF conversion that builds the zip through a different ZipUtil.zipFile overload,
     * passing "custom.pdf" and "pdf". It polls every 200 ms instead of 2000 ms. Errors are logged
     * and returned as false, as in the other paths.
     */
    public boolean quickConvert2Pdf(String srcFile, String dstFile) {
        List<String> list = new ArrayList<String>();
        list.add(srcFile);
        File zip = null;
        try {
            zip = ZipUtil.zipFile(null, list, "custom.pdf", "pdf", null);
            return doConvert(dstFile, zip, 200);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            FileTool.delete(zip);
        }
    }

    public boolean convert2Pdf(String srcFile, String dstFile,
            Map<String, String> metas) {
        List<String> list = new ArrayList<String>();
        list.add(srcFile);
        return convertFiles2Pdf(list, dstFile, metas);
    }

    /**
     * The PDF counterpart of convertFiles2Ofd. It is private, so multi-file PDF requests reach it
     * only through the file2PDF list overloads.
     */
    private boolean convertFiles2Pdf(List<String> list, String dstFile,
            Map<String, String> metas) {
        Map<String, String> customs = new HashMap<String, String>();
        File zip = null;
        try {
            zip = ZipUtil.zipFile(metas, customs, list, null, "pdf");
            return doConvert(dstFile, zip, 2000);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            FileTool.delete(zip);
        }
    }

    /**
     * Validates a single source before OFD conversion. The path must exist and be a regular file,
     * and its name must contain a dot with a lowercased suffix listed in SUPPORTFORMT. For
     * example, "Report.DOCX" gives "docx" and passes, "README" is rejected by the indexOf check,
     * and "a." gives an empty suffix, whose ".." search fails.
     */
    public boolean file2OFD(String srcFile, String ofdPath) throws IOException {
        File f = new File(srcFile);
        if (f.exists() && f.isFile()) {
            String name = f.getName();
            // If the name has no dot, lastIndexOf returns -1 and the whole name becomes the
            // suffix. That is why the separate indexOf(".") test is needed.
            String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                    .indexOf("." + subfix + ".") < 0) {
                throw new IOException("'srcFile' is not a supported format");
            }
        } else {
            throw new IOException("'srcFile' is not a valid file path");
        }
        return convert2Ofd(srcFile, ofdPath);

    }

    public boolean file2OFD(String srcFile, Map<String, String> metas,
            String ofdPath) throws IOException {
        File f = new File(srcFile);
        if (f.exists() && f.isFile()) {
            String name = f.getName();
            String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                    .indexOf("." + subfix + ".") < 0) {
                throw new IOException("'srcFile' is not a supported format");
            }
        } else {
            throw new IOException("'srcFile' is not a valid file path");
        }
        return convert2Ofd(srcFile, ofdPath, metas);

    }

    /**
     * Validates every path in order and stops at the first bad one, naming its index in the
     * IOException. A null list throws, but an empty list passes validation and is handed to
     * convertFiles2Ofd unchanged.
     */
    public boolean file2OFD(List<String> srcFiles, String ofdPath)
            throws IOException {
        if (srcFiles == null) {
            throw new IOException("parameter 'srcFile' is null");
        }
        for (int i = 0; i < srcFiles.size(); i++) {
            File f = new File(srcFiles.get(i));
            if (f.exists() && f.isFile()) {
                String name = f.getName();
                String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                        .indexOf("." + subfix + ".") < 0) {
                    throw new IOException("'srcFiles[" + i
                            + "]' is not a supported format");
                }
            } else {
                throw new IOException("'srcFiles[" + i
                        + "]' is not a valid file path");
            }
        }
        return convertFiles2Ofd(srcFiles, ofdPath);
    }

    /**
     * Same validation as the list overload without metadata, then forwards metas so they are
     * packed into the upload zip.
     */
    public boolean file2OFD(List<String> srcFiles, String ofdPath,
            Map<String, String> metas) throws IOException {
        if (srcFiles == null) {
            throw new IOException("parameter 'srcFile' is null");
        }
        for (int i = 0; i < srcFiles.size(); i++) {
            File f = new File(srcFiles.get(i));
            if (f.exists() && f.isFile()) {
                String name = f.getName();
                String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                        .indexOf("." + subfix + ".") < 0) {
                    throw new IOException("'srcFiles[" + i
                            + "]' is not a supported format");
                }
            } else {
                throw new IOException("'srcFiles[" + i
                        + "]' is not a valid file path");
            }
        }
        return convertFiles2Ofd(srcFiles, ofdPath, metas);
    }

    /**
     * Same existence and extension check as file2OFD, then PDF conversion with no metadata.
     */
    public boolean file2PDF(String srcFile, String pdfPath) throws IOException {
        File f = new File(srcFile);
        if (f.exists() && f.isFile()) {
            String name = f.getName();
            String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                    .indexOf("." + subfix + ".") < 0) {
                throw new IOException("'srcFile' is not a supported format");
            }
        } else {
            throw new IOException("'srcFile' is not a valid file path");
        }
        return convert2Pdf(srcFile, pdfPath);
    }

    public boolean file2PDF(String srcFile, Map<String, String> metas,
            String pdfPath) throws IOException {
        File f = new File(srcFile);
        if (f.exists() && f.isFile()) {
            String name = f.getName();
            String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                    .indexOf("." + subfix + ".") < 0) {
                throw new IOException("'srcFile' is not a supported format");
            }
        } else {
            throw new IOException("'srcFile' is not a valid file path");
        }
        return convert2Pdf(srcFile, pdfPath, metas);
    }

    /**
     * Checks each listed path as file2OFD does, then calls convertFiles2Pdf directly with null
     * metadata, because there is no public list-based convert2Pdf.
     */
    public boolean file2PDF(List<String> srcFiles, String pdfPath)
            throws IOException {
        if (srcFiles == null) {
            throw new IOException("parameter 'srcFile' is null");
        }
        for (int i = 0; i < srcFiles.size(); i++) {
            File f = new File(srcFiles.get(i));
            if (f.exists() && f.isFile()) {
                String name = f.getName();
                String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                        .indexOf("." + subfix + ".") < 0) {
                    throw new IOException("'srcFiles[" + i
                            + "]' is not a supported format");
                }
            } else {
                throw new IOException("'srcFiles[" + i
                        + "]' is not a valid file path");
            }
        }
        return convertFiles2Pdf(srcFiles, pdfPath, null);
    }

    public boolean file2PDF(List<String> srcFiles, Map<String, String> metas,
            String pdfPath) throws IOException {
        if (srcFiles == null) {
            throw new IOException("parameter 'srcFile' is null");
        }
        for (int i = 0; i < srcFiles.size(); i++) {
            File f = new File(srcFiles.get(i));
            if (f.exists() && f.isFile()) {
                String name = f.getName();
                String subfix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (name.indexOf(".") < 0 || (ConvertAgent.SUPPORTFORMT + ".")
                        .indexOf("." + subfix + ".") < 0) {
                    throw new IOException("'srcFiles[" + i
                            + "]' is not a supported format");
                }
            } else {
                throw new IOException("'srcFiles[" + i
                        + "]' is not a valid file path");
            }
        }
        return convertFiles2Pdf(srcFiles, pdfPath, metas);
    }


    /**
     * Manual run that converts a Word document to OFD and then converts that OFD to PDF through
     * the same agent.
     */
    public static void main(String[] args) throws IOException {
        ConvertAgent agent = new ConvertAgent("http://convert.example/demo/convert-server");
        agent.file2OFD("C:\\test\\File1.doc","C:\\test\\File1.ofd");
        agent.file2PDF("C:\\test\\File1.ofd","C:\\test\\File1.pdf");
    }
}
