/*
 * Models a shop home-page reply in JSON as plain mutable beans, and carries one sample reply in
 * the constant s. BuyData holds the outer code, message and data. The nested Data holds two Action
 * slots, two Product lists, Banner entries and BigBrand tiles. Each nested static class mirrors
 * one nested JSON object, and each field has a plain getter and setter with no checks, so whatever
 * fills the beans must use field names that match the JSON keys. The only shared state is the
 * constant s; every instance owns its own fields.
 */
package com.zenvolio.core.bean;

import java.util.List;

/**
 * Top-level reply envelope. No constructor is declared, so the implicit no-argument one creates an
 * empty instance whose fields are filled afterwards through the setters. All three fields start at
 * their defaults: 0 for code and null for message and data.
 */
public class BuyData {

    /**
     * Sample reply text with keys code, message and data, where data holds hotProduct, like,
     * banner, activityList and bigBrand. In the Java literal, \" produces a quote in the JSON. \\n
     * produces the two characters backslash and n, which a JSON parser reads as a line break
     * inside describe. Prices arrive as quoted strings, some with no leading digit, such as ".01".
     * The same pid appears in both lists, for example pid 9 in hotProduct and again in like, so
     * binding yields separate objects for one product. activityList is present but empty, and Data
     * declares no field of that name.
     */
    public static final String s = "{\n" +
            "    \"code\": 200,\n" +
            "    \"message\": \"成功\",\n" +
            "    \"data\": {\n" +
            "        \"hotProduct\": [\n" +
            "            {\n" +
            "                \"pid\": 9,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1438078575551-98246-s1.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"加里曼丹老料沉香手串1.8厘米带佛音机 【最新的科技成果】：会念经的手珠\",\n" +
            "                \"sales\": 20,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"加里曼丹老料沉香手串1.8厘米带佛音机 \\n\\n【最新的科技成果】：会念经的手珠。\\n珠子选用名贵的加里曼丹老料沉香，\\n明一法师建议装载《药师经》可以起到消灾延寿，祈祷心想事成，万事如意。就像是在打普佛做佛事哦！佩戴者必然吉祥如意，身心安康。最最关键的是这种科技产品是明一法师的擅长项目，而且明一法师戴过哦!数量不多，真正的高大上。\\n\\n【产品说明】：原本这一串沉香是13粒，手串加工过程中我们用了10粒，因为有三粒的位置留给了念佛机。这多出来的三粒沉香珠子，其中的一粒留着备用（可能您的手臂粗细不同需要增加珠子时候用到），另外的两粒我们改造成了车挂（您也可以挂在衣柜里或者包包上使用）。沉香净化空气的效果很明显，不时凑近闻香味令人感到舒适。\",\n" +
            "                \"stock\": 46,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 9,\n" +
            "                \"originalPrice\": \"15000.00\",\n" +
            "                \"salesPrice\": \"10000.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 3,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-438016114921424024499-615514.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"【明乐佛】深圳网络禅堂 禅茶\",\n" +
            "                \"sales\": 15,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【明乐佛】法眼寺 深圳网络禅堂 禅茶\",\n" +
            "                \"stock\": 7653,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 3,\n" +
            "                \"originalPrice\": \"150.00\",\n" +
            "                \"salesPrice\": \"100.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 8,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-5241813061661448390550-984210.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"金线立体绣佛号 观音菩萨 阿弥陀佛 药师佛。 【品名】：高档立体绣金线佛号；【规格】：长62厘米（含穗子），宽\",\n" +
            "                \"sales\": 10,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【法眼寺】金线立体绣佛号 观音菩萨 阿弥陀佛 药师佛。\\n【品名】：高档立体绣金线佛号；【规格】：长62厘米（含穗子），宽7厘米；【描述】：有三种佛号，分别是南无阿弥陀佛、南无观世音菩萨、南无药师琉璃光如来，做工精致，非常殊胜。可放置在家庭小型佛堂。\\n本店产品都是实物拍摄，请放心购买。\",\n" +
            "                \"stock\": 95,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 8,\n" +
            "                \"originalPrice\": \"114.00\",\n" +
            "                \"salesPrice\": \"76.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 4,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/bj-wd-255442674-1527337230201-62397634_1080_1440.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"禅客帆布背包\",\n" +
            "                \"sales\": 5,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"禅客帆布背包\",\n" +
            "                \"stock\": 1466,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 7,\n" +
            "                \"originalPrice\": \"75.00\",\n" +
            "                \"salesPrice\": \"50.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"like\": [\n" +
            "            {\n" +
            "                \"pid\": 1,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/bj-wd-255442674-1516000938406-349608230_1080_1440.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"【明乐佛】禅修用品 僧服 居士服 打坐禅披风 带帽子加柔绒中披风\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1528300800000,\n" +
            "                \"describe\": \"【明乐佛】法眼寺明一法师禅修用品 僧服 居士服 打坐禅披风 带帽子加柔绒中披风\",\n" +
            "                \"stock\": 648,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 1,\n" +
            "                \"originalPrice\": \"390.00\",\n" +
            "                \"salesPrice\": \"260.01\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 2,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1476963636069-C54EE-s1.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"《忍耐的力量》明一法师著作\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"《忍耐的力量》明一法师著作\",\n" +
            "                \"stock\": 2688,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 2,\n" +
            "                \"originalPrice\": \"73.50\",\n" +
            "                \"salesPrice\": \"49.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 3,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-438016114921424024499-615514.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"【明乐佛】深圳网络禅堂 禅茶\",\n" +
            "                \"sales\": 15,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【明乐佛】法眼寺 深圳网络禅堂 禅茶\",\n" +
            "                \"stock\": 7653,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 3,\n" +
            "                \"originalPrice\": \"150.00\",\n" +
            "                \"salesPrice\": \"100.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 4,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/bj-wd-255442674-1527337230201-62397634_1080_1440.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"禅客帆布背包\",\n" +
            "                \"sales\": 5,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"禅客帆布背包\",\n" +
            "                \"stock\": 1466,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 7,\n" +
            "                \"originalPrice\": \"75.00\",\n" +
            "                \"salesPrice\": \"50.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 5,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1416789484-203398.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"网络禅堂 拜经设备电脑版2.0系列-拜佛 拜忏 拜经 拜经机\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"网络禅堂 拜经设备电脑版2.0系列-拜佛 拜忏 拜经 拜经机\",\n" +
            "                \"stock\": 105,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 4,\n" +
            "                \"originalPrice\": \"1500.00\",\n" +
            "                \"salesPrice\": \"1000.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 6,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1416789443-921610.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"【明乐佛】结缘价 法师开光加持 手指戒指计数器\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【明乐佛】结缘价 法师开光加持 手指戒指计数器 免费结缘\",\n" +
            "                \"stock\": 41,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 5,\n" +
            "                \"originalPrice\": \"7.50\",\n" +
            "                \"salesPrice\": \"5.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 7,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1416789497-737927.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"【明乐佛】《心经》赵朴初版或康熙版 手抄经书 毛笔字帖\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【明乐佛】《心经》赵朴初版或康熙版 手抄经书 毛笔字帖免费结缘\",\n" +
            "                \"stock\": 24,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 6,\n" +
            "                \"originalPrice\": \"15.00\",\n" +
            "                \"salesPrice\": \"10.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 8,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-5241813061661448390550-984210.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"金线立体绣佛号 观音菩萨 阿弥陀佛 药师佛。 【品名】：高档立体绣金线佛号；【规格】：长62厘米（含穗子），宽\",\n" +
            "                \"sales\": 10,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"【法眼寺】金线立体绣佛号 观音菩萨 阿弥陀佛 药师佛。\\n【品名】：高档立体绣金线佛号；【规格】：长62厘米（含穗子），宽7厘米；【描述】：有三种佛号，分别是南无阿弥陀佛、南无观世音菩萨、南无药师琉璃光如来，做工精致，非常殊胜。可放置在家庭小型佛堂。\\n本店产品都是实物拍摄，请放心购买。\",\n" +
            "                \"stock\": 95,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 8,\n" +
            "                \"originalPrice\": \"114.00\",\n" +
            "                \"salesPrice\": \"76.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 9,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1438078575551-98246-s1.jpg\",\n" +
            "                \"updateTime\": 1531670400000,\n" +
            "                \"title\": \"加里曼丹老料沉香手串1.8厘米带佛音机 【最新的科技成果】：会念经的手珠\",\n" +
            "                \"sales\": 20,\n" +
            "                \"createTime\": 1528646400000,\n" +
            "                \"describe\": \"加里曼丹老料沉香手串1.8厘米带佛音机 \\n\\n【最新的科技成果】：会念经的手珠。\\n珠子选用名贵的加里曼丹老料沉香，\\n明一法师建议装载《药师经》可以起到消灾延寿，祈祷心想事成，万事如意。就像是在打普佛做佛事哦！佩戴者必然吉祥如意，身心安康。最最关键的是这种科技产品是明一法师的擅长项目，而且明一法师戴过哦!数量不多，真正的高大上。\\n\\n【产品说明】：原本这一串沉香是13粒，手串加工过程中我们用了10粒，因为有三粒的位置留给了念佛机。这多出来的三粒沉香珠子，其中的一粒留着备用（可能您的手臂粗细不同需要增加珠子时候用到），另外的两粒我们改造成了车挂（您也可以挂在衣柜里或者包包上使用）。沉香净化空气的效果很明显，不时凑近闻香味令人感到舒适。\",\n" +
            "                \"stock\": 46,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 9,\n" +
            "                \"originalPrice\": \"15000.00\",\n" +
            "                \"salesPrice\": \"10000.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 10,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1438078575551-98246-s1.jpg\",\n" +
            "                \"updateTime\": 1531929600000,\n" +
            "                \"title\": \"(测试商品)加里曼丹老料沉香手串1.8厘米带佛音机 【最新的科技成果】：会念经的手珠\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1530028800000,\n" +
            "                \"describe\": \"加里曼丹老料沉香手串1.8厘米带佛音机\",\n" +
            "                \"stock\": 55,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 1,\n" +
            "                \"originalPrice\": \".01\",\n" +
            "                \"salesPrice\": \".01\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"pid\": 11,\n" +
            "                \"productImg\": \"http://img.shop.example/productImg/vshop255442674-1416789443-921610.jpg\",\n" +
            "                \"updateTime\": 1531929600000,\n" +
            "                \"title\": \"【明乐佛】结缘价 法师开光加持 手指戒指计数器\",\n" +
            "                \"sales\": 0,\n" +
            "                \"createTime\": 1530547200000,\n" +
            "                \"describe\": \"【明乐佛】结缘价 法师开光加持 手指戒指计数器 免费结缘\",\n" +
            "                \"stock\": 79,\n" +
            "                \"status\": 1,\n" +
            "                \"cid\": 1,\n" +
            "                \"originalPrice\": \".01\",\n" +
            "                \"salesPrice\": \"1.00\",\n" +
            "                \"activityPrice\": \"1.00\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"banner\": [\n" +
            "            {\n" +
            "                \"id\": 1,\n" +
            "                \"updateTime\": 1531731911000,\n" +
            "                \"createTime\": 1531731911000,\n" +
            "                \"action\": \"category\",\n" +
            "                \"sort\": 1,\n" +
            "                \"url\": \"http://img.shop.example/productImg/91380d24ce8888c28dbfd1720d9ff64a.jpg\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 2,\n" +
            "                \"updateTime\": 1531731936000,\n" +
            "                \"createTime\": 1531731936000,\n" +
            "                \"action\": \"productList\",\n" +
            "                \"sort\": 2,\n" +
            "                \"url\": \"http://img.shop.example/productImg/47ac85443a97deaf08ab70213065f3c8.jpg\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 3,\n" +
            "                \"updateTime\": 1531982638000,\n" +
            "                \"createTime\": 1531731968000,\n" +
            "                \"action\": \"productDetail=1\",\n" +
            "                \"sort\": 3,\n" +
            "                \"url\": \"http://img.shop.example/productImg/e8c9848059d9b63e66e5ba110e9b5f32.jpg\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 4,\n" +
            "                \"updateTime\": 1531732029000,\n" +
            "                \"createTime\": 1531732029000,\n" +
            "                \"action\": \"http://www.baidu.com\",\n" +
            "                \"sort\": 4,\n" +
            "                \"url\": \"http://img.shop.example/productImg/d8e65f5ef731732e40e06746f910ddaa.jpg\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 5,\n" +
            "                \"updateTime\": 1531732078000,\n" +
            "                \"createTime\": 1531732078000,\n" +
            "                \"action\": \"http://www.taobao.com\",\n" +
            "                \"sort\": 5,\n" +
            "                \"url\": \"http://img.shop.example/productImg/6b377c7761ca2ff1f76a604820d51769.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"activityList\": [],\n" +
            "        \"bigBrand\": [\n" +
            "            {\n" +
            "                \"title\": \"禅客僧服\",\n" +
            "                \"subTitle\": \"佛系人生\",\n" +
            "                \"imgUrl\": \"http://img.shop.example/productImg/bj-wd-255442674-1516000938406-349608230_1080_1440.jpg\",\n" +
            "                \"productId\": \"1\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"title\": \"禅客背包\",\n" +
            "                \"subTitle\": \"经久耐用\",\n" +
            "                \"imgUrl\": \"http://img.shop.example/productImg/bj-wd-255442674-1527337230201-62397634_1080_1440.jpg\",\n" +
            "                \"productId\": \"4\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"title\": \"拜经机\",\n" +
            "                \"subTitle\": \"打坐必备\",\n" +
            "                \"imgUrl\": \"http://img.shop.example/productImg/vshop255442674-1416789484-203398.jpg\",\n" +
            "                \"productId\": \"5\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"title\": \"禅客禅茶\",\n" +
            "                \"subTitle\": \"休闲养生\",\n" +
            "                \"imgUrl\": \"http://img.shop.example/productImg/vshop255442674-438016114921424024499-615514.jpg\",\n" +
            "                \"productId\": \"3\"\n" +
            "            }\n" +
            "        ]\n" +
            "    }\n" +
            "}";


    /**
     * Status number of the reply, 200 in the sample. Because it is a primitive int, an instance
     * whose code was never set reads 0 rather than null, so an unset code cannot be told apart
     * from a literal 0.
     */
    private int code;
    /**
     * Text that accompanies code. It is null until it is set.
     */
    private String message;
    /**
     * Payload object, null until setData is called. Callers that chain getData().getHotProduct()
     * need a null check first.
     */
    private Data data;

    /**
     * Returns the stored int. Nothing here checks it against 200 or any other value, so any
     * success test belongs to the caller.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same Data instance that is held here, so changes made through it change this
     * reply.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Payload of the reply. It is static, so it can be created without an outer BuyData and can be
     * bound on its own. Its lists are held by reference and any of them may be null, which is
     * different from an empty list. In s, activityList is an empty array and has no counterpart
     * here.
     */
    public static class Data {

        /**
         * Action slot under this key name. The sample s has no key with this name, so a Data built
         * only from s never has this set and it stays null.
         */
        private Action juhuasuan;
        /**
         * Second Action slot, of the same type as juhuasuan. It is likewise absent from s and
         * stays null unless it is set elsewhere.
         */
        private Action jujingpai;
        /**
         * Products for the hotProduct key. In s there are four, with pids 9, 3, 8 and 4, and their
         * sales values run 20, 15, 10, 5. Nothing here sorts them; the list keeps the order in
         * which it was supplied.
         */
        private List<Product> hotProduct;
        /**
         * Products for the like key. In s there are eleven, with pids 1 through 11 in ascending
         * order, and all four hotProduct entries appear again among them.
         */
        private List<Product> like;
        /**
         * Banner entries in the order supplied. Their sort values are carried but never applied
         * here, so any ordering by sort must be done by the caller.
         */
        private List<Banner> banner;
        /**
         * Tiles under the bigBrand key. Each tile points to a product by productId. In s the ids
         * are "1", "4", "5" and "3", and each one matches a pid in the like list.
         */
        private List<BigBrand> bigBrand;

        /**
         * Returns null when the slot was never set, which is the case after binding s.
         */
        public Action getJuhuasuan() {
            return juhuasuan;
        }

        public void setJuhuasuan(Action juhuasuan) {
            this.juhuasuan = juhuasuan;
        }

        public Action getJujingpai() {
            return jujingpai;
        }

        public void setJujingpai(Action jujingpai) {
            this.jujingpai = jujingpai;
        }

        /**
         * Returns the stored list itself rather than a copy, so adding to or removing from the
         * result alters this Data.
         */
        public List<Product> getHotProduct() {
            return hotProduct;
        }

        /**
         * Stores the given reference as is. A null argument is accepted and clears the list, and
         * later changes the caller makes to that list show through here.
         */
        public void setHotProduct(List<Product> hotProduct) {
            this.hotProduct = hotProduct;
        }

        /**
         * Same rule as getHotProduct: the live list, or null if it was never set.
         */
        public List<Product> getLike() {
            return like;
        }

        public void setLike(List<Product> like) {
            this.like = like;
        }

        /**
         * Returns the live banner list in the order it was supplied, not re-sorted by sort.
         */
        public List<Banner> getBanner() {
            return banner;
        }

        public void setBanner(List<Banner> banner) {
            this.banner = banner;
        }

        /**
         * Returns the live tile list, or null if it was never set.
         */
        public List<BigBrand> getBigBrand() {
            return bigBrand;
        }

        /**
         * Keeps the caller's list reference; no copy and no null check.
         */
        public void setBigBrand(List<BigBrand> bigBrand) {
            this.bigBrand = bigBrand;
        }

        /**
         * Record for an Action slot. The time fields are boxed Long, so a missing value stays null
         * instead of 0. Code that reads them into a long must test for null first, or the unboxing
         * throws a NullPointerException.
         */
        public static class Action {

            /**
             * Held as a String, unlike Banner's int id, so values are compared with equals and not
             * with ==.
             */
            private String id;
            /**
             * Boxed Long because a value such as 1531731911000 exceeds the int maximum of
             * 2147483647, and boxing lets a missing value stay null.
             */
            private Long updateTime;
            private Long createTime;
            private String title;
            private String desc;
            /**
             * Primitive int, so an unset status reads 0. In s, the product objects carry status 1,
             * but no Action appears there, so this value has no sample.
             */
            private int status;
            /**
             * Start of the Action's window, which may be null. Nothing here requires beginTime to
             * come before endTime.
             */
            private Long beginTime;
            /**
             * End of the window, which may be null. Any comparison against a current time has to
             * handle null and the ordering itself.
             */
            private Long endTime;
            /**
             * Image address kept as raw text, not parsed or validated.
             */
            private String imgUrl;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * May return null. Assigning the result straight to a long throws a
             * NullPointerException in that case.
             */
            public Long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(Long updateTime) {
                this.updateTime = updateTime;
            }

            public Long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Long createTime) {
                this.createTime = createTime;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            /**
             * Returns 0 when status was never set, because the field is a primitive.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Boxed result, so it is null when unset. Compare with null before any arithmetic.
             */
            public Long getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(Long beginTime) {
                this.beginTime = beginTime;
            }

            /**
             * Same null rule as getBeginTime.
             */
            public Long getEndTime() {
                return endTime;
            }

            public void setEndTime(Long endTime) {
                this.endTime = endTime;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }
        }

        /**
         * Brand tile: a title, a subtitle, an image and the id of the product it opens. Every
         * field is a String, including productId.
         */
        public static class BigBrand {
            /**
             * title : 禅客僧服
             * subTitle : 佛系人生
             * imgUrl : http://img.shop.example/productImg/bj-wd-255442674-1516000938406-349608230_1080_1440.jpg
             * productId : 1
             */

            private String title;
            private String subTitle;
            private String imgUrl;
            /**
             * Kept as text. In s, pid values are JSON numbers while productId values are quoted.
             * Matching a tile to a product therefore means converting one side; for example, "4"
             * parses to 4, which matches the backpack entry with pid 4.
             */
            private String productId;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public void setSubTitle(String subTitle) {
                this.subTitle = subTitle;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            /**
             * Returns the text id unchanged. Parsing it as a number throws NumberFormatException
             * for non-digit text or for null.
             */
            public String getProductId() {
                return productId;
            }

            /**
             * Accepts any string, including ones that match no product.
             */
            public void setProductId(String productId) {
                this.productId = productId;
            }
        }

        /**
         * Banner entry. Its id, sort and times are primitives, so an unset value reads 0 rather
         * than null, unlike in Action.
         */
        public static class Banner {
            /**
             * id : 1
             * updateTime : 1531731911000
             * createTime : 1531731911000
             * action : category
             * sort : 1
             * url : http://img.shop.example/productImg/91380d24ce8888c28dbfd1720d9ff64a.jpg
             */

            private int id;
            /**
             * Primitive long, wide enough for 13-digit values such as 1531731911000 that overflow
             * int. It reads 0 when never set.
             */
            private long updateTime;
            /**
             * Same width and default as updateTime. In s, banner 3 has an updateTime later than
             * its createTime, while the other banners have equal values.
             */
            private long createTime;
            /**
             * Free text saying what the banner does. In s it is a bare word ("category",
             * "productList"), a word followed by "=" and a number ("productDetail=1"), or a full
             * web address. Nothing here tells these forms apart, so the caller must check, for
             * example by the text before "=" or by an address prefix.
             */
            private String action;
            /**
             * Order key; in s it runs 1 to 5, the same as id. It is only stored and never used to
             * order the banner list.
             */
            private int sort;
            /**
             * Image address for the banner. It is separate from action, which decides what happens
             * on selection.
             */
            private String url;

            /**
             * Returns 0 when id was never set.
             */
            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * Returns 0 rather than null when never set, because the field is a primitive long.
             */
            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            /**
             * Returns the raw action text. A value such as "productDetail=1" is not split here.
             */
            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            /**
             * Returns the stored order key. Callers that need banners in sort order must sort by
             * this themselves.
             */
            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            /**
             * Returns the image address exactly as it was set.
             */
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
