/*
 * Pairs an ad position with its ad data so a channel banner can carry both together; Serializable,
 * with plain accessors and no checks.
 */
package viva.ch.meta.topic;

import com.solnorix.model.AdData;

import java.io.Serializable;

public class ChannelBannerData implements Serializable {

	private static final long serialVersionUID = -7157039906170305772L;
	private Integer adPositon;
	private AdData mAdData;
	public ChannelBannerData(Integer positon, AdData adData){
		this.adPositon = positon;
		this.mAdData = adData;
	}
	public ChannelBannerData(){
		
	}
	public Integer getPositon() {
		return adPositon;
	}
	public void setAdPositon(Integer adPositon) {
		this.adPositon = adPositon;
	}
	public AdData getAdData() {
		return mAdData;
	}
	public void setAdData(AdData adData) {
		this.mAdData = adData;
	}
	

}
