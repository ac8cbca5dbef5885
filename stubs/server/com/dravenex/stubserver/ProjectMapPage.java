/*
 * Part of the stand-in server (see StubServer): the project map web page that ProjectMapActivity opens (its url
 * ends in changedigweb/web/singlePage.html#/projectTopoForAndroid/<projectCode>), a page of the app's web server
 * that can't be had. This plain page defines startProjectTopo(width, height, sessionId, projectCode), which the
 * screen calls once the page has loaded, and shows what project.html#/topo/ shows: the project and the items linked
 * to it (project/neo/listByProCode), as a list, read from this server.
 */
package com.dravenex.stubserver;

import java.nio.charset.StandardCharsets;

import com.dravenex.stubserver.StubServer.Part;

class ProjectMapPage {

	private static final String HTML = """
			<!DOCTYPE html>
			<!-- Stand-in for the app's project map page (ProjectMapActivity's url): the project and the items linked to it. -->
			<html>
			<head>
				<meta charset="utf-8">
				<meta name="viewport" content="width=device-width, initial-scale=1">
				<title>项目图</title>
			</head>
			<body>
				<h1 id="project"></h1>
				<ul id="linked"></ul>
				<script>
				// Called by ProjectMapActivity once the page has loaded (width and height: the screen's pixels, unused here)
				function startProjectTopo(width, height, sessionId, projectCode) {
					get("project/queryDetailApp", sessionId, "&code=" + projectCode, function (answer) {
						document.getElementById("project").textContent = answer.project ? answer.project.name : answer.msg;
					});
					get("project/neo/listByProCode", sessionId, "&pageNum=1&pageSize=10&similarThreshold=0.5&sort=score&projectCode=" + projectCode, function (answer) {
						(answer.page ? answer.page.results : []).forEach(function (item) {
							var row = document.createElement("li");
							row.textContent = item.name + "（" + item.userName + "）";
							document.getElementById("linked").appendChild(row);
						});
					});
				}
				// A request to this server's app API, with the session as ApiClient sends it
				function get(path, sessionId, query, ok) {
					var xhr = new XMLHttpRequest();
					xhr.open("GET", "/changedigweb/" + path + "?sessionId=" + encodeURIComponent(sessionId) + query);
					xhr.onload = function () {
						ok(JSON.parse(xhr.responseText));
					};
					xhr.send();
				}
				</script>
			</body>
			</html>
			""";

	static void install(StubServer server) {
		server.route("web/singlePage.html", r -> {
			Part page = new Part();
			page.contentType = "text/html;charset=UTF-8";
			page.data = HTML.getBytes(StandardCharsets.UTF_8);
			return page;
		});
	}
}
