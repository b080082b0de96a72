/*
 * Describes conversion input held in a file on disk. Only file() yields a value, while stream()
 * and url() return null. The delete flag given to the constructor is handed back unchanged by
 * releaseAfterUse.
 */
package ralleza.convert.model.source;

import ralleza.convert.model.TaskSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class FileTaskSource implements TaskSource {
	private File file;

	private boolean delete;

	public FileTaskSource(File file, boolean delete) {
		this.file = file;
		this.delete = delete;
	}

	@Override
	public File file() {
		return file;
	}

	@Override
	public InputStream stream() {
		return null;
	}

	@Override
	public boolean releaseAfterUse() {
		return delete;
	}

	@Override
	public String toString() {
		return "FileTaskSource [file=" + file + ", delete=" + delete + "]";
	}

	@Override
	public URL url() {
		return null;
	}

}
