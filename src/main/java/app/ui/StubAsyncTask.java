/*
 * AsyncTask typed on String for its parameters, progress and result, with a public int constant of
 * zero.
 */
package app.ui;

import android.os.AsyncTask;

public final class StubAsyncTask extends AsyncTask<String,String,String> {

    public static final int STUB_VALUE = 0;

    @Override
    protected String doInBackground(String... params) {
        throw new AbstractMethodError();
    }
}
