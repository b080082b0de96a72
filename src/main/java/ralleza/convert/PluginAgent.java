/*
 * Converts a file by borrowing a convertor from the pool that Convertors returns for the plugin
 * name. It calls the convertor with the source path, target path and optional settings, then hands
 * it back. The pool is fetched once in the constructor and shared by every call on the instance.
 */
package ralleza.convert;

import ralleza.convert.impl.ConvertorPool;
import ralleza.convert.impl.IConvertor;

import java.util.Map;

public class PluginAgent {

    private String plugName = null;
    private ConvertorPool<IConvertor> pool;

    /**
     * Sets the JVM-wide system property "Plugin.Dir", so it affects every agent, not only one
     * instance.
     */
    public static void setPluginDir(String pluginDir) {
        System.setProperty("Plugin.Dir", pluginDir);
    }

    /**
     * 构造函数
     * 
     * @param pluginName 转换方式，具体值为插件名称
     */
    public PluginAgent(String pluginName) {
        this.plugName = pluginName;
        pool = Convertors.getPool(pluginName);
    }

    /**
     * 将指定的源文件转换为OFD文件
     * 
     * @param srcFile 源文件的绝对路径
     * @param dstFile 输出文件的绝对路径
     * @return 成功返回true 失败返回false
     * @throws Exception
     */
    public boolean convert2Ofd(String srcFile, String dstFile) throws Exception {
        return this.convert2Ofd(srcFile, dstFile, null);
    }

    /**
     * 将指定的源文件转换为OFD文件
     * 
     * @param srcFile
     *            源文件的绝对路径
     * @param dstFile
     *            输出文件的绝对路径
     * @param meta
     *            其他配置项
     * @return 成功返回true 失败返回false
     * @throws Exception
     */
    public boolean convert2Ofd(String srcFile, String dstFile, Map<String, String> meta) throws Exception {
    	IConvertor convertor = pool.get();
    	try {
        	return convertor.convert(srcFile, dstFile, meta) ;
    	} finally {
    		// Released in finally so that a convertor that throws still goes back to the pool
    		// instead of holding a slot.
    		pool.release(convertor);
    	}
    }

    public boolean convert2Pdf(String srcFile, String dstFile) throws Exception {
        return convert2Pdf(srcFile, dstFile, null);
    }
    
    /**
     * Uses the same borrow, convert and release steps as convert2Ofd; nothing here selects PDF, so
     * the output depends on the pooled convertor and the paths.
     */
    public boolean convert2Pdf(String srcFile, String dstFile, Map<String, String> meta) throws Exception {
    	IConvertor convertor = pool.get();
    	try {
        	return convertor.convert(srcFile, dstFile, meta) ;
    	} finally {
    		pool.release(convertor);
    	}
    }
    
}
