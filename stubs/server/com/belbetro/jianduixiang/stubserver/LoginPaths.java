// Stand-in for the app's servers: login-area paths that Paths.java lacks (the city list).
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class LoginPaths {
    /** The cities the server holds: "省|" then the cities, each led by its pinyin initial (the app's cname). */
    static final String[] CITIES = {
            "北京|B北京", "天津|T天津", "上海|S上海", "重庆|C重庆",
            "河北|S石家庄 T唐山 Q秦皇岛 H邯郸 X邢台 B保定 Z张家口 C承德 C沧州 L廊坊 H衡水",
            "山西|T太原 D大同 Y阳泉 C长治 J晋城 S朔州 J晋中 Y运城 X忻州 L临汾 L吕梁",
            "内蒙古|H呼和浩特 B包头 W乌海 C赤峰 T通辽 E鄂尔多斯 H呼伦贝尔 B巴彦淖尔 W乌兰察布 X兴安盟 X锡林郭勒盟 A阿拉善盟",
            "辽宁|S沈阳 D大连 A鞍山 F抚顺 B本溪 D丹东 J锦州 Y营口 F阜新 L辽阳 P盘锦 T铁岭 C朝阳 H葫芦岛",
            "吉林|C长春 J吉林 S四平 L辽源 T通化 B白山 S松原 B白城 Y延边",
            "黑龙江|H哈尔滨 Q齐齐哈尔 J鸡西 H鹤岗 S双鸭山 D大庆 Y伊春 J佳木斯 Q七台河 M牡丹江 H黑河 S绥化 D大兴安岭",
            "江苏|N南京 W无锡 X徐州 C常州 S苏州 N南通 L连云港 H淮安 Y盐城 Y扬州 Z镇江 T泰州 S宿迁",
            "浙江|H杭州 N宁波 W温州 J嘉兴 H湖州 S绍兴 J金华 Q衢州 Z舟山 T台州 L丽水",
            "安徽|H合肥 W芜湖 B蚌埠 H淮南 M马鞍山 H淮北 T铜陵 A安庆 H黄山 C滁州 F阜阳 S宿州 L六安 B亳州 C池州 X宣城",
            "福建|F福州 X厦门 P莆田 S三明 Q泉州 Z漳州 N南平 L龙岩 N宁德",
            "江西|N南昌 J景德镇 P萍乡 J九江 X新余 Y鹰潭 G赣州 J吉安 Y宜春 F抚州 S上饶",
            "山东|J济南 Q青岛 Z淄博 Z枣庄 D东营 Y烟台 W潍坊 J济宁 T泰安 W威海 R日照 L临沂 D德州 L聊城 B滨州 H菏泽",
            "河南|Z郑州 K开封 L洛阳 P平顶山 A安阳 H鹤壁 X新乡 J焦作 P濮阳 X许昌 L漯河 S三门峡 N南阳 S商丘 X信阳 Z周口 Z驻马店 J济源",
            "湖北|W武汉 H黄石 S十堰 Y宜昌 X襄阳 E鄂州 J荆门 X孝感 J荆州 H黄冈 X咸宁 S随州 E恩施 X仙桃 Q潜江 T天门 S神农架",
            "湖南|C长沙 Z株洲 X湘潭 H衡阳 S邵阳 Y岳阳 C常德 Z张家界 Y益阳 C郴州 Y永州 H怀化 L娄底 X湘西",
            "广东|G广州 S韶关 S深圳 Z珠海 S汕头 F佛山 J江门 Z湛江 M茂名 Z肇庆 H惠州 M梅州 S汕尾 H河源 Y阳江 Q清远 D东莞 Z中山 C潮州 J揭阳 Y云浮",
            "广西|N南宁 L柳州 G桂林 W梧州 B北海 F防城港 Q钦州 G贵港 Y玉林 B百色 H贺州 H河池 L来宾 C崇左",
            "海南|H海口 S三亚 S三沙 D儋州 W五指山 Q琼海 W文昌 W万宁 D东方 D定安 T屯昌 C澄迈 L临高 B白沙 C昌江 L乐东 L陵水 B保亭 Q琼中",
            "四川|C成都 Z自贡 P攀枝花 L泸州 D德阳 M绵阳 G广元 S遂宁 N内江 L乐山 N南充 M眉山 Y宜宾 G广安 D达州 Y雅安 B巴中 Z资阳 A阿坝 G甘孜 L凉山",
            "贵州|G贵阳 L六盘水 Z遵义 A安顺 B毕节 T铜仁 Q黔西南 Q黔东南 Q黔南",
            "云南|K昆明 Q曲靖 Y玉溪 B保山 Z昭通 L丽江 P普洱 L临沧 C楚雄 H红河 W文山 X西双版纳 D大理 D德宏 N怒江 D迪庆",
            "西藏|L拉萨 R日喀则 C昌都 L林芝 S山南 N那曲 A阿里",
            "陕西|X西安 T铜川 B宝鸡 X咸阳 W渭南 Y延安 H汉中 Y榆林 A安康 S商洛",
            "甘肃|L兰州 J嘉峪关 J金昌 B白银 T天水 W武威 Z张掖 P平凉 J酒泉 Q庆阳 D定西 L陇南 L临夏 G甘南",
            "青海|X西宁 H海东 H海北 H黄南 H海南州 G果洛 Y玉树 H海西",
            "宁夏|Y银川 S石嘴山 W吴忠 G固原 Z中卫",
            "新疆|W乌鲁木齐 K克拉玛依 T吐鲁番 H哈密 C昌吉 B博尔塔拉 B巴音郭楞 A阿克苏 K克孜勒苏 K喀什 H和田 Y伊犁 T塔城 A阿勒泰"
                    + " S石河子 A阿拉尔 T图木舒克 W五家渠 B北屯 T铁门关 S双河 K可克达拉 K昆玉 H胡杨河 X新星 B白杨",
            "台湾|T台北 X新北 T桃园 T台中 T台南 G高雄 J基隆 X新竹 J嘉义",
            "香港|X香港", "澳门|A澳门",
    };

    static void register(StubServer s) {
        // 城市列表 (List<City>: id, province, city, cname; the app keeps it in its t_city table)
        s.on("global/citylistnew", r -> {
            JsonArray list = new JsonArray();
            for (String line : CITIES) {
                String province = line.substring(0, line.indexOf('|'));
                for (String c : line.substring(line.indexOf('|') + 1).split(" ")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(list.size() + 1));
                    o.addProperty("province", province);
                    o.addProperty("city", c.substring(1));
                    o.addProperty("cname", c.substring(0, 1));
                    list.add(o);
                }
            }
            return list;
        });
    }
}
