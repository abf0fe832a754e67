/*
 * Keeps one process-wide login state, which starts at CANCELLED, 0, and reset returns it there.
 */
package lib.base.login;

/**
 * 登录状态
 */
public class LoginState {

	public static final int CANCELLED = 0;

	public static int state = CANCELLED;

	// 登录状态设为取消
	public static void reset() {
		state = CANCELLED;
	}
}
