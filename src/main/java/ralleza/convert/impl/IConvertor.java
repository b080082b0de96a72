/*
 * Contract for convertors: init, convert a source to a target with optional args keyed by these
 * constants, and destroy.
 */
package ralleza.convert.impl;

import java.util.Map;

/**
 * 转换器接口
 */
public interface IConvertor {

    static final String ARG_SOURCE_NAME = "_srcName";
    static final String ARG_TARGET_NAME = "_dstName";
    static final String ARG_ARGUMENT = "_argument";
    
	void init() ;
	
	/**
	 * 将转换源转换到目标
	 */
	boolean convert(Object src, Object dest) throws Exception ;
	
    /**
     * 带参数转换,参数参考IConvertor
     */
    boolean convert(Object src, Object dest, Map<String, ?> args) throws Exception;

	void destroy() ;
}
