package viva.ch.widget.campaigndetailwidget;

/**
 * 相关活动列表中的一项（ChCampaignDetailRelevantCampaign 中只作列表的元素类型）
 */
public class ChItemLVCampaignRelevantCampaign {
}
