package ralleza.convert;

import ralleza.defs.DataValue;
import ralleza.defs.ProviderInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * 打印数据处理器，该处理器允许扩展
 */
public interface IDataHandler {

    /**
     * 返回处理器提供者信息，该信息包括接口的名称和版本
     * 
     * @return 提供者信息
     */
    public ProviderInfo getProviderInfo();

    /**
     * 将转入的数据(从客户端传过来的源文件)保存
     * 
     * @param rawData
     *            源文件流
     */
    public void setRawData(InputStream rawData);

    /**
     * 判断是否还有页，并做相应的初始化，如果result返回true才会执行接下去得操作
     * 
     * @return true表示还有页
     */
    public boolean hasNextPage();

    /**
     * 不断的创建打印数据，直到所有数据已经被取过
     * 
     * @param arguments
     *            打印参数，和JS打印的参数对应
     * @return 数据的处理结果，此结果会返回作为打印结果给客户端
     */
    public String nextData(Map<String, DataValue> arguments);

    /**
     * 可以根据路径名字动态获取模版文档
     * 
     * @param id
     *            文档的ID
     * @return InputStream 所需文档的输入流
     */
    public InputStream getTemplate(String id);
}
