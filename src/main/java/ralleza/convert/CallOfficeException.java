/*
 * An unchecked exception that carries an integer conversion error code and turns it into fixed
 * English text only when getMessage is called. Each named constant below is one case of that
 * lookup, and code -1 is matched as a literal with no named constant.
 */
package ralleza.convert;

public class CallOfficeException extends RuntimeException {

    private static final long serialVersionUID = 9017213932071901690L;
    // 源文件不存在
    private static final int RE_CONVERT_NOSRCFILE = 0x01;
    // 目标文件未定义
    private static final int RE_CONVERT_NODSTFILE = 0x02;
    // 不支持的格式
    private static final int RE_CONVERT_NOTFORMAT = 0x03;
    // 打印错误
    private static final int RE_CONVERT_PRINTERROR = 0x04;
    // 加载网页失败
    private static final int RE_CONVERT_LOADWEBFAIL = 0x05;
    // 转换网页失败
    private static final int RE_CONVERT_CONVERTWEBFAIL = 0x06;
    // 没找到打印机
    private static final int RE_CONVERT_NOTFOUNDPRINTER = 0x07;
    // IO错误
    private static final int RE_CONVERT_IOERROR = 0x08;
    // 未知错误
    private static final int RE_CONVERT_UNKNOWNERROR = 0x0A;

    /**
     * Set once by the constructor and read only by getMessage, so the code reaches callers only
     * through the message text.
     */
    private int code;

    public CallOfficeException(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        String msg = null;
        // Codes that have no case here, such as 0x09, fall through to default and produce a
        // message like "Unknown code : 9". Code 0x0A instead gets its own fixed "Unknown error"
        // text.
        switch (code) {
            case -1 :
                msg = "Need Source and Result path!";
                break;
            case RE_CONVERT_NOSRCFILE :
                msg = "Source file does not exist";
                break;
            case RE_CONVERT_NODSTFILE :
                msg = "The output file is not specified";
                break;
            case RE_CONVERT_NOTFORMAT :
                msg = "Does not support the format";
                break;
            case RE_CONVERT_PRINTERROR :
                msg = "Printing Error";
                break;
            case RE_CONVERT_LOADWEBFAIL :
                msg = "Failed to load web pages";
                break;
            case RE_CONVERT_CONVERTWEBFAIL :
                msg = "Failed to convert web pages";
                break;
            case RE_CONVERT_NOTFOUNDPRINTER :
                msg = "Not found printer";
                break;
            case RE_CONVERT_IOERROR :
                msg = "File operate error";
                break;
            case RE_CONVERT_UNKNOWNERROR :
                msg = "Unknown error";
                break;
            default :
                msg = "Unknown code : " + code;
                break;
        }
        return msg;
    }
}
