// Shows the route the page was opened with; once Cordova is ready, tells the native screen the page is
// loaded (hidenLoadingDialog), after the actions the page names in its data-ready attribute.
function showRoute() {
	document.getElementById("route").textContent = location.hash || "#/";
}
function done() {}
showRoute();
window.addEventListener("hashchange", showRoute);
document.addEventListener("deviceready", function () {
	var before = document.body.getAttribute("data-ready");
	if (before) {
		cordova.exec(done, done, "ChangedigPlugin", before, []);
	}
	cordova.exec(done, done, "ChangedigPlugin", "hidenLoadingDialog", []);
});
