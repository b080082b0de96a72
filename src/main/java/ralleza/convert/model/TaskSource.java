package ralleza.convert.model;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Task的输入源
 */
public interface TaskSource {

	/**
	 * 如果是本地文件系统，则返回句柄
	 * 
	 * @return
	 */
	public File file();

	/**
	 * 返回输入流
	 * 
	 * @return
	 */
	public InputStream stream();

	/**
	 * 访问URL地址
	 * 
	 * @return
	 */
	public URL url();

	/**
	 * 当使用了file、stream、url后，是否应该释放这些资源
	 * 
	 * @return
	 */
	public boolean releaseAfterUse();
}
