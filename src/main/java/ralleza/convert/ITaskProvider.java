package ralleza.convert;

import ralleza.convert.model.PageInfo;
import ralleza.convert.model.PageResult;
import ralleza.convert.model.Task;
import ralleza.convert.model.TaskInfo;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 任务提供者接口，从第三方接收转换任务
 */
@Deprecated
public interface ITaskProvider {
    
    /**
     * 模版分发
     */
    int SPREAD_TYPE_TEMPLATE = 1 ; // 模版分发
    
    /**
     * 查询可转换任务
     * @param state 待查询的任务状态
     * @param maxCount 最大数量
     * @return
     */
    List<TaskInfo> query(int state, int maxCount);
    
    /**
     * 阅读任务详细信息
     * @param fid
     * @return
     */
    Task read(String fid);
    
    /**
     * 报告开始转换
     * @param fid
     * @return true 可以转换; false 无法获取锁
     */
    boolean whenWorking(String fid);
    
    /**
     * 报告转换成功
     * @param fid
     * @return
     */
    boolean whenSuccess(String fid);
    
    /**
     * 报告转换失败
     * @param fid 文档ID
     * @param code 错误码
     * @param detail 错误详细描述
     * @return
     */
    boolean whenFailed(String fid, Serializable code, String detail);

    /**
     * 版式密钥映射
     * @param fontID
     * @return
     */
    int cypherMapping(Object fontID);
    
    /**
     * 分发数据给使用者
     */
    public InputStream spread(int type, String id);
    
    /**
     * 分页查询功能
     * @param info
     * @return
     */
    public PageResult pagination(PageInfo info);
    
    /**
     * 查询正在处理的未完成的任务列表，用于重启后的任务恢复操作
     * @return 任务列表
     */
    List<String> resume();
    
    /**
     * 任务验收
     * 
     * @param fid
     * @param ofd
     * @return
     */
    boolean referee(String fid, InputStream ofd);
}
