/*
 * Wraps one OISvast2 parser and filters its accessors by the ad type that parser reports. Ad
 * markup comes in as a string through parseFromString, or from a URI fetched through OIShttp. That
 * request's callback either passes the body on to parseFromString or reports onParseError to the
 * registered parser listener. Bodies referencing "mraid.js" are tagged "mraid" and converted by
 * OISvast2wrapper.toVPAID before parsing. The raw body is kept so toMraid can repeat that
 * conversion later. Each getter returns the parser's value only for its listed ad types, and
 * otherwise an empty string, zero, false, an empty list or null.
 */
package com.peltevel.android.model;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;

import java.util.ArrayList;

public class OISad {
    /**
     * Set only by parseFromUri: the URI up to and including its last slash, so "a/b/tag.xml" gives
     * "a/b/"; a URI without a slash gives "" because lastIndexOf returns -1 and -1 + 1 is 0.
     */
    private String  httpBase        = "";
    /**
     * Last body given to parseFromString, stored before any mraid conversion so toMraid can
     * reparse the unconverted markup.
     */
    private String  adCache         = "";
    private OISvast2 vast2;
    /**
     * Content type of the last accepted HTTP response; only the URI callback sets it, because it
     * passes "" as the content type to parseFromString.
     */
    private String  responseType    = "";


    public OISad(OISconfig c) {
        vast2 = new OISvast2(c);
    }


    /**
     * Forces the mraid type, then reparses the cached raw body through the VPAID wrapper with an
     * empty content type; before any parseFromString call the cache is "".
     */
    public void toMraid() {
        vast2.setAdTypeTo("mraid");
        String response = OISvast2wrapper.toVPAID(adCache);
        vast2.parseFromString(response, "");
    }


    public void parseFromString(String response, String responseContentType) {
        adCache = response;
        // Only a non-null body with "mraid.js" at an index above zero is tagged and converted; any
        // other body reaches the parser unchanged with the caller's content type.
        if (response != null && response.indexOf("mraid.js") > 0) {
            vast2.setAdTypeTo("mraid");
            response = OISvast2wrapper.toVPAID(response);
        }

        vast2.parseFromString(response, responseContentType);
    }


    public void parseFromUri(String uri) {
        httpBase = uri.substring(0, uri.lastIndexOf("/") + 1);

        OIShttp http = new OIShttp();

        http.setHttpListener(new OIShttp.HttpListener() {
            @Override
            public void onResponse(String response, String responseContentType) {
                // Accepts HTML, XHTML, XML and JavaScript content types when the body is longer
                // than one character; any other type, or a body of zero or one character, takes
                // the error branch.
                if ((responseContentType.startsWith("text/html") || responseContentType.startsWith("application/xhtml")
                        || responseContentType.startsWith("text/xml") || responseContentType.startsWith("application/xml")
                        || (responseContentType.startsWith("application/x-javascript") || responseContentType.startsWith("application/javascript")))
                        && response.length() > 1) {
                    responseType = responseContentType;
                    parseFromString(response, "");
                } else {
                    // Errors are only reported when a parser listener exists, so setParserListener
                    // must be called before parseFromUri or failures go unnoticed.
                    if (vast2.getParserListener() != null) vast2.getParserListener().onParseError();
                }
            }

            @Override
            public void onError(String result) {
                if (vast2.getParserListener() != null) vast2.getParserListener().onParseError();
            }

        });

        // The listener is attached before the request starts, so every outcome arrives through
        // onResponse or onError rather than a return value.
        http.get(uri);
    }


    public void setParserListener(OISvast2.ParserListener listener) {
        vast2.setParserListener(listener);
    }


    public void setTrackingListener(OIS.TrackingListener listener) {
        vast2.setTrackingListener(listener);
    }


    public String getHttpBase() {
        return httpBase;
    }


    /**
     * Media file is offered for vast2 and vpaid only; mraid and display ads get "".
     */
    public String getMediaFile() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getMediaFile();

        return "";
    }


    public String getMediaType() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.getMediaType();

        return "";
    }


    public String getClickThrough() {
        // Click-through is answered for vast2 and vpaid only; every other type falls through to
        // "".
        if (vast2.getAdType().equals("vast2")) return vast2.getClickThrough();
        if (vast2.getAdType().equals("vpaid")) return vast2.getClickThrough();

        return "";
    }


    public String getResource() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.getResource();

        return "";
    }


    public String getResourceType() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.getResourceType();

        return "";
    }


    public String getCreativeType() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.getCreativeType();

        return "";
    }


    /**
     * Resource and media dimensions are only meaningful for vast2 and vpaid; other types report 0.
     */
    public int getResourceWidth() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getResourceWidth();

        return 0;
    }


    public int getResourceHeight() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getResourceHeight();

        return 0;
    }


    public int getMediaWidth() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getMediaWidth();

        return 0;
    }


    public int getMediaHeight() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getMediaHeight();

        return 0;
    }


    public boolean isMediaScalable() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.isMediaScalable();

        return false;
    }


    public boolean isMediaMaintainAspectRatio() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) return vast2.isMediaMaintainAspectRatio();

        return false;
    }


    public void callTracker(String e) {
        // For types other than vast2 and vpaid the tracking event is silently dropped, and no
        // request is made.
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) vast2.callTracker(e);
    }


    public void callTrackerAndDelete(String e) {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) vast2.callTrackerAndDelete(e);
    }


    public ArrayList<String> getTracker(String e) {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getTracker(e);

        // Returns a fresh empty list rather than null, so callers can iterate without a check.
        return new ArrayList<>();
    }


    public String getReminder() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getReminder();

        return "";
    }


    public String getAdType() {
        return vast2.getAdType();
    }


    public int getDuration() {
        // Duration is only read for vast2; a vpaid ad reports 0 here.
        return (vast2.getAdType().equals("vast2") ? vast2.getDuration() : 0);
    }


    public String getParams() {
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) return vast2.getParams();

        return "";
    }


    public ArrayList<OISvast2.SClinearIcon> getLinearMenuIcons() {
        // Linear menu accessors return null for any type except vast2, unlike getTracker, so
        // callers must null-check the results.
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuIcons() : null);
    }


    public ArrayList<OISvast2.SClinearButton> getLinearMenuButtons() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuButtons() : null);
    }


    public String getLinearMenuVersion() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuVersion() : null);
    }


    public String getLinearMenuPosition() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuPosition() : null);
    }


    public int getLinearMenuHeight() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuHeight() : 0);
    }


    public void setLinearMenuHeight(int height) {
        // Has no effect unless the ad type is vast2.
        if (vast2.getAdType().equals("vast2")) vast2.setLinearMenuHeight(height);
    }


    public long getLinearMenuFadeOutAfter() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuFadeOutAfter() : 0);
    }


    public long getLinearMenuFadeOutDuration() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuFadeOutDuration() : 0);
    }


    public int getLinearMenuMaxHeightPercent() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuMaxHeightPercent() : 0);
    }


    public OISlinearMenuPlus getLinearMenuPlusExtension() {
        return (vast2.getAdType().equals("vast2") ? vast2.getLinearMenuPlus() : null);
    }


    public String getClickExtension() {
        // Returns "" rather than null for non-vast2 types, matching the string getters above.
        return (vast2.getAdType().equals("vast2") ? vast2.getClickExtension() : "");
    }


    public String getResponseType() {
        return responseType;
    }

}
