/*
 * Abstract base for convertor plugins that reads its settings lazily from a config.properties tied
 * to the plugin class, optionally merged with node settings through reflection. load() parses the
 * timeout spaces and adds the listed dependency jars to the plugin's class loader. attach() then
 * hands those spaces to each convertor, so load() must run first.
 */
package ralleza.convert.impl;

import ralleza.util.ConfigUtils;
import ralleza.util.JarUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasePlugin implements IConvertorPlugin {

    private static Log log = LogFactory.getLog(BasePlugin.class) ;

    private Properties config;
    private File dir;

    private Map<String, Integer> types;
    private PluginUtil.Space[] spaces;

    /**
     * 插件载入,添加资源
     * 
     * @param names
     * @return
     * @throws MalformedURLException
     */
    protected boolean doLoad(String[] names) throws MalformedURLException {

        // A null or empty list counts as success because there is nothing to add.
        if (names == null || names.length == 0) {
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("Try to load resource " + Arrays.toString(names));
        }
        ArrayList<URL> jars = new ArrayList<URL>();
        // Dependencies resolve against the directory that holds this plugin class's jar.
        File base = JarUtils.findJarDir(getClass());
        for (String name : names) {
            URL url = findJar(base, name);
            // A jar that is not found is skipped without failing the load.
            if (url != null) {
                jars.add(url);
            }
        }
        if (!jars.isEmpty()) {
            ClassLoader cl = getClass().getClassLoader();
            // Jars can only be added through a PluginClassLoader, and any other loader fails the
            // load only when at least one jar was found.
            if (cl instanceof PluginClassLoader) {
                ((PluginClassLoader) cl).addURLs(jars.toArray(new URL[jars.size()]));
            } else {
                log.warn("ClassLoader is not PluginClassLoader");
                return false;
            }
        }
        return true;
    }
    
    /**
     * 在base目录或其lib子目录下查找依赖文件
     * 
     * @param base
     * @param name
     * @return
     * @throws MalformedURLException
     */
    protected URL findJar(File base, String name) throws MalformedURLException {
        // bin目录使用其父目录
        if (base.getName().endsWith("bin")) {
            // For example, a plugin in plugins/bin looks for its jars under plugins.
            base = base.getParentFile();
        }
        File jar = new File(base, name);
        if (!jar.exists()) {
            // The lib subdirectory is tried only when the jar is not directly under base.
            jar = new File(base, "lib/" + name);
        }
        if (jar.exists()) {
            String url = "file:///" + jar.getAbsolutePath().replace('\\', '/');
            return new URL(url);
        }
        return null;
    }

    protected Properties config() {
        // The field is set before name() runs below, so name() reads the cached file values
        // instead of loading again.
        if (config == null) {
            config = ConfigUtils.load(getClass(), "config.properties");
            
            // 可选的节点配置覆盖
            try {
                Class<?> nodeConfigClass = Class.forName("com.suwell.ofd.config.util.NodeConfig");
                Method method = nodeConfigClass.getMethod("mergeNodeConfig", String.class, Map.class, String[].class);
                // A missing class or method, or a failed call, is caught and logged at debug
                // level, leaving the file settings as they are.
                method.invoke(null, name(), config, new String[] {"name"});
            } catch (Exception e) {
                log.debug("Unable to override configuration!");
            }
        }
        return config;
    }

    protected File dir() {
        if (dir == null) {
            dir = JarUtils.findJarDir(getClass());
            // 特殊处理父目录为bin
            if (dir.getName().endsWith("bin")) {
                dir = dir.getParentFile();
            }
        }
        return dir;
    }

    @Override
    public String name() {
        // Falls back to "UNKOWN" when the name key is absent.
        return ConfigUtils.value(config(), "name", "UNKOWN");
    }

    @Override
    public int size() {
        // Falls back to a pool of one instance.
        return ConfigUtils.intValue(config(), "size", 1);
    }

    public Map<String, Integer> canProcess() {
        // The map is built once, so later changes to the configuration are not seen.
        if (types == null) {
            types = new HashMap<String, Integer>();
            String[] process = (String[]) ConfigUtils.arrayValue(config(), "process", String.class, ";");
            if (process != null) {
                for (String s : process) {
                    // Entries look like "pdf=3;doc=5", giving pdf→3 and doc→5. An entry without
                    // "=" or with a non-numeric cost throws, and a repeated key keeps the last
                    // cost.
                    String[] array = s.split("=");
                    String key = array[0];
                    String value = array[1];
                    int cost = Integer.valueOf(value);
                    types.put(key, cost);
                }
            }
        }
        return types;
    }


    @Override
    public boolean load() {
        // The spaces are kept for attach(), and the property may be absent, in which case null is
        // passed.
        spaces = PluginUtil.timeout(config().getProperty("timeout", null));
        if (log.isDebugEnabled()) {
            log.debug("Timeout space is " + Arrays.toString(spaces));
        }
        String[] names = (String[]) ConfigUtils.arrayValue(config(), "depends", String.class, ";");
        if (names != null) {
            try {
                // A malformed URL is logged and reported as a failed load.
                return doLoad(names);
            } catch (MalformedURLException e) {
                log.error(e.getMessage(), e);
            }
            return false;
        }
        // With no depends key there is nothing to add, so loading succeeds.
        return true;
    }

    protected void attach(BaseConvertor bc) {
        if (bc == null)
            return ;
        // spaces stays null until load() has run.
        bc.setSpaces(spaces);
    }
}
