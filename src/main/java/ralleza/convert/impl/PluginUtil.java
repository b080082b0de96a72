/*
 * Picks the platform variant once when the class loads, finds plugin files beside the jar holding
 * a given class, and turns a size-to-time rule string into ordered ranges. Arch supplies
 * per-platform executable and folder names. timeout() uses size() to parse byte counts and returns
 * Space ranges running upward from zero.
 */
package ralleza.convert.impl;

import ralleza.util.JarUtils;
import ralleza.util.OS;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 插件工具
 */
public class PluginUtil {

	private static Log log = LogFactory.getLog(PluginUtil.class);

	/**
	 * Only win appends ".exe" in process, and only win and the two linux constants rename their
	 * folder in dirName.
	 */
	public static enum Arch {
		win {
			@Override
			public String process(String name) {
				return name == null ? null : name + ".exe";
			}

			@Override
			public String dirName() {
				return "windows";
			}
		},
		x86_linux {
			@Override
			public String dirName() {
				return "x86-linux";
			}
		},
		x64_linux {
			@Override
			public String dirName() {
				return "x64-linux";
			}
		},
		mips,
		mips64,
		arm,
		arm64;

		public String process(String name) {
			return name;
		}

		public String dirName() {
			return this.name();
		}
	}

	private static Arch arch;

	static {
		String os = System.getProperty("os.name").toLowerCase();
		String oa = System.getProperty("os.arch").toLowerCase();
		if (log.isDebugEnabled()) {
			log.debug("OS Name is " + os);
			log.debug("OS Arch is " + oa);
		}
		// Mips and arm are checked before Linux, so a Linux box on those chips gets a mips or arm
		// constant. If nothing matches, arch stays null.
		if (OS.isWindows())
			arch = Arch.win;
		else if (OS.isMips())
			arch = OS.isX64() ? Arch.mips64 : Arch.mips;
		else if (OS.isArm())
			arch = OS.isX64() ? Arch.arm64 : Arch.arm;
		else if (OS.isLinux())
			arch = OS.isX64() ? Arch.x64_linux : Arch.x86_linux;
		else {
			log.warn("What's os?");
		}
	}

	public static Arch arch() {
		return arch;
	}

	public static String filePath(Class<?> c, final String name) {
		if (log.isDebugEnabled())
			log.debug("Try find " + name);
		File dir = JarUtils.findJarDir(c);
		// A jar inside a bin folder is treated as living in its parent. The code tries dir/name
		// first, then dir/lib/name, and returns null if neither exists.
		if (dir.getName().endsWith("bin"))
			dir = dir.getParentFile();
		File file = new File(dir, name);
		if (!file.exists()) {
			file = new File(dir, "lib/" + name);
		}
		String ret = null;
		if (file.exists())
			ret = file.getAbsolutePath();
		if (log.isDebugEnabled())
			log.debug("Find " + name + ", path is " + ret);
		return ret;
	}

	/**
	 * Example: "10M=5;1G=20;60" gives (0,10485760]=5, (10485760,1073741824]=20 and
	 * (1073741824,Integer.MAX_VALUE]=60, because the last item is the catch-all time.
	 */
	public static Space[] timeout(String time) {
		if (time == null)
			return null;
		String[] array = time.split(";");
		if (array == null || array.length == 0)
			return null;
		int size = array.length;
		// TreeMap keeps sizes ascending so the ranges chain. A repeated size keeps the later time,
		// and items without exactly one '=' are skipped.
		Map<Long, Integer> map = new TreeMap<Long, Integer>();
		for (int i = 0; i < size - 1; i++) {
			String vt = array[i];
			String[] vs = vt.split("=");
			if (vs == null || vs.length != 2)
				continue;
			Long k = size(vs[0]);
			Integer v = Integer.valueOf(vs[1].trim());
			map.put(k, v);
		}
		Space[] ss = new Space[map.size() + 1];
		long last = 0;
		int index = 0;
		for (Map.Entry<Long, Integer> en : map.entrySet()) {
			Long key = en.getKey();
			ss[index++] = new Space(last, key, en.getValue());
			last = key;
		}
		String max = array[size - 1].trim();
		Integer v = Integer.valueOf(max);
		ss[index++] = new Space(last, Integer.MAX_VALUE, v);
		return ss;
	}

	private static long size(String size) {
		if (size == null)
			return 0;
		size = size.trim();
		// A trailing k, m or g in either case scales by powers of 1024, so "2k" is 2048. Any other
		// suffix yields 0.
		char c = size.charAt(size.length() - 1);
		if (Character.isDigit(c)) // like 1684，默认是Byte
			return Long.valueOf(size);
		Long v = Long.valueOf(size.substring(0, size.length() - 1));
		if (c == 'k' || c == 'K')
			return v * 1024;
		if (c == 'm' || c == 'M')
			return v * 1024 * 1024;
		if (c == 'g' || c == 'G')
			return v * 1024 * 1024 * 1024;
		return 0;
	}

	public static class Space {
		public final long min;
		public final long max;
		public final int time;

		public Space(final long min, final long max, final int time) {
			this.min = min;
			this.max = max;
			this.time = time;
		}

		@Override
		public String toString() {
			return "(" + min + ", " + max + "]=" + time + "m ";
		}
	}
}
