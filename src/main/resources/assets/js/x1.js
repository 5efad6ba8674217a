// Page functions of the magazine reader; the app registers the "Android" bridge (JsInterface).
function linkArticle(id) { if (window.Android) { Android.actionForwardPage(id); } }
function popArticleImage(id) { if (window.Android) { Android.actionPopPictures(id); } }
function call(tel) { if (window.Android) { Android.call(tel); } }
function changeBackground(color) { document.body.style.backgroundColor = color; }
function setFontSize(size) { document.body.style.fontSize = size; }
function eachVideo(f) { var v = document.getElementsByTagName('video'); for (var i = 0; i < v.length; i++) { f(v[i]); } }
function stopAllVideos() { eachVideo(function (v) { v.pause(); }); }
function viewToBack() { stopAllVideos(); }
function viewToFront() { }
function videoIsPlaying() { var p = false; eachVideo(function (v) { if (!v.paused) { p = true; } }); return p; }
