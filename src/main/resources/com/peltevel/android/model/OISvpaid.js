// Hosts a VPAID or an MRAID creative in OISvpaidAdView. The creative's events go to the player
// through the OISvpaidInterface bridge; the player calls SCvpaidInstance.
var SCvpaidInstance = (function () {
	var bridge = window.OISvpaidInterface;
	var ad = null;

	function call(name) {
		return function () {
			bridge[name]();
		};
	}

	var events = {
		AdLoaded: call("onAdLoaded"),
		AdStarted: call("onStartAd"),
		AdStopped: call("onStopAd"),
		AdSkipped: call("onSkipAd"),
		AdLinearChange: function () {
			bridge.updateAdLinear(!!ad.getAdLinear());
			bridge.onAdLinearChange();
		},
		AdSizeChange: call("onAdSizeChange"),
		AdExpandedChange: function () {
			bridge.updateAdExpanded(!!ad.getAdExpanded());
			bridge.onAdExpandedChange();
		},
		AdSkippableStateChange: function () {
			bridge.updateAdSkippableState(!!ad.getAdSkippableState());
			bridge.onAdSkippableStateChange();
		},
		AdDurationChange: call("onAdDurationChange"),
		AdRemainingTimeChange: call("onAdRemainingTimeChange"),
		AdVolumeChange: call("onAdVolumeChange"),
		AdImpression: call("onAdImpression"),
		AdVideoStart: call("onAdVideoStart"),
		AdVideoFirstQuartile: call("onAdVideoFirstQuartile"),
		AdVideoMidpoint: call("onAdVideoMidpoint"),
		AdVideoThirdQuartile: call("onAdVideoThirdQuartile"),
		AdVideoComplete: call("onAdVideoComplete"),
		AdClickThru: function (url, id, playerHandles) {
			bridge.onAdClickThru(url || "", id || "", !!playerHandles);
		},
		AdInteraction: function (id) {
			bridge.onAdInteraction(id || "");
		},
		AdUserAcceptInvitation: call("onAdUserAcceptInvitation"),
		AdUserMinimize: call("onAdUserMinimize"),
		AdUserClose: call("onAdUserClose"),
		AdPaused: call("onAdPaused"),
		AdPlaying: call("onAdPlaying"),
		AdLog: function (message) {
			bridge.onAdLog(String(message));
		},
		AdError: function (message) {
			bridge.onAdError(String(message));
		}
	};

	// Loads the VPAID creative's script and initialises its ad in a slot and a video element.
	function init(creativeUrl, adParameters, width, height, viewMode) {
		var slot = document.createElement("div");
		slot.style.cssText = "position: absolute; left: 0px; top: 0px; width: 100%; height: 100%;";
		var video = document.createElement("video");
		video.setAttribute("playsinline", "");
		video.style.cssText = "position: absolute; left: 0px; top: 0px; width: 100%; height: 100%;";
		document.body.appendChild(video);
		document.body.appendChild(slot);

		var script = document.createElement("script");
		script.src = creativeUrl;
		script.onload = function () {
			try {
				ad = window.getVPAIDAd();
				ad.handshakeVersion("2.0");
				for (var name in events) {
					ad.subscribe(events[name], name);
				}
				ad.initAd(width, height, viewMode, -1, { AdParameters: adParameters },
					{ slot: slot, videoSlot: video, videoSlotCanAutoPlay: true });
			} catch (e) {
				bridge.onAdError(String(e));
			}
		};
		script.onerror = function () {
			bridge.onAdError("creative not loaded: " + creativeUrl);
		};
		document.head.appendChild(script);
	}

	// The MRAID creative is in the page already: the player hears it is loaded.
	function initMraid() {
		bridge.onAdLoaded();
	}

	function adCall(name, mraidCall) {
		return function () {
			if (ad) {
				ad[name]();
			} else if (mraidCall) {
				mraidCall();
			}
		};
	}

	return {
		init: init,
		initMraid: initMraid,
		startAd: adCall("startAd", function () { mraid.show(); }),
		stopAd: adCall("stopAd", function () { mraid.close(); }),
		skipAd: adCall("skipAd", function () { mraid.close(); }),
		pauseAd: adCall("pauseAd"),
		resumeAd: adCall("resumeAd"),
		resizeAd: function (width, height, viewMode) {
			if (ad) {
				ad.resizeAd(width, height, viewMode);
			} else {
				mraid.resize(width, height);
			}
		}
	};
})();

// What an MRAID creative needs of mraid.js: its state, events, size, open and close.
var mraid = (function () {
	var bridge = window.OISvpaidInterface;
	var state = "loading";
	var size = { width: window.innerWidth, height: window.innerHeight };
	var listeners = {};

	function fire(event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	}

	function setState(newState) {
		state = newState;
		fire("stateChange", [newState]);
	}

	return {
		getVersion: function () { return "2.0"; },
		getState: function () { return state; },
		getPlacementType: function () { return "inline"; },
		isViewable: function () { return state == "default" || state == "expanded"; },
		getMaxSize: function () { return size; },
		getScreenSize: function () { return size; },
		getCurrentPosition: function () { return { x: 0, y: 0, width: size.width, height: size.height }; },
		getDefaultPosition: function () { return { x: 0, y: 0, width: size.width, height: size.height }; },
		supports: function () { return false; },
		useCustomClose: function () {},
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var list = listeners[event] || [];
			for (var i = list.length - 1; i >= 0; i--) {
				if (!listener || list[i] === listener) {
					list.splice(i, 1);
				}
			}
		},
		open: function (url) {
			bridge.onAdClickThru(String(url), "", true);
		},
		expand: function () {
			setState("expanded");
		},
		close: function () {
			if (state != "hidden") {
				setState("hidden");
				bridge.onAdUserClose();
			}
		},
		// called by the player, not by the creative
		show: function () {
			setState("default");
			fire("ready", []);
			fire("viewableChange", [true]);
			bridge.onStartAd();
		},
		resize: function (width, height) {
			size = { width: width, height: height };
			fire("sizeChange", [width, height]);
		}
	};
})();
