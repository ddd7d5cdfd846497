/*
 * Turns VAST 2 ad XML into a flat model for a player. It decides whether the ad is a Wrapper or an
 * InLine ad, collects tracking URLs keyed by event name, picks one media file or non-linear
 * resource, and reads the optional menu and click-through extensions. parseFromString builds a DOM
 * and hands it to parseDocument. A Wrapper with a VASTAdTagURI makes parseDocument call
 * parseFromUri, whose HTTP response is fed back into parseFromString on this same instance, so
 * trackers, icons and flags pile up over the hops of a chain, up to ten fetches. Listeners should
 * be set before parsing: ParserListener hears success or failure at the end of the chain, and
 * callTracker fires stored URLs through OIShttp and reports each fired event to the
 * TrackingListener.
 */
package com.peltevel.android.model;

import android.graphics.Color;
import android.util.Log;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OISvast2 {
    /**
     * Read only in the Linear branch of parseDocument, for getMinBitrate when choosing a
     * MediaFile.
     */
    private OISconfig config;
    /**
     * Replaced by each parseFromString call, so after a wrapper chain it holds the last document
     * fetched; nodes is scratch space reused by every XPath query in parseDocument.
     */
    private Document document;
    private NodeList nodes;
    /**
     * Budget of wrapper fetches for the whole chain, decremented once per VASTAdTagURI followed.
     * With the start value of 10, a chain of ten wrappers is followed, and an eleventh Wrapper
     * document takes the error branch instead of fetching again.
     */
    private int maxWrapper = 10;
    /**
     * Latch set by callTracker after an error event is sent; while it is true, callTracker sends
     * nothing for any event type.
     */
    private boolean error = false;
    /**
     * URL of the most recent VASTAdTagURI followed.
     */
    private String wrapper = "";
    private String media = "";
    private String click = "";
    private int duration = 0;
    private String resource = "";
    private String params = "";
    private int resourceWidth;
    private int resourceHeight;
    /**
     * Event name to tracking URLs, e.g. "impression", "click", "error", or any Tracking event
     * attribute. Lists are created on first use and never cleared by parsing, so URLs from every
     * hop of a wrapper chain end up in the same list.
     */
    private Map<String,ArrayList<String>> tracker = new HashMap<String,ArrayList<String>>();
    /**
     * "Wrapper" or "InLine" for the document being parsed; keeps its previous value when neither
     * element is present. It is part of every path built by getPath.
     */
    private String xmlType = "";
    /**
     * "Linear", "NonLinearAds", a forced value from forceType, or empty; set only while parsing an
     * InLine ad.
     */
    private String adSlotType = "";
    private String resourceType = "";
    private String creativeType = "";
    private String mediaType = "";
    private boolean mediaScalable = true;
    private String apiFramework = "";
    private boolean mediaMaintainAspectRatio = true;

    /**
     * Whole XML text of the InLine hop when it has both a Linear creative and NonLinearAds; stays
     * empty otherwise.
     */
    private String reminder = "";
    private String xmlContent = "";
    /**
     * Copied from the parseFromString argument; an empty value lets parseDocument detect the slot
     * type from the creatives.
     */
    private String forceType = "";
    /**
     * Set when the first parse attempt threw and the text was routed through
     * OISvast2wrapper.toVAST2. It is never reset, and it makes setAdType choose "display".
     */
    private boolean displayAd = false;
    /**
     * Set by any failure in any hop and never cleared, so a failure in an early hop still makes
     * the final hop report onParseError.
     */
    private boolean hasErrors = false;

    /**
     * Empty until setAdType or setAdTypeTo fills it; setAdType leaves a non-empty value alone.
     */
    private String adType = "";

    private int mediaWidth;
    private int mediaHeight;

    private OIS.TrackingListener trackingListener;
    private ParserListener parserListener;
    private OISlinearMenuPlus linearMenuPlus;

    /**
     * Filled from SCLinearMenuExtension Icon elements and appended to on every hop.
     */
    private ArrayList<SClinearIcon> linearMenuIcons = new ArrayList<SClinearIcon>();

    /**
     * One Icon element of the SCLinearMenuExtension; a field whose element or attribute is missing
     * keeps "" or 0.
     */
    public class SClinearIcon {
        public int height, width;
        public String xPos = "", yPos = "", click = "", clickBack = "", clickTrack = "", resource = "", hiResource = "", resourceType = "";
        public String socialNetwork = "", socialMessage = "", socialURL = "", socialImage = "";
    }

    private ArrayList<SClinearButton> linearMenuButtons = new ArrayList<SClinearButton>();

    /**
     * One Button of the SCLinearMenuExtension; missing child elements leave the field as "".
     */
    public class SClinearButton {
        public String title = "", click = "", clickBack = "", clickTrack = "";
    }

    /**
     * "top" or "bottom" when the Icons position attribute says so, otherwise "overlay".
     */
    private String linearMenuPosition = "overlay";

    /**
     * Both values are milliseconds; the XML gives seconds and parseDocument multiplies by 1000.
     */
    private long linearMenuFadeOutAfter = 3000;
    private long linearMenuFadeOutDuration = 500;
    private int linearMenuMaxHeightPercent = 20;
    /**
     * Never read from the XML; only setLinearMenuHeight changes it.
     */
    private int linearMenuHeight = 0;
    private String linearMenuVersion = "1.0";

    private String clickExtension = "";


    /**
     * Default locale used to lower-case extension attribute values before comparing them.
     */
    Locale loc = Locale.getDefault();

    /**
     * Create a new VAST2 parser
     * @param config OISConfig instance to get bitrate from
     */
    public OISvast2(OISconfig config){
        // No parsing happens here; call parseFromString or parseFromUri afterwards.
        this.config = config;
    }

    /**
     * Parse video ad from String
     * @param XML XML data as String
     * @param forceType Force type of AdSlot
     */
    public void parseFromString(String XML, String forceType){
        // Kept so parseDocument can store the full text as the reminder.
        xmlContent = XML;
        this.forceType = forceType;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // With namespace-aware parsing, the unprefixed XPath steps used in parseDocument match
            // only elements that have no namespace.
            builderFactory.setNamespaceAware(true);
            // keep external entities and DTDs out where the parser supports it
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(XML));
            // Any parse exception jumps to the catch below before parseDocument runs.
            document = builder.parse(is);
            // Listener callbacks for this hop, or the start of the next wrapper fetch, happen
            // inside this call.
            parseDocument();
        } catch (Exception e) {
            // First failure: the raw text is passed through OISvast2wrapper.toVAST2 and the result
            // is parsed again with the same forceType. Because displayAd is never reset, a later
            // failure on this instance, even in another hop, goes straight to the error branch.
            if(!displayAd) {
                displayAd = true;
                String vastXML = OISvast2wrapper.toVAST2(XML, 0, 0);
                parseFromString(vastXML, forceType);
            } else {
                // Second failure ends the attempt; no error tracker is fired on this path, only
                // the listener is told.
                OISlog.w("parseFromString Failed");
                if(parserListener != null) {
                    parserListener.onParseError();
                }
            }
        }
    }

    public void setTrackingListener(OIS.TrackingListener listener){
        this.trackingListener = listener;
    }

    public void setParserListener(ParserListener listener){
        this.parserListener = listener;
    }

    public ParserListener getParserListener(){
        return this.parserListener;
    }

    /**
     * Parse video ad from Uri
     * @param URL Uri as String
     */
    public void parseFromUri(String URL){
        OISlog.i("Parsing " + URL);

        // The fetched body re-enters parseFromString on this instance, so every field already set
        // by earlier hops is still there.
        OIShttp http = new OIShttp();
        http.setHttpListener(new OIShttp.HttpListener() {
            @Override
            public void onResponse(String response, String type) {
                // The next hop is parsed with an empty forceType, so a forced slot type given to
                // the first call only affects that first document.
                parseFromString(response, "");
            }

            @Override
            public void onError(String error) {
                // The wrapper's parse was left waiting for this hop, so the failure ends it here.
                callTracker("error");
                if(parserListener != null) {
                    parserListener.onParseError();
                }
            }
        });
        // parseDocument returns right after this call, with isComplete false, so it sends no
        // listener callback of its own for the wrapper hop.
        http.get(URL);
    }

    /**
     * Parse from Document element
     */
    public void parseDocument(){
        // Becomes false when a wrapper fetch is started. Listener callbacks are then left to the
        // parse of the fetched document, or to the fetch's error.
        boolean isComplete = true;
        try {
            int idx;
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Wrapper is checked first; a document whose Ad has both elements is treated as a
            // Wrapper.
            nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper", document, XPathConstants.NODESET);
            if(nodes.getLength() > 0) xmlType = "Wrapper";
            else{
                nodes = (NodeList) xpath.evaluate("/VAST/Ad/InLine", document, XPathConstants.NODESET);
                if(nodes.getLength() > 0) xmlType = "InLine";
            }
            OISlog.i("VAST2 found " + xmlType);
            // Error and Impression URLs are taken from both Wrapper and InLine documents, so the
            // final lists hold every hop's URLs in the order the hops were parsed.
            nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Error", document, XPathConstants.NODESET);
            if(!tracker.containsKey("error")) tracker.put("error", new ArrayList<String>());
            for(idx=0; idx<nodes.getLength(); idx++) tracker.get("error").add(nodes.item(idx).getTextContent().trim());

            nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Impression", document, XPathConstants.NODESET);
            if(!tracker.containsKey("impression")) tracker.put("impression", new ArrayList<String>());
            for(idx=0; idx<nodes.getLength(); idx++) tracker.get("impression").add(nodes.item(idx).getTextContent().trim());

            // Only a Wrapper collects ClickTracking here; for InLine the Linear branch below reads
            // it through getPath.
            if(xmlType.equals("Wrapper")){
                nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/Linear/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
                if(!tracker.containsKey("click")) tracker.put("click", new ArrayList<String>());
                for(idx=0; idx<nodes.getLength(); idx++) tracker.get("click").add(nodes.item(idx).getTextContent().trim());
            }

            if(xmlType.equals("InLine")){
                // A forced type skips detection. A value other than "Linear" or "NonLinearAds"
                // reaches the final else below and marks the parse as failed.
                if(forceType.length() > 0){
                    adSlotType = forceType;
                    OISlog.i("VAST2 force type " + adSlotType);
                } else {
                    // Linear wins over NonLinearAds; NonLinearAds is used as the slot type only
                    // when the ad has no Linear creative.
                    nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/Linear", document, XPathConstants.NODESET);
                    if(nodes.getLength() > 0){
                        adSlotType = "Linear"; // type Linear
                        nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
                        if(nodes.getLength() > 0){
                            reminder = xmlContent;
                            OISlog.i("VAST2 Typ Linear with Reminder");
                        } else {
                            OISlog.i("VAST2 Typ Linear");
                        }
                    } else {
                        nodes = (NodeList) xpath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
                        if(nodes.getLength() > 0){
                            adSlotType = "NonLinearAds"; // non-video adslot
                            OISlog.i("VAST2 Typ NonLinear");
                        }
                    }
                }

                if(adSlotType.equals("Linear")){
                    Node node = null;
                    // With a minimum bitrate, only MediaFiles whose type contains "/mp4" count.
                    // Example with a minimum of 800 and files at 400, 700 and 1200: the first
                    // query matches 400 and 700 and the last match in document order, 700, is
                    // taken. With files at 1000 and 1500 nothing is at or below 800, so the first
                    // at or above, 1000, is taken.
                    if(config.getMinBitrate() > 0){
                        nodes = (NodeList) xpath.evaluate(getPath() + "/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate<=" + config.getMinBitrate() + "]", document, XPathConstants.NODESET);
                        if(nodes.getLength() > 0){
                            node = nodes.item(nodes.getLength()-1);
                        } else {
                            nodes = (NodeList) xpath.evaluate(getPath() + "/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate>=" + config.getMinBitrate() + "]", document, XPathConstants.NODESET);
                            if(nodes.getLength() > 0) node = nodes.item(0);
                        }
                    } else {
                        // Without a minimum bitrate, the last MediaFile in document order whose
                        // type is mp4, any image type or contains "javascript" is chosen.
                        nodes = (NodeList) xpath.evaluate(getPath() + "/MediaFiles/MediaFile[contains(@type,'/mp4') or starts-with(@type,'image/') or contains(@type,'javascript')]", document, XPathConstants.NODESET);
                        if(nodes.getLength() > 0) node = nodes.item(nodes.getLength()-1);
                    }
                    if(node != null){
                        String type = "";
                        if(node.getAttributes().getNamedItem("type") != null){
                            type = node.getAttributes().getNamedItem("type").getTextContent().trim();
                        }
                        if(node.getAttributes().getNamedItem("width") != null){
                            mediaWidth = Integer.parseInt(node.getAttributes().getNamedItem("width").getTextContent().trim());
                        }
                        if(node.getAttributes().getNamedItem("height") != null){
                            mediaHeight = Integer.parseInt(node.getAttributes().getNamedItem("height").getTextContent().trim());
                        }
                        if(node.getAttributes().getNamedItem("scalable") != null){
                            mediaScalable = Boolean.parseBoolean(node.getAttributes().getNamedItem("scalable").getTextContent().trim());
                        }
                        if(node.getAttributes().getNamedItem("maintainAspectRatio") != null){
                            mediaMaintainAspectRatio = Boolean.parseBoolean(node.getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
                        }
                        // Whatever the attributes above held, both flags end as true for linear
                        // media.
                        mediaScalable = true;
                        mediaMaintainAspectRatio = true;
                        if(node.getAttributes().getNamedItem("apiFramework") != null){
                            apiFramework = node.getAttributes().getNamedItem("apiFramework").getTextContent().trim();
                        }
                        String mediaUri = node.getTextContent().trim();
                        // The chosen type must be one of these exact strings. Any other type, e.g.
                        // "application/mp4", leaves media empty, which triggers the error branch
                        // just below.
                        if(type.equals("video/mp4") || type.equals("video/mpeg")){
                            media = mediaUri;
                            mediaType = "video";
                        } else if (type.equals("image/jpeg") || type.equals("image/png") || type.equals("image/gif")) {
                            media = mediaUri;
                            mediaType = "image";
                        } else if (type.equals("application/x-javascript") || type.equals("application/javascript")) {
                            // For a javascript file the same URI goes into both resource and
                            // media, and creativeType keeps the MIME type.
                            resource =  mediaUri;
                            media = mediaUri;
                            mediaType = "vpaid";
                            creativeType = type;
                        }
                    }
                    // A missing media file fires the error trackers and marks the parse as failed,
                    // but parsing continues so the remaining trackers and extensions are still
                    // read.
                    if(media.length() == 0){
                        OISlog.w("VAST2 no supported MediaFile found!");
                        hasErrors = true;
                        callTracker("error");
                    }
                    // The ClickTracking URLs join any already collected from wrapper hops under
                    // "click".
                    nodes = (NodeList) xpath.evaluate(getPath() + "/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
                    if(!tracker.containsKey("click")) tracker.put("click", new ArrayList<String>());
                    for(idx=0; idx<nodes.getLength(); idx++) tracker.get("click").add(nodes.item(idx).getTextContent().trim());

                    nodes = (NodeList) xpath.evaluate(getPath() + "/VideoClicks/ClickThrough", document, XPathConstants.NODESET);
                    // Only the first ClickThrough is kept.
                    if(nodes.getLength() > 0){
                        click = nodes.item(0).getTextContent().trim();
                        Log.i("parser", "found click tracker: " + click);
                    }
                    nodes = (NodeList) xpath.evaluate(getPath() + "/Duration", document, XPathConstants.NODESET);
                    if(nodes.getLength() > 0) {
                        // Expects HH:MM:SS or HH:MM:SS.mmm, counted in whole seconds. Example:
                        // "00:01:30.500" gives 90. Other shapes leave duration at 0.
                        String[] d = nodes.item(0).getTextContent().trim().split(":");
                        if(d.length == 3) {
                            duration = (int) Double.parseDouble(d[2]) + Integer.parseInt(d[1])*60 + Integer.parseInt(d[0])*60*60;
                        }
                    }
                    // The AdParameters text is stored as-is after trimming.
                    nodes = (NodeList) xpath.evaluate(getPath() + "/AdParameters", document, XPathConstants.NODESET);
                    if(nodes.getLength() > 0) params = nodes.item(0).getTextContent().trim();
                } else if(adSlotType.equals("NonLinearAds")){
                    nodes = (NodeList) xpath.evaluate(getPath() + "/NonLinear", document, XPathConstants.NODESET);
                    // Width and height are taken only when both attributes are present; otherwise
                    // both stay at their default of 0.
                    if(nodes.getLength() > 0 && nodes.item(0).getAttributes().getNamedItem("width") != null && nodes.item(0).getAttributes().getNamedItem("height") != null) {
                        resourceWidth = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("width").getTextContent().trim());
                        resourceHeight = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("height").getTextContent().trim());
                    }
                    if(nodes.item(0).getAttributes().getNamedItem("scalable") != null){
                        mediaScalable = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("scalable").getTextContent().trim());
                    }
                    if(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio") != null){
                        mediaMaintainAspectRatio = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
                    }
                    if(nodes.item(0).getAttributes().getNamedItem("apiFramework") != null){
                        apiFramework = nodes.item(0).getAttributes().getNamedItem("apiFramework").getTextContent().trim();
                    }
                    // Resource lookup order is StaticResource, then HTMLResource, then
                    // IFrameResource; only a StaticResource carries a creativeType.
                    nodes = (NodeList) xpath.evaluate(getPath() + "/NonLinear/StaticResource", document, XPathConstants.NODESET);
                    if(nodes.getLength() > 0) {
                        resource = nodes.item(0).getTextContent().trim();
                        resourceType = "StaticResource";
                        if(nodes.item(0).getAttributes().getNamedItem("creativeType") != null){
                            creativeType = nodes.item(0).getAttributes().getNamedItem("creativeType").getTextContent().trim();
                        }
                    } else {
                        nodes = (NodeList) xpath.evaluate(getPath() + "/NonLinear/HTMLResource", document, XPathConstants.NODESET);
                        if(nodes.getLength() > 0) {
                            resource = nodes.item(0).getTextContent().trim();
                            resourceType = "HTMLResource";
                        } else {
                            nodes = (NodeList) xpath.evaluate(getPath() + "/NonLinear/IFrameResource", document, XPathConstants.NODESET);
                            if(nodes.getLength() > 0) {
                                resource = nodes.item(0).getTextContent().trim();
                                resourceType = "IFrameResource";
                            }
                        }
                    }
                    nodes = (NodeList) xpath.evaluate(getPath() + "/NonLinear/NonLinearClickThrough", document, XPathConstants.NODESET);
                    if(nodes.getLength() > 0) click = nodes.item(0).getTextContent();
                } else {
                    // Reached when an InLine ad has neither a Linear creative nor NonLinearAds, or
                    // when forceType is not one of those two names.
                    OISlog.w("VAST2 no adSlot type found (capped?)");
                    hasErrors = true;
                }
            }

            // When adSlotType is empty, as it is for a Wrapper parsed before any InLine, the path
            // becomes Creative//TrackingEvents/Tracking, and the XPath "//" step matches Tracking
            // elements at any depth under Creative. Each event name becomes a tracker key.
            nodes = (NodeList) xpath.evaluate(getPath() + "/TrackingEvents/Tracking", document, XPathConstants.NODESET);
            for(idx=0; idx<nodes.getLength(); idx++){
                String event = nodes.item(idx).getAttributes().getNamedItem("event").getTextContent().trim();
                if(!tracker.containsKey(event)) tracker.put(event, new ArrayList<String>());
                tracker.get(event).add(nodes.item(idx).getTextContent().trim());
            }

            // The path is absolute to Wrapper, so an InLine document never starts a fetch here.
            nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);
            if(nodes.getLength() > 0){
                // The next hop's parse and callbacks happen inside parseFromUri's response or
                // error, after this method has returned.
                if(maxWrapper > 0){
                    wrapper = nodes.item(0).getTextContent().trim();
                    // Example: a fresh instance parsing a wrapper fetches with maxWrapper going
                    // from 10 to 9; only when it has reached 0 does the else branch run.
                    maxWrapper--;
                    isComplete = false;
                    parseFromUri(wrapper);
                } else {
                    // An exhausted budget ends the chain at this hop with the error trackers fired
                    // and onParseError sent below.
                    hasErrors = true;
                    callTracker("error");
                }
            }

            // LinearMenu LinearMenuExtension
            Node iconsNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons", document, XPathConstants.NODE);
            // Extension settings are read from /VAST/Ad/Extensions regardless of Wrapper or
            // InLine, so any hop that carries them overwrites the values set by earlier hops.
            if (iconsNode != null){

                // Any value other than top or bottom, including a missing attribute, falls back to
                // overlay.
                Node posNode = iconsNode.getAttributes().getNamedItem("position");
                if (posNode != null){
                    String pos = posNode.getTextContent().toLowerCase(loc).trim();
                    if (pos.equals("bottom") || pos.equals("top")){
                        linearMenuPosition = pos;
                    } else {
                        linearMenuPosition = "overlay";
                    }
                } else {
                    linearMenuPosition = "overlay";
                }

                Node fadeNode = iconsNode.getAttributes().getNamedItem("fadeOutAfter");
                if (fadeNode != null){
                    // Seconds become milliseconds, e.g. "2.5" gives 2500; fractions below one
                    // millisecond are cut off by longValue. A value Double.valueOf cannot read
                    // throws and fails the whole parse.
                    Double ms = Double.valueOf(fadeNode.getTextContent().toLowerCase(loc).trim()) * 1000;
                    linearMenuFadeOutAfter =  ms.longValue();
                }

                Node fadeoutNode = iconsNode.getAttributes().getNamedItem("fadeOutAnimationDuration");
                if (fadeoutNode != null){
                    Double ms = Double.valueOf(fadeoutNode.getTextContent().toLowerCase(loc).trim()) * 1000;
                    linearMenuFadeOutDuration = ms.longValue();
                }

                Node percNode = iconsNode.getAttributes().getNamedItem("maxIconHeightPercent");
                if (percNode != null){
                   // Taken as a whole number, e.g. "25"; a decimal such as "25.5" throws and fails
                   // the whole parse.
                   linearMenuMaxHeightPercent = Integer.valueOf(percNode.getTextContent().toLowerCase(loc).trim());
                }
            }



            // Every Icon in the extension becomes one SClinearIcon, appended after the icons of
            // earlier hops.
            nodes = (NodeList) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons/Icon", document, XPathConstants.NODESET);
            for (idx = 0; idx < nodes.getLength() ; idx++) {

                Node n = nodes.item(idx);
                SClinearIcon icon = new SClinearIcon();

                if(n.getAttributes().getNamedItem("width") != null) {
                   icon.width = Integer.parseInt(n.getAttributes().getNamedItem("width").getTextContent().trim());
                }

                if(n.getAttributes().getNamedItem("height") != null) {
                    icon.height = Integer.parseInt(n.getAttributes().getNamedItem("height").getTextContent().trim());
                }

                if(n.getAttributes().getNamedItem("xPosition") != null) {
                    icon.xPos = n.getAttributes().getNamedItem("xPosition").getTextContent().toLowerCase(loc).trim();
                }

                if(n.getAttributes().getNamedItem("yPosition") != null) {
                    icon.yPos = n.getAttributes().getNamedItem("yPosition").getTextContent().toLowerCase(loc).trim();
                }

                // The relative paths here are evaluated with the Icon node as context, so they
                // only look at that icon's own children.
                Node social = (Node) xpath.evaluate("SocialMedia", n, XPathConstants.NODE);
                if (social != null && social.getAttributes().getNamedItem("type") != null){
                    icon.socialNetwork = social.getAttributes().getNamedItem("type").getTextContent().toLowerCase(loc).trim();
                }

                Node socialText = (Node) xpath.evaluate("SocialMedia/SocialMediaText", n, XPathConstants.NODE);
                if (socialText != null){
                    icon.socialMessage = socialText.getTextContent().trim();
                }

                Node socialUrl = (Node) xpath.evaluate("SocialMedia/SocialMediaURL", n, XPathConstants.NODE);
                if (socialUrl != null){
                    icon.socialURL = socialUrl.getTextContent().trim();
                }

                Node socialImage = (Node) xpath.evaluate("SocialMedia/StaticResource", n, XPathConstants.NODE);
                if (socialImage != null){
                    icon.socialImage = socialImage.getTextContent().trim();
                }

                Node click = (Node) xpath.evaluate("IconClicks/IconClickThrough", n, XPathConstants.NODE);
                if (click != null){
                    icon.click = click.getTextContent().trim();
                }

                Node clickBack = (Node) xpath.evaluate("IconClicks/IconClickFallback", n, XPathConstants.NODE);
                if (clickBack != null){
                    icon.clickBack = clickBack.getTextContent().trim();
                }

                Node clickTrack = (Node) xpath.evaluate("IconClicks/IconClickTracking", n, XPathConstants.NODE);
                if (clickTrack != null){
                    icon.clickTrack = clickTrack.getTextContent().trim();
                }

                // This takes the first StaticResource child in document order, whatever its type
                // attribute, so it can be the same element that the highlightImage query below
                // finds.
                Node resource = (Node) xpath.evaluate("StaticResource", n, XPathConstants.NODE);
                if (resource != null){
                    icon.resource = resource.getTextContent().trim();
                    if(resource.getAttributes().getNamedItem("creativeType") != null){
                        icon.resourceType = resource.getAttributes().getNamedItem("creativeType").getTextContent().trim();
                    }
                }

                // Only a StaticResource with type="highlightImage" fills hiResource.
                Node hiResource = (Node) xpath.evaluate("StaticResource[@type='highlightImage']", n, XPathConstants.NODE);
                if (hiResource != null){
                    icon.hiResource = hiResource.getTextContent().trim();
                }

                linearMenuIcons.add(icon);

            }

            // Only the first ClickThrough of the SCClickThruExtension is kept; it is left
            // unchanged when the element is absent.
            nodes = (NodeList) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCClickThruExtension']/ClickThrough", document, XPathConstants.NODESET);
            if(nodes.getLength() > 0) clickExtension = nodes.item(0).getTextContent().trim();


                // The version text is stored as given, trimmed; the default stays "1.0" when there
                // is no Version element.
                Node extensionNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Version", document, XPathConstants.NODE);
                if (extensionNode != null) {
                    linearMenuVersion = extensionNode.getTextContent().trim();
                }

                // Buttons are read only when a Buttons element exists, and each Button becomes one
                // SClinearButton appended to the list.
                Node buttonsNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons", document, XPathConstants.NODE);
                if (buttonsNode != null) {


                    nodes = (NodeList) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons/Button", document, XPathConstants.NODESET);
                    for (idx = 0; idx < nodes.getLength(); idx++) {

                        Node n = nodes.item(idx);
                        SClinearButton button = new SClinearButton();

                        Node title = (Node) xpath.evaluate("ButtonTitle", n, XPathConstants.NODE);
                        if (title != null) {
                            button.title = title.getTextContent().trim();
                        }

                        Node click = (Node) xpath.evaluate("ButtonClicks/ButtonClickThrough", n, XPathConstants.NODE);
                        if (click != null) {
                            button.click = click.getTextContent().trim();
                        }

                        Node clickBack = (Node) xpath.evaluate("ButtonClicks/ButtonClickFallback", n, XPathConstants.NODE);
                        if (clickBack != null) {
                            button.clickBack = clickBack.getTextContent().trim();
                        }

                        Node clickTrack = (Node) xpath.evaluate("ButtonClicks/ButtonClickTracking", n, XPathConstants.NODE);
                        if (clickTrack != null) {
                            button.clickTrack = clickTrack.getTextContent().trim();
                        }

                        linearMenuButtons.add(button);

                    }

                }
            // LinearMenu MenuPlus extension
            Node extensionPlusNodeVersion=(Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtensionPlus']/Version",document,XPathConstants.NODE);
            // The MenuPlus model is built only when the extension's Version reads "1.0" (case and
            // surrounding spaces ignored); any other version leaves linearMenuPlus as it was.
            if(extensionPlusNodeVersion!=null && extensionPlusNodeVersion.getTextContent().trim().equalsIgnoreCase("1.0")) {
                OISlinearMenuPlus menuPlusModel = new OISlinearMenuPlus();
                Node extensionPlusMenuNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtensionPlus']/Menu", document, XPathConstants.NODE);
                if(extensionPlusMenuNode!=null) {

                    Node ctaPosition = extensionPlusMenuNode.getAttributes().getNamedItem("callToActionPosition");
                    // Assumes callToActionPosition is present; if it is missing, getTextContent
                    // throws and the whole parse fails. Any value other than topRight, topLeft and
                    // bottomRight means bottom-left.
                    if(ctaPosition.getTextContent().equalsIgnoreCase("topRight")) {
                        menuPlusModel.setCtaPosition(OISlinearMenuPlus.CTA_POSITION_TOP_RIGHT);
                    } else if(ctaPosition.getTextContent().equalsIgnoreCase("topLeft")) {
                        menuPlusModel.setCtaPosition(OISlinearMenuPlus.CTA_POSITION_TOP_LEFT);
                    } else if(ctaPosition.getTextContent().equalsIgnoreCase("bottomRight")) {
                        menuPlusModel.setCtaPosition(OISlinearMenuPlus.CTA_POSITION_BOTTOM_RIGHT);
                    } else {
                        menuPlusModel.setCtaPosition(OISlinearMenuPlus.CTA_POSITION_BOTTOM_LEFT);
                    }

                    Node buttonsAlign = extensionPlusMenuNode.getAttributes().getNamedItem("buttonsAlignment");
                    // Any value other than "horizontal" (case ignored) gives vertical alignment.
                    if(buttonsAlign.getTextContent().equalsIgnoreCase("horizontal")) {
                        menuPlusModel.setButtonsAlignment(OISlinearMenuPlus.BUTTONS_ALIGNMENT_HORIZONTAL);
                    } else {
                        menuPlusModel.setButtonsAlignment(OISlinearMenuPlus.BUTTONS_ALIGNMENT_VERTICAL);
                    }

                    // The label is optional; when the attribute is missing the model's own default
                    // stays.
                    Node ctaLabel = extensionPlusMenuNode.getAttributes().getNamedItem("callToActionLabel");
                    if(ctaLabel != null) {
                        menuPlusModel.setCtaLabel(ctaLabel.getTextContent().trim());
                    }

                    // MenuOpenTracking is read relative to the Menu node, like all button queries
                    // below.
                    Node openTrackingNode = (Node) xpath.evaluate("MenuOpenTracking",extensionPlusMenuNode,XPathConstants.NODE);
                    if(openTrackingNode != null) {
                        menuPlusModel.setMenuOpenTracker(openTrackingNode.getTextContent().trim());
                    }

                    // A button is added to this list only if it passes both the click check and
                    // the resource check; each continue below drops the current button and moves
                    // to the next.
                    ArrayList<OISlinearMenuPlus.Button> plusButtons = new ArrayList<>();
                    NodeList buttonNodes;
                    buttonNodes = (NodeList) xpath.evaluate("Buttons/Button",extensionPlusMenuNode,XPathConstants.NODESET);
                    if(buttonNodes != null) {
                        for (idx = 0; idx < buttonNodes.getLength(); idx++) {

                            Node n = buttonNodes.item(idx);
                            OISlinearMenuPlus.Button button = new OISlinearMenuPlus.Button();

                            OISlinearMenuPlus.ButtonClick buttonClick = new OISlinearMenuPlus.ButtonClick();
                            // Every Button is expected to carry a type attribute; its trimmed
                            // value selects which target element is required below.
                            buttonClick.setClickType(n.getAttributes().getNamedItem("type").getTextContent().trim());

                            Node clickThrough = (Node) xpath.evaluate("TargetClickThroughUrl", n, XPathConstants.NODE);
                            if (clickThrough != null) {
                                buttonClick.setClickThrough(clickThrough.getTextContent().trim());
                            }

                            Node clickFallback = (Node) xpath.evaluate("TargetClickFallbackUrl", n, XPathConstants.NODE);
                            if (clickFallback != null) {
                                buttonClick.setClickFallback(clickFallback.getTextContent().trim());
                            }

                            Node clickTracking = (Node) xpath.evaluate("ClickTracking", n, XPathConstants.NODE);
                            if (clickTracking != null) {
                                buttonClick.setClickTracking(clickTracking.getTextContent().trim());
                            }

                            // web, social and calendar buttons need a TargetClickThroughUrl;
                            // without one the button is dropped.
                            if(buttonClick.getClickType().equalsIgnoreCase("web") || buttonClick.getClickType().equalsIgnoreCase("social") || buttonClick.getClickType().equalsIgnoreCase("calendar")) {
                                if(buttonClick.getClickThrough() != null) {
                                    button.setClick(buttonClick);
                                } else {
                                    continue;
                                }
                            } else if (buttonClick.getClickType().equalsIgnoreCase("appDownload")) {
                                // appDownload keeps the Android bundle text as extra data and is
                                // dropped when that element is missing.
                                Node appDownloadNode = (Node) xpath.evaluate("TargetAppBundle/Android",n,XPathConstants.NODE);
                                if(appDownloadNode != null) {
                                    buttonClick.setExtraData(appDownloadNode.getTextContent().trim());
                                    button.setClick(buttonClick);
                                } else {
                                    continue;
                                }
                            } else if (buttonClick.getClickType().equalsIgnoreCase("call")) {
                                // call keeps the phone number text as extra data and is dropped
                                // without it.
                                Node phoneNumberNode = (Node) xpath.evaluate("TargetPhoneNumber", n, XPathConstants.NODE);
                                if (phoneNumberNode != null) {
                                    buttonClick.setExtraData(phoneNumberNode.getTextContent().trim());
                                    button.setClick(buttonClick);
                                } else {
                                    continue;
                                }
                            } else if (buttonClick.getClickType().equalsIgnoreCase("map")) {
                                // map needs a TargetLocation. Latitude plus Longitude win over
                                // Query: Latitude "52.5" and Longitude "13.4" give extra data
                                // "52.5,13.4"; with only a Query, its text is used; with neither,
                                // the button is dropped.
                                Node locationNode = (Node) xpath.evaluate("TargetLocation", n, XPathConstants.NODE);
                                if (locationNode != null) {
                                    Node latNode = (Node) xpath.evaluate("Latitude", locationNode, XPathConstants.NODE);
                                    Node longNode = (Node) xpath.evaluate("Longitude", locationNode, XPathConstants.NODE);
                                    Node locQueryNode = (Node) xpath.evaluate("Query", locationNode, XPathConstants.NODE);
                                    if (latNode != null && longNode != null) {
                                        buttonClick.setExtraData(latNode.getTextContent().trim() + "," + longNode.getTextContent().trim());
                                        button.setClick(buttonClick);
                                    } else if (locQueryNode != null) {
                                        buttonClick.setExtraData(locQueryNode.getTextContent().trim());
                                        button.setClick(buttonClick);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                // Any other click type drops the button.
                                continue;
                            }

                            // An image resource is preferred over a label when both exist.
                            Node imageNode = (Node) xpath.evaluate("Resource/StaticImage", n, XPathConstants.NODE);
                            Node labelNode = (Node) xpath.evaluate("Resource/Label", n, XPathConstants.NODE);
                            if (imageNode != null) {
                                button.setType(OISlinearMenuPlus.Button.TYPE_IMAGE);
                                button.setStaticResourceURL(imageNode.getTextContent().trim());
                                Node imageWNode = (Node) xpath.evaluate("Resource/StaticImageWidth", n, XPathConstants.NODE);
                                Node imageHNode = (Node) xpath.evaluate("Resource/StaticImageHeight", n, XPathConstants.NODE);
                                // An image button needs both width and height, parsed as integers,
                                // or it is dropped.
                                if (imageWNode != null &&  imageHNode != null) {
                                    button.setStaticResourceWidth(Integer.parseInt(imageWNode.getTextContent().trim()));
                                    button.setStaticResourceHeight(Integer.parseInt(imageHNode.getTextContent().trim()));
                                } else {
                                    continue;
                                }
                            } else if (labelNode != null) {
                                button.setType(OISlinearMenuPlus.Button.TYPE_LABEL);
                                button.setTitle(labelNode.getTextContent().trim());
                                Node labelColorNode = (Node) xpath.evaluate("Resource/LabelColor", n, XPathConstants.NODE);
                                Node bgColorNode = (Node) xpath.evaluate("Resource/BackgroundColor", n, XPathConstants.NODE);
                                // Colors go through Color.parseColor, e.g. "#FF0000". If either
                                // color is missing, the label is black on white. A string
                                // parseColor rejects throws, which fails the whole parse in the
                                // catch below.
                                if (labelColorNode != null && bgColorNode != null) {
                                    button.setLabelColor(Color.parseColor(labelColorNode.getTextContent().trim()));
                                    button.setBackgroundColor(Color.parseColor(bgColorNode.getTextContent().trim()));
                                } else {
                                    button.setLabelColor(Color.BLACK);
                                    button.setBackgroundColor(Color.WHITE);
                                }
                            } else {
                                continue;
                            }

                            plusButtons.add(button);

                        }
                    }

                    // The model is stored only after every button is processed, so a failure
                    // part-way through leaves linearMenuPlus as it was before this hop.
                    menuPlusModel.setButtons(plusButtons);
                    linearMenuPlus = menuPlusModel;

                }
            }

        } catch (Exception e){
            // Any exception in the steps above, such as an integer attribute that is not a number,
            // ends this hop's parsing here; the error trackers fire and the check below reports
            // onParseError if no wrapper fetch was started.
            hasErrors = true;
            e.printStackTrace();
            OISlog.w("parseDocument Failed");
            callTracker("error");
        }
        // No callback is sent while a wrapper fetch is pending. On success setAdType runs before
        // onParseComplete, so getAdType is already filled when the listener is called.
        if(parserListener != null && isComplete && !hasErrors) {
            setAdType();
            parserListener.onParseComplete();
        } else if (parserListener != null && isComplete && hasErrors) {
            parserListener.onParseError();
        }
    }

    /**
     * Chooses the type only once: "vast2" by default, "display" when the toVAST2 fallback was
     * used, and "vpaid" when apiFramework equals VPAID in any case, which wins over display. A
     * value already set through setAdTypeTo is kept.
     */
    private void setAdType() {
        if(adType.length() <= 0) {
            adType = "vast2";
            if (displayAd) {
                adType = "display";
            }

            if (getApiFramework().toUpperCase(Locale.ENGLISH).equals("VPAID")) {
                adType = "vpaid";
            }
        }
    }

    public String getAdType(){
        return adType;
    }

    /**
     * Setting a non-empty value before the parse completes stops setAdType from choosing one.
     */
    public void setAdTypeTo(String adType) {
        this.adType = adType;
    }

    /**
     * Example: an InLine Linear ad gives "/VAST/Ad/InLine/Creatives/Creative/Linear". The result
     * depends on xmlType and adSlotType, so it is only meaningful after both are set for the
     * current hop.
     */
    private String getPath(){
        return "/VAST/Ad/" + xmlType + "/Creatives/Creative/" + adSlotType;
    }

    /**
     * Media, click and resource getters return "" until a parse has filled them.
     */
    public String getMediaFile(){ return media; }
    public String getMediaType(){ return mediaType; }
    public String getClickThrough(){
        return click;
    }
    public String getResource(){
        return resource;
    }
    public String getResourceType(){
        return resourceType;
    }
    public int getResourceWidth() {return resourceWidth;}
    public int getResourceHeight() {return resourceHeight;}
    public int getMediaWidth() {return mediaWidth;}
    public int getMediaHeight() {return mediaHeight;}
    public boolean isMediaScalable() {return mediaScalable;}
    public String getApiFramework() {return apiFramework;}
    public String getCreativeType() {return creativeType;}
    public boolean isMediaMaintainAspectRatio() {return mediaMaintainAspectRatio;}

    /**
     * Sends a GET through a new OIShttp for every non-empty URL stored under type, then tells the
     * TrackingListener. Nothing is sent and the listener is not called when the type has no list,
     * the list is empty, or the error latch is already set.
     */
    public void callTracker(String type){
        Log.i("", "callTracker " + type);
        if(tracker.containsKey(type)){
            if(!error){
                ArrayList<String> toCall = tracker.get(type);
                if(toCall.size() > 0) {
                    OISlog.d("callTracker " + type);
                    if (type == "error") {
                        // only call error once
                        error = true;
                    }
                    // Null or empty URLs in the list are skipped; the others are requested in the
                    // order they were collected.
                    for (int idx = 0; idx < toCall.size(); idx++) {
                        if (toCall.get(idx) != null && toCall.get(idx).length() > 0) {
                            Log.i("", "toCall " + toCall.get(idx));
                            new OIShttp().get(toCall.get(idx));
                        }
                    }
                    // The listener is told once per call, after all requests for that type have
                    // been started.
                    if (trackingListener != null) trackingListener.onEvent(type);
                }
            }
        }
    }

    /**
     * Call type and delete all Tracking Uri
     * @param type tracking event type
     */
    public void callTrackerAndDelete(String type){
        // Removing the key after firing makes repeat calls for the same type do nothing. The key
        // is removed even when callTracker sent nothing because the error latch was set.
        if(tracker.containsKey(type)) {
            callTracker(type);
            tracker.remove(type);
        }
    }

    /**
     * Get an ArrayList of all type Tracking Url
     * @param type tracking event type
     * @return returns ArrayList of all available Tracking url's, e.g. type Impression
     */
    public ArrayList<String> getTracker(String type){
        // Returns the list held in the tracker map itself, so changes made by the caller affect
        // later callTracker calls; returns null for an unknown type.
        return tracker.containsKey(type) ? tracker.get(type) : null;
    }

    /**
     * Empty unless the InLine ad had both a Linear creative and NonLinearAds.
     */
    public String getReminder(){
        return reminder;
    }

    /**
     * Whole seconds from the Linear Duration element; 0 when it is missing or not in HH:MM:SS
     * form.
     */
    public int getDuration(){
        return duration;
    }

    public String getParams(){
        return params;
    }

    /**
     * Exactly one of these is called at the end of a chain that parsed without a pending fetch; a
     * failed HTTP fetch also ends in onParseError.
     */
    public interface ParserListener {
        void onParseComplete();
        void onParseError();
    }

    /**
     * The returned lists are the ones this instance keeps adding to on every hop.
     */
    public ArrayList<SClinearIcon> getLinearMenuIcons() {return linearMenuIcons;}

    public ArrayList<SClinearButton> getLinearMenuButtons() {return linearMenuButtons;}

    public String getLinearMenuPosition() {return linearMenuPosition;}

    public int getLinearMenuHeight() {return linearMenuHeight;}

    /**
     * Set by the caller; nothing in the parse reads or changes this value.
     */
    public void setLinearMenuHeight(int linearMenuHeight) {this.linearMenuHeight = linearMenuHeight;}

    public long getLinearMenuFadeOutAfter() {return linearMenuFadeOutAfter;}

    public long getLinearMenuFadeOutDuration() {return linearMenuFadeOutDuration;}

    public int getLinearMenuMaxHeightPercent() {return linearMenuMaxHeightPercent;}

    /**
     * Empty unless an SCClickThruExtension ClickThrough was found.
     */
    public String getClickExtension() {return clickExtension;}

    public String getLinearMenuVersion() {return linearMenuVersion;}

    /**
     * Null unless an SCLinearMenuExtensionPlus with Version 1.0 and a Menu element was parsed.
     */
    public OISlinearMenuPlus getLinearMenuPlus() {return linearMenuPlus;}
}
