/*
 * Test plugin that runs its configured "app" command as "app src dst". appPath reads the command
 * from the plugin config. The factory creates convertors, calling attach on each, reports every
 * one as valid, and destroys them through destroy. Each conversion records its command in RUNS and
 * succeeds only on exit status 0.
 */
package ralleza.convert.testplugin;

import ralleza.convert.impl.CommandConvertor;
import ralleza.convert.impl.CommandPlugin;
import ralleza.convert.impl.ConvertorFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试插件：以配置中的app命令执行 "app 源 目标"
 */
public class CmdPlugin extends CommandPlugin {

    @Override
    protected void appPath() {
        // The command comes from the "app" property of this plugin's config.
        application = config().getProperty("app");
    }

    @Override
    public ConvertorFactory<CmdConvertor> factory() {
        return new ConvertorFactory<CmdConvertor>() {
            @Override
            public CmdConvertor create() {
                CmdConvertor c = new CmdConvertor();
                attach(c);
                return c;
            }

            @Override
            public boolean isValid(CmdConvertor c) {
                // Always valid, so returned convertors stay pooled.
                return true;
            }

            @Override
            public void destroy(CmdConvertor c) {
                c.destroy();
            }
        };
    }

    public static class CmdConvertor extends CommandConvertor {
        // 依次记录执行过的命令
        public static final List<String> RUNS = new CopyOnWriteArrayList<String>();

        @Override
        protected boolean doConvert(String srcPath, String dstPath) throws Exception {
            // Recorded before running, so failed and throwing attempts appear too.
            RUNS.add(application);
            return execute(application, srcPath, dstPath) == 0;
        }
    }
}
