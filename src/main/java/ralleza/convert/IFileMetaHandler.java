package ralleza.convert;

import ralleza.defs.ProviderInfo;

import java.io.InputStream;
import java.util.Map;

public interface IFileMetaHandler {

    /**
     * 返回处理器提供者信息，该信息包括接口的名称和版本
     * 
     * @return 提供者信息
     */
    public ProviderInfo getProviderInfo();

    /**
     * 外部传参
     * 
     * @param params
     */
    public void addParameters(Map<String, String> params);
    
    /**
     * add the metadata into the target file
     * 
     * @param rawSrcName
     * @param rawDstName
     * @param taskId
     * @param fis
     * @return
     */
    public String processFileAndMeta(String rawSrcName, String rawDstName, String taskId, InputStream fis);

    /**
     * 获得错误信息
     * 
     * @param rawSrcName
     * @param rawDstName
     * @param taskId
     * @param fis
     * @param code
     * @param message
     * @return
     */
    public String processError(String rawSrcName, String rawDstName, String taskId, InputStream fis, String code, String message);
}
