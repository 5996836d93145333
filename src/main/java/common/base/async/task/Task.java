/*
 * run executes a task synchronously on the calling thread. It stores the listener, calls execute,
 * catches any Throwable, reports it through onFinish, and then calls release. While execute runs,
 * subclasses hand results to that listener through dispatch. cancel sets aborted and calls
 * onCancel only when isCancelable allows it; run never checks aborted, so stopping is left to
 * execute.
 */
package common.base.async.task;

/**
 * 异步任务：由 AsyncIoService 的工作线程执行，通过 dispatch 把数据交给提交者的监听者
 */
public abstract class Task {

	public enum Signal {
		WAKE_UP
	}

	/** 监听者：收到 dispatch 的数据；执行结束时收到 onFinish（error 为 null 表示正常结束） */
	public interface Listener {
		void onSignal(TaskData data, Signal signal);

		void onFinish(Throwable error);
	}

	protected boolean aborted;
	private final int type;
	private Listener listener;

	public Task(int type) {
		this.type = type;
	}

	public abstract void execute() throws Exception;

	public int getType() {
		return type;
	}

	public boolean isPersistent() {
		return false;
	}

	/** 不可取消的任务在取消后仍执行到底 */
	public boolean isCancelable() {
		return true;
	}

	public void release() {
	}

	public void abort() {
		aborted = true;
	}

	protected void onCancel() {
	}

	protected void dispatch(TaskData data, Signal signal) {
		// Data dispatched before run has stored a listener is dropped.
		if (listener != null) {
			listener.onSignal(data, signal);
		}
	}

	/** 在当前线程执行，结束后通知监听者并释放 */
	public final void run(Listener listener) {
		this.listener = listener;
		Throwable error = null;
		try {
			execute();
		} catch (Throwable e) {
			error = e;
		}
		// onFinish runs before release, and release is skipped if onFinish throws.
		listener.onFinish(error);
		release();
	}

	/** 中止可取消的任务 */
	public final void cancel() {
		if (isCancelable()) {
			abort();
			onCancel();
		}
	}
}
