package ralleza.convert.testplugin.fail;

import ralleza.convert.testplugin.CmdPlugin;

/**
 * 测试插件：配置在本包中，命令总是失败
 */
public class FailPlugin extends CmdPlugin {
}
