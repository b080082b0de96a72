/*
 * Describes conversion input located by a URL; only url() returns a value.
 */
package ralleza.convert.model.source;

import ralleza.convert.model.TaskSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class URLTaskSource implements TaskSource {
	private URL url;

	public URLTaskSource(URL url) {
		this.url = url;
	}

	@Override
	public File file() {
		return null;
	}

	@Override
	public InputStream stream() {
		return null;
	}

	@Override
	public URL url() {
		return url;
	}

	@Override
	public boolean releaseAfterUse() {
		// Always false, so a URL source never reports that it needs releasing after use.
		return false;
	}

}
