package viva.ch.pingback;

import java.util.HashMap;

/**
 * Key names for a record's extra fields, with a map holding their values. Some constants share one
 * value: MAGID and E42 are both "e42", so they fill the same map slot. KEYWORD and E56, and E57
 * and E86, have the same comment text but are different keys.
 */
public class PingBackExtra {
    public static final String URL = "e12";
    public static final String APN = "e11";
    public static final String ELAPSED = "e15";
    public static final String OPTION = "e14";//选项
    public static final String SUCCESS = "e16"; //1. 成功  2. 失败
    public static final String FIRST_TIME = "e10"; //是否首次启动 1:首次   0:非首次
    public static final String HAS_NEW_VERSION = "e13"; //是否有一个新版本可以进行升级 1：有新版本  0：无新版本
    public static final String SHARE_TYPE = "e23"; //分享渠道
    public static final String KEYWORD = "e27"; //搜索关键字
    public static final String DURATION = "e28"; //停留时间
    public static final String EFFECT = "e29"; //浏览效果 
    public static final String PULL_RESULT = "e31"; //下拉刷新列表刷新条数 
    public static final String SYSTEM_EVENT = "e32"; //标记是用户操作行为还是系统行为 
    public static final String CHANNEL_ID = "e33"; //频道id 
    public static final String CHANNEL_ALIAS = "e34"; //频道编码 
    public static final String ISCOOL = "e35"; //冷启动标识
    public static final String CONTENT = "e36"; //内容 
    public static final String CONTACT = "e37"; //联系方式 
    public static final String OFFSET = "e38"; //频道的位移量
    public static final String ADID = "e39"; //广告id
    public static final String POSITION_ID = "e40"; //广告模块位置id
    public static final String ADITEMID = "e41"; //广告新闻id
    public static final String MAGID = "e42";//新闻图片id
    public static final String ARTICLEID = "e43";//新闻Id
    public static final String EVENTNAME = "e44"; //事件名
    public static final String EVENTPOSITION = "e45";//序列化位置分隔，Tag数据
    public static final String STARTUPTYPE = "e46";//启动类型 1：点击图标  2.点击通知  0:系统杀死后第一次打开客户端 
    public static final String EXITTYPE = "e47"; //关闭类型 1：点击关闭键  2.点击锁屏键   0:系统kill
    public static final String TAGID = "e48"; //人众标签编码
    public static final String ADTYPE = "e49"; //广告类型
    public static final String LOGIN = "e73";
    public static final String E1000 = "e1000"; //评论列表条数
    public static final String E1001 = "e1001"; //悬浮框位置
    public static final String E1002 = "e1002";


    // E54: 首次启动 1-App链接首次 2-Card形式的App链接直接下载安装 3-Card带入渠道号（打开商店充当渠道）4-渠道带入 5-系统消息推送本地点击 6-服务器推送点击 7-地推 8-小米自带市场（参数同3）
    public static final String E54 = "e54";

    public static final String E55 = "e55"; //分享时新闻ID 

    public static final String E56 = "e56";//搜索关键字
    public static final String E57 = "e57";//搜索栏是否有内容 1:有内容 0:无内容
    public static final String E58 = "e58"; //没有成功收藏的新闻Id 
    public static final String E59 = "e59"; //收藏新闻ID
    public static final String E60 = "e60"; //来源渠道
    public static final String E61 = "e61"; //专题类型
    public static final String E62 = "e62"; //新闻列表条数
    public static final String E63 = "e63"; //浏览新闻Id
    public static final String E64 = "e64"; //返回键是否点击
    public static final String E65 = "e65"; //新闻是否投放了广告
    public static final String E66 = "e66"; //新闻为第XX个指标
    public static final String E67 = "e67"; //正文图片总数
    public static final String E72 = "e72"; //频道下拉刷新
    public static final String E74 = "e74"; //插入新栏目
    public static final String E75 = "e75"; //对应的tab标签的名称
    public static final String E76 = "e76"; //认证结果
    public static final String E78 = "e78"; //页面停留时间
    public static final String E79 = "e79"; //直接输入文本字数
    public static final String E80 = "e80"; //拷贝粘贴文本字数
    public static final String E81 = "e81"; //新闻键盘是否被点击
    public static final String E82 = "e82"; //语音输入是否被点击
    public static final String E83 = "e83"; //历史搜索关键字
    public static final String E84 = "e84"; //是否被推荐扭点击
    public static final String E86 = "e86";//搜索栏是否有内容 1:有内容 0:无内容
    public static final String E87 = "e87";//未关注人群
    public static final String E88 = "e88";//关注人群
    public static final String E89 = "e89";//推荐人人群
    public static final String E90 = "e90";//去语音搜索
    public static final String E91 = "e91";//取消

    public static final String AID = "e52"; //当操作的新闻型类时，需要记录此新闻的AID
    public static final String E42 = "e42"; //如果为MAG，这里需要取文章的id
    public static final String SID = "e53"; //当一键分享或者系统分享来自新闻列表或浏览时，需要记录此新闻的sid，其他不需要
    public static final String STATE = "e51"; //浏览新闻id
    public static final String FEEDTYPE = "e50"; //1:虚拟类型新闻 2:mag类型新闻 3:自媒体 0:广告 31:验证码广告 32:积分墙广告

    public static final String E1003 = "e1003"; //  备注栏
    public static final String E1004 = "e1004"; //语音搜索，取消按钮位置记录
    public static final String E1005 = "e1005"; // 夜间模式 0：关闭 1：打开
    public static final String E1007 = "e1007"; //根据want页面上发现文章量
    public static final String E1008 = "e1008"; // 奖励大小

    /**
     * Keys are sent as these short codes, so changing a value changes the field name in the
     * uploaded data.
     */
    public static final String ADPLATFORMID = "e71";  //广告平台id 1百度移动联盟，0UC，2InMobi， 3， inmob,  4admob,  5cauly  6GOOGLE广告联盟  11  普通项目部



    private HashMap<String, Object> extras = null;

    /**
     * In a constructor extras is always still null here, so only the second branch runs and every
     * instance starts with a new, empty map.
     */
    public PingBackExtra() {
        if (extras != null) {
            extras.clear();
        } else if (extras == null) {
            extras = new HashMap<String, Object>();
        }
    }

    /**
     * Putting a key that is already present replaces its value. Only String values can be put,
     * which PingBackUtil depends on when it casts them back.
     */
    public void setMap(String key, String value) {
        extras.put(key, value);
    }

    /**
     * Returns the live map, not a copy. PingBackUtil clears it after writing it out.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }
}
