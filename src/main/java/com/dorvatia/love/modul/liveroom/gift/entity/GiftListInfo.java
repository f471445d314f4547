/*
 * Holds the gift catalogue as two Gson-mapped lists, categories and gifts, whose elements are the
 * nested CategoryList and GiftList types. GiftList is a bag of public fields, many of which
 * default to -1 or empty strings until data sets them. Its equals and hashCode compare and look up
 * entries by id and category, and clone gives a shallow copy. isAllowMix derives mixability from
 * two fields, which GiftDO.fillGiftDo turns into isStreamer.
 */
package com.dorvatia.love.modul.liveroom.gift.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:礼物列表
 */
public class GiftListInfo implements Entity {


    /**
     * Gson maps the categoryList and giftList keys to these fields; when a key is missing, its
     * list stays null.
     */
    @SerializedName("categoryList")
    public List<CategoryList> categoryList;
    @SerializedName("giftList")
    public List<GiftList> giftList;

    /**
     * One catalogue entry; implementing Cloneable lets clone rely on Object.clone.
     */
    public static class GiftList implements Entity , Cloneable{

        /**
         * 是否为全屏展示礼物。 1 是，0否
         */
        public int isFullShow;
        /**
         * 分类ID
         */
        public int classId;
        /**
         * 礼物ID
         */
        public int id = -1;
        /**
         * 礼物名称
         */
        public String name = "";
        /**
         * 通用礼物
         */
        public String pic = "";
        /**
         * 礼物单价
         */
        public int price = 0;
        /**
         * 礼物类型
         */

        public int category = -1;
        /**
         * 是否是连击礼物 0 否 1 是
         */
        public int mix = -1;
        /**
         * 是否静止 0 否 1 是
         */
        public int fly = -1;
        /**
         * 礼物图片路径
         */
        public String image = "";

        public String imageTrans = "";

        public String mobileImage = "";

        /**
         * 有效期(单位秒)
         */
        public long expire = -1;
        /**
         * 富豪等级限制 * 1 7级
         * 2 10级
         * 3 12级
         * 4 16级
         * 5 18级
         * 6 19级
         * 7 20级
         */
        public int richLevelLimit = -1;

        /**
         * 是否是星级红人礼物（这个礼物只能由星级、红人送
         */
        public int starFansLimit;

        /**
         * 守护星级限制
         */
        public int guardLevelLimit = -2;

        public int starVipLevel = -1;

        /**
         * 特殊级别 -1表示正常礼物，0表示守护，1表示至尊守护
         */
        public int specialType = -1;
        /**
         * 送礼VIP等级限制
         */
        public int vipLimit;

        public String giftUrl = "";
        /**
         * 是否个人相册礼物，1为是，0为否
         */
        public int isAlbum = -1;
        /**
         * 相册ID
         */
        public String albumId = "";
        /**
         * 分享礼物专用预留字段，分享礼物必填
         */
        public long userIdLimit = 0;

        /**
         * 分享礼物专用url字段，分享礼物必填
         */
        public String url = "";

        /**
         * 是否能兑换
         */
        public String exchange = "";

        public int source;

        public long sourceKugouId;

        public long sourceUserId;


        public int isRollGift;//1：双击红包
        public String rollNum;

        /**
         * 礼物排序序号 从大到小排序 大的在前 相同的端上排序
         */
        public int sortIndex = -1;

        /**
         * 状态 0：有效 1：无效
         */
        public int status = -1;

        /**
         * 0：不是新人礼物，1：新人礼物，只允许新人用
         */
        public int isNew = -1;

        /**
         * 连击配置
         * "
         * 1,10,521008828,2
         * 10,20,521008830,1
         * 20,30,521008832,2
         * 50,60,521008834,1
         * "
         * 连击数段位,基数,pic,贴图
         * pic为后台专用随机创建的一个标识，作为礼物icon下载时的唯一标识
         */
        public String imageGrade = "";

        public int tplId;

        public int itemId;

        public int iconId;

        /**
         * 是否服用自定义动画
         */
        public int extraType;

        public int type = -1;

        /**
         * 礼物的特效
         */
        public String adtEffect = "";

        public int topCount = -1;

        public int week = 0;
        public int supe = 0;
        public int isWealthGod = 0;


        /**
         * 是否为叠赠礼物
         */
        public int isPile = 0;


        /**
         * 王者守护等级限制 0:普通用户 1:王者守护
         */
        public int lGuardLevelLimit = -1;

        public int guard = 0;

        /**
         * 礼物只读属性 0:未封禁 1:封禁
         */
        public int readOnly = 0;

        /**
         * 封禁原因
         */
        public String readDesc = "";

        /**
         * When true on either side, equals treats the entry as unequal to every other entry, even
         * one with the same id and category; only the very same object still matches.
         */
        public boolean isFromStoreHouse = false;

        /**
         * 来源昵称
         */
        public String sourceNickName = "";
        /**
         * 过期提示
         */
        public String expireTips = "";

        /**
         * 背包礼物角标类型  0 不展示  1展示角标图 2.文字展示  3.左上角背景标
         */
        public int cornerMarkerType = 0;

        /**
         * 背包礼物角标文字 不超过三个字(只适用类型2)
         */
        public String cornerMarkerText = "";

        /**
         * 背包礼物角标文本颜色  默认白色#ffffff(只适用类型2)
         */
        public String cornerMarkerTextColor = "#ffffff";//(默认#ffffff)

        /**
         * 背包礼物角标背景色1(只适用类型3)
         */
        public String cornerMarkerColor1 = "";

        /**
         * 背包礼物角标背景色2(只适用类型3)
         */
        public String cornerMarkerColor2 = "";

        /**
         * 背包礼物角标图(只适用类型1)
         */
        public String cornerMarkerImage = "";

        /**
         * 礼物是否送给pk对方
         */
        public boolean isPkGift;

        public int isPk;

        /**
         * 礼物是否支持叠赠
         */
        public int isMultiComboGift;

        /**
         * 礼物赠送提示语
         */
        public String giftTips;

        public int num;

        public int page;

        public long userId;

        /**
         * Requires the same runtime class, then equal id and category, with neither entry from the
         * storehouse. For example, two entries with id 7 and category 2 are equal until one sets
         * isFromStoreHouse. Name, price and the other fields are not compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            GiftList giftList = (GiftList) obj;
            return !giftList.isFromStoreHouse && !isFromStoreHouse && giftList.id == id && giftList.category == category;
        }

        @Override
        public int hashCode() {
            // Uses only id and category, the fields equals compares, so equal entries always hash
            // alike; id 7 with category 2 gives 31*7+2 = 219.
            return 31 * id + category;
        }

        //是否可以无限叠赠
        public boolean isAllowMix() {
            // True only when isPile and fly are both 0; since fly defaults to -1, an entry whose
            // fly was never set gives false, as does any entry with isPile 1.
            return isPile == 0 && fly == 0;
        }

        @Override
        public Object clone() {
            GiftList o = null;
            try
            {
                // Shallow copy: the clone shares the original's String references. If cloning
                // fails, the stack trace is printed and null is returned.
                o = (GiftList)super.clone();
            }catch(CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

    }

    /**
     * One catalogue category; only promotionTypeId is private, behind a getter and setter, and it
     * starts at 0.
     */
    public static class CategoryList implements Entity {
        /**
         * 分类ID
         */
        public int classId;
        /**
         * 分类名称
         */
        public String className;
        /**
         * 排序ID
         */
        public int sortIndex;

        public void setPromotionTypeId(long promotionTypeId) {
            this.promotionTypeId = promotionTypeId;
        }

        public long getPromotionTypeId() {
            return promotionTypeId;
        }

        private long promotionTypeId = 0;


    }
}
