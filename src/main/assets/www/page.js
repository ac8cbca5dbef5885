// The www pages: each shows what its route (location.hash) names, read from the app's server, and offers the
// ChangedigPlugin actions as buttons. Routes: #/content/{code} an article; #/project/{code}, #/project-paper/{code},
// #/project-patent/{code} an item; #/topo/{projectCode}/{userCode} a project and the items linked to it; any other
// route the news list on the page that has one (data-news), else nothing. Once Cordova is ready the page runs the
// action its data-ready attribute names, asks getLoginInfo, shows its route and then calls hidenLoadingDialog; it asks
// and shows again each time its activity resumes (after a login, or an edit of the item).
var DOMAIN_NAME = "http://www.api-host.example/changedigweb/"; // ChangeDigApi.DOMAIN_NAME
var ROUTES = ["project", "project-paper", "project-patent"]; // by typeCode
// What each item route shows: the call of its native detail screen, where the item is in the answer, its fields
var ITEMS = {
	"project": { type: 0, path: "project/queryDetailApp", key: "project", title: "name", time: "createTimeFormat",
		text: "coreFunctions", rows: [["所属领域", "classifyList"], ["核心功能", "coreFunctions"], ["应用前景", "appProspect"],
			["构成模块", "components"], ["关键技术", "techList"], ["关心问题", "concernedProb"]] },
	"project-paper": { type: 1, path: "project/paper/queryPaperByCode", key: "paper", title: "title", time: "publishTimeFormate",
		text: "abstractCn", rows: [["作者", "author"], ["刊名", "journalname"], ["期刊号", "journalnum"], ["论文摘要", "abstractCn"],
			["领域", "field"]] },
	"project-patent": { type: 2, path: "project/patent/queryPatentByCode", key: "patent", title: "title", time: "publishTimeFormate",
		text: "patentAbstract", rows: [["专利权人", "owner"], ["专利摘要", "patentAbstract"], ["领域", "field"]] }
};
var login = {}; // getLoginInfo's answer: {status, sessionId, userCode}
var inArticle = false;
var replied = ""; // the reply (分享, 收藏) the route shows, kept when a resume shows the route again

function done() {}

// cordova.exec into the app's plugin; answer gets the reply, ok or not
function plugin(action, args, answer) {
	cordova.exec(answer || done, answer || done, "ChangedigPlugin", action, args || []);
}

// A request to the app's server in ApiClient's form: DOMAIN_NAME + path + ?sessionId= + the session, then the query
function api(method, path, query, body, ok) {
	var url = DOMAIN_NAME + path + "?sessionId=" + (login.sessionId || "");
	for (var name in query) {
		url += "&" + name + "=" + encodeURIComponent(query[name]);
	}
	var xhr = new XMLHttpRequest();
	xhr.open(method, url);
	xhr.onload = function () {
		ok(JSON.parse(xhr.responseText));
	};
	xhr.onerror = function () {
		ok({ success: false, msg: "网络不给力，请稍候再试" });
	};
	if (body) {
		xhr.setRequestHeader("Content-Type", "application/json;charset=UTF-8");
		xhr.send(JSON.stringify(body));
	} else {
		xhr.send();
	}
}

// Adds an element with the text to the parent (default: the page) and returns it
function add(tag, text, parent) {
	var element = document.createElement(tag);
	element.textContent = text == null ? "" : text;
	(parent || document.getElementById("page")).appendChild(element);
	return element;
}

function link(text, href, parent) {
	var a = add("a", text, parent);
	a.href = href;
	return a;
}

function button(text, onclick) {
	var b = add("button", text);
	b.onclick = onclick;
	return b;
}

function loaded() {
	plugin("hidenLoadingDialog");
}

function show() {
	var route = location.hash.replace(/^#\/?/, "").split("/"); // "#/project/12" -> ["project", "12"]
	document.getElementById("page").textContent = "";
	footer(route[0] === "content");
	if (route[0] === "content") {
		showContent(route[1]);
	} else if (ITEMS[route[0]]) {
		showItem(ITEMS[route[0]], route[1]);
	} else if (route[0] === "topo") {
		showTopo(route[1]);
	} else if (document.body.hasAttribute("data-news")) {
		showNews(1);
	} else {
		loaded();
	}
}

// In the 资讯 tab an article hides Home's bottom bar and the list shows it again
function footer(article) {
	if (document.body.hasAttribute("data-news") && article !== inArticle) {
		inArticle = article;
		plugin(article ? "hideFooter" : "showFooter");
	}
}

// The news list NewsFragment reads, a page of 10 at a time; a row opens its article
function showNews(pageNum) {
	if (pageNum === 1 && !login.status) {
		link("登录", "#").onclick = function () {
			plugin("login");
			return false;
		};
	}
	api("GET", "info/home/recommendApp", { pageNum: pageNum, pageSize: 10, userCode: login.userCode || "" }, null, function (answer) {
		var results = answer.page ? answer.page.results : [];
		var list = add("ul");
		results.forEach(function (content) {
			var row = add("li", null, list);
			link(content.headline, "#/content/" + content.code, row);
			add("small", " " + content.source + " " + content.publishtime, row);
		});
		if (!answer.page) {
			add("p", answer.msg);
		}
		if (results.length === 10) {
			var more = button("更多", function () {
				more.parentNode.removeChild(more);
				showNews(pageNum + 1);
			});
		}
		loaded();
	});
}

function showContent(code) {
	api("GET", "info/content/detailApp", { code: code }, null, function (answer) {
		var content = answer.content;
		if (!content) {
			add("p", answer.msg);
			return loaded();
		}
		add("h2", content.headline);
		add("p", content.source + " " + content.publishtime);
		add("p", content.summary);
		var note;
		button("收藏", function () {
			api("POST", "info/collect/addCollectApp", {}, { code: content.code }, function (reply) {
				note.textContent = replied = reply.msg;
			});
		});
		button("分享", function () {
			plugin("shareToKJQ", [{ title: content.headline, code: content.code, type: 3, description: content.summary,
				url: location.href, imageUrl: content.picList.length ? content.picList[0].pic_addr : undefined }], function (reply) {
				note.textContent = replied = reply;
			});
		});
		note = add("p", replied);
		loaded();
	});
}

function showItem(kind, code) {
	api("GET", kind.path, { code: code }, null, function (answer) {
		var item = answer[kind.key];
		if (!item) {
			add("p", answer.msg);
			return loaded();
		}
		add("h2", item[kind.title]);
		link(item.userName, "#").onclick = function () {
			plugin("getUserHomeInfo", [{ code: item.userCode }]);
			return false;
		};
		add("span", " " + item[kind.time]);
		kind.rows.forEach(function (row) {
			var value = item[row[1]];
			if (value && value.length) {
				add("h3", row[0]);
				add("p", typeof value === "string" ? value : value.map(function (v) {
					return v.classifyName || v.techName;
				}).join("、"));
			}
		});
		var note;
		button("关注", function () {
			// as ProjectDetailActivity.addProjectFocus: the item and its code
			api("POST", "project/focus/addFocus", {}, { projectFocus: item, projectCode: item.code }, function (reply) {
				note.textContent = replied = reply.msg;
			});
		});
		button("分享", function () {
			plugin("shareToKJQ", [{ title: item[kind.title], code: item.code, type: kind.type, description: item[kind.text] || "",
				url: location.href, imageUrl: item.imageUrl || undefined }], function (reply) {
				note.textContent = replied = reply;
			});
		});
		if (login.status && login.userCode === item.userCode) {
			button("编辑", function () {
				plugin("updateMyPInfo", [{ type: String(kind.type), code: item.code }]);
			});
		}
		button("返回", function () {
			plugin("backToNative");
		});
		note = add("p", replied);
		showLinked(item.code);
	});
}

// A project and the items linked to it
function showTopo(projectCode) {
	api("GET", "project/queryDetailApp", { code: projectCode }, null, function (answer) {
		if (!answer.project) {
			add("p", answer.msg);
			return loaded();
		}
		link(answer.project.name, "#/project/" + projectCode, add("h2"));
		showLinked(projectCode);
	});
}

// The items listByProCode links to the item (as the native detail screens ask for them), each opening its route
function showLinked(code) {
	var query = { pageNum: 1, pageSize: 10, projectCode: code, similarThreshold: 0.5, sort: "score" };
	api("GET", "project/neo/listByProCode", query, null, function (answer) {
		var list = add("ul");
		(answer.page ? answer.page.results : []).forEach(function (item) {
			var row = add("li", null, list);
			link(item.name, "#/" + ROUTES[item.typeCode] + "/" + item.code, row);
			add("small", " " + item.userName, row);
		});
		loaded();
	});
}

function start() {
	plugin("getLoginInfo", [], function (answer) {
		login = JSON.parse(answer);
		show();
	});
}

document.addEventListener("deviceready", function () {
	var before = document.body.getAttribute("data-ready");
	if (before) {
		plugin(before);
	}
	start();
	window.addEventListener("hashchange", function () {
		replied = "";
		show();
	});
	document.addEventListener("resume", start);
});
