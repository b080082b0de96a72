/*
 * Exposes an in-memory byte array as a stream source that is marked for closing after use.
 */
package ralleza.convert.model.source;

import java.io.ByteArrayInputStream;

public class BinaryTaskSource extends StreamTaskSource {
	private byte[] data;

	public BinaryTaskSource(byte[] data) {
		super(new ByteArrayInputStream(data), true);
		this.data = data;
	}

	@Override
	public String toString() {
		// Shows only the array length, never the bytes themselves.
		return "BinaryTaskSource [data= byte["
				+ (data == null ? "0" : data.length) + "]]";
	}
}
