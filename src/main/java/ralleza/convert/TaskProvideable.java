package ralleza.convert;

import ralleza.convert.model.Task;
import ralleza.convert.model.TaskInfo;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 任务提供接口，从第三方系统接收转换任务
 */
public interface TaskProvideable {

    /**
     * 模版分发
     */
    int SPREAD_TYPE_TEMPLATE = 1; // 模版分发
    
    /**
     * 获取任务提供者的名称，不同的Provider之间名称不能重复
     * 
     * @return
     */
    String name();
    
    /**
     * 查询可转换任务
     * 
     * @param state
     *            待查询的任务状态
     * @param process
     *            任务处理类型
     * @param maxCount
     *            最大数量
     * 
     * @return
     */
    List<TaskInfo> query(int state, String process, int maxCount);

    /**
     * 查询任务详细信息
     * 
     * @param fid
     *            文档ID
     * @return
     */
    Task read(String fid);
    
    /**
     * 报告开始转换
     * @param fid
     *            文档ID
     * @return true 可以转换; false 无法获取锁
     */
    boolean whenWorking(String fid);

    /**
     * 报告转换成功
     * 
     * @param fid
     *            文档ID
     * @return
     */
    boolean whenSuccess(String fid);

    /**
     * 报告转换失败
     * 
     * @param fid
     *            文档ID
     * @param code
     *            错误码
     * @param detail
     *            错误详细描述
     * 
     * @return true 回调成功 false 回调失败
     */
    boolean whenFailed(String fid, Serializable code, String detail);

    /**
     * 分发数据给使用者
     */
    public InputStream spread(int type, String id);
    
    /**
     * 处理异常任务
     * 
     * @param state
     * @return
     */
    List<TaskInfo> correct(int state);
}
