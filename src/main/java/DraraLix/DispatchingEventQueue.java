/*
 * An AWT event queue that clears DispatchTracker.current whenever it is popped, including when
 * push pops it first, and drops DispatchTracker.pending before fetching an event on the dispatch
 * thread once count exceeds one.
 */
package DraraLix;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class DispatchingEventQueue extends EventQueue {
	@Override
	protected void dispatchEvent(AWTEvent e) {
		super.dispatchEvent(e);
	}

	@Override
	public void push(EventQueue newEventQueue) {
		pop();

		super.push(newEventQueue);
	}

	@Override
	protected void pop() {
		super.pop();
		DispatchTracker.current = null;
	}

	@Override
	public AWTEvent getNextEvent() throws InterruptedException {
		if (DispatchTracker.pending != null && DispatchTracker.count > 1 && EventQueue.isDispatchThread())
			DispatchTracker.pending = null;

		return super.getNextEvent();
	}
}
