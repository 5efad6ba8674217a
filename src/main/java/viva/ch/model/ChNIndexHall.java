/*
 * Mutable holder grouping one banner, three lists of hall records and a list of hall types. Every
 * getter returns the stored reference and every setter assigns its argument unchanged, with no
 * validation or copying, so any field not yet set reads as null.
 */
package viva.ch.model;

import java.util.List;

public class ChNIndexHall {
	private ChNBanner topBanner;
	private HallList hallList;
	private TopHallList topHallList;
	private PositionHallList positionHallList;
	private List<ChNHallType> hallTypeList;
	
	public ChNBanner getTopBanner() {
		return topBanner;
	}
	public void setTopBanner(ChNBanner topBanner) {
		this.topBanner = topBanner;
	}
	public HallList getHallList() {
		return hallList;
	}
	public void setHallList(HallList hallList) {
		this.hallList = hallList;
	}
	public TopHallList getTopHallList() {
		return topHallList;
	}
	public void setTopHallList(TopHallList topHallList) {
		this.topHallList = topHallList;
	}
	public PositionHallList getPositionHallList() {
		return positionHallList;
	}
	public void setPositionHallList(PositionHallList positionHallList) {
		this.positionHallList = positionHallList;
	}
	
	public List<ChNHallType> getHallTypeList() {
		return hallTypeList;
	}
	public void setHallTypeList(List<ChNHallType> hallTypeList) {
		this.hallTypeList = hallTypeList;
	}
	/**
	 * This is a non-static inner class, so creating one needs an enclosing instance, as in
	 * index.new TopHallList(). The same holds for PositionHallList and HallList.
	 */
	public class TopHallList{
		private List<ChNHall> records;
		public List<ChNHall> getRecords() {
			return records;
		}
		public void setRecords(List<ChNHall> records) {
			this.records = records;
		}
	}
	
	public class PositionHallList{
		private List<ChNHall> records;
		public List<ChNHall> getRecords() {
			return records;
		}
		public void setRecords(List<ChNHall> records) {
			this.records = records;
		}
	}
	
	public class HallList{
		/**
		 * Both paging ints default to 0 until set, and nothing here checks them against the size
		 * of records.
		 */
		private int currentPage;
		private int pageSize;
		private List<ChNHall> records;
		public int getCurrentPage() {
			return currentPage;
		}
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
		public int getPageSize() {
			return pageSize;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public List<ChNHall> getRecords() {
			return records;
		}
		public void setRecords(List<ChNHall> records) {
			this.records = records;
		}
	}
}
