/*
 * Runs one long-lived external process and feeds it conversion commands one line at a time. The
 * first call to execute(app, cmd...) starts the process, keeps a writer on its stdin and starts a
 * ConsoleOutput thread that passes every output line to processLine. processLine sets the ready
 * flag and the shared result flag. execute then writes a "convert" line and spins until that flag
 * leaves FLAG_WAIT. destroy (also reached on timeout) sends "exit", closes the writer and then
 * runs the optional cleaner command.
 */
package ralleza.convert.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽象的多命令转换器：启动一个常驻进程，逐条写入命令并读取结果
 */

public abstract class MultipleCMDConvertor extends CommandConvertor {

	private static Log log = LogFactory.getLog(MultipleCMDConvertor.class);

	/**
	 * Result states: WAIT while a command is running, DONE after a line starting with "Done", and
	 * ERROR after "Error" or "Failed" or when output ends with no result.
	 */
	protected static final int FLAG_WAIT = 0;
	protected static final int FLAG_DONE = 1;
	protected static final int FLAG_ERROR = -1;

	/**
	 * Written by the reader thread and polled by the thread inside execute, so it must stay atomic
	 * for the spin loop to see the change.
	 */
	protected AtomicInteger flag = new AtomicInteger(FLAG_WAIT);

	/**
	 * A command line that clean runs through cmd /Q /C; while it is null, clean does nothing.
	 */
	protected String cleaner;

	/**
	 * 进程是否已输出ready提示
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);

	/**
	 * Null before the process starts and after exit; while it is null, execute(String) only logs a
	 * warning.
	 */
	private BufferedWriter bw;

	/**
	 * 设置清理命令，设置后立即执行一次
	 * 
	 * @param path
	 */
	public void setCleaner(String path) {
		this.cleaner = path;
		if (this.cleaner != null)
			clean();
	}

	@Override
	public void destroy() {
		// exit comes first so the process still gets the "exit" line, and the cleaner runs last,
		// after super.destroy.
		exit();
		super.destroy();
		clean();
	}

	@Override
	protected void whenTimeout(final TimeoutException e) {
		super.whenTimeout(e);
		destroy();
	}

	protected void execute(String cmd) throws IOException {
		if (bw != null) {
			// Trimming and adding one newline gives the process exactly one line per command. The
			// flush is needed, or the text would stay in the buffer while execute spins.
			cmd = cmd.trim();
			if (log.isDebugEnabled())
				log.debug("Command : " + cmd);
			bw.write(cmd + "\n");
			bw.flush();
		} else {
			log.warn("Process output is invalid when execute cmd " + cmd);
		}
	}

	@Override
	protected int execute(String app, String... cmd) throws Exception {
		// The process is started only once; later calls reuse it and its reader thread.
		if (this.process == null) {
			// stderr is merged into stdout, so "Error" lines written to stderr also reach
			// processLine.
			ProcessBuilder pb = new ProcessBuilder(app).redirectErrorStream(true);
			if (log.isDebugEnabled())
				log.debug("Run application : " + pb.command());
			this.process = pb.start();
			this.bw = new BufferedWriter(new OutputStreamWriter(this.process.getOutputStream()));
			new ConsoleOutput(this, this.process.getInputStream()).start();
			int count = 0;
			// Waits at most 10 × 100 ms (about 1 s) for the "ready" line; if it never comes, the
			// command is sent anyway.
			while (!ready.get() && count++ < 10) {
				Thread.sleep(100);
			}
		}
		long startTime = System.currentTimeMillis();
		if (log.isDebugEnabled())
			log.debug("Execute command...");
		// Reset before writing, so a DONE left over from the previous command cannot end this wait
		// at once.
		this.flag.set(FLAG_WAIT);
		StringBuilder sb = new StringBuilder();
		sb.append("convert ");
		// Example: arguments a.doc and b.pdf give `convert "a.doc" "b.pdf" `, and the trailing
		// space is trimmed in execute(String).
		for (String c : cmd) {
			System.out.println("追加参数：----》" + c);
			sb.append("\"").append(c).append("\" ");
		}
		this.execute(sb.toString());
		// 等待输出线程设置结果标志
		int result;
		// Busy-waits without sleeping; it ends when processLine sets DONE or ERROR, or when the
		// reader thread's finally block sets ERROR.
		do {
			result = this.flag.get();
		} while (result == FLAG_WAIT);
		if (log.isDebugEnabled())
			log.debug("Execute command end, cost " + (System.currentTimeMillis() - startTime) + " ms");
		return result;
	}

	protected void exit() {
		try {
			this.execute("exit");
			if (bw != null) {
				bw.close();
				bw = null;
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	protected void clean() {
		if (log.isDebugEnabled())
			log.debug("Call cleaner");
		if (this.cleaner != null) {
			try {
				// waitFor blocks until the cleaner finishes; any failure is logged and swallowed.
				Runtime.getRuntime().exec(new String[] { "cmd", "/Q", "/C", this.cleaner }).waitFor();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	protected boolean processLine(final String line) {
		if (log.isDebugEnabled())
			log.debug("> " + line);
		// Lines are matched by prefix after trimming, and other lines are ignored. It always
		// returns true so the reader keeps going.
		if (line != null) {
			String content = line.trim();
			System.out.println(content);
			if (content.startsWith("ready")) {
				// 启动信息，启动后的第一个提示
				ready.set(true);
			} else if (content.startsWith("Done")) {
				flag.set(FLAG_DONE);
			} else if (content.startsWith("Error") || content.startsWith("Failed")) {
				flag.set(FLAG_ERROR);
			}
		}
		return true;
	}

	private class ConsoleOutput extends Thread {
		private MultipleCMDConvertor mcc;
		private InputStream in;

		public ConsoleOutput(MultipleCMDConvertor mcc, InputStream in) {
			super("Console");
			this.mcc = mcc;
			this.in = in;
		}

		@Override
		public void run() {
			BufferedReader out = null;
			try {
				// The charset comes from PluginUtil.arch(): GBK when it reports win, otherwise
				// UTF-8. It has to match what the process writes.
				out = new BufferedReader(new InputStreamReader(this.in, PluginUtil.arch() == PluginUtil.Arch.win ? "GBK" : "UTF-8"));
				String line;
				// Reading stops when the process field is null, timeout is set, the stream ends or
				// processLine returns false.
				while (this.mcc.process != null && !this.mcc.timeout && (line = out.readLine()) != null
						&& this.mcc.processLine(line.trim())) {
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			} finally {
				// 输出已结束仍无结果（进程退出或超时），按失败处理，避免等待不止
				this.mcc.flag.compareAndSet(FLAG_WAIT, FLAG_ERROR);
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
