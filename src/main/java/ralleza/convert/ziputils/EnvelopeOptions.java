/*
 * Holds the wrapping mode and the one credential each mode uses: a password, a machine code or a
 * public key location. getProperty turns these into Properties, which reportSelf prints and
 * saveToFile stores. loadFromFile reads the same keys back, so a saved file restores the same
 * settings.
 */
package ralleza.convert.ziputils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ZIP包装参数配置实体类
 */
public class EnvelopeOptions {

	/**
	 * Used only to log the message of exceptions from saving or loading.
	 */
	protected static final Log LOG = LogFactory
			.getLog(EnvelopeOptions.class);
	/**
	 * 密码模式
	 */
	public static final byte ENVELOP_MODE_PASSWORD = 0x00;
	/**
	 * 硬件绑定模式
	 */
	public static final byte ENVELOP_MODE_MACHINE = 0x03;
	/**
	 * USB KEY模式
	 */
	public static final byte ENVELOP_MODE_USBKEY = 0x08;

	/**
	 * 默认:密码模式
	 */
	private int envelopeMode = ENVELOP_MODE_PASSWORD;

	/**
	 * 密码模式-密码
	 */
	private String password = null;

	/**
	 * 硬件绑定模式-硬件标识码
	 */
	private String machinecode = null;

	/**
	 * USB KEY模式-公钥地址
	 */
	private String pubkeyLoc = null;

	/**
	 * @return the envelopeMode
	 */
	public int getEnvelopeMode() {
		return envelopeMode;
	}

	/**
	 * @param envelopeMode
	 *            the envelopeMode to set
	 */
	public void setEnvelopeMode(int envelopeMode) {
		this.envelopeMode = envelopeMode;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the machinecode
	 */
	public String getMachinecode() {
		return machinecode;
	}

	/**
	 * @param machinecode
	 *            the machinecode to set
	 */
	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}

	/**
	 * @return the pubkeyLoc
	 */
	public String getPubkeyLoc() {
		return pubkeyLoc;
	}

	/**
	 * @param pubkeyLoc
	 *            the pubkeyLoc to set
	 */
	public void setPubkeyLoc(String pubkeyLoc) {
		this.pubkeyLoc = pubkeyLoc;
	}

	/**
	 * 将当前配置输出到控制台
	 */
	public void reportSelf() {
		// Properties.list shortens values longer than 40 characters, so this output is for viewing
		// only and is not a full dump.
		Properties prop = getProperty();
		prop.list(System.out);
	}

	/**
	 * 配置参数转换Properties
	 * 
	 * @return
	 */
	private Properties getProperty() {
		// The mode is always written. Each string field is set only when non-null, because
		// Properties rejects null values.
		Properties prop = new Properties();
		prop.setProperty("envelope_mode", String.valueOf(envelopeMode));
		if(password != null)
			prop.setProperty("password", password);
		if(machinecode != null)
			prop.setProperty("machinecode", machinecode);
		if(pubkeyLoc != null)
			prop.setProperty("pubkeyloc", pubkeyLoc);
		return prop;
	}

	/**
	 * 将当前配置以Properties格式写入指定文件
	 * 
	 * @param file
	 *            指定文件
	 */
	public void saveToFile(String file) {
		Properties prop = getProperty();
		// The file is overwritten, and the password is stored as plain text along with the other
		// keys.
		try (FileOutputStream out = new FileOutputStream(file)) {
			prop.store(out,
					"OFD转换桌面工具包装配置项");
		} catch (Exception e) {
			// Failures are logged and not thrown, so the caller cannot tell whether the file was
			// written.
			LOG.error(e.getMessage());
		}
	}

	/**
	 * 将指定文件中的Properties配置读取到当前参数配置中
	 * 
	 * @param file
	 *            指定文件
	 */
	public void loadFromFile(String file) {
		// A missing file is not an error: the method returns and all fields keep their current
		// values.
		File f = new File(file);
		if (!f.exists())
			return;
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			prop.load(in);
			// A file with envelope_mode=3 sets machine mode. If the key is absent,
			// Integer.valueOf(null) throws, the error is logged, and the three string fields are
			// not read.
			envelopeMode = Integer.valueOf((String) prop.get("envelope_mode"));
			// A key that is absent from the file sets its field to null, replacing any earlier
			// value.
			password = (String) prop.get("password");
			machinecode = (String) prop.get("machinecode");
			pubkeyLoc = (String) prop.get("pubkeyloc");
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}
	}
}
