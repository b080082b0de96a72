/*
 * Turns a source and target into file paths and runs the subclass's path-based doConvert. A File
 * gives its absolute path, a stream goes through a temporary file, and any other object goes
 * through String.valueOf. For an OutputStream target, the temporary output is copied to the stream
 * afterwards. Commands are run by execute(), which reads their merged output line by line until
 * the command ends, a timeout is flagged or processLine() stops it. release() deletes both
 * temporary files and resets the cached path and timeout flag.
 */
package ralleza.convert.impl;

import ralleza.convert.EmptyFileException;
import ralleza.util.FileUtils;
import ralleza.util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CommandConvertor extends BaseConvertor {

    private static Log log = LogFactory.getLog(CommandConvertor.class);
    
    /**
     * process and pin hold the running command so that destroy(), called from the timing thread,
     * can kill it and close its output.
     */
    protected Process process;
    private InputStream pin;
    /**
     * Set by whenTimeout() on the caller's thread and checked by execute()'s read loop so that
     * reading stops.
     */
    protected boolean timeout;
    protected String application;

    private File srcTemp = null;
    private File dstTemp = null;

    /**
     * Holds the resolved source path; source() does nothing while it is non-null, so only the
     * first call copies a stream.
     */
    private String srcPath;

    public void setApplication(String path) {
        this.application = path;
    }

    @Override
    public void init() {
    }
    
    @Override
    protected void release() {
        super.release();
        timeout = false;
        srcPath = null;
        // Temporary files are removed only if they exist; a failed delete is logged rather than
        // thrown.
        if (srcTemp != null && srcTemp.exists() && !FileUtils.deleteQuietly(srcTemp)) {
            log.warn(String.format("Delete file %s failed", srcTemp.getAbsolutePath()));
        }
        if (dstTemp != null && dstTemp.exists() && !FileUtils.deleteQuietly(dstTemp)) {
            log.warn(String.format("Delete file %s failed", dstTemp.getAbsolutePath()));
        }
    }

    private void exit() {
        if (process != null) {
            log.debug("Destroy process...");
            process.destroy();
            process = null;
        }
        if (pin != null) {
            try {
                pin.close();
                pin = null;
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void destroy() {
        exit();
    }
    
    @Override
    protected void whenTimeout(TimeoutException e) {
        timeout = true;
        super.whenTimeout(e);
    }

    @Override
    protected long sourceSize() throws IOException {
        // Resolving the source here means an InputStream source is written to disk before its
        // length is measured for the timeout.
        source();
        File file = new File(srcPath);
        return file.length();
    }

    private void source() throws IOException {
        if (srcPath != null) return ;
        if (src instanceof File) {
            srcPath = ((File) src).getAbsolutePath();
            if (log.isDebugEnabled())
                log.debug("Source is File, path = " + srcPath);
        } else if (src instanceof InputStream) {
            InputStream stream = (InputStream) src;
            // The source name only supplies the temporary file's suffix, e.g. "report.docx" gives
            // ".docx"; without a name, ".dat" is used.
            String name = args == null ? null : (String) args.get(ARG_SOURCE_NAME);
            if (log.isDebugEnabled())
                log.debug("Source name is " + name);
            String suffix = findSuffix(name, ".dat");
            srcTemp = File.createTempFile(getClass().getSimpleName() + "_", suffix);
            StreamUtils.store(stream, srcTemp);
            srcPath = srcTemp.getAbsolutePath();
            if (log.isDebugEnabled()) {
                log.debug("Source is InputStream, path = " + srcPath);
            }
        } else {
            srcPath = String.valueOf(src);
            if (log.isDebugEnabled())
                log.debug("Source is String, path = " + srcPath);
        }
    }

    @Override
    protected final boolean doConvert() throws Exception {
        // source
        source();

        // dest
        boolean isOutput = false;
        String dstPath;
        if (dest instanceof File) {
            dstPath = ((File) dest).getAbsolutePath();
            if (log.isDebugEnabled())
                log.debug("Target is File, path = " + dstPath);
        } else if (dest instanceof OutputStream) {
            String name = args == null ? null : (String) args.get(ARG_TARGET_NAME);
            if (log.isDebugEnabled())
                log.debug("Target name is " + name);
            String suffix = findSuffix(name, ".ofd");
            dstTemp = File.createTempFile(getClass().getSimpleName() + "_", suffix);
            dstPath = dstTemp.getAbsolutePath();
            isOutput = true;
            if (log.isDebugEnabled()) {
                log.debug("Target is OutputStream, path = " + dstPath);
            }
        } else {
            dstPath = String.valueOf(dest);
            if (log.isDebugEnabled())
                log.debug("Target is String, path = " + dstPath);
        }
        
        // convert
        boolean ret = doConvert(srcPath, dstPath);
        
        // output
        if (ret) {
            // A true result with an empty or missing output file (length 0) raises
            // EmptyFileException; a false result skips this check and the copy.
            File file = new File(dstPath);
            if (file.length() == 0) {
                throw new EmptyFileException("Target is empty!");
            }
            // A stream target receives the temporary file's content only after the check, so an
            // empty result writes nothing to the stream.
            if (isOutput) {
                StreamUtils.copy(dstTemp, (OutputStream) dest);
            }
        }
        return ret;
    }

    /**
     * 转换子系统调用,地址使用约定
     * @throws Exception 
     */
    protected abstract boolean doConvert(String srcPath, String dstPath) throws Exception;

    /**
     * 查找后缀,如果没有找到,则使用默认的
     * 
     * @param name
     * @param def
     * @return
     */
    private String findSuffix(String name, String def) {
        if (name != null) {
            // lastIndexOf keeps the dot, so "a.tar.gz" yields ".gz"; a name with no dot falls back
            // to def.
            int i = name.lastIndexOf(".");
            if (i != -1)
                return name.substring(i);
        }
        return def;
    }

    /**
     * 调用系统命令,返回执行码
     * 
     * @param app
     * @param cmd
     * @return
     * @throws Exception
     */
    protected int execute(String app, String... cmd) throws Exception {
        long start = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug("Execute command...");
        // The app comes first, then each cmd element as its own argument, so no shell splits or
        // interprets them.
        ArrayList<String> command = new ArrayList<String>();
        command.add(app);
        if (cmd != null && cmd.length > 0) {
            Collections.addAll(command, cmd);
        }
        // Standard error is merged into the stream that is read, so one reader drains all output
        // and the child does not stall on an unread pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (log.isDebugEnabled()) {
            log.debug("Command : " + builder.command());
        }

        // A process left from an earlier call is killed first, because the fields track only one
        // process.
        if (process != null)
            exit();

        process = builder.start();
        pin = process.getInputStream();

        BufferedReader out = new BufferedReader(new InputStreamReader(pin, PluginUtil.arch() == PluginUtil.Arch.win ? "GBK" : "UTF-8"));
        try {
            String line;
            // Reading stops at the end of output, when processLine() returns false, on a flagged
            // timeout, or once destroy() has cleared process. waitFor() then blocks until the
            // command exits.
            while (process != null && !timeout && ((line = out.readLine()) != null)) {
                if (!processLine(line.trim()))
                    break;
            }
            process.waitFor();
        } finally {
            out.close();
        }
        
        int ret = process.exitValue();
        if (log.isDebugEnabled())
            log.debug("Execute command end, cost " + (System.currentTimeMillis() - start) + " ms");
        return ret;
    }

    /**
     * 返回true 继续处理,返回false停止处理
     * 
     * @param line
     *            命令返回文本
     * @return
     */
    protected boolean processLine(String line) {

        // Subclasses override this to inspect each trimmed line and return false to stop reading
        // early; the default only logs.
        if (log.isDebugEnabled())
            log.debug("> " + line);

        return true;
    }
}
