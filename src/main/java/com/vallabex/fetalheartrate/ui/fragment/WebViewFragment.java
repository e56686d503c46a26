/*
 * Shows a web page in a WebView, with the address passed through newInstance. The URL travels in
 * the fragment's arguments Bundle, which the framework keeps when it recreates the fragment; it is
 * read into webURL in onCreate and loaded when the view is created.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallabex.fetalheartrate.R;

public class WebViewFragment extends Fragment{
    private static final String ARG_URL = "url";
    private String webURL;
    protected View mView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor has no arguments, and webURL stays null.
        if (getArguments() != null) {
            webURL = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = mView.findViewById(R.id.web_view);
        webView.loadUrl(webURL);
        return mView;
    }
}
