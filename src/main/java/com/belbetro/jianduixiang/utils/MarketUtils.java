package com.belbetro.jianduixiang.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类说明
 * 市场 跳转 工具类
 */
public class MarketUtils {
    /**
     * Created on the first getInstance call and reused afterwards; the instance has no fields, so
     * sharing it carries no state.
     */
    private static MarketUtils mInstance;
    private static final String MARKET_URI_PREFIX = "market://details?id=";

// 启动市场应用
    private void openMarketChooser(Context context, String packageName) {
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(MARKET_URI_PREFIX + packageName));
            context.startActivity(Intent.createChooser(localIntent, "请选择要查看的市场软件"));
        } catch (Exception e) {
            ToastUtils.showToast(context, "您手机中暂无我们能够识别应用市场，请手动去设置");
            e.getStackTrace();
        }
    }
 //获得市场包名
  private String getMarketPackageName(Context context,String brandName) {
        // brandName is compared with exact equals against the upper-case MarketBrandNames values,
        // so callers must upper-case it first. Unmatched brands, including the declared HTC and
        // ZUK, yield an empty string. Example: Build.BRAND "OnePlus" becomes "ONEPLUS" and maps to
        // the HeyTap market if it is installed, otherwise to the OPPO market.
        if (MarketBrandNames.BRAND_HUAWEI.equals(brandName)) {// 华为
            return MarketPackageNames.HUAWEI_STORE;
        } else if (MarketBrandNames.BRAND_OPPO.equals(brandName)) {// OPPO
            boolean isExitoppo = isPackageInstalled(context,MarketPackageNames.HEYTAP_MARKET);
            Log.e("MarketUtils", "isExitoppo2=" + isExitoppo);
            if (isExitoppo) {
                return MarketPackageNames.HEYTAP_MARKET;
            } else {
                return MarketPackageNames.OPPO_MARKET;
            }
        } else if (MarketBrandNames.BRAND_VIVO.equals(brandName)) {// VIVO
            return MarketPackageNames.VIVO_STORE;
        } else if (MarketBrandNames.BRAND_XIAOMI.equals(brandName)) {// 小米
            return MarketPackageNames.XIAOMI_STORE;
        } else if (MarketBrandNames.BRAND_LENOVO.equals(brandName)) {// 联想
            return MarketPackageNames.LENOVO_STORE;
        } else if (MarketBrandNames.BRAND_360.equals(brandName)) {// 360
            return MarketPackageNames.QIHOO_STORE;
        } else if (MarketBrandNames.BRAND_MEIZU.equals(brandName)) {// 魅族
            return MarketPackageNames.MEIZU_STORE;
        } else if (MarketBrandNames.BRAND_HONOR.equals(brandName)) {// 荣耀
            return MarketPackageNames.HONOR_STORE;
        } else if (MarketBrandNames.BRAND_XIAOLAJIAO.equals(brandName)) {// 小辣椒
            return MarketPackageNames.ZHUOYI_STORE;
        } else if (MarketBrandNames.BRAND_ZTE.equals(brandName)) {// 中兴
            return MarketPackageNames.ZTE_STORE;
        } else if (MarketBrandNames.BRAND_NUBIA.equals(brandName)) {// 努比亚
            return MarketPackageNames.NUBIA_STORE;
        } else if (MarketBrandNames.BRAND_ONEPLUS.equals(brandName)) {// 一加
            if (isPackageInstalled(context,MarketPackageNames.HEYTAP_MARKET)) {
                return MarketPackageNames.HEYTAP_MARKET;
            } else {
                return MarketPackageNames.OPPO_MARKET;
            }
        } else if (MarketBrandNames.BRAND_MEITU.equals(brandName)) {// 美图
            return MarketPackageNames.MEITU_STORE;
        } else if (MarketBrandNames.BRAND_SONY.equals(brandName)) {// 索尼
            return MarketPackageNames.GOOGLE_PLAY;
        } else if (MarketBrandNames.BRAND_GOOGLE.equals(brandName)) {// 谷歌
            return MarketPackageNames.GOOGLE_PLAY;
        } else {
            return "";
        }
    }
/*
 获取手机品牌
 */
    private String getBrand(){
        return Build.BRAND;
    }

    public static MarketUtils getInstance(){
        if(mInstance ==null){
            mInstance =new MarketUtils();
        }
        return mInstance;
    }
/*
 判断手机中是否安装指定包名的程序
 */
public static boolean isPackageInstalled(Context context,String packageName){
    // Collects the name of every package the PackageManager reports, then checks membership.
    // GET_UNINSTALLED_PACKAGES also includes apps that were uninstalled but kept their data.
    PackageManager packageManager = context.getPackageManager();
    List<PackageInfo> packageInfoList  = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    List<String> packageList = new ArrayList<>();
    if (packageInfoList != null) {
        for (int i = 0; i<packageInfoList.size(); i++) {
            packageList.add(packageInfoList.get(i).packageName);
        }
    }
    return packageList.contains(packageName);
}
//应用市场包名
public static class MarketPackageNames {
    /**
     * Store package names returned by getMarketPackageName per brand; tryOpenMarket uses
     * BAIDU_SEARCH and TENCENT_DOWNLOADER as fallbacks.
     */
    public static final String OPPO_MARKET = "com.oppo.market";
    public static final String HEYTAP_MARKET = "com.heytap.market";
    public static final String VIVO_STORE = "com.bbk.appstore";
    public static final String HUAWEI_STORE = "com.huawei.appmarket";
    public static final String HONOR_STORE = "com.hihonor.appmarket";
    public static final String QIHOO_STORE = "com.qihoo.appstore";
    public static final String XIAOMI_STORE = "com.xiaomi.market";
    public static final String MEIZU_STORE = "com.meizu.mstore";
    public static final String LENOVO_STORE = "com.lenovo.leos.appstore";
    public static final String ZTE_STORE = "zte.com.market";
    public static final String ZHUOYI_STORE = "com.zhuoyi.market";
    public static final String GOOGLE_PLAY = "com.android.vending";
    public static final String NUBIA_STORE = "com.nubia.neostore";
    public static final String MEITU_STORE = "com.android.mobile.appstore";
    public static final String BAIDU_SEARCH = "com.baidu.appsearch";
    public static final String TENCENT_DOWNLOADER = "com.tencent.android.qqdownloader";
    public static final String PP_ASSISTANT = "com.pp.assistant";
    public static final String GOAPK_MARKET = "com.goapk.market";
    public static final String WANDOUJIA_STORE = "com.wandoujia.phonenix2";
}

 /* 判断某应用是否已经安装
    */
    private boolean isAppInstalled(Context context, String packageName) {
        return checkPackageExists(packageName,context);
    }

    /**
     * packageName must not be null, because length() is called on it. An empty name returns false,
     * and NameNotFoundException leaves packageInfo null, so a missing package also returns false.
     */
    private boolean checkPackageExists(@NonNull String packageName, Context context) {
        if(!"".equals(packageName) && packageName.length() > 0) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0 );
            } catch (PackageManager.NameNotFoundException e) {
            }
            return packageInfo != null;
        }
        return false;
    }

/*
 跳转到应用市场或者应用自己的详情页面
 */
private void jumpToMarketOrSelf(Context context,String packageName){
    // This fallback runs only when tryOpenMarket returns false, and the chooser it opens always
    // targets this app's own package, whatever packageName was passed.
    if(!tryOpenMarket(context,packageName)){
        // 在所有应用市场都找不到时，打开市场列表相关应用来让用户选择
        openMarketChooser(context,context.getPackageName());
    }
}
/*
 跳转到指定应用市场中该应用的详情页
 */
public static void openMarketDetail(Context context,String packageName,String marketPackageName){
    try {
        if(TextUtil.isEmpty(packageName)){
            return;
        }
        Uri uri = Uri.parse("market://details?id="+packageName);
        Intent mIntent = new Intent(Intent.ACTION_VIEW,uri);
        if(!TextUtil.isEmpty(marketPackageName)){
            mIntent.setPackage(marketPackageName);
        }
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    } catch (Exception e) {
        e.printStackTrace();

    }
}

    //跳转到本应用在应用市场的详情页，找不到对应市场时打开市场列表让用户选择
public void openMarketForSelf(Context context){
     jumpToMarketOrSelf(context,context.getPackageName());
}

    //跳转市场应用，并到APP详情 关键跳转
    public void openMarketApp (Context context, String packageName,String marketPackageName){
    try {
        Uri uri = Uri.parse("market://details?id="+ packageName);
        Intent mIntent =new Intent(Intent.ACTION_VIEW,uri);
        mIntent.setPackage(marketPackageName);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    } catch (ActivityNotFoundException e0) {
        Log.e("MarketUtils","要跳转的应用市场不存在!333333333333333333");
        openMarketChooser(context,packageName);
    } catch (Exception e) {
        Log.e("MarketUtils","其他错误："+e.getMessage());
    }
}
//试试打开市场【该方法无法判断跳转是否成功】
    public boolean  tryOpenMarket(Context context,String packageName){
    // Returns false only when the brand is empty or an exception escapes before openMarketApp
    // runs, because openMarketApp handles its own failures. A true result therefore does not mean
    // a store page opened.
    try {
        String brand = getBrand();
        brand = brand.toUpperCase();
        if(TextUtil.isEmpty(brand)){
            Log.e("MarketUtils","没有读取到手机厂商~~");
            return false;
        }
        String market = "";
        market = getMarketPackageName(context,brand);
        Log.e("MarketUtils","marketPackageName="+market);
        // With an unknown brand the Baidu store is tried first, then Tencent's. When neither is
        // installed, control falls through and openMarketApp is called with the empty market name.
        if(market == null || "".equals(market)){
            // 检测百度market
            if(isAppInstalled(context,MarketPackageNames.BAIDU_SEARCH)){
                openMarketApp(context,packageName,MarketPackageNames.BAIDU_SEARCH);
                 return true;
            } else if (isAppInstalled(context,MarketPackageNames.TENCENT_DOWNLOADER)) {
                // 检测腾讯的市场
                openMarketApp(context,packageName,MarketPackageNames.TENCENT_DOWNLOADER);
                return true;
            }
        }
        openMarketApp(context,packageName,market);
        return true;
    } catch (ActivityNotFoundException e0) {
        Log.e("MarketUtils","要跳转的应用市场不存在!111111111111");
    }
    catch (Exception e) {
        Log.e("MarketUtils","其他错误："+e.getMessage());
      }
    return false;
}
//跳转到指定包名在应用市场的页面
public void openMarket(Context context, String packageName) {
    // Follows the same path as openMarketForSelf but targets the caller's package. If
    // tryOpenMarket returns false, the chooser still targets this app's own package.
    jumpToMarketOrSelf(context,packageName);
}

/**
 * 手机品牌
 */
public static class MarketBrandNames {

    /**
     * Values must stay upper case, because getMarketPackageName compares them with exact equals
     * against the upper-cased Build.BRAND.
     */
    public static final String BRAND_HUAWEI = "HUAWEI";
    public static final String BRAND_HONOR = "HONOR";
    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_MEIZU = "MEIZU";
    public static final String BRAND_VIVO = "VIVO";
    public static final String BRAND_XIAOMI = "XIAOMI";
    public static final String BRAND_LENOVO = "LENOVO";
    public static final String BRAND_ZTE = "ZTE";
    public static final String BRAND_XIAOLAJIAO = "XIAOLAJIAO";
    public static final String BRAND_360 = "360";
    public static final String BRAND_NUBIA = "NUBIA";
    public static final String BRAND_ONEPLUS = "ONEPLUS";
    public static final String BRAND_MEITU = "MEITU";
    public static final String BRAND_SONY = "SONY";
    public static final String BRAND_GOOGLE = "GOOGLE";
    public static final String BRAND_HTC = "HTC";
    public static final String BRAND_ZUK = "ZUK";

}

}
