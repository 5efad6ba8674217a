package viva.ch.model;

/**
 * 场馆列表中的一个场馆（ChNIndexHall 中只作类型持有）
 */
public class ChNHall {
}
