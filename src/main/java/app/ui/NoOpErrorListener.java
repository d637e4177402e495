package app.ui;

/**
 * Errors are dropped; the caller gets no signal.
 */
public final class NoOpErrorListener implements a1.s_2.a_2{

	@Override
	public void a(a1.u_2 error)
	{
		//no action
	}
}
