package viva.ch.model;

/**
 * 收藏的活动列表（ChGsonUtil 解析），键与活动搜索结果相同
 */
public class ChModelCollectCampaign extends ChModelSearchCampaign {
}
