/*
 * InputStream that reads a file through a read-only RandomAccessFile. Mark and reset save and seek
 * to the file pointer, so the stream can be reread from any mark with no read limit. Only release
 * deletes the file, and only when it was opened with deleteOnRelease.
 */
package ralleza.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 通过RandomAccessFile读取文件的输入流
 */
public class RandomAccessFileInputStream extends InputStream {

    private RandomAccessFile raf;
    private File file;
    private boolean deleteOnRelease;
    private long mark;

    public RandomAccessFileInputStream(File file, boolean deleteOnRelease) throws IOException {
        this.raf = new RandomAccessFile(file, "r");
        this.file = file;
        this.deleteOnRelease = deleteOnRelease;
    }

    @Override
    public int read() throws IOException {
        return raf.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        // The readlimit is ignored, since seeking back works for any distance. If the file pointer
        // cannot be read, the earlier mark is kept; it starts at 0.
        try {
            mark = raf.getFilePointer();
        } catch (IOException e) {
        }
    }

    @Override
    public void reset() throws IOException {
        raf.seek(mark);
    }

    /**
     * Closing never deletes the file, even when deleteOnRelease is set.
     */
    @Override
    public void close() throws IOException {
        raf.close();
    }

    /**
     * 关闭文件，需要时删除
     */
    public void release() throws IOException {
        raf.close();
        if (deleteOnRelease) {
            // The boolean result of delete is ignored, so a failed deletion goes unnoticed.
            file.delete();
        }
    }
}
