package ralleza.office;

public interface IConvertAssitant {
	/**
	 * 将指定目录下所有文档的转换为指定格式文档.
	 * 
	 * @param path
	 */
	void convertAll(String path);

	/**
	 * 转换文件
	 * 
	 * @param src
	 * @throws Exception
	 */
	void convertToFile(String src) throws Exception;

	/**
	 * 添加水印
	 * 
	 * @param src
	 * @param watermark
	 * @return
	 * @throws Exception
	 */
	String addWatermark(String src, String watermark) throws Exception;
}
