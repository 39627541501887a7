// Stand-in for the app's servers: settings-area pages, the articles that WebViewActivity opens (Global/article/id/N).
package com.belbetro.jianduixiang.stubserver;

import com.belbetro.jianduixiang.stubserver.StubServer.Raw;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serves Global/article as a UTF-8 HTML page built from ARTICLES by id: the first string is the
 * title and the rest become paragraphs. An unknown id gives a 404 page titled 文章不存在.
 */
final class SettingPaths {
    /** The articles the server holds: id -> title, then its paragraphs (what the app itself tells its users). */
    static final Map<String, String[]> ARTICLES = Map.of(
            "6", new String[]{"用户协议",
                    "使用本应用前请确保已满18周岁。首次注册需用手机号和短信验证码，并填写性别、年龄等必要信息。",
                    "你可以把不想再联系的用户拉黑：对方不能再查看你的主页，你可以在 设置 → 黑名单 中把对方移除。",
                    "账号可在 设置 → 账号 中注销，24小时内只能注销一次。账号注销不可恢复，个人资料、聊天记录、认证和购买的会员服务等将一并清空。"},
            "16", new String[]{"隐私政策",
                    "我们非常重视个人信息保护。首次注册需填写性别、年龄等必要信息。",
                    "相机权限用于拍照和视频；存储权限用于上传和保存图片、声音、视频；位置权限用于展示附近的人和测算距离；麦克风权限用于录制语音和语音聊天。"
                            + "权限均不会默认开启，需要时弹出，您可拒绝且不影响使用。",
                    "您填写的身份信息，仅用于实名验证使用。"},
            "17", new String[]{"社区规范",
                    "请真诚交友，文明发言。以下内容不被允许：色情低俗、广告欺诈、机器式聊天、违法涉政、谩骂攻击。",
                    "遇到违规用户，可在对方主页或聊天页举报，写明理由并附上图片；处理进度和账号违规记录可在安全中心查看。"},
            "18", new String[]{"会员服务协议",
                    "会员服务在支付成功后开通，开通后可使用会员专属功能。",
                    "账号注销后，购买的会员服务、超级曝光、钥匙等将一并清空且无法找回。"});

    static void register(StubServer s) {
        s.on("Global/article", r -> {
            String[] a = ARTICLES.get(r.s("id"));
            String title = a == null ? "文章不存在" : a[0];
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
            for (int i = 1; a != null && i < a.length; i++) html.append("<p>").append(a[i]).append("</p>");
            html.append("</body></html>");
            return new Raw(a == null ? 404 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
