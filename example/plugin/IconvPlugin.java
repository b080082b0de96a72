/*
 * Defines a command-line plugin that runs the configured program to turn UTF-8 text into GB18030.
 * The factory builds each convertor and attaches it to this plugin, so the convertor can read the
 * application path that appPath loads from config.
 */
package example.plugin;

import ralleza.convert.impl.CommandConvertor;
import ralleza.convert.impl.CommandPlugin;
import ralleza.convert.impl.ConvertorFactory;

/**
 * 示例插件：用 iconv 将 UTF-8 文本转为 GB18030
 */
public class IconvPlugin extends CommandPlugin {

    @Override
    protected void appPath() {
        // Reads the program path from the "app" property; the convertor passes this value as the
        // command to execute.
        application = config().getProperty("app");
    }

    @Override
    public ConvertorFactory<IconvConvertor> factory() {
        return new ConvertorFactory<IconvConvertor>() {
            @Override
            public IconvConvertor create() {
                IconvConvertor c = new IconvConvertor();
                // Attaching binds the convertor to this plugin before it is handed out.
                attach(c);
                return c;
            }

            @Override
            public boolean isValid(IconvConvertor c) {
                return true;
            }

            @Override
            public void destroy(IconvConvertor c) {
                c.destroy();
            }
        };
    }

    public static class IconvConvertor extends CommandConvertor {
        @Override
        protected boolean doConvert(String srcPath, String dstPath) throws Exception {
            // Success means exit status 0; "-o" names the output file and the source path comes
            // last.
            return execute(application, "-f", "UTF-8", "-t", "GB18030", "-o", dstPath, srcPath) == 0;
        }
    }
}
