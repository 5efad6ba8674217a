package viva.ch.model;

/**
 * 场馆分类（ChNIndexHall 中只作类型持有）
 */
public class ChNHallType {
}
