/*
 * Registry of conversion plugins, filled once when the class is initialised. Plugin jars named
 * plugin-*.jar are found under the directories named by a system property, and each jar's
 * IConvertorPlugin services become named ConvertorPools. Plugins that extend BasePlugin also
 * register, for each source type, a cost in a sorted set, so lookup by type yields pools from
 * cheapest to most expensive. toOFD tries these pools in order and falls through to the next on
 * failure. doConvert borrows one convertor from a pool for each call and always returns it. All
 * state lives in two static maps shared by every caller.
 */
package ralleza.convert;

import ralleza.convert.impl.BasePlugin;
import ralleza.convert.impl.ConvertorPool;
import ralleza.convert.impl.IConvertor;
import ralleza.convert.impl.IConvertorPlugin;
import ralleza.convert.impl.PluginClassLoader;
import ralleza.detect.Detectors;
import ralleza.io.RandomAccessFileInputStream;
import ralleza.util.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Convertors {

    private static Log log = LogFactory.getLog(Convertors.class);

    private static final String PLUGIN_DIR_OLD = "PLUGIN_DIR";
    public static final String PLUGIN_DIR_NEW = "Plugin.Dir";

    /**
     * Case-insensitive regex that accepts only jar names beginning with "plugin-" and having at
     * least one character before ".jar".
     */
    private static final String PLUGIN_JAR_NAME = "(?i)plugin\\-.+\\.jar";

    /**
     * Pools by plugin name. A later plugin with the same name replaces the earlier entry.
     */
    private static Map<String, ConvertorPool<? extends IConvertor>> pools = new HashMap<>();

    /**
     * For each source type, the pools that handle it, ordered by CostedPool. findPool takes the
     * index-th element of this set.
     */
    private static Map<String, TreeSet<CostedPool>> cache = new HashMap<>();

    static {
        load();
    }

    /**
     * The old property name wins whenever it is set; the new one is read only when the old one is
     * absent. The value is split on ";", and empty segments are skipped. Paths starting with "."
     * are resolved against user.dir. All jars are collected before any is loaded.
     */
    private static void load() {
        List<URL> jars = new ArrayList<URL>();
        String dir = System.getProperty(PLUGIN_DIR_OLD);
        if (dir == null) {
            dir = System.getProperty(PLUGIN_DIR_NEW);
        }
        if (log.isDebugEnabled()) {
            log.debug("Find plugin dir : " + dir);
        }
        if (dir != null) {
            String[] dirs = dir.split(";");
            for (String path : dirs) {
                if (path == null || path.length() == 0) {
                    continue;
                }
                File file = new File(path);
                if (path.startsWith(".")) {
                    // 相对路径
                    file = new File(System.getProperty("user.dir"), path);
                }
                find(jars, file, 1);
            }
        }
        for (URL url : jars) {
            load(url);
        }
    }

    @SuppressWarnings({"unchecked","rawtypes"})
    private static void load(URL url) {
        if (log.isDebugEnabled()) {
            log.debug("Find and load plugin jar : " + url);
        }
        // Each jar gets its own class loader whose parent is this class's loader, so plugins can
        // see the shared interfaces.
        PluginClassLoader pcl = new PluginClassLoader(new URL[] { url },
                Convertors.class.getClassLoader());
        ServiceLoader<IConvertorPlugin> sl = ServiceLoader.load(
                IConvertorPlugin.class, pcl);
        Iterator<IConvertorPlugin> it = sl.iterator();
        while (it.hasNext()) {
            IConvertorPlugin plugin = it.next();
            String name = plugin.name();
            if (log.isDebugEnabled()) {
                log.debug(" Find plugin : " + name);
            }
            // Only plugins whose load() returns true get a pool. Sized by plugin.size(), the pool
            // creates convertors through plugin.factory().
            if (plugin.load()) {
                ConvertorPool pool = new ConvertorPool(name, plugin.size(),
                        plugin.factory());
                pools.put(name, pool);
                if (plugin instanceof BasePlugin) {
                    BasePlugin ocp = (BasePlugin) plugin;
                    Map<String, Integer> map = ocp.canProcess();
                    for (Map.Entry<String, Integer> en : map.entrySet()) {
                        String type = en.getKey();
                        int cost = en.getValue();
                        TreeSet<CostedPool> set = cache.get(type);
                        if (set == null) {
                            set = new TreeSet<>();
                            cache.put(type, set);
                        }
                        // A plugin that lists several types adds the same pool object to several
                        // type sets.
                        set.add(new CostedPool(cost, pool));
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug("Load complete");
                }
            } else {
                log.warn("Load failed!");
            }
        }
    }

    /**
     * Level 1 is the configured path itself, which may be a jar or a directory. Directories are
     * listed only at levels 1 and 2, so jars directly in the configured directory or in its
     * immediate subdirectories are found, and deeper ones are ignored.
     */
    private static void find(List<URL> list, File file, int level) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            String name = file.getName();
            // 文件名须形如 plugin-*.jar，不区分大小写
            if (name.matches(PLUGIN_JAR_NAME)) {
                try {
                    list.add(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } else {
            if (level > 2) {
                // 只在前两级内找
                return;
            }
            File[] fs = file.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    find(list, f, level + 1);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static ConvertorPool<IConvertor> getPool(String name) {
        return ((ConvertorPool<IConvertor>) pools.get(name));
    }

    public static ConvertorPool<IConvertor> findPool(String type) {
        return findPool(type, 0);
    }

    @SuppressWarnings("unchecked")
    private static ConvertorPool<IConvertor> findPool(String type, int index) {
        if (type == null) {
            return null;
        }
        TreeSet<CostedPool> set = cache.get(type);
        if (set != null && index < set.size()) {
            int i = 0;
            for (CostedPool o : set) {
                if (i++ == index) {
                    return (ConvertorPool<IConvertor>) o.pool;
                }
            }
        }
        return null;
    }

    private static boolean hasNext(String type, int index) {
        return findPool(type.toLowerCase(), index + 1) != null;
    }

    /**
     * Clears the type index first, so findPool returns null afterwards, then disposes every pool
     * still held by name.
     */
    public static void dispose() {
        cache.clear();
        for (ConvertorPool<?> c : pools.values()) {
            c.dispose();
        }
    }

    /**
     * 通过该接口，借助不同的插件，执行 type 到 OFD 的转换
     * 
     * @param type
     *            要转换的文件类型
     * @param src
     *            源文档，这里支持的类型有 File, InputStream 和 byte[]
     * @param dest
     *            输出的目标文档，这里支持的类型有 File, OutputStream
     * @param args
     *            可以提供的扩展参数，目前没明确定义
     * @return true 表示转换成功，dest的内容已经写入完成； false 表示转换失败
     */
    public static boolean toOFD(String type, Object src, Object dest,
            Map<String, ?> args) throws PoolNotFoundException,
            NoConvertorException, Exception {
        if (log.isDebugEnabled()) {
            log.debug("Convert " + type + " to OFD");
        }
        return toOFD(type, src, dest, args, 0);
    }

    public static boolean convert(File src, File dst) throws PoolNotFoundException,
    NoConvertorException, Exception {
        return convert(src, dst, null);
    }
    
    /**
     * 提供文件之间的转换
     * 
     * @param src
     *            源文件
     * @param dst
     *            目标文件，文件生成的位置
     * @param map
     *            额外的参数，插件需要用到的参数均可设置
     * @return true 表示转换成功，dst的内容已经写入完成； false 表示转换失败
     * @throws NoConvertorException 
     * @throws PoolNotFoundException 
     * @throws Exception 
     */
    public static boolean convert(File src, File dst,
            Map<String, ?> map) throws PoolNotFoundException, NoConvertorException, Exception {
        // The suffix comes from content detection first and falls back to the text after the last
        // dot of the name. With neither available, NullPointerException is thrown.
        String suffix = Detectors.suffix(src);
        if (suffix == null) {
            String name = src.getName();
            int i = name.lastIndexOf(".");
            if (i != -1) {
                suffix = name.substring(i + 1);
            }
        }
        if (suffix == null) {
            throw new NullPointerException("Unkown file format!");
        }
        // The comparison is case-sensitive. A detected "ofd" returns false without converting, but
        // a name-derived "OFD" does not match here and goes on to pool lookup.
        if ("ofd".equals(suffix)) {
            if (log.isDebugEnabled()) {
                log.debug("Source is ofd, return!");
            }
            return false;
        }
        HashMap<String, Object> args = new HashMap<String, Object>();
        String name = src.getName().toLowerCase();
        Object source = src;
        // When the lowercased name lacks the suffix, for example "scan" detected as pdf, the name
        // becomes "scan.pdf". The source is also switched to a stream over the file, which is
        // closed in the finally block.
        if (!name.endsWith("." + suffix)) {
            // OFD解析器通过后缀识别有文件格式
            name = name + "." + suffix;
            // 以下针对版式文件没后缀致使解析失败
            source = new RandomAccessFileInputStream(src, false);
        }
        if (map != null) {
            args.putAll(map);
        }
        // Set after the caller's map is copied, so these two keys override any values the caller
        // supplied under the same names.
        args.put("_srcName", name);
        args.put("_dstName", dst.getName());
        try {
            return toOFD(suffix, source, dst, args);
        } finally {
            if (source instanceof InputStream) {
                IOUtils.closeQuietly((InputStream) source);
            }
        }
    }

    /**
     * Tries the pool at index. Missing pools throw only at index 0, and later missing pools simply
     * give false. On a false result or an exception, it moves to the next cheaper-to-dearer pool
     * if one exists. Only when none remains is the last exception rethrown; otherwise false is
     * returned.
     */
    private static boolean toOFD(String type, Object src, Object dst,
            Map<String, ?> args, int index) throws PoolNotFoundException,
            NoConvertorException, Exception {
        ConvertorPool<IConvertor> pool = findPool(type.toLowerCase(), index);
        if (pool == null) {
            if (index == 0) {
                throw new PoolNotFoundException(type, index);
            }
            return false;
        }
        if (log.isDebugEnabled()) {
            log.debug("Use pool " + pool.name());
        }
        boolean r = false;
        Exception ex = null;
        try {
            r = doConvert(pool, src, dst, args);
            if (r) {
                return r;
            }
        } catch (Exception e) {
            ex = e;
        }
        if (log.isDebugEnabled()) {
            log.debug("Convert failed!");
        }
        if (hasNext(type, index)) {
            // A stream source may already have been consumed by the failed convertor, so it is
            // rewound when possible before the next pool receives it.
            if (src instanceof InputStream && ((InputStream) src).markSupported()) {
                // 流已被读过，回到开头再交给下一个插件
                ((InputStream) src).reset();
            }
            return toOFD(type, src, dst, args, ++index);
        }else if(ex != null){
            // 本次转换，异常终止
            throw ex;
        }
        return r;
    }

    public static boolean convert(String name, Object src,
            Object dest, Map<String, ?> args) throws PoolNotFoundException, NoConvertorException, Exception {
        if (log.isDebugEnabled()) {
            log.debug("Convert use " + name);
        }
        ConvertorPool<IConvertor> pool = getPool(name);
        if (pool == null) {
            throw new PoolNotFoundException(name);
        }
        return doConvert(pool, src, dest, args);
    }

    private static boolean doConvert(ConvertorPool<IConvertor> pool,
            Object src, Object dst, Map<String, ?> args) throws NoConvertorException, Exception {
        // Waits up to one minute for a free convertor. A null means the pool stayed exhausted for
        // that whole time.
        IConvertor c = pool.get(1L, TimeUnit.MINUTES);
        if (c == null) {
            // 未取到，则表示池资源已经耗尽
            throw new NoConvertorException(pool.name());
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug("Convertor " + c);
            }
            return c.convert(src, dst, args);
        } finally {
            // The convertor goes back to the pool even when convert throws, otherwise the pool
            // would shrink with every failure.
            pool.release(c);
        }
    }
    
    /**
     * Sort key for the type index. Lower cost comes first, and equal costs are ordered by pool
     * name so that both are kept. A second entry with the same cost and the same name counts as a
     * duplicate and is not added.
     */
    private static class CostedPool implements Comparable<CostedPool> {
        private int cost;
        private ConvertorPool<? extends IConvertor> pool;

        public CostedPool(int cost, ConvertorPool<? extends IConvertor> pool) {
            this.cost = cost;
            this.pool = pool;
        }

        @Override
        public int compareTo(CostedPool o) {
            // 同价的按插件名排序，不能视为同一个
            return cost != o.cost ? cost - o.cost : pool.name().compareTo(o.pool.name());
        }
    }
    
    /**
     * Sets the plugin directory property, prints it, and prints the pool registered under the name
     * pdf2ofd, or null if none is registered.
     */
    public static void main(String[] args) {
        System.setProperty(PLUGIN_DIR_NEW, "D:/build73/plugin");
        System.out.println(System.getProperty(PLUGIN_DIR_NEW));
        System.out.println(Convertors.getPool("pdf2ofd"));
    }
}
