/*
 * Holds the server addresses the app calls as string constants, plus one helper that reports
 * whether the installed build is debuggable. Most constants are full addresses formed by appending
 * an /api.php route to HOST_URL. Because they are compile-time constants, Java inlines them into
 * every class that reads them, so an edit to HOST_URL reaches those classes only after they are
 * recompiled. Constants without the HOST_URL prefix hold only a route, and the caller must join
 * them to a host before sending a request. The class keeps no state, and isDebuggable reads only
 * the Context it is given.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 接口地址工具类
 */

public class ApiUrls {

    /**
     * Base for every prefixed constant below. Each full address is HOST_URL followed by a route
     * that starts with a slash, so a trailing slash added here would produce a doubled slash in
     * every address.
     */
    public static final String HOST_URL = "https://api.matchapp.example";

    /**
     * Alternate base that currently holds the same value as HOST_URL. No constant in this class is
     * built from it, so changing it alters none of the addresses below.
     */
    public static final String HOST_URL_ALT = "https://api.matchapp.example";

    /**
     * Second alternate base with the same value. Like HOST_URL_ALT, nothing in this class
     * concatenates it.
     */
    public static final String HOST_URL_ALT2 = "https://api.matchapp.example";

    /**
     * Third alternate base with the same value. Editing it leaves every derived address in this
     * class unchanged.
     */
    public static final String HOST_URL_ALT3 = "https://api.matchapp.example";

    /**
     * Full addresses begin here: HOST_URL joined to a route under /api.php. Every segment is sent
     * exactly as written, letter case and spelling included, so constants that differ only in case
     * are different strings.
     */
    public static final String TEXT_GAME = HOST_URL + "/api.php/game/text_Game";

    public static final String TOPIC_VOTE = HOST_URL + "/api.php/Community/huati_toupiao";

    public static final String TACIT_SELECTED = HOST_URL + "/api.php/game/tacit_selected";

    public static final String DELETE_GRASS = HOST_URL + "/api.php/grass/del";

    public static final String SIGN_EXCHANGE_LIST = HOST_URL + "/api.php/Sign/Exchange_list";

    public static final String MY_GRASS = HOST_URL + "/api.php/grass/myGrass";

    public static final String GAME_MUSIC_LIST = HOST_URL + "/api.php/game/musicList";

    public static final String MY_INFO = HOST_URL + "/api.php/userinfo/my";

    public static final String SIGN_EXCHANGE = HOST_URL + "/api.php/Sign/Exchange";

    public static final String TACIT_GAME = HOST_URL + "/api.php/game/tacit";

    public static final String GUESS_GAME = HOST_URL + "/api.php/game/guess";

    public static final String TO_USER_SELECTED = HOST_URL + "/api.php/game/toUserSelected";

    public static final String ADD_SIGN = HOST_URL + "/api.php/Sign/add_sign";

    public static final String SIGN_INDEX = HOST_URL + "/api.php/Sign/sign_index";

    public static final String RECOMMEND_RESOURCES = HOST_URL + "/api.php/resources/recommend";

    public static final String THROW_BALL = HOST_URL + "/api.php/usermsg/throw_Ball";

    public static final String GRASS_LIST = HOST_URL + "/api.php/grass/lists";

    /**
     * Differs from GET_PRIZES_PS further down only by the final letter of the last segment, so the
     * two names are easy to swap by mistake.
     */
    public static final String GET_PRIZES = HOST_URL + "/api.php/Luckydraw/get_Prizes_p";

    public static final String SEE_VIDEO_OK = HOST_URL + "/api.php/Community/see_video_ok";

    public static final String GRASS_COLLECT = HOST_URL + "/api.php/grass/collect";

    public static final String APP_SPREAD = HOST_URL + "/api.php/usermsg/appSpread";

    public static final String VOICE_OK = HOST_URL + "/api.php/Community/voice_ok_ok";

    public static final String ADD_GRASS = HOST_URL + "/api.php/grass/add";

    /**
     * Differs from CHAT_GIFT_COMMODITY both by the trailing 2 and by the lowercase commodity
     * segment, so these are two distinct routes.
     */
    public static final String CHAT_GIFT_COMMODITY_2 = HOST_URL + "/api.php/commodity/liaotianliwu2";

    public static final String SUPER_LIKE = HOST_URL + "/api.php/Userinfo/super_like";

    public static final String NOTICE_COMMUNITY = HOST_URL + "/api.php/grass/noticeCommunity";

    public static final String AUTO_MSG_MAN = HOST_URL + "/api.php/usermsg/autoMsgMan";

    public static final String PRAISE_UPLOAD_IMAGE = HOST_URL + "/api.php/Praise/praiseuploadimg";

    public static final String NOTICE_COLLECT = HOST_URL + "/api.php/grass/noticeCollect";

    public static final String SUPER_GIFT = HOST_URL + "/api.php/Commodity/superliwu";

    public static final String SAVE_LOVES = HOST_URL + "/api.php/loves/save_loves";

    /**
     * USER_CODE_1 and USER_CODE_2 differ only in the last digit of the route.
     */
    public static final String USER_CODE_1 = HOST_URL + "/api.php/usermsg/user_code1";

    public static final String USER_CODE_2 = HOST_URL + "/api.php/usermsg/user_code2";

    public static final String CHAT_GIFT_COMMODITY = HOST_URL + "/api.php/Commodity/liaotianliwu";

    public static final String GIFT_ONE = HOST_URL + "/api.php/commodity/liwuOne";

    public static final String CHAT_COUNT = HOST_URL + "/api.php/usermsg/liaotianCount";

    public static final String COMMODITY_LIST = HOST_URL + "/api.php/Commodity/commodityList";

    public static final String GIFT_SEND = HOST_URL + "/api.php/userinfo/zengsong";

    public static final String START_CHAT = HOST_URL + "/api.php/Usermsg/faqi_liaotian";

    /**
     * The first constant stored as a bare route with no host. A caller must prefix a base such as
     * HOST_URL, otherwise the string has no scheme or host and cannot be requested as it stands.
     */
    public static final String APP_NEW_VERSION_PATH = "/api.php/appversion/app_new";

    public static final String RECEIVE_KEY = HOST_URL + "/api.php/commodity/receiveKey";

    public static final String GET_ITEM = HOST_URL + "/api.php/Luckydraw/get_Item_p";

    public static final String GET_PRIZES_PS = HOST_URL + "/api.php/Luckydraw/get_Prizes_ps";

    public static final String BIAS = HOST_URL + "/api.php/userinfo/bias";

    public static final String NEW_USER_NUM = HOST_URL + "/api.php/share/newUserNum";

    public static final String HIGH_USER = HOST_URL + "/api.php/share/highUser";

    public static final String COMMODITY_KEY = HOST_URL + "/api.php/Commodity/key";

    public static final String NEWCOMER_SHARE = HOST_URL + "/api.php/share/newcomer";

    /**
     * Another bare route with no host, so it needs the same prefixing as APP_NEW_VERSION_PATH.
     */
    public static final String MSG_POP_UP_TEXT_PATH = "/api.php/commodity/msgPopUpText";

    public static final String GET_SIGN = HOST_URL + "/api.php/Rsa/get_Sign";

    public static final String IS_VIP = HOST_URL + "/api.php/global/isVip";

    public static final String CONTACT_BUY = HOST_URL + "/api.php/commodity/contactBuy";

    public static final String ERROR_LOG = HOST_URL + "/api.php/tests/errLog";

    public static final String GET_IMAGE_CODE = HOST_URL + "/api.php/global/get_image_code";

    public static final String UPLOAD_SOUND = HOST_URL + "/api.php/Global/uploadSound";

    public static final String CREATE_UPLOAD_VIDEO = HOST_URL + "/api.php/videoup/create_upload_video";

    public static final String LOGIN = HOST_URL + "/api.php/login/login";

    public static final String MY_MATCHMAKING = HOST_URL + "/api.php/Matrimonial/myMatrimonial";

    public static final String EXPOSURE_DETAILS = HOST_URL + "/api.php/Exposure/details";

    public static final String VISIT_LIST = HOST_URL + "/api.php/Visit/visitList";

    public static final String EDIT_OPEN_PHONE = HOST_URL + "/api.php/Resources/edit_open_phone";

    public static final String REPORT_USER = HOST_URL + "/api.php/user/report";

    public static final String MBTI_SELECTED = HOST_URL + "/api.php/mbti/selected";

    public static final String ADD_MATCHMAKING = HOST_URL + "/api.php/Matrimonial/addMatrimonial";

    /**
     * A bare route. Prepending HOST_URL gives the same shape as the full-address constants around
     * it.
     */
    public static final String USER_BACK_ADD_PATH = "/api.php/userback/add";

    public static final String MBTI_LIST = HOST_URL + "/api.php/mbti/mbtiList";

    public static final String RANDOM_RESOURCES = HOST_URL + "/api.php/Resources/randomResources";

    public static final String COLLECTION_DELETE = HOST_URL + "/api.php/Resources/collection_del";

    public static final String CITY_LIST = HOST_URL + "/api.php/global/citylistnew";

    public static final String LOOK_LOVES = HOST_URL + "/api.php/loves/look_loves";

    public static final String NEW_CODE = HOST_URL + "/api.php/Regist/new_code";

    /**
     * The article id is fixed inside the route (17 here, 16 and 18 below, 6 further down), so
     * showing a different article needs a new constant rather than a parameter.
     */
    public static final String ARTICLE_17_PATH = "/api.php/Global/article/id/17";

    public static final String ARTICLE_16_PATH = "/api.php/Global/article/id/16";

    public static final String ARTICLE_18_PATH = "/api.php/Global/article/id/18";

    public static final String GRASS_COLLECT_LIST = HOST_URL + "/api.php/grass/grassCollect";

    /**
     * A bare route without a host, like the other _PATH constants.
     */
    public static final String LOCATION_DEVICE_PATH = "/api.php/userinfo/location_device";

    public static final String REGIST = HOST_URL + "/api.php/regist/regist";

    public static final String NEW_PASSWORD_CODE = HOST_URL + "/api.php/Userinfo/new_password_code";

    public static final String BOOM_LIST = HOST_URL + "/api.php/boom/boomList";

    public static final String ROOM_WAIT_TEXT = HOST_URL + "/api.php/room/waitText";

    public static final String BIND_PHONE = HOST_URL + "/api.php/userinfo/binding_phone";

    public static final String RANDOM_NICKNAME = HOST_URL + "/api.php/userinfo/randnackname";

    public static final String MBTI_USER_LIST = HOST_URL + "/api.php/mbti/mbtiUserList";

    public static final String FIND_PASSWORD = HOST_URL + "/api.php/userinfo/find_password";

    public static final String SVIP_PAY = HOST_URL + "/api.php/svip/svip_pay";

    public static final String WX_LOGIN = HOST_URL + "/api.php/Login/wx_Login";

    public static final String MATCHING_NOTICE_MSG = HOST_URL + "/api.php/Matching/noticeMsg";

    public static final String LABEL_LIST = HOST_URL + "/api.php/userinfo/label";

    public static final String ADD_IMAGES = HOST_URL + "/api.php/resources/imgsAdd";

    public static final String ROOM_VIDEO_OVER = HOST_URL + "/api.php/room/videoOver";

    public static final String PAY_PRIVACY = HOST_URL + "/api.php/Resources/pay_privacy";

    public static final String COLLECTION_LIST = HOST_URL + "/api.php/Resources/collection_lists";

    public static final String MATCHING_OUT_LIST = HOST_URL + "/api.php/Matching/out_list";

    public static final String ADD_LABEL = HOST_URL + "/api.php/userinfo/addLabel";

    public static final String COMMUNITY_LIST = HOST_URL + "/api.php/community/community_lists";

    /**
     * Unlike the surrounding routes, this one has a single segment after /api.php.
     */
    public static final String SHARE_APP = HOST_URL + "/api.php/Shareapp";

    public static final String DELETE_COMMUNITY = HOST_URL + "/api.php/Community/deletecommunity";

    public static final String HELP_CENTER = HOST_URL + "/api.php/global/HelpCenter";

    public static final String GET_UNION_ID = HOST_URL + "/api.php/Login/get_unionid";

    public static final String CANCEL_EXPLAIN = HOST_URL + "/api.php/userinfo/cancelExplain";

    public static final String ADD_VOICE = HOST_URL + "/api.php/Community/addVoice";

    public static final String SEARCH_USERS = HOST_URL + "/api.php/user/searchUsers";

    public static final String ROOM_LEAVE = HOST_URL + "/api.php/room/out_room";

    public static final String MATCHING_ORDINARY = HOST_URL + "/api.php/Matching/ordinary";

    /**
     * Every Turnover route in this class (keyList, pay_ordernum, recharge, withdraw) is stored
     * without a host, so each one must be prefixed before use.
     */
    public static final String TURNOVER_KEY_LIST_PATH = "/api.php/Turnover/keyList";

    public static final String LOOK_OFFLINE = HOST_URL + "/api.php/Offline/look_Offline";

    /**
     * Although the name lacks the _PATH suffix, this value is a bare route without HOST_URL and
     * must be joined to a host just like the _PATH constants.
     */
    public static final String DELETE_USER = "/api.php/global/delUser";

    public static final String PAY_PIN = HOST_URL + "/api.php/Resources/pay_zhiding";

    public static final String DELETE_VIDEO = HOST_URL + "/api.php/Community/delVideo";

    public static final String LIST_RESOURCES = HOST_URL + "/api.php/Resources/list_resources";

    public static final String CHARM = HOST_URL + "/api.php/Resources/meili";

    /**
     * A bare route, which needs a host prepended by the caller.
     */
    public static final String RESOURCES_FIELD_PATH = "/api.php/Resources/resourcesfield";

    public static final String GET_RID = HOST_URL + "/api.php/userinfo/getRid";

    public static final String PULL_BLACK = HOST_URL + "/api.php/userblack/Pull_the_black";

    public static final String ANONYMOUS_COMMUNITY = HOST_URL + "/api.php/Community/anonymous";

    public static final String COMMUNITY_VIDEO_LIST = HOST_URL + "/api.php/community/get_video_list";

    public static final String EXPOSURE_ADD = HOST_URL + "/api.php/exposure/add";

    public static final String MBTI_PAGE = HOST_URL + "/api.php/mbti/page";

    public static final String BIND_WX = HOST_URL + "/api.php/login/bindWx";

    public static final String CLAIM_KEY = HOST_URL + "/api.php/resources/claimKey";

    public static final String RESOURCES_VIEW = HOST_URL + "/api.php/Resources/resources_view";

    public static final String EDIT_WORD = HOST_URL + "/api.php/Resources/editWord";

    /**
     * Ends in /rid/ with no value after it, so the caller appends the resource id. For id 42 the
     * address becomes this prefix followed by 42.
     */
    public static final String RESOURCES_SHARE_PREFIX = HOST_URL + "/api.php/Global/resourcesShare/rid/";

    public static final String ROOM_INTERACTION = HOST_URL + "/api.php/room/interaction";

    public static final String EXPOSURE_SWITCH = HOST_URL + "/api.php/Exposure/ExposureSwitch";

    public static final String BLACK_LIST = HOST_URL + "/api.php/userblack/getblack_lists";

    /**
     * Same fixed-id article route as ARTICLE_17_PATH, here with id 6, and likewise stored without
     * a host.
     */
    public static final String ARTICLE_6_PATH = "/api.php/Global/article/id/6";

    public static final String REGIST_VALIDATE = HOST_URL + "/api.php/Regist/is_valdate";

    /**
     * A bare route; the caller supplies the host.
     */
    public static final String UP_MAPS_PATH = "/api.php/Global/up_maps";

    public static final String EDIT_USER_INFO = HOST_URL + "/api.php/userinfo/edit_info";

    public static final String PAY_CHAT = HOST_URL + "/api.php/Resources/pay_liaotian";

    public static final String OFFLINE_CONTACT_LIST = HOST_URL + "/api.php/Offline/contact_list";

    /**
     * A bare Turnover route, prefixed by the caller like the others in that group.
     */
    public static final String TURNOVER_PAY_ORDER_NUM_PATH = "/api.php/Turnover/pay_ordernum";

    public static final String NO_BLACK = HOST_URL + "/api.php/userblack/no_black";

    public static final String ROOM_NOTICE_MSG = HOST_URL + "/api.php/room/noticeMsg";

    public static final String COLLECTION_ADD = HOST_URL + "/api.php/Resources/collection_add";

    public static final String ANTI_FRAUD_LISTS = HOST_URL + "/api.php/AntiFraud/lists";

    public static final String ROOM_JOIN = HOST_URL + "/api.php/room/join_room";

    public static final String TURNOVER_RECHARGE_PATH = "/api.php/Turnover/recharge";

    public static final String UPLOAD_TOKEN_ID = HOST_URL + "/api.php/login/upTokenId";

    public static final String ANTI_FRAUD_ACCOUNT_VIOLATION = HOST_URL + "/api.php/AntiFraud/accountViolation";

    public static final String EMOTION_CARD = HOST_URL + "/api.php/Emotion/card";

    public static final String TURNOVER_WITHDRAW_PATH = "/api.php/Turnover/withdraw";

    public static final String ANTI_FRAUD_MY_REPORT = HOST_URL + "/api.php/AntiFraud/myReport";

    public static final String COURIER_LIST = HOST_URL + "/api.php/Resources/courier_list";

    public static final String EDIT_RESOURCES = HOST_URL + "/api.php/Resources/edit_resources";

    public static final String PUBLIC_COMMUNITY = HOST_URL + "/api.php/Community/public_community";

    public static final String MATCHMAKING_LIST = HOST_URL + "/api.php/Matrimonial/get_list";

    public static final String RZ_LIST = HOST_URL + "/api.php/rz/rzList";

    public static final String PAY_OFFLINE = HOST_URL + "/api.php/Resources/pay_offline";

    public static final String UPLOAD_IMAGE = HOST_URL + "/api.php/Fileuploads/uploadimg";

    /**
     * An absolute address on a separate public host, not built from HOST_URL, so changing the base
     * leaves it untouched.
     */
    public static final String ICP_FILING_URL = "https://beian.miit.gov.cn";

    public static final String EDIT_HEAD_IMG = HOST_URL + "/api.php/resources/editHeadImg";

    public static final String COMMUNITY_PAGE_INDEX = HOST_URL + "/api.php/community/pageIndex";

    public static final String COMMUNITY_CERTIFY = HOST_URL + "/api.php/community/renzheng";

    public static final String BUY_KEY = HOST_URL + "/api.php/key/buykey";

    public static final String COMMUNITY_VOICE_LIST = HOST_URL + "/api.php/Community/voiceList";

    public static final String ADD_RESOURCES = HOST_URL + "/api.php/Resources/add_resources";

    public static final String REGIST_IDENTITY = HOST_URL + "/api.php/Regist/identity";

    public static final String ADD_PRAISE = HOST_URL + "/api.php/community/add_praise";

    public static final String ADD_BIAS = HOST_URL + "/api.php/userinfo/addbias";

    public static final String RESOURCES_TO_SELF = HOST_URL + "/api.php/Resources/to_benren";

    public static final String ADD_LOVES = HOST_URL + "/api.php/Loves/add_loves";

    public static final String LOVES_LIST = HOST_URL + "/api.php/Loves/get_list";

    /**
     * Reads the application flags from the Context and tests the debuggable bit. The answer
     * reflects how the installed package was built, not any runtime setting.
     */
    public static boolean isDebuggable(Context context) {
        // Starts false, so any exception below, such as one caused by a null context, makes the
        // method report a non-debuggable build.
        boolean isDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The bitwise AND isolates the single debuggable bit. Any nonzero result means the
            // flag is set, whatever the other bits in the flags word hold.
            isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
        }


        return isDebug;

    }

}
