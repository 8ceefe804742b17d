/*
 * A fragment whose view is a WebView built in code and loaded once, when the view is created.
 */
package app.telveDor.update;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Shows the page named by the "webURL" argument. */
public class WebViewFragmment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // Requires arguments holding a "webURL" entry; with no arguments, getArguments is null and
        // this line throws.
        webView.loadUrl(getArguments().getString("webURL"));
        return webView;
    }
}
