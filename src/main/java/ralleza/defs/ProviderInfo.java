/*
 * Holds the name and version of a processor provider, both set once in the constructor and then
 * only read.
 */
package ralleza.defs;

/**
 * 处理器提供者信息：名称和版本
 */
public class ProviderInfo {

    private String name;
    private String version;

    public ProviderInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
