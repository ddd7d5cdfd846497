// Fits <img id="ad"> into the window by the page's scaleMode: "scale" keeps the image's aspect,
// "noasp" stretches it, "original" leaves its size. The image is centred.
function scaleAd() {
	var img = document.getElementById("ad");
	if (!img || !img.naturalWidth || !img.naturalHeight) {
		return;
	}
	var width = window.innerWidth;
	var height = window.innerHeight;
	var w = img.naturalWidth;
	var h = img.naturalHeight;
	if (scaleMode == "noasp") {
		w = width;
		h = height;
	} else if (scaleMode == "scale") {
		var s = Math.min(width / w, height / h);
		w = Math.round(w * s);
		h = Math.round(h * s);
	}
	img.style.position = "absolute";
	img.style.width = w + "px";
	img.style.height = h + "px";
	img.style.left = Math.round((width - w) / 2) + "px";
	img.style.top = Math.round((height - h) / 2) + "px";
}
