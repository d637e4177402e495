/*
 * Stand-in for com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory of ExoPlayer's OkHttp
 * extension (com.google.android.exoplayer:extension-okhttp 2.14.2), which no registry serves. It is
 * built from the app's OkHttp client as the real one is, and hands each data source on to ExoPlayer's
 * DefaultHttpDataSource (HttpURLConnection), with the default request properties set on this factory.
 * The client's own settings are not applied: every hostname verifier the app gives it defers to the
 * platform default, which HttpURLConnection uses as well.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    /**
     * Ignores callFactory, unlike ExoPlayer's, which makes every request through it.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory) {
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot())
                .createDataSource();
    }
}
