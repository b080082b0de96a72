/*
 * Describes conversion input supplied as an already open InputStream, which stream() returns as
 * given while file() and url() return null. The close flag is handed back unchanged by
 * releaseAfterUse. BinaryTaskSource builds on this class and always passes true.
 */
package ralleza.convert.model.source;

import ralleza.convert.model.TaskSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class StreamTaskSource implements TaskSource {
	private InputStream is;

	private boolean close;

	public StreamTaskSource(InputStream is, boolean close) {
		this.is = is;
		this.close = close;
	}

	@Override
	public File file() {
		return null;
	}

	@Override
	public InputStream stream() {
		return is;
	}

	@Override
	public boolean releaseAfterUse() {
		return close;
	}

	@Override
	public String toString() {
		return "StreamTaskSource [is=" + is + ", close=" + close + "]";
	}

	@Override
	public URL url() {
		return null;
	}
}
