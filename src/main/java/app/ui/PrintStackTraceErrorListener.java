package app.ui;

/**
 * Logs the error only; no UI state changes.
 */
public final class PrintStackTraceErrorListener implements a1.s_2.a_2{

	@Override
	public void a(a1.u_2 error)
	{
		error.printStackTrace();
	}
}
