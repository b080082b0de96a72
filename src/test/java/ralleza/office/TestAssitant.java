/*
 * A test assistant whose methods do nothing and whose addWatermark returns null; First only
 * subclasses it, which gives a second, distinct class.
 */
package ralleza.office;

/**
 * 测试用的转换助手，两个实现依次登记在 META-INF/services 中
 */
public class TestAssitant implements IConvertAssitant {

    @Override
    public void convertAll(String path) {
    }

    @Override
    public void convertToFile(String src) {
    }

    @Override
    public String addWatermark(String src, String watermark) {
        return null;
    }

    public static class First extends TestAssitant {
    }
}
