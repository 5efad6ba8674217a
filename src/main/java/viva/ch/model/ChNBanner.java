package viva.ch.model;

/**
 * 场馆首页的顶部轮播（ChNIndexHall 中只作类型持有）
 */
public class ChNBanner {
}
