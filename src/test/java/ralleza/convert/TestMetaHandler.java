/*
 * Minimal IFileMetaHandler for lookup tests. Its provider name is the simple name of the runtime
 * class, so a subclass reports its own name. addParameters does nothing, and both processing
 * methods return null.
 */
package ralleza.convert;

import ralleza.defs.ProviderInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * 测试用的元数据处理器，以类的简名作为提供者名称；只有本类登记在 META-INF/services 中
 */
public class TestMetaHandler implements IFileMetaHandler {

    @Override
    public ProviderInfo getProviderInfo() {
        // getClass() is used, not a fixed class, so Unregistered reports "Unregistered" with
        // version "1.0".
        return new ProviderInfo(getClass().getSimpleName(), "1.0");
    }

    @Override
    public void addParameters(Map<String, String> params) {
    }

    @Override
    public String processFileAndMeta(String rawSrcName, String rawDstName, String taskId, InputStream fis) {
        return null;
    }

    @Override
    public String processError(String rawSrcName, String rawDstName, String taskId, InputStream fis, String code,
            String message) {
        return null;
    }

    /**
     * Inherits everything and differs from its parent only by class name.
     */
    public static class Unregistered extends TestMetaHandler {
    }
}
