// The detail pages' shared script: fills the page from the activity's "news" bridge.
function setTextSize(n) { document.body.style.fontSize = n + "px"; }
function showInfo(news) {
	document.getElementById("title").innerHTML = news.getInfoTitle();
	document.getElementById("info").innerHTML = news.getInfoAuthor() + " " + news.getInfoTime();
	document.getElementById("content").innerHTML = news.getInfoContent();
	document.getElementById("comments").innerHTML = news.getInfoComments();
	var imgs = document.getElementById("content").getElementsByTagName("img");
	for (var i = 0; i < imgs.length; i++) {
		var src = imgs[i].getAttribute("src");
		if (src.indexOf("http") != 0) imgs[i].src = news.getServerHost() + src;
		imgs[i].style.maxWidth = news.getImageWidth() + "px";
	}
}
