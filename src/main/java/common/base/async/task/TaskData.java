/*
 * Base for the data that tasks pass through dispatch; its hooks do nothing and report type 0 by
 * default.
 */
package common.base.async.task;

/**
 * 任务通过 dispatch 交给监听者的数据
 */
public abstract class TaskData {

	public void release() {
	}

	public int getType() {
		return 0;
	}

	public boolean isPersistent() {
		return false;
	}
}
