/*
 * Convertor that also accepts an application path and a cleaner setting.
 */
package ralleza.convert.impl;

public interface BCC extends IConvertor {

	void setApplication(String application);

	void setCleaner(String cleaner);
}
