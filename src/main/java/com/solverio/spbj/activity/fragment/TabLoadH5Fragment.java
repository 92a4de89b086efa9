/*
 * Shows a web page in a tab and hands it a params string taken from the fragment arguments. The
 * WebView is built once in onCreateView and handed back on later view re-creations, so the page is
 * not reloaded; it is only destroyed in onDestroy. The page can pull the string through the bridge
 * object, and after each page load the named JS function is called with it if that function
 * exists.
 */
package com.solverio.spbj.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * A tab that shows a web page. The page gets the params two ways: the object named jsMethodName
 * (window.jsMethodName.getParams()), and, once loaded, a call of its function methodName(params).
 */
public class TabLoadH5Fragment extends Fragment {
    private static final String ARG_METHOD_NAME = "method_name";
    private static final String ARG_URL = "url";
    private static final String ARG_JS_METHOD_NAME = "js_method_name";
    private static final String ARG_PARAMS = "params";
    private WebView webView;

    /**
     * All four values go into the arguments bundle, so they survive the fragment being re-created
     * by the system.
     */
    public static TabLoadH5Fragment newFullInstance(String methodName, String url, String jsMethodName, String params) {
        Bundle args = new Bundle();
        args.putString(ARG_METHOD_NAME, methodName);
        args.putString(ARG_URL, url);
        args.putString(ARG_JS_METHOD_NAME, jsMethodName);
        args.putString(ARG_PARAMS, params);
        TabLoadH5Fragment fragment = new TabLoadH5Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added again (that throws), so the kept WebView
        // is detached from its old container before being returned.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            return webView;
        }
        Bundle args = requireArguments();
        String methodName = args.getString(ARG_METHOD_NAME);
        String params = args.getString(ARG_PARAMS);
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is registered before loadUrl so the first page already sees it. The name it
        // is exposed under comes from the arguments.
        webView.addJavascriptInterface(new ParamsBridge(params), args.getString(ARG_JS_METHOD_NAME));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!TextUtils.isEmpty(methodName)) {
                    // JSONObject.quote turns params into a quoted, escaped JS string literal, e.g.
                    // a"b becomes "a\"b". The typeof guard avoids a script error on pages that
                    // don't define the function.
                    String script = "if (typeof " + methodName + " === 'function') " + methodName + "(" + JSONObject.quote(params) + ");";
                    view.evaluateJavascript(script, null);
                }
            }
        });
        webView.loadUrl(args.getString(ARG_URL));
        return webView;
    }

    @Override
    public void onDestroy() {
        // Destroyed here rather than in onDestroyView because the same WebView is reused across
        // view re-creations.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public static class ParamsBridge {
        private final String params;

        ParamsBridge(String params) {
            this.params = params;
        }

        @JavascriptInterface
        public String getParams() {
            return params;
        }
    }
}
