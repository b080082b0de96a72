/*
 * Gives command convertors the application path, resolving it through appPath() on the first
 * attach and retrying while it stays null.
 */
package ralleza.convert.impl;

public abstract class CommandPlugin extends BasePlugin {

    protected String application;

    @Override
    protected void attach(BaseConvertor bc) {
        super.attach(bc);

        if (bc instanceof CommandConvertor) {
            if (application == null) {
                appPath();
            }
            ((CommandConvertor) bc).setApplication(application);
        }
    }

    protected abstract void appPath();
}
