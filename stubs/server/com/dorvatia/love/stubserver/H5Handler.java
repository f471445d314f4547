package com.dorvatia.love.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server endpoints of the area "H5 pages": the pages under https://m.example/cterm/...
 * (and the agreement, account and h5 hosts) that the app's browser opens. Each is a plain HTML
 * page made from its path, with the JS calls that the app's bridge (modul/browser
 * JavascriptMessageHelper, "external") handles: 101 login status, 166 page title, 102 login,
 * 158 close, 410 login status by callback. Register further pages by host and path
 * ("m.example/cterm/...") and answer a String starting with '<' (sent as text/html).
 */
public final class H5Handler {
    private final State state;
    /** Page file name (without .html/.htm) to its title. */
    private final Map<String, String> titles = new LinkedHashMap<>();

    H5Handler(StubServer server) {
        this.state = server.state;
        titles.put("safety_advice", "安全建议");
        titles.put("faq", "常见问题");
        titles.put("feedback", "意见反馈");
        titles.put("about", "关于我们");
        titles.put("anchor_protocol", "红娘协议");
        titles.put("privacy_policy", "隐私政策");
        titles.put("recharge", "充值");
        titles.put("regist_agreement", "用户协议");
        titles.put("third_service", "第三方服务");
        titles.put("recruit", "红娘招募");
        titles.put("cash", "提现");
        titles.put("task", "红娘任务");
        titles.put("cancel_account_v2", "注销账号");
        titles.put("reg_package", "新人礼包");
        titles.put("user_task_male", "用户任务");
        titles.put("user_task_female", "用户任务");
        titles.put("report_match_maker", "举报红娘");
        titles.put("report_user", "举报用户");
        titles.put("invite_award_activity", "邀请有奖");
        server.on("m.example/cterm/*", this::page);
        server.on("agreement.example/cterm/*", this::page);
        server.on("account.example/webapp/*", this::page);
        server.on("h5.example/apps/*", this::page);
    }

    private Object page(Req req) {
        String file = req.path.substring(req.path.lastIndexOf('/') + 1);
        String name = file.replaceFirst("\\.html?$", "");
        String title = titles.get(name);
        if (title == null) {
            if (!file.isEmpty() && !file.endsWith(".html") && !file.endsWith(".htm")) {
                return null;
            }
            title = name.isEmpty() ? req.host : name;
        }
        State.User user = state.userOf(req);
        String who = user == null ? "" : "<p id=\"user\">" + esc(user.nickName) + "</p>";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>\n"
                + "<h1>" + esc(title) + "</h1>" + who + "\n<p id=\"login\"></p>\n"
                + "<button onclick=\"call(102, {})\">登录</button>\n"
                + "<button onclick=\"external.superCall(158, '')\">关闭</button>\n"
                + "<script>\n"
                + "function call(cmd, data, callback) {\n"
                + "  var msg = JSON.stringify({cmd: cmd, jsonStr: data, callback: callback || ''});\n"
                + "  if (window.external && external.callDorvatia) { external.callDorvatia(msg); }\n"
                + "  else { prompt('dorvatia2://send.message/?' + msg); }\n"
                + "}\n"
                + "function onLogin(r) { document.getElementById('login').textContent = r.jsonStr; }\n"
                + "if (window.external && external.superCall) {\n"
                + "  external.superCall(166, JSON.stringify({title: document.title}));\n"
                + "  document.getElementById('login').textContent = external.superCall(101, '{}');\n"
                + "} else { call(410, {}, 'onLogin'); }\n"
                + "</script>\n</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
