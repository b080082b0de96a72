package ralleza.convert.impl;

/**
 * 转换器插件
 */
public interface IConvertorPlugin {

	String name() ;

	/**
	 * 返回服务容量,对象池的实例数量
	 * 
	 * @return
	 */
	int size() ;
	
	/**
	 * 插件载入
	 * 
	 * @return
	 */
	boolean load() ;
	
	ConvertorFactory<? extends IConvertor> factory();
}
