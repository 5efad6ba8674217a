package viva.ch.model;

/**
 * 收藏的场馆列表（ChGsonUtil 解析），键与场馆搜索结果相同
 */
public class ChModelCollectVenue extends ChModelSearchVenue {
}
