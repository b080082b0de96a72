/*
 * Converts the file named by the first argument to a sibling file with ".gb18030" appended, prints
 * the outcome, then calls Convertors.dispose.
 */
import ralleza.convert.Convertors;

import java.io.File;

/**
 * 示例：用插件目录中的插件转换命令行给出的文件
 */
public class Main {

    public static void main(String[] args) throws Exception {
        File src = new File(args[0]);
        File dst = new File(src.getPath() + ".gb18030");
        if (Convertors.convert(src, dst)) {
            System.out.println("Converted " + src + " to " + dst);
        } else {
            System.out.println("Conversion failed: " + src);
        }
        Convertors.dispose();
    }
}
