/* Stand-in for umeng's feedback SDK (not served by any registry): the app only creates the agent. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	/** Fetches replies to the user's feedback; there is no feedback server, so there are none. */
	public void sync() {
	}
}
