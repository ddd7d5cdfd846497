/*
 * Shows a single icon image inside a transparent WebView. setIcon supplies the icon model. On
 * first use loadResource writes an HTML page holding the bundled scaler script and the image;
 * later calls only swap the image source, and loadHighlightResource swaps in the highlight image
 * the same way. When the client reports a finished load, the finish listener runs and then the
 * page's scaleAd function is called. Touches are consumed and reported to the touch listener
 * together with the current icon.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class OISlinearIconView extends WebView
{

    /**
     * Page-load client whose finish callback drives the finish listener and the scaleAd call.
     */
    private OISvpaidWebViewClient client;

    private TouchListener tListener;
    private FinishListener fListener;

    /**
     * Set by setIcon; while it is null both load methods do nothing and touch callbacks receive
     * null.
     */
    private OISvast2.SClinearIcon icon;

    /**
     * Set by the first loadResource that writes the page and never cleared, so every later call
     * only changes the image source.
     */
    private boolean iconIsLoaded = false;

    public OISlinearIconView(Context context)
    {
        super(context);

        init();
        addListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        
        setBackgroundDrawable(null);
        
        // setLayerType exists from Honeycomb on. It is invoked through reflection with any failure
        // ignored, so the view still comes up with its default layer when the call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
             
                method.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
            }
            catch (Exception ignored) 
            {}
        }

        // The page starts at 50% scale with no padding around it.
        setInitialScale(50);
        setPadding(0, 0, 0, 0);
        setId(333);
        WebSettings webSettings = getSettings();
        // JavaScript must be on for the scaler script and for the javascript: urls that call
        // scaleAd and swap images.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        client = new OISvpaidWebViewClient();
        // On every finished load the finish listener runs first, then scaleAd is requested.
        client.setClientListener(new OISvpaidWebViewClient.ClientListener()
        {
            @Override
            public void onFinish()
            {
                if (fListener != null)
                {
                    fListener.onFinish();
                }
                onLoadFinish();
            }
        });
        this.setWebChromeClient(new WebChromeClient()
        {
            // Swallow console messages
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                // Returning true marks each console message as handled, so none is logged.
                return true;
            }
        });
        setWebViewClient(client);
    }

    private void onLoadFinish()
    {
        loadUrl("javascript:scaleAd();");
    }

    /**
     * Lets the anonymous touch listener pass this view, since this inside it refers to the
     * listener.
     */
    private OISlinearIconView getView()
    {
        return this;
    }

    public void setIcon(OISvast2.SClinearIcon icon)
    {
        this.icon = icon;
    }

    private void addListener()
    {
        // Every touch is consumed, with or without a listener, so touches never scroll the WebView
        // or reach the page; only down and up actions are reported.
        OnTouchListener listener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (tListener != null)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        tListener.onTouchUp(getView(), icon);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        tListener.onTouchDown(getView(), icon);
                    }
                }
                return true;
            }
        };
        setOnTouchListener(listener);
    }

    /**
     * Getting the ad scaler script content.
     * 
     * @return the script content, or an empty string if it cannot be read
     */
    private String OISimageScalerJS()
    {
        String js = "";
        try
        {
            StringBuffer buf = new StringBuffer();
            // Reads OISimageScaler.js from the package of OISvpaidInterface on the classpath. js
            // is assigned only after the whole file has been read, so any failure, a missing
            // resource included, leaves it empty.
            InputStream is = OISvpaidInterface.class
                    .getResourceAsStream("OISimageScaler.js");
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = in.readLine()) != null)
            {
                // Line breaks are restored because readLine strips them; without them a // comment
                // in the script would swallow the lines after it.
                buf.append(str + "\n");
            }
            in.close();
            js = buf.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return js;
    }

    public void loadResource()
    {
        // Does nothing without an icon or with a null or empty resource.
        if (icon != null
                && (icon.resource != null && icon.resource.length() > 0))
        {
            String imgUri = OIShttp.setPlaceholder(icon.resource);

            // The page sets scaleMode before the scaler code runs and calls scaleAd when the image
            // loads and when the body resizes. The URI is HTML-encoded because it sits inside an
            // attribute.
            String html = "<html><head><script type='text/javascript' language='javascript'> var scaleMode = \"scale\"; "
                    + OISimageScalerJS()
                    + "</script></head><body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\"><img src=\""
                    + TextUtils.htmlEncode(imgUri)
                    + "\" id=\"ad\" onload=\"scaleAd();\"/></body></html>";

            if (!iconIsLoaded)
            {
                loadDataWithBaseURL("", html, "text/html", "utf-8", null);
                iconIsLoaded = true;
            }
            else
            {
                // This path puts the URI inside a JavaScript string literal, so it is escaped with
                // toJsStringContent rather than HTML-encoded.
                loadUrl("javascript:document.getElementById(\"ad\").src=\""
                        + toJsStringContent(imgUri) + "\"");
            }
        }
    }

    /**
     * Only changes the src of the element with id ad, so it relies on the page written by an
     * earlier loadResource. It does nothing without an icon or with an empty highlight resource.
     */
    public void loadHighlightResource()
    {
        if (icon != null
                && (icon.hiResource != null && icon.hiResource.length() > 0))
        {
            String imgUri = OIShttp.setPlaceholder(icon.hiResource);

            loadUrl("javascript:document.getElementById(\"ad\").src=\""
                    + toJsStringContent(imgUri) + "\"");
        }
    }

    private static String toJsStringContent(String value)
    {
        if (value == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    || "-_.~:/?#[]@!$&()*+,;=".indexOf(c) >= 0)
            {
                sb.append(c);
            }
            else
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Positions the icon at holderX, holderY through margins, so the parent is expected to be a
     * RelativeLayout.
     */
    public void setDimensions(int holderX, int holderY, int holderWidth,
            int holderHeight)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                holderWidth, holderHeight);
        params.leftMargin = holderX;
        params.topMargin = holderY;

        this.setLayoutParams(params);
    }

    /**
     * Both callbacks receive this view and the icon current at the time of the touch.
     */
    public interface TouchListener
    {
        public void onTouchDown(OISlinearIconView view, OISvast2.SClinearIcon icon);
        public void onTouchUp(OISlinearIconView view, OISvast2.SClinearIcon icon);
    }

    public void setTouchListener(TouchListener listener)
    {
        tListener = listener;
    }

    /**
     * Called each time the page client reports a finished load, before scaleAd runs.
     */
    public interface FinishListener
    {
        public void onFinish();
    }

    public void setFinishListener(FinishListener listener)
    {
        fListener = listener;
    }
}
